/*
 * Declares the secondary chart: its combination type, legend, axis and axis ruler, step lines, and
 * how its axis relates to the primary one. It also has per-series line styles, thicknesses, point
 * shapes, sizes and colours. It extends IGradientPropertySet for its gradient fill.
 */
package sellerio.util;

import java.awt.Color;

/**
 * The secondary chart (the secondary axis and its series).
 */
public interface ISecondaryChart extends IGradientPropertySet {
	int getCombinationType();
	void setCombinationType(int comboType);
	ILegend gethLegend();
	IAxis gethAxis();
	/**
	 * The per-series settings are int or Color arrays that are set and read as a whole.
	 */
	int[] getLineStyles();
	void setLineStyles(int[] style);
	int[] getDataLineThickness();
	void setDataLineThickness(int[] thickness);
	boolean arePointsVisible();
	void setPointsVisible(boolean b);
	boolean isPointBorderVisible();
	void setPointBorderVisible(boolean b);
	boolean isPointBorderColorBlack();
	void setPointBorderColorBlack(boolean b);
	void setConnectLinesVisible(boolean b);
	boolean areConnectLinesVisible();
	boolean isStepLineDrawn();
	double getStepLineRatio();
	void setStepLineRatio(double ratio);
	void setStepLineDrawn(boolean b);
	void setSelectiveStepLineDrawn(boolean[] b);
	boolean[] getSelectiveStepLineDrawn();
	boolean isSelectiveStepLineUsed();
	void setStepLineDrawn(boolean b, double r);
	void setValueSortOrder(int type);
	int [] getPointShapes();
	void setPointShapes(int[] shape);
	int[] getPointSizes();
	void setPointSizes(int[] size);
	Color[] getColors();
	void setColors(Color[] color);
	IAxisRuler gethAxisRuler();
	/**
	 * Swapping, aligning the scale and using the primary axis are three separate flags here.
	 */
	void setSwapAxis(boolean state);
	boolean isSwapAxis();
	void setAlignAxisScale(boolean state);
	boolean isAlignAxisScale();
	void setUsingPrimaryAxis(boolean state);
	boolean isUsingPrimaryAxis();
}
