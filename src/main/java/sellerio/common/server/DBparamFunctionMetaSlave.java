package sellerio.common.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import sellerio.common.network.IConnection;
import sellerio.common.paramquery.MapToFunction;
import sellerio.common.util.internal.DBInfoBasic;

/**
 * This class lets the server get the datatype of the output of a
 * parameter function.
 */
public class DBparamFunctionMetaSlave extends ParamQuerySlave {

	/** Global variable for DBInfoBasic object. */
	DBInfoBasic dbInfo;

	/** Global variable for paramFunction. */
	String paramFunction;

	/** Global string to get table names. */
	String tableNames;

	/** Global int representing sqlType. */
	int sqlType;

	/**
	 * Constructor, initializes member variables.
	 */
	public DBparamFunctionMetaSlave(MessageThread messageThread, Server server,
		IConnection socket) {

		// The request fields are copied from the message thread at construction.
		super(messageThread, server, socket);
		dbInfo = messageThread.dbInfo;
		paramFunction = messageThread.paramFunction;
		tableNames = messageThread.tableNames;
	}

	/**
	 *  Returns message type.
	 */
    @Override
    int getMessageType() {
		// Fixed message type of this slave.
		return 18658;
	}

	/**
	 *  Gets output datatype.
	 */
    @Override
    void slaveBody() throws Exception {
		// MapToFunction derives the output type from the function text and the table names.
		sqlType = MapToFunction.getFunctionSQLTypeFromLocal(dbInfo,
			paramFunction, tableNames);
	}

	/**
	 *  Returns the arguments for the debugging message.
	 */
    @Override
    String getArguments() {
		if (dbInfo.isUseJNDIDataSource()) {
			return dbInfo.getJNDIName();
		} else {
			return dbInfo.getDriverName() + " " + dbInfo.getURLString();
		}
	}

	/**
	 *  Sends the result back to the client.
	 */
    @Override
    void sendReply() throws Exception {
		ByteArrayOutputStream bstream = new ByteArrayOutputStream(50);
		DataOutputStream dout = new DataOutputStream(bstream);
		// The reply is status 0 and the type as an int; no value follows.
		dout.writeInt(0);
		dout.writeInt(sqlType);
		try {
			// The reply is written in one call, followed by a single 0 byte. On failure the socket
			// is closed and the error is passed on to the caller.
			client_socket.getOutputStream().write(bstream.toByteArray());
			client_socket.getOutputStream().flush();
			client_socket.getOutputStream().write(0);
			client_socket.getOutputStream().flush();
		} catch (Exception ex) {
			client_socket.close();
			throw ex;
		}
	}
}
