/*
 * Builds and draws an overlay chart in which each series can be plotted against the primary value
 * axis, the secondary axis or an extra axis of its own. The constructors pick the category and
 * value columns, and doTypeMapping fills in default series types and axis positions. computeCoord
 * gathers value ranges through findMinMaxVal, findMinMaxVal2 and findData, builds a StepSize per
 * axis, lays out the extra axes leftward from the primary axis and hands the results to
 * Overlay2D.computeChart. draw then paints grids, the chart body, axes, labels and title in a
 * fixed layering order, and drawChart reruns computeCoord per frame for flash output.
 */
package sellerio.chart.chart2d.types2d.general2d;

import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;

import sellerio.chart.Axis;
import sellerio.chart.CGraphics;
import sellerio.chart.CString;
import sellerio.chart.Chart;
import sellerio.chart.ColData;
import sellerio.chart.MultiDimData;
import sellerio.chart.PlotData;
import sellerio.chart.Point3D;
import sellerio.chart.StepSize;
import sellerio.chart.chart2d.Axis2D;
import sellerio.chart.chart2d.Chart2D;
import sellerio.chart.chart2d.Overlay2D;
import sellerio.common.util.internal.IFlashGraphics;
import sellerio.common.util.internal.QbUtil;
import sellerio.util.internal.Composite;
import sellerio.util.internal.IOUtil;
import sellerio.util.internal.RenderingChart;

public class OverlayChart2D extends Chart2D {
	/**
	 * Axis position codes are negative so they never collide with the non-negative series indices
	 * that findData uses to address an extra per-series axis.
	 */
	static final int PRIMARY_AXIS = -1;
	static final int SECONDARY_AXIS = -2;

	// minimum value found on and for each axis
	double minvalueA[];
	// maximum value found on and for each axis
	double maxvalueA[];

	@SuppressWarnings("unused")
	public OverlayChart2D(Component component, ColData[] _colData, boolean useColumn[]) {

		// With no string columns, the first integer column (or else the first real column) becomes
		// the category and the value column prefers a real column; with strings, the first string
		// column is the category and a second string column makes the data two-dimensional.
		super(component, 14, _colData, useColumn);

		if (nstring == 0) {
			if (nint + nreal == 0) {
				throw nocategoryError;
			} else if (nint + nreal + ntime < 2) {
				throw nonumericError;
			} else {
				int rindex = 0;
				int iindex = 0;
				mDataMap[0] = nint > 0 ? nintcol[iindex++] : nrealcol[rindex++];
				dataDim = 1;
				valueCol = nreal > 0 ? nrealcol[rindex++] : nintcol[iindex++];
			}

		} else {
			mDataMap[0] = nstringcol[0];
			if (nstring == 1) {
				dataDim = 1;
			} else {
				mDataMap[1] = nstringcol[1];
				dataDim = 2;
			}
			if (nint + nreal + ntime < 1) {
				throw nonumericError;
			}

			valueCol = nreal > 0 ? nrealcol[0] : nintcol[0];

		}
		// Two-dimensional data means several series share the categories, so lines are switched on
		// to tell them apart.
		if (dataDim == 2) {

			showLine = true;
		}


		bvalueCol = true;
		makeTable();
		doTypeMapping();

	}

	/**
	 * Converts another chart into an overlay and reuses its value column when this one has none
	 * yet.
	 */
	public OverlayChart2D(Chart _chart) {
		super(14, _chart);

		if (!bvalueCol) {
			valueCol = _chart.coordCol[0];
			bvalueCol = true;
		}

		// Stacked charts keep series and categories in the opposite dimensions, so the two maps
		// are swapped to keep series in dimension 0.
		if (_chart.isStackType() && _chart.dataDim == 2) {
			mDataMap[0] = _chart.mDataMap[1];
			mDataMap[1] = _chart.mDataMap[0];
			dataDim = 2;
		} else
			dataDim = _chart.dataDim < 2 && !bmDataMap[1] ? 1 : 2;

		// Lines are forced on only when converting from a different chart type, so an existing
		// overlay keeps its own line setting.
		if (!(_chart instanceof OverlayChart2D) && dataDim == 2) {

			showLine = true;
		}

		this.checkSpecialColumn(1);
		this.copyTable(_chart);
		doTypeMapping();
	}

