/*
 * Models a four-vertex face of a 3D scene: the constructor computes the face's plane (unit normal
 * plus plane constant `coeff`), lights its base color through the Space and registers the face
 * with the space's hidden-surface structure. Drawing copies the vertices' screen coordinates into
 * a closed five-point polygon. It then fills that polygon flat (plain, patterned or gradient) or
 * Gouraud-shaded as two triangles scanned row by row, and outlines it through drawWire. Faces
 * built from another face share that face's normal and ShareColor objects and rotate its skip-edge
 * indices. Screen hit tests use Line.rightside against the edges.
 */
package sellerio.chart.chart3d.lib3d;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.util.Vector;
import java.util.logging.Logger;

import sellerio.chart.Axis;
import sellerio.chart.CGraphics;
import sellerio.chart.Line;
import sellerio.chart.MultiDimData;
import sellerio.chart.QbPattern;
import sellerio.chart.chart3d.Axis3D;
import sellerio.common.util.internal.IFlashGraphics;
import sellerio.util.IGradientSupport;
import sellerio.util.internal.Graphics2DTool;
import sellerio.util.internal.IOUtil;
import sellerio.util.internal.SVGEncoder;

public class Face {

	private static final Logger LOGGER = Logger.getLogger(Face.class.getName());

	public final static int WIREFRAME = 0;
	public final static int FLAT = 1;
	public final static int FLAT_BORDER = 2;
	public final static int GOURAUD = 3;
	public final static int GOURAUD_BORDER = 4;

	/**
	 * Tolerance used to treat a vector component as zero when detecting degenerate edges and
	 * normals.
	 */
	public final static double EPSI = .0001;

	/**
	 * Results of selectSide, naming which triangle (v1,v2,v3 or v3,v4,v1) contains a point.
	 */
	public final static int SIDENONE = 0;
	public final static int SIDE123 = 1;
	public final static int SIDE341 = 2;

	/**
	 * Corners in drawing order; edges run v1-v2, v2-v3, v3-v4 and v4-v1, and select expects this
	 * winding.
	 */
	public Vertex v1, v2, v3, v4;
	public Vector3D normal;
	/**
	 * Lit color actually painted; originalColor holds the unlit base color that getColor returns
	 * and Gouraud shading relights per vertex.
	 */
	public ShareColor color;
	public ShareColor originalColor;

	/**
	 * When true, setColor keeps the current base RGB and only takes a pattern type from the new
	 * color.
	 */
	public boolean isFixedColor = false;
	public boolean bshow = true;

	/**
	 * Plane constant n·v1 for the unit normal, so n·p - coeff is the signed distance of a point p
	 * from this face's plane (as FacePriority uses it).
	 */
	float coeff;
	public Object object;

	/**
	 * Vector of int's. Side edges which are on bounding box line, should not be
	 * drawn. Number of side edge to be skipped is set into this vector.
	 */
	Vector skipLines = new Vector();

	/**
	 * Skip indices equal the drawWire loop index i of edge point[i-1]→point[i]: 1 is v1-v2, 2 is
	 * v2-v3, 3 is v3-v4, 4 is v4-v1.
	 */
	static final int SKIP_LINE_12 = 1;
	static final int SKIP_LINE_23 = 2;
	static final int SKIP_LINE_34 = 3;
	static final int SKIP_LINE_14 = 4;

	/**
	 * Constructs a face with given vertexes and color.
	 */
	public Face(final Vertex _v1, final Vertex _v2, final Vertex _v3,
			final Vertex _v4, Color color, final Space space,
			final Object object) {
		this(_v1, _v2, _v3, _v4, color, space, object, false);
	}

	/**
	 * Constructs a face with given vertexes and color.
	 */
	public Face(final Vertex _v1, final Vertex _v2, final Vertex _v3,
			final Vertex _v4, Color color, final Space space,
			final Object object, final boolean isFixedColor) {

		this.object = object;

		v1 = _v1;
		v2 = _v2;
		v3 = _v3;
		v4 = _v4;
		this.isFixedColor = isFixedColor;
		normal = new Vector3D();
		this.color = new ShareColor();
		originalColor = new ShareColor();

		// A degenerate face returns here, so it never gets a color and is never added to the
		// hidden-surface list.
		if (!computeNormal())
			return;

		originalColor.setColor(color);

		this.color.setColor(space.computeColor(normal, color));
		space.hiddenSurface.addFace(this);
	}

