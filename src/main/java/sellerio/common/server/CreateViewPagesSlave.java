/*
 * Handles one client request for a report and writes the reply on the request's connection. run()
 * first authenticates. It then either returns a page file name, returns the parameter choices for
 * one prompt level, or loads the report. A loaded report is filled with the supplied values and
 * sort columns. The reply is then paginated view data, a description of the parameter prompt, or
 * an export result. Request settings are copied from MessageThread in the constructor, and loading
 * fills rpt, reportUI, popupParamDialog, redrawReport and the per-parameter arrays that the
 * writers read later. The writers end in cleanup, which closes the connection, logs and decrements
 * the user counter that authenticate raised.
 */
package sellerio.common.server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import sellerio.common.client.ServerMessage;
import sellerio.common.network.IConnection;
import sellerio.common.param.FormulaParam;
import sellerio.common.param.OrderedParameterSet;
import sellerio.common.param.Param;
import sellerio.common.param.ParamUtil;
import sellerio.common.param.Parameters;
import sellerio.common.param.QueryParam;
import sellerio.common.paramquery.QueryFileInfo;
import sellerio.common.paramquery.QueryInParam;
import sellerio.common.paramquery.QueryInParamSet;
import sellerio.common.paramquery.QueryParser;
import sellerio.common.paramquery.QueryXMLFileInfo;
import sellerio.common.util.IQueryFileInfo;
import sellerio.common.util.IQueryInParam;
import sellerio.common.util.IQueryMultiValueInParam;
import sellerio.common.util.internal.CloseUtils;
import sellerio.common.util.internal.DBInfoBasic;
import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.FileInMemTable;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.LCKey;
import sellerio.common.util.internal.QbDateFormat;
import sellerio.common.util.internal.QbUtil;
import sellerio.reportdesigner.ReportElements.ReportColumn;
import sellerio.reportdesigner.ReportElements.ReportDocument;
import sellerio.reportdesigner.ReportElements.ReportImage;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.ReportElements.ReportTreeTable;
import sellerio.reportdesigner.report.DrillDownNode;
import sellerio.reportdesigner.report.LoadReport;
import sellerio.reportdesigner.report.PageReport;
import sellerio.reportdesigner.report.ReloadReport;
import sellerio.reportdesigner.report.Report;
import sellerio.reportdesigner.report.ReportUI;
import sellerio.reportdesigner.util.ColInfo;
import sellerio.reportdesigner.util.internal.ReportUtil;

/**
 * Works on a single request: the constructor takes a snapshot of it, run() carries it out, and the
 * instance fields pass loading results between the private steps.
 */
public class CreateViewPagesSlave {

    FileOutputStream fstream = null;
    String urlfile = null, rootFile = null;
    /**
     * This holds a serialized report definition. When it is non-null it is loaded directly and
     * urlfile is not read for the main report.
     */
    byte[] reportData;
    String basefile = null;
    /**
     * These are the prompt values in prompt order. Null means no values were supplied, and
     * loadReportFromFile may then ask for the parameter dialog.
     */
    Object[] params = null;
    Report rpt;
    ReportUI reportUI;
    MessageThread messageThread;
    Server server;
    IConnection client_socket;
    /**
     * The two arrays are read in parallel: columnNames[j] is sorted ascending when isAsc[j] is
     * true, so isAsc must be at least as long as columnNames.
     */
    String[] columnNames;
    boolean[] isAsc;
    /**
     * Set while loading. When true, run sends the prompt description instead of pages.
     */
    boolean popupParamDialog = false;
    /**
     * A successful reply starts with SENDDATA. The second int written tells the client whether
     * pages follow (SENDDATA) or a prompt description follows (SHOWPARAMDIALOG).
     */
    private static final int SENDDATA = 0, SHOWPARAMDIALOG = 1;
    /**
     * run() dispatches on these jobRequest values. Any other value loads the report and sends
     * either pages or the prompt.
     */
    static final int EXPORTFILE = 2, GETFILENAME = 4, GETNEXTPARAMORDERVALUES = 5;
    /**
     * These are parallel per-parameter arrays, together with defaultVal, sqlType and the
     * all-option fields below. getParamChoices rebuilds all of them with one shared length, and
     * writeParamDialog and getNextParamOrderValues read them by index, so getParamChoices must run
     * before either reads them.
     */
    boolean[] isMultiValue, useComboBox;
    String[] dateFormat;
    Object[] defaultVal;
    boolean[] isSecParamMapped;
    int[] sqlType;
    boolean[] isAllOptionEnabled;
    String[] allOptionLabel;
    /**
     * Assigned only when values are supplied to loadReportFromFile. Otherwise it is still 0 when
     * writeParamDialog sends it.
     */
    int maxOrder;
    Vector queryParams;
    int jobRequest;
    String exportfile;
    int exportType;
    boolean isMultiPageUsed, paginatedSinglePage = false, doSorting;
    /**
     * Becomes true once a sort is applied, so readData regenerates the pages instead of reusing
     * the buffered first page.
     */
    boolean redrawReport = false;
    /**
     * The time in milliseconds that a page file stays reusable. 3600000 ms is one hour, and the
     * constructor overwrites it with the request's value.
     */
    long bufferTime = 3600000;
    /**
     * isdrilldown is true when LoadReport returns no drill-down node. Supplied values are then
     * matched through mapping.
     */
    boolean isdrilldown, debug = false;
    String securityLevel = null;
    /**
     * These are the prompt parameter names. writeParamDialog fills them only when they are still
     * null.
     */
    String[] columnName = null;
    /**
     * order -1 selects no single prompt level. In mapping, one entry per query input holds -1 when
     * that input is unmapped.
     */
    int order = -1, mapping[];

    /**
     * Copies the request once. export() is the exception: it reads its export options from
     * messageThread directly when it runs.
     */
    public CreateViewPagesSlave(MessageThread messageThread, Server server, IConnection socket) {
        this.messageThread = messageThread;
        this.server = server;
        client_socket = socket;
        urlfile = messageThread.infile;
        rootFile = messageThread.getRootFile();
        reportData = messageThread.reportData;
        basefile = messageThread.outfile;
        params = messageThread.param;
        columnNames = messageThread.columnNames;
        isAsc = messageThread.isAsc;
        jobRequest = messageThread.jobRequest;
        exportfile = messageThread.exportfile;
        exportType = messageThread.exportType;
        isMultiPageUsed = messageThread.isMultiPageUsed;
        paginatedSinglePage = messageThread.paginatedSinglePage;
        doSorting = messageThread.doSorting;
        bufferTime = messageThread.bufferTime;
        // The user name is what LoadReport receives as its security level.
        securityLevel = messageThread.username;
        order = messageThread.order;
        mapping = messageThread.mapping;
    }

