package sellerio.reportdesigner.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import sellerio.common.util.internal.SalesForceConnection;

/**
 * Salesforce rows read through SalesForceConnection from a partner SOAP service on localhost that
 * describes Contact and Account and answers the query with two contacts (issue 21.4).
 */
class SalesForceResultSetTest {

	static final String ENVELOPE = "<soapenv:Envelope xmlns:soapenv='http://schemas.xmlsoap.org/soap/envelope/'"
			+ " xmlns='urn:partner.soap.sforce.com' xmlns:sf='urn:sobject.partner.soap.sforce.com'"
			+ " xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'><soapenv:Body>%s</soapenv:Body></soapenv:Envelope>";

	static String field(String name, String type, String referenceTo) {
		return "<fields><name>" + name + "</name>"
				+ (referenceTo == null ? "" : "<referenceTo>" + referenceTo + "</referenceTo>") + "<type>" + type
				+ "</type></fields>";
	}

	static String contact(String lastName, String account) {
		return "<records xsi:type='sf:sObject'><sf:type>Contact</sf:type><sf:Id xsi:nil='true'/><sf:LastName>"
				+ lastName + "</sf:LastName>" + (account == null ? "<sf:Account xsi:nil='true'/>"
						: "<sf:Account xsi:type='sf:sObject'><sf:type>Account</sf:type><sf:Id xsi:nil='true'/>"
								+ "<sf:Name>" + account + "</sf:Name></sf:Account>")
				+ "</records>";
	}

	static String answer(String request) {
		if (request.contains(">Contact<"))
			return "<describeSObjectResponse><result>" + field("LastName", "string", null)
					+ field("AccountId", "reference", "Account") + "</result></describeSObjectResponse>";
		if (request.contains(">Account<"))
			return "<describeSObjectResponse><result>" + field("Name", "string", null)
					+ "</result></describeSObjectResponse>";
		return "<queryResponse><result><done>true</done><queryLocator xsi:nil='true'/>" + contact("Jones", "Acme Corp")
				+ contact("Smith", null) + "<size>2</size></result></queryResponse>";
	}

	@Test
	void aFieldAbsentFromARecordReadsAsNull() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			InputStream in = exchange.getRequestBody();
			if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding")))
				in = new GZIPInputStream(in);
			byte[] body = String.format(ENVELOPE, answer(new String(in.readAllBytes(), StandardCharsets.UTF_8)))
					.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		try {
			SalesForceResultSet rs = new SalesForceResultSet(SalesForceConnection.getSalesForceConnection2(
					"http://localhost:" + server.getAddress().getPort() + "/services/Soap/u/58.0", "session", null),
					"SELECT LastName, Account.Name FROM Contact");
			assertTrue(rs.next());
			assertEquals("Jones", rs.getObject(1));
			assertEquals("Acme Corp", rs.getObject(2));
			assertTrue(rs.next());
			assertEquals("Smith", rs.getObject(1));
			assertNull(rs.getObject(2));
			assertFalse(rs.next());
		} finally {
			server.stop(0);
		}
	}
}
