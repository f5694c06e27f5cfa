/*
 * Reproduces those three steps in a helper and compares the exact output text, in which keywords
 * come back upper-cased. The last test checks the all-option parser, which keeps each condition
 * and ORs it with a true one.
 */
package sellerio.common.paramquery.allparser;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * The rewrite ReadDatabase applies to a parameterized query before it reads the query's columns:
 * each parameter is turned into the parser's marker, BETWEEN is split into two comparisons, and
 * every condition on a parameter is disabled.
 */
class DisableParamExpressionsParserTest {
	/**
	 * Each parameter is replaced with this marker, which the parsers then recognise.
	 */
	static final String MARKER = "?P?A?R?A?M?";

	static String disable(String query) throws Exception {
		// Matches a colon followed by a letter and word characters up to a word boundary, so :low
		// and :kinds each become the marker.
		String newQuery = query.replaceAll(":\\p{Alpha}(\\w)*\\b", MARKER);
		newQuery = new ReplaceBetweenParser(newQuery).getModifiedQuery();
		return new DisableParamExpressionsParser(newQuery).getModifiedQuery();
	}

	@Test
	void disablesEachConditionOnAParameterAndKeepsTheOthers() throws Exception {
		// Trace: region = :region becomes 1 = 2. BETWEEN :low AND 100 is split into price >=
		// marker AND price <= 100, and only the first half is disabled. The IN list holding :kinds
		// is disabled as a whole, and the LIKE condition is kept.
		assertEquals("SELECT name, price FROM items WHERE 1 = 2 AND (1 = 2 AND price <= 100) AND 1 = 2"
				+ " AND name LIKE 'a%'",
				disable("select name, price from items where region = :region"
						+ " and price between :low and 100 and kind in (:kinds, 'x') and name like 'a%'"));
	}

	@Test
	void reachesConditionsInSubselectsJoinsAndHaving() throws Exception {
		// The join's ON condition, the subselect's WHERE and the HAVING condition are each reached
		// and disabled, while s.id = i.id stays.
		assertEquals("SELECT i.kind, count(*) FROM items i JOIN stock s ON s.id = i.id AND 1 = 2"
				+ " WHERE i.id IN (SELECT id FROM sold WHERE 1 = 2) GROUP BY i.kind HAVING 1 = 2",
				disable("select i.kind, count(*) from items i join stock s on s.id = i.id and s.qty > :min"
						+ " where i.id in (select id from sold where day = :day) group by i.kind having count(*) > :n"));
	}

	@Test
	void allOptionKeepsTheConditionAndLetsEveryRowThrough() throws Exception {
		// Each condition on the marker is wrapped as (condition) OR (1 = 1), and the comparison
		// operators found are recorded, here only "=".
		AllParamExpressionsParser parser = new AllParamExpressionsParser(
				"select * from items where region = " + MARKER + " and price < 5");
		assertEquals("SELECT * FROM items WHERE ((region = " + MARKER + ") OR (1 = 1)) AND price < 5",
				parser.getModifiedQuery());
		assertEquals("[=]", parser.getComparisonOperators().toString());
	}
}
