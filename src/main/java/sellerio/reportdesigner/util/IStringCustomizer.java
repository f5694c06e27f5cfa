package sellerio.reportdesigner.util;

/**
 * Changes each string that a report shows or exports.
 */
public interface IStringCustomizer {

	/**
	 * Returns the text to use in place of text. Return it unchanged to keep it.
	 */
	public String encodeString(String text);
}
