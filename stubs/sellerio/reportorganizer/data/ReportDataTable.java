/* Stand-in for the Report Organizer's table of report files, which this source does not hold: with
 * no organizer database there is no report stored in it. */
package sellerio.reportorganizer.data;

import java.sql.SQLException;

public class ReportDataTable {

    public static byte[] getReportData(int id) throws SQLException {
        throw new SQLException("The Report Organizer database is not part of this installation");
    }

    public static void modify(byte[] data, int id) throws SQLException {
        throw new SQLException("The Report Organizer database is not part of this installation");
    }
}
