package sellerio.util;

import java.awt.Color;
import java.awt.Font;

/**
 * The color, font and angle of a piece of chart text.
 */
public interface IText {
	Color getColor();
	void setColor(Color c);
	Font getFont();
	void setFont(Font f);
	/**
	 * The angle the text is drawn at, as an int.
	 */
	int getAngle();
	void setAngle(int angle);
}
