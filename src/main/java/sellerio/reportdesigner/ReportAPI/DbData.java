package sellerio.reportdesigner.ReportAPI;

import sellerio.common.util.internal.DataType;
import sellerio.reportdesigner.report.ColData;
import sellerio.reportdesigner.util.IRSMetaData;
import sellerio.reportdesigner.util.IResultSet;

/**
 * Report data held in memory, read as a result set: column names, their types (java.sql.Types)
 * and the rows. Rows and columns of the result set are counted from 1.
 */
public class DbData implements IResultSet, IRSMetaData {
	private String[] names;
	private int[] types;
	private Object[][] data;
	/**
	 * -1 is before the first row; next must be called once before getObject.
	 */
	private int row = -1;

	/**
	 * @param types the type of each column by name, as a data file gives it: "string", "int",
	 *        "double", "date", "time", "timestamp", "boolean"...
	 * @param names the name of each column
	 * @param data the rows, each value as text in the form of its column's type
	 */
	public DbData(String[] types, String[] names, String[][] data) throws IllegalArgumentException {
		// Checked before any value is converted, so a mismatch fails without partial work.
		if (types.length != names.length)
			throw new IllegalArgumentException("The number of column types and column names differ");
		this.names = names;
		this.types = new int[types.length];
		for (int j = 0; j < types.length; j++)
			this.types[j] = DataType.findType(types[j]);
		this.data = new Object[data.length][];
		for (int i = 0; i < data.length; i++) {
			// A row of the wrong length throws, naming its index counted from 0.
			if (data[i].length != names.length)
				throw new IllegalArgumentException("Row " + i + " must have " + names.length + " values");
			this.data[i] = new Object[names.length];
			for (int j = 0; j < names.length; j++)
				this.data[i][j] = DataType.createObject(data[i][j], DataType.mapType(this.types[j]));
		}
	}

	/**
	 * @param names the name of each column
	 * @param data the rows; each column's type is that of its first value that is not null
	 */
	public DbData(String[] names, Object[][] data) throws IllegalArgumentException {
		this.names = names;
		// The array is kept, not copied, so later changes to it show through this result set.
		this.data = data;
		types = new int[names.length];
		for (int j = 0; j < names.length; j++) {
			// VARCHAR is the fallback for a column that is null in every row, or when there are no
			// rows.
			types[j] = java.sql.Types.VARCHAR;
			for (int i = 0; i < data.length; i++) {
				if (data[i][j] != null) {
					types[j] = DataType.findType(data[i][j]);
					break;
				}
			}
		}
	}

	/** @return the data as the report's columns */
	public ColData[] getColData() throws Exception {
		// Rewinds, so ColData.getColData reads from the first row even after an earlier pass.
		row = -1;
		return ColData.getColData(this);
	}

	/** @return the rows */
	public Object[][] getData() {
		return data;
	}

	public boolean next() {
		// Stays on the last row once past the end, so further next calls keep returning false.
		if (row + 1 >= data.length)
			return false;
		row++;
		return true;
	}

	public void close() {
		row = -1;
	}

	public Object getObject(int colNo) {
		// colNo counts from 1, so column 1 is data[row][0].
		return data[row][colNo - 1];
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
		return "";
	}

	public int getColumnType(int col) {
		return types[col - 1];
	}
}
