/*
 * Reads a saved report definition and rebuilds a Report from it, handing XML files to
 * LoadXMLReport and parsing the binary format itself. The binary reader starts with a version
 * number, then reads the ids, the packed flag, the drill-down tree, the sub-reports and the
 * data-source header. It goes on to parameters, formulas, scripts and column info, fetches the
 * data, and reads the page layout, tables and settings last. Reads must follow the writer's field
 * order exactly, and each optional block is gated on the version read first. Instance fields
 * collect the decoded values as reading goes on and are copied into the Report at the end. When a
 * data fetch fails, embedded backup data is used if the file has any, and missing parameter values
 * may be asked for in a dialog before the data is reloaded.
 */
package sellerio.reportdesigner.report;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import sellerio.common.client.FileInfo;
import sellerio.common.client.ServerMessage;
import sellerio.common.param.OrderedParameterSet;
import sellerio.common.param.Param;
import sellerio.common.param.ParamUtil;
import sellerio.common.paramquery.EnterParamDialog;
import sellerio.common.paramquery.QueryClassFileInfo;
import sellerio.common.paramquery.QueryFileInfo;
import sellerio.common.paramquery.QueryInParam;
import sellerio.common.paramquery.QueryInParamSet;
import sellerio.common.paramquery.QueryMultiValueInParam;
import sellerio.common.paramquery.QueryParser;
import sellerio.common.paramquery.QueryXMLFileInfo;
import sellerio.common.paramquery.SOAPQueryFileInfo;
import sellerio.common.paramquery.SalesForceQueryFileInfo;
import sellerio.common.util.IQueryFileInfo;
import sellerio.common.util.IQueryInParam;
import sellerio.common.util.IQueryMultiValueInParam;
import sellerio.common.util.internal.ClassFileUtil;
import sellerio.common.util.internal.Coder;
import sellerio.common.util.internal.DBInfoBasic;
import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.EJBInfo;
import sellerio.common.util.internal.EJBUtil;
import sellerio.common.util.internal.ExcelFileInfo;
import sellerio.common.util.internal.FileInMemTable;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.VersioningDataInput;
import sellerio.common.util.internal.XMLFileQueryInfo;
import sellerio.reportdesigner.ReportElements.ColumnHeader;
import sellerio.reportdesigner.ReportElements.ColumnWrap;
import sellerio.reportdesigner.ReportElements.GuideLine;
import sellerio.reportdesigner.ReportElements.ReportCell;
import sellerio.reportdesigner.ReportElements.ReportChartObject;
import sellerio.reportdesigner.ReportElements.ReportColumn;
import sellerio.reportdesigner.ReportElements.ReportElement;
import sellerio.reportdesigner.ReportElements.ReportGrid;
import sellerio.reportdesigner.ReportElements.ReportImage;
import sellerio.reportdesigner.ReportElements.ReportLine;
import sellerio.reportdesigner.ReportElements.ReportSection;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.ReportElements.ReportTitle;
import sellerio.reportdesigner.ReportElements.SubReportObject;
import sellerio.reportdesigner.util.ColInfo;
import sellerio.reportdesigner.util.IFormat;
import sellerio.reportdesigner.util.internal.FormatUtil;
import sellerio.reportdesigner.util.internal.ReportUtil;

/**
 *      This class is used to load a given file into Report object.
 */
public class LoadReport 
{
  private static final Logger LOGGER = Logger.getLogger(LoadReport.class.getName());
  
  /**
   * Description of the query or connection. When the query carries parameters it is replaced by a
   * QueryFileInfo, a query-class, XML, SOAP or Salesforce description; it is copied into the
   * finished report.
   */
  DBInfoBasic dbInfo;
  protected String filename = null;
  /**
   * Format version taken from the first int of the stream. It must be set before any other read,
   * because every optional block here and in loadTreeNode is gated on it.
   */
  int version;
  private Vector parameters;
  /**
   * Data source kind read by loadDataHeader. It is rewritten to 0 when backup data replaces the
   * live data, and to 9 when an XML source carries the server flag.
   */
  int sourceData;
  int originalSourceData = -1; //to remember the type of the source data
  String sourceFile;
  XMLFileQueryInfo xmlFileQueryInfo;
  String jndiName;
  String homeName;
  String remoteName;
  String selectedMethodName;
  Object[] selectedMethodParamVal;
  /**
   * EJB environment properties, filled lazily from the stream and handed to EJBAccess and the
   * report.
   */
  private Hashtable<String, String> environment;
  SOAPQueryFileInfo soapInfo;
  SalesForceQueryFileInfo sfQueryInfo;
  ExcelFileInfo excelInfo;
  String mondrianConnectionString;
  String MDXQuery;
  String xmlaURI;
  String xmlaDataSource;
  String xmlaCatalog;
  /**
   * Per-break aggregation flags read from version 282 on; the OLAP path may replace them with
   * values derived from the query result.
   */
  boolean[] rowBreakAggrIncluded;
  boolean[] colBreakAggrIncluded;
  /**
   * When true, loadData skips the attempt to fetch sorted data through a rewritten query.
   */
  boolean keepDataSourceOrder = false;

  private Hashtable<String, String> fontMapping = null;

  /**
   * Column data embedded in the file when there is no source (type 0), or the backup data after a
   * fallback; a type-0 report rebuilds its columns from it.
   */
  ColData[] originalColDataFromMemSource;
  ColData[] backupColData; //Backup of colData in case failed to get data from data source.

  /**
   * Only filled for source type 3; each entry is a DBInfoBasic, a file name string, an
   * XMLFileQueryInfo or an EJBInfo, chosen by the matching sourceType entry.
   */
  Object[] sourceList; //for Report previously saved (with sourceType=3)
  ColInfo[] colInfo;
  int [] sourceType; //for new multiple source DB only
  boolean [] doTranspose; //for new multiple source DB only
  Object [] transposeColList; //for new multiple source DB only
  boolean isTransposed = false;
  /**
   * Per-column transposition flags for the whole report, read from version 213 on; modTransposeCol
   * replaces them when set.
   */
  boolean [] transposeCol = null;

  String queryFilename; //relative path of the query file

  QueryFileInfo queryFileInfo; //if the data source is created from QRP file
  /**
   * When set before loading, replaces the query or file name read from the stream, indexed by
   * source position, so index 0 is used for single sources.
   */
  String[] modDataSourceArr;

  //following data is to restore changes made during Modify Data window operation
  Boolean modTranspose;
  /**
   * Set before loading, these replace the transposition flags read from the stream:
   * modTransposeCol the top-level array, and the two array fields the entries for each source of
   * type 3.
   */
  boolean [] modTransposeCol;
  boolean [] modTransposeArr;
  Object [] modTransposeColArr;

  
  /**
   * Turns on designer-only behaviour: regenerating PAK files, error dialogs for formulas and
   * scripts, and 20-row preview queries.
   */
  boolean fromReportDesigner = false;
  /**
   * When true, loadReportFromFile never enables parameter prompting.
   */
  boolean getSubReportParameter = false;

  /**
   * Whether the loaded report may open a parameter dialog; cleared whenever backup data replaces
   * the source.
   */
  boolean promptParamValue = false;
  /**
   * When true, missing query parameters take their defaults and no dialog is shown.
   */
  public boolean useDefaults = false;
  /**
   * Read from the stream; when true, drill-down nodes, sub-reports and images come as embedded
   * byte arrays instead of file references.
   */
  boolean isPacked = false;
  public boolean saveAllData = false;

  protected DrillDownNode drillDownNode = null; //for drill-down
  protected DrillDownNode nodeForUnmappedDrillDown = null; //used when no drill-down node is loaded
  protected Vector<SubReportObject> subReports = null; //for sub-report
  protected Vector<DrillDownNode> childDrillDownNodes = null;
  
  //When it's true, data is loaded with memory optimization
  private boolean optimizeMemory = false;
  /**
   * Set by loadTemplate; when true, a template's formula columns are added to the target report.
   */
  private boolean applyFormula = false;
  /**
   * When true, the file's backup data may be used in place of live data, and the sub-report
   * parameter check counts it.
   */
  private boolean usingBackupData = false;
  /**
   * These cross-tab and aggregation options keep their defaults for files too old to store them;
   * loadData overwrites each from the stream when the version allows and copies them into a new
   * report.
   */
  private boolean reOrderColumns = true;
  private boolean showRowAggregationGrandTotal = true;
  private boolean crossTabFreeForm = true;
  private boolean showRowAggregationSubtotal = true;
  private boolean rowAggregationSubtotalOnLeft = false;
  private boolean rowAggregationGrandTotalOnLeft = false;
  private boolean columnAggregationInHeader = false;
  private boolean showColumnAggregation = true;
  private boolean alignCrossTabColBkValHori = true;
 
  //only read the column info of a report file
  boolean retrieveColInfoOnly = false;

  /**
   * Name of the security level whose parameter values, taken from the file's level-to-parameter
   * map, override the master query's values.
   */
  private String securityLevel = null;
  /**
   * Query description used for default values and prompting; it starts as dbInfo and is narrowed
   * to the unmapped parameters when a security level leaves some without a value.
   */
  private QueryFileInfo tempDbInfo = null;
  /**
   * Security-level values lined up by index with the master query parameters by
   * QueryParser.verifyParameters.
   */
  private IQueryInParam[] securityParams = null;
  private boolean[] isParamMapped = null; //If a parameter is mapped to a security query.

  /**
   * Passed to every copyTemplate call; decides whether empty template sections are copied.
   */
  private boolean copyEmptySection = true;

  /**
   * Optional map from drill-down file name to report bytes; loadTreeNode attaches the matching
   * bytes to each node it creates.
   */
  private Hashtable<String, byte[]> drillDownReportTable = null;

  /**
   * Domain path given to drill-down nodes, sub-reports, sections and the finished report.
   */
  private String relativeDomainPath = "";
  public boolean readOnly = false;

  /**
   * Passed to table creation and checked before copying extra cross-tab header and footer cells.
   */
  private boolean isDesignerDesignMode = false;

  /**
   * Set when data retrieval or sub-report loading fails; it is also handed to the report through
   * setInitializeReportError.
   */
  private String errorMessage = null;

  /**
   * Only stored and returned by its accessors.
   */
  private boolean showWarningDialog = true;

  /**
   * Map from sub-file name to bytes; packed drill-down and sub-report bytes are put here, and
   * nested loaders share the same instance so a file is stored only once.
   */
  private FileInMemTable subFilesTable = new FileInMemTable();

  /**
   * Passed to Report.getSubReportArray when sub-report formulas are collected.
   */
  private boolean loadNewOnly = false;

  /**
   * Leaves fromReportDesigner, optimizeMemory and version at their defaults; version is read from
   * the stream later anyway.
   */
  public LoadReport() 
  {
  }

  public LoadReport(boolean fromReportDesigner) 
  {
    this(fromReportDesigner, false); 
  }

  /**
   * 
   * @param fromReportDesigner
   * @param optimizeMemory  Specify if the report loading will need to optimize memory of data
   */
  public LoadReport(boolean fromReportDesigner, boolean optimizeMemory) 
  {
    this.fromReportDesigner = fromReportDesigner;
    // The requested flag is only an input; ServerMessage.performOptimizeMemory decides the stored
    // value.
    this.optimizeMemory = ServerMessage.performOptimizeMemory(optimizeMemory);
  }

  public LoadReport(int version) 
  {
    // loadData and loadDataHeaderOnly overwrite this value with the version read from the stream.
    this.version = version;
  }
  
  /**
   * Turning backup data on also clears promptParamValue, so no parameter dialog follows;
   * loadReportFromFile recomputes promptParamValue from its own arguments.
   */
  public void setBackupDataUsed(boolean used){
    usingBackupData = used;
    if(used){
      promptParamValue=false;
    }
  }
  
  public void setPromptParamValue(boolean prompt){
    promptParamValue=prompt;
  }

  public String getErrorMessage(){
    return errorMessage;
  }
  
  public void setRowBreakAggrIncluded(boolean[] included){
    rowBreakAggrIncluded = included;
  }
  
  public void setSecurityLevel(String level){
    securityLevel = level;
  }

  public void setCopyEmptySection(boolean copy){
    copyEmptySection = copy;
  }
  
  public void setDesignerDesignMode(boolean designMode){
    isDesignerDesignMode = designMode;
  }

  public FileInMemTable getSubFilesTable(){
    return subFilesTable;
  }

  public void setSubFilesTable(FileInMemTable subFilesTable){
    this.subFilesTable = subFilesTable;
  }

  public boolean isBackupDataUsed(){
    return usingBackupData;
  }
  
  /**
   * True only after loadData has applied a security level that had parameters mapped to it in the
   * file.
   */
  public boolean isSecurityQueryReport(){
    return (securityLevel!=null && securityParams!=null);
  }
  
  public boolean[] getSecurityQueryParamMap(){
    return isParamMapped;
  }
  
  public Report loadReportFromFile(String urlname) throws Exception 
  {
    return loadReportFromFile(urlname, null);
  }
  
  /**
   * Loads with retrieveColInfoOnly set, so loading stops right after the column info is read and
   * the column array left on the loader is returned; a null name gives null.
   */
  public static ColInfo[] getColInfo(String urlname) throws Exception{
    if (urlname == null){
        return null;
    }    
    LoadReport loadRpt = new LoadReport();
    loadRpt.retrieveColInfoOnly = true;
    loadRpt.loadReportFromFile(urlname);
    return loadRpt.colInfo;
  }
  
  /**
   * Same column-info-only load as getColInfo, returning the data-source description instead.
   */
  public static DBInfoBasic getDBInfoBasic(String urlname) throws Exception{
    if (urlname == null){
        return null;
    }    
    LoadReport loadRpt = new LoadReport();
    loadRpt.retrieveColInfoOnly = true;
    loadRpt.loadReportFromFile(urlname);
    return loadRpt.dbInfo;
  }
  public Report loadReportFromFile(String urlname, boolean defaults) 
      throws Exception 
  {
    // The flag stays set on this loader for later loads too.
    useDefaults = defaults;
    return loadReportFromFile(urlname, null);
  }

  public Report loadReportFromFile(String urlname, Vector<QueryInParamSet> params) 
    throws Exception
  {
    return loadReportFromFile(urlname, params, false);
  }

  public Report loadReportFromFile( String urlname,Vector<QueryInParamSet> params,boolean isEntpServer) throws Exception
  {
    // Unless told otherwise, calls that come from outside the designer are treated as API calls,
    // which allows parameter prompting.
    return loadReportFromFile(urlname, params, isEntpServer, !fromReportDesigner);
  }
  
