/*
 * Parses formula and script texts with the generated parsers and checks operator precedence, the
 * operand types that references become, error positions, script statement grouping, and array
 * equality.
 */
package sellerio.reportdesigner.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.util.Arrays;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/**
 * The formula and script parsers: the grammar they accept, what the trees they build compute, and
 * the texts they refuse.
 */
class NewFormulaParserTest {

	/**
	 * Null formulas, parameters and context, so only literals and operators can resolve.
	 */
	private static Operand parse(String text) throws ParseException {
		return new NewFormulaParser(new StringReader(text)).parse(null, null, null, null);
	}

	private static Object value(String text) throws Exception {
		return parse(text).getValue(null, 0, 1, 1, 1, 1, null, null, null, false);
	}

	@Test
	void operatorsKeepTheirPrecedence() throws Exception {
		// Multiplication binds before addition: 1 + 6 = 7.
		assertEquals(7.0, value("1 + 2 * 3"));
		assertEquals(9.0, value("(1 + 2) * 3"));
		assertEquals(-1.0, value("-(4 - 3)"));
		assertEquals(Boolean.TRUE, value("1 + 1 == 2 and not (3 < 2)"));
		assertEquals(Boolean.TRUE, value("2 >= 3 or 1 <> 2"));
		// Single and double quotes both delimit strings, and + on strings concatenates them.
		assertEquals("ab", value("\"a\" + 'b'"));
	}

	@Test
	void referencesBecomeTheirOperands() throws Exception {
		assertTrue(parse("COL(2)") instanceof ScriptReportElement);
		// A braced column reference keeps its text, table prefix included.
		assertEquals("{Orders.Price}", parse("{Orders.Price}").toString());
		assertTrue(parse("sum({Price})") instanceof Function);
		Formula other = new Formula("total", "1");
		Vector<Formula> formulas = new Vector<Formula>();
		formulas.addElement(other);
		// The last argument names the formula being parsed; here it differs from "total", so the
		// reference is allowed.
		Operand ref = new NewFormulaParser(new StringReader("@total")).parse(formulas, null, null, "x");
		// Identity check: @total resolves to the Formula object itself, not to a copy.
		assertTrue(ref == other);
	}

	@Test
	void malformedTextsAreRefusedWithTheirPlace() {
		ParseException ex = assertThrows(ParseException.class, () -> parse("1 +\n* 2"));
		assertTrue(ex.getMessage().contains("line 2, column 1."), ex.getMessage());
		assertThrows(ParseException.class, () -> parse("(1 + 2"));
		assertThrows(ParseException.class, () -> parse("1 2"));
		assertThrows(ParseException.class, () -> parse("\"open"));
		assertThrows(ParseException.class,
				() -> new NewFormulaParser(new StringReader("@self + 1")).parse(null, null, null, "self"));
	}

	@Test
	void scriptsDeclareAndBranch() throws Exception {
		Vector[] parts = new NewScriptParser(new StringReader(
				"Number n = 2;\nNumber[] a = [1, 2];\nif (n > 1) { n = n + a[1]; } else { BGCOLOR = [255, 0, 0]; }\n"
						+ "while (n < 10) n = n * 2;"))
				.parse(null, null, null, "s", null);
		// The two declarations land one each in parts[0] and parts[1], and the two statements go
		// in parts[2] in the order written.
		assertEquals(1, parts[0].size());
		assertEquals(1, parts[1].size());
		assertEquals(2, parts[2].size());
		assertTrue(parts[2].elementAt(0) instanceof IfStatement);
		assertTrue(parts[2].elementAt(1) instanceof WhileStatement);
		// m is assigned without having been declared, so the parse fails.
		assertThrows(ParseException.class,
				() -> new NewScriptParser(new StringReader("m = 1;")).parse(null, null, null, "s", null));
	}

	@Test
	void arraysOfDifferentLengthsCompareUnequal() {
		ArraySet pair = new ArraySet(new Vector<Object>(Arrays.asList(1.0, 2.0)));
		assertFalse(pair.equals(new ArraySet(new Vector<Object>(Arrays.asList(1.0)))));
		// The test expects -1 for an array with no table to resolve against.
		assertEquals(-1, pair.getDatatype(null));
	}
}
