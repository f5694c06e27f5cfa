/*
 * Builds a database data source over an in-memory H2 table whose query takes a single region and a
 * list of products. The tests check that its parameter page asks for both parameters in query
 * order. They then feed values three ways (submitted page arrays, defaults, and a name-to-value
 * map) and check the rows the query returns, including an empty sheet for an empty value. The last
 * test checks the page's HTML form.
 */
package sellerio.datasource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.sql.Types;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import sellerio.common.client.ServerMessage;
import sellerio.common.param.ParameterPage;
import sellerio.common.param.Parameters;
import sellerio.common.paramquery.QueryInParam;
import sellerio.common.paramquery.QueryInParamSet;
import sellerio.common.paramquery.QueryMultiValueInParam;
import sellerio.reportdesigner.ReportAPI.DataSheet;

/**
 * The parameter page of a parameterized query data source, and the values it collects handed to
 * the query.
 */
class ParameterPageTest {
	/**
	 * DB_CLOSE_DELAY=-1 keeps the in-memory database open after its last connection closes, so the
	 * table created in createDatabase is still there when the tests connect later.
	 */
	static final String URL = "jdbc:h2:mem:parampage;DB_CLOSE_DELAY=-1";
	/**
	 * :region takes one value and :products a list inside IN. ORDER BY amount fixes the row order
	 * the tests expect.
	 */
	static final String QUERY = "select product, amount from sales where region = :region"
			+ " and product in (:products) order by amount";

	@BeforeAll
	static void createDatabase() throws Exception {
		ServerMessage.useServer = false;
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			// Four rows: the West region has pen 2.5, ink 4 and pad 6, and East has only ink 5.
			s.execute("create table sales(region varchar(10), product varchar(10), amount double)");
			s.execute("insert into sales values ('West', 'pen', 2.5), ('East', 'ink', 5), ('West', 'ink', 4),"
					+ " ('West', 'pad', 6)");
		}
	}

	/**
	 * A new source for each test, with region defaulting to East and the multi-value products
	 * parameter defaulting to ink.
	 */
	static DatabaseDataSource source() {
		QueryInParam region = new QueryInParam(null, "region", "Region", false, null, null, Types.VARCHAR, "East",
				null);
		QueryInParam products = new QueryMultiValueInParam(null, "products", "Products", false, null, null,
				Types.VARCHAR, "ink", null, new Vector<Object>(Arrays.asList("ink")));
		return new DatabaseDataSource(URL, "org.h2.Driver", "sa", "", QUERY,
				new QueryInParamSet(new QueryInParam[] { region, products }, QUERY));
	}

	/**
	 * Trace of the submitted values: region West with products ink and pad matches ink 4 and pad 6
	 * (pen is not in the list), and ordering by amount gives ink first.
	 */
	@Test
	void pageAsksForEachParameterAndItsValuesRunTheQuery() throws Exception {
		DatabaseDataSource ds = source();
		ParameterPage page = ds.getParameterPage("runquery");
		Parameters params = page.getParameters();
		// Both parameters are listed, in the order they appear in the query.
		assertEquals(2, params.size());
		assertEquals("region", params.get(0).name());
		assertEquals("products", params.get(1).name());
		assertTrue(params.get(1).multiValue());

		// the values a submitted page gives, one string array for each parameter in prompt order
		ds.setParameters(new Object[] { new String[] { "West" }, new String[] { "ink", "pad" } });
		DataSheet sheet = ds.getDataSheet();
		assertEquals(2, sheet.getRowCount());
		assertEquals(Arrays.asList("ink", 4.0), Arrays.asList(sheet.getRow(0)));
		assertEquals(Arrays.asList("pad", 6.0), Arrays.asList(sheet.getRow(1)));
	}

	@Test
	void defaultsRunTheQueryAndAnEmptyValueGivesAnEmptySheet() throws Exception {
		DatabaseDataSource ds = source();
		ds.setDefaultParameters();
		// The defaults East and ink match the single row ink 5.
		assertEquals(Arrays.asList("ink", 5.0), Arrays.asList(ds.getDataSheet().getRow(0)));

		// Values keyed by parameter name; a list parameter takes an Object array.
		HashMap<String, Object> values = new HashMap<String, Object>();
		values.put("region", "West");
		values.put("products", new Object[] { "pen" });
		ds.setParameters(values);
		// West with only pen matches the one row pen 2.5.
		assertEquals(1, ds.getDataSheet().getRowCount());

		// The same map is reused, so products is still pen and only the region changes.
		values.put("region", "");
		ds.setParameters(values);
		DataSheet empty = ds.getDataSheet();
		assertEquals(0, empty.getRowCount());
		// An empty region gives a sheet with no columns as well as no rows.
		assertEquals(0, empty.getColumnCount());
	}

	@Test
	void htmlPageIsWrittenUnderTheServletContext() throws Exception {
		// The servlet name passed to getParameterPage becomes the form action.
		String html = source().getParameterPage("runquery").toHtmlString();
		assertTrue(html.contains("action = \"runquery\""), html);
		// The form field for the second parameter is named paramValue_1, so field names count from
		// 0, and it holds the default ink.
		assertTrue(html.contains("NAME=\"paramValue_1\" VALUE=\"ink\""), html);
		// Image paths start with the servlet context.
		assertTrue(html.contains(ServerMessage.getContext() + "images/selectAll.png"), html);
	}
}