    /**
     * Loads a report and applies the supplied values and sorts. It returns the report, or null
     * after acknowledging the client with code 3 on any Exception or Error. Side effects: it sets
     * popupParamDialog, isdrilldown, maxOrder and reportUI, and it may replace mapping or set
     * redrawReport.
     */
    private Report loadReportFromFile(String urlname, byte[] reportData, Object[] param, FileInMemTable subFilesTable, boolean useBackupData) {
        try {
            Report newreport = null;
            LoadReport lr = new LoadReport();
            // With backup data, prompt parameters never trigger the dialog when no values were
            // given. run uses this for the root report.
            lr.setBackupDataUsed(useBackupData);
            if (subFilesTable != null) {
                lr.setSubFilesTable(subFilesTable);
            }
            lr.readOnly = true;
            lr.setSecurityLevel(securityLevel);
            // The source is chosen in this order: supplied bytes, then a direct file load on a
            // load balancer, otherwise an HTTP request to FileInfoServlet on the configured host
            // and port.
            if (reportData != null) {
                newreport = lr.loadReportFromByteArray(reportData);
            } else {
                if (ServerMessage.isLoadBalancer) {
                    newreport = lr.loadReportFromFile(urlname, null, null, true, false);
                } else {
                    String reportURL = "http://" + ServerMessage.serverHost + ":" + ServerMessage.portNumber + getServletContext() + "/FileInfoServlet";
                    URL servletURL = new URL(reportURL);
                    URLConnection servletConnection = servletURL.openConnection();
                    servletConnection.setDoOutput(true);
                    // The request body is an int request id followed by the serialized file name.
                    // It is flushed and closed before the reply is opened, so the whole body is
                    // sent first.
                    ObjectOutputStream servletOut = new ObjectOutputStream(servletConnection.getOutputStream());
                    servletOut.writeInt(getReadFileID());
                    servletOut.writeObject(urlname);
                    servletOut.flush();
                    servletOut.close();
                    ObjectInputStream servletIn = new ObjectInputStream(servletConnection.getInputStream());
                    // The reply is a success flag, then a byte count and exactly that many bytes.
                    // When the flag is false, newreport stays null.
                    boolean success = servletIn.readBoolean();
                    if (success) {
                        int count = servletIn.readInt();
                        byte barray[] = new byte[count];
                        servletIn.readFully(barray);
                        newreport = lr.loadReportFromByteArray(barray);
                    }
                }
            }
            Parameters allPromptParams = newreport.getParametersInSequence();
            isdrilldown = lr.getDrillDownNode() == null;
            // No values supplied: if the report has prompt parameters, the report is returned
            // unloaded so the client can be asked for them.
            if (param == null) {
                popupParamDialog = allPromptParams.size() > 0 && !useBackupData;
                if (popupParamDialog) {
                    return newreport;
                }
            } else {
                int unMappedCt = 0, i, ct = 0;
                if (isdrilldown) {
                    // When no mapping arrived, one is built from the values. Supplied values map
                    // to 0, and null or "UnMapped" values map to -1; for example [x, null,
                    // "UnMapped"] becomes [0, -1, -1].
                    if (mapping == null || mapping.length == 0) {
                        mapping = new int[param.length];
                        for (i = 0; i < param.length; i++) {
                            if (param[i] == null || param[i].equals("UnMapped")) {
                                mapping[i] = -1;
                            }
                        }
                    }
                    newreport.currentNode.setColumnMapping(mapping);
                    allPromptParams = newreport.getParametersInSequence(newreport.currentNode);
                    if (newreport.dbInfo instanceof QueryFileInfo) {
                        QueryFileInfo queryFileInfo = (QueryFileInfo) newreport.dbInfo;
                        QueryInParamSet inSet = queryFileInfo.getInSet();
                        QueryInParam[] inParam = inSet.getParameter();
                        QueryInParam[][] paramInPromptSequence = new QueryInParam[param.length][param.length];
                        for (Object element : param) {
                            if (element == null || element.equals("UnMapped")) {
                                unMappedCt++;
                            }
                        }
                        // If any value is missing, the known values are stored by position into
                        // the query inputs and the prompt-sequence table is rebuilt. The report
                        // then goes back for the dialog without reloading data.
                        if (unMappedCt > 0) {
                            unMappedCt = 0;
                            for (i = 0; i < param.length; i++) {
                                if (param[i] != null && !param[i].equals("UnMapped")) {
                                    inParam[i].setValue(param[i]);
                                }
                            }
                            new ParamUtil().setupParamInPromptSequence(inParam, (OrderedParameterSet) allPromptParams, paramInPromptSequence);
                            inSet.setParameterInPromptSequence(paramInPromptSequence);
                            popupParamDialog = true;
                            return newreport;
                        }
                    }
                }
                // getParamChoices runs before values are applied. Besides the choices, it fills
                // the shared distinctTable that makeQueryParam uses to translate displayed choices
                // back to stored values.
                maxOrder = newreport.getMaxParameterOrder();
                Vector[] choice = getParamChoices(newreport, maxOrder);
                OrderedParameterSet ops = newreport.getParametersInSequence();
                // Values are consumed in sequence across all levels. For example, a query
                // parameter followed by a formula parameter takes [a, b] as a then b, and values
                // beyond param.length are ignored.
                for (i = 0; i < ops.getOrderCount(); i++) {
                    Parameters allParams = ops.getParamsAt(i);
                    for (int j = 0; j < allParams.size(); j++) {
                        Param p = allParams.get(j);
                        Parameters ps = allParams.get(p.name());
                        if (ps != null && ps.size() > 0) {
                            if (!p.isFormulaParam() && ct < param.length) {
                                int index = ct++;
                                // For a multi-value parameter mapped to a column, the select-all
                                // marker is stored when the supplied Vector has as many entries as
                                // choice[j]. For example, 3 choices and 3 values give the
                                // select-all marker, and 2 values give the other marker.
                                // makeQueryParam then assigns the values themselves.
                                if (p.multiValue() && p.isMapToColumn()) {
                                    if (choice[j] != null && param[index] instanceof Vector && choice[j].size() == ((Vector) param[index]).size()) {
                                        p.setValue("SELECT_-_ALL_-_MULTIPLE_-_VALUES");
                                    } else {
                                        p.setValue("NOT_-_SELECT_-_ALL_-_MULTIPLE_-_VALUES");
                                    }
                                }
                                makeQueryParam(p, param[index]);
                                newreport.setSubReportParamValues(p);
                            }
                            if (p.isFormulaParam()) {
                                if (ct < param.length) {
                                    makeFormulaParam(p, param[ct++]);
                                    newreport.setSubReportParamValues(p);
                                }
                            }
                        }
                    }
                }
                // Reloads the data with the newly assigned parameter values.
                newreport = ReloadReport.reloadData(newreport, true, null, 0, -1);
                if (popupParamDialog) {
                    return newreport;
                }
            }
            // Applies each requested sort. For each name, the first column whose header text or
            // colInfo name matches is indexed, and the search stops there.
            if (columnNames != null && columnNames.length > 0) {
                newreport.formatTable();
                ReportColumn reportColumn;
                ReportTable table = newreport.getReportTables().elementAt(0);
                for (int j = 0; j < columnNames.length; j++) {
                    int i = 0;
                    for (i = 0; i < table.getColumnCount(); i++) {
                        reportColumn = table.getColumn(i);
                        if (columnNames[j].equals(reportColumn.getText()) || columnNames[j].equals(newreport.colInfo[i].getName())) {
                            table.createIndexArray(i, isAsc[j], newreport, 0);
                            redrawReport = true;
                            // Reports whose type is not 0 are formatted again after each index
                            // change.
                            if (newreport.getReportType() != 0) {
                                newreport.formatTable();
                            }
                            break;
                        }
                    }
                }
                boolean doPreCal = newreport.isPreCalculationRequired();
                // ReportUI builds the sections. When pre-calculation is not required, the section
                // totals are computed here by preCalcTotalSections.
                reportUI = new ReportUI(newreport, IOUtil.getOffScreenGraphics(), doPreCal, true); //create ReportUI to create sections in the report
                if (!doPreCal) {
                    reportUI.preCalcTotalSections();
                }
                return newreport;
            } else {
                boolean doPreCal = newreport.isPreCalculationRequired();
                reportUI = new ReportUI(newreport, IOUtil.getOffScreenGraphics(), doPreCal, true); //create ReportUI to create sections in the report
                if (!doPreCal) {
                    reportUI.preCalcTotalSections();
                }
                return newreport;
            }
        } catch (Exception ex) {
            cleanup(3, (ex.toString() + "\n"), true);
            ex.printStackTrace();
        } catch (Error err) {
            cleanup(3, (err.toString() + "\n"), true);
        }
        return null;
    }

