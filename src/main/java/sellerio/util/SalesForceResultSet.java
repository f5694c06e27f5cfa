/*
 * Adapts the report designer's Salesforce result set to the chart's IResultSet and IRSMetaData,
 * passing each constructor straight to the superclass.
 */
package sellerio.util;

import sellerio.common.paramquery.SalesForceQueryFileInfo;
import sellerio.common.util.internal.SalesForceConnection;

/**
 * Reads the records of a Salesforce query, for a chart.
 *
 * @see sellerio.reportdesigner.util.SalesForceResultSet
 */
public class SalesForceResultSet extends sellerio.reportdesigner.util.SalesForceResultSet
		implements IResultSet, IRSMetaData {

	public SalesForceResultSet(SalesForceConnection connection, String query) throws Exception {
		super(connection, query);
	}

	public SalesForceResultSet(SalesForceQueryFileInfo sfQueryInfo) throws Exception {
		super(sfQueryInfo);
	}

	/**
	 * Returns this same object, since the class implements IRSMetaData and so serves as its own
	 * metadata.
	 */
	public SalesForceResultSet getMetaData() throws Exception {
		return this;
	}
}
