package sellerio.chart.chart3d.types3d.hilow3d;

import java.awt.Component;
import java.awt.FontMetrics;

import sellerio.chart.CGraphics;
import sellerio.chart.Chart;
import sellerio.chart.ColData;
import sellerio.chart.HiLowData;
import sellerio.chart.Point3D;
import sellerio.chart.StepSize;
import sellerio.chart.chart2d.types2d.hilow2d.HiLowChart2D;
import sellerio.chart.chart3d.Chart3D;
import sellerio.chart.chart3d.Grid3D;
import sellerio.common.util.internal.QbUtil;

/**
 * 3D Hi-Low
 *
 */
public class HiLowChart3D extends Chart3D {

	/**
	 * strip type bar
	 */
	protected final static double STRIPRATIO = 0.30;

	/**
	 * constructor
	 */
	public HiLowChart3D(Component component, ColData[] colData) {
		this(component, colData, 9);
	}

	/**
	 * constructor for Data
	 */
	public HiLowChart3D(Chart _chart) {
		this(_chart, 9);
	}

	/**
	 * constructor
	 */
	public HiLowChart3D(Component component, ColData[] colData, int ctype) {
		super(component, ctype, colData);
		// decode category
		if (nstring == 0) {
			if (nint + nreal == 0)
				throw nocategoryError;
			else if (nint + nreal + ntime < 2)
				throw nonumericError;
			else {
				int rindex = 0;
				int iindex = 0;
				// category column
				mDataMap[0] = (nint > 0) ? nintcol[iindex++] : nrealcol[rindex++];
				// low, hi
				hilowCol.hi = hilowCol.low = (nreal > 0) ? nrealcol[rindex++] : nintcol[iindex++];
			}
		} else {
			// category column
			mDataMap[0] = nstringcol[0];
			// low, hi
			if (nint + nreal + ntime < 1)
				throw nonumericError;
			hilowCol.hi = hilowCol.low = (nreal > 0) ? nrealcol[0] : nintcol[0];
		}
		valueCol = hilowCol.hi;

		// change range, coord col
		coordCol[0] = hilowCol.hi;
		coordCol[1] = hilowCol.low;
		coordCol[2] = 0;

		bcoordCol[1] = bcoordCol[0] = true;
		bcoordCol[2] = false;

		dataDim = 1;

		makeTable();
	}

	/**
	 * constructor for Data
	 */
	public HiLowChart3D(Chart _chart, int ctype) {
		super(ctype, _chart);

		// in case of auto mode
		if (!(_chart instanceof HiLowChart2D) && !(_chart instanceof HiLowChart3D)) {
			addNewColumnFromDataMapping = true;
			if (hilowCol.hi == -1)
				hilowCol.hi = (bvalueCol) ? valueCol : _chart.coordCol[0];
			if (hilowCol.low == -1)
				hilowCol.low = (bvalueCol) ? valueCol : _chart.coordCol[1];
		} else
			hilowCol.copy(_chart.hilowCol);
		// ignore double stack
		if (_chart.isStackType() && _chart.dataDim == 2) {
			mDataMap[0] = _chart.mDataMap[1];
			mDataMap[1] = _chart.mDataMap[0];
			dataDim = 2;
		} else
			dataDim = (_chart.dataDim < 2 && !bmDataMap[1]) ? 1 : 2;

		checkSpecialColumn(1);
		copyTable(_chart);
	}

	/**
	 * get the interpolated hilow data
	 * 
	 * @param step
	 * @param hilow
	 *            HiLowData
	 * @return a 'virtual' hilowData whose values are in pixels
	 */
	private HiLowData interpolateHiLow(StepSize step, HiLowData hilow) {

		double hi = step.interpolatePixel(hilow.vhi);
		double low = step.interpolatePixel(hilow.vlow);
		double open = (hilow.vopen == -Double.MAX_VALUE) ? -Double.MAX_VALUE : step.interpolatePixel(hilow.vopen);
		double close = (hilow.vclose == -Double.MAX_VALUE) ? -Double.MAX_VALUE : step.interpolatePixel(hilow.vclose);

		// HLCO and candlestick charts grow from the midpoint of high and low while flashRatio
		// animates; other hi-low types grow from the close.
		if (this instanceof HLCOChart3D) {
			//for the HLCO and CandleStick, we interpolate from the middle of the low and high.

			//get the mid point of the HiLow
			double mid = (hi - low) / 2 + low;

			//then adjust from the mid point
			hi = (hi - mid) * flashRatio + mid;
			low = (low - mid) * flashRatio + mid;

		} else {

			double mid = (hi - low) / 2 + low;

			//for the HiLow and HLC, we interpolate from close, or if there's no close, interpolate from
			//the middle of the HiLow values
			if (hilow.vclose != -Double.MAX_VALUE)
				mid = close;

			hi = (hi - mid) * flashRatio + mid;
			low = (low - mid) * flashRatio + mid;
		}

		return new HiLowData(hi, low, open, close);
	}

