/*
 * Starts a local HTTP server that records each request body and answers with four zero bytes. It
 * points ServerMessage at that server, writes through QbFileOutputStream, and checks what flush
 * sent. The private static connection URL and the server flag are saved first and restored in
 * finally, along with stopping the server.
 */
package sellerio.common.util.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import sellerio.common.client.ServerMessage;

/** A file written through the report server, as the clients write their output files. */
class QbFileOutputStreamTest {

	@Test
	void flushSendsTheBytesWrittenSoFarToTheServer() throws Exception {
		List<byte[]> requests = new ArrayList<byte[]>();
		// Port 0 lets the system pick a free port, read back through getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			requests.add(exchange.getRequestBody().readAllBytes());
			exchange.sendResponseHeaders(200, 4);
			exchange.getResponseBody().write(new byte[4]); // code 0: done
			exchange.close();
		});
		server.start();
		// connectURL is private, so it is read by reflection to be put back after the test.
		Field connectURL = ServerMessage.class.getDeclaredField("connectURL");
		connectURL.setAccessible(true);
		Object oldURL = connectURL.get(null);
		boolean useServer = ServerMessage.useServer;
		ServerMessage.useServer = true;
		ServerMessage.setConnectURL("http://localhost:" + server.getAddress().getPort() + "/");
		try {
			QbFileOutputStream out = new QbFileOutputStream("out/sales.txt");
			out.write("abc".getBytes(StandardCharsets.US_ASCII));
			out.flush();
			// Writing and flushing give two requests, and the second one carries the data.
			assertEquals(2, requests.size());
			byte[] sent = requests.get(1);
			// The second request begins with the short value 10002 and ends with the three bytes
			// written.
			assertEquals(10002, new DataInputStream(new ByteArrayInputStream(sent)).readShort());
			assertEquals("abc", new String(Arrays.copyOfRange(sent, sent.length - 3, sent.length),
					StandardCharsets.US_ASCII));
		} finally {
			connectURL.set(null, oldURL);
			ServerMessage.useServer = useServer;
			server.stop(0);
		}
	}
}
