/*
 * Describes one database to a query builder and works against it. It lists tables and reads the
 * column types of a table or query. It runs queries page by page and fetches function lists and
 * foreign keys. Each public operation takes one of three routes: a handed-in IDBConnection
 * (iconn), a local JDBC Connection with its DatabaseMetaData, or, when ServerMessage.useServer is
 * set and iconn is null, a request sent through ServerMessage.createConnection. That request is a
 * short code followed by the connection description from write, and a remote reply begins with an
 * int status whose failure value becomes an exception carrying the server's text. Local query
 * results stay cached in rs, data, curRow and totalRows, so later pages of the same query and
 * parameters are read from the same open result set; the methods touching that state are
 * synchronized on the instance.
 */
package sellerio.common.client;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.NamingException;

import net.sf.jsqlparser.JSQLParserException;

import sellerio.common.network.IConnection;
import sellerio.common.paramquery.QueryInParam;
import sellerio.common.paramquery.QueryInParamSet;
import sellerio.common.paramquery.QueryMultiValueInParam;
import sellerio.common.paramquery.QueryParser;
import sellerio.common.paramquery.allparser.DisableParamExpressionsParser;
import sellerio.common.paramquery.allparser.ReplaceBetweenParser;
import sellerio.common.util.IDBConnection;
import sellerio.common.util.internal.CloseUtils;
import sellerio.common.util.internal.Coder;
import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.QbConnection;
import sellerio.common.util.internal.QbJNDIConnection;
import sellerio.querybuilder.query.QueryBuilder;
import sellerio.util.internal.SortObject;
import sellerio.util.internal.StringCompare;

/**
 * The constructor used picks the route. URL, driver and credentials, or a JNDI name, open a
 * private connection at once unless a server is in use. An IDBConnection receives every call that
 * checks iconn first. A caller's Connection is used as given, and finalize never closes it because
 * usingPrivateConnection stays false.
 */
@SuppressWarnings("deprecation")
public class ReadDatabase {
	private static final Logger LOGGER = Logger
			.getLogger(ReadDatabase.class.getName());
	/**
	 * Plain JDBC description used by connect, and sent by write to the server when JNDI is not
	 * used.
	 */
	private String driver, url, userName, password;
	/**
	 * Chooses between a JNDI DataSource lookup and a direct driver connection in connect, and
	 * selects which of the two layouts write emits.
	 */
	private boolean useJNDIDataSource = false;
	private String JNDIName;
	/**
	 * Optional JNDI environment; null or empty means the default InitialContext is built.
	 */
	private Hashtable<String, String> env;
	private Connection connection;
	/**
	 * Set by connect or by the Connection constructor; it stays null for iconn-only and
	 * server-only instances, so branches that read it test iconn or useServer first.
	 */
	private DatabaseMetaData metaData;
	/**
	 * Filled lazily by getProductName; several branches read this field directly, so they call
	 * getProductName before doing so.
	 */
	private String productName;
	/**
	 * Text of the query whose results are open in rs. Together with inParamSet it decides whether
	 * executeQuery can keep reading from rs. It starts empty and is reset to empty after an
	 * SQLException so the next call runs the query again.
	 */
	private String query = "";
	/**
	 * Open result set of the last local executeQuery; before a different query runs it is closed,
	 * together with its statement when that statement belongs to the local connection.
	 */
	private ResultSet rs;
	/**
	 * curRow counts rows already copied from rs into data; totalRows is -1 until rs runs out and
	 * then holds the row count; totalCols is the column count of rs.
	 */
	private int curRow = 0, totalRows = -1, totalCols = -1;
	/**
	 * Rows read so far from rs, each a Vector of column values in column order; the vector index
	 * equals the row number counted from 0.
	 */
	private Vector data;
	private IDBConnection iconn;
	/**
	 * Clone of the parameter set used for the cached result, compared with equals against the set
	 * passed to the next executeQuery.
	 */
	private QueryInParamSet inParamSet = null;
	/**
	 * Set only after connect has opened the connection itself; finalize closes the connection only
	 * in that case.
	 */
	private boolean usingPrivateConnection = false;
	private String version;
	/**
	 * Set by cancelRunningQuery() and cleared at the start of each executeQuery; only the remote
	 * heartbeat loop reads it.
	 */
	private boolean cancelRunningQuery;

	/**
	 * Stores the JDBC description and, when no server is used, connects at once. The Oracle
	 * property route is taken when the URL contains "oracle" in any letter case, so url must be
	 * non-null on that path because connect() upper-cases it.
	 */
	public ReadDatabase(String url, String driver, String userName,
			String password) throws Exception {
		super();
		this.driver = driver;
		this.url = url;
		this.userName = userName;
		this.password = password;
		if (!ServerMessage.useServer) {
			connect();
		}
	}

	/**
	 * Passes false to connect because the Oracle flag only matters on the driver path, never on
	 * the JNDI path.
	 */
	public ReadDatabase(String JNDIName, Hashtable<String, String> env)
			throws Exception {
		super();
		this.useJNDIDataSource = true;
		this.JNDIName = JNDIName;
		this.env = env;
		if (!ServerMessage.useServer) {
			connect(false);
		}
	}

	/**
	 * No connection is opened and metaData stays null; every method that tests iconn first hands
	 * the work to it, even when a server is in use.
	 */
	public ReadDatabase(IDBConnection iconn) {
		super();
		this.iconn = iconn;
	}

	/**
	 * Metadata is read right away, so a broken connection surfaces as an SQLException here rather
	 * than in a later call.
	 */
	public ReadDatabase(Connection conn) throws SQLException {
		super();
		this.connection = conn;
		this.metaData = this.connection.getMetaData();
	}

