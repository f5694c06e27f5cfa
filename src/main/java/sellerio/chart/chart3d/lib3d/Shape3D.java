/*
 * Builds chart shapes such as arcs, ring sectors and the bands between two arcs as standard 2D
 * paths, then turns each path segment into up to three Vertex objects registered in a Space, each
 * tagged with a z value. Drawing goes through PathIterator3D, which replays the recorded segment
 * types but reads every point from the vertices' screen_x and screen_y at call time, so the
 * outline follows whatever screen positions the vertices hold. Hit tests and bounds are answered
 * by the original 2D shape instead.
 */
package sellerio.chart.chart3d.lib3d;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.FlatteningPathIterator;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * A Shape3D wraps a 2D shape whose segment end points are held as Vertex
 * objects registered in a Space.
 */
public class Shape3D implements Shape {
	/**
	 * Height of the y range used for mirroring: the factories place shapes at SPACE_HEIGHT - y and
	 * createControlVectors mirrors them back, so both sides must use this same constant.
	 */
	private static final double SPACE_HEIGHT = 1000.0;
	private Space space; // The 3D space that holds Vertex objects
	private Shape shape; // The 2D shape
	/**
	 * Entry k pairs with entry k of types; both lists grow together in createControlVectors and
	 * are read by the same index in PathIterator3D.
	 */
	private ArrayList coords; // This is replacement of shape.coords[], but
								// array of Vertex object
	private ArrayList types; // This is replacement of shape.types[]

	/**
	 * Indexed by path segment, moveTo and close included; a null or short array gives 0 to every
	 * segment it does not cover.
	 */
	float[] zIndexes; // z value of each path segment
	int windingRule;

	/**
	 * Angles arrive in radians and are converted for Arc2D; the ellipse is centred on (x, 1000 -
	 * y) with radii w and h, so after the flip in createControlVectors its centre lands back at
	 * (x, y). Segments are counted first so that every one of them, close included, gets the same
	 * z.
	 */
	public static Shape3D createArc3D(Space space, double x, double y,
			double z, double w, double h, double start, double extent, int type) {
		Arc2D arc = new Arc2D.Double(x - w, SPACE_HEIGHT - y - h, 2 * w, 2 * h,
				Math.toDegrees(start), Math.toDegrees(extent), type);
		PathIterator it = arc.getPathIterator(null);
		int count = 0;
		while (!it.isDone()) {
			count++;
			it.next();
		}
		float[] zIndexes = new float[count];
		Arrays.fill(zIndexes, (float) z);
		return new Shape3D(arc, space, zIndexes);

	}

	/**
	 * arc1 runs backward from start + extent to start and arc2 forward over the same span on the
	 * same ellipse. When filled, a zero-length line at the current point and the connected append
	 * of arc2 join them into one closed outline; otherwise they stay two separate open runs. The
	 * four z values cover the first four segments in order (z1, z1, z2, z2), and getZIndex gives 0
	 * to any later segment.
	 */
	public static Shape3D createCircum3D(Space space, double x, double y,
			double z1, double z2, double w, double h, double start,
			double extent, boolean isFill) {
		GeneralPath path = new GeneralPath();
		Arc2D arc1 = new Arc2D.Double(x - w, SPACE_HEIGHT - y - h, 2 * w, 2
				* h,
				Math.toDegrees(start + extent), -Math.toDegrees(extent),
				Arc2D.OPEN);
		Arc2D arc2 = new Arc2D.Double(x - w, SPACE_HEIGHT - y - h, 2 * w, 2
				* h,
				Math.toDegrees(start), Math.toDegrees(extent), Arc2D.OPEN);
		if (isFill) {
			path.append(arc1, false);
			path.lineTo((float) path.getCurrentPoint().getX(), (float) path
					.getCurrentPoint().getY());
			path.append(arc2, true);
			path.closePath();
		} else {
			path.append(arc1, false);
			path.append(arc2, false);
		}
		return new Shape3D(path, space, new float[] { (float) z1, (float) z1,
				(float) z2, (float) z2 });
	}

