package sellerio.common.swing;

/**
 * Five-button navigation pad of the chart designer; the chart viewer's pad does the work.
 */
public class NavigatePanel extends sellerio.chartviewer.swing.NavigatePanel
{
    /**
     * width and height are passed on unchanged.
     */
    public NavigatePanel(int width, int height)
    {
        super(width, height);
    }
}
