/*
 * Holds the in-memory model of a designed report and drives its layout, parameters and export.
 * formatColInfo splits the column mapping (colInfo) into row-break, column-break, value and master
 * columns over the data columns in colData. createTable then builds one table of the kind in
 * reportType, and for summary and cross tab it also adds aggregation formula cells. Four sections
 * surround the tables, and most editing methods visit the sections and tables in a fixed order and
 * delegate to each one. setNewData and updateColInfo build a fresh Report over new data or a new
 * mapping and copy this layout into it. export picks a writer by format number, and static fields
 * hold settings shared by every instance.
 */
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
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.logging.Level;
import sellerio.common.client.FileInfo;
import sellerio.common.client.ServerMessage;
import sellerio.common.paramquery.QueryParser;
import sellerio.common.util.IQueryFileInfo;
import sellerio.common.util.IQueryInParam;
import sellerio.common.util.ReplaceColumnInfo;
import sellerio.common.util.internal.CopyFile;
import sellerio.reportdesigner.util.internal.ReportUtil;
import sellerio.reportdesigner.ReportElements.ReportElement;
import sellerio.reportdesigner.ReportElements.ReportTreeTable;
import sellerio.reportdesigner.ReportElements.TableOfContents;
import sellerio.reportdesigner.util.internal.FormatUtil;
import java.io.InputStreamReader;
import sellerio.reportdesigner.util.ISubReport;
import sellerio.common.util.internal.DataType;
import sellerio.reportdesigner.ReportElements.CBAggrColFooter;
import sellerio.reportdesigner.ReportElements.CBAggrColumn;
import sellerio.reportdesigner.ReportElements.CBColumnFooter;
import sellerio.reportdesigner.ReportElements.ColumnBreakColumn;
import sellerio.reportdesigner.designer.ReportStyle;
import sellerio.reportdesigner.ReportElements.CBColumnHeader;
import sellerio.reportdesigner.designer.ReportStyle2;
import sellerio.reportdesigner.designer.ReportStyle4;
import java.io.FileOutputStream;
import java.io.OutputStream;
import sellerio.common.util.internal.DeleteFile;
import sellerio.common.util.internal.QbFileOutputStream;
import sellerio.common.util.internal.RenameFile;
import sellerio.reportdesigner.util.IExportThreadListener;
import java.sql.Types;
import sellerio.reportdesigner.ReportElements.FormattedCell;
import sellerio.reportdesigner.ReportElements.FormattedRowKey;
import sellerio.reportdesigner.report.excel.ExcelReport;
import sellerio.reportdesigner.util.IFormat;
import sellerio.reportdesigner.util.LocaleNumericFormat;
import sellerio.reportdesigner.util.NumericFormat;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import sellerio.reportdesigner.util.IQueryMultiValueInParam;
import java.util.StringTokenizer;
import sellerio.common.param.ParameterPage;
import sellerio.common.param.Parameters;
import sellerio.common.param.ReportParameterPage;
import sellerio.reportdesigner.ReportElements.ReportDocument;
import sellerio.reportdesigner.ReportElements.ReportRTFObject;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import sellerio.common.param.FormulaParam;
import sellerio.common.param.Param;
import sellerio.common.param.QueryParam;
import sellerio.common.paramquery.QueryXMLFileInfo;
import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import sellerio.chart.Chart;
import sellerio.common.param.MergeParameters;
import sellerio.common.param.OrderedParameterSet;

/**
 * The type constants COLUMNAR, SUMMARY, CROSSTAB, MASTERDETAILS and MAILINGLABELS come from
 * IReportTypeConstants. reportType holds one of them, and almost every layout rule below branches
 * on it.
 */
public class Report implements IReportTypeConstants, IReport, IAlertable {
	private static final Logger LOGGER = Logger.getLogger(Report.class.getName());

	public static boolean applyChartPathToAllCharts = false;

	public static final int PORTRAIT = 0;

	public static final int LANDSCAPE = 1;

	/**
	 * Set again by createTable. It decides which table class is built, whether aggregation is
	 * checked, and how cross tab column indexes are mapped.
	 */
	public int reportType = COLUMNAR;

	/**
	 * isTopNReport treats any value above zero as a top-N report. Zero or a negative value means
	 * no limit.
	 */
	public int topN;

	public boolean ascending = true;

	/**
	 * Picks between the two cross tab layouts. isCrossTabFixedField is true only when this flag is
	 * false and the report is a cross tab.
	 */
	public boolean crossTabFreeForm = true;

	/**
	 * The column mapping after formatColInfo. Each entry points into colData through getMapping(),
	 * and an entry with a negative mapping is a formula column. For cross tab, table column
	 * indexes differ from these indexes, because each column break expands into several table
	 * columns. getColumnIndex and getColInfoIndex convert between the two.
	 */
	public ColInfo[] colInfo;

	/**
	 * The row-break columns in mapping order. For cross tab, formatColInfo then appends the
	 * column-break columns, so the last getColumnBreakCount() entries are the column breaks.
	 */
	public ColInfo[] breakColInfo;

	/**
	 * Positions in the original mapping array, kept parallel to breakColInfo. getTableColumn and
	 * getColInfoIndex read the tail of this array to find where column breaks sit.
	 */
	public int[] breakColIndex;

	/**
	 * One ColData per source column. The last element is not user data: addRecord appends a
	 * running record number to it, and getRecord and getDataColumnNo leave it out.
	 */
	public ColData[] colData;

	/**
	 * The kind of data source. hasSameDataSource compares dbInfo for 1, sourceFile for 2, 4 and 6,
	 * and the XML query file name for 7. Export-only output accepts only 0 and 1.
	 */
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

	/**
	 * getParameterOrder compares shared-report IDs against this literal text to decide whether a
	 * parameter belongs to this report rather than to a sub-report.
	 */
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

	/**
	 * The distinct column-break values supplied for export-only cross tabs. formatColInfo passes
	 * them to setFieldForExportOnly instead of reading the field from the data.
	 * isValidForExportOnly needs it to be non-empty when sourceData is 0.
	 */
	public Object[] distColValue = null;

	/**
	 * Copied into every report built by updateColInfo, so a rebuilt report keeps the sort state of
	 * its data.
	 */
	public boolean colDataSorted;

	public int[] recIndex;

	/**
	 * The templates from this field down to barcodeColumnSetting are made by
	 * initializeSettingElements. getSetting and setSetting exchange them in one fixed order.
	 */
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

	/**
	 * Aliases of the four formula templates, in the order string, logic, numeric, time.
	 * adjustFooterFormulas passes the array on, so it must stay in step with the individual
	 * fields, as setSetting keeps it.
	 */
	public ReportCell[] formula = new ReportCell[4];

	/**
	 * Aliases of the five column templates, in the order string, logic, numeric, time, barcode.
	 * copy passes the array to applyGlobalFormatToColumns.
	 */
	public ReportColumn[] column = new ReportColumn[5];

	/**
	 * The host used for dynamic export and the parameter page. setDynamicExport replaces it and
	 * copy carries it over.
	 */
	public String serverName = "127.0.0.1";

	public String protocol = "http://";

	public int servletRunnerPort = 8080;

	/**
	 * The drill-down node of this report. Its children describe drill-down reports, which are
	 * loaded from bytes or from files whenever paths are pushed down or the reports are listed.
	 */
	public DrillDownNode currentNode = null;

	/**
	 * A non-null value marks this report as a sub-report; see isSubReport.
	 */
	public DrillDownNode parentNode = null;

	public DrillDownNode rootNode = null;

	/**
	 * Descriptors of the sub-reports. subReportArray holds the loaded Report at the same index,
	 * and several loops index both lists together.
	 */
	public Vector<SubReportObject> subReports = null;

	/**
	 * A cache that getSubReportArray rebuilds when it is null, when its size differs from
	 * subReports, or when any entry is null.
	 */
	public Report[] subReportArray = null;

	public boolean modified = false;

	/**
	 * The head of a linked chain of ColumnWrap elements, one chain per wrap, placed across the
	 * table sections. setColumnWrap and resetColumnWrap keep it.
	 */
	public ColumnWrap columnWrap = null;

	/**
	 * Formula names are unique here. addFormulas and createReportCell skip a formula whose name
	 * already exists, and updateFormulas replaces by name.
	 */
	public Vector<Formula> formulas = new Vector<Formula>();

	public Vector<Script> scripts = new Vector<Script>();

	public boolean showFormulaNameSelected = false;

	/**
	 * Parameters used by formulas. The delete and update methods keep at most one parameter per
	 * name.
	 */
	public Vector<Parameter> formulaParameters = new Vector<Parameter>();

	/**
	 * Rebuilt by getQueryParameters from the in-parameters of dbInfo each time that method runs.
	 * Read the field directly only through getQueryParams.
	 */
	public Vector<Parameter> queryParameters = new Vector<Parameter>();

	/**
	 * Keyed by the parameter-share ID of a sub-report. Each value holds copies of that
	 * sub-report's query parameters that are neither shared nor mapped. setupSubReportParamMap
	 * fills it.
	 */
	public Hashtable<String, Parameter[]> subQueryParamTable = null;

	/**
	 * Keyed like subQueryParamTable, but holds the sub-report's own non-shared formula parameter
	 * objects, not copies.
	 */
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

	/**
	 * Both guide-line lists start null. addGuideLine creates them on first use, and deepCopy
	 * always replaces them with fresh lists.
	 */
	public Vector<GuideLine> vGuideLines = null;

	public Vector<GuideLine> hGuideLines = null;

	public boolean allowPreviewEdit = false;

	public boolean snapToGrid = true;

	/**
	 * gridStepSize is the step in non-metric mode and cmGridStepSize the step in centimetres.
	 * setSnapToGrid(boolean, boolean, double) updates only the one that matches its mode.
	 */
	public double gridStepSize = 0.1;

	public double cmGridStepSize = 0.25;

	public String registryID;

	public String dataSourceID;

	public String dataSourceLoc;

	public boolean saveAllData;

	/**
	 * When true, each export ends by deleting the sub-reports' data files.
	 */
	public boolean autoDelete = true;

	public boolean showCellOutline = true;

	public Vector<String> exportedFiles = new Vector<String>();

	/**
	 * Copied into each loaded sub-report by createSubReportArray.
	 */
	public String domainPath = "";

	public boolean limitSubReportQueryExecution = false;

	public boolean isPrevParamPrompt = true;

	public SubReportObject subReportObject = null;

	public boolean useBackupData = false;

	public boolean drawBeforeDisplay = false;

	/**
	 * Set by setQueryFileInfo and read by hasSameDataSource for source 7. getQueryFileInfo does
	 * not read this field; it tests dbInfo instead.
	 */
	protected QueryFileInfo queryFileInfo;

	/**
	 * The value columns from formatColInfo. For cross tab, one plain ColInfo per column-break
	 * value is inserted at the front, ahead of the original entries.
	 */
	ColInfo[] valColInfo;

	/**
	 * Positions in the mapping array, not in colInfo, of the master columns of a master-details
	 * report. Skipped mapping entries make the two index spaces differ.
	 */
	int[] masterIndex;

	/**
	 * Mapping positions of the cross tab column-break value columns, in mapping order.
	 */
	int[] breakColValueIndex;

	/**
	 * resetSourceData restores sourceData from this field and then sets it to -1, so the restore
	 * happens only once.
	 */
	int originalSourceData;

	boolean isDynamicExport = false;

	/**
	 * Stays -1 unless a four-argument setDynamicExport or setHttpsDynamicExport supplies a value.
	 * Both methods write the same field.
	 */
	int dynamicExportTimeout = -1;

	boolean isAdjustFont = true;

	Hashtable<String, String> fontMapping = new Hashtable<String, String>();

	String HTMLTarget = "_top";

	private String name = "";

	private String initializeReportError = null;

	/**
	 * The four outer sections start with fixed IDs. setID puts those IDs back if they are blanked.
	 */
	private ReportSection pageHeader = new ReportSection("PG_HDR");

	private ReportSection reportHeader = new ReportSection("RPT_HDR");

	private Vector<ReportTable> reportTables = new Vector<ReportTable>();

	private ReportSection reportFooter = new ReportSection("RPT_FTR");

	private ReportSection pageFooter = new ReportSection("PG_FTR");

	private boolean sideBySideLayout = false;

	private boolean reOrderColumns = true;

	/**
	 * The cross tab flags from here to alignCrossTabColBkValHori are stored as set. Their getters
	 * combine them with the report type, so they have no effect outside a cross tab.
	 */
	private boolean showRowAggregationGrandTotal = true;

	private boolean showColumnAggregation = true;

	private boolean columnAggregationInHeader = false;

	private boolean showRowAggregationSubtotal = true;

	private boolean rowAggregationGrandTotalOnLeft = false;

	private boolean rowAggregationSubtotalOnLeft = false;

	private boolean alignCrossTabColBkValHori = true;

	/**
	 * Page geometry is kept in the same units that QbUtil converts to pixels and points. The
	 * constructors replace width and height with ServerMessage values.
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

	/**
	 * Set by formatColInfo. It starts true only for summary and cross tab and is cleared by any
	 * value column without aggregation. Data types and formats change with it.
	 */
	private boolean doAggregation = false;

	/**
	 * columnBreakCount and columnBreakValueCount are set only when formatColInfo handles a cross
	 * tab. Other report types keep the earlier values.
	 */
	private int columnBreakCount = 0;

	private int columnBreakValueCount = 0;

	private boolean keepDataSourceOrder = false;

	private TimeZone timeZone;

	private Locale locale;

	/**
	 * Stored by setNullDataOption, which also pushes the text to FormatUtil when asked.
	 */
	private String nullDataOption = "Null";

	private boolean isApplyBoundSelected = false;

	/**
	 * Raised by the record-editing methods and consumed by reBuildTable. Only addRecord rebuilds
	 * at once.
	 */
	private boolean remakeTable = false;

	/**
	 * Raised by setReformatTable. formatTable then regenerates the table-of-contents bookmarks and
	 * clears it.
	 */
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

	/**
	 * -1 until setExpandGroupLevelTo supplies a level.
	 */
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

	/**
	 * A cache of every drill-down report below currentNode. It is rebuilt when its size no longer
	 * matches a fresh count of the tree.
	 */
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

	/**
	 * Maps a security level name to the query in-parameters for that level. getSecurityLevels adds
	 * its keys, and sub-report parameter lists filter through it.
	 */
	private Hashtable<String, QueryInParam[]> securityQueryParameterMap = null;

	/**
	 * Maps each available sub-report parameter object, either an IQueryInParam or a formula
	 * Parameter, to the matching Parameter copy in the sub-report tables. setSubReportParameters
	 * uses it to route request values.
	 */
	private Hashtable<Object, Parameter> subParamToMappedParams;

	/**
	 * A scratch name-to-parameter map rebuilt for each sub-report while the available parameter
	 * lists are assembled.
	 */
	private Hashtable<String, Parameter> paramNameToObj;

	private boolean relativeUrlToServlets = false;

	private Connection drillDownConn;

	private String[] databaseInfo;

	private String[][] richTextFonts = new String[0][0];

	/**
	 * One order shift per sub-report, created when the sub-report parameter sets are first built.
	 * A shared parameter records how far its sub-report's order is displaced.
	 */
	private int[] order_offset;

	/**
	 * The query as it was before replaceColumns first changed it. Each later replacement starts
	 * again from this text.
	 */
	private String backupQuery = null;

	private String replaceColumnInfoURI = null;

	/**
	 * In-memory files keyed by path. copy, applyReport and deepCopy share this table with the copy
	 * instead of duplicating it.
	 */
	private FileInMemTable subFilesTable = new FileInMemTable();

	private String filename = null;

	/**
	 * Set by copy and deepCopy. finalize then skips cleaning colData and the first table, which a
	 * copy can share with its source.
	 */
	private boolean isCopy = false;

	private PaginationSettings paginationSettings;

	/**
	 * The static Excel settings apply to every report in the process at once.
	 */
	public static boolean Excel_fitCell = false;

	public static boolean Excel_streaming = false;

	public static boolean Excel_NonNumericFitCell = false;

	public static int Excel_window_size = 100;

	private static ICustomDefinedFunctions customFunctions = null;

	/**
	 * A process-wide block size kept here for other classes to read through the static accessor.
	 */
	private static int inputDataBlockSize = 10000;

	/**
	 * Null means export keeps each report's own multi-page setting. Otherwise the file-based
	 * export applies this value to every report first.
	 */
	private static Boolean staticExport = null;

	private static boolean useSubReportCache = true;

	private static ReplaceColumnInfoList replaceColInfoList = null;

	private String easyReportStyle;

	/**
	 * Created on first use as a synchronized set. Readers take a snapshot while holding its lock.
	 */
	private Set<ReportAlertObject> triggeredAlerts = null;

	{
		// This instance initializer runs on every construction, copies included, before any
		// constructor body.
		LCKey.isValidER();
	}

	/**
	 * Creates the setting templates only. Tables appear once createTable is called.
	 */
	public Report() {
		initializeSettingElements();
	}

