/*
 * Evaluates prefix-style formulas of the form NAME(arg, ...) against a report table and returns a
 * value whose kind is chosen by an SQL type code. The parse entry points store the current row and
 * the optional pre-aggregated column lists, then parseExp sends the text to parseBoolean,
 * parseDouble, parseString, parseDate or parseBinary. Each of these splits off the name before the
 * first '(' and looks it up in the declaration table first, then in its own function table. It
 * then recurses into the arguments that getParam splits out. Declarations read column data, cells,
 * literals and query parameters through getValue and getQueryParameter. Because row, preAggCol and
 * resultCol are overwritten on every parse call, one instance evaluates one formula at a time.
 */
package sellerio.reportdesigner.report;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import sellerio.common.util.IQueryFileInfo;
import sellerio.common.util.IQueryInParam;
import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.QbUtil;
import sellerio.reportdesigner.ReportElements.ReportCell;
import sellerio.reportdesigner.ReportElements.ReportElement;
import sellerio.reportdesigner.ReportElements.ReportImage;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.ReportElements.ReportTreeTable;
import sellerio.reportdesigner.util.IAggregateConstants;
import sellerio.reportdesigner.util.NumericFormat;
import sellerio.reportdesigner.util.internal.FormatUtil;
import sellerio.reportdesigner.util.internal.ReportUtil;
import sellerio.util.IFunctionConstants;

/**
 * Implements IFunctionConstants so that its name tables are in scope; a name's position in one of
 * those tables is the short key that each parse method switches on.
 */
public class FormulaParser implements IFunctionConstants
{
	
	private static final Logger LOGGER = Logger.getLogger(FormulaParser.class.getName());
	
	/**
	 * A negative row means there is no current row, so column references without an aggregation
	 * are computed over the whole column.
	 */
	int row=-1;
	ReportTable table;
	/**
	 * Holds int[] pairs of {column index, aggregation code}; resultCol holds the matching result
	 * at the same position, either a final value or a Vector of values that still has to be
	 * aggregated.
	 */
	protected Vector			preAggCol;
	protected Vector			resultCol;
	protected Report report;
	private Locale locale;
	private TimeZone timeZone;
	
	/**
	 * The four page and section counters default to 1 and are read only by the page-number string
	 * functions.
	 */
	private int page = 1;
	private int section = 1;
	private int totalPages = 1;
	private int totalSections = 1;
	
	/**
	 * Uses 1 for the page, the section and both totals.
	 */
	public FormulaParser(ReportTable table, Report r)
	{		
		this(table,1,1,1,1,r);
	}
	
	public FormulaParser(ReportTable table, int page, int section, int totalPages, int totalSections, Report r)
	{
		this.table = table;
		// With a null report, locale and time zone stay null and the calendar and format helpers
		// fall back to JVM defaults.
		if (r != null) {
			this.locale = r.getLocale();
			this.timeZone = r.getTimeZone();
		}
		this.page = page;
		this.section = section;
		this.totalPages = totalPages;
		this.totalSections = totalSections;
		report = r;
	}
		
	/**
	 * Evaluates with row -1 and no pre-aggregated data, then formats the result for the mapped
	 * data type using the report's locale and zone.
	 */
	public String parse(String exp, int sqlType) throws Exception
	{
		return FormatUtil.createFormat(DataType.mapType(sqlType), locale, timeZone).format(parse(exp, sqlType, -1));
	}
	
	public Object parse(String exp, int sqlType, int row) throws Exception
	{
		return parse(exp,sqlType,row,null,null);
	}
	
	/**
	 * The state is stored before evaluation because every nested call reads this.row and the
	 * pre-aggregated lists from the fields.
	 */
	public Object parse(String exp, int sqlType, int row, Vector preAggCol, Vector resultCol) throws Exception
	{
		this.preAggCol = preAggCol;
		this.resultCol = resultCol;
		int dataType = DataType.mapType(sqlType);
		this.row = row;
		return parseExp(exp,dataType);			
	}
	
	private Object parseExp(String exp, int dataType) throws Exception
	{
		try
		{			
			switch (dataType)
			{
				case 0:
					return parseBoolean(exp);
				case 1:
					// The double is truncated toward zero, so a formula giving 2.9 yields 2; the
					// int codes below behave the same way.
					return (long)parseDouble(exp);
				case 2:
				case 11:
				case 12:
					return (int)parseDouble(exp);
				case 3:
				case 4:
				case 5:
				case 13:
					return parseDouble(exp);
				case 8:
					// The parsed instant is rebuilt into a java.sql.Date (or Time or Timestamp
					// below) from calendar fields in the default zone.
					return newDate(parseDate(exp));
				case 9:
					return newTime(parseDate(exp));
				case 10:
					return newTimestamp(parseDate(exp));							
				case 15:
					// binary data: only images are copied, anything else is read as text
					Object bindata = parseBinary(exp);
					if( bindata != null && bindata instanceof ReportImage) {
						ReportImage image = new ReportImage();
						image.copy((ReportImage)bindata);
						return image;
					}
				default:
					return parseString(exp);							
			}	
		}
		catch(Exception ex)
		{
			// Any failure returns the raw text instead of throwing, with one pair of outer quotes
			// removed, so "abc" with quotes becomes abc; callers cannot tell an error from a
			// string result.
			LOGGER.log(Level.FINEST, "Cannot parse formula", ex);
			String tmpEXP = exp.trim();
			if(tmpEXP.startsWith("\"") && tmpEXP.endsWith("\""))
				return tmpEXP.substring(1,tmpEXP.length()-1);
			return exp;
		}
	}
	
