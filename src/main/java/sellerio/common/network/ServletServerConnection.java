/*
 * Server side of the servlet exchange. The constructor reads the user name and client address that
 * ServletConnection writes first, leaving the stream at the payload. Streams are supplied by the
 * caller, so close() does nothing. getPeerAddress reports the client's own address string, unless
 * that string names a loopback host; in that case the server-observed address is substituted.
 */
package sellerio.common.network;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.StringTokenizer;

import sellerio.common.util.internal.IOUtil;

public class ServletServerConnection implements IConnection {
	
	InputStream in;
	OutputStream out;
	String address;
	String host;
	String orgUserName = null;
	String clientAddress = null;

	public ServletServerConnection(InputStream in, OutputStream out,
			String address, String host) throws IOException
	{
		this.in = in;
		this.out = out;
		this.address = address;
		this.host = host;
		// Get UserName
		DataInputStream din = new DataInputStream( this.in );
		this.orgUserName = IOUtil.readString(din, true);
		this.clientAddress = IOUtil.readString(din, true);
	}
	
	public String getUserName() {
		return orgUserName;
	}
	
	public void setInputStream(InputStream in)
	{
		this.in = in;
	}
	
	public InputStream getInputStream() throws IOException {
		return in;
	}

	public OutputStream getOutputStream() throws IOException {
		return out;
	}

	public void close() throws IOException {
		// Empty because there is no socket to close
	}

	public String getPeerAddress() {
		if (clientAddress == null) {
			return address;
		} else {
			Hashtable kvPair = parseClientAddress();
			String ipAddress = (String)kvPair.get("IPAddress");
			String userToken = (String)kvPair.get("OrgUserToken");
			if (ipAddress.equals("127.0.0.1") || ipAddress.equals("localhost")) {
				return address + "?OrgUserName=" + orgUserName + "&OrgUserToken=" + userToken;
			} else {
				return clientAddress;
			}
		}
	}

	public String getPeerHost() {
		return host;
	}

	@Override
	public void setContentLength(int contentLength) {
		
	}
	
	private Hashtable parseClientAddress() {
		Hashtable kvPair = new Hashtable();
		int loc = clientAddress.indexOf('?');
		if (loc < 0) {
			kvPair.put("IPAddress", clientAddress);
			return kvPair;
		}
		
		// Get the IPAddress parameter
		kvPair.put("IPAddress", clientAddress.substring(0, loc));
		// Get the other parameters
		String kvStr = clientAddress.substring(loc + 1);
		StringTokenizer st = new StringTokenizer(kvStr, "&");
		while (st.hasMoreTokens()) {
			String pairStr = st.nextToken();
			loc = pairStr.indexOf('=');
			String key = pairStr.substring(0, loc);
			String val = pairStr.substring(loc + 1);
			kvPair.put(key, val);
		}
		return kvPair;
	}
}
