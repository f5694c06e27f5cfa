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

public class DHTMLReport {

    private static final Logger LOGGER = Logger.getLogger(DHTMLReport.class.getName());

    public static final int SINGLE_BORDER_THICKNESS_MODIFIER = 1;
    public static final int DOUBLE_BORDER_THICKNESS_MODIFIER = 3;
    public static final String BORDER_STYLE_DOUBLE = "double";
    /**
     * Alignment codes index these arrays, so the order of entries must stay fixed.
     */
    protected static final String[] ALIGN = {"center", "left", "right"};
    protected static final String[] VALIGN = {"middle", "top", "bottom", "baseline"};
    protected int imageCount = 0;
    protected String imageName = null;
    protected int divnameCount = 0;
    protected int barcodeCount = 0;
    protected double leftMargin;
    protected double rightMargin;
    protected double topMargin;
    protected double bottomMargin;
    protected static double browserMargin = 0.4;
    protected double linksHeight = 0;
    protected double pageHeight = 0;
    protected double pageHeaderHeight = 0;
    protected double maxWidthOfSections = 0;
    protected double formsHeight = QbUtil.toInch_export(200);
    protected double elementXPos = 0;
    protected double elementYPos = 0;
    protected int maxYPos = 0;
    protected Report report;
    protected int fontFraction = 4;
    protected String lastFileName = null;
    protected String prefix = null;
    protected String originalFileName = null;
    private Vector<ReportSection> sectionList = null;
    private Vector<ReportTable> tableList = null;
    protected int currentPageNumber = 1;
    protected int totalPageNumber = 1;
    protected int totalSections = 1;
    protected ReportTable hTable = null;
    protected ReportTable fTable = null;
    protected Writer out;
    protected static final String evalText = "Evaluation copy by Sample Vendor Co.";
    protected static final String contactText = "Please contact sales@vendor.example for purchasing information.";
    protected boolean checkVisibility = false;
    protected int columnWrapCount = 0;
    protected int columnWrapInitialRow = 0;
    protected int columnWrapDisplayRow = 0;
    protected int lastDrawCol = 0;
    protected double columnWrapWidth = 0;
    protected boolean doColumnWrap = false;
    double[] wrapInfo;
    double curMaxY;
    int rowCount;
    int totalRowCount;
    protected ReportUI reportUI = null;
    protected ReportGraphics reportGraphics = null;
    protected boolean checkTotalPageNumber = false;
    protected ExportThread exportThread = null;
    protected Vector<Integer> treeStructure = null;
    protected Vector<ReportElement> rowElements = null;
    protected Hashtable<FormattedRowKey, FormattedRow> rows = null;
    protected int pagebreaks = 0;
    protected boolean checkFitGroupOnPage = false;
    protected boolean resetPageNumber = false;
    protected int currentPage = 1;
    protected Hashtable<String, Integer> sectionTotalPagesTable = null;
    protected String treeCopy = "";
    protected boolean populateTable = true;
    protected int savedStartPage = 1;
    protected Vector<Integer> sectionTotalPages = null;
    protected Vector<Integer> sectionStartPage = null;
    protected Hashtable<Integer, int[]> pageLookup = null;
    private Graphics offScreenGraphics = null;
    /**
     * Caches font metrics per font for the off-screen graphics.
     */
    Hashtable<Font, FontMetrics> fontMetricsTable = new Hashtable<>(10);
    Object[] previousRowValue;
    boolean[] previousRowIsBGColor2;
    boolean calculated = false;
    boolean exportSpecificPage = false;
    int exportPage;
    OutputStream outStream;
    long exportTime = 0;
    boolean ddBytesSentToServlet = false;
    Hashtable<CSSStyle, String> styleTable = null;
    int styleCount = 0;
    boolean useExternalStyleSheet = false;
    boolean isWriteRepeatSection = false;
    boolean forcePageBreak = false;
    boolean drawBeforeExport = false;
    boolean isTableFormatted = false;
    boolean titleAdjusted = false;
    double tableDataCellHeight = 0.3;// inch

    boolean printOnNewPageForToc = false;
    boolean skipFirstValueForToc = false;
    Vector<Object> lockObjects = null;
    int pageBreakRowCount = 0;
    boolean skipFormatTable = false;
    protected int zIndexOffset = 0;
    protected boolean isSliderFeature = true;
    private int tblDivCount = 0;
    private static final int iconWidth = 15; // pixels per expand/collapse level
    private boolean expandAll = false;
    private int expandToGroupLevel = -1;
    protected int reportIndex = 0;
    protected String rptName = "MAIN";
    private static final String SLIDER_PREFIX = "SLIDER_";
    protected String ieStyleString = "";
    private boolean useVML = false;

    public DHTMLReport(Report report) {
        this.report = report;
        // The constructor reads the report's settings before init() so the first reset uses them.
        // rptName stays "MAIN" when no script name is set.
        drawBeforeExport = report.drawBeforeDisplay;
        if (report.getExpandAndCollapseScriptName() != null) {
            rptName = report.getExpandAndCollapseScriptName();
        }
        maxWidthOfSections = report.getMaxWidthOfSections();
        init();
    }

