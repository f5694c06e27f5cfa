/*
 * Declares the zoom settings of a chart: whether zoom is on, two aggregate operators, whether the
 * scale is linear, a date range from lower to upper bound, and three scales (current, minimum,
 * maximum).
 */
package sellerio.util;

import java.util.Date;

/**
 * The zoom settings of a chart.
 */
public interface IZoomInfo {
	boolean isZoomEnabled();
	void setZoomEnabled(boolean isZoomEnabled);
	int getAggregateOperator();
	void setAggregateOperator(int op);
	int getSecondaryAggregateOperator();
	void setSecondaryAggregateOperator(int op);
	void setLinearScale(boolean isLinear);
	boolean isLinearScale();
	Date getLowerBound();
	void setLowerBound(Date lb);
	Date getUpperBound();
	void setUpperBound(Date ub);
	int getScaleUnit();
	int getScaleValue();
	/**
	 * Each scale's value and unit are set in one call and read back by two separate getters.
	 */
	void setScale(int value, int unit);
	int getMinScaleUnit();
	int getMinScaleValue();
	void setMinScale(int value, int unit);
	int getMaxScaleUnit();
	int getMaxScaleValue();
	void setMaxScale(int value, int unit);
}
