package sellerio.chartviewer;

import java.awt.CheckboxMenuItem;

/**
 * A menu item of the AWT chart viewer that is checked or not.
 */
public class OurCheckboxMenuItem extends CheckboxMenuItem
{
	/**
	 * Starts unchecked; the AWT item keeps the state and flips it when chosen.
	 */
	public OurCheckboxMenuItem(String label)
	{
		super(label);
	}
}
