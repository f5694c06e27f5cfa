/*
 * Checks that CURRENT_DATE typed as a condition under a DATE column stays a date value and is not
 * turned into a string. The condition is formatted the way the design view stores it, placed in a
 * grid with ID and DUE columns, and built into SQL. The SQL is then run on an in-memory H2
 * database holding dates around today.
 */
package sellerio.querybuilder.query;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;

import sellerio.common.client.ServerMessage;
import sellerio.querybuilder.designer.ColumnFieldWindow;

/** A condition on one of the standard's value words, typed under a DATE column of the design. */
class StandardQueryBuilderValueWordsTest {

	@Test
	void currentDateStaysAValueAndRunsOnH2() throws Exception {
		String url = "jdbc:h2:mem:valuewords;DB_CLOSE_DELAY=-1";
		boolean useServer = ServerMessage.useServer;
		// The global flag is saved in a local variable and restored in the finally block, since
		// this class has no setup or teardown methods.
		ServerMessage.useServer = false;
		try (Connection c = DriverManager.getConnection(url, "sa", ""); Statement s = c.createStatement()) {
			s.execute("CREATE TABLE EVENTS(ID INT PRIMARY KEY, DUE DATE)");
			// One event is due yesterday, one tomorrow and one the day after, so a
			// later-than-today condition keeps ids 2 and 3.
			s.execute("INSERT INTO EVENTS VALUES (1, DATEADD('DAY', -1, CURRENT_DATE)),"
					+ " (2, DATEADD('DAY', 1, CURRENT_DATE)), (3, DATEADD('DAY', 2, CURRENT_DATE))");
			DatabaseInfo db = new DatabaseInfo("org.h2.Driver", url, "sa", "");
			int type = QueryBuilder.mapDatabaseType(db.getProductName());
			// the design view stores the condition as formatCondition writes it
			String criteria = QueryBuilder.formatCondition(type, "> CURRENT_DATE");
			// The grid is given row by row: tables, columns, ID sorted ascending, no aggregation,
			// ID shown and DUE hidden, DUE's condition, and an empty or row.
			JTable grid = new JTable(new DefaultTableModel(new Object[][] { { "EVENTS", "EVENTS" }, { "ID", "DUE" },
					{ "Ascending", null }, { null, null }, { Boolean.TRUE, Boolean.FALSE }, { null, criteria },
					{ null, null } }, new Object[] { "ID", "DUE" }));
			String sql = QueryBuilder.create(type, grid,
					new ColumnFieldWindow[] { new ColumnFieldWindow(null, new TableInfo(db, "EVENTS")) },
					new String[0][]).buildQuery();
			List<Integer> ids = new ArrayList<Integer>();
			try (ResultSet rs = s.executeQuery(sql)) {
				while (rs.next())
					ids.add(rs.getInt(1));
			}
			// If CURRENT_DATE were written as a string, the comparison would not give ids 2 and 3;
			// the SQL is passed as the message to show what was built.
			assertEquals(List.of(2, 3), ids, sql);
		} finally {
			ServerMessage.useServer = useServer;
		}
	}
}
