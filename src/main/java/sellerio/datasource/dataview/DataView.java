package sellerio.datasource.dataview;

/**
 * Immutable description of a data view: the tables, fields, joins, root element and condition
 * formula. Only the fields can be replaced afterwards.
 */
public class DataView {

	private int version;
	private int tableNameFormat;
	private String[][] tables;
	private DataViewField[] fields;
	private JoinProperty[] joins;
	private String rootObject; //  the alias of selected root element 
	private String conditionFormula;

	public DataView(int version, int tableNameFormat, String[][] tables,
			DataViewField[] fields, JoinProperty[] joins, String rootObject,
			String conditionFormula) {
		this.version = version;
		this.tableNameFormat = tableNameFormat;
		// The arrays are stored as given, not copied, so changes made by the caller show through
		// the getters.
		this.tables = tables;
		this.fields = fields;
		this.joins = joins;
		this.rootObject = rootObject;
		this.conditionFormula = conditionFormula;

	}

	/**
	 * 
	 * @return the version
	 */
	public int getVersion() {
		return version;
	}

	/**
	 * 
	 * @return 0 => Table name format is "ParentAlias:TableName:Type" <br>
	 *         1 => Table name format is "ParentAlias:TableName:Type:StartOffset:Count"
	 */
	public int getTableNameFormat() {
		return tableNameFormat;
	}

	/**
	 * 
	 * @return all tables whoever such table is existed in fields or joins will list in the tables array
	 * <br>like:  tables[0] are {"top","Top","R"}; <br>tables[1] are {"Node","Node","R"};...
	 * 	
	 * 	the 0's element of a table is parent alias name, 1's element of a table is table name,so table key
	 * 	= parentaliasname:tablename or  table key = tablename when parentAliasName is shorter than 2
	 * 	those key is uniquely.
	 *  table Type is 
	 *  
	 * <table>
	 * <tr><td>Type</td><td>Specification</td></tr>
	 * <tr><td>R</td><td>Relational Table</td></tr>
	 * <tr><td>S</td><td>Secondary Element</td></tr>
	 * <tr><td>P</td><td>Primary Element</td></tr>
	 * </table>
	 * <p>

	 */
	public String[][] getTables() {
		return tables;
	}

	/**
	 * 
	 * @return the fields of the DataView
	 */
	public DataViewField[] getFields() {
		return fields;
	}

	/**
	 * DataViewQuery maps aliases to filter positions by counting non-heading fields in this order,
	 * so a new array has to keep that order.
	 */
	public void setFields(DataViewField[] fields) {
		this.fields = fields;
	}

	/**
	 * 
	 * @return Parent alias name (or) Parent table name and Child primary name
	 */
	public JoinProperty[] getJoins() {
		return joins;
	}

	/**
	 * 
	 * @return Root object of the DataView
	 */
	public String getRootObject() {
		return rootObject;
	}

	/**
	 * 
	 * @return Conditional formula provided to datasource
	 */
	public String getConditionFormula() {
		return conditionFormula;
	}
}
