/*
 * Renders a report as absolutely positioned HTML, mostly one div per cell, line, grid, image,
 * chart or barcode. Each element is placed from a running cursor (elementXPos, elementYPos, in
 * inches) that moves down section by section and row by row. exportDHTML runs exportDHTMLHelper
 * more than once: counting passes set checkTotalPageNumber, write into a StringWriter that is
 * thrown away, and record the page total and per-section page ranges, then init() resets the
 * cursor and counters before the pass whose output is kept. For multi-file output each finished
 * page goes to the ExportThread consumer, which writes queued byte arrays and barcodes in the
 * background and makes the producer wait when its memory budget is full. Sub-reports, rich text
 * and tables of contents run on their own threads and hand control back and forth through
 * wait/notify on a lock, with the div, image and barcode counters copied across at each handoff so
 * generated ids stay unique.
 */
package sellerio.reportdesigner.report;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import sellerio.common.client.FileInfo;
import sellerio.common.util.internal.QbUtil;
import sellerio.reportdesigner.ReportElements.FormattedRow;
import sellerio.reportdesigner.ReportElements.FormattedRowKey;
import sellerio.reportdesigner.ReportElements.ReportElement;
import sellerio.reportdesigner.ReportElements.ReportSection;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.util.CSSStyle;
import sellerio.reportdesigner.ReportElements.ReportCell;
import sellerio.reportdesigner.ReportElements.ReportColumn;
import sellerio.reportdesigner.ReportElements.ReportGrid;
import sellerio.reportdesigner.ReportElements.ReportImage;
import sellerio.reportdesigner.ReportElements.ReportLine;
import sellerio.reportdesigner.ReportElements.ReportRTFObject;
import sellerio.reportdesigner.ReportElements.SubReportObject;
import sellerio.reportdesigner.ReportElements.TableOfContents;
import java.awt.Color;
import java.io.IOException;
import sellerio.reportdesigner.ReportElements.ColumnWrap;
import sellerio.common.util.internal.ExportBarcode;
import sellerio.reportdesigner.ReportElements.Bookmark;
import sellerio.reportdesigner.ReportElements.ReportChartObject;
import sellerio.reportdesigner.ReportElements.ReportTableElement;
import sellerio.reportdesigner.ReportElements.ReportTreeTable;
import sellerio.reportdesigner.util.BarcodeFormat;
import sellerio.reportdesigner.util.internal.BarcodeUtil;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import sellerio.common.client.ServerMessage;
import sellerio.common.util.internal.ColorTable;
import sellerio.reportdesigner.ReportElements.ReportDocument;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import sellerio.common.util.internal.DataType;
import sellerio.reportdesigner.ReportElements.ColumnBreakColumn;
import sellerio.reportdesigner.util.HTMLBlock;
import java.util.Enumeration;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.LanguageEncoder;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.net.URLConnection;
import sellerio.common.util.internal.CloseUtils;
import sellerio.common.util.internal.HttpsIO;
import sellerio.common.util.internal.FileInMemTable;

public class DHTMLReport {

    private static final Logger LOGGER = Logger.getLogger(DHTMLReport.class.getName());

    public static final int SINGLE_BORDER_THICKNESS_MODIFIER = 1;
    public static final int DOUBLE_BORDER_THICKNESS_MODIFIER = 3;
    public static final String BORDER_STYLE_DOUBLE = "double";
    /**
     * Indexed directly by an element's align code (0 center, 1 left, 2 right) in writeAlignment,
     * writeImage, writeChart and writeStyle, so a code outside 0..2 throws
     * ArrayIndexOutOfBoundsException.
     */
    protected static final String[] ALIGN = {"center", "left", "right"};
    /**
     * Indexed directly by an element's vertical align code (0 middle, 1 top, 2 bottom, 3
     * baseline); writeText treats codes 0 and 2 specially when it computes vertical offsets.
     */
    protected static final String[] VALIGN = {"middle", "top", "bottom", "baseline"};
    /**
     * imageCount, divnameCount and barcodeCount number exported image files, div ids and barcode
     * files. init() resets them before every pass, and the sub-report, TOC and RTF exporters
     * receive and return them at each handoff so numbering continues across nested output.
     */
    protected int imageCount = 0;
    /**
     * File-name prefix for exported images: the absolute export path without its extension plus an
     * underscore, or the relative TEMPIMG_ prefix when no file name is given.
     */
    protected String imageName = null;
    protected int divnameCount = 0;
    protected int barcodeCount = 0;
    /**
     * Margins in inches read from the report by init(). leftMargin may be widened there to make
     * room for the expand/collapse icons, so it can differ from report.getLeftMargin().
     */
    protected double leftMargin;
    protected double rightMargin;
    protected double topMargin;
    protected double bottomMargin;
    /**
     * Static, so one value is shared by every instance. init() keeps the current value for
     * single-file pagination and sets it to 0 otherwise; page offsets in single-file mode subtract
     * it from the page height.
     */
    protected static double browserMargin = 0.4;
    /**
     * Height in inches of the navigation links block. getY adds it to every element in multi-page
     * mode, so page content starts below the links.
     */
    protected double linksHeight = 0;
    /**
     * Usable body height of one page in inches: page height minus top and bottom margins, the
     * browser margin and the page footer height. exportDHTML computes it before the first pass.
     */
    protected double pageHeight = 0;
    /**
     * Height of the page header written last. pageBreak does nothing while the cursor has not yet
     * moved past it, so a page never breaks with only its header on it.
     */
    protected double pageHeaderHeight = 0;
    /**
     * Width used for section background divs. The constructor reads it from the report, and
     * exportDHTML multiplies it by the section count.
     */
    protected double maxWidthOfSections = 0;
    /**
     * Vertical space in inches added to the cursor after the drill-down parameter form is written.
     */
    protected double formsHeight = QbUtil.toInch_export(200);
    /**
     * elementXPos and elementYPos form the cursor in inches, before margins; getX and getY add the
     * margins. In multi-file mode elementYPos restarts at 0 on each new file. In single-file
     * pagination it keeps growing, and page n starts at (page height - browser margin) * (n - 1).
     */
    protected double elementXPos = 0;
    protected double elementYPos = 0;
    /**
     * Largest bottom edge in pixels written so far, updated by writePosition. exportDHTML reports
     * it as the total HTML height.
     */
    protected int maxYPos = 0;
    protected Report report;
    protected int fontFraction = 4;
    protected String lastFileName = null;
    protected String prefix = null;
    protected String originalFileName = null;
    /**
     * sectionList and tableList are parallel vectors of repeating header sections and the tables
     * they belong to. writeRepeatSection redraws them after every page break.
     */
    private Vector<ReportSection> sectionList = null;
    private Vector<ReportTable> tableList = null;
    /**
     * Absolute page number of the page being written. It starts at 1 each pass, and after a
     * counting pass it equals the page total.
     */
    protected int currentPageNumber = 1;
    protected int totalPageNumber = 1;
    protected int totalSections = 1;
    /**
     * hTable is the first report table and fTable the last; page headers and page footers are
     * formatted against them.
     */
    protected ReportTable hTable = null;
    protected ReportTable fTable = null;
    /**
     * Current output. It is swapped for a private StringWriter during counting passes, for pages
     * not being exported, and while slider sections and tables are buffered for wrapping.
     */
    protected Writer out;
    protected static final String evalText = "Evaluation copy by Sample Vendor Co.";
    protected static final String contactText = "Please contact sales@vendor.example for purchasing information.";
    /**
     * When set, any page break throws. A caller can use it to find out whether content fits
     * without actually paginating.
     */
    protected boolean checkVisibility = false;
    /**
     * Column-wrap state: columnWrapCount is the number of extra columns to the right,
     * columnWrapWidth is the width of one column, columnWrapInitialRow and columnWrapDisplayRow
     * count rows per column block, and lastDrawCol is the last column used during counting.
     */
    protected int columnWrapCount = 0;
    protected int columnWrapInitialRow = 0;
    protected int columnWrapDisplayRow = 0;
    protected int lastDrawCol = 0;
    protected double columnWrapWidth = 0;
    protected boolean doColumnWrap = false;
    /**
     * wrapInfo[0] is the index of the wrap column being filled, wrapInfo[1] is the Y where the
     * columns of the current band start, and wrapInfo[2] is the Y reached by the previous column.
     */
    double[] wrapInfo;
    /**
     * Lowest Y reached across all wrap columns. After a wrapped table the cursor jumps there so
     * the next content does not overlap a longer column.
     */
    double curMaxY;
    /**
     * rowCount counts rows written across the tables of a pass. totalRowCount, set only when
     * wrapping, lets non-paginated output split rows evenly between wrap columns.
     */
    int rowCount;
    int totalRowCount;
    protected ReportUI reportUI = null;
    protected ReportGraphics reportGraphics = null;
    /**
     * Counting mode. Layout, page breaks and bookmark registration run as usual, but the writers
     * skip their HTML and the page files are not produced.
     */
    protected boolean checkTotalPageNumber = false;
    protected ExportThread exportThread = null;
    /**
     * Stack of sub-table indexes from the top table to the group being written, e.g. [0, 2] for
     * the third group inside the first. It keys per-group section data, formatted rows, TOC
     * entries and page-number segments.
     */
    protected Vector<Integer> treeStructure = null;
    /**
     * rowElements holds the extra elements of the current row, taken from its FormattedRow. rows
     * holds the precomputed rows of the table being written, keyed by row index and tree level.
     */
    protected Vector<ReportElement> rowElements = null;
    protected Hashtable<FormattedRowKey, FormattedRow> rows = null;
    /**
     * Number of page breaks since it was last cleared. The fit-group-on-page check clears it, runs
     * a simulation, and reads it to see whether the group crossed a page.
     */
    protected int pagebreaks = 0;
    /**
     * Set while a group is written only to measure it. Output and table-id numbering are
     * suppressed, and the cursor is restored afterwards.
     */
    protected boolean checkFitGroupOnPage = false;
    /**
     * Becomes true once any section resets page numbering. From then on getPage and
     * getTotalPageNumber read segment-relative numbers from pageLookup.
     */
    protected boolean resetPageNumber = false;
    /**
     * Page number within the current numbering segment. It restarts at 1 when a reset-page-number
     * section starts a page.
     */
    protected int currentPage = 1;
    /**
     * Maps a group's tree key to its page count. It only detects a repeated record for the same
     * group, so the parallel vectors below can replace the previous entry.
     */
    protected Hashtable<String, Integer> sectionTotalPagesTable = null;
    protected String treeCopy = "";
    protected boolean populateTable = true;
    /**
     * Absolute page on which the current numbering segment began. It is stored with each segment
     * record.
     */
    protected int savedStartPage = 1;
    protected Vector<Integer> sectionTotalPages = null;
    protected Vector<Integer> sectionStartPage = null;
    /**
     * Absolute page number mapped to {page within segment, pages in segment};
     * populatePageLookupTable builds it after a counting pass.
     */
    protected Hashtable<Integer, int[]> pageLookup = null;
    private Graphics offScreenGraphics = null;
    /**
     * Cache of FontMetrics per Font, so measuring text does not query the off-screen Graphics
     * again for a font already seen.
     */
    Hashtable<Font, FontMetrics> fontMetricsTable = new Hashtable<>(10);
    /**
     * Values and colour flags of the previous row. resizeTable compares them to decide when dual
     * colouring on column change switches colour.
     */
    Object[] previousRowValue;
    boolean[] previousRowIsBGColor2;
    /**
     * Set after the first pass, so the dual-colour flags computed in that pass are not recomputed
     * in later passes.
     */
    boolean calculated = false;
    boolean exportSpecificPage = false;
    int exportPage;
    OutputStream outStream;
    long exportTime = 0;
    /**
     * Set once the drill-down reports have been sent to the servlets, or a key generator made
     * sending unnecessary, so later passes and links do not upload them again.
     */
    boolean ddBytesSentToServlet = false;
    /**
     * CSSStyle to selector name, e.g. ".rptStyle_3". getStyleTable fills it, writeStyleSheet emits
     * it, and openDivTag and writeText use the names as classes.
     */
    Hashtable<CSSStyle, String> styleTable = null;
    int styleCount = 0;
    boolean useExternalStyleSheet = false;
    /**
     * True while repeating headers are redrawn after a break, so their own print-on-new-page
     * setting does not trigger another break.
     */
    boolean isWriteRepeatSection = false;
    /**
     * Makes pageBreak2 break even when the next content would still fit. Callers set it only
     * around a single pageBreak call.
     */
    boolean forcePageBreak = false;
    boolean drawBeforeExport = false;
    boolean isTableFormatted = false;
    boolean titleAdjusted = false;
    /**
     * Height in inches of the last data cell written. A TOC entry whose group starts with less
     * room than this is numbered for the next page.
     */
    double tableDataCellHeight = 0.3;// inch

    /**
     * Both flags remember, for TOC page numbering, that a section starting a new page was seen and
     * whether it skips its first value.
     */
    boolean printOnNewPageForToc = false;
    boolean skipFirstValueForToc = false;
    /**
     * Lock objects that the main thread is waiting on, or handing off through. The single-page
     * export wakes all of them when it stops early.
     */
    Vector<Object> lockObjects = null;
    /**
     * Rows written since the last page break. A table's print-on-new-page rule is tested against
     * it.
     */
    int pageBreakRowCount = 0;
    boolean skipFormatTable = false;
    /**
     * Added to every z-index, so elements stack above background divs written at this offset.
     */
    protected int zIndexOffset = 0;
    /**
     * Expand/collapse mode. Tables and sections are wrapped in relative divs with ids, toggle
     * icons are drawn in the left margin, and head scripts hide collapsed levels.
     */
    protected boolean isSliderFeature = true;
    /**
     * Next number for slider table ids. Only real passes advance it, not fit-group simulations.
     */
    private int tblDivCount = 0;
    /**
     * Each nesting level needs this many pixels of left margin for its toggle icon.
     */
    private static final int iconWidth = 15; // pixels per expand/collapse level
    private boolean expandAll = false;
    /**
     * Levels up to and including this index start expanded; -1 leaves only expandAll to decide.
     */
    private int expandToGroupLevel = -1;
    protected int reportIndex = 0;
    protected String rptName = "MAIN";
    private static final String SLIDER_PREFIX = "SLIDER_";
    protected String ieStyleString = "";
    private boolean useVML = false;

    /**
     * The report must already hold at least one report table, because init() reads the first one.
     * rptName is replaced by the report's script name when one is set, which keeps slider ids of
     * several reports on one page apart.
     */
    public DHTMLReport(Report report) {
        this.report = report;
        drawBeforeExport = report.drawBeforeDisplay;
        if (report.getExpandAndCollapseScriptName() != null) {
            rptName = report.getExpandAndCollapseScriptName();
        }
        maxWidthOfSections = report.getMaxWidthOfSections();
        init();
    }

    /**
     * With skipFormatTable set, formatTable() marks the table as formatted without calling
     * report.formatTable().
     */
    public DHTMLReport(Report report, boolean skipFormatTable) {
        this(report);
        this.skipFormatTable = skipFormatTable;
    }

    /**
     * Resets per-pass state. It runs from the constructor and again before each later pass,
     * because a counting pass leaves the cursor, page numbers, counters and tree stack at their
     * end values.
     */
    private void init() {
        imageCount = 0;
        divnameCount = 0;
        barcodeCount = 0;
        tblDivCount = 0;
        // Only the first table is inspected to size the icon margin, which makes that table's
        // level count the depth the icons are sized for.
        ReportTable tbl = report.getReportTables().elementAt(0);
        leftMargin = report.getLeftMargin();
        isSliderFeature = report.isExpandAndCollapseEnabled() && report.isExpandAndCollapseSupported();
        if (isSliderFeature) {
            // widen the left margin so the expand/collapse icons of every level fit
            int maxLevelCount = getLevelCount(tbl);
            // Example: 3 levels need 45 px. If the left margin converts to fewer pixels than that,
            // it becomes 48 px converted back to inches, 3 px more than the icons.
            if (maxLevelCount * iconWidth > QbUtil.toPixel_export(leftMargin)) {
                leftMargin = QbUtil.toInch_export((maxLevelCount * iconWidth) + 3);
            }
        }
        rightMargin = report.getRightMargin();
        topMargin = report.getTopMargin();
        bottomMargin = report.getBottomMargin();

        linksHeight = 0;
        elementXPos = 0;
        elementYPos = 0;
        maxYPos = 0;
        currentPageNumber = 1;
        treeCopy = "";
        currentPage = 1;
        totalSections = 1;
        savedStartPage = 1;
        treeStructure = new Vector<>();
        // Any external style sheet name switches class lookup in getStyleName to the styles' own
        // names.
        useExternalStyleSheet = report.getExternalStyleSheetName() != null;
        isWriteRepeatSection = false;
        
        // Files recorded by earlier passes are dropped, so the list describes what this pass
        // exports.
        report.exportedFiles = new Vector<>();
        setBrowserMargin(report.isExportToSingleWPagination() ? browserMargin : 0.0);
        // Creates the off-screen Graphics on first use. Text measuring needs it before any pass
        // runs.
        getOffScreenGraphics();
        pageBreakRowCount = 0;
    }

    /**
     * exportDHTML
     * @param outstream OutputStream
     * @param filename String
     * @throws Exception
     * @return boolean
     */
    public boolean exportDHTML(OutputStream outstream, String filename) throws Exception {
        // Picks one of three pass plans by export mode; every plan ends with init() and a pass
        // whose output is kept. Any exception is logged and reported to the caller as false, not
        // rethrown.
        try {
            // Expand settings are read here, not in init(), so they stay the same across all
            // passes of one export.
            expandAll = report.isDefaultToExpandAll();
            expandToGroupLevel = report.getExpandGroupLevelTo();
            if (styleTable == null) {
                getStyleTable(report);
            }
            long totalTime = System.currentTimeMillis();
            // Without a file name, images get the relative TEMPIMG_ prefix. Multi-page export
            // needs a name to build page file names, so it is rejected instead.
            if (filename == null) {
                imageName = "TEMPIMG_";
                if (report.isExportToMultiPages()) {
                    throw new Exception("In order to export to multiple pages, you have to specify the file name");
                }
            } else {
                // Example: for "/tmp/rpt.html" the image prefix becomes "/tmp/rpt_", and images
                // are written as "/tmp/rpt_0.<ext>", "/tmp/rpt_1.<ext>" and so on.
                prefix = Report.getPrefixFileName(filename);
                originalFileName = Report.getFullName(filename, getExtension());
                lastFileName = Report.getFullName(prefix + "_LAST", getExtension());
                imageName = new FileInfo(originalFileName).getAbsolutePath();
                int i = imageName.lastIndexOf('.');
                if (i >= 0) {
                    imageName = imageName.substring(0, i);
                }
                imageName = imageName + "_";
            }
            long newReportUI = System.currentTimeMillis();

            // ReportUI supplies the ReportGraphics used for measuring, and pre-calculates how many
            // sections sit side by side; a table it formats is not formatted again.
            reportUI = new ReportUI(report, getOffScreenGraphics(), false);
            boolean formatted = reportUI.preCalcTotalSections();
            if (formatted) {
                isTableFormatted = true;
            }
            totalSections = reportUI.getTotalSections();
            // Example: sections 7.5 inches wide and a section count of 2 give background divs 15
            // inches wide.
            maxWidthOfSections *= totalSections;
            reportGraphics = reportUI.getReportGraphics();
            LOGGER.finest("New report UI: " + (System.currentTimeMillis() - newReportUI) / 1000.0);

            // Example: an 11 in page with 0.5 in top and bottom margins, browser margin 0.4 and a
            // 0.6 in footer leaves 11 - 0.5 - 0.5 - 0.4 - 0.6 = 9.0 in of body. The footer is
            // measured against the last table, the one it is written with.
            pageHeight = report.getPageHeight() - topMargin - bottomMargin - getBrowserMargin()
                    - (hasNoData(report.getPageFooter()) ? 0
                    : resizeSection(reportGraphics, report.getPageFooter(), report.getReportTables().elementAt(report.getReportTables().size() - 1)).getHeight());
            if (report.isExportToSingleWPagination()) {
                // first pass into a buffer to count the pages
                out = new StringWriter();
                checkTotalPageNumber = true;
                exportDHTML();
                totalPageNumber = currentPageNumber;
                populatePageLookupTable();

                // With a table of contents, another discarded pass is run after init(), using the
                // bookmarks recorded by the first pass.
                if (report.isTocEnabled()) {
                    init();
                    out = new StringWriter();
                    exportDHTML();
                }
                init();
                checkTotalPageNumber = false;
                // Keeps addSectionTotalPagesTableEntry from recording segments again in the final
                // pass; populatePageLookupTable has already consumed them.
                populateTable = false;
                if (report.getExportEncoding() != null) {
                    // The PrintWriter auto-flushes. Without an export encoding, the platform
                    // default charset is used.
                    out = new PrintWriter(new OutputStreamWriter(outstream, report.getExportEncoding()), true);
                } else {
                    out = new PrintWriter(outstream, true);
                }
                return exportDHTML();
            } else if (report.isExportToMultiPages() && filename != null) {
                //first export and count how many pages
                long checkTotalPages = System.currentTimeMillis();
                // Even the final pass writes into a StringWriter here. Each page is saved to its
                // own file by closeCurrentFileOutput, and the last page by exportDHTMLHelper, so
                // outstream receives nothing.
                out = new StringWriter();
                checkTotalPageNumber = true;
                exportDHTML();

                if (report.isTocEnabled()) {
                    init();
                    out = new StringWriter();
                    exportDHTML();
                }
                totalPageNumber = currentPageNumber;
                populatePageLookupTable();
                LOGGER.finest("Cal total pages: " + (System.currentTimeMillis() - checkTotalPages) / 1000.0);
                LOGGER.finest("Total page number: " + totalPageNumber);
                //Refresh report
                init();
                checkTotalPageNumber = false;
                populateTable = false;
                //Then export!
                out = new StringWriter();
                boolean result = exportDHTML();
                LOGGER.finest("Total time: " + (System.currentTimeMillis() - totalTime) / 1000.0);
                return result;
            } else {
                // Forces formatTable in the single pass even when the report was drawn before
                // display.
                drawBeforeExport = false;
                checkTotalPageNumber = false;
                // A TOC without groups needs bookmark page numbers before it is printed, so one
                // discarded pass collects them first.
                if (report.isTocEnabled() && !report.getTableOfContentsObject().isUseGroups()) {
                    out = new StringWriter();
                    exportDHTML();
                    init();
                }
                if (report.getExportEncoding() != null) {
                    out = new PrintWriter(new OutputStreamWriter(outstream, report.getExportEncoding()), true);
                } else {
                    out = new PrintWriter(outstream, true);
                }
                return exportDHTML();
            }
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Failed to export to DHTML", ex);
            return false;
        }
    }

    /**
     * Export one page to DHTML
     */
    public boolean exportDHTML(OutputStream outstream, String filename, int exportPage) throws Exception {
        // no expand and collapse for single page export
        isSliderFeature = false;
        // Uses the report's left margin as is, without the widening init() applies for
        // expand/collapse icons.
        leftMargin = report.getLeftMargin();

        if (styleTable == null) {
            getStyleTable(report);
        }
        if (filename == null) {
            imageName = "TEMPIMG_";
        } else {
            prefix = Report.getPrefixFileName(filename);
            originalFileName = Report.getFullName(filename, getExtension());
            lastFileName = Report.getFullName(prefix + "_LAST", getExtension());
            imageName = new FileInfo(originalFileName).getAbsolutePath();
            int i = imageName.lastIndexOf('.');
            if (i >= 0) {
                imageName = imageName.substring(0, i);
            }
            imageName = imageName + "_";
        }
        reportUI = new ReportUI(report, getOffScreenGraphics(), false);
        reportGraphics = reportUI.getReportGraphics();
        // Same body-height formula as in exportDHTML(OutputStream, String).
        pageHeight = report.getPageHeight() - topMargin - bottomMargin - getBrowserMargin()
                - (hasNoData(report.getPageFooter()) ? 0
                : resizeSection(reportGraphics, report.getPageFooter(), report.getReportTables().elementAt(report.getReportTables().size() - 1)).getHeight());
        // first pass into a buffer to calculate the total pages
        out = new StringWriter();
        checkTotalPageNumber = true;
        // Locks that the main thread waits on are collected here, so that stopping after the
        // requested page can wake every thread still parked on one.
        lockObjects = new Vector<>();

        exportDHTML();
        totalPageNumber = currentPageNumber;
        populatePageLookupTable();

        init();
        checkTotalPageNumber = false;
        populateTable = false;
        // From here on, writeTableDataElement, formatCell calls and startNewFileOutput only
        // produce output for this.exportPage.
        exportSpecificPage = true;

        // pages below 1 select the last page; pages past the end are clamped
        if (exportPage < 1) {
            this.exportPage = totalPageNumber;
        } else if (exportPage > totalPageNumber) {
            this.exportPage = totalPageNumber;
        } else {
            this.exportPage = exportPage;
        }

        // Kept so startNewFileOutput can switch from a throwaway buffer to the real stream when
        // pagination reaches the requested page.
        outStream = outstream;

        // Page 1 is written straight to the stream. Any other page first renders the earlier pages
        // into a buffer that is thrown away.
        if (this.exportPage == 1) {
            if (report.getExportEncoding() != null) {
                out = new PrintWriter(new OutputStreamWriter(outstream, report.getExportEncoding()), true);
            } else {
                out = new PrintWriter(outstream, true);
            }
        } else {
            out = new StringWriter();
        }
        // startNewFileOutput throws FinishedSpecificPageException when pagination moves past the
        // requested page. The catch treats that as success and notifies every recorded lock, so
        // helper threads still waiting are released.
        try {
            return exportDHTML();
        } catch (FinishedSpecificPageException e) {
            LOGGER.log(Level.FINEST, "DHTMLReport - Finished Specific Page Export", e);
            if (lockObjects != null) {
                for (int i = 0; i < lockObjects.size(); i++) {
                    Object obj = lockObjects.elementAt(i);
                    if (obj != null) {
                        synchronized (obj) {
                            obj.notifyAll();
                        }
                    }
                    LOGGER.finest("UNLOCK OBJECT[" + i + "]");
                }
            }
            return true;
        }

    }

    /**
     * Builds pageLookup from the parallel vectors sectionTotalPages and sectionStartPage that
     * addSectionTotalPagesTableEntry filled during a counting pass. It returns without a table
     * when they are missing, empty or of different lengths. The vectors are consumed: entries are
     * removed as their start page is reached.
     */
    protected void populatePageLookupTable() {
        if (sectionTotalPages == null || sectionStartPage == null
                || sectionTotalPages.size() != sectionStartPage.size()
                || sectionTotalPages.size() == 0) {
            return;
        }
        // a section starting on the same page as the following section
        // takes over the total pages of that following section
        int count = sectionTotalPages.size();
        int lastSectionTotalPages = sectionTotalPages.elementAt(count - 1).intValue();
        int lastSectionStartPage = sectionStartPage.elementAt(count - 1).intValue();
        // Walks backwards so a section can take over a total already copied into the section after
        // it. Example: starts [1, 4, 4] and totals [3, 2, 5] become totals [3, 5, 5], because the
        // second section shares page 4 with the third.
        for (int i = count - 2; i >= 0; i--) {
            int nextSectionStartPage = sectionStartPage.elementAt(i).intValue();
            if (nextSectionStartPage == lastSectionStartPage) {
                sectionTotalPages.setElementAt(lastSectionTotalPages, i);
            }
            lastSectionTotalPages = sectionTotalPages.elementAt(i).intValue();
            lastSectionStartPage = sectionStartPage.elementAt(i).intValue();
        }

        // generating lookup table: page -> {page within section, section total pages}
        pageLookup = new Hashtable<>();
        int nextStartPage = sectionStartPage.elementAt(0).intValue();
        int nextTotalPages = sectionTotalPages.elementAt(0).intValue();
        // Example: starts [3], totals [2], 5 pages. Pages 1 and 2 map to {1,1} and {2,2}, page 3
        // to {1,2}, page 4 to {2,2}. Page 5 lies past the last segment and gets no entry, so
        // getPage falls back to the absolute number there.
        for (int i = 1; i <= totalPageNumber; i++) {
            if (i < nextStartPage)
            {
                pageLookup.put(i, new int[]{i, i});
            } else if (i == nextStartPage) {
                // Taking the head of both vectors consumes this segment, so the next branch
                // compares against the following segment's start page.
                nextTotalPages = sectionTotalPages.remove(0).intValue();
                nextStartPage = sectionStartPage.remove(0).intValue();

                boolean flag = false; // whether any page of the section was added
                for (int j = 1; j <= nextTotalPages; j++) {
                    pageLookup.put(i, new int[]{j, nextTotalPages});
                    flag = true;
                    i++;
                }

                if (sectionTotalPages.size() > 0) {
                    nextTotalPages = sectionTotalPages.elementAt(0).intValue();
                    nextStartPage = sectionStartPage.elementAt(0).intValue();
                }
                // The inner loop already moved i one page past the segment, and the outer loop
                // will add one more, so stepping back keeps the first page after the segment from
                // being skipped.
                if (flag) {
                    i--;
                }
            }
        }
    }

