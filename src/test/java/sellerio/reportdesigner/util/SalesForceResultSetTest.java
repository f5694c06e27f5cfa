/*
 * Runs a small HTTP server on a free localhost port that answers SOAP requests with canned
 * envelopes, points SalesForceResultSet or SalesForceAccess at it, and checks the rows that come
 * back. The handler picks a reply by matching text in the request body: describe requests for
 * Contact and Account get field lists, and any other request gets query results. Each test stops
 * its server in finally, and the paging test also restores the static ServerMessage.useServer flag
 * it turns off.
 */
package sellerio.reportdesigner.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.UnaryOperator;
import java.util.zip.GZIPInputStream;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import sellerio.common.client.ServerMessage;
import sellerio.common.paramquery.SalesForceQueryFileInfo;
import sellerio.common.util.internal.SalesForceConnection;
import sellerio.reportdesigner.report.ColData;
import sellerio.reportdesigner.report.SalesForceAccess;

/**
 * Salesforce rows read through SalesForceConnection from a partner SOAP service on localhost that
 * describes Contact and Account and answers the query with contacts.
 */
class SalesForceResultSetTest {

	/**
	 * The %s slot takes the response body chosen for each request; the sf prefix marks record
	 * fields and xsi carries the nil and sObject type attributes.
	 */
	static final String ENVELOPE = "<soapenv:Envelope xmlns:soapenv='http://schemas.xmlsoap.org/soap/envelope/'"
			+ " xmlns='urn:partner.soap.sforce.com' xmlns:sf='urn:sobject.partner.soap.sforce.com'"
			+ " xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'><soapenv:Body>%s</soapenv:Body></soapenv:Envelope>";

	/**
	 * Builds one field entry of a describe reply; the referenceTo element is added only for a
	 * non-null referenceTo, as for AccountId pointing at Account.
	 */
	static String field(String name, String type, String referenceTo) {
		return "<fields><name>" + name + "</name>"
				+ (referenceTo == null ? "" : "<referenceTo>" + referenceTo + "</referenceTo>") + "<type>" + type
				+ "</type></fields>";
	}

	/**
	 * Builds a Contact record with a nil Id; with a null account the Account relation is written
	 * as xsi:nil, otherwise as a nested Account sObject carrying its Name.
	 */
	static String contact(String lastName, String account) {
		return "<records xsi:type='sf:sObject'><sf:type>Contact</sf:type><sf:Id xsi:nil='true'/><sf:LastName>"
				+ lastName + "</sf:LastName>" + (account == null ? "<sf:Account xsi:nil='true'/>"
						: "<sf:Account xsi:type='sf:sObject'><sf:type>Account</sf:type><sf:Id xsi:nil='true'/>"
								+ "<sf:Name>" + account + "</sf:Name></sf:Account>")
				+ "</records>";
	}

	static String answer(String request) {
		// Describe requests carry the object name as element text, so ">Contact<" matches them but
		// not the query string, where Contact follows a space rather than '>'.
		if (request.contains(">Contact<"))
			return "<describeSObjectResponse><result>" + field("LastName", "string", null)
					+ field("AccountId", "reference", "Account") + "</result></describeSObjectResponse>";
		if (request.contains(">Account<"))
			return "<describeSObjectResponse><result>" + field("Name", "string", null)
					+ "</result></describeSObjectResponse>";
		// Any other request is taken as the query: one batch marked done with no locator, holding
		// Jones with account Acme Corp and Smith with no account.
		return "<queryResponse><result><done>true</done><queryLocator xsi:nil='true'/>" + contact("Jones", "Acme Corp")
				+ contact("Smith", null) + "<size>2</size></result></queryResponse>";
	}

	/** A partner SOAP service on localhost giving each request the envelope of its answer. */
	static HttpServer serve(UnaryOperator<String> answer) throws Exception {
		// Port 0 lets the system pick a free port, which the tests read back through getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			InputStream in = exchange.getRequestBody();
			// The request body is unwrapped only when the client marks it as gzip, so the text
			// matching in answer sees plain XML either way.
			if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding")))
				in = new GZIPInputStream(in);
			byte[] body = String.format(ENVELOPE, answer.apply(new String(in.readAllBytes(), StandardCharsets.UTF_8)))
					.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			// The exact byte length is sent as Content-Length, which must match what is written
			// next.
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}

