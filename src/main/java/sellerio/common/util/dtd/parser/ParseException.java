package sellerio.common.util.dtd.parser;

/**
 * Thrown when a DTD does not follow the grammar that DTDParser reads.
 */
public class ParseException extends Exception {

    public ParseException() {
        super();
    }

    /**
     * The parser's messages name the token found and, where known, its line and column.
     */
    public ParseException(String message) {
        super(message);
    }
}
