/*
 * Exports a master/details report as DHTML, either to one stream or to a series of page files when
 * multi-page export is on. exportDHTML sets up names, page height and the writer, and then the
 * inherited export drives exportDHTMLHelper. The helper writes the headers, each table and the
 * footers. For each table, rows come in blocks from a background ColDataBuffer thread. Rows are
 * grouped on the break columns, and each group gets its own header and its own footer of
 * aggregates. Totals for a table footer and the report footer are gathered row by row in shared
 * vectors. The buffer thread is joined once the export returns.
 */
package sellerio.reportdesigner.report;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import sellerio.common.client.FileInfo;
import sellerio.common.util.internal.DBInfoBasic;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.QbUtil;
import sellerio.reportdesigner.ReportElements.ReportColumn;
import sellerio.reportdesigner.ReportElements.ReportSection;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.util.HTMLBlock;
import sellerio.reportdesigner.util.IAggregateConstants;

public class DHTMLReportMasterDetails extends DHTMLReport implements IAggregateConstants {
    private static final Logger LOGGER = Logger.getLogger(DHTMLReportMasterDetails.class.getName());
    /**
     * Aggregate descriptors and running results for the current table's footer and the report
     * footer; writeReportTable rebuilds them for each table and addRow updates them with every
     * row.
     */
    Vector<int[]> footerAggCol;
    Vector<Object> footerResCol;
    /**
     * One descriptor list per group level, indexed like dataHeader and dataFooter, paired with
     * resultCol; both are set to null once the table's last block is written.
     */
    private Vector[] preAggCol;
    private Vector<Object>[] resultCol;
    /**
     * Background loader of row blocks, created for each master/details table; exportDHTML joins it
     * after the export so the thread has ended before returning.
     */
    private ColDataBuffer colDataBuffer;

    /**
     * Constructor.
     *
     * @param report The report object
     */
    public DHTMLReportMasterDetails(Report report) {
        super(report);
    }

    /**
     * Exports a DHTML report to an output stream with its filename.
     *
     * @param outstream     The output stream
     * @param filename      The file name that is to export
     * @return              returns true for success and false if failed
     * @exception Exception File operation failure
     */
    @Override
    public boolean exportDHTML(OutputStream outstream, String filename) throws Exception {
        // Without a file name, images get a temporary prefix and output can only go to the stream,
        // so multi-page export is rejected.
        if (filename == null) {
            imageName = "TEMPIMG_";
            if (report.isExportToMultiPages()) {
                throw new Exception("In order to export to multiple "
                        + "pages, you have to specify the file name");
            }
        } else {
            // With a name such as report.html, the prefix names the numbered page files, and
            // prefix_LAST names the final page; images are named from the absolute path with the
            // extension cut off and "_" appended.
            prefix = Report.getPrefixFileName(filename);
            originalFileName = Report.getFullName(filename, 4);
            lastFileName = Report.getFullName(prefix + "_LAST", 4);
            imageName = new FileInfo(originalFileName).getAbsolutePath();
            int i = imageName.lastIndexOf('.');
            if (i >= 0) {
                imageName = imageName.substring(0, i);
            }
            imageName = imageName + "_";
        }

        // Layout runs against an off-screen graphics context, and section heights come from
        // reportGraphics.
        reportUI = new ReportUI(report, IOUtil.getOffScreenGraphics(), false);
        reportGraphics = reportUI.getReportGraphics();

        // Usable page height leaves out the margins and the page footer's height, sized against
        // the last table, unless the footer has no data.
        pageHeight = report.getPageHeight() - topMargin - bottomMargin
            - (hasNoData(report.getPageFooter()) ? 0 : resizeSection(reportGraphics,
                  report.getPageFooter(),
                  report.getReportTables().elementAt(report.getReportTables().size() - 1)).getHeight());

        if (!report.isExportToMultiPages()) {
            if (report.getExportEncoding() != null) {
                out = new PrintWriter(new OutputStreamWriter(outstream, report.getExportEncoding()), true);
            } else  {
                out = new PrintWriter(outstream, true);
            }
        } else if (filename == null) {
            if (report.getExportEncoding() != null) {
                out = new PrintWriter(new OutputStreamWriter(outstream, report.getExportEncoding()), true);
            } else {
                out = new PrintWriter(outstream, true);
            }
        } else {
            // For a multi-page export to files, the page is buffered in memory so that
            // exportDHTMLHelper can turn it into bytes and write it out as a file.
            out = new StringWriter();
        }
        checkTotalPageNumber = false;
        boolean success = exportDHTML();
        if (colDataBuffer != null) {
            colDataBuffer.join();  //wait for the colDataBuffer to finish the thread
        }
        return success;
    }

