/*
 * Serves one client request to run a SQL query and return a page of its rows. The constructor
 * copies the query text, parameters, paging window and timeout from the MessageThread. run()
 * checks the user with the server, then reuses or opens a database connection through the server's
 * connection buffer. It either reads rows already cached in a DataBuffer or executes the query
 * through getValues and makeBufferedResultSet, and sendReply then writes the page, the total row
 * count and the column metadata. While the query runs, a heartbeat on the client stream cancels
 * the active statement through cancelCurrentQuery if the client disconnects; on failure, cleanup
 * acknowledges, closes the socket, logs and decrements the user counter.
 */
package sellerio.common.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import sellerio.common.network.HeartBeatServer;
import sellerio.common.network.IConnection;
import sellerio.common.paramquery.QueryInParamSet;
import sellerio.common.paramquery.QueryParser;
import sellerio.common.util.internal.CloseUtils;
import sellerio.common.util.internal.DataSet;
import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.IOUtil;
import sellerio.reportdesigner.report.CleanUpThread;
import sellerio.util.IResultSet;
import sellerio.util.QueryResultSet;

public class QBSQLSlave
{
    
    private static final Logger LOGGER = Logger.getLogger( QBSQLSlave.class.getName() );

    MessageThread messageThread;
    Server server;
    IConnection client_socket;
    
    int slaveType;
    /**
     * One DataSet per result column, indexed by row; sendReply reads cell (row i, column j) as
     * dataSet[j].elementAt(i). It starts empty, so a reply built before any load has zero columns.
     */
    DataSet[] dataSet = new DataSet[0];
    /**
     * Column metadata filled by getValues: row 0 holds labels, row 1 holds JDBC type codes boxed
     * as Integer, row 2 holds type names. It stays null until getValues has seen a result set, and
     * run() checks it before taking cached rows.
     */
    Object[][] column;
    DataBuffer iBuffer;
    
    String query;
    /**
     * displayRow and startIndex form the requested window; negative values are normalized in
     * sendReply.
     */
    int displayRow;
    int startIndex;
    /**
     * Full row count of the result, set by makeBufferedResultSet; -1 until then.
     */
    int totalRows = -1;
    /**
     * Read from the message's packageLen and applied as the JDBC query timeout (seconds), and only
     * when it is positive.
     */
    private int timeout = -1;
	private QueryInParamSet inParamSet = null;
    
    /**
     * Statement that cancelCurrentQuery cancels; it is set for plain and prepared statements but
     * not for callable ones.
     */
    private Statement currentStatement;
    //Client Calls
    
    public QBSQLSlave(MessageThread messageThread, Server server, IConnection socket) 
    {

        this.messageThread = messageThread;
        this.server=server;
        client_socket = socket;
            
        // iBuffer is the client's DataBuffer descriptor, used as the key when looking up a shared
        // buffer in the server's connection buffer.
        iBuffer = messageThread.dataBuffer;
        query = messageThread.query;
        startIndex = messageThread.startIndex;
        displayRow = messageThread.displayRow;
        timeout = messageThread.packageLen;
		inParamSet = messageThread.inParamSet;
    }

    //*******************************************************************    
    //Authentication overides and calls for security 
    //*******************************************************************    
    
    boolean authenticate(int messageType) 
    { 
        // The user counter is raised before the check; on every refusal path cleanup lowers it
        // again.
        server.userCounter(true);
        try 
        {
            // Any reply other than "OK" is treated as the error text to send back to the client
            // with code 5.
            String mess = server.userCheck(3,null,null,client_socket.getPeerAddress(),
                messageType);
            if(mess.equals("OK")) 
            {
                return true;
            } 
            else 
            {
                cleanup(5,mess);			    
                return false;
            }
        } 
        catch (Exception ex) 
        {
            cleanup(5, ex.toString());
            return false;
        }
    }

    //*******************************************************************    
    //Main
    //*******************************************************************    

