/*
 * Builds and projects a small 3D scene for charts. It keeps a camera (eye, center and a Matrix
 * built by lookat), a viewport, per-axis scales and a light, and turns boxes, line ribbons, pies
 * and doughnuts into Face objects appended to caller-supplied Vectors. Screen mapping needs
 * perspective before any transform, because perspective fills the space_width and space_height
 * factors that stay zero until then. lookat must come after setTranslate, because the translation
 * is folded into the matrix only inside lookat. setLight shades faces and recolors every face
 * already in hiddenSurface's list, and the computeProjectVertex methods run the screen mapping
 * backwards to find the space point behind a pixel.
 */
package sellerio.chart.chart3d.lib3d;

import java.awt.Color;
import java.util.Random;
import java.util.Vector;
import java.util.logging.Logger;

import sellerio.chart.CGraphics;
import sellerio.chart.Point3D;
import sellerio.chart.QbPattern;

public class Space {

	private static final Logger LOGGER = Logger.getLogger(Space.class
			.getName());

	/**
	 * Viewport bounds in pixels as given to the constructor.
	 */
	int xmin, xmax, ymin, ymax;

	public Vertex eye = new Vertex();
	public Vertex center = new Vertex();

	/**
	 * space_width2 and space_height2 hold the raw pixel extents. space_width and space_height are
	 * the scale factors that transform multiplies by, set by perspective or resize. width_coeff
	 * and height_coeff are the viewport centre added afterwards.
	 */
	float space_width, space_height, space_width2, space_height2, width_coeff,
			height_coeff;

	Matrix matrix = new Matrix();
	public Vertex[] vertexList;

	public Vector3D viewVec;

	/**
	 * Capacity of vertexList; addVertex doubles it when full, and vertex_no counts the filled
	 * slots.
	 */
	int maxvertex = 400;
	public int vertex_no = 0;

	public static final int wallThickness = 20;

	float perspective; // in degrees

	public float zoomfactor;
	public float spaceScale;

	public HiddenSurface hiddenSurface;

	Vertex lightpos;
	public Vector3D lightvec;

	/**
	 * Offset folded into the matrix by lookat; changing it has no effect on transforms until
	 * lookat is called again.
	 */
	Vertex translate = new Vertex();

	/**
	 * Per-channel diffuse multipliers and ambient offsets used by computeColor, set by setLight.
	 */
	float intensity_r, intensity_g, intensity_b;
	float ambient_r, ambient_g, ambient_b;

	public float ratio;
	public float xscale = 1.0f, yscale = 1.0f, zscale = 1.0f;

	public boolean is3DApproximationUsed = false;

	public Space(int xmin, int xmax, int ymin, int ymax) {

		this.xmin = xmin;
		this.ymin = ymin;
		this.xmax = xmax;
		this.ymax = ymax;
		// The extents are stored unscaled here; perspective later divides them by the view factor
		// to get the scale actually used.
		this.space_width2 = (xmax - xmin);
		this.space_height2 = (ymax - ymin); // y is negated
		// Midpoint of the viewport, e.g. xmin 0 and xmax 400 give 200, so a point that projects to
		// zero lands in the centre.
		this.width_coeff = (xmin + xmax) / 2.0f;
		this.height_coeff = (ymin + ymax) / 2.0f;
		vertexList = new Vertex[maxvertex];
	}

	/**
	 * Sets the view angle and zoom and derives the screen scale factors. t is 2·tan(degree/2),
	 * with degree converted to radians through PI/360, so 90 degrees gives t = 2, and a 400-pixel
	 * width at ratio 1 gives space_width 200. With degree 0 the zoomfactor itself is used as t, so
	 * it must then be nonzero. Returns spaceScale, which is 0.6·zoom/t or plain zoom, e.g. 0.3 for
	 * 90 degrees at zoom 1.
	 */
	public float perspective(float degree, float ratio, float zoomfactor) {

		float t;
		if (degree != 0)
			t = (float) (2.0 * Math.tan((degree * Math.PI) / 360.0));
		else
			t = zoomfactor;
		this.zoomfactor = zoomfactor;
		perspective = degree;

		// in order for zoom factor to have effect when perspective=0, space
		// scale becomes a function of zoomfactor
		// 0.6 is a fudge factor, which makes zoom more consisent in 3D and 2D

		this.ratio = ratio;
		this.space_width = space_width2 / (t * ratio);
		// The negative divisor flips y, so values that grow upward in space move toward ymin on
		// screen.
		this.space_height = space_height2 / (-t);

		spaceScale = degree != 0 ? 0.6f * zoomfactor / t : zoomfactor;
		return this.spaceScale;
	}

	/**
	 * Recomputes the factors for a new viewport, reusing the stored perspective and zoomfactor, so
	 * perspective must have run first. The aspect ratio comes from the new extents instead of the
	 * stored ratio, which makes space_width equal to the pixel height over t. For example, 400 by
	 * 200 at t = 2 gives space_width 100 and space_height -100, the same scale on both axes.
	 */
	public final void resize(int xmin, int xmax, int ymin, int ymax) {
		this.xmin = xmin;
		this.ymin = ymin;
		this.space_width2 = (xmax - xmin);
		this.space_height2 = (ymax - ymin); // y is negated
		this.width_coeff = (xmin + xmax) / 2.0f;
		this.height_coeff = (ymin + ymax) / 2.0f;

		float t;
		if (perspective != 0)
			t = (float) (2.0 * Math.tan((perspective * Math.PI) / 360.0));
		else
			t = zoomfactor;

		this.space_width = space_width2 / (t * (xmax - xmin) / (ymax - ymin));
		this.space_height = space_height2 / (-t);

	}

	/**
	 * Stores the camera, rebuilds the matrix from it and then applies the current translate, so
	 * setTranslate or addTranslate must precede this call. viewVec points from eye to center and
	 * serves as the plane normal for the single-origin computeProjectVertex.
	 */
	public final void lookat(float fromx, float fromy, float fromz, float tox,
			float toy, float toz) {
		eye.x = fromx;
		eye.y = fromy;
		eye.z = fromz;
		center.x = tox;
		center.y = toy;
		center.z = toz;
		this.matrix.lookat(fromx, fromy, fromz, tox, toy, toz);
		viewVec = new Vector3D(tox - fromx, toy - fromy, toz - fromz, true);
		this.matrix.translate(this.translate);
	}

