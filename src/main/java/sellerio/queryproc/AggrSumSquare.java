package sellerio.queryproc;

/** The sum of the squares of the values. */
class AggrSumSquare extends Aggregator {
	int sqlType;
	double sum;
	boolean hasValue;

	AggrSumSquare(int sqlType) {
		this.sqlType = sqlType;
	}

	public void add(Object value) {
		if (value == null)
			return;
		double x = toDouble(value);
		// 3 and 4 give 9 + 16 = 25.
		sum += x * x;
		hasValue = true;
	}

	public Object getResult() {
		// No non-null value gives null, not 0.
		return hasValue ? Double.valueOf(sum) : null;
	}
}
