package sellerio.reportdesigner.report;

import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import sellerio.common.paramquery.QueryFileInfo;
import sellerio.common.paramquery.SOAPQueryFileInfo;
import sellerio.common.paramquery.SalesForceQueryFileInfo;
import sellerio.common.util.IAlertable;
import sellerio.common.util.IOLAPResultSet;
import sellerio.common.util.internal.DBInfoBasic;
import sellerio.common.util.internal.ExcelFileInfo;
import sellerio.common.util.internal.XMLFileQueryInfo;
import sellerio.reportdesigner.ReportElements.CBColumnHeader;
import sellerio.reportdesigner.ReportElements.ColumnHeader;
import sellerio.reportdesigner.ReportElements.GuideLine;
import sellerio.reportdesigner.ReportElements.ReportCell;
import sellerio.reportdesigner.ReportElements.ReportChartObject;
import sellerio.reportdesigner.ReportElements.ReportColumn;
import sellerio.reportdesigner.ReportElements.ReportImage;
import sellerio.reportdesigner.ReportElements.ReportSection;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.ReportElements.ReportTitle;
import sellerio.reportdesigner.ReportElements.SubReportObject;
import sellerio.reportdesigner.designer.ReportStyle;
import sellerio.reportdesigner.designer.ReportStyle2;
import sellerio.reportdesigner.designer.ReportStyle4;
import sellerio.reportdesigner.util.ColInfo;
import sellerio.reportdesigner.util.IReport;
import sellerio.reportdesigner.util.IReportTypeConstants;

/**
 * A report definition. It holds the data source settings, layout sections, page setup, formulas
 * and export options. Most fields are public and are copied by reference between reports.
 */
