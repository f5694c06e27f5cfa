package sellerio.common.util.internal;

import java.awt.Color;
import java.awt.image.BufferedImage;

/**
 * A colour that fills with a pattern: one of the patterns of PatternImage drawn in this colour,
 * or, for CUSTOMPATTERN, an image of the user's. Pattern 0 is the plain colour.
 */
public class QbPattern extends Color {
	/** The pattern id of a pattern given by its own image. */
	public static final int CUSTOMPATTERN = 100;

	private int patternID;
	private BufferedImage patternImage;

	public QbPattern(Color color) {
		this(color, 0);
	}

	public QbPattern(Color color, int patternID) {
		// Alpha is copied as well, so a translucent colour keeps its transparency.
		super(color.getRed(), color.getGreen(), color.getBlue(), color.getAlpha());
		this.patternID = patternID;
	}

	public int getPatternTypeID() {
		return patternID;
	}

	/**
	 * The tile that fills with this pattern: the image set for a custom pattern, else the
	 * pattern drawn in this colour.
	 */
	public BufferedImage getPatternImage() {
		// A set image wins over the pattern id. A custom pattern without an image gives null, and
		// no tile is drawn for id 100.
		if (patternImage != null || patternID == CUSTOMPATTERN) {
			return patternImage;
		}
		// This class keeps no copy of the drawn tile, so each call asks PatternImage again.
		return PatternImage.generatePatternImage(this, patternID);
	}

	public void setPatternImage(BufferedImage patternImage) {
		this.patternImage = patternImage;
	}
}
