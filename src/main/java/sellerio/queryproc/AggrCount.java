/*
 * Counts the non-null values; an empty group gives zero, not null.
 */
package sellerio.queryproc;

/** Counts the values. */
class AggrCount extends Aggregator {
	int count;

	public void add(Object value) {
		if (value != null)
			count++;
	}

	public Object getResult() {
		return Integer.valueOf(count);
	}
}
