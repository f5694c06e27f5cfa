/*
 * Parses an SQL query with JSQLParser, walks the expressions of a SELECT tree so that subclasses
 * can inspect or replace them, and prints the tree back as SQL. The constructor turns each
 * parameter marker into a JDBC "?" before parsing, and getSQL turns every JDBC parameter back into
 * the marker. parse walks the tree by recursion through walkSelect and the visitor methods. Each
 * subexpression goes through acceptExpression, and its result is stored back into the parent, so
 * an override changes the tree in place. Changes appear in getSQL's output only after parse has
 * run.
 */
package sellerio.common.paramquery.allparser;

import java.util.ArrayList;
import java.util.List;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.expression.BinaryExpression;
import net.sf.jsqlparser.expression.CaseExpression;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.ExpressionVisitorAdapter;
import net.sf.jsqlparser.expression.Function;
import net.sf.jsqlparser.expression.JdbcParameter;
import net.sf.jsqlparser.expression.NotExpression;
import net.sf.jsqlparser.expression.Parenthesis;
import net.sf.jsqlparser.expression.WhenClause;
import net.sf.jsqlparser.expression.operators.relational.Between;
import net.sf.jsqlparser.expression.operators.relational.EqualsTo;
import net.sf.jsqlparser.expression.operators.relational.ExpressionList;
import net.sf.jsqlparser.expression.operators.relational.GreaterThan;
import net.sf.jsqlparser.expression.operators.relational.GreaterThanEquals;
import net.sf.jsqlparser.expression.operators.relational.InExpression;
import net.sf.jsqlparser.expression.operators.relational.IsNullExpression;
import net.sf.jsqlparser.expression.operators.relational.LikeExpression;
import net.sf.jsqlparser.expression.operators.relational.MinorThan;
import net.sf.jsqlparser.expression.operators.relational.MinorThanEquals;
import net.sf.jsqlparser.expression.operators.relational.NotEqualsTo;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.select.FromItem;
import net.sf.jsqlparser.statement.select.Join;
import net.sf.jsqlparser.statement.select.ParenthesedSelect;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.statement.select.SelectItem;
import net.sf.jsqlparser.statement.select.SetOperationList;
import net.sf.jsqlparser.util.deparser.ExpressionDeParser;
import net.sf.jsqlparser.util.deparser.SelectDeParser;
import net.sf.jsqlparser.util.deparser.StatementDeParser;

/**
 * Parses a query with JSQLParser and walks its expressions, so that subclasses can look at them
 * and replace them. A query parameter is written as the marker ?P?A?R?A?M?, which the parser reads
 * as a JDBC parameter and getSQL writes back.
 */
public class BaseParser extends ExpressionVisitorAdapter {
	/**
	 * Every occurrence of this text in the query, wherever it stands, becomes a plain "?" before
	 * parsing. On output, every JDBC parameter, including one written as "?" in the input, comes
	 * back as this text.
	 */
	static final String PARAM_MARKER = "?P?A?R?A?M?";

	/**
	 * The parsed tree; the walk changes it in place, and getSQL prints whatever it holds at that
	 * moment.
	 */
	protected Statement statement;

	public BaseParser(String query) throws JSQLParserException {
		statement = CCJSqlParserUtil.parse(query.replace(PARAM_MARKER, "?"));
	}

	/** Walks every expression of the query. */
	protected void parse() {
		// Only SELECT statements are walked; any other statement kind is kept as parsed, and
		// getSQL still prints it.
		if (statement instanceof Select)
			walkSelect((Select) statement);
	}

	/**
	 * A plain SELECT is visited in the order select items, FROM item, joins with their ON
	 * conditions, WHERE, HAVING; GROUP BY, ORDER BY and LIMIT are not walked, so parameters there
	 * are not visited. Each member of a set operation such as UNION is walked in turn.
	 */
	private void walkSelect(Select select) {
		if (select instanceof PlainSelect) {
			PlainSelect plain = (PlainSelect) select;
			List<SelectItem<?>> items = plain.getSelectItems();
			for (int i = 0; items != null && i < items.size(); i++) {
				SelectItem item = items.get(i);
				// Storing the result back lets acceptExpression swap the whole select-item
				// expression, not only its parts.
				item.setExpression(acceptExpression(item.getExpression()));
			}
			walkFromItem(plain.getFromItem());
			List<Join> joins = plain.getJoins();
			for (int i = 0; joins != null && i < joins.size(); i++) {
				Join join = joins.get(i);
				walkFromItem(join.getRightItem());
				// A fresh list collects the possibly replaced ON conditions and then takes the
				// place of the join's list, rather than altering that list in place.
				List<Expression> onExpressions = new ArrayList<Expression>();
				for (Expression on : join.getOnExpressions())
					onExpressions.add(acceptExpression(on));
				join.setOnExpressions(onExpressions);
			}
			// A missing WHERE or HAVING is null; acceptExpression passes null through, so the
			// clause stays absent.
			plain.setWhere(acceptExpression(plain.getWhere()));
			plain.setHaving(acceptExpression(plain.getHaving()));
		} else if (select instanceof SetOperationList) {
			for (Select part : ((SetOperationList) select).getSelects())
				walkSelect(part);
		} else if (select instanceof ParenthesedSelect) {
			walkSelect(((ParenthesedSelect) select).getSelect());
		}
	}

	/**
	 * Only a FROM item that is itself a select is walked; any other kind, such as a table, is left
	 * alone.
	 */
	private void walkFromItem(FromItem item) {
		if (item instanceof Select)
			walkSelect((Select) item);
	}

