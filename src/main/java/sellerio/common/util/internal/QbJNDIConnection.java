/*
 * Wraps a JDBC Connection and passes every call to it unchanged, except that each Statement,
 * PreparedStatement and CallableStatement it creates first goes through timeout, which applies the
 * query timeout read from QbConnection at that moment. The timeout is read again for every new
 * statement, so a later change affects only statements created after it. Transactions, savepoints,
 * metadata, client info and closing act directly on the wrapped connection, and the wrapper holds
 * no state besides it.
 */
package sellerio.common.util.internal;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * A Connection of a JNDI data source, as the lookup handed it out. Every call goes to that
 * connection; each statement it creates gets the query timeout set by
 * {@link QbConnection#setQueryTimeout(int)}.
 */
public class QbJNDIConnection implements Connection {
	/**
	 * The connection that receives every call; with the no-argument constructor it stays null
	 * until a subclass assigns it, and any call made before that throws NullPointerException.
	 */
	protected Connection conn;

	public QbJNDIConnection(Connection conn) {
		this.conn = conn;
	}

	/**
	 * Leaves conn null so that a subclass can obtain and assign the connection itself.
	 */
	protected QbJNDIConnection() {
	}

	/**
	 * Applies the current query timeout to a new statement and returns that same statement; the
	 * type parameter lets each create method return its own statement subtype without a cast. A
	 * value of 30 calls setQueryTimeout(30); zero or a negative value leaves the statement at its
	 * driver default, so no limit is forced when none is configured.
	 */
	private <S extends Statement> S timeout(S stmt) throws SQLException {
		int seconds = QbConnection.getQueryTimeout();
		if (seconds > 0) {
			stmt.setQueryTimeout(seconds);
		}
		return stmt;
	}

	public Statement createStatement() throws SQLException {
		// Each statement-creating overload works the same way: create on the wrapped connection,
		// then apply the timeout before the caller sees the statement; if creation throws, timeout
		// is never reached and the exception passes through unchanged.
		return timeout(conn.createStatement());
	}

	public PreparedStatement prepareStatement(String a0) throws SQLException {
		return timeout(conn.prepareStatement(a0));
	}

	public CallableStatement prepareCall(String a0) throws SQLException {
		return timeout(conn.prepareCall(a0));
	}

	public String nativeSQL(String a0) throws SQLException {
		return conn.nativeSQL(a0);
	}

	public void setAutoCommit(boolean a0) throws SQLException {
		conn.setAutoCommit(a0);
	}

	public boolean getAutoCommit() throws SQLException {
		return conn.getAutoCommit();
	}

	public void commit() throws SQLException {
		conn.commit();
	}

	public void rollback() throws SQLException {
		conn.rollback();
	}

	/**
	 * Closing is passed on as is, so what happens to the underlying resource is decided by the
	 * connection the lookup returned.
	 */
	public void close() throws SQLException {
		conn.close();
	}

	public boolean isClosed() throws SQLException {
		return conn.isClosed();
	}

	public DatabaseMetaData getMetaData() throws SQLException {
		return conn.getMetaData();
	}

	public void setReadOnly(boolean a0) throws SQLException {
		conn.setReadOnly(a0);
	}

	public boolean isReadOnly() throws SQLException {
		return conn.isReadOnly();
	}

	public void setCatalog(String a0) throws SQLException {
		conn.setCatalog(a0);
	}

	public String getCatalog() throws SQLException {
		return conn.getCatalog();
	}

	public void setTransactionIsolation(int a0) throws SQLException {
		conn.setTransactionIsolation(a0);
	}

	public int getTransactionIsolation() throws SQLException {
		return conn.getTransactionIsolation();
	}

	public SQLWarning getWarnings() throws SQLException {
		return conn.getWarnings();
	}

	public void clearWarnings() throws SQLException {
		conn.clearWarnings();
	}

	public Statement createStatement(int a0, int a1) throws SQLException {
		return timeout(conn.createStatement(a0, a1));
	}

	public PreparedStatement prepareStatement(String a0, int a1, int a2) throws SQLException {
		return timeout(conn.prepareStatement(a0, a1, a2));
	}

	public CallableStatement prepareCall(String a0, int a1, int a2) throws SQLException {
		return timeout(conn.prepareCall(a0, a1, a2));
	}

	public Map<String, Class<?>> getTypeMap() throws SQLException {
		return conn.getTypeMap();
	}

	public void setTypeMap(Map<String, Class<?>> a0) throws SQLException {
		conn.setTypeMap(a0);
	}

	public void setHoldability(int a0) throws SQLException {
		conn.setHoldability(a0);
	}

	public int getHoldability() throws SQLException {
		return conn.getHoldability();
	}

	public Savepoint setSavepoint() throws SQLException {
		return conn.setSavepoint();
	}

	public Savepoint setSavepoint(String a0) throws SQLException {
		return conn.setSavepoint(a0);
	}

	public void rollback(Savepoint a0) throws SQLException {
		conn.rollback(a0);
	}

	public void releaseSavepoint(Savepoint a0) throws SQLException {
		conn.releaseSavepoint(a0);
	}

	public Statement createStatement(int a0, int a1, int a2) throws SQLException {
		return timeout(conn.createStatement(a0, a1, a2));
	}

	public PreparedStatement prepareStatement(String a0, int a1, int a2, int a3) throws SQLException {
		return timeout(conn.prepareStatement(a0, a1, a2, a3));
	}

	public CallableStatement prepareCall(String a0, int a1, int a2, int a3) throws SQLException {
		return timeout(conn.prepareCall(a0, a1, a2, a3));
	}

	public PreparedStatement prepareStatement(String a0, int a1) throws SQLException {
		return timeout(conn.prepareStatement(a0, a1));
	}

	/**
	 * The int[] and String[] overloads name the generated-key columns to return, and their
	 * statements get the timeout like all the others.
	 */
	public PreparedStatement prepareStatement(String a0, int[] a1) throws SQLException {
		return timeout(conn.prepareStatement(a0, a1));
	}

	public PreparedStatement prepareStatement(String a0, String[] a1) throws SQLException {
		return timeout(conn.prepareStatement(a0, a1));
	}

	public Clob createClob() throws SQLException {
		return conn.createClob();
	}

	public Blob createBlob() throws SQLException {
		return conn.createBlob();
	}

	public NClob createNClob() throws SQLException {
		return conn.createNClob();
	}

	public SQLXML createSQLXML() throws SQLException {
		return conn.createSQLXML();
	}

	/**
	 * The argument is the validation timeout in seconds; it is separate from the query timeout
	 * that timeout applies.
	 */
	public boolean isValid(int a0) throws SQLException {
		return conn.isValid(a0);
	}

	public void setClientInfo(String a0, String a1) throws SQLClientInfoException {
		conn.setClientInfo(a0, a1);
	}

	public void setClientInfo(Properties a0) throws SQLClientInfoException {
		conn.setClientInfo(a0);
	}

	public String getClientInfo(String a0) throws SQLException {
		return conn.getClientInfo(a0);
	}

	public Properties getClientInfo() throws SQLException {
		return conn.getClientInfo();
	}

	public Array createArrayOf(String a0, Object[] a1) throws SQLException {
		return conn.createArrayOf(a0, a1);
	}

	public Struct createStruct(String a0, Object[] a1) throws SQLException {
		return conn.createStruct(a0, a1);
	}

	public void setSchema(String a0) throws SQLException {
		conn.setSchema(a0);
	}

	public String getSchema() throws SQLException {
		return conn.getSchema();
	}

	public void abort(Executor a0) throws SQLException {
		conn.abort(a0);
	}

	/**
	 * This network timeout, in milliseconds, is separate from the per-statement query timeout set
	 * by timeout.
	 */
	public void setNetworkTimeout(Executor a0, int a1) throws SQLException {
		conn.setNetworkTimeout(a0, a1);
	}

	public int getNetworkTimeout() throws SQLException {
		return conn.getNetworkTimeout();
	}

	/**
	 * Answered by the wrapped connection alone, so this wrapper's own class is never checked;
	 * isWrapperFor below works the same way.
	 */
	public <T> T unwrap(Class<T> a0) throws SQLException {
		return conn.unwrap(a0);
	}

	public boolean isWrapperFor(Class<?> a0) throws SQLException {
		return conn.isWrapperFor(a0);
	}
}
