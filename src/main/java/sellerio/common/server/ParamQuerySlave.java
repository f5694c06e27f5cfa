/*
 * Base for request handlers that check a peer, do some work and reply. Subclasses supply the
 * message type, the work, the reply and the argument text used in log headers. run calls them in a
 * fixed order: authenticate, then slaveBody, then sendReply. An exception from the last two
 * becomes a code 3 reply through cleanup. A failed check is answered and logged inside
 * authenticate before run returns.
 */
package sellerio.common.server;

import java.io.DataOutputStream;
import java.util.Date;

import sellerio.common.network.IConnection;
import sellerio.common.util.internal.IOUtil;

public abstract class ParamQuerySlave {
	MessageThread messageThread;
	Server server;
	IConnection client_socket;

	public ParamQuerySlave(MessageThread messageThread, Server server,
			IConnection socket) {
		this.messageThread = messageThread;
		this.server = server;
		client_socket = socket;
	}

	abstract int getMessageType();

	abstract void slaveBody() throws Exception;

	abstract void sendReply() throws Exception;

	abstract String getArguments();

	public void run() {
		if (!authenticate(getMessageType())) {
			return;
		}
		try {
            ConnectionBuffer connectionBuffer = server.getConnectionBuffer();
            if(connectionBuffer != null &&  ConnectionBuffer.getBufferSize() <= 1){
                connectionBuffer.close();
            }
			slaveBody();
			sendReply();
		} catch (Exception ex) {
			cleanup(3, "Server failed to read data :" + ex.toString() + "\n");
            return;
		}
	}

	boolean authenticate(int messageType) {
		// Each failure path in this method ends in cleanup, which lowers the count raised here.
		server.userCounter(true);

		try {
			String mess = server.userCheck(3, null, null, client_socket
					.getPeerAddress(), messageType);
			if (!mess.equals("OK")) {
				cleanup(5, mess);
				return false;
			}
			return true;
		} catch (Exception ex) {
			cleanup(5, ex.toString());
			return false;
		}

	}

	void acknowledge(int code, String s) {
		try {
			DataOutputStream dout2 = new DataOutputStream(client_socket
					.getOutputStream());
			dout2.writeInt(code);
			IOUtil.writeString(dout2, s);
			dout2.close();
		} catch (Exception ex) {
			server.writeLog(getHeader() + "Failed to acknowledge client "
							+ ex.toString(), true);
		}
	}

	void cleanup(int code, String err) {
		cleanup(code, err, true);
	}

	/**
	 * With ack false nothing is written to the client, but the connection is still closed, the
	 * entry logged and the count lowered.
	 */
	void cleanup(int code, String err, boolean ack) {
		if (ack) {
			acknowledge(code, err);
		}
		try {
			client_socket.close();
		} catch (Exception e) {}
		server.writeLog(getHeader() + err, code != 0);
		server.userCounter(false);
	}

	/**
	 * getArguments is called for every header, including during a failed authentication, so
	 * subclasses must answer it before their work has run.
	 */
	String getHeader() {
		return "[" + new Date().toString() + " from "
			+ (client_socket != null ? client_socket.getPeerHost() : "Unknown")
			+ "]\n" + "Input : " + getArguments() + " -- ";
	}
}
