/*
 * Shows a modal dialog where the user picks saved or live data for the report preview and,
 * optionally, a limit on the displayed row. It starts from the values held by reportMain and
 * leaves the outcome in displayRow, isUseLiveData and isCancel, which the caller reads after the
 * dialog closes. Item listeners keep the controls consistent: the limit checkbox follows the
 * live-data choice and the source type, and the number field follows the checkbox. On OK the typed
 * number is checked, and a value of -1 stands for no limit.
 */
package sellerio.reportdesigner.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;

public class PreviewDataOptionDialog extends JDialog implements ActionListener, ItemListener{
	private static final Logger LOGGER=Logger.getLogger(PreviewDataOptionDialog.class.getName());
	JButton okButton;
	JButton cancelButton;
	JRadioButton useBackupData;
	JRadioButton useLiveData;
	JCheckBox displayRowCheck;
	JTextField indexField;
	ReportMain reportMain;

	/**
	 * Current display row
	 */
	int displayRow;
	/**
	 * The live-data choice that was last committed; it changes only when OK succeeds.
	 */
	boolean isUseLiveData;
	/**
	 * Stays true unless OK is accepted, so closing by any other path counts as a cancel.
	 */
	boolean isCancel;

	public PreviewDataOptionDialog(ReportMain reportMain) {
		// The last argument makes the dialog modal, so setVisible(true) blocks the caller until
		// actionPerformed hides it.
		super(reportMain, LanguageEncoder.getText("Preview Data Options ..."), true);
		this.reportMain = reportMain;
		init();
		setPosition();
	}

	private void setPosition() {
		pack();
		setLocationRelativeTo(getParent());
	}

	private void init() {
		setBackground(Color.lightGray);
		displayRow = reportMain.getDisplayRow();
		isUseLiveData = reportMain.useLiveData;
		isCancel = true;

		JPanel p1 = new JPanel();
		p1.setBorder(new TitledBorder(LanguageEncoder.getText("Set Preview data options")));
		p1.setLayout(new BorderLayout());
		JPanel optionPanel = new JPanel();
		optionPanel.setLayout(new GridLayout(2, 1, 5, 5));
		useBackupData = new JRadioButton(LanguageEncoder.getText("Use Saved Data"), !isUseLiveData);
		optionPanel.add(useBackupData);
		useLiveData = new JRadioButton(LanguageEncoder.getText("Use Live Data"), isUseLiveData);
		optionPanel.add(useLiveData);
		ButtonGroup group = new ButtonGroup();
		group.add(useBackupData);
		group.add(useLiveData);
		p1.add(optionPanel, BorderLayout.NORTH);

		JPanel indexPanel = new JPanel();
		indexPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		boolean check = displayRow >= 0;

		indexPanel.add(new JLabel(" "));
		indexPanel.add(displayRowCheck = new JCheckBox(LanguageEncoder.getText("Limit Preview display row"), check));
		// The field shows the stored number even when no limit is set, for example "-1".
		indexPanel.add(indexField = new JTextField(displayRow + "", 5));
		p1.add(indexPanel, BorderLayout.SOUTH);

		JPanel p2 = new JPanel();
		p2.setLayout(new FlowLayout(FlowLayout.RIGHT));
		okButton = new JButton(LanguageEncoder.getText("OK"));
		okButton.addActionListener(this);
		cancelButton = new JButton(LanguageEncoder.getText("Cancel"));
		cancelButton.addActionListener(this);
		p2.add(okButton);
		p2.add(cancelButton);
		// Only the live radio button needs a listener: selecting "Use Saved Data" makes the
		// ButtonGroup deselect useLiveData, which fires its own item event.
		useLiveData.addItemListener(this);
		displayRowCheck.addItemListener(this);
		setDisplayRowCheckEnabled();
		setDisplayRowEnabled();
		JPanel contentPane = (JPanel) getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.add(BorderLayout.CENTER, p1);
		contentPane.add(BorderLayout.SOUTH, p2);
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		if (e.getSource() == useLiveData) {
			setDisplayRowCheckEnabled();
		} else if (e.getSource() == displayRowCheck) {
			setDisplayRowEnabled();
		}
	}

	private void setDisplayRowCheckEnabled() {
		// the row limit is only offered for this data source type, and only with live data
		if(reportMain.report.sourceData==1){
				displayRowCheck.setEnabled(useLiveData.isSelected());
		} else {
			displayRowCheck.setEnabled(false);
		}
		// The field's state depends on whether the checkbox is enabled, so it is recomputed
		// whenever the checkbox changes.
		setDisplayRowEnabled();
	}


	private void setDisplayRowEnabled() {
		// A ticked but disabled checkbox still leaves the field disabled, for example after
		// switching to saved data.
		indexField.setEnabled(displayRowCheck.isSelected() && displayRowCheck.isEnabled());
	}

	int getDisplayRow() {
		return displayRow;
	}

	public void actionPerformed(ActionEvent e) {
		// Reset first, so Cancel closes with isCancel true and only a completed OK clears it.
		isCancel = true;
		if (e.getSource() == okButton) {
			boolean liveData = useLiveData.isSelected();
			if (liveData && displayRowCheck.isSelected()) {
				try {
					// parseInt takes any integer, so "50" stores 50 and a warning follows, while
					// "abc" lands in the catch below.
					int tmpIndex = Integer.parseInt(indexField.getText());
					displayRow = tmpIndex;
					new JMessageDialog(this, LanguageEncoder.getText("Warning"),
						LanguageEncoder.getText("Enabling this feature may affect report accuracy in preview window"));
				} catch (NumberFormatException ex) {
					LOGGER.log(Level.FINEST, "Display row: Invalid number", ex);
					new JMessageDialog(this, LanguageEncoder.getText("Error"),
						LanguageEncoder.getText("Display Row: Integer Only!"));
					// Returning early keeps the dialog open after a bad number so the user can
					// correct it, and isCancel stays true.
					return;
				}
			} else
				displayRow = -1;
			isCancel = false;
			isUseLiveData = liveData;
			// A committed change to the options turns on the designer's undo menu item.
			reportMain.menuBar.setUndoEnabled(true);
		}
		
		// The dialog is hidden and then released, which lets the modal setVisible call return to
		// the caller.
		setVisible(false);
		dispose();
	}

}
