package sellerio.chartviewer;

import sellerio.chart.Chart;

/**
 * A component that holds a chart shown by the chart viewer (the chart API's QbChart).
 */
public interface IChartHolder {
	/**
	 * Gives the holder the chart to display.
	 */
	public void setChartHolder(Chart chart);

	public void setViewPanel(ViewPanel viewPanel);
}
