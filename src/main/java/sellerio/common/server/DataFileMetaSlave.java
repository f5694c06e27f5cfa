package sellerio.common.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import sellerio.common.network.IConnection;
import sellerio.common.paramquery.QueryInParamSet;
import sellerio.reportdesigner.report.ColMetaData;

/**
 * Server daemon to determine the meta data information about
 * the result set from a data file.
 */
public class DataFileMetaSlave extends ParamQuerySlave {
    String dataFilename ;
	boolean 	transposeData ;
	boolean[]   transposeCol ;	
    Vector colMetaData ;
    int nInfo ;
	int sourceType ;
	private QueryInParamSet inSet = null ;

	/**
	 * Constructor for DataFileMetaSlave
	 * @param messageThread
	 * @param server
	 */
	public DataFileMetaSlave(MessageThread messageThread, Server server, IConnection socket) {
		super(messageThread, server, socket);
        // source type 6: the name is a class's, not a file's
        if (messageThread.sourceType == 6 ||
            messageThread.infile.startsWith("http://") || messageThread.infile.startsWith("https://") ||
            messageThread.infile.startsWith("/") || messageThread.infile.indexOf(":/") >= 0)
              dataFilename = messageThread.infile ;
        else dataFilename = server.getPath(messageThread.infile) ;
		transposeData = messageThread.transposeData ;
		transposeCol  = messageThread.transposeCol ;
		sourceType = messageThread.sourceType ;
		inSet = messageThread.inParamSet ;
	}

	/* (non-Javadoc)
	 * @see sellerio.common.server.Slave#getMessageType()
	 */
	int getMessageType() {
		return 25367 ;
	}

	/* (non-Javadoc)
	 * @see sellerio.common.server.Slave#slaveBody()
	 */
	void slaveBody() throws Exception {
		server.getPathInside(dataFilename, ""); // refuses a name outside the server's folder
		colMetaData = ColMetaData.makeFromLocalDataFile(dataFilename, transposeData, transposeCol, sourceType, inSet) ;
        nInfo = colMetaData.size() ;
	}

	/* (non-Javadoc)
	 * @see sellerio.common.server.Slave#getArguments()
	 */
	String getArguments() {
        return dataFilename ;
	}

	/* (non-Javadoc)
	 * @see sellerio.common.server.Slave#sendReply()
	 */
	void sendReply() throws Exception {
        ByteArrayOutputStream bstream = new ByteArrayOutputStream(50) ;
        DataOutputStream dout = new DataOutputStream(bstream) ;

        dout.writeInt(0) ;
        dout.writeInt(nInfo) ;

        for (int i = 0 ; i < nInfo ; i++)
        {
           ((ColMetaData)colMetaData.elementAt(i)).write(dout) ; 
        }

        try
        {
            client_socket.getOutputStream().write(bstream.toByteArray()) ;
            client_socket.getOutputStream().flush() ;
            client_socket.getOutputStream().write(0) ;
            client_socket.getOutputStream().flush() ;
        }
        catch (Exception ex)
        {
            client_socket.close() ;
            throw ex ;
        }
	}
}
