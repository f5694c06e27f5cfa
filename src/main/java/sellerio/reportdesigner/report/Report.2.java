package sellerio.reportdesigner.report;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import sellerio.common.client.FileInfo;
import sellerio.common.client.ServerMessage;
import sellerio.common.paramquery.QueryParser;
import sellerio.common.util.IAlertable;
import sellerio.common.util.IQueryFileInfo;
import sellerio.common.util.IQueryInParam;
import sellerio.common.util.ReplaceColumnInfo;
import sellerio.common.util.internal.CopyFile;
import sellerio.common.util.internal.DBInfoBasic;
import sellerio.common.util.internal.FileInMemTable;
import sellerio.reportdesigner.ReportElements.SubReportObject;
import sellerio.reportdesigner.util.ColInfo;
import sellerio.reportdesigner.util.IReport;
import sellerio.reportdesigner.util.IReportTypeConstants;
import sellerio.reportdesigner.util.ReplaceColumnInfoList;
import sellerio.reportdesigner.util.internal.ReportUtil;

public class Report implements IReportTypeConstants, IReport, IAlertable {
	private static final Logger LOGGER = Logger.getLogger(Report.class.getName());

	/**
	 * Static, so setSubReportCache affects every report in the process.
	 */
	private static boolean useSubReportCache = true;

	public int reportType = 0;

	public boolean crossTabFreeForm = true;

	// used by Cross tab
	public ColInfo[] colInfo;

	public int sourceData;

	public DBInfoBasic dbInfo;

	// used by Cross tab when using Distinct Column Value as source
	// of column value
	public Object[] distColValue = null;

	public Vector<SubReportObject> subReports = null;

	Hashtable<String, String> fontMapping = new Hashtable<String, String>();

	private String initializeReportError = null;

	private boolean reOrderColumns = true;

	private boolean showRowAggregationGrandTotal = true;

	private boolean showColumnAggregation = true;

	private boolean columnAggregationInHeader = false;

	private boolean showRowAggregationSubtotal = true;

	private boolean rowAggregationGrandTotalOnLeft = false;

	private boolean rowAggregationSubtotalOnLeft = false;

	private boolean alignCrossTabColBkValHori = true;

	private boolean forExportOnly = false;

	private boolean exportToMultiPages = false;

	private boolean exportToSingleWPagination = false;

	private boolean limitExcelCellSplit = false;

	private boolean isExpandAndCollapseEnabled = false;

	private boolean isDefaultToExpandAll = false;

	private boolean embeddedScriptWithInThePage = true;

	private int expandLevelTo = -1;

	private boolean isAnimationOnForExpandAndCollapse = false;

	private String expandAndCollapseScriptName = null;

	private boolean usingIE55DHTMLRendering = false;

	private String externalCSS = null;

	private String internalCSS = "style";

	private String exportEncoding = "UTF-8";

	private String htmlCharset = "UTF-8";

	private String rtfEncoding = null;

	private int totalHInPixelForDHTML = 0;

	private int totalWInPixelForDHTML = 0;

	private boolean centerDHTMLReport = false;

	private String htmlTitle = null;

	private boolean useAllColorsForRTF = true;

	private int exportDelim = -1;

	private int exportNewlineDelim = 3;

	private boolean isApplyExcelFormat = true;

	private String[] paramPageExportFormats = null;

	private String extraFormContent = "";

	private boolean forDeploy = false;

	// the original query before replacing table columns
	private String backupQuery = null;

	// this variable stores the replace column info file path that
	// is used to replace column names in actual sql.
	private String replaceColumnInfoURI = null;

	// the array return has the same length as the sub report array
	private static Parameter[][] getSubReportFormulaParams(IReport[] subReports) {
		// A null array gives null. Each slot holds only the non-shared formula parameters of that
		// sub-report, in their original order. A slot stays null when the sub-report is null or
		// has no formula parameters, and it is an empty array when all of them are shared. Every
		// element must be a Report or the cast throws ClassCastException.
		if (subReports == null) {
			return (Parameter[][]) null;
		}

		Parameter[][] result = new Parameter[subReports.length][];

		for (int i = 0; i < subReports.length; i++) {
			Report subreport = (Report) subReports[i];

			if (subreport == null) {
				continue;
			}

			Vector<Parameter> formulaParams = subreport.getFormulaParameters();
			int size = 0;

			Parameter[] srParams = null;

			if (formulaParams != null) {
				for (Parameter parameter : formulaParams) {
					Parameter param = parameter;

					if (!param.isShared()) {
						size++;
					}
				}

				// Counting first lets the array be sized exactly before the second pass fills it.
				srParams = new Parameter[size];

				int j = 0;

				for (Enumeration<Parameter> e = formulaParams.elements(); e.hasMoreElements();) {
					Parameter param = e.nextElement();

					if (!param.isShared()) {
						srParams[j] = param;
						j++;
					}
				}
			}

			result[i] = srParams;
		}

		return result;
	}