	public Face(final Vertex _v1, final Vertex _v2, final Vertex _v3,
			final Vertex _v4, final Face face) {
		this(_v1, _v2, _v3, _v4, face, 0);
	}

	public Face(final Vertex _v1, final Vertex _v2, final Vertex _v3,
			final Vertex _v4, final Face face, final int shiftNode) {
		v1 = _v1;
		v2 = _v2;
		v3 = _v3;
		v4 = _v4;
		// These are shared references, not copies: a setColor through either face changes both.
		// The normal and coeff are not recomputed for the new vertices.
		normal = face.normal;
		color = face.color;
		originalColor = face.originalColor;
		coeff = face.coeff;
		object = face.object;
		// Rotates the source's skip indices by shiftNode so they refer to the same physical edges
		// under the new vertex numbering.
		skipLines = shiftNode(face.skipLines, shiftNode);
	}

	/*******************************************************************************
	 * Set this "side index" to be skipped when it is drawn.
	 */
	public void setSkipLine(final int k) {
		// Duplicates are ignored, so each index appears at most once.
		if (!skipLine(k))
			skipLines.add(new Integer(k));
	}

	/*******************************************************************************
	 * Return shifted skip edge vector. Calling routine must supply skip node
	 * number and direction.
	 */
	private Vector shiftNode(final Vector skipLines, final int inc) {
		// Adds inc and wraps the result into 1..4, e.g. 4 with inc 1 becomes 5 and wraps to 1, and
		// 1 with inc -2 becomes -1 and wraps to 3.
		final Vector res = new Vector();
		for (int i = 0; i < skipLines.size(); i++) {
			int val = ((Integer) skipLines.elementAt(i)).intValue() + inc;
			while (val < SKIP_LINE_12) {
				val += SKIP_LINE_14;
			}
			while (val > SKIP_LINE_14) {
				val -= SKIP_LINE_14;
			}
			res.add(new Integer(val));
		}
		return res;
	}

	/*******************************************************************************
	 * Reset vector of skip lines.
	 */
	void resetSkipLine() {
		skipLines = new Vector();
	}

	/*******************************************************************************
	 * Return true if side index j is on bounding box and it should not be
	 * drawn.
	 */
	boolean skipLine(final int j) {
		for (int i = 0; i < skipLines.size(); i++)
			if (((Integer) skipLines.elementAt(i)).intValue() == j)
				return true;
		return false;
	}

	/**************************************************************************
	 * Calculates normal vector for this face.
	 */
	public final boolean computeNormal() {
		final Vector3D temp = new Vector3D();
		// If the v1-v2 edge is near zero (coincident corners), the v3-v4 edge is used instead; the
		// second edge likewise falls back from v3-v2 to v1-v4.
		normal.buildVector(v1, v2);
		if (normal.i > -EPSI && normal.i < EPSI && normal.j > -EPSI
				&& normal.j < EPSI && normal.k > -EPSI && normal.k < EPSI)
			normal.buildVector(v3, v4);
		temp.buildVector(v3, v2);
		if (temp.i > -EPSI && temp.i < EPSI && temp.j > -EPSI && temp.j < EPSI
				&& temp.k > -EPSI && temp.k < EPSI)
			temp.buildVector(v1, v4);
		// A near-zero cross product means the edges are parallel or collapsed, and the face is
		// reported as having no plane.
		normal.cross(temp);
		if (normal.i > -EPSI && normal.i < EPSI && normal.j > -EPSI
				&& normal.j < EPSI && normal.k > -EPSI && normal.k < EPSI)
			return false;
		normal.norm();
		coeff = normal.i * v1.x + normal.j * v1.y + normal.k * v1.z;
		return true;
	}

	/**************************************************************************
	 * Gets the Color for this face.
	 */
	public Color getColor() {
		return originalColor.color;
	}

	/**************************************************************************
	 * Sets the Color for this face.
	 */
	public final void setColor(final Space space, Color color) {
		// Fixed-color faces rebuild the incoming color from their own base RGB, keeping only a
		// nonzero pattern type.
		if (isFixedColor) {
			if (color instanceof QbPattern
					&& ((QbPattern) color).getPatternTypeID() != 0) {
				color = new QbPattern(getColor(),
						((QbPattern) color).getPatternTypeID());
			} else {
				color = new Color(getColor().getRGB());
			}
		}
		originalColor.setColor(color);
		this.color.setColor(space.computeColor(normal, color));
	}
	
