/*
 * Writes a cross-tab table to RTF: exportRTF sizes the page and runs the inherited export,
 * writeReportTable wraps the body in the table header and footer, and writeCrossTabTable streams
 * records from a ColDataBuffer thread in blocks. Each record's leading break values are compared
 * with the previous ones; a change flushes the current group table, closes data footers from the
 * innermost level out to the changed level and reopens headers. addRow folds consecutive records
 * with equal row-break values into one output row, spreading values across columns named by the
 * column-break field names. The fields recNo, nRow, oldvalue, newvalue and the aggregation vectors
 * are shared state, so writeCrossTabTable must set them before addRow runs.
 */
package sellerio.reportdesigner.report;

import java.io.OutputStream;
import java.util.Objects;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import sellerio.common.util.internal.DBInfoBasic;
import sellerio.common.util.internal.IOUtil;
import sellerio.reportdesigner.ReportElements.ReportColumn;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.util.ColInfo;

/**
 * Implementation of cross tab
 * 
 */

public class RTFReportCrossTab extends RTFReport {
	private static final Logger LOGGER = Logger
			.getLogger(RTFReportCrossTab.class.getName());

	/**
	 * Accumulators for aggregates shown in the table footer and report footer; recreated per table
	 * in writeReportTable and updated for records in addRow.
	 */
	Vector footerAggCol;
	Vector footerResCol;

	/**
	 * One aggregate vector per data-footer level, indexed like dataHeader; reset by resetResultCol
	 * when its group closes.
	 */
	private Vector[] preAggCol;
	private Vector[] resultCol;
	private ColDataBuffer colDataBuffer;
	/**
	 * Table holding the current group's cells; replaced by a fresh copy from createTable on every
	 * group change.
	 */
	private ReportTable stbl = null;
	/**
	 * Record index within the current block, advanced by addRow and read by getCurrentValue and
	 * getCurrentRowBreakVal.
	 */
	private int recNo = 0;

	private int numBreakCol = 0;
	/**
	 * Record count of the current block.
	 */
	private int nRow = 0;

	/**
	 * Break values of the previous and current record, sized to all break columns except the last.
	 */
	Object[] oldvalue = null;
	Object[] newvalue = null;

	/**
	 * Aggregation code for the cross-tab value; -1 until writeCrossTabTable finds an aggregated
	 * column.
	 */
	private short aggr = -1;

	public RTFReportCrossTab(Report report) throws Exception {
		super(report);
		LOGGER.finest("RTF Report Crosstab");

	}

	/**
	 * perform export operation, write output to the given stream.
	 * 
	 * @param outstream
	 *            the buffer that stores the exported result
	 * @throws Exception
	 */
	public void exportRTF(OutputStream outstream) throws Exception {

		reportUI = new ReportUI(report, IOUtil.getOffScreenGraphics(), false);

		try {
			// Need to pre-calc total pages besides current section
			reportUI.preCalcTotalSections();
			totalSections = reportUI.getTotalSections();
		} catch (Exception e) {
			// A failure is only logged at FINEST, so export continues with whatever totalSections
			// already held.
			LOGGER.log(Level.FINEST, "Failed to get total section number", e);
		}

		reportGraphics = reportUI.getReportGraphics();

		// set the changed page height.
		double pHeight = report.getActualPageHeight()
				- (hasNoData(report.getPageFooter()) ? 0 : resizeSection(
						reportGraphics,
						report.getPageFooter(),
						report.getReportTables().elementAt(
								report.getReportTables().size() - 1))
						.getHeight());

		pageHeight = toTwips(pHeight);

		checkTotalPageNumber = false;
		exportRTF();
		// Only the first template buffer is sent, after the inherited exportRTF() call.
		outstream.write(templates[0].toByteArray());

		// Waits for the reader thread to finish only after the output has been written;
		// colDataBuffer is set in writeCrossTabTable, which returns early without it when the
		// table has no data.
		if (colDataBuffer != null)
			colDataBuffer.join();
	}

	void formatTable() throws Exception {

	}

