package sellerio.common.paramquery;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** The function a parameter is compared with, as QueryParser finds it. */
class QueryParserFunctionTest {

	@Test
	void functionIsFoundAgainAfterAnotherQuery() throws Exception {
		String query = "select * from t where month(d) = :p";
		// The trailing space is part of the expected result.
		assertEquals("month(d) ", QueryParser.getFunction(query, "p"));
		// A query with no function before the parameter runs in between; the first query must
		// still give month(d), so nothing from that call carries over.
		QueryParser.getFunction("select * from t where (d) = :p", "p");
		assertEquals("month(d) ", QueryParser.getFunction(query, "p"));
	}
}
