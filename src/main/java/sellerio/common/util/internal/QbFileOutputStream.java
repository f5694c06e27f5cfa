/*
 * Writes bytes either straight to a local file or, through the server, to a remote file using a
 * three-message protocol. Local mode applies only when the server flags say not to use a server
 * and a load balancer is present. Otherwise the constructor asks the server to open the file,
 * writes collect in an in-memory buffer, each flush ships the buffered bytes in one request, and
 * close sends a final request after flushing. The runtime type of the wrapped stream, not a
 * separate flag, decides which path each method takes. Every request opens a fresh connection,
 * reads an int status, and turns a nonzero status into an IOException carrying the server's
 * message.
 */
package sellerio.common.util.internal;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import sellerio.common.client.ServerMessage;
import sellerio.common.network.IConnection;

/**
 * A specialized output stream used for both in local system and network. This
 * class uses buffered output stream to speed up communication when using the
 * network communication.
 *
 */
public class QbFileOutputStream extends OutputStream {

    /**
     * Threshold for the remote buffer; a send happens once the buffered size exceeds it, so with
     * 4096 the 4097th byte triggers it, and one write of 10000 bytes is sent whole as a single
     * request.
     */
    private int BUFFER_SIZE = 4096; // 4k

    private OutputStream outputStream = null;

    /**
     * Set only on the remote path, where it names the target in every request; an http or https
     * name is first reduced to a host path.
     */
    private String filename = null;

    /**
     * Creates a file output stream to write to the file with the specified
     * name.
     */
    public QbFileOutputStream( String fname ) throws IOException {
        this ( fname, false );
    }

    /**
     * Creates a file output stream to write to the file with the specified
     * name. If the second argument is true, then bytes will be written to the
     * end of the file rather than the beginning.
     */
    public QbFileOutputStream( String fname, boolean append ) throws IOException {
         if ( fname == null )
            throw new IllegalArgumentException( "Filename cannot be null." );
        // Path mapping through ServerMessage.getPath is applied only to local files.
        if( !ServerMessage.useServer && ServerMessage.isLoadBalancer ) {
            // load balancer writes to a local file, HTTP URLs are not writable
            if(fname.startsWith("http://") || fname.startsWith("https://"))
                throw new IOException("Cannot write to HTTP URL :"+fname);
            outputStream = new FileOutputStream( ServerMessage.getPath( fname ), append );
        } else {
            filename = fname;
            if(filename.startsWith("http://") || filename.startsWith("https://"))
                filename = IOUtil.extractHostPath(fname, ServerMessage.getApplet());
            // Request body: message code, a false flag, the file name, then the append flag; the
            // content length is set before the body is written.
            ByteArrayOutputStream bstream = new ByteArrayOutputStream(50);
            DataOutputStream dout = new DataOutputStream( bstream);
            dout.writeShort(10001); // create remote file output
            dout.writeBoolean(false);
            IOUtil.writeString(dout, filename);
            dout.writeBoolean(append);

            IConnection socket = null;
            try {
                try{
                    socket = ServerMessage.createConnection();
                    byte[] array = bstream.toByteArray();
                    socket.setContentLength(array.length);
                    socket.getOutputStream().write(array);
                    socket.getOutputStream().flush();
                } catch(Exception ex) {
                    if(socket!=null)
                        socket.close();
                    throw new IOException("Failed to connect to server !");
                }

                DataInputStream din = new DataInputStream (socket.getInputStream());
                // The status is read only after the request is fully flushed; zero means the
                // server accepted the open.
                int errorcode = din.readInt();
                if(errorcode!=0)
                    throw new IOException(IOUtil.readString(din, true));
                socket.close();
            } catch (IOException ex) {
                try {socket.close();} catch (Exception ignored) {}
                throw ex;
            }
            // Created only after the server confirmed the open, so writes never buffer for a file
            // the server refused.
            outputStream = new ByteArrayOutputStream(BUFFER_SIZE);
        }
    }

    @Override
    public void write(byte[] b) throws IOException {
        outputStream.write(b);
        // The check runs after the write, so the buffer may exceed BUFFER_SIZE by up to one
        // write's length before it is sent.
        if(outputStream instanceof ByteArrayOutputStream && ((ByteArrayOutputStream)outputStream).size() > BUFFER_SIZE)
            flush_internal();
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        outputStream.write(b, off, len);
        if(outputStream instanceof ByteArrayOutputStream && ((ByteArrayOutputStream)outputStream).size() > BUFFER_SIZE)
            flush_internal();
    }

