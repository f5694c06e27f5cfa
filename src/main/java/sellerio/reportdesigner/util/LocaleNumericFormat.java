package sellerio.reportdesigner.util;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.StringTokenizer;

import sellerio.reportdesigner.util.internal.FormatUtil;

/**
 * LocaleNumericFormat can be used to format the numeric information. This class formats the number
 * according to the desired numeric operation as follows:
 * <p>
 * LocaleNumericFormat.CURRENCY - currency style
 * <p>
 * LocaleNumericFormat.NUMBER - a number
 * <p>
 * LocaleNumericFormat.PERCENT - percent
 * 
 * <p>
 * There are several factory methods for creating format objects. The class behaves differently
 * based on the format created by respective factory method.
 * <p>
 * null value is replaced by the default null numeric value of FormatUtil before formatting.
 * 
 * @see java.text.NumberFormat
 * @see sellerio.reportdesigner.util.IFormat
 */
public class LocaleNumericFormat implements IFormat {
  /**
   * The type decides which factory setLocale uses, and whether format divides by 100 before a
   * percent format.
   */
  private int type;
  /**
   * Constant representing currency style.
   */
  public static final int CURRENCY = 0;
  /**
   * Constant representing number style.
   */
  public static final int NUMBER = 1;
  /**
   * Constant representing percent style.
   */
  public static final int PERCENT = 2;

  private NumberFormat nf;

  // private constructor to prevent users from creating
  // their own instances of LocaleNumericFormat
  // also,no need to set initial locale. The formatter
  // is initialized with default locale in the getXXXInstance methods

  private LocaleNumericFormat(int type, NumberFormat af) {
    this.type = type;
    this.nf = af;
  }

  /**
   * Sets the locale for this LocaleNumericFormat. The default locale is set at the time of the
   * object creation which can be done by using various getXXXInstance methods.
   * 
   * @param locale
   *            - the locale for this LocaleNumericFormat.
   */
  public void setLocale(Locale locale) {
    // setLocale builds a new NumberFormat, so digit counts and grouping set through setFormat or
    // createFormat are lost. An unknown type leaves nf as it was.
    if (type == CURRENCY)
      nf = NumberFormat.getCurrencyInstance(locale);
    else if (type == NUMBER)
      nf = NumberFormat.getNumberInstance(locale);
    else if (type == PERCENT)
      nf = NumberFormat.getPercentInstance(locale);

  }

  /**
   * Gets format type
   * 
   * @return format type (IFormat.LOCALENUMERIC)
   */
  public int getFormatType() {
    // 2 is the LOCALENUMERIC code, and it is also the first field of getTextFormat().
    return 2;
  }

  /**
   * Formats an object to produce a string (human readable).
   * <p>
   * Note-If Obj is null, the formatter creates localized textual presentation of the default null
   * Object in default locale. The returned String is often, though not necessarily, the same for
   * any null objects.
   * 
   * @param obj
   * @return formatted String
   */
  public String format(Object obj) {
    if (obj == null) {
      obj = FormatUtil.nullNumeric;
    }

    if (obj instanceof Number) {
      long lv = 0;
      double dv = 0;

      // BigDecimal goes through doubleValue, so precision beyond a double is lost. Other Number
      // types, including BigInteger, take the long path below.
      if ((obj instanceof Double) || (obj instanceof Float) || (obj instanceof BigDecimal)) {
        dv = ((Number) obj).doubleValue();
        if (obj instanceof Double) {
          Double d = (Double) obj;
          // A NaN value formats as the null placeholder's toString() and does not go through nf,
          // so it is not localized.
          if (d.isNaN())
            return FormatUtil.nullNumeric.toString();
        } else if (obj instanceof Float) {
          Float f = (Float) obj;
          if (f.isNaN())
            return FormatUtil.nullNumeric.toString();
        }
        // Zero is passed as the long 0, so a percent or currency style shows it without dividing.
        if (dv == 0) {
          return nf.format(0);
        } else if (getInstanceType() == LocaleNumericFormat.PERCENT) {
          // Percent values are taken as already scaled by 100. NumberFormat's percent style
          // multiplies by 100, so 25.0 is divided to 0.25 and shown as "25%".
          return nf.format(dv/100);
        }
        return nf.format(dv);
      }

      // integer types

      lv = ((Number) obj).longValue();

      if (lv == 0) {
        return nf.format(0);
      } else if (getInstanceType() == LocaleNumericFormat.PERCENT) {
        return nf.format(lv / 100.0);
      }
      return nf.format(lv);
    }
    return obj.toString();
  }

  /**
   * Gets the currency style instance of LocaleNumericFormat.
   * 
   * @return an LocaleNumericFormat.
   */
  public static LocaleNumericFormat getCurrencyInstance() {
    return new LocaleNumericFormat(CURRENCY, NumberFormat.getCurrencyInstance());
  }

  /**
   * Gets the currency style instance of LocaleNumericFormat.
   * 
   * @param locale
   *            the given locale.
   * @return an LocaleNumericFormat.
   */
  public static LocaleNumericFormat getCurrencyInstance(Locale locale) {
    return new LocaleNumericFormat(CURRENCY, NumberFormat.getCurrencyInstance(locale));
  }

  /**
   * Gets the number instance of LocaleNumericFormat.
   * 
   * @return an LocaleNumericFormat.
   */
  public static LocaleNumericFormat getNumberInstance() {
    return new LocaleNumericFormat(NUMBER, NumberFormat.getNumberInstance());
  }

