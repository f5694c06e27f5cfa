/*
 * Subclasses get their own mouse and motion events through the handlers below, which do nothing
 * until overridden, and report changes with fireEvent to every listener that addActionListener has
 * chained together.
 */
package sellerio.common.swing;

import java.awt.AWTEventMulticaster;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JComponent;

/**
 * Drawn component that listens to its own mouse and passes its changes on to registered
 * ActionListeners through fireEvent. The mouse handlers are empty for subclasses to override.
 */
public class CanvasAction extends JComponent implements MouseListener, MouseMotionListener
{
    /**
     * Null until the first listener is added; transient, so the chain is not serialized with the
     * component.
     */
    private transient ActionListener listener;

    public CanvasAction()
    {
        addMouseListener(this);
        addMouseMotionListener(this);
    }

    public synchronized void addActionListener(ActionListener l)
    {
        // AWTEventMulticaster.add returns l alone when the chain is empty, otherwise a multicaster
        // that calls both; synchronized keeps two concurrent adds from losing one.
        listener = AWTEventMulticaster.add(listener, l);
    }

    protected final void fireEvent(Object source, int id)
    {
        fireEvent(source, id, "");
    }

    protected final void fireEvent(Object source, int id, String cmd)
    {
        // With no listener added, an event is simply dropped.
        if (listener != null)
            listener.actionPerformed(new ActionEvent(source, id, cmd));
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
}