    public DHTMLReport(Report report, boolean skipFormatTable) {
        this(report);
        this.skipFormatTable = skipFormatTable;
    }

    /**
     * Resets counters and position state so each export pass starts from page 1 with fresh
     * numbering.
     */
    private void init() {
        imageCount = 0;
        divnameCount = 0;
        barcodeCount = 0;
        tblDivCount = 0;
        // Needs at least one report table; only the first table decides the level count.
        ReportTable tbl = (ReportTable) report.getReportTables().elementAt(0);
        leftMargin = report.getLeftMargin();
        isSliderFeature = report.isExpandAndCollapseEnabled() && report.isExpandAndCollapseSupported();
        if (isSliderFeature) {
            // widen the left margin so the expand/collapse icons of every level fit
            int maxLevelCount = getLevelCount(tbl);
            // Each level needs iconWidth pixels. Example: 4 levels need 60 px, so a narrower
            // margin becomes the inch value of 63 px (3 px of padding).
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
        useExternalStyleSheet = report.getExternalStyleSheetName() != null;
        isWriteRepeatSection = false;
        
        // Replaced on every reset, so only files from the latest pass remain listed.
        report.exportedFiles = new Vector<>();
        // The extra browser margin applies only to single-file paginated export.
        setBrowserMargin(report.isExportToSingleWPagination() ? browserMargin : 0.0);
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
        try {
            expandAll = report.isDefaultToExpandAll();
            expandToGroupLevel = report.getExpandGroupLevelTo();
            if (styleTable == null) {
                getStyleTable(report);
            }
            long totalTime = System.currentTimeMillis();
            // A null file name only works for single-stream output. The multi-page exception below
            // is caught in this method, so the caller gets false.
            if (filename == null) {
                imageName = "TEMPIMG_";
                if (report.isExportToMultiPages()) {
                    throw new Exception("In order to export to multiple pages, you have to specify the file name");
                }
            } else {
                prefix = Report.getPrefixFileName(filename);
                originalFileName = Report.getFullName(filename, getExtension());
                lastFileName = Report.getFullName(prefix + "_LAST", getExtension());
                imageName = new FileInfo(originalFileName).getAbsolutePath();
                // Image files are named after the output file with everything from its last dot
                // removed, followed by "_".
                int i = imageName.lastIndexOf('.');
                if (i >= 0) {
                    imageName = imageName.substring(0, i);
                }
                imageName = imageName + "_";
            }
            long newReportUI = System.currentTimeMillis();

            reportUI = new ReportUI(report, getOffScreenGraphics(), false);
            boolean formatted = reportUI.preCalcTotalSections();
            if (formatted) {
                isTableFormatted = true;
            }
            totalSections = reportUI.getTotalSections();
            // Scales the single-section width by the number of sections found by the
            // pre-calculation.
            maxWidthOfSections *= totalSections;
            reportGraphics = reportUI.getReportGraphics();
            LOGGER.finest("New report UI: " + (System.currentTimeMillis() - newReportUI) / 1000.0);

            // Usable body height is the page height without margins, browser margin and, when it
            // has data, the page footer. The footer is sized against the last report table.
            pageHeight = report.getPageHeight() - topMargin - bottomMargin - getBrowserMargin()
                    - (hasNoData(report.getPageFooter()) ? 0
                    : resizeSection(reportGraphics, report.getPageFooter(), (ReportTable) report.getReportTables().elementAt(report.getReportTables().size() - 1)).getHeight());
            if (report.isExportToSingleWPagination()) {
                // first pass into a buffer to count the pages
                out = new StringWriter();
                checkTotalPageNumber = true;
                exportDHTML();
                totalPageNumber = currentPageNumber;
                populatePageLookupTable();

                // With a table of contents, one more discarded pass runs after the page count is
                // taken.
                if (report.isTocEnabled()) {
                    init();
                    out = new StringWriter();
                    exportDHTML();
                }
                init();
                checkTotalPageNumber = false;
                populateTable = false;
                if (report.getExportEncoding() != null) {
                    out = new PrintWriter(new OutputStreamWriter(outstream, report.getExportEncoding()), true);
                } else {
                    out = new PrintWriter(outstream, true);
                }
                // The final pass writes to the caller's stream with autoflush, in the report's
                // encoding when one is set.
                return exportDHTML();
            } else if (report.isExportToMultiPages() && filename != null) {
                //first export and count how many pages
                long checkTotalPages = System.currentTimeMillis();
                out = new StringWriter();
                checkTotalPageNumber = true;
                exportDHTML();

                if (report.isTocEnabled()) {
                    init();
                    out = new StringWriter();
                    exportDHTML();
                }
                // Here the page count is taken after the table of contents pass.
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
                drawBeforeExport = false;
                checkTotalPageNumber = false;
                // A table of contents not built from groups needs one discarded pass first. init()
                // then resets counters for the real pass.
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
        pageHeight = report.getPageHeight() - topMargin - bottomMargin - getBrowserMargin()
                - (hasNoData(report.getPageFooter()) ? 0
                : resizeSection(reportGraphics, report.getPageFooter(), (ReportTable) report.getReportTables().elementAt(report.getReportTables().size() - 1)).getHeight());
        // first pass into a buffer to calculate the total pages
        out = new StringWriter();
        checkTotalPageNumber = true;
        // Created before the first pass and not cleared by init(), so objects from both passes are
        // collected.
        lockObjects = new Vector<>();

        exportDHTML();
        totalPageNumber = currentPageNumber;
        populatePageLookupTable();

        // init() recomputes isSliderFeature and leftMargin from the report for the second pass.
        init();
        checkTotalPageNumber = false;
        populateTable = false;
        exportSpecificPage = true;

        // pages below 1 select the last page; pages past the end are clamped
        if (exportPage < 1) {
            this.exportPage = totalPageNumber;
        } else if (exportPage > totalPageNumber) {
            this.exportPage = totalPageNumber;
        } else {
            this.exportPage = exportPage;
        }

        outStream = outstream;

        // Only page 1 goes straight to the stream. For later pages output starts in a buffer, and
        // outStream is kept in a field.
        if (this.exportPage == 1) {
            if (report.getExportEncoding() != null) {
                out = new PrintWriter(new OutputStreamWriter(outstream, report.getExportEncoding()), true);
            } else {
                out = new PrintWriter(outstream, true);
            }
        } else {
            out = new StringWriter();
        }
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

    protected void populatePageLookupTable() {
        // Returns without building pageLookup when either list is missing or empty, or when their
        // sizes differ.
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
        // Walks backwards so a total copied into section i is already in place when section i-1 is
        // compared. Example: starts [1,3,3] and totals [2,4,5] become totals [2,5,5]. Only the
        // first of several sections sharing a start page is consumed below, so it must carry the
        // total of the last one.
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
        for (int i = 1; i <= totalPageNumber; i++) {
            if (i < nextStartPage)
            {
                // Pages before the next recorded section start map to themselves.
                pageLookup.put(i, new int[]{i, i});
            } else if (i == nextStartPage) {
                // Consumes the head of both lists, so sectionTotalPages and sectionStartPage are
                // emptied as pages are assigned.
                nextTotalPages = sectionTotalPages.remove(0).intValue();
                nextStartPage = sectionStartPage.remove(0).intValue();

                boolean flag = false; // whether any page of the section was added
                for (int j = 1; j <= nextTotalPages; j++) {
                    // Example: with totalPageNumber 6, starts [2,5] and totals [3,2], pages map as
                    // 1→{1,1}, 2→{1,3}, 3→{2,3}, 4→{3,3}, 5→{1,2}, 6→{2,2}.
                    pageLookup.put(i, new int[]{j, nextTotalPages});
                    flag = true;
                    i++;
                }

                if (sectionTotalPages.size() > 0) {
                    nextTotalPages = sectionTotalPages.elementAt(0).intValue();
                    nextStartPage = sectionStartPage.elementAt(0).intValue();
                }
                if (flag) {
                    // Undoes the last increment of the inner loop, because the outer loop
                    // increments i again.
                    i--;
                }
            }
        }
    }

    /**
     * Runs one export pass and records the total size of the report in pixels.
     */
    protected boolean exportDHTML() throws Exception {
        // A new ExportThread runs alongside each pass. It is finished and joined on success and
        // killed on failure before the exception is passed on.
        exportThread = new ExportThread();
        try {
            exportThread.start();
            exportTime = System.currentTimeMillis();
            boolean ret = exportDHTMLHelper();
            exportThread.finish();
            exportThread.join();
            calculated = true;
            // The report height is the larger of the tallest recorded position and the top margin
            // plus the final vertical position, in pixels.
            int tmpH = QbUtil.toPixel_export(topMargin) + QbUtil.toPixel_export(elementYPos);
            if (tmpH > maxYPos) {
                maxYPos = tmpH;
            }
            report.setTotalHInPixelForDHTML(maxYPos);
            setColumnWrap();
            // Each column wrap adds one more minimum width. Example: a 48 px margin, 600 px
            // minimum width and 2 wraps give 48 + 3 × 600 = 1848 px.
            if (columnWrapCount > 0) {
                report.setTotalWInPixelForDHTML(QbUtil.toPixel_export(leftMargin) + (columnWrapCount + 1) * QbUtil.toPixel_export(report.getMinWidth()));
            } else {
                report.setTotalWInPixelForDHTML(QbUtil.toPixel_export(leftMargin) + QbUtil.toPixel_export(report.getMinWidth()));
            }
            return ret;
        } catch (Exception ex) {
            LOGGER.log(Level.FINEST, "DHTML export failed", ex);
            exportThread.kill();
            throw ex;
        }
    }
}
