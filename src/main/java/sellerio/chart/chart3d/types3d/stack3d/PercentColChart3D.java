package sellerio.chart.chart3d.types3d.stack3d;

import java.awt.Component;

import sellerio.chart.Chart;
import sellerio.chart.ColData;

/**
 * 3D column chart in which each stack is scaled to 100%: an item stands for its share of the
 * total of its stack, negative values counted by their size, so the value axis runs from 0 to 100.
 */
public class PercentColChart3D extends StackColChart3D
{
	public PercentColChart3D(Component owner, ColData[] colData, boolean[] usedColumns)
	{
		super(owner, 11, colData, usedColumns);
	}

	public PercentColChart3D(Chart chart) {
		super(11, chart);
	}

	/** The percent scale is fixed, so the data is not scanned for its range. */
	@Override
	public void findMinMaxSum() {
		maxvalue = 100D;
		minvalue = 0D;
	}

	/** The share of the item in the total of its stack, in percent, which its label shows too. */
	@Override
	protected double stackValue(int[] location) {
		// A copy, so the caller's location is kept while the loop walks the stack.
		int[] loc = location.clone();
		int last = loc.length - 1;
		double total = 0;
		// The total counts sizes: 30 and -10 total 40, so -10 has a share of 25.
		for (int k = 0; k < mDataLen[last]; k++) {
			loc[last] = k;
			total += Math.abs(mData.getValue(loc));
		}
		// A stack that is all zero gives shares of 0 instead of dividing by zero.
		double share = total == 0 ? 0 : 100D * Math.abs(mData.getValue(location)) / total;
		mData.setPercentage(location, (float) share);
		return share;
	}
}