    @Override
    public void write(int b) throws IOException {
        outputStream.write(b);
        if(outputStream instanceof ByteArrayOutputStream && ((ByteArrayOutputStream)outputStream).size() > BUFFER_SIZE)
            flush_internal();
    }

    @Override
    public void flush() throws IOException {
        flush_internal();
    }

    /**
     * Sends the data in the byte array to the server, then resets the byte array
     * to accept more data.
     */
    private void flush_internal() throws IOException {
        // For the local stream this flush is the whole effect; for the remote buffer it does
        // nothing by itself.
        outputStream.flush();

        if(outputStream instanceof ByteArrayOutputStream) {
            ByteArrayOutputStream bytestream = (ByteArrayOutputStream) outputStream;
            if(bytestream.size()>0) {
                // we will write the array ...
                byte[] barray = bytestream.toByteArray();

                ByteArrayOutputStream bstream = new ByteArrayOutputStream(50);
                DataOutputStream dout = new DataOutputStream( bstream);
                dout.writeShort(10002); // write to remote file output
                dout.writeBoolean(false);
                IOUtil.writeString(dout, filename);
                // The length prefix tells the server how many raw bytes follow the header; the
                // connection's content length is the header plus those bytes.
                dout.writeInt(barray.length);

                IConnection socket = null;
                try {
                    try{
                        socket = ServerMessage.createConnection();
                        byte[] array = bstream.toByteArray();
                        socket.setContentLength(array.length + barray.length);
                        socket.getOutputStream().write(array);
                        socket.getOutputStream().write(barray);
                        socket.getOutputStream().flush();
                    } catch(Exception ex){
                      if ( socket != null )
                          socket.close();
                      throw new IOException("Failed to connect to server !");
                    }
                    DataInputStream din = new DataInputStream (socket.getInputStream());
                    int errorcode = din.readInt();
                    if(errorcode!=0)
                        throw new IOException(IOUtil.readString(din, true));
                    socket.close();
                } catch (IOException ex) {
                  try {
                      socket.close();
                  }
                  catch (Exception ignored) {}
                  throw ex;
              }
            }
            // Reached only after a successful send; if the request throws, the bytes stay buffered
            // and a later flush sends them again.
            bytestream.reset();
        }
    }

    @Override
    public void close() throws IOException {
        // Buffered bytes are sent before the close message so the server receives all data ahead
        // of it.
        flush_internal();
        outputStream.close();
        // A local file needs no server message; only the remote path tells the server to close its
        // end.
        if(outputStream instanceof ByteArrayOutputStream) {
            ByteArrayOutputStream bstream = new ByteArrayOutputStream(50);
            DataOutputStream dout = new DataOutputStream( bstream);
            dout.writeShort(10003); // close remote file output
            dout.writeBoolean(false);
            IOUtil.writeString(dout, filename);

            IConnection socket = null;
            try {
                try{
                    socket = ServerMessage.createConnection();
                    byte[] array = bstream.toByteArray();
                    socket.setContentLength(array.length);
                    socket.getOutputStream().write(array);
                    socket.getOutputStream().flush();
                } catch(Exception ex) {
                    if(socket!=null)
                        socket.close();
                    throw new IOException("Failed to connect to server !");
                }
                DataInputStream din = new DataInputStream (socket.getInputStream());
                int errorcode = din.readInt();
                if(errorcode!=0)
                    throw new IOException(IOUtil.readString(din, true));
                socket.close();
            } catch (IOException ex) {
                try{ socket.close(); } catch (Exception ignored) {}
                throw ex;
            }
        }
    }

    /**
     * Sets buffer size
     */
    public void setBufferSize( int size ){
        // Sizes below 1 are clamped to 1, so with 0 the buffer is sent as soon as it holds two
        // bytes.
        if( size<1 ) BUFFER_SIZE=1;
        else BUFFER_SIZE= size;
    }

    /**
     * Returns buffer size
     */
    public int getBufferSize(){ return BUFFER_SIZE; }

}
