package sellerio.chart.chart3d.types3d.general3d;

import java.awt.Component;
import java.awt.FontMetrics;

import sellerio.chart.CGraphics;
import sellerio.chart.Chart;
import sellerio.chart.ColData;
import sellerio.chart.Point3D;
import sellerio.chart.StepSize;
import sellerio.chart.chart3d.Chart3D;
import sellerio.chart.chart3d.Grid3D;
import sellerio.common.util.internal.QbUtil;

/**
 * 3D column chart: a box for each category standing on the x axis, as high as its value on the y
 * axis. With a series column the series stand one behind the other along z, or side by side in
 * their category when they are drawn on the category axis.
 */
public class ColChart3D extends Chart3D {

	/**
	 * Without string columns the category takes an integer or real column, so a chart with neither
	 * throws nocategoryError, and the value needs a second numeric column, else nonumericError.
	 */
	public ColChart3D(Component comp, ColData[] _colData, boolean[] usedColumns) {
		super(comp, 0, _colData, usedColumns);
		if (nstring == 0) {
			if (nint + nreal == 0)
				throw nocategoryError;
			if (nint + nreal + ntime < 2)
				throw nonumericError;
			int rc = 0, ic = 0;
			// Without string columns the first integer column, else the first real one, is the
			// category, and the value comes from what remains.
			mDataMap[0] = (nint > 0) ? nintcol[ic++] : nrealcol[rc++];
			dataDim = 1;
			valueCol = (nreal > 0) ? nrealcol[rc++] : nintcol[ic++];
		} else {
			// With string columns the first is the category, or with two the first and second are
			// the series and the category, so one numeric column is enough for the value.
			mDataMap[0] = nstringcol[0];
			if (nstring == 1)
				dataDim = 1;
			else {
				mDataMap[1] = nstringcol[1];
				dataDim = 2;
			}
			if (nint + nreal + ntime < 1)
				throw nonumericError;
			// The value is the first real column, else the first integer one.
			valueCol = (nreal > 0) ? nrealcol[0] : nintcol[0];
		}
		bvalueCol = true;
		makeTable();
	}

	public ColChart3D(Chart _chart) {
		super(0, _chart);
		if (!bvalueCol) {
			valueCol = _chart.coordCol[0];
			bvalueCol = true;
		}
		// The series of a stacked chart are held below its categories, so the maps change places.
		if (_chart.isStackType() && _chart.dataDim == 2) {
			mDataMap[0] = _chart.mDataMap[1];
			mDataMap[1] = _chart.mDataMap[0];
			dataDim = 2;
		} else
			dataDim = ((_chart.dataDim < 2) && (!bmDataMap[1])) ? 1 : 2;
		checkSpecialColumn(1);
		copyTable(_chart);
	}

	/**
	 * The value at loc times flashRatio, read against the y axis when the data is limited to the
	 * axis scale.
	 */
	private double value(int[] loc) {
		if (isDataLimitAtAxisScale())
			return flashRatio * mData.getValue(loc, a_y);
		return flashRatio * mData.getValue(loc);
	}

	/**
	 * As value, for the sub value column and the sub axis.
	 */
	private double value2(int[] loc) {
		if (isDataLimitAtAxisScale())
			return flashRatio * mData2.getValue(loc, a_s);
		return flashRatio * mData2.getValue(loc);
	}

