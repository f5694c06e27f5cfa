/*
 * Tests server-side pieces: the server refused at its licence check, the first value of SMALLINT
 * and TINYINT columns sent to the client and read back, the export location of a burst group, the
 * backup server reading export requests, and the refresh thread with a zero interval. Several
 * tests reach private methods through reflection. Every test that changes a static flag or the
 * install directory restores it in finally, because other test classes share them.
 */
package sellerio.common.server;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sellerio.common.client.ReadDBFirstValue;
import sellerio.common.client.ServerMessage;
import sellerio.common.network.IConnection;
import sellerio.common.util.internal.DBInfoBasic;
import sellerio.common.util.internal.LCKey;
import sellerio.scheduler.ScheduleObject;

/**
 * The report server starts behind its licence check: every request that it serves over its
 * connection (the data files, reports and charts that the clients read) is served by a server
 * that has passed it. No key ships with the project, so the server, set up with the users file
 * of an installation, is refused there with the licence's own error and serves nothing.
 */
class ServerTest {

	/**
	 * JUnit makes a fresh directory for each test, used below as the install directory.
	 */
	@TempDir
	File dir;

	@Test
	void serverIsRefusedAtTheLicenceCheck() throws Exception {
		// Set before the Server is constructed so it makes no windows.
		System.setProperty("java.awt.headless", "true");
		File userdb = new File(dir, "userdb");
		userdb.mkdirs();
		// Writes the config.txt that the server reads from the userdb folder of its install
		// directory.
		Files.write(new File(userdb, "config.txt").toPath(), ("[port]\n0, 127.0.0.1, localhost\n"
				+ "[webroot]\n.\n[users]\n{user-name encoded-password}\nguest\n[smtp host]\n")
				.getBytes(StandardCharsets.UTF_8));
		// Both are static and shared, so they are saved here and put back in finally.
		String installDir = ServerMessage.getWorkingDirectory();
		boolean useServer = ServerMessage.useServer;
		ServerMessage.setInstallDir(dir.getAbsolutePath());
		try {
			// The constructor throws IllegalArgumentException when the licence check fails,
			// carrying the licence's own error message.
			IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
					() -> new Server(0, null, "127.0.0.1", false));
			assertNotNull(LCKey.getError());
			assertEquals(LCKey.getError(), e.getMessage());
		} finally {
			ServerMessage.setInstallDir(installDir);
			ServerMessage.useServer = useServer;
		}
	}

	/** A connection that hands out the given bytes and keeps what is written to it. */
	static IConnection connection(byte[] in, OutputStream out) {
		// getInputStream builds a new stream over the same array on each call, so every read
		// starts from its first byte.
		return new IConnection() {
			public InputStream getInputStream() { return new ByteArrayInputStream(in); }
			public OutputStream getOutputStream() { return out; }
			public void close() {}
			public String getPeerAddress() { return "127.0.0.1"; }
			public String getPeerHost() { return "localhost"; }
			public void setContentLength(int contentLength) {}
		};
	}

	@Test
	void firstValueOfSmallAndTinyIntColumnsIsReadBackByTheClient() throws Exception {
		String url = "jdbc:h2:mem:firstvalue;DB_CLOSE_DELAY=-1";
		try (Connection c = DriverManager.getConnection(url, "sa", ""); Statement s = c.createStatement()) {
			s.execute("CREATE TABLE T(S SMALLINT, B TINYINT)");
			s.execute("INSERT INTO T VALUES (42, 7)");
		}
		boolean showMonitor = Server.showMonitor;
		// showMonitor is static and shared; it is turned off for this test and restored in
		// finally.
		Server.showMonitor = false;
		try {
			// The message fields that the slave reads are set directly on a MessageThread built
			// with no connection.
			MessageThread message = new MessageThread(null, null, 0);
			message.dbInfo = new DBInfoBasic(url, "org.h2.Driver", "sa", "", null);
			message.tableName = "T";
			// receiveReply is a private static method of the client, so it is invoked by
			// reflection with a null target.
			Method receive = ReadDBFirstValue.class.getDeclaredMethod("receiveReply", IConnection.class);
			receive.setAccessible(true);
			for (String column : new String[] { "S", "B" }) {
				message.columnName = column;
				ByteArrayOutputStream reply = new ByteArrayOutputStream();
				// The slave gets an empty request stream and writes its reply into the buffer.
				DBFirstValueSlave slave = new DBFirstValueSlave(message, null, connection(new byte[0], reply));
				// slaveBody reads the column's first value from the database, and sendReply then
				// writes it out.
				slave.slaveBody();
				slave.sendReply();
				Object value = receive.invoke(null, connection(reply.toByteArray(), null));
				// SMALLINT and TINYINT may come back as different Number types, so the values are
				// compared through intValue, with the column name as the failure message.
				assertEquals(column.equals("S") ? 42 : 7, ((Number) value).intValue(), column);
			}
		} finally {
			Server.showMonitor = showMonitor;
		}
	}

	@Test
	void burstGroupLocationHasAnUnderscoreBeforeTheTimestamp() throws Exception {
		ScheduleObject obj = new ScheduleObject("sales");
		obj.setExportLocation("out/sales");
		obj.setTimestampAttached(true);
		// The thread is built without a server; only its location methods are called.
		ExportThread thread = new ExportThread(null, obj);
		Method single = ExportThread.class.getDeclaredMethod("getExportLocation", ScheduleObject.class);
		Method group = ExportThread.class.getDeclaredMethod("getExportLocation", ScheduleObject.class, Object.class);
		single.setAccessible(true);
		group.setAccessible(true);
		// Strips "out/sales_" to leave the timestamp that the single location appends.
		String time = ((String) single.invoke(thread, obj)).substring("out/sales_".length());
		// The group value goes between the location and the timestamp, each after an underscore:
		// out/sales_East_ followed by the time.
		assertEquals("out/sales_East_" + time, group.invoke(thread, obj, "East"));
	}

	/** The backup server reads a repeated request with the same reader as the first server. */
	private static MessageThread resend(MessageThread sent, String write, String read, byte[] body)
			throws Exception {
		// Writes the message with the named private writer and appends the body. It then reads the
		// stream back into a fresh MessageThread with the named reader and checks that exactly the
		// body remains, so the reader must consume the header and nothing more.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream dout = new DataOutputStream(out);
		Method writer = MessageThread.class.getDeclaredMethod(write, DataOutputStream.class);
		writer.setAccessible(true);
		writer.invoke(sent, dout);
		dout.write(body);
		dout.flush();
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(out.toByteArray()));
		MessageThread received = new MessageThread(null, null, 0);
		Method reader = MessageThread.class.getDeclaredMethod(read, DataInputStream.class);
		reader.setAccessible(true);
		reader.invoke(received, in);
		assertArrayEquals(body, in.readAllBytes(), read);
		return received;
	}

	@Test
	void backupServerReadsTheExportRequestsItIsSent() throws Exception {
		boolean showMonitor = Server.showMonitor;
		Server.showMonitor = false;
		try {
			// Twelve bytes stand for the payload that follows each request's header.
			byte[] body = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 };
			MessageThread cht = new MessageThread(null, null, 0);
			cht.outfile = "charts/sales";
			cht.format = 15;
			cht.width = 400;
			cht.height = 300;
			cht.flashFrameCount = 24;
			cht.flashFrameRate = 12.5f;
			MessageThread got = resend(cht, "writeChtExportMessage", "readChtExportMessage", body);
			assertEquals("charts/sales", got.outfile);
			assertEquals(300, got.height);
			assertEquals(24, got.flashFrameCount);
			assertEquals(12.5f, got.flashFrameRate);

			MessageThread chart = new MessageThread(null, null, 0);
			// The header records the length of the body that follows; the reader must still leave
			// those bytes unread.
			chart.packageLen = body.length;
			chart.outfile = "charts/sales.cht";
			chart.createHtml = true;
			chart.viewerType = 2;
			chart.useXML = true;
			got = resend(chart, "writeChartExportMessage", "readChartExportMessage", body);
			assertEquals(2, got.viewerType);
			assertEquals(true, got.useXML);

			MessageThread bar = new MessageThread(null, null, 0);
			bar.barcodeFileName = "images/code";
			bar.codeText = "12345";
			bar.barWidth = 2;
			bar.barHeight = 40;
			bar.barFont = new Font("Dialog", Font.PLAIN, 12);
			bar.barBgColor = Color.white;
			bar.barFColor = Color.black;
			// A barcode request carries no body, so nothing may remain after its header.
			got = resend(bar, "writeExportBarcodeMessage", "readExportBarcodeMessage", new byte[0]);
			assertEquals("12345", got.codeText);
			assertEquals(Color.black, got.barFColor);
		} finally {
			Server.showMonitor = showMonitor;
		}
	}

	@Test
	void refreshIntervalOfZeroMinutesRefreshesNothingUntilOneIsSet() throws Exception {
		int[] refreshed = {0};
		// The buffer's refreshAll is overridden to count calls; the interval of "0" minutes is
		// passed as a string.
		DBRefresh refresh = new DBRefresh("0", new ConnectionBuffer(ConnectionBuffer.getBufferSize()) {
			public void refreshAll() {
				refreshed[0]++;
			}
		});
		// After half a second the thread is still alive, waiting rather than ending, and it has
		// not refreshed anything.
		refresh.start();
		refresh.join(500);
		assertTrue(refresh.isAlive());
		// pleaseStop is called before the count is checked, so the thread is asked to end even if
		// an assertion fails.
		refresh.pleaseStop();
		assertEquals(0, refreshed[0]);
	}
}
