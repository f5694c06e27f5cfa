package sellerio.queryproc;

/** The sample variance of the values; null for fewer than two values. */
class AggrVariance extends Aggregator {
	int sqlType;
	int count;
	double mean;
	double m2;

	AggrVariance(int sqlType) {
		this.sqlType = sqlType;
	}

	public void add(Object value) {
		if (value == null)
			return;
		double x = toDouble(value);
		count++;
		// Running mean and sum of squared deviations (Welford's method): 2, 4, 6 give mean 4 and
		// m2 8, so the variance is 8 / 2 = 4.
		double delta = x - mean;
		mean += delta / count;
		m2 += delta * (x - mean);
	}

	double variance() {
		// Divides by count - 1; getResult calls it only once there are two values.
		return m2 / (count - 1);
	}

	public Object getResult() {
		return count < 2 ? null : Double.valueOf(variance());
	}
}
