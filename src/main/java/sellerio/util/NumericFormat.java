package sellerio.util;

import java.math.BigDecimal;

import sellerio.reportdesigner.util.internal.FormatUtil;

/**
 * This is the class for formatting results of Calculated Fields and other
 * number formats. For example your next report's user might what to see his
 * report in <i>Smalltalk</i> currency format with <i>scientific exponents</i>.
 * You can set up the following parameters for numeric formats:<br><br>
 * <ul>
 * <li>Scientific notation - if set to 'yes'/'true' then output format is
 * like XXXXE+XX, or XXXXE-XX</li>
 * <li>Currency symbol - output number is accompanied by the specified symbol
 * like $</li>
 * <li>Currency placement - 0: before the sign, 1: between the sign and
 * the number, 2: after the number, 3: after the trailing sign</li>
 * <li>Number of digits after decimal point</li>
 * <li>Rounding - how many trailing decimal places are rounded off to zero</li>
 * <li>Negative number style - ("-120,702,088", "120,702,088-",
 * "(120,702,088)")</li>
 * <li>Decimal separator - (ex. ",")</li>
 * <li>Thousands place separator - (ex. ".")</li>
 * <li>Leading zero - whether leading zero is added to fractional part
 * in decimal numbers ( "0.12" ) or not ( ".12" )</li>
 * </ul>
 *
 */
