package sellerio.queryproc.filter;

import java.util.HashMap;
import java.util.TreeSet;
import java.util.Vector;

import sellerio.queryproc.IQueryProc;
import sellerio.util.IRSMetaData;
import sellerio.util.IResultSet;

/**
 * The rows of a result set that meet every filter condition. The columns of each row that the
 * conditions and the linked query processor read are read once, in ascending order, as a database
 * cursor needs them.
 */
public class FilterResultSet implements IResultSet {
	IResultSet rs;
	Vector<EqFilter> conditions;
	IQueryProc queryProc;
	int[] readCols;
	HashMap<Integer, Object> row = new HashMap<Integer, Object>();

	public FilterResultSet(IResultSet rs, Vector<EqFilter> conditions) {
		this.rs = rs;
		this.conditions = conditions;
	}

	/** Links the query processor that reads this result set, so its columns are read in order too. */
	public void setIQueryProc(IQueryProc queryProc) {
		this.queryProc = queryProc;
		// Reset so the read list is built again with the processor's columns.
		readCols = null;
	}

	private int[] getReadCols() {
		// Built on the first next and kept until setIQueryProc. The TreeSet sorts and drops
		// duplicates: conditions on 3 and 1 with a processor reading 2 and 3 give 1, 2, 3.
		if (readCols == null) {
			TreeSet<Integer> cols = new TreeSet<Integer>();
			for (EqFilter filter : conditions)
				cols.add(filter.getColIndex());
			if (queryProc != null) {
				for (int col : queryProc.getSortedColIndex())
					cols.add(col);
			}
			readCols = new int[cols.size()];
			int i = 0;
			for (Integer col : cols)
				readCols[i++] = col;
		}
		return readCols;
	}

	public boolean next() throws Exception {
		while (rs.next()) {
			// Cleared so a value from the last row is never taken for this one.
			row.clear();
			for (int col : getReadCols())
				row.put(col, rs.getObject(col));
			boolean accepted = true;
			// Stops at the first failing condition, and with no conditions every row is kept.
			for (int i = 0; accepted && i < conditions.size(); i++) {
				EqFilter filter = conditions.elementAt(i);
				accepted = filter.accept(row.get(filter.getColIndex()));
			}
			if (accepted)
				return true;
		}
		return false;
	}

	public Object getObject(int colNo) throws Exception {
		// containsKey rather than a null check, because a read column may hold null and must not
		// be read from the cursor again.
		if (row.containsKey(colNo))
			return row.get(colNo);
		// A column outside the read list is read from rs directly, after the ordered pass.
		return rs.getObject(colNo);
	}

	public IRSMetaData getMetaData() throws Exception {
		return rs.getMetaData();
	}

	public void close() throws Exception {
		rs.close();
	}
}