  public Report loadReportFromFile(String urlname, Vector<QueryInParamSet> params,
      boolean isEntpServer, boolean api) 
    throws Exception
  {
    return loadReportFromFile(urlname,params,null,isEntpServer, api);
  }
  public Report loadReportFromFile(String urlname, Vector<QueryInParamSet> params,
      Vector formulaParams, boolean isEntpServer, boolean api) 
    throws Exception
  {
    ReadDataFile readfile = new ReadDataFile();
    Report newreport = null;

    // Prompting is enabled only for API calls that are not made to gather sub-report parameters.
    promptParamValue = api && !getSubReportParameter;
    filename = urlname;
    // XML files are loaded entirely by LoadXMLReport; this loader's options are copied over first
    // and its results copied back after.
    if (IOUtil.isXMLFormat(filename))
    {
      LoadXMLReport xmlReport = new LoadXMLReport(fromReportDesigner);
      xmlReport.setDesignerDesignMode(isDesignerDesignMode);
      xmlReport.setCopyEmptySection(copyEmptySection);
      xmlReport.setBackupDataUsed(usingBackupData);
      xmlReport.useDefaults = useDefaults;
      xmlReport.retrieveColInfoOnly=retrieveColInfoOnly;
      xmlReport.setSecurityLevel(securityLevel);
      xmlReport.isEntServer=isEntpServer;
      newreport = xmlReport.loadReportFromFile(filename, params,formulaParams,isEntpServer, promptParamValue);
      // In column-info-only mode LoadXMLReport returns no report; the column info and source are
      // taken from its helper when running as a load balancer without a server, and from the
      // loader itself otherwise.
      if (retrieveColInfoOnly){                 
        if (!ServerMessage.useServer &&  ServerMessage.isLoadBalancer){
          colInfo = xmlReport.helper.colInfo;
          dbInfo = xmlReport.helper.dbInfo;
          queryFileInfo = xmlReport.helper.queryFileInfo;
        }else {
          colInfo = xmlReport.colInfo;
          dbInfo = xmlReport.dbInfo;
          queryFileInfo = xmlReport.queryFileInfo;
        }
        return null;
      }
      
      subReports = xmlReport.getSubReports();
      drillDownNode = xmlReport.getDrillDownNode();
      childDrillDownNodes = xmlReport.getChildNodes();
      // The XML loader may have resolved a fuller file name; later code on this loader sees that
      // name.
      filename = xmlReport.getFullFilename();

      saveAllData = xmlReport.isSaveAllData();
      newreport.domainPath = relativeDomainPath;
      newreport.saveAllData = saveAllData;
      newreport.useBackupData = isBackupDataUsed();
      return newreport;
    }
    else if (filename.endsWith(".pak"))
    {
      // Only the outermost PAK file sets the table's top name, so nested sub-report loads keep the
      // original name.
      if (subFilesTable != null && subFilesTable.getTopName() == null){
        subFilesTable.setTopName(filename);
      }
      newreport = loadReport(readfile.getInputStream(subFilesTable, filename, readOnly), params, formulaParams, isEntpServer);
      if(newreport!=null){
        newreport.resetSourceData();
        }
      readfile.close();
      // In the designer the loaded report is written out again as a PAK file at the save link for
      // the file and reloaded from there, so the report returned comes from the regenerated file.
      if (fromReportDesigner)
      {
        //create PAK file
        SaveReport saveReport = new SaveReport(newreport);
        saveReport.setSubFilesTable(subFilesTable);
        saveReport.setDrillDownNode(drillDownNode);
        saveReport.setSubReports(subReports);

        saveReport.generatePAKFile(true);
        filename = ServerMessage.getSaveFileLink(filename);
        saveReport.saveToOutput(filename, false, true);
        newreport = loadReport(readfile.getInputStream(subFilesTable, filename, readOnly), params, formulaParams, isEntpServer);
      }
    }
    else
    {
      newreport = loadReport(readfile.getInputStream(subFilesTable, filename, readOnly), params, formulaParams, isEntpServer);
      // A packed non-PAK file opened in the designer is written back to the same file name after
      // PAK generation.
      if (isPacked && fromReportDesigner){
        //create PAK file
        String newName = filename;
        newName = newName.substring(newName.lastIndexOf('\\') + 1);
        newName = newName.substring(newName.lastIndexOf('/') + 1);
        newName = newName.substring(0, newName.length() - 4);
        
        SaveReport saveReport = new SaveReport(newreport);
        saveReport.setDrillDownNode(drillDownNode);
        saveReport.setSubReports(subReports);
        saveReport.generatePAKFile(false);
        saveReport.setSubFilesTable(subFilesTable);
        saveReport.saveToFile(filename);        
      }
    }

    readfile.close();

    // In column-info-only mode loadData returns null, so these steps are skipped.
    if ( !retrieveColInfoOnly && newreport != null){
      newreport.domainPath = relativeDomainPath;
    }
    
    if (newreport != null){
      newreport.useBackupData = isBackupDataUsed();
      // Sub-files gathered during this load are merged into the report so later saves can reuse
      // them.
      newreport.mergeSubFilesTable(subFilesTable);
    }
    
    return newreport;
  }

  /**
   * Parses a binary report from memory with no supplied parameters and no server mode.
   */
  public Report loadReportFromByteArray(byte[] bytearray) 
    throws Exception 
  {
    ByteArrayInputStream bstream = null;
    DataInputStream inputstream = null;
    Report newReport = null;

    bstream = new ByteArrayInputStream(bytearray);
    inputstream = new DataInputStream(bstream);

    newReport = loadReport(inputstream, null,null,false);
    newReport.useBackupData = isBackupDataUsed();

    return newReport;
  }
  
  public Report loadPakReportFromByteArray(String filename, byte[] bytearray) 
      throws Exception {
    ByteArrayInputStream bstream = null;
    DataInputStream inputstream = null;
    Report newReport = null;
    
    bstream = new ByteArrayInputStream(bytearray);
    inputstream = new DataInputStream(bstream);
    newReport = loadReport(inputstream, null,null,false);
    newReport.useBackupData = isBackupDataUsed();
    // The bytes are registered under the given name only when absent, so an existing entry is
    // kept.
    if (!subFilesTable.containsKey(filename)){
      subFilesTable.put(filename, bytearray);
    }    
    return newReport;
  }  

  public Report loadTemplateFromFile(String templatename, Report report) 
    throws Exception 
  {
    return loadTemplateFromFile(templatename, false, report);
  }
  
  public Report loadTemplateFromFile(String templatename, boolean applyFormula, Report report) 
    throws Exception 
  {
    ReadDataFile readfile = new ReadDataFile();
    Report newreport = null;
    // A bare name without a known extension is resolved to an existing .pak, .rpt or .xml file
    // first.
    templatename = generateFullName(templatename);
    if (IOUtil.isXMLFormat(templatename))
    {
      LoadXMLReport xmlReport = new LoadXMLReport();
      xmlReport.setCopyEmptySection(copyEmptySection);
      newreport = xmlReport.loadTemplateFromFile(templatename, applyFormula, report);
    }
    else
    {
      // Binary templates are applied to the given report, reusing its column data so no data is
      // fetched.
      newreport = loadTemplate(report, readfile.getInputStream(subFilesTable, templatename, true), applyFormula);
      readfile.close();
    }
    readfile.close();
    newreport.useBackupData = isBackupDataUsed();
    return newreport;
  }

  /**
   *
   * Loads only the report header and the data source information
   * of the given report file.
   *
   */
  public void loadDataHeaderOnly(java.lang.String urlname) throws Exception 
  {
    ReadDataFile readfile = new ReadDataFile();
    // Resolves a bare name to an existing file before the format check.
    urlname = generateFullName(urlname);
    if (IOUtil.isXMLFormat(urlname))
    {
      // For XML the whole report is loaded, and its data-source fields are then copied onto this
      // loader one by one.
      LoadXMLReport xmlReport = new LoadXMLReport(fromReportDesigner);
      xmlReport.setCopyEmptySection(copyEmptySection);  
      xmlReport.isEntServer = true;            
      xmlReport.loadReportFromFile(urlname);

      subReports = xmlReport.getSubReports();
      drillDownNode = xmlReport.getDrillDownNode();

      this.dbInfo = xmlReport.getDBInfo();
      this.version = xmlReport.version;
      setParameters(xmlReport.parameters);
      this.sourceData = xmlReport.getSourceDataType();
      this.sourceFile = xmlReport.sourceFile;
      this.xmlFileQueryInfo = xmlReport.xmlFileQueryInfo;
      this.sfQueryInfo = xmlReport.sfQueryInfo;
      this.soapInfo = xmlReport.soapInfo;
      this.excelInfo = xmlReport.excelInfo;
      this.jndiName = xmlReport.jndiName;
      this.homeName = xmlReport.homeName;
      this.remoteName = xmlReport.remoteName;
      this.selectedMethodName = xmlReport.selectedMethodName;
      this.selectedMethodParamVal = xmlReport.selectedMethodParamVal;
      setEnvironment(xmlReport.getEnvironment());
      this.mondrianConnectionString = xmlReport.mondrianConnectionString;
      this.MDXQuery = xmlReport.MDXQuery;
      this.xmlaURI = xmlReport.xmlaURI;
      this.xmlaDataSource = xmlReport.xmlaDataSource;
      this.xmlaCatalog = xmlReport.xmlaCatalog;
      setFontMapping(xmlReport.getFontMapping());
      this.originalColDataFromMemSource = xmlReport.originalColDataFromMemSource;
      this.sourceList = xmlReport.sourceList;
      this.sourceType = xmlReport.sourceType;
      this.queryFilename = xmlReport.queryFilename;
      this.queryFileInfo = xmlReport.queryFileInfo;
      this.modDataSourceArr = xmlReport.modDataSourceArr;
      readfile.close();
    }
    else
    {
      // The binary header is read in the same order as the start of loadData; both must keep in
      // step with the writer.
      DataInput orgIn = readfile.getInputStream(subFilesTable, urlname, readOnly);
      this.version = orgIn.readInt();
      DataInput in = orgIn;
      // From version 288 on, the rest of the stream is read through a VersioningDataInput.
      if (this.version >= 288) 
      	in = new VersioningDataInput(orgIn, (short) 7004);
      // Registry id, data source id and data source location are read only to move past them.
      if (this.version >= 135) {
        IOUtil.readString(in, true); //registry id
        IOUtil.readString(in, true); //data source id
        IOUtil.readString(in, true); //data source location
      }
      if (this.version >= 132) {
      	this.isPacked = in.readBoolean();
      }
      if (this.version >= 179) {
        this.saveAllData = in.readBoolean();
      }
      // Unpacked files store the tree inline from version 21 on; older files get a bare ROOT node.
      if (!this.isPacked) {
        if (this.version > 20) {
          loadTree(in);
        }
        else {
          drillDownNode = new DrillDownNode("ROOT");
        }
      }
      else {
        loadDrillDownTreeByteArrays(in);
      }
      
      // Sub-report blocks exist from version 22 on; older unpacked files get an empty list.
      if (!this.isPacked) {
        if (this.version > 21) {
          loadSubReports(in);
        }
        else {
          subReports = new Vector<SubReportObject>();
        }
      }
      else {
        loadSubReportsByteArrays(in);
      }
      
      loadDataHeader(in);
      readfile.close();
    }
  }
  
  public void loadDataHeaderOnly(DataInput orgIn) throws Exception 
  {
    this.version = orgIn.readInt();
    DataInput in = orgIn;
    // The stream is wrapped only if it is not already a VersioningDataInput, so a caller's wrapper
    // is not wrapped twice.
    if (this.version >= 288 && !(orgIn instanceof VersioningDataInput)) {
    	in = new VersioningDataInput(orgIn, (short) 7004);
    }
    
    if (this.version >= 135) {
      IOUtil.readString(in, true); //registry id
      IOUtil.readString(in, true); //data source id
      IOUtil.readString(in, true); //data source location
    }
    if (this.version >= 132) {
    	this.isPacked = in.readBoolean();
    }
    if (this.version >= 179) {
      this.saveAllData = in.readBoolean();
    }
    if (!this.isPacked) {
      if (this.version > 20) {
        loadTree(in);
      }
      else {
        drillDownNode = new DrillDownNode("ROOT");
      }
    }
    else {
      loadDrillDownTreeByteArrays(in);
    }
 
    if (!this.isPacked) {
      if (this.version > 21) {
        loadSubReports(in);
      }
      else {
        subReports = new Vector<SubReportObject>();
      }
    }
    else {
      loadSubReportsByteArrays(in);
    }
      
    loadDataHeader(in);
  }  

  public Report loadTemplate(Report report, DataInputStream in) throws Exception 
  {
    // Template loads pass the report's existing column data, so loadData skips parameter handling
    // and data retrieval.
    return loadData(in, report.colData, report, true, null, null, false);
  }

  public Report loadTemplate(Report report, DataInputStream in, boolean applyFormula) throws Exception 
  {
    // Remembered for loadData, which adds formula columns to the report when the template is
    // applied.
    this.applyFormula = applyFormula;
    return loadData(in, report.colData, report, true, null, null, false);
  }

  public Report loadReport(DataInputStream in, Vector<QueryInParamSet> params) throws Exception 
  {
    return loadReport(in, params, false);
  }

  public Report loadReport(DataInputStream in, Vector<QueryInParamSet> params,boolean isEntpServer) throws Exception 
  {
    return loadReport(in, params, null, isEntpServer);
  }
  
  public Report loadReport(DataInputStream in, Vector<QueryInParamSet> params, 
      Vector formulaParams, boolean isEntpServer) throws Exception 
  {
    // With no report and no column data, loadData builds a new Report and fetches its data.
    return loadData(in, null, null, false, params, formulaParams, isEntpServer);
  }

