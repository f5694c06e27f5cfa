package sellerio.reportdesigner.report;

import java.awt.Color;
import java.awt.Font;
import java.sql.Connection;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.Vector;
import java.util.logging.Logger;
import sellerio.common.paramquery.QueryFileInfo;
import sellerio.common.paramquery.QueryInParam;
import sellerio.common.paramquery.SOAPQueryFileInfo;
import sellerio.common.paramquery.SalesForceQueryFileInfo;
import sellerio.common.util.IAlertable;
import sellerio.common.util.IOLAPResultSet;
import sellerio.common.util.internal.DBInfoBasic;
import sellerio.common.util.internal.ExcelFileInfo;
import sellerio.common.util.internal.FileInMemTable;
import sellerio.common.util.internal.FontTable;
import sellerio.common.util.internal.LCKey;
import sellerio.common.util.internal.QbUtil;
import sellerio.common.util.internal.XMLFileQueryInfo;
import sellerio.reportdesigner.ReportElements.ColumnHeader;
import sellerio.reportdesigner.ReportElements.ColumnWrap;
import sellerio.reportdesigner.ReportElements.GuideLine;
import sellerio.reportdesigner.ReportElements.ReportCell;
import sellerio.reportdesigner.ReportElements.ReportChartObject;
import sellerio.reportdesigner.ReportElements.ReportColumn;
import sellerio.reportdesigner.ReportElements.ReportGrid;
import sellerio.reportdesigner.ReportElements.ReportImage;
import sellerio.reportdesigner.ReportElements.ReportLine;
import sellerio.reportdesigner.ReportElements.ReportSection;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.ReportElements.ReportTitle;
import sellerio.reportdesigner.ReportElements.SubReportObject;
import sellerio.reportdesigner.util.ColInfo;
import sellerio.reportdesigner.util.ICustomDefinedFunctions;
import sellerio.reportdesigner.util.IDynamicImageURLGenerator;
import sellerio.reportdesigner.util.IDynamicReportKeyGenerator;
import sellerio.reportdesigner.util.IHTMLLinksProvider;
import sellerio.reportdesigner.util.IReport;
import sellerio.reportdesigner.util.IReportTypeConstants;
import sellerio.reportdesigner.util.IResultSet;
import sellerio.reportdesigner.util.IStringCustomizer;
import sellerio.reportdesigner.util.ReplaceColumnInfoList;

public class Report implements IReportTypeConstants, IReport, IAlertable {
	private static final Logger LOGGER = Logger.getLogger(Report.class.getName());

	/**
	 * This is static and shared by every Report instance, not set per report.
	 */
	public static boolean applyChartPathToAllCharts = false;

	public static final int PORTRAIT = 0;

	public static final int LANDSCAPE = 1;

	public int reportType = 0;

	public int topN;

	public boolean ascending = true;

	public boolean crossTabFreeForm = true;

	public ColInfo[] colInfo;

	public ColInfo[] breakColInfo;

	public int[] breakColIndex;

	public ColData[] colData;

	public int sourceData;

	public IOLAPResultSet olapRS;

	public String mondrianConnectionString = "";

	public String MDXQuery = "";

	public String xmlaURI = "";

	public String xmlaDataSource = "";

	public String xmlaCatalog = "";

	public boolean[] rowBreakAggrIncluded = null;

	public boolean[] colBreakAggrIncluded = null;

	public boolean isTransposed = false;

	public boolean[] transposeCol;

	public static final String httpsProtocol = "https://";

	public static final String httpProtocol = "http://";

	public DBInfoBasic dbInfo;

	public Vector parameters;

	public static final String MAIN_REPORT = "MAIN_REPORT";

	public static final String Main_Report = "Main_Report";

	public String queryFilename;

	public String sourceFile;

	public String sourceFileEncoding = null;

	public String jndiName;

	public String homeName;

	public String remoteName;

	public String selectedMethodName;

	public Object[] selectedMethodParamVal;

	public Hashtable<String, String> environment;

	public SOAPQueryFileInfo soapInfo;

	public SalesForceQueryFileInfo sfQueryInfo;

