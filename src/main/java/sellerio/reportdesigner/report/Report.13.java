package sellerio.reportdesigner.report;
import java.io.ByteArrayInputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import sellerio.common.param.FormulaParam;
import sellerio.common.param.Param;
import sellerio.common.param.QueryParam;
import sellerio.common.paramquery.QueryFileInfo;
import sellerio.common.paramquery.QueryXMLFileInfo;
import sellerio.common.util.IAlertable;
import sellerio.common.util.IQueryFileInfo;
import sellerio.common.util.IQueryInParam;
import sellerio.common.util.internal.DBInfoBasic;
import sellerio.common.util.internal.FileInMemTable;
import sellerio.common.util.internal.QbUtil;
import sellerio.reportdesigner.ReportElements.ReportSection;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.ReportElements.SubReportObject;
import sellerio.reportdesigner.util.IQueryMultiValueInParam;
import sellerio.reportdesigner.util.IReport;
import sellerio.reportdesigner.util.IReportTypeConstants;
import sellerio.reportdesigner.util.internal.ReportUtil;

public class Report implements IReportTypeConstants, IReport, IAlertable
{
    private static final Logger LOGGER = Logger.getLogger(Report.class.getName());

	public Vector<SubReportObject> subReports = null;
	public Vector<Formula> formulas = new Vector<Formula>();
	public Vector<Script> scripts = new Vector<Script>();

	public Hashtable<String, Parameter[]> subQueryParamTable = null;
	public Hashtable<String, Parameter[]> subFormulaParamTable = null;
	
	public boolean drawBeforeDisplay = false;

	private String name = "";
	private ReportSection pageHeader = new ReportSection("PG_HDR");
	private ReportSection reportHeader = new ReportSection("RPT_HDR");
	private Vector<ReportTable> reportTables = new Vector<ReportTable>();
	private ReportSection reportFooter = new ReportSection("RPT_FTR");
	private ReportSection pageFooter = new ReportSection("PG_FTR");
	
	public void setSubFormulaParamTable(Hashtable<String, Parameter[]> subFormulaParamTable)
	{
		this.subFormulaParamTable = subFormulaParamTable;
	}
	
	public boolean isResizeSubReportWidth()
	{
		if (subReports == null) return false;
		
		for (int i = 0; i < subReports.size(); i++)
		{
			SubReportObject sr = subReports.elementAt(i);
			if (sr.isResizeWidth()) return true;
		}
		
		return false;
	}
	
	/**
	 * Pushes one parameter's value in three places: the matching in-params of the parameter's own
	 * query, the stored copy in subQueryParamTable for the sub-report that owns it, and every
	 * sub-report query parameter that is shared under the same name.
	 */
	public void setSubReportParamValues(Param param)
	{
        sellerio.reportdesigner.util.IQueryInParam[] inParam = ReportUtil.getInParam(param.getQueryFileInfo());
        if (inParam == null) return;
        
        for (sellerio.reportdesigner.util.IQueryInParam element : inParam) {
			if (element.getParamName().equals(param.name())) {
				if (element instanceof IQueryMultiValueInParam) {
					((IQueryMultiValueInParam)element).setValues(param.getValues());
				} else {
					element.setValue(param.getValue());
				}
			}
		}
        
        Report[] subR = getSubReportArray();
        if (subR == null) return;
        
        for (int i=0; i<subR.length; i++)
        {
            if (subR[i] != null)
            {
            	// Only the sub-report that owns param has its stored copy updated. Sub-report
            	// positions i must match the subReports vector order.
            	if (subR[i] == param.getReport())
            	{
            		SubReportObject sro = subReports.elementAt(i);
            		String key = sro.getParamShareReportID(); 
            		Parameter[] pArray = subQueryParamTable.get(key);
            		for (int j=0; pArray != null && j < pArray.length; j++)
            		{
            			if (param.name().equals(pArray[j].getName()))
            			{
            				if (pArray[j].isMultiValueParam()) {
            					pArray[j].setValues(param.getValues());
            				} else {
            					pArray[j].setValue(param.getValue());
            				}
            			}
            		}
            	}
            	
                Vector<Parameter> params = subR[i].getQueryParameters();
                
                for (int j=0; j<params.size(); j++)
                {
                    // inParam[j] is assumed to line up with getQueryParameters().elementAt(j) for
                    // this sub-report.
                    inParam = ReportUtil.getInParam(subR[i].dbInfo);
                    
                    Parameter theParam = (Parameter) params.elementAt(j);
                    if (theParam.isShared() && theParam.getSharedParamName().equals(param.name()))
                    {
                    	if (theParam.isMultiValueParam()) {
                    		((IQueryMultiValueInParam)inParam[j]).setValues(param.getValues());
                    	} else {
                    		inParam[j].setValue(param.getValue());
                    	}
                    }
                }
            }
        }
	}

