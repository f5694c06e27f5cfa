/*
 * Drives real Swing dialogs from the test thread: each dialog opens on the event thread, showing()
 * polls until it appears, and its buttons are clicked through invokeLater or invokeAndWait so
 * every action runs on the event thread. The Z-index case enters a non-numeric value, dismisses
 * the warning, cancels, and checks that the cell's Z and the modified flag are unchanged; the
 * numbering and string cases press Apply or OK and check the result; the numeric panel case shows
 * nothing.
 */
package sellerio.reportdesigner.designer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.reportdesigner.ReportElements.ReportCell;
import sellerio.reportdesigner.ReportElements.TableOfContents;

/**
 * The Z-index dialog under a display, read as ReportMain.setEltZIndex reads it: a refused entry
 * then Cancel changes nothing. Also the numbering format, string format and numeric format entries.
 * Cases that need a display are skipped without one.
 */
class DesignerEntryDialogsTest {

	/**
	 * Polls up to 200 times, 50 ms apart, about ten seconds in all, for a showing window of the
	 * given class; a modal dialog blocks the call that opened it, so another thread can only find
	 * it this way.
	 */
	private static Window showing(Class<? extends Window> type) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows())
				if (type.isInstance(w) && w.isShowing())
					return w;
			Thread.sleep(50);
		}
		throw new AssertionError(type.getSimpleName() + " did not open");
	}

	private static JButton button(Container c, String text) {
		for (Component child : c.getComponents()) {
			// Depth first: a button with the text matches, otherwise any container is searched,
			// and the first non-null result returns, so the earliest match in component order
			// wins.
			JButton b = child instanceof JButton && text.equals(((JButton) child).getText()) ? (JButton) child
					: child instanceof Container ? button((Container) child, text) : null;
			if (b != null)
				return b;
		}
		return null;
	}

	/**
	 * Used for the warning, whose button label is not known here; it takes the first JButton in
	 * component order.
	 */
	private static JButton firstButton(Container c) {
		for (Component child : c.getComponents()) {
			JButton b = child instanceof JButton ? (JButton) child
					: child instanceof Container ? firstButton((Container) child) : null;
			if (b != null)
				return b;
		}
		return null;
	}

	@Test
	void zIndexRefusedEntryThenCancelChangesNothing() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
		ReportCell cell = new ReportCell("A");
		cell.setZ(7);
		AtomicBoolean reportModified = new AtomicBoolean();
		CountDownLatch closed = new CountDownLatch(1);
		// invokeLater, because setVisible on a modal dialog blocks until it closes; the latch
		// tells the test thread when the whole block has finished.
		SwingUtilities.invokeLater(() -> {
			ZIndexDialog dialog = new ZIndexDialog(null, cell);
			dialog.setVisible(true);
			if (dialog.isModified()) { // as ReportMain.setEltZIndex
				cell.setZ(dialog.getZIndex());
				reportModified.set(true);
			}
			closed.countDown();
		});
		ZIndexDialog dialog = (ZIndexDialog) showing(ZIndexDialog.class);
		SwingUtilities.invokeLater(() -> {
			// Run with invokeLater, since OK on a refused entry opens a modal warning that would
			// block this task and an invokeAndWait caller with it.
			dialog.tf.setText("seven");
			dialog.okButton.doClick();
		});
		Window warning = showing(JMessageDialog.class);
		// The warning is closed first so the Z-index dialog takes input again and Cancel can be
		// pressed.
		SwingUtilities.invokeAndWait(() -> firstButton((Container) warning).doClick());
		SwingUtilities.invokeAndWait(() -> dialog.cancelButton.doClick());
		// Waits up to ten seconds for the opening block to finish after Cancel.
		assertTrue(closed.await(10, TimeUnit.SECONDS));
		assertFalse(reportModified.get());
		assertEquals(7, cell.getZ());
	}

	@Test
	void numberingFormatApplyKeepsNumericStartOfFirstLevel() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
		// The subclass reports two levels so the dialog has more than one level to show.
		TableOfContents toc = new TableOfContents() {
			@Override
			public int getLevels() {
				return 2;
			}
		};
		toc.setNumberingStyle((short) 1);
		// Level 0 starts at 5; pressing Apply must keep that start.
		toc.setStartAt(0, 5);
		SwingUtilities.invokeAndWait(() -> {
			NumberingFormatDialog dialog = new NumberingFormatDialog(null, toc);
			// The Apply button is found by its localised label, so the search matches whatever
			// LanguageEncoder returns for "Apply".
			button(dialog.getContentPane(), LanguageEncoder.getText("Apply")).doClick();
			dialog.dispose();
		});
		assertEquals(5, toc.getStartAt(0));
	}

	@Test
	void stringPanelWithoutFormatOpensStringFormatDialog() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
		StringPanel panel = new StringPanel(null, null);
		// invokeLater, because the format button opens a modal dialog.
		SwingUtilities.invokeLater(() -> panel.btnFormat.doClick());
		StringDialog dialog = (StringDialog) showing(StringDialog.class);
		SwingUtilities.invokeAndWait(() -> dialog.btnOk.doClick());
		// The format is read on the event thread after OK and must exist although the panel was
		// built without one.
		SwingUtilities.invokeAndWait(() -> assertNotNull(panel.getFormat()));
	}

	@Test
	void numericPanelWithoutFormatShowsLocaleSample() {
		// Nothing is shown, so this case runs without a display.
		NumericPanel panel = new NumericPanel(null, null, false);
		assertNotNull(panel.getformat());
		assertNotNull(panel.getSampleText());
	}
}