	public ExcelFileInfo excelInfo;

	public XMLFileQueryInfo xmlFileQueryInfo;

	public String xmlCondition;

	public Object[] sourceList;

	public int[] sourceType;

	public boolean[] doTranspose;

	public Object[] transposeColList;

	public ColData[] originalColDataFromMemSource = null;

	public IResultSet originalIResultSet = null;

	public Object[] distColValue = null;

	public boolean colDataSorted;

	public int[] recIndex;

	public ReportCell labelSetting;

	public ReportChartObject chartSetting;

	public ReportImage imageSetting;

	public ReportLine lineSetting;

	public ReportGrid gridSetting;

	public ColumnHeader columnHeaderSetting;

	public ReportTitle titleSetting;

	public ReportCell stringFormulaSetting;

	public ReportCell logicFormulaSetting;

	public ReportCell numericFormulaSetting;

	public ReportCell timeFormulaSetting;

	public ReportColumn stringColumnSetting;

	public ReportColumn logicColumnSetting;

	public ReportColumn numericColumnSetting;

	public ReportColumn timeColumnSetting;

	public ReportColumn barcodeColumnSetting;

	public ReportCell[] formula = new ReportCell[4];

	public ReportColumn[] column = new ReportColumn[5];

	public String serverName = "127.0.0.1";

	public String protocol = "http://";

	public int servletRunnerPort = 8080;

	public DrillDownNode currentNode = null;

	public DrillDownNode parentNode = null;

	public DrillDownNode rootNode = null;

	public Vector<SubReportObject> subReports = null;

	public Report[] subReportArray = null;

	public boolean modified = false;

	public ColumnWrap columnWrap = null;

	public Vector<Formula> formulas = new Vector<Formula>();

	public Vector<Script> scripts = new Vector<Script>();

	public boolean showFormulaNameSelected = false;

	public Vector<Parameter> formulaParameters = new Vector<Parameter>();

	public Vector<Parameter> queryParameters = new Vector<Parameter>();

	public Hashtable<String, Parameter[]> subQueryParamTable = null;

	public Hashtable<String, Parameter[]> subFormulaParamTable = null;

	public boolean hasTitle;

	public boolean hasLogo;

	public boolean hasPageNumber;

	public boolean hasDate;

	public String reportTitle;

	public String logofile;

	public int logoPos;

	public int pageNumberFormat;

	public int pageNumberPos;

	public int dateFormat;

	public int datePos;

	public int reportStyle = -1;

	public String customStyleFile = null;

	public Vector<GuideLine> vGuideLines = null;

	public Vector<GuideLine> hGuideLines = null;

	public boolean allowPreviewEdit = false;

	public boolean snapToGrid = true;

	public double gridStepSize = 0.1;

	public double cmGridStepSize = 0.25;

	public String registryID;

	public String dataSourceID;

	public String dataSourceLoc;

	public boolean saveAllData;

	public boolean autoDelete = true;

	public boolean showCellOutline = true;

	public Vector<String> exportedFiles = new Vector<String>();

	public String domainPath = "";

	public boolean limitSubReportQueryExecution = false;

	public boolean isPrevParamPrompt = true;

	public SubReportObject subReportObject = null;

	public boolean useBackupData = false;

	public boolean drawBeforeDisplay = false;

	protected QueryFileInfo queryFileInfo;

	ColInfo[] valColInfo;

	int[] masterIndex;

	int[] breakColValueIndex;

	int originalSourceData;

	boolean isDynamicExport = false;

	int dynamicExportTimeout = -1;

	boolean isAdjustFont = true;

	Hashtable<String, String> fontMapping = new Hashtable<String, String>();

	String HTMLTarget = "_top";

	private String name = "";

	private String initializeReportError = null;

	private ReportSection pageHeader = new ReportSection("PG_HDR");

	private ReportSection reportHeader = new ReportSection("RPT_HDR");

	private Vector<ReportTable> reportTables = new Vector<ReportTable>();

	private ReportSection reportFooter = new ReportSection("RPT_FTR");

	private ReportSection pageFooter = new ReportSection("PG_FTR");

