/*
 * Holds one column's table name, column name, SQL type code and type name, read-only after
 * construction. Columns are ordered by column name alone so lists of them can be sorted.
 */
package sellerio.querybuilder.query;

@SuppressWarnings("rawtypes")
public class ColumnInfo implements Comparable {

	private String tableName;
	private String columnName;
	private int sqlType;
	private String typeName;

	public ColumnInfo(String tblName, String columnName, int type, String typeName) {
		tableName = tblName;
		this.columnName = columnName;
		this.sqlType = type;
		this.typeName = typeName;
	}

	/**
	 * @return the tableName
	 */
	public String getTableName() {
		return tableName;
	}

	/**
	 * @return the columnName
	 */
	public String getColumnName() {
		return columnName;
	}

	/**
	 * @return the sqlType
	 */
	public int getSQLType() {
		return sqlType;
	}

	public String getTypeName() {
		return typeName;
	}

	@Override
	public int compareTo(Object obj) {
		// Table names are ignored, so same-named columns from different tables compare as equal. A
		// null argument gives -1, and a null column name sorts after any non-null one.
		if (obj == null)
			return -1;
		// An argument that is not a ColumnInfo throws ClassCastException here.
		ColumnInfo colInfo = (ColumnInfo) obj;
		String cname = colInfo.getColumnName();
		if (columnName == null && cname == null)
			return 0;
		if (columnName == null)
			return 1;
		if (cname == null)
			return -1;
		return columnName.compareTo(colInfo.getColumnName());
	}

}