	/**
	 * Builds one series type and one axis position per series, taking stored values from the
	 * category column where present and otherwise using defaults: 7 for the first series, 0 for
	 * the second, 3 for the rest, all on the primary axis (-1).
	 */
	private void initSeriesType() {

		int[] series = null;
		int[] axisplac = null;

		if (dataDim == 2) {

			series = new int[mDataLen[0]];
			axisplac = new int[mDataLen[0]];


			for (int i = 0; i < mDataLen[0]; i++) {
				if (colData[mDataMap[0]] != null && colData[mDataMap[0]].getFieldType() != null && i < colData[mDataMap[0]].getFieldType().length) {
					series[i] = colData[mDataMap[0]].getFieldType()[i];
				} else if (i == 0) {
					series[i] = 7;
				} else if (i == 1) {
					series[i] = 0;
				} else {
					series[i] = 3;
				}

				if (colData[mDataMap[0]] != null && colData[mDataMap[0]].getAxisPosition() != null && i < colData[mDataMap[0]].getAxisPosition().length) {
					axisplac[i] = colData[mDataMap[0]].getAxisPosition()[i];
				} else {
					axisplac[i] = -1;
				}
			}

		} else {
			series = new int[1];
			series[0] = 0;
			axisplac = new int[1];
			axisplac[0] = -1;
		}

		setSeriesType(series);
		setAxisPosition(axisplac);
	}

	public void doTypeMapping() {

		// Reinitializes unless the data has two dimensions and already holds exactly one series
		// type per series.
		if (dataDim != 2 || this.getSeriesType() == null || this.getSeriesType().length != mDataLen[0]) {
			initSeriesType();
		}
	}