	private boolean sideBySideLayout = false;

	private boolean reOrderColumns = true;

	private boolean showRowAggregationGrandTotal = true;

	private boolean showColumnAggregation = true;

	private boolean columnAggregationInHeader = false;

	private boolean showRowAggregationSubtotal = true;

	private boolean rowAggregationGrandTotalOnLeft = false;

	private boolean rowAggregationSubtotalOnLeft = false;

	private boolean alignCrossTabColBkValHori = true;

	/**
	 * Holds PORTRAIT or LANDSCAPE.
	 */
	private int orientation = PORTRAIT;

	private double pageWidth = 8.5;

	private double pageHeight = 11;

	private double leftMargin = 0.5;

	private double rightMargin = 0.5;

	private double topMargin = 0.5;

	private double bottomMargin = 0.5;

	private double dhtmlTopMargin = 0.0;

	private boolean dhtmlTopMarginRepeatOnEveryPage = false;

	private boolean doAggregation = false;

	private int columnBreakCount = 0;

	private int columnBreakValueCount = 0;

	private boolean keepDataSourceOrder = false;

	private TimeZone timeZone;

	private Locale locale;

	private String nullDataOption = "Null";

	private boolean isApplyBoundSelected = false;

	private boolean remakeTable = false;

	private boolean reformatTable = false;

	private boolean isHeadTagIncluded = true;

	private boolean isBackgroundTagIncluded = true;

	private boolean isHttpsDynamicExport = false;

	private String httpsServerName = "127.0.0.1";

	private int httpsServletRunnerPort = 8443;

	private boolean isDHTMLViewerUsed = false;

	private boolean isApplyTemplateForDHTMLViewer = false;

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

	private boolean useStyleSheet = true;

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

	private IStringCustomizer stringCustomizer = null;

	private Vector<Report> drillDownReportVector = null;

	private String subReportPath = null;

	private IHTMLLinksProvider htmlLinksProvider = null;

	private IDynamicImageURLGenerator dynamicImageURLGenerator = null;

	private IDynamicReportKeyGenerator dynamicReportKeyGenerator = null;

	private String servletDirectory = "servlet/";

	private Hashtable<String, byte[]> drilldownReportHashTable = null;

	private int dbSourceType = -1;

	private byte[][] queryFileBytes = (byte[][]) null;

	private Color backgroundColor = null;

	private ReportImage backgroundImage = null;

	private int paramPageLayout = 1;

	private boolean paramPageResetEnabled = true;

	private String[] paramPageExportFormats = null;

	private String extraFormContent = "";

	private boolean forDeploy = false;

	private String previewSecurityLevel = null;

	private Hashtable<String, QueryInParam[]> securityQueryParameterMap = null;

	private Hashtable<Object, Parameter> subParamToMappedParams;

	private Hashtable<String, Parameter> paramNameToObj;

	private boolean relativeUrlToServlets = false;

	private Connection drillDownConn;

	private String[] databaseInfo;

	/**
	 * Starts as an empty array rather than null.
	 */
	private String[][] richTextFonts = new String[0][0];

	private int[] order_offset;

	private String backupQuery = null;

	private String replaceColumnInfoURI = null;

	private FileInMemTable subFilesTable = new FileInMemTable();

	private String filename = null;

	private boolean isCopy = false;

	private PaginationSettings paginationSettings;

	/**
	 * The Excel_ flags and the window size are static, so a change affects every report exported
	 * afterwards.
	 */
	public static boolean Excel_fitCell = false;

	public static boolean Excel_streaming = false;

	public static boolean Excel_NonNumericFitCell = false;

	public static int Excel_window_size = 100;

	private static ICustomDefinedFunctions customFunctions = null;

	private static int inputDataBlockSize = 10000;

	/**
	 * This is a Boolean rather than a boolean, so null stays distinct from an explicit false.
	 */
	private static Boolean staticExport = null;

	private static boolean useSubReportCache = true;

	private static ReplaceColumnInfoList replaceColInfoList = null;

	private String easyReportStyle;

	private Set<ReportAlertObject> triggeredAlerts = null;

