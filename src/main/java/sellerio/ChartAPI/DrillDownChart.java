package sellerio.ChartAPI;

import sellerio.chart.Chart;

/**
 * A chart of the drill-down tree of a QbChart (see QbChart.createDrillDownChart and
 * getDrillDownChart): a chart that is shown for one data point of its parent chart.
 */
public class DrillDownChart extends QbChart {

	public DrillDownChart() {
		super();
	}

	public DrillDownChart(Chart chart) {
		// The chart is taken over in the same way as a QbChart takes one.
		super(chart);
	}
}
