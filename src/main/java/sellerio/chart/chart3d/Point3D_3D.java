package sellerio.chart.chart3d;

import java.awt.Color;

import sellerio.chart.CGraphics;
import sellerio.chart.Point3D;
import sellerio.chart.chart3d.lib3d.Face;
import sellerio.chart.chart3d.lib3d.Space;

/**
 * The marker of a data point of a 3D chart: a cube centred on the point's position in the space,
 * whose faces take part in the hidden surface removal.
 */
public class Point3D_3D {

	/** The point whose position the cube is built at. */
	Point3D point;

	/** The six faces of the cube, null until it is prepared. */
	public Face[] faceList;

	public Point3D_3D(Point3D point) {
		this.point = point;
	}

	/**
	 * Builds the cube at the current position of the point.
	 * @param sp the Space of the chart.
	 * @param color the colour of the cube.
	 * @param thick half the edge length of the cube.
	 * @param node the object a selection of the cube returns.
	 */
	public void prepare3D_3D(Object sp, Color color, double thick, Object node) {
		Space space = (Space) sp;
		// Thick is half the edge: thick 2 gives a cube 4 units wide.
		float t = (float) thick;
		faceList = new Face[6];
		space.addBox(faceList, point.x - t, point.y - t, point.z - t, point.x + t, point.y + t, point.z + t,
				color, false, node);
	}

	/** Draws the edges of the cube, for the wire frame view. */
	public void drawPt_3D(CGraphics g, Point3D p) {
		if (faceList != null)
			Space.drawFrameBox(g, faceList);
	}

	public void setColor_3D(Space space, Color color) {
		Face.setFaceListColor(space, faceList, color);
	}
}
