/*
 * Renders a two-dimensional line chart. The constructors choose the category and value columns.
 * computeCoord builds the value scales and stores a pixel position for every data point, and draw
 * then paints the background, grids, series, axes, points and labels in layers. computeCoord has
 * to run before drawing, because lineData and getYLineData write point coordinates into the
 * MultiDimData and build the dropBar areas that drawChart_INTERNAL and selectDropBar later read.
 * Layout 0 runs categories horizontally with values vertical; other layouts run categories
 * vertically. An optional second value column (subvalueCol, drawn from mData2) gets its own scale
 * on a_s.
 */
package sellerio.chart.chart2d.types2d.general2d;

import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;

import sellerio.chart.Area;
import sellerio.chart.CGraphics;
import sellerio.chart.Chart;
import sellerio.chart.ColData;
import sellerio.chart.MultiDimData;
import sellerio.chart.Point3D;
import sellerio.chart.StepSize;
import sellerio.chart.chart2d.Area2D;
import sellerio.chart.chart2d.Chart2D;
import sellerio.common.util.flash.FlashGraphics;
import sellerio.common.util.internal.IFlashGraphics;
import sellerio.common.util.internal.QbUtil;
import sellerio.util.internal.Composite;
import sellerio.util.internal.IOUtil;
import sellerio.util.internal.RenderingChart;

public class LineChart2D extends Chart2D {
	/**
	 * Holds one area per category. It is filled by the static coordinate methods through a cast of
	 * data.chart. An entry stays null when either chosen series has no plotted value in that
	 * category.
	 */
	private Area[] dropBar;

	/**
	 * Shared by all instances. While false, the last category is forced onto the end of the span
	 * even when ticks are offset.
	 */
	public static boolean USE_YAXIS_FOR_SINGLE_POINT_LINECHART = false;

	/**
	 * Picks the columns from the counts the superclass gathered. Without string columns, the first
	 * int column (else the first real one) becomes the category and a real column (else the next
	 * int) holds values. For example, nint=2 and nreal=0 gives category nintcol[0] and values
	 * nintcol[1].
	 */
	public LineChart2D(Component component, ColData[] colData,
			boolean[] usedColumns) {
		super(component, 3, colData, usedColumns);
		if (nstring == 0) {
			if ((nint + nreal) == 0) {
				throw nocategoryError;
			}
			if ((nint + nreal + ntime) < 2) {
				throw nonumericError;
			} else {
				int rindex = 0;
				int iindex = 0;
				mDataMap[0] = (nint > 0) ? nintcol[iindex++] : nrealcol[rindex++];
				dataDim = 1;
				valueCol = (nreal > 0) ? nrealcol[rindex++] : nintcol[iindex++];
			}
		} else {
			// The first string column is the category axis. A second string column makes the data
			// two-dimensional, with series along the first dimension and categories along the
			// second.
			mDataMap[0] = nstringcol[0];
			if (nstring == 1)
				dataDim = 1;
			else {
				mDataMap[1] = nstringcol[1];
				dataDim = 2;
			}

			if ((nint + nreal + ntime) < 1) {
				throw nonumericError;
			}
			valueCol = (nreal > 0) ? nrealcol[0] : nintcol[0];
		}
		showLine = true;
		bvalueCol = true;
		// Runs last so the table is built from the column mapping chosen above.
		makeTable();
	}

	/**
	 * Converts another chart. showLine is forced on only when the source is not already a line
	 * chart, so a line chart keeps its own setting.
	 */
	public LineChart2D(Chart _chart) {
		super(3, _chart);
		if (!(_chart instanceof LineChart2D)) {
			showLine = true;
		}
		if (!bvalueCol) {
			valueCol = _chart.coordCol[0];
			bvalueCol = true;
		}
		// A stacked two-dimensional source stores its dimensions in the opposite order, so the two
		// map entries are swapped.
		if (_chart.isStackType() && _chart.dataDim == 2) {
			// reverse Y , X axis for Linechart
			mDataMap[0] = _chart.mDataMap[1];
			mDataMap[1] = _chart.mDataMap[0];
			dataDim = 2;
		} else {
			dataDim = (_chart.dataDim >= 2 || bmDataMap[1]) ? 2 : 1;
		}
		checkSpecialColumn(1);
		copyTable(_chart);
	}

