package sellerio.queryproc;

import java.util.Enumeration;

import sellerio.util.IRSMetaData;
import sellerio.util.IResultSet;

/**
 * Joins the rows of a result set, sorted on one column, with an enumeration of all the values of
 * that column: each value without rows gives a row of its own, null in the other columns.
 */
class OuterJoin implements IResultSet {
	IResultSet rs;
	Enumeration values;
	int col;
	ICollator collator;

	// the key of the current value of the enumeration, and of the next row of rs (null at its end)
	ICollationKey valueKey;
	Object value;
	boolean rowPending;
	boolean valueUsed;
	// true when the current output row comes from rs, false when it is a value without rows
	boolean fromRs;

	/**
	 * Both rs and values must be ascending in the collator's order, since the merge never steps
	 * back.
	 */
	OuterJoin(IResultSet rs, Enumeration values, int col, ICollator collator) throws Exception {
		this.rs = rs;
		this.values = values;
		this.col = col;
		this.collator = collator;
		// The first row is read here, so rowPending already tells whether rs has a row before the
		// first next.
		rowPending = rs.next();
		nextValue();
	}

	private void nextValue() {
		if (values.hasMoreElements()) {
			value = values.nextElement();
			valueKey = collator.getCollationKey(value);
		} else {
			value = null;
			valueKey = null;
		}
		valueUsed = false;
	}

	public boolean next() throws Exception {
		if (fromRs)
			rowPending = rs.next();
		while (true) {
			ICollationKey rowKey = rowPending ? collator.getCollationKey(rs.getObject(col)) : null;
			if (valueKey == null) {
				// no more values: the rows left are passed on
				fromRs = rowPending;
				return rowPending;
			}
			// An ended rs sorts past every value, so the unused values left are still output.
			int cmp = rowKey == null ? 1 : rowKey.compareTo(valueKey);
			// A row before the current value, such as one outside the enumeration, passes
			// unchanged.
			if (cmp < 0) {
				fromRs = true;
				return true;
			}
			if (cmp == 0) {
				// Further rows with the same key pass too, and the value is not output again.
				valueUsed = true;
				fromRs = true;
				return true;
			}
			// the row lies past the current value
			if (!valueUsed) {
				valueUsed = true;
				fromRs = false;
				return true;
			}
			nextValue();
		}
	}

	public Object getObject(int colNo) throws Exception {
		if (fromRs)
			return rs.getObject(colNo);
		// A row for a value without rows holds the value in the join column and null everywhere
		// else.
		return colNo == col ? value : null;
	}

	public void close() throws Exception {
		rs.close();
	}

	public IRSMetaData getMetaData() throws Exception {
		return rs.getMetaData();
	}
}
