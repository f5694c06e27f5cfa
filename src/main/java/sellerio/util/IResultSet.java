package sellerio.util;

/**
 * Rows of data read one after the other, as from a JDBC result set. Columns are numbered from 1.
 */
public interface IResultSet {
	/** Moves to the next row; false when there is none. */
	public boolean next() throws Exception;

	public void close() throws Exception;

	/** @return the value of column colNo in the current row */
	public Object getObject(int colNo) throws Exception;

	/**
	 * Describes the columns; getObject takes the same column numbers, from 1.
	 */
	public IRSMetaData getMetaData() throws Exception;
}
