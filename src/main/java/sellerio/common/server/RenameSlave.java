/*
 * Handles one client request to rename a server file. It authenticates the peer, resolves both
 * names through the server's path mapping, renames the file and replies with a status. The
 * server's user counter is raised in authenticate and lowered exactly once, either after a
 * successful reply or in cleanup.
 */
package sellerio.common.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.util.Date;

import sellerio.common.network.IConnection;

public class RenameSlave {

MessageThread messageThread;
Server server;
IConnection client_socket;

public RenameSlave(MessageThread messageThread, Server s, IConnection socket)
{
	this.messageThread = messageThread;
	server=s;
	client_socket=socket;
}

/**
 * Raises the user counter first. Any result other than "OK", or any exception, goes to cleanup
 * with code 5, which replies, closes the socket and lowers the counter again.
 */
boolean authenticate(int messageType)
{
	server.userCounter(true);
	try
	{
		String mess = server.userCheck(3, null, null, client_socket.getPeerAddress(), messageType);
		if (mess.equals("OK"))
			return true;
		cleanup(5,mess);
	}
	catch (Exception ex)
	{
		cleanup(5,ex.toString());
	}
	return false;
}

public void run()
{
	if (authenticate(23868))
	{
		try
		{
			File file = new File(server.getPath(messageThread.infile));
			if (!file.exists())
				throw new Exception(messageThread.infile+" does not exist!");
			// A missing source or a renameTo that returns false both become exceptions, which are
			// reported to the client with code 3.
			if (!file.renameTo(new File(server.getPath(messageThread.outfile))))
				throw new Exception("Cannot rename file!");		
			sendReply();
			server.userCounter(false);
		}
		catch (Exception ex)
		{
			cleanup(3,"Server failed to rename file :"+ex.toString()+"\n");
		}
	}
}

void acknowledge(int code, String s)
{
	try
	{
		DataOutputStream dout2 = new DataOutputStream(client_socket.getOutputStream());
		dout2.writeInt(code);	
		dout2.close();
	}
	catch (Exception ex)
	{
		server.writeLog(getHeader() + "Failed to acknowledge client " + ex.toString() , true);
	}
}

/**
 * Replies with a four-byte int 0 followed by a single 0 byte. A write failure closes the socket
 * and rethrows, so run then reports code 3.
 */
void sendReply() throws Exception
{
 ByteArrayOutputStream bstream = new ByteArrayOutputStream(50);
 DataOutputStream dout = new DataOutputStream(bstream);
 dout.writeInt(0);
 try
 {
	 client_socket.getOutputStream().write(bstream.toByteArray());
	 client_socket.getOutputStream().flush();
	 client_socket.getOutputStream().write(0);
	 client_socket.getOutputStream().flush();
 }
 catch (Exception ex)
 {
  client_socket.close();
  throw ex;
 }
}

void cleanup(int code,String err)
{
	cleanup(code,err,true);
}

/**
 * The log entry is marked as an error whenever the code is non-zero.
 */
void cleanup(int code,String err, boolean ack)
{
	if (ack) acknowledge(code,err);
	try
	{
		client_socket.close();
	}
	catch (Exception ex) {}
	server.writeLog(getHeader() + err, code != 0);
	server.userCounter(false);
}

String getHeader ()
{
	return "[" + new Date ().toString () + " from " + ((client_socket != null) ? client_socket.getPeerHost () : "Unknown") + "]\nInput : " + messageThread.infile + " -- ";
}

} // end of class
