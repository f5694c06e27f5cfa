/*
 * Creates a shared in-memory H2 table of three names once, then runs queries through ReadDatabase
 * with the server switch off. One test asks for a page past the end. The other wraps the
 * connection in a proxy that records every Statement it creates, then checks that running a second
 * query closes the first query's statement.
 */
package sellerio.common.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Queries run on this machine through ReadDatabase, page by page, as the data views and query
 * builder run them.
 */
class ReadDatabaseQueryTest {
	/**
	 * DB_CLOSE_DELAY=-1 keeps the database and its table after the setup connection closes.
	 */
	static final String URL = "jdbc:h2:mem:readdatabase;DB_CLOSE_DELAY=-1";

	@BeforeAll
	static void createDatabase() throws Exception {
		ServerMessage.useServer = false;
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			s.execute("create table parts(name varchar(10))");
			s.execute("insert into parts values ('bolt'), ('nut'), ('washer')");
		}
	}

	@Test
	void pageAfterTheLastRowIsEmpty() throws Exception {
		ReadDatabase db = new ReadDatabase(DriverManager.getConnection(URL, "sa", ""));
		// Starting at 5 lies past the table's three rows.
		Vector rows = db.executeQuery("select name from parts", 5, 10, -1);
		// only the three trailing rows: labels, type codes and type names
		assertEquals(3, rows.size());
		assertEquals("NAME", ((Vector) rows.elementAt(0)).elementAt(0));
	}

	@Test
	void newQueryClosesTheStatementOfTheLastOne() throws Exception {
		Connection real = DriverManager.getConnection(URL, "sa", "");
		List<Statement> made = new ArrayList<Statement>();
		Connection conn = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { Connection.class }, (proxy, method, args) -> {
					try {
						Object result = method.invoke(real, args);
						if (result instanceof Statement)
							made.add((Statement) result);
						return result;
					} catch (InvocationTargetException e) {
						// Unwraps the reflective wrapper so that ReadDatabase sees the driver's
						// own exception.
						throw e.getCause();
					}
				});
		ReadDatabase db = new ReadDatabase(conn);
		db.executeQuery("select name from parts", 0, 10, -1);
		db.executeQuery("select name from parts order by name desc", 0, 10, -1);
		// Exactly one statement per query is expected, and the first must already be closed once
		// the second query has run.
		assertEquals(2, made.size());
		assertTrue(made.get(0).isClosed());
		real.close();
	}
}
