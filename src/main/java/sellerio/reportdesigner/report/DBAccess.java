package sellerio.reportdesigner.report;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import sellerio.common.client.ServerMessage;
import sellerio.common.network.IConnection;
import sellerio.common.paramquery.QueryFileInfo;
import sellerio.common.paramquery.QueryInParamSet;
import sellerio.common.paramquery.QueryParser;
import sellerio.common.util.internal.DBInfoBasic;
import sellerio.common.util.internal.QbCallableStatement;
import sellerio.common.util.internal.QbConnection;
import sellerio.queryproc.IQueryProc;
import sellerio.queryproc.IQueryProcFactory;
import sellerio.queryproc.filter.EqFilter;
import sellerio.queryproc.filter.FilterResultSet;
import sellerio.queryproc.filter.RunSimpleFilter;
import sellerio.reportdesigner.util.IResultSet;
import sellerio.reportdesigner.util.QueryResultSet;
import sellerio.util.internal.IOUtil;
import sellerio.reportdesigner.util.internal.TransposeRS;

/**
 * Builds column data for reports from a database query, either by sending the request to a remote
 * server or by running the query over a local JDBC connection, then applying transpose, equality
 * filters and preprocessing. A one-way retrieval keeps the local result set open, so that the
 * report reads it block by block (ColDataBuffer) until cleanOneWayResultSet closes it.
 */
public
class DBAccess {
    private static final Logger LOGGER = Logger.getLogger(
        DBAccess.class.getName());

    /**
     * Retrieves a result form a database.
     * 
     * @param parameters The query parameters.
     * @param dbInfo The database information.
     * @param useDBbuffer If true, data is held in the server.
     * @param transposeData It true, transpose rows to columns.
     * @param transposeCol If true, the column is transposed.
     * @param filtInfo A filter condition input object.
     * @param procInfo Preprocess information object.
     * @return an array of column objects.
     * @exception Exception thrown in case of error.
     */
    static 
    public ColData[] retrieveResult(Vector parameters, 
                                    DBInfoBasic dbInfo,
                                    boolean useDBbuffer,
                                    boolean transposeData, 
                                    boolean[] transposeCol,
                                    FilterInfo filtInfo, 
                                    PreprocInfo procInfo) throws Exception {
        // Starts at row 0; a displayRow of -1 asks for all rows.
        return retrieveResult(parameters, dbInfo, useDBbuffer, transposeData, transposeCol,
                              filtInfo, procInfo, 0, -1);
    }

    /**
     * Retrieves a result from a database.
     * 
     * @param parameters The query parameters.
     * @param dbInfo The database information.
     * @param useDBbuffer If true, data is held in the server.
     * @param transposeData It true, transpose rows to columns.
     * @param transposeCol If true, the column is transposed.
     * @param filtInfo A filter condition input object.
     * @param procInfo Preprocess information object.
     * @param startIndex Starting row number.
     * @param displayRow Number of rows, returns all rows if this value is -1.
     * @return an array of column objects.
     * @exception Exception thrown in case of error.
     */
    static
    public ColData[] retrieveResult(Vector parameters, 
                                    DBInfoBasic dbInfo,
                                    boolean useDBbuffer,
                                    boolean transposeData, 
                                    boolean[] transposeCol,
                                    FilterInfo filtInfo, 
                                    PreprocInfo procInfo,
                                    int startIndex, 
                                    int displayRow) throws Exception {
        // No null-handle column is drawn by default.
        return retrieveResult(parameters, dbInfo, useDBbuffer, transposeData, transposeCol,
                              filtInfo, procInfo, startIndex, displayRow, false, null);
    }

    /**
     * Retrieves a result from a database.
     *
     * @param oneWay If true, a local result set stays open for the next block of rows.
     */
    static
    public ColData[] retrieveResult(Vector parameters,
                                    DBInfoBasic dbInfo,
                                    boolean useDBbuffer,
                                    boolean transposeData,
                                    boolean[] transposeCol,
                                    FilterInfo filtInfo,
                                    PreprocInfo procInfo,
                                    boolean oneWay) throws Exception {
        // A one-way read starting at row 0 with no row limit.
        return retrieveResult(parameters, dbInfo, useDBbuffer, transposeData, transposeCol,
                              filtInfo, procInfo, 0, -1, oneWay);
    }

