/*
 * Wraps a Date and an optional index for sorting. greaterThan compares it with another
 * ICompareObject whose value must be a Date or null.
 */
package sellerio.util.internal;

import java.util.Date;

/**
 * Orders dates by their time, with null counted as the smallest value whatever the direction.
 */
public class DateCompare implements ICompareObject {
  Date value;
  int index;

  public DateCompare(Date aValue) {
    value = aValue;
  }

  public DateCompare(Date aValue, int index) {
    value = aValue;
    this.index = index;
  }

  @Override
  public boolean greaterThan(boolean is_asc, ICompareObject part) {
    Object target = (part == null) ? null : part.getValue();
    if (value == null && target == null)
      return false;
    // Here true means "sorts after" in the given direction. A null value therefore comes before
    // any date when ascending and after any date when descending, as the smallest value would.
    if (value == null)
      return !is_asc;
    if (target == null)
      return is_asc;
    long t1 = value.getTime();
    long t2 = ((Date) target).getTime();
    return is_asc ? t1 > t2 : t2 > t1;
  }

  @Override
  public Object getValue() { return value; }
  @Override
  public int getIndex() { return index; }
}
