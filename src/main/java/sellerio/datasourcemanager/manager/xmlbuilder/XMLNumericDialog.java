/*
 * Modal dialog that asks for one whole number, opens showing a given value and reports whether OK
 * accepted a new one. The caller makes it visible, which blocks until it closes, and then reads
 * isModified and getValue. Cancel or closing the window leaves both unchanged.
 */
package sellerio.datasourcemanager.manager.xmlbuilder;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;

public class XMLNumericDialog extends JDialog
  implements ActionListener
{
  JTextField rowField;
  JButton okButton;
  JButton cancelButton;
  XMLDataSheetView dataSheet;
  String label;
  int value;
  boolean isModified = false;

  public XMLNumericDialog(Dialog dialog, int value, String title, String label)
  {
    super(dialog, title, true);
    this.label = label;
    this.value = value;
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
    p1.setLayout(new FlowLayout(0));
    p1.add(new JLabel(this.label));
    // A starting value of zero or less shows an empty field.
    if (this.value > 0)
      p1.add(this.rowField = new JTextField(this.value + "", 5));
    else
      p1.add(this.rowField = new JTextField("", 5));
    this.okButton = new JButton(LanguageEncoder.getText("OK"));
    this.okButton.addActionListener(this);
    this.cancelButton = new JButton(LanguageEncoder.getText("Cancel"));
    this.cancelButton.addActionListener(this);
    JPanel p2 = new JPanel();
    p2.setLayout(new FlowLayout(2));
    p2.add(this.okButton);
    p2.add(this.cancelButton);

    JPanel p = (JPanel)getContentPane();
    p.add("Center", p1);
    p.add("South", p2);
    pack();
  }
  boolean isModified() {
    return this.isModified;
  }
  int getValue() {
    return this.value;
  }

  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == this.okButton) {
      String msg = null;
      // Negative input is clamped to 0, so "-7" gives 0. Text that is not an int leaves value and
      // isModified untouched.
      try { int rowIndex = Integer.parseInt(this.rowField.getText());
        if (rowIndex < 0)
          rowIndex = 0;
        this.value = rowIndex;
        this.isModified = true; } catch (Exception ex) {
        msg = LanguageEncoder.getText("Row Index Field : Integer Only!");
      }

      // After a parse error the method returns before hiding the dialog, so the user can correct
      // the entry.
      if (msg != null) {
        new JMessageDialog(this, LanguageEncoder.getText("Error"), msg);
        return;
      }
    }
    // Reached after a valid OK or after Cancel; the fields can still be read once the dialog is
    // disposed.
    setVisible(false);
    dispose();
  }
}
