package sellerio.awt;

import java.awt.Frame;

/**
 * Text message with buttons for the AWT viewers; the common AWT message dialog does the work.
 */
public class MessageDialog extends sellerio.common.awt.MessageDialog
{
    public MessageDialog(Frame f, String title, boolean modal, boolean once, String button)
    {
        // All the work is done in the common dialog.
        super(f, title, modal, once, button);
    }
}
