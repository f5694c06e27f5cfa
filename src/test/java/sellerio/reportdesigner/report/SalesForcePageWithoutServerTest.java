package sellerio.reportdesigner.report;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import sellerio.common.client.ServerMessage;
import sellerio.common.paramquery.SalesForceQueryFileInfo;

/**
 * A page of Salesforce rows read without the report server, from a partner SOAP service on
 * localhost that answers with 20 contacts (issue 32.4).
 */
class SalesForcePageWithoutServerTest {

	static String answer(String request) {
		if (request.contains(">Contact<"))
			return "<describeSObjectResponse><result><fields><name>LastName</name><type>string</type></fields>"
					+ "</result></describeSObjectResponse>";
		StringBuilder records = new StringBuilder();
		for (int i = 0; i < 20; i++)
			records.append("<records xsi:type='sf:sObject'><sf:type>Contact</sf:type><sf:Id xsi:nil='true'/>"
					+ "<sf:LastName>N" + i + "</sf:LastName></records>");
		return "<queryResponse><result><done>true</done><queryLocator xsi:nil='true'/>" + records
				+ "<size>20</size></result></queryResponse>";
	}

	@Test
	void rowsFromTenGiveFiveRows() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			InputStream in = exchange.getRequestBody();
			if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding")))
				in = new GZIPInputStream(in);
			byte[] body = ("<soapenv:Envelope xmlns:soapenv='http://schemas.xmlsoap.org/soap/envelope/'"
					+ " xmlns='urn:partner.soap.sforce.com' xmlns:sf='urn:sobject.partner.soap.sforce.com'"
					+ " xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'><soapenv:Body>"
					+ answer(new String(in.readAllBytes(), StandardCharsets.UTF_8)) + "</soapenv:Body></soapenv:Envelope>")
					.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		boolean useServer = ServerMessage.useServer;
		ServerMessage.useServer = false;
		try {
			SalesForceQueryFileInfo info = new SalesForceQueryFileInfo("user", "pw", "SELECT LastName FROM Contact");
			info.setServerUrl("http://localhost:" + server.getAddress().getPort() + "/services/Soap/u/58.0");
			info.setSessionId("page-session");
			ColData[] colData = SalesForceAccess.getColData(info, 10, 5);
			assertEquals(5, colData[0].getSize());
			for (int i = 0; i < 5; i++)
				assertEquals("N" + (10 + i), colData[0].getData(i));
		} finally {
			ServerMessage.useServer = useServer;
			server.stop(0);
		}
	}
}
