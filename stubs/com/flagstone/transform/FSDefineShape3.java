/*
 * Stand-in for the class of the same name of Flagstone Transform 1.x, which no registry serves.
 * It keeps what the callers of this project set and read, and hands on to the classes of
 * Flagstone Transform 3.0.2 (com.flagstone.transform.*, a dependency) for the SWF encoding.
 */
package com.flagstone.transform;

import java.util.ArrayList;
import java.util.List;

import com.flagstone.transform.fillstyle.FillStyle;
import com.flagstone.transform.fillstyle.SolidFill;
import com.flagstone.transform.linestyle.LineStyle;
import com.flagstone.transform.shape.DefineShape3;

/** The definition of a shape filled with one colour (that may be transparent). */
public class FSDefineShape3 extends FSMovieObject {
	private DefineShape3 shape;

	public FSDefineShape3(int identifier, FSBounds bounds, FSColor fill, FSShape records) {
		List<FillStyle> fills = new ArrayList<FillStyle>();
		fills.add(new SolidFill(fill.getColor()));
		// There are no line styles and one solid fill, while the Flagstone 1.x class takes both
		// lists.
		shape = new DefineShape3(identifier, bounds.getBounds(), fills, new ArrayList<LineStyle>(), records.getShape());
	}

	public int getIdentifier() {
		return shape.getIdentifier();
	}

	public MovieTag getTag() {
		return shape;
	}
}