	public final void setTranslate(float tx, float ty, float tz) {
		this.translate.x = tx;
		this.translate.y = ty;
		this.translate.z = tz;
	}

	/**
	 * Adds onto the offset, so repeated calls accumulate until setTranslate replaces it; like
	 * setTranslate, it only takes effect at the next lookat.
	 */
	public final void addTranslate(float tx, float ty, float tz) {
		this.translate.x += tx;
		this.translate.y += ty;
		this.translate.z += tz;
	}

	// compute color value based on a face's normal and color and overwrite its
	// color
	public void recomputeColor() {
		Face face;
		Color originalColor;

		// Without a hidden-surface list there is nothing to recolor, so setLight can be called
		// before any faces exist.
		if (hiddenSurface == null || hiddenSurface.faceList == null)
			return;

		// Iteration starts at the node after the head, so the head node itself carries no face.
		// Each normal is recomputed first because shading depends on the face's current
		// orientation.
		for (ListNode currNode = this.hiddenSurface.faceList.getHeadNode().next; currNode != null; currNode = currNode.next) {
			face = (Face) currNode.getElement();
			face.computeNormal();

			// compute color value based on pattern
			originalColor = face.originalColor.color;

			// Shading always starts from originalColor and writes into color, so repeated calls do
			// not darken faces further.
			face.color.color = computeColor(face.normal, originalColor);
		}

	}

	/**
	 * Stores the light and immediately reshades existing faces. lightvec is the light position
	 * taken as a direction from the origin, and computeColor reads it, so shading must not run
	 * before this call.
	 */
	public void setLight(Vertex lightpos, float intensity_r,
			float intensity_g, float intensity_b, float ambient_r,
			float ambient_g, float ambient_b) {

		this.intensity_r = intensity_r;
		this.intensity_g = intensity_g;
		this.intensity_b = intensity_b;
		this.ambient_r = ambient_r;
		this.ambient_g = ambient_g;
		this.ambient_b = ambient_b;
		this.lightpos = lightpos;

		lightvec = new Vector3D(lightpos.x, lightpos.y, lightpos.z, true);

		recomputeColor();
	}

	/**
	 * Shades one colour by the angle between normal and light. cos_angle is the absolute dot
	 * product, so faces lit from behind shade like faces lit from the front. Each channel is
	 * ambient + intensity·channel·cos_angle, capped at 255, with alpha kept; red 200, intensity 1,
	 * ambient 20 and cos 0.5 give 120. There is no lower bound, so the inputs must keep the sum at
	 * or above zero, since java.awt.Color rejects negative components.
	 */
	public Color computeColor(Vector3D normal, Color faceColor) {
		float cos_angle = Math.abs(normal.i * lightvec.i + normal.j * lightvec.j
				+ normal.k * lightvec.k);

		if (cos_angle < 0.4) // remember that abs is used, so cross angle will
								// not have negative cos
		{
			// Low values are remapped into a band from 0.4 up to just under 0.44, so faces nearly
			// edge-on to the light keep some brightness: cos 0 becomes 0.4 and cos 0.39 becomes
			// 0.439.
			cos_angle = (cos_angle + 1.0f) / 10.0f + 0.3f;
		}

		Color tempColor = new Color(Math.min(
				(int) (ambient_r + intensity_r
						* faceColor.getRed()
						* cos_angle), 255), Math
				.min((int) (ambient_g + intensity_g
						* faceColor.getGreen()
						* cos_angle), 255), Math.min(
				(int) (ambient_b + intensity_b
						* faceColor.getBlue()
						* cos_angle), 255), faceColor
				.getAlpha());

		// if patterned then return Qb pattern
		if (faceColor instanceof QbPattern
				&& ((QbPattern) faceColor).getPatternTypeID() != 0) {
			// A pattern with a nonzero type is rebuilt around the shaded colour so the fill
			// pattern survives lighting; type 0 falls through and returns a plain Color.
			QbPattern faceTexture = (QbPattern) faceColor;
			return new QbPattern(tempColor, faceTexture.getPatternTypeID());
		}
		return tempColor;
	}

	/**
	 * Appends to vertexList, doubling capacity when full: adding the 401st vertex grows the array
	 * from 400 to 800 slots and copies the old entries. Only the first vertex_no entries are read
	 * by transform().
	 */
	public void addVertex(Vertex v) {
		if (vertex_no >= maxvertex) {
			maxvertex *= 2;
			Vertex vertexList2[] = new Vertex[maxvertex];
			System.arraycopy(vertexList, 0, vertexList2, 0, vertexList.length);
			vertexList = vertexList2;
		}
		vertexList[vertex_no++] = v;
	}

	public void addBox(Vector vec, float x1, float y1, float z1, float x2,
			float y2, float z2, Color color, boolean positive, Object node) {
		addBox(vec, x1, y1, z1, x2, y2, z2, color, positive, node, false);
	}

	/**
	 * Appends the six faces of an axis-aligned box spanning the two corners. Corners are swapped
	 * per axis first, so callers may pass them in any order. With positive set, only the lower
	 * bound of each axis is raised to 0, e.g. y from -5 to 10 becomes 0 to 10.
	 */
	public void addBox(Vector vec, float x1, float y1, float z1, float x2,
			float y2, float z2, Color color, boolean positive, Object node,
			boolean isFixedColor) {
		float t;
		if (x1 > x2) {
			t = x2;
			x2 = x1;
			x1 = t;
		}
		if (y1 > y2) {
			t = y2;
			y2 = y1;
			y1 = t;
		}
		if (z1 > z2) {
			t = z2;
			z2 = z1;
			z1 = t;
		}

		if (positive) {
			if (x1 < 0)
				x1 = 0;
			if (y1 < 0)
				y1 = 0;
			if (z1 < 0)
				z1 = 0;
		}

		// v1 is the (x2,y2,z2) corner and v7 the (x1,y1,z1) corner; the faces below are, in order,
		// the x2, y1, x1, y2, z2 and z1 sides.
		Vertex v1 = new Vertex(x2, y2, z2, this);
		Vertex v2 = new Vertex(x2, y2, z1, this);
		Vertex v3 = new Vertex(x2, y1, z1, this);
		Vertex v4 = new Vertex(x2, y1, z2, this);
		Vertex v5 = new Vertex(x1, y2, z2, this);
		Vertex v6 = new Vertex(x1, y2, z1, this);
		Vertex v7 = new Vertex(x1, y1, z1, this);
		Vertex v8 = new Vertex(x1, y1, z2, this);

		vec.addElement(new Face(v1, v2, v3, v4, color, this, node, isFixedColor));
		vec.addElement(new Face(v4, v3, v7, v8, color, this, node, isFixedColor));
		vec.addElement(new Face(v8, v7, v6, v5, color, this, node, isFixedColor));
		vec.addElement(new Face(v1, v5, v6, v2, color, this, node, isFixedColor));
		vec.addElement(new Face(v1, v4, v8, v5, color, this, node, isFixedColor));
		vec.addElement(new Face(v3, v2, v6, v7, color, this, node, isFixedColor));
	}

