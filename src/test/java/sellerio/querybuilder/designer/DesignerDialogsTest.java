/*
 * Drives query-builder and data-view dialogs against an in-memory H2 database of three customers
 * and four orders, without a server. database fills the tables once per class and saves the static
 * useServer flag and QueryMain.QUERYDIR, which the tests point at their temporary directory;
 * restore puts both back. findAll, click and waitFor locate components and dialogs, onEventThread
 * opens a modal dialog from another thread so the test thread can operate it, and run executes SQL
 * and returns the first two columns of each row as text.
 */
package sellerio.querybuilder.designer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sellerio.common.client.ServerMessage;
import sellerio.common.util.internal.IInterchange;
import sellerio.common.util.internal.IOUtil;
import sellerio.datasource.dataview.DataView;
import sellerio.datasource.dataview.DataViewField;
import sellerio.datasource.dataview.DataViewQueryConverter;
import sellerio.datasource.dataview.DataViewQueryReader;
import sellerio.datasource.dataview.DataViewReader;
import sellerio.datasource.dataview.DataViewWriter;
import sellerio.datasource.dataview.JoinProperty;
import sellerio.datasourcemanager.manager.DataViewNode;
import sellerio.datasourcemanager.manager.DataViewQueryNode;
import sellerio.querybuilder.query.DatabaseInfo;
import sellerio.querybuilder.query.SaveQuery;
import sellerio.querybuilder.query.TableInfo;

/**
 * Job 4 through the designer's dialogs: the query builder opens a saved query and saves it again,
 * and the condition dialog makes a query over a data view. Needs a display (CI runs it under
 * Xvfb); without one it is skipped.
 */
class DesignerDialogsTest {

	/**
	 * DB_CLOSE_DELAY=-1 keeps the in-memory database alive between connections, so every run and
	 * every dialog sees the tables created once here.
	 */
	static final String URL = "jdbc:h2:mem:designer;DB_CLOSE_DELAY=-1";
	static final String DRIVER = "org.h2.Driver";
	static boolean useServer;
	static String queryDir;

	@TempDir
	Path dir;

