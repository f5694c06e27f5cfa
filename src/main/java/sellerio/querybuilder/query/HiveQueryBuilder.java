/*
 * Builds Hive queries with database type 10. Any identifier that is not made of word characters
 * and dollar signs is quoted in backticks, while * and names already in backticks pass through.
 */
package sellerio.querybuilder.query;

import javax.swing.JTable;

import sellerio.querybuilder.designer.ColumnFieldWindow;

public class HiveQueryBuilder extends QueryBuilder {

	public HiveQueryBuilder(JTable SelFld, ColumnFieldWindow[] Tables, String[][] Relations) {
		// 10 is the Hive database type
		super(10, SelFld, Tables, Relations);
	}

	static String printObj(Object tmp) {
		String str = tmp.toString();
		// For example, order_id and * stay as they are, order id becomes `order id`, and `x` is
		// left untouched.
		if (!str.matches("[\\w$]+|^`.*`$") && !str.equals("*")) {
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

		// Already backticked trimmed text returns the original untrimmed func. Otherwise the
		// untrimmed func goes to printObj, so surrounding spaces cause it to be quoted.
		if (trimStr.startsWith("`") && trimStr.endsWith("`")) {
			return func;
		}

		return printObj(func);
	}
}
