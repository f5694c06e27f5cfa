/*
 * Declares a chart's hint box: enabling, colours, offset and text, with setHintBoxInfo supplying
 * the IHintBoxInfo used for hint text.
 */
package sellerio.util;

import java.awt.Color;
import java.awt.Dimension;

/**
 * A hint box shown over a chart.
 */
public interface IHint {
	void setEnabled(boolean b);
	boolean isEnabled();
	Color getBackgroundColor();
	void setBackgroundColor(Color c);
	Color getBorderColor();
	void setBorderColor(Color c);
	void setHintBoxInfo(IHintBoxInfo hintBoxInfo);
	/**
	 * Returns the PickData for coordinates x and y, the same type an IHintBoxInfo receives.
	 */
	PickData getPickData(int x, int y);
	Dimension getOffset();
	void setOffset(Dimension offset);
	IText gethText();
}
