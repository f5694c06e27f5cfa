package sellerio.common.formula;

/**
 * A date formula that does not follow the grammar of DateFormulaParser.
 */
public class ParseException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * The message says what was expected and at which column.
	 */
	public ParseException(String message) {
		super(message);
	}
}
