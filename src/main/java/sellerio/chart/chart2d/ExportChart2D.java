/*
 * Writes image maps for an exported flat chart from the clickable regions recorded in the chart
 * graphics' map list. Each of the three writers writes nothing when that list is null or empty.
 * The drill-down variants pass the servlet name, location and extra arrays through unchanged to
 * their map writer.
 */
package sellerio.chart.chart2d;

import java.io.OutputStream;

import sellerio.chart.Chart;
import sellerio.chart.DrillDownMap;
import sellerio.chart.ExportChart;
import sellerio.chart.FieldDrillDownMap;
import sellerio.chart.ImageMap;
import sellerio.util.PickData;

public class ExportChart2D extends ExportChart {
	public  ExportChart2D(Chart m_target) {
		super( m_target );
	}

	public void createImageMap(OutputStream os, String name) throws Exception {
		if (ch.cgraphics.maplist != null && ch.cgraphics.maplist.size() > 0) {
			ImageMap im = new ImageMap(name, ch.cgraphics.maplist);
			im.write(os);
		}
	}

	public void createDrillDownMap(OutputStream os, String name,
			String servletName, String servletLoc, PickData[] pickData,
			String[] excel) throws Exception {
		if (ch.cgraphics.maplist != null && ch.cgraphics.maplist.size() > 0) {
			DrillDownMap dm = new DrillDownMap(name, ch.cgraphics.maplist);
			dm.write(os, servletName, servletLoc, pickData, excel);
		}
	}

	public void createFieldDrillDownMap(OutputStream os, String name,
			String servletName, String servletLoc, String[] excel)
			throws Exception {
		if (ch.cgraphics.maplist != null && ch.cgraphics.maplist.size() > 0) {
			FieldDrillDownMap dm = new FieldDrillDownMap(name,
					ch.cgraphics.maplist);
			dm.write(os, servletName, servletLoc, excel);
		}
	}

	/**
	 * Does nothing in the 2D exporter.
	 */
	public void createImageMapForFaceObject(Chart _chart, boolean flag) {
	}

}
