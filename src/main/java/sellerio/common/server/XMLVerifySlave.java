package sellerio.common.server;

import sellerio.common.network.IConnection;
import sellerio.common.util.internal.XMLVerifierHandler;

/**
 * Server daemon that verifies an XML file against its DTD or schema
 * and sends the verifier's message, if any, to the caller.
 */
public class XMLVerifySlave extends ParamQuerySlave {

	String message;

	public XMLVerifySlave(MessageThread messageThread, Server server, IConnection socket) {
		super(messageThread, server, socket);
	}

	int getMessageType() {
		return 32419;
	}

	void slaveBody() throws Exception {
		message = new XMLVerifierHandler(messageThread.xmlFile, messageThread.verifyType,
				messageThread.externalFile).verify();
	}

	void sendReply() throws Exception {
		// A null message means the file passed verification. Otherwise the message is sent with
		// code 6.
		if (message == null)
			cleanup(0, "Finish\n");
		else
			cleanup(6, message);
	}

	String getArguments() {
		return messageThread.xmlFile;
	}
}
