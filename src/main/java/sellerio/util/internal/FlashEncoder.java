package sellerio.util.internal;

import java.awt.Component;
import java.io.OutputStream;

import sellerio.chart.Chart;
import sellerio.chart.ExportChart;
import sellerio.common.util.flash.FlashGraphics;
import sellerio.util.PickData;

/**
 * Exports a chart as a Flash movie (.swf): the chart draws itself, frame by frame where it is
 * animated, into a FlashGraphics, which writes the movie.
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
		encode(export.getChart(), out, width, height, component);
	}

	public static void encode(Chart chart, OutputStream out, int width, int height, Component component)
			throws Exception {
		FlashGraphics g = new FlashGraphics(width, height);
		g.setFrameRate(chart.flashFrameRate);
		chart.draw(g, component, width, height);
		g.export(out);
		g.dispose();
		out.flush();
	}
}
