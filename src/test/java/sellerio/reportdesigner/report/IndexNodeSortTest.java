/*
 * Builds a three-column table from short strings and sorts it on all three columns through the
 * index tree, as createIndexArray does for a plain table. The root node comes from sorting column
 * 0. buildIndexTree then splits ties on the following keys, and buildIndexArrayFromIndexTree
 * flattens the tree into row order.
 */
package sellerio.reportdesigner.report;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import sellerio.reportdesigner.ReportElements.ReportColumn;
import sellerio.reportdesigner.ReportElements.ReportTable;

/**
 * A table sorted on several columns through ReportTable's index tree, as createIndexArray builds
 * it for a plain table.
 */
class IndexNodeSortTest {

	@Test
	void rowsSortedOnThreeColumnsComeOutInOrder() {
		// Each string gives one row: its characters at positions 0, 1 and 2 are the values of
		// columns 0, 1 and 2.
		String[] rows = { "A2x", "A1y", "B1p", "A2a", "B2q", "A1b" };
		ReportTable table = new ReportTable();
		for (int c = 0; c < 3; c++) {
			ReportColumn column = new ReportColumn();
			for (String row : rows)
				column.addData(row.substring(c, c + 1));
			table.addColumn(column);
		}
		int[] keys = { 0, 1, 2 };
		boolean[] asc = { true, true, true };
		IndexNode tree = new IndexNode(table.getColumn(0).sort(true));
		// Starts at key position 0; the root already holds column 0's sort, and the deeper levels
		// break ties on columns 1 and 2.
		table.buildIndexTree(keys, 0, asc, null, tree);
		// The array must exist and have one slot per row before the tree is flattened into it.
		table.indexArray = new int[rows.length];
		table.buildIndexArrayFromIndexTree(tree);

		StringBuilder sorted = new StringBuilder();
		for (int i : table.indexArray)
			sorted.append(rows[i]).append(' ');
		// Column 0 groups the A rows before the B rows, column 1 orders 1 before 2 within those,
		// and column 2 breaks the last ties, such as b before y.
		assertEquals("A1b A1y A2a A2x B1p B2q ", sorted.toString());
	}
}
