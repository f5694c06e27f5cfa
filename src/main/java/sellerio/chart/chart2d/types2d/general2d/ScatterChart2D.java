package sellerio.chart.chart2d.types2d.general2d;

import java.awt.Component;
import java.awt.FontMetrics;

import sellerio.chart.CGraphics;
import sellerio.chart.CString;
import sellerio.chart.Chart;
import sellerio.chart.ColData;
import sellerio.chart.Coordinate;
import sellerio.chart.StepSize;
import sellerio.chart.chart2d.Chart2D;
import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.QbUtil;

/**
 * Scatter (XY) chart: each data point is a Coordinate whose x and y come from coordCol[0] and
 * coordCol[1], plotted against two value axes. With a series column each series is a set of
 * points of its own, which can be joined by lines.
 */
public class ScatterChart2D extends Chart2D {
// ===============================
//  Constructor
// ===============================

	public ScatterChart2D(Component _window, ColData[] _colData, boolean[] usedColumns) {
		super(_window, 2, _colData, usedColumns);
		showPoint = true;
		// Mapping the single dimension to nCol, one past the last column, makes each row its own
		// point.
		mDataMap[0] = nCol;
		// A chart needs at least one int, real or date-time column.
		if(nint + nreal + ndatetime < 1)
			throw nonumericError;
		dataDim = 1;
		// With a single numeric column, x and y both use it, so points fall on the diagonal.
		if(nint + nreal + ndatetime == 1) {
			// With a single column an int column is taken before a real one, and a real before a
			// date-time one.
			int col = nint > 0 ? nintcol[0] : (nreal > 0 ? nrealcol[0] : ndatetimecol[0]);
			coordCol[0] = coordCol[1] = col;
		} else {
			int i = 0;
			int nrealCt = 0, nintCt = 0, ntimeCt = 0;
			// With only one int or real column, the first date-time column becomes x. After that,
			// real columns are taken before int columns, and int before date-time.
			if(nint + nreal == 1)
				coordCol[i++] = ndatetimecol[ntimeCt++];
			// Only two places are filled, and the total of at least 2 makes sure both are.
			for(; i < 2; i++)
				if(nreal > nrealCt)
					coordCol[i] = nrealcol[nrealCt++];
				else if(nint > nintCt)
					coordCol[i] = nintcol[nintCt++];
				else if(ndatetime > ntimeCt)
					coordCol[i] = ndatetimecol[ntimeCt++];
		}
		bcoordCol[0] = bcoordCol[1] = true;
		bcoordCol[2] = false;
		makeTable();
		setDateTimeAxes();
	}

	public ScatterChart2D(Chart _chart) {
		super(2, _chart);
		showPoint = true;
		// The source chart had no coordinate mapping, so x is its value column and y the first
		// other numeric column.
		if(!bcoordCol[0]) {
			coordCol[0] = valueCol;
			// With fewer than two int or real columns, y uses the value column too.
			if(nreal + nint < 2)
				coordCol[1] = valueCol;
			else {
				addNewColumnFromDataMapping = true;
				if(nreal > 0)
					coordCol[1] = (nrealcol[0] != valueCol) ? nrealcol[0] : (nreal > 1 ? nrealcol[1] : nintcol[0]);
				else
					coordCol[1] = (nintcol[0] != valueCol) ? nintcol[0] : nintcol[1];
			}
			bcoordCol[0] = bcoordCol[1] = true;
			dataDim = 1;
			mDataMap[0] = nCol;
		} else if(_chart.chartType == SCATTER || _chart.chartType == BUBBLE || _chart.chartType == POLAR)
			dataDim = _chart.dataDim;
		else {
			dataDim = 1;
			mDataMap[0] = nCol;
		}
		bcoordCol[2] = false;
		copyTable(_chart);
		setDateTimeAxes();
	}

	/** The axes show dates when their columns hold dates or times. */
	private void setDateTimeAxes() {
		labelDateTime[0] = DataType.isDateTime(colData[coordCol[0]].axisType);
		labelDateTime[1] = DataType.isDateTime(colData[coordCol[1]].axisType);
		a_x.displayLabelAsDate = labelDateTime[0];
		a_y.displayLabelAsDate = labelDateTime[1];
		a_x.setTimeChart(true);
		a_y.setTimeChart(true);
	}

// ===============================
//  plotting
// ===============================

