/*
 * Reads the data source named in the request, turns it into a result set, optionally transposes
 * and preprocesses it, then buffers the rows and sends them to the caller. The reader is chosen by
 * source type: XML by file format or type 4, a class for type 6, otherwise a plain stream with the
 * request's encoding.
 */
package sellerio.common.server;

import java.io.IOException;
import java.io.InputStream;

import sellerio.common.network.IConnection;
import sellerio.common.util.internal.IOUtil;
import sellerio.util.IResultSet;
import sellerio.util.StreamResultSet;
import sellerio.util.internal.IQueryProcInfo;
import sellerio.util.internal.TransposeRS;

/**
 * Server daemon to read the data from a data source
 * and send it to the caller.
 */
public class DataFileSlave extends StreamSlave {

	/**
	 * Constructor for DataFileSlave.
	 * @param messageThread
	 * @param server
	 */
	public DataFileSlave(MessageThread messageThread, Server server, IConnection socket) {
		super(messageThread, server, socket) ;
	}

    IQueryProcInfo getPreprocessInfo()
    { return messageThread.tsInfo ; }


	public void run()
	{
		int type = messageThread.sourceType ;
		byte[] outdata ;
		InputStream in = null ;

		try {
			// On failed authentication the method returns without any reply.
			if (!authenticate(32415)) return ;
			server.getPathInside(messageThread.infile, "") ; // refuses a name outside the server's folder

			IResultSet irs = null ;
			// source type 4: XML, source type 6: class
			if (IOUtil.isXMLFormat(messageThread.infile) || (type == 4))
			{	
				in = getInputStream() ;
				irs = createXMLResultSet() ;
			}
			else if (type == 6)
				irs = createClassResultSet() ;
			else
			{
				in = getInputStream() ;
				irs = new StreamResultSet(in, messageThread.encoding) ;
			}

			// Transposing comes before preprocessing, so preprocessing sees the transposed
			// columns.
			if (messageThread.transposeData)
				irs = TransposeRS.doTranspose(irs, messageThread.transposeCol) ;

            if (messageThread.preProcessData)
            {
			    IResultSet ors = preprocess(irs) ;
				irs.close() ;
				outdata = writeToBuffer(ors) ;
				ors.close() ;
            }
            else
               outdata = writeToBuffer(irs) ;

			// A class source opens no stream, so in stays null here.
			if (in != null) in.close() ;

			// Failures are reported through cleanup with a code per kind: IOException 3, other
			// exceptions -2, OutOfMemoryError 2, other errors -1.
			writeOutput(outdata) ;

		} catch(IOException ex) {cleanup(3, "Server failed to read data :"+ex.toString()+"\n") ;}
		catch (Exception ex)    {cleanup(-2, ex.toString()+"\n") ;}
		catch (OutOfMemoryError err) {err.printStackTrace() ;cleanup(2, err.toString()+"\n") ;}
		catch (Error err)       {err.printStackTrace() ; cleanup(-1, err.toString()+"\n") ;}
		finally {
			// Close failures are ignored so they cannot replace the error already reported.
			try { if (in != null) in.close() ; } catch (Exception e) {}  
		}
	}
}