	{
		LCKey.isValidER();
	}

	public Report() {
		initializeSettingElements();
	}

	public Report(String name) {
		this.name = name;
		ReportCell cell = new ReportCell(name);
		// Field initializers have already run at this point, so the width comes from the default
		// page size and margins.
		cell.setWidth(getActualPageWidth());
		cell.setFont(FontTable.newFont("Dialog", Font.BOLD, QbUtil
				.getAdjustedFont(24, true)));
		reportHeader.addData(cell);
		initializeSettingElements();
	}

	public Report(Report _report) {
		this(false, _report);
	}

	/**
	 * With reUseTable the copy shares the sections, tables and column arrays of _report by
	 * reference, so edits to them show in both reports. Otherwise the tables are rebuilt from the
	 * type and columns of _report. colData and recIndex are shared in both cases.
	 */
	public Report(boolean reUseTable, Report _report) {
		colData = _report.colData;
		colDataSorted = _report.colDataSorted;
		ColData.releaseDiskBuffer(colData);
		recIndex = _report.recIndex;
		reOrderColumns = _report.reOrderColumns;
		showRowAggregationGrandTotal = _report.showRowAggregationGrandTotal;
		showColumnAggregation = _report.showColumnAggregation;
		crossTabFreeForm = _report.crossTabFreeForm;
		columnAggregationInHeader = _report.columnAggregationInHeader;
		alignCrossTabColBkValHori = _report.alignCrossTabColBkValHori;
		showRowAggregationSubtotal = _report.showRowAggregationSubtotal;
		rowAggregationSubtotalOnLeft = _report.rowAggregationSubtotalOnLeft;
		if (reUseTable) {
			pageHeader = _report.pageHeader;
			reportHeader = _report.reportHeader;
			reportFooter = _report.reportFooter;
			pageFooter = _report.pageFooter;
			reportTables = _report.reportTables;
			colInfo = _report.colInfo;
			breakColInfo = _report.breakColInfo;
			breakColIndex = _report.breakColIndex;
			breakColValueIndex = _report.breakColValueIndex;
			valColInfo = _report.valColInfo;
			masterIndex = _report.masterIndex;
		} else {
			createTable(_report.reportType, _report.colInfo, false);
		}
		initializeSettingElements();
		// The reUseTable flag is passed on to deepCopy as well, so it knows which of the parts
		// above are shared.
		deepCopy(_report, reUseTable);
	}

	/**
	 * Copies the same shared fields as the constructor above, but always rebuilds the tables.
	 * createBackupReport is passed to both trailing flags of createTable.
	 */
	public Report(Report _report, boolean createBackupReport) {
		colData = _report.colData;
		colDataSorted = _report.colDataSorted;
		ColData.releaseDiskBuffer(colData);
		recIndex = _report.recIndex;
		reOrderColumns = _report.reOrderColumns;
		showRowAggregationGrandTotal = _report.showRowAggregationGrandTotal;
		showColumnAggregation = _report.showColumnAggregation;
		crossTabFreeForm = _report.crossTabFreeForm;
		columnAggregationInHeader = _report.columnAggregationInHeader;
		alignCrossTabColBkValHori = _report.alignCrossTabColBkValHori;
		showRowAggregationSubtotal = _report.showRowAggregationSubtotal;
		rowAggregationSubtotalOnLeft = _report.rowAggregationSubtotalOnLeft;
		createTable(_report.reportType, _report.colInfo, false,
				createBackupReport, createBackupReport);
		initializeSettingElements();
		deepCopy(_report);
	}

	public Report(ColData[] colData) {
		this(colData, false, false);
	}

	public Report(ColData[] colData, boolean optimizeMemory) {
		this(colData, optimizeMemory, false);
	}

	/**
	 * optimizeMemory sets forExportOnly. The colData array is kept by reference, so later changes
	 * to it show in this report.
	 */
	public Report(ColData[] colData, boolean optimizeMemory, boolean multiPageExp) {
		exportToMultiPages = multiPageExp;
		forExportOnly = optimizeMemory;
		this.colData = colData;
		ColData.releaseDiskBuffer(colData);
		initializeSettingElements();
	}

