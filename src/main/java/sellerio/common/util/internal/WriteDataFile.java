/*
 * Delivers a byte array to a named file, either by writing it to the local file system or by
 * sending it to the server over an IConnection. output picks the path from ServerMessage flags and
 * its own two arguments. On the server path it normalises separators and marks whether the name is
 * absolute, and sendToServer frames a request header ahead of the raw bytes. The reply is an int
 * status and a reason string. getErrorString turns a non-zero status into a message, which
 * sendToServer raises as an IOException.
 */
package sellerio.common.util.internal;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import sellerio.common.client.ServerMessage;
import sellerio.common.network.IConnection;

public class WriteDataFile
{
        public void output(byte[] barray, String filename) throws Exception
        {
                output(barray, filename, false, false);
        }

        /**
         * Writes locally only when no server is in use and this is a load balancer, a page viewer,
         * or a call from one. For example, useServer false with fromLoadBalancer true writes to
         * disk, while useServer true always sends to the server.
         */
        public void output(byte[] barray, String filename, boolean isPageViewer, boolean fromLoadBalancer) throws Exception
        {
                filename.replace('\\', '/');

                if ( !ServerMessage.useServer && (ServerMessage.isLoadBalancer || fromLoadBalancer || isPageViewer) )
                {
                        // A URL cannot be opened as a local file, so it is refused before any file
                        // is created.
                        if (filename.startsWith("http://") || filename.startsWith("https:/"))
                                throw new IOException("Cannot write to HTTP URL :" + filename);

                        QbUtil.checkExtensionsBlacklist(filename);

                        FileOutputStream fstream = IOUtil.createFileOutputStream(filename);
                        DataOutputStream out = new DataOutputStream(fstream);
                        out.write( barray, 0, barray.length );
                        fstream.flush();
                        fstream.close();
                }
                else
                {
                        // URLs go to the server as non-absolute names, so sendToServer passes them
                        // through extractHostPath.
                        if (filename.startsWith("http://") || filename.startsWith("https:/"))
                                sendToServer(barray, filename, false);
                        else
                        {
                                filename = filename.replace('\\', '/');
                                // After backslashes become slashes, a leading "/" or a drive form
                                // counts as absolute, so "C:\data\out.txt" becomes
                                // "C:/data/out.txt" and is absolute. "data/out.txt" is not
                                // absolute and is resolved against the applet host.
                                sendToServer(barray, filename, filename.startsWith("/") || filename.indexOf(":/")>=0 );
                        }
                }
        }

         void sendToServer(byte[] barray, String filename, boolean absolutePath) throws Exception
        {
                if ( !absolutePath )
                        filename = IOUtil.extractHostPath(filename, ServerMessage.getApplet());

                // The header holds the request code, a false flag, the payload length, the
                // filename, the absolute flag, four false flags, and a null string, in that order.
                ByteArrayOutputStream bstream = new ByteArrayOutputStream(50);
                DataOutputStream dout = new DataOutputStream(bstream);
                // request code for writing a data file on the server
                dout.writeShort(1076);
                dout.writeBoolean(false);
                dout.writeInt(barray.length);
                IOUtil.writeString(dout, filename);
                dout.writeBoolean(absolutePath);
                dout.writeBoolean(false);
                dout.writeBoolean(false);
                dout.writeBoolean(false);
                dout.writeBoolean(false);
                IOUtil.writeStr(dout, (String)null);

                IConnection socket = null;
                try
                {
                        try
                        {
                                socket = ServerMessage.createConnection();
                                byte[] array = bstream.toByteArray();
                                // The declared length covers header plus payload; a 40-byte header
                                // with 1000 data bytes declares 1040.
                                socket.setContentLength(array.length + barray.length);
                                socket.getOutputStream().write( array );
                                socket.getOutputStream().write( barray );
                                socket.getOutputStream().flush();
                        }
                        catch (IOException ex)
                        {
                                // A failure while connecting or sending closes the connection and
                                // replaces the original exception with a generic message.
                                if (socket != null)
                                        socket.close();
                                throw new IOException("Failed to connect to server !");
                        }

                        DataInputStream din = new DataInputStream(socket.getInputStream());
                        // The reply starts with an int status, and 0 maps to null, meaning
                        // success.
                        String errMessage = getErrorString(din.readInt());
                        String reason = IOUtil.readString(din, true);
                        // Closed before the status is acted on, so the connection is released
                        // whether or not an error follows.
                        socket.close();

                        if (errMessage != null)
                                throw new IOException(errMessage + "\n" + reason);
                }
                catch (Exception ex)
                {
                        // Every exception from the inner steps ends here, including the rethrown
                        // connect failure. The close is tried again and its own failure is
                        // ignored, such as on a null socket, so the original exception propagates.
                        try{ socket.close(); } catch (Exception e) {}
                        throw ex;
                }
        }

        String getErrorString(int code)
        {
                if (code == 0)
                        return null;

                String scode = null;
                switch (code)
                {
                        // Codes 1 and 3 give an empty but non-null message, so the caller still
                        // throws, with only "\n" and the reason as text.
                        case 1:
                        case 3: scode = ""; break;
                        case 2: scode = "Server out of memory.\n Please try again later."; break;
                        case 4: scode = "Too many users logged onto the server. \n Please try again later."; break;
                        case 5: scode = "Access Denied."; break;
                        default:
                                // Unlisted codes get the localized "Unknown error code" text
                                // followed by the number; for example, 9 yields that text, " 9"
                                // and "!".
                                scode = LanguageEncoder.getText("Unknown error code") + " " + code + "!";
                }

                return scode;
        }
}
