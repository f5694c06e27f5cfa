package sellerio.reportdesigner.util;

import java.sql.Time;
import java.text.DateFormat;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;

import sellerio.reportdesigner.util.internal.FormatUtil;

/**
 * LocaleDateTimeFormat can be used to format the date information. This class formats the object
 * that is a derivative of existing java.util.Date class as date/time information. The processings
 * are as follows:
 * 
 * java.sql.Time -- time string java.sql.Timestamp -- data/time string java.util.Date -- date string
 * 
 * null value is replaced by the default null date/time of FormatUtil before formatting. Any other
 * object is converted to String using toString() method.
 * 
 * @see java.util.Locale
 * @see java.util.TimeZone
 * @see sellerio.reportdesigner.util.IFormat
 * @see java.sql.Time
 * @see java.sql.Timestamp
 * @see java.util.Date
 * 
 */

public class LocaleDateTimeFormat implements IFormat {

  /**
   * The values are set in the static block rather than declared final, so a switch cannot use them
   * as case labels; everything here compares them with ==. They are the second field of
   * getTextFormat().
   */
  public static int DATE;
  public static int TIME;
  public static int DATETIME;

  private java.text.DateFormat df;
  private Locale locale =Locale.getDefault();
  private int type;
  private int style1;
  private int style2;

  static {
    DATE = 0;
    TIME = 1;
    DATETIME = 2;
  }

  /**
   * Used for DATE and TIME. style2 stays 0, which is DateFormat.FULL, so a TIME instance keeps its
   * own style in style1.
   */
  private LocaleDateTimeFormat(int type, java.text.DateFormat df,int dateStyle){
    this.type = type;
    this.df = df;
    this.style1 = dateStyle;
  }
  
  private LocaleDateTimeFormat(int type, java.text.DateFormat df, int dateStyle, int timeStyle) {
    this.type = type;
    this.df = df;
    this.style1 = dateStyle;
    this.style2 = timeStyle;
  }

  /**
   * Sets the locale for this LocaleDateTimeFormat. The default locale is the default locale of the
   * JVM. The current time zone of the formatter is kept.
   * 
   * @param locale
   *            - the locale for this LocaleDateTimeFormat.
   */
  public void setLocale(Locale locale) {
    this.locale = locale;
    // The new DateFormat comes from the factory with the JVM default zone, so the old zone is read
    // first and put back afterwards. Otherwise a locale change would quietly reset the zone.
    TimeZone tz =df.getTimeZone();
    
    // For TIME the time style is stored in style1, not in style2, which is why getTimeInstance
    // takes style1 here.
    if (type == DATE)
      df = java.text.DateFormat.getDateInstance(style1,locale);
    else if (type == DATETIME)
      df = java.text.DateFormat.getDateTimeInstance(style1, style2, locale);
    else if (type == TIME)
      df = java.text.DateFormat.getTimeInstance(style1, locale);
    if(tz!=null)
    setTimeZone(tz);

  }

  /**
   * Set the time zone for this formatter
   * 
   * @param tz
   */
  public void setTimeZone(TimeZone tz) {
    df.setTimeZone(tz);
  }

  /**
   * Returns the time zone of this formatter.
   * 
   * @return
   */
  public TimeZone getTimeZone() {
    return df.getTimeZone();
  }

  /**
   * Gets format type
   * 
   * @return format type (IFormat.LOCALEDATETIME)
   */
  public int getFormatType() {
    // 4 is the LOCALEDATETIME code, and it is also the first field of getTextFormat(). These two
    // must stay equal.
    return 4;
  }

