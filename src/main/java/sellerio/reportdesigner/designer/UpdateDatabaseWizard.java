/*
 * Replaces a report template's database connection with one the user enters, then rewrites the
 * affected templates and previews data from the new connection. updateReport opens a connection
 * dialog and hands the new info and a clone of the old info to doUpdateReport. doUpdateReport
 * changes the report's connection when it matches the old one, saves it, and then walks drill-down
 * children, sub-reports and charts, which load files through getDBReport or LoadChart and update
 * them the same way. The static helpers share the static reportMain, which the constructor
 * assigns, so a wizard must exist before they run. Afterwards validateQuery builds the query info,
 * asking for parameters if needed, and prepareResultSet fetches rows and shows WizardStep41.
 */
package sellerio.reportdesigner.designer;

import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;

import sellerio.chart.Chart;
import sellerio.chart.LoadChart;
import sellerio.chart.SaveChart;
import sellerio.common.paramquery.QueryFileInfo;
import sellerio.common.paramquery.QueryInParam;
import sellerio.common.paramquery.QueryInParamSet;
import sellerio.common.paramquery.QueryParser;
import sellerio.common.util.internal.DBInfoBasic;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.datasourcemanager.manager.INParametersDialog;
import sellerio.datasourcemanager.manager.Manager;
import sellerio.datasourcemanager.manager.SimpleDbJndiDialog;
import sellerio.reportdesigner.ReportElements.ReportChartObject;
import sellerio.reportdesigner.report.ChartObject;
import sellerio.reportdesigner.report.ColData;
import sellerio.reportdesigner.report.DBAccess;
import sellerio.reportdesigner.report.DrillDownNode;
import sellerio.reportdesigner.report.LoadReport;
import sellerio.reportdesigner.report.Report;
import sellerio.reportdesigner.report.SaveReport;

/**
 * UpdateDatabaseWizard assists users to update the database information of a report template
 */
@SuppressWarnings("serial")
public class UpdateDatabaseWizard extends UpdateDataSourceWizard{
	private static final Logger LOGGER = Logger.getLogger(UpdateDatabaseWizard.class.getName());
	/**
	 * Shared by every static helper for the sub-files table, the relative domain path and the
	 * PAK-format flag; each new wizard overwrites it.
	 */
	public static ReportMain reportMain;
	
	/**
	 * Constructs a Wizard with the parent frame.
	 * 
	 * @param f
	 *            The parent Frame.
	 */
	public UpdateDatabaseWizard(ReportMain f) {
		super(f);

		// Assigned after super so the static helpers, which have no instance, can reach the frame.
		reportMain = f;
		setTitle(LanguageEncoder.getText("Modify Database Infomation"));
	}
	
	
	 /** Open a report: read original database information from report object and 
	   * replace it with the new database information. Then this report will be
	   *  written the same location.
	   *
	   * @param  tdbInfo new database information.
	   * @param  oInfo   original database information.
	   */
	private static void doUpdateReport (Report report, String filename, DBInfoBasic tdbInfo, DBInfoBasic oInfo, boolean rootLevel, Boolean isDrillDown) {
		// Any exception is logged and swallowed: it ends this report's update, skipping any later
		// children and charts, but never reaches the caller's loop over siblings.
		try {
			boolean hasDrillDown = false, hasSubReport = false;
			// A drill-down node with children, or a non-empty sub-report list, means there are
			// nested templates that also need rewriting.
			if (report.currentNode!=null && report.currentNode.getChildCount() > 0)
				hasDrillDown = true;
			LOGGER.finest("hasDrillDown="+hasDrillDown);
			if (report.subReports!=null && report.subReports.size() > 0)
				hasSubReport = true;
			//for special case: oInfo equals to report's database info
			if (oInfo.equals(report.dbInfo, false)) {
				// Fields are copied into the existing object instead of assigning tdbInfo, so
				// settings that are not copied, such as the query, stay on report.dbInfo.
				DBInfoBasic dbInfo = report.dbInfo;
				//set new database info to dbInfo
				dbInfo.setURLString	(tdbInfo.getURLString ());
				dbInfo.setDriverName(tdbInfo.getDriverName());
				dbInfo.setUserID   	(tdbInfo.getUserID   ());
				dbInfo.setPassword 	(tdbInfo.getPassword ());
				dbInfo.setJNDIName	(tdbInfo.getJNDIName());
				dbInfo.setEnvProperties(tdbInfo.getEnvProperties());
				// JNDI use follows the new info: a null JNDI name means a direct driver
				// connection.
				dbInfo.setUseJNDIDataSource(tdbInfo.getJNDIName() != null);
				//set dbInfo back to report.dbInfo
				report.dbInfo = dbInfo;
				// Sets sourceData to 1, the value every entry point here requires, and clears
				// column data kept from an in-memory source.
				report.setOriginalSourceData(-1);
				report.sourceData=1;
				report.originalColDataFromMemSource = null;
			}

			// A null filename skips the save. A root-level report with no drill-downs and no
			// sub-reports is also not written here; for example, rootLevel true with no children
			// saves nothing.
			if (filename != null  && (!rootLevel || hasDrillDown || hasSubReport)) {
				SaveReport saveReport = new SaveReport(report);
				//keep subreports
				saveReport.setSubReports(report.subReports);
				// getDBReport passes true when the loaded template had no drill-down node, so a
				// node is written back only for templates that had one; a null flag falls back to
				// whether a current node exists.
				if ((isDrillDown!=null && !isDrillDown.booleanValue()) || (isDrillDown==null && report.currentNode!=null))
				    saveReport.setDrillDownNode(report.currentNode);
				saveReport.setSubFilesTable(report.getSubFilesTable());
				// The two flags are always opposite: non-PAK names pass true for the first, PAK
				// names true for the second.
				saveReport.saveToOutput(filename, !SaveReport.isPAKFile(filename), SaveReport.isPAKFile(filename));
			}
			
			//update drilldowns
			if (hasDrillDown) 
				updateDrillDown(report, report.currentNode, tdbInfo, oInfo);
			
			//update sub reports
			if (hasSubReport ) 
				updateSubReport(report, tdbInfo, oInfo);
			
			// Charts are updated last, after all drill-downs and sub-reports.
			addCharts(report, tdbInfo, oInfo);
		} catch (Exception ex) {
			LOGGER.log(Level.WARNING, "Failed to update report", ex);
		} 
	}
	
	 
	 
