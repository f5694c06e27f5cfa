/*
 * Adapts a plain TCP socket to IConnection, using the socket's streams and peer address. An input
 * stream given to the constructor is returned instead of the socket's own. Content length has no
 * meaning here and is ignored.
 */
package sellerio.common.network;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

public class SocketConnection implements IConnection {
	Socket sock;
	InputStream in;

	public SocketConnection(Socket sock) {
		this.sock = sock;
	}

	public SocketConnection(Socket sock, InputStream in) {
		this.sock = sock;
		this.in = in;
	}

	public SocketConnection(InetAddress addr, int port) throws IOException {
		// This constructor connects immediately and throws IOException if the peer is unreachable.
		sock = new Socket(addr, port);
	}

	public InputStream getInputStream() throws IOException {
		if (in != null) {
			return in;
		}
		return sock.getInputStream();
	}

	public OutputStream getOutputStream() throws IOException {
		return sock.getOutputStream();
	}

	public void close() throws IOException {
		sock.close();
	}

	public String getPeerAddress() {
		return sock.getInetAddress().getHostAddress();
	}

	public String getPeerHost() {
		return sock.getInetAddress().getHostName();
	}

	@Override
	public void setContentLength(int contentLength) {

	}
}
