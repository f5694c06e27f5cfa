/*
 * Renames a file or directory, either directly on local disk in load balancer mode without a
 * server, or by sending a request over an IConnection and reading back an int status. Both names
 * are held with forward slashes, and true means the names were equal or the rename succeeded.
 */
package sellerio.common.util.internal;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;

import sellerio.common.client.ServerMessage;
import sellerio.common.network.IConnection;

/**
 * Rename a file (or directory) on the server-side.
 */
public class RenameFile
{
	String filename=null;
	String newfilename=null;
	public RenameFile(String fileName, String newfileName)
	{
		// Converting backslashes lets the equality check in rename treat "a\b" and "a/b" as the
		// same name.
		filename = fileName.replace('\\', '/');
		newfilename = newfileName.replace('\\', '/');
	}

	public boolean rename() {
		if (filename.equals(newfilename)) { return true; }
        
        if (!ServerMessage.useServer && ServerMessage.isLoadBalancer) {
            // LB mode: rename the file directly on the local disk
            filename = ServerMessage.getPath(filename);
            // Names are resolved to disk paths; a missing source gives false without attempting
            // the rename.
            newfilename = ServerMessage.getPath(newfilename);
            File file = new File(filename);
            if (file.exists()) {
        		return file.renameTo(new File(newfilename));
            }
            return false;
        }

		IConnection socket = null;
		DataInputStream din = null;
		int code;
		try {
			socket=ServerMessage.createConnection();
			ByteArrayOutputStream bstream=new ByteArrayOutputStream(1024);
			DataOutputStream out=new DataOutputStream(bstream);
			// The request is a short message code, a boolean flag and then both names; it is
			// buffered first so setContentLength can be sent before the body.
			out.writeShort(23868);
			out.writeBoolean(false);
			IOUtil.writeString(out,filename);
			IOUtil.writeString(out,newfilename);
			byte[] array=bstream.toByteArray();
			socket.setContentLength(array.length);
			socket.getOutputStream().write(array);
			socket.getOutputStream().flush();
			din = new DataInputStream(socket.getInputStream());
			code = din.readInt();
		} catch (IOException ex) {
			// Any I/O failure, including a reply too short for an int, reports false; finally
			// closes both streams either way.
			return false;
		} finally {
			CloseUtils.close(din);
			CloseUtils.close(socket);
		}
		// Only status 0 means success; every other code gives false.
		switch(code)
		{
			case 0:
				return true;
		}
		return false;
	}
}
