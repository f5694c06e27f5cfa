/*
 * JDialog that passes add calls to its content pane and can put a titled border on it. A null
 * owner is replaced by a new JFrame; any other owner is cast to JFrame, so other types throw
 * ClassCastException.
 */
package sellerio.chartviewer.swing;

import java.awt.Component;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class OurDialog extends JDialog
{
	public OurDialog( Object frame, String label, boolean modal)
	{
		super(( frame == null)? new JFrame() : (JFrame) frame, label, modal);
	}
	
	public Component add( Component component)
	{
		return getContentPane().add(component);
	}
	
	public Component add( String arg, Component component)
	{
		return getContentPane().add(arg, component);
	}
	
	/**
	 * Throws ClassCastException if the content pane is not a JPanel.
	 */
	void setBorder( String label)
	{
		((JPanel)getContentPane()).setBorder(new TitledBorder(label));
	}
}
