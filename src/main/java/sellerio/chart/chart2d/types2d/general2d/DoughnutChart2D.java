/*
 * Builds a doughnut chart by passing type code 20 to the PieChart2D constructors, so layout and
 * drawing come from PieChart2D.
 */
package sellerio.chart.chart2d.types2d.general2d;

import java.awt.Component;

import sellerio.chart.Chart;
import sellerio.chart.ColData;
import sellerio.chart.IPieChart;
import sellerio.chart.PieChart;

// no computeCoord -- depending on PieChart2D
public class DoughnutChart2D extends PieChart2D implements IPieChart {

// =============================
//  Constructor
// =============================

	public DoughnutChart2D(Component window, ColData[] _colData, boolean[] mdataMap) {
		super(window, 20, _colData, mdataMap);
	}

	public DoughnutChart2D(Chart _chart) {
		super(20, _chart);
	}

	/**
	 * Exposes the inherited pieChart field through the IPieChart interface.
	 */
	public PieChart getPieChart() {
		return pieChart;
	}
}
