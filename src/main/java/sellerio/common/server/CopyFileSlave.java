package sellerio.common.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import sellerio.common.network.IConnection;
import sellerio.common.util.internal.CloseUtils;

/**
 * Class file CopyFileSlave.java, contains a class to provide 
 * the slave part for the file copy request.
 * 
 */
public class CopyFileSlave {
	
    /** Message thread object. */
    MessageThread messageThread;
    
    /** Server object. */
    Server server;
    
    /** Socket of client. */
    IConnection client_socket;

    /**
     * Constructor, initializes member variables.
     */
    public CopyFileSlave(MessageThread messageThread, Server server,
            IConnection socket) {
        this.messageThread = messageThread;
        this.server = server;
        client_socket = socket;
    }

    /**
     * Copies the source file byte by byte to the destination file.
     * 
     */
    public void run() {
    	String source = messageThread.infile;
    	String destination = messageThread.outfile;
    	
    	boolean success = false;
    	FileInputStream inStream = null;
    	ByteArrayOutputStream byteStream = null;
    	FileOutputStream outStream = null;
    	
    	try {
			// Both paths are resolved through server.getPath.
			inStream = new FileInputStream(server.getPath(source));
	    	byteStream = new ByteArrayOutputStream();
	    	// The destination is created or truncated before any data is read, so a failed read
	    	// leaves it empty.
	    	outStream = new FileOutputStream(server.getPath(destination));
	    	// The whole source is held in memory and written in a single call.
	    	int nextByte = inStream.read();
			
			while (nextByte != -1) {	
				byteStream.write(nextByte);	
				nextByte = inStream.read();	
			}
			
	    	//Write the byte array into the file.
			byteStream.flush();
			outStream.write(byteStream.toByteArray());
			
			success = true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
	    	CloseUtils.close(byteStream);
	    	CloseUtils.close(inStream);
	    	CloseUtils.close(outStream);
		}
    	// The reply is 0 on success and 6 after any IOException during the copy.
    	int code = success ? 0 : 6;
    	DataOutputStream dout = null;
    	try {
			dout = new DataOutputStream(client_socket.getOutputStream());
			dout.writeInt(code);
		} catch (IOException ex) {
			// If the reply cannot be sent, the finally block still closes the stream and the
			// socket.
			return; // Failed to send reply
		} finally {
		    CloseUtils.close(dout);
		    CloseUtils.close(client_socket);
		}
    }
    

}
