package sellerio.common.util.internal;

import java.applet.Applet;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import sellerio.common.client.ServerMessage;
import sellerio.common.network.IConnection;
import sellerio.common.pak.PakFile;

/***************************************************************
 * <p/>
 * This class is used for reading the file in client side, either
 * directly or through the server.
 * <br><br>
 *
 ****************************************************************/
public class ReadDataFile {

    InputStream inputstream;

    /**
     * Constructor for the ReadDataFile object
     */
    public ReadDataFile() {
    }

    /**
     * Gets the inputStream attribute of the ReadDataFile object
     *
     * @param filename Name of the file to be read
     * @return The inputStream value
     * @exception Exception
     */
    public DataInputStream getInputStream( String filename )throws Exception{
      return getInputStream(filename, false);
     }

    /**
     * Gets the inputStream attribute of the ReadDataFile object
     *
     * @param filename Name of the file to be read
     * @param pagecache Flag to read the file for the page viewer
     * @return The inputStream value
     * @exception Exception
     */
    public DataInputStream getInputStream( String filename, boolean pagecache )throws Exception{
      return getInputStream(filename, pagecache, false);
    }

    /**
     * Gets the inputStream for this file
     *
     * @param filename Name of the file to be read
     * @param pagecache Flag to read the file for the page viewer
     * @param locked Flag to release the file lock after reading from server
     * @return The inputStream value
     * @exception Exception
     */
    public DataInputStream getInputStream( String filename, boolean pagecache, boolean locked )throws Exception{
        Applet applet = ServerMessage.getApplet();
        String urlfile = filename;
        // Backslashes become forward slashes for the prefix checks and the server, while urlfile
        // keeps the original text for URL.
        filename = filename.replace( '\\', '/' );

        DataInputStream din = null;
        try {
            // If the direct URL read fails, the server is tried as a fallback; "https" is matched
            // without regard to case.
            if( filename.startsWith( "http://" ) || filename.startsWith( "file://" ) ) {
                // HTTP Stream, we dont use server, we are using normal HTTP
                try {
                    inputstream = new URL( urlfile ).openConnection().getInputStream();
                    din = new DataInputStream( inputstream );
                    return din;
                } catch ( Exception ex ) {
                    return getFromServer( filename, pagecache, locked );
                }
            }
            else if( filename.toLowerCase().startsWith( "https" ) ) {
                try {
                     din = new DataInputStream(HttpsIO.getHttpsInputStream( filename ));
                    return din;
                } catch ( Exception ex ) {
                    return getFromServer( filename, pagecache, locked );
                }
            }
            else if( filename.toLowerCase().startsWith( "zip:" ) ) {
                PakFile pakFile = new PakFile( filename );
                inputstream = pakFile.getInputStream();
                din = new DataInputStream( inputstream );
                return din;
            }
            else if( !ServerMessage.useServer && ServerMessage.isLoadBalancer ) {
                //  its a simple file
                if( filename.startsWith( "/" ) || filename.indexOf( ':' ) >= 0 ) {
                    inputstream = new FileInputStream( filename );
                    din = new DataInputStream( inputstream );
                    return din;
                } else if( applet != null ) {
                    inputstream = new URL( IOUtil.getCodeBase( applet ) + filename ).openStream();
                    din = new DataInputStream( inputstream );
                    return din;
                } else {
                    inputstream = IOUtil.createFileInputStream( filename );
                    din = new DataInputStream( inputstream );
                    return din;
                }
            }
            // Every other case reads the file through the server.
            return getFromServer( filename, pagecache, locked );
        } catch ( Exception ex ) {
            // Only the stream stored in this object is closed; the field keeps the last stream
            // opened by this instance.
            if ( inputstream != null ) {// Just to make sure not leaving stream open
                try { inputstream.close(); } catch ( Exception exx ) {}
            }
            throw ex;
        }
    }


    /**
     * Close the stream
     *
     * @exception Exception
     */
    public void close() throws Exception {
        if ( inputstream != null )
            inputstream.close();
    }



    /**
     * Get the stream from server
     *
     * @param file File to be read in server
     * @exception Exception
     * @return DataInputStream
     */
    static DataInputStream getFromServer( String file ) throws Exception {
       return getFromServer(file, false);
    }


    /**
     * Gets the datastream value from server
     *
     * @param file File to be read from server
     * @param pagecache Flag to read the file for the page viewer
     * @exception Exception
     * @return The fromServer value
     */
    static DataInputStream getFromServer( String file, boolean pagecache ) throws Exception {
        return getFromServer( file, pagecache,false);
    }

    /**
     * Gets the datastream value from server
     *
     * @param file File to be read from server
     * @param pagecache Flag to read the file for the page viewer
     * @param locked Flag to release the file lock after reading
     * @exception Exception
     * @return The fromServer value
     */
     static DataInputStream getFromServer(String file, boolean pagecache, boolean locked) throws Exception {
       file = file.replace('\\', '/');
       IConnection socket = ServerMessage.createConnection();
        ByteArrayOutputStream bstream = new ByteArrayOutputStream(50);
        DataOutputStream dout = new DataOutputStream(bstream);

        // request type: data stream or page viewer
        short slaveType = 20876;
        // 20877 asks for a page-viewer read, which, unlike 20876, sends no boolean flag after the
        // type.
        if ( pagecache )
            slaveType = 20877;
        dout.writeShort(slaveType);
        if(slaveType==20876)
            dout.writeBoolean(false);
        IOUtil.writeString(dout, file);

      // now write the server message;
      try {
          byte[] array = bstream.toByteArray();
          socket.setContentLength(array.length);
          socket.getOutputStream().write(array);
          socket.getOutputStream().flush();
      } catch (Exception ex) {
          socket.close();
          throw ex;
        }

        byte[] indata;
      try {
          DataInputStream dstream = new DataInputStream(socket.getInputStream());
        // now read the error if any
        int code = dstream.readInt();
        if (code != 0)
          throw new IOException(IOUtil.getErrorString(code) + IOUtil.readString( dstream,  true ));
        int len = dstream.readInt();
        // The whole reply is read into memory so the socket can be closed before the caller reads.
        indata = new byte[len ];
        dstream.readFully(indata, 0, len);
        dstream.close();

        //close the connection to the server
        socket.close();
        // Releasing the lock is best effort; a failure here does not fail the read.
        try { if ( locked ) IOUtil.releaseFileLock( file ); } catch ( Exception ignored ){}
      } catch (Exception ex) {
          try{
              socket.close();
          } catch( Exception exx ){
          }
          throw ex;
      } catch (Error err) {
        try { socket.close(); } catch (Exception exx) {}
        // Errors such as OutOfMemoryError from a large len are rethrown as a checked Exception,
        // keeping only the message.
        throw new Exception(err.getMessage());
      }
      return new DataInputStream(new ByteArrayInputStream( indata ));
    }
}
