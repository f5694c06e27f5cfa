package sellerio.reportorganizer.manager;

/**
 * Stand-in for the report organizer's client side. The organizer is a web application that opens
 * the designers and the data source manager from its pages and ends an idle session after a
 * timeout counted by the page's script; it is not part of this source. Editing in a designer it
 * opened tells the page to restart that count. There is no organizer page here, so there is no
 * count to restart.
 */
public class OrganizerClient {

	/**
	 * Restarts the session timeout count of the organizer page that opened the editor.
	 */
	public static void resetJavaScriptSessionTimeout() {
		// no organizer page: nothing counts the session here
	}
}