	/**************************************************************************
	 * Set the color for all the faces in faceList.
	 */
	public final static void setFaceListColor(final Space space,
			final Face[] faceList, final Color color) {
		// Null entries and a null list or space are ignored.
		if (faceList == null || space == null)
			return;
		for (final Face element : faceList)
			if (element != null)
				element.setColor(space, color);
	}

	/**************************************************************************
	 * Draws this face.
	 */
	public final void draw(final CGraphics g, final int drawType) {
		// Five slots because the polygon is closed by repeating v1 as the fifth point.
		final int xpoints[] = new int[5];
		final int ypoints[] = new int[5];
		draw(g, drawType, xpoints, ypoints);
	}

	/**************************************************************************
	 * Draws this face.
	 */
	public final void draw(final CGraphics cg, final int drawType,
			final int[] xpoints, final int[] ypoints) {
		draw(cg, drawType, xpoints, ypoints, false);
	}

	/**************************************************************************
	 * Draws this face.
	 */
	public void draw(final CGraphics cg, int drawType, final int[] xpoints,
			final int[] ypoints, final boolean isDataPoint) {

		// Gouraud shading falls back to flat fills when patterns or translucency are on, and also
		// (below) for Flash or SVG output.
		if(cg.chart.isPatternOn()  || cg.chart.isTranslucent()){
			if(drawType == GOURAUD)
				drawType = FLAT;
			if(drawType == GOURAUD_BORDER)
				drawType = FLAT_BORDER;
		}
		
		if (cg.g instanceof IFlashGraphics || (IOUtil.isSVGIncluded() && SVGEncoder.isSVGGraphics(cg.g))) {
			if(drawType == GOURAUD)
				drawType = FLAT;
			if(drawType == GOURAUD_BORDER)
				drawType = FLAT_BORDER;
		}
		
		if (bshow) {
			final Graphics g = cg.g;
			g.setColor(color.color);
			xpoints[0] = v1.screen_x;
			ypoints[0] = v1.screen_y;
			xpoints[1] = v2.screen_x;
			ypoints[1] = v2.screen_y;
			xpoints[2] = v3.screen_x;
			ypoints[2] = v3.screen_y;
			xpoints[3] = v4.screen_x;
			ypoints[3] = v4.screen_y;
			xpoints[4] = v1.screen_x;
			ypoints[4] = v1.screen_y;
			
			for (int i = 0; i < 4; i++) {
				// If any of the four corners lies beyond -500 on either axis, the whole face is
				// skipped and only a finest-level log line is written.
				if ((xpoints[i] < -500) || (ypoints[i] < -500)) {
					LOGGER.finest("Skipped drawing of a plane");
					return; // Do not Draw this Plane
				}
			}
			
			/* Set Gradienter */
			IGradientSupport gradientSupport = null;

			// The gradient source is the primary or secondary data gradient for data faces, or the
			// chart background for 3D axis faces.
			if (object instanceof MultiDimData) {
				gradientSupport = cg.chart.getPrimaryDataGradientSupport();
				if (((MultiDimData) object).isSecondary()) {
					gradientSupport = cg.chart.getSecondaryDataGradientSupport();
				}
			} else if (object instanceof Axis3D
					&& cg.chart.background != null) {
				gradientSupport = cg.chart.background;
			}
			
			if (drawType == FLAT || drawType == FLAT_BORDER) {
				/* If Pattern is available and called draw for Data Points then
				 *  we do the pattern filling for MultiDimData object*/
				if (isDataPoint && color.color instanceof QbPattern && ((QbPattern)color.color).getPatternTypeID() != 0) {
					final Polygon p = new Polygon(xpoints, ypoints, 4);
					Graphics2DTool.fillPatternPolygon(g, (QbPattern)color.color,  p);
				
				} else if (gradientSupport != null
						&& (gradientSupport.isGradientEnabled())) {
					final Polygon p = new Polygon(xpoints, ypoints, 4);
					Graphics2DTool.fillGradientPolygon(g,
							cg.chart, color.color, p, gradientSupport);
				} else {
					g.fillPolygon(xpoints, ypoints, 4);
				}
				
				if (drawType == FLAT_BORDER) {
					// For this chart type, the border is drawn in black and the previous graphics
					// color is then restored.
					if (cg.chart.getChartType() == 12) {
						final Color tmpColor = cg.g.getColor();
						cg.setColor(java.awt.Color.black);
						drawWire(cg, xpoints, ypoints, isDataPoint);
						cg.setColor(tmpColor);
					} else {
						drawWire(cg, xpoints, ypoints, isDataPoint);
					}
				} else if ((gradientSupport == null || !gradientSupport
						.isGradientEnabled())
						&& !cg.chart.isTranslucent()) {
					drawWire(cg, xpoints, ypoints, false);
				}
			} else if (drawType == GOURAUD || drawType == GOURAUD_BORDER) {
				// Each corner is relit from the unlit base color, and the quad is drawn as
				// triangles v1,v2,v3 and v1,v3,v4 sharing the v1-v3 diagonal.
				final Color c = originalColor.color;
				final Space sp = (Space) cg.chart.getSpace();

				final Color color1 = computeColor(v1, sp, c);
				final Color color2 = computeColor(v2, sp, c);
				final Color color3 = computeColor(v3, sp, c);
				final Color color4 = computeColor(v4, sp, c);

				drawShadeTriangle(g, v1.screen_x, v1.screen_y, v2.screen_x,
						v2.screen_y, v3.screen_x, v3.screen_y, color1, color2,
						color3);

				drawShadeTriangle(g, v1.screen_x, v1.screen_y, v3.screen_x,
						v3.screen_y, v4.screen_x, v4.screen_y, color1, color3,
						color4);

				if (drawType == GOURAUD_BORDER) {
					drawWire(cg, xpoints, ypoints, isDataPoint);
				} else {
					drawWire(cg, xpoints, ypoints, false);
				}
			} else if (drawType == WIREFRAME) {
				drawWire(cg, xpoints, ypoints, false);
			}
		}
	}

