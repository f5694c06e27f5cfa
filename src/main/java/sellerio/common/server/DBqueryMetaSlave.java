/*
 * Answers a request for the column metadata of a query's result set. The constructor copies the
 * database details, an optional input parameter set and the transpose settings from the message
 * thread. slaveBody has ColMetaData build one entry per column from the local database, and
 * sendReply serializes the entries to the client. The reply has the same shape as the other
 * slaves' replies: an int 0, a count, each entry, then a lone zero byte.
 */
package sellerio.common.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import sellerio.chart.ColMetaData;
import sellerio.common.network.IConnection;
import sellerio.common.paramquery.QueryInParamSet;
import sellerio.common.util.internal.DBInfoBasic;

/**
 * Server daemon to determine the meta data information about
 * the result set from the database.
 */
public class DBqueryMetaSlave extends ParamQuerySlave {
    DBInfoBasic dbInfo ;
	/**
	 * The transpose flags are only passed through to the metadata builder.
	 */
	boolean 	transposeData ;
	boolean[]   transposeCol ;
	QueryInParamSet inParamSet; 
    Vector colMetaData ;
    int nInfo ;
	/**
	 * Constructor for DBqueryMetaSlave.
	 * @param messageThread
	 * @param server
	 */
	public DBqueryMetaSlave(MessageThread messageThread, Server server, IConnection socket) {
		super(messageThread, server, socket);
        dbInfo = messageThread.dbInfo ;
		inParamSet = messageThread.inParamSet ;
		transposeData = messageThread.transposeData ;
		transposeCol  = messageThread.transposeCol ;
	}

	/* (non-Javadoc)
	 * @see sellerio.common.server.Slave#getMessageType()
	 */
	int getMessageType() {
		return 23612 ;
	}

	/* (non-Javadoc)
	 * @see sellerio.common.server.Slave#slaveBody()
	 */
	void slaveBody() throws Exception {
		// The builder takes a vector of parameter sets; when there is no input set it gets an
		// empty vector rather than one that holds null.
		Vector parameters = new Vector() ;
		if (inParamSet != null)
		   	parameters.addElement(inParamSet) ;
		colMetaData = ColMetaData.makeFromLocalDB(parameters, dbInfo, transposeData, transposeCol) ;
        nInfo = colMetaData.size() ;
	}

	/* (non-Javadoc)
	 * @see sellerio.common.server.Slave#getArguments()
	 */
	String getArguments() {
        if (dbInfo.isUseJNDIDataSource())
            return dbInfo.getJNDIName() ;
        return dbInfo.getDriverName()+" "+dbInfo.getURLString() ;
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
            // A failed send closes the socket and then passes the error on to the caller.
            client_socket.close() ;
            throw ex ;
        }
	}
}
