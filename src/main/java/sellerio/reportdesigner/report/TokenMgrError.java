package sellerio.reportdesigner.report;

/**
 * Lexical error of the formula and script parsers, under the name the
 * JavaCC-generated parsers gave it. {@link NewFormulaParser} and
 * {@link NewScriptParser} report lexical errors (an unknown character, an
 * unterminated string) as {@link ParseException}, so that callers that only
 * catch {@code ParseException} still refuse the formula; this class is kept
 * for the callers that also catch it.
 */
public class TokenMgrError extends Error {

	private static final long serialVersionUID = 1L;

	/** Lexical error occurred. */
	public static final int LEXICAL_ERROR = 0;
	/** An attempt was made to create a second instance of a static token manager. */
	public static final int STATIC_LEXER_ERROR = 1;
	/** Tried to change to an invalid lexical state. */
	public static final int INVALID_LEXICAL_STATE = 2;
	/** Detected (and bailed out of) an infinite loop in the token manager. */
	public static final int LOOP_DETECTED = 3;

	private final int errorCode;

	/**
	 * With no message, this counts as a lexical error.
	 */
	public TokenMgrError() {
		this(null, LEXICAL_ERROR);
	}

	/**
	 * The reason is stored as given; it is not checked against the four codes above.
	 */
	public TokenMgrError(String message, int reason) {
		super(message);
		errorCode = reason;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
