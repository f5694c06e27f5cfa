package sellerio.common.paramquery;

import sellerio.common.util.IQueryInParam;
import sellerio.common.util.internal.DBInfoBasic;
import sellerio.common.util.internal.XMLFileQueryInfo;

/**
 * Extracts a paramquery's information from XMLFileQueryInfo object.
 * For more details description of query file structure, see {@link QueryFileInfo}.
 * 
 */
public class QueryXMLFileInfo extends QueryFileInfo {

	/**
	 * Keeps an XMLFileQueryInfo request which is used to extract parameter query's information.
	 */
	private XMLFileQueryInfo queryInfo = null;

	/**
	 * Constructs QueryXMLFileInfo object backed by queryInfo.
	 * @param queryInfo The XMLFileQueryInfo request which is used to extract parameter query's information.
	 */
	public QueryXMLFileInfo(XMLFileQueryInfo queryInfo) {
		// The parent is built with placeholder database info, because the in-parameter set is
		// taken from queryInfo instead.
		super(null, -1, new DBInfoBasic("", "", "", "", ""), null);
		this.queryInfo = queryInfo;
	}

	/**
	 * Returns the XMLFileQueryInfo used to extract the details of this query file  
	 * @return The XMLFileQueryInfo used to extract the details of this query file.
	 */
	public XMLFileQueryInfo getXMLFileQueryInfo() {
		return queryInfo;
	}

	/**
	 * Gets the InSet of this query file 
	 * @return The InSet of the query file.
	 */
	public QueryInParamSet getInSet() {
		// The in-parameter set is re-fetched on every call, so changes in queryInfo are picked up.
		// When queryInfo is null, the last cached inSet is returned.
		if (queryInfo != null)
			inSet = queryInfo.getInSet();
		return inSet;
	}

	/**
	 * Refreshes the InSet and returns the in-parameters of this query file.
	 */
	public IQueryInParam[] getInParam() {
		// The set is refreshed before delegating, because the parent reads the inSet field
		// directly.
		getInSet();
		return super.getInParam();
	}

	/**
	 * Get a list of list of inParam sorted by prompt sequence.
	 */
	public IQueryInParam[][] getParameterInPromptSequence() {
		// The refresh must come first here too, or the parent would sort parameters from a stale
		// set.
		getInSet();
		return super.getParameterInPromptSequence();
	}
}
