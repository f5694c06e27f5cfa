/*
 * Base for parsers that swap each parameter-bearing condition for another expression, using two
 * walks over the query. The first walk records, for each "?" parameter, the IN or comparison most
 * recently entered. The second walk hands each recorded expression to modifyParamExpression and
 * puts its result in place. getModifiedQuery runs both walks, and paramExpressions stays null
 * until it is called.
 */
package sellerio.common.paramquery.allparser;

import java.util.ArrayList;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.expression.BinaryExpression;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.JdbcParameter;
import net.sf.jsqlparser.expression.operators.relational.InExpression;

/**
 * Replaces every parameter expression with something else.
 */
public abstract class ReplaceParamExpressionsParser extends BaseParser
{
    protected Expression lastExpression;
    protected ArrayList<Expression> paramExpressions;
    protected boolean firstRun;

    public ReplaceParamExpressionsParser(String query)
        throws JSQLParserException
    {
        super(query);
    }

    @Override
	public void visit(InExpression inExpression)
    {
    	if (firstRun)
    		lastExpression = inExpression;

    	super.visit(inExpression);
    }

    @Override
	public void visit(JdbcParameter jdbcParameter)
    {
    	// A parameter seen before any comparison or IN adds null. A condition holding several
    	// parameters is added once per parameter.
    	if (firstRun)
    		paramExpressions.add(lastExpression);
    	super.visit(jdbcParameter);
    }

    @Override
    protected void visitComparisonExpression(BinaryExpression expression)
    {
    	if (firstRun)
    		lastExpression = expression;

    	super.visitComparisonExpression(expression);
    }

    public String getModifiedQuery()
    {
    	lastExpression = null;
    	paramExpressions = new ArrayList<Expression>();

    	firstRun = true;
    	parse();
    	firstRun = false;
    	parse();

    	return getSQL();
    }

    @Override
	protected Expression acceptExpression(Expression expression)
    {
    	expression = super.acceptExpression(expression);

    	if (!firstRun && paramExpressions.contains(expression))
    	{
    		expression = modifyParamExpression(expression);
    	}

    	return expression;
    }

    protected abstract Expression modifyParamExpression(Expression expression);



}