    /**
     * Uses reflection, so any object with a public getParameterValues(String) method works here,
     * such as an HttpServletRequest. Any reflection failure is logged, and the remaining
     * parameters are left unset.
     */
    public void setSubReportParameters(Object httpServletRequest)
    {
        Object[] params = getNonSharedAvailableSubReportParams();
        
        if (params == null) return;
        
        if (params.length < 1) return;
        
        Class reqClass = null;
        Method getParamValsMethod = null;
        Object returnObj = null;
        String requestName = "subParamValue_";
        
        try {
            
            reqClass = httpServletRequest.getClass();
            getParamValsMethod = reqClass.getMethod("getParameterValues", new Class[] { String.class});
            
            for (int i = 0; i<params.length; i++)
            {
                // Request names are subParamValue_0, subParamValue_1, and so on, in the order
                // returned by getNonSharedAvailableSubReportParams. The loop stops at the first
                // missing name. With three parameters and only subParamValue_0 and subParamValue_2
                // present, only the first is set.
                returnObj = getParamValsMethod.invoke(httpServletRequest, new Object[] {requestName + (i)});
                if (returnObj == null) return;
                
                String[] value = (String[]) (String[]) returnObj;
                // The map entry points at the copy held in subQueryParamTable or
                // subFormulaParamTable. The call on line 131 must therefore run first, because it
                // rebuilds that map.
                setValue((Parameter) subParamToMappedParams.get(params[i]), params[i], value);
            }
        }
        catch (NoSuchMethodException ne) 
        {
            LOGGER.log(Level.WARNING, "Failed to set sub-report parameters", ne);
            return;
        }
        catch (IllegalAccessException ae)
        {

            LOGGER.log(Level.WARNING, "Failed to set sub-report parameters", ae);
            return;
        }
        catch (InvocationTargetException ie)
        {

            LOGGER.log(Level.WARNING, "Failed to set sub-report parameters", ie);
            return;
        }
        
    }
    
    private Hashtable<Object, Parameter> subParamToMappedParams;
    private Hashtable<String, Parameter> paramNameToObj;
    
