package sellerio.common.util.internal;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Writer;
import java.sql.Connection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import sellerio.common.util.IDatabaseInfo;
import sellerio.common.util.IJNDIDatabaseInfo;

/**
 * The database of a chart, report or query: either a JDBC URL, driver and login, or a JNDI
 * data source name and the environment of its initial context; the query; the additional
 * databases of the data source; and, when the caller hands one in, the connection to use.
 * It is saved in the binary chart and report files, in their XML form (a DATABASE element) and
 * sent to the server in requests.
 */
public class DBInfoBasic implements IDatabaseInfo, IJNDIDatabaseInfo, Cloneable {
	protected String url;
	protected String driver;
	protected String userID;
	protected String password;
	protected String query;
	protected boolean useJNDIDataSource = false;
	protected String JNDIName;
	protected Hashtable<String, String> env;
	protected Vector<String> additionalDb;
	protected Connection connection;

	public DBInfoBasic(String url, String driver, String userID, String password, String query) {
		this.url = url;
		this.driver = driver;
		this.userID = userID;
		this.password = password;
		this.query = query;
	}

	public DBInfoBasic(String url, String driver, String userID, String password, String query,
			Vector additionalDb) {
		this(url, driver, userID, password, query);
		// The list is kept as passed, not copied.
		this.additionalDb = additionalDb;
	}

	/** A database whose connection the caller opened and keeps: it is used and never closed. */
	public DBInfoBasic(Connection connection, String url, String driver, String userID,
			String password, String query) {
		this(url, driver, userID, password, query);
		this.connection = connection;
	}

	/** A JNDI data source. */
	public DBInfoBasic(String JNDIName, String query, Hashtable env) {
		// The URL, driver and login stay null.
		this.useJNDIDataSource = true;
		this.JNDIName = JNDIName;
		this.query = query;
		this.env = env;
	}

	public DBInfoBasic(DBInfoBasic info) {
		copy(info);
	}

	public DBInfoBasic(IDatabaseInfo info) {
		if (info instanceof DBInfoBasic) {
			copy((DBInfoBasic) info);
			return;
		}
		// A plain IDatabaseInfo gives only the JDBC fields; the JNDI fields and additional
		// databases stay unset.
		this.url = info.getURLString();
		this.driver = info.getDriverName();
		this.userID = info.getUserID();
		this.password = info.getPassword();
		this.query = info.getQuery();
		this.connection = info.getConnection();
	}

	public DBInfoBasic(IJNDIDatabaseInfo info) {
		if (info instanceof DBInfoBasic) {
			copy((DBInfoBasic) info);
			return;
		}
		// From a plain IJNDIDatabaseInfo, the URL, driver, login and additional databases stay
		// null.
		this.useJNDIDataSource = true;
		this.JNDIName = info.getJNDIName();
		this.env = info.getEnvProperties();
		this.query = info.getQuery();
		this.connection = info.getConnection();
	}

	private void copy(DBInfoBasic info) {
		this.url = info.url;
		this.driver = info.driver;
		this.userID = info.userID;
		this.password = info.password;
		this.query = info.query;
		this.useJNDIDataSource = info.useJNDIDataSource;
		this.JNDIName = info.JNDIName;
		// The environment and list are copied, so editing one object does not change the other.
		// The connection is shared, since the caller who handed it in keeps it.
		this.env = info.env == null ? null : new Hashtable<String, String>(info.env);
		this.additionalDb = info.additionalDb == null ? null : new Vector<String>(info.additionalDb);
		this.connection = info.connection;
	}

	/**
	 * A copy of this database information, of the same class; its environment and additional
	 * database list are copies.
	 */
	public Object clone() {
		try {
			// super.clone() copies every field by reference, the connection included; only the two
			// collections are then duplicated.
			DBInfoBasic info = (DBInfoBasic) super.clone();
			info.env = env == null ? null : new Hashtable<String, String>(env);
			info.additionalDb = additionalDb == null ? null : new Vector<String>(additionalDb);
			return info;
		} catch (CloneNotSupportedException ex) {
			// Cannot happen, as this class is Cloneable.
			throw new InternalError(ex);
		}
	}

	public String getURLString() {
		return url;
	}

	public void setURLString(String url) {
		this.url = url;
	}

	public String getDriverName() {
		return driver;
	}

