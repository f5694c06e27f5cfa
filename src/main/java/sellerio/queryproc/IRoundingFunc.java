package sellerio.queryproc;

/**
 * Maps a value of the category column to the value it is grouped under: the value rounded to its
 * interval, or the value itself when only the selection range applies. Null leaves the row out.
 */
public interface IRoundingFunc {
	public boolean isRangeOnly();

	public void setRangeOnly(boolean rangeOnly);

	/**
	 * ATreeNode calls it only for non-null values and drops the row when it returns null.
	 */
	public Object roundOff(Object value);
}