	 /**
	  * A null vector runs no iterations. Charts that use the report's data have no connection of
	  * their own and are skipped; the others are loaded from the template named by the chart
	  * object's text.
	  */
	 private static void doUpdateCharts(Vector charts, DBInfoBasic tdbInfo, DBInfoBasic oInfo) {
			for (int i = 0; charts!=null && i < charts.size(); i ++) {
				ReportChartObject rco = (ReportChartObject) charts.elementAt(i);
				if (rco.isReportDataUsed()) 
					continue;
				
				String templatename = rco.getText();
				try {
					Vector preSetParams = ChartObject.getPresetParams(null,null, rco);
					LoadChart lc = new LoadChart();
					lc.setSubFilesTable(reportMain.getSubFilesTable());
					lc.setUsingBackupData(true);
										
					Chart loadedChart = lc.loadChartFromFile(IOUtil.getOffScreenComponent(), templatename, preSetParams, true);
					
					// Only charts whose current or original source is 1 are rewritten, the same
					// test applied to reports.
					if (loadedChart.sourceData!=1 && loadedChart.getOriginalSourceData()!=1) 
						continue;
							
					Chart chart = null;
					boolean hasDrillDown = false;
					boolean isDrillDown = false;

					if (loadedChart.currentNode != null && loadedChart.currentNode.getChildCount() > 0)
						hasDrillDown = true;
					// isDrillDown is true when the loaded chart had no drill-down node; in that
					// case no node is saved back.
					if (lc.getDrillDownNode()==null) {
						isDrillDown = true;
					}

					chart = loadedChart;

					if (oInfo.equals(chart.dbInfo, false)) {
						chart.dbInfo.setURLString(tdbInfo.getURLString());
						chart.dbInfo.setDriverName(tdbInfo.getDriverName());
						chart.dbInfo.setUserID(tdbInfo.getUserID());
						chart.dbInfo.setPassword(tdbInfo.getPassword());
						chart.dbInfo.setJNDIName(tdbInfo.getJNDIName());
						chart.dbInfo.setEnvProperties(tdbInfo.getEnvProperties());
						chart.dbInfo.setUseJNDIDataSource(tdbInfo.getJNDIName() != null);
						chart.setOriginalSourceData(-1);
						chart.sourceData = 1;
						chart.originalColDataFromMemSource = null;
						chart.setDBSourceType(loadedChart.getDBSourceType());
					}
					SaveChart saveChart = new SaveChart(chart);
					saveChart.pack = SaveChart.isPacFile(templatename);
					if (!isDrillDown) {
						saveChart.setDrillDownNode(chart.currentNode);						
					}
					// The last four characters are stripped before saving, so a name like "x.abc"
					// is passed as "x".
					saveChart.saveToFile(templatename.substring(0, templatename.length()-4), false, reportMain.isReportOpenedInPakFormat());

					// A chart's drill-down children are report templates, so they go through
					// getDBReport and doUpdateReport.
					if (hasDrillDown)
						updateDrillDown(chart.currentNode, tdbInfo, oInfo);
					
				} catch (Exception ex) {
					LOGGER.log(Level.WARNING, "Failed to udpate chart", ex);
				}					
			}
	 }
	
