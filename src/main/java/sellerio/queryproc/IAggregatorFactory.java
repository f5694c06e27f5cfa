package sellerio.queryproc;

/**
 * Creates the aggregators of the leaf nodes of the grouping tree.
 */
public interface IAggregatorFactory {
	/**
	 * @param func the aggregate operator (0 count, 1 max, 2 min, 3 sum, 4 average, 5 first, 6 last,
	 *            7 sum of squares, 8 variance, 9 standard deviation, 10 distinct count)
	 * @param sqlType the java.sql.Types type of the aggregated column
	 */
	public Aggregator createAggregator(int func, int sqlType);
}