	/**
	 * Builds the same box as the Vector overload but writes it into slots 0 to 5 of the given
	 * array, which must hold at least six entries. It uses the Face constructor without the
	 * fixed-colour flag.
	 */
	public void addBox(Face faceList[], float x1, float y1, float z1,
			float x2, float y2, float z2, Color color, boolean positive,
			Object node) {
		float t;
		if (x1 > x2) {
			t = x2;
			x2 = x1;
			x1 = t;
		}
		if (y1 > y2) {
			t = y2;
			y2 = y1;
			y1 = t;
		}
		if (z1 > z2) {
			t = z2;
			z2 = z1;
			z1 = t;
		}

		if (positive) {
			if (x1 < 0)
				x1 = 0;
			if (y1 < 0)
				y1 = 0;
			if (z1 < 0)
				z1 = 0;
		}

		Vertex v1 = new Vertex(x2, y2, z2, this);
		Vertex v2 = new Vertex(x2, y2, z1, this);
		Vertex v3 = new Vertex(x2, y1, z1, this);
		Vertex v4 = new Vertex(x2, y1, z2, this);
		Vertex v5 = new Vertex(x1, y2, z2, this);
		Vertex v6 = new Vertex(x1, y2, z1, this);
		Vertex v7 = new Vertex(x1, y1, z1, this);
		Vertex v8 = new Vertex(x1, y1, z2, this);

		faceList[0] = new Face(v1, v2, v3, v4, color, this, node);
		faceList[1] = new Face(v4, v3, v7, v8, color, this, node);
		faceList[2] = new Face(v8, v7, v6, v5, color, this, node);
		faceList[3] = new Face(v1, v5, v6, v2, color, this, node);
		faceList[4] = new Face(v1, v4, v8, v5, color, this, node);
		faceList[5] = new Face(v3, v2, v6, v7, color, this, node);
	}

	/**
	 * Builds a solid ribbon along the segment u1-u2, extending thick to each side in z and height
	 * above and below the segment in y, but never below y = 0. The four cases depend on which
	 * endpoints lie above height, that is, whether the lower edge y - height would drop below
	 * zero.
	 */
	public void addLine(Vector faceList, Vertex u1, Vertex u2, double thick,
			double height, Color color, Object node) {
		Vertex v1, v2, v3, v4, v5, v6, v7, v8, v9, v10;
		float intercept;

		if (u1.y > height) {
			if (u2.y > height) {
				// Both ends are high enough: a plain slab from y - height to y + height, with the
				// same six-face layout as addBox.
				v1 = new Vertex(u1.x, (float) (u1.y - height), (float) (u1.z - thick), this);
				v2 = new Vertex(u1.x, (float) (u1.y + height), (float) (u1.z - thick), this);
				v3 = new Vertex(u1.x, (float) (u1.y + height), (float) (u1.z + thick), this);
				v4 = new Vertex(u1.x, (float) (u1.y - height), (float) (u1.z + thick), this);

				v5 = new Vertex(u2.x, (float) (u2.y - height), (float) (u2.z - thick), this);
				v6 = new Vertex(u2.x, (float) (u2.y + height), (float) (u2.z - thick), this);
				v7 = new Vertex(u2.x, (float) (u2.y + height), (float) (u2.z + thick), this);
				v8 = new Vertex(u2.x, (float) (u2.y - height), (float) (u2.z + thick), this);

				faceList.addElement(new Face(v1, v2, v3, v4, color, this, node));
				faceList.addElement(new Face(v4, v3, v7, v8, color, this, node));
				faceList.addElement(new Face(v8, v7, v6, v5, color, this, node));
				faceList.addElement(new Face(v1, v5, v6, v2, color, this, node));
				faceList.addElement(new Face(v1, v4, v8, v5, color, this, node));
				faceList.addElement(new Face(v3, v2, v6, v7, color, this, node));
			} else {
				// u1 is high and u2 is not: intercept is the x where the segment reaches y =
				// height, so the lower edge slopes down to 0 there. For example, u1 (0,10), u2
				// (10,0) and height 2 give 10 + 10·2/(-10) = 8, and the line y = 10 - x is indeed
				// 2 at x = 8. u2.y - u1.y cannot be zero here because u1.y > height ≥ u2.y.
				intercept = (float) (u2.x + (u2.x - u1.x) * (height - u2.y) / (u2.y - u1.y));
				v1 = new Vertex(u2.x, 0, (float) (u2.z - thick), this);
				v2 = new Vertex(u2.x, 0, (float) (u2.z + thick), this);
				v3 = new Vertex(u2.x, (float) (u2.y + height), (float) (u2.z - thick), this);
				v4 = new Vertex(u2.x, (float) (u2.y + height), (float) (u2.z + thick), this);
				v5 = new Vertex(u1.x, (float) (u1.y + height), (float) (u1.z - thick), this);
				v6 = new Vertex(u1.x, (float) (u1.y + height), (float) (u1.z + thick), this);
				v7 = new Vertex(u1.x, (float) (u1.y - height), (float) (u1.z - thick), this);
				v8 = new Vertex(u1.x, (float) (u1.y - height), (float) (u1.z + thick), this);
				v9 = new Vertex(intercept, 0, (float) (u2.z - thick), this);
				v10 = new Vertex(intercept, 0, (float) (u2.z + thick), this);

				faceList.addElement(new Face(v2, v4, v3, v1, color, this, node));
				faceList.addElement(new Face(v4, v6, v5, v3, color, this, node));
				faceList.addElement(new Face(v5, v6, v8, v7, color, this, node));
				faceList.addElement(new Face(v1, v3, v5, v7, color, this, node));
				faceList.addElement(new Face(v6, v4, v2, v8, color, this, node));
				// These last faces join the sloped lower edge to the floor points at intercept;
				// the two with a repeated vertex are triangles stored as four-vertex faces.
				faceList.addElement(new Face(v7, v8, v10, v9, color, this, node));
				faceList.addElement(new Face(v10, v8, v2, v10, color, this, node));
				faceList.addElement(new Face(v9, v1, v7, v9, color, this, node));
			}

		} else if (u2.y > height) {
			// Mirror case with u2 high and u1 low. The intercept formula is the same, because the
			// line through the two points does not depend on their order.
			intercept = (float) (u2.x + (u2.x - u1.x) * (height - u2.y) / (u2.y - u1.y));
			v1 = new Vertex(u1.x, 0, (float) (u1.z - thick), this);
			v2 = new Vertex(u1.x, 0, (float) (u1.z + thick), this);
			v3 = new Vertex(u1.x, (float) (u1.y + height), (float) (u1.z - thick), this);
			v4 = new Vertex(u1.x, (float) (u1.y + height), (float) (u1.z + thick), this);
			v5 = new Vertex(u2.x, (float) (u2.y + height), (float) (u2.z - thick), this);
			v6 = new Vertex(u2.x, (float) (u2.y + height), (float) (u2.z + thick), this);
			v7 = new Vertex(u2.x, (float) (u2.y - height), (float) (u2.z - thick), this);
			v8 = new Vertex(u2.x, (float) (u2.y - height), (float) (u2.z + thick), this);
			v9 = new Vertex(intercept, 0, (float) (u1.z - thick), this);
			v10 = new Vertex(intercept, 0, (float) (u1.z + thick), this);


			faceList.addElement(new Face(v1, v3, v4, v2, color, this, node));
			faceList.addElement(new Face(v3, v5, v6, v4, color, this, node));
			faceList.addElement(new Face(v7, v8, v6, v5, color, this, node));
			faceList.addElement(new Face(v7, v5, v3, v1, color, this, node));
			faceList.addElement(new Face(v8, v2, v4, v6, color, this, node));
			faceList.addElement(new Face(v9, v10, v8, v7, color, this, node));
			faceList.addElement(new Face(v10, v2, v8, v10, color, this, node));
			faceList.addElement(new Face(v9, v7, v1, v9, color, this, node));

		} else {
			// Neither end is above height: the slab sits on y = 0 and rises to y + height at each
			// end.
			v1 = new Vertex(u1.x, 0, (float) (u1.z - thick), this);
			v2 = new Vertex(u1.x, (float) (u1.y + height), (float) (u1.z - thick), this);
			v3 = new Vertex(u1.x, (float) (u1.y + height), (float) (u1.z + thick), this);
			v4 = new Vertex(u1.x, 0, (float) (u1.z + thick), this);
			v5 = new Vertex(u2.x, 0, (float) (u2.z - thick), this);
			v6 = new Vertex(u2.x, (float) (u2.y + height), (float) (u2.z - thick), this);
			v7 = new Vertex(u2.x, (float) (u2.y + height), (float) (u2.z + thick), this);
			v8 = new Vertex(u2.x, 0, (float) (u2.z + thick), this);


			faceList.addElement(new Face(v1, v2, v3, v4, color, this, node));
			faceList.addElement(new Face(v4, v3, v7, v8, color, this, node));
			faceList.addElement(new Face(v8, v7, v6, v5, color, this, node));
			faceList.addElement(new Face(v1, v5, v6, v2, color, this, node));
			faceList.addElement(new Face(v1, v4, v8, v5, color, this, node));
			faceList.addElement(new Face(v3, v2, v6, v7, color, this, node));
		}
	}