    /**
     * Returns the page bytes for writeOutput. It throws when no report was loaded.
     */
    private byte[] readData() throws Exception {
        if (rpt == null) {
            throw new Exception("Cannot create report object");
        }
        try {
            // The buffered first page is reused only if no sort was applied and the page is young
            // enough. For example, with bufferTime 3600000, a file 1800000 ms old is reused, and
            // one 4000000 ms old is regenerated.
            if (redrawReport == false && new File(server.getPath(basefile + "_FIRST" + ".page")).exists()) {
                long createTime = server.getPageFileCreateTime(basefile);
                long curTime = (new Date()).getTime();
                if (curTime - createTime <= bufferTime) {
                    if (debug) {
                        System.out.println("REUSE BUFFER");
                    }
                    return server.toByteArray(basefile + "_FIRST" + ".page");
                }
            }
        } catch (Exception ex) {
            // A failure in the reuse check falls through to regenerating the pages.
            ex.printStackTrace();
        }
        // Pages are exported under the server path of basefile, and the returned bytes are what
        // the client receives.
        PageReport pageReport = new PageReport(rpt);
        pageReport.isPageViewer = true;
        return pageReport.exportPages(reportUI, server.getPath(basefile));
    }

    /**
     * Answers a GETNEXTPARAMORDERVALUES request. It applies the values of the prompt levels before
     * order and sends the choices and defaults of level order. Any failure is acknowledged with
     * code 3.
     */
    void getNextParamOrderValues(String urlname, byte[] reportData, Object[] param, int[] mapping) {
        try {
            Report newreport = null;
            LoadReport lc = new LoadReport();
            lc.readOnly = true;
            lc.setSecurityLevel(securityLevel);
            if (reportData != null) {
                newreport = lc.loadReportFromByteArray(reportData);
            } else {
                if (ServerMessage.isLoadBalancer) {
                    newreport = lc.loadReportFromFile(urlname, null, null, true, false);
                } else {
                    String reportURL = "http://" + ServerMessage.serverHost + ":" + ServerMessage.portNumber + getServletContext() + "/FileInfoServlet";
                    URL servletURL = new URL(reportURL);
                    URLConnection servletConnection = servletURL.openConnection();
                    servletConnection.setDoOutput(true);
                    ObjectOutputStream servletOut = new ObjectOutputStream(servletConnection.getOutputStream());
                    servletOut.writeInt(getReadFileID());
                    servletOut.writeObject(urlname);
                    servletOut.flush();
                    servletOut.close();
                    ObjectInputStream servletIn = new ObjectInputStream(servletConnection.getInputStream());
                    boolean success = servletIn.readBoolean();
                    if (success) {
                        int count = servletIn.readInt();
                        byte barray[] = new byte[count];
                        servletIn.readFully(barray);
                        newreport = lc.loadReportFromByteArray(barray);
                    }
                }
            }
            int ct = 0;
            // A fresh drill-down node carrying the client's mapping becomes the current node, so
            // the prompt sequence is built from that mapping.
            DrillDownNode node = new DrillDownNode();
            node.setColumnMapping(mapping);
            newreport.currentNode = node;
            Parameters allPromptParams = newreport.getParametersInSequence(node);
            // The cast requires a query-file data source. Any other source throws, which ends in
            // the code 3 reply.
            QueryFileInfo queryFileInfo = (QueryFileInfo) newreport.dbInfo;
            QueryInParamSet inSet = queryFileInfo.getInSet();
            QueryInParam[] inParam = inSet.getParameter();
            QueryInParam[][] paramInPromptSequence = new QueryInParam[inParam.length][inParam.length];
            new ParamUtil().setupParamInPromptSequence(inParam, (OrderedParameterSet) allPromptParams, paramInPromptSequence);
            inSet.setParameterInPromptSequence(paramInPromptSequence);
            // Fills levels 0 to order-1. For example, order 2 with levels of 2 and 1 parameters
            // consumes up to 3 values.
            for (int i = 0; i < order; i++) {
                Parameters allParams = newreport.getParametersInSequence().getParamsAt(i);
                for (int j = 0; j < allParams.size(); j++) {
                    Param p = allParams.get(j);
                    if (!p.isFormulaParam() && ct < param.length) {
                        makeQueryParam(p, param[ct++]);
                    } else if (p.isFormulaParam()) {
                        if (ct < param.length) {
                            makeFormulaParam(p, param[ct++]);
                        }
                    }
                    // Runs for every parameter in those levels, even when no value was left to
                    // consume.
                    newreport.setSubReportParamValues(p);
                }
            }
            // Also rebuilds defaultVal, whose length matches choice, for the loop that follows.
            Vector[] choice = getParamChoices(newreport, order);
            DataOutputStream outstream = new DataOutputStream(client_socket.getOutputStream());
            // Reply layout: SENDDATA, the number of parameters, each choice list as a count
            // followed by its values, and then each default value.
            outstream.writeInt(SENDDATA);
            outstream.writeInt(choice.length);
            for (Vector element : choice) {
                outstream.writeInt(element.size());
                for (int j = 0; j < element.size(); j++) {
                    IOUtil.writeString(outstream, DataType.write(element.elementAt(j)));
                }
            }
            // A Vector default is written as its size followed by its values. Any other default is
            // written as count 1 and the value; for example "X" becomes 1, "X".
            for (Object element : defaultVal) {
                if (element instanceof Vector) {
                    Vector e = (Vector) element;
                    outstream.writeInt(e.size());
                    for (Object def : e) {
                        IOUtil.writeString(outstream, DataType.write(def));
                    }
                } else {
                    outstream.writeInt(1);
                    IOUtil.writeString(outstream, DataType.write(element));
                }
            }
            cleanup(0, "Finish\n", false);
        } catch (Exception ex) {
            ex.printStackTrace();
            cleanup(3, ex.toString() + "\n", false);
        } catch (Error err) {
            cleanup(3, err.toString() + "\n", false);
        }
    }

