package sellerio.common.server;

import sellerio.common.network.IConnection;
import sellerio.common.util.internal.SalesForceConnection;

/**
 * Server daemon that tries to log in to SalesForce with the caller's
 * user name and password and tells whether it succeeded.
 */
public class TestSalesForceConnectionSlave extends ParamQuerySlave {

	public TestSalesForceConnectionSlave(MessageThread messageThread, Server server, IConnection socket) {
		super(messageThread, server, socket);
	}

	int getMessageType() {
		return 11001;
	}

	void slaveBody() throws Exception {
		// Success means the login returned without throwing. The returned connection is not kept.
		SalesForceConnection.getSalesForceConnection(messageThread.username, messageThread.password, null);
	}

	void sendReply() throws Exception {
		cleanup(0, "Finish\n");
	}

	String getArguments() {
		// Only the user name is given, never the password.
		return messageThread.username;
	}
}
