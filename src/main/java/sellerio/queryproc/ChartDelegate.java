package sellerio.queryproc;

/**
 * The query processor factory of the chart and of the chart server. The category column is
 * grouped by its text, the only category processor there is.
 */
public class ChartDelegate implements IQueryProcFactory {

	public IQueryProc createQueryProc(int sqlType, boolean useObjectBuffer) {
		// sqlType is not used, so numeric and date categories are grouped by their text as well.
		return new StringQueryProc(useObjectBuffer);
	}
}
