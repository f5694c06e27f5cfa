/*
 * Checks the drill-down filter: RunSimpleFilter keeps only the rows that meet every condition
 * added with andCondition. The sales helper builds four rows, optionally in cursor mode, where a
 * column cannot be read for the first time after a later column of the same row. One test reads
 * the filtered rows directly. The other feeds them to a chart query processor linked to the
 * filtered set, to check that the filter's own reads do not stop the processor from reading
 * columns in order.
 */
package sellerio.queryproc.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Types;

import org.junit.jupiter.api.Test;

import sellerio.queryproc.ChartDelegate;
import sellerio.queryproc.IQueryProc;
import sellerio.queryproc.RowsResultSet;
import sellerio.util.IResultSet;
import sellerio.util.internal.IQueryProcInfo;

/** The drill-down filter of a chart's data (DBAccess.processResultSet with a FilterInfo). */
class RunSimpleFilterTest {
	static RowsResultSet sales(boolean cursor) {
		return new RowsResultSet(new String[] { "region", "product", "amount" },
				new int[] { Types.VARCHAR, Types.VARCHAR, Types.INTEGER },
				new Object[][] { { "West", "pen", 2 }, { "East", "ink", 5 }, { "West", "ink", 4 }, { "West", "pen", 6L } },
				cursor);
	}

	@Test
	void keepsRowsMeetingEveryConditionNumbersByValue() throws Exception {
		RunSimpleFilter filter = new RunSimpleFilter();
		filter.andCondition(new EqFilter(1, "West"));
		// The Integer 6 matches the Long 6 of the last row; the first West pen row, with amount 2,
		// fails this condition.
		filter.andCondition(new EqFilter(3, 6));
		IResultSet rs = filter.run(sales(false));
		assertTrue(rs.next());
		assertEquals("pen", rs.getObject(2));
		assertFalse(rs.next());
	}

	@Test
	void filteredDatabaseRowsFeedTheProcessorInColumnOrder() throws Exception {
		// the cursor refuses a column before one already read: the filter reads column 3, the
		// processor then needs columns 1 and 2
		RunSimpleFilter filter = new RunSimpleFilter();
		// Only West ink has amount 4; testing it means reading column 3 before the processor asks
		// for columns 1 and 2.
		filter.andCondition(new EqFilter(3, 4));
		FilterResultSet rs = (FilterResultSet) filter.run(sales(true));
		IQueryProc q = new ChartDelegate().createQueryProc(Types.VARCHAR, false);
		// The filtered set is linked to the processor before the processor reads from it.
		rs.setIQueryProc(q);
		q.setInputResultSet(rs);
		q.setInputInfo(new IQueryProcInfo() {
			public int getSelectionColType() { return Types.VARCHAR; }
			public int getSelectionCol() { return 2; }
			public Object getSelectionLBound() { return null; }
			public Object getSelectionUBound() { return null; }
			public boolean isRounded() { return false; }
			public boolean isLinearOutput() { return false; }
			public Number getRoundingIntervalSize() { return null; }
			public int getRoundingIntervalUnit() { return 0; }
			public int[] getGroupCols() { return new int[] { 1 }; }
			public int[] getAggrCols() { return new int[] { 3 }; }
			public int[] getAggrOps() { return new int[] { 3 }; }
		});
		q.run();
		IResultSet out = q.getOutputRows();
		assertTrue(out.next());
		// The output lists the category (product) first, then the group column (region), then the
		// sum of amount as a Long.
		assertEquals("ink", out.getObject(1));
		assertEquals("West", out.getObject(2));
		assertEquals(4L, out.getObject(3));
		assertFalse(out.next());
	}
}
