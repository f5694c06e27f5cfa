/*
 * Declares the font, colours and on/off switch of the hint box in a Flash export, plus an
 * ICustomizeImageMapDataHintBox handle that can be set and read back.
 */
package sellerio.util;

import java.awt.Color;
import java.awt.Font;

/**
 * The hint box of a chart exported to Flash.
 */
public interface IFlashHintBoxPropertySet {
	Font getFont();
	void setFont(Font font);
	Color getFontColor();
	void setFontColor(Color c);
	Color getBackgroundColor();
	void setBackgroundColor(Color c);
	Color getBorderColor();
	void setBorderColor(Color c);
	boolean isHintBoxEnabled();
	void setHintBoxEnabled(boolean b);
	void setCustomizeDataHintBoxHandle(ICustomizeImageMapDataHintBox val);
	ICustomizeImageMapDataHintBox getCustomizeDataHintBoxHandle();
}
