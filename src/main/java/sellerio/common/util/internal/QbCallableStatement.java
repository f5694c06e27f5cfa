/*
 * Wraps a JDBC CallableStatement made from a given Connection and forwards nearly every call to
 * it, with one extra mode for Oracle anonymous blocks. Each constructor prepares the driver
 * statement first. The database product name and the query text then decide whether the mode is
 * switched on, and if so, parameter slot 1 is registered as an output. While the mode is on,
 * execute always reports true, getResultSet reads slot 1 instead of the driver's result set, and
 * the index-taking setNull and setObject overloads shift the caller's index up by one. The mode is
 * decided once, at construction, and lasts for the life of the object.
 */
package sellerio.common.util.internal;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * Implements CallableStatement by composition, so every interface method is written out by hand.
 * Any method added here that takes a positional index must decide whether to apply the one-slot
 * shift used by setNull and setObject.
 */
public class QbCallableStatement implements CallableStatement {
	/**
	 * Set only inside setOracleStoredProcedure during construction and never cleared afterwards.
	 * execute, getResultSet and the shifting setters read it on every call.
	 */
	private boolean isOracleStoredProcedure = false;
	/**
	 * The driver statement that every method delegates to. It is assigned in each constructor
	 * before the Oracle check, because that check may register an out parameter on it.
	 */
	CallableStatement cStmt;
	/**
	 * The Connection passed at construction. getConnection below returns the wrapped statement's
	 * connection rather than this reference.
	 */
	Connection conn;
	/**
	 * Prepares the call with the driver's default result set type, concurrency and holdability,
	 * then runs the Oracle check. Any SQLException from prepareCall or from the metadata lookup
	 * propagates, so no instance is returned.
	 */
	public QbCallableStatement(Connection conn, String query) throws SQLException {
		this.conn = conn;
		cStmt = conn.prepareCall(query);
		setOracleStoredProcedure(conn, query);
	}

	/**
	 * Works like the two-argument constructor but passes the result set type and concurrency
	 * through to prepareCall. The Oracle check runs afterwards in the same way.
	 */
	public QbCallableStatement(Connection conn, String query, int resultSetType, int resultSetConcurrency) throws SQLException {
		this.conn = conn;
		cStmt  = conn.prepareCall(query, resultSetType, resultSetConcurrency);
		setOracleStoredProcedure(conn, query);
	}

	/**
	 * Adds holdability to the arguments forwarded to prepareCall; the Oracle check that follows is
	 * unchanged.
	 */
	public QbCallableStatement(Connection conn, String query, int resultSetType, int resultSetConcurrency,int resultSetHoldability ) throws SQLException {
		this.conn = conn;
		cStmt = conn.prepareCall(query, resultSetType, resultSetConcurrency,resultSetHoldability);
		setOracleStoredProcedure(conn, query);
	}
	
	/**
	 * Turns the mode on only when three tests all pass. The lower-cased product name must contain
	 * "oracle", the lower-cased query must start with "begin", and the lower-cased, trimmed query
	 * must end with "end;". The start test runs on untrimmed text, so "begin pkg.p(?, ?); end; "
	 * qualifies, but " begin pkg.p(?); end;" with a leading space does not. A query ending in
	 * "end" without the semicolon also fails.
	 */
	private void setOracleStoredProcedure(Connection conn, String query) throws SQLException {
		// The product name test is a substring match in any letter case, and it asks the
		// connection for its metadata each time an instance is built.
		if(conn.getMetaData().getDatabaseProductName().toLowerCase().indexOf("oracle")>-1
			&& query.toLowerCase().startsWith("begin")
			&& query.toLowerCase().trim().endsWith("end;")){
			// The flag is set before the registration below. If registerOutParameter throws, the
			// constructor fails as a whole, so the caller never receives a flagged object without
			// the slot-1 registration.
			isOracleStoredProcedure = true;
			// parameter 1 receives the result cursor (Oracle cursor type)
			cStmt.registerOutParameter ( 1, -10 ) ;
		}
	}
	
	/* CallableStatement */
	@Override
	public Array getArray(int parameterIndex) throws SQLException {
		// Out-parameter getters pass the index to the driver unchanged. In Oracle mode, index 1
		// therefore addresses the slot registered at construction, and the block's own outputs are
		// read from 2 upward.
		return cStmt.getArray(parameterIndex);
	}

	/**
	 * Named getters resolve by parameter name in the driver, which the positional shift does not
	 * affect.
	 */
	@Override
	public Array getArray(String parameterName) throws SQLException {
		return cStmt.getArray(parameterName);
	}

	@Override
	public BigDecimal getBigDecimal(int parameterIndex) throws SQLException {
		return cStmt.getBigDecimal(parameterIndex);
	}

