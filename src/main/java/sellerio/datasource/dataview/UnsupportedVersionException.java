package sellerio.datasource.dataview;

/**
 * This exception is thrown for a data view version number that is not supported.
 */
public class UnsupportedVersionException extends Exception {
	/**
	 * Constructs a UnsupportedVersionException with the specified detail message.
	 *
	 * @param msg the detail message.
	 */
	public UnsupportedVersionException(String msg) {
		// Carries only the message; the failing version number has to be part of the message text.
		super(msg);
	}
}
