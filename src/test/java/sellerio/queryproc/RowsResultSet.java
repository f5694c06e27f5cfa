package sellerio.queryproc;

import sellerio.util.IRSMetaData;
import sellerio.util.IResultSet;

/**
 * Rows held in memory, read forward only as a database cursor reads them. In cursor mode, as
 * QueryResultSet over a forward-only driver, a column of a row can be read again but not first
 * read after a later column.
 */
public class RowsResultSet implements IResultSet, IRSMetaData {
	private final String[] names;
	private final int[] types;
	private final Object[][] rows;
	private final boolean cursor;
	/**
	 * These are the columns read in the current row, so a repeat read is not taken for an
	 * out-of-order one.
	 */
	private final java.util.Set<Integer> read = new java.util.HashSet<Integer>();
	/**
	 * Set to -1 until next() moves onto the first row.
	 */
	private int row = -1;
	private int lastColumn;

	public RowsResultSet(String[] names, int[] types, Object[][] rows) {
		this(names, types, rows, false);
	}

	public RowsResultSet(String[] names, int[] types, Object[][] rows, boolean cursor) {
		this.names = names;
		this.types = types;
		this.rows = rows;
		this.cursor = cursor;
	}

	public boolean next() {
		// Each row starts with no column read.
		lastColumn = 0;
		read.clear();
		return ++row < rows.length;
	}

	public Object getObject(int col) {
		// Only the first read of a column below the highest one read so far is refused. Without
		// cursor, any order is allowed.
		if (cursor && !read.contains(col) && col < lastColumn)
			throw new IllegalStateException("column " + col + " read after column " + lastColumn);
		read.add(col);
		lastColumn = Math.max(lastColumn, col);
		// Columns count from 1, as in JDBC.
		return rows[row][col - 1];
	}

	public void close() {
	}

	public IRSMetaData getMetaData() {
		return this;
	}

	public int getColumnCount() {
		return names.length;
	}

	public String getColumnName(int col) {
		return names[col - 1];
	}

	public String getTableName(int col) {
		return "T";
	}

	public int getColumnType(int col) {
		return types[col - 1];
	}
}
