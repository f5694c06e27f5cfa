/*
 * Lays out a stacked 3D area chart in a scene 1000 units high whose width keeps the plot's aspect.
 * computeCoord adds up the items of each category into running totals, turns each total into a
 * point on the value scale, and records the category ticks and, with three dimensions, the series
 * ticks along z. It then builds the walls, axis grids and tickers in the shared space and prepares
 * the bands and an optional sub-value line. notEnoughData guards the layout, which needs at least
 * two categories.
 */
package sellerio.chart.chart3d.types3d.stack3d;

import java.awt.Component;
import java.awt.FontMetrics;

import sellerio.chart.CGraphics;
import sellerio.chart.Chart;
import sellerio.chart.ColData;
import sellerio.chart.Point3D;
import sellerio.chart.StepSize;
import sellerio.chart.chart3d.Grid3D;
import sellerio.common.util.internal.QbUtil;

/**
 * 3D stacked area chart: the items of each category are stacked, and each item is a band between
 * the top of the item below it and its own top, running from category to category along x. With a
 * third column the stacks of its fields stand one behind the other along z.
 */
public class StackAreaChart3D extends StackChart3D
{
	public StackAreaChart3D(Component owner, ColData[] colData, boolean[] usedColumns)
	{
		super(owner, 8, colData, usedColumns);
	}

	public StackAreaChart3D(Chart chart) {
		super(8, chart);
	}

