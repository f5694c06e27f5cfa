/*
 * Builds and paints a stacked area chart: within each category, series values are added on top of
 * each other and each running total becomes a point. The bands between consecutive totals are
 * filled as polygons. The first constructor picks category, series and value columns from the
 * column types, and the second remaps the data dimensions of an existing chart; both end with a
 * two-dimensional table. computeCoord sets the y scales, spreads categories across the plot and
 * stores point coordinates in mData and mData2. fillStackArea then joins those points between
 * neighbouring ticks, and for flash output drawChart reruns computeCoord per frame with a growing
 * flashRatio.
 */
package sellerio.chart.chart2d.types2d.stack2d;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Polygon;

import sellerio.chart.CGraphics;
import sellerio.chart.Chart;
import sellerio.chart.ColData;
import sellerio.chart.MultiDimData;
import sellerio.chart.Point3D;
import sellerio.chart.StepSize;
import sellerio.chart.chart2d.Chart2D;
import sellerio.chart.chart2d.Overlay2D;
import sellerio.common.util.internal.IFlashGraphics;
import sellerio.common.util.internal.QbUtil;
import sellerio.util.internal.Composite;
import sellerio.util.internal.IOUtil;

public class StackAreaChart2D extends Chart2D
{

	/**
	 * Chooses mDataMap[0] as the category column, mDataMap[1] as the series column and valueCol as
	 * the summed value. With no string columns it needs at least one integer column and three
	 * numeric or time columns in all; with one string column, two numeric columns; with more, one.
	 */
	public StackAreaChart2D(Component component, ColData colData[])
	{
		super(component, 8, colData);
		if(nstring == 0)
		{
			if(nint < 1)
				throw notenoughError;
			if(nint + nreal + ntime < 3)
				throw nonumericError;
			int rindex = 0;
			int iindex = 0;
			// With only one integer column that column goes to the series, so the category falls
			// back to the first real column.
			mDataMap[0] = nint > 1 ? nintcol[iindex++] : nrealcol[rindex++];
			mDataMap[1] = nintcol[iindex++];
			valueCol = nreal > 0 ? nrealcol[rindex++] : nintcol[iindex++];
		} else
		{
			// The first string column always names the series; a second string column, when
			// present, becomes the category.
			mDataMap[1] = nstringcol[0];
			if(nstring == 1)
			{
				if(nint + nreal < 2)
					throw nonumericError;
				int rindex = 0;
				int iindex = 0;
				mDataMap[0] = nint > 0 ? nintcol[iindex++] : nrealcol[rindex++];
				valueCol = nreal > 0 ? nrealcol[rindex++] : nintcol[iindex++];
			} else
			{
				mDataMap[0] = nstringcol[1];
				if(nint + nreal + ntime < 1)
					throw nonumericError;
				valueCol = nreal > 0 ? nrealcol[0] : nintcol[0];
			}
		}
		bvalueCol = true;
		dataDim = 2;
		makeTable();
	}

	/**
	 * Converts another chart: keeps or derives a value column, then reorders or picks the two
	 * mapped dimensions.
	 */
	public StackAreaChart2D(Chart sourceChart)
	{
		super(8, sourceChart);
		if(!bvalueCol)
		{
			valueCol = sourceChart.coordCol[0];
			bvalueCol = true;
		}
		// Three or more dimensions rotate the map left, so order a, b, c becomes b, c, a.
		if(sourceChart.dataDim >= 3)
		{
			int tmp = mDataMap[0];
			mDataMap[0] = mDataMap[1];
			mDataMap[1] = mDataMap[2];
			mDataMap[2] = tmp;
		} else
		if(sourceChart.dataDim == 1)
		{
			// A one-dimensional source gets a series column that differs from its category column,
			// taken from string columns first, then integers.
			if(!bmDataMap[1])
			{
				if(nstring + nint < 1)
					throw notenoughError;
				if(nstring + nint + nreal < 2)
					throw notenoughError;
				if(nstring >= 2)
					mDataMap[1] = mDataMap[0] != nstringcol[0] ? nstringcol[0] : nstringcol[1];
				else
				if(nstring == 1)
					mDataMap[1] = mDataMap[0] != nstringcol[0] || nint <= 0 ? nstringcol[0] : nintcol[0];
				else
					mDataMap[1] = mDataMap[0] != nintcol[0] || nint <= 1 ? nintcol[0] : nintcol[1];
				addNewColumnFromDataMapping = true;
			}
			bmDataMap[2] = false;
		} else
		{
			// From another two-dimensional stack chart the mapping is kept for the same chart type
			// and swapped otherwise.
			if(sourceChart.isStackType() && sourceChart.dataDim == 2)
				if(chartType == sourceChart.chartType)
				{
					mDataMap[0] = sourceChart.mDataMap[0];
					mDataMap[1] = sourceChart.mDataMap[1];
				} else
				{
					mDataMap[0] = sourceChart.mDataMap[1];
					mDataMap[1] = sourceChart.mDataMap[0];
				}
			bmDataMap[2] = false;
		}
		dataDim = 2;
		checkSpecialColumn(2);
		copyTable(sourceChart);
	}