    /**
     * Entry point. Authentication increments the user counter before anything else, and every
     * branch below is expected to end in cleanup.
     */
    public void run() {
        if (authenticate(20881)) {
            if (jobRequest == GETFILENAME) {
                getFileName();
                return;
            }
            if (jobRequest == GETNEXTPARAMORDERVALUES) {
                getNextParamOrderValues(urlfile, reportData, params, mapping);
                return;
            }
            // Falls back to the database only when no bytes came with the request. A null result
            // leaves file or servlet loading to loadReportFromFile.
            if (reportData == null) {
                reportData = loadReportFromDatabase(urlfile);
            }
            if (rootFile != null && !rootFile.equals("")) {
                // The root report is loaded with backup data only so that its sub-files table can
                // be handed to the main report.
                Report rootReport = loadReportFromFile(rootFile, null, null, null, true);
                rpt = loadReportFromFile(urlfile, reportData, params, rootReport.getSubFilesTable(), false);
            } else {
                rpt = loadReportFromFile(urlfile, reportData, params, null, false);
            }
            if (rpt == null) {
                cleanup(3, "Report is null\n", true);
            } else {
                if (jobRequest == EXPORTFILE) {
                    export();
                } else {
                    if (popupParamDialog) {
                        writeParamDialog();
                    } else {
                        writeOutput();
                    }
                }
            }
        }
    }

    /**
     * Variant that always acknowledges the client.
     */
    void cleanup(int code, String err) {
        cleanup(code, err, true);
    }

    /**
     * Writes the status code and the message. A write failure is only logged.
     */
    void acknowledge(int code, String s) {
        DataOutputStream dout2 = null;
        try {
            dout2 = new DataOutputStream(client_socket.getOutputStream());
            dout2.writeInt(code);
            IOUtil.writeString(dout2, s);
        } catch (Exception ex) {
            server.writeLog(getHeader() + "Failed to acknowledge client " + ex.toString(), true);
        } finally {
            CloseUtils.close(dout2);
        }
    }