  /**
   * Gets the number style instance of LocaleNumericFormat.
   * 
   * @param locale
   *            the given locale.
   * @return an LocaleNumericFormat.
   */
  public static LocaleNumericFormat getNumberInstance(Locale locale) {
    return new LocaleNumericFormat(NUMBER, NumberFormat.getNumberInstance(locale));
  }

  /**
   * Gets the percent style instance of LocaleNumericFormat.
   * 
   * @return an LocaleNumericFormat.
   */
  public static LocaleNumericFormat getPercentInstance() {
    return new LocaleNumericFormat(PERCENT, NumberFormat.getPercentInstance());
  }

  /**
   * Gets the percent style instance of LocaleNumericFormat.
   * 
   * @param locale
   *            the given locale.
   * @return an LocaleNumericFormat.
   */
  public static LocaleNumericFormat getPercentInstance(Locale locale) {
    return new LocaleNumericFormat(PERCENT, NumberFormat.getPercentInstance(locale));
  }

  /**
   * Returns the underlying NumberFormat.
   * 
   * @return NumberFormat object.
   */

  public NumberFormat getNumberFormat() {
    return nf;
  }

  /**
   * Returns type of this LocaleNumericFormat object.
   * 
   * @return int - LocaleNumericFormat type (CURRENCY, NUMBER or PERCENT)
   */
  public int getInstanceType() {
    return type;
  }

  /**
   * Copies the number formatting information for Rendering
   * 
   * @param obj
   *            - LocaleNumericFormat object with the number formatting information
   */

  public void setFormat(LocaleNumericFormat obj) {
    // Only digit counts, grouping and integer-only parsing are copied. obj's type, locale and
    // symbols are left as they are.
    NumberFormat temp = obj.getNumberFormat();
    nf.setMaximumFractionDigits(temp.getMaximumFractionDigits());
    nf.setMaximumIntegerDigits(temp.getMaximumIntegerDigits());
    nf.setMinimumFractionDigits(temp.getMinimumFractionDigits());
    nf.setMinimumIntegerDigits(temp.getMinimumIntegerDigits());
    nf.setGroupingUsed(temp.isGroupingUsed());
    nf.setParseIntegerOnly(temp.isParseIntegerOnly());
  }

  /**
   * Gets descriptive string representing options for this format. The first token of a returned
   * string is a number representing a type of this format as defined in IFormat interface. The other
   * tokens (if any) denote options as described in given implementation of this class.
   * <p>
   * (for example, see source code of sellerio.reportdesigner.util.NumericFormat)
   * 
   * @return a textual format of this LocaleNumericFormat.
   * 
   * @see getFormatType
   */
  public String getTextFormat() {
    String sep = ":";
    // The layout is "2:type:maxFrac:maxInt:minFrac:minInt:grouping:parseIntOnly". For example, a
    // NUMBER instance gives "2:1:3:2147483647:0:1:T:F". The locale is not encoded.
    String tmp = 2 + sep + this.getInstanceType() + sep;
    NumberFormat nf = this.getNumberFormat();
    tmp += nf.getMaximumFractionDigits() + sep;
    tmp += nf.getMaximumIntegerDigits() + sep;
    tmp += nf.getMinimumFractionDigits() + sep;
    tmp += nf.getMinimumIntegerDigits() + sep;
    tmp += (nf.isGroupingUsed() ? "T" : "F") + sep;
    tmp += (nf.isParseIntegerOnly() ? "T" : "F");

    return tmp;
  }

  /**
   * Creates an instance of LocaleNumericFormat for given textual representation of this format. An
   * instance of this class can be used to format multiple values consistently.
   * 
   * @param text
   *            - String descriptive description of the format (see getTextFormat())
   * 
   * @return an instance of the LocaleNumericFormat
   * 
   * @exception Exception
   *                - on error
   * 
   */
  public static LocaleNumericFormat createFormat(String text) throws Exception {
    // All eight fields must be present. The result uses the default locale, whatever locale the
    // text was made with.
    StringTokenizer st = new StringTokenizer(text, ":");
    st.nextToken();
    int type = Integer.parseInt(st.nextToken());
    LocaleNumericFormat nf;
    if (type == CURRENCY) {
      nf = LocaleNumericFormat.getCurrencyInstance();
    } else if (type == NUMBER) {
      nf = LocaleNumericFormat.getNumberInstance();
    } else if (type == PERCENT) {
      nf = LocaleNumericFormat.getPercentInstance();
    } else
      throw new Exception("Illegal LocaleNumericFormat: " + type);
    NumberFormat nmf = nf.getNumberFormat();
    // The maximums are set before the minimums. NumberFormat raises a maximum when a larger
    // minimum is set, so this order keeps the stored maximums from being overridden.
    nmf.setMaximumFractionDigits(Integer.parseInt(st.nextToken()));
    nmf.setMaximumIntegerDigits(Integer.parseInt(st.nextToken()));
    nmf.setMinimumFractionDigits(Integer.parseInt(st.nextToken()));
    nmf.setMinimumIntegerDigits(Integer.parseInt(st.nextToken()));
    nmf.setGroupingUsed(st.nextToken().equals("T"));
    nmf.setParseIntegerOnly(st.nextToken().equals("T"));
    return nf;
  }
}