    /**
     * Returns null when there are no sub-reports. Otherwise it returns the query in-params of
     * sub-report 0, 1, and so on, followed by their formula parameters. As a side effect it
     * rebuilds both parameter tables and subParamToMappedParams. paramNameToObj keeps the names of
     * the last sub-report processed.
     */
    public Object[] getNonSharedAvailableSubReportParams()
    {
		if (subReports == null || subReports.size() == 0) return null;
        
        String securityLevel = getPreviewSecurityLevel();
        
        IReport[] srArr = getSubReportArray();
        SubReportObject[] srObjs = new SubReportObject[subReports.size()];
        
        for (int i=0; i<subReports.size(); i++)
        {
            srObjs[i] = (SubReportObject) subReports.elementAt(i);
        }
        
        subParamToMappedParams = new Hashtable();
        
        setupSubReportParamMap(srArr);
        
        // Non-shared parameters needed by all sub-reports
        IQueryInParam[][] srAvailQParams = getSubReportQueryParamSet(subReports, srArr, securityLevel);
        Parameter[][] srFParams = getSubReportFormulaParams(srArr);
        
        Vector<Object> result = new Vector();
        
        if (srAvailQParams != null) {
        	for (int i = 0; i < srAvailQParams.length; i++) {
        		if (srAvailQParams[i] != null) {
        			paramNameToObj = new Hashtable();
        			Parameter[] params = subQueryParamTable.get(srObjs[i].getParamShareReportID());
        			
        			for (Parameter param : params) {
        				paramNameToObj.put(param.getName(), param);
        			}
        			for (int j=0; j<srAvailQParams[i].length; j++) {
        				if (srAvailQParams[i][j] != null) {
        					result.add(srAvailQParams[i][j]);
        					// Matched by name, so the mapped value is null when the name is absent
        					// from the stored array.
        					subParamToMappedParams.put(srAvailQParams[i][j], paramNameToObj.get(srAvailQParams[i][j].getParamName()));
        				}
        			}
        		}
        	}
        }
        
        if (srFParams != null) {
        	for (int i = 0; i < srFParams.length; i++) {
        		if (srFParams[i] != null) {
        			paramNameToObj = new Hashtable();
        			Parameter[] params = subFormulaParamTable.get(srObjs[i].getParamShareReportID());
        			
        			for (Parameter param : params) {
        				paramNameToObj.put(param.getName(), param);
        			}
        			for (int j=0; j<srFParams[i].length; j++) {
        				if (srFParams[i][j] != null) {
        					result.add(srFParams[i][j]);
        					
        					subParamToMappedParams.put(srFParams[i][j], paramNameToObj.get(srFParams[i][j].getName()));
        				}
        			}
        		}
        	}
        }
        
        return toArray(result);
    }

    public Vector<Param> getNonSharedAvailableSubReportParamsAsParam() {
    	return getNonSharedAvailableSubReportParamsAsParam(false);
    }
    
    public Vector<Param> getNonSharedAvailableSubReportParamsAsParam(boolean useBackupData) {
    	return getNonSharedAvailableSubReportParamsAsParam(useBackupData, -1);
    }
    
    public Vector<Param> getNonSharedAvailableSubReportParamsAsParam(int order) {
    	return getNonSharedAvailableSubReportParamsAsParam(false, order);
    }
    
    /**
     * Same collection as getNonSharedAvailableSubReportParams, but each entry is wrapped with its
     * sub-report title. useBackupData is passed to getSubReportArray, and order -1 is what the
     * public overloads pass when no order is given.
     */
    private Vector<Param> getNonSharedAvailableSubReportParamsAsParam(boolean useBackupData, int order)
    {
        if ((subReports == null) || (subReports.size() == 0)) return null;
        
        String securityLevel = getPreviewSecurityLevel();
        
        IReport[] srArr = getSubReportArray(useBackupData);
        SubReportObject[] srObjs = new SubReportObject[subReports.size()];
        
        for (int i=0; i<subReports.size(); i++)
        {
            srObjs[i] = (SubReportObject) subReports.elementAt(i);
        }
        
        subParamToMappedParams = new Hashtable();
        
        setupSubReportParamMap(srArr);
        
        // Non-shared parameters needed by all sub-reports
        IQueryInParam[][] srAvailQParams = getSubReportQueryParamSet(subReports, srArr, securityLevel, order);
        Parameter[][] srFParams = getSubReportFormulaParams(srArr);
        
        Vector result = new Vector();
        
        for (int i = 0; srAvailQParams != null && i < srAvailQParams.length; i++) {
    		// Sub_Report_N uses N = i + 1, the same title that setupSubReportParamMap sets, so
    		// index 0 becomes Sub_Report_1.
    		String subreportName = "Sub_Report_"+(i+1);
        	if (srAvailQParams[i] != null) {
        		paramNameToObj = new Hashtable();
        		Parameter[] params = (subQueryParamTable.get(srObjs[i].getParamShareReportID()));
        		
        		for (Parameter param : params) {
        			paramNameToObj.put(param.getName(), param);
        		}
        		for (int j=0; j<srAvailQParams[i].length; j++) {
        			if (srAvailQParams[i][j] != null) {
        				Parameter queryParam = getParameterFrom(params, srAvailQParams[i][j]);
        				result.add(new QueryParam(subreportName, queryParam));
        				subParamToMappedParams.put(srAvailQParams[i][j], paramNameToObj.get(srAvailQParams[i][j].getParamName()));
        			}
        		}
        	}
        }
        
        for (int i = 0; srFParams != null && i < srFParams.length; i++) {
    		String subreportName = "Sub_Report_"+(i+1);
        	if (srFParams[i] != null) {
        		paramNameToObj = new Hashtable();
        		Parameter[] params = subFormulaParamTable.get(srObjs[i].getParamShareReportID());
        		
        		for (Parameter param : params) {
        			paramNameToObj.put(param.getName(), param);
        		}
        		for (int j=0; j<srFParams[i].length; j++) {
        			if (srFParams[i][j] != null) {
        				result.add(new FormulaParam(subreportName, srFParams[i][j]));
        				
        				subParamToMappedParams.put(srFParams[i][j], paramNameToObj.get(srFParams[i][j].getName()));
        			}
        		}
        	}
        }

        // Returns null when there are no sub-reports, but an empty vector when sub-reports exist
        // without unshared parameters.
        return result;
    }
	
