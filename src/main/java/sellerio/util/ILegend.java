/*
 * Declares a chart legend: its text, position, layout, background, border, symbols, hidden items,
 * relative size and dial images. It extends IGradientPropertySet, so the same object also carries
 * the legend's gradient fill settings.
 */
package sellerio.util;

import java.awt.Color;
import java.net.URL;

/**
 * A chart legend.
 */
public interface ILegend extends IGradientPropertySet {
	IText gethText();
	boolean isVisible();
	void setVisible(boolean b);
	int getAppearance();
	void setAppearance(int x);
	Position getPosition();
	void setPosition(Position p);
	int getDepth();
	void setDepth(int x);
	int getLayout();
	void setLayout(int x);
	int getNumberOfFixedColumn();
	void setNumberOfFixedColumn(int val);
	boolean isBackgroundVisible();
	void setBackgroundVisible(boolean b);
	Color getBackgroundColor();
	void setBackgroundColor(Color c);
	Color getBorderColor();
	void setBorderColor(Color c);
	boolean isBorderVisible();
	void setBorderVisible(boolean b);
	int getBorderThickness();
	void setBorderThickness(int x);
	boolean areLabelsReversed();
	void setLabelsReversed(boolean b);
	/**
	 * Hidden items are kept per column index as a boolean array, and that array is read and
	 * written as a whole.
	 */
	boolean[] areItemsHidden(int colIndex);
	void setItemsHidden(int colIndex, boolean[] b);
	float getRelativeWidth();
	void setRelativeWidth(float width);
	float getRelativeHeight();
	void setDrawSymbols(boolean drawSym);
	boolean areSymbolsDrawn();
	void setDrawSymbolWithLine(boolean drawSymWithLine);
	boolean isDrawSymbolWithLine();
	void setRelativeHeight(float height);
	void setDialBGState(boolean state);
	/**
	 * Dial background images are set from a URL and an option, with an overload that also takes a
	 * relative URL string. The URL, the relative URL, the state flag and the ratio can each be
	 * read back. The foreground image follows the same pattern.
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
	int getCutCornerWidth();
	void setCutCornerWidth(int w);
	/**
	 * Symbol size is an int ratio, separate from setDrawSymbols and setDrawSymbolWithLine.
	 */
	void setSymbolSizeRatio(int ratio);
	int getSymbolSizeRatio();
}