  private void loadDataHeader(DataInput in) throws IOException
  {
    // Reads the source kind and its description, then the transposition settings; the branches
    // must consume exactly the bytes the writer produced for each kind.
    sourceData = in.readInt();
    backupColData = null;
    // From version 43 on, every file with a real source carries a copy of its data, used when the
    // live fetch fails or backup mode is on.
    if(version >= 43 && sourceData != 0) {
      //Read in backup data for all sources
      backupColData = createColData(in, version);
    }
    // Database source: connection and query, then either a query file name or an inline parameter
    // list.
    if(sourceData == 1) { //database
      dbInfo = DBInfoBasic.read(in, version);
      // A query set before loading replaces the one from the file.
      if(modDataSourceArr != null){
        dbInfo.setQuery(modDataSourceArr[0]);
      }
      boolean isQueryFromFile = in.readBoolean();
      if (isQueryFromFile) {
        queryFilename = Coder.decode(IOUtil.readString(in, true));
      }
      else if(version>19){
        //Read parameters
        int n = in.readInt();
        QueryInParam[] params = new QueryInParam[n];
        if(n>0){
          for(int i=0; i<n; i++){
            params[i]= QueryInParam.read(in,0);      
          }
          QueryInParamSet inset = new QueryInParamSet(params);
          // From version 251 on, an optional prompt order follows: a number of rows, then for each
          // row a count and that many parameter ids.
          if(version>=251){
            boolean hasParameterInPromptSequence = in.readBoolean();
            if(hasParameterInPromptSequence){
              int size=in.readInt();
              String[][] ids=new String[size][size];
              for(int i=0;i<size;i++){
                int count=in.readInt();
                // Each row is sized max(size, count), so unused slots stay null; for example size
                // 2 with row counts 1 and 3 gives rows of length 2 and 3.
                ids[i]=new String[Math.max(size, count)];
                for(int j=0;j<count;j++){
                  ids[i][j] = IOUtil.readString(in, true);
                }
              }
              
              
              QueryInParam[][] parameterInPromptSequence=new QueryInParam[size][size];
              // Ids are resolved against the inline parameter set; null slots stay null in the
              // parameter matrix.
              for (int i=0; i<ids.length; i++){
                parameterInPromptSequence[i]=new QueryInParam[ids[i].length];
                for (int j=0; j<ids[i].length; j++){
                  if( ids[i][j] != null ){
                    parameterInPromptSequence[i][j] = inset.getParameter(ids[i][j]);
                  }
                }
              }
              inset.setParameterInPromptSequence(parameterInPromptSequence);  

            }
          }
          dbInfo = new QueryFileInfo("", 0, dbInfo, inset);
        }
        // Inline parameters mean there is no external query file, so both query-file fields are
        // cleared.
        queryFileInfo = null;
        queryFilename = null;
      }

      // A non-empty query file name loads that file, and its description replaces dbInfo.
      if ((queryFilename != null) && !queryFilename.equals("")) {
        queryFileInfo = QueryFileInfo.readFile(queryFilename);
        dbInfo = queryFileInfo;
      }
    }
    else if(sourceData == 2 || sourceData == 6 ||
        sourceData == 4) {
      // Sources 2, 4 and 6 store a file name, which may be replaced by a name set before loading.
      sourceFile = Coder.decode(IOUtil.readString(in, true));
      if(modDataSourceArr != null){
        sourceFile = modDataSourceArr[0];
      }
      dbInfo = null;
      // From version 106 on, a flag says whether the file is a parameterized class; type 6 is also
      // checked through ClassFileUtil when the flag is off.
      if (version >= 106){
        boolean isParamClass = in.readBoolean();  
        if (isParamClass){
          dbInfo = new QueryClassFileInfo(sourceFile);
        } else if(sourceData==6 && ClassFileUtil.isParameterized(sourceFile)){
          QueryClassFileInfo infoTMP = new QueryClassFileInfo(sourceFile);
          infoTMP.getInSet();
          dbInfo = infoTMP;
        }
      }
    }
    else if(sourceData == 7) { //XML file
      // From version 276 on, a server flag may precede the XML description; its strings and
      // optional template bytes are read only to move past them.
      if (version >= 276) {
        boolean soapServer = in.readBoolean();
        if (soapServer) {
          Coder.decode(IOUtil.readString(in, true)); //server URL
          Coder.decode(IOUtil.readString(in, true)); //method name
          Coder.decode(IOUtil.readString(in, true)); //data location path
          // The registry URL, template bytes and properties exist only in versions 287 to 300 and
          // from 305 on.
          if ((version >= 287 && version <= 300) || version >= 305) {
            Coder.decode(IOUtil.readString(in, true)); //registry URL
            boolean hasReportBytes = in.readBoolean(); 
            if (hasReportBytes) {
              int len = in.readInt();
              byte[] soapTemplateBytes = new byte[len];
              in.readFully(soapTemplateBytes);
            }
            int propCount = in.readInt(); 
            for(int i=0; i<propCount; i++){
              Coder.decode(IOUtil.readString(in, true));
              Coder.decode(IOUtil.readString(in, true));               
            }
          }
          // The source kind becomes 9, yet the XML description below is still read from the
          // stream.
          sourceData = 9;
        }
      }
      xmlFileQueryInfo = XMLFileQueryInfo.read(in);
      this.sourceFile = xmlFileQueryInfo.getFileName();
      // From version 202 on, a flag marks an XML query with parameters, which then becomes dbInfo.
      if (version >= 202){
        boolean isParamQuery = in.readBoolean();
        if (isParamQuery){
          dbInfo = new QueryXMLFileInfo(xmlFileQueryInfo);
        }
      }
    }
    else if(sourceData == 9) {
      // Three strings are read and dropped to stay aligned with the stream.
      Coder.decode(IOUtil.readString(in, true));
      Coder.decode(IOUtil.readString(in, true));
      Coder.decode(IOUtil.readString(in, true));
    }
    else if(sourceData == 12) { //SOAP query file
      // The SOAP description is read through its own VersioningDataInput whatever the file
      // version; only a parameterized description becomes dbInfo.
      soapInfo = SOAPQueryFileInfo.readSOAPQueryFileInfo(new VersioningDataInput(in, (short) 7004));
      if(soapInfo.isParameterized()){
        dbInfo = soapInfo;
      } 
    }
    else if(sourceData == 11) { //Salesforce query file
      // Only a parameterized Salesforce query becomes dbInfo, so parameter handling in loadData
      // sees it.
      sfQueryInfo = SalesForceQueryFileInfo.readSalesForceQueryInfo(in, this.version);
      if(sfQueryInfo.isParameterized()){
        dbInfo = sfQueryInfo;
      }       
    }
    else if(sourceData == 13){ //Excel file
      excelInfo = ExcelFileInfo.read(in, version);
    }    
    else if(sourceData == 10){ //OLAP
      mondrianConnectionString = Coder.decode(IOUtil.readString(in, true));
      MDXQuery = Coder.decode(IOUtil.readString(in, true));
      xmlaURI = Coder.decode(IOUtil.readString(in, true));
      xmlaDataSource = Coder.decode(IOUtil.readString(in, true));
      xmlaCatalog = Coder.decode(IOUtil.readString(in, true));
    }
    else if(sourceData == 5) //EJB
    {
      // The EJB block has its own version; environment entries exist only from its version 2 on.
      int ejbversion = in.readInt();

      jndiName = Coder.decode(IOUtil.readString(in, true));
      homeName = Coder.decode(IOUtil.readString(in, true));
      remoteName = Coder.decode(IOUtil.readString(in, true));
      selectedMethodName = Coder.decode(IOUtil.readString(in, true));

      int count = in.readInt();
      selectedMethodParamVal = new Object[count];
      for (int i=0;i<count;i++){
        // Each method argument is stored as a type name and a text value, converted by EJBUtil
        // into a runtime value.
        String paramType = Coder.decode(IOUtil.readString(in, true));
        selectedMethodParamVal[i] = 
          EJBUtil.getRuntimeInputValue(paramType,Coder.decode(IOUtil.readString(in, true)));
      }

      //environment variables
      if (ejbversion >= 2){
        int envsize = in.readInt();
        // The map is created only when there are entries, and an existing map is added to, not
        // replaced.
        if (envsize > 0){
          if (getEnvironment() == null)
            setEnvironment(new Hashtable<String, String>());
        }
        for (int i=0; i < envsize; i++){
          String key = Coder.decode(IOUtil.readString(in, true));
          String val = Coder.decode(IOUtil.readString(in, true));
          getEnvironment().put(key, val);
        }
      }
    }
    else if(sourceData == 3) //memory source
    {
      // Memory source: a list of sub-sources read into parallel arrays indexed by position, each
      // entry decoded like the matching single-source kind.
      int count = in.readInt();
      sourceList = new Object[count];
      sourceType = new int[count];
      doTranspose = new boolean[count];
      transposeColList = new Object[count];

      for(int i=0; i<count; i++) {
        int type = in.readInt();
        sourceType[i] = type;
        if(type == 1) {
          sourceList[i] = DBInfoBasic.read(in, version);
          if(modDataSourceArr != null){
            ((DBInfoBasic)sourceList[i]).setQuery(modDataSourceArr[i]);
          }
        }
        else if(type == 2 || type == 6 ||
            type == 4) 
        {
          // A file-name sub-source may be replaced by the matching entry set before loading.
          sourceList[i] = Coder.decode(IOUtil.readString(in, true));
          if(modDataSourceArr != null){
            sourceList[i] = modDataSourceArr[i];
          }
        }
        else if(type == 7) {
          XMLFileQueryInfo xmlFileQueryInfo = XMLFileQueryInfo.read(in);
          sourceList[i] = xmlFileQueryInfo;
        }
        else if(type == 5) {
          //EJB info version
          int ejbversion = in.readInt();

          //ejbinfo related reading
          String thisJNDIName = Coder.decode(IOUtil.readString(in, true));
          String thisHomeName = Coder.decode(IOUtil.readString(in, true));
          String thisRemoteName = Coder.decode(IOUtil.readString(in, true));
          String thisSelectedMethodName = Coder.decode(IOUtil.readString(in, true));

          int paramCount = in.readInt();
          Object [] thisSelectedMethodParamVal = new Object[paramCount];
          for (int k=0;k<paramCount;k++){
            String paramType = Coder.decode(IOUtil.readString(in, true));
            thisSelectedMethodParamVal[k] = 
              EJBUtil.getRuntimeInputValue(paramType,Coder.decode(IOUtil.readString(in, true)));
          }

          // The environment stays null when the count is zero, and EJBInfo receives it as null.
          Hashtable<String, String> thisEnvironment = null;
          //environment variables
          if (ejbversion >= 2){
            int envsize = in.readInt();
            if (envsize > 0){
              thisEnvironment = new Hashtable<String, String>();
            }
            if (thisEnvironment != null)
            {
              for (int k=0; k < envsize; k++){
                String key = Coder.decode(IOUtil.readString(in, true));
                String val = Coder.decode(IOUtil.readString(in, true));
                thisEnvironment.put(key, val);
              }
            }
          }

          //creating ejb info object and putting into sourcelist for this source.
          EJBInfo thisEJBInfo = new EJBInfo(thisJNDIName, thisHomeName,thisRemoteName,
              thisSelectedMethodName,thisSelectedMethodParamVal, thisEnvironment); 
          sourceList[i] = thisEJBInfo;

        }
        // Files up to version 18 hold a legacy flag, plus a boolean array from version 9, for each
        // source; both are read and dropped.
        if(version <= 18) {
          in.readBoolean();
          if (version >= 9) {
            IOUtil.readBooleans(in);
          }
        }
        // The stored transposition values are always read to advance the stream, then replaced by
        // any values set before loading.
        if(version >= 213){
          doTranspose[i] = in.readBoolean();
          transposeColList[i] = IOUtil.readBooleans(in);
          if(modTransposeArr != null){
            doTranspose[i] = modTransposeArr[i];
          }
          if(modTransposeColArr != null){
            transposeColList[i] = modTransposeColArr[i];
          }
        }
      }
    }
    else if(sourceData == 0) { //no source
      // With no source, the file may carry the report's data directly.
      boolean originalDataExists = in.readBoolean();
      if(originalDataExists) {
        originalColDataFromMemSource = this.createColData(in, version);
      }
    }
    // The same legacy fields exist once at the top level in files up to version 18.
    if(version <= 18) {
      in.readBoolean();
      if (version >= 9) 
        IOUtil.readBooleans(in);
    }
    if(version >= 213){
      // The stored value is read first to advance the stream, then replaced by modTranspose when
      // that is set.
      isTransposed = in.readBoolean();
      if(modTranspose != null){
        isTransposed = modTranspose.booleanValue();
      }
      transposeCol = IOUtil.readBooleans(in);
      if(modTransposeCol != null){
        transposeCol = modTransposeCol;
      }
    }
  }

  public static String[] loadDataSourceID(String filename) 
    throws Exception 
  {
    String[] result;
    // Binary files are read only up to the ids; XML files are loaded in full to get the same three
    // values from the report.
    if (!IOUtil.isXMLFormat(filename))
    {
      ReadDataFile readfile = new ReadDataFile();
      result = loadDataSourceID(readfile.getInputStream(null, filename));
      readfile.close();
    }
    else
    {
      LoadXMLReport loadXMLReport = new LoadXMLReport();
      Report report = loadXMLReport.loadReportFromFile(filename, null,true);
      result = new String[3];
      result[0] = report.registryID;
      result[1] = report.dataSourceID;
      result[2] = report.dataSourceLoc;
    }
    return result;
  }

  public static String[] loadDataSourceID(DataInput in) throws Exception {
    String[] result = null;

    // Files older than version 135 carry no ids, and null is returned.
    int version = in.readInt();
    if (version >= 135) {
      if (version >= 288  && !(in instanceof VersioningDataInput)) {
        in = new VersioningDataInput(in, (short) 7004);
      }
      result = new String[3];
      result[0] = IOUtil.readString(in, true);
      result[1] = IOUtil.readString(in, true);
      result[2] = IOUtil.readString(in, true);
    }
    return result;
  }

