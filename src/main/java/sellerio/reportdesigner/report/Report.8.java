package sellerio.reportdesigner.report;

import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;
import java.util.logging.Level;
import sellerio.common.paramquery.QueryFileInfo;
import sellerio.common.paramquery.SOAPQueryFileInfo;
import sellerio.common.paramquery.SalesForceQueryFileInfo;
import sellerio.common.util.IAlertable;
import sellerio.common.util.IOLAPResultSet;
import sellerio.common.util.internal.DBInfoBasic;
import sellerio.common.util.internal.ExcelFileInfo;
import sellerio.common.util.internal.XMLFileQueryInfo;
import sellerio.reportdesigner.ReportElements.ColumnHeader;
import sellerio.reportdesigner.ReportElements.ColumnWrap;
import sellerio.reportdesigner.ReportElements.ReportCell;
import sellerio.reportdesigner.ReportElements.ReportChartObject;
import sellerio.reportdesigner.ReportElements.ReportColumn;
import sellerio.reportdesigner.ReportElements.ReportImage;
import sellerio.reportdesigner.ReportElements.ReportSection;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.ReportElements.ReportTitle;
import sellerio.reportdesigner.ReportElements.SubReportObject;
import sellerio.reportdesigner.util.ColInfo;
import sellerio.reportdesigner.util.IReport;
import sellerio.reportdesigner.util.IReportTypeConstants;

/**
 * Report - Class that controls the entire report.
 */
public class Report implements IReportTypeConstants, IReport, IAlertable {
    public int topN;

    public boolean ascending = true;

    public boolean crossTabFreeForm = true;

    public ColInfo[] colInfo; // Information of columns to make report

    public int sourceData;

    public IOLAPResultSet olapRS;

    public String mondrianConnectionString = "";

    public String MDXQuery = "";

    public String xmlaURI = "";

    public String xmlaDataSource = "";

    public String xmlaCatalog = "";

    public boolean[] rowBreakAggrIncluded = null;

    public boolean[] colBreakAggrIncluded = null;

    public DBInfoBasic dbInfo;

    public Vector parameters;

    public String queryFilename;

    public String sourceFile;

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

    public Object[] sourceList;

    public int[] sourceType;

    public boolean[] doTranspose;

    public Object[] transposeColList;

    public ColData[] originalColDataFromMemSource = null;

    protected QueryFileInfo queryFileInfo;

    public ReportCell labelSetting;

    public ReportChartObject chartSetting;

    public ReportImage imageSetting;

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

    public String serverName = "127.0.0.1";

    public int servletRunnerPort = 8080;

    public DrillDownNode currentNode = null;

    public DrillDownNode parentNode = null;

    public DrillDownNode rootNode = null;

    public Vector<SubReportObject> subReports = null;

    public Report[] subReportArray = null;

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

    public boolean snapToGrid = true;

    public double gridStepSize = 0.1;

    // grid settings for CM
    public double cmGridStepSize = 0.25;

    public String registryID;

    public String dataSourceID;

    public String dataSourceLoc;

    public boolean showCellOutline = true;

    public boolean limitSubReportQueryExecution = false;

    public boolean isPrevParamPrompt = true;

    public SubReportObject subReportObject = null;

    public boolean useBackupData = false;

    public boolean drawBeforeDisplay = false;

    int originalSourceData;

    boolean isDynamicExport = false;

    boolean isAdjustFont = true;

    Hashtable<String, String> fontMapping = new Hashtable<String, String>();

    String HTMLTarget = "_top";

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
     * With the default page of 8.5 by 11 and 0.5 on every margin, the printable area is 7.5 by 10
     * in the same unit.
     */
    private double pageWidth = 8.5;

    private double pageHeight = 11.0;

    private double leftMargin = 0.5;

    private double rightMargin = 0.5;

    private double topMargin = 0.5;

    private double bottomMargin = 0.5;

    private boolean keepDataSourceOrder = false;

    private TimeZone timeZone;

    private Locale locale;

    private String nullDataOption = "Null";

    private boolean isApplyBoundSelected = false;

    private boolean isHeadTagIncluded = true;

    private boolean isBackgroundTagIncluded = true;

    private boolean isHttpsDynamicExport = false;

    private String httpsServerName = "127.0.0.1";

    private String externalCSS = null;

