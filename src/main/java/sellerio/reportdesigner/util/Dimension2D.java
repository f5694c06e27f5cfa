package sellerio.reportdesigner.util;

/**
 * A width and height in double precision, as the report pages measure positions and sizes.
 */
public class Dimension2D extends java.awt.geom.Dimension2D {

	private double width;
	private double height;

	public Dimension2D(double width, double height) {
		this.width = width;
		this.height = height;
	}

	public Dimension2D(int width, int height) {
		// The ints are widened, so the size is always held as double whichever constructor is
		// used.
		this((double) width, (double) height);
	}

	@Override
	public double getWidth() {
		return width;
	}

	@Override
	public double getHeight() {
		return height;
	}

	@Override
	public void setSize(double width, double height) {
		// No check is made: negative or NaN sizes are stored as given.
		this.width = width;
		this.height = height;
	}
}
