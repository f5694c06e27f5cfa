/*
 * Draws and hit-tests a 2D chart's grid, one line per entry of the inherited coord array, spanning
 * min to max. With orient 1 each line is horizontal at coord[i].y, otherwise vertical at
 * coord[i].x. The draw overloads either draw every step-th line or keep only the lines whose mark
 * falls on a date in a running sequence.
 */
package sellerio.chart.chart2d;

import java.awt.Color;
import java.util.Date;

import sellerio.chart.CGraphics;
import sellerio.chart.Grid;
import sellerio.chart.Line;
import sellerio.chart.Point3D;
import sellerio.util.internal.DateTime;

public class Grid2D extends Grid
{

	public Grid2D(int direction, boolean showgrid)
	{
		super(direction, showgrid);
	}

	public boolean select(CGraphics g, int px, int py)
	{
		if (!bshow) return false;

		if (coord == null) return false;

		// Flips py so it counts up from the bottom, the frame the coord positions are tested in.
		py = g.height - py;

		if (orient == 1)
		{
			for (Point3D anObjPoints1 : coord)
			{
				if (Line.pickLine(min, anObjPoints1.y, max, anObjPoints1.y, px, py)) return true;
			}
		}
		else
		{
			for (Point3D anObjPoints : coord)
			{
				if (Line.pickLine(anObjPoints.x, min, anObjPoints.x, max, px, py)) return true;
			}
		}
		return false;
	}

	public void set(Object sp, Point3D[] p, int xymax, int zmax)
	{
	}

	public void draw(CGraphics g, boolean bswap, boolean skipStep, int z)
	{
	}

	public void draw(CGraphics g, int dimension, boolean skipFirst, int step)
	{
		draw(g, dimension, skipFirst, step, 0);
	}

	public void draw(CGraphics g, int dimension, boolean skipFirst, int step, int lineStyle)
	{
		draw(g, dimension, skipFirst, step, lineStyle, false);
	}

	public void draw(CGraphics g, int thick, int inc, int sepUnit,
					boolean b_Asc, Date start, int dt, Object[] marks)
	{
		draw(g, thick, 0, inc, sepUnit, b_Asc, start, dt, marks);
	}

	public void draw(CGraphics g, int thick, int lineStyle, int inc, int sepUnit,
					boolean b_Asc, Date start, int dt, Object[] marks)
	{
		if (!bshow) return;
		g.setColor(color);
		// A descending axis walks the dates backwards, so the increment is negated once here and
		// used by every later increment call.
		if (!b_Asc) inc *= -1;
		for (int i = 0; i < coord.length; i++)
		{
			int cmStart = -1;

			// Advances start past dates that compare before marks[i] (after it, when descending).
			// A line is drawn only when they land on the same date, and start then moves one unit
			// on for the next mark. Assumes marks is at least as long as coord.
			cmStart = DateTime.compare(sepUnit, (Date) marks[i], start, dt);
			if (b_Asc)
			{
				while (cmStart > 0)
				{
					start = DateTime.increment(sepUnit, inc, start);
					cmStart = DateTime.compare(sepUnit, (Date) marks[i], start, dt);
				}
			}
			else
			{
				while (cmStart < 0)
				{
					start = DateTime.increment(sepUnit, inc, start);
					cmStart = DateTime.compare(sepUnit, (Date) marks[i], start, dt);
				}
			}
			if (cmStart == 0)
			{
				if (orient == 1)
					g.fillLine(min, coord[i].y, max, coord[i].y,
							thick, null, lineStyle, false);
				else
					g.fillLine(coord[i].x, min, coord[i].x, max,
							thick, null, lineStyle, false);
				start = DateTime.increment(sepUnit, inc, start);
			}
		}
	}

	public void draw(CGraphics g, int thick, boolean skipFirst, int step, int lineStyle, boolean useLineColor)
	{
		if (!bshow) return;
		g.setColor(color);
		if (orient == 1)
		{
			int i = 0;
			// Skipping the first starts at the step-th line: step 3 draws indices 2, 5, 8 and so
			// on.
			if (skipFirst && step > 1) i = step - 1;
			for (; i < coord.length; i += step)
			{
				// Lines are shortened by getGridLine2DRatio: with min 10, max 110 and ratio 0.5
				// they end at 60.
				g.fillLine(min, coord[i].y, (int) ((max - min) * this.getGridLine2DRatio()) + min, coord[i].y,
						thick, null, lineStyle, false, true, Color.BLACK, useLineColor);
			}
		}
		else if (orient == 0)
		{
			int i = 0;
			if (skipFirst && step > 1) i = step - 1;
			for (; i < coord.length; i += step)
			{
				g.fillLine(coord[i].x, min, coord[i].x, (int) ((max - min) * this.getGridLine2DRatio()) + min,
						thick, null, lineStyle, false, true, Color.BLACK, useLineColor);
			}
		}
	}
}
