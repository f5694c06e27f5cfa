package sellerio.common.server;

import sellerio.common.util.internal.OrgUtil;
import sellerio.reportorganizer.data.ReportDataTable;
import sellerio.reportorganizer.menuAPI.Util;

public class OrganizerUtil {
/**
 * Returns the servlet context of the organizer data
 */
	static String getServletContext() throws Exception {
		return Util.getServletContext();
	}

/**
 * Returns the readfile ID
 */
	static int getReadFileID() {
		return 58; // readfile id for reportorganizer
	}

/**
 * Loads report data from the database; returns null if the filename
 * does not refer to QRP data or loading fails
 */
	static byte[] loadReportFromDatabase(String filename) {
		try {
			// Names that are not QRP data return null before any database lookup.
			if (!OrgUtil.isQRPData(filename)) {
				return null;
			}
			int id = OrgUtil.getReportDataID(filename);
			return ReportDataTable.getReportData(id);
		} catch (Exception ex) {
			// The trace is printed and the method falls through to return null.
			ex.printStackTrace();
		}
		return null;
	}
}