    /**
     * Uses getSubReportArray(true) and does nothing when it returns null or an empty array, so the
     * existing tables are kept.
     */
    public void setupSubReportParamMap()
    {
        Report[] subreports = (Report[]) getSubReportArray(true);
        if (subreports == null || subreports.length <= 0) return;
        setupSubReportParamMap(subreports);
    }
    
	/**
	 * Rebuilds subQueryParamTable and subFormulaParamTable, keyed by each sub-report's
	 * getParamShareReportID(). subreports[j] must line up index for index with the subReports
	 * vector, because subObjs[j] supplies the parameter map and the key for subreports[j].
	 * subReports itself must be non-null, since it is read before either try block.
	 */
	public void setupSubReportParamMap(IReport[] subreports)
	{
        SubReportObject[] subObjs = new SubReportObject[subReports.size()];
        
        for (int i=0; i<subReports.size(); i++)
        {
            subObjs[i] = (SubReportObject) subReports.elementAt(i);
        }
        
		// setup sub-report query param map
		try
		{
			Hashtable<String, Parameter[]> table = new Hashtable();
            
            Report subreport = null;
            String[] paramMap;
            Parameter[] paramArray;
            Vector<Parameter> queryParam;
            
			for (int j = 0; (subreports != null) && (j < subreports.length); j++)
			{
				subreport = (Report) subreports[j];
                
				if (subreport != null)
				{
					paramMap = subObjs[j].getParameterMap();
					String reportName = subObjs[j].getParamShareReportID();
					queryParam = subreport.getQueryParameters();
					
					Vector params = new Vector();
					Parameter param;
					
					for (int i = 0; i < queryParam.size(); i++) {
						param = (Parameter) queryParam.elementAt(i);
						// This changes the sub-report's own Parameter objects (query info, owning
						// report, title) before they are copied, so both the originals and the
						// copies carry these settings.
						param.setQueryFileInfo((IQueryFileInfo) subreport.dbInfo);
						param.setReport(subreport);
						param.setReportTitle("Sub_Report_"+(j+1));
			
						if ((!param.isShared())) {
							// A non-shared parameter is left out when paramMap has a non-null
							// entry at the same index, so only unmapped, unshared parameters are
							// offered for separate input.
							if ((paramMap == null) || (paramMap.length <= i) || (paramMap[i] == null)) {
								params.addElement(param);
							}
						}
					}
					
					paramArray = new Parameter[params.size()];
					
					if (subQueryParamTable == null) // i.e., first time
					{
						for (int i = 0; i < params.size(); i++)
						{
							paramArray[i] = new Parameter();
							paramArray[i].copy((Parameter) params.elementAt(i));
						}
					}
					else
					{
						Parameter[] oldParamArray = (Parameter[]) subQueryParamTable.get(reportName);
						
						for (int i = 0; i < params.size(); i++)
						{
							paramArray[i] = new Parameter();
                            
                            Parameter p =  (Parameter) params.elementAt(i);
							paramArray[i].copy(p);
							
							// keep the values of a matching parameter from the previous map
							if ((oldParamArray != null) && (oldParamArray.length == paramArray.length) && (oldParamArray[i].getName().equals(p.getName()))) {
								if (p.isMultiValueParam()) {
									paramArray[i].setValues(oldParamArray[i].getValues());
								} else {
									paramArray[i].setValue(oldParamArray[i].getValue());
								}
							}
						}
					}
					
					table.put(reportName, paramArray);
				}
			}
			
			// The table is swapped in only after every sub-report is processed. If an exception is
			// thrown, the previous subQueryParamTable stays in place and the formula block below
			// still runs.
			subQueryParamTable = table;
		}
		catch (Exception ex)
		{
			LOGGER.log(Level.FINE, "Failed to set up sub-report mapping: 1", ex);
		}
		
		// setup sub-report formula param map
		try
		{
			Hashtable<String, Parameter[]> table = new Hashtable();
            
            Report subreport = null;
            Parameter[] paramArray;
            Vector formulaParam;
            
			for (int j = 0; (subreports != null) && (j < subreports.length); j++)
			{
				subreport = (Report) subreports[j];
                
				if (subreport != null)
				{
					String reportName = subObjs[j].getParamShareReportID();
					formulaParam = subreport.getFormulaParameters();
					
					Vector params = new Vector();
					Parameter param;
					
					for (int i = 0; i < formulaParam.size(); i++)
					{
						param = (Parameter) formulaParam.elementAt(i);
						param.setReport(subreport);
						param.setReportTitle("Sub_Report_"+(j+1));
                        
                        if ((!param.isShared()))
						{
							params.addElement(param);
						}
					}
					
					paramArray = new Parameter[params.size()];
					
					for (int i = 0; i < params.size(); i++)
					{
						// Unlike the query table, the formula table holds the sub-report's own
						// Parameter objects rather than copies, so values set through it reach the
						// sub-report directly.
						paramArray[i] = (Parameter) params.elementAt(i);
					}
					
					table.put(reportName, paramArray);
				}
			}
			
			subFormulaParamTable = table;
		}
		catch (Exception ex)
		{
			LOGGER.log(Level.FINE, "Failed to set up sub-report mapping: 2", ex);
		}
	}

