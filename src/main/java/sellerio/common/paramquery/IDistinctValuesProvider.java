package sellerio.common.paramquery;

import java.util.Vector;

/**
* An interface which returns distinct values.
*/

public interface IDistinctValuesProvider {
	
/**
*Get distinct values list
*@param tableName table name
*@param colName column name
*@param sqlType sql type
*@return distinct values
*/

	Vector getDistinctValues(String tableName, String colName, int sqlType);

/**
*Get distinct values list
*@param tableName table name
*@param colName column name
*@return distinct values
*/
	Vector getDistinctValues(String tableName, String colName);
	
	/**
*get first value, this value will be shown originally in the choice
*@param tableName table name
*@param colName column name
*@return first value, which will be shown originally
*/
	Object getFirstValue(String tableName, String colName);
	
}
