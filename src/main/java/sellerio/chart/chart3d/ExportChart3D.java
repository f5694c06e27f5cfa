package sellerio.chart.chart3d;

import java.io.OutputStream;

import sellerio.chart.CGraphics;
import sellerio.chart.Chart;
import sellerio.chart.DrillDownMap;
import sellerio.chart.ExportChart;
import sellerio.chart.FaceData;
import sellerio.chart.FieldDrillDownMap;
import sellerio.chart.ImageMap;
import sellerio.chart.ImageMapNode;
import sellerio.chart.MultiDimData;
import sellerio.chart.chart3d.lib3d.Face;
import sellerio.chart.chart3d.lib3d.ListNode;
import sellerio.util.HyperLink;
import sellerio.util.PickData;

/**
 * Export of a 3D chart. The areas of an image map are the faces of the chart's data and surface
 * that carry a link, collected after the chart is drawn.
 */
public class ExportChart3D extends ExportChart {

	public ExportChart3D(Chart3D chart) {
		super(chart);
	}

	@Override
	public void createImageMap(OutputStream os, String name) throws Exception {
		// With no collected areas nothing is written and the stream is left untouched.
		if (ch.cgraphics.maplist != null && ch.cgraphics.maplist.size() > 0) {
			ImageMap im = new ImageMap(name, ch.cgraphics.maplist);
			im.write(os);
		}
	}

	@Override
	public void createDrillDownMap(OutputStream os, String name, String servletName, String servletLoc,
			PickData[] pickData, String[] excel) throws Exception {
		if (ch.cgraphics.maplist != null && ch.cgraphics.maplist.size() > 0) {
			DrillDownMap dm = new DrillDownMap(name, ch.cgraphics.maplist);
			dm.write(os, servletName, servletLoc, pickData, excel);
		}
	}

	@Override
	public void createFieldDrillDownMap(OutputStream os, String name, String servletName, String servletLoc,
			String[] excel) throws Exception {
		if (ch.cgraphics.maplist != null && ch.cgraphics.maplist.size() > 0) {
			FieldDrillDownMap dm = new FieldDrillDownMap(name, ch.cgraphics.maplist);
			dm.write(os, servletName, servletLoc, excel);
		}
	}

	@Override
	public void createImageMapForFaceObject(Chart chart, boolean isGIFDrillDown) {
		createImageMapForFaceObject(chart);
	}

	/**
	 * Adds to the image map of the chart's graphics every shown face of the data or of the
	 * surface that has a link (or a drill-down link while a drill-down map is made). Nothing is
	 * added for a 2D chart, whose areas are collected while it is drawn.
	 */
	public static void createImageMapForFaceObject(Chart chart) {
		// This does nothing for a non-3D chart, for a scene not built yet, or for a chart without
		// graphics.
		if (!(chart instanceof Chart3D) || ((Chart3D) chart).space == null || chart.cgraphics == null)
			return;
		chart.cgraphics.enableImageMap();
		// The list starts with a head node that holds no face, so the walk begins at its next
		// node.
		for (ListNode node = ((Chart3D) chart).space.getFaceList().getHeadNode().next; node != null; node = node.next) {
			Face face = (Face) node.getElement();
			// Faces that are not shown get no area in the map.
			if (!face.bshow)
				continue;
			String link = null, target = null, hint = null;
			if (face.object instanceof MultiDimData) {
				HyperLink lnk = CGraphics.getLink((MultiDimData) face.object);
				if (lnk != null) {
					link = lnk.link;
					target = lnk.target;
					hint = lnk.hint;
				}
			} else if (face.object instanceof FaceData) {
				FaceData faceData = (FaceData) face.object;
				// A link that is empty or only white space counts as no link.
				if (faceData.getHyperLink() != null && !faceData.getHyperLink().trim().equals("")) {
					link = faceData.getHyperLink();
					target = faceData.getTarget();
					hint = faceData.getHint();
				}
			}
			if (link != null)
				chart.cgraphics.maplist.addElement(new ImageMapNode(face, link, target, hint));
		}
	}
}