	/**
	 * Order is page header, report header, report footer, page footer, then each table's
	 * sub-reports.
	 */
	public SubReportObject[] getSubReports()
	{
		Vector<SubReportObject> sreports = new Vector();
		
		QbUtil.addArrayToVector(sreports, getPageHeader().getSubReports());
		QbUtil.addArrayToVector(sreports, getReportHeader().getSubReports());
		QbUtil.addArrayToVector(sreports, getReportFooter().getSubReports());
		QbUtil.addArrayToVector(sreports, getPageFooter().getSubReports());
		
		try
		{
			// A formatting failure is only logged, and the tables are still read as they stand.
			formatTable();
		}
		catch (Exception e)
		{

			LOGGER.log(Level.WARNING, "Failed to format table", e);
		}
		
		Vector<ReportTable> reportTables = getReportTables();
		
		for (int i = 0; reportTables != null && i < reportTables.size(); i++) {
			ReportTable tbl = (ReportTable)reportTables.elementAt(i);
			QbUtil.addArrayToVector(sreports, tbl.getAllSubReports());
		}
		
		SubReportObject[] temp = new SubReportObject[sreports.size()];
		
		for (int i = 0; i < sreports.size(); i++)
		{
			temp[i] = (SubReportObject) sreports.elementAt(i);
		}
		
		return temp;
	}
	
	public void setDrawBeforeExport(boolean state) {
		drawBeforeDisplay = state;
	}
	
	/**
	 * Skips any formula whose name already exists, so the first one with a given name wins. This
	 * also applies to duplicates within _formulas, because formulas grows as the loop runs.
	 */
	private void addFormulas(Vector<Formula> _formulas)
	{
		Formula f;
		
		for (int i = 0; i < _formulas.size(); i++)
		{
			f = (Formula) _formulas.elementAt(i);
			if (!formulaExists(f.getName())) formulas.addElement(f);
		}
	}
	
