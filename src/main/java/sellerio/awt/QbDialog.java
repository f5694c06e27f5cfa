/*
 * A dialog that hides and disposes itself when its window is closed, re-enabling its parent first,
 * and that positions itself each time it is made visible. setVisible(true) goes through display,
 * which centers the dialog over the frame given at construction, or over the screen, before
 * showing it. Listeners added with addActionListener receive the ActionEvents built by fireEvent.
 * Every listener method other than windowClosing is empty.
 */
package sellerio.awt;

import java.awt.AWTEventMulticaster;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

public class QbDialog extends Dialog implements WindowListener,
		ActionListener, ItemListener {

	protected Frame frame;

	public QbDialog(Frame f, String title, boolean modal) {
		super(f, title, modal);
		frame = f;
		setSize(280, 200);
		this.addWindowListener(this);
	}

	public void windowActivated(WindowEvent e) {
		return;
	}

	public void windowClosed(WindowEvent e) {
		return;
	}

	public void windowClosing(WindowEvent e) {
		if (getParent() != null) {
			getParent().setEnabled(true);
		}
		setVisible(false);
		dispose();
	}

	public void windowDeactivated(WindowEvent e) {
		return;
	}

	public void windowDeiconified(WindowEvent e) {
		return;
	}

	public void windowIconified(WindowEvent e) {
		return;
	}

	public void windowOpened(WindowEvent e) {
		return;
	}

	public void itemStateChanged(ItemEvent e) {
		return;
	}

	/**
	 * Walks up the parent chain and returns the first Frame found, or null when the chain ends
	 * without one.
	 */
	public static final Frame findFrame(Component c) {
		while (true) {
			if (c == null)
				return null;
			if (c instanceof Frame)
				break;
			c = ((Component) (c.getParent()));
		}
		return (Frame) c;
	}

	public void display(Frame f) {
		Point p;
		Dimension d;
		// browser applet frames are not used for centering
		if (f == null) {
		} else if (f.getClass().getName().equals(
				"netscape.applet.EmbeddedAppletFrame"))
			f = null;
		else if (f.getClass().getName().equals(
				"com.ms.applet.BrowserAppletFrame"))
			f = null;

		// A dialog that is already showing keeps its position.
		if (isShowing())
			return;

		Dimension s = getToolkit().getScreenSize();

		if (f != null) {
			p = f.getLocation();
			d = f.getSize();
		} else {
			p = new Point(0, 0);
			d = s;
		}
		int w = getSize().width;
		int h = getSize().height;
		// Example: frame at (100,50) sized 600x400 with a 280x200 dialog gives rx = 100 + 160 =
		// 260 and ry = 50 + 100 = 150.
		int rx = p.x + (d.width - w) / 2;
		int ry = p.y + (d.height - h) / 2;
		// If more than half of the dialog would lie off the screen's right or bottom edge, it is
		// centered on the screen instead; the next line clamps the result to non-negative values.
		if (rx > s.width - w / 2 || ry > s.height - h / 2) {
			rx = (s.width - w) / 2;
			ry = (s.height - h) / 2;
		}

		setLocation(Math.max(0, rx), Math.max(0, ry));
		// Calls the superclass method because the overridden setVisible(true) would call display
		// again.
		super.setVisible(true);
	}

	private transient ActionListener listener;

	public synchronized void addActionListener(ActionListener l) {
		listener = AWTEventMulticaster.add(listener, l);
	}

	public void actionPerformed(ActionEvent ev) {
		return;
	}

	protected final void fireEvent(Component c, int a) {
		fireEvent(c, a, "");
	}

	protected final void fireEvent(Component c, int a, String cmd) {
		if (listener != null) {
			listener.actionPerformed(new ActionEvent(c, a, cmd));
		}
	}

    @Override
	public void setVisible(boolean b) {
		if (b)
			display(frame);
		else
			super.setVisible(false);
	}
}
