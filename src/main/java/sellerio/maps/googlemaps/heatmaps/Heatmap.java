/*
 * Contract for colouring map values: the data column and aggregation name, plus a value-to-colour
 * mapping and its kind.
 */
package sellerio.maps.googlemaps.heatmaps;

public interface Heatmap {
	
	public enum HeatmapType{
		HEAT_TRANSITION,	
		HEAT_THRESHOLD
	}
	public void setColumn(String column);
	public String getColumn();
	public String getAggr();
	public void setAggr(String aggr);
	public String getColorForValue(Double value);
	
	public HeatmapType getHeatmapType();

}