	/**
	 * The key is the expression's index in DECL, and exp is the text inside the outer parentheses.
	 */
	private Object parseDeclaration(short key, String exp) throws Exception
	{		
		LOGGER.finest("Expression: " + exp);
		String[] param;
		switch(key)
		{
			case 0:
			case 1:
			case 2:
			case 3:
			case 8: 
				// column value by index, optionally aggregated
				param = getParam(exp);
				if(param.length < 2)
					return getValue(row, (int)parseDouble(param[0]));
				else
					return getValue(row, (int)parseDouble(param[0]), parseAggregation(param[1]));
			case 4:
				// Key 4 is a numeric literal and is parsed directly, with surrounding spaces
				// trimmed.
				return Double.valueOf(exp.trim());
			case 5:
				// Key 5 takes the text between the first and last double quote and turns \" into a
				// quote, so "a\"b" yields a"b.
				int sIdx = exp.indexOf('"');
				int eIdx = exp.lastIndexOf('"');
				return QbUtil.replace(exp.substring(sIdx+1,eIdx),"\\\"","\"");
			case 6:
				String str ;
				try
				{
					// The argument of key 6 may itself be a string formula; if it cannot be
					// evaluated, the literal text is used for createDateTime.
					str = parseString(exp);
				}
				catch(Exception ex)
				{
				  LOGGER.log(Level.FINEST, "Cannot parse string", ex);
					str =  exp;
				}
				return createDateTime(str);
			case 7:
				// Any text other than true (case-insensitive) gives false.
				return exp.trim().equalsIgnoreCase("true");
			case 9:
				// value by column or cell id
				param = getParam(exp);
				if(param.length < 2)
					return getValue(row, parseString(param[0]));
				else
					return getValue(row, parseString(param[0]), parseAggregation(param[1]));
			case 11:
				// query parameter by index
				param = getParam(exp);
				// getParam always returns at least one element, so this branch is taken whenever
				// key 11 is matched; keys without a case return null.
				if(param.length > 0)
					return getQueryParameter((int)parseDouble(param[0]));
			default:
				return null;
		}
	}
	
	/**
	 * Reads the text of DATE(...) and of a date, time or timestamp constant in a formula.
	 */
	static Object createDateTime(String str) throws Exception
	{
		// Splits on '/', space and ':' and picks the form by token count. Six tokens read as
		// month, day, year, hour, minute, second give a Timestamp, and a seventh token goes into
		// the nanosecond argument. Otherwise the text gives a Time when it contains ':' and a Date
		// when it does not. The deprecated constructors take the year minus 1900 and a zero-based
		// month, which explains the offsets.
		int time[] = getTime(str);
		if(time.length == 6)
			return new Timestamp(time[2]-1900, time[0]-1, time[1], time[3], time[4], time[5], 0);
		else if(time.length == 7)
			return new Timestamp(time[2]-1900, time[0]-1, time[1], time[3], time[4], time[5], time[6]);
		else if(str.indexOf(':')>=0)				
			return new Time(time[0], time[1], time[2]);
		else
			return new Date(time[2]-1900, time[0]-1, time[1]);
	}
	
	private static int[] getTime(String exp) throws Exception
	{
		// A token that is not an integer throws NumberFormatException, which reaches parseExp's
		// fallback.
		StringTokenizer st = new StringTokenizer(exp,"/ :");
		int[] val = new int[st.countTokens()];
		for(int i=0; i<val.length; i++)
			val[i] = Integer.parseInt(st.nextToken().trim());
		return val;
	}
	
	private boolean parseBoolean(String exp) throws Exception
	{
		LOGGER.finest("Expression: " + exp);
		String[] param;
		short key;
		int sIdx = exp.indexOf('('), eIdx;
		// Text without parentheses is a boolean literal.
		if(sIdx == -1)					
			return exp.trim().equalsIgnoreCase("true");
		else
		{					
			// The last ')' is used so that nested calls stay inside the argument text; anything
			// after it is dropped.
			eIdx = exp.lastIndexOf(')');
			String prefix = exp.substring(0,sIdx).trim();
			exp = exp.substring(sIdx+1,eIdx);
			
			// A matched declaration must produce a Boolean, otherwise the cast throws and parseExp
			// falls back to the raw text.
			key  = getDeclaration(prefix);
			if(key >= 0)
				return (((Boolean)parseDeclaration(key,exp))).booleanValue();
			
			key = getBooleanFunction(prefix);
			Boolean val = null;
			switch(key)
			{
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
					param = getParam(exp);
					// Keys 0 to 5 are comparisons; the type of the first argument decides how all
					// arguments are compared, and key 0 expects a third argument to test.
					return compare(key, getType(param[0]), param);
				case 6:
					return !parseBoolean(exp);
				case 7:
					param = getParam(exp);
					boolean x = parseBoolean(param[0]);
					boolean y = parseBoolean(param[1]);
					// Key 7 is true when both arguments agree, key 8 when exactly one is true, key
					// 9 unless both are true, and key 10 when neither is true.
					return (x && y) || (!x && !y);
				case 8:
					param = getParam(exp);
					x = parseBoolean(param[0]);
					y = parseBoolean(param[1]);
					return (x && !y) || (!x && y);
				case 9:
					param = getParam(exp);
					x = parseBoolean(param[0]);
					y = parseBoolean(param[1]);
					return !x || !y;
				case 10:
					param = getParam(exp);
					x = parseBoolean(param[0]);
					y = parseBoolean(param[1]);
					return !x && !y;
				// Because && short-circuits, once val is false the remaining arguments are not
				// evaluated, and errors in them are not raised; the OR loop below stops the same
				// way once val is true.
				case 11:
					val = true;
					param = getParam(exp);
					for (String element : param) {
						val = val && parseBoolean(element);
					}
					return val;
				case 12:
					val = false;
					param = getParam(exp);
					for (String element : param) {
						val = val || parseBoolean(element);
					}
					return val;					
				case 13:
					param = getParam(exp);
					// Only the branch chosen by the first argument is evaluated.
					return parseBoolean(param[0])?parseBoolean(param[1]):parseBoolean(param[2]);
				default:
                    // An unknown name is ignored and the inner text is parsed again, so FOO(true)
                    // yields true.
                    return parseBoolean(exp);
			}
		}
		
	}		

