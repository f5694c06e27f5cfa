/*
 * JMenu built from a label, with no added behavior.
 */
package sellerio.chartviewer.swing;

import javax.swing.JMenu;

public class OurMenu extends JMenu
{
	public OurMenu( String label)
	{
		super(label);
	}
}