	@Override
	public BigDecimal getBigDecimal(String parameterName) throws SQLException {
		return cStmt.getBigDecimal(parameterName);
	}

	@Override
	public BigDecimal getBigDecimal(int parameterIndex, int scale) throws SQLException {
		return cStmt.getBigDecimal(parameterIndex, scale);
	}

	@Override
	public Blob getBlob(int parameterIndex) throws SQLException {
		return cStmt.getBlob(parameterIndex);
	}

	@Override
	public Blob getBlob(String parameterName) throws SQLException {
		return cStmt.getBlob(parameterName);
	}

	@Override
	public boolean getBoolean(int parameterIndex) throws SQLException {
		return cStmt.getBoolean(parameterIndex);
	}

	@Override
	public boolean getBoolean(String parameterName) throws SQLException {
		return cStmt.getBoolean(parameterName);
	}

	@Override
	public byte getByte(int parameterIndex) throws SQLException {
		return cStmt.getByte(parameterIndex);
	}

	@Override
	public byte getByte(String parameterName) throws SQLException {
		return cStmt.getByte(parameterName);
	}

	@Override
	public byte[] getBytes(int parameterIndex) throws SQLException {
		return cStmt.getBytes(parameterIndex);
	}

	@Override
	public byte[] getBytes(String parameterName) throws SQLException {
		return cStmt.getBytes(parameterName);
	}

	@Override
	public Clob getClob(int parameterIndex) throws SQLException {
		return cStmt.getClob(parameterIndex);
	}

	@Override
	public Clob getClob(String parameterName) throws SQLException {
		return cStmt.getClob(parameterName);
	}

	@Override
	public Date getDate(int parameterIndex) throws SQLException {
		return cStmt.getDate(parameterIndex);
	}

	@Override
	public Date getDate(String parameterName) throws SQLException {
		return cStmt.getDate(parameterName);
	}

	/**
	 * The Calendar is forwarded so the driver can build the date in that calendar's time zone; the
	 * same applies to the Time and Timestamp variants below.
	 */
	@Override
	public Date getDate(int parameterIndex, Calendar cal) throws SQLException {
		return cStmt.getDate(parameterIndex,cal);
	}

	@Override
	public Date getDate(String parameterName, Calendar cal) throws SQLException {
		return cStmt.getDate(parameterName,cal);
	}

	@Override
	public double getDouble(int parameterIndex) throws SQLException {
		return cStmt.getDouble(parameterIndex);
	}

	@Override
	public double getDouble(String parameterName) throws SQLException {
		return cStmt.getDouble(parameterName);
	}

	@Override
	public float getFloat(int parameterIndex) throws SQLException {
		return cStmt.getFloat(parameterIndex);
	}

	@Override
	public float getFloat(String parameterName) throws SQLException {
		return cStmt.getFloat(parameterName);
	}

	@Override
	public int getInt(int parameterIndex) throws SQLException {
		return cStmt.getInt(parameterIndex);
	}

	@Override
	public int getInt(String parameterName) throws SQLException {
		return cStmt.getInt(parameterName);
	}

	@Override
	public long getLong(int parameterIndex) throws SQLException {
		return cStmt.getLong(parameterIndex);
	}

	@Override
	public long getLong(String parameterName) throws SQLException {
		return cStmt.getLong(parameterName);
	}

	/**
	 * getResultSet makes this same call with index 1 to fetch the cursor in Oracle mode.
	 */
	@Override
	public Object getObject(int parameterIndex) throws SQLException {
		return cStmt.getObject(parameterIndex);
	}

	@Override
	public Object getObject(String parameterName) throws SQLException {
		return cStmt.getObject(parameterName);
	}

	/**
	 * The raw Map is passed through as the type map, with no checking here.
	 */
	@Override
	public Object getObject(int parameterIndex, Map map) throws SQLException {
		return cStmt.getObject(parameterIndex, map);
	}

	@Override
	public Object getObject(String parameterName, Map map) throws SQLException {
		return cStmt.getObject(parameterName, map);
	}

	@Override
	public Ref getRef(int parameterIndex) throws SQLException {
		return cStmt.getRef(parameterIndex);
	}

	@Override
	public Ref getRef(String parameterName) throws SQLException {
		return cStmt.getRef(parameterName);
	}

	@Override
	public short getShort(int parameterIndex) throws SQLException {
		return cStmt.getShort(parameterIndex);
	}

	@Override
	public short getShort(String parameterName) throws SQLException {
		return cStmt.getShort(parameterName);
	}

	@Override
	public String getString(int parameterIndex) throws SQLException {
		return cStmt.getString(parameterIndex);
	}

