package sellerio.chart.chart2d;

import java.awt.Color;
import java.awt.Polygon;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import sellerio.chart.CGraphics;
import sellerio.chart.Chart;
import sellerio.chart.MultiDimData;
import sellerio.chart.Point3D;
import sellerio.chart.StepSize;

/**
 * Lays out and draws data whose series each have a type of their own: column (0), line (3) or
 * area (7). It draws the 2D overlay chart, and the secondary data of a chart that shows it as an
 * overlay combination. The categories share the x axis; the columns of a category stand side by
 * side, lines and areas run through the middle of the categories.
 * <p>
 * The series of an overlay chart are scaled on the axis their position names: -1 the primary
 * axis, -2 the secondary axis, 0 and above an axis of their own. Secondary data is scaled on the
 * secondary axis.
 */
public class Overlay2D {

	/**
	 * These codes are the values read from getSeriesType; any other code is laid out as a point
	 * but is not drawn by any method here.
	 */
	static final int COL = 0;
	static final int LINE = 3;
	static final int AREA = 7;

	static final int PRIMARY_AXIS = -1;
	static final int SECONDARY_AXIS = -2;

	/** The pixel of the zero of the axis of each series, per data, set when the chart is laid out. */
	private static final Map<MultiDimData, int[]> AREA_BASE = Collections
			.synchronizedMap(new WeakHashMap<MultiDimData, int[]>());

	private Overlay2D() {
	}

	public static Point3D[] computeChart(Chart chart, int dataDim, int[] mDataLen, MultiDimData data,
			StepSize ystep, StepSize ystep2, int xmin, int xmax) {
		return computeChart(chart, dataDim, mDataLen, data, ystep, ystep2, null, xmin, xmax);
	}

	/**
	 * Sets the coordinates of the data: the bars of the column series and the points of the line
	 * and area series.
	 * @return the points of the category ticks.
	 */
	public static Point3D[] computeChart(Chart chart, int dataDim, int[] mDataLen, MultiDimData data,
			StepSize ystep, StepSize ystep2, StepSize[] yStepAxis, int xmin, int xmax) {
		boolean secondary = data != chart.mData;
		Layout lay = new Layout(data, dataDim, mDataLen, secondary);
		int noCol = 0;
		for (int s = 0; s < lay.noSeries; s++)
			if (lay.types[s] == COL)
				noCol++;

		boolean zoomXDir = chart.isXZoomed && (chart.getZoomOption() == 0 || chart.getZoomOption() == 2);
		double slot = (xmax - xmin) / (double) lay.noCategory;
		// The columns of a category and a gap of barwidthRatio columns fill its slot.
		double barWidth = noCol > 0 ? slot / (noCol + chart.barwidthRatio) : 0;
		double maxColWidth = (xmax - xmin) * chart.getMaxBarWidthRatioToPlotArea();
		if (barWidth > maxColWidth)
			barWidth = maxColWidth;
		int[] axisPos = data.chart.getAxisPosition();
		int[] bases = new int[lay.noSeries];
		for (int s = 0; s < lay.noSeries; s++)
			bases[s] = stepFor(secondary, axisPos, s, ystep, ystep2, yStepAxis).zeroAxis;
		// The drawing methods run after layout, and fillArea reads these bases so each area falls
		// to the zero of its own axis. Data not yet laid out falls back to chart.yAxisCenter.
		AREA_BASE.put(data, bases);

		Point3D[] coord = new Point3D[lay.noCategory];
		int[] loc = new int[dataDim];
		for (int i = 0; i < lay.noCategory; i++) {
			double center = xmin + slot * (i + 0.5);
			// The columns of a category are centred on it. For example, center 100 with 2 columns
			// of width 30 gives columns 70 to 100 and 100 to 130.
			double left = center - barWidth * noCol / 2.0;
			int c = 0;
			for (int s = 0; s < lay.noSeries; s++) {
				lay.locate(loc, s, i);
				StepSize step = stepFor(secondary, axisPos, s, ystep, ystep2, yStepAxis);
				double value;
				if (chart.isDataLimitAtAxisScale())
					value = data.getValue(loc, step);
				else
					value = data.getValue(loc);
				// flashRatio scales the value toward zero, so during a flash export the bars and
				// points rise from the axis.
				int y = step.interpolatePixel(value * chart.flashRatio);
				if (lay.types[s] == COL) {
					// c counts only the column series, so line and area series take no width in
					// the category.
					data.setAreaCoord((int) (left + barWidth * c), (int) (left + barWidth * (c + 1)), y, step.zeroAxis,
							loc, zoomXDir);
					c++;
				} else
					data.setPointCoord((int) center, y, loc);
			}
			int m = (int) center;
			if (zoomXDir) {
				m = chart.calculateZoomedX(m);
				// A tick zoomed out of the plot area is set to x -100.
				if (m < chart.chartxorigin || m > chart.chartxorigin + chart.chartwidth)
					m = -100;
			}
			// Category ticks sit at the zero of the primary step, even for secondary data.
			coord[i] = new Point3D(m, ystep.zeroAxis, 0);
		}
		// the areas fall to the zero of the axis of the data
		chart.yAxisCenter = (secondary && ystep2 != null ? ystep2 : ystep).zeroAxis;
		return coord;
	}

