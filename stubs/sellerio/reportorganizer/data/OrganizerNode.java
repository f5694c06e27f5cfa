/* Stand-in for a folder of the Report Organizer's tree, which this source does not hold. With no
 * document stored in the organizer its tree is the root folder (id 0) alone. */
package sellerio.reportorganizer.data;

public class OrganizerNode {

    private final int nodeID;

    OrganizerNode(int nodeID) {
        this.nodeID = nodeID;
    }

    public OrganizerNode findChild(int id) {
        return id == nodeID ? this : null;
    }

    public Path getTable() {
        return new PathImpl(nodeID);
    }

    public String toString() {
        // the root folder's path is empty; the organizer has no other folder
        return "";
    }
}
