/*
 * Declares the settings of a line chart: step lines, layout, area fill with colours above and
 * below, and drawing data on top.
 */
package sellerio.util;

import java.awt.Color;

/**
 * The settings of a line chart.
 */
public interface ILinePropertySet {
	boolean isStepLineDrawn();
	double getStepLineRatio();
	void setStepLineRatio(double ratio);
	void setStepLineDrawn(boolean b);
	/**
	 * Step lines can be switched on for all series at once or per series through a boolean array,
	 * with isSelectiveStepLineUsed telling the two apart.
	 */
	void setSelectiveStepLineDrawn(boolean[] b);
	boolean[] getSelectiveStepLineDrawn();
	boolean isSelectiveStepLineUsed();
	void setStepLineDrawn(boolean b, double ratio);
	void setLayout(int x);
	int getLayout();
	void setAreaVisible(boolean state);
	boolean isAreaVisible();
	void setAreaColors(Color colorAbove, Color colorBelow);
	Color getAreaColorAbove();
	Color getAreaColorBelow();
	void setDataDrawnOnTop(boolean state);
	boolean isDataDrawnOnTop();
}
