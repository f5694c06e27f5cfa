/*
 * Builds a parameter page whose parameters come from query input parameters instead of from the
 * parent class. The constructor passes null as the parent's first argument and then replaces
 * params with a set of root query parameters, each linked to the same query file info.
 */
package sellerio.common.param;

import sellerio.common.util.IQueryFileInfo;
import sellerio.common.util.IQueryInParam;

/**
 *  Based off of the class ParameterPage, this class allows you to
 *  do parameter page based off query files.
 *
 */
public class ChartParameterPage
    extends ParameterPage
{
	public ChartParameterPage(IQueryInParam []queryInfo, IQueryFileInfo dbInfo, String servletName, String[] paramPageChartDisplayTypes, String chartLoc, int format, boolean paramPageResetEnabled, int paramPageLayout, String extraFormContent){
		super(null, dbInfo, servletName, paramPageChartDisplayTypes, chartLoc, format, paramPageResetEnabled, paramPageLayout, extraFormContent);
		params = getParameters(queryInfo,dbInfo);
	}
	
	Parameters getParameters(IQueryInParam [] queryInfo, IQueryFileInfo dbInfo)
	{
		ParameterSet result = new ParameterSet();
		for (IQueryInParam element : queryInfo) {
			// Every parameter gets the fixed parent name Main_Report.
			Param param = new RootQueryParam("Main_Report", element);
			param.setQueryFileInfo(dbInfo);
			result.add(param);
		}
		return result;
	}
}
