/*
 * Builds and draws one axis of a 3D chart: the tick positions and labels along the axis, its grid,
 * its wall box and its title. The setAxisGridX/Y/Z methods turn a StepSize into a row of 3D tick
 * points, optionally add log sub-ticks, hand the points to the grid and then call setTicker.
 * setTicker stores the axis end vertices in startv and endv. The wall methods fill faceList
 * through Space.addBox and add hidden faces owned by the grid or ticker. At draw time drawAxis
 * runs drawTicker first, which can set ticker.minp, then drawAxisTitle, which places the title
 * from the projected screen positions of startv and endv.
 */
package sellerio.chart.chart3d;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Point;

import sellerio.chart.Axis;
import sellerio.chart.CGraphics;
import sellerio.chart.CString;
import sellerio.chart.ColData;
import sellerio.chart.Point3D;
import sellerio.chart.StepSize;
import sellerio.chart.chart3d.lib3d.Face;
import sellerio.chart.chart3d.lib3d.Space;
import sellerio.chart.chart3d.lib3d.Vertex;
import sellerio.common.util.internal.QbUtil;

public class Axis3D extends Axis {
	/**
	 * Axis end vertices. They are set by setTicker from the first and last ticker vertex, or
	 * directly by setVertex. drawAxisTitle reads their projected screen coordinates.
	 */
	public Vertex			startv;
	public Vertex			endv;
	/**
	 * Six wall faces filled in by Space.addBox in the wall setters; setFaceState and drawFrameWall
	 * index all six.
	 */
	private Face			faceList[];

	public Axis3D(int ax, CString title, boolean showgrid) {
		super(ax, title);
		grid = new Grid3D(ax, showgrid);
		ticker = new Ticker3D(this);
		faceList = new Face[6];
	}

	@Override
	public Object getFaceList() {
		return faceList;
	}

	@Override
	public Object getFaceList(int i) {
		return faceList[i];
	}

	@Override
	public void setWallColor(Object sp, Color color) {
		Space space = (Space) sp;
		Face.setFaceListColor(space, faceList, color);
	}

	@Override
	public void setTicker(Object sp, Object name[], Point3D p[], boolean rev, ColData col) {
		Space space = (Space) sp;
		ColData colField = col;
		columnField = colField;
		ticker.modify(name, space, p, rev, xyzchart);
		if (orient != 2) {
			startv = ((Ticker3D) ticker).vertex[0];
			endv = ((Ticker3D) ticker).vertex[((Ticker3D) ticker).vertex.length - 1];
		}
		is3D = true;
	}

	@Override
	public void setTicker(Object sp, int xmax, int wall_zlength) {
		Space space = (Space) sp;
		ColData colField = null;
		columnField = colField;
		Vertex v1 = new Vertex(xmax, 0.0f, 0.0f, space);
		Vertex v2 = new Vertex(xmax, 0.0f, wall_zlength, space);
		setVertex(v1, v2);
	}

	@Override
	public void setVertex(Object sv, Object ev) {
		Vertex startv = (Vertex) sv;
		Vertex endv = (Vertex) ev;
		this.startv = startv;
		this.endv = endv;
		is3D = true;
	}

	@Override
	public void setAxisGridY(Object sp, StepSize sz, int xmax, int ymax, int zmax, ColData col) {
		// Puts the y axis at x = 0, z = zmax.
		Space space = (Space) sp;
		setAxisGridY(space, sz, xmax, ymax, zmax, col, 0, zmax);
	}

