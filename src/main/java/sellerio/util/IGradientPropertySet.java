package sellerio.util;

import java.awt.Color;

/**
 * The gradient fill settings of a chart area, with their setters.
 */
public interface IGradientPropertySet extends IGradientSupport {
	/**
	 * Each setter here pairs with a getter inherited from IGradientSupport.
	 */
	void setGradientEnabled(boolean b);
	void set3DShadingEnabled(boolean b);
	void setGradientStartX(double x);
	void setGradientStartY(double y);
	void setGradientEndX(double x);
	void setGradientEndY(double y);
	void setGradientDesColor(Color c);
	void setGradientShade(int s);
	void setGradientCyclic(boolean c);
}
