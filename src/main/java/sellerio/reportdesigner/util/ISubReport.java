package sellerio.reportdesigner.util;

import sellerio.reportdesigner.report.Report;

/**
 * A sub-report that a sub-report element of the main report holds.
 */
public interface ISubReport {

	/**
	 * The report that the sub-report element lays out in the main report.
	 */
	public Report getReportInfo();
}
