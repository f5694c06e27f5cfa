/*
 * Runs the chart query processor over six fixed rows of in-memory sales data and checks the rows
 * it gives back. The info helper builds the IQueryProcInfo a chart would pass, and run connects a
 * processor to a RowsResultSet and runs it. The rows helper reads every output row into lists.
 * Aggregation codes used in the tests are 0 count, 1 max, 2 min, 3 sum, 4 average, 5 first, 6
 * last, 8 variance and 9 standard deviation.
 */
package sellerio.queryproc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import sellerio.util.IRSMetaData;
import sellerio.util.IResultSet;
import sellerio.util.internal.IQueryProcInfo;

/**
 * The query processor that a chart's data preprocessing runs (DBAccess.processResultSet and the
 * chart server's slaves): rows grouped on a category and group columns, columns aggregated over
 * each group.
 */
class QueryProcTest {
	static final String[] NAMES = { "region", "product", "amount", "qty" };
	static final int[] TYPES = { Types.VARCHAR, Types.VARCHAR, Types.DOUBLE, Types.INTEGER };

	/**
	 * The fourth row has no region and the last has no amount; the tests rely on both gaps.
	 */
	static Object[][] sales() {
		return new Object[][] {
			{ "West", "pen", 2.0, 1 },
			{ "East", "ink", 5.0, 3 },
			{ "West", "ink", 4.0, 2 },
			{ null, "pen", 7.0, 9 },
			{ "West", "pen", 6.0, 4 },
			{ "East", "ink", null, 5 },
		};
	}

	/** The IQueryProcInfo a chart's PreprocInfo hands the processor. */
	static IQueryProcInfo info(int category, int[] groups, int[] aggrCols, int[] aggrOps, Object lBound,
			Object uBound, boolean linear) {
		// Only the category, group, aggregation, bound and linear values vary; rounding is always
		// off and the category type is always VARCHAR.
		return new IQueryProcInfo() {
			public int getSelectionColType() { return Types.VARCHAR; }
			public int getSelectionCol() { return category; }
			public Object getSelectionLBound() { return lBound; }
			public Object getSelectionUBound() { return uBound; }
			public boolean isRounded() { return false; }
			public boolean isLinearOutput() { return linear; }
			public Number getRoundingIntervalSize() { return null; }
			public int getRoundingIntervalUnit() { return 0; }
			public int[] getGroupCols() { return groups; }
			public int[] getAggrCols() { return aggrCols; }
			public int[] getAggrOps() { return aggrOps; }
		};
	}

	static IResultSet run(IQueryProcInfo info, boolean drawNull) throws Exception {
		// The input set, the info and the null-category setting are all given before run; the
		// output is read only after it.
		IQueryProc q = new ChartDelegate().createQueryProc(info.getSelectionColType(), true);
		q.setDrawNullColumn(drawNull, "(none)");
		q.setInputResultSet(new RowsResultSet(NAMES, TYPES, sales()));
		q.setInputInfo(info);
		q.run();
		return q.getOutputRows();
	}

	static List<List<Object>> rows(IResultSet rs) throws Exception {
		int n = rs.getMetaData().getColumnCount();
		List<List<Object>> out = new ArrayList<List<Object>>();
		while (rs.next()) {
			List<Object> row = new ArrayList<Object>();
			for (int i = 1; i <= n; i++)
				row.add(rs.getObject(i));
			out.add(row);
		}
		return out;
	}

	@Test
	void groupsOnCategoryAndSeriesAndAggregatesEachGroup() throws Exception {
		// sum of amount (3), count of qty (0) and average of qty (4), by region and product
		IResultSet rs = run(info(1, new int[] { 2 }, new int[] { 3, 4, 4 }, new int[] { 3, 0, 4 }, null, null,
				false), false);
		IRSMetaData md = rs.getMetaData();
		// The output has 5 columns: the category, then the group column, then one column per
		// aggregation in the order given.
		assertEquals(5, md.getColumnCount());
		assertEquals("region", md.getColumnName(1));
		assertEquals("product", md.getColumnName(2));
		assertEquals("SUM_amount", md.getColumnName(3));
		assertEquals("COUNT_qty", md.getColumnName(4));
		assertEquals("AVG_qty", md.getColumnName(5));
		assertEquals(Types.DOUBLE, md.getColumnType(3));
		assertEquals(Types.INTEGER, md.getColumnType(4));
		assertEquals(Types.DOUBLE, md.getColumnType(5));
		// groups come out in key order; the row with no region is left out, a null amount is not
		// summed
		assertEquals(Arrays.asList(
				Arrays.asList("East", "ink", 5.0, 2, 4.0),
				Arrays.asList("West", "ink", 4.0, 1, 2.0),
				Arrays.asList("West", "pen", 8.0, 2, 2.5)), rows(rs));
	}

