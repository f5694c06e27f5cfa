/*
 * Writes a grouped summary table to CSV while a ColDataBuffer thread reads the report rows in
 * fixed-size blocks, using either a rewritten database query or the original result set.
 * writeTable writes the header, collects the footer aggregates, streams the body through
 * writeSummaryTable, writes the footer, and then joins the producer thread. writeSummaryTable
 * watches the break columns. When one changes, it closes the group footers down to that level and
 * opens new group headers. addRow feeds every value into both the group aggregates and the table
 * and report footer aggregates.
 */
package sellerio.reportdesigner.report;

import java.util.Vector;

import sellerio.common.util.internal.DBInfoBasic;
import sellerio.reportdesigner.ReportElements.ReportColumn;
import sellerio.reportdesigner.ReportElements.ReportSection;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.util.IAggregateConstants;

public class CSVReportSummary extends CSVReport implements IAggregateConstants
{
  /**
   * Aggregate inputs and running results shared by the table footer and the report footer; every
   * row in addRow updates them.
   */
  Vector footerAggCol;
  Vector footerResCol;
  /**
   * One vector per group level, indexed like dataHeader and dataFooter, holding that level's
   * aggregate inputs and running results; a level's results are reset when its group closes.
   */
  private Vector[] preAggCol;
  private Vector[] resultCol;
	/**
	 * Producer thread filling row blocks; kept in a field so writeTable can join it after the body
	 * is written.
	 */
	private ColDataBuffer colDataBuffer;

  public CSVReportSummary(Report r)
  {
    super(r);
  }

  void formatTable() throws Exception
  {
    //do nothing
  }

  protected void writeTable(ReportTable tbl)  throws Exception
  {
   writeSection(tbl.getHeader(),tbl);
   footerAggCol = new Vector();
   footerResCol = new Vector();
   // Both footers collect into the same pair of vectors, so their aggregates are computed together
   // in one pass over the rows.
   Aggregation.getAggrColumn(tbl.getFooter(), tbl, footerAggCol, footerResCol);
   Aggregation.getAggrColumn(report.getReportFooter(), tbl, footerAggCol, footerResCol);
   writeSummaryTable((SummaryTable)tbl);
   writeSection(tbl.getFooter(), tbl,footerAggCol,footerResCol);
	 // Waits for the producer thread to finish; the field stays null only when writeSummaryTable
	 // returned before creating a buffer.
	 if (colDataBuffer != null)
	   colDataBuffer.join();
  }

