/*
 * Opens SocketConnections, connecting at creation time; the overload taking alternate host names
 * ignores that list and dials only the given address.
 */
package sellerio.common.network;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Vector;

public class SocketConnectionFactory implements IConnectionFactory {

	public IConnection createConnection(String host, int port)
			throws IOException {
		// Host name resolution and connect both happen here, so an unknown host or a refused
		// connection surfaces as an IOException from this call.
		return new SocketConnection(new Socket(host, port));
	}

	public IConnection createConnection(String url) throws IOException {
		System.out.println("SocketConnectionFactory: " + url);
		return null;
	}

	public IConnection createConnection(InetAddress host, int port)
			throws IOException {
		return new SocketConnection(host, port);
	}

	public IConnection createConnection(InetAddress host, int port, Vector hostName)
			throws IOException {
		return new SocketConnection(host, port);
	}
}
