/*
 * Checks that NOT BETWEEN becomes a negated pair of comparisons.
 */
package sellerio.common.paramquery.allparser;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** BETWEEN rewritten as two comparisons. */
class ReplaceBetweenParserTest {

	@Test
	void notBetweenStaysNegated() throws Exception {
		// The parentheses make NOT apply to both comparisons: price outside 1 to 5.
		assertEquals("SELECT name FROM items WHERE NOT (price >= 1 AND price <= 5)",
				new ReplaceBetweenParser("select name from items where price not between 1 and 5").getModifiedQuery());
	}
}
