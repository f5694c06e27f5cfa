package sellerio.querybuilder.query;

import javax.swing.JTable;

import sellerio.querybuilder.designer.ColumnFieldWindow;

/**
 * Builds SQL for MySQL: names that are not plain identifiers are put in backquotes.
 */
public class MySQLQueryBuilder extends QueryBuilder {

	public MySQLQueryBuilder(JTable SelFld, ColumnFieldWindow[] Tables, String[][] Relations) {
		// 5 is the MySQL database type
		super(5, SelFld, Tables, Relations);
	}

	static String printObj(Object tmp) {
		String str = tmp.toString();
		// Unlike the SQL Server rule, # and @ are not allowed here, so "a#b" becomes "`a#b`".
		if (!str.matches("[\\w$.]+|^`.*`$") && !str.equals("*")) {
			return "`" + str + "`";
		}
		return str;
	}

	static String printExp(Object tbl, Object col) {
		return "" + printObj(tbl) + "." + printObj(col) + "";
	}

	static String formatFieldName(String func) {
		if (func == null) {
			return null;
		}

		String trimStr = func.trim();

		if (trimStr.startsWith("`") && trimStr.endsWith("`")) {
			return func;
		}

		// A quote at index 0 does not count. The backquoted result uses the trimmed text, while
		// the other paths return the text untrimmed.
		if (trimStr.indexOf(' ') > 0 || trimStr.indexOf('\'') > 0) {
			return "`" + trimStr + "`";
		}
		return func;
	}
}