	/**
	 * Like the plain-slab case of addLine, but the cross-section extends ±height along x instead
	 * of y, and each end keeps its own y; nothing is clamped to zero.
	 */
	public void addLine2(Vector faceList, Vertex u1, Vertex u2, double thick,
			double height, Color color, Object node) {
		Vertex v1, v2, v3, v4, v5, v6, v7, v8;

		v1 = new Vertex((float) (u1.x + height), u1.y, (float) (u1.z - thick), this);
		v2 = new Vertex((float) (u1.x - height), u1.y, (float) (u1.z - thick), this);
		v3 = new Vertex((float) (u1.x - height), u1.y, (float) (u1.z + thick), this);
		v4 = new Vertex((float) (u1.x + height), u1.y, (float) (u1.z + thick), this);

		v5 = new Vertex((float) (u2.x + height), u2.y, (float) (u2.z - thick), this);
		v6 = new Vertex((float) (u2.x - height), u2.y, (float) (u2.z - thick), this);
		v7 = new Vertex((float) (u2.x - height), u2.y, (float) (u2.z + thick), this);
		v8 = new Vertex((float) (u2.x + height), u2.y, (float) (u2.z + thick), this);


		faceList.addElement(new Face(v1, v2, v3, v4, color, this, node));
		faceList.addElement(new Face(v4, v3, v7, v8, color, this, node));
		faceList.addElement(new Face(v8, v7, v6, v5, color, this, node));
		faceList.addElement(new Face(v1, v5, v6, v2, color, this, node));
		faceList.addElement(new Face(v1, v4, v8, v5, color, this, node));
		faceList.addElement(new Face(v3, v2, v6, v7, color, this, node));
	}

	/**
	 * Draws every face of the array, always passing 0 as the second argument.
	 */
	public static final void drawFrameBox(CGraphics g, Face f[]) {
		for (Face element : f) {
			element.draw(g, 0);
		}
	}

	public static final void drawFrameBox(CGraphics g, Vector vec) {
		// Two five-element scratch arrays are created once and handed to every face's draw, rather
		// than one pair per face.
		int xarray[] = new int[5];
		int yarray[] = new int[5];
		for (int i = 0; i < vec.size(); i++)
			((Face) vec.elementAt(i)).draw(g, 0, xarray, yarray);

	}