    /**
     * Runs one export pass and records the total size of the report in pixels.
     */
    protected boolean exportDHTML() throws Exception {
        // A fresh consumer thread is started for every pass. Files queued by
        // closeCurrentFileOutput and writeBarcode are written while the pass runs, and finish()
        // followed by join() makes the pass wait until that queue is drained.
        exportThread = new ExportThread();
        try {
            exportThread.start();
            exportTime = System.currentTimeMillis();
            boolean ret = exportDHTMLHelper();
            exportThread.finish();
            exportThread.join();
            // From now on resizeTable keeps the dual-colour flags computed in this first pass
            // instead of recomputing them.
            calculated = true;
            // The cursor's bottom in pixels can exceed maxYPos when the last content advanced the
            // cursor without placing elements, for example with empty space or footers.
            int tmpH = QbUtil.toPixel_export(topMargin) + QbUtil.toPixel_export(elementYPos);
            if (tmpH > maxYPos) {
                maxYPos = tmpH;
            }
            report.setTotalHInPixelForDHTML(maxYPos);
            // Example: left margin 48 px, minimum report width 720 px and 2 extra wrap columns
            // give 48 + 3 * 720 = 2208 px.
            setColumnWrap();
            if (columnWrapCount > 0) {
                report.setTotalWInPixelForDHTML(QbUtil.toPixel_export(leftMargin) + (columnWrapCount + 1) * QbUtil.toPixel_export(report.getMinWidth()));
            } else {
                report.setTotalWInPixelForDHTML(QbUtil.toPixel_export(leftMargin) + QbUtil.toPixel_export(report.getMinWidth()));
            }
            return ret;
        } catch (Exception ex) {
            LOGGER.log(Level.FINEST, "DHTML export failed", ex);
            // Discards whatever is still queued and stops the consumer before the exception is
            // rethrown, so no thread is left waiting.
            exportThread.kill();
            throw ex;
        }
    }

	
	/**
	 * Writes one complete pass: head, optional links and container div, optional drill-down form,
	 * page header, report header, each report table in order, report footer, page footer and
	 * closing tags. Counting and fit-group passes run the same calls while the writers skip
	 * output, so the cursor and page numbers advance as they will in the pass that is kept.
	 */
	protected boolean exportDHTMLHelper() throws Exception {
		ReportTable table = null;
		// formatTable guards itself, so this call formats at most once per exporter even though it
		// runs in every counting pass.
		if (checkTotalPageNumber || !(drawBeforeExport) ) {
			formatTable();
		}
		Vector<ReportTable> vec = report.getReportTables();
		if (vec.size() > 0)
			table = vec.elementAt(0);
		else
			throw new Exception("The report does not contain any table. Please check and try again later.");
		hTable = vec.elementAt(0);
		fTable = vec.elementAt(vec.size() - 1);
		// Drill-down reports are uploaded once per exporter. With a key generator nothing is
		// uploaded; the flag is set so forms and links use keys.
		if (report.isDynamicExport() && (!ddBytesSentToServlet)) { //Do not execute if previously sent to the servlet
			//check if passing drilldown by key
			if (report.getDynamicReportKeyGenerator() != null ) {
				ddBytesSentToServlet = true;
			} else {
				drilldownDynamicExport(report);	
			}
			
		}
		writeHeadTag();
		writeWaterMark("Evaluation copy by Acme Reporting Co.", true);
		if (report.isExportToMultiPages())
			writeLinks(true);
		writeReportContainerDiv(true);
		
		// When a parameter form was written, the report body starts below the space reserved for
		// it.
		if (writeForm()) {
			elementYPos += formsHeight;
		}
		
		if (isSliderFeature) {
			// Slider sections are relatively positioned, so these spacer divs reproduce the top
			// margins that getY would otherwise add to absolute positions.
			out.write("<div id=\"EMPTY_SPACE\" style=\"position:relative; height:" + QbUtil.toPixel_export(topMargin) + "px\">" + writeCloseDivTag());
			
			if (report.getDHTMLTopMargin() > 0) {
				out.write("<div id=\"EMPTY_SPACE2\" style=\"position:relative; height:" + QbUtil.toPixel_export(report.getDHTMLTopMargin()) + "px\">" + writeCloseDivTag()); // create an empty space
			}
		}
		
		// see if there is an initialize report error
		if (report.getInitializeReportError() != null) {
			// An initialisation error replaces the whole body with an error section; no tables or
			// headers are written.
			writeSection(ReportUI.createErrorSection(getPageWidth(), pageHeight, report.getInitializeReportError()), table);
		} else {
			startToGetData(table);
			pageHeaderHeight = writeSection(report.getPageHeader(), table); // write pageHeader
			writeSection(report.getReportHeader(), table); // write reportheader
			for (int i = 0; i < vec.size(); i++) {
				/* handle multiple reporttables */
				table = vec.elementAt(i);
				initRepeatSection();
				setColumnWrap();
				// Each table starts in wrap column 0 at the current Y; both the band start and the
				// previous column's bottom are the current cursor.
				wrapInfo = new double[] { 0, elementYPos, elementYPos };
				if (doColumnWrap)
					totalRowCount = table.getRowCount();
				rowCount = 0;
				writeReportTable(table); // write the report table
				// After a wrapped table the cursor moves to the bottom of its longest column, not
				// of the last one filled.
				if (doColumnWrap && elementYPos < curMaxY)
					elementYPos = curMaxY;
				resetColumnWrap();
			}
			// Summary, columnar, cross-tab and master/details exporters pass their aggregation
			// columns so report-footer totals are formatted from them.
			if (this instanceof DHTMLReportSummary) {
				writeSection(report.getReportFooter(), fTable, ((DHTMLReportSummary) this).footerAggCol,
						((DHTMLReportSummary) this).footerResCol);
			} else if (this instanceof DHTMLReportColumnar) {
				writeSection(report.getReportFooter(), fTable, ((DHTMLReportColumnar) this).footerAggCol,
						((DHTMLReportColumnar) this).footerResCol);
			} else if (this instanceof DHTMLReportCrossTab) {
				writeSection(report.getReportFooter(), fTable, ((DHTMLReportCrossTab) this).footerAggCol,
						((DHTMLReportCrossTab) this).footerResCol);
			} else if (this instanceof DHTMLReportMasterDetails) {
				writeSection(report.getReportFooter(), fTable, ((DHTMLReportMasterDetails) this).footerAggCol,
						((DHTMLReportMasterDetails) this).footerResCol);
			} else
				writeSection(report.getReportFooter(), fTable); // write reportfooter
			
			if (report.isExportToMultiPages())
				elementYPos = pageHeight;
			if (report.isExportToSingleWPagination()) {
				// Example: page height 11, browser margin 0.4, on page 3 with a 9 in body gives
				// (11 - 0.4) * 2 + 9 = 30.2. The footer is placed at the bottom of the current
				// page's body.
				elementYPos = (report.getPageHeight() - getBrowserMargin()) * (currentPageNumber - 1) + pageHeight;
			}
			// checkPageBreak is false, so the footer is never pushed to a new page.
			writeSection(report.getPageFooter(), fTable, false); // write pagefooter
		}
		writeWaterMark("Please contact sales@acme-reporting.example for purchasing information.", false);
		writeReportContainerDiv(false);
		if (report.isExportToMultiPages())
			writeLinks(false);		
		if (!checkTotalPageNumber && !checkFitGroupOnPage) {
			// print the head and tail of the html file
			if (originalFileName != null && report.isExportToMultiPages()) {
				// finish tags
				writeTailTag(); // write the tail tags
				String content = out.toString();
				try {
					// In multi-page mode the content left at the end is the last page. It is
					// queued under the _LAST file name, unless the report has a single page, in
					// which case it is written directly as the _FIRST file.
					if (totalPageNumber > 1) {
						// queue the page content for the export thread
						LOGGER.finest("Export " + lastFileName + ": "
								+ ((System.currentTimeMillis() - exportTime) / 1000d));						if (report.getExportEncoding()!=null){
						byte []pageData=content.getBytes(report.getExportEncoding());
						// When the consumer already holds its byte budget, the producer waits on a
						// fresh lock that ExportThread.export notifies once the queue drops below
						// maxItem. The check is repeated inside the synchronized block, so the
						// wait is skipped if the queue shrank in between. The lock is also
						// recorded so a single-page export can release it.
						if(exportThread.isQueueFull(pageData.length)){							Object tmpLock = exportThread.getLockForMainThread();							if (lockObjects != null)								lockObjects.add(tmpLock);							synchronized (tmpLock) {								try {									if (exportThread.isQueueFull(pageData.length))	tmpLock.wait();								} catch (InterruptedException e1) {}							}							if (lockObjects != null)								lockObjects.remove(tmpLock);						}							exportThread.queue(pageData, lastFileName);						}else{						byte []pageData=content.getBytes();						if(exportThread.isQueueFull(pageData.length)){							Object tmpLock = exportThread.getLockForMainThread();							if (lockObjects != null)								lockObjects.add(tmpLock);							synchronized (tmpLock) {								try {									if (exportThread.isQueueFull(pageData.length))	tmpLock.wait();								} catch (InterruptedException e1) {}							}							if (lockObjects != null)								lockObjects.remove(tmpLock);						}							exportThread.queue(pageData, lastFileName);						}						exportTime = System.currentTimeMillis();					} else {						// write the content into the first html file
						LOGGER.finest("Export " + Report.getFullName(prefix + "_FIRST", getExtension()) + ": "
								+ ((System.currentTimeMillis() - exportTime) / 1000d));						String fname = Report.getFullName(prefix + "_FIRST", getExtension());						if (report.getExportEncoding()!=null){
							new WriteDataFile().output(null, content.getBytes(report.getExportEncoding()), fname, report.isDHTMLViewerUsed());						} else 							new WriteDataFile().output(null, content.getBytes(), fname, report.isDHTMLViewerUsed());						exportTime = System.currentTimeMillis();					}
				} catch (Exception ex) {
					LOGGER
							.log(Level.FINEST, "An error occurred while running DHTML export", ex);
					// The writer is closed before the failure is rethrown, so the half-written
					// page is not flushed later.
					out.close();
					throw ex;
				}
				out.flush();
				out.close();
			} else {
				writeTailTag(); // write the tail tags
				out.flush();
				out.close();
			}
		}
		return true;
	}
	
	/**
	 * Fresh lists for each table, so headers registered as repeating by one table are not redrawn
	 * inside the next.
	 */
	protected void initRepeatSection() {
		sectionList = new Vector<ReportSection>();
		tableList = new Vector<ReportTable>();
	}
	
	/* Column wrap applies only to report types 0, 4 and 1 that have a column wrap set */
	void setColumnWrap() {
		// Only report types 0, 4 and 1 with a column wrap set use wrapping. Example for the cap:
		// page width 8 and column width 2.5 give floor(3.2) - 1 = 2 extra columns, so a configured
		// count that is negative or above 2 becomes 2. A page narrower than one column gives -1,
		// and that is clamped to 0.
		if ((report.getReportType() == 0 || report.getReportType() == 4 || report
				.getReportType() == 1)
				&& report.getColumnWrap() != null) {
			doColumnWrap = true;
			double pageWidth = getPageWidth();
			Report temp_report = report;
			columnWrapWidth = temp_report.getColumnWrap().getX();
			columnWrapCount = temp_report.getColumnWrap().getWrapCount();
			int maxWrapCount = (int) Math.floor(pageWidth / temp_report.getColumnWrap().getX()) - 1;
			if (columnWrapCount < 0 || columnWrapCount > maxWrapCount)
				columnWrapCount = maxWrapCount;
			if (columnWrapCount < 0) {
				columnWrapCount = 0;
			}
		} else
			resetColumnWrap();
	}
	
	/**
	 * Overridable width used by wrap sizing and error sections.
	 */
	protected double getPageWidth() {
		return report.getActualPageWidth();
	}
	
	void resetColumnWrap() {
		columnWrapWidth = 0;
		columnWrapCount = 0;
		doColumnWrap = false;
		// Row counters are reset together with the wrap geometry, so the next table starts its
		// column blocks from row 0.
		resetColumnWrapTableUI();
	}
	
	void resetColumnWrapTableUI() {
		columnWrapInitialRow = 0;
		columnWrapDisplayRow = 0;
	}
	
	void formatTable() throws Exception {
		// Runs report.formatTable() at most once per exporter; with skipFormatTable set it only
		// sets the flag.
		if (!isTableFormatted) {  // format the table only once
			if(!skipFormatTable) {
				report.formatTable();
			}
			isTableFormatted = true;
		}
	}
	
	/**
	 * Returns the section itself when nothing needs to change. Otherwise it returns a deep copy
	 * adjusted for the current row and group: per-tree-level cells, extra cells and heights are
	 * applied first, then each resize-to-fit cell is measured and the copy grows through
	 * ReportSection.resizeVerticallyAndShift. The copy is made lazily, and callers compare the
	 * result with the argument to see whether a copy was made.
	 */
	protected ReportSection resizeSection(ReportGraphics g, ReportSection _sec, ReportTable tbl) throws Exception {
		Report temp_report = report;
		boolean shift = false, copied = false;
		ReportSection sec = new ReportSection();
		boolean resize = false;
		// apply the per-row data kept for the current tree level
		if (treeStructure != null) {
			// Cells formatted earlier for this group, keyed by cell index, replace the copy's
			// cells at the same index.
			if (_sec.hasFormattedCell(treeStructure)) {
				if (!copied)
					sec.deepCopy(_sec);
				copied = true;
				Hashtable<Integer,ReportCell> cellTable = sec.getFormattedCells(treeStructure);
				ReportCell cell[] = sec.getCells();
				for (int i = 0; i < cell.length; i++) {
					if (cellTable.containsKey(i)) {
						ReportCell formattedCell = cellTable.get(i);
						cell[i] = formattedCell;
					}
				}
				resize = true;
				shift = true;
			}
			if (_sec.hasSectionCells(treeStructure)) {
				Vector<ReportCell> sectionCells = _sec.getSectionCells(treeStructure);
				if (!copied) {
					// only create a new section based on _sec if treeData
					// contains information for this level and this row
					sec.deepCopy(_sec);
				}
				copied = true;
				if (sectionCells != null) {
					for (int i = 0; i < sectionCells.size(); i++)
						sec.addData(sectionCells.elementAt(i));
				}
				resize = true;
				shift = true;
			}
			// A height stored for this group overrides the section height in the copy.
			if (_sec.getHeight(treeStructure) > 0) {
				if (!copied) {
					// only create a new section based on _sec if treeData
					// contains information for this level and this row
					sec.deepCopy(_sec);
				}
				copied = true;
				sec.setHeight(_sec.getHeight(treeStructure));
				resize = true;
				shift = true;
			}
		}
		// check for ResizeOfContent
		for (int i = 0; i < _sec.getCellCount() && !resize; i++) {
			if (_sec.getData(i).isVisible() && _sec.getData(i).isResizeToFitContent()) {
				// only create a new section based on _sec if the cell has to be
				// resized
				if (!copied)
					sec.deepCopy(_sec);
				copied = true;
				resize = true;
			}
		}
		// to get the final cell, we need go through formatCell too
		if (resize) {
			for (int i = 0; i < sec.getCellCount(); i++) {
				ReportCell element = sec.getData(i);
				if (element.isResizeToFitContent()) {
					// Sub-reports, tables of contents and RTF objects set shift even when their
					// measured height does not exceed the cell, so the minimum-height pass below
					// always runs for them.
					if (element instanceof SubReportObject || element instanceof TableOfContents
							|| element instanceof ReportRTFObject)
						shift = true;
					// Formatted with the page number and page total of the current segment, so
					// text such as page counters is measured as it will print.
					ReportCell cell = tbl.formatCell(element, getPage(), 1, getTotalPageNumber(), 1, temp_report);
					if (cell.isVisible()) {
						double h = g.getTextHeight(cell.getText(), cell.getRefFontToDraw(report.isAdjustFont()),
									cell.getWidth(), cell.getAlign(), cell.isNoWrap());
						// re-calculate height for SubReport, TOC and RTF
						if (cell instanceof ReportRTFObject || cell instanceof TableOfContents || cell instanceof SubReportObject)
							h = cell.getHeight();

						// With a section background the object is drawn off-screen once; drawCell
						// returns the height it really used in res[0], which replaces the text
						// measurement.
						if (cell instanceof ReportRTFObject || cell instanceof TableOfContents || cell instanceof SubReportObject) {
							if (_sec.getBgColor() != null) {
								ReportGraphics temp_rg = reportUI.getReportGraphics();
								double res[] = temp_rg.drawCell(report, tbl, null, cell, sec, 0, 0, 0);
								h = res[0];
							}
						}

						// Example: a 0.3 in cell whose text needs 0.5 in grows by 0.2, and the
						// elements below it in the copy move down by 0.2.
						if (h > cell.getHeight()) {
							shift = true;
							ReportSection.resizeVerticallyAndShift(element, sec, h - cell.getHeight());
						}
					}
				}
			}
		}
		// only at this point, will we know if _sec and sec are the same
		if (shift) {
			// The section is never shorter than the lowest bottom edge of its elements.
			double minH = sec.getMinHeight();
			if (sec.getHeight() < minH) {
				// A resize-to-fit section also stretches its elements by the section's largest
				// growth ratio. Example: ratio 1.5 turns an original 0.2 in element into max(0.3,
				// its current height).
				if (sec.isResizeToFitContent()) {
					double increase = ReportUI.getMaxIncreaseProportion(_sec, sec);
					for (int i = 0; i < sec.getCellCount(); i++) {
						// Vertical lines linked to a following line are stretched to reach the
						// bottom of the section.
						if (sec.getData(i) instanceof ReportLine && ((ReportLine) sec.getData(i)).isVertical()
								&& ((ReportLine) sec.getData(i)).next() != null) {
							// If leg length is 0, we set leg position for these
							// vertical lines with Next set
							sec.getData(i).setHeight(sec.getMinHeight() - sec.getData(i).getY());
						} else if (sec.getData(i) != null || sec.getData(i) instanceof ReportGrid
								|| sec.getData(i) instanceof ReportLine) {
							double h1 = i < _sec.getCellCount() ? _sec.getData(i).getHeight() * increase : 0;
							double h2 = sec.getData(i).getHeight();
							sec.getData(i).setHeight(h1 > h2 ? h1 : h2);
						}
					}
					minH = sec.getMinHeight();
				}
				sec.setHeight(minH);
			}
			return sec;
		} else {
			// Even when nothing changed, linked vertical lines of the original section are
			// stretched to its bottom, which modifies the section passed in.
			for (int i = 0; i < _sec.getCellCount(); i++) {
				if (_sec.getData(i) instanceof ReportLine && ((ReportLine) _sec.getData(i)).next() != null
						&& ((ReportLine) _sec.getData(i)).isVertical()) {
					_sec.getData(i).setHeight(_sec.getHeight() - _sec.getData(i).getY());
				}
			}
		}
		return _sec;
	}
	
	/**
	 * Works like resizeSection for one data row. A precomputed FormattedRow for (row index, tree
	 * level) supplies the row height and extra row elements; otherwise resize-to-fit columns are
	 * measured. rowElements is cleared on every call and set only from a formatted row, and
	 * writeCells reads it right afterwards.
	 */
	protected ReportTable resizeTable(ReportGraphics g, ReportTable _tbl, int rowIndex) throws Exception {
		Report temp_report = report;
		boolean shift = false;
		ReportTable tbl = new ReportTable();
		boolean resize = false;
		rowElements = null;
		double rowHeight = 0;
		if (rows != null) { 
			FormattedRowKey key;
			// Outside any group the key has no tree level; inside a group it carries the current
			// path, so identical row indexes in different groups do not collide.
			if(treeStructure == null || treeStructure.size() ==0) {
				key = new FormattedRowKey(rowIndex, null);
			} else {
				key = new FormattedRowKey(rowIndex, getTreeLevel());
			}
			if (rows.containsKey(key)) {
				FormattedRow row = rows.get(key);
				if (row != null) {
					rowHeight = row.getRowHeight();
					rowElements = row.getRowElements();
					// The copy receives one empty column per source column before deepCopy and the
					// stored row height are applied.
					for (int j = 0; j < _tbl.getColumnCount(); j++) {
						tbl.addColumn(new ReportColumn());
					}
					tbl.deepCopy(_tbl);
					tbl.setHeight(rowHeight);
					resize = true;
					shift = true;
				}
			}
		}
		// Dual colouring on column change runs only in the first pass and not while a group is
		// simulated. Its result is stored in the columns with setIsBGColor2, which later passes
		// read.
		if (!calculated && !checkFitGroupOnPage) {
			if (previousRowValue == null) {
				previousRowValue = new Object[_tbl.getColumnCount()];
				previousRowIsBGColor2 = new boolean[_tbl.getColumnCount()];
				for (int i = 0; i < _tbl.getColumnCount(); i++) {
					previousRowValue[i] = _tbl.getColumn(i).getData(rowIndex);
					previousRowIsBGColor2[i] = false;
				}
			} else {
				// For each column with a dual-colour index list, the colour flag flips when any
				// referenced column's value differs from the previous row; a new empty-string
				// value does not count as a change. Example: referenced values A, A, B, B, C give
				// rows 1 to 4 the flags false, true, true, false. Row 0 only seeds the previous
				// values and gets no flag.
				for (int i = 0; i < _tbl.getColumnCount(); i++) {
					int[] index = _tbl.getColumn(i).getDualColorColInfoIndex();
					if (index != null) {
						boolean different = false;
						for (int j = 0; j < index.length; j++) {
							if ((previousRowValue[index[j]] != null || _tbl.getColumn(index[j]).getData(rowIndex) != null)
									&& (previousRowValue[index[j]] == null
										&& _tbl.getColumn(index[j]).getData(rowIndex) != null
										|| !previousRowValue[index[j]].equals(_tbl.getColumn(index[j]).getData(
													rowIndex)) && !"".equals(_tbl.getColumn(index[j]).getData(rowIndex)))) {
								different = true;
								break;
							}
						}
						if (different) {
							previousRowIsBGColor2[i] = !previousRowIsBGColor2[i];
						}
						_tbl.getColumn(i).setIsBGColor2(rowIndex, previousRowIsBGColor2[i]);
					}
				}
			}
			for (int i = 0; i < _tbl.getColumnCount(); i++) {
				previousRowValue[i] = _tbl.getColumn(i).getData(rowIndex);
			}
		}

		// check for ResizeOfContent
		for (int i = 0; i < _tbl.getColumnCount() && !resize; i++) {
			if (_tbl.getColumn(i).isVisible() && _tbl.getColumn(i).isResizeToFitContent()) {
				// only create a new table based on _tbl if the cell has to be
				// resized
				tbl.positionCopy(_tbl);
				resize = true;
			}
		}

		// to get the final cell, we need go through formatCell too

		if (resize) {
			for (int i = 0; i < tbl.getColumnCount(); i++) {
				if (tbl.getColumn(i).isResizeToFitContent()) {
					ReportCell cell = tbl.formatCell(tbl.getColumn(i), rowIndex, temp_report);
					double h = g.getTextHeight(cell.getText(), cell.getRefFontToDraw(report.isAdjustFont()), cell.getWidth(), cell.getAlign(),
										cell.isNoWrap());
					// As for sections, an RTF cell on a coloured table is drawn off-screen to get
					// its real height.
					if (cell instanceof ReportRTFObject) {
						if (_tbl.getBgColor() != null) {
							ReportGraphics temp_rg = reportUI.getReportGraphics();
							double res[] = temp_rg.drawCell(report,tbl, null, cell, tbl, 0, 0, 0);
							h = res[0];
						}
					}
					if (h > cell.getHeight()) {
						if (cell.isVisible()) {
							shift = true;
							ReportTable.resizeVerticallyAndShift(tbl.getColumn(i), tbl, h - cell.getHeight());
						}
					}
				}
			}
		}

		if (shift) {
			double minH = tbl.getMinHeight();

			if (tbl.getHeight() < minH) {
				// Example: table height 0.25 and minimum 0.35 give increase = 0.10 / 0.25 + 1 =
				// 1.4. A column originally 0.2 in high becomes max(0.28, its current height), and
				// grids with a non-negative height scale by 1.4.
				double increase = (minH - tbl.getHeight()) / tbl.getHeight() + 1;
				if (tbl.isResizeToFitContent()) {
					for (int i = 0; i < tbl.getColumnCount(); i++) {
						double h1 = _tbl.getColumn(i).getHeight() * increase;
						double h2 = tbl.getColumn(i).getHeight();
						tbl.getColumn(i).setHeight(h1 > h2 ? h1 : h2);
					}
					for (int i = 0; i < tbl.getImageCount(); i++) {
						ReportImage image = tbl.getImage(i);
						if (image instanceof ReportGrid && ((ReportGrid) image).getHeight() >= 0)
							image.setHeight(image.getHeight() * increase);
					}
					minH = tbl.getMinHeight();
				}
				// Linked vertical lines are scaled by the same factor plus 0.01 in, whether or not
				// the table is resize-to-fit.
				for (int i = 0; i < tbl.getImageCount(); i++) {
					ReportImage image = tbl.getImage(i);
					if (image instanceof ReportLine && ((ReportLine) image).isVertical()
								&& ((ReportLine) image).next() != null)
						image.setHeight(image.getHeight() * increase + 0.01);
				}
				tbl.setHeight(minH);
			}
			return tbl;
		} else {
			// As in resizeSection, an unchanged table still stretches its linked vertical lines to
			// the table bottom, which modifies the original.
			for (int i = 0; i < _tbl.getImageCount(); i++) {
				if (_tbl.getImage(i) instanceof ReportLine && ((ReportLine) _tbl.getImage(i)).next() != null
						&& ((ReportLine) _tbl.getImage(i)).isVertical()) {
					_tbl.getImage(i).setHeight(_tbl.getHeight() - _tbl.getImage(i).getY());
				}
			}
		}
		return _tbl;
	}

	/**
	 * Returns a copy of the tree path as an int array, or null outside any group.
	 */
	protected int[] getTreeLevel() {
		if (treeStructure != null && treeStructure.size() > 0) {
			int[] values = new int[treeStructure.size()];
			for (int i = 0; i < treeStructure.size(); i++) {
				values[i] = treeStructure.elementAt(i).intValue();
			}
			return values;
		}
		return null;
	}

	/**
	 * Example: the path [0, 2, 1] gives "Tree_0_2_1". It returns null outside any group, and that
	 * is what keeps addSectionTotalPagesTableEntry from recording anything there.
	 */
	protected String getTreeStringKey() {
		if (treeStructure != null && treeStructure.size() > 0) {
			String str = "Tree_";
			int size = treeStructure.size();
			for (int i = 0; i < size - 1; i++) {
				str += treeStructure.elementAt(i).intValue() + "_";
			}
			str += treeStructure.elementAt(size - 1);
			return str;
		}
		return null;
	}

	/**
	 * The index of the innermost group, or 0 outside any group. printOnNewPage uses 0 to recognise
	 * the first group at that level.
	 */
	protected int getCurrentSectionID() {
		if (treeStructure != null && treeStructure.size() > 0) {
			int lastID = treeStructure.size();
			return treeStructure.elementAt(lastID - 1).intValue();
		}
		return 0;
	}

	/**
	 * Redraws the registered repeating headers after a page break, outer tables first. It stops at
	 * the first registered section that is, or directly contains, the section that caused the
	 * break, because that section is about to be written anyway.
	 */
	protected void writeRepeatSection(ReportSection section) throws Exception {
		isWriteRepeatSection = true;
		if (sectionList != null) {
			for (int i = 0; i < sectionList.size(); i++) { // all repeat sections
				ReportSection drawingSection = sectionList.elementAt(i);
				if (drawingSection == section)
					return;
				for (int j = 0; j < drawingSection.getSectionCount(); j++) {
					if (drawingSection.getSection(j) == section)
						return;
				}
				writeSection(drawingSection, tableList.elementAt(i), true);
			}
		}
		isWriteRepeatSection = false;
	}

	/**
	 * Called after a repeating header is written and matched by removeRepeatSection after the
	 * table's footer, so the two vectors act as a stack that follows table nesting.
	 */
	protected void addRepeatSection(ReportSection section, ReportTable tbl) {
		sectionList.addElement(section);
		tableList.addElement(tbl);
	}
	
	protected void removeRepeatSection() {
		sectionList.removeElementAt(sectionList.size()-1);
		tableList.removeElementAt(tableList.size()-1);		
	}

	/**
	 * Column-wrap markers are never drawn. With wrapping on, an element whose right edge passes
	 * the wrap column width is dropped. Example: wrap width 2.5, a cell at x 2.0 with width 0.6
	 * ends at 2.6 and is skipped.
	 */
	protected boolean skipCell(ReportElement cell) {
		if (cell instanceof ColumnWrap)
			return true;
		if (!doColumnWrap)
			return false;
		if (cell.getX()+cell.getWidth() > columnWrapWidth)
			return true;
		return false;
	}

	protected void pageBreak(ReportSection section) throws Exception {
		pageBreak(section, false);
	}

	/**
	 * In non-paginated output this only flushes. With wrapping, if another wrap column is free and
	 * the cursor has moved since the band started, the cursor returns to the band's top in the
	 * next column instead of starting a page.
	 */
	protected void pageBreak(ReportSection section, boolean isToc) throws Exception {
		if (checkVisibility) {
			// just check if any page break happens in order to catch jump to next page case
			// this is for subreport, which will be redrawn in the parent report
			throw new Exception("Subreport page break.");
		}
		// While the cursor is still inside the page header area nothing breaks, so no page is left
		// holding only its header.
		if(elementYPos<=pageHeaderHeight)
			return;
			
		if( !(report.isExportToMultiPages() || report.isExportToSingleWPagination()) ) {
			out.flush();
		}else{
			if (doColumnWrap && wrapInfo != null) {
				// The elementYPos != wrapInfo[1] test keeps an empty column from being skipped; a
				// new band is started only when all columns are used or the current one is still
				// empty.
				if (columnWrapCount>0 && !(wrapInfo[0] >= columnWrapCount) && elementYPos != wrapInfo[1]) {
					wrapInfo[2] = elementYPos;
					elementYPos = wrapInfo[1];
					wrapInfo[0]++;
					pageBreakRowCount = 0;
				}
				else {
					pageBreak2(section, isToc);
					wrapInfo[0] = 0;
					wrapInfo[1] = elementYPos;
				}
			} else {
				pageBreak2(section, isToc);
			}
			
		}
	}

	/**
	 * Starts the next page or file. In single-file pagination the fit test is repeated against the
	 * absolute page bottom first, so a call made when the content still fits does nothing unless
	 * forcePageBreak is set.
	 */
	private void pageBreak2(ReportSection section, boolean isToc) throws Exception {
		if (report.isExportToSingleWPagination()) {
			// Example: page height 11, browser margin 0.4, page 2 give pos = 10.6. With a 9 in
			// body, a 1.0 in section at cursor 18.0 ends at 19.0, below 19.6, so no break happens.
			// Without a section, 0.3 in of room is required.
			double pos=(report.getPageHeight()-getBrowserMargin())*(currentPageNumber-1);
			if (elementYPos <= pos+ pageHeaderHeight) {
				return;
			}
			if (section != null) {
				if (elementYPos + section.getHeight() < pos+pageHeight && !forcePageBreak)
					return;
			}
			else if (elementYPos+0.3 < pos+pageHeight && !forcePageBreak)
				return;
		}
		if (report.isExportToMultiPages()) {
			// Multi-file mode ends the page with footer, links and tail, saves it, then opens a
			// new file with head, links and page header. Repeating headers follow, except during
			// TOC output.
			closeCurrentFileOutput();
			currentPageNumber++;
			currentPage++;
			// A section that resets numbering starts a new segment: the segment page goes back to
			// 1 and the segment's start page is remembered for addSectionTotalPagesTableEntry.
			if (section != null && section.isResetPageNumber()) {
				currentPage = 1;
				savedStartPage = currentPageNumber;
			}
			startNewFileOutput();
			if (!isToc)
				writeRepeatSection(section);
			pagebreaks++;
			pageBreakRowCount = 0;
		}
		else if (report.isExportToSingleWPagination()) {
			// Single-file pagination writes the footer at the bottom of the old page, then moves
			// the cursor to the top of the next page region in the same document.
			endPage();
			currentPageNumber++;
			currentPage++;
			if (section != null && section.isResetPageNumber()) {
				currentPage = 1;
				savedStartPage = currentPageNumber;
			}
			startNewPage();
			if (!isToc)
				writeRepeatSection(section);
			pagebreaks++;
			pageBreakRowCount = 0;
		}
	}

	/**
	 * Example: body 9 in, cursor 8.5, 0.7 in required gives remain 0.5 < 0.7, so the page breaks.
	 * In single-file pagination the offset of earlier pages is added to the remaining room first.
	 */
	private void pageBreak(double requireHeight, ReportSection section) throws Exception {
		double remain = pageHeight-elementYPos;
		if (report.isExportToSingleWPagination()) {
			remain += (report.getPageHeight()-getBrowserMargin())*(currentPageNumber-1);
		}
		if (remain >= requireHeight)
			return;
		pageBreak(section);
	}

