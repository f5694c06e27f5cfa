package sellerio.common.server;

/**
 * This class refresh database connection buffer based on an user set interval
 * of time (in minutes).
 */

public class DBRefresh extends Thread {

	/**
	 * These fields are static, so the most recent instance sets the interval and the day, hour and
	 * minute values for all.
	 */
	static int interval;

	ConnectionBuffer connectionBuffer;

	public static int hour, minute, day;

	private boolean pleaseStop = false;

	/**
	 * Constructor, creates a thread and initialize global variables.
	 * The time string is [d]d[h]hmm, [h]hmm or [m]m.
	 */
	public DBRefresh(String Time, ConnectionBuffer connectionBuffer) {
		setDaemon(true);
		int len = Time.length();
		this.connectionBuffer = connectionBuffer;
		try {
			// The length selects the layout. For example, "130" is 1 h 30 min = 90 minutes and
			// "10230" is 1 day 2 h 30 min = 1590 minutes. Digits are not range-checked, so "99"
			// gives 99 minutes. Any other length or non-digit text gives -1.
			switch (len) {
			case 1:
			case 2:
				minute = Integer.valueOf(Time).intValue();
				interval = minute;
				break;
			case 3:
				hour = Integer.valueOf(Time.substring(0, 1)).intValue();
				minute = Integer.valueOf(Time.substring(1, 3)).intValue();
				interval = hour * 60 + minute;
				break;
			case 4:
				hour = Integer.valueOf(Time.substring(0, 2)).intValue();
				minute = Integer.valueOf(Time.substring(2, 4)).intValue();
				interval = hour * 60 + minute;
				break;
			case 5:
				day = Integer.valueOf(Time.substring(0, 1)).intValue();
				hour = Integer.valueOf(Time.substring(1, 3)).intValue();
				minute = Integer.valueOf(Time.substring(3, 5)).intValue();
				interval = day * 60 * 24 + hour * 60 + minute;
				break;
			case 6:
				day = Integer.valueOf(Time.substring(0, 2)).intValue();
				hour = Integer.valueOf(Time.substring(2, 4)).intValue();
				minute = Integer.valueOf(Time.substring(4, 6)).intValue();
				interval = day * 60 * 24 + hour * 60 + minute;
				break;
			default:
				interval = -1;
			}
		} catch (Exception e) {
			interval = -1;
		}
	}

	/**
	 * Gets refresh interval.
	 */
	public static int getInterval() {
		return interval;
	}

	/**
	 * Does the work of refreshing.
	 */
	public void run() {
		// The parts are rebuilt from interval, so 1590 gives day 1, hour 2, minute 30. For -1,
		// minute comes out as -1, t is negative and the loop only waits.
		day = interval / 60 / 24;
		hour = (interval % (60 * 24)) / 60;
		minute = (interval % (60 * 24)) % 60;
		String out = "Clean up database buffer every ";
		if (day > 0)
			out += day + " day(s) ";
		if (hour > 0)
			out += hour + " hour(s) ";
		if (minute > 0)
			out += minute + " minute(s)";
		if (interval > 0) {
		    Server.println(out);
		}
		while ( ! pleaseStop) {
			try {
				// t is recomputed on every pass, so a later change to the public fields takes
				// effect.
				long t = (day * 24 * 60 + hour * 60 + minute) * 60 * 1000L;
				// With no interval, nothing is refreshed until EspressManager sets one.
				if (t > 0)
					connectionBuffer.refreshAll();
				// The buffer is refreshed at the start of each cycle, including right after start.
				// With no interval, the thread rechecks every minute.
				sleep(t > 0 ? t : 60 * 1000L);
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * Stops the thread.
	 */
	public void pleaseStop() {
		pleaseStop = true;
		// The interrupt ends the sleep; the catch swallows it and the loop then sees the flag.
		interrupt();
	}
}
