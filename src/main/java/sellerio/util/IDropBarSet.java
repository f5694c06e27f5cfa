package sellerio.util;

import java.awt.Color;

/**
 * The drop bars drawn between two series of a line chart.
 */
public interface IDropBarSet {
	int getSeriesCount();
	boolean isVisible();
	void setVisible(boolean b);
	boolean isBorderVisible();
	void setBorderVisible(boolean b);
	Color getUpBarColor();
	void setUpBarColor(Color c);
	Color getDownBarColor();
	void setDownBarColor(Color c);
	int[] getSeriesSet();
	/**
	 * Bars lie between two series, so exactly two indices are set; getSeriesSet returns them as an
	 * array.
	 */
	void setSeriesSet(int seriesA, int seriesB);
}
