package sellerio.common.util;

import java.util.Vector;

/**
 * An IN parameter that takes a list of values.
 */
public interface IQueryMultiValueInParam extends IQueryInParam {
	/**
	 * The list of values, where a single-value parameter uses getValue.
	 */
	public Vector<Object> getValues();

	public void setValues(Vector<Object> values);
}
