/*
 * Holds the filter arrays of a data view query, which DataViewQueryConverter reads by field index.
 * Index i of sorts, aggregations, show, conditions and extraRow all describe the same field. Each
 * array must be at least as long as the query's column order. The arrays are kept and returned by
 * reference, as given.
 */
package sellerio.datasource.dataview;

/**
 * The filters of a data view query, one entry for each field: sort, aggregation, whether it is
 * shown, condition and extra row, with the order of the sorts and aggregations (-1 for none).
 */
public class DataViewQueryFilters {
	private String[] sorts;
	private String[] aggregations;
	private boolean[] show;
	private String[] conditions;
	/**
	 * Conditions of the "or" row; the converter joins each one with OR to the condition at the
	 * same index.
	 */
	private String[] extraRow;
	/**
	 * Null when unset; the converter passes the two orders on to the query only when they are not
	 * null.
	 */
	private int[] sortOrders;
	private int[] aggrOrders;

	public DataViewQueryFilters(String[] sorts, String[] aggregations, boolean[] show, String[] conditions,
			String[] extraRow) {
		// Leaves both orders null.
		this(sorts, aggregations, show, conditions, extraRow, null, null);
	}

	public DataViewQueryFilters(String[] sorts, String[] aggregations, boolean[] show, String[] conditions,
			String[] extraRow, int[] sortOrders, int[] aggrOrders) {
		this.sorts = sorts;
		this.aggregations = aggregations;
		this.show = show;
		this.conditions = conditions;
		this.extraRow = extraRow;
		this.sortOrders = sortOrders;
		this.aggrOrders = aggrOrders;
	}

	public String[] getSorts() {
		return sorts;
	}

	public void setSorts(String[] sorts) {
		this.sorts = sorts;
	}

	public String[] getAggregations() {
		return aggregations;
	}

	public void setAggregations(String[] aggregations) {
		this.aggregations = aggregations;
	}

	public boolean[] getShow() {
		return show;
	}

	public String[] getConditions() {
		return conditions;
	}

	public void setConditions(String[] conditions) {
		this.conditions = conditions;
	}

	public String[] getExtraRow() {
		return extraRow;
	}

	public int[] getSortOrders() {
		return sortOrders;
	}

	public void setSortOrders(int[] sortOrders) {
		this.sortOrders = sortOrders;
	}

	public int[] getAggrOrders() {
		return aggrOrders;
	}

	public void setAggrOrders(int[] aggrOrders) {
		this.aggrOrders = aggrOrders;
	}
}