	protected void pageBreak(double requiredHeight, int rowIndex) throws Exception {
		// Non-paginated output splits rows evenly between wrap columns. Example: 100 rows with one
		// extra column give ceil(100 / 2) = 50 rows per column, so row 51 (rowCount 51, floor(50 /
		// 50) = 1 > 0) moves the cursor back to the band top in the second column.
		if (!(report.isExportToMultiPages() || report.isExportToSingleWPagination())
			&& !checkVisibility) {
			if (columnWrapCount > 0) {
				if (columnWrapDisplayRow == 0)
					columnWrapDisplayRow = (int)Math.ceil ((double)totalRowCount / (columnWrapCount+1));
				if ((int)Math.floor((double)(rowCount-1) / columnWrapDisplayRow) > wrapInfo[0]) {
					wrapInfo[2] = elementYPos;
					elementYPos = wrapInfo[1];
					wrapInfo[0]++;
					pageBreakRowCount = 0;
				}
			}
			out.flush();
			return;
		}
		double remain = pageHeight-elementYPos;
		if (report.isExportToSingleWPagination()) {
			remain += (report.getPageHeight()-getBrowserMargin())*(currentPageNumber-1);
		}
		if (remain >= requiredHeight)
			return;
		// When the current wrap column is full and another column is free, the cursor moves up
		// into it instead of breaking. The first such move fixes how many rows fit in one column,
		// columnWrapDisplayRow, from the row index.
		if (wrapInfo != null) {
			// A page break happens once all columns are used or the column is still empty. The row
			// counters then advance past the block just filled, so row numbering continues on the
			// next page.
			if (wrapInfo[0] >= columnWrapCount || elementYPos == wrapInfo[1]) {
				pageBreak(null);
				wrapInfo[0] = 0;
				wrapInfo[1] = elementYPos;
				wrapInfo[2] = elementYPos;
				columnWrapInitialRow = columnWrapDisplayRow + columnWrapInitialRow;
				columnWrapDisplayRow = 0;
				return;
			}
			wrapInfo[2] = elementYPos;
			elementYPos = wrapInfo[1];
			if (columnWrapDisplayRow == 0)
				columnWrapDisplayRow = rowIndex - columnWrapInitialRow * (columnWrapCount+1);
			wrapInfo[0]++;
			pageBreakRowCount = 0;
		}
	}

	protected double writeSection(ReportSection orgSection, ReportTable tbl)
		throws Exception {
		return writeSection(orgSection, tbl, true);
	}

	protected double writeSection(ReportSection section, ReportTable tbl,
								  boolean checkPageBreak) throws Exception {
		return writeSection(section, tbl, checkPageBreak, 0, 1);
	}

	/**
	 * Applies the section's script, writes the section and its child sections, then restores the
	 * four properties the script may change. With the slider on, slider sections and page or
	 * report headers and footers are rendered into a private buffer with the cursor rebased,
	 * wrapped in a relative div with the section's id, and the cursor is advanced by the height
	 * used.
	 */
	private double writeSection(ReportSection section, ReportTable tbl,
		boolean checkPageBreak, int level, int levelCount) throws Exception {
		if (!titleAdjusted)
			titleAdjusted = reportUI.adjustReportTitle(reportUI.getReportGraphics(), report.getReportHeader());
		Writer backupOut = out;
		try {
			double backupElementYPos = elementYPos;
			double initYPos=0;
			boolean enableSliderFeature = isSliderFeature && (section.getCustomID().startsWith("SLIDER_") ||
				report.getPageHeader() == section || report.getPageFooter() == section ||
				report.getReportHeader() == section || report.getReportFooter() == section);
			if (enableSliderFeature) {
				out = new StringWriter();
				// Rebased to minus the top margins: getY adds them back on page 1, so the first
				// element lands at 0 inside the relative wrapper div.
				elementYPos = 0 - topMargin - report.getDHTMLTopMargin();
				initYPos = elementYPos;
			}
			Color bgColor = null;
			// The values are saved before applyScript, because the script may change colour, page
			// breaking, visibility or numbering for this call only.
			boolean printOnNewPage=false, visible=false, resetPageNumber = false;
			if (section.getScriptObj() != null) {
				bgColor = section.getBgColor();
				printOnNewPage = section.isPrintOnNewPage();
				visible = section.isVisible();
				resetPageNumber = section.isResetPageNumber();
				section.getScriptObj().applyScript(tbl, currentPageNumber, 1, totalPageNumber, 1, report, section);
			}
			double height = writeSectionHelper(section, tbl, checkPageBreak, level, levelCount);
			for (int i = 0; i < section.getSectionCount(); i++) {
				ReportSection child = section.getSection(i);
				// Child sections inherit the parent's repeat-on-every-page setting before they are
				// written.
				child.setRepeatOnEveryPage(section.isRepeatOnEveryPage());
				height += writeSection(child, tbl, checkPageBreak);
			}
			if (section.getScriptObj() != null) {
				section.setBgColor(bgColor);
				section.setPrintOnNewPage(printOnNewPage);
				section.setVisible(visible);
				section.setResetPageNumber(resetPageNumber);
			}
			String sectionStr = out.toString();
			if (enableSliderFeature) {
				// Example: cursor 3.0 before, rebased start -0.7, end 0.5. The section used 1.2
				// in, so the cursor becomes 4.2 in the real flow.
				elementYPos = backupElementYPos + (elementYPos - initYPos);
				out = backupOut;
				// A buffer holding nothing but a toggle icon is dropped, so empty slider sections
				// produce no wrapper div.
				if (sectionStr.length() > 0 && containElt(sectionStr)) {
					out.write("\n<div id=\"" + section.getCustomID() + "\" style=\"position:relative; height: "+
						QbUtil.toPixel_export(height) + "px\">\n");
					out.write(sectionStr);
					out.write(writeCloseDivTag());
				}
				
				out.flush();
			}
			return height;
		} catch (Exception ex) {
			// restore the output
			LOGGER.log(Level.FINEST, "Error writing report section", ex);
			// The real writer is restored before rethrowing, so callers never continue writing
			// into the discarded buffer.
			out = backupOut;
			out.flush();
			throw ex;
		}
	}

	/**
	 * Returns true when the lowercased markup closes at least two divs, or closes one and contains
	 * no toggle-icon div; it returns false when it closes no div at all.
	 */
	private boolean containElt(String str) {
		int fromIndex = 0;
		int count = 0;
		String tmp = str.toLowerCase();
		while ((fromIndex = tmp.indexOf("/div", fromIndex)+1) > 0) {
			count++;
			if (count > 1)
				return true;
			if (tmp.indexOf("div id=\"icon_") == -1)
				return true;
		}
		return false;
	}

	/**
	 * True when every index on the tree path is 0, meaning the first group at every level, and
	 * also when the path is empty.
	 */
	protected boolean isFirstValue() {
		int intArray[] = QbUtil.convertVectorToIntArray(treeStructure);
		for (int i : intArray) {
			if (i != 0)
				return false;
		}
		return true;
	}
	
	/**
	 * A reset-page-number section breaks even without print-on-new-page, unless a skip-first rule
	 * applies. A print-on-new-page section breaks unless it skips the first value or first group
	 * and something is already on the page.
	 */
	private boolean printOnNewPage(ReportSection section) {
		if (section.isSkipFirstValue())
			skipFirstValueForToc = true;
		if (section.isResetPageNumber()) {
			if ( !(section.isPrintOnNewPage() && elementYPos > 0 && section.isSkipFirstValue() && isFirstValue())
			   && !(section.isPrintOnNewPage() && elementYPos > 0 && section.isSkipFirstGroupValue() && getCurrentSectionID() == 0)) {
				printOnNewPageForToc = true;
				return true;
			}
		}
		else if ((section.isPrintOnNewPage() && !(section.isSkipFirstValue() && elementYPos > 0 && isFirstValue()))
		 &&!(section.isSkipFirstGroupValue() && elementYPos > 0 && getCurrentSectionID() == 0)) {
			printOnNewPageForToc = true;
			return true;
		}
		return false;
	}

	private double writeSectionHelper(ReportSection orgSection, ReportTable tbl,
		boolean checkPageBreak, int level, int levelCount) throws Exception {
		// Invisible or missing sections are skipped before any page-break or numbering
		// bookkeeping.
		if (orgSection == null || !orgSection.isVisible())
			return 0;
		
		//get the tree key so that you can create a hash table 
		if (orgSection.isResetPageNumber()) {  //get treeStr
			resetPageNumber = true;
			treeCopy = getTreeStringKey();
			if (sectionTotalPagesTable == null) 
				sectionTotalPagesTable = new Hashtable<String, Integer>();
			if (sectionTotalPages == null) 
				sectionTotalPages = new Vector<Integer>();
			if (sectionStartPage == null) 
				sectionStartPage = new Vector<Integer>();
		}

		if (!isWriteRepeatSection && printOnNewPage(orgSection)) {
			forcePageBreak = true;
			pageBreak(orgSection);
			forcePageBreak = false;
		}
		// Emptiness is tested after the forced break, so an empty section can still start a new
		// page or numbering segment.
		if (hasNoData(orgSection)) {
			return 0;
		}
	
		boolean doColumnWrap_BAK = doColumnWrap;
		int totalDrawCol = columnWrapCount;
		boolean repeatTableHeader = false;
		// Headers, footers, report-level sections and TOC sections are drawn once, never per wrap
		// column.
		if (orgSection == report.getPageHeader() || orgSection == report.getPageFooter() ||
		orgSection == report.getReportHeader() || orgSection == report.getReportFooter() ||
		orgSection.getID().startsWith("RPT_HDR") || orgSection.getID().startsWith("RPT_FTR") || orgSection.getTOC() != null) {
			doColumnWrap = false;
			totalDrawCol = 0;
		}
		else {
			// The first table header is repeated above each wrap column. On the last page of a
			// paginated final pass only as many copies are drawn as columns were used during
			// counting, recorded in lastDrawCol.
			if (orgSection.getID().equals("TBL0_HDR")) {
				repeatTableHeader = true;
				if ((report.isExportToMultiPages() || report.isExportToSingleWPagination()) && !checkTotalPageNumber && totalPageNumber == currentPageNumber)
					totalDrawCol = lastDrawCol;
			}
			else
				totalDrawCol = 0;
		}

		ReportSection resizedSection = resizeSection(reportGraphics, orgSection, tbl);
	
		if (checkPageBreak) {
			// The fit test uses the resized height, so a section that grew with its content moves
			// to the next page as a whole.
			pageBreak(resizedSection.getHeight(), orgSection);
		}

		writeSectionTag(resizedSection);

		// Passed through copySectionForSecuredInvisibleCols only when resizeSection returned the
		// original section.
		if (orgSection == resizedSection) { // copy section
			resizedSection = ReportUI.copySectionForSecuredInvisibleCols(resizedSection, tbl, report.getPreviewSecurityLevel());
		}
		ReportCell cells[] = resizedSection.sortCell(1, true);//sort section cells
		
		cells = (ReportCell[]) ReportUI.takeAwaySecuredInvisibleCols(cells, tbl, report.getPreviewSecurityLevel(), report.getReportType());
		double delta;
		// Bottom of the section; objects that write beyond it push it down.
		double bottomY = elementYPos + resizedSection.getHeight();
		Vector<ISubReportExport> subReports = new Vector<ISubReportExport>();
		for (int curArea = 0; curArea <= totalDrawCol; curArea++) {
			delta=0;
			if (repeatTableHeader) {
				// Repeated table headers move one column width per copy. Other sections use the
				// wrap column currently being filled.
				delta = curArea*columnWrapWidth;
			}
			else {
				if (doColumnWrap && wrapInfo != null) {
					delta = wrapInfo[0] * columnWrapWidth;
				}
			}
			elementXPos = delta;
			boolean drawArrowButtonForSlider = orgSection.getCustomID().startsWith("SLIDER_");
			boolean isHeader = orgSection.getCustomID().startsWith("SLIDER_") && orgSection.getCustomID().indexOf("_HDR_") > 0;
			
			for (ReportCell sectionCell : cells) {
				if(sectionCell instanceof ReportLine || sectionCell instanceof ReportGrid)
					continue;
				if (skipCell(sectionCell))
					continue;
				ReportElement cell = null;
				// in single w pagination, do:
				//   not change sub report cell if current page is not the last page
				if (exportThisPage() || sectionCell.isResizeToFitContent() ||
					(report.isTocEnabled() && !report.getTableOfContentsObject().isUseGroups() &&
						sectionCell.getScript() != null &&
						sectionCell.getScript().toUpperCase().indexOf("BOOKMARK") >= 0) ) {
					cell = tbl.formatCell(sectionCell, getPage(), 1, getTotalPageNumber(), 1, report);
				}
				if (cell == null || !cell.isVisible()) continue;
				if (cell instanceof SubReportObject || cell instanceof ReportRTFObject || cell instanceof TableOfContents) {
					// Objects in repeated sections or page headers and footers never stretch, so
					// every page gets the same height for them.
					if (resizedSection.isRepeatOnEveryPage() || orgSection==report.getPageHeader() || orgSection==report.getPageFooter())
						cell.setResizeToFitContent(false);

					// Counting passes skip fixed-size objects; their height is already part of the
					// section.
					if (!(!checkTotalPageNumber && !checkFitGroupOnPage) && !cell.isResizeToFitContent()) continue;

					ISubReportExport dhtmlSub=null;
					if (cell instanceof SubReportObject) {
						dhtmlSub = writeSubReport((SubReportObject) cell, tbl, resizedSection);
						report.setNullDataOption(report.getNullDataOption(), true);
					}
					else if (cell instanceof ReportRTFObject) {
						dhtmlSub = writeRTFObject((ReportRTFObject) cell, tbl, resizedSection);
					}
					else if (cell instanceof TableOfContents) {
						if (report.isTocEnabled())
							dhtmlSub = writeTOCObject((TableOfContents) cell, tbl, resizedSection);
					}
					
					// A finished object extends the section. Example: object start 2.0, end 3.5,
					// cell y 0.1 give a section height of 1.6.
					if (dhtmlSub != null && dhtmlSub.isFinished()) { // fit on page
						if (dhtmlSub.getY() > bottomY && cell.isResizeToFitContent()) {
							bottomY = dhtmlSub.getY();
							if (cell instanceof ReportRTFObject && dhtmlSub instanceof DHTMLRTFObject)
								resizedSection.setHeight(dhtmlSub.getY() - ((DHTMLRTFObject)dhtmlSub).getStartY() + ((ReportRTFObject)cell).getY());
							else if (cell instanceof TableOfContents && dhtmlSub instanceof DHTMLTOCObject && report.isTocEnabled())
								resizedSection.setHeight(dhtmlSub.getY() - ((DHTMLTOCObject)dhtmlSub).getStartY() + ((TableOfContents)cell).getY());
							else if (cell instanceof SubReportObject && dhtmlSub instanceof DHTMLSubReport) {
								resizedSection.setHeight(dhtmlSub.getY() - ((DHTMLSubReport)dhtmlSub).getStartY() + ((SubReportObject)cell).getY());
							}
						}
					}
					else if (dhtmlSub != null) {
						// add it to subReport which will be drawn to next
						elementYPos += dhtmlSub.getY();
						subReports.insertElementAt(dhtmlSub, 0); // insert in a reverse order
						resizedSection.setHeight(pageHeight-((DHTMLSubReport)dhtmlSub).getStartY()+cell.getY());
					}
					continue;
				}

				// drawArrowButtonForSlider returns false, so at most one toggle icon is drawn per
				// wrap area of a section.
				if (drawArrowButtonForSlider && isSliderFeature && orgSection.getCustomID().startsWith("SLIDER_")) {
					drawArrowButtonForSlider = drawArrowButtonForSlider(orgSection, tbl, level, levelCount, isHeader);
				}
				
				// Counting and simulation passes write only bookmark-scripted cells, so TOC
				// entries still receive page numbers.
				if ((checkTotalPageNumber || checkFitGroupOnPage) && !(report.isTocEnabled() && !report.getTableOfContentsObject().isUseGroups() &&
						sectionCell.getScript() != null &&
						sectionCell.getScript().toUpperCase().indexOf("BOOKMARK") >= 0) ) {
				}
				else {
					writeTableDataElement(cell, tbl, resizedSection);
				}
			}

			// Lines and grids are written after the other cells of the area.
			for (int i=0;i<cells.length;i++) {
				if(!(cells[i] instanceof ReportLine) && !(cells[i] instanceof ReportGrid))
					continue;
				if (skipCell(cells[i]))
					continue;
				if((exportThisPage() || cells[i].isResizeToFitContent()) && cells[i] instanceof ReportLine && !((ReportLine)cells[i]).isVertical()) {
					// Example: table columns 6.0 in wide in total and a line at x 0.5 give a line
					// width of 5.5 in, ending at the last column.
					if( ((ReportLine)cells[i]).isMatchColumnWidths() ) {
						((ReportLine)cells[i]).setWidth(tbl.getColumnWidths()-cells[i].getX());
					}
				}
				if(cells[i] instanceof ReportGrid) {
					if( ((ReportGrid)cells[i]).isMatchColumnWidths() ) {
						((ReportGrid)cells[i]).setWidth(tbl.getColumnWidths()-cells[i].getX());
					}
				}

				if (drawArrowButtonForSlider && isSliderFeature && orgSection.getCustomID().startsWith("SLIDER_")) {
					drawArrowButtonForSlider = drawArrowButtonForSlider(orgSection, tbl, level, levelCount, isHeader);
				}
				
				writeTableDataElement(tbl.formatCell(cells[i],getPage(),1,getTotalPageNumber(), 1, report),tbl, resizedSection);
			}

		}

		writeSectionBgColor(resizedSection);
		doColumnWrap = doColumnWrap_BAK;
		
		// Continuing objects take over cursor placement, page by page, through
		// writeRemainingSubReports.
		if (subReports.size() > 0) {
			// adjust elementYPos with remaining subreports 
			elementYPos = writeRemainingSubReports(subReports,orgSection);
		}
		else {
			elementYPos += resizedSection.getHeight();
			// The cursor moves past the section or past the lowest finished object, whichever is
			// lower.
			if (bottomY > elementYPos)
				elementYPos = bottomY;
		}
		if (doColumnWrap && wrapInfo != null) {
			if (bottomY < wrapInfo[2])
				curMaxY = wrapInfo[2];
			else
				curMaxY = bottomY;
			// After a repeated table header the band of the wrap columns begins below it.
			if (repeatTableHeader)
				wrapInfo[1] = elementYPos;
		}
		elementXPos = 0;
		closeSectionTag();
		return resizedSection.getHeight();
	}

	/**
	 * Example: left margin 48 px, 3 levels, level 1 give left = 48 - 15 * 2 = 18 px, so deeper
	 * levels sit further right. The symbol reflects the initial expand state and whether this is a
	 * header.
	 */
	private boolean drawArrowButtonForSlider(ReportSection orgSection, ReportTable tbl,
		int level, int levelCount, boolean isHeader) throws IOException {
		int size = 15;
		int leftPos = QbUtil.toPixel_export(leftMargin) - size * (levelCount - level);
		String symbol = "&#x25BA;";
		if (isExpand(level)) {
			if (isHeader)
				symbol = "&#x25BC;";
			else
				symbol = "&#x25B2;";
		}

		out.write("<div id=\"ICON_" + orgSection.getCustomID() + "\" class=\"links\" "+
			"onclick=\"myToggle(event, '"+tbl.getCustomID()+"', "+isHeader+")\" "+
			"STYLE=\"position:absolute; width:" + size + "px; height:19px; left:" +
			leftPos + "px;\">" + symbol + writeCloseDivTag());
		return false;
	}

	protected void writeReportTable(ReportTable tbl) throws Exception {
		writeReportTable(tbl, 0);
	}

	protected void writeReportTable(ReportTable tbl, int level)
		throws Exception {
		writeReportTable(tbl, level, getLevelCount(tbl));
	}

	
/**
 * Writes a table: header, then either each sub-table of a tree table recursively (one group per
 * sub-table) or its rows, then footer. The table, header and footer ids are replaced with numbered
 * slider ids while it is written and restored afterwards, also on failure.
 */
private void writeReportTable(ReportTable tbl, int level,int levelCount) throws Exception {
    // Saving the original customID values
	  String backupCustomID_TBL = tbl.getCustomID();
    String backupCustomID_HDR = tbl.getHeader().getCustomID();
    String backupCustomID_FTR = tbl.getFooter().getCustomID();
    try {
      /**
       * Overriding the table headers, tables and footers customID with one given by method.
       */
  		tbl.setCustomID("SLIDER_" + rptName + "_TBL_" + tblDivCount);
  		tbl.getHeader().setCustomID("SLIDER_" + rptName + "_HDR_" + tblDivCount);
  		tbl.getFooter().setCustomID("SLIDER_" + rptName + "_FTR_" + tblDivCount);
      // Simulations do not consume an id, so a group measured first gets the same ids when it is
      // written for real.
      if (checkFitGroupOnPage) {
      } else {
      	tblDivCount++;
      }
    	// Write the section header at the report bookmark tree structure level.
      writeSection(tbl.getHeader(), tbl,true,level,levelCount);
      
      // The header is registered as repeating after it is written, so page breaks inside the table
      // redraw it.
      if (tbl.getHeader().isRepeatOnEveryPage()) {
    		addRepeatSection(tbl.getHeader(), tbl);
      }
  		if (treeStructure == null) {
        treeStructure = new Vector<Integer>();
      }

      if (tbl instanceof ReportTreeTable) {
    		ReportTreeTable sTbl = (ReportTreeTable)tbl;
      
    		if (isSliderFeature && !checkFitGroupOnPage) {
    			out.write("<div id=\"" + sTbl.getCustomID() + "\" style=\"position:relative; \">\n");
    		}

    		// Each iteration pushes one index. The recursive call pops one element at its end, so
    		// the index for this sub-table is removed by the child itself. An aggregation sub-table
    		// is not written, so its index is removed here.
    		for (int i = 0; i < sTbl.countSubTable(); i++) {
    		  treeStructure.addElement(new Integer(i));
    		  
    		  // indexArray, when present, gives the order in which sub-tables are written.
    		  int idx = (sTbl.indexArray==null) ? i : sTbl.indexArray[i];
    		  // Fit-group-on-page applies when the break column at this level asks for it;
    		  // skipFirstValueForFitGroup exempts the first group.
    		  if (!checkFitGroupOnPage && 
    		      report.breakColIndex != null && report.breakColIndex.length > level &&
    		      (!report.colInfo[report.breakColIndex[level]].skipFirstValueForFitGroup() ||
    		       i>0) &&
    		      report.colInfo[report.breakColIndex[level]].isFitGroupOnPage()) {
    		    pagebreaks = 0;
    		    
    		    double x = elementXPos;
    		    double y = elementYPos;
    		    
    		    // Dry run: the group is written with output and page numbering of the simulation
    		    // discarded, and pagebreaks counts how many breaks it needed.
    		    checkFitGroupOnPage = true;	// simulate run

      		  try {
      		    if (!sTbl.getSubTable(idx).isAggregationTable()) {
      		      writeReportTable(sTbl.getSubTable(idx), level+1,levelCount);
      		    }
      		  } catch (Exception e) {
      		    LOGGER.log(Level.FINEST, "Failed to write report table", e);
      		  }
    		    checkFitGroupOnPage = false;  // finish running...
    		    
    		    // The simulated recursion popped this group's index, so it is pushed again before
    		    // the real write. An aggregation sub-table was not written, and its index is still
    		    // on the stack.
    		    if (!sTbl.getSubTable(idx).isAggregationTable())
    		      treeStructure.addElement(new Integer(i));
    		    elementXPos = x;
    		    elementYPos = y;

      		  if (pagebreaks > 0) {
      		    /* Correct Current Page To Correctly Draw Anchor. */
      		    currentPageNumber -= pagebreaks;

						forcePageBreak = true;
          	      pageBreak(null);
            		forcePageBreak = false;
      		  }
    		    
    		  }
    		
    		  if (report.isTocEnabled()) {
    		    Bookmark entry = report.getTableOfContentsObject().getEntryByTree(treeStructure);
    		  
    		    if (entry != null) {
    		  		entry.setPageNumber(currentPageNumber);
    		      entry.setYPos(elementYPos);
    		  
    		      // Example: body 9 in, cursor 8.9 leaves 0.1 in, less than a 0.3 in data row, so
    		      // the entry points to the next page.
    		      double availableHeight = pageHeight - elementYPos;
    		      
    		      if (report.isExportToSingleWPagination()) {
    		        availableHeight += (report.getPageHeight() - getBrowserMargin()) * (currentPageNumber-1);
    		      }
    		      
    		      if (availableHeight < tableDataCellHeight)  {
    		  		  entry.setPageNumber( currentPageNumber + 1);
    		  		}
    		      if (printOnNewPageForToc && (!skipFirstValueForToc || !isFirstValue())) {
    		        entry.setPageNumber( currentPageNumber + 1);
    		      }
    		      writeBookmark(entry.getKey());
    		    }
    		  }

    		  if (!sTbl.getSubTable(idx).isAggregationTable()) {
    		    writeReportTable(sTbl.getSubTable(idx), level+1,levelCount);
    		  } else {
    		    treeStructure.removeElementAt(treeStructure.size()-1);
    		  }
    		}
    		
    		if (isSliderFeature && !checkFitGroupOnPage) {
    			out.write(writeCloseDivTag());
    		}
      } else {
    	  writeCells(tbl);
      }

    	// Write the section footer at the report bookmark tree structure level.
      writeSection(tbl.getFooter(), tbl,true,level,levelCount);
      // Called before and after the pop, so a numbering segment is recorded both under the group's
      // own key and under its parent's key, whichever matches the key captured when the reset
      // section was written.
      addSectionTotalPagesTableEntry();
      
      // At depth 1 removing the last index and clearing are the same. Clearing an empty stack does
      // not throw, while removing index -1 would.
      if (treeStructure.size() > 1) {
    		treeStructure.removeElementAt(treeStructure.size()-1);
      } else {
    		treeStructure.removeAllElements();
      }

      addSectionTotalPagesTableEntry();

      if (tbl.getHeader().isRepeatOnEveryPage()) {
    		removeRepeatSection();
      }
      tbl.setCustomID(backupCustomID_TBL);
      tbl.getHeader().setCustomID(backupCustomID_HDR);
      tbl.getFooter().setCustomID(backupCustomID_FTR);
    } catch (Exception ex) {
      LOGGER.log(Level.FINEST, "Cannot write report table", ex);
  	  tbl.setCustomID(backupCustomID_TBL);
      tbl.getHeader().setCustomID(backupCustomID_HDR);
      tbl.getFooter().setCustomID(backupCustomID_FTR);
      throw ex;
    }
  }
  
  /**
   * Example: a multi-section table with 2 group headers has 3 levels; other tables have 1.
   */
  private int getLevelCount(ReportTable orgTbl){
    int levelCount=1;
    
    if(orgTbl instanceof ReportMultiSectionTable)
      levelCount=((ReportMultiSectionTable)orgTbl).dataHeader.length + 1;

    return levelCount;
  }
  
	/**
	 * Records the current segment page count and the segment start page for the group whose key
	 * matches the captured reset key. Example: a group starting on page 4 that ends with
	 * currentPage 3 adds total 3 and start 4. A repeated key first drops the last record, so the
	 * final record wins.
	 */
	protected void addSectionTotalPagesTableEntry() {
	  if (sectionTotalPagesTable != null && getTreeStringKey() != null &&
	      getTreeStringKey().equals(treeCopy) && populateTable) {

	    if (sectionTotalPagesTable.containsKey(getTreeStringKey())) {
        sectionTotalPages.removeElementAt(sectionTotalPages.size()-1);
        sectionStartPage.removeElementAt(sectionStartPage.size()-1);
  	  }
	    
      sectionTotalPagesTable.put(getTreeStringKey(), new Integer(currentPage));
      sectionTotalPages.addElement(new Integer(currentPage));
      sectionStartPage.addElement(new Integer(savedStartPage));
    }
	}

