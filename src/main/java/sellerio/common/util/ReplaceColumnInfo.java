package sellerio.common.util;

import java.io.Serializable;
import java.util.Vector;

/**
 * A rule that replaces columns of one table in the queries made on one database: the database's
 * driver and URL, the table, and the pairs {old column, new column}.
 */
public class ReplaceColumnInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String driver;
	private final String dbURL;
	private final String tableName;
	private final Vector<String[]> columnPair;

	public ReplaceColumnInfo(String driver, String dbURL, String tableName, Vector<String[]> columnPair) {
		this.driver = driver;
		this.dbURL = dbURL;
		this.tableName = tableName;
		this.columnPair = columnPair;
	}

	/**
	 * Whether the rule is for the database with this driver (case ignored) and URL.
	 */
	public boolean match(String driver, String dbURL) {
		// A rule with no driver or no URL never matches. The driver is compared without case, but
		// the URL must match exactly.
		return this.driver != null && this.driver.equalsIgnoreCase(driver)
				&& this.dbURL != null && this.dbURL.equals(dbURL);
	}

	public String getTableName() {
		return tableName;
	}

	/** The pairs {old column, new column}. */
	public Vector<String[]> getColumnPair() {
		// This is the same vector the constructor was given, so changing it changes the rule.
		return columnPair;
	}
}
