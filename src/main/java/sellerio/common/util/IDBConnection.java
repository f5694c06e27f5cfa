package sellerio.common.util;

import java.sql.ResultSet;

/**
 * A database connection that the program embedding the query builder hands in through
 * QbQueryBuilder: the query builder reads the tables, the functions and the query results
 * through it instead of opening a JDBC connection.
 */
public interface IDBConnection {
	/**
	 * The query builder runs its queries through this in place of a JDBC statement; any failure is
	 * thrown as Exception.
	 */
	public ResultSet executeQuery(String query) throws Exception;

	public String getDatabaseProductName() throws Exception;

	/**
	 * Each of these returns the functions of one kind as a single string.
	 */
	public String getNumericFunctions() throws Exception;

	public String getStringFunctions() throws Exception;

	public String getTimeDateFunctions() throws Exception;

	public String getSystemFunctions() throws Exception;

	public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern,
			String[] types) throws Exception;
}
