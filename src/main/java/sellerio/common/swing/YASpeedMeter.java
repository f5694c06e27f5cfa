package sellerio.common.swing;

/**
 * Half-dial speed meter of the chart designer; the chart viewer's meter does the work.
 */
public class YASpeedMeter extends sellerio.chartviewer.swing.YASpeedMeter
{
    /**
     * min and max pass unchanged to the chart viewer's meter.
     */
    public YASpeedMeter(double min, double max)
    {
        super(min, max);
    }
}
