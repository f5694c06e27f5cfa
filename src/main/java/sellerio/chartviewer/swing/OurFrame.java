/*
 * JFrame built from a title that passes add calls to its content pane. setBorder puts a titled
 * border on the pane and throws if the pane is not a JPanel.
 */
package sellerio.chartviewer.swing;

import java.awt.Component;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class OurFrame extends JFrame
{
	public OurFrame( String title)
	{
		super(title);
	}
	
	public Component add( Component component)
	{
		return getContentPane().add(component);
	}
	
	public Component add( String arg, Component component)
	{
		return getContentPane().add(arg, component);
	}
	
	void setBorder( String label)
	{
		((JPanel)getContentPane()).setBorder(new TitledBorder(label));
	}
}
