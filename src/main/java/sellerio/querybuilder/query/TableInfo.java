package sellerio.querybuilder.query;

import java.util.Vector;

/**
 * A table of the database as the query builder shows it: its name, the alias it is shown under,
 * and its columns, read from the database when the table is added.
 */
public class TableInfo {

	private String name;
	private String tableName;
	private Vector<ColumnInfo> columns = new Vector<ColumnInfo>();

	/**
	 * Reads the columns of the table. The alias starts as the table name.
	 */
	public TableInfo(DatabaseInfo databaseInfo, String tableName) throws Exception {
		this.tableName = tableName;
		// Only the alias changes with setName; the columns keep the table name they were read
		// under.
		this.name = tableName;
		// each row holds the column name, its java.sql.Types code and its type name
		Object[][] cols = databaseInfo.getTableInfo(tableName);
		// No rows give a table without columns. An exception from the database passes out and no
		// TableInfo is made.
		for (int i = 0; i < cols.length; i++) {
			columns.add(new ColumnInfo(tableName, (String) cols[i][0], ((Integer) cols[i][1]).intValue(),
					(String) cols[i][2]));
		}
	}

	/**
	 * Gets the alias the table is shown under
	 */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		// The columns already read keep the old table name.
		this.tableName = tableName;
	}

	public int getColumnCount() {
		return columns.size();
	}

	public ColumnInfo getColumn(int index) {
		return columns.elementAt(index);
	}
}
