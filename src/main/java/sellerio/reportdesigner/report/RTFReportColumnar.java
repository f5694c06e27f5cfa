/*
 * Exports a report to RTF while table rows arrive in blocks from a background ColDataBuffer.
 * exportRTF builds the report UI and computes the usable page height above the page footer. It
 * then runs the inherited export, writes templates[0] to the stream and joins the buffer.
 * writeReportTable writes the header, gathers footer aggregation columns, writes rows through
 * writeCells, then writes the footer. writeCells fetches blocks through formatTable until one
 * returns fewer rows than displayRow, writing page breaks, one-time elements, cells and lines row
 * by row.
 */
package sellerio.reportdesigner.report;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import sellerio.common.util.internal.IOUtil;
import sellerio.reportdesigner.ReportElements.ReportCell;
import sellerio.reportdesigner.ReportElements.ReportColumn;
import sellerio.reportdesigner.ReportElements.ReportElement;
import sellerio.reportdesigner.ReportElements.ReportGrid;
import sellerio.reportdesigner.ReportElements.ReportImage;
import sellerio.reportdesigner.ReportElements.ReportLine;
import sellerio.reportdesigner.ReportElements.ReportRTFObject;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.ReportElements.SubReportObject;

public class RTFReportColumnar extends RTFReport{
    private static final Logger LOGGER = Logger.getLogger(RTFReportColumnar.class.getName());
    /**
     * Filled by Aggregation.getAggrColumn from the table and report footers, updated per cell in
     * writeCells and read when the footer is written.
     */
    Vector footerAggCol;
    Vector footerResCol;
    private ColDataBuffer colDataBuffer;
    /**
     * Row offset of the next block; each block's row count is added before its rows are written.
     */
    int startIndex = 0;
    /**
     * Block size; a block smaller than this ends the row loop in writeCells.
     */
    int displayRow = Report.getInputDataBlockSize();

    public RTFReportColumnar(Report report) throws Exception {
    	super(report);
        LOGGER.finest("RTF report columnar");
    }

    public void exportRTF(OutputStream outstream) throws Exception {
        reportUI = new ReportUI(report, IOUtil.getOffScreenGraphics(), false);
		try {
			reportUI.preCalcTotalSections();
			totalSections = reportUI.getTotalSections();
		} catch (Exception e) {
			// Failure to precount sections is only logged; the export goes on.
			LOGGER.log(Level.FINEST,"Failed to get total section number", e);
		}
        reportGraphics = reportUI.getReportGraphics();
        // The page footer's height is taken off the page unless the footer has no data, sized
        // against the last report table.
        double pHeight = report.getActualPageHeight() -
                ((hasNoData(report.getPageFooter())) ? 0.0 : resizeSection(reportGraphics, report.getPageFooter(), report.getReportTables().
                elementAt(
                report.getReportTables().size() - 1)).getHeight());
        pageHeight = toTwips(pHeight);
        // Kept false so writeCells actually writes cells.
        checkTotalPageNumber = false;
        exportRTF();
        outstream.write(templates[0].toByteArray());
        // Waits for the buffer's thread after the output is written.
        colDataBuffer.join();
    }

    /**
     * Does nothing; tables are filled by the three-argument overload.
     */
    void formatTable() throws Exception {
    }

    private void formatTable(ReportTable tbl, int startIndex, int displayRow) throws Exception {
        ColData[] colData;
        // Polls every 100 ms, with no time limit, until the block starting at startIndex is ready.
        while (!colDataBuffer.isDataReady(startIndex)) {
            Thread.sleep(100);
        }
        colData = colDataBuffer.getData(startIndex);
        // The block is removed from the buffer once taken.
        colDataBuffer.clearDataBuffer(startIndex);
        for (int i = 0; i < report.colInfo.length; i++) {
            int m = report.colInfo[i].getMapping();
            // A non-negative mapping takes the column's data straight from the block. Otherwise a
            // formula column, if present, is rebuilt row by row over the table's current row
            // count.
            if (m >= 0) {
            	tbl.getColumn(i).setDataSet(colData[m].getDataSet());
            } else {
                Formula formulaObj = report.colInfo[i].getFormulaObj();
                if (formulaObj != null) {
                    int rowCt = tbl.getRowCount();
                    tbl.getColumn(i).removeAllData();
                    Object obj = null;
                    for (int j=0;j<rowCt;j++){
                        obj = formulaObj.getValue(tbl, j,
                                1, 1, 1, 1, report, null, null,  false, null, null, colData);
                        tbl.getColumn(i).addData(obj);
                    }
                }
            }
        }
    }

    /**
     * Creates and starts the buffer and fills the table with the first block; writeCells relies on
     * this because its first pass skips formatTable.
     */
    public void startToGetData(ReportTable tbl) throws Exception{
        colDataBuffer = new ColDataBuffer(report.dbInfo, report.originalIResultSet, startIndex, displayRow);
        colDataBuffer.start();
        formatTable(tbl, startIndex, displayRow);
    }

    protected void writeReportTable(ReportTable tbl) throws Exception{
        writeSection(tbl.getHeader(), tbl);
        // A repeating header is registered for each page and removed after the footer.
        if (tbl.getHeader().isRepeatOnEveryPage()) {
            addRepeatSection(tbl.getHeader(), tbl);
        }
        footerAggCol = new Vector();
        footerResCol = new Vector();
        Aggregation.getAggrColumn(tbl.getFooter(), tbl, footerAggCol, footerResCol);
        Aggregation.getAggrColumn(report.getReportFooter(), tbl, footerAggCol, footerResCol);
        writeCells(tbl);
        writeSection(tbl.getFooter(),tbl, footerAggCol, footerResCol);
        if (tbl.getHeader().isRepeatOnEveryPage()) {
            removeRepeatSection();
        }
    }

