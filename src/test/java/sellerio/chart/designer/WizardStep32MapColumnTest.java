/*
 * Sets up an in-memory H2 table of two sales rows and gives WizardStep32 a query with one named
 * parameter on that database. On the Swing event thread it ticks and then unticks the mapping
 * checkbox, and expects the column choice to be back at its first entry. The server switch is
 * saved and restored, and the dialog is disposed on the event thread.
 */
package sellerio.chart.designer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import sellerio.common.client.ServerMessage;
import sellerio.common.paramquery.QueryFileInfo;
import sellerio.common.util.internal.DBInfoBasic;

/**
 * In the parameter step of the chart wizard, mapping a parameter to a column and then taking the
 * mapping off again leaves the step usable. Needs a display; without one it is skipped.
 */
class WizardStep32MapColumnTest {

	@Test
	void unmappingAParameterKeepsTheStep() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive after connections close, so later
		// connections to the same URL still see the table made here.
		String url = "jdbc:h2:mem:wizardstep32;DB_CLOSE_DELAY=-1";
		boolean useServer = ServerMessage.useServer;
		ServerMessage.useServer = false;
		AtomicReference<JDialog> dialog = new AtomicReference<>();
		try (Connection con = DriverManager.getConnection(url, "sa", "")) {
			try (Statement st = con.createStatement()) {
				st.execute("CREATE TABLE SALES (REGION VARCHAR(10), AMOUNT INT)");
			}
			try (PreparedStatement insert = con.prepareStatement("INSERT INTO SALES VALUES (?, ?)")) {
				insert.setString(1, "East");
				insert.setInt(2, 1);
				insert.executeUpdate();
				insert.setString(1, "West");
				insert.setInt(2, 2);
				insert.executeUpdate();
			}
			// The query's :Region parameter is the one the step offers for mapping to a column.
			QueryFileInfo info = new QueryFileInfo("", 0, new DBInfoBasic(url, "org.h2.Driver", "sa", "",
					"SELECT REGION, AMOUNT FROM SALES WHERE REGION = :Region"), null);
			SwingUtilities.invokeAndWait(() -> {
				try {
					dialog.set(new JDialog());
					WizardStep32 step = new WizardStep32(dialog.get(), info);
					step.mapDBcheckbox.setSelected(true);
					step.mapDBcheckbox.setSelected(false);
					assertEquals(0, step.columnChoice.getSelectedIndex());
				} catch (Exception e) {
					// Checked exceptions are wrapped so they can leave the Runnable and fail the
					// test through invokeAndWait.
					throw new RuntimeException(e);
				}
			});
		} finally {
			ServerMessage.useServer = useServer;
			SwingUtilities.invokeAndWait(() -> {
				if (dialog.get() != null)
					dialog.get().dispose();
			});
		}
	}
}
