package sellerio.querybuilder.query;

import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import sellerio.querybuilder.designer.ColumnFieldWindow;

public class ForeignKeyLocator {

	private static final Logger LOGGER = Logger.getLogger(ForeignKeyLocator.class.getName());

	// database types: 0 ANSI, 1 Access, 2 Oracle, 3 SQL Server, 4 DB2
	private int databaseType = 0;
	private DatabaseInfo databaseInfo = null;

	private static Vector standardDatabases = null;

	public static boolean debug = true;

	/**
	 * This is the constructor for the object of class ForeignKeyLocator The
	 * variable 'debug' controls the display of exception messages.
	 * 
	 * @param dbtype type of database
	 */
	public ForeignKeyLocator(int dbtype, DatabaseInfo dbInfo) {
		databaseType = dbtype;
		databaseInfo = dbInfo;
	}

	/**
	 * This method return a Vector of rows, each row containing 4 items.
	 * 
	 * @param table          The currently selected table to search for
	 * @param existingtables
	 * @return A vector of table1, field1(index), table2, field2(index)
	 */
	public Vector findForeignKeys(ColumnFieldWindow table, ColumnFieldWindow[] existingtables) {
		String tablename = table.getTableName();

		String query = "";
		Vector keysVect = new Vector();

		// Each supported type gets its own catalog query returning rows of table1, column1,
		// table2, column2; other types leave the query empty and use metadata.
		if (databaseType == 3) {
			query = "SELECT SO_R.name, SC_R.name, SO_P.name, SC_P.name FROM sysobjects SO_R, sysobjects "
					+ "SO_P, sysforeignkeys SF, syscolumns SC_R, syscolumns SC_P WHERE SF.fkeyid=SO_R.id "
					+ "AND SF.rkeyid=SO_P.id AND SC_R.id=SO_R.id AND SC_P.id=SO_P.id"
					+ "       AND SC_R.colid=SF.fkey AND SC_P.colid=SF.rkey"
					+ "       AND (SO_R.name='" + escapeLiteral(tablename) + "' OR SO_P.name='"
					+ escapeLiteral(tablename) + "')";
		} else if (databaseType == 1) {
			query = "SELECT szObject, szColumn, szReferencedObject, szReferencedColumn "
					+ "FROM MSysRelationships WHERE szObject='" + escapeLiteral(tablename)
					+ "' OR szReferencedObject='" + escapeLiteral(tablename) + "'";
		} else if (databaseType == 2) {
			// tables with the same name may exist in different schemas
			if (tablename.lastIndexOf('.') > -1) {
				// means, the table name is in a format of schema.table_name
				tablename = tablename.substring(tablename.lastIndexOf('.') + 1);
				query = "SELECT concat(concat(UCC_R.OWNER, '.'), UCC_R.Table_Name), "
						+ "UCC_R.Column_Name, concat(concat(UCC_P.OWNER, '.'), UCC_P.Table_Name), "
						+ "UCC_P.Column_Name FROM USER_CONSTRAINTS UC, USER_CONS_COLUMNS UCC_R, "
						+ "USER_CONS_COLUMNS UCC_P WHERE UC.Constraint_Name=UCC_R.Constraint_Name AND UC"
						+ ".R_Constraint_Name=UCC_P.Constraint_Name       AND UC.Constraint_Type='R' AND "
						+ "UCC_R.Position=UCC_P.Position AND       (UCC_R.Table_Name='" + escapeLiteral(tablename)
						+ "' OR UCC_P.Table_Name='" + escapeLiteral(tablename) + "')";
			} else {
				// just use table name, there is no schema
				query = "SELECT UCC_R.Table_Name, UCC_R.Column_Name, UCC_P.Table_Name, "
						+ "UCC_P.Column_Name FROM USER_CONSTRAINTS UC, USER_CONS_COLUMNS UCC_R, "
						+ "USER_CONS_COLUMNS UCC_P WHERE UC.Constraint_Name=UCC_R.Constraint_Name AND UC"
						+ ".R_Constraint_Name=UCC_P.Constraint_Name       AND UC.Constraint_Type='R' AND "
						+ "UCC_R.Position=UCC_P.Position AND       (UCC_R.Table_Name='" + escapeLiteral(tablename)
						+ "' OR UCC_P.Table_Name='" + escapeLiteral(tablename) + "')";
			}
		} else if (databaseType == 4) {
			query = "SELECT CONCAT(CONCAT(KCU_R.TABSCHEMA, '.'), KCU_R.TABNAME), KCU_R.COLNAME, "
					+ "      CONCAT(CONCAT(KCU_P.TABSCHEMA, '.'), KCU_P.TABNAME), KCU_P.COLNAME "
					+ "FROM SYSCAT.KEYCOLUSE KCU_R, SYSCAT.KEYCOLUSE KCU_P, SYSCAT.REFERENCES R "
					+ "WHERE KCU_R.CONSTNAME=R.CONSTNAME AND KCU_P.CONSTNAME=R.REFKEYNAME AND "
					+ "      KCU_R.COLSEQ=KCU_P.COLSEQ AND "
					+ "      (CONCAT(CONCAT(KCU_R.TABSCHEMA, '.'), KCU_R.TABNAME)='" + escapeLiteral(tablename) + "'"
					+ "      OR CONCAT(CONCAT(KCU_P.TABSCHEMA, '.'), KCU_P.TABNAME)='" + escapeLiteral(tablename)
					+ "')";
		}

		// A database already recorded in standardDatabases skips the catalog query and goes
		// straight to metadata; Access is handled separately below.
		if (!query.equals("") && !isStandardDBInfo(databaseInfo) && databaseType != 1) {
			try {
				// DB2 without the catalog views is recorded so later lookups for the same URL skip
				// the query.
				if (databaseType == 4 && !databaseInfo.checkDB2Views()) {
					if (standardDatabases == null) {
						standardDatabases = new Vector();
					}
					standardDatabases.add(databaseInfo);
					keysVect = useStandardForeignKeyConstraints(tablename);
				} else {
					keysVect = getForeignKeyConstraints(query);
				}
			} catch (Exception e) {
				if (debug) {
					System.out.println("Exception during getForeignKeyConstraints(query)");
					e.printStackTrace();
				}
				/*
				 * Remember this database so the query is not tried again, and read the
				 * foreign keys from the metadata instead.
				 */
				if (standardDatabases == null) {
					standardDatabases = new Vector();
				}
				// After a failed query, the database is remembered by URL across all instances,
				// since the list is static.
				standardDatabases.add(databaseInfo);
				keysVect = useStandardForeignKeyConstraints(tablename);
			}
		} else if (databaseType == 1 && !query.equals("")) {
			try {
				keysVect = getForeignKeyConstraints(query);
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, "Failed to get foreign key constraints.", e);
			}
		} else {
			keysVect = useStandardForeignKeyConstraints(tablename);
		}

