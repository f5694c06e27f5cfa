/* Stand-in for the data layer of the Report Organizer, the suite's web portal, which this source
 * does not hold. With no organizer there is no organizer database and no organizer user: the
 * connection is refused, nobody is an organizer administrator, no user has an id, a security
 * level or a right on a document, nothing can be stored or deleted, the organizer's tree is its
 * empty root folder, there is no listener manager, a path is the file's own path, and the
 * organizer's server is this machine. */
package sellerio.reportorganizer.data;

import java.net.InetAddress;
import java.sql.Connection;
import java.sql.SQLException;

public class OrganizerDataImpl {

    public static Connection getConnection() throws SQLException {
        throw noDatabase();
    }

    private static SQLException noDatabase() {
        return new SQLException("The Report Organizer database is not part of this installation");
    }

    public static boolean isAdmin(String userName) {
        return false;
    }

    public static String getServerName() throws Exception {
        return InetAddress.getLocalHost().getHostName();
    }

    public static String getPath(String filePath) {
        return filePath;
    }

    public static String getUserID(String userName) {
        return null;
    }

    public static String getSecurityLevel(String userID, boolean isGroup) {
        return null;
    }

    public static boolean canReadFile(String userID, int itemID, String ownerID) {
        return false;
    }

    public static String getNodePath(int nodeID) throws SQLException {
        throw noDatabase();
    }

    /** The organizer's listener manager (a sellerio.ext.ListenerManager); with no organizer, none. */
    public static Object getListenerManager() {
        return null;
    }

    public static String getQuickDesignerSecuredParameters() {
        return null;
    }

    private static boolean reloadQuickDesignerSecuredParameters;

    public static boolean isReloadQuickDesignerSecuredParameters() {
        return reloadQuickDesignerSecuredParameters;
    }

    public static void setReloadQuickDesignerSecuredParameters(boolean reload) {
        reloadQuickDesignerSecuredParameters = reload;
    }

    public OrganizerNode getRootNode(String userName, String password) {
        return new OrganizerNode(0);
    }

    public UserPermission getFilePermission(int itemID, String userName) {
        return null;
    }

    public String getUrlMapping(String userName, String password) throws SQLException {
        throw noDatabase();
    }

    public int getNewDashboardDataID(String userName, String password, String remoteAddr, int logType)
            throws SQLException {
        throw noDatabase();
    }

    public void deleteFile(String filePath) throws SQLException {
        throw noDatabase();
    }
}
