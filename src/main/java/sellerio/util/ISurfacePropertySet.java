package sellerio.util;

import java.awt.Color;

/**
 * The settings of a surface chart.
 */
public interface ISurfacePropertySet {
	/**
	 * The color the surface is filled with.
	 */
	Color getSurfaceColor();
	void setSurfaceColor(Color color);
}
