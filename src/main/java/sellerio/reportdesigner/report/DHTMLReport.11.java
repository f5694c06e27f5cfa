package sellerio.reportdesigner.report;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.io.Writer;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import sellerio.common.util.internal.CloseUtils;
import sellerio.common.util.internal.FileInMemTable;
import sellerio.common.util.internal.HttpsIO;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.QbUtil;
import sellerio.reportdesigner.ReportElements.ReportCell;
import sellerio.reportdesigner.ReportElements.ReportColumn;
import sellerio.reportdesigner.ReportElements.ReportElement;
import sellerio.reportdesigner.ReportElements.ReportGrid;
import sellerio.reportdesigner.ReportElements.ReportImage;
import sellerio.reportdesigner.ReportElements.ReportSection;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.ReportElements.SubReportObject;
import sellerio.reportdesigner.util.CSSStyle;

public class DHTMLReport {
    private static final Logger LOGGER = Logger.getLogger(DHTMLReport.class.getName());
    protected int divnameCount = 0;
    protected double topMargin;
    protected double pageHeight = 0;
    protected double elementXPos = 0;
    protected double elementYPos = 0;
    protected Report report;
    protected int currentPageNumber = 1;
    protected Writer out;
    protected boolean checkTotalPageNumber = false;
    private Graphics offScreenGraphics = null;
    Hashtable<Font, FontMetrics> fontMetricsTable = new Hashtable<Font, FontMetrics>(10);
    boolean exportSpecificPage = false;
    int exportPage;
    boolean ddBytesSentToServlet = false;
    Hashtable<CSSStyle, String> styleTable = null;
    int styleCount = 0;
    boolean useExternalStyleSheet = false;
    private boolean useVML = false;

    /**
     * Send byte array of report to servlet for dynamic export.
     */
    private String doDynamicReportExport(byte[] barray, String fileName, String servletName) throws Exception {
        String servletDirectory = getServletDirectory();
        URLConnection servletConnection;

        LOGGER.finest("Connecting to servlet");
        if (report.isHttpsDynamicExport()) {
            String reportURL = "https://" + report.getHttpsServerName() + ":" + report.getHttpsServletRunnerPort() + servletDirectory + servletName;
            servletConnection = HttpsIO.openHttpsConnection(new URL(reportURL));
        } else {
            // Protocol and server name are joined as they are, so any separator between them must
            // already be part of one of the two fields.
            String reportURL = report.protocol + report.serverName + ":" + report.servletRunnerPort + servletDirectory + servletName;
            URL drilldownServlet = new URL(reportURL);
            servletConnection = drilldownServlet.openConnection();
        }
        LOGGER.finest("Connection created");

        QbUtil.setConnectTimeout(servletConnection, report.dynamicExportTimeout);
        servletConnection.setDoInput(true);
        servletConnection.setDoOutput(true);
        servletConnection.setUseCaches(false);
        servletConnection.setRequestProperty("Content-Type", "application/octet-stream");

        // Send file name and report bytes to servlet
        LOGGER.finest("Sending image to servlet");
        ObjectOutputStream outputToServlet = new ObjectOutputStream(servletConnection.getOutputStream());
        IOUtil.writeString(outputToServlet, fileName);
        outputToServlet.writeInt(barray.length);
        outputToServlet.write(barray);

        // Flush output buffer
        outputToServlet.flush();
        // The request body must be complete and the stream closed before getInputStream is called
        // to read the reply.
        outputToServlet.close();
        LOGGER.finest("Sent");

        BufferedReader inFromServlet = null;
        try {
            inFromServlet = new BufferedReader(new InputStreamReader(servletConnection.getInputStream()));
            String key = inFromServlet.readLine();
            LOGGER.finest("Key = " + key);
            return key;
        } finally {
            LOGGER.finest("Close");
            CloseUtils.close(inFromServlet);
        }
    }

