/*
 * Shows a modal dialog that edits a NumericFormat: init copies the format's fields into text
 * fields, combo boxes and a check box, and actionPerformed reads them back when OK is pressed. On
 * OK the two integer fields are parsed and clamped to 0..15, and a new NumericFormat is built
 * through setFormat; a parse failure shows an error and keeps the dialog open. Both buttons end in
 * dispose, after which getFormat returns either the new object or, after Cancel, the one passed
 * in.
 */
package sellerio.common.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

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
import sellerio.util.NumericFormat;

/**
 * Dialog for user to input numeric formatting.
 */
public class FixedPointDialog extends JDialog implements ActionListener {

  // Holds numeric format
  NumericFormat nf;

  JTextField spinDecimals;

  JComboBox choiceCurrencySymbol;

  JComboBox choiceCurrencyPosition;

  JLabel labelRounding;

  JTextField spinRounding;

  JComboBox choiceNegative;

  JComboBox choiceDecimal;

  JComboBox choiceThousands;

  JCheckBox chkLeadingZero;

  JButton btnOk;

  JButton btnCancel;

  /**
   * FixedPoint dialog
   * 
   * @param frame parent
   * @param title Title
   * @param nf    NumericFormat
   */
  public FixedPointDialog(JFrame frame, String title, NumericFormat nf) {
    // The true flag makes the dialog modal, so showing it blocks the caller until actionPerformed
    // disposes it.
    super(frame, title, true);
    init(nf);
    setPosition();
  }

  /**
   * set postion
   */
  void setPosition() {
    // Packing first gives the dialog its real size, which setLocationRelativeTo needs to center it
    // over the parent.
    pack();
    setLocationRelativeTo(getParent());
  }

