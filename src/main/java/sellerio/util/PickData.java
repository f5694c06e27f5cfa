package sellerio.util;

import java.util.Vector;

/**
 * Holds the data shown in a tooltip.
*/
public class PickData
{

/**
 * Original value, -Double.MAX_VALUE when there is no value.
 */
    public double value;
    //Used for value's name, null when there is no value.
    public String valueName;

/**
 * Display name of the series.
 */
    public String seriesName;
/**
 * Display name of the category.
 */
    public String categoryName;
/**
 * Display name of the sum-by field.
 */
    public String sumByName;

/**
 * A copy of value, but in String. Null when there is no value.
 */
    public String s_value;
    //Used for X value. -Double.MAX_VALUE when there is no value.
    public double xvalue;
    //Used for xvalue's String copy. Null when there is no value.
    public String s_xvalue;
    //Used for Y value. -Double.MAX_VALUE when there is no value.
    public double yvalue;
    //Used for yvalue's String copy. Null when there is no value.
    public String s_yvalue;
    //Used for Z value. -Double.MAX_VALUE when there is no value.
    public double zvalue;
    public String s_zvalue;
    public double percent;
    public String s_percent;
/**
 * Used for open's value for open-and-close or hi-lo data pair, used
 * with s_vopen's String copy.
 */
    public double vopen;
    public String s_vopen;
    //used for close's value for open-and-close or hi-lo data pair.
    public double vclose;
    public String s_vclose;
    public double vhigh;
    public String s_vhigh;
    public double vlow;
    public String s_vlow;
//quartile values of a box plot
    public double vQuart;
    public String s_vQuart;
    public double v2Quart;
    public String s_v2Quart;
    public double v3Quart;
    public String s_v3Quart;

    public String series;
    public String category;
    public String sumBy;
    public String s_series;
    public String s_category;
    public String s_sumBy;

    public String high_name;
    public String low_name;
    public String close_name;
/**
 * Name of the open value.
 */
    public String open_name;
//Other data

    public Object faceData;
    public long vstartdate;
    public String s_vstartdate;
    public long venddate;
    public String s_venddate;
    public String startdateName;
    public String enddateName;
    public String angle;
/**
 * Same as angle, but in radian form.
 */
    public String radian;

    public PickData()
    {
        clear();
    }