    /**
     * This method does the actual work of exporting to a DHTML document.
     *
     * @return  returns true if success and false if fail
     * @exception Exception File operation failure
     */
    @Override
    protected boolean exportDHTMLHelper() throws Exception {
        // With no tables it throws; otherwise the first table is used for the page and report
        // headers and the last one for the page footer.
        ReportTable table = null;
        formatTable();

        Vector<ReportTable> vec = report.getReportTables();
        if (vec.size() > 0) {
            table = vec.elementAt(0);
            hTable = vec.elementAt(0);
            fTable = vec.elementAt(vec.size() - 1);

            writeHeadTag();
            writeWaterMark("Evaluation copy by Example Vendor Ltd.", true);

            // Navigation links go above the content only for multi-page output.
            if (report.isExportToMultiPages()) {
                writeLinks(true);
            }

            pageHeaderHeight = writeSection(report.getPageHeader(), table);

            writeSection(report.getReportHeader(), table);

            // Each table gets fresh repeat-section state and column wrapping around its own write,
            // so that settings from one table do not carry over to the next.
            for (int i = 0; i < vec.size(); i++) {
                table = vec.elementAt(i);
                initRepeatSection();
                setColumnWrap();
                writeReportTable(table);
                resetColumnWrap();
            }

            // The report footer reuses the aggregate vectors left from the most recent
            // master/details table written.
            writeSection(report.getReportFooter(), table, footerAggCol, footerResCol);

            // In multi-page mode, the page footer is positioned at the bottom of the usable page
            // height, not just below the content.
            if (report.isExportToMultiPages()) {
                elementYPos = pageHeight;
            }

            writeSection(report.getPageFooter(), fTable, false);

            if (report.isExportToMultiPages()) {
                writeLinks(false);
            }

            writeWaterMark("Please contact sales@vendor.example for purchasing information.", false);
            // The buffered last page is encoded in the export encoding if one is set, otherwise in
            // the platform default.
            if ((originalFileName != null) && (report.isExportToMultiPages())) {
                writeTailTag();
                byte[] data = (report.getExportEncoding() != null)
                    ? out.toString().getBytes(report.getExportEncoding()) : out.toString().getBytes();

                // The final page has no following page, so its NEXT anchor markup is replaced;
                // with a single page, the LAST anchor is replaced as well.
                data = replace(data, ">NEXT</a> |", "NEXT |");
                if (currentPageNumber  <= 1) {
                    data = replace(data, ">LAST</a>", "LAST");
                }

                try {
                    // With several pages, the content is queued under the _LAST name, and the
                    // current page number's file becomes a zero-delay refresh to it; a single page
                    // is written straight to prefix_FIRST.
                    if (currentPageNumber > 1) {
                        String redirect = "<HTML><HEAD><META HTTP-EQUIV=\"REFRESH\" CONTENT=\"0; URL="
                            + getRelativeFileName(lastFileName) + "\"></HEAD></HTML>";
                        exportThread.queue(data, lastFileName);
                        exportThread.queue(redirect.getBytes(), getFileName(prefix, currentPageNumber, 4));

                    } else {
                        new WriteDataFile().output(null, data, Report.getFullName(prefix + "_FIRST", 4));
                    }
                } catch (Exception ex) {
                    // The writer is closed before rethrowing, so the output is not left open on
                    // failure.
                    LOGGER.log(Level.FINEST, "Export failed", ex);
                    out.close();
                    throw ex;
                }
                out.flush();
                out.close();

            } else {
                writeTailTag();
                out.flush();
                out.close();
            }

        } else {
            throw new Exception("The report does not contain any table. Please check and try again later.");
        }
        return true;
    }

