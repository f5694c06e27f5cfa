package sellerio.reportdesigner.util;

import sellerio.reportdesigner.util.internal.FormatUtil;

/**
 * LogicalFormat provides multiple representation styles for the Boolean object. LogicalFormat
 * provides five styles of representation listed below.
 * <p>
 * LogicalFormat.T_F: "T" or "F" LogicalFormat.TRUE_FALSE: "True" or "False" LogicalFormat.YES_NO:
 * "Yes" or "No" LogicalFormat.Y_N: "Y" or "N" LogicalFormat.ONE_ZERO: "1" or "0"
 * <p>
 * When a null value is passed to the LogicalFormat, the style currently set is used for formatting.
 * In case, the object type parameter passed is not Boolean object, the toString() method of the
 * object is used for representation of the object.
 * 
 */
public class LogicalFormat implements IFormat {
  /**
   * By setformat this is always clamped to 0..4, so the default branch of format is reached only
   * if style is assigned directly in this package.
   */
  int style;

  /**
   * example of format, if the format is set to LogicalFormat.T_F, boolean TRUE will be displayed as
   * <code><b>T</b></code>
   */
  public static final int T_F = 0;
  /**
   * example of format, if the format is set to LogicalFormat.TRUE_FALSE, boolean TRUE will be
   * displayed as <b>True</b>
   */
  public static final int TRUE_FALSE = 1;
  /**
   * example of format, if the format is set to LogicalFormat.YES_NO, boolean TRUE will be displayed
   * as <b>Yes</b>
   */
  public static final int YES_NO = 2;
  /**
   * example of format, if the format is set to LogicalFormat.Y_N, boolean TRUE will be displayed as
   * <b>Y</b>
   */
  public static final int Y_N = 3;
  /**
   * example of format, if the format is set to LogicalFormat.ONE_ZERO, boolean TRUE will be
   * displayed as <b>1</b>
   */
  public static final int ONE_ZERO = 4;

  /**
   * Constructs a LogicalFormat with the given format integer <code>(0 or 1 or 2 or 3 or 4)</code>.
   * Values below 0 are treated as 0 and values above 4 as 4.
   * 
   * @param format
   *            int
   * @see #format(Object value)
   */

  public LogicalFormat(int format) {
    setformat(format);
  }

  /**
   * Gets format type
   * 
   * @return format type (IFormat.LOGICAL)
   */
  public int getFormatType() {
    // 0 is the LOGICAL code, and it is also the "0:" prefix in getTextFormat().
    return 0;
  }

  /**
   * Formats an object to produce a string (human readable).
   * <p>
   * Note-If Obj is null, the formatter creates localized textual presentation of the default null
   * Object in default locale. The returned String is often, though not necessarily, the same for
   * any null objects.
   * 
   * @param obj
   * @see #LogicalFormat(int format)
   */
  public String format(Object obj) {
    // Null is replaced by FormatUtil.nullBoolean. If that is a Boolean it is shown in the current
    // style; otherwise its toString() is used.
    if (obj == null) {
      obj = FormatUtil.nullBoolean;
    }
    if (obj instanceof Boolean) {
      boolean value = ((Boolean) obj).booleanValue();
      switch (style) {
      case T_F:
        return (value ? "T" : "F");
      case TRUE_FALSE:
        return (value ? "True" : "False");
      case YES_NO:
        return (value ? "Yes" : "No");
      case Y_N:
        return (value ? "Y" : "N");
      case ONE_ZERO:
        return (value ? "1" : "0");
      default:
        return obj.toString();
      }
    } else
      return obj.toString();
  }

  /**
   * get the current default format of the LogicalFormat. The default format of LogicalFormat
   * <code>(1 or 2 or 3 or 4)</code> can be selected by the user to suit his needs in using the
   * format() <code>.</code>
   * 
   * @see #LogicalFormat
   * 
   */
  public int getformat() {
    return style;
  }

  /**
   * Sets the default format of the LogicalFormat. The default format of LogicalFormat
   * (<code>0</code> or <code>1</code> or <code> 2 </code> or <code>3</code> or <code>4</code> )
   * can be is set to suit his needs in using the format() <code>.</code>
   * 
   * @see #LogicalFormat
   */
  public void setformat(int format) {
    // Out-of-range styles are clamped, not rejected. For example, -3 becomes T_F and 9 becomes
    // ONE_ZERO.
    if (format < T_F)
      format = T_F;
    else if (format > ONE_ZERO)
      format = ONE_ZERO;
    style = format;
  }

  /**
   * Gets descriptive string representing options for this format. The first token of a returned
   * string is a number representing a type of this format as defined in IFormat interface. The other
   * tokens (if any) denote options as described in given implementation of this class.
   * <p>
   * (for example, see source code of sellerio.reportdesigner.util.NumericFormat)
   * 
   * @return a textual format of this LogicalFormat.
   * 
   * @see getFormatType
   */
  public String getTextFormat() {
    // The layout is "0:style", for example "0:2" for YES_NO.
    return "0:" + style + "";
  }

  /**
   * Creates an instance of LogicalFormat for given textual representation of this format. An
   * instance of this class can be used to format multiple values consistently.
   * 
   * @param text
   *            - String descriptive description of the format (see getTextFormat())
   * 
   * @return an instance of the LogicalFormat
   * 
   * @exception Exception
   *                - on error
   * 
   */
  public static LogicalFormat createFormat(String text) throws Exception {
    // Everything after the first ':' must parse as an int. Text with no ':' is parsed whole, since
    // indexOf returns -1 and substring starts at 0. Values out of range are clamped by the
    // constructor.
    return new LogicalFormat(Integer.parseInt(text.substring(text.indexOf(':') + 1)));
  }
}
