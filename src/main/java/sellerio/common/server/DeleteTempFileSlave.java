/*
 * Deletes one file named by the client, resolved through server.getPath, and replies with a single
 * int: 0 if it was deleted, 6 if it was missing, refused or could not be deleted.
 */
package sellerio.common.server;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;

import sellerio.common.network.IConnection;
import sellerio.common.util.internal.CloseUtils;

/**
 *  Deletes a temporary file requested by the client.
 */   
 
public class DeleteTempFileSlave  { 
	MessageThread  messageThread;
	Server         server;
	IConnection    client_socket;	
	String         outputfile;
	
	/**
	 *	Constructor.
	 */
	public DeleteTempFileSlave(MessageThread messageThread, Server server,IConnection socket) {
		this.messageThread = messageThread;
		this.server   = server;
		this.client_socket  = socket;
		
	}
	public void run() {
		String deleteTempFile = messageThread.deleteTempFile;
		  // normalize separators before resolving with server.getPath()
		deleteTempFile = deleteTempFile.replace('\\', '/') ;
			
		DataOutputStream dout = null;
		boolean success = false;
		
		// Names with any ".." segment are not resolved at all, so success stays false.
		if (!hasParentSegment(deleteTempFile)) {
		  File file = new File(server.getPath(deleteTempFile));
		  if (file.exists()) {
		    success = file.delete();
		  }
		}
		 
		int code;            
		if (success) code = 0; else code = 6;
			
		// A failed write is ignored; the stream and the socket are closed in all cases.
		try
		{
		  dout = new DataOutputStream(client_socket.getOutputStream());      
			dout.writeInt(code); 
		} catch(IOException e) {
		    
		} finally {
		  CloseUtils.close(dout);
		  CloseUtils.close(client_socket);          
		}  
	}

	private static boolean hasParentSegment(String name) {
		if (name == null) return false;
		for (String part : name.replace('\\', '/').split("/")) {
			if (part.equals("..")) return true;
		}
		return false;
	}
}
