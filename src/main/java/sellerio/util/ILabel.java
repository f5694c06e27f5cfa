package sellerio.util;

import java.awt.Dimension;

/**
 * A chart label: text properties with visibility, a pixel offset and a value format.
 */
public interface ILabel extends IText {
	boolean isVisible();
	void setVisible(boolean b);
	Dimension getOffset();
	void setOffset(Dimension offset);
	IFormat getFormat();
	void setFormat(IFormat f);
}
