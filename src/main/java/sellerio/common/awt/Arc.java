/*
 * Hit-tests a point against an elliptical sector centered at (x,y) with full width w and height h.
 * The sector spans angle degrees counter-clockwise from startangle, where 0 points right and
 * screen y grows downward.
 */
package sellerio.common.awt;

public class Arc {
	public int x,y,w,h,startangle,angle,arcLen;

	public Arc(int x, int y, int w, int h, int startangle, int angle) {
		this(x,y,w,h,startangle, angle, 100);
	}
	
	public Arc(int x, int y, int w, int h, int startangle, int angle, int arcLen) {
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
		this.startangle = startangle;
		this.angle = angle;
		this.arcLen = arcLen;
	}

	public void translate(int xOffset, int yOffset) {
		x += xOffset;
		y += yOffset;
	}

	public boolean contains(int selx, int sely) {
		// arcLen is a percentage thickness: 100 means the whole sector, and smaller values leave
		// only an outer band.
		if (arcLen == 100) return fullArcContains(selx, sely);		

		if (!fullArcContains(selx, sely)) return false;

		// For arcLen 30 and w 200 the hole is 140 wide, so the point must lie in the outer sector
		// but not in this inner one.
		Arc innerArc = new Arc(x,y,w * (100 - arcLen) / 100,
													 h * (100 - arcLen) / 100,
													 startangle, angle);

		if (!innerArc.fullArcContains(selx, sely)) return true;
		else return false;
	}


	private boolean fullArcContains(int selx, int sely) {
		int cx = x;
		int cy = y;
		int w = this.w;
		int h = this.h;
		int endangle = startangle + angle;

		w /= 2;
		h /= 2;

		if (((cx - selx) * (cx - selx)) / ((double) w * w) +
				((cy - sely) * (cy - sely)) / ((double) h * h)
				> 1.0)
			return false;

		if (endangle - startangle >= 360) return true;

		double angle;

		if ((angle =  Math.atan2(cy - sely, selx - cx)) < 0)
			angle += Math.PI * 2.0;

		angle *= (180.0 / Math.PI);

		startangle %= 360;
		endangle %= 360;
		// Wraps the span: start 300 with angle 120 gives end 60, which is lifted to 420, and a
		// point at 30 degrees matches after 360 is added below.
		if (startangle > endangle)
			endangle += 360;

		if (angle >= startangle  && angle <= endangle)
			return true;

		angle += 360.0;
		if (angle >= startangle  && angle <= endangle)
			return true;

		return false;
	}

}
