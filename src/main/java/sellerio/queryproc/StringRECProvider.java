package sellerio.queryproc;

import java.util.Enumeration;

/**
 * <p>Title: StringRECProvider class</p>
 * <p>Description: This class provides a String specific rounding
 * function and collator. Rounding for Strings is range-only.
 */

class StringRECProvider implements IRECProvider, IRoundingFunc, ICollator {
  // Lower bound. null if no lower bound is defined.
  String lbVal;

  // Upper bound. null if no uper bound is defined.
  String ubVal;

  /**
   * Constructs a StringRECProvider object with the given lower and upper bound
   * values.
   */
  public StringRECProvider(Object lBound, Object uBound) {
    if(lBound!=null)
        lbVal = lBound.toString();
    if(uBound!=null)
      ubVal = uBound.toString();
  }

  public ICollator getCollator()
  {
     return this;
  }

  /**
   * Always returns true
   */
  public boolean isRangeOnly()
  {
     return true;
  }

  public void setRangeOnly(boolean b)
  {
     if(b==false)
         throw new IllegalArgumentException("Rounding disallowed for strings.");
  }

  public Object roundOff(Object value) {
    String text = value.toString();
    // The range is half-open: text equal to the lower bound is kept and text equal to the upper
    // bound is dropped, e.g. bounds "b","d" keep "b" and "c" but not "d".
    if(lbVal!=null && lbVal.compareTo(text)>0)
       return null;
    if(ubVal!=null&& ubVal.compareTo(text)<=0)
       return null;
    return value;
  }

  public IRoundingFunc getRoundingFunc()
  {
     return this;
  }

  /**
   * throws IllegalArgumentException always
   * param lBound lower bound
   * param uBound upper bound
   */

  public Enumeration getEnumeration(Object lBound, Object uBound) {
    // Linear output over a string column therefore always fails in getOutputRows.
    throw new IllegalArgumentException("Enumerations disallowed for strings.");
  }

  public ICollationKey getCollationKey(Object x)
  {
    return new StringCollationKey(x);
  }
}
