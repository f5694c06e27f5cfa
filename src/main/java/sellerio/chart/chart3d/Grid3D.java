package sellerio.chart.chart3d;

import java.util.Date;
import java.util.Vector;

import sellerio.chart.CGraphics;
import sellerio.chart.Grid;
import sellerio.chart.Line;
import sellerio.chart.Point3D;
import sellerio.chart.chart3d.lib3d.Space;
import sellerio.chart.chart3d.lib3d.Vertex;
import sellerio.util.internal.DateTime;

/**
 * The grid of an axis of a 3D chart. At each tick a line runs across each of the two walls that
 * meet along the axis: the back wall and the floor for the x axis, the back wall and the side
 * wall for the y axis, the floor and the side wall for the z axis.
 */
public class Grid3D extends Grid {

	/**
	 * The grid lines, two per tick: the line on the first wall, then the one on the second.
	 * Null when the grid has no lines, e.g. for the z axis of a chart with one dimension.
	 */
	public Vector<Vertex[]> lineList;

	public Grid3D(int direction, boolean showgrid) {
		super(direction, showgrid);
	}

	/**
	 * Builds the lines in the space.
	 * @param sp the Space of the chart.
	 * @param p the tick points.
	 * @param len1 how far the lines of the first wall run: the height for the x axis, the width
	 *            for the y and z axes.
	 * @param len2 how far the lines of the second wall run: the depth for the x and y axes, the
	 *            height for the z axis.
	 */
	@Override
	public void set(Object sp, Point3D[] p, int len1, int len2) {
		// The grid keeps the two run lengths in max and min.
		Space space = (Space) sp;
		coord = p;
		max = len1;
		min = len2;
		// The list is replaced even when p is null, so lines from an earlier call are always
		// dropped.
		lineList = new Vector<Vertex[]>();
		if (p == null)
			return;
		for (Point3D pt : p) {
			// A null tick adds no pair, so pair i belongs to the i-th non-null tick.
			if (pt == null)
				continue;
			// Orient 0 (x axis) runs up the back wall and back over the floor. Orient 2 (z axis)
			// runs across the floor and up the side wall. Any other orient (y axis) runs across
			// the back wall and back along the side wall.
			switch (orient) {
			case 0:
				lineList.addElement(new Vertex[] {new Vertex(pt.x, 0f, 0f, space), new Vertex(pt.x, len1, 0f, space)});
				lineList.addElement(new Vertex[] {new Vertex(pt.x, 0f, 0f, space), new Vertex(pt.x, 0f, len2, space)});
				break;
			case 2:
				lineList.addElement(new Vertex[] {new Vertex(0f, 0f, pt.z, space), new Vertex(len1, 0f, pt.z, space)});
				lineList.addElement(new Vertex[] {new Vertex(0f, 0f, pt.z, space), new Vertex(0f, len2, pt.z, space)});
				break;
			default:
				lineList.addElement(new Vertex[] {new Vertex(0f, pt.y, 0f, space), new Vertex(len1, pt.y, 0f, space)});
				lineList.addElement(new Vertex[] {new Vertex(0f, pt.y, 0f, space), new Vertex(0f, pt.y, len2, space)});
				break;
			}
		}
	}

	@Override
	public boolean select(CGraphics g, int x, int y) {
		if (!bshow || lineList == null)
			return false;
		for (Vertex[] line : lineList)
			if (Line.pickLine(line[0].screen_x, line[0].screen_y, line[1].screen_x, line[1].screen_y, x, y))
				return true;
		return false;
	}

	/** Draws the lines of tick index on one wall, or on both when wall is -1. */
	private void drawLines(CGraphics g, int index, int wall, int thick) {
		for (int w = 0; w < 2; w++) {
			if (wall >= 0 && w != wall)
				continue;
			// Pairs are stored first wall then second. Tick 3, wall 1 is element 7.
			int k = 2 * index + w;
			// Return, not continue: a later w only gives a larger k.
			if (k >= lineList.size())
				return;
			Vertex[] line = lineList.elementAt(k);
			// Thin lines use screen coordinates directly. fillLine takes y counted from the other
			// edge, hence the flip against the height.
			if (thick <= 1)
				g.g.drawLine(line[0].screen_x, line[0].screen_y, line[1].screen_x, line[1].screen_y);
			else
				g.fillLine(line[0].screen_x, g.height - line[0].screen_y, line[1].screen_x,
						g.height - line[1].screen_y, thick);
		}
	}

	private void drawLines(CGraphics g, int wall, boolean skipFirst, int step, int thick) {
		if (!bshow || lineList == null)
			return;
		g.setColor(color);
		if (step < 1)
			step = 1;
		int count = lineList.size() / 2;
		// With skipFirst and step 3, the lines at 2, 5, 8 are drawn. With step 1, skipFirst
		// changes nothing.
		int i = (skipFirst && step > 1) ? step - 1 : 0;
		for (; i < count; i += step)
			drawLines(g, i, wall, thick);
	}

	/**
	 * Draws the lines of one wall.
	 * @param firstWall true for the lines of the first wall, false for those of the second.
	 * @param skipFirst true to start with the step-th line.
	 * @param step draws every step-th line.
	 */
	@Override
	public void draw(CGraphics g, boolean firstWall, boolean skipFirst, int step) {
		drawLines(g, firstWall ? 0 : 1, skipFirst, step, 1);
	}

	@Override
	public void draw(CGraphics g, int thick, boolean skipFirst, int step) {
		drawLines(g, -1, skipFirst, step, thick);
	}

	/**
	 * The line style is not used by the 3D grid.
	 */
	@Override
	public void draw(CGraphics g, int thick, boolean skipFirst, int step, int lineStyle) {
		drawLines(g, -1, skipFirst, step, thick);
	}

	@Override
	public void draw(CGraphics g, int thick, boolean skipFirst, int step, int lineStyle, boolean useLineColor) {
		drawLines(g, -1, skipFirst, step, thick);
	}

	@Override
	public void draw(CGraphics g, int thick, int inc, int sepUnit, boolean b_Asc, Date start, int dt, Object[] marks) {
		draw(g, thick, 0, inc, sepUnit, b_Asc, start, dt, marks);
	}

	/**
	 * Draws the lines at the ticks whose dates fall on a step of sepUnit from the start date, as
	 * the 2D grid of a date axis does.
	 */
	@Override
	public void draw(CGraphics g, int thick, int lineStyle, int inc, int sepUnit, boolean b_Asc, Date start, int dt,
			Object[] marks) {
		if (!bshow || lineList == null || marks == null)
			return;
		g.setColor(color);
		// For a descending axis the start date steps backwards.
		if (!b_Asc)
			inc *= -1;
		// Only ticks that have both a line pair and a mark are drawn.
		int count = Math.min(lineList.size() / 2, marks.length);
		for (int i = 0; i < count; i++) {
			int cmp = DateTime.compare(sepUnit, (Date) marks[i], start, dt);
			// The start date moves on until it reaches or passes the mark. A mark that is passed
			// over gets no line.
			while (b_Asc ? cmp > 0 : cmp < 0) {
				start = DateTime.increment(sepUnit, inc, start);
				cmp = DateTime.compare(sepUnit, (Date) marks[i], start, dt);
			}
			if (cmp == 0) {
				drawLines(g, i, -1, thick);
				// After a drawn line the next mark is compared with the next step.
				start = DateTime.increment(sepUnit, inc, start);
			}
		}
	}
}
