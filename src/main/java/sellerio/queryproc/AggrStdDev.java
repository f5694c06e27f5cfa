package sellerio.queryproc;

/** The sample standard deviation of the values; null for fewer than two values. */
class AggrStdDev extends AggrVariance {
	AggrStdDev(int sqlType) {
		super(sqlType);
	}

	public Object getResult() {
		// The square root of the sample variance: 2, 4, 4, 4, 5, 5, 7, 9 give sqrt(32 / 7), about
		// 2.14.
		return count < 2 ? null : Double.valueOf(Math.sqrt(variance()));
	}
}