  /**
   * Formate an Object to a string (human readable)
   * 
   * @param obj
   * @return formatted String
   */
  public String format(Object obj) {
    // A null value is formatted as FormatUtil.nullDateTime, so null never reaches obj.toString().
    if (obj == null) {
      obj = FormatUtil.nullDateTime;
    }
    
    try {
      java.text.DateFormat f = df;
      // Timestamp and Time are both subclasses of java.util.Date. Time and Timestamp are therefore
      // tested before Date, or they would be formatted as plain dates.
      if (obj instanceof Time) {
        // When the value's kind differs from the instance type, a formatter for that kind is
        // built for this call only, using the locale and time zone of this formatter.
        if (getInstanceType() != TIME)
          f = withZone(java.text.DateFormat.getTimeInstance(style2, locale));
        return f.format((Time) obj);
      } else if (obj instanceof java.sql.Timestamp) {
        if (getInstanceType() != DATETIME)
          f = withZone(java.text.DateFormat.getDateTimeInstance(style1,style2, locale));
        return f.format((java.sql.Timestamp) obj);
      } else if (obj instanceof java.util.Date) {
        if (getInstanceType() != DATE)
          f = withZone(java.text.DateFormat.getDateInstance(style1, locale));
        return f.format((java.util.Date) obj);
      }
      return obj.toString();
    } catch (Exception ex) { //if the original exception occurred
      // This fallback builds fresh default-locale formatters and does not touch df. If it fails as
      // well, toString() is returned, so format never throws.
      try{
        if (obj instanceof Time) {
          return java.text.DateFormat.getTimeInstance(style1).format((Time) obj);
        } else if (obj instanceof java.sql.Timestamp) {
          return java.text.DateFormat.getDateTimeInstance(style1,style2).format((java.sql.Timestamp) obj);
        } else if (obj instanceof java.util.Date) {
          return java.text.DateFormat.getDateInstance(style1).format((java.util.Date) obj);
        }
      }catch (Exception  e){ //do nothing
      }
      return obj.toString();
    }
  }

  private java.text.DateFormat withZone(java.text.DateFormat f) {
    f.setTimeZone(df.getTimeZone());
    return f;
  }

  /**
   * Gets the instance of date format.
   * 
   * @return an output format of date and time in Date type.
   */
  public static LocaleDateTimeFormat getDateInstance() {
    return getDateInstance(java.text.DateFormat.DEFAULT);
  }

  public static LocaleDateTimeFormat getDateInstance(int style) {
    return new LocaleDateTimeFormat(DATE,java.text.DateFormat.getDateInstance(style),style);
  }

  /**
   * Gets the instance of date format.
   * 
   * @param locale
   *            the given locale.
   * @return an LocaleDateTimeFormat.
   */
  public static LocaleDateTimeFormat getDateInstance(Locale locale) {
    return getDateInstance(java.text.DateFormat.DEFAULT, locale);
  }

  public static LocaleDateTimeFormat getDateInstance(int style, Locale locale) {
    return new LocaleDateTimeFormat(DATE,java.text.DateFormat.getDateInstance(style,locale),style);
  }

  /**
   * Gets the instance of date time format
   * 
   * @return an output format of date and time in Date type.
   */
  public static LocaleDateTimeFormat getDateTimeInstance() {
    return getDateTimeInstance(java.text.DateFormat.DEFAULT, java.text.DateFormat.DEFAULT);
  }

  /**
   * Gets the instance of date time format
   * 
   * @param locale
   *            the given locale.
   * @return an LocaleDateTimeFormat.
   */
  public static LocaleDateTimeFormat getDateTimeInstance(Locale locale) {
    return getDateTimeInstance(java.text.DateFormat.DEFAULT, java.text.DateFormat.DEFAULT, locale);
  }

  public static LocaleDateTimeFormat getDateTimeInstance(int dateStyle, int timeStyle) {
    return new LocaleDateTimeFormat(DATETIME,java.text.DateFormat.getDateTimeInstance(dateStyle,timeStyle),dateStyle, timeStyle);
  }

  public static LocaleDateTimeFormat getDateTimeInstance(int dateStyle, int timeStyle, Locale locale) {
    return new LocaleDateTimeFormat(DATETIME,java.text.DateFormat.getDateTimeInstance(dateStyle,timeStyle,locale),dateStyle, timeStyle);
  }

