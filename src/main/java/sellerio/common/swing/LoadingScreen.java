/*
 * Builds an undecorated window owned by the given frame, showing the supplied component in a
 * 2-pixel black border on a pale background. The window is sized 420 by 280 pixels and centred on
 * its owner.
 */
package sellerio.common.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.border.LineBorder;

public class LoadingScreen extends JWindow {
	
	private JLabel label;

	public LoadingScreen(JFrame frame, Component component) {
		super(frame);
		setSize(420, 280);
		JPanel content = (JPanel)getContentPane();
		JPanel bord = new JPanel(new BorderLayout());
		bord.setBorder(new LineBorder(Color.black, 2));
		bord.setBackground(new Color(253, 251, 236));
		bord.add("Center", component);
		label = new JLabel();
		content.add("Center", bord);
		
		// Centring happens after setSize, because the position depends on the window's size.
		setLocationRelativeTo(getParent());
	}
	
	public void setText(String text) {
		label.setText(text);
	} 

}