	/**
	 * The title cell is sized from the field defaults, 8.5 - 0.5 - 0.5 = 7.5.
	 * initializeSettingElements, which loads the server page size, runs after it.
	 */
	public Report(String name) {
		this.name = name;
		ReportCell cell = new ReportCell(name);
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
	 * Both copy constructors share the source's colData array. With reUseTable the sections,
	 * tables and break indexes are shared references too, so an edit to one report shows in the
	 * other. Otherwise fresh tables are built from the source mapping, and colData must be
	 * non-null for that.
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
		// These references are taken as they are, and deepCopy(_report, true) then skips copying
		// sections and tables.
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
			// Also sets reportType and rebuilds colInfo, without formatting the new table.
			createTable(_report.reportType, _report.colInfo, false);
		}
		initializeSettingElements();
		// Runs after initializeSettingElements, because deepCopy copies into the template objects
		// that method creates.
		deepCopy(_report, reUseTable);
	}

	/**
	 * Builds a backup copy when the flag is set: design-mode tables and cloned colInfo entries, so
	 * the copy does not share column settings with the source.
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
	 * optimizeMemory becomes forExportOnly, which limits export to the streaming formats. No table
	 * exists until createTable runs.
	 */
	public Report(ColData[] colData, boolean optimizeMemory, boolean multiPageExp) {
		exportToMultiPages = multiPageExp;
		forExportOnly = optimizeMemory;
		this.colData = colData;
		ColData.releaseDiskBuffer(colData);
		initializeSettingElements();
	}

	/**
	 * The static accessors change process-wide values, so they affect every report in the process,
	 * including ones already built.
	 */
	public static int getInputDataBlockSize() {
		return inputDataBlockSize;
	}

	public static void setInputDataBlockSize(int val) {
		inputDataBlockSize = val;
	}

	public static void setStaticExport(Boolean bol) {
		staticExport = bol;
	}

	// Replaces the column whose formula has the same name as newCol's, or inserts newCol at index.
	public static ColInfo[] getNewColInfoSet(ColInfo[] colInfo, ColInfo newCol, int index) {
		// With a newCol formula named like an existing one, that column is replaced where it
		// stands and index is not used. Otherwise newCol is inserted, with an index past the end
		// turned into an append. Example: [A,B,C] with plain D at 1 gives [A,D,B,C]. A newCol
		// without a formula never matches, because only non-null names are compared.
		boolean found = false;
		int idx = 0;
		String fname = null;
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
		// In the replace branch the result has the same length as the input; in the insert branch
		// it is one longer.
		ColInfo[] newColInfo = null;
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
			// A too-large index means append; j then copies every old column before newCol lands
			// in the last slot.
			if (index > colInfo.length) {
				index = colInfo.length;
			}
			newColInfo = new ColInfo[colInfo.length + 1];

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
	 * Produces bColInfo in its original order, followed by each formula column of fColInfo
	 * (mapping below zero) through getNewColInfoSet. A formula column whose formula name matches
	 * an existing one replaces it instead of being appended. Non-formula entries of fColInfo do
	 * not enter the result.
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
		// Every source column moves to newCol in order; matching a name against nonFormCol only
		// takes that entry off the pending list.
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
		// Each append goes through getNewColInfoSet, so two formula columns with the same formula
		// name collapse into one slot.
		for (int i = 0; i < formCol.size(); i++) {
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
	 * Maps an export format number to the file extensions it accepts. The first entry is the
	 * default one. Any number not listed gets "*", which getFullName treats as "no extension".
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
	 * Appends the default extension unless the name already ends with an accepted one, compared
	 * case-insensitively. Example: "out" with type 2 becomes "out.pdf", while "OUT.PDF" stays as
	 * it is.
	 */
	public static String getFullName(String fileName, int type) {
		String[] ext = Report.getExtension(type);
		// A negative type or a wildcard extension returns the name unchanged.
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
	 * Cuts off the extension only when the last dot comes after the last path separator.
	 * "dir/rep.rpt" becomes "dir/rep", while "a.b/c" and ".rpt" stay as they are.
	 */
	public static String getPrefixFileName(String name) {
		String path = name.replace('\\', '/');
		int lastDir = path.lastIndexOf('/');
		int index = name.lastIndexOf('.');
		// Both separators count, because the search runs on a copy with backslashes turned into
		// slashes. The replacement keeps every character in place, so the positions match the
		// original.
		if ((index > 0) && (index > lastDir)) {
			return name.substring(0, index);
		} else {
			return name;
		}
	}

	// the array return has the same length as the sub report array
	private static Parameter[][] getSubReportFormulaParams(IReport[] subReports) {
		if (subReports == null) {
			return (Parameter[][]) null;
		}

		// A null sub-report, or one without formula parameters, leaves a null row, so callers must
		// check each row.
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

					// The first pass counts the non-shared parameters so the row can be sized
					// exactly; the second pass fills it.
					if (!param.isShared()) {
						size++;
					}
				}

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
		// A shared formula parameter replaces a shared query parameter with the same name, since
		// formula parameters are added last.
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

	/**
	 * Loads with both the new-only and the PAK options off.
	 */
	public static Report[] getSubReportArray(Vector<SubReportObject> subRpts, boolean useBackupData, FileInMemTable subFilesTable) {
		return getSubReportArray(subRpts, useBackupData, subFilesTable, false, false);
	}

	/**
	 * Returns null when subRpts is null. If any load throws, the loop stops and the partly filled
	 * array is returned with its remaining entries null, after a log entry.
	 */
	public static Report[] getSubReportArray(Vector<SubReportObject> subRpts, boolean useBackupData, FileInMemTable subFilesTable,
			boolean loadNewOnly, boolean isPAK) {
		if (subRpts == null) {
			return null;
		}

		Report[] subRptArray = null;

		try {
			subRptArray = new Report[subRpts.size()];

			for (int i = 0; i < subRpts.size(); i++) {
				SubReportObject sro = subRpts.elementAt(i);

				// A cached sub-report is used as it is; nothing is read again.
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

					// Without embedded bytes the file is read, under its PAK name when isPAK is
					// set; otherwise the bytes are parsed directly.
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
			LOGGER.log(Level.FINE, "Failed to get sub-report array", ex);
		}

		return subRptArray;
	}

	/**
	 * Matches by exact name and returns the first hit, or null.
	 */
	private static Parameter getParameterFrom(Parameter[] params, IQueryInParam match) {
		for (Parameter param : params) {
			if (param.getName().equals(match.getParamName())) {
				return param;
			}
		}

		return null;
	}

	/**
	 * Turns request strings into the parameter's value. The SQL type of the original query
	 * in-parameter wins over the parameter's own type when one is given.
	 */
	static void setValue(Parameter parameter, Object origParameter, String[] value) {
		int sqlType = parameter.getSQLType();

		if (origParameter instanceof IQueryInParam) {
			sqlType = ((IQueryInParam) origParameter).getSqlType();
		}

		// A multi-value parameter takes every string. Otherwise the value is either a three-part
		// date or the first string alone.
		if (parameter.isMultiValueParam()) {
			parameter.setValues(ReportUtil.getMultiValueObject(sqlType, value, null));
		}
		else if (value.length == 3) {
			// a three-part value is a month/day/year date
			if (value[2] == null || value[2].equals("")) {
				value[2] = "2003";
			}

			String date = value[0] + "/" + value[1] + "/" + value[2];
			parameter.setValue(ReportUtil.getValueObject(sqlType, date, "MM/dd/yyyy"));
		}
		else {
			parameter.setValue(ReportUtil.getValueObject(sqlType, value[0], null));
		}
	}

	/**
	 * Copies in enumeration order; a null vector gives null.
	 */
	private static Object[] toArray(Vector<Object> v) {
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

	/**
	 * Returns null for a name that is not in the table. The stream wraps the stored array itself.
	 */
	public static ByteArrayInputStream getSubFileStream(FileInMemTable subFilesTable, String fileName) {
		LOGGER.finest("getSubFileStream: " + fileName);

		byte[] obj = subFilesTable.get(fileName);

		if (obj == null) {
			return null;
		}

		return new ByteArrayInputStream(obj);
	}

	// return true - succeed false - failed
	public static boolean replaceSubFile(FileInMemTable subFileTable, byte[] barray, String filename) {
		// Stores the bytes whether or not the name is already present. false comes only from a
		// null table or an exception.
		try {
			if (subFileTable == null) {
				return false;
			}

			LOGGER.finest("Replace sub file name: " + filename);

			Object obj = subFileTable.get(filename);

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
		// A null report skips the memory check and goes straight to the disk check through
		// FileInfo.
		if (report != null) {
			Object obj = report.getSubFilesTable().get(filename);

			if (obj != null) {
				return true;
			}
		}

		return new FileInfo(filename).exists();
	}

	/**
	 * Memory is checked first; disk is checked only when the table lacks the name.
	 */
	public static boolean fileExists(FileInMemTable subFilesTable, String filename) throws Exception {
		boolean fileExistsInMemory = fileExistsInMemoryTable(subFilesTable, filename);

		if (!fileExistsInMemory) {
			return new FileInfo(filename).exists();
		}

		return fileExistsInMemory;
	}

	/**
	 * A null table counts as not containing the file.
	 */
	public static boolean fileExistsInMemoryTable(FileInMemTable subFilesTable, String filename) {
		if (subFilesTable != null) {
			Object obj = subFilesTable.get(filename);

			return obj != null;
		}
		else {
			return false;
		}
	}

	/**
	 * Both paths are normalised with ServerMessage.getPath before the table is used. With
	 * in-memory files on, the entry is copied inside the table; the disk is not touched.
	 */
	public static boolean copyFile(FileInMemTable tbl, String source, String destination) {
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

	public static ReplaceColumnInfoList getReplaceColInfoList() {
		return replaceColInfoList;
	}

	public static void setReplaceColInfoList(ReplaceColumnInfoList list) {
		replaceColInfoList = list;
	}

	// collects the ids of ALERT cell attribute assignments, including those
	// nested in if and while statements, without surrounding quotes
	private static void extractAlertIds(Vector statements, HashSet<String> ids) {
		if (statements == null) {
			return;
		}

		Iterator stmts = statements.iterator();

		while (stmts.hasNext()) {
			ERStatement stmt = (ERStatement) stmts.next();

			if (stmt instanceof CellAttrAssignStmt) {
				CellAttrAssignStmt cas = (CellAttrAssignStmt) stmt;

				// Only the first operand of an ALERT assignment is taken as the id.
				if ("ALERT".equalsIgnoreCase(cas.getCellAttr()) && (cas.operandValues != null) && (cas.operandValues.size() > 0)) {
					if (!ids.contains(cas.operandValues.get(0).toString())) {
						String tmp = cas.operandValues.get(0).toString().trim();

						// One surrounding quote is taken off each end, either kind. Example:
						// "'LowStock'" gives LowStock.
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
				// Both branches of an if statement are searched. A while statement has only its
				// body searched.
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

	/**
	 * The cross tab getters below AND their flag with the report type, so changing reportType
	 * changes what they report even when the stored flags stay the same.
	 */
	public boolean isFreeFormCrossTab() {
		return isCrossTab() && crossTabFreeForm;
	}

	public boolean isCrossTab() {
		return reportType == CROSSTAB;
	}

	public boolean isCrossTabFixedField() {
		return isCrossTab() && (!crossTabFreeForm);
	}

	/**
	 * Applies only to fixed-field cross tabs. insertFormula and copy read the raw field.
	 */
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
		return (reportType == CROSSTAB) && showColumnAggregation;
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
		return (reportType == CROSSTAB) && showRowAggregationSubtotal;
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
	 * Rewrites the query of dbInfo with the column replacements defined for its driver and URL.
	 * Nothing happens without dbInfo or without matching entries.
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

		// The replacements build on each other: each one works on the result of the last, table by
		// table, and entries without column pairs are skipped.
		for (int i = 0; i < colInfoList.size(); i++) {
			ReplaceColumnInfo colInfo = colInfoList.elementAt(i);
			Vector<String[]> vec = colInfo.getColumnPair();

			if (vec.size() == 0) {
				continue;
			}

			newQuery = QueryParser.replaceColumns(newQuery, colInfo.getTableName(), vec);
		}

		// When nothing changed, backupQuery and the recorded URI are cleared, so the report looks
		// as if no replacement was ever made.
		if (newQuery.equals(backupQuery)) {
			backupQuery = null;
			replaceColumnInfoURI = null;

			return;
		}

		// The URI is kept so callers can tell which replacement document shaped the current query.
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
		// Checks, in order: the export-only flag is set; source is 0 or 1; dbInfo is not an
		// IQueryFileInfo. Any report type other than cross tab then passes.
		if (!isForExportOnly()) {
			return false;
		}

		if (sourceData != 1 && sourceData != 0) {
			return false;
		}

		// An IQueryFileInfo data source always fails this check and falls through to the final
		// false.
		if (dbInfo == null || !(dbInfo instanceof IQueryFileInfo)) {
			if (getReportType() != CROSSTAB) {
				return true;
			}

			// Source 0 has no query to inspect, so only the distinct values decide.
			if (sourceData == 0) {
				return distColValue != null && distColValue.length > 0;
			}

			String sqlstr = null;

			if (dbInfo != null) {
				sqlstr = dbInfo.getQuery();
			}

			// For a cross tab over a query, TransformQuery decides whether the SQL can be
			// rewritten for streaming, given the column mapping.
			if (getReportType() == CROSSTAB && !TransformQuery.isValidQuery(sqlstr, colInfo)) {
				return false;
			}

			return true;
		}

		return false;
	}

	public boolean isUseStyleSheet() {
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

	/**
	 * Multi-page output and single output with pagination both rule it out. Otherwise summary and
	 * cross tab allow it, and master-details allows it unless side-by-side.
	 */
	public boolean isExpandAndCollapseSupported() {
		if (isExportToMultiPages() || isExportToSingleWPagination()) {
			return false;
		}

		return getReportType() == SUMMARY || getReportType() == CROSSTAB
				|| (getReportType() == MASTERDETAILS && !isSideBySideLayout());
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
		return fontMapping;
	}

	public void setFontMapping(Hashtable<String, String> mapping) {
		this.fontMapping = mapping;
	}

	public String[][] getRichTextFonts() {
		return richTextFonts;
	}

	public void setRichTextFonts(String[][] fonts) {
		richTextFonts = fonts;
	}

	/**
	 * Adjusts the header formulas in all sections.
	 */
	void adjustHeaderFormulas() {
		// Cross tab uses the real column count of the first table, which includes the expanded
		// column-break columns, instead of the mapping length. If the first table is missing, the
		// exception is logged, columns stays null and the mapping length is used.
		int length = colInfo.length;
		Vector<ReportColumn> columns = null;
		try {
			columns = getReportTables().elementAt(0).getColumns();
			if (reportType == CROSSTAB)
				length = columns.size();
		} catch (Exception ex) {
			LOGGER.log(Level.FINEST, "Failed to get columns", ex);
		}
		// Sections are visited top to bottom. Only a table's own header gets true as the last
		// argument.
		reportHeader.adjustHeaderFormulas(length, columns, this, columnHeaderSetting, false);
		pageHeader.adjustHeaderFormulas(length, columns, this, columnHeaderSetting, false);
		for (int i = 0; i < reportTables.size(); i++) {
			// Multi-section tables also carry row-break headers and footers, which need the same
			// adjustment.
			if (reportTables.elementAt(i) instanceof ReportMultiSectionTable) {
				ReportMultiSectionTable mTable = (ReportMultiSectionTable) reportTables.elementAt(i);
				mTable.getHeader().adjustHeaderFormulas(length, columns, this, columnHeaderSetting, true);
				mTable.getFooter().adjustHeaderFormulas(length, columns, this, columnHeaderSetting, false);
				if (mTable.getMasterSection() != null)
					mTable.getMasterSection().adjustHeaderFormulas(length, columns, this, columnHeaderSetting, false);
				for (int j = 0; j < mTable.countRowBreakHeader(); j++)
					mTable.getRowBreakHeader(j).adjustHeaderFormulas(length, columns, this, columnHeaderSetting, false);
				for (int j = 0; j < mTable.countRowBreakFooter(); j++)
					mTable.getRowBreakFooter(j).adjustHeaderFormulas(length, columns, this, columnHeaderSetting, false);
			} else if (reportTables.elementAt(i) != null) {
				ReportTable mTable = reportTables.elementAt(i);
				mTable.getHeader().adjustHeaderFormulas(length, columns, this, columnHeaderSetting, true);
				mTable.getFooter().adjustHeaderFormulas(length, columns, this, columnHeaderSetting, false);
				if (mTable.getMasterSection() != null)
					mTable.getMasterSection().adjustHeaderFormulas(length, columns, this, columnHeaderSetting, false);
			}
		}
		// The page and report footers follow the tables.
		pageFooter.adjustHeaderFormulas(length, columns, this, columnHeaderSetting, false);
		reportFooter.adjustHeaderFormulas(length, columns, this, columnHeaderSetting, false);
	}

	/**
	 * Adjusts footer formulas position.
	 */
	void adjustFooterFormulas() {
		// Works like adjustHeaderFormulas but passes the formula templates. Only a multi-section
		// table's footer gets true as the last argument.
		int length = colInfo.length;
		Vector columns = null;
		try {
			// The cross tab length comes from getColumnCount, which counts expanded columns.
			if (reportType == CROSSTAB)
				length = getReportTables().elementAt(0).getColumnCount();
			columns = getReportTables().elementAt(0).getColumns();

		} catch (Exception ex) {
			LOGGER.log(Level.FINEST, "Failed to get columns", ex);
		}
		for (int i = 0; i < reportTables.size(); i++) {
			if (reportTables.elementAt(i) instanceof ReportMultiSectionTable) {
				ReportMultiSectionTable mTable = (ReportMultiSectionTable) reportTables.elementAt(i);
				// The row-break footers get the same shift as the table footer, one per row break.
				mTable.getFooter().adjustFooterFormulas(length, columns, this, formula, true);
				if (mTable.getMasterSection() != null)
					mTable.getMasterSection().adjustFooterFormulas(length, columns, this, formula, false);
				for (int j = 0; j < mTable.countRowBreakFooter(); j++)
					mTable.getRowBreakFooter(j).adjustFooterFormulas(length, columns, this, formula, false);
			} else if (reportTables.elementAt(i) != null) {
				ReportTable mTable = reportTables.elementAt(i);
				mTable.getFooter().adjustFooterFormulas(length, columns, this, formula, false);
				if (mTable.getMasterSection() != null)
					mTable.getMasterSection().adjustFooterFormulas(length, columns, this, formula, false);
			}
		}
		pageFooter.adjustFooterFormulas(length, columns, this, formula, false);
		reportFooter.adjustFooterFormulas(length, columns, this, formula, false);
	}

	/**
	 * Gets the reference name of the specified id of a section.
	 * 
	 * @param secID
	 *            The id of a section.
	 * @return The name of a section.
	 */
	String getSectionReferenceName(String secID) {
		// The loop bound is the row-break footer count, and the header and footer at the same
		// index are both checked, so each group level j gives a name built from the j-th row-break
		// column.
		ReportMultiSectionTable mTable;
		for (int i = 0; i < reportTables.size(); i++) {
			if (reportTables.elementAt(i) instanceof ReportMultiSectionTable) {
				mTable = (ReportMultiSectionTable) reportTables.elementAt(i);
				for (int j = 0; j < mTable.countRowBreakFooter(); j++) {
					if (mTable.getRowBreakHeader(j).getID().equals(secID))
						return getSectionReferenceName(j, true);
					else if (mTable.getRowBreakFooter(j).getID().equals(secID))
						return getSectionReferenceName(j, false);
				}
			}
		}
		return null;
	}

	/**
	 * Counts only row-break columns. Example: with columns [Id, Region(break), City(break)] and
	 * index 1 with isHeader false, the result is "City_FTR". null means there is no such level.
	 */
	private String getSectionReferenceName(int index, boolean isHeader) {
		int ct = 0;
		for (ColInfo element : colInfo) {
			if (element.isRowBreak()) {
				if (ct == index)
					return element.getName() + (isHeader ? "_HDR" : "_FTR");
				ct++;
			}
		}
		return null;
	}

	/**
	 * Returns true if report script contains the specified expression.
	 * 
	 * @param exp
	 *            The expression which is to be verified with report script
	 */
	public boolean hasScriptExp(String exp) {
		// This search is case-sensitive, unlike the cell search used by hasFormulaExp.
		Script script;
		for (int i = 0; i < scripts.size(); i++) {
			script = scripts.elementAt(i);
			if (script.getText().indexOf(exp) > -1)
				return true;
		}
		return false;
	}

	/**
	 * Returns true if report formula contains the specified expression.
	 * 
	 * @param exp
	 *            The expression which is to be verified with report formula
	 */
	public boolean hasFormulaExp(String exp) {
		// Sections are searched top to bottom and the first hit returns.
		if (checkSectionFormulaExp(pageHeader, exp))
			return true;
		if (checkSectionFormulaExp(reportHeader, exp))
			return true;
		for (int i = 0; i < reportTables.size(); i++)
			if (checkTableFormulaExp(reportTables.elementAt(i), exp))
				return true;
		if (checkSectionFormulaExp(reportFooter, exp))
			return true;
		if (checkSectionFormulaExp(pageFooter, exp))
			return true;
		return false;

	}

	/**
	 * Recurses into nested sections. An exception while reading a sub-section is logged, and the
	 * search carries on.
	 */
	private boolean checkSectionFormulaExp(ReportSection section, String exp) {
		int cellCt = section.getCellCount();
		ReportCell[] cells = section.getData();
		for (int i = 0; i < cellCt; i++)
			if (checkReportCellFormulaExp(cells[i], exp))
				return true;
		for (int i = 0; i < section.getSectionCount(); i++) {
			try {
				if (checkSectionFormulaExp(section.getSection(i), exp))
					return true;
			} catch (Exception ex) {
				LOGGER.log(Level.FINEST, "Failed to check section formula expression", ex);
			}
		}
		return false;
	}

	private boolean checkTableFormulaExp(ReportTable table, String exp) {
		if (checkSectionFormulaExp(table.getHeader(), exp))
			return true;
		if (checkCellsFormulaExp(table, exp))
			return true;
		if (checkSectionFormulaExp(table.getFooter(), exp))
			return true;
		return false;
	}

	/**
	 * Only tree tables have further sub-tables to search; any other table has nothing beyond its
	 * header and footer.
	 */
	private boolean checkCellsFormulaExp(ReportTable table, String exp) {
		if (table instanceof ReportTreeTable && checkTreeTableFormulaExp((ReportTreeTable) table, exp))
			return true;
		return false;
	}

	private boolean checkTreeTableFormulaExp(ReportTreeTable sTable, String exp) {
		for (int i = 0; i < sTable.countSubTable(); i++) {
			ReportTable table = sTable.getSubTable(i);
			if (checkSectionFormulaExp(table.getHeader(), exp))
				return true;
			if (checkCellsFormulaExp(table, exp))
				return true;
			if (checkSectionFormulaExp(table.getFooter(), exp))
				return true;
		}
		return false;
	}

	/**
	 * Matches case-insensitively against the cell's script text and then its formula text.
	 */
	private boolean checkReportCellFormulaExp(ReportCell cell, String exp) {
		String formula = cell.getFormula();
		boolean flag;
		// A side effect: a cell that knows only its script name is bound to the Script object of
		// that name, which later calls then reuse.
		if (cell.getScriptObj() == null && cell.getScriptName() != null) {
			Script script;
			for (int j = 0; j < scripts.size(); j++) {
				script = scripts.elementAt(j);
				if (cell.getScriptName().equals(script.getName())) {
					cell.setScriptObj(script);
					break;
				}
			}
		}
		Script scriptObj = cell.getScriptObj();
		if (scriptObj != null) {
			String script = scriptObj.getText();
			flag = false;
			// An empty or null script does not match; the formula text is still checked.
			if (script != null && !script.equals(""))
				flag = (script.toUpperCase().indexOf(exp.toUpperCase()) != -1);
			if (flag)
				return true;
		}
		if (formula != null)
			return (formula.toUpperCase().indexOf(exp.toUpperCase()) != -1);
		return false;
	}

	/**
	 * Returns true if any script uses the total page count.
	 */
	private boolean isTotalPagesRequiredInScript() {
		// Any mention of GETTOTALPAGES in any letter case counts.
		Script script;
		String scriptTxt;
		for (int i = 0; i < scripts.size(); i++) {
			script = scripts.elementAt(i);
			scriptTxt = script.getText();
			scriptTxt = scriptTxt.toUpperCase();
			if (scriptTxt.indexOf("GETTOTALPAGES") >= 0) // found
				return true;
		}
		return false;
	}

	/**
	 * Returns the column data.
	 */
	public ColData[] getColData() {
		return colData;
	}

	/**
	 * Checks whether the data set used in the report is valid or not.
	 * 
	 * @return true is data set is valid, otherwise false.
	 */
	public boolean isValid() {
		// A null colData counts as valid. Otherwise every column's data set must be valid.
		if (colData != null) {
			for (int i = 0; i < colData.length; i++) {
				if (!colData[i].getDataSet().isValid())
					return false;
			}
			return true;
		}
		return true;
	}

	/***************************************************************************
	 * This method creates all objects used in settings panel.
	 **************************************************************************/
	private void initializeSettingElements() {
		// Builds fresh templates with type-specific default formats, then fills formula[] and
		// column[] in the order the rest of the class expects.
		labelSetting = new ReportCell("NEW LABEL");
		chartSetting = new ReportChartObject();
		imageSetting = new ReportImage();
		gridSetting = new ReportGrid();
		lineSetting = new ReportLine(false);
		columnHeaderSetting = new ColumnHeader();
		columnHeaderSetting.setDataFormat(FormatUtil.createFormat(7));
		titleSetting = new ReportTitle();
		titleSetting.setDataFormat(FormatUtil.createFormat(7));
		stringFormulaSetting = new ReportCell("NEW LABEL");
		stringFormulaSetting.setDataFormat(FormatUtil.createFormat(7));
		logicFormulaSetting = new ReportCell("NEW LABEL");
		logicFormulaSetting.setDataFormat(FormatUtil.createFormat(0));
		numericFormulaSetting = new ReportCell("NEW LABEL");
		numericFormulaSetting.setDataFormat(FormatUtil.createFormat(5));
		timeFormulaSetting = new ReportCell("NEW LABEL");
		timeFormulaSetting.setDataFormat(FormatUtil.createFormat(10));
		stringColumnSetting = new ReportColumn();
		stringColumnSetting.setDataFormat(FormatUtil.createFormat(7));
		logicColumnSetting = new ReportColumn();
		logicColumnSetting.setDataFormat(FormatUtil.createFormat(0));
		numericColumnSetting = new ReportColumn();
		numericColumnSetting.setDataFormat(FormatUtil.createFormat(5));
		timeColumnSetting = new ReportColumn();
		timeColumnSetting.setDataFormat(FormatUtil.createFormat(10));
		barcodeColumnSetting = new ReportColumn();
		barcodeColumnSetting.setDataFormat(FormatUtil.createBarcodeFormat(5));
		formula[0] = stringFormulaSetting;
		formula[1] = logicFormulaSetting;
		formula[2] = numericFormulaSetting;
		formula[3] = timeFormulaSetting;
		column[0] = stringColumnSetting;
		column[1] = logicColumnSetting;
		column[2] = numericColumnSetting;
		column[3] = timeColumnSetting;
		column[4] = barcodeColumnSetting;
		// These server values replace the field defaults, so every constructor ends with the
		// server's page size.
		pageWidth = ServerMessage.getPageWidth();
		pageHeight = ServerMessage.getPageHeight();
	}

	/***************************************************************************
	 * Gets the settings.
	 **************************************************************************/
	public Vector<ReportElement> getSetting() {
		// Sixteen elements in a fixed order. setSetting reads them back by index, so the two
		// methods must change together.
		Vector<ReportElement> setting = new Vector<>();
		setting.addElement(labelSetting);
		setting.addElement(chartSetting);
		setting.addElement(imageSetting);
		setting.addElement(stringFormulaSetting);
		setting.addElement(logicFormulaSetting);
		setting.addElement(numericFormulaSetting);
		setting.addElement(timeFormulaSetting);
		setting.addElement(stringColumnSetting);
		setting.addElement(logicColumnSetting);
		setting.addElement(numericColumnSetting);
		setting.addElement(timeColumnSetting);
		setting.addElement(barcodeColumnSetting);
		setting.addElement(lineSetting);
		setting.addElement(gridSetting);
		setting.addElement(columnHeaderSetting);
		setting.addElement(titleSetting);
		return setting;
	}

	/***************************************************************************
	 * Sets the settings.
	 **************************************************************************/
	public void setSetting(Vector setting) {
		// Expects exactly the order getSetting produces; another order causes a ClassCastException
		// at the first mismatched cast.
		labelSetting = (ReportCell) setting.elementAt(0);
		chartSetting = (ReportChartObject) setting.elementAt(1);
		imageSetting = (ReportImage) setting.elementAt(2);
		stringFormulaSetting = (ReportCell) setting.elementAt(3);
		logicFormulaSetting = (ReportCell) setting.elementAt(4);
		numericFormulaSetting = (ReportCell) setting.elementAt(5);
		timeFormulaSetting = (ReportCell) setting.elementAt(6);
		stringColumnSetting = (ReportColumn) setting.elementAt(7);
		logicColumnSetting = (ReportColumn) setting.elementAt(8);
		numericColumnSetting = (ReportColumn) setting.elementAt(9);
		timeColumnSetting = (ReportColumn) setting.elementAt(10);
		barcodeColumnSetting = (ReportColumn) setting.elementAt(11);
		lineSetting = (ReportLine) setting.elementAt(12);
		gridSetting = (ReportGrid) setting.elementAt(13);
		columnHeaderSetting = (ColumnHeader) setting.elementAt(14);
		titleSetting = (ReportTitle) setting.elementAt(15);
		// The alias arrays are pointed again at the new objects so they keep matching the
		// individual fields.
		formula[0] = stringFormulaSetting;
		formula[1] = logicFormulaSetting;
		formula[2] = numericFormulaSetting;
		formula[3] = timeFormulaSetting;
		column[0] = stringColumnSetting;
		column[1] = logicColumnSetting;
		column[2] = numericColumnSetting;
		column[3] = timeColumnSetting;
		column[4] = barcodeColumnSetting;
	}

	/**
	 * Call this to reformat report table in the next <code>formatTable()</code>
	 */
	public void setReformatTable() {
		// Only raises the flag; the work happens in the next formatTable call.
		reformatTable = true;
	}

	public boolean isReformatTable() {
		return reformatTable;
	}

	/**
	 * If a rebuild is pending, recreates the report table from the current
	 * colInfo and returns true; otherwise returns false and does nothing.
	 * 
	 * @return true if the table was rebuilt
	 * @throws IllegalArgumentException
	 *             If the table cannot be created.
	 */
	public boolean reBuildTable() throws IllegalArgumentException {
		// addRecord calls this at once. removeRecord and setRecord only raise remakeTable, so a
		// caller must call this itself after them.
		if (!remakeTable)
			return false;
		reCreateTable(reportType, colInfo);
		remakeTable = false;
		return true;
	}

	/**
	 * Formats the report tables outside design mode.
	 */
	public void formatTable() throws Exception {
		formatTable(false);
	}

	/**
	 * Format Report Table object.
	 * 
	 * @param isDesignMode
	 *            Whether the report is formatted in design mode.
	 */
	public void formatTable(boolean isDesignMode) throws Exception {
		// Cross tab tables take the design-mode flag; other tables format on their own. Formula
		// column values are then computed again from this report.
		Vector<ReportTable> vec = getReportTables();
		for (int i = 0; i < vec.size(); i++) {
			ReportTable table = vec.elementAt(i);
			if (table instanceof CrossTabTable)
				((CrossTabTable) table).formatTable(isDesignMode);
			else
				table.formatTable();
			/* update formula column */
			table.recalculateFormulaColumnValue(this);
			// After formatting, each cross tab column built from a column break without a
			// drill-down name inherits the one set on its ColInfo entry.
			if (table instanceof CrossTabTable) {
				for (int j = 0; j < table.getColumnCount(); j++) {
					int colIdx = getColInfoIndex(table.getColumn(j));
					if (colIdx < colInfo.length && colInfo[colIdx].isColumnBreak()
							&& table.getColumn(j).getDrillDownName() == null)
						table.getColumn(j)
								.setDrillDownName(colInfo[getColInfoIndex(table.getColumn(j))].getDrillDownName());
				}
			}
		}
		// Bookmarks are generated when a reformat is pending or none exist yet.
		TableOfContents toc = getTableOfContentsObject();
		if (toc != null) {
			if (reformatTable || toc.getBookmarks() == null)
				toc.generatesBookmarks(this);
		}
		// Cleared last, so setReformatTable affects only this one formatTable pass.
		reformatTable = false;

	}

	/**
	 * Returns the Table Of Contents object in report header otherwise in first
	 * report table.
	 *
	 * @return the TOC object
	 */
	public TableOfContents getTableOfContentsObject() {
		// The report header is checked first. Without a contents object there, the first table's
		// header is used, so at least one table must exist.
		TableOfContents toc = getReportHeader().getTOC();
		if (toc != null)
			return toc;
		else {
			// May still be null when neither place holds a contents object.
			toc = getReportTables().elementAt(0).getHeader().getTOC();
			return toc;
		}
	}

	/**
	 * Returns true if Table of contents enabled.
	 *
	 * @return TOC enabled status.
	 */
	public boolean isTocEnabled() {
		// Without a contents object it reports false, and setTocEnabled does nothing.
		if (getTableOfContentsObject() == null)
			return false;
		else
			return getTableOfContentsObject().isEnabled();
	}

	/**
	 * Sets the Table Of Content enabled or disabled.
	 *
	 * @param b
	 *            The TOC status value.
	 */
	public void setTocEnabled(boolean b) {
		if (getTableOfContentsObject() == null)
			return;
		getTableOfContentsObject().setEnabled(b);
	}

	/**
	 * Same as {@link #createTable}, except that existing tables are removed
	 * first and the table is marked for reformatting.
	 *
	 * @param reportType
	 *            The type of table to create: 0 columnar, 1 summary, 2
	 *            crosstab, 3 master details, 4 mailing labels.
	 * @param mapping
	 *            The column information of the report.
	 * @throws IllegalArgumentException
	 *             If the table cannot be created.
	 */
	public void reCreateTable(int reportType, ColInfo[] mapping) throws IllegalArgumentException {
		// Clearing first matters because createTable appends a table instead of replacing one.
		if (reportTables.size() > 0) {
			reportTables.removeAllElements();
		}
		createTable(reportType, mapping);
		setReformatTable();
	}

	/**
	 * The short overloads default to formatting the report and, further down, to non-design mode
	 * without backup.
	 */
	public void createTable(int reportType, ColInfo[] mapping) throws IllegalArgumentException {
		createTable(reportType, mapping, true);
	}

	public void createTable(int reportType, ColInfo[] mapping, boolean formatReport) throws IllegalArgumentException {
		createTable(reportType, mapping, formatReport, false);
	}

	public void createTable(int reportType, ColInfo[] mapping, boolean formatReport, boolean isDesignMode) {
		createTable(reportType, mapping, formatReport, isDesignMode, false);
	}

	/**
	 * Creates a report table and adds it to the report.
	 *
	 * @param reportType
	 *            The type of table to create: 0 columnar, 1 summary, 2
	 *            crosstab, 3 master details, 4 mailing labels.
	 * @param mapping
	 *            The column information of the report.
	 * @throws IllegalArgumentException
	 *             If the table cannot be created.
	 */
	public void createTable(int reportType, ColInfo[] mapping, boolean formatReport, boolean isDesignMode,
			boolean createBackup) throws IllegalArgumentException {
		// Each call appends one more table to reportTables. reCreateTable is the way to replace
		// the tables.
		ReportTable tbl = null;
		LOGGER.finer("Building report table started");
		long start = System.currentTimeMillis();
		try {
			this.reportType = reportType;
			// Runs before any table is built, because the table constructors read colInfo,
			// breakColInfo, valColInfo and the counts it sets. Its validation exceptions end up as
			// IllegalArgumentException.
			formatColInfo(mapping, createBackup);
			if (reportType == COLUMNAR) {
				reportTables.addElement(tbl = new ColumnarTable(this));
			} else if (reportType == MAILINGLABELS) {
				reportTables.addElement(tbl = new MailingLabelsTable(this, formatReport));
			} else if (reportType == SUMMARY) {
				reportTables.addElement(tbl = new SummaryTable(this));
				// Only summary and cross tab tables receive aggregation formula cells.
				insertFormula(tbl);
			} else if (reportType == CROSSTAB) {
				reportTables.addElement(tbl = new CrossTabTable(this, isDesignMode));
				insertFormula(tbl);
			} else if (reportType == MASTERDETAILS) {
				reportTables.addElement(tbl = new MasterDetailsTable(this));
			}
			// The new table gets its ID with every table in view, so the ID stays unique among
			// them.
			tbl.setID("", QbUtil.toArray(reportTables));
		} catch (Exception ex) {
			// Any failure, including an unknown report type that leaves tbl null, is passed on as
			// IllegalArgumentException carrying the original message.
			LOGGER.log(Level.FINEST, "Cannot create table", ex);
			throw new IllegalArgumentException(ex.getMessage());
		}
		LOGGER.finer("Building report table finished in " + (System.currentTimeMillis() - start) + " ms");
	}

	/**
	 * Assigns default IDs to the sections and tables that have none.
	 */
	void setID() {
		// Only blank IDs are replaced; IDs already set are kept.
		if (pageHeader.getID().equals(""))
			pageHeader.setID("PG_HDR");
		if (reportHeader.getID().equals(""))
			reportHeader.setID("RPT_HDR");
		if (reportFooter.getID().equals(""))
			reportFooter.setID("RPT_FTR");
		if (pageFooter.getID().equals(""))
			pageFooter.setID("PG_FTR");
		ReportTable tbl;
		for (int i = 0; i < reportTables.size(); i++) {
			tbl = reportTables.elementAt(i);
			if (tbl.getID().equals(""))
				tbl.setID("", QbUtil.toArray(reportTables));
		}
	}

	/**
	 * Tests whether the specified string is among the custom IDs.
	 * 
	 * @param id
	 *            a string which will be tested
	 * @return <code>true</code> if the specified string is among the IDs;
	 *         <code>false</code> otherwise.
	 */
	public boolean customIDExists(String id) {
		// Stops at the first section or table that owns the ID.
		if (pageHeader.customIDExists(id))
			return true;
		if (reportHeader.customIDExists(id))
			return true;
		if (reportFooter.customIDExists(id))
			return true;
		if (pageFooter.customIDExists(id))
			return true;
		for (int i = 0; i < reportTables.size(); i++) {
			ReportTable table = reportTables.elementAt(i);
			if (table.customIDExists(id)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Check zIndex order is set for any Rpt element.
	 */
	public boolean containsZIndex() {
		if (pageHeader.containsZIndex())
			return true;
		if (reportHeader.containsZIndex())
			return true;
		if (reportFooter.containsZIndex())
			return true;
		if (pageFooter.containsZIndex())
			return true;
		for (int i = 0; i < reportTables.size(); i++) {
			ReportTable table = reportTables.elementAt(i);
			if (table.containsZIndex()) {
				return true;
			}
		}
		return false;
	}

    /**
     * This method checks if a formula is referenced anywhere in the report: in the page header,
     * report header, report footer, page footer, the report table columns or the other formulas.
     * @param formula
     * @return boolean[2], first value is true if the formula is used, second value is true if the
     * formula is used by a column that is hidden
     */
    public boolean[] formulaReferenced(Formula formula) {
        // The four sections are checked before the tables. A hit there never counts as coming from
        // a hidden column.
        if (pageHeader.formulaReferenced(formula)) {
            return new boolean[]{true, false};
        }

        if (reportHeader.formulaReferenced(formula)) {
            return new boolean[]{true, false};
        }

        if (reportFooter.formulaReferenced(formula)) {
            return new boolean[]{true, false};
        }

        if (pageFooter.formulaReferenced(formula)) {
            return new boolean[]{true, false};
        }

        for (int i = 0; i < reportTables.size(); i++) {
            ReportTable table = reportTables.elementAt(i);
            if (table.formulaReferenced((formula))) {
                return new boolean[]{true, false};
            }
            // Each table column is mapped to its colInfo entry, so a cross tab column expanded
            // from a break points back to the single mapping entry. The second flag then reflects
            // that table column's visibility.
            for (int j = 0; j < table.getColumns().size(); j++) {

                int colInfoIndex = getColInfoIndex(j);
                if (colInfo[colInfoIndex].getFormulaObj() == formula) {
                    return new boolean[]{true, !table.getColumn(j).isVisible()};
                } else if (colInfo[colInfoIndex].getFormulaObj() != null) {
                    if (colInfo[colInfoIndex].getFormulaObj().formulaReferenced(formula)) {
                        return new boolean[]{true, !table.getColumn(j).isVisible()};
                    }
                }
            }
        }

        // Other formulas are checked last, which catches a formula used only inside another
        // formula.
        for (int i = 0; i < formulas.size(); i++) {
            if (formulas.elementAt(i).formulaReferenced(formula)) {
                return new boolean[]{true, false};
            }
        }

        return new boolean[]{false, false};
    }

    /**
     * This method checks if the passed script is referenced inside any of the objects in the report.
     * @param script
     * @return boolean, true if the script is referenced by any section of the report.
     */
    public boolean scriptReferenced(Script script) {
        // Returns at the first section or table that references the script.
        LOGGER.finest("Page header");
        if (pageHeader.scriptReferenced(script)) {
            return true;
        }

        LOGGER.finest("Report header");
        if (reportHeader.scriptReferenced(script)) {
            return true;
        }

        LOGGER.finest("Report footer");
        if (reportFooter.scriptReferenced(script)) {
            return true;
        }

        LOGGER.finest("Report footer");
        if (pageFooter.scriptReferenced(script)) {
            return true;
        }

        LOGGER.finest("Page footer");
        for (int i = 0; i < reportTables.size(); i++) {
            ReportTable table = reportTables.elementAt(i);
            if (table.scriptReferenced(script)) {
                return true;
            }
        }

        LOGGER.finest("Report table");
        return false;
    }

    /**
     * This method checks if the passed script is referenced as a security script inside any of
     * the objects in the report.
     * @param script
     * @return boolean, true if the script is referenced by any section of the report.
     */
    public boolean securityScriptReferenced(Script script) {
        // Same order and early exit as scriptReferenced, but it asks about security scripts.
        if (pageHeader.securityScriptReferenced(script)) {
            return true;
        }
        LOGGER.finest("Page header");

        if (reportHeader.securityScriptReferenced(script)) {
            return true;
        }
        LOGGER.finest("Report header");
        LOGGER.finest("");

        if (reportFooter.securityScriptReferenced(script)) {
            return true;
        }
        LOGGER.finest("Report footer");

        if (pageFooter.securityScriptReferenced(script)) {
            return true;
        }
        LOGGER.finest("Page footer");

        for (int i = 0; i < reportTables.size(); i++) {
            ReportTable table = reportTables.elementAt(i);
            if (table.securityScriptReferenced(script)) {
                return true;
            }
        }
        LOGGER.finest("Report table");

        return false;
    }

    /**
     * This method removes the references to the passed script object from all sections of the report.
     * @param script
     */
    public void removeScriptReferenced(Script script) {
        // Every section and table is cleared, with no early exit.
        pageHeader.removeScriptReferenced(script);
        reportHeader.removeScriptReferenced(script);
        reportFooter.removeScriptReferenced(script);
        pageFooter.removeScriptReferenced(script);
        for (int i = 0; i < reportTables.size(); i++) {
            ReportTable table = reportTables.elementAt(i);
            table.removeScriptReferenced(script);
        }
    }

    /**
     * This method creates the formula objects referenced in all sections of this report.
     */
    public void buildFormulaList() {
        // Each section and table creates its formula objects against this report.
        pageHeader.createFormulaObject(this);
        reportHeader.createFormulaObject(this);
        for (int i = 0; i < reportTables.size(); i++) {
            ReportTable table = reportTables.elementAt(i);
            table.createFormulaObject(this);
        }
        reportFooter.createFormulaObject(this);
        pageFooter.createFormulaObject(this);
    }

    /**
     * This method creates the Formula objects from the given formula names in all the sections of the report.
     */
    public void createFormulaObjectFromName() {
        // Binds formula objects by name for every section and table, in the same order as
        // buildFormulaList.
        pageHeader.createFormulaObjectFromName(this);
        reportHeader.createFormulaObjectFromName(this);
        for (int i = 0; i < reportTables.size(); i++) {
            ReportTable table = reportTables.elementAt(i);
            table.createFormulaObjectFromName(this);
        }
        reportFooter.createFormulaObjectFromName(this);
        pageFooter.createFormulaObjectFromName(this);
    }

    /**
     * This method pulls all the scripts that are referenced in this report
     * object. They are put into the instance variable scripts.
     */
    public void buildScriptList() {
        // Scripts found in the sections are collected into the report's own scripts vector.
        pageHeader.createScriptObject(scripts);
        reportHeader.createScriptObject(scripts);
        for (int i = 0; i < reportTables.size(); i++) {
            ReportTable table = reportTables.elementAt(i);
            table.createScriptObject(scripts);
        }
        reportFooter.createScriptObject(scripts);
        pageFooter.createScriptObject(scripts);
    }

    /**
     * This method converts the column header formulas such as getHeader(COL(3)) into
     * formulas that use the table and column name.
     */
    public void useIDForColumnHeader() {
        // Only ColumnHeader cells in each table's header are rewritten.
        for (int i = 0; i < reportTables.size(); i++) {
            ReportTable table = reportTables.elementAt(i);
            ReportCell[] cells = table.getHeader().getData();
            for (ReportCell cell: cells) {
                if (cell instanceof ColumnHeader) {
                    replaceFormulaWithID((ColumnHeader)cell);
                }
            }
        }
    }

    /**
     * Replaces the inline formula with the same formula but using the DBTable.ColumnName syntax rather
     * than the column index syntax.
     * @param cell
     */
    private ColumnHeader replaceFormulaWithID(ColumnHeader cell) {
        // Example: "getHeader(COL(3))" becomes "getHeader({T.C})", where T and C are the table and
        // column names of colInfo entry 3. The cell must already have a formula object.
        String oldFormula = cell.getFormulaObj().getText();
        // Any other formula, or one missing its closing parenthesis, is returned untouched.
        if (oldFormula.startsWith("getHeader(COL(")) {
            String idx = oldFormula.substring("getHeader(COL(".length());
            int endIndex = idx.indexOf(')');
            if (endIndex < 0) {
                return cell;
            }
            idx = idx.substring(0, endIndex);
            // The digits between "COL(" and the first ")" are read as the colInfo index.
            int colIdx = Integer.valueOf(idx).intValue();
            String colName = getDBTableName(colIdx) + "." + getColumnName(colIdx);
            String newFormula = "getHeader({" + colName +"})";
            rebuildColumnHeader(cell, newFormula);
        }
        return cell;
    }

    /**
     * The new text is stored before parsing. A parse failure is logged, and the text stays changed
     * while the parsed formula does not.
     */
    private void rebuildColumnHeader(ColumnHeader cell, String newFormula) {
        try {
            ByteArrayInputStream inputStream = new ByteArrayInputStream(newFormula.getBytes("UTF-8"));
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
            NewFormulaParser parser = new NewFormulaParser(inputStreamReader);
            // Parsing runs against the report's formulas and both parameter lists, so references
            // to them resolve.
            cell.getFormulaObj().setText(newFormula);
            cell.getFormulaObj().setFormula(parser.parse(
                    formulas, this.getQueryParameters(), this.getFormulaParameters(), cell.getFormulaName()));
        } catch (Exception ex) {
            LOGGER.log(Level.FINE, "Failed to rebuild column header", ex);
        }
    }

    /**
     * This method returns all report chart objects in all sections of the report.
     */
    public Vector<ReportChartObject> getAllCharts() {
        // Collects chart objects from every section and from every table's nested parts, in
        // display order.
        Vector<ReportChartObject> charts = new Vector<ReportChartObject>();
        QbUtil.addArrayToVector(charts, pageHeader.getReportChartObjects());
        QbUtil.addArrayToVector(charts, reportHeader.getReportChartObjects());
        for (int i = 0; i < reportTables.size(); i++) {
            ReportTable table = reportTables.elementAt(i);
            QbUtil.addArrayToVector(charts, table.getAllReportChartObjects());
        }
        QbUtil.addArrayToVector(charts, reportFooter.getReportChartObjects());
        QbUtil.addArrayToVector(charts, pageFooter.getReportChartObjects());
        return charts;
    }

    /**
     * This method creates the Script objects from the given script names in all the sections of the report.
     */
    public void createScriptObjectFromName() {
        pageHeader.createScriptObjectFromName(scripts);
        reportHeader.createScriptObjectFromName(scripts);
        for (int i = 0; i < reportTables.size(); i++) {
            ReportTable table = reportTables.elementAt(i);
            table.createScriptObjectFromName(scripts);
        }
        reportFooter.createScriptObjectFromName(scripts);
        pageFooter.createScriptObjectFromName(scripts);
    }

    /**
     * This method sets the properties of the passed object to the report elements having
     * the security level with the same name in the passed security level through levelName.
     * @param levelName, the name of the security level in the passed object.
     * @param level contains the elements to retrieve the properties.
     */
    public void setSecurityLevelProperties(String levelName, ReportElement level) {
        pageHeader.setSecurityLevelProperties(levelName, level);
        reportHeader.setSecurityLevelProperties(levelName, level);
        reportFooter.setSecurityLevelProperties(levelName, level);
        pageFooter.setSecurityLevelProperties(levelName, level);
        for (int i = 0; i < reportTables.size(); i++) {
            ReportTable tbl = reportTables.elementAt(i);
            tbl.setSecurityLevelProperties(levelName, level);
        }
    }

    /**
     * This method returns all the security level names that are used in this report,
     * its sub reports and its drill down reports.
     */
    public String[] getSecurityLevels() {
        // Builds the union of every security level used anywhere, with duplicates removed and
        // first-seen order kept.
        String[] temp = pageHeader.getSecurityLevels();
        Vector<String> levels = new Vector<String>();
        for (String element : temp) {
            levels.addElement(element);
        }

        temp = reportHeader.getSecurityLevels();
        for (int i = 0; i < temp.length; i++) {
            if (!levels.contains(temp[i])) {
                levels.addElement(temp[i]);
            }
        }

        temp = reportFooter.getSecurityLevels();
        for (int i = 0; i < temp.length; i++) {
            if (!levels.contains(temp[i])) {
                levels.addElement(temp[i]);
            }
        }

        temp = pageFooter.getSecurityLevels();
        for (int i = 0; i < temp.length; i++) {
            if (!levels.contains(temp[i])) {
                levels.addElement(temp[i]);
            }
        }

        for (int i = 0; i < reportTables.size(); i++) {
            ReportTable tbl = reportTables.elementAt(i);
            temp = tbl.getSecurityLevels();
            for (int j = 0; j < temp.length; j++) {
                if (!levels.contains(temp[j])) {
                    levels.addElement(temp[j]);
                }
            }
        }

        // The names of the query-parameter security levels count as levels too.
        if (securityQueryParameterMap != null) {
            Enumeration<String> keys = securityQueryParameterMap.keys();
            while (keys.hasMoreElements()) {
                Object obj = keys.nextElement();
                if (obj != null) {
                    if (!levels.contains(obj)) {
                        levels.addElement(obj.toString());
                    }
                }
            }
        }

        // This loads sub-reports when they are not loaded yet and recurses into them.
        Report[] subRpt = getSubReportArray();
        if (subRpt != null) {
            for (Report element : subRpt) {
                if (element != null) {
                    temp = element.getSecurityLevels();
                    for (int j = 0; j < temp.length; j++) {
                        if (!levels.contains(temp[j])) {
                            levels.addElement(temp[j]);
                        }
                    }
                }
            }
        }

        // Every drill-down report in the tree is loaded and asked in turn.
        Vector<Report> drillRpt = getDrillDownReportVector();
        if (drillRpt != null) {
            for (int i = 0; i < drillRpt.size(); i++) {
                temp = drillRpt.elementAt(i).getSecurityLevels();
                for (int j = 0; j < temp.length; j++) {
                    if (!levels.contains(temp[j])) {
                        levels.addElement(temp[j]);
                    }
                }
            }
        }
        
        String[] ls = new String[levels.size()];
        for (int i = 0; i < ls.length; i++) {
            ls[i] = levels.elementAt(i);
        }
        return ls;
    }

    /**
     * This method gets all the colors that are used in the report, its sections and its sub reports.
     * @return Color[]
     */
    public Color[] getAllColors() {
        // Duplicates are kept. Sub-reports are included recursively.
        Vector<Color> colors = new Vector<Color>();
        colors = getAllColors(colors);
        Color[] res = new Color[colors.size()];
        for (int i = 0; i < res.length; i++) {
            res[i] = colors.elementAt(i);
        }
        return res;
    }

    /**
     * The background colour, when set, comes first.
     */
    private Vector<Color> getAllColors(Vector<Color> colors) {
        if (backgroundColor != null) {
            colors.addElement(backgroundColor);
        }
        colors = pageHeader.getAllColors(colors);
        colors = reportHeader.getAllColors(colors);
        colors = reportFooter.getAllColors(colors);
        colors = pageFooter.getAllColors(colors);
        for (int i = 0; i < reportTables.size(); i++) {
            ReportTable tbl = reportTables.elementAt(i);
            colors = tbl.getAllColors(colors);
        }
        Report[] subRpt = getSubReportArray();
        if (subRpt != null) {
            for (Report element : subRpt) {
                if (element != null) {
                    colors = element.getAllColors(colors);
                }
            }
        }
        return colors;
    }

    /**
     * This method returns the names of all the secured scripts used in the sections of the report.
     */
    public String[] getSecuredScripts() {
        // The same union as getSecurityLevels, but limited to this report's sections and tables.
        String[] temp = pageHeader.getSecuredScripts();
        Vector<String> scripts = new Vector<String>();
        for (String element : temp) {
            scripts.addElement(element);
        }

        temp = reportHeader.getSecuredScripts();
        for (int i = 0; i < temp.length; i++) {
            if (!scripts.contains(temp[i])) {
                scripts.addElement(temp[i]);
            }
        }

        temp = reportFooter.getSecuredScripts();
        for (int i = 0; i < temp.length; i++) {
            if (!scripts.contains(temp[i])) {
                scripts.addElement(temp[i]);
            }
        }

        temp = pageFooter.getSecuredScripts();
        for (int i = 0; i < temp.length; i++) {
            if (!scripts.contains(temp[i])) {
                scripts.addElement(temp[i]);
            }
        }

        for (int i = 0; i < reportTables.size(); i++) {
            ReportTable tbl = reportTables.elementAt(i);
            temp = tbl.getSecuredScripts();
            for (int j = 0; j < temp.length; j++) {
                if (!scripts.contains(temp[j])) {
                    scripts.addElement(temp[j]);
                }
            }
        }

        String[] ls = new String[scripts.size()];
        for (int i = 0; i < ls.length; i++) {
            ls[i] = scripts.elementAt(i);
        }
        return ls;
    }

    /**
     * This method sets the passed ISubReport rptobject on every sub report whose
     * file name matches the passed filename.
     * @param filename
     * @param rptobject
     */
    public void setReportObjectForSubReports(String filename, ISubReport rptobject) {
        // Sets the object on matching sub-report objects inside the sections and tables, and on
        // matching entries of the subReports list.
        pageHeader.setReportObjectForSubReports(filename, rptobject);
        reportHeader.setReportObjectForSubReports(filename, rptobject);
        reportFooter.setReportObjectForSubReports(filename, rptobject);
        pageFooter.setReportObjectForSubReports(filename, rptobject);
        for (int i = 0; i < reportTables.size(); i++) {
            ReportTable tbl = reportTables.elementAt(i);
            tbl.setReportObjectForSubReports(filename, rptobject);
        }
        // Entries without a file name are skipped, so a null filename matches nothing.
        if (subReports != null) {
            for (int i = 0; i < subReports.size(); i++) {
                SubReportObject sr = subReports.elementAt(i);
                if (sr.getFileName() != null && sr.getFileName().equals(filename)) {
                    sr.setSubReport(rptobject);
                }
            }
        }
    }

    /**
     * This method is used to update the sub report file name.
     * @param oldfilename this is the existing sub report file name, that is set for the report objects.
     * @param newfilename the file name of the sub report needs to be changed.
     */
    public void updateSubReportFileName(String oldfilename, String newfilename) {
        // A rename applies both to the objects inside the sections and to the subReports
        // descriptors.
        pageHeader.updateSubReportFileName(oldfilename, newfilename);
        reportHeader.updateSubReportFileName(oldfilename, newfilename);
        reportFooter.updateSubReportFileName(oldfilename, newfilename);
        pageFooter.updateSubReportFileName(oldfilename, newfilename);
        for (int i = 0; i < reportTables.size(); i++) {
            ReportTable tbl = reportTables.elementAt(i);
            tbl.updateSubReportFileName(oldfilename, newfilename);
        }
        if (subReports != null) {
            for (int i = 0; i < subReports.size(); i++) {
                SubReportObject sr = subReports.elementAt(i);
                if (sr.getFileName() != null && sr.getFileName().equals(oldfilename)) {
                    sr.setFileName(newfilename);
                }
            }
        }
    }

    /**
     * This method sets the HTML export parameters for charts that are part of the report objects
     * and also for drill down and sub reports.
     * @param dirLocation, this is the directory location where the chart images need to go.
     * @param url, url used for the chart images.
     * @param fileName specifies the base name of the chart image files.
     */
    public void setChartExportHTMLParameters(String dirLocation, String url, String fileName) {
        // Formatting first ensures table-generated charts exist before parameters are set. A
        // failure is logged, and the sections are still updated.
        try {
            formatTable();
        } catch (Exception e) {
            LOGGER.log(Level.FINE, "Cannot format table", e);
        }

        pageHeader.setHTMLParameters(dirLocation, url, fileName);
        reportHeader.setHTMLParameters(dirLocation, url, fileName);
        reportFooter.setHTMLParameters(dirLocation, url, fileName);
        pageFooter.setHTMLParameters(dirLocation, url, fileName);
        for (int i = 0; i < reportTables.size(); i++) {
            ReportTable tbl = reportTables.elementAt(i);
            tbl.setHTMLParameters(dirLocation, url, fileName);
        }
        // Then goes down through sub-reports and drill-down reports.
        setChartExportHTMLParametersHelper(this, dirLocation, url, fileName);
    }

    /**
     * Recursively sets the chart export HTML parameters on all reports (including sub-reports and drilldowns)
     * @param report
     */
    private void setChartExportHTMLParametersHelper(Report report, String dirLocation, String url, String fileName) {
        // subReports and the loaded array are walked by the same index. The loaded array comes
        // from getSubReportArray(), which uses live data.
        if (report.subReports != null && report.subReports.size() > 0) {
            Report[] subReport = report.getSubReportArray();
            for (int i = 0; i < subReport.length; i++) {
                report.subReports.elementAt(i).setHTMLParameters(dirLocation, url, fileName);
                if (subReport[i] != null) {
                    setChartExportHTMLParametersHelper(subReport[i], dirLocation, url, fileName);
                }
            }
        }
        // Each child node gets the parameters itself. Its report is then loaded with backup data
        // from bytes or file so the recursion can reach its own sub-reports and nodes; a load
        // failure skips that child.
        if (report.currentNode != null) {
            for (int i = 0; i < report.currentNode.getChildCount(); i++) {
                DrillDownNode node = report.currentNode.getChildAt(i);
                node.setHTMLParameters(dirLocation, url);
                // Load the drill down report to process it further
                LoadReport lr = new LoadReport();
                lr.setBackupDataUsed(true);
                lr.setRelativeDomainPath(node.getDomainPath());
                try {
                    Report r;
                    if (node.getByteArray() != null) {
                        r = lr.loadReportFromByteArray(node.getByteArray());
                    } else {
                        r = lr.loadReportFromFile(node.getFileName());
                    }
                    setChartExportHTMLParametersHelper(r, dirLocation, url, fileName);
                } catch (Exception ex) {
                    LOGGER.log(Level.FINEST, "Failed to load report", ex);
                }
            }
        }
    }

    /**
     * This method sets the directory path to store the images of the charts for all
     * chart objects in all sections of the report.
     * @param path the directory for the chart images.
     */
    public void setChartPath(String path) {
        // Sections and tables first, then sub-reports and drill-down reports through the helper.
        pageHeader.setChartPath(path);
        reportHeader.setChartPath(path);
        reportFooter.setChartPath(path);
        pageFooter.setChartPath(path);
        for (int i = 0; i < reportTables.size(); i++) {
            ReportTable tbl = reportTables.elementAt(i);
            tbl.setChartPath(path);
        }
        setChartPathHelper(this, path);
    }

    /**
     * Recursively sets the chart path on all reports (including sub-reports and drilldowns)
     * @param report
     */
    private void setChartPathHelper(Report report, String path) {
        if (report.subReports != null && report.subReports.size() > 0) {
            // Loads sub-reports with backup data, so no live query is needed just to pass a path
            // down.
            Report[] subReport = report.getSubReportArray(true);
            for (int i = 0; i < subReport.length; i++) {
                report.subReports.elementAt(i).setChartPath(path);
                if (subReport[i] != null) {
                    setChartPathHelper(subReport[i], path);
                }
            }
        }
        // The whole node subtree takes the path before each child report is loaded and visited.
        if (report.currentNode != null) {
            setDrillDownChartPath(report.currentNode, path);//recursive set for nodes
            for (int i = 0; i < report.currentNode.getChildCount(); i++) {
                DrillDownNode node = report.currentNode.getChildAt(i);
                // Load the drill down report to process it further
                LoadReport lr = new LoadReport();
                lr.setBackupDataUsed(true);
                lr.setRelativeDomainPath(node.getDomainPath());
                try {
                    Report r;
                    if (node.getByteArray() != null) {
                        r = lr.loadReportFromByteArray(node.getByteArray());
                    } else {
                        r = lr.loadReportFromFile(node.getFileName());
                    }
                    setChartPathHelper(r, path);
                } catch (Exception ex) {
                    LOGGER.log(Level.FINEST, "Failed to load report", ex);
                }
            }
        }
    }

    /**
     * Sets the chart path for Drilldown and its child nodes
     * @param node
     */
    private void setDrillDownChartPath(DrillDownNode node, String path) {
        // Sets the path on the node and on every node below it.
        node.setChartPath(path);
        for (int i = 0; i < node.getChildCount(); i++) {
            setDrillDownChartPath(node.getChildAt(i), path);
        }
    }

    /**
     * This method sets the directory path to store the images of the report.
     * @param path the directory for the images.
     */
    public void setImagePath(String path) {
        // Follows the same route as setChartPath: sections, tables, sub-reports, then drill-down
        // nodes and reports.
        pageHeader.setImagePath(path);
        reportHeader.setImagePath(path);
        reportFooter.setImagePath(path);
        pageFooter.setImagePath(path);
        for (int i = 0; i < reportTables.size(); i++) {
            ReportTable tbl = reportTables.elementAt(i);
            tbl.setImagePath(path);
        }
        setImagePathHelper(this, path);
    }

    /**
     * Recursively sets the image path on all reports (including sub-reports and drilldowns)
     * @param report
     */
    private void setImagePathHelper(Report report, String path) {
        // Same walk as setChartPathHelper, carrying the image path.
        if (report.subReports != null && report.subReports.size() > 0) {
            Report[] subReport = report.getSubReportArray(true);
            for (int i = 0; i < subReport.length; i++) {
                report.subReports.elementAt(i).setImagePath(path);
                if (subReport[i] != null) {
                    setImagePathHelper(subReport[i], path);
                }
            }
        }
        if (report.currentNode != null) {
            setDrillDownImagePath(report.currentNode, path);//recursive set for nodes
            for (int i = 0; i < report.currentNode.getChildCount(); i++) {
                DrillDownNode node = report.currentNode.getChildAt(i);
                // Load the drill down report to process it further
                LoadReport lr = new LoadReport();
                lr.setBackupDataUsed(true);
                lr.setRelativeDomainPath(node.getDomainPath());
                try {
                    Report r;
                    if (node.getByteArray() != null) {
                        r = lr.loadReportFromByteArray(node.getByteArray());
                    } else {
                        r = lr.loadReportFromFile(node.getFileName());
                    }
                    setImagePathHelper(r, path);
                } catch (Exception ex) {
                    LOGGER.log(Level.FINEST, "Failed to load report", ex);
                }
            }
        }
    }

    /**
     * Sets the image path for Drilldown and its child nodes
     * @param node
     */
    private void setDrillDownImagePath(DrillDownNode node, String path) {
        // Sets the path on the node and on every node below it.
        node.setImagePath(path);
        for (int i = 0; i < node.getChildCount(); i++) {
            setDrillDownImagePath(node.getChildAt(i), path);
        }
    }

    /**
     * This method gets the path of the sub report files.
     * @return the path (subReportPath) where the sub report files are.
     */
    public String getSubReportPath() {
        return subReportPath;
    }

    /**
     * This method sets the path of the sub report files and rebuilds the sub report array.
     * A null path is ignored.
     * @param path contains the path of the sub report files
     */
    public void setSubReportPath(String path) {
        // A null path changes nothing, not even subReportPath.
        if (path == null) {
            return;
        }

        subReportPath = path;
        pageHeader.setSubReportPath(path);
        reportHeader.setSubReportPath(path);
        reportFooter.setSubReportPath(path);
        pageFooter.setSubReportPath(path);
        for (int i = 0; i < reportTables.size(); i++) {
            ReportTable tbl = reportTables.elementAt(i);
            tbl.setSubReportPath(path);
        }
        // Sub-report file names are rewritten before the array is rebuilt, so the reload reads
        // from the new location.
        setSubReportPathHelper(this, path);
        // Reloads every sub-report with backup data, which replaces any cached array.
        createSubReportArray(true);
    }

	// helper function for setting the subreport path
	private void setSubReportPathHelper(Report report, String path) {
		// Every sub-report file name becomes the path plus its bare file name. Example:
		// "old\\sub.rpt" with path "reports" becomes "reports/sub.rpt".
		if (report.subReports != null && report.subReports.size() > 0) {
			for (int i = 0; i < report.subReports.size(); i++) {
				String loc = report.subReports.elementAt(i).getFileName();
				if (loc == null || loc.trim().equals(""))
					continue;
				// Blank names and PAK members keep their names, since they do not live in a
				// directory.
				if (loc.toLowerCase().endsWith(".pak"))
					continue;
				// return filename part of relative path here
				loc = loc.replace('\\', '/');
				path = path.replace('\\', '/');
				// add a "/" only if it does not already exist
				if (!path.endsWith("/"))
					path += "/";
				String fileName = QbUtil.getFileName(loc);
				report.subReports.elementAt(i).setFileName(path + fileName);
			}
			// After the rename the sub-reports are loaded and visited with the already-normalised
			// path.
			Report[] subReport = report.getSubReportArray(true);
			for (Report element : subReport) {
				if (element == null)
					continue;
				setSubReportPathHelper(element, path);
			}
		}

		// Drill-down nodes get the path, and each child report is loaded from this report's
		// in-memory files or from disk so its own sub-reports are renamed too.
		if (report.currentNode != null) {
			setDrillDownSubReportPath(report.currentNode, path);
			for (int i = 0; i < report.currentNode.getChildCount(); i++) {
				DrillDownNode node = report.currentNode.getChildAt(i);
				LoadReport lr = new LoadReport();
				lr.setSubFilesTable(subFilesTable);
				lr.setBackupDataUsed(true);
				lr.setRelativeDomainPath(node.getDomainPath());

				try {
					Report r;
					if (node.getByteArray() != null)
						r = lr.loadReportFromByteArray(node.getByteArray());
					else
						r = lr.loadReportFromFile(node.getFileName(subFilesTable));
					setSubReportPathHelper(r, path);
				} catch (Exception e) {
					LOGGER.log(Level.FINEST, "Failed to load report", e);
				}
			}
		}
	}

	// Sets the subreport path for all the drilldown nodes
	private void setDrillDownSubReportPath(DrillDownNode node, String path) {
		// Sets the path on the node and on every node below it.
		node.setSubReportPath(path);
		for (int i = 0; i < node.getChildCount(); i++) {
			setDrillDownSubReportPath(node.getChildAt(i), path);
		}
	}

	// this function sets the actual drill down path
	public void setDrillDownPath(String path) {
		// Treats the current node as a non-root node, so its file name is rewritten too.
		setDrillDownPath(path, false);
	}

	public void setDrillDownPath(String path, boolean isRoot) {
		// The node tree is handled first, then the report's sub-reports and drill-down reports.
		setDrillDownPathHelper(currentNode, path, isRoot);
		setDrillDownPathHelper(this, path, isRoot);
	}

	// helper function for setting the drilldown path
	private void setDrillDownPathHelper(Report report, String path, boolean isRoot) {
		// Sub-reports are visited with isRoot true, so their top nodes keep their file names.
		if (report.subReports != null && report.subReports.size() > 0) {
			// recurse here for each subreport
			Report[] subReport = report.getSubReportArray(true);
			for (Report element : subReport) {
				if (element == null)
					continue;
				setDrillDownPathHelper(element, path, true);
			}
		}

		// Child reports are loaded from this report's in-memory files when present and visited
		// with isRoot false.
		if (report.currentNode != null) {
			setDrillDownPathHelper(report.currentNode, path, isRoot);
			for (int i = 0; i < report.currentNode.getChildCount(); i++) {
				DrillDownNode node = report.currentNode.getChildAt(i);
				LoadReport lr = new LoadReport();
				lr.setBackupDataUsed(true);
				lr.setRelativeDomainPath(node.getDomainPath());
				lr.setSubFilesTable(report.getSubFilesTable());
				try {
					Report r;
					if (node.getByteArray() != null)
						r = lr.loadReportFromByteArray(node.getByteArray());
					else
						r = lr.loadReportFromFile(node.getFileName());
					setDrillDownPathHelper(r, path, false);
				} catch (Exception e) {
					LOGGER.log(Level.FINEST, "Failed to load report", e);
				}
			}
		}
	}

	// helper function for setting the drilldown path for all nodes
	private void setDrillDownPathHelper(DrillDownNode node, String path, boolean isRoot) {
		// A null node or path stops here. Otherwise the node always takes the drill-down path.
		if (node == null || path == null)
			return;
		node.setDrillDownPath(path);
		// Only non-root nodes have their file names moved under the path; blank and PAK names are
		// kept. Every child is then handled as a non-root node.
		if (!isRoot) {
			String loc = node.getFileName();
			if (loc != null && !loc.trim().equals("") && !loc.toLowerCase().endsWith(".pak")) {
				// return filename part of relative path here
				loc = loc.replace('\\', '/');
				path = path.replace('\\', '/');
				// add a "/" only if it does not already exist
				if (!path.endsWith("/"))
					path += "/";
				String fileName = QbUtil.getFileName(loc);
				node.setFileName(path + fileName);
			}
		}
		for (int i = 0; i < node.getChildCount(); i++) {
			this.setDrillDownPathHelper(node.getChildAt(i), path, false);
		}
	}

	// get servlet directory
	public String getServletDirectory() {
		return servletDirectory;
	}

	// set servlet directory
	public void setServletDirectory(String path) {
		this.servletDirectory = path;
	}

	//-----------------------------------------
	// This method returns the element with the given id
	//-----------------------------------------
	@Override
	public ReportElement getData(String id) {
		// The search order is report header, page header, tables, page footer, report footer, and
		// the first owner wins.
		ReportElement obj = reportHeader.getData(id);
		if (obj != null)
			return obj;
		obj = pageHeader.getData(id);
		if (obj != null)
			return obj;
		for (int i = 0; i < reportTables.size(); i++) {
			ReportTable tbl = reportTables.elementAt(i);
			obj = tbl.getData(id);
			if (obj != null)
				return obj;
		}
		obj = pageFooter.getData(id);
		if (obj != null)
			return obj;
		obj = reportFooter.getData(id);
		return obj;
	}

	//-----------------------------------------
	// This method returns the table holding the element with the given id
	//-----------------------------------------
	public ReportTable getParentTableWithCell(String id, ReportTable table) {
		// A hit in any outer section answers with the first table. The report must have at least
		// one table.
		ReportElement obj = reportHeader.getData(id);
		if (obj != null)
			return reportTables.elementAt(0);
		obj = pageHeader.getData(id);
		if (obj != null)
			return reportTables.elementAt(0);
		// For table content the first table resolves the owning sub-table itself.
		ReportTable tbl = reportTables.elementAt(0).getParentTableWithCell(id, table);
		if (tbl != null)
			return tbl;
		obj = pageFooter.getData(id);
		if (obj != null)
			return reportTables.elementAt(0);
		obj = reportFooter.getData(id);
		if (obj != null)
			return reportTables.elementAt(0);
		return reportTables.elementAt(0);
	}

	/**
	 * Delegates to the first table, which must exist.
	 */
	public ReportTable getParentTable(ReportTable table) {
		return reportTables.elementAt(0).getParentTable(table);
	}

	//-----------------------------------------
	// This method get minimum width of report
	//-----------------------------------------
	public double getMinWidth()
	// return maximum x
	{
		// Returns the largest minimum width over every section and table.
		double maxX = reportHeader.getMinWidth();
		double val = pageHeader.getMinWidth();
		if (val > maxX)
			maxX = val;
		for (int i = 0; i < reportTables.size(); i++) {
			ReportTable tbl = reportTables.elementAt(i);
			val = tbl.getMinWidth();
			if (val > maxX)
				maxX = val;
		}
		val = pageFooter.getMinWidth();
		if (val > maxX)
			maxX = val;
		val = reportFooter.getMinWidth();
		if (val > maxX)
			maxX = val;
		return maxX;
	}

	//-----------------------------------------
	// This method resizes the current report
	//-----------------------------------------
	public void resize(double ratioX, double ratioY) {
		// Scales every section and table by the same ratios.
		reportHeader.resize(ratioX, ratioY);
		pageHeader.resize(ratioX, ratioY);
		for (int i = 0; i < reportTables.size(); i++) {
			ReportTable tbl = reportTables.elementAt(i);
			tbl.resize(ratioX, ratioY);
		}
		pageFooter.resize(ratioX, ratioY);
		reportFooter.resize(ratioX, ratioY);
	}

	//-----------------------------------------
	// This method fits the current report
	//-----------------------------------------
	public void autoFitColumns() {
		// Only shrinks, and only horizontally. Example: minimum width 10 on a printable width of
		// 7.5 gives resize(0.75, 1); a report that already fits is left alone.
		double minX = getMinWidth();
		double pageW = getActualPageWidth();
		if (minX <= pageW)
			return;
		resize(pageW / minX, 1);
	}

	/**
	 * Set every report element's report and parent instance
	 */
	void setGridLineLink() {
		// Gives every element a link back to this report after sections are copied or replaced.
		reportHeader.setGridLineLink(this);
		pageHeader.setGridLineLink(this);
		for (int i = 0; i < reportTables.size(); i++) {
			ReportTable table = reportTables.elementAt(i);
			table.setGridLineLink(this);
		}
		pageFooter.setGridLineLink(this);
		reportFooter.setGridLineLink(this);
	}

	/**
	 * Separates break columns, values and other columns from the mapping data.
	 * @param mapping {@link ColInfo} array representing all mapped columns
	 * @param createBackup if true, we will make backup of colInfo items
	 * @throws Exception if the mapping does not fit the report type
	 */
	private void formatColInfo(ColInfo[] mapping, boolean createBackup) throws Exception {

		// Collects the split results in local vectors and writes them to the fields only at the
		// end, so an exception leaves the previous fields unchanged.
		Vector<ColInfo> breakCol = new Vector<ColInfo>();
		Vector breakColIndex = new Vector();
		Vector masterIndex = new Vector();

		Vector colBreakIndices = new Vector();
		Vector colBreakValues = new Vector();
		Vector<ColInfo> valueCol = new Vector<ColInfo>();
		Vector infoCol = new Vector<ColInfo>();

		boolean aggregateColumn = false;

		// Aggregation starts on only for summary and cross tab; the checks below can turn it off.
		doAggregation = (reportType != COLUMNAR && reportType != MASTERDETAILS && reportType != MAILINGLABELS ? true
				: false);

		for (int i = 0; i < mapping.length; i++) {

			// Null mapping entries are dropped from the result, so colInfo can be shorter than the
			// mapping.
			if (mapping[i] == null)
				continue;
			int m = mapping[i].getMapping();
			// columns without a data mapping are kept only when they are formulas
			if (m < 0 || m >= colData.length) {
				if (mapping[i].getFormulaObj() != null || mapping[i].getFormula() != null) {
					infoCol.addElement(mapping[i]);
				}
				continue;
			}

			// Clones are stored when a backup is being built, so the backup does not share ColInfo
			// objects with its source.
			if (!createBackup)
				infoCol.addElement(mapping[i]);
			else
				infoCol.addElement(mapping[i].clone());

			if (reportType == MASTERDETAILS) {
				// The stored index is the position in mapping, not in colInfo.
				if (mapping[i].isMaster())
					masterIndex.addElement(new Integer(i));
			}

			// Columnar and mailing-label reports have no breaks, so their columns only go into
			// colInfo.
			if (reportType != COLUMNAR && reportType != MAILINGLABELS) {
				if (mapping[i].isColumnBreak()) {
					colBreakIndices.addElement(new Integer(i));
					// Export-only cross tabs take the distinct values supplied in advance instead
					// of reading the whole field. Both paths build the lookup table break grouping
					// needs.
					if (isForExportOnly() && reportType == CROSSTAB && distColValue != null) {
						colData[mapping[i].getMapping()].setFieldForExportOnly(distColValue);
						colData[mapping[i].getMapping()].createHashTable();
					} else {
						colData[mapping[i].getMapping()].retrieveField();
						colData[mapping[i].getMapping()].createHashTable();
					}
				} else if (mapping[i].isColumnBreakValue()) {
					colBreakValues.addElement(new Integer(i));
					valueCol.addElement(mapping[i]);
					// One value column without aggregation turns aggregation off for the whole
					// report.
					if (mapping[i].getAggregation() == 0)
					{
						doAggregation = false;
					}
				} else if (mapping[i].isRowBreak()) {
					// In master-details only the first row break becomes a break column; later row
					// breaks are kept as value columns.
					if (reportType == MASTERDETAILS && breakCol.size() > 0)
						valueCol.addElement(mapping[i]);
					else {
						breakCol.addElement(mapping[i]);
						breakColIndex.addElement(new Integer(i));

						// make the field array and create the hashtable for
						// the row break column
						colData[mapping[i].getMapping()].retrieveField();
						colData[mapping[i].getMapping()].createHashTable();
					}
				} else {
					// A plain value column must be aggregated for aggregation to stay on; summary
					// and cross tab check this below.
					valueCol.addElement(mapping[i]);
					if (mapping[i].isAggregatedColumn())
						aggregateColumn = true;

					if (mapping[i].getAggregation() == 0 || !mapping[i].isAggregatedColumn())
					{
						doAggregation = false;
					}
				}
			}
		}

		// Every report type except columnar and mailing labels needs at least one row break.
		if (reportType != COLUMNAR && reportType != MAILINGLABELS) {
			// validatation of the above information is carried out over here
			if (breakCol.size() == 0)
				throw new Exception("Row break is required for summary break, cross tab and master detail report!");
		}

		// Master-details never aggregates, whatever its columns say.
		if (reportType == MASTERDETAILS)
			doAggregation = false;

		// Summary fails only in the mixed case: some value columns aggregated and others not. A
		// summary with no aggregated columns passes.
		if (reportType == SUMMARY) {
			if (aggregateColumn && !doAggregation)
				throw new Exception("Summary Break : Aggregation is required for all the NON ROW BREAK columns!");
		}

		// A cross tab needs every value column aggregated, at least one column break, and at least
		// one break value.
		if (reportType == CROSSTAB) {
			if (!doAggregation)
				throw new Exception("CrossTab : Aggregation is required for all the NON COLUMN BREAK columns!");

			if (colBreakIndices.size() == 0 || colBreakValues.size() == 0)
				throw new Exception("Column break and column value are required for cross tab report!");

			// Fixes the tail length of breakColInfo and breakColIndex, which getTableColumn and
			// getColInfoIndex rely on.
			columnBreakCount = colBreakIndices.size();

			int rowVal = ((Integer) colBreakValues.elementAt(0)).intValue();

			// Column breaks are appended after the row breaks in both break arrays.
			for (int i = 0; i < columnBreakCount; i++) {
				breakCol.addElement(mapping[((Integer) colBreakIndices.elementAt(i)).intValue()]);
				breakColIndex.addElement(colBreakIndices.elementAt(i));

				// Each column break takes the aggregation of the first break value column,
				// changing the caller's mapping object.
				mapping[((Integer) colBreakIndices.elementAt(i)).intValue()]
						.setAggregation(mapping[rowVal].getAggregation());

			}

			// One plain ColInfo per break value is inserted at the front of the value list, in
			// mapping order.
			columnBreakValueCount = colBreakValues.size();
			for (int i = 0; i < columnBreakValueCount; i++) {
				rowVal = ((Integer) colBreakValues.elementAt(i)).intValue();
				ColInfo rowInfo = new ColInfo(mapping[rowVal].getMapping());
				rowInfo.setAggregation(mapping[rowVal].getAggregation());
				valueCol.insertElementAt(rowInfo, i);
			}
		}

		// infoCol keeps the mapping order, minus null and dropped entries.
		colInfo = convertVectorToColInfo(infoCol);
		breakColInfo = convertVectorToColInfo(breakCol);
		this.breakColIndex = convertVectorToInt(breakColIndex);
		this.breakColValueIndex = convertVectorToInt(colBreakValues);

		valColInfo = convertVectorToColInfo(valueCol);
		this.masterIndex = convertVectorToInt(masterIndex);

	}

	// useful function for getting the mapping for column break value
	private int getColumnBreakValueMapping() {
		// Returns the mapping of the first value column marked as a break value, or -1 when there
		// is none. getSQLType and getDataFormat use it for column-break headers.
		for (ColInfo element : valColInfo) {
			if (element.isColumnBreakValue()) {
				return element.getMapping();
			}
		}
		return -1;
	}

	// inserts the formulas
	private void insertFormula(ReportTable tbl) throws Exception {
		// Insert Formula
		if (reportType == CROSSTAB && !showColumnAggregation)
			return;
		// A cross tab with column aggregation hidden gets no aggregation cells at all.
		int rowBkFooterCount = tbl.countRowBreakFooter();
		double newY = tbl.getHeader().getHeight();
		double defaultCellHeight = ReportStyle.getDefaultCellHeight(reportStyle);

		// With aggregation in the header, the header grows by one default row, or by one row per
		// break value when values stack vertically.
		if (columnAggregationInHeader) {
			if (placeColumnBreakValueVertically())
				tbl.getHeader().setHeight(newY + defaultCellHeight * getColumnBreakValueCount());
			else
				tbl.getHeader().setHeight(newY + defaultCellHeight);

		}

		else if (placeColumnBreakValueVertically())
			tbl.getFooter().setHeight(defaultCellHeight * getColumnBreakValueCount());

		if (reportType == CROSSTAB) {

			CrossTabTable.insertCrossTabFormula(this, tbl, rowBkFooterCount, newY);
		}

		// insert the formulas
		ReportCell cell;
		int dataType;
		int colIndex;
		short aggr;

		// Holds the column texts already used, so a repeated column text makes createReportCell
		// switch to the index form of the formula.
		Vector<String> previousColNames = new Vector<String>();

		for (int i = 0; i < colInfo.length; i++) {
			// ignore column break, rowbreak, and column Break Value if
			// isShowRowAggregationGrandTotal is false
			if (colInfo[i].isColumnBreak() || colInfo[i].isRowBreak())
				continue;
			// Break value columns are skipped when the row grand total is hidden.
			if (!isShowRowAggregationGrandTotal() && colInfo[i].isColumnBreakValue())
				continue;
			// Turns the colInfo index into a table column index, then shifts it by one for a cross
			// tab whose grand total is hidden.
			colIndex = getTableColumn(i, tbl);
			if (!isShowRowAggregationGrandTotal() && isCrossTab())
				colIndex++;
			if ((tbl.getColumn(colIndex) == null) || !tbl.getColumn(colIndex).isVisible())
				continue;
			if (!colInfo[i].isVisible())
				continue;

			// Columns without aggregation get no formula cell.
			aggr = colInfo[i].getAggregation();
			if (aggr == 0)
				continue;
			// A formula column supplies its own data type; a mapped column uses the original type
			// of its data.
			if (colInfo[i].getFormulaObj() != null) {
				dataType = colInfo[i].getDataType();
			} else
				dataType = colData[colInfo[i].getMapping()].getOriginalDataType();

			// The cell sits at the column's x. It goes in the table footer, or in the header below
			// its earlier height when aggregation is shown in the header.
			cell = createReportCell(tbl.getColumn(colIndex), colIndex, aggr, dataType, previousColNames, false);
			cell.setX(tbl.getColumn(colIndex).getX());
			if (!columnAggregationInHeader) {
				tbl.getFooter().addData(cell);
				cell.setY(tbl.getColumn(colIndex).getY());
			} else {
				cell.setY(newY + tbl.getColumn(colIndex).getY());
				tbl.getHeader().addData(cell);
			}

			// Each row-break footer, or header, gets its own copy of the aggregation cell.
			for (int j = 0; j < rowBkFooterCount; j++) {
				cell = createReportCell(tbl.getColumn(colIndex), colIndex, aggr, dataType, previousColNames, false);
				cell.setX(tbl.getColumn(colIndex).getX());
				cell.setY(tbl.getColumn(colIndex).getY());
				if (!columnAggregationInHeader)
					tbl.getRowBreakFooter(j).addData(cell);
				else
					tbl.getRowBreakHeader(j).addData(cell);
			}
			previousColNames.add(tbl.getColumn(colIndex).getText());
		}
	}

	//creates a new Report cell with a formula
	ReportCell createReportCell(ReportColumn column, int i, short aggr, int sqlType, Vector<String> previousColNames,
			boolean forFooterSection) {
		NewFormulaParser parser;
		String text;
		String name;

		// For the data types listed below, a non-positive aggregation becomes 1, so those cells
		// always aggregate. Other types keep the value given.
		int dataType = DataType.mapType(sqlType);
		switch (dataType) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 11:
		case 12:
		case 13:
			if (aggr <= 0)
				aggr = 1;
			break;
		default:
			break;
		}
		ReportCell cell = null;
		// The cell class follows the column class, so cross tab break cells keep their break
		// indexes.
		if (column instanceof ColumnBreakColumn)
			cell = new CBColumnFooter(((ColumnBreakColumn) column).getColBreakValueIndex());
		else if (column instanceof CBAggrColumn)
			cell = new CBAggrColFooter(((CBAggrColumn) column).getColBreakLevel(),
					((CBAggrColumn) column).getColBreakValueIndex());
		else
			cell = new ReportCell();
		// Outside cross tab the formula names the column by its text. Example: text "Unit Price"
		// gives the name AGGR[a]+"_Unit_Price" and the text AGGR[a]+"({Unit Price})". A cross tab,
		// or a text already used, gives AGGR[a]+"_COL5" and AGGR[a]+"(COL(5))" for index 5.
		if (reportType != CROSSTAB && !containsKey(column.getText(), previousColNames)) {
			name = (ColInfo.AGGR[aggr] + "_" + column.getText().replaceAll(" ", "_"));
			text = (ColInfo.AGGR[aggr] + "({" + column.getText() + "})");
		} else {
			name = ColInfo.AGGR[aggr] + "_COL" + i;
			text = ColInfo.AGGR[aggr] + "(COL(" + i + "))";
		}
		// The cell always gets this new Formula object, even when a formula with the same name
		// already exists.
		Formula theformula = new Formula(name, text);

		// A parse failure is only logged; the formula keeps its text without a parsed form.
		try {
			ByteArrayInputStream inputStream = new ByteArrayInputStream(text.getBytes("UTF-8"));
			InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
			parser = new NewFormulaParser(inputStreamReader);
			theformula.setFormula(parser.parse(formulas, getQueryParameters(), getFormulaParameters(), text));
		} catch (Exception e) {
			LOGGER.log(Level.FINEST, "Failed to process formula: " + text, e);
		}
		// Only the first formula with a given name enters the report list.
		if (!formulaExists(name)) {
			formulas.addElement(theformula);
		}
		// Works out the formula's data type now, against this report.
		theformula.getDatatype(this);
		cell.setFormulaObj(theformula);
		return cell;
	}

	// useful function for checking for key in the vector
	private boolean containsKey(String key, Vector<String> vec) {
		// A null list contains nothing; equality is exact.
		if (vec == null)
			return false;
		for (int i = 0; i < vec.size(); i++)
			if (key.equals(vec.elementAt(i)))
				return true;
		return false;
	}

	//-----------------------------------------
	// This method returns the table column index matching the specified
	// colInfo index for the passed table
	//-----------------------------------------
	public int getTableColumn(int colInfoIndex, ReportTable tbl) {
		// Only cross tab tables differ from the mapping order.
		if (reportType != CROSSTAB)
			return colInfoIndex;
		int i;
		// Column-break positions are the last getColumnBreakCount() entries of breakColIndex.
		// Example: one break at colInfo 2 expanded into 4 table columns; index 1 gives 1 and index
		// 2 gives 2.
		for (i = 0; i < getColumnBreakCount(); i++) {
			int colBreakIndex = breakColIndex[breakColIndex.length - getColumnBreakCount() + i];
			if (i == 0 && colInfoIndex <= colBreakIndex) {
				return colInfoIndex;
			}
			if (colInfoIndex <= colBreakIndex) {
				return colInfoIndex + tbl.getColumnBreakColumnCount() - i;
			}
		}
		// An index after every column break moves right by the expansion. In the example, index 3
		// gives 3 + 4 - 1 = 6, less the break value count when the row grand total is hidden.
		int temp = colInfoIndex + tbl.getColumnBreakColumnCount() - getColumnBreakCount();
		if (!showRowAggregationGrandTotal) {
			temp -= columnBreakValueCount;
		}
		return temp;
	}

	// converts vector to ColInfo array
	private ColInfo[] convertVectorToColInfo(Vector<ColInfo> vec) {
		// Keeps vector order.
		ColInfo[] temp = new ColInfo[vec.size()];
		for (int i = 0; i < vec.size(); i++)
			temp[i] = vec.elementAt(i);
		return temp;
	}

	// converts vector to int array
	private int[] convertVectorToInt(Vector<Integer> vec) throws Exception {
		// Unboxes each Integer in order.
		int[] temp = new int[vec.size()];
		for (int i = 0; i < vec.size(); i++)
			temp[i] = vec.elementAt(i).intValue();
		return temp;
	}

	//----------------  PUBLIC METHODS -----------------------------------

	/**
	 *  Creates and returns a new {@link ColInfo ColInfo []} by appending passed
	 *  {@link ColInfo ColInfo} at end of previous {@link ColInfo ColInfo []}
	 *  array. It will be usefull before calling
	 *  {@link #updateColInfo(ColInfo [], boolean) updateColInfo(ColInfo [], boolean)}
	 *  method .
	 *  @param newCol The {@link ColInfo ColInfo} object to be added
	 *                with the existing {@link #colInfo ColInfo[]} list.
	 *  @return The {@link ColInfo ColInfo[]} list after appending new element
	 *          at end of {@link #colInfo ColInfo []} list.
	 *  @see #getNewColInfoSet(ColInfo [], ColInfo, int) getNewColInfoSet(ColInfo [], ColInfo, int)
	 */
	public ColInfo[] getNewColInfoSet(ColInfo newCol)
	{
		// Appends at the end, or replaces a column whose formula has the same name.
		return getNewColInfoSet(newCol, colInfo.length);
	}

	/**
	 *  Creates and returns a new {@link ColInfo ColInfo [] } by inserting passed
	 *  {@link ColInfo ColInfo} at passed position.
	 *  It will be usefull before calling
	 *  {@link #updateColInfo(ColInfo [], boolean) updateColInfo(ColInfo [], boolean)}
	 * method .
	 *  @param newCol The {@link ColInfo ColInfo} object to be added
	 *                with the existing {@link #colInfo ColInfo []} list.
	 *  @param index postion index of new elements in {@link #colInfo ColInfo []} .
	 *  @return The {@link ColInfo ColInfo[]} list after inserting new element
	 *          at passed position.
	 *  @see #getNewColInfoSet(ColInfo) getNewColInfoSet(ColInfo)
	 */
	public ColInfo[] getNewColInfoSet(ColInfo newCol, int index) {
		// Inserts at index, or replaces by formula name, in a copy of colInfo; colInfo itself is
		// not changed.
		return getNewColInfoSet(colInfo, newCol, index);
	}

	/**
	 *  Creates and returns a new {@link ColInfo ColInfo [] } by adding all formula Type
	 *  {@link ColInfo} object from passed ColInfoSet.
	 *  @param fColInfo The {@link ColInfo ColInfo[]} set containing all newly
	 *                  added {@link ColInfo} object with existing
	 *                  {@link #colInfo ColInfo[]} list.
	 */
	public ColInfo[] addFormulaColumn(ColInfo[] fColInfo)
	{
		// Unlike the static form this does not reorder; it only appends, or replaces by name, each
		// formula column of fColInfo.
		ColInfo[] newColInfo = colInfo;
		for (ColInfo element : fColInfo) {
			if (element.getMapping() < 0)
				newColInfo = getNewColInfoSet(newColInfo, element, newColInfo.length);
		}
		return newColInfo;
	}

	/**
	 *  Appends the new {@link ColInfo ColInfo} object at the end of the existing
	 *  {@link #colInfo ColInfo []} and updates the report with the new set.
	 *  @param newCol new Object added to the {@link #colInfo ColInfo[]}.
	 *  @param adjustCrossTabForColumnCount whether a cross tab is adjusted for
	 *  the column count
	 */
	public Report addColInfo(ColInfo newCol, boolean adjustCrossTabForColumnCount)
	{
		// Returns a new Report built with the added column; this report is left unchanged, so
		// callers must use the result.
		return updateColInfo(getNewColInfoSet(newCol, colInfo.length), false, adjustCrossTabForColumnCount);
	}

	/**
	 *  Adds the one new {@link ColInfo ColInfo} object at passed index.
	 *  @param newCol new Object added to the {@link #colInfo ColInfo[]}.
	 *  @param index postion index of new element in {@link #colInfo ColInfo[]}.
	 */
	public Report addColInfo(ColInfo newCol, int index)
	{
		// Column headers are not adjusted in this variant.
		return updateColInfo(getNewColInfoSet(newCol, index), false);
	}

	/**
	 *  Update the previous {@link #colInfo ColInfo[]} by new set of
	 *  {@link #colInfo ColInfo[]}.
	 *  @param colInfo new set of all  {@link #colInfo ColInfo[]}
	 *  @param adjustColHeader whether column header will be adjusted or not.
	 */
	public Report updateColInfo(ColInfo[] colInfo, boolean adjustColHeader) {
		// Adjusts cross tab for column count by default.
		return updateColInfo(colInfo, adjustColHeader, true);
	}

	
	/**
	 * @param colInfo array of column info	
	 * @return report object that can used to compute column size 
	 */
	public Report updateColInfo(ColInfo[] colInfo, boolean adjustColHeader, boolean adjustCrossTabForColumnCount) {
		// The new report shares colData. The cross tab flags and sort state are copied before
		// createTable, because the table constructors and formatColInfo read them.
		Report newReport = new Report(colData);
		/* set the sort parameter */
		newReport.colDataSorted = colDataSorted;
		newReport.recIndex = recIndex;
		newReport.reOrderColumns = reOrderColumns;
		newReport.showRowAggregationGrandTotal = showRowAggregationGrandTotal;
		newReport.showColumnAggregation = showColumnAggregation;
		newReport.crossTabFreeForm = crossTabFreeForm;
		newReport.columnAggregationInHeader = columnAggregationInHeader;
		newReport.showRowAggregationSubtotal = showRowAggregationSubtotal;
		newReport.rowAggregationSubtotalOnLeft = rowAggregationSubtotalOnLeft;
		newReport.alignCrossTabColBkValHori = alignCrossTabColBkValHori;		
		
		// Builds a design-mode table without formatting; copy then brings in this report's layout.
		newReport.createTable (getReportType(), colInfo, false, true);
		// The cross tab column-count adjustment depends on the flag given.
		newReport.copy (this, adjustColHeader, adjustCrossTabForColumnCount);
		return newReport;
	}

	/**
	 * this method is used to copy everything for report
	 *
	 * @param _report Report object to copy from
	 */
	private void copy(Report _report) {
		// Adjusts headers, cross tab column count and visibility by default.
		copy(_report, true);
	}

	private void copy(Report _report, boolean adjustColHeader) {
		copy(_report, adjustColHeader, true);
	}
	
	private void copy(Report _report, boolean adjustColHeader, boolean adjustCrossTabForColumnCount) {
		copy(_report, adjustColHeader, adjustCrossTabForColumnCount, true);
	}
	
	private void copy(Report _report, boolean adjustColHeader, boolean adjustCrossTabForColumnCount, boolean copyVisible) {
		// Marks this report as a copy, so finalize will not clean up data it shares with the
		// source.
		this.isCopy = true;
		
		// Runs before the tables are loaded so matching row breaks keep their fit-group settings.
		copyFitGroupColInfo(this.colInfo, _report.colInfo);
		
		/* copy the report name */
		name = _report.name;
		filename = _report.filename;

		/* copy report sections */
		pageHeader.copy(_report.getPageHeader());
		// The sections are copied as elements, while the data-source fields below are shared
		// references.
		reportHeader.copy(_report.getReportHeader());
		reportFooter.copy(_report.getReportFooter());
		pageFooter.copy(_report.getPageFooter());
		// Must follow the section copies so the copied elements point back to this report.
		setGridLineLink(); // retain grid line link if there's one
		
		pageWidth = _report.pageWidth;
		pageHeight = _report.pageHeight;
		leftMargin = _report.leftMargin;
		rightMargin = _report.rightMargin;
		topMargin = _report.topMargin;
		bottomMargin = _report.bottomMargin;
		orientation = _report.orientation;

		// Data source, parameters and templates are shared with the source, not cloned.
		sourceData = _report.sourceData;
		originalSourceData = _report.originalSourceData;
		dbInfo = _report.dbInfo;
		parameters = _report.parameters;
		queryParameters = _report.getQueryParameters();
		formulaParameters = _report.formulaParameters;
		subQueryParamTable = _report.subQueryParamTable;
		subFormulaParamTable = _report.subFormulaParamTable;
		queryFilename = _report.queryFilename;
		queryFileInfo = _report.queryFileInfo;
		sourceFile = _report.sourceFile;
		xmlFileQueryInfo = _report.xmlFileQueryInfo;
		jndiName = _report.jndiName;
		homeName = _report.homeName;
		remoteName = _report.remoteName;
		selectedMethodName = _report.selectedMethodName;
		selectedMethodParamVal = _report.selectedMethodParamVal;
		environment = _report.environment;
		soapInfo = _report.soapInfo;
		sfQueryInfo = _report.sfQueryInfo;
		excelInfo = _report.excelInfo;
		
		olapRS = _report.olapRS;
		mondrianConnectionString = _report.mondrianConnectionString;
		MDXQuery = _report.MDXQuery;
		xmlaURI = _report.xmlaURI;
		xmlaDataSource = _report.xmlaDataSource;
		xmlaCatalog = _report.xmlaCatalog;
		rowBreakAggrIncluded = _report.rowBreakAggrIncluded;
		colBreakAggrIncluded = _report.colBreakAggrIncluded;
		keepDataSourceOrder = _report.keepDataSourceOrder;

		sourceList = _report.sourceList;
		sourceType = _report.sourceType;
		doTranspose = _report.doTranspose;
		transposeColList = _report.transposeColList;
		isTransposed = _report.isTransposed;
		transposeCol = _report.transposeCol;
		originalColDataFromMemSource = _report.originalColDataFromMemSource;

		timeZone = _report.timeZone;
		locale = _report.locale;
		formula = _report.formula;
		column = _report.column;
		labelSetting = _report.labelSetting;
		imageSetting = _report.imageSetting;
		chartSetting = _report.chartSetting;
		columnHeaderSetting = _report.columnHeaderSetting;
		titleSetting = _report.titleSetting;
		stringFormulaSetting = _report.stringFormulaSetting;
		logicFormulaSetting = _report.logicFormulaSetting;
		numericFormulaSetting = _report.numericFormulaSetting;
		timeFormulaSetting = _report.timeFormulaSetting;

		stringColumnSetting = _report.stringColumnSetting;
		logicColumnSetting = _report.logicColumnSetting;
		numericColumnSetting = _report.numericColumnSetting;
		timeColumnSetting = _report.timeColumnSetting;
		barcodeColumnSetting = _report.barcodeColumnSetting;

		this.fontMapping = _report.fontMapping;
		this.richTextFonts = _report.richTextFonts;

		this.reOrderColumns = _report.reOrderColumns;
		this.showRowAggregationGrandTotal = _report.showRowAggregationGrandTotal;
		this.showColumnAggregation = _report.showColumnAggregation;
		this.crossTabFreeForm = _report.crossTabFreeForm;
		this.columnAggregationInHeader = _report.columnAggregationInHeader;
		this.showRowAggregationSubtotal = _report.showRowAggregationSubtotal;
		this.rowAggregationSubtotalOnLeft = _report.rowAggregationSubtotalOnLeft;
		this.alignCrossTabColBkValHori = _report.alignCrossTabColBkValHori;
		this.subFilesTable = _report.subFilesTable;
		
		this.useBackupData = _report.useBackupData;

		// The templates in this order are what the section copy methods apply to their cells.
		final ReportCell[] globalFormatTemplates = new ReportCell[5];
		globalFormatTemplates[0] = stringFormulaSetting;
		globalFormatTemplates[1] = columnHeaderSetting;
		globalFormatTemplates[2] = logicFormulaSetting;
		globalFormatTemplates[3] = numericFormulaSetting;
		globalFormatTemplates[4] = timeFormulaSetting;

		// A non-zero mismatch means the cross tab column count changed with the new data.
		// separatingIndex marks where old and new columns split. Example: breaks start at 2, 5
		// expanded columns, mismatch +2 gives 2 + 5 - 2 = 5.
		int columnCountMismatch = 0;
		int separatingIndex = -1;
		Vector<ReportColumn> columns = null;
		try {
			if (this.reportType == CROSSTAB
					&& adjustCrossTabForColumnCount) {

				ReportTable tbl = this.getReportTables()
						.elementAt(0);
				// The new table's column count minus the source's; positive means more columns
				// now.
				columnCountMismatch = tbl.getColumnCount()
						- (_report.getReportTables()
								.elementAt(0)).getColumnCount();
				// The source columns are kept only when the counts differ, so header and footer
				// cells can be placed again.
				if (columnCountMismatch != 0) {
					separatingIndex = tbl.getStartOfColumnBreakColumn()
							+ tbl.getColumnBreakColumnCount()
							- columnCountMismatch;
					columns = _report.getReportTables().elementAt(0)
							.getColumns();
				}
			}
		} catch (final Exception ex) {
			// Catch exception on crosstab specific parameters so that other
			// loading will not be affected by any potential error.
			LOGGER.log(Level.FINEST,
					"Failed to load crosstab-specific parameters", ex);
			columnCountMismatch = 0;
			separatingIndex = -1;
			columns = null;
		}

		// A fixed-field cross tab always needs the source columns for the section copy, even
		// without a mismatch.
		if (columns == null) {
			if (this.reportType == CROSSTAB
					&& isCrossTabFixedField()) {
				columns = _report.getReportTables().elementAt(0).getColumns();
			}
		}

		// Only the tables both reports have are copied, paired by index.
		final int len = getReportTables().size() <= _report.getReportTables()
				.size() ? getReportTables().size() : _report.getReportTables()
				.size();

		for (int i = 0; i < len; i++) {

			// Global formats are applied before loadTable brings in the source's column settings.
			getReportTables().elementAt(i).applyGlobalFormatToColumns(column);

			getReportTables().elementAt(i)
					.loadTable(
							_report.getReportTables().elementAt(i),
							true, 
							separatingIndex,
							showRowAggregationGrandTotal, true, copyVisible,
							globalFormatTemplates,reportType);
			// Places the columns again using the source table and the split point.
			getReportTables().elementAt(i).adjustColumnXPos(
					_report.getReportTables().elementAt(i),
					separatingIndex, this);
			int[] fieldsCount = null;
			boolean isRowAggregationSubtotalOnLeft = false;
			boolean isShowRowAggregationSubtotal = true;

			// Cross tab section copies need the field counts and subtotal placement, read from the
			// new table's own report.
			if (this.reportType == CROSSTAB) {
				fieldsCount = ((CrossTabTable) getReportTables()
						.elementAt(i)).getFieldsCount();
				isRowAggregationSubtotalOnLeft = ((CrossTabTable) getReportTables()
						.elementAt(i)).mData.report
						.isRowAggregationSubtotalOnLeft();
				isShowRowAggregationSubtotal = ((CrossTabTable) getReportTables()
						.elementAt(i)).mData.report.isShowRowAggregationSubtotal();
			}
			final ReportTable reportTable =
				getReportTables().elementAt(i);
			// Cross tab headers and footers are copied through their own section classes, with the
			// extra cross tab arguments.
			if (reportTable instanceof CrossTabTable) {
				final CrossTabTable crossTabTable =  (CrossTabTable) reportTable;
				crossTabTable.getCrossTabHeader().copy(
						_report.getReportTables().elementAt(i)
								.getHeader(),
						columnCountMismatch,
						separatingIndex,
						columns,
						globalFormatTemplates,
						false,
						false,
						true, true, false, fieldsCount,
						isRowAggregationSubtotalOnLeft,
						isShowRowAggregationSubtotal,
						null,
						getReportTables().elementAt(i).getColumns());

				// find the x range of the visible column headers
				ReportCell[] cells =
					crossTabTable.getCrossTabHeader().getData();
				// After the loop, firstX is the first non-zero x and latestX the last x among
				// visible column headers, leaving out the cell whose ID ends in FORM0.
				double latestX = 0;
				double firstX = 0;


				// The logic to set maximum X of grid area.
				for (final ReportCell cell: cells) {

					if (!cell.isVisible()) {
						continue;
					}

					if (cell instanceof CBColumnHeader || 
							(cell instanceof ColumnHeader && 
							 !cell.getCustomID().endsWith("FORM0"))) {
						latestX = cell.getX();
						if (firstX == 0) {
							firstX = cell.getX();
						}
					}

				}

				// The footer copy uses the same split and column lists as the header.
				crossTabTable.getCrossTabFooter()
					.copy(
							(_report.getReportTables()
									.elementAt(i)).getFooter(),
									columnCountMismatch,
									separatingIndex, columns, globalFormatTemplates,
									false,
									false,
									true, true, false, fieldsCount,
									isRowAggregationSubtotalOnLeft,
									isShowRowAggregationSubtotal,
									null,
									getReportTables().elementAt(i).getColumns());
				cells = crossTabTable.getCrossTabFooter().getData();
				for (final ReportCell cell: cells) {
					if (cell.getID().contains("_FTR_FORM")
							&& !(cell.getX() > latestX) && cell.getX() < firstX) {
					}
				}


			} else {
				reportTable.getHeader().copy(
						_report.getReportTables().elementAt(i)
								.getHeader(),
						columnCountMismatch,
						separatingIndex,
						columns,
						globalFormatTemplates,
						false,
						false,
						true, true, false,
						fieldsCount,
						null,
						getReportTables().elementAt(i).getColumns());
				reportTable.getFooter().copy(
						_report.getReportTables().elementAt(i)
								.getFooter(),
						columnCountMismatch,
						separatingIndex,
						columns,
						globalFormatTemplates,
						false,
						false,
						true, true, false,
						fieldsCount,
						null,
						getReportTables().elementAt(i).getColumns());

			}

			getReportTables().elementAt(i).copyGuideLineElts(_report);
		}
		// These settings are copied once every table is loaded.
		this.nullDataOption = _report.nullDataOption;
		this.isApplyBoundSelected = _report.isApplyBoundSelected();
		this.isHeadTagIncluded = _report.isHeadTagIncluded();
		this.isBackgroundTagIncluded = _report.isBackgroundTagIncluded();
		this.stringCustomizer = _report.getStringCustomizer();
		// The drill-down tree and sub-report lists are shared, not copied.
		currentNode = _report.currentNode;
		parentNode = _report.parentNode;
		rootNode = _report.rootNode;
		subReports = _report.subReports;
		subReportArray = _report.subReportArray;
		this.sideBySideLayout = _report.sideBySideLayout;
		// setColumnWrap applies its type rules, so some report types end with no wrap.
		setColumnWrap(_report.getColumnWrap());

		this.forExportOnly = _report.forExportOnly;
		this.exportToMultiPages = _report.exportToMultiPages;
		this.exportToSingleWPagination = _report.exportToSingleWPagination;
		this.isExpandAndCollapseEnabled = _report.isExpandAndCollapseEnabled;
		this.isDefaultToExpandAll = _report.isDefaultToExpandAll;
		this.usingIE55DHTMLRendering = _report.usingIE55DHTMLRendering;
		this.centerDHTMLReport = _report.centerDHTMLReport;
		this.useStyleSheet = _report.useStyleSheet;
		this.externalCSS = _report.externalCSS;
		this.exportEncoding = _report.exportEncoding;
		this.htmlCharset = _report.htmlCharset;

		this.rtfEncoding = _report.rtfEncoding;
		this.useAllColorsForRTF = _report.useAllColorsForRTF;
		this.htmlTitle = _report.htmlTitle;

		this.exportDelim = _report.exportDelim;
		this.exportNewlineDelim = _report.exportNewlineDelim;

		/* copy formulas and scripts */
		this.addFormulas(_report.formulas);
		this.addScripts(_report.scripts);
		// The source's query file bytes are shared.
		this.dbSourceType = _report.dbSourceType;  //load database type
		this.queryFileBytes = _report.queryFileBytes;  

		this.backgroundColor = _report.backgroundColor;
		this.backgroundImage = _report.backgroundImage;

		// adjust header and footer formulas if column count is different
		if ((colInfo.length != _report.colInfo.length || columnCountMismatch != 0) && adjustColHeader) {
			adjustHeaderFormulas();
			adjustFooterFormulas();
		}
		this.topN = _report.topN;
		this.ascending = _report.ascending;
		
		/** header and footer parameter */
		this.hasTitle = _report.hasTitle;
		this.hasLogo = _report.hasLogo;
		this.hasPageNumber = _report.hasPageNumber;
		this.hasDate = _report.hasDate;
		this.reportTitle = _report.reportTitle;
		this.logofile = _report.logofile;
		this.logoPos = _report.logoPos;
		this.pageNumberFormat = _report.pageNumberFormat;
		this.pageNumberPos = _report.pageNumberPos;
		this.dateFormat = _report.dateFormat;
		this.datePos = _report.datePos;
		
		/** report style */
		this.reportStyle = _report.reportStyle;
		this.customStyleFile= _report.customStyleFile;
		this.vGuideLines = _report.vGuideLines;
		this.hGuideLines = _report.hGuideLines;
		this.showFormulaNameSelected = _report.showFormulaNameSelected;	// flag to show/hide formula
		this.showCellOutline = _report.showCellOutline;
		this.previewSecurityLevel = _report.previewSecurityLevel;
		this.securityQueryParameterMap = _report.securityQueryParameterMap;
		this.snapToGrid = _report.snapToGrid;
		this.gridStepSize = _report.gridStepSize;
		this.cmGridStepSize= _report.cmGridStepSize;
		/** adjust font flag */
		this.isAdjustFont = _report.isAdjustFont;
		/* HypL data source */
		this.registryID = _report.registryID;
		this.dataSourceID = _report.dataSourceID;
		this.dataSourceLoc= _report.dataSourceLoc;
		this.isDynamicExport = _report.isDynamicExport;
		this.serverName = _report.serverName;
		this.servletRunnerPort = _report.servletRunnerPort;
		/* for retain Dynamic HTML related settings. */
		this.setDynamicExport(_report.isDynamicExport, _report.relativeUrlToServlets());
		this.isHttpsDynamicExport = _report.isHttpsDynamicExport;
		this.httpsServerName = _report.httpsServerName;
		this.httpsServletRunnerPort = _report.httpsServletRunnerPort;
		this.drawBeforeDisplay = _report.drawBeforeDisplay;
		this.limitSubReportQueryExecution = _report.limitSubReportQueryExecution;
		this.isPrevParamPrompt = _report.isPrevParamPrompt;

		/* for retaining drill down parameters. */
		this.drillDownConn = _report.drillDownConn;
		this.databaseInfo = _report.databaseInfo;
		this.servletDirectory = _report.servletDirectory;
		/* order offset for drilldown sort*/
		this.order_offset = _report.order_offset;
		this.backupQuery = _report.backupQuery;

		this.replaceColumnInfoURI = _report.replaceColumnInfoURI;
		// After a cross tab adjustment, style 1 or 3 is applied again to the first table through
		// ReportStyle2 or ReportStyle4.
		if (this.reportType == CROSSTAB
				&& adjustCrossTabForColumnCount) {
			ReportStyle style = null;
			if (this.reportStyle == 1) {
				style = new ReportStyle2();
			} else if (this.reportStyle == 3) {
				style = new ReportStyle4();
			}
			if (style != null) {
				style.reApplyStyle(
						this.getReportTables().elementAt(0),
						this.reportStyle);
			}
		}
		// The remaining viewer settings are copied last.
		this.subReportObject = _report.subReportObject;
		this.HTMLTarget = _report.HTMLTarget;
		this.isDHTMLViewerUsed = _report.isDHTMLViewerUsed;
		this.isApplyTemplateForDHTMLViewer = _report.isApplyTemplateForDHTMLViewer;
	}

	/**
	 * Imports formulas by default.
	 */
	public void copyReport(Report _report) {
		copyReport(_report, true);
	}

  /**
   * Copies the whole layout of _report into this report's existing tables.
   */
  public void copyReport(final Report _report, boolean isformulaimport) {
    applyReport(_report, true, isformulaimport);
  }

  private void applyReport(final Report _report, boolean copyRpt,
      boolean isformulaimport) {
    applyReport(_report, copyRpt, isformulaimport, false);
  }

  /**
   * Without the fixed-field-only mode.
   */
  public void applyReport(final Report _report, boolean copyRpt,
      boolean isformulaimport, boolean isUseBackupData) {
    applyReport(_report, copyRpt, isformulaimport, isUseBackupData, false);
  }

  public void moveFixedFieldCrossTabFormula(int newRPTPos) {
    // Positions: -1 none, 1 top (header), 0 bottom (footer), compared with the current flags.
    int NOF = -1;
    int TOP = 1;
    int BOTTOM = 0;

    // The current position comes from the stored flags: no aggregation, or header versus footer.
    int oldRPTPos = NOF;
    if (showColumnAggregation) {
      oldRPTPos = (columnAggregationInHeader) ? TOP : BOTTOM;
    }
    // Starting from no aggregation, only a warning is logged and no cells move, but the flags
    // below still change.
    if (newRPTPos != oldRPTPos) {
      //New column aggregation position
      if (oldRPTPos == NOF) {
        //From No aggregation to include on Top or Bottom
        LOGGER.warning("NOT IMPLEMENTED");
      }
      Vector<ReportTable> oldTables = getReportTables();
      int len = oldTables.size();
      // Moving from the footer: rows holding column-break footer cells move to the header, or are
      // removed when the new position is none.
      if (oldRPTPos == BOTTOM) {
        for (int i = 0; i < len; i++) {
          if (oldTables.elementAt(i) instanceof ReportMultiSectionTable) {
            ReportMultiSectionTable mTable = (ReportMultiSectionTable) oldTables.
                elementAt(i);
            if (newRPTPos == TOP) {
              updateFormula(mTable.getFooter(), mTable.getHeader(), false);
            } else { //No aggregation
              updateFormula(mTable.getFooter(), mTable.getHeader(), true);
            }
          }
        }
      } else if (oldRPTPos == TOP) {
        for (int i = 0; i < len; i++) {
          if (oldTables.elementAt(i) instanceof ReportMultiSectionTable) {
            ReportMultiSectionTable mTable = (ReportMultiSectionTable) oldTables.
                elementAt(i);
            if (newRPTPos == BOTTOM) {
              updateFormula(mTable.getHeader(), mTable.getFooter(), false);
            } else { //No aggregation
              updateFormula(mTable.getHeader(), mTable.getFooter(), true);
            }
          }
        }
      }
    }
    // The flags are written last, after the cells have moved.
    this.showColumnAggregation = (newRPTPos != NOF);
    this.columnAggregationInHeader = newRPTPos == TOP;

  }

  private void updateFormula(ReportSection src, ReportSection des,
      boolean removeOnly) {
    // Rows come from getTextCellForHTML, so a row moves as a whole once any of its cells is a
    // CBColumnFooter.
    Vector cellRows = src.getTextCellForHTML();

    for (int i = 0; i < cellRows.size(); i++) {
      ReportCell[] cells = (ReportCell[]) cellRows.elementAt(i);
      for (ReportCell cell : cells) {
        if (cell instanceof CBColumnFooter) {
          // The rest of the row is not checked again; the row has already moved.
          updateFormulaRow(src, des, cells, removeOnly);
          break;
        }
      }
    }
  }

  private void updateFormulaRow(ReportSection src, ReportSection des,
      ReportCell[] cells, boolean removeOnly) {
    // Cells go below the existing content of the destination. Example: cells 0.25 and 0.3 high
    // grow the destination by 0.3.
    double y = des.getMinHeight();
    double h = 0;
    for (ReportCell cell : cells) {
      src.removeData(cell);
      if (cell.getHeight() > h) {
        h = cell.getHeight();
      }
      // In remove-only mode the cells leave the source and are not placed anywhere.
      if (!removeOnly) { //Keep the section cell
        cell.setY(y);
        des.addData(cell);
      }
    }

    if (!removeOnly) {
      des.setHeight(des.getHeight() + h); //add the height
    }

    // The source shrinks only when its height stays positive.
    if (src.getHeight() - h > 0) {
      src.setHeight(src.getHeight() - h); //reduce
    }
  }

  /**
   * Applies only the fixed-field cross tab styling and leaves column layout as it is.
   */
  public void applyFixedFieldStyle(final Report _report,
      boolean copyRpt, boolean isformulaimport, boolean isUseBackupData) {
    applyReport(_report, copyRpt, isformulaimport, isUseBackupData, true);
  }

  /**
   * Copies a template report's layout and settings into this report's current tables. The
   * data-source fields are shared references, as in copy.
   */
  private void applyReport(final Report _report, boolean copyRpt,
      boolean isformulaimport, boolean isUseBackupData,
      boolean applyFixedFieldStyleOnly) {

    //Copy the fit group settings of matching columns
    copyFitGroupColInfo(colInfo, _report.colInfo);

    // Fit-group settings were taken over first, before the section and table copies.
    name = _report.name;
    // The negated copyRpt flag goes to every section copy.
    pageHeader.copy(_report.getPageHeader(), 0, -1,
        null, null, !copyRpt, false, true, isformulaimport);
    reportHeader.copy(_report.getReportHeader(), 0, -1,
        null, null, !copyRpt, false, true, isformulaimport);
    reportFooter.copy(_report.getReportFooter(), 0, -1,
        null, null, !copyRpt, false, true, isformulaimport);
    pageFooter.copy(_report.getPageFooter(), 0, -1,
        null, null, !copyRpt, false, true, isformulaimport);

    pageWidth = _report.pageWidth;
    pageHeight = _report.pageHeight;
    leftMargin = _report.leftMargin;
    rightMargin = _report.rightMargin;
    topMargin = _report.topMargin;
    bottomMargin = _report.bottomMargin;
    orientation = _report.orientation;

    sourceData = _report.sourceData;
    originalSourceData = _report.originalSourceData;
    dbInfo = _report.dbInfo;
    parameters = _report.parameters;
    queryParameters = _report.getQueryParameters();
    formulaParameters = _report.formulaParameters;
    subQueryParamTable = _report.subQueryParamTable;
    subFormulaParamTable = _report.subFormulaParamTable;
    queryFilename = _report.queryFilename;
    queryFileInfo = _report.queryFileInfo;
    sourceFile = _report.sourceFile;

    xmlFileQueryInfo = _report.xmlFileQueryInfo;
    jndiName = _report.jndiName;
    homeName = _report.homeName;
    remoteName = _report.remoteName;
    selectedMethodName = _report.selectedMethodName;
    selectedMethodParamVal = _report.selectedMethodParamVal;
    environment = _report.environment;

    soapInfo = _report.soapInfo;
    sfQueryInfo = _report.sfQueryInfo;
    excelInfo = _report.excelInfo;

    olapRS = _report.olapRS;
    mondrianConnectionString = _report.mondrianConnectionString;
    MDXQuery = _report.MDXQuery;
    xmlaURI = _report.xmlaURI;
    xmlaDataSource = _report.xmlaDataSource;
    xmlaCatalog = _report.xmlaCatalog;

    rowBreakAggrIncluded = _report.rowBreakAggrIncluded;
    colBreakAggrIncluded = _report.colBreakAggrIncluded;
    keepDataSourceOrder = _report.keepDataSourceOrder;

    sourceList = _report.sourceList;
    sourceType = _report.sourceType;
    doTranspose = _report.doTranspose;
    transposeColList = _report.transposeColList;
    originalColDataFromMemSource = _report.originalColDataFromMemSource;
    isTransposed = _report.isTransposed;
    transposeCol = _report.transposeCol;
    timeZone = _report.timeZone;
    locale = _report.locale;
    formula = _report.formula;
    column = _report.column;

    labelSetting = _report.labelSetting;
    imageSetting = _report.imageSetting;
    chartSetting = _report.chartSetting;
    columnHeaderSetting = _report.columnHeaderSetting;
    titleSetting = _report.titleSetting;
    stringFormulaSetting = _report.stringFormulaSetting;
    logicFormulaSetting = _report.logicFormulaSetting;
    numericFormulaSetting = _report.numericFormulaSetting;
    timeFormulaSetting = _report.timeFormulaSetting;
    stringColumnSetting = _report.stringColumnSetting;
    logicColumnSetting = _report.logicColumnSetting;
    numericColumnSetting = _report.numericColumnSetting;
    timeColumnSetting = _report.timeColumnSetting;
    barcodeColumnSetting = _report.barcodeColumnSetting;
    fontMapping = _report.fontMapping;
    richTextFonts = _report.richTextFonts;

    // Scripts come along only when formulas are being imported.
    if (isformulaimport) {
      addScripts(_report.scripts);
    }

    Vector<ReportTable> newTables = getReportTables();
    Vector<ReportTable> oldTables = _report.getReportTables();
    // Only the tables both reports have are paired, by index.
    int len = (newTables.size() <= oldTables.size()) ?
        newTables.size() : oldTables.size();

    for (int i = 0; i < len; i++) {
      // In fixed-field mode global column formats are not touched.
      if(!applyFixedFieldStyleOnly)
      newTables.elementAt(i).applyGlobalFormatToColumns(column);
      if (newTables.elementAt(i) instanceof ReportMultiSectionTable) {
        ReportMultiSectionTable mTable =
            (ReportMultiSectionTable) newTables.elementAt(i);
        // The master section is kept aside because loading the table can replace it.
        ReportSection master = mTable.getMasterSection();
        ReportTable old = oldTables.elementAt(i);
        // A full apply loads the table and places columns again; fixed-field mode only restyles.
        if (!applyFixedFieldStyleOnly) {
          mTable.loadTable(old, isformulaimport, copyRpt, isUseBackupData,
              getReportType());
          mTable.adjustColumnXPos(old, -1,this);
        } else {
          mTable.loadFixedFieldTableStyle(old, isformulaimport, copyRpt,
              isUseBackupData, getReportType());
        }
        // Cross tab headers and footers are copied through their own classes, or only restyled in
        // fixed-field mode.
        if (mTable instanceof CrossTabTable) {
          CrossTabTable crossTabTable = (CrossTabTable) mTable;
          if (applyFixedFieldStyleOnly) {
            crossTabTable.getCrossTabHeader().applyStyleForFixedFieldSection(old.
                getHeader(), this.scripts.isEmpty() == false);
            crossTabTable.getCrossTabFooter().applyStyleForFixedFieldSection(old.
                getFooter(), this.scripts.isEmpty() == false);
          } else {
            crossTabTable.getCrossTabHeader().copy(old.getHeader(), 0, -1,
                old.getColumns(),
                null, !copyRpt, false,
                true, isformulaimport, isUseBackupData,
                ( (CrossTabTable) mTable).getFieldsCount(),
                isRowAggregationSubtotalOnLeft(),
                isShowRowAggregationSubtotal(), null,
                mTable.getColumns());
            crossTabTable.getCrossTabFooter().copy(old.getFooter(), 0, -1,
                old.getColumns(), null, !copyRpt, false,
                true, isformulaimport, isUseBackupData,
                ( (CrossTabTable) mTable).getFieldsCount(),
                isRowAggregationSubtotalOnLeft(),
                isShowRowAggregationSubtotal(), null,
                mTable.getColumns());
          }
        } else {
          mTable.getHeader().copy(old.getHeader(), 0, -1,
              null, null, !copyRpt, false,
              true, isformulaimport, isUseBackupData);

          mTable.getFooter().copy(old.getFooter(), 0, -1, null, null,
                                  !copyRpt, false, true, isformulaimport,
                                  isUseBackupData);
        }
        //Put back the Master Section
        mTable.setMasterSection(master);
      } else {
        // Other tables load directly; their master section is put back afterwards in the same way.
        ReportTable mTable = newTables.elementAt(i);
        ReportSection master = mTable.getMasterSection();
        mTable.loadTable( oldTables.elementAt(i),
                         isformulaimport, copyRpt);
        //Put back the Master Section
        mTable.setMasterSection(master);
      }
    }
    this.nullDataOption = _report.nullDataOption;
    this.isApplyBoundSelected = _report.isApplyBoundSelected();
    this.isHeadTagIncluded = _report.isHeadTagIncluded();
    this.isBackgroundTagIncluded = _report.isBackgroundTagIncluded();
    this.stringCustomizer = _report.getStringCustomizer();

    // COPY TREE INFO
    this.currentNode = _report.currentNode;
    this.parentNode = _report.parentNode;
    this.rootNode = _report.rootNode;

    this.subReports = _report.subReports;
    this.subReportArray = _report.subReportArray;
    this.subFilesTable = _report.subFilesTable;

    this.useBackupData = _report.useBackupData;

    //setup column wrap
    this.setColumnWrap(_report.getColumnWrap());
    this.forExportOnly = _report.forExportOnly;
    this.exportToMultiPages = _report.exportToMultiPages;
    this.exportToSingleWPagination = _report.exportToSingleWPagination;
    this.usingIE55DHTMLRendering = _report.usingIE55DHTMLRendering;
    this.isExpandAndCollapseEnabled = _report.isExpandAndCollapseEnabled;
    this.isDefaultToExpandAll = _report.isDefaultToExpandAll;
    this.centerDHTMLReport = _report.centerDHTMLReport;
    this.useStyleSheet = _report.useStyleSheet;
    this.externalCSS = _report.externalCSS;
    this.exportEncoding = _report.exportEncoding;
    this.htmlCharset = _report.htmlCharset;
    this.rtfEncoding = _report.rtfEncoding;
    this.useAllColorsForRTF = _report.useAllColorsForRTF;
    this.htmlTitle = _report.htmlTitle;
    // Formulas are always added, even when scripts are not.
    addFormulas(_report.formulas);

    this.dbSourceType = _report.dbSourceType;
    this.queryFileBytes = _report.queryFileBytes;
    this.backgroundColor = _report.backgroundColor;
    this.backgroundImage = _report.backgroundImage;

    /* Check if the column count of the main table changes between the current
     * report and report being applied. If it has, then we need to adjust the
     * formulas. */
    if (!applyFixedFieldStyleOnly) {
      // A cross tab column-count change, or a different mapping length, means header and footer
      // formulas must be adjusted.
      boolean columnCountMismatch = false;
      try {
        // A missing first table ends in the catch and leaves the mismatch false.
        if (this.reportType == CROSSTAB) {
          columnCountMismatch = (this.getReportTables().elementAt(0).
                                 getColumnCount() !=
                                 _report.getReportTables().elementAt(0).
                                 getColumnCount());
        }
      } catch (Exception e) {
      /* most likely because ArrayOutOfBounds exception was encountered. */
        LOGGER.log(Level.FINEST, "Failed to set columnCountMismatch", e);
      }
      if (this.colInfo.length != _report.colInfo.length || columnCountMismatch) {
        adjustHeaderFormulas();
        adjustFooterFormulas();
      }
    }

    this.topN = _report.topN;
    this.ascending = _report.ascending;

    /* SPECIAL FIELDS FOR AUTO-GENERATION */
    this.hasTitle = _report.hasTitle;
    this.hasLogo = _report.hasLogo;
    this.hasPageNumber = _report.hasPageNumber;
    this.hasDate = _report.hasDate;
    this.reportTitle = _report.reportTitle;
    this.logofile = _report.logofile;
    this.logoPos = _report.logoPos;
    this.pageNumberFormat = _report.pageNumberFormat;
    this.pageNumberPos = _report.pageNumberPos;
    this.dateFormat = _report.dateFormat;
    this.datePos = _report.datePos;
    this.reportStyle = _report.reportStyle;
    this.customStyleFile = _report.customStyleFile;
    this.vGuideLines = _report.vGuideLines;
    this.hGuideLines = _report.hGuideLines;
    this.showFormulaNameSelected = _report.showFormulaNameSelected;

    this.showCellOutline = _report.showCellOutline;

    this.previewSecurityLevel = _report.previewSecurityLevel;
    this.securityQueryParameterMap = _report.securityQueryParameterMap;

    this.snapToGrid = _report.snapToGrid;
    this.gridStepSize = _report.gridStepSize;
    this.cmGridStepSize = _report.cmGridStepSize;
    this.isAdjustFont = _report.isAdjustFont;
    this.registryID = _report.registryID;
    this.dataSourceID = _report.dataSourceID;
    this.dataSourceLoc = _report.dataSourceLoc;

    this.limitSubReportQueryExecution = _report.limitSubReportQueryExecution;

    //Retain previous info
    this.order_offset = _report.order_offset;
    this.isPrevParamPrompt = _report.isPrevParamPrompt;
  }

  /**
   * Copies the sections and tables as well.
   */
  public void deepCopy(final Report _report) {
    deepCopy(_report, false);
  }

    /**
     * With reUseTable false, sections and tables are deep copied. Many other fields are shared
     * references, including the formulas and scripts vectors, so adding to one report's list
     * changes the other's.
     */
    public void deepCopy(Report _report, boolean reUseTable) {
        isCopy = true;
        // Skipped when the constructor shared the source's sections and tables.
        if (!reUseTable) {
            copyFitGroupColInfo(colInfo, _report.colInfo);

            // Tables are paired by index up to the shorter list, and each pair copies its header
            // and footer too.
            this.pageHeader.deepCopy(_report.getPageHeader());
            this.reportHeader.deepCopy(_report.getReportHeader());
            Vector<ReportTable> tables = this.getReportTables();
            int len = (tables.size() <= _report.getReportTables().size()) ? tables.size() : _report
                    .getReportTables().size();
            for (int i = 0; i < len; i++) {
                if (tables.elementAt(i) instanceof ReportMultiSectionTable) {
                    ((ReportMultiSectionTable) tables.elementAt(i))
                            .deepCopy(_report.getReportTables().elementAt(i));
                } else {
                    tables.elementAt(i).deepCopy(_report.getReportTables().elementAt(i));
                }
                tables.elementAt(i).getHeader()
                        .deepCopy((_report.getReportTables().elementAt(i)).getHeader());
                tables.elementAt(i).getFooter()
                        .deepCopy((_report.getReportTables().elementAt(i)).getFooter());
            }
            this.reportFooter.deepCopy(_report.getReportFooter());
            this.pageFooter.deepCopy(_report.getPageFooter());
        }

        this.name = _report.name;
        this.filename = _report.filename;
        // Runs whether or not the sections were copied, so every element points back to this
        // report.
        setGridLineLink();
        this.pageWidth = _report.pageWidth;
        this.pageHeight = _report.pageHeight;
        this.leftMargin = _report.leftMargin;
        this.rightMargin = _report.rightMargin;
        this.topMargin = _report.topMargin;
        this.bottomMargin = _report.bottomMargin;
        this.orientation = _report.orientation;
        this.sourceData = _report.sourceData;
        this.originalSourceData = _report.originalSourceData;
        this.dbInfo = _report.dbInfo;
        this.parameters = _report.parameters;
        this.queryParameters = _report.getQueryParameters();
        this.formulaParameters = _report.formulaParameters;
        this.subQueryParamTable = _report.subQueryParamTable;
        this.subFormulaParamTable = _report.subFormulaParamTable;
        this.queryFilename = _report.queryFilename;
        this.queryFileInfo = _report.queryFileInfo;
        this.sourceFile = _report.sourceFile;
        this.xmlFileQueryInfo = _report.xmlFileQueryInfo;
        this.jndiName = _report.jndiName;
        this.homeName = _report.homeName;
        this.remoteName = _report.remoteName;
        this.selectedMethodName = _report.selectedMethodName;
        this.selectedMethodParamVal = _report.selectedMethodParamVal;
        this.environment = _report.environment;
        this.soapInfo = _report.soapInfo;
        this.sfQueryInfo = _report.sfQueryInfo;
        this.excelInfo = _report.excelInfo;
        this.olapRS = _report.olapRS;
        this.mondrianConnectionString = _report.mondrianConnectionString;
        this.MDXQuery = _report.MDXQuery;
        this.xmlaURI = _report.xmlaURI;
        this.xmlaDataSource = _report.xmlaDataSource;
        this.xmlaCatalog = _report.xmlaCatalog;
        this.rowBreakAggrIncluded = _report.rowBreakAggrIncluded;
        this.colBreakAggrIncluded = _report.colBreakAggrIncluded;
        this.keepDataSourceOrder = _report.keepDataSourceOrder;
        this.sourceList = _report.sourceList;
        this.sourceType = _report.sourceType;
        this.doTranspose = _report.doTranspose;
        this.transposeColList = _report.transposeColList;
        this.originalColDataFromMemSource = _report.originalColDataFromMemSource;
        this.timeZone = _report.timeZone;
        this.locale = _report.locale;

        // Each template is copied into this report's own object, so later template edits do not
        // affect the source.
        this.labelSetting.deepCopy(_report.labelSetting);
        this.chartSetting.deepCopy(_report.chartSetting);
        this.imageSetting.deepCopy(_report.imageSetting);
        this.columnHeaderSetting.deepCopy(_report.columnHeaderSetting);
        this.titleSetting.deepCopy(_report.titleSetting);
        this.stringFormulaSetting.deepCopy(_report.stringFormulaSetting);
        this.logicFormulaSetting.deepCopy(_report.logicFormulaSetting);
        this.numericFormulaSetting.deepCopy(_report.numericFormulaSetting);
        this.timeFormulaSetting.deepCopy(_report.timeFormulaSetting);
        this.stringColumnSetting.deepCopy(_report.stringColumnSetting);
        this.logicColumnSetting.deepCopy(_report.logicColumnSetting);
        this.numericColumnSetting.deepCopy(_report.numericColumnSetting);
        this.timeColumnSetting.deepCopy(_report.timeColumnSetting);
        this.barcodeColumnSetting.deepCopy(_report.barcodeColumnSetting);

        this.fontMapping = _report.fontMapping;
        this.richTextFonts = _report.richTextFonts;
        this.nullDataOption = _report.nullDataOption;
        this.isApplyBoundSelected = _report.isApplyBoundSelected();
        this.isHeadTagIncluded = _report.isHeadTagIncluded();
        this.isBackgroundTagIncluded = _report.isBackgroundTagIncluded();

        this.stringCustomizer = _report.getStringCustomizer();

        this.currentNode = _report.currentNode;
        this.parentNode = _report.parentNode;
        this.rootNode = _report.rootNode;
        // The drill-down tree and sub-report lists are shared.
        this.subReports = _report.subReports;
        this.subReportArray = _report.subReportArray;
        this.subFilesTable = _report.subFilesTable; // For export
        this.useBackupData = _report.useBackupData;

        this.sideBySideLayout = _report.sideBySideLayout;
        this.reOrderColumns = _report.reOrderColumns;
        this.showRowAggregationGrandTotal = _report.showRowAggregationGrandTotal;
        this.showColumnAggregation = _report.showColumnAggregation;
        this.crossTabFreeForm = _report.crossTabFreeForm;
        this.columnAggregationInHeader = _report.columnAggregationInHeader;
        this.alignCrossTabColBkValHori = _report.alignCrossTabColBkValHori;
        this.showRowAggregationSubtotal = _report.showRowAggregationSubtotal;
        this.rowAggregationSubtotalOnLeft = _report.rowAggregationSubtotalOnLeft;
        // The wrap is found again by ID among this report's own elements, so it points into the
        // copied sections.
        if (_report.getColumnWrap() != null) {
            String wrapID = _report.getColumnWrap().getID();
            setColumnWrap((ColumnWrap) this.getData(wrapID));
        } else {
            setColumnWrap(_report.getColumnWrap());
        }

        this.forExportOnly = _report.forExportOnly;
        this.exportToMultiPages = _report.exportToMultiPages;
        this.exportToSingleWPagination = _report.exportToSingleWPagination;
        this.isExpandAndCollapseEnabled = _report.isExpandAndCollapseEnabled;
        this.isDefaultToExpandAll = _report.isDefaultToExpandAll;

        this.usingIE55DHTMLRendering = _report.usingIE55DHTMLRendering;
        this.centerDHTMLReport = _report.centerDHTMLReport;
        this.useStyleSheet = _report.useStyleSheet;
        this.externalCSS = _report.externalCSS;
        this.exportEncoding = _report.exportEncoding;
        this.htmlCharset = _report.htmlCharset;
        this.rtfEncoding = _report.rtfEncoding;
        this.useAllColorsForRTF = _report.useAllColorsForRTF;
        this.htmlTitle = _report.htmlTitle;

        // formula
        this.formulas = _report.formulas;
        // Like the formulas vector just above, this vector is shared with the source, not copied.
        this.scripts = _report.scripts;

        // Database source type
        this.dbSourceType = _report.dbSourceType;
        this.queryFileBytes = _report.queryFileBytes;

        // Background
        this.backgroundColor = _report.backgroundColor;
        this.backgroundImage = _report.backgroundImage;
        this.topN = _report.topN;
        this.ascending = _report.ascending;

        // easy template
        this.hasTitle = _report.hasTitle;
        this.hasLogo = _report.hasLogo;
        this.hasPageNumber = _report.hasPageNumber;
        this.hasDate = _report.hasDate;
        this.reportTitle = _report.reportTitle;
        this.logofile = _report.logofile;
        this.logoPos = _report.logoPos;
        this.pageNumberFormat = _report.pageNumberFormat;
        this.pageNumberPos = _report.pageNumberPos;
        this.dateFormat = _report.dateFormat;
        this.datePos = _report.datePos;
        this.reportStyle = _report.reportStyle;
        this.customStyleFile = _report.customStyleFile;

        // for property pad
        this.showFormulaNameSelected = _report.showFormulaNameSelected;
        this.showCellOutline = _report.showCellOutline;

        // for GuideLines
        copyGuideLines(_report);

        // for security
        this.previewSecurityLevel = _report.previewSecurityLevel;
        this.securityQueryParameterMap = _report.securityQueryParameterMap;

        this.snapToGrid = _report.snapToGrid;
        this.gridStepSize = _report.gridStepSize;
        this.cmGridStepSize = _report.cmGridStepSize;
        this.isAdjustFont = _report.isAdjustFont;
        this.registryID = _report.registryID;
        this.dataSourceID = _report.dataSourceID;
        this.dataSourceLoc = _report.dataSourceLoc;
        this.isDynamicExport = _report.isDynamicExport;
        this.serverName = _report.serverName;
        this.servletRunnerPort = _report.servletRunnerPort;
        this.isHttpsDynamicExport = _report.isHttpsDynamicExport;
        this.httpsServerName = _report.httpsServerName;
        this.httpsServletRunnerPort = _report.httpsServletRunnerPort;
        this.drawBeforeDisplay = _report.drawBeforeDisplay;
        this.limitSubReportQueryExecution = _report.limitSubReportQueryExecution;
        this.isPrevParamPrompt = _report.isPrevParamPrompt;
        this.drillDownConn = _report.drillDownConn;
        this.databaseInfo = _report.databaseInfo;
        this.servletDirectory = _report.servletDirectory;
        this.order_offset = _report.order_offset;

        // for SubReportObject
        this.subReportObject = _report.subReportObject;
        this.HTMLTarget = _report.HTMLTarget;

        this.isDHTMLViewerUsed = _report.isDHTMLViewerUsed;
    }

    public boolean isTransposed() {
        return isTransposed;
    }

    public void setTransposed(boolean value, boolean[] transposeCol) {
        isTransposed = value;
        this.transposeCol = transposeCol;
    }

    public boolean[] getTransposeColumn() {
        return transposeCol;
    }

    public int getOriginalSourceData() {
        return originalSourceData;
    }

    public void setOriginalSourceData(int i) {
        originalSourceData = i;
    }

    // Utility methods
    public Report setNewData(ColData[] colData) throws Exception {
        // Keeps the current mapping and report type.
        return setNewData(colData, colInfo, reportType);
    }

    public Report setNewData(ColData[] colData, ColInfo[] colInfo, int reportType) throws Exception {
        return setNewData(colData, colInfo, true, reportType, true);
    }

    public Report setNewData(ColData[] colData, ColInfo[] colInfo, boolean adjustColHeader, int reportType,
            boolean adjustCrossTabForColumnCount) throws Exception {
        return setNewData(colData, colInfo, adjustColHeader, reportType, adjustCrossTabForColumnCount, true);
    }

    public Report setNewData(ColData[] colData, ColInfo[] colInfo, boolean adjustColHeader, int reportType,
            boolean adjustCrossTabForColumnCount, boolean copyVisible) throws Exception {

        return setNewData(colData, colInfo, adjustColHeader, reportType, adjustCrossTabForColumnCount, copyVisible,
                false);
    }

    /**
     * Builds a new report over colData and copies this layout into it. Cross tab flags are set
     * before createTable, which reads them. This report is not changed.
     */
    public Report setNewData(ColData[] colData, ColInfo[] colInfo, boolean adjustColHeader, int reportType,
            boolean adjustCrossTabForColumnCount, boolean copyVisible, boolean fromDesignerDesignMode)
            throws Exception {

        Report report = new Report(colData);
        report.reOrderColumns = reOrderColumns;
        report.showRowAggregationGrandTotal = showRowAggregationGrandTotal;
        report.showColumnAggregation = showColumnAggregation;
        report.crossTabFreeForm = crossTabFreeForm;
        report.columnAggregationInHeader = columnAggregationInHeader;
        report.alignCrossTabColBkValHori = alignCrossTabColBkValHori;
        report.showRowAggregationSubtotal = showRowAggregationSubtotal;
        report.rowAggregationSubtotalOnLeft = rowAggregationSubtotalOnLeft;

        // The table is built without formatting; design mode follows the flag.
        report.createTable(reportType, colInfo, false, fromDesignerDesignMode);
        report.copy(this, adjustColHeader, adjustCrossTabForColumnCount, copyVisible);

        // Release the sub report column data and its files.
        report.deleteSubReportColData();
        // The new report drops the sub-report data and files it inherited, so sub-reports run
        // again.
        report.deleteSubReportColDataFiles();

        // Makes the next formatTable call regenerate bookmarks for the new data.
        report.setReformatTable();
        report.easyReportStyle = this.easyReportStyle;
        return report;
    }

    public Report setNewData(ColData[] colData, boolean sortedData) throws Exception {
        return setNewData(colData, colInfo, reportType, sortedData);
    }

    public Report setNewData(ColData[] colData, ColInfo[] colInfo, int reportType, boolean sortedData)
            throws Exception {

        return setNewData(colData, colInfo, reportType, sortedData, false);
    }

    public Report setNewData(ColData[] colData, ColInfo[] colInfo, int reportType, boolean sortedData,
            boolean fromDesignerDesignMode) throws Exception {
        // Unlike the other family, this one also passes on the sort flag, the aggregation-included
        // arrays and keepDataSourceOrder before the table is built.
        Report report = new Report(colData);
        report.colDataSorted = sortedData;

        report.reOrderColumns = reOrderColumns;
        report.showRowAggregationGrandTotal = showRowAggregationGrandTotal;
        report.showColumnAggregation = showColumnAggregation;
        report.crossTabFreeForm = crossTabFreeForm;
        report.columnAggregationInHeader = columnAggregationInHeader;
        report.rowBreakAggrIncluded = rowBreakAggrIncluded;
        report.colBreakAggrIncluded = colBreakAggrIncluded;
        report.keepDataSourceOrder = keepDataSourceOrder;
        report.alignCrossTabColBkValHori = alignCrossTabColBkValHori;
        report.showRowAggregationSubtotal = showRowAggregationSubtotal;
        report.rowAggregationSubtotalOnLeft = rowAggregationSubtotalOnLeft;

        // The copy below uses every default flag.
        report.createTable(reportType, colInfo, false, fromDesignerDesignMode);
        report.copy(this);

        // Release the sub report column data and its files.
        report.deleteSubReportColData();
        report.deleteSubReportColDataFiles();

        report.setReformatTable();
        report.easyReportStyle = this.easyReportStyle;
        return report;
    }

    /**
     * For data and record generation.
     */
    public final int[] getRecordDataType() {
        // Leaves out the last column, which holds record numbers.
        int[] dtype = new int[colData.length - 1];
        for (int i = 0; i < dtype.length; i++)
            dtype[i] = colData[i].getOriginalDataType();
        return dtype;
    }

    /**
     * For data and record generation. Used to retrieve one record. Since each
     * column could have different data type, data type is not enforced to be
     * the same type.
     * 
     * @param no
     *            Record no starting from 0;
     * @return An array containing the column elements of the record, or null
     *         if the record does not exist.
     */
    public Object[] getRecord(int no) {
        // The row count comes from the first column. An index past the end gives null; a negative
        // index is passed to getData.
        int nRow = colData[0].getSize();
        if (no >= nRow) {
            return null;
        }
        Object[] record = new Object[colData.length - 1];
        for (int i = 0; i < record.length; i++) {
            record[i] = colData[i].getData(no);
        }
        return record;
    }

    /**
     * For data and record generation. Used to add one record to end of file.
     * Since each column could have different data type, data type is not
     * enforced to be the same type.
     * 
     * @param record
     *            An array containing the column elements for the record.
     */
    public void addRecord(Object[] record) {
        // Values fill the first record.length columns, and each changed column drops its lookup
        // table and unique-name state.
        int nRow = colData[0].getSize();
        int nCol = colData.length - 1;
        for (int i = 0; i < record.length; i++) {
            colData[i].add(record[i]);
            colData[i].bGenUniqueName = false;
            colData[i].clearHashTable();
        }
        // The record-number column receives one more than its last value, or 0 for the first
        // record. Example: three rows ending at 2 append 3.
        int idx = nRow != 0 ? ((Integer) colData[nCol].getData(nRow - 1)).intValue() : -1;
        colData[nCol].add(idx + 1);
        remakeTable = true;
        // Rebuilds the tables at once with the current mapping.
        reBuildTable();
    }

    /**
     * For data and record generation. Used to remove one record from the file.
     * 
     * @param no
     *            Record no starting from 0;
     * @return Whether removal succeeds or not.
     */
    public boolean removeRecord(int no) {
        // An index past the end, or an empty set, returns false and changes nothing.
        int nRow = colData[0].getSize();
        int nCol = colData.length - 1;
        if (no >= nRow || nRow == 0)
            return false;
        // The record-number column loses the row as well, since the bound includes nCol.
        for (int i = 0; i <= nCol; i++) {
            colData[i].removeData(no);
            colData[i].bGenUniqueName = false; // will generate unique name
            colData[i].clearHashTable();
        }
        // Only raises the flag; the caller must call reBuildTable.
        remakeTable = true;
        return true;
    }

    /**
     * For data and record generation. Used to set the record. Since each column
     * could have different data type, data type is not enforced to be the same
     * type.
     * 
     * @param record
     *            An array containing the column elements for the record to be
     *            set.
     * @param no
     *            Record no starting from 0;
     */
    public void setRecord(Object[] record, int no) throws IllegalArgumentException {
        // Out-of-range indexes throw before anything changes. An error during the update is
        // logged, and the rebuild flag is still raised.
        if (no >= colData[0].getSize())
            throw new IllegalArgumentException("Record no must be less than " + colData[0].getSize());
        try {
            for (int i = 0; i < record.length; i++) {
                colData[i].setData(no, record[i]);
                colData[i].bGenUniqueName = false; // will generate unique names
                colData[i].clearHashTable();
            }
        } catch (Exception ex) {
            LOGGER.log(Level.FINEST, "Failed to process colData", ex);
        }
        remakeTable = true;
    }

    /**
     * Leaves out the record-number column.
     */
    public int getDataColumnNo() {
        return colData.length - 1;
    }

    public int getDataRowSize() {
        return colData[0].getSize();
    }

    public String getName() {
        return name;
    }

    public void setName(String newName) {
        name = newName;
    }

    public int getReportType() {
        return reportType;
    }

    public ReportSection getPageHeader() {
        return pageHeader;
    }

    public void setPageHeader(ReportSection sec) {
        pageHeader = sec;
    }

    public ReportSection getReportHeader() {
        return reportHeader;
    }

    public void setReportHeader(ReportSection sec) {
        reportHeader = sec;
    }

    public Vector<ReportTable> getReportTables() {
        return reportTables;
    }

    public void setReportTables(Vector<ReportTable> vec) {
        reportTables = vec;
    }

    public ReportSection getReportFooter() {
        return reportFooter;
    }

    public void setReportFooter(ReportSection sec) {
        reportFooter = sec;
    }

	

	
	public ReportSection getPageFooter()
	{
	    return pageFooter;
	}

	public void setPageFooter(ReportSection sec)
	{
	    pageFooter = sec;
	}

	public double getActualPageWidth()
	{
		// Page width minus both margins. Example: 8.5 - 0.5 - 0.5 = 7.5.
		return pageWidth - leftMargin - rightMargin;
	}
	
	public double getActualPageHeight()
	{
		return pageHeight - topMargin - bottomMargin;
	}

	public double getPageWidth()
	{
		return pageWidth;
	}

	public void setPageWidth(double w)
	{
		// The margins in force now are subtracted, and every section and table takes the printable
		// width. Example: width 11 with margins 0.5 gives 10.
		double margins = getLeftMargin() + getRightMargin();
		pageWidth = w;
		// A page narrower than its margins gives sections zero width, never a negative one.
		double sectionW = (w - margins < 0) ? 0 : w - margins;
		setAllSectionsWidth(sectionW);
	}
	
	public double getPageHeight()
	{
		return pageHeight;
	}

	public void setPageHeight(double h)
	{
		// Height changes do not resize any section.
		pageHeight = h;
	}
	
	public double getTopMargin()
	{
		return topMargin;
	}
	
	public void setTopMargin(double m)
	{
		topMargin = m;
	}

	public double getBottomMargin()
	{
		return bottomMargin;
	}

	public void setBottomMargin(double m)
	{
		bottomMargin = m;
	}
	
	public double getLeftMargin()
	{
		return leftMargin;
	}

	public void setLeftMargin(double m)
	{
		leftMargin = m;
	}

	public double getRightMargin()
	{
		return rightMargin;
	}

	public void setRightMargin(double m)
	{
		rightMargin = m;
	}

	public double getDHTMLTopMargin()
	{
		return dhtmlTopMargin;
	}

	public void setDHTMLTopMargin(double m)
	{
		dhtmlTopMargin = m;
	}
	
	public int getOrientation()
	{
		return orientation;
	}

	public void setOrientation(int orient)
	{
		setOrientation(orient, false);
	}

	public void setOrientation(int orient, boolean swapWH)
	{
		// With swapWH the stored width and height trade places; the margins stay as they are.
		orientation = orient;

		if (swapWH)
		{
			// swap page width and page height
			double tmp = pageWidth;
			pageWidth = pageHeight;
			pageHeight = tmp;
		}
	}

	public ColumnWrap getColumnWrap()
	{
		return columnWrap;
	}

	public void setColumnWrap(ColumnWrap wrap)
	{
	    // For report types other than columnar, mailing labels and summary, any wrap is removed. A
	    // wrap passed in is stored only to be removed at once, so these types end with none.
	    if(getReportType()!=COLUMNAR &&  getReportType()!=MAILINGLABELS &&  getReportType()!=SUMMARY){
    		if (columnWrap != null)
    		{
    			resetColumnWrap();
    		}else {
    		    columnWrap= wrap;
    		    resetColumnWrap();
    		}
	    }else {
	        // For the other types, null clears the current wrap and a non-null wrap replaces the
	        // field without touching tables.
	        if(wrap==null){
	            resetColumnWrap();
	        }else {
	        columnWrap = wrap;
	        }
	    }
	}
	
	public void resetColumnWrap()
	{
	    // Walks the chain from its head and removes each node from every table, then clears the
	    // field.
	    if(columnWrap==null){
	        return ;
	    }
        for (ColumnWrap col = (ColumnWrap)columnWrap.getHeadNode();
        col!=null; col = (ColumnWrap)col.next())
		{
		    for (int i = 0; i < reportTables.size(); i++)
    		{
    			ReportTable tbl = reportTables.elementAt(i);
    			tbl.removeColumnWrap(col);
    		}
		}
	    columnWrap= null;
	}

	public void addColumnWrap(double x, int repeat)
	{
		// Three separate wrap objects at the same x go into the header, the table body and the
		// footer. The field keeps the header one, which resetColumnWrap walks from.
		ColumnWrap wraph = new ColumnWrap(x);
		ColumnWrap wrap = new ColumnWrap(x);
		ColumnWrap wrapf = new ColumnWrap(x);

		wraph.setWrapCount(repeat);
		wrap.setWrapCount(repeat);
		wrapf.setWrapCount(repeat);

		for (int i = 0; i < reportTables.size(); i++)
		{
			ReportTable tbl = reportTables.elementAt(i);
			tbl.getHeader().addData(wraph);
			tbl.addImage(wrap);
			tbl.getFooter().addData(wrapf);
		}
		columnWrap = wraph;
	}

	public boolean isHeadTagIncluded()
	{
		return isHeadTagIncluded;
	}

	public void setHeadTagIncluded(boolean b)
	{
		// Also sets the background-tag flag; call setBackgroundTagIncluded afterwards to make them
		// differ.
		isHeadTagIncluded = b;
		isBackgroundTagIncluded = b;
	}
	
	public boolean isBackgroundTagIncluded()
	{
		return isBackgroundTagIncluded;
	}

	public void setBackgroundTagIncluded(boolean b)
	{
		isBackgroundTagIncluded = b;
	}

	public int getTMargin()
	{
	    // Pixel and point forms are converted from the stored page units by QbUtil.
	    return QbUtil.toPixel(getTopMargin());
	}

	public int getBMargin()
	{
	    return QbUtil.toPixel(getBottomMargin());
	}

	public int getLMargin()
	{
	    return QbUtil.toPixel(getLeftMargin());
	}

	public int getRMargin()
	{
	    return QbUtil.toPixel(getRightMargin());
	}

	public int getPWidth()
	{
	    return QbUtil.toPixel(getPageWidth());
	}

	public int getPHeight()
	{
	    return QbUtil.toPixel(getPageHeight());
	}

	public int getDHTMLTMargin()
	{
	    return QbUtil.toPixel(getDHTMLTopMargin());
	}

	public boolean isDHTMLTopMarginRepeatOnEveryPage()
	{
		return dhtmlTopMarginRepeatOnEveryPage;
	}

	public void setDHTMLTopMarginRepeatOnEveryPage(boolean state)
	{
		dhtmlTopMarginRepeatOnEveryPage = state;
	}
	
	// Pdf export specific methods
	//
	public float getTopMarginToPoints()
	{
		return QbUtil.toPoints(topMargin);
	}
	
	public float getBottomMarginToPoints()
	{
		return QbUtil.toPoints(bottomMargin);
	}

	public float getLeftMarginToPoints()
	{
		return QbUtil.toPoints(leftMargin);
	}

	public float getRightMarginToPoints()
	{
		return QbUtil.toPoints(rightMargin);
	}

	public float getActualPageWidthToPoints()
	{
		return QbUtil.toPoints(pageWidth - leftMargin - rightMargin);
	}

	public float getActualPageHeightToPoints()
	{
		return QbUtil.toPoints(pageHeight - topMargin - bottomMargin);
	}

	public float getPageWidthToPoints()
	{
		return QbUtil.toPoints(pageWidth);
	}

	public float getPageHeightToPoints()
	{
		return QbUtil.toPoints(pageHeight);
	}
	
	protected double getMaxWidthOfSections()
	{
		// The width used is the widest of every section and table, but never less than the
		// printable page width.
		Vector<ReportTable> vec = getReportTables();
		ReportTable table = null;
		double maxWidthOfSections = getPageHeader().getWidth();
		double w = getReportHeader().getWidth();
		if (w > maxWidthOfSections)
		{
			maxWidthOfSections = w;
		}
		for (int i = 0; i < vec.size(); i++)
		{
			table = vec.elementAt(i);
			w = table.getWidth();
			if (w > maxWidthOfSections)
			{
				maxWidthOfSections = w;
			}
		}
		w = getReportFooter().getWidth();
		if (w > maxWidthOfSections)
		{
			maxWidthOfSections = w;
		}
		w = getPageFooter().getWidth();
		if (w > maxWidthOfSections)
		{
			maxWidthOfSections = w;
		}
		w = getPageWidth() - getLeftMargin() - getRightMargin();
		if(w>maxWidthOfSections){
			maxWidthOfSections = w;
		}
		return maxWidthOfSections; 
	}

	private void setAllSectionsWidth(double w)
	{
		// Tables take the width and so do their headers; footers of tables are not set here.
		getReportHeader().setWidth(w);
		getPageHeader().setWidth(w);
		setTableSectionsWidth(w);
		getPageFooter().setWidth(w);
		getReportFooter().setWidth(w);
	}

	private void setTableSectionsWidth(double w)
	{
		Vector<ReportTable> tables = getReportTables();
		if (tables == null)
		{
			return;
		}
		for (int i = 0; i < tables.size(); i++)
		{
			ReportTable table = tables.elementAt(i);
			table.setWidth(w);
			table.getHeader().setWidth(w);
		}
	}
	
	@Override
	public Report getReportInfo()
	{
		return this;
	}

	@Override
	public Report getReportInfo(boolean forViewer)
	{
		return this;
	}

	public boolean isPreCalculationRequired()
	{
		// Pre-calculation is needed when contents are enabled, when a tree table header resets the
		// page number, when a column uses dual colour indexes, or when a script asks for total
		// pages.
		if (isTocEnabled())
		{
			return true;
		}

		ReportTable table, stable;

		for (int i = 0; i < reportTables.size(); i++)
		{
			table = reportTables.elementAt(i);
			// A tree table is judged by its first sub-table.
			if (table instanceof ReportTreeTable)
			{
				stable = ((ReportTreeTable) table).getFirstTable();
				// Without a first sub-table the report is formatted to build one; a formatting
				// failure is treated as needing pre-calculation.
				if (stable == null)
				{
					try
					{
						formatTable();
					}
					catch (Exception ex) // NOPMD
					{
					    LOGGER.log(Level.WARNING, "Failed to format table: pre-calculation required", ex); //$NON-NLS-1$
					    return true;
					}
					table = ((ReportTreeTable) table).getFirstTable();
				}
				else
				{
					table = stable;
				}

				// Any sub-table header, at any depth, that resets the page number counts.
				if (checkResetPageNumber((ReportTreeTable) reportTables.elementAt(i)))
				{
					return true;
				}

			}
			if (table != null)
			{
				// Only the first sub-table's columns are checked for dual colour indexes.
				for (int j = 0; j < table.getColumnCount(); j++)
				{
					if (table.getColumn(j).getDualColorColInfoIndex() != null
							&& table.getColumn(j).getDualColorColInfoIndex().length > 0)
					{
						return true;
					}
				}
			}
		}

		if (isTotalPagesRequiredInScript()) 
		{
			return true;
		}
		
		return false;
	}

	private boolean checkResetPageNumber(ReportTreeTable sTable)
	{
		// Searches sub-tables depth-first and stops at the first header that resets numbering.
		ReportTable table;
		for (int i = 0; i < sTable.countSubTable(); i++)
		{
			table = sTable.getSubTable(i);
			if (table.getHeader().isResetPageNumber())
			{
				return true;
			}
			if (checkResetPageNumber(table))
			{
				return true;
			}
		}
		return false;
	}

	private boolean checkResetPageNumber(ReportTable table)
	{
		// A tree table recurses; a plain table checks its own header.
		if (table instanceof ReportTreeTable)
		{
			return checkResetPageNumber((ReportTreeTable) table);
		}
		else if (table.getHeader().isResetPageNumber())
		{
			return true;
		}
		return false;
	}

	public java.util.Locale getLocale()
	{
		return locale;
	}

	public void setLocale(java.util.Locale l)
	{
	    // Every data column format and every table take the new locale; colData must not be null.
	    locale = l;
		for (int i = 0; i < colData.length; i++)
		{
			FormatUtil.setLocale(colData[i].dataFormat, locale);
		}

	    // Update all the data formats for table columns
    	for(int i=0;i<reportTables.size();i++)
    	{
    		ReportTable table=reportTables.elementAt(i);
    		table.setLocale(locale);
    	}
	}

	public TimeZone getTimeZone()
	{
		return timeZone;
	}

	public void setTimeZone(TimeZone zone)
	{
	    // Every data column format and every table column format take the new zone.
	    timeZone = zone;
		for (int i = 0; i < colData.length; i++)
		{
			FormatUtil.setTimeZone(colData[i].dataFormat, zone);
		}
		
	    // Update all the data formats for table columns
    	for(int i=0;i<reportTables.size();i++)
    	{
    		ReportTable table=reportTables.elementAt(i);
    		for(int j=0;j<table.getColumnCount();j++)
    		{
    			FormatUtil.setTimeZone(table.getColumn(j).getDataFormat(),zone);
    		}
    	}
	}

	public boolean isDHTMLViewerUsed()
	{
		return isDHTMLViewerUsed;
	}

	public void setDHTMLViewerUsed(boolean b)
	{
		isDHTMLViewerUsed = b;
	}

	public boolean isApplyTemplateForDHTMLViewer()
	{
		return isApplyTemplateForDHTMLViewer;
	}

	public void setApplyTemplateForDHTMLViewer(boolean b)
	{
		isApplyTemplateForDHTMLViewer = b;
	}
	    
	public void  export(int format, String fileName, DrillDownNode node) throws Exception
	{
		// Defaults: no passwords and permission code 3900, whose meaning belongs to the PDF
		// writer.
		export(format,fileName,node,null,null,3900);
	}
	
	public void export(int format, String fileName, DrillDownNode node, String userPass, String ownerPass,
	    int permissions) throws Exception
	{	    
		// Defaults: no full data save and no listener.
		export(format, fileName, node, userPass, ownerPass, permissions, false, null);
	}
	
	public void export(int format, String fileName, DrillDownNode node, String userPass, String ownerPass,
			int permissions,boolean saveAllData,IExportThreadListener expListener) throws Exception
	{	    
		export(format, fileName, node, userPass, ownerPass, permissions, saveAllData, expListener, null);
	}	
	
	public void export(int format, String fileName, DrillDownNode node, String userPass, String ownerPass,
			int permissions,boolean saveAllData,IExportThreadListener expListener,String javaScript) throws Exception
	{	
		 export(format, fileName, node, -1, userPass, ownerPass, permissions, saveAllData, expListener,javaScript);
	}
	
	public void export(int format, String fileName, DrillDownNode node, int exportPage, String userPass, String ownerPass,
		    int permissions,boolean saveAllData,IExportThreadListener expListener,String javaScript) throws Exception
		{
		 export(format, fileName, node, exportPage,userPass, ownerPass, permissions, saveAllData, expListener,javaScript,false);
		}
	
	public synchronized void export(int format, String fileName, DrillDownNode node, int exportPage, String userPass, String ownerPass, int permissions,boolean saveAllData,IExportThreadListener expListener,String javaScript,boolean limitExcelCellSplit) throws Exception
	{
		// A non-null static setting replaces this report's multi-page flag before anything else.
		if (staticExport != null)
		{
		    setExportToMultiPages(staticExport);
		}
		// Export-only reports write through a plain file stream.
		if (isValidForExportOnly()) 
		{
			// The extension is appended when the name lacks one, for example "rep" with format 4
			// gives "rep.html".
			FileOutputStream fstream = new FileOutputStream(getFullName(fileName, format)); 
			
			try 
			{
			    export(format,fstream,fileName,node,exportPage!=-1, exportPage, userPass, ownerPass,permissions,saveAllData,expListener,javaScript);
			}
			catch (Exception ex) // NOPMD
			{
			    LOGGER.log(Level.FINEST, "Cannot export", ex);
			    
			    fstream.close();
			    throw ex; 
			}

			fstream.close();
			
			// For HTML split into pages, the main file is dropped and the first-page file takes
			// its name. Example: "rep_FIRST.html" becomes "rep.html".
			if(isExportToMultiPages() && format == 4 && !isDHTMLViewerUsed)
			{
				new DeleteFile(getFullName(fileName, format)).delete();
				new RenameFile(getFullName(getPrefixFileName(fileName) + "_FIRST", format), getFullName(fileName, format)).rename();//NOPMD
			}
		}	
		else 
		{
			// Other reports write through QbFileOutputStream.
			QbFileOutputStream filestream = new QbFileOutputStream(getFullName(fileName, format));//NOPMD
			try 
			{
			    // set buffer size for QbFileOutputStream
			    filestream.setBufferSize( (int) ((Runtime.getRuntime().freeMemory())*0.1));
			    // The specific-page flag is set whenever exportPage is not -1.
			    export(format,filestream,fileName,node,exportPage!=-1, exportPage, userPass, ownerPass,permissions,saveAllData,expListener,javaScript,limitExcelCellSplit,false);
			}
			catch (Exception ex) // NOPMD
			{
				LOGGER.log(Level.FINEST, "Failed to export", ex);
			    filestream.close();
			    throw ex; 
			}		
			// Closed on both paths; on failure it is closed before the rethrow.
			filestream.close();
			
		    // multi-page export: the first page file replaces the main file
			if(exportPage == -1 && isExportToMultiPages() && (format == 4 || format == 6) && !isDHTMLViewerUsed())
			{
				// Only a whole-report export renames; exporting a single page leaves the page
				// files as they are.
				new DeleteFile(getFullName(fileName, format)).delete();
				new RenameFile(getFullName(getPrefixFileName(fileName) + "_FIRST", format), getFullName(fileName, format)).rename();
			}
		}		
	}
	
	
	public void export(int format, OutputStream out, DrillDownNode node) throws Exception  // NOPMD
	{
	    // Multi-page output needs a file name to build page names from, so a bare stream is
	    // refused.
	    if (isExportToMultiPages())
	    {
	        throw new Exception("Please specify the file name for exporting to multi-pages.");// TODO I18N
	    }
		
		export(format,out,null,node);
	}
	
	public void export(int format, OutputStream out, String fileName, DrillDownNode node) throws Exception // NOPMD
	{
		export(format,out,fileName,node,false, -1);
	}
	
	public void export(int format, OutputStream out, String fileName, DrillDownNode node, boolean exportSpecificPage, int exportPage) throws Exception
	{
	    export(format,out,fileName,node, exportSpecificPage, exportPage, null, null, 3900);
	}
	
	public void export(int format, OutputStream out, String fileName, DrillDownNode node, boolean exportSpecificPage, int exportPage,
			String userPass, String ownerPass, int permissions) throws Exception
	{
		export(format, out, fileName, node, exportSpecificPage, exportPage, userPass, ownerPass, permissions, false);
	}

	public void export(int format, OutputStream out, String fileName, DrillDownNode node, boolean exportSpecificPage, int exportPage,
			String userPass, String ownerPass, int permissions, boolean saveAllData) throws Exception
	{
		export(format, out, fileName, node, exportSpecificPage, exportPage, userPass, ownerPass, permissions, saveAllData,(IExportThreadListener)null);	
	}
	
	public void export(int format, OutputStream out, String fileName, DrillDownNode node, boolean exportSpecificPage, int exportPage,
			String userPass, String ownerPass, int permissions, boolean saveAllData,IExportThreadListener expListener) throws Exception
	{
		export(format, out, fileName, node, exportSpecificPage, exportPage, userPass, ownerPass, permissions, saveAllData,expListener,null);	
	}
	
	public void export(int format, OutputStream out, String fileName, DrillDownNode node, boolean exportSpecificPage, int exportPage,
			String userPass, String ownerPass, int permissions, boolean saveAllData,IExportThreadListener expListener,String javaScript) throws Exception
	{
		export(format, out, fileName, node, exportSpecificPage, exportPage, userPass, ownerPass, permissions, saveAllData,expListener,javaScript,false,false);	
	}

	

	/**
	 * 
	 * This method exports report to the selected format, from a specified node
	 * of the drill down Tree. If node is null then the complete report is
	 * exported. If export Specific page is true, only the page having the
	 * position specified by exportPage is exported.
	 * 
	 * @param format
	 *            Format of the export file, format can be PDF/ DHTML/ CSV/
	 *            XML/R_C_D_XML(pure data export)/Excel/SaveReport.
	 * @param out
	 *            OutputStream used for the export.
	 * @param fileName
	 *            FileName used for generating the export file.
	 * @param node
	 *            Node of the drill down tree from where the report will be
	 *            generated.
	 * @param exportSpecificPage
	 *            true to export specified page.
	 * @param exportPage
	 *            Actual position of the page(starting from 0).
	 * @param userPass --- User password for pdf file.
	 * @param ownerPass --- Owner password for pdf file.
	 * @param permissions ---Permission Integer.
	 * @param saveAllData an boolean to indicate if all detail data of report should be saved.
	 * @param expListener a handler for dhtml export trigger.
	 * @param skipFormatTable if chart json, datamap json, colinfo are saved along with report data.
	 * Formatting can be skipped as it is loaded from table in client(only in dhtml version).
	 * @throws java.lang.Exception
	 */
	public synchronized void export(int format, OutputStream out,
			String fileName, DrillDownNode node, boolean exportSpecificPage,
			int exportPage, String userPass, String ownerPass, int permissions,
			boolean saveAllData, IExportThreadListener expListener, 
			String javaScript, boolean limitExcelCellSplit, boolean skipFormatTable) throws Exception {
	    // Alerts from an earlier export are cleared first, so only this run's alerts remain.
	    clearTriggeredAlerts();
		// Export-only reports support only these streaming formats. Any other format logs a
		// warning and writes nothing.
		if ((isForExportOnly())
				&& (format != 4)
				&& (format != 2)
				&& (format != 5)
				&& (format != 3)
				&& (format != 13)
				&& (format != 7))
		{
			LOGGER.warning("Optimize memory export is only for PDF/DHTML/TXT/CSV/RTF/XML_PURE_DATA!");
			return;
		}

		// Set by the save cases below.
		SaveReport sr = null;
		// Asking for one page turns multi-page output on for this report, and it stays on after
		// the export.
		if (exportSpecificPage)
			exportToMultiPages = true;

		// Paths carried by a drill-down node are pushed down before writing, so charts, images,
		// sub-reports and drill-down files resolve there.
		if (node != null) {
			if (node.getChartPath() != null)
				setChartPath(node.getChartPath());

			if (node.getImagePath() != null)
				this.setImagePath(node.getImagePath());

			if (node.getSubReportPath() != null)
				this.setSubReportPath(node.getSubReportPath());

			if (node.getDrillDownPath() != null)
				this.setDrillDownPath(node.getDrillDownPath(), true);
		}

		LOGGER.finer("Report export started");
		long start = System.currentTimeMillis();

		// The format numbers match getExtension, for example 2 is PDF, 4 HTML, 9 and 17 Excel.
		switch (format) {

			// Format 1 saves the report with its node and sub-reports.
			case 1 :
				sr = new SaveReport(this);
				sr.setDrillDownNode(node);
				sr.setSubReports(subReports);
				sr.setSaveAllData(saveAllData);
				sr.exportReport(out);
				break;

			case 2 :
				// Export-only reports use a streaming writer chosen by report type; the others use
				// the general writer, which can skip formatting.
				if (isValidForExportOnly())
				{
					if((this.getReportType()==COLUMNAR) || (this.getReportType()==MAILINGLABELS))
					{
						PDFReportColumnar pss = new PDFReportColumnar(this);
						pss.exportPDF(out, fileName, userPass, ownerPass, permissions, javaScript);
					}
					else if(this.getReportType()==SUMMARY)
					{
						PDFReportSummary psum = new PDFReportSummary(this);
						psum.exportPDF(out, fileName, userPass, ownerPass, permissions, javaScript);
					}
					else if(this.getReportType()==CROSSTAB)
					{
						PDFReportCrossTab pct = new PDFReportCrossTab(this);
						pct.exportPDF(out, fileName, userPass, ownerPass, permissions, javaScript);
					}	
					else if(this.getReportType()==MASTERDETAILS)
					{
						PDFReportMasterDetails pmin = new PDFReportMasterDetails(this);
						pmin.exportPDF(out, fileName, userPass, ownerPass, permissions, javaScript);
					}
				}
				else
				{
					// skipFormatTable lets the writer use layout saved earlier instead of
					// formatting again.
					PDFReport pr = new PDFReport(this, skipFormatTable);
					pr.exportPDF(out, fileName, userPass, ownerPass, permissions, javaScript);
				}
				break;

			case 4 :
				if (isValidForExportOnly())
				{
					if((this.getReportType()==COLUMNAR) || (this.getReportType()==MAILINGLABELS))
					{
						DHTMLReportColumnar ds = new DHTMLReportColumnar(this);
						ds.exportDHTML(out, fileName);
					}
					else if(this.getReportType()==SUMMARY)
					{
						DHTMLReportSummary dsum = new DHTMLReportSummary(this);
						dsum.exportDHTML(out, fileName);
					}
					else if(this.getReportType()==CROSSTAB)
					{
						DHTMLReportCrossTab dct = new DHTMLReportCrossTab(this);
						dct.exportDHTML(out, fileName);
					}	
					else if(this.getReportType()==MASTERDETAILS)
					{
						DHTMLReportMasterDetails dm = new DHTMLReportMasterDetails(this);
						dm.exportDHTML(out, fileName);
					}
				}
				else
				{
					// A specific page goes to the page-aware form of the HTML export.
					if (exportSpecificPage) {
						DHTMLReport dr = new DHTMLReport(this, skipFormatTable);
						dr.exportDHTML(out, fileName, exportPage);
					} else {
						DHTMLReport dr = new DHTMLReport(this, skipFormatTable);
						dr.exportDHTML(out, fileName);
					}
				}
				break;

			// Format 5 uses exportTXT, and format 3 below uses exportCSV from the same writer
			// classes.
			case 5 :
				if (isValidForExportOnly())
				{
					if((this.getReportType()==COLUMNAR) || (this.getReportType()==MAILINGLABELS))
					{
						CSVReportColumnar sc = new CSVReportColumnar(this);
						sc.exportTXT(out);
					}
					else if(this.getReportType()==SUMMARY)
					{
						CSVReportSummary csum = new CSVReportSummary(this);
						csum.exportTXT(out);
					}
					else if(this.getReportType()==CROSSTAB)
					{
						CSVReportCrossTab cct = new CSVReportCrossTab(this);
						cct.exportTXT(out);
					}	
					else if(this.getReportType()==MASTERDETAILS)
					{
						CSVReportMasterDetails cm = new CSVReportMasterDetails(this);
						cm.exportTXT(out);
					}
				}
				else
				{
					CSVReport sr1 = new CSVReport(this, skipFormatTable);
					sr1.exportTXT(out);
				}
				break;

			// The CSV case branches on report type in the same way as the text case.
			case 3 :
				if (isValidForExportOnly())
				{
					if((this.getReportType()==COLUMNAR) || (this.getReportType()==MAILINGLABELS))
					{
						CSVReportColumnar cr = new CSVReportColumnar(this);
						cr.exportCSV(out);
					}
					else if(this.getReportType()==SUMMARY)
					{
						CSVReportSummary csum = new CSVReportSummary(this);
						csum.exportCSV(out);
					}
					else if(this.getReportType()==CROSSTAB)
					{
						CSVReportCrossTab cct = new CSVReportCrossTab(this);
						cct.exportCSV(out);
					}	
					else if(this.getReportType()==MASTERDETAILS)
					{
						CSVReportMasterDetails cm = new CSVReportMasterDetails(this);
						cm.exportCSV(out);
					}
				}
				else
				{
					CSVReport c = new CSVReport(this, skipFormatTable);
					c.exportCSV(out);
				}
				break;

			// Format 6 always uses the general XML writer.
			case 6 :
				XMLReport x = new XMLReport(this, skipFormatTable);
				x.exportXML(out, fileName);
				break;

			case 7 :
				// The pure-data XML writer streams when export-only over source 0 or 1; otherwise
				// it reads the built report.
				if (isForExportOnly() && (this.sourceData == 1 || this.sourceData == 0)) {
					XMLReportPureDataExport xpd = new XMLReportPureDataExport(this);
					xpd.exportXML(out);
				} else {
					XMLReportPureData xpd = new XMLReportPureData(this);
					xpd.exportXML(out);
				}
				break;

			// Format 8 also writes charts held in the in-memory file table out to the file system
			// before saving.
			case 8 :
				sr = new SaveReport(this);
				sr.generateXMLFile(true);
				sr.setDrillDownNode(node);		
				sr.setSubReports(subReports);
				sr.setSubFilesTable(subFilesTable);
				sr.saveAllChartsFromTheMemoryTableToFileSystem();
				sr.exportReport(out);
				break;

			case 10 :
			// Format 18 always saves all data; format 10 does only when asked.
			case 18 : // save all data
				sr = new SaveReport(this);
				sr.generatePAKFile(true);
				sr.setDrillDownNode(node);
				sr.setSubReports(subReports);
				sr.setSaveAllData(saveAllData || format == 18);
				sr.exportReport(out);
				break;

			// Both Excel formats share one writer, which receives the format number.
			case 9 :
			case 17 :
				ExcelReport er = new ExcelReport(this, skipFormatTable);
				er.exportExcel(out, format, limitExcelCellSplit);
				break;
			
			case 13 :
				if (isValidForExportOnly())
				{
					if((this.getReportType()==COLUMNAR) || (this.getReportType()==MAILINGLABELS))
					{
						RTFReportColumnar rc = new RTFReportColumnar(this);
						rc.exportRTF(out);						
					}
					else if(this.getReportType()==SUMMARY)
					{
						RTFReportSummary rsum = new RTFReportSummary(this);
						rsum.exportRTF(out);
					}
					else if(this.getReportType()==CROSSTAB)
					{
						RTFReportCrossTab rct = new RTFReportCrossTab(this);
						rct.exportRTF(out);
					}	
					else if(this.getReportType()==MASTERDETAILS)
					{
						RTFReportMasterDetails rm = new RTFReportMasterDetails(this);
						rm.exportRTF(out);						
					}
				}
				else
				{
					RTFReport rr = new RTFReport(this, skipFormatTable);
					rr.exportRTF(out);
				}
				break;
				
			// Format 14 writes the paged view for the preview security level.
			case 14 :
				PageReport prpt = new PageReport(this);
				prpt.export(out, fileName, previewSecurityLevel, expListener);
			break;

			// Format 15 saves the report together with its data.
			case 15 :
				sr = new SaveReport(this);
				sr.saveReportWithData();
				sr.setDrillDownNode(node);
				sr.setSubReports(subReports);
				sr.exportReport(out);
				break;
				
			default :
				break;
		}

		// Only reports with autoDelete set delete the sub-report data files.
		if (autoDelete)
		    deleteSubReportColDataFiles();
		// Runs for every format and needs at least one table.
		getReportTables().elementAt(0).releaseDiskBuffer();
		LOGGER.finer("Report export finished in " + (System.currentTimeMillis() - start) + " ms");
	}

	public boolean hasSubReportDrillDown() {
		// True when any loaded sub-report has drill-down children. Loading the sub-reports may
		// happen here, and each sub-report needs a current node.
		Report[] srarray = getSubReportArray();
		if (srarray == null)
			return false;
		for (Report element : srarray) {
			if (element != null && element.currentNode.getChildCount() > 0)
				return true;
		}
		return false;
	}

	/**
	 * 
	 * This method if called with state ='true' then all the exports use dynamic
	 * html even though server support available from server is not specified
	 * 
	 * @param state
	 *            - true if dynamic Export has to be made ON
	 * @param serverName
	 *            - name of Server pointing to ServerApi used for dynamic
	 *            export. usually the same server that is running the application
	 *            that initiates the export.
	 * @param servletRunnerPort
	 *            - port no. of the above server
	 * 
	 */
    public void setDynamicExport(boolean state, String serverName,
			int servletRunnerPort) {
		// No timeout by default.
		setDynamicExport(state, serverName, servletRunnerPort, -1);
	}

    public void setDynamicExport(boolean state, String serverName,
			int servletRunnerPort, int timeoutDuration) {
		// The timeout is shared with the HTTPS variant.
		isDynamicExport = state;
		this.serverName = serverName;
		this.servletRunnerPort = servletRunnerPort;
		dynamicExportTimeout = timeoutDuration;
	}

    public void setDynamicExport(boolean state, boolean relativeUrlToServlets) {
		// Server name and port are left unchanged.
		this.isDynamicExport = state;
		this.relativeUrlToServlets = relativeUrlToServlets;
	}
	
    public boolean relativeUrlToServlets() {
		return relativeUrlToServlets;
	}
	
    public void setHttpsDynamicExport(boolean state, String serverName,
			int servletRunnerPort) {
		setHttpsDynamicExport(state, serverName, servletRunnerPort, -1);
	}

    public void setHttpsDynamicExport(boolean state, String serverName,
			int servletRunnerPort, int timeoutDuration) {
		// The timeout field is shared with plain dynamic export.
		isHttpsDynamicExport = state;
		this.httpsServerName = serverName;
		this.httpsServletRunnerPort = servletRunnerPort;
		dynamicExportTimeout = timeoutDuration;
	}
	
	/**
	 * Whether the report table data is associated with a column-break/row-break/GrandTotal 
	 * and its dataformat would then be changed accordingly.
	 * 
	 * @return true if the report data is in aggregation, false otherwise.
	 */
    public boolean isAggregationOn() {
		// Reflects the last formatColInfo run.
		return doAggregation;
	}

	ReportColumn createColumn(int colInfoIndex, int noOfCol)
	{
		// The column counts as aggregated for summary, cross tab and master-details.
		return new ReportColumn(getColumnName(colInfoIndex),
				getDBTableName(colInfoIndex),
				getDataFormat(colInfoIndex),
				getColumnDisplaySize(colInfoIndex),
				noOfCol,(reportType == SUMMARY || reportType == CROSSTAB || reportType == MASTERDETAILS));
	}
	
	ReportColumn createColumn(int colInfoIndex, 
			Hashtable<FormattedRowKey, FormattedCell> formattedCellsTable, int noOfCol)
	{
		return new ReportColumn(getColumnName(colInfoIndex),
				getDBTableName(colInfoIndex),
				getDataFormat(colInfoIndex),
				getColumnDisplaySize(colInfoIndex), 
				formattedCellsTable,
				noOfCol,(reportType == SUMMARY || reportType == CROSSTAB || reportType == MASTERDETAILS));
	}	
	
	public int getSQLType(int colInfoIndex) {
		return getSQLType(colInfo[colInfoIndex]);
	}

	int getSQLType(ColInfo cInfo) {
		return getSQLType(cInfo, false);
	}

	private int getSQLType(ColInfo cInfo, boolean originalCrossTabType) {

		// Order of decisions: formula columns give their own type; column-break headers take the
		// type of the first break value column unless the original type is asked for; then
		// aggregation rules apply.
		int map = cInfo.getMapping();

		// A negative mapping marks a formula column.
		if (map < 0) // Formuala Column
			return cInfo.getDataType();

        // A column-break header shows break values, so it borrows the value column's mapping.
        if (cInfo.isColumnBreak() && !originalCrossTabType) // col break header
	        map = getColumnBreakValueMapping();

		ColData cData = colData[map];
		// The original data type is returned without looking at aggregation.
		if (originalCrossTabType) return cData.getOriginalDataType();
		
		// Without aggregation, and for row breaks, the original type stands.
		if (!isAggregationOn())
			return cData.getOriginalDataType();

		if (cInfo.isRowBreak())
			return cData.getOriginalDataType();

		// Aggregation codes 5, 4 and 11 change the type as shown; every other code keeps the
		// original type.
		if (cInfo.getAggregation() == 5)
			return Types.DOUBLE;

		if (cInfo.getAggregation() == 4)
			return Types.INTEGER;
		
		if (cInfo.getAggregation() == 11)
		    return Types.INTEGER;

		return cData.getOriginalDataType();
	}
	
	public int getSQLType(int colInfoIndex, boolean originalCrossTabType) {
		return getSQLType(colInfo[colInfoIndex], originalCrossTabType);
	}

	public int getDataType(int colInfoIndex) {
		return DataType.mapType(getSQLType(colInfoIndex));
	}

	IFormat getDataFormat(int colInfoIndex) {
		// Follows the same mapping rules as getSQLType, but returns a format object.
		ColInfo cInfo = colInfo[colInfoIndex];

		int map = cInfo.getMapping();
		if (map < 0) // Formuala Column
		{
		    // The formula's data type must be known before a format can be created from it.
		    if(cInfo.getFormulaObj() != null) cInfo.getFormulaObj().getDatatype(this); //Make sure datatype of formula is set.
		    
		    return FormatUtil.createFormat(DataType.mapType(cInfo.getDataType()));
		}

		// Break headers use the value column's data format.
		if (cInfo.isColumnBreak())
			map = getColumnBreakValueMapping();

		ColData cData = colData[map];

		// Without aggregation, and for row breaks, the column's own format is returned.
		if (!isAggregationOn())
			return cData.dataFormat;

		if (cInfo.isRowBreak())
			return cData.dataFormat;

		// Aggregation may replace the format, see getAggregationDataFormat.
		return getAggregationDataFormat(cInfo.getAggregation(), cData.dataFormat);
	}
	
	public String getColumnType(int colInfoIndex){
		// Returns a label for the design view, taking the first matching rule: formula,
		// master-details roles, cross tab value and break, row break, plain data, aggregated data.
		ColInfo cInfo = colInfo[colInfoIndex];
		
		// A formula text is checked before any report-type rule.
		if(cInfo.getFormula() != null)
			return "FORMULA";
		else if(getReportType() == MASTERDETAILS && cInfo.isPrimaryKey()) 
			return "PRIMARY KEY";
		else if(getReportType() == MASTERDETAILS && cInfo.isMaster()) 
			return "MASTER";
		else if(getReportType() == MASTERDETAILS)
			return "DETAILS";
		else if(getReportType() == CROSSTAB  && cInfo.isColumnBreakValue())
			return "ROW BREAK VALUE (AGGR : " + ColInfo.AGGR[cInfo.getAggregation()] + ")";
		else if(getReportType() == CROSSTAB  && cInfo.isColumnBreak()) 
			return "COLUMN BREAK";
		else if(cInfo.isRowBreak()) 
			return "ROW BREAK";
		else if(getReportType()== COLUMNAR || getReportType() == MAILINGLABELS)
			return "DATA";
		else 
			return "DATA (AGGR : " + ColInfo.AGGR[cInfo.getAggregation()] + ")";
	}

	private IFormat getAggregationDataFormat(short agg, IFormat format) {
		// Codes 1, 4 and 5 get specific formats built with the report's locale and zone; any other
		// code keeps the column format.
		switch (agg) {
			case 1 :
				// keep an existing numeric format, otherwise fall back to a default one
				if (format != null && (format instanceof NumericFormat || format instanceof LocaleNumericFormat))
					return format;
				return FormatUtil.createFormat(4, locale, timeZone);
			// Code 4 always gets a fresh format; the column format is not kept.
			case 4 : return FormatUtil.createFormat(2, locale, timeZone);
			case 5 : return FormatUtil.createFormat(4, locale, timeZone);
			default :
				return format;
		}
	} 
	

	private String getColumnName(int colInfoIndex) {
		if(colInfo == null)
			LOGGER.warning("COLINFO is null");
		if(colInfo[colInfoIndex] == null)
			LOGGER.warning("COLINFO["+colInfoIndex+"] is null");
		// A ColInfo name overrides the data column name. A missing entry is only logged before it
		// is dereferenced.
		String name = colInfo[colInfoIndex].getName();
		if (name == null)
			name = colData[colInfo[colInfoIndex].getMapping()].getName();
		return name;
	}

	private int getColumnDisplaySize(int colInfoIndex) {
		if(colInfo == null)
			LOGGER.warning("COLINFO is null");
		if(colInfo[colInfoIndex] == null)
			LOGGER.warning("COLINFO["+colInfoIndex+"] is null");
		int map = colInfo[colInfoIndex].getMapping();
		// Only a mapping above zero reads the column's own maximum; mapping 0 and formula columns
		// use the server-wide maximum field size.
		if(map > 0)
			return colData[map].getMaxCharForRecordFile();
		else
			return ServerMessage.getMaxFieldSize();
	}

	private String getDBTableName(int colInfoIndex) {
		if(colInfo == null)
			LOGGER.warning("COLINFO is null");
		if(colInfo[colInfoIndex] == null)
			LOGGER.warning("COLINFO["+colInfoIndex+"] is null");
		// A missing table name is taken from the mapped data column when the mapping is in range;
		// formula columns may give null.
		String name = colInfo[colInfoIndex].getDBTableName();
		if (name == null 
				&& colInfo[colInfoIndex].getMapping() >= 0
				&& colData.length > colInfo[colInfoIndex].getMapping())
			name = colData[colInfo[colInfoIndex].getMapping()].getTableName();
		return name;
	}

	public int getColumnIndex(ReportColumn rpc)
	{
		// Without tables the index is -1; otherwise the first table answers.
		if(reportTables == null || reportTables.size() == 0)
		    return -1;
		
		ReportTable tbl = reportTables.elementAt(0);
		return tbl.getColumnIndex(rpc);
	}
	
	public int getColumnIndex(ReportColumn rpc,Vector<Integer> tree)
	{
		if(reportTables == null || reportTables.size() == 0)
		    return -1;
		
		// The path in tree names a sub-table index at each level, and descending stops at the
		// first table that is not a tree table.
		ReportTable tbl = reportTables.elementAt(0);
		// A null path stays at the top table.
		for(int i=0;tree!=null && i < tree.size() ;i++){
			if(tbl instanceof ReportTreeTable)
				tbl = ((ReportTreeTable)tbl).getSubTable(tree.elementAt(i).intValue());		
		}
		
		// Matching is by object identity; -1 means the column is not in that table.
		for(int i = 0; i < tbl.getColumnCount(); i++) 
		{
			if(tbl.getColumn(i)==rpc)
				return i;
		}
		return -1;
	}

	public int getColInfoIndex(ReportColumn rpc)
	{
		return getColInfoIndex(getColumnIndex(rpc));
	}
	
	public int getColInfoIndex(ReportColumn rpc,Vector<Integer> tree){
		return getColInfoIndex(getColumnIndex(rpc,tree));
	}
	
	public int getColumnIndex(int colInfoIndex) {
		// Cross tab indexes after the start of the break columns move right by the expansion minus
		// one. Example: start 2 with 3 break columns gives 1 to 1 and 4 to 4 + 3 - 1 = 6.
		if (colInfoIndex >= 0 && getReportType() == CROSSTAB) {

			ReportTable tbl = getReportTables().elementAt(0);
			int colBreakIndex = tbl.getStartOfColumnBreakColumn();
			if (colInfoIndex <= colBreakIndex) return colInfoIndex;

			int breakCount = tbl.getColumnBreakColumnCount();
			return colInfoIndex + breakCount - 1;
		}
		//for the other report types, report column index and colInfo index is same
		return colInfoIndex;
	}

	
	/**
	 * Maps a displayed column index back to its colInfo index. Only a CrossTabTable needs mapping;
	 * every other table, and a negative index, returns colIndex unchanged. With colBreakIndex 2
	 * and breakCount 3, indexes 0..2 stay the same, 3 and 4 map to 2, and 5 maps to 5-3+1 = 3
	 * before the adjustments below.
	 */
	public int getColInfoIndex(int colIndex)
	{
		// Without tables the index comes back unchanged.
		Vector<ReportTable>  reportTbls = getReportTables();
		
		if(reportTbls == null ||  reportTbls.size() == 0)
		    return colIndex;
		
		ReportTable tbl = reportTbls.elementAt(0);
		
		// A negative index, or a first table that is not a cross tab, needs no mapping.
		if(colIndex < 0 || !(tbl instanceof CrossTabTable)) 
		    return colIndex;
		
		//If code reaches here report type is cross table
		int colBreakIndex = tbl.getStartOfColumnBreakColumn();
		// Columns up to the start of the break columns keep their index.
		if(colIndex <= colBreakIndex) return colIndex; 
		
		int breakCount = tbl.getColumnBreakColumnCount();
		// All expanded column-break columns share the single colInfo entry at colBreakIndex.
		if(colIndex < colBreakIndex+breakCount) 
			return colBreakIndex;
	
		// Columns after the break block move back over the block minus its single colInfo entry.
		int returnIndex = colIndex-breakCount+1;
		
		// A hidden grand total removes a column from the table, so one is added back here.
		if(!showRowAggregationGrandTotal) returnIndex++;
		
		// Each later column break in the mapping that the running index reaches pushes it one
		// further, since those breaks do not appear as table columns of their own.
		for(int i = breakColIndex.length-getColumnBreakCount()+1;i< breakColIndex.length;i++){
			if(returnIndex < breakColIndex[i]) return returnIndex;
			else returnIndex++;
		}
		return returnIndex;
	}
	
	public int getRowCount(ReportTable tbl)
	{
		// A tree table counts the rows of all its sub-tables, at any depth.
		if(tbl instanceof ReportTreeTable){
			int ct = 0;
			ReportTreeTable mtbl = (ReportTreeTable) tbl;
			for(int i = 0 ;i < mtbl.countSubTable();i++){				 
				ReportTable subtbl = mtbl.getSubTable(i);
				ct += getRowCount(subtbl);
			}
			return ct;
		}
		return tbl.getRowCount();
	}
	
	public Object[] getColumnData(int reportColumnIndex,ReportTable tbl )
	{
			
		// A tree table concatenates its sub-tables' results, and the fill-down below then runs
		// across sub-table boundaries.
		if(tbl instanceof ReportTreeTable){
			Vector<Object []> vec = new Vector<Object []>();
			ReportTreeTable mtbl = (ReportTreeTable) tbl;
			for(int i = 0 ;i < mtbl.countSubTable();i++){				 
				ReportTable subtbl = mtbl.getSubTable(i);
				vec.addElement(getColumnData(reportColumnIndex,subtbl));
			}
			return convertToObjectArray(vec,reportColumnIndex);
			
		}else{
			// Table indexes are mapped to colInfo so row-break handling uses the right column.
			ReportColumn col = tbl.getColumn(reportColumnIndex);
			int colInfoIndex = getColInfoIndex(reportColumnIndex);
			Object[] data = new Object[col.getDataCount()];
			Object tmp = "";
			// Row-break columns store an empty string for a repeated group value; each empty
			// string is filled with the last value seen. Example: ["East","","West",""] becomes
			// ["East","East","West","West"].
			for(int i = 0; i < data.length; i++){			
				data[i] = col.getData(i);
				if(colInfo[colInfoIndex].isRowBreak()){
					if(data[i] != null && data[i].equals(""))
						data[i] = tmp;
					else
						tmp = data[i]; 
				}
			}	
			// Leading empty strings get the last value found in the pass above.
			if(!colInfo[colInfoIndex].isRowBreak()) return data;
			//Now fill missing values.
			for(int i = 0; i < data.length; i++){			
				if(data[i] != null && data[i].equals(""))
					data[i] = tmp;
			}
			return data;

		}	
	}
	
	
	private Object[] convertToObjectArray(Vector vec ,int reportColumnIndex){
		// Concatenates in sub-table order, then runs one fill-down over the joined array.
		int len = 0;
		for(int i = 0; i < vec.size(); i++)
			len += ((Object[])vec.elementAt(i)).length;

		Object[] data = new Object[len];
		int ct = 0;
		
		for(int i = 0; i < vec.size(); i++)
		{
			Object[] obj = (Object[])vec.elementAt(i);
			System.arraycopy(obj, 0, data, ct, obj.length);
			ct += obj.length;
		}
		
		// Only row-break columns are filled.
		int colInfoIndex = getColInfoIndex(reportColumnIndex);
		Object tmp = "";
		if(!colInfo[colInfoIndex].isRowBreak()) return data;
		
		for(int i = 0; i < data.length; i++){			
			if(data[i] != null && data[i].equals(""))
				data[i] = tmp;
			else
				tmp = data[i]; 
		}
		return data;
	}
	
	/**
     * This method returns the StringCustomizer which is use to manipulate data displayed on report.
     * @return IStringCustomizer that manipulate data displayed on report
     */
    public IStringCustomizer getStringCustomizer()
    {
        return stringCustomizer;
    }

    /**
     * This method sets an instance of a class, which implements the IStringCustomizer Interface. All the strings
     * that are added to the generated report, will be passed onto this instance before adding it.
     *
     * @param customizer IStringCustomizer Instance
     */
    public void setStringCustomizer(IStringCustomizer customizer)
    {
        this.stringCustomizer = customizer;
    }

    public QueryFileInfo getQueryFileInfo()
    {
        // Reads dbInfo, not the queryFileInfo field; other kinds of data source give null.
        if (dbInfo instanceof QueryFileInfo)
        {
            return (QueryFileInfo)dbInfo;
        }
        return null;
    }

    public void setQueryFileInfo(QueryFileInfo fileInfo)
    {
        queryFileInfo = fileInfo;
    }

    public void setNullDataOption(String option, boolean apply)
    {
        // The option is always stored. With apply it is also pushed through the static FormatUtil
        // setters for each value kind, and failures are logged.
        nullDataOption = option;
        if (apply)
        {
            try
            {
                FormatUtil.setNumericNULLDataValue(option);
                FormatUtil.setDateTimeNULLDataValue(option);
                FormatUtil.setBooleanNULLDataValue(option);
                FormatUtil.setStringNULLDataValue(option);
            }
            catch (Exception ex)
            {
                LOGGER.log(Level.FINEST, "Failed to set NULL value", ex);
            }
        }
    }

    public String getNullDataOption()
    {
        return nullDataOption;
    }

    public void setIsApplyBoundSelected(boolean select)
    {
        isApplyBoundSelected = select;
    }

    public boolean isApplyBoundSelected()
    {
        return isApplyBoundSelected;
    }

    public boolean isColDataSorted()
    {

        return colDataSorted;
    }

    public void cleanup() throws Throwable
    {
        // Calls finalize directly, so the same cleanup can run again when the object is collected.
        finalize();
    }

    protected void finalize() throws Throwable
    {
        try
        {
            // Copies skip cleanup because they share colData and tables with their source.
            if (isCopy == false && colData != null)
            {
                for (ColData element : colData)
                {
                    if (element != null)
                        element.cleanup();
                }
            }
            // Only the first table is cleaned, and a tree table cleans through its own method.
            if (isCopy == false && getReportTables().size() > 0)
            {
                try
                {
                    if (getReportTables().elementAt(0) instanceof ReportTreeTable)
                        ((ReportTreeTable)getReportTables().elementAt(0)).cleanup();
                    else
                        getReportTables().elementAt(0).cleanup();
                }
                catch (Exception ex)
                {
                    LOGGER.log(Level.FINEST, "Cannot get report table", ex);
                }
            }
        }
        finally
        {
            super.finalize();
        }
    }

    public boolean isDynamicExport()
    {
        // True when either plain or HTTPS dynamic export is on.
        return isDynamicExport || isHttpsDynamicExport;
    }

    public boolean isSideBySideLayout()
    {
        // Side-by-side applies only to master-details reports.
        return reportType == MASTERDETAILS && sideBySideLayout;
    }

    public void setSideBySideLayout(boolean layout)
    {
        sideBySideLayout = layout;
    }

    public int getColumnBreakCount()
    {
        return columnBreakCount;
    }

    public int getColumnBreakValueCount()
    {
        return columnBreakValueCount;
    }

    public boolean placeColumnBreakValueVertically()
    {
        // Values stack vertically only in a fixed-field cross tab with horizontal alignment off
        // and more than one break value.
        return isCrossTabFixedField() && alignCrossTabColBkValHori == false &&
              getColumnBreakValueCount() > 1;
    }

    public IHTMLLinksProvider getHTMLLinksProvider()
    {
        return htmlLinksProvider;
    }

    public void setHTMLLinksProvider(IHTMLLinksProvider provider)
    {
        htmlLinksProvider = provider;
    }

    public Hashtable<String, byte[]> getDrillDownReportHashtable()
    {
        return drilldownReportHashTable;
    }

    public void setDrillDownReportHashtable(Hashtable<String, byte[]> table)
    {
        drilldownReportHashTable = table;
    }

    public void setSubReportParameterMap(String subReport, String[] parameterMap)
    {
        // Passes the map to every section and table; each one applies it to the sub-report it
        // names.
        pageHeader.setSubReportParameterMap(subReport, parameterMap);
        reportHeader.setSubReportParameterMap(subReport, parameterMap);
        reportFooter.setSubReportParameterMap(subReport, parameterMap);
        pageFooter.setSubReportParameterMap(subReport, parameterMap);
        for (int i=0; i<reportTables.size(); i++)
        {
            ReportTable tbl = reportTables.elementAt(i);
            tbl.setSubReportParameterMap(subReport, parameterMap);
        }
    }

    public void setChartParameterMap(String chart, String[] parameterMap)
    {
        pageHeader.setChartParameterMap(chart, parameterMap);
        reportHeader.setChartParameterMap(chart, parameterMap);
        reportFooter.setChartParameterMap(chart, parameterMap);
        pageFooter.setChartParameterMap(chart, parameterMap);
        for (int i=0; i<reportTables.size(); i++)
        {
            ReportTable tbl = reportTables.elementAt(i);
            tbl.setChartParameterMap(chart, parameterMap);
        }
    }

    public boolean formulaExists(String name)
    {
        // Formulas without a name never match.
        for (int i=0; i<formulas.size(); i++)
        {
            Formula f = formulas.elementAt(i);
            if (f.getName() != null && f.getName().equals(name))
                return true;
        }
        return false;
    }

    public boolean scriptExists(String name)
    {
        for (int i=0; i<scripts.size(); i++)
        {
            Script s = scripts.elementAt(i);
            if (s.getName().equals(name))
                return true;
        }
        return false;
    }

    public XMLFileQueryInfo getXMLFileQueryInfo()
    {
        return xmlFileQueryInfo;
    }

    public void setXMLFileQueryInfo(XMLFileQueryInfo fileQueryInfo)
    {
        xmlFileQueryInfo = fileQueryInfo;
    }

    public int getDBSourceType()
    {
        return dbSourceType;
    }

    public void setDBSourceType(int sourceType)
    {
        dbSourceType = sourceType;
    }

    public byte[][] getQueryFileBytes()
    {
        return queryFileBytes;
    }

    public void setQueryFileBytes(byte[][] fileBytes)
    {
        queryFileBytes = fileBytes;
    }

    public Color getBackgroundColor()
    {
        return backgroundColor;
    }

    public void setBackgroundColor(Color color)
    {
        backgroundColor = color;
    }

    public ReportImage getBackgroundImage()
    {
        return backgroundImage;
    }

    public void setBackgroundImage(ReportImage image)
    {
        backgroundImage = image;
    }

    Vector<Formula> getFormulasWithFixParameters()
    {
        // Parameters are applied longest name first, see sortParameter. A formula without any
        // placeholder is returned as the same object.
        Vector <Formula> res = new Vector<Formula>();
        Vector <Parameter> queryParam = sortParameter(queryParameters);
        Vector <Parameter> formulaParam = sortParameter(formulaParameters);
        for (int i=0; i<formulas.size (); i++)
        {
            res.addElement(cloneFormulaWithFixParameters(formulas.elementAt (i), queryParam, formulaParam));
        }

        return res;
    }

    private Vector<Parameter> sortParameter(Vector<Parameter> params)
    {
        // Sorts by name length, longest first, keeping input order for equal lengths. This stops
        // ":a" from replacing the start of ":abc" before ":abc" itself is replaced.
        Vector <Parameter> res = new Vector<Parameter>();
        for (int i=0; i<params.size (); i++)
        {
            Parameter param = params.elementAt (i);
            int j = 0;
            // Stops at the first shorter name, so equal lengths stay in arrival order.
            for (j=0; j<res.size (); j++)
            {
                Parameter param2 = res.elementAt (j);
                if (param.name.length () > param2.name.length ())
                {
                    break;
                }
            }
            res.insertElementAt (param, j);
        }
        return res;
    }

    public String cloneSQLWithFixParameters (String oldSQL)
    {
        // Query parameters are applied before formula parameters, each list longest name first.
        Vector<Parameter> queryParam = sortParameter (queryParameters);
        Vector<Parameter> formulaParam = sortParameter (formulaParameters);
        String text = oldSQL;
        if (queryParam != null)
        {
            for (int i=0; i<queryParam.size (); i++)
            {
                Parameter param = queryParam.elementAt (i);
                text = replaceSQLWithFixParameter (text, param);
            }
        }
        if (formulaParam != null)
        {
            for (int i=0; i<formulaParam.size (); i++)
            {
                Parameter param = formulaParam.elementAt (i);
                text = replaceSQLWithFixParameter (text, param);
            }
        }

        return text;
    }

    private Formula cloneFormulaWithFixParameters(Formula oldFormula,
          Vector<Parameter> queryParam, Vector<Parameter> formulaParam)
    {
        // Each parameter replaces ":name" in turn, working on the last result.
        String text = oldFormula.getText();
        if (queryParam != null)
        {
            for (int i=0; i<queryParam.size(); i++)
            {
                Parameter param = queryParam.elementAt(i);
                text = replaceFormulaWithFixParameter(text, param);
            }
        }
        if (formulaParam != null)
        {
            for (int i=0; i<formulaParam.size(); i++)
            {
                Parameter param = formulaParam.elementAt(i);
                text = replaceFormulaWithFixParameter(text, param);
            }
        }

        // An unchanged text returns the original object rather than a new Formula.
        if (text.equals(oldFormula.getText()))
        {
            return oldFormula;
        }
        return new Formula(oldFormula.getName(), text);
    }

    private String replaceSQLWithFixParameter(String text, Parameter param)
    {
        // A null value becomes an empty quoted literal ''. Example: the value O'Brien becomes
        // 'O''Brien'.
        String key = ":" + param.name;
        Object value = param.value;
        if (value == null)
        {
            value = "";
        }

        // single quotes in the value are doubled so the literal stays closed
        return QbUtil.replace(text, key, "'" + value.toString ().replace("'", "''") + "'");
    }

    private String replaceFormulaWithFixParameter(String text, Parameter param)
    {
        // A null value leaves the placeholder in the text.
        String key = ":" + param.name;
        Object value = param.value;
        if (value == null)
        {
            return text;
        }
        String valStr = value.toString();
        // SQL date, time and timestamp values are written as fixed month/day/year and 24-hour
        // patterns; strings are wrapped in double quotes with no escaping; other values use
        // toString.
        if (value instanceof Date)
        {
            valStr = new SimpleDateFormat("MM/dd/yyyy").format((java.util.Date) value);
        }
        else if (value instanceof Time)
        {
            valStr = new SimpleDateFormat("HH:mm:ss").format((java.util.Date) value);
        }
        else if (value instanceof Timestamp)
        {
            valStr = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format((java.util.Date) value);
        }
        else if (value instanceof String)
        {
            valStr = "\"" + value.toString() + "\"";
        }

        return QbUtil.replace(text, key, valStr);
    }

    public Vector<Parameter> getQueryParams()
    {
		return queryParameters;
    }

    public Vector<Parameter> getQueryParameters()
    {
        // Rebuilt on every call from the in-parameters of dbInfo. A data source that is not a
        // query file gives an empty vector, which also replaces the field.
        Vector <Parameter> temp = new Vector<Parameter>();
        if (dbInfo != null && dbInfo instanceof IQueryFileInfo)
        {
            sellerio.reportdesigner.util.IQueryInParam [] params = ReportUtil.getInParam(dbInfo);
            for (int i=0; i<params.length; i++)
            {
                Parameter param = null;
	    		// An existing parameter is reused only when its name, its multi-value kind and a
	    		// compatible SQL type all match. It then takes the current value from the query.
	    		for(int j=0; queryParameters!=null && j<queryParameters.size(); j++)
                {
					param = queryParameters.elementAt(j);
		    		// Multi-value parameters must pair with multi-value in-parameters, and
		    		// single-value with single-value.
		    		if(param.getName().equals(params[i].getParamName()) && ((param.isMultiValueParam() && params[i] instanceof IQueryMultiValueInParam) ||
                            (param.isMultiValueParam() == false && (params[i] instanceof IQueryMultiValueInParam) == false)) && DataType.isCompatibleSQLTypes(param.getSQLType(),params[i].getSqlType()))
                    {
						if (params[i] instanceof IQueryMultiValueInParam)
                        {
                            param.setValues (((IQueryMultiValueInParam)params[i]).getValues ());
                        }
                        else
                        {
                            param.setValue(params[i].getValue());
                        }
						break;
		    		}
                    else
                    {
						param = null;
                    }
				}
                // Without a match a new Parameter is built from the in-parameter.
                if (param == null)
                {
                    param = new Parameter(params[i]);
                }
				temp.addElement(param);
            }
		}
		// The field now follows the query's parameter order, which setSubReportParamValues relies
		// on.
		queryParameters = temp;

		return queryParameters;
    }

    public void setQueryParameters(Vector<Parameter> qparam)
    {
		queryParameters = qparam;
    }

    public Vector<Parameter> getFormulaParameters()
    {
        return formulaParameters;
    }

    public Vector<Parameter> getFormulaParameters(String formulaName)
    {
        // Returns the parameters whose formula list includes this name.
        Vector <Parameter> vec = new Vector<Parameter>();
        for (int i=0; i<formulaParameters.size(); i++)
        {
            Parameter param = formulaParameters.elementAt(i);
            if (param.isUsedBy(formulaName))
            {
                vec.addElement(param);
            }
        }

        return vec;
    }

    public boolean paramsInitialized()
    {
        // True only when every formula parameter is initialised; an empty list gives true.
        for (int i=0; i<formulaParameters.size(); i++)
        {
            Parameter param = formulaParameters.elementAt(i);
            if (param.isInitialized() == false)
            {
                return false;
            }
        }

        return true;
    }

    public void deleteUnInitializedParam()
    {
        // i advances only when nothing was removed, so no element is skipped after a removal.
        for (int i=0; i<formulaParameters.size();)
        {
            Parameter param = formulaParameters.elementAt (i);
            if (param.isInitialized () == false)
            {
                formulaParameters.remove(i);
            }
            else
            {
                i++;
            }
        }
    }

    public void deleteUnUsedParam()
    {
        // Parameters used by no formula are removed. A null formula list counts as unused.
        for (int i=0; i<formulaParameters.size(); )
        {
            Parameter param = formulaParameters.elementAt(i);
            if (param.formulaNames != null && param.formulaNames.size () != 0)
            {
                i++;
            }
            else
            {
                formulaParameters.remove (i);
            }
        }
    }

    public void cloneFormulaParams(Vector<Parameter> formulaParams)
    {
        // Appends clones, so the caller's list does not share objects with this report.
        for (int i=0; i<formulaParameters.size(); i++)
        {
            formulaParams.addElement(Parameter.clone(formulaParameters.elementAt(i)));
        }
    }

    public void addGuideLine(GuideLine gl)
    {
        // Vertical and horizontal guides go to separate lists, each created on first use.
        if (gl.isVertical())
        {
            if (vGuideLines == null)
                vGuideLines = new Vector<GuideLine> ();
            vGuideLines.addElement(gl);
        }
        else
        {
            if (hGuideLines == null)
                hGuideLines = new Vector<GuideLine> ();
            hGuideLines.addElement(gl);
        }
    }

    public void replaceGuideLine(GuideLine old, GuideLine gl)
    {
        // Matches by identity and replaces in place, keeping the position.
        if (old.isVertical())
        {
            for(int i=0; i<vGuideLines.size (); i++)
            {
                GuideLine cur = vGuideLines.elementAt (i);
                if (cur == old)
                {
                    vGuideLines.remove(i);
                    vGuideLines.insertElementAt(gl, i);
                }
            }
        }
        else
        {
            for(int i=0; i<hGuideLines.size(); i++)
            {
                GuideLine cur = hGuideLines.elementAt(i);
                if (cur == old)
                {
                    hGuideLines.remove(i);
                    hGuideLines.insertElementAt(gl, i);
                }
            }
        }
    }

    public void removeEltFromGuideLine (ReportElement elt)
    {
        // A snap value above zero means the element is tied to horizontal guides; vsnap does the
        // same for vertical guides.
        int snap = elt.getSnap ();
        int vsnap = elt.getVSnap ();
        GuideLine gl;

        if (snap > 0 && hGuideLines != null)
        {
            for (int i=0; i<hGuideLines.size();i++)
            {
                gl = hGuideLines.elementAt (i);
                gl.removeElt (elt);
            }
        }
        if (vsnap > 0 && vGuideLines != null)
        {
            for (int i=0; i<vGuideLines.size();i++)
            {
                gl = vGuideLines.elementAt (i);
                gl.removeElt (elt);
            }
        }
    }

    public void removeAllFromGuideLine(GuideLine guideline)
    {
        // Works from the head node, so any node of a guide chain clears the whole chain.
        guideline = (GuideLine) guideline.getHeadNode();
        GuideLine gl;
        if (hGuideLines != null)
        {
            for (int i=0; i<hGuideLines.size(); i++)
            {
                gl = hGuideLines.elementAt (i);
                if (guideline == gl)
                    gl.removeAll ();
            }
        }
        if (vGuideLines != null)
        {
            for (int i=0; i<vGuideLines.size();i++)
            {
                gl = vGuideLines.elementAt (i);
                if (guideline == gl)
                    gl.removeAll ();
            }
        }
    }

    public Vector<GuideLine> getVGuideLines ()
    {
        return this.vGuideLines;
    }

    public Vector<GuideLine> getHGuideLines ()
    {
        return this.hGuideLines;
    }

    public GuideLine getVGuideLine (int index)
    {
        return this.vGuideLines.elementAt(index);
    }

    public GuideLine getHGuideLine (int index)
    {
        return this.hGuideLines.elementAt(index);
    }

    public boolean isAscending()
    {
        return ascending;
    }

    public void setAscending(boolean b)
    {
        this.ascending = b;
    }

    public int getTopN()
    {
        return topN;
    }

    public void setTopN(int n)
    {
        this.topN = n;
    }

    public boolean isTopNReport()
    {
        // Only counts above zero make a top-N report.
        if (this.topN > 0)
            return true;
        else
            return false;
    }

    void copyFitGroupColInfo(ColInfo[] dest, ColInfo[] source)
    {
        // Takes fit-group settings from source row breaks to destination row breaks in the order
        // they occur, skipping nulls and other columns on each side. Example: dest [A,R1,B,R2] and
        // source [R1',X,R2'] pair R1 with R1' and R2 with R2'.
        if (dest == null || source == null)
            return;

        int i=0;
        int j=0;

        // Stops when either side runs out; extra row breaks keep their own settings.
        while(i<dest.length && j<source.length)
        {
            if (dest[i] == null)
            {
                i++;
                continue;
            }

            if (source[j] == null)
            {
                j++;
                continue;
            }

            // Two non-break columns move both indexes, which keeps the two lists roughly in step.
            if (dest[i].isRowBreak() == false && source[j].isRowBreak() == false)
            {
                i++;
                j++;
            }
            else if (dest[i].isRowBreak() && source[j].isRowBreak())
            {
                dest[i].setFitGroupOnPage(source[j].isFitGroupOnPage());
                dest[i].setSkipFirstValueForFitGroup(source[j].skipFirstValueForFitGroup());
                i++;
                j++;
            }
            else if (dest[i].isRowBreak() == false)
            {
                i++;
            }
            else if (source[j].isRowBreak() == false)
            {
                j++;
            }
        }
    }

    private void copyGuideLines(Report _report)
    {
        GuideLine gl;

        // Fresh lists of deep copies replace the current ones, so guides are never shared with the
        // source.
        this.vGuideLines = new Vector<GuideLine> ();
        if (_report.vGuideLines != null)
        {
            for (int i=0; i<_report.vGuideLines.size(); i++)
            {
                gl = new GuideLine ();
                gl.deepCopy (_report.vGuideLines.elementAt (i));
                this.vGuideLines.addElement (gl);
            }
        }

        this.hGuideLines = new Vector<GuideLine> ();
        if (_report.hGuideLines != null)
        {
            for (int i=0; i<_report.hGuideLines.size(); i++)
            {
                gl = new GuideLine ();
                gl.deepCopy (_report.hGuideLines.elementAt (i));
                this.hGuideLines.addElement (gl);
            }
        }

        // Elements attached to guides are linked again through each section and the first table
        // only, which must exist in both reports.
        reportHeader.copyAllGuideLineElts(this, _report, _report.getReportHeader());
        pageHeader.copyAllGuideLineElts(this, _report, _report.getPageHeader());
        getReportTables().elementAt(0).copyAllGuideLineElts(this, _report, _report.getReportTables().elementAt(0));
        pageFooter.copyAllGuideLineElts(this, _report, _report.getPageFooter());
        reportFooter.copyAllGuideLineElts(this, _report, _report.getReportFooter());
    }

    public void updateFormulas(Vector<Formula> newFormulas)
    {
        // A null list changes nothing.
        if (newFormulas == null)
            return;

        // A formula with an existing name replaces it in place; new names are appended; unnamed
        // formulas are skipped.
        for (int i=0; i<newFormulas.size(); i++)
        {
            Formula formula = newFormulas.elementAt(i);
            if (formula.getName() != null)
            {
                boolean found = false;
                for (int j=0; j<formulas.size(); j++)
                {
                    if (formula.getName().equals(formulas.elementAt(j).getName()))
                    {
                        formulas.setElementAt(formula, j);
                        found = true;
                        break;
                    }
                }
                if (found == false)
                    formulas.addElement(formula);
            }
        }
    }

    public void updateScripts(Vector<Script> newScripts)
    {
        // The same replace-or-append rule, applied to scripts.
        if (newScripts == null)
            return;

        for (int i=0; i<newScripts.size(); i++)
        {
            Script script = newScripts.elementAt(i);
            if (script.getName() != null)
            {
                boolean found = false;
                for (int j=0; j<scripts.size(); j++)
                {
                    if (script.getName().equals(scripts.elementAt(j).getName()))
                    {
                        scripts.setElementAt(script, j);
                        found = true;
                        break;
                    }
                }
                if (found == false)
                    scripts.addElement(script);
            }
        }
    }

    public void updateQueryParameters(Vector<Parameter> newParameters)
    {
        // The same replace-or-append rule, applied to the query parameters.
        if (newParameters == null)
            return;

        for (int i=0; i<newParameters.size(); i++)
        {
            Parameter parameter = newParameters.elementAt(i);
            if (parameter.getName() != null)
            {
                boolean found = false;
                for (int j=0; j<queryParameters.size(); j++)
                {
                    if (parameter.getName().equals(queryParameters.elementAt(j).getName()))
                    {
                        queryParameters.setElementAt(parameter, j);
                        found = true;
                        break;
                    }
                }
                if (found == false)
                    queryParameters.addElement(parameter);
            }
        }
    }

		
		/**
		 * Updates the formula parameter vector with the given parameters.
		 * 
		 * @param newParameters
		 *            the updated vector.
		 */

		public void updateFormulaParameters(Vector<Parameter> newParameters) {

			// A null list changes nothing.
			if (newParameters == null) {
				return;
			}

			// The labelled continue moves to the next new parameter once one has replaced an
			// existing one; otherwise it is appended.
			loop1: for (int i = 0; i < newParameters.size(); i++) {
				Parameter parameter = newParameters.elementAt(i);

				if (parameter.getName() == null) {
					continue;
				}

				for (int j = 0; j < formulaParameters.size(); j++) {
					if (parameter.getName().equals(formulaParameters.elementAt(j).getName())) {
						formulaParameters.setElementAt(parameter, j);
						continue loop1;
					}
				}

				formulaParameters.addElement(parameter);
			}
		}

		/**
		 * Set snap-to-grid feature for all components of this report.
		 * 
		 * @param snapToGrid
		 *            State of the snap-to-grid feature: True=enabled ,
		 *            False=disabled
		 * 
		 * @param isMetric
		 *            True if current step size is metric.
		 * 
		 * @param aStepSize
		 *            new grid step size for all components of this report
		 * 
		 */

		public void setSnapToGrid(boolean snapToGrid, boolean isMetric, double aStepSize) {

			// The step size goes to the metric or non-metric field, depending on the mode.
			this.snapToGrid = snapToGrid;

			// Every section and table then takes the same setting.
			if (isMetric)
				this.cmGridStepSize = aStepSize;
			else
				this.gridStepSize = aStepSize;

			pageHeader.setSnapToGrid(snapToGrid, isMetric, aStepSize);
			reportHeader.setSnapToGrid(snapToGrid, isMetric, aStepSize);

			for (int i = 0; i < reportTables.size(); i++) {
				ReportTable table = reportTables.elementAt(i);
				table.setSnapToGrid(snapToGrid, isMetric, aStepSize);
			}
			reportFooter.setSnapToGrid(snapToGrid, isMetric, aStepSize);
			pageFooter.setSnapToGrid(snapToGrid, isMetric, aStepSize);

		}

		/**
		 * Set snap-to-grid feature for all components of this report. Step sizes
		 * for both metric and non-metric mode are passed to all components.
		 * 
		 * @param snapToGrid
		 *            State of the snap-to-grid feature: True=enabled ,
		 *            False=disabled
		 * 
		 * @param gridStepSize
		 *            grid step size for non-metric mode
		 * @param cmGridStepSize
		 *            grid step size for metric mode, in centimeters.
		 * 
		 */

		public void setSnapToGrid(boolean snapToGrid, double gridStepSize, double cmGridStepSize) {

			// The metric step is stored here; both steps go to every section and table.
			this.snapToGrid = snapToGrid;
			this.cmGridStepSize = cmGridStepSize;

			pageHeader.setSnapToGrid(snapToGrid, gridStepSize, cmGridStepSize);
			reportHeader.setSnapToGrid(snapToGrid, gridStepSize, cmGridStepSize);

			for (int i = 0; i < reportTables.size(); i++) {
				ReportTable table = reportTables.elementAt(i);
				table.setSnapToGrid(snapToGrid, gridStepSize, cmGridStepSize);
			}
			reportFooter.setSnapToGrid(snapToGrid, gridStepSize, cmGridStepSize);
			pageFooter.setSnapToGrid(snapToGrid, gridStepSize, cmGridStepSize);

		}

		/**
		 * Returns true if fonts adjustments are allowed.
		 */
		public boolean isAdjustFont() {
			// Defaults to true.
			return isAdjustFont;
		}

		/**
		 * Sets allowance of font adjustments. True is default value.
		 */

		public void setAdjustFont(boolean state) {
			this.isAdjustFont = state;
		}

		/**
		 * Verifies security level.
		 * 
		 * @param level
		 *            Security level to be checked.
		 * @return true if security level is valid, false otherwise.
		 */

		public boolean isValidSecurityLevel(String level) {

			// A null level is always valid.
			if (level == null) {
				return true;
			}

			// Builds the full level list on every call, which can load sub-reports and drill-down
			// reports.
			String[] secLevels = getSecurityLevels();

			for (String secLevel : secLevels) {
				if (secLevel.equals(level)) {
					return true;
				}
			}

			return false;
		}

		/**
		 * Returns security level used in the report preview.
		 * 
		 * @return security level used in the report preview
		 */

		public String getPreviewSecurityLevel() {
			return previewSecurityLevel;
		}

		/**
		 * Sets security level to be used in report preview.
		 * 
		 * @param level
		 *            Security level for report preview.
		 */

		public void setPreviewSecurityLevel(String level) {
			previewSecurityLevel = level;
		}

		/**
		 * Returns query parameters vector associated with one or more security
		 * levels.
		 * 
		 * @return query parameters vector associated with security levels.
		 */

		public Hashtable<String, QueryInParam[]> getSecurityQueryParameterMap() {
			return securityQueryParameterMap;
		}

		/**
		 * Sets query parameter vector associated with one or more security levels.
		 * 
		 * @param map
		 *            vector of query parameters associated with security levels.
		 */

		public void setSecurityQueryParameterMap(Hashtable<String, QueryInParam[]> map) {
			securityQueryParameterMap = map;
		}

		/**
		 * Returns object responsible for generation of dynamic image URLs.
		 * 
		 * @return Object responsible for generation of dynamic image URLS.
		 */

		public IDynamicImageURLGenerator getDynamicImageURLGenerator() {
			return dynamicImageURLGenerator;
		}

		/**
		 * Sets object responsible for generation of dynamic image URLs.
		 * 
		 * @param generator
		 *            Object responsible for generation of dynamic image URLS.
		 */
		public void setDynamicImageURLGenerator(IDynamicImageURLGenerator generator) {
			dynamicImageURLGenerator = generator;
		}

		/**
		 * Returns object responsible for generation of dynamic keys used in HTML
		 * Dynamic Export.
		 * 
		 * @return Object responsible for generation of dynamic keys.
		 */
		public IDynamicReportKeyGenerator getDynamicReportKeyGenerator() {
			return dynamicReportKeyGenerator;
		}

		/**
		 * Sets Object responsible for generation of dynamic keys used in HTML
		 * Dynamic Export.
		 * 
		 * @param generator
		 *            Object responsible for generation of dynamic keys.
		 */

		public void setDynamicReportKeyGenerator(IDynamicReportKeyGenerator generator) {
			dynamicReportKeyGenerator = generator;
		}

		/**
		 * Returns true if dynamic export is performed through HTTPS server.
		 * 
		 * @return true if dynamic export is performed through HTTPS server.
		 */

		public boolean isHttpsDynamicExport() {
			return isHttpsDynamicExport;
		}

		/**
		 * Returns server name for HTTPS dynamic export.
		 * 
		 * @return server name for HTTPS dynamic export.
		 */

		public String getHttpsServerName() {
			return httpsServerName;
		}

		/**
		 * Returns HTTPS port number.
		 * 
		 * @return HTTPS port number.
		 */

		public int getHttpsServletRunnerPort() {
			return httpsServletRunnerPort;
		}

		/**
		 * Returns parameter page for the report.
		 * 
		 * @param reportLoc
		 *            Report location.
		 * @param securityLevel
		 *            User security level.
		 * @param format
		 *            Desired report format.
		 * @param servletName
		 *            Specifies servlet that will be used for dynamic export.
		 * 
		 * @return parameter page for the report, or null if there are no parameters.
		 */

		public ParameterPage getParameterPage(String reportLoc, String securityLevel, int format, String servletName) {

			// Order 0 is the first group of parameters.
			return getParameterPage(reportLoc, securityLevel, format, servletName, 0);
		}

		public ParameterPage getParameterPage(String reportLoc, String securityLevel, int format, String servletName,int order) {

			// Sub-reports are loaded with backup data first so their parameters are included.
			getSubReportArray(true); // to initialize sub-reports.
			Parameters params;
			// Order -1 asks for every parameter; any other order asks for that group only.
			if(order == -1){
				params = this.getParametersInSequence();
			}
			else{
				params = this.getParametersInSequence().getParamsAt(order);
			}

			// A report without parameters at that order gets no page.
			if (params.size() == 0) {
				return null;
			}

			
			// Query file details go to the page only when dbInfo is a query file.
			IQueryFileInfo qfi = null;
			if (dbInfo != null && dbInfo instanceof IQueryFileInfo) {
				qfi = (IQueryFileInfo)dbInfo;
			}
			
			
			// The page takes this report's server, port and servlet directory together with the
			// layout and export settings.
			return new ReportParameterPage(servletName, paramPageExportFormats, reportLoc, format,
					paramPageResetEnabled, paramPageLayout, extraFormContent, securityLevel, serverName,
					servletRunnerPort, servletDirectory, params,order,qfi);

		}

		/**
		 * Returns a 2 dimensional array. Each row of this 2 dimensional array
		 * corresponds to a subReport. For each subReport, what is returned is an
		 * array of queryInParams.
		 * 
		 * @param subReports
		 *            a vector of SubReportObjects.
		 * 
		 * @param subreports
		 *            the loaded sub-reports.
		 * 
		 * @param securityLevel
		 *            security level
		 * 
		 */

		private IQueryInParam[][] getSubReportQueryParamSet(Vector<SubReportObject> subReports, IReport[] subreports,
				String securityLevel) {
			
			// Order -1 means no order filtering.
			return getSubReportQueryParamSet(subReports,subreports, securityLevel,-1);
		}
		private IQueryInParam[][] getSubReportQueryParamSet(Vector<SubReportObject> subReports, IReport[] subreports,
				String securityLevel,int order) {

			// Returns null without sub-reports; otherwise one row per sub-report, null for
			// sub-reports without query in-parameters.
			if (subreports == null) {
				return (IQueryInParam[][]) null;
			}
			// The offsets are created once, all zero, and reused on later calls.
			if(order_offset==null){
				
				order_offset = new int[subreports.length];
			}

			IQueryInParam[][] result = new IQueryInParam[subreports.length][];

			for (int i = 0; i < subreports.length; i++) {
				
				// order changes by each sub-report's offset in turn, so a shift set for one
				// sub-report also affects those after it.
				order = order - order_offset[i];
				
				Report subreport = (Report)subreports[i] ;

				if (subreport != null) {
					// Shared parameters are handled by their owner, so they are excluded or only
					// used to shift order.
					Hashtable<String, Parameter> sharedParams = getSharedParams(subreport);
					IQueryInParam[] queryParamSet = null;

					IQueryInParam[][] paramInSequence = (IQueryInParam[][]) null;
					
					IQueryInParam[] securityQueryParams = null;

					Vector curAvailSet = new Vector();

					// Only query-file data sources have in-parameters and a parameter sequence.
					if((subreport.dbInfo != null) && (subreport.dbInfo instanceof IQueryFileInfo))
					{
						queryParamSet = ReportUtil.getInParam(subreport.dbInfo);
						paramInSequence= ReportUtil.getParamInSequence(subreport.dbInfo);
					}

					
					if (queryParamSet != null) {

						// With a security level and a security map, the in-parameters are checked
						// against that level's allowed set.
						if (securityLevel != null && subreport.getSecurityQueryParameterMap() != null) {
							securityQueryParams = QueryParser.verifyParameters(queryParamSet, subreport
									.getSecurityQueryParameterMap().get(securityLevel));
						}

						// The unselected parameters computed here decide which in-parameters take
						// part below.
						IQueryInParam[] unselectedParams = ReportUtil.getUnSelectedParams(queryParamSet,
								securityQueryParams, false);

						// A non-null entry at position j means the main report supplies that
						// parameter, so it is not asked for.
						String[] paramMap = subReports.elementAt(i).getParameterMap();

						for (int j = 0; j < queryParamSet.length; j++) {

							if (ReportUtil.queryParamIsNotSelected(queryParamSet[j], unselectedParams)) {

								// With an order and a sequence, only in-parameters named in that
								// order's group are kept.
								if(paramInSequence != null && order != -1){
									int k = 0;
									while(order > -1 && order < paramInSequence.length && k<paramInSequence[order].length){
										if(paramInSequence[order][k] != null && paramInSequence[order][k].getParamName().equals(queryParamSet[j].getParamName())){
											// Kept when neither shared nor mapped; the slot in the
											// sequence is also replaced with this in-parameter.
											if (sharedParams.get(queryParamSet[j].getParamName()) == null
													&& (paramMap == null || paramMap.length <= j || paramMap[j] == null)) {
												paramInSequence[order][k] = queryParamSet[j];
												curAvailSet.add(queryParamSet[j]);
											}
											else if(sharedParams.get(queryParamSet[j].getParamName()) != null){
												// A shared parameter records how far its owner's
												// order lies from this one, shifting later orders.
												Parameter sharedParam = sharedParams.get(queryParamSet[j].getParamName());
												int sharedParamOrder = getParameterOrder (sharedParam.getSharedReportName(),sharedParam.getSharedParamName()); 
												order_offset[i] = sharedParamOrder - order;
											}
										}
										
										k++;
									}
								}
								else{
								// Without ordering, a parameter is kept only for order 0 or less,
								// and only when neither shared nor mapped.
								if (order <= 0 && sharedParams.get(queryParamSet[j].getParamName()) == null
										&& (paramMap == null || paramMap.length <= j || paramMap[j] == null)) {
									curAvailSet.add(queryParamSet[j]);
									}
								}
							}
						}
						
						// The kept parameters go into an array in the order they were found.
						IQueryInParam curSetArray[] = new IQueryInParam[curAvailSet.size()];
						int j = 0;
						Enumeration<IQueryInParam> e = curAvailSet.elements();
						while (e.hasMoreElements()) {
							curSetArray[j] = e.nextElement();
							j++;
						}

						result[i] = curSetArray;
					}
				}
			}

			return result;
		}
		
		
		private int getParameterOrder (String reportID,String paramName){
			
			
			// The main report looks up the order in its own in-parameter set, which requires
			// dbInfo to be a QueryFileInfo.
			if(reportID.equals("MAIN_REPORT")){
				return (((QueryFileInfo)this.dbInfo).getInSet().getParameterOrder(paramName));
			}
			else{
				// The last sub-report whose share ID matches wins; with no match index stays 0.
				SubReportObject[] srObjs = new SubReportObject[this.subReports.size()];
				Report subR=null;
				int index=0;
				for(int i=0;i<subReports.size();i++){
					srObjs[i] = subReports.elementAt(i);
					if(srObjs[i].getParamShareReportID().equals(reportID)){
						index = i;
					}
				}
				// The chosen sub-report must use a QueryFileInfo data source.
				subR = this.getSubReportArray()[index];
				return(((QueryFileInfo)subR.dbInfo).getInSet().getParameterOrder(paramName));
			}
			
			
		}
		
		
		
		/**
		 * Renames security level used to mark report elements.
		 * 
		 * @param oldName
		 *            Security name to rename from.
		 * @param newName
		 *            Security name to rename to.
		 */

		public void renameSecurityLevel(String oldName, String newName) {

			// The rename reaches every section and table.
			pageHeader.renameSecurityLevel(oldName, newName);
			reportHeader.renameSecurityLevel(oldName, newName);
			reportFooter.renameSecurityLevel(oldName, newName);
			pageFooter.renameSecurityLevel(oldName, newName);

			for (int i = 0; i < reportTables.size(); i++) {
				ReportTable tbl = reportTables.elementAt(i);
				tbl.renameSecurityLevel(oldName, newName);
			}

		}

		/**
		 * Renames Security Level used in parameter security table.
		 * 
		 * @param oldName
		 *            Name that should be changed.
		 * @param newName
		 *            New name for security level.
		 */

		public void renameQueryParameterSecurityLevel(String oldName, String newName) {

			// Only an exact key match is moved to the new name; its parameter array stays the
			// same.
			if (securityQueryParameterMap != null) {
				Enumeration<String> enum1 = securityQueryParameterMap.keys();

				while (enum1.hasMoreElements()) {
					String securityLevelName = enum1.nextElement();
					if (securityLevelName.equals(oldName)) {
						QueryInParam[] level = securityQueryParameterMap.get(oldName);
						securityQueryParameterMap.remove(oldName);
						securityQueryParameterMap.put(newName, level);
					}
				}

			}

		}

		/**
		 * Returns description for given element. Elements withing section are
		 * following ID convention.
		 * 
		 * @param elt
		 *            Element to be described.
		 * 
		 * @return Description for given element.
		 */

		public String getDescription(ReportElement elt) {

			// A null element gives null, as does a blank ID below.
			if (elt == null) {
				return null;
			}

			String ID = elt.getID();

			return getDescription(elt, ID);
		}

		private String getDescription(ReportElement elt, String name) {

			// The ID is read as underscore-separated tokens, each translated by
			// getDescriptionForToken.
			if (name == null || name.trim().equals("")) {
				return null;
			}

			// Example: an ID "TBL0_COL3" gives the location "Table 0 ReportColumn 3".
			StringTokenizer names = new StringTokenizer(name, "_");

			StringBuffer str = new StringBuffer();

			// The element type line comes first, then the location line.
			str.append("Type : ");
			str.append(getElementTypeStr(elt)).append("\n");

			str.append("Location : ");

			while (names.hasMoreElements()) {
				String token = names.nextToken();

				str.append(getDescriptionForToken(token)).append(" ");
			}

			// Removes the space left after the last token.
			str.deleteCharAt(str.length() - 1); // remove space.

			return str.toString();
		}

		private String getElementTypeStr(ReportElement elt) {

			// Subclasses are tested before their parents, so a tree table is not reported as a
			// plain table.
			if (elt instanceof ReportTreeTable) {
				return "Report Tree Table";
			}

			if (elt instanceof ReportTable) {
				return "Report Table";
			}

			if (elt instanceof ReportSection) {
				return "Report Section";
			}

			if (elt instanceof GuideLine) {
				return "GuideLine";
			}

			if (elt instanceof ReportLine) {
				return "Report Line";
			}

			if (elt instanceof ReportGrid) {
				return "Report Rectangle";
			}

			if (elt instanceof ReportChartObject) {
				return "Report Chart Object";
			}

			if (elt instanceof ReportImage) {
				return "Report Image";
			}

			if (elt instanceof ReportDocument) {
				return "Report Document";
			}

			if (elt instanceof ColumnHeader) {
				return "Column Header";
			}

			if (elt instanceof ReportRTFObject) {
				return "Rich Text";
			}

			if (elt instanceof SubReportObject) {
				return "SubReport Object";
			}

			if (elt instanceof ReportCell) {
				return "Report Cell";
			}

			if (elt instanceof ReportColumn) {
				return "Report Column";
			}

			return "Report Element";
		}

		private String getDescriptionForToken(String token) {

			// Recognised prefixes are replaced with a word, and the rest of the token follows it.
			int index = 0;

			StringBuffer str = new StringBuffer();

			// Longer prefixes are checked before single letters, so "HDR" and "FTR" are not read
			// as the one-letter group prefixes.
			if (token.startsWith("PG")) {
				str.append("Page ");
				index = 2;
			} else if (token.startsWith("RPT")) {
				str.append("Report ");
				index = 3;
			} else if (token.startsWith("HDR")) {
				str.append("Header ");
				index = 3;
			} else if (token.startsWith("FTR")) {
				str.append("Footer ");
				index = 3;
			} else if (token.startsWith("CHT")) {
				str.append("ReportChart ");
				index = 3;
			} else if (token.startsWith("GRID")) {
				str.append("ReportGrid ");
				index = 3;
			} else if (token.startsWith("LINE")) {
				str.append("ReportLine ");
				index = 4;
			} else if (token.startsWith("IMG")) {
				str.append("ReportImage ");
				index = 3;
			} else if (token.startsWith("COL")) {
				str.append("ReportColumn ");
				index = 3;
			} else if (token.startsWith("FORM")) {
				str.append("Formula ");
				index = 4;
			} else if (token.startsWith("LB")) {
				str.append("Label ");
				index = 2;
			} else if (token.startsWith("SEC")) {
				str.append("ReportSection ");
				index = 3;
			} else if (token.startsWith("TBL")) {
				str.append("Table ");
				index = 3;
			} else if (token.startsWith("SRPT")) {
				str.append("Script ");
				index = 4;
			} else if (token.startsWith("H")) {
				// A single H or F marks a group header or footer, followed by its number.
				str.append("GroupHeader ");
				index = 1;
			} else if (token.startsWith("F")) {
				str.append("GroupFooter ");
				index = 1;
			} else if (!tokenStartsWithNumber(token)) {
				// A token starting with a digit passes through as it is without a warning; other
				// unknown tokens are logged and copied too.
				LOGGER.warning("Invalid object type");
			}

			// Whatever follows the prefix is appended as it is.
			if (index < token.length()) {
				String substring = token.substring(index);

				str.append(substring);
			}
			return str.toString();
		}

		private boolean tokenStartsWithNumber(String token) {

			// True when the first character is an ASCII digit.
			return token.startsWith("0") || token.startsWith("1") || token.startsWith("2") || token.startsWith("3")
					|| token.startsWith("4") || token.startsWith("5") || token.startsWith("6") || token.startsWith("7")
					|| token.startsWith("8") || token.startsWith("9");

		}

		private Vector<Report> getDrillDownReportVector() {

			// Rebuild when the drill-down tree has changed size.
			if (drillDownReportVector == null || (drillDownReportVector.size() != countDrillDownReport(currentNode))) {
				// Loads every drill-down report below currentNode, depth-first.
				drillDownReportVector = createDrillDownReportVector(currentNode, new Vector<Report>());
			}

			return drillDownReportVector;
		}

		private int countDrillDownReport(DrillDownNode cNode) {
			// Counts every node below cNode. Example: two children, one of which has one child,
			// gives 3.
			int res = 0;

			if (cNode == null)
				return res;

			// A null node counts as zero.
			res = cNode.getChildCount();

			for (int i = 0; i < cNode.getChildCount(); i++) {
				DrillDownNode node = cNode.getChildAt(i);
				res += countDrillDownReport(node);
			}

			return res;

		}

		private Vector<Report> createDrillDownReportVector(DrillDownNode cNode, Vector<Report> vec) {
			// Adds each child's report before that child's own descendants, giving depth-first
			// pre-order.
			if (cNode == null) {
				return vec;
			}

			for (int i = 0; i < cNode.getChildCount(); i++) {

				try {

					DrillDownNode node = cNode.getChildAt(i);
					Report rpt = null;

					// Loads through this report's in-memory files, with backup data and the node's
					// domain path.
					LoadReport lr = new LoadReport();
					lr.setSubFilesTable(subFilesTable);
					lr.setBackupDataUsed(true);
					lr.setRelativeDomainPath(node.getDomainPath());
					
					// Inside a PAK file, node names that refer to report files are changed to
					// their PAK names, and this change is saved on the node.
					boolean isPAK = subFilesTable != null && subFilesTable.getTopName() != null && SaveReport.isPAKFile(subFilesTable.getTopName());
					if(isPAK && SaveReport.isRPTFile(node.getFileName())){
						node.setFileName(SaveReport.getPakFileName(node.getFileName()));
					}
					String nodeFileName = node.getFileName();
					// Embedded bytes come first, then the PAK's in-memory table, then the file.
					if (node.getByteArray() != null) {
						rpt = lr.loadReportFromByteArray(node.getByteArray());
					} else if (isPAK && subFilesTable.containsKey(nodeFileName)) {
						rpt = lr.loadReportFromByteArray(subFilesTable.get(nodeFileName));
					} else{
					rpt = lr.loadReportFromFile(nodeFileName);
					}
					// A child that fails to load is skipped together with its whole subtree.
					if (rpt != null) {
						vec.addElement(rpt);
						createDrillDownReportVector(node, vec);
					}

				} catch (Exception ex) {
					// Failures are logged and the other children go on.
					LOGGER.log(Level.FINER, "Failed to create drill-down report vector", ex);
				}
			}
			return vec;
		}

		private void createSubReportArray(boolean useBackupData) {

			// Without sub-report descriptors the array is left as it was.
			if (subReports == null)
				return;

			try {
				subReportArray = new Report[subReports.size()];

				for (int i = 0; i < subReports.size(); i++) {

					SubReportObject sro = subReports.elementAt(i);
					// A cached sub-report is reused without loading.
					if (sro.getCachedSubReport() != null) {
						subReportArray[i] = sro.getCachedSubReport().getReportInfo();
					} else {
						LoadReport lr = new LoadReport();
						lr.setSubFilesTable(subFilesTable);
						lr.getSubReportParameter = true;
						lr.setBackupDataUsed(useBackupData);
						lr.setRelativeDomainPath(sro.getDomainPath());
						// Embedded bytes are used only when this report's node has no file name or
						// is a PAK file; otherwise the sub-report loads from its file name.
						// currentNode must be set.
						if (sro.getByteArray() != null
								&& (currentNode.getFileName(subFilesTable).equals("") || currentNode.getFileName(subFilesTable)
										.toLowerCase().endsWith(".pak"))) { 
							subReportArray[i] = lr.loadReport(
									new DataInputStream(new ByteArrayInputStream(sro.getByteArray())),null);

						} else {
							subReportArray[i] =  lr.loadReportFromFile(sro.getFileName());
						}
					}
				}

				// Cache actual path of this report so that sub reports can
				// properly find their resources.

				for (int i = 0; i < subReports.size(); i++) {
					// A failure here, such as a null entry, is caught below and leaves the rest
					// unset.
					subReportArray[i].setSubReportPath(getSubReportPath());
					subReportArray[i].domainPath = this.domainPath;
				}

			} catch (Exception ex) {
				LOGGER.log(Level.FINER, "Failed to create sub-report array", ex);
			}
		}

		/**
		 * Returns array of sub-reports.
		 * 
		 * @return array of sub-reports.
		 */

		public Report[] getSubReportArray() {

			// Does not use backup data.
			return getSubReportArray(false);
		}

		/**
		 * Returns array of sub-reports.
		 * 
		 * @param useBackupData
		 *            Specifies if backup techonolgy should be used in loading reports
		 *            and connecting to data source.
		 * 
		 * @return array of sub-reports.
		 */

		public Report[] getSubReportArray(boolean useBackupData) {

			// Rebuilds when the array is missing, differs in size from the descriptors, or holds a
			// null entry; otherwise the cached array is returned.
			boolean create = false;

			if (subReportArray == null) {
				create = true;
			} else if (subReports != null && subReportArray.length != subReports.size()) {
				create = true;
			} else {

				for (Report element : subReportArray) {
					if (element == null) {
						create = true;
					}
				}
			}

			// A rebuild can leave null entries when a load fails.
			if (create) {
				createSubReportArray(useBackupData);
			}

			return subReportArray;
		}

		/**
		 * Returns table containing parameters used in hyperlinks of sub-reports
		 * (key = object sub Report Id).
		 * 
		 * @return Hashtable of sub-report hyperlink parameters
		 */
		public Hashtable<String,Parameter[]> getSubQueryParamTable() {
			// Filled by setupSubReportParamMap.
			return subQueryParamTable;
		}

		public void setSubQueryParamTable(Hashtable<String,Parameter[]> table) {
			subQueryParamTable = table;
		}

		/**
		 * Returns table containing parameters used in formulas of sub-reports (key =
		 * sub Report Id).
		 * 
		 * @return Hashtable of sub-report formula parameters
		 */
		public Hashtable<String,Parameter[]> getSubFormulaParamTable() {
			// Filled by setupSubReportParamMap.
			return subFormulaParamTable;
	

	}

	
	public void setSubFormulaParamTable(Hashtable<String, Parameter[]> subFormulaParamTable)
	{
		this.subFormulaParamTable = subFormulaParamTable;
	}
	
	public boolean isResizeSubReportWidth()
	{
		// True when any sub-report descriptor asks for its width to be resized.
		if (subReports == null) return false;
		
		for (int i = 0; i < subReports.size(); i++)
		{
			SubReportObject sr = subReports.elementAt(i);
			if (sr.isResizeWidth()) return true;
		}
		
		return false;
	}
	
	public void setSubReportParamValues(Param param)
	{
        // First the value goes into the in-parameter with the same name in the parameter's own
        // query file.
        sellerio.reportdesigner.util.IQueryInParam[] inParam = ReportUtil.getInParam(param.getQueryFileInfo());
        if (inParam == null) return;
        
        for (sellerio.reportdesigner.util.IQueryInParam element : inParam) {
			if (element.getParamName().equals(param.name())) {
				if (element instanceof IQueryMultiValueInParam) {
					((IQueryMultiValueInParam)element).setValues(param.getValues());
				} else {
					element.setValue(param.getValue());
				}
			}
		}
        
        // Without loaded sub-reports nothing more is updated.
        Report[] subR = getSubReportArray();
        if (subR == null) return;
        
        for (int i=0; i<subR.length; i++)
        {
            if (subR[i] != null)
            {
            	// For the sub-report that owns the parameter, its copies in subQueryParamTable
            	// take the value too.
            	if (subR[i] == param.getReport())
            	{
            		SubReportObject sro = subReports.elementAt(i);
            		String key = sro.getParamShareReportID(); 
            		Parameter[] pArray = subQueryParamTable.get(key);
            		for (int j=0; pArray != null && j < pArray.length; j++)
            		{
            			if (param.name().equals(pArray[j].getName()))
            			{
            				if (pArray[j].isMultiValueParam()) {
            					pArray[j].setValues(param.getValues());
            				} else {
            					pArray[j].setValue(param.getValue());
            				}
            			}
            		}
            	}
            	
                // Shared parameters pointing at this name pass the value to the in-parameter at
                // the same index. This relies on getQueryParameters keeping the in-parameter
                // order.
                Vector<Parameter> params = subR[i].getQueryParameters();
                
                for (int j=0; j<params.size(); j++)
                {
                    inParam = ReportUtil.getInParam(subR[i].dbInfo);
                    
                    Parameter theParam = params.elementAt(j);
                    // Only shared parameters whose shared name equals the parameter name take the
                    // value.
                    if (theParam.isShared() && theParam.getSharedParamName().equals(param.name()))
                    {
                    	if (theParam.isMultiValueParam()) {
                    		((IQueryMultiValueInParam)inParam[j]).setValues(param.getValues());
                    	} else {
                    		inParam[j].setValue(param.getValue());
                    	}
                    }
                }
            }
        }
	}

    public void setSubReportParameters(Object httpServletRequest)
    {
        // The request values line up by position with this list.
        Object[] params = getNonSharedAvailableSubReportParams();
        
        if (params == null) return;
        
        if (params.length < 1) return;
        
        Class reqClass = null;
        Method getParamValsMethod = null;
        Object returnObj = null;
        // Request values are read as subParamValue_0, subParamValue_1, and so on, one per
        // available parameter.
        String requestName = "subParamValue_";
        
        try {
            
            reqClass = httpServletRequest.getClass();
            // getParameterValues(String) is found by reflection, so any request object with that
            // method works.
            getParamValsMethod = reqClass.getMethod("getParameterValues", new Class[] { String.class});
            
            for (int i = 0; i<params.length; i++)
            {
                returnObj = getParamValsMethod.invoke(httpServletRequest, new Object[] {requestName + (i)});
                // The first missing value ends the loop; earlier values are already set.
                if (returnObj == null) return;
                
                String[] value = (String[]) returnObj;
                // Each value goes to the Parameter copy mapped to the position's parameter object.
                setValue(subParamToMappedParams.get(params[i]), params[i], value);
            }
        }
        catch (NoSuchMethodException ne) 
        {
            LOGGER.log(Level.WARNING, "Failed to set sub-report parameters", ne);
            return;
        }
        catch (IllegalAccessException ae)
        {

            LOGGER.log(Level.WARNING, "Failed to set sub-report parameters", ae);
            return;
        }
        catch (InvocationTargetException ie)
        {

            LOGGER.log(Level.WARNING, "Failed to set sub-report parameters", ie);
            return;
        }
        
    }
    
    public Object[] getNonSharedAvailableSubReportParams()
    {
		// Returns null without sub-reports.
		if (subReports == null || subReports.size() == 0) return null;
        
        String securityLevel = getPreviewSecurityLevel();
        
        IReport[] srArr = getSubReportArray();
        SubReportObject[] srObjs = new SubReportObject[subReports.size()];
        
        for (int i=0; i<subReports.size(); i++)
        {
            srObjs[i] = subReports.elementAt(i);
        }
        
        // The mapping is rebuilt from scratch on every call.
        subParamToMappedParams = new Hashtable();
        
        // Parameter tables are refreshed first so the lookups below see current copies.
        setupSubReportParamMap(srArr);
        
        // Non-shared parameters needed by all sub-reports
        IQueryInParam[][] srAvailQParams = getSubReportQueryParamSet(subReports, srArr, securityLevel);
        // Formula parameters follow all query parameters in the result.
        Parameter[][] srFParams = getSubReportFormulaParams(srArr);
        
        Vector<Object> result = new Vector();
        
        // Query parameters come first, sub-report by sub-report, each mapped to its copy in
        // subQueryParamTable.
        if (srAvailQParams != null) {
        	for (int i = 0; i < srAvailQParams.length; i++) {
        		if (srAvailQParams[i] != null) {
        			paramNameToObj = new Hashtable();
        			// The table must hold an entry for every sub-report that has available
        			// parameters.
        			Parameter[] params = subQueryParamTable.get(srObjs[i].getParamShareReportID());
        			
        			for (Parameter param : params) {
        				paramNameToObj.put(param.getName(), param);
        			}
        			for (int j=0; j<srAvailQParams[i].length; j++) {
        				if (srAvailQParams[i][j] != null) {
        					result.add(srAvailQParams[i][j]);
        					// The key is the in-parameter object itself, and the value is the copy
        					// with the same name.
        					subParamToMappedParams.put(srAvailQParams[i][j], paramNameToObj.get(srAvailQParams[i][j].getParamName()));
        				}
        			}
        		}
        	}
        }
        
        // Formula parameters follow, mapped through subFormulaParamTable.
        if (srFParams != null) {
        	for (int i = 0; i < srFParams.length; i++) {
        		if (srFParams[i] != null) {
        			paramNameToObj = new Hashtable();
        			Parameter[] params = subFormulaParamTable.get(srObjs[i].getParamShareReportID());
        			
        			for (Parameter param : params) {
        				paramNameToObj.put(param.getName(), param);
        			}
        			for (int j=0; j<srFParams[i].length; j++) {
        				if (srFParams[i][j] != null) {
        					result.add(srFParams[i][j]);
        					
        					subParamToMappedParams.put(srFParams[i][j], paramNameToObj.get(srFParams[i][j].getName()));
        				}
        			}
        		}
        	}
        }
        
        // The result order matches the positions setSubReportParameters reads from the request.
        return toArray(result);
    }

    public Vector<Param> getNonSharedAvailableSubReportParamsAsParam() {
    	// Without backup data and without order filtering.
    	return getNonSharedAvailableSubReportParamsAsParam(false);
    }
    
    public Vector<Param> getNonSharedAvailableSubReportParamsAsParam(boolean useBackupData) {
    	return getNonSharedAvailableSubReportParamsAsParam(useBackupData, -1);
    }
    
    public Vector<Param> getNonSharedAvailableSubReportParamsAsParam(int order) {
    	return getNonSharedAvailableSubReportParamsAsParam(false, order);
    }
    
    private Vector<Param> getNonSharedAvailableSubReportParamsAsParam(boolean useBackupData, int order)
    {
        // Returns null without sub-reports.
        if ((subReports == null) || (subReports.size() == 0)) return null;
        
        String securityLevel = getPreviewSecurityLevel();
        
        IReport[] srArr = getSubReportArray(useBackupData);
        SubReportObject[] srObjs = new SubReportObject[subReports.size()];
        
        for (int i=0; i<subReports.size(); i++)
        {
            srObjs[i] = subReports.elementAt(i);
        }
        
        subParamToMappedParams = new Hashtable();
        
        setupSubReportParamMap(srArr);
        
        // Non-shared parameters needed by all sub-reports
        IQueryInParam[][] srAvailQParams = getSubReportQueryParamSet(subReports, srArr, securityLevel, order);
        Parameter[][] srFParams = getSubReportFormulaParams(srArr);
        
        Vector result = new Vector();
        
        for (int i = 0; srAvailQParams != null && i < srAvailQParams.length; i++) {
    		// Titles number sub-reports from 1, matching the titles set by setupSubReportParamMap.
    		String subreportName = "Sub_Report_"+(i+1);
        	if (srAvailQParams[i] != null) {
        		paramNameToObj = new Hashtable();
        		Parameter[] params = (subQueryParamTable.get(srObjs[i].getParamShareReportID()));
        		
        		for (Parameter param : params) {
        			paramNameToObj.put(param.getName(), param);
        		}
        		for (int j=0; j<srAvailQParams[i].length; j++) {
        			if (srAvailQParams[i][j] != null) {
        				// The wrapper holds the Parameter copy, found by name, not the
        				// in-parameter.
        				Parameter queryParam = getParameterFrom(params, srAvailQParams[i][j]);
        				// Query parameters are wrapped as QueryParam; formula parameters below
        				// become FormulaParam.
        				result.add(new QueryParam(subreportName, queryParam));
        				subParamToMappedParams.put(srAvailQParams[i][j], paramNameToObj.get(srAvailQParams[i][j].getParamName()));
        			}
        		}
        	}
        }
        
        for (int i = 0; srFParams != null && i < srFParams.length; i++) {
    		String subreportName = "Sub_Report_"+(i+1);
        	if (srFParams[i] != null) {
        		paramNameToObj = new Hashtable();
        		Parameter[] params = subFormulaParamTable.get(srObjs[i].getParamShareReportID());
        		
        		for (Parameter param : params) {
        			paramNameToObj.put(param.getName(), param);
        		}
        		for (int j=0; j<srFParams[i].length; j++) {
        			if (srFParams[i][j] != null) {
        				result.add(new FormulaParam(subreportName, srFParams[i][j]));
        				
        				subParamToMappedParams.put(srFParams[i][j], paramNameToObj.get(srFParams[i][j].getName()));
        			}
        		}
        	}
        }

        return result;
    }
	
    public void setupSubReportParamMap()
    {
        // Loads sub-reports with backup data and does nothing when there are none.
        Report[] subreports = getSubReportArray(true);
        if (subreports == null || subreports.length <= 0) return;
        setupSubReportParamMap(subreports);
    }
    
	public void setupSubReportParamMap(IReport[] subreports)
	{
        // subReports must be non-null here, and the subreports array is indexed in step with it.
        SubReportObject[] subObjs = new SubReportObject[subReports.size()];
        
        for (int i=0; i<subReports.size(); i++)
        {
            subObjs[i] = subReports.elementAt(i);
        }
        
		// setup sub-report query param map
		try
		{
			// The query parameter table is built in full and then replaces the old one; an
			// exception leaves the old one in place.
			Hashtable<String, Parameter[]> table = new Hashtable();
            
            Report subreport = null;
            String[] paramMap;
            Parameter[] paramArray;
            Vector<Parameter> queryParam;
            
			for (int j = 0; (subreports != null) && (j < subreports.length); j++)
			{
				subreport = (Report) subreports[j];
                
				if (subreport != null)
				{
					paramMap = subObjs[j].getParameterMap();
					String reportName = subObjs[j].getParamShareReportID();
					// This call rebuilds the sub-report's query parameter list from its data
					// source.
					queryParam = subreport.getQueryParameters();
					
					Vector params = new Vector();
					Parameter param;
					
					for (int i = 0; i < queryParam.size(); i++) {
						param = queryParam.elementAt(i);
						param.setQueryFileInfo((IQueryFileInfo) subreport.dbInfo);
						param.setReport(subreport);
						param.setReportTitle("Sub_Report_"+(j+1));
			
						// Parameters that are shared, or supplied through the map at position i,
						// are left out.
						if ((!param.isShared())) {
							if ((paramMap == null) || (paramMap.length <= i) || (paramMap[i] == null)) {
								params.addElement(param);
							}
						}
					}
					
					paramArray = new Parameter[params.size()];
					
					// On the first build the copies start with the sub-report's values.
					if (subQueryParamTable == null) // i.e., first time
					{
						for (int i = 0; i < params.size(); i++)
						{
							paramArray[i] = new Parameter();
							paramArray[i].copy((Parameter) params.elementAt(i));
						}
					}
					else
					{
						// On later builds a copy keeps the previous value when the old array has
						// the same length and the same name at that index. Otherwise it takes the
						// sub-report's value.
						Parameter[] oldParamArray = subQueryParamTable.get(reportName);
						
						for (int i = 0; i < params.size(); i++)
						{
							paramArray[i] = new Parameter();
                            
                            Parameter p =  (Parameter) params.elementAt(i);
							paramArray[i].copy(p);
							
							// keep the values of a matching parameter from the previous map
							if ((oldParamArray != null) && (oldParamArray.length == paramArray.length) && (oldParamArray[i].getName().equals(p.getName()))) {
								if (p.isMultiValueParam()) {
									paramArray[i].setValues(oldParamArray[i].getValues());
								} else {
									paramArray[i].setValue(oldParamArray[i].getValue());
								}
							}
						}
					}
					
					// Keyed by share ID, so two sub-reports with the same ID overwrite each other.
					table.put(reportName, paramArray);
				}
			}
			
			// Replaced only after every sub-report has been processed.
			subQueryParamTable = table;
		}
		catch (Exception ex)
		{
			LOGGER.log(Level.FINE, "Failed to set up sub-report mapping: 1", ex);
		}
		
		// setup sub-report formula param map
		try
		{
			// Formula parameters are stored as the sub-report's own objects, not as copies.
			Hashtable<String, Parameter[]> table = new Hashtable();
            
            Report subreport = null;
            Parameter[] paramArray;
            Vector formulaParam;
            
			for (int j = 0; (subreports != null) && (j < subreports.length); j++)
			{
				subreport = (Report) subreports[j];
                
				if (subreport != null)
				{
					String reportName = subObjs[j].getParamShareReportID();
					// Every formula parameter is tagged with its report and title, including
					// shared ones.
					formulaParam = subreport.getFormulaParameters();
					
					Vector params = new Vector();
					Parameter param;
					
					for (int i = 0; i < formulaParam.size(); i++)
					{
						param = (Parameter) formulaParam.elementAt(i);
						param.setReport(subreport);
						param.setReportTitle("Sub_Report_"+(j+1));
                        
                        // Shared formula parameters are left out.
                        if ((!param.isShared()))
						{
							params.addElement(param);
						}
					}
					
					paramArray = new Parameter[params.size()];
					
					for (int i = 0; i < params.size(); i++)
					{
						// The array keeps the sub-report's parameter order.
						paramArray[i] = (Parameter) params.elementAt(i);
					}
					
					table.put(reportName, paramArray);
				}
			}
			
			subFormulaParamTable = table;
		}
		catch (Exception ex)
		{
			LOGGER.log(Level.FINE, "Failed to set up sub-report mapping: 2", ex);
		}
	}

	public SubReportObject[] getSubReports()
	{
		// Section sub-reports come first, then those inside the tables.
		Vector<SubReportObject> sreports = new Vector();
		
		QbUtil.addArrayToVector(sreports, getPageHeader().getSubReports());
		QbUtil.addArrayToVector(sreports, getReportHeader().getSubReports());
		QbUtil.addArrayToVector(sreports, getReportFooter().getSubReports());
		QbUtil.addArrayToVector(sreports, getPageFooter().getSubReports());
		
		try
		{
			// Tables are formatted first so sub-report objects created during formatting are
			// present; a failure is logged and collection goes on.
			formatTable();
		}
		catch (Exception e)
		{

			LOGGER.log(Level.WARNING, "Failed to format table", e);
		}
		
		Vector<ReportTable> reportTables = getReportTables();
		
		// Every table contributes its nested sub-reports.
		for (int i = 0; reportTables != null && i < reportTables.size(); i++) {
			ReportTable tbl = reportTables.elementAt(i);
			QbUtil.addArrayToVector(sreports, tbl.getAllSubReports());
		}
		
		SubReportObject[] temp = new SubReportObject[sreports.size()];
		
		for (int i = 0; i < sreports.size(); i++)
		{
			temp[i] = sreports.elementAt(i);
		}
		
		return temp;
	}
	
	public void setDrawBeforeExport(boolean state) {
		drawBeforeDisplay = state;
	}
	
	private void addFormulas(Vector<Formula> _formulas)
	{
		Formula f;
		
		// Only names not present yet are added, so existing formulas keep priority.
		for (int i = 0; i < _formulas.size(); i++)
		{
			f = _formulas.elementAt(i);
			if (!formulaExists(f.getName())) formulas.addElement(f);
		}
	}
	
	private void addScripts(Vector<Script> _scripts)
	{
		Script s;
		
		for (int i = 0; i < _scripts.size(); i++)
		{
			s = _scripts.elementAt(i);
			if (!scriptExists(s.getName())) scripts.addElement(s);
		}
	}
	
	public void setPackedSubReportByteArray(Vector<SubReportObject> subReports)
	{
		// Does nothing without descriptors; otherwise every section and table stores the packed
		// bytes from the in-memory files.
		if (subReports == null || subReports.size() == 0) return;
        
		getReportHeader().setPackedSubReportByteArray(subFilesTable, subReports);
		getPageHeader().setPackedSubReportByteArray(subFilesTable, subReports);
		
		for (int i = 0; i < reportTables.size(); i++)
		{
			ReportTable table = reportTables.elementAt(i);
			table.setPackedSubReportByteArray(subFilesTable, subReports);
		}
		
		getReportFooter().setPackedSubReportByteArray(subFilesTable, subReports);
		getPageFooter().setPackedSubReportByteArray(subFilesTable, subReports);
	}
	
	public void applyStyle(Report reportStyle)
	{
		// Sections and tables are styled from the matching parts of the style report. Tables are
		// paired by index, so the style report needs at least as many tables.
		getReportHeader().applyStyle(reportStyle.getSetting(), reportStyle.getReportHeader());
		getPageHeader().applyStyle(reportStyle.getSetting(), reportStyle.getPageHeader());
		ReportTable table;
		
		for (int i = 0; i < reportTables.size(); i++)
		{
			table = reportTables.elementAt(i);
			// Each table is styled from the style report's table at the same index.
			table.applyStyle(reportStyle.getSetting(), reportStyle.getReportTables().elementAt(i));
		}
		
		getReportFooter().applyStyle(reportStyle.getSetting(), reportStyle.getReportFooter());
		getPageFooter().applyStyle(reportStyle.getSetting(), reportStyle.getPageFooter());
		setBackgroundColor(reportStyle.getBackgroundColor());
		setBackgroundImage(reportStyle.getBackgroundImage());
	}
	
	public void applyStyle(String styleFile) throws Exception
	{
		LoadReportStyle lrs = new LoadReportStyle();
		Report reportStyle = lrs.loadReportFromFile(styleFile);
		getReportHeader().applyStyle(reportStyle.getSetting(), reportStyle.getReportHeader());
		getPageHeader().applyStyle(reportStyle.getSetting(), reportStyle.getPageHeader());
		ReportTable table;
		
		for (int i = 0; i < reportTables.size(); i++)
		{
			table = reportTables.elementAt(i);
			table.applyStyle(reportStyle.getSetting(), reportStyle.getReportTables().elementAt(i));
		}
		
		getReportFooter().applyStyle(reportStyle.getSetting(), reportStyle.getReportFooter());
		getPageFooter().applyStyle(reportStyle.getSetting(), reportStyle.getPageFooter());
	}
	
	public void deleteSubReportColData()
	{
		// Every section and table drops its sub-report data, and each descriptor then refreshes
		// its own data.
		pageHeader.deleteSubReportColData();
		reportHeader.deleteSubReportColData();
		reportFooter.deleteSubReportColData();
		pageFooter.deleteSubReportColData();

		for (int i = 0; i < reportTables.size(); i++) {
			ReportTable tbl = reportTables.elementAt(i);
			tbl.deleteSubReportColData();
		}
        
        // Descriptors are refreshed after the sections have dropped their data.
        if (subReports != null)
        {
            for (int i=0; i<subReports.size(); i++)
            {
                SubReportObject sr = subReports.elementAt(i);
                sr.refreshColData();
            }
        }
	}
	
	public void deleteSubReportColDataFiles()
	{
        // Only the descriptor list is visited for file deletion.
        if (subReports != null)
        {
            for (int i=0; i<subReports.size(); i++)
            {
                SubReportObject sr = subReports.elementAt(i);
                sr.deleteSubReportColDataFiles();
            }
        }
	}
	
	public Connection getDrillDownConnection() {
		return drillDownConn;
	}
	
	public void setDrillDownConnection(Connection conn) {
		this.drillDownConn = conn;
	}
	
	public String[] getDrillDownDatabaseInfo() 
    {
		return databaseInfo;
	}
	
	public void setDrillDownDatabaseInfo(String[] info) 
    {
		databaseInfo = info;
	}
	
	public int getMaxParameterOrder() {
		// The highest order index, or 0 when there are no parameter groups.
		int max = getParametersInSequence().getOrderCount();
		if (max == 0)
			return 0;
		else
			return max - 1;
	}
	
	/**
	 * @return offset of ordering of report parameters
	 */
	public int[] getOrderOffset() {
		return order_offset;
	}
	
    public void setOrderOffset(int[] offset)
    {
        order_offset = offset;
    }

	public void resetSourceData()
	{
		// Restores only from the data-only state 0, and only once, since the stored value is then
		// set to -1.
		if (sourceData == 0 && originalSourceData != -1)
		{
			sourceData = originalSourceData;
			originalSourceData = -1;
		}
	}
	
	public String getHTMLTarget()
	{
		return HTMLTarget;
	}
	
	public void setHTMLTarget(String target)
	{
		HTMLTarget = target;
	}
	
    public boolean hasSameDataSource(Report report) {
        
    	// Different source kinds never match.
    	if (sourceData != report.sourceData)
			return false;
        
		if (sourceData == 1) {
            // Query sources compare their connection info through equals with a false flag; file
            // sources compare paths; source 7 compares XML file names. Any other kind gives false.
            return dbInfo.equals(report.dbInfo, false);
        } else if (sourceData == 2) {
            return sourceFile.equals(report.sourceFile);
        } else if (sourceData == 6) {
            return sourceFile.equals(report.sourceFile);
        } else if (sourceData == 4) {
            return sourceFile.equals(report.sourceFile);
        } else if (sourceData == 7) {
        	// Both reports must hold a QueryXMLFileInfo here.
        	return ((QueryXMLFileInfo) queryFileInfo).getXMLFileQueryInfo().getFileName()
        			.equals(((QueryXMLFileInfo) report.queryFileInfo).getXMLFileQueryInfo().getFileName());
        }
        
        return false;
	}
	
    public FileInMemTable getSubFilesTable() {
    	return subFilesTable;
    }
    
    public void setSubFilesTable(FileInMemTable subTbl) {
    	subFilesTable = subTbl;
    }
	
	public ByteArrayInputStream getSubFileStream(String fileName) {
		return Report.getSubFileStream(subFilesTable, fileName);
	}
	
	/**
	 * merge sub files table
	 */
	public void mergeSubFilesTable(FileInMemTable tbl) {
		// A null table changes nothing.
		if (tbl == null) {
			return;
		}
		// In-memory mode is forced on during the copy so the puts and reads use memory. tbl's own
		// mode is put back afterwards.
		boolean memState = tbl.isFileInMemEnabled();
		tbl.setFileInMemEnabled(true);
		subFilesTable.setFileInMemEnabled(true);
		// Entries from this report's table overwrite entries with the same key in tbl.
		for (Enumeration<String> e = subFilesTable.keys(); e.hasMoreElements(); ) {
			String key = e.nextElement();
			byte[] value = subFilesTable.get(key);
			tbl.put(key, value);
		}
		
		// restore the merged table's own memState
		tbl.setFileInMemEnabled(memState);
		// tbl becomes this report's table. The old table stays with in-memory mode switched on.
		subFilesTable = tbl;
		
		// set current top name
		subFilesTable.setTopName(tbl.getTopName());
	}

	public OrderedParameterSet getParametersInSequence(DrillDownNode ddnode) {
		// Failures give null, so callers must check the result.
		try {
			MergeParameters mp = new MergeParameters(this, ddnode );
			return mp.getParametersInSequence();		
		} catch (Exception e) {
			LOGGER.log(Level.FINE, "Failed to get parameters in sequence", e);
			return null;
		}
	}

	public OrderedParameterSet getParametersInSequence() {
		return getParametersInSequence(currentNode, false);
	}

	public OrderedParameterSet getParametersInSequence(int order) {
		return getParametersInSequence(order, currentNode, false);
	}

	public OrderedParameterSet getParametersInSequence(int order, DrillDownNode ddnode,boolean ignoreSubreports) {
		try {
			// Returns only the parameters at the given order; failures give null.
			MergeParameters mp = new MergeParameters(this, ddnode,ignoreSubreports );
			return mp.getParametersInSequence(order);
		} catch (Exception e) {
			LOGGER.log(Level.FINE, "Failed to get parameters in sequence", e);
			return null;
		}
	}

	public OrderedParameterSet getParametersInSequence(boolean ignoreSubreports) {
		return getParametersInSequence(currentNode, ignoreSubreports);
	}
	public OrderedParameterSet getParametersInSequence(DrillDownNode ddnode,  boolean ignoreSubreports) {
		try {
			MergeParameters mp = new MergeParameters(this, ddnode,ignoreSubreports );
			// Only this variant resolves shared-parameter references before sequencing; failures
			// are logged as warnings and give null.
			mp.fixSharedParamReferences();
			return mp.getParametersInSequence();
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Failed to get parameters in sequence", e);
			return null;
		}
	}



	public ReportChartObject[] getReportChartObjects() {
		// Sections come first, then tables, as in getAllCharts.
		Vector<ReportChartObject> charts = new Vector<ReportChartObject>();
		QbUtil.addArrayToVector(charts, getPageHeader().getReportChartObjects());
		QbUtil.addArrayToVector(charts, getReportHeader().getReportChartObjects());
		QbUtil.addArrayToVector(charts, getReportFooter().getReportChartObjects());
		QbUtil.addArrayToVector(charts, getPageFooter().getReportChartObjects());

		// format the first table before collecting chart objects from the tables
		if(getReportTables().size() > 0){
			// Only the first table is formatted; a failure is logged and collection goes on.
			try {
				getReportTables().elementAt(0).formatTable();
			} catch (Exception e) {
				LOGGER.log(Level.FINE, "Failed to format table", e);
			}
		}

		Vector<ReportTable> reportTables = getReportTables();
		for (int i = 0; reportTables != null && i < reportTables.size(); i++) {
			ReportTable tbl = reportTables.elementAt(i);
			QbUtil.addArrayToVector(charts, tbl.getAllReportChartObjects());

		}

		ReportChartObject[] temp = new ReportChartObject[charts.size()];
		for (int i = 0; i < charts.size(); i++) {
			temp[i] = charts.elementAt(i);
		}
		return temp;
	}

	public String getFileName() {
		return filename;
	}

	public void setFileName(String fn) {
		filename = fn;
	}

	private void clearTriggeredAlerts(){
		if (triggeredAlerts!=null)
			triggeredAlerts.clear();
	}

	public void addTriggeredAlert(ReportAlertObject alert) {
		// The set is made synchronized so alerts from concurrent export work can be added safely.
		if(triggeredAlerts==null) {
			triggeredAlerts = Collections.synchronizedSet(new HashSet<ReportAlertObject>());
		}
		triggeredAlerts.add(alert);
	}
	public void addTriggeredAlerts(Vector<ReportAlertObject> alerts, String subReportName) {
		if(alerts==null) {
			return;
		}
		// A null list adds nothing.
		if(triggeredAlerts==null) {
			triggeredAlerts = Collections.synchronizedSet(new HashSet<ReportAlertObject>());
		}
		for(int i=0;i<alerts.size(); i++) {
			ReportAlertObject rao = alerts.get(i);
			// Alerts from a sub-report are relabelled with its name before they are added.
			if(subReportName!=null)
				rao.setFileName(subReportName);
			triggeredAlerts.add(rao);
		}
	}

	public void addTriggeredAlerts(Map alertDetails, String chartName) {
		if(alertDetails==null)
			return;
		if(triggeredAlerts==null) {
			triggeredAlerts = Collections.synchronizedSet(new HashSet<ReportAlertObject>());
		}
		// Each key is an alert name and its value a Vector of details. One chart-level alert
		// object is made per key.
		Object[] alerts = alertDetails.keySet().toArray();
		for (Object alert : alerts) {
			ReportAlertObject rao = new ReportAlertObject( null, (String)alert, (Vector)alertDetails.get(alert), chartName, true );
			triggeredAlerts.add(rao);
		}
	}

	public Vector<ReportAlertObject> getTriggeredAlerts() {
		// Returns null when nothing has triggered, never an empty vector.
		Vector<ReportAlertObject> temp = new Vector<ReportAlertObject>();
		if(triggeredAlerts==null || triggeredAlerts.size()==0)
			return null;
		// The copy is taken under the set's own lock because the set is synchronized.
		synchronized(triggeredAlerts) {
			temp.addAll(triggeredAlerts);
		}
		return temp;
	}

	@Override
	public String[] getTriggeredAlertIds() {
		if (triggeredAlerts==null || triggeredAlerts.size()==0)
			return null;
		// Alert names are deduplicated; null means none.
		HashSet<String> temp = new HashSet<String>();
		synchronized(triggeredAlerts) {			
			for(ReportAlertObject rao : triggeredAlerts) {
				temp.add(rao.getAlertName());
			}
		}
		String[] results = temp.toArray(new String[temp.size()]);
		if(results.length==0)
			return null;
		return results;
	}
	
	@Override
	public Map<String, Vector<String>> getTriggeredAlertDetails() {
		Vector<ReportAlertObject> alerts = getTriggeredAlerts();
		if(alerts==null)
			return null;
		// One entry per alert name; a later alert with the same name overwrites an earlier one.
		HashMap<String, Vector<String>> result = new HashMap<String, Vector<String>>(alerts.size());
		for(int i=0;i<alerts.size(); i++) {
			ReportAlertObject rao = alerts.get(i);
			result.put(rao.getAlertName(), rao.getDesc());
		}
		return result;
	}	
	
	@Override
	public String[] getAllAlertIds() {
		// collect from scripts, charts and sub-reports
		HashSet<String> ids = new HashSet<String>();
		
		// get from scripts
		if (scripts != null) {
			// Script ids are gathered from every statement, including nested if and while bodies.
			for (int i = 0; i < scripts.size(); i++) {
				Script script = scripts.get(i);
				Vector stmts = script.getStatements();
				extractAlertIds(stmts, ids);				
			}
		}
		
		// get from charts
		Vector<ReportChartObject> charts = getAllCharts();
		// Each chart is built only to read its alert ids and then released. The ids are prefixed
		// with the chart's file name and the separator.
		if (charts != null) {
			for (int i = 0; i < charts.size(); i++) {
				try {
					ReportChartObject rco = charts.get(i);
					// A chart that fails to build is logged and skipped.
					Chart c = rco.getChartObject().setNewData(null);
					String[] chartAlerts = c.getAllAlertIds();
					if (chartAlerts == null)
						rco.setChart(null); // release the chart
					else {
						//prefix with filename of the chart
						for (int j = 0; j < chartAlerts.length; j++)
							chartAlerts[j] = new File(rco.getText()).getName() + ReportAlertObject.separator + chartAlerts[j];
						// Prefixed ids keep charts with the same alert names apart.
						ids.addAll(Arrays.asList(chartAlerts));
						rco.setChart(null); // release the chart
					}
				} catch (Exception e) {
					LOGGER.log(Level.FINER, "Failed to get all charts", e);
				}
			}
		}
		
		// get alerts from sub-reports
		if (subReportArray != null) {
			// Uses the cached array directly, so only sub-reports already loaded are visited.
			// Their ids are prefixed with the sub-report file name.
			for (Report element : subReportArray) {
				// Recursion reaches sub-reports of sub-reports.
				String[] subAlerts = element.getAllAlertIds();
				if (subAlerts == null)
					continue;
				// prefix with filename of the sub-report
				for (int j = 0; j < subAlerts.length; j++)
					subAlerts[j] = element.getFileNameWithoutPath()
							+ ReportAlertObject.separator + subAlerts[j];
				ids.addAll(Arrays.asList(subAlerts));
			}
		}
		// Returns null instead of an empty array.
		String[] results = ids.toArray(new String[ids.size()]);
		if (results.length == 0)
			return null;
		return results;
	}
    
	public String getFileNameWithoutPath() {
		String filename;
		// Without a stored file name the current node's name is used, so currentNode must be set.
		if ( ( filename = getFileName()) == null) {
			filename = currentNode.getFileName(subFilesTable);
		}
		return new File( filename ).getName();
	}

	public String getFileNameWithoutExtension() {
        // Removes the last extension only. Example: "sales.rpt" gives "sales" and "a.b.c" gives
        // "a.b".
        return getFileNameWithoutPath().replaceFirst( "[.][^.]+$", "" );
	}

	public boolean isKeepDataSourceOrder() {
		return keepDataSourceOrder;
	}

	public void setKeepDataSourceOrder(boolean keepDataSourceOrder) {
		this.keepDataSourceOrder = keepDataSourceOrder;
	}

	public boolean isSubReport() {
		// A sub-report is identified only by having a parent node.
		return parentNode != null;
	}

	/**
	 * Simple check to see if this report is the root report (not a drill down or a sub report)
	 */
	public boolean isRootReport() {
		// A root report has no root node, no parent node, and a current node that has no parent
		// itself.
		return (
			rootNode == null &&
			! isSubReport() &&
			currentNode != null &&
			currentNode.parent == null
		);
	}

	/**
	 * A drill down report is neither a sub report nor the root report
	 */
	public boolean isDrillDownReport() {
		// Anything that is neither a sub-report nor the root report counts as a drill-down report.
		return ! isSubReport() && ! isRootReport();
	}

	public PaginationSettings getPaginationSettings() {
		return paginationSettings;
	}

	public void setPaginationSettings(PaginationSettings paginationSettings) {
		this.paginationSettings = paginationSettings;
	}

	public String getEasyReportStyle() {
		return easyReportStyle;
	}

	public void setEasyReportStyle(String easyReportStyle) {
		this.easyReportStyle = easyReportStyle;
	}

}
