/*
 * Lays out a 100% stacked column chart, in which each column's stacked parts fill 0 to 100 percent
 * of their absolute total. computeCoord fixes the primary axis to 0..100 and sets up an optional
 * secondary axis. It then builds either one column per category (two-dimensional data) or a group
 * of columns per category, one per series (three-dimensional data). Each segment's percentage and
 * pixel rectangle go back into mData. Tick and grid positions go to a_x, and
 * StackChart2D.computeCoord runs last.
 */
package sellerio.chart.chart2d.types2d.stack2d;

import java.awt.Component;
import java.awt.FontMetrics;

import sellerio.chart.CGraphics;
import sellerio.chart.Chart;
import sellerio.chart.ColData;
import sellerio.chart.Point3D;
import sellerio.chart.StepSize;
import sellerio.chart.chart2d.Overlay2D;
import sellerio.common.util.internal.QbUtil;

public class PercentColChart2D extends StackChart2D
{

	public PercentColChart2D(Component component, ColData colData[])
	{
		super(component, 11, colData);
	}

	public PercentColChart2D(Chart sourceChart)
	{
		super(11, sourceChart);
	}

	/**
	 * Returns without setting any coordinate when notEnoughData reports too little data.
	 */
	@Override
	public void computeCoord(CGraphics g, int xmin, int xmax, int ymin, int ymax)
	{
		if(notEnoughData())
			return;
		minvalue = 0.0D;
		maxvalue = 100D;
		FontMetrics fm = g.getFontMetrics(QbUtil.resizeViewerFont(a_y.font, mData.chart.isAdjustFont()));
		// Number of y steps that fit when each label takes twice the font's line height; for 300
		// pixels and a 15-pixel line this is 10.
		int fstep = (int)((double)(ymax - ymin) / (2D * (double)(fm.getMaxAscent() + fm.getMaxDescent())));
		StepSize ystep = null;
		StepSize ystep2 = null;
		// Swapping puts the percent axis at xmax and the secondary axis at xmin; otherwise they
		// are the other way round. Swapping only applies when a secondary value column exists.
		boolean doSwapAxis = isSwapAxis && subvalueCol >= 0;
		if(doSwapAxis)
		{
			ystep = new StepSize(a_y, ymax, ymin, maxvalue, minvalue, fstep, getCoorddec(nCol), false, true);
			// Unless zoomed with a zoom option other than -1, the baseline is pinned to the pixel
			// of zero.
			if(!checkZoomStatus() || getZoomOption() == -1)
				ystep.zeroAxis = ystep.interpolatePixel(0.0D);
			a_y.setAxisGridY(ystep, xmax, xmin, xmax, colData[nCol], axisThickness);
			findMinMaxVal2();
			ystep2 = new StepSize(a_s, ymax, ymin, maxvalue2, minvalue2, fstep, getSubVdec(), false, true);
			a_s.setAxisGridY(ystep2, xmin, xmin, xmax, colData[subvalueCol], axisThickness);
		} else
		{
			ystep = new StepSize(a_y, ymax, ymin, maxvalue, minvalue, fstep, getCoorddec(nCol), false, true);
			if(!checkZoomStatus() || getZoomOption() == -1)
				ystep.zeroAxis = ystep.interpolatePixel(0.0D);
			a_y.setAxisGridY(ystep, xmin, xmin, xmax, colData[nCol], axisThickness);
			if(subvalueCol >= 0)
			{
				findMinMaxVal2();
				ystep2 = new StepSize(a_s, ymax, ymin, maxvalue2, minvalue2, fstep, getSubVdec(), false, true);
				a_s.setAxisGridY(ystep2, xmax, xmin, xmax, colData[subvalueCol], axisThickness);
			}
		}
		// Categories come from the second-to-last dimension: index 0 for two-dimensional data,
		// index 1 for three-dimensional.
		int noCategory = mDataLen[dataDim - 2];
		int loc[] = new int[dataDim];
		Point3D coord[] = new Point3D[noCategory];
		boolean zoomXDir = isXZoomed && (getZoomOption() == 0 || getZoomOption() == 2);
		double maxColWidth = (double)(xmax - xmin) * getMaxBarWidthRatioToPlotArea();
		int colfield;
		if(dataDim == 2)
		{
			// Each category gets one column plus an equal gap, so 400 pixels over 4 categories
			// gives delta 50 and the first column starts 25 in.
			double delta = (double)(xmax - xmin) / ((double)noCategory * 2D);
			double lastx = (double)xmin + delta / 2D;
			if(delta > maxColWidth)
			{
				// When columns must be narrower than delta, the run of narrowed columns is
				// centred: with delta 50, maxColWidth 30 and 4 categories the start is xmin + 95,
				// and the last column ends 95 pixels before xmax.
				lastx = (double)xmin + (maxColWidth + (delta - maxColWidth) * 2D * (double)noCategory) / 2D;
				delta = maxColWidth;
			}
			for(int category = 0; category < noCategory; category++)
			{
				double nextx = lastx + delta;
				loc[0] = category;
				double totalsum = 0.0D;
				double sum1 = 0.0D;
				int lasty = ystep.zeroAxis;
				// total of absolute values, used as 100%
				for(int series = 0; series < mDataLen[1]; series++)
				{
					loc[1] = series;
					double t;
					if((t = mData.getValue(loc)) < 0.0D)
						t = -t;
					totalsum += t;
				}

				int midx = (int)((lastx + nextx) / 2D);
				for(int series = 0; series < mDataLen[1]; series++)
				{
					loc[1] = series;
					double t;
					if((t = mData.getValue(loc)) < 0.0D)
						t = -t;
					sum1 += t;
					// Segment tops accumulate absolute values, so values 3, -1 and 4 (total 8)
					// stack to 37.5, 50 and 100 percent; a zero total keeps every segment at the
					// baseline.
					int currenty = ystep.interpolatePixel(totalsum == 0.0D ? 0.0D : ((sum1 * 100D) / totalsum) * flashRatio);
					// The stored percentage is the segment's own share, 12.5 for the -1 above, not
					// the running total.
					mData.setPercentage(loc, (float)(totalsum == 0.0D ? 0.0D : (100D * t) / totalsum));
					mData.setAreaCoord((int)lastx, (int)nextx, currenty, lasty, loc);
					if(ystep2 != null && getComboType() != COMBO_OVERLAY)
						mData2.setPointCoord(midx, ystep2.interpolatePixel(mData2.getValue(loc) * flashRatio), loc);
					lasty = currenty;
				}

				if(ystep2 != null && getComboType() != COMBO_OVERLAY)
					mData2.multiData[category].point.automatic = true;
				// A tick that zooming moves outside the plot width is parked at x = -100.
				if(zoomXDir)
				{
					midx = calculateZoomedX(midx);
					if(midx < chartxorigin || midx > chartxorigin + chartwidth)
						midx = -100;
				}
				coord[category] = new Point3D(midx, ystep.zeroAxis, 0);
				// Skips the gap so the next column starts one delta after this one ends.
				lastx = nextx + delta;
			}

		} else
		{
			int noSeries = mDataLen[0];
			// Each category holds noSeries columns plus one gap column, so 600 pixels, 3
			// categories and 3 series give delta 50 and groups 200 wide.
			double delta = (double)(xmax - xmin) / ((double)noCategory * (double)(1 + noSeries));
			double lastx = (double)xmin + delta / 2D;
			if(delta > maxColWidth)
			{
				lastx = (double)xmin + (maxColWidth + (delta - maxColWidth) * (double)(1 + noSeries) * (double)noCategory) / 2D;
				delta = maxColWidth;
			}
			double groupWidth = (double)(1 + noSeries) * delta;
			// In that example the first group's columns span xmin+25 to xmin+175, so firstMid is
			// xmin+100 and category 1's tick lands at xmin+300.
			double firstMid = lastx - delta / 2D + groupWidth / 2D;
			for(int category = 0; category < noCategory; category++)
			{
				loc[1] = category;
				for(int series = 0; series < noSeries; series++)
				{
					loc[0] = series;
					double nextx = lastx + delta;
					int lasty = ystep.zeroAxis;
					double totalsum = 0.0D;
					double sum1 = 0.0D;
					int midx = (int)(lastx + nextx) / 2;
					for(int stack = 0; stack < mDataLen[2]; stack++)
					{
						loc[2] = stack;
						double t;
						if((t = mData.getValue(loc) * flashRatio) < 0.0D)
							t = -t;
						totalsum += t;
					}

					for(int stack = 0; stack < mDataLen[2]; stack++)
					{
						loc[2] = stack;
						double t;
						if((t = mData.getValue(loc) * flashRatio) < 0.0D)
							t = -t;
						sum1 += t;
						// Values are scaled by flashRatio before summing here, so while flashRatio
						// is above zero it cancels out of the stored share.
						mData.setPercentage(loc, (float)(totalsum == 0.0D ? 0.0D : ((t * 100D) / totalsum)));
						int currenty = ystep.interpolatePixel(totalsum == 0.0D ? 0.0D : ((sum1 * 100D) / totalsum) * flashRatio);
						mData.setAreaCoord((int)lastx, (int)nextx, currenty, lasty, loc);
						if(ystep2 != null && getComboType() != COMBO_OVERLAY)
							mData2.setPointCoord(midx, ystep2.interpolatePixel(mData2.getValue(loc) * flashRatio), loc);
						lasty = currenty;
					}

					lastx = nextx;
				}

				// After a group, one extra delta leaves the gap before the next category.
				lastx += delta;
				// Tick position is the centre of the group slot, worked out from the first group's
				// start rather than from the running lastx.
				int groupMid = (int)((double)category * groupWidth + firstMid);
				if(zoomXDir)
				{
					groupMid = calculateZoomedX(groupMid);
					if(groupMid < chartxorigin || groupMid > chartxorigin + chartwidth)
						groupMid = -100;
				}
				coord[category] = new Point3D(groupMid, ystep.zeroAxis, 0);
			}

		}
		// For an overlay combo the secondary series is laid out by Overlay2D against both axes
		// instead of per segment in the loops above.
		if(ystep2 != null && getComboType() == COMBO_OVERLAY && getComboSeries() >= 0)
			Overlay2D.computeChart(this, mData2.chart.dataDim, mData2.chart.mDataLen, mData2, ystep, ystep2, xmin, xmax);
		colfield = mDataMap[dataDim - 2];
		a_x.set(xmin, ystep.zeroAxis, xmax, ystep.zeroAxis, axisThickness, colData[colfield].getFieldName(), coord, ystep.zeroAxis == ymax, colData[colfield]);
		// Aligned grid lines go through each tick; otherwise noCategory - 1 lines sit midway
		// between neighbouring ticks.
		if(isGridAlignedWithTicker())
		{
			Point3D coord2[] = new Point3D[coord.length];
			for(int idx = 0; idx < coord2.length; idx++)
				coord2[idx] = new Point3D(coord[idx].x, ymin, 0);

			a_x.grid.set(coord2, ymin, ymax);
		} else
		{
			// grid lines between neighbouring categories
			Point3D coord2[] = new Point3D[noCategory - 1];
			for(int idx = 0; idx < coord2.length; idx++)
				coord2[idx] = new Point3D((coord[idx].x + coord[idx + 1].x) / 2, ymin, 0);

			a_x.grid.set(coord2, ymin, ymax);
		}
		syncColor();
		prepareLabel();
		// The base class is called only after all segment, tick and grid coordinates are set.
		super.computeCoord(g, xmin, xmax, ymin, ymax);
	}
}
