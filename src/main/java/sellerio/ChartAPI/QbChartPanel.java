package sellerio.ChartAPI;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.border.Border;

/**
 * The component that shows a chart of the chart API. It hands each chart event (a click on the
 * chart, with the picked data as the event's argument) on to its action listeners.
 */
public class QbChartPanel extends JPanel {

	/**
	 * Listeners are told in the order they were added. A listener added twice is told twice, and
	 * one removal drops only one of the entries.
	 */
	private Vector<ActionListener> actionListeners = new Vector<ActionListener>();

	public QbChartPanel() {
		super(new BorderLayout());
	}

	/**
	 * Sets the border of the panel: a javax.swing.border.Border, or null for none; any other value
	 * is ignored.
	 */
	public void setPanelBorder(Object border) {
		// Anything that is neither a Border nor null is ignored, so the cast cannot fail.
		if (border == null || border instanceof Border)
			setBorder((Border) border);
	}

	public synchronized void addActionListener(ActionListener l) {
		actionListeners.addElement(l);
	}

	public synchronized void removeActionListener(ActionListener l) {
		actionListeners.removeElement(l);
	}

	/**
	 * Tells each action listener of an event of the chart.
	 *
	 * @param source the object the event comes from
	 * @param id the kind of event, handed on as the action command
	 * @param modifiers the modifier keys held during the event
	 */
	protected void fireEvent(Object source, int id, int modifiers) {
		Vector<ActionListener> targets;
		synchronized (this) {
			// Copied under the lock, so a listener may add or remove listeners while the event
			// goes out, and no listener runs while the lock is held.
			targets = new Vector<ActionListener>(actionListeners);
		}
		// The id becomes the action command as text: id 3 gives the command "3".
		ActionEvent e = new ActionEvent(source, ActionEvent.ACTION_PERFORMED, String.valueOf(id), modifiers);
		for (ActionListener l : targets)
			l.actionPerformed(e);
	}
}
