/*
 * Checks an XML file against a DTD or an XML Schema and returns null if it passes, or an error
 * message if not. When ServerMessage reports no server use and a load balancer, verify() runs
 * XMLVerifierHandler locally. Otherwise it sends the file names and type over a ServerMessage
 * connection and reads the reply.
 */
package sellerio.common.util.internal;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import sellerio.common.client.ServerMessage;
import sellerio.common.network.IConnection;

public class XMLVerifier {
  public static final int DTD = 0;
  public static final int SCHEMA = 1;
  
  private String xmlFile;
  private String externalFile;
  private int type;
  
  ServerMessage sm;
  
  public XMLVerifier(String xFile, int type, String exFile)
  {
	  this.xmlFile = xFile;
	  this.type = type;
	  this.externalFile = exFile;
	  // Backslashes become forward slashes so paths are sent in one form.
	  xmlFile = xmlFile.replace('\\', '/');
	  externalFile = externalFile.replace('\\', '/');
  }

  /** verify
   * @return String
   */
	public String verify() 
	{
		String msg = null;
		if(!ServerMessage.useServer && ServerMessage.isLoadBalancer)
		{
			XMLVerifierHandler handle = new XMLVerifierHandler(xmlFile,type,externalFile);
			msg = handle.verify();
			return msg;
		}
		IConnection socket = null;
		try
		{
			socket = ServerMessage.createConnection();
			
			ByteArrayOutputStream bstream = new ByteArrayOutputStream(1024);
			DataOutputStream out = new DataOutputStream(bstream);
			// request code for XML verification
			out.writeShort(32419);
			IOUtil.writeString(out, xmlFile);
			out.writeInt(type);
			IOUtil.writeString(out, externalFile);
			byte[] array = bstream.toByteArray();
	
			socket.setContentLength(array.length);
			socket.getOutputStream().write(array);
			socket.getOutputStream().flush();
	
			DataInputStream din = new DataInputStream(socket.getInputStream());
			int code = din.readInt();
			// A zero status means the file passed; otherwise a message string follows.
			if(code != 0)
	    {
				msg = IOUtil.readString(din, true);
			}
	    
			socket.close();
		}
		catch(Exception ex)
		{
			try{if(socket != null)socket.close();}catch(Exception eex){}
			// Connection and I/O failures come back as the message rather than being thrown.
			msg = ex.getMessage() != null ? ex.getMessage() : ex.toString();
		
		}
		return msg;
	}
}
