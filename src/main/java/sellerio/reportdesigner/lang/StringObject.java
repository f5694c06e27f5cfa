package sellerio.reportdesigner.lang;

import java.sql.Types;

import sellerio.util.IFunctionConstants;

/**
 * String expression node: the formula of a string value, as the builders of ObjectBasic make it.
 */
public class StringObject extends ObjectBasic implements IObject, IFunctionConstants {

	private String formula = null;

	public StringObject() {
	}

	/** Sets the formula and returns this node. */
	StringObject setFormula(String formula) {
		// Returns this so the builders can chain calls.
		this.formula = formula;
		return this;
	}

	public String getFormula() {
		return this.formula;
	}

	public int getSQLType() {
		// The result is VARCHAR whatever the formula holds.
		return Types.VARCHAR;
	}
}
