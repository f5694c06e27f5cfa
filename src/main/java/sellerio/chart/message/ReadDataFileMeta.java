/*
 * Requests column metadata for a data file from the server and returns a Vector of ColMetaData.
 * The shorter getMeta delegates with no input parameter set. The longer one opens a connection and
 * writes one buffered request: the file name, transposition settings, data type and an optional
 * parameter set. It then reads the reply on the same connection: a status code, a count and that
 * many column records. The connection is closed on success and on every failure path.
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
import sellerio.common.paramquery.QueryInParamSet;
import sellerio.util.internal.Coder;
import sellerio.util.internal.IOUtil;

public class ReadDataFileMeta
{
  private static final Logger LOGGER = Logger.getLogger(ReadDataFileMeta.class.getName());
  public static Vector getMeta( String dataFilename, boolean transposeData, boolean[] transposeCol, int dataType )
      throws Exception
  {
    // Delegates with a null parameter set, so the request carries a false presence flag and no
    // parameter bytes.
    return getMeta( dataFilename, transposeData, transposeCol, dataType, null );
  }

  public static Vector getMeta( String dataFilename, boolean transposeData, boolean[] transposeCol, int dataType, QueryInParamSet inSet )
      throws Exception
  {
    IConnection socket = ServerMessage.createConnection();
    sendMessage( socket, dataFilename, transposeData, transposeCol, dataType, inSet );
    return receiveReply( socket );
  }

  private static void sendMessage( IConnection socket, String dataFilename, boolean transposeData, boolean[] transposeCol, int dataType, QueryInParamSet inSet )
      throws Exception
  {
    // Buffering the request in memory lets its exact length be set on the connection before the
    // body is sent.
    ByteArrayOutputStream bstream = new ByteArrayOutputStream(50);
    DataOutputStream dout = new DataOutputStream(bstream);

    dout.writeShort(25367);     //request code

    // The file name goes through Coder.encode before it is written as a length-prefixed string.
    IOUtil.writeString( dout, Coder.encode( dataFilename ) );
    dout.writeBoolean(transposeData);           //transposeData
    IOUtil.writeBooleans( dout, transposeCol ); //transposeCol
    dout.writeInt( dataType );
    // The presence flag comes before the optional parameter set so the reader knows whether to
    // expect it.
    dout.writeBoolean( inSet != null );
    if( inSet != null )
      inSet.write( dout );         //inParamSet

    try
    {
      byte [] array = bstream.toByteArray();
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

  private static Vector receiveReply(IConnection socket)
  throws Exception
  {
    try
    {
      DataInputStream dstream = new DataInputStream( socket.getInputStream() );
      int code = dstream.readInt();
      // A nonzero status means an error string follows instead of metadata; it is combined with
      // the text for the code and thrown as an IOException.
      if( code != 0 )
        throw new IOException( IOUtil2.getErrorString( code ) + IOUtil.readString( dstream, true ));

      // Records are read in sequence; a count of zero or less returns an empty Vector.
      int nInfo = dstream.readInt();
      Vector output = new Vector();
      for( int i=0; i<nInfo; i++ )
      {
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
      // An Error is turned into a plain Exception with only its message after the connection is
      // closed; the full trace goes only to the log.
      try { socket.close(); }
      catch( Exception ex2 ) { LOGGER.log( Level.FINEST, "Failed to close socket", ex2 ); }
      LOGGER.log( Level.FINE, "Failed to receive reply", err );
      throw new Exception( err.getMessage() );
    }
  }
}
