/*
 * JButton created with a text label; it adds nothing else.
 */
package sellerio.chartviewer.swing;

import javax.swing.JButton;

public class OurButton extends JButton
{
	public OurButton( String label)
	{
		super(label);
	}
}
