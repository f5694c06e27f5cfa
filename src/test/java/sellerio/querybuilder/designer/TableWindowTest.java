/*
 * Checks that TableWindow lists a database's table names, loaded in the background, and adds each
 * name to its list model on the Swing event thread. A table is created in an in-memory H2
 * database, and the window is built on the event thread over a QueryMain pointed at it. A listener
 * then records, for each intervalAdded, whether it ran on the event thread. The test thread polls
 * until something is recorded and then waits a little longer. It asserts that at least one name
 * was added and none was added off the event thread.
 */
package sellerio.querybuilder.designer;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.junit.jupiter.api.Test;

import sellerio.common.client.ServerMessage;
import sellerio.querybuilder.query.DatabaseInfo;

/** The table window lists the database's tables, loaded in the background. Needs a display. */
class TableWindowTest {

	/**
	 * A database name of its own keeps this test apart from other H2 in-memory databases, and
	 * DB_CLOSE_DELAY=-1 keeps PRODUCTS alive after the setup connection closes.
	 */
	static final String URL = "jdbc:h2:mem:tablewindow;DB_CLOSE_DELAY=-1";

	@Test
	void tableNamesAreAddedOnTheEventThread() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
		boolean useServer = ServerMessage.useServer;
		ServerMessage.useServer = false;
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			s.execute("CREATE TABLE PRODUCTS(ID INT)");
		}
		// A Vector is used because the listener may write from whichever thread adds a name while
		// the test thread reads.
		List<Boolean> onEventThread = new Vector<Boolean>();
		TableWindow[] window = new TableWindow[1];
		try {
			SwingUtilities.invokeAndWait(() -> {
				try {
					QueryMain builder = new QueryMain(QueryBuilderWithoutServerTest.INTERCHANGE);
					builder.databaseInfo = new DatabaseInfo("org.h2.Driver", URL, "sa", "");
					window[0] = new TableWindow(builder);
				} catch (Exception e) {
					throw new AssertionError(e);
				}
				((DefaultListModel) DesignerDialogsTest.findAll(window[0], JList.class).get(0).getModel())
						.addListDataListener(new ListDataListener() {
							public void intervalAdded(ListDataEvent e) {
								onEventThread.add(SwingUtilities.isEventDispatchThread());
							}

							public void intervalRemoved(ListDataEvent e) {
							}

							public void contentsChanged(ListDataEvent e) {
							}
						});
			});
			// Waits up to 10 seconds for the first add. The extra 200 ms lets later adds, possibly
			// from another thread, be recorded before the checks.
			for (int i = 0; i < 100 && onEventThread.isEmpty(); i++)
				Thread.sleep(100);
			Thread.sleep(200);
			assertFalse(onEventThread.isEmpty(), "no table names were listed");
			assertFalse(onEventThread.contains(Boolean.FALSE), "names were added off the event thread");
		} finally {
			ServerMessage.useServer = useServer;
			// The window is disposed on the event thread, and only if its construction succeeded.
			SwingUtilities.invokeAndWait(() -> {
				if (window[0] != null)
					window[0].dispose();
			});
		}
	}
}
