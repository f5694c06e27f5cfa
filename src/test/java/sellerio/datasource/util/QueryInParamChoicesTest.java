/*
 * Checks that selection choices set on a query parameter come through the data source to the
 * Parameters read from its parameter page.
 */
package sellerio.datasource.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Types;
import java.util.Arrays;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import sellerio.common.paramquery.QueryInParam;
import sellerio.common.paramquery.QueryInParamSet;
import sellerio.datasource.DatabaseDataSource;

/**
 * A data source parameter's stored choices reach the parameters that the parameter page writers read.
 */
class QueryInParamChoicesTest {

	@Test
	void storedChoicesReachTheParameterPage() throws Exception {
		String query = "select * from orders where day = :day";
		QueryInParam day = new QueryInParam(null, "day", "Day", false, null, null, Types.VARCHAR, "2024-01-01",
				null);
		Vector<Object> choices = new Vector<Object>(Arrays.asList("2024-01-01"));
		day.setSelectionChoices(choices);
		DatabaseDataSource ds = new DatabaseDataSource("jdbc:h2:mem:choices", "org.h2.Driver", "sa", "", query,
				new QueryInParamSet(new QueryInParam[] { day }, query));
		// Vector.equals compares the choices element by element.
		assertEquals(choices, ds.getParameterPage().getParameters().get(0).getSelectionChoices());
	}
}
