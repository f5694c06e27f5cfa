/*
 * Lays out a column chart: one value column is drawn as bars per category, optionally grouped by a
 * second category column. A secondary value series can be drawn as points on its own scale, or
 * through Overlay2D. The constructors choose the category and value columns, either from raw
 * column types or from an existing chart. computeCoord builds the vertical scales and places every
 * bar and secondary point in pixels. It then sets the x axis ticks and grid, prepares labels, and
 * calls Chart2D last. draw and drawChart render the stored coordinates.
 */
package sellerio.chart.chart2d.types2d.general2d;

import java.awt.Component;
import java.awt.FontMetrics;

import sellerio.chart.CGraphics;
import sellerio.chart.Chart;
import sellerio.chart.ColData;
import sellerio.chart.Point3D;
import sellerio.chart.StepSize;
import sellerio.chart.chart2d.Chart2D;
import sellerio.chart.chart2d.Overlay2D;
import sellerio.common.util.internal.QbUtil;

public class ColChart2D extends Chart2D {
// =============================
//  Constructor
// =============================

	public ColChart2D(Component window, ColData[] _colData, boolean[] mdataMap) {
		super(window, 0, _colData, mdataMap);
		// Without text columns the category comes from the first int column (else the first real)
		// and the value from the first real (else the next int). For example, an int column 0 and
		// a real column 2 give category 0 and value 2.
		if(nstring == 0) { // default
			if(nint + nreal == 0)
				throw nocategoryError;
			if(nint + nreal + ntime < 2)
				throw nonumericError;
			// default mapping when there is no text column
			int r = 0, i = 0;
			mDataMap[0] = (nint > 0 ? nintcol[i++] : nrealcol[r++]);
			dataDim = 1;
			valueCol = (nreal > 0 ? nrealcol[r++] : nintcol[i++]);
		} else {
			mDataMap[0] = nstringcol[0];
			// A second text column becomes the series dimension, making the data two-dimensional.
			if(nstring == 1)
				dataDim = 1;
			else {
				mDataMap[1] = nstringcol[1];
				dataDim = 2;
			}
		// value column when text exists
			if(nint + nreal + ntime < 1)
				throw nonumericError;
			valueCol    = (nreal > 0 ? nrealcol[0] : nintcol[0]);
		}
		bvalueCol = true;
		makeTable();
	}

	public ColChart2D(Chart _chart) {
		super(0, _chart);
		if(!bvalueCol) {
			valueCol = _chart.coordCol[0];
			bvalueCol = true;
		}
		// A two-dimensional stacked source stores its dimensions in the opposite order, so the two
		// mappings are swapped.
		if(_chart.isStackType() && _chart.dataDim == 2) {
			mDataMap[0] = _chart.mDataMap[1];
			mDataMap[1] = _chart.mDataMap[0];
			dataDim = 2;
		} else {
			dataDim = (_chart.dataDim < 2 && !bmDataMap[1]) ? 1 : 2;
		}
		checkSpecialColumn(1);
		copyTable(_chart);
	}

// ===============================
//  plotting
// ===============================

