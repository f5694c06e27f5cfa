package sellerio.reportdesigner.util;

import sellerio.common.util.internal.IChart;

/**
 * Changes a chart of a report (its data source, for one) before the report draws it.
 */
public interface IChartModifier {

	/**
	 * @param chartInfo the chart as the report holds it
	 * @return the changed chart
	 */
	public IChart modifyChart(Object chartInfo);
}
