package sellerio.common.util;

import java.sql.Connection;

/**
 * A database that a query runs on: its JDBC URL, driver and login, the query, and the
 * connection handed in by the caller, if any.
 */
public interface IDatabaseInfo {
	public String getURLString();

	public String getDriverName();

	public String getUserID();

	public String getPassword();

	public String getQuery();

	/**
	 * The connection handed in by the caller, if any, in place of the URL, driver and login.
	 */
	public Connection getConnection();
}
