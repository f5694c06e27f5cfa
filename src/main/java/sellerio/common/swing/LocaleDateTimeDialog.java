/*
 * Modal dialog for choosing the date and/or time style of a LocaleDateTimeFormat. The constructor
 * reads the format's instance type, builds a radio group for dates, times or both, and preselects
 * the buttons from the format's current styles, where 0 means full and 3 means short. The
 * constructor does not show the dialog: the caller shows it, waits for it to close, then calls
 * getFormat. OK replaces the format with a new factory instance built from the chosen styles;
 * Cancel leaves the original in place.
 */
package sellerio.common.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

import sellerio.common.util.internal.LanguageEncoder;
import sellerio.util.LocaleDateTimeFormat;

public class LocaleDateTimeDialog extends JDialog implements ActionListener {

	/**
	 * Starts as the format passed in and is replaced only when OK is pressed.
	 */
	LocaleDateTimeFormat ldtf;
	/**
	 * Cached once in init, so the show methods give the same answer when the panels are built and
	 * when they are read.
	 */
	int instanceType;

	ButtonGroup groupDate, groupTime;
	/**
	 * The button groups stay null when their panel is hidden, which is why every access is guarded
	 * by showDatePanel or showTimePanel.
	 */
	JRadioButton chkFullDate, chkLongDate, chkMediumDate, chkShortDate;
	JRadioButton chkFullTime, chkLongTime, chkMediumTime, chkShortTime;
	JButton btnOk, btnCancel;

	public LocaleDateTimeDialog(JFrame frame,
	                            String title,
	                            LocaleDateTimeFormat ldtf) {
		super(frame, title, true);
		init(ldtf);
		setPosition();
	}

	void setPosition() {
		// pack must come first, because centring uses the dialog's packed size.
		pack();
		setLocationRelativeTo(getParent());
	}

