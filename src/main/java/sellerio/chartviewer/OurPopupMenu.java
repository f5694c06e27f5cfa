package sellerio.chartviewer;

import java.awt.Component;
import java.awt.PopupMenu;

/**
 * The popup menu of the AWT chart viewer. It remembers whether it was shown, so that the viewer
 * leaves its hover hints alone while the menu is up.
 */
public class OurPopupMenu extends PopupMenu
{
	private boolean visible;

	public void show(Component origin, int x, int y)
	{
		visible = true;
		super.show(origin, x, y);
	}

	public boolean isVisible()
	{
		return visible;
	}

	public void setVisible(boolean b)
	{
		visible = b;
	}
}
