package sellerio.common.client;

/**
 * The server answered a request with an error; the message is the server's.
 */
public class RequestFailedException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * The message is passed on unchanged; no cause is kept.
	 */
	public RequestFailedException(String message) {
		super(message);
	}
}
