package sellerio.reportdesigner.report;

import java.util.Vector;
import java.util.logging.Logger;

import sellerio.common.util.internal.DBInfoBasic;
import sellerio.reportdesigner.ReportElements.ReportColumn;
import sellerio.reportdesigner.ReportElements.ReportSection;
import sellerio.reportdesigner.ReportElements.ReportTable;

/**
 * Writes a master-details report as CSV, reading rows in blocks from a ColDataBuffer running in
 * the background and writing the group sections as the break values change.
 */

public class CSVReportMasterDetails extends CSVReport {
    private static final Logger LOGGER = Logger.getLogger(CSVReportMasterDetails.class.getName());

    /**
     * Filled from the table footer and the report footer, and fed every row by addRow, so these
     * aggregates span all groups of the table.
     */
    Vector footerAggCol, footerResCol;
    private Vector[] preAggCol, resultCol;
    /**
     * Kept in a field so writeTable can join the reader thread after the body is written; it stays
     * null when the table has no model data.
     */
    private ColDataBuffer colDataBuffer;

    public CSVReportMasterDetails(Report report) {
        super(report);
    }

    void formatTable() throws Exception {

    }

    protected void writeTable(ReportTable tbl) throws Exception {
        // write report table header except for data table and footer
        writeSection(tbl.getHeader(), tbl);

        // get footer column, and undetermined column.
        footerAggCol = new Vector();
        footerResCol = new Vector();
        Aggregation.getAggrColumn(tbl.getFooter(), tbl, footerAggCol, footerResCol);
        // Table footer and report footer share the same vectors, so both sections' aggregates
        // cover every row of this table.
        Aggregation.getAggrColumn(report.getReportFooter(), tbl, footerAggCol, footerResCol);
        // write report table body.
        writeMasterDetailsTable((MasterDetailsTable) tbl);

        // write report table footer
        writeSection(tbl.getFooter(), tbl, footerAggCol, footerResCol);
        // waits for the reader thread, which writeMasterDetailsTable started
        if (colDataBuffer != null)
            colDataBuffer.join();
    }