  /**
   * Writes a leaf table's rows. For each row it may resize the row, tests for a page break, writes
   * one-time elements on the first row and after each new page, writes the master section on row
   * 0, then the column cells, extra row elements, lines and grids, and advances the cursor by the
   * row height.
   */
  protected void writeCells(ReportTable tbl) throws Exception {
    Color bgColor = null;
    boolean printOnNewPage = false;
    boolean visible = false;

    if (tbl.getScriptObj() != null) {
    	// Save defaults for script applied.
    	bgColor = tbl.getBgColor();
	    printOnNewPage = tbl.isPrintOnNewPage();
      visible = tbl.isVisible();

      tbl.getScriptObj().applyScript(tbl,
                                              currentPageNumber,
                                              1,
                                              totalPageNumber,
                                              1,
                                              report,
                                              tbl);
    }
    // An invisible table returns only after its script-changed properties are put back.
    if (!tbl.isVisible()) {
      if (tbl.getScriptObj() != null) {
        tbl.setBgColor(bgColor);
        tbl.setPrintOnNewPage(printOnNewPage);
        tbl.setVisible(visible);
      }
			return;
    }

    Writer backupOut = out;
    try {
      // save starting Y position for slider feature cell writer process
      double backupElementYPos = elementYPos;
      double initYPos = 0;
      // Slider mode buffers the whole table and rebases the cursor like writeSection does, then
      // wraps the output in one relative div.
      if(isSliderFeature){
        out = new StringWriter();
        elementYPos = 0 - topMargin - report.getDHTMLTopMargin();
        initYPos = elementYPos;
      }
      Report temp_report = report;
      int nRow = tbl.getRowCount();
      ReportImage[] chart = tbl.getSortedImages();
      SubReportObject[] subReports = tbl.getSortedSubReports();
      ReportRTFObject[] rtfObjects = tbl.getSortedRTFObjects();


      Vector<ISubReportExport> remainingSubReports = new Vector<ISubReportExport>();
      Vector<ReportCell> oneTime = new Vector<ReportCell>();
      Vector<Double> oneTimeY = new Vector<Double>();

      // Charts and images, sub-reports and RTF objects are written once per page, not per row.
      // Each is inserted at the front, so the backward walk in writeVisibleOneTimeElements handles
      // them in original order, charts first.
      for (int i = 0; i < chart.length; i++) {
        if (!(chart[i] instanceof ReportLine) && !(chart[i] instanceof ReportGrid) && !skipCell(chart[i])) {
          oneTime.insertElementAt(chart[i], 0);
          oneTimeY.insertElementAt(new Double(chart[i].getY()), 0);
        }
      }

      for (SubReportObject subReport : subReports) {
        oneTime.insertElementAt(subReport, 0);
        oneTimeY.insertElementAt(new Double(subReport.getY()), 0);
      }

      for (ReportRTFObject rtfObject : rtfObjects) {
        oneTime.insertElementAt(rtfObject, 0);
        oneTimeY.insertElementAt(new Double(rtfObject.getY()), 0);
      }

      double bottomYOfSection = 0;

      ReportSection mSection = tbl.getMasterSection();
      double wrapIndex = 0;
      if (wrapInfo != null) wrapIndex = wrapInfo[0];

      resetColumnWrapTableUI(); // Start with a fresh width
      ReportTable orgTable = tbl;
      rows = orgTable.getFormattedRows();
      boolean hasVisibleElements = tbl.hasVisibleElements();
      // Rows are resized only when some element can grow or dual colouring on column change is
      // set; otherwise the table height is used for every row.
      boolean needResizeTable = tbl.hasResizeToFitElement() || tbl.hasDualColorOnColumnChange();
      tbl = ReportUI.copySectionForSecuredInvisibleCols(
      		tbl, report.getPreviewSecurityLevel());

      ReportColumn[] col = tbl.getSortedVisibleColumns();
      col = (ReportColumn[]) ReportUI.takeAwaySecuredInvisibleCols(
      		col, report.getPreviewSecurityLevel(), report.getReportType());

      for (int i = 0; i < nRow; i++) {
        int ii = i;
        boolean hasVisibleColumn = false;
        
        // Counts rows across tables for even wrap-column splitting.
        rowCount++;
  
        if (tbl.indexArray != null) ii = tbl.indexArray[i];

        elementXPos = 0;

        // On pages that are exported, rows are also resized so their heights match the other
        // passes.
        if (needResizeTable || exportThisPage()) {
          // resize Table height per row
          tbl = resizeTable(reportGraphics,orgTable,ii);
          if( tbl == orgTable)
      		  tbl = ReportUI.copySectionForSecuredInvisibleCols(tbl, report.getPreviewSecurityLevel());
          // The columns might have changed (hidden) too!
	        col = tbl.getSortedVisibleColumns();
	        col = (ReportColumn[]) ReportUI.takeAwaySecuredInvisibleCols(
              col, report.getPreviewSecurityLevel(), report.getReportType());
        }

        chart = tbl.getSortedImages();
        // A table without visible elements or row elements contributes only row 0, and even that
        // only when it has one-time elements or a master section.
        if (!(rowElements != null || hasVisibleElements)) {
      	  if (i > 0 || oneTime.size() == 0 && hasNoData(mSection)) {
            continue;
          }
        }
        double tblH = tbl.getHeight();
        // Row 0 must also fit the master section. Example: row 0.3 in, master at y 0.1 with height
        // 0.8 need 0.9 in.
        if (!hasNoData(mSection) && i == 0) {
          mSection = resizeSection(reportGraphics,mSection,tbl);
          tblH = (mSection.getHeight() + mSection.getY() > tblH?
        		  mSection.getHeight() + mSection.getY() : tblH);
        }

        int oldpageN = currentPageNumber;

        // The table's print-on-new-page rule is tested against the rows written since the last
        // break; otherwise a normal fit test runs with this row's height.
        if(tbl.isPrintOnNewPage(pageBreakRowCount)){
        	  forcePageBreak = true;
          	  pageBreak(null);
        	  forcePageBreak = false;
        }else{
        	  pageBreak(tblH,ii);
        }
  
        pageBreakRowCount++;

        if (currentPageNumber > oldpageN || i == 0) {
          bottomYOfSection = writeVisibleOneTimeElements(oneTime,
                                                         oneTimeY,
                                                         remainingSubReports,
                                                         tbl);
        }

        if (!hasNoData(mSection) && i == 0) {
          writeMasterSection(mSection, tbl);
          if (bottomYOfSection < (elementYPos + mSection.getY() +
              	                  mSection.getHeight()))
                bottomYOfSection = elementYPos + mSection.getY() +
                					  mSection.getHeight();
        }

        if (wrapInfo != null) wrapIndex = wrapInfo[0];
        // The counting pass remembers the last wrap column used, and the final pass uses it for
        // repeated headers on the last page.
        if (checkTotalPageNumber) lastDrawCol = (int)wrapIndex;
        
        // Example: wrap column 2 with width 2.5 shifts the row 5.0 in to the right.
        double delta = wrapIndex*columnWrapWidth;
        elementXPos = delta;
        // Section tags and row backgrounds are written only in the first wrap column.
        if (delta == 0) {
      	  writeSectionTag(tbl);
        }

        double tmpYPos = elementYPos;
  
        for (int j = 0; j < col.length; j++) {
        	if (!skipCell(col[j])) {
            // Without wrapping, the second row argument is simply i. With wrapping it subtracts
            // the rows counted in earlier column blocks.
            ReportCell cell = tbl.formatCell(col[j],
            		                             ii,
                                             getPage(),
                                             1,
                                             getTotalPageNumber(),
                                             1,
                                             i-columnWrapDisplayRow*
                                             (int) wrapIndex-
            		                             columnWrapCount*
            		                             columnWrapInitialRow,
                                             temp_report);
            if (cell.isVisible())
            	hasVisibleColumn = true;

		  	// checkFitGroupOnPage is true only '1st' time through ReportTable 
        	if ((!checkTotalPageNumber && !checkFitGroupOnPage) || (report.isTocEnabled() && !report.getTableOfContentsObject().isUseGroups() &&
            	cell.getBookmark() != null)) {
	              writeTableDataElement(cell, tbl, ii,tbl);
		  	    }
        	  
        		tableDataCellHeight = cell.getHeight();
        	}
        }
  
		if (!checkTotalPageNumber && !checkFitGroupOnPage) {
	        if (rowElements != null) {
	          for (int j = 0; j < rowElements.size(); j++) {
	            ReportElement elt = rowElements.elementAt(j);
	            writeTableDataElement(elt, tbl, ii,tbl);
	          }
	        }
	  
	          for (int k = 0; k < chart.length; k++) {
	              if (!skipCell(chart[k])) {
	                  ReportImage img = chart[k];
	                  if (img instanceof ReportLine ||
	                      img instanceof ReportGrid) {
	                      ReportImage newImg = ((ReportImage)
	                                            tbl.formatCell(img,
	                                                                      ii,
	                                                                      getPage(),
	                                                                      1,
	                                                                      getTotalPageNumber(),
	                                                                      1,
	                                                                      report,
	                                                                      false));
	                      writeTableDataElement(newImg, tbl, ii,tbl);
	                  }
	              }
	          }
		}

        // The cursor advances only when a column was visible or the row has extra elements, so
        // fully hidden rows take no space.
        if (hasVisibleElements && hasVisibleColumn || rowElements != null) {
            elementYPos += tbl.getHeight();
        }
        // The row background is written at the row's top, then the cursor returns to the row's
        // bottom.
        double tmp2YPos = elementYPos;
        /* Set section color after rows */
        elementYPos = tmpYPos;
        /* The checks of delta are for column wrap */
        if (delta == 0) writeSectionBgColor(tbl);
        elementYPos = tmp2YPos;
        if (delta == 0) closeRowTag();
      } // for
      
      // Continuing objects or one-time elements not yet placed are finished page by page.
      // Otherwise the cursor drops to the bottom of the one-time elements, except in slider mode
      // and in sub-report exporters.
      if (remainingSubReports.size() > 0 || oneTime.size() > 0) {
        elementYPos = writeRemainingSubReports(remainingSubReports,
                                               oneTime,
                                               oneTimeY,
                                               null,
                                               tbl);
      }
      else if (!isSliderFeature && !DHTMLSubReport.class.isInstance(this) && elementYPos < bottomYOfSection)
        /**
         * isSliderFeature is checked to disable this at the Slider draw function.
         */
        elementYPos = bottomYOfSection;
        
      
      if (doColumnWrap) {
        if (wrapInfo == null || elementYPos >= wrapInfo[2]) {
          curMaxY = elementYPos;
        } else {
          curMaxY = wrapInfo[2];
        }
      }
      
      elementXPos = 0;
      
      if (orgTable.getScriptObj() != null) {
        orgTable.setBgColor(bgColor);
        orgTable.setPrintOnNewPage(printOnNewPage);
        orgTable.setVisible(visible);
      }

      String tblStr = out.toString();
      /**
       * This portion will write out the table DIV and its content.
       */
			if (isSliderFeature) {
			  // The wrapper height is the space the buffered table used, measured from the rebased
			  // start.
			  int height = QbUtil.toPixel_export(elementYPos-initYPos);
			  elementYPos = backupElementYPos+(elementYPos-initYPos);
			  out = backupOut;
			  if (tblStr.length() > 0) {
		      out.write("\n<div id=\""+tbl.getCustomID()+"\" style=\"position:relative; height: "+height+"px\">\n");
          out.write(tblStr);
          out.write(writeCloseDivTag());
		    }
			  out.flush();
			}
    } catch(Exception ex) {
      LOGGER.log(Level.FINEST, "Failed to write report cells", ex);
      /* assign back to out */
      out = backupOut;
      out.flush();
      throw ex;
    }
  }

  /**
   * Empty text gives no markup. Static export queues the barcode for the consumer thread to render
   * into a numbered file and references it by relative name. Dynamic export renders it now and
   * uploads the bytes for a URL.
   */
  protected String writeBarcode(ReportElement elt) throws IOException, Exception {
    if (elt.getText().equals("")) {
      return "";
    }
    String barcodeFileName  = Report.getFullName(prefix+"_BARCODE_"+barcodeCount,12);
    BarcodeFormat bf = (BarcodeFormat) ((ReportCell)elt).getDataFormat();
    String codeText = BarcodeUtil.getBarcodeString(elt.getText(), bf.getformat());
    int codeType    = bf.getformat();
    String imageURL = null;

    int imageXMargin=0;
    if(!report.isDynamicExport()) {
    	ExportBarcode eb = new ExportBarcode(barcodeFileName,
                                           codeText,
                                           codeType,
                                           QbUtil.toPixel_export(elt.getWidth()),
                                           QbUtil.toPixel_export(elt.getHeight()),
                                           BarcodeUtil.getBarcodeLeftMargin(elt),
                                           elt.getRefFont(),
                                           elt.getBgColor(),
                                           elt.getFontColor());
    	exportThread.queue(eb,null);
    	imageURL = getRelativeFileName(barcodeFileName);
    } else {
  		Object[] res = BarcodeUtil.getBarCodeImage(elt, null);
   		byte[] image   = (byte[])res[0];
   		imageXMargin   = (Integer) res[1];
    	imageURL  = doDynamicImageExport(image);
    }
    
    String str = "<IMG " + qt("SRC", imageURL) + " " +
                 qt("BORDER", 0) + " " +
                 qt("ALIGN", ALIGN[elt.getAlign()]) + " " +
                 qt("VALIGN", VALIGN[elt.getVAlign()]) + " " +
                 qt("HEIGHT", QbUtil.toPixel_export(elt.getHeight())) + " " +
                 qt("WIDTH", QbUtil.toPixel_export(elt.getWidth())) + imageXMargin + ">";
    barcodeCount++;
    return str;
  }

  protected boolean isVisible(ReportElement elt) {
    return elt.isVisible();
  }
  
  protected void writeTableDataElement(
      ReportElement elt, ReportTable tbl, ReportTableElement panel) throws Exception
  {
	  writeTableDataElement(elt,tbl,0,panel);
  }  
	  
  /**
   * Bookmarks are registered with the TOC in every pass, so counting passes record page numbers.
   * Output happens only in the final pass and only for pages being exported. Lines and grids have
   * their own writers; any other element is wrapped in the div or shape from openDivTag.
   */
  protected void writeTableDataElement(
                    ReportElement elt, ReportTable tbl, int row,ReportTableElement panel)
                                       throws Exception {

    if (elt instanceof ReportCell &&
        ((ReportCell)elt).getBookmark() != null &&
        report.isTocEnabled()) {
      Bookmark entry = report.getTableOfContentsObject().addBookmark(((ReportCell)elt).getBookmark());

      entry.setPageNumber(currentPageNumber);
      entry.setYPos(elementYPos);
    }
    
    if (!exportThisPage() || !isVisible(elt))
      return;
        
	// checkFitGroupOnPage is true only '1st' time through ReportTable 
    if (checkTotalPageNumber || checkFitGroupOnPage) {
    	return;
    } 

    if (elt instanceof ReportLine) {
      writeReportLine((ReportLine)elt,panel);
    } else if (elt instanceof ReportGrid) {
      writeReportGrid((ReportGrid)elt,panel);
    } else {
      // The returned inner width is passed on so text in group labels uses the same width as its
      // div.
      int eltW = openDivTag(elt);
      if (elt.getBookmark() != null) {
        out.write(openAnchor(elt.getBookmark()));
      }

      if (elt instanceof ReportChartObject) {
         ReportCell[] cells = null;
         if (panel instanceof ReportSection)
        	 cells = ((ReportSection)panel).getData();
         out.write(writeChart((ReportChartObject)elt,tbl,cells,row));
      } else if (elt instanceof ReportImage) {
        out.write(writeImage((ReportImage)elt,tbl,row));
      } else {
        try {
          // A failing text or barcode is logged and left empty, and the div is still closed, so
          // the rest of the page stays well formed.
          if (((ReportCell)elt).getDataFormat() instanceof BarcodeFormat) {
            out.write(writeBarcode(elt));
          } else {
            writeText(elt,tbl,row,eltW);
          }
        } catch (Exception ex) {
          LOGGER.log(Level.WARNING, "Failed to write report cell", ex);
        }
      }

      if (elt.getBookmark() != null) {
        out.write(writeCloseAnchorTag());
      }

      // Elements with rounded corners were opened as VML shapes and are closed the same way.
      if (elt.getRoundCornerRadius() > 0) {
        out.write(writeCloseVMLShapeTag());
      } else {
        out.write(writeCloseDivTag());
      }      
    } // if else
  } // writeTableDataElement

	protected void writeSectionBgColor(ReportElement section) throws IOException {
		if (!checkTotalPageNumber && !checkFitGroupOnPage && section.getBgColor() != null) {
			
			// DIV is used to implement section background color for DHTML.
			// In this div, only background color and positions are set for the
			// section.
			// In the DIV, there are no content.
			// Its z-index is below those of the section's elements, so it
			// stays hidden behind them.
			
			double xx = getX(null);
			// Example: at x 1.0 with width 7.5, the width is computed as px(8.5) - px(1.0) rather
			// than px(7.5), so the right edge lands where toPixel puts x + w.
			double yy = getY(null);
			double ww = maxWidthOfSections;
			double hh = section.getHeight();
			int x = QbUtil.toPixel_export(xx);
			int y = QbUtil.toPixel_export(yy);
			int width = QbUtil.toPixel_export(xx + ww) - QbUtil.toPixel_export(xx);
			int height = QbUtil.toPixel_export(yy + hh) - QbUtil.toPixel_export(yy);
			
			out.write("<div id=\"DivName");
			out.write(Integer.toString(divnameCount));
			out.write("\" style=\"position:absolute; width:");
			out.write(Integer.toString(width));
			out.write("px; height:");
			out.write(Integer.toString(height));
			out.write("px; left:");
			out.write(Integer.toString(x));
			out.write("px; top:");
			out.write(Integer.toString(y));
			out.write("px; margin:0px; padding:0px; background-color:");
			ColorTable.colorToHTML(section.getBgColor(), out);
			out.write("; z-index:");
			out.write(Integer.toString(this.zIndexOffset));
			out.write("\" >\n");
			out.write(writeCloseDivTag());
			this.divnameCount++;
		}
	}
	protected String writeCloseDivTag() {
		return "\n</div>\n";
	}
	protected String writeCloseAnchorTag() {
		return "</a>";
	}
	/**
	 * A section counts as empty when it is null or has nothing drawable; that makes it take no
	 * space and skips page-break handling.
	 */
	protected boolean hasNoData(ReportSection section) {
		return (section == null) || section.hasNoDrawableData();
	}
	
