/*
 * Declares the settings of the 3D viewer's navigation panel as getter and setter pairs:
 * visibility, colour, buttons shown, speed control, toggling and tool tips.
 */
package sellerio.util;

import java.awt.Color;

/**
 * The navigation control panel of the 3D viewer.
 */
public interface I3DControlPanel {
	boolean isVisible();
	void setVisible(boolean b);
	Color getColor();
	void setColor(Color c);
	boolean isGouraudButtonVisible();
	void setGouraudButtonVisible(boolean b);
	boolean isAnimationButtonVisible();
	void setAnimationButtonVisible(boolean b);
	/**
	 * No getter pairs with this setter.
	 */
	void setAnimationButtonOn(boolean b);
	boolean isSpeedControlVisible();
	void setSpeedControlVisible(boolean b);
	void setToggleEnabled(boolean b);
	boolean isToggleEnabled();
	void setToolTipEnabled(boolean b);
	boolean isToolTipEnabled();
}
