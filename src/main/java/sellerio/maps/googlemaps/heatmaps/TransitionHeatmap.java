/*
 * Maps a value onto a continuous colour scale between a minimum and a maximum, either grey levels
 * or a red-to-green hue sweep, and returns the colour as concatenated red, green and blue hex
 * text.
 */
package sellerio.maps.googlemaps.heatmaps;

import java.awt.Color;

import sellerio.maps.util.ColorTransitions;

public class TransitionHeatmap implements Heatmap {

	public enum TransitionType {
		BLACK_TO_WHITE, WHITE_TO_BLACK, GREEN_TO_RED, RED_TO_GREEN
	}

	private TransitionType type;
	private Double minValue;
	private Double maxValue;
	private String column; //column to be represented as heat
	private String aggr;
	

	public TransitionHeatmap(TransitionType type, Double minValue, Double maxValue, String column, String aggr) {
		this.setType(type);
		this.setMinValue(minValue);
		this.setMaxValue(maxValue);
		this.setColumn(column);
		this.setAggr(aggr);
	}

	public Double getMinValue() {
		return this.minValue;
	}

	public void setMinValue(Double minValue) {
		this.minValue = minValue;
	}

	public Double getMaxValue() {
		return this.maxValue;
	}

	public void setMaxValue(Double maxValue) {
		this.maxValue = maxValue;
	}

	public TransitionType getType() {
		return this.type;
	}

	public void setType(TransitionType type) {
		this.type = type;
	}

	public void setColumn(String column) {
		this.column = column;
	}

	public String getColumn() {
		return this.column;
	}

	public String getAggr() {
		return this.aggr;
	}

	public void setAggr(String aggr) {
		this.aggr = aggr;
	}

	@Override
	public String getColorForValue(Double value) {
		double shade;
		// Values outside the range are clamped, so shade always lies in 0..1. Example: min 0, max
		// 100, value 25 gives shade 0.25.
		if(value > maxValue)
	    	  shade = 1.0;
	    else if(value < minValue)
	    	  shade = 0.0;
		else
			shade = (value - minValue) / (maxValue - minValue);
	    
		// Starts as black, the result if no transition type matches.
		Color c = Color.getHSBColor(0.0f, 0.0f, 0.0f);
		
		// Reversed types pass 1 - shade; for GREEN_TO_RED a low value gives 1.0 (green end) and a
		// high value gives 0.0 (red).
		if(this.type.equals(TransitionType.GREEN_TO_RED))
			c = getColorHSB(1.0-shade);
		else if(this.type.equals(TransitionType.RED_TO_GREEN))
			c = getColorHSB(shade);
		else if(this.type.equals(TransitionType.WHITE_TO_BLACK))
			c = getColorBW(1.0-shade);
		else if(this.type.equals(TransitionType.BLACK_TO_WHITE))
			c = getColorBW(shade);
		
	    // Each channel (0-255) is converted to hex text, passed through
	    // ColorTransitions.getHTMLHex, then joined in red, green, blue order.
	    String red = ColorTransitions.getHTMLHex(String.valueOf(Integer.toHexString(c.getRed())));
		String green = ColorTransitions.getHTMLHex(String.valueOf(Integer.toHexString(c.getGreen())));
		String blue = ColorTransitions.getHTMLHex(String.valueOf(Integer.toHexString(c.getBlue())));
		return red+green+blue;
	}
	
	  private static Color getColorHSB(double color) {
			// Hue runs from 0 (red) at color 0 to 0.4 (green) at color 1; saturation and
			// brightness stay fixed at 0.9. Example: color 0.75 gives hue 0.3.
			double H = color*0.4; // Hue
			double S = 0.9; // Saturation
			double B = 0.9; // Brightness
			return Color.getHSBColor((float) H, (float) S, (float) B);
	  }
	  
	private static Color getColorBW(double color) {
		// Equal red, green and blue give a grey; the float Color constructor needs 0..1, which the
		// clamped shade ensures.
		float shade = (float) color;
		return new Color(shade, shade, shade);
	}

	public HeatmapType getHeatmapType() {
		return HeatmapType.HEAT_TRANSITION;
	}

}
