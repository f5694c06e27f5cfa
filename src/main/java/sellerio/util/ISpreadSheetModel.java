package sellerio.util;

/**
 * Data laid out as a spreadsheet: row labels, column labels and a value in each cell. Rows and
 * columns are counted from 1.
 */
public interface ISpreadSheetModel {
	public int getRowCount();
	public int getColumnCount();

	/** The java.sql.Types of the row labels, the column labels and the values. */
	public int getRowLabelType();
	public int getColumnLabelType();
	public int getValueType();

	public Object getRowLabel(int i);
	public Object getColumnLabel(int i);
	/**
	 * i is the row and j the column, both counted from 1.
	 */
	public Object getValueAt(int i, int j);

	/**
	 * Listeners get a SpreadSheetModelEvent for each change of a cell or of the layout.
	 */
	public void addSpreadSheetModelListener(ISpreadSheetModelListener listener);
	public void removeSpreadSheetModelListener(ISpreadSheetModelListener listener);
}
