/*
 * Creates HttpConnection objects, passing each overload's arguments to the matching constructor;
 * the returned connections are configured but not yet connected, and only the overload with
 * hostName gets fallback hosts.
 */
package sellerio.common.network;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Vector;

public class HttpConnectionFactory implements IConnectionFactory {
	public IConnection createConnection(String host, int port)
			throws IOException {
		return new HttpConnection(host, port);
	}

	public IConnection createConnection(String url) throws IOException {
		return new HttpConnection(url);
	}

	public IConnection createConnection(InetAddress host, int port)
			throws IOException {
		return new HttpConnection(host, port);
	}

	public IConnection createConnection(InetAddress host, int port, Vector hostName)
			throws IOException {
		return new HttpConnection(host, port, hostName);
	}
}
