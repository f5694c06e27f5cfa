package sellerio.util;

/**
 * An object that renders a chart; the chart keeps it for its callers (QbChart.setChartGraphics /
 * getChartGraphics).
 */
public interface IChartGraphics {
}
