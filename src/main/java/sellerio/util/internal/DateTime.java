package sellerio.util.internal;

import java.util.Calendar;
import java.util.Date;

/**
 * Date arithmetic in the time units of the chart's date axes and zoom: 0 seconds, 1 minutes,
 * 2 hours, 3 days, 4 weeks, 5 months, 6 years (7 asks for the unit to be chosen from the data).
 */
public class DateTime {
	public static final int SECOND = 0, MINUTE = 1, HOUR = 2, DAY = 3, WEEK = 4, MONTH = 5, YEAR = 6;

	/** The seconds in each unit; a month counts as 30 days and a year as 365. */
	private static final long[] SECONDS = { 1, 60, 3600, 86400, 7 * 86400L, 30 * 86400L, 365 * 86400L };

	/** The Calendar fields that each unit adds to. */
	private static final int[] FIELD = { Calendar.SECOND, Calendar.MINUTE, Calendar.HOUR_OF_DAY,
			Calendar.DAY_OF_MONTH, Calendar.WEEK_OF_YEAR, Calendar.MONTH, Calendar.YEAR };

	/**
	 * @return the length of interval units, in seconds
	 */
	public static long getTotalSeconds(long interval, int unit) {
		// E.g. 3 days gives 259200. Months and years use fixed 30 and 365 days, so this can differ
		// from calendar steps.
		return interval * SECONDS[unit];
	}

	/**
	 * @return the date amount units after d (before it for a negative amount)
	 */
	public static Date increment(int unit, int amount, Date d) {
		// Uses the default time zone and locale.
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		// Calendar.add carries into larger fields and keeps the day valid, e.g. Jan 31 plus one
		// month gives the last day of February.
		c.add(FIELD[unit], amount);
		return new Date(c.getTimeInMillis());
	}

	/**
	 * Compares two dates to the precision of a unit: a week step is compared by day, and a date
	 * (dataType 8, java.sql.Date) never more finely than by day.
	 *
	 * @return a positive number when d1 comes after d2, 0 when they fall in the same unit, and a
	 *         negative number when d1 comes before d2
	 */
	public static int compare(int unit, Date d1, Date d2, int dataType) {
		// truncate treats a week the same as a day, so weeks are compared by day.
		if (unit == WEEK || (dataType == 8 && unit < DAY))
			unit = DAY;
		long t1 = truncate(unit, d1), t2 = truncate(unit, d2);
		return t1 > t2 ? 1 : (t1 < t2 ? -1 : 0);
	}

	private static long truncate(int unit, Date d) {
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		c.set(Calendar.MILLISECOND, 0);
		if (unit > SECOND) c.set(Calendar.SECOND, 0);
		if (unit > MINUTE) c.set(Calendar.MINUTE, 0);
		if (unit > HOUR) c.set(Calendar.HOUR_OF_DAY, 0);
		// Weeks are not cut back to a week start; only months and years reset the day.
		if (unit > WEEK) c.set(Calendar.DAY_OF_MONTH, 1);
		if (unit > MONTH) c.set(Calendar.MONTH, Calendar.JANUARY);
		return c.getTimeInMillis();
	}

	/**
	 * @return the largest unit that the span from start to end holds at least twice, or seconds
	 */
	public static int getAutoScaleUnit(Date start, Date end) {
		// The absolute value lets start and end come in either order. E.g. a 10-day span is under
		// two weeks and gives DAY.
		long span = Math.abs(end.getTime() - start.getTime()) / 1000;
		for (int unit = YEAR; unit > SECOND; unit--)
			if (span >= 2 * SECONDS[unit])
				return unit;
		// Any span, even zero, gives at least SECOND.
		return SECOND;
	}
}
