/*
 * Serves a data request by running the SQL in dbInfo and serializing the result for the client.
 * getResultSet picks the source: a cached window from a shared DataBuffer, a JDBC-ODBC bridge
 * query routed through an external service over a callback socket, or a live JDBC statement. Both
 * retrieveResult and getResultFromService pass their rows through makeBufferedResultSet and
 * optional transposing. readData drives the request, closes unbuffered connections and turns
 * failures into a coded reply through cleanup. ServiceResultSet decodes the service's row stream
 * with readObject.
 */
package sellerio.common.server;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;

import sellerio.common.network.IConnection;
import sellerio.common.paramquery.QueryParser;
import sellerio.common.util.internal.DBInfoBasic;
import sellerio.common.util.internal.IOUtil;
import sellerio.util.IRSMetaData;
import sellerio.util.IResultSet;
import sellerio.util.QueryResultSet;
import sellerio.util.internal.TransposeRS;

public class SQLSlave extends DataSlave {

    ByteArrayOutputStream bstream;
    DataOutputStream dout;
    boolean directODBC = false;
	Connection conn;
    protected DBInfoBasic dbInfo;
    protected boolean transposeData = false;
	protected boolean[] transposeCol;
    DataBuffer dataBuffer;

    public SQLSlave(MessageThread messageThread, Server server, IConnection socket) {
        super(messageThread,server,socket);
        dbInfo = messageThread.dbInfo;
        transposeData = messageThread.transposeData;
        transposeCol = messageThread.transposeCol;
    }

    IResultSet getResultSet()throws Exception
    {
        // This fresh buffer is sized by ConnectionBuffer. With buffering off it is only used to
        // refresh the connection buffer. With buffering on it is handed to getDataBuffer, and the
        // result, which may be null, replaces it.
        dataBuffer = new DataBuffer(ConnectionBuffer.getBufferSize(), dbInfo);

        if(!messageThread.useDBbuffer)
            connectionBuffer.refresh(dataBuffer);

        if(Server.showMonitor)
            Server.sm.totalQuery++;

        if (messageThread.useDBbuffer) {
            
        
            dataBuffer = connectionBuffer.getDataBuffer(dataBuffer);
            int idx=-1;
            if (dataBuffer != null &&
                (idx=dataBuffer.getIndex(dbInfo.getQuery(), messageThread.inParamSet))>=0) {

                // A hit asks the buffer for the window given by startIndex and displayRow.
                // Transposing happens after that, so the buffer holds untransposed rows.
                IResultSet irs = dataBuffer.getResultSet(idx, messageThread.startIndex, messageThread.displayRow);
                if (irs != null) {
                    if (transposeData)//transpose data when needed
                        irs = TransposeRS.doTranspose(irs, transposeCol);
                    if(Server.showMonitor)
                        Server.sm.bufferQuery++;
                    return irs;
                }
            }
        }

        if (dbInfo.getQuery() != null && !dbInfo.getQuery().trim().equals("")) {

            // The service route is used only in service mode, without JNDI and with the JDBC-ODBC
            // bridge driver. Parameterized queries are refused there because the request carries
            // only the raw query text.
            if (server.service && !dbInfo.isUseJNDIDataSource() &&
                dbInfo.getDriverName().equals("sun.jdbc.odbc.JdbcOdbcDriver")) {

                int sindex;
                if ((sindex = dbInfo.getURLString().indexOf("jdbc:odbc:")) < 0) {
                    throw new IOException("URL must start with jdbc:odbc: for using Jdbc-Odbc bridge !");
                }
                
                if (messageThread.hasParameters)
                    throw new IllegalArgumentException ("Service does not support parameterized query!");

                // substring(10) drops the first ten characters, the length of jdbc:odbc:.
                return getResultFromService(dbInfo.getURLString().substring(10),
                                                        dbInfo.getUserID(), dbInfo.getPassword(),
                                                        dbInfo.getQuery());
            } else {
                // Without buffering, each request opens a new connection, which readData closes.
                // With buffering, the buffer's connection is reused unless the buffer or its
                // connection is missing or the connection is closed. In that case a new buffer is
                // registered, with 4 when filterData is set and 1 otherwise, and it holds the new
                // connection.
                if (!messageThread.useDBbuffer) {
                    conn = dbInfo.openConnection();
                } else if (dataBuffer == null ||
                    (conn = dataBuffer.getConnection()) == null ||
                    conn.isClosed()) {

                    dataBuffer = new DataBuffer(ConnectionBuffer.getBufferSize(),dbInfo);
                    connectionBuffer.addData(dataBuffer, messageThread.filterData?4:1);
                    
                    conn = dbInfo.openConnection();
                    dataBuffer.setConnection(conn);
                }

                return retrieveResult(conn,dbInfo.getQuery());
            }
        } else {
            // A blank or empty query ends here; readData then reports just this message because
            // conn is still null.
            throw new Exception("Empty query !");
        }
    }

