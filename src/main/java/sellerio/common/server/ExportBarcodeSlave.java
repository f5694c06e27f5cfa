/*
 * Handles one client request to render a bar code image into a file under the server's path. run()
 * first checks the peer through the server's user check, then takes the bar code settings already
 * held on the MessageThread, renders the image and replies. Every exit path ends in cleanup, which
 * closes the connection, logs the outcome and calls userCounter(false) to balance the
 * userCounter(true) made at authentication.
 */
package sellerio.common.server;

import java.awt.Color;
import java.awt.Font;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Date;

import sellerio.common.network.IConnection;
import sellerio.common.util.internal.CloseUtils;
import sellerio.common.util.internal.QbUtil;
import sellerio.reportdesigner.util.internal.BarcodeUtil;

/**
* Exports the bar code image to disk
*/
public class ExportBarcodeSlave {
	MessageThread messageThread;
	Server server;
	IConnection client_socket;
	
	public ExportBarcodeSlave(MessageThread messageThread, Server server, IConnection socket) {
		this.messageThread = messageThread;
		this.server = server;
		this.client_socket = socket;
	}
	
	/**
	 * The user count is raised before the check, so each false return goes through cleanup with
	 * code 5, which lowers it again; any reply other than "OK" becomes the logged reason.
	 */
	boolean authenticate(int messageType) {
		server.userCounter(true);
		try {
			String mess = server.userCheck(3, null, null, client_socket.getPeerAddress(), messageType);
			if (mess.equals("OK")) {
				return true;
			} else {
				cleanup(5, mess);
				return false;
			}
		} catch (Exception ex) {
			cleanup(5, ex.toString());
			return false;
		}
		
	}
	
	public void run() {
		if (!authenticate(28929)) return;
		
		try {
			//read information from the socket
			String filename = messageThread.barcodeFileName;
			String codeText = messageThread.codeText;
			int barType = messageThread.barType;
			int height = messageThread.barHeight;
			int width = messageThread.barWidth;
			Font font = messageThread.barFont;
			Color bgColor = messageThread.barBgColor;
			Color fColor = messageThread.barFColor;
								
			// The file name is checked before anything is written, so a rejected name throws and
			// ends in cleanup with code 3.
			QbUtil.checkExtensionsBlacklist(filename);
			BarcodeUtil.getBarCodeImage(codeText, barType, width, height, server.getPathInside(filename, ""), font, bgColor, fColor);
			sendReply();
			// ack is false because sendReply already wrote status 0, and acknowledging would write
			// a second int.
			cleanup(0, "Bar code exported\n", false);
		} catch (Exception ex) {
			cleanup(3, "Server failed to export the bar code :" + ex.toString() + "\n");
		}
						
	}
	
	/**
	 * A write failure is logged, not thrown, so cleanup can still close the socket and lower the
	 * user count.
	 */
	void acknowledge(int code, String s) {
		DataOutputStream dout = null;
		try {
			dout = new DataOutputStream(client_socket.getOutputStream());
			dout.writeInt(code);
		} catch(Exception ex) {
			server.writeLog(getHeader() + "Failed to acknowledge client " + ex.toString(), true);
		} finally {
			CloseUtils.close(dout);
		}
	}
	
	/**
	 * The reply is status 0 as a four-byte int followed by one zero confirmation byte; on failure
	 * the socket is closed and the exception rethrown so run logs code 3.
	 */
	void sendReply() throws Exception {
		ByteArrayOutputStream bstream = new ByteArrayOutputStream(50);
		DataOutputStream dout = new DataOutputStream(bstream);		
		dout.writeInt(0);
		
		try {
			client_socket.getOutputStream().write(bstream.toByteArray());
			client_socket.getOutputStream().flush();
			client_socket.getOutputStream().write(0);	//send the confirmation that all data has been received
			client_socket.getOutputStream().flush();
		} catch (Exception ex) {
			client_socket.close();
			throw ex; 
		}
	}
	
	void cleanup(int code, String err) {
		cleanup(code, err, true);
	}
	
	void cleanup(int code, String err, boolean ack) {
		if (ack) acknowledge(code, err);
		CloseUtils.close(client_socket);
		// Code 0 is logged as a normal entry and any other code with the error flag set.
		server.writeLog(getHeader() + err, (code != 0));
		server.userCounter(false);
	}
	
	String getHeader() {
		return "[" + new Date().toString() + " from " + (client_socket != null ? client_socket.getPeerHost(): "Unknown") + "]\n" +
				"Input : " + messageThread.infile + " -- ";
	}	
}
