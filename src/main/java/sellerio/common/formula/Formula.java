package sellerio.common.formula;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.StringReader;

import sellerio.common.util.internal.IOUtil;

/**
 * A date variable of a parameter, such as <code>FirstOfMonth(CurrentDate) - 1 MONTH</code>: its
 * text, and the expression that DateFormulaParser makes of it. The value is worked out anew each
 * time it is asked for, from the current date and time.
 */
public class Formula {

	private String name;
	private String text;
	/**
	 * The parsed text; null means it is parsed on the next getValue.
	 */
	private DateFormulaParser.Expression formula;

	public Formula() {
	}

	public Formula(String text) {
		this(null, text);
	}

	public Formula(String name, String text) {
		this.name = name;
		this.text = text;
	}

	public String getText() {
		return text;
	}

	/**
	 * Sets the text; it is parsed again when the value is next asked for.
	 */
	public void setText(String text) {
		this.text = text;
		this.formula = null;
	}

	/**
	 * Kept until setText or read, even when it does not match text.
	 */
	public void setFormula(DateFormulaParser.Expression formula) {
		this.formula = formula;
	}

	/**
	 * @return a java.sql.Date, Time or Timestamp, after the type that the formula starts from
	 * @throws ParseException when the text is not a date formula
	 */
	public Object getValue() throws ParseException {
		if (formula == null) {
			if (text == null) {
				throw new ParseException("No date formula");
			}
			// Parsed once and kept; each call still evaluates anew, so two calls can give
			// different values.
			formula = new DateFormulaParser(new StringReader(text)).parse();
		}
		return formula.evaluate();
	}

	/**
	 * @return the formula's text, as the parameter JSON of a data source writes it
	 */
	@Override
	public String toString() {
		// Null when no text was set.
		return text;
	}

	/**
	 * Only name and text are written; read drops the parsed form, so it is rebuilt from text.
	 */
	public void write(DataOutput out) throws IOException {
		IOUtil.writeStr(out, name);
		IOUtil.writeStr(out, text);
	}

	public void read(DataInput in) throws IOException {
		name = IOUtil.readStr(in);
		text = IOUtil.readStr(in);
		formula = null;
	}
}
