/*
 * Modal dialog that collects four name lists, old and new database field names and old and new
 * dataview business names, from four text fields. OK splits each field on semicolons into trimmed
 * arrays and closes the dialog; Cancel closes it without setting them, so the getters then return
 * null. Because the dialog is modal, callers read the arrays after setVisible returns.
 */
package sellerio.querybuilder.designer;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import sellerio.common.util.internal.LanguageEncoder;

/**
 * Description: Dialog box used to allow for replacng one of more names
 * <p>
 * 
 * Usage:
 * <UL>
 * <LI>create dialog
 * <LI>setVisisble()
 * <LI>retrive either of 4 names using the get methods: getOldColNames(),
 * getNewColNames(), getOldViewNames, getNewViewNames()
 * </UL>
 * 
 * 
 */
@SuppressWarnings("serial")
public class ColumnReplacementDialog extends JDialog implements ActionListener
{
  /**
   * Stay null unless OK was pressed.
   */
  String[] oldColNames, newColNames, oldViewNames, newViewNames;
  JButton okButton, cancelButton;
  /**
   * tf1 and tf2 hold the old and new database field names, tf3 and tf4 the old and new dataview
   * names.
   */
  JTextField tf1, tf2, tf3, tf4;

  ColumnReplacementDialog(JDialog parent)
  {
    super(parent, LanguageEncoder.getText("Replace field name"), true);

    init();
    setPosition();
  }

  private void init()
  {
    JPanel contentPane = (JPanel) getContentPane();
    contentPane.setLayout(new BorderLayout());

    JPanel panel = new JPanel();
    // Two rows of label and field pairs, 5 pixels apart.
    panel.setLayout(new GridLayout(2, 2, 5, 5));
    panel.setBorder(new TitledBorder(LanguageEncoder.getText("Replace Database Field Name")));
    
    JLabel label1 = new JLabel(LanguageEncoder.getText("Original database field"));
    tf1 = new JTextField(20);
    JLabel label2 = new JLabel(LanguageEncoder.getText("replace with"));
    tf2 = new JTextField(20);

    panel.add(label1);
    panel.add(tf1);
    panel.add(label2);
    panel.add(tf2);

    JPanel panel2 = new JPanel();
    panel2.setLayout(new GridLayout(2, 2, 5, 5));
    panel2.setBorder(new TitledBorder(LanguageEncoder.getText(
        "Replace Dataview Business Name")));
    JLabel label3 = new JLabel(LanguageEncoder.getText("Original dataview field"));
    tf3 = new JTextField(20);
    JLabel label4 = new JLabel(LanguageEncoder.getText("replace with"));
    tf4 = new JTextField(20);
    panel2.add(label3);
    panel2.add(tf3);
    panel2.add(label4);
    panel2.add(tf4);

    JPanel panel3 = new JPanel();
    okButton = new JButton("OK");
    okButton.addActionListener(this);
    cancelButton = new JButton("Cancel");
    cancelButton.addActionListener(this);

    panel3.add(okButton);
    panel3.add(cancelButton);

    contentPane.add(panel, BorderLayout.NORTH);
    contentPane.add(panel2, BorderLayout.CENTER);
    contentPane.add(panel3, BorderLayout.SOUTH);
  }

  private void setPosition()
  {
    pack();
    setLocationRelativeTo(getParent());
  }

  /**
   * Each button is checked separately, and only one can match the source.
   */
  public void actionPerformed(ActionEvent e)
  {
    if (e.getSource() == okButton)
    {
      oldColNames = parseString(tf1.getText());
      newColNames = parseString(tf2.getText());
      oldViewNames = parseString(tf3.getText());
      newViewNames = parseString(tf4.getText());
      setVisible(false);
      // Closing first lets the modal setVisible call in the caller return.
      dispose();
    }

    if (e.getSource() == cancelButton)
    {
      setVisible(false);
      dispose();
    }
  }

  public String[] getOldColNames()
  {
    return oldColNames;
  }

  public String[] getNewColNames()
  {
    return newColNames;
  }

  public String[] getOldViewNames()
  {
    return oldViewNames;
  }

  public String[] getNewViewNames()
  {
    return newViewNames;
  }

  /**
   * Splits on ';' and trims each piece, e.g. "a; b;c" gives [a, b, c], "a;" gives [a, ""] and an
   * empty text gives one empty string.
   */
  private String[] parseString(String text)
  {
    int startIndex = 0;
    int endIndex = text.indexOf(';');
    Vector strVec = new Vector();
    while (endIndex > 0)
    {
      strVec.addElement(text.substring(startIndex, endIndex).trim());
      startIndex = endIndex + 1;
      endIndex = text.indexOf(";", startIndex);
    }
    strVec.addElement(text.substring(startIndex).trim());
    String[] strArr = new String[strVec.size()];
    for (int i = 0; i < strVec.size(); i++)
    {
      strArr[i] = (String) strVec.elementAt(i);
    }
    return strArr;
  }
}