	@Override
	public void computeCoord(CGraphics g, int xmin, int xmax, int ymin, int ymax) {
		if (notEnoughData())
			return;
		// the coordinates are kept when the table is only copied
		if (hiddenSurface.treeRoot != null) {
			space.resize(xmin, xmax, ymin, ymax);
			space.recomputeColor();
			return;
		}
		final int thickness = 2;
		int orgW = xmax - xmin, orgH = ymax - ymin;
		int oldxmin = xmin, oldxmax = xmax, oldymin = ymin, oldymax = ymax;
		// The scene is built in a space 1000 units high whose width keeps the aspect of the plot.
		xmin = ymin = 0;
		// For example, a plot of 600 by 300 gives a ratio of 2 and a scene 2000 wide.
		float ratio = (float) (oldxmax - oldxmin) / (oldymax - oldymin);
		ymax = wall_ylength = 1000;
		xmax = (int) (ymax * ratio);

		FontMetrics fm = g.getFontMetrics(QbUtil.resizeViewerFont(a_y.font, mData.chart.isAdjustFont()));
		// The number of value steps the plot height allows, each three lines of the axis font: 300
		// pixels with a 20 pixel line give 5.
		int fstep = (int) ((oldymax - oldymin) / (3.0 * (fm.getMaxAscent() + fm.getMaxDescent())));

		findMinMaxVal();
		if (subvalueCol >= 0)
			findMinMaxVal2();
		// A joined axis gives the main and sub axes one range.
		if (isJoinAxis()) {
			if (maxvalue > maxvalue2)
				maxvalue2 = maxvalue;
			else
				maxvalue = maxvalue2;
			if (minvalue < minvalue2)
				minvalue2 = minvalue;
			else
				minvalue = minvalue2;
		}
		StepSize ystep = new StepSize(a_y, ymax, ymin, maxvalue, minvalue, fstep, getVdec());
		StepSize ystep2 = null;
		if (subvalueCol >= 0)
			ystep2 = new StepSize(a_s, ymax, ymin, maxvalue2, minvalue2, fstep, getSubVdec());

		createSpace(oldxmin, oldxmax, oldymin, oldymax, ratio);

		// The categories are the last dimension of the data.
		int noCategory = mDataLen[dataDim - 1];
		int[] loc = new int[dataDim];
		Point3D[] coord = new Point3D[noCategory];
		Point3D[] scoord = null;
		// Each category takes a slot and a gap, with a gap at the end: 2n+1 slices.
		double delta = xmax / (noCategory * 2.0 + 1);
		if (dataDim == 1 || isDrawSeriesOnCategoryAxis()) {
			int noSeries = dataDim == 1 ? 1 : mDataLen[0];
			if (dataDim == 2)
				delta = xmax / (noCategory * (noSeries + 1.0) + 1);
			int lastz = (int) delta;
			int nextz = (int) (delta * (1 + thickness));
			wall_xlength = xmax;
			// The boxes run in z from delta to delta * (1 + thickness), and the wall is one delta
			// deeper: a delta of 100 gives boxes from 100 to 300 and a wall 400 deep.
			wall_zlength = (int) (nextz + delta);
			int midZ = (lastz + nextz) / 2;
			// A thickRatio above 1 makes the boxes wider in x and thinner in z.
			int halfZ = (int) ((nextz - lastz) / (2 * thickRatio));
			double lastx = delta;
			for (int i = 0; i < noCategory; i++) {
				loc[dataDim - 1] = i;
				double first = lastx;
				for (int j = 0; j < noSeries; j++) {
					if (dataDim == 2)
						loc[0] = j;
					double nextx = lastx + delta;
					int midX = (int) ((lastx + nextx) / 2.0);
					int halfX = (int) ((nextx - lastx) * thickRatio / 2);
					// The box runs from the zero axis to the pixel of its value, so a negative
					// value hangs below the axis.
					mData.setAreaCoord(midX - halfX, midX + halfX, ystep.interpolatePixel(value(loc)), ystep.zeroAxis,
							midZ - halfZ, midZ + halfZ, loc);
					if (ystep2 != null)
						mData2.setPointCoord(midX, ystep2.interpolatePixel(value2(loc)), midZ, loc);
					lastx = nextx;
				}
				// the tick of the category is in the middle of its columns
				coord[i] = new Point3D((int) ((first + lastx) / 2.0), 0, wall_zlength);
				// One gap follows each category.
				lastx += delta;
			}
		} else {
			// series along z
			int noSeries = mDataLen[0];
			scoord = new Point3D[noSeries];
			// Along z each series takes thickness slices and one gap, with a gap in front. When
			// the z wall would come out longer than xmax, delta shrinks so the z wall is xmax
			// long, and the x wall narrows to match.
			double temp = noSeries * (thickness + 1) + 1;
			if ((wall_zlength = (int) (delta * temp)) < xmax)
				wall_xlength = xmax;
			else {
				delta = xmax / temp;
				wall_zlength = xmax;
				wall_xlength = (int) (delta * (2 * noCategory + 1));
			}
			double lastx = delta;
			double stepz = delta * thickness;
			for (int i = 0; i < noCategory; i++) {
				loc[1] = i;
				double nextx = lastx + delta;
				int midX = (int) ((lastx + nextx) / 2.0);
				int halfX = (int) ((nextx - lastx) * thickRatio / 2);
				double lastz = delta;
				for (int j = 0; j < noSeries; j++) {
					loc[0] = j;
					double nextz = lastz + stepz;
					int midZ = (int) ((lastz + nextz) / 2.0);
					int halfZ = (int) ((nextz - lastz) / (2 * thickRatio));
					mData.setAreaCoord(midX - halfX, midX + halfX, ystep.interpolatePixel(value(loc)), ystep.zeroAxis,
							midZ - halfZ, midZ + halfZ, loc);
					if (ystep2 != null)
						mData2.setPointCoord(midX, ystep2.interpolatePixel(value2(loc)), midZ, loc);
					// the ticks of the series are the same for every category
					if (i == 0)
						scoord[j] = new Point3D(wall_xlength, 0, midZ);
					// The next series starts one gap behind this one.
					lastz = nextz + delta;
				}
				coord[i] = new Point3D(midX, 0, wall_zlength);
				lastx = nextx + delta;
			}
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

		int colfield = mDataMap[dataDim - 1];
		a_x.setTicker(space, colData[colfield].getFieldName(), coord, false, colData[colfield]);
		// With one category the halfway grid has no lines.
		if (isGridAlignedWithTicker()) {
			Point3D[] coord2 = new Point3D[noCategory];
			for (int i = 0; i < coord2.length; i++)
				coord2[i] = new Point3D(coord[i].x, 0, 0);
			a_x.grid.set(space, coord2, ymax, wall_zlength);
		} else {
			// grid lines halfway between the ticks of neighbouring categories
			Point3D[] coord2 = new Point3D[noCategory - 1];
			for (int i = 0; i < coord2.length; i++)
				coord2[i] = new Point3D((coord[i].x + coord[i + 1].x) / 2, 0, 0);
			a_x.grid.set(space, coord2, ymax, wall_zlength);
		}

		if (scoord != null) {
			a_z.setTicker(space, colData[mDataMap[0]].getFieldName(), scoord, true, colData[mDataMap[0]]);
			a_z.showTitleTicker = true;
			// With one series there is no z grid line.
			Point3D[] coord3 = new Point3D[scoord.length - 1];
			for (int i = 0; i < coord3.length; i++)
				coord3[i] = new Point3D(0, 0, (scoord[i].z + scoord[i + 1].z) / 2);
			a_z.grid.set(space, coord3, wall_xlength, wall_ylength);
		} else {
			a_z.setTicker(space, wall_xlength, wall_zlength);
			a_z.showTitleTicker = false;
			((Grid3D) a_z.grid).lineList = null;
		}

		mData.prepare3DBox(space);
		if (subvalueCol >= 0)
			mData2.prepare3DLine(space, delta * thickRatio, 30.0 * thickRatio);
		prepareLabel();
		adjustInitScale(orgW, orgH);
	}

	@Override
	public void draw(CGraphics g) {
		draw3D(g, 1);
	}
}
