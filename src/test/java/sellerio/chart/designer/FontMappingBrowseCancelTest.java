/*
 * Clicks Browse in the font mapping dialog while its file chooser already has a font file
 * selected, cancels the chooser, and checks that the dialog's file field text is unchanged. Swing
 * objects are built on the event thread. The server flags are restored and both windows disposed
 * in finally.
 */
package sellerio.chart.designer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sellerio.common.client.ServerMessage;

/**
 * Browse in the font mapping dialog, with the local file chooser, puts a file into the file field
 * only when the chooser is approved: cancelling it leaves the field as it was. Needs a display.
 */
class FontMappingBrowseCancelTest {

	@Test
	void cancelledChooserLeavesTheFileField(@TempDir File dir) throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
		boolean useServer = ServerMessage.useServer;
		boolean isLoadBalancer = ServerMessage.isLoadBalancer;
		ServerMessage.useServer = false;
		ServerMessage.isLoadBalancer = true;
		File font = new File(dir, "sans.ttf");
		assertTrue(font.createNewFile());
		AtomicReference<ChartMain> main = new AtomicReference<>();
		AtomicReference<FontMappingDialog> dialog = new AtomicReference<>();
		JFileChooser chooser = new JFileChooser(dir);
		try {
			SwingUtilities.invokeAndWait(() -> {
				main.set(new ChartMain(new ChartPanel(null)));
				dialog.set(new FontMappingDialog(main.get(), new Hashtable<String, String>()));
				dialog.get().setBrowseDirectories(main.get().getBrowseDirectories());
				// a file highlighted in an earlier browse
				chooser.setSelectedFile(font);
				// The dialog's chooser is replaced with this one, so the test holds the object it
				// needs to see showing and to cancel.
				dialog.get().fileChooser = chooser;
			});
			String before = dialog.get().fileLoc.getText();
			// The click is queued with invokeLater, so the test thread stays free to poll for the
			// chooser for up to 200 × 50 ms = 10 s.
			SwingUtilities.invokeLater(dialog.get().browseButton::doClick);
			for (int i = 0; i < 200 && !chooser.isShowing(); i++)
				Thread.sleep(50);
			assertTrue(chooser.isShowing(), "the chooser did not open");
			SwingUtilities.invokeAndWait(chooser::cancelSelection);
			// This empty task runs after whatever the cancel left on the event queue, so the field
			// is read only once that work has finished.
			SwingUtilities.invokeAndWait(() -> { });
			assertEquals(before, dialog.get().fileLoc.getText());
		} finally {
			ServerMessage.useServer = useServer;
			ServerMessage.isLoadBalancer = isLoadBalancer;
			if (dialog.get() != null)
				SwingUtilities.invokeAndWait(dialog.get()::dispose);
			if (main.get() != null)
				SwingUtilities.invokeAndWait(main.get()::dispose);
		}
	}
}
