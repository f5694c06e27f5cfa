/*
 * Writes a master-detail table to RTF: exportRTF sizes the page and runs the inherited export,
 * writeReportTable wraps the body in the table header and footer, and writeMasterDetailsTable
 * streams records from a ColDataBuffer thread in blocks. Each record is compared on every break
 * column; unchanged outer values are blanked, and at the first changed level the group table is
 * flushed, data footers close from the innermost level out, and headers reopen. addRow writes one
 * record per call and feeds each value into both the level aggregates and the table and report
 * footer aggregates held in fields.
 */
package sellerio.reportdesigner.report;

import java.io.OutputStream;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import sellerio.common.util.internal.DBInfoBasic;
import sellerio.common.util.internal.IOUtil;
import sellerio.reportdesigner.ReportElements.ReportColumn;
import sellerio.reportdesigner.ReportElements.ReportSection;
import sellerio.reportdesigner.ReportElements.ReportTable;

/**
 * Implementation of master details
 */

public class RTFReportMasterDetails extends RTFReport {
    private static final Logger LOGGER = Logger
            .getLogger(RTFReportMasterDetails.class.getName());

    /**
     * Aggregates for the table footer and report footer, recreated per table in writeReportTable
     * and updated by every addRow.
     */
    Vector footerAggCol;
    Vector footerResCol;

    /**
     * Aggregates per data-footer level, indexed like dataHeader; reset when a group at that level
     * closes.
     */
    private Vector[] preAggCol;
    private Vector[] resultCol;
    /**
     * Block reader started in writeMasterDetailsTable and joined at the end of exportRTF.
     */
    private ColDataBuffer colDataBuffer;



    public RTFReportMasterDetails(Report report) throws Exception {
        super(report);
        LOGGER.finest("RTF report master");

    }

    /**
     * perform export operation, write output to the given stream.
     *
     * @param outstream the buffer that stores the exported result
     * @throws Exception
     */
    public void exportRTF(OutputStream outstream) throws Exception {
        reportUI = new ReportUI(report, IOUtil.getOffScreenGraphics(), false);

        try {
            // Need to pre-calc total pages besides current section
            reportUI.preCalcTotalSections();
            totalSections = reportUI.getTotalSections();
        } catch (Exception e) {
            // Logged at FINEST only; export goes on without an updated section total.
            LOGGER.log(Level.FINEST, "Failed to get total section number", e);
        }

        reportGraphics = reportUI.getReportGraphics();

        // set the changed page height.
        double pHeight = report.getActualPageHeight()
                - (hasNoData(report.getPageFooter()) ? 0 : resizeSection(
                reportGraphics,
                report.getPageFooter(),
                report.getReportTables().elementAt(
                        report.getReportTables().size() - 1)).getHeight());

        pageHeight = toTwips(pHeight);

        checkTotalPageNumber = false;
        exportRTF();
        // Written only after the inherited exportRTF() call; the reader thread is joined after
        // that.
        outstream.write(templates[0].toByteArray());

        if (colDataBuffer != null)
            colDataBuffer.join();
    }

    void formatTable() throws Exception {

    }

    /**
     * for master detail table, write out report table by order.
     */
    protected void writeReportTable(ReportTable tbl) throws Exception {

        writeSection(tbl.getHeader(), tbl);
        if (tbl.getHeader().isRepeatOnEveryPage())
            addRepeatSection(tbl.getHeader(), tbl);

        // New vectors per table so each footer shows only this table's totals.
        footerAggCol = new Vector();
        footerResCol = new Vector();
        Aggregation.getAggrColumn(tbl.getFooter(), tbl, footerAggCol,
                footerResCol);
        Aggregation.getAggrColumn(report.getReportFooter(), tbl, footerAggCol,
                footerResCol);

        writeMasterDetailsTable((MasterDetailsTable) tbl);

        writeSection(tbl.getFooter(), tbl, footerAggCol, footerResCol);
        if (tbl.getHeader().isRepeatOnEveryPage())
            removeRepeatSection();
    }