    public byte[] readData()
    {    	
        try {
            
			IResultSet rs = getResultSet();
            byte[] outBuf = writeToBuffer(rs);
        
            try { rs.close(); } catch (Exception e) {}
            if (conn != null && !messageThread.useDBbuffer) closeConnection();
            return outBuf;

        } catch (Exception ex) {

            // A non-null conn means the connection opened and the query failed; otherwise the
            // failure happened while connecting, unless the query was empty.
            if (conn != null) {
                if (!messageThread.useDBbuffer)
                    closeConnection();
            	// With buffering on, the connection is left open because the shared DataBuffer
            	// holds it.
            	cleanup(1,"Failed to retrieve data.\n " + ex.getMessage() + "\n", true);
            } else {
                if (dbInfo.getQuery() != null && !dbInfo.getQuery().trim().equals(""))
                    cleanup(1,"Failed to connect to database\n " + ex.getMessage() + "\n", true);
                else
                    cleanup(1,ex.getMessage() + "\n", true);
            }
        } catch (OutOfMemoryError err) {

            // OutOfMemoryError is caught before Error so it gets its own code 2; every other Error
            // gets -1.
            err.printStackTrace();
            cleanup(2,err.toString() + "\n");
        } catch (Error err) {

            err.printStackTrace();
            cleanup(-1,err.toString() + "\n");
        } finally {
        
            if (conn != null && !messageThread.useDBbuffer) closeConnection();
        }

        // Null tells the caller that no data was produced and that cleanup has already handled the
        // failure.
        return null;
    }

    void closeConnection() {
    	try { conn.close(); } catch (Exception e) {}
    }

    void cleanup(int code, String err, boolean ack) {
        if (ack)
            acknowledge(code, err);
        try {
        
        	client_socket.close();
        } catch (Exception e) {
        }

        // Failures on the service route are not flagged as errors in the log, because directODBC
        // is set there.
        server.writeLog(getHeader() + err, !directODBC && code != 0); 
        server.userCounter(false);
    }

    String getHeader() {
        return "[" + new Date().toString() + " from " + ((client_socket!=null)?client_socket.getPeerHost():"Unknown") + "]\n"+
                "JNDI Name =" + dbInfo.getJNDIName()+
                ", Database : " + dbInfo.getURLString() + ", Driver = " + dbInfo.getDriverName() +
                        "\nquery = " +dbInfo.getQuery()+" -- ";
    }

