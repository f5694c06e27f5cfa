/*
 * Adapts a SalesForce query result to the IResultSet and IRSMetaData interfaces. The constructor
 * runs the query through the connection's binding and works out each column's name, alias, table
 * and SQL type. next() steps through the records of the current batch and fetches the following
 * batch with queryMore when it runs out. Each record's fields are flattened into currentRow, with
 * indexMap placing each value by its alias, and getObject then reads from currentRow. A count
 * query takes a separate path and yields a single row holding the result size; before the first
 * next() every column reads as null.
 */
package sellerio.reportdesigner.util;

import com.sforce.soap.partner.QueryResult;
import com.sforce.soap.partner.sobject.SObject;
import com.sforce.ws.bind.XmlObject;

import java.sql.Types;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.xml.namespace.QName;

import sellerio.common.paramquery.SalesForceQueryFileInfo;
import sellerio.common.paramquery.SalesForceQueryParser;
import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.SalesForceConnection;
import sellerio.reportdesigner.report.ColData;

/**
 * This class is responsible for reading records from SalesForce query result.
 * It represents an adapter between the SalesForce query result and the Sellerio internal result set.
 * <p>
 * Reading relationship queries is currently not supported.
 * Example:
 * <code>
 * SELECT AccountId, Account.Number, Account.BillingCity, (SELECT Child_1.*, Child_1.Subchild.* FROM Account.Children) FROM Account
 * </code>
 * The Parent-to-Child Relationship columns need to be replaced with simple column names.
 * <code>
 * SELECT AccountId, Account.Number, Account.BillingCity FROM Account
 * </code>
 */
public class SalesForceResultSet implements IResultSet, IRSMetaData {
  
  /**
   * Set only on the non-count path; next() uses it to call queryMore, and the count path returns
   * before reaching that call.
   */
  private SalesForceConnection connection;

  QueryResult queryResult;

  /**
   * Zero-based position in the current batch's records; it starts at -1 so the first next() lands
   * on 0, and it is reset to 0 after each queryMore.
   */
  int cursor;

  private boolean isClosed = false;
  private boolean isCountQuery = false;
  private boolean isCountQueryDone = false;
  /**
   * Maps each column alias to its zero-based column position, for example "Account.BillingCity" to
   * 2; it is built only for non-count queries.
   */
  private HashMap indexMap;
  private String[] columnNames;
  private String[] columnAliases;
  private String[] tableNames;
  private int[] columnTypes;
  private Object[] currentRow;

  /**
   * Constructor.
   * @param connection
   * @param query
   * @throws Exception
   */
  public SalesForceResultSet(SalesForceConnection connection, String query) throws Exception {
    // Count queries expose one INTEGER column named qbCount; next() fills it with the result size
    // once.
    if (SalesForceQueryParser.isCountQuery(query)) {
      queryResult = connection.getBinding().query(query);
      columnNames = new String[]{"qbCount"};
      columnAliases = new String[]{"qbCount"};
      tableNames = new String[]{SalesForceQueryParser.getDefaultTableName(query)};
      columnTypes = new int[]{Types.INTEGER};
      currentRow = new Object[1];
      isCountQuery = true;
    } else {
      SalesForceQueryParser.checkForNestedSelects(query);
      // The rewritten text is both sent and parsed for columns, so the aliases describe the query
      // as it was executed.
      query = SalesForceQueryParser.addAggregationAliases(query);
      this.connection = connection;
      String defaultTableName = SalesForceQueryParser.getDefaultTableName(query);
      
      queryResult = connection.getBinding().query(query);
      String[][] nameAndAliases = SalesForceQueryParser.getColumnNamesAndAliases(query);
      columnNames = nameAndAliases[0];
      columnAliases = nameAndAliases[1];
      indexMap = new HashMap<String, Integer>(columnNames.length);
      
      tableNames = new String[columnNames.length];
      columnTypes = new int[columnNames.length];
      for (int i = 0; i < columnNames.length; i++) {
        // A type of -1 from the connection marks a column that getDataTypesForAggregatedColumns
        // fills in below.
        tableNames[i] = connection.getRealTableName(defaultTableName, columnNames[i]);
        columnTypes[i] = connection.getColumnDataType(tableNames[i], columnNames[i]);
        indexMap.put(columnAliases[i], i);
      }
      cursor = -1;
      currentRow = new Object[columnNames.length];
  
      // This needs queryResult and columnTypes to be already set, because it reads the first batch
      // of records.
      getDataTypesForAggregatedColumns();
    }
  }
  
