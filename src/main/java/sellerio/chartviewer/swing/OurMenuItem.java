/*
 * JMenuItem built from a label, with no added behavior.
 */
package sellerio.chartviewer.swing;

import javax.swing.JMenuItem;

public class OurMenuItem extends JMenuItem
{
	public OurMenuItem( String label)
	{
		super(label);
	}
}
