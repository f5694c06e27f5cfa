/*
 * Edits a LocaleNumericFormat in a modal dialog: a radio group picks number, currency or percent,
 * two check boxes set grouping and integer-only parsing, and four text fields hold the integer and
 * fraction digit limits. init keeps the format passed in and loads every control from its instance
 * type and its wrapped NumberFormat. On OK, actionPerformed builds a new instance of the chosen
 * type and copies the controls into it; if all four digit fields parse, that instance becomes the
 * held format and the dialog closes. A field that does not parse shows an error and keeps the
 * dialog open. Cancel closes without change.
 */
package sellerio.reportdesigner.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.reportdesigner.util.LocaleNumericFormat;

public class LocaleFixedPointDialog extends JDialog implements ActionListener {
   private static final Logger LOGGER =
    		Logger.getLogger(LocaleFixedPointDialog.class.getName());	

   /**
    * Starts as the caller's format and is replaced only by an OK whose digit fields all parse, so
    * after Cancel it is the same object that was passed in.
    */
   LocaleNumericFormat lnf;

	public LocaleFixedPointDialog(JFrame frame, String title, LocaleNumericFormat lnf) {
		super(frame, title, true);
		init(lnf);

		// pack must follow init so the dialog is sized to the controls init built.
		setPosition();
	}
	private void setPosition() {
		pack();
		setLocationRelativeTo(getParent());
	}

	private void init(LocaleNumericFormat lnf) {
		this.lnf = lnf;

		setBackground(Color.lightGray);

		JPanel plMain = new JPanel();
		plMain.setBorder(new TitledBorder(LanguageEncoder.getText("Format")));
		plMain.setLayout(new BorderLayout());

		//3 type radiobox
		JPanel panelTop = new JPanel(new FlowLayout(FlowLayout.LEFT));
		panelTop.add(new JLabel(LanguageEncoder.getText("Type:"))); //$NON-NLS-1$

		// Number is created selected, so the group always has one selected button and one of the
		// three OK branches always runs.
		group = new ButtonGroup();
		chkNumeric  = new JRadioButton(LanguageEncoder.getText("Number"), true); //$NON-NLS-1$
		panelTop.add(chkNumeric);
		group.add(chkNumeric);
		chkCurrency   = new JRadioButton(LanguageEncoder.getText("Currency"), false); //$NON-NLS-1$
		group.add(chkCurrency);
		panelTop.add(chkCurrency);
		chkPercent    = new JRadioButton(LanguageEncoder.getText("Percent"), false); //$NON-NLS-1$
		group.add(chkPercent);
		panelTop.add(chkPercent);
		plMain.add("North", panelTop); //$NON-NLS-1$

		//main panel
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new FlowLayout(FlowLayout.LEFT));

		JPanel panelLeft = new JPanel();
		// The three 4-row grids line up row by row, so each label in panelLeft sits beside its
		// field in panelCenter; panelRight pads its last two rows with empty labels to keep the
		// same row count.
		panelLeft.setLayout(new GridLayout(4, 1, 5, 5));

		JPanel panelCenter = new JPanel();
		panelCenter.setLayout(new GridLayout(4, 1, 5, 5));

	    JPanel panelRight = new JPanel();
		panelRight.setLayout(new GridLayout(4, 1, 5, 5));

		//panelRight: 2 checkboxes
		panelRight.add(chkIsGroupingUsed = new JCheckBox(LanguageEncoder.getText("Use Grouping"))); //$NON-NLS-1$
		panelRight.add(chkParseIntegerOnly   = new JCheckBox(LanguageEncoder.getText("Parse integer only"))); //$NON-NLS-1$
		panelRight.add(new JLabel(""));
		panelRight.add(new JLabel(""));

		//panelLeft: 4 labels
		panelLeft.add(new JLabel(LanguageEncoder.getText("Maximum integer digits"))); //$NON-NLS-1$
		panelCenter.add(spinMaximumIntegerDigits = new JTextField(2));
		panelLeft.add(new JLabel(LanguageEncoder.getText("Minimum integer digits"))); //$NON-NLS-1$
		panelCenter.add(spinMinimumIntegerDigits = new JTextField(2));
		panelLeft.add(new JLabel(LanguageEncoder.getText("Maximum fraction digits"))); //$NON-NLS-1$
		panelCenter.add(spinMaximumFractionDigits = new JTextField(2));
		panelLeft.add(new JLabel(LanguageEncoder.getText("Minimum fraction digits"))); //$NON-NLS-1$
		panelCenter.add(spinMinimumFractionDigits = new JTextField(2));

		mainPanel.add(panelLeft);
		mainPanel.add(panelCenter);
		mainPanel.add(panelRight);

		plMain.add("Center", mainPanel); //$NON-NLS-1$
		//end main panel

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