	@Override
	public void setAxisGridY(Object sp, StepSize sz, int xmax, int ymax, int zmax, ColData col, int px, int pz) {
		Space space = (Space) sp;
		stepsize = sz;
		ColData colField = col;
		columnField = colField;
		// Tick i lies at i*width/totalstep + newMinPixel on y. For example, width 300, totalstep 3
		// and newMinPixel 0 give y = 0, 100, 200, 300. There are totalstep+1 points, so both ends
		// get a tick.
		Point3D coord[] = new Point3D[sz.totalstep + 1];
		Object svalue[] = new Object[sz.totalstep + 1];
		for (int i = 0; i <= sz.totalstep; i++) {
			coord[i] = new Point3D(px, i * sz.width / sz.totalstep + sz.newMinPixel, pz);
			setNumericLabel(svalue,sz,i);
		}

		// For a base-10 log scale there are 8 sub-ticks per step. For a step starting at value v
		// they sit at 2v, 3v … 9v. For example, v = 10 gives 20 … 90, each mapped to pixels with
		// interpolatePixel.
		if (isShowSubTickers() && logBase == 10.0 && logScale) {

			Point3D[] subTickers = new Point3D[stepsize.totalstep * (int) (logBase-2)];

			int ct = 0;
			for (int i = 1; i <= stepsize.totalstep; i++) {

				double curVal = getNumericValue(stepsize, i - 1);
				double step = curVal;
				curVal += step;
				for (int j = 0; j < logBase - 2; j++) {

					subTickers[ct++] = new Point3D(px, stepsize.interpolatePixel(curVal), pz);
					curVal += step;

				}

			}
			ticker.setSubTickers(subTickers);
		}

		grid.set(space, coord, xmax, zmax);
		setTicker(space, svalue, coord, false, colField);
		// Cleared only after setTicker, so that call gets the previous xyzchart value.
		xyzchart = false;
		reversexlabel = false;
	}

	@Override
	public void setAxisGridX(Object sp, StepSize sz, int xmax, int ymax, int zmax, ColData col) {
		Space space = (Space) sp;
		// Puts the x axis at y = 0, z = zmax.
		setAxisGridX(space, sz, xmax, ymax, zmax, col, 0, zmax);
	}

	@Override
	public void setAxisGridX(Object sp, StepSize sz, int xmax, int ymax, int zmax, ColData col, int py, int pz) {
		Space space = (Space) sp;
		stepsize = sz;
		ColData colField = col;
		columnField = colField;
		Point3D coord[] = new Point3D[sz.totalstep + 1];
		Object svalue[] = new Object[sz.totalstep + 1];
		for (int i = 0; i <= sz.totalstep; i++) {
			coord[i] = new Point3D(i * sz.width / sz.totalstep + sz.newMinPixel, py, pz);
			setNumericLabel(svalue, sz, i);
		}

		
		if (isShowSubTickers() && logBase == 10.0 && logScale) {

			Point3D[] subTickers = new Point3D[stepsize.totalstep * (int) (logBase-2)];

			int ct = 0;
			for (int i = 1; i <= stepsize.totalstep; i++) {

				double curVal = getNumericValue(stepsize, i - 1);
				double step = curVal;
				curVal += step;
				for (int j = 0; j < logBase - 2; j++) {

					subTickers[ct++] = new Point3D( stepsize.interpolatePixel(curVal), py, pz);
					curVal += step;

				}

			}
			ticker.setSubTickers(subTickers);
		}
		
		grid.set(space, coord, ymax, zmax);
		// Labels are flagged as reversed whenever the axis is moved off the y = 0 floor. This is
		// set before setTicker runs.
		reversexlabel = py != 0;
		setTicker(space, svalue, coord, false, colField);
		xyzchart = false;
	}

	@Override
	public void setAxisGridZ(Object sp, StepSize ssz, int xmax, int ymax, int zmax, ColData col) {
		Space space = (Space) sp;
		stepsize = ssz;
		ColData colField = col;
		columnField = colField;
		Point3D coord[] = new Point3D[ssz.totalstep + 1];
		Object svalue[] = new Object[ssz.totalstep + 1];
		for (int i = 0; i <= ssz.totalstep; i++) {
			// The z axis runs along the x = xmax, y = 0 edge. Unlike the x and y builders,
			// xyzchart is set to true before setTicker, and the labels are passed as reversed.
			coord[i] = new Point3D(xmax, 0, i * ssz.width / ssz.totalstep + ssz.newMinPixel);
			setNumericLabel(svalue, ssz, i);
		}

		if (isShowSubTickers() && logBase == 10.0 && logScale) {

			Point3D[] subTickers = new Point3D[stepsize.totalstep * (int) (logBase-2)];

			int ct = 0;
			for (int i = 1; i <= stepsize.totalstep; i++) {

				double curVal = getNumericValue(stepsize, i - 1);
				double step = curVal;
				curVal += step;
				for (int j = 0; j < logBase - 2; j++) {

					subTickers[ct++] = new Point3D(xmax,0, stepsize.interpolatePixel(curVal));
					curVal += step;

				}

			}
			ticker.setSubTickers(subTickers);
		}
		grid.set(space, coord, xmax, ymax);
		xyzchart = true;
		setTicker(space, svalue, coord, true, colField);
	}