	 /**
	  * Loads with no relative domain path.
	  */
	 private static Object[] getDBReport(String filename) {
		 return getDBReport(filename, null);
	 }
	 
	 /**
	  * Returns {Report, Boolean isDrillDown}, or null when loading fails or when neither the
	  * current nor the original source is 1; callers skip a null result.
	  */
	 private static Object[] getDBReport(String filename, String domainPath) {
		 try {
			LoadReport loadReport = new LoadReport(true);
			loadReport.setBackupDataUsed(true);
			// When the frame has an open report, its sub-files table is given to the loader.
			if (reportMain!=null && reportMain.report!=null)
				loadReport.setSubFilesTable(reportMain.report.getSubFilesTable());
			if (domainPath!=null)
				loadReport.setRelativeDomainPath(domainPath);
			Report rpt = loadReport.loadReportFromFile(filename, null, null, true, false);
			if (rpt.sourceData!=1 && rpt.getOriginalSourceData()!=1) 
				 return null;
			 // Marked as source 1 before doUpdateReport compares its connection.
			 rpt.sourceData =1;
			 rpt.setOriginalSourceData(-1);
			 boolean isDrillDown = loadReport.getDrillDownNode() == null;
			 Object[] obj = new Object[2];
			 obj[0] = rpt;
			 obj[1] = Boolean.valueOf(isDrillDown);
			 return obj;
		} catch (Exception ex) {
			LOGGER.log(Level.WARNING, "Cannot get report", ex);
			return null;
		}		 
	 }
	 
	 /**
	  * Loading resolves each child against the parent's domain path, while the child node and the
	  * loaded report receive reportMain's relative domain path. The loaded report takes the child
	  * node as its current node, so the nested call walks that node's own children.
	  */
	 private static void updateDrillDown(Report parentReport, DrillDownNode parent, DBInfoBasic tdbInfo, DBInfoBasic oInfo) {
		int ct = parent.getChildCount();
		for (int i = 0; i < ct; i++) {
			parent.getChildAt(i).setDomainPath(reportMain.relativeDomainPath);
			String filename = parent.getChildAt(i).getFileName();
		    Object[] report = getDBReport(filename, parentReport.domainPath);
			if (report != null) {
				((Report)report[0]).currentNode = parent.getChildAt(i);
				((Report)report[0]).domainPath = reportMain.relativeDomainPath;
				doUpdateReport( (Report)report[0], filename, tdbInfo, oInfo, false, (Boolean)report[1]);
			}
		}
	 }
	 
	 /**
	  * Works like updateDrillDown but over parent.subReports. The current node is not set, and
	  * nested walks depend on whatever the loader assigned.
	  */
	 private static void updateSubReport(Report parent, DBInfoBasic tdbInfo, DBInfoBasic oInfo) {
		 for (int i = 0; i <  parent.subReports.size(); i++) {
			 parent.subReports.elementAt(i).setDomainPath(reportMain.relativeDomainPath);
			 String filename = parent.subReports.elementAt(i).getFileName();
			 Object[] report = getDBReport(filename, parent.domainPath);
				if(report != null) {
					((Report)report[0]).domainPath = reportMain.relativeDomainPath;
					doUpdateReport( (Report)report[0], filename, tdbInfo, oInfo, false, (Boolean)report[1]);
				}
	        }
	 }
	 
	 /**
	  * Unlike the report variant, no domain path is set or passed, and the loaded report's current
	  * node is not replaced.
	  */
	 private static void updateDrillDown(sellerio.chart.DrillDownNode parent, DBInfoBasic tdbInfo, DBInfoBasic oInfo) {
			int ct = parent.getChildCount();
			for (int i = 0; i < ct; i++) {
				String filename = parent.getChildAt(i).getFileName();
				Object[] report = getDBReport(filename);
					if(report != null)
						doUpdateReport( (Report)report[0], filename, tdbInfo, oInfo, false, (Boolean)report[1]);
			 }
		 }
	 
	 /**
	  * getAllCharts may return null; doUpdateCharts treats null as empty.
	  */
	 private static void addCharts(Report parent, DBInfoBasic tdbInfo, DBInfoBasic oInfo) {
			doUpdateCharts(parent.getAllCharts(), tdbInfo, oInfo);
	 }
	 
