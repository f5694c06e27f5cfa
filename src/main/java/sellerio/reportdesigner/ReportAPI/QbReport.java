package sellerio.reportdesigner.ReportAPI;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Logger;
import sellerio.common.client.ServerMessage;
import sellerio.common.param.OrderedParameterSet;
import sellerio.common.param.Parameters;
import sellerio.common.paramquery.QueryFileInfo;
import sellerio.common.paramquery.SOAPQueryFileInfo;
import sellerio.common.paramquery.SalesForceQueryFileInfo;
import sellerio.common.util.IAlertable;
import sellerio.common.util.internal.EJBInfo;
import sellerio.common.util.internal.ExcelFileInfo;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.XMLFileQueryInfo;
import sellerio.reportdesigner.ReportElements.SubReportObject;
import sellerio.reportdesigner.report.ColData;
import sellerio.reportdesigner.report.DrillDownNode;
import sellerio.reportdesigner.report.EJBAccess;
import sellerio.reportdesigner.report.ExcelAccess;
import sellerio.reportdesigner.report.LoadReport;
import sellerio.reportdesigner.report.Report;
import sellerio.reportdesigner.report.SOAPAccess;
import sellerio.reportdesigner.report.SalesForceAccess;
import sellerio.reportdesigner.util.ColInfo;
import sellerio.reportdesigner.util.IDatabaseInfo;
import sellerio.reportdesigner.util.IExportConstants;
import sellerio.reportdesigner.util.IReport;
import sellerio.reportdesigner.util.IReportPropertiesConstants;
import sellerio.reportdesigner.util.IReportTypeConstants;
import sellerio.reportdesigner.util.ISpreadSheetModel;
import sellerio.reportdesigner.util.ISpreadSheetModelListener;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.net.UnknownHostException;
import sellerio.common.util.internal.LCKey;
import sellerio.common.util.internal.QbConnection;
import sellerio.common.util.internal.QbDebug;
import sellerio.common.util.internal.QbUtil;
import sellerio.reportdesigner.report.PDFReport;
import sellerio.reportdesigner.report.PageReport;
import sellerio.reportdesigner.report.ReloadReport;
import sellerio.reportdesigner.report.SaveReport;
import sellerio.reportdesigner.util.IOLAPResultSet;
import sellerio.reportdesigner.util.IResultSet;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import sellerio.common.param.Param;
import sellerio.common.param.QueryParam;
import sellerio.common.paramquery.QueryInParam;
import sellerio.common.util.internal.DBInfoBasic;
import sellerio.reportdesigner.util.IQueryFileInfo;
import sellerio.reportdesigner.util.SimpleQueryFileInfo;
import sellerio.reportdesigner.util.internal.ReportUtil;
import sellerio.common.paramquery.QueryClassFileInfo;
import sellerio.common.paramquery.QueryInParamSet;
import sellerio.common.paramquery.QueryMultiValueInParam;
import sellerio.common.paramquery.QueryXMLFileInfo;
import sellerio.common.util.ICustomParameterDateFormat;
import sellerio.common.util.IQueryInParam;
import sellerio.common.util.IQueryMultiValueInParam;
import sellerio.common.util.internal.ClassFileUtil;
import sellerio.reportdesigner.report.DBAccess;
import sellerio.reportdesigner.report.DataFileInput;
import sellerio.reportdesigner.report.OLAPAccess;
import sellerio.reportdesigner.report.TransformQuery;
import sellerio.reportdesigner.util.SpreadSheetModelEvent;
import sellerio.reportdesigner.util.internal.TransposeRS;
import java.applet.Applet;
import java.awt.Font;
import java.awt.Frame;
import java.io.IOException;
import java.io.OutputStream;
import sellerio.common.util.internal.FileInMemTable;
import sellerio.reportdesigner.ReportElements.ReportSection;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.ReportElements.TableOfContents;
import sellerio.reportdesigner.report.LoadXMLReport;
import sellerio.reportdesigner.util.ICustomDefinedFunctions;
import sellerio.reportdesigner.util.IStringCustomizer;
import java.awt.Graphics;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.StringWriter;
import sellerio.common.param.HtmlParameterPageWriter;
import sellerio.common.param.ParameterPage;
import sellerio.common.util.internal.DataType;
import sellerio.reportdesigner.ReportElements.ReportElement;
import sellerio.reportdesigner.report.PrintReport;
import sellerio.reportdesigner.report.PrintUtil;
import sellerio.reportdesigner.report.ReportUI;
import sellerio.reportdesigner.util.IExportThreadListener;
import sellerio.reportdesigner.util.IInputData;
import sellerio.reportdesigner.util.IRow;
import java.io.DataOutputStream;
import sellerio.ChartAPI.QbChart;
import sellerio.common.util.internal.CopyFile;
import sellerio.reportdesigner.ReportElements.ReportChartObject;
import sellerio.reportdesigner.ReportElements.ReportImage;
import sellerio.reportdesigner.ReportElements.ReportTableElement;
import java.awt.Color;
import java.awt.Dialog;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.logging.Level;
import sellerio.common.paramquery.EnterParamDialog;
import sellerio.common.paramquery.QueryParser;
import sellerio.reportdesigner.ReportElements.ColumnWrap;
import sellerio.reportdesigner.report.Formula;
import sellerio.reportdesigner.report.NewFormulaParser;
import sellerio.reportdesigner.report.NewScriptParser;
import sellerio.reportdesigner.report.Parameter;
import sellerio.reportdesigner.report.Script;
import sellerio.reportdesigner.util.IHTMLLinksProvider;
import sellerio.reportdesigner.util.ISubReport;
import java.sql.Connection;
import sellerio.common.param.ParameterGrabber;
import sellerio.reportdesigner.report.DHTMLReport;
import sellerio.reportdesigner.report.ImportFontMapping;
import sellerio.reportdesigner.report.ReportMultiSectionTable;
import sellerio.reportdesigner.util.IDynamicImageURLGenerator;
import sellerio.reportdesigner.util.IDynamicReportKeyGenerator;
import java.io.File;
import java.util.Map;
import sellerio.chart.SaveChart;
import sellerio.common.client.FileInfo;
import sellerio.common.util.internal.CloseUtils;
import sellerio.reportdesigner.ReportElements.ReportCell;
import sellerio.reportdesigner.util.IQbQueryFileInfo;
import java.io.InputStream;
import sellerio.chart.Chart;
import sellerio.chart.LoadChart;
import sellerio.reportdesigner.util.ReplaceColumnInfoList;
import sellerio.common.util.internal.IChart;
import sellerio.reportdesigner.util.IChartModifier;

/**
 * Wraps a Report built from report bytes, a report file, or a live data source. The EJB, SOAP,
 * Salesforce and Excel constructors fetch the column data themselves, call createReport and then
 * record the source on the report.
 */