	/*******************************************************************************
	 * Draws wireframe of this face.
	 */
	void drawWire(final CGraphics cg, final int xpoints[], final int ypoints[], 
			final boolean isDataPoint) {
		// Draws each edge with the chart's border thickness, in the data border color for data
		// points or the current graphics color otherwise.
		int thickness = 1;
		final Color c = cg.chart.getDataBorderColor();
		if(isDataPoint)
			cg.g.setColor(c);
		final int len = xpoints.length;
		for (int i = 1; i < xpoints.length; i++) {
			Color lineColor = isDataPoint ? c : cg.g.getColor();
			thickness = cg.chart.getDataBorderThickness(); 
			// Skipped edges are not omitted but drawn in the face's own color. Axis faces instead
			// use the desktop area color when get3DDrawType() is 0, and thickness 2 when
			// thickRatio exceeds 2.
			if (skipLine(i)) {
				if (object instanceof Axis) {
					if (cg.chart.get3DDrawType() == 0) {
						lineColor = cg.chart.getDesktopArea().areaColor;
					} else {
						lineColor = color.color;
						if (cg.chart.thickRatio > 2.) {
							thickness = 2;
						}
					}
				} else {
					lineColor = color.color;
				}
			}
			Line.drawLine(cg, xpoints[i - 1], ypoints[i - 1], xpoints[i],
					ypoints[i], thickness, lineColor, null, false, false,
					java.awt.Color.black);
		}

		thickness = cg.chart.getDataBorderThickness();
		// The closing segment runs from point 4 back to point 0, both v1, so it has zero length.
		if (!skipLine(0)) {
			Line.drawLine(cg, xpoints[len - 1], ypoints[len - 1], xpoints[0],
					ypoints[0], thickness, isDataPoint ? c : cg.g.getColor());
		}
		
	}

	protected Color computeColor(final Vertex v, final Space sp, final Color c) {

		final Vector3D lightvec = new Vector3D(sp.lightpos.x - v.x,
				sp.lightpos.y - v.y, sp.lightpos.z - v.z, true);
		// The absolute value lights both sides of the face equally. Values below 0.3 are remapped
		// to 0.2 + (cos + 1) / 10, so 0 gives 0.3 and 0.29 gives 0.329.
		float cos_diffuse = Math.abs(lightvec.dot(normal));
		if (cos_diffuse < 0.3f) {
			cos_diffuse = 0.2f + (cos_diffuse + 1.0f) / 10;
		}

		// Each channel is ambient + intensity × component × cos, capped at 255; e.g. ambient 20,
		// intensity 1, red 200 and cos 0.5 give 120.
		return new Color(Math.min(
				(int) (sp.ambient_r + sp.intensity_r * (c.getRed() * cos_diffuse)),
				255), Math.min((int) (sp.ambient_g + sp.intensity_g
				* (c.getGreen() * cos_diffuse)), 255), Math.min(
				(int) (sp.ambient_b + sp.intensity_b * (c.getBlue() * cos_diffuse)),
				255));
	}

