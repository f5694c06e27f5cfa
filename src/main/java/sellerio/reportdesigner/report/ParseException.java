package sellerio.reportdesigner.report;

/**
 * A formula or script text that the formula and script parsers refuse. The message names the
 * place as "line N, column M.".
 */
public class ParseException extends Exception {

	/**
	 * The parser's message, with its line and column, is passed on unchanged.
	 */
	public ParseException(String message) {
		super(message);
	}
}