	/**
	 * sign is the comparison key from parseBoolean; sign 0 tests whether param[2] lies in the
	 * inclusive range param[0]..param[1], for example (1, 10, 5) gives true.
	 */
	private boolean compare(short sign, short type, String[] param) throws Exception			
	{
		try
		{
			// an unmatched sign falls through to the next type's comparison
			switch(type)
			{
				case 4: // numeric
					double a = parseDouble(param[0]);
					double b = parseDouble(param[1]);
					switch(sign)
					{
						case 0:
							double c = parseDouble(param[2]);
							return c >=a && c <= b;
						case 3:
							return a == b;
						case 1:
							return a >= b;
						case 2:
							return a <= b;										
						case 4:
							return a > b;
						case 5:
							return a < b;
					}
				// The range test is inclusive, because a date equal to either bound is neither
				// before date1 nor after date2.
				case 6: // date/time
					java.util.Date date1 = parseDate(param[0]);
					java.util.Date date2 = parseDate(param[1]);
					switch(sign)
					{
						case 0:
							java.util.Date date3 = parseDate(param[2]);
							return !(date3.before(date1) || date3.after(date2));
						case 3:
							return date1.equals(date2);
						case 1:
							return (date1.after(date2) || date1.equals(date2));
						case 2:
							return (date1.before(date2) || date1.equals(date2));										
						case 4:
							return date1.after(date2);
						case 5:
							return date1.before(date2);
					}
				case 5: // string
					String str1 = parseString(param[0]);
					String str2 = parseString(param[1]);
					switch(sign)
					{
						case 0:
							String str3 = parseString(param[2]);
							// String ordering uses compareTo, so it is lexicographic by char value
							// and case-sensitive.
							return str3.compareTo(str1) >=0 && str3.compareTo(str2) <=0;
						case 3:
							return str1.equals(str2);
						case 1:
							return str1.compareTo(str2) >=0;
						case 2:
							return str1.compareTo(str2) <=0;
						case 4:
							return str1.compareTo(str2) > 0;
						case 5:
							return str1.compareTo(str2) < 0;
					}
				// Booleans only support equality; the ordering signs throw, and the catch below
				// rewraps that exception.
				case 7: // boolean
					switch(sign)
					{
						case 3:
							return parseBoolean(param[0]) == parseBoolean(param[1]);
						case 0:
						case 4:
						case 1:
						case 5:
						case 2:
							throw new Exception("Cannot compare boolean object!");

					}	
					break;
				default:
					break;
			}
		}
		catch(Exception ex)
		{
			LOGGER.log(Level.FINEST, "Compare objects must have same data type", ex);
			// Every exception from the comparison, including a parse failure in one argument, is
			// rethrown with the original stack trace as text.
			throw new Exception("Compare object must have same data type : " + IOUtil.getStackTrace(ex));
		}			
		// Reached for type codes outside 4 to 7 and for boolean comparisons that hit the break.
		throw new Exception("Unknown compare type!");
	}	

	private java.util.Date parseDate(String exp) throws Exception
	{
		LOGGER.finest("Expression: " + exp);
		String[] param;
		short key;
		int sIdx = exp.indexOf('('), eIdx;
		// Bare text cannot be a date here, so a date constant has to be written as a declaration
		// call.
		if(sIdx == -1)
			throw new Exception("FormulaParser: invalid DateTime function!");
		else
		{					
			eIdx = exp.lastIndexOf(')');
			String prefix = exp.substring(0,sIdx).trim();
			exp = exp.substring(sIdx+1,eIdx);
			
			key  = getDeclaration(prefix);
			if(key >= 0)
				return (java.util.Date)parseDeclaration(key,exp);
			
			key = getDateTimeFunction(prefix);
			switch(key)
			{
				case 0:
					// Keys 0 to 2 read the current instant; the helpers without a zone build the
					// value in the JVM default zone.
					return newTimestamp(new java.util.Date());
				case 1:
					return newDate(new java.util.Date());
				case 2:
					return newTime(new java.util.Date());
				case 3:
					param = getParam(exp);
					// Key 3 adds an amount to the calendar field named by param[1]; the amount is
					// truncated to int, and the add carries into larger fields.
					Calendar cal = createCalendar(locale, timeZone);
					cal.setTime(parseDate(param[0]));
					cal.add(parseCalendarField(param[1]),(int)parseDouble(param[2]));
					return cal.getTime();
				case 4:
					param = getParam(exp);
					cal = createCalendar(locale, timeZone);
					cal.setTime(parseDate(param[0]));
					int field = parseCalendarField(param[1]);
					int amt = (int)parseDouble(param[2]);
					// Key 4 rolls the field one unit at a time without changing larger fields; a
					// negative amount rolls down, so -3 means three roll(field, false) calls.
					boolean up = (amt > 0);
					amt = (int)Math.abs((double)amt);
					for(int i=0; i<amt; i++)
						cal.roll(field, up);
					return cal.getTime();
				case 5:
					param = getParam(exp);
					return parseBoolean(param[0])?parseDate(param[1]):
							parseDate(param[2]);
				case 6:
					param = getParam(exp);
					// Key 6 reads its argument as milliseconds since the epoch.
					return new Timestamp((long)parseDouble(param[0]));
				default:
					return parseDate(exp);
			}
		}
	}
	