	private static StepSize stepFor(boolean secondary, int[] axisPos, int series, StepSize ystep, StepSize ystep2,
			StepSize[] yStepAxis) {
		// Secondary data ignores the axis positions: it always uses ystep2, or ystep when there is
		// no secondary step.
		if (secondary)
			return ystep2 != null ? ystep2 : ystep;
		// A series with no given position is scaled on the primary axis.
		int pos = (axisPos != null && series < axisPos.length) ? axisPos[series] : PRIMARY_AXIS;
		if (pos == SECONDARY_AXIS && ystep2 != null)
			return ystep2;
		// A position with no step of its own falls back to the primary step.
		if (pos >= 0 && yStepAxis != null && pos < yStepAxis.length && yStepAxis[pos] != null)
			return yStepAxis[pos];
		return ystep;
	}

	/** Draws the whole data: areas, then columns, then lines when the chart shows lines. */
	public static void drawChart(CGraphics g, Chart chart, MultiDimData data) {
		// Areas are drawn first, so columns and lines paint over them.
		drawArea(g, chart, data);
		if (data == chart.mData ? chart.showLine : chart.showLine2)
			drawLine(g, chart, data);
	}

	/** Draws the area series and then the column series. */
	public static void drawArea(CGraphics g, Chart chart, MultiDimData data) {
		Layout lay = new Layout(data, data.chart.dataDim, data.chart.mDataLen, data != chart.mData);
		for (int s = 0; s < lay.noSeries; s++)
			if (lay.types[s] == AREA)
				fillArea(g, chart, lay, s);
		int[] loc = new int[lay.dataDim];
		for (int s = 0; s < lay.noSeries; s++) {
			if (lay.types[s] != COL)
				continue;
			for (int i = 0; i < lay.noCategory; i++) {
				lay.locate(loc, s, i);
				MultiDimData leaf = leaf(data, loc);
				if (leaf != null && !leaf.plotData.isEmpty())
					leaf.drawArea(g);
			}
		}
	}

	/** Draws the line series, each through its points in the order of the categories. */
	public static void drawLine(CGraphics g, Chart chart, MultiDimData data) {
		Layout lay = new Layout(data, data.chart.dataDim, data.chart.mDataLen, data != chart.mData);
		for (int s = 0; s < lay.noSeries; s++) {
			if (lay.types[s] != LINE)
				continue;
			// With one dimension the whole data is a single series held under the root node.
			if (lay.dataDim == 1) {
				data.drawLine(g);
			} else if (data.chart.chartType == Chart.OVERLAY && !lay.stacked) {
				data.multiData[s].drawLine(g);
			} else
				connect(g, chart, lay, s);
		}
	}

	/** Joins the points of a series that the tree of the data does not hold under one node. */
	private static void connect(CGraphics g, Chart chart, Layout lay, int s) {
		int[] loc = new int[lay.dataDim];
		Point3D last = null;
		for (int i = 0; i < lay.noCategory; i++) {
			lay.locate(loc, s, i);
			MultiDimData leaf = leaf(lay.data, loc);
			if (leaf == null || leaf.plotData.isEmpty()) {
				// With showNulldataLine a missing point is bridged from the last point to the next
				// one; otherwise the line breaks there.
				if (!chart.showNulldataLine)
					last = null;
				continue;
			}
			Point3D p = new Point3D(x(chart, leaf.point.x), leaf.point.y);
			if (last != null) {
				g.setColor(leaf.point.color);
				g.fillLine(last.x, last.y, p.x, p.y, Math.max(1, leaf.getLineThickness()), leaf);
			}
			last = p;
		}
	}

