/* Stand-in for the Report Organizer's tree of published files, which this source does not hold:
 * with no organizer database no node has a path, and the tree is the empty root folder (id 0). */
package sellerio.reportorganizer.data;

import java.sql.SQLException;

public class DataTreeDatabase {

    public static String getPath(int nodeId, boolean includeRoot) throws SQLException {
        throw new SQLException("The Report Organizer database is not part of this installation");
    }

    public static OrganizerNode getTreeNode(int nodeId, boolean withChildren) throws SQLException {
        OrganizerNode node = new OrganizerNode(0).findChild(nodeId);
        if (node == null) {
            throw new SQLException("The Report Organizer has no folder " + nodeId);
        }
        return node;
    }
}
