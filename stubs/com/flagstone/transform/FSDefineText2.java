/*
 * Stand-in for the class of the same name of Flagstone Transform 1.x, which no registry serves.
 * It keeps what the callers of this project set and read, and hands on to the classes of
 * Flagstone Transform 3.0.2 (com.flagstone.transform.*, a dependency) for the SWF encoding.
 */
package com.flagstone.transform;

import java.util.ArrayList;
import java.util.List;

import com.flagstone.transform.text.DefineText2;
import com.flagstone.transform.text.TextSpan;

/** The definition of a static text of FSText records. */
public class FSDefineText2 extends FSMovieObject {
	private DefineText2 text;

	public FSDefineText2(int identifier, FSBounds bounds, FSCoordTransform transform, ArrayList records) {
		List<TextSpan> spans = new ArrayList<TextSpan>();
		for (Object r : records)
			spans.add(((FSText) r).getSpan());
		text = new DefineText2(identifier, bounds.getBounds(), transform.getTransform(), spans);
	}

	public int getIdentifier() {
		return text.getIdentifier();
	}

	public MovieTag getTag() {
		return text;
	}
}
