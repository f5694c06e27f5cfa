package sellerio.reportdesigner.ReportAPI;

import sellerio.reportdesigner.report.Report;

/**
 * A report of the drill-down tree of a QbReport (see QbReport.createDrillDownReport and
 * getDrillDownReportAt): a report that is shown for one row of its parent report, with the values
 * of the row as its query parameters.
 */
public class DrillDownReport extends QbReport {

	/**
	 * Made with no report, so no drill-down tree or sub-reports are set.
	 */
	public DrillDownReport() {
		super();
	}

	public DrillDownReport(Report r) {
		super(r);
		// As createQbReport does: the report's drill-down tree and sub-reports are those of r.
		initDrillDownTree(r, r.currentNode);
		setSubReports(r, r.subReports);
	}
}