public class Report implements
		IReportTypeConstants, 
		IReport, IAlertable {
	
	private static final Logger LOGGER = Logger.getLogger(Report.class
			.getName());
	
	/* Report type */
	public int reportType = 0;

	/* SQL queries template related variables */
	public int topN; // number of rows to fetch
	public boolean ascending = true; // top N or bottom N option
	public boolean crossTabFreeForm = true;

	public ColInfo[] colInfo;	/* column information of the table                    */
	public ColData[] colData;	/* the data content of the report                    */
	public int sourceData;		/* the data source type                              */
	public IOLAPResultSet olapRS;	/* OLAP result set directly passed in            */
	public String mondrianConnectionString = "";
	public String MDXQuery = "";
	public String xmlaURI = "";
	public String xmlaDataSource = "";
	public String xmlaCatalog = "";
	public boolean[] rowBreakAggrIncluded = null;
	public boolean[] colBreakAggrIncluded = null;
	public boolean isTransposed = false;
	public boolean[] transposeCol;
	public DBInfoBasic dbInfo;	/* if source is from database, info required for db connection */
	public Vector parameters;	/* parameters to fill in the query */
	public String queryFilename;/* query file name and path for the parameter and data source query, if not available use defaults */
	public String sourceFile;	/* the original source of the document */
	public String jndiName;		/* the JNDI name reference of the EJB */
	public String homeName;		/* the Home name reference of the EJB */
	public String remoteName;	/* the Remote name reference of the EJB */
	public String selectedMethodName;		/* the method name of the EJB */
	public Object[] selectedMethodParamVal;  /* the method parameters of the EJB */
	public Hashtable<String, String> environment; /* environment for naming server */
	public SOAPQueryFileInfo soapInfo;
	public SalesForceQueryFileInfo sfQueryInfo;
	public ExcelFileInfo excelInfo;
	public XMLFileQueryInfo xmlFileQueryInfo;
	public Object[] sourceList; /* table belong to C# data source */
	public int[] sourceType; /* SQL or TXT or MDB and so on. */
	public boolean[] doTranspose; /* record transpose flag(s) */
	public Object[] transposeColList; /* record TransposeInfo(s) */
	public ColData[] originalColDataFromMemSource = null; //records the original column data read from memory source
	public boolean colDataSorted;/* flag for sorted data */
	public int[] recIndex;		/* indices of sorted data */
	public ReportCell labelSetting;
	public ReportChartObject chartSetting;
	public ReportImage imageSetting;
	public ColumnHeader columnHeaderSetting; 
	public ReportTitle titleSetting;
	public ReportCell stringFormulaSetting, logicFormulaSetting, numericFormulaSetting, timeFormulaSetting;
	public ReportColumn stringColumnSetting, logicColumnSetting, numericColumnSetting, timeColumnSetting, barcodeColumnSetting;
	/**
	 * There are four formula slots and five column slots. copy() replaces both arrays with the
	 * source report's arrays.
	 */
	public ReportCell[] formula = new ReportCell[4];
	public ReportColumn[] column = new ReportColumn[5];
	public String serverName = "127.0.0.1";     
	public int servletRunnerPort = 8080;
	public DrillDownNode currentNode = null;
	public DrillDownNode parentNode = null;
	public DrillDownNode rootNode = null;
	public Vector<SubReportObject> subReports = null;
	public Report[] subReportArray = null;
	public Vector<Formula> formulas = new Vector<Formula>();
	public Vector<Script> scripts = new Vector<Script>();
	public boolean showFormulaNameSelected = false;	/* flag for whether to show formula or formula names in report */
	public Vector<Parameter> formulaParameters = new Vector<Parameter>();
	public Vector<Parameter> queryParameters = new Vector<Parameter>();
	public Hashtable<String, Parameter[]> subQueryParamTable = null;
	public Hashtable<String, Parameter[]> subFormulaParamTable = null;
	
	/** Header and Footer parameter */
	public boolean hasTitle, hasLogo, hasPageNumber, hasDate;
	public String reportTitle, logofile;
	public int logoPos, pageNumberFormat, pageNumberPos, dateFormat, datePos;

	/**
	 * -1 is the default. Only values 1 and 3 cause a style to be reapplied after a crosstab copy.
	 */
	public int reportStyle = -1;		/* report style, or predefined template to use in report	*/
	public String customStyleFile = null; // if it's custom template
	public Vector<GuideLine> vGuideLines=null, hGuideLines=null; // guide lines for alignment
	public boolean snapToGrid=true;	// snap to grid turned on by default
	/**
	 * The grid uses 0.1 when the unit is inches and cmGridStepSize when the unit is cm.
	 */
	public double gridStepSize=0.1;// grid step size, in inches
	public double cmGridStepSize=0.25;// grid step size used when unit is set to cm

	/* use for Oracle ESSbase report only */
	public String registryID; /* hypLRegistry object ID */
	public String dataSourceID; /* data source ID */
	public String dataSourceLoc; /* location of data source */
	public boolean showCellOutline=true; /* flag to display cell outline or not - use to turn off cell outline when displayed as HTML */
	public boolean limitSubReportQueryExecution=false;
	public boolean isPrevParamPrompt=true; /* flag to display parameter prompt page or not */
	public SubReportObject subReportObject=null; // sub report object (As reference)
	public boolean useBackupData=false;	//whether using backup data for sub-report
	public boolean drawBeforeDisplay=false; // flag to draw report first before viewer display it.
	
	protected QueryFileInfo queryFileInfo;
	
	/**
	 * copy() carries this over unchanged together with sourceData.
	 */
	int originalSourceData; /* copy of sourcedata for swapping sourcedata */
	boolean isDynamicExport=false; /* export as a Dynamic Java HTML file */
	boolean isAdjustFont=true; /* font need to be adjusted for dynamic HTML/DHTML, PDF printed by Tomcat server, PS printed remotely */
	
	Hashtable<String, String> fontMapping = new Hashtable<String, String>();
	String HTMLTarget="_top";  // default target for HTML hyperlink opened in showReport Servlet

	private String name = "";
	private ReportSection pageHeader = new ReportSection("PG_HDR");
	private ReportSection reportHeader = new ReportSection("RPT_HDR");
	private ReportSection reportFooter = new ReportSection("RPT_FTR");
	private ReportSection pageFooter = new ReportSection("PG_FTR");
	private boolean sideBySideLayout = false;
	private boolean reOrderColumns = true;
	private boolean showRowAggregationGrandTotal = true;
	private boolean showColumnAggregation = true;
	private boolean columnAggregationInHeader = false;
	private boolean showRowAggregationSubtotal = true;
	private boolean rowAggregationSubtotalOnLeft = false;
	private boolean alignCrossTabColBkValHori = true;
	private int orientation = 0;
	/**
	 * With the defaults, 8.5 wide minus two 0.5 margins leaves 7.5 of usable width.
	 */
	private double pageWidth = 8.5;
	private double pageHeight = 11.0;
	private double leftMargin = 0.5;
	private double rightMargin = 0.5;
	
	/**
	 * @param colInfo array of column info	
	 * @return report object that can used to compute column size 
	 */
	public Report updateColInfo(ColInfo[] colInfo, boolean adjustColHeader, boolean adjustCrossTabForColumnCount) {
		// The new report is built on the same colData, and recIndex below shares the same array
		// with this report.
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
		
		// copy() assigns these flags again at the end, so setting them early only affects what
		// createTable builds. The tables are created from the new colInfo first; copy then loads
		// this report's layout onto them.
		newReport.createTable (getReportType(), colInfo, false, true);
		newReport.copy (this, adjustColHeader, adjustCrossTabForColumnCount);
		return newReport;
	}

	/**
	 * this method is used to copy everything for report
	 *
	 * @param _report Report object to copy from
	 */
	private void copy(Report _report) {
		copy(_report, true);
	}

	/**
	 * Enables the crosstab column-count adjustment and the visibility copy.
	 */
	private void copy(Report _report, boolean adjustColHeader) {
		copy(_report, adjustColHeader, true);
	}
	
	/**
	 * Enables the visibility copy.
	 */
	private void copy(Report _report, boolean adjustColHeader, boolean adjustCrossTabForColumnCount) {
		copy(_report, adjustColHeader, adjustCrossTabForColumnCount, true);
	}
	
	/**
	 * The source report is only read; it should already hold tables, and at least one table when
	 * it is a crosstab that needs column adjustment.
	 */
	private void copy(Report _report, boolean adjustColHeader, boolean adjustCrossTabForColumnCount, boolean copyVisible) {
		// The copy flag is set before any other state is copied.
		this.isCopy = true;
		
		// This uses this.colInfo, which is the new report's column info, so the target report must
		// already have its tables and columns before copy runs.
		copyFitGroupColInfo(this.colInfo, _report.colInfo);
		
		/* copy the report name */
		name = _report.name;
		filename = _report.filename;

		/* copy report sections */
		pageHeader.copy(_report.getPageHeader());
		reportHeader.copy(_report.getReportHeader());
		reportFooter.copy(_report.getReportFooter());
		pageFooter.copy(_report.getPageFooter());
		// Called only after all four sections have been copied from the source.
		setGridLineLink(); // retain grid line link if there's one
		
		pageWidth = _report.pageWidth;
		pageHeight = _report.pageHeight;
		leftMargin = _report.leftMargin;
		rightMargin = _report.rightMargin;
		topMargin = _report.topMargin;
		bottomMargin = _report.bottomMargin;
		orientation = _report.orientation;

		// From here on, objects and arrays are assigned by reference, not duplicated. Changing the
		// contents of dbInfo, parameters, the info objects or the arrays through either report
		// changes them for both.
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
		// These replace the arrays created at field initialization with the source report's own
		// arrays.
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

		// The slot order is string formula, column header, logic, numeric, then time. loadTable
		// and the header and footer copies below receive this array, so the order must stay as it
		// is. It is built after the settings above are assigned, so it holds the source report's
		// templates.
		final ReportCell[] globalFormatTemplates = new ReportCell[5];
		globalFormatTemplates[0] = stringFormulaSetting;
		globalFormatTemplates[1] = columnHeaderSetting;
		globalFormatTemplates[2] = logicFormulaSetting;
		globalFormatTemplates[3] = numericFormulaSetting;
		globalFormatTemplates[4] = timeFormulaSetting;

		int columnCountMismatch = 0;
		int separatingIndex = -1;
		Vector<ReportColumn> columns = null;
		try {
			// Report type 2 is the type whose tables are cast to CrossTabTable below. The
			// column-count comparison is only made when the caller allows the crosstab adjustment.
			if (this.reportType == 2
					&& adjustCrossTabForColumnCount) {

				ReportTable tbl = (ReportTable) this.getReportTables()
						.elementAt(0);
				// Positive when the new table has more columns than the source table. For example,
				// 8 against 6 gives a mismatch of 2; if the column-break columns start at 3 and
				// there are 4 of them, separatingIndex becomes 3 + 4 - 2 = 5.
				columnCountMismatch = tbl.getColumnCount()
						- ((ReportTable) _report.getReportTables()
								.elementAt(0)).getColumnCount();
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
			// Reset to the no-adjustment values (0 and -1) so a crosstab failure still lets the
			// rest of the copy run as if the column counts matched.
			columnCountMismatch = 0;
			separatingIndex = -1;
			columns = null;
		}

		// A fixed-field crosstab is given the source columns even when the counts match or the
		// step above failed.
		if (columns == null) {
			if (this.reportType == 2
					&& isCrossTabFixedField()) {
				columns = _report.getReportTables().elementAt(0).getColumns();
			}
		}

		// Only tables present in both reports are copied, because len is the smaller of the two
		// table counts. Extra tables on either side are left as they are.
		final int len = getReportTables().size() <= _report.getReportTables()
				.size() ? getReportTables().size() : _report.getReportTables()
				.size();

		for (int i = 0; i < len; i++) {

			// Applied before loadTable, so anything loaded from the source table is written after
			// the global column format.
			getReportTables().elementAt(i).applyGlobalFormatToColumns(column);

			getReportTables().elementAt(i)
					.loadTable(
							_report.getReportTables().elementAt(i),
							true, 
							separatingIndex,
							showRowAggregationGrandTotal, true, copyVisible,
							globalFormatTemplates,reportType);
			// Column positions are adjusted after the table is loaded and use the same
			// separatingIndex, so inserted or removed break columns shift the x positions
			// consistently.
			getReportTables().elementAt(i).adjustColumnXPos(
					_report.getReportTables().elementAt(i),
					separatingIndex, this);
			int[] fieldsCount = null;
			boolean isRowAggregationSubtotalOnLeft = false;
			boolean isShowRowAggregationSubtotal = true;

			if (this.reportType == 2) {
				// Crosstab options are read from the new table's own report. For other report
				// types fieldsCount stays null and the subtotal flags keep their defaults.
				fieldsCount = ((CrossTabTable) ((CrossTabTable) getReportTables()
						.elementAt(i))).getFieldsCount();
				isRowAggregationSubtotalOnLeft = ((CrossTabTable) ((CrossTabTable) getReportTables()
						.elementAt(i))).mData.report
						.isRowAggregationSubtotalOnLeft();
				isShowRowAggregationSubtotal = ((CrossTabTable) ((CrossTabTable) getReportTables()
						.elementAt(i))).mData.report.isShowRowAggregationSubtotal();
			}
			final ReportTable reportTable =
				(ReportTable) getReportTables().elementAt(i);
			if (reportTable instanceof CrossTabTable) {
				final CrossTabTable crossTabTable =  (CrossTabTable) reportTable;
				crossTabTable.getCrossTabHeader().copy(
						((ReportTable) _report.getReportTables().elementAt(i))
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
				// firstX uses 0 to mean "not yet found", so a visible header at x 0 does not fix
				// firstX; the next header with a nonzero x does.
				double latestX = 0;
				double firstX = 0;


				// The logic to set maximum X of grid area.
				for (final ReportCell cell: cells) {

					if (!cell.isVisible()) {
						continue;
					}

					// Only visible column headers count, and a ColumnHeader whose custom ID ends
					// with "FORM0" is skipped. Cells are taken in array order, so latestX is the x
					// of the last qualifying cell, not necessarily the largest x.
					if (cell instanceof CBColumnHeader || 
							(cell instanceof ColumnHeader && 
							 !cell.getCustomID().endsWith("FORM0"))) {
						latestX = cell.getX();
						if (firstX == 0) {
							firstX = cell.getX();
						}
					}

				}

				crossTabTable.getCrossTabFooter()
					.copy(
							((ReportTable) _report.getReportTables()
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
						((ReportTable) _report.getReportTables().elementAt(i))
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
						((ReportTable) _report.getReportTables().elementAt(i))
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
		this.nullDataOption = _report.nullDataOption;
		this.isApplyBoundSelected = _report.isApplyBoundSelected();
		this.isHeadTagIncluded = _report.isHeadTagIncluded();
		this.isBackgroundTagIncluded = _report.isBackgroundTagIncluded();
		this.stringCustomizer = _report.getStringCustomizer();
		currentNode = _report.currentNode;
		parentNode = _report.parentNode;
		rootNode = _report.rootNode;
		subReports = _report.subReports;
		subReportArray = _report.subReportArray;
		this.sideBySideLayout = _report.sideBySideLayout;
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
		// The style is reapplied last so it acts on the table after the header, footer and column
		// changes above. Only style values 1 and 3 have a style class here; any other value leaves
		// the table as loaded.
		if (this.reportType == 2
				&& adjustCrossTabForColumnCount) {
			ReportStyle style = null;
			if (this.reportStyle == 1) {
				style = new ReportStyle2();
			} else if (this.reportStyle == 3) {
				style = new ReportStyle4();
			}
			if (style != null) {
				style.reApplyStyle(
						(ReportTable) this.getReportTables().elementAt(0),
						this.reportStyle);
			}
		}
		this.subReportObject = _report.subReportObject;
		this.HTMLTarget = _report.HTMLTarget;
		this.isDHTMLViewerUsed = _report.isDHTMLViewerUsed;
		this.isApplyTemplateForDHTMLViewer = _report.isApplyTemplateForDHTMLViewer;
	}

	/**
	 * Copies with the flag set to true.
	 */
	public void copyReport(Report _report) {
		copyReport(_report, true);
	}

}
