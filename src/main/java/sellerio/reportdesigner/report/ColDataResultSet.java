package sellerio.reportdesigner.report;

import sellerio.reportdesigner.util.IRSMetaData;
import sellerio.reportdesigner.util.IResultSet;
import sellerio.reportdesigner.util.ISpreadSheetModel;

/**
 * Result set over an array of ColData columns.
 * The last column is not exposed through the result set.
 **/
public class ColDataResultSet implements IResultSet, IRSMetaData, Cloneable {

  /**
   * Columns are held as given; the last entry is kept but never reachable through getObject or the
   * metadata calls.
   */
  ColData dataSet[];
  int cursor = -1;
  boolean isClosed = false;
  int size;

public int getSize()
{
return size;
}
  public ColDataResultSet(ColData dataset[]) {
    this.dataSet = dataset;
    //get size from one of the fields
    size = dataSet[0].getSize();
  }

  public int getCursor() {
    return cursor;
  }

  public void resetCursor() {
    cursor = -1;
  }

  /**
   * Move to the next row.
   * @return boolean
   */
  final public boolean next() {
    //move to the next row
    cursor++;
    // Cursor starts at -1, so the first next() lands on row 0; once past the end it keeps
    // increasing and each later call also returns false.
    if (cursor >= size) {
      return false;
    }
    return true;
  }

  final public void close() {
    isClosed = true;
  }

  final public IRSMetaData getMetaData() {
    return this;
  }

  /**
   * Gets the value of the specified column as an object.
   * @param col int
   * @return Object
   */
  final public Object getObject(int col) {
    // Column indexes are 1-based and stop one short of the array length, so with 4 ColDatas only
    // columns 1 to 3 are valid.
    if (col > 0 && col <= dataSet.length - 1) {
      // Reads at the current cursor without checking it, so a call before next() asks the column
      // for row -1.
      return dataSet[col - 1].getData(cursor);
    }
    else {
      throw new IllegalArgumentException("Invalid column index :" + col);
    }
  }

  final public int getColumnCount() {
    // One less than the array length because the trailing column is hidden.
    return dataSet.length - 1;
  }

  final public String getColumnName(int col) {
    if (col > 0 && col <= dataSet.length - 1) {
      return dataSet[col - 1].getName();
    }
    else {
      throw new IllegalArgumentException("Invalid column index :" + col);
    }
  }

  /**
   * Gets the table of origin for a result set column.
   * @param col int
   * @return String
   */
  final public String getTableName(int col) {
    if (col > 0 && col <= dataSet.length - 1) {
      return dataSet[col - 1].getTableName();
    }
    else {
      throw new IllegalArgumentException("Invalid column index :" + col);
    }
  }

  final public int getColumnType(int col) {
    if (col > 0 && col <= dataSet.length - 1) {
      return dataSet[col - 1].getOriginalDataType();
    }
    else {
      throw new IllegalArgumentException("Invalid column index :" + col);
    }
  }

  final public int getColumnDisplaySize(int col) {
    if (col > 0 && col <= dataSet.length - 1) {
      return dataSet[col - 1].getStringDisplaySize();
    }
    else {
      throw new IllegalArgumentException("Invalid column index :" + col);
    }
  }

  /**
   * Creates a four column ColData array (row label, column label, value,
   * record number) from a spreadsheet model and returns it.
   * @param ss ISpreadSheetModel
   * @return ColData[]
   */
  public static final ColData[] getColData(ISpreadSheetModel ss) {
    ColData colData[] = new ColData[4];
    int noOfRows = ss.getRowCount();
    int noOfCols = ss.getColumnCount();
    // One output row per spreadsheet cell, e.g. 3 rows by 4 columns gives 12 rows in every column.
    int noOfCells = noOfRows * noOfCols;

    colData[0] = new ColData("RowLabel", ss.getRowLabelType(), noOfCells,colData.length);
    colData[1] = new ColData("ColumnLabel", ss.getColumnLabelType(), noOfCells,colData.length);
    colData[2] = new ColData("Value", ss.getValueType(), noOfCells,colData.length);
    // Record number column; getVector(ColData[]) and getColumnCount leave this last column out.
    colData[3] = new ColData("qbCount", 4, noOfCells,colData.length);
    int recNo = 0;
    // Spreadsheet indexes are 1-based; rows are the outer loop, so record numbers run row by row.
    for (int i = 1; i <= noOfRows; i++) {
      Object rowValue = ss.getRowLabel(i);
      for (int j = 1; j <= noOfCols; j++) {
        //add row label
        colData[0].add(rowValue);
        //add column label
        Object columnValue = ss.getColumnLabel(j);
        colData[1].add(columnValue);
        //add value
        Object value = ss.getValueAt(i, j);
        colData[2].add(value);
        //add rec no
        colData[3].add( (recNo++));
      }
    }
    return colData;
  }

}
