package sellerio.chart.designer;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;

import sellerio.common.swing.BorderPanel;
import sellerio.common.swing.QbDialog;
import sellerio.common.util.internal.LanguageEncoder;

/**
 * Modal dialog that asks whether a WMF export should draw a border.
 */
public class WMFBorderDialog extends QbDialog {
	/** Check box "Draw Border" */
	JCheckBox borderBox;
	/** Button "OK"*/
	JButton okButton;
	/** Button "Cancel"*/
	JButton cancelButton;
	/** Chosen border option; stays null when the dialog is cancelled. */
	Boolean value = null;


	/**
	 * Constructor for WMFBorderDialog.
	 * @param frame
	 */
	public WMFBorderDialog(JFrame frame) {
		super(frame, LanguageEncoder.getText("WMF Options"), true);
		initdialog();
	}

	/**
	 * Initialize this dialog.
	 */
	private void initdialog() {
		setBackground(Color.lightGray);
		JPanel mainPanel = new BorderPanel(LanguageEncoder.getText("Draw Options"));
		// Draw Border is checked by default.
		borderBox = new JCheckBox(LanguageEncoder.getText("Draw Border"), true);
		mainPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		mainPanel.add(borderBox);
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

	/**
	 * Return the chosen border option.
	 *
	 * @return Boolean, or null if cancelled
	 */
	Boolean getValue() {
		return (value);
	}

	/**
	 * Handle the "OK" and "Cancel" ActionEvent.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == okButton) {
			// Value is set only on OK; Cancel and every other source leave it null.
			value = borderBox.isSelected();
			setVisible(false);
			dispose();
		} else {
			setVisible(false);
			dispose();
		}
	}
}
