/*
 * Stand-in for the class of the same name of Flagstone Transform 1.x, which no registry serves.
 * It keeps what the callers of this project set and read, and hands on to the classes of
 * Flagstone Transform 3.0.2 (com.flagstone.transform.*, a dependency) for the SWF encoding.
 */
package com.flagstone.transform;

import com.flagstone.transform.datatype.Bounds;

/** A rectangle, in twips. */
public class FSBounds extends FSTransformObject {
	private Bounds bounds;

	public FSBounds(int minX, int minY, int maxX, int maxY) {
		bounds = new Bounds(minX, minY, maxX, maxY);
	}

	public Bounds getBounds() {
		return bounds;
	}
}