	/**
	 * Builds a slab 2·thick deep in z over the shape bounded by the edges p1-p4 and p2-p3. Nothing
	 * is added when both pairs have equal y. If p2 is above p1 and p3 above p4, or the reverse at
	 * both ends, one six-face block results. Otherwise the higher point switches sides between the
	 * ends, and the shape is split at the point found by computeIntersect into two ten-face
	 * wedges.
	 */
	public final void addBox(Vector faceList, Point3D p1, Point3D p2,
			Point3D p3, Point3D p4, double thick, Color color, Object node) {
		// if same height, no thickness
		if (p1.y == p2.y && p3.y == p4.y)
			return;

		Vertex v1, v2, v3, v4, v5, v6, v7, v8, v9, v10;
		Point3D intersect;
		if (p2.y > p1.y) {
			if (p3.y > p4.y) {
				// Every vertex in the six-face blocks takes its depth from p3.z, so the four
				// points are treated as lying in one z plane.
				v1 = new Vertex(p3.x, p3.y, (float) (p3.z + thick), this);
				v2 = new Vertex(p3.x, p3.y, (float) (p3.z - thick), this);

				v3 = new Vertex(p4.x, p4.y, (float) (p3.z - thick), this);
				v4 = new Vertex(p4.x, p4.y, (float) (p3.z + thick), this);

				v5 = new Vertex(p2.x, p2.y, (float) (p3.z + thick), this);
				v6 = new Vertex(p2.x, p2.y, (float) (p3.z - thick), this);

				v7 = new Vertex(p1.x, p1.y, (float) (p3.z - thick), this);
				v8 = new Vertex(p1.x, p1.y, (float) (p3.z + thick), this);

				faceList.addElement(new Face(v1, v2, v3, v4, color, this, node));
				faceList.addElement(new Face(v4, v3, v7, v8, color, this, node));
				faceList.addElement(new Face(v8, v7, v6, v5, color, this, node));
				faceList.addElement(new Face(v1, v5, v6, v2, color, this, node));
				faceList.addElement(new Face(v1, v4, v8, v5, color, this, node));
				faceList.addElement(new Face(v3, v2, v6, v7, color, this, node));
			} else {
				// Faces with a repeated vertex are triangles meeting at v5/v6, the crossing point;
				// each half runs from its end cap to that point.
				intersect = computeIntersect(p1, p2, p3, p4);

				v1 = new Vertex(p1.x, p1.y, (float) (p1.z + thick), this);
				v2 = new Vertex(p1.x, p1.y, (float) (p1.z - thick), this);
				v3 = new Vertex(p2.x, p2.y, (float) (p2.z + thick), this);
				v4 = new Vertex(p2.x, p2.y, (float) (p2.z - thick), this);
				v5 = new Vertex(intersect.x, intersect.y, (float) (intersect.z + thick), this);
				v6 = new Vertex(intersect.x, intersect.y, (float) (intersect.z - thick), this);
				v7 = new Vertex(p3.x, p3.y, (float) (p3.z + thick), this);
				v8 = new Vertex(p3.x, p3.y, (float) (p3.z - thick), this);
				v9 = new Vertex(p4.x, p4.y, (float) (p4.z + thick), this);
				v10 = new Vertex(p4.x, p4.y, (float) (p4.z - thick), this);


				faceList.addElement(new Face(v1, v3, v5, v5, color, this, node));
				faceList.addElement(new Face(v2, v4, v3, v1, color, this, node));
				faceList.addElement(new Face(v4, v2, v6, v6, color, this, node));
				faceList.addElement(new Face(v3, v4, v6, v5, color, this, node));
				faceList.addElement(new Face(v1, v5, v6, v2, color, this, node));
				faceList.addElement(new Face(v9, v7, v5, v5, color, this, node));
				faceList.addElement(new Face(v6, v10, v9, v5, color, this, node));
				faceList.addElement(new Face(v8, v10, v6, v6, color, this, node));
				faceList.addElement(new Face(v5, v7, v8, v6, color, this, node));
				faceList.addElement(new Face(v9, v10, v8, v7, color, this, node));
			}

		} else {
			// p1 is at or above p2 here, so the same layouts are built with the roles of p1/p2 and
			// p3/p4 swapped.
			if (p4.y > p3.y) {
				v1 = new Vertex(p4.x, p4.y, (float) (p3.z + thick), this);
				v2 = new Vertex(p4.x, p4.y, (float) (p3.z - thick), this);

				v3 = new Vertex(p3.x, p3.y, (float) (p3.z - thick), this);
				v4 = new Vertex(p3.x, p3.y, (float) (p3.z + thick), this);

				v5 = new Vertex(p1.x, p1.y, (float) (p3.z + thick), this);
				v6 = new Vertex(p1.x, p1.y, (float) (p3.z - thick), this);

				v7 = new Vertex(p2.x, p2.y, (float) (p3.z - thick), this);
				v8 = new Vertex(p2.x, p2.y, (float) (p3.z + thick), this);


				faceList.addElement(new Face(v1, v2, v3, v4, color, this, node));
				faceList.addElement(new Face(v4, v3, v7, v8, color, this, node));
				faceList.addElement(new Face(v8, v7, v6, v5, color, this, node));
				faceList.addElement(new Face(v1, v5, v6, v2, color, this, node));
				faceList.addElement(new Face(v1, v4, v8, v5, color, this, node));
				faceList.addElement(new Face(v3, v2, v6, v7, color, this, node));
			} else {
				intersect = computeIntersect(p1, p2, p3, p4);

				v1 = new Vertex(p2.x, p2.y, (float) (p2.z + thick), this);
				v2 = new Vertex(p2.x, p2.y, (float) (p2.z - thick), this);
				v3 = new Vertex(p1.x, p1.y, (float) (p1.z + thick), this);
				v4 = new Vertex(p1.x, p1.y, (float) (p1.z - thick), this);
				v5 = new Vertex(intersect.x, intersect.y, (float) (intersect.z + thick), this);
				v6 = new Vertex(intersect.x, intersect.y, (float) (intersect.z - thick), this);
				v7 = new Vertex(p4.x, p4.y, (float) (p4.z + thick), this);
				v8 = new Vertex(p4.x, p4.y, (float) (p4.z - thick), this);
				v9 = new Vertex(p3.x, p3.y, (float) (p3.z + thick), this);
				v10 = new Vertex(p3.x, p3.y, (float) (p3.z - thick), this);


				faceList.addElement(new Face(v1, v3, v5, v5, color, this, node));
				faceList.addElement(new Face(v2, v4, v3, v1, color, this, node));
				faceList.addElement(new Face(v4, v2, v6, v6, color, this, node));
				faceList.addElement(new Face(v3, v4, v6, v5, color, this, node));
				faceList.addElement(new Face(v1, v5, v6, v2, color, this, node));
				faceList.addElement(new Face(v9, v7, v5, v5, color, this, node));
				faceList.addElement(new Face(v6, v10, v9, v5, color, this, node));
				faceList.addElement(new Face(v8, v10, v6, v6, color, this, node));
				faceList.addElement(new Face(v5, v7, v8, v6, color, this, node));
				faceList.addElement(new Face(v9, v10, v8, v7, color, this, node));
			}

		}

	}

