/*
 * Builds Flash glyph outlines from AWT font outlines scaled to a 1024-unit em, caching one
 * generator per font and one glyph per code point. getInstance hands out the shared generator, and
 * getGlyphForCharacter builds a glyph on its first request through makeGlyph. makeGlyph walks the
 * outline path and turns each segment into Flash shape records relative to the previous point,
 * approximating a cubic curve by a single quadratic.
 */
package sellerio.common.util.flash.flagstoneex;

import java.awt.Font;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.PathIterator;
import java.util.ArrayList;
import java.util.HashMap;

import com.flagstone.transform.FSBounds;
import com.flagstone.transform.FSCurve;
import com.flagstone.transform.FSLine;
import com.flagstone.transform.FSShape;
import com.flagstone.transform.FSShapeStyle;

/**
 * Makes the Flash glyphs of a font from the outlines of the AWT font, in a 1024-unit em square;
 * one generator, with its glyphs, is kept for each font.
 */
public class FlashGlyphGenerator {
	private static final float EM = 1024f;
	private static final HashMap<Font, FlashGlyphGenerator> generators = new HashMap<Font, FlashGlyphGenerator>();

	private Font font;
	private HashMap<Integer, FlashGlyph> glyphs = new HashMap<Integer, FlashGlyph>();
	private FontRenderContext frc = new FontRenderContext(null, true, true);

	private FlashGlyphGenerator(Font font) {
		// Sizing the font at 1024 makes outline coordinates come out directly in em units, which
		// are then rounded to whole units.
		this.font = font.deriveFont(EM);
	}

	/**
	 * Synchronized because the map is static and shared; it is keyed by the caller's font, not the
	 * derived one.
	 */
	public static synchronized FlashGlyphGenerator getInstance(Font font) {
		FlashGlyphGenerator g = generators.get(font);
		if (g == null) {
			g = new FlashGlyphGenerator(font);
			generators.put(font, g);
		}
		return g;
	}

	public synchronized FlashGlyph getGlyphForCharacter(Integer c) {
		FlashGlyph glyph = glyphs.get(c);
		if (glyph == null) {
			glyph = makeGlyph(c.intValue());
			glyphs.put(c, glyph);
		}
		return glyph;
	}

	private FlashGlyph makeGlyph(int c) {
		GlyphVector gv = font.createGlyphVector(frc, new String(Character.toChars(c)));
		java.awt.Shape outline = gv.getGlyphOutline(0);
		ArrayList objects = new ArrayList();
		float[] p = new float[6];
		// px/py hold the current rounded pen point and sx/sy the subpath start; each record is a
		// delta from the last rounded point, so rounding never accumulates.
		int px = 0, py = 0, sx = 0, sy = 0;
		for (PathIterator it = outline.getPathIterator(null); !it.isDone(); it.next()) {
			int type = it.currentSegment(p);
			switch (type) {
			case PathIterator.SEG_MOVETO:
				px = sx = Math.round(p[0]);
				py = sy = Math.round(p[1]);
				objects.add(new FSShapeStyle(px, py));
				break;
			case PathIterator.SEG_LINETO:
				objects.add(new FSLine(Math.round(p[0]) - px, Math.round(p[1]) - py));
				px = Math.round(p[0]);
				py = Math.round(p[1]);
				break;
			case PathIterator.SEG_QUADTO:
			case PathIterator.SEG_CUBICTO: {
				float cx = p[0], cy = p[1], ax = p[2], ay = p[3];
				if (type == PathIterator.SEG_CUBICTO) {
					// one quadratic through the same ends, its control between the two cubic ones
					cx = (3 * (p[0] + p[2]) - px - p[4]) / 4;
					cy = (3 * (p[1] + p[3]) - py - p[5]) / 4;
					ax = p[4];
					ay = p[5];
				}
				int icx = Math.round(cx), icy = Math.round(cy), iax = Math.round(ax), iay = Math.round(ay);
				// The control is stored as an offset from the start, and the anchor as an offset
				// from the control.
				objects.add(new FSCurve(icx - px, icy - py, iax - icx, iay - icy));
				px = iax;
				py = iay;
				break;
			}
			case PathIterator.SEG_CLOSE:
				// A closing line is added only when the pen is away from the subpath start, so no
				// zero-length line is written.
				if (px != sx || py != sy)
					objects.add(new FSLine(sx - px, sy - py));
				px = sx;
				py = sy;
				break;
			default:
				break;
			}
		}
		Rectangle b = outline.getBounds();
		return new FlashGlyph(new FSShape(objects), gv.getGlyphMetrics(0).getAdvance(),
				new FSBounds(b.x, b.y, b.x + b.width, b.y + b.height));
	}
}
