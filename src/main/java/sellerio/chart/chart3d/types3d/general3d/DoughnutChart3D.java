package sellerio.chart.chart3d.types3d.general3d;

import java.awt.Component;

import sellerio.chart.Chart;
import sellerio.chart.ColData;
import sellerio.chart.IPieChart;
import sellerio.chart.PieChart;

/**
 * 3D doughnut chart: a pie chart of type 20 whose slices are built as rings.
 */
public class DoughnutChart3D extends PieChart3D implements IPieChart {

	public DoughnutChart3D(Component component, ColData[] colData, boolean[] usedColumns) {
		super(component, 20, colData, usedColumns);
	}

	public DoughnutChart3D(Chart _chart) {
		super(20, _chart);
	}

	/**
	 * The pie chart held by PieChart3D, which holds the rings.
	 */
	public PieChart getPieChart() {
		return pieChart;
	}
}
