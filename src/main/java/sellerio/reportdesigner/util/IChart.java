package sellerio.reportdesigner.util;

/**
 * A chart of a report, as a chart modifier returns it: the chart API's chart (QbChart).
 */
public interface IChart extends sellerio.common.util.internal.IChart {
}
