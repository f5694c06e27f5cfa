package sellerio.chart.designer;

/**
 * Interface of the target for Alarm. When the alarm's interval has expired,
 * the Alarm calls the onAlarm() method of the target.
 */
public interface AlarmTarget {
	/**
	 * Called on the Alarm's own thread, not the Swing event thread.
	 */
	public void onAlarm(Alarm alarm);
}