	private String parseString(String exp) throws Exception
	{
		LOGGER.finest("Expression: " + exp);
		String[] param;
		short key;
		int sIdx = exp.indexOf('('), eIdx;
		if(sIdx == -1)
		{
			// Without parentheses, text between the outer quotes is unescaped; unquoted text, or
			// text with a single quote (first and last index equal), is returned unchanged.
			int qsIdx = exp.indexOf('"');
			int qeIdx = exp.lastIndexOf('"');
			if(qsIdx >= 0 && qeIdx != qsIdx)
				return QbUtil.replace(exp.substring(qsIdx+1,qeIdx),"\\\"","\"");
			
			return exp;
		}
		else
		{	
			eIdx = exp.lastIndexOf(')');
			String prefix = exp.substring(0,sIdx).trim();
			exp = exp.substring(sIdx+1,eIdx);
			
			key  = getDeclaration(prefix);
			if(key >= 0)
			{
				Object obj = parseDeclaration(key,exp);
				// A null declaration result becomes an empty string.
				if(obj== null)
					return "";
				else
					return obj.toString();
			}
			key = getStringFunction(prefix);			
			String tmp;
			switch(key)
			{
				case 0:
					return parseString(exp).toUpperCase();
				case 1:
					return parseString(exp).toLowerCase();
				case 2:
					param = getParam(exp);
					String str = parseString(param[0]);
					int val = (int)parseDouble(param[1]);
					// Key 2 keeps the first val characters, so ("abcdef", 3) gives "abc"; a
					// negative or large count returns the whole string.
					if(val >= 0)
					{
						if(str.length() > val)
							return str.substring(0,val);
						else
							return str;
					}
					else						
						return str;
				case 3:
					param = getParam(exp);
					// Key 3 is a substring from a start index, or from start to end with three
					// arguments; indices out of range throw into the caller's handling.
					if(param.length == 2)
						return parseString(param[0]).substring((int)parseDouble(param[1]));
					else						
						return parseString(param[0]).substring((int)parseDouble(param[1]),(int)parseDouble(param[2]));
				case 4:					
					param = getParam(exp);
					str = "";
					for (String element : param) {
						str += parseString(element);
					}
					return str;
				case 5:
					param = getParam(exp);
					// With three arguments every occurrence is replaced through QbUtil.replace;
					// with four, characters from param[1] up to param[2] are replaced by param[3],
					// so ("abcdef", 1, 3, "X") gives "aXdef".
					if(param.length == 3)
						return QbUtil.replace(parseString(param[0]),parseString(param[1]),parseString(param[2]));
					else					
					{
						tmp = parseString(param[0]);
						return tmp.substring(0,(int)parseDouble(param[1])) 
								+ parseString(param[3]) + tmp.substring((int)parseDouble(param[2]));
					}
				case 6:
					param = getParam(exp);
					return new StringBuffer(parseString(param[0])).insert((int)parseDouble(param[1]),parseString(param[2])).toString();
				case 7:		
					// With more than one section the section is appended, for example page 3 and
					// section 2 give "3-2".
					return (totalSections > 1)?(page+"-"+section):(page+"");
				case 8:		
					return totalPages+"";
				case 9:
					return totalSections+"";
				case 10:
					param = getParam(exp);
					NumericFormat numFormat;
					if(param.length == 1)
					{
						// A whole number drops the ".0", so 5.0 gives "5" while 5.25 stays "5.25".
						double tmpN = parseDouble(param[0]);
						if(tmpN % 1 ==0)
							return (int)tmpN + "";
						else
							return tmpN + "";
					}
					else
					{
						double tmpN = parseDouble(param[0]);
						int decPt = (int)parseDouble(param[1]);
						// A negative decimal count is clamped to 0; a false third argument
						// truncates first, so 2.567 with 2 gives floor(256.7)/100 = 2.56 before
						// NumericFormat formats it with two decimals.
						if(decPt<0)
							decPt=0;
						if(param.length>2 && decPt>0 && !parseBoolean(param[2]))
							tmpN = Math.floor(tmpN*Math.pow(10,decPt))/Math.pow(10,decPt);
						numFormat = new NumericFormat();
						numFormat.decimal = decPt;
						return numFormat.format(tmpN);
					}
				case 11:
					// Keys 11 to 14 format the date with fixed patterns for day name, month name,
					// AM/PM marker and era, in the report locale and zone.
					return getDateTimeText(locale, timeZone, "EEEEE",parseDate(exp));
				case 12:
				    return  getDateTimeText(locale, timeZone, "MMMMM",parseDate(exp));
				case 13:
				    return  getDateTimeText(locale, timeZone, "a",parseDate(exp));
				case 14:
				    return  getDateTimeText(locale, timeZone, "G",parseDate(exp));
				case 15:
					param = getParam(exp);
					// Keys 15 to 17 rebuild the value from calendar fields in the report zone; one
					// argument uses the java.sql type's toString, and a second argument is used as
					// a SimpleDateFormat pattern.
					java.util.Date value = 
						newTimestamp(parseDate(param[0]),locale, timeZone);
					if(param.length == 1)
						return value.toString();
					else
	    			    return  getDateTimeText(locale, timeZone, parseString(param[1]),
								value);
				case 16:
					param = getParam(exp);
					value = 
						newTime(parseDate(param[0]),locale, timeZone);
					if(param.length == 1)
						return value.toString();
					else
	    			    return  getDateTimeText(locale, timeZone, parseString(param[1]),
								value);				    
				case 17:
					param = getParam(exp);
					value = newDate(parseDate(param[0]),locale, timeZone);
					
					if(param.length == 1)
						return value.toString();
					else
					    return  getDateTimeText(locale, timeZone, parseString(param[1]), value);
				case 18:
					param = getParam(exp);
					return parseBoolean(param[0])?parseString(param[1]):
						parseString(param[2]);
				default:
					// An unknown name is ignored and its inner text is parsed again as a string.
					return parseString(exp);
			}
		}
	}
	
