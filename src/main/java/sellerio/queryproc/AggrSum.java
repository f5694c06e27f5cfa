package sellerio.queryproc;

/** The sum of the values, as a Long for integers and as a double otherwise. */
class AggrSum extends Aggregator {
	int sqlType;
	double sum;
	long longSum;
	boolean hasValue;

	AggrSum(int sqlType) {
		this.sqlType = sqlType;
	}

	public void add(Object value) {
		if (value == null)
			return;
		hasValue = true;
		// Integer types add exactly in a long; other values add as doubles.
		if (isIntegral(sqlType))
			longSum += ((Number) value).longValue();
		else
			sum += toDouble(value);
	}

	public Object getResult() {
		// No non-null value gives null, not 0.
		if (!hasValue)
			return null;
		if (isIntegral(sqlType))
			return Long.valueOf(longSum);
		return Double.valueOf(sum);
	}
}
