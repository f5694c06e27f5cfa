package sellerio.common.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import sellerio.common.network.IConnection;
import sellerio.common.paramquery.QueryParser;
import sellerio.common.util.internal.DBInfoBasic;
import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.IOUtil;

/**
 * This class gets distinct values of a column from a table.
 */
public class DBdistinctSlave extends ParamQuerySlave {

	/** Global DBInfoBasic object. */
	DBInfoBasic dbInfo;

	/** Global table name. */
	String tableName;

	/** Global column name. */
	String columnName;

	/** Global select statement. */
	String sqlSelect;

	/** Global number of distinct values of this column. */
	int nDistinctValue;

	/** Global sqlType of this column. */
	int sqlType;

	/** Global flag indicating if this column needs default values. */
	int useDefaultValue;

	/** Global Vector storing distinct values. */
	Vector distinctValue;

	/** Global Vector storing result of executing the select statement. */
	Vector result;

	/** Global String represents the status of the process. */
	String status;

	/** Global flag indicating if we need default values. */
	boolean isDefaultValue;

	/**
	 * Constructor, initializes member variables.
	 */
	public DBdistinctSlave(MessageThread messageThread, Server server,
	        IConnection socket) {

		super(messageThread, server, socket);
		dbInfo = messageThread.dbInfo;
		tableName = messageThread.tableName;
		columnName = messageThread.columnName;

		// Comments are removed from the client's query. A null query means values are read
		// straight from the table and column.
		sqlSelect = QueryParser.removeComments(messageThread.query);

		useDefaultValue = messageThread.defaultValue;
		isDefaultValue = messageThread.isDefaultValue;
		distinctValue = new Vector();
	}

	/**
	 * Returns the message type.
	 */
	int getMessageType() {
		return 16789;
	}

	/**
	 * Gets distinct values locally based on the given database information and
	 * the filter condition.
	 */
	void slaveBody() throws Exception {

		if (sqlSelect != null) {
			Connection con = dbInfo.openConnection();
			try {
				// 16791: only test the select statement
				if (messageThread.slaveType == 16791) {
					status = QueryParser.testSqlSelectLocally(dbInfo, sqlSelect,
						isDefaultValue);
				} else {
					// The column type comes from the query's metadata, separately from running it.
					sqlType = getSqlType(con, sqlSelect);
					result = QueryParser.executeSqlSelectLocally(dbInfo, sqlSelect,
						useDefaultValue);
					// Element 0 holds the values. An optional element 1 holds paired values that
					// sendReply sends alongside them.
					distinctValue = (Vector) result.elementAt(0);
					if (useDefaultValue == 2) {
						// With a useDefaultValue of 2, the last entry is dropped before counting.
						distinctValue.remove(distinctValue.size() - 1);
					}
					nDistinctValue = distinctValue.size();
				}
			} finally {
				// The connection is used only for the type lookup and is closed in every case.
				con.close();
			}
		} else {
			sqlType = getSqlType();
			distinctValue = QueryParser.getValuesFromLocal(dbInfo, tableName,
				columnName);
			nDistinctValue = distinctValue.size();
		}
	}

	/**
	 * Returns the arguments for the debugging message.
	 */
	String getArguments() {
		if (dbInfo.isUseJNDIDataSource()) {
			return dbInfo.getJNDIName();
		} else {
			return dbInfo.getDriverName() + " " + dbInfo.getURLString();
		}
	}

	/**
	 * Sends the result back to the client.
	 */
	void sendReply() throws Exception {
		ByteArrayOutputStream bstream = new ByteArrayOutputStream(50);
		DataOutputStream dout = new DataOutputStream(bstream);
		dout.writeInt(0);
		// For a 16791 request, the reply is status 0 followed only by the test status string.
		if (messageThread.slaveType == 16791) {
			IOUtil.writeString(dout, status);
		} else {
			dout.writeInt(sqlType);
			dout.writeInt(nDistinctValue);
			// With paired values, each entry is sent as its string form and then the typed value
			// at the same index of element 1. That vector needs at least nDistinctValue entries.
			// Otherwise the flag is false and only the typed values follow.
			if (result != null && result.size() > 1) {
				dout.writeBoolean(true);
				for (int i = 0; i < nDistinctValue; i++) {
					IOUtil.writeString(dout, distinctValue.elementAt(i)
						.toString());
					DataType.write(dout, sqlType,
						((Vector) result.elementAt(1)).elementAt(i));
				}
			} else {
				dout.writeBoolean(false);
				for (int i = 0; i < nDistinctValue; i++) {
					DataType.write(dout, sqlType, distinctValue.elementAt(i));
				}
			}
		}
		try {
			// The reply is written in one call, followed by a single 0 byte.
			client_socket.getOutputStream().write(bstream.toByteArray());
			client_socket.getOutputStream().flush();
			client_socket.getOutputStream().write(0);
			client_socket.getOutputStream().flush();
		} catch (Exception ex) {
			client_socket.close();
			throw ex;
		}
	}

	/**
	 * Gets sqlType of a column in a table.
	 */
	private int getSqlType() throws Exception {
		Connection con = dbInfo.openConnection();

		// Add an impossible condition, so the query always produces
		// no data.
		String query = "select distinct " + columnName + " from " + tableName
			+ " where 1=2";

		try {
			// Remove comments from the query before executing it.
			query = QueryParser.removeComments(query);
			// Line breaks are replaced so the " limit " check below also finds a limit that starts
			// a line.
			query = query.replaceAll("\\r\\n|\\r|\\n", " ");

			// For MySQL only, LIMIT 0, 1 is added unless a limit is present. Errors here are
			// ignored and the query is used unchanged.
			if (con.getMetaData().getDatabaseProductName().toLowerCase().indexOf(
				"mysql") >= 0) {
				if (query.toLowerCase().indexOf(" limit ") < 0)
					query += " LIMIT 0, 1";
			}
		} catch (Exception e) {
		}

		try {
			return getSqlType(con, query);
		} finally {
			con.close();
		}
	}

	/**
	 * Gets sqlType of a specified select statement.
	 */
    static int getSqlType(Connection con, String query)
            throws Exception {

		ResultSetMetaData rsmd = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		Statement stmt = null;

		try {
			ps = con.prepareStatement(query);
			// This will throw SQLException if the driver/DB does not
			// support prepared statements.
			rsmd = ps.getMetaData();
		} catch (SQLException e) {
		}

		// If no metadata object was obtained using getMetaData(), then
		// use a jdbc Statement object to execute the query and
		// get metadata from it.
		if (rsmd == null || rsmd.getColumnType(1) == 0) {
			stmt = con.createStatement();
			// The query is executed. With the 1=2 condition it returns no rows, only metadata.
			rs = stmt.executeQuery(query);
			rsmd = rs.getMetaData();
		}

		int columnCt = rsmd.getColumnCount();
		// The type of the last column is returned, which is the only column in a single-column
		// select.
		int sqlType = rsmd.getColumnType(columnCt);

		if (ps != null) {
			ps.close();
		}
		if (rs != null) {
			rs.close();
		}
		if (stmt != null) {
			stmt.close();
		}
		return sqlType;
	}
}
