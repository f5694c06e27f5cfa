/*
 * Client side of a servlet-based exchange. The constructor resolves the servlet path against the
 * given base URL, opens an HTTP or HTTPS connection, and immediately writes the user name and a
 * client address string into the request body. Callers then append their payload via
 * getOutputStream and call getInputStream, which ends the request and reads the reply. Both
 * identity values and an optional extra header come from ServerMessage's static settings.
 */
package sellerio.common.network;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.security.GeneralSecurityException;
import java.util.Vector;

import sellerio.common.client.ServerMessage;
import sellerio.common.util.internal.CloseUtils;
import sellerio.common.util.internal.IOUtil;

public class ServletConnection implements IConnection {
	URL url;
	URLConnection conn;
	int port;
	Vector hostName;
	InetAddress addr;
	String userName = null;
	String clientAddress = null;
	OutputStream out = null;
	InputStream in;

	public ServletConnection(String url) throws IOException {
		this(new URL(url));
	}

	public ServletConnection(URL url) throws IOException {
		this.url = url;
		init();
	}

	public ServletConnection(String host, int port) throws IOException {
		url = new URL("http", host, port, "/");
		this.port = port;
		init();
	}
	
	public ServletConnection(String host, int port, String clientAddr) throws IOException {
		url = new URL("http", host, port, "/");
		this.port = port;
		this.clientAddress = clientAddr;
		init();
	}
	
	public ServletConnection(InetAddress host, int port) throws IOException {
		this.port = port;
		url = new URL("http", host.getHostAddress(), port, "/");
		this.addr = host;
		init();
	}

	public ServletConnection(InetAddress host, int port, Vector hostName)
			throws IOException {
		this.port = port;
		this.hostName = hostName;
		url = new URL("http", host.getHostAddress(), port, "/");
		this.addr = host;
		init();
	}
	
	private void init() throws IOException {
		try {
			// The constructor's URL acts as the base that the servlet path is resolved against.
			url = new URL(url, ServerMessage.getServletContext() + "/ESMMessageServlet");
			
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

			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-type", "application/octet-stream");
			if (ServerMessage.getExtraHeaderName() != null && ServerMessage.getExtraHeaderValue() != null) {
				conn.setRequestProperty(ServerMessage.getExtraHeaderName(), ServerMessage.getExtraHeaderValue());
			}
			
			// Get UserName
			userName = ServerMessage.getOrgUserName();
			
			if (this.clientAddress == null) {
					this.clientAddress = getHostAddress();
					if (ServerMessage.getOrgUserToken() != null) {
						this.clientAddress = this.clientAddress + "?OrgUserName=" + userName + "&OrgUserToken=" + ServerMessage.getOrgUserToken();
					}
			}
			
			// Getting the output stream connects the request, so the constructor already does
			// network I/O, and these two strings lead the body ahead of anything the caller
			// writes.
			this.out = conn.getOutputStream();
			DataOutputStream dout = new DataOutputStream(out);
			IOUtil.writeString(dout, userName);
			IOUtil.writeString(dout, this.clientAddress);

		} catch (IOException ex) {
			throw ex;
		}
	}
	/**
	 * Returns the local host's IP address as text, or null if it cannot be resolved.
	 */
	public static final String getHostAddress()
	{
		String ipaddress = null;
		try
		{
			ipaddress = InetAddress.getLocalHost().getHostAddress();
			if (ipaddress != null)
				return ipaddress;
		}
		catch (Exception ex)
		{
			// just continue to next test
		}
		try
		{
			ipaddress = InetAddress.getLocalHost().getHostAddress();
			if (ipaddress == null)
				return null;
			else
				return ipaddress;
		}
		catch (Exception ex)
		{
			return null;
		}
	}
	
	/**
	 * Both setters run after init has written the prefix, so they do not change what this request
	 * sends.
	 */
	public void setUserName(String uName) {
		userName = uName;
	}
	
	public void setClientAddress(String address) {
		this.clientAddress = address;
	}
	
	/**
	 * Closing the output stream finishes the request body before the reply is read; each call
	 * wraps the response in a new BufferedInputStream.
	 */
	public synchronized InputStream getInputStream() throws IOException {		
		try {
			out.flush();
		} catch (Exception e) { }
		try {
			out.close();
		} catch (Exception e) { }
		
		conn.connect();
		in = conn.getInputStream();
		return new BufferedInputStream(in);
	}

	public synchronized OutputStream getOutputStream() throws IOException {
		return out;
	}

	public void close() throws IOException {
		CloseUtils.close( in );
		if (conn instanceof HttpURLConnection)
			((HttpURLConnection) conn).disconnect();
	}

	public String getPeerAddress() {
		if (addr != null)
			return addr.getHostAddress();
		else
			if (url != null)
				url.toString();
		return "";
	}

	public String getPeerHost() {
		return url.getHost();
	}

	@Override
	public void setContentLength(int contentLength) {
		
	}
}
