package sellerio.common.util;

/**
 * The result of an OLAP (MDX) query: a grid of cells with row and column labels. A label is an
 * array, one element for each level of the row or column break.
 */
public interface IOLAPResultSet {
	public int getColumnCount();

	public int getRowCount();

	/** @return the labels of column index, one for each column break level */
	public Object[] getColumnLabel(int index);

	/** @return the labels of row index, one for each row break level */
	public Object[] getRowLabel(int index);

	/**
	 * Column first, then row.
	 */
	public Object getCell(int column, int row);

	/** @return the java.sql.Types type of the column labels */
	public int getColumnLabelDataType();

	/** @return the java.sql.Types type of the row labels */
	public int getRowLabelDataType();

	/** @return the java.sql.Types type of the cells */
	public int getCellDataType();

	/** @return the header of each row break level */
	public String[] getRowBreakColumnHeader();

	/**
	 * The number of levels of the column break, which is the length of each column label array.
	 */
	public int getColumnBreakCount();

	/**
	 * Likewise for rows, and also the length of getRowBreakColumnHeader.
	 */
	public int getRowBreakCount();
}