	// Return all shared parameter in query and formula parameter list
	private static Hashtable<String, Parameter> getSharedParams(Report subreport) {
		// Formula parameters are added after query parameters, so a shared formula parameter
		// replaces a shared query parameter of the same name.
		Hashtable<String, Parameter> result = new Hashtable<String, Parameter>();

		Vector<Parameter> queryParams = subreport.getQueryParameters();
		Vector<Parameter> formulaParams = subreport.getFormulaParameters();

		if (queryParams != null) {
			for (Parameter param1 : queryParams) {
				Parameter param = param1;

				if (param.isShared()) {
					result.put(param.getName(), param);
				}
			}
		}

		if (formulaParams != null) {
			for (Parameter param1 : formulaParams) {
				Parameter param = param1;

				if (param.isShared()) {
					result.put(param.getName(), param);
				}
			}
		}

		return result;
	}

	public static Report[] getSubReportArray(Vector<SubReportObject> subRpts, boolean useBackupData, FileInMemTable subFilesTable) {
		return getSubReportArray(subRpts, useBackupData, subFilesTable, false, false);
	}

	public static Report[] getSubReportArray(Vector<SubReportObject> subRpts, boolean useBackupData, FileInMemTable subFilesTable,
			boolean loadNewOnly, boolean isPAK) {
		// A cached sub-report is used as is. Otherwise it is loaded from its stored bytes, or from
		// its file when no bytes are kept, with isPAK mapping the file name first.
		if (subRpts == null) {
			return null;
		}

		Report[] subRptArray = null;

		try {
			subRptArray = new Report[subRpts.size()];

			for (int i = 0; i < subRpts.size(); i++) {
				SubReportObject sro = subRpts.elementAt(i);

				if (sro.getCachedSubReport() != null) {
					subRptArray[i] = sro.getCachedSubReport().getReportInfo();
				}
				else {
					LoadReport lr = new LoadReport();
					lr.getSubReportParameter = true;
					lr.setBackupDataUsed(useBackupData);
					lr.setRelativeDomainPath(sro.getDomainPath());
					lr.setLoadNewOnly(loadNewOnly);
					lr.setSubFilesTable(subFilesTable);

					if (sro.getByteArray() == null) {
						String fName = isPAK ? SaveReport.getPakFileName(sro.getFileName()) : sro.getFileName();

						subRptArray[i] = lr.loadReportFromFile(fName);
					}
					else {
						subRptArray[i] = lr.loadReport(new DataInputStream(new ByteArrayInputStream(sro.getByteArray())), null);
					}
				}

			}

		}
		catch (Exception ex) {
			// A failure stops the loop and is only logged, so the caller gets an array whose slots
			// from the failing one onward are null.
			LOGGER.log(Level.FINE, "Failed to get sub-report array", ex);
		}

		return subRptArray;
	}

	private static Parameter getParameterFrom(Parameter[] params, IQueryInParam match) {
		// params must not be null. The first parameter whose name equals the match's parameter
		// name wins, and null means no match.
		for (Parameter param : params) {
			if (param.getName().equals(match.getParamName())) {
				return param;
			}
		}

		return null;
	}

	/**
	 * The SQL type comes from origParameter when it is an IQueryInParam, otherwise from the
	 * parameter itself. A multi-value parameter takes the whole array. Otherwise the array must
	 * hold at least one element, and exactly three elements are read as a date.
	 */
	static void setValue(Parameter parameter, Object origParameter, String[] value) {
		int sqlType = parameter.getSQLType();

		if (origParameter instanceof IQueryInParam) {
			sqlType = ((IQueryInParam) origParameter).getSqlType();
		}

		if (parameter.isMultiValueParam()) {
			parameter.setValues(ReportUtil.getMultiValueObject(sqlType, value, null));
		}
		else if (value.length == 3) {
			// a three-part value is a month/day/year date
			if (value[2] == null || value[2].equals("")) {
				// A missing year is written back into the caller's array, so value[2] holds "2003"
				// after the call. For example {"7", "4", ""} becomes the date string "7/4/2003",
				// passed on with the MM/dd/yyyy pattern.
				value[2] = "2003";
			}

			String date = value[0] + "/" + value[1] + "/" + value[2];
			parameter.setValue(ReportUtil.getValueObject(sqlType, date, "MM/dd/yyyy"));
		}
		else {
			parameter.setValue(ReportUtil.getValueObject(sqlType, value[0], null));
		}
	}