		// instance types: 0 = currency, 1 = number, 2 = percent
		int instanceType = lnf.getInstanceType();
		if(instanceType == 1)
			chkNumeric.setSelected(true);
		else if(instanceType == 0)
			chkCurrency.setSelected(true);
		else if(instanceType == 2)
			chkPercent.setSelected(true);
		else {
			// An unknown type is only logged; Number stays selected from construction, so OK would
			// turn such a format into a number format.
			LOGGER.warning("Invalid numeric format"); //$NON-NLS-1$
		}

        // Only reads the current settings into the controls; for example, a maximum of 2 fraction
        // digits puts "2" in that field.
        NumberFormat nf = lnf.getNumberFormat();
		chkIsGroupingUsed.setSelected(nf.isGroupingUsed());
		chkParseIntegerOnly.setSelected(nf.isParseIntegerOnly());
		spinMaximumFractionDigits.setText(nf.getMaximumFractionDigits() + ""); //$NON-NLS-1$
		spinMinimumFractionDigits.setText(nf.getMinimumFractionDigits() + ""); //$NON-NLS-1$
		spinMaximumIntegerDigits.setText(nf.getMaximumIntegerDigits() + ""); //$NON-NLS-1$
		spinMinimumIntegerDigits.setText(nf.getMinimumIntegerDigits() + ""); //$NON-NLS-1$
	} //create dialog

	public void actionPerformed(ActionEvent e) {
		if(e.getSource() == btnOk)	{
			// OK always builds a fresh instance of the chosen type, so settings from the format
			// passed in carry over only through the fields shown here. It replaces lnf only once
			// the digit fields are parsed, so a refused OK leaves the format passed in.
			LocaleNumericFormat format = lnf;
			if(chkNumeric.isSelected())
                format = LocaleNumericFormat.getNumberInstance();
			else if(chkCurrency.isSelected()) 
                format = LocaleNumericFormat.getCurrencyInstance();
			else if(chkPercent.isSelected())
                format = LocaleNumericFormat.getPercentInstance();
    
            // Grouping and integer-only parsing are set on the new instance before the digit
            // fields are checked; if parsing then fails, that instance is dropped and lnf keeps
            // its value.
            NumberFormat nf = format.getNumberFormat();
			nf.setGroupingUsed(chkIsGroupingUsed.isSelected());
			nf.setParseIntegerOnly(chkParseIntegerOnly.isSelected());
			try {
				int maxF = Integer.parseInt(spinMaximumFractionDigits.getText());
				// Each limit is clamped to 0 through 15 before use, so "20" becomes 15 and "-3"
				// becomes 0; an empty or non-numeric field throws NumberFormatException instead.
				maxF = maxF > 15 ? 15 : maxF < 0 ? 0 : maxF;
				int minF = Integer.parseInt(spinMinimumFractionDigits.getText());
				minF = minF > 15 ? 15 : minF < 0 ? 0 : minF;
				int maxI = Integer.parseInt(spinMaximumIntegerDigits.getText());
				maxI = maxI > 15 ? 15 : maxI < 0 ? 0 : maxI;
				int minI = Integer.parseInt(spinMinimumIntegerDigits.getText());
				minI = minI > 15 ? 15 : minI < 0 ? 0 : minI;
				// Maximums are set before minimums, and NumberFormat raises a maximum to meet a
				// larger minimum, so a maximum of 2 with a minimum of 4 fraction digits ends with
				// both at 4.
				nf.setMaximumFractionDigits(maxF);
				nf.setMinimumFractionDigits(minF);
				nf.setMaximumIntegerDigits(maxI);
				nf.setMinimumIntegerDigits(minI);
				lnf = format;
			}catch(NumberFormatException ex) {
				LOGGER.log(Level.FINEST,
                           "Max/Min Digits : Invalid number", ex); //$NON-NLS-1$
				new JMessageDialog(this, LanguageEncoder.getText("Error"), LanguageEncoder.getText("Max/Min Digits : Integer only!")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				// Returning here skips dispose, so the dialog stays open for the user to correct
				// the field.
				return;
			}
		} //end of OK pushed
		dispose();
	}

	/**
	 * Package-private; gives the edited format after a successful OK, otherwise the one passed in.
	 */
	LocaleNumericFormat getFormat() {
		return lnf;
	}

	//---------------------------------------------------------------------
	ButtonGroup group;
	JRadioButton    chkNumeric;
	JRadioButton    chkCurrency;
	JRadioButton    chkPercent;
	JCheckBox       chkIsGroupingUsed;
	JCheckBox       chkParseIntegerOnly;

	JTextField spinMaximumFractionDigits;
	JTextField spinMinimumFractionDigits;
	JTextField spinMaximumIntegerDigits;
	JTextField spinMinimumIntegerDigits;
	JButton     btnOk;
	JButton     btnCancel;

}
