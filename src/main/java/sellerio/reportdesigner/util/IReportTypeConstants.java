package sellerio.reportdesigner.util;

/**
 * The report types (the reportType of a report).
 */
public interface IReportTypeConstants {

	/**
	 * Each type is also its index in REPORTTYPENAME, so 3 names "master details". Keep the two in
	 * step.
	 */
	public static final int COLUMNAR = 0;
	public static final int SUMMARY = 1;
	public static final int CROSSTAB = 2;
	public static final int MASTERDETAILS = 3;
	public static final int MAILINGLABELS = 4;

	/** The names of the report types, by type. */
	public static final String[] REPORTTYPENAME = { "columnar", "summary break", "crosstab",
			"master details", "mailing labels" };
}
