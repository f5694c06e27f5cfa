/*
 * Declares the histogram settings of a chart: on/off, percentages, bin count, linear scale,
 * rounding, scale and bounds.
 */
package sellerio.util;

/**
 * The histogram settings of a chart.
 */
public interface IHistogramInfo {
	boolean isHistogram();
	void setHistogram(boolean histState);
	boolean isShowPercentage();
	void setShowPercentage(boolean showPercentage);
	int getBinNumber();
	boolean isLinearScale();
	void setLinearScale(boolean isLinear);
	/**
	 * The bounds are typed Object and the scale Number, so no value type is fixed; the bin number
	 * has no setter here.
	 */
	Object getLowerBound();
	void setLowerBound(Object lowerBound);
	Object getUpperBound();
	void setUpperBound(Object upperBound);
	boolean isRounded();
	void setRounded(boolean rounded);
	Number getScale();
	void setScale(Number value);
}
