/*
 * Swing dialog that can wrap its content in a titled BorderPanel. setBorder adds that panel to the
 * dialog's center, and from then on both add overloads place components inside the panel instead
 * of the dialog itself. A null owner frame is replaced by a new Frame.
 */
package sellerio.common.paramquery;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;

import javax.swing.JDialog;

import sellerio.common.awt.BorderPanel;

public class OurDialog extends JDialog{

	BorderPanel borderPanel;
	
	public OurDialog(Frame frame, String title, boolean modal) {
		super(frame==null?new Frame():frame, title, modal);
	}

	public OurDialog(Dialog dialog, String title, boolean modal) {
		super(dialog, title, modal);
	}

	public Component add(Component comp) {
		if (borderPanel == null)
			return super.add(comp);
		else
			return borderPanel.add(comp);
	}

	public Component add(String constraint, Component comp) {
		if (borderPanel == null)
			return super.add(constraint, comp);
		else
			return borderPanel.add(constraint, comp);
	}

	public void setBorder(String title) {
		borderPanel = new BorderPanel(title);

		borderPanel.setLayout(new BorderLayout());
		super.add("Center", borderPanel);
	}
	


}
