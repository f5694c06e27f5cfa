/*
 * Opens a TimeIntervalDialog for a Scheduler, sends it a window-closing event, and checks that the
 * dialog then reports a cancel.
 */
package sellerio.scheduler;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.event.WindowEvent;
import java.lang.reflect.Field;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The interval dialog of a schedule, as SetScheduleDialog opens it. Needs a display. */
class TimeIntervalDialogTest {

	@Test
	void closingTheWindowCountsAsCancel() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
		Field f = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
		f.setAccessible(true);
		// allocateInstance creates the Scheduler without running any constructor, so all of its
		// fields hold their default values.
		Scheduler scheduler = (Scheduler) ((sun.misc.Unsafe) f.get(null)).allocateInstance(Scheduler.class);
		TimeIntervalDialog[] dialog = new TimeIntervalDialog[1];
		SwingUtilities.invokeAndWait(() -> {
			dialog[0] = new TimeIntervalDialog(scheduler);
			dialog[0].dispatchEvent(new WindowEvent(dialog[0], WindowEvent.WINDOW_CLOSING));
			dialog[0].dispose();
			// The frame that scheduler.getFrame returns is disposed as well, so no window outlives
			// the test.
			scheduler.getFrame().dispose();
		});
		assertTrue(dialog[0].isCancel());
	}
}
