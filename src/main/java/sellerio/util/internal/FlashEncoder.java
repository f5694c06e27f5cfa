package sellerio.util.internal;

import java.awt.Component;
import java.io.OutputStream;

import sellerio.chart.CGraphics;
import sellerio.chart.Chart;
import sellerio.chart.ExportChart;
import sellerio.common.util.flash.FlashGraphics;
import sellerio.util.PickData;

/**
 * Exports a chart as a Flash movie (.swf): the chart draws itself, frame by frame where it is
 * animated, into a FlashGraphics, which writes the movie with the links and tooltips of the
 * chart's data.
 */
public class FlashEncoder {

	/**
	 * @param export the chart's export
	 * @param out where the movie is written
	 * @param width the width of the movie
	 * @param height the height of the movie
	 * @param component the component the chart is drawn for
	 * @param isDrillDown whether the chart is exported for drill-down through a servlet
	 * @param chartLocation the location of the chart for the servlet
	 * @param servletLoc the location of the servlet
	 * @param pickData the data points picked on the way down
	 * @param argv the servlet's arguments
	 */
	public static void createFlashImage(ExportChart export, OutputStream out, int width, int height,
			Component component, boolean isDrillDown, String chartLocation, String servletLoc,
			PickData[] pickData, String[] argv) throws Exception {
		Chart chart = export.getChart();
		FlashGraphics g = new FlashGraphics(width, height);
		// The drill-down links go to the servlet as those of the GIF's drill-down image map
		// (ExportChart.createChartImage and its maps).
		if (isDrillDown) {
			// A drill-down tree with children selects the field drill-down map; otherwise the
			// plain map is used.
			if (chart.currentNode != null && chart.currentNode.getRoot().getChildCount() > 0)
				CGraphics.fieldDrillDownMap = true;
			else
				CGraphics.drillDownMap = true;
			// Field drill-down links to the file of the current node's first child, so currentNode
			// must be set whenever it is enabled. With neither that nor a chart location, no links
			// are set.
			if (chart.isFieldDrillDownEnabled())
				g.setDrillDown(servletLoc, chart.currentNode.getChildAt(0).getFileName(), pickData, true, argv);
			else if (chartLocation != null)
				g.setDrillDown(servletLoc, chartLocation, pickData, false, argv);
		}
		// The map flags are static and shared, so they are reset even when encoding throws.
		try {
			encode(chart, g, out, width, height, component);
		} finally {
			CGraphics.drillDownMap = false;
			CGraphics.fieldDrillDownMap = false;
		}
	}

	public static void encode(Chart chart, OutputStream out, int width, int height, Component component)
			throws Exception {
		// Without drill-down no links are set and the static map flags are left as they are.
		encode(chart, new FlashGraphics(width, height), out, width, height, component);
	}

	private static void encode(Chart chart, FlashGraphics g, OutputStream out, int width, int height,
			Component component) throws Exception {
		// The frame rate is set before the chart draws its frames.
		g.setFrameRate(chart.flashFrameRate);
		chart.draw(g, component, width, height);
		g.export(out);
		g.dispose();
		// The stream is flushed but not closed.
		out.flush();
	}
}