public class NumericFormat
    implements IFormat
{
/**
 * Scientific notation - if set to 'yes' then output format is
 * like XXXXE+XX, or XXXXE-XX, default is "No".
 */
    public boolean sciExp;

/**
 * Currency symbol - output number is accompanied by the specified symbol
 * like $, default is none (a space).
 */
    public char currencySymbol;

/**
 * Display currency symbol before every row page.
 * <br>Deprecated.
 */
    @Deprecated
    public boolean oneSymPerPage;

/**
 * Currency placement - 0: before the sign, 1: between the sign and
 * the number, 2: after the number, 3: after the trailing sign,
 * default is 0.
 */
    public int currencyPos;

/**
 * Number of digits after decimal point, default is 2 digits
 */
    public int decimal;

/**
 * Rounding - how many trailing decimal places are rounded off to zero,
 * default is 1
 */
    public int rounding;

/**
 * Negative number style - ("-120,702,088", "120,702,088-",
 * "(120,702,088)"), default is 0
 */
    public int negative;

/**
 * Decimal separator - (ex. ","), default is '.'
 */
    public char decimalSep;

/**
 * Thousands place separator - (ex. "."), default is ','; 'N' means none
 */
    public char thousandSep;

/**
 * Leading zero - whether leading zero is added to fractional part
 * in decimal numbers ( "0.12" ) or not ( ".12" ), default is "Yes".
 */
    public boolean leadingZero;


/**
 * Constructor method.Set up default format.
 * @see #setDefault()
 */
    public NumericFormat()
    {
        setDefault();
    }

/**
 * Gets what type of format used for Calculated Field: "Format"&nbsp;
 * or "string".
 * @return 1, means NumericFormat
 */
    public int getFormatType()
    {
        return NUMERIC;
    }

/**
 * Gets a formatted string from the object. Like other IFormat objects,
 * the object here can be many standard data types used in Data Engine.
 * @param obj the object
 * @return the formatted string obtained from the object
 */
    public String format( Object obj )
    {
        if ( obj ==null )
        {
            obj= FormatUtil.nullNumeric;
        }

        if ( obj instanceof Number )
        {
            if ( obj instanceof Double )
            {
                Double d = (Double)obj;
                if ( d.isNaN() )
                    return FormatUtil.nullNumeric.toString();
            }
            else if ( obj instanceof Float )
            {
                Float f = (Float)obj;
                if ( f.isNaN() )
                    return FormatUtil.nullNumeric.toString();
            }
            return this.output( ( (Number)obj ).doubleValue() );
        }
        else
            return obj.toString();
    }

/**
 * Impliments a default set of formatting parameters as specified
 * in NumericFormat constructor.
 * @see #NumericFormat()
 */
    public void setDefault()
    {
        sciExp = false;
        currencySymbol = ' ';
        oneSymPerPage = false;
        currencyPos = 0;
        decimal = 2;
        rounding = 1;
        negative = 0;
        decimalSep = '.';
        thousandSep = ',';
        leadingZero = true;
    }

/**
 * Sets precision when showing scientific exponent numbers.
 * @param precision number of digits in scientific format
 */
    public void setScientifExp( int precision )
    {
        sciExp = true;

        //Check if the precision is <= 0
        //if it is the decimal return will be 1
        decimal = precision;
        if ( decimal <= 0 )
            decimal = 1;
    }

/**
 * Sets the pre-defined formats
 * @param currSymInit currency symbol. If it is a space,
 *  no symbol is shown
 * @param oneSymPerPageInit display currency symbol before every row page
 * @param currencyPosInit currency symbol position (0 to 3)
 * @param decimalInit number of decimal places
 * @param roundingInit where to round up the decimal
 * @param negativeInit format that is used for negative numbers
 * @param decimalSepInit character used for decimal separator
 * @param thousandSepInit character used for thousands separator
 * @param leadingZeroInit whether to display the zero before the
 * decimal point when the number value is less than one.
 */
    public void setFormat( char currSymInit,
                           boolean oneSymPerPageInit,
                           int currencyPosInit,
                           int decimalInit,
                           int roundingInit,
                           int negativeInit,
                           char decimalSepInit,
                           char thousandSepInit,
                           boolean leadingZeroInit
                           )
    {
        sciExp = false;
        currencySymbol = currSymInit;
        oneSymPerPage = oneSymPerPageInit;
        currencyPos = currencyPosInit;
        decimal = decimalInit;
        rounding = roundingInit;
        negative = negativeInit;
        decimalSep = decimalSepInit;
        thousandSep = thousandSepInit;
        leadingZero = leadingZeroInit;
    }

/**
 * Output number to a string.
 * @param d original number
 * @return formated string
 */
    public String output( double d )
    {
        if ( Double.isNaN( d ) )
            d = 0;
        if ( Double.isInfinite( d ) )
            return java.text.NumberFormat.getNumberInstance().format( d );
        boolean isNegative = false;
        boolean nNegIsZero = false;
        String res = "";
        if ( d < 0.0 )
        {
            isNegative = true;
            d = -d;
        }

        //Get number of digits in integral
        double dd = d;
        int nIntDigits = 0;
        BigDecimal bigDecimal = new BigDecimal( d + "" );
        while ( dd >= 1.0 )
        {
            dd /= 10;
            bigDecimal = bigDecimal.movePointLeft( 1 );
            nIntDigits++;
        }

        //Get number of zeroes before fraction digit
        int nNegative = 0;
        if ( nIntDigits == 0 )
            if ( sciExp )
            { //scientific format?
                if ( dd != 0.0 )
                {
                    //shift decimal point until it is at least 1
                    while ( bigDecimal.movePointRight( nNegative ).compareTo( BigDecimal.ONE ) < 0 )
                    {
                        dd *= 10;
                        nNegative++;
                    }
                    bigDecimal = bigDecimal.movePointRight( nNegative - 1 );
                    if ( --nNegative == 0 )
                        nNegIsZero = true;
                }
            }
            else
            {
                nIntDigits = 1; //add leading zero for numbers < 1
                bigDecimal = bigDecimal.movePointLeft( 1 );
            }

        //Get digits
        int n;
        if ( sciExp )
            n = decimal + 2; //one extra digit to decide the rounding
        else
            n = nIntDigits + decimal + 1;
        int[] digits = new int[n];
        int i;
        for ( i = 0; i < n; i++ )
        {
            bigDecimal = bigDecimal.movePointRight( 1 );
            int tmp = bigDecimal.intValue();
            bigDecimal = bigDecimal.subtract( new BigDecimal( tmp ) );
            digits[i] = (char)tmp;
        }

        //Round-off
        if ( sciExp )
        {
            if ( digits[decimal + 1] >= 5 )
            {
                for ( i = decimal; i >= 0; i-- )
                {
                    if ( digits[i] != 9 )
                    {
                        digits[i]++;
                        break;
                    }
                    digits[i] = 0;
                }
                if ( i == -1 )
                {
                    for ( i = n - 1; i > 0; i-- )
                        digits[i] = digits[i - 1];
                    nIntDigits++;
                    if ( nNegIsZero )
                        nNegIsZero = false;
                    else if ( nNegative > 0 && --nNegative == 0 )
                        nNegIsZero = true;
                    digits[0] = 1;
                }
            }
            if ( isNegative )
                res += '-';
            res += digits[0];
            res += '.';
            for ( i = 0; i < decimal; i++ )
                res += digits[i + 1];
            if ( nIntDigits != 0 || nNegative != 0 || nNegIsZero )
            {
                res += 'E';
                if ( nNegative == 0 && !nNegIsZero )
                {
                    res += '+';
                    res += ( nIntDigits - 1 ) / 10;
                    res += ( nIntDigits - 1 ) % 10;
                }
                else
                {
                    res += '-';
                    res += ( nNegative + 1 ) / 10;
                    res += ( nNegative + 1 ) % 10;
                }
            }
            return res;
        }

        int rDigit = nIntDigits + decimal - rounding;
        if ( rDigit < 0 )
            rDigit = 0;
        if ( rDigit + 1 < digits.length )
        {
            if ( digits[rDigit + 1] >= 5 )
            {
                for ( i = rDigit; i >= 0; i-- )
                {
                    if ( digits[i] != 9 )
                    {
                        digits[i]++;
                        break;
                    }
                    digits[i] = 0;
                }
                if ( i == -1 )
                {
                    for ( i = rDigit; i > 0; i-- )
                        digits[i] = digits[i - 1];
                    nIntDigits++;
                    digits[0] = 1;
                }
            }
        }
        for ( i = rDigit + 1; i < nIntDigits + decimal; i++ )
            digits[i] = 0;

        char minusSign = '-',
            altSign = 0,
            parenSign = '(';

        //Build output string
        if ( currencySymbol != ' ' && currencyPos == 0 )
        {
            res += currencySymbol;
        }
        if ( isNegative )
        {
            if ( negative == 0 )
                res += minusSign;
            else if ( negative == 1 )
            {
                if ( altSign != 0 )
                    res += altSign;
            }
            else
            {
                if ( parenSign != 0 )
                    res += parenSign;
            }
        }

        if ( currencySymbol != ' ' && currencyPos == 1 )
        {
            res += currencySymbol;
        }
        if ( leadingZero || nIntDigits != 1 || digits[0] != 0 )
            for ( i = 0; i < nIntDigits; i++ )
            {
                int tempn = ( nIntDigits - 1 ) - i;
                res += digits[i];
                if ( thousandSep != 'N' )
                    if ( tempn % 3 == 0 && tempn != 0 )
                        res += thousandSep;
            }
        if ( decimal != 0 )
        {
            res += decimalSep;
        }

        for ( i = 0; i < decimal; i++ )
            res += digits[i + nIntDigits];

        //trailing signs
        minusSign = '-';
        altSign = '-';
        parenSign = ')';
        if ( currencySymbol != ' ' && currencyPos == 2 )
        {
            res += currencySymbol;
        }

        if ( isNegative )
        {
            if ( negative == 1 )
                res += altSign;
            else if ( negative == 2 )
                res += parenSign;
        }

        if ( currencySymbol != ' ' && currencyPos == 3 )
        {
            res += currencySymbol;
        }
        return res;
    }

/**
 * Get the numeric format.
 * @return the numeric format
 */
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append( "<< NumericFormat >>\n" );
        sb.append( "" ).append( sciExp );
        sb.append( "currencySymbol\t= " ).append( currencySymbol );
        sb.append( "oneSymPerPage\t= " ).append( oneSymPerPage );
        sb.append( "currencyPos\t= " ).append( currencyPos );
        sb.append( "decimal\t= " ).append( decimal );
        sb.append( "rounding\t= " ).append( rounding );
        sb.append( "negative\t= " ).append( negative );
        sb.append( "decimalSep\t= " ).append( decimalSep );
        sb.append( "thousandSep\t= " ).append( thousandSep );
        sb.append( "leadingZero\t= " ).append( leadingZero );
        return sb.toString();
    }
}
