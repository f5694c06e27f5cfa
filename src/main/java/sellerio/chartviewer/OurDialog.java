/*
 * AWT dialog that can wrap its content in a labelled BorderPanel; after setBorder, both add
 * methods put components into that panel.
 */
package sellerio.chartviewer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;

import sellerio.awt.BorderPanel;

public class OurDialog extends Dialog
{
	BorderPanel borderPanel;
	
	/**
	 * A null owner is replaced by a new Frame; any other object must be a Frame for the cast to
	 * succeed.
	 */
	public OurDialog(Object frame, String label, boolean modal)
	{
		super(
			(frame == null) ? new Frame() : 
			(Frame)frame,	label, modal);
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
	
	void setBorder(String label)
	{
		borderPanel = new BorderPanel(label);
		borderPanel.setLayout(new BorderLayout());
		super.add("Center", borderPanel);
		
	}
}
