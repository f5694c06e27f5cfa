/*
 * Base dialog whose every show goes through display, which places it at the centre of the owner
 * frame, or of the screen when there is no frame or the frame lies off screen. Closing the window
 * re-enables the parent, then hides and disposes the dialog. Subclasses override the empty window,
 * item and action handlers and call fireEvent to pass events to the ActionListeners added with
 * addActionListener.
 */
package sellerio.common.swing;

import java.awt.AWTEventMulticaster;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JDialog;

/**
 * Base dialog that centres itself on its owner frame each time it is shown, hides and disposes
 * itself on window close, and passes action events on to registered listeners.
 */
public class QbDialog extends JDialog implements WindowListener, ActionListener, ItemListener
{
    /**
     * The frame setVisible centres on; it may be null.
     */
    protected Frame frame;
    private transient ActionListener listener;

    public QbDialog(Frame f, String title, boolean modal)
    {
        super(f, title, modal);
        frame = f;

        // This default size is what display centres, unless a subclass resizes the dialog first.
        setSize(280, 200);
        // The dialog listens to itself, so windowClosing runs when the close box is used.
        addWindowListener(this);
    }

    public void windowActivated(WindowEvent e)
    {
    }

    public void windowClosed(WindowEvent e)
    {
    }

    public void windowClosing(WindowEvent e)
    {
        // Undoes any setEnabled(false) done on the parent before the dialog goes away.
        if (getParent() != null)
            getParent().setEnabled(true);

        setVisible(false);
        dispose();
    }

    public void windowDeactivated(WindowEvent e)
    {
    }

    public void windowDeiconified(WindowEvent e)
    {
    }

    public void windowIconified(WindowEvent e)
    {
    }

    public void windowOpened(WindowEvent e)
    {
    }

    public void itemStateChanged(ItemEvent e)
    {
    }

    /**
     * Checks c itself first, then each ancestor; gives null when none is a Frame.
     */
    public static final Frame findFrame(Component c)
    {
        for (; c != null; c = c.getParent())
            if (c instanceof Frame)
                return (Frame) c;
        return null;
    }

    public void display(Frame f)
    {
        // A dialog already on screen keeps its place when shown again.
        if (isShowing())
            return;

        Dimension s = getToolkit().getScreenSize();

        Point p;
        Dimension d;

        if (f != null)
        {
            p = f.getLocation();
            d = f.getSize();
        }
        else
        {
            // With no frame the whole screen is the area to centre on.
            p = new Point(0, 0);
            d = s;
        }

        int w = getSize().width;
        int h = getSize().height;

        // With a frame at (100, 50) of size 800x600 and a dialog of 280x200, rx = 100 + 260 = 360
        // and ry = 50 + 200 = 250.
        int rx = p.x + (d.width - w) / 2;
        int ry = p.y + (d.height - h) / 2;

        // If the computed position lies too far outside the screen, the dialog is centred on
        // the screen instead.
        if ((rx > s.width - w / 2) || (ry > s.height - h / 2))
        {
            rx = (s.width - w) / 2;
            ry = (s.height - h) / 2;
        }
        // Clamped so the top left corner is never negative: a 280x200 dialog over a 200x100 frame
        // at (0, 0) gives (-40, -50) and is placed at (0, 0).
        setLocation(Math.max(0, rx), Math.max(0, ry));

        // Calls super directly because the overridden setVisible(true) would come back here.
        super.setVisible(true);
    }

    public synchronized void addActionListener(ActionListener l)
    {
        // AWTEventMulticaster chains the listeners, so each added one gets every event.
        listener = AWTEventMulticaster.add(listener, l);
    }

    public void actionPerformed(ActionEvent e)
    {
    }

    protected final void fireEvent(Component c, int id)
    {
        fireEvent(c, id, "");
    }

    protected final void fireEvent(Component c, int id, String cmd)
    {
        // With no listener added, no event is built.
        if (listener != null)
            listener.actionPerformed(new ActionEvent(c, id, cmd));
    }

    @Override
    public void setVisible(boolean visible)
    {
        // Every show, including one made by a caller, is centred on frame.
        if (visible)
            display(frame);
        else
            super.setVisible(false);
    }
}