    /**
     * Runs the query with one of three statement kinds, then moves past update counts to the first
     * result set. Example: if a batch's first result is an update count of 3, getMoreResults moves
     * on to the next result. Once the count is -1 with no result set, the statement is closed and
     * an SQLException is thrown.
     */
    IResultSet retrieveResult(Connection conn, String query) throws Exception {

        query = query.trim();
        boolean isResult = false;
        Statement stmt = null;
        String productName = "";

        try {

            // The product name lookup is best effort; if it fails, QueryResultSet gets an empty
            // name.
            productName = conn.getMetaData().getDatabaseProductName();
        } catch (Exception ex) {
        }

        // Callable statements are detected from the text first, so a parameterized call still goes
        // through prepareCall after convertToJDBCquery rewrites the text.
        if (QueryParser.isCallableStmt(query)) {
            if (messageThread.hasParameters)
                query = messageThread.inParamSet.convertToJDBCquery(query);
            CallableStatement callstmt = conn.prepareCall(query);
            if (messageThread.hasParameters)
                messageThread.inParamSet.setStmtValue(callstmt);
            isResult = callstmt.execute();
            stmt = callstmt;
        } else if (messageThread.hasParameters) {
            query = messageThread.inParamSet.convertToJDBCquery(query);
            PreparedStatement pStmt = conn.prepareStatement(query);
            messageThread.inParamSet.setStmtValue(pStmt);
            isResult = pStmt.execute();
            stmt = pStmt;
        } else {
            try {
                stmt = conn.createStatement();
                isResult = stmt.execute(query);
            } catch (Exception ex) {
                // The statement is closed before rethrowing, so a failed plain query does not
                // leave it open.
                if (stmt != null) {
                    try {

                        stmt.close();
                    } catch (Exception ex2) {
                    }
                }
                throw ex;
            }
        }

        while (!isResult) {

            if (stmt.getUpdateCount() == -1) {

                stmt.close();
                throw new SQLException("No result set returned !");
            } else
                isResult = stmt.getMoreResults();
        }

        IResultSet resultRS = new QueryResultSet(stmt, productName);
        // Buffering happens before transposing, so a later cache hit can transpose the stored rows
        // the same way.
        resultRS = makeBufferedResultSet(resultRS);
        if (messageThread.transposeData)
            resultRS = TransposeRS.doTranspose(resultRS, transposeCol);

        return resultRS;
    }
    
    public IResultSet makeBufferedResultSet(IResultSet resultRS) throws Exception
    {
        // With no buffer, or one of size zero, the live result set is returned without windowing.
        if (dataBuffer == null || dataBuffer.nBuffer == 0) {
		    return resultRS;
		}

        // The result is stored under the query and the parameter set, then read back as the window
        // given by startIndex and displayRow.
        dataBuffer.addData(dbInfo.getQuery(), messageThread.inParamSet, resultRS, messageThread.filterData?4:1);

        return dataBuffer.getResultSet(dbInfo.getQuery(), messageThread.inParamSet,
                                       messageThread.startIndex, messageThread.displayRow);
    }

    IResultSet getResultFromService(String url, String username, String password, String query) throws Exception {

        Socket client_socket2 = null;
        directODBC = true;
        // Port 0 lets the system choose a free port; that port is sent in the request so the
        // service can connect back.
        ServerSocket socket2 = new ServerSocket(0);
        int portno = socket2.getLocalPort();
        try {

            ByteArrayOutputStream bs3 = new ByteArrayOutputStream(100);
            DataOutputStream dout3 = new DataOutputStream(bs3);
            dout3.writeInt(portno);
            Server.writeString(dout3, url);
            Server.writeString(dout3, username);
            Server.writeString(dout3, password);
            Server.writeString(dout3, query);

            // The request goes to standard output as a one-byte tag 52, a short length and the
            // payload. The length adds 3 for the tag and length bytes, so a 40-byte payload is
            // sent with a length of 43.
            DataOutputStream dout2 = new DataOutputStream (System.out);
            dout2.writeByte(52);
            byte[] barray = bs3.toByteArray();
            dout2.writeShort(barray.length + 3);
            dout2.write(barray);
            dout2.flush();

            // Blocks until the service connects; the listener is closed after this single
            // connection.
            client_socket2 = socket2.accept();
            socket2.close();

            IResultSet resultRS = new ServiceResultSet(client_socket2);
            resultRS = makeBufferedResultSet(resultRS);
            if (messageThread.transposeData)//transpose data when needed
                resultRS = TransposeRS.doTranspose(resultRS, transposeCol);

            return resultRS;
        } catch (IOException ex) {

            // On an I/O failure both sockets are closed before rethrowing, and errors while
            // closing are ignored.
            try {

                if (client_socket2 != null)
                    client_socket2.close();
                socket2.close();
            } catch (IOException ex2) {
            }
            throw ex;
        }
    }

