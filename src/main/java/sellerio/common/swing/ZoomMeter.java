package sellerio.common.swing;

/**
 * Zoom meter of the chart designer; the chart viewer's meter does the work.
 */
public class ZoomMeter extends sellerio.chartviewer.swing.ZoomMeter
{
    public ZoomMeter(int width, int height, double min, double max, int step)
    {
        // All arguments pass unchanged to the chart viewer's meter.
        super(width, height, min, max, step);
    }
}
