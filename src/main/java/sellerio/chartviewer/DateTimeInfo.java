/*
 * Holds date/time preprocessing settings on top of PreprocInfo, with setters writing the inherited
 * fields for grouping and aggregation columns, aggregate operators, bounds, scale units and
 * intervals, plus two local flags.
 */
package sellerio.chartviewer;

import sellerio.chart.PreprocInfo;

public class DateTimeInfo extends PreprocInfo
{
	boolean isTimeChart = false;
	boolean histogram = false;
	public DateTimeInfo()
	{
		super(93);
	}

	public DateTimeInfo(DateTimeInfo d)
	{
		// The copy takes the parent's state and isTimeChart; histogram starts false.
		super(d);
		isTimeChart = d.isTimeChart;
	}

	/**
	 * The zoom state is stored in isTimeChart, and isZoomOn reads the same field.
	 */
	public void setZoomOn(boolean isZoomOn)
	{
		isTimeChart = isZoomOn;
	}

	public boolean isZoomOn()
	{
		return isTimeChart;
	}

	public void setHistogram(boolean histState)
	{
		histogram = histState;
	}

	public boolean isHistogram()
	{
		return histogram;
	}

	public void setGroupColIndex(int[] indexArray)
	{
		// Copies only the first two entries into the inherited array, so indexArray needs at least
		// two elements; the next two setters follow the same rule.
		groupColIndex[0] = indexArray[0];
		groupColIndex[1] = indexArray[1];
	}

	public void setAggregateColIndex(int[] indexArray)
	{
		aggrColIndex[0] = indexArray[0];
		aggrColIndex[1] = indexArray[1];
	}

	public void setAggrOperators(int[] opArray)
	{
		aggrOp[0] = opArray[0];
		aggrOp[1] = opArray[1];
	}

	public void setPrimaryAggregateFunction(int aggFunction)
	{
		// Changes only slot 0 of aggrOp and leaves the secondary operator as it was.
		aggrOp[0] = aggFunction;
	}

	public void setSecondaryAggregateFunction(int aggFunction)
	{
		aggrOp[1] = aggFunction;
	}

	public void setLinearOption(boolean linearVal)
	{
		isLinear = linearVal;
	}

	public void setRoundedOption(boolean rounded)
	{
		bRounded = rounded;
	}

	public void setLowerBound(Object lowerBound)
	{
		lBound = lowerBound;
	}

	public void setUpperBound(Object upperBound)
	{
		uBound = upperBound;
	}

	public void setScaleUnit(int scaleUnit)
	{
		unit = scaleUnit;
	}

	public void setScaleValue(int scaleValue)
	{
		intervalNum = scaleValue;
	}

	public void setMinScaleUnit(int scaleUnit)
	{
		lUnit = scaleUnit;
	}

	public void setMaxScaleUnit(int scaleUnit)
	{
		uUnit = scaleUnit;
	}

	public void setMinScaleValue(int scaleValue)
	{
		lInterval = scaleValue;
	}

	public void setMaxScaleValue(int scaleValue)
	{
		uInterval = scaleValue;
	}

	public void setDateTimeIndex(int index)
	{
		selectColIndex = index;
	}
}