	private Object parseBinary(String exp) throws Exception
	{
		LOGGER.finest("Expression: " + exp);
		short key;
		int sIdx = exp.indexOf('('), eIdx;
		// Quoted text is returned as a String, which parseExp then passes on rather than treating
		// as an image.
		if(sIdx == -1)
		{
			int qsIdx = exp.indexOf('"');
			int qeIdx = exp.lastIndexOf('"');
			if(qsIdx >= 0 && qeIdx != qsIdx)
				return QbUtil.replace(exp.substring(qsIdx+1,qeIdx),"\\\"","\"");
			throw new Exception("FormulaParser: invalid binary function!");
		}
		else
		{	
			eIdx = exp.lastIndexOf(')');
			String prefix = exp.substring(0,sIdx).trim();
			exp = exp.substring(sIdx+1,eIdx);
			
			key  = getDeclaration(prefix);
			if(key >= 0)
			{
				return parseDeclaration(key,exp);
			}
			// An unknown function yields null, so parseExp falls through to parseString.
			return null;
		}
	}
	
	private String getDateTimeText(Locale locale, TimeZone zone, String pattern, java.util.Date date)
	{
	    SimpleDateFormat dateFormat;
	    // A null locale or zone leaves the JVM default in place; the same rule holds in
	    // createCalendar below.
	    if(locale == null)
	        dateFormat = new SimpleDateFormat(pattern);
	    else
	        dateFormat = new SimpleDateFormat(pattern, locale);
	    
	    if(zone != null)
	        dateFormat.setTimeZone(zone);
	    
	    return dateFormat.format(date);
	}
	
	private Calendar createCalendar(Locale locale, TimeZone zone){
		Calendar cal;
    	if(locale == null)
        	cal = Calendar.getInstance();
    	else
        	cal = Calendar.getInstance(locale);
		
    	if(zone != null)
        	cal.setTimeZone(zone);
		
		return cal;
	}
	
	private Timestamp newTimestamp(java.util.Date date){
		return newTimestamp(date,null,null);
	}
	
	private Timestamp newTimestamp(java.util.Date date, Locale locale, TimeZone zone){
		// The fields are read in the given zone and passed to the deprecated constructor, which
		// reads them in the JVM default zone, so the wall-clock fields are kept and the instant
		// can move when the two zones differ.
		Calendar cal = createCalendar(locale,zone);
		cal.setTime(date);
		return new Timestamp(cal.get(Calendar.YEAR)-1900,
								cal.get(Calendar.MONTH),
								cal.get(Calendar.DATE),
								cal.get(Calendar.HOUR_OF_DAY),
								cal.get(Calendar.MINUTE),
								cal.get(Calendar.SECOND),
								cal.get(Calendar.MILLISECOND));
	}
	
	private Time newTime(java.util.Date date){
		return newTime(date,null,null);
	}
	
	private Time newTime(java.util.Date date, Locale locale, TimeZone zone){
		Calendar cal = createCalendar(locale,zone);
		cal.setTime(date);
		// Only hour, minute and second are kept; milliseconds are dropped.
		return new Time(cal.get(Calendar.HOUR_OF_DAY),
						cal.get(Calendar.MINUTE),
						cal.get(Calendar.SECOND));
	}	
	
	private Date newDate(java.util.Date date){
		return newDate(date,null,null);
	}
	
	private Date newDate(java.util.Date date, Locale locale, TimeZone zone){
		Calendar cal = createCalendar(locale,zone);
		cal.setTime(date);
		// Only year, month and day are kept, so the time of day is cleared.
		return new Date(cal.get(Calendar.YEAR)-1900,cal.get(Calendar.MONTH),cal.get(Calendar.DATE));
	}
	
