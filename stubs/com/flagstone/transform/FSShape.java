/*
 * Stand-in for the class of the same name of Flagstone Transform 1.x, which no registry serves.
 * It keeps what the callers of this project set and read, and hands on to the classes of
 * Flagstone Transform 3.0.2 (com.flagstone.transform.*, a dependency) for the SWF encoding.
 */
package com.flagstone.transform;

import java.util.ArrayList;

import com.flagstone.transform.shape.Shape;

/** The records of a shape: FSShapeStyle, FSLine and FSCurve objects. */
public class FSShape extends FSTransformObject {
	private ArrayList objects;

	public FSShape(ArrayList objects) {
		this.objects = objects;
	}

	public ArrayList getObjects() {
		return objects;
	}

	public Shape getShape() {
		Shape shape = new Shape();
		for (Object o : objects) {
			if (o instanceof FSShapeStyle) shape.add(((FSShapeStyle) o).getRecord());
			else if (o instanceof FSLine) shape.add(((FSLine) o).getRecord());
			else if (o instanceof FSCurve) shape.add(((FSCurve) o).getRecord());
		}
		return shape;
	}
}
