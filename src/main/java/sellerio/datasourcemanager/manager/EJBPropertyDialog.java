/*
 * Modal dialog that edits an EJB node's environment as one text field per entry of
 * EJBUtil.PROP_KEYS. Fields are prefilled from the node's environment, looked up by the
 * PROP_STRINGS key at the same index. On Ok a new table is built from the nonblank fields. The
 * caller then checks isModified and reads getEnvironment after the dialog closes.
 */
package sellerio.datasourcemanager.manager;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.tree.DefaultMutableTreeNode;

import sellerio.common.util.internal.EJBUtil;
import sellerio.common.util.internal.LanguageEncoder;

/**
 * An object of this class represents an EJB environment dialog.
 */

public class EJBPropertyDialog extends JDialog implements ActionListener
{
  /**
   * Index i of fields and labels lines up with index i of PROP_KEYS for the label and PROP_STRINGS
   * for the environment key.
   */
  JTextField[] fields;
  JLabel[] labels;

  JButton okButton, cancelButton;

  private boolean isModified = false;
  DefaultMutableTreeNode parent;
  EJBNode node;

  /**
   * Holds the node's table after setValues and is replaced by updateEnv on Ok; it stays null if
   * the node had none and Ok is never pressed.
   */
  Hashtable<String, String> env = null;

  public EJBPropertyDialog(JDialog parentDialog,
                           DefaultMutableTreeNode parent,
                           EJBNode node)
  {
    // Modal with the calling dialog as owner, so showing it blocks until Ok or Cancel.
    super(parentDialog,  LanguageEncoder.getText("Setup Environment...."), true);
    this.parent = parent;
    this.node = node;

    init();
    setPosition();
  }


  private void init()
  {
    JPanel envPanel = new JPanel();
    envPanel.setBorder(new TitledBorder(LanguageEncoder.getText("Please enter environment information:")));
    envPanel.setLayout(new GridBagLayout());

    int envCt = EJBUtil.PROP_KEYS.length;

    fields = new JTextField[envCt];
    labels = new JLabel[envCt];
    // One grid row per key: the label is anchored right with a 5 pixel gap, and the field's
    // REMAINDER width ends the row.
    for (int i = 0; i < envCt; i++) {
      GridBagConstraints labelConstraints = new GridBagConstraints();
      labelConstraints.anchor = GridBagConstraints.EAST;
      labelConstraints.insets = new Insets(0, 0, 0, 5);
      labels[i] = new JLabel(EJBUtil.PROP_KEYS[i]);
      envPanel.add(labels[i], labelConstraints);

      GridBagConstraints fieldConstraints = new GridBagConstraints();
      fieldConstraints.gridwidth = GridBagConstraints.REMAINDER;
      fields[i] = new JTextField(25);
      envPanel.add(fields[i], fieldConstraints);
      fields[i].setText("");
    }

    JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
    okButton = new JButton(LanguageEncoder.getText("Ok"));
    okButton.addActionListener(this);
    cancelButton = new JButton(LanguageEncoder.getText("Cancel"));
    cancelButton.addActionListener(this);

    buttonPanel.add(okButton);
    buttonPanel.add(cancelButton);

    JPanel contentPane = (JPanel)getContentPane();
    contentPane.setLayout(new BorderLayout());
    contentPane.add("North", envPanel);
    contentPane.add("Center", buttonPanel);

    setValues(node);
  }


  /**
   * This method sets the size of this dialog to fit the components
   * contained and positions the dialog relative to its parent.
   */
  private void setPosition()
  {
    pack();
    setLocationRelativeTo(getParent());
  }


  /**
   * Update text fields to the ejb node's values.
   */
  private void setValues(EJBNode node)
  {
    // Keys absent from the node's environment leave their fields blank.
    if (node != null && node.getEnvironment() != null) {
      env = node.getEnvironment();
      for (int i = 0; i < EJBUtil.PROP_STRINGS.length; i++) {
        String key = EJBUtil.PROP_STRINGS[i];
        if (env.containsKey(key)) {
          String val = env.get(key);
          fields[i].setText(val);
        }
      }
    }
  }


  /**
   * Returns true if any information entered or selected by users has
   * been modified
   */
  boolean isModified()
  {
    return isModified;
  }


  /**
   * Returns the environment info
   */
  Hashtable<String, String> getEnvironment()
  {
    return env;
  }


  /**
   * Implementation of the java.awt.event.ActionListener interface
   */
  public void actionPerformed(ActionEvent e)
  {
    Object source = e.getSource();

    // Only Ok marks the dialog modified; Cancel leaves isModified false, so the caller keeps the
    // old environment.
    if (source == okButton) { // "Ok"
      updateEnv();
      isModified = true;
      setVisible(false);
      dispose();
    }
    else if (source == cancelButton) { // "Cancel"
      setVisible(false);
      dispose();
    }
  }


  private void updateEnv()
  {
    // Blank or whitespace-only fields are omitted, but kept values are stored untrimmed, so " x "
    // is saved with its spaces.
    env = new Hashtable<String, String>();
    for (int i = 0; i < fields.length; i++) {
      String val = fields[i].getText();
      if (val.trim().length() > 0) {
        env.put(EJBUtil.PROP_STRINGS[i], val);
      }
    }
  }
}
