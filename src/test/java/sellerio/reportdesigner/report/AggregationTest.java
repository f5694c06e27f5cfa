/*
 * Checks that a column aggregate skips null rows and that a running median is computed from the
 * values fed into its group slot. The median test wires a footer-cell pair by hand, feeds the
 * group's rows through calculateAggregation, then asks the Function for its value with those same
 * vectors.
 */
package sellerio.reportdesigner.report;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Vector;

import org.junit.jupiter.api.Test;

import sellerio.reportdesigner.ReportElements.ReportColumn;
import sellerio.reportdesigner.ReportElements.ReportTable;

/**
 * The aggregates a report computes over a column's values.
 */
class AggregationTest {

	@Test
	void varianceLeavesOutNullRows() {
		// Over the three non-null values the mean is 4 and the squared deviations sum to 4+0+4=8.
		// Dividing by n-1=2 gives 4.0, and its square root is 2.0. Counting the null as zero would
		// give a mean of 3 and a different result.
		Object[] values = { 2.0, null, 4.0, 6.0 };
		assertEquals(4.0, (Double) Aggregation.getComputedValue((short) 9, values), 1e-9);
		assertEquals(2.0, (Double) Aggregation.getComputedValue((short) 10, values), 1e-9);
	}

	@Test
	void runningMedianUsesTheGroupsValues() throws Exception {
		ReportTable table = new ReportTable();
		ReportColumn column = new ReportColumn();
		column.addData(100.0);
		table.addColumn(column);
		Vector<Operand> args = new Vector<Operand>();
		args.addElement(new ScriptReportElement(0));
		Function median = new Function("median", args);
		// the pair getAggrColumn makes for a footer cell, then the group's rows
		Vector<int[]> preAggCol = new Vector<int[]>();
		// The second element is the aggregation id the median Function itself reports, so
		// calculateAggregation accumulates in the way the Function later reads back.
		preAggCol.addElement(new int[] { 0, median.getAggregation() });
		Vector<Object> resultCol = new Vector<Object>();
		// One result slot per pair in preAggCol; index 0 here matches pair 0.
		resultCol.addElement(null);
		for (Object v : new Object[] { 1.0, 5.0, 2.0 })
			Aggregation.calculateAggregation(v, 0, preAggCol, resultCol);
		// The group's rows 1, 5 and 2 sort to 1, 2, 5, whose middle value is 2.0; the column's own
		// row (100.0) must not enter the result.
		assertEquals(2.0, ((Number) median.getValue(table, 0, 1, 1, 1, 1, null, null, null, false, preAggCol, resultCol)).doubleValue(), 1e-9);
	}
}
