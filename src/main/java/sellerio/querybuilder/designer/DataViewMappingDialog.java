/*
 * Lets the user map each column an existing data view query uses onto a column of a new data view
 * configuration. The constructor gathers the old columns as one [table, alias] pair per distinct
 * alias. Plain columns are taken directly; expression columns are replaced by the {table.alias}
 * tokens found in their formulas. init then builds one combo box per old column, listing the new
 * aliases. Apply, Skip and Cancel close the dialog with flags that isModified and isCancelled
 * report, and getMapping turns the combo selections into rows of old table, old alias, new table,
 * new alias. isMappingSufficient can preselect the combos from an earlier mapping before the
 * dialog is shown.
 */
package sellerio.querybuilder.designer;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.border.TitledBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;

/**
 * This class describes the dialog to map from old tables/columns to new tables/columns
 */
public class DataViewMappingDialog extends JDialog implements ActionListener {
  /**
   * Rows of [table, alias] for the old columns; row i is the label beside choiceList[i].
   */
  private String[][] selectedColumns = null;  // user selected columns in SQL
  /**
   * Row 0 is {null, null} for the none entry, so a combo's selected index is directly its row
   * here.
   */
  private String[][] choiceColumns = null;    // tables and columns in new configuration
  private JComboBox[] choiceList = null;
  private boolean modified = false;
  /**
   * Set only by Cancel; Skip closes the dialog with both flags left false.
   */
  private boolean cancelAll = false;

  /**
   * Construct the dialog to prompt for mapping old tables/columns to new tables/columns
   * @param dialog JDialog The parent dialog
   * @param queryName String The name of the existing data view query
   * @param oldtree JTree The query tree for the existing data view query
   * @param newtree JTree The query tree for the new data view configuration
   */
  public DataViewMappingDialog(JDialog dialog, String queryName, JTree oldtree, ColumnTreeNode[] sColumn, JTree newtree) {
    super(dialog, true);
    // Get old columns
    Vector sc = new Vector();
    // Aliases are deduplicated across both branches, so an alias met a second time, even under
    // another table, is dropped.
    for (int i = 0; i < sColumn.length; i++) {
      if (!sColumn[i].isDataViewExpression()) {
        String[] pair = new String[] { (String)((DefaultMutableTreeNode)sColumn[i].getParent()).getUserObject(), sColumn[i].getAlias() };
        if (!containsAlias(pair, sc)) sc.add(pair);
      }
      else {
        String formula = sColumn[i].getColumnName();
        // An expression column contributes every old-tree column named in its formula instead of
        // itself.
        String[][] columns = getColumns(formula, oldtree);
        if (columns != null) {
          for (int j = 0; j < columns.length; j++) {
            if (!containsAlias(columns[j], sc)) sc.add(columns[j]);
          }
        }
      }
    }
    this.selectedColumns = (String[][])sc.toArray(new String[0][]);
    init(queryName, newtree); // Initialize the dialog with new columns
    setPosition();
  }

