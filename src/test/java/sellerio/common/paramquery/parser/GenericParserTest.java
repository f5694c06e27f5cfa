/*
 * Checks how GenericParser splits a query into its where, group-by, order-by and from parts, and
 * how it drops a condition from the where tree.
 */
package sellerio.common.paramquery.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

/** The parts of a query as GenericParser splits them. */
class GenericParserTest {

	@Test
	void queryWithoutWhereKeepsGroupAndOrderParts() {
		String query = "select kind, count(*) from items group by kind order by kind";
		assertNull(GenericParser.getQueryPart(query, GenericParser.WHERE));
		// Each part ends just before the next keyword, so the expected texts keep a trailing
		// space.
		assertEquals("kind ", GenericParser.getQueryPart(query, GenericParser.GROUPBY_HAVING));
		assertEquals("kind ", GenericParser.getQueryPart(query, GenericParser.ORDERBY));
		assertEquals("name ", GenericParser.getQueryPart("select name from items order by name", GenericParser.ORDERBY));
	}

	@Test
	void unionWithoutWhereHasNoWherePart() {
		assertNull(GenericParser.getQueryPart("select name from items union select name from sold",
				GenericParser.WHERE));
	}

	@Test
	void removeConditionKeepsConditionsOnOtherColumns() {
		ConditionNode node = GenericParser.getConditionTree(
				"select name from items where items.idx > 1 and items.id = 2");
		// Removing items.id must keep items.idx, whose name begins with the same text.
		assertEquals("items.idx > 1", GenericParser.removeCondition(node, "items.id").toString().trim());
	}

	@Test
	void allFromPartListsOnlyTablesOfJoin() {
		// For a join, only the table names are listed, joined by a comma. The aliases and the on
		// condition are left out.
		assertEquals("items , sold ", GenericParser.getAllFromPart(
				"select i.name from items i join sold s on i.id = s.item_id where s.qty > 1"));
	}
}
