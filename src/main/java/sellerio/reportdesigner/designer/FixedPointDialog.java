/*
 * Builds a modal Swing dialog that edits a NumericFormat: init lays out combo boxes, text fields
 * and a checkbox, then fills them from the format given to the constructor. Pressing OK parses and
 * clamps the decimals and rounding fields and builds a new NumericFormat from the selections,
 * while Cancel closes the dialog and leaves the initial object in nf. getFormat returns whatever
 * nf holds, so it carries the edits only after a successful OK. Character codes link the widgets
 * and the format: 'N' marks an absent thousands separator, and a space stands for the localized
 * <space> entry.
 */
package sellerio.reportdesigner.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.reportdesigner.util.NumericFormat;

/**
 * Dialog for choosing number format
 */
public class FixedPointDialog extends JDialog implements ActionListener {

	private static final Logger LOGGER = Logger.getLogger(FixedPointDialog.class.getName());
	NumericFormat nf;
	JTextField spinDecimals;
	JComboBox choiceCurrencySymbol;
	JComboBox choiceCurrencyPosition;
	JLabel labelRounding;
	JTextField spinRounding;
	JComboBox choiceNegative;
	JComboBox choiceDecimal, choiceThousands;
	JCheckBox chkLeadingZero;
	JButton btnOk, btnCancel;

	/**
	 * Constructor
	 * 
	 * @param frame parent frame
	 * @param title title
	 * @param nf initial format
	 */
	public FixedPointDialog( JFrame frame, String title, NumericFormat nf) {
		// Modal, so showing the dialog blocks the caller until actionPerformed disposes it.
		super(frame,title,true);
		init(nf);
		setPosition();
	}

	private void setPosition() {
		// pack runs first so the dialog has its final size before it is centred over the parent.
		pack();
		setLocationRelativeTo(getParent());
	}