    public void run() 
    {
        // Continues only if the server accepts message type 28928; otherwise authenticate has
        // already replied and closed the socket.
        if (authenticate(28928)) 
        {
            HeartBeatServer heartBeatServer = null;
            
            try 
            {                
                // The heartbeat writes to the client's output stream while the query runs, and its
                // close listener lets a lost client stop the query.
                heartBeatServer = new HeartBeatServer(client_socket.getOutputStream());
                heartBeatServer.start();
                heartBeatServer.setConnectionClosedListener(new HeartBeatServer.ConnectionClosedListener()
                {
                    
                    @Override
                    public void onConnectionClosed()
                    {
                        // Stops the running JDBC statement so the database does not keep working
                        // for a client that is gone; this may run while getValues is still
                        // executing.
                        cancelCurrentQuery();
                    }
                });
                
                // Looks for a shared buffer matching this client's buffer so its open connection
                // and cached results can be reused.
                DataBuffer dataBuffer = server.getConnectionBuffer()
                    .getDataBuffer(iBuffer);
                    
                Connection conn;

                // When there is no shared buffer or its connection is null, iBuffer is registered
                // and opens its own connection, and it becomes the buffer used below.
                if (dataBuffer == null || (conn =dataBuffer.getConnection())==null )//if connection closed
                {
                    server.getConnectionBuffer().addData(iBuffer,1);
                    conn = iBuffer.createConnection();
                    dataBuffer = iBuffer;
                }
                
                int idx;
                // getIndex returns a slot of zero or more when the same query with the same
                // parameters is already buffered; the cached rows are then read for the
                // startIndex/displayRow window.
                if ((idx=dataBuffer.getIndex(query, inParamSet)) >= 0 && column!=null) 
                {
                    dataSet = dataBuffer.getValues(idx, startIndex, displayRow);
                }
                else 
                {
                    dataSet = getValues(conn, query, inParamSet, dataBuffer);
                }
                // sendReply looks up the total row count in iBuffer, so it must point at the
                // buffer that now holds this result.
                iBuffer=dataBuffer;
                
                // Stops the heartbeat before the reply goes onto the same client stream; the
                // finally block closes it again on the failure path.
                heartBeatServer.close();
                sendReply();
            } 
            catch (Exception ex) 
            {
                ex.printStackTrace();
                cleanup(1,"Server failed to read data :"+ex.toString()+"\n");
            } 
            finally
            {
                if(heartBeatServer != null)
                {
                    heartBeatServer.close();
                }
            }
        }        
        // Runs whether or not authentication succeeded.
        iBuffer.close();
    }
    
    
    
    //*******************************************************************    
    //Get values from Query
    //*******************************************************************    

    DataSet[] getValues(Connection conn, String query, QueryInParamSet inSet, DataBuffer dataBuffer) throws Exception
    {
        // Trimming and removing comments first lets QueryParser.isCallableStmt classify the
        // statement by its real first token.
        query = query.trim();
        query=QueryParser.removeComments(query);

        boolean isResult;
        Statement stmt = null;
        // Stays "" if metadata fails, which turns off the HSQL and Hive handling below.
        String productName="";
        try {
            productName=conn.getMetaData().getDatabaseProductName();//HsqlDatabase,MySQL ,JDCONNECT
        }catch(Exception ee){}

        try {
            // Three paths are used: a callable statement, a plain Statement when there are no
            // parameters, and a PreparedStatement otherwise. With parameters, the query is
            // converted to JDBC form before it is prepared, and the values are bound before
            // execute.
            if (QueryParser.isCallableStmt(query)) {
            	if(inSet!=null) query = inSet.convertToJDBCquery(query);
                CallableStatement callstmt=conn.prepareCall(query);
                if(inSet!=null) inSet.setStmtValue(callstmt);
                // Timeout errors are ignored so drivers without timeout support still run the
                // query.
                try { if(timeout>0)callstmt.setQueryTimeout(timeout);}catch(Exception  ee) { } 
                isResult=callstmt.execute();
                stmt = callstmt;
            }
            else if(inSet == null) {
                stmt = conn.createStatement();
                try { if(timeout>0)stmt.setQueryTimeout(timeout);}catch(Exception  ee) { }

                // Recorded before execute so a cancel triggered by the heartbeat can reach the
                // statement while it is blocked.
                currentStatement = stmt;
                
                isResult=stmt.execute(query);
            }
            else{
            	query = inSet.convertToJDBCquery(query);
                PreparedStatement pStmt = conn.prepareStatement(query);
                currentStatement = pStmt;
                stmt = pStmt;
                inSet.setStmtValue(pStmt);

                try { if(timeout>0)stmt.setQueryTimeout(timeout);}catch(SQLException  ee) { } 
                isResult=pStmt.execute();
            }

            // go through results
            while(!isResult) {
                // Skips past update counts until a result set appears. For example, an INSERT then
                // a SELECT gives false with count 1, then getMoreResults returns true. An update
                // count of -1 with no result set means the results are exhausted, so a script with
                // no SELECT fails here.
                if (stmt.getUpdateCount() == -1) {
                    // no more results left
                    stmt.close();
                    throw new SQLException("No result set returned !");
                }
                isResult = stmt.getMoreResults();
            }
        }
        catch (Exception e) {
            // The statement is closed only on failure; on success it stays open because
            // QueryResultSet reads rows from it.
            CloseUtils.close(stmt);
            throw e;
        }

        ResultSetMetaData rsMetaData = null;
        ResultSet rs = stmt.getResultSet();
        // Metadata is collected only when a current result set exists; otherwise column stays
        // null.
        if(rs !=null){
            rsMetaData = rs.getMetaData();

        int cLen = rsMetaData.getColumnCount();

        column = new Object[3][cLen];
        boolean isHSQL = productName.toUpperCase().contains("HSQL");
        boolean isJTDS = conn.getMetaData() != null && conn.getMetaData().getDriverName().toUpperCase().contains("JTDS");
        boolean isHive = productName.toUpperCase().contains("HIVE");
    
        // Counts only blank HSQL labels, so the second blank column becomes Expression_1 wherever
        // it sits.
        int expCounter = 0;
        for(int j =1; j< cLen+1; j++){
            String columnName = rsMetaData.getColumnLabel(j);
            // The greedy pattern strips everything up to the last dot, e.g. "t.sales.amount"
            // becomes "amount".
            if(isHive && columnName != null) {
                // need to strip prefixes till *.colname 
                columnName = columnName.replaceAll(".*\\.", "");
            }
            column[0][j-1]=columnName;
             //HSQL returns columnLabels as "" on expressions
            if(isHSQL && column[0][j-1].equals("")) column[0][j-1]="Expression_"+(expCounter++); 
	    // For jTDS, a VARCHAR column with display size 10 is reported as DATE with type name
	    // "date" instead of the driver's values.
	    if(isJTDS && rsMetaData.getColumnType(j)== Types.VARCHAR && rsMetaData.getColumnDisplaySize(j) == 10) {
                // being jtds and being a varchar
              	column[1][j-1]=Types.DATE;
                column[2][j-1]="date";
            } else {
              	column[1][j-1]=rsMetaData.getColumnType(j);
                column[2][j-1]=rsMetaData.getColumnTypeName(j);
            }
        } 
        }

        // Wraps the still-open statement; paging and buffering happen in makeBufferedResultSet.
        IResultSet resultRS = new QueryResultSet(stmt, productName);
        
        return makeBufferedResultSet(dataBuffer, resultRS,stmt);
    }

