package sellerio.common.paramquery;

/**
* An interface which returns default value from database server.
*/

public interface ISupportsDefaultSql {
/**
*return a default Object value from database server
*@param info a query file info which needs default value
*@return a default Object value from database server
*/
	public Object getDefaultValue(QueryFileInfo info);
}
