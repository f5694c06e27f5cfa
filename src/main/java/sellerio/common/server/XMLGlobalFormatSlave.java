package sellerio.common.server;

import sellerio.common.network.IConnection;

/**
 * Server daemon that sends a global format XML file to the caller (read only).
 */
public class XMLGlobalFormatSlave extends StreamSlave {

	public XMLGlobalFormatSlave(MessageThread messageThread, Server server, IConnection socket) {
		// Read only: no permission check and no lock.
		super(messageThread, server, socket, true);
	}
}
