package sellerio.querybuilder.query;

import javax.swing.JTable;

import sellerio.querybuilder.designer.ColumnFieldWindow;

/**
 * Builds SQL for Oracle: table and column names that Oracle would not keep as written (lower case,
 * spaces and the like) are put in double quotes.
 */
public class OracleQueryBuilder extends QueryBuilder {

	// Oracle's own words that stand for a value, kept as they are in a condition; the standard's
	// (CURRENT_DATE, USER, ...) are kept by StandardQueryBuilder.printString
	private static final String[] PSEUDO_COLUMNS = { "SYSDATE", "SYSTIMESTAMP", "ROWNUM" };

	public OracleQueryBuilder(JTable SelFld, ColumnFieldWindow[] Tables, String[][] Relations) {
		// 2 is the Oracle database type
		super(2, SelFld, Tables, Relations);
	}

	static String printObj(Object tmp) {
		String str = tmp.toString();
		// Unquoted names stay only in Oracle's stored form: an upper-case letter, then upper case,
		// digits, _, $, # or dots. EMP and SCOTT.EMP stay, Emp becomes "Emp", and quoted names and
		// * stay.
		if (!str.matches("[A-Z][A-Z0-9_$#.]*|^\".*\"$") && !str.equals("*")) {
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

	static String printString(String trimStr) {
		// Case is ignored and the word is kept as typed, so sysdate stays sysdate instead of
		// becoming 'sysdate'.
		for (String word : PSEUDO_COLUMNS) {
			if (word.equalsIgnoreCase(trimStr)) {
				return trimStr;
			}
		}
		return StandardQueryBuilder.printString(trimStr);
	}
}
