/*
 * Shared static builders that assemble each expression's formula text as name(arg1, arg2, ...) and
 * wrap it in a new NumericObject, StringObject, DateTimeObject or BooleanObject. Operand formulas
 * are nested verbatim, so expressions compose by string concatenation. The numeric and date
 * builders also derive the result's SQL type from the operands. The class is package-private and
 * is reached by the expression classes that extend it.
 */
package sellerio.reportdesigner.lang;

import java.sql.Types;

import sellerio.reportdesigner.util.IFormat;

class ObjectBasic {

	static NumericObject buildNUMCOL(String func, IObject argv, int sqlType) {
		return new NumericObject(func+"("+argv.getFormula()+")",sqlType);
	}

	/**
	 * The aggregation and calendar-field overloads append a raw text argument after the operand,
	 * separated by a comma and a space.
	 */
	static NumericObject buildNUMCOL(String func, IObject a, String agg, int sqlType) { 
		return new NumericObject(func+"("+a.getFormula()+", "+agg+")",sqlType);
	}

	static NumericObject buildNUM(String func) {
		return new NumericObject(func+"()",Types.DOUBLE);
	}

	static NumericObject buildNUM(String func, IObject argv) {
		return new NumericObject(func+"("+argv.getFormula()+")",argv.getSQLType());
	}

	/**
	 * Extracting a calendar field always yields INTEGER.
	 */
	static NumericObject buildNUM(String func, IObject a, String calField) {
		return new NumericObject(func+"("+a.getFormula()+", "+calField+")",Types.INTEGER);
	}

	static NumericObject buildNUM(String func, IObject a, IObject b) {
		return buildNUM(func, new IObject[]{a,b});
	}

	static NumericObject buildNUM(String func, IObject a, IObject b, IObject c) {
		return buildNUM(func, new IObject[]{a,b,c});
	}

	static NumericObject buildNUM(String func, IObject[] argv) {
		String tmp = func+"(";
		// The type starts at TINYINT and only widens along TINYINT, SMALLINT, INTEGER, BIGINT,
		// REAL and DOUBLE. Operands of other types, such as BIT conditions, leave it unchanged.
		int type = Types.TINYINT;
		for( int i=0; i<argv.length; i++ ) {
			if( i==0 )
				tmp += argv[i].getFormula();
			else
				tmp += (", "+argv[i].getFormula());

			// the cases fall through on purpose to widen the result type step by step
			switch( argv[i].getSQLType() ) {
				// Example with INTEGER then SMALLINT: the first operand reaches the SMALLINT case
				// with type TINYINT and sets INTEGER, and the second changes nothing, so the
				// result is INTEGER. A later DOUBLE operand would make it DOUBLE.
				case Types.DOUBLE : type = Types.DOUBLE;
				case Types.REAL   : if( type == Types.BIGINT ) type = argv[i].getSQLType();
				case Types.BIGINT : if( type == Types.INTEGER ) type = argv[i].getSQLType();
				case Types.INTEGER: if( type == Types.SMALLINT ) type = argv[i].getSQLType();
				case Types.SMALLINT: if( type == Types.TINYINT ) type = argv[i].getSQLType();
			}
		}
		return new NumericObject(tmp+")",type);
	}

//------------------------------------------------------------------------------

	static StringObject buildSTR(String func) {
		// The StringObject is made with its no-argument constructor, and the value returned by
		// setFormula is the result.
		return new StringObject().setFormula(func+"()");
	}

	static StringObject buildSTR(String func, IObject argv) {
		return new StringObject().setFormula(func+"("+argv.getFormula()+")");
	}

	static StringObject buildSTR(String func, IObject argv, IFormat format) {
		// The format contributes its text form as a raw extra argument.
		return buildSTR(func, argv, format.getTextFormat());
	}

	static StringObject buildSTR(String func, IObject argv, String agg) {
		return new StringObject().setFormula(func+"("+argv.getFormula()+", "+agg+")");
	}