	public void computeCoord(CGraphics g,
	                         int xmin, int xmax, int ymin, int ymax) {
		if (notEnoughData()) {
			return;
		}

		resortOverlayTemplateAttribute();

		FontMetrics fm = g.getFontMetrics(QbUtil.resizeViewerFont(a_y.font, mData.chart.isAdjustFont()));

		// Tick count is the height divided by twice a line of axis text; for example a 400-pixel
		// range with 20-pixel text gives 10.
		int fstep = (int) ((ymax - ymin) / (2.0 * (fm.getMaxAscent() + fm.getMaxDescent())));
		StepSize ystep = null;
		StepSize ystep2 = null;

		StepSize[] yStepAxis = null;
		if (dataDim == 2)
			yStepAxis = new StepSize[mDataLen[0]];


		boolean doSwapAxis = isSwapAxis && subvalueCol >= 0;

		// Joined axes give both sides the union of the two ranges, so primary and secondary ticks
		// line up.
		if (isJoinAxis()) {
			findMinMaxVal();
			findMinMaxVal2();
			if (maxvalue > maxvalue2) {
				maxvalue2 = maxvalue;
			} else {
				maxvalue = maxvalue2;
			}
			if (minvalue < minvalue2) {
				minvalue2 = minvalue;
			} else {
				minvalue = minvalue2;
			}

			ystep = new StepSize(a_y, ymax, ymin, maxvalue, minvalue, fstep, getVdec());
			a_y.setAxisGridY(ystep, xmin, xmin, xmax, colData[valueCol], axisThickness);
			ystep2 = new StepSize(a_s, ymax, ymin, maxvalue2, minvalue2, fstep, getSubVdec());
			a_s.setAxisGridY(ystep2, xmax, xmin, xmax, colData[subvalueCol], axisThickness);
			LineChart2D.lineData(dataDim, xmin, xmax, ystep2, mData2, mDataLen, true);
		} else if (doSwapAxis) {
			findMinMaxVal();
			ystep = new StepSize(a_y, ymax, ymin, maxvalue, minvalue, fstep, getVdec());
			a_y.setAxisGridY(ystep, xmax, xmin, xmax, colData[valueCol], axisThickness);
			findMinMaxVal2();
			ystep2 = new StepSize(a_s, ymax, ymin, maxvalue2, minvalue2, fstep, getSubVdec());
			a_s.setAxisGridY(ystep2, xmin, xmin, xmax, colData[subvalueCol], axisThickness);
			LineChart2D.lineData(dataDim, xmin, xmax, ystep2, mData2, mDataLen, true);
		} else if (subvalueCol >= 0 || !drawSecAxisForOverlay()) {

			findMinMaxVal();
			ystep = new StepSize(a_y, ymax, ymin, maxvalue, minvalue, fstep, getVdec());
			a_y.setAxisGridY(ystep, xmin, xmin, xmax, colData[valueCol], axisThickness);

			if (subvalueCol >= 0) {
				findMinMaxVal2();
				ystep2 = new StepSize(a_s, ymax, ymin, maxvalue2, minvalue2, fstep,
						getSubVdec());
				a_s.setAxisGridY(ystep2, xmax, xmin, xmax, colData[subvalueCol], axisThickness);
				LineChart2D.lineData(dataDim, xmin, xmax, ystep2, mData2, mDataLen, true);
			}
		} else {
			findMinMaxVal();
			ystep = new StepSize(a_y, ymax, ymin, maxvalue, minvalue, fstep,
					getVdec());
			findMinMaxVal2();
			ystep2 = new StepSize(a_s, ymax, ymin, maxvalue2, minvalue2, fstep,
					getVdec());
			a_y.setAxisGridY(ystep, xmin, xmin, xmax, colData[valueCol], axisThickness);
			if ((secData == null) || (secData.getName() != colData[valueCol].getName())
					|| (secData.getOriginalDataType() != colData[valueCol].getOriginalDataType())) {

				ColData backupSecData = null;
				// Keeping the previous secData's attributes preserves user formatting when the
				// value column changes.
				if (secData != null) {
					backupSecData = secData;
				}
				secData = new ColData(colData[valueCol].getName(), "", colData[valueCol].getOriginalDataType(),
						-1, colData[valueCol].getStringDisplaySize(), colData.length);
				if (backupSecData != null) {
					secData.copyAttributes(backupSecData);
				} else {
					secData.copyAttributes(colData[valueCol]);
				}
			}
			a_s.setAxisGridY(ystep2, xmax, xmin, xmax, secData, axisThickness);

		}


		// Extra per-series axes exist only for two-dimensional data; findMinMaxVal, called on
		// every branch above, has already filled minvalueA and maxvalueA.
		if (yStepAxis != null) {

			if (axisData == null || axisData.length != yStepAxis.length || colDataAxis.length != yStepAxis.length) {
				axisData = new ColData[yStepAxis.length];
				colDataAxis = new Axis2D[yStepAxis.length];

			}
			// Each drawn extra axis is placed left of the previous one, starting from the primary
			// axis.
			int xorigin = calcNextAxisXOrigin(g, a_y);

			Font f = new Font("Courier", Font.BOLD, 12);

			for (int i = 0; i < yStepAxis.length; i++) {
				if(drawAxis(i)) {
					if(colDataAxis[i] == null)
						colDataAxis[i] = setAxis(1, new CString("", f, 4), false);

					yStepAxis[i] = new StepSize(colDataAxis[i], ymax, ymin, maxvalueA[i], minvalueA[i], fstep, getVdec());


					if ((axisData[i] == null) || (axisData[i].getName() != colData[valueCol].getName())
							|| (axisData[i].getOriginalDataType() != colData[valueCol].getOriginalDataType())) {
						axisData[i] = new ColData(colData[valueCol].getName(), colData[valueCol].getOriginalDataType(), colData.length);
						axisData[i].copyAttributes(colData[valueCol]);
					}

					// Series without values on their own axis get no axis object, so draw skips
					// them.
					colDataAxis[i].setAxisShift(yStepAxis[i].minvalue);

					colDataAxis[i].setAxisGridY(yStepAxis[i], xorigin, xmin, xmax, axisData[i], axisThickness);
					colDataAxis[i].xorigin = xorigin;
					xorigin = calcNextAxisXOrigin(g, colDataAxis[i]);
				}
				else {
					colDataAxis[i] = null;
					axisData[i] = null;
				}
			}
		}
		else {
			axisData = null;
			colDataAxis = null;
		}

		// The category count is the length of the last data dimension.
		final int noCategory = mDataLen[dataDim - 1];

		Point3D coord[] = Overlay2D.computeChart(this, dataDim, mDataLen, mData, ystep, ystep2, yStepAxis, xmin, xmax);

		// A secondary scale made only for an axis without a secondary column is dropped here so
		// setAutomatic sees only a real secondary column.
		if (subvalueCol < 0) {
			ystep2 = null;
		}

		setAutomatic(ystep2 != null);
		int colfield = mDataMap[dataDim - 1];

		a_x.set(xmin, ystep.zeroAxis, xmax, ystep.zeroAxis, axisThickness, colData[colfield].getFieldName(), coord, ystep.zeroAxis == ymax, colData[colfield]);
		// Aligned grid lines sit on each category x; otherwise one line sits midway between
		// neighbours, e.g. categories at 100 and 200 give a line at 150, so there is one line
		// fewer than categories.
		if (isGridAlignedWithTicker())

		{
			Point3D coord2[] = new Point3D[noCategory];
			for (int i = 0; i < coord2.length; i++) {
				coord2[i] = new Point3D(coord[i].x, ymin, 0);
			}
			a_x.grid.set(coord2, ymin, ymax);
		} else {
			Point3D coord2[] = new Point3D[noCategory - 1];
			for (int i = 0; i < coord2.length; i++) {
				coord2[i] = new Point3D((coord[i].x + coord[i + 1].x) / 2, ymin, 0);
			}
			a_x.grid.set(coord2, ymin, ymax);
		}
		prepareLabel();


		// The superclass runs last so it sees the axes and grids set above.
		super.computeCoord(g, xmin, xmax, ymin, ymax);
	}

