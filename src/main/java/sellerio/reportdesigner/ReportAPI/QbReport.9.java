package sellerio.reportdesigner.ReportAPI;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.util.Hashtable;
import java.util.Vector;

import sellerio.ChartAPI.QbChart;
import sellerio.common.client.ServerMessage;
import sellerio.common.param.ParameterGrabber;
import sellerio.common.param.ParameterPage;
import sellerio.common.param.Parameters;
import sellerio.common.paramquery.QueryInParam;
import sellerio.common.util.IAlertable;
import sellerio.common.util.internal.CopyFile;
import sellerio.reportdesigner.ReportElements.ReportChartObject;
import sellerio.reportdesigner.ReportElements.ReportElement;
import sellerio.reportdesigner.ReportElements.ReportImage;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.ReportElements.SubReportObject;
import sellerio.reportdesigner.report.DHTMLReport;
import sellerio.reportdesigner.report.DrillDownNode;
import sellerio.reportdesigner.report.ImportFontMapping;
import sellerio.reportdesigner.report.LoadReport;
import sellerio.reportdesigner.report.Parameter;
import sellerio.reportdesigner.report.Report;
import sellerio.reportdesigner.report.ReportMultiSectionTable;
import sellerio.reportdesigner.report.SaveReport;
import sellerio.reportdesigner.util.IDynamicImageURLGenerator;
import sellerio.reportdesigner.util.IDynamicReportKeyGenerator;
import sellerio.reportdesigner.util.IExportConstants;
import sellerio.reportdesigner.util.IReport;
import sellerio.reportdesigner.util.IReportPropertiesConstants;
import sellerio.reportdesigner.util.IReportTypeConstants;

public class QbReport  implements IReportTypeConstants, IExportConstants, IReportPropertiesConstants, IReport, IAlertable
{
  public Report report;
  // storage for sub reports of the main report
  protected Vector<SubReportObject> subReports = null;
  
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
  		ReportTable tbl = (ReportTable)mainReport.getReportTables().elementAt(0);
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
}