	/**
	 * Builds the scales first and then positions the data, because lineData and getYLineData need
	 * the finished StepSize. Secondary data is positioned before the primary data, and only the
	 * primary pass returns the category tick positions used for the category axis and its grid.
	 */
	@Override
	public void computeCoord(CGraphics g, int xmin, int xmax, int ymin, int ymax) {
		if (notEnoughData()) {
			return;
		}
		FontMetrics fm = g.getFontMetrics(QbUtil.resizeViewerFont(a_y.font,mData.chart.isAdjustFont()));
		// Caps the number of value ticks at the axis length over twice the label height. For
		// example, a 300-pixel span with ascent plus descent of 15 allows 10 steps.
		int fstep = (int) ((ymax - ymin) / (2.0 * (fm.getMaxAscent() + fm.getMaxDescent())));
		StepSize ystep = null;
		StepSize ystep2 = null;
		StepSize xstep = null;
		StepSize xstep2 = null;

		boolean Y_int = false;
		// count columns hold whole numbers
		if (a_y.columnField != null && a_y.columnField.getName().startsWith("count_"))
			Y_int = true;

		// Swapping has an effect only when a second value column exists.
		boolean doSwapAxis = isSwapAxis && (subvalueCol >= 0);
		// Recomputed only at full scale. Animation frames below ratio 1 reuse the stored avgvalue
		// as the point that values shrink toward.
		if (flashRatio == 1) {
			double avgValues[] = mData.getAvgVal(this, 0.0, 0);
			avgvalue = avgValues[0] / avgValues[1];
		}
		// Both scales get the union of the two ranges so the two value axes line up. For example,
		// max 80 and max2 120 become 120 on both, and min 5 and min2 -10 become -10 on both.
		if (isJoinAxis()) {
			findMinMaxVal();
			findMinMaxVal2();
			if (maxvalue > maxvalue2)
				maxvalue2 = maxvalue;
			else
				maxvalue = maxvalue2;
			if (minvalue < minvalue2)
				minvalue2 = minvalue;
			else
				minvalue = minvalue2;
			// The primary axis sits at xmin and the secondary at xmax. In the swapped branch below
			// these positions are exchanged.
			if (getLayout() == 0) {
				ystep = new StepSize(a_y, ymax, ymin, maxvalue, minvalue, fstep, getVdec(), false, false, Y_int);
				a_y.setAxisGridY(ystep, xmin, xmin, xmax, colData[valueCol], axisThickness);
				ystep2 = new StepSize(a_s, ymax, ymin, maxvalue2, minvalue2, fstep, getSubVdec());
				a_s.setAxisGridY(ystep2, xmax, xmin, xmax, colData[subvalueCol], axisThickness);
				// The returned tick array is discarded; only the point coordinates stored into
				// mData2 matter here.
				lineData(dataDim, (xmin + x_shift), xmax, ystep2, mData2, mDataLen, showOffsetTicker());
			} else {
				xstep = new StepSize(a_x, xmax, xmin, maxvalue, minvalue, fstep, getVdec());
				a_x.setAxisGridX(xstep, ymax, ymin, ymax, colData[valueCol], axisThickness);
				xstep2 = new StepSize(a_s, xmax, xmin, maxvalue2, minvalue2, fstep, getSubVdec());
				a_s.setAxisGridX(xstep2, ymin, ymin, ymax, colData[subvalueCol], axisThickness);
				getYLineData(dataDim, (ymin + x_shift), ymax, xstep2, mData2, mDataLen, showOffsetTicker());
			}
		} else if (doSwapAxis) {
			if (getLayout() == 0) {
				findMinMaxVal();
				ystep = new StepSize(a_y, ymax, ymin, maxvalue, minvalue, fstep,
						getVdec(), false, false, Y_int);
				a_y.setAxisGridY(ystep, xmax, xmin, xmax, colData[valueCol],
						axisThickness);
				findMinMaxVal2();
				ystep2 = new StepSize(a_s, ymax, ymin, maxvalue2, minvalue2,
						fstep, getSubVdec());
				a_s
						.setAxisGridY(ystep2, xmin, xmin, xmax,
								colData[subvalueCol], axisThickness);
				lineData(dataDim, xmin + x_shift, xmax, ystep2, mData2,
						mDataLen, showOffsetTicker());
			} else {
				findMinMaxVal();
				xstep = new StepSize(a_x, xmax, xmin, maxvalue, minvalue, fstep,
						getVdec());
				a_x.setAxisGridX(xstep, ymin, ymin, ymax, colData[valueCol],
						axisThickness);
				findMinMaxVal2();
				xstep2 = new StepSize(a_s, xmax, xmin, maxvalue2, minvalue2,
						fstep, getSubVdec());
				a_s.setAxisGridX(xstep2, ymax, ymin, ymax, colData[subvalueCol],
						axisThickness);
				getYLineData(dataDim, ymin + x_shift, ymax, xstep2, mData2,
						mDataLen, showOffsetTicker());
			}
		} else if (getLayout() == 0) {
			findMinMaxVal();
			ystep = new StepSize(a_y, ymax, ymin, maxvalue, minvalue, fstep,
					getVdec(), false, false, Y_int);
			a_y.setAxisGridY(ystep, xmin, xmin, xmax, colData[valueCol],
					axisThickness);
			if (subvalueCol >= 0) {
				findMinMaxVal2();
				ystep2 = new StepSize(a_s, ymax, ymin, maxvalue2, minvalue2,
						fstep, getSubVdec());
				a_s.setAxisGridY(ystep2, xmax, xmin, xmax,
						colData[subvalueCol], axisThickness);
				lineData(dataDim, xmin + x_shift, xmax, ystep2, mData2,
						mDataLen, showOffsetTicker());
			}
		} else {
			findMinMaxVal();
			xstep = new StepSize(a_x, xmax, xmin, maxvalue, minvalue, fstep,
					getVdec());
			a_x.setAxisGridX(xstep, ymax, ymin, ymax, colData[valueCol],
					axisThickness);
			if (subvalueCol >= 0) {
				findMinMaxVal2();
				xstep2 = new StepSize(a_s, xmax, xmin, maxvalue2, minvalue2,
						fstep, getSubVdec());
				a_s.setAxisGridX(xstep2, ymin, ymin, ymax, colData[subvalueCol],
						axisThickness);
				getYLineData(dataDim, ymin + x_shift, ymax, xstep2, mData2,
						mDataLen, showOffsetTicker());
			}
		}
		// Category count comes from the last dimension, which holds categories in both the one-
		// and two-dimensional cases.
		int noCategory = mDataLen[dataDim - 1];
		if (getLayout() == 0) {
			Point3D[] coord = lineData(dataDim, xmin + x_shift, xmax, ystep,
					mData, mDataLen, showOffsetTicker());
			int colfield = mDataMap[dataDim - 1];
			// The category axis is drawn along the value axis's zero line. The flag passed in
			// records whether that line falls on the bottom edge.
			a_x.set(xmin, ystep.zeroAxis, xmax, ystep.zeroAxis, axisThickness,
					colData[colfield].getFieldName(), coord,
					ystep.zeroAxis == ymax, colData[colfield]);
			// One vertical grid line per category, running the full plot height at the tick's x.
			Point3D[] coord2 = new Point3D[noCategory];
			for (int i = 0; i < coord2.length; i++)
				coord2[i] = new Point3D(coord[i].x, ymin, 0);
			a_x.grid.set(coord2, ymin, ymax);
		} else {
			Point3D[] coord = getYLineData(dataDim, ymin + x_shift, ymax,
					xstep, mData, mDataLen, showOffsetTicker());
			int colfield = mDataMap[dataDim - 1];
			a_y
					.set(xstep.zeroAxis, ymax, xstep.zeroAxis, ymin, axisThickness,
							colData[colfield].getFieldName(), coord,
							xstep.zeroAxis == xmax, colData[colfield]);
			Point3D[] coord2 = new Point3D[noCategory];
			for (int i = 0; i < coord2.length; i++)
				coord2[i] = new Point3D(xmin, coord[i].y, 0);
			a_y.grid.set(coord2, xmin, xmax);
		}
		prepareLabel();
		// Automatic mode is set only when a secondary scale was built in this pass.
		setAutomatic(ystep2 != null);
		super.computeCoord(g, xmin, xmax, ymin, ymax);
	}

