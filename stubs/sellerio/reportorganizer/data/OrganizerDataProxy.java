/* Stand-in for the client of the Report Organizer's servlet, which this source does not hold. It
 * answers as an organizer with no stored documents, no users and no rights granted: no folder
 * table, no user id, no security level, and no file may be read. */
package sellerio.reportorganizer.data;

import java.net.URL;

public class OrganizerDataProxy {

    private final URL organizerURL;

    public OrganizerDataProxy(URL organizerURL) {
        this.organizerURL = organizerURL;
    }

    public Path getTable(String userName, String password, int nodeID) {
        return null;
    }

    public boolean canReadFile(String userName, int itemID, String ownerID) {
        return false;
    }

    public String getUserNameID(String userName) {
        return null;
    }

    public String getSecurityLevel(String userName, String password, String userID, boolean isGroup) {
        return null;
    }
}