	/**
	 * Also true when the only visible cells are sub-reports, RTF objects or TOCs. writeDivTable
	 * uses it to decide whether a level has a header or footer worth collapsing.
	 */
	private boolean hasNoDataExcludeSubReport(ReportSection section) {
		boolean hasNoData = hasNoData(section);
		if (hasNoData) {
			return true;
		}
		for (int i = 0; i < section.getCellCount(); i++) {
			ReportCell cell = section.getData(i);
			if (cell.isVisible() && !((cell instanceof SubReportObject) || (cell instanceof ReportRTFObject) || (cell instanceof TableOfContents))) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * An element with a valid style class gets that class plus inline position. Other elements get
	 * every property inline and a numbered DivName id. Either way it returns the content width
	 * computed by writePosition.
	 */
	protected int openDivTag(ReportElement elt) throws IOException {
		CSSStyle style = new CSSStyle(elt);
		
		if (this.hasValidStyleName(style)) {
			String styleName = this.getStyleName(style);
			if (style.getRoundCornerRadius() > 0) {
				this.out.write(writeOpenVMLShapeTag(styleName));
			} else {
				this.out.write("<div class=\"" + styleName + "\" ");
			}
			this.out.write(" style=\"");
			int padding = 0;
			// alignment 1 is left, 2 is right (see ALIGN)
			if (elt instanceof ReportCell && !((elt instanceof ReportImage) || (elt instanceof SubReportObject) || (elt instanceof ReportRTFObject) || (elt instanceof ReportDocument))
					&& !elt.getRefFont().isItalic() && (elt.getAlign() == 1 || elt.getAlign() == 2)) {
				
				padding = 3;
			}
			int eltW = writePosition(elt, padding, elt instanceof ReportImage);
			this.out.write("\">\n");
			return eltW;
		}
		int roundCorner = elt.getRoundCornerRadius();
		if (roundCorner > 0) {
			this.out.write(writeOpenVMLShape());
		} else {
			this.out.write("<div id=\"DivName");
			this.out.write(Integer.toString(this.divnameCount) + "\" ");
		}
		this.out.write("style=\"position:absolute; ");
		if (roundCorner > 0) {
			this.out.write(createRoundCornerRadiusCSSPropertiesString(roundCorner, style.getRoundCornersArray()));
		}
		if (elt.hasBorder() && elt.getBorderColor() != null) {
			this.out.write("border-style:solid; ");
			this.out.write("border-top-width:" + elt.getTopBorder() + "px; ");
			this.out.write("border-right-width:" + elt.getRightBorder() + "px; ");
			this.out.write("border-bottom-width:" + elt.getBottomBorder() + "px; ");
			this.out.write("border-left-width:" + elt.getLeftBorder() + "px; ");
			this.out.write("border-color:");
			this.out.write(ColorTable.colorToHTML(elt.getBorderColor()));
			this.out.write("; \n");
		}
		
		int rightPadding = 0;
		int leftPadding = 0;
		
		if (elt instanceof ReportCell && !((elt instanceof ReportImage) || (elt instanceof SubReportObject) || (elt instanceof ReportRTFObject) || (elt instanceof ReportDocument))
				&& !elt.getRefFont().isItalic()) {
			
			if (elt.getAlign() == 1) {
				
				leftPadding = 3;
			} else if (elt.getAlign() == 2) {
				rightPadding = 3;
			}
		}
		int eltW = writePosition(elt, leftPadding > rightPadding ? leftPadding : rightPadding, elt instanceof ReportImage);
		
		this.out.write("margin:0px; padding:0px ");
		this.out.write(Integer.toString(rightPadding));
		this.out.write("px 0px ");
		this.out.write(Integer.toString(leftPadding));
		this.out.write("px; ");
		this.writeFont(elt);
		this.writeAlignment(elt);
		this.out.write("z-index: ");
		// One above the offset, so elements stack above section background divs drawn at the
		// offset.
		this.out.write(Integer.toString(elt.getZ() + this.zIndexOffset + 1));
		this.out.write("; ");
		
		if (elt.getBgColor() != null) {
			this.out.write("background-color:");
			ColorTable.colorToHTML(elt.getBgColor(), this.out);
			this.out.write("; ");
		}
		this.out.write("\">\n");
		
		// Only the inline form consumes a DivName number; the class form writes no id.
		this.divnameCount++;
		
		return eltW;
	}
	/**
	 * The bookmark is escaped so quotes and markup cannot break out of the name attribute.
	 */
	protected String openAnchor(String bookmark) {
		return "<a name = \"" + escapeAttribute(bookmark) + "\">";
	}
	protected void writeAlignment(ReportElement elt) throws IOException {
		this.out.write("text-align:");
		this.out.write(ALIGN[elt.getAlign()]);
		this.out.write("; ");
	}
	protected void writeRotateStyle(ReportElement elt) throws IOException {
		// Any non-zero angle other than 90 is written as -90. The left offset equals the element
		// height in pixels, so the rotated box stays in place.
		if (elt.getRotateAngle() == 0) {
			return;
		}
		this.out.write(" ");
		if (elt.getRotateAngle() == 90) {
			this.out.write("filter: progid:DXImageTransform.Microsoft.BasicImage(rotation=1); display:block; position:absolute; left:" + QbUtil.toPixel_export(elt.getHeight())
					+ "px; -webkit-transform: rotate(90deg); -moz-transform: rotate(90deg); -o-transform: rotate(90deg); -ms-transform: rotate(90deg); transform: rotate(90deg);");
		} else {
			this.out.write("filter: progid:DXImageTransform.Microsoft.BasicImage(rotation=3); display:block; position:absolute; left:-" + QbUtil.toPixel_export(elt.getHeight())
					+ "px; -webkit-transform: rotate(-90deg); -moz-transform: rotate(-90deg); -o-transform: rotate(-90deg);  -ms-transform: rotate(-90deg); transform: rotate(-90deg);");
		}
	}
	protected void writeFont(ReportElement elt) throws IOException {
		Font font = elt.getRefFont();
		
		int size = font.getSize();
		
		this.out.write("color:");
		ColorTable.colorToHTML(elt.getFontColor(), this.out);
		this.out.write("; ");
		this.out.write("font-family:");
		this.out.write(font.getName());
		this.out.write("; ");
		this.out.write("font-size:");
		// The size is passed through resizeExportFont, so output can differ from the font's point
		// size when font adjustment is on.
		this.out.write(Integer.toString(QbUtil.resizeExportFont(size, this.report.isAdjustFont())));
		this.out.write("pt; ");
		this.out.write("font-weight:");
		if (font.isBold()) {
			this.out.write("bold; font-style:");
		} else {
			this.out.write("normal; font-style:");
		}
		if (font.isItalic()) {
			this.out.write("italic; ");
		} else {
			this.out.write("normal; ");
		}
		if (elt.isUnderline()) {
			this.out.write("text-decoration:underline; ");
		}
	}
	
	/**
	 * Converts the element box to pixel CSS. Example: a 192 px box with 2 px left and right
	 * borders and a border colour grows to 195 (plus 4, minus 1 for non-images), then shrinks by 4
	 * and the padding, giving 191 - padding. x moves right by round(4 / 2) = 2. Without a border
	 * colour the box does not grow first.
	 */
	private int writePosition(ReportElement elt, int padding, boolean image) throws IOException {
		double xx = getX(elt);
		double yy = getY(elt);
		double ww = elt.getWidth();
		double hh = elt.getHeight();
		
		int x = QbUtil.toPixel_export(xx);
		int y = QbUtil.toPixel_export(yy);
		int width = QbUtil.toPixel_export(xx + ww) - x;
		int height = QbUtil.toPixel_export(yy + hh) - y;
		
		int z = elt.getZ();
		
		if (elt.hasBorder() && elt.getBorderColor() != null) {
			if (elt.getLeftBorder() > 0 || elt.getRightBorder() > 0) {
				width = width + elt.getLeftBorder() + elt.getRightBorder() - (image ? 0 : 1);
			}
			if (elt.getTopBorder() > 0 || elt.getBottomBorder() > 0) {
				height = height + elt.getTopBorder() + elt.getBottomBorder() - (image ? 0 : 1);
			}
		}
		x += Math.round((elt.getLeftBorder() + elt.getRightBorder()) / 2.0F);
		y += Math.round((elt.getTopBorder() + elt.getBottomBorder()) / 2.0F);
		width = replaceNegativeValueByZero(width - (elt.getLeftBorder() + elt.getRightBorder()) - padding);
		height = replaceNegativeValueByZero(height - (elt.getTopBorder() + elt.getBottomBorder()));
		if (this.useExternalStyleSheet) {
			this.out.write("position:absolute; ");
		}
		this.writeWidthAndHeight(width, height);
		
		this.out.write("left:");
		this.out.write(Integer.toString(x));
		// A negative y leaves top unset.
		if (y >= 0) {
			this.out.write("px; top:");
			this.out.write(Integer.toString(y));
		}
		this.out.write("px; ");
		int zIndex = z + this.zIndexOffset + 1;
		// z-index 1 is not written, because the class rules already set it.
		if (zIndex != 1) {
			this.out.write("z-index:");
			this.out.write(Integer.toString(zIndex));
			this.out.write("; ");
		}
		int maxH = height + y;
		if (this.maxYPos < maxH) {
			this.maxYPos = maxH;
		}
		return width;
	}
	
	private void writeWidthAndHeight(int width, int height) throws IOException {
		this.out.write("width:" + width + "px; ");
		this.out.write("height:" + height + "px; ");
	}
	
	/**
	 * A grid with negative height stretches to its panel: the head of a linked chain from its own
	 * y to the panel bottom, later links the full panel height. The box is widened outward by the
	 * border thickness, three times that for double borders, so the border surrounds the grid
	 * area.
	 */
	protected void writeReportGridPosition(ReportGrid elt, ReportTableElement panel, int hBorderThickness, int vBorderThickness) throws IOException {
		int x;
		int y;
		int width;
		int height;
		double gridheight = elt.getHeight();
		if (elt.getHeight() < 0) {
			ReportGrid headNode = elt.getHeadNode(); // find head
													// of the
													// linked
													// list.
			if (headNode == elt) {
				gridheight = panel.getHeight() - elt.getY();
			} else {
				gridheight = panel.getHeight();
			}
		}
		if (this.getBorderStyle(elt).equals("double")) {
			width = QbUtil.toPixel_export(elt.getWidth()) + elt.getBorderThickness() * 6;
			height = QbUtil.toPixel_export(gridheight) + elt.getBorderThickness() * 6;
			x = QbUtil.toPixel_export(this.getX(elt)) - elt.getBorderThickness() * 3;
			y = QbUtil.toPixel_export(this.getY(elt)) - elt.getBorderThickness() * 3;
		} else {
			width = QbUtil.toPixel_export(elt.getWidth()) + elt.getBorderThickness() * 2;
			height = QbUtil.toPixel_export(gridheight) + elt.getBorderThickness() * 2;
			x = QbUtil.toPixel_export(this.getX(elt)) - elt.getBorderThickness();
			y = QbUtil.toPixel_export(this.getY(elt)) - elt.getBorderThickness();
		}
		// Subtracting the border widths the caller passes keeps the outer size from growing by the
		// width CSS adds for borders.
		width = replaceNegativeValueByZero(width - hBorderThickness);
		height = replaceNegativeValueByZero(height - vBorderThickness);
		this.out.write("width:");
		this.out.write(Integer.toString(width));
		this.out.write("px; ");
		this.out.write("height:");
		this.out.write(Integer.toString(height));
		this.out.write("px; left:");
		this.out.write(Integer.toString(x));
		this.out.write("px; top:");
		this.out.write(Integer.toString(y));
		this.out.write("px; ");
		this.out.write("z-index:");
		this.out.write(Integer.toString(elt.getZ() + this.zIndexOffset + 1));
		this.out.write("; ");
	}
	protected void writeReportLinePosition(ReportLine elt, ReportTableElement panel, int wDiff, int hDiff) throws IOException {
		boolean toResize = false;
		int multipler = 1;
		if (this.getBorderStyle(elt).equals("double")) {
			multipler = 3;
		}
		// Horizontal lines get a zero-height box when hDiff equals (height - 2) * multiplier, as
		// writeReportLine passes. Example: a solid 5 px line gives hDiff 3, height (5 - 2) * 1 - 3
		// = 0, and the 3 px top border is what shows.
		if (!elt.isVertical()) {
			this.out.write("width:");
			this.out.write(Integer.toString(replaceNegativeValueByZero(QbUtil.toPixel_export(elt.getWidth()) - wDiff)));
			this.out.write("px; height:");
			this.out.write(Integer.toString(replaceNegativeValueByZero((QbUtil.toPixel_export(elt.getHeight()) - 2) * multipler - hDiff)));
			this.out.write("px; left:");
			this.out.write(Integer.toString(QbUtil.toPixel_export(this.getX(elt))));
			this.out.write("px; top:");
			this.out.write(Integer.toString(QbUtil.toPixel_export((this.getY(elt)))));
			this.out.write("px; ");
			this.out.write("z-index:");
			this.out.write(Integer.toString(elt.getZ() + this.zIndexOffset + 1));
			this.out.write("; ");
		} else {
			// A negative height is resolved against the panel only to compute the CSS, then set
			// back to -1 so later rows resolve it again.
			if (elt.getHeight() < 0) {
				elt.setHeight(panel.getHeight()); // temporarily
				ReportLine headNode = elt.getHeadNode(); // find
														// head
														// of
														// the
														// linked
														// list.
				if (headNode == elt) {
					elt.setHeight(panel.getHeight() - elt.getY());
				} else {
					elt.setHeight(panel.getHeight());
				} // to calculate css position
				toResize = true;
			}
			
			this.out.write("width:");
			this.out.write(Integer.toString((QbUtil.toPixel_export(elt.getWidth()) - 2) * multipler - wDiff));
			this.out.write("px; height:");
			this.out.write(Integer.toString(QbUtil.toPixel_export(elt.getHeight()) - hDiff));
			this.out.write("px; left:");
			this.out.write(Integer.toString(QbUtil.toPixel_export(this.getX(elt))));
			this.out.write("px; top:");
			this.out.write(Integer.toString(QbUtil.toPixel_export(this.getY(elt))));
			this.out.write("px; ");
			this.out.write("z-index:");
			this.out.write(Integer.toString(elt.getZ() + this.zIndexOffset + 1));
			this.out.write("; ");
			if (toResize) {
				elt.setHeight(-1);
			}
		}
	}
	/**
	 * qt omits empty attributes, so an image without a hint gets no Title attribute.
	 */
	protected String writeImage(ReportImage image, ReportTable tbl, int row) throws Exception {
		String str;
		String src = getImageURL(image);
		
		str = "<img " + qt("src", src) + " " + qt("border", 0) + " " + qt("align", ALIGN[image.getAlign()]) + " " + qt("valign", VALIGN[image.getVAlign()]) + " " + qt("Title", image.getHint())
				+ " " + qt("height", QbUtil.toPixel_export(image.getHeight())) + " " + qt("width", QbUtil.toPixel_export(image.getWidth())) + "/>";

		if (tbl != null) {
			str = insertLink(str, image, tbl, row);
		}
		return str;
	}


    private String getImageURL(ReportImage image) throws Exception 
    {
    	// Sources are tried in order: database image, bytes held by the report, in-memory sub
    	// file, then path and URL. Static export writes the bytes to a numbered file and returns
    	// its bare name; dynamic export uploads them and returns the servlet URL.
    	try {
    		if (report.exportedFiles == null) {
    			report.exportedFiles = new Vector<String>();
    		}
    		
    		if (image.isDBImage()) {
    			ReadDataFile rdf = new ReadDataFile();
    			DataInputStream fstream = rdf.getInputStream(null, image.getRelativePath());

    			ByteArrayOutputStream outstream = new ByteArrayOutputStream(2048);
    			boolean more = true;
    			// The stream is read one byte at a time until EOFException ends the loop.
    			while (more) {
    				try {
    					outstream.write(fstream.readByte());
    				} catch (EOFException ex) {
    					LOGGER.log(Level.FINEST, "Failed to write/read data",ex);
    					more = false;
    				}
    			}

    			fstream.close();
    			outstream.close();

    			byte[] barray = outstream.toByteArray();
    			if (!report.isDynamicExport()) {    				
    				String imgPath = getExportedImageURL(image);    				
    				report.exportedFiles.addElement(imgPath);

    				new WriteDataFile()
    						.output(null, barray, imgPath, report.isDHTMLViewerUsed());
    				fstream.close();
    				return QbUtil.getFileName(imgPath);
    			}
    			return doDynamicImageExport(barray);
    		} else if (image.getBytes() != null) 
    		{//If Image is a Extended Image stored as byte array in the report Object
    			if (!report.isDynamicExport()) 
    			{    				
    				String imgPath = getExportedImageURL(image);    				
    				report.exportedFiles.addElement(imgPath);
    				new WriteDataFile().output(null, image.getBytes(), imgPath, this.report.isDHTMLViewerUsed());
    				return QbUtil.getFileName(imgPath);
    			}
    			return doDynamicImageExport(image.getBytes());			
    		}else if (report.getSubFilesTable() != null && ReportGraphics.isImageInMemory(report.getSubFilesTable(), image.getImageURL())) 
    		{
    			byte ba[] = null;
     		    	DataInputStream dis = null;
     		    	ReadDataFile rdf = new ReadDataFile();
     		    	dis = rdf.getInputStream(report.getSubFilesTable(), ReportGraphics.getFilePath(image.getImageURL()));
     		    	
     		    	// The sub file is read with a single read of available() bytes.
     		    	int length = dis.available();
     		    	ba = new byte[length];
     		    	dis.read(ba, 0, length);
     		    	dis.close();
     		    	if (!report.isDynamicExport()) {
     		    		String imgPath = getExportedImageURL(image); 
     		    		report.exportedFiles.addElement(imgPath);
     		    		new WriteDataFile().output(null, ba, imgPath, this.report.isDHTMLViewerUsed());
     		    		return QbUtil.getFileName(imgPath);
     		    	}
     		    	return doDynamicImageExport(ba);
    		}
    		
    		
    	} catch (IOException e) {
    		LOGGER.log(Level.FINEST, "Cannot get image",e);
    	}
    	String imagePath = image.getImagePath();
    	try {
			if (imagePath != null) {
				// Absolute HTTP or HTTPS paths are used as they are.
				if (imagePath.startsWith("http://") || imagePath.startsWith("https://")) {
					return imagePath;
				} else {
					imagePath = imagePath.replace('\\', '/');
					if (report.isHttpsDynamicExport()) {
						String prefix = "https://" + report.getHttpsServerName() + ":"
								+ report.getHttpsServletRunnerPort() + "/"
								+ report.getServletDirectory().substring(0, report.getServletDirectory().indexOf("servlet"));
						return prefix + imagePath;
					} else if (report.isDynamicExport) {
						String prefix = report.protocol + report.serverName + ":"
								+ report.servletRunnerPort + "/"
								+ report.getServletDirectory().substring(0, report.getServletDirectory().indexOf("servlet"));
						return prefix + imagePath;
					} else {
						if (ServerMessage.isWebApp) {
							return ServerMessage.getServerInfo() + ServerMessage.getContext() + imagePath;
						} else {
							FileInfo file = new FileInfo(imagePath);
							// Outside a web application, a local file becomes a file URL only when
							// it is not a directory and its path has no colon; otherwise the
							// fallbacks below are used.
							if (!file.isDirectory() && imagePath.indexOf(':') < 0) {
								return "file:///" + file.getAbsolutePath();
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			LOGGER.log(Level.FINEST, "Failed to get image URL",ex);
		}
		if (image.getImageURL() != null) {
			return QbUtil.fixUrlString(image.getImageURL().toString());
		}
		return image.getImagePath();
		
	}
    
    /**
     * Example: prefix "/tmp/rpt_", count 3 and "logo.gif" give "/tmp/rpt_3." plus the extension
     * QbUtil.getExtension returns for the path. Each call consumes one number.
     */
    private String getExportedImageURL(ReportImage reportImage) {
		String imagePath = this.imageName + this.imageCount + "." + QbUtil.getExtension(reportImage.getImagePath());
		this.imageCount++;
		return imagePath;
	}

    /**
     * Writes a report chart object as an image (or a Flash object) with its optional image map.
     * @param chart a report chart object placed on the report
     * @param tbl a report table found on the report
     * @param cells the table cells found on a report
     * @param row the row number of a report
     */
    protected String writeChart(ReportChartObject chart, ReportTable tbl, ReportCell[] cells, int row) {
        // Security-text charts are written as text. A drill-down chart gets a link prefix from its
        // node for the image map. Static export writes a numbered chart file and reads its .map
        // file; dynamic export gets the image and map bytes and uploads the image.
        try {
            String imgURL = null;
            String imgPath = null;
            Report temp_report = report;
            byte image[][] = null;
            int mapping[] = null;
            String linkPrefix = "";

            if (chart.isSecurityTextScript()) {
                writeText(chart, tbl, row);
                return "";
            }

            if (chart.getDrillDownName() != null) {
                try {
                    DrillDownNode node = getDrillDownNode(chart);
                    mapping = node.getColumnMapping();
                    linkPrefix = node.getServletLink(report, ddBytesSentToServlet, getExtension());
                    if (report.isDHTMLViewerUsed()) {
                        linkPrefix = "#\" onclick=\"moveToPage('" + linkPrefix + "&ExportToMultiPages="
                                    + report.isExportToMultiPages() + "&CurrentAction=drillDown";
                    }
                } catch (Exception e) {
                    LOGGER.log(Level.FINEST, "Failed to get drill-down link prefix", e);
                    // just proceed without drill-down
                } 
            }

            if (!report.isDynamicExport()) {
                imgPath = chart.getSavedFileLocation();           
                imgURL = chart.getSavedFileURL();
                // A saved location and URL, when both are set, get the running image number
                // appended; otherwise the exporter's image prefix is used.
                if (imgPath !=  null && imgURL != null) {
                    imgPath += this.imageCount;
                    imgURL = ChartObject.addExtension(imgURL + this.imageCount, chart.getImageType());
                } else {
                    imgPath = this.imageName + this.imageCount;     
                    imgURL = ChartObject.getChartName(this.imageName + this.imageCount, chart.getImageType());
                }
                if (report.exportedFiles == null) {
                    report.exportedFiles = new Vector<String>();             
                }
                // The listed file name carries the chart type's extension, matching what
                // ChartObject.export writes.
                report.exportedFiles.addElement(ChartObject.addExtension(imgPath, chart.getImageType()));
                ChartObject.export(
                        imgPath,
                        chart.getImageType(),
                        temp_report,
                        tbl,
                        cells,
                        chart,
                        QbUtil.toPixel_export(chart.getWidth()),
                        QbUtil.toPixel_export(chart.getHeight()),
                        mapping,
                        linkPrefix,
                        report.getHTMLTarget());
            } else {                                                                  
                image = ChartObject.export(
                        chart.getImageType(),
                        temp_report,
                        tbl,
                        cells,
                        chart,
                        QbUtil.toPixel_export(chart.getWidth()),
                        QbUtil.toPixel_export(chart.getHeight()),
                        mapping,
                        linkPrefix,
                        report.getHTMLTarget(),
                        ChartObject.getChartName(chart.getText(), false) + this.imageCount );
                imgURL =  doDynamicImageExport(image[0]);
            }

            StringBuffer str = null;
            // image type 15 is exported as a Flash object
            if (chart.getImageType() != 15) {
                str = new StringBuffer("<img ");
                str.append(qt("src", imgURL));
                str.append(" ");
                str.append(qt("align", DHTMLReport.ALIGN[chart.getAlign()]));
                str.append(" ");
                str.append(qt("valign", DHTMLReport.VALIGN[chart.getVAlign()]));
                str.append(" ");
                str.append(qt("title", chart.getHint()));
                str.append(" ");
                str.append(qt("border", 0));
                str.append(" ");
                str.append(qt("height", QbUtil.toPixel_export(chart.getHeight())));
                str.append(" ");
                str.append(qt("width", QbUtil.toPixel_export(chart.getWidth())));
                str.append(" ");
                // An image map is linked only when the map file exists or map bytes were returned,
                // and its lines are appended right after the img tag.
                String mapFile = null;
                if (!report.isDynamicExport()) {
                    mapFile = imgPath + ".map";            
                    if (new FileInfo(mapFile).exists()) {
                        str.append(qt("usemap", "#" + ChartObject.getChartName(imgPath, false)));
                    } else {
                        mapFile = null;
                    }
                } else if (image != null && image[1] != null) {
                    str.append(qt("usemap", "#" + ChartObject.getChartName(chart.getText(), false) + imageCount));
                }
                str.append(">");

                InputStream inSt = null;
                ReadDataFile readDataFile = null;
                if (mapFile != null) {
                    readDataFile = new ReadDataFile();
                    inSt = readDataFile.getInputStream(null, mapFile, true);
                } else if (image != null && image[1] != null) {
                    inSt = new ByteArrayInputStream(image[1]);                    
                }
                if (inSt != null) {
                    try {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inSt));
                        String tmp = reader.readLine();
                        while (tmp != null) {
                            str.append(tmp);
                            tmp = reader.readLine();
                        }
                        reader.close();
                        inSt.close();
                        if (readDataFile != null) {
                            readDataFile.close();
                        }
                    } catch (Exception ex) {
                        LOGGER.log(Level.WARNING, "Can't read image file", ex);
                    }
                }
                str.append("</IMG>");
            } else {
                // Image type 15 is written as an embedded plugin object pointing at a numbered
                // .swf file next to the chart path.
                str = new StringBuffer();
                
                LOGGER.finest("Image path: " +  imgPath);
                LOGGER.finest("Image URL: " +  imgURL);
                
                String flashFile = null;
                if (imgPath != null) {
                    flashFile = ChartObject.getChartName(imgPath, false) + imageCount + ".swf";
                } else {
                    flashFile = imgURL;
                }
                
                LOGGER.finest("Flash file: " +  flashFile);

                int height = QbUtil.toPixel_export(chart.getHeight());
                int width = QbUtil.toPixel_export(chart.getWidth());

                str.append("<object classid=\"clsid:D27CDB6E-AE6D-11cf-96B8-444553540000\" ");
                str.append(" codebase=\"https://download.macromedia.com/pub/shockwave/cabs/flash/swflash.cab#version=5,0,0,0\" ");
                str.append(" width=\"" + width + "\" height=\"" + height + "\">");
                str.append("<param name=movie value=\"" + flashFile + "\">");
                str.append("<param name=quality value=high>");
                str.append("<embed src=\"" + flashFile + "\"");
                str.append(" quality=high pluginspage=\"https://www.macromedia.com/shockwave/download/index.cgi?P1_Prod_Version=ShockwaveFlash\" ");
                str.append("type=\"application/x-shockwave-flash\" width=\"" + width + "\" height=\"" + height + "\"></embed> ");
                str.append("</object>");
            }

            // One number per chart, whatever the outcome, so the next chart never reuses this file
            // name.
            this.imageCount++;

            return insertLink(str.toString(), chart, tbl, row);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Failed to write chart", e);
            try {
                writeText(chart, tbl, row);
            } catch (Exception ex) {
                LOGGER.log(Level.WARNING, "Failed to write text", ex);              
            }
            return "";
        }
    }

    /**
     * Writes a report text object as an HTML table.
     * @param elt a report element object placed on the report
     * @param tbl a report table found on a report
     * @param row the row number of a report
     * @throws Exception an exception that provides information on a report error.
     */
    protected void writeText(ReportElement elt, ReportTable tbl, int row) throws Exception {
        writeText(elt, tbl, row, -1);
    }
    
    /**
     * for group header/footer labels.
     * @param elt a report element object in a report
     * @param tbl a report table found in a report
     * @param row row number in the report
     * @param eltW width of the element
     * @throws Exception an exception that provides information on a report error.
     */
    protected void writeText(ReportElement elt, ReportTable tbl, int row, int eltW) throws Exception {
        // Without a font colour nothing is written, though the div opened by the caller still
        // closes.
        if (elt.getFontColor() == null) {
            return;
        }
        Font font = elt.getRefFontToDraw(report.isAdjustFont());
        String text = elt.getText();

        if (this.reportUI.report.getStringCustomizer() != null) {
            text = this.reportUI.report.getStringCustomizer().encodeString(text);
        }

        FontMetrics fm = getFontMetrics(font);
        int w = QbUtil.toPixel_export(elt.getWidth());
        int h = QbUtil.toPixel_export(elt.getHeight());
        short align = elt.getAlign();
        int offset = 3;

        // The angle is normalised to 0..359; example: -90 becomes 270. The 3 px padding is
        // subtracted from the height when rotated and from the width otherwise, for left- and
        // right-aligned text.
        double rotation = elt.getRotateAngle();
        if (rotation != 0) {
            rotation = rotation % 360;
            if (rotation < 0) {
                rotation = rotation + 360;
            }
            if (align == 1 || align == 2) {                   //text align to top or bottom
                h -= offset;
            }
        } else {
            if (align == 1) {                                        //text align to left
                w -= offset;
            } else if (align == 2) {                                //text align to right
                w -= offset;
            }
        }
        if (w < 1) {
            w = 1;
        }
        
        String[] strList;

        if (rotation != 0) {
            // Rotated text is broken against the height, because that becomes its line length.
            strList = ReportGraphics.tokenizer(text, fm, h, elt.isNoWrap());
        } else {
            strList = ReportGraphics.tokenizer(text, fm, w, elt.isNoWrap());
        }

        // encode HTML for each item...
        for (int i = 0; i < strList.length; i++) {
            // Each line is escaped before break tags and &nbsp; are inserted, so that markup added
            // later is not escaped.
            strList[i] = QbUtil.escapeHTML(strList[i]);
        }


        StringBuffer strBuf = new StringBuffer();
        int charH = fm.getMaxAscent() + fm.getMaxDescent();

        int txtH = charH * strList.length;

        for (int i = 0; i < strList.length; i++) {

            //for the rotate case:stop if vertical direction of text > width of text field
            if (rotation == 0 && i != 0 && (charH * (i + 1) > QbUtil.toPixel(elt.getHeight()))) {                  // without rotation
                i = strList.length;
                txtH = charH * (i + 1);
            } else if (rotation != 0 && i != 0 && (charH * (i + 1) > QbUtil.toPixel(elt.getWidth()))) {           //with rotation
                i = strList.length;
                txtH = charH * (i + 1);
            } else {
                strBuf.append(strList[i]).append(writeBrTag());
            }
        }

        // Newlines inside a line become break tags after escaping, so they are not escaped
        // themselves.
        String str = QbUtil.replace(strBuf.toString(), "\n", writeBrTag());
        // keep runs of spaces visible in HTML
        str = QbUtil.replace(str, "  ", " &nbsp;");


        str = insertLink(str, elt, tbl, row);

        int width = QbUtil.toPixel_export(elt.getWidth());
        int height = QbUtil.toPixel_export(elt.getHeight());

        // A bordered element loses 1 px each way. Left-aligned text loses 4 px more, unless the
        // caller supplied the width.
        if (elt.hasBorder() && elt.getBorderColor() != null) {
            width--;
            height--;
        }

        String nowrap = "";
        if (elt.isNoWrap()) {
            nowrap = "NOWRAP";
        }

        if (elt.getAlign() == 1) {
            width = width - 4;
        }

        if (eltW > 0) {                             // workaround in case of group header/footer labels.
            width = eltW;
        }

        out.write("<table style=\"height:100%;width:100%;\" cellpadding=\"0\" cellspacing=\"0\">");
        boolean div = false;

        CSSStyle style = new CSSStyle(elt);
        // With a style class, only vertical placement is inline. Example: a 40 px cell with 32 px
        // of centred text gets top 4 px. Rotations of 90 use an inner absolute div for that
        // offset; rotations of -90 use left.
        if (hasValidStyleName(style)) {
            out.write("<tr><td valign=\"" + VALIGN[elt.getVAlign()] + "\" width=\"" + width + "\" " + nowrap + " class=\"");
            out.write(getStyleName(style) + "\" style=\"padding:0px; border-width:0px; background-color:transparent; ");
            if (elt.getRotateAngle() == 90) {
                out.write("width:" + height + "px; height:" + width + "px;");
                if (elt.getVAlign() == 0) {        //center
                    out.write("\"");
                    div = true;
                    out.write("><div style=\"padding:0px; border-width:0px; position: absolute; ");
                    out.write("width:" + height + "px; height:" + width + "px;");
                    out.write("top: " + (width - txtH) / 2 + "px;");
                } else if (elt.getVAlign() == 2) { //bottom
                    out.write("\"");
                    div = true;
                    out.write("><div style=\"padding:0px; border-width:0px; position: absolute; ");
                    out.write("width:" + height + "px; height:" + width + "px;");
                    out.write("top: " + (width - txtH) + "px;");
                }
            } else if (elt.getRotateAngle() == -90) {                        //set for -90 degree
                out.write("width:" + height + "px; height:" + width + "px;");
                if (elt.getVAlign() == 0) {        //center
                    out.write("left: " + (width - txtH) / 2 + "px;");
                } else if (elt.getVAlign() == 2) { //bottom
                    out.write("left: " + (width - txtH) + "px;");
                }
            } else if (elt.getVAlign() == 0) {
                out.write("top: " + (height - txtH) / 2 + "px;");
            } else if (elt.getVAlign() == 2) {
                out.write("top: " + (height - txtH) + "px;");
            }
            out.write("\"");
        } else {
            // Without a class, font, alignment and rotation are written inline.
            out.write("<tr><td valign=\"" + VALIGN[elt.getVAlign()] + "\" " + nowrap + " style=\"");
            writeFont(elt);
            out.write(" ");
            writeAlignment(elt);
            writeRotateStyle(elt);
            out.write("\"");
        }
        out.write(">" + str);

        if (div) {
            out.write(writeCloseDivTag());
        }

        out.write("</td></tr>");
        out.write("</table>");
    }

    /**
     * Returns an HTML break statement.
     * @return break tag for DHTML
     */
    protected String writeBrTag() {
        return "<br/>";
    }

    /**
     * Writes an HTML grid element that will display the associated grid layout.
     * @param reportgrid the report grid object found in a report
     * @param panel the panel where the grid layout on the report
     * @throws IOException an exception that provides information on a report error.
     */
    protected void writeReportGrid(ReportGrid reportgrid, ReportTableElement panel) throws IOException {
        // if there is neither a border nor a background, don't write anything
        if ((reportgrid.getBorderColor() == null || !reportgrid.hasBorder()) && (reportgrid.getBgColor() == null)) {
            return;
        }
        CSSStyle style = new CSSStyle(reportgrid);
        String styleName = getStyleName(style);
        // A grid with neither a class nor round corners gets only a DivName id; a class without
        // round corners adds the class; round corners open a VML shape.
        String div = "<div id=\"DivName" + Integer.toString(divnameCount) + "\"";
        if (!hasValidStyleName(style) && (reportgrid.getRoundCornerRadius() <= 0)) {
            out.write(div);
        } else {
            if ((style.getRoundCornerRadius() <= 0) && (reportgrid.getRoundCornerRadius() <= 0)) {
                out.write(div + " class=\"" + styleName + "\" ");
            } else {
                out.write(writeOpenVMLShapeTag(styleName));
            }
        }

        out.write("style=\"position:absolute; ");

        // Linked grids subtract the thickness of shared edges. Example: a 1 px solid grid linked
        // both ways subtracts 2 px vertically.
        int tk = reportgrid.getBorderThickness();
        if (getBorderStyle(reportgrid).equals("double")) {
            tk *= 3;
        }

        int vborderTk = 0;                                      //border thickness of both next and previous

        if (reportgrid.previous() != null) {
            vborderTk = tk;
        }
        if (reportgrid.next() != null) {
            vborderTk += tk;
        }

        writeReportGridPosition(reportgrid, panel, tk * 2, vborderTk);

        out.write("margin:0px; padding:0px; ");

        if (reportgrid.getBgColor() != null) {
            out.write("background-color:");
            ColorTable.colorToHTML(reportgrid.getBgColor(), out);
            out.write("; ");
        }

        //border style and color		
        out.write("border-style:");
        String borderStyle = getBorderStyle(reportgrid);
        int doubleBorderThicknessModif = "double".equals(borderStyle) ? 3 : 1;

        out.write(borderStyle);
        out.write("; border-color:");
        ColorTable.colorToHTML(reportgrid.getBorderColor(), out);
        out.write("; ");

        //border thickness 
        //we use the contiguity to define which line we want
        //so if the element is the last rendered in the column and there is more after, we use offset
        //and set border top thickness to 0. It is the same thing for row.
        out.write("border-width:");
        // Example: a grid linked to a previous one writes a top border of 0, so the shared edge is
        // drawn once, by the previous grid.
        out.write(Integer.toString(reportgrid.previous() != null ? 0 : doubleBorderThicknessModif * reportgrid.getTopBorder()));
        out.write("px ");

        out.write(Integer.toString(doubleBorderThicknessModif * reportgrid.getRightBorder()));
        out.write("px ");

        out.write(Integer.toString(reportgrid.next() != null ? 0 : doubleBorderThicknessModif * reportgrid.getBottomBorder()));
        out.write("px ");

        out.write(Integer.toString(doubleBorderThicknessModif * reportgrid.getLeftBorder()));
        out.write("px; ");

        out.write("\">");

        divnameCount++;
        out.write("<img height=1 width=1 border=0 />\n");

        if (reportgrid.getRoundCornerRadius() > 0) {
            out.write(writeVMLStrokeTag(style));
            out.write(writeCloseVMLShapeTag());
        } else {
            out.write(writeCloseDivTag());
        }
    }

    /**
     * Writes an HTML line element that will display the associated line layout.
     * @param reportline a line element in the report
     * @param panel the panel where the line gets place in the report
     * @throws IOException an exception that provides information on a report error.
     */
    protected void writeReportLine(ReportLine reportline, ReportTableElement panel) throws IOException {
        // nothing to write when the line has no thickness
        if (reportline.isVertical() && QbUtil.toPixel_export(reportline.getWidth()) <= 2) {
            return;
        } else if (!reportline.isVertical() && QbUtil.toPixel_export(reportline.getHeight()) <= 2) {
            return;
        }

        // The line's colour comes from its background colour and is drawn as the border colour; a
        // line without one is not drawn.
        if (reportline.getBgColor() == null) {
            return;
        }
        int hDiff = 0;
        int wDiff = 0;
        String borderStyle = getBorderStyle(reportline);

        // Horizontal lines are drawn with their top border, vertical lines with their left border.
        // The border is (pixels - 2) thick, tripled for double style.
        if (!reportline.isVertical()) {
            if (borderStyle.equals("double")) {
                hDiff = 3 * (QbUtil.toPixel_export(reportline.getHeight()) - 2);
            } else {
                hDiff = QbUtil.toPixel_export(reportline.getHeight()) - 2;
            }
        } else if (borderStyle.equals("double")) {
            wDiff = 3 * (QbUtil.toPixel_export(reportline.getWidth()) - 2);
        } else {
            wDiff = QbUtil.toPixel_export(reportline.getWidth()) - 2;
        }

        out.write("<div id=\"DivName");

        out.write(Integer.toString(divnameCount));
        out.write("\" style=\"position:absolute; ");

        writeReportLinePosition(reportline, panel, wDiff, hDiff);

        out.write("margin:0px; padding:0px; border-style:");
        out.write(borderStyle);
        out.write("; ");

        if (!reportline.isVertical()) {
            if (borderStyle.equals("double")) {
                out.write("border-width:");
                out.write(Integer.toString(hDiff));
                out.write("px 0px 0px 0px; ");
            } else {
                out.write("border-width:");
                out.write(Integer.toString(hDiff));
                out.write("px 0px 0px 0px; ");
            }
        } else {
            out.write("border-width:0px 0px 0px ");
            out.write(Integer.toString(wDiff));
            out.write("px; ");
        }

        out.write("border-color:");
        ColorTable.colorToHTML(reportline.getBgColor(), out);
        out.write("; ");
        out.write("\">");
        divnameCount++;
        out.write("<img height=1 width=1 border=0>" + writeCloseDivTag());
    }

    /**
     * Defines border style type
     * @param reportelement an element found on a report
     * @return the string value of the dashed, solid, or double lines. 
     */
    protected String getBorderStyle(ReportElement reportelement) {
        // Style 2 is double, 3 dashed, anything else solid. For elements that are neither lines
        // nor grids the result is an empty string, which matches no style check.
        String s = "";
        if (reportelement instanceof ReportLine) {
            if (((ReportLine) reportelement).getLineStyle() == 2) {
                s = "double";
            } else if (((ReportLine) reportelement).getLineStyle() == 3) {
                s = "dashed";
            } else {
                s = "solid";
            }
        } else if (reportelement instanceof ReportGrid) {
            if (((ReportGrid) reportelement).getGridStyle() == 2) {
                s = "double";
            } else if (((ReportGrid) reportelement).getGridStyle() == 3) {
                s = "dashed";
            } else {
                s = "solid";
            }
        }

        return s;
    }

    /**
     * Insert attribute name & value
     * @param key name of attribute
     * @param value value of attribute
     * @return the attribute and its value in quotes
     */
    protected String qt(String key, int value) {
        return qt(key, value + "");
    }

    /**
     * Insert attribute value and name
     * @param key name of attribute
     * @param value value of attribute
     * @return the attribute and its value in quotes
     */
    protected String qt(String key, String value) {
        // An empty value omits the attribute entirely; a null value throws NullPointerException.
        return value.equals("") ? "" : key + "=\"" + value + "\"";
    }

    /**
     * Example: 10 gives "0a", 200 gives "c8", and anything above 255 gives "ff".
     */
    private static String colorFragmentToHTML(int i) {
        String color = "";
        if (i == 0) {
            return "00";
        } else if (i < 16) {
            color = "0";
        } else if (i > 255) {
            return "ff";
        }

        color += Integer.toHexString(i);
        return color;
    }

    /**
     * Returns the red, green, and blue intensity values of a color.
     * @param c color of a report
     * @return hex values for the red, green, and blue intensities
     */
    public static String colorToHTML(Color c) {
        // A null colour gives an empty string.
        if (c == null) {
            return "";
        }

        return "#" + colorFragmentToHTML(c.getRed()) + colorFragmentToHTML(c.getGreen()) + colorFragmentToHTML(c.getBlue());
    }

	/**
	 * Produces one of three link kinds: a TOC entry link, a plain link or hint, or a drill-down
	 * link built from the row's mapped values. Any drill-down failure returns the body unlinked.
	 */
	protected String insertLink(String body, ReportElement elt,
			ReportTable tbl, int row) {
		if (elt instanceof ReportCell && ((ReportCell) elt).getEntry() != null) {
			Bookmark entry = ((ReportCell) elt).getEntry();

			String filename = getRelativeFileName(originalFileName);
			// A TOC entry on page 1 links to the original file, one on the last page to the _LAST
			// file, and any other page to prefix_<page>.
			if (report.isExportToMultiPages() && entry.getPageNumber() > 1) {
				filename = getRelativeFileName(getFileName(prefix,
						entry.getPageNumber(), 4));
				if (entry.getPageNumber() == totalPageNumber)
					filename = getRelativeFileName(lastFileName);
			}

			String anchor = "";
			if (report.getTableOfContentsObject().isUseGroups() == false)
				anchor = entry.getTitle();
			else
				anchor = entry.getKey();

			// A links provider takes precedence over every built-in TOC link.
			if (report.getHTMLLinksProvider() != null) {
				HTMLBlock block = report.getHTMLLinksProvider()
						.getTOCLinkForDHTML(entry.getPageNumber(),
								totalPageNumber, body);
				LOGGER.finest("Link: " + block.getText());
				return block.getText();
			} else if (totalPageNumber == 1)
				return "<a href=\"#" + anchor + "\">" + body + "</a>";
			else if (filename == null || filename.startsWith("null")) {
				LOGGER
						.warning("Filename is null and HTMLLinksProvider not defined => there will be links in TOC.");
				return body;
			} else
				return "<a href=\"" + filename + "#" + anchor + "\">" + body
						+ "</a>";
		} else if (elt.getDrillDownName() == null) {
			if (elt.getLink().trim().equals("") && elt.getHint().trim().equals(""))
				return body;
			else {
				if(elt.getLink().startsWith("#")) {
					return "<a href=\"" + escapeAttribute(elt.getLink()) + "\"" +
			         " title=\"" + escapeAttribute(elt.getHint()) + "\"" +
					 " alt=\"" + escapeAttribute(elt.getHint()) + "\">" + body + "</a>"; 
				} else if (!elt.getLink().trim().equals("")) {
					String targetstring = "";
					if(!elt.getTarget().trim().equals("")) {
						targetstring = "target=\"" + escapeAttribute(elt.getTarget()) + "\"";
					}
					return "<a " + targetstring + " href=\"" + escapeAttribute(elt.getLink())
							+ "\"" + " title=\"" + escapeAttribute(elt.getHint()) + "\""
							+ " alt=\"" + escapeAttribute(elt.getHint()) + "\">" + body + "</a>";
				}
				else {
					return "<a title=\"" + escapeAttribute(elt.getHint()) + "\""
							+ " alt=\"" + escapeAttribute(elt.getHint()) + "\">" + body + "</a>";
				}
			
			}
		} else if (elt instanceof ReportChartObject) {
			// no drill down link for chart objects
			return body;
		} else {
			try {
				DrillDownNode node = 
					getDrillDownNode(elt);

				if (node.isValidDrillDownNode() == false)
					return body;

				node.setSubReportPath(report.getSubReportPath());

				int[] mapping = node.getColumnMapping();

				// A tree table is followed down its first sub-tables to a leaf, where the column
				// data lives.
				ReportTable tempTable = tbl;
				while (tempTable instanceof ReportTreeTable)
					tempTable = ((ReportTreeTable) tempTable).getSubTable(0);

				String parameters = "";
				boolean useDHTMLViewer = report.isDHTMLViewerUsed();
				String hideParams = "";
				for (int i = 0; i < mapping.length; i++) {
					Object value = null;
					// Mapping codes: negative means unmapped, 1000..1999 a query parameter, 2000
					// and up a formula parameter, anything else a report column. Example: 1003
					// reads query parameter 3.
					if (mapping[i] < 0) {
						if (useDHTMLViewer == false) {
							value = "UnMapped";
							parameters = parameters + "&PARAM"
									+ i
									+ "="
									+ QbUtil.urlEncode(DataType.write(value));
						}
					} else {
						if (mapping[i] >= 1000 && mapping[i] < 2000)
							value = (report.getQueryParameters()
									.elementAt(mapping[i] - 1000)).getValue();
						else if (mapping[i] >= 2000)
							value = (report.getFormulaParameters()
									.elementAt(mapping[i] - 2000)).getValue();
						else if (node.isCrossTabDrillDown()) {// Cross tab
																// drill down
							if (report.colInfo[mapping[i]].isColumnBreak()
									&& ((ReportCell) elt).getColumn() instanceof ColumnBreakColumn) {
								ColData colData[] = report.colData;
								ColData element;
								for (int colDataIndex = 0, length = colData.length; colDataIndex < length; colDataIndex++) {
									element = colData[colDataIndex];
									if (report.colInfo[mapping[i]].getName()
											.equals(element.getName())) {
										for (int dataIndex = 0; dataIndex < element
												.getSize(); dataIndex++) {
											if (element
													.getData(dataIndex)
													.toString()
													.equalsIgnoreCase(
															((ColumnBreakColumn) ((ReportCell) elt)
																	.getColumn())
																	.getText(
																			report,
																			mapping[i])
																	.toString())) {
												value = element
														.getData(dataIndex);
												break;
											}
										}
										break;
									}
								}
							} else {
								if (!report.getColumnType(
										report.getColInfoIndex(((ReportCell) elt)
												.getColumn())).equalsIgnoreCase(
										"ROW BREAK")) {
									value = tempTable.getColumn(
											report.getColumnIndex(mapping[i]))
											.getData(0);
								}
							}

						} else
							value = tempTable.getColumn(
									report.getColumnIndex(mapping[i]))
									.getDrillDownData(row);
						// A mapped value that is null turns the link into a title-only anchor, so
						// no incomplete drill-down URL is produced.
						if (value == null)
							return "<A title=\"" + escapeAttribute(node.getUserObject())
									+ "\" alt=\"" + escapeAttribute(node.getUserObject()) + "\">"
									+ body + "</a>";

						parameters += "&PARAM" + i + "="
								+ QbUtil.urlEncode(DataType.write(value));
						hideParams += "&HIDE_PARAM" + i + "=true";
					}
				}

				String link = node.getServletLink(report,
						ddBytesSentToServlet, getExtension());

				// The charset is added only when there are parameters; UTF-8 is used unless the
				// report names a charset.
				if (parameters.equals("") == false)
					link = link
							+ parameters
							+ "&CHARSET="
							+ (report.getHTMLCharset() == null ? "UTF-8"
									: report.getHTMLCharset());

				if (report.getDrillDownConnection() != null)
					link += "&DRILLDOWNCONN=true";

				if (report.getDrillDownDatabaseInfo() != null)
					link += "&DRILLDOWNDATABASEINFO=true";

				if (useExternalStyleSheet)
					link += "&ExternalStyleSheet="
							+ report.getExternalStyleSheetName();

				// In viewer mode the href becomes "#" and the onclick navigates through moveToPage
				// with the drill-down action; the HIDE_PARAM flags are added only here.
				if (useDHTMLViewer) {
					link = "#\" onclick=\"moveToPage('"
							+ link
							+ "&ExportToMultiPages="
							+ report.isExportToMultiPages()
							+ "&CurrentAction=drillDown";

					link = link + hideParams + "'); return false;";
				}

				return "<A href=\"" + link + "\"" + " title=\""
						+ escapeAttribute(node.getUserObject()) + "\"" + " target=\""
						+ report.getHTMLTarget() + "\"" + " alt=\""
						+ escapeAttribute(node.getUserObject()) + "\">" + body + "</a>";
			} catch (Exception e) {
				LOGGER.log(Level.FINEST, "Failed to insert drill-down links", e);
				return body;
			}
		}
	}

	/**
	 * The ampersand is replaced first, so the entities added afterwards are not escaped twice.
	 */
	private static String escapeAttribute(Object value) {
		return String.valueOf(value).replace("&", "&amp;")
				.replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}

	/**
	 * Returns the first child of the current node with the element's drill-down name, or null when
	 * none matches. The callers catch the resulting exception.
	 */
	private DrillDownNode getDrillDownNode(ReportElement elt) {
		DrillDownNode node = null;
		DrillDownNode parentNode = report.currentNode;

		for (int i = 0; i < parentNode.getChildCount(); i++)
			if (elt.getDrillDownName()
					.equals(parentNode.getChildAt(i).getName())) {
				node = parentNode.getChildAt(i);
				i = parentNode.getChildCount();
			}
		return node;
	}

	/**
	 * Example: with pageLookup {4 -> {2, 2}}, page 4 is reported as page 2 of its segment. Pages
	 * missing from the table report the absolute number.
	 */
	protected int getPage() {
		if (resetPageNumber == false)
			return currentPageNumber;
		
		if (pageLookup != null && pageLookup.containsKey(currentPageNumber)) {
			int pages[] = pageLookup.get(currentPageNumber);

			if (pages != null && pages.length == 2)
				return pages[0];
			else
				return currentPageNumber;
		}

		return currentPageNumber;
	}

	/**
	 * For a page missing from the lookup this returns currentPageNumber, not totalPageNumber.
	 */
	protected int getTotalPageNumber() {
		if (resetPageNumber == false)
			return totalPageNumber;

		if (pageLookup != null && pageLookup.containsKey(currentPageNumber)) {
			int pages[] = pageLookup.get(currentPageNumber);

			if (pages != null && pages.length == 2)
				return pages[1];
			else
				return currentPageNumber;
		}
		return currentPageNumber;
	}

	/**
	 * Example: prefix "rpt" and page 3 give Report.getFullName("rpt_3", type).
	 */
	protected static String getFileName(String prefix2, int number, int type) {
		String prefix = prefix2 + "_" + number;
		return Report.getFullName(prefix, type);
	}

	/**
	 * Example: "C:\out\a b.html" becomes "a b.html" before convertToHTMLFileName. A path whose
	 * only slash is the first character is kept whole.
	 */
	protected String getRelativeFileName(String fname) {
		if (fname == null)
			return fname;
		fname = fname.replace('\\', '/');
		int index = fname.lastIndexOf('/');

		String name = index > 0 ? fname.substring(index + 1) : fname;
		return QbUtil.convertToHTMLFileName(name);
	}

	/**
	 * A null element gives the position of the section's left edge.
	 */
	protected double getX(ReportElement elt) {
		if (elt == null)
			return elementXPos + leftMargin;
		return elementXPos + leftMargin + elt.getX();
	}

	protected double getY(ReportElement elt) {
		double offset = elt == null ? 0 : elt.getY();
		if (report.isExportToMultiPages())
			offset += linksHeight;

		// Example: cursor 2.0, top margin 0.5, extra top margin 0.3 give y 2.8 on page 1, or on
		// every page when the extra margin repeats; later pages give 2.5.
		if (currentPageNumber == 1
				|| report.isDHTMLTopMarginRepeatOnEveryPage() == true)
			return elementYPos + topMargin + report.getDHTMLTopMargin()
					+ offset;

		return elementYPos + topMargin + offset;
	}

	/**
	 * Places the footer at the bottom of the current page's region of the single document.
	 */
	private void endPage() throws Exception {
		elementXPos = 0;
		elementYPos = (report.getPageHeight() - DHTMLReport.getBrowserMargin()) * (currentPageNumber - 1) + pageHeight;
		writeSection(report.getPageFooter(), fTable, false);
		writeWaterMark("Please contact sales@vendor.example for purchasing information.", false); // end of page
	}

	/**
	 * Finishes the current file page and stores it. Page 1 is written directly as the _FIRST file;
	 * later pages are queued as prefix_<page>. In single-page export nothing is stored, because
	 * the requested page goes straight to the stream.
	 */
	private void closeCurrentFileOutput() throws Exception {
		elementXPos = 0;
		elementYPos = pageHeight;
		writeSection(report.getPageFooter(), fTable, false);
		writeWaterMark("Please contact sales@vendor.example for purchasing information.", false); // end of page

		writeReportContainerDiv(false);
		writeLinks(false);

		if (checkTotalPageNumber == false && checkFitGroupOnPage == false) {
			writeTailTag();
			if (out instanceof StringWriter && exportSpecificPage == false) {
				String content = out.toString();
				try {
					if (currentPageNumber > 1) {
						LOGGER.finest("Export "
								+ Report.getFullName(prefix
										+ currentPageNumber,
										this.getExtension())
								+ ": "
								+ ((double) (System.currentTimeMillis() - exportTime))
								/ 1000);
						// Same producer wait as for the last page: it waits only when the consumer
						// already holds maxItem pages.
						if (report.getExportEncoding() != null) {
							byte pageData[] = content
									.getBytes(report.getExportEncoding());

							if (exportThread.isQueueFull(pageData.length)) {
								Object tmpLock = exportThread
										.getLockForMainThread();
								if (lockObjects != null)
									lockObjects.add(tmpLock);
								synchronized (tmpLock) {
									try {
										if (exportThread.isQueueFull(pageData.length))
											tmpLock.wait();
									} catch (InterruptedException e) {
									}
								}
								if (lockObjects != null)
									lockObjects.remove(tmpLock);
							}
							exportThread.queue(pageData, getFileName(prefix,
									currentPageNumber, this.getExtension()));
						} else {
							byte pageData[] = content.getBytes();

							if (exportThread.isQueueFull(pageData.length)) {
								Object tmpLock = exportThread
										.getLockForMainThread();
								if (lockObjects != null)
									lockObjects.add(tmpLock);
								synchronized (tmpLock) {
									try {
										if (exportThread.isQueueFull(pageData.length))
											tmpLock.wait();
									} catch (InterruptedException e) {
									}
								}
								if (lockObjects != null)
									lockObjects.remove(tmpLock);
							}
							exportThread.queue(pageData, getFileName(prefix,
									currentPageNumber, this.getExtension()));
						}
						exportTime = System.currentTimeMillis();
					} else {
						LOGGER
								.finest("Export "
										+ Report.getFullName(prefix + "_FIRST",
												this.getExtension())
										+ ": "
										+ ((double) (System.currentTimeMillis() - exportTime))
										/ 1000);
						String fname = Report.getFullName(prefix + "_FIRST",
								this.getExtension());
						if (report.getExportEncoding() != null) {
							new WriteDataFile().output(null, content
									.getBytes(report.getExportEncoding()),
									fname, report.isDHTMLViewerUsed());
						} else {
							new WriteDataFile().output(null, content
									.getBytes(), fname, report
									.isDHTMLViewerUsed());
						}
						exportTime = System.currentTimeMillis();
					}
				} catch (Exception ex) {
					LOGGER.log(Level.FINEST, "Cannot close output file", ex);
					out.close();
					throw ex;
				}
			}
			out.flush();
			out.close();
		}
	}

	/**
	 * The requested page of a single-page export writes straight to the caller's stream. Going
	 * past it throws FinishedSpecificPageException, which ends pagination. Every other page is
	 * buffered.
	 */
	private void startNewFileOutput() throws Exception {
		if (checkTotalPageNumber == false && checkFitGroupOnPage == false) {
			if (exportSpecificPage && currentPageNumber == exportPage) {
				if (report.getExportEncoding() != null)
					out = new PrintWriter(new OutputStreamWriter(outStream,
							report.getExportEncoding()), true);
				else
					out = new PrintWriter(outStream, true);
			} else {
				if (exportSpecificPage && currentPageNumber > exportPage) {
					LOGGER.finest("Throw finished specific page exception");
					throw new FinishedSpecificPageException();
				}
				out = new StringWriter();
			}
		}

		writeHeadTag();
		writeWaterMark("Evaluation copy by Sample Vendor Ltd.", true); // start of page
		elementXPos = 0;
		elementYPos = 0;
		writeLinks(true);
		writeReportContainerDiv(true);

		// Each new file begins with the page header written against the first table.
		pageHeaderHeight = writeSection(report.getPageHeader(), hTable);
	}

	private void startNewPage() throws Exception {
		elementXPos = 0;
		// Example: page height 11, browser margin 0.4, page 3 start at 21.2 in.
		elementYPos =(report.getPageHeight() - DHTMLReport.getBrowserMargin()) * (currentPageNumber - 1);
		writeWaterMark("Evaluation copy by Sample Vendor Ltd.", false); // start of page
		pageHeaderHeight = writeSection(report.getPageHeader(), hTable, false);
	}

	/**
	 * The head is written only in the final pass, and only when the report includes head tags.
	 * Slider mode opens with its own header tag and scripts.
	 */
	protected void writeHeadTag() throws IOException {
		if (checkTotalPageNumber == false && checkFitGroupOnPage == false) {
			if (report.isHeadTagIncluded()) {
				if (isSliderFeature)
					out.write(DHTMLReportWithSlider.HEADER_TAG);
				else {
					out
							.write("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/html4/loose.dtd\">");
					out.write("<html>\n");
				}
				out.write("<head>\n");
				out
						.write("<meta name=\"GENERATOR\" content=\"EspressReport\">\n");
				out.write("<meta http-equiv=\"content-type\" content=\"text/css; charset=");
				out.write(report.getHTMLCharset() == null ? "UTF-8" : report
						.getHTMLCharset());
				out.write("\">\n");

				out.write("<title>"
						+ QbUtil
								.escapeHTML(report.getHTMLTitle() == null ? report
										.getName()
										: report.getHTMLTitle()) + "</title>\n");

				if (isSliderFeature) {
					out
							.write(DHTMLReportWithSlider
									.get_JQUERY_SCRIPT_OPEN_TAG(report
											.isAnimationOnForExpandAndCollapse(),
											report
													.isEmbeddedScriptWithInThePage()));
					ReportTable tbl = report.getReportTables()
							.elementAt(0);
					// Writes the initial collapse state of every table inside the script block.
					writeDivTable(tbl);
					out
							.write(DHTMLReportWithSlider
									.get_JQUERY_SCRIPT_CLOSE_TAG(report
											.isAnimationOnForExpandAndCollapse()));
				}

				if (report.getExternalStyleSheetName() != null)
					out.write(writeExternalStyles());
				out.write(writeInternalStyles());

				// VML namespace and round-corner script
				if (useVML) {
					out
							.write("<xml:namespace ns=\"urn:schemas-microsoft-com:vml\" prefix=\"v\" />\n");
					out.write(writeJavascriptRoundCornersFunctions());
				}

				out.write("</head>\n");
			}
			// The body tag comes from writeBackgroundTag, so reports without head tags can still
			// get a body.
			if (report.isBackgroundTagIncluded())
				writeBackgroundTag(out);
		}
	}

	/**
	 * Example: expandToGroupLevel 1 expands levels 0 and 1 and collapses deeper ones.
	 */
	private boolean isExpand(int level) {
		return expandAll == true || level <= expandToGroupLevel;
	}

	/**
	 * Writes the script that sets the initial expand/collapse state of the
	 * slider of each table.
	 * 
	 * @param tbl
	 *            the top table
	 * @exception IOException
	 */
	private void writeDivTable(ReportTable tbl) throws IOException {
		boolean animationOn = report.isAnimationOnForExpandAndCollapse();
		if (animationOn == false)
			out.write("function initExpandAndCollapse() {\n");
		writeDivTable(tbl, 0, 0, getLevelCount(tbl));
		if (animationOn == false)
			out.write("}\n\n");
	}

	/**
	 * Numbers tables depth-first with SLIDER_<rptName>_TBL_<n> ids, the pattern writeReportTable
	 * uses. A level below the maximum that has header or footer content and is not expanded starts
	 * hidden. Without animation that is an inline display:none statement, with animation a
	 * registration with hide=1.
	 */
	private int writeDivTable(ReportTable tbl, int count, int level,
			int maxLevel) throws IOException {
		boolean animationOn = report.isAnimationOnForExpandAndCollapse();
		boolean containSect = hasNoDataExcludeSubReport(tbl.getFooter()) == false
				|| hasNoDataExcludeSubReport(tbl.getHeader()) == false;
		if (tbl instanceof ReportTreeTable) {
			ReportTreeTable sTbl = (ReportTreeTable) tbl;
			if (sTbl.isVisible()) {
				if (level < maxLevel && containSect && isExpand(level) == false) {
					if (animationOn)
						out.write("animatedcollapse.addDiv('SLIDER_" + rptName
								+ "_TBL_" + count
								+ "', 'fade=1,speed=400,hide=1')\n");
					else
						out.write("document.getElementById(\"SLIDER_" + rptName
								+ "_TBL_" + count
								+ "\").style.display = \"none\";\n");
				} else {
					if (animationOn)
						out.write("animatedcollapse.addDiv('SLIDER_" + rptName
								+ "_TBL_" + count
								+ "', 'fade=1,speed=400,hide=0')\n");
				}

				count++;
				level++;
				// cross tab
				if (report.getReportType() == 2
						&& sTbl.countSubTable() == 1
						&& sTbl.getSubTable(0) instanceof ReportTreeTable == false)
					return count;
				for (int i = 0; i < sTbl.countSubTable(); i++) {
					count = writeDivTable(sTbl.getSubTable(i), count, level,
							maxLevel);
				}
			}
		} else {
			if (tbl.isVisible()) {
				// cross tab
				if (report.getReportType() != 2) {
					if (level < maxLevel && containSect
							&& isExpand(level) == false) {
						if (animationOn)
							out.write("animatedcollapse.addDiv('SLIDER_"
									+ rptName + "_TBL_" + count
									+ "', 'fade=1,speed=400,hide=1')\n");
						else
							out.write("document.getElementById(\"SLIDER_"
									+ rptName + "_TBL_" + count
									+ "\").style.display = \"none\";\n");
					} else {
						if (animationOn)
							out.write("animatedcollapse.addDiv('SLIDER_"
									+ rptName + "_TBL_" + count
									+ "', 'fade=1,speed=400,hide=0')\n");
					}
				}
				count++;
			}
		}
		return count;
	}

    
    /**
     * drawPath clamps each corner radius to half the smaller side of the shape. Example: 100 x 40
     * with radius 30 gives 20 on every rounded corner.
     */
    private String writeJavascriptRoundCornersFunctions() 
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<script type=\"text/javascript\">\n");
        buffer.append("function drawPath(type,ltop,rtop,rbot,lbot) {\n");       
        buffer.append("var path = '';\n");
        buffer.append("var d = document;\n");
        buffer.append("var shapeTypeEl = d.getElementById(type);\n");
        buffer.append("if(shapeTypeEl) {\n");
        buffer.append("var shapes = d.getElementsByTagName(\"shape\");\n");
        buffer.append("for(var i=0; i<shapes.length; i++) {\n");
        buffer.append("var shapeEl = shapes[i];\n");
        buffer.append("if(shapeEl && shapeEl.className == (\"QB-round-\" + type + \" \" + type)) {\n");       
        buffer.append("var w = shapeEl.offsetWidth + parseInt(shapeEl.style.paddingLeft ? shapeEl.style.paddingLeft : 0) + parseInt(shapeEl.style.paddingRight ? shapeEl.style.paddingRight : 0);\n");
        buffer.append("var h = shapeEl.offsetHeight + parseInt(shapeEl.style.paddingTop ? shapeEl.style.paddingTop : 0) + parseInt(shapeEl.style.paddingBottom ? shapeEl.style.paddingBottom : 0);\n");
        buffer.append("shapeTypeEl.coordsize = w + ',' + h;\n");
        buffer.append("var minR = w / 2;\n");
        buffer.append("if(minR > h/2) {\n");
        buffer.append("minR = h/2;\n");
        buffer.append("}\n");
        buffer.append("minR = Math.round(minR);\n");
        buffer.append("if (ltop > minR) ltop = minR;\n");
        buffer.append("if (rtop > minR) rtop = minR;\n");
        buffer.append("if (lbot > minR) lbot = minR;\n");
        buffer.append("if (rbot > minR) rbot = minR;\n");
        buffer.append("path+='m ' + a(ltop,0) + ' l ' + a(w-rtop,0);\n");
        buffer.append("path+='wa ' + a(w-2*rtop,0) + a(w,2*rtop) + a(w-rtop,0) + a(w,rtop);\n");
        buffer.append("path+='l ' + a(w,h-rbot);\n");
        buffer.append("path+='wa ' + a(w,h-2*rbot) + a(w-2*rbot,h) + a(w,h-rbot) + a(w-rbot,h);\n");
        buffer.append("path+='l ' + a(lbot,h);\n");
        buffer.append("path+='wa ' + a(2*lbot,h) + a(0,h-2*lbot) + a(lbot,h) + a(0,h-lbot);\n");
        buffer.append("path+='l ' + a(0,ltop);\n");
        buffer.append("path+='wa ' + a(0,2*ltop) + a(2*ltop,0) + a(0,ltop) + a(ltop,0) + ' xe';\n");
        buffer.append("shapeTypeEl.path = path;\n");
        buffer.append("}\n");
        buffer.append("}\n");
        buffer.append("}\n");
        buffer.append("}\n");
        buffer.append("function a(b,c) {\n");         
            buffer.append("return ' ' + b + ',' + c + ' ';\n");
        buffer.append("}\n");
        
        // drawRoundCorners calls drawPath once for each style with a corner radius.
        buffer.append("function drawRoundCorners() {\n");
        if(styleTable!=null){
            Enumeration<CSSStyle> styles = styleTable.keys();
            while(styles.hasMoreElements()){
                CSSStyle style = styles.nextElement();
                if(style.getRoundCornerRadius()>0){
                    buffer.append(writeJavascriptCallOfDrawPathFunction(style, styleTable.get(style)));
                }
            }
        }
        buffer.append("}\n");
        
        buffer.append("</script>\n");
        return buffer.toString();
    }
        
    /**
     * Example: style ".rpt_3", radius 8 and corners [true, false, true, false] give
     * drawPath("rpt_3",8,0,8,0).
     */
    private static String writeJavascriptCallOfDrawPathFunction(CSSStyle style, String styleName) 
    {
        StringBuffer buffer = new StringBuffer();
        
        int bRadius = style.getRoundCornerRadius();
        boolean[] rcArray= style.getRoundCornersArray();
        
        buffer.append("drawPath(\"" + (styleName.startsWith(".")?styleName.substring(1):styleName) + "\"");
        
        for (boolean element : rcArray) {
            buffer.append("," + (element?bRadius:0));
        }
        
        buffer.append(");\n");
        return buffer.toString();
    }
    
    private void writeBackgroundTag(Writer out) throws IOException
    {
        String bgcolor="#ffffff";
        
        if(report.getBackgroundColor()!=null)
            bgcolor = colorToHTML(report.getBackgroundColor());
        String bgurl = "";
        ReportImage image=report.getBackgroundImage();
        // image option 2: image used as the page background attribute
        if ((image !=null) && (image.getWidth() != 0) && (image.getHeight() != 0) && 
                (image.getImageOption() == 2))
        {
            try
            {
                bgurl=" background=\""+getImageURL(report.getBackgroundImage())+"\" ";
            }
            catch (Exception ex)
            {
                LOGGER.log(Level.FINEST, "Cann't get background URL image", ex);
            }
        }
        
        // Body onload runs the corner and expand/collapse scripts only when those features are in
        // use.
        String onloadStr = (useVML?"drawRoundCorners();":"") + (isSliderFeature?"initExpandAndCollapse();":"");
        
        out.write("<body  onload=\"" 
                + onloadStr
                + "\" ");            
        
        if(report.getCenterDHTMLReport())
        {
            out.write("style=\"text-align:center;\" ");            
        }
        
        out.write("topmargin=0 leftmargin=0 bgcolor=\""+bgcolor+"\""+bgurl+">\n");

        if (useVML) {
            out.write(writeVMLRoundCornersStyleSheet());
        }
        
        if ((image !=null) && (image.getWidth() != 0) && (image.getHeight() != 0) && 
                (image.getImageOption() != 2))
        {
            double width=image.getWidth();
            double height=image.getHeight();
            // The image is centred on the page, or placed at 0,0 for option 1. Negative
            // coordinates are clamped to 0.
            double x=(report.getPageWidth()-width)/2;
            double y=(report.getPageHeight()-height)/2;

            if (image.getImageOption() == 1)
            {
                x=0;
                y=0;
            }        

            if(x<0)
                x=0;
            if(y<0)
                y=0;
            out.write("<div id=\"DivName");
            out.write(Integer.toString(divnameCount));
            out.write("\" style=\"position:absolute; ");
            out.write("px; left:");
            out.write(Integer.toString(QbUtil.toPixel_export(x)));
            out.write("px; top:");
            out.write(Integer.toString(QbUtil.toPixel_export(y)));
            out.write("px; \">\n");
                      
            divnameCount++;

            // Option 1 stretches the image to the page size only while its markup is written, then
            // restores the original size.
            if (image.getImageOption() == 1)
            { // Make a background image of width and height of the report
                width=image.getWidth();
                height=image.getHeight();
                image.setWidth(report.getPageWidth());
                image.setHeight(report.getPageHeight());                
                try
                {
                    out.write(writeImage(image, null, 0));
                }
                catch (Exception ex)
                {
                    LOGGER.log(Level.FINEST, "Cannot write image", ex);
                }
                image.setWidth(width);
                image.setHeight(height);                
            }
            else
            {
                try
                {
                    out.write(writeImage(image, null, 0));
                }
                catch (Exception ex)
                {
                    LOGGER.log(Level.FINEST, "Cannot write image", ex);
                }
            }
            out.write("\n"+writeCloseDivTag());
        }
    }

    protected void writeTailTag() throws IOException
    {
        // Closing tags are written only in the final pass and only when head tags are included.
        if ((!checkTotalPageNumber) && (!checkFitGroupOnPage) && report.isHeadTagIncluded())
            out.write("\n</body></html>");
    }

    protected void writeWaterMark(String text, boolean top) throws Exception
    {
        double y=0;
        if(!top)
            y=getY(null);
        // A marker line is written only when the server reports an evaluation build, and only in
        // the final pass.
        if(ServerMessage.isEvalVersion() && (!checkTotalPageNumber && !checkFitGroupOnPage))
        {
            String tag="<div id=\"DivName"+divnameCount+"\" style=\"position:absolute; width:100%; height:20px; "+
                "left:0px; top:"+QbUtil.toPixel_export(y)+"px; color:"+
                colorToHTML(IOUtil.getRandomColor())+"; font-family:Arial; font-size:"+
                QbUtil.resizeExportFont(12, report.isAdjustFont())+"pt; font-weight:bold; "+
                "font-style:normal; text-align:center;\">";
            tag=tag+text+writeCloseDivTag();
            out.write(tag);
            divnameCount++;
        }
    }
    
    /**
     * Write a div tag for report content.
     * If set to centre report, width and margin-left/right should be set.
     * 
     */
    protected void writeReportContainerDiv(boolean open) throws Exception
    {   
        if(open)
        {
            if(report.getCenterDHTMLReport())
            {
                // Example: report width 768 px plus 40 gives a 808 px centred container. Before
                // the width is known, it is estimated from the margin and wrap columns.
                int width = report.getTotalWInPixelForDHTML();
                if(width==0)
                    width = QbUtil.toPixel_export(leftMargin) + (columnWrapCount + 1) *  QbUtil.toPixel_export(report.getMinWidth());
                width = width + 40;
                out.write("<div id=\"reportContainerDiv_" + System.currentTimeMillis() + "\" style=\"width: " + width + "px; margin: 0 auto; text-align: left;\">\n");
            }
            else
            {
                out.write("<div id=\"reportContainerDiv_" + System.currentTimeMillis() + "\">\n");
            }
        }
        else
        {
            out.write(writeCloseDivTag());
        }
        
    }
    
    public void writeLinks(boolean top) throws IOException
    {
        if ((!checkTotalPageNumber) && (!checkFitGroupOnPage))
        {
            if (report.getHTMLLinksProvider() == null)
            {    
                if (top)
                { // at the top of the page
                    if (!exportSpecificPage)
                    {
                        // The built-in links take 50 px, and getY pushes every element below them.
                        linksHeight=QbUtil.toInch_export(50);
                        double y=getY(null)-linksHeight;
                        if(y<0) // avoid negative coordinates
                            y=0;
                        out.write("<div id=\"DivName"+divnameCount+"\" style=\"position:absolute; width:100%; height:50px; left:0px; top:"+
                        QbUtil.toPixel_export(y)+"px; color:#000000; font-family:Arial; font-size:"+
                        QbUtil.resizeExportFont(12, report.isAdjustFont())+
                        "pt; font-style:normal; text-align:CENTER;\" >");
                        out.write("<a href=\""+getRelativeFileName(originalFileName)+"\">FIRST</a> |\n");
                        String prevString=null,nextString=null;
                        // Example with 4 pages: page 1 has plain PREV and NEXT to prefix_2, page 2
                        // has PREV to the original file, page 3 has PREV to prefix_2 and NEXT to
                        // the _LAST file.
                        if (currentPageNumber>2)
                        {
                            prevString=getRelativeFileName(getFileName(prefix,currentPageNumber-1,getExtension()));
                        }
                        else if (currentPageNumber==2)
                        {
                            prevString=getRelativeFileName(originalFileName);
                        }
                        if (currentPageNumber<totalPageNumber-1)
                        {
                            nextString=getRelativeFileName(getFileName(prefix,currentPageNumber+1,getExtension()));
                        }
                        else if (currentPageNumber==totalPageNumber-1)
                        {
                            nextString=getRelativeFileName(lastFileName);
                        }
                        if (prevString!=null)
                            out.write("<a href=\""+prevString+"\">PREV</a> |\n");
                        else
                            out.write("PREV |\n");
                        if (nextString!=null)
                            out.write("<a href=\""+nextString+"\">NEXT</a> |\n");
                        else
                            out.write("NEXT |\n");
                        if(totalPageNumber==1)
                            out.write(" <a href=\""+getRelativeFileName(originalFileName)+"\">LAST</a>\n");
                        else
                            out.write(" <a href=\""+getRelativeFileName(lastFileName)+"\">LAST</a>\n");
                        out.write(writeBrTag()+"Page "+currentPageNumber+" of "+totalPageNumber+
                                "\n");                             
                        out.write(writeCloseDivTag());
                        divnameCount++;
                    }
                }
            } 
            else
            {
                // A links provider supplies its own HTML and height. At the top its height becomes
                // linksHeight; at the bottom the block sits at the cursor.
                HTMLBlock block = report.getHTMLLinksProvider().getLinksForDHTML(
                        currentPageNumber, totalPageNumber, 
                        getRelativeFileName(prefix), top);
                double y=0.0;
                double height = QbUtil.toInch_export(block.getHeight());
                if(height<0)
                    height = 0;
                if(top) 
                { // at the top of the page
                    linksHeight=height;
                    y=getY(null)-height;
                }
                else 
                { // at the bottom of the page
                    y=getY(null);
                } //if (top)
                if(y<0) // avoid negative coordinates
                    y=0;
                out.write("<div id=\"DivName"+divnameCount+"\" style=\"position:absolute; width:100%; height:"+QbUtil.toPixel_export(height)+"px; left:0px; top:"+
                        QbUtil.toPixel_export(y)+"px;\" >");
                if(block.getText()!=null)                
                    out.write(block.getText());
                out.write(writeCloseDivTag());
                divnameCount++;
            }
        }
    }
    
    private String writeStyleOpenTag(){
        return "<style>\n";
    }
    
    private String writeStyleCloseTag(){
        return "</style>\n";
    }
    
    public String writeInternalStyles(){
        StringBuffer buffer = new StringBuffer();
        buffer.append(writeStyleOpenTag());
        buffer.append("<!--\n");
        buffer.append("html { -webkit-text-size-adjust: none; }\n");
        buffer.append(writeStyleSheet());
        buffer.append("-->\n");
        buffer.append(writeStyleCloseTag());
        
        // Rotation rules collected by writeStyle are added inside a conditional comment that only
        // older browsers read.
        if(ieStyleString.length()>0){
            buffer.append("<!--[if lt IE 9]>\n"+writeStyleOpenTag()+ieStyleString+writeStyleCloseTag()+"<![endif]-->\n");
        }
        return buffer.toString();
    }
    
    public String writeStyleSheet(){
        StringBuffer buffer = new StringBuffer();

        if (isSliderFeature)
            buffer.append(DHTMLReportWithSlider.STYLE_TAG);
        
        // An empty table is rebuilt from the report with numbering restarted.
        if (styleTable == null || styleTable.size() == 0){
            styleCount = 0;
            getStyleTable(report);
        }
            
        
       Enumeration<CSSStyle> keys = styleTable.keys();
       while (keys.hasMoreElements()){
           CSSStyle style = keys.nextElement();
           String stylename = styleTable.get(style);
           buffer.append(writeStyle(stylename, style));
       }
       
       return buffer.toString();
    }

    private String writeVMLRoundCornersStyleSheet() {
            StringBuffer buffer = new StringBuffer();
            buffer.append("<!--[if lte IE 8]>\n");
            buffer.append(writeStyleOpenTag());
            buffer.append("v\\:shape, v\\:shapetype, v\\:stroke {\n");
            buffer.append("behavior:url(#default#VML);\n");
            buffer.append("background-color:transparent !important;\n");
            buffer.append("border:0px !important;\n");
            buffer.append("antialias:false;\n");
            buffer.append("}\n");
            buffer.append("v\\:shape:{\n");
            buffer.append("display:block;\n");
            buffer.append("}\n");
            buffer.append(writeStyleCloseTag());
            
            if (styleTable != null) {
                Enumeration<CSSStyle> keys = styleTable.keys();
                while (keys.hasMoreElements()) {
                    CSSStyle style = keys.nextElement();
                    if (style.getRoundCornerRadius() != 0) {
                        buffer.append(writeVMLShapeTypeString(style,styleTable.get(style)));
                    }
                }
            }
            buffer.append("<![endif]-->\n");
            return buffer.toString();
         }
             
       private static String writeVMLShapeTypeString(CSSStyle style, String styleName){
         StringBuffer buffer = new StringBuffer();
         String strokeWeight = style.getBorder() + "px";
         // getRGB includes alpha, so dropping the first two hex digits leaves RRGGBB; example:
         // opaque red gives "ff0000".
         String fillColor = (style.getBgColor()!=null ? "#"+Integer.toHexString(style.getBgColor().getRGB()).substring(2) : null);
         String strokeColor = (style.getBorderColor()!=null ? "#"+Integer.toHexString(style.getBorderColor().getRGB()).substring(2) : null);
         String id = styleName.startsWith(".")
                                      ? 	styleName.length()>1 ? styleName.substring(1) : styleName 
                                      : styleName;
         buffer.append( "<v:shapetype id=\"" + id + "\" ");
         buffer.append( "stroked=\"" + (style.getBorder() > 0 ) + "\" ");
         buffer.append( "strokeweight=\"" + strokeWeight + "\" ");	
         buffer.append( "filled=\"" + (fillColor != null) + "\" ");	
         if(fillColor != null)
             buffer.append( "fillcolor=\"" + fillColor + "\" ");
         if(strokeColor != null)
            buffer.append( "strokecolor=\"" + strokeColor + "\" ");
         buffer.append( "coordsize=\"" + QbUtil.toPixel_export(style.getWidth()) + "," + QbUtil.toPixel_export(style.getHeight()) + "\">");
         buffer.append( "</v:shapetype>\n");		
         return buffer.toString();
       }
       
       private static String writeVMLStrokeTag(CSSStyle style){
           StringBuffer buffer = new StringBuffer();
           int borderStyle = style.getBorderStyle();
           // border style 2: thin-thin line, 3: long dash
           if(borderStyle== 2 || borderStyle==3){
               buffer.append("<v:stroke "); 
               if(borderStyle== 2){
                   buffer.append("weight=\"" + (style.getBorder()+2) + "px\" ");
                   buffer.append("linestyle=\"ThinThin\" ");
               }
               if(borderStyle== 3){
                   buffer.append("dashstyle=\"LongDash\" ");
               }
                   
               buffer.append("></v:stroke>\n");     
           }
           return buffer.toString();
       }
       
       private static String writeOpenVMLShapeTag(String styleName){
           StringBuffer buffer = new StringBuffer();
           buffer.append(writeOpenVMLShape());
           buffer.append("type=\"#").append(styleName).append("\" ");
           buffer.append("class=\"QB-round-").append(styleName).append(" ").append(styleName).append("\" ");
           return buffer.toString();
       }
       
       private static String writeOpenVMLShape(){
           return "<v:shape ";
       }
       
       private static String writeCloseVMLShapeTag(){
           return "</v:shape>\n";
       }
    
    /**
     * Emits three rules per style: the class itself, a td rule holding rotation, and a div or
     * round-corner rule. Example: ".rpt_3" yields ".rpt_3", "td.rpt_3" and "div.rpt_3" or
     * ".QB-round-rpt_3".
     */
    private String writeStyle(String stylename, CSSStyle style){
        StringBuffer buffer = new StringBuffer();
        
        buffer.append(stylename).append("\n");
        buffer.append("{\n");
        
        int rightPadding=0;                
        int leftPadding=0;                
        Font font=style.getFont();
        // Italic text gets no padding. Left text gets 3 px on the left, right text 3 px on the
        // right, matching the width openDivTag subtracts.
        if (font==null || !font.isItalic())
        {
            final int padding = 3;
            // align 1: left, 2: right
            if (style.getAlign()==1)
                leftPadding = padding;
            else if (style.getAlign()==2)
                rightPadding = padding;
        }
        buffer.append("margin:0px; \n");
        buffer.append("padding:0px ").append(rightPadding).append("px ").append("0px ").append(leftPadding).append("px; \n");
        buffer.append("text-align:").append(ALIGN[style.getAlign()]).append("; \n");
        if(style.getFontColor()!=null)
            buffer.append("color:").append(colorToHTML(style.getFontColor())).append("; \n");                
        buffer.append("font-family:").append((font!=null?font.getName():"")).append("; \n");
        buffer.append("font-size:")
                        .append(QbUtil.resizeExportFont((font!=null?font.getSize():0), report.isAdjustFont()))
                        .append("pt; \n");
        buffer.append("font-weight:");

        if (font!=null && font.isBold())
       {
            buffer.append("bold; \nfont-style:");
       }
        else
        {
            buffer.append("normal; \nfont-style:");
        }
        if (font!=null && font.isItalic())
        {
            buffer.append("italic; \n");
        }
        else
        {
            buffer.append("normal; \n");
        }
        if (style.isUnderline())
            buffer.append("text-decoration:underline; \n");

        int roundCornerRadius = style.getRoundCornerRadius();
        // A background is set on the class only without round corners; rounded styles carry it on
        // the round-corner rule.
        if(style.getBgColor() !=null && roundCornerRadius == 0){
            buffer.append("background-color:").append(colorToHTML(style.getBgColor())).append(";\n");
        }

        buffer.append("z-index:1; \n");
        
        if (style.hasBorder() && style.getBorderColor() != null){
            buffer.append("border-style:solid; ");
            buffer.append("border-top-width:").append(style.getTopBorder()).append("px; ");
            buffer.append("border-right-width:").append(style.getRightBorder()).append("px; ");
            buffer.append("border-bottom-width:").append(style.getBottomBorder()).append("px; ");
            buffer.append("border-left-width:").append(style.getLeftBorder()).append("px; ");
            buffer.append("border-color:");
            buffer.append(ColorTable.colorToHTML(style.getBorderColor()));
            buffer.append("; \n"); 
        }
        
        buffer.append("}\n");
        
        buffer.append("td").append(stylename).append("\n");
        buffer.append("{\n");
        
        if(style.getRotation()==90){
            buffer.append("position:absolute;\n");   
            buffer.append("display:block;\n");
            String rotationStr = "rotate(90deg);\n";
            buffer.append("-webkit-transform: ").append(rotationStr);
            buffer.append("-webkit-transform-origin: 0 0;\n");
            buffer.append("-moz-transform: ").append(rotationStr);
            buffer.append("-moz-transform-origin: 0 0;\n");
            buffer.append("-o-transform: ").append(rotationStr);
            buffer.append("-o-transform-origin: 0 0;\n");
            buffer.append("-ms-transform: ").append(rotationStr);
            buffer.append("-ms-transform-origin: 0 0;\n");
            buffer.append("transform: ").append(rotationStr);
            buffer.append("left:" + QbUtil.toPixel_export(style.getWidth()) + "px\n;");
            // A rotated style also adds a filter rule to ieStyleString, which writeInternalStyles
            // places in a conditional block.
            ieStyleString += "td" + stylename + " {\nfilter: progid:DXImageTransform.Microsoft.BasicImage(rotation=1);\n";
            ieStyleString += "-ms-filter: \"progid:DXImageTransform.Microsoft.BasicImage(rotation=1)\";\nleft:0px;\n}\n";
        }else if(style.getRotation()==-90){
            buffer.append("position:absolute;\n");
            buffer.append("display:block;\n");
            String rotationStr = "rotate(-90deg);\n";
            buffer.append("-webkit-transform: ").append(rotationStr);
            buffer.append("-webkit-transform-origin: 0 0;\n");
            buffer.append("-moz-transform: ").append(rotationStr);
            buffer.append("-moz-transform-origin: 0 0;\n");
            buffer.append("-o-transform: ").append(rotationStr);
            buffer.append("-o-transform-origin: 0 0;\n");
            buffer.append("-ms-transform: ").append(rotationStr);
            buffer.append("-ms-transform-origin: 0 0;\n");
            buffer.append("transform-origin: 0 0;\n");
            buffer.append("transform: ").append(rotationStr);
            buffer.append("top:").append(QbUtil.toPixel_export(style.getHeight())).append("px;\n");
            ieStyleString += "td" + stylename + " {\nfilter: progid:DXImageTransform.Microsoft.BasicImage(rotation=3);\n";
            ieStyleString += "-ms-filter: \"progid:DXImageTransform.Microsoft.BasicImage(rotation=3)\";\ntop:0px;\n}\n";
        }
        
        buffer.append("}\n");
        
        buffer.append((roundCornerRadius > 0 ? ".QB-round-" + stylename.substring(1) : "div"+stylename)).append(" {\n");
        
        buffer.append("position:absolute;\n");
        if(roundCornerRadius != 0){
            buffer.append(createRoundCornerRadiusCSSPropertiesString(roundCornerRadius, style.getRoundCornersArray()));
            buffer.append("background-color:").append(colorToHTML(style.getBgColor())).append(";\n");
        }
        buffer.append("}\n");
        
        return buffer.toString();
    }

    private static String createRoundCornerRadiusCSSPropertiesString(int radius, boolean[] corners) {
        StringBuffer str = new StringBuffer();
        String pxFoursome = createRoundCornersPixelFoursomeString(radius, corners);
        str.append("-moz-border-radius:").append(pxFoursome).append(";\n");
        str.append("-webkit-border-radius:").append(pxFoursome).append(";\n");
        str.append("-o-border-radius:").append(pxFoursome).append(";\n");
        str.append("-khtml-border-radius:").append(pxFoursome).append(";\n");
        str.append("border-radius:").append(pxFoursome).append(";\n");
        return str.toString();
    }
    /**
     * Example: radius 5 with corners [true, true, false, false] gives "5px 5px 0px 0px".
     */
    private static String createRoundCornersPixelFoursomeString(int radius, boolean[] corners) {
        StringBuffer strBuf = new StringBuffer();
        for (boolean corner : corners) {
            strBuf.append(corner ? radius : 0).append("px ");
        }
        return strBuf.substring(0, strBuf.length()-1);
    }

    private String writeExternalStyles(){
    	StringBuffer str = new StringBuffer();
    	str.append("<link rel=\"stylesheet\" href=");
    	String externalCSS = report.getExternalStyleSheetName();
    	str.append("\""+externalCSS+"\" ");
    	str.append("type=\"text/css\" />\n");
    	return str.toString();
    }

    /**
     * Section writer for the summary-style exporters, which pass aggregation and result columns.
     * It applies and restores the section script like the other overload but does no slider
     * buffering; each direct child goes through writeSectionHelper.
     */
    protected void writeSection(ReportSection section, ReportTable tbl, Vector preAggCol, Vector resultCol) throws Exception{
        if(!titleAdjusted)
            titleAdjusted = reportUI.adjustReportTitle(reportUI.getReportGraphics(), report.getReportHeader());

        Color bgColor = null;
        boolean printOnNewPage = false;
        boolean visible = false;
        boolean resetPageNumber = false;


        if(section.getScriptObj() != null){
            bgColor = section.getBgColor();
            printOnNewPage = section.isPrintOnNewPage();
            visible = section.isVisible();
            resetPageNumber = section.isResetPageNumber();

            section.getScriptObj().applyScript(tbl, currentPageNumber, 1, totalPageNumber, 1, report, section);
        }

        writeSectionHelper(section, tbl, preAggCol, resultCol);

        for (int i = 0; i < section.getSectionCount(); i++) {
            ReportSection child = section.getSection(i);
            child.setRepeatOnEveryPage(section.isRepeatOnEveryPage());
            writeSectionHelper(child, tbl, preAggCol, resultCol);
        }

        if(section.getScriptObj() != null){
            section.setBgColor(bgColor);
            section.setPrintOnNewPage(printOnNewPage);
            section.setVisible(visible);
            section.setResetPageNumber(resetPageNumber);
        }

    }

    protected void writeSectionHelper(ReportSection orgSection, ReportTable tbl, Vector preAggCol, Vector resultCol) throws Exception{
        // In visibility-check mode the normal writer is used, so its page-break test can throw.
        if (checkVisibility) {
            writeSection(orgSection, tbl, true);
            return;
        }

        if (orgSection.isResetPageNumber()) {
            resetPageNumber = true;
        }

        if (!isWriteRepeatSection) {
            if (printOnNewPage(orgSection)) {
                forcePageBreak = true;
                pageBreak(orgSection);
                forcePageBreak = false;
            }
        }

        if (hasNoData(orgSection)) {
            return;
        }
        ReportSection cellArray = resizeSection(reportGraphics, orgSection, tbl);
        pageBreak(cellArray.getHeight(), orgSection);

        writeSectionTag(cellArray);

        ReportCell[] cells = cellArray.sortCell(1, true);

        double bottomY = elementYPos + cellArray.getHeight(); // used for idle position for the next section

        Vector<ISubReportExport> subReports = new Vector(); // sub reports in the
        // current section

        for (int curArea = 0; curArea <= columnWrapCount; curArea++) {

            // Here every section is drawn once per wrap column; the other section writer limits
            // that to repeated table headers.
            double delta = curArea * columnWrapWidth;
            elementXPos = delta;

            for (ReportCell sourceCell : cells) {
                if (sourceCell instanceof ReportLine)
                    continue;

                if (sourceCell instanceof ReportGrid)
                    continue;

                if (skipCell(sourceCell))
                    continue;

                ReportElement cell = tbl.formatCell(sourceCell, currentPageNumber, 1, totalPageNumber, 1, report);
                if (cell == null || !cell.isVisible())
                    continue;

                if ((cell instanceof SubReportObject) || (cell instanceof ReportRTFObject)
                    || (cell instanceof TableOfContents)) {
                    // write some necessary cells in checkTotalpageNumber mode
                    if (cellArray.isRepeatOnEveryPage() || orgSection == report.getPageHeader()
                        || orgSection == report.getPageFooter()) {
                        cell.setResizeToFitContent(false);
                    }
                    if ((checkTotalPageNumber || checkFitGroupOnPage) && !cell.isResizeToFitContent())
                        continue;

                    ISubReportExport dhtmlSub = null;
                    if (cell instanceof SubReportObject) {
                        dhtmlSub = writeSubReport((SubReportObject) cell, tbl, cellArray);
                    } else if (cell instanceof ReportRTFObject) {
                        dhtmlSub = writeRTFObject((ReportRTFObject) cell, tbl, cellArray);
                    } else if (cell instanceof TableOfContents && report.isTocEnabled()) {
                        dhtmlSub = writeTOCObject((TableOfContents) cell, tbl, cellArray);
                    }

                    if (dhtmlSub != null && dhtmlSub.isFinished()) {
                        if ((dhtmlSub.getY() > bottomY) && cell.isResizeToFitContent())
                        {
                            bottomY = dhtmlSub.getY();
                        }
                    } else {
                        if (dhtmlSub != null)
                            subReports.insertElementAt(dhtmlSub, 0);
                    }
                } else {
                    if ((checkTotalPageNumber || checkFitGroupOnPage)
                        && !(report.isTocEnabled() && !report.getTableOfContentsObject().isUseGroups() && cell
                            .getBookmark() != null)) {
                        continue;
                    }

                    // Cells are formatted with row -1 and the aggregation vectors, so totals come
                    // from the exporter's aggregate columns.
                    ReportElement dhtmlTableCellX = tbl
                        .formatCell(sourceCell, -1, currentPageNumber, 1, totalPageNumber, 1, report, false, preAggCol,
                            resultCol);
                    writeTableDataElement(dhtmlTableCellX, tbl, cellArray);

                }

            }
            // process wrapping on lines
            for (int i = 0; i < cells.length; i++) {
                if ((cells[i] instanceof ReportLine || cells[i] instanceof ReportGrid)) {

                    if (skipCell(cells[i]))
                        continue;
                    if (checkTotalPageNumber || checkFitGroupOnPage)
                        continue;
                    if (cells[i] instanceof ReportLine) {
                        if (!((ReportLine) cells[i]).isVertical() && ((ReportLine) cells[i]).isMatchColumnWidths())
                            ((ReportLine) cells[i]).setWidth(tbl.getColumnWidths() - cells[i].getX());
                    }
                    if (cells[i] instanceof ReportGrid) {
                        if (((ReportGrid) cells[i]).isMatchColumnWidths())
                            ((ReportGrid) cells[i]).setWidth(tbl.getColumnWidths() - cells[i].getX());
                    }
                    writeTableDataElement(tbl.formatCell(cells[i], currentPageNumber, 1,
                        totalPageNumber, 1, report), tbl,
                        cellArray);

                }

            }
        }

        writeSectionBgColor(cellArray);

        // print out the sub-report inside this section
        if (subReports.size() > 0) {

            elementYPos = writeRemainingSubReports(subReports, orgSection); // still have remaining sub reports, process them
        } else {
            // The section expands downward to fit its content.
            elementYPos += cellArray.getHeight();
            if (bottomY > elementYPos)
                elementYPos = bottomY;
        }
        closeSectionTag();

        elementXPos = 0;
    }

    protected ISubReportExport writeSubReport(SubReportObject subReport, ReportTable tbl){
        return writeSubReport(subReport, tbl, null);
    }

    /**
     * Loads the sub-report, copies the parent's export settings into it, starts a DHTMLSubReport
     * thread and waits until it yields. It then takes over the child's counters, exported files
     * and alerts. Any failure is logged and gives null, and the caller then writes nothing.
     */
    protected ISubReportExport writeSubReport(SubReportObject subReport, ReportTable tbl, ReportSection parentSection) {
        try {
            // A security level that hides the sub-report suppresses it entirely.
            ReportElement securityLevel = subReport.getSecurityLevel(report.getPreviewSecurityLevel());
            if (securityLevel != null) {
                if (!securityLevel.isVisible()) {
                    return null;
                }
            }

            Report sreport = null;
            if (subReport.hasUsableReport()) {
                sreport = subReport.getSubReport().getReportInfo();
                if (sreport.getQueryParams().size() != 0)
                    sreport = subReport.reloadReportWithParameters(sreport, report, tbl);
                else if (sreport.dbInfo.getDriverName() != null){
                    sreport = subReport.loadReport(report, tbl);
                }
                else
                {
                    try{
                        Report temp = ReloadReport.reloadData(new Report(sreport), false);
                        if(temp != null)
                            sreport = temp;
                    }catch(Exception ex){
                        sreport.getReportTables().elementAt(0).setVisible(false);
                        subReport.setHeight(0);
                        report.setInitializeReportError(LanguageEncoder.getText("Subreport datasource not found!")+"\n"+IOUtil.getStackTrace(ex));
                    }
                }
            } else {
                sreport = subReport.loadReport(report, tbl);
            }
            sreport.setSubFilesTable(report.getSubFilesTable());
            // -1 leaves height or width unbounded, for resize-to-fit sub-reports.
            double pageHeight = -1;
            double pageWidth = -1;
            if(!subReport.isResizeToFitContent())pageHeight =   subReport.getHeight() + elementYPos + subReport.getY();
            if(!subReport.isResizeWidth()) pageWidth = subReport.getWidth();
            sreport.setExternalStyleSheetName(report.getExternalStyleSheetName());
            sreport.setExportToMultiPages(report.isExportToMultiPages());
            sreport.setExportToSingleWPagination(report.isExportToSingleWPagination());
            sreport.setDHTMLTopMargin(report.getDHTMLTopMargin());
            sreport.setDHTMLTopMarginRepeatOnEveryPage(report.isDHTMLTopMarginRepeatOnEveryPage());
            sreport.setDynamicExport(report.isDynamicExport, report.serverName, report.servletRunnerPort);
            sreport.setDynamicExport(report.isDynamicExport, report.relativeUrlToServlets());            
            sreport.setHttpsDynamicExport(report.isHttpsDynamicExport(), report.getHttpsServerName(), report.getHttpsServletRunnerPort());
            sreport.setServletDirectory(report.getServletDirectory());
            sreport.setSubReportPath(report.getSubReportPath());
            if(report.getDrillDownConnection()!=null)
                sreport.setDrillDownConnection(report.getDrillDownConnection());
            if(report.getDrillDownDatabaseInfo()!=null)
                sreport.setDrillDownDatabaseInfo(report.getDrillDownDatabaseInfo());
            sreport.setDHTMLViewerUsed(report.isDHTMLViewerUsed());            
            DHTMLSubReport dhtmlSub = new DHTMLSubReport(sreport,
                    elementXPos + subReport.getX(),
                    elementYPos + subReport.getY(),
                    pageWidth,
                    pageHeight,
                    subReport.getZ(),
                    this);
            dhtmlSub.prefix = prefix;
            dhtmlSub.originalFileName = originalFileName;
            dhtmlSub.lastFileName = lastFileName;
            dhtmlSub.ddBytesSentToServlet=ddBytesSentToServlet;

            dhtmlSub.setParentSection(parentSection);
            Object LOCK = dhtmlSub.getLOCK();
            // The thread is started while LOCK is held, and wait() releases it. A notify on LOCK
            // from the sub-report thread therefore needs the monitor and can only arrive once this
            // thread is waiting.
            synchronized (LOCK) {
                new Thread(dhtmlSub).start();
                try {
                    if(lockObjects != null)lockObjects.add(LOCK);
                } catch (Exception e) {
                    LOGGER.log(Level.FINEST, "Can't add a lock", e);
                }
                
                try {
                    LOCK.wait();
                } catch (InterruptedException ex) {}

            }
            // The child numbered its divs, images and barcodes from the parent's counts; copying
            // them back keeps ids unique.
            divnameCount = dhtmlSub.getDivnameCount();
            imageCount = dhtmlSub.getImageCount();
            barcodeCount = dhtmlSub.getBarcodeCount();
            if(dhtmlSub.maxWidthOfSections > maxWidthOfSections){
                maxWidthOfSections = dhtmlSub.maxWidthOfSections;
            }
            for (int i = 0; i < dhtmlSub.report.exportedFiles.size(); i ++)
            {
                report.exportedFiles.add(dhtmlSub.report.exportedFiles.elementAt(i));
            }

            report.addTriggeredAlerts(sreport.getTriggeredAlerts(),sreport.getFileNameWithoutPath());
            return dhtmlSub;

        } catch (Exception ex) {
            LOGGER.log(Level.FINE, "Failed to write sub-report", ex);
            return null;
        }
    }
    
    protected ISubReportExport writeTOCObject(TableOfContents toc, ReportTable tbl, ReportSection section) {
        try
        {
            ReportElement securityLevel = toc.getSecurityLevel(report.getPreviewSecurityLevel());
            if(securityLevel != null){
                if(!securityLevel.isVisible()){
                    return null;
                }
            }
            double pageHeight = -1;
            // A fixed-size TOC is bounded by its own bottom edge; a resize-to-fit one gets -1, no
            // bound.
            if(!toc.isResizeToFitContent())pageHeight =   toc.getHeight() + elementYPos + toc.getY();
            
            DHTMLTOCObject dhtmlSub = new DHTMLTOCObject(toc, tbl, 
                elementXPos + toc.getX(),
                elementYPos + toc.getY(),
                toc.getWidth(),
                pageHeight,
                this);
            dhtmlSub.prefix = prefix;
            dhtmlSub.originalFileName = originalFileName;
            dhtmlSub.lastFileName = lastFileName;
            dhtmlSub.setParentSection(section);
            Object LOCK = dhtmlSub.getLOCK();
            synchronized (LOCK) {
                new Thread(dhtmlSub).start();
                try {
                    if(lockObjects != null)lockObjects.add(LOCK);
                    LOCK.wait();
                } catch (InterruptedException ex) {}

            }
            divnameCount = dhtmlSub.getDivnameCount();
            imageCount = dhtmlSub.getImageCount();
            barcodeCount = dhtmlSub.getBarcodeCount();
            return dhtmlSub;
            
        } catch (Exception ex) {
            LOGGER.log(Level.FINE, "Failed to write TOC object", ex);
            return null;
        }
    }

    protected ISubReportExport writeRTFObject(ReportRTFObject rtfObject, ReportTable tbl) {
        return writeRTFObject(rtfObject, tbl, null);
    }

    protected ISubReportExport writeRTFObject(ReportRTFObject rtfObject, ReportTable tbl, ReportSection parentSection) {
        try
        {
            ReportElement securityLevel = rtfObject.getSecurityLevel(report.getPreviewSecurityLevel());
            if(securityLevel != null){
                if(!securityLevel.isVisible()){
                    return null;
                }
            }
            // The rich text is broken into lines at its column width before the thread starts, so
            // the RTF exporter only places lines.
            Vector<Vector<Object[]>> lines = reportGraphics.breakRichText(rtfObject, report, tbl, QbUtil.toPixel_export(rtfObject.getColumnWidth()), true);
            double pageHeight = -1;
            if(!rtfObject.isResizeToFitContent())pageHeight =   rtfObject.getHeight() + elementYPos + rtfObject.getY();
            
            DHTMLRTFObject dhtmlSub = new DHTMLRTFObject(rtfObject, lines, 
                elementXPos + rtfObject.getX(),
                elementYPos + rtfObject.getY(),
                rtfObject.getWidth(),
                pageHeight,
                this);

            dhtmlSub.setParentSection(parentSection);
            
            Object LOCK = dhtmlSub.getLOCK();
            synchronized (LOCK) {
                new Thread(dhtmlSub).start();
                try {
                   if(lockObjects != null)lockObjects.add(LOCK);
                   LOCK.wait();
                } catch (InterruptedException ex) {}

            }
            divnameCount = dhtmlSub.getDivnameCount();
            imageCount = dhtmlSub.getImageCount();
            barcodeCount = dhtmlSub.getBarcodeCount();

            return dhtmlSub;            
        } catch (Exception ex) {
            LOGGER.log(Level.FINE, "Failed to write RTF object", ex);
            return null;
        }
    }

    /**
     * Writes the master section on top of the first row. Counting passes and empty sections write
     * nothing. Cells reaching past the master section's width or height are skipped. The cursor is
     * restored afterwards, so the row is placed from the same Y.
     */
    protected void writeMasterSection(ReportSection masterSection, ReportTable tbl) throws Exception{
        if (checkTotalPageNumber || hasNoData(masterSection))
            return;

        // If we have a bgColor, print it now
        if ((masterSection.getBgColor() != null || masterSection.getBorderThickness() > 0) && !checkFitGroupOnPage) {
            try {
                // The background div is skipped for pages a single-page export is not producing.
                if(!(exportSpecificPage && currentPageNumber != exportPage)){
                    openDivTag(masterSection);
                    out.write(writeCloseDivTag());
                }
            } catch (Exception ex) {
                LOGGER.log(Level.FINEST, "Failed to write master section div tag", ex);
            }
        }

        ReportCell[] cells = masterSection.sortCell(1, true);

        Report temp_report = report;
        elementXPos = masterSection.getX();
        double old_elementYPos = elementYPos;
        elementYPos += masterSection.getY();
        for (ReportCell cell : cells) {
            if (cell instanceof ReportLine) 
                continue;
            
            if (cell instanceof ReportGrid) 
                continue;
            
            if (skipCell(cell)) 
                continue;
            
            if(cell.getX()+cell.getWidth() > masterSection.getWidth()) 
                continue;
            
            if(cell.getY()+cell.getHeight() > masterSection.getHeight()) 
                continue;

            writeTableDataElement(tbl.formatCell(cell, getPage(), 1, getTotalPageNumber(), 1, temp_report), tbl, masterSection);
        }

        for (int i = 0; i < cells.length; i++) {
            if (!(cells[i] instanceof ReportLine) && !(cells[i] instanceof ReportGrid)) 
                continue;
            
            if (skipCell(cells[i])) 
                continue;

            if(cells[i].getX()+cells[i].getWidth() > masterSection.getWidth()) 
                continue;
            
            if(cells[i].getY()+cells[i].getHeight() > masterSection.getHeight()) 
                continue;
            
            writeTableDataElement(tbl.formatCell(cells[i], getPage(), 1, getTotalPageNumber(), 1, temp_report), tbl, masterSection);
        }

        elementXPos = 0;
        elementYPos = old_elementYPos;
    }

    // consumer
    protected class ExportThread extends Thread {

        /**
         * stop ends the run loop after one more drain. content and location are parallel vectors
         * of queued items and their target file names, where a barcode has a null name.
         */
        private boolean stop = false;
        private Vector<Object> content = new Vector();
        private Vector<Object> location = new Vector();
        private Object lock = new Object();
        /**
         * Memory budget for queued pages. maxItem is fixed by the size of the first page checked.
         * Example: 200,000 bytes allows 25 pages; a page of 6 MB still allows 1.
         */
        private static final int IO_MEM = 5000000; // 5 MB of memory
        private int maxItem = -1;
        private Object lockMainThread = null;

        public ExportThread() {
        }

        @Override
        public void run() {
            // Drains the queue, then waits on lock until queue(), finish() or kill() notifies. A
            // final drain runs after stop.
            while (!stop) {
                export();
                if (!stop) {
                    synchronized (lock) {
                        try {
                            if (!stop && content.isEmpty())
                                lock.wait();
                        } catch (InterruptedException e) {
                        }
                    }
                }
            }

            export(); // last export;

        }

        public boolean isQueueFull(int pageSize) {
            if (maxItem == -1) {
                maxItem = IO_MEM / pageSize;
                if (maxItem <= 0) maxItem = 1;
            }

            LOGGER.finest("Number of content: " + content.size());

            return content.size() >= maxItem;
        }

        public void queue(Object c, Object l) {
            location.addElement(l);
            content.addElement(c);
            synchronized (lock) {
                lock.notify();
            }
        }

        public Object getLockForMainThread() {
            lockMainThread = new Object();
            return lockMainThread;
        }

        public void finish() {
            stop = true;
            synchronized (lock) {
                lock.notify();
            }
        }

        /**
         * Each item is written, then nulled. Afterwards the processed indexes are removed from the
         * end back to 0, so items queued during the loop at higher indexes stay for the next
         * round.
         */
        private void export() {
            while (content.size() > 0) {
                int i = 0;
                for (i = 0; i < content.size(); i++) {
                    Object obj = content.elementAt(i);
                    if (obj != null) {
                        if (obj instanceof ExportBarcode) {

                            try {
                                ((ExportBarcode) obj).export();
                            } catch (Exception ex) {
                                LOGGER.log(Level.FINE, "Failed to export barcode", ex);
                            }

                        } else {

                            try {
                                byte[] barray = (byte[]) obj;
                                new WriteDataFile().output(null, barray, (String) location.elementAt(i), report.isDHTMLViewerUsed());
                                LOGGER.finest("Memory paging: write data file: " + (String) location.elementAt(i));
                            } catch (Exception ex) {
                                LOGGER.log(Level.WARNING, "Cannot write data file", ex);
                            }
                        }
                    }

                    if (i < content.size()) {
                        content.setElementAt(null, i); //help for GC
                    }
                    if (i < location.size()) {
                        location.setElementAt(null, i);
                    }
                }

                for (i--; i >= 0; i--) {
                    if (i < content.size()) {
                        content.removeElementAt(i);
                    }
                    if (i < location.size()) {
                        location.removeElementAt(i);
                    }
                }

                // Once the queue is below the budget, the producer waiting on lockMainThread is
                // woken, and the lock is cleared so it is notified at most once.
                if (lockMainThread != null && maxItem != -1 && content.size() < maxItem) {
                    synchronized (lockMainThread) {
                        lockMainThread.notify();
                        lockMainThread = null;
                    }
                }
            }
        }

        /**
         * Drops all queued pages and barcodes without writing them, then stops the loop.
         */
        public void kill() {
            content.removeAllElements();
            location.removeAllElements();
            stop = true;
            synchronized (lock) {
                lock.notify();
            }

        }
    }


    /**
     * Replaces the first line ending with oldString by newString
     */
    protected static byte[] replace(byte barray[], String oldString, String newString)
    {
        // ISO-8859-1 maps each byte to one char and back, so the content round-trips unchanged.
        // Every line ending becomes a newline and a trailing newline is added. Example: lines
        // "a;", "b;" with oldString ";" and newString "x" give "x\nb;\n".
        try
        {
            BufferedReader input = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(barray), "ISO-8859-1"));

            ByteArrayOutputStream outstream = new ByteArrayOutputStream();
            OutputStreamWriter output = new OutputStreamWriter(outstream, "ISO-8859-1");
            boolean doneReplace = false;
            String line = input.readLine();

            while (line != null)
            {
                if (line.endsWith(oldString) && !doneReplace)
                {
                    output.write(newString+"\n");
                    doneReplace = true;
                }
                else
                {
                    output.write(line+"\n");
                }

                line = input.readLine();
            }

            output.flush();
            output.close();
            outstream.close();

            return outstream.toByteArray();
        }
        catch (Exception ex)
        {
            LOGGER.log(Level.FINE, "Failed to replace string in data", ex);
            return barray;
        }
    }


    protected double writeRemainingSubReports(Vector<ISubReportExport> remainingSubReports, ReportSection section) throws Exception
    {
        return writeRemainingSubReports(remainingSubReports,null,null, section, null);
    }


    /**
     * Loops page by page until every continuing object has finished and every one-time element is
     * placed. Each round moves the cursor down 1 inch, calls pageBreak, then writes one page of
     * objects.
     */
    protected double writeRemainingSubReports(Vector<ISubReportExport> remainingSubReports, Vector<ReportCell> oneTime, Vector<Double> oneTimeY, ReportSection section, ReportTable tbl) throws Exception
    {
        double bottomYOfSection = 0.0;
        while ((remainingSubReports!=null && remainingSubReports.size()>0) || (oneTime != null && oneTime.size()>0))
        {
                elementYPos+=1.0;

                boolean old_forcePageBreak = forcePageBreak;
                if (remainingSubReports != null)
                {
                    // If any continuing sub-report asks for a page break, this break is forced,
                    // and the previous setting is restored afterwards.
                    for (int i=0; i<remainingSubReports.size(); i++)
                    {
                        if (((DHTMLSubReport)remainingSubReports.elementAt(i)).forcePageBreak)
                            forcePageBreak = true;
                    }
                }
                pageBreak(section);

                forcePageBreak = old_forcePageBreak;
                bottomYOfSection = writeVisibleOneTimeElements(oneTime, oneTimeY, remainingSubReports,tbl);
        }

        return bottomYOfSection;
    }


    /**
     * Resumes each continuing object for one page, walking backwards so objects resume in the
     * order they started. The writer and counters go to the object, it is notified, and this
     * thread waits until it yields. Finished objects leave the vector and report their bottom.
     */
    protected double writeOnePageOfSubReports(Vector<ISubReportExport> subReports)
    {
        double bottomY = 0.0;
        for (int i=subReports.size()-1; i>=0; i--)
        {
            ISubReportExport dhtmlSub = subReports.elementAt(i);
            dhtmlSub.setY(elementYPos);
            if (!checkFitGroupOnPage) // Only output the report when this is not in the check fit group on page phase.
                dhtmlSub.setOut(out);
            dhtmlSub.setDivnameCount(divnameCount);
            dhtmlSub.setImageCount(imageCount);
            dhtmlSub.setBarcodeCount(barcodeCount);

            Object LOCK = dhtmlSub.getLOCK();
            synchronized (LOCK)
            {
                 LOCK.notify();
                 try
                 {
                      if (lockObjects != null)
                            lockObjects.add(LOCK);
                      LOCK.wait(); //wait until the sub report thread hands control back
                 }
                 catch (InterruptedException e)
                 {
                 }
            }

            divnameCount = dhtmlSub.getDivnameCount();
            imageCount = dhtmlSub.getImageCount();
            barcodeCount = dhtmlSub.getBarcodeCount();
            if (dhtmlSub.isFinished())
            {
                if (dhtmlSub.getY() > bottomY)
                {
                    bottomY = dhtmlSub.getY();
                }
                subReports.removeElementAt(i);
            }
            else
            {
                // An unfinished object's returned Y is added to the cursor, so the next object
                // starts below it on the same page.
                elementYPos+=dhtmlSub.getY();
            }
        }
        return bottomY;
    }


    private boolean validPageHeight(ReportCell cell)
    {
        // True without pagination outside visibility checks; otherwise the cell must fit the room
        // left on the page. In single-file pagination that room includes the offset of earlier
        // pages.
        return (!report.isExportToMultiPages() && !report.isExportToSingleWPagination() && !checkVisibility) ||
                (report.isExportToMultiPages() && (pageHeight - elementYPos) >= cell.getHeight()) ||
                 (report.isExportToSingleWPagination() && ((report.getPageHeight()-getBrowserMargin()) * (currentPageNumber-1) + pageHeight - elementYPos) >= cell.getHeight()) ||
                  (!report.isExportToMultiPages() && !report.isExportToSingleWPagination() && ((pageHeight * currentPageNumber - elementYPos) >= cell.getHeight()));
    }

   /**
    * This method is called to check whether or not to write the one time elements of the report section
    */
    protected double writeVisibleOneTimeElements(Vector<ReportCell> oneTime, Vector<Double> oneTimeY, Vector<ISubReportExport> remainingSubReports, ReportTable tbl) throws Exception
    {
        // Resumes continuing objects, then places the one-time elements that fit on the current
        // page, each at its stored Y offset below the cursor. Elements that do not fit keep a
        // recomputed offset for the next page.
        double bottomYOfSection = 0.0;
        if (remainingSubReports.size() > 0)
        {
             bottomYOfSection=writeOnePageOfSubReports(remainingSubReports);
        }

        if (oneTime == null) return bottomYOfSection;
        for (int j=oneTime.size()-1; j>=0; j--)
        {
            ReportCell cell = tbl.formatCell(oneTime.elementAt(j), getPage(), 1, getTotalPageNumber(), 1, report);

            // An invisible element, or one too tall for the page, is dropped, and the call returns
            // at once; remaining elements wait for the next call.
            if (!validPageHeight(cell) || !cell.isVisible())
            {
                oneTime.removeElementAt(j);
                oneTimeY.removeElementAt(j);
                return bottomYOfSection;
            }

            double yPos = (oneTimeY.elementAt(j)).doubleValue();
            if ((!report.isExportToMultiPages() && !report.isExportToSingleWPagination() && !checkVisibility) ||
               (report.isExportToMultiPages() && (pageHeight - elementYPos) >= (yPos+cell.getHeight())) ||
                (report.isExportToSingleWPagination() && (((report.getPageHeight()-getBrowserMargin()) * (currentPageNumber-1) + pageHeight - elementYPos) >= (yPos+cell.getHeight()))) ||
                 (!report.isExportToMultiPages() && !report.isExportToSingleWPagination() && ((pageHeight * currentPageNumber - elementYPos) >= (yPos+cell.getHeight()))))
            {
                // The cell's Y is set to the stored offset only while it is written, then
                // restored.
                double oldY = cell.getY();
                // A skipped cell is dropped from both vectors without being written.
                if (!skipCell(cell))
                {
                    cell.setY(yPos);

                    if ((cell instanceof SubReportObject) || (cell instanceof ReportRTFObject))
                    {
                        if ((checkTotalPageNumber || checkFitGroupOnPage) && !cell.isResizeToFitContent())
                        {
                            //this is only used to get total page number or to check whether or not a sub report
                            //can fit in a group page
                        }
                        else
                        {
                            ISubReportExport dhtmlSub=null;
                            if (cell instanceof SubReportObject)
                            {
                                dhtmlSub = writeSubReport((SubReportObject)cell,tbl);
                            }
                            else
                            {
                                dhtmlSub = writeRTFObject((ReportRTFObject)cell,tbl);
                            }
                            if (dhtmlSub == null || !dhtmlSub.isFinished())
                            {
                                if (dhtmlSub != null)
                                    remainingSubReports.insertElementAt(dhtmlSub,0);
                            }
                            else
                            {
                                if (dhtmlSub.getY() > bottomYOfSection && cell.isResizeToFitContent())
                                {
                                    bottomYOfSection = dhtmlSub.getY();
                                }
                            }
                        }
                    }
                    else
                    {
                        if ((!checkTotalPageNumber) && (!checkFitGroupOnPage)) //only write the element when it is not in the check mode
                            writeTableDataElement(cell,tbl,tbl);
                    }
                    cell.setY(oldY); // reset the cell's Y position to its original value

                    if (bottomYOfSection < elementYPos+yPos+cell.getHeight())
                    {
                        bottomYOfSection = elementYPos+yPos+cell.getHeight();
                    }
                }
                oneTime.removeElementAt(j);
                oneTimeY.removeElementAt(j);
            }
            else
            {
                // The stored offset is clamped at 0, so an element carried to the next page is
                // never placed above the cursor.
                yPos = yPos - pageHeight * currentPageNumber - elementYPos;
                //make sure yPos doesn't go too much and end up with minus Y position because of the offset
                if (yPos < 0.0)
                    oneTimeY.setElementAt(new Double(0.0), j);
                else
                    oneTimeY.setElementAt(new Double(yPos), j);
            }
        }
        return bottomYOfSection;
    }


    protected void closeSectionTag() throws Exception
    {
    }

    protected void closeRowTag() throws Exception
    {
        //no need to close a table tag
    }


    /**
     * File type code passed to Report.getFullName for page and link file names; subclasses can
     * override it.
     */
    protected int getExtension()
    {
       return 4;
    }

    /**
     * This method writes the drill down form for DHTML reports
     * @return the result of the operation (true = form is written, false if otherwise)
     */
    private boolean writeForm()
    {
        // A form is written only when the current node has exactly one child, that child is a
        // valid drill-down, and it takes multi-value parameters. Each mapped column contributes a
        // title and a multi-select list of its distinct values.
        DrillDownNode node = report.currentNode;
        if (node == null)
            return false;
        Enumeration<DrillDownNode> en = node.children();
        if (!en.hasMoreElements())
            return false;

        DrillDownNode child = en.nextElement();

        if (!child.isValidDrillDownNode())
            return false;

        if (!child.isMultiValueParameter(report.getSubFilesTable()))
            return false;

        if (en.hasMoreElements())
            return false;

        int mapping[] = child.getColumnMapping();
        Vector<Vector<Object>> list = new Vector<Vector<Object>>();
        Vector<String> title = new Vector<String>();

        for (int anInt : mapping) {
            title.addElement(report.colData[report.colInfo[anInt].getMapping()].getName());
            Vector<Object> listData = report.colData[report.colInfo[anInt].getMapping()].getDistinctValue();
            list.addElement(listData);
        }

        try
        {
            StringBuffer str = new StringBuffer();
            str.append("<div id=\"DivName");
            str.append(divnameCount);
            str.append("\" style=\"position:relative; ");
            str.append("width:100%; ");
            str.append("height:180px; ");
            str.append("left:0px; ");
            str.append("top:").append(QbUtil.toPixel_export(getY(null))).append("px; ");
            str.append("\">\n");

            out.write(str.toString());
            divnameCount++;

            // Viewer mode posts to the viewer page with PARAMn lists and the viewer's hidden
            // fields; otherwise the form posts to the parameter servlet with paramValue_n lists.
            if (report.isDHTMLViewerUsed())
            {
                String link = "ReportViewer.jsp";
                out.write("\n<form method=\"get\" action=\"" + link + "\">" + writeBrTag());
                out.write("\n<center><table width=100% border=0>");
                out.write("\n<tr>");

                for (int i = 0; i < title.size(); i++)
                {
                    out.write("\n<td>");
                    out.write("\n<center>" + QbUtil.escapeHTML(title.elementAt(i)));
                    out.write("<center>\n</td>");
                }

                out.write("\n</TR>");
                out.write("\n<tr>");

                for (int i = 0; i < list.size(); i++)
                {
                    out.write("\n<td>");
                    out.write("\n<center><select name=\"PARAM" + i + "\" multiple size=\"5\">" + writeBrTag());

                    Vector<Object> vec = list.elementAt(i);

                    for (int j = 0; j < vec.size(); j++)
                    {
                        out.write("\n<option value=\"" + QbUtil.urlEncode(DataType.write(vec.elementAt(j).toString())) + "\">" + QbUtil.escapeHTML(vec.elementAt(j).toString()) + "</option>");
                    }

                    out.write("</select>");
                    out.write("\n<input type=\"hidden\" name=\"HIDE_PARAM" + i + "\" value=\"true\">");
                    out.write("<center>\n</td>");
                }

                out.write("\n</tr>");
                out.write("</center>\n</table>");
                out.write("\n<input type=\"hidden\" name=\"ReportPath\" value=\"" + QbUtil.escapeHTML(child.getFileName()) + "\">");
                out.write("\n<input type=\"hidden\" name=\"CurrentAction\" value=\"drillDown\">");
                if (report.getPreviewSecurityLevel() != null)
                {
                    out.write("\n<input type=\"hidden\" name=\"SecurityLevel\" value=\"" + QbUtil.urlEncode(report.getPreviewSecurityLevel()) + "\">");
                }
                out.write("\n<input type=\"hidden\" name=\"USESERVER\" value=\"" + (ServerMessage.useServer ? QbUtil.urlEncode("true") : QbUtil.urlEncode("false")) + "\">");

                if (child.getChartPath() != null)
                {
                    out.write("\n<input type=\"hidden\" name=\"CHARTPATH\" value=\"" + QbUtil.escapeHTML(child.getChartPath()) + "\">");
                }

                if (child.getImagePath() != null)
                {
                    out.write("\n<input type=\"hidden\" name=\"IMAGEPATH\" value=\"" + QbUtil.escapeHTML(child.getImagePath()) + "\">");
                }

                if (child.getDrillDownPath() != null)
                {
                    out.write("\n<input type=\"hidden\" name=\"DRILLDOWNPATH\" value=\"" + QbUtil.urlEncode(child.getDrillDownPath()) + "\">");
                }

                if (child.getSubReportPath() != null)
                {
                    out.write("\n<input type=\"hidden\" name=\"SUBREPORTPATH\" value=\"" + QbUtil.urlEncode(child.getSubReportPath()) + "\">");
                }

                if (report.relativeUrlToServlets())
                {
                    out.write("\n<input type=\"hidden\" name=\"RELATIVEURLTOIMGGEN\" value=\"" + QbUtil.urlEncode("true") + "\">");
                }

                if (report.isHttpsDynamicExport())
                {
                    out.write("\n<input type=\"hidden\" name=\"ISHTTPS\" value=\"" + QbUtil.urlEncode("true") + "\">");
                    out.write("\n<input type=\"hidden\" name=\"httpsServerName\" value=\"" + QbUtil.urlEncode(report.getHttpsServerName()) + "\">");
                    out.write("\n<input type=\"hidden\" name=\"httpsPort\" value=\"" + QbUtil.urlEncode(String.valueOf(report.getHttpsServletRunnerPort())) + "\">");
                }

                if (!report.getServletDirectory().equals("servlet/"))
                {
                    out.write("\n<input type=\"hidden\" name=\"SERVLETDIRECTORY\" value=\"" + QbUtil.urlEncode(report.getServletDirectory()) + "\">");
                }

                if (report.getReplaceColumnInfoURL() != null)
                {
                    out.write("\n<input type=\"hidden\" name=\"ReplaceColumnXML\" value=\"" + QbUtil.urlEncode(report.getReplaceColumnInfoURL()) + "\">");
                }

                out.write("\n<input type=\"hidden\" name=\"CHARSET\" value=\"UTF-8\">");
                out.write("\n<input type=\"hidden\" name=\"ExportToMultiPages\" value=\"" + report.isExportToMultiPages() + "\">");
                out.write(writeBrTag() + "<center><input type=\"submit\" value=\"Submit\"></center>\n");
                out.write("</form>");
            }
            else
            {
                String servletName = getDrillDownReportServletName();
                out.write("\n<form method=\"post\" action=\"" + QbUtil.escapeHTML(servletName) + "\" target=\"" + QbUtil.escapeHTML(report.getHTMLTarget()) + "\">" + writeBrTag());
                out.write("\n<center><table width=100% border=0>");
                out.write("\n<tr>");

                for (int i = 0; i < title.size(); i++)
                {
                    out.write("\n<td>");
                    out.write("\n<center>" + QbUtil.escapeHTML(title.elementAt(i)));
                    out.write("<center>\n</td>");
                }

                out.write("\n</TR>");
                out.write("\n<tr>");

                for (int i = 0; i < list.size(); i++)
                {
                    out.write("\n<td>");
                    out.write("\n<center><select name=\"paramValue_" + i + "\" multiple size=\"5\">" + writeBrTag());

                    Vector<Object> vec = list.elementAt(i);

                    for (int j = 0; j < vec.size(); j++)
                    {
                        out.write("\n<option value=\"" + QbUtil.escapeHTML(vec.elementAt(j).toString()) + "\">" + QbUtil.escapeHTML(vec.elementAt(j).toString()));
                    }

                    out.write("</select>");
                    out.write("<center>\n</td>");
                }

                out.write("\n</tr>");
                out.write("</center>\n</table>");
                out.write("\n<input type=\"hidden\" name=\"paramSetSize\" value=\"" + title.size() + "\">");

                // The report is identified by a generated key, by its file path when not uploaded,
                // or by its file name used as key once uploaded.
                if (report.getDynamicReportKeyGenerator() != null)
                {
                    out.write("\n<input type=\"hidden\" name=\"KEY\" value=\"" + report.getDynamicReportKeyGenerator().generateReportKey(child.getByteArray()) + "\">");
                }
                else if (!ddBytesSentToServlet)
                {
                    out.write("\n<input type=\"hidden\" name=\"ReportFilePath\" value=\"" + QbUtil.escapeHTML(child.getFileName()) + "\">");
                }
                else
                {
                    out.write("\n<input type=\"hidden\" name=\"KEY\" value=\"" + QbUtil.escapeHTML(child.getFileName()) + "\">");
                }

                out.write("\n<input type=\"hidden\" name=\"ReportExportFormat\" value=\"4\">");
                out.write("\n<input type=\"hidden\" name=\"DRILLDOWNCONN\" value=\"" + (report.getDrillDownConnection() != null) + "\">");
                out.write("\n<input type=\"hidden\" name=\"DRILLDOWNDATABASEINFO\" value=\"" + (report.getDrillDownDatabaseInfo() != null) + "\">");

                out.write("\n<input type=\"hidden\" name=\"USESERVER\" value=\"" + (ServerMessage.useServer ? QbUtil.urlEncode("true") : QbUtil.urlEncode("false")) + "\">");

                if (report.serverName != null)
                {
                    out.write("\n<input type=\"hidden\" name=\"ServerName\" value=\"" + QbUtil.escapeHTML(report.serverName) + "\">");
                }

                out.write("\n<input type=\"hidden\" name=\"ServletRunnerPort\" value=\"" + report.servletRunnerPort + "\">");

                String servletDirectory = getServletDirectory();
                if (servletDirectory != null)
                {
                    out.write("\n<input type=\"hidden\" name=\"ServletDirectory\" value=\"" + QbUtil.escapeHTML(servletDirectory) + "\">");
                }

                if (report.getPreviewSecurityLevel() != null)
                {
                    out.write("\n<input type=\"hidden\" name=\"SecurityLevel\" value=\"" + QbUtil.escapeHTML(report.getPreviewSecurityLevel()) + "\">");
                }

                out.write(writeBrTag() + "<center><input type=\"submit\" value=\"Submit\"></center>\n");
                out.write("</form>\n");
            }

            out.write(writeCloseDivTag());
        }
        catch (Exception ex)
        {
            LOGGER.log(Level.WARNING, "Failed to write form", ex);
        }

        return true;
    }

    private String getServletDirectory()
    {
        // Example: "app\servlet" becomes "/app/servlet/". A null directory gives "/servlet/", and
        // a directory ending in "." gets no slash.
        String servletDirectory = report.getServletDirectory();

        if (servletDirectory != null)
        {
            servletDirectory = servletDirectory.replace('\\', '/');

            if (!servletDirectory.startsWith("/"))
            {
                servletDirectory = "/" + servletDirectory;
            }

            if (!servletDirectory.endsWith("/") && !servletDirectory.endsWith("."))
            {
                servletDirectory += "/";
            }

        }
        else
        {
            servletDirectory = "/servlet/";
        }
        return servletDirectory;
    }

    private String getDrillDownReportServletName()
    {
        String servletName = null;
        String servletDirectory = getServletDirectory();
        String paramReportServletName = "ParamReportGeneratorServlet";

        if (report.isHttpsDynamicExport())
        {
            servletName = "https://" + report.getHttpsServerName() + ":" + report.getHttpsServletRunnerPort() + servletDirectory + paramReportServletName;
        }
        else
        {
            servletName = report.protocol + report.serverName + ":" + report.servletRunnerPort + servletDirectory + paramReportServletName;
        }

        return servletName;
    }

    public static double getBrowserMargin()
    {
        return browserMargin;
    }

    public static void setBrowserMargin(double margin)
    {
        browserMargin = margin;
    }

    /**
     * Send the image or chart to the servlet for generation
     * This method may be overridden by derived classes
     * @param barray data to generate image
     * @return URL to image
     */
    public String doDynamicImageExport(byte barray[]) throws Exception
    {
        // Without a custom URL generator the bytes are posted to the image servlet as an int
        // length followed by the bytes, and one line naming the stored image is read back as its
        // ID.
        if (report.getDynamicImageURLGenerator()==null) //user did not specify an image generator
        {
            String servletDirectory = getServletDirectory();

            LOGGER.finest("Connecting to servlet");

            URLConnection servletConnection;
            String imageURL;

            String servletName = "RPTImageGenerator";

            if (report.isHttpsDynamicExport())
            {
                imageURL = "https://" + report.getHttpsServerName() + ":" + report.getHttpsServletRunnerPort() + servletDirectory + servletName;
                servletConnection = HttpsIO.openHttpsConnection(new URL(imageURL));
            }
            else
            {
                imageURL = report.protocol + report.serverName + ":" + report.servletRunnerPort + servletDirectory + servletName;
                URL imageServlet = new URL(imageURL);
                servletConnection = imageServlet.openConnection();
            }

            LOGGER.finest("Connection created");

            QbUtil.setConnectTimeout(servletConnection, report.dynamicExportTimeout);
            servletConnection.setDoInput(true);
            servletConnection.setDoOutput(true);
            servletConnection.setUseCaches(false);
            servletConnection.setRequestProperty("Content-Type", "application/octet-stream");

            LOGGER.finest("Sending image to servlet");
            ObjectOutputStream outputToServlet = new ObjectOutputStream(servletConnection.getOutputStream());
            outputToServlet.writeInt(barray.length);
            outputToServlet.write(barray);
            outputToServlet.flush();
            outputToServlet.close();
            LOGGER.finest("Sent");

            BufferedReader inFromServlet = null;
            try
            {
                inFromServlet = new BufferedReader(new InputStreamReader(servletConnection.getInputStream()));
                String key = inFromServlet.readLine();
                LOGGER.finest("Key = " + key);

                // With relative servlet URLs the image link omits protocol, host and port.
                if (report.relativeUrlToServlets())
                {
                    return servletDirectory + servletName + "?ID=" + key;
                }

                return imageURL + "?ID=" + key;
            }
            finally
            {
                LOGGER.finest("Close");
                CloseUtils.close(inFromServlet);
            }
        }
        else
        {
            return report.getDynamicImageURLGenerator().generateImageURL(barray);
        }
    }

    /**
     * Send byte array of report to servlet for dynamic export.
     */
    private String doDynamicReportExport(byte[] barray, String fileName, String servletName) throws Exception {
        // Posts the file name, then the length and bytes, and returns the first line of the reply.
        String servletDirectory = getServletDirectory();
        URLConnection servletConnection;

        LOGGER.finest("Connecting to servlet");
        if (report.isHttpsDynamicExport()) {
            String reportURL = "https://" + report.getHttpsServerName() + ":" + report.getHttpsServletRunnerPort() + servletDirectory + servletName;
            servletConnection = HttpsIO.openHttpsConnection(new URL(reportURL));
        } else {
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
        // Walks the drill-down tree. For each child that loads, its reports are uploaded, its
        // children's file names are copied into the loaded report, and that report is recursed
        // into. Sub-reports are then visited the same way.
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
                // When sub files come from a packed archive, an .rpt name is replaced by its
                // packed name so the lookup below finds it.
                boolean isPAK = subFilesTable != null
                        && ((subFilesTable.getTopName() != null && SaveReport.isPAKFile(subFilesTable.getTopName())) || subFilesTable.size() > 0);
                if (SaveReport.isRPTFile(node.getFileName()) && isPAK) {
                    node.setFileName(SaveReport.getPakFileName(node.getFileName()));
                }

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
                    drilldownDynamicExport(node);
                    for (int j = 0; j < node.getChildCount(); j++) {
                        r.currentNode.getChildAt(j).setFileName(node.getChildAt(j).getFileName());
                    }
                    drilldownDynamicExport(r);
                }
            }
        }