	private static Object[] toArray(Vector<Object> v) {
		// Keeps the vector's order.
		if (v == null) {
			return null;
		}

		Object[] result = new Object[v.size()];
		int i = 0;

		for (Enumeration<Object> e = v.elements(); e.hasMoreElements();) {
			result[i] = e.nextElement();
			i++;
		}

		return result;
	}

	public static boolean useSubReportCache() {
		return useSubReportCache;
	}

	public static void setSubReportCache(boolean state) {
		useSubReportCache = state;
	}

	public static ByteArrayInputStream getSubFileStream(FileInMemTable subFilesTable, String fileName) {
		LOGGER.finest("getSubFileStream: " + fileName);

		// subFilesTable must not be null here. A name with no entry gives null rather than an
		// empty stream.
		byte[] obj = subFilesTable.get(fileName);

		if (obj == null) {
			return null;
		}

		return new ByteArrayInputStream(obj);
	}

	// return true - succeed false - failed
	public static boolean replaceSubFile(FileInMemTable subFileTable, byte[] barray, String filename) {
		try {
			if (subFileTable == null) {
				return false;
			}

			LOGGER.finest("Replace sub file name: " + filename);

			Object obj = subFileTable.get(filename);

			// Both branches store the bytes, so an existing entry is overwritten and a new one is
			// added. False comes only from a null table or an exception.
			if (obj != null) {
				subFileTable.put(filename, barray);

				return true;
			}
			else {
				subFileTable.put(filename, barray);

				return true;
			}
		}
		catch (Exception ex) {
			LOGGER.log(Level.FINEST, "Failed to replace sub-file", ex);

			return false;
		}
	}

	// if the filename exist in sub files table in memory, do not check disk
	public static boolean fileExists(Report report, String filename) throws Exception {
		// The in-memory table is consulted first, and disk is checked only when the name is not
		// there or report is null.
		if (report != null) {
			Object obj = report.getSubFilesTable().get(filename);

			if (obj != null) {
				return true;
			}
		}

		return new FileInfo(filename).exists();
	}

	public static boolean fileExists(FileInMemTable subFilesTable, String filename) throws Exception {
		// Disk is checked only when the name is missing from the table, including when the table
		// is null.
		boolean fileExistsInMemory = fileExistsInMemoryTable(subFilesTable, filename);

		if (!fileExistsInMemory) {
			return new FileInfo(filename).exists();
		}

		return fileExistsInMemory;
	}

	public static boolean fileExistsInMemoryTable(FileInMemTable subFilesTable, String filename) {
		if (subFilesTable != null) {
			Object obj = subFilesTable.get(filename);

			return obj != null;
		}
		else {
			return false;
		}
	}

	public static boolean copyFile(FileInMemTable tbl, String source, String destination) {
		// With in-memory files enabled, the bytes are copied within the table under the
		// ServerMessage.getPath keys and disk is not touched. With a table that is not enabled,
		// bytes found in it are written to destination, and the disk copy is used when they are
		// absent. Without a table, only the disk copy is used.
		if ((tbl != null) && tbl.isFileInMemEnabled()) {
			byte[] data = tbl.get(ServerMessage.getPath(source));

			return replaceSubFile(tbl, data, ServerMessage.getPath(destination));
		}
		else if (tbl != null) {
			byte[] data = tbl.get(ServerMessage.getPath(source));

			if (data != null) {
				try {
					new WriteDataFile().output(tbl, data, destination);

					return true;
				}
				catch (Exception ex) {
					LOGGER.log(Level.WARNING, "Cannot write data file", ex);
				}

				return false;
			}
			else {
				return (CopyFile.copy(source, destination));
			}
		}
		else {
			return (CopyFile.copy(source, destination));
		}
	}

	/**
	 * Static, shared by all reports in the process.
	 */
	private static ReplaceColumnInfoList replaceColInfoList = null;

	public static ReplaceColumnInfoList getReplaceColInfoList() {
		return replaceColInfoList;
	}

	public static void setReplaceColInfoList(ReplaceColumnInfoList list) {
		replaceColInfoList = list;
	}

