package sellerio.util;

import java.text.DateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * This is the class for formatting date and time values with the styles of a Locale.
 * java.sql.Time is formatted as a time, java.sql.Timestamp as a date and time, any other
 * java.util.Date as a date; any other object by its toString().
 */
public class LocaleDateTimeFormat
    implements IFormat
{
/**
 * The instance types: a date, a time, or a date and time format.
 */
    public static final int DATE = 0;
    public static final int TIME = 1;
    public static final int DATETIME = 2;

    private int type;
    private DateFormat df;
    private int dateStyle = -1;
    private int timeStyle = -1;
    private Locale locale = Locale.getDefault();

    private LocaleDateTimeFormat( int type, DateFormat df, int dateStyle, int timeStyle )
    {
        this.type = type;
        this.df = df;
        this.dateStyle = dateStyle;
        this.timeStyle = timeStyle;
    }

    public static LocaleDateTimeFormat getDateInstance()
    {
        return getDateInstance( DateFormat.DEFAULT );
    }

    public static LocaleDateTimeFormat getDateInstance( int style )
    {
        return new LocaleDateTimeFormat( DATE, DateFormat.getDateInstance( style ), style, -1 );
    }

    public static LocaleDateTimeFormat getDateInstance( Locale locale )
    {
        LocaleDateTimeFormat f = new LocaleDateTimeFormat( DATE, DateFormat.getDateInstance( DateFormat.DEFAULT, locale ),
                                                           DateFormat.DEFAULT, -1 );
        f.locale = locale;
        return f;
    }

    public static LocaleDateTimeFormat getTimeInstance()
    {
        return getTimeInstance( DateFormat.DEFAULT );
    }

    public static LocaleDateTimeFormat getTimeInstance( int style )
    {
        return new LocaleDateTimeFormat( TIME, DateFormat.getTimeInstance( style ), -1, style );
    }

    public static LocaleDateTimeFormat getTimeInstance( Locale locale )
    {
        LocaleDateTimeFormat f = new LocaleDateTimeFormat( TIME, DateFormat.getTimeInstance( DateFormat.DEFAULT, locale ),
                                                           -1, DateFormat.DEFAULT );
        f.locale = locale;
        return f;
    }

    public static LocaleDateTimeFormat getDateTimeInstance()
    {
        return getDateTimeInstance( DateFormat.DEFAULT, DateFormat.DEFAULT );
    }

    public static LocaleDateTimeFormat getDateTimeInstance( int dateStyle, int timeStyle )
    {
        return new LocaleDateTimeFormat( DATETIME, DateFormat.getDateTimeInstance( dateStyle, timeStyle ),
                                         dateStyle, timeStyle );
    }

/**
 * Gets the type of formatting.
 * @return 4, means LocaleDateTimeFormat
 */
    public int getFormatType()
    {
        return LOCALEDATETIME;
    }

    public String format( Object obj )
    {
        // A java.sql.Timestamp is shown with a date and a time: a DATE or TIME instance adds the
        // part it lacks in the DEFAULT style. Any other Date is shown with this instance's style.
        if ( obj instanceof java.sql.Timestamp && type != DATETIME )
        {
            DateFormat f = DateFormat.getDateTimeInstance( dateStyle < 0 ? DateFormat.DEFAULT : dateStyle,
                                                           timeStyle < 0 ? DateFormat.DEFAULT : timeStyle, locale );
            f.setTimeZone( df.getTimeZone() );
            return f.format( (java.util.Date) obj );
        }
        if ( obj instanceof java.util.Date )
            return df.format( (java.util.Date) obj );
        return obj == null ? "" : obj.toString();
    }

    public void setTimeZone( TimeZone tz )
    {
        df.setTimeZone( tz );
    }

    // Returns the instance's type (DATE, TIME, or DATETIME)
    public int getInstanceType()
    {
        return type;
    }

    // The date style, or -1 for a TIME instance
    public int getDateStyle()
    {
        return dateStyle;
    }

    // The time style, or -1 for a DATE instance
    public int getTimeStyle()
    {
        return timeStyle;
    }
}
