/*
 * Builds SQL from a design grid, table windows and join rows, and runs it against an in-memory H2
 * database to check the rows it returns. The class setup creates CUSTOMERS and ORDERS, builds one
 * DatabaseInfo shared by every test, and turns off ServerMessage.useServer until teardown. The
 * grid, windows, builder and run helpers build each design and read its result as comma-joined
 * strings. Other tests check, with no database, how names and conditions are quoted for each
 * database type, and how CSV export escapes values.
 */
package sellerio.querybuilder.query;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sellerio.common.client.ServerMessage;
import sellerio.querybuilder.designer.ColumnFieldWindow;

/**
 * Job 4: the query builder turns the tables, joins and conditions of its design into SQL, saves
 * the query and loads it back.
 */
class QueryBuilderTest {

	static final String URL = "jdbc:h2:mem:builder;DB_CLOSE_DELAY=-1";
	static final String DRIVER = "org.h2.Driver";
	/**
	 * Created once in setup and shared by every test; the TableInfo of each column window reads
	 * its columns through it.
	 */
	static DatabaseInfo db;

	/**
	 * JUnit supplies a fresh temporary folder for each test, so saved query files never reach the
	 * project's queries folder.
	 */
	@TempDir
	Path dir;

	static boolean useServer;

	@BeforeAll
	static void database() throws Exception {
		useServer = ServerMessage.useServer;
		ServerMessage.useServer = false;
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			s.execute("CREATE TABLE CUSTOMERS(ID INT PRIMARY KEY, NAME VARCHAR(30), CITY VARCHAR(30))");
			s.execute("CREATE TABLE ORDERS(ID INT PRIMARY KEY, CUSTOMER_ID INT, AMOUNT INT)");
			s.execute("INSERT INTO CUSTOMERS VALUES (1,'Ann','Paris'),(2,'Bob','Paris'),(3,'Cid','Rome'),(4,'Dee','Paris')");
			s.execute("INSERT INTO ORDERS VALUES (1,1,10),(2,1,5),(3,2,7),(4,3,100)");
		}
		db = new DatabaseInfo(DRIVER, URL, "sa", "");
	}

	@AfterAll
	static void restore() {
		ServerMessage.useServer = useServer;
	}

	/**
	 * The design grid as the design view keeps it: one column per field, the rows table, column,
	 * sort, aggregation, show, criteria and or.
	 */
	static JTable grid(String[] header, Object[][] columns) {
		// Transposes the arguments: columns[c][r] goes to data[r][c]. A column with fewer than
		// seven entries leaves its last grid rows null, as unset cells in the design view are.
		Object[][] data = new Object[7][columns.length];
		for (int c = 0; c < columns.length; c++)
			for (int r = 0; r < columns[c].length; r++)
				data[r][c] = columns[c][r];
		return new JTable(new DefaultTableModel(data, header));
	}

	static ColumnFieldWindow[] windows() throws Exception {
		// The window order, CUSTOMERS then ORDERS, is the order the builder receives its tables
		// in.
		return new ColumnFieldWindow[] { new ColumnFieldWindow(null, new TableInfo(db, "CUSTOMERS")),
				new ColumnFieldWindow(null, new TableInfo(db, "ORDERS")) };
	}

	static List<String> run(String sql) throws Exception {
		List<String> rows = new ArrayList<String>();
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement();
				ResultSet rs = s.executeQuery(sql)) {
			while (rs.next()) {
				StringBuilder row = new StringBuilder();
				// Columns are joined with commas and a SQL NULL is read as a null String, which
				// StringBuilder appends as "null"; this is why the outer-join test expects
				// "Dee,null".
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
					row.append(i > 1 ? "," : "").append(rs.getString(i));
				rows.add(row.toString());
			}
		}
		return rows;
	}

	static QueryBuilder builder(JTable grid, ColumnFieldWindow[] windows, String[][] joins) throws Exception {
		// The database type is taken from the product name that the JDBC metadata reports for H2.
		return QueryBuilder.create(QueryBuilder.mapDatabaseType(db.getProductName()), grid, windows, joins);
	}

	@Test
	void joinsAggregatesAndConditionsBecomeSqlSavedAndLoaded() throws Exception {
		// NAME is grouped and sorted; AMOUNT is summed with the condition > 6; CITY is only
		// filtered on Paris and not shown.
		JTable grid = grid(new String[] { "NAME", "Sum Of AMOUNT", "CITY" }, new Object[][] {
				{ "CUSTOMERS", "NAME", "Ascending", "Group By", Boolean.TRUE, null },
				{ "ORDERS", "AMOUNT", null, "Sum", Boolean.TRUE, "> 6" },
				{ "CUSTOMERS", "CITY", null, "Where", Boolean.FALSE, "= 'Paris'" } });
		ColumnFieldWindow[] windows = windows();
		String[][] joins = { { "CUSTOMERS", "ID", "ORDERS", "CUSTOMER_ID", "INNER" } };
		String sql = builder(grid, windows, joins).buildQuery();
		// The Paris customers are Ann, Bob and Dee. The inner join drops Dee, who has no orders.
		// Ann's orders sum to 10+5=15 and Bob's to 7, both above 6, so sorted by name the rows are
		// Ann,15 and Bob,7.
		assertEquals(List.of("Ann,15", "Bob,7"), run(sql), sql);

		// saved as the query builder saves it, and loaded back into a design that gives the same SQL
		String file = dir.resolve("sales.qry").toString();
		new SaveQuery(false, null, null, DRIVER, URL, "sa", "", grid, windows, joins, false, 0, null, null, null)
				.saveToFile(file);
		LoadQuery query = new LoadQuery();
		// The path is given without its extension, which is passed separately.
		query.loadQueryFromFile(dir.resolve("sales").toString(), "qry");
		assertEquals(URL, query.getURL());
		// The windows are rebuilt from the table names stored in the file, so the rebuilt SQL
		// checks that the save kept tables, grid and joins together.
		ColumnFieldWindow[] loaded = new ColumnFieldWindow[query.getSelectedTable().length];
		for (int i = 0; i < loaded.length; i++)
			loaded[i] = new ColumnFieldWindow(null, new TableInfo(db, query.getSelectedTable()[i]));
		JTable loadedGrid = new JTable(new DefaultTableModel(query.getQBETable(), query.getQBEHeader()));
		assertEquals(sql, builder(loadedGrid, loaded, query.getJoinProperties()).buildQuery());
	}

	@Test
	void outerJoinKeepsRowsWithoutMatch() throws Exception {
		JTable grid = grid(new String[] { "NAME", "AMOUNT" }, new Object[][] {
				{ "CUSTOMERS", "NAME", "Ascending", null, Boolean.TRUE, null },
				{ "ORDERS", "AMOUNT", "Ascending", null, Boolean.TRUE, null } });
		String[][] joins = { { "CUSTOMERS", "ID", "ORDERS", "CUSTOMER_ID", "LEFT OUTER" } };
		String sql = builder(grid, windows(), joins).buildQuery();
		assertTrue(sql.contains("LEFT OUTER JOIN"), sql);
		// With a left outer join Dee stays, with a null amount. Ann's two orders are listed as 5
		// then 10 because AMOUNT is also sorted ascending after NAME.
		assertEquals(List.of("Ann,5", "Ann,10", "Bob,7", "Cid,100", "Dee,null"), run(sql), sql);
	}

	@Test
	void namesAndWordsAreWrittenAsEachDatabaseReadsThem() {
		assertEquals("\"Order Details\".\"Unit Price\"",
				QueryBuilder.printExpression(QueryBuilder.STANDARD, "Order Details", "Unit Price"));
		assertEquals("[Order Details].[Unit Price]",
				QueryBuilder.printExpression(QueryBuilder.MICROSOFT, "Order Details", "Unit Price"));
		assertEquals("`Order Details`.`Unit Price`",
				QueryBuilder.printExpression(QueryBuilder.MYSQL, "Order Details", "Unit Price"));
		assertEquals("ORDERS.AMOUNT", QueryBuilder.printExpression(QueryBuilder.ORACLE, "ORDERS", "AMOUNT"));
		// For Oracle an all-upper-case name stays bare and a mixed-case name is quoted; for
		// PostgreSQL the upper-case table is quoted and the lower-case column stays bare.
		assertEquals("\"Orders\".AMOUNT", QueryBuilder.printExpression(QueryBuilder.ORACLE, "Orders", "AMOUNT"));
		assertEquals("\"ORDERS\".amount", QueryBuilder.printExpression(QueryBuilder.POSTGRESQL, "ORDERS", "amount"));
		// a bare word of a condition is a string; Oracle's SYSDATE stays a value
		assertEquals("='Paris'", QueryBuilder.formatCondition(QueryBuilder.STANDARD, "= Paris"));
		// For Oracle the word sysdate is left unquoted as a value; for MySQL the same word becomes
		// a string.
		assertEquals(">sysdate", QueryBuilder.formatCondition(QueryBuilder.ORACLE, "> sysdate"));
		assertEquals(">'sysdate'", QueryBuilder.formatCondition(QueryBuilder.MYSQL, "> sysdate"));
	}

	/** A function whose arguments hold a sign and a comma keeps a single closing parenthesis. */
	@Test
	void functionWithSignAndCommaKeepsOneClosingParenthesis() {
		// The space between the operator and its operand is dropped, while the spaces inside the
		// function's arguments stay.
		assertEquals("=MOD(ORDERS.AMOUNT * 2, 3)",
				QueryBuilder.formatCondition(QueryBuilder.STANDARD, "= MOD(ORDERS.AMOUNT * 2, 3)"));
	}

	/** A value holding a comma or a quote stays one field of the exported CSV row. */
	@Test
	void csvExportKeepsCommasAndQuotesInsideTheirField() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		db.export(ExportQuery.CSV, out,
				"SELECT NAME, CONCAT(CITY, ', France') AS PLACE, 'say \"hi\"' AS NOTE FROM CUSTOMERS WHERE ID = 1", null);
		// Lines are split on line feeds, and the third line is the one holding the row for
		// customer 1.
		String[] lines = out.toString().split("\n");
		// The comma in "Paris, France" keeps the field inside quotes, and each quote in the NOTE
		// value is doubled inside its quoted field, as CSV writes them.
		assertEquals("Ann,\"Paris, France\",\"say \"\"hi\"\"\"", lines[2], out.toString());
	}
}
