/*
 * Builds fixed-dates schedules that run at 09:00 on one day of the month, calls exportNow at a
 * chosen moment and checks the next run time it stores, then checks that copies and package items
 * keep their own settings.
 */
package sellerio.scheduler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/**
 * Plain schedules: next run times of fixed-dates jobs, computed by exportNow, and copies.
 */
class ScheduleObjectTest {

	/**
	 * Clearing the calendar first makes seconds and milliseconds zero so times compare exactly;
	 * month is the zero-based Calendar constant and the default time zone applies.
	 */
	private static long at(int year, int month, int day, int hour) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(year, month, day, hour, 0);
		return cal.getTimeInMillis();
	}

	private static ScheduleObject fixedDates(int date, long start) {
		ScheduleObject obj = new ScheduleObject("sales", false);
		obj.setTaskOption(ScheduleObject.FIXED_DAYS);
		obj.setSpecifyDates(new int[] { date });
		// Times are minutes after midnight: 9 * 60 = 540 is 09:00, the hour the tests expect.
		obj.setSpecifyTime(new int[] { 9 * 60 });
		obj.setStartDate(start);
		return obj;
	}

	@Test
	void jobOnThe31stRunsNextOnA31st() {
		ScheduleObject obj = fixedDates(31, at(2027, Calendar.MARCH, 1, 0));
		obj.setExportTime(at(2027, Calendar.MARCH, 31, 9));
		// Run at 09:00 on March 31; April has no 31st, so the next run must skip to May 31 at
		// 09:00.
		obj.exportNow(at(2027, Calendar.MARCH, 31, 9));
		assertEquals(at(2027, Calendar.MAY, 31, 9), obj.getExportTime());
	}

	@Test
	void jobDoesNotRunBeforeItsFutureStartDate() {
		ScheduleObject obj = fixedDates(10, at(2027, Calendar.MARCH, 20, 0));
		// March 10 lies before the start date of March 20, so the first run must be April 10 at
		// 09:00.
		obj.exportNow(at(2027, Calendar.MARCH, 5, 12));
		assertEquals(at(2027, Calendar.APRIL, 10, 9), obj.getExportTime());
	}

	@Test
	void copiesOfACommandScheduleStayCommandSchedules() {
		ScheduleObject cmd = new ScheduleObject("backup", ScheduleObject.COMMANDOBJ);
		assertTrue(new ScheduleObject(cmd).isCommand());
		assertTrue(cmd.copy().isCommand());
	}

	@Test
	void packageItemKeepsItsOwnPathsForExport() {
		ScheduleObject item = new ScheduleObject("east", false);
		item.setReportLocation("east.rpt");
		item.setExportLocation("east_out");
		PackageObject pkg = new PackageObject("all");
		pkg.setReportLocation("all.rpt");
		pkg.setExportLocation("all_out");
		pkg.setReportList(new Vector<ScheduleObject>(Arrays.asList(item)));
		ScheduleObject export = pkg.getReportExportObject(0);
		assertEquals("east.rpt", export.getReportLocation());
		assertEquals("east_out", export.getExportLocation());
	}
}