    /**
     * Retrieves displayRow rows from startIndex on. With oneWay, a local query runs once and each
     * later call reads the next displayRow rows of its still open result set.
     */
    static
    public ColData[] retrieveResult(Vector parameters,
                                    DBInfoBasic dbInfo,
                                    boolean useDBbuffer,
                                    boolean transposeData,
                                    boolean[] transposeCol,
                                    FilterInfo filtInfo,
                                    PreprocInfo procInfo,
                                    int startIndex,
                                    int displayRow,
                                    boolean oneWay) throws Exception {
        // One-way reading applies only in local mode; otherwise every call runs the query again
        // for the requested range.
        if (!oneWay || ServerMessage.useServer)
            return retrieveResult(parameters, dbInfo, useDBbuffer, transposeData, transposeCol,
                                  filtInfo, procInfo, startIndex, displayRow);
        // The open result set is a static shared by all callers, so only one one-way retrieval can
        // be active at a time.
        synchronized (DBAccess.class) {
            // Only the first call runs the query; later calls ignore their parameters, dbInfo and
            // startIndex and go on from where the last block stopped.
            if (oneWayResultSet == null) {
                Connection conn = dbInfo.openConnection();
                try {
                    oneWayResultSet = getResultSetFromLocal(parameters, conn, dbInfo.getQuery(),
                            transposeData, transposeCol, filtInfo, procInfo, false, null);
                } catch (Exception ex) {
                    if (dbInfo.isCloseConnectionEnabled())
                        conn.close();
                    throw ex;
                }
                // The connection is kept for cleanOneWayResultSet only when dbInfo lets it be
                // closed; otherwise it is left open for its owner.
                oneWayConnection = dbInfo.isCloseConnectionEnabled() ? conn : null;
                // Rows before startIndex are read and dropped; the skip stops early when the data
                // has fewer rows.
                for (int i = 0; i < startIndex && oneWayResultSet.next(); i++)
                    ;
            }
            final IResultSet rs = oneWayResultSet;
            // The rows are read through a view whose close leaves the result set open.
            IResultSet block = new IResultSet() {
                public boolean next() throws Exception { return rs.next(); }
                public void close() { }
                public Object getObject(int colNo) throws Exception { return rs.getObject(colNo); }
                public sellerio.reportdesigner.util.IRSMetaData getMetaData() throws Exception { return rs.getMetaData(); }
            };
            // Reads up to displayRow rows from the current position, or all the rest when it is
            // -1.
            return ColData.getColData(block, 0, displayRow);
        }
    }

    /**
     * Retrieves the result as a result set. With oneWay, a local query's rows are read from the
     * database as the caller steps through them, instead of all being held in columns first.
     */
    static
    public IResultSet retrieveIResultSet(Vector parameters,
                                         DBInfoBasic dbInfo,
                                         boolean useDBbuffer,
                                         boolean transposeData,
                                         boolean[] transposeCol,
                                         FilterInfo filtInfo,
                                         PreprocInfo procInfo,
                                         int startIndex,
                                         int displayRow,
                                         boolean oneWay) throws Exception {
        if (!oneWay || ServerMessage.useServer)
            return ColData.getResultSet(retrieveResult(parameters, dbInfo, useDBbuffer, transposeData,
                    transposeCol, filtInfo, procInfo, startIndex, displayRow));
        // Each call opens its own connection and result set; nothing is shared with the one-way
        // fields.
        final Connection conn = dbInfo.openConnection();
        final boolean closeConn = dbInfo.isCloseConnectionEnabled();
        final IResultSet rs;
        try {
            rs = getResultSetFromLocal(parameters, conn, dbInfo.getQuery(),
                    transposeData, transposeCol, filtInfo, procInfo, false, null);
            for (int i = 0; i < startIndex && rs.next(); i++)
                ;
        } catch (Exception ex) {
            if (closeConn)
                conn.close();
            throw ex;
        }
        // When the connection may not be closed, rs is returned as is and closing it leaves the
        // connection open.
        if (!closeConn)
            return rs;
        // Closing the returned result set also closes its connection.
        return new IResultSet() {
            public boolean next() throws Exception { return rs.next(); }
            public void close() throws Exception {
                try { rs.close(); } finally { conn.close(); }
            }
            public Object getObject(int colNo) throws Exception { return rs.getObject(colNo); }
            public sellerio.reportdesigner.util.IRSMetaData getMetaData() throws Exception { return rs.getMetaData(); }
        };
    }

