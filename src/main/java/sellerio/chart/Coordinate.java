package sellerio.chart;

/**
 * A point in data space: the x, y and z values of one record of a coordinate chart (scatter,
 * bubble, polar and surface charts). z is 0 when the chart has no third coordinate column.
 */
public class Coordinate {

	/**
	 * The fields are public and can be changed in place; the getters only read them.
	 */
	public double x;
	public double y;
	public double z;

	public Coordinate(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public double getx() {
		return x;
	}

	public double gety() {
		return y;
	}

	public double getz() {
		return z;
	}

	@Override
	public String toString() {
		return "(" + x + ", " + y + ", " + z + ")";
	}
}
