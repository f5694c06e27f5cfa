/*
 * Renders a summary-style report table to RTF by reading rows block by block from a column buffer
 * and writing group headers and footers whenever a break column changes value. exportRTF sizes the
 * page, runs the inherited no-argument export, writes the first template to the stream and joins
 * the buffer. writeReportTable surrounds writeSummaryTable with the table header and footer and
 * collects footer aggregates. addRow updates those aggregates row by row. Group state lives in
 * fields (preAggCol, resultCol, sectionID) and in loop locals, so blocks must be consumed in index
 * order.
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

public class RTFReportSummary extends RTFReport
{
    private static final Logger LOGGER = Logger.getLogger(RTFReportSummary.class.getName());    

	/**
	 * Aggregation targets and result slots for the table footer and the report footer; rebuilt per
	 * table and fed by every addRow call.
	 */
	Vector footerAggCol;
	Vector footerResCol;

	/**
	 * One aggregation vector and one result vector per summary group level, indexed like
	 * dataHeader and dataFooter.
	 */
	private Vector[] preAggCol;
	private Vector[] resultCol;	
	private ColDataBuffer colDataBuffer;

	/**
	 * Stays true until the group headers for the first non-empty block have been written.
	 */
	private boolean firstValue = true;
	// The section ID == 0 , means the new group and reprints its parent
	// group header
	private int sectionID = 0;

	public RTFReportSummary(Report report) throws Exception
	{
		super(report);
        LOGGER.finest("RTF report summary");
	}
    
	public void exportRTF(OutputStream outstream) throws Exception
	{
		reportUI = new ReportUI(report, IOUtil.getOffScreenGraphics(), false);
		try
		{
			// A failure here is only logged, and totalSections keeps its previous value.
			reportUI.preCalcTotalSections();
			totalSections = reportUI.getTotalSections();
		} catch(Exception e)
		{
            LOGGER.log(Level.FINEST, "Failed to get total section number", e);
		}
		reportGraphics = reportUI.getReportGraphics();
		double pHeight = report.getActualPageHeight();
		// The usable page height leaves out the page footer, measured against the last report
		// table; a footer for which hasNoData is true takes no space.
		pHeight -= hasNoData(report.getPageFooter()) ? 0
				: resizeSection(reportGraphics,
						report.getPageFooter(),
						report.getReportTables().elementAt(
								report.getReportTables().size() - 1))
						.getHeight();

		pageHeight = toTwips(pHeight);

		checkTotalPageNumber = false;

		exportRTF();

		// Only the first template is sent to the stream; colDataBuffer stays null when
		// writeSummaryTable never created one.
		outstream.write(templates[0].toByteArray());
		if (colDataBuffer != null)
			colDataBuffer.join();
	}

	void formatTable() throws Exception
	{
	}

	protected void writeReportTable(ReportTable tbl) throws Exception
	{
		// write header
		writeSection(tbl.getHeader(), tbl);
		// add top section into repeatSection
		if (tbl.getHeader().isRepeatOnEveryPage())
			addRepeatSection(tbl.getHeader(), tbl);

		// set the footer aggregation
		footerAggCol = new Vector();
		// Recreated per table so each footer totals only that table's rows.
		footerResCol = new Vector();
		// Add footer Aggregaion
		Aggregation.getAggrColumn(tbl.getFooter(), tbl, footerAggCol,
				footerResCol);
		// Add Report footer Aggregation
		Aggregation.getAggrColumn(report.getReportFooter(), tbl, footerAggCol,
				footerResCol);

		writeSummaryTable((SummaryTable) tbl);
		
		// write last section
		writeSection(tbl.getFooter(), tbl, footerAggCol, footerResCol);
		// remove top section
		if (tbl.getHeader().isRepeatOnEveryPage())
			removeRepeatSection();
	}

	//********************************************************************
	// write summary table data
	//********************************************************************
	private void writeSummaryTable(SummaryTable tbl) throws Exception
	{
		if (tbl == null || tbl.mData == null)
			return;
		Report report = tbl.mData.report;
		final int numBreakCol = report.breakColInfo.length;
		int nRow = 0;
		int startIndex = 0;
		// Rows arrive in blocks of this size; a shorter block marks the end of the data.
		final int displayRow = Report.getInputDataBlockSize();
		if (report.dbInfo != null)
		{
			DBInfoBasic dbinfo = report.dbInfo;
			String sqlstr = dbinfo.getQuery();
			// The query is rewritten against the column info and placed in a new DBInfoBasic, so
			// the report's own DBInfoBasic keeps its query; the untransformed query is passed too.
			sqlstr = TransformQuery.transform(sqlstr, report.colInfo);
			// create a temp DB info basic with the transformed query
			DBInfoBasic tempdbInfo = null;
			if (dbinfo.isUseJNDIDataSource())
				tempdbInfo = new DBInfoBasic(dbinfo.getJNDIName(), sqlstr,
						dbinfo.getEnvProperties());
			else
				tempdbInfo = new DBInfoBasic(dbinfo.getConnection(), dbinfo
						.getURLString(), dbinfo.getDriverName(), dbinfo
						.getUserID(), dbinfo.getPassword(), sqlstr);
			// create column data buffer
			colDataBuffer = new ColDataBuffer(tempdbInfo, startIndex,
					displayRow, dbinfo.getQuery());
		} else
			colDataBuffer = new ColDataBuffer(report.originalIResultSet,
					startIndex, displayRow);

		colDataBuffer.start();
		// stbl collects the rows of the current innermost group and is replaced by a fresh copy at
		// each break.
		ReportTable stbl = createTable(tbl);
		int loop = 0;
		preAggCol = new Vector[tbl.dataHeader.length];
		resultCol = new Vector[tbl.dataHeader.length];
		// Collect the aggregation elements for each summary band
		for (int i = 0; i < tbl.dataHeader.length; i++)
		{
			preAggCol[i] = new Vector();
			resultCol[i] = new Vector();
			Aggregation.getAggrColumn(tbl.dataFooter[i], stbl, preAggCol[i],
					resultCol[i]);
		}
		Object[] oldvalue = new Object[numBreakCol];
		Object[] newvalue = new Object[numBreakCol];
		boolean init = false;
		int recNo = 0;
		int group = 0;

		while (true)
		{
			// Polls every 100 ms until the block starting at startIndex is loaded, with no
			// timeout.
			if (!colDataBuffer.isDataReady(startIndex))
			{
				Thread.sleep(100);
				continue;
			}
			ColData[] colData = colDataBuffer.getData(startIndex);
			colDataBuffer.clearDataBuffer(startIndex);
			nRow = colData[0].getSize();
			// startIndex advances past the block just read, so the next pass asks for the
			// following block.
			startIndex = nRow + startIndex;
			recNo = 0;
			// On the first non-empty block, row 0 seeds oldvalue and all group headers open
			// outermost first; the row loop then resumes at row 1.
			if (!init && nRow > 0)
			{
				for (int i = 0; i < numBreakCol; i++)
				{
					int cMap = report.breakColInfo[i].getMapping();
					oldvalue[i] = colData[cMap].getData(0);
				}
				addRow(report, colData, stbl, recNo);
				init = true;
				// Display summary header
				recNo = 1;
				// First time of display = display all data header
				for (ReportSection element : tbl.dataHeader)
				{
					writeSection(element, stbl);
					if (element.isRepeatOnEveryPage())
						addRepeatSection(element, stbl);
					loop++;
				}
				firstValue = false;
			}
            
			for (; recNo < nRow; recNo++)
			{
				boolean doSwap = false;
				boolean breakTime = false;
				// Break columns are compared outermost first, so i is the outermost level that
				// changed.
				for (int i = 0; i < numBreakCol; i++)
				{
					int cMap = report.breakColInfo[i].getMapping();
					newvalue[i] = colData[cMap].getData(recNo);
					if (!doSwap)
					{
						if ((oldvalue[i] == null && newvalue[i] == null)
								|| (oldvalue[i] != null && newvalue[i] != null && oldvalue[i]
										.equals(newvalue[i])))
						{
							// An unchanged break value is blanked in the buffer, so addRow shows
							// repeated group values as empty; newvalue already holds the original.
							colData[cMap].setData(recNo, "");
						} else
						{
							// doSwap stops further comparisons for this row, though the remaining
							// break values are still read into newvalue.
							doSwap = true;
							// Write all the available cell
							writeCells(stbl);
							// break in reverse order from the inner group
							for (int k = tbl.dataFooter.length - 1; i <= k; k--)
							{
								// Summary footer has been wrote, remove
								// footer part
								loop--;
								// loop counts the open levels, so decrementing it first gives the
								// level being closed. Example: three levels open (loop 3) and a
								// change at i=1 write footers 2 and 1, leaving loop 1.
								writeSection(tbl.dataFooter[k], stbl,
										preAggCol[loop], resultCol[loop]);
								// If repeat on every page remove summary
								// header
								if (tbl.dataHeader[k].isRepeatOnEveryPage())
								{
									removeRepeatSection();
								}
								// That level's results are reset to nulls so the next group starts
								// from empty totals.
								resultCol[loop] = resetResultCol(preAggCol[loop]);
							}
							if (!breakTime)
							{
								stbl = createTable(tbl);
								addRow(report, colData, stbl, recNo);
								breakTime = true;
							}
							// Example: a previous break at level 1 followed by one at level 0
							// gives sectionID 0; a break deeper than the previous one increments
							// it; a repeat at the same level stays 0 only while it is 0.
							if (group > i
									|| (group == i && sectionID == 0))
								sectionID = 0;
							else
								sectionID++;
							group = i;
							// start writh new group, write summary header
							for (int k = i; k < tbl.dataHeader.length; k++)
							{
								// Headers reopen from level i inward, raising loop back to
								// dataHeader.length.
								writeSection(tbl.dataHeader[k], stbl,
										preAggCol[loop], resultCol[loop]);
								if (tbl.dataHeader[k].isRepeatOnEveryPage())
								{
									addRepeatSection(tbl.dataHeader[k], stbl);
								}
								loop++;
							}
						}
					}
				}
				for (int i = 0; i < numBreakCol; i++)
					oldvalue[i] = newvalue[i];
				if (!breakTime)
					addRow(report, colData, stbl, recNo);
			}
			// Also stops on an empty block, which occurs when the row count is an exact multiple
			// of the block size.
			if (displayRow != nRow)
				break;
		}
		// After the last block, pending rows are written and every open level is closed innermost
		// first.
		writeCells(stbl);
		// break in reverse order from the inner group
		for (int i = loop - 1; i >= 0; i--)
		{
			writeSection(tbl.dataFooter[i], stbl, preAggCol[i], resultCol[i]);
			// Remove all the section that use repeat
			if (tbl.dataHeader[i].isRepeatOnEveryPage())
			{
				removeRepeatSection();
			}
		}
		preAggCol = null;
		resultCol = null;
	}

	protected boolean isFirstValue()
	{
		return firstValue;
	}

	protected int getCurrentSectionID()
	{
		return sectionID;
	}

	/**
	 * Builds a result vector with one null slot per aggregation in vec.
	 */
	private Vector resetResultCol(Vector vec)
	{
		Vector res = new Vector();
		for (int i = 0, n = vec.size(); i < n; i++)
			res.addElement(null);
		return res;
	}

	private ReportTable createTable(ReportTable tbl)
	{
		// The table and each of its columns are copied, so each group writes into its own column
		// objects.
		ReportTable newTbl = new ReportTable(tbl);
		int ct = tbl.getColumnCount();
		for (int i = 0; i < ct; i++)
		{
			newTbl.addColumn(new ReportColumn(tbl.getColumn(i)));
		}
		return newTbl;
	}

	/**
	 * Mapped columns take their value from the block, and unmapped ones are evaluated as formulas
	 * against stbl and the block. Each value feeds both the group aggregates and the footer
	 * aggregates before it is appended to column j.
	 */
	private void addRow(Report report, ColData[] colData, ReportTable stbl,
			int recNo) throws Exception
	{
		for (int j = 0; j < report.colInfo.length; j++)
		{
			Object obj = null;
			if (report.colInfo[j].getMapping() != -1)
			{
				obj = colData[report.colInfo[j].getMapping()].getData(recNo);
			} else
			{
				Formula formulaObj = report.colInfo[j].getFormulaObj();
				obj = formulaObj.getValue(stbl, recNo, 1, 1, 1, 1, report,
						null, null, false, null, null, colData);
			}
			Aggregation.calculateAggregation(obj, j, preAggCol, resultCol);
			Aggregation.calculateAggregation(obj, j, footerAggCol,
					footerResCol);
			stbl.getColumn(j).addData(obj);
		}
	}
}
