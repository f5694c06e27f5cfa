package sellerio.common.server;

import sellerio.common.network.IConnection;

/**
 * Server daemon that sends a font mapping XML file to the caller (read only).
 */
public class XMLFontMappingSlave extends StreamSlave {

	public XMLFontMappingSlave(MessageThread messageThread, Server server, IConnection socket) {
		// Read only: no permission check and no lock.
		super(messageThread, server, socket, true);
	}
}
