/*
 * Fetches the first value of a table column from the server over one connection. getFirstValue
 * sends the request and then reads the reply on the same connection. For that reason sendMessage
 * closes the connection only on failure, while receiveReply closes it on every path.
 */
package sellerio.common.client;

import sellerio.common.network.IConnection;
import sellerio.common.util.internal.Coder;
import sellerio.common.util.internal.DBInfoBasic;
import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.IOUtil;

//asks the server for the first value of a column in a table
public class ReadDBFirstValue{

	public static Object getFirstValue(DBInfoBasic dbInfo, String tableName, String columnName) throws Exception{
		IConnection socket = ServerMessage.createConnection();
		sendMessage(socket, dbInfo, tableName, columnName);
		return receiveReply(socket);
	}

	private static void sendMessage(IConnection socket, DBInfoBasic dbInfo, String tableName, String columnName) throws Exception{
		java.io.ByteArrayOutputStream bstream = new java.io.ByteArrayOutputStream(50);
		java.io.DataOutputStream dout = new java.io.DataOutputStream(bstream);
		// Request layout: the type short, the database info as written by dbInfo, then the table
		// and column names, each encoded with Coder.
		dout.writeShort(ServerMessage.DBFIRSTVALUE_SLAVE);
		dbInfo.write(dout);
		IOUtil.writeString(dout, Coder.encode(tableName));
		IOUtil.writeString(dout, Coder.encode(columnName));

		try{
			byte[] array = bstream.toByteArray();
			socket.setContentLength(array.length);
			socket.getOutputStream().write(array);
			socket.getOutputStream().flush();
		}
		catch(Exception ex){
			socket.close();
			throw ex;
		}
	}

	private static Object receiveReply(IConnection socket) throws Exception{
		try{
			java.io.DataInputStream dstream = new java.io.DataInputStream(socket.getInputStream());
			int code = dstream.readInt();
			if(code != ServerMessage.SUCCESS)
				throw new java.io.IOException(IOUtil.getErrorString(code) + IOUtil.readString(dstream, true));

			// The reply carries the SQL type before the value, and DataType.read uses that type
			// and the server version to decode the value, so the two must be read in this order.
			int sqlType = dstream.readInt();
			Object value = DataType.read(dstream, sqlType, ServerMessage.getVersion(), true);

			dstream.close();
			socket.close();
			return value;
		}
		catch(Exception ex){
			try{
				socket.close();
			}catch(Exception e){}
			throw ex;
		}catch(Error err){
			try{
				socket.close();
			}catch(Exception e){}
			throw new Exception(err.getMessage());
		}
	}
}
