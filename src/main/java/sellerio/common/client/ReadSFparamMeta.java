package sellerio.common.client;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import sellerio.common.paramquery.AvailColumn;
import sellerio.common.paramquery.SalesForceQueryFileInfo;
import sellerio.common.util.internal.IOUtil;

/**
 * Asks the server (SFparamMetaSlave) for the columns that a parameter of a SalesForce query can
 * be mapped to.
 */
public class ReadSFparamMeta {

	/**
	 * Returns a raw Vector of AvailColumn; one connection per call, closed after the reply or on
	 * any failure.
	 */
	public static Vector getMeta(SalesForceQueryFileInfo sfQueryInfo, String parameter) throws Exception {
		sellerio.common.network.IConnection socket = ServerMessage.createConnection();

		sendMessage(socket, sfQueryInfo, parameter); // send a get parameter columns message to the server
		return receiveReply(socket); // receive the reply from the server
	}

	/*@!
	 * client -> server:
	 * 		short			message signature
	 * 		SalesForceQueryFileInfo	query, login and parameters
	 * 		String			server URL (may be null)
	 * 		String			session id (may be null)
	 *		String			parameter name
	 */
	private static void sendMessage(sellerio.common.network.IConnection socket,
			SalesForceQueryFileInfo sfQueryInfo, String parameter) throws Exception {
		// Built in memory first, so the content length is set before any byte is sent.
		ByteArrayOutputStream bstream = new ByteArrayOutputStream(50);
		DataOutputStream dout = new DataOutputStream(bstream);
		dout.writeShort(ServerMessage.SFPARAMMETA_SLAVE);
		sfQueryInfo.write(dout);
		// Server URL and session id go with writeStr, as the protocol allows them to be null; the
		// parameter name goes with writeString.
		IOUtil.writeStr(dout, sfQueryInfo.getServerUrl());
		IOUtil.writeStr(dout, sfQueryInfo.getSessionId());
		IOUtil.writeString(dout, parameter);
		try {
			byte[] array = bstream.toByteArray();
			socket.setContentLength(array.length);
			socket.getOutputStream().write(array);
			socket.getOutputStream().flush();
		} catch (Exception ex) {
			socket.close();
			throw ex;
		}
	}

	/*@!
	 * server -> client:
	 * 		int				status, 0 if no error
	 * 		String			error message if status is not 0
	 *  	int				number of available columns
	 *  	AvailColumn...	the available columns
	 */
	private static Vector receiveReply(sellerio.common.network.IConnection socket) throws Exception {
		try {
			DataInputStream dstream = new DataInputStream(socket.getInputStream());
			int status = dstream.readInt();
			if (status != ServerMessage.SUCCESS)
				throw new IOException(IOUtil.getErrorString(status) + IOUtil.readString(dstream, true));
			int nAvailColumn = dstream.readInt();

			Vector output = new Vector();
			for (int i = 0; i < nAvailColumn; i++) {
				// Each column is read as the server wrote it, in the server's order; a count of
				// zero gives an empty vector.
				output.addElement(AvailColumn.read(dstream));
			}
			dstream.close();
			socket.close();
			return output;
		} catch (Exception ex) {
			try {
				// A failure to close is dropped, so that the first exception is the one thrown.
				socket.close();
			} catch (Exception ignore) {
			}
			throw ex;
		}
	}
}
