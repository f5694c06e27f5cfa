/*
 * Reads rows from an in-memory H2 table through DBAccess with the server path switched off, and
 * checks that the start row and row count given to retrieveResult bound what comes back.
 */
package sellerio.reportdesigner.report;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

import sellerio.common.client.ServerMessage;
import sellerio.common.util.internal.DBInfoBasic;

/**
 * The report's database rows read without a server keep to the asked row range.
 */
class DBAccessRowRangeTest {

	@Test
	void localQueryGivesTheAskedRows() throws Exception {
		// DB_CLOSE_DELAY=-1 keeps the H2 in-memory database alive after the setup connection
		// closes, so DBAccess later opens the same table.
		String url = "jdbc:h2:mem:dbaccessrange;DB_CLOSE_DELAY=-1";
		try (Connection c = DriverManager.getConnection(url, "sa", ""); Statement s = c.createStatement()) {
			s.execute("create table t as select x from system_range(1, 50)");
		}
		// useServer is a shared static; it is saved here and restored in the finally block so
		// other tests see the value they started with.
		boolean useServer = ServerMessage.useServer;
		ServerMessage.useServer = false;
		try {
			DBInfoBasic info = new DBInfoBasic(url, "org.h2.Driver", "sa", "", "select x from t");
			ColData[] data = DBAccess.retrieveResult(null, info, true, false, null, null, null, 0, 20, false);
			assertEquals(20, data[0].getSize());
			// With a start of 10 and a count of 20, rows x=1..10 are skipped, so the first value
			// read is 11 and the twentieth is 30.
			data = DBAccess.retrieveResult(null, info, true, false, null, null, null, 10, 20, false);
			assertEquals(20, data[0].getSize());
			assertEquals(11L, ((Number) data[0].getData(0)).longValue());
			assertEquals(30L, ((Number) data[0].getData(19)).longValue());
		} finally {
			ServerMessage.useServer = useServer;
		}
	}
}
