package sellerio.common.util.flash.flagstoneex;

import com.flagstone.transform.FSBounds;
import com.flagstone.transform.FSShape;

/**
 * The outline of one character of a font, in a 1024-unit em square, with its advance and bounds.
 */
public class FlashGlyph {
	private FSShape shape;
	private float advance;
	private FSBounds bounds;

	/**
	 * The advance and bounds are in the same em units as the shape, so all three scale together
	 * with the font size.
	 */
	public FlashGlyph(FSShape shape, float advance, FSBounds bounds) {
		this.shape = shape;
		this.advance = advance;
		this.bounds = bounds;
	}

	public FSShape getFSShape() {
		return shape;
	}

	public float getAdvance() {
		return advance;
	}

	public FSBounds getBounds() {
		return bounds;
	}
}
