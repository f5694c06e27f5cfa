package sellerio.queryproc;

/** The first (func 5) or last (func 6) value in the order of the rows. */
class AggrFirstLast extends Aggregator {
	int sqlType;
	boolean isFirst;
	Object result;

	AggrFirstLast(int sqlType, int func) {
		this.sqlType = sqlType;
		// Any func but 5 gives the last value.
		this.isFirst = func == 5;
	}

	public void add(Object value) {
		if (value == null)
			return;
		// A null never replaces a value: first keeps the first non-null, last keeps the last
		// non-null.
		if (!isFirst || result == null)
			result = value;
	}

	public Object getResult() {
		return result;
	}
}
