package sellerio.reportdesigner.util;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

/**
 * Rows of a database query read through QueryResultSet.
 */
class QueryResultSetTest {

	@Test
	void aRowTheDatabaseFailsToGiveIsAnErrorNotTheEnd() throws Exception {
		// rows are worked out as they are read, so the third one fails on the division
		try (Connection c = DriverManager.getConnection("jdbc:h2:mem:rows;LAZY_QUERY_EXECUTION=TRUE", "sa", "");
				Statement s = c.createStatement()) {
			// 12 / (3 - X) gives 6 for X = 1 and 12 for X = 2. X = 3 divides by zero, so the third
			// next must throw rather than return false.
			QueryResultSet rs = new QueryResultSet(s.executeQuery("SELECT 12 / (3 - X) FROM SYSTEM_RANGE(1, 5)"));
			assertTrue(rs.next());
			assertTrue(rs.next());
			assertThrows(SQLException.class, rs::next);
		}
	}
}
