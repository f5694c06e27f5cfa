package sellerio.queryproc;

/**
 * Makes the sort keys of the values of a tree level.
 */
public interface ICollator {
	/**
	 * Equal values must give keys that compare as 0. OuterJoin uses one collator for rows and
	 * values alike.
	 */
	public ICollationKey getCollationKey(Object x);
}