	@Override
	public void computeCoord(CGraphics g, int xmin, int xmax, int ymin, int ymax)
	{
		if(notEnoughData())
			return;
		FontMetrics fm = g.getFontMetrics(QbUtil.resizeViewerFont(a_y.font, mData.chart.isAdjustFont()));
		int fstep = (int)((double)(ymax - ymin) / (2D * (double)(fm.getMaxAscent() + fm.getMaxDescent())));
		StepSize ystep = null;
		StepSize ystep2 = null;
		boolean doSwapAxis = isSwapAxis && subvalueCol >= 0;
		// Join-axis mode gives both axes the union of their ranges, so primary 0..120 and
		// secondary -10..80 both become -10..120. The secondary range comes from raw values for
		// line and overlay combos and from cumulative sums otherwise.
		if(isJoinAxis())
		{
			findMinMaxSum();
			if(comboType == COMBO_LINE || comboType == COMBO_OVERLAY)
				findMinMaxVal2();
			else
				findMinMaxCumSum2();
			if(maxvalue > maxvalue2)
				maxvalue2 = maxvalue;
			else
				maxvalue = maxvalue2;
			if(minvalue < minvalue2)
				minvalue2 = minvalue;
			else
				minvalue = minvalue2;
			ystep = new StepSize(a_y, ymax, ymin, maxvalue, minvalue, fstep, getVdec());
			ystep.zeroAxis = ystep.interpolatePixel(0.0D);
			a_y.setAxisGridY(ystep, xmin, xmin, xmax, colData[valueCol], axisThickness);
			ystep2 = new StepSize(a_s, ymax, ymin, maxvalue2, minvalue2, fstep, getSubVdec());
			a_s.setAxisGridY(ystep2, xmax, xmin, xmax, colData[subvalueCol], axisThickness);
			yAxisCenter = ystep.zeroAxis;
		} else
		if(doSwapAxis)
		{
			// Swapped axes put the primary at xmax and the secondary at xmin.
			findMinMaxSum();
			ystep = new StepSize(a_y, ymax, ymin, maxvalue, minvalue, fstep, getVdec());
			ystep.zeroAxis = ystep.interpolatePixel(0.0D);
			a_y.setAxisGridY(ystep, xmax, xmin, xmax, colData[valueCol], axisThickness);
			if(comboType == COMBO_LINE || comboType == COMBO_OVERLAY)
				findMinMaxVal2();
			else
				findMinMaxCumSum2();
			ystep2 = new StepSize(a_s, ymax, ymin, maxvalue2, minvalue2, fstep, getSubVdec());
			yAxisCenter = ystep.zeroAxis;
			a_s.setAxisGridY(ystep2, xmin, xmin, xmax, colData[subvalueCol], axisThickness);
			a_s.grid.bshow = true;
		} else
		{
			// The default scale uses cumulative sums for the primary axis at xmin and raw values
			// for any secondary axis at xmax.
			findMinMaxCumSum();
			ystep = new StepSize(a_y, ymax, ymin, maxvalue, minvalue, fstep, getVdec());
			ystep.zeroAxis = ystep.interpolatePixel(0.0D);
			a_y.setAxisGridY(ystep, xmin, xmin, xmax, colData[valueCol], axisThickness);
			if(subvalueCol >= 0)
			{
				findMinMaxVal2();
				ystep2 = new StepSize(a_s, ymax, ymin, maxvalue2, minvalue2, fstep, getSubVdec());
				a_s.setAxisGridY(ystep2, xmax, xmin, xmax, colData[subvalueCol], axisThickness);
			}
			yAxisCenter = ystep.zeroAxis;
			a_s.grid.bshow = true;
		}
		int noCategory = mDataLen[0];
		Point3D coord[] = new Point3D[noCategory];
		int noSum = mDataLen[1];
		int loc[] = new int[dataDim];
		// Categories normally span the edges: 300 pixels and 4 categories put x at 0, 100, 200 and
		// 300 past xmin.
		double delta = (double)(xmax - xmin) / ((double)noCategory - 1.0D);
		double nextx = xmin;
		// offset ticker: categories centred in equal slots instead of on the edges
		if(ystep2 != null && getComboType() == COMBO_OVERLAY && getComboSeries() >= 0 || showOffsetTicker())
		{
			// With the same 300 pixels the slots are 75 wide and ticks fall at 37.5, 112.5, 187.5
			// and 262.5, truncated to int when stored.
			delta = (double)(xmax - xmin) / (double)noCategory;
			nextx = xmin + delta / 2D;
		}
		for(int category = 0; category < noCategory; category++)
		{
			loc[0] = category;
			double sum = 0.0D;
			for(int series = 0; series < noSum; series++)
			{
				loc[1] = series;
				sum += mData.getValue(loc) * flashRatio;
				// The clamp applies to the running sum itself, so with maxScale 100 the values 80,
				// 30 and 10 give points at 80, 100 and 100.
				if(isDataLimitAtAxisScale())
					if(sum > a_y.maxScale)
						sum = a_y.maxScale;
					else
					if(sum < a_y.minScale)
						sum = a_y.minScale;
				mData.setPointCoord((int)nextx, ystep.interpolatePixel(sum), loc);
				// The flash point sits halfway down the current band, at the sum minus half the
				// raw value.
				mData.setFlashPointCoord((int)nextx, ystep.interpolatePixel(sum - mData.getValue(loc) / 2D), loc);
				if(ystep2 != null && getComboType() != COMBO_OVERLAY)
				{
					double value = 0.0D;
					if(isDataLimitAtAxisScale())
						value = mData2.getValue(loc, a_s);
					else
						value = mData2.getValue(loc);
					mData2.setPointCoord((int)nextx, ystep2.interpolatePixel(value), loc);
				}
			}

			coord[category] = new Point3D((int)nextx, ystep.zeroAxis, 0);
			nextx += delta;
		}

		if(ystep2 != null && getComboType() == COMBO_OVERLAY && getComboSeries() >= 0)
			Overlay2D.computeChart(this, mData2.chart.dataDim, mData2.chart.mDataLen, mData2, ystep, ystep2, xmin, xmax);
		int colfield = mDataMap[0];
		a_x.set(xmin, ystep.zeroAxis, xmax, ystep.zeroAxis, axisThickness, colData[colfield].getFieldName(), coord, ystep.zeroAxis == ymax, colData[colfield]);
		// Grid lines run through every tick, matching the edge or offset placement above.
		Point3D coord2[] = new Point3D[noCategory];
		for(int idx = 0; idx < coord2.length; idx++)
			coord2[idx] = new Point3D(coord[idx].x, ymin, 0);

		a_x.grid.set(coord2, ymin, ymax);
		syncColor();
		prepareLabel();
		super.computeCoord(g, xmin, xmax, ymin, ymax);
	}

