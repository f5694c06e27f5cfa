package sellerio.chartviewer;

/**
 * The chart viewer's name for the common action panel.
 */
public class PanelAction extends sellerio.common.swing.PanelAction
{
}
