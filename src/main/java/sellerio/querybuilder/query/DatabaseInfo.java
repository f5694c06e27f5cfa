/*
 * Wraps a ReadDatabase connection and forwards table listing, metadata, function lists, and paged
 * and asynchronous query execution to it. It adds table lookups across extra database URLs and
 * export to SQL or CSV. The constructors open the connection from driver settings, from a JNDI
 * name with environment, or from an existing IDBConnection. Only the driver-settings form keeps
 * URL, driver and credentials, and only the JNDI form sets the JNDI flag. Export goes through
 * ExportQuery, which calls back into this object for column info and query results.
 */
package sellerio.querybuilder.query;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.Future;

import sellerio.common.client.ReadDatabase;
import sellerio.common.paramquery.QueryInParamSet;
import sellerio.common.util.IDBConnection;
import sellerio.common.util.internal.WriteDataFile;

public class DatabaseInfo {
	/**
	 * True only when built from a JNDI name; getURL, getDriver and the credential getters then
	 * return null.
	 */
	private boolean useJNDIDataSource = false;

	private String JNDIName;
	private Hashtable env;
	private String url;
	private String driver;
	private String userName;
	private String password;

	/**
	 * Path of the XML function list that getFunctions tries before falling back to the
	 * connection's defaults.
	 */
	private String XMLFUNCTIONLIST = "userdb/DatabaseFunctions.xml";

	private ReadDatabase connection;

	/**
	 * URL strings of extra databases. Null means none, so the additional-list methods return null
	 * and getAdditionalDbSize returns 0.
	 */
	private Vector additionalDb = null;

	public DatabaseInfo(String driver, String url, String userName, String password) throws Exception {
		this(driver, url, userName, password, null);
	}

	public DatabaseInfo(String driver, String url, String userName, String password, Vector additionalDb)
			throws Exception {
		this.driver = driver;
		this.url = url;
		this.userName = userName;
		this.password = password;
		// The connection is created at construction, so any exception from ReadDatabase propagates
		// out of this constructor.
		connection = new ReadDatabase(url, driver, userName, password);

		this.additionalDb = additionalDb;
	}

	public DatabaseInfo(String JNDIName, Hashtable env) throws Exception {
		useJNDIDataSource = true;
		this.JNDIName = JNDIName;
		this.env = env;
		connection = new ReadDatabase(JNDIName, env);
	}

	/**
	 * Built this way, URL, driver, credentials, JNDI fields and additionalDb all stay null.
	 */
	public DatabaseInfo(IDBConnection conn) {
		connection = new ReadDatabase(conn);
	}

	public String getURL() {
		return url;
	}

	public String getDriver() {
		return driver;

	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}

	public String getJNDIName() {
		return JNDIName;
	}

	public Hashtable getEnvProperties() {
		return env;
	}

	public boolean isUseJNDIDataSource() {
		return useJNDIDataSource;
	}

	public Vector getTableList(String[] type, int format) throws Exception {
		return connection.getTableList(type, format);
	}

