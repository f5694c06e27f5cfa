/*
 * JCheckBox with AWT-style getState and setState, which read and set the Swing selected flag.
 */
package sellerio.chartviewer.swing;

import javax.swing.JCheckBox;

public class OurCheckbox extends JCheckBox
{
	public OurCheckbox( String label)
	{
		super( label);
	}
	
	public OurCheckbox( String label, boolean state)
	{
		super( label, state);
	}
	
	public boolean getState()
	{
		return isSelected();
	}
	
	public void setState( boolean state)
	{
		setSelected( state);
	}
}
