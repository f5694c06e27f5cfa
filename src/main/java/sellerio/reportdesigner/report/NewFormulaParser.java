package sellerio.reportdesigner.report;

import java.io.Reader;
import java.util.Vector;

/**
 * Parses the text of a report formula into the tree of operands that computes it (grammar in
 * NewParserBase). A text that does not follow the grammar is refused with a ParseException that
 * names its line and column.
 */
public class NewFormulaParser extends NewParserBase implements NewFormulaParserConstants {

	public NewFormulaParser(Reader stream) {
		super(stream);
	}

	/**
	 * @param formulas the report's formulas, or a vector of them: the report's first, then its
	 *            sub-reports' ones, for references as @name and SUBn.@name
	 * @param queryParams the query parameters, referred to as :name
	 * @param formulaParams the formula parameters, referred to as ?name
	 * @param name the name of the formula parsed, which must not refer to itself
	 * @return the formula's operand tree
	 */
	public Operand parse(Vector formulas, Vector queryParams, Vector formulaParams, String name)
			throws ParseException {
		// The whole text is read and split into tokens before parsing starts, so a lexical error
		// anywhere is reported before any syntax error.
		start(formulas, queryParams, formulaParams, name);
		Operand op = parseExpression();
		// Anything left after one expression is refused, so "1 2" fails at the "2" rather than
		// yielding 1.
		expectEnd();
		return op;
	}
}
