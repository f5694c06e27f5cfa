/*
 * Stand-in for the class of the same name of Flagstone Transform 1.x, which no registry serves.
 * It keeps what the callers of this project set and read, and hands on to the classes of
 * Flagstone Transform 3.0.2 (com.flagstone.transform.*, a dependency) for the SWF encoding.
 */
package com.flagstone.transform;

import java.util.ArrayList;
import java.util.List;

import com.flagstone.transform.text.GlyphIndex;
import com.flagstone.transform.text.TextSpan;

/** A run of characters of one font, colour and height at an offset. */
public class FSText extends FSTransformObject {
	private TextSpan span;

	public FSText(int fontId, FSColor color, int x, int y, int height, ArrayList characters) {
		List<GlyphIndex> glyphs = new ArrayList<GlyphIndex>();
		for (Object c : characters)
			glyphs.add(((FSCharacter) c).getGlyphIndex());
		span = new TextSpan(fontId, height, color.getColor(), x, y, glyphs);
	}

	public TextSpan getSpan() {
		return span;
	}
}
