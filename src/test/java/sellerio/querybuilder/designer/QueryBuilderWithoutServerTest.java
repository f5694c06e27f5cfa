/*
 * Checks the query builder's designer with no server and an in-memory H2 database as the only data
 * source. The class setup turns off ServerMessage.useServer and creates the tables, and teardown
 * restores the flag. Each test then builds, saves, reopens or runs queries through QueryMain,
 * SQLView or DataSheetView on the Swing event thread. Query files are written to
 * QueryMain.QUERYDIR and deleted in finally blocks so that none are left behind. The SQL the
 * builder yields is checked by running it over JDBC.
 */
package sellerio.querybuilder.designer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import sellerio.common.client.ServerMessage;
import sellerio.common.util.internal.IInterchange;
import sellerio.querybuilder.query.DatabaseInfo;
import sellerio.querybuilder.query.SaveQuery;
import sellerio.querybuilder.query.TableInfo;

/**
 * The query builder without a server, run from the project root as the README starts the
 * designers: a query is saved in the shipped queries/ folder and opened again, and the datasheet
 * shows a query's rows under its column names. Needs a display (CI runs it under Xvfb); without
 * one it is skipped.
 */
class QueryBuilderWithoutServerTest {

	/**
	 * DB_CLOSE_DELAY=-1 keeps the in-memory database and its tables alive after the setup
	 * connection closes, so later connections in the tests see the same data.
	 */
	static final String URL = "jdbc:h2:mem:withoutserver;DB_CLOSE_DELAY=-1";
	static final String DRIVER = "org.h2.Driver";
	/**
	 * A Boolean rather than a boolean, so that it stays null when the assumption skips the class
	 * before the flag is read; restore then leaves ServerMessage.useServer untouched.
	 */
	static Boolean useServer;

	/**
	 * Callbacks that do nothing, handed to each QueryMain so that it can be built without a
	 * surrounding wizard.
	 */
	static final IInterchange INTERCHANGE = new IInterchange() {
		public void back() {
		}

		public void next() {
		}

		public void cancel() {
		}
	};

