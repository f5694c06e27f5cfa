/*
 * Wraps a database result set so its rows are read on demand into one DataSet buffer per column,
 * then served as a page or as a ColDataResultSet. The first constructor reads the column names,
 * tables and types from the metadata and creates the buffers. getValue records the requested
 * window, and retrieveData advances the cursor only until that window is covered, the server row
 * limit is hit or the rows run out; at that point totalRows becomes known and the source is
 * closed. getResultSet copies a window of buffered rows into ColData columns, and equals matches
 * instances by SQL text and parameter set.
 */
package sellerio.common.server;

import sellerio.chart.ColData;
import sellerio.chart.ColDataResultSet;
import sellerio.common.client.ServerMessage;
import sellerio.common.paramquery.QueryInParamSet;
import sellerio.common.util.internal.DataSet;
import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.QbUtil;
import sellerio.util.IRSMetaData;
import sellerio.util.IResultSet;

public class BufferedResultSet {
  IResultSet rs;
 
  private DataSet[] dataSet;
  
  ColDataResultSet colDataResultSet; 
  /**
   * curRow counts the rows already copied into the buffers; totalRows stays -1 until the end of
   * the data or the row limit is reached, then holds the final count.
   */
  int curRow = 0;
  int totalRows = -1;
  int totalCols = -1;
  /**
   * startIndex and displayRow hold the window from the latest getValue call, and both retrieveData
   * and isLastPage read them.
   */
  int startIndex; 
  int displayRow;
  QueryInParamSet queryInParamSet;
  String sqlStatement;
  String [] columnName;
  String [] tableName;
  int [] columnType;
  /**
   * Each instance draws its own number here; getAddress turns it into address on first use, and
   * the buffer names are built from it.
   */
  private int uniqueNumber = QbUtil.nextNumber();
  private String address = null;
  
  public BufferedResultSet (String sql, QueryInParamSet qSet, IResultSet rs) throws Exception {
    sqlStatement = sql;
    queryInParamSet = qSet;
    this.rs = rs;
    IRSMetaData md = rs.getMetaData();
    totalCols = md.getColumnCount();
    columnName = new String [totalCols];
    tableName = new String [totalCols];
    columnType = new int[totalCols];
    for (int i=1; i<=totalCols; i++) {
      columnName[i-1] = md.getColumnName(i);
      // A failing table-name lookup is tolerated: the slot stays null and the column is still
      // buffered.
      try {
        tableName[i-1] = md.getTableName (i);
      } catch (Exception ex) {}
      columnType[i-1] = md.getColumnType (i);
    }
    dataSet = new DataSet[totalCols];
    for (int i=0;i<totalCols; i++) {
      // Every column buffer gets the same "BR_" name built from this instance's address, the
      // server's maximum field size and the column count; only the data type, mapped from the
      // column's type code, differs.
      dataSet [i] = new DataSet ("BR_"+getAddress(), ServerMessage.getMaxFieldSize(), totalCols, DataType.mapType (columnType[i]));
    }
  }
  
  /**
   * Wraps rows that are already in column form; no buffers or metadata are set up, so totalCols
   * stays -1 and getValue returns null for such an instance.
   */
  public BufferedResultSet (String sql, QueryInParamSet qSet, ColDataResultSet colDataRS) {
    sqlStatement = sql;
    queryInParamSet = qSet;  
    this.colDataResultSet = colDataRS;
  }
  
  boolean equals (BufferedResultSet rs) {
    return equals (rs.sqlStatement, rs.queryInParamSet);
  }
  
  /**
   * Two instances match when their SQL strings are equal and their parameter sets are either both
   * null or equal; this instance's SQL must not be null.
   */
  boolean equals (String sql, QueryInParamSet qSet) {
    if (!this.sqlStatement.equals (sql)) return false;
    if (this.queryInParamSet == null && qSet == null ||
        this.queryInParamSet != null && this.queryInParamSet.equals(qSet))
      return true;
    else
      return false;
  }
  
