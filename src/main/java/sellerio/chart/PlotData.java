/*
 * Holds the plotted data for one point or category of a Chart, building it from column data on
 * each add call according to the chart type. Most types keep one object in element, but BOX charts
 * collect raw samples in dataList. Quartiles, whiskers and outliers are derived lazily by
 * computeBoxData the first time getValue(int) or getOutiler is called, so every sample must be
 * added before then. isEmpty combines chart flags, the pie "others" sum and the scatter null flag
 * to decide whether the point is drawn.
 */
package sellerio.chart;

import java.util.Date;
import java.util.Vector;

import sellerio.util.internal.BooleanCompare;
import sellerio.util.internal.ICompareObject;
import sellerio.util.internal.NumberCompare;
import sellerio.util.internal.SortObject;

public class PlotData {

	public Chart chart;
	public Object element = null;
	public boolean bSlice = false;
	public float percentage = 0.0F;
	/**
	 * Raw BOX samples until computeBoxData runs; after that it holds only the outliers.
	 */
	Vector<Object> dataList = new Vector<Object>();
	/**
	 * Box statistics, null until computeBoxData has run on a non-empty dataList; maxValue doubles
	 * as the "already computed" guard in getValue(int).
	 */
	public Object maxValue = null, minValue = null, halfValue = null, quartValue = null, threeQuartValue = null;
	/**
	 * Selectors for getValue(int); any other number falls through to element.
	 */
	public static final int VAL = 0;
	public static final int VALMAX = 1;
	public static final int VALMIN = 2;
	public static final int VAL25 = 3;
	public static final int VAL50 = 4;
	public static final int VAL75 = 5;

	/**
	 * Marker for an unused column; isEmptyHLCO matches it by reference, so only this shared
	 * instance returned by getObj counts as unused.
	 */
	private static final Double NOTUSE_HLCO_COL = Double.MAX_VALUE * -1;
	private boolean isNullForScatter = false;
	/**
	 * A positive sum marks this point as the aggregated pie "others" sector.
	 */
	private double pieOthersSum = 0;

	public PlotData(Chart ch) {
		chart = ch;
	}

	/**
	 * Checks run in priority order: an "others" sector or null-as-zero mode is never empty, even
	 * when element is null.
	 */
	public final boolean isEmpty() {
		if (this.pieOthersSum > 0) {
			return false;
		} else if (chart.isNullDataAsZero()) {
			return false;
		} else if (element == null) {
			return true;
		} else if (chart.chartType == Chart.SCATTER
				   && !chart.isShowNullInScatter()) {
			return this.isNullForScatter;
		} else if (chart.isZeroAsNullData()) {
			return getValue() == 0;
		}
		return false;
	}

	public final void setPercentage(float percent) {
		this.percentage = percent;
	}

	/**
	 * firstvalue selects the main value built by makeData; otherwise the subvalue column, when
	 * non-null, replaces element.
	 */
	public final void add(int recNo, boolean firstvalue) {
		if (firstvalue) {
			Object obj;
			if ((obj = makeData(recNo)) != null) {
				if (chart.chartType == Chart.BOX) {
					dataList.addElement(obj);
				} else {
					element = obj;
				}
			}
		} else {
			Object obj;
			if ((obj = getObj(chart.subvalueCol, recNo)) != null) {
				element = obj;
			}
		}

	}

	private final Object getObj(int col, int recNo) {
		return (col < 0) ? NOTUSE_HLCO_COL : chart.colData[col].getData(recNo);
	}

	private final double getD(int col, int recNo) {
		return chart.colData[chart.coordCol[col]].getValue(recNo);
	}

	private final boolean isNull(int recNo) {
		if (chart.colData[chart.coordCol[0]].getData(recNo) == null) {
			return true;
		} else if (chart.colData[chart.coordCol[1]].getData(recNo) == null) {
			return true;
		}
		return false;
	}

	private final boolean isNullHiLow(int recNo) {
		if (chart.colData[chart.hilowCol.hi].getData(recNo) == null) {
			return true;
		} else if (chart.colData[chart.hilowCol.low].getData(recNo) == null) {
			return true;
		}
		return false;
	}

