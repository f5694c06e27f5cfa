/*
 * Checks that looking up a function's SQL type on a local H2 database reports VARCHAR for UPPER
 * over a text column. It also checks that the lookup leaves no extra connection open, by comparing
 * the database's session count before and after the call while the test's own connection is held.
 */
package sellerio.common.paramquery;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;

import org.junit.jupiter.api.Test;

import sellerio.common.util.internal.DBInfoBasic;

/** The SQL type of a function looked up on a local database. */
class MapToFunctionTest {

	/**
	 * DB_CLOSE_DELAY=-1 keeps the named in-memory database alive between connections, so the
	 * connection the lookup opens from the same URL sees the ITEMS table created here.
	 */
	static final String URL = "jdbc:h2:mem:maptofunction;DB_CLOSE_DELAY=-1";

	static int sessions(Statement s) throws Exception {
		// The count includes the test's own session, so equal counts before and after mean the
		// lookup closed what it opened.
		try (ResultSet rs = s.executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS")) {
			rs.next();
			return rs.getInt(1);
		}
	}

	@Test
	void lookupLeavesNoConnectionOpen() throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			s.execute("CREATE TABLE ITEMS(NAME VARCHAR(10))");
			int before = sessions(s);
			DBInfoBasic db = new DBInfoBasic(URL, "org.h2.Driver", "sa", "", "SELECT NAME FROM ITEMS");
			assertEquals(Types.VARCHAR, MapToFunction.getFunctionSQLTypeFromLocal(db, "UPPER(NAME)", "ITEMS"));
			assertEquals(before, sessions(s));
		}
	}
}