	/** Fills the band between a series and the zero of its axis. */
	private static void fillArea(CGraphics g, Chart chart, Layout lay, int s) {
		int[] loc = new int[lay.dataDim];
		int[] bases = AREA_BASE.get(lay.data);
		int base = (bases != null && s < bases.length) ? bases[s] : chart.yAxisCenter;
		// Each band joins a category to the next one, so fewer than two categories draw no area.
		for (int i = 0; i < lay.noCategory - 1; i++) {
			lay.locate(loc, s, i);
			MultiDimData current = leaf(lay.data, loc);
			lay.locate(loc, s, i + 1);
			MultiDimData next = leaf(lay.data, loc);
			if (current == null || next == null || current.plotData.isEmpty() || next.plotData.isEmpty())
				continue;
			int x1 = x(chart, current.point.x);
			int x2 = x(chart, next.point.x);
			Polygon p = new Polygon();
			p.addPoint(x1, current.point.y);
			p.addPoint(x2, next.point.y);
			p.addPoint(x2, base);
			p.addPoint(x1, base);
			Color color = current.area.areaColor;
			g.setColor(color);
			g.fillPolygon(p, current);
			if (chart.drawDataBorder)
				g.drawLineForArea(p, i == 0, i == lay.noCategory - 2, color.darker());
			// a white area gets a black outline so it shows on a white background
			if (chart.isDrawBorderForWhiteArea() && color.getRGB() == Color.white.getRGB())
				g.drawLineForArea(p, i == 0, i == lay.noCategory - 2, Color.black);
		}
	}

	/** The x pixel of a point, moved by the zoom of the categories. */
	private static int x(Chart chart, int x) {
		return (chart.isCatZoom() && chart.isVertical()) ? chart.calculateZoomedX(x) : x;
	}

	private static MultiDimData leaf(MultiDimData data, int[] loc) {
		MultiDimData node = data;
		for (int l = 0; l < loc.length; l++) {
			// A location past the end of the tree gives null, and callers skip it.
			if (node.multiData == null || loc[l] >= node.multiData.length)
				return null;
			node = node.multiData[loc[l]];
		}
		return node;
	}

	/**
	 * Where the series and the categories are in the tree of the data, and the type of each series.
	 * A stacked chart holds the categories above the series, the other charts the series above the
	 * categories.
	 */
	private static class Layout {
		final MultiDimData data;
		final int dataDim;
		final boolean stacked;
		final int noCategory;
		final int noSeries;
		final int[] types;

		Layout(MultiDimData data, int dataDim, int[] mDataLen, boolean secondary) {
			this.data = data;
			this.dataDim = dataDim;
			// Only a two-dimensional stack type swaps series and categories.
			stacked = data.chart.isStackType() && dataDim == 2;
			if (dataDim == 1) {
				noCategory = mDataLen[0];
				noSeries = 1;
			} else {
				// For example, a non-stacked mDataLen of {3, 5} gives 3 series of 5 categories;
				// stacked, it gives 3 categories of 5 series.
				noCategory = stacked ? mDataLen[0] : mDataLen[dataDim - 1];
				noSeries = stacked ? mDataLen[1] : mDataLen[0];
			}
			int[] given = data.chart.getSeriesType();
			types = new int[noSeries];
			for (int s = 0; s < noSeries; s++) {
				if (given != null && s < given.length)
					types[s] = given[s];
				else if (secondary)
					types[s] = LINE;
				else if (dataDim == 1)
					types[s] = COL;
				else
					types[s] = s == 0 ? AREA : (s == 1 ? COL : LINE);
			}
		}

		void locate(int[] loc, int series, int category) {
			if (dataDim == 1)
				loc[0] = category;
			else if (stacked) {
				loc[0] = category;
				loc[1] = series;
			} else {
				loc[0] = series;
				// Entries between the first and the last are left as they are for more than two
				// dimensions.
				loc[dataDim - 1] = category;
			}
		}
	}
}
