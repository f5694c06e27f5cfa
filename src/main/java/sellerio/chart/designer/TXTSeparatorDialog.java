package sellerio.chart.designer;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import sellerio.chart.ColData;
import sellerio.common.swing.BorderPanel;
import sellerio.common.swing.QbDialog;
import sellerio.common.util.internal.LanguageEncoder;

/**
 * Modal dialog that asks which separator a text data export puts between the fields: a space, a
 * comma or a semicolon (the separators of ColData).
 */
public class TXTSeparatorDialog extends QbDialog {
	private JRadioButton spaceButton, commaButton, semicolonButton;
	private JButton okButton, cancelButton;
	/** The chosen separator; stays -1 when the dialog is cancelled. */
	private int value = -1;

	public TXTSeparatorDialog(JFrame frame) {
		super(frame, LanguageEncoder.getText("Text Options"), true);
		setBackground(Color.lightGray);
		JPanel mainPanel = new BorderPanel(LanguageEncoder.getText("Separator"));
		mainPanel.setLayout(new GridLayout(0, 1));
		ButtonGroup group = new ButtonGroup();
		spaceButton = new JRadioButton(LanguageEncoder.getText("Space"));
		// Comma is preselected and is also the fallback in actionPerformed, so OK always yields
		// one of the three separators.
		commaButton = new JRadioButton(LanguageEncoder.getText("Comma"), true);
		semicolonButton = new JRadioButton(LanguageEncoder.getText("Semicolon"));
		for (JRadioButton button : new JRadioButton[] {spaceButton, commaButton, semicolonButton}) {
			group.add(button);
			mainPanel.add(button);
		}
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
		setLocationRelativeTo(frame);
	}

	/**
	 * The chosen separator (ColData.SPACE, COMMA or SEMICOLON), or -1 if cancelled.
	 */
	int getValue() {
		return value;
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == okButton) {
			// Only OK sets the value; Cancel or closing the window leaves -1.
			value = spaceButton.isSelected() ? ColData.SPACE
					: semicolonButton.isSelected() ? ColData.SEMICOLON : ColData.COMMA;
		}
		setVisible(false);
		dispose();
	}
}
