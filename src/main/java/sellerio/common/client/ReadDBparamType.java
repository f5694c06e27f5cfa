package sellerio.common.client;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import sellerio.common.util.internal.DBInfoBasic;
import sellerio.common.util.internal.IOUtil;

/**
 * Asks the server (DBparamTypeSlave) for the SQL types of the ? parameters of a query.
 */
public class ReadDBparamType {

	/**
	 * One connection per call; it is closed after the reply or on any failure.
	 */
	public static Vector<Integer> getType(DBInfoBasic dbInfo) throws Exception {
		sellerio.common.network.IConnection socket = ServerMessage.createConnection();

		sendMessage(socket, dbInfo); // send a get parameter types message to the server
		return receiveReply(socket); // receive the reply from the server
	}

	/*@!
	 * client -> server:
	 * 		short			message signature
	 * 		DatabaseInfo	database connection information and query
	 */
	private static void sendMessage(sellerio.common.network.IConnection socket,
										DBInfoBasic dbInfo) throws Exception {
		// The whole message is built in memory first, so its length is known before any byte is
		// sent.
		ByteArrayOutputStream bstream = new ByteArrayOutputStream(50);
		DataOutputStream dout = new DataOutputStream(bstream);
		dout.writeShort(ServerMessage.DBPARAMTYPE_SLAVE);
		dbInfo.write(dout);
		try {
			byte[] array = bstream.toByteArray();
			// The length must be set before the body is written.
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
	 *  	int				number of parameters
	 *  	int...			the SQL type of each parameter
	 */
	private static Vector<Integer> receiveReply(sellerio.common.network.IConnection socket)
			throws Exception {
		try {
			DataInputStream dstream = new DataInputStream(socket.getInputStream());
			int status = dstream.readInt();
			if (status != ServerMessage.SUCCESS)
				throw new IOException(IOUtil.getErrorString(status) + IOUtil.readString(dstream, true));
			int nParam = dstream.readInt();

			Vector<Integer> output = new Vector<Integer>();
			// A count of zero gives an empty vector; each entry is an SQL type code, in parameter
			// order.
			for (int i = 0; i < nParam; i++) {
				output.addElement(dstream.readInt());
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
