/*
 * Answers a request for the SQL types of a query's parameters. slaveBody asks the local database
 * for one type code per parameter, and sendReply writes the codes to the client. The constructor
 * takes only the database details from the message thread; the query itself is read from those
 * details, and getArguments reports it after the JNDI name or the driver and URL.
 */
package sellerio.common.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import sellerio.common.network.IConnection;
import sellerio.common.paramquery.QueryParser;
import sellerio.common.util.internal.DBInfoBasic;

/**
 * Server daemon to determine the data type of the ? columns
 * and return the associated type integers to the caller.
 */
public class DBparamTypeSlave extends ParamQuerySlave {
    DBInfoBasic dbInfo ;
    int nParam ;
    Vector paramType ; //Vector of Integer
	/**
	 * Constructor for DBparamTypeSlave.
	 * @param messageThread
	 * @param server
	 */
	public DBparamTypeSlave(MessageThread messageThread, Server server, IConnection socket) {
		super(messageThread, server, socket);
        dbInfo = messageThread.dbInfo ;
	}

	/* (non-Javadoc)
	 * @see sellerio.common.server.Slave#getMessageType()
	 */
	int getMessageType() {
		return 25679 ;
	}

	/* (non-Javadoc)
	 * @see sellerio.common.server.Slave#slaveBody()
	 */
	void slaveBody() throws Exception {
		// Each element is an Integer type code; the count is cached for sendReply, which must run
		// after this.
		paramType = QueryParser.getTypesFromLocal(dbInfo) ; 
        nParam = paramType.size() ;
	}

	/* (non-Javadoc)
	 * @see sellerio.common.server.Slave#getArguments()
	 */
	String getArguments() {
        if (dbInfo.isUseJNDIDataSource())
            return dbInfo.getJNDIName()+", "+dbInfo.getQuery() ;
        return dbInfo.getDriverName()+", "+dbInfo.getURLString()+", "+dbInfo.getQuery() ;
	}

	/* (non-Javadoc)
	 * @see sellerio.common.server.Slave#sendReply()
	 */
	void sendReply() throws Exception {
        ByteArrayOutputStream bstream = new ByteArrayOutputStream(50) ;
        DataOutputStream dout = new DataOutputStream(bstream) ;

        // Example: two parameters with types 4 and 12 give the ints 0, 2, 4, 12, which is sixteen
        // bytes, and one zero byte follows after the flush.
        dout.writeInt(0) ;
        dout.writeInt(nParam) ;

        for (int i = 0 ; i < nParam ; i++)
        {
           int temp = ((Integer)paramType.elementAt(i)).intValue() ;
           dout.writeInt(temp) ; 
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
            // A failed send closes the socket and then passes the error on to the caller.
            throw ex ;
        }
	}
}
