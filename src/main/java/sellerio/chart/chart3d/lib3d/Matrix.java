package sellerio.chart.chart3d.lib3d;

/**
 * The viewing transformation of a Space: the rows (xx, xy, xz) and (yx, yy, yz) are the screen
 * right and up directions in space coordinates, (zx, zy, zz) the direction towards the observer,
 * and (xo, yo, zo) move the point looked at to the origin of the view.
 */
public class Matrix {

	public float xx = 1, xy, xz, xo;
	public float yx, yy = 1, yz, yo;
	public float zx, zy, zz = 1, zo;

	/**
	 * Sets the view of an observer at (fromx, fromy, fromz) looking at (tox, toy, toz), with the
	 * y axis of the space pointing up on the screen.
	 */
	public void lookat(float fromx, float fromy, float fromz, float tox, float toy, float toz) {
		float fx = tox - fromx, fy = toy - fromy, fz = toz - fromz;
		float len = (float) Math.sqrt(fx * fx + fy * fy + fz * fz);
		// An observer at the point looked at gives no direction; the view is left as it was.
		if (len == 0)
			return;
		fx /= len; fy /= len; fz /= len;

		// right = forward x up, with up = (0, 1, 0); looking straight up or down, z is used as up
		float rx = -fz, ry = 0, rz = fx;
		float rlen = (float) Math.sqrt(rx * rx + rz * rz);
		// Straight up or down the cross product is zero, so the x axis is taken as right.
		if (rlen < 1e-6f) {
			rx = 1; ry = 0; rz = 0;
			rlen = 1;
		}
		rx /= rlen; ry /= rlen; rz /= rlen;

		// up = right x forward
		float ux = ry * fz - rz * fy;
		float uy = rz * fx - rx * fz;
		float uz = rx * fy - ry * fx;

		xx = rx; xy = ry; xz = rz;
		yx = ux; yy = uy; yz = uz;
		// The third row points back towards the observer, the reverse of the viewing direction.
		zx = -fx; zy = -fy; zz = -fz;

		// These offsets take the point looked at to (0, 0, 0) of the view.
		xo = -(xx * tox + xy * toy + xz * toz);
		yo = -(yx * tox + yy * toy + yz * toz);
		zo = -(zx * tox + zy * toy + zz * toz);
	}

	/** Moves the view by the given amounts along its right, up and depth directions. */
	public void translate(Vertex t) {
		// The offsets are added after the rotation, so the amounts are in view directions, not
		// space axes.
		xo += t.x;
		yo += t.y;
		zo += t.z;
	}

	/** The determinant of the 3x3 matrix given by rows. */
	public static float determinant(float a1, float b1, float c1, float a2, float b2, float c2,
			float a3, float b3, float c3) {
		// This is a cofactor expansion along the first row; it is zero when the rows are linearly
		// dependent.
		return a1 * (b2 * c3 - c2 * b3) - b1 * (a2 * c3 - c2 * a3) + c1 * (a2 * b3 - b2 * a3);
	}
}