	// collects the ids of ALERT cell attribute assignments, including those
	// nested in if and while statements, without surrounding quotes
	private static void extractAlertIds(Vector statements, HashSet<String> ids) {
		// Only the first operand of an ALERT assignment is taken. One leading and one trailing
		// quote are stripped independently, so 'a1" and "a1" both give a1. The contains check
		// looks at the unstripped text, but the set still holds each stripped id once.
		if (statements == null) {
			return;
		}

		Iterator stmts = statements.iterator();

		while (stmts.hasNext()) {
			ERStatement stmt = (ERStatement) stmts.next();

			if (stmt instanceof CellAttrAssignStmt) {
				CellAttrAssignStmt cas = (CellAttrAssignStmt) stmt;

				if ("ALERT".equalsIgnoreCase(cas.getCellAttr()) && (cas.operandValues != null) && (cas.operandValues.size() > 0)) {
					if (!ids.contains(cas.operandValues.get(0).toString())) {
						String tmp = cas.operandValues.get(0).toString().trim();

						if (tmp.startsWith("\"") || tmp.startsWith("'")) {
							tmp = tmp.substring(1);
						}

						if (tmp.endsWith("\"") || tmp.endsWith("'")) {
							tmp = tmp.substring(0, tmp.length() - 1);
						}

						ids.add(tmp);
					}
				}
			}
			else if (stmt instanceof IfStatement) {
				IfStatement ifs = (IfStatement) stmt;

				extractAlertIds(ifs.getThenStmts(), ids);
				extractAlertIds(ifs.getElseStmts(), ids);
			}
			else if (stmt instanceof WhileStatement) {
				WhileStatement whs = (WhileStatement) stmt;

				extractAlertIds(whs.getDoStmts(), ids);
			}
		}
	}

	public String[] getParamPageExportFormats() {
		return paramPageExportFormats;
	}

	public void setParamPageExportFormats(String[] formats) {
		paramPageExportFormats = formats;
	}

	public String getExtraFormContent() {
		return extraFormContent;
	}

	public void setExtraFormContent(String extra) {
		extraFormContent = extra;
	}

	public boolean isForDeploy() {
		return forDeploy;
	}

	public void setForDeploy(boolean state) {
		forDeploy = state;
	}

	public String getInitializeReportError() {
		return initializeReportError;
	}

	public void setInitializeReportError(String str) {
		initializeReportError = str;
	}

	public boolean isFreeFormCrossTab() {
		return isCrossTab() && crossTabFreeForm;
	}

	public boolean isCrossTab() {
		// Report type 2 is the cross tab. The aggregation and column-order getters return false
		// for any other type, whatever their flags hold. The OnLeft and InHeader getters also need
		// a fixed-field cross tab.
		return reportType == 2;
	}

	public boolean isCrossTabFixedField() {
		return isCrossTab() && (!crossTabFreeForm);
	}

	public boolean isColumnAggregationInHeader() {
		return isCrossTabFixedField() && columnAggregationInHeader;
	}

	public void setColumnAggregationInHeader(boolean columnAggregationInHeader) {
		this.columnAggregationInHeader = columnAggregationInHeader;
	}

	public boolean isReOrderColumns() {
		return isCrossTab() && reOrderColumns;
	}

	public boolean isShowRowAggregationGrandTotal() {
		return isCrossTab() && showRowAggregationGrandTotal;
	}

	public void setReOrderColumns(boolean ReOrderColumns) {
		this.reOrderColumns = ReOrderColumns;
	}

	public void setShowRowAggregationGrandTotal(boolean showRowAggregationGrandTotal) {
		this.showRowAggregationGrandTotal = showRowAggregationGrandTotal;
	}

	public boolean isShowColumnAggregation() {
		// Same test as isCrossTab.
		return (reportType == 2) && showColumnAggregation;
	}

	public void setShowColumnAggregation(boolean showColumnAggregation) {
		this.showColumnAggregation = showColumnAggregation;
	}

	public boolean isRowAggregationSubtotalOnLeft() {
		return isCrossTabFixedField() && rowAggregationSubtotalOnLeft;
	}

	public void setRowAggregationSubtotalOnLeft(boolean rowAggregationSubtotalOnLeft) {
		this.rowAggregationSubtotalOnLeft = rowAggregationSubtotalOnLeft;
	}

	public boolean isRowAggregationGrandTotalOnLeft() {
		return isCrossTabFixedField() && rowAggregationGrandTotalOnLeft;
	}