	protected void drawShadeTriangle(final Graphics g, final int x1,
			final int y1, final int x2, final int y2, final int x3,
			final int y3, final Color c1, final Color c2, final Color c3) {

		// Sorts the three corners by ascending y, carrying their colors along. For example, y1=10,
		// y2=5, y3=20 takes the second branch and calls with order 2,1,3.
		if (y3 >= y2) {
			if (y2 >= y1) {
				drawOrderTriangle(g, x1, y1, x2, y2, x3, y3, c1, c2, c3);
			} else if (y3 >= y1) {
				drawOrderTriangle(g, x2, y2, x1, y1, x3, y3, c2, c1, c3);
			} else {
				drawOrderTriangle(g, x2, y2, x3, y3, x1, y1, c2, c3, c1);
			}
		} else if (y3 >= y1) {
			drawOrderTriangle(g, x1, y1, x3, y3, x2, y2, c1, c3, c2);
		} else if (y1 >= y2) {
			drawOrderTriangle(g, x3, y3, x2, y2, x1, y1, c3, c2, c1);
		} else {
			drawOrderTriangle(g, x3, y3, x1, y1, x2, y2, c3, c1, c2);
		}

	}

	/**
	 * Requires y1 <= y2 <= y3. It walks the long edge 1-3 as startx and edge 1-2, then 2-3, as
	 * endx, adding per-row x and color increments. Zero-height edges keep zero increments. Row y3
	 * itself is not filled.
	 */
	private final void drawOrderTriangle(final Graphics g, final int x1,
			final int y1, final int x2, final int y2, final int x3,
			final int y3, final Color c1, final Color c2, final Color c3) {

		int j;
		float startx = x1, endx = x1, d12 = 0.0f, d13 = 0.0f, d23 = 0.0f;
		final int r1 = c1.getRed();
		final int r2 = c2.getRed();
		final int r3 = c3.getRed();
		final int g1 = c1.getGreen();
		final int g2 = c2.getGreen();
		final int g3 = c3.getGreen();
		final int b1 = c1.getBlue();
		final int b2 = c2.getBlue();
		final int b3 = c3.getBlue();

		float r12 = 0.0f, g12 = 0.0f, b12 = 0.0f, r13 = 0.0f, g13 = 0.0f, b13 = 0.0f, r23 = 0.0f, g23 = 0.0f, b23 = 0.0f;
		int dy = y2 - y1;
		float startr = r1, endr = r1, startg = g1, endg = g1, startb = b1, endb = b1;
		// compute the increments
		if (dy != 0) {
			d12 = (float) (x2 - x1) / dy;
			r12 = (float) (r2 - r1) / dy;
			g12 = (float) (g2 - g1) / dy;
			b12 = (float) (b2 - b1) / dy;
		}

		dy = y3 - y1;
		if (dy != 0) {
			d13 = (float) (x3 - x1) / dy;
			r13 = (float) (r3 - r1) / dy;
			g13 = (float) (g3 - g1) / dy;
			b13 = (float) (b3 - b1) / dy;
		}

		dy = y3 - y2;
		if (dy != 0) {
			d23 = (float) (x3 - x2) / dy;
			r23 = (float) (r3 - r2) / dy;
			g23 = (float) (g3 - g2) / dy;
			b23 = (float) (b3 - b2) / dy;
		}
		g.setColor(c1);
		// The top vertex is plotted as a single pixel because the row loops start at y1 + 1.
		g.drawLine(x1, y1, x1, y1);
		for (j = y1 + 1; j <= y2; j++) {
			startx += d13;
			endx += d12;
			startr += r13;
			endr += r12;
			startg += g13;
			endg += g12;
			startb += b13;
			endb += b12;
			fillLine(g, Math.round(startx), Math.round(endx), j, (int) startr,
					(int) startg, (int) startb, (int) endr, (int) endg,
					(int) endb);
		}

		// Restarts the short side exactly at corner 2 so rounding drift from edge 1-2 does not
		// carry into edge 2-3.
		endx = x2;
		endr = r2;
		endg = g2;
		endb = b2;
		// Example: (0,0), (10,10), (0,20) gives d13=0, d12=1 and d23=-1, so row 5 spans x 0 to 5
		// and row 15 spans x 0 to 5 again.
		for (j = y2 + 1; j < y3; j++) {
			startx += d13;
			endx += d23;
			startr += r13;
			endr += r23;
			startg += g13;
			endg += g23;
			startb += b13;
			endb += b23;
			fillLine(g, Math.round(startx), Math.round(endx), j, (int) startr,
					(int) startg, (int) startb, (int) endr, (int) endg,
					(int) endb);
		}

	}

