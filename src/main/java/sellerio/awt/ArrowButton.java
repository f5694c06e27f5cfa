package sellerio.awt;

/**
 * Small square arrow button that fires its action on mouse press, for the AWT viewers; the common
 * arrow button does the work.
 */
public class ArrowButton extends sellerio.common.swing.ArrowButton
{
    public ArrowButton(int direction)
    {
        // The direction is handed on unchanged.
        super(direction);
    }
}
