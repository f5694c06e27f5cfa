/*
 * Draws a flat chart axis: the axis line with optional arrowheads, then the tick labels, then the
 * title, all in pixel coordinates taken from the axis end points and the ticker's label bounds.
 * drawAxis is the entry point and always calls drawTicker before drawAxisTitle, because title
 * placement reads ticker.minp and ticker.maxp, and drawTicker resets minp to the origin when no
 * ticker is drawn in 2D. The 3D wall, grid, vertex and face setters are empty here, so none of
 * them affects the output.
 */
package sellerio.chart.chart2d;

import java.awt.Color;
import java.awt.Point;

import sellerio.chart.Axis;
import sellerio.chart.CGraphics;
import sellerio.chart.CString;
import sellerio.chart.ColData;
import sellerio.chart.Point3D;
import sellerio.chart.StepSize;

public class Axis2D extends Axis {
	/**
	 * Selects the alternative title position in drawAxisTitle, measured from the opposite edge of
	 * the tick-label bounds (maxp instead of minp, or the reverse).
	 */
	public boolean doSwap = false;

	/**
	 * Creates the 2D grid for the same direction and a ticker bound to this axis, so both exist
	 * before any draw call.
	 */
	public Axis2D(int dir, CString name, boolean showgrid) {
		super(dir, name);
		grid = new Grid2D(dir, showgrid);
		ticker = new Ticker2D(this);
	}

	/**
	 * Carries doSwap across; everything else comes from the superclass copy constructor.
	 */
	public Axis2D(Axis2D ax) {
		super(ax);
		doSwap = ax.doSwap;
	}

	public Object getFaceList() {
		return null;
	}

	public Object getFaceList(int fill_type) {
		return null;
	}

	public void setWallColor(Object space, java.awt.Color c) {
	}

	public void setTicker(Object sp, Object[] name, Point3D[] p,
			boolean reverseSide, ColData colField) {
	}

	public void setTicker(Object sp, int wall_xlength, int wall_zlength) {
	}

	public void setVertex(Object sv, Object ev) {
	}

	public void setAxisGridY(Object sp, StepSize sz, int xlength, int ylength,
			int zlength, ColData colField) {
	}

	public void setAxisGridY(Object sp, StepSize sz, int xlength, int ylength,
			int zlength, ColData colField, int px, int pz) {
	}

	public void setAxisGridX(Object sp, StepSize sz, int xlength, int ylength,
			int zlength, ColData colField) {
	}

	public void setAxisGridX(Object sp, StepSize sz, int xlength, int ylength,
			int zlength, ColData colField, int py, int pz) {
	}

	public void setAxisGridZ(Object sp, StepSize sz, int xlength, int ylength,
			int zlength, ColData colField) {
	}

	public void setXWall(Object sp, int xlength, int ylength, int zlength,
			java.awt.Color c) {
	}

	public void setYWall(Object sp, int xlength, int ylength, int zlength,
			java.awt.Color c) {
	}

	public void setSWall(Object sp, int xlength, int ylength, int zlength,
			java.awt.Color c) {
	}

	public void setZWall(Object sp, int xlength, int ylength, int zlength,
			java.awt.Color c) {
	}

	public void setFaceState() {
	}

	/**
	 * Draws tick labels only when a label source exists and title ticks are enabled; otherwise, in
	 * 2D, collapses ticker.minp to the axis origin so drawAxisTitle still has a reference point.
	 */
	public void drawTicker(CGraphics g) {
		if (ticker.label != null && showTitleTicker) {
			ticker.draw(g);
		} else if (!is3D) {
			ticker.minp = new Point(xorigin, yorigin);
		}
	}

