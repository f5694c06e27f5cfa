/*
 * Wraps a number, with an optional index, for comparisons through ICompareObject, answering
 * whether it is greater than another value for the given sort direction.
 */
package sellerio.util.internal;

import java.math.BigDecimal;

public class NumberCompare implements ICompareObject {
  Number	value;
  boolean       isBigDecimal;
  int        index;

  public NumberCompare(Number aValue) {
    value = aValue;
    isBigDecimal = value instanceof BigDecimal;
  }

  public NumberCompare(Number aValue, int index) {
    value = aValue;
    isBigDecimal = value instanceof BigDecimal;
    this.index = index;
  }

  @Override
  public boolean greaterThan(boolean is_asc, ICompareObject part) {
      // Nulls count as smaller than any number in both directions, and two nulls are never greater
      // than each other.
      if((value == null) &&
         ((part == null) || (part.getValue() == null))) {
          return false;
      }
      if((value == null) ) return !is_asc;

      if((part == null) || (part.getValue() == null)) return is_asc;


    // When this value is a BigDecimal, the other value must be one too, and compareTo gives an
    // exact answer. Otherwise both are compared as floats, so values closer than float precision,
    // such as 16777217 and 16777216, count as equal.
    if (isBigDecimal) {
      return is_asc ? ((BigDecimal)(value)).compareTo((BigDecimal)(part.getValue())) > 0 :
                      ((BigDecimal)(part.getValue())).compareTo((BigDecimal)(value)) > 0;
    }

    return is_asc ? value.floatValue() > ((Number)(part.getValue())).floatValue() :
                    ((Number)(part.getValue())).floatValue() > value.floatValue();

  }

  @Override
  public Object getValue() { return value; }
  @Override
  public int getIndex() { return index; }
}