	public void setDriverName(String driver) {
		this.driver = driver;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public boolean isUseJNDIDataSource() {
		return useJNDIDataSource;
	}

	public void setUseJNDIDataSource(boolean useJNDIDataSource) {
		this.useJNDIDataSource = useJNDIDataSource;
	}

	public String getJNDIName() {
		return JNDIName;
	}

	public void setJNDIName(String JNDIName) {
		this.JNDIName = JNDIName;
	}

	public Hashtable<String, String> getEnvProperties() {
		return env;
	}

	public void setEnvProperties(Hashtable env) {
		this.env = env;
	}

	/** The initial context factory of the JNDI environment, as the data source manager keys it. */
	public String getContextFactory() {
		// This is the key of Context.INITIAL_CONTEXT_FACTORY.
		return env == null ? null : env.get("java.naming.factory.initial");
	}

	/** The provider URL of the JNDI environment, as the data source manager keys it. */
	public String getProviderURL() {
		// This is the key of Context.PROVIDER_URL.
		return env == null ? null : env.get("java.naming.provider.url");
	}

	public Vector<String> getAdditionalDb() {
		return additionalDb;
	}

	public void setAdditionalDb(Vector additionalDb) {
		this.additionalDb = additionalDb;
	}

	/** The connection that the caller handed in, or null. */
	public Connection getConnection() {
		return connection;
	}

	/**
	 * Only a connection that was opened here may be closed by its user; one handed in stays open
	 * for its owner.
	 */
	public boolean isCloseConnectionEnabled() {
		return connection == null;
	}

	/**
	 * The connection handed in, else a new one: looked up from the JNDI data source, or opened
	 * from the driver and URL.
	 */
	public Connection openConnection() throws Exception {
		// A handed-in connection is returned every time and is never reopened.
		if (connection != null) {
			return connection;
		}
		if (useJNDIDataSource) {
			InitialContext ctx;
			// An empty environment is treated as none, so the default initial context is used.
			if (env == null || env.size() == 0) {
				ctx = new InitialContext();
			} else {
				ctx = new InitialContext(env);
			}
			DataSource ds = (DataSource) ctx.lookup(JNDIName);
			// Wrapped so that both branches return the same connection type.
			return new QbJNDIConnection(ds.getConnection());
		}
		return new QbConnection(driver, url, userID, password);
	}

	/** Whether both name the same database with the same login, whatever their queries. */
	public boolean equalsIgnoreQuery(DBInfoBasic other) {
		// A JNDI source never matches a JDBC one, even when their other fields are equal.
		if (other == null || useJNDIDataSource != other.useJNDIDataSource) {
			return false;
		}
		if (useJNDIDataSource) {
			// For a JNDI source only the name and environment count; URL, login, additional
			// databases and connection are not compared.
			return same(JNDIName, other.JNDIName) && same(env, other.env);
		}
		return same(url, other.url) && same(driver, other.driver) && same(userID, other.userID)
				&& same(password, other.password) && same(additionalDb, other.additionalDb)
				&& connection == other.connection;
	}

	/** Whether both name the same database with the same login, and with compareQuery the same query. */
	public boolean equals(DBInfoBasic other, boolean compareQuery) {
		return equalsIgnoreQuery(other) && (!compareQuery || same(query, other.query));
	}

	private static boolean same(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * Writes the URL, driver, login and query, then the JNDI name and environment and the
	 * additional databases. The strings go through the save-file coder, as in the older files.
	 */
	public void write(DataOutput out) throws IOException {
		// read() takes the fields in exactly this order, so the two must be changed together.
		writeCoded(out, url);
		writeCoded(out, driver);
		writeCoded(out, userID);
		writeCoded(out, password);
		writeCoded(out, query);
		out.writeBoolean(useJNDIDataSource);
		writeCoded(out, JNDIName);
		// A null environment is written as count 0 and reads back as null, not as an empty table.
		int n = env == null ? 0 : env.size();
		out.writeInt(n);
		if (n > 0) {
			// Hashtable key order is not fixed, so equal environments can be written in different
			// orders.
			for (Enumeration<String> e = env.keys(); e.hasMoreElements();) {
				String key = e.nextElement();
				writeCoded(out, key);
				writeCoded(out, env.get(key));
			}
		}
		n = additionalDb == null ? 0 : additionalDb.size();
		out.writeInt(n);
		for (int i = 0; i < n; i++) {
			writeCoded(out, additionalDb.elementAt(i));
		}
	}

	/** Reads what write() wrote; version is the version of the file or message. */
	public static DBInfoBasic read(DataInput in, int version) throws IOException {
		String url = readCoded(in, version);
		String driver = readCoded(in, version);
		String userID = readCoded(in, version);
		String password = readCoded(in, version);
		String query = readCoded(in, version);
		DBInfoBasic info = new DBInfoBasic(url, driver, userID, password, query);
		// Set directly, since the JDBC constructor leaves it false.
		info.useJNDIDataSource = in.readBoolean();
		info.JNDIName = readCoded(in, version);
		int n = in.readInt();
		// A count of 0 or less leaves the environment null.
		if (n > 0) {
			info.env = new Hashtable<String, String>();
			for (int i = 0; i < n; i++) {
				String key = readCoded(in, version);
				info.env.put(key, readCoded(in, version));
			}
		}
		n = in.readInt();
		if (n > 0) {
			info.additionalDb = new Vector<String>();
			for (int i = 0; i < n; i++) {
				info.additionalDb.addElement(readCoded(in, version));
			}
		}
		return info;
	}

	// A null string is written as a lone flag, so that it reads back as null.
	private static void writeCoded(DataOutput out, String s) throws IOException {
		out.writeBoolean(s != null);
		if (s != null) {
			// writeUTF throws UTFDataFormatException when the encoded string needs more than 65535
			// bytes.
			out.writeUTF(Coder.encode(s));
		}
	}

	private static String readCoded(DataInput in, int version) throws IOException {
		if (!in.readBoolean()) {
			return null;
		}
		// The version tells the coder how the string was encoded.
		return Coder.decode(in.readUTF(), version);
	}

	/** Writes the DATABASE element; the password goes through the save-file coder. */
	public void writeXML(Writer out) throws IOException {
		out.write("<DATABASE>\n");
		// Only the fields of the chosen kind are written: a JNDI element has no URL or login, and
		// a JDBC one has no environment. The query is written for both.
		if (useJNDIDataSource) {
			out.write("<JNDI>true</JNDI>\n");
			writeElt(out, "JNDINAME", JNDIName);
			if (env != null) {
				for (Enumeration<String> e = env.keys(); e.hasMoreElements();) {
					String key = e.nextElement();
					out.write("<ENVPROPERTY NAME=\"" + XMLUtil.encodeXML(key) + "\">"
							+ XMLUtil.encodeXML(env.get(key)) + "</ENVPROPERTY>\n");
				}
			}
		} else {
			writeElt(out, "URL", url);
			writeElt(out, "DRIVER", driver);
			writeElt(out, "USERID", userID);
			writeElt(out, "PASSWORD", password == null ? null : Coder.encode(password));
			if (additionalDb != null) {
				for (int i = 0; i < additionalDb.size(); i++) {
					writeElt(out, "ADDITIONALDB", additionalDb.elementAt(i));
				}
			}
		}
		if (query != null) {
			out.write("<QUERY>" + XMLUtil.encodeCDATA(query) + "</QUERY>\n");
		}
		out.write("</DATABASE>\n");
	}

	private static void writeElt(Writer out, String name, String value) throws IOException {
		// A null value writes no element, so it reads back as null.
		if (value != null) {
			out.write("<" + name + ">" + XMLUtil.encodeXML(value) + "</" + name + ">\n");
		}
	}

	/** Reads a DATABASE element that writeXML() wrote; null when node is no such element. */
	public static DBInfoBasic readXML(Node node, int version) {
		// Element names are matched ignoring case, here and for the children.
		if (node == null || !node.getNodeName().equalsIgnoreCase("DATABASE")) {
			return null;
		}
		DBInfoBasic info = new DBInfoBasic(null, null, null, null, null);
		NodeList list = node.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			Node child = list.item(i);
			String name = child.getNodeName();
			if (name.equalsIgnoreCase("JNDI")) {
				// Anything other than "true", in any case, gives false.
				info.useJNDIDataSource = Boolean.valueOf(XMLUtil.readText(child).trim()).booleanValue();
			} else if (name.equalsIgnoreCase("JNDINAME")) {
				info.JNDIName = XMLUtil.readText(child);
			} else if (name.equalsIgnoreCase("ENVPROPERTY")) {
				if (info.env == null) {
					info.env = new Hashtable<String, String>();
				}
				// A repeated NAME keeps the last value.
				info.env.put(((Element) child).getAttribute("NAME"), XMLUtil.readText(child));
			} else if (name.equalsIgnoreCase("URL")) {
				info.url = XMLUtil.readText(child);
			} else if (name.equalsIgnoreCase("DRIVER")) {
				info.driver = XMLUtil.readText(child);
			} else if (name.equalsIgnoreCase("USERID")) {
				info.userID = XMLUtil.readText(child);
			} else if (name.equalsIgnoreCase("PASSWORD")) {
				// Only the password is decoded; the other texts are taken as they stand.
				info.password = Coder.decode(XMLUtil.readText(child), version);
			} else if (name.equalsIgnoreCase("ADDITIONALDB")) {
				if (info.additionalDb == null) {
					info.additionalDb = new Vector<String>();
				}
				info.additionalDb.addElement(XMLUtil.readText(child));
			} else if (name.equalsIgnoreCase("QUERY")) {
				info.query = XMLUtil.readCDATA(child);
			}
		}
		// Checked after all children are read, so JNDI may come after JNDINAME. A JNDI element
		// needs JNDINAME and any other needs URL, else there is no database.
		if (info.useJNDIDataSource ? info.JNDIName == null : info.url == null) {
			return null;
		}
		return info;
	}
}
