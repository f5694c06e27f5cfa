/*
 * Draws a horizontal or vertical reference line at a statistic of one series' values: the average,
 * the average plus line_value standard deviations, the minimum or the maximum, selected by
 * linetype % 100 in the range 10 to 13. Each statistic first refills the inherited x and y arrays
 * through setupArray from the chart's primary or secondary data, and uses x for bar-type charts
 * and y otherwise. compute stores the chosen statistic in calculatedValue, and the pixel methods
 * map that stored value through an axis stepsize, so compute has to run before getPixelValue.
 */
package sellerio.chart;

import sellerio.util.IControlLine;

public abstract class ControlLine extends HorzVertLine implements IControlLine
{
	protected double calculatedValue;

	/**
	 * Index i in linetypeMap matches defaultNames[i] and shortName[i]; a linetype of 211 gives 211
	 * % 100 = 11, which is index 1, "Std-Dev".
	 */
	public static int[] linetypeMap = new int[]{
		10,
		11,
		12,
		13
	};
	public static final String[] defaultNames = new String[]{
		"Average",
		"Standard Deviation",
		"Minimum",
		"Maximum"
	};
	protected static final String[] shortName = new String[]{
		"Control-Avg",
		"Std-Dev",
		"Min",
		"Max"
	};

	/**
	 * After the superclass copy, it takes the series, the secondary-value flag and the axis choice
	 * from cLine.
	 */
	protected ControlLine(Chart newChart, ControlLine cLine)
	{
		super(newChart, cLine);
		series = cLine.series;
		useSubvalue = cLine.useSubvalue;
		useAxis = cLine.useAxis;
	}
	@Override
	public Object clone()
	{
		// The copy is created by the chart's data line set; its annotations are then re-pointed at
		// the copy.
		ControlLine newLine = chart.dataLineSet.newControlLine(this);
		if (newLine.annoVector != null)	{
			int nAnno = newLine.annoVector.size();	//	has annotation
			for (int i = 0; i < nAnno; i++)	//	must restore reference object of annotation
				((CAnnotation)newLine.annoVector.elementAt(i)).setReferenceObject(newLine);
		}
		return newLine;
	}
	public static boolean isControlLine(int linetype)
	{
		boolean result = false;
		for (int element : linetypeMap) {
			if (element == linetype % 100)	{
				result = true;
				break;
			}
		}
		return result;
	}
	/**
	 * Returns an empty string when linetype % 100 is not one of the four mapped codes.
	 */
	@Override
	protected String getShortName(int linetype)
	{
		String result = "";
		for (int i = 0; i < linetypeMap.length; i++)	{
			if (linetypeMap[i] == linetype % 100)	{
				result = shortName[i];
				break;
			}
		}
		return result;
	}
	/**
	 * Defaults to linetype 10, the average line, with coeff 1.
	 */
	public ControlLine(Chart chart)
	{
		super(chart);
		linetype = 10;
		coeff = 1;
		this.chart = chart;
	}
	public ControlLine(Chart chart, int linetype, String title)
	{
		super(chart, linetype, title);
		this.linetype = linetype;
		this.title = title;
		coeff = 1;
		this.chart = chart;
	}
	public ControlLine(Chart chart, int linetype, String title, int level)
	{
		super(chart, linetype, title);
		this.linetype = linetype;
		this.title = title;
		coeff = 1;
		this.chart = chart;
		this.level = level;
	}
	/**
	 * Setting true also moves the line to axis -2; setting false leaves useAxis as it was.
	 */
	@Override
	public void useSecondaryValue(boolean state)
	{
		useSubvalue = state;
		if (state)	{	//	use RHS scale
			useAxis = -2;
		}
	}
	private void setupArray()
	{
		// Without secondary data the line falls back to primary data, and the flag stays cleared
		// afterwards.
		if (chart.mData2 == null)
			useSubvalue = false;
		boolean xscale = chart.a_x.logScale;
		boolean yscale = chart.a_y.logScale;
		MultiDimData md = useSubvalue ? chart.mData2 : chart.mData;
		// Non-stacked charts with one data dimension use the whole data set and otherwise the
		// series' own slice; stacked charts use the slice only when the chart has a series index
		// of 0 or more.
		if (!chart.isStackType())	{
			if (chart.dataDim == 1)	{
				getArray(xscale, chart.a_x.getBaseForLog(), yscale, chart.a_y.getBaseForLog(), md, false, level);
			}
			else	{
				getArray(xscale, chart.a_x.getBaseForLog(), yscale, chart.a_y.getBaseForLog(), md.multiData[findSeriesNo(series)], false, level);
			}
		}
		else if (chart.getSeriesIndex() >= 0)	{
			if (useSubvalue && chart.getComboType() != Chart.COMBO_STACKAREA)	{
				getArray(xscale, chart.a_x.getBaseForLog(), yscale, chart.a_y.getBaseForLog(), md.multiData[findSeriesNo(series)], true, level, false);
			}
			else	{
				getArray(xscale, chart.a_x.getBaseForLog(), yscale, chart.a_y.getBaseForLog(), md.multiData[findSeriesNo(series)], true, level, true);
			}
		}
		else	{
			if (useSubvalue && chart.getComboType() != Chart.COMBO_STACKAREA)	{
				getArray(xscale, chart.a_x.getBaseForLog(), yscale, chart.a_y.getBaseForLog(), md, true, level, false);
			}
			else	{
				getArray(xscale, chart.a_x.getBaseForLog(), yscale, chart.a_y.getBaseForLog(), md, true, level, true);
			}
		}
	}
	@Override
	public double getAverage()
	{
		setupArray();
		double sum = 0;
		// Null entries are skipped; {2, null, 4} averages to 3, and an array with no values gives
		// 0.
		Double[] array = (isBarChartType(chart))? x:y;
		int numElement = 0;
		for (Double element : array) {
			if (element != null)	{
				sum += element;
				numElement++;
			}
		}
		if (numElement == 0)
			return 0;
		return sum / numElement;
	}
	@Override
	public double getStandardDev()
	{
		// Sample deviation over non-null values: {2, 4, null} has mean 3 and squared deviations of
		// 1 + 1, so the result is sqrt(2 / 1) ≈ 1.414; with one or no non-null values, the sum of
		// squares stays 0 and 0 is returned.
		setupArray();
		Double[] array = (isBarChartType(chart))? x:y;
		int nValue = array.length;
		double stDev = 0;
		double mean = 0;
		int nNonNullValue = 0;
		for (int i = 0; i < nValue; i++)
			if (array[i] != null)	{
				mean += array[i];
				nNonNullValue++;
			}
		mean /= (double)nNonNullValue;
		for (int i = 0; i < nValue; i++)
			if (array[i] != null)
				stDev += (Math.pow(array[i] - mean, 2));
		//	Formula of StandardDeviation

		//            ------------------
		//           /   _
		//          /   ∑   (Xi-Xa)^2
		//    s   =    ---------------
		//           \/    n-1
		if (nNonNullValue > 1)
			stDev = Math.sqrt(stDev / (nNonNullValue - 1));
		return stDev;
	}
	private Double findFirstNonNullValue(Double[] array)
	{
		for (Double element : array) {
			if (element != null)
				return element;
		}
		return null;
	}
	@Override
	public double getMin()
	{
		setupArray();
		if (!isBarChartType(chart))	{
			// If every value is null findFirstNonNullValue returns null and the minimum is 0, as
			// for the average.
			Double first = findFirstNonNullValue(y);
			if (first == null)
				return 0;
			double smallest = first;
			// Scanning from index 1 is enough because the seed already accounts for the first
			// non-null element, and null entries are skipped.
			for (int i = 1; i < y.length; i++)
				if (y[i] != null && y[i] < smallest)
					smallest = y[i];
			return smallest;
		}
		else	{
			Double first = findFirstNonNullValue(x);
			if (first == null)
				return 0;
			double smallest = first;
			for (int i = 1; i < x.length; i++)
				if (x[i] != null && x[i] < smallest)
					smallest = x[i];
			return smallest;
		}
	}
	@Override
	public double getMax()
	{
		setupArray();
		if (!isBarChartType(chart))	{
			// If every value is null the maximum is 0; otherwise this mirrors getMin with the
			// comparison reversed.
			Double first = findFirstNonNullValue(y);
			if (first == null)
				return 0;
			double largest = first;
			for (int i = 1; i < y.length; i++)
				if (y[i] != null && y[i] > largest)
					largest = y[i];
			return largest;
		}
		else	{
			Double first = findFirstNonNullValue(x);
			if (first == null)
				return 0;
			double largest = first;
			for (int i = 1; i < x.length; i++)
				if (x[i] != null && x[i] > largest)
					largest = x[i];
			return largest;
		}
	}
	@Override
	public double getCalculatedValue()
	{
		// Each branch rebuilds the arrays; code 11 does so twice. With average 3, deviation 1.414
		// and line_value 2, code 11 gives 5.83. Unmapped codes give 0.
		switch(linetype % 100)
		{
			case 10:
				return getAverage();
			case 11:
				return getAverage() + line_value*getStandardDev();
			case 12:
				return getMin();
			case 13:
				return getMax();
		}
		return 0;
	}
	@Override
	public int getPixelValue()
	{
		if (chart.mData2 == null)
			useSubvalue = false;
		int pixelValue = 0;

		// The two visibility tests exclude each other for LINE charts through layout and
		// is2DChart; if neither holds, the pixel value is 0.
		if (showHorzLine())
			pixelValue = getHortLineYPixel();
		else if (showVertLine())
			pixelValue = getVertLineXPixel();

		return pixelValue;
	}
	/**
	 * For these chart types compute returns early, so calculatedValue keeps whatever it held
	 * before.
	 */
	@Override
	public boolean invalidchart()
	{
		int chartType = chart.chartType;
		return (
			chartType == Chart.PIE  ||
			chartType == Chart.DOUGHNUT ||
			chartType == Chart.DIAL ||
			chartType == Chart.BOX
			);
	}
	@Override
	public final void compute()	//	don't override
	{
		if (invalidchart())
			return;
		makeTitle();
		// The title is made before the value is computed.
		calculatedValue = getCalculatedValue();
	}
	@Override
	public boolean showHorzLine()
	{
		int chartType = chart.chartType;
		return  (
			chartType == Chart.COL ||
			chartType == Chart.SCATTER ||
			chartType == Chart.SURFACE ||
			chartType == Chart.LINE && chart.getLayout() == 0 ||
			chartType == Chart.LINE && !chart.is2DChart ||
			chartType == Chart.AREA ||
			chartType == Chart.OVERLAY ||
			chartType == Chart.STACKAREA ||
			chartType == Chart.STACKCOL ||
			chartType == Chart.HILOW ||
			chartType == Chart.HLCO
			);
	}
	@Override
	public boolean showVertLine()
	{
		int chartType = chart.chartType;
		return  (
			chartType == Chart.BAR ||
			chart.is2DChart && chartType == Chart.LINE && chart.getLayout() == 1 ||
			chartType == Chart.STACKBAR ||
			chartType == Chart.BOX ||
			chartType == Chart.GANTT
			);
	}
	@Override
	protected int getHortLineYPixel()
	{
		// The axis is found at index useAxis + 4, which is 2 after useSecondaryValue(true); only
		// when that axis has no stepsize does it fall back to the secondary or the y axis.
		if (chart.getAxis(useAxis + 4).stepsize != null)
			return chart.getAxis(useAxis + 4).stepsize.interpolatePixel2(calculatedValue);
		return (useSubvalue) ? 
			chart.a_s.stepsize.interpolatePixel2(calculatedValue) :
			chart.a_y.stepsize.interpolatePixel2(calculatedValue);
	}
	@Override
	protected int getVertLineXPixel()
	{
		// The same lookup as for horizontal lines, but at index useAxis + 3, falling back to the
		// secondary or the x axis.
		if (chart.getAxis(useAxis + 3).stepsize != null)
			return chart.getAxis(useAxis + 3).stepsize.interpolatePixel2(calculatedValue);
		return (useSubvalue) ? 
			chart.a_s.stepsize.interpolatePixel2(calculatedValue) :
			chart.a_x.stepsize.interpolatePixel2(calculatedValue);
	}
}
