/*
 * Asks the user for a PNG compression level with three radio buttons and stores the choice as a
 * code that the caller reads through getValue once the dialog closes. OK maps Maximum to 2, None
 * to 3 and Default to 0.
 */
package sellerio.chart.designer;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import sellerio.common.swing.BorderPanel;
import sellerio.common.swing.QbDialog;
import sellerio.common.util.internal.LanguageEncoder;

public class PNGCompressionDialog extends QbDialog {
	JRadioButton defaultBox, maxBox, noneBox;
	JButton okButton, cancelButton;
	/**
	 * -1 means no choice was confirmed; it stays so after Cancel or when the window is closed
	 * without OK.
	 */
	int value = -1;

	public PNGCompressionDialog(JFrame frame) {
		super(frame, LanguageEncoder.getText("PNG Compression"), true);
		initdialog();
	}

	private void initdialog() {
		setBackground(Color.lightGray);

		JPanel mainPanel = new BorderPanel(LanguageEncoder.getText("Set PNG Compression"));

		defaultBox = new JRadioButton(LanguageEncoder.getText("Default"), true);
		maxBox = new JRadioButton(LanguageEncoder.getText("Maximum"), false);
		noneBox = new JRadioButton(LanguageEncoder.getText("None"), false);

		// set up the radio button group
		ButtonGroup cg = new ButtonGroup();
		// The group makes the three buttons mutually exclusive, so exactly one code applies on OK.
		cg.add(defaultBox);
		cg.add(maxBox);
		cg.add(noneBox);

		mainPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		mainPanel.add(defaultBox);
		mainPanel.add(maxBox);
		mainPanel.add(noneBox);

		// set up the OK and Cancel buttons
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		okButton = new JButton(LanguageEncoder.getText("OK"));
		okButton.addActionListener(this);
		buttonPanel.add(okButton);
		cancelButton = new JButton(LanguageEncoder.getText("Cancel"));
		cancelButton.addActionListener(this);
		buttonPanel.add(cancelButton);

		JPanel cop = (JPanel) getContentPane();
		cop.add("North", mainPanel);
		cop.add("South", buttonPanel);

		pack();
		setSize(getPreferredSize());
	}

	int getValue() {
		return value;
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == okButton) {
			if (maxBox.isSelected())
				value = 2;
			else if (noneBox.isSelected())
				value = 3;
			else
				value = 0;	// default

			setVisible(false);
			dispose();
		} else {
			// Any other source, including Cancel, closes the dialog without setting value.
			setVisible(false);
			dispose();
		}
	}
}
