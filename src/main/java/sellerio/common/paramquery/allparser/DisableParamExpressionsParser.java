package sellerio.common.paramquery.allparser;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.LongValue;
import net.sf.jsqlparser.expression.operators.relational.EqualsTo;

/**
 * Replaces every expression involving a parameter with an expression that's always false
 */
public class DisableParamExpressionsParser extends ReplaceParamExpressionsParser
{
	private boolean replaceWithTrue;

	/**
	 * Constructor
	 * @param query SQL query to be parsed
	 * @throws JSQLParserException if failed to parse query
	 */
    public DisableParamExpressionsParser(String query)
        throws JSQLParserException
    {
        super(query);
    }

	/**
	 * The parameter's condition becomes "1 = 2", which is always false, so rows that depend on it
	 * are excluded.
	 */
	protected Expression modifyParamExpression(Expression expr)
	{
		EqualsTo equalsTo = new EqualsTo();

		equalsTo.setLeftExpression(new LongValue("1"));
		equalsTo.setRightExpression(new LongValue("2"));

		return equalsTo;
	}
}
