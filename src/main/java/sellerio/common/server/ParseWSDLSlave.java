/*
 * Parses the WSDL document named by the request's input file and replies with code 0 and the
 * Java-serialized definition. If parsing fails, the reply is code 6 and the exception message
 * instead. The finally block closes both streams and the connection on either path.
 */
package sellerio.common.server;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

import sellerio.common.network.IConnection;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.SOAPUtil;
import sellerio.common.util.internal.soap.SimpleSOAPDefinition;

public class ParseWSDLSlave {
	MessageThread messageThread;
	Server server;
	IConnection client_socket;



	public ParseWSDLSlave(MessageThread messageThread, Server server,
			IConnection socket) {
		this.messageThread = messageThread;
		this.server = server;
		client_socket = socket;
	}

	public void run() {
		try {
			DataOutputStream dout = new DataOutputStream(client_socket.getOutputStream());
			ObjectOutputStream oout = null;
			try {
				 SimpleSOAPDefinition def = SOAPUtil.parseWSDL(messageThread.infile);
				 dout.writeInt(0);
				 // The object stream is created after the status int, so the client can read the
				 // code as plain data before the serialization header.
				 oout = new ObjectOutputStream(dout);
				 oout.writeObject(def);
				 oout.flush();
			}
			catch (Exception e) {
				e.printStackTrace();
				dout.writeInt(6);
				IOUtil.writeString(dout, e.getMessage());
			}
			finally {
				if (oout != null) {oout.close();}
				dout.close();
				client_socket.close();
			}
		}
		catch (IOException e) 
		{
		}
	}

}
