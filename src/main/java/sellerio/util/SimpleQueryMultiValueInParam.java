package sellerio.util;

import java.util.Vector;

/**
 * An IN parameter that takes a list of values, for a query given in code. Its value is the list.
 */
public class SimpleQueryMultiValueInParam extends sellerio.reportdesigner.util.SimpleQueryMultiValueInParam
		implements IQueryMultiValueInParam {

	/**
	 * @see sellerio.reportdesigner.util.SimpleQueryMultiValueInParam#SimpleQueryMultiValueInParam(String,
	 *      String, boolean, String, String, int, Object, Vector)
	 */
	public SimpleQueryMultiValueInParam(String paramName, String promptName, boolean mapToColumn,
			String tableName, String columnName, int sqlType, Object defaultValue, Vector values) {
		// values goes to the superclass as the list; this class only adds the
		// IQueryMultiValueInParam type.
		super(paramName, promptName, mapToColumn, tableName, columnName, sqlType, defaultValue, values);
	}
}
