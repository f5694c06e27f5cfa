package sellerio.querybuilder.query;

import javax.swing.JTable;

import sellerio.querybuilder.designer.ColumnFieldWindow;

/**
 * Builds SQL for PostgreSQL: names that PostgreSQL would not keep as written (upper case, spaces
 * and the like) are put in double quotes.
 */
public class PostgreSQLQueryBuilder extends QueryBuilder {

	public PostgreSQLQueryBuilder(JTable SelFld, ColumnFieldWindow[] Tables, String[][] Relations) {
		// 6 is the PostgreSQL database type
		super(6, SelFld, Tables, Relations);
	}

	static String printObj(Object tmp) {
		String str = tmp.toString();
		if (!str.matches("[a-z_][a-z0-9_$.]*|^\".*\"$") && !str.equals("*")) {
			return "\"" + str + "\"";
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

		if (trimStr.startsWith("\"") && trimStr.endsWith("\"")) {
			return func;
		}

		return printObj(trimStr);
	}
}
