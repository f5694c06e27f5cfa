/*
 * Collects the non-null values in a hash set, so values equal by equals count once.
 */
package sellerio.queryproc;

import java.util.HashSet;

/** Counts the distinct values. */
class AggrCountDistinct extends Aggregator {
	HashSet<Object> values = new HashSet<Object>();

	public void add(Object value) {
		if (value != null)
			values.add(value);
	}

	public Object getResult() {
		return Integer.valueOf(values.size());
	}
}