	/**
	 * Same rule as addFormulas: the first script with a given name is kept.
	 */
	private void addScripts(Vector<Script> _scripts)
	{
		Script s;
		
		for (int i = 0; i < _scripts.size(); i++)
		{
			s = (Script) _scripts.elementAt(i);
			if (!scriptExists(s.getName())) scripts.addElement(s);
		}
	}
	
	/**
	 * Does nothing for a null or empty vector. The sections are visited in a different order from
	 * getSubReports.
	 */
	public void setPackedSubReportByteArray(Vector<SubReportObject> subReports)
	{
		if (subReports == null || subReports.size() == 0) return;
        
		getReportHeader().setPackedSubReportByteArray(subFilesTable, subReports);
		getPageHeader().setPackedSubReportByteArray(subFilesTable, subReports);
		
		for (int i = 0; i < reportTables.size(); i++)
		{
			ReportTable table = (ReportTable) reportTables.elementAt(i);
			table.setPackedSubReportByteArray(subFilesTable, subReports);
		}
		
		getReportFooter().setPackedSubReportByteArray(subFilesTable, subReports);
		getPageFooter().setPackedSubReportByteArray(subFilesTable, subReports);
	}
	
	/**
	 * Tables are paired by index, so reportStyle must have at least as many tables as this report,
	 * or elementAt throws.
	 */
	public void applyStyle(Report reportStyle)
	{
		getReportHeader().applyStyle(reportStyle.getSetting(), reportStyle.getReportHeader());
		getPageHeader().applyStyle(reportStyle.getSetting(), reportStyle.getPageHeader());
		ReportTable table;
		
		for (int i = 0; i < reportTables.size(); i++)
		{
			table = (ReportTable) reportTables.elementAt(i);
			table.applyStyle(reportStyle.getSetting(), (ReportTable) reportStyle.getReportTables().elementAt(i));
		}
		
		getReportFooter().applyStyle(reportStyle.getSetting(), reportStyle.getReportFooter());
		getPageFooter().applyStyle(reportStyle.getSetting(), reportStyle.getPageFooter());
		setBackgroundColor(reportStyle.getBackgroundColor());
		setBackgroundImage(reportStyle.getBackgroundImage());
	}
	
	/**
	 * Unlike applyStyle(Report), this version leaves the background color and image unchanged.
	 */
	public void applyStyle(String styleFile) throws Exception
	{
		LoadReportStyle lrs = new LoadReportStyle();
		Report reportStyle = lrs.loadReportFromFile(styleFile);
		getReportHeader().applyStyle(reportStyle.getSetting(), reportStyle.getReportHeader());
		getPageHeader().applyStyle(reportStyle.getSetting(), reportStyle.getPageHeader());
		ReportTable table;
		
		for (int i = 0; i < reportTables.size(); i++)
		{
			table = (ReportTable) reportTables.elementAt(i);
			table.applyStyle(reportStyle.getSetting(), (ReportTable) reportStyle.getReportTables().elementAt(i));
		}
		
		getReportFooter().applyStyle(reportStyle.getSetting(), reportStyle.getReportFooter());
		getPageFooter().applyStyle(reportStyle.getSetting(), reportStyle.getPageFooter());
	}
	
	public void deleteSubReportColData()
	{
		pageHeader.deleteSubReportColData();
		reportHeader.deleteSubReportColData();
		reportFooter.deleteSubReportColData();
		pageFooter.deleteSubReportColData();

		for (int i = 0; i < reportTables.size(); i++) {
			ReportTable tbl = (ReportTable)reportTables.elementAt(i);
			tbl.deleteSubReportColData();
		}
        
        if (subReports != null)
        {
            for (int i=0; i<subReports.size(); i++)
            {
                SubReportObject sr = (SubReportObject) subReports.elementAt(i);
                sr.refreshColData();
            }
        }
	}
	
	public void deleteSubReportColDataFiles()
	{
        if (subReports != null)
        {
            for (int i=0; i<subReports.size(); i++)
            {
                SubReportObject sr = (SubReportObject) subReports.elementAt(i);
                sr.deleteSubReportColDataFiles();
            }
        }
	}
	
