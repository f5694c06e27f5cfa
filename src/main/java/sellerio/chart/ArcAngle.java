package sellerio.chart;

/**
 * The sector of a pie slice: its start angle and its extent, in degrees.
 */
public class ArcAngle {

	public double start;
	public double angle;

	public ArcAngle(double start, double angle) {
		this.start = start;
		// angle is the extent measured from start, not an end angle.
		this.angle = angle;
	}
}
