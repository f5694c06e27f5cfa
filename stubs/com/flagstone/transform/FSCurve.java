/*
 * Stand-in for the class of the same name of Flagstone Transform 1.x, which no registry serves.
 * It keeps what the callers of this project set and read, and hands on to the classes of
 * Flagstone Transform 3.0.2 (com.flagstone.transform.*, a dependency) for the SWF encoding.
 */
package com.flagstone.transform;

import com.flagstone.transform.shape.Curve;

/** A quadratic edge: its control point relative to the pen, its anchor relative to the control. */
public class FSCurve extends FSTransformObject {
	private int controlX, controlY, anchorX, anchorY;

	public FSCurve(int controlX, int controlY, int anchorX, int anchorY) {
		this.controlX = controlX;
		this.controlY = controlY;
		this.anchorX = anchorX;
		this.anchorY = anchorY;
	}

	public int getControlX() { return controlX; }
	public int getControlY() { return controlY; }
	public int getAnchorX() { return anchorX; }
	public int getAnchorY() { return anchorY; }

	public Curve getRecord() {
		return new Curve(controlX, controlY, anchorX, anchorY);
	}
}