	private double parseDouble(String exp) throws Exception					
	{
		LOGGER.finest("Expression: " + exp);
		String[] param;
		short key;
		int sIdx = exp.indexOf('('), eIdx;
		if(sIdx == -1)
		{
			try
			{
				// Text without parentheses must be a plain number for Double.valueOf; anything
				// else becomes a generic parse exception.
				return java.lang.Double.valueOf(exp).doubleValue();
			}
			catch(NumberFormatException ex)
			{
			  LOGGER.log(Level.FINEST, "Formula parser: Invalid number", ex);
				throw new Exception("FormulaParser: invalid numeric function!");
			}
		}
		else
		{					
			eIdx = exp.lastIndexOf(')');
			String prefix = exp.substring(0,sIdx).trim();
			exp = exp.substring(sIdx+1,eIdx);
			
			key  = getDeclaration(prefix);
			if(key >= 0)
				return IOUtil2.getValue(parseDeclaration(key,exp));
			
			key = getNumericFunction(prefix);						
				double val;
				switch(key)
				{
					case 34:						
						// Keys 34 to 37 produce numbers from strings: the length, the last or
						// first index of a substring (-1 when it is absent, with an optional start
						// index), and the string parsed as a double.
						return parseString(exp).length();
					case 35:
						param = getParam(exp);
						if(param.length == 2)
	   						return parseString(param[0]).lastIndexOf(parseString(param[1]));   						
	   					else
	   						return parseString(param[0]).lastIndexOf(parseString(param[1]),(int)parseDouble(param[2]));
					case 36:
						param = getParam(exp);
						if(param.length == 2)
	   						return parseString(param[0]).indexOf(parseString(param[1]));
	   					else
	   						return parseString(param[0]).indexOf(parseString(param[1]),(int)parseDouble(param[2]));
					case 37:
						return Double.valueOf(parseString(exp));
					case 0:
						val = 0;
						param = getParam(exp);
						for (String element : param) {
							val += parseDouble(element);
						}
						return val;
					case 1:	
						// Key 1 subtracts every later argument from the first, so (10, 3, 2) gives
						// 5.
						val = 0;
						param = getParam(exp);
						for(int i=0; i<param.length; i++)
						   if(i==0)
						   	  val = parseDouble(param[0]);
						   else
						      val-=parseDouble(param[i]);						
						return val;							
					case 2:
						val = 1;
						param = getParam(exp);
						for (String element : param) {
							val *= parseDouble(element);
						}
						return val;
					case 3:
						param = getParam(exp);
						// This is double division, so dividing by zero gives Infinity or NaN
						// instead of throwing.
						return parseDouble(param[0])/parseDouble(param[1]);
					case 4:
						param = getParam(exp);
						// % keeps the dividend's sign, while IEEEremainder rounds the quotient to
						// nearest, so (5, 3) gives 2 here and -1 below.
						return parseDouble(param[0])%parseDouble(param[1]);
					case 5:
						param = getParam(exp);
						return Math.IEEEremainder(parseDouble(param[0]),parseDouble(param[1]));
					case 6:
						return Math.acos(parseDouble(exp));
					case 7:
						return Math.cos(parseDouble(exp));
					case 8:
						return Math.asin(parseDouble(exp));
					case 9:
						return Math.sin(parseDouble(exp));
					case 10:
						return Math.atan(parseDouble(exp));
					case 11:
						param = getParam(exp);
						return Math.atan2(parseDouble(param[0]),parseDouble(param[1]));
					case 12:
						return Math.tan(parseDouble(exp));
					case 13:
						return Math.ceil(parseDouble(exp));
					case 14:
						return Math.exp(parseDouble(exp));
					case 15:
						return Math.floor(parseDouble(exp));
					case 16:
						return Math.log(parseDouble(exp));
					case 17:
						// Key 17 converts radians to degrees and key 18 converts degrees to
						// radians.
						return parseDouble(exp)*180/Math.PI;
					case 18:
						return parseDouble(exp)*Math.PI/180;
					case 19:
						param = getParam(exp);
						return Math.pow(parseDouble(param[0]),parseDouble(param[1]));	
					case 20:
						return Math.random();
					case 21:
						// rint rounds halves to the even neighbour, so 2.5 gives 2.0.
						return Math.rint(parseDouble(exp));
					case 22:
						return Math.sqrt(parseDouble(exp));
					case 23:
						return Math.abs(parseDouble(exp));
					case 24:
						param = getParam(exp);
						// Max and min start from the first argument and fold in the rest.
						val = parseDouble(param[0]);
						for(int i=1; i<param.length; i++)
							val = Math.max(val,parseDouble(param[i]));
						return val;
					case 25:
						param = getParam(exp);
						val = parseDouble(param[0]);
						for(int i=1; i<param.length; i++)
							val = Math.min(val,parseDouble(param[i]));
						return val;
					case 26:
						return Math.PI;
					case 27:
						return Math.E;
					case 28:
						// Counts the arguments; empty parentheses count as 1 because getParam
						// returns one empty element.
						return getParam(exp).length;
					case 29:
						// Keys 29 to 32 evaluate every argument to a number and pass the array to
						// Aggregation.
						return Aggregation.sumSquare(parseDoubleArray(exp));
					case 30:
						return Aggregation.average(parseDoubleArray(exp));
					case 31:
						return Aggregation.variance(parseDoubleArray(exp));
					case 32:
						return Aggregation.standardDeviation(parseDoubleArray(exp));
					case 33:
						// factorial
						val = parseDouble(exp);
						if(val == 0)
							return 1;
						double val2 = 1;
						for(int i=2; i<=val; i++)
							val2 *= i;
						return val2;
					case 40:
						param = getParam(exp);
						return parseBoolean(param[0])?parseDouble(param[1]):
							parseDouble(param[2]);
					case 39:
						param = getParam(exp);
						//one day in millis = 86400000
						return Math.floor((parseDate(param[0]).getTime() - parseDate(param[1]).getTime())/86400000L);
					case 38:
						param = getParam(exp);
						// Key 38 reads the named calendar field of the date in the report's zone.
						Calendar cal = createCalendar(locale, timeZone);
						cal.setTime(parseDate(param[0]));
						return cal.get(parseCalendarField(param[1]));
					default:
						return parseDouble(exp);
				}
			}
	}
		
	// result codes: 4 numeric, 5 string, 6 date/time, 7 boolean
	private short getType(String exp) throws Exception
	{
		LOGGER.finest("Expression: " + exp);
		short key;
		int sIdx = exp.indexOf('('), eIdx;
		// Bare text has no type and throws, so the first argument of a comparison must be a call.
		if(sIdx == -1)
		{
			throw new Exception("FormulaParser: invalid function!");									
		}
		else
		{					
			eIdx = exp.lastIndexOf(')');
			String prefix = exp.substring(0,sIdx).trim();
			exp = exp.substring(sIdx+1,eIdx);
			
			key  = getDeclaration(prefix);
			// Every matched declaration key, including 0, is typed here.
			if(key >= 0)
			{
				// Keys 0 to 3 have fixed types, while keys 8, 9 and 11 inspect the value at the
				// current row. The default returns the key itself, so keys 4 to 7 map to codes 4
				// to 7.
				switch(key)
				{
					case 0: 
						return 4;
					case 1: 
						return 5;
					case 2: 
						return 6;
					case 3: 
						return 7;
					case 9:
						return getIDType(exp);
					case 8:
						return getColumnType(exp);
					case 11:
						return getParameterType(exp);
					default: 
						return key;
				}
			}
			
			// The lookup order decides the type of a name found in several tables: boolean first,
			// then date, numeric and string.
			key = getBooleanFunction(prefix);
			if(key >=0)
				return 7;
				
			key = getDateTimeFunction(prefix);
			if(key >=0)
				return 6;
			
			key = getNumericFunction(prefix);
			if(key >=0)
				return 4;
			
			key = getStringFunction(prefix);
			if(key >=0)
				return 5;
			
			// An unknown wrapper takes the type of its inner expression.
			return getType(exp);
		}			
	}	

