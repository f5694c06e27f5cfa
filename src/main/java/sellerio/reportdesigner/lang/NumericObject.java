/*
 * Builds numeric formula expressions as text, each paired with an SQL type from java.sql.Types.
 * The constructors turn Java literals into a DECL[4] formula typed by the literal's width. The
 * static factories pass a NUM_FUNC name and their operands to the ObjectBasic builders, which
 * merge the operand types into the result type. A few factories return StringObject expressions
 * for number formatting.
 */
package sellerio.reportdesigner.lang;

import java.sql.Types;

import sellerio.reportdesigner.util.IAggregateConstants;
import sellerio.util.IFunctionConstants;

public class NumericObject extends ObjectBasic implements IObject , IFunctionConstants {

	private String formula = null;
	private int sqlType = Types.INTEGER;

	/**
	 * Each literal constructor writes the value with Java's own number-to-text conversion, so the
	 * double 1e20 appears as 1.0E20 and a long has no suffix.
	 */
	public NumericObject(short number) {
		formula = DECL[4]+"("+number+")";
		sqlType = Types.SMALLINT;
		return;
	}

	public NumericObject(int number) {
		formula = DECL[4]+"("+number+")";
		sqlType = Types.INTEGER;
		return;
	}

	public NumericObject(long number) {
		formula = DECL[4]+"("+number+")";
		sqlType = Types.BIGINT;
		return;
	}

	/**
	 * A float literal is reported as DOUBLE rather than REAL.
	 */
	public NumericObject(float number) {
		formula = DECL[4]+"("+number+")";
		sqlType = Types.DOUBLE;
		return;
	}

	public NumericObject(double number) {
		formula = DECL[4]+"("+number+")";
		sqlType = Types.DOUBLE;
		return;
	}

	/**
	 * The byte is widened to double before printing, so 5 is written as 5.0, but the type stays
	 * TINYINT.
	 */
	public NumericObject(byte val) {
		double number = Byte.valueOf(val).doubleValue();
		formula = DECL[4]+"("+number+")";
		sqlType = Types.TINYINT;
		return;
	}

	/**
	 * The ObjectBasic builders call this to wrap formula text they have already assembled,
	 * together with its derived type.
	 */
	protected NumericObject(String formula, int sqlType) {
		this.formula = formula;
		this.sqlType = sqlType;
		return;
	}

	public String getFormula() {
		return this.formula;
	}

	public int getSQLType() {
		return this.sqlType;
	}

	/**
	 * When no type is given, the column is read as DOUBLE. The index becomes an int literal
	 * NumericObject, and its formula is embedded.
	 */
	public static NumericObject getColumnValue(int colInfoIndex) {
		return getColumnValue(new NumericObject(colInfoIndex), Types.DOUBLE);
	}

	public static NumericObject getColumnValue(int colInfoIndex, int sqlType) {
		return getColumnValue(new NumericObject(colInfoIndex), sqlType);
	}

	public static NumericObject getColumnValue(NumericObject colInfoIndex, int sqlType) {
		return buildNUMCOL(DECL[0], colInfoIndex, sqlType);
	}

	/**
	 * A short second argument means aggregation and an int means SQL type. getColumnValue(1,
	 * Types.INTEGER) selects the (int, int) overload, while getColumnValue(1, (short) 0)
	 * aggregates with AGGR[0] and reads DOUBLE.
	 */
	public static NumericObject getColumnValue(int colInfoIndex, short aggregation) {
		return getColumnValue(new NumericObject(colInfoIndex), aggregation, Types.DOUBLE);
	}

	public static NumericObject getColumnValue(int colInfoIndex, short aggregation, int sqlType) {
		return getColumnValue(new NumericObject(colInfoIndex), aggregation, sqlType);
	}

	public static NumericObject getColumnValue(NumericObject colInfoIndex, short aggregation, int sqlType) {
		return buildNUMCOL(DECL[0], colInfoIndex, IAggregateConstants.AGGR[aggregation], sqlType);
	}

	public static NumericObject add(NumericObject f1, NumericObject f2) {
		return buildNUM(NUM_FUNC[0], f1, f2);
	}

	/**
	 * The array forms pass every element to a single function call. The result type is the widest
	 * numeric type among the elements, and an empty array yields the bare call typed TINYINT.
	 */
	public static NumericObject add(NumericObject[] f) {
		return buildNUM(NUM_FUNC[0], f);
	}

	public static NumericObject subtract(NumericObject f1, NumericObject f2) {
		return buildNUM(NUM_FUNC[1], f1, f2);
	}

	public static NumericObject subtract(NumericObject[] f) {
		return buildNUM(NUM_FUNC[1], f);
	}

	public static NumericObject multiply(NumericObject f1, NumericObject f2) {
		return buildNUM(NUM_FUNC[2], f1, f2);
	}