  /**
   * Initialise dialog
   * @param nf NumericFormat
   */
  private void init(NumericFormat nf) {
    this.nf = nf;
    setBackground(Color.lightGray);

    JPanel plMain = new JPanel();
    plMain.setBorder(new TitledBorder(LanguageEncoder.getText("Format")));
    plMain.setLayout(new BorderLayout());
    JPanel panelLeft = new JPanel();
    panelLeft.setLayout(new GridLayout(5, 1, 5, 5));

    JPanel panelRight = new JPanel();
    panelRight.setLayout(new GridLayout(5, 1, 5, 5));
    plMain.add("West", panelLeft);
    plMain.add("East", panelRight);

    panelRight.add(labelComponent(LanguageEncoder.getText("Units symbol:"), 
    		choiceCurrencySymbol = new JComboBox()));

    choiceCurrencySymbol.addItem(LanguageEncoder.getText("<none>"));
    choiceCurrencySymbol.addItem("$");
    choiceCurrencySymbol.addItem("\u00A2");

    choiceCurrencySymbol.addItem("\u00A3");
    choiceCurrencySymbol.addItem("\u00A5");

    choiceCurrencySymbol.addItem("%");
    choiceCurrencySymbol.addItem("\u20AC");
    choiceCurrencySymbol.addItem("\u20B9");

    panelRight.add(labelComponent(LanguageEncoder.getText("Units symbol position:"), 
    		choiceCurrencyPosition = new JComboBox()));
    // Each sample's list index is passed straight to and from the format's currency position, so
    // these four entries must keep this order.
    choiceCurrencyPosition.addItem("$-10");
    choiceCurrencyPosition.addItem("-$10");
    choiceCurrencyPosition.addItem("10$-");
    choiceCurrencyPosition.addItem("10-$");

    choiceNegative = new JComboBox();
    panelRight.add(labelComponent(LanguageEncoder.getText("Negative sign position:"), 
    		choiceNegative));
    // As with the currency position, the list index is the stored negative-sign value, so the
    // order of these three entries matters.
    choiceNegative.addItem("-10");
    choiceNegative.addItem("10-");
    choiceNegative.addItem("(10)");
    // An empty label fills the fourth grid cell as a spacer.
    panelRight.add(new JLabel());

    // left panel components
    panelLeft.add(labelComponent(LanguageEncoder.getText("Decimals:"), 
    		spinDecimals = new JTextField(3)));

    panelLeft.add(labelComponent(LanguageEncoder.getText("Rounding:"), 
    		spinRounding = new JTextField(3)));

    choiceDecimal = new JComboBox();
    panelLeft.add(labelComponent(LanguageEncoder.getText("Decimal point symbol:"), 
    		choiceDecimal));
    choiceDecimal.addItem(".");

    choiceDecimal.addItem(",");

    // actionPerformed takes each entry's first character, so this entry yields a space as the
    // decimal separator.
    choiceDecimal.addItem(" ");

    choiceThousands = new JComboBox();
    panelLeft.add(labelComponent(LanguageEncoder.getText("Thousands separator:"),
        choiceThousands));
    // Entries 0 and 3 show translated text, so getThousandsSeparator maps them by index to 'N' and
    // ' ' instead of reading their first character.
    choiceThousands.addItem(LanguageEncoder.getText("<none>"));
    choiceThousands.addItem(",");
    choiceThousands.addItem(".");
    choiceThousands.addItem(LanguageEncoder.getText("<space>"));

    panelLeft.add(chkLeadingZero = new JCheckBox(LanguageEncoder
        .getText("Leading zero for fractions")));

    // ok and cancel buttons, right aligned
    JPanel plButton = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    btnOk = new JButton(LanguageEncoder.getText("OK"));
    btnOk.addActionListener(this);
    btnCancel = new JButton(LanguageEncoder.getText("Cancel"));
    btnCancel.addActionListener(this);

    plButton.add(btnOk);
    plButton.add(btnCancel);

    JPanel contentPane = (JPanel) getContentPane();
    contentPane.setLayout(new BorderLayout());
    contentPane.add("North", plMain);
    contentPane.add("Center", plButton);

    // fills the fields from the format object
    spinDecimals.setText(nf.decimal + "");
    // 'N' selects the leading none entry; other characters are matched as one-character strings,
    // and a non-editable combo box ignores a string that is not in its list, keeping the previous
    // selection.
    if (nf.currencySymbol == 'N')
      choiceCurrencySymbol.setSelectedIndex(0);
    else
      choiceCurrencySymbol.setSelectedItem("" + nf.currencySymbol);
    // setSelectedIndex throws IllegalArgumentException for an index outside the list, e.g.
    // currencyPos 4 with only four entries.
    choiceCurrencyPosition.setSelectedIndex(nf.currencyPos);
    spinRounding.setText(nf.rounding + "");
    choiceNegative.setSelectedIndex(nf.negative);
    choiceDecimal.setSelectedItem("" + nf.decimalSep);
    // The space case is tested before the generic match because entry 3 is the translated space
    // label, not a literal space.
    if (nf.thousandSep == 'N')
      choiceThousands.setSelectedIndex(0);
    else if (nf.thousandSep == ' ')
      choiceThousands.setSelectedIndex(3);
    else
      choiceThousands.setSelectedItem("" + nf.thousandSep);
    chkLeadingZero.setSelected(nf.leadingZero);
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
   */
  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == btnOk) {
      try {
        // Non-integer text such as "" or "2.5" throws NumberFormatException and lands in the
        // catch.
        int dec = Integer.parseInt(spinDecimals.getText());
        // Clamps to 0..15: 20 becomes 15, -3 becomes 0, 4 stays 4; rounding gets the same bounds
        // below.
        dec = (dec > 15) ? 15 : (dec < 0) ? 0 : dec;
        int rod = Integer.parseInt(spinRounding.getText());
        rod = (rod > 15) ? 15 : (rod < 0) ? 0 : rod;
        // The field is replaced only here, so after Cancel getFormat still returns the format
        // given to the constructor.
        nf = new NumericFormat();
        nf.setFormat(getCurrencySymbol(), false, choiceCurrencyPosition
            .getSelectedIndex(), dec, rod, choiceNegative.getSelectedIndex(),
            ((String) choiceDecimal.getSelectedItem()).charAt(0),
            getThousandsSeparator(), chkLeadingZero.isSelected());
      } catch (Exception ex) {
        // Returning before dispose keeps the dialog open so the user can correct the fields; a
        // parse failure happens before nf is replaced.
        new JMessageDialog(this, LanguageEncoder.getText("Error"), 
        		LanguageEncoder.getText("Decimal and rounding fields : Integer only!"));
        return;
      }
    }
    // Reached on Cancel and on a successful OK; disposing ends the modal block for the caller.
    dispose();
  }

  /**
   * Getter
   */
  NumericFormat getFormat() {
    return nf;
  }

  /**
   * Gets currency symbol
   */
  private char getCurrencySymbol() {
    // Index 0 is the translated none entry and is returned as a space character rather than its
    // first letter.
    if (choiceCurrencySymbol.getSelectedIndex() == 0)
      return ' ';

    return ((String) choiceCurrencySymbol.getSelectedItem()).charAt(0);
  }

  /**
   * Get thousands separator
   */
  private char getThousandsSeparator() {
    if (choiceThousands.getSelectedIndex() == 0)
      return 'N';
    if (choiceThousands.getSelectedIndex() == 3)
      return ' ';
    return ((String) choiceThousands.getSelectedItem()).charAt(0);
  }

  /**
   * Returns labelled component
   * @param label
   * @param component
   * @return JPanel
   */
  private JPanel labelComponent(String label, Component component) {
    JPanel panel = new JPanel();
    panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 2));
    panel.add(new JLabel(label));
    panel.add(component);
    return panel;
  }
}
