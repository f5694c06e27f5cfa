/* Stand-in for the client side of the Report Organizer, the suite's web portal, which this source
 * does not hold. A designer opened from the organizer keeps the organizer page's session alive;
 * with no organizer page there is no session to keep. */
package sellerio.reportorganizer.manager;

public class OrganizerClient {

    public static void resetJavaScriptSessionTimeout() {
        // no organizer page to tell
    }
}