    /**
     * Formats the tables when visibility checking is enabled.
     *
     * @exception Exception Formatting failure
     */
    @Override
    protected void formatTable() throws Exception {
        // Table formatting is only needed when visibility checking is on; otherwise this class
        // writes tables itself.
        if (checkVisibility) {
            super.formatTable();
        }
    }

    /**
     * Writes a report table to a document.
     *
     * @param tbl The report table
     * @exception Exception File operation failure
     */
    @Override
    protected void writeReportTable(ReportTable tbl) throws Exception {
        // When visibility checking is on, the base class handles the table and none of the
        // grouping below is used.
        if (checkVisibility) {
            super.writeReportTable(tbl);
            return;
        }

        writeSection(tbl.getHeader(), tbl);
        if (tbl.getHeader().isRepeatOnEveryPage()) {
            addRepeatSection(tbl.getHeader(), tbl);
        }

        // Fresh aggregate vectors are made for each table, and both the table footer and the
        // report footer append their descriptors to the same pair.
        footerAggCol = new Vector<int[]>();
        footerResCol = new Vector<Object>();
        Aggregation.getAggrColumn(tbl.getFooter(), tbl, footerAggCol, footerResCol);
        Aggregation.getAggrColumn(report.getReportFooter(), tbl, footerAggCol, footerResCol);

        // The cast needs tbl to be a MasterDetailsTable, or a ClassCastException is thrown.
        writeMasterDetailsTable((MasterDetailsTable) tbl);
        writeSection(tbl.getFooter(), tbl, footerAggCol, footerResCol);

        if (tbl.getHeader().isRepeatOnEveryPage()) {
            removeRepeatSection();
        }
    }

