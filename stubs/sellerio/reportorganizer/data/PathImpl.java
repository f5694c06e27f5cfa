/* Stand-in for the Report Organizer's table of the documents in one organizer folder, which this
 * source does not hold. No document is stored in the organizer here: a folder has no rows, a
 * document asked for has no values, and nothing can be stored in it. */
package sellerio.reportorganizer.data;

import java.sql.Connection;
import java.sql.SQLException;

public class PathImpl implements Path {

    private final int nodeID;

    public PathImpl(int nodeID) {
        this.nodeID = nodeID;
    }

    public Object getValueAt(String userName, String password, int itemID, int column) {
        return null;
    }

    public Object getValueAt(Connection conn, int itemID, int column) {
        return null;
    }

    public int getRowCount(String userName, String password) {
        return 0;
    }

    public boolean isPathExisted(OrganizerDataImpl db, String filePath) {
        return false;
    }

    public Object[] createRowData(String userName, String name, String description, String filePath,
            String url, int position) throws SQLException {
        throw noStore();
    }

    public Object[] createRowData(String userName, String name, String description, String filePath,
            String url, int position, String action, String remoteAddr, int logType) throws SQLException {
        throw noStore();
    }

    public void addRow(String userName, String password, Object[] data, String remoteAddr, int logType)
            throws SQLException {
        throw noStore();
    }

    public void setValueAt(String userName, String password, String value, int itemID, int column,
            String remoteAddr, int logType) throws SQLException {
        throw noStore();
    }

    private SQLException noStore() {
        return new SQLException("The Report Organizer database is not part of this installation: "
                + "nothing can be stored in organizer folder " + nodeID);
    }
}
