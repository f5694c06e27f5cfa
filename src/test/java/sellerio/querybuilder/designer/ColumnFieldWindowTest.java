/*
 * Checks that after a table window sorts its columns alphabetically, lookups by position and by
 * name plus SQL type follow the new order. The table is created in an in-memory H2 database, and
 * ServerMessage.useServer is switched off for the class and restored after it.
 */
package sellerio.querybuilder.designer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.sql.Types;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import sellerio.common.client.ServerMessage;
import sellerio.querybuilder.query.DatabaseInfo;
import sellerio.querybuilder.query.TableInfo;

/** A table window whose columns are shown in alphabetical order. */
class ColumnFieldWindowTest {

	/**
	 * DB_CLOSE_DELAY=-1 keeps the in-memory database alive after the creating connection closes,
	 * so the window's own connection still finds the table.
	 */
	static final String URL = "jdbc:h2:mem:columnfieldwindow;DB_CLOSE_DELAY=-1";
	static boolean useServer;

	@BeforeAll
	static void local() {
		useServer = ServerMessage.useServer;
		ServerMessage.useServer = false;
	}

	@AfterAll
	static void restore() {
		ServerMessage.useServer = useServer;
	}

	@Test
	void joinLookupFindsTheColumnByNameAndTypeAfterAlphabetizing() throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			// ZNAME is declared before ID, so alphabetizing has to move ID in front.
			s.execute("CREATE TABLE PEOPLE(ZNAME VARCHAR(30), ID INT)");
		}
		ColumnFieldWindow window = new ColumnFieldWindow(null,
				new TableInfo(new DatabaseInfo("org.h2.Driver", URL, "sa", ""), "PEOPLE"));
		// A do-nothing monitor: every call on the proxy returns null.
		window.setLineMonitor((IJoinLineMonitor) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IJoinLineMonitor.class }, (proxy, method, args) -> null));
		window.orderColumns(true);

		// Positions start at 1 here: ID first, ZNAME second once the columns are in alphabetical
		// order.
		assertEquals("ID", window.getColumn(1));
		assertEquals(1, window.getIndex("ID", Types.INTEGER));
		assertEquals(2, window.getIndex("ZNAME", Types.VARCHAR));
	}
}
