package sellerio.common.util;

/**
 * An IN parameter of a query: its name, the prompt shown to the user, the column it may map to,
 * its SQL type, and its default and current values.
 */
public interface IQueryInParam {
	public String getParamName();

	public String getPromptName();

	public void setPromptName(String promptName);

	/**
	 * When true, the table and column name give the column the parameter maps to.
	 */
	public boolean isMapToColumn();

	public void setMapToColumn(boolean mapToColumn);

	public String getTableName();

	public void setTableName(String tableName);

	public String getColumnName();

	public void setColumnName(String columnName);

	/** @return the java.sql.Types type of the value */
	public int getSqlType();

	public void setSqlType(int sqlType);

	/**
	 * A fixed default; getDefaultSql gives a query for one instead.
	 */
	public Object getDefaultValue();

	public void setDefaultValue(Object defaultValue);

	/** @return the query that gives the default value, or null */
	public String getDefaultSql();

	public void setDefaultSql(String defaultSql);

	public Object getValue();

	public void setValue(Object value);
}