	@Test
	void integerSumKeepsItsTypeAndSpreadIsOverTheSample() throws Exception {
		// sum, max, min, first, last, variance and standard deviation of qty by region
		IResultSet rs = run(info(1, null, new int[] { 4, 4, 4, 4, 4, 4, 4 }, new int[] { 3, 1, 2, 5, 6, 8, 9 },
				null, null, false), false);
		assertEquals(Types.BIGINT, rs.getMetaData().getColumnType(2));
		assertEquals(Types.DOUBLE, rs.getMetaData().getColumnType(7));
		List<List<Object>> rows = rows(rs);
		// East qty values are 3 and 5: sum 8 as a Long, max 5, min 3, first 3, last 5.
		assertEquals(Arrays.asList("East", 8L, 5, 3, 3, 5), rows.get(0).subList(0, 6));
		// With mean 4, the squared deviations add to 1+1 = 2; dividing by n-1 = 1 gives 2.0, so
		// the spread is that of a sample.
		assertEquals(2.0, (Double) rows.get(0).get(6), 1e-12);
		assertEquals(Math.sqrt(2.0), (Double) rows.get(0).get(7), 1e-12);
		assertEquals(Arrays.asList("West", 7L, 4, 1, 1, 4), rows.get(1).subList(0, 6));
		// West qty values are 1, 2 and 4, mean 7/3. The squared deviations add to 16/9+1/9+25/9 =
		// 14/3, and dividing by n-1 = 2 gives 7/3.
		assertEquals(7.0 / 3, (Double) rows.get(1).get(6), 1e-12);
		assertEquals(Math.sqrt(7.0 / 3), (Double) rows.get(1).get(7), 1e-12);
	}

	@Test
	void nullCategoryIsDrawnUnderItsNameWhenAsked() throws Exception {
		List<List<Object>> rows = rows(run(info(1, null, new int[] { 4 }, new int[] { 3 }, null, null, false), true));
		// The row with no region is kept under the given label with its qty of 9, and it is the
		// first of the three rows.
		assertEquals(Arrays.asList("(none)", 9L), rows.get(0));
		assertEquals(3, rows.size());
	}

	@Test
	void selectionRangeKeepsTheLowerBoundAndDropsTheUpper() throws Exception {
		List<List<Object>> rows = rows(run(info(2, null, new int[] { 4 }, new int[] { 3 }, "ink", "pen", false), false));
		// The category is product: ink lies at the lower bound and stays, while pen equals the
		// upper bound and is dropped. The ink qty values 3+2+5 sum to 10.
		assertEquals(Arrays.asList(Arrays.asList("ink", 10L)), rows);
	}

	@Test
	void rejectsWhatTheInputCannotGive() {
		// a string category cannot be listed linearly, and only a count applies to a text column
		assertThrows(IllegalArgumentException.class,
				() -> run(info(1, null, new int[] { 4 }, new int[] { 3 }, null, null, true), false));
		assertThrows(IllegalArgumentException.class,
				() -> run(info(1, null, new int[] { 2 }, new int[] { 3 }, null, null, false), false));
		assertThrows(IllegalArgumentException.class,
				() -> run(info(5, null, new int[] { 4 }, new int[] { 3 }, null, null, false), false));
	}

	@Test
	void emptyInputGivesNoRows() throws Exception {
		IQueryProc q = new ChartDelegate().createQueryProc(Types.VARCHAR, false);
		q.setInputResultSet(new RowsResultSet(NAMES, TYPES, new Object[0][]));
		// Counting amounts by region over no rows gives an empty output rather than an error.
		q.setInputInfo(info(1, null, new int[] { 3 }, new int[] { 0 }, null, null, false));
		q.run();
		IResultSet rs = q.getOutputRows();
		assertEquals(0, rows(rs).size());
	}
}
