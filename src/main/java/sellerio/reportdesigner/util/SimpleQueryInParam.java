package sellerio.reportdesigner.util;

import sellerio.common.formula.Formula;

/**
 * An IN parameter of a query, for a query given in code (see SimpleQueryFileInfo).
 */
public class SimpleQueryInParam implements IQueryInParam {
	private String paramName;
	private String promptName;
	private boolean mapToColumn;
	/**
	 * mapToFunction has no constructor argument. It starts false and changes only through
	 * setMapToFunction.
	 */
	private boolean mapToFunction;
	private String tableName;
	private String columnName;
	private int sqlType;
	private Object defaultValue;
	/**
	 * defaultSql, sqlSelect, the all option and the two formulas are not set by the constructor;
	 * they start null or false.
	 */
	private String defaultSql;
	private String sqlSelect;
	private boolean allOptionEnabled;
	private String allOptionLabel;
	private Formula defaultValueVariable;
	private Formula valueVariable;
	/**
	 * This is protected so the multi-value subclass can hold its list here. No value is copied on
	 * set or get.
	 */
	protected Object value;

	/**
	 * @param paramName the name of the parameter in the query
	 * @param promptName the prompt shown to the user
	 * @param mapToColumn whether the choices come from a database column
	 * @param tableName the table of that column
	 * @param columnName the column
	 * @param sqlType the java.sql.Types type of the value
	 * @param defaultValue the default value
	 * @param value the current value
	 */
	public SimpleQueryInParam(String paramName, String promptName, boolean mapToColumn, String tableName,
			String columnName, int sqlType, Object defaultValue, Object value) {
		this.paramName = paramName;
		this.promptName = promptName;
		this.mapToColumn = mapToColumn;
		this.tableName = tableName;
		this.columnName = columnName;
		this.sqlType = sqlType;
		this.defaultValue = defaultValue;
		// This goes through setValue, so a subclass's setValue also shapes the first value.
		// SimpleQueryMultiValueInParam relies on this to wrap a single value in a list.
		setValue(value);
	}

	public String getParamName() {
		return paramName;
	}

	public String getPromptName() {
		return promptName;
	}

	public void setPromptName(String promptName) {
		this.promptName = promptName;
	}

	/** True when the parameter maps to a column or to a function. */
	public boolean isMapToColumn() {
		// This is true for either mapping; the two Only getters tell them apart. Setting one flag
		// never clears the other.
		return mapToColumn || mapToFunction;
	}

	public boolean isMapToColumnOnly() {
		return mapToColumn;
	}

	public void setMapToColumn(boolean mapToColumn) {
		this.mapToColumn = mapToColumn;
	}

	public boolean isMapToFunctionOnly() {
		return mapToFunction;
	}

	public void setMapToFunction(boolean mapToFunction) {
		this.mapToFunction = mapToFunction;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public int getSqlType() {
		return sqlType;
	}

	public void setSqlType(int sqlType) {
		this.sqlType = sqlType;
	}

	public Object getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(Object defaultValue) {
		this.defaultValue = defaultValue;
	}

	public String getDefaultSql() {
		return defaultSql;
	}

	public void setDefaultSql(String defaultSql) {
		this.defaultSql = defaultSql;
	}

	/** @return the query that gives the choices of the parameter, or null */
	public String getSqlSelect() {
		return sqlSelect;
	}

	public void setSqlSelect(String sqlSelect) {
		this.sqlSelect = sqlSelect;
	}

	public boolean isAllOptionEnabled() {
		return allOptionEnabled;
	}

	public void setAllOptionEnabled(boolean allOptionEnabled) {
		this.allOptionEnabled = allOptionEnabled;
	}

	public String getAllOptionLabel() {
		return allOptionLabel;
	}

	public void setAllOptionLabel(String allOptionLabel) {
		this.allOptionLabel = allOptionLabel;
	}

	public Formula getDefaultValueVariable() {
		return defaultValueVariable;
	}

	public void setDefaultValueVariable(Formula defaultValueVariable) {
		this.defaultValueVariable = defaultValueVariable;
	}

	public Formula getValueVariable() {
		return valueVariable;
	}

	public void setValueVariable(Formula valueVariable) {
		this.valueVariable = valueVariable;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
