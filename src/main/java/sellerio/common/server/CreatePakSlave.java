package sellerio.common.server;

import java.io.DataOutputStream;
import java.io.IOException;

import sellerio.common.network.IConnection;
import sellerio.common.pak.FilePacker;
import sellerio.common.pak.FilePackerFactory;
import sellerio.common.util.internal.IOUtil;

/**
 * Class CreatePakSlave provides the slave part for the create a pak request.
 * This class creates a pak file.
 */
public class CreatePakSlave {

    /** Message thread object. */
    MessageThread messageThread;
    
    /** Server object. */
    Server server;
    
    /** Socket of client. */
    IConnection client_socket;
    
    /**
     * Constructor, initializes member variables.
     */
    public CreatePakSlave(MessageThread messageThread, Server server,
            IConnection socket) {
        this.messageThread = messageThread;
        this.server = server;
        client_socket = socket;
    }
    
    /**
     * Does the work of a pak.
     */
    public void run() {
    	
    	try {
			// write reply back to client
			DataOutputStream dout = new DataOutputStream(client_socket.getOutputStream());
			try {
	
				FilePacker packer = null;
				
				// format 1: dashboard, 3: registry, 2: map
				if (messageThread.format == FilePacker.DASHBOARD_PAK_TYPE) {
					packer = FilePackerFactory.getDashboardPacker(messageThread.infile, messageThread.username);
				} else if (messageThread.format == FilePacker.DATAREGISTRY_PAK_TYPE) {
					packer = FilePackerFactory.getRegistryPacker(messageThread.infile, messageThread.username);
				} else if (messageThread.format == FilePacker.MAP_PAK_TYPE) {
					packer = FilePackerFactory.getMapPacker(messageThread.infile, messageThread.username);
				} else {
					// An unknown format ends up in the catch below and is reported with code 6.
					throw new Exception("Unknown PAK format: " + messageThread.format);
				}
				
				packer.writePak(messageThread.outfile);
				
				dout.writeInt(0);
			} catch (Exception e) {
				e.printStackTrace();
				dout.writeInt(6);
				// The error reply is code 6 followed by the exception message; a success reply is
				// only 0.
				IOUtil.writeString(dout, e.getMessage());
			} finally {
				// An IOException while writing the error reply or closing is dropped by the outer
				// catch.
				dout.close();
				client_socket.close();
			}
    	}
    	catch (IOException e) {}
    }
}