	/**
	 * Paints one band per series between each pair of neighbouring categories, working upward from
	 * yAxisCenter. The first band's x values come from the axis ticks and later ones from the
	 * stored points. fill chooses filled polygons or outlines in a darker shade.
	 */
	static void fillStackArea(CGraphics g, Chart chart, boolean fill, MultiDimData data)
	{
		Point3D points[] = chart.a_x.ticker.point;
		boolean hideData[] = chart.colData[chart.mDataMap[1]].hideData;
		for(int i = 0; i < chart.mDataLen[0] - 1; i++)
		{
			int lastx1 = points[i].x;
			int lastx2 = points[i + 1].x;
			int lasty1 = chart.yAxisCenter;
			int lasty2 = lasty1;
			for(int series = 0; series < chart.mDataLen[1]; series++)
			{
				// Corners go previous total at i+1, previous total at i, current total at i,
				// current total at i+1, so the path runs around the band.
				Polygon polygon = new Polygon();
				polygon.addPoint(lastx2, lasty2);
				polygon.addPoint(lastx1, lasty1);
				MultiDimData current = data.multiData[i].multiData[series];
				MultiDimData next = data.multiData[i + 1].multiData[series];
				lastx1 = current.point.x;
				lasty1 = current.point.y;
				lastx2 = next.point.x;
				lasty2 = next.point.y;
				polygon.addPoint(lastx1, lasty1);
				polygon.addPoint(lastx2, lasty2);
				boolean hideDataArea = false;
				if(hideData != null && series < hideData.length)
					hideDataArea = hideData[series];
				// Hidden or empty series are skipped only after the baseline has moved up to their
				// tops, so the bands above still start from the right edge.
				if(hideDataArea || current.plotData.isEmpty() || next.plotData.isEmpty())
					continue;
				if(fill)
				{
					g.setColor(current.area.areaColor);
					g.fillPolygon(polygon, current);
				} else
				{
					// The two flags mark the first and the last segment of the series.
					g.drawLineForArea(polygon, i == 0, i == chart.mDataLen[0] - 2, current.area.areaColor.darker());
				}
				// White areas get an extra black outline when the chart asks for it, since they
				// would not show against a white background.
				if(chart.isDrawBorderForWhiteArea() && current.area.areaColor.getRGB() == Color.white.getRGB())
					g.drawLineForArea(polygon, i == 0, i == chart.mDataLen[0] - 2, Color.black);
			}

		}

	}

