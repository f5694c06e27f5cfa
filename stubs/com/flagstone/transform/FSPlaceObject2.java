/*
 * Stand-in for the class of the same name of Flagstone Transform 1.x, which no registry serves.
 * It keeps what the callers of this project set and read, and hands on to the classes of
 * Flagstone Transform 3.0.2 (com.flagstone.transform.*, a dependency) for the SWF encoding.
 */
package com.flagstone.transform;

/** Places a defined object on a layer of the display list. */
public class FSPlaceObject2 extends FSMovieObject {
	private Place2 place;

	public FSPlaceObject2(int identifier, int layer, FSCoordTransform transform) {
		place = new Place2().setType(PlaceType.NEW).setIdentifier(identifier).setLayer(layer)
				.setTransform(transform.getTransform());
	}

	public MovieTag getTag() {
		return place;
	}
}
