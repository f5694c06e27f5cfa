package sellerio.common.swing;

import java.awt.Dimension;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Combo box whose drop-down list may be wider than the box itself, so that long items can be read
 * in a narrow box.
 */
public class SteppedComboBox extends JComboBox implements PopupMenuListener
{
    /**
     * Zero, or any width below the box's own, leaves the popup as wide as the box, since getSize
     * takes the larger.
     */
    private int popupWidth = 0;
    private boolean sizingPopup = false;

    public SteppedComboBox()
    {
        addPopupMenuListener(this);
    }

    public void setPopupWidth(int width)
    {
        popupWidth = width;
    }

    /**
     * The list takes its width from the box's size as the popup opens, so for that moment the box
     * reports the popup width when it is the wider.
     */
    @Override
    public Dimension getSize()
    {
        Dimension d = super.getSize();
        if (sizingPopup)
            d.width = Math.max(d.width, popupWidth);
        return d;
    }

    public void popupMenuWillBecomeVisible(PopupMenuEvent e)
    {
        sizingPopup = true;
        // Cleared on the next event-thread turn, after the popup has taken its width, so the box's
        // own layout always sees its real size.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                sizingPopup = false;
            }
        });
    }

    public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
    {
    }

    public void popupMenuCanceled(PopupMenuEvent e)
    {
    }
}
