package sellerio.reportdesigner.ReportAPI;
import java.awt.Frame;
import java.awt.Graphics;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.util.Properties;
import sellerio.common.client.ServerMessage;
import sellerio.common.param.HtmlParameterPageWriter;
import sellerio.common.param.ParameterPage;
import sellerio.common.util.IAlertable;
import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.IOUtil;
import sellerio.reportdesigner.ReportElements.ReportElement;
import sellerio.reportdesigner.ReportElements.SubReportObject;
import sellerio.reportdesigner.report.ColData;
import sellerio.reportdesigner.report.DrillDownNode;
import sellerio.reportdesigner.report.PrintReport;
import sellerio.reportdesigner.report.PrintUtil;
import sellerio.reportdesigner.report.ReloadReport;
import sellerio.reportdesigner.report.Report;
import sellerio.reportdesigner.report.ReportUI;
import sellerio.reportdesigner.util.IExportConstants;
import sellerio.reportdesigner.util.IExportThreadListener;
import sellerio.reportdesigner.util.IInputData;
import sellerio.reportdesigner.util.IQueryFileInfo;
import sellerio.reportdesigner.util.IReport;
import sellerio.reportdesigner.util.IReportPropertiesConstants;
import sellerio.reportdesigner.util.IReportTypeConstants;
import sellerio.reportdesigner.util.IRow;
import sellerio.reportdesigner.util.ISpreadSheetModel;

/**
 * Wraps a Report and delegates most calls to it. The report field is public and is replaced by
 * reloads, so callers should not keep an old reference. The root field marks the drill-down node
 * whose exports carry the current node.
 */
public class QbReport extends Object implements IReportTypeConstants, IExportConstants, IReportPropertiesConstants, IReport, IAlertable {
	public Report report;
	String subReportPath, drilldownPath, chartPath, imagePath;
	private ISpreadSheetModel spreadSheet;
	private DrillDownNode root = null;
    /**
     * Starts true and is cleared by getParamReport.
     */
    private boolean promptForParamValue = true;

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
        String saveAllDataStr = (String)prop.getProperty("saveAllData");
        String usrPassStr = (String)prop.getProperty("usrPass");
        String ownerPassStr = (String)prop.getProperty("ownerPass");
        String permissionStr = (String)prop.getProperty("permission");
        String javaScriptStr = (String)prop.getProperty("javaScript");
        String exportPageStr = (String)prop.getProperty("exportPage");
        String skipFormatTableStr = (String)prop.getProperty("skipFormatTable");
        String limitExcelCellSplitStr = (String)prop.getProperty("limit excel cell split");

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
        String saveAllDataStr = (String)prop.getProperty("saveAllData");
        String usrPassStr = (String)prop.getProperty("usrPass");
        String ownerPassStr = (String)prop.getProperty("ownerPass");
        String permissionStr = (String)prop.getProperty("permission");
        String javaScriptStr = (String)prop.getProperty("javaScript");
        String exportPageStr = (String)prop.getProperty("exportPage");
        String limitExcelCellSplitStr = (String)prop.getProperty("limit excel cell split");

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
        if((format == 1 || format == 8) && saveToNewFile) {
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
        export( 1, fstream );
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
        if ( report.sourceData == 0 && spreadSheet != null )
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

}