  private void init(String queryName, JTree newTree) {
    this.setTitle(LanguageEncoder.getText("Map to New Dataview Configuration..."));
    JPanel mappingPanel = new JPanel();
    mappingPanel.setBorder(new TitledBorder(LanguageEncoder.getText("Field Mapping")));
    mappingPanel.setLayout(new BorderLayout());

    // Show the name of the old query to be mapped
    JPanel namePanel = new JPanel();
    namePanel.setLayout(new FlowLayout(FlowLayout.CENTER));
    namePanel.add(new JLabel(LanguageEncoder.getText("Dataview Query Name:"))); //the prompt of the name
    JTextField queryNameField = new JTextField(queryName, 20);
    queryNameField.setEditable(false);
    namePanel.add(queryNameField);
    mappingPanel.add(namePanel, BorderLayout.NORTH);

    JPanel leftPanel = new JPanel();
    GridBagLayout gridbag = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    leftPanel.setLayout(gridbag);

    // Obtain the new columns
    Vector choiceStrings = new Vector();
    // Index 0 of both vectors is the none entry, which keeps combo indices and choiceColumns rows
    // aligned; the display strings hold only aliases, so equal aliases from two tables look alike.
    choiceStrings.add("-- NONE --");
    Vector choiceCols = new Vector();
    choiceCols.add(new String[] { null, null });
    DefaultMutableTreeNode tableNode;
    TreeNode root = (TreeNode)newTree.getModel().getRoot();
    for (int i = 0; i < root.getChildCount(); i++) {
      tableNode = (DefaultMutableTreeNode)root.getChildAt(i);
      for (int j = 0; j < tableNode.getChildCount(); j++) {
        if (tableNode.getChildAt(j) instanceof ColumnTreeNode) {
          choiceStrings.add(((ColumnTreeNode)tableNode.getChildAt(j)).getAlias());
          choiceCols.add(new String[] { (String)tableNode.getUserObject(), ((ColumnTreeNode)tableNode.getChildAt(j)).getAlias() });
        }
      }
    }
    this.choiceColumns = (String[][])choiceCols.toArray(new String[0][]);
    c.fill = GridBagConstraints.BOTH;
    c.anchor = GridBagConstraints.WEST;
    c.weighty = 0;
    c.weightx = 0;
    c.insets = new Insets(5, 5, 5, 5);

    // For each old column, construct a combo box listing the new columns, preselecting one with the same alias
    choiceList = new JComboBox[selectedColumns.length];
    for (int i = 0; i < selectedColumns.length; i++) {
      c.gridx = 0;
      JLabel label = new JLabel(selectedColumns[i][1]);
      gridbag.setConstraints(label, c);
      leftPanel.add(label);
      c.gridx = 1;
      choiceList[i] = new JComboBox(choiceStrings);
      // Preselects the first new alias equal to the old one and stops by pushing j past the end;
      // with no match the combo keeps its default first entry, the none entry.
      for (int j = 0; j < choiceStrings.size(); j++) {
        if (choiceStrings.elementAt(j).equals(selectedColumns[i][1])) {
          choiceList[i].setSelectedIndex(j);
          j = choiceStrings.size();
        }
      }
      gridbag.setConstraints(choiceList[i], c);
      leftPanel.add(choiceList[i]);
    }

    mappingPanel.add(new JScrollPane(leftPanel), BorderLayout.CENTER);
    JPanel contentPane = (JPanel)this.getContentPane();
    contentPane.setLayout(new BorderLayout());
    contentPane.add(mappingPanel, BorderLayout.CENTER);
    JPanel panel = new JPanel();
    panel.setLayout(new FlowLayout(FlowLayout.RIGHT));
    JButton button = new JButton(LanguageEncoder.getText("Apply"));
    button.setActionCommand("Apply");
    button.addActionListener(this);
    panel.add(button);
    button = new JButton(LanguageEncoder.getText("Skip"));
    button.setActionCommand("Skip");
    button.addActionListener(this);
    panel.add(button);
    button = new JButton(LanguageEncoder.getText("Cancel"));
    button.setActionCommand("Cancel");
    button.addActionListener(this);
    panel.add(button);
    contentPane.add(panel, BorderLayout.SOUTH);
  }

  private void setPosition() {
    this.pack();
    this.setLocationRelativeTo(this.getParent());
  }

  public void actionPerformed(ActionEvent e) {
    String action = e.getActionCommand();
    if ("Apply".equals(action)) {
      Vector indices = new Vector();
      int index = -1;
      for (int i = 0; i < choiceList.length; i++) {
        index = choiceList[i].getSelectedIndex();
        // Several old columns may map to none (index 0), but each real target may be picked only
        // once. Example: selections 0, 2, 2 fail at the third combo, and indexOf names the second
        // old column as the earlier one.
        if (index > 0 && indices.contains(index)) {
          new JMessageDialog(this, LanguageEncoder.getText("Error"), LanguageEncoder.getText("Each column must have a unique mapping.\n") + '\'' + selectedColumns[indices.indexOf(Integer.valueOf(index))][1] + '\'' + " and " + '\'' + selectedColumns[i][1] + '\'' + " are mapped to the same column.");
          return;
        }
        indices.add(Integer.valueOf(index));
      }
      // Reached only when every selection passed; the duplicate case returns above and leaves the
      // dialog open.
      modified = true;
    }
    else if ("Cancel".equals(action)) cancelAll = true;
    setVisible(false);
    dispose();
  }

