package sellerio.reportdesigner.util;

import java.util.Hashtable;
import java.util.Properties;

import sellerio.common.paramquery.SalesForceQueryFileInfo;
import sellerio.common.util.internal.XMLFileQueryInfo;

/**
 * The data input of a report: where its data comes from, and new data for it.
 */
public interface IInputData {
	/** @return the database information, or null when the data does not come from a database */
	public IDatabaseInfo getDatabaseInfo();

	public void setDatabaseInfo(sellerio.common.util.IDatabaseInfo dbinfo) throws Exception;

	/**
	 * The overloads add flags in this order: setNewData, then sorteddata.
	 */
	public void setDatabaseInfo(sellerio.common.util.IDatabaseInfo dbinfo, boolean setNewData) throws Exception;

	public void setDatabaseInfo(sellerio.common.util.IDatabaseInfo dbinfo, boolean setNewData, boolean sorteddata)
			throws Exception;

	/**
	 * Takes the same arguments as the three-flag setDatabaseInfo, for a connection looked up
	 * through JNDI.
	 */
	public void setJNDIDatabaseInfo(sellerio.common.util.IDatabaseInfo dbinfo, boolean setNewData, boolean sorteddata)
			throws Exception;

	/** @return the text data file, or null */
	public String getDataFile();

	/** @return the XML data file, or null */
	public String getXMLFile();

	/** @return the class file data source, or null */
	public String getClassFile();

	public XMLFileQueryInfo getXMLFileQueryInfo();

	public SalesForceQueryFileInfo getSalesForceQueryInfo();

	/**
	 * Sets the server URL and session ID for the report's Salesforce query.
	 */
	public void setAllSalesForceInfo(String serverUrl, String sessionId) throws Exception;

	/**
	 * Gives the report new data from a result set, in place of reading its source.
	 */
	public void setData(IResultSet rs) throws Exception;

	/**
	 * Replaces the database of the report, its sub-reports, drill-downs and charts: the map is keyed
	 * by the URL to replace, each value holding the new URL, DRIVER, USERNAME and PASSWORD.
	 */
	public void replaceAllDatabaseInfo(Hashtable<String, Properties> databaseMap, Properties defaultVals,
			boolean setNewData) throws Exception;

	/** Renames the columns of the report's queries as the list says. */
	public void replaceColumns(ReplaceColumnInfoList colList) throws Exception;
}
