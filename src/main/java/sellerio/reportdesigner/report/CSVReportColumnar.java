package sellerio.reportdesigner.report;

import java.util.Vector;

import sellerio.reportdesigner.ReportElements.ReportCell;
import sellerio.reportdesigner.ReportElements.ReportColumn;
import sellerio.reportdesigner.ReportElements.ReportTable;

/**
 * Writes a columnar report as CSV, reading rows block by block from a background buffer.
 */
public class CSVReportColumnar extends CSVReport {
	Vector footerAggCol;
	Vector footerResCol;
	private ColDataBuffer colDataBuffer;
	int startIndex = 0;
	int displayRow = Report.getInputDataBlockSize();

	public CSVReportColumnar(Report report) {
		super(report);
	}

	void formatTable() throws Exception {

	}

	protected void writeTable(ReportTable tbl) throws Exception {
		/*
		 * This is for the report headers. This provides the table headers.
		 */
		writeSection(tbl.getHeader(), tbl);

		/*
		 * This is for the report footer.
		 */
		footerAggCol = new Vector();
		footerResCol = new Vector();
		// Aggregates for both the table footer and the report footer are collected into one pair
		// of vectors, filled while rows are written.
		Aggregation.getAggrColumn(tbl.getFooter(), tbl, footerAggCol,
				footerResCol);
		Aggregation.getAggrColumn(report.getReportFooter(), tbl, footerAggCol,
				footerResCol);

		writeCells(tbl);

		/*
		 * This is for the report footer.
		 */
		writeSection(tbl.getFooter(), tbl, footerAggCol, footerResCol);

		// Waits for the background reader to finish before returning.
		colDataBuffer.join();
	}

	private void formatTable(ReportTable tbl, int startIndex, int displayRow)
			throws Exception {
		/*
		 * This is for the report details. This provides the table details
		 */
		while (!colDataBuffer.isDataReady(startIndex)) {
			Thread.sleep(100);
		}

		ColData[] colData = colDataBuffer.getData(startIndex);
		// Clears the block from the buffer once taken, so each block is used only once.
		colDataBuffer.clearDataBuffer(startIndex);
		Object obj = null;
		for (int i = 0; i < report.colInfo.length; i++) {
			int m = report.colInfo[i].getMapping();
			// A non-negative mapping is the index of a query column; a negative one means the
			// column is filled by its formula, one value per row.
			if (m >= 0) {
				/* ** if the value is derived from sql query then do here ** */
				tbl.getColumn(i).setDataSet(colData[m].getDataSet());
			} else {
				/* ** if the value is derived from a formula then do here ** */
				/* *************** do the formulas here ********************* */
				Formula formulaObj = report.colInfo[i].getFormulaObj();
				if (formulaObj != null) {
					int rowCt = tbl.getRowCount();
					tbl.getColumn(i).removeAllData();
					for (int j = 0; j < rowCt; j++) {
						obj = formulaObj.getValue(tbl, // table
								j, // row
								1, // page
								1, // section
								1, // total pages
								1, // total sections
								report, // report
								null, // cell
								null, // data object
								false, // second pass
								null, // column(s) used in pre-aggregation
								null, // column(s) to hold results of pre-aggr
								colData); // column data set information
						tbl.getColumn(i).addData(obj);
					}
				}
			}
		}
	}

	/**
	 * Starts the background reader and loads the first block before any rows are written.
	 */
	public void startToGetData(ReportTable tbl) throws Exception {
		colDataBuffer = new ColDataBuffer(report.dbInfo,
				report.originalIResultSet, startIndex, displayRow);
		colDataBuffer.start();
		formatTable(tbl, startIndex, displayRow);
	}

	protected void writeCells(ReportTable tbl) throws Exception {
		/*
		 * This is for the report details. This contains the logic to get row
		 * and column wise data information. The value is obtained as object for
		 * each particular row and column and then it is put to the cell.
		 */
		if (!tbl.isVisible()) { // if the table is not visible then return
			return;
		}
		int curRow = 0;
		int nRow = 0;
		boolean firstTime = true;
		
		do {
			// The first block was already loaded by startToGetData, so only later passes fetch
			// one.
			if(!firstTime)
				formatTable(tbl, startIndex, displayRow);
			firstTime = false;
			nRow = tbl.getRowCount();
			ReportColumn[] col = tbl.getSortedVisibleColumns();
			ReportColumn[] originalCol = tbl.getVisibleColumnList();

			// Advances startIndex past this block so the next fetch continues after it.
			startIndex += nRow;
			for (int i = 0; i < nRow; i++) {
				for (int j = 0; j < col.length; j++) {
					ReportCell cell = tbl.formatCell(col[j], i, report);
					if (cell.isVisible()) {
						out.print(getText(cell, tbl) + getSeparator(j, col.length));
					}

					/*
					 * This calculates the aggregation of the column data at the
					 * table level.
					 */
					
					Aggregation.calculateAggregation(originalCol[j].getData(i), j,
							footerAggCol, footerResCol);
				}
				curRow++;
			}
			
		} while (displayRow == nRow);
	}
}