	public void setRowAggregationGrandTotalOnLeft(boolean rowAggregationGrandTotalOnLeft) {
		this.rowAggregationGrandTotalOnLeft = rowAggregationGrandTotalOnLeft;
	}

	public boolean isShowRowAggregationSubtotal() {
		return (reportType == 2) && showRowAggregationSubtotal;
	}

	public void setShowRowAggregationSubtotal(boolean showRowAggregationSubtotal) {
		this.showRowAggregationSubtotal = showRowAggregationSubtotal;
	}

	public boolean isAlignCrossTabColBkValHori() {
		return alignCrossTabColBkValHori;
	}

	public void setAlignCrossTabColBkValHori(boolean alignCrossTabColBkValHori) {
		this.alignCrossTabColBkValHori = alignCrossTabColBkValHori;
	}

	/**
	 * colList must not be null once dbInfo is set. Each call starts from backupQuery, so calling
	 * again with the same list does not apply the replacements twice. The early returns leave the
	 * current query, backupQuery and the URL as they were.
	 */
	public void replaceColumns(ReplaceColumnInfoList colList) {
		if (dbInfo == null) {
			return;
		}

		Vector<ReplaceColumnInfo> colInfoList = colList.getReplaceColumnInfo(dbInfo.getDriverName(), dbInfo.getURLString());

		if (colInfoList.size() == 0) {
			return;
		}

		// replacements always start from the original query kept in backupQuery
		if (backupQuery == null) {
			backupQuery = dbInfo.getQuery();
		}

		String newQuery = backupQuery;

		for (int i = 0; i < colInfoList.size(); i++) {
			ReplaceColumnInfo colInfo = colInfoList.elementAt(i);
			Vector<String[]> vec = colInfo.getColumnPair();

			if (vec.size() == 0) {
				continue;
			}

			newQuery = QueryParser.replaceColumns(newQuery, colInfo.getTableName(), vec);
		}

		// When no column changed, getBackupQuery and getReplaceColumnInfoURL return null
		// afterwards, and dbInfo keeps whatever query it already has.
		if (newQuery.equals(backupQuery)) {
			backupQuery = null;
			replaceColumnInfoURI = null;

			return;
		}

		dbInfo.setQuery(newQuery);
		replaceColumnInfoURI = colList.getDocumentURL();
		LOGGER.finest("Replace sql column: Original query= " + backupQuery);
		LOGGER.finest("Replace sql column: New query= " + newQuery);
	}

	public String getBackupQuery() {
		return backupQuery;
	}

	public void setBackupQuery(String backupQ) {
		backupQuery = backupQ;
	}

	// this method returns the replace column info file path that is used to
	// replace table columns in actual sql
	public String getReplaceColumnInfoURL() {
		return replaceColumnInfoURI;
	}

	public boolean isForExportOnly() {
		return forExportOnly;
	}

	public void setForExportOnly(boolean state) {
		forExportOnly = state;
	}

	public boolean getLimitExcelCellSplit() {
		return limitExcelCellSplit;
	}

	public void setLimitExcelCellSplit(boolean limitExcelCellSplit) {
		this.limitExcelCellSplit = limitExcelCellSplit;
	}

	// a cross tab is only valid for export only when its query can be transformed,
	// or, for source data 0, when it has distinct column values
	public boolean isValidForExportOnly() {
		if (!isForExportOnly()) {
			return false;
		}

		// sourceData must be 0 or 1, and any dbInfo that implements IQueryFileInfo is rejected. A
		// report that is not a cross tab passes with a null or plain dbInfo.
		if (sourceData != 1 && sourceData != 0) {
			return false;
		}

		if (dbInfo == null || !(dbInfo instanceof IQueryFileInfo)) {
			if (getReportType() != 2) {
				return true;
			}

			if (sourceData == 0) {
				return distColValue != null && distColValue.length > 0;
			}

			String sqlstr = null;

			if (dbInfo != null) {
				sqlstr = dbInfo.getQuery();
			}

			if (getReportType() == 2 && !TransformQuery.isValidQuery(sqlstr, colInfo)) {
				return false;
			}

			return true;
		}

		return false;
	}

	public boolean isUseStyleSheet() {
		// Always true.
		return true;
	}

	public String getExternalStyleSheetName() {
		return externalCSS;
	}

	public void setExternalStyleSheetName(String css) {
		externalCSS = css;
	}

	public String getInternalStyleSheetName() {
		return internalCSS;
	}

	public void setInternalStyleSheetName(String css) {
		internalCSS = css;
	}

