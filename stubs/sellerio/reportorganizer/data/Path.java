/* Stand-in for the Report Organizer's table of the documents in one organizer folder, as its
 * clients see it; the organizer is not part of this source. Column 3 of a row is the document's
 * file, column 4 its URL, column 5 its owner. */
package sellerio.reportorganizer.data;

public interface Path {

    Object getValueAt(String userName, String password, int itemID, int column) throws Exception;
}
