/*
 * Stand-in for the class of the same name of Flagstone Transform 1.x, which no registry serves.
 * It keeps what the callers of this project set and read, and hands on to the classes of
 * Flagstone Transform 3.0.2 (com.flagstone.transform.*, a dependency) for the SWF encoding.
 */
package com.flagstone.transform;

/** A colour with red, green, blue and alpha levels of 0 to 255. */
public class FSColor extends FSTransformObject {
	private int red, green, blue, alpha;

	public FSColor(int red, int green, int blue) {
		this(red, green, blue, 255);
	}

	public FSColor(int red, int green, int blue, int alpha) {
		this.red = red;
		this.green = green;
		this.blue = blue;
		this.alpha = alpha;
	}

	public com.flagstone.transform.datatype.Color getColor() {
		return new com.flagstone.transform.datatype.Color(red, green, blue, alpha);
	}
}
