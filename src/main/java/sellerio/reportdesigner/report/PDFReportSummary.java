/*
 * Exports a summary report to PDF by reading source rows in fixed-size blocks and splitting them
 * into nested groups wherever a break column's value changes. exportPDF sets page metrics and runs
 * the inherited export, which calls writeReportTable to write the table header, the grouped body
 * from writeSummaryTable and the table footer. On each break the body closes group footers from
 * the innermost level out to the changed level, starts a new ReportTable holding the breaking row,
 * and reopens the group headers. Meanwhile addRow feeds every value into the per-level and footer
 * aggregates, and the superclass reads firstValue and sectionID through isFirstValue and
 * getCurrentSectionID.
 */
package sellerio.reportdesigner.report;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import sellerio.common.util.internal.DBInfoBasic;
import sellerio.common.util.internal.IOUtil;
import com.lowagie.text.DocumentException;
import sellerio.reportdesigner.ReportElements.ReportColumn;
import sellerio.reportdesigner.ReportElements.ReportSection;
import sellerio.reportdesigner.ReportElements.ReportTable;

/**
 * <p>
 * Title: PDFReportSummary
 * </p>
 * <p>
 * Description: This class re-write some functions of PDFReport class, then use it
 * to export report data for Summary report.
 * </p>
 * 
 */

public class PDFReportSummary extends PDFReport {
	private static final Logger LOGGER = Logger.getLogger(PDFReportSummary.class.getName());

	/**
	 * Aggregation columns of the table footer and the report footer, updated by every addRow.
	 */
	Vector footerAggCol, footerResCol;;
	/**
	 * One aggregation pair per group level; resultCol[level] is reset to nulls each time that
	 * level closes.
	 */
	private Vector[] preAggCol, resultCol;
	private ColDataBuffer colDataBuffer;
	private boolean firstValue = true;
	/**
	 * Counts group breaks since the last break at an outer level; read through
	 * getCurrentSectionID.
	 */
	private int sectionID = 0;

	public PDFReportSummary(Report report) throws IOException, DocumentException, Exception {
		super(report);
	}

	@Override
	public void exportPDF(java.io.OutputStream out, String fileName, String userPass, String ownerPass, int permissions, String javaScript) throws Exception {
		reportUI = new ReportUI(report, IOUtil.getOffScreenGraphics());
		try {
			// A failure to count sections is only logged at FINEST and the export goes on.
			reportUI.preCalcTotalSections();
			totalSections = reportUI.getTotalSections();
		} catch (Exception e) {// If fail to get total section of the page, do not cause for the rest.
			LOGGER.log(Level.FINEST, "Can't get total section number", e);
		}
		reportGraphics = reportUI.getReportGraphics();
		// The page footer is sized against the last report table; an empty footer takes no room on
		// the page.
		pageFooterHeight = hasNoData(report.getPageFooter()) ? 0f : resizeSection(reportGraphics, report.getPageFooter(), report.getReportTables().elementAt(
				report.getReportTables().size() - 1)).getHeightToPoints();
		pageHeight = report.getPageHeightToPoints() - topMargin - bottomMargin - pageFooterHeight;

		checkTotalPageNumber = false;
		// Runs the inherited export; the stream is closed before the row buffer is joined.
		exportPDF(out, userPass, ownerPass, permissions, javaScript);
		out.flush();
		out.close();
		if (colDataBuffer != null)
			colDataBuffer.join();// wait until work is finished.
	}

	@Override
	void formatTable() throws Exception {

	}

	@Override
    protected void writeReportTable(ReportTable tbl) throws Exception {
		// write report table header except for data table and footer
		writeSection(tbl.getHeader(), tbl);
		if (tbl.getHeader().isRepeatOnEveryPage())
			addRepeatSection(tbl.getHeader(), tbl);

		// get footer column, and undetermined column.
		footerAggCol = new Vector();
		footerResCol = new Vector();
		Aggregation.getAggrColumn(tbl.getFooter(), tbl, footerAggCol, footerResCol);
		// Both footers share one pair of vectors, so addRow updates them together.
		Aggregation.getAggrColumn(report.getReportFooter(), tbl, footerAggCol, footerResCol);
		// write report table body.

		writeSummaryTable((SummaryTable) tbl);

		// write report table footer
		writeSection(tbl.getFooter(), tbl, footerAggCol, footerResCol);
		if (tbl.getHeader().isRepeatOnEveryPage())
			removeRepeatSection();
	}

