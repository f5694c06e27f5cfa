/* Stand-in for the Report Organizer's list of published files, which this source does not hold:
 * the types of file it takes are the suite's report and chart documents. */
package sellerio.reportorganizer.data;

public class FileList {

    public static String[] getSupportedFileTypes() {
        return new String[] {"RPT", "QRP", "PAK", "XML", "CHT", "TPL", "PAC", "QCH"};
    }
}
