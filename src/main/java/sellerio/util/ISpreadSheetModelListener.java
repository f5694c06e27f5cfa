package sellerio.util;

/**
 * Told when a cell, or the layout, of an ISpreadSheetModel changes.
 */
public interface ISpreadSheetModelListener extends java.util.EventListener {
	/**
	 * A row or column of 0 in the event stands for a label or layout change.
	 */
	public void spreadSheetChanged(SpreadSheetModelEvent e);
}
