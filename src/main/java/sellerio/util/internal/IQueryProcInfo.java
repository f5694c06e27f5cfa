package sellerio.util.internal;

/**
 * Interface encapsulation of selection calculation for <code>QueryProc</code>.
 */

public interface IQueryProcInfo {

	/**
	 * The column type tells how the selection bounds should be compared.
	 */
	public int getSelectionColType();

	public int getSelectionCol();
	public Object getSelectionLBound();
	public Object getSelectionUBound();

	//For rounding

	public boolean isRounded();
	public boolean isLinearOutput();

	/**
	 * Interval size and unit together give the rounding step.
	 */
	public Number getRoundingIntervalSize();
	public int getRoundingIntervalUnit();

	public int[] getGroupCols();

	//For aggregations
	public int[] getAggrCols();
	/**
	 * Matches getAggrCols entry by entry.
	 */
	public int[] getAggrOps();
}
