/*
 * Deletes the template named by deleteFile, drillNum and ".tpl", then renames each following
 * numbered file down by one until a number is missing. It replies with a single int: 0 when the
 * delete succeeded, 6 otherwise.
 */
package sellerio.common.server;

import java.io.DataOutputStream;
import java.io.File;

import sellerio.common.network.IConnection;
import sellerio.common.util.internal.CloseUtils;

/**
 *  Deletes a numbered template file and shifts the following
 *  numbered files down by one.
 */   
 
public class DeleteFileSlave {
    MessageThread messageThread;        
	Server         server;
    IConnection    client_socket;	

	/**
	 *	Constructor for DeleteFileSlave.
	 */
	public DeleteFileSlave(MessageThread messageThread, Server server,IConnection socket) {
        this.messageThread = messageThread;
		this.server   = server;
		this.client_socket  = socket;
	}

	public void run() {
        String deleteFile = messageThread.deleteFile;
        int drillNum = messageThread.drillNum;
        
        DataOutputStream dout = null;
        boolean success = false;
        // A name with a ".." segment is skipped entirely, so nothing is deleted or renamed and the
        // reply is 6.
        if (!hasParentSegment(deleteFile)) {
        String previousFile = deleteFile + drillNum + ".tpl"; 
        File file = new File(server.getPath(previousFile));
        if (file.exists()) {
        	success = file.delete();
        }
        
        // Rename the file shift left
        drillNum ++;
        String nextFile = deleteFile + drillNum + ".tpl";
        File nfile = new File(server.getPath(nextFile));
        while (nfile.exists()) {
            // rename
			nfile.renameTo(file);
			// Get the new file name
			previousFile = nextFile;
			file = new File(server.getPath(previousFile));
			// Get next file name
			drillNum ++;
			nextFile = deleteFile + drillNum + ".tpl"; 
			nfile = new File(server.getPath(nextFile));
        }
        }
        
        int code;        
        // Only the delete decides the code; rename results are not checked.
        if (success) code = 0; else code = 6;
        try
        {
            dout = new DataOutputStream(client_socket.getOutputStream());
            dout.writeInt(code); 
        }
        catch(Exception e) 
        {
        }  
        finally
        {
            CloseUtils.close(dout);
            CloseUtils.close(client_socket);
        }
    }

    /**
     * Splits on both slash kinds, so "a\..\b" and "a/../b" both count, while ".." inside a longer
     * segment such as "x..y" does not.
     */
    private static boolean hasParentSegment(String name) {
        if (name == null) return false;
        for (String part : name.replace('\\', '/').split("/")) {
            if (part.equals("..")) return true;
        }
        return false;
    }
}