  /**
   * Reads the whole binary report, resolves parameters, fetches data and builds or updates the
   * report; template mode applies layout to the given report and skips data, drill-down and
   * sub-report setup.
   */
  private Report loadData(DataInput orgIn, ColData[] colData, Report report, boolean template,
      Vector params, Vector formulaParams, boolean isEntpServer) throws Exception 
  {   
    // May be replaced by a versioned wrapper once the version is known; all later reads use it.
    DataInput in = orgIn;
    boolean sorteddata = false;

    String registryID = null;
    String dataSourceID = null;
    String dataSourceLoc = null;

    // Template application for the DHTML viewer changes how table footers are applied further
    // down.
    boolean isApplyTemplateForDHTMLViewer = false;
    if (template && report != null  && report.isApplyTemplateForDHTMLViewer() ){
      isApplyTemplateForDHTMLViewer = true;
    }

    version = orgIn.readInt();
    if (version >= 288  && !(orgIn instanceof VersioningDataInput)) {
    	in = new VersioningDataInput(orgIn, (short) 7004);
    }

    // Ids are kept in locals and copied into a newly built report.
    if (version >= 135) {
      registryID = IOUtil.readString(in, true);
      dataSourceID = IOUtil.readString(in, true);
      dataSourceLoc = IOUtil.readString(in, true);
    }

    if (version >= 132) {
    	isPacked = in.readBoolean();
    }
        
    if (version >= 179) {
      saveAllData = in.readBoolean();
    }
    LOGGER.finest("Is packed: " + isPacked);

    // Same drill-down and sub-report prefix as loadDataHeaderOnly; the data-source header follows.
    if (!isPacked) {
      if (version > 20) {
        loadTree(in);
      }
      else {
        drillDownNode = new DrillDownNode("ROOT");
      }
    }
    else {
      //packed
      loadDrillDownTreeByteArrays(in);
    }
 
    if (!isPacked) {
      if (version > 21) {
        loadSubReports(in);
      }
      else {
        subReports = new Vector<SubReportObject>();
      }
    }
    else {
      //packed
      loadSubReportsByteArrays(in);
    }
    
    loadDataHeader(in);

    /***** START Loading formulas parameter objects *****/

    Vector<Parameter> formulaParameters = new Vector<Parameter>();
    // Formula parameters are stored from version 75 on.
    if (version >= 75) 
    {
      int size = in.readInt();
      for (int i = 0; i < size; i++)
      {
        Parameter param = new Parameter();
        param.read(in, version);
        formulaParameters.addElement(param);
      }
    }
    //import formula parameter values directly without setting query field
    if(formulaParams != null){
      Object [] values = (Object [])formulaParams.elementAt(0);
      for(int i=0; values!=null && i<values.length; i++){
        Parameter param = formulaParameters.elementAt(i);
        param.setValue(values[i]);
      }
    }

    // Get SecurityLevel - Query Parameter Map
    Hashtable<String, QueryInParam[]> securityQueryParameterMap = null;
    
    // From version 136 on, the file maps security level names to parameter values; levels with no
    // parameters are left out of the map.
    if(version >= 136){
      int pair_count = in.readInt();
      if(pair_count > 0){
        securityQueryParameterMap = new Hashtable<String, QueryInParam[]>();
        for(int i=0; i<pair_count; i++){          
          String levelname = IOUtil.readStr(in);            
          int param_count = in.readInt();
          if(param_count>0){
            QueryInParam[] security_params = new QueryInParam[param_count];
            for(int j=0; j<param_count; j++){
              security_params[j] = QueryInParam.read(in, 0);
            }
            securityQueryParameterMap.put(levelname, security_params);
          }
        }
      }
    }

    /***** END Loading formulas parameter objects *****/

    Vector<QueryInParamSet> parameter = null;
    // Parameters are resolved only when a report is loaded with no supplied data; templates skip
    // this.
    if (!template && colData == null) 
    {
      try
      {
        if(queryFileInfo != null)
        {
          // Parameterized queries turn memory optimization off for this load.
          optimizeMemory = false;
          //Check if any parameter is multi value query parameter
          boolean changeValue = false;
          // Reports whether any parameter is multi-value to QueryFileInfo.getParameter, which
          // returns the parameter set used for the query.
          QueryInParam ps[] = queryFileInfo.getInSet().getParameter();
          for (QueryInParam element : ps) {
            if (element instanceof QueryMultiValueInParam) {
              changeValue = true;
            }
          }

          parameter = QueryFileInfo.getParameter(queryFileInfo, true, true, false, usingBackupData, changeValue);
        }
        else if (dbInfo instanceof QueryFileInfo)
        {
          optimizeMemory = false;
          // Starts as the full query; replaced below when the security level leaves some
          // parameters without a value.
          tempDbInfo = (QueryFileInfo) dbInfo;

          //Apply the parameter values of the security level
          if (securityLevel != null && securityQueryParameterMap != null)
          {
            QueryInParam[] masterParams = ((QueryFileInfo) dbInfo).getInSet().getParameter();
            // Every parameter counts as mapped until neither the security level nor the caller
            // gives it a value.
            isParamMapped = new boolean[masterParams.length];
            for(int i=0; i<isParamMapped.length; i++){
              isParamMapped[i] = true;
            }            
            //get security parameters to give them higher priority
            securityParams = QueryParser.verifyParameters(masterParams, securityQueryParameterMap.get(securityLevel));
            Vector<QueryInParam> unselected = new Vector<QueryInParam>(); 
            if( securityParams != null )
            {
              for(int i=0; i<masterParams.length; i++)
              {
                boolean isMulti = false;
                Object obj = null;
                if(masterParams[i] instanceof QueryMultiValueInParam)
                {
                  isMulti = true;
                  obj = ((QueryMultiValueInParam) securityParams[i]).getValues();
                  ((QueryMultiValueInParam) masterParams[i]).setValues((Vector) obj);
                }
                else
                {
                  obj = securityParams[i].getValue();
                  masterParams[i].setValue(obj);
                }

                // A parameter with no security value falls back to the caller's value at the same
                // index, taken from a QueryInParamSet or an Object[]; with no caller values it is
                // collected as unselected.
                if( obj == null )
                {
                  if (params != null && params.size()>=1){                    
                    if(params.elementAt(0) instanceof QueryInParamSet)
                    {
                      QueryInParam qset[] = ((QueryInParamSet)params.elementAt(0)).getParameter();
                      if(isMulti){
                        ((QueryMultiValueInParam) masterParams[i]).setValues( ((QueryMultiValueInParam)qset[i]).getValues() );                        
                      } else {
                        masterParams[i].setValue( qset[i].getValue() );  
                      }
                    }
                    else
                    {
                      Object [] values = (Object [])params.elementAt(0);
                      if(isMulti && values[i] instanceof Vector){
                        ((QueryMultiValueInParam) masterParams[i]).setValues( (Vector) values[i] );                        
                      } else {
                        masterParams[i].setValue( values[i] );  
                      }
                    }
                  } else {
                    unselected.addElement(masterParams[i]);
                    isParamMapped[i] = false;
                  }
                }
              }
              
              // When every parameter got a value, the full parameter set is used as is.
              if(unselected.size() == 0){
                parameter = new Vector<QueryInParamSet>();
                parameter.addElement(((QueryFileInfo) dbInfo).getInSet());
              }
              else {
                // Otherwise tempDbInfo becomes a copy of the connection, by JNDI name or by URL,
                // holding only the unselected parameters, so defaults or prompting apply to those
                // alone.
                QueryInParam[] unselectedParams = new QueryInParam[unselected.size()];
                for(int i=0; i<unselectedParams.length; i++){
                  unselectedParams[i] = unselected.elementAt(i);
                }
                DBInfoBasic newDBInfo;
                if (dbInfo.isUseJNDIDataSource()){
                  newDBInfo = new DBInfoBasic(dbInfo.getJNDIName(),
                           dbInfo.getQuery(), dbInfo.getEnvProperties());
                } else{
                  newDBInfo = new DBInfoBasic(dbInfo.getURLString(), 
                              dbInfo.getDriverName(), dbInfo.getUserID(),
                              dbInfo.getPassword(), dbInfo.getQuery(), dbInfo.getAdditionalDb()); 
                }
                tempDbInfo = new QueryFileInfo(tempDbInfo.getProductName(),
                                          tempDbInfo.getVersion(),
                                          newDBInfo, new QueryInParamSet(unselectedParams));
              }
            }
          }
          
          //to support non-designer invocation report isn't designed with ad-hoc generation option
          if(params != null && params.size()>=1){
            if (parameter == null){
                            
              if(params.elementAt(0) instanceof QueryInParamSet){
                if(params.size()>0){
                  ((QueryFileInfo)dbInfo).setInSet((QueryInParamSet)params.elementAt(0)); //it is param in order to be compatible
                }
                parameter = params;
              }
              else
              {
                // Plain values are applied by position: a Vector fills a multi-value parameter and
                // "UnMapped" takes the parameter's default; for example {"A", "UnMapped"} sets the
                // first to A and the second to its default.
                Object[] values = (Object[])params.elementAt(0);
                QueryInParam ps[] = ((QueryFileInfo)dbInfo).getInSet().getParameter();
                for(int i=0; i<ps.length; i++)
                {
                  if(values[i] instanceof Vector && ps[i] instanceof QueryMultiValueInParam){
                    ((QueryMultiValueInParam) ps[i]).setValues(((Vector) values[i]));
                  } else if("UnMapped".equals(values[i])){
                    ps[i].setValue( ps[i].getDefaultValue((QueryFileInfo) dbInfo) );
                  } else {
                    ps[i].setValue(values[i]);                  
                  }                     
                }
                parameter = new Vector<QueryInParamSet>();
                parameter.addElement(((QueryFileInfo)dbInfo).getInSet());
              }
            }
          } else if (parameter == null && (drillDownNode == null || useDefaults))
          {
            try{
              QueryInParam[] pArray = tempDbInfo.getInSet().getParameter();
              for (QueryInParam element : pArray)
                element.setValue(element.getDefaultValue(tempDbInfo));  
                            
              parameter = new Vector<QueryInParamSet>();
              parameter.addElement(((QueryFileInfo)dbInfo).getInSet());
            }
            catch(Exception ex)
            {
              LOGGER.log(Level.FINEST, "Error getting param values", ex);
            }
          }
          // When nothing above produced a set, the vector passed on holds the query's full in-set.
          if (parameter == null){
            //the report is designed with ad-hoc generation option
            //get a order list of parameters for user to add values
            //On option of popping up a dialog for entering values
            boolean changeValue = false;
            QueryInParam ps[] = tempDbInfo.getInSet().getParameter();
            for (QueryInParam element : ps) {
              if (element instanceof QueryMultiValueInParam) {
                changeValue = true;
              }
            }
            parameter = QueryFileInfo.getParameter(tempDbInfo, true, true, false, usingBackupData, changeValue);
            parameter = new Vector<QueryInParamSet>();
            parameter.addElement(((QueryFileInfo)dbInfo).getInSet());
          }          
        }
      }
      catch(Exception ex)
      {
        // If the parameters cannot be resolved, backup data becomes the report data and source 0,
        // remembering the real source kind; without backup data the load fails.
        if(backupColData != null){
          LOGGER.log(Level.WARNING, "Cannot get data from data source, using backup data", ex);
          colData = backupColData;
          originalColDataFromMemSource = colData;
          originalSourceData = sourceData;
          sourceData = 0;
          promptParamValue = false;
        }
        else {
          LOGGER.log(Level.FINEST, "Failed to get data from data source", ex);
          throw new IOException("Failed to get data from data source:\n"+ex.getMessage());
        }
      }
    }

    /***** START Loading db query parameter objects *****/

    Vector<Parameter> queryParameters = new Vector<Parameter>();
    // Query parameters are wrapped as Parameter objects and given the current values of the
    // in-set, matched by position.
    if (dbInfo != null && dbInfo instanceof IQueryFileInfo)
    {
      sellerio.reportdesigner.util.IQueryInParam[] ps = ReportUtil.getInParam(dbInfo);
      for(sellerio.reportdesigner.util.IQueryInParam p : ps){
        Parameter param = new Parameter(p);
        queryParameters.addElement(param);
      }
      QueryInParam ps1[] = ((QueryFileInfo) dbInfo).getInSet().getParameter(); 
      if(ps1 != null){
        for(int i=0; i<ps1.length; i++)
        {             
          Parameter param = queryParameters.elementAt(i);
          param.setValue(ps1[i].getValue());
        }
      }
    }

    if (version >= 176)
    {
      // Share info exists from version 176 on; entries beyond the known parameters are read into
      // throwaway objects to keep the stream aligned.
      int size = in.readInt();
      for (int i = 0; i < size; i++)
      {
        if( i < queryParameters.size() )
        {
          queryParameters.elementAt(i).readShareInfo(in, version);
        }
        else
        {
          new Parameter().readShareInfo(in, version);
        }
      }
    }
    /***** END Loading db query parameter objects *****/

    //variable for sub-report, for setting into the report object
    boolean limitSubReportQueryExecution = false;
    // From version 212 on; passed to a new report unchanged.
    if (version >= 212) {
      limitSubReportQueryExecution = in.readBoolean();
    }
    
    boolean isPrevParamPrompt = true;
    if (version >= 277) {
      isPrevParamPrompt = in.readBoolean();
    }

    /***** START Loading formulas objects *****/
    //created a formula vecter for surpporting sub report formula
    Vector<Formula> formulas = new Vector<Formula>();
    Vector<Vector<Formula>> formulaVec = new Vector<Vector<Formula>>();
    formulaVec.add(formulas);
    Report[] subReportArray = null;
    //Load the formula objects of subreports form the current formulas vec
    subReportArray = Report.getSubReportArray(subReports, true, subFilesTable, loadNewOnly, isPacked);
    for (int i = 0; subReportArray!=null && i < subReportArray.length; i++)
    {
      Report rpt = subReportArray[i];
      if(rpt != null){
        formulaVec.add(rpt.formulas);
      }
    }
    // A formula that fails to read is logged and left out of the list.
    if (version >= 70) 
    {
      int size = in.readInt();

      for (int i = 0; i < size; i++)
      {
        Formula formula = new Formula();
        try
        {
          formula.read(in, version, formulaVec, queryParameters, formulaParameters);
          formulas.addElement(formula);
        }
        catch(Exception e)
        {
          LOGGER.log(Level.FINEST, "Cannot read formula", e);
        }
      }
    }
    
    // Parse errors are shown in a dialog only in the designer and are otherwise ignored.
    for(Formula f:formulas){
      try{      
        f.parseThisFormula();
      } catch (Exception e){
        if(fromReportDesigner){
          String msg=e.getMessage();
          JOptionPane.showMessageDialog(null,"Please fix it!\n"+msg, 
              "Error in Formula:  "+f.getName(),JOptionPane.ERROR_MESSAGE);
        }
      }
    }

    Vector<Script> scripts = new Vector<Script>();
    if (version >= 70) 
    {
      int size = in.readInt();

      for (int i = 0; i < size; i++)
      {
        Script script = new Script();

        // Unlike formulas, a script read error is not caught and fails the load.
        script.read(in, version, formulaVec, queryParameters, formulaParameters);

        scripts.addElement(script);
      }
    }
    // In the designer, each formula parameter referenced as "?name" by a script but by no formula
    // is reported; for a parameter named region the text searched for is ?region.
    if(fromReportDesigner){
      for(Parameter sp:formulaParameters){
        String fpStr ="?"+sp.name;
        boolean found=false;
        for(Formula f:formulas){
          if(f.text.indexOf(fpStr)>=0){
            found=true;
            break;
          }
        }
        
        if(!found){
          for(Script s:scripts){
            if(s.text.indexOf(fpStr)>=0){
              String msg="Script ["+s.name+"] references a formula parameter ["+fpStr+"], "+
                "which is NOT existing in Formulas any more.";
              JOptionPane.showMessageDialog(null,"Please fix it!\n"+msg, 
                  "Error in Script:  "+s.getName(),JOptionPane.ERROR_MESSAGE);
            }
          }
        }
      }
    }
    /***** END Loading formulas objects *****/

    colInfo = new ColInfo[in.readInt()];

    for (int i = 0; i < colInfo.length; i++) {
      // Column info is read one entry per column in stored order.
      colInfo[i] = ColInfo.read(in, version);
    }

    //Link each column to its formula object, parsing the formula text if none is found
    for (ColInfo element : colInfo) 
    {
      // From version 70 on, a column names its formula; it is linked to the formula with that
      // name, or the name is parsed as formula text.
      if ( version >= 70 )
      {
        for (int j = 0; j < formulas.size(); j++) {
          Formula formula = formulas.elementAt(j);
          if (element.getFormulaName() != null && element.getFormulaName().equals(formula.getName())) {
            LOGGER.finest("LoadReport: found formula");
            element.setFormulaObj(formula);
            break;
          }
        }

        if (element.getFormulaObj() == null && element.getFormulaName() != null) {
          String text = element.getFormulaName();
          // A parsed formula is named after its position; with three formulas loaded, it becomes
          // formula4 and is added to the list.
          Formula formula = new Formula("formula" + (formulas.size() + 1), text);
          ByteArrayInputStream inputStream = new ByteArrayInputStream(text.getBytes("UTF-8"));
          InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
          NewFormulaParser parser = new NewFormulaParser(inputStreamReader);
          try
          {
            formula.setFormula(parser.parse(formulaVec, null, null, null));
            element.setFormulaObj(formula);
            formulas.addElement(formula);
          }
          catch (TokenMgrError err)
          {
            LOGGER.log(Level.WARNING, "Syntax error: "+text, err);
          }
          catch (Exception ex)
          {
            LOGGER.log(Level.FINE, "Can't parse formula", ex);
          }
        }
      }
      else //version < 70
      {
        // Older files store formula text on the column, parsed against this report's formulas
        // only.
        if (element.getFormula() != null)
        {
          Formula formula = new Formula("formula" + (formulas.size() + 1), element.getFormula());
          ByteArrayInputStream inputStream = new ByteArrayInputStream(element.getFormula().getBytes("UTF-8"));
          InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
          NewFormulaParser parser = new NewFormulaParser(inputStreamReader);
          try
          {
            formula.setFormula(parser.parse(formulas, null, null, null));
            element.setFormulaObj(formula);
            formulas.addElement(formula);
          }
          catch (TokenMgrError err)
          {
            LOGGER.log(Level.WARNING, "Syntax error: "+element.getFormula(), err);
          }
          catch (Exception ex)
          {
            LOGGER.log(Level.FINE, "Cannot parse formula", ex);
          }
        }        
      }
    }

    // Column-info-only loads stop here; callers read colInfo and dbInfo from this loader.
    if(retrieveColInfoOnly){
      return null;
    }

    // The report type decides the table class in createTable and whether sorted data is fetched.
    int reportType = in.readInt();

    // Font mapping entries from version 130 on are added to any existing map.
    if(version >= 130 ) { //font mapping
      int size = in.readInt();
      if(size > 0){
        if(getFontMapping() == null){
          setFontMapping(new Hashtable<String, String>());
        }
        for(int i=0; i<size; i++){        
          String key = Coder.decode(IOUtil.readString(in, true));
          String val = Coder.decode(IOUtil.readString(in, true));
          getFontMapping().put(key, val);
        }
      }
    }
    int topN = 0;
    boolean ascending = true;
    if(version >= 100){
      topN = in.readInt();
    }
    if(version >= 102){
      ascending = in.readBoolean();
    }
    // Files before version 137 keep these grid defaults.
    boolean snapToGrid = false;
    double gridStepSize = 0.1;
    double cmGridStepSize = 0.25;
    if (version >= 137){
      snapToGrid = in.readBoolean();
      gridStepSize = in.readDouble(); 
      cmGridStepSize = in.readDouble(); 
    }
    boolean isAdjustFont = false;    
    // The flag exists in versions 145 to 159 and from 163 on.
    if ( (version >= 145 && version < 160) ||  version >= 163){
      isAdjustFont = in.readBoolean();
     }
    if(version >= 282){
      rowBreakAggrIncluded = IOUtil.readBooleans(in);
      colBreakAggrIncluded = IOUtil.readBooleans(in);
    }
    
    if(version >= 6604){
      keepDataSourceOrder = in.readBoolean();
    }
    // In backup mode the stored data is used unless the report is type 2 with a plain query and
    // without saveAllData.
    if(usingBackupData && backupColData != null && (reportType!=2 ||
        (dbInfo instanceof QueryFileInfo) || saveAllData)  ){        
        colData = backupColData;
        originalColDataFromMemSource = colData;
        originalSourceData = sourceData;
        sourceData = 0;
        promptParamValue = false;
      }
    // Transposed data is never memory-optimized.
    if (isTransposed){
      optimizeMemory = false;
    }

    boolean isValidForExportOnly = report!=null && report.isValidForExportOnly();
    LOGGER.finer("Getting data started");
    long start = System.currentTimeMillis();
    // Data is fetched when a query file exists or when a new report still has no data; a query
    // file causes a fetch even after a backup substitution.
    if (queryFileInfo != null || (!template && colData == null)) {
      try {

        if (sourceData == 1) {
          //Retrieve data sorted at query level
          if (!keepDataSourceOrder && (reportType == 1
                  || reportType == 2
                  || reportType == 3) && !isTransposed) {
            DBInfoBasic tempdbInfo = null;
            // Add 'ORDER BY' clause to query string for retrieve sorted data
            String sqlstr = dbInfo.getQuery();
            sqlstr = TransformQuery.transform(sqlstr, colInfo);
            if (dbInfo.isUseJNDIDataSource()) {
              tempdbInfo = new DBInfoBasic(dbInfo.getJNDIName(), sqlstr, dbInfo.getEnvProperties());
            } else {
              tempdbInfo = new DBInfoBasic(dbInfo.getURLString(), dbInfo.getDriverName(), dbInfo.getUserID(),
                      dbInfo.getPassword(), sqlstr);
            }
            if( dbInfo instanceof QueryFileInfo) {
              tempdbInfo = new QueryFileInfo("",0,tempdbInfo,((QueryFileInfo)dbInfo).getInSet());
            }
            try {
              ColData[] colData2 = null;
              // The designer fetches only 20 rows for type 1; optimized export-only loads use the
              // memory-saving fetch.
              if( fromReportDesigner && reportType == 1 ){
                colData2 = DBAccess.retrieveResult(
                        parameter,
                        tempdbInfo, true, false, null, null, null, 0, 20, false);                  
              }else{
                if (optimizeMemory && isValidForExportOnly){
                  colData2 = DBAccess.retrieveResult(
                          parameter, tempdbInfo, true, false, null, null, null, 0, 0, true);
                } else {
                  colData2 = DBAccess.retrieveResult(
                          parameter, tempdbInfo, true, false, null, null, null, false);
                }
              }              
              colData = colData2;
              sorteddata = true;
              // Memory-optimized data not meant for export alone is not treated as sorted.
              if(optimizeMemory && !isValidForExportOnly){
                sorteddata = false;              
              }
            } catch (Exception ex) {
              LOGGER.log(Level.WARNING, "LoadReport failed to retrieve sorted data! Using original query to try again.", ex);
            }
          }
          if (!sorteddata) {
            // Unsorted fetch: the designer previews 20 rows for non-cross-tab reports, type 0 may
            // be memory-optimized, and other cases fetch everything with transposition applied.
            if(fromReportDesigner && reportType != 2){
              colData = DBAccess.retrieveResult(
                      parameter, // Query Set with Parameters array
                      dbInfo, //query string 
                      true, isTransposed, transposeCol, null, null, 0, 
                      20, false);
            } else{
              if (optimizeMemory && reportType == 0){
                colData = DBAccess.retrieveResult(
                        parameter, // Query Set with Parameters array
                        dbInfo, //query string 
                        true, false, null, null, null, 0, 0, true);              
              } else {
                colData = DBAccess.retrieveResult(
                        parameter, // Query Set with Parameters array
                        dbInfo, //query string 
                        true, isTransposed, transposeCol, null, null, false);
              }
            }    
          } else if( reportType == 1 || reportType == 2){
            try {
              String sqlstr = dbInfo.getQuery();
              DBInfoBasic tempdbInfo = null;                                        
              sqlstr = TransformQuery.transform(sqlstr, colInfo);                            
              //Retrieve sorted and optimized data
              ColData[] colData2 = null;                
              if (dbInfo.isUseJNDIDataSource()){
                tempdbInfo = new DBInfoBasic(dbInfo.getJNDIName(),sqlstr, dbInfo.getEnvProperties());
              } else {
                tempdbInfo = new DBInfoBasic(dbInfo.getURLString(), dbInfo.getDriverName(),dbInfo.getUserID(), dbInfo.getPassword(),sqlstr);
              }                  
              if( dbInfo instanceof QueryFileInfo) {
                tempdbInfo = new QueryFileInfo("",0,tempdbInfo,((QueryFileInfo)dbInfo).getInSet());
              }
              if (optimizeMemory && isValidForExportOnly){
                colData2 = DBAccess.retrieveResult(
                  parameter,
                  tempdbInfo, true, false, null, null, null, 0, 0, optimizeMemory);
              } else{
                colData2 = DBAccess.retrieveResult( 
                    parameter,
                    tempdbInfo, true, isTransposed, transposeCol, null, null, 0, -1, optimizeMemory);
              }                      
              // In backup mode a cross-tab whose first result column is empty takes the backup
              // data instead.
              if(usingBackupData && backupColData != null  && reportType == 2 && 
                colData2.length>0 && colData2[0].getSize()==0){        
                colData = backupColData;
                originalColDataFromMemSource = colData;
                originalSourceData = sourceData;
                sourceData = 0;
                promptParamValue = false;
              }
              else {
                colData = colData2;
              }
              sorteddata = true; 
              if(optimizeMemory && !isValidForExportOnly){
                sorteddata = false;
              }
            }
            catch (Exception e) { 
              LOGGER.log(Level.WARNING, "Failed to retrieve data", e);
            }                
          }
        }
        else if (sourceData == 2) {
          colData = new DataFileInput().readProcessedData(sourceFile, isTransposed, transposeCol, null);
        }
        else if (sourceData == 4) {
          colData = new DataFileInput().readProcessedData(sourceFile, isTransposed, transposeCol, null,4);
        }
         else if (sourceData == 6) {
           // A parameterized class source passes its parameters and, in the designer for
           // non-cross-tab reports, a 20-row limit; otherwise there is no limit.
           if(dbInfo != null && dbInfo instanceof QueryClassFileInfo){
             colData = new DataFileInput().readProcessedData(sourceFile, isTransposed, 
                transposeCol, null, null, 0, (reportType != 2 && fromReportDesigner) ?
                20 : -1, ((QueryClassFileInfo)dbInfo).getInSet());               
           } else {
             colData = new DataFileInput().readProcessedData(sourceFile, isTransposed, transposeCol, null, 6);
           }
         }
        else if(sourceData == 3) {        
          // Memory sources combine their sub-sources, each with its own transposition, into one
          // column set.
          colData = ColData.getColData(sourceList, sourceType, doTranspose, transposeColList, isTransposed, transposeCol, false);
        }
        else if(sourceData == 7) {
          colData = new DataFileInput().readProcessedData(sourceFile, isTransposed, transposeCol, null, null, 0, -1, xmlFileQueryInfo,sourceData);
        }
        else if(sourceData == 12) {
          colData = SOAPAccess.retrieveResult(soapInfo);
        }
        else if (sourceData == 9) {
          // Source 9 is never fetched; the stored backup copy is the data.
          colData = backupColData;
        }
        else if(sourceData == 11) {
        	 colData = SalesForceAccess.getColData(sfQueryInfo);
        }
        else if(sourceData == 13){
          colData = ExcelAccess.getColData(excelInfo, isTransposed, transposeCol);
        }
        else if(sourceData == 5) {
        	colData = EJBAccess.retrieveResult(jndiName, homeName, remoteName,
            	      selectedMethodName,selectedMethodParamVal, getEnvironment());
        }
        else if(sourceData == 10){
          OLAPAccess olapAccess = new OLAPAccess(null, mondrianConnectionString,MDXQuery,
              xmlaURI,xmlaDataSource,xmlaCatalog);
          colData = olapAccess.retrieveResult(reportType);
          // The OLAP result decides which break aggregations exist, so it can override the flags
          // read from the file.
          rowBreakAggrIncluded = olapAccess.isRowBreakAggrIncluded(rowBreakAggrIncluded);
          colBreakAggrIncluded = olapAccess.isColBreakAggrIncluded(colBreakAggrIncluded);
        }
        else {
          // Only source 0 with embedded data reaches this; the data is run through result-set
          // processing again so transposition applies.
          if (sourceData != 0 || originalColDataFromMemSource == null) {
            throw new IOException("No plotting data and no data source available !");
          }
          colData = ColData.getColData(
              DBAccess.processResultSet(ColData.getResultSet(originalColDataFromMemSource), 
                  false, isTransposed,transposeCol, null, null));
        }
      }
      catch(Exception ex) {
        // The message is kept even when backup data replaces the source, so the report can show
        // why it used stored data.
        errorMessage = "Failed to get data from data source:\n"+ex.getMessage() + " Use backup data!";
        if(backupColData != null){
          LOGGER.log(Level.FINE, "Failed to get data from data source, using backup data", ex);
          colData = backupColData;
          originalColDataFromMemSource = colData;
          originalSourceData = sourceData;
          sourceData = 0;
          promptParamValue = false;
        }
        else {
          LOGGER.log(Level.FINEST, "Failed to get data from data source, no backup data found", ex);
          errorMessage = "Failed to get data from data source:\n"+ex.getMessage();
          throw new IOException(errorMessage);
        }	        
      }
    }
    LOGGER.finer("Getting data finished in "+(System.currentTimeMillis()-start)+ " ms");
    // These options are read in stream order, which is not the order of their version thresholds;
    // the reads must not be reordered.
    if (version >= 180) {
      showRowAggregationGrandTotal = in.readBoolean();
    }

    if (version >= 271) {
      crossTabFreeForm = in.readBoolean();
    }

    if (version >= 274) {
      showRowAggregationSubtotal = in.readBoolean();
    }

    if (version >= 6603) {
      rowAggregationSubtotalOnLeft = in.readBoolean();
    }
    
    if (version >= 7003) {
      rowAggregationGrandTotalOnLeft = in.readBoolean();
    }
    
    if (version >= 7004) {
      reOrderColumns = in.readBoolean();
    }
    if (version >= 284) {
      showColumnAggregation = in.readBoolean();
    }
    if (version >= 275) {
      columnAggregationInHeader = in.readBoolean();
    }
    
    if (version >= 279) {
      alignCrossTabColBkValHori = in.readBoolean();
    }
    
    if (report == null) {
      // The display options are set before createTable so table creation sees them; the source
      // fields follow so the report can fetch again later.
      report = new Report(colData, optimizeMemory);
      report.domainPath = relativeDomainPath;//Set domain path to report
      report.colDataSorted = sorteddata;
      report.setShowRowAggregationGrandTotal(showRowAggregationGrandTotal);
      report.setReOrderColumns(reOrderColumns);
      report.crossTabFreeForm = crossTabFreeForm;

      report.setShowRowAggregationSubtotal(showRowAggregationSubtotal);
      report.setRowAggregationSubtotalOnLeft(rowAggregationSubtotalOnLeft);
      report.setRowAggregationGrandTotalOnLeft(rowAggregationGrandTotalOnLeft);
      report.rowBreakAggrIncluded = rowBreakAggrIncluded;
      report.colBreakAggrIncluded = colBreakAggrIncluded;
      report.setKeepDataSourceOrder(keepDataSourceOrder);
      report.setShowColumnAggregation(showColumnAggregation);
      report.setColumnAggregationInHeader(columnAggregationInHeader);
      report.setAlignCrossTabColBkValHori(alignCrossTabColBkValHori);
      report.createTable(reportType, colInfo, false, isDesignerDesignMode);
      report.sourceData = sourceData;
      report.originalSourceData = originalSourceData; //keep the original source type
      report.dbInfo = dbInfo;
      report.sourceFile = sourceFile;
      report.xmlFileQueryInfo = xmlFileQueryInfo;
      report.jndiName = jndiName;
      report.homeName = homeName;
      report.remoteName = remoteName;
      report.selectedMethodName = selectedMethodName;
      report.selectedMethodParamVal = selectedMethodParamVal;
      report.environment = getEnvironment();
      report.soapInfo = soapInfo;
      report.sfQueryInfo = sfQueryInfo;
      report.excelInfo = excelInfo;
      report.fontMapping = getFontMapping();
      report.mondrianConnectionString = mondrianConnectionString;
      report.MDXQuery = MDXQuery;
      report.xmlaURI = xmlaURI;
      report.xmlaDataSource = xmlaDataSource;
      report.xmlaCatalog = xmlaCatalog;
      report.originalColDataFromMemSource = originalColDataFromMemSource;
      report.sourceList = sourceList;
      report.sourceType = sourceType;
      report.doTranspose = doTranspose;
      report.transposeColList = transposeColList;
      report.queryFilename = queryFilename;
      report.setFontMapping(getFontMapping());
      report.setTopN(topN);
      report.setAscending(ascending);
      report.registryID = registryID;
      report.dataSourceID = dataSourceID;
      report.dataSourceLoc = dataSourceLoc;
      report.setSecurityQueryParameterMap(securityQueryParameterMap);
      report.setPreviewSecurityLevel(securityLevel);
      report.snapToGrid = snapToGrid;
      report.gridStepSize = gridStepSize;
      report.cmGridStepSize = cmGridStepSize;
      report.isAdjustFont = isAdjustFont;
      report.saveAllData = saveAllData;      
      report.limitSubReportQueryExecution = limitSubReportQueryExecution;
      report.isPrevParamPrompt = isPrevParamPrompt;
    }
    else if (template && applyFormula) {
      //add calculated columns first with new column structure
      report = report.updateColInfo(report.addFormulaColumn(colInfo), true);
    }
    report.mergeSubFilesTable(subFilesTable);
    
    if (!template)
    {
      report.subReports = subReports;
      
      // Without a drill-down node from the file, the node supplied for unmapped drill-down is
      // used.
      report.currentNode = drillDownNode;
      
      //if there is unmapped parameter, drill down node will be root node
      if(report.currentNode == null){
        report.currentNode = nodeForUnmappedDrillDown;
      }
      report.setQueryFileInfo(queryFileInfo);
      if(queryFileInfo!=null){
        report.getQueryFileInfo().setParameter(parameter);
      }
    }
    else
    {
      // Templates copy fit-group settings from the template's columns onto the report's.
      report.copyFitGroupColInfo(report.colInfo, colInfo);
    }
    //Restore from cross-tab settings applied with Modify Data Window in Designer
    if(version >= 243 && !template){
      // From version 243 on, the transposition settings are restored onto the report.
      report.setTransposed(isTransposed, transposeCol);
    }
    // set the format of each column.
    loadColDataAttr(in, report.colData);

    // set print info.
    report.setName(Coder.decode(IOUtil.readString(in, true)));
    // Page size and the four margins follow the report name in this fixed order.
    report.setPageWidth(in.readDouble());
    report.setPageHeight(in.readDouble());
    report.setLeftMargin(in.readDouble());
    report.setRightMargin(in.readDouble());
    report.setTopMargin(in.readDouble());
    report.setBottomMargin(in.readDouble());
    if (version >= 103) {
      report.setOrientation(in.readInt());
    }
    String columnWrapID = null;
    if (version >= 31) {
      // The column wrap id is resolved to an element only after all sections and tables exist.
      columnWrapID = IOUtil.readStr(in);
    }
    // Version 96 adds the title, logo, page number and date options; the custom style file follows
    // from 211.
    if (version >= 96) {
      report.hasTitle = in.readBoolean();
      report.hasLogo = in.readBoolean();
      report.hasPageNumber = in.readBoolean();
      report.hasDate = in.readBoolean();

      report.reportTitle = IOUtil.readStr(in);
      report.logofile = IOUtil.readStr(in);
      report.logoPos = in.readInt();
      report.pageNumberFormat = in.readInt();
      report.pageNumberPos = in.readInt();
      report.dateFormat = in.readInt();
      report.datePos = in.readInt();
      report.reportStyle = in.readInt();
      if (version >= 211) {
        report.customStyleFile = IOUtil.readStr(in);
      }
    }
    // An HTML title may be present in versions 110 to 127, 143 to 159 and from 161 on.
    if ( (version >= 110 && version <= 127) || 
            (version >= 143 && version < 160) || version >= 161) {
      boolean hasTitle = in.readBoolean();
      if(hasTitle){
        report.setHTMLTitle(IOUtil.readStr(in));
      }
    }
    
    if(version >= 168){
      // The HTML-with-charts flag is read and dropped.
      in.readBoolean(); //HTML with Charts
      
      boolean hasStyle = in.readBoolean();
      if(hasStyle){
        report.setExternalStyleSheetName(IOUtil.readStr(in));
      }
    }
    
    if(version >= 174){
      boolean hasEncoding = in.readBoolean();
      if(hasEncoding){
        report.setExportEncoding(IOUtil.readStr(in));
      }
      
      boolean hasCharset = in.readBoolean();
      if(hasCharset){
        report.setHTMLCharset(IOUtil.readStr(in));
      }
    }
    
    if(version >= 183){
      boolean isRTF = in.readBoolean();
      if(isRTF){
        report.setRTFEncoding(IOUtil.readStr(in));
      }
    }
    // Sections are stored as page header, report header, tables, report footer and page footer;
    // templates copy into the existing sections instead of replacing them.
    if (!template)
    {
      report.setPageHeader( ReportSection.createSection(in, version, isPacked, fromReportDesigner, subFilesTable, relativeDomainPath) );
      report.setReportHeader( ReportSection.createSection(in, version, isPacked, fromReportDesigner, subFilesTable, relativeDomainPath) );

      if (report.hasTitle)
      {
        report.getReportHeader().createReportTitle(report.reportTitle);
      }
    }
    else
    {
      report.getPageHeader().copyTemplate(ReportSection.createSection(in, version, isPacked, fromReportDesigner, subFilesTable, relativeDomainPath), copyEmptySection);
      report.getReportHeader().copyTemplate(ReportSection.createSection(in, version, isPacked, fromReportDesigner, subFilesTable, relativeDomainPath), copyEmptySection);
    }

    report.setPackedSubReportByteArray(subReports);
    
    // read table
    int len = in.readInt();
    // Tables are read with the class chosen by report type and matched to the report's own tables
    // later.
    ReportTable[] table = new ReportTable[len];

    for (int i = 0; i < len; i++)
    {
      table[i] = createTable(reportType, in, version);
    }

    if (!template)
    {
      report.setReportFooter( ReportSection.createSection(in, version, isPacked, fromReportDesigner, subFilesTable, relativeDomainPath) );
      report.setPageFooter( ReportSection.createSection(in, version, isPacked, fromReportDesigner, subFilesTable, relativeDomainPath) );
    }
    else
    {
      report.getReportFooter().copyTemplate(ReportSection.createSection(in, version, isPacked, fromReportDesigner, subFilesTable, relativeDomainPath), copyEmptySection);
      report.getPageFooter().copyTemplate(ReportSection.createSection(in, version, isPacked, fromReportDesigner, subFilesTable, relativeDomainPath), copyEmptySection);
    }
    report.updateFormulas(formulas);
    report.updateScripts(scripts);
    report.updateQueryParameters(queryParameters);
    report.updateFormulaParameters(formulaParameters);

    // From version 15 on, default element settings follow; their order in temp is label, chart,
    // image, four formula cells, four column types, barcode, line, grid, column header and title.
    if (version >= 15) 
    {
      //create an extra temp collection to get report settings
      Vector<ReportElement> temp = new Vector<ReportElement>();

      // read settings.
      ReportCell labelSetting = ReportCell.createCell(in, version);
      ReportChartObject chartSetting = ReportChartObject.createChartObject(in, version, false, subFilesTable, "");
      ReportImage imageSetting = ReportImage.createImage(in, version);
      temp.addElement(labelSetting);
      temp.addElement(chartSetting);
      temp.addElement(imageSetting);

      // read default formula settings for string, logical, numeric and time formulas.
      ReportCell stringFormulaSetting = ReportCell.createCell(in, version);
      ReportCell logicFormulaSetting = ReportCell.createCell(in, version);
      ReportCell numericFormulaSetting = ReportCell.createCell(in, version);
      ReportCell timeFormulaSetting = ReportCell.createCell(in, version);
      temp.addElement(stringFormulaSetting);
      temp.addElement(logicFormulaSetting);
      temp.addElement(numericFormulaSetting);
      temp.addElement(timeFormulaSetting);
      
      // read default column settings for string, logical, numeric and time columns and barcode.
      ReportColumn stringColumnSetting = ReportColumn.createColumn(in, version);

      ReportColumn logicColumnSetting = ReportColumn.createColumn(in, version);

      ReportColumn numericColumnSetting = ReportColumn.createColumn(in, version);
      // The string column is added before the time column is read, but temp still ends up ordered
      // string, logic, numeric, time.
      temp.addElement(stringColumnSetting);

      ReportColumn timeColumnSetting = ReportColumn.createColumn(in, version);
      temp.addElement(logicColumnSetting);
      temp.addElement(numericColumnSetting);
      temp.addElement(timeColumnSetting);

      if (version >= 30) {
        LOGGER.finest("LoadReport: create barcode column");
        ReportColumn barcodeColumnSetting = ReportColumn.createColumn(in, version);
        temp.addElement(barcodeColumnSetting);
      }
      else {
        LOGGER.finest("LoadReport: create empty column");
        ReportColumn barcodeColumnSetting = new ReportColumn();
        temp.addElement(barcodeColumnSetting);
      }
      // initialize Line and Grid settings.
      if (version >= 33) {
        ReportLine lineSetting = ReportLine.createLine(in, version);
        temp.addElement(lineSetting);

        ReportGrid gridSetting = ReportGrid.createGrid(in, version);
        temp.addElement(gridSetting);

      }
      else {
        ReportLine lineSetting = new ReportLine(false);
        ReportGrid gridSetting = new ReportGrid();
        temp.addElement(lineSetting);
        temp.addElement(gridSetting);
      }

      // column header setting.
      ColumnHeader columnHeaderSetting;
      if (version >= 95) {
        columnHeaderSetting = ColumnHeader.createColumnHeader(in, version);
        temp.addElement(columnHeaderSetting);
      }
      else {
        columnHeaderSetting = new ColumnHeader();
        columnHeaderSetting.setDataFormat(FormatUtil.createFormat(7));
        temp.addElement(columnHeaderSetting);
      }
      
      if(version >= 206){
        ReportTitle titleSetting = ReportTitle.createReportTitle(in, version);
        temp.addElement(titleSetting);
      }
      else{
        ReportTitle titleSetting = new ReportTitle();
        titleSetting.setDataFormat(FormatUtil.createFormat(7));
        temp.addElement(titleSetting);
      }

      report.setSetting(temp);

      Vector<ReportTable> vec = report.getReportTables();
      // Only as many tables as both the file and the report hold are matched.
      len = (table.length <= vec.size()) ? table.length : vec.size();
      // Index 0 holds the string formula format, 1 the column header, 2 logic, 3 numeric and 4
      // time.
      ReportCell[] globalFormatTemplates = new ReportCell[5];
      globalFormatTemplates[0] = stringFormulaSetting;
      globalFormatTemplates[1] = columnHeaderSetting;
      globalFormatTemplates[2] = logicFormulaSetting;
      globalFormatTemplates[3] = numericFormulaSetting;
      globalFormatTemplates[4] = timeFormulaSetting;
      int columnCountMismatch = 0;
      int separatingIndex = -1;
      Vector<ReportColumn> columns = null;

      for (int i = 0; i < len; i++) {
        try {
          // For a cross-tab, the first table gives the column count difference and where
          // column-break columns end; for example 8 report columns against 6 stored, with breaks
          // starting at 3 for 2 columns, give 2 and 3+2-2 = 3.
          if (i == 0 && report.reportType == 2) {
            ReportTable tbl = vec.elementAt(i);
            columnCountMismatch = tbl.getColumnCount() - table[i].getColumnCount();
            separatingIndex = tbl.getStartOfColumnBreakColumn() + tbl.getColumnBreakColumnCount() - columnCountMismatch;
            columns = table[i].getColumns();
            
            table[i].getFooter().createFormulaObjectFromName(report);
          }
        }
        catch (Exception ex) {
          // If this fails, the defaults of 0, -1 and null are used for the mismatch, break index
          // and columns.
          LOGGER.log(Level.FINEST, "Failed to load crosstab report specific parameters", ex);  
        }

        if (vec.elementAt(i) instanceof ReportMultiSectionTable)
        {
          ReportMultiSectionTable mTable = (ReportMultiSectionTable)vec.elementAt(i);
          if (!template)
          {
            mTable.applyGlobalFormatToColumns(report.column);		            
            // Report loads copy the stored table into the multi-section table, then move columns
            // when break columns shifted or the report is a cross-tab.
            mTable.loadTable(table[i], true, separatingIndex, showRowAggregationGrandTotal, true, true, globalFormatTemplates, -1);
            
            //Update column xpos, header and footer if needed
            if ((separatingIndex >= 0 && !saveAllData) || report.reportType == 2) {
              mTable.adjustColumnXPos(table[i], separatingIndex, report);              
            }
            
            if (mTable instanceof CrossTabTable) {
              CrossTabTable crossTabTable = (CrossTabTable) mTable;
              //Copy extra cells at design mode
              if (isDesignerDesignMode){
                // In design mode extra header cells are copied before the regular copy.
                crossTabTable.getCrossTabHeader().copyExtraCells(table[i].getHeader());
              }
              crossTabTable.getCrossTabHeader().copy(
                   table[i].getHeader(), columnCountMismatch, separatingIndex, columns, globalFormatTemplates, false,
                   false, true, true, false, crossTabTable.getFieldsCount(), report.isRowAggregationSubtotalOnLeft(), 
                   report.isShowRowAggregationSubtotal(), null, mTable.getColumns() );            
              if(isDesignerDesignMode){
                ((CrossTabTable)mTable).getCrossTabFooter().copyExtraCells( table[i].getFooter());
              }
              crossTabTable.getCrossTabFooter().copy(table[i].getFooter(), 
                  columnCountMismatch, separatingIndex, columns, globalFormatTemplates, false,
                  false, true, true, false, crossTabTable.getFieldsCount(), report.isRowAggregationSubtotalOnLeft(), 
                  report.isShowRowAggregationSubtotal(), null, mTable.getColumns());
            } else
            {
              mTable.getHeader().copy(table[i].getHeader(), columnCountMismatch, 
                  separatingIndex, columns, globalFormatTemplates, false);
              mTable.getFooter().copy(table[i].getFooter(), columnCountMismatch, 
                  separatingIndex, columns, globalFormatTemplates, false);
            }
          }
          else
          {
            // Template loads copy formats only; the DHTML viewer path applies footer styles
            // instead of copying the footer template.
            mTable.applyGlobalFormatToColumns(report.column);
            mTable.copyTemplate(table[i], applyFormula, copyEmptySection, false, isApplyTemplateForDHTMLViewer);
            if (mTable instanceof CrossTabTable) {
              CrossTabTable crossTabTable = (CrossTabTable) mTable;

              crossTabTable.getCrossTabHeader().copyTemplate(table[i].getHeader(), 
                  copyEmptySection, true, columns, crossTabTable.getFieldsCount(),
                  report.isRowAggregationSubtotalOnLeft(), report.isShowRowAggregationSubtotal());
              crossTabTable.getCrossTabFooter().copyTemplate(table[i].getFooter(),
                  copyEmptySection, true,columns, crossTabTable.getFieldsCount(),
                  report.isRowAggregationSubtotalOnLeft(), report.isShowRowAggregationSubtotal());
            } else {
              mTable.getHeader().copyTemplate(table[i].getHeader(), copyEmptySection);
              if (isApplyTemplateForDHTMLViewer) {
                mTable.getFooter().applyStyleForDHTMLViewer(table[i].getFooter());
              }
              else {
                mTable.getFooter().copyTemplate(table[i].getFooter(), copyEmptySection);
              }
            }
          }
          
        }
        else
        {
          if (!template)
          {
            vec.elementAt(i).loadTable(table[i]);
            // Plain tables also take a stored multi-section table's header and footer when it has
            // a first row-break header.
            if ( (table[i] instanceof ReportMultiSectionTable) && ((ReportMultiSectionTable)table[i]).getRowBreakHeader(0) != null )
            {
              vec.elementAt(i).getHeader().copy(((ReportMultiSectionTable)table[i]).getHeader());
              vec.elementAt(i).getFooter().copy(((ReportMultiSectionTable)table[i]).getFooter());
            }
          }
          else
          {
            vec.elementAt(i).applyGlobalFormatToColumns(report.column);
            vec.elementAt(i).copyTemplate(table[i], applyFormula, copyEmptySection);
            if ( (table[i] instanceof ReportMultiSectionTable) && ((ReportMultiSectionTable)table[i]).getRowBreakHeader(0) != null )
            {
              vec.elementAt(i).getHeader().copyTemplate(((ReportMultiSectionTable)table[i]).getHeader(), copyEmptySection);
              vec.elementAt(i).getFooter().copyTemplate(((ReportMultiSectionTable)table[i]).getFooter(), copyEmptySection);
            }
          }
        }
      }
      
      // When the column count changed, header and footer formulas are adjusted to the new columns.
      if ((report.colInfo.length != colInfo.length) || columnCountMismatch != 0) {
        report.adjustHeaderFormulas();
        report.adjustFooterFormulas();
      }

      // read BoundSelected flag.
      if (version >= 18) {
        report.setIsApplyBoundSelected(in.readBoolean());
      }

      // From version 25 on, the child drill-down nodes follow; without a current node, a new ROOT
      // node holds them.
      if (version >= 25) {
      	readDrillDownNodes(in, version, isPacked);

        if(report.currentNode == null) {
          try{
            DrillDownNode root = new DrillDownNode("ROOT");
            root.setDomainPath(relativeDomainPath);
            if(childDrillDownNodes != null){
              for(int i=0; i<childDrillDownNodes.size(); i++){
                root.add(childDrillDownNodes.elementAt(i));
              }
            }
            
            report.currentNode=root;
          }catch(Exception ex){
            LOGGER.log(Level.FINEST, "Failed to set drill-down currentNode", ex);
          }
        }
      }
      
      // Parent and root nodes are read without children, from versions 207 and 208.
      if(version >= 207){
        boolean existed = in.readBoolean();
        if(existed){
          report.parentNode = loadTreeNode(in, false);
          if(report.parentNode != null && subFilesTable.getTopName() != null){
          }
        }
      }
      
      if(version >= 208){
        boolean existed = in.readBoolean();
        if(existed){
          report.rootNode = loadTreeNode(in, false);
        }
      }

      if (version >= 28) {
        // The side-by-side flag must always be read, but only a report load applies it.
        boolean sideBySide = in.readBoolean();

        if (!template) {
          report.setSideBySideLayout(sideBySide);
        }
      }

      // From version 72 on, query file bytes follow: a presence flag, a count, then for each entry
      // a flag and, if set, a length and the bytes.
      if (version >= 72) {
        int dbSourceType = in.readInt();
        if (!template) {
          report.setDBSourceType(dbSourceType);
        }

        boolean hasBytes = in.readBoolean();
        if (!hasBytes) {
          if (!template) {
            report.setQueryFileBytes( (byte[][]) null);
          }
        }
        else {
          int count = in.readInt();
          byte[][] bytes = new byte[count][];
          for (int i = 0; i < bytes.length; i++) {
            hasBytes = in.readBoolean();
            if (!hasBytes) {
              bytes[i] = null;
              continue;
            }
            count = in.readInt();
            bytes[i] = new byte[count];
            in.readFully(bytes[i]);
          }
          if (!template) {
            report.setQueryFileBytes(bytes);
          }
        }
      }

      if (version >= 74) {
        report.setBackgroundColor(IOUtil.readColor(in));       
      }

      if(version >= 133){
        boolean hasImage = in.readBoolean();
        if(hasImage){
          report.setBackgroundImage(ReportImage.createImage(in, version, isPacked, subFilesTable));
        }
      }
      
      if (version >= 7001) {
        boolean pageNum = in.readBoolean();
        if(pageNum){
          PaginationSettings paginationSettings = new PaginationSettings();
          paginationSettings.setPaginationModeStr(IOUtil.readStr(in));
          paginationSettings.setSize(in.readInt());
          // A paginator position is stored only in PAGINATION mode.
          if(paginationSettings.getPaginationMode().equals(PaginationSettings.PaginationMode.PAGINATION)) {
            paginationSettings.setPaginatorPositionStr(IOUtil.readStr(in));
          }
          
          report.setPaginationSettings(paginationSettings);
        }
      }
      
      if (version >= 7002) {
        
        boolean hasEasyReportStyle = in.readBoolean();
        if(hasEasyReportStyle){
          report.setEasyReportStyle(IOUtil.readStr(in));
        }
      }
      
      // Guide lines are stored by element id in versions 144 to 159 and from 162 on; ids are
      // resolved only for reports, and unknown ids are skipped.
      if ( (version >= 144 && version < 160) || version >= 162) {
        int count = in.readInt();
        if(count>0){
          report.vGuideLines = new Vector<GuideLine>();
        }
        for(int i=0; i<count; i++){
          String id = IOUtil.readStr(in);
          if(!template){
            GuideLine gl = (GuideLine)report.getData(id);
            if(gl != null){
              report.vGuideLines.addElement(gl);
              gl.linkSnappedElements(report);
            }
          }
        }
        
        count = in.readInt();
        if(count>0){
          report.hGuideLines = new Vector<GuideLine>();
        }
        for(int i=0; i<count; i++){
          String id = IOUtil.readStr(in);
          if(!template){
            GuideLine gl = (GuideLine)report.getData(id);
            if(gl != null){
              report.hGuideLines.addElement(gl);
              gl.linkSnappedElements(report);
            }
          }
        }
      }
      if (version >= 17) {//init the report null data option
        // Read as a line of text; an end of stream gives an empty option.
        String str = in.readLine();
        if (str == null){
          str = "";
        }
        if (template){
          report.setNullDataOption(str,true);
        }else{
          report.setNullDataOption(str,false);
        }
      }

    }

    if (version <= 25) {
      // Files up to version 25 have no element ids, so ids are assigned now.
      report.setID();
    }

    if (version >= 29) {
      report.setGridLineLink();
    }
    
    if (version >= 31 && columnWrapID != null) {
      report.setColumnWrap((ColumnWrap)report.getData(columnWrapID));
    }
    
    // Older files build the formula and script lists from the elements; newer ones resolve stored
    // names to the loaded objects.
    if (version < 70) {
      report.buildFormulaList();
    }
    else {
      report.createFormulaObjectFromName();
    }

    if (version < 70) {
      report.buildScriptList();
    }
    else {
      report.createScriptObjectFromName();
    }

    //Share sub-report parameters that have the same name as main report parameters
    if ( subReports!=null && subReports.size()>0 && version>=130 && version<=160){
      Vector<Parameter> mainQueryParam = report.getQueryParameters();
      Vector<Parameter> mainFormulaParam = report.getFormulaParameters(); 
      Report[] srArray = report.getSubReportArray();
      for (int i=0; i<srArray.length; i++){
        if (srArray[i] != null){
          Vector<Parameter> queryParam = srArray[i].getQueryParameters();
          Vector<Parameter> formulaParam = srArray[i].getFormulaParameters();
          for (int j=0; j<queryParam.size(); j++){
            Parameter param = queryParam.elementAt(j);
            for (int k=0; k<mainQueryParam.size(); k++){
              Parameter mainParam = mainQueryParam.elementAt(k);
              if (param.getName().equals(mainParam.getName())){
                param.setShared(true);
                param.setSharedReportName("MAIN_REPORT");
                param.setSharedParamName(mainParam.getName());
                mainParam.incReferenceDegree();
                srArray[i].modified = true;
              }
            }
          }
          for (int j=0; j<formulaParam.size(); j++){
            Parameter param = formulaParam.elementAt(j);
            for (int k=0; k<mainFormulaParam.size(); k++){
              Parameter mainParam = mainFormulaParam.elementAt(k);
              if (param.getName().equals(mainParam.getName())){
                param.setShared(true);
                param.setSharedReportName("MAIN_REPORT");
                param.setSharedParamName(mainParam.getName());
                mainParam.incReferenceDegree();
                srArray[i].modified = true;
              }
            }
          }
          
          // Changed sub-reports are saved to their file; if that fails, the saved bytes are stored
          // on the sub-report object instead.
          if (srArray[i].modified){
            SaveReport sr = new SaveReport(srArray[i]);
            sr.setSubFilesTable(subFilesTable);
            SubReportObject sro = subReports.elementAt(i);
            try{
              sr.saveToFile(sro.getFileName());
            } catch (IOException ex){
              LOGGER.log(Level.FINEST, "Can't save to file", ex);
              ByteArrayOutputStream fstream = new ByteArrayOutputStream(2048);
              DataOutputStream out = new DataOutputStream(fstream);
              sr.saveToFile(sro.getFileName(), out);
              out.close();
              fstream.close();
              sro.setByteArray(fstream.toByteArray());
            }
          }
          
        }
      }
    }
   
    boolean containsSubReportParam = false;    
    try{     
      containsSubReportParam = containsParameterInSubReport(report);
    } catch (Exception ex){
      LOGGER.log(Level.FINEST, "Failed to check for 'containsParameterInSubReport'", ex);
    }
                
    int paramCt = 0;
    // Counts the parameters needed against the values supplied; for example params {Object[]{"x",
    // "UnMapped"}} give one value and one unmapped.
    paramCt=report.getParametersInSequence().size();
    int paramValueCt = 0;
    int unMappedCt = 0;
    if (params!= null){
      for (int i=0; i<params.size(); i++){        
        Object object = params.elementAt(i);        
        if (object instanceof Object[]){
          for (int j=0; j<((Object[])object).length; j++){
            if (!"UnMapped".equals(((Object[])object)[j])){
              paramValueCt = paramValueCt+1;
            } else {
              unMappedCt = unMappedCt+1;
            }
          }
        } else {
          if (!"UnMapped".equals(object)){
            paramValueCt = paramValueCt+1;
          } else {
            unMappedCt = unMappedCt+1;
          }
        }
      }
    }
    // Each supplied formula value counts as a value, with array elements counted one by one.
    if (formulaParams!=null){
      for (int i=0; i<formulaParams.size(); i++){
        Object object = formulaParams.elementAt(i);
        if (object instanceof Object[] ){
          paramValueCt = paramValueCt+((Object[])object).length;
        } else {
          paramValueCt++;
        }
      }
    }

    // The dialog is considered only for API loads without defaults or server mode, when fewer
    // values than parameters were supplied.
    if (promptParamValue && !useDefaults && !isEntpServer &&
            paramCt > 0 && paramValueCt < paramCt){
      EnterParamDialog dialog = null;
      if(dbInfo != null && dbInfo instanceof QueryFileInfo)
      {
        QueryFileInfo queryFileInfo = (QueryFileInfo) dbInfo;
        // With unmapped values, or a root node whose sub-reports take parameters, the prompt order
        // is built by matching names from the ordered parameter set.
        if (unMappedCt>0 || report.rootNode!=null && containsSubReportParam){
          dialog = null;
          QueryInParam[] queryInParam = queryFileInfo.getInSet().getParameter();
          QueryInParam[][] paramInPromptSequence=null;        
          if( report.isPrevParamPrompt ){
            paramInPromptSequence = new QueryInParam[paramCt][paramCt];
            OrderedParameterSet ops = report.getParametersInSequence(report.currentNode, true);
            for (int i=0; i<ops.getOrderCount(); i++){
            for (int j=0; j<ops.getParamsAt(i).size(); j++){
              for (int k=0; k<queryInParam.length; k++){
                if (queryInParam[k].getParamName().equals(ops.get(i,j).name())){
                  paramInPromptSequence[i][j] = queryInParam[k];
              }
              }
              }          
            }
            
            // A temporary QueryFileInfo with the prompt order is set on the report while the
            // dialog is built, and the original dbInfo is restored after.
            DBInfoBasic newDBInfo;
            if (dbInfo.isUseJNDIDataSource()){
              newDBInfo = new DBInfoBasic(dbInfo.getJNDIName(),
                       dbInfo.getQuery(), dbInfo.getEnvProperties());
            } else{
              newDBInfo = new DBInfoBasic(dbInfo.getURLString(), 
                          dbInfo.getDriverName(), dbInfo.getUserID(),
                          dbInfo.getPassword(), dbInfo.getQuery());
            } 
            QueryFileInfo qfi = new QueryFileInfo(
                                      queryFileInfo.getProductName(), 
                                      queryFileInfo.getVersion(), 
                                      newDBInfo, 
                                      new QueryInParamSet(queryInParam, paramInPromptSequence));
            report.dbInfo = qfi;
          
            //Update the parameter value in the query using the value from the parameter field
            //attached with drill-down maps
            if (containsSubReportParam){
              // Shared sub-report parameters take the main parameter's value for every column
              // mapped by the current drill-down node.
              Vector<Parameter> ps = report.getQueryParameters();
              if (report.currentNode.getColumnMapping() != null
                      && report.currentNode.getColumnMapping().length > 0) {
                int[] ddmap = report.currentNode.getColumnMapping();
                for (int i = 0; i < ddmap.length; i++) {
                  if(ddmap[i] != -1 && ps.get(i) != null){                  
                    Parameter mainParam = ps.get(i);
                    if (mainParam.getReferenceDegree() > 0){
                      Report[] subs = report.getSubReportArray(true);
                      for(Report sub:subs){
                        IQueryInParam qip = new ParamUtil().findSharedParamsInSubReport("MAIN_REPORT", mainParam, sub);
                        if (qip != null){
                          if(mainParam.isMultiValueParam && qip instanceof IQueryMultiValueInParam){
                            ((IQueryMultiValueInParam)qip).setValues(mainParam.getValues());
                          }else{
                            qip.setValue(mainParam.getValue());
                          }
                        }
                      }
                    }
                  }
                }
              }
            }                  
            
            if (QueryFileInfo.getParentDialog() != null) {
              dialog = new EnterParamDialog(QueryFileInfo.getParentDialog(),
                      report, queryFileInfo, formulaParameters, 1, true, null, null, true);
            }
            else {
              dialog = new EnterParamDialog(QueryFileInfo.getParentFrame(),
                      report, queryFileInfo, formulaParameters, 1, true, null, null);
            }
            report.dbInfo = dbInfo;
          }
          else {
            // Without the prompt option, values that are still "UnMapped" take their defaults and
            // no dialog is made.
            if (params!=null){
              for (int i=0; i<((Object[])params.elementAt(0)).length; i++){
                if ("UnMapped".equals(((Object[])params.elementAt(0))[i])
                        && "UnMapped".equals(queryInParam[i].getValue()) ){
                  queryInParam[i].setValue(queryInParam[i].getDefaultValue(queryFileInfo));
                }
              }        
            }
          }
        }       
        else
        {
          if (QueryFileInfo.getParentDialog() != null) {
            dialog = new EnterParamDialog(QueryFileInfo.getParentDialog(), report, queryFileInfo, formulaParameters, true);
          }
          else {
            dialog = new EnterParamDialog(QueryFileInfo.getParentFrame(), report, queryFileInfo, formulaParameters, true);
          }
        }
      } else                                                
      {
         
        if (QueryFileInfo.getParentDialog() != null) {
          dialog = new EnterParamDialog(QueryFileInfo.getParentDialog(), report, null, formulaParameters, true);
        }
        else {
          dialog = new EnterParamDialog(QueryFileInfo.getParentFrame(), report, null, formulaParameters, true);                        
        }
      }
      
      // Cancelling gives null; a changed value or any unmapped value reloads the data with the new
      // values before returning.
      if (dialog != null) {
        dialog.setVisible(true);

        if (dialog.isCancelled())
        {
          return null;
        }
        else if (dialog.queryParamHasChanged() || unMappedCt > 0)
        {
          report = ReloadReport.reloadData(report, true, null, 0, -1);
          report.setInitializeReportError(errorMessage);
          return report;
        }
      }
    } else {
      // With no dialog, unmapped values take their defaults and the data is reloaded; this assumes
      // dbInfo is a QueryFileInfo.
      if (unMappedCt>0){
        QueryFileInfo queryFileInfo = (QueryFileInfo)report.dbInfo;
        QueryInParam[] queryInParam = queryFileInfo.getInSet().getParameter();
        if (params!=null){
          for (int i=0; i<((Object[])params.elementAt(0)).length; i++){
            if ("UnMapped".equals(((Object[])params.elementAt(0))[i])
                    && "UnMapped".equals(queryInParam[i].getValue()) ){
              queryInParam[i].setValue(queryInParam[i].getDefaultValue(queryFileInfo));
            }
          }        
        }
        report = ReloadReport.reloadData(report, true, null, 0, -1);
        report.setInitializeReportError(errorMessage);
        return report;
      }
    }

    report.mergeSubFilesTable(subFilesTable);
    
    if (report.getTableOfContentsObject() != null) {
      report.getTableOfContentsObject().setReport(report);
    }

    report.setSnapToGrid(snapToGrid, gridStepSize, cmGridStepSize);
    
    report.setAdjustFont(isAdjustFont);
    
    report.setPackedSubReportByteArray(subReports);
    
    //Set the drill-down names of column break columns
    ReportTable tbl = report.getReportTables().elementAt(0);
    // Column-break columns without a drill-down name take the one from their column info.
    for(int j=0; j<tbl.getColumnCount(); j++){
      if(report.colInfo[report.getColInfoIndex(tbl.getColumn(j))].isColumnBreak() &&
          tbl.getColumn(j).getDrillDownName() == null){
        tbl.getColumn(j).setDrillDownName(report.colInfo[report.getColInfoIndex
            (tbl.getColumn(j))].getDrillDownName());
      }
    }
    report.setInitializeReportError(errorMessage);
    
    return report;
  }

