package sellerio.ChartAPI;

import java.sql.Connection;
import java.util.Hashtable;

import sellerio.chart.ColData;
import sellerio.chart.DBAccess;
import sellerio.common.util.IDatabaseInfo;
import sellerio.common.util.internal.DBInfoBasic;

/**
 * The database that a chart of the chart API reads: a JDBC URL, driver, login and query, a JNDI
 * data source and query, or a connection that the caller opened.
 */
public class DBInfo extends DBInfoBasic implements sellerio.util.IDatabaseInfo {

	public DBInfo(String url, String driver, String userID, String password, String query) {
		super(url, driver, userID, password, query);
	}

	/** A JNDI data source, looked up in the initial context made from env. */
	public DBInfo(String JNDIName, String query, Hashtable env) {
		super(JNDIName, query, env);
	}

	/** A connection that the caller opened and keeps: it is used and never closed. */
	public DBInfo(Connection connection, String query) {
		// Only the connection and the query are given; the four other settings are passed as null.
		super(connection, null, null, null, null, query);
	}

	public DBInfo(DBInfoBasic info) {
		super(info);
	}

	public DBInfo(IDatabaseInfo info) {
		super(info);
	}

	/**
	 * Runs the query of a database and reads its result as the chart's columns.
	 *
	 * @param info the database and query
	 * @param doTranspose whether the result is transposed
	 * @param transposeCol the columns that are transposed
	 */
	public static ColData[] getColData(IDatabaseInfo info, boolean doTranspose, boolean[] transposeCol)
			throws Exception {
		// Any other IDatabaseInfo is wrapped, because DBAccess.retrieveResult takes a DBInfoBasic.
		DBInfoBasic db = (info instanceof DBInfoBasic) ? (DBInfoBasic) info : new DBInfo(info);
		return DBAccess.retrieveResult(null, db, false, doTranspose, transposeCol, null, null);
	}
}
