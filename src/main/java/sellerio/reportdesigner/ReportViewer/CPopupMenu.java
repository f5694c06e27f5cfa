/*
 * AWT popup menu subclass that adds no fields or methods.
 */
package sellerio.reportdesigner.ReportViewer;

import java.awt.PopupMenu;

public class CPopupMenu extends PopupMenu
{
}