	// restores the axis positions, series types and extra axes saved in the category column's original attributes
	private final void resortOverlayTemplateAttribute() {

		// Only applies when the saved attributes cover at least as many series as are present now.
		int noChart = 1;
		if (dataDim == 2) {
			noChart = mDataLen[dataDim - 2];
		}

		if (this.getAxisPosition().length <= noChart && colData[mDataMap[0]].org_showAxis != null && noChart <= colData[mDataMap[0]].org_showAxis.length) {
			int[] axisPos = new int[noChart];
			int[] fieldType = new int[noChart];
			Axis[] org_colDataAxis = colData[mDataMap[0]].org_colDataAxis;

			for (int i = 0; i < noChart; i++) {
				axisPos[i] = colData[mDataMap[0]].org_showAxis[i];
				fieldType[i] = colData[mDataMap[0]].org_fieldType[i];
				if (colDataAxis != null && colDataAxis.length > i && colDataAxis[i] != null &&
						(org_colDataAxis != null && i < org_colDataAxis.length && org_colDataAxis[i] != null)) {
					colDataAxis[i] = org_colDataAxis[i];
				}
			}
			colData[mDataMap[0]].setAxisPosition(axisPos);
			colData[mDataMap[0]].setFieldType(fieldType);
		}
	}

	/**
	 * Returns the x position for the next extra axis, never below 0.
	 */
	private int calcNextAxisXOrigin(CGraphics g, Axis axis) {

		if (!isAutoAxisPosition()) {
			// Without automatic placement the axis sits just the gap offset left of the previous
			// one.
			int res = axis.endp.x - getAxisGapOffset();
			return (res > 0 ? res : 0);
		}

		// Automatic placement clears the previous axis's tick marks and widest end label plus 5
		// pixels and the gap; e.g. endp.x 80, gap 0, tick width 4 and a 30-pixel label give 80 -
		// 39 = 41.
		int offset = 5 + getAxisGapOffset();

		offset += axis.ticker.twidth;

		FontMetrics fm = g.getFontMetrics(QbUtil.resizeViewerFont(axis.font, mData.chart.isAdjustFont()));
		int minStr = fm.stringWidth(axis.formating(axis.stepsize.minvalue));
		int maxStr = fm.stringWidth(axis.formating(axis.stepsize.maxvalue));
		int res = axis.endp.x - ((minStr > maxStr ? minStr : maxStr) + offset);

		// A visible, non-blank title also needs its text height and title offset.
		if (axis.title.bshow == true && axis.title.str != null && !axis.title.str.trim().equals("")) {
			FontMetrics fm2 = g.getFontMetrics(QbUtil.resizeViewerFont(axis.title.font, mData.chart.isAdjustFont()));
			int fstep = (fm2.getMaxAscent() + fm2.getMaxDescent());
			res = res - axis.titleoffset - fstep;
		}

		return (res > 0 ? res : 0);
	}