    private static IResultSet oneWayResultSet;
    private static Connection oneWayConnection;

    /**
     * Closes the result set that a one-way retrieval keeps open, and its connection.
     */
    static
    public synchronized void cleanOneWayResultSet() {
        try {
            // Each close has its own try, so a failure on the result set still lets the connection
            // close, and both fields are always cleared.
            if (oneWayResultSet != null)
                oneWayResultSet.close();
        } catch (Exception ex) {
            LOGGER.log(Level.FINEST, "Failed to close the one-way result set", ex);
        }
        try {
            if (oneWayConnection != null)
                oneWayConnection.close();
        } catch (Exception ex) {
            LOGGER.log(Level.FINEST, "Failed to close the one-way connection", ex);
        }
        oneWayResultSet = null;
        oneWayConnection = null;
    }

    /**
     * Retrieves a result from a database.
     * 
     * @param parameters The query parameters.
     * @param dbInfo The database information.
     * @param useDBbuffer If true, data is held in the server.
     * @param transposeData It true, transpose rows to columns.
     * @param transposeCol If true, the column is transposed.
     * @param filtInfo A filter condition input object.
     * @param procInfo Preprocess information object.
     * @param startIndex Starting row number.
     * @param displayRow Number of rows, returns all rows if this value is -1.
     * @param isDrawNullColumn If true, draws a "null handle" column.
     * @param nullColumnName The "null handle" column name.
     * @return an array of column objects.
     * @exception Exception thrown in case of error.
     */
    static
    public ColData[] retrieveResult(Vector parameters, 
                                    DBInfoBasic dbInfo,
                                    boolean useDBbuffer,
                                    boolean transposeData, 
                                    boolean[] transposeCol,
                                    FilterInfo filtInfo, 
                                    PreprocInfo procInfo,
                                    int startIndex, 
                                    int displayRow,
                                    boolean isDrawNullColumn,
                                    String nullColumnName)  throws Exception {
        // Server mode: the request is serialised into a byte message and the server returns the
        // column data already processed.
        if (ServerMessage.useServer == true) {
            ByteArrayOutputStream bstream = new ByteArrayOutputStream(50);
        DataOutputStream dout = new DataOutputStream(bstream);
        int messageType = -1;
        // The short message type tells the server whether filter and preprocess sections follow;
        // the field order written below must match what the server reads.
        if (filtInfo == null && procInfo == null) {
            dout.writeShort(24097);
            messageType = 24097;
        }
        else {
            dout.writeShort(27587);
            messageType = 27587;
        }
        // The fields below follow in a fixed order after the message type.
        dbInfo.write(dout);
        boolean hasParameter = QueryFileInfo.hasParameter(parameters);
        dout.writeBoolean(hasParameter);
        // Only the first QueryInParamSet found in the vector is sent; any later ones are ignored.
        if (hasParameter)  // write only the first IN parameter set
           findInParam(parameters).write(dout); 

        dout.writeBoolean(useDBbuffer);
        dout.writeBoolean(transposeData);
        IOUtil.writeBooleans(dout, transposeCol);

        dout.writeInt(startIndex);
        dout.writeInt(displayRow);
        dout.writeBoolean(isDrawNullColumn);
        IOUtil.writeStr(dout, nullColumnName);

        // The filter and preprocess flags and objects are written only for the extended message
        // type, so the plain type carries no trailing fields.
        if (messageType == 27587) {
            dout.writeBoolean((filtInfo != null));
            if (filtInfo != null)
                filtInfo.writeAsStream(dout);
            dout.writeBoolean((procInfo != null));
            if (procInfo != null)
                procInfo.writeAsStream(dout);
        }

        IConnection socket = null;
        byte[] indata = null;
        try {
            socket = ServerMessage.createConnection();
            byte[] array = bstream.toByteArray();
            // The content length is set before the body is written so the connection can frame the
            // request.
            socket.setContentLength(array.length);
            socket.getOutputStream().write(array);
            socket.getOutputStream().flush();
        }
        catch (Exception ex) {
            // socket is still null if createConnection itself failed, so it is closed only when it
            // was opened.
            if (socket != null)
                socket.close();
            LOGGER.log(Level.SEVERE, "Failed to contact EspressManager at " + ServerMessage.getServerInfo(), ex);
            throw new IOException("Failed to contact EspressManager at " + ServerMessage.getServerInfo() + " " +
                    ex.getMessage());
        }
        
        try {
            DataInputStream instream = new DataInputStream(socket.getInputStream());
            // A non-zero code means the server reports an error; the error text follows the code
            // in the stream and becomes the SQLException message.
            int code = instream.readInt();
            if (code != 0)
                throw new SQLException(IOUtil2.getErrorString(code) +
                                       "\n"  + IOUtil.readString(instream, true));
            // The reply body is length-prefixed; readFully blocks until every byte arrives or
            // throws EOFException on a short stream.
            indata = new byte[instream.readInt()];
            instream.readFully(indata, 0, indata.length);
            // Stream and socket are closed here only on success; the catch blocks close the socket
            // on failure.
            instream.close();
            socket.close();
        }
        catch (Exception ex) {
            // make sure connection to server is closed
            try {socket.close();}
            catch (Exception ex2) {LOGGER.log(Level.FINEST, "Failed to close socket", ex2);}
            LOGGER.log(Level.FINE, "Failed to read data from remote server", ex);
            // The original exception is rethrown unchanged after the socket is closed.
            throw ex;
        }
        catch (Error err) {
             // make sure connection to server is closed
            try {socket.close();}
            catch (Exception ex2) {LOGGER.log(Level.FINEST, "Failed to close socket", ex2);}        
            // Errors such as OutOfMemoryError from a large length prefix are turned into
            // SQLException so callers only see exceptions.
            LOGGER.log(Level.FINE, "Failed to read data from remote server", err);
            // Throw a SQL exception
            throw new SQLException(err.toString());
        }

        // Parsing happens after the socket is closed, from the fully buffered reply.
        DataInputStream binput = new DataInputStream(new ByteArrayInputStream(indata));
        return DataFileInput.getColDataFromStream(binput);
    
        }   else {
        // Local mode: the query runs directly on a connection opened from dbInfo.
        Connection conn = dbInfo.openConnection();
        try {
                       
            IResultSet rs = getResultSetFromLocal(parameters, 
                                          conn, 
                                          dbInfo.getQuery(),
                                          transposeData, 
                                          transposeCol,
                                          filtInfo, 
                                          procInfo,
                                          isDrawNullColumn,
                                          nullColumnName);    

            // The third argument is an end index, e.g. startIndex 100 and displayRow 50 pass 150;
            // any negative displayRow passes -1 for all rows.
            return ColData.getColData(rs, startIndex, displayRow < 0 ? -1 : startIndex + displayRow);        
        }
        finally {
            // The connection is closed only when dbInfo allows it, so a shared connection stays
            // open for its owner.
            if (dbInfo.isCloseConnectionEnabled())
                conn.close();
        }
        }    
    }

