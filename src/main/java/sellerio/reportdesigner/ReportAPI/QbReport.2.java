package sellerio.reportdesigner.ReportAPI;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.net.UnknownHostException;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import sellerio.common.client.ServerMessage;
import sellerio.common.util.IAlertable;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.LCKey;
import sellerio.common.util.internal.QbConnection;
import sellerio.common.util.internal.QbDebug;
import sellerio.common.util.internal.QbUtil;
import sellerio.common.util.internal.XMLFileQueryInfo;
import sellerio.reportdesigner.ReportElements.SubReportObject;
import sellerio.reportdesigner.report.DrillDownNode;
import sellerio.reportdesigner.report.LoadReport;
import sellerio.reportdesigner.report.PDFReport;
import sellerio.reportdesigner.report.PageReport;
import sellerio.reportdesigner.report.ReloadReport;
import sellerio.reportdesigner.report.Report;
import sellerio.reportdesigner.report.SaveReport;
import sellerio.reportdesigner.util.ColInfo;
import sellerio.reportdesigner.util.IExportConstants;
import sellerio.reportdesigner.util.IOLAPResultSet;
import sellerio.reportdesigner.util.IReport;
import sellerio.reportdesigner.util.IReportPropertiesConstants;
import sellerio.reportdesigner.util.IReportTypeConstants;
import sellerio.reportdesigner.util.IResultSet;
import sellerio.reportdesigner.util.ISpreadSheetModel;