	private Connection drillDownConn;
	private String[] databaseInfo;
	
	public Connection getDrillDownConnection() {
		return drillDownConn;
	}
	
	public void setDrillDownConnection(Connection conn) {
		this.drillDownConn = conn;
	}
	
	public String[] getDrillDownDatabaseInfo() 
    {
		return databaseInfo;
	}
	
	public void setDrillDownDatabaseInfo(String[] info) 
    {
		databaseInfo = info;
	}
	
	/**
	 * For example, an order count of 3 gives 2. A count of 0 or 1 gives 0.
	 */
	public int getMaxParameterOrder() {
		int max = getParametersInSequence().getOrderCount();
		if (max == 0)
			return 0;
		else
			return max - 1;
	}

	/** Offset of the parameter order **/
	private int[] order_offset;
	
	/**
	 * @return offset of ordering of report parameters
	 */
	public int[] getOrderOffset() {
		return order_offset;
	}
	
    public void setOrderOffset(int[] offset)
    {
        order_offset = offset;
    }
    
	/** Original source data, restored by resetSourceData() */
	int originalSourceData;
	public int sourceData;
	public DBInfoBasic dbInfo;
	public String sourceFile;

	/**
	 * Restores only when sourceData is 0 and a value is saved. Setting originalSourceData to -1
	 * makes a second call do nothing.
	 */
	public void resetSourceData()
	{
		if (sourceData == 0 && originalSourceData != -1)
		{
			sourceData = originalSourceData;
			originalSourceData = -1;
		}
	}
	
	String HTMLTarget = "_top";
	
	public String getHTMLTarget()
	{
		return HTMLTarget;
	}
	
	public void setHTMLTarget(String target)
	{
		HTMLTarget = target;
	}
	
    /**
     * Different sourceData codes never match. Codes 2, 4 and 6 compare sourceFile, code 1 compares
     * dbInfo with the second argument false, and code 7 compares the XML file names through
     * queryFileInfo.
     */
    public boolean hasSameDataSource(Report report) {
        
    	if (sourceData != report.sourceData)
			return false;
        
		if (sourceData == 1) {
            return dbInfo.equals(report.dbInfo, false);
        } else if (sourceData == 2) {
            return sourceFile.equals(report.sourceFile);
        } else if (sourceData == 6) {
            return sourceFile.equals(report.sourceFile);
        } else if (sourceData == 4) {
            return sourceFile.equals(report.sourceFile);
        } else if (sourceData == 7) {
        	return ((QueryXMLFileInfo) queryFileInfo).getXMLFileQueryInfo().getFileName()
        			.equals(((QueryXMLFileInfo) report.queryFileInfo).getXMLFileQueryInfo().getFileName());
        }
        
        // Any other code gives false, even when both reports hold the same data.
        return false;
	}
    
    protected QueryFileInfo queryFileInfo;
    
    private FileInMemTable subFilesTable = new FileInMemTable();
	
    public FileInMemTable getSubFilesTable() {
    	return subFilesTable;
    }
    
    public void setSubFilesTable(FileInMemTable subTbl) {
    	subFilesTable = subTbl;
    }
	
	public ByteArrayInputStream getSubFileStream(String fileName) {
		return Report.getSubFileStream(subFilesTable, fileName);
	}
	
	/**
	 * merge sub files table
	 */
	public void mergeSubFilesTable(FileInMemTable tbl) {
		if (tbl == null) {
			return;
		}
		boolean memState = tbl.isFileInMemEnabled();
		// Both tables are switched to in-memory mode for the copy, and only tbl gets its prior
		// mode back afterwards.
		tbl.setFileInMemEnabled(true);
		subFilesTable.setFileInMemEnabled(true);
		for (Enumeration<String> e = subFilesTable.keys(); e.hasMoreElements(); ) {
			String key = (String) e.nextElement();
			byte[] value = subFilesTable.get(key);
			tbl.put(key, value);
		}
		
		// restore the merged table's own memState
		tbl.setFileInMemEnabled(memState);
		subFilesTable = tbl;
		
		// set current top name
		subFilesTable.setTopName(tbl.getTopName());
	}
}
