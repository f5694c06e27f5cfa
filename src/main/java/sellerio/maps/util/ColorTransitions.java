package sellerio.maps.util;

import java.awt.Color;

import sellerio.maps.googlemaps.heatmaps.TransitionHeatmap;

/**
 * Hex Color Math Utility for transitions.
 */

public class ColorTransitions {
	
	private TransitionHeatmap.TransitionType transitionType = 
		TransitionHeatmap.TransitionType.GREEN_TO_RED;

	/**
	 * Returns the color based on the Transition Type 
	 * for example Green to Red
	 * @param color the value to map to a color.
	 */
	public Color getColor(double color) {
		// Fallback when the transition type matches none of the branches below: HSB with zero
		// brightness is black.
		Color c = java.awt.Color.getHSBColor(0.0f, 0.0f, 0.0f);
		if (transitionType.equals(TransitionHeatmap.TransitionType.GREEN_TO_RED)) {
			c = getColorHSB(1-color); // low should be green, high should be red
		}
		else if (transitionType.equals(TransitionHeatmap.TransitionType.RED_TO_GREEN)) {
			c = getColorHSB(color); // low should be red, high should be green
		}
		else if (transitionType.equals(TransitionHeatmap.TransitionType.WHITE_TO_BLACK)) {
			c = getColorBW(1-color); // low should be white, high should be black	    			  
		}
		else if (transitionType.equals(TransitionHeatmap.TransitionType.BLACK_TO_WHITE)) {
			c = getColorBW(color); // low should be black, high should be white	    			  
		}
		return c;
	}

	private Color getColorHSB(double color) {
		// Hue scales linearly from 0 (red) to 0.4 (green), so 0.5 gives hue 0.2, a yellow.
		// Saturation and brightness stay fixed at 0.9.
		double hue = 0.4 * color;
		double saturation = 0.9d;
		double brightness = 0.9d;
		return java.awt.Color.getHSBColor((float)hue, (float)saturation, (float)brightness); // hue 0f is red, 0.4f is green
	}

	private Color getColorBW(double color) {
		float shade = (float)color;
		// The float constructor expects 0.0 to 1.0 per channel and throws outside that range. A
		// value of 0.25 gives a dark grey (64,64,64).
		return new java.awt.Color(shade, shade, shade);
	}

	public TransitionHeatmap.TransitionType getTransitionType() {
		return transitionType;
	}

	public void setTransitionType(TransitionHeatmap.TransitionType transitionType) {
		this.transitionType = transitionType;
	}

	/**
	 * Pads a single hex digit to two, e.g. "a" becomes "0a", so each channel fills two places in
	 * an HTML color.
	 */
	public static String getHTMLHex(String s) {
		if (s.length() == 1) {
			return "0"+s;
		}
		else {
			return s;
		}
	}
	
}
