/*
 * Handles one client request to copy a server file line by line to another server file, replacing
 * the first line that ends with a given string. The flow is authenticate, transform, reply and
 * close, with the server's user counter raised in authenticate and lowered once on either path.
 */
package sellerio.common.server;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Date;

import sellerio.common.network.IConnection;
import sellerio.common.util.internal.CloseUtils;

public class ReplaceSlave {

MessageThread messageThread;
Server server;
IConnection client_socket;

public ReplaceSlave(MessageThread messageThread, Server s, IConnection socket)
{
	this.messageThread = messageThread;
	server=s;
	client_socket=socket;
}

boolean authenticate(int messageType)
{
	server.userCounter(true);
	try
	{
		String mess = server.userCheck(3, null, null, client_socket.getPeerAddress(), messageType);
		if (mess.equals("OK")) return true;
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
		FileReader  infile = null;
		BufferedReader input = null;
		FileWriter outfile = null;
		try
		{
			infile = new FileReader(server.getPath(messageThread.infile));
			input = new BufferedReader(infile);
			outfile = new FileWriter(server.getPath(messageThread.outfile));
			
			String s;
			boolean doneReplace = false;
			while((s = input.readLine()) != null) 
			{
				// Only the first matching line is replaced, and the whole line is replaced, not
				// just its ending. For example, with oldStr "old" and newStr "name=new", the line
				// "name=old" becomes "name=new".
				if((s.endsWith(messageThread.oldStr)) && (!doneReplace))
				{
					outfile.write(messageThread.newStr + "\n");
					doneReplace = true;
				}
				else
				{
					// Every line is written with "\n", so the output ends with a newline whatever
					// separators the input used.
					outfile.write(s + "\n");
				}
			}
			// Flushed before the reply, so the file contents are written before success is
			// reported.
			outfile.flush();
			sendReply();
			CloseUtils.close(client_socket);
			server.userCounter(false);
		}
		catch (Exception ex)
		{
			// Printed for any failure, not only a missing file.
			Server.println(server, "No file found");
			cleanup(3,"Server failed to replace the string:"+ex.toString()+"\n");
		}
		finally {
			CloseUtils.close(input);
			CloseUtils.close(infile);
			CloseUtils.close(outfile);
		}
	}
}

void acknowledge(int code,String s)
{
	DataOutputStream dout2 = null;
	try
	{
		dout2 = new DataOutputStream (client_socket.getOutputStream ());
		dout2.writeInt(code);		
	}
	catch (Exception ex)
	{
		server.writeLog(getHeader() + "Failed to acknowledge client " + ex.toString() , true);
	}
	finally {
		CloseUtils.close(dout2);
	}
}

void sendReply() throws Exception
{
 ByteArrayOutputStream bstream = new ByteArrayOutputStream(50);
 DataOutputStream dout = new DataOutputStream (bstream);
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
  CloseUtils.close(client_socket);
  throw ex;
 }
}

void cleanup(int code,String err)
{
	cleanup(code,err,true);
}

/**
 * Replies with the code, closes the socket, logs, and lowers the user counter raised in
 * authenticate.
 */
void cleanup(int code,String err, boolean ack)
{
	if (ack) acknowledge(code,err);
	CloseUtils.close(client_socket);
	server.writeLog(getHeader() + err,code != 0);
	server.userCounter(false);
}

String getHeader ()
{
	return "[" + new Date ().toString () + " from " + ((client_socket != null) ? client_socket.getPeerHost () : "Unknown") + "]\nInput : " + messageThread.infile + " -- ";
}

} // end of class
