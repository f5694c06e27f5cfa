package sellerio.common.param;

import sellerio.common.paramquery.QueryFileInfo;
import sellerio.common.paramquery.QueryInParam;
import sellerio.reportdesigner.report.Parameter;

public class QueryParam extends AbstractParam {

	/**
	 * 
	 * @param parent with parent can have multiple parameters with same name in one parameter page
	 * @param parameter 
	 */
	public QueryParam(String parent, Parameter parameter){
		super(parent, parameter);
	}

	/**
	 * Query parameters are never formula parameters, so the name table can hold a query and a
	 * formula parameter with the same name and parent side by side.
	 */
	public boolean isFormulaParam() {
		return false;
	}
	
	/**
	 * Looks the parameter up by name() in the query file's input set; returns null when the query
	 * info is absent or not a QueryFileInfo, or no name matches.
	 */
	public QueryInParam findParam() {
		if (getQueryFileInfo() != null && getQueryFileInfo() instanceof QueryFileInfo) {
			QueryInParam[] qs = ((QueryFileInfo)getQueryFileInfo()).getInSet().getParameter();
			for (QueryInParam q : qs) {
				if (q.getParamName().equals(name())) {
					return q;
				}
			}
		}
		return null;
	}
}
