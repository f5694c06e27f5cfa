package sellerio.reportdesigner.util;

/**
 * Supplies the data source of a report event (adding a drill-down or a sub-report) in the report
 * designer, in place of asking the user.
 */
public interface IDBProvider {
	/** @return the event with its data source filled in */
	public ReportEvent processEvent(ReportEvent event) throws Exception;
}
