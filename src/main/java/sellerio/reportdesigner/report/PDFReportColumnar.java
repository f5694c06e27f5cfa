/*
 * Exports a report table to PDF one block of rows at a time. startToGetData starts a ColDataBuffer
 * thread that fetches rows from startIndex in blocks of displayRow, and it loads the first block
 * into the table. writeCells writes each row of the current block. It then loads the next block
 * through formatTable, which polls until that block is ready and then fills the table's columns.
 * startIndex is shared between these steps and moves forward by each block's row count. exportPDF
 * sets up the page geometry before writing, and after closing the stream it joins the buffer
 * thread.
 */
package sellerio.reportdesigner.report;

import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.lowagie.text.pdf.PdfTemplate;

import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.QbUtil;
import sellerio.reportdesigner.ReportElements.ReportCell;
import sellerio.reportdesigner.ReportElements.ReportColumn;
import sellerio.reportdesigner.ReportElements.ReportElement;
import sellerio.reportdesigner.ReportElements.ReportGrid;
import sellerio.reportdesigner.ReportElements.ReportImage;
import sellerio.reportdesigner.ReportElements.ReportLine;
import sellerio.reportdesigner.ReportElements.ReportRTFObject;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.ReportElements.SubReportObject;

/**
 * Columnar PDF export that reads rows in blocks from a ColDataBuffer running in the background, so
 * rows are written while later blocks are still being fetched.
 */
public class PDFReportColumnar extends PDFReport {
    private static final Logger LOGGER = Logger.getLogger(PDFReportColumnar.class.getName());
    /**
     * Aggregation inputs and results for the table footer and the report footer, collected in
     * writeReportTable and updated for each written row in writeCells.
     */
    Vector footerAggCol;
    Vector footerResCol;
    private ColDataBuffer colDataBuffer;
    /**
     * First row of the next block to request; writeCells adds each block's row count to it.
     */
    int startIndex = 0;
    /**
     * Block size; a block shorter than this is taken as the last one.
     */
    int displayRow = Report.getInputDataBlockSize();

    public PDFReportColumnar(Report report) throws Exception {
        super(report);
        LOGGER.finest("PDF report columnar");
    }

    @Override
    public void exportPDF(java.io.OutputStream out, String fileName, String userPass, String ownerPass, int permissions, String javaScript) throws Exception {
        reportUI = new ReportUI(report, IOUtil.getOffScreenGraphics(), false);
        try {
            // A failure here is only logged at FINEST, so totalSections keeps its prior value.
            reportUI.preCalcTotalSections();
            totalSections = reportUI.getTotalSections();
        } catch (Exception e) {
            LOGGER.log(Level.FINEST, "Failed to get total section number", e);
        }
        reportGraphics = reportUI.getReportGraphics();
        // The footer is sized against the last report table, and it takes no room when it has no
        // data.
        pageFooterHeight = hasNoData(report.getPageFooter()) ? 0f : resizeSection(reportGraphics, report.getPageFooter(),
                report.getReportTables().elementAt(report.getReportTables().size() - 1)).getHeightToPoints();
        // The body height left for rows is the page height minus both margins and the footer.
        pageHeight = report.getPageHeightToPoints() - topMargin - bottomMargin - pageFooterHeight;
        checkTotalPageNumber = false;
        exportPDF(out, userPass, ownerPass, permissions, javaScript);
        out.flush();
        out.close();
        // Waits for the fetching thread to end before returning.
        colDataBuffer.join();
    }

    /**
     * Does nothing; table data is loaded block by block by the three-argument overload instead.
     */
    @Override
    void formatTable() throws Exception {
    }

    private void formatTable(ReportTable tbl, int startIndex, int displayRow) throws Exception {
        // Polls every 100 ms until the buffer holds the block starting at startIndex.
        while (!colDataBuffer.isDataReady(startIndex)) {
            Thread.sleep(100);
        }
        ColData[] colData = colDataBuffer.getData(startIndex);
        // The block is cleared from the buffer once its array is taken; the loop below works from
        // the local colData reference.
        colDataBuffer.clearDataBuffer(startIndex);
        for (int i = 0; i < report.colInfo.length; i++) {
            int m = report.colInfo[i].getMapping();
            // A mapping of 0 or more copies that data set directly; a negative mapping recomputes
            // the column from its formula for every row of the block, and a column with neither
            // keeps its data.
            if (m >= 0) {
                tbl.getColumn(i).setDataSet(colData[m].getDataSet());
            } else {
                Formula formulaObj = report.colInfo[i].getFormulaObj();
                if (formulaObj != null) {
                    int rowCt = tbl.getRowCount();
                    tbl.getColumn(i).removeAllData();
                    for (int j = 0; j < rowCt; j++) {
                        // The page and section arguments are fixed at 1, and colData is passed so
                        // the formula reads the current block; j is the row within that block.
                        Object obj = formulaObj.getValue(tbl, j,
                                1, 1, 1, 1, report, null, null, false, null, null, colData);
                        tbl.getColumn(i).addData(obj);
                    }
                }
            }
        }
    }

