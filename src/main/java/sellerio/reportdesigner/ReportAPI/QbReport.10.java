package sellerio.reportdesigner.ReportAPI;

import java.applet.Applet;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import sellerio.ChartAPI.QbChart;
import sellerio.chart.SaveChart;
import sellerio.common.client.FileInfo;
import sellerio.common.param.Param;
import sellerio.common.param.Parameters;
import sellerio.common.paramquery.QueryFileInfo;
import sellerio.common.util.IAlertable;
import sellerio.common.util.internal.CloseUtils;
import sellerio.common.util.internal.FileInMemTable;
import sellerio.common.util.internal.QbUtil;
import sellerio.reportdesigner.ReportElements.ReportCell;
import sellerio.reportdesigner.ReportElements.ReportChartObject;
import sellerio.reportdesigner.ReportElements.ReportSection;
import sellerio.reportdesigner.ReportElements.SubReportObject;
import sellerio.reportdesigner.report.ColData;
import sellerio.reportdesigner.report.DrillDownNode;
import sellerio.reportdesigner.report.Report;
import sellerio.reportdesigner.report.SaveReport;
import sellerio.reportdesigner.util.ColInfo;
import sellerio.reportdesigner.util.IDatabaseInfo;
import sellerio.reportdesigner.util.IExportConstants;
import sellerio.reportdesigner.util.IInputData;
import sellerio.reportdesigner.util.IQbQueryFileInfo;
import sellerio.reportdesigner.util.IQueryFileInfo;
import sellerio.reportdesigner.util.IQueryInParam;
import sellerio.reportdesigner.util.IReport;
import sellerio.reportdesigner.util.IReportPropertiesConstants;
import sellerio.reportdesigner.util.IReportTypeConstants;
import sellerio.reportdesigner.util.ISpreadSheetModel;
import sellerio.reportdesigner.util.ISpreadSheetModelListener;
import sellerio.reportdesigner.util.SimpleQueryFileInfo;
import sellerio.reportdesigner.util.SpreadSheetModelEvent;
import sellerio.reportdesigner.util.internal.ReportUtil;

/**
 * Main objects in a <code>QbReport</code> include:
 * <ul>
 * <li>Report - Base <code>Report</code> object in RAPTOR class which contains
 * all loaded information of the report.
 * <li>Report Table - <code>ReportTable</code> returns the information related
 * to the main table in a report.
 * <li>ReportSection - <code>ReportSection</code> object represent
 * Page Header, Page Footer, Report Header and Report Footer sections of a report.
 * <li>Report Charts - <code>ReportChartObject</code> represent the chart of a report 
 * with chart variable name as key and <code>ReportChartObject</code> made up of list of chart objects
 * with their <code>IChartModifier</code> and corresponding <code>Chart</code> object.
 * <li>SpreadSheet Model - <code>ISpreadSheetModel</code> returns the data of a report
 * that is return by a report.
 * <li>All Subreport Objects - <code>SubReportObject</code> is used to hold information 
 * of a subreport as well as the object themselves using RAPTOR 
 * <code>SubReportObject</code> class that will have all properties of the actual subreport.
 * <li>And finally Drill Down Reports - Drill down report objects for the current report.
 * There maybe more than one drill down report so this method will return 
 * drill down objects at specified position if any while there may also
 * a need for a method to return the total count of drill down reports.
 * </ul>
 *
 */
public class QbReport implements IReportTypeConstants,IExportConstants, IReportPropertiesConstants,IReport,IAlertable
{
	private static final Logger LOGGER = Logger.getLogger(QbReport.class.getName());
	/**
	 * report handle
	 */
	public Report report;
	
	/**
	 * subreport objects
	 */
	protected Vector<SubReportObject> subReports = null;
	
	/**
	 * iChart Path
	 */
	String chartPath;
	
	/**
	 * ISpreadSheet object
	 */
	private ISpreadSheetModel spreadSheet;
	
	private boolean optimizeMemory;
	
	/**
	 * filename
	 */
	private String filename;
	
	/**
	 * whether prompt for parameter value
	 */
	private boolean promptForParamValue = true;
	
	private boolean isEnterpriseServer = true;
	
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
	 * spread sheet listener
	 *
	 */
	class CSpreadSheetListener implements ISpreadSheetModelListener {
		public void spreadSheetChanged(SpreadSheetModelEvent e) {
			// Events from any other model are ignored.
			if (e.getSource() != spreadSheet) {
				return;
			}
			int row = e.getRow();
			int col = e.getColumn();
			if (row > 0 && col > 0) {
				// Row 0 and column 0 are headers, so cells are one-based here. Records are stored
				// flat, row by row: row 2, column 3 with 4 columns gives (2-1)*4+3-1 = 6. Slot 2
				// of the record holds the cell value.
				int rowId = (row - 1) * spreadSheet.getColumnCount() + col - 1;
				Object rec[] = report.getRecord(rowId);
				rec[2] = spreadSheet.getValueAt(row, col);
				report.setRecord(rec, rowId);
			} else {
				
				// A header change, or an event with row or column 0, rebuilds the report from the
				// whole spreadsheet. If the rebuild fails, the old report stays in place.
				Report newReport = null;
				try {
					newReport = report
							.setNewData(ColData.getColData(spreadSheet));
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				if (newReport != null) {
					report = newReport;
				}
			}
		}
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
			if (report.sourceData != 1 && report.getOriginalSourceData() != 1
					&& report.sourceData != 7 && report.getOriginalSourceData() != 7
					&& report.sourceData != 6 && report.sourceData != 11
					&& report.getOriginalSourceData() != 6)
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
			report.sourceData = 1;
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
				IQueryInParam[] paramSet = ((IQueryFileInfo) databaseInfo)
						.getInParam();

				SimpleQueryFileInfo newDatabaseInfo = conn == null ? new SimpleQueryFileInfo(
						url, driver, usr, pwd, dbquery)
						: new SimpleQueryFileInfo(conn, dbquery);

				newDatabaseInfo.setInParam(paramSet);

				if (databaseInfo instanceof IQbQueryFileInfo) {
					IQueryInParam[][] parameterInPromptSequence = ((IQbQueryFileInfo) databaseInfo)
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
	}
}