    /**
     * Sends the page view. Once the header has been written, any failure is only logged with code
     * 3, because the acknowledgement flag is false.
     */
    void writeOutput() {
        try {
            byte[] indata = readData();
            if (indata == null) {
                cleanup(3, "byte array is empty\n", true);
                return;
            }
            DataOutputStream outstream = new DataOutputStream(client_socket.getOutputStream());
            // Reply layout: SENDDATA twice, page width, page height, section count and
            // orientation, then the sortable column names, the drill-down block, the table-report
            // flag, and the length-prefixed page bytes.
            outstream.writeInt(SENDDATA);
            outstream.writeInt(SENDDATA);
            outstream.writeInt(rpt.getPWidth());
            outstream.writeInt(rpt.getPHeight());
            outstream.writeInt(reportUI.getTotalSections());
            outstream.writeInt(rpt.getOrientation());
            Vector<ReportTable> vector = rpt.getReportTables();
            Vector<String> list = new Vector<>();
            // Reports of any type but 2 list column header texts. Type 2 lists visible row-break
            // columns instead.
            if (rpt.getReportType() != 2) {
                for (int k = 0; k < vector.size(); k++) {
                    ReportTable reporttable = vector.elementAt(k);
                    for (int colIndex = 0; colIndex < reporttable.getColumnCount(); colIndex++) {
                        // In type 3 reports, master columns are listed even when hidden. colIndex
                        // is also used to index rpt.colInfo.
                        if (reporttable.getColumn(colIndex).isVisible() || rpt.getReportType() == 3 && rpt.colInfo[colIndex].isMaster()) {
                            ReportTable tbl = reporttable;
                            // For tree tables, descend through the first sub-table to the
                            // innermost table, whose cells hold the actual data.
                            while (tbl instanceof ReportTreeTable && ((ReportTreeTable) tbl).getSubTable() != null && ((ReportTreeTable) tbl).getSubTable().size() > 0) {
                                tbl = ((ReportTreeTable) tbl).getSubTable().elementAt(0);
                            }
                            // A column is listed only if it has at least one cell and its first
                            // cell is neither an image nor a document.
                            if (tbl.getColumn(colIndex).getDataCount() > 0 && !(tbl.getColumn(colIndex).getData(0) instanceof ReportImage) && !(tbl.getColumn(colIndex).getData(0) instanceof ReportDocument)) {
                                list.addElement(reporttable.getColumn(colIndex).getText());
                            }
                        }
                    }
                }
            } else {
                ColInfo[] colInfo = rpt.colInfo;
                for (int i = 0; i < colInfo.length; i++) {
                    if (colInfo[i].isVisible() && colInfo[i].isRowBreak()) {
                        list.addElement(colInfo[i].getName());
                    }
                }
            }
            outstream.writeInt(list.size());
            for (int i = 0; i < list.size(); i++) {
                IOUtil.writeString(outstream, list.elementAt(i));
            }

            // Sent only when there is exactly one child drill-down report and all of that child's
            // inputs are multi-value. For each mapped column, it sends the name, the original type
            // and the distinct values.
            boolean isMultiDrillDownValues = isMultiDrillDownValues();
            outstream.writeBoolean(isMultiDrillDownValues);
            if (isMultiDrillDownValues) {
                DrillDownNode child = (DrillDownNode) rpt.currentNode.children().nextElement();
                IOUtil.writeString(outstream, child.getFileName());
                int[] mapping = child.getColumnMapping();
                outstream.writeInt(mapping.length);
                for (int element : mapping) {
                    // Each mapping entry is a colInfo index. getMapping turns it into the index of
                    // the column's data in colData.
                    int mapIdx = rpt.colInfo[element].getMapping();
                    IOUtil.writeString(outstream, rpt.colData[mapIdx].getName());
                    outstream.writeInt(rpt.colData[mapIdx].getOriginalDataType());
                    Vector<Object> listData = rpt.colData[mapIdx].getDistinctValue();
                    outstream.writeInt(listData.size());
                    for (int j = 0; j < listData.size(); j++) {
                        IOUtil.writeString(outstream, DataType.write(listData.elementAt(j)));
                    }
                }
            }
            // True only for report type 0.
            outstream.writeBoolean(rpt.getReportType() == 0);
            outstream.writeInt(indata.length);
            outstream.write(indata, 0, indata.length);
            outstream.close();
            // No acknowledgement here, because the reply has already been written in full.
            cleanup(0, "Finish\n", false);
        } catch (Exception ex) {
            ex.printStackTrace();
            cleanup(3, ex.toString() + "\n", false);
        } catch (Error err) {
            cleanup(3, err.toString() + "\n", false);
        }
    }

    /**
     * Drops the report, optionally sends code and message, closes the socket and any file stream,
     * logs, and decrements the user counter.
     */
    private void cleanup(int code, String err, boolean ack) {
        rpt = null;
        System.gc();
        if (ack) {
            acknowledge(code, err);
        }
        try {
            client_socket.close();
        } catch (Exception e) {
        }
        if (fstream != null) {
            try {
                fstream.close();
            } catch (Exception e) {
            }
        }
        // The log entry is flagged as an error for any non-zero code. 0 means success, 3 failure
        // and 5 rejection.
        server.writeLog(getHeader() + err, (code != 0));
        server.userCounter(false);
    }

    String getHeader() {
        return "[" + new Date().toString() + " from " + (client_socket != null ? client_socket.getPeerHost() : "Unknown") + "]\nInput : " + urlfile + " -- ";
    }

    /**
     * The counter is raised first, so a rejection or an exception goes through cleanup with code 5
     * and the counter is decremented again.
     */
    private boolean authenticate(int messageType) {
        server.userCounter(true);
        try {
            String mess = server.userCheck(3, null, null, client_socket.getPeerAddress(), messageType);
            // Any reply other than "OK" is the rejection text sent to the client.
            if (mess.equals("OK")) {
                return true;
            }
            cleanup(5, mess);
            return false;
        } catch (Exception ex) {
            cleanup(5, ex.toString());
            return false;
        }
    }

    /**
     * Parses text such as "&PARAM1=a&PARAM2=b" into values. Null or blank text gives null, and
     * text without "&PARAM" gives an empty array.
     */
    Object[] parseObject(String param) {
        if (param == null || param.trim().equals("")) {
            return null;
        }
        int idx = param.indexOf("&PARAM");
        Vector<Object> vec = new Vector<>();
        String token = null;
        // Reads at most 5 values. Each one is the text after the next '=' and up to the following
        // "&PARAM". For example, "&PARAM1=a&PARAM2=b" yields "a" and then "b".
        for (int k = 0; idx >= 0 && k < 5; k++) {
            param = param.substring(param.indexOf('=') + 1);
            int nextIdx = param.indexOf("&PARAM");
            if (nextIdx >= 0) {
                token = param.substring(0, nextIdx);
            } else {
                token = param;
            }
            idx = nextIdx;
            try {
                // Each token is URL-decoded and then converted by DataType.read.
                token = QbUtil.urlDecode(token);
                Object obj = DataType.read(token);
                vec.addElement(obj);

            } catch (Exception ex) {
                // A token that fails to decode or convert is dropped, so the result can be shorter
                // than the number of tokens.
                ex.printStackTrace();
            }
        }
        Object[] objs = new Object[vec.size()];
        for (int i = 0; i < objs.length; i++) {
            objs[i] = vec.elementAt(i);
        }
        return objs;
    }

    /**
     * Applies the export options and then exports either to a server file or through a servlet.
     * The reply is 0 followed by the key, which stays -1 for file exports.
     */
    private void export() {
        try {
            int key = -1;
            rpt.setExportToMultiPages(isMultiPageUsed);
            rpt.setExportToSingleWPagination(paginatedSinglePage);
            rpt.setDynamicExport(messageThread.isDynamicExport, messageThread.serverName, messageThread.serverPort);
            rpt.setServletDirectory(messageThread.servletDirectory);
            if (messageThread.exportTarget) {
                export(rpt, exportType, exportfile);
            } else {
                key = export(rpt, exportType, new URL(messageThread.exportServlet));
            }
            DataOutputStream outstream = null;
            outstream = new DataOutputStream(client_socket.getOutputStream());
            outstream.writeInt(0);
            outstream.writeInt(key);
            cleanup(0, "Finish\n", false);
        } catch (Exception ex) {
            ex.printStackTrace();
            cleanup(3, ex.toString() + "\n", false);
        } catch (Error err) {
            err.printStackTrace();
            cleanup(3, err.toString() + "\n", false);
        }
    }