	// write summary table record in PDF format.
	private void writeSummaryTable(SummaryTable tbl) throws Exception {
		if (tbl == null || tbl.mData == null)
			return;
		Report report = tbl.mData.report;
		int numBreakCol = report.breakColInfo.length;
		int nRow = 0;

		int startIndex = 0;
		// Rows arrive in blocks of this size; a shorter block ends the read.
		int displayRow = Report.getInputDataBlockSize();

		if (report.dbInfo != null) {
			DBInfoBasic dbinfo = report.dbInfo;
			String sqlstr = dbinfo.getQuery();

			// The query is rewritten for summary output before the buffer runs it.
			sqlstr = TransformQuery.transform(sqlstr, report.colInfo);
			DBInfoBasic tempdbInfo = null;
			if (dbinfo.isUseJNDIDataSource())
				tempdbInfo = new DBInfoBasic(dbinfo.getJNDIName(), sqlstr, dbinfo.getEnvProperties());
			else
				tempdbInfo = new DBInfoBasic(dbinfo.getConnection(), dbinfo.getURLString(), dbinfo.getDriverName(), dbinfo.getUserID(), dbinfo.getPassword(), sqlstr);
			colDataBuffer = new ColDataBuffer(tempdbInfo, startIndex, displayRow, dbinfo.getQuery());
		} else {
			colDataBuffer = new ColDataBuffer(report.originalIResultSet, startIndex, displayRow);
		}
		colDataBuffer.start();

		ReportTable stbl = createTable(tbl);// the main table.

		// Number of open group levels; stays 0 until the first row opens them all, so with no rows
		// no group footers are written at the end.
		int loop = 0;

		preAggCol = new Vector[tbl.dataHeader.length];
		resultCol = new Vector[tbl.dataHeader.length];
		for (int i = 0; i < tbl.dataHeader.length; i++) {
			preAggCol[i] = new Vector();
			resultCol[i] = new Vector();
			Aggregation.getAggrColumn(tbl.dataFooter[i], stbl, preAggCol[i], resultCol[i]);
		}

		Object[] oldvalue = new Object[numBreakCol];
		Object[] newvalue = new Object[numBreakCol];

		boolean init = false;

		int recNo = 0;
		int group = 0;
		while (true) {
			// try to get rows from buffer, if empty, wait for 100ms.
			while (true) {
				// Polls every 100 ms until the block starting at startIndex is ready; it is
				// cleared once taken.
				if (colDataBuffer.isDataReady(startIndex))
					break;
				Thread.sleep(100);
			}
			ColData[] colData = colDataBuffer.getData(startIndex);
			colDataBuffer.clearDataBuffer(startIndex);

			nRow = colData[0].getSize();
			// Advancing by the block size makes the next poll ask for the following block.
			startIndex += nRow;

			recNo = 0;

			// for the first row, write the break column.
			if (!init && nRow > 0) {
				// The first row sets the baseline break values and opens every header.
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
					loop++;
				}
				firstValue = false;
			}

			boolean doSwap;
			for (; recNo < nRow; recNo++) {
				doSwap = false;
				// Set once the breaking row is in the new table, so the add at the end of the row
				// is skipped.
				boolean breakTime = false;
				for (int i = 0; i < numBreakCol; i++) {
					int cMap = report.breakColInfo[i].getMapping();
					newvalue[i] = colData[cMap].getData(recNo);
					if (!doSwap) {
						// Equal values or two nulls continue the group and blank the cell; after
						// the first difference, inner columns are neither compared nor blanked.
						if ((oldvalue[i] == null && newvalue[i] == null) || (oldvalue[i] != null && newvalue[i] != null && oldvalue[i].equals(newvalue[i]))) {
							colData[cMap].setData(recNo, "");
						} else {
							// time to break the report table, write cells in buffer first.
							doSwap = true;
							writeCells(stbl);
							// Closes levels from the innermost down to i; loop drops first so it
							// equals k for each footer.
							for (int k = tbl.dataFooter.length - 1; i <= k; k--) {
								loop--;
								writeSection(tbl.dataFooter[k], stbl, preAggCol[loop], resultCol[loop]);
								if (tbl.dataHeader[k].isRepeatOnEveryPage())
									removeRepeatSection();
								resultCol[loop] = resetResultCol(preAggCol[loop]);
							}
							if (breakTime == false) {
								// The new table starts with the breaking row, so that row's values
								// open the next group.
								stbl = createTable(tbl); // don't forget to create a new table for two new table.
								addRow(report, colData, stbl, recNo);
								breakTime = true;
							}
							// Starting from group 0 and sectionID 0, breaks at levels 0, 0, 1, 1,
							// 0 give 0, 0, 1, 2, 0: it restarts at an outer level and stays 0 for
							// repeated breaks at a level where it is already 0.
							if (group > i || (group == i && sectionID == 0)) {
								sectionID = 0;
							} else {
								sectionID++;
							}
							group = i;
							// Headers reopen from level i inward on every break, including one on
							// a block's last row, raising loop back to the level count.
							for (int k = i; k < tbl.dataHeader.length; k++) {
								writeSection(tbl.dataHeader[k], stbl, preAggCol[loop], resultCol[loop]);
								if (tbl.dataHeader[k].isRepeatOnEveryPage())
									addRepeatSection(tbl.dataHeader[k], stbl);
								loop++;
							}
						}
					}
				}
				// newvalue holds the values read before blanking, so they form the baseline for
				// the next row.
				for (int i = 0; i < numBreakCol; i++) {
					oldvalue[i] = newvalue[i];
				}
				if (breakTime == false) {
					addRow(report, colData, stbl, recNo);
				}

			}
			// A full block means more rows may follow; an empty later block ends the loop.
			if (displayRow != nRow) {
				break;
			}
		}

