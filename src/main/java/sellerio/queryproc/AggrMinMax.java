/*
 * Keeps the first non-null value and replaces it only with a strictly larger (max) or smaller
 * (min) one.
 */
package sellerio.queryproc;

/** The largest (func 1) or smallest (func 2) value. */
class AggrMinMax extends Aggregator {
	int sqlType;
	boolean isMax;
	Object result;

	AggrMinMax(int sqlType, int func) {
		this.sqlType = sqlType;
		this.isMax = func == 1;
	}

	public void add(Object value) {
		if (value == null)
			return;
		if (result == null) {
			result = value;
			return;
		}
		// Values are compared as doubles, dates by their milliseconds, so on a tie the earlier
		// value stays.
		int cmp = Double.compare(toDouble(value), toDouble(result));
		if (isMax ? cmp > 0 : cmp < 0)
			result = value;
	}

	public Object getResult() {
		return result;
	}
}