  private ReportTable createTable( int reportType, DataInput in, int version) throws Exception {
    // Types 0 and 4 give a plain table, 1 and 3 a multi-section table, 2 a cross-tab; any other
    // type gives null.
    switch (reportType) {
      case 0:
      case 4: {
        return ReportTable.createTable(in, version, isPacked, fromReportDesigner, subFilesTable, relativeDomainPath);
      }
      case 1:
      case 3: {
        return ReportMultiSectionTable.createMultiSectionTable(in, version, 
            isPacked, fromReportDesigner, subFilesTable, relativeDomainPath);
      }
      case 2: {
        return CrossTabTable.createMultiSectionTable( in, version, 
            isPacked, fromReportDesigner, subFilesTable, relativeDomainPath);
      }
      default: {
        return null;
      }
    }
  }

  private ColData[] createColData(DataInput in, int version) 
    throws IOException   
  {
    int nCol, nRow, dtype;
    DataInput newin;

    // The data is a length-prefixed block passed through IOUtil.decode; the decoded bytes hold the
    // column count, row count, then each column's name, type and values.
    byte[] encrypb = new byte[in.readInt()];
    in.readFully(encrypb, 0, encrypb.length);
    newin = new DataInputStream(new ByteArrayInputStream(IOUtil.decode(encrypb)));

    nCol = newin.readInt();
    nRow = newin.readInt();
    ColData[] colData = new ColData[nCol+1];

    for (int i = 0; i < nCol; i++) 
    {
      String name = IOUtil.readString(newin, true);
      dtype = newin.readInt();
      colData[i] = new ColData(name, dtype, nRow, colData.length);

      for (int j = 0; j < nRow; j++)
        colData[i].add(DataType.read(newin, dtype, version, true));
    }

    //add row number column
    colData[nCol] = new ColData("qbCount", 4, colData.length);
    for (int i=0; i < nRow; i++)
      colData[nCol].add(i);

    return colData;
  }
 
