package sellerio.queryproc.filter;

/**
 * Keeps the rows whose value in a column equals a given value. Numbers are equal when their values
 * are.
 */
public class EqFilter {
	int colIndex;
	Object value;

	/**
	 * @param colIndex the column, numbered from 1
	 * @param value the value to keep
	 */
	public EqFilter(int colIndex, Object value) {
		this.colIndex = colIndex;
		this.value = value;
	}

	public int getColIndex() {
		return colIndex;
	}

	public boolean accept(Object columnValue) {
		// Null matches only null.
		if (value == null || columnValue == null)
			return value == columnValue;
		if (value instanceof Number && columnValue instanceof Number)
			return ((Number) value).doubleValue() == ((Number) columnValue).doubleValue();
		// Other types use equals, so the string "1" does not match Integer 1.
		return value.equals(columnValue);
	}
}
