/*
 * Requests column metadata for a database query from the server and returns it as a Vector of
 * ColMetaData. getMeta opens one connection, sendMessage writes the request, and receiveReply
 * reads the answer on that same connection, so the two must run in that order. The request is
 * built in memory and sent as one body whose length is set first. The reply holds a status code,
 * then a count, then that many column records. The connection is closed on success and on every
 * failure path.
 */
package sellerio.chart.message;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import sellerio.chart.ColMetaData;
import sellerio.chart.IOUtil2;
import sellerio.common.client.ServerMessage;
import sellerio.common.network.IConnection;
import sellerio.common.paramquery.QueryFileInfo;
import sellerio.common.paramquery.QueryInParamSet;
import sellerio.common.util.internal.DBInfoBasic;
import sellerio.util.internal.IOUtil;

public class ReadDBqueryMeta
{
  private static final Logger LOGGER = Logger.getLogger(ReadDBqueryMeta.class.getName());
    /**
     * Returns one ColMetaData per column the server reports; any send or receive failure
     * propagates as an exception after the connection has been closed.
     */
    public static Vector getMeta( Vector parameters, DBInfoBasic dbInfo, boolean transposeData, boolean[] transposeCol )
      throws Exception
    {
        IConnection socket = ServerMessage.createConnection();

        sendMessage( socket, parameters, dbInfo, transposeData, transposeCol );

        return receiveReply( socket );
    }

    private static void sendMessage( IConnection socket, Vector parameters, DBInfoBasic dbInfo, boolean transposeData, boolean[] transposeCol )
      throws Exception
    {
        // The whole request is assembled in memory first so its exact byte length is known before
        // anything reaches the connection.
        ByteArrayOutputStream bstream = new ByteArrayOutputStream(50);
        DataOutputStream dout = new DataOutputStream(bstream);

        dout.writeShort(23612);     //request code

        dbInfo.write( dout );
        // This flag tells the reader whether a parameter set follows; when it is false no
        // parameter bytes are written.
        boolean hasParameter = QueryFileInfo.hasParameter( parameters );
        dout.writeBoolean( hasParameter );
        if( hasParameter )
            findInParam(parameters).write( dout );

        // fixed values expected by the server
        dout.writeBoolean(false);

        dout.writeBoolean(transposeData);           //transposeData
        IOUtil.writeBooleans( dout, transposeCol ); //transposeCol

        dout.writeInt( 0 );

        dout.writeInt(-1);

        try
        {
            byte [] array = bstream.toByteArray();
            // The length is set from the finished buffer before the body is written, so it covers
            // every field written above.
            socket.setContentLength( array.length );
            socket.getOutputStream().write( array );
            socket.getOutputStream().flush();
        }
        catch( Exception ex )
        {
            socket.close();
            LOGGER.log( Level.FINEST, "Failed to send message as a byte array", ex );
            throw ex;
        }
    }

    private static Vector receiveReply( IConnection socket )
      throws Exception
    {
        try
        {
           DataInputStream dstream = new DataInputStream( socket.getInputStream() );
           int code = dstream.readInt();
           // A nonzero status means the rest of the reply is an error string rather than metadata;
           // it is appended to the text for the code and thrown as an IOException.
           if( code != 0 )
             throw new IOException( IOUtil2.getErrorString( code ) + IOUtil.readString( dstream, true ));

           // Number of column records that follow; zero or a negative value leaves the loop
           // unentered and yields an empty Vector.
           int nInfo = dstream.readInt();
           Vector output = new Vector();
           for( int i=0; i<nInfo; i++ )
           {
             // Records are read one after another from the same stream, so the count must match
             // what the server actually sent.
             ColMetaData value = ColMetaData.read( dstream, 6612 );
             output.addElement( value );
           }
           dstream.close();
           socket.close();
           return output;
        }
        catch( Exception ex )
        {
          try { socket.close(); }
            catch( Exception ex2 ) { LOGGER.log( Level.FINEST, "Failed to close socket", ex2 ); }
          LOGGER.log( Level.FINE, "Failed to receive reply", ex );
          throw ex;
        }
        catch( Error err )
        {
          // Errors are converted too: the connection is closed and a plain Exception carrying only
          // the error message is thrown, so the original stack trace survives only in the log.
          try { socket.close(); }
            catch( Exception ex2 ) { LOGGER.log( Level.FINEST, "Failed to close socket", ex2 ); }
          LOGGER.log( Level.FINE, "Failed to receive reply", err );
          throw new Exception( err.getMessage() );
        }
    }

    /**
     * Scans in order and returns the first element that is a QueryInParamSet, or null when none is
     * present or the list is empty.
     */
    private static QueryInParamSet findInParam( Vector parameter )
    {
        for( int i=0; i<parameter.size(); i++ )
        {
          Object target = parameter.elementAt( i );
          if( target instanceof QueryInParamSet )
            return (QueryInParamSet)target;
        }
        return null;
    }
}
