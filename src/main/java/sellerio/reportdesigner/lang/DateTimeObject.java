/*
 * Builds date and time formula expressions as text and records whether each one yields DATE, TIME
 * or TIMESTAMP. Literals come from strings, string expressions or java.util.Date values, and the
 * constructor infers their type from the characters in the formula. Column reads, current-time
 * calls and date arithmetic go through the ObjectBasic builders, which carry or merge the
 * operands' types. Part extraction and printing return NumericObject or StringObject expressions
 * instead.
 */
package sellerio.reportdesigner.lang;

import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Date;

import sellerio.reportdesigner.util.IAggregateConstants;
import sellerio.util.IFunctionConstants;

public class DateTimeObject extends ObjectBasic implements IObject , IFunctionConstants  {
	
	private String formula = null;
	private int sqlType = Types.TIMESTAMP;
	
	public DateTimeObject(String date) {
		formula = DECL[6]+"("+date+")";
		// '/' marks a date part, ':' a time part
		boolean isDate = (formula.indexOf( '/' ) >= 0);
		boolean isTime = (formula.indexOf( ':' ) >= 0);
		// The test runs on the whole formula text, including the DECL[6] wrapper. A slash without
		// a colon gives DATE, a colon without a slash gives TIME, and both or neither fall back to
		// TIMESTAMP.
		if( isDate && ! isTime )
			sqlType = Types.DATE;
		else
			if( isTime && ! isDate )
				sqlType = Types.TIME;
			else
				sqlType = Types.TIMESTAMP;
		return;
	}

	/**
	 * Applies the same inference, but to the formula text of the given string expression.
	 */
	public DateTimeObject(StringObject date) {
		formula = DECL[6]+"("+date.getFormula()+")";
		boolean isDate = (formula.indexOf( '/' ) >= 0);
		boolean isTime = (formula.indexOf( ':' ) >= 0);
		if( isDate && ! isTime )
			sqlType = Types.DATE;
		else
			if( isTime && ! isDate )
				sqlType = Types.TIME;
			else
				sqlType = Types.TIMESTAMP;
		return;
	}

	/**
	 * Converts the Date to text with convertDate and reuses the string constructor. The slash and
	 * colon test then yields DATE for java.sql.Date, TIME for java.sql.Time and TIMESTAMP
	 * otherwise.
	 */
	public DateTimeObject(Date date) {
		this(convertDate(date)); 
	}
	
	protected DateTimeObject(String formula, int sqlType) {
		this.formula = formula;
		this.sqlType = sqlType;
		return;
	}


	public String getFormula() {
		return this.formula;
	}

	public int getSQLType() {
		return this.sqlType;
	}
	
	public static DateTimeObject getColumnValue(int colInfoIndex) {
		return getColumnValue(colInfoIndex, Types.TIMESTAMP);
	}

	public static DateTimeObject getColumnValue(int colInfoIndex, int sqlType) {
		return getColumnValue(new NumericObject(colInfoIndex),sqlType);
	}

	public static DateTimeObject getColumnValue(NumericObject colInfoIndex, int sqlType) {
		return buildDATECOL(DECL[2], colInfoIndex, sqlType);
	}

	/**
	 * Overload choice matters here. A short second argument is treated as an aggregation index,
	 * while an int is treated as an SQL type. For example, getColumnValue(2, Types.DATE) reads a
	 * DATE column with no aggregation.
	 */
	public static DateTimeObject getColumnValue(int colInfoIndex, short aggregation) {
		return getColumnValue(new NumericObject(colInfoIndex),aggregation,Types.TIMESTAMP);
	}

	public static DateTimeObject getColumnValue(int colInfoIndex, short aggregation, int sqlType) {
		return getColumnValue(new NumericObject(colInfoIndex),aggregation, sqlType);
	}

	public static DateTimeObject getColumnValue(NumericObject colInfoIndex, short aggregation, int sqlType) {
		return buildDATECOL(DECL[2], colInfoIndex, IAggregateConstants.AGGR[aggregation], sqlType);
	}

	public static DateTimeObject getCurrentDateTime() {
		return buildDATE(DATE_FUNC[0], Types.TIMESTAMP);
	}

	public static DateTimeObject getCurrentDate() {
		return buildDATE(DATE_FUNC[1], Types.DATE);
	}

	public static DateTimeObject getCurrentTime() {
		return buildDATE(DATE_FUNC[2], Types.TIME);
	}

	/**
	 * The result keeps the SQL type of date. calendarField indexes CALENDAR_CONST, and that
	 * entry's text goes between the two operands.
	 */
	public static DateTimeObject add(DateTimeObject date, short calendarField, NumericObject amt) {
		return buildDATE(DATE_FUNC[3], date, CALENDAR_CONST[calendarField],amt);
	}

	public static DateTimeObject roll(DateTimeObject date, short calendarField, NumericObject amt) {
		return buildDATE(DATE_FUNC[4], date, CALENDAR_CONST[calendarField],amt);
	}

	public static NumericObject getDateTime(DateTimeObject date, short calendarField) {
		return buildNUM(NUM_FUNC[38], date, CALENDAR_CONST[calendarField]);
	}

	public static NumericObject getDayDifference(DateTimeObject date1,DateTimeObject date2) {
		return buildNUM(NUM_FUNC[39], date1, date2);
	}

	public static StringObject getDayOfWeek(DateTimeObject date) {
		return buildSTR(STR_FUNC[11], date);
	}

	public static StringObject getMonth(DateTimeObject date) {
		return buildSTR(STR_FUNC[12], date);
	}

	public static StringObject getAmPm(DateTimeObject date) {
		return buildSTR(STR_FUNC[13], date);
	}

	public static StringObject getERA(DateTimeObject date) {
		return buildSTR(STR_FUNC[14], date);
	}

	public static StringObject printDateTime(DateTimeObject date) {
		return buildSTR(STR_FUNC[15], date);
	}

	public static StringObject printDateTime(DateTimeObject date, StringObject pattern) {
		return buildSTR(STR_FUNC[15], date, pattern);
	}

	public static StringObject printTime(DateTimeObject date) {
		return buildSTR(STR_FUNC[16], date);
	}

	public static StringObject printTime(DateTimeObject date, StringObject pattern) {
		return buildSTR(STR_FUNC[16], date, pattern);
	}

	public static StringObject printDate(DateTimeObject date) {
		return buildSTR(STR_FUNC[17], date);
	}

	public static StringObject printDate(DateTimeObject date, StringObject pattern) {
		return buildSTR(STR_FUNC[17], date ,pattern);
	}

	private static String convertDate(Date date) {
		// The Calendar uses the default time zone, and fields are not zero-padded, so a time of
		// 9:05:07 becomes 9:5:7.
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		String str = "";
		// Time values get no date part. The month is Calendar.MONTH plus one because Calendar
		// months start at zero.
		if( !(date instanceof Time) ) {
			str = ((cal.get(Calendar.MONTH)+1)+"/"+cal.get(Calendar.DAY_OF_MONTH)+"/"+cal.get(Calendar.YEAR));
			if( date instanceof java.sql.Date )
				return str;
			str += " ";
		}
		str += (cal.get(Calendar.HOUR_OF_DAY)+":"+cal.get(Calendar.MINUTE)+":"+cal.get(Calendar.SECOND));
		// Only a Timestamp gets milliseconds, added as a fourth colon-separated field; a plain
		// java.util.Date gets a date and time with no milliseconds.
		if( date instanceof Timestamp )
			str += (":"+cal.get(Calendar.MILLISECOND));
		return str;
	}

}// end of class
