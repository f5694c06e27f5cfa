/*
 * Declares the settings of a line drawn over chart data: its type and coefficient, title and
 * legend visibility, value column, series, hint text, colour, thickness and style.
 */
package sellerio.util;

import java.awt.Color;

/**
 * A line drawn over the chart data.
 */
public interface IDataLine extends IReferenceObj {
	void setCoeff(int coeff);
	int getCoeff();
	void setTitle(String s);
	String getTitle();
	void useSecondaryValue(boolean b);
	boolean isSecondaryValueUsed();
	void setValueColumn(int value);
	int getValueColumn();
	void setSeries(String s);
	String getSeries();
	/**
	 * The getter of this flag is getShowHintValue, not an is-prefixed method.
	 */
	void setShowHintValue(boolean bshow);
	boolean getShowHintValue();
	String getValueHint();
	void setValueHint(String hint);
	void setLineType(int type);
	int getLineType();
	Color getColor();
	void setLineValue(double line_value);
	double getLineValue();
	double getActualLineValue();
	void setTitleVisibleInLegend(boolean b);
	boolean isTitleVisibleInLegend();
	/**
	 * The getter of this flag is getStackChartLine, not an is-prefixed method.
	 */
	void setStackChartLine(boolean positive);
	boolean getStackChartLine();
	int getThickness();
	void setThickness(int thickness);
	int getLineStyle();
	void setLineStyle(int lineStyle);
	double[] getInterpolateCoeffs();
}
