package sellerio.reportdesigner.report;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;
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
import sellerio.reportdesigner.ReportElements.CBColumnFooter;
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
import sellerio.reportdesigner.util.ColInfo;
import sellerio.reportdesigner.util.IReport;
import sellerio.reportdesigner.util.IReportTypeConstants;

/**
 * A report object holds the report definition data structure.
 */
public class Report
    implements IReportTypeConstants, IReport, IAlertable {
  private static final Logger LOGGER = Logger.getLogger(Report.class.getName());

  public int reportType = 0;
  public int topN;
  public boolean ascending = true;
  public ColInfo colInfo[];
  public int sourceData;
  public IOLAPResultSet olapRS;
  public String mondrianConnectionString = "";
  public String MDXQuery = "";

  /* The fields below are for XMLA Support */
  public String xmlaURI = "";
  public String xmlaDataSource = "";
  public String xmlaCatalog = "";
  //End
  public boolean rowBreakAggrIncluded[] = null;
  public boolean colBreakAggrIncluded[] = null;
  public boolean isTransposed = false;
  public boolean transposeCol[];
  public DBInfoBasic dbInfo;
  public Vector parameters;
  public String queryFilename;
  public String sourceFile; //used for xml and text source
  public String jndiName;
  public String homeName;
  public String remoteName;
  public String selectedMethodName;
  public Object[] selectedMethodParamVal;
  public Hashtable<String, String> environment;
  public SOAPQueryFileInfo soapInfo;
  public SalesForceQueryFileInfo sfQueryInfo;
  public ExcelFileInfo excelInfo;
  public XMLFileQueryInfo xmlFileQueryInfo; //for the query by xml file
  public Object sourceList[]; //for the source data by xml file
  public int sourceType[];
  public boolean doTranspose[];
  public Object[] transposeColList;
  public ColData[] originalColDataFromMemSource = null;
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
  public ReportCell[] formula = new ReportCell[4];
  public ReportColumn[] column = new ReportColumn[5];

  public DrillDownNode currentNode = null;
  public DrillDownNode parentNode = null;
  public DrillDownNode rootNode = null;

  public Vector<SubReportObject> subReports = null;
  public Report[] subReportArray = null;
  public Vector<Formula> formulas = new Vector<Formula> ();
  public Vector<Script> scripts = new Vector<Script> ();
  public boolean showFormulaNameSelected = false;

  public Vector<Parameter> formulaParameters = new Vector<Parameter> ();
  public Vector<Parameter> queryParameters = new Vector<Parameter> ();

  public Hashtable<String, Parameter[]> subQueryParamTable = null;
  public Hashtable<String, Parameter[]> subFormulaParamTable = null;

  //Fields used for auto generation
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
  public boolean snapToGrid = true;
  public double gridStepSize = 0.1;
  public double cmGridStepSize = 0.25;
  public String registryID;
  public String dataSourceID;
  public String dataSourceLoc;

  public boolean showCellOutline = true;
  public boolean limitSubReportQueryExecution = false;

  //Whether the parameter prompt was previously enabled
  public boolean isPrevParamPrompt = true;

  public boolean useBackupData = false;

  protected QueryFileInfo queryFileInfo; //current query file info

  int originalSourceData;
  boolean isAdjustFont = true;
  Hashtable<String, String> fontMapping = new Hashtable<String, String>();
  private String name = "";
  private ReportSection pageHeader = new ReportSection("PG_HDR");
  private ReportSection reportHeader = new ReportSection("RPT_HDR");
  private ReportSection reportFooter = new ReportSection("RPT_FTR");
  private ReportSection pageFooter = new ReportSection("PG_FTR");
  private boolean showColumnAggregation = true;
  private boolean columnAggregationInHeader = false;
  private int orientation = 0;
  //default widths and heights are letter in inches. 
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
  private boolean forExportOnly = false;
  private boolean exportToMultiPages = false;
  private boolean exportToSingleWPagination = false;
  private boolean isExpandAndCollapseEnabled = false;
  private boolean isDefaultToExpandAll = false;
  private boolean usingIE55DHTMLRendering = false;
  private boolean useStyleSheet = true;

  /**
   * A full copy: copyRpt is true and fixed-field-only mode is off.
   */
  public void copyReport(final Report _report, boolean isformulaimport) {
    applyReport(_report, true, isformulaimport);
  }

  private void applyReport(final Report _report, boolean copyRpt,
      boolean isformulaimport) {
    applyReport(_report, copyRpt, isformulaimport, false);
  }

  public void applyReport(final Report _report, boolean copyRpt,
      boolean isformulaimport, boolean isUseBackupData) {
    applyReport(_report, copyRpt, isformulaimport, isUseBackupData, false);
  }

  /**
   * Moves the fixed-field crosstab aggregation rows to match a new position. Positions are -1 for
   * no aggregation, 0 for the footer and 1 for the header. The current position comes from
   * showColumnAggregation and columnAggregationInHeader. When the old and new positions are equal,
   * no cells move and only the two flags are reassigned.
   */
  public void moveFixedFieldCrossTabFormula(int newRPTPos) {
    int NOF = -1;
    int TOP = 1;
    int BOTTOM = 0;

    int oldRPTPos = NOF;
    if (showColumnAggregation) {
      oldRPTPos = (columnAggregationInHeader) ? TOP : BOTTOM;
    }
    if (newRPTPos != oldRPTPos) {
      //New column aggregation position
      if (oldRPTPos == NOF) {
        //From No aggregation to include on Top or Bottom
        LOGGER.warning("NOT IMPLEMENTED");
      }
      // Only ReportMultiSectionTable instances are touched. Other tables keep their sections as
      // they are.
      Vector<ReportTable> oldTables = getReportTables();
      int len = oldTables.size();
      if (oldRPTPos == BOTTOM) {
        for (int i = 0; i < len; i++) {
          if (oldTables.elementAt(i) instanceof ReportMultiSectionTable) {
            ReportMultiSectionTable mTable = (ReportMultiSectionTable) oldTables.
                elementAt(i);
            // Moving from footer to header keeps the cells. Any target other than 1 takes the
            // removal-only path.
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
    // Any value other than -1 turns aggregation on, and only 1 places it in the header. So 0, or
    // any other number, ends with the aggregation in the footer.
    this.showColumnAggregation = (newRPTPos != NOF);
    this.columnAggregationInHeader = newRPTPos == TOP;

  }

  /**
   * Only rows holding at least one CBColumnFooter are moved. The break moves such a row once, even
   * when it has several of these cells.
   */
  private void updateFormula(ReportSection src, ReportSection des,
      boolean removeOnly) {
    Vector cellRows = src.getTextCellForHTML();

    for (int i = 0; i < cellRows.size(); i++) {
      ReportCell[] cells = (ReportCell[]) cellRows.elementAt(i);
      for (ReportCell cell : cells) {
        if (cell instanceof CBColumnFooter) {
          updateFormulaRow(src, des, cells, removeOnly);
          break;
        }
      }
    }
  }

  private void updateFormulaRow(ReportSection src, ReportSection des,
      ReportCell[] cells, boolean removeOnly) {
    // Moved cells are placed at the destination's minimum height, and all cells in the row share
    // that same y.
    double y = des.getMinHeight();
    double h = 0;
    // Every cell leaves the source, even when removeOnly is true. Only the tallest height h is
    // tracked, e.g. cells of 0.2 and 0.3 give h = 0.3.
    for (ReportCell cell : cells) {
      src.removeData(cell);
      if (cell.getHeight() > h) {
        h = cell.getHeight();
      }
      if (!removeOnly) { //Keep the section cell
        cell.setY(y);
        des.addData(cell);
      }
    }

    if (!removeOnly) {
      // The destination grows by the height of the single row added.
      des.setHeight(des.getHeight() + h); //add the height
    }

    // The source shrinks only while the result stays positive. A 0.3 section losing a 0.3 row
    // keeps its 0.3 height.
    if (src.getHeight() - h > 0) {
      src.setHeight(src.getHeight() - h); //reduce
    }
  }

  /**
   * Same as applyReport, except that tables take only fixed-field styles. The columns keep their
   * global format, and the header and footer formulas are left unadjusted.
   */
  public void applyFixedFieldStyle(final Report _report,
      boolean copyRpt, boolean isformulaimport, boolean isUseBackupData) {
    applyReport(_report, copyRpt, isformulaimport, isUseBackupData, true);
  }

  /**
   * Most fields are assigned by reference, so both reports share the same arrays, vectors and info
   * objects afterwards. The four bands are copied through ReportSection.copy, with !copyRpt as the
   * flag passed on. With applyFixedFieldStyleOnly, tables only take styles and the header/footer
   * formulas are not adjusted.
   */
  private void applyReport(final Report _report, boolean copyRpt,
      boolean isformulaimport, boolean isUseBackupData,
      boolean applyFixedFieldStyleOnly) {

    //Copy the fit group settings of matching columns
    copyFitGroupColInfo(colInfo, _report.colInfo);

    // colInfo is not replaced. This report keeps its own column info, and only fit-group settings
    // are taken from matching columns.
    name = _report.name;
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
    // formula and column are taken from the applied report before the table loop, so
    // applyGlobalFormatToColumns below uses that report's column formats.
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

    // Scripts are merged only on a formula import, while formulas are always added further down.
    if (isformulaimport) {
      addScripts(_report.scripts);
    }

    // Tables are paired by index, and only up to the smaller count. With 3 tables here and 2 in
    // the applied report, the third table here is left untouched.
    Vector<ReportTable> newTables = getReportTables();
    Vector<ReportTable> oldTables = _report.getReportTables();
    int len = (newTables.size() <= oldTables.size()) ?
        newTables.size() : oldTables.size();

    for (int i = 0; i < len; i++) {
      if(!applyFixedFieldStyleOnly)
      newTables.elementAt(i).applyGlobalFormatToColumns(column);
      if (newTables.elementAt(i) instanceof ReportMultiSectionTable) {
        ReportMultiSectionTable mTable =
            (ReportMultiSectionTable) newTables.elementAt(i);
        // The master section is captured before loading and set back afterwards, so this report
        // keeps its own master section whatever the load or copy does to the table.
        ReportSection master = mTable.getMasterSection();
        ReportTable old = oldTables.elementAt(i);
        if (!applyFixedFieldStyleOnly) {
          mTable.loadTable(old, isformulaimport, copyRpt, isUseBackupData,
              getReportType());
          mTable.adjustColumnXPos(old, -1,this);
        } else {
          mTable.loadFixedFieldTableStyle(old, isformulaimport, copyRpt,
              isUseBackupData, getReportType());
        }
        if (mTable instanceof CrossTabTable) {
          CrossTabTable crossTabTable = (CrossTabTable) mTable;
          if (applyFixedFieldStyleOnly) {
            // The second argument is true when this report already has scripts. After a formula
            // import, that includes the scripts just added.
            crossTabTable.getCrossTabHeader().applyStyleForFixedFieldSection(old.
                getHeader(), this.scripts.isEmpty() == false);
            crossTabTable.getCrossTabFooter().applyStyleForFixedFieldSection(old.
                getFooter(), this.scripts.isEmpty() == false);
          } else {
            // The crosstab bands receive the old column list, this table's column list, this
            // table's field count and this report's row subtotal settings. This lets the cells be
            // remapped to the current layout.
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
        ReportTable mTable = (ReportTable) newTables.elementAt(i);
        ReportSection master = mTable.getMasterSection();
        // Plain tables get only loadTable, and their headers and footers are not copied
        // separately. They are also loaded even when only fixed-field styles are being applied.
        mTable.loadTable( (ReportTable) oldTables.elementAt(i),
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
    // Runs after the table loop, so the tables are loaded before the formulas are merged in.
    addFormulas(_report.formulas);

    this.dbSourceType = _report.dbSourceType;
    this.queryFileBytes = _report.queryFileBytes;
    this.backgroundColor = _report.backgroundColor;
    this.backgroundImage = _report.backgroundImage;

    /* Check if the column count of the main table changes between the current
     * report and report being applied. If it has, then we need to adjust the
     * formulas. */
    if (!applyFixedFieldStyleOnly) {
      boolean columnCountMismatch = false;
      try {
        // The column count of the first table is compared only for report type 2. An empty table
        // vector lands in the catch below and counts as no mismatch.
        if (this.reportType == 2) {
          columnCountMismatch = (this.getReportTables().elementAt(0).
                                 getColumnCount() !=
                                 _report.getReportTables().elementAt(0).
                                 getColumnCount());
        }
      } catch (Exception e) {
      /* most likely because ArrayOutOfBounds exception was encountered. */
        LOGGER.log(Level.FINEST, "Failed to set columnCountMismatch", e);
      }
      // Both reports must have non-null colInfo here, or this throws a NullPointerException. A
      // differing colInfo length or first-table column count triggers the header and footer
      // formula adjustment.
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

  public void deepCopy(final Report _report) {
    deepCopy(_report, false);
  }
}
