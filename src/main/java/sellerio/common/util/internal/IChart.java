package sellerio.common.util.internal;

import sellerio.chart.Chart;
import sellerio.chart.ColData;

/**
 * A chart of the Chart API as a report embeds it: the report hands it the data of its chart
 * cell (or null, to keep the chart's own data) and draws the chart that comes back.
 */
public interface IChart {
	public Chart setNewData(ColData[] colData) throws Exception;
}
