package sellerio.chart;

/**
 * A label of a pie chart that the user can move away from its computed place. The offsets are
 * fractions of the pie's width and height.
 */
public class OffsetCString extends CString {

	/** Horizontal offset, as a fraction of the pie width. */
	public float xoffset = 0;

	/** Vertical offset, as a fraction of the pie height. */
	public float yoffset = 0;

	public OffsetCString(String s) {
		super(s);
	}

	@Override
	public CString copy() {
		// The copy always starts shown and invalid with its font to be set up again; the offsets
		// carry over, so a moved label stays moved.
		OffsetCString newString = new OffsetCString(str);
		newString.font = font;
		newString.pos = pos.copy();
		newString.color = color;
		newString.initFont = true;
		newString.bshow = true;
		newString.invalid = true;
		newString.placement = placement;
		newString.direction = direction;
		newString.angle = angle;
		newString.automatic = automatic;
		newString.xoffset = xoffset;
		newString.yoffset = yoffset;
		return newString;
	}
}