    @Override
    public void startToGetData(ReportTable tbl) throws Exception {
        colDataBuffer = new ColDataBuffer(report.dbInfo, report.originalIResultSet, startIndex, displayRow);
        colDataBuffer.start();
        formatTable(tbl, startIndex, displayRow);
    }

    @Override
    protected void writeReportTable(ReportTable tbl) throws Exception {
        writeSection(tbl.getHeader(), tbl);
        if (tbl.getHeader().isRepeatOnEveryPage()) {
            // The repeating header is removed again after the footer, so it does not repeat past
            // this table.
            addRepeatSection(tbl.getHeader(), tbl);
        }
        footerAggCol = new Vector();
        footerResCol = new Vector();
        Aggregation.getAggrColumn(tbl.getFooter(), tbl, footerAggCol, footerResCol);
        // Both footers share one pair of vectors, so each row updates the aggregates of both.
        Aggregation.getAggrColumn(report.getReportFooter(), tbl, footerAggCol, footerResCol);
        writeCells(tbl);
        writeSection(tbl.getFooter(), tbl, footerAggCol, footerResCol);
        if (tbl.getHeader().isRepeatOnEveryPage()) {
            removeRepeatSection();
        }
    }

    @Override
    protected void writeCells(ReportTable tbl) throws Exception {
        if (!tbl.isVisible()) {
            return;
        }
        int nRow = 0;
        // One background template under each page-wide content byte, for the section colour.
        background_templates = new PdfTemplate[templates.length];
        for (int i = 0; i < templates.length; i++) {
            // Each page-wide content byte gets a full-page background layer for section colours;
            // these layers are dropped again after the rows.
            background_templates[i] = templates[0].createTemplate(document.getPageSize().getWidth(),
                    document.getPageSize().getHeight());
            templates[i].addTemplate(background_templates[i], 0, 0);
        }

        ReportImage[] chart = tbl.getSortedImages();
        SubReportObject[] subReports = tbl.getSortedSubReports();
        ReportRTFObject[] rtfObjects = tbl.getSortedRTFObjects();

        Vector<PDFSubReport> remainingSubReports = new Vector<PDFSubReport>();

        Vector<ReportElement> oneTime = new Vector<ReportElement>();
        Vector<Float> oneTimeY = new Vector<Float>();
        for (int i = 0; i < chart.length; i++) {
            if (!(chart[i] instanceof ReportLine) && !(chart[i] instanceof ReportGrid)) {
                if (!skipCell(chart[i])) {
                    // Elements that are written once per page: images other than lines and grids,
                    // subreports and RTF objects. Each is inserted at the front, with its y in
                    // points at the same index of oneTimeY.
                    oneTime.insertElementAt(chart[i], 0);
                    oneTimeY.insertElementAt(chart[i].getYToPoints(), 0);
                }
            }
        }
        for (SubReportObject subReport : subReports) {
            oneTime.insertElementAt(subReport, 0);
            oneTimeY.insertElementAt(subReport.getYToPoints(), 0);
        }
        for (ReportRTFObject rtfObject : rtfObjects) {
            oneTime.insertElementAt(rtfObject, 0);
            oneTimeY.insertElementAt(rtfObject.getYToPoints(), 0);
        }

        ReportElement[] relts = tbl.getXSortedVisibleElements();
        double[] temp = reportUI.calculateShifts(relts, tbl);
        float[] shifts = new float[temp.length];
        for (int i = 0; i < temp.length; i++) {
            // The shifts come in pixels and are converted to points.
            shifts[i] = QbUtil.toPoints(temp[i]);
        }

        float bottomYOfSection = 0;
        float wrapIndex = 0;
        if (wrapInfo != null) {
            wrapIndex = wrapInfo[0];
        }
        resetColumnWrapTableUI();
        int rowIdx = 0;

        ReportTable orgTable = tbl;
        boolean firstTime = true;
        do {
            if (!firstTime) {
                // The first block was already loaded by startToGetData; each later pass loads the
                // next one here.
                formatTable(orgTable, startIndex, displayRow);
            }
            firstTime = false;
            nRow = orgTable.getRowCount();
            // An empty block ends the export, e.g. when the row total is an exact multiple of
            // displayRow.
            if (nRow <= 0) {
                break;
            }
            // Advanced before the rows are written, so the next formatTable asks for the following
            // block.
            startIndex += nRow;
            for (int i = 0; i < nRow; i++) {
                elementXPos = 0;
                // Each row gets a table resized to its content, while orgTable keeps the block's
                // data.
                tbl = resizeTable(reportGraphics, orgTable, i);
                chart = tbl.getSortedImages();
                ReportColumn[] col = tbl.getSortedVisibleColumns();
                ReportColumn[] originalCol = tbl.getVisibleColumnList();

                float tblH = tbl.getHeightToPoints();
                int oldpageN = currentPageNumber;
                // With print-on-new-page every row after the first starts a new page; otherwise
                // the height-based pageBreak decides.
                if (tbl.isPrintOnNewPage() && (rowIdx != 0)) {
                    pageBreak(null);
                } else {
                    pageBreak(tblH, rowIdx);
                }
                // The once-per-page elements are rewritten on the first row and after every page
                // change, and their lowest y is kept.
                if (currentPageNumber > oldpageN || rowIdx == 0) {
                    bottomYOfSection = writeVisibleOneTimeElements(oneTime, oneTimeY, remainingSubReports, tbl, relts, shifts);
                }

                if (wrapInfo != null) {
                    wrapIndex = wrapInfo[0];
                }
                // The x offset of the current wrap column, e.g. wrapIndex 2 and columnWrapWidth
                // 150 give 300; the section colour is drawn only in the first wrap column.
                float delta = wrapIndex * columnWrapWidth;

                elementXPos = delta;
                if (delta == 0) {
                    writeSectionBgColor(tbl);
                }
                // While counting total pages, rows only move y on and are neither drawn nor
                // aggregated.
                if (!checkTotalPageNumber) {
                    for (int j = 0; j < col.length; j++) {
                        if (skipCell(col[j])) {
                            continue;
                        }
                        // rowIdx counts rows across all blocks, and the wrap offsets are
                        // subtracted, e.g. rowIdx 25 with columnWrapDisplayRow 20, wrapIndex 1 and
                        // columnWrapCount 0 gives 5.
                        ReportCell cell = tbl.formatCell(col[j], i, rowIdx - columnWrapDisplayRow * (int) wrapIndex
                                - columnWrapCount * columnWrapInitialRow, report);
                        sectionBreak(cell.getXToPoints(), cell.getWidthToPoints());
                        writeTableDataElement(cell, tbl, tbl);
                        // Aggregates read the block-relative row i of the unresized column data.
                        Aggregation.calculateAggregation(originalCol[j].getData(i), j, footerAggCol, footerResCol);
                    }
                    for (int k = 0; k < chart.length; k++) {
                        if (skipCell(chart[k])) {
                            continue;
                        }
                        ReportImage img = chart[k];
                        if ((img instanceof ReportLine) || (img instanceof ReportGrid)) {
                            writeTableDataElement(chart[k], tbl, tbl);
                        }
                    }
                }
                elementYPos += tbl.getHeightToPoints();

                rowIdx++;
            }
        } while (displayRow == nRow);
        background_templates = null;
        // Pending subreports continue below the rows and set the final y; otherwise y is pushed
        // down to the bottom of the once-per-page elements if those reach further.
        if (remainingSubReports.size() > 0) {
            elementYPos = writeRemainingSubReports(remainingSubReports, oneTime, oneTimeY, null, tbl);
        } else if (elementYPos < bottomYOfSection) {
            elementYPos = bottomYOfSection;
        }

        if (doColumnWrap) {
            // Under column wrapping curMaxY takes wrapInfo[2] when that is below the current y,
            // else the current y.
            if (wrapInfo != null && elementYPos < wrapInfo[2]) {
                curMaxY = wrapInfo[2];
            } else {
                curMaxY = elementYPos;
            }
        }
        elementXPos = 0;
    }
}
