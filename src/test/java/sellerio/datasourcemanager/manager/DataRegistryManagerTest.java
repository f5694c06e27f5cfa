/*
 * Builds a data source registry tree the way the manager's dialogs leave it, writes it to XML with
 * WriteXMLDataSources and reads it back with ReadXMLTable. DataRegistry then lists the data
 * sources and runs them against an in-memory H2 table and a typed text file. Further tests cover
 * the binary tree stream holding XML queries, a registry declared ISO-8859-1 that is rewritten
 * with non-ASCII text, and a hand-added XML comment that must survive an update. In each test,
 * toHtmlString is called on a DataRegistry before its data sources are read.
 */
package sellerio.datasourcemanager.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.sql.Types;
import java.util.Hashtable;

import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sellerio.common.client.ServerMessage;
import sellerio.common.paramquery.QueryInParam;
import sellerio.common.paramquery.QueryInParamSet;
import sellerio.datasource.DataRegistry;
import sellerio.datasource.DataSource;
import sellerio.datasource.DataSourceInfo;
import sellerio.reportdesigner.ReportAPI.DataSheet;

/**
 * Job 3: the data source manager writes its registry, reads it back, and the data registry lists
 * its data sources and queries and runs them.
 */
class DataRegistryManagerTest {

	/**
	 * DB_CLOSE_DELAY=-1 keeps the PRODUCTS table alive after the setup connection closes.
	 */
	static final String URL = "jdbc:h2:mem:registry;DB_CLOSE_DELAY=-1";
	static final String DRIVER = "org.h2.Driver";

	/**
	 * Shared by all tests. Only the first test writes sales.txt; the other tests pass that path
	 * into the registry but never read the file.
	 */
	@TempDir
	static Path dir;

	static boolean useServer;

