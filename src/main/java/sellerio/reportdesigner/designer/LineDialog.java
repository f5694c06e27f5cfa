/*
 * Modal dialog that edits the line style of one report element through an embedded StyleChooser
 * panel. Apply asks the chooser to write its style and sets isModified, which callers read once
 * the dialog closes. Cancel only disposes the dialog.
 */
package sellerio.reportdesigner.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import sellerio.common.util.internal.LanguageEncoder;
import sellerio.reportdesigner.ReportElements.ReportElement;

public class LineDialog extends JDialog 
	implements ActionListener {

	JButton okButton, cancelButton;
	ReportElement elt;
	ReportMain reportMain;
	JTextField widthField, heightField, xField, yField;
	/**
	 * Set only by Apply; stays false after Cancel or closing the window.
	 */
	boolean isModified = false;
	StyleChooser styleChooser;

	public LineDialog(ReportMain reportMain, ReportElement elt) {
		super(reportMain, LanguageEncoder.getText("Lines ..."), true);
		this.reportMain = reportMain;
		this.elt = elt;
		init();
		setPosition();
	}

	private void setPosition() {
		pack();
		setLocationRelativeTo(getParent());		
	}

	private void init() {
		setBackground(Color.lightGray);

		JPanel p1 = new JPanel();
		p1.setBorder(new TitledBorder(LanguageEncoder.getText("Line Style ...")));
		p1.setLayout(new BorderLayout());

		JPanel labelPanel = new JPanel();
		labelPanel.setLayout(new GridLayout(0, 1));
		labelPanel.add(new JLabel(LanguageEncoder.getText("Line Style")));

		// StyleChooser is both the style editor and the panel shown; its layout and border are
		// replaced here after construction.
		styleChooser =new StyleChooser(reportMain, elt);
		JPanel mainPanel = styleChooser;
		mainPanel.setLayout(new BorderLayout());
		mainPanel.setBorder(BorderFactory.createLoweredBevelBorder());

		p1.add("West", labelPanel);
		p1.add("Center", mainPanel);

		// Labelled Apply but handled as the OK button, so it also closes the dialog.
		okButton = new JButton(LanguageEncoder.getText("Apply"));
		okButton.addActionListener(this);
		cancelButton = new JButton(LanguageEncoder.getText("Cancel"));
		cancelButton.addActionListener(this);

		JPanel p2 = new JPanel();
		p2.add(okButton);
		p2.add(cancelButton);

		JPanel contentPane = (JPanel)getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.add("North", p1);
		contentPane.add("South", p2);
		pack();
	}

	boolean isModified() {
		return isModified;
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == okButton) {
			isModified = true;
			// setStyle is called only on Apply, after isModified is set.
			styleChooser.setStyle();
		}
		// Both buttons close and dispose the dialog.
		setVisible(false);
		dispose();
	}
}
