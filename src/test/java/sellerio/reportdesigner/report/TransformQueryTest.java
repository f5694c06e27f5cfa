/*
 * Rewrites a report query for master-detail and cross-tab layouts from per-column flags, checking
 * that each result has a single ORDER BY and, for the cross-tab, a single GROUP BY.
 */
package sellerio.reportdesigner.report;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import sellerio.reportdesigner.util.ColInfo;

/**
 * The SQL a master-detail or cross-tab report rewrites from its query.
 */
class TransformQueryTest {

	@Test
	void rewrittenQueriesKeepOneOrderByAndGroupBy() throws Exception {
		ColInfo[] keys = { new ColInfo(0), new ColInfo(1), new ColInfo(2) };
		keys[0].setPrimaryKey(true);
		keys[1].setPrimaryKey(true);
		// The original ORDER BY is cut out, which leaves the double space, and a new one is built
		// from the positions of the two key columns, 1 and 2.
		assertEquals("SELECT REGION, PRODUCT, UNITS FROM SALES  ORDER BY 1, 2", TransformQuery.transformMasterDetails(
				"SELECT REGION, PRODUCT, UNITS FROM SALES ORDER BY REGION, PRODUCT", keys));

		ColInfo[] crossTab = { new ColInfo(0), new ColInfo(1), new ColInfo(2), new ColInfo(3) };
		crossTab[0].setRowBreak(true);
		// Per the expected SQL, aggregation code 2 wraps the expression in MAX and code 1 in SUM.
		crossTab[1].setAggregation(true, (short) 2);
		crossTab[2].setColumnBreak(true);
		crossTab[3].setColumnBreakValue(true);
		crossTab[3].setAggregation(true, (short) 1);
		// Row-break and column-break columns become the GROUP BY and a rebuilt ORDER BY, replacing
		// the original ORDER BY REGION. Aggregated columns keep their whole expression inside the
		// aggregate.
		assertEquals("SELECT REGION, MAX(COALESCE(NOTE, '-')), PRODUCT, SUM(UNITS) FROM SALES  "
				+ "GROUP BY REGION, PRODUCT ORDER BY REGION, PRODUCT", TransformQuery.transformCrossTab(
				"SELECT REGION, COALESCE(NOTE, '-'), PRODUCT, UNITS FROM SALES ORDER BY REGION", crossTab));
	}
}