    private
    static
    IResultSet getResultSetFromLocal(Vector parameters, 
                                            Connection conn,
                                            String query, 
                                            boolean transposeData, 
                                            boolean[] transposeCol,
                                            FilterInfo filtInfo,
                                            PreprocInfo procInfo,
                                            boolean isDrawNullColumn,
                                            String nullColumnName) throws Exception {
        // Runs the query, skips update counts until a result set appears, and passes it through
        // processResultSet.
        query = query.trim();
        boolean hasParameter = QueryFileInfo.hasParameter(parameters);
        String productName = "";
        try {
            // The product name is optional; if metadata cannot be read it stays an empty string
            // and the query still runs.
            productName = conn.getMetaData().getDatabaseProductName();
        } 
        catch (Exception ex) {
            LOGGER.fine("Failed to read meta data from Connection");
        }
        boolean isResult;
        Statement stmt;
        if (QueryParser.isCallableStmt(query)) {
            // findInParam returns null when the vector holds no QueryInParamSet, so it is called
            // only after hasParameter.
            if (hasParameter) // convert to JDBC format if necessary
                query = findInParam(parameters).convertToJDBCquery(query);
            CallableStatement callstmt;
            // Connections that are not QbConnection get their callable statement wrapped in
            // QbCallableStatement instead of calling prepareCall.
            if (conn instanceof QbConnection)
                callstmt = conn.prepareCall(query);
            else
                callstmt = new QbCallableStatement(conn, query);
            // Values are bound only after the query is converted to JDBC form, so parameter
            // positions match the placeholders.
            if (hasParameter) 
                findInParam(parameters).setStmtValue(callstmt);  
            isResult = callstmt.execute();
            stmt = callstmt;
        }
        else if (QueryParser.isPreparedStmt(query)) {
            if (hasParameter) // convert to JDBC format if necessary
                query = findInParam(parameters).convertToJDBCquery(query);
            PreparedStatement pStmt = conn.prepareStatement(query);
            if (hasParameter) 
                findInParam(parameters).setStmtValue(pStmt);  
            isResult = pStmt.execute();
            stmt = pStmt;
        }
        else {
            // A plain statement gets no bound values, so any parameters are not used for it.
            stmt = conn.createStatement();
            isResult = stmt.execute(query);
        }

        // Update counts from the statement are skipped; when getUpdateCount returns -1 there are
        // no results left, so a query that yields no result set fails here.
        while (!isResult) {
            if (stmt.getUpdateCount() == -1) {
                // The statement is closed before throwing, since no result set will take it over.
                stmt.close();
                throw new SQLException("No result set return !");
            }
            isResult = stmt.getMoreResults();                
        }
        
        // productName is empty when the metadata could not be read.
        IResultSet rs = new QueryResultSet(stmt, productName);
        return processResultSet(rs, true, transposeData, transposeCol, filtInfo, procInfo,
                                isDrawNullColumn, nullColumnName);                  
    }