    /**
     * Writes a master details table to a document.
     *
     * @param tbl   The MasterDetailsTable object
     * @exception   Exception File operation failure
     */
    private void writeMasterDetailsTable(MasterDetailsTable tbl) throws Exception {
        // Returns early, writing nothing, when there is no table or no data source.
        if ((tbl == null) || (tbl.mData == null)) {
            return;
        }
        Report report = tbl.mData.report;
        int numBreakCol = report.breakColInfo.length;
        int nRow = 0;
        int startIndex = 0;
        // Rows are fetched in blocks of this size; a block shorter than it marks the end of the
        // data.
        int displayRow = Report.getInputDataBlockSize();
        DBInfoBasic tempdbInfo = null;
        // For a database source, the query is rewritten for master/details ordering and run
        // through a new connection description (JNDI or direct), while the original query is also
        // passed on; otherwise the in-memory result set is read.
        if (report.dbInfo != null) {
            DBInfoBasic dbinfo = report.dbInfo;
            String sqlstr = dbinfo.getQuery();
            sqlstr = TransformQuery.transformMasterDetails(sqlstr, report.colInfo);
            if (dbinfo.isUseJNDIDataSource()) {
                tempdbInfo = new DBInfoBasic(dbinfo.getJNDIName(), sqlstr, dbinfo.getEnvProperties());
            } else {
                tempdbInfo =
                    new DBInfoBasic(dbinfo.getConnection(), dbinfo.getURLString(), dbinfo.getDriverName(),
                                    dbinfo.getUserID(), dbinfo.getPassword(), sqlstr);
            }

            colDataBuffer = new ColDataBuffer(tempdbInfo, startIndex, displayRow, dbinfo.getQuery());
        } else {
            colDataBuffer = new ColDataBuffer(report.originalIResultSet, startIndex, displayRow);
        }
        // Loading runs concurrently from here on, and the loop below polls for each block by its
        // start index.
        colDataBuffer.start();       //the thread is started.
        ReportTable stbl = createTable(tbl);
        int loop = 0;
        // Per-level aggregate lists are built from dataFooter[i] against the working table; after
        // this loop, loop equals the number of open group levels.
        preAggCol = new Vector[tbl.dataHeader.length];
        resultCol = new Vector[tbl.dataHeader.length];
        for (int i = 0; i < tbl.dataHeader.length; i++, loop++) {
            preAggCol[i] = new Vector<int[]>();
            resultCol[i] = new Vector<Object>();
            Aggregation.getAggrColumn(tbl.dataFooter[i], stbl, preAggCol[i], resultCol[i]);
        }
        // oldvalue holds the break-column values of the previous row, and newvalue those of the
        // row being examined.
        Object[] oldvalue = new Object[numBreakCol];
        Object[] newvalue = new Object[numBreakCol];
        boolean init = false;
        int recNo = 0;
        while (true) {
            // Waits in 100 ms steps until the block starting at startIndex has been loaded.
            if (!colDataBuffer.isDataReady(startIndex)) {
                Thread.sleep(100);
                continue;
            }
            ColData colData[] = colDataBuffer.getData(startIndex);
            // The block is released from the buffer once taken, and startIndex moves past it to
            // request the next block.
            colDataBuffer.clearDataBuffer(startIndex);
            nRow = colData[0].getSize();
            startIndex = nRow + startIndex;
            recNo = 0;
            // The first non-empty block records row 0's break values, adds that row and opens
            // every group header; the loop then starts at row 1.
            if (!init && nRow > 0) {
                for (int i = 0; i < numBreakCol; i++) {
                    int cMap = report.breakColInfo[i].getMapping();
                    oldvalue[i] = colData[cMap].getData(0);
                }
                addRow(report, colData, stbl, recNo);
                init = true;
                recNo = 1;
                for (ReportSection element : tbl.dataHeader) {
                    writeSection(element, stbl);
                    if (element.isRepeatOnEveryPage()) {
                        addRepeatSection(element, stbl);
                    }
                }
            }
            // For each row, break columns are compared from the outermost level inward, and the
            // first change found closes and reopens groups from that level down.
            for (; recNo < nRow; recNo++) {
                boolean doSwap = false;
                boolean rowAdded = false;
                for (int i = 0; i < numBreakCol; i++) {
                    int cMap = report.breakColInfo[i].getMapping();
                    newvalue[i] = colData[cMap].getData(recNo);
                    if (!doSwap) {
                        // Values match when both are null or equal, so the repeated master value
                        // is blanked to "" before addRow and is shown only once per group.
                        if (((oldvalue[i] == null) && (newvalue[i] == null))
                                || ((oldvalue[i] != null) && (newvalue[i] != null)
                                    && oldvalue[i].equals(newvalue[i]))) {
                            colData[cMap].setData(recNo, "");
                        } else {
                            LOGGER.finest("Swap");
                            // Once a change is found, doSwap stops comparing the deeper columns,
                            // so their values stay in the row as they are.
                            doSwap = true;
                            writeCells(stbl);
                            // Closes groups from the innermost level out to level i, writing each
                            // footer with its totals and then emptying those totals. Example: with
                            // break columns Region and City, a change of City (i=1) closes only
                            // level 1, while a change of Region (i=0) closes levels 1 and then 0.
                            for (int k = tbl.dataFooter.length - 1; i <= k; k--) {
                                loop--;
                                writeSection(tbl.dataFooter[k], stbl, preAggCol[loop], resultCol[loop]);
                                if (tbl.dataHeader[k].isRepeatOnEveryPage()) {
                                    removeRepeatSection();
                                }
                                resultCol[loop] = resetResultCol(preAggCol[loop]);
                            }
                            // Each group's rows go into a fresh copy of the table, so the next
                            // writeCells holds only that group.
                            stbl = createTable(tbl);
                            // If the changed row is not the last of the block, it is added at once
                            // and headers from level i down are reopened for it; rowAdded keeps it
                            // from being added twice.
                            if (recNo < (nRow - 1)) {
                                addRow(report, colData, stbl, recNo);
                                rowAdded = true;
                                for (int k = i; k < tbl.dataHeader.length; k++, loop++) {
                                    writeSection(tbl.dataHeader[k], stbl);
                                    if (tbl.dataHeader[k].isRepeatOnEveryPage()) {
                                        addRepeatSection(tbl.dataHeader[k], stbl);
                                    }
                                }
                            } else {
                                // At the end of a block, the row is added below without headers,
                                // and init is cleared so that the next block re-records break
                                // values and writes the data headers; the empty loop brings loop
                                // back to the full level count.
                                init = false;
                                for (int k = i; k < tbl.dataHeader.length; k++, loop++) {
                                    ;
                                }
                            }
                        }
                    }
                }
                // The current row's break values become the baseline for comparing the next row.
                for (int i = 0; i < numBreakCol; i++) {
                    oldvalue[i] = newvalue[i];
                }
                // Adds the current row unless the group change above already added it.
                if (!rowAdded) {
                    addRow(report, colData, stbl, recNo);
                }
            }
            out.flush();
            // A short block means the source is exhausted. For example, with a block size of 500
            // and 1,200 rows, the third block of 200 ends the loop, and with exactly 1,000 rows,
            // an empty third block does.
            if (displayRow != nRow) {
                writeCells(stbl);
                // Writes the last group's rows, then the footers of every open level, from the
                // innermost out.
                for (int k = loop - 1; k >= 0; k--) {
                    writeSection(tbl.dataFooter[k], stbl, preAggCol[k], resultCol[k]);
                    if (tbl.dataHeader[k].isRepeatOnEveryPage()) {
                        removeRepeatSection();
                    }
                }
                preAggCol = null;
                resultCol = null;
                break;
            }
        }
    }

