/*
 * Stand-in for the class of the same name of Flagstone Transform 1.x, which no registry serves.
 * It keeps what the callers of this project set and read, and hands on to the classes of
 * Flagstone Transform 3.0.2 (com.flagstone.transform.*, a dependency) for the SWF encoding.
 */
package com.flagstone.transform;

import com.flagstone.transform.text.GlyphIndex;

/** A character of a text record: the index of its glyph in the font and its advance. */
public class FSCharacter extends FSTransformObject {
	private int glyphIndex, advance;

	public FSCharacter(int glyphIndex, int advance) {
		this.glyphIndex = glyphIndex;
		this.advance = advance;
	}

	public GlyphIndex getGlyphIndex() {
		return new GlyphIndex(glyphIndex, advance);
	}
}
