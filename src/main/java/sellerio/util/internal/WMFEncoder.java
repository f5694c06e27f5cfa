package sellerio.util.internal;

import java.awt.Component;
import java.io.OutputStream;

import sellerio.chart.Chart;
import sellerio.chart.ExportChart;

/**
 * Exports a chart as a Windows Metafile (.wmf): the chart draws itself into a WMFGraphics, which
 * records each drawing call as a metafile record.
 */
public class WMFEncoder {

	public static void createWMFImage(ExportChart export, OutputStream out, int width, int height,
			Component component) throws Exception {
		encode(export.getChart(), out, width, height, component);
	}

	public static void encode(Chart chart, OutputStream out, int width, int height, Component component)
			throws Exception {
		// The graphics' size becomes the metafile's window extent and bounds.
		WMFGraphics g = new WMFGraphics(width, height);
		chart.draw(g, component, width, height);
		// Records are written only after the whole chart is drawn; out is flushed but not closed.
		g.write(out);
		g.dispose();
		out.flush();
	}
}
