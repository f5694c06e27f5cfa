/*
 * Lets the user pick full, long, medium or short styles for a LocaleDateTimeFormat in a modal
 * dialog. The constructor reads the format's instance type once, builds only the date group, only
 * the time group or both, and preselects each group from the format's current styles. OK reads the
 * selected buttons back into style numbers and replaces the held format with a new date, time or
 * date-time instance. Cancel just closes, so getFormat then returns the format that was passed in.
 */
package sellerio.reportdesigner.designer;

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
import sellerio.reportdesigner.util.LocaleDateTimeFormat;

public class LocaleDateTimeDialog extends JDialog implements ActionListener {
   LocaleDateTimeFormat ldtf;
	/**
	 * Captured once at construction, so init and actionPerformed always agree on which groups
	 * exist; the radio buttons of a group that is not shown stay null, which is why every use of
	 * them is guarded by showDatePanel or showTimePanel.
	 */
	int instanceType;

	public LocaleDateTimeDialog(JFrame frame, String title, LocaleDateTimeFormat ldtf) {
		super(frame, title, true);
		init(ldtf);

		// Must run after init, because pack sizes the dialog from the components init added and
		// the centring uses that size.
		setPosition();
	}
	private void setPosition() {
		pack();
		setLocationRelativeTo(getParent());
	}

	private void init(LocaleDateTimeFormat ldtf) {
		this.ldtf = ldtf;
		this.instanceType = ldtf.getInstanceType();

		setBackground(Color.lightGray);

		JPanel plMain = new JPanel();
		plMain.setBorder(new TitledBorder(LanguageEncoder.getText("Format")));
		plMain.setLayout(new BorderLayout());
		if(showDatePanel())	{
			JPanel plLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			plLabel.add(new JLabel(LanguageEncoder.getText("Date")));

			JPanel plChoice = new JPanel(new FlowLayout(FlowLayout.LEFT));
			// Full is created selected and added to the group first, so the group always holds
			// exactly one selection and OK always finds one of the four styles when this panel is
			// shown.
			groupDate = new ButtonGroup();
			plChoice.add(chkFullDate  = new JRadioButton(LanguageEncoder.getText("Full"), true)); //$NON-NLS-1$
			plChoice.add(chkLongDate  = new JRadioButton(LanguageEncoder.getText("Long"), false)); //$NON-NLS-1$
			plChoice.add(chkMediumDate  = new JRadioButton(LanguageEncoder.getText("Medium"), false)); //$NON-NLS-1$
			plChoice.add(chkShortDate  = new JRadioButton(LanguageEncoder.getText("Short"), false)); //$NON-NLS-1$
			groupDate.add(chkFullDate);
			groupDate.add(chkLongDate);
			groupDate.add(chkMediumDate);
			groupDate.add(chkShortDate);

			JPanel plDate = new JPanel(new BorderLayout());
			plDate.add("North", plLabel); //$NON-NLS-1$
			plDate.add("South", plChoice); //$NON-NLS-1$
			
			plMain.add("North", plDate); //$NON-NLS-1$
		}
		if(showTimePanel())	{
			JPanel plLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			plLabel.add(new JLabel(LanguageEncoder.getText("Time")));

			JPanel plChoice = new JPanel(new FlowLayout(FlowLayout.LEFT));
			groupTime = new ButtonGroup();
			plChoice.add(chkFullTime  = new JRadioButton(LanguageEncoder.getText("Full"), true)); //$NON-NLS-1$
			plChoice.add(chkLongTime  = new JRadioButton(LanguageEncoder.getText("Long"), false)); //$NON-NLS-1$
			plChoice.add(chkMediumTime  = new JRadioButton(LanguageEncoder.getText("Medium"), false)); //$NON-NLS-1$
			plChoice.add(chkShortTime  = new JRadioButton(LanguageEncoder.getText("Short"), false)); //$NON-NLS-1$
			groupTime.add(chkFullTime);
			groupTime.add(chkLongTime);
			groupTime.add(chkMediumTime);
			groupTime.add(chkShortTime);

			JPanel plTime = new JPanel(new BorderLayout());
			plTime.add("North", plLabel); //$NON-NLS-1$
			plTime.add("South", plChoice); //$NON-NLS-1$
			plMain.add("South", plTime); //$NON-NLS-1$
		}

		JPanel plButton = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		btnOk       = new JButton(LanguageEncoder.getText("OK"));
		btnOk.addActionListener(this);
		btnCancel   = new JButton(LanguageEncoder.getText("Cancel"));
		btnCancel.addActionListener(this);
		plButton.add(btnOk);
		plButton.add(btnCancel);

		JPanel contentPane = (JPanel) getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.add("North", plMain); //$NON-NLS-1$
		contentPane.add("Center", plButton); //$NON-NLS-1$
		// styles: 0 = full, 1 = long, 2 = medium, 3 = short
		if(showDatePanel())	{
			int dateStyle = ldtf.getDateStyle();
			// A stored style outside 0 to 3 falls to the default branch and leaves Full selected
			// from construction, so OK would then store 0.
			switch(dateStyle)	{
			case 0  :
				chkFullDate.setSelected(true);
				break;
			case 1  :
				chkLongDate.setSelected(true);
				break;
			case 2  :
				chkMediumDate.setSelected(true);
				break;
			case 3  :
				chkShortDate.setSelected(true);
				break;
			default  : //do nothing
				break;
			}
		}

		if(showTimePanel())	{
			int timeStyle = ldtf.getTimeStyle();
			switch(timeStyle)	{
			case 0  :
				chkFullTime.setSelected(true);
				break;
			case 1  :
				chkLongTime.setSelected(true);
				break;
			case 2  :
				chkMediumTime.setSelected(true);
				break;
			case 3  :
				chkShortTime.setSelected(true);
				break;
			default  : //do nothing
				break;
			}
		}
	} //create dialog