	@Override
	public void setXWall(Object sp, int xlength, int ylength, int zlength, Color color) {
		Space space = (Space) sp;
		Face f;
		// Fills faceList with the wall box and then applies the axis visibility to it. The faces
		// that follow are created in both vertex orders and hidden. The first pair is owned by the
		// grid and the second pair, near z = zlength, by the ticker.
		space.addBox(faceList, xlength, ylength, -5.0f, -5.0f, -5.0f, -20.0f, color, false, this);
		setFaceState();
		Vertex v1, v2, v3, v4;
		v1 = new Vertex(0.0f, 0.0f, -0.5f, space);
		v2 = new Vertex(xlength, 0.0f, -0.5f, space);
		v3 = new Vertex(xlength, ylength, -0.5f, space);
		v4 = new Vertex(0.0f, ylength, 0.0f, space);
		f = new Face(v1, v2, v3, v4, Color.black, space, grid);
		f.bshow = false;
		f = new Face(v4, v3, v2, v1, Color.black, space, grid);
		f.bshow = false;

		v1 = new Vertex(xlength / 2 - 5, 0.0f, zlength, space);
		v2 = new Vertex(xlength / 2 + 5, 0.0f, zlength, space);
		v3 = new Vertex(xlength / 2 + 5, 0.0f, zlength + 5, space);
		v4 = new Vertex(xlength / 2 - 5, 0.0f, zlength + 5, space);
		f = new Face(v1, v2, v3, v4, Color.black, space, ticker);
		f.bshow = false;
		f = new Face(v4, v3, v2, v1, Color.black, space, ticker);
		f.bshow = false;
	}

	@Override
	public void setYWall(Object sp, int xlength, int ylength, int zlength, Color color) {
		Space space = (Space) sp;
		Face f;
		space.addBox(faceList, -5.0f, ylength, zlength, -20.0f, -20.0f, -20.0f, color, false, this);
		setFaceState();
		Vertex v1, v2, v3, v4;
		v1 = new Vertex(-0.5f, 0.0f, 0.0f, space);
		v2 = new Vertex(-0.5f, 0.0f, zlength, space);
		v3 = new Vertex(-0.5f, ylength, zlength, space);
		v4 = new Vertex(-0.5f, ylength, 0.0f, space);
		f = new Face(v1, v2, v3, v4, Color.black, space, grid);
		f.bshow = false;
		f = new Face(v4, v3, v2, v1, Color.black, space, grid);
		f.bshow = false;

		v1 = new Vertex(0.0f, ylength / 2 - 5, zlength, space);
		v2 = new Vertex(0.0f, ylength / 2 + 5, zlength, space);
		v3 = new Vertex(0.0f, ylength / 2 + 5, zlength + 5, space);
		v4 = new Vertex(0.0f, ylength / 2 - 5, zlength + 5, space);
		f = new Face(v1, v2, v3, v4, Color.black, space, ticker);
		f.bshow = false;
		f = new Face(v4, v3, v2, v1, Color.black, space, ticker);
		f.bshow = false;
	}

	@Override
	public void setSWall(Object sp, int xlength, int ylength, int zlength, Color color) {
		Space space = (Space) sp;
		Face f;
		// Adds no box, so faceList is not filled here. It flips the start/end y and puts the
		// ticker on the reverse side.
		startp.y = 100;
		endp.y = 0;
		ticker.reverseSide = true;
		Vertex v1, v2, v3, v4;
		v1 = new Vertex(xlength, ylength / 2 - 5, 0.0f, space);
		v2 = new Vertex(xlength, ylength / 2 + 5, 0.0f, space);
		v3 = new Vertex(xlength, ylength / 2 + 5, 5.0f, space);
		v4 = new Vertex(xlength, ylength / 2 - 5, 5.0f, space);
		f = new Face(v1, v2, v3, v4, Color.black, space, grid);
		f.bshow = false;
		f = new Face(v4, v3, v2, v1, Color.black, space, grid);
		f.bshow = false;
		f = new Face(v1, v2, v3, v4, Color.black, space, ticker);
		f.bshow = false;
		f = new Face(v4, v3, v2, v1, Color.black, space, ticker);
		f.bshow = false;
	}

