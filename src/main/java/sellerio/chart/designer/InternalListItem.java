/*
 * Pairs a column name with its index; toString returns the name, so list widgets display it.
 */
package sellerio.chart.designer;

public class InternalListItem {
	public int colInfo_index;
	public String column_name;

	public InternalListItem(String colName, int colIndex) {
		colInfo_index = colIndex;
		column_name = colName;
	}
	
	public String toString() {
		return column_name;
	}

}
