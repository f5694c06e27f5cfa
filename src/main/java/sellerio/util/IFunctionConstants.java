package sellerio.util;

/**
 * Names used by the report formula languages: the calendar fields; the declarations and the
 * functions of the formula texts that the formula objects of sellerio.reportdesigner.lang build
 * and FormulaParser computes (each function's index is its code there); and the functions that the
 * formula editor offers (each as the text it inserts).
 */
public interface IFunctionConstants {

	/**
	 * Declarations: the value of a column by its index (numeric, string, date, boolean, binary:
	 * 0 to 3 and 8) and literal values (number, string, date, boolean: 4 to 7).
	 */
	public static final String[] DECL = { "NUMCOL", "STRCOL", "DATECOL", "BOOLCOL", "NUM", "STR", "DATE",
			"BOOL", "BINCOL" };

	/** Functions that give a number. */
	public static final String[] NUM_FUNC = { "add", "subtract", "multiply", "divide", "mod",
			"IEEERemainder", "acos", "cos", "asin", "sin", "atan", "atan2", "tan", "ceil", "exp", "floor",
			"log", "toDegrees", "toRadians", "pow", "random", "rint", "sqrt", "abs", "max", "min", "pi", "e",
			"count", "sumSquare", "average", "variance", "standardDeviation", "factorial", "strlen",
			"lastIndexOf", "indexOf", "toNumeric", "getDateTime", "getDayDifference", "ifElse" };

	/** Functions that give a string. */
	public static final String[] STR_FUNC = { "toUpperCase", "toLowerCase", "setMaxLength", "substring",
			"strcat", "replace", "insert", "getPage", "getTotalPages", "getTotalSections", "toString",
			"getDayOfWeek", "getMonth", "getAmPm", "getEra", "printDateTime", "printTime", "printDate",
			"ifElse" };

	/** Functions that give a date. */
	public static final String[] DATE_FUNC = { "getCurrentDateTime", "getCurrentDate", "getCurrentTime",
			"addTime", "rollTime", "ifElse", "toDate" };

	/** Functions that give a boolean. */
	public static final String[] BOOL_FUNC = { "within", "greaterThanEqualTo", "lessThanEqualTo", "equals",
			"greaterThan", "lessThan", "not", "xnor", "xor", "nand", "nor", "and", "or", "ifElse" };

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
