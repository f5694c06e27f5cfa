package sellerio.chart.chart2d.types2d.hilow2d;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Polygon;
import java.util.Vector;
import java.util.logging.Logger;

import sellerio.chart.CGraphics;
import sellerio.chart.Chart;
import sellerio.chart.ColData;
import sellerio.chart.HiLowData;
import sellerio.chart.IHLCOChart;
import sellerio.chart.MultiDimData;
import sellerio.chart.Point3D;
import sellerio.chart.StepSize;
import sellerio.chart.chart2d.Chart2D;
import sellerio.chart.chart3d.types3d.hilow3d.HiLowChart3D;
import sellerio.common.util.internal.QbUtil;

/**
 * 2D Hi-Low chart (type 9) and HLCO chart (type 10). Each category gets a bar from its low to its
 * high value along the y axis; a hi-low bar is split at the close value, an HLCO item is drawn as a
 * stick with open and close ticks or as a candle stick.
 */
public class HiLowChart2D extends Chart2D implements IHLCOChart {

	private static final Logger LOGGER = Logger.getLogger(HiLowChart2D.class.getName());

	/**
	 * The width of the stick of an HLCO item, as a part of the width of the item.
	 */
	protected final static double STRIPRATIO = 0.30;

	/**
	 * constructor
	 */
	public HiLowChart2D(Component component, ColData[] colData) {
		this(component, colData, 9);
	}

	/**
	 * constructor for Data
	 */
	public HiLowChart2D(Chart _chart) {
		this(_chart, 9);
	}