    /**
     * Send reports that have drill-down assigned to them to servlets to create
     * copies of them on the server.
     */
    private void drilldownDynamicExport(Report report) throws Exception {
        if (report == null) {
            return;
        }

        if (report.currentNode != null) {
            for (int i = 0; i < report.currentNode.getChildCount(); i++) {
                DrillDownNode node = report.currentNode.getChildAt(i);

                LoadReport lr = new LoadReport();
                lr.setBackupDataUsed(true);
                lr.setRelativeDomainPath(node.getDomainPath());
                Report r = null;
                FileInMemTable subFilesTable = report.getSubFilesTable();
                lr.setSubFilesTable(subFilesTable);
                // A sub-files table whose top name is a PAK file, or that holds any entries, means
                // the report came from a PAK, so .rpt drill-down names are rewritten to their PAK
                // names before lookup.
                boolean isPAK = subFilesTable != null
                        && ((subFilesTable.getTopName() != null && SaveReport.isPAKFile(subFilesTable.getTopName())) || subFilesTable.size() > 0);
                if (SaveReport.isRPTFile(node.getFileName()) && isPAK) {
                    node.setFileName(SaveReport.getPakFileName(node.getFileName()));
                }

                // Bytes are taken first from the node, then from the sub-files table, and only
                // then from disk. A report that cannot be loaded is logged and skipped, not
                // rethrown.
                try {
                    if (node.getByteArray() != null) {
                        r = lr.loadReportFromByteArray(node.getByteArray());
                    } else if (subFilesTable != null && subFilesTable.containsKey(node.getFileName())) {
                        r = lr.loadReportFromByteArray(subFilesTable.get(node.getFileName()));
                    } else {
                        r = lr.loadReportFromFile(node.getFileName());
                    }
                } catch (Exception ex) {
                    LOGGER.log(Level.FINEST, "Cannot read report", ex);
                }

                if (r != null) {
                    // The node is exported first, and then its file names are copied onto the
                    // loaded report's children so the recursion below uses the same, possibly
                    // renamed, names. The loaded report needs at least as many children as the
                    // node.
                    drilldownDynamicExport(node);
                    for (int j = 0; j < node.getChildCount(); j++) {
                        r.currentNode.getChildAt(j).setFileName(node.getChildAt(j).getFileName());
                    }
                    drilldownDynamicExport(r);
                }
            }
        }

        // Sub-reports are walked as well, so drill-downs inside them are exported too.
        if (report.subReports != null && report.subReports.size() > 0) {
            Report[] subReport = report.getSubReportArray(true);
            for (Report element : subReport) {
                drilldownDynamicExport(element);
            }
        }
    }

    private void drilldownDynamicExport(DrillDownNode node) throws Exception {
        LOGGER.finest("Drill-down node: " + node.getFileName());
        // Node bytes fall back to the sub-files entry, then to the unpacked bytes, and may still
        // be null, in which case nothing is sent.
        if (node.getByteArray() == null) {
            if (report.getSubFilesTable() != null && report.getSubFilesTable().containsKey(node.getFileName())) {
                node.setByteArray(report.getSubFilesTable().get(node.getFileName()));
            } else {
                node.setByteArray(node.getNotPackedByteArray());
            }
        }

        if (node.getByteArray() != null) {
            FileInMemTable subFilesTable = report.getSubFilesTable();
            String currentNodeFileName = report.currentNode.getFileName(subFilesTable);
            // DrillDownReportServlet is called only when exporting from the root node, when there
            // is no root, or when the current node is the top entry of the sub-files table.
            if (report.rootNode == null || report.rootNode.getFileName(subFilesTable).equals(currentNodeFileName)
                    || (subFilesTable != null && subFilesTable.getTopName() != null && subFilesTable.getTopName().equals(currentNodeFileName))) {
                doDynamicReportExport(node.getByteArray(), node.getFileName(subFilesTable), "DrillDownReportServlet");
            }
            
            if (report.getDrillDownReportHashtable() != null
                    && (report.rootNode == null || report.rootNode.getFileName(report.getSubFilesTable()).equals(currentNodeFileName))) {
                report.getDrillDownReportHashtable().put(node.getFileName(), node.getByteArray());
            }

            // These two servlets are always called, so one node can cost up to three round trips.
            // An exception from any call leaves ddBytesSentToServlet unchanged.
            doDynamicReportExport(node.getByteArray(), node.getFileName(), "ParamReportGeneratorServlet");
            doDynamicReportExport(node.getByteArray(), node.getFileName(), "UnmappedParameterServlet");
            ddBytesSentToServlet = true;
        }
    }

    /**
     * Get the off screen graphics. If it hasn't been created, create it first.
     */
    protected Graphics getOffScreenGraphics() {
        if (offScreenGraphics == null) {
            offScreenGraphics = IOUtil.getOffScreenGraphics();
        }
        return offScreenGraphics;
    }

