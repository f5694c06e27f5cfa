package sellerio.util;

/**
 * An IN parameter of a query, for a query given in code (see SimpleQueryFileInfo).
 */
public class SimpleQueryInParam extends sellerio.reportdesigner.util.SimpleQueryInParam implements IQueryInParam {

	/**
	 * @see sellerio.reportdesigner.util.SimpleQueryInParam#SimpleQueryInParam(String, String, boolean,
	 *      String, String, int, Object, Object)
	 */
	public SimpleQueryInParam(String paramName, String promptName, boolean mapToColumn, String tableName,
			String columnName, int sqlType, Object defaultValue, Object value) {
		// Every argument goes unchanged to the superclass; this class only adds the IQueryInParam
		// type.
		super(paramName, promptName, mapToColumn, tableName, columnName, sqlType, defaultValue, value);
	}
}
