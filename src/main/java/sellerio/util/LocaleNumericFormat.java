package sellerio.util;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * This is the class for formatting results of Calculated Fields when
 * the Locale is not default.
 *
 */
public class LocaleNumericFormat
    implements IFormat
{
/**
 * The type of format used for Currency Field
 */
    public static final int CURRENCY = 0;

/**
 * The type of format used for Normal Field
 */
    public static final int NUMBER = 1;

/**
 * The type of format used for Percent Field
 */
    public static final int PERCENT = 2;

    private int type;
    private NumberFormat nf;

    private LocaleNumericFormat( int type, NumberFormat nf )
    {
        this.type = type;
        this.nf = nf;
    }

/**
 * Sets the locale to nf.
 * @param locale the new locale
 */
    public void setLocale( java.util.Locale locale )
    {
        if ( type == CURRENCY )
            nf = NumberFormat.getCurrencyInstance( locale );
        else if ( type == NUMBER )
            nf = NumberFormat.getNumberInstance( locale );
        else if ( type == PERCENT )
            nf = NumberFormat.getPercentInstance( locale );
    }

/**
 * Gets the type of formatting. There are two types of Output Format
 * for Calculated Field: "Format" of "string". Also there are three
 * types of LocaleNumericFormat: CURRENCY, NUMBER, and PERCENT
 * @return 2, means LocaleNumericFormat
 */
    public int getFormatType()
    {
        return LOCALENUMERIC;
    }

/**
 * Gets a formatted string from the object. This string is dependent
 * on the NumberFormat instance obtained from getNumberInstance
 * or getPercentInstance. For instance, if a static NumberFormat obj
 * was obtained from NumberFormat.getPercentInstance(), it will return
 * the percentage format of the object.
 * @param obj the object
 * @return the formatted string obtained from the object
 */
    public String format( Object obj )
    {
        if ( obj instanceof Number )
        {
            //Get greatest possible value of another object type
            //to avoid conversion
            if ( obj instanceof Double || obj instanceof Float
                 || obj instanceof BigDecimal )
            {
                double value = ( (Number)obj ).doubleValue();

                if ( value == 0 )
                    return nf.format( (long)0 );

                if ( getInstanceType() == PERCENT )
                    return nf.format( value / 100.0 );
                else
                    return nf.format( value );
            }
            else
            {
                long value = ( (Number)obj ).longValue();

                if ( value == 0 )
                    return nf.format( (long)0 );

                if ( getInstanceType() == PERCENT )
                    return nf.format( value / 100.0 );
                else
                    return nf.format( value );
            }
        }
        else
            return obj.toString();
    }

/**
 * Gets a currency instance for the default locale.
 * @return  a CURRENCY LocaleNumericFormat for the default locale.
 */
    public static LocaleNumericFormat getCurrencyInstance()
    {
        return new LocaleNumericFormat( CURRENCY,
                                        NumberFormat.getCurrencyInstance() );
    }

/**
 * Gets a currency instance for the specified locale.
 * @param locale the specified locale
 */
    public static LocaleNumericFormat getCurrencyInstance( Locale locale )
    {
        return new LocaleNumericFormat( CURRENCY,
                                        NumberFormat.getCurrencyInstance( locale )
                                        );
    }

/**
 * Gets a general number format for the default locale.
 * @return a NUMBER LocaleNumericFormat for the default locale.
 */
    public static LocaleNumericFormat getNumberInstance()
    {
        return new LocaleNumericFormat( NUMBER,
                                        NumberFormat.getNumberInstance() );
    }

/**
 * Gets a general number format for the specified locale.
 * @param locale the specified locale
 * @return a NUMBER LocaleNumericFormat for the specified locale.
 */
    public static LocaleNumericFormat getNumberInstance( Locale locale )
    {
        return new LocaleNumericFormat( NUMBER,
                                        NumberFormat.getNumberInstance( locale )
                                        );
    }

/**
 * Gets a percentage format for the default locale.
 * @return a PERCENT LocaleNumericFormat for the default locale.
 */
    public static LocaleNumericFormat getPercentInstance()
    {
        return new LocaleNumericFormat( PERCENT,
                                        NumberFormat.getPercentInstance() );
    }

/**
 * Gets a percentage format for the specified locale.
 * @param locale the specified locale
 * @return a LocaleNumericFormat for the specified locale.
 */
    public static LocaleNumericFormat getPercentInstance( Locale locale )
    {
        return new LocaleNumericFormat( PERCENT,
                                        NumberFormat.getPercentInstance( locale )
                                        );
    }

    public NumberFormat getNumberFormat()
    {
        return nf;
    }

    // Returns the a static instance's type (CURRENCY, NUMBER, or PERCENT)
    public int getInstanceType()
    {
        return type;
    }

/**
 * Sets all parameters to match with the number's format passed
 * @param obj the LocaleNumericFormat instance
 * to be equated with
 */
    public void setFormat( LocaleNumericFormat obj )
    {
        NumberFormat temp = obj.getNumberFormat();

        nf.setMaximumFractionDigits( temp.getMaximumFractionDigits() );
        nf.setMaximumIntegerDigits( temp.getMaximumIntegerDigits() );
        nf.setMinimumFractionDigits( temp.getMinimumFractionDigits() );
        nf.setMinimumIntegerDigits( temp.getMinimumIntegerDigits() );
        nf.setGroupingUsed( temp.isGroupingUsed() );
        nf.setParseIntegerOnly( temp.isParseIntegerOnly() );
    }
}
