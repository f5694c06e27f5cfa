/*
 * Turns java.sql.Date, Time and Timestamp values into text, using a set of public layout fields
 * that callers may change at any time. format picks an output overload by runtime type, and each
 * overload copies the value into a Calendar. formatDate and formatTime then build the date and
 * time pieces, with cov and getYear padding the numbers and formatNano adding the fraction of a
 * second for timestamps. The two constructors differ only in which preset they load, and
 * setDefault or setDefaultForTimestamp can be called later to reset every layout field. The fields
 * are read at formatting time, so a change applies from the next call on.
 */
package sellerio.util;

import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

public class DateTimeFormat implements IFormat { 

     /**
      * yearSymbol styles: YEAR_1999 prints the full calendar year, and YEAR_99 prints the last two
      * digits padded to two characters.
      */
     public static final short YEAR_1999 = 0;
     public static final short YEAR_99 = 1;
     public static final short MONTH_INT = 0;
     /**
      * monthSymbol styles: a number counted from 1, the first three letters of the MonthString
      * name, or the full name.
      */
     public static final short MONTH_SHORT_STRING = 1;
     public static final short MONTH_LONG_STRING = 2;
     /**
      * Any orderSymbol value other than MDY or DMY falls into the YMD branch of formatDate.
      */
     public static final short MDY = 0;
     public static final short DMY = 1;
     public static final short YMD = 2;
     
     public short yearSymbol;
     public short monthSymbol;
     public short orderSymbol;
     public String separator1;
     public String separator2;
     public boolean hour24;

     public boolean showMinute;
     public boolean showSecond;
     public String hourMinuteSep;
     public String minuteSecondSep;
     /**
      * Number of fractional-second digits for timestamps: values above 9 give all nine digits, and
      * 0 gives no fraction.
      */
     public short nanoDecimal;
     public boolean timeBeforeDate;
     public String timeDateSep;
     
     public boolean hideyear, hidemonth, hidedate;     
 
    /**
     * When true, cov pads day, numeric month, hour, minute and second to two digits; getYear pads
     * the two-digit year whether or not this is set.
     */
    public boolean fixDigitLen;
    /**
     * When true, a Timestamp prints only its date part, with no time or fraction.
     */
    public boolean hideTimestampTime;
    
    public static final String[] MonthString = { "January", "February", "March", "April", "May", "June", "July",
      "August", "September", "October", "November", "December" };
    
     
    public DateTimeFormat() {
        this(false);
        }
    
    public DateTimeFormat(boolean useTimestamp) {
       if (!useTimestamp)
            setDefault();
       else 
            setDefaultForTimestamp();
      }
    
    public int getFormatType() {
        return DATETIME;
    }
    
    public String format(Object obj)     {
        // Time and Timestamp are not subclasses of java.sql.Date, so each reaches only its own
        // branch; a plain java.util.Date matches none of them and is printed with toString.
        if (obj instanceof java.sql.Date)
            return output((java.util.Date) obj);
        else if (obj instanceof java.sql.Time)
            return output((java.sql.Time)obj);
        else if (obj instanceof java.sql.Timestamp)
            return output((java.sql.Timestamp)obj);       
       return obj.toString();  
    }

    public void setDefault() {
        yearSymbol = YEAR_99;
        monthSymbol = MONTH_INT;
        orderSymbol = MDY;
        separator1 = "/";
        separator2 = "/";
        hour24 = true;
        showMinute = true;
        showSecond = true;
        hourMinuteSep = ":";
        minuteSecondSep = ":";
        nanoDecimal = 0;
        timeBeforeDate = false;
        timeDateSep = " ";
        hidedate = false;
        hideyear = false;
        hidemonth = false;

        fixDigitLen = true;
        hideTimestampTime = false;
    }
    
    /**
     * Timestamp preset: four-digit year, year-month-day joined by "-", 24-hour time and three
     * fractional digits.
     */
    public void setDefaultForTimestamp() {
        yearSymbol = YEAR_1999;
        monthSymbol = MONTH_INT;
        orderSymbol = YMD;
        separator1 = "-";
        separator2 = "-";
        hour24 = true;
        showMinute = true;
        showSecond = true;
        hourMinuteSep = ":";
        minuteSecondSep = ":";
        nanoDecimal = 3;
        timeBeforeDate = false;
        timeDateSep = " ";
        hidedate = false;
        hideyear = false;
        hidemonth = false;
        fixDigitLen = true;
        hideTimestampTime = false;
    }

    public String output(java.util.Date date) {
        // Calendar.getInstance uses the default time zone and locale, so the fields are read in
        // local time.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return formatDate(cal);
    }
        
