/*
 * JComboBox with AWT Choice-style add, getItem and select methods; getItem casts the entry, so it
 * throws if the entry is not a String.
 */
package sellerio.chartviewer.swing;

import javax.swing.JComboBox;

public class OurChoice extends JComboBox
{
	public void add( String label)
	{
		addItem( label);
	}
	
	public String getItem( int index)
	{
		return (String) getItemAt( index);
	}
	
	public void select( int index)
	{
		setSelectedIndex( index);
	}
}
