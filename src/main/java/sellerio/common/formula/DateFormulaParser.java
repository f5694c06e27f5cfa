/*
 * Turns formula text into a tree of Expression nodes that is evaluated later, as often as asked.
 * parse reads the whole Reader into input, then a recursive-descent parser walks it, with pos as
 * the cursor shared by every helper. Each Add and Function node evaluates its child, copies the
 * result into a Calendar, changes it, and converts it back with toValue using the child's type
 * from typeOf. Current nodes read the clock at each evaluate, so one tree gives new values over
 * time.
 */
package sellerio.common.formula;

import java.io.IOException;
import java.io.Reader;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;

/**
 * Parses a date variable of a parameter. The grammar (words in any case):
 *
 * <pre>
 * formula  := term ( ('+' | '-') number unit )*
 * term     := 'CurrentDate' | 'CurrentTime' | 'CurrentDateTime'
 *           | function '(' formula ')' | '(' formula ')'
 * function := 'FirstOfYear' | 'FirstOfQuarter' | 'FirstOfMonth' | 'FirstOfWeek'
 *           | 'LastOfYear' | 'LastOfQuarter' | 'LastOfMonth' | 'LastOfWeek'
 *           | 'StartOfDay' | 'EndOfDay'
 * unit     := 'YEAR' | 'MONTH' | 'WEEK' | 'DAY' | 'HOUR' | 'MINUTE' | 'SECOND'
 * </pre>
 *
 * CurrentDate gives a java.sql.Date, CurrentTime a Time and CurrentDateTime a Timestamp; the
 * functions and the arithmetic keep the type. The FirstOf and LastOf functions move the date to the
 * first or last day of its year, quarter, month or week and keep the time of day; StartOfDay and
 * EndOfDay set the time to the day's first or last millisecond.
 */
public class DateFormulaParser {

	/** A parsed date formula; it is evaluated at the moment the value is asked for. */
	public interface Expression {
		Object evaluate();
	}

	/**
	 * UNITS and UNIT_FIELDS are parallel: the index found in UNITS picks the Calendar field, so
	 * both must keep the same order; WEEK adds whole weeks through WEEK_OF_YEAR.
	 */
	private static final String[] UNITS = { "YEAR", "MONTH", "WEEK", "DAY", "HOUR", "MINUTE", "SECOND" };
	private static final int[] UNIT_FIELDS = { Calendar.YEAR, Calendar.MONTH, Calendar.WEEK_OF_YEAR,
			Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND };

	/**
	 * The index in this array is the case number in Function.evaluate; ENDOFDAY, index 9, falls to
	 * the default case.
	 */
	private static final String[] FUNCTIONS = { "FIRSTOFYEAR", "FIRSTOFQUARTER", "FIRSTOFMONTH",
			"FIRSTOFWEEK", "LASTOFYEAR", "LASTOFQUARTER", "LASTOFMONTH", "LASTOFWEEK", "STARTOFDAY",
			"ENDOFDAY" };

	private final Reader reader;
	private String input;
	/**
	 * Set to 0 by parse; each helper advances it past what it consumed.
	 */
	private int pos;

	public DateFormulaParser(Reader reader) {
		this.reader = reader;
	}

	public Expression parse() throws ParseException {
		StringBuilder sb = new StringBuilder();
		try {
			char[] buf = new char[256];
			int n;
			// Reading stops at -1 (end of stream), so the whole text is in memory before parsing
			// starts.
			while ((n = reader.read(buf)) > 0) {
				sb.append(buf, 0, n);
			}
		} catch (IOException ex) {
			throw new ParseException(ex.getMessage());
		}
		input = sb.toString();
		pos = 0;
		Expression e = formula();
		skipSpaces();
		// Text left after a complete formula is an error, e.g. "CurrentDate x" fails here.
		if (pos < input.length()) {
			throw error("end of formula");
		}
		return e;
	}

