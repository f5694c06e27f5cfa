package sellerio.common.server;

import sellerio.common.network.IConnection;

/**
 * Server daemon that sends the directory that the server runs in to the caller.
 */
public class ServerDirectorySlave extends ParamQuerySlave {

	String directory;

	public ServerDirectorySlave(MessageThread messageThread, Server server, IConnection socket) {
		super(messageThread, server, socket);
	}

	int getMessageType() {
		return 30500;
	}

	void slaveBody() throws Exception {
		// A relative mainPath is resolved against the process's working directory.
		directory = new java.io.File(server.mainPath).getAbsolutePath();
	}

	void sendReply() throws Exception {
		// Code 0, with the directory path as the message text.
		cleanup(0, directory);
	}

	String getArguments() {
		return "";
	}
}
