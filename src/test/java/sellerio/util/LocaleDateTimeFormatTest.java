/*
 * Checks that LocaleDateTimeFormat's date instance for Locale.US formats a Timestamp the same way
 * as the JDK's default date-and-time format, so the 10:20:30 time is kept.
 */
package sellerio.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.Locale;

import org.junit.jupiter.api.Test;

/** Locale styles of dates and times. */
class LocaleDateTimeFormatTest {

	@Test
	void aDateInstanceShowsATimestampWithItsTime() {
		Timestamp ts = Timestamp.valueOf("2001-02-03 10:20:30");
		assertEquals(DateFormat.getDateTimeInstance(DateFormat.DEFAULT, DateFormat.DEFAULT, Locale.US).format(ts),
				LocaleDateTimeFormat.getDateInstance(Locale.US).format(ts));
	}
}