	/**
	 * The inner arc, scaled by pieThickness, runs forward and the outer arc backward over the same
	 * angles, so joining them traces a ring sector: along the inner arc, across to the outer end,
	 * then back round to the outer start. For example pieThickness 0.5 with w 100 gives an inner
	 * radius of 50. All segments share the single z.
	 */
	public static Shape3D createDoughnutPie3D(Space space, double x, double y,
			double z, double w, double h, double start, double extent,
			double pieThickness, boolean isFill) {
		GeneralPath path = new GeneralPath();

		Arc2D innerArc = new Arc2D.Double(x - w * pieThickness, SPACE_HEIGHT
				- y - h * pieThickness, 2 * w * pieThickness, 2 * h
				* pieThickness,
				Math.toDegrees(start), Math.toDegrees(extent), Arc2D.OPEN);

		Arc2D outerArc = new Arc2D.Double(x - w, SPACE_HEIGHT - y - h, 2 * w, 2
				* h,
				Math.toDegrees(start + extent), -Math.toDegrees(extent),
				Arc2D.OPEN);

		if (isFill) {
			path.append(innerArc, false);
			path.append(outerArc, true);
			path.closePath();
		} else {
			path.append(innerArc, false);
			path.append(outerArc, false);
		}

		PathIterator it = path.getPathIterator(null);
		int count = 0;
		while (!it.isDone()) {
			count++;
			it.next();
		}
		float[] zIndexes = new float[count];
		Arrays.fill(zIndexes, (float) z);
		return new Shape3D(path, space, zIndexes);

	}

	protected Shape3D(Shape shape, Space space) {
		this(shape, space, null);
	}

	protected Shape3D(Shape shape, Space space, float[] zIndexes) {
		this.space = space;
		this.shape = shape;
		this.zIndexes = zIndexes;
		createControlVectors();
	}

	/**
	 * Passes every segment of the 2D shape through the mapping y -> SPACE_HEIGHT - y (translate
	 * first, then scale by -1) and stores its type and points as registered Vertex objects; an arc
	 * centred at y 700 in path space yields vertices around y 300. Both constructors set zIndexes
	 * before calling this.
	 */
	private void createControlVectors() {

		// Matrix which flips end points of shape.coords[]
		AffineTransform transform = AffineTransform.getScaleInstance(1.0,
				-1.0);

		// Shift by the space height so the flipped y values stay in range.
		transform.translate(0, -SPACE_HEIGHT); 
		PathIterator it = shape.getPathIterator(transform);
		// The source path's winding rule is kept so that fills through PathIterator3D match the 2D
		// shape.
		windingRule = it.getWindingRule();

		types = new ArrayList();

		/*
		 * Iterate through all segments and create array of types and also array
		 * of vertices
		 */
		coords = new ArrayList();
		float[] af = new float[6];
		int i = 0;
		while (!it.isDone()) {
			/*
			 * Create vertex array where array size is 3, one entry per
			 * possible control point of a segment.
			 */
			Vertex[] vertex = new Vertex[3];
			Arrays.fill(vertex, null); // initialize each element of array as
										// null

			int type = it.currentSegment(af);
			// Point slots follow the PathIterator layout: moveTo and lineTo use one, quadTo two,
			// cubicTo three, and SEG_CLOSE leaves all three null. Every point of a segment gets
			// that segment's z.
			if (type == PathIterator.SEG_MOVETO || type == PathIterator.SEG_LINETO
					|| type == PathIterator.SEG_QUADTO || type == PathIterator.SEG_CUBICTO) {
				vertex[0] = new Vertex(af[0], af[1], getZIndex(i), space);
			}
			if (type == PathIterator.SEG_QUADTO || type == PathIterator.SEG_CUBICTO) {
				vertex[1] = new Vertex(af[2], af[3], getZIndex(i), space);
			}
			if (type == PathIterator.SEG_CUBICTO) {
				vertex[2] = new Vertex(af[4], af[5], getZIndex(i), space);
			}

			types.add(Integer.valueOf(type));
			coords.add(vertex);
			it.next();
			i++;
		}

	}

	/**
	 * Gets the Z index of the ith point.
	 */
	private float getZIndex(int i) {
		// i counts segments, not single points.
		if (zIndexes != null && i < zIndexes.length) {
			return zIndexes[i];
		}
		return 0f;

	}

	/* Implementation of the java.awt.Shape interface. */

