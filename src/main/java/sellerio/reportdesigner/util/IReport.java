package sellerio.reportdesigner.util;

import sellerio.reportdesigner.ReportElements.ReportElement;
import sellerio.reportdesigner.report.Report;

/**
 * A report as the viewers and report elements see it: its report object and its elements by ID.
 */
public interface IReport {

	/**
	 * The overload below also says whether the report goes to a viewer; this one passes no such
	 * flag.
	 */
	public Report getReportInfo();

	/**
	 * @param forViewer whether the report is handed to a viewer
	 */
	public Report getReportInfo(boolean forViewer);

	/** The report element with the given ID, or null. */
	public ReportElement getData(String id);
}