  /**
   * Gets the instance of time format
   * 
   * @return an output format of date and time in Date type.
   */
  public static LocaleDateTimeFormat getTimeInstance() {
    return getTimeInstance(java.text.DateFormat.DEFAULT);
  }

  public static LocaleDateTimeFormat getTimeInstance(int style) {
    return new LocaleDateTimeFormat(TIME,java.text.DateFormat.getTimeInstance(style),style);
  }

  /**
   * Gets the instance of time format
   * 
   * @param locale
   *            the given locale.
   * @return an LocaleDateTimeFormat.
   */
  public static LocaleDateTimeFormat getTimeInstance(Locale locale) {
    return getTimeInstance(java.text.DateFormat.DEFAULT, locale);
  }

  public static LocaleDateTimeFormat getTimeInstance(int style, Locale locale) {
    return new LocaleDateTimeFormat(TIME,java.text.DateFormat.getTimeInstance(style,locale),style);
  }

  /**
   * Returns type of format passed to the constructor.
   * @return int - LocaleDateTimeFormat type (DATE, TIME or DATETIME)
   */
  public int getInstanceType()
  {
    return type;
  }

  /**
   * Returns integer value representing the date style.
   * @return an integer.
   */

  public int getDateStyle()
  {
    // For TIME the value in style1 is a time style, so this returns -1 to keep it from being
    // reported as a date style.
    if (type!=DATE && type!= DATETIME) return -1;
    return style1;
  }

  /**
   * Returns integer value representing the time style.
   * @return an integer.
   */

  public int getTimeStyle()
  {
    if (type==TIME) return style1;
    else if (type==DATETIME) return style2;
    else return -1;
  }

  public DateFormat getDateFormat() {
    return df;
  }
  /**
   * Returns the locale of this formatter
   * 
   * @return the locale
   */
  public Locale getLocale() {
	    return locale;
	  }
	   	

	  /**
	   * Gets descriptive string representing options for this format. The first token of
	   * a returned string is a number representing a type of this format as defined in IFormat
	   * interface. The other tokens (if any) denote options as described in given
	   * implementation of this class.
	   * <p>(for example, see source code of sellerio.reportdesigner.util.NumericFormat)
	   *
	   * @return  a textual format of this LocaleDateTimeFormat.
	   *
	   * @see     sellerio.reportdesigner.util.IFormat.getFormatType
	   */
	  public String getTextFormat() {
	    String sep = ":";
	    // The layout is "4:type:dateStyle:timeStyle", with -1 for an unused style. For example, a
	    // DATE instance with MEDIUM gives "4:0:2:-1".
	    String tmp = 4 + sep + this.getInstanceType() +sep;
	    tmp += this.getDateStyle()+sep;
	    tmp += this.getTimeStyle();
	    
	    return tmp;
	  }

	  /**
	   *  Creates an instance of LocaleDateTimeFormat for given textual representation of this format.
	   *  An instance of this class can be used to format multiple values consistently.
	   *
	   * @param text - String descriptive description of the format (see getTextFormat())
	   *
	   * @return an instance of the LocaleDateTimeFormat
	   *
	   * @exception Exception - on error
	   *
	   */  
	  public static LocaleDateTimeFormat createFormat(String text) throws Exception {
	    // The first token, the format code, is skipped. All four fields must be present or
	    // nextToken throws. Locale and time zone are not encoded, so the result uses the default
	    // locale.
	    StringTokenizer st = new StringTokenizer(text, ":");
	    st.nextToken();
	    int type = Integer.parseInt(st.nextToken());
	    int dstyle = Integer.parseInt(st.nextToken());
	    int tstyle = Integer.parseInt(st.nextToken());
	    if (type==DATE) return LocaleDateTimeFormat.getDateInstance(dstyle); 
	    else if (type==TIME) return LocaleDateTimeFormat.getTimeInstance(tstyle);
	    else if (type==DATETIME) return LocaleDateTimeFormat.getDateTimeInstance(dstyle,tstyle);
	    else throw new Exception("Illegal LocaleDateTimeFormat: "+type);
	  }
	  
}
