/*
 * Handles a string category column for QueryProc: selection bounds become a StringRECProvider that
 * filters by range, rounding is rejected during input checks, and the rounding interval setters
 * ignore their input.
 */
package sellerio.queryproc;

/**
 * <p>Description: String query processor</p>
 */

public class StringQueryProc extends QueryProc
{
  int mainColType;

  public StringQueryProc(boolean useObjectBuffer)
  {
      super(useObjectBuffer);
  }

  public void setRoundingIntervalSize(Number incr)
  {
  }

  public Number getRoundingIntervalSize()
  { return 0; }

  public int getRoundingIntervalUnit()
  { return java.util.Calendar.JANUARY-1;  }

  public void setRoundingIntervalUnit(int x)
  {
  }

  void verifyInput() throws Exception
  {
    super.verifyInput();
    mainColType = md.getColumnType(mainCol);
    // This runs after super.verifyInput(), which sets md, so reading the column type above is
    // valid; strings support range filtering only, so rounding fails here rather than later in
    // run().
    if(isRounded())
      throw new IllegalArgumentException("Rounding not allowed for strings.");
  }


  IRECProvider newRECProvider()
  {
    return new StringRECProvider(lBoundVal, uBoundVal);
  }
}