	/**
	 * Static so it can position any MultiDimData against a given scale. It writes each point's
	 * pixel through setPointCoord and returns the category tick positions on the zero axis.
	 * Without offset the categories span xmin to xmax; with 5 categories over 400 pixels, delta is
	 * 100 and x runs 0, 100, …, 400.
	 */
	public static Point3D[] lineData(int dataDim, int xmin, int xmax,
			StepSize ystep, MultiDimData data, int mDataLen[],
			boolean showOffsetTicker) {
		int loc[] = new int[dataDim];
		int i;

		int noCategory = mDataLen[dataDim - 1];
		Point3D coord[] = new Point3D[noCategory];
		double delta = ((xmax - xmin)) / ((double) noCategory - 1);
		double nextx = xmin, lastx = xmax;
		if (showOffsetTicker) {
			// With offset ticks every category gets a cell. For example, 5 categories over 400
			// pixels give delta 80, the first x at 40, and the last at 360.
			delta = ((xmax - xmin)) / ((double) noCategory);
			nextx = xmin + delta / 2.0;
			lastx = xmax - delta / 2.0;
		}

		// Horizontal zoom applies only for zoom options 0 and 2.
		boolean	zoomXDir = data.chart.isXZoomed && (data.chart.getZoomOption() == 0 || data.chart.getZoomOption() == 2);

		if (dataDim == 1) {
			for (i = 0; i < noCategory; i++) {
				// With a single category the divisor above is zero, but the point is placed before
				// delta is used. It lands at lastx unless the flag is true, in which case it stays
				// at xmin.
				if ((USE_YAXIS_FOR_SINGLE_POINT_LINECHART == false) && i == (noCategory - 1))
					// For last point, nextx should be set to lastx instead
					// of nextx (when offset is on ) so that 
					// circles etc are drawn on y axis
					nextx = lastx;

				loc[0] = i;
				double value;
				if (data.chart.isDataLimitAtAxisScale())
					value = data.getValue(loc, ystep);
				else
					value = data.getValue(loc);
				// During animation the value is pulled toward the average. For example, avg 50,
				// value 90 and ratio 0.25 give 60.
				if (data.chart.flashRatio != 1.0)
					value = (value - data.chart.avgvalue) * data.chart.flashRatio
							+ data.chart.avgvalue;
				// Only the returned tick position is zoomed. Ticks outside the plot area move to
				// -100 so they fall off-screen, while setPointCoord still receives the unzoomed x.
				int m = (int) nextx;
				if (zoomXDir)
				{
					m = data.chart.calculateZoomedX(m);
					if (m < data.chart.chartxorigin || m > data.chart.chartxorigin + data.chart.chartwidth)
						m = -100;
				}
					
				data.setPointCoord((int) nextx, ystep.interpolatePixel(value), loc);
				coord[i] = new Point3D(m, ystep.zeroAxis, 0);
				nextx = nextx + delta;

				data.multiData[i].area.automatic = data.chart
						.isSyncPointColorForLine();
				data.multiData[i].point.automatic = data.chart
						.isSyncPointColorForLine();
			}
		} else {
			// Half-width of a drop bar, where barwidthRatio removes tenths of the category gap.
			// For example, delta 100 and ratio 4 give (100-40)/2 = 30, so the bar spans nextx±30.
			double delta2 = (delta - delta * data.chart.barwidthRatio / 10) / 2;

			// Reallocated on every pass, so bars from an earlier layout do not survive. This needs
			// data.chart to be a LineChart2D whenever drop bars are shown.
			if (data.chart.isShowDropBarForLine()) {
				((LineChart2D) data.chart).dropBar = new Area[noCategory];
			}

			for (i = 0; i < noCategory; i++) {
				if ((USE_YAXIS_FOR_SINGLE_POINT_LINECHART == false) && i == (noCategory - 1))
					nextx = lastx;

				loc[1] = i;
				// These stay -1 unless the chosen series has a non-empty plotted value in this
				// category, and a -1 suppresses the bar.
				int series1 = -1, series2 = -1; // for dropBar

				int m = (int) nextx;
				if (zoomXDir)
				{
					m = data.chart.calculateZoomedX((int) nextx);
					if (m < data.chart.chartxorigin || m > data.chart.chartxorigin + data.chart.chartwidth)
						m = -100;
				}
				
				for (int j = 0; j < mDataLen[0]; j++) {
					loc[0] = j;
					double value;
					if (data.chart.isDataLimitAtAxisScale())
						value = data.getValue(loc, ystep);
					else
						value = data.getValue(loc);

					if (data.chart.flashRatio != 1.0) {
						value = ((value - data.chart.avgvalue) * data.chart.flashRatio)
								+ data.chart.avgvalue;
					}
					
					int yPixel = ystep.interpolatePixel(value);

					// check if drop bar is needed and if this data point should be connected to DropBar
					if (data.chart.isShowDropBarForLine() && !data.getPlotData(loc).isEmpty()) {
						if (j == data.chart.getDropBarSeries1())
							series1 = yPixel;
						else if (j == data.chart.getDropBarSeries2())
							series2 = yPixel;
					}
 
					data.setPointCoord((int) nextx, yPixel, loc);
				}
				coord[i] = new Point3D(m, ystep.zeroAxis, 0);

				// check if drop bar is needed. If so, create an area.
				if (data.chart.isShowDropBarForLine() && series1 >= 0 && series2 >= 0) {
					((LineChart2D) data.chart).dropBar[i] = new Area2D();
					// The bar's horizontal edges go through calculateZoomedX even when no zoom is
					// active.
					int tmpX = data.chart.calculateZoomedX((int) (nextx - delta2));
					int tmpX2 = data.chart.calculateZoomedX((int) (nextx + delta2));
					((LineChart2D) data.chart).dropBar[i]
									.setpos(tmpX, series1, i, tmpX2, series2, i);
					((LineChart2D) data.chart).dropBar[i].automatic = (series1 >= series2);
				}
				nextx = nextx + delta;
			}
			// After positioning, the series-level point flags are switched off and every
			// per-category point flag is switched on.
			for (i = 0; i < mDataLen[0]; i++) {
				data.multiData[i].point.automatic = false;
				for (int j = 0; j < mDataLen[1]; j++) {
					data.multiData[i].multiData[j].point.automatic = true;
				}
			}
		}
		return coord;
	}

