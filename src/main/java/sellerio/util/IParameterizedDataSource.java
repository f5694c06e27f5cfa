package sellerio.util;

/**
 * A class file data source that takes IN parameters: getParameters gives them, and getResultSet
 * gives the data for their values.
 */
public interface IParameterizedDataSource {
	public IQueryInParam[] getParameters();

	/**
	 * params are the IN parameters, with the values to query for.
	 */
	public IResultSet getResultSet(IQueryInParam[] params);
}
