/* Stand-in for the Report Organizer's menu pages, which this source does not hold: with no
 * organizer of its own, the servlet context is the suite's own servlet context setting. */
package sellerio.reportorganizer.menuAPI;

import sellerio.common.client.ServerMessage;

public class Util {

    public static String getServletContext() throws Exception {
        return ServerMessage.getServletContext();
    }
}
