package sellerio.reportdesigner.util;

import java.util.Vector;

/**
 * An IN parameter that takes a list of values, for a query given in code. Its value is the list.
 */
public class SimpleQueryMultiValueInParam extends SimpleQueryInParam implements IQueryMultiValueInParam {

	/**
	 * @param values the current values
	 * @see SimpleQueryInParam#SimpleQueryInParam(String, String, boolean, String, String, int, Object,
	 *      Object)
	 */
	public SimpleQueryMultiValueInParam(String paramName, String promptName, boolean mapToColumn,
			String tableName, String columnName, int sqlType, Object defaultValue, Vector values) {
		super(paramName, promptName, mapToColumn, tableName, columnName, sqlType, defaultValue, values);
	}

	public Vector<Object> getValues() {
		// Unchecked cast. After setValue or setValues the value is a Vector or null, so this
		// returns null when no value is set.
		return (Vector<Object>) value;
	}

	public void setValues(Vector<Object> values) {
		this.value = values;
	}

	/** A Vector becomes the list; any other value a list of that one value. */
	public void setValue(Object value) {
		// Null stays null rather than becoming a list that holds null. A Vector is kept as it is,
		// uncopied; "A" becomes a one-element list [A].
		if (value instanceof Vector || value == null) {
			this.value = value;
		} else {
			Vector<Object> v = new Vector<Object>();
			v.add(value);
			this.value = v;
		}
	}
}
