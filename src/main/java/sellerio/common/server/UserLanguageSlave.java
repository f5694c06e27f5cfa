package sellerio.common.server;

import sellerio.common.network.IConnection;

/**
 * Server daemon that sends the server's user language (or, for
 * message 25335, its operating system name) to the caller.
 */
public class UserLanguageSlave extends ParamQuerySlave {

	/**
	 * This also serves as the message type returned by getMessageType.
	 */
	int slaveType;

	String value;

	public UserLanguageSlave(MessageThread messageThread, Server server, IConnection socket, int slaveType) {
		super(messageThread, server, socket);
		this.slaveType = slaveType;
	}

	int getMessageType() {
		return slaveType;
	}

	void slaveBody() throws Exception {
		// Type 25335 sends the OS name. Any other type sends the user language.
		value = slaveType == 25335 ? Server.getSystemProperty("os.name") : Server.getUserLanguage();
	}

	void sendReply() throws Exception {
		cleanup(0, value);
	}

	String getArguments() {
		return "";
	}
}
