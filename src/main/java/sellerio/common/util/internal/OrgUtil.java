/*
 * Builds, recognises and parses string IDs of the form "*DB-<number>.<extension>" for items whose
 * bytes live in the data tables. It also reads and writes those bytes by numeric ID. Every check
 * and parse first passes the input through fixDataFileName, so a full path is accepted in place of
 * a bare ID. Checks compare prefix and extension case-sensitively, except isDatabasePack,
 * isDatabaseFile and isReportChartData. Parsing removes the four-character prefix and the
 * extension, which is four characters for most types and five for the map types.
 */
package sellerio.common.util.internal;

import sellerio.reportorganizer.data.ChartDataTable;
import sellerio.reportorganizer.data.DashboardDataTable;
import sellerio.reportorganizer.data.MapDataTable;
import sellerio.reportorganizer.data.ReportDataTable;

public class OrgUtil {
	public static String fixDataFileName(String filePath) {
		// Turns both separator styles into backslashes and keeps what follows the last one:
		// "a/b\*DB-12.pak" gives "*DB-12.pak". Input without a separator is returned unchanged.
		filePath = filePath.replace('/','\\');
		int idx = filePath.lastIndexOf('\\');
		if (idx >= 0)
			filePath = filePath.substring(idx+1);
		return filePath;
	}

	public static boolean isChartData(String id) {
		id = OrgUtil.fixDataFileName(id);
		return (id.endsWith(".pac") && id.startsWith("*DB-"))||(id.endsWith(".qch") && id.startsWith("*DB-"));
	}

	public static boolean isDashboardData(String id) {
		id = OrgUtil.fixDataFileName(id);
		return (id.endsWith(".dsb") && id.startsWith("*DB-"));
	}

	public static boolean isPackChartData(String id) {
		id = OrgUtil.fixDataFileName(id);
		return (id.endsWith(".pac") || id.endsWith(".tpl") ||
				id.endsWith(".qch")) && id.startsWith("*DB-");
	}

	public static boolean isPackTPLData(String id) {
		id = OrgUtil.fixDataFileName(id);
		return id.endsWith(".tpl") && id.startsWith("*DB-");
	}

	public static boolean isDatabasePack(String id) {
		id = OrgUtil.fixDataFileName(id);
		// Case-insensitive on both ends, so "*db-3.PAK" counts.
		return id.toLowerCase().endsWith(".pak") && id.toUpperCase().startsWith("*DB-");
	}

	public static boolean isDatabaseFile(String id) {
		id = OrgUtil.fixDataFileName(id);
		return id.toUpperCase().startsWith("*DB-");
	}

	public static boolean isDBPackReportData(String id){
		id = OrgUtil.fixDataFileName(id);
		// Because the "*DB-" prefix takes positions 0 to 3, any "sub" or "lvl" in such an ID is
		// found past index 0. The ">0" test therefore only excludes names starting with them.
		return (id.endsWith(".rpt") && id.startsWith("*DB-")) ||
			(id.endsWith(".pak") && id.indexOf("sub")>0 && id.startsWith("*DB-")) ||
			(id.endsWith(".pak") && id.indexOf("lvl")>0 && id.startsWith("*DB-"));
	}

	public static boolean isPackReportData(String id){
		id = OrgUtil.fixDataFileName(id);
		// Needs neither the prefix nor a particular extension together. For example "rep_sub.pak"
		// and "*DB-lvl2" both match, but "sub.pak" does not, because "sub" is at index 0.
		return (id.endsWith(".pak") && id.indexOf("sub")>0) ||
			(id.endsWith(".pak") && id.indexOf("lvl")>0) ||
			(id.startsWith("*DB-") && id.indexOf("sub")>0) ||
			(id.startsWith("*DB-") && id.indexOf("lvl")>0);
	}

	public static boolean isReportChartData(String input) {
		String id = OrgUtil.fixDataFileName(input).toLowerCase();
		// Lower-cases first and needs no "*DB-" prefix, so any file with one of these seven
		// extensions matches.
		return (id.endsWith(".pak") || id.endsWith(".rpt") || id.endsWith(".qrp") ||
			id.endsWith(".cht") || id.endsWith(".pac") || id.endsWith(".tpl") ||
			id.endsWith(".qch"));
	}

	public static boolean isReportData(String id) {
		id = OrgUtil.fixDataFileName(id);
		return (id.endsWith(".pak") && id.startsWith("*DB-")) || (id.endsWith(".qrp") && id.startsWith("*DB-"));
	}

	public static boolean isQRPData(String id) {
		id = OrgUtil.fixDataFileName(id);
		// Accepts ".pak" and ".rpt" IDs as well as ".qrp" ones.
		return (id.endsWith(".pak") && id.startsWith("*DB-")) || (id.endsWith(".rpt") && id.startsWith("*DB-"))
		|| (id.endsWith(".qrp") && id.startsWith("*DB-"));
	}

