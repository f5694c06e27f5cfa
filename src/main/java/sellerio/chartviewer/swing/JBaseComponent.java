package sellerio.chartviewer.swing;

import sellerio.common.swing.CanvasAction;

/**
 * The chart viewer's name for the common drawn action component.
 */
public class JBaseComponent extends CanvasAction
{
}
