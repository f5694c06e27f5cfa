package sellerio.querybuilder.designer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import sellerio.common.client.ServerMessage;
import sellerio.querybuilder.query.DatabaseInfo;

/**
 * The query builder's datasheet over a 100-row table, 30 rows a page, without a server: Go To a
 * row opens its page and selects it, before and after Last page has made the row count known.
 * Needs a display; without one it is skipped.
 */
class DataSheetGoToTest {

	static final String URL = "jdbc:h2:mem:datasheetgoto;DB_CLOSE_DELAY=-1";

	@Test
	void goToSelectsTheRowAskedFor() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
		boolean useServer = ServerMessage.useServer;
		ServerMessage.useServer = false;
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			// Rows hold N = 1 to 100, so a row's value equals its row number.
			s.execute("CREATE TABLE NUMS AS SELECT X AS N FROM SYSTEM_RANGE(1, 100)");
		}
		DataSheetView[] sheet = new DataSheetView[1];
		try {
			SwingUtilities.invokeAndWait(() -> {
				QueryMain builder = new QueryMain(QueryBuilderWithoutServerTest.INTERCHANGE);
				try {
					builder.databaseInfo = new DatabaseInfo("org.h2.Driver", URL, "sa", "");
				} catch (Exception e) {
					throw new AssertionError(e);
				}
				sheet[0] = new DataSheetView(builder, "*", new Vector<String>());
				sheet[0].updateDataSheet("SELECT N FROM NUMS ORDER BY N", null);
			});
			// Before any Go To, the first page starts at 1 and nothing is selected.
			assertEquals("1 selects null", shown(sheet[0], "1 selects null"));
			// each step opens another page than the one before, so the page shown is its own
			for (int row : new int[] { 30, 60, 90, -1, 70, 95, 90 }) {
				// row is effectively final inside the for-each, so the lambda can capture it.
				SwingUtilities.invokeAndWait(() -> {
					try {
						if (row < 0)
							sheet[0].goToLastPage(); // the row count is known from here on
						else
							sheet[0].goTo(row);
					} catch (Exception e) {
						throw new AssertionError(e);
					}
				});
				// A page starts at (row - 1) / 30 * 30 + 1. For example, row 30 gives 1, row 60
				// gives 59 / 30 = 1, so 31, and row 95 gives 91. The last page of 100 rows starts
				// at 91 with nothing selected.
				String expected = row < 0 ? "91 selects null" : ((row - 1) / 30 * 30 + 1) + " selects " + row;
				assertEquals(expected, shown(sheet[0], expected), "Go To " + row);
			}
		} finally {
			// Put back even when an assertion fails, since the flag is static.
			ServerMessage.useServer = useServer;
		}
	}

	/** The page's first row and the selected row, once they are as expected or after 10 s. */
	private static String shown(DataSheetView sheet, String expected) throws Exception {
		String[] state = new String[1];
		// Polls for up to 100 × 100 ms = 10 s and returns the last state seen, so a failing
		// assertion shows what was actually on screen.
		for (int i = 0; i < 100 && !expected.equals(state[0]); i++) {
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(() -> {
				List<JTable> shown = DesignerDialogsTest.findAll(sheet, JTable.class);
				JTable table = shown.isEmpty() ? null : shown.get(0);
				if (table != null && table.getRowCount() > 0) {
					int r = table.getSelectedRow();
					// With no selection r is -1, which reads as "selects null".
					state[0] = table.getValueAt(0, 0) + " selects " + (r < 0 ? null : table.getValueAt(r, 0));
				}
			});
		}
		return state[0];
	}
}
