package sellerio.reportdesigner.ReportAPI;

import sellerio.ChartAPI.QbChart;
import sellerio.chart.Chart;

/**
 * A chart of a report cell, given as the report holds it, that the report API changes (a
 * ChartModifier sets its data source) and hands back to the report to draw.
 */
public class ChartObject extends QbChart {

	/** @param chartInfo the chart (a sellerio.chart.Chart) that the report cell holds */
	public ChartObject(Object chartInfo) {
		// Throws ClassCastException when chartInfo is not a sellerio.chart.Chart.
		super((Chart) chartInfo);
	}
}