	public String getExportEncoding() {
		return exportEncoding;
	}

	public void setExportEncoding(String enc) {
		this.exportEncoding = enc;
	}

	public String getHTMLCharset() {
		return htmlCharset;
	}

	public void setHTMLCharset(String charset) {
		htmlCharset = charset;
	}

	public String getRTFEncoding() {
		return this.rtfEncoding;
	}

	public void setRTFEncoding(String enc) {
		this.rtfEncoding = enc;
	}

	public boolean isExportToMultiPages() {
		return exportToMultiPages;
	}

	public void setExportToMultiPages(boolean state) {
		exportToMultiPages = state;
	}

	@Deprecated
	public boolean isUsingIE55DHTMLRendering() {
		// Always false, whatever setUsingIE55DHTMLRendering stored.
		return false;
	}

	@Deprecated
	public void setUsingIE55DHTMLRendering(boolean state) {
		usingIE55DHTMLRendering = state;
	}

	public int getTotalHInPixelForDHTML() {
		return totalHInPixelForDHTML;
	}

	public void setTotalHInPixelForDHTML(int h) {
		totalHInPixelForDHTML = h;
	}

	public int getTotalWInPixelForDHTML() {
		return totalWInPixelForDHTML;
	}

	public void setTotalWInPixelForDHTML(int w) {
		totalWInPixelForDHTML = w;
	}

	public boolean isExpandAndCollapseEnabled() {
		return isExpandAndCollapseEnabled;
	}

	public void setExpandAndCollapseEnabled(boolean b) {
		isExpandAndCollapseEnabled = b;
	}

	public boolean isDefaultToExpandAll() {
		return isDefaultToExpandAll;
	}

	public void setDefaultToExpandAll(boolean b) {
		isDefaultToExpandAll = b;
	}

	public int getExpandGroupLevelTo() {
		return expandLevelTo;
	}

	public void setExpandGroupLevelTo(int level) {
		expandLevelTo = level;
	}

	public boolean isAnimationOnForExpandAndCollapse() {
		return isAnimationOnForExpandAndCollapse;
	}

	public void setAnimationOnForExpandAndCollapse(boolean b) {
		isAnimationOnForExpandAndCollapse = b;
	}

	public String getExpandAndCollapseScriptName() {
		return expandAndCollapseScriptName;
	}

	public void setExpandAndCollapseScriptName(String str) {
		expandAndCollapseScriptName = str;
	}

	public boolean isExpandAndCollapseSupported() {
		// Paginated exports never support expand and collapse, whatever the report type. Type 3
		// qualifies only when it is not side-by-side.
		if (isExportToMultiPages() || isExportToSingleWPagination()) {
			return false;
		}

		return getReportType() == 1 || getReportType() == 2
				|| (getReportType() == 3 && !isSideBySideLayout());
	}

	public boolean isEmbeddedScriptWithInThePage() {
		return embeddedScriptWithInThePage;
	}

	public void setEmbeddedScriptWithInThePage(boolean b) {
		embeddedScriptWithInThePage = b;
	}

	public boolean getCenterDHTMLReport() {
		return centerDHTMLReport;
	}

	public void setCenterDHTMLReport(boolean b) {
		centerDHTMLReport = b;
	}

	public boolean isExportToSingleWPagination() {
		return exportToSingleWPagination;
	}

	public void setExportToSingleWPagination(boolean state) {
		exportToSingleWPagination = state;
	}

	public String getHTMLTitle() {
		return htmlTitle;
	}

	public void setHTMLTitle(String title) {
		htmlTitle = title;
	}

	public boolean isUsingAllColorsForRTF() {
		return useAllColorsForRTF;
	}

	public void setUsingAllColorsForRTF(boolean b) {
		useAllColorsForRTF = b;
	}

	public int getExportDelimiter() {
		return exportDelim;
	}

	public void setExportDelimiter(int delim) {
		exportDelim = delim;
	}

	public int getExportNewlineDelimiter() {
		return exportNewlineDelim;
	}

	public void setExportNewlineDelimiter(int delim) {
		exportNewlineDelim = delim;
	}

	public boolean isApplyExcelFormat() {
		return isApplyExcelFormat;
	}

	public void setApplyExcelFormat(boolean state) {
		isApplyExcelFormat = state;
	}

	public Hashtable<String, String> getFontMapping() {
		// Returns the live table, so changes made by the caller show in this report.
		return fontMapping;
	}

	public void setFontMapping(Hashtable<String, String> mapping) {
		this.fontMapping = mapping;
	}
}