    // write master detail table record in CSV format.
    private void writeMasterDetailsTable(MasterDetailsTable tbl) throws Exception {
        // A null table or one without model data writes no body, and no buffer is started or
        // consumed.
        if (tbl == null || tbl.mData == null)
            return;
        Report report = tbl.mData.report;
        // Each break column has one nested group level; dataHeader and dataFooter are indexed by
        // level, outermost first.
        int numBreakCol = report.breakColInfo.length;
        int nRow = 0;

        // Absolute row index of the next block to read; it advances by each block's row count.
        int startIndex = 0;
        // Rows arrive in blocks of this size; a block shorter than it marks the end of the data.
        int displayRow = Report.getInputDataBlockSize();

        if (report.dbInfo != null) {
            DBInfoBasic dbinfo = report.dbInfo;
            String sqlstr = dbinfo.getQuery();

            // The query is rewritten for master/detail before the background buffer runs it;
            // getQuery() is also handed over unchanged.
            sqlstr = TransformQuery.transformMasterDetails(sqlstr, report.colInfo);
            DBInfoBasic tempdbInfo = null;
            if (dbinfo.isUseJNDIDataSource())
                tempdbInfo = new DBInfoBasic(dbinfo.getJNDIName(), sqlstr, dbinfo.getEnvProperties());
            else
                tempdbInfo = new DBInfoBasic(dbinfo.getConnection(), dbinfo.getURLString(), dbinfo.getDriverName(), dbinfo.getUserID(), dbinfo.getPassword(), sqlstr);
            // The buffer fetches on its own thread; writeTable joins it when the table is
            // written.
            colDataBuffer = new ColDataBuffer(tempdbInfo, startIndex, displayRow, dbinfo.getQuery());
        } else {
            colDataBuffer = new ColDataBuffer(report.originalIResultSet, startIndex, displayRow);
        }
        colDataBuffer.start();

        // stbl holds the rows of the current group only; its cells are written and it is replaced
        // at every break.
        ReportTable stbl = createTable(tbl);// the main table.

        int loop = 0;

        // preAggCol[k] and resultCol[k] hold the aggregate inputs and running results for the
        // footer at group level k.
        preAggCol = new Vector[tbl.dataHeader.length];
        resultCol = new Vector[tbl.dataHeader.length];
        for (int i = 0; i < tbl.dataHeader.length; i++) {
            preAggCol[i] = new Vector();
            resultCol[i] = new Vector();
            Aggregation.getAggrColumn(tbl.dataFooter[i], stbl, preAggCol[i], resultCol[i]);
            // After this loop, loop equals the number of open group levels, and it counts how many
            // headers are open while rows stream.
            loop++;
        }
        // oldvalue holds the previous row's break values, compared level by level with newvalue.
        Object[] oldvalue = new Object[numBreakCol];
        Object[] newvalue = new Object[numBreakCol];

        // False until a first row is added; set false again when a break falls on a block's last
        // row, so the next block's first row opens the group.
        boolean init = false;

        int recNo = 0;
        while (true) {
            // try to get rows from buffer, if empty, wait for 100ms.
            while (true) {
                // The buffer is polled every 100 ms until the block starting at startIndex is
                // ready; there is no timeout.
                if (colDataBuffer.isDataReady(startIndex))
                    break;
                Thread.sleep(100);
            }
            ColData[] colData = colDataBuffer.getData(startIndex);
            // The block is released at once so the buffer can load the next one while these rows
            // are written.
            colDataBuffer.clearDataBuffer(startIndex);

            // The block's row count is taken from its first column, so every column is expected to
            // hold the same number of rows.
            nRow = colData[0].getSize();
            startIndex += nRow;

            recNo = 0;

            // for the first row, write the break column.
            if (!init && nRow > 0) {
                // Row 0 of the data, or the first row after a break on a block's last row, sets
                // the break values and opens every header level.
                for (int i = 0; i < numBreakCol; i++) {
                    int cMap = report.breakColInfo[i].getMapping();
                    oldvalue[i] = colData[cMap].getData(0);
                }
                addRow(report, colData, stbl, recNo);
                init = true;
                recNo = 1;
                for (ReportSection element : tbl.dataHeader) {
                    writeSection(element, stbl);
                }
            }
            // recNo starts at 1 when the branch above already added row 0.
            for (; recNo < nRow; recNo++) {
                boolean doSwap = false;
                boolean rowAdded = false;
                for (int i = 0; i < numBreakCol; i++) {
                    int cMap = report.breakColInfo[i].getMapping();
                    newvalue[i] = colData[cMap].getData(recNo);
                    // Once a level breaks, deeper levels are read but not compared or blanked, so
                    // the new group's first row shows all their values.
                    if (!doSwap) {
                        // Two nulls count as equal, so a null break value does not start a new
                        // group; equal values are blanked so only the first row of a group shows
                        // them.
                        if ((oldvalue[i] == null && newvalue[i] == null) || (oldvalue[i] != null && newvalue[i] != null && oldvalue[i].equals(newvalue[i]))) {
                            // addRow reads this blanked value, so the CSV cell and the aggregates
                            // both see "" for a repeated break value.
                            colData[cMap].setData(recNo, "");
                        } else {
                            // time to break the report table, write cells in buffer first.
                            LOGGER.finest("Swap");
                            doSwap = true;
                            // The closed group's rows are written before its footers.
                            writeCells(stbl);
                            // Footers close from the innermost level down to the changed level i,
                            // and their results are reset so the next group starts from null.
                            for (int k = tbl.dataFooter.length - 1; i <= k; k--) {
                                // loop is decremented before use, so it indexes the level being
                                // closed. With 3 levels and a break at i=1, footers use loop 2
                                // then 1, leaving loop at 1.
                                loop--;
                                writeSection(tbl.dataFooter[k], stbl, preAggCol[loop], resultCol[loop]);
                                resultCol[loop] = resetResultCol(preAggCol[loop]);
                            }

                            // A fresh table holds the next group's rows so the closed group's
                            // cells are not written again.
                            stbl = createTable(tbl); // don't forget to create a new table for two new table.

                            // add the remaining row, if not the last line.
                            if (recNo < nRow - 1) {
                                // The breaking row goes into the new table first, then headers for
                                // levels i onward raise loop back, e.g. from 1 to 3.
                                addRow(report, colData, stbl, recNo);
                                rowAdded = true;
                                for (int k = i; k < tbl.dataHeader.length; k++) {
                                    // Headers get the level's aggregate vectors, which were just
                                    // reset.
                                    writeSection(tbl.dataHeader[k], stbl, preAggCol[loop], resultCol[loop]);
                                    loop++;
                                }
                            } else {
                                // last line
                                init = false; // allow adding the first row to the new empty table.
                                // increase the section number for the rest that will be printed in next function
                                for (int k = i; k < tbl.dataHeader.length; k++) {
                                    // Restores loop to the number of levels closed above, since
                                    // the next block's first row reopens them.
                                    loop++;
                                }
                            }
                        }
                    }
                }
                // newvalue was read before any blanking, so the next row is compared with the real
                // value.
                for (int i = 0; i < numBreakCol; i++) {
                    oldvalue[i] = newvalue[i];
                }
                // A breaking row already added at the top of the new table is not added again.
                if (!rowAdded)
                    addRow(report, colData, stbl, recNo);
            }
            // A short block means the source is exhausted; an exact multiple of the block size
            // needs one more empty block to end.
            if (displayRow != nRow) {
                break;
            }
        }
         
        // The last group's rows are written before the footers still open are closed.
        writeCells(stbl);
        // Closes every group still open at the end of the data, innermost first.
        for (int k = loop - 1; k >= 0; k--) {
            writeSection(tbl.dataFooter[k], stbl, preAggCol[k], resultCol[k]);
        }
        preAggCol = null;
        resultCol = null;

    }

