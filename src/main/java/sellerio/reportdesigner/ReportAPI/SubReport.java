package sellerio.reportdesigner.ReportAPI;

import sellerio.reportdesigner.report.Report;
import sellerio.reportdesigner.util.ISubReport;

/**
 * A report that a sub-report element of a QbReport holds (see SubReportObject.getSubReport), with
 * the whole QbReport API over it.
 */
public class SubReport extends QbReport implements ISubReport {

	public SubReport(Report r) {
		super(r);
		// As createQbReport does: the report's drill-down tree and sub-reports are those of r.
		initDrillDownTree(r, r.currentNode);
		setSubReports(r, r.subReports);
	}

	/**
	 * Always true, so any code asking through ISubReport sees a sub-report.
	 */
	public boolean isSubReport() {
		return true;
	}
}
