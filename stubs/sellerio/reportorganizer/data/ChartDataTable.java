/* Stand-in for the Report Organizer's table of chart files, which this source does not hold: with
 * no organizer database there is no chart stored in it. */
package sellerio.reportorganizer.data;

import java.sql.SQLException;

public class ChartDataTable {

    public static byte[] getChartData(int id) throws SQLException {
        throw new SQLException("The Report Organizer database is not part of this installation");
    }

    public static void modify(byte[] data, int id) throws SQLException {
        throw new SQLException("The Report Organizer database is not part of this installation");
    }
}