	public void drawAxis(CGraphics g) {

		if (bshow) {
			g.setColor(color);

			// thickness is signed: a negative value selects a filled band instead of a stroked
			// line, and its magnitude gives the band width.
			int thick = thickness;

			if (thick < 0)
				thick = -thick;

			if (!is3D) {
				// Half the band width goes on each side of the axis line; for thick = 5, offset =
				// 2, so the band spans y-2 to y+2.
				int offset = thick / 2;
				// Orientation 0 is handled as a horizontal band; arrowType 2 draws both
				// directions, 0 draws from start to end, and any other value draws from end to
				// start.
				if (orient == 0) {
					if (thickness < 0) {
						g.fillArea(startp.x, startp.y - offset, endp.x, startp.y
								+ offset, 1);
					} else if (arrowType == 2) { // both sides
						drawAxisPart(g, startp, endp, true);
						drawAxisPart(g, endp, startp, true);
					}

					else if (arrowType == 0) {
						drawAxisPart(g, startp, endp, false);
					} else {
						drawAxisPart(g, endp, startp, false);
					}
				} else {
					// Other orientations fill two bands, a horizontal one along startp.y and a
					// vertical one at endp.x running to startp.y, which together form an L.
					if (thickness < 0) {
						g.fillArea(startp.x, startp.y - offset, endp.x, startp.y
								+ offset, 1);
						g.fillArea(endp.x - offset, endp.y, endp.x + offset,
								startp.y, 1);
					} else if (arrowType == 2) { // both sides
						drawAxisPart(g, startp, endp, true);
						drawAxisPart(g, endp, startp, true);
					}

					else if ((arrowType == 0) && !xAtTop) {
						drawAxisPart(g, startp, endp, false);
					} else {
						drawAxisPart(g, endp, startp, false);
					}
				}

			}

		}

		// Runs even when the axis line is hidden, so the title placement below still has ticker
		// bounds.
		drawTicker(g);

		drawAxisTitle(g);
	}

	public void drawAxisTitle(CGraphics g) {
		if (!title.bshow) {
			return;
		}

		// Positions are computed only in 2D; in 3D the title is drawn wherever it already is.
		if (!is3D) {
			if (orient == 0) {
				if (title.automatic) {
					title.setDirection(0);
				}

				if (doSwap) {
					title.setPlacement(1);
					title.setpos(new Point3D(((startp.x + endp.x) / 2 + titlevoffset),
							ticker.maxp.y - titleoffset, 0));
				} else {
					// The title sits titleoffset above the higher of the tick-label top and the
					// origin, and is pushed down to at least one font height; for example, minp.y
					// 20, yorigin 30 and titleoffset 15 give 5, which is then raised to the font
					// height.
					int top = Math.min(ticker.minp.y, yorigin)
							- titleoffset;
					int fontheight = title.getFontWidthHeight(g);
					if (top < fontheight)
						top = fontheight;

					title.setPlacement(3);
					title.setpos(new Point3D(
							(startp.x + endp.x) / 2 + titlevoffset, top
							));
				}
			} else if (orient == 3) {
				// Orientation 3 is split by shape: a horizontal run (different x values) gets an
				// unrotated title centred on it, and a vertical run gets a title rotated 90
				// degrees.
				if (startp.x != endp.x) {
					if (title.automatic) {
						title.setAngle(0);
					}

					if (doSwap) {
						title.setpos(new Point3D(((startp.x + endp.x) / 2 + titleoffset),
								ticker.minp.y + titlevoffset
								, 0));

						title.setPlacement(3);
					} else {
						title.setpos(new Point3D(((startp.x + endp.x) / 2 + titleoffset),
								ticker.maxp.y + titlevoffset
								, 0));

						title.setPlacement(1);
					}
				} else {
					if (title.automatic) {
						title.setAngle(90);
					}

					title.setPlacement(4);

					if (doSwap) {

						title
								.setpos(new Point3D(ticker.minp.x
										+ titleoffset,
										(startp.y + endp.y)
										/ 2 + titlevoffset, 0));
					} else {
						title.setpos(new Point3D(ticker.maxp.x
								+ titleoffset + 10,
								(startp.y + endp.y) / 2 + titlevoffset, 0));
					}
				}
			}

			else { // y axis
				if (title.automatic) {
					title.setAngle(90);
				}

				title.setPlacement(4);

				if (doSwap) {
					title.setpos(new Point3D(ticker.maxp.x
							- titleoffset
							+ 10, (startp.y + endp.y) / 2 + titlevoffset,
							0));

				} else {
					// A tick-label left edge at or below 0 is treated as unset and the origin is
					// used; otherwise the title goes left of whichever of the two is further left.
					int horzc = (ticker.minp.x <= 0) ? xorigin : Math
							.min(ticker.minp.x, xorigin);
					title.setpos(new Point3D(
							horzc - titleoffset,
							(startp.y + endp.y) / 2
									+ titlevoffset, 0));
				}
			}
		}

		title.draw(g);

	}

	public void drawFrameWall(CGraphics g) {
	}
}
