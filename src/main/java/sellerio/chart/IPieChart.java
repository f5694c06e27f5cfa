package sellerio.chart;

/**
 * A circular chart (pie or doughnut, 2D or 3D) that keeps its slices, labels and layout in a
 * PieChart.
 */
public interface IPieChart {

	PieChart getPieChart();

	void copyAttributes(IPieChart pieChart);

	void transformPoint(Point3D point);

	void resetHiddenSurface();
}
