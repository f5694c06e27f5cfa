/*
 * Creates ServletConnection objects from each overload's arguments; that constructor opens the
 * request and writes the identity prefix, so every call here does network I/O and may throw
 * IOException.
 */
package sellerio.common.network;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Vector;

public class ServletConnectionFactory implements IConnectionFactory {

	public IConnection createConnection(String host, int port)
			throws IOException {
		return new ServletConnection(host, port);
	}

	public IConnection createConnection(String url) throws IOException {
		return new ServletConnection(url);
	}

	public IConnection createConnection(InetAddress host, int port)
			throws IOException {
		return new ServletConnection(host, port);
	}

	public IConnection createConnection(InetAddress host, int port, Vector hostName)
			throws IOException {
		return new ServletConnection(host, port, hostName);
	}

}
