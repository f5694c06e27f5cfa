/*
 * Implementers receive a Chart and a ViewPanel through these two setters.
 */
package sellerio.chartviewer.swing;

import sellerio.chart.Chart;

public interface IChartHolder {
	public void setChartHolder(Chart v);
	public void setViewPanel(ViewPanel v);
}
