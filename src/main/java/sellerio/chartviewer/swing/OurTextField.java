/*
 * JTextField built from a column count, or from initial text and a column count.
 */
package sellerio.chartviewer.swing;

import javax.swing.JTextField;

public class OurTextField extends JTextField
{
	public OurTextField( int columns)
	{
		super( columns);
	}
	
	public OurTextField( String label, int length)
	{
		super( label, length);
	}
}