	/**
	 * Vertical counterpart of lineData. Categories start at ymax and move up, because screen y
	 * grows downward. Unlike lineData, the last category is not snapped to an end, so with offset
	 * it lands at ymin + delta/2.
	 */
	public static Point3D[] getYLineData(int dataDim, int ymin, int ymax,
			StepSize xstep, MultiDimData data, int mDataLen[],
			boolean showOffsetTicker) {
		int loc[] = new int[dataDim];
		int i;

		int noCategory = mDataLen[dataDim - 1];
		Point3D coord[] = new Point3D[noCategory];

		double delta = ((ymax - ymin)) / ((double) noCategory - 1);
		double nexty = ymax;
		if (showOffsetTicker) {
			delta = ((ymax - ymin)) / ((double) noCategory);
			nexty = ymax - delta / 2.0;
		}
		// Vertical zoom applies only for zoom options 1 and 2.
		boolean	zoomYDir = data.chart.isYZoomed && (data.chart.getZoomOption() == 1 || data.chart.getZoomOption() == 2);

		if (dataDim == 1) {
			for (i = 0; i < noCategory; i++) {
				loc[0] = i;
				double value;
				if (data.chart.isDataLimitAtAxisScale())
					value = data.getValue(loc, xstep);
				else
					value = data.getValue(loc);

				if (data.chart.flashRatio != 1.0) {
					value = ((value - data.chart.avgvalue) * data.chart.flashRatio)
							+ data.chart.avgvalue;
				}
				int m = (int) nexty;
				if (zoomYDir)
				{
					m = data.chart.calculateZoomedY(m);
					if (m < data.chart.chartyorigin || m > data.chart.chartyorigin + data.chart.chartheight)
						m = -100;
				}
				data.setPointCoord(xstep.interpolatePixel(value), (int) nexty,
						loc);
				coord[i] = new Point3D(xstep.zeroAxis, m, 0);
				nexty = nexty - delta;

				data.multiData[i].area.automatic = data.chart
						.isSyncPointColorForLine();
				data.multiData[i].point.automatic = data.chart
						.isSyncPointColorForLine();
			}
		} else {
			// Same half-width formula as the horizontal case, applied along y. Here the bar edges
			// are not passed through zoom.
			double delta2 = (delta - delta * data.chart.barwidthRatio / 10) / 2;

			if (data.chart.isShowDropBarForLine()) {
				((LineChart2D) data.chart).dropBar = new Area[noCategory];
			}

			for (i = 0; i < noCategory; i++) {
				loc[1] = i;
				int series1 = -1, series2 = -1; // for dropBar
				
				int m = (int) nexty;
				if (zoomYDir)
				{
					m = data.chart.calculateZoomedY(m);
					if (m < data.chart.chartyorigin || m > data.chart.chartyorigin + data.chart.chartheight)
						m = -100;
				}
				for (int j = 0; j < mDataLen[0]; j++) {
					loc[0] = j;
					double value;
					if (data.chart.isDataLimitAtAxisScale())
						value = data.getValue(loc, xstep);
					else
						value = data.getValue(loc);

					if (data.chart.flashRatio != 1.0) {
						value = ((value - data.chart.avgvalue) * data.chart.flashRatio)
								+ data.chart.avgvalue;
					}

					int xPixel = xstep.interpolatePixel(value);

					// check if drop bar is needed and if this data point should be connected to DropBar
					if (data.chart.isShowDropBarForLine() && !data.getPlotData(loc).isEmpty()) {
						if (j == data.chart.getDropBarSeries1())
							series1 = xPixel;
						else if (j == data.chart.getDropBarSeries2())
							series2 = xPixel;
					}
						
					data.setPointCoord(xPixel, (int) nexty, loc);
				}
				coord[i] = new Point3D(xstep.zeroAxis, m, 0);

				// check if drop bar is needed. If so, create an area.
				if (data.chart.isShowDropBarForLine() && series1 >= 0 && series2 >= 0) {
					((LineChart2D) data.chart).dropBar[i] = new Area2D();
					((LineChart2D) data.chart).dropBar[i]
									.setpos(series1, (int) (nexty - delta2), i, series2,
													(int) (nexty + delta2), i);
					((LineChart2D) data.chart).dropBar[i].automatic = (series1 >= series2);
				}
				nexty = nexty - delta;
			}
			for (i = 0; i < mDataLen[0]; i++) {
				data.multiData[i].point.automatic = false;
				for (int j = 0; j < mDataLen[1]; j++) {
					data.multiData[i].multiData[j].point.automatic = true;
				}
			}
		}
		return coord;
	}

