/*
 * Builds one H2 table and runs queries through both the chart and the report
 * DBAccess.retrieveResult, passing parameters as a vector that holds one QueryInParamSet. Two
 * helpers turn the returned column arrays into rows so the two readers can be compared. The tests
 * cover a query without parameters, binding single, multi-value and date parameters, empty values,
 * values filled in by getParameter, and the all option. Every test shares the table made once in
 * BeforeAll and the static useServer flag set there.
 */
package sellerio.common.paramquery;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import sellerio.common.client.ServerMessage;
import sellerio.common.util.internal.DBInfoBasic;

/**
 * A query on a database, with and without IN parameters, read into the columns of a chart
 * (sellerio.chart.DBAccess) and of a report (sellerio.reportdesigner.report.DBAccess), as the
 * chart and report APIs read it without a server.
 */
class ParameterizedQueryTest {
	/**
	 * DB_CLOSE_DELAY=-1 keeps the database between the many connections the readers open, since
	 * each call builds a new DBInfoBasic.
	 */
	static final String URL = "jdbc:h2:mem:paramquery;DB_CLOSE_DELAY=-1";
	static final String DRIVER = "org.h2.Driver";

	@BeforeAll
	static void createDatabase() throws Exception {
		// Static and shared with other test classes; off so the readers and getParameter query the
		// local database themselves.
		ServerMessage.useServer = false;
		try (Connection c = DriverManager.getConnection(URL, "sa", ""); Statement s = c.createStatement()) {
			s.execute("create table sales(region varchar(10), product varchar(10), amount double, qty int, sold date)");
			// The fourth row has a null qty and the fifth an empty region; the empty-value and
			// all-option tests depend on both.
			s.execute("insert into sales values ('West', 'pen', 2.5, 1, DATE '2024-01-05'),"
					+ " ('East', 'ink', 5, 3, DATE '2024-02-10'), ('West', 'ink', 4, 2, DATE '2024-03-15'),"
					+ " ('West', 'pad', 6, null, DATE '2024-04-20'), ('', 'pen', 1, 5, DATE '2024-05-25')");
		}
	}

	/**
	 * A fresh DBInfoBasic for each query carries the query text together with the fixed URL,
	 * driver and credentials.
	 */
	static DBInfoBasic db(String query) {
		return new DBInfoBasic(URL, DRIVER, "sa", "", query);
	}

	/** The parameters as the chart and report pass them: a vector holding the parameter set. */
	static Vector<Object> parameters(String query, QueryInParam... params) {
		Vector<Object> v = new Vector<Object>();
		v.add(new QueryInParamSet(params, query));
		return v;
	}

	/**
	 * Reads the result column by column and transposes it: the row count comes from the first
	 * column, and each row takes one value from every column but the last.
	 */
	static List<List<Object>> chartRows(Vector<Object> parameters, String query) throws Exception {
		sellerio.chart.ColData[] cols = sellerio.chart.DBAccess.retrieveResult(parameters, db(query), false,
				false, null, null, null);
		List<List<Object>> rows = new ArrayList<List<Object>>();
		for (int r = 0; r < cols[0].getSize(); r++) {
			List<Object> row = new ArrayList<Object>();
			// the last column counts the rows (qbCount)
			for (int c = 0; c < cols.length - 1; c++)
				row.add(cols[c].getData(r));
			rows.add(row);
		}
		return rows;
	}

	/**
	 * Same transposition for the report reader, which returns its own ColData type.
	 */
	static List<List<Object>> reportRows(Vector<Object> parameters, String query) throws Exception {
		sellerio.reportdesigner.report.ColData[] cols = sellerio.reportdesigner.report.DBAccess.retrieveResult(
				parameters, db(query), false, false, null, null, null);
		List<List<Object>> rows = new ArrayList<List<Object>>();
		for (int r = 0; r < cols[0].getSize(); r++) {
			List<Object> row = new ArrayList<Object>();
			for (int c = 0; c < cols.length - 1; c++)
				row.add(cols[c].getData(r));
			rows.add(row);
		}
		return rows;
	}

	@Test
	void queryWithoutParametersGivesColumnsOfTheirTypes() throws Exception {
		String query = "select product, amount, sold from sales where region = 'East'";
		// Null parameters means the query is run as written, with nothing bound.
		sellerio.chart.ColData[] chart = sellerio.chart.DBAccess.retrieveResult(null, db(query), false, false, null,
				null, null);
		sellerio.reportdesigner.report.ColData[] report = sellerio.reportdesigner.report.DBAccess.retrieveResult(null,
				db(query), false, false, null, null, null);
		// Column names come back upper-cased as H2 reports them, with qbCount appended after the
		// query's own columns.
		assertEquals(Arrays.asList("PRODUCT", "AMOUNT", "SOLD", "qbCount"), Arrays.asList(chart[0].getName(),
				chart[1].getName(), chart[2].getName(), chart[3].getName()));
		assertEquals(Arrays.asList(Types.VARCHAR, Types.DOUBLE, Types.DATE), Arrays.asList(
				chart[0].getOriginalDataType(), chart[1].getOriginalDataType(), chart[2].getOriginalDataType()));
		assertEquals(Arrays.asList(Types.VARCHAR, Types.DOUBLE, Types.DATE), Arrays.asList(
				report[0].getOriginalDataType(), report[1].getOriginalDataType(), report[2].getOriginalDataType()));
		// Only the East row matches; its amount comes back as the Double 5.0 and its date as
		// java.sql.Date.
		assertEquals(Arrays.asList(Arrays.asList("ink", 5.0, Date.valueOf("2024-02-10"))), chartRows(null, query));
		assertEquals(chartRows(null, query), reportRows(null, query));
	}

