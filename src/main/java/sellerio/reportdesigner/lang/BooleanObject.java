/*
 * Builds boolean-valued formula expressions as text. Each static factory takes a function name
 * from the IFunctionConstants tables and passes its operands to the ObjectBasic builders, which
 * write them as name(arg, arg, ...) inside a new BooleanObject. The formula is never reassigned
 * after construction, so one expression object can serve as an operand in many larger expressions.
 */
package sellerio.reportdesigner.lang;

import java.sql.Types;

import sellerio.reportdesigner.util.IAggregateConstants;
import sellerio.util.IFunctionConstants;

public class BooleanObject extends ObjectBasic implements IObject , IFunctionConstants {

	/**
	 * Holds the complete formula text for this expression and is set only in a constructor.
	 */
	private String formula = null;

	/**
	 * A literal is written as the DECL[7] name wrapped around the word true or false.
	 */
	public BooleanObject(boolean state) {
		formula = DECL[7]+"("+(state ? "true" : "false")+")";
		return;
	}

	/**
	 * Takes a formula that is already assembled; the ObjectBasic builders reach this constructor
	 * through package access.
	 */
	protected BooleanObject(String formula) {
		this.formula = formula;
		return;
	}


	public String getFormula() {
		return this.formula;
	}

	/**
	 * Every boolean expression reports BIT, whatever its operands are.
	 */
	public int getSQLType() {
		return Types.BIT;
	}

	public static BooleanObject getColumnValue(int colInfoIndex) {
		return getColumnValue(new NumericObject(colInfoIndex));
	}

	public static BooleanObject getColumnValue(NumericObject colInfoIndex) {
		return buildBOOL(DECL[3], colInfoIndex);
	}

	/**
	 * The aggregation value indexes IAggregateConstants.AGGR, and that entry's text is appended
	 * after the column index, so the value must lie within that table.
	 */
	public static BooleanObject getColumnValue(int colInfoIndex, short aggregation) {
		return getColumnValue(new NumericObject(colInfoIndex),aggregation);
	}

	public static BooleanObject getColumnValue(NumericObject colInfoIndex, short aggregation) {
		return buildBOOL(DECL[3], colInfoIndex, IAggregateConstants.AGGR[aggregation]);
	}

	public static BooleanObject withIn(IObject lower, IObject upper, IObject obj) {
		return buildBOOL(BOOL_FUNC[0], lower, upper, obj);
	}

	public static BooleanObject greaterThanEqualTo(IObject a, IObject b) {
		return buildBOOL(BOOL_FUNC[1], a, b);
	}

	public static BooleanObject lessThanEqualTo(IObject a, IObject b) {
		return buildBOOL(BOOL_FUNC[2], a, b);
	}

	public static BooleanObject equals(IObject a, IObject b) {
		return buildBOOL(BOOL_FUNC[3], a, b);
	}

	public static BooleanObject greaterThan(IObject a, IObject b) {
		return buildBOOL(BOOL_FUNC[4], a, b);
	}

	public static BooleanObject lessThan(IObject a, IObject b) {
		return buildBOOL(BOOL_FUNC[5], a, b);
	}

	public static BooleanObject not(BooleanObject a) {
		return buildBOOL(BOOL_FUNC[6], a);
	}

	public static BooleanObject xnor(BooleanObject a, BooleanObject b) {
		return buildBOOL(BOOL_FUNC[7], a, b);
	}

	public static BooleanObject xor(BooleanObject a, BooleanObject b) {
		return buildBOOL(BOOL_FUNC[8], a, b);
	}

	public static BooleanObject nand(BooleanObject a, BooleanObject b) {
		return buildBOOL(BOOL_FUNC[9], a, b);
	}

	public static BooleanObject nor(BooleanObject a, BooleanObject b) {
		return buildBOOL(BOOL_FUNC[10], a, b);
	}

	public static BooleanObject and(BooleanObject a, BooleanObject b) {
		return buildBOOL(BOOL_FUNC[11], a, b);
	}

	/**
	 * The array form needs at least one element, because the builder reads element zero directly;
	 * an empty array throws ArrayIndexOutOfBoundsException.
	 */
	public static BooleanObject and(BooleanObject[] f) {
		return buildBOOL(BOOL_FUNC[11], f);
	}

	public static BooleanObject or(BooleanObject a, BooleanObject b) {
		return buildBOOL(BOOL_FUNC[12], a, b);
	}

	public static BooleanObject or(BooleanObject[] f) {
		return buildBOOL(BOOL_FUNC[12], f);
	}

	/**
	 * The compiler picks an ifElse overload from the static types of the two branches. The numeric
	 * and date variants then derive their SQL type from the operands.
	 */
	public static BooleanObject ifElse(BooleanObject exp, BooleanObject ifState, BooleanObject elseState) {
		return buildBOOL(BOOL_FUNC[13], exp, ifState, elseState);
	}

	public static NumericObject ifElse(BooleanObject exp, NumericObject ifState, NumericObject elseState) {
		return buildNUM(NUM_FUNC[40], exp, ifState, elseState);
	}

	public static StringObject ifElse(BooleanObject exp, StringObject ifState, StringObject elseState) {
		return buildSTR(STR_FUNC[18], exp, ifState, elseState);
	}

	public static DateTimeObject ifElse(BooleanObject exp, DateTimeObject ifState, DateTimeObject elseState) {
		return buildDATE(DATE_FUNC[5], exp, ifState, elseState);
	}

}// end of class