		// check if there is anything in keys
		if (keysVect == null || keysVect.size() == 0) {
			return null;
		}

		return processForeignKeyLink(table, existingtables, keysVect);
	}

	// doubles single quotes so the value can be placed inside an SQL string literal
	private static String escapeLiteral(String value) {
		// Escaping keeps a name such as O'Brien from ending the string literal early: it becomes
		// O''Brien.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Reads the foreign keys from the metadata; the name format is derived from
	 * the number of dots in the table name.
	 */
	private Vector useStandardForeignKeyConstraints(String tablename) {
		// Counts dots to set the format: "t" gives 0, "s.t" gives 1, "c.s.t" and more give 2.
		int tableFormat = 0;
		int loc = tablename.indexOf('.');
		if (loc < 0) {
			tableFormat = 0;
		} else {
			int loc2 = tablename.indexOf(".", loc + 1);
			if (loc2 < 0) {
				tableFormat = 1;
			} else {
				tableFormat = 2;
			}
		}

		return getStandardKeyConstraints(tableFormat, tablename);
	}

	/**
	 * Checks whether a database with the same URL already uses the metadata lookup.
	 */
	private boolean isStandardDBInfo(DatabaseInfo dbInfo) {
		if (standardDatabases == null) {
			return false;
		}
		for (int i = 0; i < standardDatabases.size(); i++) {
			DatabaseInfo standardDbInfo = (DatabaseInfo) standardDatabases.get(i);

			// Matching is by URL only. A DatabaseInfo with a null URL in the list would throw
			// here.
			if (standardDbInfo != null && standardDbInfo.getURL().equals(dbInfo.getURL())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * This method get the foreign keys from the current connection
	 * 
	 * @param query SQL statement to retrieve the foreign keys
	 * @return Vector of foreign keys
	 */
	private Vector getForeignKeyConstraints(String query) throws Exception {

		// Runs with no row limit and a timeout of 5.
		Vector dbresult = databaseInfo.executeQuery(query, 0, -1, 5);

		return dbresult;
	}

	/**
	 * Returns the foreign keys from the metadata, or null on failure.
	 */
	private Vector getStandardKeyConstraints(int tableFormat, String tableName) {

		Vector results = new Vector();

		try {
			results = databaseInfo.getForeignKeys(tableFormat, tableName);
			return results;
		} catch (Exception e) {
			// Metadata failures are reduced to null, which findForeignKeys treats as no keys.
			return null;
		}
	}

	/**
	 * This method returns all tables inside the tablelist that have the given
	 * table name
	 * 
	 * @param tablename
	 * @param tablelist
	 * @return tables inside tablelist that matched tablename
	 */
	private ColumnFieldWindow[] findColumnFieldWindow(String tablename, ColumnFieldWindow[] tablelist) {

		// more than one table may have the same name
		Vector cfwvect = new Vector();

		// Matching is exact and case sensitive against each window's table name.
		for (ColumnFieldWindow element : tablelist) {
			if (tablename.equals(element.getTableName())) {
				cfwvect.add(element);
			}
		}

		if (cfwvect.size() > 0) {
			return (ColumnFieldWindow[]) cfwvect.toArray(new ColumnFieldWindow[0]);
		} else {
			return new ColumnFieldWindow[0];
		}
	}

	/**
	 * This method format the output from the foreign keys retrieved from databases.
	 * It find the index of primary and foreign keys into the tables
	 * 
	 * @param table          The currently selected table to search for
	 * @param existingtables All the currently displayed tables in the Schema panel
	 * @param dbresult       All the foreign keys of the selected table ONLY
	 * @return A vector of table1, field1(index), table2, field2(index)
	 */
	private Vector processForeignKeyLink(ColumnFieldWindow table, ColumnFieldWindow[] existingtables,
			Vector dbresult) {

		/*
		 * Each row of dbresult holds table1 field1 table2 field2; the selected table
		 * may be on either side.
		 */
		try {
			String tablename = table.getTableName();
			ColumnFieldWindow cfw;

			Vector ret = new Vector();

			for (int i = 0; i < dbresult.size(); i++) {
				try {
					cfw = null;
					int primaryindex = 1;
					int secondaryindex = 3;
					int index1 = -1;
					int index2 = -1;

					Vector foreignkeyVect = (Vector) dbresult.elementAt(i);
					String tablename_1 = (String) foreignkeyVect.elementAt(0);
					String tablename_3 = (String) foreignkeyVect.elementAt(2);
					ColumnFieldWindow[] cfw_array;

					// When the selected table is on the second side of a key row, the column
					// indexes swap so index1 always refers to the selected table.
					if (tablename_1.equals(tablename)) {
						cfw_array = findColumnFieldWindow(tablename_3, existingtables);
					} else if (tablename_3.equals(tablename)) {
						cfw_array = findColumnFieldWindow(tablename_1, existingtables);
						primaryindex = 3;
						secondaryindex = 1;
					} else {
						cfw_array = new ColumnFieldWindow[0];
					}

					// loop each column field window
					for (ColumnFieldWindow element : cfw_array) {
						cfw = element;

						// if there is a table available
						if (cfw != null) {
							// Resolves column names to positions in each window; one row can link
							// to several windows sharing the same table name.
							index1 = table.getIndex((String) ((Vector) dbresult.elementAt(i))
									.elementAt(primaryindex));
							index2 = cfw.getIndex((String) ((Vector) dbresult.elementAt(i))
									.elementAt(secondaryindex));
							if (index1 > -1 && index2 > -1) // an index of -1 means the column was not found
							{
								Vector rowvect = new Vector();
								rowvect.add(table);
								rowvect.add(Integer.valueOf(index1));
								rowvect.add(cfw);
								rowvect.add(Integer.valueOf(index2));
								ret.add(rowvect);
							}
						}
					}
				} catch (Exception e) {
				}
			}
			return ret;
		} catch (Exception e) {
		}
		return null;
	}
}
