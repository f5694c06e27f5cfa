package sellerio.chartviewer;

import java.awt.Menu;

/**
 * A menu of the AWT chart viewer's popup menu.
 */
public class OurMenu extends Menu
{
	/**
	 * Not a tear-off menu; the label is the name shown in the parent menu.
	 */
	public OurMenu(String label)
	{
		super(label);
	}
}