	@BeforeAll
	static void database() throws Exception {
		// Keeps the flag's previous value so restore can put it back after all tests have run.
		useServer = ServerMessage.useServer;
		ServerMessage.useServer = false;
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			s.execute("CREATE TABLE PRODUCTS(ID INT PRIMARY KEY, NAME VARCHAR(30), PRICE DECIMAL(8,2))");
			s.execute("INSERT INTO PRODUCTS VALUES (1,'Chair',25.50),(2,'Desk',120.00),(3,'Lamp',15.00)");
		}
	}

	@AfterAll
	static void restore() {
		ServerMessage.useServer = useServer;
	}

	/**
	 * Builds a registry as the manager's dialogs leave it: a database with a query, and a text file.
	 */
	private static DefaultMutableTreeNode registry(Path csv) {
		// The default tree already holds the category nodes, such as "Databases" and "TXTFiles",
		// that the new nodes are added under by name.
		DefaultMutableTreeNode root = ReadXMLTable.getDefaultDataSources();
		DatabaseNode db = new DatabaseNode("Shop");
		db.setDriver(DRIVER);
		db.setURL(URL);
		// The user name is sa with an empty password, matching the connection used in database().
		db.setLoginRequired(true);
		db.setUserName("sa");
		db.setPassword("");
		QueryNode query = new QueryNode("Cheap");
		// The query and the text file get different IDs.
		query.setID("1");
		// Three products exist and the filter is price under 100, so Chair (25.50) and Lamp
		// (15.00) pass and Desk (120.00) does not. ORDER BY ID puts Chair first.
		query.setSQL("SELECT NAME, PRICE FROM PRODUCTS WHERE PRICE < 100 ORDER BY ID");
		db.getQueryNode().add(query);
		db.getDataViewNode();
		ManagerPane.getNode(root, "Databases").add(db);

		TextFileNode text = new TextFileNode("Sales");
		text.setID("2");
		text.setFile(csv.toString());
		ManagerPane.getNode(root, "TXTFiles").add(text);
		return root;
	}

	/**
	 * Registry keys are slash-separated paths. A key matches when it ends in the leaf name, with
	 * or without a trailing slash; the first match found in hash order is returned, or null when
	 * none matches.
	 */
	private static DataSourceInfo find(Hashtable sources, String leaf) {
		for (Object key : sources.keySet()) {
			if (key.toString().endsWith("/" + leaf + "/") || key.toString().endsWith("/" + leaf))
				return (DataSourceInfo) sources.get(key);
		}
		return null;
	}

	@Test
	void registryIsWrittenReadBackListedAndRun() throws Exception {
		Path csv = dir.resolve("sales.txt");
		// The first line gives column types and the second the field names. East comes before
		// West, so West is row 1.
		Files.writeString(csv, "string,int\nregion,units\nEast,10\nWest,7\n");
		String file = dir.resolve("registry.xml").toString();
		WriteXMLDataSources.writeDataSources(file, registry(csv));

		// read back as the manager reads it
		DefaultMutableTreeNode back = new ReadXMLTable().getDataSources(file);
		DatabaseNode db = (DatabaseNode) ManagerPane.getNode(back, "Databases/Shop");
		assertEquals(URL, db.getURL());
		assertEquals("sa", db.getUserName());
		QueryNode query = (QueryNode) ManagerPane.getNode(back, "Databases/Shop/Queries/Cheap");
		assertEquals("SELECT NAME, PRICE FROM PRODUCTS WHERE PRICE < 100 ORDER BY ID", query.getSQL());
		assertEquals(csv.toString(), ((TextFileNode) ManagerPane.getNode(back, "TXTFiles/Sales")).getFile());

		// listed and run by the data registry
		DataRegistry registry = new DataRegistry(file);
		// Called before getDataSources, the same order every test here uses.
		registry.toHtmlString();
		Hashtable sources = registry.getDataSources();
		DataSourceInfo info = find(sources, "Cheap");
		// When the lookup fails, the message shows every key in the registry.
		assertNotNull(info, sources.keySet().toString());
		DataSheet sheet = DataSource.getDataSource(info).getDataSheet();
		assertEquals(2, sheet.getRowCount());
		assertEquals("Chair", sheet.getRow(0)[0]);
		assertEquals("Lamp", sheet.getRow(1)[0]);

		DataSourceInfo textInfo = find(sources, "Sales");
		assertNotNull(textInfo, sources.keySet().toString());
		DataSheet textSheet = DataSource.getDataSource(textInfo).getDataSheet();
		assertEquals(2, textSheet.getRowCount());
		assertTrue(textSheet.getRow(1)[0].toString().contains("West"));
	}

	@Test
	void treeWithXmlQueriesIsReadBackAsTheServerSendsIt() throws Exception {
		DefaultMutableTreeNode root = ReadXMLTable.getDefaultDataSources();
		XMLQueryNode plain = new XMLQueryNode("All");
		XMLQueryNode cond = new XMLQueryNode("ByRegion");
		cond.setConditionStatement("region = :region");
		cond.setInSet(new QueryInParamSet(new QueryInParam[] { new QueryInParam(new int[] { 0 }, "region",
				"Region", false, null, null, Types.VARCHAR, "East", null, null) }));
		ManagerPane.getNode(root, ReadXMLTable.XMLFILES).add(plain);
		ManagerPane.getNode(root, ReadXMLTable.XMLFILES).add(cond);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// writeNode puts the whole tree on a data stream, and readNode reads it back the way the
		// server sends the tree.
		ReadXMLTable.writeNode(root, new DataOutputStream(bytes));

		DefaultMutableTreeNode back = new ReadXMLTable()
				.readNode(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		XMLQueryNode plainBack = (XMLQueryNode) ManagerPane.getNode(back, ReadXMLTable.XMLFILES + "/All");
		XMLQueryNode condBack = (XMLQueryNode) ManagerPane.getNode(back, ReadXMLTable.XMLFILES + "/ByRegion");
		// A query with no condition comes back as null, not an empty string.
		assertEquals(null, plainBack.getConditionStatement());
		assertEquals("region = :region", condBack.getConditionStatement());
		assertEquals("region", condBack.getInSet().getParameter()[0].getParamName());
		// The default Databases category is still present after the round trip.
		assertNotNull(ManagerPane.getNode(back, "Databases"));
	}

	@Test
	void registryDeclaredIso88591KeepsItsTextWhenRewritten() throws Exception {
		String encoding = ServerMessage.xmlEncoding;
		// The static encoding is replaced for this test only and put back in finally, even when an
		// assertion fails.
		ServerMessage.xmlEncoding = "ISO-8859-1";
		try {
			String file = dir.resolve("latin.xml").toString();
			WriteXMLDataSources.writeDataSources(file, registry(dir.resolve("sales.txt")));
			DataRegistry registry = new DataRegistry(file);
			registry.toHtmlString();
			String key = null;
			for (Object k : registry.getDataSources().keySet())
				if (k.toString().contains("Cheap"))
					key = k.toString();
			// Rewrites the registry with a description holding a non-ASCII character; it must read
			// back unchanged from a fresh DataRegistry on the same file.
			assertTrue(registry.updateNodeDescription(key, "Umsätze"));

			DataRegistry back = new DataRegistry(file);
			back.toHtmlString();
			assertEquals("Umsätze", back.getDataSourceInfo(key).getDescription());
		} finally {
			ServerMessage.xmlEncoding = encoding;
		}
	}

	@Test
	void registryWithCommentLoadsAfterUpdate() throws Exception {
		Path file = dir.resolve("commented.xml");
		WriteXMLDataSources.writeDataSources(file.toString(), registry(dir.resolve("sales.txt")));
		String xml = Files.readString(file);
		// Finds the index just past the '>' that closes the DataSources start tag, so the comment
		// goes in as the first thing inside the root element.
		int body = xml.indexOf('>', xml.indexOf("<DataSources")) + 1;
		Files.writeString(file, xml.substring(0, body) + "<!-- edited by hand -->" + xml.substring(body));
		DataRegistry registry = new DataRegistry(file.toString());
		registry.toHtmlString();
		String key = null;
		for (Object k : registry.getDataSources().keySet())
			if (k.toString().contains("Cheap"))
				key = k.toString();
		// The update rewrites the file, and afterwards both the new description and the hand-added
		// comment must still be there.
		assertTrue(registry.updateNodeDescription(key, "Under 100"));

		DataRegistry back = new DataRegistry(file.toString());
		back.toHtmlString();
		assertEquals("Under 100", back.getDataSourceInfo(key).getDescription());
		assertTrue(Files.readString(file).contains("<!-- edited by hand -->"));
	}
}
