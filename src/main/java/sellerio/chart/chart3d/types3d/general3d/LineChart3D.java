package sellerio.chart.chart3d.types3d.general3d;

import java.awt.Component;

import sellerio.chart.Chart;
import sellerio.chart.ColData;

/**
 * 3D line chart: each series is a ribbon through its values, laid out as the 3D area chart lays
 * out its points, one series behind the other along z.
 */
public class LineChart3D extends AreaChart3D
{
	public LineChart3D(Component component, ColData[] colData, boolean[] usedColumns)
	{
		// Type 3 goes to AreaChart3D, which lays the points out; only prepareData differs.
		super(component, 3, colData, usedColumns);
	}

	public LineChart3D(Chart _chart)
	{
		super(3, _chart);
	}

	/** Builds a ribbon through the points of each series. */
	@Override
	protected void prepareData(double thick, int zeroAxis)
	{
		// zeroAxis goes unused here: the ribbon is built from the points alone.
		mData.prepare3DLine(space, thick, 30.0 * thickRatio);
	}
}