public class QbReport implements IReportTypeConstants, IExportConstants, IReportPropertiesConstants, IReport, IAlertable
		{
/**
 * These data-source codes are not consecutive and are stored in report.sourceData. The file kind
 * codes below restart at 0, so DATAFILE and MEMORYDATASOURCE share a value and the two groups
 * cannot be compared with each other.
 */
public static final int DATABASESOURCE = 1;
public static final int DATAFILESOURCE = 2;
public static final int QUADBASEXMLFILESOURCE = 4;
public static final int CLASSFILESOURCE = 6;
public static final int XMLFILEQUERYSOURCE = 7;
public static final int EJBSOURCE = 5;
public static final int MEMORYDATASOURCE = 0;
public static final int SOAPDATASOURCE = 12;
public static final int SALESFORCESOURCE = 11;
public static final int EXCELSOURCE = 13;
public static final int MULTIPLEDATASOURCES = 3;
public static final int DATAFILE = 0;
public static final int QUERYFILE = 1;
public static final int XMLFILE = 2;
public static final int CLASSFILE = 3;
public static final int OLAPRESULTSET = 10;
public static final int PORTRAIT = 0;
public static final int LANDSCAPE = 1;
public static final int PLAIN = 0;
public static final int BOLD = 1;
public static final int ITALIC = 2;
public static final int BOLDITALIC = 3;
private static final Logger LOGGER = Logger.getLogger(QbReport.class.getName());
/**
 * These defaults are static, so the chained constructors of every instance read the same values.
 */
private static boolean oneShotExport = false;
private static boolean exportToMultiPages = false;
protected Vector<SubReportObject> subReports = null;
public Report report;
String subReportPath;
String drilldownPath;
String chartPath;
String imagePath;
private String errorMessage;
private ISpreadSheetModel spreadSheet;
private ISpreadSheetModelListener spreadSheetListener;
private DrillDownNode root = null;
private Object[] colValue = null;
private boolean optimizeMemory;
private boolean isTransposed;
private boolean transposeCol[];
private String filename;
private boolean promptForParamValue = true;
private boolean isEnterpriseServer = true;
private boolean[] selectAllInfo;
private boolean[] needUpdate;

public QbReport() {
	Report r = new Report();
	this.initDrillDownTree(r, null);
	setSubReports(r, new Vector<SubReportObject>());
}

public QbReport(Object parent,byte[] reportData){
		this(parent,reportData,oneShotExport);
	}

public QbReport(QbReport qbreport) {
	this(qbreport,false);
  }

/**
 * The new Report is built from the source report, with reUseTable passed on. The drill-down root
 * and the sub-report Vector are shared by reference, so changes to either list are seen by both
 * objects.
 */
public QbReport(QbReport qbreport,boolean reUseTable){
	// The source is checked before its report field is read.
	if (qbreport == null){
		throw new IllegalArgumentException("Null report object");
	}
	try{
		report = new Report(reUseTable,qbreport.report);
		this.root=qbreport.root;
		subReports = qbreport.subReports;
		report.subReports = subReports;
	}catch(Exception ex){
		errorMessage = IOUtil.getStackTrace(ex);
		throw new IllegalArgumentException(errorMessage);
	}
	if (report == null){
		throw new IllegalArgumentException("Cannot Create Report");
	}
	}

/**
 * Create QbReport Object
 * @param parent The object from the caller class.
 * @param reportData The byte array of the report.
 * @param optimizeMemory optimize memory option. <code>true<code> to enable
 */
public QbReport(Object parent,byte[] reportData,boolean optimizeMemory){
	this(parent,reportData,optimizeMemory,oneShotExport);
	}

/**
 * Create QbReport Object
 * @param parent The object from the caller class.
 * @param reportData The byte array of the report.
 * @param optimizeMemory optimize memory option. <code>true<code> to enable
 * @param multiPageExp multiple pages export option. <code>true<code> to enable
 */
public QbReport(Object parent,byte[] reportData, boolean optimizeMemory,
		boolean multiPageExp){
	Properties props = new Properties();
	// The requested flag goes through ServerMessage.performOptimizeMemory, and the key is added
	// only when that call returns true.
	if(ServerMessage.performOptimizeMemory(optimizeMemory)){
		props.put("optimize memory", "true");
	}
	if(multiPageExp){
		props.put("multi-page export", "true");
	}
	qbReportHelper(parent,reportData,null,props);
}

public QbReport(Object parent,byte[] reportData, Properties props){
	qbReportHelper(parent,reportData,null,props);
}

public QbReport(Object parent,byte[] reportData, Object parameters[], Properties props){
	qbReportHelper(parent,reportData,parameters,props);
}

/**
 * Used to create qbrep with reportdata which contains
 * multiple different db infos.
 * @param parent
 * @param reportData
 * @param parameters
 * @param props
 * @param rptTable The pair for dbname and its database info
 */
public QbReport(Object parent,byte[] reportData, Object parameters[],
		Properties props, Hashtable<String, byte[]> rptTable){
	qbReportHelper(parent,reportData,parameters,props,rptTable);
}


public QbReport(Object parent,int reportType,XMLFileQueryInfo xmlInfo,
		ColInfo[] mapping,String template,boolean sideBySideLayout){
	Properties props = new Properties();
	// Only the side-by-side key is set. Every other option keeps the default of qbReportHelper.
	if(sideBySideLayout){
		props.put("side by side layout", "true");
	}
	qbReportHelper(parent, reportType, xmlInfo, mapping, template, props);
}

/**
 *
 * @param parent
 * @param reportType
 * @param xmlInfo
 * @param mapping
 * @param template
 * @param props <ul><li>key: IReportPropertiesConstants.CROSSTAB_SIDEBYSIDELAYOUT
 * 						              value: "true"/"false". Default value is "false".
 * 				</li></ul>
 */
public QbReport(Object parent,int reportType,XMLFileQueryInfo xmlInfo,
		ColInfo[] mapping,String template,Properties props){
	qbReportHelper(parent, reportType, xmlInfo, mapping, template, props);
}

public QbReport(Object parent,int reportType,EJBInfo ejbInfo,ColInfo[] mapping,
		String template)
	{
	// ejbInfo is dereferenced at once and must not be null.
	this(parent,reportType, ejbInfo.getJNDIName(),ejbInfo.getHomeName(),
			ejbInfo.getRemoteName(), ejbInfo.getSelectedMethodName(),
			ejbInfo.getSelectedMethodParamVal(), ejbInfo.getEnvironment(),
			mapping, template);

}
public QbReport(Object parent,int reportType,String jndiName,String homeName,
		String remoteName,String selectedMethodName,
		Object []selectedMethodParamVal,ColInfo[] mapping,String template)
{
	// No environment is passed for the EJB lookup.
	this(parent,reportType,jndiName,homeName,remoteName,selectedMethodName,
			selectedMethodParamVal, null, mapping, template);
}

public QbReport(Object parent,int reportType,String jndiName,String homeName,
		String remoteName,String selectedMethodName,
		Object []selectedMethodParamVal,
		Hashtable<String,String> environment,ColInfo[] mapping,String template)
{
	this(parent,reportType,jndiName,homeName,remoteName,selectedMethodName,selectedMethodParamVal,
			environment,mapping,template,null);
}

/**
 * @param parent            The parent of this report.
 * @param reportType        The report type
 * @param jndiName          The jndi name of the ejb.
 * @param homeName          the fully qulificated name of the EJB source
 * @param remoteName        the remote name of the EJB source
 * @param selectedMethodName the name of the selected method
 * @param selectedMethodParamVal the value of the parameters being set
 * @param environment       the environment to get the context for EJB
 * @param	mapping         The column mapping.
 * @param template          The template for the report.
 * @param props <ul><li>key: CROSSTAB_SIDEBYSIDELAYOUT
 * 						 value: "true"/"false". Default value is "false".</li>
 * 					<li>key: MULTIPAGEEXPORT
 * 						 value: "true"/"false". Default value is "false".</li>
 * 					<li>key: SORTEDDATA
 * 						 value: "true"/"false". Default value is "false".</li>
 *					<li>key: CROSSTAB_GENERATEGRANDTOTALCOLUMN
 * 						 value: "true"/"false". Default value is "true".</li>
 * 				</ul>
 */
public QbReport(Object parent,int reportType, String jndiName, String homeName, String remoteName, String selectedMethodName,
		 Object []selectedMethodParamVal, Hashtable<String,String> environment,
		 ColInfo[] mapping, String template, Properties props) {
	// parseProperties returns an array indexed by option. Slot 0 is side-by-side layout, 2 is
	// multi-page export, 3 is sorted data, 7 is prompt for parameters, 8 is the cross-tab grand
	// total column and 13 is cross-tab free form. Each slot read here is cast to Boolean.
	Object[] pr = parseProperties(props);
	boolean sideBySideLayout = ((Boolean)pr[0]).booleanValue();
	boolean multiPageExp = ((Boolean)pr[2]).booleanValue();
	boolean sorteddata = ((Boolean)pr[3]).booleanValue();
	boolean generateCrossTabGrandTotalColumn = ((Boolean)pr[8]).booleanValue();
	boolean crossTabFreeForm = ((Boolean)pr[13]).booleanValue();
	// Only the free-form flag comes from the caller. The summary position and formula-in-header
	// options are fixed for reports built from retrieved column data.
	Properties oprops = new Properties();
	oprops.setProperty("crossTabFreeForm", (crossTabFreeForm+"") );
	oprops.setProperty("crossTabSummaryPositionL", "true" );
	oprops.setProperty("crossTabFormulaInHeader", "false" );

	ColData [] colData;
	ServerMessage.setParent(parent);
	try{
		// With no mapping given, the column mapping is read from the template.
		if (mapping == null)
			mapping = LoadReport.getColInfo(template);
		// A retrieval failure is wrapped as an IllegalArgumentException carrying the stack trace
		// text. A null result is rejected just below.
		colData = EJBAccess.retrieveResult(jndiName,homeName,remoteName,selectedMethodName,selectedMethodParamVal, environment);
	}catch(Exception ex){
		errorMessage = IOUtil.getStackTrace(ex);
		throw new IllegalArgumentException(errorMessage);
	}
	if (colData == null){
		throw new IllegalArgumentException("Cannot Create Report");
	}
	// createReport is expected to set the report field, which is checked right after.
	createReport(reportType, colData,mapping,template,sorteddata,sideBySideLayout,false,
	    	     generateCrossTabGrandTotalColumn, null, null,oprops);

	if (report == null){
		throw new IllegalArgumentException("Cannot Create Report");
	}
	// Source details are recorded on the report only once it has been built. sourceData takes one
	// of the source constants of this class.
	report.setExportToMultiPages(multiPageExp);
	report.sourceData=EJBSOURCE;
	report.jndiName = jndiName;
	report.homeName = homeName;
	report.remoteName = remoteName;
	report.selectedMethodName = selectedMethodName;
	report.selectedMethodParamVal = selectedMethodParamVal;
	report.environment = environment;
	}
/**
 *
 * @param parent
 * @param reportType
 * @param soapInfo
 * @param mapping
 * @param template
 * @param props <ul><li>key: IReportPropertiesConstants.CROSSTAB_SIDEBYSIDELAYOUT
 * 						 value: "true"/"false". Default value is "false".
 * 				</li><li>key: IReportPropertiesConstants.SORTEDDATA
 * 						 value: "true"/"false". Default value is "false".
 * 						 </li></ul>
 */
public QbReport(Object parent,int reportType,SOAPQueryFileInfo soapInfo,
		ColInfo[] mapping,String template,Properties props)
{
	Object[] pr = parseProperties(props);
	boolean sideBySideLayout = ((Boolean)pr[0]).booleanValue();
	boolean multiPageExp = ((Boolean)pr[2]).booleanValue();
	boolean sorteddata = ((Boolean)pr[3]).booleanValue();
	boolean promptParam = ((Boolean)pr[7]).booleanValue();
	boolean generateCrossTabGrandTotalColumn = ((Boolean)pr[8]).booleanValue();
	boolean crossTabFreeForm = ((Boolean)pr[13]).booleanValue();

	// Prompting happens only when it is asked for and the query has parameters. A failed prompt is
	// printed and construction goes on with whatever values soapInfo already holds.
	if(promptParam && soapInfo.isParameterized()){
		try {
			// for web service query - prompt user for parameters
			QueryFileInfo.getParameter(soapInfo, false, false, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	Properties oprops = new Properties();
	oprops.setProperty("crossTabFreeForm", (crossTabFreeForm+"") );
	oprops.setProperty("crossTabSummaryPositionL", "true" );
	oprops.setProperty("crossTabFormulaInHeader", "false" );

	ColData [] colData;
	ServerMessage.setParent(parent);
	try{
		if (mapping == null)
			mapping = LoadReport.getColInfo(template);
		colData = SOAPAccess.retrieveResult(soapInfo);
	}catch(Exception ex){
		errorMessage = IOUtil.getStackTrace(ex);
		throw new IllegalArgumentException(errorMessage);
	}
	if (colData == null){
		throw new IllegalArgumentException("Cannot Create Report");
	}

	createReport(reportType, colData,mapping,template,sorteddata,sideBySideLayout,
			false,
			generateCrossTabGrandTotalColumn, null, null, oprops);

	if (report != null){
		report.setExportToMultiPages(multiPageExp);
		report.sourceData=SOAPDATASOURCE;
		report.soapInfo = soapInfo;
		// The query is also kept as dbInfo only when it is parameterized.
		if(soapInfo.isParameterized()){
		  report.dbInfo = soapInfo;
		}
	}else{
		throw new IllegalArgumentException("Cannot Create Report");
	}
	}

/**
 *
 * @param parent
 * @param reportType
 * @param sfQueryInfo
 * @param mapping
 * @param template
 * @param props <ul><li>key: IReportPropertiesConstants.CROSSTAB_SIDEBYSIDELAYOUT
 * 						 value: "true"/"false". Default value is "false".
 * 				</li><li>key: IReportPropertiesConstants.SORTEDDATA
 * 						 value: "true"/"false". Default value is "false".
 * 						 </li></ul>
 */
public QbReport(Object parent, int reportType,
		SalesForceQueryFileInfo sfQueryInfo, ColInfo[] mapping,
		String template, Properties props) {
	Object[] pr = parseProperties(props);
	boolean sideBySideLayout = ((Boolean) pr[0]).booleanValue();
	boolean multiPageExp = ((Boolean) pr[2]).booleanValue();
	boolean sorteddata = ((Boolean) pr[3]).booleanValue();
	boolean promptParam = ((Boolean)pr[7]).booleanValue();
	boolean generateCrossTabGrandTotalColumn = ((Boolean)pr[8]).booleanValue();
	boolean crossTabFreeForm = ((Boolean)pr[13]).booleanValue();

	// The prompt here depends on getInParam() being non-null, while keeping the query as dbInfo
	// depends on isParameterized().
	if (promptParam && sfQueryInfo.getInParam() != null) {
		try {
			// for web service query - prompt user for parameters
			QueryFileInfo.getParameter(sfQueryInfo, false, false, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	Properties oprops = new Properties();
	oprops.setProperty("crossTabFreeForm", (crossTabFreeForm+"") );
	oprops.setProperty("crossTabSummaryPositionL", "true" );
	oprops.setProperty("crossTabFormulaInHeader", "false" );

	ColData[] colData;
	ServerMessage.setParent(parent);
	try {
		if (mapping == null) {
			mapping = LoadReport.getColInfo(template);
		}
		colData = SalesForceAccess.getColData(sfQueryInfo);
	} catch (Exception ex) {
		errorMessage = IOUtil.getStackTrace(ex);
		throw new IllegalArgumentException(errorMessage);
	}
	if (colData == null) {
		throw new IllegalArgumentException("Cannot Create Report");
	}

	createReport(reportType, colData,mapping,template,sorteddata,sideBySideLayout,
			false,
			generateCrossTabGrandTotalColumn, null, null, oprops);

	if (report != null) {
		report.setExportToMultiPages(multiPageExp);
		report.sourceData=SALESFORCESOURCE;
		report.sfQueryInfo = sfQueryInfo;
		if(sfQueryInfo.isParameterized()){
			report.dbInfo = sfQueryInfo;
		}
	}else
		throw new IllegalArgumentException("Cannot Create Report");

}

/**
 *
 * @param parent
 * @param reportType
 * @param excelInfo
 * @param mapping
 * @param template
 * @param props <ul><li>key: IReportPropertiesConstants.CROSSTAB_SIDEBYSIDELAYOUT
 * 						 value: "true"/"false". Default value is "false".</li>
 * 				    <li>key: IReportPropertiesConstants.MULTIPAGEEXPORT
           					 value: "true"/"false". Default value is "false".</li>
 * 					<li>key: IReportPropertiesConstants.SORTEDDATA
 * 						 value: "true"/"false". Default value is "false".</li>
 * 				</ul>
 */
public QbReport(Object parent,int reportType,ExcelFileInfo excelInfo,
		ColInfo[] mapping,String template,Properties props)
	{
	Object[] pr = parseProperties(props);
	boolean sideBySideLayout = ((Boolean)pr[0]).booleanValue();
	boolean multiPageExp = ((Boolean)pr[2]).booleanValue();
	boolean sorteddata = ((Boolean)pr[3]).booleanValue();
	boolean generateCrossTabGrandTotalColumn = ((Boolean)pr[8]).booleanValue();
	boolean crossTabFreeForm = ((Boolean)pr[13]).booleanValue();


	Properties oprops = new Properties();
	oprops.setProperty("crossTabFreeForm", (crossTabFreeForm+"") );
	oprops.setProperty("crossTabSummaryPositionL", "true" );
	oprops.setProperty("crossTabFormulaInHeader", "false" );

	ColData [] colData;
	ServerMessage.setParent(parent);
    	try{
		if (mapping == null)
			mapping = LoadReport.getColInfo(template);
		colData = ExcelAccess.getColData(excelInfo);
	}catch(Exception ex){
		errorMessage = IOUtil.getStackTrace(ex);
		throw new IllegalArgumentException(errorMessage);
	}

		// A null result from the Excel read is rejected, as is a failed report build.
		if (colData != null){
			createReport(reportType, colData, mapping, template,sorteddata,sideBySideLayout,false,
			    	     generateCrossTabGrandTotalColumn, null, null, oprops);
			if (report != null){
				report.setExportToMultiPages(multiPageExp);
				report.sourceData=EXCELSOURCE;
				report.excelInfo=excelInfo;
			}else
				throw new IllegalArgumentException("Cannot Create Report");
		}else
			throw new IllegalArgumentException("Cannot Create Report");
}

public QbReport(Object parent,String fileName){
	this(parent,fileName,false);
	}


public QbReport(Object parent,String fileName,boolean isEnterpriseServer){
		this(parent,fileName,isEnterpriseServer,oneShotExport);
	}

public QbReport(Object parent,String fileName,boolean isEnterpriseServer,boolean optimizeMemory){
	this(parent,fileName,isEnterpriseServer, optimizeMemory,exportToMultiPages);
	}

public QbReport(Object parent,String fileName,boolean isEnterpriseServer,boolean optimizeMemory,boolean multiPageExp){
		this(parent,fileName,isEnterpriseServer, optimizeMemory,exportToMultiPages,false);
	}

public QbReport(Object parent,String fileName,boolean isEnterpriseServer,boolean optimizeMemory,boolean multiPageExp,boolean useBackupData){
		this(parent,fileName,isEnterpriseServer, optimizeMemory, exportToMultiPages,useBackupData,true);
	}

public QbReport(Object parent,String fileName,boolean isEnterpriseServer,boolean optimizeMemory,boolean multiPageExp,boolean useBackupData,boolean promptParamValue){
		this(parent,fileName,isEnterpriseServer, optimizeMemory, multiPageExp,useBackupData,promptParamValue,null);
	}

public QbReport(Object parent,String fileName,boolean isEnterpriseServer,
		boolean optimizeMemory,
		boolean multiPageExp,boolean useBackupData,boolean promptParamValue,String relativeDomainPath){
		Properties p = new Properties();
		if(isEnterpriseServer){
			p.put("enterprise server", "true");
		}
		// The optimize memory key is added only when ServerMessage.performOptimizeMemory approves
		// the requested flag.
		if(ServerMessage.performOptimizeMemory(optimizeMemory)){
			p.put("optimize memory", "true");
		}
		if(multiPageExp){
			p.put("multi-page export", "true");
		}
		if(useBackupData){
			p.put("use backup data", "true");
		}
		// The prompt parameter key is always written, as "true" or "false". The other keys are
		// added only when their option is on.
		if(promptParamValue){
			p.put("prompt parameter", "true");
		}else{
			p.put("prompt parameter", "false");
		}
		// The relative domain path is added only when it is non-empty.
		if(relativeDomainPath!=null && relativeDomainPath.length()>0){
		  p.put("relative domain path",relativeDomainPath);
		}
		qbReportHelper(parent,fileName,null,null,p);
	}

public QbReport(Object parent,String fileName,Object parameters[])
	{
	this(parent,fileName,parameters,null,null);
	}
public QbReport(Object parent,String fileName,Object queryParameters[], Object formulaParameters[])
{
	this(parent,fileName,queryParameters,formulaParameters,null);
}

public QbReport(Object parent,String fileName,Properties props){
	// The casts select the overload that takes query and formula parameter arrays.
	this(parent,fileName,(Object[])null,(Object[])null,props);
	}

public QbReport(Object parent,String fileName,Object[] queryParameters,Object[] formulaParameters,Properties props){
	qbReportHelper(parent, fileName, queryParameters, formulaParameters,props);
}

/**
 * Create report referenced to the fileName<br>
 * @param parent            The parent of this report.
 * @param fileName			The report file name.
 * @param  req              The HttpServletRequest object from the JSP.
 */
public QbReport(Object parent,String fileName,Object req){
	// A null reportData means the report is loaded from fileName.
	this(parent,fileName,null,req);
}

public QbReport(Object parent,String fileName,Object req,int order,Object[] paramValues){
	// The cast picks the overload with a drill-down node. A null node keeps the node from the
	// loaded report.
	this(parent,fileName,null,req,order,paramValues,(DrillDownNode)null);
}

public QbReport(Object parent,String fileName,Object req,int order,Object[] paramValues, DrillDownNode node){
	this(parent,fileName,null,req,order,paramValues,node);
}

/**
 * Create report referenced to the fileName.
 * @param parent            The parent of this report.
 * @param fileName          The report file name.
 * @param reportData 		byte[] of report data.
 * @param req               The HttpServletRequest object from the JSP.
 */
public QbReport(Object parent,String fileName,byte[] reportData,Object req){
	this(parent, fileName, reportData, req,null);
}
/**
 * @param order of the param to be set starting from 0
 * @param paramValues combined String[] array of param values
 */
public QbReport(Object parent,String fileName,byte[] reportData,Object req,int order,Object[] paramValues){
	this(parent, fileName, reportData, req, null, order, paramValues);
}

public QbReport(Object parent,String fileName,byte[] reportData,Object req,int order,Object[] paramValues, DrillDownNode node){
	this(parent, fileName, reportData, req, null, order, paramValues, node);
}

/**
 * Create report referenced to the fileName, or from the supplied
 * byte array report data when a report table is also given.
 * Used to create qbrep with reportdata which contains
 * multiple different db infos.
 * @param parent            The parent of this report.
 * @param fileName          The report file name.
 * @param reportData 		byte[] of report data.
 * @param req               The HttpServletRequest object from the JSP.
 * @param rptTable 			The pair for dbname and its database info
 */
public QbReport(Object parent,String fileName,byte[] reportData,Object req, Hashtable<String, byte[]> rptTable){
	// An order of -1 with no paramValues applies the request values to the whole parameter
	// sequence.
	this(parent,fileName,reportData,req, rptTable, -1, null);
}

public QbReport(Object parent,String fileName,byte[] reportData,Object req,
		Hashtable<String, byte[]> rptTable, int order, Object[] paramValues) {
	this(parent, fileName, reportData, req, rptTable, order, paramValues, null);
}

/**
 * @param parent            The parent of this report.
 * @param fileName          The report file name.
 * @param req               The HttpServletRequest object from the JSP.
 * @param rptTable 			The pair for dbname and its database info
 * @param order of the param to be set starting from 0
 * @param paramValues combined String[] array of param values
 * @param node - DrillDownNode to set as the current node, or null
 */
public QbReport(Object parent,String fileName,byte[] reportData,Object req,
		Hashtable<String, byte[]> rptTable, int order, Object[] paramValues, DrillDownNode node){

	// The request is read before the report is loaded. These values only fill the set chosen by
	// order, or the whole sequence when order is -1.
	Object[] paramValueArr = getParamInput(req);
	ServerMessage.setParent(parent);
	try{
		promptForParamValue = false;
		String securityLevel = getSecurityLevel(req);

		// The byte array is used only when both reportData and rptTable are given. Otherwise the
		// report is loaded from fileName and reportData is ignored.
		if (reportData != null && rptTable!=null) {
			report = loadReportFromByteArray(reportData, null, null, true, false,true, securityLevel, rptTable);
		}else{
			report = loadReportFromFile(fileName, null, null, true, false,true, securityLevel,null,null);
		}

		// A null node leaves the current node that came with the loaded report.
		if(node != null){
			report.currentNode = node;
		}
		//b4 <setParameterValues>, need to check if order is set
		int ct = 0;
		OrderedParameterSet allPromptParams = getReportObj().getParametersInSequence();
		// Each parameter set before index order takes its values from paramValues in turn, and ct
		// is the running offset. With sets of sizes 2 and 3 and order 2, set 0 gets
		// paramValues[0..1] and set 1 gets paramValues[2..4]. paramValues must hold at least that
		// many entries. When order is -1 or 0 the loop does not run, so paramValues may be null.
		for (int i = 0; i < order; i++) {
			Parameters parameters = allPromptParams.getParamsAt(i);
			// The preview security level stays null while parameter values are applied. It is
			// restored only after the last set has been filled.
			report.setPreviewSecurityLevel(null);
			Parameters allParams = getReportObj().getParametersInSequence().getParamsAt(i);
			Object[] paramValue = new Object[allParams.size()];
			for(int j = 0; j < paramValue.length; j++){
				paramValue[j] = paramValues[j + ct];
			}
			ct += paramValue.length;
			setParameterValues(parameters, allParams, paramValue, false);
		}
		Parameters parameters = allPromptParams;
		// An order of -1 means the request values go to the whole parameter sequence. An order of
		// 0 or more means only the set at that index gets them.
		if(order > -1){
			parameters = allPromptParams.getParamsAt(order);
		}
		report.setPreviewSecurityLevel(null);
		Parameters allParams = getReportObj().getParametersInSequence();
		if(order > -1){
			allParams = ((OrderedParameterSet)allParams).getParamsAt(order);
		}
		// The values read from the request at the start of the constructor go to the current set,
		// after all the earlier sets are filled from paramValues.
		setParameterValues(parameters, allParams, paramValueArr);
		report.setPreviewSecurityLevel(securityLevel);
	}catch(Exception ex){
		// Every failure during loading or parameter setup comes out as an IllegalArgumentException
		// whose message is the full stack trace, which is also kept in errorMessage.
		errorMessage = IOUtil.getStackTrace(ex);
		throw new IllegalArgumentException(errorMessage);
	}
	if (report == null){
		throw new IllegalArgumentException("Cannot Create Report");
	}
	}

public QbReport(Object parent,int reportType,IDatabaseInfo dbinfo,
		ColInfo[] mapping,String template)
	{
	this(parent,reportType,dbinfo,mapping,template,false);
	}

public QbReport(Object parent,int reportType,IDatabaseInfo dbinfo,
		ColInfo[] mapping,String template,
		boolean sideBySideLayout)
 {
	this(parent,reportType,dbinfo,mapping,template,false,isForExportOnly());
	}

/**
 * @deprecated This constructor is deprecated. Please combine it by providing
 * IReportPropertiesConstants.SIDEBYSIDELAYOUT and use it with constructor QbReport(Object
 * parent,int reportType,IDatabaseInfo dbinfo,ColInfo[] mapping,String template,Properties props)
 * which is the single shortest constructor.
 */
@Deprecated
public QbReport(Object parent,int reportType,IDatabaseInfo dbinfo,
		ColInfo[] mapping,String template,
		boolean sideBySideLayout,boolean optimizeMemory)
 {
	this(parent,reportType,dbinfo,mapping,template,false,optimizeMemory,exportToMultiPages);
	}

public QbReport(Object parent,int reportType,IDatabaseInfo dbinfo,
		ColInfo[] mapping,String template,Properties props)
{
	qbReportHelper(parent, reportType, dbinfo, mapping, template, props);
}

public QbReport(Object parent,int reportType,IDatabaseInfo dbinfo,
		ColInfo[] mapping,String template,
		boolean sideBySideLayout,boolean optimizeMemory,boolean multiPageExp)
{
	Properties props = new Properties();
	if(sideBySideLayout){
			props.put("side by side layout", "true");
	}
	if(ServerMessage.performOptimizeMemory(optimizeMemory)){
		props.put("optimize memory", "true");
	}
	if(multiPageExp){
		props.put("multi-page export", "true");
	}
	qbReportHelper(parent, reportType, dbinfo, mapping, template, props);
}

public QbReport(Object parent,int reportType,String dataFile,
		ColInfo[] mapping,String template)
 {
	this(parent,reportType,dataFile,mapping,template,false);
	}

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
      if (reportType != CROSSTAB && reportType != SUMMARY && reportType != COLUMNAR)
         throw new IllegalArgumentException("Illegal report type");

      // File type 10 marks an OLAP source. No data file or column mapping is used, and the
      // connection string is the only connection form given.
      qbReportHelper(parent, reportType, OLAPRESULTSET, null, null, template, props, null,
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
      if (reportType != CROSSTAB && reportType != SUMMARY && reportType != COLUMNAR)
         throw new IllegalArgumentException("Illegal report type");

      // This form passes uri, datasource and catalog and leaves the connection string null. The
      // helper gets exactly one way to reach the server.
      qbReportHelper(parent, reportType, OLAPRESULTSET, null, null, template, props, null,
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
      if (reportType != CROSSTAB && reportType != SUMMARY && reportType != COLUMNAR)
         throw new IllegalArgumentException("Illegal report type");

      // A result set already fetched is handed over, so every connection argument stays null.
      qbReportHelper(parent, reportType, OLAPRESULTSET, null, null, template, props, olapRS,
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
      if (reportType != CROSSTAB && reportType != SUMMARY && reportType != COLUMNAR)
         throw new IllegalArgumentException("Illegal report type");

      qbReportHelper(parent, reportType, OLAPRESULTSET, null, null, template, props, null,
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
      if (reportType != CROSSTAB && reportType != SUMMARY && reportType != COLUMNAR)
         throw new IllegalArgumentException("Illegal report type");

      qbReportHelper(parent, reportType, OLAPRESULTSET, null, null, template, props, null,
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
      if (reportType != CROSSTAB && reportType != SUMMARY && reportType != COLUMNAR)
         throw new IllegalArgumentException("Illegal report type");

      qbReportHelper(parent, reportType, OLAPRESULTSET, null, null, template, props, olapRS,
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

    /**
     *
     * Helper function used to create QbReport object.
     * @param parent  -parent object of the client application
     * @param fileName  -report file name
     * @param queryParameters for a query object
     * @param formulaParameters for a formula object
     * @param props  -prorperties for the report
     * @exception throws IllegalArgumentException
     */
    private void qbReportHelper(Object parent, String fileName,
            Object[] queryParameters, Object[] formulaParameters, Properties props) {
        filename = fileName;
        Object[] pr = parseProperties(props);
        optimizeMemory = ServerMessage.performOptimizeMemory(((Boolean) pr[1]).booleanValue());
        boolean multiPageExp = ((Boolean) pr[2]).booleanValue();
        String securityLevel = (String) pr[4];
        isEnterpriseServer = ((Boolean) pr[5]).booleanValue();
        boolean useBackupData = ((Boolean) pr[6]).booleanValue();
        boolean promptParamValue = ((Boolean) pr[7]).booleanValue();
        String relativeDomainPath = (String) pr[12];
        ServerMessage.setParent(parent);
        try {
            promptForParamValue = promptParamValue;
            Vector qParameters = null;
            if (queryParameters != null) {
                qParameters = new Vector();
                qParameters.addElement(queryParameters);
            }
            Vector fParameters = null;
            if (formulaParameters != null) {
                fParameters = new Vector();
                fParameters.addElement(formulaParameters);
            }

            report = loadReportFromFile(fileName,
                    qParameters, fParameters, useBackupData ? true : isEnterpriseServer,
                    optimizeMemory, useBackupData,
                    securityLevel, relativeDomainPath, null);
            report.setExportToMultiPages(multiPageExp);
            if (!useBackupData &&
                    report.getOriginalSourceData() > 0) {
                errorMessage = "Failed to get data from data source!";
            }
            report.setFileName(filename);
        } catch (Exception ex) {
            errorMessage = IOUtil.getStackTrace(ex);
            throw new IllegalArgumentException(errorMessage);
        }
        if (report == null) {
            throw new IllegalArgumentException("Cannot Create Report");
        }
    }

    /**
     * @param values array for representing all parameter values
     */
    public void setParameterValues(Parameters parameters, Object[] values)
            throws Exception {
        setParameterValues(parameters, parameters, values);
    }


    public void setParameterValues(Parameters parameters, Object[] values, boolean[] selectAllInfo, boolean[] needUpdate)
            throws Exception {
        this.selectAllInfo = selectAllInfo;
        this.needUpdate = needUpdate;
        setParameterValues(parameters, parameters, values);
    }

    public void setParameterValues(Parameters parameters, Object[] values, boolean[] selectAllInfo)
            throws Exception {
        this.selectAllInfo = selectAllInfo;
        setParameterValues(parameters, parameters, values);
    }

    public void setParameterValues(Parameters parameters, Parameters allParams, Object[] values)
            throws Exception {
        setParameterValues(parameters, allParams, values, true);
    }


    /**
     *
     * Utility function used to set value to individual
     *  parameter objects
     * @param parameters  Object representing the parameter passsed in
     * @param allParams  Specifies the parameter to be set
     * @param values  Specifie the values to be set in parameter object
     * specified in first agument parameters
     * @param refresh  whether to refresh the report with the original data afterwards
     * @exception throws Exception
     */
    public void setParameterValues(Parameters parameters, Parameters allParams, Object[] values, boolean refresh)
            throws Exception {
        boolean needRefresh = false;

        if (needUpdate == null && selectAllInfo != null) {
            int len = selectAllInfo.length;
            needUpdate = new boolean[len];
            for (int cnt = 0; cnt < len; cnt++) {
                needUpdate[cnt] = true;
            }
        }

        if (values != null) {
            if (parameters.size() != values.length) {
                System.out.println("unequal parameter size: drilldown must have parameterized sub report");
            }
            for (int i = 0; i < allParams.size() && i < values.length; i++) {
                Param param = allParams.get(i);
                Parameters ps = parameters.get(param.name());
                if (ps != null && ps.size() > 0) {
                    if (values[i] != null) {
                        String dateFormat = param.getDateFormat();
                        if (param.isMapToColumn()) {
                            dateFormat = null;
                        }
                        if (!param.isFormulaParam() && param.multiValue()) {
                            String[] temp = (String[]) values[i];
                            if (!param.isMapToColumn() && temp.length <= 1) {
                                values[i] = QbUtil.parseMultiValues(((String[]) values[i])[0]);
                            }
                            param.setValues(ReportUtil.getMultiValueObject(param.getSqlType(),
                                            (String[]) values[i], dateFormat));
                            if (selectAllInfo != null) {
                                if (needUpdate[i]) {
                                    if (selectAllInfo[i]) {
                                        param.setValue("SELECT_-_ALL_-_MULTIPLE_-_VALUES");
                                    } else {
                                        param.setValue("NOT_-_SELECT_-_ALL_-_MULTIPLE_-_VALUES");
                                    }
                                }
                            }
                        } else {
                            String[] temp = (String[]) values[i];
                            // three entries are month, day and year of a date
                            if (temp.length == 3) {
                                if (temp[2] == null || temp[2].equals("")) {
                                    temp[2] = "2003";
                                }
                                String date = temp[0] + "/" + temp[1] + "/" + temp[2];
                                param.setValue(ReportUtil.getValueObject(param.getSqlType(), date, "MM/dd/yyyy"));
                            } else if (param instanceof QueryParam &&
                                    ((QueryParam) param).findParam().isAllOptionEnabled() &&
                                    ((QueryParam) param).findParam().getAllOptionLabel().equals(temp[0])) {
                                QueryInParam qip = ((QueryParam) param).findParam();
                                param.setValue(qip.getAllOptionLabel());
                            } else {
                                param.setValue(ReportUtil.getValueObject(param.getSqlType(), temp[0], dateFormat));
                            }
                        }
                        param.getReport().setSubReportParamValues(param);
                        report.setSubReportParamValues(param);
                    }
                }
                needRefresh = refresh;
            }
        }
        if (needRefresh) {
            refreshWithOriginalData();
        }
    }

    private String getSecurityLevel(Object reqObj) {
        Method getParamValsMethod = null;
        Object returnObj = null;
        String securityLevel = null;
        try {
            getParamValsMethod =
                    reqObj.getClass().getMethod("getParameterValues",
                            new Class[]{java.lang.String.class});
            returnObj =
                    getParamValsMethod.invoke(reqObj, new Object[]{"SecurityLevel"});
            if (returnObj != null) {
                securityLevel = ((String[]) returnObj)[0];
            }
        } catch (NoSuchMethodException ne) {
            ne.printStackTrace();
        } catch (IllegalAccessException ae) {
            ae.printStackTrace();
        } catch (InvocationTargetException ie) {
            ie.printStackTrace();
        }
        return securityLevel;
    }

    public Object[] getParamInput(Object reqObj) {
        int paramSetSize = 0;
        Class reqClass = null;
        Method getParamValsMethod = null;
        Object returnObj = null;
        Object[] paramValueArr = null;
        try {
            reqClass = reqObj.getClass();
            getParamValsMethod = reqClass.getMethod("getParameterValues",
                    new Class[]{java.lang.String.class});
            returnObj = getParamValsMethod.invoke(reqObj,
                    new Object[]{"paramSetSize"});
            if (returnObj != null) {
                paramSetSize = Integer.valueOf(((String[]) returnObj)[0]).intValue();
            }
            paramValueArr = new Object[paramSetSize];
            selectAllInfo = new boolean[paramSetSize];
            for (int i = 0; i < paramSetSize; i++) {
                getParamValsMethod = reqClass.getMethod("getParameterValues",
                        new Class[]{java.lang.String.class});
                returnObj = getParamValsMethod.invoke(reqObj,
                        new Object[]{"paramValue_" + i});
                paramValueArr[i] = returnObj;
                returnObj = getParamValsMethod.invoke(reqObj,
                        new Object[]{"paramValue_" + i + "_SelectAll"});
                if (returnObj != null) {
                    if (((String[]) returnObj)[0].equals("true")) {
                        selectAllInfo[i] = true;
                    } else {
                        selectAllInfo[i] = false;
                    }
                }
            }
        } catch (NoSuchMethodException ne) {
            ne.printStackTrace();
        } catch (IllegalAccessException ae) {
            ae.printStackTrace();
        } catch (InvocationTargetException ie) {
            ie.printStackTrace();
        }
        return paramValueArr;
    }

    public void setSubReportParameters(Object req) {
        report.setSubReportParameters(req);
    }

    /**
     * Helper that takes a report type and properties as
     * arguments and generates the report.
     * @param parent  -parent object of the client application
     * @param reportType  -CROSSTAB_REPORT
     * LIST_REPORT
     * GRAPH_REPORT
     * GANTT_REPORT
     * @param dbinfo   Specify the database Information that will be used
     *  by the application
     * @param mapping  Specify the column mapping information that will be
     * used to create the report
     * @param template  Specify the Template file name to create report.
     * The template file specifies the look of the report
     * @param props     Specify report properties
     * @exception throws IllegalArgumentException
     */
    private void qbReportHelper(Object parent, int reportType,
            IDatabaseInfo dbinfo,
            ColInfo[] mapping, String template, Properties props) {
        Object[] pr = parseProperties(props);
        boolean sideBySideLayout = ((Boolean) pr[0]).booleanValue();
        optimizeMemory = ServerMessage.performOptimizeMemory(((Boolean) pr[1]).booleanValue());
        boolean multiPageExp = ((Boolean) pr[2]).booleanValue();
        boolean sorteddata = ((Boolean) pr[3]).booleanValue();
        promptForParamValue = true;
        promptForParamValue = ((Boolean) pr[7]).booleanValue();
        boolean generateCrossTabGrandTotalColumn = ((Boolean) pr[8]).booleanValue();
        String reportStyle = (String) pr[9];
        try {
            if (mapping == null)
                mapping = LoadReport.getColInfo(template);
            if ((dbinfo instanceof DBInfoBasic &&
                    ((DBInfoBasic) dbinfo).isUseJNDIDataSource()) == false) {
                if (isUncompleteDBInfo(dbinfo))
                    dbinfo = ReportUtil.cast(fillDBInfo(dbinfo,
                            LoadReport.getDBInfoBasic(template)));
            }
            createFromIDatabaseInfo(parent, reportType, dbinfo,
                    mapping, template,
                    false, sideBySideLayout, optimizeMemory,
                    multiPageExp, sorteddata, generateCrossTabGrandTotalColumn,
                    !promptForParamValue, props);
            if (report != null && reportStyle != null) {
                report.applyStyle(reportStyle);
            }
        }
        catch (Exception ex) {
            errorMessage = IOUtil.getStackTrace(ex);
            throw new IllegalArgumentException(errorMessage);
        }
        if (report == null) {
            throw new IllegalArgumentException("Cannot Create Report");
        }
    }

    boolean isUncompleteDBInfo(sellerio.common.util.IDatabaseInfo dbInfo) {
        if (dbInfo == null)
            return true;
        if (dbInfo.getConnection() != null)
            return false;
        return dbInfo.getQuery() == null ||
               dbInfo.getDriverName() == null ||
               dbInfo.getQuery() == null ||
               dbInfo.getPassword() == null ||
               dbInfo.getURLString() == null ||
               dbInfo.getUserID() == null;
    }


    // Fills the missing connection settings of dbInfo from _dbInfo
    sellerio.common.util.IDatabaseInfo fillDBInfo(sellerio.common.util.IDatabaseInfo dbInfo,
            sellerio.common.util.IDatabaseInfo _dbInfo) {
        if (dbInfo == null) {
            return _dbInfo;
        }
        String query = dbInfo.getQuery();
        if (query == null)
            query = _dbInfo.getQuery();

        String driver = dbInfo.getDriverName();
        if (driver == null)
            driver = _dbInfo.getDriverName();
        String password = dbInfo.getPassword();
        if (password == null)
            password = _dbInfo.getPassword();

        String url = dbInfo.getURLString();
        if (url == null)
            url = _dbInfo.getURLString();

        String userID = dbInfo.getUserID();
        if (userID == null)
            userID = _dbInfo.getUserID();
        if (dbInfo instanceof IQueryFileInfo) {
            SimpleQueryFileInfo sInfo = new SimpleQueryFileInfo(
                    url, driver, userID, password, query);
            sInfo.setInParam(((IQueryFileInfo) dbInfo).getInParam());
            return sInfo;
        }
        return new DBInfo(url, driver, userID, password, query);
    }

    /**
     * Helper that creates the report from a query file, a data file
     * or an OLAP result set.
     * @param parent  -parent object of the client application
     * @param reportType  -CROSSTAB_REPORT
     * LIST_REPORT
     * GRAPH_REPORT
     * GANTT_REPORT
     * @param fileType  -1 for a query file, 0, 2 or 3 for a data file,
     * 10 for an OLAP result set
     *
     * @param filename   Source filename from which user wants to load data.
     * It will be a query file if fileType is a query file.
     * @param mapping  Specify the column mapping information that will be
     * used to create the report
     * @param template  Specify the Template file name to create report.
     * The template file specifies the look of the report
     * @param props     Specify report properties
     * @param olapRS
     * @param connectionString
     * @param MDXQuery
     * @param uri
     * @param datasource
     * @param catalog
     * @param aggrValForValueCol
     * @param rowBreakAggrIncluded
     * @param colBreakAggrIncluded
     */
    private void qbReportHelper(Object parent, int reportType, int fileType,
            String filename, ColInfo[] mapping, String template, Properties props,
            sellerio.common.util.IOLAPResultSet olapRS, String connectionString,
            String MDXQuery, String uri, String datasource,
            String catalog, short aggrValForValueCol,
            boolean[] rowBreakAggrIncluded, boolean[] colBreakAggrIncluded) {
        Object[] pr = parseProperties(props);
        boolean sideBySideLayout = ((Boolean) pr[0]).booleanValue();
        boolean multiPageExp = ((Boolean) pr[2]).booleanValue();
        boolean sorteddata = ((Boolean) pr[3]).booleanValue();
        boolean generateCrossTabGrandTotalColumn = ((Boolean) pr[8]).booleanValue();
        String reportStyle = (String) pr[9];

        try {
            if (mapping == null && fileType != OLAPRESULTSET) {
                mapping = LoadReport.getColInfo(template);

            }

            if (fileType == QUERYFILE) {
                QueryFileInfo info = QueryFileInfo.readFile(filename);
                createFromIDatabaseInfo(parent, reportType,
                        info,
                        mapping, template,
                        false, sideBySideLayout,
                        false, multiPageExp, sorteddata, generateCrossTabGrandTotalColumn, false, props);
                report.queryFilename = filename;
            } else if (fileType == DATAFILE ||
                    fileType == XMLFILE ||
                    fileType == CLASSFILE) {
                // data file type passed on to createFromDataFile
                int tmp = DATAFILESOURCE;
                if (fileType == CLASSFILE)
                    tmp = CLASSFILESOURCE;
                else if (fileType == XMLFILE)
                    tmp = QUADBASEXMLFILESOURCE;

                createFromDataFile(parent, reportType,
                        filename,
                        null, mapping,
                        template, sideBySideLayout, tmp, sorteddata, generateCrossTabGrandTotalColumn, props);
                if (report != null)
                    report.setExportToMultiPages(multiPageExp);
            } else if (fileType == OLAPRESULTSET) {
                createFromOLAPResultSet(parent, reportType,
                        olapRS, connectionString, MDXQuery, uri, datasource, catalog,
                        template, generateCrossTabGrandTotalColumn, props, aggrValForValueCol,
                        rowBreakAggrIncluded, colBreakAggrIncluded);
                if (report != null)
                    report.setExportToMultiPages(multiPageExp);
            } else {
                throw new IllegalArgumentException("Illegal fileType");
            }
            if (report == null) {
                throw new IllegalArgumentException("Cannot Create Report");
            }
            if (reportStyle != null) {
                report.applyStyle(reportStyle);
            }
        }
        catch (Exception ex) {
            throw new IllegalArgumentException(ex.toString());
        }
        return;
    }

    private void createFromIDatabaseInfo(Object parent, int reportType,
            sellerio.common.util.IDatabaseInfo dbinfo,
            ColInfo[] mapping, String template,
            boolean useDefaults, boolean sideBySideLayout, boolean optimizeMemory) throws Exception {
        createFromIDatabaseInfo(parent, reportType,
                dbinfo,
                mapping, template,
                useDefaults, sideBySideLayout, optimizeMemory,
                exportToMultiPages, false);
    }

    private void createFromIDatabaseInfo(Object parent, int reportType,
            sellerio.common.util.IDatabaseInfo dbinfo,
            ColInfo[] mapping, String template,
            boolean useDefaults, boolean sideBySideLayout, boolean optimizeMemory,
            boolean multiPageExp, boolean u_sorteddata) throws Exception {
        createFromIDatabaseInfo(parent, reportType,
                dbinfo, mapping, template,
                useDefaults, sideBySideLayout, optimizeMemory,
                multiPageExp, u_sorteddata, true);
    }

    private void createFromIDatabaseInfo(Object parent, int reportType,
            sellerio.common.util.IDatabaseInfo dbinfo,
            ColInfo[] mapping, String template,
            boolean useDefaults, boolean sideBySideLayout, boolean optimizeMemory,
            boolean multiPageExp, boolean u_sorteddata,
            boolean generateCrossTabGrandTotalColumn) throws Exception {
        createFromIDatabaseInfo(parent, reportType,
                dbinfo, mapping, template,
                useDefaults, sideBySideLayout, optimizeMemory,
                multiPageExp, u_sorteddata, generateCrossTabGrandTotalColumn, false, null);
    }

    private void createFromIDatabaseInfo(Object parent, int reportType,
            sellerio.common.util.IDatabaseInfo dbinfo,
            ColInfo[] mapping, String template,
            boolean useDefaults, boolean sideBySideLayout, boolean optimizeMemory,
            boolean multiPageExp, boolean u_sorteddata,
            boolean generateCrossTabGrandTotalColumn, boolean isEntpServer, Properties props) throws Exception {
        ColData[] colData;
        QueryFileInfo queryFileInfo;
        boolean sorteddata;
        ServerMessage.setParent(parent);
        Object[] res = setColData(u_sorteddata, dbinfo, mapping, useDefaults, reportType, optimizeMemory, isEntpServer);
        colData = (ColData[]) res[0];
        queryFileInfo = (QueryFileInfo) res[1];
        sorteddata = ((Boolean) res[2]).booleanValue();
        createReport(reportType, colData,
                mapping, template, sorteddata,
                sideBySideLayout, optimizeMemory, generateCrossTabGrandTotalColumn, null, null, props);
        if (report == null)
            throw new IllegalArgumentException("Cannot create the report");
        report.sourceData = DATABASESOURCE;
        report.dbInfo = new DBInfo(dbinfo);
        report.setExportToMultiPages(multiPageExp);
        report.queryFilename = null;
        if (dbinfo instanceof IQueryFileInfo) {
            report.setQueryFileInfo(queryFileInfo);
            report.dbInfo = queryFileInfo;
        } else {
            report.setQueryFileInfo(null);
        }
    }

	/**
	 * Keeps report in step with edits to the bound spreadsheet model.
	 */
	class CSpreadSheetListener implements ISpreadSheetModelListener {

		@Override
		public void spreadSheetChanged(SpreadSheetModelEvent e) {
			// Events from any sheet other than the bound one are ignored.
			if (e.getSource() != spreadSheet) {
				return;
			}
			int row = e.getRow();
			int col = e.getColumn();
			if (row > 0 && col > 0) {
				// Header edits (row 0 or column 0) rebuild the whole data set; other cells map to
				// one record, e.g. row 2, column 3 on a 4-column sheet gives rowId (2-1)*4+3-1 =
				// 6.
				int rowId = (row - 1) * spreadSheet.getColumnCount() + col - 1;
				Object[] rec = report.getRecord(rowId);
				// The third element of a record holds the cell value.
				rec[2] = spreadSheet.getValueAt(row, col);
				report.setRecord(rec, rowId);
			} else {
				Report newReport = null;
				try {
					newReport = report.setNewData(ColData
							.getColData(spreadSheet));
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				// A failed rebuild leaves the previous report in place.
				if (newReport != null) {
					report = newReport;
				}
			}
		}
	}

	/*
	 * This takes in mapping info and call retrieveResult to return a colData[]
	 *
	 * @param u_sorteddata indicates if the mapping is already sorted.
	 *
	 * @param dbinfo is the IDatabaseInfo
	 *
	 * @param mapping the column mapping information to use
	 *
	 * @param useDefaults indicates if use default values for param
	 *
	 * @param optimizeMemory indicates if optimize memory when running the query.
	 *
	 * @param isEntpServer indicates if the connection is an Enterprise connection.
	 */
	private Object[] setColData(boolean u_sorteddata, sellerio.common.util.IDatabaseInfo dbinfo,
			ColInfo[] mapping, boolean useDefaults, int reportType,
			boolean optimizeMemory, boolean isEntpServer) throws Exception {
		// ServerMessage decides the effective flag, so the caller's value is only a request.
		optimizeMemory = ServerMessage
				.performOptimizeMemory(optimizeMemory);
		ColData[] colData = null;
		QueryFileInfo queryFileInfo = null;
		boolean sorteddata = false;
		if (dbinfo instanceof IQueryFileInfo) {
			// Query-file sources never run with memory optimization.
			optimizeMemory = false;
			// The transformed, pre-sorted query is tried whenever no report exists yet; otherwise
			// only for types 1 to 3 when the data is unsorted, the report does not keep source
			// order and nothing is transposed.
			if (report == null
					|| (!report.isKeepDataSourceOrder() && !u_sorteddata && (reportType == SUMMARY
							|| reportType == CROSSTAB || reportType == MASTERDETAILS)
							&& !isTransposed)) {
				try {
					String sqlstr = dbinfo.getQuery();

					// Transform sqlstr based on the mapping
					sqlstr = TransformQuery.transform(sqlstr, mapping);

					// convert ReportUtil.CQueryInParam to QueryInParam
					IQueryInParam[] inParam = ReportUtil.getInParam(dbinfo);
					QueryInParamSet paramSet = null;
					if (inParam != null) {
						QueryInParam[][] paramInSeq = null;
						// get a converted version.
						IQueryInParam[][] oldParamInSeq = ReportUtil
								.getParamInSequence(dbinfo);
						if (oldParamInSeq != null) {
							paramInSeq = new QueryInParam[oldParamInSeq.length][oldParamInSeq.length];
						}

						// do make parameter map.
						int nInParam = inParam.length;
						QueryInParam[] tempIn = new QueryInParam[nInParam];
						int[][] inParamMap = QueryInParamSet
								.makeParamMap(sqlstr);
						for (int i = 0; i < nInParam; i++) {
							// make a new QueryInParam[] for the parameter set
							IQueryInParam currIn = inParam[i];
							if (currIn instanceof IQueryMultiValueInParam) {
								tempIn[i] = new QueryMultiValueInParam(
										inParamMap[i], currIn.getParamName(),
										currIn.getPromptName(), currIn
												.isMapToColumn(), currIn
												.getTableName(), currIn
												.getColumnName(), currIn
												.getSqlType(), currIn
												.getDefaultValue(), currIn
												.getValue(),
										((IQueryMultiValueInParam) currIn)
												.getValues());
							} else {
								tempIn[i] = new QueryInParam(inParamMap[i],
										currIn.getParamName(), currIn
												.getPromptName(), currIn
												.isMapToColumn(), currIn
												.getTableName(), currIn
												.getColumnName(), currIn
												.getSqlType(), currIn
												.getDefaultValue(), currIn
												.getValue());
							}
							if (currIn instanceof QueryInParam) {
								tempIn[i]
										.setSqlSelect(((QueryInParam) currIn)
												.getSqlSelect());
							}
							if (currIn instanceof QueryInParam) {
								tempIn[i]
										.setSqlSelect(((QueryInParam) currIn)
												.getSqlSelect());
								tempIn[i]
										.setDefaultSql(((QueryInParam) currIn)
												.getDefaultSql());
							}
							if (currIn instanceof sellerio.datasource.util.QueryInParam) {
								tempIn[i]
										.setSqlSelect(((sellerio.datasource.util.QueryInParam) currIn)
												.getSqlSelect());
								tempIn[i]
										.setDefaultSql(((sellerio.datasource.util.QueryInParam) currIn)
												.getDefaultSql());
							}
							if (currIn instanceof ReportUtil.CQueryInParam) {
								tempIn[i]
										.setSqlSelect(((ReportUtil.CQueryInParam) currIn)
												.getSqlSelect());
								tempIn[i]
										.setDefaultSql(((ReportUtil.CQueryInParam) currIn)
												.getDefaultSql());
							}
							if (currIn instanceof ICustomParameterDateFormat) {
								tempIn[i]
										.setDateFormat(((ICustomParameterDateFormat) currIn)
												.getDateFormat());
							}

							// Do the default value if needed.
							if (useDefaults) {
								// QueryInParams use a different DefaultValue
								// signature. As such, we have to handle it
								// separately.
								if (currIn instanceof QueryInParam) {
									tempIn[i]
											.setValue(((QueryInParam) currIn)
													.getDefaultValue((QueryFileInfo) dbinfo));
								} else {
									tempIn[i].setValue(currIn.getDefaultValue());
								}
							}

							// Prompt groups are matched to the converted parameter by name; jct
							// advances only for groups that contain the name, and repeats within a
							// group fill successive slots.
							if (oldParamInSeq != null) {
								int jct = 0;
								for (IQueryInParam[] element : oldParamInSeq) {
									int kct = 0;
									for (IQueryInParam element2 : element) {
										if (element2.getParamName().equals(
												tempIn[i].getParamName())) {
											paramInSeq[jct][kct] = tempIn[i];
											kct++;
										}
									}
									if (kct > 0) {
										jct++;
									}
								}
							}
						}
						paramSet = new QueryInParamSet(tempIn);
						paramSet.setParameterInPromptSequence(paramInSeq);
					}

					DBInfoBasic dbbasic = new DBInfoBasic(dbinfo);
					dbbasic.setQuery(sqlstr);

					queryFileInfo = new QueryFileInfo("EspressReport",
							7004, dbbasic, paramSet);
					colData = DBAccess.retrieveResult(QueryFileInfo
							.getDBAccessParameter(queryFileInfo,
									!promptForParamValue), queryFileInfo, true,
							false, null, null, null, optimizeMemory);

					sorteddata = true;
				} catch (Exception ex) {
					// Can't do anything meaningful here just log the
					// error and construct the colData otherwise
					LOGGER.log(java.util.logging.Level.FINEST, ex.getMessage());
				}
			}

			// Fallback for query files: original query, defaults set on the QueryFileInfo's own
			// parameters, and the transpose settings applied during the fetch.
			if (!sorteddata) {
				// Use queryFileInfo
				queryFileInfo = new QueryFileInfo((IQueryFileInfo) dbinfo);
				if (useDefaults) {
					IQueryInParam[] inParam = queryFileInfo.getInParam();
					for (IQueryInParam element : inParam) {
						if (element != null) {
							// QueryInParams use a different DefaultValue
							// signature. As such, we have to handle it
							// separately.
							if (element instanceof QueryInParam) {
								element
										.setValue(((QueryInParam) element)
												.getDefaultValue(queryFileInfo));
							} else {
								element.setValue(element.getDefaultValue());
							}
						}
					}
				}

				colData = DBAccess.retrieveResult(QueryFileInfo
						.getDBAccessParameter(queryFileInfo,
								!promptForParamValue), queryFileInfo, true,
						isTransposed, transposeCol, null, null, optimizeMemory);
			}
		} else {
			if ((!u_sorteddata && (reportType == SUMMARY || reportType == CROSSTAB))
					&& !isTransposed) {
				try {
					String sqlstr = dbinfo.getQuery();
					String origQuery = sqlstr;
					DBInfoBasic tempdbInfo = null;
					String newQuery = null;

					// One-shot crosstab: the distinct "Col Header" values are fetched into
					// colValue first, then the crosstab query runs; a null result throws and ends
					// in the plain fetch below.
					if (reportType == CROSSTAB && optimizeMemory
							&& TransformQuery.isValidQuery(sqlstr, mapping)) {
						// Transform sqlstr based on the mapping
						newQuery = TransformQuery.transformDistCol(sqlstr,
								mapping);
						sqlstr = TransformQuery.transformCrossTab(sqlstr,
								mapping);

						// Get the distinct value for "Col Header" column
						tempdbInfo = new DBInfoBasic(dbinfo);
						tempdbInfo.setQuery(newQuery);
						ColData[] distCol = DBInfo
								.getColData(tempdbInfo, false,
										(boolean[]) null, 0, -1, optimizeMemory);
						colValue = QbUtil.toArray(distCol[0].getDataSet());
						if(colValue == null)
						  throw new Exception("No valid column value is found for one shot crosstab.");
					} else {
						// Transform sqlstr based on the mapping
						sqlstr = TransformQuery.transform(sqlstr, mapping);
					}

					// At most two attempts: the transformed query first, then the original one; a
					// second failure is rethrown to the outer catch, which leaves sorteddata false
					// so the plain fetch below runs.
					boolean retried = false;
					while (true) {
						try {
							ColData[] colData2 = null;
							tempdbInfo = new DBInfoBasic(dbinfo);
							tempdbInfo.setQuery(sqlstr);
							if ((optimizeMemory && reportType != CROSSTAB)
									|| (reportType == CROSSTAB
											&& optimizeMemory && TransformQuery
											.isValidQuery(sqlstr, mapping))) {
								colData2 = DBInfo.getColData(tempdbInfo, false,
										(boolean[]) null, 0, 0, optimizeMemory);
							} else {
								colData2 = DBInfo.getColData(tempdbInfo, false,
										(boolean[]) null, 0, -1, optimizeMemory);
							}
							colData = colData2;
							sorteddata = true;
							// After a retry with the original query the crosstab transform no
							// longer applies, so the data is marked unsorted and fetched again
							// below with the transpose settings.
							if (optimizeMemory && reportType == CROSSTAB
									&& !TransformQuery.isValidQuery(sqlstr,
											mapping)) {
								sorteddata = false;
							}
							break; // no need to retry
						} catch (Exception te) {
							if (retried) {
								// Give up
								throw te;
							}

							// Retry once with the untransformed query.
							sqlstr = origQuery;
							retried = true;
						}
					}
				} catch (Exception ex) {
					// Can't do anything meaningful here just print
					// out the error and construct the colData otherwise
					ex.printStackTrace();
				}
			} else if ((reportType == COLUMNAR)
					|| (reportType == MAILINGLABELS)
					|| (reportType == MASTERDETAILS && optimizeMemory)) {
				ColData[] colData2 = null;
				if (optimizeMemory) {
					colData2 = DBInfo.getColData(dbinfo, false,
							(boolean[]) null, 0, 0, optimizeMemory);
				} else {
					colData2 = DBInfo.getColData(dbinfo, false,
							(boolean[]) null, 0, -1, optimizeMemory);
				}
				colData = colData2;
				sorteddata = true;
			}

			// Last resort for database sources, and the only fetch there that passes the transpose
			// settings.
			if (!sorteddata) {
				colData = DBInfo.getColData(dbinfo, isTransposed,
						transposeCol, 0, -1, optimizeMemory);
			}
		}

		// Result layout: column data, the QueryFileInfo (null unless a query file was used), and
		// whether the data is sorted.
		Object[] res = new Object[3]; /*
										 * colData, QueryFileInfo and optimization
										 * is performed
										 */
		res[0] = colData;
		res[1] = queryFileInfo;
		// True when the data is sorted either here or already by the caller.
		res[2] = (sorteddata || u_sorteddata) ? true : false;
		return res;
	}

	private void createFromOLAPResultSet(Object parent, int reportType,
			sellerio.common.util.IOLAPResultSet olapRS, String connectionString, String MDXQuery,
			String uri, String datasource, String catalog, String template,
			boolean generateCrossTabGrandTotalColumn, Properties props,
			short aggrValForValueCol, boolean[] rowBreakAggrIncluded,
			boolean[] colBreakAggrIncluded) throws Exception {
		ServerMessage.setParent(parent);
		OLAPAccess olapAccess = new OLAPAccess(olapRS, connectionString,
				MDXQuery, uri, datasource, catalog);
		ColData[] colData = olapAccess
				.retrieveResult(reportType);
		ColInfo[] mapping = olapAccess
				.getMapping(reportType, aggrValForValueCol);
		// The caller's arrays are replaced by what the OLAP source reports.
		rowBreakAggrIncluded = olapAccess
				.isRowBreakAggrIncluded(rowBreakAggrIncluded);
		colBreakAggrIncluded = olapAccess
				.isColBreakAggrIncluded(colBreakAggrIncluded);

		// OLAP data is always treated as already sorted.
		boolean u_sorteddata = true;
		createReport(reportType, colData, mapping, template, u_sorteddata,
				false /* side_by_side */, false /* optimize memory */,
				generateCrossTabGrandTotalColumn, rowBreakAggrIncluded,
				colBreakAggrIncluded, props);
		if (report == null) {
			throw new IllegalArgumentException(
					"Invalid argument(s).  Cannot create the report");
		}

		// Keep the OLAP result set in the report
		report.olapRS = olapRS;

		// OLAP information
		if (connectionString != null) {
			report.mondrianConnectionString = connectionString;
		}
		report.MDXQuery = MDXQuery;
		if (uri != null) {
			report.xmlaURI = uri;
		}
		if (datasource != null) {
			report.xmlaDataSource = datasource;
		}
		if (catalog != null) {
			report.xmlaCatalog = catalog;
		}

		// OLAP ResultSet
		report.sourceData = 10;
	}

	private void createFromDataFile(Object parent, int reportType,
			String dataFile, XMLFileQueryInfo xmlFileQueryInfo,
			ColInfo[] mapping, String template, boolean sideBySideLayout,
			int dataFileType, boolean u_sorteddata,
			boolean generateCrossTabGrandTotalColumn, Properties props)
			throws Exception {
		ServerMessage.setParent(parent);
		ColData[] colData = null;
		QueryClassFileInfo classInfo = null;
		QueryXMLFileInfo queryXMLFileInfo = null;
		// Parameterized class files use only the first parameter set returned.
		if (dataFileType == CLASSFILESOURCE
				&& ClassFileUtil.isParameterized(dataFile)) {
			classInfo = new QueryClassFileInfo(dataFile);
			Vector<QueryInParamSet> paramV = null;
			paramV = QueryFileInfo.getParameter(classInfo, false, false, true);
			colData = new DataFileInput()
					.readProcessedData(dataFile, isTransposed, transposeCol,
							null, null, 0, -1,
							paramV.elementAt(0));
		} else if (dataFileType == XMLFILEQUERYSOURCE
				&& (xmlFileQueryInfo.getInParam() != null)) {
			// This is parameterized
			queryXMLFileInfo = new QueryXMLFileInfo(xmlFileQueryInfo);
			queryXMLFileInfo.setInSet(xmlFileQueryInfo.getInSet());
			// A failure while resolving XML parameters is only printed; the data is still read
			// with xmlFileQueryInfo.
			try {
				QueryFileInfo.getParameter(queryXMLFileInfo, false, false, true);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			colData = new DataFileInput()
					.readProcessedData(dataFile, isTransposed, transposeCol,
							null, null, 0, -1,
							xmlFileQueryInfo, dataFileType);
		} else {
			colData = new DataFileInput()
					.readProcessedData(dataFile, isTransposed, transposeCol,
							null, null, 0, -1,
							xmlFileQueryInfo, dataFileType);
		}
		createReport(reportType, colData, mapping, template, u_sorteddata,
				sideBySideLayout, false /* optimize memory */,
				generateCrossTabGrandTotalColumn, (boolean[]) null,
				(boolean[]) null, props);
		if (report == null) {
			throw new IllegalArgumentException(
					"Invalid argument(s).  Cannot create the report");
		}

		report.sourceData = dataFileType;
		report.sourceFile = dataFile;
		report.xmlFileQueryInfo = xmlFileQueryInfo;

		// dbInfo is set only for parameterized class or XML sources.
		if (classInfo != null) {
			report.dbInfo = classInfo;
		} else if (queryXMLFileInfo != null) {
			report.dbInfo = queryXMLFileInfo;
		}
	}

	private void qbReportHelper(Object parent, int reportType, IResultSet data,
			ColInfo[] mapping, String template, Properties props,
			Object[] distinctValue) {
		Object[] pr = parseProperties(props);
		boolean sideBySideLayout = (Boolean) pr[0];
		optimizeMemory = ServerMessage.performOptimizeMemory(((Boolean) pr[1])
				.booleanValue());
		boolean multiPageExp = ((Boolean) pr[2]).booleanValue();
		boolean sorteddata = ((Boolean) pr[3]).booleanValue();
		boolean generateCrossTabGrandTotalColumn = ((Boolean) pr[8])
				.booleanValue();
		String reportStyle = (String) pr[9];

		// Unsorted data always disables memory optimization, even when the properties and
		// ServerMessage allow it, so this must follow the call above.
		if (!sorteddata) {
			optimizeMemory = false;
		}

		// Take in "col value" distinct values
		colValue = distinctValue;

		ServerMessage.setParent(parent);
		ColData[] colData;
		try {
			if (mapping == null) {
				mapping = LoadReport.getColInfo(template);
			}

			// DbData supplies its own column data, so memory optimization does not apply to it.
			if (data instanceof DbData) {
				colData = ((DbData) data).getColData();
			} else if (optimizeMemory) {
				colData = ColData.getColData(data, 0, 0);
			} else {
				colData = ColData.getColData(data);
			}

			// Transposition runs after loading; a null result keeps the untransposed data.
			if (isTransposed) {
				IResultSet rs = TransposeRS.doTranspose(colData, transposeCol);
				if (rs != null) {
					colData = ColData.getColData(rs);
				}
			}
		} catch (Exception ex) {
			// Load failures surface as IllegalArgumentException carrying only the message.
			throw new IllegalArgumentException(ex.getMessage());
		}

		createReport(reportType, colData, mapping, template, sorteddata,
				sideBySideLayout, optimizeMemory,
				generateCrossTabGrandTotalColumn, (boolean[]) null,
				(boolean[]) null, props);
		if (report != null) {
			report.setExportToMultiPages(multiPageExp);
			report.sourceData = MEMORYDATASOURCE;
			// The first column data and the source result set are kept alongside the report.
			report.originalColDataFromMemSource = report.getColData();
			report.originalIResultSet = data;
			try {
				if (reportStyle != null) {
					report.applyStyle(reportStyle);
				}
			} catch (Exception ex) {
				throw new IllegalArgumentException(ex.getMessage());
			}
		} else {
			throw new IllegalArgumentException("Cannot Create Report");
		}
	}

	private void qbReportHelper(Object parent, int reportType,
			ISpreadSheetModel sheet, ColInfo[] mapping, String template,
			Properties props) {
		Object[] pr = parseProperties(props);
		boolean sideBySideLayout = (Boolean) pr[0];
		boolean multiPageExp = ((Boolean) pr[2]).booleanValue();
		boolean sorteddata = ((Boolean) pr[3]).booleanValue();
		boolean generateCrossTabGrandTotalColumn = ((Boolean) pr[8])
				.booleanValue();
		String reportStyle = (String) pr[9];

		ServerMessage.setParent(parent);
		try {
			if (mapping == null) {
				mapping = LoadReport.getColInfo(template);
			}
		} catch (Exception ex) {
			throw new IllegalArgumentException(ex.getMessage());
		}

		// The sheet is bound before the listener exists, since the listener compares event sources
		// against it.
		spreadSheet = sheet;
		ColData[] colData = ColData
				.getColData(sheet);

		try {
			if (isTransposed) {
				IResultSet rs = TransposeRS.doTranspose(colData, transposeCol);
				if (rs != null) {
					colData = ColData.getColData(rs);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		createReport(reportType, colData, mapping, template, sorteddata,
				sideBySideLayout, false /* optimize memory */,
				generateCrossTabGrandTotalColumn, (boolean[]) null,
				(boolean[]) null, props);
		if (report != null) {
			report.setExportToMultiPages(multiPageExp);
			report.sourceData = MEMORYDATASOURCE;
			report.originalColDataFromMemSource = report.getColData();
			try {
				if (reportStyle != null) {
					report.applyStyle(reportStyle);
				}
			} catch (Exception ex) {
				throw new IllegalArgumentException(ex.getMessage());
			}

			// The listener is registered only after the report was created and styled without
			// error.
			spreadSheetListener = new CSpreadSheetListener();
			sheet.addSpreadSheetModelListener(spreadSheetListener);
		} else {
			throw new IllegalArgumentException("Cannot Create Report");
		}
	}

	private void qbReportHelper(Object parent, int reportType,
			DataSheet[] dataSheet, ColInfo[] mapping, String template,
			Properties props) {
		Object[] pr = parseProperties(props);
		boolean sideBySideLayout = (Boolean) pr[0];
		boolean multiPageExp = ((Boolean) pr[2]).booleanValue();
		boolean sorteddata = ((Boolean) pr[3]).booleanValue();
		boolean generateCrossTabGrandTotalColumn = ((Boolean) pr[8])
				.booleanValue();
		String reportStyle = (String) pr[9];

		try {
			ServerMessage.setParent(parent);
			if (mapping == null) {
				mapping = LoadReport.getColInfo(template);
			}

			// A null or empty array is rejected before any data is read.
			if (dataSheet == null || dataSheet.length <= 0) {
				throw new IllegalArgumentException("DataSheet is null");
			}

			Vector<ColData[]> colList = new Vector<ColData[]>();
			// Source information of every data sheet
			Object[] source = new Object[dataSheet.length];
			int[] sourceType = new int[dataSheet.length];
			boolean[] doTranspose = new boolean[dataSheet.length];
			Object[] transposeColList = new Object[dataSheet.length];
			for (int i = 0; i < dataSheet.length; i++) {
				colList.addElement(dataSheet[i].getColData());
				// Source details are kept only while every sheet so far has a source; the first
				// sheet without one nulls all four arrays, and they stay null for the remaining
				// sheets.
				if (source != null && sourceType != null && doTranspose != null
						&& transposeColList != null) {
					// Source information is kept only if every data sheet has a source.
					if (dataSheet[i].getSource() == null) {
						source = null;
						sourceType = null;
						doTranspose = null;
						transposeColList = null;
					} else {
						source[i] = dataSheet[i].getSource();
						sourceType[i] = dataSheet[i].getSourceType();
						doTranspose[i] = dataSheet[i].isTranspose();
						transposeColList[i] = dataSheet[i].getTransposedColumn();
					}
				}
			}

			// All sheets are merged into one data set before any transposition.
			ColData[] colData = ColData.merge(colList,
					true);

			// Transpose the merged combined data set.
			if (isTransposed) {
				IResultSet rs = TransposeRS.doTranspose(colData, transposeCol);
				if (rs != null) {
					colData = ColData.getColData(rs);
				}
			}

			createReport(reportType, colData, mapping, template,
					sorteddata, sideBySideLayout,
					false /* optimize memory */, generateCrossTabGrandTotalColumn,
					(boolean[]) null, (boolean[]) null, props);
			if (report == null) {
				throw new IllegalArgumentException("Cannot Create Report");
			} else {
				report.setExportToMultiPages(multiPageExp);
				// Source type 3 and the per-sheet source details are stored only when every sheet
				// had a source.
				if (source != null) {
					report.sourceData = MULTIPLEDATASOURCES;
					report.sourceList = source;
					report.sourceType = sourceType;
					report.transposeColList = transposeColList;
					report.doTranspose = doTranspose;
					report.setTransposed(isTransposed, transposeCol);
				} else {
					report.sourceData = MEMORYDATASOURCE;
				}

				if (reportStyle != null) {
					report.applyStyle(reportStyle);
				}
			}
		} catch (Exception ex) {
			// Every failure, including the IllegalArgumentException thrown above, is rewrapped
			// with toString, so the message gains the exception class name.
			throw new IllegalArgumentException(ex.toString());
		}
	}

 
    /**
     * The shorter overloads default sorteddata to false, optimizeMemory to false, the cross-tab
     * grand-total column to true, and the break-aggregation arrays and properties to null.
     */
    public void createReport(int reportType, ColData[] data, ColInfo[] mapping, String templatename, boolean sideBySideLayout)
    {
        createReport(reportType, data, mapping, templatename, false, sideBySideLayout);
    }           

    public void createReport(int reportType, ColData[] data, ColInfo[] mapping, String templatename, boolean sorteddata, boolean sideBySideLayout)
    {
        createReport(reportType, data, mapping, templatename, sorteddata, sideBySideLayout, false);
    }

    public void createReport(int reportType, ColData[] data, ColInfo[] mapping, String templatename, boolean sorteddata, boolean sideBySideLayout, boolean optimizeMemory)
    {
        createReport(reportType, data, mapping, templatename, sorteddata, sideBySideLayout, optimizeMemory, true);
    }

    public void createReport(int reportType, ColData[] data, ColInfo[] mapping, String templatename, 
                             boolean sorteddata, boolean sideBySideLayout, boolean optimizeMemory, boolean generateCrossTabGrandTotalColumn)
    {
        createReport(reportType, data, mapping, templatename, sorteddata, sideBySideLayout, optimizeMemory, generateCrossTabGrandTotalColumn, null, null, null);
    }

    public void createReport(int reportType, ColData[] data, ColInfo[] mapping, String templatename, 
        boolean sorteddata, boolean sideBySideLayout, boolean optimizeMemory, boolean generateCrossTabGrandTotalColumn,
        boolean[] rowBreakAggrIncluded, boolean[] colBreakAggrIncluded, Properties props)
    {
        // Once errorMessage is set, every later createReport call on this instance returns here at
        // once, and nothing in this class resets it to null.
        if(errorMessage!=null) return;
        try
        {
            if(data!=null)
            {
                report = new Report(data,optimizeMemory);
                report.colDataSorted = sorteddata;
                
                // Each new Report starts without the stored distinct column values, so both
                // branches copy colValue over again.
                if(colValue != null)
                {
                	report.distColValue = colValue;
                }
            }
            else
            {
                // With null data the current report is copied, so a report must already exist.
                // Otherwise the exception is caught above and only recorded in errorMessage.
                if(report==null)
                    throw new IllegalArgumentException("Null data argument");
                report = new Report(report);
                
                if(colValue != null)
                {
                	report.distColValue = colValue;
                }
            }
            // The side-by-side flag is used only for type 3, and the grand-total,
            // break-aggregation and property arguments only for type 2. For other types these
            // arguments are ignored.
            if( reportType == MASTERDETAILS )
            {
				report.setSideBySideLayout(sideBySideLayout);
            }
            if( reportType == CROSSTAB )
            {
            	report.setShowRowAggregationGrandTotal(generateCrossTabGrandTotalColumn);
            	report.rowBreakAggrIncluded = rowBreakAggrIncluded;
            	report.colBreakAggrIncluded = colBreakAggrIncluded;
            	// set properties to report
            	if(props != null) {
            		// The index positions must match the order of the array returned by
            		// parseProperties. For example, pr[13] is read as the free-form flag and
            		// pr[18] as the row subtotal flag.
            		Object[] pr = parseProperties(props);
            		report.crossTabFreeForm = (Boolean)pr[13];
            		report.setShowRowAggregationSubtotal((Boolean)pr[18]);
            		report.setRowAggregationSubtotalOnLeft((Boolean)pr[14]);
            		report.setShowColumnAggregation((Boolean)pr[17]);
            		// The header placement of column aggregation is applied only when column
            		// aggregation is shown, so pr[15] has no effect otherwise.
            		if (report.isShowColumnAggregation()) {
                		report.setColumnAggregationInHeader((Boolean)pr[15]);
            		}
            		report.setAlignCrossTabColBkValHori((Boolean)pr[16]);
            	}
            }
            report.createTable(reportType, mapping);
        }catch(Exception ex)
        {
            errorMessage = IOUtil.getStackTrace(ex);
        }
        // A template replaces the report built above. If loading fails, its message overwrites any
        // creation error stored earlier.
        if(templatename!=null)
        {
            try
            {
                report = loadTemplate(templatename);
            }catch(Exception ex)
            {
                errorMessage = "Failed to load template " + ex.toString();
            }
        }
		// This runs whether creation and template loading succeeded or failed, on whatever report
		// is current at this point.
		initDrillDownTree(report,null);
		setSubReports(report,new Vector<>());
    }
        
    public boolean isForDeploy()
    {
        return report.isForDeploy();
    }
    
    public void setForDeploy(boolean state)
    {
        report.setForDeploy(state);
    }
    
    public boolean isMultiPageExp()
    {
        return report.isExportToMultiPages();
    }
    
    public void setMultiPageExp(boolean state)
    {
        report.setExportToMultiPages(state);
    }
    
    @Deprecated
	public boolean isUsingIE55DHTMLRendering()
    {
        return report.isUsingIE55DHTMLRendering();
    }
    
    @Deprecated
	public void setUsingIE55DHTMLRendering(boolean b)
    {
        report.setUsingIE55DHTMLRendering(b);
    }
    
    @Deprecated
	public void setUseStyleSheet(boolean state)
    {
    }
    
    public void setExternalStyleSheetName(String css)
    {
        report.setExternalStyleSheetName(css);
    }
    
    public String getHTMLTitle()
    {
    	return report.getHTMLTitle();
    }
    
    public void setHTMLTitle(String title)
    {
    	report.setHTMLTitle(title);
    }
    
    public void setExportDelimiter(int delimiter)
    {
        report.setExportDelimiter(delimiter);
    }
    
    public void setExportNewlineDelimiter(int nlDelimiter)
    {
    	report.setExportNewlineDelimiter(nlDelimiter);
    }
    
    public Vector<String> getExportedFiles()
    {
        // This returns the report's own Vector, not a copy.
        return report.exportedFiles;
    }
    
    public void cleanExportedFiles()
    {
        // After this call getExportedFiles returns null.
        report.exportedFiles = null;
    }

	@Deprecated
	public void setApplyExcelFormat(boolean state)
	{
		report.setApplyExcelFormat(state);
	}
    
    public void applyTemplate(String templatename) throws Exception
    {
		applyTemplate(templatename, false);
    }
	
    public void applyTemplate(String templatename, boolean applyFormula) throws Exception
	{
		report = loadTemplate(templatename, applyFormula, true);
	}
		
	public void applyTemplate(String templatename, boolean applyFormula, boolean applyEmptySection) throws Exception
	{
		report = loadTemplate(templatename, applyFormula, applyEmptySection);
	}

	public void applyTemplate(byte[] data, boolean isRPTFormat) throws Exception
	{
        report = loadTemplate(data, isRPTFormat);
	}
        
    Report loadTemplate(String templatename) throws Exception
    {
		return loadTemplate(templatename, false, true);
	}
        
	Report loadTemplate(String templatename, boolean applyFormula, boolean applyEmptySection) throws Exception
	{
		Report newreport = null;
        try
        {
			LoadReport loadReport = new LoadReport();
			loadReport.setCopyEmptySection(applyEmptySection);
            newreport = loadReport.loadTemplateFromFile(templatename, applyFormula, report);
            return newreport;
        }catch(Exception ex)
        {
            // The full trace stays in errorMessage, while the thrown IOException carries only
            // ex.toString(), not the original exception.
            errorMessage = IOUtil.getStackTrace(ex);
            throw new IOException(ex.toString());
        }
    }

    Report loadTemplate(byte[] data, boolean isRPTFormat) throws Exception
	{
		Report newreport = null;
        try
        {
			// When the flag is true the bytes are read as the binary report format through a
			// DataInputStream; when it is false they are parsed as XML.
			if(isRPTFormat)
			{
				ByteArrayInputStream in = new ByteArrayInputStream(data);
				DataInputStream datain = new DataInputStream(in);
				newreport = new LoadReport().loadTemplate(report, datain);
				datain.close();
				in.close();
			}
			else
				newreport = new LoadXMLReport().loadTemplateFromByteArray(data, report);
            return newreport;
        }catch(Exception ex)
        {
            errorMessage = IOUtil.getStackTrace(ex);
            throw new IOException(ex.toString());
        }
    }
        
    private Report loadReportFromFile(String urlname, 
                                      Vector<QueryInParamSet> parameters, 
                                      Vector<Object[]> formulaParams, 
                                      boolean isEnterpriseServer, 
                                      boolean optimizeMemory, boolean useBackupData, String securityLevel,
                                      String relativeDomainPath, FileInMemTable subFilesTable) throws IOException
    {
        Report newreport = null;
        try
        {
            LoadReport ld = new LoadReport(false,optimizeMemory);
            ld.setSecurityLevel(securityLevel);
    		ld.setBackupDataUsed(useBackupData);
    		ld.setRelativeDomainPath(relativeDomainPath);
    		ld.readOnly = true;
    		// A supplied sub-file table is used as is. Otherwise a name ending in ".pak", in any
    		// case, turns on the in-memory sub-file table with this name as top; any other name
    		// turns it off.
    		if(subFilesTable!=null)
    			ld.setSubFilesTable(subFilesTable);
    		else if(urlname.toLowerCase().endsWith(".pak")) {
    			ld.getSubFilesTable().setTopName(urlname);
    			ld.getSubFilesTable().setFileInMemEnabled(true);
    		}
    		else {
    			ld.getSubFilesTable().setTopName(null);
    			ld.getSubFilesTable().setFileInMemEnabled(false);
			}

            newreport = ld.loadReportFromFile(urlname, parameters, formulaParams, isEnterpriseServer, promptForParamValue);
            // In free mode, a report with subreports, drill-down children or chart objects is
            // rejected after loading. This check runs before the drill-down tree is built; the
            // byte-array loader runs it after.
            if (LCKey.isFree() && (newreport.getSubReports().length > 0 || newreport.currentNode.children().hasMoreElements() || newreport.getReportChartObjects().length > 0)){
            	throw new Exception("This report contains charts/subreports/drilldowns,\n"+
						"and only can be opened in full version,\n"+
						"please contact sales@vendor.example for more information.");
            }
            newreport.setNullDataOption(newreport.getNullDataOption(), true);

Vector<DrillDownNode> childNodes = ld.getChildNodes();
initDrillDownTree(newreport,ld.getDrillDownNode(),childNodes);
setSubReports(newreport,ld.getSubReports());
            // The loader can report an error even when loading returns a report, so a successful
            // call may still leave errorMessage set.
            if(ld.getErrorMessage()!=null)
                errorMessage = ld.getErrorMessage();
            return newreport;
        }catch(Exception ex)
        {
        	ex.printStackTrace();
            errorMessage = IOUtil.getStackTrace(ex);
            throw new IOException(ex.toString());
        }
    }        

    private Report loadReportFromByteArray(byte[] reportData, 
				                           Vector<QueryInParamSet> parameters, 
				                           Vector formulaParams,
				                           boolean isEnterpriseServer, 
				                           boolean optimizeMemory,
				                           boolean useBackupData,
				                           String securityLevel,
				                           Hashtable<String, byte[]> rptTable) throws IOException
    {
        Report newreport = null;
        try
        {
            LoadReport ld = new LoadReport(false,optimizeMemory);
            ld.setSecurityLevel(securityLevel);
            ld.setBackupDataUsed(useBackupData);
            ld.setDrillDownReportTable(rptTable);
            ByteArrayInputStream bstream = new ByteArrayInputStream(reportData);
            DataInputStream inputstream = new DataInputStream(bstream);
            newreport = ld.loadReport(inputstream, parameters, formulaParams, isEnterpriseServer);
            newreport.setNullDataOption(newreport.getNullDataOption(), true);

Vector<DrillDownNode> childNodes = ld.getChildNodes();
initDrillDownTree(newreport,ld.getDrillDownNode(),childNodes);
setSubReports(newreport,ld.getSubReports());
            if (LCKey.isFree() && (newreport.getSubReports().length > 0 || newreport.currentNode.children().hasMoreElements() || newreport.getReportChartObjects().length > 0)){
            	throw new Exception("This report contains charts/subreports/drilldowns,\n"+
						"and only can be opened in full version,\n"+
						"please contact sales@vendor.example for more information.");
            }
            return newreport;
        }catch(Exception ex)
        {
            errorMessage = IOUtil.getStackTrace(ex);
            throw new IOException(ex.toString());
        }
    }        

	/**
	 * Return the parent reference used by the user message dialog
	 * Note: every UI element must be the child or grand child of the parent frame
     */
	public final Object getParent()
	{
		// ServerMessage is called statically, so this parent setting is shared by all QbReport
		// instances, not kept per report.
		return ServerMessage.getParent();
	}

	/**
	 * Pass in a parent frame reference used by the user message dialog
	 * Note: every UI element must be the child or grand child of the parent frame
     */
	public final void setParent(Object parent)
	{
		ServerMessage.setParent(parent);
	}


    /**
	 * Return the parent frame reference used by the user message dialog
	 * Note: every UI element must be the child or grand child of the parent frame
     */
	public final Frame getFrame()
	{
		return ServerMessage.getFrame();
	}

	/**
	 * Pass in a parent frame reference used by the user message dialog
	 * Note: every UI element must be the child or grand child of the parent frame
     */
	public final void setFrame(Frame parent)
	{
		ServerMessage.setFrame(parent);
	}
				
    /**
	 * Return the parent applet reference used by the user message dialog
	 * Note: every UI element must be the child or grand child of the parent frame
     */
	public final Applet getApplet()
	{
		return ServerMessage.getApplet();
	}

	/**
	 * Pass in a parent applet reference used by the user message dialog
	 * Note: every UI element must be the child or grand child of the parent frame
     */
	public final void setApplet(Applet parent)
	{
		ServerMessage.setApplet(parent);
	}
	                    
    /**
     * Return runtime exception during compute process
    */
    public final String getErrorMessage()
    {
        return errorMessage;
    }

    /**
     * Return Customized Defined Function Interface
     * @return ICustomDefinedFunctions
     */
    public ICustomDefinedFunctions getCustomDefinedFunctions() {
        return Report.getCustomDefinedFunctions();
    }

    /**
     * Set Customized Defined Function
     * @param f ICustomDefinedFunctions
     */
    public void setCustomDefinedFunctions(ICustomDefinedFunctions f) {
        // The functions are set on Report statically, so they apply to every report, not just this
        // one.
        Report.setCustomDefinedFunctions( f );
    }

	public final void loadFile(String fileName) throws IOException
    {
    	//Meaningless operation for local HtmlReport
    }
    
    public Report getReportObj()
    {
        return report;
    }
    
    public final void setStringCustomizer(IStringCustomizer stringCustomizer)
    {
        report.setStringCustomizer(stringCustomizer);
    }

public TableOfContents getTableOfContentsObject()
{
    return report.getTableOfContentsObject();
}

public ReportSection getPageHeader()
{
    return report.getPageHeader();
}

public void setPageHeader(ReportSection sec)
{
    report.setPageHeader(sec);
}

public ReportSection getReportHeader()
{
    return report.getReportHeader();
}

public void setReportHeader(ReportSection sec)
{
    report.setReportHeader(sec);
}

public ReportSection getReportFooter()
{
    return report.getReportFooter();
}

public void setReportFooter(ReportSection sec)
{
    report.setReportFooter(sec);
}

public ReportSection getPageFooter()
{
    return report.getPageFooter();
}

public void setPageFooter(ReportSection sec)
{
    report.setPageFooter(sec);
}

public double getPageWidth()
{
    return report.getPageWidth();
}

public void setPageWidth(double w)
{
    report.setPageWidth(w);
}

public double getPageHeight()
{
    return report.getPageHeight();
}

public void setPageHeight(double h)
{
    report.setPageHeight(h);
}

public int getOrientation()
{
    return report.getOrientation();
}

public void setOrientation(int orient)
{
    // Unlike the other page setters, this one passes true as a second argument to the report.
    report.setOrientation(orient, true);
}

public double getTopMargin()
{
    return report.getTopMargin();
}

public void setTopMargin(double m)
{
    report.setTopMargin(m);
}

public double getBottomMargin()
{
    return report.getBottomMargin();
}

public void setBottomMargin(double m)
{
    report.setBottomMargin(m);
}

public double getLeftMargin()
{
    return report.getLeftMargin();
}

public void setLeftMargin(double m)
{
    report.setLeftMargin(m);
}

public double getRightMargin()
{
    return report.getRightMargin();
}

public void setRightMargin(double m)
{
    report.setRightMargin(m);
}

public double getDHTMLTopMargin()
{
    return report.getDHTMLTopMargin();
}
public void setDHTMLTopMargin(double m)
{
    report.setDHTMLTopMargin(m);
}
public boolean isDHTMLTopMarginRepeatOnEveryPage()
{
    return report.isDHTMLTopMarginRepeatOnEveryPage();
}
public void setDHTMLTopMarginRepeatOnEveryPage(boolean state)
{
    report.setDHTMLTopMarginRepeatOnEveryPage(state);
}
public boolean isAdjustFont()
{
    return report.isAdjustFont();
}
public void setAdjustFont(boolean state)
{
    report.setAdjustFont(state);
}

public void setFontMapping(String fontName,int style,String ttf)
{
	 // This overload passes a null encoding, so its embed value of true is never stored.
	 setFontMapping(fontName,style,ttf,null,true);
}
public void setFontMapping(String fontName,int style,String ttf,String encoding,boolean embed)
{
	// The report's existing map is changed in place and added to; a new map is created only when
	// the report has none.
	Hashtable<String, String> fontMapping = report.getFontMapping();
	if(fontMapping==null)
	{
		fontMapping=new Hashtable<String, String>();
	}
	// The map key is the font name followed by the style. For example, "Arial" with Font.BOLD
	// gives "Arial BOLD". Any style other than bold, italic or both gives " PLAIN".
	String key=fontName;
	if(style==Font.BOLD)
	{
		key+=" BOLD";
	}
	else if(style==Font.ITALIC)
	{
		key+=" ITALIC";
	}
	else if(style==(Font.BOLD|Font.ITALIC))
	{
		key+=" BOLDITALIC";
	}
	else
	{
		key+=" PLAIN";
	}
	String fontStr=null;
	// With an encoding, ("x.ttf", "Cp1252", true) is stored as "x.ttf&ENC=Cp1252&EMBED=TRUE".
	// Without one, only the file name is stored and embed is ignored.
	if(encoding!=null)
	{
		fontStr=ttf+"&ENC="+encoding+"&EMBED="+(embed?"TRUE":"FALSE");
	}
	else
	{
		fontStr=ttf;
	}
	// An existing entry with the same name and style is replaced.
	fontMapping.put(key, fontStr);
	report.setFontMapping(fontMapping);
}
public Hashtable<String, String> getFontMapping()
{
	 return report.getFontMapping();
}
public void setFontMapping(Hashtable<String, String> fontMapping)
{
	report.setFontMapping(fontMapping);
}
public String[][] getRichTextFonts()
{
    return report.getRichTextFonts();
}
public void setRichTextFonts(String[][] fontList)
{
    report.setRichTextFonts(fontList);
}

public ReportTable getTable()
{
   // Returns null when the report has no table; otherwise returns only the first one.
   if(report.getReportTables().size()==0) return null;
   return report.getReportTables().elementAt(0);
}

/**
 * For interactive cross tab report; its report must set crossTabFreeForm to false first,
 * otherwise null is returned.
 * @return FixedFieldCrossTabReport
 */
public FixedFieldCrossTabReport getFixedFieldCrossTabReport()
{
	//create fixedFieldCrossTabReport only when report is fixedField cross tab report,
	if(!report.crossTabFreeForm)
		return new FixedFieldCrossTabReport(report);
	return null;
	
}

//load all chart objects in advance
public void preloadChartObjects()
{
    sellerio.reportdesigner.report.ChartObject.preLoadCharts(report, null);
}

/**
 * Every overload that takes no permissions argument passes 3900.
 */
public void export(int format, String fileName) throws Exception
{
	export( format, fileName, null, null, 3900 );
}

public void export(int format, String fileName, boolean saveAllData) throws Exception {
    export(format, fileName, null, null, 3900, saveAllData);
}

public void export(int format, String fileName, String userPass, String ownerPass, int permissions) 
	throws Exception
{
	export(format, fileName, userPass, ownerPass, permissions, false, null);
}

/**
 * Export with javascript added to the exported PDF file.
 * @param format ExportFormat
 * @param fileName String
 * @param userPass String
 * @param ownerPass String
 * @param permissions int
 * @param javaScript String
 * @throws Exception
 */
public void export(int format, String fileName, String userPass, String ownerPass, int permissions, String javaScript)
	throws Exception
{
	export(format, fileName, userPass, ownerPass, permissions, false, javaScript);
}

@Deprecated
public void export(int format, String fileName, String userPass, String ownerPass, int permissions, boolean saveAllData)
	throws Exception
{
	export(format, fileName, userPass, ownerPass, permissions, saveAllData, null);
}

private void export(int format, String fileName, String userPass, String ownerPass, int permissions, boolean saveAllData, String javaScript) 
	throws Exception
{
	// Absent passwords and JavaScript are left out because Properties, being a Hashtable, rejects
	// null values. The permissions and saveAllData values are stored as strings, such as "3900"
	// and "false".
	Properties props = new Properties();
	if(userPass!=null)props.put("usrPass", userPass);
	if(ownerPass!=null)props.put("ownerPass", ownerPass);
	props.put("permission", permissions+"");
	props.put("saveAllData", saveAllData+"");
	if(javaScript!=null) props.put("javaScript", javaScript);
    export(format, fileName, props, null);
}

public void export(int format, OutputStream out) throws Exception
{
    export(format, out, false);
}

public void export(int format, OutputStream out, boolean skipFormatTable) throws Exception
{
    export( format, out, null, null, 3900, false, null, null, skipFormatTable );
}

public void export(int format, OutputStream out, String filename) throws Exception
{
    export( format, out, null, null, 3900, false, null, filename, false );
}

public void export(int format, OutputStream out, boolean saveAllData, boolean skipFormatTable) throws Exception {
    export(format, out, null, null, 3900, saveAllData, null, null, skipFormatTable);
}

public void export(int format, OutputStream out, String userPass, String ownerPass, int permissions)
	throws Exception
{
	export(format, out, userPass, ownerPass, permissions, false, null);
}

/**
 * Export with javascript added to the exported PDF file.
 * @param format ExportFormat
 * @param out OutputStream
 * @param userPass String
 * @param ownerPass String
 * @param permissions int
 * @param javaScript String
 * @throws Exception
 */
public void export(int format, OutputStream out, String userPass, String ownerPass, int permissions, String javaScript)
	throws Exception
{
	export(format, out, userPass, ownerPass, permissions, false, javaScript);
}

@Deprecated
public void export(int format, OutputStream out, String userPass, String ownerPass, int permissions, boolean saveAllData)
	throws Exception
{
	export(format, out, userPass, ownerPass, permissions, saveAllData, null);
}

private void export(int format, OutputStream out, String userPass, String ownerPass, int permissions, boolean saveAllData, String javaScript)
	throws Exception
{
    export(format, out, userPass, ownerPass, permissions, saveAllData, javaScript, null, false);
}

public void export(int format, OutputStream out, String userPass, String ownerPass, int permissions,
                   boolean saveAllData, String javaScript, String filename, boolean skipFormatTable) throws Exception
{
    // Overloads that reach this one never limit the Excel cell split; only the full overload
    // exposes that option.
    export(format, out, userPass, ownerPass, permissions, saveAllData, javaScript, filename, false, skipFormatTable);
}

/**
 * @param format It was defined in the IExportConstant
 * @param out    Output stream for exporting
 * @param userPass User password for protecting the pdf file
 * @param ownerPass Owner password for pdf protection
 * @param permissions Controlled user behavior: print, modify, copy, annotation
 * @param saveAllData For drill down reports, if this drill down contains sub drill down
 *        reports, true for saving all of data in the exported file, including
 *        sub drill down reports' data; false for saving only this drill down
 *        report's data in the exported files, without sub drill down reports' data; 
 * @param limitExcelCellSplit If export to excel format, whether to limit the value length in one cell
 * 											instead of splitting the value in multiple excel cells.
 * @throws Exception
 */
public synchronized void export(int format, OutputStream out, String userPass, String ownerPass,
                   int permissions, boolean saveAllData, String javaScript, String filename,
                   boolean limitExcelCellSplit, boolean skipFormatTable) throws Exception
{
    // Only formats 1 and 15 also save subreports and charts under "TEMP" and pass true when saving
    // drill-down reports. All other formats save drill-down reports only, with false.
    if(format == REPORT || format == REPORT_WITH_DATA)
    {
		saveDrillDownReports(report.currentNode, true, saveAllData, report.getSubFilesTable()); //Export drill down sub reports firstly
		saveSubReports("TEMP", true, saveAllData, format);
		saveCharts("TEMP", true);
    }
    else
    {
		saveDrillDownReports(report.currentNode, false, saveAllData, report.getSubFilesTable()); //Export drill down sub reports firstly
    }
    
    // The drill-down node is passed to the export only when a drill-down root exists and is the
    // current node; otherwise null is passed.
    if(root!=null && report.currentNode.equals(root)) //drill down report
    {
        if(getFileName()!=null) report.currentNode.setFileName(getFileName());
        report.export(format, out, filename, report.currentNode, false, -1, userPass, ownerPass, permissions, saveAllData, null, javaScript, limitExcelCellSplit, skipFormatTable);
    }
    else
        report.export(format, out, filename, null, false, -1, userPass, ownerPass, permissions, saveAllData, null, javaScript, limitExcelCellSplit, skipFormatTable);
}

/**
 * @param format It was defined in the IExportConstant
 * @param out    Output stream for exporting
 * @param exportPage Page to export
 * @throws Exception
 */
public void export(int format, OutputStream out, int exportPage) throws Exception
{
    export( format, out, exportPage, null, null, 3900, false, null, false );
}

public void export(int format, OutputStream out, int exportPage, boolean saveAllData, boolean skipFormatTable) throws Exception
{
    export( format, out, exportPage, null, null, 3900, saveAllData, null, skipFormatTable );
}

public void export(int format, OutputStream out, int exportPage, boolean saveAllData) throws Exception
{
    export( format, out, exportPage, null, null, 3900, saveAllData );
}


public void export(int format, OutputStream out, int exportPage, String userPass, String ownerPass,
                   int permissions, String javaScript) throws Exception
{
    export(format, out, exportPage, userPass, ownerPass, permissions, false, javaScript, false);
}

@Deprecated
public void export(int format, OutputStream out, int exportPage, String userPass, String ownerPass,
                   int permissions, boolean saveAllData) throws Exception
{
    export(format, out, exportPage, userPass, ownerPass, permissions, saveAllData, null, false);
}

    /** Exports the report to the specified format
     *	@param format - format to which report will be exported
     *	@param out the stream the exported report is written to
     *	@param exportPage the page to export, -1 for all pages
     *	@param userPass password to open pdf file
     *	@param ownerPass to open pdf file with full permission
     *	@param permissions fine grained permission bits of PDFWriter class.
     *	@throws Exception.
     */
    private void export( int format, OutputStream out, int exportPage, String userPass, String ownerPass, int permissions, boolean saveAllData, String javaScript, boolean skipFormatTable ) throws Exception {

        // This overload passes no progress listener and always leaves excel cell splitting off.
        if (root != null && report.currentNode.equals(root)) {
            report.export(format, out, null, report.currentNode, true, exportPage, userPass, ownerPass, permissions, saveAllData, null, javaScript, false, skipFormatTable);
        } else {
            report.export(format, out, null, null, true, exportPage, userPass, ownerPass, permissions, saveAllData, null, javaScript, false, skipFormatTable);
        }
    }

    /** Exports the report to the specified format
     *	@param format - format to which report will be exported
     *	@param out the stream the exported report is written to
     *	@param prop properties, key-value pairs, inform qbReport about how to export the report.
     *	Supported keys are exportPage, saveAllData, usrPass, ownerPass, permission, javaScript,
     *	skipFormatTable and "limit excel cell split".
     *	@param  expListener to update custom progress bar.
     *	@throws Exception.
     */
    public void export(int format, OutputStream out, Properties prop, IExportThreadListener expListener) throws Exception {
        String saveAllDataStr = prop.getProperty("saveAllData");
        String usrPassStr = prop.getProperty("usrPass");
        String ownerPassStr = prop.getProperty("ownerPass");
        String permissionStr = prop.getProperty("permission");
        String javaScriptStr = prop.getProperty("javaScript");
        String exportPageStr = prop.getProperty("exportPage");
        String skipFormatTableStr = prop.getProperty("skipFormatTable");
        String limitExcelCellSplitStr = prop.getProperty("limit excel cell split");

        // Boolean.valueOf gives true only for "true" in any letter case, so any other value turns
        // the option off.
        boolean limitExcelCellSplit = limitExcelCellSplitStr == null ? false : Boolean.valueOf(limitExcelCellSplitStr).booleanValue();
        boolean saveAllData = saveAllDataStr == null ? false : Boolean.valueOf(saveAllDataStr).booleanValue();
        // Missing passwords become empty strings, never null.
        String userPass = usrPassStr == null ? "" : usrPassStr;
        String ownerPass = ownerPassStr == null ? "" : ownerPassStr;
        // A missing permission defaults to 3900 and a missing exportPage to -1, meaning all pages.
        // A value that is present but not numeric makes Integer.parseInt throw
        // NumberFormatException.
        int permissions = permissionStr == null ? 3900 : Integer.parseInt(permissionStr);
        int exportPage = exportPageStr == null ? -1 : Integer.parseInt(exportPageStr);
        boolean skipFormatTable = skipFormatTableStr == null ? false : Boolean.valueOf(skipFormatTableStr).booleanValue();

        // The current node is passed on only when a root drill-down node is recorded and is the
        // node being shown. Otherwise null is passed.
        if (root != null && report.currentNode.equals(root)) {
            report.export(format, out, null, report.currentNode, true, exportPage, userPass, ownerPass, permissions, saveAllData, expListener, javaScriptStr, limitExcelCellSplit, skipFormatTable);
        } else {
            report.export(format, out, null, null, true, exportPage, userPass, ownerPass, permissions, saveAllData, expListener, javaScriptStr, limitExcelCellSplit, skipFormatTable);
        }
    }

    /** Exports the report to the specified format and file
     *	@param format - format to which report will be exported
     *	@param fileName the name of the file to which the report is to be saved
     *	@param prop export options read from the keys saveAllData, usrPass, ownerPass, permission,
     *	javaScript, exportPage, "limit excel cell split" and pageViewer.
     *	@param  expListener to update custom progress bar.
     *	@throws Exception
     */
    public synchronized void export( int format, String fileName, Properties prop, IExportThreadListener expListener) throws Exception {
        String saveAllDataStr = prop.getProperty("saveAllData");
        String usrPassStr = prop.getProperty("usrPass");
        String ownerPassStr = prop.getProperty("ownerPass");
        String permissionStr = prop.getProperty("permission");
        String javaScriptStr = prop.getProperty("javaScript");
        String exportPageStr = prop.getProperty("exportPage");
        String limitExcelCellSplitStr = prop.getProperty("limit excel cell split");

        boolean limitExcelCellSplit = (limitExcelCellSplitStr == null ? false : Boolean.valueOf(limitExcelCellSplitStr).booleanValue());
        boolean saveAllData = (saveAllDataStr == null ? false : Boolean.valueOf(saveAllDataStr).booleanValue());
        String pageViewer = prop.getProperty("pageViewer");
        boolean isPageViewer = (pageViewer == null ? false : Boolean.valueOf(pageViewer).booleanValue());

        String userPass = usrPassStr == null ? "" : usrPassStr;
        String ownerPass = ownerPassStr == null ? "" : ownerPassStr;
        int permissions = permissionStr == null ? 3900 : Integer.parseInt(permissionStr);
        int exportPage = exportPageStr == null ? -1 : Integer.parseInt(exportPageStr);

        boolean saveToNewFile = true;
        // The names are compared with every match of the pattern ".rpt" removed, so "sales.rpt"
        // and "sales" count as the same file. Only a differing name marks the export as a new
        // file.
        if (fileName.replaceAll(".rpt", "").equals(this.report.currentNode.getFileName(this.report.getSubFilesTable()).replaceAll(".rpt", "")))
        {
            saveToNewFile = false;
        }
        // With root still null this never matches, because equals is false for a null argument.
        if (this.report.currentNode.equals(root))
        {
            this.report.rootNode = null;
        }
        // Both branches set the file name the same way. They differ only in the flag given to
        // saveDrillDownReports, which is true only for formats 1 and 8 when writing to a new file.
        if((format == REPORT || format == REPORT_XML) && saveToNewFile) {
            if (!this.report.isDHTMLViewerUsed())
                this.report.currentNode.setFileName(fileName);
            saveDrillDownReports(this.report.currentNode, true, saveAllData, this.report.getSubFilesTable());
        } else {
            if (!this.report.isDHTMLViewerUsed())
                this.report.currentNode.setFileName(fileName);
            saveDrillDownReports(this.report.currentNode, false, saveAllData, this.report.getSubFilesTable());
        }

        // Formats 1 and 8 save subreports as format 1 and also save charts. Format 15 saves
        // subreports in its own format. Every other format saves neither.
        switch (format) {
            case 1 :
            case 8 :
                saveSubReports(fileName, saveToNewFile, saveAllData, 1);
                saveCharts(fileName, saveToNewFile);
                break;
            case 15 :
                saveSubReports(fileName, saveToNewFile, saveAllData, format);
                break;
        }

        // A true "pageViewer" property always takes the branch that passes no node, even when the
        // current node is the root.
        if (root != null && report.currentNode.equals(root) && !isPageViewer) {
            // An empty or null name from getFileName leaves the node's file name as set above.
            if (getFileName()!=null && !getFileName().equals(""))
                report.currentNode.setFileName(getFileName());
            // The file export runs under this object's lock, as do setDisplayRow and the refresh
            // methods, but the stream exports do not.
            report.export(format, fileName, report.currentNode, exportPage, userPass, ownerPass, permissions, saveAllData, expListener, javaScriptStr, limitExcelCellSplit);
        } else
            report.export(format, fileName, null, exportPage, userPass, ownerPass, permissions, saveAllData, expListener, javaScriptStr, limitExcelCellSplit);
    }

    public String getDHTMLHeader()
    {
        return "<meta http-equiv=\"Content-Style-Type\" content=\"text/css\" charset=\"UTF-8\">"+"";
    }

    /**Checks if HTML head tag is included in the exported DHTML page.
     * @return true if the head tag is included in the exported page.
     */
    public boolean isHeadTagIncluded()
    {
        return report.isHeadTagIncluded();
    }

    /**Use this to include the HTML head tag in the exported DHTML page.
     * @param b boolean
     */
    public void setHeadTagIncluded(boolean b)
    {
        report.setHeadTagIncluded(b);
    }

    /** Returns the HTML page that displays the parameters of the parameter report, using the
     * current security level and the default parameter servlet.
     * @param reportLoc String  The name of the .rpt file, used if no report is loaded yet.
     * @param format  The format passed on to the parameter page.
     * @return String the HTML data, "" if no parameter page is available, or null if the
     * report is not a parameter report or the page cannot be written
     */
    @Deprecated
    public String getHTMLParamPage(String reportLoc, int format)
    {
        return getHTMLParamPage( reportLoc, getSecurityLevel(), format, null );
    }

    /** Returns the HTML page that displays the parameters of the parameter report, using the
     * default parameter servlet.
     * @param reportLoc String  The name of the .rpt file, used if no report is loaded yet.
     * @param securityLevel  The security level at which the report is run.
     * @param format  The format passed on to the parameter page.
     * @return String the HTML data, "" if no parameter page is available, or null if the
     * report is not a parameter report or the page cannot be written
     */
    @Deprecated
    public String getHTMLParamPage(String reportLoc, String securityLevel, int format)
    {
        return getHTMLParamPage( reportLoc, securityLevel, format, null );
    }

    /** Returns the HTML page that displays the parameters of the parameter report, using the
     * current security level.
     * @param reportLoc String  The name of the .rpt file, used if no report is loaded yet.
     * @param format  The format passed on to the parameter page.
     * @param servletName  The servlet name to use in the HTML form. If this is null, the
     * default parameter servlet is used; otherwise it is used as given.
     * @return String the HTML data, "" if no parameter page is available, or null if the
     * report is not a parameter report or the page cannot be written
     */
    @Deprecated
    public String getHTMLParamPage(String reportLoc, int format, String servletName)
    {
        return getHTMLParamPage( reportLoc, getSecurityLevel(), format, servletName );
    }

    /** Returns the HTML page that displays the parameters of the parameter report.
     * @param reportLoc String  The name of the .rpt file, used if no report is loaded yet.
     * @param securityLevel  The security level at which the report is run.
     * @param format  The format passed on to the parameter page.
     * @param servletName  The servlet name to use in the HTML form. If this is null, the
     * default parameter servlet is used; otherwise it is used as given.
     * @return String the HTML data, "" if no parameter page is available, or null if the
     * report is not a parameter report or the page cannot be written
     */
    @Deprecated
    public String getHTMLParamPage(String reportLoc, String securityLevel, int format, String servletName)
    {
        boolean paramReport = getParamReport( reportLoc );

        // The servlet name is worked out before the parameter check, so report must already be
        // loaded or loadable here.
        if ( servletName == null ) {
            servletName = getParamReportServletName();
        }
        if (paramReport) {
            ParameterPage paramPg = getParameterPage( reportLoc, securityLevel, format, servletName );
            // Returns "" when the report has parameters but no page could be built. Compare with
            // null, which means it is not a parameter report or writing failed.
            if ( paramPg == null ) {
                return "";
            }
            // 2048 is only the starting buffer size; the writer grows as needed.
            StringWriter strBuf = new StringWriter( 2048 );
            BufferedWriter out = new BufferedWriter( strBuf );
            HtmlParameterPageWriter writer = new HtmlParameterPageWriter( paramPg, out );
            try {
                writer.writePage();
                out.flush();
                out.close();
                return strBuf.toString();
            } catch( IOException ioe ) {
                return null;
            }
        }
        return null;
    }

    /** Returns the body of the HTML parameter page, to be inserted into an existing HTML page,
     * using the current security level and the default parameter servlet.
     * @param reportLoc String  The name of the .rpt file, used if no report is loaded yet.
     * @param format  The format passed on to the parameter page.
     * @return String the HTML data, "" if no parameter page is available, or null if the
     * report is not a parameter report or the body cannot be written
     */
    @Deprecated
    public String getHTMLParamPageBody(String reportLoc, int format)
    {
        return getHTMLParamPageBody( reportLoc, getSecurityLevel(), format, null );
    }

    /** Returns the body of the HTML parameter page, to be inserted into an existing HTML page,
     * using the default parameter servlet.
     * @param reportLoc String  The name of the .rpt file, used if no report is loaded yet.
     * @param securityLevel  The security level at which the report is run.
     * @param format  The format passed on to the parameter page.
     * @return String the HTML data, "" if no parameter page is available, or null if the
     * report is not a parameter report or the body cannot be written
     */
    @Deprecated
    public String getHTMLParamPageBody(String reportLoc, String securityLevel, int format)
    {
        return getHTMLParamPageBody( reportLoc, securityLevel, format, null );
    }

    /** Returns the body of the HTML parameter page, to be inserted into an existing HTML page,
     * using the current security level.
     * @param reportLoc String  The name of the .rpt file, used if no report is loaded yet.
     * @param format  The format passed on to the parameter page.
     * @param servletName  The servlet name to use in the HTML form. If this is null, the
     * default parameter servlet is used; otherwise it is used as given.
     * @return String the HTML data, "" if no parameter page is available, or null if the
     * report is not a parameter report or the body cannot be written
     */
    @Deprecated
    public String getHTMLParamPageBody(String reportLoc, int format, String servletName)
    {
        return getHTMLParamPageBody( reportLoc, getSecurityLevel(), format, servletName );
    }

    /** Returns the body of the HTML parameter page, to be inserted into an existing HTML page.
     * @param reportLoc String  The name of the .rpt file, used if no report is loaded yet.
     * @param securityLevel  The security level at which the report is run.
     * @param format  The format passed on to the parameter page.
     * @param servletName  The servlet name to use in the HTML form. If this is null, the
     * default parameter servlet is used; otherwise it is used as given.
     * @return String the HTML data, "" if no parameter page is available, or null if the
     * report is not a parameter report or the body cannot be written
     */
    @Deprecated
    public String getHTMLParamPageBody(String reportLoc, String securityLevel, int format, String servletName)
    {
        boolean paramReport = getParamReport( reportLoc );

        if ( servletName == null ) {
            servletName = getParamReportServletName();
        }
        if (paramReport) {
            ParameterPage paramPg = getParameterPage( reportLoc, securityLevel, format, servletName );
            if ( paramPg == null ) {
                return "";
            }
            StringWriter strBuf = new StringWriter( 2048 );
            BufferedWriter out = new BufferedWriter( strBuf );
            HtmlParameterPageWriter writer = new HtmlParameterPageWriter( paramPg, out );
            try {
                writer.writeBody();
                out.flush();
                out.close();
                return strBuf.toString();
            } catch( IOException ioe ) {
                return null;
            }
        }
        return null;
    }

    /** Returns only the HTML parameter table of the loaded parameter report, to be inserted
     * into an existing HTML page.
     * @return String the HTML data, or null if the report is not a parameter report or the
     * table cannot be written
     */
    @Deprecated
    public String getHTMLParamPageBlock()
    {
        boolean paramReport = getParamReport( null );

        if (paramReport) {
            // No location, security level, format or servlet is given, so the page comes from the
            // report already loaded.
            ParameterPage paramPg = getParameterPage( null, null, -1, null );
            StringWriter strBuf = new StringWriter( 2048 );
            BufferedWriter out = new BufferedWriter( strBuf );
            HtmlParameterPageWriter writer = new HtmlParameterPageWriter( paramPg, out );
            try {
                writer.writeParamTable();
                out.flush();
                out.close();
                return strBuf.toString();
            } catch( IOException ioe ) {
                return null;
            }
        }
        return null;
    }

    /**
     * Returns true if the report is a parametrized report, i.e. its data source is a query file
     * or it has formula parameters. The report is loaded from reportLoc if none is loaded yet.
     * @return true if it is a parametrized report and false otherwise.
     */
    private boolean getParamReport(String reportLoc) {
        // This clears promptForParamValue and loads the report only if none is loaded yet. A
        // failed load is printed and swallowed, so the method then reports false.
        try {
            promptForParamValue = false;
            if (report == null)
                report = loadReportFromFile(reportLoc, null, null, false, false, false, null, null, null );
        }
        catch (IOException ie) {
            ie.printStackTrace();
        }
        boolean isParamReport = false;
        if (this.report != null) {
            IInputData inputData = getInputData();
            // A report counts as a parameter report if its data comes from a query file or if it
            // has at least one formula parameter.
            if (inputData.getDatabaseInfo() != null && (inputData.getDatabaseInfo() instanceof IQueryFileInfo))
                isParamReport = true;
            else if (report.getFormulaParameters() != null && report.getFormulaParameters().size() > 0)
                isParamReport = true;
        }
        return isParamReport;
    }

    /**
     * Returns the full URL of the parameter report servlet, built from the report's server
     * settings and servlet directory.
     * @return the URL of the parameter servlet.
     */
    private String getParamReportServletName() {

        String servletName = null;
        String servletDirectory = report.getServletDirectory();

        if ( servletDirectory != null )
        {
            // Backslashes become slashes and a leading and trailing slash are added, so
            // "servlet\app" becomes "/servlet/app/". A null directory becomes "/servlet/".
            servletDirectory = servletDirectory.replace('\\', '/');
            if ( !servletDirectory.startsWith("/") )
            {
                servletDirectory = "/"+servletDirectory;
            }
            if ( !servletDirectory.endsWith("/") )
            {
                servletDirectory = servletDirectory+"/";
            }
        }
        else
        {
            servletDirectory = "/servlet/";
        }

        if ( report.isHttpsDynamicExport() )
        {
            servletName = "https://"+report.getHttpsServerName()+":"+report.getHttpsServletRunnerPort()+servletDirectory+"ParamReportGeneratorServlet";
        }
        else
        {
            // report.protocol is prepended as it stands, with no separator added before the server
            // name.
            servletName = report.protocol+report.serverName+":"+report.servletRunnerPort+servletDirectory+"ParamReportGeneratorServlet";
        }

        return servletName;
    }

    public byte[] exportReportToByteArray() throws Exception
    {
        ByteArrayOutputStream fstream = new ByteArrayOutputStream(2048);
        export( REPORT, fstream );
        // Closing a ByteArrayOutputStream has no effect, and toByteArray still returns the data
        // afterwards.
        fstream.close();
        return fstream.toByteArray();
    }

    public void setDynamicExport(boolean state,String serverName,int servletRunnerPort) {
        report.setDynamicExport(state,serverName,servletRunnerPort);
    }

    // sets an execution timeout for dynamic export
    public void setDynamicExport(boolean state,String serverName,int servletRunnerPort,int timeoutDuration)
    {
        report.setDynamicExport(state,serverName,servletRunnerPort, timeoutDuration);
    }

    // uses relative URLs to the servlets
    public void setDynamicExport(boolean state,boolean relativeUrlToServlets)
    {
        report.setDynamicExport(state,relativeUrlToServlets);
    }

    public void setHttpsDynamicExport(boolean state,String serverName,int servletRunnerPort) {
        report.setHttpsDynamicExport(state,serverName,servletRunnerPort);
    }

    // sets an execution timeout for https dynamic export
    public void setHttpsDynamicExport(boolean state,String serverName,int servletRunnerPort,int timeoutDuration)
    {
        report.setHttpsDynamicExport(state,serverName,servletRunnerPort, timeoutDuration);
    }

    public boolean isDynamicExport()
    {
        return report.isDynamicExport();
    }

    public boolean isHttpsDynamicExport()
    {
        return report.isHttpsDynamicExport();
    }

    public String exportReportToString() throws Exception
    {
        byte[] byte_array = exportReportToByteArray();
        StringBuffer temp = new StringBuffer(byte_array.length);
        // Each byte is written as a signed decimal followed by a space, so {72, -1} becomes "72 -1
        // ".
        for ( byte element:byte_array )
        {
            temp = temp.append(element+" ");
        }
        return temp.toString();
    }

    public void draw( Graphics g, int pageNo, int sectionNo) throws Exception {
        new ReportUI( report, g ).draw( g, pageNo, sectionNo);
    }

    public int getTotalPages(Graphics g) throws Exception {
        return new ReportUI( report, g ).getTotalPages();
    }

    public int getTotalSections(Graphics g) throws Exception {
        return new ReportUI( report, g ).getTotalSections();
    }

    public void autoFitColumns() {
        report.autoFitColumns();
    }

    public void printUsingAwtPrint( Frame frame, boolean showPageDialog, boolean showPrintDialog, int fromPage, int toPage) throws Exception
    {
        // The frame argument is not used by this call.
        PrintReport.printUsingAwtPrint( report, showPageDialog, showPrintDialog, fromPage, toPage );
    }

    public void print( Frame frame ) throws Exception
    {
        // A null frame is replaced with a new Frame before printing.
        if ( frame == null )
            frame = new Frame();

        new PrintReport( report, frame ).print();
    }

    public void print( Graphics g ) throws Exception
    {
        if( IOUtil.isJava2D() )
            PrintReport.printUsingSwing( new ReportUI( report, g ) );
        else
            print();
    }

    public void print() throws Exception
    {
        if( IOUtil.isJava2D() )
            PrintReport.printUsingSwing( new ReportUI( report, IOUtil.getOffScreenGraphics() ) );
        else
            this.print( ServerMessage.getFrame() != null ? ServerMessage.getFrame() : new Frame() );
    }

    public void print( int fromPage, int toPage ) throws Exception {
        // Without Java 2D, the page range, printer and copy count are not passed on. Only the
        // frame print is used.
        if ( IOUtil.isJava2D() )
            PrintReport.printUsingSwing( new ReportUI(report, IOUtil.getOffScreenGraphics()), fromPage, toPage );
        else
            this.print( ServerMessage.getFrame() != null ? ServerMessage.getFrame() : new Frame() );
    }

    public void print( int fromPage, int toPage, String preferredPrinter ) throws Exception {
        this.print( fromPage, toPage, preferredPrinter, 1 );
    }

    public void print( int fromPage, int toPage, String preferredPrinter, int printCopy) throws Exception {
        if ( IOUtil.isJava2D() )
            PrintReport.printUsingSwing( new ReportUI(report, IOUtil.getOffScreenGraphics()), fromPage, toPage, preferredPrinter, printCopy );
        else
            this.print( ServerMessage.getFrame() != null ? ServerMessage.getFrame() : new Frame() );
    }

    public void print( int fromPage, int toPage, Object printService, Object printRequestAttributeSet) throws Exception {
        this.print( fromPage, toPage, printService, printRequestAttributeSet, 1 );
    }

    public void print( int fromPage, int toPage, Object printService, Object printRequestAttributeSet, int printCopy) throws Exception {
        if ( IOUtil.isJava2D() )
            PrintReport.printUsingSwing( new ReportUI(report, IOUtil.getOffScreenGraphics()), fromPage, toPage, printService, printRequestAttributeSet, printCopy );
        else
            this.print( ServerMessage.getFrame() != null ? ServerMessage.getFrame() : new Frame() );
    }

    public String[] getAllAvailPrinters() {
        // Printer lookup needs Java 1.4 or later. On older runtimes null is returned, not an empty
        // array.
        if ( IOUtil.isJava14() ) {
            return PrintUtil.getAvailPrinters();
        } else {
            return null;
        }
    }

    public synchronized void setDisplayRow( int n ) throws Exception
    {
        Report newReport = null;

        // Reloads the data to show n rows. The field then refers to the returned Report.
        newReport = ReloadReport.reloadData(report, true, null, 0, n);

        report = newReport;
    }

    public synchronized void refresh() throws Exception {
        // For a spreadsheet source (sourceData 0), only the column data is replaced. There is no
        // reload and no query parameters are fetched.
        if ( report.sourceData == MEMORYDATASOURCE && spreadSheet != null )
        {
            report.setNewData( ColData.getColData( spreadSheet ) );
            return;
        }

        // The field takes whatever reloadData returns, so later calls act on that Report.
        this.report = ReloadReport.reloadData( this.report, false );
        this.report.getQueryParameters();
    }

    /**Switches back to the original data source, if one is recorded, and refreshes the report.
     */
    public synchronized void refreshWithOriginalData() throws Exception
    {
        // Only a positive recorded source is restored. After updateDataSource sets it to 0, the
        // current source is kept.
        if (report.getOriginalSourceData()>0)
        {
            report.sourceData=report.getOriginalSourceData();
        }
        refresh();
    }

    /**Refreshes each subreport with its original data, then this report.
     */
    public synchronized void refreshWithSubReportsOriginalData() throws Exception
    {
        SubReportObject sroArray[] = getSubReports();
        if (sroArray!=null)
        {
            SubReportObject sro = null;
            // Every subreport must be a SubReport, or the cast throws ClassCastException.
            // Subreports are refreshed before this report.
            for (int i=0;i<sroArray.length;i++)
            {
                sro = sroArray[i];
                ( ( SubReport ) sro.getSubReport() ).refreshWithOriginalData();
            }
        }
        refreshWithOriginalData();
    }

    public void updateDataSource()
    {
        // Clearing the original source makes refreshWithOriginalData keep whatever source is
        // current.
        report.setOriginalSourceData(0);
    }

    /** Sets the parameters that control the exporting of HTML pages
     * with images.
     * @param dirLocation The name of the directory where the exported HTML page, including the images
     * and the CSS file will be placed. This can be a relative path from the current or an absolute path.
     * @param url The URL under which the directory on the server can be accessed.
     * @param fileName A name that will act as a prefix to all image and css files.
     */
    public void setChartExportHTMLParameters( String dirLocation, String url, String fileName )
    {
        report.setChartExportHTMLParameters(dirLocation, url, fileName );
    }

    public String getChartPath() {
        return chartPath;
    }

    public void setChartPath(String path) {
        this.chartPath = path;
        report.setChartPath( path );
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String path) {
        this.imagePath = path;
        report.setImagePath( path );
    }

    public String getSubReportPath() {
        return subReportPath;
    }

    public void setSubReportPath(String path) {
        subReportPath = path;
        report.setSubReportPath( path );
    }

    public void setDrillDownPath( String path, boolean isRoot ) {
        drilldownPath = path;
        report.setDrillDownPath( path, isRoot );
    }

    public String getDrillDownPath() {
        return drilldownPath;
    }

    public void setDrillDownPath( String path ) {
        setDrillDownPath(path, false);
    }

    public void setServletDirectory(String servletDir) {
        report.setServletDirectory( servletDir );
    }

    @Override
    public Report getReportInfo()
    {
        return getReportInfo( false );
    }

    @Override
    public Report getReportInfo(boolean forViewer)
    {
        try
        {
            // For the viewer, drill-down reports are saved first. Any failure is printed and
            // swallowed, and the report is returned anyway.
            if ( forViewer )
            {
                saveDrillDownReports( this.report.currentNode, false, false, this.report.getSubFilesTable() );
            }
        }
        catch ( Exception ex )
        {
            ex.printStackTrace();
        }
        return this.report;
    }

    @Override
    public ReportElement getData( String key )
    {
        return report.getData( key );
    }

    public java.util.Locale getLocale() throws java.awt.IllegalComponentStateException {
        // Falls back to the JVM default locale when the report has none.
        if (report.getLocale() != null) return report.getLocale();
        else return java.util.Locale.getDefault();
    }

    public void setLocale(java.util.Locale locale) {
        report.setLocale(locale);
    }

    public java.util.TimeZone getTimeZone() {
        // Falls back to the JVM default time zone when the report has none.
        if (report.getTimeZone() != null) return report.getTimeZone();
        return java.util.TimeZone.getDefault();
    }
    public void setTimeZone(java.util.TimeZone zone) {
        report.setTimeZone(zone);
    }

    public java.lang.Object getNULLDataValue() {
        return report.getNullDataOption();
    }

    public void setNULLDataValue(java.lang.String string){
        // Every typed NULL-value setter writes the same single null-data option, as a string via
        // toString, and ignores null arguments. The getters all read that same option back.
        if(string != null)
            report.setNullDataOption(string, true);
    }

    public java.lang.Object getNumericNULLDataValue() {
        return report.getNullDataOption();
    }

    public void setNumericNULLDataValue(java.lang.Object numericValue){
        if(numericValue != null)
            report.setNullDataOption(numericValue.toString(), true);
    }

    public java.lang.Object getDateTimeNULLDataValue() {
        return report.getNullDataOption();
    }

    public void setDateTimeNULLDataValue(java.lang.Object dateTimeValue){
        if(dateTimeValue != null)
            report.setNullDataOption(dateTimeValue.toString(), true);
    }

    public java.lang.Object getBooleanNULLDataValue() {
        return report.getNullDataOption();
    }

    public void setBooleanNULLDataValue(java.lang.Object booleanValue){
        if(booleanValue != null)
            report.setNullDataOption(booleanValue.toString(), true);
    }

    public java.lang.String getStringNULLDataValue() {
        return report.getNullDataOption();
    }

    public void setStringNULLDataValue(java.lang.String stringValue){
        if(stringValue != null)
            report.setNullDataOption(stringValue, true);
    }

    public final IInputData getInputData() {
        // Each call builds a new CInputData for this report.
        return new CInputData( this );
    }

    Object[] getValidRow( IRow r ) {
        try {
            // Row columns are read from index 1, and the record from index 0. With 4 ColData
            // entries, r.getObject(1..3) fills rec[0..2].
            int l = report.getColData().length - 1;
            Object[] rec = new Object[l];
            for ( int i = 1; i <= l; i++) {
                rec[i - 1] = r.getObject( i );
            }
            return getValidRecord( rec );
        }
        catch ( Exception ex ) {
            // Any read or validation failure, including an IllegalArgumentException from
            // getValidRecord, is rethrown with its message folded into the text.
            throw new IllegalArgumentException( "Failed to read row : " + ex );
        }
    }

    Object [] getValidRecord( Object rec ) {

        // A String[] is also an Object[] in Java, so this check lets both kinds of array through.
        if ( rec == null || ( ! ( rec instanceof Object[] ) ) )
            throw new IllegalArgumentException( "Record must be instance of String array or Object array" );

        ColData colData[] = report.getColData();
        // The last ColData entry is never matched to a record field. With 4 ColData entries a
        // record must hold exactly 3 values.
        final int len = colData.length - 1;

        Object[] newRecord;

        // The String[] test must come before the Object[] handling, since every String[] would
        // also match the Object[] case.
        if ( rec instanceof String[] ) {
            String[] sarray = ( String[] ) rec;
            if ( sarray.length != len )
                throw new IllegalArgumentException( "Record size must be equal to " + len );
            newRecord = new Object[len];
            for ( int i = 0; i < len; i++ ) {
                newRecord[i] = DataType.createObject( sarray[i], colData[i].getDataType() );
            }
        } else {
            // The caller's own array is checked and returned, so later changes to it are seen by
            // anyone holding the result.
            newRecord = ( Object[] ) rec;
            for ( int i = 0; i < len; i++ ) {
                if ( ! DataType.match( colData[i].getOriginalDataType(), newRecord[i] ) )
                    throw new IllegalArgumentException( "Record type mismatch in field " + i + ". Data Type must be " + DataType.getTypeName( colData[i].getOriginalDataType() ) );
            }
        }
        return newRecord;
    }

    /**
     * Returns the highest row index whose first cdata.length - 1 columns match the converted
     * record by toString(), or -1 if none does. For example, with three columns only columns 0 and
     * 1 are compared. cdata must not be empty, because its first column sets the row count.
     */
    int searchRecord(ColData cdata[], String[] sarray)
            throws IllegalArgumentException {
        Object[] newRecord = getValidRecord(sarray);
        int size = cdata[0].getSize();
        // Scanning from the last row down means the latest of several equal rows is returned.
        for (int i = size - 1; i >= 0; i--) {
            boolean bfind = true;
            for (int j = 0; j < cdata.length - 1; j++) {
                if (!(cdata[j].getData(i).toString().equals(newRecord[j].toString()))) {
                    bfind = false;
                    break;
                }
            }
            if (bfind) {
                return i;
            }
        }
        return -1;

    }

    /**
     * A String[] is returned as the same array. Any other Object[] becomes a new array of the
     * elements' toString() values, and a null element throws NullPointerException. null or any
     * non-array value throws IllegalArgumentException.
     */
    String[] checkStrArr(Object value) throws IllegalArgumentException {
        String[] sarray;
        if (!(value instanceof String[])) {
            if (!(value instanceof Object[])) {
                throw new IllegalArgumentException(
                        "Value must be instance of String array or Object array");
            }
            Object[] objarr = (Object[]) value;
            sarray = new String[objarr.length];
            for (int i = 0; i < sarray.length; i++) {
                sarray[i] = objarr[i].toString();
            }
        } else {
            sarray = (String[]) value;
        }
        return sarray;
    }

    /**
     * The try/finally makes super.finalize() run even if cleanup of the component or report
     * throws.
     */
    protected void finalize() throws Throwable {
        try {
            ServerMessage.setComponent(null);
            if (report != null) {
                report.cleanup();
            }
        } finally {
            super.finalize();
        }
    }

    /**
     * Runs the same steps as finalize(). The garbage collector may still call finalize() later, so
     * both steps can run twice.
     */
    public void cleanup() throws Throwable {
        finalize();
    }

    /**
     * Get the number of drilldown reports directly embedded in the current report
     * 
     * @return number of drilldown reports of the current report
     */
    public int getDrillDownReportCount() {
        // Having no report, or no drill-down tree, counts as zero drill-downs.
        if (report == null || report.currentNode == null)
            return 0;
        return report.currentNode.getChildCount();
    }

    /**
     * Retrieves a DrillDownReport object by index
     * 
     * @param index
     *            the index of the drill-down report
     * @param useBackupData Sets whether the backup data will be used.
     * @return the drilldown report object or null, if drilldown report not found
     * @throws Exception
     */
    public DrillDownReport getDrillDownReportAt(int index, boolean useBackupData)
            throws Exception {
        // null is returned only when there is no report or tree. An out-of-range index is not
        // checked here.
        if (report == null || report.currentNode == null)
            return null;
        DrillDownNode node = report.currentNode.getChildAt(index);
        node.setDomainPath(report.domainPath);
        // A loaded report is cached on its node and returned from then on. useBackupData and the
        // loader settings only affect the first load.
        if (node.getDrillDownReport() != null) {
            return node.getDrillDownReport();
        } else {
            LoadReport lr = new LoadReport();
            lr.readOnly = true;
            lr.setBackupDataUsed(useBackupData);
            lr.setSubFilesTable(report.getSubFilesTable());
            lr.setRelativeDomainPath(report.domainPath);
            lr.setPromptParamValue(promptForParamValue);
            Report ddr = null;
            // An in-memory byte array takes precedence over the file. Only a report read from a
            // file is linked back to this node through currentNode.
            if (node.getByteArray() != null)
                ddr = lr.loadReportFromByteArray(node.getByteArray());
            else {
                ddr = lr.loadReportFromFile(node.getFileName(), null);
                ddr.currentNode = node;
            }

            // Init the report, so user don't need to init it again
            DrillDownReport ret = new DrillDownReport(ddr);
            // Paths are copied only when set, so the drill-down keeps its own values otherwise.
            if (subReportPath != null)
                ret.setSubReportPath(subReportPath);
            if (drilldownPath != null)
                ret.setDrillDownPath(drilldownPath);
            if (chartPath != null)
                ret.setChartPath(chartPath);
            if (imagePath != null)
                ret.setImagePath(imagePath);
            ret.setPromptForParamValues(promptForParamValue);
            node.setDrillDownReport(ret);
            return ret;
        }
    }

    /**
     * Retrieves a DrillDownReport object by index
     * 
     * @param index
     *            the index of the drill-down report
     * @return the drilldown report object or null, if drilldown report not found
     * @throws Exception
     */
    public DrillDownReport getDrillDownReportAt(int index) throws Exception {
        return getDrillDownReportAt(index, false);
    }

    /**
     * Retrieves a DrillDownReport object by name
     * 
     * @param name
     *            the name or file name of the drill-down report
     * @param useBackupData Sets whether the backup data will be used.
     * @return the drilldown report object or null, if drilldown report not found
     * @throws Exception
     */
    public DrillDownReport getDrillDownReport(String name, boolean useBackupData)
            throws Exception {
        // name may match either the node name or its file name. The first child that matches wins.
        if (report == null || report.currentNode == null)
            return null;
        for (int i = 0; i < report.currentNode.getChildCount(); i++) {
            DrillDownNode node = report.currentNode.getChildAt(i);
            node.setDomainPath(report.domainPath);
            if (!node.getName().equals(name) && !node.getFileName().equals(name))
                continue;
            if (node.getDrillDownReport() != null) {
                return node.getDrillDownReport();
            } else {
                LoadReport lr = new LoadReport();
                lr.setSubFilesTable(getReportObj().getSubFilesTable());
                lr.readOnly = true;
                lr.setBackupDataUsed(useBackupData);
                Report ddr = null;
                // Load order: the node's byte array, then an entry in the sub-files table keyed by
                // the given name, then the node's file.
                if (node.getByteArray() != null)
                    ddr = lr.loadReportFromByteArray(node.getByteArray());
                else if ((getReportObj().getSubFilesTable() != null)
                        && (getReportObj().getSubFilesTable().containsKey(name)))
                    ddr = lr.loadPakReportFromByteArray(name, getReportObj()
                            .getSubFilesTable().get(name));
                else {
                    ddr = lr.loadReportFromFile(node.getFileName(), null);
                    ddr.currentNode = node;
                }

                // Init the report, so user don't need to init it again
                DrillDownReport ret = new DrillDownReport(ddr);
                if (subReportPath != null)
                    ret.setSubReportPath(subReportPath);
                if (drilldownPath != null)
                    ret.setDrillDownPath(drilldownPath);
                if (chartPath != null)
                    ret.setChartPath(chartPath);
                if (imagePath != null)
                    ret.setImagePath(imagePath);
                node.setDrillDownReport(ret);
                return ret;
            }
        }
        return null;
    }

    /**
     * Retrieves a DrillDownReport object by name
     * 
     * @param name
     *            the name or file name of the drill-down report
     * @return the drilldown report object or null, if drilldown report not found
     * @throws Exception
     */
    public DrillDownReport getDrillDownReport(String name) throws Exception {
        return getDrillDownReport(name, false);
    }

    /**
     * Create a new drilldown report
     * 
     * @param name
     *            the name of this drilldown report
     * @param reportType
     *            the report template type
     * @param dbInfo
     *            needs to be IQueryFileInfo
     * @param mapping
     *            table data column defs
     * @param template
     *            report template name
     * @param columnMappings
     *            The column index of each parameter of the report.
     * @return the created drilldown report object
     * @exception Exception
     *                when failed to create the drill-down report or if the license
     *                doesn't allow
     */
    public DrillDownReport createDrillDownReport(String name, int reportType,
            IDatabaseInfo dbInfo, ColInfo mapping[], String template,
            int[] columnMappings) throws Exception {
        return createDrillDownReport(name, reportType, dbInfo, mapping, template,
                columnMappings, true, false);
    }

    /**
     * Create a new drilldown report
     * 
     * @param name
     *            the name of this drilldown report
     * @param reportType
     *            the report template type
     * @param dbInfo
     *            needs to be IQueryFileInfo
     * @param mapping
     *            table data column defs
     * @param template
     *            report template name
     * @param columnMappings
     *            The column index of each parameter of the report.
     * @param autoInsertDrillDownLink
     *            if true, the mapped columns of the first table get a link to
     *            this drilldown report
     * @return the created drilldown report object
     * @exception Exception
     *                when failed to create the drill-down report or if the license
     *                doesn't allow
     */
    public DrillDownReport createDrillDownReport(String name, int reportType,
            IDatabaseInfo dbInfo, ColInfo mapping[], String template,
            int[] columnMappings, boolean autoInsertDrillDownLink)
            throws Exception {
        return createDrillDownReport(name, reportType, dbInfo, mapping, template,
                columnMappings, autoInsertDrillDownLink, false);
    }

    /**
     * Create a new drilldown report
     * 
     * @param name
     *            the name of this drilldown report
     * @param reportType
     *            the report template type
     * @param dbInfo
     *            needs to be IQueryFileInfo
     * @param mapping
     *            table data column defs
     * @param template
     *            report template name
     * @param columnMappings
     *            The column index of each parameter of the report.
     * @param autoInsertDrillDownLink
     *            if true, the mapped columns of the first table get a link to
     *            this drilldown report
     * @param sideBySideLayout
     *            boolean whether to handle the side by side layout of column breaks
     * @return the created drilldown report object
     * @exception Exception
     *                when failed to create the drill-down report or if the license
     *                doesn't allow
     */
    public DrillDownReport createDrillDownReport(String name, int reportType,
            IDatabaseInfo dbInfo, ColInfo mapping[], String template,
            int[] columnMappings, boolean autoInsertDrillDownLink,
            boolean sideBySideLayout) throws Exception {
        return createDrillDownReport(name, reportType, dbInfo, mapping, template,
                columnMappings, autoInsertDrillDownLink, sideBySideLayout, true);
    }

    /**
     * Create a new drilldown report
     * 
     * @param name
     *            the name of this drilldown report
     * @param reportType
     *            the report template type
     * @param dbInfo
     *            needs to be IQueryFileInfo
     * @param mapping
     *            table data column defs
     * @param template
     *            report template name
     * @param columnMappings
     *            The column index of each parameter of the report.
     * @param autoInsertDrillDownLink
     *            if true, the mapped columns of the first table get a link to
     *            this drilldown report
     * @param sideBySideLayout
     *            boolean whether to handle the side by side layout of column breaks
     * @param prevParamPrompt
     *            value for the created report's previous parameter prompt flag
     * @return the created drilldown report object
     * @exception Exception
     *                when failed to create the drill-down report or if the license
     *                doesn't allow
     */
    public DrillDownReport createDrillDownReport(String name, int reportType,
            IDatabaseInfo dbInfo, ColInfo mapping[], String template,
            int[] columnMappings, boolean autoInsertDrillDownLink,
            boolean sideBySideLayout, boolean prevParamPrompt) throws Exception {
        // All checks run before any node is created: license, then parameterized query, then
        // mapping count, then unique name. A failure here changes nothing. report and
        // report.currentNode must be set, since they are used without a null check.
        if (LCKey.isFree())
            throw new Exception(
                    "This feature is only included in full version, please contact sales@vendor.example for more information.");
        if (!(dbInfo instanceof IQueryFileInfo))
            throw new IllegalArgumentException(
                    "Drill-down reports must use a parameterized query.");
        // There must be one mapping per query parameter. For example, a query with two parameters
        // needs two indices, such as {0, 3}.
        if (columnMappings.length != ((IQueryFileInfo) dbInfo).getInParam().length)
            throw new IllegalArgumentException(
                    "The number of column mapping indices does not match the number of parameters in the query.");

        // Names only need to be unique among the direct children. Lookup by name returns the first
        // match, so a duplicate would never be reached.
        for (int i = 0; i < report.currentNode.getChildCount(); i++) {
            if (report.currentNode.getChildAt(i).getName()
                    .equals(name))
                throw new IllegalArgumentException(
                        "A drill-down report already exists with the given name.");
        }

        // The node is added to the tree before the report is built. If building fails, the catch
        // removes it again, so the tree is left as it was.
        DrillDownNode node = report.currentNode.createNewChild(name, report
                .getSubFilesTable());
        node.setColumnMapping(columnMappings);
        node.setSaved(false);

        try {
            DrillDownReport ret = new DrillDownReport();
            ((QbReport) ret).createFromIDatabaseInfo(ServerMessage.getParent(), reportType,
                    dbInfo, mapping, template, true, sideBySideLayout, false);
            if (autoInsertDrillDownLink) {
                for (int columnMapping : columnMappings) {
                    // Negative indices are accepted and get no link. The others index columns of
                    // the parent's first report table.
                    if (columnMapping >= 0) {
                        report.getReportTables().elementAt(0).getColumn(columnMapping)
                                .setDrillDownName(name);
                    }
                }
            }
            ret.report.currentNode = node;
            node.setDrillDownReport(ret);
            // The flag is set only on the new report, not on the parent.
            ret.getReportObj().isPrevParamPrompt = prevParamPrompt;
            return ret;
        } catch (Exception ex) {
            report.currentNode.remove(node);
            throw ex;
        }
    }

    /**
     * Create a new drilldown report for cross tabs
     * 
     * @param name
     *            the name of this drilldown report
     * @param reportType
     *            the report template type
     * @param dbInfo
     *            needs to be IQueryFileInfo
     * @param mapping
     *            table data column defs
     * @param template
     *            report template name
     * @param columnMappings
     *            The column index of each parameter of the report.
     * @param sideBySideLayout
     *            boolean whether to handle the side by side layout of column breaks
     * @return the created drilldown report object
     * @exception Exception
     *                when failed to create the drill-down report or if the license
     *                doesn't allow
     */
    public DrillDownReport createCrossTabDrillDownReport(String name, int reportType,
            IDatabaseInfo dbInfo, ColInfo mapping[], String template,
            int[] columnMappings, boolean sideBySideLayout) throws Exception {
        // Same checks and rollback as createDrillDownReport. Here links are always inserted, but
        // only for mapped columns that are column breaks.
        if (LCKey.isFree())
            throw new Exception(
                    "This feature is only included in full version, please contact sales@vendor.example for more information.");
        if (!(dbInfo instanceof IQueryFileInfo))
            throw new IllegalArgumentException(
                    "Drill-down reports must use a parameterized query.");
        if (columnMappings.length != ((IQueryFileInfo) dbInfo).getInParam().length)
            throw new IllegalArgumentException(
                    "The number of column mapping indices does not match the number of parameters in the query.");

        for (int i = 0; i < report.currentNode.getChildCount(); i++) {
            if (report.currentNode.getChildAt(i).getName()
                    .equals(name))
                throw new IllegalArgumentException(
                        "A drill-down report already exists with the given name.");
        }

        DrillDownNode node = report.currentNode.createNewChild(name, report
                .getSubFilesTable());
        node.setColumnMapping(columnMappings);
        // This flag is copied to the recreated node when drill-downs are saved with new names.
        node.setCrossTabDrillDown(true);
        node.setSaved(false);

        try {
            DrillDownReport ret = new DrillDownReport();
            ((QbReport) ret).createFromIDatabaseInfo(ServerMessage.getParent(), reportType,
                    dbInfo, mapping, template, true, sideBySideLayout, false);
            for (int columnMapping : columnMappings) {
                ReportTable tbl = report.getReportTables().elementAt(0);
                // The mapping is based on column break columns
                if (report.colInfo[columnMapping].isColumnBreak()) {
                    for (int j = 0; j < tbl.getColumnCount(); j++) {
                        if (report.getColInfoIndex(tbl.getColumn(j)) == columnMapping) {
                            tbl.getColumn(j).setDrillDownName(name);
                            report.colInfo[report.getColInfoIndex(tbl.getColumn(j))]
                                    .setDrillDownName(name);
                        }
                    }
                }
            }
            ret.report.currentNode = node;
            node.setDrillDownReport(ret);
            return ret;
        } catch (Exception ex) {
            report.currentNode.remove(node);
            throw ex;
        }

    }

    protected void initDrillDownTree(Report r, DrillDownNode node) {
        initDrillDownTree(r, node, null);
    }

    /**
     * A given node becomes the root as is. Otherwise a new "ROOT" node is made and childNodes are
     * added in order. With r null, only the root field is set.
     */
    protected void initDrillDownTree(Report r, DrillDownNode node,
            Vector<DrillDownNode> childNodes) {
        if (node != null)
            root = node;
        else {
            root = new DrillDownNode("ROOT");
            if (childNodes != null)
                for (int i = 0; i < childNodes.size(); i++)
                    root.add(childNodes.elementAt(i));
        }
        if (r != null)
            r.currentNode = root;

    }

    /**
     * Rebuilds the child list of parent and saves every child whose drill-down report is loaded,
     * then recurses into grandchildren. Returns the report of the last child saved with a loaded
     * report, or null. A parent is handled only if it has a byte array or its file exists, with or
     * without ".rpt"; otherwise nothing is touched.
     */
    private Report saveDrillDownReports(DrillDownNode parent, boolean updateFileName,
            boolean saveAllData, FileInMemTable subFilesTable) throws Exception {
        if (LCKey.isFree() && parent.getChildCount() > 0)
            throw new Exception(
                    "This feature is only included in full version, please contact sales@vendor.example for more information.");

        if (parent == null)
            return null;

        String parentName = parent.getFileName(subFilesTable);
        if (parent.getByteArray() != null
                || (parentName != null
                && parentName.length() != 0
                && (Report.fileExists(subFilesTable, parentName) || Report.fileExists(
                        subFilesTable, parentName + ".rpt")))) {
            Report returnReport = null;
            Vector<DrillDownNode> children = new Vector<DrillDownNode>();
            // The children are copied out before removeAllChildren(), so the loop below can
            // rebuild the list without indices shifting under it.
            for (int i = 0; i < parent.getChildCount(); i++)
                children.addElement(parent.getChildAt(i));

            // Remove all children
            parent.removeAllChildren();

            // Add back all children
            for (int i = 0; i < children.size(); i++) {
                DrillDownNode newChild = null;
                DrillDownNode oldChild = children.elementAt(i);

                // Without renaming, a child already marked saved is put back unchanged. Otherwise
                // a new child is created with a fresh file name, and its mapping, cross-tab flag,
                // report, saved flag and bytes are copied over.
                if (!updateFileName && oldChild.isSaved()) {
                    newChild = oldChild;
                    parent.add(newChild);
                } else {
                    newChild = parent.createNewChild(oldChild.getName(),
                            subFilesTable);
                    newChild.setColumnMapping(oldChild.getColumnMapping());
                    newChild.setCrossTabDrillDown(oldChild.isCrossTabDrillDown());
                    newChild.setDrillDownReport(oldChild.getDrillDownReport());
                    newChild.setSaved(oldChild.isSaved());
                    newChild.setByteArray(oldChild.getByteArray());
                    for (int j = 0; j < oldChild.getChildCount(); j++) {
                        oldChild.getChildAt(j).setParent(null);
                        newChild.add(oldChild.getChildAt(j));
                    }
                }

                if (newChild.getDrillDownReport() != null) {
                    // A child with no byte array and no entry in the in-memory table is written to
                    // its file. Otherwise it is serialized into memory, kept as the node's byte
                    // array and stored in the report's sub-files table under its file name.
                    // Sub-reports and charts are saved first in both cases.
                    if ((newChild.getByteArray() == null)
                            && (!Report.fileExistsInMemoryTable(subFilesTable, newChild
                                    .getFileName()))) {
                        ((QbReport) newChild.getDrillDownReport()).saveSubReports(
                                newChild.getFileName(subFilesTable), false, saveAllData,
                                REPORT);
                        ((QbReport) newChild.getDrillDownReport()).saveCharts(newChild
                                .getFileName(subFilesTable), false);
                        newChild
                                .getDrillDownReport()
                                .report
                                .export(REPORT, newChild
                                        .getFileName(subFilesTable), null, null, null,
                                        3900, saveAllData, null);
                    } else {
                        ((QbReport) newChild.getDrillDownReport()).saveSubReports(
                                newChild.getFileName(subFilesTable), false, saveAllData,
                                PAK);
                        ((QbReport) newChild.getDrillDownReport()).saveCharts(newChild
                                .getFileName(subFilesTable), false);
                        ByteArrayOutputStream fstream = new ByteArrayOutputStream(2048);
                        DataOutputStream out = new DataOutputStream(fstream);
                        newChild
                                .getDrillDownReport()
                                .report
                                .export(PAK, out, newChild
                                        .getFileName(subFilesTable), null, false,
                                        0, null, null, 3900,
                                        saveAllData);
                        // out is closed before toByteArray() so every written byte is in fstream.
                        // The 2048 is only the starting capacity; the buffer grows as needed.
                        out.close();
                        fstream.close();
                        newChild.setByteArray(fstream.toByteArray());
                        newChild.getDrillDownReport().report.getSubFilesTable().put(
                                newChild.getFileName(), newChild.getByteArray());
                    }
                    newChild.setSaved(true);
                    returnReport = newChild.getDrillDownReport().report;
                } else {
                    // A child whose report was never loaded has only a file. When names change,
                    // that file is copied from the old name to the new one.
                    if (updateFileName)
                        CopyFile.copy(getAbsolutePath(oldChild
                                .getFileName(subFilesTable)), getAbsolutePath(newChild
                                .getFileName(subFilesTable)));
                }

                // Recursion follows the node the saved report points to, so grandchildren are
                // walked in the tree the report holds.
                if (returnReport != null)
                    newChild = returnReport.currentNode;

                int childs = newChild.getChildCount();
                if (childs > 0)
                    saveDrillDownReports(newChild, updateFileName, saveAllData,
                            subFilesTable);
            }

            return returnReport;
        } else
            return null;
    }

    /**
     * Both this object and r are left pointing at the same vector.
     */
    protected void setSubReports(Report r, Vector<SubReportObject> sr) {
        if (r != null)
            r.subReports = sr;
        subReports = sr;
    }

    public boolean isSubReport() {
        return false;
    }

    /**
     * Formatting errors are ignored, so listing images or charts still works with the current
     * layout.
     */
    private void formatTable() {
        try {
            getTable().formatTable();
        } catch (Exception e) {
        }// Ignored
    }

    /**
     * Return all the report images
     */
    public ReportImage[] getReportImages() {
        // The flat order is page header, report header, report footer, page footer, then each
        // table in order. Index lookups follow this order. Tables are formatted before their
        // contents are collected.
        Vector<ReportImage> images = new Vector<ReportImage>();
        QbUtil
                .addArrayToVector(images, report.getPageHeader()
                        .getReportImages());
        QbUtil.addArrayToVector(images, report.getReportHeader()
                .getReportImages());
        QbUtil.addArrayToVector(images, report.getReportFooter()
                .getReportImages());
        QbUtil
                .addArrayToVector(images, report.getPageFooter()
                        .getReportImages());
        formatTable();
        Vector<ReportTable> reportTables = report.getReportTables();
        for (int i = 0; (reportTables != null) && (i < reportTables.size()); i++) {
            ReportTable tbl = reportTables.elementAt(i);
            QbUtil.addArrayToVector(images, tbl.getAllReportImages());
        }
        ReportImage[] temp = new ReportImage[images.size()];
        for (int i = 0; i < images.size(); i++) {
            temp[i] = images.elementAt(i);
        }
        return temp;
    }

    /**
     * number of report images
     */
    public int getReportImageCount() {
        // Builds the whole list on every call, including formatting the table.
        return getReportImages().length;
    }

    /**
     * Get a report image anywhere in the report at index position
     * 
     * @param index
     *            index of flat list of all the report image objects
     * @return the ReportImage at index position
     */
    public ReportImage getReportImageAt(int index) {
        ReportImage[] images = getReportImages();
        // An index at or past the end gives null. A negative index throws
        // ArrayIndexOutOfBoundsException.
        if (index < images.length) {
            return images[index];
        } else
            return null;
    }

    /**
     * @param includeSubSection
     *            if true, additionally loops through all sub-sections
     * @return all the images contained by the section
     */
    public ReportImage[] getReportImages(ReportTableElement elt,
            boolean includeSubSection) {
        // Any other element type, or null, gives null.
        if (elt instanceof ReportSection)
            return ((ReportSection) elt).getReportImages(includeSubSection);
        else if (elt instanceof ReportTable) {
            return ((ReportTable) elt).getAllReportImages();
        }
        return null;
    }

    /**
     * @return all the report objects contained by the report
     */
    public ReportChartObject[] getReportChartObjects() {
        return getReportChartObjects(true);
    }

    /**
     * @return all the report objects contained by the report
     */
    public ReportChartObject[] getReportChartObjects(boolean formatTable) {
        // Uses the same order as getReportImages(). Formatting the table is optional here.
        Vector<ReportChartObject> charts = new Vector<ReportChartObject>();
        QbUtil
                .addArrayToVector(charts, report.getPageHeader()
                        .getReportChartObjects());
        QbUtil.addArrayToVector(charts, report.getReportHeader()
                .getReportChartObjects());
        QbUtil.addArrayToVector(charts, report.getReportFooter()
                .getReportChartObjects());
        QbUtil.addArrayToVector(charts, report.getPageFooter()
                .getReportChartObjects());
        if (formatTable)
            formatTable();
        Vector<ReportTable> reportTables = report.getReportTables();
        for (int i = 0; (reportTables != null) && (i < reportTables.size()); i++) {
            ReportTable tbl = reportTables.elementAt(i);
            QbUtil.addArrayToVector(charts, tbl.getAllReportChartObjects());
        }
        ReportChartObject[] temp = new ReportChartObject[charts.size()];
        for (int i = 0; i < charts.size(); i++) {
            temp[i] = charts.elementAt(i);
        }
        return temp;
    }

    /**
     * number of report objects
     */
    public int getReportChartObjectCount() {
        // Counting does not format the table, unlike getReportChartObjects() without arguments.
        return getReportChartObjects(false).length;
    }

    /**
     * Get a report object anywhere in the report at index position
     * 
     * @param index
     *            index of flat list of all the report object objects
     * @return the ReportChartObject at index position
     */
    public ReportChartObject getReportChartObjectAt(int index) {
        return getReportChartObjectAt(index, true);
    }

    /**
     * Get a report object anywhere in the report at index position
     * 
     * @param index
     *            index of flat list of all the report object objects
     * @return the ReportChartObject at index position
     */
    public ReportChartObject getReportChartObjectAt(int index, boolean formatTable) {
        ReportChartObject[] charts = getReportChartObjects(formatTable);
        if (index < charts.length) {
            return charts[index];
        } else
            return null;
    }

    /**
     * @param includeSubSection
     *            if true, additionally loops through all sub-sections
     * @return all the report object contained by the section
     */
    public ReportChartObject[] getReportChartObjects(ReportTableElement elt,
            boolean includeSubSection) {
        if (elt instanceof ReportSection)
            return ((ReportSection) elt).getReportChartObjects(includeSubSection);
        else if (elt instanceof ReportTable) {
            return ((ReportTable) elt).getAllReportChartObjects();
        }
        return null;
    }

    /**
     * @return all the sub-report objects contained by the report
     */
    public SubReportObject[] getSubReports() {
        return report.getSubReports();
    }

    /**
     * number of sub-report objects
     */
    public int getSubReportCount() {
        return getSubReports().length;
    }

    /**
     * Get the sub-report object anywhere in the report at index position
     * 
     * @param index
     *            index of flat list of all the report object objects
     * @return the SubReportObject at index position
     */
    public SubReportObject getSubReportAt(int index) {
        SubReportObject[] sreports = getSubReports();
        if (index < sreports.length) {
            return sreports[index];
        } else
            return null;
    }

    /**
     * @param includeSubSection
     *            if true, additionally loops through all sub-sections
     * @return all the sub-report object contained by the section
     */
    public SubReportObject[] getSubReports(ReportTableElement elt,
            boolean includeSubSection) {
        if (elt instanceof ReportSection)
            return ((ReportSection) elt).getSubReports(includeSubSection);
        else if (elt instanceof ReportTable) {
            return ((ReportTable) elt).getAllSubReports();
        }
        return null;
    }

    /**
     * Removes a SubReportObject in the subreports vector.
     * 
     * @param index
     *            the index of the SubReportObject to be removed
     */
    @Deprecated
    public void removeSubReportAt(int index) {
        // This works on the vector set by setSubReports, not on the array returned by
        // getSubReports().
        subReports.removeElementAt(index);
    }

    /**
     * With updateFileName, each chart that holds a loaded chart gets a new name. The suffix is
     * checked ignoring case: CHT maps to 0, TPL to 5, PAC to 16, and any other suffix keeps 0. The
     * name is stored back on every chart, but only loaded charts are exported.
     */
    private void saveCharts(String filename, boolean updateFileName)
            throws Exception {
        // Getting the list this way also formats the table.
        ReportChartObject[] charts = getReportChartObjects();
        if (LCKey.isFree() && (charts.length > 0))
            throw new Exception(
                    "This feature is only included in full version, please contact sales@vendor.example for more information.");

        for (ReportChartObject chart : charts) {
            int format = 0;
            String chartFileName = chart.getText();
            if (updateFileName && (chart.getChart() != null)) {
                if (report != null)
                    chartFileName = chart.getNewChartName(report.getSubFilesTable(),
                            filename);
                else
                    chartFileName = chart.getNewChartName(null, filename);
            }
            if (chartFileName.toUpperCase().endsWith("CHT")) {
                format = 0;
            } else if (chartFileName.toUpperCase().endsWith("TPL")) {
                format = 5;
            } else if (chartFileName.toUpperCase().endsWith("PAC")) {
                format = 16;
            }
            chart.setText(chartFileName);
            if (chart.getChart() != null) {
                ((QbChart) chart.getChart()).export(format, chart.getText());
            }
        }
    }


	/**
	 * Saves every subreport next to the main report under filename. In the free edition this
	 * throws as soon as any subreport exists. Format 10 only renames and saves charts and
	 * drill-downs. Every other format also exports the subreport itself.
	 */
	private void saveSubReports(String filename, boolean updateFileName,
			boolean saveAllData, int format) throws Exception {

		if(LCKey.isFree() == true &&
				getSubReports().length>0)	{
			throw new Exception("This feature is only included in full version, please contact sales@reports.example for more information.");
		}

		for (int i = 0; i < getSubReports().length; i++) {
			SubReportObject curSR = getSubReports()[i];
			String newFileName = curSR.getFileName();
			// if the subreport has no file name yet
			// or if the subreports are to be renamed
			// generate a unique name
			if(curSR.getFileName() == null || curSR.getFileName().equals("") || updateFileName){
				SubReportObject tempObj = new SubReportObject(filename, null, curSR.getDomainPath(), report.getSubFilesTable());
				tempObj.setDomainAndCheckForUniqueFileName(curSR.getDomainPath());
				newFileName = tempObj.getFileName();
				if(format==PAK) {
					newFileName = SaveReport.getPakFileName(newFileName);
				}

			}

			//release the pointer to the subreport object so it can be garbage collected at the end of the loop
			curSR.getSubReport(true, false, true, null).getReportInfo().subReports = null;
			DrillDownNode node = curSR.getSubReport(true, false, true, null).getReportInfo().currentNode;

			Report sreport = curSR.getSubReport(true, false, true, null).getReportInfo();
			//reload the sub report, with its parameters if it has query parameters
			if(format== REPORT_WITH_DATA) {
				if(curSR.hasUsableReport()){
					if(sreport.getQueryParams().size()!=0)
						sreport=curSR.reloadReportWithParameters(sreport, this.report, this.report.getReportTables().elementAt(0));
					else
						sreport = curSR.loadReport(this.report, this.report.getReportTables().elementAt(0));
				}
				else
					sreport = curSR.loadReport(this.report, this.report.getReportTables().elementAt(0));
			}

			String absoluteNewFileName = getAbsolutePath(newFileName);

			if (sreport.parentNode != null) {
				sreport.parentNode.setFileName(filename);
			}
			QbReport qbreport = new QbReport(sreport);
			//save the charts of the subreport
			qbreport.saveCharts(filename, false);

			//export the drill-down reports of the subreport as well
			int ddCount = sreport.currentNode.getChildCount();
			// Drill-down reports are saved only for formats 1 and 10.
			if(ddCount > 0 && (format == REPORT || format == PAK)){
				saveDrillDownReports(sreport.currentNode,false, saveAllData, this.report.getSubFilesTable());
			}
			if(format!= PAK)
				sreport.export(format, absoluteNewFileName, node, null, null, 3900, saveAllData, null);

			if (this.report != null) {
				String oldfilename = curSR.getFileName();

				// Only an empty-string name is set directly. A null or non-empty old name goes
				// through updateSubReportFileName so the main report refers to the new name.
				if (oldfilename != null && oldfilename.equals(""))
				{
					curSR.setFileName(newFileName);
				} else {
					// update the subreport names so the report is saved with the right subreport file names
					this.report.updateSubReportFileName(curSR.getFileName(),newFileName);
				}
			}
		}
		// Runs once after all subreports are saved and renamed.
		this.report.getNonSharedAvailableSubReportParams();
	}

	/**
	 * On a load-balanced node that is not the balancer itself, the servlet resolves the path. Any
	 * exception or false reply returns newFileName unchanged. In every other case
	 * ServerMessage.getPath resolves it locally.
	 */
	private String getAbsolutePath(String newFileName) {
		String absoluteNewFileName = newFileName;
		if (ServerMessage.useLoadBalancer && !ServerMessage.isLoadBalancer) {
			// ask the server for the path through the organizer servlet connection
			try {
				Class<?> organizerDataImplClass = Class.forName("sellerio.reportorganizer.data.OrganizerDataImpl"); //$NON-NLS-1$
				Method method = organizerDataImplClass.getMethod("getServletConnection"); //$NON-NLS-1$

				URLConnection servletConnection = (URLConnection) method.invoke(null);
				ObjectOutputStream servletOut = new ObjectOutputStream(servletConnection.getOutputStream());
				// The leading integer selects the servlet request, and the file name follows it.
				servletOut.writeInt(148);
				servletOut.writeObject(absoluteNewFileName);
				servletOut.flush();
				// The whole request is written and the output closed before getInputStream.
				// URLConnection does not allow writing after the response has been opened.
				servletOut.close();
				ObjectInputStream servletIn = new ObjectInputStream(servletConnection.getInputStream());
				boolean success = servletIn.readBoolean();
				if(success) {
					absoluteNewFileName = (String)servletIn.readObject();
					servletIn.close();
				}else {
					servletIn.close();
				}
			}catch(Exception e) {
				// Ignore it
			}
		}else {
			absoluteNewFileName = ServerMessage.getPath(newFileName);
		}
		return absoluteNewFileName;
	}


	public  void setReportObjectForSubReports(String filename, ISubReport rptobject)
	{
		if (report != null)
		{
			report.setReportObjectForSubReports(filename,rptobject);
		}
	}


	/**
	 * Updates the existing column wrap if there is one, otherwise creates it.
	 */
	public  void setColumnWrap(int x, int repeattime)	{
		ColumnWrap wrap = report.getColumnWrap();
		if(wrap==null)
			report.addColumnWrap(x, repeattime);
		else {
			wrap.setX(x);
			wrap.setWrapCount(repeattime);
		}
	}

	public  void resetColumnWrap()	{
		report.resetColumnWrap();
	}

	public  void setHTMLLinksProvider(IHTMLLinksProvider provider)	{
			report.setHTMLLinksProvider(provider);
	}

	public  void setDrillDownReportHashtable(Hashtable<String , byte[]> table) {
		report.setDrillDownReportHashtable(table);
	}

	public void sortByColumn(int colIndex, boolean isAsc) {
		// The table is formatted before the index array is built. Exceptions are discarded, so the
		// caller gets no signal of failure.
		try	{
			getTable().formatTable();
			getTable().createIndexArray(colIndex, isAsc, report, 0);
		}catch (Exception e){}
	}

	public void sortByMultiColumn(int[] colIndex, boolean[] isAsc) {
		try	{
			getTable().formatTable();
			getTable().createIndexArray(colIndex, 0, isAsc, report, 0);
		}catch (Exception e){}
	}


	public void setFitGroupOnPage(boolean isFitGroupOnPage){
		// Applies to the first break column, so the report must have at least one break column.
		report.colInfo[report.breakColIndex[0]].setFitGroupOnPage( isFitGroupOnPage);
	}


	public int getReportType() {
		if (report == null) {
			// -1 means no report is loaded.
			return -1;
		}
		return report.getReportType();
	}

    /**
    * Add a formula to the report
    * @param formulaObj This parameter contain the formula object.
    */
	public void addFormula(Formula formulaObj)	{
		// The parser is given the formulas of the main report and of every loaded subreport, so
		// references across them resolve. The formula is added only if parsing succeeds. Errors
		// are printed, not thrown.
		try	{
			Vector<Vector<Formula>> formulaVec = new Vector<Vector<Formula>>();
			formulaVec.add(report.formulas);
			for (int j = 0; report.subReports != null  &&
				j < report.subReports.size(); j++) {
				Report rpt = report.getSubReportArray()[j];
				if (rpt != null ) {
					formulaVec.add(rpt.formulas);
				}
			}

			ByteArrayInputStream inputStream = new ByteArrayInputStream(formulaObj.getText().getBytes("UTF-8"));
			InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");

			NewFormulaParser parser = new NewFormulaParser(inputStreamReader);
			formulaObj.setFormula(parser.parse(formulaVec, report.getQueryParameters(), report.getFormulaParameters(),formulaObj.getName()));
			report.formulas.addElement(formulaObj);
		}catch (Exception e){
			System.out.println(e);
		}
	}

    /**
    * Add a script to the report
    * @param scriptObj This parameter contain the script object.
    */
	public void addScript(Script scriptObj)	{
		// Same lookup set as addFormula, and the script is appended only after a successful parse.
		try	{
			Vector<Vector<Formula>> formulaVec = new Vector<Vector<Formula>>();
			formulaVec.add(report.formulas);
			for (int j = 0; report.subReports != null  &&
				j < report.subReports.size(); j++) {
				Report rpt = report.getSubReportArray()[j];
				if (rpt != null ) {
					formulaVec.add(rpt.formulas);
				}
			}

			ByteArrayInputStream inputStream = new ByteArrayInputStream(scriptObj.getText().getBytes("UTF-8"));
			InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");

			NewScriptParser parser = new NewScriptParser(inputStreamReader);
			scriptObj.setScript(parser.parse(formulaVec, report.getQueryParameters(), report.getFormulaParameters(),scriptObj.getName(),report));
			report.scripts.addElement(scriptObj);
		}catch (Exception e){
			System.out.println(e);
		}
	}

    /**
    * Use this method to set the value for non-query parameter
    * @param paramName Parameter name
    * @param value Paramter value
    */
	public  void setFormulaScriptParamValue(String paramName, Object value)	{
		// Only the first parameter whose name matches exactly (case-sensitive) is set. An unknown
		// name changes nothing.
		for (int i = 0; i < report.getFormulaParameters().size(); i++) {
			Parameter param = report.getFormulaParameters().elementAt(i);
			if (param.getName().equals(paramName)) {
				param.setValue(value);
				break;
			}
		}
	}

	public Color getBackgroundColor() {
		return report.getBackgroundColor();
	}

	public void setBackgroundColor(Color color) {
		report.setBackgroundColor(color);
	}


    /**
     * Sets up a top N report on the given sort column.
     */
	public void createTopNReport(int sortColIndex, int topN, boolean ascending)
	{
		report.setTopN(topN);
		report.setAscending(ascending);
		// sortColIndex must be a valid index into colInfo.
		report.colInfo[sortColIndex].setTopN(true);
	}

    /**
    * Get a vector of query parameters
    * @return Vector containing parameters used in query
    */
    public Vector<Parameter> getQueryParameters(){
        return report.getQueryParameters();
    }

    /**
    * Get a vector of non-query parameters
    * @return Vector containing parameters used in formulas and scripts
    */
    public Vector<Parameter> getFormulaParameters(){
        return report.getFormulaParameters();
    }

    /**
    * Run this method to prompt and get parameter values from user
    * @param parentObject Parent object
    */
    public void promptFormulaParameters(Object parentObject){
        if(parentObject instanceof Frame){
            EnterParamDialog dialog = new EnterParamDialog((Frame)parentObject, this.getReportObj(), null, this.getFormulaParameters(), true);
            dialog.setVisible(true);
        }
        else if(parentObject instanceof Dialog){
           EnterParamDialog dialog = new EnterParamDialog((Dialog)parentObject, this.getReportObj(), null, this.getFormulaParameters(), true);
           dialog.setVisible(true);
        }
        else{
            EnterParamDialog dialog = new EnterParamDialog(new Frame(), this.getReportObj(), null, this.getFormulaParameters(), true);
            dialog.setVisible(true);
        }
    }

    public Object[] parseProperties(Properties props){
    	boolean sideBySideLayout = false;
    	// the default value is false
    	optimizeMemory = false;
    	// Starts from the class-wide default, and properties can only turn it on.
    	boolean multiPageExp = exportToMultiPages;
    	boolean sorteddata = false;


    	String securityLevel = null;
    	String reportStyle = null;
    	String relativeDomainPath = null;

    	boolean isEnterpriseServer = false;
    	boolean useBackupData = false;
    	boolean promptParamValue = true;

    	boolean generateCrossTabGrandTotalColumn = true;
    	boolean crossTabFreeForm = true;

    	boolean addCrossTabSubTotalColumn = true;

    	boolean crossTabSubTotalColumnPositionLeft = false;

    	//By default, cross tab will contain a formula
    	boolean addCrossTabFormula = true;

    	boolean crossTabFormulaOnHeader = false;

    	boolean crossTabColBkValAlignH = true;

    	boolean limitExcelCellSplit = false;

    	// Transpose state is reset per call and then read by the caller through slots 10 and 11.
    	isTransposed = false;
    	transposeCol = null;

    	if(props!=null){

    		securityLevel = props.getProperty("security level");
    		reportStyle = props.getProperty("report style");
    		relativeDomainPath = props.getProperty("relative domain path");

    		Enumeration<?> e = props.propertyNames();

    		while(e.hasMoreElements()) {
    			Object obj = e.nextElement();
    			if(obj instanceof String) {
    				String name = (String)obj;
    				// Uses get rather than getProperty, so names that exist only in the defaults
    				// of props come back null and are skipped. Non-String values are turned into
    				// text with toString.
    				String value = (props.get(name)!=null?props.get(name).toString():null);
    				if(value==null) continue;
    				if (name.equalsIgnoreCase("side by side layout") ||
    					name.equalsIgnoreCase("sidebysidelayout")) {
    					// Boolean values are matched without regard to case. "true" or "t" switch
    					// a default-false flag on. For default-true flags only "false" or "f"
    					// switch them off, and any other value leaves the default.
    					if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("t"))
    						sideBySideLayout = true;
    					continue;
    				}
    				if (name.equalsIgnoreCase("optimize memory") ||
    					name.equalsIgnoreCase("optimizememory")) {
    					if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("t"))
    						optimizeMemory = ServerMessage.performOptimizeMemory(true);
    					continue;
    				}
    				if (name.equalsIgnoreCase("multi-page export") ||
    					name.equalsIgnoreCase("multi-pageexport") ||
    					name.equalsIgnoreCase("multipage export") ||
    					name.equalsIgnoreCase("multipageexport")) {
    					if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("t"))
    						multiPageExp = true;
    					continue;
    				}
    				if (name.equalsIgnoreCase("data sorted") ||
    					name.equalsIgnoreCase("datasorted")) {
    					if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("t"))
    						sorteddata = true;
    					continue;
    				}
    				if (name.equalsIgnoreCase("enterprise server") ||
    					name.equalsIgnoreCase("isEnterpriseServer")) {
    					if (value.equalsIgnoreCase("true")||value.equalsIgnoreCase("t"))
    						isEnterpriseServer = true;
    					continue;
    				}
    				if (name.equalsIgnoreCase("use backup data") ||
    					name.equalsIgnoreCase("useBackupData")) {
    					if (value.equalsIgnoreCase("true")||value.equalsIgnoreCase("t"))
    						useBackupData = true;
    					continue;
    				}
    				if (name.equalsIgnoreCase("prompt parameter") ||
    					name.equalsIgnoreCase("promptParamValue")) {
    					if (value.equalsIgnoreCase("false")||value.equalsIgnoreCase("f"))
    						promptParamValue = false;
    					continue;
    				}
    				if (name.equalsIgnoreCase("generateCrossTabGrandTotalColumn") || name.equalsIgnoreCase("crossTabRowSummaryColumn")) {
    					if (value.equalsIgnoreCase("false")||value.equalsIgnoreCase("f"))
    						generateCrossTabGrandTotalColumn = false;
    					continue;
    				}

    				if (name.equalsIgnoreCase("crossTabFreeForm")) {
    					if (value.equalsIgnoreCase("false")||value.equalsIgnoreCase("f"))
    						crossTabFreeForm = false;
    					continue;
    				}

    				if (name.equalsIgnoreCase("addCrossTabSubTotalColumn")) {
    					if (value.equalsIgnoreCase("false")||value.equalsIgnoreCase("f"))
    						addCrossTabSubTotalColumn = false;
    					continue;
    				}

    				if (name.equalsIgnoreCase("crossTabSummaryPositionL")) {
    					if (value.equalsIgnoreCase("true")||value.equalsIgnoreCase("t"))
    						crossTabSubTotalColumnPositionLeft = true;
    					continue;
    				}

    				if (name.equalsIgnoreCase("crossTabFormulaIncluded")) {
    					if (value.equalsIgnoreCase("false")||value.equalsIgnoreCase("f"))
    						addCrossTabFormula = false;
    					continue;
    				}

    				// This key counts only while addCrossTabFormula is still true at the moment
    				// the key is reached. Properties enumeration has no fixed order, so a later
    				// crossTabFormulaIncluded=false does not undo it. When skipped here, the name
    				// reaches the unsupported-name warning below.
    				if (addCrossTabFormula && name.equalsIgnoreCase("crossTabFormulaInHeader")) {
    					if (value.equalsIgnoreCase("true")||value.equalsIgnoreCase("t"))
    						crossTabFormulaOnHeader = true;
    					continue;
    				}

                                if (name.equalsIgnoreCase("crossTabColBkValAlignH")) {
                                    if (value.equalsIgnoreCase("false")||value.equalsIgnoreCase("f"))
                                        crossTabColBkValAlignH = false;
                                    continue;
                                }

    				if (name.equalsIgnoreCase("transpose")) {
    					if (value.equalsIgnoreCase("true")||value.equalsIgnoreCase("t"))
    						isTransposed = true;
    					continue;
    				}

    				if (name.equalsIgnoreCase("transposedColumn")) {
    					transposeCol = getTransposeColumn(props.getProperty(name));
    					continue;
    				}

    				if (name.equalsIgnoreCase("limit excel cell split")) {
    					if (value.equalsIgnoreCase("true")||value.equalsIgnoreCase("t"))
    						limitExcelCellSplit = true;
    					continue;
    				}

    				// These three names are read with getProperty before the loop, so here they
    				// are only kept out of the warning.
    				if (!name.equalsIgnoreCase("security level") && !name.equalsIgnoreCase("relative domain path") && !name.equalsIgnoreCase("report style"))
    					LOGGER.log (Level.WARNING,"Unsupported report property name \"" + name + "\"!");
    			}
    		}

    	}

    	// Transposing overrides the sorted-data and optimize-memory flags. This is done after the
    	// loop, so it holds whatever order the properties arrive in.
    	if(isTransposed==true)
    	{
    		sorteddata = false;
    		optimizeMemory = false;
    	}
    	// Callers read this array by position, so the slot order is a contract. Slots 0 to 18 are
    	// all filled, and slot 18 (addCrossTabSubTotalColumn) is assigned out of order.
    	Object[] ret = new Object[19];
    	ret[0] = Boolean.valueOf(sideBySideLayout);
    	ret[1] = Boolean.valueOf(ServerMessage.performOptimizeMemory(optimizeMemory));
    	ret[2] = Boolean.valueOf(multiPageExp);
    	ret[3] = Boolean.valueOf(sorteddata);
    	ret[4] = securityLevel;
    	ret[5] = Boolean.valueOf(isEnterpriseServer);
    	ret[6] = Boolean.valueOf(useBackupData);
    	ret[7] = Boolean.valueOf(promptParamValue);
    	ret[8] = Boolean.valueOf(generateCrossTabGrandTotalColumn);
    	ret[9] = reportStyle;
    	ret[10] = Boolean.valueOf(isTransposed);
    	ret[11] = transposeCol;
    	ret[12] = relativeDomainPath;
    	ret[13] = Boolean.valueOf(crossTabFreeForm);
    	ret[18] = Boolean.valueOf(addCrossTabSubTotalColumn);

    	ret[14] = Boolean.valueOf(crossTabSubTotalColumnPositionLeft);

    	ret[15] = Boolean.valueOf(crossTabFormulaOnHeader);

            ret[16] = Boolean.valueOf(crossTabColBkValAlignH);
            ret[17] = Boolean.valueOf(addCrossTabFormula);

    	return ret;
    }

    /**
     * Turns a list of column indexes separated by blanks into a flag array. For example, "0 2 5"
     * gives a length-6 array that is true at 0, 2 and 5. A fraction is truncated ("2.7" marks 2).
     * A null, empty or all-negative string returns null. A non-number token, or a negative index
     * mixed with larger ones, also returns null.
     */
    private boolean[] getTransposeColumn(String s) {
		try
		{
			if(s==null || s.equals(""))
				return null;
			Vector<Integer> vec = new Vector<Integer>();
			int max = -1;
			StreamTokenizer st = new StreamTokenizer(new StringReader(s));
			int ttype;
			// With the tokenizer's default settings line ends are not reported, so the loop runs
			// to the end of the string.
			while((ttype = st.nextToken()) != StreamTokenizer.TT_EOL && ttype!=StreamTokenizer.TT_EOF) {
				switch (ttype)
				{
					case StreamTokenizer.TT_NUMBER:
						if(st.nval > max)
							max = (int)st.nval;
						vec.addElement(Integer.valueOf((int)st.nval));
						break;
				    default:
						throw new IllegalArgumentException("Format shall be \"n1 n2 n3 n4 ...\" where n1, n2..  . are integers");
				}
			}
			if(max < 0)
			{

				return null;
			}
			boolean[] tmp = new boolean[max+1];
			for(int i = 0;i<vec.size();i++)
			{
				tmp[vec.elementAt(i).intValue()]=true;
			}
			return tmp;
		} catch	(Exception ex){
			return null;
		}
    }

	/**
	 * An invalid level is stored as null, which clears the preview level and rules out the reload.
	 * Reloading needs refresh, a security parameter map and a QueryFileInfo data source.
	 */
	public void setSecurityLevel(String level, boolean refresh, boolean promptParam) throws Exception {
		if(!report.isValidSecurityLevel(level)) level = null;
		report.setPreviewSecurityLevel(level);

		boolean reload = (refresh && report.getPreviewSecurityLevel()!=null
			&& report.getSecurityQueryParameterMap()!=null
			&& report.dbInfo!=null && (report.dbInfo instanceof QueryFileInfo));

		if (reload) {
			QueryInParam[] masterParams = ((QueryFileInfo)report.dbInfo).getInSet().getParameter();

			IQueryInParam[] securityParams =
				QueryParser.verifyParameters(masterParams,
					(IQueryInParam[])report.getSecurityQueryParameterMap().get( report.getPreviewSecurityLevel()));
			Vector<QueryInParam> unselectedParameters = new Vector<QueryInParam>();
			if (securityParams==null)
				throw new Exception("Warning: The security query parameters for security level '" + level
				+ "' do not match the actual query parameters.");
			// securityParams lines up with masterParams by index. A value from the security level
			// overwrites the master value. A null value clears the master value and queues it for
			// prompting only when promptParam is set. Otherwise the current value is kept.
			for(int i=0; i<masterParams.length; i++) {
				Object obj = null;
				if (masterParams[i] instanceof QueryMultiValueInParam) {
					obj = ((QueryMultiValueInParam)(securityParams[i])).getValues();
					if(obj!=null)
						((QueryMultiValueInParam)(masterParams[i])).setValues((Vector)obj);
					else if (promptParam) {
						unselectedParameters.addElement(masterParams[i]);
						((QueryMultiValueInParam) (masterParams[i])).setValues(null);
					}
				}
				else
				{
					obj = securityParams[i].getValue();
					if(obj!=null)
						masterParams[i].setValue(obj);
					else if (promptParam) {
						unselectedParameters.addElement(masterParams[i]);
						masterParams[i].setValue(null);
					}
				}
			}

			// Prompt for the parameters that the security level leaves without a value
			if (unselectedParameters.size()>0) {
				QueryInParam[] unselectedParams = new QueryInParam[unselectedParameters.size()];
				for(int i=0;i<unselectedParams.length;i++)
					unselectedParams[i] = unselectedParameters.elementAt(i);
				QueryFileInfo reportqfi = (QueryFileInfo)report.dbInfo;
				// A temporary QueryFileInfo with the same connection and query but only the
				// unfilled parameters, so the prompt asks for nothing else.
				QueryFileInfo qfi =	new QueryFileInfo(reportqfi.getProductName(), reportqfi.getVersion(), new DBInfoBasic (
					reportqfi.getURLString(),
					reportqfi.getDriverName(),
					reportqfi.getUserID(),
					reportqfi.getPassword(),
					reportqfi.getQuery(),
					reportqfi.getAdditionalDb()), new QueryInParamSet(unselectedParams));

				QueryFileInfo.getParameter(qfi,false,false,true,false);
			}
			refreshWithOriginalData();
		}
	}

  
  public String getSecurityLevel(){
    return this.report.getPreviewSecurityLevel();
  }
  /**
   * Changes the security level for this report, refreshing it and prompting
   * for parameters.
   * 
   * @param level the security level to apply.
   */
  public void setSecurityLevel(String level) throws Exception {
	setSecurityLevel(level, true, true);
  }
  
  /** 
   * Returns the security parameter table.
   */
  public Hashtable<String, QueryInParam[]> getSecurityQueryParameterMap() {
  	return this.report.getSecurityQueryParameterMap();
  }
  
  /** 
   * Sets the security parameter table.
   */
  public void setSecurityQueryParameterMap(Hashtable<String, QueryInParam[]> table) {
  	this.report.setSecurityQueryParameterMap(table);
  }
  
  /**
   * Sets whether the report is exported to a single file with pagination.
   */
  public void setExportToSingleWPagination(boolean singWPagination) {
    this.report.setExportToSingleWPagination(singWPagination);
  }
  
  
  /**
   * Sets the Expand and collapse option for the exported DHTML report,
   * and whether to expand all of the group tables by default.
   * @param flag is set to true to have the expand/collapse icons
   * @param expandByDefault set to true to expand all of the group tables
   * by default.
   */
  public void setExpandAndCollapseOptionForDHTML(boolean flag, boolean expandByDefault) {
    this.report.setExpandAndCollapseEnabled(flag);
    this.report.setDefaultToExpandAll(expandByDefault);
  }
  
  /**
   * Sets the Expand and collapse option for the exported DHTML report,
   * and how far down the group sections to expand by default.
   * @param flag is set to true to have the expand/collapse icons 
   * @param expandToGroupSectionIndex The group section to expand to. 
   */
  public void setExpandAndCollapseOptionForDHTML(boolean flag, int expandToGroupSectionIndex) {
    // Both overloads turn the icons on or off in the same way. This one sets the group level to
    // expand to, instead of the expand-all flag.
    this.report.setExpandAndCollapseEnabled(flag);
    this.report.setExpandGroupLevelTo(expandToGroupSectionIndex);
  }
  
  /**
   * Returns the boolean value indicating whether the Exported DHTML report
   * can collapse or expand.
   * 
   * @return true if the expand/collapse icons are shown
   */
  public boolean isExpandAndCollapseOptionForDHTML(){
  	return this.report.isExpandAndCollapseEnabled();
  }
  
  /**
   * Returns the boolean value indicating whether the exported DHTML report 
   * is expanded by default.
   * 
   * @return true to expand all of the group tables.
   */
   public boolean isDefaultToExpandAllForDHTML(){
  	return this.report.isDefaultToExpandAll();
  }
   
   /**
    * Returns the int value indicating how far down the group sections to expand
    * by default.
    * @return the index of the group section to expand to by default.
    */
   public int getExpandToGroupSectionIndex() {
	   return this.report.getExpandGroupLevelTo();
   }
   
    /**
     * Returns the boolean value indicating whether the Exported DHTML report
     * embeds the script within the current page.
     * 
     * @return true if the script is embedded within the DHTML report.
     */
    public boolean isEmbeddedScriptWithInThePageForDHTML(){
    	return this.report.isEmbeddedScriptWithInThePage();
    }
    
    /**
     * Sets whether the script is embedded within the DHTML report page.
     * @param embedded is set to true to embed the script within the DHTML report.
     */
    public void setEmbeddedScriptWithInThePageForDHTML(boolean embedded){
    	this.report.setEmbeddedScriptWithInThePage(embedded);
    }
    
    /**
     * Returns the boolean value indicating whether the Exported DHTML report
     * uses animation for expand and collapse.
     * 
     * @return true if animation is applied to expand the group/nested tables.
     */
    public boolean isAnimationOnForExpandAndCollapse(){
    	return this.report.isAnimationOnForExpandAndCollapse();
    }
    
    /**
     * Set whether animation is applied to exported DHTML report
     * @param animation Set to true to apply animation
     */
    public void setAnimationOnForExpandAndCollapse(boolean animation){
    	this.report.setAnimationOnForExpandAndCollapse(animation);
    }
    
    /**
     * Get the replacement script name for report expand and collapse.
     * @return the script name.
     */
    public String getScriptReportNameForExpandAndCollapse(){
       return report.getExpandAndCollapseScriptName();
    }
    
    /**
     * Set the replacement script name for report expand and collapse.
     * @param name the script name.
     */
    public void setScriptReportNameForExpandAndCollapse(String name){
       report.setExpandAndCollapseScriptName(name);
    }
    
    /**
     * Set the browser margin for DHTML reports.
     * @param margin the margin
     */
    public void setDHTMLBrowserMargin(double margin) {
       // This is a static call on DHTMLReport, so the margin is not scoped to this report
       // instance.
       DHTMLReport.setBrowserMargin(margin);
    }
  
  /**
   * 
   * @return the dynamic image URL generator added to the report.
   */
  public IDynamicImageURLGenerator getDynamicImageURLGenerator() {
  	return this.report.getDynamicImageURLGenerator();
  }
  
  /**
   * Set the dynamic image URL generator.
   */
  public void setDynamicImageURLGenerator(IDynamicImageURLGenerator dynamicImageURLGenerator) {
  	 this.report.setDynamicImageURLGenerator(dynamicImageURLGenerator);
  }
  
  /**
   * Get the dynamic report key generator.
   */
  public IDynamicReportKeyGenerator getDynamicReportKeyGenerator() {
  	return this.report.getDynamicReportKeyGenerator();
  }
  
  /**
   * set the dynamic report key generator.
   */
  public void setDynamicReportKeyGenerator(IDynamicReportKeyGenerator keyGenerator) {
  	 this.report.setDynamicReportKeyGenerator(keyGenerator);
  }
  
  /**
   * Sets the XML encoding.
   */
   public void setXMLEncoding(String xmlEncoding){
    	 // This is a static call on ServerMessage, so the encoding is not scoped to this report
    	 // instance.
    	 ServerMessage.setXMLEncoding(xmlEncoding);
   }
   
   /**
    * Set the paper size.
    */
   public void setPaperSize(String paperSize){
    	 // This is a static call on ServerMessage, so the paper size is not scoped to this report
    	 // instance.
    	 ServerMessage.setPaperSize(paperSize);
   }
   
  /**
   * Returns the parameter page for the parameters used in the report.
   */
  public ParameterPage getParameterPage(String reportLoc, String securityLevel, int reportFormat, String servletName) {
    	 // -1 is passed as the default order.
    	 return getParameterPage(reportLoc, securityLevel, reportFormat, servletName, -1);
   }
  
  /**
   * Returns the parameter page for the parameters used in the report.
   * If no servlet name is given, the parameter report servlet name is used.
   */
  public ParameterPage getParameterPage(String reportLoc, String securityLevel, 
		int reportFormat, String servletName, int order) {
	  // A null servlet name is replaced by the parameter report servlet name before the call.
	  if(servletName==null)
		  servletName=getParamReportServletName();
	  return report.getParameterPage(reportLoc, securityLevel, reportFormat,servletName,order);
   }
   
   /**
    * Returns the parameter page without a security level or servlet name.
    */
   public ParameterPage getParameterPage(String reportLoc, int reportFormat) {
	   // Unlike the five-argument overload, null is passed straight through here and is not
	   // replaced by the parameter report servlet name.
	   return report.getParameterPage(reportLoc, null, reportFormat, null);
   }
  
  /**
   * Sets whether the components are aligned to a grid of 0.1 by 0.1.
   */
  public void setSnapToGrid(boolean snapToGrid){
    // The grid size is fixed at 0.1 by 0.1 whether snapping is turned on or off.
    this.report.setSnapToGrid(snapToGrid, 0.1, 0.1);
  }
  
  /**
   * Returns the description for a ReportElement.
   * @param elt The ReportElement.
   * @return A description for the ReportElement object, or null if it is null.
   */
  public String getDescription(ReportElement elt){
    if(elt!=null)
      return this.report.getDescription(elt);
    else
      return null;
  }
   
  /**
   * Returns the type of data source used by this report, or -1 if the type
   * is not recognized.
   */
  public int getDataSourceType(){
    int srcType = this.report.sourceData;
    // The stored value is returned unchanged only if it is one of 0 to 7, 11 or 13. Any other
    // value, such as 8 or 12, yields -1.
    switch(srcType){
      case 1: return 1;
      case 2: return 2;
      case 4: return 4;
      case 6: return 6;
      case 7: return 7;
      case 5: return 5;
      case 0: return 0;
      case 11: return 11;
      case 13: return 13;
      case 3: return 3;
    }
    return -1;
  }
  
  /**
   * Specifies the encoding for an exported report.
   */
  public void setExportEncoding(String encoding){
    this.report.setExportEncoding(encoding);
  }
   
  /**
   * Specifies the charset information for an exported DHTML report.
   */
   public void setHTMLCharset(String charset){
     this.report.setHTMLCharset(charset);
   }
  
  /**
   * Specifies the encoding for exported RTF text.
   */
  @Deprecated
  public void setRTFEncoding(String encoding){
    this.report.setRTFEncoding(encoding);
  }
 
  /**
   * Indicates whether 16 colors will be used for an exported RTF report.
   * @return True if 16 colors will be used, false if all colors will be used.
   */
  public boolean isUsing16ColorsForRTF(){
  	// The report stores the opposite flag, so using 16 colors means not using all colors.
  	return !report.isUsingAllColorsForRTF();
  }
  
  /**
   * Decides whether 16 colors or all colors will be used for an exported 
   * RTF report.
   * @param flag true to use 16 colors.
   */
  public void setUsing16ColorsForRTF(boolean flag){
  	// The negated flag is stored, matching isUsing16ColorsForRTF.
  	report.setUsingAllColorsForRTF(!flag);
  }
  
  /**
   * Provides the sub report query parameter table.
   */
  public void setSubReportsQueryParameter(Hashtable<String, Parameter[]> table) {
    this.report.setSubQueryParamTable(table);
  }
 
  /**
   * Provides the sub report formula parameter table.
   * 
   * @param table A {@link Hashtable} of sub report parameters.
   */
  public void setSubReportFormulaParameter(Hashtable<String, Parameter[]> table) {
    this.report.setSubFormulaParamTable(table);
  }
  
  /**
   * Specifies whether to draw the report before it is exported.
   * 
   * @param flag If true, draws the report before it is exported.
   */
  public void setDrawBeforeExport(boolean flag) {
    this.report.setDrawBeforeExport(flag);
  }
 
  /**
   * Returns the parameters used in the report object, not in sequence.
   */
  public Parameters getAllParameters(){
  	return getAllParameters(false);
  }
  
  /**
   * Returns the parameters used in a report object. 
   * @param useSequenceOrder Sequence is applied to the returned parameters if 
   * the sequence order is true.
   */
  public Parameters getAllParameters(boolean useSequenceOrder){
  	// Without sequence order, the parameters come from ParameterGrabber rather than from the
  	// report's sequence.
  	if(useSequenceOrder)
   	  	return getReportObj().getParametersInSequence();
  	else
  		return ParameterGrabber.getParameters(getReportObj());
  }
    
  /**
   * Returns the background image of the report.
   */
  public ReportImage getBackgroundImage(){
    return this.report.getBackgroundImage();
  }
  
  /**
   * Sets the background image of the report.
   */
  public void setBackgroundImage(ReportImage image){
    this.report.setBackgroundImage(image);
  }
  
  /**
   * clear the cache data file for sub report.
   */
  public void clearSubReportCache(){
  	this.report.deleteSubReportColDataFiles();
  }
  
  /**
   * set whether the cache data file for sub report is cleared automatically.
   */
  public void setAutoClearSubReportCache(boolean autoClear) {
  	this.report.autoDelete=autoClear;
  }
  
  /**
   * set whether to limit the number of executions for a sub report query.
   */
  public void setLimitSubReportQueryExecution(boolean limitExecution) {
  	this.report.limitSubReportQueryExecution=limitExecution;
  }
  
  /**
   * Import the font mapping setting from a xml string. Errors are ignored.
   * 
   * @param xmlString String used to retrieve the font setting.
   */
  public void importFontMapping(String xmlString) {
    try {
      ImportFontMapping importFontMappping = new ImportFontMapping();
      // The new mapping is set only after the XML has been imported. If the import fails, the
      // existing font mapping stays unchanged.
      Hashtable<String, String> fontTable = importFontMappping.importXML(xmlString);
      report.setFontMapping(fontTable);
    } catch(Exception e) {
    }
  }

  /**
   * Specifies the JDBC connection used for drill down reports. The connection
   * is stored in the given HTTP session and set in the report.
   * 
   * @param httpSession the session in which the connection is stored.
   * @param con A JDBC connection object.
   */
  public void setDrillDownConnection(Object httpSession, Connection con) {
    try {
      Class sessionClass = httpSession.getClass();
      // setAttribute is looked up by reflection, so any object with a public setAttribute(String,
      // Object) works as the session. A null session throws a NullPointerException, which is not
      // caught.
      Method setAttributeMethod = sessionClass.getMethod("setAttribute",
          new Class[]{String.class, Object.class});
      setAttributeMethod.invoke(httpSession, new Object[]{"DRILLDOWNCONN", con});
      // This is reached only if storing the connection in the session succeeded. On a reflection
      // failure the report keeps its previous drill-down connection.
      this.report.setDrillDownConnection(con);
    } catch(NoSuchMethodException ne) {
      ne.printStackTrace();
    } catch(IllegalAccessException ae) {
      ae.printStackTrace();
    } catch(InvocationTargetException ie) {
      ie.printStackTrace();
    }
  }
    
    /**
     * Specifies the database information used for drill down reports. The
     * information is stored in the given session and set in the report.
     * 
     * @param session the session in which the information is stored.
     * @param url the database URL.
     * @param driver the database driver.
     * @param user the database user name.
     * @param password the database password.
     */
  public void setDrillDownDatabaseInfo(Object session, String url, String driver, String user, String password) {
  	try{
  		Class sessionClass = session.getClass();
  		String [] conn = new String[] {url, driver, user, password};
      	Method setAttributeMethod = sessionClass.getMethod("setAttribute", 
                      new Class[]{String.class, Object.class});
        setAttributeMethod.invoke(session, 
                      new Object[]{"DRILLDOWNDATABASEINFO", conn});
        // As with the connection, the report is updated only after the session store succeeds.
        report.setDrillDownDatabaseInfo(conn);
    } catch (NoSuchMethodException ne) {
    	ne.printStackTrace();
    } catch (IllegalAccessException ae) {
			ae.printStackTrace();
    } catch (InvocationTargetException ie) {
			ie.printStackTrace();	   
	} 
  }
  
  /**
   * Stores the Salesforce connection information for drill down reports in
   * the given session.
   * @param sf_sessionId The session id.
   * @param sf_serverUrl The server URL.
   * @param sf_clientId The client id.
   */
  public void setSFDrillDownDatabaseInfo(Object session, String sf_sessionId, 
	   String sf_serverUrl, String sf_clientId) {
  	try{
  		Class sessionClass = session.getClass();
  		String [] conn = new String[] {sf_sessionId, sf_serverUrl, sf_clientId};
      	Method setAttributeMethod = sessionClass.getMethod("setAttribute", 
                      new Class[]{String.class, Object.class});
        // Unlike the other drill-down setters, this stores the values only in the session and does
        // not set anything on the report.
        setAttributeMethod.invoke(session, 
                      new Object[]{"SFDRILLDOWNDATABASEINFO", conn});
    } catch (NoSuchMethodException ne) {
    	ne.printStackTrace();
    } catch (IllegalAccessException ae) {
			ae.printStackTrace();
    } catch (InvocationTargetException ie) {
			ie.printStackTrace();	   
	} 
  }
  
  /**
   * Sets the data registry location of this report.
   * @param dataRegistryLoc
   */
  public void setDataRegistryLocation(String dataRegistryLoc) throws Exception {
    // Only this report is changed. setAllDataRegistryLocation also covers sub reports, drill-down
    // reports and charts.
    this.report.dataSourceLoc = dataRegistryLoc;
  }
  
  /**
   * Set the data registry location to this report and its sub reports, and its drill down reports.
   * And the chart of the report is also handled if any.
   * @param dataRegistryLoc
   */
  public void setAllDataRegistryLocation(String dataRegistryLoc) throws Exception {
    Report rpt = getReportObj(); 
    rpt.dataSourceLoc = dataRegistryLoc;
    
    SubReportObject[] subReports = this.getSubReports();
    for(SubReportObject subReport:subReports) {
      // The location is applied recursively, so nested sub reports and drill-down reports at every
      // depth receive it.
      QbReport reportSub=(QbReport) subReport.getSubReport(false, false, true, this);
      reportSub.setAllDataRegistryLocation(dataRegistryLoc);
    }
    
    int numberOfDrillDowns = getDrillDownReportCount();
    for(int i=0; i<numberOfDrillDowns; i++) {
      QbReport drillDownReport = getDrillDownReportAt(i, true);
      drillDownReport.setAllDataRegistryLocation(dataRegistryLoc);        
    }
    
    this.setChartDataRegistryLocation(dataRegistryLoc);
  }
  void setChartDataRegistryLocation(String dataRegistryLoc) {
    ReportChartObject[] charts = this.getReportChartObjects();
    for(int i=0; i<charts.length; i++) {
      // Charts that use the report's data are skipped. Only charts with their own data source get
      // the location.
      if(!charts[i].isReportDataUsed()) {
        QbChart chart = (QbChart) charts[i].getChartObject();
        // kept, so the location is not lost for a chart with a query object, which is not cached
        charts[i].setChart(chart);
        if(chart != null)
          chart.getChart().dataSourceLoc = dataRegistryLoc;
      }
    }
  }
  
  /**
   * Sets the newline delimiter used in an exported report.
   * @param delim The delimiter name. The names accepted are 
   * "windows", "mac", "others", and "system"; other values are ignored.
   */
  public void setExportNewlineDelimiter(String delim) {
   // Names are matched ignoring case, and map to 0 to 3 in the order listed. A null delim throws a
   // NullPointerException, and an unrecognized name leaves the current setting in place.
   if(delim.equalsIgnoreCase("windows"))
     report.setExportNewlineDelimiter(0);
   else if(delim.equalsIgnoreCase("mac"))
     report.setExportNewlineDelimiter(1);
   else if(delim.equalsIgnoreCase("others"))
     report.setExportNewlineDelimiter(2);
   else if(delim.equalsIgnoreCase("system"))
     report.setExportNewlineDelimiter(3);
  }
  
  /**
   * Sets the internal style sheet name. 
   * @param internalName The name of the internal style sheet.
   */
  public void setInternalStyleSheetName(String internalName) {
    report.setInternalStyleSheetName(internalName);
  }
  
  /**
   * Returns the HTML target of the report.
   */
  public String getHTMLTarget(){
    return report.getHTMLTarget();
  }
  
  /**
   * Specifies the HTML target of the report.
   */
  public void setHTMLTarget(String htmlTarget){
    report.setHTMLTarget(htmlTarget);
  }
  
  /**
   * Specifies whether the DHTML report will be centered within the page. 
   */
  public void setCenterDHTMLReport(boolean centered){
    report.setCenterDHTMLReport(centered);
  }
  
  /**
   * Saves this report as a given name.
   * @deprecated
   */
  @Deprecated
  public void saveAs(String name, String dirPath){
  	try{
  		Report rpt = getReportObj();
  		SaveReport saveR = new SaveReport(rpt, false);
  		boolean isPAK = SaveReport.isPAKFile(name);
		boolean isRPT = SaveReport.isRPTFile(name);
		// A name that is neither a .pak nor a .rpt file is turned into a .rpt file name before it
		// is stored in the drill-down node.
		if((!isPAK)&&(!isRPT)) {
			rpt.currentNode.setFileName(SaveReport.getRptFileName(name));
		}
		else rpt.currentNode.setFileName(name);
		// The steps run in a set order. Drill-down children, sub reports and charts are written
		// under new names before the main report is saved, so that the main file refers to files
		// that already exist. For .pak names these copy steps are skipped.
		if(!isPAK) {
   		  this.copyChildNodes(rpt.currentNode, dirPath); 	 
	  	  this.resaveChildNodes(rpt.currentNode, dirPath);
    	  this.copySubReports(name, dirPath);
    	}
  		saveR.setDrillDownNode(rpt.currentNode);
  		// The vector passed here has already been replaced in place by copySubReports, so the
  		// saved report refers to the renamed sub reports.
  		saveR.setSubReports(subReports);
  		saveR.setSubFilesTable(rpt.getSubFilesTable());
	  	if(!isPAK)
    	  this.saveAllCharts(rpt, name, dirPath);
    	this.saveToFile(saveR, name); //all copies and resaves have been done
  	} catch(Exception e) {e.printStackTrace();}
  }

  private void copyChildNodes(DrillDownNode tempNode, String dir){
	  // The children are copied into a separate vector first because they are removed from
	  // tempNode next. Indexing the live list while it shrinks would skip nodes.
	  Vector v = new Vector();
	  for(int i=0;i<tempNode.getChildCount();i++)
		  v.addElement(tempNode.getChildAt(i));
	  tempNode.removeAllChildren();
	  for(int j=0;j<v.size();j++){
	  	DrillDownNode orgNode = (DrillDownNode)v.elementAt(j);
		// createNewChild gives each child a new file name. The original file is loaded, has its
		// sub reports and charts copied under that new name, and is then saved as the new file.
		DrillDownNode nwNode = tempNode.createNewChild(orgNode.getName(), report.getSubFilesTable());
		nwNode.setCrossTabDrillDown(orgNode.isCrossTabDrillDown());
		nwNode.setColumnMapping(orgNode.getColumnMapping());
		nwNode.setDomainPath(dir);
		
		//handles nested sub reports
		try{
  			LoadReport lr = new LoadReport(false);
	  		lr.setRelativeDomainPath(dir);
	  		// A header-only load is done first, just to find out whether the drill-down report has
	  		// sub reports. A second, full load is then done by a new LoadReport.
	  		lr.loadDataHeaderOnly(orgNode.getFileName());
	  		Vector<SubReportObject> sr = lr.getSubReports();
  			if((sr!=null)&&(sr.size()>0)) {
	  			lr = new LoadReport(false);
	  			lr.setRelativeDomainPath(dir);
	  			lr.setBackupDataUsed(true);
				Report tmpRpt = lr.loadReportFromFile(orgNode.getFileName());
				tmpRpt.resetSourceData();
				if(tmpRpt.rootNode!=null)
			  		tmpRpt.rootNode.setFileName(tempNode.getRoot().getFileName());
				sr = lr.getSubReports();
				this.copySubReports_Helper(nwNode.getFileName(), tmpRpt, sr, dir);
  				this.saveAllCharts(tmpRpt, nwNode.getFileName(), dir);
				SaveReport saveR = new SaveReport(tmpRpt, false);
				saveR.setSubReports(sr);
				this.saveToFile(saveR, nwNode.getFileName());
        	} else {
	  			lr = new LoadReport(false);
	  			lr.setRelativeDomainPath(dir);
	  			lr.setBackupDataUsed(true);
				Report tmpRpt = lr.loadReportFromFile(orgNode.getFileName());
				tmpRpt.resetSourceData();
				if(tmpRpt.rootNode!=null)
			  		tmpRpt.rootNode.setFileName(tempNode.getRoot().getFileName());
    		    this.saveAllCharts(tmpRpt, nwNode.getFileName(), dir);
				SaveReport saveR = new SaveReport(tmpRpt, false);
				saveR.setSubReports(sr);
				this.saveToFile(saveR, nwNode.getFileName());
  			}
  		} catch(Exception ex){ex.printStackTrace();}
		
		//process its child nodes
		if(!(orgNode.isLeaf())){
			// The grandchildren are attached under the new node and then copied the same way, so
			// every level of the drill-down tree gets new files.
			for(int k=0;k<orgNode.getChildCount();k++)
				nwNode.add(orgNode.getChildAt(k));
			this.copyChildNodes(nwNode, dir);
		}
	}		
  }
  /**
   * This runs over the nodes that copyChildNodes has just renamed. Each file is rewritten so that
   * its sub reports and drill-down children match the in-memory tree.
   */
  private void resaveChildNodes(DrillDownNode tempNode, String dir){
  	Vector v = new Vector();
	for(int i=0;i<tempNode.getChildCount();i++)
		v.addElement(tempNode.getChildAt(i));
	for(int j=0;j<v.size();j++){
		DrillDownNode orgNode = (DrillDownNode)v.elementAt(j);
  		try{
  			LoadReport lr = new LoadReport(false);
	  		lr.loadDataHeaderOnly(orgNode.getFileName());
		    lr = new LoadReport(false);
	  		lr.setBackupDataUsed(true);
			lr.setRelativeDomainPath(dir);
			Report tmpRpt = lr.loadReportFromFile(orgNode.getFileName());
			tmpRpt.resetSourceData();
			Vector<SubReportObject> sr = lr.getSubReports();
			this.copySubReports_Helper(orgNode.getFileName(), tmpRpt, sr, dir);
			// The saved file's children are also cleared when the tree node has none. This
			// prevents stale drill-down links from surviving the resave.
			if((orgNode.getChildCount()>0)||(tmpRpt.currentNode.getChildCount()>0)) {
				tmpRpt.currentNode.removeAllChildren();
				for(int k=0;k<orgNode.getChildCount();k++){
					DrillDownNode tmp = orgNode.getChildAt(k);
					// The children are cloned, so that the saved report does not take nodes away
					// from the tree that is still being walked.
					DrillDownNode nd = (DrillDownNode)tmp.clone();
					tmpRpt.currentNode.add(nd);
				}
			}
			this.saveAllCharts(tmpRpt, orgNode.getFileName(), dir);
			SaveReport saveR = new SaveReport(tmpRpt, false);
			saveR.setSubReports(sr);
			this.saveToFile(saveR, orgNode.getFileName());
  		} catch(Exception ex){ ex.printStackTrace();}
		
		//recurse through child nodes
  		if(!(orgNode.isLeaf())){
			this.resaveChildNodes(orgNode, dir);
		}			    
  	}
  }  
  private void copySubReports(String nwName, String dir){
    this.copySubReports_Helper(nwName, this.report, subReports, dir);
  	
  }
  private void copySubReports_Helper(String nwName, Report mainReport, Vector<SubReportObject> sub_reports, String dir){
	if(sub_reports!=null&&sub_reports.size()>0){
		String [] oldnames=new String[sub_reports.size()];
		String [] newnames=new String[sub_reports.size()];
    
		Vector<SubReportObject> nwSubRPTVector = new Vector<SubReportObject>();
		for(int i=0;i<sub_reports.size();i++){
  		    // Each sub report gets a fresh SubReportObject whose file name is derived from nwName.
  		    // Only the parameter share ID and the parameter map are carried over from the old
  		    // object.
  		    SubReportObject nwcell=new SubReportObject(nwName, sub_reports.elementAt(i).getParamShareReportID(),
  		                                               dir, mainReport.getSubFilesTable());
			nwcell.setParameterMap(sub_reports.elementAt(i).getParameterMap());
	      	nwSubRPTVector.addElement(nwcell);
			oldnames[i]=sub_reports.elementAt(i).getFileName();
			newnames[i]=nwcell.getFileName();
			// when both names share the part before "_sub", keep the old name and take only the new extension
			int index = oldnames[i].lastIndexOf("_sub");
			String prefix_old = oldnames[i].substring(0,index);
			index = newnames[i].lastIndexOf("_sub");
			String prefix_new = newnames[i].substring(0,index);
			if(prefix_old.equals(prefix_new)){
				newnames[i]=oldnames[i].substring(0,oldnames[i].length()-4)
					+ newnames[i].substring(newnames[i].length()-4);
				nwcell.setText(newnames[i]);
			  	nwcell.setFileName(newnames[i]);
			}

			try{
  				LoadReport lr = new LoadReport(false);
  				lr.setSubFilesTable(mainReport.getSubFilesTable());
  				lr.setBackupDataUsed(true);
	  			lr.setRelativeDomainPath(dir);
	  			Report subR = lr.loadReportFromFile(oldnames[i]);
	  			// A sub report loaded without a parent node gets one here, so it can record the
	  			// new parent file name before it is saved.
	  			if (subR.parentNode == null) {
	  			  subR.parentNode = new DrillDownNode();
	  			  subR.parentNode.setDomainPath(dir);
	  			}
	  			subR.parentNode.setFileName(nwName);
			    subR.currentNode.setFileName(newnames[i]);
		    	if(lr.getDrillDownNode()!=null)
		     	 copyChildNodes(lr.getDrillDownNode(), dir);
		    
			  	saveAllCharts(subR, newnames[i], dir);
			  	SaveReport sr = new SaveReport(subR, false);
	      		sr.setSubFilesTable(mainReport.getSubFilesTable());
				sr.setDrillDownNode(lr.getDrillDownNode());
	      		saveToFile(sr, newnames[i]);
			}catch(Exception ex){
			  ex.printStackTrace(); 
			  CopyFile.copy(oldnames[i], newnames[i]);
			}
		}
    
	    // The caller's vector is refilled in place rather than replaced, so a caller holding it
	    // (this.subReports via copySubReports) sees the new SubReportObjects. The old ones are
	    // dropped.
	    sub_reports.removeAllElements();
	    for(int i=0;i<nwSubRPTVector.size();i++)
  			sub_reports.addElement(nwSubRPTVector.elementAt(i));
	    
	    // Every section that can hold a sub report gets the same old-to-new mapping, matched by
	    // array index. Only the first report table and its row break sections are renamed.
	    mainReport.getReportHeader().renameSubReportFileNames(oldnames, newnames);
	    mainReport.getPageHeader().renameSubReportFileNames(oldnames, newnames);
	    mainReport.getPageFooter().renameSubReportFileNames(oldnames, newnames);
	    mainReport.getReportFooter().renameSubReportFileNames(oldnames, newnames);
  		ReportTable tbl = mainReport.getReportTables().elementAt(0);
	    tbl.getHeader().renameSubReportFileNames(oldnames, newnames);
	    tbl.getFooter().renameSubReportFileNames(oldnames, newnames);
	    if (tbl instanceof ReportMultiSectionTable) {
	      ReportMultiSectionTable mtbl = (ReportMultiSectionTable)tbl;
	      for (int i = 0; i < mtbl.countRowBreakHeader(); i++) {
	        mtbl.getRowBreakHeader(i).renameSubReportFileNames(oldnames, newnames);
	        mtbl.getRowBreakFooter(i).renameSubReportFileNames(oldnames, newnames);
	      }
	    }
	    tbl.renameSubReportFileNames(oldnames, newnames);
   }
  }

	
	/**
	 * Saves all charts of the given report next to the report file.
	 * @param r
	 * @param name
	 * @param relativeDomainPath
	 */
	void saveAllCharts(Report r , String name , String relativeDomainPath )
	{
		Vector<ReportChartObject> charts = r.getAllCharts();
		for( int i = 0 ; i < charts.size() ; i++ )
		{
			String chartName = name;
			ReportChartObject cObj = charts.get(i);
			// Case-insensitive folder rewrites, matching either slash, so charts land in a chart
			// folder beside the report. For example "reportfiles/sales.rpt" becomes
			// "chart/sales.rpt", then "chart/sales", then "chart/sales_0.cht" for the first chart.
			chartName = chartName.replaceAll("(?i)\\bsubreport[/\\\\]", "chart/");
			chartName = chartName.replaceAll("(?i)\\bdrilldown[/\\\\]", "chart/");
			chartName = chartName.replaceAll("(?i)\\breportfiles[/\\\\]", "chart/");
			chartName = chartName.replaceAll("(?i)\\btemplates[/\\\\]" , "chart/" );
			String ext = "";
			if( cObj.getText().toLowerCase().endsWith(".tpl") )
			{
				ext = ".tpl";
			}
			else if( cObj.getText().toLowerCase().endsWith(".pac") )
			{
				ext = ".pac";
			}
			else
			{
				ext = ".cht";
			}
			// Only these three four-character extensions are stripped. Any other extension stays
			// inside the chart name.
			if( chartName.toLowerCase().endsWith(".rpt") 
			|| chartName.toLowerCase().endsWith(".pak") 
			|| chartName.toLowerCase().endsWith(".qrp"))
			{
				chartName = chartName.substring(0 , chartName.length()-4);
			}
			try
			{
				// Starting at this chart's index, the suffix is bumped past any existing file
				// named name_<n><ext>. The probe uses the unmodified name, with its original
				// folder and extension. If the lookup throws, the plain index is used.
				int ct = i;
				while( new FileInfo(name+"_"+ct+ext).exists() ) ct++;
				chartName = chartName + "_" + ct;
			}
			catch(Exception e)
			{
				e.printStackTrace();
				chartName = chartName + "_" + i;
			}			
			QbChart chart = (QbChart) cObj.getChartObject();
			// The chart's text is updated before saving, so the report refers to the new file.
			cObj.setText(chartName+ext);
			chart.saveAs(chartName+ext , relativeDomainPath ,true );
		}				
	}	
	
	/**
	 * Saves the report to the given file.
	 * @param saveReport
	 * @param fileName
	 * @throws Exception
	 */
	void saveToFile( SaveReport saveReport , String fileName ) throws Exception
	{
		saveReport.saveToFile(fileName);
	}

	/**
	 * Returns the report file name
	 * @return
	 */	
	public String getFileName()
	{
		return filename;
	}
	
	/**
	 * Set report file name
	 */
	public void setFileName( String fn )
	{
		filename = fn;
	}
	
	/**
	 * Get the minimum page height required for the report
	 * @return
	 */
	public double getMinPageHeight()
	{
		double minHeight = 0;
		double sectHeight = 0;
		ReportSection sect = this.getPageHeader();
		sectHeight = getMaxHeightInSection( sect );
		
		int numOfVisibleElm = 0;
		ReportCell[] rcs = sect.getCells();
		for (ReportCell rc : rcs) {
			if (rc.isVisible()) {
				numOfVisibleElm++;
			}
		}
		
		// A header with visible cells takes at least its declared height. With no visible cells it
		// contributes 0, since hidden cells are never measured.
		if( sectHeight < sect.getHeight() && numOfVisibleElm > 0 )
			sectHeight = sect.getHeight();
		minHeight += sectHeight;
		
		sect = this.getPageFooter();
		sectHeight = getMaxHeightInSection( sect );
		
		numOfVisibleElm = 0;
		rcs = sect.getCells();
		for (ReportCell rc : rcs) {
			if (rc.isVisible()) {
				numOfVisibleElm++;
			}
		}
		
		if( sectHeight < sect.getHeight() && numOfVisibleElm > 0 )
			sectHeight = sect.getHeight();
		minHeight += sectHeight;
		
		// Report header, report footer and table share the body, so only the tallest of the three
		// counts. Page header, page footer and margins are added on top.
		double maxElHeight = 0; //max height between table and report header and footer
		sect = this.getReportHeader();
		sectHeight = getMaxHeightInSection( sect );
		if( sectHeight > maxElHeight ) maxElHeight = sectHeight;
		
		sect = this.getReportFooter();
		sectHeight = getMaxHeightInSection( sect );
		if( sectHeight > maxElHeight ) maxElHeight = sectHeight;

		double minTableHeight = getTable().getMinHeight();
		if( maxElHeight < minTableHeight ) maxElHeight = minTableHeight;
		minHeight += maxElHeight;
		
		minHeight = minHeight + getTopMargin() + getBottomMargin();
		
		return minHeight;
	}
	
	/**
	 * Get the minimum height required for the section
	 * @param sect
	 * @return
	 */
	private double getMaxHeightInSection( ReportSection sect )
	{
		ReportCell[] rcs = sect.getData(true);
		double minHeight = 0;
		for( int i = 0 ; i < rcs.length ; i++ )
		{
			if (rcs[i].isVisible())
			{
				if( rcs[i] instanceof SubReportObject )
				{
					try
					{
						// A subreport counts with its full minimum page height, margins included.
						// If loading it fails, it contributes nothing.
						QbReport subReport = (QbReport)((SubReportObject)rcs[i]).getSubReport(false, false, true, this);
						double subHeight = subReport.getMinPageHeight();
						if( subHeight > minHeight ) minHeight = subHeight;
					}
					catch( Exception e )
					{
						e.printStackTrace();
					}
				}
				else 
				{
					// The stored height is padded by 0.1 but later elements are compared unpadded.
					// Elements of 1.0 then 1.05 give 1.1, because 1.05 is not above 1.1. Subreport
					// heights are never padded.
					if( rcs[i].getHeight() > minHeight ) minHeight = rcs[i].getHeight() + 0.1;
				}
			}
		}
		
		return minHeight;		
	}

	/**
	 * Whether the report prompts for parameter values
	 * @return
	 */
	public boolean isPromptForParamValues() 
	{
		return promptForParamValue;
	}

	/**
	 * Set report to prompt for parameter  value
	 * @param prompt
	 */
	public void setPromptForParamValues(boolean prompt) 
	{
		this.promptForParamValue = prompt;
	}

	/**
	 * Get all the alerts for the current report
	 */
	public String[] getAllAlertIds() {
		return report.getAllAlertIds();
	}

	/**
	 * Get the ids of the triggered alerts for the current report
	 */
	public String[] getTriggeredAlertIds() {
		return report.getTriggeredAlertIds();
	}

	/**
	 * Get the triggered alerts and thier details for the current report
	 */
	public Map<String,Vector<String>> getTriggeredAlertDetails() {
		return report.getTriggeredAlertDetails();
	}
	
	/**
	 * Set all the values for the report parameters to null
	 */
	public void clearReportParameterValues()
	{
		Parameters ps = getAllParameters();
		for( int i = 0 ; i < ps.size() ; i++ )
		{
			Param p = ps.get(i);
			// Both single and multi values are cleared, whichever mode the parameter uses.
			p.setValue(null);
			p.setValues(null);
		}
	}

   /**
	* Whether keep the data source in the order returned by the query
	* @return boolean
	*/
	public boolean isKeepDataSourceOrder() {
		return report.isKeepDataSourceOrder();
	}

	/**
	* Define whether we will keep the data source in the order returned by the query.
	* @param keepDataSourceOrder
	*/	
	public void setKeepDataSourceOrder(boolean keepDataSourceOrder) {
		report.setKeepDataSourceOrder(keepDataSourceOrder);
	}

	/**
	 * Input data
	 *
	 */
	class CInputData implements IInputData {
		QbReport qbReport ;

		public CInputData( QbReport r )
		{
			this.qbReport = r;
		}
		
		/**
		 * get the column mapping info
		 * @return ColInfo[]
		 */
		public final ColInfo[] getMapping() {

			return report.colInfo;
		}

		/**
		 * set column mapping
		 * @param colInfo
		 */
		public final void setMapping(ColInfo[] colInfo) {
			report.reCreateTable(report.getReportType(), colInfo);
		}

		/**
		 * get db info
		 * @return IDatabaseInfo
		 */
		public final IDatabaseInfo getDatabaseInfo() {
			// only database and query file based data sources have db info
			if (report.sourceData != DATABASESOURCE && report.getOriginalSourceData() != DATABASESOURCE
					&& report.sourceData != XMLFILEQUERYSOURCE && report.getOriginalSourceData() != XMLFILEQUERYSOURCE
					&& report.sourceData != CLASSFILESOURCE && report.sourceData != SALESFORCESOURCE
					&& report.getOriginalSourceData() != CLASSFILESOURCE)
				return null;

			if (report.dbInfo == null)
				return null;
			// The specific query-file types are tested first so they go through cast2 rather than
			// the generic cast.
			if ((report.dbInfo instanceof IQbQueryFileInfo)
					|| (report.dbInfo instanceof QueryFileInfo)) {
				return ReportUtil
						.cast2((sellerio.common.util.IQueryFileInfo) report.dbInfo);

			} else if (report.dbInfo instanceof sellerio.common.util.IQueryFileInfo) {
				return ReportUtil
						.cast((sellerio.common.util.IQueryFileInfo) report.dbInfo);
			}
			return ReportUtil
					.cast((sellerio.common.util.IDatabaseInfo) report.dbInfo);
		}

		/**
		 * set all db info, default setNewData flag to true
		 * @param dbinfo
		 * @throws Exception
		 */
		public final void setDatabaseInfo(sellerio.common.util.IDatabaseInfo dbinfo)
				throws Exception {
			this.setDatabaseInfo(dbinfo, true);
		}

		/**
		 * set all db info
		 * @param dbinfo
		 * @param setNewData
		 * @throws Exception
		 */
		public final void setDatabaseInfo(sellerio.common.util.IDatabaseInfo dbinfo,
				boolean setNewData) throws Exception {
			this.setDatabaseInfo(dbinfo, setNewData, false);
		}

		/**
		 * set all db info
		 * @param dbinfo
		 * @param setNewData
		 * @throws Exception
		 */
		public final void setDatabaseInfo(sellerio.common.util.IDatabaseInfo dbinfo,
				boolean setNewData, boolean sorteddata) throws Exception {
			if (isUncompleteDBInfo(dbinfo))
				dbinfo = fillDBInfo(dbinfo, report.dbInfo);

			// When there is neither a driver name nor a connection, the call returns without
			// changing or saving anything.
			if ((dbinfo.getDriverName() == null || dbinfo.getDriverName()
					.equals(""))
					&& dbinfo.getConnection() == null)
				return;

			checkParamQuery(dbinfo);

			ColData[] data = null;
			if (setNewData) {
				// Data is fetched before dbInfo is replaced, so if the fetch throws, the report
				// keeps its old source. Slot 2 of the result may override the caller's sorted
				// flag.
				Object[] res = setColData(sorteddata, dbinfo, this.getMapping(),
						false, report.getReportType(), optimizeMemory , isEnterpriseServer);
				data = (ColData[]) res[0];				
				sorteddata = ((Boolean)res[2]).booleanValue();
			}

			if (dbinfo instanceof IQueryFileInfo) {
				report.queryFilename = null;
					report.dbInfo = new QueryFileInfo(
						(IQueryFileInfo) dbinfo,setNewData);
			} else {
				report.queryFilename = null;
				report.setQueryFileInfo( null );
				report.dbInfo = new DBInfo(dbinfo);
			}
			
			if (setNewData) {
				// setNewData returns a new Report object, so the domain path is carried over by
				// hand.
				String domainPath = report.domainPath;
				report = report.setNewData(data,sorteddata);
				report.domainPath = domainPath;				
			}
			report.sourceData = DATABASESOURCE;
			report.colDataSorted = sorteddata;
			// As a side effect, a report not stored as a PAK file is rewritten to disk on every
			// data source change.
			if (filename != null)
			{
				boolean isPakFile = sellerio.reportdesigner.report.SaveReport.isPAKFile(filename);
				if (!isPakFile) {
					sellerio.reportdesigner.report.SaveReport sr = new sellerio.reportdesigner.report.SaveReport(
						report);
					sr.setSubFilesTable(report.getSubFilesTable());
					sr.saveToOutput(filename,false);                                                      
				}
			}
		}

		/***********************************************************************************
		 * Overloaded methods for setAllDatabaseInfo.
		 **********************************************************************************/

		public void setAllDatabaseInfo(String url, String driver, String usr,
				String pwd) throws Exception {
			// All overloads go through the general method as root report. setNewData defaults to
			// true and sorteddata to false.
			this.setDatabaseInfo(this.qbReport, url, driver, usr, pwd, null, true,
					true , false );
		}

		public void setAllDatabaseInfo(String url, String driver, String usr,
				String pwd, boolean setNewData) throws Exception {
			this.setDatabaseInfo(this.qbReport, url, driver, usr, pwd, null,
					true, setNewData , false);
		}

		public void setAllDatabaseInfo(String url, String driver, String usr,
				String pwd, boolean setNewData, boolean sorteddata)
				throws Exception {
			this.setDatabaseInfo(this.qbReport, url, driver, usr, pwd, null,
					true, setNewData, sorteddata);
		}

		public void setAllDatabaseInfo(Connection conn) throws Exception {
			this.setDatabaseInfo(this.qbReport, null, null, null, null, conn, true,
					true, false);
		}

		public void setAllDatabaseInfo(Connection conn, boolean setNewData)
				throws Exception {
			this.setDatabaseInfo(this.qbReport, null, null, null, null, conn, true,
					setNewData, false);
		}

		public void setAllDatabaseInfo(Connection conn, boolean setNewData ,
				boolean sorteddata ) throws Exception {
			this.setDatabaseInfo(this.qbReport, null, null, null, null, conn, true,
					setNewData, sorteddata);
		}
		

		/***********************************************************************************
		 * General setDatabaseInfo method.
		 **********************************************************************************/

		/**
		 * @throws Exception
		 */
		void setDatabaseInfo(QbReport qbReport, String url, String driver, String usr,
				String pwd, Connection conn, boolean rootReport, boolean setNewData , boolean sorteddata)
				throws Exception {

			// Only the top-level call captures parameter values. Subreport and drill-down
			// recursion passes rootReport false, so values are restored once, after everything is
			// rebuilt.
			Parameters myParams = null;

			if (rootReport) {
				myParams = qbReport.getAllParameters(true);
			}


			IInputData inputData = qbReport.getInputData();
			IDatabaseInfo databaseInfo = inputData.getDatabaseInfo();
			// The existing query is kept. Only the connection details, either URL and driver or a
			// live Connection, are replaced.
			String dbquery = databaseInfo.getQuery();

			boolean isPakFile = sellerio.reportdesigner.report.SaveReport.isPAKFile(qbReport
					.getFileName());

			// for reports with QueryFileInfo or DBInfo properties
			// if its a qrp(query-file-params) or query-file-info dbinfo type
			// then we need to retain the input param types.
			if ((databaseInfo instanceof IQueryFileInfo)) {
				sellerio.reportdesigner.util.IQueryInParam[] paramSet = ((IQueryFileInfo) databaseInfo)
						.getInParam();

				SimpleQueryFileInfo newDatabaseInfo = conn == null ? new SimpleQueryFileInfo(
						url, driver, usr, pwd, dbquery)
						: new SimpleQueryFileInfo(conn, dbquery);

				newDatabaseInfo.setInParam(paramSet);

				if (databaseInfo instanceof IQbQueryFileInfo) {
					sellerio.reportdesigner.util.IQueryInParam[][] parameterInPromptSequence = ((IQbQueryFileInfo) databaseInfo)
							.getParameterInPromptSequence();

					newDatabaseInfo
							.setParameterInPromptSequence(parameterInPromptSequence);

				}

				inputData.setDatabaseInfo(newDatabaseInfo, setNewData , sorteddata);
			} else {
				DBInfo newDatabaseInfo = conn == null ? new DBInfo(url, driver,
						usr, pwd, dbquery) : new DBInfo(conn, dbquery);
				inputData.setDatabaseInfo(newDatabaseInfo, setNewData , sorteddata);
			}

			// Charts are updated before subreports and drill-downs, and only the charts of this
			// report.
			setChartDatabaseInfo(qbReport, url, driver, usr, pwd, conn, setNewData);

			Vector<SubReportObject> subReportObjects = qbReport.getReportObj().subReports;
			if (subReportObjects != null) {
				for (int i = 0; i < subReportObjects.size(); i++) {
					final SubReportObject sro = subReportObjects.elementAt(i);
					// When the parent is not a PAK file, PAK-named children are renamed to their
					// report-file name before being saved.
					if (!isPakFile
							&& sellerio.reportdesigner.report.SaveReport.isPAKFile(sro
									.getFileName()))
						sro.setFileName(sellerio.reportdesigner.report.SaveReport
								.getRptFileName(sro.getFileName()));

					updateAndSaveSubReportDataSource(qbReport, url, driver, usr, pwd, conn, setNewData,sorteddata, sro );
				}
			}
			SubReportObject[] sroArray = qbReport.getSubReports();			
			if( sroArray != null )
			{
				for( SubReportObject sro : sroArray )
				{
					if (!isPakFile
							&& sellerio.reportdesigner.report.SaveReport.isPAKFile(sro
									.getFileName()))
						sro.setFileName(sellerio.reportdesigner.report.SaveReport
								.getRptFileName(sro.getFileName()));
					updateAndSaveSubReportDataSource(qbReport, url, driver, usr, pwd, conn, setNewData,sorteddata, sro );
				}
			}

			qbReport.getReportObj().useBackupData = false;
			int numberOfDrillDowns = qbReport.getDrillDownReportCount();
			for (int i = 0; i < numberOfDrillDowns; i++) {

				// This assumes child i of the current drill-down node is the same report as
				// getDrillDownReportAt(i).
				DrillDownNode node = qbReport.report.currentNode
						.getChildAt(i);

				if (!isPakFile
						&& sellerio.reportdesigner.report.SaveReport.isPAKFile(node
								.getFileName()))
					node.setFileName(sellerio.reportdesigner.report.SaveReport
							.getRptFileName(node.getFileName()));

				QbReport drillDownReport = qbReport.getDrillDownReportAt(i, true);
				setDatabaseInfo(drillDownReport, url, driver, usr, pwd, conn,
						false, setNewData , sorteddata );

				// This reads the enclosing QbReport's report field, not qbReport.report. During
				// recursion the sub-files table therefore always comes from the enclosing report.
				FileInMemTable subFilesTable = report.getSubFilesTable();
				Report ddR = drillDownReport.getReportObj();
				sellerio.reportdesigner.report.SaveReport sr = new sellerio.reportdesigner.report.SaveReport(
						ddR);
				sr.setSubFilesTable(subFilesTable);

				sr.saveToOutput(node.getFileName(),false);

				// After saving, the node's cached bytes are refreshed when the sub-files table
				// holds an entry under its file name.
				if (subFilesTable != null
						&& subFilesTable.containsKey(node.getFileName()))
					node.setByteArray(subFilesTable.get(node.getFileName()));
			}

			if (rootReport) {
				// Values are copied back by position. The parameter list must keep its order
				// across the data source change, and each one's multi-value mode decides which
				// setter applies.
				Parameters newParams = qbReport.getAllParameters(true);
				if (newParams.size() > 0 && myParams != null) {
					for (int i = 0; i < newParams.size(); i++) {
						Param currentParam = newParams.get(i);
						if (currentParam.multiValue()) {
							currentParam.setValues(myParams.get(i).getValues());
						} else
							currentParam.setValue(myParams.get(i).getValue());
					}
				}
			}
		}
		
		private void updateAndSaveSubReportDataSource(QbReport qbReport,
				String url, String driver, String usr, String pwd,
				Connection conn, boolean setNewData,boolean sorteddata, SubReportObject sro) throws Exception {
			QbReport subReport = (QbReport) sro
					.getSubReport(
							false, false, true, qbReport);

			setDatabaseInfo(subReport, url, driver, usr, pwd, conn,
					false, setNewData,sorteddata);

			sellerio.reportdesigner.report.SaveReport sr = new sellerio.reportdesigner.report.SaveReport(
					subReport.getReportObj());
			// PAK output is chosen from the subreport's own file name, not the parent's.
			sr.generatePAKFile(sellerio.reportdesigner.report.SaveReport
					.isPAKFile(sro.getFileName()));
			sr.setSubFilesTable(report.getSubFilesTable());
			sr
					.setDrillDownNode(subReport.getReportObj().currentNode);
			
			// The subreport is written twice: into the object's in-memory byte array and to its
			// own file. The cache is cleared afterwards so the next access does not reuse the old
			// data.
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			DataOutputStream dout = new DataOutputStream(bout);						
            sr.saveData( dout );
            sro.setByteArray(bout.toByteArray());

			sr.saveToOutput(sro.getFileName(), false);
			sro.clearReportCache(1.0);
		}

		void setChartDatabaseInfo(QbReport qbReport, String url, String driver, String usr,
				String pwd, Connection conn, boolean setNewData) {
			ReportChartObject[] reportChartObjects = qbReport.getReportChartObjects();
			for (int i = 0; i < reportChartObjects.length; i++) {

				// Charts drawing on the report's own data follow the report and are skipped.
				if (!reportChartObjects[i].isReportDataUsed()) {

					String chartLocation1;

					// With a chart path set, only the chart's file name is kept. Otherwise an
					// absolute text is used as given, and a relative one is resolved against the
					// report's domain path.
					if (chartPath != null)
						chartLocation1 = chartPath
								+ QbUtil
										.getFileName(reportChartObjects[i]
												.getText());
					else {
						File file = new File(reportChartObjects[i].getText());
						if (file.isAbsolute())
							chartLocation1 = reportChartObjects[i].getText();
						else {
							reportChartObjects[i]
									.setDomainPath(qbReport.report.domainPath);
							chartLocation1 = reportChartObjects[i].getText();
						}
					}

					QbChart tempChart = null;

					// Charts are loaded without prompting for parameters and from their backup
					// data.
					Properties props = new Properties();
					props.put("prompt parameter", "false");
					props.put("use backup data", "true");

					boolean isTemplate = reportChartObjects[i].getText().toUpperCase().endsWith(".TPL");
					
					// Stored chart bytes take precedence. If they cannot be read, the chart is
					// loaded from its location instead.
					if (reportChartObjects[i].getBytes() != null) {
						try {
						    tempChart = new QbChart(
								(java.applet.Applet) null,
								reportChartObjects[i].getBytes(),
										isTemplate, props);
						} catch (Exception e) {
							System.out.println("Following error occured when attempting to use Chart bytes...\n"+e.getMessage()+"\nAttempting to find chart from path.");
							tempChart = new QbChart(
									(java.applet.Applet) null, chartLocation1,null, props);
						}
					} else {
						if (!qbReport.promptForParamValue) {
							tempChart = new QbChart(
									(java.applet.Applet) null, chartLocation1,null, props);
						}
						else
							tempChart = new QbChart(
								(java.applet.Applet) null, chartLocation1);
						
						// This is a return, not a continue. A chart loaded from its path whose
						// current and original source codes are both other than 1 ends the whole
						// method, so later charts in the array are not updated either.
						if( tempChart.getChart().sourceData != 1 && tempChart.getChart().getOriginalSourceData() != 1 )
						    return;
					}

					String chartQuery = tempChart.gethInputData()
							.getDatabaseInfo().getQuery();

					ChartModifier chartMod = new ChartModifier(url, driver, usr,
							pwd, chartQuery, conn);

					reportChartObjects[i].setChartModifier(chartMod);
					reportChartObjects[i].setChart(chartMod.modifyChart(tempChart
							.getChart(), setNewData));
					
					// For a PAK report, the rebuilt chart is stored in the sub-files table under
					// the same location used to load it.
					if( sellerio.reportdesigner.report.SaveReport.isPAKFile(qbReport.getFileName()) 
			        && qbReport.report.getSubFilesTable() != null)
			        {
						SaveChart saveChart = new SaveChart(tempChart.getChart());
						ByteArrayOutputStream baoStream = new ByteArrayOutputStream(2048);
						DataOutputStream out = new DataOutputStream(baoStream);
						try 
						{
							saveChart.saveToDataOutput(out, isTemplate);						
						} 
						catch (IOException e) 
						{
							LOGGER.log(Level.SEVERE ,"Cannot save chart to dataOutputStream!\n"+e.getMessage());						
						}
						finally
						{
							CloseUtils.close(out);
							CloseUtils.close(baoStream);
						}						
						qbReport.report.getSubFilesTable().put(chartLocation1,baoStream.toByteArray());
			        }					
				}
			}
		}



   /**
    * Preset parameters are applied to the loader before the chart is read, so they take effect
    * during loading. Charts are read from a DataInputStream over the given stream.
    */
   public Chart openChart(InputStream instream, sellerio.chart.ColData[] colData, boolean isTemplate,Vector preSetParams) throws Exception
  {
    LoadChart chart;
    chart=new LoadChart();
    
    chart.setParameterField(preSetParams);
    
    return (chart.loadChartFromReport(new DataInputStream(instream) ,colData,isTemplate));
  }
  

/*
* Replaces the database connection information of all the queries of
* the report, its sub reports, drill down reports and charts whose
* database url equals originalUrl with the new database information.
*
* @param qbReport report to update
* @param originalUrl Database Url to be replaced.
* @param url New url to set
* @param driver New driver name
* @param usr New user name
* @param pwd New password
* @param conn new Sql Connection, or null to connect with url, driver, usr and pwd
* @param rootReport true for the top level report, whose parameter values are kept
* @param setNewData true to set the data
* @param sorteddata true if the data is sorted
*/
 void  replaceDatabaseInfo(QbReport qbReport,String originalUrl, String url, String driver, String usr, String pwd, Connection conn,boolean rootReport, boolean setNewData,boolean sorteddata)
	throws Exception
{

	//Store original values before any change in order to restore them.

	Parameters myParams = null;
	// Parameter values are captured before any connection is swapped, because the nested calls can
	// reload queries and reset them. Only the root call saves and restores them; nested calls pass
	// false.
	if(rootReport)
		myParams = qbReport.getAllParameters(true);
	
	IInputData inputData = qbReport.getInputData();

  IDatabaseInfo databaseInfo = inputData.getDatabaseInfo();
  String dbquery = databaseInfo.getQuery();
  // The match uses String.equals, so it is exact and case-sensitive. A report whose url differs is
  // left as is, but its charts, sub reports and drill-downs are still visited.
  if(databaseInfo.getURLString().equals(originalUrl ))
  {
  	if( databaseInfo instanceof IQueryFileInfo)
  	{
		sellerio.reportdesigner.util.IQueryInParam [] paramSet = ((IQueryFileInfo)databaseInfo).getInParam();
			
  		// A non-null conn takes precedence, and url, driver, usr and pwd are then not used for
  		// this query. The query text itself is kept unchanged.
  		SimpleQueryFileInfo newDatabaseInfo=(conn==null)?
			new SimpleQueryFileInfo(url, driver, usr, pwd, dbquery):
			new SimpleQueryFileInfo(conn, dbquery);
				
  		// In-parameters are carried over to the new query file info so the prompts and bindings
  		// survive the swap.
  		newDatabaseInfo.setInParam(paramSet);
  		inputData.setDatabaseInfo(newDatabaseInfo, setNewData,sorteddata);
  	}
  	else
  	{
  		DBInfo newDatabaseInfo=(conn==null)?
			new DBInfo(url, driver, usr, pwd, dbquery):
			new DBInfo(conn, dbquery);
  		inputData.setDatabaseInfo(newDatabaseInfo, setNewData,sorteddata);
  	}
  }
  
  replaceChartDatabaseInfo(qbReport, originalUrl, url, driver, usr, pwd, conn);

  Vector<SubReportObject> subReportObjects = qbReport.getReportObj().subReports;

  // A null sub report vector is treated like an empty one, and the loop does not run.
  for (int i = 0; subReportObjects != null && i < subReportObjects.size(); i++)
  {
  	   SubReportObject sro = subReportObjects.elementAt(i);

          	// The sub report is updated first and saved afterwards. Reversing these steps would
          	// store bytes that still hold the old connection.
          	QbReport subReport = (QbReport)sro.getSubReport(false, false, true, qbReport);

		replaceDatabaseInfo(subReport, originalUrl, url, driver, usr, pwd, conn,false, setNewData,sorteddata);
            
            	// The sub report is serialized again and stored on its SubReportObject, so later
            	// loads from those bytes see the new connection. The cached instance is then
            	// cleared so the stale copy is not reused.
            	SaveReport sr=new SaveReport(subReport.getReportObj());
            	ByteArrayOutputStream bout = new ByteArrayOutputStream();
            	DataOutputStream dout =new DataOutputStream(bout);
            	sr.saveData(dout);
            	sro.setByteArray(bout.toByteArray());
		sro.clearReportCache(1.0);

  }

  // Cleared whether or not this report's own url matched, once its charts and sub reports have
  // been processed.
  qbReport.getReportObj().useBackupData = false;

 int numberOfDrillDowns = qbReport.getDrillDownReportCount();

  for (int i=0; i<numberOfDrillDowns; i++)
  {
     // Each drill-down report is processed with rootReport false, so its parameters are not
     // restored separately.
     QbReport drillDownReport= qbReport.getDrillDownReportAt(i,true);

     replaceDatabaseInfo(drillDownReport, originalUrl, url, driver, usr, pwd, conn,false, setNewData,sorteddata);
  }

	// Restores the saved values by position, so this relies on getAllParameters returning the
	// parameters in the same order and count as before. Multi-value parameters get the whole value
	// list and the others a single value.
	if(rootReport)
	{
		Parameters  newParams = qbReport.getAllParameters(true);
		if(newParams.size() > 0 && myParams !=null)
		{
			for(int i=0; i<newParams.size();i++)
			{
					Param currentParam = newParams.get(i);
					if(currentParam.multiValue())
						currentParam.setValues(myParams.get(i).getValues());
					else
						currentParam.setValue(myParams.get(i).getValue());
			}
		}
	}
}

  void replaceChartDatabaseInfo(QbReport qbReport,String originalUrl, String url, String driver, String usr, String pwd, Connection conn)
  {
    ReportChartObject[] reportChartObjects = qbReport.getReportChartObjects();
    for (int i=0; i<reportChartObjects.length; i++)
    {
      // Charts that draw from the report's own data have no separate connection and are skipped.
      if (!reportChartObjects[i].isReportDataUsed( ))
      {

         // The domain path is set before the chart is loaded, because loading by path below relies
         // on it.
         reportChartObjects[i].setDomainPath(qbReport.report.domainPath);

         String chartLocation1=reportChartObjects[i].getText( );

         QbChart tempChart =null;
		if(reportChartObjects[i].getBytes()!=null)
		{

           // A chart whose name ends in .TPL, in any case, is loaded as a template.
           boolean isTemplate = reportChartObjects[i].getText().toUpperCase().endsWith(".TPL");

           // If the stored bytes fail to load, the chart is loaded again from the location in
           // getText. An exception from that second load is not caught here.
           try
           {
		   		Vector preSetParams = sellerio.reportdesigner.report.ChartObject.getPresetParams(report,qbReport.getTable(),reportChartObjects[i]);
				tempChart = new QbChart(openChart(new ByteArrayInputStream(reportChartObjects[i].getBytes()),
				null,isTemplate,preSetParams) );
			}
           catch(Exception e)
           {
        	   System.out.println("Following error occured when attempting to use Chart bytes..." + "\n" + e.getMessage() + "\n" + "Attempting to find chart from path.");
        	   tempChart = new QbChart((Applet)null, chartLocation1);
           }
		}
		else
			tempChart = new QbChart((Applet)null, chartLocation1);

        // Only the connection is replaced. The chart keeps its existing query, which is passed to
        // the ChartModifier.
        String chartQuery = tempChart.gethInputData().getDatabaseInfo().getQuery();
			if(tempChart.gethInputData().getDatabaseInfo().getURLString().equals(originalUrl ))
			{
			          	// The modifier is stored on the chart object and also applied right away,
			          	// so the object holds both the rule and the modified chart.
			          	ChartModifier chartMod = new ChartModifier(url, driver, usr, pwd, chartQuery,conn);
					reportChartObjects[i].setChartModifier( chartMod );
			          	reportChartObjects[i].setChart( chartMod.modifyChart( tempChart.getChart()) );
			}

      }
     }
  }

/*
* Replaces the database connection information of all the queries of
* the report, its sub reports, drill down reports and charts with the
* database information mapped to their current database url.
*
* @param qbReport report to update
* @param databaseMap Hashtable keyed by the database url to be replaced;
* each value is a java.util.Properties holding the new URL, DRIVER,
* USERNAME and PASSWORD.
* @param defaultVal Properties used for urls not found in databaseMap
* @param conn new Sql Connection, or null to connect with the mapped properties
* @param rootReport true for the top level report, whose parameter values are kept
* @param setNewData true to set the data
* @param sorteddata true if the data is sorted
*/

 void replaceDatabaseInfo(QbReport qbReport,Hashtable<String,Properties> databaseMap, Properties defaultVal, Connection conn,boolean rootReport, boolean setNewData,boolean sorteddata)
	throws Exception
{

	Parameters myParams = null;
	if(rootReport)
		myParams = qbReport.getAllParameters(true);

	IInputData inputData = qbReport.getInputData();

  IDatabaseInfo databaseInfo = inputData.getDatabaseInfo();
  String dbquery = databaseInfo.getQuery();
  // The current url is looked up in the map, and defaultVal is used when there is no entry. When
  // neither exists the report keeps its connection, and recursion still continues below.
  if(databaseMap.get(databaseInfo.getURLString()) !=null || defaultVal !=null )
  {
	Properties prop=databaseMap.get(databaseInfo.getURLString());
	if(prop == null)
		prop = defaultVal;

	if(prop!=null)
	{

		String url =prop.getProperty("URL");
	       String driver=prop.getProperty("DRIVER");
       String usr=prop.getProperty("USERNAME");
       String pwd=prop.getProperty("PASSWORD");

		// All four properties must be present, even when conn is supplied. Otherwise nothing is
		// replaced and only the first missing property is printed.
		if(url !=null && driver !=null && usr !=null && pwd !=null)
  		{
			if( databaseInfo instanceof IQueryFileInfo)
			{
				sellerio.reportdesigner.util.IQueryInParam [] paramSet = ((IQueryFileInfo)databaseInfo).getInParam();

		  		SimpleQueryFileInfo newDatabaseInfo=(conn==null)?
					new SimpleQueryFileInfo(url, driver, usr, pwd, dbquery):
					new SimpleQueryFileInfo(conn, dbquery);


		  		// In-parameters are copied before the new info is installed, as in the url
		  		// variant.
		  		newDatabaseInfo.setInParam(paramSet);
				// This query type also carries the order in which parameters are prompted, which
				// is copied as well.
				if( databaseInfo instanceof IQbQueryFileInfo)
				{
			    		sellerio.reportdesigner.util.IQueryInParam[][] parameterInPromptSequence = ((IQbQueryFileInfo)databaseInfo).getParameterInPromptSequence();
			    		newDatabaseInfo.setParameterInPromptSequence(parameterInPromptSequence);
				}

		  		inputData.setDatabaseInfo(newDatabaseInfo, setNewData,sorteddata);
		  	}
		  	else
		  	{
		  		DBInfo newDatabaseInfo=(conn==null)?
					new DBInfo(url, driver, usr, pwd, dbquery):
					new DBInfo(conn, dbquery);
		  		inputData.setDatabaseInfo(newDatabaseInfo, setNewData,sorteddata);
		  	}

		}
		else 
		{

		if(url ==null)
			System.out.println("Database URL is not available");
		else if(driver ==null)
			System.out.println("Database DRIVER is not available");
		else if(usr ==null)
			System.out.println("Database USERNAME is not available");
		else if(pwd ==null)
			System.out.println("Database PASSWORD is not available");

		}
	}
	else
		System.out.println("Internal Error - Database MAP property is null");
  }

  replaceChartDatabaseInfo(qbReport, databaseMap, defaultVal, conn);

     Vector<SubReportObject> subReportObjects = qbReport.getReportObj().subReports;

     for (int i = 0; subReportObjects != null && i < subReportObjects.size(); i++)
     {
     	SubReportObject sro = subReportObjects.elementAt(i);
     	QbReport subReport = (QbReport)sro.getSubReport(false, false, true, qbReport);
		replaceDatabaseInfo(subReport,databaseMap,  defaultVal, conn, false, setNewData,sorteddata);
            
     	SaveReport sr=new SaveReport(subReport.getReportObj());
     	ByteArrayOutputStream bout = new ByteArrayOutputStream();
     	DataOutputStream dout =new DataOutputStream(bout);
     	sr.saveData(dout);
     	sro.setByteArray(bout.toByteArray());
	sro.clearReportCache(1.0);

     }

     qbReport.getReportObj().useBackupData = false;

     int numberOfDrillDowns = qbReport.getDrillDownReportCount();

     for (int i=0; i<numberOfDrillDowns; i++)
     {
      QbReport drillDownReport= qbReport.getDrillDownReportAt(i,true);

      replaceDatabaseInfo(drillDownReport,databaseMap, defaultVal, conn,false, setNewData,sorteddata);
     }

	  if(rootReport)
	{
		Parameters  newParams = qbReport.getAllParameters(true);
		if(newParams.size() > 0 && myParams !=null)
		{
			for(int i=0; i<newParams.size();i++)
			{
				Param currentParam = newParams.get(i);
				if(currentParam.multiValue())
					currentParam.setValues(myParams.get(i).getValues());
				else
					currentParam.setValue(myParams.get(i).getValue());
			}
		}
	}
}


   void replaceChartDatabaseInfo(QbReport qbReport, Hashtable<String, Properties> databaseMap, Properties defaultVal, Connection conn)
   {
        ReportChartObject[] reportChartObjects = qbReport.getReportChartObjects();
        for (int i=0; i<reportChartObjects.length; i++)
        {
      	if (!reportChartObjects[i].isReportDataUsed( ))
      	{

        		 reportChartObjects[i].setDomainPath(qbReport.report.domainPath);

        		 String chartLocation1=reportChartObjects[i].getText( );

        		 QbChart tempChart = null;
			if(reportChartObjects[i].getBytes()!=null)
			{
					 boolean isTemplate = (reportChartObjects[i].getText().toUpperCase().endsWith(".TPL"));
        		 	try
					{
						Vector preSetParams = sellerio.reportdesigner.report.ChartObject.getPresetParams(report,qbReport.getTable(),reportChartObjects[i]);
						tempChart = new QbChart(openChart(new ByteArrayInputStream(reportChartObjects[i].getBytes()),null,isTemplate,preSetParams));
					}
					catch(Exception e)
					{
						System.out.println("Following error occured when attempting to use Chart bytes..." + "\n" + e.getMessage() + "\n" + "Attempting to find chart from path.");
        		 		tempChart = new QbChart((Applet)null, chartLocation1);
					}
			}
			else
				tempChart = new QbChart((Applet)null, chartLocation1);

        		 String chartQuery = tempChart.gethInputData().getDatabaseInfo().getQuery();
			  // This follows the same lookup rule as the report: a map entry first, then
			  // defaultVal, and no change when neither exists.
			  if(databaseMap.get(tempChart.gethInputData().getDatabaseInfo().getURLString()) != null || defaultVal != null)
				{
				      Properties prop=databaseMap.get(tempChart.gethInputData().getDatabaseInfo().getURLString());
				      if(prop == null)
					prop = defaultVal;

				      if(prop != null)
				      {
					      String url = prop.getProperty("URL");
					       String driver=prop.getProperty("DRIVER");
        		     		       String usr=prop.getProperty("USERNAME");
   				               String pwd=prop.getProperty("PASSWORD");
					       if(url !=null && driver !=null && usr !=null && pwd !=null)
					      {

				        		ChartModifier chartMod = new ChartModifier(url, driver, usr, pwd, chartQuery,conn);
								reportChartObjects[i].setChartModifier( chartMod );
				        		reportChartObjects[i].setChart( chartMod.modifyChart( tempChart.getChart()) );
					}
					else
					{

						if(url ==null)
							System.out.println("Database URL is not available");
						else if(driver ==null)
							System.out.println("Database DRIVER is not available");
						else if(usr ==null)
							System.out.println("Database USERNAME is not available");
						else if(pwd ==null)
							System.out.println("Database PASSWORD is not available");


					}
				    }
				    else
					System.out.println("Internal Error - databaseMap properties is null");
				}
      	}
         }
   }


/**
* Replaces the database connection information of all the queries of
* the report, its sub reports, drill down reports and charts whose
* database url equals originalUrl with the new database information.
*
* @param originalUrl Database Url to be replaced.
* @param url New url to set
* @param driver New driver name
* @param usr New user name
* @param pwd New password
* @param setNewData true to set the data
* @exception Exception
*/

public void replaceAllDatabaseInfo( String originalUrl, String url, String driver,
                                   String usr, String pwd,boolean setNewData) throws Exception
{

	// Public entry point. It starts at the root with no connection object, restores parameters and
	// treats the data as unsorted.
	replaceDatabaseInfo(qbReport, originalUrl,  url,  driver, usr,  pwd, null,true, setNewData,false);
}


/**
* Replaces the database connection information of all the queries of
* the report, its sub reports, drill down reports and charts with the
* database information mapped to their current database url.
*
* @param databaseMap Hashtable keyed by the database url to be replaced;
* each value holds the new URL, DRIVER, USERNAME and PASSWORD.
* @param defaultVals Properties used for urls not found in databaseMap
* @param setNewData true to set the data
* @exception Exception
*/

@Override
public void replaceAllDatabaseInfo( Hashtable<String,Properties> databaseMap, Properties defaultVals,
                                   boolean setNewData) throws Exception
{
	// Same defaults as the url variant, with the map and the default properties applied throughout
	// the tree.
	replaceDatabaseInfo(qbReport, databaseMap, defaultVals, null, true, setNewData, false);
}


@Override
public void replaceColumns(ReplaceColumnInfoList colList) throws Exception
{
	replaceColumns(qbReport, colList);
}


/*
* Replaces columns in the report, its sub reports and drill down reports,
* refreshing each sub and drill down report afterwards.
*/
   void replaceColumns(QbReport qbReport, ReplaceColumnInfoList colList) throws Exception
{
	// A null list makes this a no-op for the whole tree.
	if(colList == null)
		return;

	qbReport.getReportObj().replaceColumns(colList);

	// Nested sub reports are updated before their parent is refreshed, so each refresh sees the
	// new column names.
	SubReportObject[] subReportObjects = qbReport.getSubReports();
	for(SubReportObject subReportObject : subReportObjects)
	{
		QbReport subReport = (QbReport)subReportObject.getSubReport(false, false, true, qbReport);
		replaceColumns(subReport, colList);
		subReport.refreshWithOriginalData();
	}

	int numberOfDrillDowns = qbReport.getDrillDownReportCount();

	for (int i=0; i<numberOfDrillDowns; i++)
	{
		QbReport drillDownReport= qbReport.getDrillDownReportAt(i,true);
		replaceColumns(drillDownReport, colList);
		drillDownReport.refreshWithOriginalData();
	}
}


@Override
public final void setJNDIDatabaseInfo(sellerio.common.util.IDatabaseInfo dbinfo, boolean setNewData, boolean sorteddata) throws Exception
{
	// The parameter query is checked before any data is loaded or any state is changed.
	checkParamQuery(dbinfo);

	ColData[] data = null;
	if(setNewData)
	{
		// From the result array, element 0 holds the column data and element 2 the sorted flag.
		// That flag replaces the caller's sorteddata, so the value stored at the end comes from
		// the load.
		Object[] res = QbReport.this.setColData(sorteddata, dbinfo, getMapping(), false,
				QbReport.this.report.getReportType(), QbReport.this.optimizeMemory, true);
		data = (ColData[])res[0];
		sorteddata = (Boolean)res[2];
	}

	// The query file name is cleared in both branches. Plain database info also drops any query
	// file info, so no stale query file is used later.
	if(dbinfo instanceof IQueryFileInfo)
	{
		QbReport.this.report.queryFilename = null;
		QbReport.this.report.dbInfo = new QueryFileInfo((IQueryFileInfo)dbinfo, setNewData);
	}
	else
	{
		QbReport.this.report.queryFilename = null;
		QbReport.this.report.setQueryFileInfo(null);
		QbReport.this.report.dbInfo = new DBInfo(dbinfo);
	}

	if(setNewData)
	{
		// setNewData returns a new report object, so the domain path is carried over
		String domainPath = QbReport.this.report.domainPath;
		QbReport.this.report = QbReport.this.report.setNewData(data, sorteddata);
		QbReport.this.report.domainPath = domainPath;
	}

	QbReport.this.report.sourceData = DATABASESOURCE;
	QbReport.this.report.colDataSorted = sorteddata;
}


/**
* Replaces the JNDI information of all the queries of the report, its
* sub reports, drill down reports and charts with the given JNDI
* environment and data source name.
*
* @param env Hashtable JNDI environment properties
* @param jndiName JNDI data source name to use
* @exception Exception
*/

public void setAllJNDIDatabaseInfo( Hashtable<String,String> env, String jndiName) throws Exception
{
	// Unlike the url variants, this replaces every query in the tree with the JNDI source,
	// whatever its current url.
	setJNDIDatabaseInfo(qbReport, env, jndiName, true, false,false);
}


   void setJNDIDatabaseInfo(QbReport qbReport, Hashtable<String,String> env, String jndiName, boolean rootReport, boolean setNewData,boolean sorteddata)
	throws Exception
{

	Parameters myParams = null;
	if(rootReport)
		myParams = qbReport.getAllParameters(true);

	IInputData inputData = qbReport.getInputData();

  IDatabaseInfo databaseInfo = inputData.getDatabaseInfo();
  String dbquery = databaseInfo.getQuery();

	// No url check is made here, so every report in the tree is switched to the given JNDI name.
	if( databaseInfo instanceof IQueryFileInfo)
  	{
		sellerio.reportdesigner.util.IQueryInParam [] paramSet = ((IQueryFileInfo)databaseInfo).getInParam();

  		SimpleQueryFileInfo newDatabaseInfo=new SimpleQueryFileInfo(jndiName,dbquery, env);

  		newDatabaseInfo.setInParam(paramSet);
  		inputData.setJNDIDatabaseInfo(newDatabaseInfo, setNewData,sorteddata);
  	}
  	else
  	{
  		DBInfo newDatabaseInfo=new DBInfo(jndiName, dbquery, env);

  		inputData.setJNDIDatabaseInfo(newDatabaseInfo, setNewData,sorteddata);
  	}

  	setJNDIChartDatabaseInfo(qbReport, env, jndiName);

  Vector<SubReportObject> subReportObjects = qbReport.getReportObj().subReports;

  for (int i = 0; subReportObjects != null && i < subReportObjects.size(); i++)
  {
  	   SubReportObject sro = subReportObjects.elementAt(i);

          	QbReport subReport = (QbReport)sro.getSubReport(false, false, true, qbReport);

		setJNDIDatabaseInfo(subReport, env, jndiName,false, setNewData,sorteddata);
            
            	SaveReport sr=new SaveReport(subReport.getReportObj());
            	ByteArrayOutputStream bout = new ByteArrayOutputStream();
            	DataOutputStream dout =new DataOutputStream(bout);
            	sr.saveData(dout);
            	sro.setByteArray(bout.toByteArray());
		sro.clearReportCache(1.0);

  }

  qbReport.getReportObj().useBackupData = false;

 int numberOfDrillDowns = qbReport.getDrillDownReportCount();

  for (int i=0; i<numberOfDrillDowns; i++)
  {
     QbReport drillDownReport= qbReport.getDrillDownReportAt(i,true);

     setJNDIDatabaseInfo(drillDownReport, env, jndiName,false, setNewData,sorteddata);
  }

	if(rootReport)
	{
		Parameters  newParams = qbReport.getAllParameters(true);
		if(newParams.size() > 0 && myParams !=null)
		{
			for(int i=0; i<newParams.size();i++)
			{
					Param currentParam = newParams.get(i);
					if(currentParam.multiValue())
						currentParam.setValues(myParams.get(i).getValues());
					else
						currentParam.setValue(myParams.get(i).getValue());
			}
		}
	}
}


  void setJNDIChartDatabaseInfo(QbReport qbReport, Hashtable<String, String> env, String jndiName)
  {
    ReportChartObject[] reportChartObjects = qbReport.getReportChartObjects();
    for (int i=0; i<reportChartObjects.length; i++)
    {
      if (!reportChartObjects[i].isReportDataUsed( ))
      {

         reportChartObjects[i].setDomainPath(qbReport.report.domainPath);

         String chartLocation1=reportChartObjects[i].getText( );

         QbChart tempChart =null;
		if(reportChartObjects[i].getBytes()!=null)
		{

           boolean isTemplate = reportChartObjects[i].getText().toUpperCase().endsWith(".TPL");

           try
           {
		   		Vector preSetParams = sellerio.reportdesigner.report.ChartObject.getPresetParams(report,qbReport.getTable(),reportChartObjects[i]);
				tempChart = new QbChart(openChart(new ByteArrayInputStream(reportChartObjects[i].getBytes()),
				null,isTemplate,preSetParams) );
			}
           catch(Exception e)
           {
        	   System.out.println("Following error occured when attempting to use Chart bytes..." + "\n" + e.getMessage() + "\n" + "Attempting to find chart from path.");
        	   tempChart = new QbChart((Applet)null, chartLocation1);
           }
		}
		else
			tempChart = new QbChart((Applet)null, chartLocation1);

        String chartQuery = tempChart.gethInputData().getDatabaseInfo().getQuery();
			
	  	// Every chart that does not use report data is switched to JNDI, keeping its own query.
	  	ChartModifier chartMod = new ChartModifier(jndiName, chartQuery,env);
		reportChartObjects[i].setChartModifier( chartMod );
	  	reportChartObjects[i].setChart( chartMod.modifyChart( tempChart.getChart()) );
			
      }
     }
  }

	private final void checkParamQuery(sellerio.common.util.IDatabaseInfo dbinfo)
	    throws IllegalArgumentException{
	    // A query without parameters needs no check. A parameterized one must be described by the
	    // report designer's IQueryFileInfo.
	    String[] paramNames = QueryParser.getAllParameters(dbinfo.getQuery());
	    if(paramNames == null || paramNames.length == 0)
		return;
	    if(report.dbInfo instanceof sellerio.common.util.IQueryFileInfo){
		dbinfo = ReportUtil.cast(
		    (sellerio.common.util.IQueryFileInfo)dbinfo);
	    }
	    if(!(dbinfo instanceof IQueryFileInfo))
		throw new IllegalArgumentException(
		    "parameterized query found, please use a class that implements IQueryFileInfo (which extends IDatabaseInfo)");

	}

	public final String getQueryFilename(){
	    if(report.sourceData == DATABASESOURCE)
		return report.queryFilename;
	    return null;
	}

	public final void setQueryFilename(String filename)
	    throws Exception{
	    QueryFileInfo temp =
		QueryFileInfo.readFile(filename);
	    setDatabaseInfo(temp);
	    // The filename is stored only after the file was read and applied, so a bad file leaves
	    // the previous name in place.
	    report.queryFilename = filename;
	}

	public IQueryFileInfo readQueryFile(String filename)
	    throws Exception{
	    return ReportUtil.cast(
		(IQueryFileInfo)QueryFileInfo.readFile(filename));
	}

	public final String getDataFile(){
	    if(report.sourceData == DATAFILESOURCE ||
		   report.getOriginalSourceData() == DATAFILESOURCE)
		return report.sourceFile;
	    return null;
	}

	public final void setDataFile(String fileName)
	    throws IOException{
	    setDataFile(fileName, false);
	}

	public final void setDataFile(String fileName,
				      boolean sortedData)
	    throws IOException{
	    setDataFile(fileName, sortedData, null);
	}

	public final void setDataFile(String fileName,
				      boolean sortedData,
				      String encoding)
	    throws IOException{

	    try{
		// The source fields are updated only after the new data is loaded, so a failed read leaves
		// them unchanged. Any failure is rethrown as IOException, carrying only its text.
		report = report.setNewData(
		    (new DataFileInput()).readProcessedData
		    (fileName, false, null, null, null, 0, -1, null, 0, encoding),
		    sortedData);
	    }
	    catch(Exception ex){
		throw new IOException(ex.toString());
	    }
	    report.sourceData = DATAFILESOURCE;
	    report.sourceFile = fileName;
	    report.sourceFileEncoding = encoding;
	}

        public final String getClassFile(){
	    if(report.sourceData == CLASSFILESOURCE ||
	       report.getOriginalSourceData() == CLASSFILESOURCE)
		return report.sourceFile;
	    return null;
	}

	public final void setClassFile(String className)
	    throws IOException{
	    setClassFile(className, false);
	}

	public final void setClassFile(String className,
				      boolean sortedData)
	    throws IOException{
	    setClassFile(className, sortedData, true);
	}

	public final void setClassFile(String className,
				      boolean sortedData,
				      boolean showPromptDialog)
	    throws IOException{

	    try{

		if (ClassFileUtil.isParameterized(className)){
		    QueryClassFileInfo classInfo = new QueryClassFileInfo(className);
		    // dbInfo is assigned before the data is read, so it stays set even when reading
		    // throws.
		    report.dbInfo = classInfo;
		    Vector<QueryInParamSet> paramV = null;
		    // The prompt flag is passed negated. paramV.elementAt(0) assumes at least one
		    // parameter set is returned.
		    paramV = QueryFileInfo.getParameter(classInfo, false, !showPromptDialog, true );

		    report = report.setNewData(
			(new DataFileInput()).readProcessedData
			(className, false, null, null, null, 0, -1, paramV.elementAt(0)),
			sortedData);
		}
		else{
		    report = report.setNewData(
			(new DataFileInput()).readProcessedData
			(className, false, null, null, 6),
			sortedData);
		}
	    }
	    catch(Exception ex){
		throw new IOException(ex.toString());
	    }
	    report.sourceData = CLASSFILESOURCE;
	    report.sourceFile = className;
	}

	public final XMLFileQueryInfo getXMLFileQueryInfo(){
	    return report.getXMLFileQueryInfo();
	}

	public final void setXMLFileQueryInfo(XMLFileQueryInfo xmlInfo){
	    setXMLFileQueryInfo(xmlInfo, false);
	}

	public final void setXMLFileQueryInfo(XMLFileQueryInfo xmlInfo,
					      boolean sortedData){
	    // Read errors are only printed. The source type and xmlInfo below are still recorded,
	    // whether or not the data was replaced.
	    try{
		ColData[] data =  (new DataFileInput()).readProcessedData
		    (xmlInfo.getFileName(), false, null, null, null, 0, -1,
		     xmlInfo, 7);
		report = report.setNewData(data, sortedData);
	    }
	    catch(Exception e){
		e.printStackTrace();
	    }
	    report.sourceData = XMLFILEQUERYSOURCE;
	    report.xmlFileQueryInfo = xmlInfo;
	}


	public final String getXMLFile(){
	    XMLFileQueryInfo xmlInfo = getXMLFileQueryInfo();
	    if(xmlInfo != null)
		return getXMLFileQueryInfo().getFileName();
	    return null;
	}

	public final void setXMLFile(String xmlFile)
	    throws IOException{
	    setXMLFile(xmlFile, false);
	}

	public final void setXMLFile(String xmlFile,
				     boolean sortedData)
	    throws IOException{

	    // A new XML file is accepted only when the report currently uses, or originally used, XML
	    // data and already has XML query info. The field info, condition and parameter set are
	    // reused with the new file name.
	    if(report.sourceData != XMLFILEQUERYSOURCE &&
	       report.getOriginalSourceData() != XMLFILEQUERYSOURCE)
		throw new IOException("Failed to set the xml data file!");
	    XMLFileQueryInfo xmlInfo = getXMLFileQueryInfo();
	    if(xmlInfo != null){
		setXMLFileQueryInfo(
		    new XMLFileQueryInfo(xmlFile,
					 xmlInfo.getFieldInfo(),
					 xmlInfo.getCondition(),
					 xmlInfo.getConditionInfo(),
					 xmlInfo.getInSet()),
		    sortedData);
		return;
	    }
	    throw new IOException("Failed to set the xml data file!");
	}

	public final String getDTDFile(){
	    XMLFileQueryInfo xmlInfo = getXMLFileQueryInfo();
	    if(xmlInfo != null)
		return getXMLFileQueryInfo().getDTDName();
	    return null;
	}

        public final SalesForceQueryFileInfo getSalesForceQueryInfo()
        {
            return report.sfQueryInfo;
        }

	public final void setSalesForceQueryInfo(
	    SalesForceQueryFileInfo sfQueryInfo) throws Exception
        {
            ColData[] data =  SalesForceAccess.getColData(sfQueryInfo);
            report = report.setNewData(data);
            report.sourceData = SALESFORCESOURCE;
	    report.sfQueryInfo = sfQueryInfo;
            // dbInfo is replaced only for a parameterized query and otherwise keeps its previous
            // value.
            if( sfQueryInfo.isParameterized() )
                report.dbInfo = sfQueryInfo;
        }

	public void setAllSalesForceInfo(
	    String serverUrl, String sessionId) throws Exception {

	    SalesForceQueryFileInfo sfQueryInfo =
		qbReport.getInputData().getSalesForceQueryInfo();
	    if (sfQueryInfo != null){
		sfQueryInfo.setServerUrl(serverUrl);
		sfQueryInfo.setSessionId(sessionId);
	    }

	    Vector<SubReportObject> subReports = qbReport.getReportObj().subReports;
	    for(int i = 0; (subReports != null) && (i < subReports.size()); ++i) {
		SubReportObject sro = subReports.elementAt(i);
		// Each subreport is stored as bytes inside its SubReportObject. After its credentials
		// change, it is saved back into those bytes and its cache is cleared; otherwise the old
		// settings would be loaded again.
		QbReport subReport = (QbReport)sro.getSubReport(
		    false, false, true, qbReport);
		subReport.getInputData().setAllSalesForceInfo(serverUrl, sessionId);
		// store the updated subreport back into its object
		SaveReport sr = new SaveReport(subReport.getReportObj());
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		DataOutputStream dout = new DataOutputStream(bout);
		sr.saveData(dout);
		sro.setByteArray(bout.toByteArray());
		sro.clearReportCache(1.0);
	    }

	    // set data for drill down reports
	    qbReport.getReportObj().useBackupData = false;
	    // Drill-down reports get the same server URL and session, recursively. Backup data is
	    // switched off first so the live settings are used.
	    int numberOfDrillDowns = qbReport.getDrillDownReportCount();
	    for (int i = 0; i < numberOfDrillDowns; i++) {
		QbReport drillDownReport = qbReport.getDrillDownReportAt(i, true);
		drillDownReport.getInputData().setAllSalesForceInfo(serverUrl, sessionId);
	    }

	    // set data for charts that don't use the report's data
	    ReportChartObject[] reportChartObjects = qbReport.getReportChartObjects();

	    if (reportChartObjects != null) {
		for (int i = 0; i < reportChartObjects.length; i++) {
		    // Only charts with their own data source hold a separate SalesForce query; charts that
		    // use the report's data are covered by the report itself.
		    if (! reportChartObjects[i].isReportDataUsed()) {
			reportChartObjects[i].setDomainPath(qbReport.report.domainPath);

			SalesForceQueryFileInfo chartInfo =
			    ((QbChart)reportChartObjects[i].getChart()).gethInputData().getSalesForceQueryInfo();

			if (chartInfo != null){
			    chartInfo.setServerUrl(serverUrl);
			    chartInfo.setSessionId(sessionId);
			}
		    }
		}
	    }

        }

        public ExcelFileInfo getExcelFileInfo(){

            return report.excelInfo;
        }


        public void setExcelFileInfo(ExcelFileInfo excelInfo) throws Exception{
            ColData[] data = ExcelAccess.getColData(excelInfo);
            report = report.setNewData(data);
            report.sourceData = EXCELSOURCE;
	    report.excelInfo = excelInfo;
        }

	public final void addRow(IRow r){
	    Object[] records = getValidRow(r);
	    report.addRecord(records);
	}

	public final void deleteRow(int rowId){
	    // Only the upper bound is checked here.
	    if(rowId >= report.getDataRowSize())
		throw new IllegalArgumentException(
		    "Row ID must be less than " +
		    report.getDataRowSize());
	    report.removeRecord(rowId);
	}

	public final void updateRow
	    (int rowId, IRow r){
	    Object[] newrec = getValidRow(r);
	    report.setRecord(newrec, rowId);
	}

	public final IRow getRow(int rowId){
	    return new IRow(){
		    // The record is fetched once, when the IRow is created, so later edits to that row are
		    // not seen through it.
		    Object[] row = report.getRecord(rowId);
		    public Object getObject(int i){
			// Indexes are 1-based: getObject(1) returns row[0].
			if(i > 0 && i <= row.length)
			    return row[i - 1];
			throw new IllegalArgumentException(
			    "Invalid index :" + i);
		    }

		};
	}

	public final int getRowCount(){
	    return report.getDataRowSize();
	}

	public final int matchRecord(IRow r){
	    Object[] newrec = getValidRow(r);
	    return searchRecord(
		report.getColData(),checkStrArr(newrec));
	}

	public final IResultSet getData(){
	    return ColData.getResultSet(report.getColData());
	}

	public final void setData(IResultSet rs)
	    throws Exception{
	    setData(rs, false);
	}

	public final void setData(IResultSet rs,
				  boolean sortedData)
	    throws Exception{

	    // DbData already holds column data, so it is used directly and sortedData is not applied.
	    if(rs instanceof DbData)
		report = report.setNewData(
		    ((DbData)rs).getColData());
	    else
		report = report.setNewData(
		    ColData.getColData(rs), sortedData);
	    // A reference to the loaded columns is kept as the in-memory source data.
	    report.originalColDataFromMemSource = report.getColData();
	    report.sourceData = MEMORYDATASOURCE;
	    report.useBackupData = false;
	}
	
	/**
	* @deprecated This method is deprecated, please use setData(IResultSet dIResultSet, boolean preSorted) to set the data.
	*
	* @param rs The IResultSet containing data which is to be added to the
	*        report setup.
	*/
	@Deprecated
	public final void setData(IResultSet rs,
				  boolean sortedData,
				  boolean optimizeMemory)
	    throws Exception{

        setData(rs,sortedData,optimizeMemory, (Object[])null);

	}
	
	@Deprecated
	public final void setData(IResultSet rs,
				  boolean sortedData,
				  boolean optimizeMemory, Object[] distinctValue)
	    throws Exception{
	    // The server setting may override the caller's optimizeMemory.
	    optimizeMemory = ServerMessage.performOptimizeMemory(optimizeMemory);
	    // The reduced path is taken only when memory optimisation and presorted data both apply.
	    // It marks the report export-only and keeps the result set and distinct values for later
	    // use.
	    if(optimizeMemory && sortedData){
		if(rs instanceof DbData)
		    report = report.setNewData(
			((DbData)rs).getColData());
		else
		    report = report.setNewData(
		        ColData.getColData(rs, 0, 0));


		report.originalColDataFromMemSource = report.getColData();
		report.dbInfo = null;
		report.useBackupData = false;
		report.sourceData = MEMORYDATASOURCE;
		report.setForExportOnly(true);
		report.distColValue = distinctValue;
		report.originalIResultSet = rs;

	    }else{
		setData(rs, sortedData);
	    }
	}

	public final ISpreadSheetModel getSpreadSheetModel(){
	    return spreadSheet;
	}

	public final void setSpreadSheetModel
	    (ISpreadSheetModel sheet){
	    spreadSheet = sheet;
	    if(sheet == null)
		return;
	    // One listener is created lazily and shared by every sheet that is attached later.
	    if(spreadSheetListener == null){
		spreadSheetListener =
		    new CSpreadSheetListener();
	    }
	    sheet.addSpreadSheetModelListener(spreadSheetListener);
	    ColData[] colDataArray = ColData.getColData(sheet);
	    Report newReport = null;
	    try{
		newReport = report.setNewData(colDataArray);
	    }
	    catch(Exception ex){
		ex.printStackTrace();
	    }

	    if(newReport != null){
		report = newReport;
		// Spreadsheet data is read live from the sheet, so no in-memory copy is kept, unlike
		// setData.
		report.originalColDataFromMemSource = null;
		report.sourceData = MEMORYDATASOURCE;
	    }
	}
	class ChartModifier implements IChartModifier {
	    String newDatabaseDriver = "";
	    String newDatabaseURL = "";
	    String userid = "";
	    String password = "";
	    String query = "";
	    Connection conn;
	    boolean isJNDI = false;
	    Hashtable<String, String> env = null;
	    String jndiName="";
	    public ChartModifier(String jndiName, String query, Hashtable<String, String> env) {
		this.env = env;
		this.jndiName = jndiName;
		this.query = query;
		isJNDI = true;
	    }
	    public ChartModifier(String newDatabaseURL, String newDatabaseDriver,
		String userid, String password, String query, Connection conn) {
		this.query = query;
		this.newDatabaseURL = newDatabaseURL;
		this.newDatabaseDriver = newDatabaseDriver;
		this.userid = userid;
		this.password = password;
		this.conn = conn;
		isJNDI = false;
	    }


	    public IChart modifyChart(Object chartInfo) {
		return modifyChart(chartInfo, true);
	    }
	    public IChart modifyChart(Object chartInfo, boolean verifyNewData) {
		ChartObject chart = new ChartObject(chartInfo);
		// This sets export-only mode through a static call on QbChart, not only on this chart.
		QbChart.setForExportOnly(true);
		try {
		    // For a parameterized query, the chart's existing input parameters are copied onto the
		    // new connection info, so only the source changes.
		    if (chart.gethInputData().getDatabaseInfo() instanceof sellerio.util.IQueryFileInfo) {
			sellerio.util.IQueryInParam paramSet[] =  ((sellerio.util.IQueryFileInfo)chart.gethInputData().getDatabaseInfo()).getInParam();
			sellerio.util.SimpleQueryFileInfo newDatabaseInfo = null;
			// A supplied Connection takes precedence over URL, driver and login; in JNDI mode only
			// the JNDI name, query and environment are used.
			if (!isJNDI)
				newDatabaseInfo = conn == null ?
				    new sellerio.util.SimpleQueryFileInfo(newDatabaseURL,
			    newDatabaseDriver, userid, password, query) :
			new sellerio.util.SimpleQueryFileInfo(conn, query);
			else
			newDatabaseInfo = new sellerio.util.SimpleQueryFileInfo(jndiName,query,env);
			newDatabaseInfo.setInParam(paramSet);
			chart.gethInputData().setDatabaseInfo(newDatabaseInfo, false);
		    }
		    else {
		sellerio.ChartAPI.DBInfo newDatabaseInfo = null;
		if (!isJNDI)
		newDatabaseInfo = conn == null
		    ? new sellerio.ChartAPI.DBInfo(newDatabaseURL, newDatabaseDriver
		    , userid, password, query) : new sellerio.ChartAPI.DBInfo(conn, query);
		else
		newDatabaseInfo = new sellerio.ChartAPI.DBInfo(this.jndiName,query,env);
			chart.gethInputData().setDatabaseInfo(newDatabaseInfo, false);
		    }

		    // Data is re-read only when verification is requested. Errors are printed, and the
		    // chart is returned in whatever state it reached.
		    if (verifyNewData)
			chart.refresh();
		}
		catch (Exception ex) {
		    ex.printStackTrace();
		}
		return chart;
	    }
	}
	}
}
