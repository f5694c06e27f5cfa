/*
 * Builds a chart designer and wizard on the Swing event thread, and swaps the data file step's
 * chooser for one that approves a fixed file at once. It then clicks Browse and checks that the
 * step's text field holds that file's absolute path. The server switch is saved, turned off and
 * restored, and the wizard and designer are disposed on the event thread even when the check
 * fails.
 */
package sellerio.chart.designer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import sellerio.common.client.ServerMessage;

/**
 * A data file picked with Browse in the data file step of the chart wizard lands in the file name
 * field that Next reads. Needs a display; without one it is skipped.
 */
class WizardStep31BrowseTest {

	@Test
	void browseFillsTheFileName() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
		boolean useServer = ServerMessage.useServer;
		ServerMessage.useServer = false;
		File picked = new File("data", "sales.dat").getAbsoluteFile();
		AtomicReference<ChartMain> designer = new AtomicReference<>();
		AtomicReference<ChartWizard> wizard = new AtomicReference<>();
		AtomicReference<String> fileName = new AtomicReference<>();
		try {
			SwingUtilities.invokeAndWait(() -> {
				designer.set(new ChartMain(new ChartPanel(null)));
				designer.get().init();
				wizard.set(new ChartWizard(designer.get(), null, null, false));
				WizardStep31 step = new WizardStep31(wizard.get());
				step.fDialog = new JFileChooser() {
					// No dialog appears; the override selects the file and answers approve, as a
					// user picking it would.
					@Override
					public int showDialog(Component parent, String approveButtonText) {
						setSelectedFile(picked);
						return APPROVE_OPTION;
					}
				};
				step.browseButton.doClick();
				// The text is read inside the same event-thread task, right after the click, so
				// the field is only touched on that thread.
				fileName.set(step.tf.getText());
			});
			assertEquals(picked.getAbsolutePath(), fileName.get());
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