	private short getIDType(String exp) throws Exception
	{
		String[] param = getParam(exp);
		Object tmp;
		if(param.length < 2)
			tmp = getValue(row, parseString(param[0]));
		else
			tmp = getValue(row, parseString(param[0]), parseAggregation(param[1]));					
		// Anything other than Boolean, String or Date, including null, counts as numeric;
		// getColumnType below uses the same rule.
		if(tmp instanceof java.lang.Boolean)
			return 7;
		else if(tmp instanceof java.lang.String)
			return 5;
		else if(tmp instanceof java.util.Date)
			return 6;
		else
			return 4;
	}
	
	private short getColumnType(String exp) throws Exception
	{
		String[] param = getParam(exp);
		Object tmp;
		if(param.length < 2)
			tmp = getValue(row, (int)parseDouble(param[0]));
		else
			tmp = getValue(row, (int)parseDouble(param[0]), parseAggregation(param[1]));					
		if(tmp instanceof java.lang.Boolean)
			return 7;
		else if(tmp instanceof java.lang.String)
			return 5;
		else if(tmp instanceof java.util.Date)
			return 6;
		else
			return 4;
	}
	
	private short getDeclaration(String prefix)
	{
		// The search ignores case and the first match wins; -1 means the name is not in the table.
		for(int i=0; i<DECL.length; i++)
			if(prefix.equalsIgnoreCase(DECL[i]))
				return (short)i;
		return -1;
	}
	
	private short getDateTimeFunction(String prefix)
	{
		for(int i=0; i<DATE_FUNC.length; i++)
			if(prefix.equalsIgnoreCase(DATE_FUNC[i]))
				return (short)i;
		return -1;
	}

	private short getStringFunction(String prefix)
	{
		for(int i=0; i<STR_FUNC.length; i++)
			if(prefix.equalsIgnoreCase(STR_FUNC[i]))
				return (short)i;
		return -1;
	}

	private short getNumericFunction(String prefix)
	{
		for(int i=0; i<NUM_FUNC.length; i++)
			if(prefix.equalsIgnoreCase(NUM_FUNC[i]))
				return (short)i;
		return -1;
	}		
	
	private short getBooleanFunction(String prefix)
	{
		for(int i=0; i<BOOL_FUNC.length; i++)
			if(prefix.equalsIgnoreCase(BOOL_FUNC[i]))
				return (short)i;
		return -1;
	}
	
	private short parseAggregation(String exp)
	{
		exp = exp.trim();
		for(int i=0; i<IAggregateConstants.AGGR.length; i++)
			if(exp.equalsIgnoreCase(IAggregateConstants.AGGR[i]))
				return (short)i;
		// An unmatched name gives 0, which getValue treats as no aggregation.
		return 0;
	}
	
	private int parseCalendarField(String exp)
	{
		exp = exp.trim();
		// The index in CALENDAR_CONST is used directly as the Calendar field number, and an
		// unmatched name gives 0.
		for(int i=0; i<CALENDAR_CONST.length; i++)
			if(exp.equalsIgnoreCase(CALENDAR_CONST[i]))
				return i;
		return 0;
	}	
	
	private Double[] parseDoubleArray(String exp) throws Exception
	{
		String[] param = getParam(exp);
		Double[] res = new Double[param.length];
		for(int i=0; i<param.length; i++)
			res[i] = Double.valueOf(parseDouble(param[i]));
		return res;
	}
	
	// splits on top-level commas, ignoring commas inside parentheses or quotes
	private String[] getParam(String exp)
	{
		// Tracks quote state and parenthesis depth so that only top-level commas split. For
		// example, f(1,2),"x,y",3 gives three pieces, with quotes and spaces kept. A quote after a
		// backslash does not toggle the state.
		boolean nonString = true;
		int funcCount = 0;
		Vector vec = new Vector();
		String s2 = "";
		char c1, c2;
		for(int i=0; i<exp.length(); i++)
		{			
			if(nonString && (c1=exp.charAt(i))=='(')
		    {
				s2 += c1;
				funcCount++;
		    }
			else if(nonString && (c1=exp.charAt(i))==')')
			{
				s2 += c1;
				funcCount--;
			}
			else if(((c2=exp.charAt(i))=='"') && (!(i>0)|| exp.charAt(i-1)!='\\'))
			{
			    s2 += c2;
				nonString = !nonString;
			}
			else if(nonString && (c2=exp.charAt(i))==',' && funcCount == 0)
			{
				vec.addElement(s2);
				s2 = "";
			}
			else
			{
				s2 += c2;
			}
		}
		// The last piece is always added, so empty input yields one empty string.
		vec.addElement(s2);
		String[] tmp = new String[vec.size()];
		for(int j=0; j<vec.size(); j++)
			tmp[j] = (String)vec.elementAt(j);
		return tmp;
	}

	public Object getValue(int row, String id) throws Exception
	{
		return getValue(row, id, (short)0);
	}	
	
	private Object getValue(int row, String id, short agg) throws Exception
	{
		// Column ids are tried first; any other id is looked up as a cell.
		int idx = getColumnIndex(id);
		if(idx > -1)
			return getValue(row, idx, agg);
		return getValue(id);
	}
	
	private Object getValue(int row, int col) throws Exception
	{
		return getValue(row, col, (short)0);
	}
	
