/*
 * Deletes a named file, either on the local file system or by sending a delete request over a
 * server connection, where a reply code of 0 counts as success. Backslashes in the name become
 * forward slashes in the constructor.
 */
package sellerio.common.util.internal;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;

import sellerio.common.client.ServerMessage;
import sellerio.common.network.IConnection;

public class DeleteFile {
    String filename = null;

    ServerMessage sm;

    public DeleteFile(String fName) {
        filename = fName;
        filename = filename.replace('\\', '/');
    }

    public boolean delete() {
        // The path is resolved through ServerMessage.getPath and deleted locally only when the
        // server flag is off and the load-balancer flag is on; a missing file returns false.
        if (!ServerMessage.useServer && ServerMessage.isLoadBalancer) {
            filename = ServerMessage.getPath(filename);
            File file = new File(filename);
            if (file.exists()) {
                return file.delete();
            }
            return false;
        }
        IConnection socket = null;
        int code;
        try {
            socket = ServerMessage.createConnection();
            ByteArrayOutputStream bstream = new ByteArrayOutputStream(1024);
            DataOutputStream out = new DataOutputStream(bstream);
            // The request is a short tag, a false flag and then the name; its length is set on the
            // connection before any bytes are written.
            out.writeShort(0x62F3); // magic number
            out.writeBoolean(false);
            IOUtil.writeString(out, filename);

            byte[] array = bstream.toByteArray();
            socket.setContentLength(array.length);
            socket.getOutputStream().write(array);
            socket.getOutputStream().flush();

            DataInputStream din = new DataInputStream(socket.getInputStream());

            code = din.readInt();
            socket.close();
        } catch (Exception ex) {
            // Any failure yields false; the nested catch also absorbs a failing close, including
            // when no connection was made.
            try {
                socket.close();
            } catch (Exception exx) {
            }
            return false;
        }

        switch (code) {
            case 0: {
                return true;
            }
            default:
                return false;
        }
    }
}