	static StringObject buildSTR(String func, IObject a, IObject b) {
		return buildSTR(func, new IObject[]{a,b});
	}

	static StringObject buildSTR(String func, IObject a, IObject b, IObject c) {
		return buildSTR(func, new IObject[]{a,b,c});
	}

	static StringObject buildSTR(String func, IObject a, IObject b, IObject c, IObject d) {
		return buildSTR(func, new IObject[]{a,b,c,d});
	}

	static StringObject buildSTR(String func, IObject[] argv) {
		// At least one operand is required, because argv[0] is read before the loop; an empty
		// array throws ArrayIndexOutOfBoundsException.
		String tmp = func+"("+argv[0].getFormula();
		for( int i=1; i<argv.length; i++ )
			tmp += (", "+argv[i].getFormula());
		return new StringObject().setFormula(tmp+")");
	}

//------------------------------------------------------------------------------

	static DateTimeObject buildDATECOL(String func, IObject argv, int sqlType) {
		return new DateTimeObject(func+"("+argv.getFormula()+")", sqlType);
	}

	static DateTimeObject buildDATECOL(String func, IObject argv, String agg, int sqlType) {
		return new DateTimeObject(func+"("+argv.getFormula()+", "+agg+")", sqlType);
	}

	static DateTimeObject buildDATE(String func, int sqlType) {
		return new DateTimeObject(func+"()", sqlType);
	}

	static DateTimeObject buildDATE(String func, IObject argv) {
		return new DateTimeObject(func+"("+argv.getFormula()+")", argv.getSQLType());
	}

	static DateTimeObject buildDATE(String func, IObject a, IObject b, IObject c) {
		return buildDATE(func, new IObject[]{a,b,c});
	}

	static DateTimeObject buildDATE(String func, IObject a, String calField, IObject c) {
		// Date arithmetic keeps the first operand's SQL type.
		return new DateTimeObject(func+"("+a.getFormula()+", "+calField+", "+c.getFormula()+")", a.getSQLType());
	}

	static DateTimeObject buildDATE(String func, IObject[] argv) {
		String tmp = func+"(";
		// Zero means no date operand has been seen yet. The first DATE, TIME or TIMESTAMP sets the
		// type, and any different one forces TIMESTAMP, so ifElse with a DATE branch and a TIME
		// branch yields TIMESTAMP. With no date operand the type stays 0.
		int type = 0;
		for( int i=0; i<argv.length; i++ ) {
			if( i==0 )
				tmp += argv[i].getFormula();
			else
				tmp += (", "+argv[i].getFormula());

			switch( argv[i].getSQLType() ) {
				case Types.TIME     :
				case Types.DATE     :
				case Types.TIMESTAMP: if( type == 0 ) type = argv[i].getSQLType();
									  else if( type != argv[i].getSQLType() ) type = Types.TIMESTAMP;
				break;
			}
		}
		return new DateTimeObject(tmp+")",type);
	}

//------------------------------------------------------------------------------

	static BooleanObject buildBOOL(String func, IObject argv) {
		return new BooleanObject(func+"("+argv.getFormula()+")");
	}

	static BooleanObject buildBOOL(String func, IObject argv, String agg) {
		return new BooleanObject(func+"("+argv.getFormula()+", "+agg+")");
	}

	static BooleanObject buildBOOL(String func, IObject a, IObject b) {
		return buildBOOL(func, new IObject[]{a,b});
	}

	static BooleanObject buildBOOL(String func, IObject a, IObject b, IObject c) {
		return buildBOOL(func, new IObject[]{a,b,c});
	}

	static BooleanObject buildBOOL(String func, IObject[] argv) {
		String tmp = func+"("+argv[0].getFormula();
		for( int i=1; i<argv.length; i++ )
			tmp += (", "+argv[i].getFormula());
		return new BooleanObject(tmp+")");
	}

}// end of class