	public void addCircle(Vector faceList, int xLoc, int yLoc, int xwidth,
			int ywidth, double thick, Color color, Object node) {
		// A full turn of 2π, in the radians that addArc passes to Math.cos and Math.sin.
		addArc(faceList, xLoc, yLoc, xwidth, ywidth, 0, 2 * Math.PI, thick,
				color, node);
	}

	/**
	 * Appends an elliptical pie slab that runs from z 0 to thick, centred on xLoc, yLoc with radii
	 * xwidth and ywidth, covering startDeg to startDeg + spanDeg radians. It adds two radial side
	 * walls unless the span is a full turn, top and bottom PieFace slices, and a ring of
	 * CircumFace segments for the curved wall.
	 */
	public void addArc(Vector faceList, int xLoc, int yLoc, int xwidth,
			int ywidth, double startDeg, double spanDeg, double thick,
			Color color, Object node) {

		// if no spanDeg, then what is the big deal
		if (spanDeg == 0)
			return;

		Vertex centerV1, centerV2, startV1, startV2, endV1, endV2;
		float tempFloat1, tempFloat2;

		// temp variable to be used in for loop
		double tempstartDeg, tempspanDeg;

		CircumFace lastCircumFace, firstCircumFace;

		byte pieType;

		centerV1 = new Vertex(xLoc, yLoc, 0, this);
		centerV2 = new Vertex(xLoc, yLoc, (float) thick, this);

		tempFloat1 = (float) (xLoc + xwidth * Math.cos(startDeg));
		tempFloat2 = (float) (yLoc + ywidth * Math.sin(startDeg));
		startV1 = new Vertex(tempFloat1, tempFloat2, 0, this);
		startV2 = new Vertex(tempFloat1, tempFloat2, (float) thick, this);

		tempFloat1 = (float) (xLoc + xwidth * Math.cos(startDeg + spanDeg));
		tempFloat2 = (float) (yLoc + ywidth * Math.sin(startDeg + spanDeg));
		endV1 = new Vertex(tempFloat1, tempFloat2, 0, this);
		endV2 = new Vertex(tempFloat1, tempFloat2, (float) thick, this);

		// if span is 2pi, then it is circle and no side faces to be created
		if (spanDeg < 2 * Math.PI) {
			faceList.addElement(new Face(centerV1, centerV2, startV2, startV1,
					color, this, node));
			faceList.addElement(new Face(centerV2, centerV1, endV1, endV2,
					color, this, node));
		}

		// circular grid in continuous slices for pie chart
		// 30 degrees at a time
		pieType = 2; // init type
		tempspanDeg = spanDeg;
		tempstartDeg = startDeg;
		// Slices are π/6 wide, except the last, which takes what is left, at most π/6. pieType is
		// 2 for the first slice, 1 for the last, 3 when the first slice is also the last, and 0 in
		// between. A π/4 span yields a π/6 slice of type 2 and a π/12 slice of type 1, while π/8
		// yields a single type-3 slice.
		while (tempspanDeg > 0) {
			double sliceDeg;
			if (tempspanDeg > Math.PI / 6) {
				sliceDeg = Math.PI / 6;
			} else {
				// the slice is less than 30
				sliceDeg = tempspanDeg;
				pieType = (pieType == 2 ? (byte) 3 : (byte) 1);
			}

			// if it is the complete circle, then every slice is middle type
			if (spanDeg >= 2 * Math.PI)
				pieType = 0;

			// Each slice is added twice, at z = 0 and at z = thick, for the bottom and the top.
			faceList.addElement(new PieFace(xLoc, yLoc, 0, xwidth, ywidth,
					tempstartDeg, sliceDeg, color, this, node, pieType));
			faceList.addElement(new PieFace(xLoc, yLoc, thick, xwidth, ywidth,
					tempstartDeg, sliceDeg, color, this, node, pieType));
			pieType = 0; // middle type
			// The counters advance by a full step even after a short final slice, which drives
			// tempspanDeg to zero or below and ends the loop.
			tempspanDeg -= Math.PI / 6;
			tempstartDeg += Math.PI / 6;
		}

		// circumference in continuous slices
		lastCircumFace = firstCircumFace = null;

		// create circum faces in circum faceList for lighting
		int seg = (int) Math.ceil(Math.abs((40 * spanDeg) / (2 * Math.PI)));

		// seg gives 40 segments per full turn, rounded up: a span of π gives 20 segments of π/20,
		// and π/4 gives 5. Each CircumFace receives the one created before it, starting from null.
		double segDeg = spanDeg / seg;

		for (int i = 0; i < seg; i++) {
			double deg = startDeg + (segDeg * i);
			CircumFace tempCircumFace = new CircumFace(xLoc, yLoc, 0, thick,
					xwidth, ywidth, deg, segDeg, color, this, node,
					lastCircumFace, false);
			faceList.addElement(tempCircumFace);

			if (firstCircumFace == null)
				firstCircumFace = tempCircumFace;

			lastCircumFace = tempCircumFace;
		}

		// if totally closed curve, then set next and previous
		if (spanDeg >= 2 * Math.PI) {
			// For a full turn, the last segment's nextFace and the first segment's previousFace
			// point at each other, so the ring has no open ends.
			if (lastCircumFace != null)
				lastCircumFace.nextFace = firstCircumFace;

			if (firstCircumFace != null)
				firstCircumFace.previousFace = lastCircumFace;
		}

	}

	public void addDoughnutCircle(Vector faceList, int xLoc, int yLoc,
			int xwidth, int ywidth, double thick, Color color, Object node,
			double pieThickness) {
		addDoughnutArc(faceList, xLoc, yLoc, xwidth, ywidth, 0, 2 * Math.PI,
				thick, color, node, pieThickness);
	}

