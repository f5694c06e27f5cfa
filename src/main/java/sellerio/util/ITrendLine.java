package sellerio.util;

import java.awt.Color;

/**
 * A trend line (average, regression or fitted curve) of a series.
 */
public interface ITrendLine extends IDataLine {
	double getMean();
	double getStandardDev();
	void drawStandardDevLine(Color color, double mDev, String label);
	double getMin();
	double getMax();
	/**
	 * getProbability and getInverseNorm convert between a z-score and a probability.
	 */
	double getProbability(double z);
	double getInverseNorm(double p);
}