	public void computeCoord(CGraphics g, int xmin, int xmax, int ymin, int ymax) {
		if(notEnoughData())
			return;
		findMinMaxCoord();
		FontMetrics ftm = g.getFontMetrics(QbUtil.resizeViewerFont(a_y.font, mData.chart.isAdjustFont()));
		// At most one step per two line heights. For example, 300 pixels with ascent plus descent
		// of 15 allow 10 steps.
		StepSize ystep = new StepSize(a_y, ymax, ymin, maxCoord.y, minCoord.y,
				(int)((ymax - ymin)/(2.0*(ftm.getMaxAscent() + ftm.getMaxDescent()))),
				getCoorddec(coordCol[1]), DataType.isDateTime(colData[coordCol[1]].axisType));
		ftm = g.getFontMetrics(QbUtil.resizeViewerFont(a_x.font, mData.chart.isAdjustFont()));
		// At most one step per seven widths of the digit 8. For example, 700 pixels with a width
		// of 10 allow 10 steps.
		StepSize xstep = new StepSize(a_x, xmax, xmin, maxCoord.x, minCoord.x,
				(int)((xmax - xmin)/(7.0*ftm.charWidth('8'))),
				getCoorddec(coordCol[0]), DataType.isDateTime(colData[coordCol[0]].axisType));

		// The axes cross at the zero of the other axis, or at its edge when zero is off the scale;
		// with the series drawn on the category axis the y axis stays at the left edge.
		int yAxisX = isDrawSeriesOnCategoryAxis() ? xmin : xstep.zeroAxis;
		a_y.setAxisGridY(ystep, yAxisX, xmin, xmax, colData[coordCol[1]], axisThickness);
		a_x.setAxisGridX(xstep, ystep.zeroAxis, ymin, ymax, colData[coordCol[0]], axisThickness);

		// y axis lies inside the plot area: change the placement of the label below it
		if(yAxisX != xmin && yAxisX != xmax && a_y.ticker.label != null && ystep.stepBelow >= 0
				&& ystep.stepBelow < a_y.ticker.label.length) {
			CString s = a_y.ticker.label[ystep.stepBelow];
			s.setPlacement(s.getPlacement() == 2 ? 5 : 8);
		}

		int noCategory = mDataLen[dataDim-1];
		int[] loc = new int[dataDim];
		if(dataDim == 1)
			for(int i = 0; i < noCategory; i++) {
				loc[0] = i;
				setPointCoord(xstep, ystep, loc);
				mData.multiData[i].point.automatic = true;
			}
		else {
			int noSeries = mDataLen[0];
			for(int i = 0; i < noSeries; i++) {
				loc[0] = i;
				// Series nodes are not automatic; only their points are.
				mData.multiData[i].point.automatic = false;
				for(int j = 0; j < noCategory; j++) {
					loc[1] = j;
					setPointCoord(xstep, ystep, loc);
					mData.multiData[i].multiData[j].point.automatic = true;
				}
			}
		}
		setAutomatic(false);
		// Lines join the points in the order of x unless the records' own order is asked for.
		mData.sortPoint();
		prepareLabel();
		super.computeCoord(g, xmin, xmax, ymin, ymax);
	}

// ================ draw (not abstract) ==================

	public void draw(CGraphics g) {
		draw2D(g, 2);
	}

	public void drawChart(CGraphics g) {
		drawChart2D(g, 2);
	}

	private void setPointCoord(StepSize xstep, StepSize ystep, int[] loc) {
		Coordinate coord = (Coordinate)mData.getElement(loc);
		// A missing element keeps the coordinates it already has.
		if(coord == null)
			return;
		double x = coord.x;
		double y = coord.y;
		// During a flash export the points move out from the middle of the scales to their place.
		if(flashRatio != 1.0) {
			double avgX = (xstep.maxvalue + xstep.minvalue) / 2.0;
			double avgY = (ystep.maxvalue + ystep.minvalue) / 2.0;
			x = (x - avgX) * flashRatio + avgX;
			y = (y - avgY) * flashRatio + avgY;
		}
		mData.setPointCoord(xstep.interpolatePixel(x), ystep.interpolatePixel(y), loc);
	}

}