	/**
	 * This is static, so one block size applies to every Report in the process.
	 */
	public static int getInputDataBlockSize() {
		return inputDataBlockSize;
	}

	/**
	 * No range check is made on val.
	 */
	public static void setInputDataBlockSize(int val) {
		inputDataBlockSize = val;
	}

	public static void setStaticExport(Boolean bol) {
		staticExport = bol;
	}

	// Replaces the column whose formula has the same name as newCol's, or inserts newCol at index.
	public static ColInfo[] getNewColInfoSet(ColInfo[] colInfo, ColInfo newCol, int index) {
		boolean found = false;
		int idx = 0;
		String fname = null;
		// Without a formula on newCol, fname stays null. equals(null) is false, so nothing matches
		// and newCol is always inserted.
		if (newCol.getFormulaObj() != null) {
			fname = newCol.getFormulaObj().getName();
		}
		for (int i = 0; i < colInfo.length; i++) {
			if ((colInfo[i].getFormulaObj() != null) && (colInfo[i].getFormulaObj().getName() != null)
					&& (colInfo[i].getFormulaObj().getName().equals(fname))) {
				found = true;
				idx = i;
				break;
			}
		}
		ColInfo[] newColInfo = null;
		// On a match the result keeps the input length and newCol occupies the matched slot idx.
		if (found) {
			newColInfo = new ColInfo[colInfo.length];
			if (index < 0) {
				index = 0;
			}
			if (index > newColInfo.length - 1) {
				index = newColInfo.length - 1;
			}
			for (int i = 0; i < newColInfo.length; i++) {
				if (i != idx) {
					newColInfo[i] = colInfo[i];
				} else {
					newColInfo[i] = newCol;
				}
			}
		} else {
			// An index above the length is clamped, so an oversized index appends. Example: with
			// three columns, index 7 becomes 3 and gives [c0, c1, c2, newCol], while index 1 gives
			// [c0, newCol, c1, c2].
			if (index > colInfo.length) {
				index = colInfo.length;
			}
			newColInfo = new ColInfo[colInfo.length + 1];

			// j walks the old array and skips the one slot reserved for newCol.
			for (int i = 0, j = 0; i < newColInfo.length; i++) {
				if (index != i) {
					newColInfo[i] = colInfo[j++];
				} else {
					newColInfo[i] = newCol;
				}
			}
		}
		return newColInfo;
	}

	/**
	 * Rebuilds a column list from every column of bColInfo in its original order, followed by the
	 * formula columns of fColInfo, meaning those with a negative mapping. A formula column whose
	 * formula name matches one already in the list replaces it in place instead of being appended.
	 */
	public static ColInfo[] addFormulaColumn(ColInfo[] bColInfo, ColInfo[] fColInfo) {
		Vector<ColInfo> source = new Vector<ColInfo>();
		Vector<ColInfo> newCol = new Vector<ColInfo>();
		Vector<ColInfo> formCol = new Vector<ColInfo>();
		Vector<ColInfo> nonFormCol = new Vector<ColInfo>();
		for (ColInfo element : bColInfo) {
			source.addElement(element);
		}
		for (ColInfo element : fColInfo) {
			if (element.getMapping() < 0) {
				formCol.addElement(element);
			} else {
				nonFormCol.addElement(element);
			}
		}
		// Each pass removes the head of source, so the loop ends after bColInfo.length passes. A
		// named column consumes at most one same-named entry of nonFormCol, so duplicate names are
		// paired one to one.
		while (source.size() > 0) {
			ColInfo sColInfo = source.elementAt(0);
			if (sColInfo.getName() == null) {
				newCol.addElement(source.elementAt(0));
				source.removeElementAt(0);
			} else {
				boolean added = false;
				for (int j = 0; (j < nonFormCol.size()) && !added; j++) {
					ColInfo current = nonFormCol.elementAt(j);
					if (sColInfo.getName().equals(current.getName())) {
						newCol.addElement(source.elementAt(0));
						source.removeElementAt(0);
						nonFormCol.removeElementAt(j);
						added = true;
					}
				}
				if (!added) {
					newCol.addElement(source.elementAt(0));
					source.removeElementAt(0);
				}
			}
		}
		ColInfo[] newColInfo = new ColInfo[newCol.size()];
		for (int i = 0; i < newColInfo.length; i++) {
			newColInfo[i] = newCol.elementAt(i);
		}
		for (int i = 0; i < formCol.size(); i++) {
			// Passing the current length as the index appends, so the array grows by one per
			// formula column unless a same-named formula is replaced.
			newColInfo = Report.getNewColInfoSet(newColInfo, formCol.elementAt(i), newColInfo.length);
		}
		if (source.size() > 0) {
			ColInfo[] tempColInfo = new ColInfo[newColInfo.length + source.size()];
			for (int i = 0; i < newColInfo.length; i++) {
				tempColInfo[i] = newColInfo[i];
			}
			for (int i = 0; i < source.size(); i++) {
				tempColInfo[i + newColInfo.length] = source.elementAt(i);
			}
			newColInfo = tempColInfo;
		}
		return newColInfo;
	}

