package sellerio.common.util.internal;

import java.awt.Color;

import org.apache.batik.dom.svg.SVGGraphicsElement;

public class CssUtil {
	
	/**
	 * Alpha is dropped. Red gives "rgb(255, 0, 0)".
	 */
	public static String toCssColor(Color c) {
        return "rgb("+c.getRed() + ", " +
                      c.getGreen() + ", "+
                      c.getBlue() + ")";
	}
	
	/**
	 * Parses the text between the first '(' and the last ')' as three comma-separated integers.
	 * Each must be 0-255 or Color throws.
	 */
	public static Color toAwtColor(String cssColor) {
		String c = cssColor.substring(cssColor.indexOf('(')+1, cssColor.lastIndexOf(')'));
		String[] rgb = c.split(",");
		int r = Integer.parseInt(rgb[0].trim());
		int g = Integer.parseInt(rgb[1].trim());
		int b = Integer.parseInt(rgb[2].trim());
		return new Color(r,g,b);
	}
	
	/**
	 * Returns the fill definition WITHIN an existing style attribute whether it is an explicit 
	 * defined color value or an svg pattern. Examples are 
	 * rgb(1,2,3), black, url(#hand), ...
	 */
	public static String getFill(SVGGraphicsElement e) {
		String style = e.getAttribute("style");
		if(style == null) {
			return null;
		}
		if(style.indexOf("fill:") < 0) {
			return null;
		}
		
		// Returns the raw text after "fill:" up to the next ';', untrimmed, so "fill: black; x"
		// yields " black".
		String fill = style.substring(style.indexOf("fill:")+5);
		if(fill.indexOf(';') > 0) {
		   fill = fill.substring(0, fill.indexOf(';'));
		}
		return fill;
	}

	public static void removeFill(final SVGGraphicsElement e) {
		String style = e.getAttribute("style");
		if(style == null || style.length() <= 0) {
			return;
		}
		if(style.indexOf("fill:") <= -1) {
			return;
		}
		
		// Keeps the text before "fill:" and from the next ';' on, so "a:1; fill: red; b:2" becomes
		// "a:1; ; b:2".
		String newStyle = style.substring(0, style.indexOf("fill:"));
		
		String rest = style.substring(style.indexOf("fill:")+5);
		int scIndex = rest.indexOf(';');
		if(scIndex > 0) {
		   newStyle += rest.substring(scIndex);
		}
		e.setAttribute("style", newStyle);
	}
	
	/**
	 * Set the fill definition within an existing style attribute whether it is an explicit 
	 * defined color value or an svg pattern. Examples are 
	 * rgb(1,2,3), black, url(#hand), ...
	 */
	public static void setFill(final SVGGraphicsElement e, final String color) {
		String style = e.getAttribute("style");
		if(style == null || style.length() == 0) {
			// No style at all
			e.setAttribute("style", "fill: " + color);
			return;
		}
		
		if(style.indexOf("fill:") < 0) {
			// There exists a style attribute but without fill
			e.setAttribute("style", style +"; fill: " + color);
			return;
		}
		
		// The value goes right after the colon with no space, so "fill: red; x" set to "blue"
		// becomes "fill:blue; x".
		String newStyle = style.substring(0, style.indexOf("fill:")+5) + color;
		String rest = style.substring(style.indexOf("fill:")+5);
		int scIndex = rest.indexOf(';');
		if(scIndex > 0) {
		   newStyle += rest.substring(scIndex);
		}
		e.setAttribute("style", newStyle);
	}
}
