package sellerio.util.internal;

/**
 * A value that SortObject can order, with the index it had before sorting.
 */
public interface ICompareObject {

	/**
	 * Whether this value comes after target in the given direction.
	 */
	public boolean greaterThan(boolean isAsc, ICompareObject target);

	public Object getValue();

	/**
	 * The position before sorting, so the sorted order can be mapped back to the original rows.
	 */
	public int getIndex();
}
