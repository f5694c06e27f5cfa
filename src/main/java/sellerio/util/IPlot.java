/*
 * Declares the plot area of a chart: relative size and position, border, background, appearance,
 * cut corner, depth, and dial background and foreground images. Through IGradientPropertySet the
 * same object also carries the plot's gradient fill settings.
 */
package sellerio.util;

import java.awt.Color;
import java.net.URL;

/**
 * The plot area: its size, position, border, background and dial images.
 */
public interface IPlot extends IGradientPropertySet {
	float getRelativeWidth();
	void setRelativeWidth(float width);
	float getRelativeHeight();
	void setRelativeHeight(float height);
	Position getPosition();
	void setPosition(Position p);
	boolean isBorderVisible();
	void setBorderVisible(boolean b);
	Color getBorderColor();
	void setBorderColor(Color c);
	int getBorderThickness();
	void setBorderThickness(int x);
	boolean isBackgroundVisible();
	void setBackgroundVisible(boolean b);
	Color getBackgroundColor();
	void setBackgroundColor(Color c);
	int getAppearance();
	void setAppearance(int x);
	int getCutCornerWidth();
	void setCutCornerWidth(int w);
	int getDepth();
	void setDepth(int x);
	void setDialBGState(boolean state);
	/**
	 * Each dial image has two setters, with and without a relative URL string. It is read back as
	 * a URL, a relative URL, an on/off state and a ratio, and the foreground image repeats these
	 * methods.
	 */
	void setDialBGImage(URL url, String relativeURL, int option);
	void setDialBGRatio(double ratio);
	void setDialBGImage(URL url, int option);
	boolean getDialBGState();
	URL getDialBGImageURL();
	String getDialBGImageRelativeURL();
	double getDialBGRatio();
	void setDialFGState(boolean state);
	void setDialFGImage(URL url, String relativeURL, int option);
	void setDialFGRatio(double ratio);
	void setDialFGImage(URL url, int option);
	boolean getDialFGState();
	URL getDialFGImageURL();
	String getDialFGImageRelativeURL();
	double getDialFGRatio();
}