  private void loadColDataAttr(DataInput in, ColData[] colData) 
    throws IOException
  {
    // Every stored format is read to advance the stream, but it is applied only to an existing
    // column whose original type matches the stored type.
    int len = in.readInt();
    for (int i = 0; i < len; i++) 
    {
      int type = in.readInt();
      IFormat format = FormatUtil.readDataFormat(in, version);
      if (colData != null && i < colData.length && colData[i].getOriginalDataType() == type) 
      {
        colData[i].dataFormat = format;
      }
    }
  }

  protected void loadTree(DataInput in) throws IOException {
    boolean existed = in.readBoolean();
    // Without the flag there is no tree and the node stays null.
    if (!existed) {
      drillDownNode = null;
      return;
    }
    drillDownNode = loadTreeNode(in, true);
  }

  private DrillDownNode loadTreeNode(DataInput in, boolean loadChildren) throws IOException {
    int count;
    DrillDownNode node = new DrillDownNode(IOUtil.readString(in, true));
    node.setDomainPath(relativeDomainPath);
    String filename = IOUtil.readString(in, true);
    node.setFileName(filename);
    
    // Bytes supplied through setDrillDownReportTable are attached by file name.
    if(drillDownReportTable != null){
      node.setByteArray(drillDownReportTable.get(node.getFileName()));
    }    

    count = in.readInt();
    int[] mapping = new int[count];
    for (int i = 0; i < count; i++) {
      mapping[i] = in.readInt();
    }
    node.setColumnMapping(mapping);

    // The cross-tab flag exists from version 203 on; children are read depth-first when asked for.
    if (version >= 203) {
      node.setCrossTabDrillDown(in.readBoolean());
    }
    
    if (loadChildren) {
      count = in.readInt();
      for (int i=0; i<count; i++) {
        DrillDownNode child = loadTreeNode(in, true);
        node.add(child);
      }
    }
    
    return node;
  }