    /**
     * Copies this report's settings from _report. When reUseTable is false, the sections and
     * tables are deep-copied first; otherwise the existing layout is kept and only settings are
     * taken over. Many fields below are plain assignments, so both reports then share the same
     * objects (data source info, parameters, formulas, scripts, drill-down nodes, sub-reports) and
     * a change through one is seen by the other.
     */
    public void deepCopy(Report _report, boolean reUseTable) {
        // Marks this report as a copy before any element is copied.
        isCopy = true;
        if (!reUseTable) {
            copyFitGroupColInfo(colInfo, _report.colInfo);

            this.pageHeader.deepCopy(_report.getPageHeader());
            this.reportHeader.deepCopy(_report.getReportHeader());
            Vector<ReportTable> tables = this.getReportTables();
            // Tables are paired by position and only up to the shorter list; extra tables on
            // either side are left untouched. For example, 3 tables here and 2 in _report copy
            // only the first 2.
            int len = (tables.size() <= _report.getReportTables().size()) ? tables.size() : _report
                    .getReportTables().size();
            for (int i = 0; i < len; i++) {
                // Multi-section tables go through their own deepCopy rather than the base
                // ReportTable one.
                if (tables.elementAt(i) instanceof ReportMultiSectionTable) {
                    ((ReportMultiSectionTable) tables.elementAt(i))
                            .deepCopy((ReportTable) _report.getReportTables().elementAt(i));
                } else {
                    tables.elementAt(i).deepCopy((ReportTable) _report.getReportTables().elementAt(i));
                }
                // Table header and footer sections are copied separately from the table body.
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

        // These settings are copied into the objects this report already holds, so all of them
        // must be non-null here as well as in _report.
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
        // The column wrap is looked up by ID among this report's own elements, so it points into
        // this report rather than at _report's object. A null wrap is carried over as null.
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
        // Stores the caller's array reference as given.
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

    public Report setNewData(ColData[] colData, ColInfo[] colInfo, boolean adjustColHeader, int reportType,
            boolean adjustCrossTabForColumnCount, boolean copyVisible, boolean fromDesignerDesignMode)
            throws Exception {

        // Builds and returns a new Report over colData. Layout and settings come from this report
        // through copy().
        Report report = new Report(colData);
        // The cross-tab and aggregation flags are set before createTable so they are already in
        // place when the new table is built.
        report.reOrderColumns = reOrderColumns;
        report.showRowAggregationGrandTotal = showRowAggregationGrandTotal;
        report.showColumnAggregation = showColumnAggregation;
        report.crossTabFreeForm = crossTabFreeForm;
        report.columnAggregationInHeader = columnAggregationInHeader;
        report.alignCrossTabColBkValHori = alignCrossTabColBkValHori;
        report.showRowAggregationSubtotal = showRowAggregationSubtotal;
        report.rowAggregationSubtotalOnLeft = rowAggregationSubtotalOnLeft;

        report.createTable(reportType, colInfo, false, fromDesignerDesignMode);
        report.copy(this, adjustColHeader, adjustCrossTabForColumnCount, copyVisible);

        // Release the sub report column data and its files.
        report.deleteSubReportColData();
        report.deleteSubReportColDataFiles();

        report.setReformatTable();
        // The easy-template style is assigned last, after the table has been flagged for
        // reformatting.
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
        Report report = new Report(colData);
        // Unlike the other setNewData overloads, this one records whether the data is already
        // sorted. It also carries over the row/column break aggregation flags and
        // keepDataSourceOrder.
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

        report.createTable(reportType, colInfo, false, fromDesignerDesignMode);
        // Uses the single-argument copy, with no header, cross-tab column count or visibility
        // options.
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
        // colData holds one extra trailing column (the row index column), so the data types cover
        // only the first length - 1 columns. For example, 5 arrays give 4 types.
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
        // The row count is taken from the first column; colData must hold at least one column. A
        // negative no is not checked here.
        int nRow = colData[0].getSize();
        if (no >= nRow) {
            return null;
        }
        // The trailing row index column is left out of the returned record.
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
        // record is expected to hold one value per data column. Its length drives the loop, and
        // the index column is filled separately below.
        int nRow = colData[0].getSize();
        int nCol = colData.length - 1;
        for (int i = 0; i < record.length; i++) {
            colData[i].add(record[i]);
            // Changing the values makes the cached unique names and hash tables stale, so both are
            // reset for every column touched.
            colData[i].bGenUniqueName = false;
            colData[i].clearHashTable();
        }
        // The new row's index is one past the last row's index, or 0 for an empty table. For
        // example, if the last row holds 7, the new row gets 8. It is based on the last row's
        // value, not on the row count.
        int idx = nRow != 0 ? ((Integer) colData[nCol].getData(nRow - 1)).intValue() : -1;
        colData[nCol].add(idx + 1);
        // Unlike removeRecord and setRecord, adding rebuilds the table right away instead of only
        // flagging it.
        remakeTable = true;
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
        // Returns false for no past the end and for an empty table. A negative no is not checked.
        int nRow = colData[0].getSize();
        int nCol = colData.length - 1;
        if (no >= nRow || nRow == 0)
            return false;
        // Uses <= so the trailing index column loses the same row. The remaining index values are
        // not renumbered, so gaps stay in place.
        for (int i = 0; i <= nCol; i++) {
            colData[i].removeData(no);
            colData[i].bGenUniqueName = false; // will generate unique name
            colData[i].clearHashTable();
        }
        // Only flags the table for rebuilding. The caller decides when it is rebuilt.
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
        // Only the upper bound is checked. An out-of-range no throws before any column is changed.
        if (no >= colData[0].getSize())
            throw new IllegalArgumentException("Record no must be less than " + colData[0].getSize());
        // An exception from one column is logged at FINEST and not rethrown. The columns before it
        // keep their new values, the later ones keep their old values, and the table is still
        // flagged for rebuilding.
        try {
            // Only the first record.length columns are set, and the index column is left as it
            // was.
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
     * The count excludes the trailing row index column.
     */
    public int getDataColumnNo() {
        return colData.length - 1;
    }

    /**
     * The row count is read from the first column, so colData must not be empty.
     */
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

    /**
     * Returns the live vector, so changes to it change this report's tables.
     */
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
}
