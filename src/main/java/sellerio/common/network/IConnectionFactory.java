/*
 * Abstracts how an IConnection to a peer is opened: by host name and port, by full URL, by address
 * and port, or by address and port plus alternate host names.
 */
package sellerio.common.network;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Vector;

public interface IConnectionFactory {
	public IConnection createConnection(String host, int port)
			throws IOException;
	public IConnection createConnection(String url) throws IOException;

	public IConnection createConnection(InetAddress host, int port)
			throws IOException;

	public IConnection createConnection(InetAddress host, int port, Vector hostName)
			throws IOException;
}
