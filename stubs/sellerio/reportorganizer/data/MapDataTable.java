/* Stand-in for the Report Organizer's table of map files, which this source does not hold: with
 * no organizer database there is no map stored in it. */
package sellerio.reportorganizer.data;

import java.sql.SQLException;

public class MapDataTable {

    public static byte[] getMapData(int id) throws SQLException {
        throw new SQLException("The Report Organizer database is not part of this installation");
    }

    public static void modify(byte[] data, int id) throws SQLException {
        throw new SQLException("The Report Organizer database is not part of this installation");
    }
}