	/**
	 * constructor
	 * @param ctype 9 for hi-low, 10 for HLCO.
	 */
	public HiLowChart2D(Component component, ColData[] colData, int ctype) {
		super(component, ctype, colData);
		// decode category
		if (nstring == 0) {
			// No numeric column at all fails before the count of value columns is checked.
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
		// The value column follows hi.
		valueCol = hilowCol.hi;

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
	 * @param ctype 9 for hi-low, 10 for HLCO.
	 */
	public HiLowChart2D(Chart _chart, int ctype) {
		super(ctype, _chart);

		// a chart of another kind gives its value or coordinates as hi and low
		if (!(_chart instanceof HiLowChart2D) && !(_chart instanceof HiLowChart3D)) {
			addNewColumnFromDataMapping = true;
			// -1 marks an end that is not mapped; only such ends are taken from the source chart.
			if (hilowCol.hi == -1)
				hilowCol.hi = (bvalueCol) ? valueCol : _chart.coordCol[0];
			if (hilowCol.low == -1)
				hilowCol.low = (bvalueCol) ? valueCol : _chart.coordCol[1];
		} else
			hilowCol.copy(_chart.hilowCol);
		// the series of a stacked chart become the series here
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
	 * The hi-low data of an item in pixels. While a flash export builds the chart up, HLCO items
	 * grow from the middle of their range and hi-low items from their close.
	 */
	private HiLowData interpolateHiLow(StepSize step, HiLowData hilow) {
		double hi = step.interpolatePixel(hilow.vhi);
		double low = step.interpolatePixel(hilow.vlow);
		double open = (hilow.vopen == HiLowData.SpecNo) ? HiLowData.SpecNo : step.interpolatePixel(hilow.vopen);
		double close = (hilow.vclose == HiLowData.SpecNo) ? HiLowData.SpecNo : step.interpolatePixel(hilow.vclose);

		// For example, hi at pixel 100 and low at 200 give mid 150; at ratio 0.5 they are drawn at
		// 125 and 175. Open and close are not scaled.
		double mid = (hi - low) / 2 + low;
		// A hi-low item with a close grows from its close; an HLCO item always grows from its
		// middle.
		if (chartType != HLCO && hilow.vclose != HiLowData.SpecNo)
			mid = close;
		hi = (hi - mid) * flashRatio + mid;
		low = (low - mid) * flashRatio + mid;

		return new HiLowData(hi, low, open, close);
	}

	@Override
	public void computeCoord(CGraphics g, int xmin, int xmax, int ymin, int ymax) {
		if (notEnoughData())
			return;
		FontMetrics ftm = g.getFontMetrics(QbUtil.resizeViewerFont(a_y.font, mData.chart.isAdjustFont()));
		int fstep = (int) ((ymax - ymin) / (2.0 * (ftm.getMaxAscent() + ftm.getMaxDescent())));

		findMinMaxVal();
		if (subvalueCol >= 0)
			findMinMaxVal2();
		// A joined axis makes the main and sub axes share one combined range.
		if (subvalueCol >= 0 && isJoinAxis()) {
			if (maxvalue > maxvalue2)
				maxvalue2 = maxvalue;
			else
				maxvalue = maxvalue2;
			if (minvalue < minvalue2)
				minvalue2 = minvalue;
			else
				minvalue = minvalue2;
		}
		StepSize ystep = new StepSize(a_y, ymax, ymin, maxvalue, minvalue, fstep, getCoorddec(hilowCol.hi));
		// The main axis stands at xmin; the sub axis below stands at xmax.
		a_y.setAxisGridY(ystep, xmin, xmin, xmax, colData[hilowCol.hi], axisThickness);
		StepSize ystep2 = null;
		if (subvalueCol >= 0) {
			ystep2 = new StepSize(a_s, ymax, ymin, maxvalue2, minvalue2, fstep, getSubVdec());
			a_s.setAxisGridY(ystep2, xmax, xmin, xmax, colData[subvalueCol], axisThickness);
		}

		int noCategory = mDataLen[dataDim - 1];
		int noSeries = (dataDim == 1) ? 1 : mDataLen[0];
		int[] loc = new int[dataDim];
		Point3D[] coord = new Point3D[noCategory];
		boolean zoomXDir = isXZoomed && (getZoomOption() == 0 || getZoomOption() == 2);
		double maxColWidth = (xmax - xmin) * getMaxBarWidthRatioToPlotArea();

		// Each category holds noSeries adjacent items plus one gap of barwidthRatio item widths.
		double delta = (xmax - xmin) / ((double) noCategory * (barwidthRatio + noSeries));
		// For example, 600 pixels, 3 categories, 2 series and barwidthRatio 1 give delta and
		// delta2 of 66.7.
		double delta2 = delta * barwidthRatio;
		// Width above the cap moves into the gap, so the categories still fill the axis. A cap of
		// 50 in the example gives delta 50 and delta2 100: 3 * (2 * 50 + 100) = 600.
		if (delta > maxColWidth) {
			delta2 += (delta - maxColWidth) * noSeries;
			delta = maxColWidth;
		}
		// Half a gap comes before the first category, and the last lastx += delta2 leaves half a
		// gap after the last one.
		double lastx = xmin + delta2 / 2.;
		for (int i = 0; i < noCategory; i++) {
			loc[dataDim - 1] = i;
			double first = lastx;
			for (int j = 0; j < noSeries; j++) {
				if (dataDim == 2)
					loc[0] = j;
				double nextx = lastx + delta;
				int t1 = (int) ((lastx + nextx) / 2.0);
				// t2 is half the drawn width, a thickRatio part of the slot of the item.
				int t2 = (int) ((nextx - lastx) * thickRatio / 2.0);
				HiLowData hilow = (HiLowData) mData.getElement(loc);
				if (hilow != null)
					mData.setAreaCoord(t1 - t2, t1 + t2, interpolateHiLow(ystep, hilow), hilow, loc);
				if (ystep2 != null) {
					// The secondary value of each item is placed at the centre of that item.
					double value = mData2.getValue(loc) * flashRatio;
					int m = zoomXDir ? calculateZoomedX(t1) : t1;
					if (comboType == COMBO_COL)
						mData2.setAreaCoord(t1 - t2, t1 + t2, ystep2.interpolatePixel(value), ystep2.zeroAxis, loc, zoomXDir);
					else
						mData2.setPointCoord(m, ystep2.interpolatePixel(value), loc);
				}
				lastx = nextx;
			}
			// The category tick sits in the middle of its items.
			int m = (int) ((first + lastx) / 2.0);
			if (zoomXDir) {
				m = calculateZoomedX(m);
				if (m < chartxorigin || m > chartxorigin + chartwidth)
					m = -100;
			}
			coord[i] = new Point3D(m, ymin, 0);
			lastx += delta2;
		}
		// Points are set automatic only when there is a secondary axis.
		setAutomatic(ystep2 != null);

		int colfield = mDataMap[dataDim - 1];
		a_x.set(xmin, ymin, xmax, ymin, axisThickness, colData[colfield].getFieldName(), coord, ymin == ymax,
				colData[colfield]);
		if (isGridAlignedWithTicker()) {
			Point3D[] coord2 = new Point3D[noCategory];
			for (int i = 0; i < coord2.length; i++)
				coord2[i] = new Point3D(coord[i].x, ymin, 0);
			a_x.grid.set(coord2, ymin, ymax);
		} else {
			// grid lines fall midway between neighbouring category ticks
			Point3D[] coord2 = new Point3D[noCategory - 1];
			for (int i = 0; i < coord2.length; i++)
				coord2[i] = new Point3D((coord[i].x + coord[i + 1].x) / 2, ymin, 0);
			a_x.grid.set(coord2, ymin, ymax);
		}
		prepareLabel();
		super.computeCoord(g, xmin, xmax, ymin, ymax);
	}

	@Override
	public void draw(CGraphics g) {
		draw2D(g, 1);
	}

	@Override
	public void drawChart(CGraphics g) {
		drawChart2D(g, 1);
	}

	/**
	 * Draws an HLCO item: a stick from low to high with the open tick on the left and the close
	 * tick on the right, or a candle stick whose body runs from open to close in the up or down
	 * colour of the chart.
	 */
	@Override
	public void drawSym(CGraphics g, Color barcolor, int vleft, int vright, HiLowData buf, MultiDimData mdata,
			boolean candleStick) {
		int center = (vleft + vright) / 2;
		// For example, an item 20 pixels wide gives a stick 3 pixels thick; it is never less than
		// 1.
		int thick = Math.max(1, (int) Math.round((vright - vleft) * STRIPRATIO / 2));
		boolean hasOpen = buf.vopen != HiLowData.SpecNo;
		boolean hasClose = buf.vclose != HiLowData.SpecNo;
		g.setColor(barcolor);
		// high to low
		g.fillLine(center, (int) buf.vlow, center, (int) buf.vhi, thick, mdata);
		if (candleStick && hasOpen && hasClose) {
			// buf holds pixel positions, so the up or down colour is decided from the values in
			// orgHilow when they are there.
			HiLowData org = mdata.orgHilow != null ? mdata.orgHilow : buf;
			int open = (int) buf.vopen;
			int close = (int) buf.vclose;
			// the body takes the part of the width of the item that the candle width gives
			int half = Math.max(1, Math.round((vright - vleft) * getCandleWidth() / 2));
			int left = center - half;
			int right = center + half;
			Polygon body = new Polygon(new int[] {left, right, right, left},
					new int[] {open, open, close, close}, 4);
			g.setColor(org.vclose >= org.vopen ? getCandleUpColor() : getCandleDownColor());
			g.fillPolygon(body, mdata);
			// The body is outlined in the bar colour after it is filled, so the outline shows over
			// the fill.
			g.setColor(barcolor);
			g.drawLine(left, open, right, open);
			g.drawLine(right, open, right, close);
			g.drawLine(right, close, left, close);
			g.drawLine(left, close, left, open);
		} else {
			// open to the left, close to the right
			if (hasOpen)
				g.fillLine(vleft, (int) buf.vopen, center, (int) buf.vopen, thick, mdata);
			if (hasClose)
				g.fillLine(center, (int) buf.vclose, vright, (int) buf.vclose, thick, mdata);
		}
	}

	/**
	 * The items of a 2D chart are drawn flat in drawSym; no 3D boxes are made.
	 */
	@Override
	public void prepareSym(Object spaceObj, Vector facetList, Color barcolor, int xmin, int xmax, int ymin, int ymax,
			HiLowData buf, Object dobj, boolean connected) {
		LOGGER.fine("HiLowChart2D: prepareSym");
	}
}
