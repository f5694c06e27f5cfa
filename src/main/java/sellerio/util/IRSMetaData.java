package sellerio.util;

/**
 * The columns of an IResultSet. Columns are numbered from 1; types are java.sql.Types.
 */
public interface IRSMetaData {
	public int getColumnCount() throws Exception;

	public String getColumnName(int col) throws Exception;

	public String getTableName(int col) throws Exception;

	/**
	 * Compare the result with the java.sql.Types constants, as with JDBC.
	 */
	public int getColumnType(int col) throws Exception;
}