    /**
     * Returns an empty vector that has the same length as a vector that contains data used for calculation.
     *
     * @param vec   The input vector.
     * @return  returns an empty vector
     */
    private Vector<Object> resetResultCol(Vector<Object> vec) {
        // Gives a results list with one null per aggregate descriptor, so totals start again for
        // the next group.
        Vector<Object> res = new Vector<Object>();
        for (int i = 0; i < vec.size(); i++) {
            res.addElement(null);
        }
        return res;
    }

    /**
     * Creates and returns a new report table object.
     *
     * @param tbl    The report table object.
     * @return the newly created report table object.
     */
    private ReportTable createTable(ReportTable tbl) {
        // The copy gets its own ReportColumn objects built from tbl's columns, so addRow appends
        // to these and not to tbl's columns.
        ReportTable newTbl = new ReportTable(tbl);
        int ct = tbl.getColumnCount();
        for (int i = 0; i < ct; i++) {
            newTbl.addColumn(new ReportColumn(tbl.getColumn(i)));
        }
        return newTbl;
    }

    /**
     * Creates a row and adds the row to the report table.
     *
     * @param report    The report object.
     * @param colData   column data.
     * @param stbl      report table.
     * @param recNo     record number.
     */
    private void addRow(Report report,
                        ColData[] colData,
                        ReportTable stbl,
                        int recNo) throws Exception {
        // Fills one cell for each report column: mapped columns read the block's data at recNo,
        // and unmapped ones (mapping -1) are computed by their formula over the working table and
        // the block.
        for (int j = 0; j < report.colInfo.length; j++) {
            Object obj = null;
            if (report.colInfo[j].getMapping() != -1) {
                obj = colData[report.colInfo[j].getMapping()].getData(recNo);
            } else {
                Formula formulaObj = report.colInfo[j].getFormulaObj();
                obj = formulaObj.getValue(stbl, recNo, 1, 1, 1, 1, report, null, null, false,
                                          null, null, colData);
            }
            // Each value goes into both the per-group totals and the footer totals; blanked break
            // cells arrive here as "".
            Aggregation.calculateAggregation(obj, j, preAggCol, resultCol);
            Aggregation.calculateAggregation(obj, j, footerAggCol, footerResCol);
            stbl.getColumn(j).addData(obj);
        }
    }

