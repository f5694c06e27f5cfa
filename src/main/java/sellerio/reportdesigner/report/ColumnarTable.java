/*
 * Builds a report table with one ReportColumn per entry of report.colInfo, then fills it in
 * formatTable. Filling runs in a fixed order: mapped columns are copied from report.colData first,
 * then formula columns are recomputed row by row over that data, then the rows are optionally cut
 * to the top N. The disk buffers of both the table and report.colData are released last.
 */
package sellerio.reportdesigner.report;

import java.util.logging.Level;
import java.util.logging.Logger;

import sellerio.reportdesigner.ReportElements.ReportColumn;
import sellerio.reportdesigner.ReportElements.ReportTable;

public class ColumnarTable
    extends ReportTable {

  private static final Logger LOGGER = Logger.getLogger(ColumnarTable.class.
      getName());

  Report report;

  protected ColumnarTable(Report report, boolean formatColumn) {
    super(report.getLocale(), report.getTimeZone());
    setWidth(report.getActualPageWidth());
    this.report = report;
  }

  public ColumnarTable(Report report) {
    this(report, false);
    //initialize the columns
    for (int i = 0; i < report.colInfo.length; i++) {
      ReportColumn rCol = report.createColumn(i,report.colInfo.length);
      //set display alternate rows for columnar table
      rCol.setAlternateRow(5);
      rCol.setVisible(report.colInfo[i].isVisible());
      addColumn(rCol);
    }
    formatColumn();
  }

  /**
   * The report, header and footer are shared with the source table. Each column is copied and its
   * data reset, so the new table starts with the same layout but no rows.
   */
  public ColumnarTable(ColumnarTable _table) {
    super(_table);
    this.report = _table.report;
    this.header = _table.header;
    this.footer = _table.footer;
    for (int i = 0; i < _table.getColumnCount(); i++) {
      ReportColumn tcol = new ReportColumn(_table.getColumn(i));
      tcol.resetData();
      addColumn(tcol);
    }
  }

  public void formatTable() throws Exception {
    //map colData
    for (int i = 0; i < report.colInfo.length; i++) {
      // A negative mapping means the column takes no data from colData and is left as it is.
      // Otherwise m indexes report.colData.
      int m = report.colInfo[i].getMapping();
      if (m >= 0) { //column is mapped
        int rowCt = report.colData[m].getSize();
        getColumn(i).removeAllData();
        for (int j = 0; j < rowCt; j++) {
          getColumn(i).addData(report.colData[m].getData(j));
        }
      }
    }
    //calculate formula
    for (int i = 0; i < report.colInfo.length; i++) {
      Formula formula = report.colInfo[i].getFormulaObj();
      if (formula != null) {
        // The row count is read before this column is cleared. It comes from the table as the
        // mapping pass left it.
        int rowCt = getRowCount();
        getColumn(i).removeAllData();
        for (int j = 0; j < rowCt; j++) {
          try {
            getColumn(i).addData(formula.getValue(this, j, 1, 1, 1, 1, report,
                null, null));
          }
          catch (Exception ex) { //just add null
            // A failed row gets null so that the column keeps one entry per row and stays aligned
            // with the others.
            LOGGER.log(Level.FINEST, "Can't add forumula, adding null instead", ex);
            getColumn(i).addData(null);
          }
        }
      }
    }
    if (report.getTopN() > 0) {
      topN();
    }

    //release disk resources
    releaseDiskBuffer();
    ColData.releaseDiskBuffer(report.colData);

  }

  private void topN() {
    //sort the data for top N
    if (!report.colDataSorted) {
      // If no column is marked, index 0 is used. If several are marked, the last one wins.
      int colInfoIndex = 0;
      //find the column marked for top N
      for (int i = 0; i < report.colInfo.length; i++) {
        if (report.colInfo[i].isTopN()) {
          colInfoIndex = i;
        }
      }
      ReportColumn column = getColumn(colInfoIndex);
      int[] sortedIndex = column.sort(report.isAscending());
      // With no sort result, the top N data of every column is cleared.
      if (sortedIndex == null) {
        for (int i = 0; i < getColumnCount(); i++) {
          getColumn(i).setTopNData(null, false, (short) 0);
        }
      }
      else {
        // This takes the smaller of topN and the row count. For example, a topN of 10 over 4
        // sorted rows keeps 4 indexes.
        int size = report.getTopN() < sortedIndex.length ? report.getTopN() :
            sortedIndex.length;
        int[] sortedTopNIndex = new int[size];
        for (int i = 0; i < size; i++) {
          sortedTopNIndex[i] = sortedIndex[i];
        }
        for (int i = 0; i < getColumnCount(); i++) {
          getColumn(i).setTopNData(sortedTopNIndex, false, (short) 0);
        }
      }
    }
  }
}