	public void actionPerformed(ActionEvent e) {
		if(e.getSource() == btnOk)	{
			// -1 survives only for a group that is not shown, and the branch below then calls the
			// factory that takes just the shown style.
			int dateStyle = -1;
			int timeStyle = -1;
			if(showDatePanel())	{
				if(chkFullDate.isSelected())
					dateStyle = 0;
				else if(chkLongDate.isSelected())
					dateStyle = 1;
				else if(chkMediumDate.isSelected())
					dateStyle = 2;
				else if(chkShortDate.isSelected())
					dateStyle = 3;
			}
			if(showTimePanel())	{
				if(chkFullTime.isSelected())
					timeStyle = 0;
				else if(chkLongTime.isSelected())
					timeStyle = 1;
				else if(chkMediumTime.isSelected())
					timeStyle = 2;
				else if(chkShortTime.isSelected())
					timeStyle = 3;
			}

			// For example a DATETIME format with Medium date and Short time selected becomes
			// getDateTimeInstance(2, 3). An instance type matching none of the three runs no
			// branch and keeps the original format.
			if(showDatePanel() && showTimePanel())	{
				ldtf = LocaleDateTimeFormat.getDateTimeInstance(dateStyle, timeStyle);
			} else if(showDatePanel())	{
				ldtf = LocaleDateTimeFormat.getDateInstance(dateStyle);
			} else if(showTimePanel())	{
				ldtf = LocaleDateTimeFormat.getTimeInstance(timeStyle);
			}
		} //end of OK pushed
		// Reached by both OK and Cancel, which returns control to the code that opened this modal
		// dialog.
		dispose();
	}

	/**
	 * The new format after OK, otherwise the one given to the constructor.
	 */
	public LocaleDateTimeFormat getFormat() {
		return ldtf;
	}

	private boolean showDatePanel() {
		// True for DATE and DATETIME; showTimePanel is the matching test for TIME and DATETIME.
		return instanceType == LocaleDateTimeFormat.DATE || instanceType == LocaleDateTimeFormat.DATETIME;
	}

	private boolean showTimePanel() {
		return instanceType == LocaleDateTimeFormat.TIME || instanceType == LocaleDateTimeFormat.DATETIME;
	}


	//---------------------------------------------------------------------
	ButtonGroup groupDate; 
	ButtonGroup groupTime; 
	JRadioButton    chkFullDate;
	JRadioButton    chkLongDate;
	JRadioButton    chkMediumDate;
	JRadioButton    chkShortDate;
	JRadioButton    chkFullTime;
	JRadioButton    chkLongTime;
	JRadioButton    chkMediumTime;
	JRadioButton    chkShortTime;
	
	JButton     btnOk;
	JButton     btnCancel;
}
