/*
 * Loads formulas and a script from report XML through readXML and evaluates them. Each loaded
 * formula is appended to the shared vector so later formulas can reference it by @name. It checks
 * arithmetic, aggregate and string functions, parse errors with their line, self-reference
 * refusal, a numeric-column comparison through FormulaParser, and script rules that set a cell's
 * colours and value.
 */
package sellerio.reportdesigner.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.sql.Types;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Node;

import sellerio.reportdesigner.ReportElements.ReportCell;
import sellerio.reportdesigner.ReportElements.ReportColumn;
import sellerio.reportdesigner.ReportElements.ReportTable;

/**
 * Job 3: the formulas and scripts of a report file are read as the report loader reads them
 * (Formula.readXML, Script.readXML); they compute what they say, aggregations over data included,
 * and a malformed formula is refused with the parser's error.
 */
class FormulaScriptJobTest {

	/**
	 * Parses the text as UTF-8 and returns the root element, which is what readXML expects to
	 * receive.
	 */
	private static Node node(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement();
	}

	/**
	 * Wraps name and text in CDATA so operators such as < and quotes need no escaping.
	 */
	private static Formula formula(String name, String text, Vector<Vector<Formula>> all) throws Exception {
		Formula f = new Formula();
		f.readXML(node("<FORMULA><FORMULA_NAME><![CDATA[" + name + "]]></FORMULA_NAME><FORMULA_TEXT><![CDATA["
				+ text + "]]></FORMULA_TEXT></FORMULA>"), 80, all, null, null);
		// Added only after readXML succeeds, so a formula that fails to parse never becomes
		// referable; later formulas resolve @name against all.elementAt(0).
		all.elementAt(0).addElement(f);
		return f;
	}

	private static Object value(Formula f) throws Exception {
		return f.getValue(null, 0, 1, 1, 1, 1, null, null, null, false);
	}

	@Test
	void formulasComputeAndAMalformedOneIsRefused() throws Exception {
		Vector<Vector<Formula>> all = new Vector<Vector<Formula>>();
		all.addElement(new Vector<Formula>());
		// (2+3+5)*2 = 20.
		Formula total = formula("total", "sum(2, 3, 5) * 2", all);
		// 20/4 - 4 + (2+4)/2 = 5 - 4 + 3 = 4.
		Formula share = formula("share", "@total / count(1, 1, 1, 1) - max(1, 4, 2) + average(2, 4)", all);
		// share is 4, which is greater than 3, so the result is "B" joined with "ig".
		Formula label = formula("label", "ifElse(@share > 3, strcat(toUpperCase(\"b\"), \"ig\"), \"small\")", all);
		assertEquals(20.0, ((Number) value(total)).doubleValue(), 1e-9);
		assertEquals(4.0, ((Number) value(share)).doubleValue(), 1e-9);
		assertEquals("Big", value(label));

		ParseException ex = assertThrows(ParseException.class, () -> formula("bad", "@total *\n * 2", all));
		assertTrue(ex.getMessage().contains("line 2"), ex.getMessage());
		// A formula that refers to itself is refused at parse time rather than looping at
		// evaluation.
		assertThrows(ParseException.class, () -> formula("loop", "@loop + 1", all));
	}

	@Test
	void aCountFunctionJoinsAsANumber() throws Exception {
		Vector<Vector<Formula>> all = new Vector<Vector<Formula>>();
		all.addElement(new Vector<Formula>());
		// With no tree the child count is 0, and strcat renders it as a double, giving "0.0"
		// rather than "0".
		assertEquals("children: 0.0", value(formula("label", "strcat(\"children: \", getChildCount())", all)));
	}

	@Test
	void summaryFormulaComparesANumericColumn() throws Exception {
		ReportTable table = new ReportTable();
		ReportColumn column = new ReportColumn();
		column.addData(7.0);
		table.addColumn(column);
		// NUMCOL(0) reads the column's 7.0, and 7 > 5 yields TRUE when the result type asked for
		// is BIT.
		assertEquals(Boolean.TRUE, new FormulaParser(table, null).parse("greaterThan(NUMCOL(0), NUM(5))", Types.BIT, 0));
	}

	@Test
	void scriptSetsTheCellByItsValue() throws Exception {
		Script script = new Script();
		script.readXML(node("<SCRIPT><SCRIPT_NAME>s</SCRIPT_NAME><SCRIPT_TEXT><![CDATA["
				+ "Number limit = 10;\n"
				+ "if (this > limit) { BGCOLOR = [255, 0, 0]; VALUE = this * 2; }\n"
				+ "else FONTCOLOR = [0, 0, 255];]]></SCRIPT_TEXT></SCRIPT>"), 80, null, null, null);

		// The cell value 20.0 is "this"; 20 > 10, so the background turns red and VALUE is set to
		// 20*2 = 40.
		ReportCell high = script.applyScript(null, 0, 1, 1, 1, 1, null, new ReportCell("x"), 20.0, null);
		assertEquals(Color.red, high.getBgColor());
		assertEquals(40.0, ((Number) high.getScriptedValue()).doubleValue(), 1e-9);

		// With 5 the else branch only sets the font colour, and the scripted value stays null
		// because VALUE is never assigned.
		ReportCell low = script.applyScript(null, 0, 1, 1, 1, 1, null, new ReportCell("y"), 5.0, null);
		assertEquals(Color.blue, low.getFontColor());
		assertNull(low.getScriptedValue());
	}
}
