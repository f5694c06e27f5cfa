package sellerio.ChartAPI;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import sellerio.chart.PropCString;
import sellerio.util.ITextString;
import sellerio.util.Position;

/**
 * A text string placed on a chart (see IFloatingTextSet). It wraps the chart's own text object,
 * so the chart keeps that object itself when the string is added to it.
 */
public class TextString implements ITextString {
	/**
	 * The chart holds this same PropCString, so every setter below changes the text on the chart
	 * at once.
	 */
	PropCString pstring;

	/**
	 * @param value the text
	 * @param x the relative horizontal position of the text
	 * @param y the relative vertical position of the text
	 * @param font the font
	 * @param color the color
	 * @param angle the angle of the text, in degrees
	 */
	public TextString(String value, float x, float y, Font font, Color color, int angle) {
		this(new PropCString(value, x, y, font, color, angle));
	}

	/**
	 * Wraps a text the chart already holds, without copying it.
	 */
	TextString(PropCString pstring) {
		this.pstring = pstring;
	}

	/**
	 * Each accessor passes straight to the wrapped text; nothing is kept here.
	 */
	public String getValue() { return pstring.getValue(); }
	public void setValue(String value) { pstring.setValue(value); }
	public Color getColor() { return pstring.getColor(); }
	public void setColor(Color c) { pstring.setColor(c); }
	public Font getFont() { return pstring.getFont(); }
	public void setFont(Font f) { pstring.setFont(f); }
	public int getAngle() { return pstring.getAngle(); }
	public void setAngle(int angle) { pstring.setAngle(angle); }
	public Position getPosition() { return pstring.getPosition(); }
	public void setPosition(Position pos) { pstring.setPosition(pos); }
	public Dimension getOffset() { return pstring.getOffset(); }
	public void setOffset(Dimension offset) { pstring.setOffset(offset); }
}