	/**
	 * Closes the cached result set, and closes the connection only if connect created it;
	 * exceptions are swallowed because nothing can receive them during finalization.
	 */
	public void finalize() {
		try {
			if (rs != null) {
				rs.close();
			}
		} catch (Exception ex) {
		}

		try {
			if (connection != null && usingPrivateConnection) {
				connection.close();
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Derives the Oracle flag from the URL: a URL containing "oracle" in any letter case gives
	 * true.
	 */
	private synchronized void connect() throws ClassNotFoundException,
			SQLException, NamingException {
		connect(url.toUpperCase().indexOf("ORACLE") != -1);
	}

	private synchronized void connect(boolean isOracle)
			throws ClassNotFoundException, SQLException, NamingException {
		// JNDI path: looks up the DataSource in a context built with or without env, then wraps
		// its connection in QbJNDIConnection; a NamingException is printed and rethrown.
		if (useJNDIDataSource) {
			try {
				javax.naming.InitialContext ctx;
				if (env == null || env.size() == 0) {
					ctx = new javax.naming.InitialContext();

				} else {
					ctx = new javax.naming.InitialContext(env);

				}

				javax.sql.DataSource ds = (javax.sql.DataSource) ctx
						.lookup(JNDIName);

				connection = new QbJNDIConnection(ds.getConnection());
			} catch (javax.naming.NamingException ex) {
				ex.printStackTrace();
				throw ex;
			}
		} else {
			// Oracle gets a Properties object with user, password and the driver property
			// restrictGetTables set to true; other drivers receive the credentials directly
			// through QbConnection.
			if (isOracle) {
				java.util.Properties info = new java.util.Properties();
				info.put("user", userName);
				info.put("password", password);

				info.put("restrictGetTables", "true");
				connection = new QbConnection(driver, url, info);
			} else {

				connection = new QbConnection(driver, url, userName, password);
			}
		}


		// Both paths end here: the metadata comes from the new connection, and the flag lets
		// finalize close it.
		metaData = connection.getMetaData();
		usingPrivateConnection = true;
	}

	/**
	 * Serializes the connection description ahead of each server request. It writes a boolean JNDI
	 * flag, then either the encoded JNDI name, an int count and that many encoded key/value pairs,
	 * or the encoded url, driver, user name and password in that order. The server has to read the
	 * fields in this same order.
	 */
	private void write(DataOutput dout) throws IOException {
		dout.writeBoolean(this.useJNDIDataSource);
		if (this.useJNDIDataSource) {
			IOUtil.writeString(dout, Coder.encode(this.JNDIName));
			// A null env is sent as an empty one.
			dout.writeInt(this.env == null ? 0 : this.env.size());
			// With a null env an empty table is enumerated, so the count 0 written above matches
			// zero pairs and env.get is never reached.
			java.util.Enumeration<String> name = this.env == null ? new Hashtable<String, String>()
					.keys() : this.env.keys();
			while (name.hasMoreElements()) {
				java.lang.String key = name.nextElement();
				IOUtil.writeString(dout, Coder.encode(key));
				IOUtil.writeString(dout, Coder.encode(this.env.get(key)));
			}
		} else {
			IOUtil.writeString(dout, Coder.encode(this.url));
			IOUtil.writeString(dout, Coder.encode(this.driver));
			IOUtil.writeString(dout, Coder.encode(this.userName));
			IOUtil.writeString(dout, Coder.encode(this.password));
		}
	}

	/**
	 * Returns the cached name when there is one. Otherwise it asks iconn, the local metaData or
	 * the server (through getString with its request code) and caches the answer; a null answer is
	 * not cached, so the next call asks again.
	 */
	public synchronized String getProductName() throws Exception {
		if (productName != null) {
			return productName;
		}

		if (iconn != null) {
			return this.productName = iconn.getDatabaseProductName();
		} else if (!ServerMessage.useServer) {
			return this.productName = metaData.getDatabaseProductName();
		} else {
			return this.productName = getString(28321);
		}
	}

	/**
	 * Sends one request: the given short code followed by write's description. A reply status of 0
	 * is followed by a single string that is returned, and any other status raises an IOException
	 * built from the error text and the server's message. The stream and the connection are closed
	 * on both outcomes.
	 */
	private synchronized String getString(int code) throws Exception {

		String tmp = null;
		IConnection socket = null;
		DataInputStream din = null;
		try {
			socket = ServerMessage.createConnection();
			ByteArrayOutputStream bstream = new ByteArrayOutputStream(1024);
			DataOutputStream out = new DataOutputStream(bstream);
			out.writeShort(code);
			write(out);
			byte array[] = bstream.toByteArray();
			socket.setContentLength(array.length);
			socket.getOutputStream().write(array);
			socket.getOutputStream().flush();
			din = new DataInputStream(socket.getInputStream());
			int code1 = din.readInt();
			if (code1 != 0)
				throw new IOException(IOUtil.getErrorString(code1)
						+ IOUtil.readString(din, true));
			tmp = IOUtil.readString(din, true);
		} catch (Exception ex) {
			throw ex;
		} finally {
			CloseUtils.close(din);
			CloseUtils.close(socket);
		}
		return tmp;
	}

	/**
	 * Returns object names of the requested types. nameFormat 0 gives bare names, 1 gives
	 * schema.name and 2 gives catalog.schema.name where those parts exist. Locally the branch is
	 * chosen by product name: MySQL with format 1 goes through catalogs, Oracle and SQL Server
	 * query their system views, and others use getTables. Only those first three branches sort the
	 * result; the generic and the remote branches return names in the order they arrive.
	 */
	public synchronized Vector getTableList(String type[], int nameFormat)
			throws Exception {
		Vector<String> table = new Vector<String>();
		if (!ServerMessage.useServer || iconn != null) {
			// Called for its side effect: the branches below read the productName field directly.
			getProductName();
			// get table list for mysql, qualified by catalog
			if (this.productName.equalsIgnoreCase("MYSQL") && nameFormat == 1
					&& metaData != null) {

				// When the connection has a current catalog, only its tables are listed; an empty
				// catalog string lists every catalog in turn. For example, catalog shop and table
				// orders give `shop`.`orders`.
				if (!"".equals(metaData.getConnection().getCatalog())) {
					ResultSet cateRS = metaData.getTables(metaData
							.getConnection().getCatalog(), null, null, type);
					while (cateRS.next()) {
						table.add("`"
								+ metaData.getConnection().getCatalog()
								+ "`.`" + cateRS.getString(3) + "`");
					}
				} else {
					Vector<String> catelogList = new Vector<String>();
					ResultSet metaRS = metaData.getCatalogs();
					while (metaRS.next()) {
						catelogList.add(metaRS.getString(1));
					}
					for (int i = 0; i < catelogList.size(); i++) {
						String catelogName = catelogList.elementAt(i);
						ResultSet cateRS = metaData.getTables(catelogName,
								null, null, type);
						while (cateRS.next()) {
							table.add("`" + catelogName + "`.`"
									+ cateRS.getString(3) + "`");
						}
					}
				}
				// The backquoted names are sorted through sortStr.
				return ReadDatabase.sortStr(table);
			}
			// get table list for oracle
			else if (this.productName.equalsIgnoreCase("ORACLE")
					&& connection != null) {
				// nameFormat 0 reads USER_OBJECTS with an empty owner column; any other format
				// reads ALL_OBJECTS with OWNER as the schema. The first column is a constant empty
				// string, so no catalog is ever added.
				String owner = "OWNER";
				String listTable = "ALL_OBJECTS";
				if (nameFormat == 0) {
					owner = "''";
					listTable = "USER_OBJECTS";
				}
				String query = "SELECT '', " + owner
						+ ", OBJECT_NAME FROM " + listTable + " WHERE (";
				// One OBJECT_TYPE test per requested type, with single quotes in the type doubled
				// and the tests joined by OR; {"TABLE","VIEW"} gives WHERE (OBJECT_TYPE = 'TABLE'
				// OR OBJECT_TYPE = 'VIEW').
				for (String element : type) {
					query += "OBJECT_TYPE = '" + element.replace("'", "''") + "'";
					query += " OR ";
				}
				// Removes the final four-character " OR " and closes the parenthesis.
				query = query.substring(0, query.length() - 4) + ")";
				Statement stat = null;
				ResultSet rs = null;
				try {
					stat = connection.createStatement();
					rs = stat.executeQuery(query);
					while (rs.next()) {
						String schema = rs.getString(2);
						String objectName = rs.getString(3);

						// Formats 1 and 2 behave the same here, since this query yields no
						// catalog.
						if (nameFormat > 0 && schema != null)
							objectName = schema + "." + objectName;
						table.addElement(objectName);
					}
					return ReadDatabase.sortStr(table);
				} finally {
					CloseUtils.close(rs);
					CloseUtils.close(stat);
				}
			}
			// get table list for sql server
			else if (this.productName.toUpperCase().equals(
					"MICROSOFT SQL SERVER")
					&& connection != null) {
				// Reads the version banner once. It takes the text from index 20 on, trims it and
				// keeps its first four characters; only the value "2000" changes the query below.
				if (version == null || version.equals("")) {
					String strToGetVersion = "SELECT @@VERSION";
					Statement stat = connection.createStatement();
					rs = stat.executeQuery(strToGetVersion);
					String rs_str = "";
					while (rs.next()) {
						rs_str = rs.getString(1);
					}
					version = rs_str.substring(20).trim().substring(0, 4);
				}
				// Newer servers are read from SYS.ALL_OBJECTS with SCHEMA_NAME(schema_id) as the
				// schema; format 0 blanks the schema column.
				String owner = "SCHEMA_NAME(schema_id)";
				if (nameFormat == 0)
					owner = "''";
				String listTable = "SYS.ALL_OBJECTS";
				String name = "Name";

				// sql server 2000 keeps objects in the old system tables
				if (version.equals("2000")) {
					// The owner comes from sysusers, joined on uid, and format 0 still blanks it.
					owner = "sysusers.name";
					if (nameFormat == 0)
						owner = "''";
					listTable = "SYSOBJECTS INNER JOIN sysusers ON sysobjects.uid = sysusers.uid";
					name = "SYSOBJECTS.Name";
				}
				// Requested types are mapped to SQL Server type codes. User tables U and views V
				// are always included, and synonyms SN only when "SYNONYM" is among the requested
				// types; any other requested type has no effect.
				ArrayList<String> types = new ArrayList<String>();
				if (Arrays.asList(type).contains("SYNONYM"))
					types.add("SN");
				types.add("U");
				types.add("V");
				String query = "SELECT '', " + owner + ", " + name + " FROM "
						+ listTable + " WHERE (";
				for (String element : types) {
					query += "TYPE = '" + element + "'";
					query += " OR ";
				}
				query = query.substring(0, query.length() - 4) + ")";
				Statement stat = connection.createStatement();
				rs = stat.executeQuery(query);
				// Schema and name are each passed through QueryBuilder.formatField for this
				// product before they are joined with a dot.
				int dbType = QueryBuilder.mapDatabaseType(productName);
				while (rs.next()) {
					String schema = QueryBuilder.formatField(dbType,
							rs.getString(2));
					String objectName = QueryBuilder.formatField(dbType,
							rs.getString(3));
					if (nameFormat > 0 && schema != null)
						objectName = schema + "." + objectName;
					table.addElement(objectName);
				}
				return ReadDatabase.sortStr(table);
			} else {
				// Generic branch: getTables with null catalog, schema and name patterns, through
				// iconn or the local metadata.
				ResultSet rs = null;
				try {
					if (iconn != null)
						rs = iconn.getTables(null, null, null, type);
					else {
						try {
							rs = metaData.getTables(null, null, null, type);
						} catch (Exception e) {
							// if connection is lost, then to regain
							if (e.getClass().getName()
									.equals("com.mysql.jdbc.CommunicationsException")) {
								// Reconnect
								if (connection instanceof QbConnection) {
									// On a MySQL communications failure, the QbConnection is
									// marked bad and reinitialised, its metadata is refreshed and
									// the lookup is retried once. If the connection is not a
									// QbConnection, rs stays null and an empty list is returned.
									// Any other exception is rethrown.
									QbConnection qbc = (QbConnection) connection;
									qbc.setBadConnection();
									qbc.init();
									metaData = qbc.getMetaData();
									rs = metaData.getTables(null, null, null,
											type);
								}
							} else {
								throw e;
							}
						}
					}

					if (rs != null) {
						while (rs.next()) {
							int dbType = QueryBuilder
									.mapDatabaseType(productName);
							String catalog = QueryBuilder.formatField(dbType,
									rs.getString(1)), schema = QueryBuilder
									.formatField(dbType, rs.getString(2)), objectName = QueryBuilder
									.formatField(dbType, rs.getString(3));

							// The extension test ignores letter case, so Items.DBF becomes Items.
							if (productName
									.equalsIgnoreCase("Advantage Database Server")
									&& (objectName.toLowerCase().endsWith(".adt") || objectName
											.toLowerCase().endsWith(".dbf"))) {
								// Strip off the file extension (.adt or .dbf)
								objectName = objectName.substring(0,
										objectName.length() - 4);
							}
							// For catalog c, schema s and table t, format 0 gives t, 1 gives s.t
							// and 2 gives c.s.t; a null schema leaves the bare name even at format
							// 2, and a null catalog stops at s.t.
							if (nameFormat > 0 && schema != null) {
								objectName = schema + "." + objectName;
								if (nameFormat > 1 && catalog != null) {
									objectName = catalog + "." + objectName;
								}
							}
							table.addElement(objectName);
						}
					}
				} finally {
					CloseUtils.close(rs);
				}
				// Returned in driver order, unsorted.
				return table;
			}
		} else {

			// Remote branch: a QBTABLELIST_SLAVE request with the description, a type count and
			// the type strings, a streaming flag of false and nameFormat. The reply is a status,
			// then an int count and that many names.
			IConnection socket = null;
			DataInputStream din = null;
			try {
				socket = ServerMessage.createConnection();
				ByteArrayOutputStream bstream = new ByteArrayOutputStream(1024);
				DataOutputStream out = new DataOutputStream(bstream);
				out.writeShort(ServerMessage.QBTABLELIST_SLAVE);
				write(out);
				out.writeInt(type.length);
				for (String element : type) {
					IOUtil.writeString(out, element);
				}
				// no streaming
				out.writeBoolean(false);
				out.writeInt(nameFormat);
				byte array[] = bstream.toByteArray();
				socket.setContentLength(array.length);
				socket.getOutputStream().write(array);
				socket.getOutputStream().flush();
				din = new DataInputStream(socket.getInputStream());
				int code = din.readInt();
				if (code != ServerMessage.SUCCESS)
					throw new IOException(IOUtil.getErrorString(code)
							+ IOUtil.readString(din, true));
				int len = din.readInt();
				for (int i = 0; i < len; i++) {
					table.addElement(IOUtil.readString(din, true));
				}
			} finally {
				CloseUtils.close(din);
				CloseUtils.close(socket);
			}
			return table;
		}
	}

	/**
	 * Wraps each element in StringCompare, sorts through SortObject and copies the result into a
	 * new Vector; every element must be a String, or the cast in convertToString fails.
	 */
	public static Vector sortStr(Vector list) {
		Object[] sorted = SortObject.sort(ReadDatabase.convertToString(list),
				true);
		Vector result = new Vector();
		for (Object element : sorted) {
			result.add(element);
		}
		return result;
	}

	private static StringCompare[] convertToString(Vector list) {
		StringCompare sc[] = new StringCompare[list.size()];
		for (int i = 0; i < list.size(); i++) {
			sc[i] = new StringCompare((String) list.get(i));
		}

		return sc;
	}

	/**
	 * Treats the argument as a table name rather than as query text.
	 */
	public synchronized Object[][] getTableInfo(String tableName)
			throws Exception {
		return getTableInfo(tableName, false);
	}

	/**
	 * Returns one row per result column holding the label, the java.sql.Types code and the type
	 * name. A table is read through a query that returns no rows, and query text goes through
	 * addWhereClause first. The remote route sends QBTABLEINFO_SLAVE. Every statement, result set,
	 * stream and socket opened here is closed in finally.
	 */
	public synchronized Object[][] getTableInfo(String tableName,
			boolean isQuery) throws Exception {
		IConnection socket = null;
		DataInputStream din = null;
		PreparedStatement ps = null;
		CallableStatement callstmt = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			if (!ServerMessage.useServer || iconn != null) {
				getProductName();
				ResultSetMetaData rsMetaData = null;
				if (iconn == null) {
					try {
						// Forward-only, read-only mode with fetch size 1 keeps the read small;
						// some drivers reject it, and then a plain statement is created instead.
						stmt = connection.createStatement(
								ResultSet.TYPE_FORWARD_ONLY,
								ResultSet.CONCUR_READ_ONLY);
						stmt.setFetchSize(1);
					} catch (SQLException e) {
						// if an exception occurs, try to execute by a default
						// method;
					}
					if (stmt == null)
						stmt = connection.createStatement();
				}
				// Comments are removed and line breaks flattened to spaces, so the single-line
				// text searches in addWhereClause and the " limit " test below can match.
				if (isQuery) {
					String query = tableName;
					query = QueryParser.removeComments(query);
					query = query.replaceAll("\\r\\n|\\r|\\n", " ");
					// newquery is the no-rows rewrite; query keeps the original text for the
					// fallback below.
					String newquery = addWhereClause(query);

					try {
						// A MySQL query without " limit " (with spaces around it) gets LIMIT 0, 1
						// on both versions, so at most one row is fetched.
						if (this.productName.toLowerCase().indexOf("mysql") >= 0
								&& query.toLowerCase().indexOf(" limit ") < 0) {
							newquery += " LIMIT 0, 1";
							query += " LIMIT 0, 1";
						}
					} catch (Exception e) {
					}

					// stored procedures without parameters are called directly
					if (QueryParser.isOracleStoredProcedure(productName, query)
							&& !QueryParser.hasParameters(query)) {
						// A parameterless Oracle procedure call is run as a CallableStatement, and
						// its first result set supplies the metadata.
						callstmt = connection.prepareCall(query);
						callstmt.execute();
						rs = callstmt.getResultSet();
					} else {
						// The rewritten query is tried first; an SQLException is swallowed and
						// leaves rs null, which triggers the fallback.
						try {
							if (iconn != null)
								rs = iconn.executeQuery(newquery);
							else
								rs = getFirstResultSet(stmt, newquery);
						} catch (SQLException e) {
							// if an exception occurs, try to execute by a
							// default method;
						}
						// Fallback: the unrewritten query with each :name parameter replaced by an
						// empty string literal, so "WHERE id = :custId" becomes "WHERE id = ''";
						// for MongoDB, cast(...) expressions also become null.
						if (rs == null) {
							query = QueryParser.removeComments(query);
							// Replace parameter names with Strings
							String queryWithoutParams = query.replaceAll(
									":\\p{Alpha}(\\w)*\\b", "''");
							if (this.productName.toLowerCase()
									.contains("mongodb")) {
								queryWithoutParams = queryWithoutParams
										.replaceAll("(?i)cast\\([^\\)]*\\)",
												"null");
							}

							if (iconn != null)
								rs = iconn.executeQuery(queryWithoutParams);
							else
								rs = getFirstResultSet(stmt, queryWithoutParams);
						}
					}
				} else {
					// A derived table needs an alias, so "(SELECT a FROM t)" becomes "(SELECT a
					// FROM t) TMP_TBL" inside the SELECT * query.
					if (tableName.toUpperCase().startsWith("(SELECT")) {
						tableName = tableName + " TMP_TBL";
					}

					// WHERE 1=2 returns no rows but full column metadata; MongoDB, SQLite and
					// Cassandra get a plain SELECT * instead.
					String query = "SELECT * FROM " + tableName + " WHERE 1=2";
					if (this.productName.toLowerCase().contains("mongodb")
							|| this.productName.toLowerCase().contains("sqlite")
							|| this.productName.toLowerCase().contains("cassandra")){
						query = "SELECT * FROM " + tableName;
					}
					try {
						query = QueryParser.removeComments(query);
						query = query.replaceAll("\\r\\n|\\r|\\n", " ");
						if (this.productName.toLowerCase().indexOf("mysql") >= 0
								&& query.toLowerCase().indexOf(" limit ") < 0) {
							query += " LIMIT 0, 1";
						}
					} catch (Exception e) {
					}
					if (iconn != null) {
						rs = iconn.executeQuery(query);
					} else {
						try {
						
							// Column metadata is taken from the prepared statement without
							// executing it. The query is executed only when preparing failed, the
							// metadata is null or its first column is reported as Types.NULL.
							ps = connection.prepareStatement(query);
							rsMetaData = ps.getMetaData();
						} catch (SQLException e) {
							// if an exception occurs, try to execute by a
							// default
							// method;
						}
						if (stmt != null
								&& (rsMetaData == null || rsMetaData
										.getColumnType(1) == Types.NULL)) {

							rs = stmt.executeQuery(query);
						}

					}
				}

				// When a result set exists, its metadata replaces anything taken from the prepared
				// statement.
				if (rs != null) {

					rsMetaData = rs.getMetaData();
				}
				Object column[][] = new Object[rsMetaData.getColumnCount()][3];
				boolean isHSQL = productName.toUpperCase().contains("HSQL");
				boolean isJTDS = metaData != null
						&& metaData.getDriverName().toUpperCase()
								.contains("JTDS");
				boolean isHive = productName.toUpperCase().contains("HIVE");
				int expCounter = 0;

				for (int i = 1; i <= column.length; i++) {
					String columnName = rsMetaData.getColumnLabel(i);
					// Hive labels such as t.col lose everything up to the last dot and become col.
					if (isHive && columnName != null) {
						// Strip table name for Hive
						columnName = columnName.replaceAll(".*\\.", "");
					}
					column[i - 1][0] = columnName;
					// Empty HSQL labels become Expression_0, Expression_1 and so on, in column
					// order.
					if (isHSQL && column[i - 1][0].equals("")) {
						column[i - 1][0] = "Expression_" + expCounter;
						expCounter++;
					}
					// For jTDS, a VARCHAR column with a display size of 10 is reported as
					// Types.DATE with the type name "date".
					if (isJTDS && rsMetaData.getColumnType(i) == Types.VARCHAR
							&& rsMetaData.getColumnDisplaySize(i) == 10) {
						column[i - 1][1] = Types.DATE;
						column[i - 1][2] = "date";
					} else {
						column[i - 1][1] = rsMetaData.getColumnType(i);
						column[i - 1][2] = rsMetaData.getColumnTypeName(i);
					}

				}
				return column;

			}
			// Remote route for both tables and queries; the isQuery flag tells the server which
			// kind tableName holds.
			socket = ServerMessage.createConnection();
			ByteArrayOutputStream bstream = new ByteArrayOutputStream(1024);
			DataOutputStream out = new DataOutputStream(bstream);
			out.writeShort(ServerMessage.QBTABLEINFO_SLAVE);
			write(out);
			IOUtil.writeString(out, tableName);
			out.writeBoolean(isQuery);
			byte array[] = bstream.toByteArray();
			socket.setContentLength(array.length);
			socket.getOutputStream().write(array);
			socket.getOutputStream().flush();
			din = new DataInputStream(socket.getInputStream());
			int code = din.readInt();
			if (code != ServerMessage.SUCCESS)
				throw new IOException(IOUtil.getErrorString(code)
						+ IOUtil.readString(din, true));
			// The reply holds a column count, then for each column a name string, an int type code
			// and a type-name string.
			Object column[][] = new Object[din.readInt()][3];
			for (int i = 0; i < column.length; i++) {
				column[i][0] = IOUtil.readString(din, true);
				column[i][1] = din.readInt();
				column[i][2] = IOUtil.readString(din, true);
			}

			return column;
		} finally {
			CloseUtils.close(ps);
			CloseUtils.close(rs);
			CloseUtils.close(callstmt);
			CloseUtils.close(stmt);
			CloseUtils.close(din);
			CloseUtils.close(socket);
		}
	}

	/**
	 * Executes the text and skips update counts until a result set appears. If the statement
	 * reports neither a result set nor an update count (-1), it closes the statement and throws.
	 * For example, a batch whose first result is an update count of 3 moves on to its next result.
	 */
	private ResultSet getFirstResultSet(Statement stmt, String query)
			throws SQLException {
		boolean isResult = stmt.execute(query);
		while (!isResult) {
			if (stmt.getUpdateCount() == -1) {
				stmt.close();
				throw new SQLException("No result set returned !");
			}
			isResult = stmt.getMoreResults();
		}
		return stmt.getResultSet();
	}

	/**
	 * Quotes a name in the product's style: double quotes for Oracle, SQL Server, DB2 and
	 * PostgreSQL, backquotes for MySQL and brackets for Access. Any other product quotes the name
	 * only when it contains a space, so "my table" gets double quotes and "orders" is returned
	 * unchanged.
	 */
	public String addQuotes(String tableOrColumnName) throws Exception {
		String product = getProductName().toUpperCase();
		if (product.equals("ORACLE")
				|| product.equals("MICROSOFT SQL SERVER")
				|| product.equals("DB2") || product.equals("POSTGRESQL"))
			return '"' + tableOrColumnName + '"';
		else if (product.equals("MYSQL"))
			return '`' + tableOrColumnName + '`';
		else if (product.equals("ACCESS"))
			return '[' + tableOrColumnName + ']';
		else if (tableOrColumnName.contains(" "))
			return '"' + tableOrColumnName + '"';
		else
			return tableOrColumnName;
	}

	/**
	 * Cuts one page out of data after retrieveData has read far enough. A negative displayRow
	 * becomes the number of rows from startIndex (or from 0) to the end. A negative startIndex
	 * selects the last page: with 25 rows and displayRow 10, 25 % 10 = 5 gives rows 20 to 24,
	 * while with 30 rows the remainder is 0 and rows 20 to 29 are returned.
	 */
	private Vector getValues(int startIndex, int displayRow) throws SQLException {
		retrieveData(startIndex, displayRow);
		if (displayRow < 0)
			displayRow = data.size()
					- ((startIndex >= 0) ? startIndex : 0);
		if (startIndex >= 0) {
			if (displayRow < 0) {
				displayRow = data.size() - startIndex;
			} else {
				// A page running past the end is shortened: with 25 rows, startIndex 20 and
				// displayRow 10, endIndex 30 exceeds 25, so 5 rows are returned.
				int endIndex = startIndex + displayRow;
				displayRow = (data.size() < endIndex) ? data.size()
						- startIndex : displayRow;
			}
		} else {
			if (displayRow < 0) {
				displayRow = data.size();
				startIndex = 0;
			} else {
				int tmp = data.size() % displayRow;
				if (tmp != 0)
					displayRow = tmp;
				startIndex = data.size() - displayRow;
			}
		}
		// Math.max keeps the capacity at zero or more when startIndex lies past the last row.
		Vector modelData = new Vector(Math.max(displayRow, 0));
		int endIndex = startIndex + displayRow;
		for (int i = startIndex; i < data.size() && i < endIndex; i++)
			modelData.addElement(data.elementAt(i));
		return modelData;
	}

	/**
	 * Reads forward from rs into data until curRow reaches startIndex + displayRow. It reads
	 * everything when either argument is negative and the total is still unknown, and it stops
	 * early when isLastPage says the page is already covered. When rs runs out, totalRows is set
	 * to curRow. Rows already in data are never read again.
	 */
	private synchronized void retrieveData(int startIndex, int displayRow)
			throws SQLException {
		int endIndex = startIndex + displayRow;

		boolean getAllData = ((startIndex < 0 || displayRow < 0) && totalRows == -1);
		while ((curRow < endIndex || getAllData) && !isLastPage(startIndex, displayRow)) {
			if (!rs.next()) {
				totalRows = curRow;
				return;
			}
			Vector rowVec = new Vector();
			// Each row holds totalCols values read with getObject in column order.
			for (int i = 1; i <= totalCols; i++)
				rowVec.addElement(rs.getObject(i));
			data.addElement(rowVec);

			curRow++;
		}

	}

	/**
	 * Stays -1 until the whole result set has been read.
	 */
	public int getRowCount() {
		return totalRows;
	}

	/**
	 * False while the total is unknown; otherwise true when the rows left from startIndex fit into
	 * displayRow. For example, totalRows 25, startIndex 20 and displayRow 10 give 5 <= 10, so
	 * true.
	 */
	public boolean isLastPage(int startIndex, int displayRow) {
		if (totalRows == -1)
			return false;

		return (totalRows - startIndex) <= displayRow;
	}

	/**
	 * Runs with no parameters and no timeout.
	 */
	public synchronized Vector excuteQuery(final String query,
			final int startIndex, final int displayRow) throws Exception {

		return executeQuery(query, null, startIndex, displayRow, -1);
	}

	public synchronized Vector executeQuery(final String query, final int startIndex,
			final int displayRow, final int timeout) throws Exception {
		return executeQuery(query, null, startIndex, displayRow, timeout);
	}

	/**
	 * Submits executeQuery to a new single-thread executor and returns at once. The task still
	 * synchronizes on this instance, so it waits for any synchronized call already running.
	 */
	public synchronized Future<Vector> executeQueryAsync(final String query,
			final QueryInParamSet inSet, final int startIndex,
			final int displayRow, final int timeout) {
		return Executors.newSingleThreadExecutor().submit(
				new Callable<Vector>() {
					@Override
					public Vector call() throws Exception {
						return executeQuery(query, inSet, startIndex,
								displayRow, timeout);
					}
				});
	}

	/**
	 * Returns the requested page of rows followed by three metadata rows: column labels, type
	 * codes and type names. Each parameter in inSet needs a value (a values array for multi-valued
	 * ones), or an Exception naming it is thrown before any work starts. The remote route sends
	 * QBSQL_SLAVE; locally the cached rs is reused while the text and the parameter set are
	 * unchanged.
	 */
	public synchronized Vector executeQuery(String query,
			final QueryInParamSet inSet, final int startIndex,
			final int displayRow, final int timeout) throws Exception {
		LOGGER.finest(Thread.currentThread().getName() + " executeQuery");
		// Cleared here so that a cancel aimed at an earlier call does not stop this one.
		cancelRunningQuery = false;
		Vector vec = new Vector();
		// Check for null values for parameters
		if (inSet != null) {
			QueryInParam[] inParam = inSet.getParameter();
			for (QueryInParam element : inParam) {
				if (element instanceof QueryMultiValueInParam) {
					if (((QueryMultiValueInParam) element).getValues() == null) {
						throw new Exception("Invalid parameter values for "
								+ "parameter \"" + element.getParamName()
								+ "\"");
					}
				} else {
					if (element.getValue() == null) {
						throw new Exception("Invalid parameter values for "
								+ "parameter \"" + element.getParamName()
								+ "\"");
					}
				}
			}
		}
		if (ServerMessage.useServer && iconn == null) {

			IConnection socket = null;
			try {
				socket = ServerMessage.createConnection();
				ByteArrayOutputStream bstream = new ByteArrayOutputStream(1024);
				DataOutputStream out = new DataOutputStream(bstream);
				// Request layout: code, description, query as a long string, startIndex,
				// displayRow, timeout, then a flag and the parameter set when there is one.
				out.writeShort(ServerMessage.QBSQL_SLAVE);
				write(out);
				IOUtil.writeLongString(out, query);
				out.writeInt(startIndex);
				out.writeInt(displayRow);
				out.writeInt(timeout);
				if (inSet == null) {
					out.writeBoolean(false);
				} else {
					out.writeBoolean(true);
					inSet.write(out);
				}

				byte array[] = bstream.toByteArray();
				socket.setContentLength(array.length);
				socket.getOutputStream().write(array);
				socket.getOutputStream().flush();
				DataInputStream din = new DataInputStream(
						socket.getInputStream());
				int code = din.readInt();
				// Heartbeats are consumed one after another. The loop ends early only when the
				// cancel flag is found set after a heartbeat, and then returns whatever vec holds;
				// a blocked read cannot be interrupted by the flag.
				do {
					// 8 means the server is still working; wait for the next code
					if (code == ServerMessage.HEARTBEAT)
						code = din.readInt();
					else {
						if (code != ServerMessage.SUCCESS)
							throw new IOException(IOUtil.getErrorString(code)
									+ "\n" + IOUtil.readString(din, true));
						// read data from server
						int nRow = din.readInt(), nCol = din.readInt();
						// nRow counts the data rows plus the three trailing metadata rows, so nRow
						// 13 means 10 data rows of nCol values each, decoded by DataType.read with
						// null stored as "".
						for (int i = 0; i < nRow - 3; i++) {
							Vector colV = new Vector(nCol);
							for (int j = 0; j < nCol; j++) {
								Object obj = DataType
										.read(IOUtil.readLongString(din));
								if (obj == null)
									obj = "";
								colV.addElement(obj);
							}
							vec.addElement(colV);
						}
						// The total row count arrives between the data rows and the metadata rows.
						totalRows = din.readInt();
						// Metadata rows: row 0 holds labels, row 1 holds int type codes and row 2
						// holds type names, with null strings stored as "".
						for (int i = 0; i < 3; i++) {
							Vector colV = new Vector(nCol);
							for (int j = 0; j < nCol; j++) {
								Object obj;
								if (i == 1) {
									obj = din.readInt();
									if (obj == null)
										obj = -1;
								} else {
									obj = IOUtil.readString(din, true);
									if (obj == null)
										obj = "";
								}
								colV.addElement(obj);
							}
							vec.addElement(colV);
						}
						din.close();
						return vec;
					}
				} while (!cancelRunningQuery);

				LOGGER.finest(Thread.currentThread().getName()
						+ " cancelQuery");
				return vec;
			} catch (Error err) {
				throw new Exception(err);
			} finally {
				CloseUtils.close(socket);
			}
		} else {
			Statement stmt = null;
			// The query runs again when the text differs, when one parameter set is null and the
			// other is not, or when both exist and are not equal; otherwise the cached rs and data
			// serve the page from where the last read stopped.
			if (!this.query.equals(query)
					|| inParamSet == null && inSet != null
					|| inParamSet != null && inSet == null
					|| inParamSet != null && inSet != null
					&& !inParamSet.equals(inSet)) {
				try {

					// The previous result set is closed before a new one is opened, together with
					// its statement when that statement belongs to the local connection.
					if (rs != null) {
						Statement oldStmt = null;
						try {
							// A statement of a handed-in IDBConnection is not ours to close.
							if (iconn == null)
								oldStmt = rs.getStatement();
						} catch (SQLException e) {
							// DO NOTHING
						}
						CloseUtils.close(rs);
						CloseUtils.close(oldStmt);
					}
					// Text and a clone of the parameters are recorded before execution; an
					// SQLException below resets them so the next call runs the query again.
					this.query = query;
					if (inSet != null)
						inParamSet = (QueryInParamSet) inSet.clone();
					else
						inParamSet = null;
					if (iconn != null) {
						rs = iconn.executeQuery(query);
					} else if (QueryParser.isOracleStoredProcedure(connection
							.getMetaData().getDatabaseProductName(), query)) {
						// ORACLE code
						if (inParamSet != null) {
							// Parameter names are rewritten into JDBC placeholders by
							// convertToJDBCquery, and setStmtValue then binds the values to the
							// prepared call.
							query = inParamSet.convertToJDBCquery(query);
						}

						CallableStatement callstmt = connection
								.prepareCall(query);

						if (inParamSet != null) {
							inParamSet.setStmtValue(callstmt);
						}
						try {
							// A timeout is applied only when positive; drivers that reject it are
							// ignored and the call runs without one.
							if (timeout > 0) {
								callstmt.setQueryTimeout(timeout);
							}

						} catch (Exception e) {
							// DO NOTHING
						}
						callstmt.execute();
						rs = callstmt.getResultSet();
					} else {
						// Without parameters a plain statement runs the text; with parameters a
						// PreparedStatement is built from the converted text and bound.
						if (inParamSet == null) {
							stmt = connection.createStatement();
							try {
								if (timeout > 0) {
									stmt.setQueryTimeout(timeout);
								}

							} catch (SQLException e) {
								// DO NOTHING
							}
							rs = stmt.executeQuery(query);
						} else {
							query = inParamSet.convertToJDBCquery(query);

							PreparedStatement pStmt = connection
									.prepareStatement(query);
							stmt = pStmt;
							inParamSet.setStmtValue(pStmt);
							try {
								if (timeout > 0) {
									stmt.setQueryTimeout(timeout);
								}

							} catch (SQLException e) {
								// DO NOTHING
							}
							rs = pStmt.executeQuery();
						}

					}
					// Resets the cache for the new result: column count, empty data, curRow 0 and
					// an unknown total.
					totalCols = rs.getMetaData().getColumnCount();
					data = new Vector();
					curRow = 0;
					totalRows = -1;

				} catch (SQLException ex) {
					this.query = "";
					inParamSet = null;
					throw ex;
				}
			}
			// Reads the page, pulling further rows from rs only as far as needed.
			Vector ret = getValues(startIndex, displayRow);
			// the same three trailing rows as the server sends: labels, type codes and type names
			ResultSetMetaData rsMetaData = rs.getMetaData();
			// The metadata rows repeat the server layout, so callers get the same shape on both
			// routes.
			for (int i = 0; i < 3; i++) {
				Vector colV = new Vector(totalCols);
				for (int j = 1; j <= totalCols; j++)
					colV.addElement(i == 0 ? rsMetaData.getColumnLabel(j)
							: i == 1 ? (Object) rsMetaData.getColumnType(j)
									: rsMetaData.getColumnTypeName(j));
				ret.addElement(colV);
			}

			return ret;
		}
	}

	/**
	 * Builds four groups (numeric, string, time/date and system), each a Vector whose first entry
	 * is a heading followed by one entry per function. A list "ABS,CEILING" gives "ABS( )" and
	 * "CEILING( )"; tokens are not trimmed, and an empty list yields the heading alone.
	 */
	public Vector getDefaultFunctions() throws Exception {
		Vector defaultFunctions = new Vector();
		StringTokenizer tokenizer = new StringTokenizer(getNumericFunctions(),
				",");
		Vector num = new Vector();
		num.addElement("Numerics Functions"); // $NON-NLS-1$
		while (tokenizer.hasMoreTokens()) {
			num.addElement(tokenizer.nextToken() + "( )"); // $NON-NLS-1$
		}
		defaultFunctions.addElement(num);
		tokenizer = new StringTokenizer(getStringFunctions(), ",");
		Vector str = new Vector();
		str.addElement("String Functions"); // $NON-NLS-1$
		while (tokenizer.hasMoreTokens()) {
			str.addElement(tokenizer.nextToken() + "( )"); // $NON-NLS-1$
		}
		defaultFunctions.addElement(str);
		tokenizer = new StringTokenizer(getTimeDateFunctions(), ",");
		Vector timeDate = new Vector();
		timeDate.addElement("TimeDate Functions"); // $NON-NLS-1$
		while (tokenizer.hasMoreTokens()) {
			timeDate.addElement(tokenizer.nextToken() + "( )"); // $NON-NLS-1$
		}
		defaultFunctions.addElement(timeDate);
		tokenizer = new StringTokenizer(getSystemFunctions(), ",");
		Vector sys = new Vector();
		sys.addElement("System Functions"); // $NON-NLS-1$
		while (tokenizer.hasMoreTokens()) {
			sys.addElement(tokenizer.nextToken() + "( )"); // $NON-NLS-1$
		}
		defaultFunctions.addElement(sys);

		return defaultFunctions;
	}

	/**
	 * The same three-way routing as getProductName: iconn, then local metadata, then a getString
	 * request with this method's own code.
	 */
	public String getNumericFunctions() throws Exception {
		if (iconn != null)
			return iconn.getNumericFunctions();
		else if (!ServerMessage.useServer) {
			return metaData.getNumericFunctions();
		} else {
			return this.getString(28762);
		}
	}

	/**
	 * Same routing as getNumericFunctions, with its own request code.
	 */
	public String getStringFunctions() throws Exception {
		if (iconn != null)
			return iconn.getStringFunctions();
		else if (!ServerMessage.useServer) {
			return metaData.getStringFunctions();
		} else {
			return this.getString(28356);
		}
	}

	/**
	 * Same routing as getNumericFunctions, with its own request code.
	 */
	public String getTimeDateFunctions() throws Exception {
		if (iconn != null)
			return iconn.getTimeDateFunctions();
		else if (!ServerMessage.useServer) {
			return metaData.getTimeDateFunctions();
		} else {
			return this.getString(28963);
		}
	}

	/**
	 * Same routing as getNumericFunctions, with its own request code.
	 */
	public String getSystemFunctions() throws Exception {
		if (iconn != null)
			return iconn.getSystemFunctions();
		else if (!ServerMessage.useServer) {
			return metaData.getSystemFunctions();
		} else {
			return this.getString(28648);
		}
	}

	/**
	 * Returns table names as a stream of IOUtil strings instead of a Vector, using the same
	 * nameFormat rules as getTableList. The remote route sends the getTableList request with the
	 * streaming flag true and hands back the open socket stream after a success status, so the
	 * caller reads the names and closes it. Locally the names are written by a StreamResult
	 * thread.
	 */
	public synchronized DataInputStream getTableListStream(String type[],
			int nameFormat) throws Exception {

		if (ServerMessage.useServer && iconn == null) {
			IConnection socket = null;
			try {
				socket = ServerMessage.createConnection();
				ByteArrayOutputStream bstream = new ByteArrayOutputStream(1024);
				DataOutputStream out = new DataOutputStream(bstream);
				out.writeShort(ServerMessage.QBTABLELIST_SLAVE);
				write(out);
				out.writeInt(type.length);
				for (String element : type) {
					IOUtil.writeString(out, element);
				}
				// request streaming
				out.writeBoolean(true);
				out.writeInt(nameFormat);

				byte array[] = bstream.toByteArray();
				socket.setContentLength(array.length);
				socket.getOutputStream().write(array);
				socket.getOutputStream().flush();
				DataInputStream din = new DataInputStream(
						socket.getInputStream());
				int code = din.readInt();

				if (code != ServerMessage.SUCCESS) {
					String err = IOUtil.readString(din, true);
					try {
						din.close();
					} catch (Exception ex) {
					}
					throw new Exception(err);
				}
				// The socket stays open here because the returned stream reads from it.
				return din;
			} catch (Exception ex) {
				// On failure the socket is closed before rethrowing; an Error is rethrown as an
				// Exception carrying its message.
				try {
					socket.close();
				} catch (Exception e) {
				}
				throw ex;
			} catch (Error err) {
				try {
					socket.close();
				} catch (Exception e) {
					// DO NOTHING
				}
				throw new Exception(err.getMessage());
			}
		} else {

			getProductName();
			// get table list for mysql, qualified by catalog
			if (this.productName.equalsIgnoreCase("MYSQL") && nameFormat == 1
					&& metaData != null) {
				// MySQL with format 1: catalog-qualified names are written by a StreamResult in
				// metadata mode, and the thread is joined so the whole list is buffered before
				// being returned.
				InputStream instream = null;
				try {
					ByteArrayOutputStream outstream = new ByteArrayOutputStream();
					Thread t = new StreamResult(metaData, type, outstream,
							nameFormat);
					t.start();
					t.join();
					outstream.flush();
					instream = new ByteArrayInputStream(
							outstream.toByteArray());
				} catch (Exception e) {
					e.printStackTrace();

				}
				return new DataInputStream(instream);
			}

			ResultSet rs = null;

			// get table list for oracle
			if (this.productName.equalsIgnoreCase("ORACLE")
					&& connection != null) {
				// The same Oracle query as in getTableList; its result set is handed to the writer
				// thread below.
				String owner = "OWNER";
				String listTable = "ALL_OBJECTS";
				if (nameFormat == 0) {
					owner = "''";
					listTable = "USER_OBJECTS";
				}
				String query = "SELECT '', " + owner
						+ ", OBJECT_NAME FROM " + listTable + " WHERE (";
				for (String element : type) {
					query += "OBJECT_TYPE = '" + element.replace("'", "''") + "'";
					query += " OR ";
				}
				query = query.substring(0, query.length() - 4) + ")";
				Statement stat = connection.createStatement();
				rs = stat.executeQuery(query);
			} else if (this.productName.toUpperCase().equals(
					"MICROSOFT SQL SERVER")
					&& connection != null) {

				// Reuses a cached version, or reads it the same way getTableList does.
				if (version == null || version.equals("")) {
					String strToGetVersion = "SELECT @@VERSION";
					Statement stat = connection.createStatement();
					rs = stat.executeQuery(strToGetVersion);
					String rs_str = "";
					while (rs.next()) {
						rs_str = rs.getString(1);
					}
					version = rs_str.substring(20).trim().substring(0, 4);
				}
				String owner = "SCHEMA_NAME(schema_id)";
				if (nameFormat == 0)
					owner = "''";
				String listTable = "SYS.ALL_OBJECTS";
				String name = "Name";

				// sql server 2000 keeps objects in the old system tables
				if (version.equals("2000")) {
					owner = "sysusers.name";
					if (nameFormat == 0)
						owner = "''";
					listTable = "SYSOBJECTS INNER JOIN sysusers ON sysobjects.uid = sysusers.uid";
					name = "SYSOBJECTS.Name";
				}
				// When "SYNONYM" is requested, user tables U and synonyms SN are listed; otherwise
				// only views V.
				ArrayList<String> types = new ArrayList<String>();
				if (Arrays.asList(type).contains("SYNONYM")) {

					types.add("U");
					types.add("SN");
				} else
					types.add("V");
				String query = "SELECT '', " + owner + ", " + name + " FROM "
						+ listTable + " WHERE (";
				for (String element : types) {
					query += "TYPE = '" + element + "'";
					query += " OR ";
				}
				query = query.substring(0, query.length() - 4) + ")";
				Statement stat = connection.createStatement();
				rs = stat.executeQuery(query);
			} else if (iconn != null) {
				rs = iconn.getTables(null, null, null, type);
			} else

			{
				// Generic metadata lookup, with the same single reconnect-and-retry on a MySQL
				// communications failure as getTableList.
				try {
					rs = metaData.getTables(null, null, null, type);
				} catch (Exception e) {
					// if connection is lost, then to regain
					if (e.getClass().getName()
							.equals("com.mysql.jdbc.CommunicationsException")) {
						// Reconnect
						if (connection instanceof QbConnection) {
							QbConnection qbc = (QbConnection) connection;
							qbc.setBadConnection();
							qbc.init();
							metaData = qbc.getMetaData();
							rs = metaData.getTables(null, null, null, type);
						}
					} else {
						throw e;
					}
				}

			}

			InputStream instream = null;

			// stream through a pipe only if the driver allows several
			// open statements; otherwise read everything first
			int maxStatements = 1;
			if (metaData != null) {
				try {
					maxStatements = metaData.getMaxStatements();
				} catch (SQLException e) {
					LOGGER.log(Level.FINEST, "Cannot get maxStatements.", e);
				}
			}
			// getMaxStatements returns 0 when there is no limit or it is unknown, so 0 also
			// selects the pipe. The buffered route joins the thread and copies its output. On the
			// pipe route the caller reads while the thread writes, so the caller must read to the
			// end or the writer blocks once the pipe buffer fills; the thread closes the pipe when
			// done, which ends the stream.
			if (iconn != null || maxStatements == 1) {
				try {
					ByteArrayOutputStream outstream = new ByteArrayOutputStream();
					Thread t = new StreamResult(rs, outstream, nameFormat);
					t.start();
					t.join();
					outstream.flush();
					instream = new ByteArrayInputStream(
							outstream.toByteArray());
				} catch (Exception e) {
					e.printStackTrace();

				}
			} else {
				java.io.PipedOutputStream outstream = new java.io.PipedOutputStream();
				instream = new java.io.PipedInputStream(outstream);
				Thread t = new StreamResult(rs, outstream, nameFormat);
				t.start();
			}

			return new DataInputStream(instream);

		}
	}

	/**
	 * This method provides user with Foreign Keys strings for a table
	 * 
	 * @param tableFormat
	 * @param tableName
	 * @return vect
	 * @throws Exception
	 */
	public Vector getKeyConstraints(int tableFormat, String tableName)
			throws Exception {
		// Backquoted MySQL names lose their quotes, so `shop`.`orders` becomes shop.orders before
		// splitting on dots.
		if (tableName.startsWith("`")) {
			tableName = tableName.replaceAll("`", "");
		}
		Vector vect = new Vector();
		// Remote route: QBFOREIGNKEY_SLAVE with the format and the name. The reply is a status, a
		// count, and four strings per key: the foreign-key table and column, then the primary-key
		// table and column.
		if (ServerMessage.useServer && iconn == null) {
			IConnection socket = null;

			try

			{
				socket = ServerMessage.createConnection();
				ByteArrayOutputStream bstream = new ByteArrayOutputStream(1024);
				DataOutputStream out = new DataOutputStream(bstream);
				out.writeShort(ServerMessage.QBFOREIGNKEY_SLAVE);
				write(out);
				out.writeInt(tableFormat);
				IOUtil.writeString(out, tableName);

				byte array[] = bstream.toByteArray();
				socket.setContentLength(array.length);
				socket.getOutputStream().write(array);
				socket.getOutputStream().flush();
				DataInputStream din = new DataInputStream(
						socket.getInputStream());
				int code = din.readInt();

				if (code != ServerMessage.SUCCESS) {
					String err = IOUtil.readString(din, true);
					try {
						din.close();
					} catch (Exception ex) {
					}
					throw new Exception(err);
				}

				int size = din.readInt();
				Vector foreignKeys = new Vector();
				for (int i = 0; i < size; i++) {
					Vector v = new Vector();
					String fkTableName = IOUtil.readString(din, true);
					String fkColumnName = IOUtil.readString(din, true);
					String pkTableName = IOUtil.readString(din, true);
					String pkColumnName = IOUtil.readString(din, true);
					v.add(fkTableName);
					v.add(fkColumnName);
					v.add(pkTableName);
					v.add(pkColumnName);
					foreignKeys.add(v);
				}

				CloseUtils.close(din);
				CloseUtils.close(socket);
				return foreignKeys;
			} catch (Exception ex) {
				try {
					socket.close();
				} catch (Exception e) {
				}
				throw ex;
			} catch (Error err) {
				try {
					socket.close();
				} catch (Exception e) {
				}
				throw new Exception(err.getMessage());
			}
		} else {

			try {
				// Splits on dots: one part is a table, two parts are schema.table, and more parts
				// use the first three as catalog, schema and table. Imported keys (this table
				// referencing others) come first, then exported keys. Any exception is printed,
				// and the rows collected so far are returned.
				StringTokenizer nameParts = new StringTokenizer(tableName, ".");

				int partCount = nameParts.countTokens();

				ResultSet frs = null;
				ResultSet prs = null;

				DatabaseMetaData md = connection.getMetaData();

				if (partCount == 1) { // table name
					frs = md.getImportedKeys(null, null, tableName);
					prs = md.getExportedKeys(null, null, tableName);
				} else if (partCount == 2) {
					// schema and table name
					String schema = nameParts.nextToken();
					String table = nameParts.nextToken();
					frs = md.getImportedKeys(null, schema, table);
					prs = md.getExportedKeys(null, schema, table);

				} else {
					// catalog, schema and table name
					String catalog = nameParts.nextToken();
					String schema = nameParts.nextToken();
					String table = nameParts.nextToken();

					frs = md.getImportedKeys(catalog, schema, table);
					prs = md.getExportedKeys(catalog, schema, table);

				}
				while (frs.next()) {
					vect.add(getRecord(frs, tableFormat));
				}
				while (prs.next()) {
					vect.add(getRecord(prs, tableFormat));
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return vect;
		}
	}

	/**
	 * Builds [fkTable, fkColumn, pkTable, pkColumn] from the current row. Format 2 prefixes the
	 * catalog and then the schema, format 1 the schema only, and other formats neither; null parts
	 * are skipped. Catalog c, schema s and table orders at format 2 give c.s.orders.
	 */
	private Vector getRecord(ResultSet rs, int tableFormat) throws Exception {

		Vector keyRecord = new Vector();
		String fkTable = "", pkTable = "";
		if (tableFormat == 2) {
			// prefix table names with the catalog
			String fkcat = rs.getString("FKTABLE_CAT");
			if (fkcat != null)
				fkTable = fkTable + fkcat + ".";
			String pkcat = rs.getString("PKTABLE_CAT");
			if (pkcat != null)
				pkTable = pkTable + pkcat + ".";
		}
		if (tableFormat >= 1) {
			// prefix table names with the schema
			String fksch = rs.getString("FKTABLE_SCHEM");
			if (fksch != null)
				fkTable = fkTable + fksch + ".";
			String pksch = rs.getString("PKTABLE_SCHEM");
			if (pksch != null)
				pkTable = pkTable + pksch + ".";
		}

		fkTable = fkTable + rs.getString("FKTABLE_NAME");
		pkTable = pkTable + rs.getString("PKTABLE_NAME");

		keyRecord.add(fkTable);
		keyRecord.add(rs.getString("FKCOLUMN_NAME"));
		keyRecord.add(pkTable);
		keyRecord.add(rs.getString("PKCOLUMN_NAME"));

		return keyRecord;
	}

	/**
	 * Background writer that sends names with IOUtil.writeString to outstream and closes it at the
	 * end, so the reader sees end of stream. Metadata mode lists catalog-qualified MySQL names;
	 * result-set mode formats rows the same way the generic getTableList branch does. It reads the
	 * enclosing instance's metaData and productName fields.
	 */
	private class StreamResult extends Thread {
		private DatabaseMetaData dbmd;
		private String type[];
		private OutputStream outstream;
		private ResultSet resultset;
		private int format = 0;

		/**
		 * Formats other than 1 and 2 are treated as 0.
		 */
		public StreamResult(ResultSet r, OutputStream s, int f) {
			resultset = r;
			outstream = s;
			if (f == 1 || f == 2)
				format = f;
			else
				format = 0;
		}

		public StreamResult(DatabaseMetaData dbMeta, String[] tableType,
				OutputStream s, int format) {
			dbmd = dbMeta;
			type = tableType;
			outstream = s;
			if (format == 1 || format == 2)
				this.format = format;
			else
				this.format = 0;
		}

		public void run() {

			// Without a source or a target, nothing is written and no stream is closed.
			if ((resultset == null && dbmd == null) || outstream == null)
				return;
			int count = 0;
			DataOutputStream out = new DataOutputStream(outstream);
			try {
				// Metadata mode lists tables through the enclosing instance's metaData field; dbmd
				// only selects this mode.
				if (dbmd != null) {
					if (!"".equals(metaData.getConnection().getCatalog())) {
						ResultSet cateRS = metaData.getTables(metaData
								.getConnection().getCatalog(), null, null, type);
						while (cateRS.next()) {
							IOUtil.writeString(out, ("`"
									+ metaData.getConnection().getCatalog()
									+ "`.`" + cateRS.getString(3) + "`"));
						}
					} else {
						Vector catelogList = new Vector();
						ResultSet metaRS = metaData.getCatalogs();
						while (metaRS.next()) {
							catelogList.add(metaRS.getString(1));
						}
						for (int i = 0; i < catelogList.size(); i++) {
							String catelogName = (String) catelogList
									.elementAt(i);
							ResultSet cateRS = metaData.getTables(catelogName,
									null, null, type);
							while (cateRS.next()) {
								IOUtil.writeString(out,
										("`" + catelogName + "`.`"
												+ cateRS.getString(3) + "`"));
							}
						}
					}
				} else {
					while (resultset.next()) {
						count++;

						String catalog = resultset.getString(1), schema = resultset
								.getString(2), objectName = resultset
								.getString(3);

						if (productName
								.equalsIgnoreCase("Advantage Database Server")
								&& (objectName.toLowerCase().endsWith(".adt") || objectName
										.toLowerCase().endsWith(".dbf"))) {
							// Strip off the file extension (.adt or .dbf)
							objectName = objectName.substring(0,
									objectName.length() - 4);
						}
						// The extension is stripped before formatting, and each part is formatted
						// separately before the parts are joined.
						int dbType = QueryBuilder.mapDatabaseType(productName);
						catalog = QueryBuilder.formatField(dbType, catalog);
						schema = QueryBuilder.formatField(dbType, schema);
						objectName = QueryBuilder.formatField(dbType,
								objectName);
						if (format > 0 && schema != null) {
							objectName = schema + "." + objectName;
							if (format > 1 && catalog != null) {
								objectName = catalog + "." + objectName;
							}
						}
						IOUtil.writeString(out, objectName);
					}

				}
			} catch (Exception ex) {
				// Errors are only printed; the finally block still closes the output, so the
				// reader sees a shortened list.
				ex.printStackTrace();
			} finally {
				try {
					resultset.close();
					outstream.close();
					out.close();
				} catch (Exception ex) {
				}
			}
		}
	}

	/**
	 * Rewrites the query so that it returns no rows, for reading its column
	 * metadata.
	 */
	private String addWhereClause(String query) {
		// Positions are found on a lower-cased copy and applied to the original text. A query with
		// WHERE and no ':' after it gets "1=2 AND" inserted: "select a from t where b>1" becomes
		// "select a from t Where 1=2 AND b>1". For MongoDB the keyword is only recapitalized.
		if (query == null) {
			return null;
		}
		int from = query.toLowerCase().indexOf("from");
		// Text without "from", or starting with it at position 0, is returned unchanged.
		if (from > 0) {
			if (query.toLowerCase().indexOf("where", from) > 0) {
				int where = query.toLowerCase().indexOf("where", from);
				// Check for parameters
				String condition = query.substring(where + 5);
				if (condition.indexOf(':') < 0) {
					// If there are no parameters
					// we can safely append "Where 1=2"
					if (productName.toLowerCase().indexOf("mongodb") >= 0) {
						return query.substring(0, where) + "Where"
								+ condition;
					} else {
						return query.substring(0, where) + "Where 1=2 AND"
								+ condition;
					}
				} else {
					// Replace parameter with something supported by JSQLParser
					try {
						query = QueryParser.removeComments(query);
						// Parameters are turned into a placeholder token that JSQLParser accepts,
						// then ReplaceBetweenParser and DisableParamExpressionsParser produce the
						// rewritten text.
						String newQuery = query.replaceAll(
								":\\p{Alpha}(\\w)*\\b", "?P?A?R?A?M?");
						newQuery = new ReplaceBetweenParser(newQuery)
								.getModifiedQuery();
						DisableParamExpressionsParser replaceParamParser = new DisableParamExpressionsParser(
								newQuery);

						newQuery = replaceParamParser.getModifiedQuery();

						return newQuery;
					} catch (JSQLParserException jsqlpe) {
						// Parse failure: parameters become empty string literals, and everything
						// from WHERE on is replaced by "Where 1=2", keeping a GROUP BY tail and a
						// final semicolon. "select a from t where b=:p group by a" becomes "select
						// a from t Where 1=2 Group By a".
						LOGGER.log(Level.FINE,
								"Disable Param Expressions Parser - cannot remove parameters",
								jsqlpe);
						query = QueryParser.removeComments(query);

						// Replace parameter names with Strings
						query = query.replaceAll(":\\p{Alpha}(\\w)*\\b", "''");

						String str = query.substring(0, where) + "Where 1=2";
						if (productName.toLowerCase().indexOf("mongodb") >= 0) {
							str = query.substring(0, where);
						}
						if (query.toLowerCase().indexOf("group by", where) > 0) {
							int group = query.toLowerCase().indexOf("group by",
									from);
							return str + " Group By"
									+ query.substring(group + 8);

						}
						if (query.endsWith(";")) {
							return str + ";";
						} else {
							return str;
						}
					}
				}
			}

			else {
				// Without WHERE, the condition goes before GROUP BY or ORDER BY, or is appended at
				// the end; "select a from t order by a" becomes "select a from t Where 1=2 Order
				// By a".
				if (query.toLowerCase().indexOf("group by", from) > 0) {
					int group = query.toLowerCase().indexOf("group by", from);
					if (productName.toLowerCase().indexOf("mongodb") >= 0) {
						return query.substring(0, group) + "Group By"
								+ query.substring(group + 8);
					} else {
						return query.substring(0, group) + "Where 1=2"
								+ " Group By" + query.substring(group + 8);
					}
				} else {
					if (query.toLowerCase().indexOf("order by", from) > 0) {
						int order = query.toLowerCase().indexOf("order by",
								from);
						if (productName.toLowerCase().indexOf("mongodb") >= 0) {
							return query.substring(0, order) + "Order By"
									+ query.substring(order + 8);

						} else {
							return query.substring(0, order) + "Where 1=2"
									+ " Order By" + query.substring(order + 8);
						}
					} else {
						if (productName.toLowerCase().indexOf("mongodb") >= 0) {
							return query;

						} else {
							return query + " Where 1=2";
						}
					}
				}
			}
		} else {
			return query;
		}
	}

	/**
	 * Delegates to QbConnection; JNDI, caller-supplied or absent connections report true.
	 */
	public boolean checkDB2Views() {
		if (connection instanceof QbConnection) {
			return ((QbConnection) connection).checkDB2Views();
		}
		return true;
	}

	/**
	 * Not synchronized, so it can be called while executeQuery holds the lock; only the remote
	 * heartbeat loop reads the flag.
	 */
	public void cancelRunningQuery() {
		cancelRunningQuery = true;
	}
}