	 /**
	  * Updates without the verification prompt.
	  */
	 public void updateReport() {
		 updateReport(false);
	 }
	 
	 /**
	  * Only reports whose current or original source is 1 are handled; other reports return before
	  * any dialog opens.
	  */
	 public void updateReport(boolean promptRetrieveData) {
		if (report.sourceData!=1 && report.getOriginalSourceData()!=1)
			return;
		
		// The inherited wizard state is seeded from the frame's current report.
		sourceData = reportmain.report.sourceData;
		registryID = reportmain.report.registryID;
		subReports = reportmain.report.subReports;
		dataSourceID = reportmain.report.dataSourceID;
		dataSourceLoc = reportmain.report.dataSourceLoc;
		// Only the QUERY and DATAVIEW source types are carried over; any other type leaves
		// dbSourceType unchanged.
		int sourceType = report.getDBSourceType();
		if (sourceType == Manager.QUERY)
			dbSourceType = Manager.QUERY;
		else if (sourceType == Manager.DATAVIEW)
			dbSourceType = Manager.DATAVIEW;
		dbFileBytes = report.getQueryFileBytes();
		DBInfoBasic tInfo = doDatabaseInfo();
		// The old info is cloned because doUpdateReport overwrites report.dbInfo in place; nested
		// templates still need the old values for their comparisons.
		DBInfoBasic oInfo = (DBInfoBasic)report.dbInfo.clone();		
		// At the tree root an .rpt frame file is saved under the frame's file name; otherwise the
		// current node's file name is used.
		boolean rootLevel = report.currentNode.equals((DrillDownNode)reportmain.getDrillDownTree().getModel().getRoot());
		String fileName = "";		
		if  (SaveReport.isRPTFile(reportmain.getFileName()) && rootLevel  ) 		
			fileName = reportmain.getFileName();
		else 
			fileName = report.currentNode.getFileName();
		
		// Response 5 updates the templates and stops without validating or fetching; response 7
		// cancels; any other response falls through to the full path below.
		if (promptRetrieveData && tInfo!=null) {		
			JMessageDialog msgDialog =  new JMessageDialog(this, "Verification", LanguageEncoder.getText("Do you want to verify data?"),  1);
			int response = msgDialog.getResponse();
			if (response == 5) {
				doUpdateReport(report, fileName, tInfo, oInfo, rootLevel,  new Boolean(!rootLevel));
				return;
			} else if (response == 7) {
				LOGGER.finest("Cancel");
				return;
			}
		}
		

		// A null tInfo, meaning the dialog was left unmodified, skips the update, but
		// prepareResultSet still runs with whatever dbInfo the wizard holds.
		if (tInfo != null) { 
		   // At the root the flag is FALSE, so the current drill-down node is saved; below the
		   // root it is TRUE.
		   doUpdateReport(report, fileName, tInfo, oInfo, rootLevel, new Boolean(!rootLevel));
		   validateQuery(tInfo);
		}
		
		prepareResultSet();		
	}
	 
	 /**
	  * Open the database dialog and return the database information.
	  */
	 private DBInfoBasic doDatabaseInfo(){
		 	// Returns null unless the user changed the dialog; only a non-JNDI result marks the
		 	// frame modified.
		 	SimpleDbJndiDialog dbJndiDialog = new SimpleDbJndiDialog(reportmain, report.dbInfo, reportmain.getChangeDataRegObj(),reportmain.getChangeDataRegPlusObj());	        
	        dbJndiDialog.setBrowseDirectories(reportmain.getBrowseDirectories());
	        dbJndiDialog.setVisible(true);
	        
	        if(dbJndiDialog.isModified())
	        {
	        	if (!dbJndiDialog.getDBInfo().isUseJNDIDataSource())
	        		reportMain.setModified(true);
	        	return dbJndiDialog.getDBInfo();
	        }
	        
	        return null;
	 }
	 