	/**
	 * Order defines layering: background, grid when behind, chart body, secondary lines and
	 * points, data lines, grid when in front, border, axes, points, labels, title, then scroll
	 * bars.
	 */
	public void draw(CGraphics g) {
		background.draw(g, background, null, true, background);

		drawControlRange(g, 0);

		if (!isGridInFront()) {
			a_x.drawGrid(g);
			a_y.drawGrid(g);
			if (getChartType() == OVERLAY && colDataAxis != null) {
				for (Axis colDataAxi : colDataAxis) {
					if (colDataAxi != null) {
						colDataAxi.drawGrid(g);
					}
				}
			}
		}

		// On Java2D the chart body is drawn into an image first and then composited onto the real
		// graphics, which must be put back afterwards.
		if (IOUtil.isJava2D()) {

			Graphics backupG = null;
			Image buffImg = null;
			backupG = g.g;

			buffImg = Composite.getBufferedImage(backupG, winWidth, winHeight);

			g.g = Composite.createGraphics(backupG, buffImg);

			drawChart(g);

			drawControlRange(g, 1);

			Composite.drawImage(backupG, buffImg);

			g.g = backupG;

		}
		else {

			drawChart(g);
		}
		if (showLegend2()) {
			if (showLine2) {
				mData2.drawLine(g);
			}
			if (showPoint2) {
				mData2.drawPoint(g);
			}
		}

		dataLineSet.drawDataLineList();

		if (isGridInFront()) {
			a_x.drawGrid(g);
			a_y.drawGrid(g);
			if (getChartType() == OVERLAY && colDataAxis != null) {
				for (Axis colDataAxi : colDataAxis) {
					if (colDataAxi != null) {
						colDataAxi.drawGrid(g);
					}
				}
			}

		}

		border.draw(g);

		boolean restoreRendering = false;

		// Antialiasing is switched off while axes and text are drawn when it is meant for the
		// chart body only, and switched back on at the end.
		if (setAntiAliasForChartOnly && isAntiAliasEnabled()) {
			restoreRendering = true;
			setAntiAliasEnabled(false);
			RenderingChart.setRenderingHint(g.g, renderingKey, renderingValue);
		}

		a_x.draw(g);
		a_y.draw(g);

		if (colDataAxis != null) {
			for (Axis colDataAxi : colDataAxis) {
				if (colDataAxi != null) {
					colDataAxi.draw(g);
				}
			}
		}

		if (showLegend2() || drawSecAxisForOverlay()) {
			a_s.draw(g);
		}
		drawPoints(g);

		drawLabel(g);

		mainTitle.draw(g);

		if (restoreRendering) {
			setAntiAliasEnabled(true);
			RenderingChart.setRenderingHint(g.g, renderingKey, renderingValue);
		}

		if (checkZoomStatus() && getZoomOption() != -1)
			drawScrollBars(g);
	}