	@Override
	public void setZWall(Object sp, int xlength, int ylength, int zlength, Color color) {
		Space space = (Space) sp;
		Face f;
		space.addBox(faceList, xlength, -5.0f, zlength, -5.0f, -20.0f, -20.0f, color, false, this);
		setFaceState();
		Vertex v1, v2, v3, v4;

		v1 = new Vertex(xlength, -0.5f, 0.0f, space);
		v2 = new Vertex(xlength, -0.5f, zlength, space);
		v3 = new Vertex(0.0f, -0.5f, zlength, space);
		v4 = new Vertex(0.0f, -0.5f, 0.0f, space);
		f = new Face(v1, v2, v3, v4, Color.black, space, grid);
		f.bshow = false;
		f = new Face(v4, v3, v2, v1, Color.black, space, grid);
		f.bshow = false;

		// The axis ends become the edge of the floor face at x = xlength, running from z = 0 to
		// zlength.
		setVertex(v1, v2);

		v1 = new Vertex(xlength, 0.0f, zlength / 2 - 5, space);
		v2 = new Vertex(xlength, 0.0f, zlength / 2 + 5, space);
		v3 = new Vertex(xlength + 5, 0.0f, zlength / 2 + 5, space);
		v4 = new Vertex(xlength + 5, 5.0f, zlength / 2 - 5, space);
		f = new Face(v1, v2, v3, v4, Color.black, space, ticker);
		f.bshow = false;
		f = new Face(v4, v3, v2, v1, Color.black, space, ticker);
		f.bshow = false;
	}

	@Override
	public void setFaceState() {
		// Requires faceList to have been filled by a wall setter; otherwise its entries are null.
		for (int i = 0; i < 6; i++) {
			faceList[i].bshow = bshow;
		}
	}

	@Override
	public void drawTicker(CGraphics g) {
		if (ticker.label != null && showTitleTicker) {
			ticker.draw(g);
		} else if (is3D) {
			ticker.minp = new Point((startv.screen_x + endv.screen_x) / 2,
					(startv.screen_y + endv.screen_y) / 2);
		}
	}

	@Override
	public void drawAxis(CGraphics g) {

		drawTicker(g);

		if (bshow) {
			g.setColor(color);
			// The frame box is drawn only for drawType 0 and never for orient 3.
			if (is3D && ((Chart3D) g.chart).drawType == 0
					&& orient != 3) {
				Space.drawFrameBox(g, faceList);
			}
		}
		drawAxisTitle(g);
	}

