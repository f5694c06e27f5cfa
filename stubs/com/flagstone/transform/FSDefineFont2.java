/*
 * Stand-in for the class of the same name of Flagstone Transform 1.x, which no registry serves.
 * It keeps what the callers of this project set and read, and hands on to the classes of
 * Flagstone Transform 3.0.2 (com.flagstone.transform.*, a dependency) for the SWF encoding.
 */
package com.flagstone.transform;

import java.util.ArrayList;

import com.flagstone.transform.font.DefineFont2;

/** The definition of a font: the outline, code, advance and bounds of each glyph. */
public class FSDefineFont2 extends FSMovieObject {
	private int identifier;
	private String name;
	private boolean italic, bold;
	private int ascent, descent, leading;
	private ArrayList shapes = new ArrayList(), codes = new ArrayList(), advances = new ArrayList(),
			bounds = new ArrayList(), kernings = new ArrayList();

	public FSDefineFont2(int identifier, String name) {
		this.identifier = identifier;
		this.name = name;
	}

	/** Only the Unicode encoding (0) is kept. */
	public void setEncoding(int encoding) {
	}

	public void setItalic(boolean italic) { this.italic = italic; }
	public void setBold(boolean bold) { this.bold = bold; }
	public void setAscent(int ascent) { this.ascent = ascent; }
	public void setDescent(int descent) { this.descent = descent; }
	public void setLeading(int leading) { this.leading = leading; }
	public void setShapes(ArrayList shapes) { this.shapes = shapes; }
	public void setCodes(ArrayList codes) { this.codes = codes; }
	public void setAdvances(ArrayList advances) { this.advances = advances; }
	public void setBounds(ArrayList bounds) { this.bounds = bounds; }
	public void setKernings(ArrayList kernings) { this.kernings = kernings; }

	public MovieTag getTag() {
		DefineFont2 font = new DefineFont2(identifier, name);
		font.setItalic(italic);
		font.setBold(bold);
		font.setAscent(ascent);
		font.setDescent(descent);
		font.setLeading(leading);
		// Kernings are set but never passed on to the font.
		for (int i = 0; i < shapes.size(); i++) {
			font.addGlyph(((Number) codes.get(i)).intValue(), ((FSShape) shapes.get(i)).getShape());
			font.addAdvance(((Number) advances.get(i)).intValue());
			font.add(((FSBounds) bounds.get(i)).getBounds());
		}
		return font;
	}
}
