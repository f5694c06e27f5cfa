/* Stand-in for the Report Organizer's tree of published files, which this source does not hold:
 * with no organizer database no node has a path. */
package sellerio.reportorganizer.data;

import java.sql.SQLException;

public class DataTreeDatabase {

    public static String getPath(int nodeId, boolean includeRoot) throws SQLException {
        throw new SQLException("The Report Organizer database is not part of this installation");
    }
}
