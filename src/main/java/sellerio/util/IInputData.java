package sellerio.util;

import sellerio.common.paramquery.SalesForceQueryFileInfo;

/**
 * The data input of a chart: where its data comes from, and new data for it.
 */
public interface IInputData {
	/** @return the database information, or null when the data does not come from a database */
	public IDatabaseInfo getDatabaseInfo();

	/** Reads the chart's data from the database, replacing the data when useNewData is set. */
	public void setDatabaseInfo(IDatabaseInfo dbinfo, boolean useNewData) throws Exception;

	/** Takes the chart's data from a result set, reloading the chart when reloadData is set. */
	public void setData(IResultSet rs, boolean reloadData) throws Exception;

	/** @return the Salesforce query, or null when the data does not come from Salesforce */
	public SalesForceQueryFileInfo getSalesForceQueryInfo();
}