	/**
	 * Item order in each combo box matters, because several selected indexes are copied straight
	 * into the format and read back from it.
	 */
	private void init(NumericFormat nf) {
		this.nf = nf;
		setBackground(Color.lightGray);
		JPanel plLeft, plRight, plMain;
		plMain = new JPanel();
		plMain.setBorder(new TitledBorder(LanguageEncoder.getText("Format")));
		plMain.setLayout(new BorderLayout());
		plLeft = new JPanel();
		plLeft.setLayout(new GridLayout(5, 1, 5, 5));
		plRight = new JPanel();
		plRight.setLayout(new GridLayout(5, 1, 5, 5));
		plMain.add("West", plLeft);
		plMain.add("East", plRight);
		// The localized none entry must stay at index 0, since getCurrencySymbol and the init code
		// below test that index.
		plRight.add(labelComponent(LanguageEncoder.getText("Units symbol:"), choiceCurrencySymbol = new JComboBox()));
		choiceCurrencySymbol.addItem(LanguageEncoder.getText("<none>"));
		choiceCurrencySymbol.addItem("$");
		choiceCurrencySymbol.addItem("\u00A2");
		choiceCurrencySymbol.addItem("\u00A3");
		choiceCurrencySymbol.addItem("\u00A5");
		choiceCurrencySymbol.addItem("%");
		choiceCurrencySymbol.addItem("\u20AC");
		choiceCurrencySymbol.addItem("\u20B9");
		plRight.add(labelComponent(
				LanguageEncoder.getText("Units symbol position:"),
				choiceCurrencyPosition = new JComboBox()));
		// Indexes 0 to 3 are stored as currencyPos, so reordering these examples changes what
		// existing currencyPos values select.
		choiceCurrencyPosition.addItem("$-10");
		choiceCurrencyPosition.addItem("-$10");
		choiceCurrencyPosition.addItem("10$-");
		choiceCurrencyPosition.addItem("10-$");
		plRight.add(labelComponent(
				LanguageEncoder.getText("Negative sign position:"),
				choiceNegative = new JComboBox()));
		// The selected index is stored as the negative field: 0 for a leading minus, 1 for a
		// trailing minus, 2 for parentheses.
		choiceNegative.addItem("-10");
		choiceNegative.addItem("10-");
		choiceNegative.addItem("(10)");
		plRight.add(new JLabel());

		plLeft.add(labelComponent(LanguageEncoder.getText("Decimals:"),
				spinDecimals = new JTextField(3)));
		plLeft.add(labelComponent(LanguageEncoder.getText("Rounding:"),
				(spinRounding = new JTextField(3))));
		plLeft.add(labelComponent(
				LanguageEncoder.getText("Decimal point symbol:"),
				choiceDecimal = new JComboBox()));
		choiceDecimal.addItem(".");
		choiceDecimal.addItem(",");
		choiceDecimal.addItem(" ");
		plLeft.add(labelComponent(
				LanguageEncoder.getText("Thousands separator:"),
				choiceThousands = new JComboBox()));
		// Index 0 maps to 'N' and index 3 to a space, because these two items are localized labels
		// rather than the characters themselves.
		choiceThousands.addItem(LanguageEncoder.getText("<none>"));
		choiceThousands.addItem(",");
		choiceThousands.addItem(".");
		choiceThousands.addItem(LanguageEncoder.getText("<space>"));


		plLeft.add(chkLeadingZero= new JCheckBox(LanguageEncoder.getText("Leading zero for fractions")));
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
		//init data
		spinDecimals.setText(nf.decimal + "");
		// Other characters are matched by item text; a character not in the list leaves the first
		// item selected because the box is not editable.
		if (nf.currencySymbol == 'N') choiceCurrencySymbol.setSelectedIndex(0);
		else choiceCurrencySymbol.setSelectedItem("" + nf.currencySymbol);
		// A value above 3 or below -1 makes setSelectedIndex throw IllegalArgumentException.
		choiceCurrencyPosition.setSelectedIndex(nf.currencyPos);
		spinRounding.setText(nf.rounding + "");
		choiceNegative.setSelectedIndex(nf.negative);
		choiceDecimal.setSelectedItem(""+nf.decimalSep);
		// A space cannot be matched by text, since the list shows a localized label for it, so it
		// is mapped to index 3 explicitly.
		if (nf.thousandSep=='N') choiceThousands.setSelectedIndex(0);
		else if (nf.thousandSep==' ') choiceThousands.setSelectedIndex(3);
		else choiceThousands.setSelectedItem(""+nf.thousandSep);
		chkLeadingZero.setSelected(nf.leadingZero);
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == btnOk) {
			try {
				// An empty or non-integer field throws NumberFormatException, which the catch
				// below turns into an error message.
				int dec = Integer.parseInt(spinDecimals.getText());
				// Clamps to the range 0 to 15, so 20 becomes 15 and -3 becomes 0; rounding is
				// clamped the same way.
				dec = (dec > 15) ? 15 : ((dec < 0) ? 0 : dec);
				int rod = Integer.parseInt(spinRounding.getText());
				rod = (rod > 15) ? 15 : ((rod < 0) ? 0 : rod);
				// A new object is built instead of changing the one passed in, so the initial
				// format is left untouched.
				nf = new NumericFormat();
				nf.setFormat(getCurrencySymbol(),false, 
						choiceCurrencyPosition.getSelectedIndex(), 
						dec, rod,
						choiceNegative.getSelectedIndex(),
						((String)choiceDecimal.getSelectedItem()).charAt(0),
						getThousandsSeparator(),
						chkLeadingZero.isSelected());
			} catch (Exception ex) {
				LOGGER.log(Level.FINEST, "Decimal and rounding fields: Invalid number", ex);
				new JMessageDialog(this,LanguageEncoder.getText("Error"),LanguageEncoder.getText("Decimal and rounding fields : Integer only!"));
				return; // Let the user correct the input-error!
			}
		}
		// Reached for Cancel and after a valid OK; a parse failure returns above, so the dialog
		// stays open for correction.
		dispose();
	}

	/**
	 * Returns the initial format after Cancel or a window close, and the newly built one after a
	 * valid OK.
	 */
	NumericFormat getFormat() {
		return nf;
	}

	private char getCurrencySymbol() {
		// No symbol is returned as a space character.
		if (choiceCurrencySymbol.getSelectedIndex() == 0) {
			return ' ';
		}
		return ((String) choiceCurrencySymbol.getSelectedItem()).charAt(0);
	}

	private char getThousandsSeparator() {
		if (choiceThousands.getSelectedIndex() == 0) {
			return 'N';
		} else if (choiceThousands.getSelectedIndex() == 3) {
			return ' ';
		} else {
			return ((String) choiceThousands.getSelectedItem()).charAt(0);
		}
	}

	/**
	 * Wraps a label and a component in a left-aligned flow row, so each grid cell shows the widget
	 * at its preferred width.
	 */
	private JPanel labelComponent(String label,Component component) {
		JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.LEFT,5,2));
		panel.add(new JLabel(label));
		panel.add(component);
		return panel;
	}
}
