/* Stand-in for the Report Organizer's menu pages, which this source does not hold: with no
 * organizer there is no organizer servlet context. */
package sellerio.reportorganizer.menuAPI;

public class Util {

    public static String getServletContext() throws Exception {
        throw new Exception("The Report Organizer is not part of this installation");
    }
}
