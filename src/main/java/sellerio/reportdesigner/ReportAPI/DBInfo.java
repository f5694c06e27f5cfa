package sellerio.reportdesigner.ReportAPI;

import java.sql.Connection;
import java.util.Hashtable;

import sellerio.common.util.internal.DBInfoBasic;
import sellerio.reportdesigner.report.ColData;
import sellerio.reportdesigner.report.DBAccess;
import sellerio.reportdesigner.util.IDatabaseInfo;
import sellerio.reportdesigner.util.IJNDIDatabaseInfo;

/**
 * The database that a report of the report API reads: a JDBC URL, driver, login and query, a
 * JNDI data source and query, or a connection that the caller opened.
 */
public class DBInfo extends DBInfoBasic implements IDatabaseInfo, IJNDIDatabaseInfo {

	public DBInfo(String url, String driver, String userID, String password, String query) {
		super(url, driver, userID, password, query);
	}

	/** A JNDI data source, looked up in the initial context made from env. */
	public DBInfo(String JNDIName, String query, Hashtable env) {
		super(JNDIName, query, env);
	}

	/** A connection that the caller opened and keeps: it is used and never closed. */
	public DBInfo(Connection connection, String query) {
		super(connection, null, null, null, null, query);
	}

	public DBInfo(DBInfoBasic info) {
		super(info);
	}

	public DBInfo(sellerio.common.util.IDatabaseInfo info) {
		super(info);
	}

	/**
	 * Reads displayRow rows (all with -1) of the query from startIndex on. With optimizeMemory the
	 * result set stays open, and the next blocks are read from it.
	 */
	public static ColData[] getColData(sellerio.common.util.IDatabaseInfo info, boolean doTranspose,
			boolean[] transposeCol, int startIndex, int displayRow, boolean optimizeMemory) throws Exception {
		// Other IDatabaseInfo kinds are wrapped, so DBAccess always gets a DBInfoBasic.
		DBInfoBasic db = (info instanceof DBInfoBasic) ? (DBInfoBasic) info : new DBInfo(info);
		// No parameter vector is passed, unlike DataSheet, which builds one for a QueryFileInfo;
		// the query runs as given.
		return DBAccess.retrieveResult(null, db, false, doTranspose, transposeCol, null, null, startIndex,
				displayRow, optimizeMemory);
	}
}
