package sellerio.reportdesigner.designer.adapter;

import sellerio.reportdesigner.ReportElements.ReportElement;

/**
 * What the report designer's adapters share: which part of the report an element belongs to. A
 * section's ID, and so the ID of each element that it holds, begins with the ID of the part
 * (RPT_HDR, PG_HDR, PG_FTR, RPT_FTR); the table's sections have others.
 */
public abstract class AbstractAdapter {

	/**
	 * A null element or ID counts as outside every part. The test matches a prefix, so any ID
	 * beginning with "PG_FTR" is in the page footer.
	 */
	private static boolean isIn(ReportElement e, String sectionID) {
		return e != null && e.getID() != null && e.getID().startsWith(sectionID);
	}

	/** Whether the element is the report header or lies in it. */
	public static boolean isReportHeader(ReportElement e) {
		return isIn(e, "RPT_HDR");
	}

	/** Whether the element is the report footer or lies in it. */
	public static boolean isReportFooter(ReportElement e) {
		return isIn(e, "RPT_FTR");
	}

	/** Whether the element is the page header or lies in it. */
	public static boolean isPageHeader(ReportElement e) {
		return isIn(e, "PG_HDR");
	}

	/** Whether the element is the page footer or lies in it. */
	public static boolean isPageFooter(ReportElement e) {
		return isIn(e, "PG_FTR");
	}
}