    // reset aggregation results when section is re-added.
    private Vector resetResultCol(Vector vec) {
        // One null per aggregate input, so positions line up with preAggCol.
        Vector res = new Vector();
        for (int i = 0; i < vec.size(); i++) {
            res.addElement(null);
        }
        return res;
    }

    // create a table based on current table information.
    private ReportTable createTable(ReportTable tbl) {
        ReportTable newTbl = new ReportTable(tbl);
        int ct = tbl.getColumnCount();
        for (int i = 0; i < ct; i++) {
            // Columns are added in tbl's order, so column j lines up with colInfo[j] in addRow.
            newTbl.addColumn(new ReportColumn(tbl.getColumn(i)));
        }
        return newTbl;
    }

    // add a row to the table.
    private void addRow(Report report, ColData[] colData, ReportTable stbl, int recNo) throws Exception {
        for (int j = 0; j < report.colInfo.length; j++) {
            Object obj = null;
            // A mapping of -1 marks a formula column with no source column.
            if (report.colInfo[j].getMapping() != -1) {
                obj = colData[report.colInfo[j].getMapping()].getData(recNo);
            } else {
                Formula formulaObj = report.colInfo[j].getFormulaObj();
                // Formula columns with mapping -1 are computed from the current block's raw column
                // data.
                obj = formulaObj.getValue(stbl, recNo, 1, 1, 1, 1, report, null, null, false, null, null, colData);
            }
            // Every value, formula results included, feeds the group-level and the footer
            // aggregates before it is stored.
            Aggregation.calculateAggregation(obj, j, preAggCol, resultCol);
            Aggregation.calculateAggregation(obj, j, footerAggCol, footerResCol);
            stbl.getColumn(j).addData(obj);
        }
    }
}