	@Override
	public String getString(String parameterName) throws SQLException {
		return cStmt.getString(parameterName);
	}

	@Override
	public Time getTime(int parameterIndex) throws SQLException {
		return cStmt.getTime(parameterIndex);
	}

	@Override
	public Time getTime(String parameterName) throws SQLException {
		return cStmt.getTime(parameterName);
	}

	@Override
	public Time getTime(int parameterIndex, Calendar cal) throws SQLException {
		return cStmt.getTime(parameterIndex,cal);
	}

	@Override
	public Time getTime(String parameterName, Calendar cal) throws SQLException {
		return cStmt.getTime(parameterName,cal);
	}

	@Override
	public Timestamp getTimestamp(int parameterIndex) throws SQLException {
		return cStmt.getTimestamp(parameterIndex);
	}

	@Override
	public Timestamp getTimestamp(String parameterName) throws SQLException {
		return cStmt.getTimestamp(parameterName);
	}

	@Override
	public Timestamp getTimestamp(int parameterIndex, Calendar cal) throws SQLException {
		return cStmt.getTimestamp(parameterIndex, cal);
	}

	@Override
	public Timestamp getTimestamp(String parameterName, Calendar cal) throws SQLException {
		return cStmt.getTimestamp(parameterName, cal);
	}

	@Override
	public java.net.URL getURL(int parameterIndex) throws SQLException {
		return cStmt.getURL(parameterIndex);
	}

	@Override
	public URL getURL(String parameterName) throws SQLException {
		return cStmt.getURL(parameterName);
	}

	/**
	 * registerOutParameter is not shifted. In Oracle mode, callers register their own outputs at
	 * driver positions 2 and above; registering at 1 targets the slot already registered at
	 * construction.
	 */
	@Override
	public void registerOutParameter(int parameterIndex, int sqlType) throws SQLException {
		cStmt.registerOutParameter(parameterIndex, sqlType);
	}

	@Override
	public void registerOutParameter(String parameterName, int sqlType) throws SQLException {
		cStmt.registerOutParameter(parameterName, sqlType);
	}

	@Override
	public void registerOutParameter(int parameterIndex, int sqlType, int scale) throws SQLException {
		cStmt.registerOutParameter(parameterIndex, sqlType, scale);
	}

	@Override
	public void registerOutParameter(int paramIndex, int sqlType, String typeName) throws SQLException {
		cStmt.registerOutParameter(paramIndex, sqlType, typeName);
	}

	@Override
	public void registerOutParameter(String parameterName, int sqlType, int scale) throws SQLException {
		cStmt.registerOutParameter(parameterName, sqlType, scale);
	}

	@Override
	public void registerOutParameter(String parameterName, int sqlType, String typeName) throws SQLException {
		cStmt.registerOutParameter(parameterName, sqlType, typeName);
	}

	/**
	 * Named setters are forwarded unshifted, because names bind independently of positional slot
	 * 1.
	 */
	@Override
	public void setAsciiStream(String parameterName, InputStream x, int length) throws SQLException {
		cStmt.setAsciiStream(parameterName, x, length);
	}

	@Override
	public void setBigDecimal(String parameterName, BigDecimal x) throws SQLException {
		cStmt.setBigDecimal(parameterName, x);
	}

	@Override
	public void setBinaryStream(String parameterName, InputStream x, int length) throws SQLException {
		cStmt.setBinaryStream(parameterName, x, length);
	}

	@Override
	public void setBoolean(String parameterName, boolean x) throws SQLException {
		cStmt.setBoolean(parameterName, x);
	}

	@Override
	public void setByte(String parameterName, byte x) throws SQLException {
		cStmt.setByte(parameterName, x);
	}

	@Override
	public void setBytes(String parameterName, byte[] x) throws SQLException {
		cStmt.setBytes(parameterName, x);
	}

	@Override
	public void setCharacterStream(String parameterName, Reader reader, int length) throws SQLException {
		cStmt.setCharacterStream(parameterName, reader, length);
	}

	@Override
	public void setDate(String parameterName, Date x) throws SQLException {
		cStmt.setDate(parameterName, x);
	}

	@Override
	public void setDate(String parameterName, Date x, Calendar cal) throws SQLException {
		cStmt.setDate(parameterName, x, cal);
	}

	@Override
	public void setDouble(String parameterName, double x) throws SQLException {
		cStmt.setDouble(parameterName, x);
	}

	@Override
	public void setFloat(String parameterName, float x) throws SQLException {
		cStmt.setFloat(parameterName, x);
	}

	@Override
	public void setInt(String parameterName, int x) throws SQLException {
		cStmt.setInt(parameterName, x);
	}

	@Override
	public void setLong(String parameterName, long x) throws SQLException {
		cStmt.setLong(parameterName, x);
	}

