package sellerio.reportdesigner.ReportAPI;

import java.sql.Connection;
import java.util.Hashtable;
import java.util.Vector;

import sellerio.common.paramquery.QueryFileInfo;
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
	 * Runs the query of a database and reads rows of its result as the report's columns.
	 *
	 * @param info the database and query; a QueryFileInfo brings its query parameters
	 * @param doTranspose whether the result is transposed
	 * @param transposeCol the columns that are transposed
	 * @param startIndex the first row, from 0
	 * @param count the number of rows, -1 for all
	 * @param oneWay whether the result set stays open for the next block of rows
	 */
	public static ColData[] getColData(sellerio.common.util.IDatabaseInfo info, boolean doTranspose,
			boolean[] transposeCol, int startIndex, int count, boolean oneWay) throws Exception {
		DBInfoBasic db = (info instanceof DBInfoBasic) ? (DBInfoBasic) info : new DBInfo(info);
		Vector parameters = (db instanceof QueryFileInfo) ? ((QueryFileInfo) db).makeVector() : null;
		return DBAccess.retrieveResult(parameters, db, false, doTranspose, transposeCol, null, null,
				startIndex, count, oneWay);
	}
}