    static public 
    IResultSet processResultSet(IResultSet rs, 
                                 boolean isFromDatabase,
                                 boolean transposeData, 
                                 boolean[] transposeCol,
                                 FilterInfo filtInfo,
                                 PreprocInfo procInfo) throws Exception {
        // Variant without a null-handle column.
        return processResultSet(rs, isFromDatabase, transposeData, transposeCol,
                                filtInfo, procInfo, false, null);
    }

    /**
     * Order matters: transpose first, then filter on the transposed columns, then preprocess the
     * filtered rows.
     */
    static public 
    IResultSet processResultSet(IResultSet rs, 
                                 boolean isFromDatabase,
                                 boolean transposeData, 
                                 boolean[] transposeCol,
                                 FilterInfo filtInfo,
                                 PreprocInfo procInfo, 
                                 boolean drawNullColumn, 
                                 String nullHandleName) throws Exception {
        if (transposeData) rs = TransposeRS.doTranspose(rs, transposeCol);

        if (filtInfo != null) {
            RunSimpleFilter rsf = new RunSimpleFilter();
            int[] compareOp = filtInfo.getCompareOp();
            int[] colIndex = filtInfo.getColIndex();
            Object[] value = filtInfo.getValue();
            // Conditions are ANDed; entries whose compare op is not 0 are dropped, so the filter
            // can only narrow by equality.
            for (int i = 0; i < filtInfo.getSize(); i++) {
                // only equality conditions are applied
                if ( compareOp[i] == 0 )
                    rsf.andCondition(new EqFilter(colIndex[i], value[i]));
            }
            // The filter works on a sellerio.util view and its output is wrapped back, so rs is a
            // ReportResultSet afterwards, which the cast below relies on.
            rs = toReportResultSet(rsf.run(toUtilResultSet(rs)));
        }

        if (procInfo != null) {
            // The factory is loaded by name at run time, so this class has no compile-time
            // dependency on it.
            Class factoryClass = Class.forName("sellerio.queryproc.ChartDelegate");
            // newInstance needs a public no-argument constructor; a missing class or constructor
            // is thrown to the caller.
            IQueryProcFactory factory = (IQueryProcFactory) factoryClass.newInstance();
            IQueryProc q = factory.createQueryProc(
                procInfo.getSelectionColType(),
                        isFromDatabase);
            // The null-handle setting is given before the processor runs.
            q.setDrawNullColumn(drawNullColumn, nullHandleName);          
            // With database input and a filter, rs is the result of rsf.run and is cast to
            // FilterResultSet so it can be linked to the query processor.
            if (isFromDatabase && filtInfo != null)
                ((FilterResultSet) ((ReportResultSet) rs).rs).setIQueryProc(q);
            q.setInputResultSet(toUtilResultSet(rs));
            q.setInputInfo(procInfo);
            q.run();
            // The processor's output replaces rs, so callers get the processed rows, not the
            // filtered ones.
            rs = toReportResultSet(q.getOutputRows());
        }
        return rs;
    }

