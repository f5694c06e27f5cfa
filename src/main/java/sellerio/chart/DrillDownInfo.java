/*
 * Holds one drill-down level: a chart type, an int data map of datadim entries and a 2D flag. It
 * also saves and loads a list of such levels in a binary stream. write and read are counterparts:
 * a count, then for each entry datadim, chart type, the flag and the map values.
 * checkDrillDownType decides from the chart type whether drill-down is offered.
 */
package sellerio.chart;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DrillDownInfo 
{
    private static final Logger LOGGER = Logger.getLogger(DrillDownInfo.class.getName());

    int chartType;

    /**
     * The constructor copies the caller's array, so later changes to that array do not reach this
     * object.
     */
    int [] mDataMap;

    int datadim;

    boolean isDrill2D;

    public DrillDownInfo(int cType, int [] dataMap, int dim, boolean is2D) 
    {
        chartType = cType;
        mDataMap = new int[dataMap.length];
        datadim = dim;
        isDrill2D = is2D;
        for(int i = 0; i < dataMap.length; i++) 
        {
            mDataMap[i] = dataMap[i];
        }
    }

    /**
     * An empty vector writes nothing at all, not even a count of zero. An IOException is logged
     * and swallowed, leaving the stream partly written.
     */
    public static void write(DataOutput out, Vector drillDownVector)
    {
        if ( drillDownVector.size() == 0 ) 
        {
            return;
        }
        try
        {
            out.writeInt(drillDownVector.size());
            for ( int i = 0; i < drillDownVector.size(); i++ )
            {
                DrillDownInfo dInfo = (DrillDownInfo)drillDownVector.elementAt(i);
                out.writeInt( dInfo.datadim );
                out.writeInt( dInfo.chartType );
                out.writeBoolean( dInfo.isDrill2D );

                // Writes only the first datadim entries, so datadim must not exceed
                // mDataMap.length.
                for ( int x = 0; x < dInfo.datadim; x++ )
                {
                    out.writeInt( dInfo.mDataMap[x] );
                }
            }
        } 
        catch ( IOException e ) 
        {
            LOGGER.log(Level.WARNING, "Failed to write drill-down vector to the chart", e);
        }
    }

    /**
     * Returns null for a count of zero and after an IOException. Files older than version 76 carry
     * no flag, and isDrill2D then defaults to true.
     */
    public static Vector read(DataInput din, int version)
    {
        boolean dType = true; 
        Vector drillVector = null;
        try 
        {
            int count = din.readInt();
            if ( count == 0 ) return null;
            drillVector = new Vector(count + 1);
            for ( int i = 0; i < count; i++ ) 
            {
                int dim = din.readInt();
                int cType = din.readInt();
                if ( version >= 76 ) dType = din.readBoolean();
                int[] map = new int[dim];
                for (  int x = 0; x < dim; x++ ) 
                {
                    map[x] = din.readInt();
                }
                drillVector.addElement( new DrillDownInfo(cType, map, dim, dType) );
            }
            return drillVector;
        } 
        catch (IOException e)
        {
            LOGGER.log(Level.WARNING, "Failed to read drill-down information from the chart", e);
        }
        return null;
    }

    /**
     * Returns false for percent column, stacked area, HLCO, high-low, box, Gantt and every
     * coordinate type, and true for all other types.
     */
    public static boolean checkDrillDownType( int chartType)
    {
        if ( chartType == Chart.PERCENTCOL ||
              chartType == Chart.STACKAREA || 
              chartType == Chart.HLCO ||
              chartType == Chart.HILOW || 
              chartType == Chart.BOX ||
              Chart.isCoordinateType(chartType) ||
              chartType == Chart.GANTT
           )
            return false;
        else
            return true;
    }
    
    /**
     * isDrill2D is not included in the output.
     */
    @Override
    public String toString() 
    {
        StringBuffer sb = new StringBuffer();
        sb.append("<< DrillDownInfo >>\n");
        sb.append("chartType\t= ").append(chartType).append("\n");
        sb.append("mDataMap[]\t= ");
        for (int element : mDataMap) {
            sb.append(element).append(" ");
        }
        sb.append("\n");
        sb.append("datadim\t\t= ").append(datadim).append("\n");
        return sb.toString();
    }
    
}
