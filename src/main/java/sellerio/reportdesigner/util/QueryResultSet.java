package sellerio.reportdesigner.util;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

import sellerio.common.util.internal.DataType;

/**
 * This class is responsible for reading records from Statement.
 */
public class QueryResultSet implements IResultSet, IRSMetaData {
  /**
   * Null when built from a ResultSet alone; close() then closes only the result set.
   */
  Statement stmt;
  ResultSet qrs;
  /**
   * Per-row cache of column values, indexed from 0; next() clears it so each value is read from
   * the driver at most once per row.
   */
  Object[] objectBuffer;
  ResultSetMetaData md;
  int nColumn;
  String[] columnName;
  String[] tableName;
  int[] columnType;
  /**
   * Stays null unless the product name starts with "oracle" and some column maps to LONGVARBINARY.
   */
  int[] oracleLongRawColumns = null;
  int[] columnDisplaySize = null;
  boolean error;
  String errorMessage;
  /**
   * Set once the driver has reported the end of the rows.
   */
  boolean endOfData;

  /**
   * Constructor method for the class.
   * @param rs <code>java.sql.ResultSet</code> instance.
   */
  public QueryResultSet(ResultSet rs) throws SQLException {
    // An empty product name turns off the HSQL label naming, Oracle DATE mapping and LONG RAW
    // handling.
    initMetaData(rs, "");
  }

  /**
   * Constructor method for the class.
   * @param stmt <code>java.sql.Statement</code> instance.
   */
  public QueryResultSet(Statement stmt) throws SQLException {
    this.stmt = stmt;
    initMetaData(stmt.getResultSet(), "");
  }
  
  public QueryResultSet(Statement stmt, String productName) throws SQLException {
    this.stmt = stmt;
    initMetaData(stmt.getResultSet(), productName);
  }

  /**
   * Moves cursor to the next row.
   * @return true if there is a next row
   * @throws SQLException 
   */
  public boolean next() throws SQLException {

    // objectBuffer is null if initMetaData failed, so the loop throws and the stored error message
    // is reported instead.
    try {
      for (int i = 0; i < nColumn; i++) {
        objectBuffer[i] = null;
      }
    } catch (Exception ex) {
      throw new SQLException(errorMessage);
    }

    boolean nt = false;
    // A driver failure while advancing is reported as an exception, not as end of data. A driver
    // that throws when asked again after it reported the end is still at the end of data.
    try {
      nt = qrs.next();
    } catch (Exception ex) {
      if (endOfData)
        return false;
      if (ex instanceof SQLException)
        throw (SQLException) ex;
      else
        throw new SQLException(ex);
    }

    endOfData = !nt;
    return nt;

  }

/**
 * closes the instance.
 */
  public void close() throws SQLException {

    try {
      qrs.close();
      if (stmt != null) {
        stmt.close();
      }
    } catch (Exception ex) { 
      if (ex instanceof SQLException)
        throw (SQLException) ex;
      else
        throw new SQLException(errorMessage);
    }
  }

  /**
   * Returns the object after reading from the stream.
   * @param colNo Column Number
   * @return Object
   */
  public Object getObject(int colNo) throws SQLException {
    try {
      Object temp;
      // LONG RAW columns are read before the requested column, so that an early column of that
      // kind is already cached when a later one is asked for.
      initLongRawColumns();

      // A null from the driver is not cached, so a SQL NULL is fetched again on every call.
      if (objectBuffer[colNo - 1] == null) {
        temp = DataType.getDefaultObject(qrs, colNo, columnType[colNo - 1]);
        objectBuffer[colNo - 1] = temp;
      } else {
        temp = objectBuffer[colNo - 1];
      }

      return temp;
    } catch (Exception ex) {
      if (ex instanceof SQLException)
        throw (SQLException) ex;
      else
        throw new SQLException(errorMessage);
    }
  }

  public IRSMetaData getMetaData() throws SQLException {
    return this;
  }

  /**
   * Returns column count.
   * @return Column Count
   */
  public int getColumnCount() throws SQLException {
    if (error) {
      throw new SQLException(errorMessage);
    } else {
      return nColumn;
    }
  }

  /**
   * Returns column name.
   * @param col Column no.
   * @return Column Name
   */
  public String getColumnName(int col) throws SQLException {
    if (error) {
      throw new SQLException(errorMessage);
    } else {
      return columnName[col - 1];
    }
  }

  /**
   * Returns table name.
   * @param col Column no.
   * @return Table Name
   */
  public String getTableName(int col) throws SQLException {
    if (error) {
      throw new SQLException(errorMessage);
    } else {
      return tableName[col - 1];
    }
  }