	public static ICustomDefinedFunctions getCustomDefinedFunctions() {
		return customFunctions;
	}

	public static void setCustomDefinedFunctions(ICustomDefinedFunctions f) {
		customFunctions = f;
	}

	/**
	 * Maps an export type code to its accepted extensions, with the preferred one first. Codes not
	 * listed, such as 11, 16 or any negative value, yield the wildcard "*", which getFullName
	 * treats as no extension.
	 */
	public static String[] getExtension(int type) {
		switch (type) {
		case 1: {
			String format[] = { "RPT", "QRP" };
			return format;
		}
		case 2: {
			String format[] = { "PDF" };
			return format;
		}
		case 3: {
			String format[] = { "CSV" };
			return format;
		}
		case 4: {
			String format[] = { "HTML", "HTM" };
			return format;
		}
		case 5: {
			String format[] = { "TXT" };
			return format;
		}
		case 6:
		case 7:
		case 8: {
			String format[] = { "XML" };
			return format;
		}
		case 9: {
			String format[] = { "XLS" };
			return format;
		}
		case 10:
		case 18: {
			String format[] = { "PAK", "QDR" };
			return format;
		}
		case 12: {
			String format[] = { "GIF" };
			return format;
		}
		case 13: {
			String format[] = { "RTF" };
			return format;
		}
		case 14: {
			String format[] = { "VIEW" };
			return format;
		}
		case 15: {
			String format[] = { "RPT" };
			return format;
		}
		case 17: {
			String format[] = { "XLSX" };
			return format;
		}
		default: {
			String format[] = { "*" };
			return format;
		}
		}
	}

	/**
	 * Appends the preferred extension, lowercased, unless fileName already ends with one of the
	 * accepted extensions, compared case-insensitively. Example: ("sales", 2) gives "sales.pdf",
	 * while ("Sales.HTM", 4) is returned unchanged. Negative or unmapped types return fileName as
	 * is. With a mapped type, a null fileName throws NullPointerException.
	 */
	public static String getFullName(String fileName, int type) {
		String[] ext = Report.getExtension(type);
		if ((type >= 0) && (!ext[0].equals("*"))) {
			for (String element : ext) {
				if (fileName.toUpperCase().endsWith("." + element)) {
					return fileName;
				}
			}
			return fileName + "." + ext[0].toLowerCase();
		}
		return fileName;
	}

	/**
	 * Strips the extension only when the last dot comes after the last path separator, either
	 * slash, and is not at position 0. Example: "out/r.pdf" gives "out/r", while "v1.2/report" and
	 * ".cfg" are returned unchanged.
	 */
	public static String getPrefixFileName(String name) {
		// The replacement is char for char, so positions in path and name line up and lastDir can
		// be compared with index.
		String path = name.replace('\\', '/');
		int lastDir = path.lastIndexOf('/');
		int index = name.lastIndexOf('.');
		if ((index > 0) && (index > lastDir)) {
			return name.substring(0, index);
		} else {
			return name;
		}
	}

}