  /**
   * Close failures are swallowed and rs is cleared either way, so a second call does nothing.
   */
  void close() {
    try {
      if ( rs != null) rs.close();
    } catch (Exception ex ) {
    }
    rs = null;
  }
  
  DataSet [] getValue (int startIndex, int displayRow) throws Exception {
    this.startIndex = startIndex;
    this.displayRow = displayRow;
    if (totalCols <=0) return null;
    retrieveData ();
    return dataSet;
  }
  
  void retrieveData () throws Exception {
    int endIndex = startIndex+displayRow;
    // A negative start or page size means "read everything", but only while the total is unknown.
    // Example: startIndex 20 and displayRow 10 read until curRow reaches 30.
    boolean getAllData = (displayRow < 0 || startIndex < 0) && totalRows == -1;
    while (curRow < endIndex || getAllData) {
      // Once the known total fits inside the window, the loop stops without calling next() again.
      if (isLastPage()) 
          break;
      // The server row cap is checked against curRow-1 before each fetch, so reaching it ends
      // buffering in the same way as reaching the end of the data.
      if (!ServerMessage.exceedLimit(curRow-1) && (rs == null || rs.next())) {
        for (int i=1; i<=totalCols ; i++) {
          dataSet[i-1].addElement(rs.getObject(i));
        }
        curRow ++;
      } else {
        // row limit reached or no more rows: the total is now known
        totalRows = curRow;
        try {
          rs.close();
        } catch (Exception emp) {}
        break;
      }
    }
  }
  
  int getRowCount () {
    return totalRows;
  }
  
  boolean isLastPage () {
    // While the total is unknown, more pages may follow. Example: totalRows 25, startIndex 20 and
    // displayRow 10 give 5 <= 10, so this is the last page.
    if (totalRows == -1) return false; 
    return totalRows - startIndex <= displayRow;
  }
 
  Object getData (int row, int col) {
    return dataSet[col].elementAt(row);
  }
  
  /**
   * Get the colDataResultSet and move the cursor to the first position. 
   */
  ColDataResultSet getResultSet () throws Exception {
    if (colDataResultSet == null) {
      colDataResultSet = getResultSet (0, -1);
    }
    colDataResultSet.resetCursor();
    return colDataResultSet;
  }
  
  /**
   * The ColData array has one slot more than there are columns, and that slot is left null; the
   * window is fetched through getValue before any rows are copied.
   */
  ColDataResultSet getResultSet (int startIndex, int displayRows) throws Exception {
    ColData[] bufferData = new ColData[totalCols+1];
    for (int i=0; i<totalCols; i++) {
      bufferData[i] = new ColData (columnName[i], tableName[i], columnType[i], bufferData.length);
    }
    getValue (startIndex, displayRows);
    // A negative start with a known total and a positive page size selects the last page. Example:
    // totalRows 25 and displayRows 10 give 25-5=20; totalRows 30 gives 30, which equals the total,
    // so the start steps back to 20.
    if (startIndex < 0 && totalRows >= 0 && displayRows > 0) {
      startIndex = totalRows - totalRows%displayRows;
      if (totalRows == startIndex)
        startIndex = totalRows - displayRows;
      if (startIndex < 0)
        startIndex = 0;
    }
    int endIndex = startIndex + displayRows;
    // A negative page size, or a window that runs past the known total, is cut to the total and
    // then to the number of rows actually buffered.
    if (displayRows < 0 || (totalRows >=0 && totalRows < startIndex + displayRows))
      endIndex = totalRows;
    if (endIndex > dataSet[0].size())
    	endIndex = dataSet[0].size();
    for (int i=startIndex; i<endIndex; i++) {
      for (int j=0; j<totalCols; j++) {
        bufferData[j].add(getData(i,j));
      }
    }
    return (ColDataResultSet)ColData.getResultSet(bufferData);
  }

  String getAddress () {
    if (address == null)
      address = String.valueOf(uniqueNumber);
    return address;
  }
  
}
