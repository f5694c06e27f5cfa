/*
 * Modal dialog that asks for a parameter name and reports whether the user confirmed it. The
 * constructor builds an editable combo box from the given names, or a plain text field when the
 * list is null, then packs and centers the window. After the dialog closes, the caller checks
 * isModified and reads getText.
 */
package sellerio.querybuilder.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import sellerio.common.util.internal.LanguageEncoder;

public class CustomParameterDialog extends JDialog implements ActionListener {
  private JComboBox comboBox = null;
  private JTextField textField = null;
  /**
   * Set only by the OK button, so closing through Cancel leaves it false.
   */
  private boolean modified = false;

  public CustomParameterDialog(JDialog parent, String[] paramNameList) {
    super(parent, LanguageEncoder.getText("Parameter"), true);
    init(paramNameList);
  }

  private void init(String[] paramNameList) {
    setBackground(Color.lightGray);

    JPanel topPanel = new JPanel();
    topPanel.setLayout(new GridLayout(2, 1, 0, 2));

    topPanel.add(new JLabel(LanguageEncoder.getText("Parameter Name:")));

    // Only a null list switches the input to a text field; an empty array still gives an editable
    // combo box.
    if (paramNameList != null) {
      comboBox = new JComboBox(paramNameList);
      Dimension dim = comboBox.getPreferredSize();
      dim.width = 150;
      comboBox.setPreferredSize(dim);
      comboBox.setEditable(true);
      topPanel.add(comboBox);
    } else {
      textField = new JTextField(20);
      topPanel.add(textField);
    }
    topPanel.setBorder(new EmptyBorder(5, 10, 5, 10));

    JPanel bottomPanel = new JPanel();
    bottomPanel.setLayout(new FlowLayout());

    JButton button = new JButton(LanguageEncoder.getText("OK"));
    button.setActionCommand("OK");
    button.addActionListener(this);
    bottomPanel.add(button);

    button = new JButton(LanguageEncoder.getText("Cancel"));
    button.setActionCommand("Cancel");
    button.addActionListener(this);
    bottomPanel.add(button);

    JPanel contentPane = (JPanel) getContentPane();
    contentPane.setLayout(new BorderLayout());

    contentPane.add(topPanel, "Center");
    contentPane.add(bottomPanel, "South");

    pack();

    // Centers the packed size on the screen; for example, a 1920-wide screen and a 300-wide dialog
    // give x = 810.
    Dimension screenSize = getToolkit().getScreenSize();
    Dimension dim = getPreferredSize();

    int x = (screenSize.width - dim.width) / 2;
    int y = (screenSize.height - dim.height) / 2;
    setBounds(x, y, dim.width, dim.height);
    setSize(dim);
  }

  public boolean isModified() {
    return modified;
  }

  /**
   * Any command other than OK closes the dialog without marking it modified.
   */
  public void actionPerformed(ActionEvent e) {
    if (e.getActionCommand().equals("OK")) {
      modified = true;
    }
    setVisible(false);
    dispose();
  }

  public String getText() {

    // Because the combo box is editable, the selected item can also be text the user typed; a null
    // item falls through to the default name.
    if (comboBox != null) {
      Object item = comboBox.getSelectedItem();

      if (item != null) {
        return item.toString();
      }
    } else if (textField != null) {
      String item = textField.getText();

      if (item != null) {
        return item;
      }
    }
    return "param";
  }
}
