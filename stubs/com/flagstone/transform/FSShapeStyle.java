/*
 * Stand-in for the class of the same name of Flagstone Transform 1.x, which no registry serves.
 * It keeps what the callers of this project set and read, and hands on to the classes of
 * Flagstone Transform 3.0.2 (com.flagstone.transform.*, a dependency) for the SWF encoding.
 */
package com.flagstone.transform;

import com.flagstone.transform.shape.ShapeStyle;

/** A shape record that moves the pen to a point, relative to the shape's origin. */
public class FSShapeStyle extends FSTransformObject {
	private int moveX, moveY;

	public FSShapeStyle(int moveX, int moveY) {
		this.moveX = moveX;
		this.moveY = moveY;
	}

	public int getMoveX() { return moveX; }
	public int getMoveY() { return moveY; }

	public ShapeStyle getRecord() {
		// Fill style 1 is fixed here; Flagstone 1.x takes it as an argument.
		return new ShapeStyle().setMove(moveX, moveY).setFillStyle(1);
	}
}