    public String output(Time time) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(time);
        return formatTime(cal);
    }
    
    public String output(Timestamp timestamp) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(timestamp);
        String fdate = formatDate(cal);
        if (hideTimestampTime) return fdate;
        String ftime = formatTime(cal);
        String fnano = formatNano(timestamp.getNanos());
        // The fraction stays attached to the time part, right after the seconds, on whichever side
        // of timeDateSep the time is placed.
        if (timeBeforeDate)
            return ftime + fnano + timeDateSep + fdate;
        else
            return fdate + timeDateSep + ftime + fnano;
    }
    
    private String getYear(Calendar cal) {
        if (hideyear) {
            return "";
        }        
        
        int tmp = cal.get(Calendar.YEAR);
        if (yearSymbol == YEAR_1999)
            return "" + tmp;
        // Keeps the last two digits: a year ending in 05 leaves 5 here and is returned as "05".
        tmp %= 100; 
        if (tmp < 10) 
            return "0" + tmp;
        else
            return "" + tmp ;
        
    }
    
    private String formatDate(Calendar cal) {
        String year = getYear(cal);        
        int dm = cal.get(Calendar.MONTH);                
        // Calendar.MONTH counts from 0, so a number is printed as dm + 1 while dm itself indexes
        // MonthString.
        String month = hidemonth ? "" : (monthSymbol == MONTH_INT)? cov(dm + 1) : (monthSymbol == MONTH_SHORT_STRING )?  MonthString[dm].substring(0, 3)
                : MonthString[dm];
        String todate = hidedate ? "" : cov(cal.get(Calendar.DATE)) + "";    
        
        // separators are left out next to hidden parts
        return (orderSymbol == MDY)? 
                month + (hidedate || hidemonth? "" : separator1) + 
                todate + (hidedate || hideyear? (hideyear || hidemonth? "" : separator2) : separator2) + year :
                    (orderSymbol == DMY)? todate + (hidedate || hidemonth? "" : separator1) + 
                            month + (hidemonth || hideyear? (hidedate || hideyear? "" : separator2) : separator2) + year : year + 
                            (hideyear || hidemonth? "" : separator1) + month + 
                            (hidemonth || hidedate? (hideyear || hidedate? " " : separator2) : separator2) + todate;                
    }
    
    private String formatTime(Calendar cal) {
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        // In 12-hour mode only hours above 12 are reduced: hour 13 prints "01" with "PM", and hour
        // 12 prints "12PM". The suffix follows the last field with no space.
        String shour = hour24? 
           (cov(hour)) : (hour > 12)?  (cov(hour - 12)): (cov(hour)) ;
        // Seconds appear only when minutes do, because the showSecond branch sits inside the
        // showMinute branch.
        return shour + 
            (showMinute? 
                    hourMinuteSep + cov(cal.get(Calendar.MINUTE)) + 
                    (showSecond? minuteSecondSep + cov(cal.get(Calendar.SECOND)) : "") : "") +
            (hour24? "" : (hour < 12? "AM": "PM"));              
    }
    
    
    private String formatNano(int nano) {
        // The fraction is dropped whenever seconds are not printed, so it never follows a bare
        // hour or minute.
        if (!showSecond || !showMinute)
            return "";

        String snano = nano + "";
        // Left-padding to nine digits keeps leading zeros: 5000000 nanos become "005000000", and
        // three decimals then give ".005".
        if (snano.length() < 9) {
            int diff = 9 - snano.length();
            for (int i = 0; i < diff; i++)
                snano = "0" + snano; 
        }
        int length = nanoDecimal;
        if (snano.length() < length)
            length = snano.length();
        return length == 0 ? "" : "." + snano.substring(0, length);
    }
    
    private String cov(int value) {
        // Pads only values below 10: 7 gives "07", while 12 stays "12".
        return fixDigitLen ? ((value < 10? "0" : "") + value) : (value + "");
    }
        
    public String toString() {
        // Lists every layout field on its own tab-separated line.
        StringBuffer sb = new StringBuffer();
        sb.append("<< DateTimFormat >>\n");
        sb.append("yearSymbol" + "\t= " + yearSymbol + "\n");
        sb.append("monthSymbol" + "\t= " + monthSymbol + "\n");
        sb.append("orderSymbol" + "\t= " + orderSymbol + "\n");
        sb.append("separator1" + "\t= " + separator1 + "\n");
        sb.append("separator2" + "\t= " + separator2 + "\n");
        sb.append("hour24" + "\t\t= " + hour24 + "\n");        
        sb.append("showMinute" + "\t= " + showMinute + "\n");
        sb.append("showSeocnd" + "\t= " + showSecond + "\n");
        sb.append("hourMinuteSep" + "\t=" + hourMinuteSep + "\n");
        sb.append("minuteSecondSep" + "\t=" + minuteSecondSep + "\n");
        sb.append("nanoDecimal" + "\t= " + nanoDecimal + "\n");
        sb.append("timeBeforeDate" + "\t= " + timeBeforeDate + "\n");
        sb.append("timeDataSep" + "\t= " + timeDateSep + "\n"); 
        sb.append("hidemonth" + "\t= " + hidemonth + "\n");
        sb.append("hideyear" + "\t= " + hideyear + "\n"); 
        sb.append("hidedate" + "\t= " + hidedate + "\n");  
        sb.append("fixDigitLen" + "\t= " + fixDigitLen + "\n");  
        sb.append("hideTimestampTime" + "\t= " + hideTimestampTime + "\n");  
        return sb.toString();
    }
  }
