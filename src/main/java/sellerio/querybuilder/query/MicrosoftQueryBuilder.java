package sellerio.querybuilder.query;

import javax.swing.JTable;

import sellerio.querybuilder.designer.ColumnFieldWindow;

/**
 * Builds SQL for Microsoft SQL Server: names that are not plain identifiers are put in brackets.
 */
public class MicrosoftQueryBuilder extends QueryBuilder {

	public MicrosoftQueryBuilder(JTable SelFld, ColumnFieldWindow[] Tables, String[][] Relations) {
		// 3 is the Microsoft SQL Server database type
		super(3, SelFld, Tables, Relations);
	}

	static String printObj(Object tmp) {
		String str = tmp.toString();
		// The whole name must be word characters, $, #, @ or dots, or already be bracketed;
		// otherwise it is bracketed. "Order Details" becomes "[Order Details]", while "dbo.Orders"
		// is left as it is.
		if (!str.matches("[\\w$#@.]+|^\\[.*\\]$") && !str.equals("*")) {
			return "[" + str + "]";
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

		if (trimStr.startsWith("[") && trimStr.endsWith("]")) {
			return func;
		}

		// A quote at index 0 does not count, because the test is > 0. The bracketed result uses
		// the trimmed text.
		if (trimStr.indexOf(' ') > 0 || trimStr.indexOf('\'') > 0) {
			return "[" + trimStr + "]";
		}
		return func;
	}
}
