/*
 * Builds a designer and a wizard on the Swing event thread, hands the wizard four data columns
 * with the data marked as transposed on Q1 and Q2, and builds the query result step. The checks
 * then require the wizard to still be transposed, and the step's transposed panel to sit inside
 * its switch panel and be visible. The server switch is restored and the windows are disposed in
 * finally.
 */
package sellerio.chart.designer;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.sql.Types;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import sellerio.chart.ColData;
import sellerio.common.client.ServerMessage;

/**
 * The query result step of a wizard whose data is transposed previews the transposed table, the
 * data the wizard goes on with. Needs a display; without one it is skipped.
 */
class WizardStep41TransposeTest {

	/**
	 * Builds a column of the given name and java.sql.Types code, then appends each value in order.
	 */
	private static ColData column(String name, int type, Object... values) {
		ColData col = new ColData(name, type, 3);
		for (Object v : values)
			col.add(v);
		return col;
	}

	@Test
	void showsTheTransposedTable() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
		boolean useServer = ServerMessage.useServer;
		ServerMessage.useServer = false;
		AtomicReference<ChartMain> designer = new AtomicReference<>();
		AtomicReference<ChartWizard> wizard = new AtomicReference<>();
		AtomicReference<WizardStep41> step = new AtomicReference<>();
		try {
			SwingUtilities.invokeAndWait(() -> {
				designer.set(new ChartMain(new ChartPanel(null)));
				designer.get().init();
				wizard.set(new ChartWizard(designer.get(), null, null, false));
				wizard.get().colData = new ColData[] {
						column("Region", Types.VARCHAR, "East", "West"),
						column("Q1", Types.INTEGER, 1, 2),
						column("Q2", Types.INTEGER, 3, 4),
						column("qbCount", Types.INTEGER, 0, 1) };
				wizard.get().isTransposed = true;
				// One flag per leading column: Region stays, while Q1 and Q2 are transposed. The
				// fourth column has no entry.
				wizard.get().transposeCol = new boolean[] { false, true, true };
				step.set(new WizardStep41(wizard.get()));
			});
			// Fails if building the step cleared the wizard's transposed flag.
			assertTrue(wizard.get().isTransposed, "transposing failed");
			assertNotNull(step.get().transposedSomePanel);
			// Comparing the parent by identity proves that the transposed panel was added to the
			// switch panel, not merely created.
			assertSame(step.get().switchPanel, step.get().transposedSomePanel.getParent(),
					"the transposed table is not in the preview");
			assertTrue(step.get().transposedSomePanel.isVisible(), "the preview does not show the transposed table");
		} finally {
			ServerMessage.useServer = useServer;
			SwingUtilities.invokeAndWait(() -> {
				if (wizard.get() != null)
					wizard.get().dispose();
				if (designer.get() != null)
					designer.get().dispose();
			});
		}
	}
}