	/**
	 * Builds the same shape as addArc, but with a hole. pieThickness arrives as the hole
	 * percentage and becomes the inner radius factor, e.g. 30 gives 0.7, so inner radii are 70% of
	 * xwidth and ywidth. Side walls are quads from the inner to the outer edge, and slices step by
	 * π/8 with the same pieType rules. Each curved segment gets an outer CircumFace and an inner
	 * one flagged true, kept in two separate chains.
	 */
	public void addDoughnutArc(Vector faceList, int xLoc, int yLoc,
			int xwidth, int ywidth, double startDeg, double spanDeg,
			double thick, Color color, Object node, double pieThickness) {
		Vertex startV1, startV2, endV1, endV2, startV1Inner, startV2Inner, endV1Inner, endV2Inner;
		float tempFloat1, tempFloat2;

		double tempstartDeg, tempspanDeg;

		CircumFace lastInnerCircumFace, lastOuterCircumFace;
		CircumFace firstInnerCircumFace, firstOuterCircumFace;

		// if no spanDeg, then what is the big deal
		if (spanDeg == 0)
			return;

		// convert the hole percentage into the inner radius factor
		pieThickness = (100 - pieThickness) / 100.0;

		tempFloat1 = (float) (xLoc + xwidth * Math.cos(startDeg));
		tempFloat2 = (float) (yLoc + ywidth * Math.sin(startDeg));
		startV1 = new Vertex(tempFloat1, tempFloat2, 0, this);
		startV2 = new Vertex(tempFloat1, tempFloat2, (float) thick, this);

		tempFloat1 = (float) (xLoc + xwidth * Math.cos(startDeg + spanDeg));
		tempFloat2 = (float) (yLoc + ywidth * Math.sin(startDeg + spanDeg));
		endV1 = new Vertex(tempFloat1, tempFloat2, 0, this);
		endV2 = new Vertex(tempFloat1, tempFloat2, (float) thick, this);

		tempFloat1 = (float) (xLoc + xwidth * pieThickness
				* Math.cos(startDeg));
		tempFloat2 = (float) (yLoc + ywidth * pieThickness
				* Math.sin(startDeg));
		startV1Inner = new Vertex(tempFloat1, tempFloat2, 0, this);
		startV2Inner = new Vertex(tempFloat1, tempFloat2, (float) thick, this);

		tempFloat1 = (float) (xLoc + xwidth * pieThickness
				* Math.cos(startDeg + spanDeg));
		tempFloat2 = (float) (yLoc + ywidth * pieThickness
				* Math.sin(startDeg + spanDeg));
		endV1Inner = new Vertex(tempFloat1, tempFloat2, 0, this);
		endV2Inner = new Vertex(tempFloat1, tempFloat2, (float) thick, this);

		// if span is 2pi, then it is circle and no side faces to be created
		if (spanDeg < 2 * Math.PI) {
			faceList.addElement(new Face(startV1Inner, startV2Inner, startV2,
					startV1, color, this, node));
			faceList.addElement(new Face(endV2Inner, endV1Inner, endV1, endV2,
					color, this, node));
		}

		// circular grid in continuous slices for doughnut chart
		// 22.5 degrees at a time
		byte pieType = 2; // init type
		tempspanDeg = spanDeg;
		tempstartDeg = startDeg;

		double sliceStep = Math.PI / 8;
		while (tempspanDeg > 0) {
			double sliceDeg;
			if (tempspanDeg > sliceStep) {
				sliceDeg = sliceStep;
			} else {
				// the slice is less than a full step
				sliceDeg = tempspanDeg;
				pieType = (pieType == 2 ? (byte) 3 : (byte) 1);
			}

			// if it is the complete circle, then every slice is middle type
			if (spanDeg >= 2 * Math.PI)
				pieType = 0;

			faceList.addElement(new DoughnutPieFace(xLoc, yLoc, 0, xwidth,
					ywidth, tempstartDeg, sliceDeg, pieThickness, color, this,
					node, pieType));
			faceList.addElement(new DoughnutPieFace(xLoc, yLoc, thick, xwidth,
					ywidth, tempstartDeg, sliceDeg, pieThickness, color, this,
					node, pieType));
			pieType = 0; // middle type
			tempspanDeg -= sliceStep;
			tempstartDeg += sliceStep;
		}

		// circumference in continuous slices
		lastInnerCircumFace = lastOuterCircumFace = firstInnerCircumFace = firstOuterCircumFace = null;

		// create circum faces in circum faceList for lighting
		int seg = (int) Math.ceil(Math.abs((40 * spanDeg) / (2 * Math.PI)));

		double segDeg = spanDeg / seg;

		for (int i = 0; i < seg; i++) {
			double deg = startDeg + (segDeg * i);
			CircumFace tempOuterCircumFace = new CircumFace(xLoc, yLoc, 0,
					thick, xwidth, ywidth, deg, segDeg, color, this, node,
					lastOuterCircumFace, false);
			faceList.addElement(tempOuterCircumFace);

			if (firstOuterCircumFace == null)
				firstOuterCircumFace = tempOuterCircumFace;

			lastOuterCircumFace = tempOuterCircumFace;

			CircumFace tempInnerCircumFace = new CircumFace(xLoc, yLoc, 0,
					thick, xwidth * pieThickness, ywidth * pieThickness, deg,
					segDeg, color, this, node, lastInnerCircumFace, true);
			faceList.addElement(tempInnerCircumFace);

			if (firstInnerCircumFace == null)
				firstInnerCircumFace = tempInnerCircumFace;

			lastInnerCircumFace = tempInnerCircumFace;
		}

		// For a full turn, the inner and outer chains are each closed into a ring on their own.
		if (spanDeg >= 2 * Math.PI) {
			if (firstInnerCircumFace != null)
				firstInnerCircumFace.previousFace = lastInnerCircumFace;

			if (lastInnerCircumFace != null)
				lastInnerCircumFace.nextFace = firstInnerCircumFace;

			if (firstOuterCircumFace != null)
				firstOuterCircumFace.previousFace = lastOuterCircumFace;

			if (lastOuterCircumFace != null)
				lastOuterCircumFace.nextFace = firstOuterCircumFace;
		}

	}

	// intersection of the line p1-p4 with a line through p2 having the slope
	// of p2-p3
	private static Point3D computeIntersect(Point3D p1, Point3D p2, Point3D p3,
			Point3D p4) {
		// m1 is the slope of p2-p3, so p3.x must differ from p2.x. The result is p4 + (p4 -
		// p1)·ratio, where ratio is found by requiring that point to lie on the line through p2
		// with slope m1. For example, p1 (0,0), p4 (10,10), p2 (0,10) and p3 (10,0) give m1 = -1,
		// ratio -10/20 = -0.5 and the point (5,5).
		double m1 = (p3.y - p2.y) / (double) (p3.x - p2.x);
		double ratio = ((p4.x - p2.x) * m1 - (p4.y - p2.y))
				/ (p4.y - p1.y - (p4.x - p1.x) * m1);

		// Coordinates are truncated to int, and z is copied from p4.
		return new Point3D((int) (p4.x + (p4.x - p1.x) * ratio), (int) (p4.y
				+ (p4.y - p1.y) * ratio), p4.z);

	}