	@BeforeAll
	static void database() throws Exception {
		// The assumption is checked before anything is saved, so on a headless machine queryDir
		// stays null and restore leaves the shared state alone.
		assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
		useServer = ServerMessage.useServer;
		queryDir = QueryMain.QUERYDIR;
		ServerMessage.useServer = false;
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			s.execute("CREATE TABLE CUSTOMERS(ID INT PRIMARY KEY, NAME VARCHAR(30), CITY VARCHAR(30))");
			s.execute("CREATE TABLE ORDERS(ID INT PRIMARY KEY, CUSTOMER_ID INT, AMOUNT INT)");
			// Sums per customer are Ann 10+5=15, Bob 7 and Cid 100; Ann and Bob live in Paris.
			s.execute("INSERT INTO CUSTOMERS VALUES (1,'Ann','Paris'),(2,'Bob','Paris'),(3,'Cid','Rome')");
			s.execute("INSERT INTO ORDERS VALUES (1,1,10),(2,1,5),(3,2,7),(4,3,100)");
		}
	}

	@AfterAll
	static void restore() {
		if (queryDir == null)
			return;
		ServerMessage.useServer = useServer;
		QueryMain.QUERYDIR = queryDir;
	}

	/**
	 * Each row becomes "first,second", so the queries checked with it need at least two columns.
	 */
	static List<String> run(String sql) throws Exception {
		List<String> rows = new ArrayList<String>();
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement();
				ResultSet rs = s.executeQuery(sql)) {
			while (rs.next())
				rows.add(rs.getString(1) + "," + rs.getString(2));
		}
		return rows;
	}

	/**
	 * Depth-first search of the whole component tree, nested containers included, for components
	 * of the given type.
	 */
	static <C extends Component> List<C> findAll(Container c, Class<C> type) {
		List<C> found = new ArrayList<>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Container)
				found.addAll(findAll((Container) child, type));
		}
		return found;
	}

	/**
	 * Clicks only the first button whose text matches exactly; an AssertionError signals that none
	 * matched.
	 */
	static void click(Container c, String text) {
		for (AbstractButton b : findAll(c, AbstractButton.class)) {
			if (text.equals(b.getText())) {
				b.doClick();
				return;
			}
		}
		throw new AssertionError("no button " + text);
	}

	/**
	 * Polls up to 200 times at 50 ms, about 10 s, for a showing dialog with exactly this title.
	 */
	static Window waitFor(String title) throws Exception {
		for (int i = 0; i < 200; i++) {
			Thread.sleep(50);
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof Dialog && title.equals(((Dialog) w).getTitle()))
					return w;
		}
		throw new AssertionError("the dialog " + title + " did not open");
	}

	/** Runs open on the event thread, where a modal dialog blocks, while the caller drives it. */
	static Thread onEventThread(Runnable open, AtomicReference<Throwable> failure) {
		// invokeAndWait blocks this helper thread, not the caller, while a modal dialog runs
		// inside open; anything it throws is kept in failure for the caller to check.
		Thread t = new Thread(() -> {
			try {
				SwingUtilities.invokeAndWait(open);
			} catch (Throwable e) {
				failure.set(e);
			}
		});
		t.start();
		return t;
	}

	@Test
	void queryBuilderOpensASavedQueryAndSavesItAgain() throws Exception {
		// The separator is appended because file names are concatenated straight onto QUERYDIR.
		QueryMain.QUERYDIR = dir + File.separator;
		DatabaseInfo db = new DatabaseInfo(DRIVER, URL, "sa", "");
		// Each column of the grid describes one output column: table, column, then Ascending or
		// nothing, Group By or Sum, and Boolean.TRUE in row 4; the rows after that stay null.
		Object[][] grid = new Object[7][2];
		grid[0][0] = "CUSTOMERS";
		grid[1][0] = "NAME";
		grid[2][0] = "Ascending";
		grid[3][0] = "Group By";
		grid[4][0] = Boolean.TRUE;
		grid[0][1] = "ORDERS";
		grid[1][1] = "AMOUNT";
		grid[3][1] = "Sum";
		grid[4][1] = Boolean.TRUE;
		// The join row links CUSTOMERS.ID to ORDERS.CUSTOMER_ID as an INNER join, which gives the
		// per-customer sums checked below.
		new SaveQuery(false, null, null, DRIVER, URL, "sa", "",
				new JTable(new DefaultTableModel(grid, new Object[] { "NAME", "Sum Of AMOUNT" })),
				new ColumnFieldWindow[] { new ColumnFieldWindow(null, new TableInfo(db, "CUSTOMERS")),
						new ColumnFieldWindow(null, new TableInfo(db, "ORDERS")) },
				new String[][] { { "CUSTOMERS", "ID", "ORDERS", "CUSTOMER_ID", "INNER" } }, false, 0, null, null, null)
				.saveToFile(QueryMain.QUERYDIR + "sales.qry");

		// A do-nothing interchange, enough for the builder to be created outside a wizard.
		IInterchange interchange = new IInterchange() {
			public void back() {
			}

			public void next() {
			}

			public void cancel() {
			}
		};
		String[] sql = new String[2];
		// The second builder opens the copy the first one saved, so the check covers open, save
		// and reopen in one pass.
		SwingUtilities.invokeAndWait(() -> {
			QueryMain builder = new QueryMain(interchange);
			builder.setQueryFile("sales");
			assertTrue(builder.openQuery("sales", false, null, null, DRIVER, URL, "sa", ""));
			sql[0] = builder.getSQL();
			builder.saveFile(QueryMain.QUERYDIR + "copy.qry");
			builder.dispose();

			QueryMain copy = new QueryMain(interchange);
			copy.setQueryFile("copy");
			assertTrue(copy.openQuery("copy", false, null, null, DRIVER, URL, "sa", ""));
			sql[1] = copy.getSQL();
			copy.dispose();
		});
		// Names ascending with their summed amounts; the copy's SQL must return the same rows.
		assertEquals(List.of("Ann,15", "Bob,7", "Cid,100"), run(sql[0]), sql[0]);
		assertEquals(run(sql[0]), run(sql[1]), sql[1]);
	}

	@Test
	void joinsOfAVersion9DataViewAreReadForImport() throws Exception {
		// A version 9 data view is written by hand with DataOutputStream and IOUtil.writeString,
		// field by field.
		String file = dir + File.separator + "old.dvw";
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
			out.writeInt(9);
			out.writeInt(0); // table name format
			out.writeInt(2);
			for (String t : new String[] { "CUSTOMERS", "ORDERS" }) {
				IOUtil.writeString(out, t);
				IOUtil.writeString(out, t);
			}
			out.writeInt(2);
			out.writeInt(0);
			IOUtil.writeString(out, "Sales");
			out.writeInt(1);
			IOUtil.writeString(out, "NAME");
			IOUtil.writeString(out, "");
			IOUtil.writeString(out, "NAME");
			out.writeBoolean(false);
			out.writeBoolean(false); // data view expression, from version 9
			out.writeInt(1);
			IOUtil.writeString(out, "CUSTOMERS");
			out.writeInt(1); // CUSTOMERS.ID = ORDERS.CUSTOMER_ID, by column index up to version 9
			IOUtil.writeString(out, "CUSTOMERS");
			out.writeInt(1);
			IOUtil.writeString(out, "ORDERS");
			out.writeInt(2);
			out.writeInt(0);
			IOUtil.writeString(out, "Sales");
			IOUtil.writeString(out, "");
		}
		// A raw Vector array lets the lambda hand back the joins read on the event thread.
		Vector[] joins = new Vector[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				DataViewDialog dataView = new DataViewDialog((Dialog) null, false, null, null, DRIVER, URL, "sa", "",
						"Sales", file, false, null, false);
				// loadJoinProperties is given a clone of the dialog's table list rather than the
				// list itself.
				joins[0] = dataView.loadJoinProperties(file, dataView.getTables().clone());
				dataView.dispose();
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		assertEquals(1, joins[0].size());
		Vector join = (Vector) joins[0].elementAt(0);
		assertEquals("CUSTOMERS", ((TableTreeNode) join.elementAt(0)).getAlias());
		// Elements 1, 3 and 4 are expected to be 1, 2 and 0: the ints written after CUSTOMERS,
		// after ORDERS, and the one after that.
		assertEquals(List.of(1, 2, 0), List.of(join.elementAt(1), join.elementAt(3), join.elementAt(4)));
	}

	/**
	 * A plain field whose alias and column name are both the column, with the table as its only
	 * parent name.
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
	void conditionDialogMakesAQueryOverADataView() throws Exception {
		QueryMain.QUERYDIR = dir + File.separator;
		DataViewField heading = new DataViewField();
		heading.type = DataViewField.TYPE_HEADING;
		heading.headingTitle = "Sales";
		JoinProperty join = new JoinProperty();
		join.tableName1 = "CUSTOMERS";
		join.columnName1 = "ID";
		join.tableName2 = "ORDERS";
		join.columnName2 = "CUSTOMER_ID";
		// A version 10 data view with a heading and three fields, joined CUSTOMERS.ID =
		// ORDERS.CUSTOMER_ID, saved as reg_Shop_Sales; the dialog below opens that name with .dvw
		// appended.
		DataViewWriter.save(new DataView(10, 0, new String[][] { { "CUSTOMERS", "CUSTOMERS" }, { "ORDERS", "ORDERS" } },
				new DataViewField[] { heading, field("CUSTOMERS", "NAME"), field("CUSTOMERS", "CITY"),
						field("ORDERS", "AMOUNT") },
				new JoinProperty[] { join }, "Sales", ""), QueryMain.QUERYDIR + "reg_Shop_Sales");
		DataViewNode view = new DataViewNode("Sales");
		view.setQueryFile("reg_Shop_Sales");

		// the user chooses every column of the view
		AtomicReference<ConditionDialog> made = new AtomicReference<>();
		AtomicReference<Throwable> failure = new AtomicReference<>();
		// The dialog is built from another thread while this one waits for the Choose Columns
		// window and fills it in; failure collects exceptions from either the construction or the
		// thread.
		Thread t = onEventThread(() -> {
			try {
				DataViewDialog dataView = new DataViewDialog((Dialog) null, false, null, null, DRIVER, URL, "sa", "",
						"Sales", QueryMain.QUERYDIR + "reg_Shop_Sales.dvw", true, null, false);
				made.set(new ConditionDialog((Dialog) null, dataView, view));
			} catch (Exception e) {
				failure.set(e);
			}
		}, failure);
		Window columns = waitFor("Choose Columns");
		SwingUtilities.invokeAndWait(() -> {
			JTree available = findAll(columns, JTree.class).get(0);
			available.expandRow(0);
			// The first row is expanded so the view's fields become rows, then every row is
			// selected before ADD >> and OK.
			available.setSelectionInterval(0, available.getRowCount() - 1);
			click(columns, "ADD >>");
			click(columns, "OK");
		});
		t.join(10000);
		if (failure.get() != null)
			throw new AssertionError(failure.get());
		ConditionDialog conditions = made.get();
		// Three columns, NAME, CITY and AMOUNT; the heading is not a column.
		assertEquals(3, conditions.getSelectedColumns().length);

		// Paris only, amounts summed, names descending; then named and kept
		JTable table = conditions.getViewTable();
		// Columns 0, 1 and 2 are NAME, CITY and AMOUNT in field order: names sorted descending,
		// amounts summed, and CITY filtered to Paris but not shown.
		table.getModel().setValueAt("desc", ConditionDialog.SORT_ROW, 0);
		table.getModel().setValueAt("sum", ConditionDialog.AGGR_ROW, 2);
		table.getModel().setValueAt(Boolean.FALSE, ConditionDialog.SHOW_ROW, 1);
		table.getModel().setValueAt("= 'Paris'", ConditionDialog.CONDITION_ROW, 1);
		// setVisible on the modal dialog blocks, so it runs through onEventThread while this
		// thread names the query and presses OK.
		t = onEventThread(() -> conditions.setVisible(true), failure);
		waitFor("Data View Query");
		SwingUtilities.invokeAndWait(() -> {
			findAll(conditions.getContentPane(), JTextField.class).get(0).setText("Paris sales");
			click(conditions, "OK");
		});
		t.join(10000);
		assertTrue(conditions.isModified());

		// The query saved by OK is expected as the first child of the data view node.
		DataViewQueryNode query = (DataViewQueryNode) view.getChildAt(0);
		assertEquals("Paris sales", query.getName());
		String sql = DataViewQueryConverter.createQuery(
				DataViewReader.getDataView(QueryMain.QUERYDIR + query.getDataViewFile()),
				DataViewQueryReader.getDataViewQuery(query.getQueryFile()), DRIVER).toString();
		// Paris customers only, names descending: Bob 7 before Ann 15.
		assertEquals(List.of("Bob,7", "Ann,15"), run(sql), sql);
		// The SQL the dialog reports itself must return the same rows as the one rebuilt from the
		// saved files.
		assertEquals(run(sql), run(conditions.getQuery()), conditions.getQuery());
	}
}