  protected void loadDrillDownTreeByteArrays(DataInput in) throws Exception {
    boolean existed = in.readBoolean();
    if (!existed) {
      drillDownNode = null;
      return;
    }
    drillDownNode = loadDrillDownNodeByteArray(in, true);
  }

  private DrillDownNode loadDrillDownNodeByteArray(DataInput in, boolean loadChildren) throws Exception {
    int count;
    DrillDownNode node = new DrillDownNode(IOUtil.readString(in, true));
    node.setDomainPath(relativeDomainPath);
    // Packed node file names are normalized by SaveReport.getPakPath before use as keys.
    String filename = SaveReport.getPakPath( IOUtil.readString(in, true) );
    node.setFileName(filename);
    boolean hasByteArray = in.readBoolean();
    
    if (hasByteArray){
      count = in.readInt();
      byte[] barray = new byte[count];
      in.readFully(barray);
      String fNameKey = node.getFileName();
      // Embedded bytes are always read, but stored only for PAK files not yet in the table, so the
      // first copy wins.
      if (SaveReport.isPAKFile(fNameKey) && 
              !subFilesTable.containsKey(fNameKey)){ 
        subFilesTable.put(fNameKey, barray);
      }
    }

    count = in.readInt();
    int[] mapping = new int[count];
    for (int i = 0; i < count; i++) {
      mapping[i] = in.readInt();
    }
    node.setColumnMapping(mapping);

    if (version >= 203) {
      node.setCrossTabDrillDown(in.readBoolean());
    }
    
    if (loadChildren) {
      count = in.readInt();
      for (int i=0; i<count; i++) {
        DrillDownNode child = loadDrillDownNodeByteArray(in, true);
        node.add(child);
      }
    }
    
    return node;
  }

