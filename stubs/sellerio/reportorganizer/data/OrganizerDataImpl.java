/* Stand-in for the data layer of the Report Organizer, the suite's web portal, which this source
 * does not hold. With no organizer there is no organizer database and no organizer user: the
 * connection is refused, nobody is an organizer administrator, and the organizer's server is this
 * machine; a file is found at the path it is given, and its quick designer has no secured
 * parameters. */
package sellerio.reportorganizer.data;

import java.net.InetAddress;
import java.sql.Connection;
import java.sql.SQLException;

public class OrganizerDataImpl {

    public static Connection getConnection() throws SQLException {
        throw new SQLException("The Report Organizer database is not part of this installation");
    }

    public static boolean isAdmin(String userName) {
        return false;
    }

    public static String getServerName() throws Exception {
        return InetAddress.getLocalHost().getHostName();
    }

    /** The place of a file that the organizer publishes: without an organizer, the path given. */
    public static String getPath(String fileName) {
        return fileName;
    }

    /** The secured parameters file of the organizer's quick designer: none without an organizer. */
    public static String getQuickDesignerSecuredParameters() {
        return null;
    }
}
