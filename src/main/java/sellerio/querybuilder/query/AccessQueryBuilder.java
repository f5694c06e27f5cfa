/*
 * Builds Access-dialect queries by passing database type 1 to QueryBuilder. Its static helpers
 * wrap any table, column or field name containing a space or a single quote in square brackets, so
 * the name reads as one identifier.
 */
package sellerio.querybuilder.query;

import javax.swing.JTable;

import sellerio.querybuilder.designer.ColumnFieldWindow;

public class AccessQueryBuilder extends QueryBuilder {

	public AccessQueryBuilder(JTable SelFld, ColumnFieldWindow[] Tables, String[][] Relations) {
		// 1 is the Access database type
		super(1, SelFld, Tables, Relations);
	}

	static String printObj(Object tmp) {
		String tmp1 = tmp.toString();
		// For example, "Order Date" becomes "[Order Date]", and "[Order Date]" is returned
		// unchanged because it is already wrapped. A name with no space or quote passes through as
		// is.
		if ((tmp1.indexOf(' ') >= 0 || tmp1.indexOf('\'') >= 0) && !tmp1.matches("^\\[.*\\]$")) {
			return "[" + tmp1 + "]";
		}

		return tmp1;
	}

	static String printExp(Object tbl, Object col) {
		return "" + printObj(tbl) + "." + printObj(col) + "";
	}

	static String formatFieldName(String func) {
		if (func == null) {
			return null;
		}

		String trimStr = func.trim();

		if (trimStr.startsWith("[") && trimStr.endsWith("]")) {
			return func;
		}

		// The test is > 0 rather than >= 0, so a quote at the first position of the trimmed text
		// does not add brackets. When no brackets are added, the untrimmed func is returned.
		if (trimStr.indexOf(' ') > 0 || trimStr.indexOf('\'') > 0) {
			return "[" + trimStr + "]";
		}
		return func;
	}
}
