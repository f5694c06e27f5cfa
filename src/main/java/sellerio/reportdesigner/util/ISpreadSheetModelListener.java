package sellerio.reportdesigner.util;

/**
 * Is told when the values or labels of an ISpreadSheetModel change.
 */
public interface ISpreadSheetModelListener {
	/**
	 * e tells whether a cell, the row or column labels, or the whole sheet changed.
	 */
	public void spreadSheetChanged(SpreadSheetModelEvent e);
}
