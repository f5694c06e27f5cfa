package sellerio.util;

/**
 * Database information with a parameterized query and its IN parameters.
 */
public interface IQueryFileInfo extends IDatabaseInfo, sellerio.common.util.IQueryFileInfo {
	/** @return the IN parameters of the query, in the order they appear */
	public IQueryInParam[] getInParam();
}
