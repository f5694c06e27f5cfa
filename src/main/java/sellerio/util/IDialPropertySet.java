/*
 * Declares the settings of a dial chart as getter and setter pairs. These cover needles and hands
 * addressed by index, the centre point, the start and end angles, label offsets, ticks and
 * sub-ticks, and the needle style. The needle and hand counts can only be read, since the
 * interface has no setter for them.
 */
package sellerio.util;

import java.awt.Color;
import java.awt.Dimension;

/**
 * The settings of a dial chart.
 */
public interface IDialPropertySet {
	int getNeedleCount();
	/**
	 * Needle lengths are read and written by index, with getNeedleCount giving the count to
	 * iterate over; hands follow the same pattern with getHandCount.
	 */
	double getNeedleLength(int i);
	void setNeedleLength(int i, double len);
	double getCenterPointRadius();
	void setCenterPointRadius(double r);
	Color getCenterPointColor();
	void setCenterPointColor(Color c);
	double getStartAngle();
	void setStartAngle(double angle);
	double getEndAngle();
	void setEndAngle(double angle);
	java.awt.Dimension getLabelOffset(int index);
	void setLabelOffset(int index, java.awt.Dimension dim);
	/**
	 * Replaces the label offsets with one whole array, while the two-argument overload changes a
	 * single index.
	 */
	void setLabelOffset(java.awt.Dimension[] dim);
	int countLabelOffset();
	int getHandCount();
	double getHandLength(int i);
	void setHandLength(int i, double len);
	boolean isDrawFullCircle();
	void setDrawFullCircle(boolean b);
	int getSubTickerLength();
	void setSubTickerLength(int t);
	int getTickerLength();
	void setTickerLength(int t);
	boolean is3DShadowForTickerOn();
	void set3DShadowForTickerOn(boolean b);
	int getSubTickerCount();
	void setSubTickerCount(int ct);
	int getSubTickerThickness();
	void setSubTickerThickness(int t);
	boolean isPointerUsed();
	void setPointerUsed(boolean b);
	int getNeedleStyle();
	void setNeedleStyle(int style);
}
