package sellerio.common.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import sellerio.common.client.ServerMessage;
import sellerio.common.network.IConnection;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.QbUtil;

/**
 * Handles requests for default server settings such as
 * global format and font mapping.
 */

public class DefaultFilesSlave extends Thread{
	  /**
	   * Taken from messageThread.infile and used as a key, not as a path.
	   */
	  String      filename = null;	  
	  Server      server;
	  IConnection client_socket;
	  
	  public DefaultFilesSlave(MessageThread messageThread, Server server,IConnection socket) {
		  this.server = server;
		  this.client_socket = socket;
		  this.filename = messageThread.infile;		  
	  }
	  
	  /**
	   * Send back the requested file.
	   */
	  public void run() {
	  	try {
	  		runSlave();
	  	} catch (Exception e) {
	  		e.printStackTrace();
	  	} 
	  }

	  /**
	   * Only these four names produce a reply; any other name writes nothing.
	   */
	  public void runSlave() throws Exception {

		  
		  if(filename.equals("globalFormat"))
				sendReply(ServerMessage.getDefaultGlobalFormat());
		  else if(filename.equals("fontMapping"))
				sendReply(ServerMessage.getDefaultFontMapping());
              else if(filename.equals("htmlDpi"))
                            sendReply(String.valueOf(QbUtil.pixelPerInchExport));
              else if(filename.equals("paperSize"))
                            sendReply(ServerMessage.getPaperSizeStr());
	  }
	  
	  /**
	   * Send the reply back to the client with file as content.
	   */
		void sendReply(String file) throws Exception {
			// a leading true flag tells the client that no file is available
			ByteArrayOutputStream bstream = new ByteArrayOutputStream(50) ;
			DataOutputStream dout = new DataOutputStream(bstream);
			dout.writeBoolean(file==null) ;
			if(file!=null) IOUtil.writeString(dout,file) ;
			try{ 
				byte[] array = bstream.toByteArray();
				// The content length comes from the fully buffered reply, so it has to be set
				// before writing.
				client_socket.setContentLength(array.length);	
				client_socket.getOutputStream().write(array);
				client_socket.getOutputStream().flush();
			} catch (Exception ex) {
				client_socket.close();
				throw ex;
		}
	}
	  
}