	@BeforeAll
	static void database() throws Exception {
		// Skipping comes first, before the global flag is changed, so a headless run leaves
		// ServerMessage.useServer as it was.
		assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
		useServer = ServerMessage.useServer;
		ServerMessage.useServer = false;
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			// Rows are inserted in name order Ann, Bob, Cid; the first test expects exactly this
			// order from its ascending sort.
			s.execute("CREATE TABLE STAFF(NAME VARCHAR(30), CITY VARCHAR(30))");
			s.execute("INSERT INTO STAFF VALUES ('Ann','Paris'),('Bob','Paris'),('Cid','Rome')");
			// CUSTOMERS and ORDERS stay empty; the two-table test only compares SQL text and never
			// runs it.
			s.execute("CREATE TABLE CUSTOMERS(CUST_ID INT, NAME VARCHAR(30))");
			s.execute("CREATE TABLE ORDERS(ORDER_ID INT, CUST_ID INT, AMOUNT INT)");
		}
	}

	@AfterAll
	static void restore() {
		if (useServer != null)
			ServerMessage.useServer = useServer;
	}

	@Test
	void queryIsSavedInTheQueryFolderAndOpenedAgain() throws Exception {
		DatabaseInfo db = new DatabaseInfo(DRIVER, URL, "sa", "");
		// One design column with seven grid rows, in the layout described for
		// QueryBuilderTest.grid: row 0 is the table, 1 the column, 2 the sort and 4 the show flag,
		// and the rest stay null.
		Object[][] grid = new Object[7][1];
		grid[0][0] = "STAFF";
		grid[1][0] = "NAME";
		grid[2][0] = "Ascending";
		grid[4][0] = Boolean.TRUE;
		File saved = new File(QueryMain.QUERYDIR + "test_shop_staff.qry");
		// One-element holder, because the lambda run on the event thread cannot assign a local
		// variable.
		String[] sql = new String[1];
		try {
			new SaveQuery(false, null, null, DRIVER, URL, "sa", "",
					new JTable(new DefaultTableModel(grid, new Object[] { "NAME" })),
					new ColumnFieldWindow[] { new ColumnFieldWindow(null, new TableInfo(db, "STAFF")) },
					new String[0][], false, 0, null, null, null).saveToFile(saved.getPath());
			// invokeAndWait blocks until the builder work ends; a failed assertion inside it
			// reaches the test wrapped in an InvocationTargetException, so the test still fails.
			SwingUtilities.invokeAndWait(() -> {
				QueryMain builder = new QueryMain(INTERCHANGE);
				// The query file name is given without its .qry extension, which openQuery appends
				// when it reads the file.
				builder.setQueryFile("test_shop_staff");
				assertTrue(builder.openQuery("staff", false, null, null, DRIVER, URL, "sa", ""));
				sql[0] = builder.getSQL();
				builder.dispose();
			});
		} finally {
			// Runs even when opening fails, so a failed run does not leave the test query in the
			// shipped folder.
			saved.delete();
		}
		List<String> names = new ArrayList<String>();
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement();
				ResultSet rs = s.executeQuery(sql[0])) {
			while (rs.next())
				names.add(rs.getString(1));
		}
		// The SQL is passed as the failure message, so a mismatch shows the statement that
		// produced the wrong rows.
		assertEquals(List.of("Ann", "Bob", "Cid"), names, sql[0]);
	}

	/** A joined two-table query, saved by the builder, rebuilds the same SQL on EDIT. */
	@Test
	void twoTableQueryRebuildsTheSameSQLWhenOpenedAgain() throws Exception {
		DatabaseInfo db = new DatabaseInfo(DRIVER, URL, "sa", "");
		Object[][] grid = new Object[7][2];
		grid[0][0] = "CUSTOMERS";
		grid[1][0] = "NAME";
		grid[0][1] = "ORDERS";
		grid[1][1] = "AMOUNT";
		// Row 4 is the show flag in both columns; nothing is sorted or filtered, and the join row
		// links the two CUST_ID columns.
		grid[4][0] = grid[4][1] = Boolean.TRUE;
		File saved = new File(QueryMain.QUERYDIR + "test_two_tables.qry");
		File copy = new File(QueryMain.QUERYDIR + "test_two_tables_copy.qry");
		try {
			new SaveQuery(false, null, null, DRIVER, URL, "sa", "",
					new JTable(new DefaultTableModel(grid, new Object[] { "NAME", "AMOUNT" })),
					new ColumnFieldWindow[] { new ColumnFieldWindow(null, new TableInfo(db, "ORDERS")),
							new ColumnFieldWindow(null, new TableInfo(db, "CUSTOMERS")) },
					new String[][] { { "CUSTOMERS", "CUST_ID", "ORDERS", "CUST_ID", "INNER" } }, false, 0, null, null,
					null).saveToFile(saved.getPath());
			SwingUtilities.invokeAndWait(() -> {
				QueryMain builder = new QueryMain(INTERCHANGE);
				builder.setQueryFile("test_two_tables");
				assertTrue(builder.openQuery("orders", false, null, null, DRIVER, URL, "sa", ""));
				String sql = builder.getSQL();
				// The builder writes its own copy, so the second open reads a file produced by
				// QueryMain rather than by SaveQuery.
				builder.saveFile(copy.getPath());
				builder.dispose();

				QueryMain edit = new QueryMain(INTERCHANGE);
				edit.setQueryFile("test_two_tables_copy");
				// Passing the SQL as the last argument opens the copy in edit mode; the designer's
				// rebuilt query must then match it character for character.
				assertTrue(edit.openQuery("orders", false, null, null, DRIVER, URL, "sa", "", sql));
				assertEquals(sql, edit.qbeWindow.buildQuery());
				edit.dispose();
			});
		} finally {
			saved.delete();
			copy.delete();
		}
	}

	/** A query whose text holds a carriage return with no line feed after it is read back. */
	@Test
	void sqlWithALoneCarriageReturnIsReadBack() throws Exception {
		SQLView[] view = new SQLView[1];
		SwingUtilities.invokeAndWait(() -> {
			view[0] = new SQLView("");
			// The text contains a carriage return with no line feed after it.
			view[0].editor.setText("SELECT NAME FROM STAFF\rWHERE CITY = 'Paris'");
		});
		// The preemptive timeout turns a getQuery call that never returns into a failure after 10
		// seconds instead of a hung run.
		String query = assertTimeoutPreemptively(Duration.ofSeconds(10), () -> view[0].getQuery());
		assertEquals("SELECT NAME FROM STAFF\rWHERE CITY = 'Paris'", query);
	}

	@Test
	void datasheetShowsEveryRowUnderItsColumnNames() throws Exception {
		DataSheetView[] sheet = new DataSheetView[1];
		SwingUtilities.invokeAndWait(() -> {
			QueryMain builder = new QueryMain(INTERCHANGE);
			try {
				// The data source is set directly on the builder instead of through openQuery,
				// because the datasheet only needs the connection.
				builder.databaseInfo = new DatabaseInfo(DRIVER, URL, "sa", "");
			} catch (Exception e) {
				throw new AssertionError(e);
			}
			sheet[0] = new DataSheetView(builder, "*", new Vector<String>());
			// The query filters on Paris, so only Ann and Bob match out of the three STAFF rows.
			sheet[0].updateDataSheet("SELECT NAME, CITY FROM STAFF WHERE CITY = 'Paris'", null);
		});
		JTable[] table = new JTable[1];
		// The result table appears only after the query has finished running, so the test polls
		// every 100 ms, about 10 seconds at most, each time searching the sheet's components on
		// the event thread.
		for (int i = 0; i < 100 && table[0] == null; i++) {
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(() -> {
				List<JTable> shown = DesignerDialogsTest.findAll(sheet[0], JTable.class);
				table[0] = shown.isEmpty() ? null : shown.get(0);
			});
		}
		assertTrue(table[0] != null, "the datasheet stayed on Running query");
		// Two rows, Ann and Bob; the cell at (1, 1) is Bob's city.
		assertEquals(2, table[0].getRowCount());
		assertEquals("Ann", table[0].getValueAt(0, 0));
		assertEquals("Paris", table[0].getValueAt(1, 1));
		assertTrue(table[0].getColumnName(0).contains("NAME"), table[0].getColumnName(0));
		assertTrue(table[0].getColumnName(1).contains("CITY"), table[0].getColumnName(1));
	}
}
