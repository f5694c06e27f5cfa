package sellerio.common.client;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import sellerio.common.util.IDatabaseInfo;
import sellerio.common.util.IJNDIDatabaseInfo;
import sellerio.common.util.internal.Coder;
import sellerio.common.util.internal.DBInfoBasic;
import sellerio.common.util.internal.IOUtil;

/**
 * Asks the server for the data type that a function yields over the given tables. Each call opens
 * one connection and closes it on every path.
 */
public class ReadDBparamFunctionMeta {

	/**
	 * Returns the server's data type code; a non-success status is thrown as an IOException.
	 */
	public static int getMeta(IDatabaseInfo dbInfo,String function,String tablename)throws  Exception{
	
		sellerio.common.network.IConnection socket = ServerMessage.createConnection();

		// send a get function meta message to the server
		sendMessage(socket, dbInfo, function, tablename);

		int result = receiveReply(socket); // receive the reply from the server
		return result;
	}

	
	
	public static int getMeta(IJNDIDatabaseInfo dbInfo,String function, String tablename)throws Exception{
        sellerio.common.network.IConnection socket = ServerMessage.createConnection();
        
        // for jndi DataSource
        sendMessage(socket,dbInfo,function,tablename); // send a get function meta message to the server
        int result = receiveReply(socket); // receive the reply from the server
        return result;

	}


	/*@!
	 * web server -> paramquery server:
	 * 		short			message signature
	 * 		DatabaseInfo	database connection information
	 *		String			function
	 *  	String			table names
	 */
	private static void sendMessage(sellerio.common.network.IConnection socket,
										IDatabaseInfo dbInfo,String function,
										String tablename) throws Exception {
		// The message is built fully in memory so the content length can be set before writing.
		ByteArrayOutputStream bstream = new ByteArrayOutputStream(
				50);
		DataOutputStream dout = new DataOutputStream(bstream);
		dout.writeShort(ServerMessage.DBPARAMFUNCTIONMETA_SLAVE);
		(new DBInfoBasic(dbInfo)).write(dout);
        // The function is written before the table names; the server reads them in this order.
        IOUtil.writeString(dout, Coder.encode(function));
        IOUtil.writeString(dout, Coder.encode(tablename));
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
	 *		String			function
	 *  	String			table names
	 */
	private static void sendMessage(sellerio.common.network.IConnection socket,
			IJNDIDatabaseInfo dbInfo, String function,String tablename)throws Exception {
		ByteArrayOutputStream bstream = new ByteArrayOutputStream(
				50);
		DataOutputStream dout = new DataOutputStream(bstream);
		dout.writeShort(ServerMessage.DBPARAMFUNCTIONMETA_SLAVE);
		
		//*** use the same class to save
		(new DBInfoBasic(dbInfo)).write(dout);
        IOUtil.writeString(dout, Coder.encode(function));
        IOUtil.writeString(dout, Coder.encode(tablename));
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
	 *  	int				data type
	 */
	private static int receiveReply(sellerio.common.network.IConnection socket)
			throws Exception {
		
		try {
            
			DataInputStream dstream = new DataInputStream(socket
					.getInputStream());
			// Only the status and one int are read; any further bytes are discarded by closing.
			int status = dstream.readInt();
			if (status != ServerMessage.SUCCESS)
				throw new IOException(IOUtil.getErrorString(status) + IOUtil.readString(dstream, true));
			int dataType = dstream.readInt();			

			
			dstream.close();
			socket.close();
			return dataType;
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