	/**
	 * Visits the expression and its parts, replacing each part by what acceptExpression gives for
	 * it, and returns the expression that takes its place (the expression itself here).
	 */
	protected Expression acceptExpression(Expression expression) {
		// null stands for an absent optional part, such as a missing ELSE, and is returned
		// unchanged.
		if (expression != null)
			expression.accept(this);
		return expression;
	}

	@Override
	protected void visitBinaryExpression(BinaryExpression expression) {
		// Both sides are replaced by what acceptExpression returns. The adapter sends other binary
		// operators, such as AND and OR, here as well.
		expression.setLeftExpression(acceptExpression(expression.getLeftExpression()));
		expression.setRightExpression(acceptExpression(expression.getRightExpression()));
	}

	/** Visits a comparison: =, <>, <, <=, >, >= or LIKE. */
	protected void visitComparisonExpression(BinaryExpression expression) {
		// Comparisons pass through this hook first, so a subclass can treat them apart from other
		// binary expressions; by default both sides are walked.
		visitBinaryExpression(expression);
	}

	@Override
	public void visit(EqualsTo expression) {
		visitComparisonExpression(expression);
	}

	@Override
	public void visit(NotEqualsTo expression) {
		visitComparisonExpression(expression);
	}

	@Override
	public void visit(GreaterThan expression) {
		visitComparisonExpression(expression);
	}

	@Override
	public void visit(GreaterThanEquals expression) {
		visitComparisonExpression(expression);
	}

	@Override
	public void visit(MinorThan expression) {
		visitComparisonExpression(expression);
	}

	@Override
	public void visit(MinorThanEquals expression) {
		visitComparisonExpression(expression);
	}

	@Override
	public void visit(LikeExpression expression) {
		visitComparisonExpression(expression);
	}

	@Override
	public void visit(InExpression expression) {
		expression.setLeftExpression(acceptExpression(expression.getLeftExpression()));
		Expression right = expression.getRightExpression();
		// A subquery on the right of IN is walked as a select and kept. Any other right side, such
		// as a value list, is visited and may be replaced.
		if (right instanceof Select)
			walkSelect((Select) right);
		else
			expression.setRightExpression(acceptExpression(right));
	}

	@Override
	public void visit(Between expression) {
		expression.setLeftExpression(acceptExpression(expression.getLeftExpression()));
		expression.setBetweenExpressionStart(acceptExpression(expression.getBetweenExpressionStart()));
		expression.setBetweenExpressionEnd(acceptExpression(expression.getBetweenExpressionEnd()));
	}

	@Override
	public void visit(Parenthesis expression) {
		expression.setExpression(acceptExpression(expression.getExpression()));
	}

	@Override
	public void visit(ExpressionList expressionList) {
		// Elements are replaced by index within the list itself, so a list held by its parent,
		// such as function arguments, sees the replacements without a setter.
		for (int i = 0; i < expressionList.size(); i++)
			expressionList.set(i, acceptExpression((Expression) expressionList.get(i)));
	}

	@Override
	public void visit(NotExpression expression) {
		expression.setExpression(acceptExpression(expression.getExpression()));
	}

	@Override
	public void visit(IsNullExpression expression) {
		expression.setLeftExpression(acceptExpression(expression.getLeftExpression()));
	}

	@Override
	public void visit(Function function) {
		// Only the arguments are replaced, through visit(ExpressionList); the list object stays,
		// and null parameters mean nothing is visited.
		if (function.getParameters() != null)
			function.getParameters().accept(this);
	}

	@Override
	public void visit(CaseExpression expression) {
		// A simple CASE has a switch expression and a searched CASE has none. The missing one,
		// like a missing ELSE, passes through acceptExpression as null.
		expression.setSwitchExpression(acceptExpression(expression.getSwitchExpression()));
		List<WhenClause> whens = expression.getWhenClauses();
		for (int i = 0; whens != null && i < whens.size(); i++) {
			WhenClause when = whens.get(i);
			when.setWhenExpression(acceptExpression(when.getWhenExpression()));
			when.setThenExpression(acceptExpression(when.getThenExpression()));
		}
		expression.setElseExpression(acceptExpression(expression.getElseExpression()));
	}

	@Override
	public void visit(Select select) {
		// A select met inside an expression is walked like a top-level one; the select object
		// itself is kept.
		walkSelect(select);
	}

	/**
	 * Parameters are leaves with nothing to walk; a subclass overrides this or acceptExpression to
	 * act on them.
	 */
	@Override
	public void visit(JdbcParameter parameter) {
	}

	/** @return the query as it stands, with the parameters written as the marker */
	public String getSQL() {
		// Both deparsers must write into this one buffer. setSelectVisitor sends subqueries inside
		// expressions to the select deparser, and setBuffer points expression output at the same
		// text; without it, expressions would print into the deparser's own buffer.
		StringBuilder buffer = new StringBuilder();
		ExpressionDeParser expressionDeParser = new ExpressionDeParser() {
			@Override
			public void visit(JdbcParameter parameter) {
				// For example "a = ?P?A?R?A?M?" parses to a = ? and prints again as "a =
				// ?P?A?R?A?M?".
				getBuffer().append(PARAM_MARKER);
			}
		};
		SelectDeParser selectDeParser = new SelectDeParser(expressionDeParser, buffer);
		expressionDeParser.setSelectVisitor(selectDeParser);
		expressionDeParser.setBuffer(buffer);
		statement.accept(new StatementDeParser(expressionDeParser, selectDeParser, buffer));
		return buffer.toString();
	}
}