	/**
	 * Like getObj but numeric: a negative column index yields -Double.MAX_VALUE.
	 */
	private final double getV(int col, int recNo) {
		return (col < 0) ? Double.MAX_VALUE * -1 : chart.colData[col].getValue(recNo);
	}

	private final Object makeData(int recNo) {
		switch (chart.chartType) {
			case Chart.SCATTER:
				double d0 = getD(0, recNo);
				double d1 = getD(1, recNo);
				isNullForScatter = this.isNull(recNo);
				// z comes from coordinate column 2 only on a 3D chart with that column enabled,
				// else 0.
				return new Coordinate(d0, d1,
										(!chart.is2DChart && chart.bcoordCol[2]) ? getD(2, recNo) : 0);
			case Chart.HILOW:
			case Chart.HLCO:
				Object o0 = getObj(chart.hilowCol.hi, recNo);
				Object o1 = getObj(chart.hilowCol.low, recNo);
				Object o2;
				Object o3;

				if (chart.chartType == Chart.HLCO) {
					o2 = getObj(chart.hilowCol.open, recNo);
					o3 = getObj(chart.hilowCol.close, recNo);
				} else {
					// HILOW has no open or close column, so both take the sentinel and count as
					// empty in isEmptyHLCO.
					o2 = o3 = NOTUSE_HLCO_COL;
				}

				// hi,low,open,close が全て null か pseudoNull の場合は、
				// これは グラフに渡さない
				if (isEmptyHLCO(o0, o1, o2, o3)) {
					return null;
				}

				return new HiLowData(IOUtil2.getValue(o0),
										IOUtil2.getValue(o1),
										IOUtil2.getValue(o2),
										IOUtil2.getValue(o3));
			case Chart.SURFACE:
			case Chart.BUBBLE:
			case Chart.POLAR:
				return new Coordinate(getD(0, recNo), getD(1, recNo),
										(!chart.bcoordCol[2]) ? 0 : getD(2, recNo));
			case Chart.GANTT:
				double hi = getV(chart.hilowCol.hi, recNo);
				double low = getV(chart.hilowCol.low, recNo);
				// Only missing hi or low data drops a Gantt bar; open and close may use the
				// -Double.MAX_VALUE fill from getV.
				if ((this.isNullHiLow(recNo))) {
					return null;
				}
				double open = getV(chart.hilowCol.open, recNo);
				return new HiLowData(hi,
										low,
										open,
										getV(chart.hilowCol.close, recNo));
			default:
				return getObj(chart.valueCol, recNo);

		}
	}

