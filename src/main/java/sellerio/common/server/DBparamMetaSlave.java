/*
 * Answers a request for the columns available to a named query parameter. The constructor copies
 * the database details and parameter name from the message thread, slaveBody builds the column
 * list from the local database, and sendReply writes that list to the client socket. slaveBody
 * must run before sendReply, because the reply reads the list and the count that slaveBody stores.
 */
package sellerio.common.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import sellerio.common.network.IConnection;
import sellerio.common.paramquery.AvailColumn;
import sellerio.common.util.internal.DBInfoBasic;

/**
 * Server daemon to determine the list of ? columns in the query
 * and return to the caller.
 */
public class DBparamMetaSlave extends ParamQuerySlave {
    DBInfoBasic dbInfo ;
    String paramName ;
    Vector availColumn ;
    int nAvailColumn ;
	/**
	 * Constructor for DBparamMetaSlave.
	 * @param messageThread
	 * @param server
	 */
	public DBparamMetaSlave(MessageThread messageThread, Server server, IConnection socket) {
		super(messageThread, server, socket);
        dbInfo = messageThread.dbInfo ;
        paramName = messageThread.paramName ;
	}

	/* (non-Javadoc)
	 * @see sellerio.common.server.Slave#getMessageType()
	 */
	int getMessageType() {
		return 18657 ;
	}

	/* (non-Javadoc)
	 * @see sellerio.common.server.Slave#slaveBody()
	 */
	void slaveBody() throws Exception {
		// The list and its size are kept in fields so that sendReply can write them later.
		availColumn = AvailColumn.makeFromLocal(dbInfo, paramName) ; 
        nAvailColumn = availColumn.size() ;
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

        // The reply is an int 0, the column count, then each column's own encoding, all big-endian
        // through DataOutputStream and gathered in memory so it leaves in a single write.
        dout.writeInt(0) ;
        dout.writeInt(nAvailColumn) ;

        for (int i = 0 ; i < nAvailColumn ; i++)
        {
           ((AvailColumn)availColumn.elementAt(i)).write(dout) ; 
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
            // On any send failure the socket is closed before the exception is passed on.
            client_socket.close() ;
            throw ex ;
        }
	}
}
