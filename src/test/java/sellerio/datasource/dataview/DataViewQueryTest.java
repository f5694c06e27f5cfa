/*
 * Builds a data view joining CUSTOMERS to ORDERS in an in-memory H2 database, saves it and a query
 * over it, and runs them through DataViewQueryDataSource to check row counts and values. The SQL
 * from DataViewQueryConverter.createQuery is the assertion message, so a failing count also shows
 * the statement that ran. database() creates and fills both tables once and turns
 * ServerMessage.useServer off; restore() puts the saved value back after all tests. Every test
 * shares that one database. The last test checks that SQLQueryParser.getFields splits a select
 * list into fields without dropping their aliases.
 */
package sellerio.datasource.dataview;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sellerio.common.client.ServerMessage;
import sellerio.datasource.DataViewQueryDataSource;
import sellerio.reportdesigner.ReportAPI.DataSheet;

/**
 * Job 4, the data view: a view over joined tables and a query of it with sorts, aggregations and
 * conditions are saved, read back and turned into SQL that runs; the fields of a select list are
 * read with their aliases.
 */
class DataViewQueryTest {

	/**
	 * DB_CLOSE_DELAY=-1 keeps the named in-memory database alive after the connection in
	 * database() closes, so the connections opened later by the data source still see the tables
	 * and rows.
	 */
	static final String URL = "jdbc:h2:mem:dataview;DB_CLOSE_DELAY=-1";
	static final String DRIVER = "org.h2.Driver";

	@TempDir
	Path dir;

	/**
	 * The value ServerMessage.useServer had before the tests, so restore() can put it back.
	 */
	static boolean useServer;

