/*
 * Serves two fixed rows, West 1 and East 3, through IResultSet and IRSMetaData. Columns are
 * numbered from 1, as in JDBC.
 */
package sellerio.datasource;

import java.sql.Types;

import sellerio.util.IDataSource;
import sellerio.util.IRSMetaData;
import sellerio.util.IResultSet;

/** A class file data source, as a user writes one: a public class with a public constructor. */
public class SalesClassDataSource implements IDataSource {
	public IResultSet getResultSet() {
		final Object[][] rows = { { "West", 1 }, { "East", 3 } };
		return new IResultSet() {
			// The cursor starts before the first row; each next moves one row ahead and returns
			// false once it has passed the last row.
			int row = -1;

			public boolean next() {
				return ++row < rows.length;
			}

			public void close() {
			}

			public Object getObject(int col) {
				// Subtracts one to turn the 1-based column number into an array index.
				return rows[row][col - 1];
			}

			public IRSMetaData getMetaData() {
				return new IRSMetaData() {
					public int getColumnCount() {
						return 2;
					}

					public String getColumnName(int col) {
						// Any column other than 1 is reported as qty.
						return col == 1 ? "region" : "qty";
					}

					public String getTableName(int col) {
						return null;
					}

					public int getColumnType(int col) {
						return col == 1 ? Types.VARCHAR : Types.INTEGER;
					}
				};
			}
		};
	}
}
