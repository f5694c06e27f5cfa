package sellerio.datasource.util;

import java.util.Vector;

import sellerio.common.util.IQueryMultiValueInParam;

/**
 * A multi-value IN parameter of a data source. Its value is the list of values.
 */
public class QueryMultiValueInParam extends QueryInParam
		implements sellerio.reportdesigner.util.IQueryMultiValueInParam {

	protected QueryMultiValueInParam(IQueryMultiValueInParam source) {
		// setValues then sets the list from the source, replacing whatever value the super
		// constructor left.
		super(source);
		setValues(source.getValues());
	}

	public static QueryMultiValueInParam valueOf(IQueryMultiValueInParam param) {
		return new QueryMultiValueInParam(param);
	}

	public Vector<Object> getValues() {
		// Unchecked cast: value must be a Vector or null, as setValue and setValues keep it.
		return (Vector<Object>) value;
	}

	public void setValues(Vector<Object> values) {
		this.value = values;
	}

	/** A Vector becomes the list; any other value a list of that one value. */
	public void setValue(Object value) {
		// Null stays null rather than becoming a list that holds null.
		if (value instanceof Vector || value == null) {
			this.value = value;
		} else {
			Vector<Object> v = new Vector<Object>();
			v.add(value);
			this.value = v;
		}
	}
}
