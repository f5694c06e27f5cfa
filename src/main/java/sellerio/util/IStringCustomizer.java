package sellerio.util;

/**
 * Changes each string value before it is shown.
 */
public interface IStringCustomizer {
	/**
	 * Returns the string to show in place of text.
	 */
	public String encodeString(String text);
}
