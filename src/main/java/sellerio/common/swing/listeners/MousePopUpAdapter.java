package sellerio.common.swing.listeners;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Mouse listener that calls showPopup for the platform's popup trigger, which some platforms send
 * on press and others on release.
 */
public abstract class MousePopUpAdapter extends MouseAdapter
{
    public abstract void showPopup(MouseEvent e);

    /**
     * Both press and release are checked, so showPopup runs for whichever of them the platform
     * marks as the trigger.
     */
    public void mousePressed(MouseEvent e)
    {
        if (e.isPopupTrigger())
            showPopup(e);
    }

    public void mouseReleased(MouseEvent e)
    {
        if (e.isPopupTrigger())
            showPopup(e);
    }
}
