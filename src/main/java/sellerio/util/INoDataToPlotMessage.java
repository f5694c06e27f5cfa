package sellerio.util;

import java.awt.Color;
import java.awt.Font;

/**
 * The message a chart shows when it has no data to plot.
 */
public interface INoDataToPlotMessage {
	Color getColor();
	void setColor(Color c);
	Font getFont();
	void setFont(Font f);
	/**
	 * The angle the message text is drawn at, as an int.
	 */
	int getAngle();
	void setAngle(int angle);
	String getMessage();
	void setMessage(String msg);
	/**
	 * Whether the message is drawn at all when there is no data.
	 */
	boolean isVisible();
	void setVisible(boolean b);
}
