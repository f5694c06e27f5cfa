/*
 * Checks two QueryParser behaviours. verifyParameters does not match parameters of the same name
 * but a different SQL type. testSqlSelectLocally, given a DBInfoBasic that carries the caller's
 * open connection, leaves that connection open.
 */
package sellerio.common.paramquery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.sql.Types;

import org.junit.jupiter.api.Test;

import sellerio.common.util.internal.DBInfoBasic;

/** Checks QueryParser makes on parameters and on a parameter's select. */
class QueryParserChecksTest {

	static QueryInParam param(String name, int sqlType) {
		// The name serves as both parameter name and prompt, with index 0.
		return new QueryInParam(new int[] { 0 }, name, name, false, null, null, sqlType, null, null, null);
	}

	@Test
	void parameterOfAnotherTypeIsNotTakenForTheQueryParameter() {
		// Both are named day, but DATE against INTEGER gives null rather than a match.
		assertNull(QueryParser.verifyParameters(new QueryInParam[] { param("day", Types.DATE) },
				new QueryInParam[] { param("day", Types.INTEGER) }));
	}

	@Test
	void testingASelectLeavesTheCallersConnectionOpen() throws Exception {
		String url = "jdbc:h2:mem:testsqlselect;DB_CLOSE_DELAY=-1";
		try (Connection c = DriverManager.getConnection(url, "sa", ""); Statement s = c.createStatement()) {
			s.execute("CREATE TABLE ITEMS(NAME VARCHAR(10))");
			// This DBInfoBasic carries the caller's open Connection; testSqlSelectLocally reports
			// "success" for a valid select and must not close it.
			DBInfoBasic db = new DBInfoBasic(c, url, "org.h2.Driver", "sa", "", "SELECT NAME FROM ITEMS");
			assertEquals("success", QueryParser.testSqlSelectLocally(db, "SELECT NAME FROM ITEMS", false));
			assertFalse(c.isClosed());
		}
	}
}