	@Test
	void aFieldAbsentFromARecordReadsAsNull() throws Exception {
		HttpServer server = serve(SalesForceResultSetTest::answer);
		try {
			SalesForceResultSet rs = new SalesForceResultSet(SalesForceConnection.getSalesForceConnection2(
					"http://localhost:" + server.getAddress().getPort() + "/services/Soap/u/58.0", "session", null),
					"SELECT LastName, Account.Name FROM Contact");
			assertTrue(rs.next());
			assertEquals("Jones", rs.getObject(1));
			assertEquals("Acme Corp", rs.getObject(2));
			assertTrue(rs.next());
			assertEquals("Smith", rs.getObject(1));
			// Smith's Account is nil in the reply, so the second column must read as null rather
			// than fail.
			assertNull(rs.getObject(2));
			assertFalse(rs.next());
		} finally {
			server.stop(0);
		}
	}

	/** Without the report server, a page of rows from row 10 holds the 5 rows asked for. */
	@Test
	void aPageReadWithoutTheServerGivesItsRows() throws Exception {
		HttpServer server = serve(request -> {
			if (request.contains(">Contact<"))
				return "<describeSObjectResponse><result>" + field("LastName", "string", null)
						+ "</result></describeSObjectResponse>";
			StringBuilder records = new StringBuilder();
			for (int i = 0; i < 20; i++)
				records.append("<records xsi:type='sf:sObject'><sf:type>Contact</sf:type><sf:Id xsi:nil='true'/>"
						+ "<sf:LastName>N" + i + "</sf:LastName></records>");
			return "<queryResponse><result><done>true</done><queryLocator xsi:nil='true'/>" + records
					+ "<size>20</size></result></queryResponse>";
		});
		// useServer is a static flag shared across the JVM, so its old value is kept here and put
		// back in finally.
		boolean useServer = ServerMessage.useServer;
		ServerMessage.useServer = false;
		try {
			SalesForceQueryFileInfo info = new SalesForceQueryFileInfo("user", "pw", "SELECT LastName FROM Contact");
			info.setServerUrl("http://localhost:" + server.getAddress().getPort() + "/services/Soap/u/58.0");
			info.setSessionId("page-session");
			// Asks for 5 rows starting at row 10 of the 20 the server returns, so the column
			// should hold N10 to N14.
			ColData[] colData = SalesForceAccess.getColData(info, 10, 5);
			assertEquals(5, colData[0].getSize());
			for (int i = 0; i < 5; i++)
				assertEquals("N" + (10 + i), colData[0].getData(i));
		} finally {
			ServerMessage.useServer = useServer;
			server.stop(0);
		}
	}

	/** A query whose rows come in two batches gives the rows of both. */
	@Test
	void aQueryInTwoBatchesGivesEveryRow() throws Exception {
		HttpServer server = serve(request -> {
			if (request.contains(">Contact<"))
				return "<describeSObjectResponse><result>" + field("LastName", "string", null)
						+ "</result></describeSObjectResponse>";
			String record = "<records xsi:type='sf:sObject'><sf:type>Contact</sf:type><sf:Id xsi:nil='true'/>"
					+ "<sf:LastName>%s</sf:LastName></records>";
			if (request.contains("queryMore"))
				return "<queryMoreResponse><result><done>true</done><queryLocator xsi:nil='true'/>"
						+ String.format(record, "Brown") + "<size>3</size></result></queryMoreResponse>";
			// The first reply is not done and gives a locator, so the result set has to send a
			// queryMore request to reach Brown; that request is recognised by the text queryMore.
			return "<queryResponse><result><done>false</done><queryLocator>next-2</queryLocator>"
					+ String.format(record, "Jones") + String.format(record, "Smith")
					+ "<size>3</size></result></queryResponse>";
		});
		try {
			SalesForceResultSet rs = new SalesForceResultSet(SalesForceConnection.getSalesForceConnection2(
					"http://localhost:" + server.getAddress().getPort() + "/services/Soap/u/58.0", "session", null),
					"SELECT LastName FROM Contact");
			// Rows must come in batch order, both from the first reply and then the one from
			// queryMore, after which next reports the end.
			for (String name : new String[] { "Jones", "Smith", "Brown" }) {
				assertTrue(rs.next());
				assertEquals(name, rs.getObject(1));
			}
			assertFalse(rs.next());
		} finally {
			server.stop(0);
		}
	}
}
