package sellerio.reportdesigner.ReportAPI;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.util.Hashtable;
import java.util.Vector;

import sellerio.ChartAPI.QbChart;
import sellerio.common.client.ServerMessage;
import sellerio.common.paramquery.QueryClassFileInfo;
import sellerio.common.paramquery.QueryFileInfo;
import sellerio.common.paramquery.QueryInParamSet;
import sellerio.common.paramquery.QueryParser;
import sellerio.common.paramquery.SalesForceQueryFileInfo;
import sellerio.common.util.IAlertable;
import sellerio.common.util.internal.ClassFileUtil;
import sellerio.common.util.internal.ExcelFileInfo;
import sellerio.common.util.internal.XMLFileQueryInfo;
import sellerio.reportdesigner.ReportElements.ReportChartObject;
import sellerio.reportdesigner.ReportElements.SubReportObject;
import sellerio.reportdesigner.report.ColData;
import sellerio.reportdesigner.report.DataFileInput;
import sellerio.reportdesigner.report.ExcelAccess;
import sellerio.reportdesigner.report.Report;
import sellerio.reportdesigner.report.SalesForceAccess;
import sellerio.reportdesigner.report.SaveReport;
import sellerio.reportdesigner.util.IChart;
import sellerio.reportdesigner.util.IChartModifier;
import sellerio.reportdesigner.util.IExportConstants;
import sellerio.reportdesigner.util.IInputData;
import sellerio.reportdesigner.util.IQueryFileInfo;
import sellerio.reportdesigner.util.IReport;
import sellerio.reportdesigner.util.IReportPropertiesConstants;
import sellerio.reportdesigner.util.IReportTypeConstants;
import sellerio.reportdesigner.util.IResultSet;
import sellerio.reportdesigner.util.IRow;
import sellerio.reportdesigner.util.ISpreadSheetModel;
import sellerio.reportdesigner.util.ISpreadSheetModelListener;
import sellerio.reportdesigner.util.SpreadSheetModelEvent;
import sellerio.reportdesigner.util.internal.ReportUtil;

public class QbReport implements IReportTypeConstants, IExportConstants, IReportPropertiesConstants, IReport, IAlertable{
    public Report report;
    protected Vector<SubReportObject> subReports = null;
    private ISpreadSheetModel spreadSheet;
    private ISpreadSheetModelListener spreadSheetListener;

    class CSpreadSheetListener
	implements ISpreadSheetModelListener{

	public void spreadSheetChanged(SpreadSheetModelEvent e){
	    // Events from any sheet other than the current one are ignored. A sheet replaced through
	    // setSpreadSheetModel keeps its listener, and this check keeps it from writing into the
	    // report.
	    if(e.getSource() != spreadSheet)
		return;
	    int row = e.getRow();
	    int col = e.getColumn();
	    // Row 0 or column 0 is treated as a header change, so the whole data set is rebuilt from
	    // the sheet instead of patching one record.
	    if(row > 0 && col > 0){
		// Each spreadsheet cell maps to one record, counted row by row across data rows and
		// columns. For example, row 2, column 3 on a 4-column sheet gives (2-1)*4 + 3-1 = 6.
		int rowId = (row - 1) * spreadSheet.getColumnCount() + col - 1;
		Object[] rec = report.getRecord(rowId);
		// Index 2 of the record holds the cell value; the other slots are left as they were.
		rec[2] = spreadSheet.getValueAt(row, col);
		report.setRecord(rec, rowId);
	    }else{
		Report newReport = null;
		try{
		    newReport = report.setNewData(
			ColData.getColData(spreadSheet));
		}
		catch(Exception ex){
		    ex.printStackTrace();
		}

		// If the rebuild throws, the exception is only printed and the previous report stays in
		// place.
		if(newReport != null)
		    report = newReport;
	    }
	}

    }

    class CInputData
	implements IInputData{
	QbReport qbReport;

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
	    if(report.sourceData == 2)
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
	    if(report.sourceData == 2 ||
		   report.getOriginalSourceData() == 2)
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
	    report.sourceData = 2;
	    report.sourceFile = fileName;
	    report.sourceFileEncoding = encoding;
	}

        public final String getClassFile(){
	    if(report.sourceData == 6 ||
	       report.getOriginalSourceData() == 6)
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
	    report.sourceData = 6;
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
	    report.sourceData = 7;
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
	    if(report.sourceData != 7 &&
	       report.getOriginalSourceData() != 7)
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
            report.sourceData = 11;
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
		QbReport subReport = (QbReport)((QbReport)sro.getSubReport(
		    false, false, true, qbReport));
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
            report.sourceData = 13;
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
	    report.sourceData = 0;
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
		report.sourceData = 0;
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
		report.sourceData = 0;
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
