/*
 * Tree node for one query column: the user object holds the alias shown in the tree, while
 * columnName holds a database column name or an expression text. It keeps the table nodes the
 * column draws from, and getColumnListSQL builds a select over those tables. The expression flag
 * decides whether the column text is formatted as a field name or used as written.
 */
package sellerio.querybuilder.designer;

import javax.swing.tree.DefaultMutableTreeNode;

import sellerio.querybuilder.query.QueryBuilder;

/**
 * This extends a treenode and functions to define a column node
 * Does not allow any children
 */
@SuppressWarnings("serial")
public class ColumnTreeNode extends DefaultMutableTreeNode
{
  private TableTreeNode[] tableNodes = null;
  private String columnName = "";
  private boolean is_expression = false;
  private boolean isDataViewExpression = false;
  private String description = null;

  public ColumnTreeNode(Object columnname, TableTreeNode[] tnode)
  {
    // The column object also becomes the user object, so the alias equals the column name until
    // setAlias changes it.
    super(columnname, false);
    columnName = columnname.toString();
    tableNodes = tnode;
  }

  public TableTreeNode[] getTableTreeNodes()
  {
    return tableNodes;
  }

  protected void setTableTreeNodes(TableTreeNode[] tnode)
  {
    tableNodes = tnode;
  }

  public String getColumnName()
  {
    return columnName;
  }

  public void setColumnName(String name)
  {
    columnName = name;
  }

  public String getAlias()
  {
    Object alias = getUserObject();
    if (alias != null)
      return alias.toString();
    return null;
  }

  public void setAlias(String alias)
  {
    setUserObject(alias);
  }

  void setExpression(String expression)
  {
    columnName = expression;
    // Marks the text as an expression so getColumnListSQL uses it without field formatting.
    is_expression = true;
  }

  // Set with either column/alias or expression/alias
  void setDataViewExpression(String expression)
  {
    columnName = expression;
    is_expression = true;
    isDataViewExpression = true;
  }

  public boolean isExpression()
  {
    return is_expression;
  }

  public boolean isDataViewExpression()
  {
    return isDataViewExpression;
  }

  public void setDescription(String des)
  {
    description = des;
  }

  public String getDescription()
  {
    return description;
  }

  public void copy(ColumnTreeNode cNode)
  {
    // Shares the source's table node array rather than copying it.
    setUserObject(cNode.getUserObject());
    tableNodes = cNode.tableNodes;
    columnName = cNode.columnName;
    is_expression = cNode.is_expression;
    isDataViewExpression = cNode.isDataViewExpression;
    description = cNode.description;
  }

  /**
   * Get SQL to return this column's list.
   * <p>
   * The query returned will be of the form <br>
   * select <columnName> from <table0>, <table1 .. ><table(n - 1)>
   */
  public String getColumnListSQL(String productName)
  {
    int productType = QueryBuilder.mapDatabaseType(productName);
    // Table names are joined with ", " after the leading " from ", e.g. tables A and B give " from
    // A, B" with each name formatted for the database type.
    StringBuffer tableList = new StringBuffer(" from ");
    for (int i = 0; i < tableNodes.length; i++)
    {
      if (i != 0)
        tableList.append(", ").append(
          QueryBuilder.formatField(productType, tableNodes[i].getTableName()));
      else
        tableList.append(QueryBuilder.formatField(productType, tableNodes[i]
            .getTableName()));
    }
    // Plain column names go through formatField for the database type, while expression text is
    // used as written.
    if (!isExpression())
      return ("select " + QueryBuilder.formatField(productType, columnName) + 
          tableList.toString());
    return "select " + columnName + tableList.toString();
  }
}
