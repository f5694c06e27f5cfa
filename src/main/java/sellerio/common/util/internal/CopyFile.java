/*
 * Copies a file either in-process or by asking a server, depending on two static flags of
 * ServerMessage. The local path reads the source byte by byte into memory and writes it in one
 * call. The remote path sends a request holding a numeric code, a boolean and both paths, then
 * treats a reply of 0 as success. Both paths report failure as false rather than throwing.
 */
package sellerio.common.util.internal;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import sellerio.common.client.ServerMessage;
import sellerio.common.network.IConnection;

public class CopyFile
{
    /**
     * Copies the source file to the destination file.
     */
    public static boolean copy (String source, 
                                String destination)
    {
        // Null paths fail before any file or connection is opened.
        if ((source == null) || (destination == null))
        {
            return false;
        }

        // Copies locally only when useServer is false and isLoadBalancer is true; every other
        // combination goes to the server.
        if (!ServerMessage.useServer
            && ServerMessage.isLoadBalancer)
        {
            FileOutputStream outStream = null;
            FileInputStream inStream = null;
            ByteArrayOutputStream byteStream = null;
            try
            {
                byteStream = new ByteArrayOutputStream();
                inStream = new FileInputStream (source);
                outStream = new FileOutputStream (destination);
    
                // The whole file is buffered in memory first, so the destination gets a single
                // write.
                int nextByte = inStream.read();
                while (nextByte != -1)
                {
                    byteStream.write (nextByte);
                    nextByte = inStream.read();
                }

                byteStream.flush();

                outStream.write (byteStream.toByteArray());

                return true;
            }
            catch (IOException ex)
            {
		ex.printStackTrace();
                return false;
            }
            finally
            {
                // Runs on success and failure alike, so each stream opened above is closed before
                // returning.
                CloseUtils.close (byteStream);
                CloseUtils.close (inStream);
                CloseUtils.close (outStream);
            }
        }
        else // use server
        {
            IConnection socket    = null;
            DataInputStream din   = null;
            int code;

            try  
            {
                socket = ServerMessage.createConnection ();

                ByteArrayOutputStream bstream =
                    new ByteArrayOutputStream(1024);
                // The request is built in memory first so its exact length can be set on the
                // connection before any bytes are sent.
                DataOutputStream out = new DataOutputStream (bstream);
                out.writeShort (26001);
                out.writeBoolean(false);

                IOUtil.writeString (out, source);
                IOUtil.writeString (out, destination);

                byte[] array = bstream.toByteArray();

                socket.setContentLength (array.length);
                socket.getOutputStream().write (array);
                socket.getOutputStream().flush ();
                din = new DataInputStream (socket.getInputStream());
                // The reply is one int, read before the finally block closes the stream and
                // connection.
                code = din.readInt ();
            }
            catch (IOException ex)
            {
                // Returning here is what lets the switch below read code, which is only assigned
                // inside the try.
                return false;
            }
            finally
            {
                CloseUtils.close(din);
                CloseUtils.close(socket);
            }

            // Only a reply of 0 counts as success.
            switch (code)
            {
            case 0: return true;
            default:return false;
            }
        } // end else 
    }
}