	private Object getValue(int row, int col, short agg) throws Exception
	{
		// Raw cell data is returned only with a row and no aggregation; any aggregation is
		// computed over the whole column and ignores the row.
		if(row >=0 && agg == 0)
			return table.getColumn(col).getData(row);
		else
		{
			// no row and no aggregation: use aggregation 6
			if(row < 0 && agg == 0)
				agg = 6;
			return getComputedValue(agg, col);
		}
	}

	private Object getComputedValue(short agg, int col)
	{
		// Uses a cached entry matching both column and code. For codes 1 to 4, 6 and 7 the stored
		// value is final, while for codes 5 and 8 to 11 the stored Vector is aggregated now. Other
		// codes fall through and are computed from the table.
		if(preAggCol!=null)
		{
			for(int i=0; i<preAggCol.size(); i++)
			{
				int[] tmp = (int[])preAggCol.elementAt(i);
				if(tmp[0]==col && (short)tmp[1]==agg)
				{
					switch((short)tmp[1])
					{
						case 6:
						case 1:
						case 3:
						case 4:
						case 2:
						case 7:
							return formatValue(resultCol.elementAt(i));
						case 5:
						case 8:
						case 9:
						case 10:
						case 11:
							Vector tmpV = (Vector)resultCol.elementAt(i);
							return formatValue(Aggregation.getComputedValue(agg, QbUtil.toArray(tmpV)));
					}
				}
			}
		}
		Object[] obj;
		// For a tree table, the data of every leaf subtable is flattened in order into one array.
		if(table instanceof ReportTreeTable)
		{
			Vector list = new Vector();
			int size = collectData((ReportTreeTable)table, list, col);
			obj = new Object[size];
			int cur =0;
			for(int i=0; i<list.size(); i++)
				for(Object element : (Object[]) list.elementAt(i)) {
					obj[cur++] = element;
				}
		}
		else
		{
			obj = new Object[table.getColumn(col).getActualDataCount()];			
			for(int i=0; i<obj.length; i++)				
				obj[i] = table.getColumn(col).getActualData(i);
		}
		// A null aggregate becomes an empty string, as formatValue does for the cached values
		// above.
		return formatValue(Aggregation.getComputedValue(agg,obj));
	}
	
	private Object formatValue(Object obj) {
		if(obj==null)
			return "";
		return obj;
	}

	
	private int collectData(ReportTreeTable table, Vector list, int col)
	{
		int count=0;
		for( int i=0; i<table.countSubTable(); i++)
		{
			ReportTable tmp = table.getSubTable(i);
			if(tmp instanceof ReportTreeTable)
				count += collectData((ReportTreeTable)tmp, list, col);
			else
			{
				// Subtables that report a count of -1 are skipped.
				if(tmp.getColumn(col).getActualDataCount()!=-1)
				{
					Object[] obj = new Object[tmp.getColumn(col).getActualDataCount()];
					for(int j=0; j<obj.length; j++)
						obj[j] = tmp.getColumn(col).getActualData(j);
					list.addElement(obj);
					count += tmp.getColumn(col).getActualDataCount();
				}
			}
		}
		return count;
	}

	private int getColumnIndex(String id)
	{
		// Ids are matched exactly and case-sensitively; the first matching column wins.
		for(int i=0; i<table.getColumnCount(); i++)
		{	if(id.equals(table.getColumn(i).getID()))
				return i;
		}
		return -1;	
	}

	private Object getValue(String id) {
	  try {
		// Looks in the table header, then the footer, then each row-break header and footer in
		// turn, then the report; the first match is evaluated with page, section and both totals
		// set to 1.
		ReportCell cell = table.getHeader().getData(id);
		if(cell==null)
			cell = table.getFooter().getData(id);
		if(cell==null && table instanceof ReportMultiSectionTable)
		{
			int ct = table.countRowBreakHeader();
			for(int i=0; i<ct; i++)
			{
				cell = table.getRowBreakHeader(i).getData(id);
				if(cell!=null)
					break;
				cell = table.getRowBreakFooter(i).getData(id);
				if(cell!=null)
					break;
			}
		}
		if(cell==null && report!=null)
		{
			ReportElement element = report.getData(id);
			if(element instanceof ReportCell)
				cell = (ReportCell)element;
		}
		if(cell==null)
			return null;
		return table.getValue(cell, 1, 1, 1, 1, report);
	  }
    catch (Exception ex) {LOGGER.log(Level.FINE, "Cannot get value", ex);}
	  return null;
	}
	
	private Object getQueryParameter(int index)
	{
		// Parameters are read only when dbInfo is an IQueryFileInfo; an index out of range gives
		// null.
		if (report != null && report.dbInfo != null && report.dbInfo instanceof IQueryFileInfo)
		{
			IQueryInParam[] params = ReportUtil.getInParam(report.dbInfo);
			if (params != null && index >=0 && index < params.length)
			{
				return params[index].getValue();
			}
		}
		return null;
	}
	
	private short getParameterType(String exp)
	{
		String[] param = getParam(exp);
		int index = -1;
		// An unparsable index stays -1 and leads to numeric type 4.
		try {
			if(param.length > 0)
				index = (int)parseDouble(param[0]);
		}catch(Exception ex){LOGGER.log(Level.FINEST, "Invalid number", ex);}
		
		if (report != null && report.dbInfo != null && report.dbInfo instanceof IQueryFileInfo)
		{
			IQueryInParam[] params = ReportUtil.getInParam(report.dbInfo);
			if (params != null && index >=0 && index < params.length)
			{
				Object value = params[index].getValue();
				if(value instanceof java.lang.Boolean)
					return 7;
				else if(value instanceof java.lang.String)
					return 5;
				else if(value instanceof java.util.Date)
					return 6;
			}
		}
		// A value that is not a Boolean, String or Date, a null value, or a missing parameter all
		// count as numeric.
		return 4;
	}			
}