	/**
	 * Paints in layers: background, back grid, border, series, axes, points, labels and title,
	 * then scroll bars. Later layers cover earlier ones.
	 */
	@Override
	public void draw(CGraphics g) {
		background.draw(g, background, null, true, background);
		// Control ranges are drawn in three passes (0, 1, 2), and each pass is interleaved with a
		// different layer.
		if (IOUtil.isJava2D())
			drawControlRange(g, 0);
		if (!isGridInFront()) {
			a_x.drawGrid(g);
			a_y.drawGrid(g);
		}
		border.draw(g);

		// The data line list is painted under the series when dataDrawnOnTop or area-under-line is
		// set, and again over it whenever dataDrawnOnTop is false.
		if (dataDrawnOnTop || isDrawAreaUnderLine())
			dataLineSet.drawDataLineList();

		// The series are drawn into an offscreen image and composited back. g.g is then restored
		// so the later steps draw directly.
		if (IOUtil.isJava2D()) {
			Graphics backupG = g.g;
			Image buffImg = Composite.getBufferedImage(backupG, winWidth,
					winHeight);
			g.g = Composite.createGraphics(backupG, buffImg);
			drawChart(g);
			drawControlRange(g, 1);
			Composite.drawImage(backupG, buffImg);
			g.g = backupG;
		} else
			drawChart(g);

		if (!dataDrawnOnTop)
			dataLineSet.drawDataLineList();

		boolean restoreRendering = false;
		// When anti-aliasing is meant for the chart only, it is turned off for the axes and labels
		// and restored at the end.
		if (setAntiAliasForChartOnly && isAntiAliasEnabled()) {
			restoreRendering = true;
			setAntiAliasEnabled(false);
			RenderingChart.setRenderingHint(g.g, renderingKey,
					renderingValue);
		}

		if (isGridInFront()) {
			a_x.drawGrid(g);
			a_y.drawGrid(g);
		}
		a_x.draw(g);
		a_y.draw(g);
		
		if (showLegend2() && !isShowDoubleValueForLine()) {
			a_s.draw(g);
		}

		// Points get their own buffered layer only under Java2D. Otherwise they come from
		// drawChart_INTERNAL's drawPoint calls.
		if (IOUtil.isJava2D()) {
			Graphics backupG = g.g;
			Image buffImg = Composite.getBufferedImage(backupG, winWidth,
					winHeight);
			g.g = Composite.createGraphics(backupG, buffImg);
			drawPoints(g);
			drawControlRange(g, 2);
			Composite.drawImage(backupG, buffImg);
			g.g = backupG;
		}

		drawLabel(g);
		mainTitle.draw(g);

		if (restoreRendering) {
			setAntiAliasEnabled(true);
			RenderingChart.setRenderingHint(g.g, renderingKey,
					renderingValue);
		}

		if (checkZoomStatus() && getZoomOption() != -1)
			drawScrollBars(g);
	}

