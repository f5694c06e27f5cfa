package sellerio.common.awt;

/**
 * Panel with a titled border, for the AWT dialogs; the common bordered panel does the work.
 */
public class BorderPanel extends sellerio.common.swing.BorderPanel
{
    /**
     * The label is passed on as the title of the border.
     */
    public BorderPanel(String label)
    {
        super(label);
    }
}
