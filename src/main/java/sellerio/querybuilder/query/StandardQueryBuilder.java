package sellerio.querybuilder.query;

import javax.swing.JTable;

import sellerio.querybuilder.designer.ColumnFieldWindow;

/**
 * Builds SQL by the standard rules: names that are not plain identifiers are put in double
 * quotes, and words of a condition are string literals.
 */
public class StandardQueryBuilder extends QueryBuilder {

	// the standard's words that stand for a value, kept as they are in a condition
	private static final String[] VALUE_WORDS = { "CURRENT_DATE", "CURRENT_TIME", "CURRENT_TIMESTAMP",
			"CURRENT_USER", "USER", "LOCALTIME", "LOCALTIMESTAMP" };

	public StandardQueryBuilder(JTable SelFld, ColumnFieldWindow[] Tables, String[][] Relations) {
		super(0, SelFld, Tables, Relations);
	}

	static String printObj(Object tmp) {
		String str = tmp.toString();
		// "Order Details" is quoted; plain names (schema.table too), quoted names and * stay
		if (!str.matches("[\\w$.]+|^\".*\"$") && !str.equals("*")) {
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
			// A quoted name is returned as given, with any spaces around it.
			return func;
		}

		// Only a space or apostrophe after the first character counts. Unit Price with spaces
		// around it becomes "Unit Price", trimmed; a name with neither is returned untrimmed.
		if (trimStr.indexOf(' ') > 0 || trimStr.indexOf('\'') > 0) {
			return "\"" + trimStr + "\"";
		}
		return func;
	}

	/**
	 * A word of a condition that is no number, name, parameter or value word is a string: abc
	 * becomes 'abc'.
	 */
	static String printString(String trimStr) {
		for (String word : VALUE_WORDS) {
			// Case is ignored and the word is kept as typed.
			if (word.equalsIgnoreCase(trimStr)) {
				return trimStr;
			}
		}
		// Apostrophes are doubled: O'Brien becomes 'O''Brien'.
		return "'" + trimStr.replace("'", "''") + "'";
	}
}
