/*
 * Wraps a boolean for sorting through ICompareObject: false sorts before true when ascending and
 * true before false when descending. A null Boolean in the one-argument constructor counts as
 * false.
 */
package sellerio.util.internal;

public class BooleanCompare implements ICompareObject
{
	boolean value;
	boolean isBigDecimal;
	int index;

	public BooleanCompare(Boolean value)
	{
		if (value == null)
			this.value = false;
		else
			this.value = value.booleanValue();
	}

	public BooleanCompare(Boolean value, int index)
	{
		this.value = value.booleanValue();
		this.index = index;
	}

	/**
	 * True only when the two values differ and this one sorts later, so equal values never compare
	 * greater; the target's value must be a Boolean.
	 */
	@Override
	public boolean greaterThan(boolean isAsc, ICompareObject target)
	{
		if (isAsc)
			return ((value == true) && ((Boolean)target.getValue()).booleanValue() == false);
		else
			return ((value == false) && ((Boolean)target.getValue()).booleanValue() == true);
	}

	@Override
	public Object getValue()
	{
		return Boolean.valueOf(value);
	}

	@Override
	public int getIndex()
	{
		return index;
	}
}