  private void writeSummaryTable(SummaryTable tbl) throws Exception
  {
    if (tbl == null || tbl.mData == null)
      return;

    Report report = tbl.mData.report;
    int numBreakCol = report.breakColInfo.length;
    int nRow = 0;
    int startIndex = 0;
    // Rows per block; the producer and this consumer both treat a block shorter than this as the
    // last one.
    int displayRow = Report.getInputDataBlockSize();
    if (report.dbInfo != null)
    {
      DBInfoBasic dbinfo = report.dbInfo;
      String sqlstr = dbinfo.getQuery();
      // The rewritten query goes to the buffer, and the untransformed query is passed as well so
      // the producer can retry with it.
      sqlstr = TransformQuery.transform(sqlstr, report.colInfo);
      DBInfoBasic tempdbInfo = null;
      if (dbinfo.isUseJNDIDataSource())
      {
        tempdbInfo = new DBInfoBasic(dbinfo.getJNDIName(), sqlstr, dbinfo.getEnvProperties());
      }
      else
      {
        tempdbInfo = new DBInfoBasic(dbinfo.getConnection(), dbinfo.getURLString(), dbinfo.getDriverName(),
          dbinfo.getUserID(), dbinfo.getPassword(), sqlstr);
      }
      colDataBuffer = new ColDataBuffer(tempdbInfo, startIndex, displayRow, dbinfo.getQuery());
    }
    else
    {// read from the original result set
      colDataBuffer = new ColDataBuffer(report.originalIResultSet, startIndex, displayRow);
    }
  	colDataBuffer.start();
    ReportTable stbl = createTable(tbl);
    int loop = 0;
    preAggCol = new Vector[tbl.dataHeader.length];
    resultCol = new Vector[tbl.dataHeader.length];
    for (int i = 0; i < tbl.dataHeader.length; i++)
    {
      preAggCol[i] = new Vector();
      resultCol[i] = new Vector();
      Aggregation.getAggrColumn(tbl.dataFooter[i], stbl, preAggCol[i], resultCol[i]);
    }
    Object[] oldvalue = new Object[numBreakCol];
    Object[] newvalue = new Object[numBreakCol];
    boolean init = false;
    int recNo = 0;
    // Polls every 100 ms until the block at startIndex is ready, then frees its slot so the
    // producer can refill it. Example: with 100-row blocks and 237 rows, startIndex goes 0, 100,
    // 200, 237, and the 37-row block ends the loop.
    while (true)
    {
      if (!colDataBuffer.isDataReady(startIndex))
      {
        Thread.sleep(100);
        continue;
      }
      ColData[] colData = colDataBuffer.getData(startIndex);
      colDataBuffer.clearDataBuffer(startIndex); // erase the old data
      nRow = colData[0].getSize();
      startIndex = nRow + startIndex;
      recNo = 0;
      // The first row seeds the break values and opens every group header; loop counts how many
      // levels are open.
      if (!init && nRow > 0)
      {
        for (int i = 0; i < numBreakCol; i++)
        {
          int cMap = report.breakColInfo[i].getMapping();
          oldvalue[i] = colData[cMap].getData(0);
        }
        addRow(report, colData, stbl, recNo);
        init = true;
        recNo = 1;
        for (ReportSection sec : tbl.dataHeader)
        {
          writeSection(sec, stbl);
          loop++;
        }
      }
      for (; recNo < nRow; recNo++)
      {
        boolean doSwap = false;
        boolean breakTime = false;
        // Break columns are compared from outermost to innermost, and equal values are blanked so
        // a group value prints once. The first differing column i closes the footers from the
        // innermost level down to i, starts a new table holding this row, and reopens the headers
        // from i on. The remaining columns are only recorded in newvalue.
        for (int i = 0; i < numBreakCol; i++)
        {
        	int cMap = report.breakColInfo[i].getMapping();
          newvalue[i] = colData[cMap].getData(recNo);
          if (!doSwap)
          {
            if ((oldvalue[i] == null && newvalue[i] == null)
              || ((oldvalue[i] != null && newvalue[i] != null && oldvalue[i].equals(newvalue[i]))))
            {
              colData[cMap].setData(recNo, "");
            }
            else
            {
              doSwap = true;
              writeCells(stbl);
              // Assumes loop equals the footer count here, so loop-1 indexes the innermost open
              // level.
              for (int k = tbl.dataFooter.length - 1; i <= k; k--)
              {
                loop--;
                writeSection(tbl.dataFooter[k], stbl, preAggCol[loop], resultCol[loop]);
                resultCol[loop] = resetResultCol(preAggCol[loop]);
              }

              if (!breakTime)
              {
                stbl = createTable(tbl);
                addRow(report, colData, stbl, recNo);
                breakTime = true;
              }
              for (int k = i; k < tbl.dataHeader.length; k++)
              {
                writeSection(tbl.dataHeader[k], stbl);
                loop++;
              }
            }
          }
        }

        for (int i = 0; i < numBreakCol; i++)
        {
          oldvalue[i] = newvalue[i];
        }
        // A break has already added this row to the new table.
        if (!breakTime)
        {
          addRow(report, colData, stbl, recNo);
        }
      }// end recno loop
      if (displayRow != nRow)
      {
        break;
      }
    }// end while
    // Flushes the last group and closes all open levels, innermost first.
    writeCells(stbl);
    for (int i = loop - 1; i >= 0; i--)
    {
      writeSection(tbl.dataFooter[i], stbl, preAggCol[i], resultCol[i]);
    }
    out.flush();
    preAggCol = null;
    resultCol = null;

    return;
  } // end of write Summary Table

  /**
   * Builds a vector of nulls the same size as the input vector, clearing the running results
   * before the next group.
   */
  private Vector resetResultCol(Vector vec)
  {
    Vector res = new Vector();
    for (int i = 0; i < vec.size(); i++)
    {
      res.addElement(null);
    }
    return res;
  }

  /**
   * Builds an empty table from tbl with one new ReportColumn per column of tbl, so each group gets
   * its own cells.
   */
  private ReportTable createTable(ReportTable tbl)
  {
    ReportTable newTbl = new ReportTable(tbl);
    int ct = tbl.getColumnCount();
    for (int i = 0; i < ct; i++)
    {
      newTbl.addColumn(new ReportColumn(tbl.getColumn(i)));
    }
    return newTbl;
  }

	/**
	 * Fills one table row: mapped columns read buffer column getMapping(), unmapped ones evaluate
	 * their formula, and each value updates the group aggregates and the footer aggregates before
	 * being appended.
	 */
	private void addRow(Report report, ColData[] colData,
		ReportTable stbl, int recNo) throws Exception
	{
		for(int j=0;j<report.colInfo.length;j++)
		{
			Object obj =null;
			if(report.colInfo[j].getMapping()!=-1)
			{
				obj = colData[report.colInfo[j].getMapping()].getData(recNo);
			}
			else
			{
				// unmapped column: evaluate its formula
				Formula formulaObj = report.colInfo[j].getFormulaObj();
				obj = formulaObj.getValue(stbl, recNo,1,1,1,1,report,null,null,false,null,null,colData);
			}
			Aggregation.calculateAggregation(obj, j, preAggCol,resultCol);
			Aggregation.calculateAggregation(obj, j, footerAggCol,footerResCol);
			stbl.getColumn(j).addData(obj);
		}
     }
}
