package sellerio.reportdesigner.designer;

/**
 * The report designer's name for the common action panel.
 */
public class PanelAction extends sellerio.common.swing.PanelAction
{
}