public class QbReport implements IReportTypeConstants, IExportConstants,
                                 IReportPropertiesConstants, IReport, IAlertable
{
   /**
    * Both flags are static, so they apply to every QbReport in the JVM rather than to one
    * instance.
    */
   static private boolean oneShotExport = false;
   static private boolean exportToMultiPages = false;
   /**
    * This may be null only while a helper is running. Each helper throws rather than leave a
    * constructed object without a report.
    */
   public Report report; // Report API is based on Report engine
   protected Vector<SubReportObject> subReports = null;
   /**
    * This is set only when creation hits a problem, either a loader message, a failed data fetch
    * or a caught exception. It stays null otherwise.
    */
   private String errorMessage;
   private boolean optimizeMemory;
   /**
    * The default is true. It is overwritten from the properties only when the report is loaded
    * from byte data.
    */
   private boolean promptForParamValue = true;
   //===============================
   //        Constructors
   //===============================
   /**
    * constructor for creating a report from data.
    *
    * @param parent parent object
    * @param reportType report type
    * @param dataFile full path of the data file
    * @param mapping column name(s) for the QbReport object; must be in the original order in
    *    the data file, null for all columns in the data file
    * @param template full path of the template file
    * @param sideBySideLayout whether printing the page side by side
    */
   public QbReport(Object parent, int reportType, String dataFile, ColInfo[] mapping,
                   String template, boolean sideBySideLayout)
   {
      // File type 0 is used when no file type is given.
      this(parent, reportType, 0, dataFile, mapping, template,
           sideBySideLayout);
   }
   /**
    * constructor for creating a report from data.
    *
    * @param parent parent object
    * @param reportType report type
    * @param filename full path of the data or Excel file
    * @param mapping column name(s) for the QbReport object; must be in the original order in
    *    the data file, null for all columns in the data file
    * @param template full path of the template file
    */
   public QbReport(Object parent, int reportType, int fileType, String filename,
                   ColInfo[] mapping, String template)
   {
      this(parent, reportType, fileType, filename, mapping, template, false);
   }
   /**
    * constructor for creating a report from data.
    *
    * @param parent parent object
    * @param reportType report type
    * @param filename full path of the data or Excel file
    * @param mapping column name(s) for the QbReport object; must be in the original order in
    *    the data file, null for all columns in the data file
    * @param template full path of the template file
    * @param sideBySideLayout whether printing the page side by side
    */
   public QbReport(Object parent, int reportType, int fileType, String filename,
                   ColInfo[] mapping, String template, boolean sideBySideLayout)
   {
      // Only true values are written into the properties. An absent key is what the helper sees as
      // false.
      Properties props = new Properties();
      if (sideBySideLayout)
         props.put("side by side layout", "true");
      // Every OLAP-related argument is null and the CrossTab aggregate type is 0, which means not
      // set, because this builds from a data file.
      qbReportHelper(parent, reportType, fileType, filename, mapping, template, props, null,
         null, null, null, null, null, (short)0, null, null);
   }
   /**
    * constructor for creating a report from data.
    *
    * @param parent parent object
    * @param reportType report type
    * @param filename full path of the data or Excel file
    * @param mapping column name(s) for the QbReport object; must be in the original order in
    *    the data file, null for all columns in the data file
    * @param template full path of the template file
    * @param props report properties
    */
   public QbReport(Object parent, int reportType, int fileType, String filename,
                   ColInfo[] mapping, String template, Properties props)
   {
      qbReportHelper(parent, reportType, fileType, filename, mapping, template, props, null,
         null, null, null, null, null, (short)0, null, null);
   }
   /**
    * constructor for creating a report from an OLAP connection.
    *
    * @param parent parent object
    * @param reportType report type
    * @param connectionString connection string
    * @param MDXQuery MDX query for the OLAP connection
    * @param template full path of the template file
    * @param props report properties
    * @param aggrValForValueCol aggregate type for the value column in CrossTab, 0 for not being set
    * @exception IllegalArgumentException if the report type is not 0, 1 or 2
    */
   public QbReport(Object parent, int reportType, String connectionString, String MDXQuery,
       String template, Properties props, short aggrValForValueCol)
   {
      // Only report types 0, 1 and 2 are accepted for OLAP sources. The check runs before any
      // loading, so a bad type creates nothing.
      if (reportType != 2 && reportType != 1 && reportType != 0)
         throw new IllegalArgumentException("Illegal report type");

      // File type 10 marks an OLAP source. No data file or column mapping is used, and the
      // connection string is the only connection form given.
      qbReportHelper(parent, reportType, 10, null, null, template, props, null,
         connectionString, MDXQuery, null, null, null, aggrValForValueCol, null, null);
   }
   /**
    * constructor for creating a report from an OLAP connection.
    *
    * @param parent parent object
    * @param reportType report type
    * @param uri server address
    * @param datasource datasource name
    * @param catalog catalog name
    * @param MDXQuery MDX query for the OLAP connection
    * @param template full path of the template file
    * @param props report properties
    * @param aggrValForValueCol aggregate type for the value column in CrossTab, 0 for not being set
    * @exception IllegalArgumentException if the report type is not 0, 1 or 2
    */
   public QbReport(Object parent, int reportType, String uri, String datasource, String catalog,
       String MDXQuery, String template, Properties props, short aggrValForValueCol)
   {
      if (reportType != 2 && reportType != 1 && reportType != 0)
         throw new IllegalArgumentException("Illegal report type");

      // This form passes uri, datasource and catalog and leaves the connection string null. The
      // helper gets exactly one way to reach the server.
      qbReportHelper(parent, reportType, 10, null, null, template, props, null,
         null, MDXQuery, uri, datasource, catalog, aggrValForValueCol, null, null);
   }
   /**
    * constructor for creating a report from olap data.
    *
    * @param parent parent object
    * @param reportType report type
    * @param olapRS IOLAPResultSet object retrieved from an OLAP connection
    * @param template full path of the template file
    * @param props report properties
    * @param aggrValForValueCol aggregate type for the value column in CrossTab, 0 for not being set
    * @exception IllegalArgumentException if the report type is not 0, 1 or 2
    */
   public QbReport(Object parent, int reportType, IOLAPResultSet olapRS,
                   String template, Properties props, short aggrValForValueCol)
   {
      if (reportType != 2 && reportType != 1 && reportType != 0)
         throw new IllegalArgumentException("Illegal report type");

      // A result set already fetched is handed over, so every connection argument stays null.
      qbReportHelper(parent, reportType, 10, null, null, template, props, olapRS,
         null, null, null, null, null, aggrValForValueCol, null, null);
   }
   /**
    * constructor for creating a report from an OLAP connection.
    *
    * @param parent parent object
    * @param reportType report type
    * @param connectionString connection string
    * @param MDXQuery MDX query for the OLAP connection
    * @param template full path of the template file
    * @param props report properties
    * @param aggrValForValueCol aggregate type for the value column in CrossTab, 0 for not being set
    * @param rowBreakAggrIncluded whether aggregates are included for row breaks, null for not being set
    * @param colBreakAggrIncluded whether aggregates are included for column breaks, null for not being set
    * @exception IllegalArgumentException if the report type is not 0, 1 or 2
    */
   public QbReport(Object parent, int reportType, String connectionString, String MDXQuery,
       String template, Properties props, short aggrValForValueCol, boolean[] rowBreakAggrIncluded,
       boolean[] colBreakAggrIncluded)
   {
      if (reportType != 2 && reportType != 1 && reportType != 0)
         throw new IllegalArgumentException("Illegal report type");

      qbReportHelper(parent, reportType, 10, null, null, template, props, null,
         connectionString, MDXQuery, null, null, null, aggrValForValueCol,
            rowBreakAggrIncluded, colBreakAggrIncluded);
   }
   /**
    * constructor for creating a report from an OLAP connection.
    *
    * @param parent parent object
    * @param reportType report type
    * @param uri server address
    * @param datasource datasource name
    * @param catalog catalog name
    * @param MDXQuery MDX query for the OLAP connection
    * @param template full path of the template file
    * @param props report properties
    * @param aggrValForValueCol aggregate type for the value column in CrossTab, 0 for not being set
    * @param rowBreakAggrIncluded whether aggregates are included for row breaks, null for not being set
    * @param colBreakAggrIncluded whether aggregates are included for column breaks, null for not being set
    * @exception IllegalArgumentException if the report type is not 0, 1 or 2
    */
   public QbReport(Object parent, int reportType, String uri, String datasource, String catalog,
       String MDXQuery, String template, Properties props, short aggrValForValueCol,
       boolean[] rowBreakAggrIncluded, boolean[] colBreakAggrIncluded)
   {
      if (reportType != 2 && reportType != 1 && reportType != 0)
         throw new IllegalArgumentException("Illegal report type");

      qbReportHelper(parent, reportType, 10, null, null, template, props, null,
         null, MDXQuery, uri, datasource, catalog, aggrValForValueCol, rowBreakAggrIncluded,
         colBreakAggrIncluded);
   }
   /**
    * constructor for creating a report from olap data.
    *
    * @param parent parent object
    * @param reportType report type
    * @param olapRS IOLAPResultSet object retrieved from an OLAP connection
    * @param template full path of the template file
    * @param props report properties
    * @param aggrValForValueCol aggregate type for the value column in CrossTab, 0 for not being set
    * @param rowBreakAggrIncluded whether aggregates are included for row breaks, null for not being set
    * @param colBreakAggrIncluded whether aggregates are included for column breaks, null for not being set
    * @exception IllegalArgumentException if the report type is not 0, 1 or 2
    */
   public QbReport(Object parent, int reportType, IOLAPResultSet olapRS,
                   String template, Properties props, short aggrValForValueCol,
                   boolean[] rowBreakAggrIncluded, boolean[] colBreakAggrIncluded)
   {
      if (reportType != 2 && reportType != 1 && reportType != 0)
         throw new IllegalArgumentException("Illegal report type");

      qbReportHelper(parent, reportType, 10, null, null, template, props, olapRS,
         null, null, null, null, null, aggrValForValueCol, rowBreakAggrIncluded,
         colBreakAggrIncluded);
   }
   /**
    * constructor for creating a report from an IResultSet object.
    *
    * @param parent parent object
    * @param reportType report type
    * @param data data for the QbReport object
    * @param mapping column name(s) for the IResultSet object; must be in the original order in
    *    the data file, null for all columns in the data file
    * @param template full path of the template file
    */
   public QbReport(Object parent, int reportType, IResultSet data, ColInfo[] mapping,
                   String template)
   {
      this(parent, reportType, data, mapping, template, false);
   }
   /**
    * constructor for creating a report from an IResultSet object.
    *
    * @param parent parent object
    * @param reportType report type
    * @param data data for the QbReport object
    * @param mapping column name(s) for the IResultSet object; must be in the original order in
    *    the data file, null for all columns in the data file
    * @param template full path of the template file
    * @param sideBySideLayout whether printing the page side by side
    */
   public QbReport(Object parent, int reportType, IResultSet data, ColInfo[] mapping,
                   String template, boolean sideBySideLayout)
   {
      this(parent, reportType, data, mapping, template, sideBySideLayout, false);
   }
   /**
    * constructor for creating a report from an IResultSet object.
    *
    * @param parent parent object
    * @param reportType report type
    * @param data data for the QbReport object
    * @param mapping column name(s) for the IResultSet object; must be in the original order in
    *    the data file, null for all columns in the data file
    * @param template full path of the template file
    * @param sideBySideLayout whether printing the page side by side
    * @param isDataSorted if the data is sorted by the sort columns
    */
   public QbReport(Object parent, int reportType, IResultSet data, ColInfo[] mapping,
                   String template, boolean sideBySideLayout, boolean isDataSorted)
   {
      // Omitted options default to false down the chain of constructors.
      this(parent, reportType, data, mapping, template, sideBySideLayout, isDataSorted,
         false);
   }
   /**
    * constructor for creating a report from an IResultSet object.
    *
    * @param parent parent object
    * @param reportType report type
    * @param data data for the QbReport object
    * @param mapping column name(s) for the IResultSet object; must be in the original order in
    *    the data file, null for all columns in the data file
    * @param template full path of the template file
    * @param sideBySideLayout whether printing the page side by side
    * @param isDataSorted if the data is sorted by the sort columns
    * @param optimizeMemory if the system memory is optimized
    */
   public QbReport(Object parent, int reportType, IResultSet data, ColInfo[] mapping,
                   String template, boolean sideBySideLayout, boolean isDataSorted,
                   boolean optimizeMemory)
   {
      Properties props = new Properties();
      if (sideBySideLayout)
         props.put("side by side layout", "true");
      if (isDataSorted)
         props.put("data sorted", "true");
      // The flag is filtered through ServerMessage. Passing true sets "optimize memory" only when
      // performOptimizeMemory agrees, and false never sets it.
      if (ServerMessage.performOptimizeMemory(optimizeMemory))
         props.put("optimize memory", "true");
      qbReportHelper(parent, reportType, data, mapping, template, props, null);
   }
   /**
    * constructor for creating a report from an IResultSet object.
    *
    * @param parent parent object
    * @param reportType report type
    * @param data data for the QbReport object
    * @param mapping column name(s) for the IResultSet object; must be in the original order in
    *    the data file, null for all columns in the data file
    * @param template full path of the template file
    * @param sideBySideLayout whether printing the page side by side
    * @param isDataSorted if the data is sorted by the sort columns
    * @param optimizeMemory if the system memory is optimized
    * @param distinctValue distinct value for some columns
    */
   public QbReport(Object parent, int reportType, IResultSet data, ColInfo[] mapping,
                   String template, boolean sideBySideLayout, boolean isDataSorted,
                   boolean optimizeMemory, Object[] distinctValue)
   {
      Properties props = new Properties();
      if (sideBySideLayout)
         props.put("side by side layout", "true");
      if (isDataSorted)
         props.put("data sorted", "true");
      // The same filtering applies here: true adds "optimize memory" only if ServerMessage accepts
      // it.
      if (ServerMessage.performOptimizeMemory(optimizeMemory))
         props.put("optimize memory", "true");
      qbReportHelper(parent, reportType, data, mapping, template, props, distinctValue);
   }
   /**
    * constructor for creating a report from an IResultSet object.
    *
    * @param parent parent object
    * @param reportType report type
    * @param data data for the QbReport object
    * @param mapping column name(s) for the IResultSet object; must be in the original order in
    *    the data file, null for all columns in the data file
    * @param template full path of the template file
    * @param props report properties
    */
   public QbReport(Object parent, int reportType, IResultSet data, ColInfo[] mapping,
                   String template, Properties props)
   {
      qbReportHelper(parent, reportType, data, mapping, template, props, null);
   }
   /**
    * constructor for creating a report from an IResultSet object.
    *
    * @param parent parent object
    * @param reportType report type
    * @param data data for the QbReport object
    * @param mapping column name(s) for the IResultSet object; must be in the original order in
    *    the data file, null for all columns in the data file
    * @param template full path of the template file
    * @param props report properties
    * @param distinctValue distinct value for some columns
    */
   public QbReport(Object parent, int reportType, IResultSet data, ColInfo[] mapping,
                   String template, Properties props, Object[] distinctValue)
   {
      qbReportHelper(parent, reportType, data, mapping, template, props, distinctValue);
   }
   /**
    * This constructor creates a report from an ISpreadSheetModel object.
    *
    * @param parent parent object
    * @param reportType report type
    * @param sheet ISpreadSheetModel object
    * @param mapping column name(s) for the ISpreadSheetModel object; must be in the original order in
    *    the data file, null for all columns in the data file
    * @param template full path of the template file
    */
   public QbReport(Object parent, int reportType, ISpreadSheetModel sheet, ColInfo[] mapping,
                   String template)
   {
      this(parent, reportType, sheet, mapping, template, false);
   }
   /**
    * This constructor creates a report from an ISpreadSheetModel object.
    *
    * @param parent parent object
    * @param reportType report type
    * @param sheet ISpreadSheetModel object
    * @param mapping column name(s) for the ISpreadSheetModel object; must be in the original order in
    *    the data file, null for all columns in the data file
    * @param template full path of the template file
    * @param sideBySideLayout whether printing the page side by side
    */
   public QbReport(Object parent, int reportType, ISpreadSheetModel sheet, ColInfo[] mapping,
                   String template, boolean sideBySideLayout)
   {
      Properties props = new Properties();
      if (sideBySideLayout)
         props.put("side by side layout", "true");

      qbReportHelper(parent, reportType, sheet, mapping, template, props);
   }
   /**
    * This constructor creates a report from an ISpreadSheetModel object.
    *
    * @param parent parent object
    * @param reportType report type
    * @param sheet ISpreadSheetModel object
    * @param mapping column name(s) for the ISpreadSheetModel object; must be in the original order in
    *    the data file, null for all columns in the data file
    * @param template full path of the template file
    * @param props report properties
    */
   public QbReport(Object parent, int reportType, ISpreadSheetModel sheet, ColInfo[] mapping,
                   String template, Properties props)
   {
      qbReportHelper(parent, reportType, sheet, mapping, template, props);
   }
   /**
    * This constructor creates a report from multiple DataSheet objects.
    *
    * @param parent parent object
    * @param reportType report type
    * @param dataSheet DataSheet array
    * @param mapping columns name(s) for the DataSheet objects; must be in the original order in
    *    the data file, null for all columns in the data file
    * @param template full path of the template file
    */
   public QbReport(Object parent, int reportType, DataSheet[] dataSheet, ColInfo[] mapping,
                   String template)
   {
      this(parent, reportType, dataSheet, mapping, template, false);
   }
   /**
    * This constructor creates a report from multiple DataSheet objects.
    *
    * @param parent parent object
    * @param reportType report type
    * @param dataSheet DataSheet array
    * @param mapping columns name(s) for the DataSheet objects; must be in the original order in
    *    the data file, null for all columns in the data file
    * @param template full path of the template file
    * @param sideBySideLayout whether printing the page side by side
    */
   public QbReport(Object parent, int reportType, DataSheet[] dataSheet, ColInfo[] mapping,
                   String template, boolean sideBySideLayout)
   {
      Properties props = new Properties();
      if (sideBySideLayout)
         props.put("side by side layout", "true");

      qbReportHelper(parent, reportType, dataSheet, mapping, template, props);
   }
   /**
    * This constructor creates a report from multiple DataSheet objects.
    *
    * @param parent parent object
    * @param reportType report type
    * @param dataSheet DataSheet array
    * @param mapping columns name(s) for the DataSheet objects; must be in the original order in
    *    the data file, null for all columns in the data file
    * @param template full path of the template file
    * @param props report properties
    */
   public QbReport(Object parent, int reportType, DataSheet[] dataSheet, ColInfo[] mapping,
                   String template, Properties props)
   {
      qbReportHelper(parent, reportType, dataSheet, mapping, template, props);
   }
   /**
    * This constructor wraps the given Report in a QbReport.
    *
    * @param r Report object
    */
   protected QbReport(Report r)
   {
      // This only stores the reference. Drill-down tree and subreports are not set up, so use
      // createQbReport when those are needed.
      report = r;
   }

   //===============================
   //         Public Methods
   //===============================

   /**
    * If enabled, will print error messages with given debug level. See
    * <code>QbDebug</code> for more details.
    *
    * @param mode debug level
    * @see QbDebug
    */
   public static final void setDebugMode(int mode)
   {
      QbDebug.setDebugMode(mode);
   }

   /**
    * Sets Debug trace information to included given comma-
    * separated attributes. See <code>QbDebug</code> for more
    * information.
    *
    * @param mode comma separated String including functions or methods or packages
    * @see QbDebug
    */
   public static final void setDebugMode(String mode)
   {
      QbDebug.setDebugMode(mode);
   }

   /**
    * Returns if this QbReport object is "for export only"
    *
    * @return if this QbReport object is "for export only"
    * @deprecated see IReport
    */
   @Deprecated
   public static boolean isForExportOnly()
   {
      return oneShotExport;
   }
   /**
    * Set the QbReport to be "for export only"
    *
    * @param state if this QbReport object is "for export only". If it is "for export only", some resource can be freed after data being read.
    * @deprecated see IReport
    */
   @Deprecated
   public static void setForExportOnly(boolean state)
   {
      oneShotExport = state;
   }
   /**
    * Get the maximum character number of each data block cell when QbReport reads data from the data source
    *
    * @return the maximum character number of each data block cell when QbReport reads data from the data source
    * @see IReport
    */
   public static int getInputDataBlockSize()
   {
      // This and the other static settings here are global. Changing one affects every report
      // created afterwards in the same JVM.
      return Report.getInputDataBlockSize();
   }
   /**
    * Set the maximum character number of each data block cell when QbReport reads data from the data source
    *
    * @param val the maximum character number of each data block cell when QbReport reads data from the data source
    * @see IReport
    */
   public static void setInputDataBlockSize(int val)
   {
      Report.setInputDataBlockSize(val);
   }
   /**
    * Get the maximum number of records in memory for a 'record file'.
    * Records above this number will be pooled to temporary files on the disk.
    *
    * @return the maximum number of records in memory for a record file
    * @see IReport
    */
   public static int getMaxRecordInMemory()
   {
      // getMaxRecordInMemory and getPagingThreshold read the same ServerMessage setting. A change
      // through either setter is seen by both getters.
      return ServerMessage.getPagingThreshold();
   }

   /**
    * Set the maximum number of records in memory for a 'record file'.
    * Records above this number will be pooled to temporary files on the disk.
    *
    * @param r the maximum number of records in memory for a record file
    * @see IReport
    */
   public static void setMaxRecordInMemory(int r)
   {
      ServerMessage.setPagingThreshold(r);
   }

   /**
    * Get the maximum number of records stored immediately to a temporary file for a 'record file'.
    *
    * @return the maximum number of records stored immediately to a temporary file for a 'record file'
    * @see IReport
    */
   public static int getFileRecordBufferSize()
   {
      // The same setting is read by getPageBufferSize.
      return ServerMessage.getPageBufferSize();
   }

   /**
    * Set the maximum number of records stored immediately to a temporary file for a 'record file'.
    *
    * @param r the maximum number of records stored immediately to a temporary file for a 'record file'
    * @see IReport
    */
   public static void setFileRecordBufferSize(int r) throws Exception
   {
      ServerMessage.setPageBufferSize(r);
   }

   /**
    * Get the maximum number of characters in a cell before the field will be posted to
    * to a temporary file for a 'record file'.
    *
    * @return the max number of characters in a cell before the field will be posted
    * to temp file for a 'record file'
    * @see IReport
    */
   public static int getMaxCharForRecordFile()
   {
      // The same setting is read by getMaxFieldSize.
      return ServerMessage.getMaxFieldSize();
   }

   /**
    * Set the maximum number of characters in a cell before the field will be posted
    * to a temporary file for a 'record file'.
    *
    * @param r the maximum number of characters in a cell before the field will be posted to temporary file for a 'record file'
    * @see IReport
    */
   public static void setMaxCharForRecordFile(int r) throws Exception
   {
      ServerMessage.setMaxFieldSize(r);
   }

   /**
    * @return the maximum number of records in memory for a 'record file'
    * @see IReport#getMaxRecordInMemory()
    */
   public static int getPagingThreshold()
   {
      return ServerMessage.getPagingThreshold();
   }

   /**
    * @param r the maximum number of records in memory for a 'record file'
    * @see IReport#setMaxRecordInMemory(int r)
    */
   public static void setPagingThreshold(int r)
   {
      ServerMessage.setPagingThreshold(r);
   }

   /**
    * @return the maximum number of records stored to the temp file for
    * a 'record file'
    * @see IReport#getFileRecordBufferSize();
    */
   public static int getPageBufferSize()
   {
      return ServerMessage.getPageBufferSize();
   }

   /**
    * @param r the max number of records stored to the temp file for a 'record file'
    * @see IReport#setFileRecordBufferSize(int r)
    */
   public static void setPageBufferSize(int r) throws Exception
   {
      ServerMessage.setPageBufferSize(r);
   }

   /**
    * @return the max number of characters in a cell before the field will be posted
    * to temp file for a 'record file'
    * @see IReport#getMaxCharForRecordFile()
    */
   public static int getMaxFieldSize()
   {
      return ServerMessage.getMaxFieldSize();
   }

   /**
    * @param r the max number of characters in a cell before the field will be posted
    * to temp file for a 'record file'
    * @see IReport#setMaxCharForRecordFile(int) r
    */
   public static void setMaxFieldSize(int r) throws Exception
   {
      ServerMessage.setMaxFieldSize(r);
   }

   /**
    * @return the maximum number of records stored to the temp file for
    * a 'record file'
    *
    * Get the total maximum number of records stored to the temp files for
    * the 'record file' objects created in current JVM. It is to avoid
    * flooding memory by many objects created at the same time.
    */
   public static int getTotalPageBufferSize()
   {
      // This limit is shared by all record files in the JVM, not applied per file.
      return ServerMessage.getTotalPageBufferSize();
   }

   /**
    * @param r the max number of records stored to the temp file for a 'record file'
    *
    * Set the total maximum number of records stored to the temp files for
    * the 'record file' objects created in current JVM. It is to avoid
    * flooding memory by many objects created at the same time.
    */
   public static void setTotalPageBufferSize(int r) throws Exception
   {
      ServerMessage.setTotalPageBufferSize(r);
   }

   /**
    * @return temp file directory for storing record files.
    * @see IReport#getTempDirectory()
    */
   public static String getTempDirectory()
   {
      return ServerMessage.getTempDirectory();
   }

   /**
    * @param str path of a temp file directory
    * @see IReport#setTempDirectory(java.lang.String) str
    */
   public static void setTempDirectory(String str)
   {
      ServerMessage.setTempDirectory(str);
   }

   /**
    * If under this mode, a page of a report with multiple pages will be exported to a separate file.
    * @deprecated
    * @return If under the mode which a page of a report with multiple pages will be exported to a separate file
    */
   @Deprecated
   public static boolean isExportToMultiPages()
   {
      return exportToMultiPages;
   }

   /**
    * Set the mode which a page of a report with multiple pages will be exported to corresponding file.
    *
    * @param state set if under the mode which a page of a report with multiple pages will be exported to corresponding file.
    */
   public static void setExportToMultiPages(boolean state)
   {
      exportToMultiPages = state;
      // The export mode is kept in two places, here and in Report. Setting both together keeps
      // them in step.
      Report.setStaticExport(state);
   }

   /**
    * Delete the page report cache. It is a way of saving disk space.
    *
    * @param viewFile the report cache
    *
    * @see IReport#setViewFile(java.lang.String)
    */
   public static void deleteViewFile(String viewFile)
   {
      PageReport.delete(viewFile);
   }

   /**
    * Return the version of the QbReport.
    *
    * @return a String which presents the version of QbReport
    * @see IReport#getVersion
    */
   public static String getVersion()
   {
      // For example, an update version of "5" gives VERSIONNAME followed by " (VERSION 7004 Update
      // 5)".
      return SaveReport.VERSIONNAME + " (VERSION " + 7004 + " Update " +
             ServerMessage.getUpdateVersion() + ")";
   }

   /**
    * Return the minor version of the QbReport.
    *
    * @return a String describing what the minor version number is.
    * @see IReport#getUpdateVersion
    */
   public static String getUpdateVersion()
   {
      return ServerMessage.getUpdateVersion();
   }

   /**
    * Return true if we are using Espress-Manager.
    *
    * @return true/false is using Espress-Manager
    * @see ServerMessage#useServer
    */
   public static boolean isEspressManagerUsed()
   {
      return ServerMessage.useServer;
   }

   /**
    * Set to false to stop using Espress-Manager if and only if the client is outside the Espress-Manager bounds. If the
    * client is inside the Espress-Manager the param is simply ignored.
    *
    * @param b sets using Espress-Manager to TRUE of FALSE
    */
   public static void setEspressManagerUsed(boolean b)
   {
      // Switching from true to false always takes effect here and also resets the license, even on
      // a servlet server.
      if (ServerMessage.useServer && b == false)
      {
         ServerMessage.useServer = b;
         LCKey.resetLicense();
      }
      // Apart from the case above, a new value is stored only when this is not a servlet server.
      // There, turning the server on, or setting false while already false, is ignored.
      if (! ServerMessage.isServletServer())
         ServerMessage.useServer = b;
   }

   /**
    * For each query to database, if the query is not done in the specified period of time, the query will be cancelled.
    * @return the longest query execution time
    * @see IResultSet#getQueryTimeout()
    */
   public static int getQueryTimeout()
   {
      return QbConnection.getQueryTimeout();
   }


   /**
    * For each query to database, if the query is not done in the specified period of time, the query will be cancelled.
    *
    * @param seconds the longest query execution time
    * @see IResultSet#setQueryTimeout(int seconds)
    */
   public static void setQueryTimeout(int seconds)
   {
      QbConnection.setQueryTimeout(seconds);
   }

   /**
    * Sets the connection URL for the server. See IReport.
    *
    * @param comm_url the socket connection url
    * @see IReport#setConnectURLForServer(String comm_url string).
    */
   public static void setConnectURLForServer(String comm_url)
   {
      ServerMessage.setConnectURL(comm_url);
   }

   /**
    * Established report to be sent to the server via Http.
    *
    * @param b true establishes the report to be sent over Http, FALSE establishes it to send over Socket.
    * @see IReport#useHttp()
    */
   public static void useHttp(boolean b)
   {
      // Passing false switches to socket mode rather than merely turning HTTP off.
      if (b)
         ServerMessage.useHttp();
      else
         ServerMessage.useSocket();
   }

   /**
    * Replaces the data of the report with original data.
    *
    * @param report the report
    * @see IReport#refreshWithOriginalData(IReport)
    */
   public synchronized static void refreshWithOriginalData(Report report) throws Exception
   {
      // The source data is restored only when an original value above zero was recorded. Otherwise
      // the reload uses the current source data.
      if (report.getOriginalSourceData() > 0)
         report.sourceData = report.getOriginalSourceData();
      // Only the local parameter is reassigned to the reloaded report. The caller's reference is
      // untouched, and getQueryParameters runs on the returned object.
      report = ReloadReport.reloadData(report, false);
      report.getQueryParameters();
   }

   /**
    * Set if Chart Path will be applied to the export.
    *
    * @param b applies the chart path to the export if true
    * @see IReport#applyChartPathToAllCharts(boolean b)
    */
   public static void applyChartPathToAllCharts(boolean b)
   {
      Report.applyChartPathToAllCharts = b;
   }

   /**
    * pack all sub reports, images & bitmaps of a report into a .pak file.
    *
    * @param filename the file to pack
    * @deprecated
    */
   @Deprecated
   public static String pack(String filename) throws Exception
   {
      return pack(filename, null, null, null);
   }

   /**
    * pack all sub reports, images & bitmaps of a report into a .pak file.
    *
    * @param filename                file the pack
    * @param subReportPath           path of the sub reports
    * @param drillDownPath           path of the drill down reports
    * @param chartPath               path of the charts
    * @deprecated
    */
   @Deprecated
   public static String pack(String filename, String subReportPath, String drillDownPath, String chartPath) throws Exception
   {
      LoadReport loadReport = new LoadReport();
      // The report is loaded read-only, because packing only reads it and writes a new .pak file
      // beside it.
      loadReport.readOnly = true;
      Report rpt = loadReport.loadReportFromFile(filename, null, null, false, false);

      // Only non-null paths override the ones stored in the loaded report. Null keeps the report's
      // own paths.
      if (subReportPath != null)
         rpt.setSubReportPath(subReportPath);
      if (drillDownPath != null)
         rpt.setDrillDownPath(drillDownPath);
      if (chartPath != null)
         rpt.setChartPath(chartPath);

      SaveReport saveReport = new SaveReport(rpt);
      saveReport.setSubReports(rpt.subReports);
      saveReport.setDrillDownNode(rpt.currentNode);
      saveReport.generatePAKFile(true);
      // The last three characters are replaced by "pak", so "sales.rpt" becomes "sales.pak". A
      // name without a three-letter extension is cut blindly, so "abcd" becomes "apak". A name
      // shorter than three characters throws StringIndexOutOfBoundsException.
      filename = filename.substring(0, filename.length() - 3) + "pak";
      // The top name must be the .pak name before saving so that the packed table is keyed to the
      // file being written. File-in-memory mode keeps the packed sub files in the table rather
      // than reading them from disk.
      saveReport.getSubFilesTable().setTopName(filename);
      saveReport.getSubFilesTable().setFileInMemEnabled(true);
      saveReport.saveToFile(filename);

      return filename;
   }

   /**
    * pack all sub reports, images & bitmaps of a report into a .pak file.
    *
    * @param filename the file to pack
    * @param relativeDomainPath the relative domain path to where the report being loaded
    * @deprecated
    */
   @Deprecated
   public static String pack(String filename, String relativeDomainPath) throws Exception
   {
      return pack(filename, relativeDomainPath, false);
   }

   /**
    * pack all sub reports, images & bitmaps of a report into a .pak file.
    *
    * @param filename the file to pack
    * @param relativeDomainPath the relative domain path to where the report being loaded
    * @param isEntpServer  report is loaded in Enterprise Server or not
    * @deprecated
    */
   @Deprecated
   public static String pack(String filename, String relativeDomainPath, boolean isEntpServer) throws Exception
   {
      LoadReport loadReport = new LoadReport();
      loadReport.readOnly = true;
      loadReport.setRelativeDomainPath(relativeDomainPath);
      // Backup data is used when loading, so packing works from the data saved with the report.
      loadReport.setBackupDataUsed(true);
      Report rpt = loadReport.loadReportFromFile(filename, null, null, isEntpServer, false);

      SaveReport saveReport = new SaveReport(rpt);
      saveReport.setSubReports(rpt.subReports);
      saveReport.setDrillDownNode(rpt.currentNode);
      saveReport.generatePAKFile(true);
      // The same three-character replacement applies here, so "sales.rpt" becomes "sales.pak".
      filename = filename.substring(0, filename.length() - 3) + "pak";
      saveReport.getSubFilesTable().setTopName(filename);
      saveReport.getSubFilesTable().setFileInMemEnabled(true);
      saveReport.saveToFile(filename);

      return filename;
   }

   /**
    * unpack a pak file
    *
    * @param pakfilename the pak file name
    * @deprecated
    */
   @Deprecated
   public static void unpack(String pakfilename, String filename, String relativeDomainPath) throws Exception
   {
      // The two-path form always allows warning dialogs to pop up.
      unpack(pakfilename, filename, relativeDomainPath, true);
   }

   /**
    * unpack a pak file
    *
    * @param pakfilename the pak file name
    * @deprecated
    */
   @Deprecated
   public static void unpack(String pakfilename, String filename, String relativeDomainPath, boolean popUp) throws Exception
   {
      LoadReport loadReport = new LoadReport(true);
      loadReport.readOnly = true;
      loadReport.setRelativeDomainPath(relativeDomainPath);
      loadReport.setBackupDataUsed(true);
      loadReport.setShowWarningDialog(popUp);

	// The in-memory file table is enabled before loading. This lets the sub files from the pak be
	// held in the table for the save step below.
	loadReport.getSubFilesTable().setFileInMemEnabled(true);



      Report rpt = loadReport.loadReportFromFile(pakfilename);

      SaveReport saveReport = new SaveReport(rpt);
      saveReport.setSubReports(rpt.subReports);
      saveReport.setDrillDownNode(rpt.currentNode);
      // Passing false here, where pack passes true, marks this save as producing unpacked files
      // rather than a .pak.
      saveReport.generatePAKFile(false);
      // Sub files are written under relativeDomainPath first. The root report is then written on
      // its own to filename.
      saveReport.saveAllFilesExceptRootFileFromTheMemoryTableToFileSystem(relativeDomainPath);
      saveReport.saveToFile(filename);
   }

   /**
    * @param address the address of server
    * @throws java.net.UnknownHostException
    * @see IReport#setServerAddress(java.lang.String address)
    */
   public static void setServerAddress(String address) throws UnknownHostException
   {
      ServerMessage.setAddress(address);
   }

   /**
    * @param port the port number of server
    * @see IReport#setServerPortNumber(int port)
    */
   public static void setServerPortNumber(int port)
   {
      ServerMessage.setPortNumber(port);
   }

   /**
    * @param hostnames host names
    * @see IReport#setServerHosts(java.util.Vector hostnames)
    */
   public static void setServerHosts(Vector<String> hostnames)
   {
      ServerMessage.setHosts(hostnames);
   }

   /**
    * @param comm_url Servlet URL address
    * @see IReport#setServletRunner(java.lang.String comm_url)
    */
   public static void setServletRunner(String comm_url)
   {
      ServerMessage.setConnectServlet(comm_url);
   }

   /**
    * The report will be sent to the server via servlet.
    * @see IReport#useServlet()
    */
   public static void useServlet(boolean b)
   {
      // Passing false likewise switches to socket mode.
      if (b)
         ServerMessage.useServlet();
      else
         ServerMessage.useSocket();
   }

   /**
    * Returns the name for the context to the server.
    *
    * @return the servlet context
    * @see IReport#getServletContext()
    */
   public static String getServletContext()
   {
      return ServerMessage.getServletContext();
   }

   /**
    * Sets what context the servlet will be sent at.
    *
    * @param context the name of the context
    * @see IReport#setServletContext(java.lang.String context)
    */
   public static void setServletContext(String context)
   {
      ServerMessage.setServletContext(context);
   }

   /**
    * Gets the number of pixels per inch used during exporting to Image and Html.
    *
    * @return the  number of pixels per inch used during exporting
    */
   public static int getPixelPerInchForExport()
   {
      return QbUtil.pixelPerInchExport;
   }

   /**
    * Sets the number of pixels per inch used during exporting to Image and Html.
    *
    * @param PIXEL_PER_INCH the  number of pixels per inch used during exporting
    */
   public static void setPixelPerInchForExport(int PIXEL_PER_INCH)
   {
      QbUtil.setPixelPerInchForExport(PIXEL_PER_INCH);
   }

   /**
    * check if using subreport cache.
    *
    * @return <B>true</B> if use subreport cache, <B>false</B> otherwise
    * @see IReport#useSubReportCache()
    */
   public static boolean useSubReportCache()
   {
      return Report.useSubReportCache();
   }

   /**
    * This API call will set subreport cache.
    *
    * @param state if <b>true</b>, subreport cache will be used, if <b>false</b>, will not be used.
    */
   public static void setSubReportCache(boolean state)
   {
      Report.setSubReportCache(state);
   }

   /**
    * Helper method to create a QbReport object from a Report.
    *
    * @param r the Report used to create this QbReport
    */
   public static QbReport createQbReport(Report r)
   {
      // Unlike the protected constructor, this also builds the drill-down tree from the report's
      // current node and attaches its subreports.
      QbReport qbr = new QbReport();
      qbr.report = r;
      qbr.initDrillDownTree(r, r.currentNode);
	qbr.setSubReports(r, r.subReports);
      return qbr;
   }

   /**
    * should only use one table for distinct parameter values among all projects.
    *
    * @return  boolean -- true if using one table, false otherwise
    * @see IReport#useSingleTableForDistinctParamValue()
    */
   public static boolean useSingleTableForDistinctParamValue()
   {
      return ServerMessage.useSingleTableForDistinctParamValue();
   }

   /**
    * if there is only one table is used to save all distinct parameter values for all projects
    *
    * @param state   if only one table is used for all parameter values
    * @see IReport#setUseSingleTableForDistinctParamValue(boolean )
    */
   public static void setUseSingleTableForDistinctParamValue(boolean state)
   {
      ServerMessage.setUseSingleTableForDistinctParamValue(state);
   }

   /**
    * Set the encryption strength for PDF export.
    *
    * @param strength128bit if 128 bits encryption is used.
    */
   public static void setPdfEncryptionStrength(boolean strength128bit)
   {
      // The PDF setting is static and shared by all PDF exports in the JVM.
      if (strength128bit)
         PDFReport.pdfEncStrength = true;
      else
         PDFReport.pdfEncStrength = false;
   }

  /**
   * Sets fit cell text against the column length of excel export
   *
   * @param b set true, excel export will fit cell text against the column length.
   */
  public static void setExcelExportFitCell(boolean b)
  {
	// The Excel export settings set here and below are static fields of Report, so they apply to
	// every export in the JVM.
	Report.Excel_fitCell = b;
  }

  /**
   * Sets the length of a column to the width of non numeric text.
   *
   * @param b sets to true, the length will be set to the width of non numeric text.
   */
  public static void setExcelExportNonNumericFitCell(boolean b)
  {
	Report.Excel_NonNumericFitCell =b;
  }

  /**
   * Sets to use the streaming component to handle excel export
   *
   * @param b set true, use streaming
   */
  public static void setExcelExportStreaming(boolean b)
  {
	Report.Excel_streaming = b;
  }

  /**
   * Set the row window size hold in memory.
   *
   * @param s the window size
   */
  public static void setExcelExportWindowsize(int s)
  {
	Report.Excel_window_size = s;
  }

   /**
    * Loads the report from the given report data.
    *
    * @param parent       parent object
    * @param reportData   report data
    * @param parameters   parameters
    * @param props        properties
    */
   private void qbReportHelper(Object parent, byte[] reportData, Object[] parameters,
                               Properties props)
   {
      // With no subreport table, subreport and drill-down data cannot be supplied as bytes.
      qbReportHelper(parent, reportData, parameters, props, null);
   }

   /**
    * Loads the report from the given report data.
    *
    * @param parent       parent object
    * @param reportData   report data
    * @param parameters   parameters
    * @param props        properties
    * @param rptTable     The subreport table. It contains subreport data
    * and DrillDown report data in byte[] type.
     */
   private void qbReportHelper(Object parent, byte[] reportData, Object[] parameters,
                               Properties props, Hashtable<String, byte[]> rptTable)
   {
      // The parent is registered with ServerMessage before the try. It therefore stays set even
      // when loading fails.
      ServerMessage.setParent(parent);

      try
      {
         // parseProperties() reads the options, including the security level
         Object[] pr = parseProperties(props);
         // The slots of the array from parseProperties, as read in this class, are: 0 side-by-side
         // layout, 1 optimize memory, 2 multi-page export, 3 data sorted, 4 security level, 5
         // Enterprise Server, 6 backup data, 7 prompt for parameter values, 8 CrossTab grand total
         // column. Every cast here assumes that layout. A mismatch raises ClassCastException, and
         // the catch below turns it into IllegalArgumentException.
         boolean optimizeMemory = ServerMessage.performOptimizeMemory((Boolean)pr[1]);
         boolean multiPageExp = ((Boolean)pr[2]).booleanValue();

         String securityLevel = (String) pr[4];
         boolean isEntpServer = ((Boolean)pr[5]).booleanValue();
         boolean useBackupData = ((Boolean)pr[6]).booleanValue();
         // This overwrites the field's default of true before loading starts. The new value
         // remains even if the load throws.
         promptForParamValue = ((Boolean)pr[7]).booleanValue();

         LoadReport ld = new LoadReport(false, optimizeMemory);

         ld.setSecurityLevel(securityLevel);
         ld.setBackupDataUsed(useBackupData);
         // rptTable is set to ld
         ld.setDrillDownReportTable(rptTable);
         Vector p = null;

         // The whole parameter array goes in as a single element of the vector. A null array
         // leaves p null, so the loader gets no parameter vector at all.
         if (parameters != null)
         {
            p = new Vector();
            p.addElement(parameters);
         }

         // The report is read from the in-memory byte array, so no file is touched for the root
         // report. Subreport and drill-down bytes come from rptTable, which was set on the loader
         // just above.
         report = ld.loadReport(new DataInputStream(new ByteArrayInputStream(reportData)),
                                p, isEntpServer);
         // This reapplies the report's own null-data option with the second flag set to true.
         report.setNullDataOption(report.getNullDataOption(), true);
         report.setExportToMultiPages(multiPageExp);

         // The drill-down tree and subreports are wired only after loadReport returns, because
         // both come from state the loader fills in while reading.
         Vector<DrillDownNode> childNodes = ld.getChildNodes();
         initDrillDownTree(report, ld.getDrillDownNode(), childNodes);
     setSubReports(report, ld.getSubReports());
         // If error happened, get error message
         if (ld.getErrorMessage() != null)
         {
            errorMessage = ld.getErrorMessage();
         }
      else if (report.getOriginalSourceData() > 0)
         {
            errorMessage = "Failed to get data from data source!";
         }
      }
      catch (Exception ex)
      {
         // Every failure in loading, including a null reportData or a bad cast, is rethrown as
         // IllegalArgumentException. Its message is the full stack trace, and errorMessage keeps
         // the same text.
         errorMessage = IOUtil.getStackTrace(ex);
         throw new IllegalArgumentException(errorMessage);
      }

      // This catches a loader that returns null without throwing. errorMessage is left unchanged
      // in that case.
      if (report == null)
         throw new IllegalArgumentException("Cannot Create Report");
   }
   private void qbReportHelper(Object parent, int reportType, XMLFileQueryInfo xmlInfo,
                                         ColInfo[] mapping, String template, Properties props)
   {
      // parseProperties runs outside the try. Anything it throws reaches the caller unwrapped,
      // unlike failures in createFromDataFile.
      Object[] pr = parseProperties(props);
      boolean sideBySideLayout = ((Boolean)pr[0]).booleanValue();
      boolean multiPageExp = ((Boolean)pr[2]).booleanValue();
      boolean sorteddata = ((Boolean)pr[3]).booleanValue();
      boolean generateCrossTabGrandTotalColumn = ((Boolean)pr[8]).booleanValue();

      try
      {
         // The data file name always comes from xmlInfo, and the file type is fixed at 7 for this
         // source. A null xmlInfo fails inside the try and surfaces as IllegalArgumentException.
         createFromDataFile(parent, reportType, xmlInfo.getFileName(), xmlInfo, mapping,
                            template, sideBySideLayout, 7, sorteddata,
                            generateCrossTabGrandTotalColumn, props);
      }
      catch (Exception ex)
      {
         errorMessage = IOUtil.getStackTrace(ex);
         throw new IllegalArgumentException(errorMessage);
      }

      // The multi-page export flag can only be applied once a report exists, so it is set after
      // creation rather than passed in.
      if (report != null)
         report.setExportToMultiPages(multiPageExp);
      else throw new IllegalArgumentException("Cannot Create Report");
   }
}