		// Flushes the last table's rows and closes each open level, innermost first.
		writeCells(stbl);
		for (int k = loop - 1; k >= 0; k--) {
			writeSection(tbl.dataFooter[k], stbl, preAggCol[k], resultCol[k]);
			if (tbl.dataHeader[k].isRepeatOnEveryPage())
				removeRepeatSection();
		}
		preAggCol = null;
		resultCol = null;

	}

	@Override
	protected boolean isFirstValue() {
		return firstValue;
	}

	@Override
	protected int getCurrentSectionID() {
		return sectionID;
	}

	// reset aggregation results when section is re-added.
	private Vector resetResultCol(Vector vec) {
		// One null per aggregate definition, so the vector lines up with preAggCol.
		Vector res = new Vector();
		for (int i = 0; i < vec.size(); i++) {
			res.addElement(null);
		}
		return res;
	}

	// create a table based on current table information.
	private ReportTable createTable(ReportTable tbl) {
		// Each column is rebuilt from tbl's column, so rows are added to the new table's own
		// columns.
		ReportTable newTbl = new ReportTable(tbl);
		int ct = tbl.getColumnCount();
		for (int i = 0; i < ct; i++) {
			newTbl.addColumn(new ReportColumn(tbl.getColumn(i)));
		}
		return newTbl;
	}

	// add a row to the table.
	private void addRow(Report report, ColData[] colData, ReportTable stbl, int recNo) throws Exception {
		for (int j = 0; j < report.colInfo.length; j++) {
			Object obj = null;
			// A mapping of -1 marks a formula column evaluated against the current table and
			// block; others read the mapped source column, possibly already blanked.
			if (report.colInfo[j].getMapping() != -1) {
				obj = colData[report.colInfo[j].getMapping()].getData(recNo);
			} else {
				Formula formulaObj = report.colInfo[j].getFormulaObj();
				obj = formulaObj.getValue(stbl, recNo, 1, 1, 1, 1, report, null, null, false, null, null, colData);
			}
			// Each value updates all group levels and the footer aggregates before being stored in
			// column j.
			Aggregation.calculateAggregation(obj, j, preAggCol, resultCol);
			Aggregation.calculateAggregation(obj, j, footerAggCol, footerResCol);
			stbl.getColumn(j).addData(obj);
		}
	}
}
