package sellerio.chartviewer;

import java.awt.MenuItem;

/**
 * A menu item of the AWT chart viewer.
 */
public class OurMenuItem extends MenuItem
{
	/**
	 * Made without a shortcut; the label is the text shown for the item.
	 */
	public OurMenuItem(String label)
	{
		super(label);
	}
}
