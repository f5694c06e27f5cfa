package sellerio.common.server;

import java.sql.Connection;

import sellerio.common.network.IConnection;

/**
 * Server daemon that tries to connect to the database that the caller
 * names and tells whether it succeeded.
 */
public class TestDBConnectionSlave extends ParamQuerySlave {

	public TestDBConnectionSlave(MessageThread messageThread, Server server, IConnection socket) {
		super(messageThread, server, socket);
	}

	int getMessageType() {
		return 32000;
	}

	void slaveBody() throws Exception {
		// The test succeeds if openConnection returns without throwing.
		Connection conn = messageThread.dbInfo.openConnection();
		// The connection is left open unless dbInfo enables closing.
		if (messageThread.dbInfo.isCloseConnectionEnabled())
			conn.close();
	}

	void sendReply() throws Exception {
		cleanup(0, "Finish\n");
	}

	String getArguments() {
		return messageThread.dbInfo.getURLString();
	}
}