	private void init(LocaleDateTimeFormat ldtf) {
		this.ldtf = ldtf;
		// ldtf must not be null, since its type is read here straight away.
		instanceType = ldtf.getInstanceType();
		setBackground(Color.lightGray);
		JPanel plMain = new JPanel();
		plMain.setBorder(new TitledBorder(LanguageEncoder.getText("Format")));
		plMain.setLayout(new BorderLayout());

		if (showDatePanel() == true) {
			JPanel plLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			plLabel.add(new JLabel(LanguageEncoder.getText("Date")));
			JPanel plChoice = new JPanel(new FlowLayout(FlowLayout.LEFT));
			groupDate = new ButtonGroup();
			plChoice.add(chkFullDate = new JRadioButton(LanguageEncoder.getText("Full"), true));
			plChoice.add(chkLongDate = new JRadioButton(LanguageEncoder.getText("Long"), false));
			plChoice.add(chkMediumDate = new JRadioButton(LanguageEncoder.getText("Medium"), false));
			plChoice.add(chkShortDate = new JRadioButton(LanguageEncoder.getText("Short"), false));
			groupDate.add(chkFullDate);
			groupDate.add(chkLongDate);
			groupDate.add(chkMediumDate);
			groupDate.add(chkShortDate);
			JPanel plDate = new JPanel(new BorderLayout());
			plDate.add("North", plLabel);
			plDate.add("South", plChoice);
			// Dates go to the top of the panel and times to the bottom, so a date-time format
			// shows both groups.
			plMain.add("North", plDate);
		}

		if (showTimePanel() == true) {
			JPanel plLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			plLabel.add(new JLabel(LanguageEncoder.getText("Time")));
			JPanel plChoice = new JPanel(new FlowLayout(FlowLayout.LEFT));
			groupTime = new ButtonGroup();
			plChoice.add(chkFullTime = new JRadioButton(LanguageEncoder.getText("Full"), true));
			plChoice.add(chkLongTime = new JRadioButton(LanguageEncoder.getText("Long"), false));
			plChoice.add(chkMediumTime = new JRadioButton(LanguageEncoder.getText("Medium"), false));
			plChoice.add(chkShortTime = new JRadioButton(LanguageEncoder.getText("Short"), false));
			groupTime.add(chkFullTime);
			groupTime.add(chkLongTime);
			groupTime.add(chkMediumTime);
			groupTime.add(chkShortTime);
			JPanel plTime = new JPanel(new BorderLayout());
			plTime.add("North", plLabel);
			plTime.add("South", plChoice);
			plMain.add("South", plTime);
		}

		JPanel plButton = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		btnOk = new JButton(LanguageEncoder.getText("OK"));
		btnOk.addActionListener(this);
		btnCancel = new JButton(LanguageEncoder.getText("Cancel"));
		btnCancel.addActionListener(this);

		plButton.add(btnOk);
		plButton.add(btnCancel);

		JPanel contentPane = (JPanel)getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.add("North", plMain);
		contentPane.add("Center", plButton);

		// Styles: 0 full, 1 long, 2 medium, 3 short
		if (showDatePanel()) {
			int dateStyle = ldtf.getDateStyle();
			switch (dateStyle) {
				case 0: {
					chkFullDate.setSelected(true);
					break;
				}
				case 1: {
					chkLongDate.setSelected(true);
					break;
				}
				case 2: {
					chkMediumDate.setSelected(true);
					break;
				}
				case 3: {
					chkShortDate.setSelected(true);
					break;
				}
				// An unknown style code leaves "Full", the button checked when the group was
				// built, selected.
				default: {
					//Nothing to do.
				}
			}
		}

		if (showTimePanel()) {
			int timeStyle = ldtf.getTimeStyle();
			switch (timeStyle) {
				case 0: {
					chkFullTime.setSelected(true);
					break;
				}
				case 1: {
					chkLongTime.setSelected(true);
					break;
				}
				case 2: {
					chkMediumTime.setSelected(true);
					break;
				}
				case 3: {
					chkShortTime.setSelected(true);
					break;
				}
				default: {
					//Nothing to do.
				}
			}
		}

	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == btnOk) {
			// A style stays -1 only if its panel is hidden, and then it is not passed to a
			// factory.
			int dateStyle = -1;
			int timeStyle = -1;
			if (showDatePanel()) {
				if (chkFullDate.isSelected()) {
					dateStyle = 0;
				} else if (chkLongDate.isSelected()) {
					dateStyle = 1;
				} else if (chkMediumDate.isSelected()) {
					dateStyle = 2;
				} else if (chkShortDate.isSelected()) {
					dateStyle = 3;
				}
			}

			if (showTimePanel()) {
				if (chkFullTime.isSelected()) {
					timeStyle = 0;
				} else if (chkLongTime.isSelected()) {
					timeStyle = 1;
				} else if (chkMediumTime.isSelected()) {
					timeStyle = 2;
				} else if (chkShortTime.isSelected()) {
					timeStyle = 3;
				}
			}

			// The factory is chosen by which panels exist; for a DATETIME format with Long and
			// Short checked, this calls getDateTimeInstance(1, 3).
			if (showDatePanel() && showTimePanel()) {
				ldtf = LocaleDateTimeFormat.getDateTimeInstance(dateStyle, timeStyle);
			} else if (showDatePanel()) {
				ldtf = LocaleDateTimeFormat.getDateInstance(dateStyle);
			} else if (showTimePanel()) {
				ldtf = LocaleDateTimeFormat.getTimeInstance(timeStyle);
			}
		}
		// Both buttons close the dialog; only OK has changed ldtf by this point.
		dispose();
	}

	public LocaleDateTimeFormat getFormat() {
		return ldtf;
	}

	private boolean showDatePanel() {
		if (instanceType == LocaleDateTimeFormat.DATE
		    || instanceType == LocaleDateTimeFormat.DATETIME) {
			return true;
		} else {
			return false;
		}
	}

	private boolean showTimePanel() {
		if (instanceType == LocaleDateTimeFormat.TIME
		    || instanceType == LocaleDateTimeFormat.DATETIME) {
			return true;
		} else {
			return false;
		}
	}
}