	/**
	 * override
	 */
	@Override
	public void computeCoord(CGraphics g, int oldxmin, int oldxmax, int oldymin, int oldymax) {

		if (notEnoughData())
			return;
		// if table is copied for the performance reason, there's no need to recompute the coord
		if (hiddenSurface.treeRoot != null) {
			space.resize(oldxmin, oldxmax, oldymin, oldymax);
			space.recomputeColor();
			return;
		}
		int orgW = oldxmax - oldxmin;
		int orgH = oldymax - oldymin;

		final int thick = 2;

		Point3D[] scoord = null;

		int xmin, ymin, xmax, ymax;
		xmin = ymin = 0;
		// The scene is built in a fixed space 1000 units high, with the width scaled by the
		// viewport ratio; an 800x400 viewport gives xmax 2000.
		float ratio = (oldxmax - oldxmin) / (float) (oldymax - oldymin);
		wall_ylength = ymax = 1000;
		xmax = (int) (ymax * ratio);
		FontMetrics fmet = g.getFontMetrics(QbUtil.resizeViewerFont(a_y.font, mData.chart.isAdjustFont()));
		// 3 * because labels are rotated
		int fstep = (int) ((oldymax - oldymin) / (3.0 * (fmet.getMaxAscent() + fmet.getMaxDescent())));

		//the min, max and interval here is real value, not the pixel value

		//get the min, max value of y value
		findMinMaxVal();
		//get the min,max value of sub value (such as the volume value)
		if (subvalueCol >= 0)
			findMinMaxVal2();

		// A joined axis makes the main and sub axes share one combined range.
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
		StepSize ystep = new StepSize(a_y, ymax, 0, maxvalue, minvalue, fstep, getCoorddec(hilowCol.hi));

		//set the interval value of sub axis
		StepSize ystep2 = null;
		if (subvalueCol >= 0)
			ystep2 = new StepSize(a_s, ymax, ymin, maxvalue2, minvalue2, fstep, getSubVdec());

		createSpace(oldxmin, oldxmax, oldymin, oldymax, ratio);

		// -- set data value, coordinate --
		int noCategory = mDataLen[dataDim - 1]; // category
		// variable for multi-dim array
		int[] loc = new int[dataDim];
		Point3D[] coord = new Point3D[noCategory];

		// temporary variable
		double lastx, nextx, lastz, nextz;
		int t1, t2, t3, t4;

		// one dimension
		double delta = xmax / (noCategory * 2.0 + 1);
		int i, j;
		if (dataDim == 1) {
			lastx = delta;
			lastz = (int) (delta);
			nextz = (int) (delta * (1.0 + thick));
			wall_xlength = xmax;
			wall_zlength = (int) (nextz + delta);
			t3 = (int) ((lastz + nextz) / 2);
			t4 = (int) ((nextz - lastz) / (thickRatio * 2));

			for (i = 0; i < noCategory; i++) {
				nextx = lastx + delta;
				loc[0] = i;

				t1 = (int) ((lastx + nextx) / 2.0);
				t2 = (int) ((nextx - lastx) * thickRatio / 2.0);

				HiLowData hilow;
				if ((hilow = (HiLowData) mData.getElement(loc)) != null) {

					//main data
					//area type
					mData.setAreaCoord(t1 - t2, t1 + t2, interpolateHiLow(ystep, hilow), hilow, t3 - t4, t3 + t4, loc);

				}
				//sub data
				if (ystep2 != null) {
					if (comboType == COMBO_COL) {
						mData2.setAreaCoord(t1 - t2, t1 + t2, ystep2.zeroAxis, ystep2.interpolatePixel(mData2.getValue(loc)), t3 - t4, t3 + t4, loc);
					} else {
						mData2.setPointCoord(t1, ystep2.interpolatePixel(mData2.getValue(loc)), t3, loc);
					}
				}
				coord[i] = new Point3D((int) ((lastx + nextx) / 2), 0, wall_zlength);
				lastx = nextx + delta;
			}
		}
		// category,series
		else {
			// category -- x
			// series   -- z
			int noSeries = mDataLen[0];
			scoord = new Point3D[noSeries];
			// in z axis, thickness is considered
			double temp = noSeries * (thick + 1) + 1;
			if ((wall_zlength = (int) (delta * temp)) < xmax) {
				wall_xlength = xmax;
			} else {
				delta = xmax / temp;
				wall_zlength = xmax;
				wall_xlength = (int) (delta * (2 * noCategory + 1));
			}
			lastx = delta;
			double stepz = delta * thick;
			// i -> category  ; j -> series
			for (i = 0; i < noCategory; i++) {
				loc[1] = i;
				lastz = delta;
				nextx = lastx + delta;
				t1 = (int) ((lastx + nextx) / 2.0);
				t2 = (int) ((nextx - lastx) * thickRatio / 2.0);
				for (j = 0; j < noSeries; j++) {
					loc[0] = j;
					nextz = lastz + stepz;
					t3 = (int) ((lastz + nextz) / 2.0);
					t4 = (int) ((nextz - lastz) / (thickRatio * 2));
					HiLowData hilow;
					if ((hilow = (HiLowData) mData.getElement(loc)) != null) {
						mData.setAreaCoord(t1 - t2, t1 + t2, interpolateHiLow(ystep, hilow), hilow, t3 - t4, t3 + t4, loc);

					}

					if (ystep2 != null) {
						if (comboType == COMBO_COL) {
							mData2.setAreaCoord(t1 - t2, t1 + t2, ystep2.zeroAxis, ystep2.interpolatePixel(mData2.getValue(loc)), t3 - t4, t3 + t4, loc);
						} else {
							mData2.setPointCoord(t1, ystep2.interpolatePixel(mData2.getValue(loc)), t3, loc);
						}
					}

					// series label position
					if (i == 0)
						scoord[j] = new Point3D(wall_xlength, 0, (int) ((lastz + nextz) / 2.0));
					lastz = nextz + delta;
				}
				coord[i] = new Point3D((int) ((lastx + nextx) / 2.0), 0, wall_zlength);
				lastx = nextx + delta;
			}
		}

		setAutomatic(ystep2 != null);

		// -- set axis
		a_y.setAxisGridY(space, ystep, wall_xlength, ymax, wall_zlength, colData[hilowCol.hi]);
		a_y.setYWall(space, wall_xlength, ymax, wall_zlength, wallbackground.areaColor);
		if (subvalueCol >= 0) {
			a_s.setAxisGridY(space, ystep2, wall_xlength, ymax, wall_zlength, colData[subvalueCol], wall_xlength, 0);
			a_s.setSWall(space, wall_xlength, ymax, wall_zlength, wallbackground.areaColor);
		}
		a_z.setZWall(space, wall_xlength, ymax, wall_zlength, wallbackground.areaColor);
		a_x.setXWall(space, wall_xlength, ymax, wall_zlength, wallbackground.areaColor);
		//Value col here should be category col
		int colfield = mDataMap[dataDim - 1];
		a_x.setTicker(space, colData[colfield].getFieldName(), coord, false, colData[colfield]);

		// x grid
		if (isGridAlignedWithTicker()) {
			//to align the x grid with all the ticks

			Point3D[] coord2 = new Point3D[noCategory];
			for (i = 0; i < coord2.length; i++)
				coord2[i] = new Point3D(coord[i].x, 0, 0);
			a_x.grid.set(space, coord2, ymax, wall_zlength);


		} else {
			/*
			 * to align the x grid with the edges of the categories:
			 * take the mean of the current tick and the next tick
			 */

			Point3D[] coord2 = new Point3D[noCategory - 1];
			for (i = 0; i < coord2.length; i++)
				coord2[i] = new Point3D((coord[i].x + coord[i + 1].x) / 2, 0, 0);
			a_x.grid.set(space, coord2, ymax, wall_zlength);
		}

		if (dataDim == 2) {
			a_z.setTicker(space, colData[mDataMap[0]].getFieldName(), scoord, true, colData[mDataMap[0]]);
			a_z.showTitleTicker = true;
			// Series grid lines are placed at the midpoints between neighbouring series labels.
			Point3D[] coord2 = new Point3D[scoord.length - 1];
			for (i = 0; i < coord2.length; i++)
				coord2[i] = new Point3D(0, 0, (scoord[i].z + scoord[i + 1].z) / 2);
			a_z.grid.set(space, coord2, wall_xlength, wall_ylength);
		} else {
			// no series labels when there is only one dimension
			a_z.setTicker(space, wall_xlength, wall_zlength);
			a_z.showTitleTicker = false;
			((Grid3D) a_z.grid).lineList = null;
		}
		//data
		mData.prepare3DBox(space);

		//sub data
		if (subvalueCol >= 0) {
			if (comboType == COMBO_COL)
				mData2.prepare3DBox(space);
			else
				mData2.prepare3DLine(space, delta * thickRatio, 30 * thickRatio);
		}

		prepareLabel();

		// The scale is set from the size of the original viewport.
		adjustInitScale(orgW, orgH);
	}

	/**
	 * override draw()
	 */
	@Override
	public void draw(CGraphics g) {
		draw3D(g, 1);
	}
}
