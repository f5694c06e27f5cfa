package sellerio.reportdesigner.util;

/**
 * Data as a grid of values with a label for each row and each column. Rows and columns are
 * numbered from 1; types are java.sql.Types.
 */
public interface ISpreadSheetModel {
	public int getRowCount();

	public int getColumnCount();

	public int getRowLabelType();

	public int getColumnLabelType();

	public int getValueType();

	public Object getRowLabel(int i);

	public Object getColumnLabel(int i);

	/**
	 * i is the row and j the column, from 1 up to getRowCount() and getColumnCount().
	 */
	public Object getValueAt(int i, int j);

	public void addSpreadSheetModelListener(ISpreadSheetModelListener listener);
}
