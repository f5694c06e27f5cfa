package sellerio.reportdesigner.util;

/**
 * Names of the properties that the QbReport constructors read.
 */
public interface IReportPropertiesConstants {

	/** Whether a master-details report lays master and details side by side. */
	public static final String SIDEBYSIDELAYOUT = "side by side layout";
	/** Whether a cross-tab report lays its columns side by side. */
	public static final String CROSSTAB_SIDEBYSIDELAYOUT = "side by side layout";
	/** Whether the data comes sorted. */
	public static final String SORTEDDATA = "data sorted";
	/** Whether DHTML export writes one file a page. */
	public static final String MULTIPAGEEXPORT = "multi-page export";
}
