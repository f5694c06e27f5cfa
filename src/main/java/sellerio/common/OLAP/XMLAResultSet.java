/*
 * Wraps an XMLA query result and presents it as an IOLAPResultSet, where axis 0 supplies the
 * columns and axis 1 supplies the rows. The constructor configures and initializes a model, runs
 * the MDX query through a SOAP client for the given URI, rejects results with fewer than two axes,
 * and caches the flat cell list. Header labels come from member unique names cut down to their
 * last bracketed segment. The data-type methods report the type of the first non-null value they
 * find, or fall back to a fixed default.
 */
package sellerio.common.OLAP;

import com.tonbeller.jpivot.olap.model.OlapException;
import com.tonbeller.jpivot.olap.model.Position;
import com.tonbeller.jpivot.xmla.XMLA_Cell;
import com.tonbeller.jpivot.xmla.XMLA_Member;
import com.tonbeller.jpivot.xmla.XMLA_Model;
import com.tonbeller.jpivot.xmla.XMLA_Result;
import com.tonbeller.jpivot.xmla.XMLA_SOAP;

import java.sql.Types;
import java.util.List;

import sellerio.common.util.IOLAPResultSet;
import sellerio.common.util.internal.DataType;

/**
 * XMLAResultSet is a wrapper around the com.tonbeller.jpivot.xmla.XMLA_Result object.
 */

public class XMLAResultSet implements IOLAPResultSet {

  // A XMLA result.
  private XMLA_Result result;
  /**
   * Flat list of result cells, read by getCell at index columnCount * row + column.
   */
  private List cells;

  /**
   * The constructor
   */
  public XMLAResultSet(String uri, String datasource, String catalog, String MDXQuery) throws OlapException {
    XMLA_Model model = new XMLA_Model();
    model.setCatalog(catalog);
    model.setUri(uri);
    model.setDataSource(datasource);
    model.setMdxQuery(MDXQuery);
    model.initialize();

    XMLA_SOAP soap = new XMLA_SOAP(uri, "", "");
    this.result = new XMLA_Result(model, soap, catalog, MDXQuery);

    // Every accessor indexes axes 0 and 1, so results with fewer than two axes are rejected before
    // the cells are read.
    if (result.getAxes().length < 2)
      throw new IllegalArgumentException("The query has to have columns as well as rows!");

    this.cells = result.getCells();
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
   * Gets the number of columns in column break
   */
  public int getColumnBreakCount() {
    return getAxisMemberLength(0);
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
   * Gets the number of rows in row break
   */
  public int getRowBreakCount() {
    return getAxisMemberLength(1);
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
    // Row-major lookup: with 3 columns, the cell at column 1, row 2 is list entry 3 * 2 + 1 = 7.
    XMLA_Cell cell = (XMLA_Cell)cells.get(getColumnCount() * row + column);
    return (cell.isNull())? null : cell.getValue();
  }

  /**
   * Gets a cell column header data type
   */
  public int getColumnLabelDataType() {
    // Scans the labels column by column and returns the type of the first non-null name, or
    // VARCHAR when there are no columns or every name is null.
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
    // Walks each column top to bottom and returns the type of the first non-null cell, or DOUBLE
    // when the grid is empty or every cell is null.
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

  /*===============================================================================
   Private OLAPResultSet Methods
   ================================================================================*/

  private int getAxisMemberCount(int index) {
    return result.getAxes()[index].getPositions().size();
  }

  private int getAxisMemberLength(int index) {
    // Only the first position is read, so every position on the axis is taken to have the same
    // member count, and an axis with no positions has no entry 0 to read.
    Position pos = (Position)result.getAxes()[index].getPositions().get(0);
    return pos.getMembers().length;
  }

  private Object[] getAxisNames(int axis, int index) {
    Position pos = (Position)result.getAxes()[axis].getPositions().get(index);
    XMLA_Member[] members = (XMLA_Member[])pos.getMembers();
    Object[] names = new Object[members.length];

    for (int i = 0; i < members.length; i++) {
      names[i] = members[i].getUniqueName();
      //[Country].[Food].[Meat] --> Meat
      if (names[i] != null && names[i] instanceof String) {
        String tmp = (String)names[i];
        // For "[Country].[Food].[Meat]", idx is 16, substring(18) gives "Meat]", and dropping the
        // last character leaves "Meat". A name with no ".[" after its first character, or one not
        // ending in ']', keeps its full unique name.
        int idx = tmp.lastIndexOf(".[");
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
