package sellerio.ChartAPI;

import sellerio.chart.Chart;
import sellerio.util.IColumnMap;

/**
 * Maps the data columns to the parts of a chart. Each field holds the index of the data column
 * for that part, or -1 for none. As an IColumnMap its slots are, in order: category, series,
 * sumBy, value, subvalue, xvalue, yvalue, zvalue, high, low, open, close, subseries.
 */
public class ColInfo implements IColumnMap {

	/**
	 * -1 in any field leaves that part unmapped, and getColumn hands the -1 on as it is.
	 */
	public int category = -1, series = -1, sumBy = -1, value = -1, subvalue = -1;
	public int xvalue = -1, yvalue = -1, zvalue = -1;
	public int high = -1, low = -1, open = -1, close = -1;
	public int subseries = -1;

	/**
	 * The places of the category, series and sumBy columns in the chart's data map, or -1; set
	 * when the ColInfo is read from a chart.
	 */
	int categoryDim = -1, seriesDim = -1, sumByDim = -1;

	public ColInfo() {
	}

	/**
	 * @param series the series column
	 * @param category the category column
	 * @param sumBy the sumBy column
	 * @param value the value column
	 */
	public ColInfo(int series, int category, int sumBy, int value) {
		// The arguments come series first, then category, which is not the slot order of
		// getColumn.
		this.series = series;
		this.category = category;
		this.sumBy = sumBy;
		this.value = value;
	}

	/**
	 * Reads the column mapping of a chart.
	 */
	public ColInfo(Chart chart) {
		int[] map = chart.mDataMap;
		// the one dimension of a scatter, bubble, surface or polar chart is its series
		boolean coordinate = Chart.isCoordinateType(chart.getChartType());
		category = coordinate ? -1 : chart.getCategoryIndex();
		series = coordinate ? chart.getCategoryIndex() : chart.getSeriesIndex();
		sumBy = chart.getSumByIndex();
		// Counting down leaves each *Dim at the lowest dimension that holds its column. A column
		// of -1 matches no dimension, so that *Dim stays -1.
		for (int d = chart.dataDim - 1; d >= 0; d--) {
			if (map[d] == category) categoryDim = d;
			if (map[d] == series) seriesDim = d;
			if (map[d] == sumBy) sumByDim = d;
		}
		value = chart.valueCol;
		subvalue = chart.subvalueCol;
		if (chart.coordCol != null) {
			xvalue = chart.coordCol[0];
			yvalue = chart.coordCol[1];
			// zvalue is read only when the array has a third entry; otherwise it stays -1.
			if (chart.coordCol.length > 2) zvalue = chart.coordCol[2];
		}
		if (chart.hilowCol != null) {
			high = chart.hilowCol.hi;
			low = chart.hilowCol.low;
			open = chart.hilowCol.open;
			close = chart.hilowCol.close;
		}
	}

	public int getColumn(int i) {
		switch (i) {
		case 0: return category;
		case 1: return series;
		case 2: return sumBy;
		case 3: return value;
		case 4: return subvalue;
		case 5: return xvalue;
		case 6: return yvalue;
		case 7: return zvalue;
		case 8: return high;
		case 9: return low;
		case 10: return open;
		case 11: return close;
		case 12: return subseries;
		// Only slots 0 to 12 exist, in the order given in the class comment.
		default: throw new IllegalArgumentException("Invalid column map index :" + i);
		}
	}

	/**
	 * Maps the chart's data onto these columns. The high/low, HLCO and Gantt charts (types 9, 10
	 * and 18) take high, low, close and open in place of sumBy, value and the coordinates.
	 */
	public void setDataColumn(Chart chart) {
		int type = chart.getChartType();
		// These types carry high, low, close and open in the value, x, y and z slots of
		// Chart.setDataColumn. sumBy is passed as -1, so for them it is never mapped.
		if (type == 9 || type == 18 || type == 10)
			chart.setDataColumn(series, category, -1, high, low, close, open, subvalue, subseries);
		else
			chart.setDataColumn(series, category, sumBy, value, xvalue, yvalue, zvalue, subvalue, subseries);
	}
}