        if (report.subReports != null && report.subReports.size() > 0) {
            Report[] subReport = report.getSubReportArray(true);
            for (Report element : subReport) {
                drilldownDynamicExport(element);
            }
        }
    }

    private void drilldownDynamicExport(DrillDownNode node) throws Exception {
        // Fills the node's bytes from sub files or its unpacked form, uploads them to the
        // parameter and unmapped-parameter servlets, and marks the reports as sent.
        LOGGER.finest("Drill-down node: " + node.getFileName());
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
            // The drill-down servlet gets the report only from the root report, or when the
            // current node is the archive's top file.
            if (report.rootNode == null || report.rootNode.getFileName(subFilesTable).equals(currentNodeFileName)
                    || (subFilesTable != null && subFilesTable.getTopName() != null && subFilesTable.getTopName().equals(currentNodeFileName))) {
                doDynamicReportExport(node.getByteArray(), node.getFileName(subFilesTable), "DrillDownReportServlet");
            }
            
            if (report.getDrillDownReportHashtable() != null
                    && (report.rootNode == null || report.rootNode.getFileName(report.getSubFilesTable()).equals(currentNodeFileName))) {
                report.getDrillDownReportHashtable().put(node.getFileName(), node.getByteArray());
            }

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
        // Font is the cache key, so equal fonts share one FontMetrics.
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
        // Styles are numbered in the order met: page header, report header, each table, report
        // footer, page footer.
        if (styleTable == null) {
            styleTable = new Hashtable<CSSStyle, String>();
        }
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
        int cellCt = section.getCellCount();
        ReportCell[] cells = section.getData();

        for (int i = 0; i < cellCt; i++) {
            getReportCellStyle(cells[i]);
        }

        for (int i = 0; i < section.getSectionCount(); i++) {
            try {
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
        // A sub-report's styles are collected by a sub-report exporter; numbering continues from
        // the count it returns.
        if (elt instanceof SubReportObject) {
            try{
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
        if (style.getRoundCornerRadius() > 0) {
            useVML = true;
        }

        // Example: internal sheet name "rpt" and count 3 give ".rpt_3". Equal styles share one
        // name.
        if (!styleTable.containsKey(style)) {
            styleTable.put(style, "." + report.getInternalStyleSheetName() + "_" + styleCount++);
        }

        // A dual-coloured column also registers its second style, built from the alternate font,
        // colours, name and underline.
        if (elt instanceof ReportColumn) {
            ReportColumn col = (ReportColumn) elt;
            if (!hasDualColor(col)) {
                return;
            }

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
        // Alternate rows, colour change on row break, or colour change on other columns each
        // require the second style.
        return (col.getAlternateRow() > 0) || (col.isDualColorOnRowBreak()) || (col.getDualColorColInfoIndex() != null && col.getDualColorColInfoCount() > 0);
    }

    /**
     * Get the CSS class name for the style of a report element.
     * Return null if <code>style</code> is null or has no name.
     */
    private String getStyleName(CSSStyle style) {
        // With an external sheet, an element's own style name wins; otherwise the generated
        // selector is stripped of its prefix.
        if (style == null) {
            return null;
        }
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
        // Example: ".rpt_3" gives "rpt_3", "div.abc" gives "abc", and a name without a prefix
        // gives null.
        if (value != null && value.length() > 0) {
            if (value.startsWith("#") || value.startsWith(".")) {
                return value.substring(1);
            } else if (value.toLowerCase().startsWith("div.")) {
                return value.substring(4);
            }
        }
        return null;
    }

    /**
     * A style is usable when the table holds it under a prefixed name, or, with an external sheet,
     * when it has its own name.
     */
    private boolean hasValidStyleName(CSSStyle style) {
        if (style == null) {
            return false;
        }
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

    /**
     * False in counting passes. Otherwise true for every page, or only for the requested page in
     * single-page export.
     */
    private boolean exportThisPage() {
        if (checkTotalPageNumber) {
            return false;
        }
        return !exportSpecificPage || (currentPageNumber == exportPage);
    }

    public void setWriter(Writer out) {
        this.out = out;
    }

    /**
     * write a bookmark for navigation use.
     */
    private void writeBookmark(String s) throws Exception {
        // The anchor sits at the cursor plus the top margin, so TOC links scroll to the group's
        // start.
        out.write("<div id=\"DivName" + divnameCount + "\" style=\"position:absolute; top:" + QbUtil.toPixel_export(elementYPos + topMargin) + "px;\" >");
        // Escape the name so it cannot break out of the attribute
        String escapedName = String.valueOf(s).replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
        out.write("<a name=\"" + escapedName + "\">&nbsp</a>");
        out.write(writeCloseDivTag());
        divnameCount++;
    }

    /**
     * Hook called once before the page header is written; empty here.
     */
    public void startToGetData(ReportTable table) throws Exception {
    }
}
