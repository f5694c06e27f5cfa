package sellerio.reportdesigner.util;

/**
 * The aggregations of report columns: AGGR[i] is the formula function of aggregation code i.
 */
public interface IAggregateConstants {

	/**
	 * The codes are array indices: 0 is none, 1 sum, 12 median. Add new ones only at the end.
	 */
	public static final String[] AGGR = { "none", "sum", "max", "min", "count", "average", "first",
			"last", "sumsquare", "variance", "stddev", "countdistinct", "median" };
}
