/*
 * Wraps a URLConnection set up as a binary POST, using HttpsIO for setup when the URL scheme is
 * https. Constructors only configure the request; the network connect happens lazily in
 * getOutputStream. If that connect fails and a list of fallback host names was given, each is
 * tried in order with the same port until one connects. The request body is written through
 * getOutputStream and the reply read through getInputStream, and both streams are cached after the
 * first call.
 */
package sellerio.common.network;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.security.GeneralSecurityException;
import java.util.Vector;

public class HttpConnection implements IConnection {
	URL url;
	URLConnection conn;
	int port;
	Vector hostName;
	InetAddress addr;
	boolean bConnected = false;
	InputStream in = null;
	OutputStream out = null;

	public HttpConnection(String url) throws IOException {
		this(new URL(url));
	}

	public HttpConnection(URL url) throws IOException {
		this.url = url;
		init();
	}

	public HttpConnection(String host, int port) throws IOException {
		url = new URL("http", host, port, "/");
		this.port = port;
		init();
	}

	public HttpConnection(InetAddress host, int port) throws IOException {
		this.port = port;
		url = new URL("http", host.getHostAddress(), port, "/");
		this.addr = host;
		init();
	}

	public HttpConnection(InetAddress host, int port, Vector hostName)
			throws IOException {
		this.port = port;
		this.hostName = hostName;
		url = new URL("http", host.getHostAddress(), port, "/");
		this.addr = host;
		init();
	}

	/**
	 * Rebuilds the URL on the host name at index and reruns init, which replaces conn with a
	 * fresh, unconnected connection carrying the same request settings.
	 */
	private void tryHostName(int index) throws IOException {
		if (hostName == null)
			return;
		url = new URL("http", (String) hostName.elementAt(index), port, "/");
		init();
	}

	private void init() throws IOException {
		try {
			if (url.getProtocol().equalsIgnoreCase("https")) {
				try {
					conn = sellerio.common.util.internal.HttpsIO
							.openHttpsConnection(url);
				} catch (GeneralSecurityException e) {
					throw new IOException("Cannot open HTTPS connection.\n"
							+ e.getMessage());
				}
			} else
				conn = url.openConnection();

			if (conn instanceof HttpURLConnection) {
				((HttpURLConnection) conn).setRequestMethod("POST");
			}
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-type", "application/octet-stream");

		} catch (IOException ex) {
			throw ex;
		}
	}

	public synchronized InputStream getInputStream() throws IOException {
		if (in == null)
			in = conn.getInputStream();
		return in;
	}

	/**
	 * If the first connect fails, entry 0 of hostName is tried, then 1, and so on; the loop stops
	 * at the first success, and the original exception's message is reported if none connects.
	 */
	public synchronized OutputStream getOutputStream() throws IOException {
		try {
			if (!bConnected) {
				conn.connect();
				bConnected = true;
			}
		} catch (Exception ex) {
			if (hostName == null)
				throw new IOException(ex.toString());
			for (int i = 0; i < hostName.size(); ++i) {
				try {
					if (!bConnected) {
						tryHostName(i);
						conn.connect();
						bConnected = true;
					}
					break;
				} catch (Exception e) {
				}
			}
			if (!bConnected)
				throw new IOException(ex.toString());
		}
		if (out == null)
			out = conn.getOutputStream();
		return out;
	}

	public void close() throws IOException {
		if (conn instanceof HttpURLConnection)
			((HttpURLConnection) conn).disconnect();
	}

	public String getPeerAddress() {
		if (addr != null)
			return addr.getHostAddress();
		return "";
	}

	public String getPeerHost() {
		return url.getHost();
	}

	/**
	 * Sets a request header, so it must be called before the connection is made; URLConnection
	 * rejects request properties once connected.
	 */
	public void setContentLength(int contentLength) {
		conn.setRequestProperty("Content-length", String.valueOf(contentLength));
	}
}