    private void writeMasterDetailsTable(MasterDetailsTable tbl)
            throws Exception {

        if (tbl == null || tbl.mData == null)
            return;

        Report report = tbl.mData.report;

        int numBreakCol = report.breakColInfo.length;
        int nRow = 0;
        int startIndex = 0;
        int displayRow = Report.getInputDataBlockSize();

        if (report.dbInfo != null) {
            DBInfoBasic dbinfo = report.dbInfo;
            String sqlstr = dbinfo.getQuery();

            // Query rewritten for the master-detail layout; the new DBInfoBasic keeps the original
            // JNDI or direct connection details.
            sqlstr = TransformQuery.transformMasterDetails(sqlstr,
                    report.colInfo);
            DBInfoBasic tempdbInfo = null;
            if (dbinfo.isUseJNDIDataSource()) {
                tempdbInfo = new DBInfoBasic(dbinfo.getJNDIName(), sqlstr,
                        dbinfo.getEnvProperties());
            } else {
                tempdbInfo = new DBInfoBasic(dbinfo.getConnection(), dbinfo
                        .getURLString(), dbinfo.getDriverName(), dbinfo
                        .getUserID(), dbinfo.getPassword(), sqlstr);
            }
            colDataBuffer = new ColDataBuffer(tempdbInfo, startIndex,
                    displayRow, dbinfo.getQuery());
        } else {
            colDataBuffer = new ColDataBuffer(report.originalIResultSet,
                    startIndex, displayRow);
        }
        // The reader runs on its own thread; the loop below polls it.
        colDataBuffer.start();

        ReportTable stbl = createTable(tbl);
        int loop = 0;
        // Headers are not written here; loop still starts at dataHeader.length because they are
        // written right after the first record.
        this.preAggCol = new Vector[tbl.dataHeader.length];
        this.resultCol = new Vector[tbl.dataHeader.length];
        for (int i = 0; i < tbl.dataHeader.length; i++) {
            preAggCol[i] = new Vector();
            resultCol[i] = new Vector();
            Aggregation.getAggrColumn(tbl.dataFooter[i], stbl, preAggCol[i],
                    resultCol[i]);
            loop++;
        }

        // Previous and current record's break values for every break column.
        Object[] oldvalue = new Object[numBreakCol];
        Object[] newvalue = new Object[numBreakCol];

        boolean init = false;
        int recNo = 0;
        while (true) {
            // Sleeps 100 ms between polls until the block at startIndex is loaded.
            if (!(colDataBuffer.isDataReady(startIndex))) {
                Thread.sleep(100);
                continue;
            }

            ColData cold[] = colDataBuffer.getData(startIndex);
            // The block is released once taken and startIndex moves past it.
            colDataBuffer.clearDataBuffer(startIndex);
            nRow = cold[0].getSize();
            startIndex = nRow + startIndex;
            recNo = 0;

            // Add the first row
            if (!init && nRow > 0) {
                // First record: seeds oldvalue, is added before the data headers are written, and
                // recNo moves to 1 so it is not compared again.
                for (int i = 0; i < numBreakCol; i++) {
                    int cMap = report.breakColInfo[i].getMapping();
                    oldvalue[i] = cold[cMap].getData(0);
                }
                addRow(report, cold, stbl, recNo);
                init = true;
                recNo = 1;
                for (ReportSection element : tbl.dataHeader) {
                    writeSection(element, stbl);
                    if (element.isRepeatOnEveryPage())
                        addRepeatSection(element, stbl);
                }
            }

            // Each record is compared level by level; doSwap stops blanking and closing once the
            // first changed level is found, while later levels still load newvalue.
            for (; recNo < nRow; recNo++) {
                boolean doSwap = false;
                boolean rowAdded = false;
                for (int i = 0; i < numBreakCol; i++) {
                    int cMap = report.breakColInfo[i].getMapping();
                    newvalue[i] = cold[cMap].getData(recNo);

                    if (!doSwap) {

                        if ((oldvalue[i] == null && newvalue[i] == null)
                                || ((oldvalue[i] != null && newvalue[i] != null) && oldvalue[i]
                                .equals(newvalue[i]))) {

                            // An unchanged outer value is blanked so the group value prints only
                            // on its group's first record.
                            cold[cMap].setData(recNo, "");
                        } else {
                            LOGGER.finest("Swap");

                            doSwap = true;
                            writeCells(stbl);
                            // Example with three levels and a change at i = 0: k runs 2, 1, 0 and
                            // loop drops from 3 to 0, then three headers reopen and loop returns
                            // to 3.
                            for (int k = tbl.dataFooter.length - 1; i <= k; k--) {
                                loop--;
                                writeSection(tbl.dataFooter[k], stbl, preAggCol[loop],
                                        resultCol[loop]);
                                if (tbl.dataHeader[k].isRepeatOnEveryPage())
                                    removeRepeatSection();
                                this.resultCol[loop] = resetResultCol(this.preAggCol[loop]);
                            }

                            stbl = createTable(tbl);
                            // When the changed record is not the block's last, it is added to the
                            // new table before headers for level i and deeper are written, and
                            // rowAdded prevents a second add.
                            if (recNo < nRow - 1) {
                                addRow(report, cold, stbl, recNo);
                                rowAdded = true;
                                for (int k = i; k < tbl.dataHeader.length; k++) {
                                    writeSection(tbl.dataHeader[k], stbl);
                                    if (tbl.dataHeader[k].isRepeatOnEveryPage())
                                        addRepeatSection(tbl.dataHeader[k], stbl);
                                    loop++;
                                }
                            } else {
                                // On the block's last record no headers are written; init is
                                // cleared so the first-record branch of the next block writes all
                                // data headers, and loop is advanced as if they were open.
                                init = false;
                                for (int k = i; k < tbl.dataHeader.length; k++) {
                                    loop++;
                                }
                            }
                        }
                    }
                }

                // The record's values become the baseline for the next comparison whether or not a
                // group changed.
                for (int i = 0; i < numBreakCol; i++) {
                    oldvalue[i] = newvalue[i];
                }
                // A record already added inside the swap branch is not added again.
                if (!rowAdded)
                    addRow(report, cold, stbl, recNo);
            }

            // A short block means the data is exhausted: remaining cells are flushed and each open
            // level's footer written, innermost first.
            if (displayRow != nRow) {
                writeCells(stbl);

                for (int k = loop - 1; k >= 0; k--) {
                    writeSection(tbl.dataFooter[k], stbl, preAggCol[k], resultCol[k]);
                    if (tbl.dataHeader[k].isRepeatOnEveryPage())
                        removeRepeatSection();
                }

                preAggCol = null;
                resultCol = null;
                return;
            }
        }

    }