  public SalesForceResultSet(SalesForceQueryFileInfo sfQueryInfo) throws Exception {
    this(sfQueryInfo.getSalesForceConnection(), sfQueryInfo.getQueryWithParameters());
  }
  
  public ColData[] getColData() throws Exception {
    return ColData.getColData(this);
  }

  public ColData[] getColData(int startIndex, int displayRow) throws Exception {
    return ColData.getColData(this, startIndex, displayRow);
  }

  /* (non-Javadoc)
   * @see sellerio.reportdesigner.util.IResultSet#close()
   */
  public void close() throws Exception {
    isClosed = true;
    queryResult = null;
  }

  /* (non-Javadoc)
   * @see sellerio.reportdesigner.util.IResultSet#getMetaData()
   */
  public IRSMetaData getMetaData() throws Exception {
    return this;
  }

  /* (non-Javadoc)
   * @see sellerio.reportdesigner.util.IResultSet#next()
   */
  public boolean next() throws Exception {
    if (isClosed)
      return false;

    if (isCountQuery) {
      if (isCountQueryDone)
        return false;

      // The row's only value is the result size, and isCountQueryDone limits this path to a single
      // row.
      currentRow[0] = queryResult.getSize();
      isCountQueryDone = true;
      return true;
    }
    
    // Once the cursor passes the last record of the batch, either the query is finished or the
    // next batch replaces queryResult and reading restarts at index 0; after false, later calls
    // keep returning false because isDone stays true.
    cursor++;
    if (cursor >= queryResult.getRecords().length) {
      if (queryResult.isDone())
        return false;
      queryResult = connection.getBinding().queryMore(queryResult.getQueryLocator());
      cursor = 0;
    }
    
    SObject so = queryResult.getRecords()[cursor];
    XmlObject[] elements = getFields(so);
    
    readCurrentRow(elements);
    return true;
  }

  /* (non-Javadoc)
   * @see sellerio.reportdesigner.util.IResultSet#getObject(int)
   */
  public Object getObject(int colNo) throws Exception {
    if (isClosed)
      throw new Exception("The result set is already closed");
    // Column numbers are 1-based, as in JDBC.
    if (colNo <= 0 || colNo > getColumnCount())
      throw new IllegalArgumentException("Invalid column index: " + colNo);
    return currentRow[colNo - 1];
  }

  /* (non-Javadoc)
   * @see sellerio.reportdesigner.util.IRSMetaData#getColumnCount()
   */
  public int getColumnCount() throws Exception {
    return columnNames.length;
  }

  /* (non-Javadoc)
   * @see sellerio.reportdesigner.util.IRSMetaData#getColumnName(int)
   */
  public String getColumnName(int col) throws Exception {
    if (col <= 0 || col > getColumnCount())
      throw new IllegalArgumentException("Invalid column index: " + col);

    // Only the last segment of a dotted alias is returned, for example "Account.BillingCity" gives
    // "BillingCity".
    int lastDot = columnAliases[col - 1].lastIndexOf('.');
    if (lastDot > -1)
      return columnAliases[col - 1].substring(lastDot + 1);
    return columnAliases[col - 1];
  }

  /* (non-Javadoc)
   * @see sellerio.reportdesigner.util.IRSMetaData#getColumnType(int)
   */
  public int getColumnType(int col) throws Exception {
    if (col <= 0 || col > getColumnCount())
      throw new IllegalArgumentException("Invalid column index: " + col);

    return columnTypes[col - 1];
  }

  /* (non-Javadoc)
   * @see sellerio.reportdesigner.util.IRSMetaData#getTableName(int)
   */
  public String getTableName(int col) throws Exception {
    if (col <= 0 || col > getColumnCount())
      throw new IllegalArgumentException("Invalid column index: " + col);

    return tableNames[col - 1];
  }


  /**
   * The fields of a record: its children after the type and the Id that head every sObject.
   */
  private static XmlObject[] getFields(XmlObject record) {
    // Only the first "type" and the first "Id" child are skipped, so a later child with either
    // name is kept as a field; every "fieldsToNull" child is dropped.
    Vector<XmlObject> fields = new Vector<XmlObject>();
    boolean typeSeen = false, idSeen = false;
    Iterator<XmlObject> children = record.getChildren();
    while (children.hasNext()) {
      XmlObject child = children.next();
      String name = child.getName().getLocalPart();
      if (!typeSeen && name.equals("type"))
        typeSeen = true;
      else if (!idSeen && name.equals("Id"))
        idSeen = true;
      else if (!name.equals("fieldsToNull"))
        fields.add(child);
    }
    return fields.toArray(new XmlObject[fields.size()]);
  }