	 private void validateQuery(DBInfoBasic tempdbInfo){
		 // The report's query is copied onto the new connection. With parameters, the report's
		 // parameter set is cast from report.dbInfo and filtered to those in the query, and the
		 // dialog opens only when some of them need initialization.
		 String query = report.dbInfo.getQuery();	
	     tempdbInfo.setQuery(query);
	     if (QueryParser.hasParameters(query)){
			QueryInParamSet paramSet = ((QueryFileInfo)report.dbInfo).getInSet();
	        paramSet = QueryParser.filterParameters(query, paramSet);
	        boolean initializationRequired = QueryParser.initializationRequired(paramSet);
	        if(initializationRequired){
				//Open ParameterDialog.
				try{
		            QueryFileInfo tempqInfo = new QueryFileInfo("", 0, tempdbInfo, paramSet);
		            INParametersDialog pDialog = new INParametersDialog(manager, tempqInfo,0);
					pDialog.setVisible(true);
			        // If the dialog closes unmodified, dbInfo keeps its previous value.
			        if(pDialog.isModified()){
			        	QueryFileInfo qinfo = pDialog.getQueryFileInfo();
			        	if(qinfo == null)
			        		throw new Exception(LanguageEncoder.getText("This query contains irrecoverable errors."));
			        	dbInfo = qinfo;
			        	dbInfo.setUseJNDIDataSource(tempdbInfo.getJNDIName() != null);
			        }			
	        }
	        catch (Exception ex){
	            LOGGER.log(Level.FINE, "Failed to initialize parameters for parameterized query", ex);
	            // The error is shown to the user, and dbInfo stays as it was.
	            new JMessageDialog(manager, LanguageEncoder.getText("Error"), LanguageEncoder.getText("Failed to initialize parameters for parameterized query."));
	        }
		}		   
	    else{
	    	// The query has parameters but none needs input, so it is wrapped without a dialog.
	    	dbInfo = new QueryFileInfo("", 0, tempdbInfo, paramSet);
	    	dbInfo.setUseJNDIDataSource(tempdbInfo.getJNDIName() != null);
	    }			       
	  }
	  else{
		  // With no parameters, the plain connection info is used directly.
		  dbInfo = tempdbInfo;
		  dbInfo.setUseJNDIDataSource(tempdbInfo.getJNDIName() != null);
	  }
	}
	 
	private void prepareResultSet(){
		// A null dbInfo returns before any fetch, so no result step appears.
		if(dbInfo == null)
			return;
	 	
	   sourceData = 1;
	   
	   try{
	         if (!(dbInfo instanceof QueryFileInfo)){
	        	 sqlParams = null;
	         }else {    
	        	 QueryInParam[] paramarray = ((QueryFileInfo)dbInfo).getInSet().getParameter();
	        	 // Parameter values are cleared before getParameter, which receives manager as its
	        	 // parent dialog.
	        	 for (QueryInParam element : paramarray) element.setValue(null);
	        	 QueryFileInfo.setParentDialog(manager);	        	 
	             sqlParams = QueryFileInfo.getParameter((QueryFileInfo)dbInfo, true);
	             // A null parameter array ends the method without fetching or showing results.
	             if (sqlParams == null)
	           	 return;	
	           	 
	         }
	       }
	   catch (Exception ex){
		    // On failure the fetch still runs below, with no parameters.
		    LOGGER.log(Level.FINE, "Cannot get parameters", ex);			
	        sqlParams = null;
	   }
	        
	       ColData[] colData2 = null;
	       try{       	   
	    	// reportType 2 uses the overload without a row range; other types fetch from row 0 up
	    	// to reportmain.getDisplayRow().
	    	if (reportType == 2){
	    		colData2 = DBAccess.retrieveResult(sqlParams, dbInfo, true, false, null, null, null, false);
	    	}else {
	    		colData2 = DBAccess.retrieveResult(sqlParams, dbInfo, true, false, null, null, null, 0, reportmain.getDisplayRow(),false);
			}	
	    	 
	        }
	       catch (Exception ex) {
	    	   LOGGER.log(Level.FINE, "Failed to retrieve result set from database", ex);
	           new JMessageDialog(this, LanguageEncoder.getText("Error"), LanguageEncoder.getText("Failed to retrieve result set from database.\n") + ex.toString());
	           return;
	        }
	       
	       // colData is replaced only after a successful fetch, so a failure leaves the previous
	       // columns.
	       colData = colData2;
			 	   
	       displayResult();
	}
	
	/**
	 * Finalize the process and display the next step.
	 */
	void displayResult() {
		// Each call adds a new WizardStep41 to the center; pack and setPos size and place the
		// dialog before it is shown.
		step41 = new WizardStep41(this, false);
        JPanel contentPane = (JPanel) getContentPane();
        contentPane.add("Center", step41);
        pack();
        validate();
        setPos();
        setVisible(true);
    }
	
	/**
	 * The navigation and data-registry hooks do nothing in this wizard, and the getters return
	 * null.
	 */
	public void back() {
	}

	public void next() {
	}
	
	public void setPresetDataRegistry(String data) {
		
	}
	
	public String getPresetDataRegistry() {
		return null;
	}
	
	public void setDataRegistryHiddenNodes(Vector data) {
		
	}
	
	public Vector getPresetDataRegistryHiddenNodes() {
		return null;
	}
	 
}
