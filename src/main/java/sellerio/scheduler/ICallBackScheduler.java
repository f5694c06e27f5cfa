package sellerio.scheduler;

/**
 * Callback contract for scheduled report exports; exactly which of the two methods fires per
 * export depends on the caller.
 */
public interface ICallBackScheduler {
	/**
	 * Called when successfully generated a report.
	 * 
	 * @param schObj
	 *            the schedule object.
	 * @param exportFilePath
	 *            the exported file path.
	 */
	public void exportSucceeded(ScheduleObject schObj, String exportFilePath);

	/**
	 * Called when any error occured on generating a report.
	 * 
	 * @param schObj
	 *            the schedule object.
	 * @param exportFilePath
	 *            the exported file path.
	 * @param error
	 *            the error
	 */
	public void exportFailed(ScheduleObject schObj, String exportFilePath,
			Throwable error);
}
