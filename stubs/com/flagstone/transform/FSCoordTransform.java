/*
 * Stand-in for the class of the same name of Flagstone Transform 1.x, which no registry serves.
 * It keeps what the callers of this project set and read, and hands on to the classes of
 * Flagstone Transform 3.0.2 (com.flagstone.transform.*, a dependency) for the SWF encoding.
 */
package com.flagstone.transform;

import com.flagstone.transform.datatype.CoordTransform;

/** A translation, in twips, turned by an angle. */
public class FSCoordTransform extends FSTransformObject {
	private int x, y, angle;

	public FSCoordTransform(int x, int y) {
		this.x = x;
		this.y = y;
	}

	/** Turns the transform by angle degrees. */
	public void rotate(int angle) {
		this.angle += angle;
	}

	public CoordTransform getTransform() {
		double r = Math.toRadians(angle);
		float cos = (float) Math.cos(r), sin = (float) Math.sin(r);
		return new CoordTransform(cos, cos, sin, -sin, x, y);
	}
}