	public void computeCoord(CGraphics g, int xmin, int xmax, int ymin, int ymax) {
		if(notEnoughData())
			return;
		FontMetrics ftm;
		ftm = g.getFontMetrics(QbUtil.resizeViewerFont(a_y.font, mData.chart.isAdjustFont()));
		// Tick count is the plot height over twice the font line height, e.g. 300 px and 15 px
		// give 10 steps.
		int fstep = (int)((ymax - ymin)/(2.0*(ftm.getMaxAscent() + ftm.getMaxDescent())));
		StepSize ystep  = null;
		StepSize ystep2 = null; // possibly null
		boolean Y_int = false;
		// A field name starting with "count_" makes the primary scale use integer steps.
		if (a_y.columnField != null && a_y.columnField.getName().startsWith("count_"))
			Y_int = true;

		boolean doSwapAxis = isSwapAxis && subvalueCol >= 0;
		// Joined axes merge both value ranges so the two scales match: maxima 80 and 120 both
		// become 120, minima 0 and -10 both become -10.
		if(isJoinAxis()) {
			findMinMaxVal(); // for the value axis
			findMinMaxVal2();
			if(maxvalue > maxvalue2)
				maxvalue2 = maxvalue;
			else
				maxvalue = maxvalue2;
			if(minvalue < minvalue2)
				minvalue2 = minvalue;
			else
				minvalue = minvalue2;
			ystep = new StepSize(a_y, ymax, ymin,
									  maxvalue, minvalue, fstep, getVdec(), false, false, Y_int);
			// set grid with valuecolumn
			a_y.setAxisGridY(ystep, xmin, xmin, xmax, colData[valueCol], axisThickness);
			ystep2 = new StepSize(a_s, ymax, ymin,
									  maxvalue2, minvalue2, fstep, getSubVdec());
			a_s.setAxisGridY(ystep2, xmax, xmin, xmax, colData[subvalueCol], axisThickness);
		} else if(doSwapAxis) { // swap
			findMinMaxVal(); // for the value axis
			ystep  = new StepSize(a_y, ymax, ymin,
									   maxvalue, minvalue, fstep, getVdec(), false, false, Y_int);
			a_y.setAxisGridY(ystep, xmax, xmin, xmax, colData[valueCol], axisThickness);
			findMinMaxVal2(); // for the subvalue axis
			ystep2 = new StepSize(a_s, ymax, ymin,
									   maxvalue2, minvalue2, fstep, getSubVdec());
			a_s.setAxisGridY(ystep2, xmin, xmin, xmax, colData[subvalueCol], axisThickness);
		} else { // default
			findMinMaxVal(); // for the value axis
			ystep  = new StepSize(a_y, ymax, ymin,
									   maxvalue, minvalue, fstep, getVdec(), false, false, Y_int);
			a_y.setAxisGridY(ystep, xmin, xmin, xmax, colData[valueCol], axisThickness);
			if(subvalueCol >= 0) {
				findMinMaxVal2(); // for the subvalue axis
				ystep2 = new StepSize(a_s, ymax, ymin,
										   maxvalue2, minvalue2, fstep, getSubVdec());
				a_s.setAxisGridY(ystep2, xmax, xmin, xmax, colData[subvalueCol], axisThickness);
			}

		}

		int noCategory = mDataLen[dataDim-1];
		int[] loc = new int[dataDim];
		Point3D[] coord = new Point3D[noCategory];

		boolean zoomXDir = isXZoomed && (getZoomOption() == 0 || getZoomOption() == 2);
		double maxColWidth = (xmax - xmin) * getMaxBarWidthRatioToPlotArea();
		if(dataDim == 1) {
			// Each category gets one bar of width delta plus a gap of delta*barwidthRatio,
			// together filling the width: 600 px, 5 categories and ratio 0.5 give 80 px bars and
			// 40 px gaps, starting 20 px in.
			double delta = (xmax - xmin)/((double)noCategory * (1. + barwidthRatio));
			double delta2 = delta * barwidthRatio;
			// Bars wider than the cap hand their excess to the gap, so the total still fills the
			// width: with a 60 px cap the example becomes 60 px bars and 60 px gaps.
			if(delta > maxColWidth) {
				delta2 = (delta - maxColWidth) + delta2;
				delta = maxColWidth;
			}
			double lastx = xmin + delta2 / 2.;
			double nextx;
			int m = 0;
			double value;
			for(int i = 0; i < noCategory; i++) {
				nextx = lastx + delta;
				loc[0] = i;
				if(isDataLimitAtAxisScale())
					value = mData.getValue(loc, a_y) * flashRatio;
				else
					value = mData.getValue(loc) * flashRatio;
				mData.setAreaCoord((int)lastx, (int)nextx, ystep.interpolatePixel(value), ystep.zeroAxis, loc, zoomXDir);
				m = (int)(0.5*(lastx + nextx));
				// For a histogram with other category types, the tick moves half a bar left to the
				// bar's edge.
				if(isHistogram() && getCategoryType() != 12 && getCategoryType() != -1 && getCategoryType() != 1 && getCategoryType() != 16 && getCategoryType() != -7)
					m -= delta / 2.;
				// When zoomed along x, the centre is remapped, and positions outside the chart
				// area are replaced by -100.
				if(zoomXDir) {
					m = calculateZoomedX(m);
					if(m < chartxorigin || m > chartxorigin+chartwidth)
						m = -100;
				}
				// Secondary values are placed as points at the bar centre unless an overlay combo
				// handles them after the loop.
				if(ystep2 != null && !isOverlayCombo()) {
					if(isDataLimitAtAxisScale())
						value = mData2.getValue(loc, a_s) * flashRatio;
					else
						value = mData2.getValue(loc) * flashRatio;
					mData2.setPointCoord(m, ystep2.interpolatePixel(value), loc);
				}
				coord[i] = new Point3D(m, ystep.zeroAxis, 0);
				lastx = nextx + delta2;
		  	}
		} else {
			int noSeries = mDataLen[0];
			double newBarWidthRatio = barwidthRatio;
			// Each category holds noSeries adjacent bars plus one gap: 600 px, 3 categories, 2
			// series and ratio 1 give bars and gaps of about 66.7 px.
			double delta = (xmax - xmin)/((double)noCategory * (barwidthRatio + noSeries));
			double delta2 = delta * barwidthRatio;
			if(delta > maxColWidth) {
				// Capping moves every bar's excess into the group gap, and the ratio is recomputed
				// so barSpan still equals the group pitch.
				delta2 += (delta - maxColWidth) * noSeries;
				delta = maxColWidth;
				newBarWidthRatio = delta2 / delta;
			}
			double lastx = xmin + delta2 / 2.,  nextx;
			double barSpan = (newBarWidthRatio + noSeries) * delta;
			// barBase is the centre of the first group; in the example, ticks fall 100, 300 and
			// 500 px from xmin.
			double barBase = lastx + 0.5 * noSeries * delta;
			int m = 0;
			double value;
			for(int i = 0; i < noCategory; i++) {
				loc[1] = i;
				for(int j = 0; j < noSeries; j++) {
					loc[0] = j;
					nextx = lastx + delta;
					if(isDataLimitAtAxisScale())
						value = mData.getValue(loc, a_y) * flashRatio;
					else
						value = mData.getValue(loc) * flashRatio;
					mData.setAreaCoord((int)lastx, (int)nextx, ystep.interpolatePixel(value), ystep.zeroAxis, loc, zoomXDir);
					m = (int)(0.5*(lastx + nextx));
					if(zoomXDir) {
						m = calculateZoomedX(m);
						if(m < chartxorigin || m > chartxorigin+chartwidth)
							m = -100;
					}
					if(ystep2 != null && !isOverlayCombo()) {
						if(isDataLimitAtAxisScale())
							value = mData2.getValue(loc, a_s) * flashRatio;
						else
							value = mData2.getValue(loc) * flashRatio;
						mData2.setPointCoord(m, ystep2.interpolatePixel(value), loc);
					}
					lastx = nextx;
				}
				lastx += delta2;
				m = (int)(barBase + i  * barSpan);
				if(zoomXDir) {
					m = calculateZoomedX(m);
					if(m < chartxorigin || m > chartxorigin+chartwidth)
						m = -100;
				}
				coord[i] = new Point3D(m, ystep.zeroAxis, 0);
			}
		}
		if(ystep2 != null && isOverlayCombo())
			Overlay2D.computeChart(this, mData2.chart.dataDim, mData2.chart.mDataLen,
								   mData2, ystep, ystep2, xmin, xmax);
		// Automatic marking is on only when a secondary scale exists.
		setAutomatic(ystep2 != null);

		// The x axis labels use the innermost category mapping and lie on the primary scale's zero
		// line.
		int colfield = mDataMap[dataDim-1];
		a_x.set(xmin, ystep.zeroAxis, xmax, ystep.zeroAxis,
				axisThickness,
				colData[colfield].getFieldName(), coord, ystep.zeroAxis == ymax, colData[colfield]);
		if (isGridAlignedWithTicker()) {
			Point3D[] coord2 = new Point3D[noCategory];
			for(int i = 0; i < coord2.length; i++)
				coord2[i] = new Point3D(coord[i].x, ymin, 0);
			a_x.grid.set(coord2, ymin, ymax);
		} else {
			// Unaligned grid lines fall midway between neighbouring category ticks, giving one
			// fewer line than categories.
			Point3D[] coord2 = new Point3D[noCategory-1];
			for(int i = 0; i < coord2.length; i++)
				coord2[i] = new Point3D((coord[i].x+coord[i+1].x)/2, ymin, 0);
			a_x.grid.set(coord2, ymin, ymax);
		}
		prepareLabel();
		super.computeCoord(g, xmin, xmax, ymin, ymax);

	}

// =============== draw (not abstract) ===================

	public void draw(CGraphics g) {
		draw2D(g, 1);
	}

	public void drawChart(CGraphics g) {
		drawChart2D(g, 1);
	}

}
