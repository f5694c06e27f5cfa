/*
 * Collects one request in memory, starting with the message type as a short, and sends it in a
 * single write. Callers write their payload through getDataOutput before calling sendAndReceive.
 * On success the returned stream sits just past the status code, and closing it is left to the
 * caller.
 */
package sellerio.common.client;

import java.io.IOException;

import sellerio.common.network.IConnection;
import sellerio.common.util.internal.IOUtil;

//a helper class to write and send a message to server, bookkeeping of the connection is completely hidden
public class MessageSender{
	private java.io.ByteArrayOutputStream bstream;
	private java.io.DataOutputStream dout;

	public MessageSender(int messageType) throws IOException{
		bstream = new java.io.ByteArrayOutputStream(50);
		dout = new java.io.DataOutputStream(bstream);
		dout.writeShort(messageType);
	}

	public java.io.DataOutputStream getDataOutput(){
		return dout;
	}

	public java.io.DataInputStream sendAndReceive() throws IOException, RequestFailedException{
		IConnection socket = null;
		try{
			socket = ServerMessage.createConnection();
			byte[] array = bstream.toByteArray();
			socket.setContentLength(array.length);
			socket.getOutputStream().write(array);
			socket.getOutputStream().flush();
		}
		catch(Exception ex){
			if (socket != null) socket.close();// need to close it
			// Any failure while connecting or sending becomes an IOException that names the server
			// reported by ServerMessage.
			throw new IOException("Failed to contact EspressManager at " + ServerMessage.getServerInfo() + " " + ex.getMessage());
		}

		java.io.DataInputStream instream = new java.io.DataInputStream(socket.getInputStream());
		int code = instream.readInt();
		// A non-success status is followed by a message string, which becomes the
		// RequestFailedException text once the stream is closed.
		if (code != ServerMessage.SUCCESS ){
			String msg = IOUtil.readString(instream);
			instream.close();

			throw new RequestFailedException(msg);
		}
		return instream;
	}
}