	@Test
	void singleMultiValueAndDateParametersAreBound() throws Exception {
		String query = "select product, amount from sales where region = :region and product in (:products)"
				+ " and sold >= :since order by amount";
		Vector<Object> values = new Vector<Object>(Arrays.asList("ink", "pad"));
		// The last two constructor arguments are a default and a value, and the value is what gets
		// bound. Trace for region West, products ink or pad, sold on or after 2024-03-01: pen
		// (January) and the East row drop out, leaving ink 4.0 and pad 6.0, ordered by amount.
		Vector<Object> params = parameters(query,
				new QueryInParam(null, "region", "Region", false, null, null, Types.VARCHAR, "East", "West"),
				new QueryMultiValueInParam(null, "products", "Products", false, null, null, Types.VARCHAR, null,
						null, values),
				new QueryInParam(null, "since", "Since", false, null, null, Types.DATE, null,
						Date.valueOf("2024-03-01")));
		List<List<Object>> expected = Arrays.asList(Arrays.asList("ink", 4.0), Arrays.asList("pad", 6.0));
		assertEquals(expected, chartRows(params, query));
		assertEquals(expected, reportRows(params, query));
	}

	@Test
	void emptyValueIsAnEmptyStringForTextAndNullOtherwise() throws Exception {
		// an empty text parameter matches the empty region; a blank number binds SQL NULL, which no
		// row equals
		String text = "select product from sales where region = :region";
		// Only the fifth row has an empty region, so the result is that row's pen.
		assertEquals(Arrays.asList(Arrays.asList("pen")), chartRows(parameters(text,
				new QueryInParam(null, "region", "Region", false, null, null, Types.VARCHAR, null, "")), text));
		String number = "select product from sales where qty = :qty";
		// qty = NULL is never true in SQL, so even the pad row, whose qty is null, is not
		// returned.
		assertEquals(0, chartRows(parameters(number,
				new QueryInParam(null, "qty", "Quantity", false, null, null, Types.INTEGER, null, "")), number).size());
	}

	@Test
	void parameterLeftEmptyTakesItsDefaultOrOnTheServerTheColumnsFirstValue() throws Exception {
		String query = "select product from sales where region = :region order by product";
		// The value is left empty and the default is East.
		QueryInParam region = new QueryInParam(null, "region", "Region", true, "sales", "region", Types.VARCHAR,
				"East", "");
		QueryFileInfo info = new QueryFileInfo("", 0, db(query), new QueryInParamSet(new QueryInParam[] { region }, query));
		// With all three flags false, getParameter fills the empty value from the default, as the
		// next assertion shows.
		Vector<QueryInParamSet> params = QueryFileInfo.getParameter(info, false, false, false);
		assertEquals("East", region.getValue());
		// East has only the ink row.
		assertEquals(Arrays.asList(Arrays.asList("ink")), chartRows(new Vector<Object>(params), query));

		// on the report server a parameter without a default takes the first of the values of its column
		String byProduct = "select amount from sales where product = :product";
		QueryInParam product = new QueryInParam(null, "product", "Product", true, "sales", "product", Types.VARCHAR,
				null, null);
		// The second flag set, the case the test name calls the server, with neither default nor
		// value: the parameter takes ink. That is the first of pen, ink and pad in sorted order,
		// not the first row's pen.
		QueryFileInfo.getParameter(new QueryFileInfo("", 0, db(byProduct),
				new QueryInParamSet(new QueryInParam[] { product }, byProduct)), false, true, false);
		assertEquals("ink", product.getValue());
	}

	@Test
	void allOptionLetsEveryValueThrough() throws Exception {
		String query = "select product from sales where region = :region and qty > 1 order by product";
		// The value equals the all option label set below, so the condition on region lets every
		// region through.
		QueryInParam region = new QueryInParam(null, "region", "Region", false, null, null, Types.VARCHAR, null,
				"(All)");
		region.setAllOptionEnabled(true);
		region.setAllOptionLabel("(All)");
		// Trace with qty > 1: West pen (1) and West pad (null) drop out, leaving East ink 3, West
		// ink 2 and the empty region's pen 5. Rows from every region remain, ordered by product as
		// ink, ink, pen.
		assertEquals(Arrays.asList(Arrays.asList("ink"), Arrays.asList("ink"), Arrays.asList("pen")),
				reportRows(parameters(query, region), query));
	}
}
