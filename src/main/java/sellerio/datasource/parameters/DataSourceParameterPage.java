package sellerio.datasource.parameters;

import sellerio.common.param.ParameterPage;
import sellerio.common.param.Parameters;
import sellerio.common.util.IQueryFileInfo;

/**
 * The parameter page of a parameterized data source: its parameters in prompt sequence, with the
 * same layout and reset button as the page of a report.
 */
public class DataSourceParameterPage extends ParameterPage {

	public DataSourceParameterPage(Parameters params, IQueryFileInfo dbInfo, String servletName,
			String[] paramPageExportFormats) {
		// Every data source page uses the vertical table layout; only the parameters, query info,
		// servlet and export formats vary.
		super(params, dbInfo, servletName, paramPageExportFormats, null, -1, true, TABLE_LAYOUT_VERTICAL, "");
	}
}