    static
    private QueryInParamSet findInParam(Vector parameter) {
        // The first QueryInParamSet wins; null when there is none.
        for (int i=0;i<parameter.size();i++) {
            Object target = parameter.elementAt(i);
            if (target instanceof QueryInParamSet)
                return (QueryInParamSet) target;
        }
        return null;
    }


    /*
     * The filters and the query processor of sellerio.queryproc read and give result sets of
     * sellerio.util; these views hand the report's result sets to them and back.
     */
    private static sellerio.util.IResultSet toUtilResultSet(final IResultSet rs) {
        // A set that is already a wrapper is unwrapped, so views are not stacked when a set
        // crosses back.
        if (rs instanceof ReportResultSet)
            return ((ReportResultSet) rs).rs;
        return new sellerio.util.IResultSet() {
            public boolean next() throws Exception { return rs.next(); }
            public void close() throws Exception { rs.close(); }
            public Object getObject(int colNo) throws Exception { return rs.getObject(colNo); }
            public sellerio.util.IRSMetaData getMetaData() throws Exception {
                final sellerio.reportdesigner.util.IRSMetaData md = rs.getMetaData();
                return new sellerio.util.IRSMetaData() {
                    public int getColumnCount() throws Exception { return md.getColumnCount(); }
                    public String getColumnName(int col) throws Exception { return md.getColumnName(col); }
                    public String getTableName(int col) throws Exception { return md.getTableName(col); }
                    public int getColumnType(int col) throws Exception { return md.getColumnType(col); }
                };
            }
        };
    }

    private static IResultSet toReportResultSet(sellerio.util.IResultSet rs) {
        // A null result set stays null.
        return rs == null ? null : new ReportResultSet(rs);
    }

    private static class ReportResultSet implements IResultSet {
        /**
         * Exposed to processResultSet so the filter's output can be reached for the
         * FilterResultSet cast.
         */
        final sellerio.util.IResultSet rs;

        ReportResultSet(sellerio.util.IResultSet rs) {
            this.rs = rs;
        }

        public boolean next() throws Exception { return rs.next(); }
        public void close() throws Exception { rs.close(); }
        public Object getObject(int colNo) throws Exception { return rs.getObject(colNo); }
        public sellerio.reportdesigner.util.IRSMetaData getMetaData() throws Exception {
            final sellerio.util.IRSMetaData md = rs.getMetaData();
            return new sellerio.reportdesigner.util.IRSMetaData() {
                public int getColumnCount() throws Exception { return md.getColumnCount(); }
                public String getColumnName(int col) throws Exception { return md.getColumnName(col); }
                public String getTableName(int col) throws Exception { return md.getTableName(col); }
                public int getColumnType(int col) throws Exception { return md.getColumnType(col); }
            };
        }
    }
}
