package sellerio.queryproc;

import java.sql.Types;
import java.util.Date;

/**
 * Aggregates the values of one column over the rows of a leaf of the grouping tree. Null values
 * are left out.
 */
public abstract class Aggregator {
	/**
	 * A name's index is its operator number, the same codes IAggregatorFactory and getResultType
	 * use, so the order must not change.
	 */
	static final String[] NAMES = { "COUNT", "MAX", "MIN", "SUM", "AVG", "FIRST", "LAST", "SUMSQUARE",
			"VARIANCE", "STDDEV", "COUNTDISTINCT" };

	/** @return the name of operator op, used to name the output column */
	public static String getName(int op) {
		// An op outside 0 to 10 throws ArrayIndexOutOfBoundsException.
		return NAMES[op];
	}

	/**
	 * @return the java.sql.Types type of the result of operator op on a column of type sqlType:
	 *         an integer for the counts, the column type for maximum, minimum, first and last, a
	 *         BIGINT for the sum of integers, a double for the rest
	 */
	public static int getResultType(int op, int sqlType) {
		switch (op) {
		case 0:
		case 10:
			return Types.INTEGER;
		case 1:
		case 2:
		case 5:
		case 6:
			return sqlType;
		case 3:
			// This matches AggrSum: SUM over INTEGER is BIGINT, and over DECIMAL it is DOUBLE.
			return isIntegral(sqlType) ? Types.BIGINT : Types.DOUBLE;
		default:
			// Average, sum of squares, variance and standard deviation (4, 7, 8, 9) give doubles.
			return Types.DOUBLE;
		}
	}

	static boolean isIntegral(int sqlType) {
		// NUMERIC and DECIMAL do not count as integral, even without a scale.
		return sqlType == Types.TINYINT || sqlType == Types.SMALLINT || sqlType == Types.INTEGER
				|| sqlType == Types.BIGINT;
	}

	/** The value as a number: a date counts its milliseconds. */
	static double toDouble(Object value) {
		// java.sql.Date and Timestamp are Dates too; any other value must be a Number or the cast
		// fails.
		if (value instanceof Date)
			return ((Date) value).getTime();
		return ((Number) value).doubleValue();
	}

	/** Adds the value of the column in one more row. */
	public abstract void add(Object value);

	/** @return the aggregate of the values added, or null when none was */
	public abstract Object getResult();
}
