package sellerio.common.swing;

import java.awt.AWTEventMulticaster;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JPanel;
import javax.swing.border.Border;

/**
 * Panel that passes its changes on to registered ActionListeners through fireEvent. It listens to
 * its own children's actions, focus and mouse, with empty handlers that subclasses override.
 */
public class PanelAction extends JPanel implements ActionListener, FocusListener, MouseListener, MouseMotionListener
{
    /**
     * Transient, so listeners are not serialized with the panel, and none are registered after
     * deserialization.
     */
    private transient ActionListener listener;

    public synchronized void addActionListener(ActionListener l)
    {
        // Listeners are chained in the order added; adding null leaves the chain unchanged.
        listener = AWTEventMulticaster.add(listener, l);
    }

    protected final void fireEvent(Object source, int id)
    {
        fireEvent(source, id, "");
    }

    /**
     * The event id carries the caller's action code.
     */
    protected final void fireEvent(Object source, int id, String cmd)
    {
        // With no listeners the event is dropped. Otherwise every listener runs synchronously on
        // the caller's thread before fireEvent returns.
        if (listener != null)
            listener.actionPerformed(new ActionEvent(source, id, cmd));
    }

    public void actionPerformed(ActionEvent e)
    {
    }

    public void focusGained(FocusEvent e)
    {
    }

    public void focusLost(FocusEvent e)
    {
    }

    public void mouseClicked(MouseEvent e)
    {
    }

    public void mousePressed(MouseEvent e)
    {
    }

    public void mouseReleased(MouseEvent e)
    {
    }

    public void mouseEntered(MouseEvent e)
    {
    }

    public void mouseExited(MouseEvent e)
    {
    }

    public void mouseDragged(MouseEvent e)
    {
    }

    public void mouseMoved(MouseEvent e)
    {
    }

    /**
     * Sets the border of the panel: a javax.swing.border.Border, or null for none; any other value
     * is ignored.
     */
    public void setPanelBorder(Object border)
    {
        if (border == null || border instanceof Border)
            setBorder((Border) border);
    }
}