	/**
	 * Checks bars in category order and returns the first one hit. It returns null when drop bars
	 * are hidden or have not been built.
	 */
	@Override
	public Object selectDropBar(CGraphics g, int x, int y) {
		if (isShowDropBarForLine() && dropBar != null) {
			for (Area element : dropBar) {
				if (element != null && element.select(g, x, y))
					return element;
			}
		}
		return null;
	}

	/**
	 * For flash output it renders flashFrameCount frames and recomputes coordinates at ratio
	 * (i+1)/count each time. A count of 4 gives 0.25, 0.5, 0.75 and 1.0, so flashRatio ends at 1
	 * and leaves full values behind.
	 */
	@Override
	public void drawChart(CGraphics g) {
		if (isTranslucentSupport()) {
			// set translucent
			Composite.setCompositeSrcOver(g.g, getTranslucentValue());
		}

		if (g.g instanceof IFlashGraphics) {
			((FlashGraphics) g.g).initFrameSet(flashFrameCount);
			int i, k = 0;
			for (i = 0; i < flashFrameCount; i++) {
				((IFlashGraphics) g.g).setFrame(k++);
				flashRatio = (i + 1.0) / flashFrameCount;
				computeCoord(g, chartxorigin, chartxorigin+chartwidth, chartyorigin, chartheight+chartyorigin);
				drawChart_INTERNAL(g);
			}
			((IFlashGraphics) g.g).setFrame(-1);
		} else
			drawChart_INTERNAL(g);

		if (isTranslucentSupport()) {
			// reset translucent
			Composite.setOriginalComposite(g.g);
		}
	}

