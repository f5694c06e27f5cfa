package sellerio.util;

import java.awt.Color;

/**
 * A horizontal or vertical line at a value.
 */
public interface IHorzVertLine extends IDataLine {
	void setColorAboveLine(Color color);
	Color getColorAboveLine();
	void setColorBelowLine(Color color);
	Color getColorBelowLine();
	int getPixelValue();
	/**
	 * Report which orientation this line is drawn in.
	 */
	boolean showHorzLine();
	boolean showVertLine();
}
