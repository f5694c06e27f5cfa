package sellerio.datasource.dataview;

/**
 * One entry in a data view list: either a heading (TYPE_HEADING) or a field or expression
 * (TYPE_FIELD).
 */
public class DataViewField {

	public final static int TYPE_HEADING = 0;
	public final static int TYPE_FIELD = 1;

	public int type;
	public String headingTitle; // heading title.Valid only for TYPE_HEADING used only to display heading title
	public String[] parentNames; // Valid only for TYPE_FIELD,contains entire list of parents from root to leaf
	public String alias; // alias common to parent, and field alias (for fields and expressions)
	public String description;
	public String colname; // column name
	public boolean isExp; // false for normal fields and true for expressions
	public boolean isDVExp;

	public String toString() {
		// Only the first parent name is shown; parentNames that is non-null but empty would throw
		// here.
		String result = "type = [" + type + "]\n"
				+ "headingTitle = [" + headingTitle + "]\n" + "parentNames[0] = [" + (parentNames==null?"N/A":parentNames[0]) 
				+"]\n"	+ "alias = [" + alias + "]\n"
				+ "description = [" + description + "]\n" + "colname = ["
				+ colname + "]\n" + "isExp = [" + isExp + "]\n" + "isDVExp = ["
				+ isDVExp + "]\n";
		return result;
	}

}