    /**
     * If the given font has had its metrics calculated, retrieve the saved
     * value. Otherwise, retrieve it from the off screen Graphics and save it.
     *
     * @param f font to get FontMetrics for
     * @return FontMetrics for given font
     */
    protected FontMetrics getFontMetrics(Font f) {
        // Keyed by Font, so equal fonts share one metrics lookup on the lazily created off-screen
        // Graphics.
        FontMetrics fm = fontMetricsTable.get(f);
        if (fm != null) {
            return fm;
        }

        fm = getOffScreenGraphics().getFontMetrics(f);
        fontMetricsTable.put(f, fm);
        return fm;
    }

    /**
     * Create the style table of all elements in the report.
     */
    protected void getStyleTable(Report report) {
        if (styleTable == null) {
            styleTable = new Hashtable<CSSStyle, String>();
        }
        // Class numbers are handed out in this traversal order, so reordering these calls renames
        // the generated CSS classes.
        getSectionStyles(report.getPageHeader());
        getSectionStyles(report.getReportHeader());

        Vector<ReportTable> reportTables = report.getReportTables();
        for (int i = 0; i < reportTables.size(); i++) {
            getTableStyles(reportTables.elementAt(i));
        }
        getSectionStyles(report.getReportFooter());
        getSectionStyles(report.getPageFooter());
    }

    private void getSectionStyles(ReportSection section) {
        // Only the first getCellCount entries of the data array are styled.
        int cellCt = section.getCellCount();
        ReportCell[] cells = section.getData();

        for (int i = 0; i < cellCt; i++) {
            getReportCellStyle(cells[i]);
        }

        for (int i = 0; i < section.getSectionCount(); i++) {
            try {
                // A failing nested section is logged and skipped so the rest of the styles are
                // still collected.
                getSectionStyles(section.getSection(i));
            } catch (Exception ex) {
                LOGGER.log(Level.FINEST, "Failed to get section styles", ex);
            }
        }
    }

    private void getTableStyles(ReportTable table) {
        getSectionStyles(table.getHeader());

        if (table instanceof ReportMultiSectionTable) {
            ReportMultiSectionTable mTable = (ReportMultiSectionTable) table;
            // dataFooter is indexed like dataHeader and must be at least as long.
            for (int i = 0; i < mTable.dataHeader.length; i++) {
                getSectionStyles(mTable.dataHeader[i]);
                getSectionStyles(mTable.dataFooter[i]);
            }
            getCellsStyles(mTable);
        } else {
            getCellsStyles(table);
        }

        getSectionStyles(table.getFooter());
    }

    private void getCellsStyles(ReportTable table) {
        ReportColumn[] col = table.getSortedVisibleColumns();
        for (ReportColumn element : col) {
            getReportCellStyle(element);
        }
        ReportImage[] sortedImages = table.getSortedImages();
        for (ReportImage image : sortedImages) {
            // Of the images, only grids get a style entry.
            if (image instanceof ReportGrid) {
                getReportCellStyle(image);
            }
        }
        SubReportObject[] subReports = table.getAllSubReports();
        for (SubReportObject subReport : subReports) {
            getReportCellStyle(subReport);
        }
    }

    /**
     * Get the style of a caption, column or table cell in report and
     * store it in the style table.
     */
    protected void getReportCellStyle(ReportElement elt) {
        if (elt instanceof SubReportObject) {
            try{
                // The sub-report's styles go into its own exporter. styleCount is then taken from
                // it so numbering here continues past the sub-report's classes. The sub-report
                // element itself still falls through and gets a style below.
                Report subReport = ((SubReportObject)elt).getSubReport(true, false, this.report.useBackupData, null).getReportInfo();
                subReport.setDHTMLViewerUsed(report.isDHTMLViewerUsed());
                DHTMLSubReport exportSubReport = new DHTMLSubReport(subReport, elementXPos + elt.getX(), elementYPos + elt.getY(),
                        elt.getWidth(), pageHeight, elt.getZ(), this);
                exportSubReport.getStyleTable(subReport);
                styleCount = exportSubReport.getStyleCount();
            } catch (Exception e){
                LOGGER.log(Level.FINE, "Can't get report cell style", e);
            }
        }

        CSSStyle style = new CSSStyle(elt);
        // Any rounded corner turns on VML output for the whole report.
        if (style.getRoundCornerRadius() > 0) {
            useVML = true;
        }

        // Equal styles share one class name, for example ".<sheet>_0", and only a new style
        // advances styleCount.
        if (!styleTable.containsKey(style)) {
            styleTable.put(style, "." + report.getInternalStyleSheetName() + "_" + styleCount++);
        }

        if (elt instanceof ReportColumn) {
            ReportColumn col = (ReportColumn) elt;
            if (!hasDualColor(col)) {
                return;
            }

            // The second style for dual coloring is built from the column's *2 font, colour,
            // background, style name and underline settings.
            CSSStyle newStyle = new CSSStyle(col);
            newStyle.setFont(col.getFont2());
            newStyle.setFontColor(col.getFontColor2());
            newStyle.setBgColor(col.getBgColor2());
            newStyle.setStyleName(col.getStyleName2());
            newStyle.setUnderline(col.isUnderline2());

            if (newStyle.getRoundCornerRadius() > 0) {
                useVML = true;
            }
            if (!styleTable.containsKey(newStyle)) {
                styleTable.put(newStyle, "." + report.getInternalStyleSheetName() + "_" + (styleCount++));
            }
        }
    }