	private final void fillLine(final Graphics g, final int x1, final int x2,
			final int y, final int r1, final int g1, final int b1, final int r2,
			final int g2, final int b2) {
		// Graphics2D and Flash targets get one line with a horizontal gradient paint between the
		// end colors; other targets are filled pixel by pixel.
		if (g instanceof Graphics2D || g instanceof IFlashGraphics) {
			final java.awt.Color color1 = new java.awt.Color(r1, g1, b1);
			final java.awt.Color color2 = new java.awt.Color(r2, g2, b2);

			if (g instanceof Graphics2D) {
				((Graphics2D) g).setPaint(new GradientPaint(x1, y, color1, x2, y, color2));
			} else {
				((IFlashGraphics) g).setGradientPaint(new GradientPaint(x1, y,
						color1, x2, y, color2));
			}
			g.drawLine(x1, y, x2, y);
		} else {

			// Equal ends use the average color, which also avoids dividing by a zero dx.
			if (x1 == x2) {
				g.setColor(new Color((r1 + r2) / 2, (g1 + g2) / 2,
						(b1 + b2) / 2));
				g.drawLine(x1, y, x2, y);
			} else {
				final int dx = x2 - x1;
				final float dr = (float) (r2 - r1) / dx;
				final float dg = (float) (g2 - g1) / dx;
				final float db = (float) (b2 - b1) / dx;

				float cr = r1;
				float cg = g1;
				float cb = b1;
				// A reversed span still ends on the right color: with r1=0, r2=100, x1=10 and
				// x2=0, dx is -10 and dr is -10, so cr rises by 10 per step down to x2.
				if (x1 > x2) {
					for (int i = x1; i >= x2; i--) {
						g.setColor(new Color((int) cr, (int) cg, (int) cb));
						g.drawLine(i, y, i, y);
						cr -= dr;
						cg -= dg;
						cb -= db;
					}
				} else {
					for (int i = x1; i <= x2; i++) {
						g.setColor(new Color((int) cr, (int) cg, (int) cb));
						g.drawLine(i, y, i, y);
						cr += dr;
						cg += dg;
						cb += db;
					}
				}
			}
		}
	}

	public boolean select(final int x, final int y) {

		// A face collapsed to a vertical or horizontal screen line can never be selected.
		if ((v1.screen_x == v2.screen_x && v2.screen_x == v3.screen_x && v3.screen_x == v4.screen_x)
				|| (v1.screen_y == v2.screen_y && v2.screen_y == v3.screen_y && v3.screen_y == v4.screen_y)) {
			return false;
		}

		// The point is inside only if it lies to the right of all four edges taken in
		// v1→v2→v3→v4→v1 order, which assumes a convex quad with consistent winding.
		return Line.rightside(v1.screen_x, v1.screen_y, v2.screen_x,
				v2.screen_y, x, y)
				&& Line.rightside(v2.screen_x, v2.screen_y, v3.screen_x,
						v3.screen_y, x, y)
				&& Line.rightside(v3.screen_x, v3.screen_y, v4.screen_x,
						v4.screen_y, x, y)
				&& Line.rightside(v4.screen_x, v4.screen_y, v1.screen_x,
						v1.screen_y, x, y);
	}

	public int selectSide(final int x, final int y) {

		// The v1-v3 diagonal picks the candidate triangle, and the two remaining edges of that
		// triangle confirm containment.
		if (Line.rightside(v1.screen_x, v1.screen_y, v3.screen_x, v3.screen_y,
				x, y)) {
			if (Line.rightside(v3.screen_x, v3.screen_y, v4.screen_x,
					v4.screen_y, x, y)
					&& Line.rightside(v4.screen_x, v4.screen_y, v1.screen_x,
							v1.screen_y, x, y)) {
				return SIDE341;
			} else {
				return SIDENONE;
			}
		} else if (Line.rightside(v1.screen_x, v1.screen_y, v2.screen_x,
				v2.screen_y, x, y)
				&& Line.rightside(v2.screen_x, v2.screen_y, v3.screen_x,
						v3.screen_y, x, y)) {
			return SIDE123;
		} else {
			return SIDENONE;
		}

	}
}