	private boolean isEmptyHLCO(Object o0, Object o1, Object o2, Object o3) {
		if (o0 == null || o0 == NOTUSE_HLCO_COL) {
			if (o1 == null || o1 == NOTUSE_HLCO_COL) {
				if (o2 == null || o2 == NOTUSE_HLCO_COL) {
					if (o3 == null || o3 == NOTUSE_HLCO_COL) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public final boolean isPieOthersSector() {
		return pieOthersSum > 0;
	}

	public final double getPieOthersSum() {
		return this.pieOthersSum;
	}

	public final void setPieOthersSum(double sum) {
		this.pieOthersSum = sum;
	}

	/**
	 * Infinite or NaN values are reported as 0 so they cannot distort the plot.
	 */
	public final double getValue() {
		double v = IOUtil2.getValue(element);
		if ((v == Double.NEGATIVE_INFINITY) || (v == Double.POSITIVE_INFINITY) || Double.isNaN(v)) {
			v = 0;
		}
		return v;
	}

	public double getValue(int type) {
		if (maxValue == null) {
			computeBoxData();
		}
		double v;

		if (type == VALMAX) {
			v = IOUtil2.getValue(maxValue);
		} else if (type == VALMIN) {
			v = IOUtil2.getValue(minValue);
		} else if (type == VAL25) {
			v = IOUtil2.getValue(quartValue);
		} else if (type == VAL75) {
			v = IOUtil2.getValue(threeQuartValue);
		} else if (type == VAL50) {
			v = IOUtil2.getValue(halfValue);
		} else {
			v = IOUtil2.getValue(element);
		}
		if ((v == Double.NEGATIVE_INFINITY) || (v == Double.POSITIVE_INFINITY) || Double.isNaN(v)) {
			v = 0;
		}
		return v;
	}

	/**
	 * Returns null when there are no outliers, because computeBoxData leaves only outliers in
	 * dataList.
	 */
	public double[] getOutiler() {
		if (threeQuartValue == null) {
			computeBoxData();
		}
		if (this.dataList.size() == 0) {
			return null;
		}

		double[] outiler = new double[this.dataList.size()];
		for (int i = 0; i < this.dataList.size(); i++) {
			outiler[i] = IOUtil2.getValue(this.dataList.elementAt(i));
		}
		return outiler;
	}

	private void computeBoxData() {
		if (this.dataList.size() == 0) {
			return;
		}
		ICompareObject obj[];
		int nRow = this.dataList.size();
		obj = new ICompareObject[nRow];

		for (int i = 0; i < nRow; i++) {
			Object obj2 = this.dataList.elementAt(i);
			// Values of any other type leave a null slot in the array handed to the sort.
			if (obj2 instanceof Number) {
				obj[i] = new NumberCompare((Number) obj2);
			} else if (obj2 instanceof Date) {
				obj[i] = new NumberCompare(Long.valueOf(((Date) obj2).getTime()));
			} else if (obj2 instanceof Boolean) {
				obj[i] = new BooleanCompare((Boolean) obj2);
			}
		}

		// ソート
		Object[] newList;
		// The steps below treat index 0 as the smallest value.
		newList = SortObject.sort(obj, true);

		if (nRow > 1) {
			for (int i = 1; i < 4; i++) {
				double ratio = 0.25 * i;
				double gap = nRow - 1;
				gap = 1 / gap;
				// lowIndex is floor(ratio*(nRow-1)) and val interpolates linearly between it and
				// the next entry. For 10,20,30,40 (gap 1/3) this gives Q1 = 0.25*10+0.75*20 =
				// 17.5, median 25 and Q3 32.5.
				int lowIndex = (int) Math.floor(ratio / gap);

				double val = ((ratio - lowIndex * gap) * IOUtil2.getValue(newList[lowIndex + 1])
						+ (((lowIndex + 1) * gap - ratio) * IOUtil2.getValue(newList[lowIndex]))) / gap;

				if (i == 1) {
					quartValue = val;
				} else if (i == 2) {
					halfValue = val;
					// The median also becomes element, so getValue() returns it.
					element = val;
				} else if (i == 3) {
					threeQuartValue = val;
				}
			}
		} else {
			// A single sample is every quartile; element is left as it was.
			quartValue = halfValue = threeQuartValue = newList[0];
		}
		dataList.removeAllElements();
		// Tukey fences at 1.5 times the interquartile range; in the example above range is 22.5,
		// giving fences -5 and 55, so there are no outliers and the whiskers are 10 and 40.
		double range = 1.5 * (IOUtil2.getValue(threeQuartValue) - IOUtil2.getValue(quartValue));
		int i;
		// Low outliers are added from the bottom up, and minValue becomes the first value inside
		// the fence.
		for (i = 0; i < newList.length; i++) {
			if (IOUtil2.getValue(newList[i]) < IOUtil2.getValue(quartValue) - range) {
				dataList.addElement(newList[i]);
			} else {
				break;
			}
		}
		// When every value is a low outlier, i is clamped to the last index.
		if (i > newList.length - 1) {
			i = newList.length - 1;
		}
		minValue = newList[i];
		// High outliers are added from the top down, and maxValue becomes the first value inside
		// the fence.
		for (i = nRow - 1; i >= 0; i--) {
			if (IOUtil2.getValue(newList[i]) > IOUtil2.getValue(threeQuartValue) + range) {
				dataList.addElement(newList[i]);
			} else {
				break;
			}
		}
		if (i >= 0) {
			maxValue = newList[i];
		}

		// Every value exceeded the upper fence, so the largest value is taken as the maximum.
		if (maxValue == null) {
			maxValue = newList[nRow - 1];
		}
	}


}