	/**
	 * obtain table list for additional database connections.
	 */
	public Vector getAdditionalTableList(String[] type, int format) throws Exception {

		// Callers get null when no extra databases were given, but an empty Vector when some were
		// given and all of them failed.
		if (additionalDb == null) {
			return null;
		}

		Vector result = new Vector();

		for (int i = 0; i < additionalDb.size(); i++) {
			try {
				// Each extra URL is opened anew with the primary driver and credentials. A failure
				// is printed and skipped, so with three URLs where the second fails, the result
				// holds the tables of the first and third.
				ReadDatabase tmpCon = new ReadDatabase((String) additionalDb.get(i), driver, userName, password);
				result.addAll(tmpCon.getTableList(type, format));
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}

		return result;
	}

	public DataInputStream getTableListStream(String[] type, int nameFormat) throws Exception {
		return connection.getTableListStream(type, nameFormat);
	}

	public DataInputStream[] getAdditionalTableListStream(String[] type, int nameFormat) throws Exception {

		if (additionalDb == null) {
			return null;
		}

		// The array matches the URL list in size and order, and an entry whose lookup failed stays
		// null, so callers must check each element.
		DataInputStream[] dis = new DataInputStream[additionalDb.size()];

		for (int i = 0; i < additionalDb.size(); i++) {
			try {
				ReadDatabase tmpCon = new ReadDatabase((String) additionalDb.get(i), driver, userName, password);
				dis[i] = tmpCon.getTableListStream(type, nameFormat);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}

		return dis;
	}

	public String getProductName() throws Exception {
		return connection.getProductName();
	}

	public Vector getFunctions() throws Exception {
		try {
			Vector vec = null;
			// try the db functions from the xml file first
			vec = XMLDatabaseFunctions.getDatabaseFunctionList(XMLFUNCTIONLIST, this.getProductName());
			// A null list from the XML lookup falls through to the connection's defaults, and so
			// does any exception or Error.
			if (vec != null) {
				return vec;
			}
		} catch (Exception ex) {
			// Exceptions are printed, while an Error is swallowed without output before the
			// fallback.
			ex.printStackTrace();
		} catch (Error e) {
		}
		// fall back to the connection's default functions
		return connection.getDefaultFunctions();
	}

	/**
	 * Forwards under the connection's own excuteQuery name, without a timeout.
	 */
	public Vector excuteQuery(String query, int startIndex, int displayRow) throws Exception {
		return connection.excuteQuery(query, startIndex, displayRow);
	}

	public Vector executeQuery(String query, int startIndex, int displayRow, int timeout) throws Exception {
		return connection.executeQuery(query, startIndex, displayRow, timeout);
	}

	/**
	 * execute query with query parameters.
	 * 
	 * @param query
	 * @param inSet
	 * @param startIndex
	 * @param displayRow
	 * @param timeout
	 */
	public Vector executeQuery(String query, QueryInParamSet inSet, int startIndex, int displayRow, int timeout)
			throws Exception {
		return connection.executeQuery(query, inSet, startIndex, displayRow, timeout);
	}

	/**
	 * executes sql query in asynchronous call manner.
	 * 
	 * @param query
	 * @param inSet
	 * @param startIndex
	 * @param displayRow
	 * @param timeout
	 */
	public Future<Vector> executeQueryAsync(String query, QueryInParamSet inSet, final int startIndex,
			final int displayRow, final int timeout) {
		return connection.executeQueryAsync(query, inSet, startIndex, displayRow, timeout);
	}

	public void export(int format, String fileName, String query, QueryInParamSet pset) throws Exception {
		// The whole export is buffered in memory and written to the file in one call, so no file
		// is written if the export throws. getFullName appends the format's extension when it is
		// missing.
		ByteArrayOutputStream fstream = new ByteArrayOutputStream(1024);

		try {
			export(format, fstream, query, pset);
			new WriteDataFile().output(fstream.toByteArray(), ExportQuery.getFullName(fileName, format));
		} catch (Exception ex) {
			// The buffer is closed on both paths, and the exception is rethrown unchanged.
			fstream.close();
			throw ex;
		}

		fstream.close();

	}

	public void export(int format, OutputStream out, String query, QueryInParamSet pset) throws Exception {
		// A format other than SQL or CSV writes nothing and returns normally. SQL export ignores
		// pset and writes only the query text.
		switch (format) {
		case ExportQuery.SQL:
			new ExportQuery(this).exportSQL(out, query);
			break;
		case ExportQuery.CSV:
			new ExportQuery(this).exportCSV(out, query, pset);
			break;
		default:
			break;
		}
	}

	public Object[][] getTableInfo(String tableName) throws Exception {
		return connection.getTableInfo(tableName);
	}

	public Object[][] getTableInfo(String tableName, boolean isQuery) throws Exception {
		return connection.getTableInfo(tableName, isQuery);
	}

	/**
	 * tableFormat is passed straight to the connection's getKeyConstraints.
	 */
	public Vector getForeignKeys(int tableFormat, String tableName) throws Exception {
		return connection.getKeyConstraints(tableFormat, tableName);
	}

	public boolean isLastPage(int startIndex, int displayRow) {
		return connection.isLastPage(startIndex, displayRow);
	}

	public int getRowCount() {
		return connection.getRowCount();
	}

	public Vector getAdditionalDb() {
		return additionalDb;
	}

	public int getAdditionalDbSize() {
		if (additionalDb == null) {
			return 0;
		}
		return additionalDb.size();

	}

	public ReadDatabase getConnection() {
		return connection;
	}

	/**
	 * Replaces the connection used by all forwarding methods. The additional-list methods still
	 * open their own connections from the stored driver and credentials.
	 */
	public void setConnection(ReadDatabase connection) {
		this.connection = connection;
	}

	public boolean checkDB2Views() {
		return connection.checkDB2Views();
	}

	public void cancelRunningQuery() {
		// The null check lets cancellation be called safely after setConnection(null).
		if (connection != null) {
			connection.cancelRunningQuery();
		}
	}

}
