/*
 * Answers a database metadata request chosen by slaveType. After checking the peer, it gets a JDBC
 * connection, queries it through ReadDatabase and writes code 0 with the result. A pooled
 * DataBuffer's connection is reused when present; otherwise the request's buffer is registered
 * with the connection buffer and opens a new one. Failures are reported with code 3 through
 * cleanup, which closes the socket, logs and lowers the user count raised in authenticate.
 */
package sellerio.common.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.sql.Connection;
import java.util.Date;
import java.util.Vector;

import sellerio.common.client.ReadDatabase;
import sellerio.common.network.IConnection;
import sellerio.common.util.internal.IOUtil;

public class QBDatabaseConnection
{
	MessageThread	messageThread;
	Server			server;
	IConnection		client_socket;
	DataBuffer 		iBuffer;
	int slaveType;
	String			result;
	int 			tableFormat = 0;
	String 			tableName;
	

	public QBDatabaseConnection(MessageThread messageThread, Server server, IConnection socket, int slaveType)
	{
		this.messageThread = messageThread;
		this.slaveType = slaveType;
		this.server = server;
		// Used both as the lookup key into the server's connection buffer and as the source of a
		// new connection when none is pooled.
		this.iBuffer = messageThread.dataBuffer;
		client_socket = socket;

		tableFormat = messageThread.format;
		tableName = messageThread.tableName;
	}

	boolean authenticate(int messageType)
	{
		server.userCounter(true);

		try
		{
			String mess = server.userCheck(3, null, null, client_socket.getPeerAddress(), messageType);
			if (!mess.equals("OK"))
			{
				cleanup(5, mess);
				return false;
			}
			return true;
		}
		catch (Exception ex)
		{
			cleanup(5, ex.toString());
			return false;
		}
	}

	public void run()
	{
		if (!authenticate(slaveType))
			return;

		try
		{
			Connection conn;
			ReadDatabase databaseConnection;
			DataBuffer dataBuffer = server.getConnectionBuffer().getDataBuffer(iBuffer);
			// The assignment inside the condition runs only when a pooled buffer was found. If the
			// buffer is missing or has no connection, the request's own buffer opens one.
			if (dataBuffer == null || (conn = dataBuffer.getConnection()) == null)
			{
				server.getConnectionBuffer().addData(iBuffer, 1);
				conn = iBuffer.createConnection();
			}

			databaseConnection = new ReadDatabase(conn);
			
			// A new request type needs a case here. Other types run no query and reply with result
			// as it stands.
			switch (slaveType){
				case 28321:
					result = databaseConnection.getProductName();
					break;
				case 28356:
					result = databaseConnection.getStringFunctions();
					break;
				case 28762:
					result = databaseConnection.getNumericFunctions();
					break;
				case 28963:
					result = databaseConnection.getTimeDateFunctions();
					break;
				case 28648:
					result = databaseConnection.getSystemFunctions();
					break;
				case 28950:
					// tableFormat and tableName come from the request and are only used by this
					// query.
					Vector fkVector = databaseConnection.getKeyConstraints(tableFormat, tableName);
					sendForeignKeys(fkVector);
					break;
			}
			
			// foreign keys are sent by sendForeignKeys
			if (slaveType != 28950){
				sendReply();
			}
		}
		catch (Exception ex)
		{
			cleanup(3, "Fail to connect to database :" + ex.toString() + "\n");
			return;
		}
	}

	void acknowledge(int code, String s)
	{
		try
		{
			DataOutputStream dout2 = new DataOutputStream(client_socket.getOutputStream());
			dout2.writeInt(code);
			IOUtil.writeString(dout2, s);
			dout2.close();
		}
		catch (Exception ex)
		{
			server.writeLog(getHeader() + "Failed to acknowledge client " + ex.toString(), true);
		}
	}

	
	void sendReply() throws Exception
	{
		// The reply is built in memory so it goes to the socket in one write. 50 is only the
		// starting capacity and the array grows as needed.
		ByteArrayOutputStream bstream = new ByteArrayOutputStream(50);
		DataOutputStream dout = new DataOutputStream(bstream);
		dout.writeInt(0);		
		IOUtil.writeString(dout, result);
		try
		{
			client_socket.getOutputStream().write(bstream.toByteArray());
			client_socket.getOutputStream().flush();
		}
		catch (Exception ex)
		{
			// The exception is rethrown after closing so that run's handler still reports code 3,
			// logs and lowers the count.
			client_socket.close();
			throw ex;
		}
	}
	
	void sendForeignKeys(Vector foreignKeyVect) throws Exception
	{
		ByteArrayOutputStream bstream = new ByteArrayOutputStream(50);
		DataOutputStream dout = new DataOutputStream(bstream);
		dout.writeInt(0);
		// Layout is code 0, the key count, then each key's strings in order with no per-key count.
		// For example, two keys of five strings each give int 0, int 2, then ten strings.
		dout.writeInt(foreignKeyVect.size());
		for(int i=0; i<foreignKeyVect.size(); i++) {
			Vector v = (Vector)foreignKeyVect.elementAt(i);
			for(int j=0; j<v.size(); j++) {
				IOUtil.writeString(dout, (String)v.elementAt(j));
			}
		}		
		try
		{
			client_socket.getOutputStream().write(bstream.toByteArray());
			client_socket.getOutputStream().flush();
		}
		catch (Exception ex)
		{
			client_socket.close();
			throw ex;
		}
	}

	void cleanup(int code, String err)
	{
		cleanup(code, err, true);
	}

	void cleanup(int code, String err, boolean ack)
	{
		if (ack)
			acknowledge(code, err);
		try
		{
			client_socket.close();
		}
		catch (Exception e)
		{}

		server.writeLog(getHeader() + err, code != 0);
		server.userCounter(false);
	}

	String getHeader()
	{
		// The header shows the request's input file, which is where the table details come from.
		return "[" + new Date().toString()
			+ " from "
			+ (client_socket != null ? client_socket.getPeerHost() : "Unknown")
			+ "]\n" + "Input : " + messageThread.infile
			+ " -- ";
	}
}
