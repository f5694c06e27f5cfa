package sellerio.reportdesigner.util;

import java.util.Vector;

/**
 * Spreadsheet model for a report: row labels, column labels and a value grid, with 1-based
 * indices. Report listeners are told of each change the chart model reports.
 *
 * @see sellerio.util.SimpleSpreadSheet
 */
public class SimpleSpreadSheet extends sellerio.util.SimpleSpreadSheet implements ISpreadSheetModel {
	/**
	 * These are the listeners of the report interface, kept apart from the chart model's own.
	 * Guarded by this object's lock.
	 */
	private Vector reportListeners = new Vector();

	public SimpleSpreadSheet(Object[] rowVals, Object[] columnVals, Object[][] vals)
			throws IllegalArgumentException {
		super(rowVals, columnVals, vals);
	}

	public synchronized void addSpreadSheetModelListener(ISpreadSheetModelListener listener) {
		reportListeners.addElement(listener);
	}

	protected void fireSpreadSheetChanged(final sellerio.util.SpreadSheetModelEvent event) {
		// The chart model's listeners are told first, then the report listeners.
		super.fireSpreadSheetChanged(event);
		Vector targets;
		synchronized (this) {
			// The list is copied under the lock, so listeners can be added while an event is being
			// delivered outside it.
			targets = (Vector) reportListeners.clone();
		}
		// One event carrying the same row and column is shared by all report listeners.
		SpreadSheetModelEvent reportEvent = new SpreadSheetModelEvent(this, event.getRow(), event.getColumn());
		for (int i = 0; i < targets.size(); i++) {
			((ISpreadSheetModelListener) targets.elementAt(i)).spreadSheetChanged(reportEvent);
		}
	}
}
