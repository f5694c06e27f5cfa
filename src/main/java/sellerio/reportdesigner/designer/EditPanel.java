/*
 * Single-row panel that shows a caption label, padded to a common width, next to a read-only text
 * field that takes up nearly all the extra width.
 */
package sellerio.reportdesigner.designer;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import sellerio.common.util.internal.LanguageEncoder;

public class EditPanel extends JPanel {

	JTextField textField;
	JLabel label;
	GridBagLayout gridBag;
	GridBagConstraints gbc;
	
	public EditPanel (){ 
		this.label = new JLabel("");
		setLabel( LanguageEncoder.getText("Report Designer"));
		this.textField = new JTextField("");
		this.textField.setEditable(false);
		
		gridBag = new GridBagLayout();
		setLayout( gridBag );
		gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1;
		gbc.weighty = 1;
		
		addComponent(this.label, 0, 0, 1, 1); // row, col, width, height
		// A weight of 1000 against the label's 1 gives almost all extra horizontal space to the
		// text field.
		gbc.weightx = 1000;
		gbc.weighty = 1;
		addComponent(this.textField, 0, 1, 3, 1);
	}
	
	private void addComponent(Component c, int row, int col, int w, int h){
		gbc.gridx = col;
		gbc.gridy = row;
		gbc.gridwidth = w;
		gbc.gridheight = h;

		gridBag.setConstraints(c, gbc);
		this.add(c);
	}
	
	public void setField(String text){
		// Newlines become spaces so multi-line text fits the one-line field; null leaves the field
		// unchanged.
		if (text != null) textField.setText(text.replace('\n',' '));
	}

	public void setLabel(String text){
		if (text == null) return;
		// Pads with spaces to 30 characters; "Report Designer" (15 characters) gets 15 spaces,
		// then " : " is appended.
		for( int i = text.length(); i < 30; i++ ) {
			text = text+" ";
		}
		label.setText( text+" : ");
	}

	
}