  /**
   * Can differ from the driver's type: OTHER columns named CLOB or BLOB, Oracle DATE and unsigned
   * columns are remapped in initMetaData.
   */
  public int getColumnType(int col) throws SQLException {
    if (error) {
      throw new SQLException(errorMessage);
    } else {
      return columnType[col - 1];
    }
  }
  
  public int getColumnDisplaySize(int col) throws SQLException {
    if (error) {
      throw new SQLException(errorMessage);
    } else {
      return columnDisplaySize[col - 1];
    }
  }
   
  /**
   * Never throws; any failure sets error and errorMessage, and the getters rethrow that message.
   */
  private void initMetaData(ResultSet rs, String productName) {
    qrs = rs;
    try {
      md = qrs.getMetaData();
      nColumn = md.getColumnCount();
      objectBuffer = new Object[nColumn];

      columnName = new String[nColumn];
      tableName = new String[nColumn];
      columnType = new int[nColumn];
      columnDisplaySize = new int[nColumn];
      // A null productName throws here and marks the result set as failed.
      boolean isHSQL = (productName.toUpperCase().indexOf("HSQL") >= 0);
      int expCounter = 0;
      
      int sqlType = 0;
      for (int i = 1; i <= nColumn; i++) {
        columnName[i - 1] = md.getColumnLabel(i);
        if (isHSQL) { 
          // give empty HSQLDB column labels a generated name
          if (columnName[i-1].equals("")) { 
            // Numbering counts only the empty labels, so the first two unnamed expressions become
            // Expression_0 and Expression_1 whatever their column positions.
            columnName[i-1] = "Expression_"+expCounter;
            expCounter++;
          }
        }
        tableName[i - 1] = "";
        // Some drivers cannot give a table name; the column then keeps an empty table name.
        try {
          tableName[i - 1] = md.getTableName(i);
        } catch (Exception e) { }
        sqlType = md.getColumnType(i);
        columnType[i - 1] = sqlType;
        columnDisplaySize[i - 1] = md.getColumnDisplaySize(i);
        if (sqlType == java.sql.Types.OTHER && md.getColumnTypeName(i).equals("CLOB")) {
          columnType[i - 1] = java.sql.Types.CLOB;
        } else if (sqlType == java.sql.Types.OTHER && md.getColumnTypeName(i).equals("BLOB")) {
          columnType[i - 1] = java.sql.Types.BLOB;
        }

        // Oracle DATE columns are treated as TIMESTAMP
        if (productName.toLowerCase().startsWith("oracle") && sqlType == java.sql.Types.DATE) {
          columnType[i - 1] = java.sql.Types.TIMESTAMP;
        } 
        
        if (!md.isSigned(i) && columnType[i - 1] == sqlType) {
          columnType[i - 1] = DataType.convertUnsigned(sqlType);
        }
        
        // Called for each column, so the array is rebuilt with the types seen so far; only the
        // last call, after every column is typed, gives the final list.
        checkLongRaw(productName);
      }
    } catch (Exception ex) {
      error = true;
      errorMessage = ex.toString();
    }
  }
  
  /**
   * in case of Oracle, it defines an array for columns having Long Raw data so
   * that LongRaw columns aren't retrieved each time next() is called.
   */
  private void checkLongRaw(String productName) {
    // Returns early for null, non-Oracle names and results with no LONGVARBINARY column, leaving
    // oracleLongRawColumns null.
    if (productName == null)
      return;
    productName = productName.trim().toLowerCase();
    if (!productName.startsWith("oracle"))
      return;
    int countLongRaw = 0;
    for (int element : columnType) {
      if (element == java.sql.Types.LONGVARBINARY)
        countLongRaw++;
    }
    if (countLongRaw == 0)
      return;
    oracleLongRawColumns = new int[countLongRaw];
    int j = 0;
    for (int i = 0; i < columnType.length; i++) {
      if (columnType[i] == java.sql.Types.LONGVARBINARY) {
        // Holds 0-based indexes; the reading code adds 1 for JDBC.
        oracleLongRawColumns[j] = i;
        j++;
      }
    }
  } 
  
  /**
   * Long Raw columns are retrieved first, before the other columns are
   * read in the order requested by the client.
   */
  private void initLongRawColumns() throws SQLException {
    if (oracleLongRawColumns == null)
      return;
    for (int index : oracleLongRawColumns) {
      if (objectBuffer[index] == null)
        objectBuffer[index] = DataType.getDefaultObject(qrs, index + 1, columnType[index]);
    }
  }
}