	/**
	 * Drop bars are drawn first so lines and points cover them, and their automatic flag picks
	 * between the two drop-bar colors. The second series is drawn before the primary one, which
	 * ends on top.
	 */
	private void drawChart_INTERNAL(CGraphics g) {

		if (isShowDropBarForLine() && dropBar != null) {
			for (int i = 0; i < dropBar.length; i++) {
				if (dropBar[i] != null) {
					dropBar[i].drawBlackBorder = getDropBarBorderState();
					if (dropBar[i].automatic) {

						dropBar[i].areaColor = getDropBarColor();
					} else {
						dropBar[i].areaColor = getDropBarColor2();
					}
					dropBar[i].draw(g, dropBar[i],  null);
				}
			}
		}

		// double scale for line chart
		if (showLegend2()) {
			if (showLine2) {
				// The double-value variant also receives the primary data.
				if (isShowDoubleValueForLine())
					mData2.drawLine(g, mData);
				else
					mData2.drawLine(g);
			}
			if (showPoint2) {
				mData2.drawPoint(g);
			}
		}

		if (showLine)
			mData.drawLine(g);
		if (showPoint)
			mData.drawPoint(g);
	}

	/**
	 * With no rows, computeCoord returns before building any scale.
	 */
	@Override
	public boolean notEnoughData() {
		return nRow < 1;
	}

}