	/**
	 * Projects a point in place to screen pixels: each screen axis applies one matrix row to the
	 * scaled coordinates, adds the row's offset, multiplies by the space factor and adds the
	 * viewport centre. There is no division by depth, so the mapping is affine and perspective
	 * acts only through the factors. p.z is cleared to 0 afterwards.
	 */
	public final void transform(Point3D p) {
		// p.x is overwritten first, so its old value is saved for the y formula; p.y can be read
		// directly because it has not changed yet.
		int oldx = p.x;

		p.x = (int) (space_width * (oldx * matrix.xx * xscale + p.y * matrix.xy
				* yscale + p.z * matrix.xz * zscale + matrix.xo) + width_coeff);
		p.y = (int) (space_height * (oldx * matrix.yx * xscale + p.y * matrix.yy
				* yscale + p.z * matrix.yz * zscale + matrix.yo)
				+ height_coeff);
		p.z = 0;

	}

	/**
	 * Uses the same mapping as the Point3D overload, but writes the result to screen_x and
	 * screen_y and leaves the space coordinates intact.
	 */
	public final void transform(Vertex vertex) {

		vertex.screen_x = (int) (space_width
				* (vertex.x * matrix.xx * xscale + vertex.y * matrix.xy
						* yscale + vertex.z * matrix.xz * zscale + matrix.xo)
				+ width_coeff);
		vertex.screen_y = (int) (space_height
				* (vertex.x * matrix.yx * xscale + vertex.y * matrix.yy
						* yscale + vertex.z * matrix.yz * zscale + matrix.yo)
				+ height_coeff);

	}

	/**
	 * Per-axis multipliers used inside every transform and in computeProjectVertex; existing
	 * screen coordinates change only when transform runs again.
	 */
	public final void scale(float xscale, float yscale, float zscale) {
		this.xscale = xscale;
		this.yscale = yscale;
		this.zscale = zscale;
	}

	/**
	 * Transforms the first vertex_no entries of vertexList, which are the ones added through
	 * addVertex.
	 */
	public void transform() {
		int i = 0;
		while (i < vertex_no) {
			transform(vertexList[i++]);
		}
	}

	// maps a screen point back into space, on the plane through origin that
	// is normal to the view vector
	public Vertex computeProjectVertex(Vertex origin, int x, int y) {
		// Uses viewVec from lookat as the plane normal, so lookat must have run before this call.
		return computeProjectVertex(this.viewVec, origin, x, y);
	}

	/**
	 * Inverts the screen mapping. The two screen formulas give two linear equations in x, y and z,
	 * of the form a1·x + b1·y + c1·z = d1, and the plane through origin with normal vector gives
	 * the third. Cramer's rule with Matrix.determinant solves them. Screen positions are whole
	 * pixels, so the result is only as exact as that rounding.
	 */
	public Vertex computeProjectVertex(Vector3D vector, Vertex origin, int x,
			int y) {

		float a1 = space_width * matrix.xx * xscale;

		float b1 = space_width * matrix.xy * yscale;

		float c1 = space_width * matrix.xz * zscale;

		// d1 moves the constant parts, the row offset times the factor plus the centre, over to
		// the right-hand side.
		float d1 = x - space_width * matrix.xo - width_coeff;

		float a2 = space_height * matrix.yx * xscale;

		float b2 = space_height * matrix.yy * yscale;

		float c2 = space_height * matrix.yz * zscale;

		float d2 = y - space_height * matrix.yo - height_coeff;

		float a3 = vector.i;

		float b3 = vector.j;

		float c3 = vector.k;

		float d3 = a3 * origin.x + b3 * origin.y + c3 * origin.z;

		// A zero delta means the line of points that land on this pixel runs parallel to the
		// plane, so there is no single intersection.
		float delta = Matrix.determinant(a1, b1, c1, a2, b2, c2, a3, b3, c3);

		float x0, y0, z0;

		if (delta != 0) {

			x0 = Matrix.determinant(d1, b1, c1, d2, b2, c2, d3, b3, c3) / delta;

			y0 = Matrix.determinant(a1, d1, c1, a2, d2, c2, a3, d3, c3) / delta;

			z0 = Matrix.determinant(a1, b1, d1, a2, b2, d2, a3, b3, d3) / delta;

		} else {

			LOGGER.finest("numerical error ");

			Random random = new Random(System.currentTimeMillis());

			// One component of the normal is nudged by 0.001 and the solve is retried recursively
			// until delta is nonzero. Java's % keeps the sign of nextInt, so remainders -1 and -2
			// also take the default branch, and the k component is nudged most often.
			switch (random.nextInt() % 3) {

			case 0:
				return computeProjectVertex(new Vector3D(vector.i + 0.001f,
						vector.j, vector.k, true), origin, x, y);
			case 1:
				return computeProjectVertex(new Vector3D(vector.i, vector.j
						+ 0.001f, vector.k, true), origin, x, y);
			default:
				return computeProjectVertex(new Vector3D(vector.i, vector.j,
						vector.k + 0.001f, true), origin, x, y);
			}
		}
		return new Vertex(x0, y0, z0);
	}

	/**
	 * Returns null when no hiddenSurface has been attached.
	 */
	public DList getFaceList() {
		return hiddenSurface != null ? hiddenSurface.faceList : null;
	}

	// projects the screen point against both vertices and returns the
	// midpoint of the two results
	public Vertex computeProjectVertex(Vertex origin, Vertex extent, int x,
			int y) {

		// Both projections use viewVec, so lookat must have run. Averaging the two results gives
		// the point midway between the planes through origin and extent.
		Vertex originProject = computeProjectVertex(origin, x, y);

		Vertex extentProject = computeProjectVertex(extent, x, y);

		return new Vertex((originProject.x + extentProject.x) / 2,
				(originProject.y + extentProject.y) / 2,
				(originProject.z + extentProject.z) / 2);
	}

	/**
	 * Returns the matrix field itself, so changes made through it affect every later transform and
	 * projection.
	 */
	public Matrix getTransformMatrix() {
		return matrix;
	}

}