	public PathIterator getPathIterator(AffineTransform transform) {
		// Each call returns a fresh iterator starting at the first segment, so several iterations
		// can run independently.
		return new PathIterator3D(transform);
	}

	public PathIterator getPathIterator(AffineTransform transform,
			double flatness) {
		// Curves from PathIterator3D are flattened into line segments within the given flatness.
		return new FlatteningPathIterator(getPathIterator(transform), flatness);
	}

	/**
	 * Containment, intersection and bounds use the 2D shape given at construction, in its
	 * path-space coordinates, not the vertices' screen positions.
	 */
	public boolean contains(Point2D p) {
		return shape.contains(p);
	}

	public boolean contains(Rectangle2D r) {
		return shape.contains(r);
	}

	public boolean contains(double x, double y) {
		return shape.contains(x, y);
	}

	public boolean contains(double x, double y, double w, double h) {
		return shape.contains(x, y, w, h);
	}

	public java.awt.Rectangle getBounds() {
		return shape.getBounds();
	}

	public Rectangle2D getBounds2D() {
		return shape.getBounds2D();
	}

	public boolean intersects(Rectangle2D r) {
		return shape.intersects(r);
	}

	public boolean intersects(double x, double y, double w, double h) {
		return shape.intersects(x, y, w, h);
	}

	/**
	 * An inner class that iterates the segments of the Shape3D using the
	 * screen coordinates of its vertices.
	 */
	private class PathIterator3D implements PathIterator {

		private int index = 0;
		private AffineTransform transform;

		public PathIterator3D(AffineTransform transform) {
			this.transform = transform;
		}

		/**
		 * Copies the segment's points from the vertices' screen coordinates into pts, then applies
		 * the optional transform to just the n points filled. Calling it after the last segment
		 * throws IllegalArgumentException.
		 */
		public int currentSegment(float[] pts) {
			if (isDone()) {
				throw new IllegalArgumentException("No more segments available");
			}

			int n = 0;
			int type = ((Integer) types.get(index)).intValue();
			Vertex[] v = (Vertex[]) coords.get(index);

			if (type == PathIterator.SEG_MOVETO || type == PathIterator.SEG_LINETO
					|| type == PathIterator.SEG_QUADTO || type == PathIterator.SEG_CUBICTO) {
				pts[0] = v[0].screen_x;
				pts[1] = v[0].screen_y;

				n++;
			}

			if (type == PathIterator.SEG_QUADTO || type == PathIterator.SEG_CUBICTO) {
				pts[2] = v[1].screen_x;
				pts[3] = v[1].screen_y;
				n++;
			}

			if (type == PathIterator.SEG_CUBICTO) {
				pts[4] = v[2].screen_x;
				pts[5] = v[2].screen_y;
				n++;
			}

			if (transform != null) {
				transform.transform(pts, 0, pts, 0, n);
			}

			return type;
		}

		/**
		 * Same as the float variant, for double arrays.
		 */
		public int currentSegment(double[] pts) {
			if (isDone()) {
				throw new IllegalArgumentException("No more segments available");
			}

			int n = 0;
			int type = ((Integer) types.get(index)).intValue();
			Vertex[] v = (Vertex[]) coords.get(index);

			if (type == PathIterator.SEG_MOVETO || type == PathIterator.SEG_LINETO
					|| type == PathIterator.SEG_QUADTO || type == PathIterator.SEG_CUBICTO) {
				pts[0] = v[0].screen_x;
				pts[1] = v[0].screen_y;
				n++;
			}

			if (type == PathIterator.SEG_QUADTO || type == PathIterator.SEG_CUBICTO) {
				pts[2] = v[1].screen_x;
				pts[3] = v[1].screen_y;
				n++;
			}

			if (type == PathIterator.SEG_CUBICTO) {
				pts[4] = v[2].screen_x;
				pts[5] = v[2].screen_y;
				n++;
			}

			if (transform != null) {
				transform.transform(pts, 0, pts, 0, n);
			}

			return type;
		}

		public int getWindingRule() {
			return windingRule;
		}

		public boolean isDone() {
			return index >= types.size();
		}

		public void next() {
			index++;
		}

	}

} // end of Shape3D class