	public static NumericObject multiply(NumericObject[] f) {
		return buildNUM(NUM_FUNC[2], f);
	}

	public static NumericObject divide(NumericObject numerator, NumericObject denominator) {
		return buildNUM(NUM_FUNC[3], numerator, denominator);
	}

	public static NumericObject mod(NumericObject numerator, NumericObject denominator) {
		return buildNUM(NUM_FUNC[4], numerator, denominator);
	}

	public static NumericObject IEEERemainder(NumericObject dividend, NumericObject divisor) {
		return buildNUM(NUM_FUNC[5], dividend, divisor);
	}

	/**
	 * Single-operand functions take their result type from the operand, so acos of an int literal
	 * is typed INTEGER.
	 */
	public static NumericObject acos(NumericObject a) {
		return buildNUM(NUM_FUNC[6], a);
	}

	public static NumericObject cos(NumericObject a) {
		return buildNUM(NUM_FUNC[7], a);
	}

	public static NumericObject asin(NumericObject a) {
		return buildNUM(NUM_FUNC[8], a);
	}

	public static NumericObject sin(NumericObject a) {
		return buildNUM(NUM_FUNC[9], a);
	}

	public static NumericObject atan(NumericObject a) {
		return buildNUM(NUM_FUNC[10], a);
	}

	public static NumericObject atan2(NumericObject a, NumericObject b) {
		return buildNUM(NUM_FUNC[11], a, b);
	}

	public static NumericObject tan(NumericObject a) {
		return buildNUM(NUM_FUNC[12], a);
	}

	public static NumericObject ceil(NumericObject a) {
		return buildNUM(NUM_FUNC[13], a);
	}

	public static NumericObject exp(NumericObject a) {
		return buildNUM(NUM_FUNC[14], a);
	}

	public static NumericObject floor(NumericObject a) {
		return buildNUM(NUM_FUNC[15], a);
	}

	public static NumericObject log(NumericObject a) {
		return buildNUM(NUM_FUNC[16], a);
	}

	public static NumericObject toDegrees(NumericObject angrad) {
		return buildNUM(NUM_FUNC[17], angrad);
	}

	public static NumericObject toRadians(NumericObject angdeg) {
		return buildNUM(NUM_FUNC[18], angdeg);
	}

	public static NumericObject pow(NumericObject a, NumericObject b) {
		return buildNUM(NUM_FUNC[19], a, b);
	}

	/**
	 * Zero-argument functions such as this one are typed DOUBLE.
	 */
	public static NumericObject random() {
		return buildNUM(NUM_FUNC[20]);
	}

	public static NumericObject rint(NumericObject a ) {
		return buildNUM(NUM_FUNC[21], a);
	}

	public static NumericObject sqrt(NumericObject a) {
		return buildNUM(NUM_FUNC[22], a);
	}

	public static NumericObject abs(NumericObject a) {
		return buildNUM(NUM_FUNC[23], a);
	}

	public static NumericObject max(NumericObject a, NumericObject b) {
		return buildNUM(NUM_FUNC[24], a, b);
	}

	public static NumericObject max(NumericObject[] f) {
		return buildNUM(NUM_FUNC[24], f);
	}

	public static NumericObject min(NumericObject a, NumericObject b) {
		return buildNUM(NUM_FUNC[25], a, b);
	}

	public static NumericObject min(NumericObject[] f) {
		return buildNUM(NUM_FUNC[25], f);
	}

	public static NumericObject pi() {
		return buildNUM(NUM_FUNC[26]);
	}

	public static NumericObject e() {
		return buildNUM(NUM_FUNC[27]);
	}

	public static NumericObject count(NumericObject[] f) {
		return buildNUM(NUM_FUNC[28], f);
	}

	public static NumericObject sumSquare(NumericObject[] f) {
		return buildNUM(NUM_FUNC[29], f);
	}

	public static NumericObject average(NumericObject[] f) {
		return buildNUM(NUM_FUNC[30], f);
	}

	public static NumericObject variance(NumericObject[] f) {
		return buildNUM(NUM_FUNC[31], f);
	}

	public static NumericObject standardDeviation(NumericObject[] f) {
		return buildNUM(NUM_FUNC[32], f);
	}

	public static NumericObject factorial(NumericObject a) {
		return buildNUM(NUM_FUNC[33], a);
	}

	/**
	 * Returns a string expression. The optional dp and rup operands are appended as further
	 * arguments.
	 */
	public static StringObject toString(NumericObject a) {
		return buildSTR(STR_FUNC[10], a);
	}

	public static StringObject toString(NumericObject a, NumericObject dp) {
		return buildSTR(STR_FUNC[10], a, dp);
	}

	public static StringObject toString(NumericObject a, NumericObject dp, BooleanObject rup) {
		return buildSTR(STR_FUNC[10], a, dp, rup);
	}

}// end of class
