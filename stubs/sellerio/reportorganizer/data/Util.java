/* Stand-in for the Report Organizer's helpers, which this source does not hold: a folder's path in
 * the organizer tree, and a document's URL under the organizer's URL mapping. */
package sellerio.reportorganizer.data;

public class Util {

    public static String getNodeToString(OrganizerNode node) {
        return node.toString();
    }

    public static String nodeToString(OrganizerNode node) {
        return node.toString();
    }

    public static String createURL(String urlMapping, String filePath) {
        String name = filePath.replace('\\', '/');
        name = name.substring(name.lastIndexOf('/') + 1);
        return urlMapping.endsWith("/") ? urlMapping + name : urlMapping + "/" + name;
    }
}
