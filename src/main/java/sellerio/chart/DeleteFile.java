package sellerio.chart;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import sellerio.common.client.ServerMessage;
import sellerio.common.network.IConnection;
import sellerio.util.internal.IOUtil;

/**
 * DeleteFile deletes the template file with the given index. When running
 * locally behind a load balancer, the template file is deleted and all
 * templates with higher index values are renamed to the index - 1.
 * Otherwise the deletion request is sent to the server.
 */

public class DeleteFile {
    private static final Logger LOGGER = Logger.getLogger(DeleteFile.class.getName());

    String filename = null;
    int index;
    ServerMessage sm;

    /**
     * Assumes fileName is not null. The base name is later joined to the index and ".tpl" to form
     * each file path.
     */
    public DeleteFile(String fileName, int index) {
        filename = fileName;
        
        // Strip the ".tpl" extension together with the character before it:
        if (filename.endsWith(".tpl"))
            filename = filename.substring(0, filename.length() - 5);
        
        this.index = index;
    }

    public boolean delete() throws Exception {
        // Locally the files are numbered name+index+".tpl". After the delete, every later file is
        // moved down one number to close the gap, so deleting 2 of 1..4 turns 3 into 2 and 4 into
        // 3.
        int drillNum = index;
        boolean returnVal = false;

        if ((!ServerMessage.useServer) && ServerMessage.isLoadBalancer) {
            // Assume it is running on the environment using load balancing
            String previousFile = filename + drillNum + ".tpl";
            File file = new File(previousFile);

            // returnVal is true only if the target file existed and was deleted. The later files
            // are shifted even if that delete failed.
            if (file.exists())
                returnVal = file.delete();

            drillNum++;
            String nextFile = filename + drillNum + ".tpl";
            File nfile = new File(nextFile);

            while (nfile.exists()) {
                // The return value of renameTo is ignored. A failed rename still advances the
                // loop.
                nfile.renameTo(file);
                previousFile = nextFile;
                file = new File(previousFile);
                drillNum++;
                nextFile = filename + drillNum + ".tpl";
                nfile = new File(nextFile);
            }
            
            return returnVal;
            
        } else {
            IConnection socket = ServerMessage.createConnection();
            
            int code;
            try {
                ByteArrayOutputStream bstream = new ByteArrayOutputStream(1024);
                DataOutputStream out = new DataOutputStream(bstream);
                // The request layout is a short code, a boolean flag, the index and then the base
                // name; the server replies with one int.
                out.writeShort(0x62f2);
                out.writeBoolean(false);

                out.writeInt(this.index);
                IOUtil.writeString(out, filename);
                byte[] array = bstream.toByteArray();
                socket.setContentLength(array.length);
                socket.getOutputStream().write(array);
                socket.getOutputStream().flush();
    
                DataInputStream din = new DataInputStream(socket.getInputStream());
                code = din.readInt();
                
                socket.close();
            } catch (Exception ex) {
                try { socket.close(); } catch (Exception ex2) { LOGGER.log(Level.FINEST, "Failed to close socket", ex2); }
                LOGGER.log(Level.WARNING, "Failed to write data to remote server", ex);
                // The socket is closed before the exception is rethrown, so callers do not have to
                // close it themselves.
                throw ex;
            }
            
            switch (code) {
                // Only a reply code of 0 means success.
                case 0 : 
                    return true;
                default :
                    return false;
            }
        }

    }
    
}
