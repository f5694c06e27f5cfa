/*
 * Frame whose add methods go to a labelled BorderPanel once setBorder has placed one in the
 * centre; before that, components are added to the frame directly.
 */
package sellerio.chartviewer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;

import sellerio.awt.BorderPanel;

public class OurFrame extends Frame
{
	BorderPanel borderPanel;
	
	public OurFrame(String title)
	{
		super(title);
	}
	
	public Component add(Component component)
	{
		if(borderPanel == null)
			return super.add(component);
		else
			return borderPanel.add(component);
	}
	
	public Component add(String arg,Component component)
	{
		if(borderPanel == null)
			return super.add(arg,component);
		else
			return borderPanel.add(arg,component);
	}
	
	/**
	 * Components added before this call stay on the frame itself.
	 */
	void setBorder(String label)
	{
		borderPanel = new BorderPanel(label);
		borderPanel.setLayout(new BorderLayout());
		super.add("Center", borderPanel);
		
	}
}
