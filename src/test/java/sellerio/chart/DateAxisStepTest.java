/*
 * Builds StepSize date scales directly. One spans most of 2024 with at most six steps, and its
 * first two labels are checked. The other spans nine days in New York time, and its step and start
 * are checked.
 */
package sellerio.chart;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Types;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

import sellerio.chart.chart2d.Axis2D;

/**
 * The ticks and labels of an automatic date axis: month steps are labelled from the first date of
 * the scale, day steps fall on local midnight.
 */
class DateAxisStepTest {

	@Test
	void monthStepsAreLabelledFromTheFirstDate() {
		Axis a = new Axis2D(0, null, false);
		a.columnField = new ColData("OrderDate", Types.DATE, 1);
		a.displayLabelAsDate = true;
		StepSize s = new StepSize(a, 400, 0, new GregorianCalendar(2024, 11, 15).getTimeInMillis(),
				new GregorianCalendar(2024, 0, 15).getTimeInMillis(), 6, 0, true);
		Object[] labels = new Object[2];
		a.setNumericLabel(labels, s, 0);
		a.setNumericLabel(labels, s, 1);
		assertEquals("2024-01-01", labels[0].toString());
		// The second label lies stepmonth months after the first of January; the string built here
		// holds only while 1 + stepmonth stays below 10.
		assertEquals("2024-0" + (1 + s.stepmonth) + "-01", labels[1].toString());
	}

	@Test
	void dayStepsFallOnLocalMidnight() {
		TimeZone zone = TimeZone.getDefault();
		// In a zone away from UTC, local midnight is not a whole multiple of 86400000 ms since the
		// epoch, so the start check shows that the scale keeps to the local day. The finally block
		// restores the default zone for the tests that follow.
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		try {
			long from = new GregorianCalendar(2024, 0, 15).getTimeInMillis();
			StepSize s = new StepSize(null, 400, 0, new GregorianCalendar(2024, 0, 24).getTimeInMillis(), from, 10, 0,
					true);
			assertEquals(86400000L, (long) s.stepsize);
			assertEquals(from, (long) s.minvalue);
		} finally {
			TimeZone.setDefault(zone);
		}
	}
}
