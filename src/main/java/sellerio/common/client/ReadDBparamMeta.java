package sellerio.common.client;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import sellerio.common.paramquery.AvailColumn;
import sellerio.common.util.IDatabaseInfo;
import sellerio.common.util.IJNDIDatabaseInfo;
import sellerio.common.util.internal.Coder;
import sellerio.common.util.internal.DBInfoBasic;
import sellerio.common.util.internal.IOUtil;

/**
 * Asks the server for the columns available to one parameter. Each call uses its own connection
 * and closes it on every path.
 */
public class ReadDBparamMeta {

	/**
	 * Returns a Vector of AvailColumn in server order; a non-success status is thrown as an
	 * IOException.
	 */
	public static Vector getMeta(IDatabaseInfo dbInfo,String parameter)throws  Exception{
	
		sellerio.common.network.IConnection socket = ServerMessage.createConnection();

		// send a get parameter columns message to the server
		sendMessage(socket, dbInfo, parameter);

		Vector result = receiveReply(socket); // receive the reply from the server
		return result;
	}

	
	
	public static Vector getMeta(IJNDIDatabaseInfo dbInfo,String parameter)throws Exception{
        sellerio.common.network.IConnection socket = ServerMessage.createConnection();
        
        // for jndi DataSource
        sendMessage(socket,dbInfo,parameter); // send a get parameter columns message to the server
        Vector result = receiveReply(socket); // receive the reply from the server
        return result;

	}


	/*@!
	 * web server -> paramquery server:
	 * 		short			message signature
	 * 		DatabaseInfo	database connection information
	 *		String			parameter name
	 */
	private static void sendMessage(sellerio.common.network.IConnection socket,
										IDatabaseInfo dbInfo,String parameter) throws Exception {
		// The message is built fully in memory so the content length can be set before writing.
		ByteArrayOutputStream bstream = new ByteArrayOutputStream(
				50);
		DataOutputStream dout = new DataOutputStream(bstream);
		dout.writeShort(ServerMessage.DBPARAMMETA_SLAVE);
		(new DBInfoBasic(dbInfo)).write(dout);
        IOUtil.writeString(dout, Coder.encode(parameter));
		try {
			byte[] array = bstream.toByteArray();
			socket.setContentLength(array.length);
			socket.getOutputStream().write(array);
			socket.getOutputStream().flush();
		} catch (Exception ex) {
			// The connection is closed before rethrowing, so a failed send leaves nothing open.
			socket.close();
			throw ex;
		}
	}

	/*@!
	 * web server -> paramquery server:
	 * 		short			message signature
	 * 		DatabaseInfo	database connection information
	 *		String			parameter name
	 */
	private static void sendMessage(sellerio.common.network.IConnection socket,
			IJNDIDatabaseInfo dbInfo, String parameter)throws Exception {
		ByteArrayOutputStream bstream = new ByteArrayOutputStream(
				50);
		DataOutputStream dout = new DataOutputStream(bstream);
		dout.writeShort(ServerMessage.DBPARAMMETA_SLAVE);
		
		//*** use the same class to save
		(new DBInfoBasic(dbInfo)).write(dout);
        IOUtil.writeString(dout, Coder.encode(parameter));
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
	 * paramquery server -> web server:
	 * 		int				status, 0 if no error
	 * 		String			error message if status is not 0
	 *  	int				number of available columns
	 *  	AvailColumn...	the available columns
	 */
	private static Vector receiveReply(sellerio.common.network.IConnection socket)
			throws Exception {
		try {
            
			DataInputStream dstream = new DataInputStream(socket
					.getInputStream());
			int status = dstream.readInt();
			if (status != ServerMessage.SUCCESS)
				throw new IOException(IOUtil.getErrorString(status) + IOUtil.readString(dstream, true));
			// A count of zero or less returns an empty vector.
			int nAvailColumn = dstream.readInt();
			
			Vector output = new Vector();

			for (int i = 0; i < nAvailColumn; i++) {
				// Each column decodes itself, so the server must write exactly the AvailColumn
				// format.
				AvailColumn value = AvailColumn.read(dstream);
				output.addElement(value);
			}
			dstream.close();
			socket.close();
			return output;
		} catch (Exception ex) {
			try {
				// Close is wrapped so its failure cannot hide the original exception.
				socket.close();
			} catch (Exception ignore) {
			}
			throw ex;
		} catch (Error err) {
			try {
				socket.close();
			} catch (Exception ignore) {
			}
			// Errors are rethrown as a plain Exception holding only the message.
			throw new Exception(err.getMessage());
		}
	}

}
