/*
 * Pairs a column name with an index and an id; toString returns the name, so list widgets display
 * only it.
 */
package sellerio.reportdesigner.designer;

public class InternalListItem {
   public int colInfo_index;
   public String column_name;
   public String column_id;

   public InternalListItem(String colName, int colIndex, String id) {
      colInfo_index = colIndex;
      column_name = colName;
      column_id = id;
   }

   public String toString() {
      return column_name;
   }
}