  /**
   * Each row is old table, old alias, new table, new alias; a combo left on none yields nulls in
   * the last two cells.
   */
  public String[][] getMapping() {
    String[][] result = new String[selectedColumns.length][4];
    for (int i = 0; i < selectedColumns.length; i++) {
      result[i][0] = selectedColumns[i][0];
      result[i][1] = selectedColumns[i][1];
      result[i][2] = choiceColumns[choiceList[i].getSelectedIndex()][0];
      result[i][3] = choiceColumns[choiceList[i].getSelectedIndex()][1];
    }
    return result;
  }

  public boolean isModified() {
    return modified;
  }

  public boolean isCancelled() {
    return cancelAll;
  }

  /**
   * Matches by plain substring search for {table.alias}; e.g. a formula containing {ORDERS.TOTAL}
   * picks the TOTAL column under the ORDERS node. No match gives an empty array, not null.
   */
  private String[][] getColumns(String formula, JTree tree) {
    if (formula == null && tree == null) return null;
    Vector result = new Vector();
    DefaultMutableTreeNode tableNode;
    TreeNode colNode;
    TreeNode root = (TreeNode)tree.getModel().getRoot();
    for (int i = 0; i < root.getChildCount(); i++) {
      tableNode = (DefaultMutableTreeNode)root.getChildAt(i);
      for (int j = 0; j < tableNode.getChildCount(); j++) {
        colNode = tableNode.getChildAt(j);
        if (colNode instanceof ColumnTreeNode) {
          if (formula.indexOf("{" + (String)tableNode.getUserObject() + "." + ((ColumnTreeNode)colNode).getAlias() + "}") >= 0) result.addElement(new String[] { (String)tableNode.getUserObject(), ((ColumnTreeNode)colNode).getAlias() });
        }
      }
    }
    return (String[][])result.toArray(new String[0][]);
  }

  /**
   * Expects rows laid out like getMapping, matched on the old alias in cell 1. Each old column's
   * combo is set from the first matching row, or to none when cell 3 is null. The result is true
   * only if every old column found a row, and false for a null array.
   */
  public boolean isMappingSufficient(String[][] columns) {
    boolean complete = true;
    if (columns != null) {
      for (int i = 0; i < selectedColumns.length; i++) {
        int j = 0;
        for (j = 0; j < columns.length; j++) {
          if (columns[j][1].equals(selectedColumns[i][1])) {
            if (columns[j][3] == null) choiceList[i].setSelectedIndex(0);
            else choiceList[i].setSelectedItem(columns[j][3]);
            // Pushing j past columns.length both ends the loop and marks the column as found,
            // since only a full unmatched scan leaves j equal to columns.length.
            j = columns.length + 1;
          }
        }
        if (j == columns.length) complete = false;
      }
    }
    else complete = false;
    return complete;
  }

  /**
   * Compares aliases only, ignoring the table in cell 0.
   */
  private boolean containsAlias(String[] aliases, Vector pairs) {
    String[] pair;
    for (int i = 0; i < pairs.size(); i++) {
      pair = (String[])pairs.elementAt(i);
      if (pair[1].equals(aliases[1])) return true;
    }
    return false;
  }

  public void setVisible(boolean show) {
    // Clears the Apply result before each showing, so a reopened dialog does not report an earlier
    // Apply; because the dialog is modal, the call returns only after it closes.
    if (show) modified = false;
    super.setVisible(show);
  }
}
