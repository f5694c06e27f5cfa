package sellerio.util;

/**
 * This is the class for formatting results of Calculated Fields with
 * logical expressions.
 * <p>
 * You can format logical values: true or false, to string as one of
 * the styles below:
 * <ul>
 * <li>T_F: empty string for both values
 * <li>TRUE_FALSE: True, False
 * <li>YES_NO: Yes, empty string
 * <li>Y_N: empty string for both values
 * <li>ONE_ZERO: 1, 0
 * </ul>
 *
 */

public class LogicalFormat
    implements IFormat
{
    /**
     * Returns two empty strings
     */
    public final static int T_F = 0;
    /**
     * Returns "True: False",if the evaluated expression is 'true', then
     * "True" is returned, otherwise "False" is returned.
     */
    public final static int TRUE_FALSE = 1;
    /**
     * If the evaluated expression is 'true', then "Yes" is returned,
     * otherwise an empty string is returned.
     */
    public final static int YES_NO = 2;
    /**
     * Returns two empty strings
     */
    public final static int Y_N = 3;
    /**
     * Returns "1: 0", if the evaluated expression is 'true', then "1" is
     * returned, otherwise "0" is returned.
     */
    public final static int ONE_ZERO = 4;

    int style;

    /**
     * Constructor method.Initializes the format type with vType.
     * @param vType type of logical output format from 0 to 4
     * @see #setformat
     */
    public LogicalFormat( int vType )
    {
        setformat( vType );
    }

    /**
     * Gets which Output Format is set for Calculated Field:
     * "Format" or "string"
     * @return 0, means LogicalFormat
     */
    public int getFormatType()
    {
        return LOGICAL;
    }

    /**
     * Output format for true/false type, 5 styles.
     * @param obj logical values: true or false
     * @return There are five formats that are related to this method:<br>
     * <ul>
     * <li>0:&nbsp;&nbsp;&nbsp;empty string for both values
     * <li>1:&nbsp;&nbsp;&nbsp;True,False
     * <li>2:&nbsp;&nbsp;&nbsp;Yes, or empty string for false
     * <li>3:&nbsp;&nbsp;&nbsp;empty string for both values
     * <li>4:&nbsp;&nbsp;&nbsp;1,0
     * </ul>
     * Objects that are not Boolean are returned as obj.toString().
     */
    public String format( Object obj )
    {
        if ( obj instanceof Boolean )
        {
            boolean t = ( (Boolean)obj ).booleanValue();

            switch ( style )
            {
                case T_F:
                    return t ? "" :
                        "";
                case TRUE_FALSE:
                    return t ? "True" :
                        "False";
                case YES_NO:
                    return t ? "Yes" :
                        "";
                case Y_N:
                    return t ? "" : "";
                case ONE_ZERO:
                    return t ? "1" : "0";
                    // default will be return (obj.toString()) at the end.
            }
        }

        return obj.toString();
    }

    /**
     * Returns the current output format
     * @return the current output format
     * @see #setformat(int)
     */
    public int getformat()
    {
        return style;
    }

    /**
     * Sets the output format. There are 5 formats
     * that a user could choose:<br>
     * <ul>
     * <li>0:&nbsp;&nbsp;&nbsp;empty string for both values
     * <li>1:&nbsp;&nbsp;&nbsp;True,False
     * <li>2:&nbsp;&nbsp;&nbsp;Yes, or empty string for false
     * <li>3:&nbsp;&nbsp;&nbsp;empty string for both values
     * <li>4:&nbsp;&nbsp;&nbsp;1,0
     * </ul>
     * Values outside [0,4] are clamped to that range.
     * @param vType value for output format
     * @see #getformat()
     * @see #format( Object obj )
     */
    public void setformat( int vType )
    {
        //constants are [0,4]
        if ( vType < T_F )
            vType = T_F;
        else if ( vType > ONE_ZERO )
            vType = ONE_ZERO;
        style = vType;
    }
}
