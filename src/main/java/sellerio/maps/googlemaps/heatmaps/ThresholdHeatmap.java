/*
 * Picks a colour by comparing a value against an ordered list of thresholds, each paired with a
 * colour at the same index.
 */
package sellerio.maps.googlemaps.heatmaps;

import java.util.List;

public class ThresholdHeatmap implements Heatmap {
	private String column; //column to be represented as heat
	private List<String> colors; //list of hexadecimal color values, one per threshold
	/**
	 * Thresholds paired by index with colors; colors needs at least as many entries as vals.
	 */
	private List<Double> vals;
	private String aggr;

	
	
	public ThresholdHeatmap(String column, List<String> colors, List<Double> vals, String aggr) {
		this.setColumn(column);
		this.colors = colors;
		this.vals = vals;
		this.aggr = aggr;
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

	public String getColorForValue(Double value) {
		// The first non-null threshold at or above the value wins, so ascending thresholds form
		// bands. Example: vals [10, 20], colors [a, b, c]: 5 gives a, 15 gives b, 25 gives c.
		for(int i = 0; i < this.vals.size(); i++){
			if(this.vals.get(i)!=null){
				if(this.vals.get(i).compareTo(value) >= 0){
					return this.colors.get(i);
				}
				else
				{
					// Value above the last threshold takes the last colour, which may lie beyond
					// the paired thresholds.
					if(i == this.vals.size()-1)
						return this.colors.get(this.colors.size()-1);
				}
			}
		}
		if(this.colors.size()>0)
			return this.colors.get(this.colors.size()-1);
		// No thresholds and no colours fall back to black.
		return "000000";
	}

	public List<String> getColors() {
		return colors;
	}

	public void setColors(List<String> colors) {
		this.colors = colors;
	}

	public List<Double> getVals() {
		return vals;
	}

	public void setVals(List<Double> vals) {
		this.vals = vals;
	}

	public HeatmapType getHeatmapType() {
		return HeatmapType.HEAT_THRESHOLD;
	}
	

}