	public static boolean isQCHData(String id) {
		id = OrgUtil.fixDataFileName(id);
		return (id.endsWith(".pac") && id.startsWith("*DB-")) || (id.endsWith(".cht") && id.startsWith("*DB-"))
		|| (id.endsWith(".qch") && id.startsWith("*DB-"));
	}

	public static boolean isMapData(String id) {
		id = OrgUtil.fixDataFileName(id);
		return ((id.endsWith(".sxml") || id.endsWith(".gxml") || id.endsWith(".cxml")) && id.startsWith("*DB-"));
	}

	public static boolean isCoordinatesData(final String id) {
		String fileID = OrgUtil.fixDataFileName(id);
		return (fileID.endsWith(".cxml") && fileID.startsWith("*DB-"));
	}

	public static boolean isSVGMapData(String filePath) {
		filePath = OrgUtil.fixDataFileName(filePath);
		return (filePath.endsWith(".sxml") && filePath.startsWith("*DB-"));
	}

	public static boolean isGoogleMapData(String filePath) {
		filePath = OrgUtil.fixDataFileName(filePath);
		return (filePath.endsWith(".gxml") && filePath.startsWith("*DB-"));
	}

	public static String createChartDataID(int chartID){
		// For example 12 gives "*DB-12.pac". A negative ID gives "*DB--5.pac", which
		// getChartDataID parses back to -5.
		return ("*DB-"+chartID+".pac");
	}

	public static String createQCHDataID(int chartID){
		return ("*DB-"+chartID+".qch");
	}

	public static String createReportDataID(int reportID){
		return ("*DB-"+reportID+".pak");
	}

	public static String createQRPDataID(int reportID){
		return ("*DB-"+reportID+".qrp");
	}

	public static String createDashboardDataID(int dashboardID){
		return ("*DB-"+dashboardID+".dsb");
	}

	public static String createSVGMapDataID(int mapID) {
		return ("*DB-" + mapID + ".sxml");
	}

	public static String createGoogleMapDataID(int mapID) {
		return ("*DB-" + mapID + ".gxml");
	}

	public static String createCoordinatesDataID(int mapID) {
		return ("*DB-" + mapID + ".cxml");
	}

	public static String createTemplateName(String id){
		id = OrgUtil.fixDataFileName(id);
		// Drops the last four characters, which is the extension for three-letter extensions:
		// "*DB-7.tpl" gives "*DB-7". Inputs shorter than four characters throw.
		return id.substring(0, id.length() - 4);
	}

	public static int getChartDataID(String id){
		id = OrgUtil.fixDataFileName(id);
		// Takes the text between the four-character prefix and a four-character extension:
		// "*DB-12.pac" gives "12". The prefix itself is not checked, and a non-numeric middle
		// throws NumberFormatException.
		String chartID = id.substring(4, id.length() - 4);
		return Integer.parseInt(chartID);
	}

	public static int getReportDataID(String id){
		id = OrgUtil.fixDataFileName(id);
		String reportID = id.substring(4, id.length() - 4);
		return Integer.parseInt(reportID);
	}
	public static int getDashboardDataID(String id){
		id = OrgUtil.fixDataFileName(id);
		String dashID = id.substring(4, id.length() - 4);
		return Integer.parseInt(dashID);
	}

	public static int getMapDataID(String id){
		id = OrgUtil.fixDataFileName(id);
		// Map extensions have five characters, so "*DB-9.sxml" gives "9". Passing a
		// four-character-extension ID here would cut off its last digit.
		String dashID = id.substring(4, id.length() - 5);
		return Integer.parseInt(dashID);
	}

	public static byte[] getReportData(String id)
	throws Exception {
		// Resolves the string ID to its number and passes it to the table lookup; parse failures
		// surface as exceptions before the table is touched.
		return ReportDataTable.getReportData(getReportDataID(id));
	}

	public static byte[] getChartData(String id)
	throws Exception {
		return ChartDataTable.getChartData(getChartDataID(id));
	}

	public static byte[] getDashboardData(String id)
	throws Exception {
		return DashboardDataTable.getDashboardData(getDashboardDataID(id));
	}

	public static byte[] getMapData(String id)
	throws Exception {
		return MapDataTable.getMapData(getMapDataID(id));
	}

	public static void setReportData(String id, byte[] data)
	throws Exception {
		// The data table's modify takes the bytes first and the numeric ID second.
		ReportDataTable.modify(data, getReportDataID(id));
	}

	public static void setChartData(String id, byte[] data)
	throws Exception {
		ChartDataTable.modify(data, getChartDataID(id));
	}

	public static void setDashboardData(String id, byte[] data)
	throws Exception {
		DashboardDataTable.modify(data, getDashboardDataID(id));
	}

	public static void setMapData(String id, byte[] data)
	throws Exception {
		MapDataTable.modify(data, getMapDataID(id));
	}
}
