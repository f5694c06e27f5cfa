package sellerio.reportdesigner.report;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * The aggregates a report computes over a column's values.
 */
class AggregationTest {

	@Test
	void varianceLeavesOutNullRows() {
		Object[] values = { 2.0, null, 4.0, 6.0 };
		assertEquals(4.0, (Double) Aggregation.getComputedValue((short) 9, values), 1e-9);
		assertEquals(2.0, (Double) Aggregation.getComputedValue((short) 10, values), 1e-9);
	}
}
