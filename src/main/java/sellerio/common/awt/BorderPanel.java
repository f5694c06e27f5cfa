package sellerio.common.awt;

/**
 * AWT panel framed by an etched line with an optional label; sellerio.awt.BorderPanel does the
 * work.
 */
public class BorderPanel extends sellerio.awt.BorderPanel
{
    public BorderPanel(String label)
    {
        super(label);
    }
}
