package sellerio.queryproc;

/**
 * The sort key of a value on a tree level: keys of one collator are ordered by compareTo and equal
 * keys group their rows.
 */
public interface ICollationKey {
	/**
	 * A result of 0 puts two values in one group, and OuterJoin relies on it to match rows with
	 * values.
	 */
	public int compareTo(ICollationKey key);

	/** @return the value the key was made from */
	public Object getSourceObject();
}
