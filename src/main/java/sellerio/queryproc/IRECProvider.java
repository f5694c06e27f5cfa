package sellerio.queryproc;

import java.util.Enumeration;

/**
 * Range, equality and enumeration provider of a category column type: its rounding function, its
 * collator and the enumeration of all values between two bounds.
 */
public interface IRECProvider {
	public IRoundingFunc getRoundingFunc();

	/**
	 * OuterJoin merges the enumeration with the rows by this collator's keys, so both must follow
	 * its order.
	 */
	public ICollator getCollator();

	/** @return every value from lBound to uBound, in order */
	public Enumeration getEnumeration(Object lBound, Object uBound);
}
