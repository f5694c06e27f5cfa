package sellerio.common.awt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.sql.Timestamp;
import java.sql.Types;

import org.junit.jupiter.api.Test;

/**
 * The AWT date and time picker gives back the time it was set to, milliseconds included. Needs a
 * display; without one it is skipped.
 */
class CalendarDialogTest {

	@Test
	void timestampKeepsItsMilliseconds() {
		assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
		CalendarDialog dialog = new CalendarDialog((Frame) null, Types.TIMESTAMP);
		try {
			// The .450 fraction is what is under test: a picker that kept only whole seconds would
			// give back ...30.0 and fail the equality.
			Timestamp time = Timestamp.valueOf("2024-03-15 10:20:30.450");
			dialog.setTime(time);
			assertEquals(time, dialog.getTime());
		} finally {
			dialog.dispose();
		}
	}
}