    private void export(Report report, int format, String fileName) throws Exception {
        // The target file name is resolved through server.getPath.
        report.export(format, server.getPath(fileName), report.currentNode);
    }

    /**
     * Exports into memory and posts the result to the servlet. The servlet returns an int key that
     * is relayed to the client.
     */
    private int export(Report report, int format, URL servlet) throws Exception {
        URLConnection con = servlet.openConnection();
        con.setDoInput(true);
        con.setDoOutput(true);
        con.setUseCaches(false);
        con.setRequestProperty("Content-Type", "application/octet-stream");
        // The whole export is buffered so that its length can be written before it.
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        report.export(format, bao, report.currentNode);
        byte[] bytes = bao.toByteArray();
        int len = bytes.length;
        // Request body: the length, a Properties object with the format number, then the bytes.
        ObjectOutputStream out = new ObjectOutputStream(con.getOutputStream());
        out.writeInt(len);
        Properties info = new Properties();
        info.setProperty("format", String.valueOf(format));
        out.writeObject(info);
        out.write(bytes, 0, len);
        out.flush();
        ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(con.getInputStream()));
        in.readBoolean(); //Success
        return in.readInt();
    }

    /**
     * When sorting, asks the server for a page file name without basefile; otherwise asks for the
     * one for basefile. It replies SENDDATA and the name.
     */
    void getFileName() {
        String str = null;
        if (doSorting) {
            str = server.getPageFileName();
        } else {
            str = server.getPageFileName(basefile);
        }
        try {
            DataOutputStream outstream = new DataOutputStream(client_socket.getOutputStream());
            outstream.writeInt(SENDDATA);
            IOUtil.writeString(outstream, str);
            cleanup(0, "Finish\n", false);
        } catch (Exception ex) {
            ex.printStackTrace();
            cleanup(3, (ex.toString() + "\n"), false);
        } catch (Error err) {
            cleanup(3, (err.toString() + "\n"), false);
        }
    }

    /**
     * Returns the parameter count of each level from startIndex on. For example, levels of 2, 1
     * and 3 parameters give [2, 1, 3] from 0 and [1, 3] from 1.
     */
    int[] getParameterSequence(int startIndex) {
        OrderedParameterSet params = rpt.getParametersInSequence();
        int[] seq = new int[params.getOrderCount() - startIndex];
        for (int i = 0; i < params.getOrderCount() - startIndex; i++) {
            seq[i] = params.getParamsAt(i + startIndex).size();
        }
        return seq;
    }

    /**
     * Sends what the client needs to build the prompt dialog. Order 0 is treated as -1, so every
     * prompt parameter is described.
     */
    private void writeParamDialog() {
        try {
            DataOutputStream outstream = new DataOutputStream(client_socket.getOutputStream());
            outstream.writeInt(SENDDATA);
            outstream.writeInt(SHOWPARAMDIALOG);
            int temp_order = order;
            if (order == 0) {
                temp_order = -1;
            }
            if (columnName == null) {
                columnName = getParamName(rpt, temp_order);
            }
            // Rebuilds the per-parameter arrays that the loop below reads by index.
            Vector choice[] = getParamChoices(rpt, temp_order);
            // Layout: maxOrder, order, the per-level counts, one record per parameter, then the
            // raw mapping and the reordered mapping.
            outstream.writeInt(maxOrder);
            outstream.writeInt(order);
            int[] seq = getParameterSequence(0);
            outstream.writeInt(seq.length);
            for (int element : seq) {
                outstream.writeInt(element);
            }
            outstream.writeInt(columnName.length);
            for (int i = 0; i < columnName.length; i++) {
                IOUtil.writeString(outstream, columnName[i]);
                outstream.writeBoolean(isMultiValue[i]);
                if (isMultiValue[i]) {
                    outstream.writeInt(((Vector) defaultVal[i]).size());
                    for (Object v : (Vector) defaultVal[i]) {
                        IOUtil.writeString(outstream, DataType.write(v));
                    }
                } else {
                    IOUtil.writeString(outstream, DataType.write(defaultVal[i]));
                }
                outstream.writeBoolean(useComboBox[i]);
                // A constant false is always written in this slot of each record.
                outstream.writeBoolean(false);
                IOUtil.writeStr(outstream, dateFormat[i]);
                outstream.writeInt(sqlType[i]);
                outstream.writeInt(choice[i].size());
                for (int j = 0; j < choice[i].size(); j++) {
                    IOUtil.writeString(outstream, DataType.write(choice[i].elementAt(j)));
                }
                outstream.writeBoolean(isAllOptionEnabled[i]);
                IOUtil.writeStr(outstream, allOptionLabel[i]);
            }
            // A missing mapping is sent as count 0, with no entries.
            if (mapping == null) {
                outstream.writeInt(0);
            } else {
                outstream.writeInt(mapping.length);
                for (int element : mapping) {
                    outstream.writeInt(element);
                }
            }
            int[] reorderedMapping = getReorderedMapping(rpt, temp_order);
            if (reorderedMapping == null) {
                outstream.writeInt(0);
            } else {
                outstream.writeInt(reorderedMapping.length);
                for (int element : reorderedMapping) {
                    outstream.writeInt(element);
                }
            }
            cleanup(0, "Finish\n", false);
        } catch (Exception ex) {
            ex.printStackTrace();
            cleanup(3, ex.toString() + "\n", false);
        } catch (Error err) {
            cleanup(3, err.toString() + "\n", false);
        }
    }

    /**
     * For each prompt parameter of the main report, finds the index of the mapped query input with
     * the same name, or -1. For example, prompts [B, A] with inputs [A, B] and mapping [0, -1]
     * give [-1, 0].
     */
    private int[] getReorderedMapping(Report r, int order) {
        boolean found;
        IQueryInParam[] qip = null;
        if (rpt.dbInfo instanceof QueryFileInfo) {
            qip = ((QueryFileInfo) rpt.dbInfo).getInParam();
        }
        // Returns null unless the mapping has exactly one entry per query input. The inputs are
        // taken from rpt, not r.
        if (mapping == null || qip == null || mapping.length != qip.length) {
            return null;
        }
        Parameters allPromptParams;
        if (order == -1) {
            allPromptParams = r.getParametersInSequence();
        } else {
            allPromptParams = r.getParametersInSequence().getParamsAt(order);
        }
        int[] newMapping = new int[allPromptParams.size()];
        for (int i = 0; i < allPromptParams.size(); i++) {
            found = false;
            for (int j = 0; j < qip.length; j++) {
                // The parent must be MAIN_REPORT, compared case-insensitively. If several inputs
                // match, the last one wins.
                if (allPromptParams.get(i).parent().equalsIgnoreCase("MAIN_REPORT") && allPromptParams.get(i).name().equals(qip[j].getParamName()) && mapping[j] > -1) {
                    found = true;
                    newMapping[i] = j;
                }
            }
            if (!found) {
                newMapping[i] = -1; //prompt sequence parameter not found among the mapped query parameters
            }

        }
        return newMapping;
    }

    /**
     * Order -1 takes all levels, and any other value takes that single level. Unlike
     * getParamChoices, there is no range check.
     */
    String[] getParamName(Report r, int order) {
        Parameters allPromptParams;
        if (order == -1) {
            allPromptParams = r.getParametersInSequence();
        } else {
            allPromptParams = r.getParametersInSequence().getParamsAt(order);
        }
        String[] params = new String[allPromptParams.size()];
        for (int i = 0; i < allPromptParams.size(); i++) {
            params[i] = allPromptParams.get(i).name();
        }
        return params;

    }

    /**
     * Returns one choice list per prompt parameter and rebuilds all per-parameter arrays with the
     * same length. Out-of-range orders fall back to all levels.
     */
    Vector[] getParamChoices(Report r, int order) {
        Parameters allPromptParams = null;
        if (order > -1 && r.getParametersInSequence().getOrderCount() > order) {
            allPromptParams = r.getParametersInSequence().getParamsAt(order);
        } else {
            allPromptParams = r.getParametersInSequence();
        }
        Vector[] distinctVals = new Vector[allPromptParams.size()];
        defaultVal = new Object[allPromptParams.size()];
        useComboBox = new boolean[allPromptParams.size()];
        isMultiValue = new boolean[allPromptParams.size()];
        dateFormat = new String[allPromptParams.size()];
        sqlType = new int[allPromptParams.size()];
        isAllOptionEnabled = new boolean[allPromptParams.size()];
        allOptionLabel = new String[allPromptParams.size()];
        for (int i = 0; i < allPromptParams.size(); i++) {
            Param param = allPromptParams.get(i);
            // reportOrder becomes the level, within the parameter's own report, that contains its
            // name. When the name is absent it ends equal to the level count.
            OrderedParameterSet ops = param.getReport().getParametersInSequence(true);
            int reportOrder = 0;
            boolean found = false;
            while (!found && reportOrder < ops.getOrderCount()) {
                Parameters ps = ops.getParamsAt(reportOrder);
                for (int j = 0; j < ps.size(); j++) {
                    if (ps.get(j).name().equals(param.name())) {
                        found = true;
                    }
                }
                if (!found) {
                    reportOrder++;
                }
            }
            if (!param.isFormulaParam()) {

                isMultiValue[i] = param.multiValue();
                defaultVal[i] = param.getDefaultValue();
                dateFormat[i] = param.getDateFormat();
                // Choices come from the first source that applies: fixed selection choices, then a
                // SQL select, then the distinct values of the mapped column. If none applies, the
                // parameter gets an empty list and free entry.
                if (param.getSelectionChoices() != null) {
                    distinctVals[i] = param.getSelectionChoices();
                    useComboBox[i] = true;
                }
                if (param instanceof QueryParam) {
                    // Only query parameters get all-option settings. The rest keep false and null.
                    QueryInParam qip = ((QueryParam) param).findParam();
                    isAllOptionEnabled[i] = qip.isAllOptionEnabled();
                    allOptionLabel[i] = qip.getAllOptionLabel();
                }
                if (distinctVals[i] == null) {
                    if (param.getSqlSelect() != null) {
                        try {
                            Vector result = new Vector();
                            // The first result vector holds the choices shown to the client.
                            result = QueryParser.executeSQLSelect(param.getQueryFileInfo(), param.getSqlSelect(), ops, false);
                            distinctVals[i] = (Vector) result.elementAt(0);
                            // A second result vector, matched by position, maps each shown
                            // choice's text to its value. The map is stored in the shared table
                            // under the SQL text.
                            if (result.size() > 1) {

                                if (distinctTable == null) {
                                    distinctTable = new Hashtable();
                                }
                                Hashtable table = new Hashtable();
                                for (int j = 0; j < distinctVals[i].size(); j++) {
                                    Object key = distinctVals[i].elementAt(j).toString();
                                    Object object = ((Vector) result.elementAt(1)).elementAt(j);
                                    table.put(key, object);
                                }

                                distinctTable.put(param.getSqlSelect(), table);
                            }
                            useComboBox[i] = true;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else if (param.isMapToColumn()) {
                        if (param.getQueryFileInfo() instanceof QueryXMLFileInfo) {
                            // XML sources and database sources use different distinct-value
                            // queries, both scoped to reportOrder.
                            distinctVals[i] = QueryParser.getDistinctValues(((QueryXMLFileInfo) param.getQueryFileInfo()).getXMLFileQueryInfo(), param.getColumnName(), reportOrder);
                        } else {
                            distinctVals[i] = QueryParser.getDistinctValues((DBInfoBasic) param.getQueryFileInfo(), param.getTableName(), param.getColumnName(), reportOrder);
                            // For a date, time or timestamp column with a date format, the
                            // formatted text is mapped back to the raw value's text under the key
                            // name plus format. The choices are then replaced by formatted text.
                            if (param.getSqlType() == java.sql.Types.DATE
                                    || param.getSqlType() == java.sql.Types.TIME
                                    || param.getSqlType() == java.sql.Types.TIMESTAMP) {
                                if (param.getDateFormat() != null && param.getDateFormat().length() > 0) {
                                    if (distinctTable == null) {
                                        distinctTable = new Hashtable();
                                    }
                                    Hashtable table = new Hashtable();
                                    for (int j = 0; j < distinctVals[i].size(); j++) {
                                        Object key = QbDateFormat.getFormattedDateTime((java.util.Date) distinctVals[i].elementAt(j), param.getDateFormat());
                                        Object object = distinctVals[i].elementAt(j).toString();
                                        table.put(key, object);
                                    }
                                    distinctTable.put(param.name() + param.getDateFormat(), table);
                                    QbDateFormat df = new QbDateFormat(distinctVals[i]);
                                    try {
                                        distinctVals[i] = df.getFormattedDate(param.getDateFormat(), allOptionLabel[i]);
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }
                        useComboBox[i] = true;
                    } else {
                        distinctVals[i] = new Vector();
                        // sqlType is filled only for free-entry parameters. The others keep 0.
                        sqlType[i] = param.getSqlType();
                        useComboBox[i] = false;
                    }
                }
            } else { //formula parameter

                isMultiValue[i] = false;
                defaultVal[i] = param.getDefaultValue();
                dateFormat[i] = null;
                if (param.isMapToColumn()) {
                    // Formula parameters mapped to a column offer that column's distinct values
                    // from their own report. An empty list receives the default value so that one
                    // choice exists.
                    int idx = ((FormulaParam) param).getMapColIdx();
                    distinctVals[i] = param.getReport().colData[idx].getDistinctValue();
                    if (distinctVals[i] != null && distinctVals[i].size() == 0) {
                        distinctVals[i].addElement(param.getDefaultValue());
                    }
                    useComboBox[i] = true;
                } else {
                    distinctVals[i] = new Vector();
                    sqlType[i] = param.getSqlType();
                    useComboBox[i] = false;
                }
            }
        }
        return distinctVals;
    }
    /**
     * Static, so a single table is shared by all instances. getParamChoices fills it and
     * makeQueryParam reads it.
     */
    static Hashtable distinctTable;

    private void makeFormulaParam(Param param, Object value) {
        // Formula values are stored without translation.
        param.setValue(value);
    }

    /**
     * Stores a client value into a query parameter, first translating displayed choices back
     * through the shared table when one applies. A null value leaves the parameter unchanged.
     */
    private void makeQueryParam(Param param, Object value) {
        if (value == null) {
            return;
        }

        Vector valueObject = null;
        Hashtable table = null;
        // The SQL-select map takes precedence over the date-format map. The SQL lookup can find
        // nothing when that query had no second column.
        if (distinctTable != null && param.getSqlSelect() != null) {
            table = (java.util.Hashtable) distinctTable.get(param.getSqlSelect());
        } else if (distinctTable != null && param.getDateFormat() != null && param.getDateFormat().length() > 0) {
            if (distinctTable.get(param.name() + param.getDateFormat()) != null) {
                table = (java.util.Hashtable) distinctTable.get(param.name() + param.getDateFormat());
            }
        }
        if (table != null) {
            if (param.multiValue()) {
                if (value instanceof Vector) {
                    valueObject = (Vector) value;
                    for (int i = 0; i < valueObject.size(); i++) {
                        // Elements are replaced in place in the caller's Vector. For example,
                        // ["A","B"] with {"A"→1, "B"→2} becomes [1, 2], and an unknown entry
                        // becomes null.
                        valueObject.setElementAt(table.get(valueObject.elementAt(i)), i);
                    }
                } else {
                    valueObject = new Vector();
                    valueObject.addElement(table.get(value));
                }
                // An empty Vector is stored as null.
                if (valueObject.size() == 0) {
                    valueObject = null;
                }
                param.setValues(valueObject);
            } else {
                param.setValue(table.get(value));
            }
        } else {
            // Without a translation table, the values are stored as given, and a single value is
            // wrapped in a Vector for multi-value parameters.
            if (param.multiValue()) {
                if (value instanceof Vector) {
                    valueObject = (Vector) value;
                } else {
                    valueObject = new Vector();
                    valueObject.addElement(value);
                }
                if (valueObject.size() == 0) {
                    valueObject = null;
                }
                param.setValues(valueObject);
            } else {
                param.setValue(value);
            }
        }
    }

    /**
     * True only when the current node has exactly one child and that child's inputs are all
     * multi-value. The child test runs before the check for a second child.
     */
    private boolean isMultiDrillDownValues() {
        DrillDownNode node = rpt.currentNode;
        Enumeration en = node.children();
        if (!en.hasMoreElements()) {
            return false;
        }
        if (!isMultiValueParameter()) {
            return false;
        }
        en.nextElement();
        if (en.hasMoreElements()) {
            return false;
        }
        return true;
    }

    /**
     * Loads the first child's report file. It is true when every input is multi-value, including
     * when there are no inputs, and false on a missing parameter set or any exception.
     */
    boolean isMultiValueParameter() {
        try {
            LoadReport lr = new LoadReport();
            lr.readOnly = true;
            String filename = ((DrillDownNode) rpt.currentNode.children().nextElement()).getFileName();
            Report nrpt = lr.loadReportFromFile(filename, null, null, true, false);
            IQueryInParam[] queryParamSet = null;
            if (nrpt.dbInfo != null && nrpt.dbInfo instanceof QueryFileInfo) {
                queryParamSet = ((QueryFileInfo) nrpt.dbInfo).getInSet().getParameter();
            } else if (nrpt.dbInfo != null && nrpt.dbInfo instanceof IQueryFileInfo) {
                queryParamSet = ReportUtil.getInParam(nrpt.dbInfo);
            }
            if (queryParamSet != null) {
                for (int i = 0; i < queryParamSet.length; i++) {
                    if (!(queryParamSet[i] instanceof IQueryMultiValueInParam)) {
                        return false;
                    }
                }
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    private String getServletContext() throws Exception {
        // When either LCKey check holds, the value comes from OrganizerUtil. Otherwise a fixed
        // path is used.
        if (LCKey.isDashboard() || LCKey.isERES()) {
            return OrganizerUtil.getServletContext();
        }
        return "/ERES/servlet";
    }

    private int getReadFileID() {
        // Otherwise a fixed request id is sent to the file servlet.
        if (LCKey.isDashboard() || LCKey.isERES()) {
            return OrganizerUtil.getReadFileID();
        }
        return 58;
    }

    private byte[] loadReportFromDatabase(String fileName) {
        // Otherwise null, which makes run load the report from the file or the servlet.
        if (LCKey.isDashboard() || LCKey.isERES()) {
            return OrganizerUtil.loadReportFromDatabase(fileName);
        }
        return null;
    }
}
