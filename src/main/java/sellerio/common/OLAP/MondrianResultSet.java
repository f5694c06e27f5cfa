package sellerio.common.OLAP;

import java.sql.Types;

import mondrian.olap.Cell;
import mondrian.olap.Connection;
import mondrian.olap.DriverManager;
import mondrian.olap.Member;
import mondrian.olap.Query;
import mondrian.olap.Result;

import sellerio.common.util.IOLAPResultSet;
import sellerio.common.util.internal.DataType;

/**
 * MondrianResultSet is a wrapper around the mondrian.olap.Result object.
 */

public class MondrianResultSet implements IOLAPResultSet {

  // A mondrian OLAP result.
  private Result result;

  // The mondrian OLAP connection the result was obtained from.
  private Connection connection;

  /**
   * The constructor
   */
  public MondrianResultSet(String connectionString, String MDXQuery) {
    // The connection and the Result are both held and later released by close().
    connection = DriverManager.getConnection(connectionString, null, false);
    try {
      Query query = connection.parseQuery(MDXQuery);
      result = connection.execute(query);
    } catch (RuntimeException e) {
      connection.close();
      throw e;
    }

    // Every accessor indexes axis 0 as columns and axis 1 as rows, so fewer than two axes would
    // fail on first use.
    if (result.getAxes().length < 2) {
      close();
      throw new IllegalArgumentException("The query has to have columns as well as rows!");
    }
  }


  /*===============================================================================
   Interface IOLAPResultSet Methods
   ================================================================================*/


  /**
   * Gets the number of columns
   */
  public int getColumnCount() {
    return getAxisMemberCount(0);
  }

  /**
   * Gets a cell column header
   */
  public Object[] getColumnLabel(int index) {
    return getAxisNames(0, index);
  }

  /**
   * Gets the number of rows
   */
  public int getRowCount() {
    return getAxisMemberCount(1);
  }

  /**
   * Gets a cell row header
   */
  public Object[] getRowLabel(int index) {
    return getAxisNames(1, index);
  }

  /**
   * Gets a cell value
   */
  public Object getCell(int column, int row) {
    Cell cell = result.getCell(new int[] {column, row});
    // A null Mondrian cell is returned as Java null, which the type probes below skip.
    return (cell.isNull())? null : cell.getValue();
  }

  /**
   * Gets a cell column header data type
   */
  public int getColumnLabelDataType() {
    // Returns the type of the first non-null header member found, scanning columns in order;
    // VARCHAR when all are null or there are none.
    for (int i = 0; i < getColumnCount(); i++) {
      Object[] tmp = getColumnLabel(i);
      for (int j = 0; j < tmp.length; j++) {
        if (tmp[j] != null)
          return DataType.findType(tmp[j]);
      }
    }
    return Types.VARCHAR;
  }

  /**
   * Gets a cell row header data type
   */
  public int getRowLabelDataType() {
    for (int i = 0; i < getRowCount(); i++) {
      Object[] tmp = getRowLabel(i);
      for (int j = 0; j < tmp.length; j++) {
        if (tmp[j] != null)
          return DataType.findType(tmp[j]);
      }
    }
    return Types.VARCHAR;
  }

  /**
   * Gets a cell data type
   */
  public int getCellDataType() {
    // The first non-null cell, walking column by column, decides the type for the whole result;
    // DOUBLE when every cell is null or the grid is empty.
    for (int i = 0; i < getColumnCount(); i++) {
      for (int j = 0; j < getRowCount(); j++) {
        Object tmp = getCell(i, j);
        if (tmp != null) {
          return DataType.findType(tmp);
        }
      }
    }
    return Types.DOUBLE;
  }

  /**
   * Gets the column headers for the rowbreaks
   */
  public String[] getRowBreakColumnHeader() {
    return null;
  }

  /**
   * Closes the OLAPResultSet by closing the underlying result and connection.
   */
  public void close() {
    try {
      result.close();
    } finally {
      connection.close();
    }
  }

  /*===============================================================================
   Public OLAPResultSet Methods
   ================================================================================*/

  /**
   * Gets the number of columns in column break
   */
  public int getColumnBreakCount() {
    return getAxisMemberLength(0);
  }

  /**
   * Gets the number of rows in row break
   */
  public int getRowBreakCount() {
    return getAxisMemberLength(1);
  }

  /*===============================================================================
   Private OLAPResultSet Methods
   ================================================================================*/

  private int getAxisMemberCount(int index) {
    return result.getAxes()[index].positions.length;
  }

  private int getAxisMemberLength(int index) {
    // Reads only the first position, so every position on the axis is assumed to hold the same
    // number of members; an empty axis throws.
    return result.getAxes()[index].positions[0].members.length;
  }

  private Object[] getAxisNames(int axis, int index) {
    Member[] members = result.getAxes()[axis].positions[index].members;
    Object[] names = new Object[members.length];

    for (int i = 0; i < members.length; i++) {
      // Unique names are reduced to their last segment, e.g. "[Country].[Food].[Meat]" becomes
      // "Meat".
      names[i] = members[i].getUniqueName();
      //[Country].[Food].[Meat] --> Meat
      if (names[i] != null && names[i] instanceof String) {
        String tmp = (String)names[i];
        int idx = tmp.lastIndexOf(".[");
        // Only names with a ".[" after the first character and a trailing ']' are trimmed;
        // anything else keeps its full unique name.
        if (idx > 0 && tmp.charAt(tmp.length() - 1) == ']') {
          tmp = tmp.substring(idx + 2);
          tmp = tmp.substring(0, tmp.length() - 1);
          names[i] = tmp;
        }
      }
    }
    return names;
  }
}
