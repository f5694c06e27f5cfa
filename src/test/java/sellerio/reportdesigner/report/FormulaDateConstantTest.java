/*
 * Parses date, time and timestamp literals with NewFormulaParser and checks the Constant each
 * becomes: its datatype code and the calendar value it holds. It also checks that such constants
 * compare equal to parameters of the same type, and that a slash without a year still parses as
 * division.
 */
package sellerio.reportdesigner.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/**
 * Date, time and timestamp constants in a formula, as Report.replaceFormulaWithFixParameter writes
 * a parameter's value into it.
 */
class FormulaDateConstantTest {

	/**
	 * Fails the test, with the formula text as the message, unless the parsed operand is a single
	 * Constant rather than an expression.
	 */
	private static Constant parse(String text) throws ParseException {
		Operand op = new NewFormulaParser(new StringReader(text)).parse(null, null, null, null);
		assertTrue(op instanceof Constant, text);
		return (Constant) op;
	}

	@Test
	void dateTimeAndTimestampBecomeConstants() throws Exception {
		// Month/day/year order: 12/31/2020 must read as the last day of 2020.
		Constant date = parse("12/31/2020");
		assertEquals(3, date.datatype);
		assertEquals("2020-12-31", new SimpleDateFormat("yyyy-MM-dd").format((Date) date.getValue()));
		Constant time = parse("10:30:00");
		assertEquals(4, time.datatype);
		assertEquals("10:30:00", new SimpleDateFormat("HH:mm:ss").format((Date) time.getValue()));
		Constant stamp = parse("12/31/2020 10:30:00");
		assertEquals(5, stamp.datatype);
		// A combined date and time becomes a java.sql.Timestamp, not a plain Date.
		assertTrue(stamp.getValue() instanceof Timestamp);
		assertEquals("2020-12-31 10:30:00",
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) stamp.getValue()));
		// Two numbers with a single slash and no year are not a date: 12/4 divides to 3.0.
		assertEquals(3.0, new NewFormulaParser(new StringReader("12/4")).parse(null, null, null, null)
				.getValue(null, 0, 1, 1, 1, 1, null, null, null, false));
	}

	@Test
	void constantsCompareWithEqualValues() throws Exception {
		Vector<Parameter> params = new Vector<Parameter>();
		// The datatype codes 3 and 4 match the ones the parsed date and time constants carry, so
		// ":d" and ":t" are compared with constants of the same kind.
		params.addElement(new Parameter("d", java.sql.Date.valueOf("2024-12-25"), 3));
		params.addElement(new Parameter("t", Time.valueOf("13:00:00"), 4));
		// Each text must evaluate to TRUE: equality and >= on the same day, and 13:00 being later
		// than 12:00.
		for (String text : new String[] { ":d == 12/25/2024", ":d >= 12/25/2024", ":t > 12:00:00" })
			assertEquals(Boolean.TRUE, new NewFormulaParser(new StringReader(text)).parse(null, params, null, null)
					.getValue(null, 0, 1, 1, 1, 1, null, null, null, false), text);
	}
}
