package sellerio.reportdesigner.util;

/**
 * The formats that a report exports to (the codes that QbReport.export takes), and the names of
 * those that the save dialog offers.
 */
public interface IExportConstants {

	/** The report file itself (.rpt). */
	public static final int REPORT = 1;
	/**
	 * EXPORTTYPE's positions are not these codes. "XLS" is at index 2 while EXCEL is 9, so a
	 * dialog choice cannot be passed on as a code directly.
	 */
	public static final int PDF = 2;
	public static final int CSV = 3;
	public static final int DHTML = 4;
	public static final int TEXT = 5;
	/** XML with data and format. */
	public static final int XML = 6;
	/** XML with the data alone. */
	public static final int XML_PURE_DATA = 7;
	/** The report saved as XML. */
	public static final int REPORT_XML = 8;
	/** Excel (XLS). */
	public static final int EXCEL = 9;
	/** The report packed with its sub-files (.pak). */
	public static final int PAK = 10;
	/**
	 * The codes are not contiguous: 11, 12 and 16 have no constant here.
	 */
	public static final int RTF = 13;
	/** The report pages for the page viewer (.view). */
	public static final int VIEW = 14;
	/** The report file with its data. */
	public static final int REPORT_WITH_DATA = 15;
	/** Excel 2007 (XLSX). */
	public static final int EXCEL2007 = 17;
	/** The report packed with its sub-files and all its data. */
	public static final int PAK_WITH_DATA = 18;

	/** The save dialog's list, in the order of its choices. */
	public static final String[] EXPORTTYPE = { "PDF", "CSV", "XLS", "XLSX", "DHTML", "TXT", "XML",
			"XML (Pure Data)", "RTF", "PAK" };
}
