/* Stand-in for the Report Organizer's table of dashboard files, which this source does not hold: with
 * no organizer database there is no dashboard stored in it. */
package sellerio.reportorganizer.data;

import java.sql.SQLException;

public class DashboardDataTable {

    public static byte[] getDashboardData(int id) throws SQLException {
        throw new SQLException("The Report Organizer database is not part of this installation");
    }

    public static void modify(byte[] data, int id) throws SQLException {
        throw new SQLException("The Report Organizer database is not part of this installation");
    }

    public static void remove(int id) throws SQLException {
        throw new SQLException("The Report Organizer database is not part of this installation");
    }
}
