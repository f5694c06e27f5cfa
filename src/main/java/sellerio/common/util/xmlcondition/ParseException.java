package sellerio.common.util.xmlcondition;

/**
 * Thrown when the condition of an XML query is malformed, names no field of the query, or
 * gives a value that the field's data type cannot take.
 */
public class ParseException extends Exception {

	/**
	 * The parser always passes a message; with this constructor getMessage is null.
	 */
	public ParseException() {
		super();
	}

	public ParseException(String message) {
		super(message);
	}
}
