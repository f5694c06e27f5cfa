/*
 * Declares one hook that takes a QbReport, a ScheduleObject and an organizer path string and
 * returns a QbReport.
 */
package sellerio.ext;

import sellerio.reportdesigner.ReportAPI.QbReport;
import sellerio.scheduler.ScheduleObject;

public interface SchedulerListener {
	public QbReport modifyBeforeExport(QbReport report, ScheduleObject schedule, String organizerPath); 
}
