/*
 * JApplet whose add methods and setBorderLayout act on the content pane, so components can be
 * added as on a plain applet.
 */
package sellerio.chartviewer.swing;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JApplet;

public class OurApplet extends JApplet
{
	public void setBorderLayout()
	{
		getContentPane().setLayout( new BorderLayout());
	}
	
	public Component add( Component component)
	{
		return getContentPane().add(component);
	}
	
	public Component add( String arg, Component component)
	{
		return getContentPane().add(arg, component);
	}
}
