package sellerio.util;

/**
 * A control line (mean, standard deviation, minimum or maximum) of a series.
 */
public interface IControlLine extends IHorzVertLine {
	double getAverage();
	double getStandardDev();
	double getMin();
	double getMax();
	/**
	 * Like the statistics above it, this value has no setter here.
	 */
	double getCalculatedValue();
}
