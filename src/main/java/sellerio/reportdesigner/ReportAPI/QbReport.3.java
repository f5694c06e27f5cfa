package sellerio.reportdesigner.ReportAPI;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Properties;
import java.util.Vector;
import sellerio.common.client.ServerMessage;
import sellerio.common.param.Param;
import sellerio.common.param.Parameters;
import sellerio.common.param.QueryParam;
import sellerio.common.paramquery.QueryFileInfo;
import sellerio.common.paramquery.QueryInParam;
import sellerio.common.util.IAlertable;
import sellerio.common.util.internal.DBInfoBasic;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.QbUtil;
import sellerio.reportdesigner.report.ColData;
import sellerio.reportdesigner.report.LoadReport;
import sellerio.reportdesigner.report.Report;
import sellerio.reportdesigner.util.ColInfo;
import sellerio.reportdesigner.util.IDatabaseInfo;
import sellerio.reportdesigner.util.IExportConstants;
import sellerio.reportdesigner.util.IQueryFileInfo;
import sellerio.reportdesigner.util.IReport;
import sellerio.reportdesigner.util.IReportPropertiesConstants;
import sellerio.reportdesigner.util.IReportTypeConstants;
import sellerio.reportdesigner.util.SimpleQueryFileInfo;
import sellerio.reportdesigner.util.internal.ReportUtil;

public class QbReport implements IReportTypeConstants,
        IExportConstants, IReportPropertiesConstants, IReport, IAlertable {
    private static boolean exportToMultiPages = false;
    public Report report;
    private String errorMessage;
    private boolean optimizeMemory;
    private String filename;
    private boolean promptForParamValue = true;
    private boolean isEnterpriseServer = true;
    private boolean[] selectAllInfo;
    private boolean[] needUpdate;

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
            if (mapping == null && fileType != 10) {
                mapping = LoadReport.getColInfo(template);

            }

            if (fileType == 1) {
                QueryFileInfo info = QueryFileInfo.readFile(filename);
                createFromIDatabaseInfo(parent, reportType,
                        info,
                        mapping, template,
                        false, sideBySideLayout,
                        false, multiPageExp, sorteddata, generateCrossTabGrandTotalColumn, false, props);
                report.queryFilename = filename;
            } else if (fileType == 0 ||
                    fileType == 2 ||
                    fileType == 3) {
                // data file type passed on to createFromDataFile
                int tmp = 2;
                if (fileType == 3)
                    tmp = 6;
                else if (fileType == 2)
                    tmp = 4;

                createFromDataFile(parent, reportType,
                        filename,
                        null, mapping,
                        template, sideBySideLayout, tmp, sorteddata, generateCrossTabGrandTotalColumn, props);
                if (report != null)
                    report.setExportToMultiPages(multiPageExp);
            } else if (fileType == 10) {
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
        report.sourceData = 1;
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

}
