package sellerio.reportdesigner.ReportAPI;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import sellerio.common.client.ServerMessage;
import sellerio.common.paramquery.EnterParamDialog;
import sellerio.common.paramquery.QueryFileInfo;
import sellerio.common.paramquery.QueryInParam;
import sellerio.common.paramquery.QueryInParamSet;
import sellerio.common.paramquery.QueryMultiValueInParam;
import sellerio.common.paramquery.QueryParser;
import sellerio.common.util.IAlertable;
import sellerio.common.util.IQueryInParam;
import sellerio.common.util.internal.DBInfoBasic;
import sellerio.common.util.internal.LCKey;
import sellerio.reportdesigner.ReportElements.ColumnWrap;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.ReportElements.SubReportObject;
import sellerio.reportdesigner.report.DrillDownNode;
import sellerio.reportdesigner.report.Formula;
import sellerio.reportdesigner.report.NewFormulaParser;
import sellerio.reportdesigner.report.NewScriptParser;
import sellerio.reportdesigner.report.Parameter;
import sellerio.reportdesigner.report.Report;
import sellerio.reportdesigner.report.SaveReport;
import sellerio.reportdesigner.report.Script;
import sellerio.reportdesigner.util.IExportConstants;
import sellerio.reportdesigner.util.IHTMLLinksProvider;
import sellerio.reportdesigner.util.IReport;
import sellerio.reportdesigner.util.IReportPropertiesConstants;
import sellerio.reportdesigner.util.IReportTypeConstants;
import sellerio.reportdesigner.util.ISubReport;

public class QbReport implements IReportTypeConstants, IExportConstants, IReportPropertiesConstants,IReport,IAlertable {

	private static final Logger LOGGER = Logger.getLogger(QbReport.class.getName());
	private static boolean exportToMultiPages = false;
	public Report report;
	protected Vector<SubReportObject> subReports = null;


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
			SubReportObject curSR = (SubReportObject) getSubReports()[i];
			String newFileName = curSR.getFileName();
			// if the subreport has no file name yet
			// or if the subreports are to be renamed
			// generate a unique name
			if(curSR.getFileName() == null || curSR.getFileName().equals("") || updateFileName){
				SubReportObject tempObj = new SubReportObject(filename, null, curSR.getDomainPath(), report.getSubFilesTable());
				tempObj.setDomainAndCheckForUniqueFileName(curSR.getDomainPath());
				newFileName = tempObj.getFileName();
				if(format==10) {
					newFileName = SaveReport.getPakFileName(newFileName);
				}

			}

			//release the pointer to the subreport object so it can be garbage collected at the end of the loop
			curSR.getSubReport(true, false, true, null).getReportInfo().subReports = null;
			DrillDownNode node = curSR.getSubReport(true, false, true, null).getReportInfo().currentNode;

			Report sreport = curSR.getSubReport(true, false, true, null).getReportInfo();
			//reload the sub report, with its parameters if it has query parameters
			if(format== 15) {
				if(curSR.hasUsableReport()){
					if(sreport.getQueryParams().size()!=0)
						sreport=curSR.reloadReportWithParameters(sreport, this.report, (ReportTable) this.report.getReportTables().elementAt(0));
					else
						sreport = curSR.loadReport(this.report, (ReportTable) this.report.getReportTables().elementAt(0));
				}
				else
					sreport = curSR.loadReport(this.report, (ReportTable) this.report.getReportTables().elementAt(0));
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
			if(ddCount > 0 && (format == 1 || format == 10)){
				saveDrillDownReports(sreport.currentNode,false, saveAllData, this.report.getSubFilesTable());
			}
			if(format!= 10)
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
	private boolean optimizeMemory;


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

	private boolean isTransposed = false;
	private boolean[] transposeCol = null;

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

    		securityLevel = (String)props.getProperty("security level");
    		reportStyle = (String)props.getProperty("report style");
    		relativeDomainPath = (String)props.getProperty("relative domain path");

    		Enumeration<?> e = props.propertyNames();

    		while(e.hasMoreElements()) {
    			Object obj = e.nextElement();
    			if(obj instanceof String) {
    				String name = (String)obj;
    				// Uses get rather than getProperty, so names that exist only in the defaults
    				// of props come back null and are skipped. Non-String values are turned into
    				// text with toString.
    				String value = (String)(props.get(name)!=null?props.get(name).toString():null);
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
					unselectedParams[i] = (QueryInParam)unselectedParameters.elementAt(i);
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
}
