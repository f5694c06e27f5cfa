package sellerio.util;

import java.awt.Color;

/**
 * Read access to the gradient fill settings of a chart area.
 */
public interface IGradientSupport {
	/**
	 * A read-only view; the setters are in IGradientPropertySet.
	 */
	boolean isGradientEnabled();
	boolean is3DShadingEnabled();
	double getGradientStartX();
	double getGradientStartY();
	double getGradientEndX();
	double getGradientEndY();
	Color getGradientDesColor();
	int getGradientShade();
	boolean isGradientCyclic();
}