	@Override
	public void computeCoord(CGraphics g, int xmin, int xmax, int ymin, int ymax)
	{
		if (notEnoughData()) return;
		// the coordinates are kept when the table is only copied
		if (hiddenSurface.treeRoot != null) {
			space.resize(xmin, xmax, ymin, ymax);
			space.recomputeColor();
			return;
		}
		int orgW = xmax - xmin;
		int orgH = ymax - ymin;
		int oldxmin = xmin, oldxmax = xmax, oldymin = ymin, oldymax = ymax;
		// The scene is built in a space 1000 units high whose width keeps the aspect of the plot.
		ymin = xmin = 0;
		float ratio = (float) (oldxmax - oldxmin) / (oldymax - oldymin);
		ymax = wall_ylength = 1000;
		xmax = wall_xlength = (int) (ymax * ratio);

		FontMetrics fm = g.getFontMetrics(QbUtil.resizeViewerFont(a_y.font, mData.chart.isAdjustFont()));
		int fstep = (int) ((oldymax - oldymin) / (3.0 * (fm.getMaxAscent() + fm.getMaxDescent())));

		findMinMaxSum();
		if (subvalueCol >= 0)
			findMinMaxVal2();
		StepSize ystep = new StepSize(a_y, ymax, ymin, maxvalue, minvalue, fstep, getVdec());
		// The zero line sits at the pixel of value 0, and prepare3DStackArea receives it as the
		// base of the lowest band.
		ystep.zeroAxis = ystep.interpolatePixel(0D);
		StepSize ystep2 = null;
		if (subvalueCol >= 0)
			ystep2 = new StepSize(a_s, ymax, ymin, maxvalue2, minvalue2, fstep, getSubVdec());

		createSpace(oldxmin, oldxmax, oldymin, oldymax, ratio);

		// The index order is [category, item] with two dimensions and [series, category, item]
		// with three, so the last two places are always category and item.
		int noCategory = mDataLen[dataDim - 2];
		int noItem = mDataLen[dataDim - 1];
		int noSeries = dataDim == 3 ? mDataLen[0] : 1;
		int[] loc = new int[dataDim];
		Point3D[] coord = new Point3D[noCategory];
		Point3D[] scoord = dataDim == 3 ? new Point3D[noSeries] : null;
		// The categories run from one edge of the x wall to the other.
		double delta = xmax / (noCategory - 1.0);
		// Example: xmax 1500 and 4 categories give delta 500, so the categories stand at x 0, 500,
		// 1000 and 1500.
		double zdelta = delta;
		if (dataDim == 2) {
			// A single series gets a depth of two category gaps, and its band lies at z = zdelta,
			// the middle. Past 1000 the depth is capped and zdelta set to 500 to keep the band
			// centred.
			wall_zlength = (int) (2.0 * delta);
			if (wall_zlength > 1000) {
				wall_zlength = 1000;
				zdelta = 500;
			}
		} else {
			// Each series takes 1.5 zdelta of depth, with half a zdelta after the last one.
			// Example: 3 series and delta 500 give 2500; with xmax 1500 that is capped, and zdelta
			// becomes 1500 / 5 = 300, putting the series at z 300, 750 and 1200.
			wall_zlength = (int) (noSeries * 1.5 * delta + 0.5 * delta);
			if (wall_zlength > xmax) {
				zdelta = xmax / (noSeries * 1.5 + 0.5);
				wall_zlength = xmax;
			}
		}
		double nextz = zdelta;
		for (int s = 0; s < noSeries; s++) {
			if (dataDim == 3)
				loc[0] = s;
			double nextx = 0;
			for (int i = 0; i < noCategory; i++) {
				loc[dataDim - 2] = i;
				double sum = 0;
				for (int j = 0; j < noItem; j++) {
					loc[dataDim - 1] = j;
					// The sum is a running total over the items, so each point marks the top of
					// its item's band.
					double value = mData.getValue(loc) * flashRatio;
					sum += value;
					// Only the total is clipped, so every later item in the stack stays at the
					// axis maximum.
					if (isDataLimitAtAxisScale() && sum > a_y.maxScale)
						sum = a_y.maxScale;
					mData.setPointCoord((int) nextx, ystep.interpolatePixel(sum), (int) nextz, loc);
					if (ystep2 != null) {
						double v2 = isDataLimitAtAxisScale() ? mData2.getValue(loc, a_s) : mData2.getValue(loc);
						mData2.setPointCoord((int) nextx, ystep2.interpolatePixel(v2 * flashRatio), (int) nextz, loc);
					}
				}
				// The x positions repeat for every series, so the first series alone records the
				// category ticks.
				if (s == 0)
					coord[i] = new Point3D((int) nextx, 0, wall_zlength);
				nextx += delta;
			}
			if (scoord != null)
				scoord[s] = new Point3D(wall_xlength, 0, (int) nextz);
			nextz += 1.5 * zdelta;
		}

		setAutomatic(ystep2 != null);

		a_y.setAxisGridY(space, ystep, wall_xlength, ymax, wall_zlength, colData[valueCol]);
		a_y.setYWall(space, wall_xlength, ymax, wall_zlength, wallbackground.areaColor);
		if (subvalueCol >= 0) {
			a_s.setAxisGridY(space, ystep2, wall_xlength, ymax, wall_zlength, colData[subvalueCol], wall_xlength, 0);
			a_s.setSWall(space, wall_xlength, ymax, wall_zlength, wallbackground.areaColor);
		}
		a_z.setZWall(space, wall_xlength, ymax, wall_zlength, wallbackground.areaColor);
		a_x.setXWall(space, wall_xlength, ymax, wall_zlength, wallbackground.areaColor);

		int colfield = mDataMap[dataDim - 2];
		a_x.setTicker(space, colData[colfield].getFieldName(), coord, false, colData[colfield]);
		Point3D[] coord2 = new Point3D[noCategory];
		for (int i = 0; i < coord2.length; i++)
			coord2[i] = new Point3D(coord[i].x, 0, 0);
		a_x.grid.set(space, coord2, ymax, wall_zlength);

		if (scoord != null) {
			a_z.setTicker(space, colData[mDataMap[0]].getFieldName(), scoord, true, colData[mDataMap[0]]);
			a_z.showTitleTicker = true;
			// The z grid lines lie halfway between neighbouring series, so n series give n - 1
			// lines.
			Point3D[] coord3 = new Point3D[scoord.length - 1];
			for (int i = 0; i < coord3.length; i++)
				coord3[i] = new Point3D(0, 0, (scoord[i].z + scoord[i + 1].z) / 2);
			a_z.grid.set(space, coord3, wall_xlength, wall_ylength);
		} else {
			a_z.setTicker(space, wall_xlength, wall_zlength);
			a_z.showTitleTicker = false;
			((Grid3D) a_z.grid).lineList = null;
		}

		syncColor();
		mData.prepare3DStackArea(space, zdelta * thickRatio / 2, ystep.zeroAxis);
		if (subvalueCol >= 0)
			prepare3DLine(space, mData2, (int) (zdelta * thickRatio), (int) (30 * thickRatio), false);
		if (cgraphics == null)
			cgraphics = g;
		prepareLabel();
		adjustInitScale(orgW, orgH);
	}

	/** An area needs two categories to run between. */
	@Override
	public boolean notEnoughData()
	{
		// With a single category, noCategory - 1 would be zero and delta would have no finite
		// value.
		return super.notEnoughData() || mDataLen[dataDim - 2] < 2;
	}

	@Override
	public void draw(CGraphics g) {
		draw3D(g, 2);
	}
}
