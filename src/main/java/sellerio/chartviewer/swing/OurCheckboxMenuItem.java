/*
 * JCheckBoxMenuItem built from a label, with no added behavior.
 */
package sellerio.chartviewer.swing;

import javax.swing.JCheckBoxMenuItem;

public class OurCheckboxMenuItem extends JCheckBoxMenuItem
{
	public OurCheckboxMenuItem( String label)
	{
		super( label);
	}
}
