/*
 * Rewrites each BETWEEN so that a parameter used as either bound sits in its own comparison. For
 * example, x BETWEEN :a AND 10 becomes (x >= :a AND x <= 10), and NOT BETWEEN becomes NOT (...).
 * getModifiedQuery runs the walk once and returns the regenerated SQL.
 */
package sellerio.common.paramquery.allparser;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.NotExpression;
import net.sf.jsqlparser.expression.Parenthesis;
import net.sf.jsqlparser.expression.operators.conditional.AndExpression;
import net.sf.jsqlparser.expression.operators.relational.Between;
import net.sf.jsqlparser.expression.operators.relational.GreaterThanEquals;
import net.sf.jsqlparser.expression.operators.relational.MinorThanEquals;

public class ReplaceBetweenParser extends BaseParser
{
    public ReplaceBetweenParser(String query)
        throws JSQLParserException
    {
        super(query);
    }

	public String getModifiedQuery()
    {
    	parse();
    	return getSQL();
    }

    @Override
	protected Expression acceptExpression(Expression expression)
    {
    	// The rewrite applies to whatever the base walk returns for this node. Both new
    	// comparisons share the same left-hand expression object.
    	expression = super.acceptExpression(expression);

    	if (expression instanceof Between)
    	{
    		Between between = (Between)expression;
    		GreaterThanEquals greaterThan = new GreaterThanEquals();
    		greaterThan.setLeftExpression(between.getLeftExpression());
    		greaterThan.setRightExpression(between.getBetweenExpressionStart());

    		MinorThanEquals minorThan = new MinorThanEquals();
    		minorThan.setLeftExpression(between.getLeftExpression());
    		minorThan.setRightExpression(between.getBetweenExpressionEnd());

    		expression = new Parenthesis(
    				new AndExpression(
    						greaterThan,
    						minorThan));
    		if (between.isNot())
    		{
    			expression = new NotExpression(expression);
    		}
    	}
    	return expression;
    }
}