	private Expression formula() throws ParseException {
		Expression e = term();
		skipSpaces();
		// The loop makes the operators left-associative: "CurrentDate + 1 MONTH - 2 DAY" builds
		// Add(Add(Current, MONTH, 1), DAY, -2).
		while (pos < input.length() && (input.charAt(pos) == '+' || input.charAt(pos) == '-')) {
			int sign = input.charAt(pos) == '+' ? 1 : -1;
			pos++;
			// number reads digits only, so the sign comes from the operator alone; "+ -1 DAY"
			// fails with "a number".
			int amount = sign * number();
			String unit = word();
			int u = indexOf(UNITS, unit);
			if (u < 0) {
				throw error("YEAR, MONTH, WEEK, DAY, HOUR, MINUTE or SECOND");
			}
			e = new Add(e, UNIT_FIELDS[u], amount);
			skipSpaces();
		}
		return e;
	}

	private Expression term() throws ParseException {
		skipSpaces();
		if (pos < input.length() && input.charAt(pos) == '(') {
			pos++;
			Expression e = formula();
			expect(')');
			return e;
		}
		// word returns an empty string when no letter follows, which matches no keyword and
		// reaches the error below.
		String w = word();
		if (w.equals("CURRENTDATE")) {
			return new Current(Types.DATE);
		}
		if (w.equals("CURRENTTIME")) {
			return new Current(Types.TIME);
		}
		if (w.equals("CURRENTDATETIME")) {
			return new Current(Types.TIMESTAMP);
		}
		int f = indexOf(FUNCTIONS, w);
		if (f < 0) {
			throw error("CurrentDate, CurrentTime, CurrentDateTime or a date function");
		}
		expect('(');
		Expression arg = formula();
		expect(')');
		return new Function(f, arg);
	}

	private int number() throws ParseException {
		skipSpaces();
		int start = pos;
		while (pos < input.length() && Character.isDigit(input.charAt(pos))) {
			pos++;
		}
		if (start == pos) {
			throw error("a number");
		}
		try {
			return Integer.parseInt(input.substring(start, pos));
		} catch (NumberFormatException ex) {
			// Reached by digits beyond int range, e.g. 3000000000.
			throw error("a smaller number");
		}
	}

	private String word() {
		skipSpaces();
		int start = pos;
		while (pos < input.length() && Character.isLetter(input.charAt(pos))) {
			pos++;
		}
		// Upper-casing makes keywords case-insensitive; word never fails, so its callers check the
		// result.
		return input.substring(start, pos).toUpperCase();
	}

	private void expect(char c) throws ParseException {
		skipSpaces();
		if (pos >= input.length() || input.charAt(pos) != c) {
			throw error("\"" + c + "\"");
		}
		pos++;
	}

	private void skipSpaces() {
		while (pos < input.length() && Character.isWhitespace(input.charAt(pos))) {
			pos++;
		}
	}

	private ParseException error(String expected) {
		// Columns count from 1; e.g. "CurrentDate +" gives "Expected a number at column 14, found
		// the end".
		String found = pos < input.length() ? "\"" + input.substring(pos) + "\"" : "the end";
		return new ParseException("Expected " + expected + " at column " + (pos + 1) + ", found " + found);
	}

	private static int indexOf(String[] words, String w) {
		for (int i = 0; i < words.length; i++) {
			if (words[i].equals(w)) {
				return i;
			}
		}
		return -1;
	}

	/** The value of the given SQL type for the time that the calendar holds. */
	private static Object toValue(int sqlType, Calendar c) {
		// A DATE value loses its time of day here, so CurrentDate + 5 HOUR stays on the same date,
		// while + 25 HOUR moves to the next day at midnight.
		switch (sqlType) {
		case Types.DATE:
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			return new java.sql.Date(c.getTimeInMillis());
		case Types.TIME:
			return new Time(c.getTimeInMillis());
		default:
			return new Timestamp(c.getTimeInMillis());
		}
	}

	private static int typeOf(Object value) {
		// A Timestamp is not a java.sql.Date, so it falls through to TIMESTAMP; only Time needs
		// its own check.
		if (value instanceof java.sql.Date) {
			return Types.DATE;
		}
		if (value instanceof Time) {
			return Types.TIME;
		}
		return Types.TIMESTAMP;
	}

