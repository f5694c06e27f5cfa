/*
 * Exports a cross-tab report as DHTML, spreading the values of the column-break column over one
 * output column per field name and appending a last column that aggregates each row's spread
 * values. exportDHTML chooses the image name and writer, exportDHTMLHelper writes the page and
 * report sections around each table, and writeReportTable passes each table to writeCrossTabTable.
 * writeCrossTabTable reads records block by block from a ColDataBuffer, closes and reopens data
 * footer and header groups when a row break value changes, and calls addRow to fold consecutive
 * records with equal row break values into one table row. These calls share state through fields:
 * recNo, the old and new row break values, the group and footer aggregation vectors, and the table
 * being filled.
 */
package sellerio.reportdesigner.report;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Objects;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import sellerio.common.client.FileInfo;
import sellerio.common.util.internal.DBInfoBasic;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.QbUtil;
import sellerio.reportdesigner.ReportElements.ReportColumn;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.util.ColInfo;
import sellerio.reportdesigner.util.HTMLBlock;
import sellerio.reportdesigner.util.IAggregateConstants;

/**
 * This Class generates DHTML for cross tab report.It extends DHTMLReport 
 */
 
 public class DHTMLReportCrossTab extends DHTMLReport implements IAggregateConstants{
    private static final Logger LOGGER = Logger.getLogger(DHTMLReportCrossTab.class.getName());
    /**
     * This holds report table footer aggragation columns.
     */
    Vector<int[]> footerAggCol;
    /**
     * This holds report table footer result columns. 
     */
    Vector<Object> footerResCol;
    /**
     * This holds pre aggragation columns.
     */
    private Vector[] preAggCol;
    /**
     * This holds result columns.
     */
    private Vector[] resultCol;
    /**
     * This holds column data buffer.
     */
    private ColDataBuffer colDataBuffer;
    /**
     * This holds the ReportTable currently being filled.
     */
    private ReportTable stbl = null;

    /**
     * This holds the index of the current record within the current data block.
     */
    private int recNo = 0;
    /**
     * This holds no of break columns.
     */
    private int numBreakCol = 0;
    /**
     * This contains the no of rows in the current data block.
     */
    private int nRow = 0;
    /**
     * This holds old Row Break value.
     */
    Object[] oldvalue = null;
    /**
     * This holds new Row Break value.
     */
    Object[] newvalue = null;
    /**
     * This holds the aggregation type.
     */
    private short aggr = -1;
    /**
     * This is the CrossTabTableReport Contructor.
     */
    public DHTMLReportCrossTab(Report report) {
        super(report);
    }

    /**
     * This method write DHTML data to the output stream
     * @param outstream This is the output stream to which Report DHTML data is written
     * @param filename This is the filename to which Report DHTML data is written
     * @exception Exception This is thrown when exception occured while creating report.
     *  
     */
    @Override
    public boolean exportDHTML(OutputStream outstream, String filename) throws Exception {
        // Without a file name, images get a fixed prefix, and multi-page export is refused because
        // page files are named from the file name.
        if (filename == null) {
            imageName = "TEMPIMG_";
            if (report.isExportToMultiPages()) {
                throw new Exception("In order to export to multiple pages, you have to specify the file name");
            }
        } else {
            // The file name sets the page prefix, the name of the first page and the name of the
            // "_LAST" page that multi-page links and redirects point to.
            prefix = Report.getPrefixFileName(filename);
            originalFileName = Report.getFullName(filename, 4);
            lastFileName = Report.getFullName(prefix + "_LAST", 4);
            imageName = new FileInfo(originalFileName).getAbsolutePath();
            // The extension is cut from the absolute path before "_" is added, so
            // "/out/sales.html" gives the image prefix "/out/sales_".
            int i = imageName.lastIndexOf('.');
            if (i >= 0){
                imageName = imageName.substring(0,i);
            }
            imageName += "_";
        }
        reportUI = new ReportUI(report, IOUtil.getOffScreenGraphics(), false);
        reportGraphics = reportUI.getReportGraphics();
        // The usable page height subtracts both margins and, unless the page footer has no data,
        // the footer's height as resized against the last report table.
        pageHeight = report.getPageHeight() - topMargin - bottomMargin -
                ((hasNoData(report.getPageFooter()))? 0.0 : resizeSection(reportGraphics, report.getPageFooter(), 
                        report.getReportTables().elementAt(report.getReportTables().
                                size() - 1)).getHeight());
        // Single-page output, and multi-page output without a file name (already rejected above),
        // go straight to the caller's stream, with the report's export encoding when one is set.
        if (!report.isExportToMultiPages()) {
            if (report.getExportEncoding() != null) {
                out = new PrintWriter(new OutputStreamWriter(outstream, report.getExportEncoding()), true);
            } else {
                out = new PrintWriter(outstream, true);
            }
        } else if (filename == null) {
            if (report.getExportEncoding() != null) {
                out = new PrintWriter(new OutputStreamWriter(outstream, report.getExportEncoding()), true);
            } else {
                out = new PrintWriter(outstream, true);
            }
        } else {
            // Multi-page output with a file name is buffered in memory, so exportDHTMLHelper can
            // rewrite the navigation links before the bytes reach a file.
            out = new StringWriter();
        }
        checkTotalPageNumber = false;
        // Runs the no-argument export inherited from DHTMLReport; the buffer field is only set
        // once writeCrossTabTable has run, hence the null check before join.
        boolean success = exportDHTML();
        if (colDataBuffer != null) {
            colDataBuffer.join();
        }
    return success;
    }

    /**
     * This is the actual function that writes DHTML data to the output stream
     * Helper method that contains actual logic of exporting DHTML.
     * @exception Exception This is thrown when exception occured while creating report.
     *  
     */
    @Override
    protected boolean exportDHTMLHelper() throws Exception {
        ReportTable table = null;
        // The overridden formatTable only formats when checkVisibility is set.
        formatTable();
        Vector<ReportTable> vec = report.getReportTables();
        if (vec.size() > 0) {
            table = vec.elementAt(0);
            // The first table is the layout reference for the page and report headers, and the
            // last one for the page footer.
            hTable = vec.elementAt(0);
            fTable = vec.elementAt(vec.size() - 1);
            writeHeadTag();
            // Writes the opening watermark text; the closing one follows the page footer.
            writeWaterMark("Evaluation copy by Vendor Corp.", true);
            if (report.isExportToMultiPages()){
                writeLinks(true);
            }
            // The page header height is kept for later page layout.
            pageHeaderHeight = writeSection(report.getPageHeader(), table);
            writeSection(report.getReportHeader(), table);
            for (int i = 0; i < vec.size(); i ++) {
                table = vec.elementAt(i);
                // Each table starts with fresh repeat sections and column wrap settings, which are
                // reset after it is written so they do not carry over to the next table.
                initRepeatSection();
                setColumnWrap();
                writeReportTable(table);
                resetColumnWrap();
            }
            writeSection(report.getReportFooter(), table,footerAggCol,footerResCol);
            if (report.isExportToMultiPages()){
                // In multi-page mode the page footer is placed at the full usable page height,
                // i.e. at the bottom of the page.
                elementYPos = pageHeight;
            }
            writeSection(report.getPageFooter(), fTable,false);
            if (report.isExportToMultiPages()){
                writeLinks(false);
            }
            writeWaterMark("Please contact sales@vendor.example for purchasing information.", false);
            if (originalFileName != null && report.isExportToMultiPages()){
                writeTailTag();
                // The buffered page is turned into bytes in the same encoding the direct stream
                // writer would use.
                byte[] data = report.getExportEncoding() != null ? out.toString().getBytes(report.getExportEncoding()) : out.toString().getBytes();

                //On the last page NEXT is shown as plain text, and LAST too when there is only one page
                data = replace(data, ">NEXT</a> |", "NEXT |");
                // With only one page the LAST link would point to the page itself, so it becomes
                // plain text too.
                if (currentPageNumber <= 1) {
                    data = replace(data, ">LAST</a>", "LAST");
                }

                try {
                // For several pages the buffered page becomes the "_LAST" file, and the file name
                // for the current page number gets a page that redirects at once to it, so a NEXT
                // link from the previous page still lands on the last page.
                if (currentPageNumber > 1) {
                    String redirect = "<HTML><HEAD><META HTTP-EQUIV=\"REFRESH\" CONTENT=\"0; URL=" +
                                getRelativeFileName(lastFileName) + "\"></HEAD></HTML>";
                    exportThread.queue(data, lastFileName);
                    exportThread.queue(redirect.getBytes(), getFileName(prefix, currentPageNumber, 4));
                } else {
                        // A report with a single page is written directly to the _FIRST file.
                        new WriteDataFile().output(null, data, 
                                Report.getFullName(prefix + "_FIRST", 4));
                }
                } catch(Exception ex){
                    // The writer is closed before the exception is rethrown, so a failed queue or
                    // write does not leave it open.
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
            return true;
        }else{
            // A report with no tables has nothing to lay out, so export stops with an exception.
            throw new Exception ("The report does not contain any table. Please check and try again later.");
        }
    }

    /**
     * This method safely format a report table
     * @exception Exception This is thrown when exception occured while creating report.
     *  
     */
    @Override
    protected void formatTable() throws Exception {
        // With checkVisibility off nothing is formatted here.
        if (checkVisibility) {
            super.formatTable();
        }
    }

    /**
     * This method write report table to the output stream.
     * @param tbl This is the Report table to be written
     * @exception Exception This is thrown when exception occured while creating report.
     *  
     */
    @Override
    protected void writeReportTable(ReportTable tbl) throws Exception {
        // With checkVisibility set, the table is written by DHTMLReport instead of the cross-tab
        // logic below.
        if (checkVisibility) {
            super.writeReportTable(tbl);
            return;
        }
        writeSection(tbl.getHeader(), tbl);
        if (tbl.getHeader().isRepeatOnEveryPage()) {
            addRepeatSection(tbl.getHeader(), tbl);
        }
        // Fresh footer vectors collect aggregates for both the table footer and the report footer,
        // so addRow can update them for every record of this table.
        footerAggCol = new Vector<int[]>();
        footerResCol = new Vector<Object>();
        Aggregation.getAggrColumn(tbl.getFooter(), tbl, footerAggCol, footerResCol);
        Aggregation.getAggrColumn(report.getReportFooter(), tbl, footerAggCol, footerResCol);
        writeCrossTabTable((CrossTabTable)tbl);
        writeSection(tbl.getFooter(), tbl, footerAggCol, footerResCol);
        // The footer vectors are cleared after the table footer is written, so aggregates do not
        // leak into the next table.
        footerAggCol = null;
        footerResCol = null;
        if (tbl.getHeader().isRepeatOnEveryPage()) {
            removeRepeatSection();
        }
    }
    /**
    * This method will called within the <code>writeReportTable()</code> mothod.This method will write
    * CrossTabTable to the output stream.
    * @exception Exception This is thrown when exception occured while creating report.
    *  
    */
    private void writeCrossTabTable(CrossTabTable tbl) throws Exception {
        // A table without mData produces no rows; the header and footer written by the caller
        // still appear.
        if (tbl == null ||( tbl != null && tbl.mData == null))
        	return;
        Report report = tbl.mData.report;
        numBreakCol = report.breakColInfo.length;
        int nCol = report.colInfo.length;
        ColInfo[] colInfo = report.colInfo;

        // The loop keeps the aggregation of the last aggregated column, and without one the
        // row-total column cannot be computed, hence the exception.
        aggr = -1;
        for (int i = 0; i < nCol; i++) {
            if (colInfo[i] != null && colInfo[i].isAggregatedColumn()) {
                aggr = colInfo[i].getAggregation();
            }
        }
        if ( aggr == -1 )
            throw new Exception("No Column Break Value Aggregation is given");

        nRow = 0;
        int startIndex = 0;
        // Records are requested in blocks of the input data block size, starting at record 0.
        int displayRow = Report.getInputDataBlockSize();
        if (report.dbInfo != null) {
        	DBInfoBasic dbinfo = report.dbInfo;
        	String sqlstr = dbinfo.getQuery();
        	// With a database source the query is rewritten for the cross tab and run through a
        	// new connection description, built either from the JNDI name or from the existing
        	// connection details.
        	sqlstr = TransformQuery.transformCrossTab(sqlstr, report.colInfo);
        	DBInfoBasic tempdbInfo = null;
        	if ( dbinfo.isUseJNDIDataSource() )
                tempdbInfo = new DBInfoBasic(dbinfo.getJNDIName(), sqlstr, dbinfo.getEnvProperties());
            else
                tempdbInfo = new DBInfoBasic(dbinfo.getConnection(), dbinfo.getURLString(), dbinfo.getDriverName(), dbinfo.getUserID(), dbinfo.getPassword(), sqlstr);
        	colDataBuffer = new ColDataBuffer(tempdbInfo, startIndex, displayRow,dbinfo.getQuery());
        }
        else
        	colDataBuffer = new ColDataBuffer(report.originalIResultSet, startIndex, displayRow);
        // The buffer is started here and joined at the end of exportDHTML; the loop below polls it
        // for each block.
        colDataBuffer.start();
        // Rows go into a fresh copy of the template table; each time a group closes the copy is
        // replaced, so one table holds one group's rows.
        stbl = createTable(tbl);
        int loop = 0;
        // One pair of aggregation vectors per data header level, filled from the matching data
        // footer; loop counts the currently open levels and starts equal to the number of levels.
        preAggCol = new Vector[tbl.dataHeader.length];
        resultCol = new Vector[tbl.dataHeader.length];
        for (int i = 0; i < tbl.dataHeader.length; i ++) {
            writeSection(tbl.dataHeader[i], stbl);
            if (tbl.dataHeader[i].isRepeatOnEveryPage()) {
                addRepeatSection(tbl.dataHeader[i], stbl);
            }
            preAggCol[i] = new Vector();
            resultCol[i] = new Vector();
            Aggregation.getAggrColumn(tbl.dataFooter[i], stbl, preAggCol[i], resultCol[i]);
            loop ++;
        }
        // One slot per row break, i.e. every break column except one.
        oldvalue = new Object[numBreakCol - 1];
        newvalue = new Object[numBreakCol - 1];
        boolean init = false;
        recNo = 0;
        ColData[] colData=null;
        while (true) {
            // Polls every 100 ms until the block starting at startIndex is ready, then frees it in
            // the buffer once taken.
            if (colDataBuffer.isDataReady(startIndex)){
                colData = colDataBuffer.getData(startIndex);
            } else {
            	Thread.sleep(100);
            	continue;
            }
            colDataBuffer.clearDataBuffer(startIndex) ;

            // The block size comes from the first column, and startIndex moves to the first record
            // of the next block; with 100-row blocks, the second request starts at 100.
            nRow = colData[0].getSize();
            startIndex = nRow+startIndex;
            recNo = 0;
            // On the first non-empty block the old and new break values are both set from record
            // 0, which guarantees addRow consumes at least that record.
            if (!init && nRow > 0){
                for (int i = 0; i < numBreakCol - 1; i++) {
                    int cMap = report.breakColInfo[i].getMapping();
                    oldvalue[i] = colData[cMap].getData(0);
                    newvalue[i] = colData[cMap].getData(0);
                }
                addRow(report, colData, stbl);
                init = true;
            }
            if (recNo <= nRow){
                while (recNo < nRow) {
                    // addRow leaves recNo on the first record whose row break values differ, so
                    // the values read here belong to a new row.
                    for (int i = 0; i < numBreakCol - 1; i++) {
                        int cMap = report.breakColInfo[i].getMapping();
                        newvalue[i] = colData[cMap].getData(recNo);
                    }
                    for (int i = 0; i < numBreakCol - 1; i++) {
                        int cMap = report.breakColInfo[i].getMapping();
                        // While every row break value is unchanged, the whole comparison is skipped
                        // for this record; otherwise the groups from the first row break value
                        // that differs inward are closed.
                        if ( !noSwap(oldvalue, newvalue) ){
                            // Levels before the first changed row break keep their value, and the
                            // cell is blanked so the repeated value is not printed again.
                            if ( (oldvalue[i] == null && newvalue[i] == null) ||
                                 (oldvalue[i] != null && newvalue[i] != null && oldvalue[i].equals(newvalue[i])) ){
                                colData[cMap].setData(recNo, "");
                            }else{
                                // At the first changed level i, the rows gathered so far are
                                // written and the footers of level i and every level inside it are
                                // closed from the innermost out; e.g. with three levels and a
                                // change at level 1, footers 2 then 1 are written and loop drops
                                // from 3 to 1.
                                writeCells(stbl);
                                for (int k = tbl.dataFooter.length - 1; i <= k; k--) {
                                    loop --;
                                    writeSection(tbl.dataFooter[k], stbl, preAggCol[loop], resultCol[loop]);
                                    if (tbl.dataHeader[k].isRepeatOnEveryPage()) {
                                        removeRepeatSection();
                                    }
                                    // After a footer is written, its results are emptied so the
                                    // next group starts aggregating from nothing.
                                    resultCol[loop] = resetResultCol(preAggCol[loop]);
                                }
                                // A new table copy is started, and headers from level i inward are
                                // reopened, bringing loop back to the number of levels.
                                stbl = createTable(tbl);
                                for (int k = i; k < tbl.dataHeader.length; k ++) {
                                    writeSection(tbl.dataHeader[k], stbl);
                                    if (tbl.dataHeader[k].isRepeatOnEveryPage()) {
                                        addRepeatSection(tbl.dataHeader[k], stbl);
                                    }
                                    loop ++;
                                }
                                break;
                            }
                        }
                    }
                    // Copied element by element because addRow may replace the newvalue array with
                    // a new one.
                    for (int i = 0; i < numBreakCol - 1; i++) {
                        oldvalue[i] = newvalue[i];
                    }
                    // Folds this record and all following ones with the same row break values into
                    // one row.
                    addRow(report, colData, stbl);
                }
            }else{
                break;
            }
            // A block shorter than the requested size means the data is exhausted; e.g. a 37-row
            // block with 100 requested ends the loop.
            if (displayRow != nRow){//That means already reach the end of the data
                break;
            }
        }
        // After the last block, the remaining rows are written and every still-open footer is
        // closed from the innermost level out.
        writeCells(stbl);
        for (int k = loop - 1; k >= 0; k--) {
            writeSection(tbl.dataFooter[k], stbl, preAggCol[k], resultCol[k]);
            if (tbl.dataHeader[k].isRepeatOnEveryPage()) {
                removeRepeatSection();
            }
        }
        preAggCol = null;
        resultCol = null;
    }
    /**
     * This method write the table rows to the report table.
     * @param report This is the Report 
     * @param colData ColData array which holds table column info.
     * @param stbl This is the Report table to be written
     * @exception Exception This is thrown when exception occured while creating report.
     *  
     */
    private void addRow(Report report, ColData[] colData, ReportTable stbl) throws Exception{
        // Folds the records starting at recNo into one cross-tab row while their row break values
        // stay equal to oldvalue, and leaves recNo on the first record that differs or at nRow.
        // The caller must make oldvalue equal newvalue first, so the first record is always taken
        // and index is set.
        boolean inRow = true;
        boolean firstLine = true;
        Vector<Integer> hasData=new Vector<Integer>();
        Object[] fieldName = null;
        int columnBreakIndex = -1;
        Object obj= null, value = null;
        Vector<Object> rowValues = new Vector<Object>();
        int index = -1;
        ColInfo colInfo = null;
        ColData rowCol = null;
        // value is the record's column-break-value entry; it is placed in the column that matches
        // the record's column-break entry.
        do {
            value = getCurrentValue(report, colData);
            // Stops before reading the record once its row break values differ, so that record is
            // left for the caller to start the next row.
            inRow = compareRowBreakVal(oldvalue, newvalue);
            if (!inRow)
                break;
            // The table's column count is read each pass; index - 1 is its last column, which gets
            // the row total.
            index = stbl.getColumnCount();

            for (int j = 0; j < report.colInfo.length; j++) {
                colInfo = report.colInfo[j];
                obj = colData[colInfo.getMapping()].getData(recNo);
                // Ordinary columns are aggregated for every record, but only the first record of
                // the row supplies their cell.
                if (!colInfo.isColumnBreak() && !colInfo.isColumnBreakValue() ){
                    Aggregation.calculateAggregation(obj, j, preAggCol, resultCol);
                    Aggregation.calculateAggregation(obj, j, footerAggCol, footerResCol);
                    if ( firstLine ) {
                        stbl.getColumn(j).addData(obj);
                    }
                } else if (colInfo.isColumnBreak()) {
                    columnBreakIndex = j;
                    // The field names of the column-break column decide the output columns: a
                    // record whose break entry equals fieldName[k] puts its value in column j + k.
                    rowCol = report.colData[report.
                            colInfo[j].getMapping()];
                    fieldName = rowCol.getFieldName();
                    Aggregation.calculateAggregation(obj, j, preAggCol, resultCol);
                    Aggregation.calculateAggregation(obj, j, footerAggCol, footerResCol);
                    // Each matching value also goes into rowValues for the row total, and k is
                    // recorded in hasData so the column is not padded later.
                    for (int k = 0; k < fieldName.length; k++) {
                        if(obj.equals(fieldName[k])){
                            Aggregation.calculateAggregation(value, j + k, preAggCol, resultCol);
                            Aggregation.calculateAggregation(value, j + k, footerAggCol, footerResCol);
                            stbl.getColumn(j + k).addData(value);
                            rowValues.addElement(value);
                            hasData.addElement(k);
                        }
                    }
                }
                else if (colInfo.isColumnBreakValue()) {
                    // The column-break value is also aggregated into the last column's slot,
                    // matching the row total.
                    Aggregation.calculateAggregation(value, (index - 1), preAggCol, resultCol);
                    Aggregation.calculateAggregation(value, (index - 1), footerAggCol, footerResCol);
                }
            }
            if ( firstLine ) {
                firstLine = false;
            }

            // newvalue is refreshed only while records remain; at the block end the loop stops on
            // recNo and leaves newvalue as it was.
            recNo ++;
            if ( recNo < nRow )
            {
                newvalue = getCurrentRowBreakVal(report, colData);
            }

        } while (inRow && (recNo < nRow));
        // The last column gets aggr applied to the row's spread values, except that aggregation
        // code 4 is replaced by code 1 for this total.
        if (aggr != 4) {
            stbl.getColumn(index - 1).addData(Aggregation.getComputedValue(
                    aggr, rowValues.toArray()));
        } else {
            stbl.getColumn(index - 1).addData(Aggregation.getComputedValue(
                    (short) 1, rowValues.toArray()));
        }

        // Columns for field names no record of this row matched get null, so every column gains
        // exactly one cell per row; with names A, B, C and records for A and C, B gets null.
        if ( fieldName != null ) {
            for (int k = 0; k < fieldName.length; k++) {
                boolean isNull = true;
                for (int i = 0; i < hasData.size(); i++) {
                    int n = hasData.elementAt(i).intValue();
                    if (k == n) {
                        isNull = false;
                        break;
                    }
                }
                if (isNull) {
                    stbl.getColumn(columnBreakIndex + k).addData(null);
                }
            }
        }
    }

    /**
     * Returns a vector of nulls the same size as vec, used to clear a group's results after its
     * footer is written.
     */
    private Vector<Object> resetResultCol(Vector<Object> vec) {
        Vector<Object> res = new Vector<Object>();
        for (int i = 0; i < vec.size(); i ++) {
            res.addElement(null);
        }
        return res;
    }

    /**
     * Copies the template table and each of its columns, so rows added for one group go into the
     * copy and not the template.
     */
    private ReportTable createTable(ReportTable tbl) {
        ReportTable newTbl = new ReportTable(tbl);
        int ct = tbl.getColumnCount();
        for (int i = 0; i < ct; i ++) {
            newTbl.addColumn(new ReportColumn(tbl.getColumn(i)));
        }
        return newTbl;
    }

    /**
     * Reads the row break values of record recNo in colInfo order into a new array of numBreakCol
     * - 1 slots.
     */
    private Object[] getCurrentRowBreakVal(Report r, ColData[] colData) {
        Object[] currentRowBreakVal = new Object[numBreakCol - 1];
        int index = 0;
        for (ColInfo colInfo : r.colInfo) {
            if (colInfo.isRowBreak()) {
                currentRowBreakVal[index] = colData[colInfo.getMapping()].getData(recNo);
                index ++;
            }
        }
        return currentRowBreakVal;
    }

    /**
     * Returns the record's column-break-value entry, from the last such column if several exist,
     * or null if there is none.
     */
    private Object getCurrentValue(Report r, ColData[] colData) {
        Object value = null;
        for (ColInfo colInfo : r.colInfo) {
            if (colInfo.isColumnBreakValue()) {
                value = colData[colInfo.getMapping()].getData(recNo);
            }
        }
        return value;
    }

    /**
     * True only when every row break value is equal; two nulls count as equal.
     */
    private boolean noSwap(Object[] oldVal, Object[] newVal) {
        for (int i = 0; i < numBreakCol - 1; i ++) {
            if (!Objects.equals(newVal[i], oldVal[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when every row break value is equal, with two nulls counted as equal; addRow uses it to
     * decide whether a record belongs to the current row.
     */
    private boolean compareRowBreakVal(Object[] oldVal, Object[] newVal) {
        for (int i = 0; i < numBreakCol - 1; i++) {
            if (!Objects.equals(newVal[i], oldVal[i])) {
                return false;
            }
        }
        return true;
    }
/**
 * This method provides links to navigate between the report pages.
 * @param top true when the links are written at the top of the page.
 * @exception IOException This is thrown when the links cannot be written.
 */
@Override
public void writeLinks (boolean top)throws IOException{
        // Writes navigation links as an absolutely positioned DIV; nothing is written while
        // checkTotalPageNumber is set.
        double y;
        double height;
        HTMLBlock block;
        String prevString = null;
        if (!checkTotalPageNumber){
            // Default links are written only at the top of the page; at the bottom they are
            // written only by a links provider.
            if(report.getHTMLLinksProvider() == null && top){
                // The links box is 50 pixels high, converted to inches so it can sit just above
                // the current position, clamped at the page top.
                linksHeight = QbUtil.toInch_export(50.0);
                y = getY(null) - linksHeight;
                if (y < 0) y = 0;
                out.write("<DIV ID=\"DivName"+divnameCount+"\" STYLE=\"position:absolute; width:100%; height:50px; left:0px; top:"
                        +QbUtil.toPixel_export(y)
                        +"px; color:#000000; font-family:Dialog; font-size:"
                        +QbUtil.resizeExportFont(12, report.isAdjustFont())
                        + "pt; font-style:normal; text-align:CENTER;\" >");
                out.write("<a href=\"" + getRelativeFileName(originalFileName)+ "\">FIRST</a> |\n");

                // PREV points to the previous page's file from page 3 on, to the first page's file
                // on page 2, and is plain text on page 1.
                if ( currentPageNumber > 2)
                {
                    prevString = getRelativeFileName( getFileName(prefix, currentPageNumber-1, 4) );
                }
                else if ( currentPageNumber == 2 )
                {
                    prevString = getRelativeFileName( originalFileName );
                }
                if ( prevString != null )
                {
                    out.write("<a href=\"" + prevString + "\">PREV</a> |\n");
                }
                else
                {
                    out.write("PREV |\n");
                }

                // NEXT is always a link; exportDHTMLHelper turns it into plain text on the last
                // page.
                out.write("<a href=\"" + getRelativeFileName( getFileName(prefix, currentPageNumber+1, 4) )
                        + "\">NEXT</a> |\n");

                out.write(" <a href=\"" + getRelativeFileName(lastFileName)+ "\">LAST</a>\n");
                out.write("<br>Page "+ currentPageNumber + "\n");

                out.write("</DIV>\n");
                divnameCount++;
            } else if(report.getHTMLLinksProvider() != null){
                block = report.getHTMLLinksProvider().getLinksForDHTML(currentPageNumber, -1, getRelativeFileName(prefix), top);
                y = 0;
                height = QbUtil.toInch_export(block.getHeight());
                if (height < 0) height = 0;
                if (top) {
                    linksHeight = height;
                    y = getY(null) - height;
                } else {
                    y = getY(null);
                }
                if (y < 0) y = 0;

                // divnameCount is increased after each DIV so every links block gets its own ID.
                out.write("<DIV ID=\"DivName"+divnameCount+"\" STYLE=\"position:absolute; width:100%; height:"
                        + QbUtil.toPixel_export(height) + "px; left:0px; top:" + QbUtil.toPixel_export(y) + "px;\" >" );
                if (block.getText() != null) {
                    out.write(block.getText());
                }
                out.write("</DIV>\n");
                divnameCount++;
            }
        }
  }

}