    /**
     * Check for alternate row coloring, dual column coloring and column break
     * dual coloring.
     */
    protected boolean hasDualColor(ReportColumn col) {
        return (col.getAlternateRow() > 0) || (col.isDualColorOnRowBreak()) || (col.getDualColorColInfoIndex() != null && col.getDualColorColInfoCount() > 0);
    }

    /**
     * Get the CSS class name for the style of a report element.
     * Return null if <code>style</code> is null or has no name.
     */
    private String getStyleName(CSSStyle style) {
        if (style == null) {
            return null;
        }
        // With an external style sheet, the element's own non-empty style name wins over the
        // generated class.
        if (useExternalStyleSheet && style.getStyleName() != null && !style.getStyleName().equals("")) {
            return style.getStyleName();
        }
        if (styleTable != null && styleTable.containsKey(style)) {
            return getStyleName(styleTable.get(style));
        }
        return null;
    }

    /**
     * Strip the selector prefix ("#", "." or "div.") from a style selector.
     * Return null if <code>value</code> is empty or has no such prefix.
     */
    private String getStyleName(String value) {
        // For example, ".rpt_3" gives "rpt_3" and "DIV.x" gives "x". The "div." check ignores
        // case.
        if (value != null && value.length() > 0) {
            if (value.startsWith("#") || value.startsWith(".")) {
                return value.substring(1);
            } else if (value.toLowerCase().startsWith("div.")) {
                return value.substring(4);
            }
        }
        return null;
    }

    private boolean hasValidStyleName(CSSStyle style) {
        if (style == null) {
            return false;
        }
        // Unlike getStyleName(CSSStyle), the generated class is checked before the external style
        // name.
        if (styleTable != null && styleTable.containsKey(style) && getStyleName(styleTable.get(style)) != null) {
            return true;
        }

        if (useExternalStyleSheet) {
            return style.getStyleName() != null && !style.getStyleName().equals("");
        }

        return false;
    }

    private int replaceNegativeValueByZero(int value) {
        return value < 0 ? 0 : value;
    }

    /**
     * Write mark for section.
     *
     * @param section ReportSection In General, this will be an empty method
     */
    protected void writeSectionTag(ReportElement section) throws IOException {
    }

    private boolean exportThisPage() {
        // During the pass that counts total pages, no page is written.
        if (checkTotalPageNumber) {
            return false;
        }
        // Without a specific page, every page is exported.
        return !exportSpecificPage || (currentPageNumber == exportPage);
    }

    public void setWriter(Writer out) {
        this.out = out;
    }

    /**
     * write a bookmark for navigation use.
     */
    private void writeBookmark(String s) throws Exception {
        // divnameCount gives each bookmark a unique DivName id, and it is placed at the element's
        // y plus the top margin.
        out.write("<div id=\"DivName" + divnameCount + "\" style=\"position:absolute; top:" + QbUtil.toPixel_export(elementYPos + topMargin) + "px;\" >");
        // Escape the name so it cannot break out of the attribute
        String escapedName = String.valueOf(s).replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
        out.write("<a name=\"" + escapedName + "\">&nbsp</a>");
        out.write(writeCloseDivTag());
        divnameCount++;
    }

    public void startToGetData(ReportTable table) throws Exception {
    }
}
