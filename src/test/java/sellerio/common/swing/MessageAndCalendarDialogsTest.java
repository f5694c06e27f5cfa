/*
 * Drives the program's modal question and date dialogs from a second thread: answer starts each
 * dialog-opening call on the event thread, waits until a JDialog shows, presses a button by its
 * label and hands back what the call returned. press looks through AWT buttons first and then
 * Swing buttons, since a dialog may be built from either. Each test then compares the returned
 * value with the button pressed, and for the message dialog also the events its listener heard.
 */
package sellerio.common.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.nio.file.Path;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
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
 * The message and overwrite questions as the designers ask them, and the date prompt of the
 * parameter dialogs: the dialog is answered on the event thread as a user would, and the answer is
 * checked. Needs a display (CI runs it under
 * Xvfb); without one it is skipped.
 */
class MessageAndCalendarDialogsTest {

	/**
	 * A fresh directory for each test, where the overwrite test creates the file that must already
	 * exist.
	 */
	@TempDir
	Path dir;

	@BeforeAll
	static void needsDisplay() {
		// Skips every test in the class, rather than failing it, when AWT reports no display;
		// creating a JFrame there would throw HeadlessException.
		assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
	}

	/**
	 * Calls ask on the event thread, where the modal dialog blocks, presses the button labelled
	 * answer in the dialog that opens (or none when answer is null), and returns what ask returned.
	 */
	private static <T> T answer(Callable<T> ask, String answer) throws Exception {
		// Filled on the event thread and read on the test thread after the join; the atomic
		// references make the values visible across the two threads.
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Exception> failure = new AtomicReference<>();
		// A separate thread is needed because invokeAndWait does not return until the modal dialog
		// closes, and the test thread must stay free to find and press the dialog's button.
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
				// Catches what invokeAndWait itself throws, such as an interruption, so that
				// failure also reaches the test thread.
				failure.set(e);
			}
		});
		t.start();
		// With a null answer the call is expected to return without opening any dialog, so nothing
		// is searched for and only the join below waits.
		if (answer != null) {
			JDialog dialog = null;
			// Polls every 50 ms for up to 200 rounds, about 10 seconds, and keeps the last showing
			// JDialog in the window list.
			for (int i = 0; i < 200 && dialog == null; i++) {
				Thread.sleep(50);
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing())
						dialog = (JDialog) w;
			}
			assertTrue(dialog != null, "the dialog did not open");
			JDialog shown = dialog;
			// The press runs on the event thread, where Swing components must be touched; the
			// modal loop is still pumping events, so it is handled while the dialog shows.
			SwingUtilities.invokeAndWait(() -> press(shown, answer));
		}
		// Waits up to 10 seconds for the pressed button to close the dialog and let the call
		// return; a thread still alive means the press did not end the dialog.
		t.join(10000);
		assertFalse(t.isAlive(), "the dialog did not close");
		// An exception from the dialog call is rethrown here, so the test fails with its cause
		// instead of returning null.
		if (failure.get() != null)
			throw failure.get();
		return result.get();
	}

	/** Presses the Swing or AWT button labelled text, as a click would. */
	private static void press(Container c, String text) {
		// AWT buttons are tried first: java.awt.Button has no doClick, so its listeners are called
		// directly with an ACTION_PERFORMED event that carries its action command.
		List<Button> awt = new ArrayList<>();
		collectAwt(c, awt);
		for (Button b : awt) {
			if (text.equals(b.getLabel())) {
				for (ActionListener l : b.getActionListeners())
					l.actionPerformed(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getActionCommand()));
				// Only the first button whose label matches is pressed.
				return;
			}
		}
		// With no AWT match, a Swing button with that text must exist, or button throws
		// AssertionError naming it.
		button(c, text).doClick();
	}

	private static void collectAwt(Container c, List<Button> found) {
		for (Component child : c.getComponents()) {
			if (child instanceof Button)
				found.add((Button) child);
			else if (child instanceof Container)
				collectAwt((Container) child, found);
		}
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
			// Not else-if: an AbstractButton is itself a Container, so its children are searched
			// too.
			if (child instanceof Container)
				collect((Container) child, found);
		}
	}

	@Test
	void messageDialogReportsTheButtonPressed() throws Exception {
		// Labels come from LanguageEncoder so the pressed label matches what the dialog shows in
		// the current language; both labels are passed as one comma-separated string.
		String yes = LanguageEncoder.getText("Yes"), no = LanguageEncoder.getText("No");
		List<String> heard = new ArrayList<>();
		String last = answer(() -> {
			MessageDialog d = new MessageDialog(new JFrame(), LanguageEncoder.getText("Question"), true, true,
					yes + "," + no);
			d.addActionListener(e -> heard.add(e.getActionCommand()));
			d.show("Save the changes?");
			return d.getLastActionCommand();
		}, no);
		// Pressing No must be recorded as the last command and must reach the added listener
		// exactly once.
		assertEquals(no, last);
		assertEquals(List.of(no), heard);
	}

	@Test
	void overWriteDialogAsksOnlyForAnExistingFile() throws Exception {
		File existing = new File(dir.toFile(), "chart.tpl");
		assertTrue(existing.createNewFile());
		String missing = new File(dir.toFile(), "new.tpl").getPath();

		// A file that does not exist needs no question, so no button is pressed and continueSave
		// is expected to return true at once.
		assertTrue(answer(() -> OverWriteDialog.continueSave(new JFrame(), missing), null));
		assertTrue(answer(() -> OverWriteDialog.continueSave(new JFrame(), existing.getPath()),
				LanguageEncoder.getText("Yes")));
		assertFalse(answer(() -> OverWriteDialog.continueSave(new JFrame(), existing.getPath(), "Continue?"),
				LanguageEncoder.getText("No")));

		// isFileExisted on an existing file is expected to return true with no dialog; for a
		// missing file a notice is shown, and pressing its OK leads to false.
		assertTrue(answer(() -> OverWriteDialog.isFileExisted(new JFrame(), existing.getPath()), null));
		assertFalse(answer(() -> OverWriteDialog.isFileExisted(new JFrame(), missing),
				LanguageEncoder.getText("OK")));
	}

	@Test
	void calendarDialogReturnsThePickedDayAndTime() throws Exception {
		Calendar start = Calendar.getInstance();
		start.clear();
		// Cleared first so that seconds and milliseconds are zero and the Timestamp compared below
		// matches exactly; the start is 5 March 2024, 08:00.
		start.set(2024, Calendar.MARCH, 5, 8, 0);
		AtomicReference<CalendarDialog> dialog = new AtomicReference<>();
		Object time = answer(() -> {
			CalendarDialog d = new CalendarDialog(new JFrame(), Types.TIMESTAMP);
			dialog.set(d);
			d.setTime(start.getTime());
			// Queued from inside the call, this runs only once setVisible(true) below has started
			// the modal loop, so the clicks reach the showing dialog; day 20 is clicked, and the
			// fourth- and third-last spin fields are set to 17 and 45, which the expected 17:45
			// takes as hour and minute.
			SwingUtilities.invokeLater(() -> {
				button(d, "20").doClick();
				List<JSpinField> fields = new ArrayList<>();
				collectFields(d, fields);
				fields.get(fields.size() - 4).setValue(17);
				fields.get(fields.size() - 3).setValue(45);
			});
			d.setVisible(true);
			// isCancelled tells Cancel from Ok; after Ok the TIMESTAMP dialog's time is expected
			// to equal a java.sql.Timestamp.
			return d.isCancelled() ? null : d.getTime();
		}, "Ok");
		Calendar picked = Calendar.getInstance();
		picked.clear();
		picked.set(2024, Calendar.MARCH, 20, 17, 45);
		assertEquals(new Timestamp(picked.getTimeInMillis()), time);

		// A DATE dialog closed with Cancel must report that it was cancelled.
		assertTrue(answer(() -> {
			CalendarDialog d = new CalendarDialog(new JFrame(), Types.DATE);
			d.setVisible(true);
			return d.isCancelled();
		}, "Cancel"));
	}

	private static void collectFields(Container c, List<JSpinField> found) {
		for (Component child : c.getComponents()) {
			if (child instanceof JSpinField)
				found.add((JSpinField) child);
			else if (child instanceof Container)
				collectFields((Container) child, found);
		}
	}
}
