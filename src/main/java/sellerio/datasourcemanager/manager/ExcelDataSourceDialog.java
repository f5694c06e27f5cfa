/*
 * Modal dialog that adds or edits one Excel data source node under a tree parent, with a name
 * field, a Data tab (panel1) and an Options tab (panel2). panel1 calls back into it to enable or
 * disable the Options tab and OK button, and to mark panel2 stale through reloadPanel2. That stale
 * flag is cleared by reloading panel2's preview when the user leaves the Data tab or presses OK.
 * On a valid OK the node is created or renamed, both panels copy their attributes into it and
 * isModified becomes true.
 */
package sellerio.datasourcemanager.manager;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultSingleSelectionModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.tree.DefaultMutableTreeNode;

import sellerio.common.util.internal.ExcelFileInfo;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;

/*
 * Excel Data Source Dialog
 */

public class ExcelDataSourceDialog extends JDialog implements ActionListener {
  private Manager manager;
  private DefaultMutableTreeNode parent;
  private ExcelFileNode node;

  private JTextField nameField;
  private JTabbedPane tabbedPane;
  private ExcelDataSourceDialogPanel1 panel1;
  private ExcelDataSourceDialogPanel2 panel2;
  private JButton okButton;
  private JButton cancelButton;

  private boolean isModified = false; // set when dialog is closed by OK button
  /**
   * True when panel2's preview no longer matches panel1's sheet or range; set by reloadPanel2 and
   * cleared only after panel2.reloadPreview runs.
   */
  private boolean reloadPanel2 = false;

  public ExcelDataSourceDialog(Manager manager, DefaultMutableTreeNode parent, ExcelFileNode node) {
    super(manager, LanguageEncoder.getText("Setup Excel Data Source"), true);
    this.manager = manager;
    this.parent = parent;
    this.node = node;
    init();
  }

  public boolean isModified() {
    return isModified;
  }

  public ExcelFileNode getNode() {
    return node;
  }

  /**
   * Builds a description from the current, unsaved state of both tabs, with panel1 filling file,
   * sheet and range; panel1 reads its spreadsheet selection here, so a loaded preview is needed.
   */
  public ExcelFileInfo createExcelFileInfo() {
    ExcelFileInfo ifo = new ExcelFileInfo(null);
    panel1.setAttributes(ifo);
    panel2.setAttributes(ifo);
    return ifo;
  }

  public void setPanel2Enabled(boolean state) {
    // Index 1 is the Options tab; panel1 disables it together with OK whenever no file is loaded.
    tabbedPane.setEnabledAt(1, state);
    okButton.setEnabled(state);
  }

  public void reloadPanel2() {
    reloadPanel2 = true;
  }

  /** Private methods */
  private void init() {
    JPanel namePanel = new JPanel(new BorderLayout(5, 5));
    namePanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    namePanel.add(BorderLayout.WEST, new JLabel(LanguageEncoder.getText("Data Source Name:")));
    nameField = new JTextField();
    namePanel.add(BorderLayout.CENTER, nameField);

    tabbedPane = new JTabbedPane();
    panel1 = new ExcelDataSourceDialogPanel1(this);
    panel2 = new ExcelDataSourceDialogPanel2(this);
    tabbedPane.add(LanguageEncoder.getText("Data"), panel1);
    tabbedPane.add(LanguageEncoder.getText("Options"), panel2);
    // The new model starts at index -1, so the following selection of tab 0 skips the Data-tab
    // check.
    tabbedPane.setModel(new CheckingSelectionModel());
    tabbedPane.setSelectedIndex(0);

    JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
    okButton = new JButton(LanguageEncoder.getText("OK"));
    okButton.addActionListener(this);
    buttonPanel.add(okButton);
    cancelButton = new JButton(LanguageEncoder.getText("Cancel"));
    cancelButton.addActionListener(this);
    buttonPanel.add(cancelButton);

    Container cp = getContentPane();
    cp.add(BorderLayout.NORTH, namePanel);
    cp.add(BorderLayout.CENTER, tabbedPane);
    cp.add(BorderLayout.SOUTH, buttonPanel);
    pack();
    setSize(800, 600);
    setLocationRelativeTo(getParent());

    // Runs last because loading the node makes panel1 call setPanel2Enabled, which needs
    // tabbedPane and okButton to exist; with no node, the Options tab and OK stay disabled until a
    // file is read.
    setValues();
  }

  private void setValues() {
    if (node != null) {
      nameField.setText(node.getName());
    }
    panel1.setValues(node);
    panel2.setValues(node);
    // panel2 has just shown the node's preview with its saved data types, so it is not stale.
    reloadPanel2 = false;
  }

  public void actionPerformed(ActionEvent event) {
    Object source = event.getSource();
    if (source == okButton) {
      // reload panel2 when it's selected but hasn't got change focus event so far
      if (reloadPanel2) {
        panel2.reloadPreview();
        reloadPanel2 = false;
      }
      // check for errors
      String msg = null;
      String nodeName = nameField.getText().trim();
      if (nodeName == null || nodeName.trim().equals("")) {
        msg = LanguageEncoder.getText("Please enter data source name!");
      } else if ( // editing, and node name unchanged
      (node != null && nodeName.equals(node.getUserObject().toString()))
          // or adding, and node name doesn't already exist
          || !manager.managerPane.isChildNode(parent, nodeName)) {
        // Panel messages are checked only once the name passes; panel1's message is null only when
        // a preview exists with a selected range, which setAttributes below relies on.
        if (panel1.getErrorMessage() != null) {
          msg = panel1.getErrorMessage();
        } else if (panel2.getErrorMessage() != null) {
          msg = panel2.getErrorMessage();
        }
      } else {
        msg = nodeName + " " + LanguageEncoder.getText("already exists!");
      }
      if (msg != null) {
        new JMessageDialog(this, LanguageEncoder.getText("Error"), msg);
        return;
      }

      // save new node into parent or update existing node
      if (node == null) {
        // A new node is attached to the parent before its attributes are filled, and the field is
        // reassigned so getNode returns it.
        parent.add(node = new ExcelFileNode(nodeName));
      } else {
        node.setUserObject(nodeName);
      }
      panel1.setAttributes(node);
      panel2.setAttributes(node);
      isModified = true;
      setVisible(false);
      dispose();
    } else if (source == cancelButton) {
      isModified = false;
      // Cancel leaves the node untouched and only tells the manager pane that the edit or add is
      // over.
      manager.managerPane.closeEditOrAddNode();
      setVisible(false);
      dispose();
    }
  }

  /**
   * Blocks any switch away from the Data tab while panel1 reports an error, showing the message
   * and keeping the tab; on a valid switch it first refreshes panel2 if stale.
   */
  private class CheckingSelectionModel extends DefaultSingleSelectionModel {
    @Override
    public void setSelectedIndex(int newIndex) {
      int oldIndex = getSelectedIndex();
      // check if panel1 is properly filled
      if (oldIndex == 0) {
        String msg = panel1.getErrorMessage();
        if (msg != null) {
          new JMessageDialog(ExcelDataSourceDialog.this, LanguageEncoder.getText("Error"), msg);
          return;
        }
        // reload panel2 when it's selected but hasn't got change focus event so far
        if (reloadPanel2) {
          panel2.reloadPreview();
          reloadPanel2 = false;
        }
      }
      super.setSelectedIndex(newIndex);
    }
  }
}
