/*
 * Builds Cassandra queries with database type 9 and reuses StandardQueryBuilder's quoting for
 * objects, field names and strings. The only rule of its own is that printExp drops the table
 * part.
 */
package sellerio.querybuilder.query;

import javax.swing.JTable;

import sellerio.querybuilder.designer.ColumnFieldWindow;

public class CassandraQueryBuilder extends QueryBuilder {

	public CassandraQueryBuilder(JTable SelFld, ColumnFieldWindow[] Tables, String[][] Relations) {
		// 9 is the Cassandra database type
		super(9, SelFld, Tables, Relations);
	}

	static String printObj(Object tmp) {
		return StandardQueryBuilder.printObj(tmp);
	}

	// columns are printed without the table prefix
	static String printExp(Object tbl, Object col) {
		// The tbl argument is ignored, so printExp("t", "c") yields the same text as
		// printObj("c").
		return printObj(col);
	}

	static String formatFieldName(String func) {
		return StandardQueryBuilder.formatFieldName(func);
	}

	static String printString(String trimStr) {
		return StandardQueryBuilder.printString(trimStr);
	}
}