	public void drawChart(CGraphics g) {

		// Flash output draws every frame with a growing ratio, recomputing coordinates each time;
		// with 4 frames the ratio runs 0.25, 0.5, 0.75, 1.0, and frame -1 ends the sequence.
		if (g.g instanceof IFlashGraphics) {
			for (int i = 0; i < flashFrameCount; i++) {
				((IFlashGraphics) g.g).setFrame(i);
				flashRatio = (i + 1.0) / flashFrameCount;
				computeCoord(g, chartxorigin, chartxorigin + chartwidth, chartyorigin, chartheight + chartyorigin);
				Overlay2D.drawChart(g, this, mData);

			}
			((IFlashGraphics) g.g).setFrame(-1);
		} else {
			Overlay2D.drawChart(g, this, mData);
		}
	}


	/**
	 * Primary range first, then the per-series extra axis ranges.
	 */
	public void findMinMaxVal() {
		setDefaultMinMaxValue(true);

		findData(mData, PRIMARY_AXIS);
		checkMinMaxValue(true);

		findMinMaxValColAxis();

	}


	public void findMinMaxVal2() {
		setDefaultMinMaxValue(false);

		findData(mData, SECONDARY_AXIS);

		// A real secondary column adds its own data's range to the secondary axis.
		if (subvalueCol >= 0) {
			mData2.findMinMaxVal(this, false);
		}

		checkMinMaxValue(false);

	}

	/**
	 * Each series index starts with inverted extremes so that any value replaces them; findData
	 * then fills the slot only for series whose axis position equals that index.
	 */
	private void findMinMaxValColAxis() {
		if (dataDim == 1)
			return;

		minvalueA = new double[mDataLen[0]];
		maxvalueA = new double[mDataLen[0]];

		for (int i = 0; i < minvalueA.length; i++) {
			maxvalueA[i] = -Double.MAX_VALUE;
			minvalueA[i] = Double.MAX_VALUE;

			findData(mData, i);
		}
	}

	/**
	 * A maximum still at its start value means no value was found for that axis, so it is not
	 * drawn.
	 */
	private boolean drawAxis(int axisIdx) {
		return maxvalueA[axisIdx] != -Double.MAX_VALUE;
	}

	/**
	 * Scans each non-empty point of every series and widens the primary, secondary or extra-axis
	 * range according to that series' axis position; one-dimensional data always goes to the
	 * primary range.
	 */
	private void findData(MultiDimData data, int findAxis) {
		PlotData plotData;
		int noChart = 1;

		final int noCategory = mDataLen[dataDim - 1];
		int loc[] = new int[dataDim];
		if (dataDim == 2) {
			noChart = mDataLen[dataDim - 2];
		}

		double val;
		int[] axisPos = getAxisPosition();
		if (axisPos.length != noChart) {
			axisPos = getAxisPosition();
		}
		for (int i = 0; i < noChart; i++) {
			if (dataDim == 2) {
				loc[0] = i;
			}
			for (int j = 0; j < noCategory; j++) {
				loc[dataDim - 1] = j;
				plotData = data.getPlotData(loc);

				if (!plotData.isEmpty()) {
					// Primary and secondary series are widened on every call, whatever findAxis
					// is; only extra axes need findAxis to match.
					if (axisPos[i] == PRIMARY_AXIS || dataDim == 1) {
						if ((val = plotData.getValue()) > maxvalue) {
							maxvalue = val;
						}

						if (val < minvalue) {
							minvalue = val;
						}
					}
					else if (axisPos[i] == SECONDARY_AXIS) {
						if ((val = plotData.getValue()) > maxvalue2) {
							maxvalue2 = val;
						}

						if (val < minvalue2) {
							minvalue2 = val;
						}
					}
					else if (findAxis == axisPos[i]) {

						if ((val = plotData.getValue()) > maxvalueA[findAxis]) {
							maxvalueA[findAxis] = val;
						}

						if (val < minvalueA[findAxis]) {
							minvalueA[findAxis] = val;
						}
					}
				}
			}
		}
	}


}
