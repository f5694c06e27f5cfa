package sellerio.util;

/**
 * One row of chart data; getObject reads its fields from 1 up.
 */
public interface IRow {
	/**
	 * i starts at 1, as with IResultSet columns.
	 */
	public Object getObject(int i);
}