  /**
   * Children typed sObject are flattened with their name as a prefix, a QueryResult child is
   * rejected, and any other child is stored under its own name.
   */
  private void readCurrentRow(XmlObject[] elements) throws Exception {
    // Each record starts from an empty row, so a field it lacks reads as null.
    currentRow = new Object[columnNames.length];
    QName type;
    for (XmlObject element : elements) {
      type = element.getXmlType();
      if (type != null && type.getLocalPart().equalsIgnoreCase("sObject")) {
        processNestedObject(element.getName().getLocalPart(), element);
      } else if (type != null && type.getLocalPart().equalsIgnoreCase("QueryResult")) {
        throw new UnsupportedOperationException("Parent-to-child relationship queries (nested SELECTs) are not supported");
      } else {
        insertToCurrentRow(element.getName().getLocalPart(), element.getValue());
      }
    }
  }

  private void processNestedObject(String parentName, XmlObject parent) throws Exception {
    Iterator<XmlObject> iterator = parent.getChildren();
    XmlObject child;
    QName type;
    while (iterator.hasNext()) {
      child = iterator.next();
      type = child.getXmlType();
      if (type != null) {
        if (type.getLocalPart().equalsIgnoreCase("sObject")) {
          // Paths build up through nesting, so a Name field under Owner under Account is looked up
          // as "Account.Owner.Name".
          processNestedObject(parentName + "." + child.getName().getLocalPart(), child);
        } else if (type.getLocalPart().equalsIgnoreCase("QueryResult")) {
          throw new UnsupportedOperationException("Parent-to-child relationship queries (nested SELECTs) are not supported");
        } else {
          // Inside a related object only untyped leaves, nested sObjects and QueryResult are
          // handled; any other XML type stops the row.
          throw new Exception("Unexpected type: " + type.getLocalPart());
        }
      } else {
        insertToCurrentRow(parentName + "." + child.getName().getLocalPart(), child.getValue());
      }
    }
  }

  private void insertToCurrentRow(String columnName, Object value) {
    // Fields not named in the query are ignored, and columns with no returned field stay null.
    Integer index = (Integer) indexMap.get(columnName);
    if (index != null) {
      // The value is converted to text and then cast to the column's type; for a null value
      // castObject receives null.
      currentRow[index.intValue()] = castObject(value == null ? null : value.toString(), columnTypes[index.intValue()]);
    }
  }

  private Object castObject(String object, int sqlType) {
    try {
      switch (sqlType) {
        case Types.DATE:
          // Dates are parsed as "yyyy-MM-dd" and timestamps in the ISO form ending in Z; when any
          // conversion fails castObject returns null, so the column reads as null instead of
          // raising an error.
          return DataType.createObject(object, DataType.mapType(sqlType), "yyyy-MM-dd");
        case Types.TIMESTAMP:
          return DataType.createObject(object, DataType.mapType(sqlType), "yyyy-MM-dd'T'HH:mm:ss.S'Z'");
        default:
          return DataType.createObject(object, DataType.mapType(sqlType));
      }
    } catch (Exception e) { 
      return null;
    } 
  }
  
  private void getDataTypesForAggregatedColumns() {
    boolean hasColumnWithoutDataType = true;
    // Records of the first batch are scanned until one leaves no unknown column untyped, and field
    // j is paired with column j by position. If the batch is empty, every -1 type stays as it is.
    for (int i = 0; i < queryResult.getRecords().length && hasColumnWithoutDataType; i++) {
      SObject so = queryResult.getRecords()[i];
      XmlObject[] elements = getFields(so);
      // The flag is reset for each record and is set again only when an unknown column's field has
      // no XML type, so a record with fewer fields than columns can end the scan early.
      hasColumnWithoutDataType = false;
      for (int j = 0; j < elements.length; j++) {
        // -1 marks a column whose data type is not yet known
        if (columnTypes[j] == -1) {
          QName type = elements[j].getXmlType();
          if (type != null) {
            columnTypes[j] = SalesForceQueryParser.mapDataType(type.getLocalPart());
          } else {
            hasColumnWithoutDataType = true;
          }
        }
      }
    }
  }

}