	@Override
	public void drawAxisTitle(CGraphics g) {
		if (!title.bshow) {
			return;
		}

		if (is3D) {
			// Screen y is flipped with g.height - y throughout. For orient 1 the title stands left
			// of ticker.minp at the axis' mid height and is rotated 90°.
			if (orient == 1) {
				title.setpos(new Point3D(ticker.minp.x - titleoffset, g.height
						- (startv.screen_y + endv.screen_y) / 2 + titlevoffset));
				title.setPlacement(4);
				if (title.automatic) {
					title.setAngle(90);
				}
				title.draw(g);
				return;
			} else if (orient == 3) {
				// If both ends share the same x the title goes right of ticker.maxp and is
				// vertical. Otherwise it is horizontal at ticker.maxp.y.
				if (startv.x == endv.x) {
					title.setpos(new Point3D(ticker.maxp.x + titleoffset, g.height
							- (startv.screen_y + endv.screen_y) / 2 + titlevoffset));
					title.setPlacement(2);
					if (title.automatic) {
						title.setAngle(90);
					}
				} else {
					title.setpos(new Point3D((startv.screen_x + endv.screen_x) / 2 - titleoffset,
							ticker.maxp.y + titlevoffset));
					title.setPlacement(1);
					if (title.automatic) {
						title.setAngle(0);
					}
				}
				title.draw(g);
				return;
			} else {
				double angle = 0;
				double slope;
				double centerx, centery;
				// center of the axis on screen, shifted by the title offsets
				if (orient == 0) {
					centerx = (startv.screen_x + endv.screen_x) / 2.0 + titlevoffset;
					centery = g.height - (startv.screen_y + endv.screen_y) / 2.0 - titleoffset;
				} else {
					centerx = (startv.screen_x + endv.screen_x) / 2.0 - titleoffset;
					centery = g.height - (startv.screen_y + endv.screen_y) / 2.0 + titlevoffset;
				}

				int ay;
				if ((ay = startv.screen_y - endv.screen_y) != 0) {
					int ax = (startv.screen_x - endv.screen_x);
					// slope is dx/dy of the axis on screen. In the flipped-y frame this is the
					// slope of the line through the center perpendicular to the axis. angle is its
					// direction in degrees.
					slope = (double) ax / ay;
					angle = 180.0 * Math.atan(slope) / Math.PI;
					ay = -ay;
					double xpos1 = 0, ypos1 = 0, xpos2, ypos2;
					double distance = 0, deter;

					// largest distance of a tick label from the axis line
					if (ticker.label != null) {

						for (int i = 0; i < ticker.label.length; i++) {

							// Only every sepSize-th label (every label when there is no column) is
							// measured. Each is tested by the point-to-line distance |ax·by −
							// ay·bx| / √(ax²+ay²) from endv, using the label corner nearer the
							// axis side given by angle.
							if (i % (columnField == null ? 1 : columnField.sepSize) == 0) {
								double dist;
								int bx = (angle > 0 ? ticker.label[i].minx : ticker.label[i].maxx) - endv.screen_x;
								int by = ticker.label[i].miny - g.height + endv.screen_y;
								if ((dist = Math.abs(ax * by - ay * bx) / Math.sqrt(ax * ax + ay * ay)) > distance) {
									distance = dist;
								}

							}
						}

					}

					FontMetrics fm = g.getFontMetrics(QbUtil.resizeViewerFont(title.font,g.chart.isAdjustFont()));
					// One title line height is added so the title clears the farthest label.
					distance += fm.getMaxAscent() + fm.getMaxDescent();

					// intersect the line through the center with the circle of radius distance
					double a = slope;
					double b = centery - a * centerx;
					double r1 = (1 + a * a);
					double r2 = (2 * (-centerx + a * b - a * centery));
					double r3 = (centerx * centerx + b * b - 2 * centery * b + centery * centery - distance
							* distance);
					// Solves (x−cx)² + (a·x+b−cy)² = distance² for the two points on the
					// perpendicular at that distance from the center.
					deter = Math.sqrt(r2 * r2 - 4 * r1 * r3);
					xpos1 = (-r2 + deter) / (2 * r1);
					ypos1 = a * xpos1 + b;
					xpos2 = (-r2 - deter) / (2 * r1);
					ypos2 = a * xpos2 + b;

					// Of the two points, the one with smaller y is kept, or the smaller x when the
					// y values are equal. y is then raised to at least the title font height.
					if (ypos2 == ypos1) {
						xpos1 = Math.min(xpos1, xpos2);
					} else if (ypos2 < ypos1) {
						ypos1 = ypos2;
						xpos1 = xpos2;
					}
					int fontH = title.getFontWidthHeight(g);
					if (ypos1 < fontH) {
						ypos1 = fontH;
					}

					title.setpos(new Point3D((int) xpos1, (int) ypos1,
							0));
					title.setPlacement(0);
					// Maps the line angle to the text angle. For example, 45 gives −45, 10 gives
					// −260 and −30 gives 60.
					if (angle > 0) {
						if (angle < 20) {
							angle -= 270;
						} else {
							angle -= 90;
						}
					} else {
						angle += 90;
					}

					if (title.automatic) {
						title.setAngle(angle);
					}
				}
				else {
					// For a horizontal axis (ay = 0) the title is placed below ticker.minp, or
					// below the axis center when there are no labels.
					if (ticker.label != null) {
						title.setpos(new Point3D((int) centerx + titlevoffset, ticker.minp.y - titleoffset,
								0));
					} else {
						title.setpos(new Point3D((int) centerx + titlevoffset, (int) centery - titleoffset,0));
					}
					title.setPlacement(3);
				}
			}
		}
		title.draw(g);
	}

	@Override
	public void drawFrameWall(CGraphics g) {
		// Forces each face visible just for its draw. Afterwards every face gets the value that
		// face 0 had before the loop.
		boolean old = faceList[0].bshow;

		for (int i = 0; i < 6; i++) {
			Face f = faceList[i];
			f.bshow = true;
			f.draw(g,0);
			f.bshow = old;
		}
	}
}
