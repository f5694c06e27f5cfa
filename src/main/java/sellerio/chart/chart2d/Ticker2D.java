package sellerio.chart.chart2d;

import sellerio.chart.Axis;
import sellerio.chart.CGraphics;
import sellerio.chart.Line;
import sellerio.chart.Point3D;
import sellerio.chart.Ticker;

/**
 * The ticks and labels of an axis of a 2D chart. Ticks run from the label side to the axis point,
 * or from the axis point into the plot area when they are drawn inward.
 */
public class Ticker2D extends Ticker {

	public Ticker2D(Axis axis) {
		super(axis);
	}

	/** A 2D axis has no space to place its ticks in, so the key is not used. */
	@Override
	public void modify(Object[] name, Object key, Point3D[] point, boolean reverseside, boolean xticker) {
		// The key is not passed on; xticker is kept in xyzchart after the three-argument modify.
		modify(name, point, reverseside);
		this.xyzchart = xticker;
	}

	/** The points of a 2D axis are already screen points. */
	@Override
	public void copy3DptsArray(CGraphics g, Point3D[] point) {
	}

	@Override
	public void drawLine(CGraphics g, int x1, int y1, int index, Point3D[] ptArray) {
		if (!showline || ptArray == null || index >= ptArray.length || ptArray[index] == null)
			return;
		drawLine(g, x1, y1, ptArray[index].x, ptArray[index].y);
	}

	@Override
	public void drawLine(CGraphics g, int x1, int y1, int x2, int y2) {
		if (!showline)
			return;
		g.setColor(color);
		// An inward tick starts at the axis point (x2, y2) instead of the label-side end.
		if (tickerInward)
			g.fillLine(x2, y2, calcOppositePt(x2, x1), calcOppositePt(y2, y1), 1);
		else
			g.fillLine(x1, y1, x2, y2, 1);
	}

	/** Draws a tick of a dial, of the given thickness, with a shadow when asked. */
	public void drawLine(CGraphics g, int x1, int y1, int x2, int y2, boolean shadow, int thickness) {
		if (!showline)
			return;
		g.setColor(color);
		// The thickness is at least 1 pixel.
		g.fillLine(x1, y1, x2, y2, Math.max(1, thickness), null, 0, false, shadow);
	}

	/** Sub tickers of a 2D axis are drawn with the main ticks. */
	@Override
	public void draw3DSubTickers(CGraphics g) {
	}

	/**
	 * True when the mouse is on a tick or on a label of this axis.
	 */
	@Override
	public boolean select(CGraphics g, int mousex, int mousey) {
		if (label != null && selectLabel(g, mousex, mousey))
			return true;
		if (!showline || point == null)
			return false;
		// The tick points have y counted from the bottom of the graphics, so the mouse y is
		// flipped to match.
		int y = g.height - mousey;
		// Orient 1, or orient 3 with ends at different heights, is a vertical axis whose ticks run
		// along x.
		boolean vertical = axis.orient == 1 || (axis.orient == 3 && axis.startp.y != axis.endp.y);
		for (Point3D p : point) {
			if (p == null)
				continue;
			int dx = 0, dy = 0;
			// A tick is twidth long toward the label side; the sign flips when ticks are drawn
			// inward.
			if (vertical)
				dx = reverseSide ? twidth : -twidth;
			else
				dy = reverseSide ? twidth : -twidth;
			if (tickerInward) {
				dx = -dx;
				dy = -dy;
			}
			if (Line.pickLine(p.x, p.y, p.x + dx, p.y + dy, mousex, y))
				return true;
		}
		return false;
	}
}
