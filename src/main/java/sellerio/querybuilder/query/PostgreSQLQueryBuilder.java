package sellerio.querybuilder.query;

import javax.swing.JTable;

import sellerio.querybuilder.designer.ColumnFieldWindow;

/**
 * Builds SQL for PostgreSQL: table and column names that PostgreSQL would not keep as written
 * (upper case, spaces and the like) are put in double quotes.
 */
public class PostgreSQLQueryBuilder extends QueryBuilder {

	public PostgreSQLQueryBuilder(JTable SelFld, ColumnFieldWindow[] Tables, String[][] Relations) {
		// 6 is the PostgreSQL database type
		super(6, SelFld, Tables, Relations);
	}

	static String printObj(Object tmp) {
		String str = tmp.toString();
		// Only PostgreSQL's folded form stays unquoted: a lower-case letter or _, then lower case,
		// digits, _, $ or dots. orders and public.orders stay, Orders becomes "Orders", and # is
		// not allowed.
		if (!str.matches("[a-z_][a-z0-9_$.]*|^\".*\"$") && !str.equals("*")) {
			return "\"" + str + "\"";
		}
		return str;
	}

	static String printExp(Object tbl, Object col) {
		return "" + printObj(tbl) + "." + printObj(col) + "";
	}

	/**
	 * Names typed in an expression keep their case: only those with a space or a quote are quoted.
	 */
	static String formatFieldName(String func) {
		return StandardQueryBuilder.formatFieldName(func);
	}
}