	@BeforeAll
	static void database() throws Exception {
		useServer = ServerMessage.useServer;
		ServerMessage.useServer = false;
		// Joined by CUSTOMER_ID, the orders total Ann 10+5=15, Bob 7 and Cid 100. Ann and Bob are
		// the Paris customers.
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			s.execute("CREATE TABLE CUSTOMERS(ID INT PRIMARY KEY, NAME VARCHAR(30), CITY VARCHAR(30))");
			s.execute("CREATE TABLE ORDERS(ID INT PRIMARY KEY, CUSTOMER_ID INT, AMOUNT INT)");
			s.execute("INSERT INTO CUSTOMERS VALUES (1,'Ann','Paris'),(2,'Bob','Paris'),(3,'Cid','Rome')");
			s.execute("INSERT INTO ORDERS VALUES (1,1,10),(2,1,5),(3,2,7),(4,3,100)");
		}
	}

	@AfterAll
	static void restore() {
		ServerMessage.useServer = useServer;
	}

	/**
	 * A heading entry carries only a type and a title, and no table or column.
	 */
	static DataViewField heading(String title) {
		DataViewField f = new DataViewField();
		f.type = DataViewField.TYPE_HEADING;
		f.headingTitle = title;
		return f;
	}

	/**
	 * The alias is set to the column name, so the query's column names NAME, CITY and AMOUNT match
	 * the fields by that name.
	 */
	static DataViewField field(String table, String column) {
		DataViewField f = new DataViewField();
		f.type = DataViewField.TYPE_FIELD;
		f.alias = column;
		f.colname = column;
		f.parentNames = new String[] { table };
		return f;
	}

	@Test
	void viewAndQueryAreSavedReadBackAndRun() throws Exception {
		JoinProperty join = new JoinProperty();
		join.tableName1 = "CUSTOMERS";
		join.columnName1 = "ID";
		join.tableName2 = "ORDERS";
		join.columnName2 = "CUSTOMER_ID";
		join.joinType = JoinProperty.JOIN_TYPE_INNER;
		// The view holds a heading and three fields. The query's filter arrays hold one entry per
		// query column, in the order NAME, CITY, AMOUNT.
		DataView view = new DataView(10, 0, new String[][] { { "CUSTOMERS", "CUSTOMERS" }, { "ORDERS", "ORDERS" } },
				new DataViewField[] { heading("Sales"), field("CUSTOMERS", "NAME"), field("CUSTOMERS", "CITY"),
						field("ORDERS", "AMOUNT") },
				new JoinProperty[] { join }, "Sales", "");
		// The view and the query are written to the JUnit temporary directory, which is removed
		// after the test.
		String viewFile = dir.resolve("sales.dvw").toString();
		DataViewWriter.save(view, viewFile);

		// name descending; amount summed; city hidden, only Paris
		DataViewQueryFilters filters = new DataViewQueryFilters(
				new String[] { Filters.DESC, null, null },
				new String[] { Filters.GROUP_BY, Filters.WHERE, Filters.SUM },
				new boolean[] { true, false, true },
				new String[] { null, "= 'Paris'", null },
				new String[] { null, null, null },
				new int[] { -1, -1, -1 }, new int[] { -1, -1, -1 });
		DataViewQuery query = new DataViewQuery(DataViewQueryWriter.getLatestVersion(), false,
				DataViewQueryWriter.getChartVersion(), null, 5, 3, 3, filters,
				new String[] { "NAME", "CITY", "AMOUNT" }, null);
		String queryFile = dir.resolve("sales_query").toString();
		DataViewQueryWriter.saveDataViewQueryFile(query, queryFile);

		DataView readView = DataViewReader.getDataView(viewFile);
		DataViewQuery readQuery = DataViewQueryReader.getDataViewQuery(queryFile);
		// The data source runs the objects read back from the files, not the ones built above, so
		// any setting lost between save and read changes the result.
		DataSheet sheet = new DataViewQueryDataSource(URL, DRIVER, "sa", "", readView, readQuery).getDataSheet();
		// Trace: the WHERE keeps Paris (Ann, Bob), GROUP BY NAME with SUM(AMOUNT) gives Ann 15 and
		// Bob 7, and DESC on NAME puts Bob first. CITY is hidden, so each row is name at 0 and sum
		// at 1.
		assertEquals(2, sheet.getRowCount(), DataViewQueryConverter.createQuery(readView, readQuery, DRIVER).toString());
		assertEquals("Bob", sheet.getRow(0)[0]);
		assertEquals(7, ((Number) sheet.getRow(0)[1]).intValue());
		assertEquals("Ann", sheet.getRow(1)[0]);
		assertEquals(15, ((Number) sheet.getRow(1)[1]).intValue());
	}

	@Test
	void queryWithEveryFieldAggregatedRuns() throws Exception {
		JoinProperty join = new JoinProperty();
		join.tableName1 = "CUSTOMERS";
		join.columnName1 = "ID";
		join.tableName2 = "ORDERS";
		join.columnName2 = "CUSTOMER_ID";
		join.joinType = JoinProperty.JOIN_TYPE_INNER;
		DataView view = new DataView(10, 0, new String[][] { { "CUSTOMERS", "CUSTOMERS" }, { "ORDERS", "ORDERS" } },
				new DataViewField[] { heading("Sales"), field("CUSTOMERS", "NAME"), field("ORDERS", "AMOUNT") },
				new JoinProperty[] { join }, "Sales", "");

		// names counted and amounts summed, without and with a condition on the sum
		for (String condition : new String[] { null, "> 1000" }) {
			// The shorter constructor is used here, with one entry per query column in each array.
			DataViewQueryFilters filters = new DataViewQueryFilters(new String[] { null, null },
					new String[] { Filters.COUNT, Filters.SUM }, new boolean[] { true, true },
					new String[] { null, condition }, new String[] { null, null });
			DataViewQuery query = new DataViewQuery(DataViewQueryWriter.getLatestVersion(), false,
					DataViewQueryWriter.getChartVersion(), null, 5, 2, 2, filters, new String[] { "NAME", "AMOUNT" },
					null);
			DataSheet sheet = new DataViewQueryDataSource(URL, DRIVER, "sa", "", view, query).getDataSheet();
			String sql = DataViewQueryConverter.createQuery(view, query, DRIVER).toString();
			if (condition == null) {
				// With no grouping column, both aggregates fold the four joined rows into one row:
				// COUNT(NAME)=4 and SUM(AMOUNT)=10+5+7+100=122.
				assertEquals(1, sheet.getRowCount(), sql);
				assertEquals(4, ((Number) sheet.getRow(0)[0]).intValue());
				assertEquals(122, ((Number) sheet.getRow(0)[1]).intValue());
			} else {
				// The condition "> 1000" applies to the sum, and 122 fails it, so the query
				// returns no row rather than an error.
				assertEquals(0, sheet.getRowCount(), sql);
			}
		}
	}

	@Test
	void selectListKeepsEachAliasApartFromItsField() {
		// Both alias forms are covered: one with the AS keyword and one with the alias directly
		// after the column.
		assertArrayEquals(new String[] { "CUSTOMERS.NAME AS CUSTOMER", "CITY TOWN" },
				SQLQueryParser.getFields("SELECT CUSTOMERS.NAME AS CUSTOMER, CITY TOWN FROM CUSTOMERS"));
	}
}