    /**
     * Same-size vector of nulls so results at this level restart empty for the next group.
     */
    private Vector resetResultCol(Vector vec) {
        Vector res = new Vector();
        for (int i = 0; i < vec.size(); i++)
            res.addElement(null);
        return res;
    }

    /**
     * New table copying the template and each column, so each group gets its own column data.
     */
    private ReportTable createTable(ReportTable tbl) {
        ReportTable newTbl = new ReportTable(tbl);
        int ct = tbl.getColumnCount();
        for (int i = 0; i < ct; i++) {
            newTbl.addColumn(new ReportColumn(tbl.getColumn(i)));
        }
        return newTbl;
    }

    /**
     * Adds block record recNo as one row, updating the level and footer aggregates at column index
     * j for every column.
     */
    private void addRow(Report report, ColData[] cols, ReportTable stbl,
                        int recNo) throws Exception {
        for (int j = 0; j < report.colInfo.length; j++) {
            Object obj = null;
            // A mapping of -1 marks a computed column: its value comes from the column's formula,
            // evaluated against the current group table and the block's columns.
            if (report.colInfo[j].getMapping() != -1) {
                obj = cols[report.colInfo[j].getMapping()].getData(recNo);
            } else {
                Formula formulaObj = report.colInfo[j].getFormulaObj();
                obj = formulaObj.getValue(stbl, recNo, 1, 1, 1, 1, report,
                        null, null, false, null, null, cols);

            }
            Aggregation.calculateAggregation(obj, j, this.preAggCol, resultCol);
            Aggregation.calculateAggregation(obj, j, footerAggCol, footerResCol);
            stbl.getColumn(j).addData(obj);
        }
    }
}