    /**
     * Writes hyperlinks in the DHTML report.
     *
     * @param top   If this value is true, this method simply inserts the links in the top of the report else
     *              inserts the links in the bottom.
     * @exception IOException File operation failure
     */
    @Override
    public void writeLinks(boolean top) throws IOException {
        double y;
        double height;
        HTMLBlock block;
        String prevString;
        // Links are not written while the page count is being checked.
        if (checkTotalPageNumber) {
            return;
        }
        // Without a links provider, a default bar 50 pixels high is placed just above the current
        // position, clamped to the top of the page; no default links are written at the bottom.
        if ((report.getHTMLLinksProvider() == null) && top) {
            linksHeight = QbUtil.toInch_export(50.0);
            y  = getY(null) - linksHeight;
            if (y < 0) {
                y = 0;
            }
            out.write("<DIV ID=\"DivName" + divnameCount + "\" STYLE=\"position:absolute; width:100%; height:50px; "
                + "left:0px; top:" + QbUtil.toPixel_export(y) + "px; color:#000000; font-family:Dialog; font-size:"
                + QbUtil.resizeExportFont(12, report.isAdjustFont()) + "pt; font-style:normal; text-align:CENTER;\" >");
            out.write("<a href=\"" + getRelativeFileName(originalFileName) + "\">FIRST</a> |\n");
            prevString = null;
            // PREV points to the previous numbered page from page 3 on, to the original file on
            // page 2, and is plain text on page 1.
            if (currentPageNumber > 2) {
                prevString = getRelativeFileName(getFileName(prefix, currentPageNumber - 1, 4));
            } else if (currentPageNumber == 2) {
                prevString = getRelativeFileName(originalFileName);
            }
            if (prevString != null) {
                out.write("<a href=\"" + prevString + "\">PREV</a> |\n");
            } else {
                out.write("PREV |\n");
            }
            // NEXT always links to the next numbered file; on the final page it is rewritten after
            // the page is complete.
            out.write("<a href=\"" + getRelativeFileName(getFileName(prefix, currentPageNumber + 1, 4))
                + "\">NEXT</a> |\n");
            out.write(" <a href=\"" + getRelativeFileName(lastFileName) + "\">LAST</a>\n");
            out.write("<br>Page " + currentPageNumber + "\n");
            out.write("</DIV>\n");
            // divnameCount is increased after each DIV so that element IDs stay unique in the
            // document.
            divnameCount++;

        } else if (report.getHTMLLinksProvider() != null) {
            // With a provider, its block sets the height, which is clamped at 0; top links sit
            // above the current position and set linksHeight, while bottom links start at it.
            block = report.getHTMLLinksProvider().getLinksForDHTML(currentPageNumber, -1, getRelativeFileName(prefix), top);
            y = 0;
            height = QbUtil.toInch_export(block.getHeight());
            if (height < 0) {
                height = 0;
            }
            if (top) {
                linksHeight = height;
                y = getY(null) - height;
            } else {
                y = getY(null);
            }
            if (y < 0) {
                y = 0;
            }
            out.write("<DIV ID=\"DivName" + divnameCount + "\" STYLE=\"position:absolute; width:100%; height:"
                + QbUtil.toPixel_export(height) + "px; left:0px; top:" + QbUtil.toPixel_export(y) + "px;\" >");
            if (block.getText() != null) {
                out.write(block.getText());
            }
            out.write("</DIV>\n");
            divnameCount++;
        }
    }
}