    //*******************************************************************    

    public DataSet[] makeBufferedResultSet(DataBuffer dataBuffer,IResultSet resultRS,Statement statement)throws Exception
    {
        //Buffering has been turned off
        if(dataBuffer.nBuffer == 0)
        {
            // Without buffering, the rows are read into a standalone BufferedResultSet, only the
            // requested window is taken, the full count is kept, and the statement is closed since
            // nothing else reads from it.
            BufferedResultSet brs= new BufferedResultSet(query, inParamSet, resultRS);
            
            DataSet[]retvect=( brs).getValue(startIndex, displayRow);
            totalRows = brs.getRowCount();
            statement.close();
            return retvect;
        }
    
        // With buffering, the result is stored in dataBuffer under query plus parameters, then
        // found again by getIndex to read the window and the row count; the statement is not
        // closed here.
        dataBuffer.addData(query, inParamSet, resultRS, 1);
        BufferedResultSet brs= dataBuffer.bufferedResultSet[dataBuffer.getIndex( query,
			inParamSet)];
        DataSet[]retvect =  dataBuffer.getValues(dataBuffer.getIndex(query,
			inParamSet), startIndex,displayRow);

        totalRows = brs.getRowCount();
        return retvect;
    }
    
    //*******************************************************************
    //Format and send data .. errors are messaged to client
    //*******************************************************************

    void acknowledge(int code,String s) 
    {
        // Writes an int code followed by the message string; closing the DataOutputStream also
        // closes the client's output stream. A failure here is only logged.
        try 
        {
            DataOutputStream dout = 
                new DataOutputStream(client_socket.getOutputStream());
            dout.writeInt(code);
            IOUtil.writeString(dout,s);
            dout.close();
        } 
        catch (Exception ex) 
        {
            server.writeLog(getHeader()+
            "Failed to acknowledge client "+ex.toString(),true);
        }		
    }

    //*******************************************************************
    //*******************************************************************