  protected void loadSubReports(DataInput in) throws IOException {
    int count;

    boolean existed = in.readBoolean();
    // Without the flag the sub-report list is left as it was.
    if (!existed) {
      return;
    }
    
    subReports = new Vector<SubReportObject>();

    count = in.readInt();
    
    for (int i=0; i<count; i++) {
      try {
        SubReportObject sro = SubReportObject.createSubReportObject(in, version);
        sro.setDomainPath(relativeDomainPath);
        subReports.addElement(sro);
      }
      catch (Exception ex) {
        LOGGER.log(Level.FINEST, "Can't process sub-report objects", ex);
        throw new IOException(ex.getMessage());
      }
    }
  }

  protected void loadSubReportsByteArrays(DataInput in) throws IOException {
    int count;

    boolean existed = in.readBoolean();
    if (!existed) {
      return;
    }
    
    subReports = new Vector<SubReportObject>();

    count = in.readInt();

    LOGGER.finest("LoadReport, subreport count: " + count);
    for (int i = 0; i < count; i++) {
      try {
        // Each packed sub-report is also loaded by a nested loader that shares the sub-file table
        // and uses backup data.
        SubReportObject sro = SubReportObject.createSubReportObject(in, version, true, fromReportDesigner, subFilesTable, false, relativeDomainPath);

        subReports.addElement(sro);

        LoadReport loadReport = new LoadReport(fromReportDesigner);
        loadReport.setRelativeDomainPath(sro.getDomainPath());
        
        //Sub-reports are loaded with backup data
        loadReport.setBackupDataUsed(true);
        
        //Set sub-files table object to make sure sub-reports
        //reuse existing sub-report in the table without loading each subreport
        loadReport.subFilesTable = subFilesTable;

        // In the designer an unpacked sub-report is loaded from its file; otherwise its embedded
        // bytes are used.
        if (fromReportDesigner) {
          if (isPacked) {
            loadReport.loadReportFromByteArray(sro.getByteArray());
          }
          else {
            loadReport.loadReportFromFile(sro.getFileName());
          }
        }
        else {
          loadReport.loadReportFromByteArray(sro.getByteArray());
        }
        
      }
      catch (Exception ex) {
        LOGGER.log(Level.FINEST, "Can't process sub-report objects", ex);
        errorMessage = ex.getMessage();
        throw new IOException(ex.getMessage());
      }
    }
  }

  public DrillDownNode getDrillDownNode() {
    return drillDownNode;
  }
  
  public Vector<SubReportObject> getSubReports() {
    return subReports;
  }

  public int getSourceDataType() {
    return sourceData;
  }

  public DBInfoBasic getDBInfo() {
    return dbInfo;
  }

  private void readDrillDownNodes(DataInput in, int version, boolean isPacked) throws Exception
  {
    boolean existed = in.readBoolean();
    if ( !existed) {
      childDrillDownNodes = null;
      return;
    } else {
      childDrillDownNodes = new Vector<DrillDownNode>();
    }

    int count = in.readInt();
    for (int i=0; i<count; i++) {
    	// Packed files store child nodes with byte arrays in versions 148 to 159 and from 167 on;
    	// other files use the plain node format.
    	if ((version >= 148 && version < 160 || version >= 167) && isPacked) {
    	  childDrillDownNodes.addElement(loadDrillDownNodeByteArray(in, false));
    	}
    	else {
    	  childDrillDownNodes.addElement(loadTreeNode(in, false));
    	}
    }
  }

  public Vector<DrillDownNode> getChildNodes() {
    return childDrillDownNodes;
  }


  /**
   * generateFullName
   *
   * @param file String
   * @return String
   */
  public static String generateFullName(String file) 
  {
    // A name without a known extension is tried as .xml, .pak and .rpt in that order: .pak returns
    // at once, .rpt wins over .xml, and with no match .pak is assumed; for example, if only
    // sales.xml and sales.rpt exist, sales gives sales.rpt.
    String fullname = null;
    if(file == null) {
      return null;
    }
    else if (!SaveReport.isRPTFile(file) && !SaveReport.isXMLFile(file) && 
            !SaveReport.isPAKFile(file) && !SaveReport.isQRPFile(file)) 
    {
      // case where only name is given (i.e. there is no period in the filename)
      FileInfo fInfo = new FileInfo(file + ".xml");
      try {
        if (fInfo.exists()){
          fullname = file + ".xml";
        }
      } catch (Exception ex) {
        LOGGER.log(Level.FINEST, "Can't determine file extension (checking for .xml failed)", ex);
      }

      fInfo = new FileInfo(file + ".pak");
      try{
        if (fInfo.exists()){
          fullname = file + ".pak";
          return fullname;
        }
      } catch (Exception ex){
        LOGGER.log(Level.FINEST, "Can't determine file extension (checking for .pak failed)", ex);
      }
      
      fInfo = new FileInfo(file+".rpt");
      try{
        if (fInfo.exists()){
          fullname = file + ".rpt";
        } else if (fullname == null){
          fullname = file + ".pak";
        }
      } catch (Exception ex){
        LOGGER.log(Level.FINEST, "Can't determine file extension (checking for .xml failed), using .pak anyway", ex);
        fullname = file + ".pak";
      }
      
      return fullname;
    }
    else 
      return file;
  }

  public int getVersion() {
    return version;
  }
  
  private boolean containsParameterInSubReport(Report report){
    // True when the report's sub-reports have parameters not shared with the main report.
    Vector<Param> vec = report.getNonSharedAvailableSubReportParamsAsParam(usingBackupData);
    return vec!=null && vec.size()>0;
  }

  public void setDrillDownReportTable(Hashtable<String, byte[]> rptTable){
    drillDownReportTable = rptTable;
  }
  
  public ColData[] loadColData(String fName) throws Exception {
    ReadDataFile readfile = new ReadDataFile();
    // Reads a file holding only a column data block followed by its format entries.
    DataInputStream in = readfile.getInputStream(subFilesTable, fName, readOnly);
    ColData[] colData = createColData(in, 7004);
    loadColDataAttr(in, colData);
    in.close();
    readfile.close();
    return colData;
  }
  
  public void setRelativeDomainPath(String path){
    // Applied to nodes, sub-reports, sections and reports made by later loads.
    relativeDomainPath = path;
  }
  
  public void setShowWarningDialog(boolean state){
    showWarningDialog = state;
  }
  
  public boolean getShowWarningDialog(){
    return showWarningDialog;
  }
  
  public void setNodeForUnmappedDrillDown(DrillDownNode node){
    nodeForUnmappedDrillDown = node;
  }
  
  public void setLoadNewOnly(boolean loadNew){
    loadNewOnly = loadNew;
  }
  
  public boolean getLoadNewOnly(){
    return loadNewOnly;
  }

  public Hashtable<String, String> getEnvironment() {
    return environment;
  }

  public void setEnvironment(Hashtable<String, String> environment) {
    this.environment = environment;
  }

  public Hashtable<String, String> getFontMapping() {
    return fontMapping;
  }

  public void setFontMapping(Hashtable<String, String> fontMapping) {
    this.fontMapping = fontMapping;
  }

  public Vector getParameters() {
    return parameters;
  }

  public void setParameters(Vector parameters) {
    this.parameters = parameters;
  }
}
