package sellerio.chartviewer;

import java.awt.Component;
import java.awt.PopupMenu;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * The popup menu of the AWT chart viewer. It remembers whether it was shown, so that the viewer
 * leaves its hover hints alone while the menu is up.
 */
public class OurPopupMenu extends PopupMenu
{
	private boolean visible;

	/**
	 * Each show adds one listener pair that removes itself on its first event, so the flag stays
	 * true until the pointer comes back to the origin.
	 */
	public void show(Component origin, int x, int y)
	{
		visible = true;
		super.show(origin, x, y);
		// The menu holds the pointer while it is up, so the origin's next entered or moved event
		// comes when it has ended (Escape, an item or a click elsewhere): it clears the flag.
		MouseAdapter ended = new MouseAdapter() {
			public void mouseEntered(MouseEvent e) {
				mouseMoved(e);
			}

			public void mouseMoved(MouseEvent e) {
				visible = false;
				origin.removeMouseListener(this);
				origin.removeMouseMotionListener(this);
			}
		};
		origin.addMouseListener(ended);
		origin.addMouseMotionListener(ended);
	}

	/**
	 * Reports the flag, not whether AWT has the menu on screen.
	 */
	public boolean isVisible()
	{
		return visible;
	}

	/**
	 * Only sets the flag; it neither shows nor hides the menu.
	 */
	public void setVisible(boolean b)
	{
		visible = b;
	}
}
