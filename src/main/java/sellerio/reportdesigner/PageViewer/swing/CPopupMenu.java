package sellerio.reportdesigner.PageViewer.swing;

import sellerio.chartviewer.swing.OurPopupMenu;

/**
 * Popup menu of the Swing page viewer, with an AWT-style item count.
 */
public class CPopupMenu extends OurPopupMenu
{
}
