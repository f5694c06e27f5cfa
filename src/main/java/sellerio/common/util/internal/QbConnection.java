package sellerio.common.util.internal;

import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

/**
 * A Connection that the program opens itself from a JDBC driver and URL. It remembers how it was
 * opened, so that a connection found broken can be opened again with init(). Each statement it
 * creates gets the query timeout that the server or the Chart API set for all connections.
 */
public class QbConnection extends QbJNDIConnection {
	/**
	 * Static, so one value holds for every connection in the process.
	 */
	private static int queryTimeout = 0;

	private String driver;
	private String url;
	private Properties info;
	private boolean badConnection = false;

	public QbConnection(String driver, String url, Properties info)
			throws ClassNotFoundException, SQLException {
		this.driver = driver;
		this.url = url;
		this.info = info;
		init();
	}

	public QbConnection(String driver, String url, String user, String password)
			throws ClassNotFoundException, SQLException {
		// A null user or password is left out, because Properties, being a Hashtable, rejects null
		// values.
		this(driver, url, credentials(user, password));
	}

	private static Properties credentials(String user, String password) {
		Properties info = new Properties();
		if (user != null) {
			info.put("user", user);
		}
		if (password != null) {
			info.put("password", password);
		}
		return info;
	}

	/**
	 * Opens the connection: the first time, and again after setBadConnection(); a connection
	 * that is open and not marked bad is kept.
	 */
	public synchronized void init() throws ClassNotFoundException, SQLException {
		if (conn != null && !badConnection) {
			return;
		}
		if (conn != null) {
			// A failure to close the old connection is only logged, so reopening goes on.
			CloseUtils.close(conn);
		}
		if (driver != null && driver.length() > 0) {
			// Loading the class registers the driver with DriverManager. With no driver name, a
			// driver already registered must accept the URL.
			Class.forName(driver);
		}
		conn = DriverManager.getConnection(url, info);
		// Cleared only after a successful open, so after a failed reopen the next init() tries
		// again.
		badConnection = false;
	}

	/** Marks the connection as lost, so that the next init() opens it again. */
	public synchronized void setBadConnection() {
		badConnection = true;
	}

	/**
	 * Whether the DB2 catalog views that hold the foreign keys (SYSCAT.REFERENCES and
	 * SYSCAT.KEYCOLUSE) can be read on this connection.
	 */
	public boolean checkDB2Views() {
		Statement stmt = null;
		ResultSet rs = null;
		try {
			stmt = conn.createStatement();
			// WHERE 1=0 returns no rows; only whether the statement runs matters.
			rs = stmt.executeQuery("SELECT R.CONSTNAME, K.COLNAME FROM SYSCAT.REFERENCES R, "
					+ "SYSCAT.KEYCOLUSE K WHERE 1=0");
			return true;
		} catch (SQLException ex) {
			return false;
		} finally {
			CloseUtils.close(rs);
			CloseUtils.close(stmt);
		}
	}

	/** The timeout in seconds of the statements of all connections; 0 is none. */
	public static void setQueryTimeout(int seconds) {
		queryTimeout = seconds;
	}

	public static int getQueryTimeout() {
		return queryTimeout;
	}
}
