/*
 * Checks a login or logout request against the server and replies to the client with an int status
 * and a message string, then closes the connection. run raises the server's user counter first,
 * and every path out of run goes through cleanup, which lowers it again. The fields are set once
 * by the constructor and are read by run, cleanup and getHeader.
 */
package sellerio.common.server;

import java.io.DataOutputStream;
import java.util.Date;

import sellerio.common.network.IConnection;
import sellerio.common.util.internal.IOUtil;

public class DesignerSlave {
	MessageThread messageThread;
	Server server;
	IConnection client_socket;
	DataOutputStream outstream = null;
	
	public DesignerSlave(MessageThread messageThread, Server server, IConnection socket) {
		this.messageThread = messageThread;
		this.server = server;
		this.client_socket = socket;
	}
	
	public void run() {
		server.userCounter(true);
		try {
			/**--- check the user -----*/
			server.writeLog(getHeader() + "start...\n");
			String errmessage;
			
			// Organizer requests are checked by peer address only, while other requests also pass
			// username, password and the designer flag. In both cases the mode is 1 for a login
			// and 2 for a logout.
			if (messageThread.isOrganizer)
				errmessage = server.userCheck((messageThread.blogin ? 1 : 2), client_socket.getPeerAddress());
			else
				errmessage = server.userCheck((messageThread.blogin ? 1 : 2), messageThread.username, messageThread.password, messageThread.isFromQbDesigner, client_socket.getPeerAddress(), 30831);
			
			// This stream is kept in a field so that cleanup can close it. It stays null if
			// getting the output stream fails, and cleanup skips it then.
			outstream = new DataOutputStream(client_socket.getOutputStream());
			// userCheck returns null on success. Any other value is taken as the error text and is
			// sent back with status 1.
			if (errmessage != null)
				cleanup(1, errmessage);
			else
				cleanup(0, "Finish\n");
		} catch(Exception ex) {
			ex.printStackTrace();
			cleanup(1, ex.toString());
		} catch (Error err) {
			cleanup(1, err.toString());
		}
	}
	
	/**
	 * The reply is written before the socket closes, because the client can only read the status
	 * while the connection is open. The log entry is flagged as an error whenever code is nonzero.
	 */
	void cleanup(int code, String err) {
		acknowledge(code, err);
		try { client_socket.close(); } catch (Exception exclient) {}
		if (outstream != null) try { outstream.close(); } catch (Exception exclient) {}
		server.writeLog(getHeader() + err, (code != 0));
		server.userCounter(false);
	}
	
	/**
	 * Sends the status int followed by the message. A failed send is logged, not thrown, so
	 * cleanup still closes the socket and lowers the counter.
	 */
	void acknowledge(int code, String s) {
		try {
			DataOutputStream dout = new DataOutputStream(client_socket.getOutputStream());
			dout.writeInt(code);
			IOUtil.writeString(dout, s);
			dout.close();
		} catch(Exception ex) {
			server.writeLog(getHeader() + "Fail to Acknowledge client " + ex.toString(), true);
		}
	}
	String getHeader() {
		return "[" + new Date().toString() + " from " + (client_socket != null ? client_socket.getPeerHost(): "Unknown") + "]\n" +
				(messageThread.blogin ? "login " + messageThread.username : "logout ") + " -- ";
	}

}
