/*
 * Neutralises each parameter comparison in a parsed query but keeps its text. The second pass of
 * the inherited two-pass walk wraps every recorded expression so that it always evaluates true.
 * The recorded expressions also yield the list of their comparison operators.
 */
package sellerio.common.paramquery.allparser;

import java.util.ArrayList;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.expression.BinaryExpression;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.LongValue;
import net.sf.jsqlparser.expression.Parenthesis;
import net.sf.jsqlparser.expression.operators.conditional.OrExpression;
import net.sf.jsqlparser.expression.operators.relational.EqualsTo;
import net.sf.jsqlparser.expression.operators.relational.InExpression;

/**
 * Parser that replaces every parameter expression with an TRUE expression,
 * but saves the comparison operator for later reference.
 */
public class AllParamExpressionsParser extends ReplaceParamExpressionsParser
{
    public AllParamExpressionsParser(String query)
        throws JSQLParserException
    {
        super(query);
    }

    public ArrayList<String> getComparisonOperators()
    {
        // The recorded list is built by getModifiedQuery and stays null until then, so it is run
        // once here if needed.
        if (paramExpressions == null)
        	getModifiedQuery();

    	ArrayList<String> comparisons = new ArrayList<String>(paramExpressions.size());
    	// Gives one entry per recorded expression, in recording order. An IN holding two
    	// parameters was recorded twice, and any other expression kind is skipped.
    	for (Expression expr: paramExpressions)
    	{
    		if (expr instanceof BinaryExpression)
    		{
    			BinaryExpression binExpr = (BinaryExpression)expr;
    			comparisons.add(binExpr.getStringExpression());
    		}
    		else if (expr instanceof InExpression)
    			comparisons.add("IN");
    	}
    	return comparisons;
    }

	protected Expression modifyParamExpression(Expression expr)
	{
		EqualsTo equalsTo = new EqualsTo();
		equalsTo.setLeftExpression(new LongValue("1"));
		equalsTo.setRightExpression(new LongValue("1"));

		// Yields ((expr) OR (1 = 1)), which is true for every row while the original comparison
		// stays in the SQL text.
		expr = new Parenthesis(
				new OrExpression(
						new Parenthesis(expr),
						new Parenthesis(equalsTo)));
		return expr;
	}
}