    protected void writeCells(ReportTable tbl) throws Exception {
        if (!tbl.isVisible()) {
            return;
        }
        int nRow = 0;
        // Offsets record each template's size before rows are written.
        background_templates = new ByteArrayOutputStream[templates.length];
        background_offset = new int[templates.length];
        for (int i = 0; i < templates.length; i++) {
        	background_templates[i] = new ByteArrayOutputStream();
            background_offset[i] = templates[i].size();
        }

        ReportImage[] chart = tbl.getSortedImages();
        SubReportObject[] subReports = tbl.getSortedSubReports();
        ReportRTFObject[] rtfObjects = tbl.getSortedRTFObjects();

        Vector remainingSubReports = new Vector();

        Vector oneTime = new Vector();
        Vector oneTimeY = new Vector();
        // Images other than lines and grids, plus subreports and RTF objects, are written once
        // rather than per row. Each is inserted at the front with its y in twips, so the lists run
        // in reverse of the sorted order.
        for (int i = 0; i < chart.length; i++) {
            if (!(chart[i] instanceof ReportLine) &&
                !(chart[i] instanceof ReportGrid)) {
                if (!skipCell(chart[i])) {
                    oneTime.insertElementAt(chart[i], 0);
                    oneTimeY.insertElementAt(toTwips(chart[i].getY()), 0);
                }
            }
        }
        for (SubReportObject subReport : subReports) {
			oneTime.insertElementAt(subReport, 0);
			oneTimeY.insertElementAt(toTwips(subReport.getY()), 0);
		}
        for (ReportRTFObject rtfObject : rtfObjects) {
            oneTime.insertElementAt(rtfObject, 0);
            oneTimeY.insertElementAt(toTwips(rtfObject.getY()), 0);
        }     
       
        ReportElement []relts = tbl.getXSortedVisibleElements();
		double[] temp = reportUI.calculateShifts(relts, tbl);
		int[] shifts = new int[temp.length];
		for (int i = 0; i < temp.length; i++)
			shifts[i] = toTwips(temp[i]);
		
        int bottomYOfSection = 0;
		int wrapIndex = 0;
		if(wrapInfo != null)
			wrapIndex = wrapInfo[2];
		resetColumnWrapTableUI();
		int rowIdx = 0;
		
		ReportTable orgTable = tbl;
		boolean firstTime = true;
        // The first block is already loaded, so formatTable runs only from the second pass on.
        do {
        	if (!firstTime)
        		formatTable(orgTable, startIndex, displayRow);
        	firstTime = false;
            nRow = orgTable.getRowCount();
            if (nRow <= 0)
                break;
            // Blocks of 100, 100 and 37 rows with displayRow 100 move startIndex to 100, 200 and
            // 237, and the loop stops after the 37-row block. An empty block stops it at once.
            startIndex += nRow;
            for (int i = 0; i < nRow; i++) {
                elementXPos = 0;
                // Each row is resized separately, so its height depends on its own content.
                tbl = resizeTable(reportGraphics, orgTable, i);
                chart = tbl.getSortedImages();
                ReportColumn[] col = tbl.getSortedVisibleColumns();
                ReportColumn[] originalCol = tbl.getVisibleColumnList();
                
                int tblH = toTwips(tbl.getHeight()); 
                int oldpageN = currentPageNumber;
                // A print-on-new-page table breaks before every row but the first; otherwise
                // pageBreak breaks only if tblH does not fit.
                if (tbl.isPrintOnNewPage() && (rowIdx != 0)) {
                    pageBreak(null);
                } else {
                    pageBreak(tblH, rowIdx);
                }
                // One-time elements are written on the first row and after every page break; their
                // lowest bottom is kept.
                if (currentPageNumber > oldpageN || rowIdx == 0)
                	bottomYOfSection = writeVisibleOneTimeElements(oneTime, oneTimeY, remainingSubReports, tbl, relts, shifts); 
                
                if(wrapInfo != null)
                	wrapIndex = wrapInfo[0];
                // Horizontal offset for column wrapping; the section background is drawn only for
                // the first wrap column.
                int delta = wrapIndex * columnWrapWidth;
                
                elementXPos = delta;
                if (delta == 0)
                	writeSectionBgColor(tbl);
                if (!checkTotalPageNumber) {
                	for (int j = 0; j < col.length; j++) {
	                    if (skipCell(col[j])) {
	                        continue;
	                    }
	                    ReportCell cell = tbl.formatCell(col[j], i, rowIdx - columnWrapDisplayRow*wrapIndex - columnWrapCount*columnWrapInitialRow, report);
	                    sectionBreak(toTwips(cell.getX()), toTwips(cell.getWidth()));
	                    writeTableDataElement(cell, tbl, tbl);
	                    Aggregation.calculateAggregation(originalCol[j].getData(i),
	                            j, footerAggCol, footerResCol);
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
                // Advances by the resized row height.
                elementYPos += toTwips(tbl.getHeight());
                
                rowIdx ++;
            }
        } while (displayRow == nRow);
        // Leftover subreports set the final position; otherwise the position is moved below the
        // one-time elements.
        if (remainingSubReports.size() > 0) {
   	          elementYPos = writeRemainingSubReports(remainingSubReports, oneTime,
						 oneTimeY, null, tbl);
		} else if (elementYPos < bottomYOfSection) {
			elementYPos = bottomYOfSection; 
		}
        
        // With column wrapping, curMaxY keeps the deepest y reached.
        if (doColumnWrap) {
			if (wrapInfo != null && elementYPos < wrapInfo[2])
				curMaxY = wrapInfo[2];
			else
				curMaxY = elementYPos;
		}
        elementXPos = 0;
    }  
}
