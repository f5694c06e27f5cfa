/*
 * Sums the non-null values as doubles and counts them, and getResult divides.
 */
package sellerio.queryproc;

/** The mean of the values. */
class AggrAvg extends Aggregator {
	int sqlType;
	double sum;
	int count;

	AggrAvg(int sqlType) {
		this.sqlType = sqlType;
	}

	public void add(Object value) {
		if (value == null)
			return;
		sum += toDouble(value);
		count++;
	}

	public Object getResult() {
		// A group with no values gives null, not NaN.
		return count == 0 ? null : Double.valueOf(sum / count);
	}
}
