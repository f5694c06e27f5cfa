package sellerio.util;

import java.awt.Dimension;

/**
 * A chart text string with its value, position and pixel offset.
 */
public interface ITextString extends IText {
	String getValue();
	void setValue(String value);
	Position getPosition();
	void setPosition(Position pos);
	/**
	 * A Dimension used as an x and y offset from the position.
	 */
	Dimension getOffset();
	void setOffset(Dimension offset);
}