    void sendReply() throws Exception 
    {
        // The reply is built in memory: int 0, rows sent plus 3, column count, the cells row by
        // row as strings, the total row count, then the column labels, type codes and type names.
        ByteArrayOutputStream bstream = new ByteArrayOutputStream(50);
        DataOutputStream dout = new DataOutputStream(bstream);
        new CleanUpThread(dataSet).start();
        dout.writeInt(0);
            
        int nCol = dataSet.length;
        int nRow = 0;
        if ( nCol > 0 ) nRow = dataSet[0].size();
        
        // A negative displayRow means every row from startIndex on; e.g. nRow 25, startIndex 10
        // gives displayRow 15.
        if( displayRow < 0) {
            displayRow = nRow - (startIndex>= 0 ? startIndex : 0);
        }

        // A window running past the end is clipped; e.g. nRow 25, startIndex 20, displayRow 10
        // gives endIndex 30, so displayRow becomes 5.
        if(startIndex >= 0) {
            if( displayRow < 0) {
                displayRow = nRow - startIndex;
            } else {
                int endIndex = startIndex + displayRow;
                displayRow = (nRow < endIndex ? nRow - startIndex : displayRow);
            }
        } else {
            if( displayRow < 0) {
                displayRow = nRow;
                startIndex = 0;
            } else {
                // A negative startIndex asks for the last page. With nRow 25 and displayRow 10,
                // the remainder 5 makes displayRow 5 and startIndex 20. With nRow 30 the remainder
                // is 0, so rows 20 to 29 are sent. displayRow 0 sends no rows.
                int tmp = displayRow == 0 ? 0 : nRow % displayRow;
                if( tmp != 0) displayRow = tmp;
                startIndex = nRow - displayRow;
            }
        }

        int endIndex = startIndex + displayRow;
        // Written value is the number of rows actually sent plus 3; e.g. 5 rows gives 8.
        dout.writeInt( (nRow < endIndex ? 
                    nRow - startIndex+ 3: displayRow+ 3) );
        dout.writeInt(nCol);
        
        // Also bounded by nRow, so a window past the data sends only the rows that exist.
        for (int i = startIndex; i < endIndex && i < nRow; i++)
        {
            for (int j =0; j<nCol; j++) 
            {
                Object obj=dataSet[j].elementAt(i);
                // Each cell is turned into a string by DataType.write and sent as a long string.
                IOUtil.writeLongString(dout, DataType.write(obj));
            }
        }
        //Get total row count fro dataBuffer
        if(iBuffer.getIndex( query, inParamSet) >= 0) {
            // A buffered result takes its count from iBuffer; otherwise totalRows from
            // makeBufferedResultSet is sent.
            dout.writeInt( iBuffer.getRowCount(iBuffer.getIndex( query, inParamSet))  );
        }else{
            dout.writeInt( totalRows  );
        }

        for (int j =0; j<nCol; j++) IOUtil.writeString(dout,column[0][j].toString());
        // Type codes must be Integer; getValues stores them autoboxed.
        for (int j =0; j<nCol; j++) dout.writeInt(((Integer)column[1][j]).intValue());
        for (int j =0; j<nCol; j++) IOUtil.writeString(dout,column[2][j].toString());
        
        try 
        {
            // The payload goes out in one write, followed by a single zero byte. On failure the
            // socket is closed and the error is rethrown to run(), which reports it through
            // cleanup.
            client_socket.getOutputStream().write(bstream.toByteArray());
            client_socket.getOutputStream().flush();
            client_socket.getOutputStream().write(0);
            client_socket.getOutputStream().flush();
        }
        catch(Exception ex) 
        {
            client_socket.close();
            throw ex;
        } 
    }
    
    //*******************************************************************
    //Error and Log handling
    //*******************************************************************
    
    void cleanup(int code,String err) { cleanup(code,err,true); }
    
    //*******************************************************************

    void cleanup(int code,String err,boolean ack) 
    {
        // The acknowledgement is optional; errors closing the socket are ignored. The log entry is
        // marked as an error when code is non-zero, and the counter decrement balances
        // authenticate's increment.
        if(ack) acknowledge(code,err);
        try { client_socket.close(); } catch (Exception e) {}
        server.writeLog(getHeader()+err,code!=0);	
        server.userCounter(false);
    }
    
    //*******************************************************************

    String getHeader()
    {
        // Log prefix with the current time, the peer host and the message's infile.
        return "["+(new Date()).toString()+" from "+
            (client_socket != null ? client_socket.getPeerHost() : "Unknown")+
            "]\nInput : "+messageThread.infile+" -- ";
    }

    /**
     * Cancel the current query, if there is an active Statement
     */
    void cancelCurrentQuery()
    {
        // Does nothing before getValues has stored a statement; cancel failures are logged at FINE
        // and swallowed.
        if( currentStatement != null)
        {
            LOGGER.finest("Canceling query");
            try
            {
                currentStatement.cancel();
            }
            catch ( SQLException sqlEx )
            {
                LOGGER.log( Level.FINE, "Failed to cancel query", sqlEx);
            }
        }
    }
}