	/**
	 * for cross tab table, write report table contents.
	 */
	protected void writeReportTable(ReportTable tbl) throws Exception {

		writeSection(tbl.getHeader(), tbl);
		if (tbl.getHeader().isRepeatOnEveryPage())
			addRepeatSection(tbl.getHeader(), tbl);

		// New vectors per table, so an earlier table's totals are not carried into this footer;
		// report footer aggregates are gathered into the same vectors.
		footerAggCol = new Vector();
		footerResCol = new Vector();
		Aggregation.getAggrColumn(tbl.getFooter(), tbl, footerAggCol,
				footerResCol);
		Aggregation.getAggrColumn(report.getReportFooter(), tbl, footerAggCol,
				footerResCol);

		writeCrossTabTable((CrossTabTable) tbl);

		writeSection(tbl.getFooter(), tbl, footerAggCol, footerResCol);
		if (tbl.getHeader().isRepeatOnEveryPage())
			removeRepeatSection();
	}

	private void writeCrossTabTable(CrossTabTable tbl) throws Exception {

		if (tbl == null || tbl.mData == null)
			return;

		ColInfo[] colInfo;
		Report report = tbl.mData.report;

		numBreakCol = report.breakColInfo.length;
		colInfo = report.colInfo;
		int nCol = colInfo.length;

		// Find out which aggregration function be used.
		aggr = -1;
		colInfo = report.colInfo;
		for (int i = 0; i < nCol; i++) {
			if (colInfo[i] != null && colInfo[i].isAggregatedColumn())
				aggr = colInfo[i].getAggregation();
		}

		if (aggr == -1) {
			throw new Exception("No Column Break Value Aggregation is given");
		}

		nRow = 0;
		int startIndex = 0;
		// Records fetched per block; a block shorter than this marks the end of data.
		int displayRow = Report.getInputDataBlockSize();

		if (report.dbInfo != null) {
			DBInfoBasic dbinfo = report.dbInfo;
			String sqlstr = dbinfo.getQuery();

			// The query is rewritten for the cross-tab layout and run through a copy of the
			// connection settings, either the JNDI name or the direct connection details.
			sqlstr = TransformQuery.transformCrossTab(sqlstr, report.colInfo);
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
		// The buffer loads blocks on its own thread; exportRTF joins it after the output is
		// written.
		colDataBuffer.start();

		stbl = createTable(tbl);
		int loop = 0;
		// All data headers are written up front and loop ends equal to dataHeader.length, counting
		// the open levels whose footers are still owed.
		this.preAggCol = new Vector[tbl.dataHeader.length];
		this.resultCol = new Vector[tbl.dataHeader.length];
		for (int i = 0; i < tbl.dataHeader.length; i++) {
			writeSection(tbl.dataHeader[i], stbl);
			if (tbl.dataHeader[i].isRepeatOnEveryPage())
				addRepeatSection(tbl.dataHeader[i], stbl);
			preAggCol[i] = new Vector();
			resultCol[i] = new Vector();
			Aggregation.getAggrColumn(tbl.dataFooter[i], stbl, preAggCol[i],
					resultCol[i]);
			loop++;
		}

		oldvalue = new Object[numBreakCol - 1];
		newvalue = new Object[numBreakCol - 1];

		boolean init = false;
		recNo = 0;
		while (true) {

			// Polls every 100 ms until the block starting at startIndex is loaded.
			if (!(colDataBuffer.isDataReady(startIndex))) {
				Thread.sleep(100);
				continue;
			}

			ColData cold[] = colDataBuffer.getData(startIndex);
			// The block is dropped from the buffer once taken, and startIndex moves past it to
			// request the next one.
			colDataBuffer.clearDataBuffer(startIndex);
			nRow = cold[0].getSize();
			startIndex = nRow + startIndex;
			recNo = 0;

			// Add the first row
			if (!init && nRow > 0) {
				// The first record seeds both old and new break values so no group change is seen,
				// then addRow consumes it with the following records sharing its row-break values.
				for (int i = 0; i < numBreakCol - 1; i++) {
					int cMap = report.breakColInfo[i].getMapping();
					oldvalue[i] = cold[cMap].getData(0);
					newvalue[i] = cold[cMap].getData(0);
				}
				addRow(report, cold, stbl);
				init = true;
			}
			// row number in the displayed data.
			if (recNo > nRow)
				break;
			// Each pass builds one output row: load the next unconsumed record's break values,
			// close and reopen groups if any level changed, then let addRow consume the run of
			// records.
			while (recNo < nRow) {

				for (int i = 0; i < numBreakCol - 1; i++) {
					int cMap = report.breakColInfo[i].getMapping();
					newvalue[i] = cold[cMap].getData(recNo);
				}

				for (int i = 0; i < numBreakCol - 1; i++) {
					int cMap = report.breakColInfo[i].getMapping();
					// noSwap is true when every break value is unchanged, in which case no level is
					// closed for this row.
					if (!noSwap(oldvalue, newvalue)) {

						// At a level whose value did not change, the cell is blanked so the
						// repeated group value is not printed again.
						if ((oldvalue[i] == null && newvalue[i] == null)
								|| ((oldvalue[i] != null && newvalue[i] != null) && oldvalue[i]
										.equals(newvalue[i]))) {
							cold[cMap].setData(recNo, "");
						} else {
							// Example: with three levels (loop 3) and a change at i = 1, k runs 2
							// then 1, writing footers 2 and 1 as loop drops to 1; headers 1 and 2
							// are then reopened and loop returns to 3.
							writeCells(stbl);

							for (int k = tbl.dataFooter.length - 1; i <= k; k--) {
								loop--;
								writeSection(tbl.dataFooter[k], stbl,
										preAggCol[loop], resultCol[loop]);
								if (tbl.dataHeader[k].isRepeatOnEveryPage())
									removeRepeatSection();
								this.resultCol[loop] = resetResultCol(this.preAggCol[loop]);
							}

							stbl = createTable(tbl);
							for (int k = i; k < tbl.dataHeader.length; k++) {
								writeSection(tbl.dataHeader[k], stbl);
								if (tbl.dataHeader[k].isRepeatOnEveryPage())
									addRepeatSection(tbl.dataHeader[k], stbl);
								loop++;
							}
							// Deeper levels have already been reopened, so the scan stops at the
							// first changed level.
							break;

						}
					}
				}

				for (int i = 0; i < numBreakCol - 1; i++) {
					oldvalue[i] = newvalue[i];
				}
				addRow(report, cold, stbl);
			}
			// A short block means the source is exhausted.
			if (displayRow != nRow)
				break;

		}

		// Flushes the last group and closes every level still open, innermost first.
		writeCells(stbl);

		for (int k = loop - 1; k >= 0; k--) {
			writeSection(tbl.dataFooter[k], stbl, preAggCol[k], resultCol[k]);
			if (tbl.dataHeader[k].isRepeatOnEveryPage())
				removeRepeatSection();

		}
		preAggCol = null;
		resultCol = null;
	}

	/**
	 * Builds one cross-tab row from consecutive records with equal row-break values, starting at
	 * recNo and leaving it on the next row's first record or at nRow. A column-break record puts
	 * its value into column j + k whose field name matches; other columns take only the first
	 * record's value; the last column gets the aggregate of all placed values; field names with no
	 * record get null. Example: field names {A, B, C} with records for A and C leave column j + 1
	 * null.
	 */
	private void addRow(Report report, ColData[] cols, ReportTable stbl)
			throws Exception {
		boolean inRow = true;
		boolean firstLine = true;

		Vector hasData = new Vector();
		Object[] fieldName = null;
		int columnBreakIndex = -1;
		Vector rowValues = new Vector();
		int index = -1;

		do {
			Object value = getCurrentValue(report, cols);
			inRow = compareRowBreakVal(oldvalue, newvalue);
			if (!inRow)
				break;
			// The table's last column holds the row aggregate, so index - 1 addresses it.
			index = stbl.getColumnCount();
			for (int j = 0; j < report.colInfo.length; j++) {
				ColInfo colInfo = report.colInfo[j];
				Object obj = cols[colInfo.getMapping()].getData(recNo);
				// For single colomn

				if (colInfo.isColumnBreak() || colInfo.isColumnBreakValue()) {

					if (colInfo.isColumnBreak()) {
						columnBreakIndex = j;
						ColData rowCol = report.colData[report.colInfo[j]
								.getMapping()];
						fieldName = rowCol.getFieldName();

						// Calculate the aggregations for column based columns
						Aggregation.calculateAggregation(obj, j, preAggCol,
								resultCol);
						Aggregation.calculateAggregation(obj, j, footerAggCol,
								footerResCol);

						for (int k = 0; k < fieldName.length; k++) {
							if (obj.equals(fieldName[k])) {
								Aggregation.calculateAggregation(value, j + k,
										preAggCol, resultCol);
								Aggregation.calculateAggregation(value, j + k,
										footerAggCol, footerResCol);
								stbl.getColumn(j + k).addData(value);
								rowValues.addElement(value);
								hasData.addElement(k);
							}
						}

					}

					else if (colInfo.isColumnBreakValue()) {

						// Calculate the aggregations for row based columns
						Aggregation.calculateAggregation(value, index - 1,
								preAggCol, resultCol);
						Aggregation.calculateAggregation(value, index - 1,
								footerAggCol, footerResCol);
					}
				}

				else {
					Aggregation.calculateAggregation(obj, j, preAggCol,
							resultCol);
					Aggregation.calculateAggregation(obj, j, footerAggCol,
							footerResCol);

					if (firstLine) {
						stbl.getColumn(j).addData(obj);

					}

				}
			}
			if (firstLine)

				firstLine = false;

			recNo++;
			// set the new break value.
			if (recNo < nRow) {
				// Refreshed only while records remain; at block end newvalue keeps the last
				// record's values.
				newvalue = getCurrentRowBreakVal(report, cols);
			}
		}

		while (inRow && recNo < nRow);

		// Aggregation code 4 is replaced by code 1 for the row cell; other codes are used as
		// found.
		if (aggr != 4) {
			stbl.getColumn(index - 1).addData(
					Aggregation.getComputedValue(aggr, rowValues.toArray()));
		} else {
			stbl.getColumn(index - 1).addData(
					Aggregation.getComputedValue((short) 1, rowValues
							.toArray()));
		}

		// add null to ones which do not have any data.
		for (int k = 0; k < fieldName.length; k++) {
			boolean isNull = true;
			for (int i = 0; i < hasData.size(); i++) {
				int n = ((Integer) hasData.elementAt(i)).intValue();
				if (k == n) {
					isNull = false;
					break;
				}
			}

			if (isNull)
				stbl.getColumn(columnBreakIndex + k).addData(null);
		}

	}

	/**
	 * Returns a vector of the same size filled with null, so the next group at this level starts
	 * with empty results.
	 */
	private Vector resetResultCol(Vector vec) {
		Vector res = new Vector();
		for (int i = 0; i < vec.size(); i++)
			res.addElement(null);
		return res;
	}

	/**
	 * Copies the table settings and each column so every group fills its own column data.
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
	 * Collects values of columns flagged as row breaks at recNo, in colInfo order, into an array
	 * of numBreakCol - 1 slots.
	 */
	private Object[] getCurrentRowBreakVal(Report report, ColData[] cols) {

		Object[] currentRowBreakVal = new Object[numBreakCol - 1];
		int index = 0;
		for (ColInfo colInfo : report.colInfo) {
			if (colInfo.isRowBreak()) {
				currentRowBreakVal[index] = cols[colInfo.getMapping()]
						.getData(recNo);
				index++;
			}
		}
		return currentRowBreakVal;
	}

	/**
	 * Returns the column-break value of the record at recNo, taking the last such column when
	 * several are flagged.
	 */
	private Object getCurrentValue(Report report, ColData[] cols) {
		Object value = null;
		for (ColInfo colInfo : report.colInfo) {
			if (colInfo.isColumnBreakValue()) {
				value = cols[colInfo.getMapping()].getData(recNo);
			}
		}
		return value;
	}

	/**
	 * Compares only the first numBreakCol - 1 entries of both arrays.
	 */
	private boolean noSwap(Object oldVal[], Object newVal[]) {

		for (int i = 0; i < numBreakCol - 1; i++) {
			// Treats two null break values as equal, like the null-aware test in
			// writeCrossTabTable.
			if (!Objects.equals(newVal[i], oldVal[i]))
				return false;
		}
		return true;
	}

	/**
	 * Same comparison as noSwap; addRow stops folding records into one row as soon as it returns
	 * false.
	 */
	private boolean compareRowBreakVal(Object oldVal[], Object newVal[]) {

		for (int i = 0; i < numBreakCol - 1; i++) {
			if (!Objects.equals(newVal[i], oldVal[i]))
				return false;

		}
		return true;
	}

}
