package sellerio.common.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.sql.Connection;

import sellerio.common.network.IConnection;
import sellerio.common.paramquery.QueryParser;
import sellerio.common.util.internal.DBInfoBasic;
import sellerio.common.util.internal.DataType;

/**
 * This class get the first value of a column in a dbinfo table.
 */

public class DBFirstValueSlave extends ParamQuerySlave {

	/** Global DBInfoBasic Object. */
	DBInfoBasic dbInfo;

	/** Global table name. */
	String tableName;

	/** Global column name. */
	String columnName;

	/** Global sqlType of the column. */
	int sqlType;

	/** Global first value of the column. */
	Object value = null;

	/**
	 * Constructor, initializes member variables.
	 */
	public DBFirstValueSlave(MessageThread messageThread, Server server,
		IConnection socket) {

		super(messageThread, server, socket);
		dbInfo = messageThread.dbInfo;
		tableName = messageThread.tableName;
		columnName = messageThread.columnName;
	}

	/**
	 * Returns the message type.
	 */
	int getMessageType() {
		// Fixed message type of this slave.
		return 15765;
	}

	/**
	 * Gets the first value of the column.
	 */
	void slaveBody() throws Exception {
		// The type is read first because the reply encodes the value with it.
		sqlType = getSqlType();
		value = QueryParser.getFirstValueFromLocal(dbInfo, tableName, columnName);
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
	 * Responds to the client.
	 */
	void sendReply() throws Exception {
		ByteArrayOutputStream bstream = new ByteArrayOutputStream(50);
		DataOutputStream dout = new DataOutputStream(bstream);
		dout.writeInt(0);
		dout.writeInt(sqlType);
		// DataType encodes the value according to sqlType, so the two must match.
		DataType.write(dout, sqlType, value);
		try {
			// The reply is built in memory, written in one call, and then followed by a single 0
			// byte.
			client_socket.getOutputStream().write(bstream.toByteArray());
			client_socket.getOutputStream().flush();
			client_socket.getOutputStream().write(0);
			client_socket.getOutputStream().flush();
		} catch (Exception ex) {
			// On a write failure the socket is closed and the error is passed on to the caller.
			client_socket.close();
			throw ex;
		}
	}

	/**
	 * Gets sqlType of the column.
	 */
	private int getSqlType() throws Exception {
		Connection con = dbInfo.openConnection();
		// Only the column's type is needed, so the query is prepared for its metadata.
		String query = "select distinct " + columnName + " from " + tableName;
		try {
			return DBdistinctSlave.getSqlType(con, query);
		} finally {
			// The connection is closed whether or not the type lookup succeeds.
			con.close();
		}
	}

}
