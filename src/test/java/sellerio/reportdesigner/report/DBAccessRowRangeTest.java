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
		String url = "jdbc:h2:mem:dbaccessrange;DB_CLOSE_DELAY=-1";
		try (Connection c = DriverManager.getConnection(url, "sa", ""); Statement s = c.createStatement()) {
			s.execute("create table t as select x from system_range(1, 50)");
		}
		boolean useServer = ServerMessage.useServer;
		ServerMessage.useServer = false;
		try {
			ColData[] data = DBAccess.retrieveResult(null,
					new DBInfoBasic(url, "org.h2.Driver", "sa", "", "select x from t"), true, false, null, null, null, 0,
					20, false);
			assertEquals(20, data[0].getSize());
		} finally {
			ServerMessage.useServer = useServer;
		}
	}
}