	/**
	 * Uses the default time zone and locale, which also set the first day of the week.
	 */
	private static Calendar calendar(Object value) {
		Calendar c = Calendar.getInstance();
		c.setTime((java.util.Date) value);
		return c;
	}

	private static class Current implements Expression {
		private final int sqlType;

		Current(int sqlType) {
			this.sqlType = sqlType;
		}

		@Override
		public Object evaluate() {
			return toValue(sqlType, Calendar.getInstance());
		}
	}

	private static class Add implements Expression {
		private final Expression base;
		private final int field;
		private final int amount;

		Add(Expression base, int field, int amount) {
			this.base = base;
			this.field = field;
			this.amount = amount;
		}

		@Override
		public Object evaluate() {
			Object value = base.evaluate();
			Calendar c = calendar(value);
			// Calendar.add clamps the day, e.g. January 31 + 1 MONTH gives the last day of
			// February.
			c.add(field, amount);
			return toValue(typeOf(value), c);
		}
	}

	private static class Function implements Expression {
		private final int function;
		private final Expression arg;

		Function(int function, Expression arg) {
			this.function = function;
			this.arg = arg;
		}

		@Override
		public Object evaluate() {
			Object value = arg.evaluate();
			Calendar c = calendar(value);
			switch (function) {
			case 0: // FirstOfYear
				c.set(Calendar.DAY_OF_YEAR, 1);
				break;
			case 1: // FirstOfQuarter
				// The day goes to 1 before the month changes so that e.g. May 31 cannot roll over
				// when moved to April.
				c.set(Calendar.DAY_OF_MONTH, 1);
				// Integer division finds the quarter's first month: May (4) / 3 * 3 = 3, April.
				c.set(Calendar.MONTH, c.get(Calendar.MONTH) / 3 * 3);
				break;
			case 2: // FirstOfMonth
				c.set(Calendar.DAY_OF_MONTH, 1);
				break;
			case 3: // FirstOfWeek
				// The days since the week's start: Thursday (5) with a Sunday start (1) gives (5 -
				// 1 + 7) % 7 = 4, so 4 days back.
				c.add(Calendar.DAY_OF_MONTH, -((c.get(Calendar.DAY_OF_WEEK) - c.getFirstDayOfWeek() + 7) % 7));
				break;
			case 4: // LastOfYear
				c.set(Calendar.DAY_OF_YEAR, c.getActualMaximum(Calendar.DAY_OF_YEAR));
				break;
			case 5: // LastOfQuarter
				c.set(Calendar.DAY_OF_MONTH, 1);
				// The quarter's first month + 2 is its last: May gives June; day 1 again keeps the
				// month change from rolling over.
				c.set(Calendar.MONTH, c.get(Calendar.MONTH) / 3 * 3 + 2);
				c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
				break;
			case 6: // LastOfMonth
				c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
				break;
			case 7: // LastOfWeek
				// With the same offset, Thursday with a Sunday start moves 6 - 4 = 2 days forward,
				// to Saturday.
				c.add(Calendar.DAY_OF_MONTH, 6 - ((c.get(Calendar.DAY_OF_WEEK) - c.getFirstDayOfWeek() + 7) % 7));
				break;
			case 8: // StartOfDay
				c.set(Calendar.HOUR_OF_DAY, 0);
				c.set(Calendar.MINUTE, 0);
				c.set(Calendar.SECOND, 0);
				c.set(Calendar.MILLISECOND, 0);
				break;
			default: // EndOfDay
				c.set(Calendar.HOUR_OF_DAY, 23);
				c.set(Calendar.MINUTE, 59);
				c.set(Calendar.SECOND, 59);
				c.set(Calendar.MILLISECOND, 999);
				break;
			}
			// The result keeps the argument's type, so EndOfDay of a DATE has its time reset to
			// midnight by toValue.
			return toValue(typeOf(value), c);
		}
	}
}