    /**
     * Decodes one value for the given java.sql.Types code. A lead byte of 48 means SQL NULL, and
     * for BIT a second byte of 49 means true. BIGINT, DECIMAL and NUMERIC arrive as strings. Dates
     * come as shorts, with the year and month shifted to the offsets the deprecated constructors
     * expect; they are read in order because Java evaluates arguments left to right. TIMESTAMP
     * ends with an int of nanoseconds. Unknown types consume one byte and yield null.
     */
    Object readObject(DataInputStream in, int dtype) throws IOException {

        byte b = in.readByte();

        if (b == 48) return null;

        switch (dtype) {

            case Types.BIT:
                b = in.readByte();
                return b == 49 ? new Boolean(true) : new Boolean(false);
            case Types.TINYINT:
                b = in.readByte();
                return new Byte(b);
            case Types.VARCHAR:
            case Types.CHAR:
            case Types.LONGVARCHAR:
                String s = IOUtil.readString(in, false);
                return s;
            case Types.INTEGER:
                return new Integer(in.readInt());
            case Types.BIGINT:
                s = IOUtil.readString(in, false);
                return Long.valueOf(s);
            case Types.SMALLINT:
                return new Short(in.readShort());
            case Types.DECIMAL:
            case Types.NUMERIC:
                s = IOUtil.readString(in, false);
                return new BigDecimal(s);
            case Types.REAL:
                return new Float(in.readFloat());
            case Types.FLOAT:
            case Types.DOUBLE:
                return new Double(in.readDouble());
            case Types.DATE:
                return new java.sql.Date(in.readShort() - 1900,
                                         in.readShort() - 1,
                                         in.readShort());
            case Types.TIME:
                return new Time(in.readShort(),
                                         in.readShort(),
                                         in.readShort());
            case Types.TIMESTAMP:
                return new Timestamp(in.readShort() - 1900,
                                         in.readShort() - 1,
                                         in.readShort(),
                                         in.readShort(),
                                         in.readShort(),
                                         in.readShort(),
                                         in.readInt());
            default:
                /* unsupported type: skip one byte */
                in.readByte();
        }

        return null;
    }
    /**
     * Reads the service's reply: a lead byte, then either error text or a header with the column
     * count and each column's name, table and type. Rows follow, each preceded by a byte where 49
     * means another row comes. Column numbers are 1-based as in JDBC, and the object serves as its
     * own metadata.
     */
    class ServiceResultSet implements IResultSet, IRSMetaData {

        Socket sock;
        DataInputStream din;
        String[] colNames;
        String[] tblNames;
        String[] colTypeNames;
        int [] colTypes;
        Object[] data;

        public ServiceResultSet(Socket s) throws IOException {

            sock = s;
            din = new DataInputStream(sock.getInputStream());

            if (din.readByte() == 101) { //Error message

                // The error text is read in one call of up to 1024 bytes, and the last two bytes
                // are dropped.
                byte[] b = new byte[1024];
                int len = din.read(b);
                throw new IOException(new String(b, 0, len - 2)); //-2 is for \r\n
            }

            int nCol = din.readShort();
            colNames = new String[nCol];
            tblNames = new String[nCol];
            colTypeNames = new String[nCol];
            colTypes = new int[nCol];
            data = new Object[nCol];
            for (int i = 0; i < nCol; i++) {

                colNames[i] = IOUtil.readString(din, false);
                tblNames[i] = IOUtil.readString(din, false);
                colTypes[i] = din.readShort();
            }
        }

        public boolean next()throws IOException {

            if (din.readByte() == 49) {

                for (int i = 0; i < data.length; i++)
                    data[i] = readObject(din, colTypes[i]);
                return true;
            }
            return false;
        }

        public void close() throws IOException {

            din.close();
            sock.close();
        }

        public Object getObject(int colNo) {
            return data[colNo-1];
        }

        public IRSMetaData getMetaData() {
            return this;
        }

        public int getColumnCount() {
            return colNames.length;
        }

        public String getColumnName(int col) {
            return colNames[col - 1];
        }

        public String getTableName(int col) {
            return tblNames[col - 1];
        }

        public int getColumnType(int col) {
            return colTypes[col - 1];
        }
    }
}