	/**
	 * Named setNull is never shifted, unlike the index-taking overloads further down.
	 */
	@Override
	public void setNull(String parameterName, int sqlType) throws SQLException {
		cStmt.setNull(parameterName, sqlType);
		
	}

	@Override
	public void setNull(String parameterName, int sqlType, String typeName) throws SQLException {
		cStmt.setNull(parameterName, sqlType,typeName);
	}

	@Override
	public void setObject(String parameterName, Object x) throws SQLException {
		cStmt.setObject(parameterName, x);
	}
	
	@Override
	public void setObject(String parameterName, Object x, int targetSqlType) throws SQLException {
		cStmt.setObject(parameterName, x, targetSqlType);
	}
	
	@Override
	public void setObject(String parameterName, Object x, int targetSqlType, int scale) throws SQLException {
		cStmt.setObject(parameterName, x, targetSqlType,scale);
	}
	
	@Override
	public void setShort(String parameterName, short x) throws SQLException {
		cStmt.setShort(parameterName, x);
	}

	@Override
	public void setString(String parameterName, String x) throws SQLException {
		cStmt.setString(parameterName, x);
	}

	@Override
	public void setTime(String parameterName, Time x) throws SQLException {
		cStmt.setTime(parameterName, x);
	}

	@Override
	public void setTime(String parameterName, Time x, Calendar cal) throws SQLException {
		cStmt.setTime(parameterName, x, cal);
	}

	@Override
	public void setTimestamp(String parameterName, Timestamp x) throws SQLException {
		cStmt.setTimestamp(parameterName, x);
	}

	@Override
	public void setTimestamp(String parameterName, Timestamp x, Calendar cal) throws SQLException {
		cStmt.setTimestamp(parameterName, x, cal);
	}

	@Override
	public void setURL(String parameterName, URL val) throws SQLException {
		cStmt.setURL(parameterName, val);
	}

	/**
	 * Reports on the last out-parameter read from the wrapped statement. Every getter here
	 * delegates, so this matches the last getter called through this object.
	 */
	@Override
	public boolean wasNull() throws SQLException {
		return cStmt.wasNull();
	}

	/* PreparedStatement */

	@Override
	public void addBatch() throws SQLException {
		// Batched parameter sets go through executeBatch, which has no Oracle-mode handling.
		cStmt.addBatch();
	}
	@Override
	public void clearParameters() throws SQLException {
		// Forwarded as is. Neither the flag nor the slot-1 registration is touched or redone
		// afterwards.
		cStmt.clearParameters();
	}

	@Override
	public boolean execute() throws SQLException {
		// The driver call runs first in both modes, so its exceptions surface even when the flag
		// is set.
		boolean result = cStmt.execute();
		// In Oracle mode the driver's flag is ignored and true is returned. A caller following the
		// usual JDBC pattern then calls getResultSet, which reads the cursor from slot 1.
		if( isOracleStoredProcedure){
			return true;
		}
		// Outside Oracle mode the driver's own answer is returned unchanged.
		return result;
	}

	@Override
	public ResultSet executeQuery() throws SQLException {
		// Forwarded directly with no cursor lookup. For a flagged block, rows are reached through
		// execute followed by getResultSet instead.
		return cStmt.executeQuery();
	}

	@Override
	public int executeUpdate() throws SQLException {
		// Returns whatever count the driver reports; the flag plays no part.
		return cStmt.executeUpdate();
	}

	@Override
	public ResultSetMetaData getMetaData() throws SQLException {
		// Comes from the wrapped statement and is not derived from the slot-1 cursor. Column
		// details for the cursor come from the metadata of the result set that getResultSet
		// returns.
		return cStmt.getMetaData();
	}

	@Override
	public ParameterMetaData getParameterMetaData() throws SQLException {
		// Positions in this metadata follow the driver's numbering, with no shift applied, so in
		// Oracle mode position 1 is the cursor slot.
		return cStmt.getParameterMetaData();
	}

	@Override
	public void setArray(int parameterIndex, Array x) throws SQLException {
		// This setter and the other typed index setters below pass the index unchanged. Only the
		// setNull and setObject overloads shift, so in Oracle mode the two groups number the same
		// driver slots differently.
		cStmt.setArray(parameterIndex, x);
	}

	@Override
	public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException {
		cStmt.setAsciiStream(parameterIndex, x, length);
	}

