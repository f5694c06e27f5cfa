package sellerio.querybuilder.query;

import javax.swing.JTable;

import sellerio.querybuilder.designer.ColumnFieldWindow;

/**
 * Builds SQL for a MongoDB SQL driver. Names are printed by the standard rules; QueryBuilder
 * spells out table.* for it.
 */
public class MongoDBQueryBuilder extends QueryBuilder {

	/**
	 * Nothing is overridden here, so names are quoted by QueryBuilder's default rules.
	 */
	public MongoDBQueryBuilder(JTable SelFld, ColumnFieldWindow[] Tables, String[][] Relations) {
		// 8 is the MongoDB database type
		super(8, SelFld, Tables, Relations);
	}
}
