package sellerio.util;

/**
 * Names used by the report formula language: the calendar fields, and the functions that the
 * formula editor offers (each as the text it inserts).
 */
public interface IFunctionConstants {

	/** Calendar field names; the index of a name is its java.util.Calendar field number. */
	public static final String[] CALENDAR_CONST = { "ERA", "YEAR", "MONTH", "WEEK_OF_YEAR",
			"WEEK_OF_MONTH", "DATE", "DAY_OF_YEAR", "DAY_OF_WEEK", "DAY_OF_WEEK_IN_MONTH", "AM_PM",
			"HOUR", "HOUR_OF_DAY", "MINUTE", "SECOND", "MILLISECOND", "ZONE_OFFSET", "DST_OFFSET" };

	/** Numeric functions. */
	public static final String[] NEW_NUM_NAME = { "abs( )", "acos( )", "asin( )", "atan( )",
			"atan2( )", "ceil( )", "cos( )", "e( )", "exp( )", "factorial( )", "floor( )", "log( )",
			"mod( )", "pi( )", "pow( )", "random( )", "rint( )", "sin( )", "sqrt( )", "tan( )",
			"toDegrees( )", "toRadians( )", "toString( )", "toNumeric( )" };

	/** String functions. */
	public static final String[] NEW_STR_NAME = { "indexOf( )", "insert( )", "lastIndexOf( )",
			"replace( )", "setMaxLength( )", "strcat( )", "strcmp( )", "strcmpIgnoreCase( )",
			"strlen( )", "substring( )", "toLowerCase( )", "toUpperCase( )", "trim( )" };

	/** Date functions. */
	public static final String[] NEW_DATE_NAME = { "addTime( )", "currentDate( )",
			"currentDateTime( )", "currentTime( )", "getAmPm( )", "getDateTime( )",
			"getDayDifference( )", "getDayOfWeek( )", "getEra( )", "getMonth( )", "getWeekOfYear( )",
			"printDate( )", "printDateTime( )", "printTime( )", "rollTime( )", "toDate( )" };

	/** Functions of the table's data: aggregations and row positions. */
	public static final String[] TD_FUNC_NAME = { "average( )", "count( )", "countdistinct( )",
			"first( )", "last( )", "max( )", "median( )", "min( )", "stddev( )", "sum( )",
			"sumsquare( )", "variance( )", "getAllRowData( )", "getChildCount( )",
			"getColumnCount( )", "getGroupIndex( )", "getHeader( )", "getRowIndex( )",
			"getRowIndexOfCurrentTable( )", "getSiblingCount( )", "getTotalRowIndex( )",
			"getTotalRowIndexOfCurrentTable( )" };

	/** Other functions: logic, conditions, pages. */
	public static final String[] OTHER_FUNC_NAME = { "and( )", "or( )", "not( )", "nand( )",
			"nor( )", "xor( )", "xnor( )", "within( )", "equals( )", "greaterThan( )",
			"greaterThanEqualTo( )", "lessThan( )", "lessThanEqualTo( )", "ifElse( )",
			"getPage( )", "getTotalPages( )", "getTotalSections( )" };
}