	@Override
	public void draw(CGraphics g)
	{
		// Layer order: background, control range 0, grid if behind, chart with control range 1,
		// data lines, grid if in front, axes and border, points with control range 2, then the
		// title.
		background.draw(g, background, null, true, background);
		drawControlRange(g, 0);
		if(!isGridInFront())
		{
			a_x.drawGrid(g);
			a_y.drawGrid(g);
		}
		// Under Java2D the chart is painted into a buffered image and composited onto the real
		// graphics; g.g is restored so later layers draw directly.
		if(IOUtil.isJava2D())
		{
			Graphics backupG = g.g;
			Image buffImg = Composite.getBufferedImage(backupG, winWidth, winHeight);
			g.g = Composite.createGraphics(backupG, buffImg);
			drawChart(g);
			drawControlRange(g, 1);
			Composite.drawImage(backupG, buffImg);
			g.g = backupG;
		} else
		{
			drawChart(g);
		}
		dataLineSet.drawDataLineList();
		if(isGridInFront())
		{
			a_x.drawGrid(g);
			a_y.drawGrid(g);
		}
		if(subvalueCol >= 0)
			a_s.draw(g);
		border.draw(g);
		a_x.draw(g);
		a_y.draw(g);
		// Points and control range 2 are drawn only on the Java2D path.
		if(IOUtil.isJava2D())
		{
			Graphics backupG = g.g;
			Image buffImg = Composite.getBufferedImage(backupG, winWidth, winHeight);
			g.g = Composite.createGraphics(backupG, buffImg);
			drawPoints(g);
			drawControlRange(g, 2);
			Composite.drawImage(backupG, buffImg);
			g.g = backupG;
		}
		mainTitle.draw(g);
		if(legend2.chart != null)
			legend2.chart.cgraphics = g;
	}

	@Override
	public void drawChart(CGraphics g)
	{
		// Each flash frame sets flashRatio to (frame+1)/flashFrameCount, for example 0.25, 0.5,
		// 0.75 and 1.0 over four frames. It then recomputes coordinates before painting, since
		// every value is scaled by that ratio.
		if((g.g instanceof IFlashGraphics))
		{
			for(int frame = 0; frame < flashFrameCount; frame++)
			{
				((IFlashGraphics)g.g).setFrame(frame);
				flashRatio = (double)(frame + 1) / (double)flashFrameCount;
				computeCoord(g, chartxorigin, chartxorigin + chartwidth, chartyorigin, chartheight + chartyorigin);
				fillStackArea(g, this, true, mData);
				if(drawDataBorder)
					fillStackArea(g, this, false, mData);
				if(showLine)
					mData.drawLine(g);
				if(showPoint)
					mData.drawPoint(g);
				if(subvalueCol >= 0)
				{
					if(getComboType() == COMBO_OVERLAY && getComboSeries() >= 0)
					{
						Overlay2D.drawArea(g, this, mData2);
						if(showLine2)
							Overlay2D.drawLine(g, this, mData2);
					} else
					if(showLine2)
						StackChart2D.drawLine(g, mData2, mDataLen, dataDim, isDataLimitAtAxisScale());
					if(showPoint2)
						mData2.drawPoint(g);
				}
				drawLabel(g);
			}

			((IFlashGraphics)g.g).setFrame(-1);
		} else
		{
			fillStackArea(g, this, true, mData);
			if(drawDataBorder)
				fillStackArea(g, this, false, mData);
			if(showLine)
				mData.drawLine(g);
			if(showPoint)
				mData.drawPoint(g);
			if(subvalueCol >= 0)
			{
				if(getComboType() == COMBO_OVERLAY && getComboSeries() >= 0)
				{
					Overlay2D.drawArea(g, this, mData2);
					if(showLine2)
						Overlay2D.drawLine(g, this, mData2);
				} else
				if(showLine2)
					StackChart2D.drawLine(g, mData2, mDataLen, dataDim, isDataLimitAtAxisScale());
				if(showPoint2)
					mData2.drawPoint(g);
			}
			drawLabel(g);
		}
	}

	@Override
	public boolean notEnoughData()
	{
		// Fewer than two rows is too little data to draw an area.
		return nRow <= 1;
	}
}
