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
}