    public PickData( PickData pd )
    {
        value = pd.value;
        valueName = pd.valueName;
        seriesName = pd.seriesName;
        categoryName = pd.categoryName;
        sumByName = pd.sumByName;
        s_value = pd.s_value;

        xvalue = pd.xvalue;
        s_xvalue = pd.s_xvalue;

        yvalue = pd.yvalue;
        s_yvalue = pd.s_yvalue;

        zvalue = pd.zvalue;
        s_zvalue = pd.s_zvalue;

        percent = pd.percent;
        s_percent = pd.s_percent;

        vhigh = pd.vhigh;
        s_vhigh = pd.s_vhigh;

        vlow = pd.vlow;
        s_vlow = pd.s_vlow;

        vopen = pd.vopen;
        s_vopen = pd.s_vopen;

        vclose = pd.vclose;
        s_vclose = pd.s_vclose;

        vQuart = pd.vQuart;
        s_vQuart = pd.s_vQuart;
        v2Quart = pd.v2Quart;
        s_v2Quart = pd.s_v2Quart;
        v3Quart = pd.v3Quart;
        s_v3Quart = pd.s_v3Quart;

        series = pd.series;
        category = pd.category;
        sumBy = pd.sumBy;
        s_series = pd.s_series;
        s_category = pd.s_category;
        s_sumBy = pd.s_sumBy;

        high_name = pd.high_name;
        low_name = pd.low_name;
        close_name = pd.close_name;
        open_name = pd.open_name;

        faceData = pd.faceData;

        vstartdate = pd.vstartdate;
        s_vstartdate = pd.s_vstartdate;
        startdateName = pd.startdateName;
        venddate = pd.venddate;
        s_venddate = pd.s_venddate;
        enddateName = pd.enddateName;

        angle = pd.angle;
        radian = pd.radian;
    }

/**
 * Reset data
 */
    public void clear()
    {
        value = -Double.MAX_VALUE;
        valueName = null;
        seriesName = null;
        categoryName = null;
        sumByName = null;
        s_value = null;

        xvalue = -Double.MAX_VALUE;
        s_xvalue = null;

        yvalue = -Double.MAX_VALUE;
        s_yvalue = null;

        zvalue = -Double.MAX_VALUE;
        s_zvalue = null;

        percent = -Double.MAX_VALUE;
        s_percent = null;

        vhigh = -Double.MAX_VALUE;
        s_vhigh = null;

        vlow = -Double.MAX_VALUE;
        s_vlow = null;

        vopen = -Double.MAX_VALUE;
        s_vopen = null;

        vclose = -Double.MAX_VALUE;
        s_vclose = null;

        vQuart = -Double.MAX_VALUE;
        s_vQuart = null;
        v2Quart = -Double.MAX_VALUE;
        s_v2Quart = null;
        v3Quart = -Double.MAX_VALUE;
        s_v3Quart = null;

        series = null;
        category = null;
        sumBy = null;
        s_series = null;
        s_category = null;
        s_sumBy = null;

        high_name = null;
        low_name = null;
        close_name = null;
        open_name = null;

        faceData = null;

        vstartdate = Long.MIN_VALUE + 1;
        s_vstartdate = null;
        startdateName = null;
        venddate = Long.MIN_VALUE + 1;
        s_venddate = null;
        enddateName = null;
        angle = null;
        radian = null;
    }

/**
*转换为string的vector,以备输出显示
 */
    public Vector<String> toVec()
    {
        Vector<String> vec = new Vector<String> ();

        if ( series != null )
            vec.addElement( "" +
                            seriesName + "" + s_series );

        if ( category != null )
            vec.addElement( "" +
                            categoryName + "" +
                            s_category );

        if ( sumBy != null )
            vec.addElement( "" +
                            sumByName + "" + s_sumBy );

        if ( s_vQuart != null )
        { //box plot values
            vec.addElement( "" + s_vlow );
            vec.addElement( "" + s_vQuart );
            vec.addElement( "" + s_v2Quart );
            vec.addElement( "" + s_v3Quart );
            vec.addElement( "" + s_vhigh );
        }
        else if ( radian != null )
            vec.addElement( "" + angle + "" + radian );
        else if ( s_value != null )
        {
            vec.addElement( "" +
                            valueName + "" +
                            s_value +
                            ( s_percent != null ? "" + s_percent + "" : "" ) );
        }
        else if ( s_xvalue != null )
            vec.addElement(
                "" +
                s_xvalue + "" + s_yvalue +
                ( s_zvalue != null ?
                  ( "" + s_zvalue ) : "" ) + "" );
        else if ( s_vstartdate != null )
        {
            //Time_Series value
            vec.addElement( "" +
                            enddateName + "" +
                            s_venddate );
            vec.addElement( "" +
                            startdateName + "" +
                            s_vstartdate );
        }
        else if ( s_vhigh != null )
        { //this is High-Low or Open-Close
            vec.addElement( "" +
                            high_name + "" + s_vhigh );
            vec.addElement( "" +
                            low_name + "" + s_vlow );
            if ( s_vopen != null )
            {
                vec.addElement( "" +
                                open_name + "" + s_vopen );
            }
            if ( s_vclose != null )
            {
                vec.addElement( "" +
                                close_name + "" + s_vclose );
            }
        }
        return vec;
    }

/**
 * Joins the lines of toVec() into one String, each followed by a space.
 * @return String: formatted string
 */
    public String toString()
    {
        Vector<String> vec = toVec();
        String s = "";
        for ( int i = 0; i < vec.size(); i++ )
            s += vec.elementAt( i ) + " ";
        return s;
    }
}
