package sellerio.common.util;

import java.sql.Connection;

/**
 * Database connection information and the query to run on it: either a connection that the caller
 * opened, or the URL, driver, user and password to open one.
 */
public interface IDatabaseInfo {
	/** @return the database URL */
	public String getURLString();

	/** @return the JDBC driver class name */
	public String getDriverName();

	/** @return the user name */
	public String getUserID();

	/** @return the password */
	public String getPassword();

	/** @return a connection opened by the caller, or null when one is opened from the URL */
	public Connection getConnection();

	/** @return the SQL query */
	public String getQuery();
}
