/*
 * Runs a server thread on a loopback socket that wraps the accepted socket in a SocketConnection.
 * The server reads a short, a DBInfoBasic and an encoded table name, answers with a boolean and a
 * string, and returns what it read. The client connects through SocketConnectionFactory, sends the
 * same fields after setting the content length, checks the answer and then the server's record. A
 * second test writes a JNDI-based DBInfoBasic to the binary form and to XML, and reads each back.
 */
package sellerio.common.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import sellerio.common.util.internal.Coder;
import sellerio.common.util.internal.DBInfoBasic;

/**
 * Job 1: a client request written over an IConnection and its answer read back, over a real
 * socket on this machine, the way ServerMessage, ReadDBFirstValue and the server's
 * MessageThread do it.
 */
class SocketConnectionTest {

	@Test
	void requestWithDatabaseInfoAndAnswerGoOverTheSocket() throws Exception {
		ExecutorService pool = Executors.newSingleThreadExecutor();
		// Port 0 lets the system pick a free port, and a backlog of 1 is enough for the single
		// client. Binding to loopback keeps the test on this machine.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// The server side, as Server hands each socket to a MessageThread
			Future<String[]> served = pool.submit(() -> {
				Socket client = server.accept();
				BufferedInputStream bin = new BufferedInputStream(client.getInputStream());
				IConnection conn = new SocketConnection(client, bin);
				DataInputStream in = new DataInputStream(conn.getInputStream());
				// The server reads the fields in the same order the client writes them: the short,
				// the database info, then the encoded table name.
				short slave = in.readShort();
				DBInfoBasic dbInfo = DBInfoBasic.read(in, 6612);
				String table = Coder.decode(in.readUTF());
				DataOutputStream out = new DataOutputStream(conn.getOutputStream());
				out.writeBoolean(false);
				out.writeUTF(dbInfo.getQuery() + " from " + table);
				out.flush();
				String peer = conn.getPeerAddress();
				conn.close();
				return new String[] { Short.toString(slave), peer, dbInfo.getURLString(),
						dbInfo.getDriverName(), dbInfo.getUserID(), dbInfo.getPassword(),
						dbInfo.getAdditionalDb().toString(), String.valueOf(dbInfo.getJNDIName()) };
			});

			// The client side, as ServerMessage.createConnection and its messages do
			IConnection socket = new SocketConnectionFactory().createConnection(
					InetAddress.getLoopbackAddress(), server.getLocalPort(), new Vector());
			// A second URL, and a password holding a non-ASCII letter and a space, check that both
			// survive the write and the read.
			Vector<String> more = new Vector<String>();
			more.add("jdbc:hsqldb:other");
			DBInfoBasic dbInfo = new DBInfoBasic("jdbc:hsqldb:woodview", "org.hsqldb.jdbcDriver",
					"sa", "pä ss", "select id", more);
			// The message is built in memory first, so its full length is known before anything is
			// sent.
			ByteArrayOutputStream bstream = new ByteArrayOutputStream(50);
			DataOutputStream dout = new DataOutputStream(bstream);
			dout.writeShort(15765);
			dbInfo.write(dout);
			dout.writeUTF(Coder.encode("Orders"));
			byte[] array = bstream.toByteArray();
			// The length is set before any bytes are written.
			socket.setContentLength(array.length);
			socket.getOutputStream().write(array);
			socket.getOutputStream().flush();

			DataInputStream din = new DataInputStream(socket.getInputStream());
			assertFalse(din.readBoolean());
			assertEquals("select id from Orders", din.readUTF());
			socket.close();

			// Waits at most ten seconds for the server thread, so a hung read fails the test
			// instead of blocking it. An exception thrown there surfaces here as
			// ExecutionException.
			String[] got = served.get(10, TimeUnit.SECONDS);
			assertEquals("15765", got[0]);
			assertEquals("127.0.0.1", got[1]);
			assertEquals("jdbc:hsqldb:woodview", got[2]);
			assertEquals("org.hsqldb.jdbcDriver", got[3]);
			assertEquals("sa", got[4]);
			assertEquals("pä ss", got[5]);
			assertEquals("[jdbc:hsqldb:other]", got[6]);
			// No JNDI name was given, so String.valueOf turns the null into the text null.
			assertEquals("null", got[7]);
		} finally {
			pool.shutdownNow();
		}
	}

	@Test
	void jndiDatabaseSurvivesTheMessageAndTheXmlFile() throws Exception {
		Hashtable<String, String> env = new Hashtable<String, String>();
		env.put("java.naming.factory.initial", "org.example.Factory");
		env.put("java.naming.provider.url", "ldap://localhost");
		DBInfoBasic jndi = new DBInfoBasic("java:comp/env/jdbc/db", "select a, b from t where a < 3", env);

		ByteArrayOutputStream bstream = new ByteArrayOutputStream();
		jndi.write(new DataOutputStream(bstream));
		// The bytes produced by write are read straight back, as the receiving end of a message
		// would read them.
		DBInfoBasic read = DBInfoBasic.read(new DataInputStream(
				new java.io.ByteArrayInputStream(bstream.toByteArray())), 6612);
		assertEquals(true, read.isUseJNDIDataSource());
		assertEquals("java:comp/env/jdbc/db", read.getJNDIName());
		assertEquals("org.example.Factory", read.getContextFactory());
		assertEquals("ldap://localhost", read.getProviderURL());
		// A JNDI source carries no JDBC URL.
		assertNull(read.getURLString());
		assertEquals(true, jndi.equalsIgnoreQuery(read));

		// the DATABASE element of the XML chart and report files
		java.io.StringWriter xml = new java.io.StringWriter();
		jndi.writeXML(xml);
		// The output of writeXML is parsed with the JDK's DOM parser, and its root element is what
		// readXML is given.
		org.w3c.dom.Document doc = javax.xml.parsers.DocumentBuilderFactory.newInstance()
				.newDocumentBuilder().parse(new org.xml.sax.InputSource(new java.io.StringReader(xml.toString())));
		DBInfoBasic fromXml = DBInfoBasic.readXML(doc.getDocumentElement(), 281);
		assertEquals("select a, b from t where a < 3", fromXml.getQuery());
		assertEquals(env, fromXml.getEnvProperties());
		assertEquals(true, fromXml.isUseJNDIDataSource());
	}
}