	@Override
	public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
		cStmt.setBigDecimal(parameterIndex, x);
	}

	@Override
	public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException {
		cStmt.setBinaryStream(parameterIndex, x, length);
	}

	@Override
	public void setBlob(int parameterIndex, Blob x) throws SQLException {
		cStmt.setBlob(parameterIndex, x);
	}

	@Override
	public void setBoolean(int parameterIndex, boolean x) throws SQLException {
		cStmt.setBoolean(parameterIndex, x);
	}

	@Override
	public void setByte(int parameterIndex, byte x) throws SQLException {
		cStmt.setByte(parameterIndex, x);
	}

	@Override
	public void setBytes(int parameterIndex, byte[] x) throws SQLException {
		cStmt.setBytes(parameterIndex, x);
	}

	@Override
	public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException {
		cStmt.setCharacterStream(parameterIndex, reader, length);
	}

	@Override
	public void setClob(int parameterIndex, Clob x) throws SQLException {
		cStmt.setClob(parameterIndex, x);
	}

	@Override
	public void setDate(int parameterIndex, Date x) throws SQLException {
		cStmt.setDate(parameterIndex, x);
	}

	@Override
	public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException {
		cStmt.setDate(parameterIndex, x, cal);
	}

	@Override
	public void setDouble(int parameterIndex, double x) throws SQLException {
		cStmt.setDouble(parameterIndex, x);
	}

	@Override
	public void setFloat(int parameterIndex, float x) throws SQLException {
		cStmt.setFloat(parameterIndex, x);
	}

	@Override
	public void setInt(int parameterIndex, int x) throws SQLException {
		// In Oracle mode, setInt(2, 5) binds driver position 2, and setObject(1, 5) also binds
		// driver position 2.
		cStmt.setInt(parameterIndex, x);
	}

	@Override
	public void setLong(int parameterIndex, long x) throws SQLException {
		cStmt.setLong(parameterIndex, x);
	}

	@Override
	public void setNull(int parameterIndex, int sqlType) throws SQLException {
		// In Oracle mode, caller index 1 goes to driver index 2, leaving slot 1 to the cursor
		// registered at construction. Without the shift, the first null would target the cursor
		// slot.
		if( isOracleStoredProcedure)
			cStmt.setNull(parameterIndex+1, sqlType);
		else
			cStmt.setNull(parameterIndex, sqlType);
	}

	@Override
	public void setNull(int paramIndex, int sqlType, String typeName) throws SQLException {
		// Same one-slot shift as the two-argument setNull; typeName is forwarded unchanged.
		if( isOracleStoredProcedure)
			cStmt.setNull(paramIndex+1, sqlType,typeName);
		else
			cStmt.setNull(paramIndex, sqlType,typeName);
	}

	@Override
	public void setObject(int parameterIndex, Object x) throws SQLException {
		// In Oracle mode, setObject(1, x) binds driver position 2; otherwise it binds position 1.
		if( isOracleStoredProcedure)
			cStmt.setObject(parameterIndex+1, x);
		else
			cStmt.setObject(parameterIndex, x);
	}

	@Override
	public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
		// Applies the same shift; targetSqlType is forwarded unchanged.
		if( isOracleStoredProcedure)
			cStmt.setObject(parameterIndex+1, x, targetSqlType);
		else
			cStmt.setObject(parameterIndex, x, targetSqlType);
	}

	@Override
	public void setObject(int parameterIndex, Object x, int targetSqlType, int scale) throws SQLException {
		// Applies the same shift; targetSqlType and scale are forwarded unchanged.
		if( isOracleStoredProcedure)
			cStmt.setObject(parameterIndex+1, x, targetSqlType,scale);
		else
			cStmt.setObject(parameterIndex, x, targetSqlType,scale);
	}

	@Override
	public void setRef(int parameterIndex, Ref x) throws SQLException {
		// Not shifted, like the other typed setters.
		cStmt.setRef(parameterIndex, x);
	}

	@Override
	public void setShort(int parameterIndex, short x) throws SQLException {
		cStmt.setShort(parameterIndex, x);
	}

	@Override
	public void setString(int parameterIndex, String x) throws SQLException {
		cStmt.setString(parameterIndex, x);
	}

	@Override
	public void setTime(int parameterIndex, Time x) throws SQLException {
		cStmt.setTime(parameterIndex, x);
	}

	@Override
	public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException {
		cStmt.setTime(parameterIndex, x, cal);
	}

	@Override
	public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
		cStmt.setTimestamp(parameterIndex, x);
	}

	@Override
	public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException {
		cStmt.setTimestamp(parameterIndex, x, cal);
	}

	@Override
	public void setURL(int parameterIndex, URL x) throws SQLException {
		cStmt.setURL(parameterIndex, x);
	}

	@Override
	public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException {
		cStmt.setUnicodeStream(parameterIndex, x, length);
	}

	@Override
	public void addBatch(String sql) throws SQLException {
		// Adds raw SQL text to the wrapped statement's batch, independent of the query prepared at
		// construction.
		cStmt.addBatch(sql);
	}

	@Override
	public void cancel() throws SQLException {
		// Forwarded so another thread can cancel a running execute on the driver statement.
		cStmt.cancel();
	}

	@Override
	public void clearBatch() throws SQLException {
		cStmt.clearBatch();
	}

	@Override
	public void clearWarnings() throws SQLException {
		cStmt.clearWarnings();
	}

	@Override
	public void close() throws SQLException {
		// Closes only the wrapped statement. The Connection given to the constructor stays open
		// and remains the caller's to close.
		cStmt.close();
	}

	@Override
	public boolean execute(String sql) throws SQLException {
		// Runs the given SQL on the wrapped statement and returns the driver's value even when the
		// flag is set. The Oracle-mode override applies only to the no-argument execute.
		return cStmt.execute(sql);
	}

	@Override
	public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
		// The text-taking execute and executeUpdate overloads here all bypass the Oracle mode in
		// the same way.
		return cStmt.execute(sql,autoGeneratedKeys);
	}

	@Override
	public boolean execute(String sql, int[] columnIndexes) throws SQLException {
		return cStmt.execute(sql, columnIndexes);
	}

	@Override
	public boolean execute(String sql, String[] columnNames) throws SQLException {
		return cStmt.execute(sql, columnNames);
	}

	@Override
	public int[] executeBatch() throws SQLException {
		// Returns the driver's per-entry counts for the batch.
		return cStmt.executeBatch();
	}

	@Override
	public ResultSet executeQuery(String sql) throws SQLException {
		// Runs the given SQL directly; no slot-1 lookup is involved.
		return cStmt.executeQuery(sql);
	}

	@Override
	public int executeUpdate(String sql) throws SQLException {
		return cStmt.executeUpdate(sql);
	}

	@Override
	public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
		return cStmt.executeUpdate(sql, autoGeneratedKeys);
	}

	@Override
	public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
		return cStmt.executeUpdate(sql, columnIndexes);
	}

	@Override
	public int executeUpdate(String sql, String[] columnNames) throws SQLException {
		return cStmt.executeUpdate(sql, columnNames);
	}

	@Override
	public Connection getConnection() throws SQLException {
		// Returns whatever the wrapped statement reports, not the conn field.
		return cStmt.getConnection();
	}

	@Override
	public int getFetchDirection() throws SQLException {
		return cStmt.getFetchDirection();
	}

	@Override
	public int getFetchSize() throws SQLException {
		return cStmt.getFetchSize();
	}

	@Override
	public ResultSet getGeneratedKeys() throws SQLException {
		return cStmt.getGeneratedKeys();
	}

	@Override
	public int getMaxFieldSize() throws SQLException {
		return cStmt.getMaxFieldSize();
	}

	@Override
	public int getMaxRows() throws SQLException {
		return cStmt.getMaxRows();
	}

	@Override
	public boolean getMoreResults() throws SQLException {
		// getMoreResults and getUpdateCount come from the driver and take no account of the slot-1
		// cursor. After an Oracle-mode execute, a loop relying on them sees only the driver's view
		// of results.
		return cStmt.getMoreResults();
	}

	@Override
	public boolean getMoreResults(int current) throws SQLException {
		return cStmt.getMoreResults(current);
	}

	@Override
	public int getQueryTimeout() throws SQLException {
		return cStmt.getQueryTimeout();
	}

	@Override
	public ResultSet getResultSet() throws SQLException {
		ResultSet rs;
		// In Oracle mode, out parameter 1 is fetched and cast to ResultSet. A value of another
		// type throws ClassCastException, and a null from getObject is returned as null.
		if( isOracleStoredProcedure)
			rs = (ResultSet)cStmt.getObject(1);
		else
			rs = cStmt.getResultSet();
		// Nothing is cached, so each call in Oracle mode asks the driver for slot 1 again.
		return rs;
	}

	@Override
	public int getResultSetConcurrency() throws SQLException {
		// Reports the concurrency held by the wrapped statement, which the constructors set
		// through prepareCall.
		return cStmt.getResultSetConcurrency();
	}

	@Override
	public int getResultSetHoldability() throws SQLException {
		// Reports the holdability held by the wrapped statement; only the five-argument
		// constructor passes one explicitly.
		return cStmt.getResultSetHoldability();
	}

	@Override
	public int getResultSetType() throws SQLException {
		// Reports the result set type held by the wrapped statement, as requested through
		// prepareCall.
		return cStmt.getResultSetType();
	}

	@Override
	public int getUpdateCount() throws SQLException {
		return cStmt.getUpdateCount();
	}

	@Override
	public SQLWarning getWarnings() throws SQLException {
		return cStmt.getWarnings();
	}

	@Override
	public void setCursorName(String name) throws SQLException {
		cStmt.setCursorName(name);
	}

	@Override
	public void setEscapeProcessing(boolean enable) throws SQLException {
		cStmt.setEscapeProcessing(enable);
	}

	@Override
	public void setFetchDirection(int direction) throws SQLException {
		cStmt.setFetchDirection(direction);
	}

	@Override
	public void setFetchSize(int rows) throws SQLException {
		// Applies to the wrapped statement. This class does not pass it on to the result set read
		// from slot 1.
		cStmt.setFetchSize(rows);
	}

	@Override
	public void setMaxFieldSize(int max) throws SQLException {
		cStmt.setMaxFieldSize(max);
	}

	@Override
	public void setMaxRows(int max) throws SQLException {
		cStmt.setMaxRows(max);
	}

	@Override
	public void setQueryTimeout(int seconds) throws SQLException {
		// Applies to every execute path, including the Oracle-mode execute, since that path calls
		// the driver's execute.
		cStmt.setQueryTimeout(seconds);
	}
	
	@Override
	public Reader getCharacterStream(int parameterIndex) throws SQLException {
		return cStmt.getCharacterStream(parameterIndex);
	}

	@Override
	public Reader getCharacterStream(String parameterName) throws SQLException {
		return cStmt.getCharacterStream(parameterName);
	}

	@Override
	public Reader getNCharacterStream(int parameterIndex) throws SQLException {
		return cStmt.getNCharacterStream(parameterIndex);
	}

	@Override
	public Reader getNCharacterStream(String parameterName) throws SQLException {
		return cStmt.getNCharacterStream(parameterName);
	}

	@Override
	public NClob getNClob(int parameterIndex) throws SQLException {
		return cStmt.getNClob(parameterIndex);
	}

	@Override
	public NClob getNClob(String parameterName) throws SQLException {
		return cStmt.getNClob(parameterName);
	}

	@Override
	public String getNString(int parameterIndex) throws SQLException {
		return cStmt.getNString(parameterIndex);
	}

	@Override
	public String getNString(String parameterName) throws SQLException {
		return cStmt.getNString(parameterName);
	}

	@Override
	public RowId getRowId(int parameterIndex) throws SQLException {
		return cStmt.getRowId(parameterIndex);
	}

	@Override
	public RowId getRowId(String parameterName) throws SQLException {
		return cStmt.getRowId(parameterName);
	}

	@Override
	public SQLXML getSQLXML(int parameterIndex) throws SQLException {
		return cStmt.getSQLXML(parameterIndex);
	}

	@Override
	public SQLXML getSQLXML(String parameterName) throws SQLException {
		return cStmt.getSQLXML(parameterName);
	}

	@Override
	public boolean isClosed() throws SQLException {
		// Reflects the wrapped statement, which close above shuts.
		return cStmt.isClosed();
	}

	@Override
	public boolean isPoolable() throws SQLException {
		return cStmt.isPoolable();
	}

	@Override
	public void closeOnCompletion() throws SQLException {
		// Completion tracking is left to the driver for the wrapped statement.
		cStmt.closeOnCompletion();
	}

	@Override
	public boolean isCloseOnCompletion() throws SQLException {
		return cStmt.isCloseOnCompletion();
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		// Answered by the wrapped driver statement, not by this class.
		return cStmt.isWrapperFor(iface);
	}

	@Override
	public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException {
		cStmt.setAsciiStream(parameterIndex, x, length);
	}

	@Override
	public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
		cStmt.setAsciiStream(parameterIndex, x);
	}

	@Override
	public void setAsciiStream(String parameterName, InputStream x, long length) throws SQLException {
		cStmt.setAsciiStream(parameterName, x, length);
	}

	@Override
	public void setAsciiStream(String parameterName, InputStream x) throws SQLException {
		cStmt.setAsciiStream(parameterName, x);
	}

	@Override
	public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException {
		cStmt.setBinaryStream(parameterIndex, x, length);
	}

	@Override
	public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
		cStmt.setBinaryStream(parameterIndex, x);
	}

	@Override
	public void setBinaryStream(String parameterName, InputStream x, long length) throws SQLException {
		cStmt.setBinaryStream(parameterName, x, length);
	}

	@Override
	public void setBinaryStream(String parameterName, InputStream x) throws SQLException {
		cStmt.setBinaryStream(parameterName, x);
	}

	@Override
	public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException {
		cStmt.setBlob(parameterIndex, inputStream, length);
	}

	@Override
	public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException {
		cStmt.setBlob(parameterIndex, inputStream);
	}

	@Override
	public void setBlob(String parameterName, Blob x) throws SQLException {
		cStmt.setBlob(parameterName, x);
	}

	@Override
	public void setBlob(String parameterName, InputStream inputStream, long length) throws SQLException {
		cStmt.setBlob(parameterName, inputStream, length);
	}

	@Override
	public void setBlob(String parameterName, InputStream inputStream) throws SQLException {
		cStmt.setBlob(parameterName, inputStream);
	}

	@Override
	public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {
		cStmt.setCharacterStream(parameterIndex, reader, length);
	}

	@Override
	public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException {
		// Unshifted like the other typed index setters.
		cStmt.setCharacterStream(parameterIndex, reader);
	}

	@Override
	public void setCharacterStream(String parameterName, Reader reader, long length) throws SQLException {
		cStmt.setCharacterStream(parameterName, reader, length);
	}

	@Override
	public void setCharacterStream(String parameterName, Reader reader) throws SQLException {
		cStmt.setCharacterStream(parameterName, reader);
	}

	@Override
	public void setClob(int parameterIndex, Reader reader, long length) throws SQLException {
		cStmt.setClob(parameterIndex, reader, length);
	}

	@Override
	public void setClob(int parameterIndex, Reader reader) throws SQLException {
		cStmt.setClob(parameterIndex, reader);
	}

	@Override
	public void setClob(String parameterName, Clob x) throws SQLException {
		cStmt.setClob(parameterName, x);
	}

	@Override
	public void setClob(String parameterName, Reader reader, long length) throws SQLException {
		cStmt.setClob(parameterName, reader, length);
	}

	@Override
	public void setClob(String parameterName, Reader reader) throws SQLException {
		cStmt.setClob(parameterName, reader);
	}

	@Override
	public void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException {
		cStmt.setNCharacterStream(parameterIndex, value, length);
	}

	@Override
	public void setNCharacterStream(int parameterIndex, Reader value) throws SQLException {
		cStmt.setNCharacterStream(parameterIndex, value);
	}

	@Override
	public void setNCharacterStream(String parameterName, Reader value, long length) throws SQLException {
		cStmt.setNCharacterStream(parameterName, value, length);
	}

	@Override
	public void setNCharacterStream(String parameterName, Reader value) throws SQLException {
		cStmt.setNCharacterStream(parameterName, value);
	}

	@Override
	public void setNClob(int parameterIndex, NClob value) throws SQLException {
		cStmt.setNClob(parameterIndex, value);
	}

	@Override
	public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException {
		cStmt.setNClob(parameterIndex, reader, length);
	}

	@Override
	public void setNClob(int parameterIndex, Reader reader) throws SQLException {
		cStmt.setNClob(parameterIndex, reader);
	}

	@Override
	public void setNClob(String parameterName, NClob value) throws SQLException {
		cStmt.setNClob(parameterName, value);
	}

	@Override
	public void setNClob(String parameterName, Reader reader, long length) throws SQLException {
		cStmt.setNClob(parameterName, reader, length);
	}

	@Override
	public void setNClob(String parameterName, Reader reader) throws SQLException {
		cStmt.setNClob(parameterName, reader);
	}

	@Override
	public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException {
		// The typed getObject is also unshifted, so in Oracle mode getObject(1, ResultSet.class)
		// reaches the cursor slot.
		return cStmt.getObject(parameterIndex, type);
	}

	@Override
	public <T> T getObject(String parameterName, Class<T> type) throws SQLException {
		return cStmt.getObject(parameterName, type);
	}

	@Override
	public void setNString(int parameterIndex, String value) throws SQLException {
		cStmt.setNString(parameterIndex, value);
	}

	@Override
	public void setNString(String parameterName, String value) throws SQLException {
		cStmt.setNString(parameterName, value);
	}

	@Override
	public void setPoolable(boolean poolable) throws SQLException {
		// The pooling hint goes to the wrapped statement.
		cStmt.setPoolable(poolable);
	}

	@Override
	public void setRowId(int parameterIndex, RowId x) throws SQLException {
		cStmt.setRowId(parameterIndex, x);
	}

	@Override
	public void setRowId(String parameterName, RowId x) throws SQLException {
		cStmt.setRowId(parameterName, x);
	}

	@Override
	public void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException {
		cStmt.setSQLXML(parameterIndex, xmlObject);
	}

	@Override
	public void setSQLXML(String parameterName, SQLXML xmlObject) throws SQLException {
		cStmt.setSQLXML(parameterName, xmlObject);
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		// Delegates to the wrapped statement, so unwrapping reaches the driver's objects rather
		// than this wrapper.
		return cStmt.unwrap(iface);
	}

}
