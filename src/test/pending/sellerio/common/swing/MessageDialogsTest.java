package sellerio.common.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sellerio.common.util.internal.LanguageEncoder;

/**
 * The message and overwrite questions as the designers ask them: the dialog is answered on the
 * event thread as a user would, and the answer is checked. Needs a display (CI runs it under
 * Xvfb); without one it is skipped. Kept here until LanguageEncoder compiles; then it moves to
 * src/test/java.
 */
class MessageDialogsTest {

	@TempDir
	Path dir;

	@BeforeAll
	static void needsDisplay() {
		assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
	}

	/**
	 * Calls ask on the event thread, where the modal dialog blocks, presses the button labelled
	 * answer in the dialog that opens (or none when answer is null), and returns what ask returned.
	 */
	private static <T> T answer(Callable<T> ask, String answer) throws Exception {
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Exception> failure = new AtomicReference<>();
		Thread t = new Thread(() -> {
			try {
				SwingUtilities.invokeAndWait(() -> {
					try {
						result.set(ask.call());
					} catch (Exception e) {
						failure.set(e);
					}
				});
			} catch (Exception e) {
				failure.set(e);
			}
		});
		t.start();
		if (answer != null) {
			JDialog dialog = null;
			for (int i = 0; i < 200 && dialog == null; i++) {
				Thread.sleep(50);
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing())
						dialog = (JDialog) w;
			}
			assertTrue(dialog != null, "the dialog did not open");
			JDialog shown = dialog;
			SwingUtilities.invokeAndWait(() -> button(shown, answer).doClick());
		}
		t.join(10000);
		assertFalse(t.isAlive(), "the dialog did not close");
		if (failure.get() != null)
			throw failure.get();
		return result.get();
	}

	private static AbstractButton button(Container c, String text) {
		List<AbstractButton> found = new ArrayList<>();
		collect(c, found);
		for (AbstractButton b : found)
			if (text.equals(b.getText()))
				return b;
		throw new AssertionError("no button " + text);
	}

	private static void collect(Container c, List<AbstractButton> found) {
		for (Component child : c.getComponents()) {
			if (child instanceof AbstractButton)
				found.add((AbstractButton) child);
			if (child instanceof Container)
				collect((Container) child, found);
		}
	}

	@Test
	void messageDialogReportsTheButtonPressed() throws Exception {
		String yes = LanguageEncoder.getText("Yes"), no = LanguageEncoder.getText("No");
		List<String> heard = new ArrayList<>();
		String last = answer(() -> {
			MessageDialog d = new MessageDialog(new JFrame(), LanguageEncoder.getText("Question"), true, true,
					yes + "," + no);
			d.addActionListener(e -> heard.add(e.getActionCommand()));
			d.show("Save the changes?");
			return d.getLastActionCommand();
		}, no);
		assertEquals(no, last);
		assertEquals(List.of(no), heard);
	}

	@Test
	void overWriteDialogAsksOnlyForAnExistingFile() throws Exception {
		File existing = new File(dir.toFile(), "chart.tpl");
		assertTrue(existing.createNewFile());
		String missing = new File(dir.toFile(), "new.tpl").getPath();

		assertTrue(answer(() -> OverWriteDialog.continueSave(new JFrame(), missing), null));
		assertTrue(answer(() -> OverWriteDialog.continueSave(new JFrame(), existing.getPath()),
				LanguageEncoder.getText("Yes")));
		assertFalse(answer(() -> OverWriteDialog.continueSave(new JFrame(), existing.getPath(), "Continue?"),
				LanguageEncoder.getText("No")));

		assertTrue(answer(() -> OverWriteDialog.isFileExisted(new JFrame(), existing.getPath()), null));
		assertFalse(answer(() -> OverWriteDialog.isFileExisted(new JFrame(), missing),
				LanguageEncoder.getText("OK")));
	}
}
