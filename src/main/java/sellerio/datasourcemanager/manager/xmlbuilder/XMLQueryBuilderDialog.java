/*
 * Runs a modal dialog that defines or edits an XML query node under an XML file data source: the
 * user picks fields from a DTD or XML schema tree, gives them aliases, builds a condition and
 * previews matching data. The constructor loads the DTD or builds the schema tree, then init lays
 * out three tabs: field selection, the XMLConditionBuilderDialog panel, and an XMLDataSheetView
 * that is refreshed when its tab is chosen. The selectedFields vector and the table rows are kept
 * in the same order, so one row index addresses both; every add, remove and alias edit updates
 * both. OK validates, then writes fields, condition and input parameters to a new or existing
 * XMLQueryNode and sets modified. Cancel and window close leave modified false, and isModified and
 * getNode expose the outcome after disposal.
 */
package sellerio.datasourcemanager.manager.xmlbuilder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import sellerio.chart.designer.ChartWizard;
import sellerio.common.paramquery.QueryInParamSet;
import sellerio.common.paramquery.QueryParser;
import sellerio.common.util.dtd.elements.DTD;
import sellerio.common.util.dtd.elements.DTDAttribute;
import sellerio.common.util.dtd.elements.DTDElement;
import sellerio.common.util.dtd.elements.XSObjectWrapper;
import sellerio.common.util.internal.DTDUtil;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.XMLFieldInfo;
import sellerio.datasourcemanager.manager.DTDTreeCellRenderer;
import sellerio.datasourcemanager.manager.DefaultDataSourceNode;
import sellerio.datasourcemanager.manager.Manager;
import sellerio.datasourcemanager.manager.XMLFileNode;
import sellerio.datasourcemanager.manager.XMLQueryNode;
import sellerio.datasourcemanager.manager.xmlschema.XMLSchemaTree;
import sellerio.datasourcemanager.manager.xmlschema.XMLSchemaTreeBuilderDialog;

/**
 * Implements the listener interfaces itself: one actionPerformed dispatches every button and the
 * name field by event source, editingStopped handles alias edits, and stateChanged handles tab
 * switches. The MouseListener methods are empty, so double-clicks on the tree are handled by
 * separate adapters.
 */
public class XMLQueryBuilderDialog extends JDialog implements ActionListener, MouseListener, CellEditorListener, ChangeListener, WindowListener {
  private JTextField nameField = null;
  private JButton addButton, removeButton, addAllButton, removeAllButton, okButton, cancelButton;
  private JTree dtdTree;
  private JTable fieldTable;
  private DefaultTableModel tableModel;
  private DefaultCellEditor editor, notEditor;
  //Column headers of the selected fields table.
  private static String[] header = {LanguageEncoder.getText("Selected field"), LanguageEncoder.getText("Alias")};
  private DTD dtd;
  private DTDElement rootElt;
  /**
   * Element table and root element of the DTD, passed to DTDUtil.buildTree whenever a subtree is
   * built; both stay null for a schema source.
   */
  private Hashtable elements;
  private XMLConditionBuilderDialog conditionDialog = null;
  private XMLDataSheetView dataSheetView = null;
  private Manager manager;
  private DefaultDataSourceNode parent;
  private XMLQueryNode node;
  /**
   * Holds XMLFieldInfo objects in the same order as the table rows, so row i of tableModel and
   * element i describe the same field; editingStopped, doRemove and setTable depend on this
   * alignment.
   */
  private Vector selectedFields = new Vector();
  private boolean modified = false; //Indicate if the query has been changed and accepted.
  private final int ALIASCOL = 1; //The index of alias column.
  private JTabbedPane tabbedPane;
  private int lastTabIndex = 0;  //The last tab index, used together with conditionDialog.
  /**
   * When true, OK skips the empty-name and duplicate-name checks; only setModifyQuery changes it.
   */
  private boolean modifyQuery = false;

  /**
   * The parent must be an XMLFileNode or the cast below throws ClassCastException. A null node
   * means a new query, while a non-null node preloads its name, fields, condition and input
   * parameter set.
   */
  public XMLQueryBuilderDialog(Manager manager, DefaultDataSourceNode parent,  XMLQueryNode node) {
    super(manager, true);
    this.manager = manager;
    this.parent = parent;
    this.node = node;
    JTree conditionTree = null;
    String DTDTreeFileName = null;

    DTDTreeFileName = ((XMLFileNode) parent).getDTDTreeFileName();
    // The source is chosen by suffix, case-insensitively: "x.DDT" reads a DTD and leaves dtdTree
    // for init to build, while any other name, e.g. "x.xsd", builds dtdTree here and leaves dtd
    // null. Later code tests dtd against null to choose schema behaviour.
    if (DTDTreeFileName.toLowerCase().endsWith(".ddt")) {
      dtd = DTDUtil.readDTD(DTDTreeFileName);
    } else { //xsd
      try {
        XMLSchemaTreeBuilderDialog bDialog = new XMLSchemaTreeBuilderDialog(this, DTDTreeFileName);
        dtdTree = bDialog.getTree();    //contains data tree
        // The schema tree needs its own double-click adder because init's adapter acts only when
        // dtd is non-null, so in either case a double-click adds the node once.
        dtdTree.addMouseListener(new MouseAdapter() {
          public void mousePressed(MouseEvent e) {
            int selRow = dtdTree.getRowForLocation(e.getX(), e.getY());
            if (selRow != -1) {
              if (e.getClickCount() >= 2) { //To make sure doesn't have problem when clicking on others.
                doAdd(getSelectedNode());
              }
            }
          }
        });
        conditionTree = new XMLSchemaTree(dtdTree); //contains display tree
      } catch (Exception ex) {
        // Any failure while building the schema tree ends the constructor with an
        // IllegalArgumentException that carries the original exception's text.
        throw new IllegalArgumentException(ex.toString());
      }
    }
    // init needs dtd or dtdTree to be set already. setPosition runs afterwards so that pack
    // measures the finished layout.
    init(conditionTree);
    setPosition();
  }

  private void init(JTree conditionTree) {
    setBackground(Color.lightGray);
    // A title-bar close is routed to windowClosing instead of hiding the dialog, so it resets
    // modified and disposes.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    setTitle(LanguageEncoder.getText("Build XML Query"));

    JPanel bpanel = (JPanel) getContentPane();
    bpanel.setLayout(new BorderLayout());
    tabbedPane = new JTabbedPane();

    JPanel buildpanel = new JPanel();

    GridBagLayout gridbag = new GridBagLayout();
    GridBagConstraints gbc = new GridBagConstraints();
    buildpanel.setLayout(gridbag);
    buildpanel.setBorder(new TitledBorder(LanguageEncoder.getText("Field Selection")));

    // Column 0 holds the labels and the tree, column 1 the name field and the four buttons in rows
    // 2 to 5, and column 2 the selected-fields table. The tree and the table both start at row 2
    // and span nine rows, so the button stack sits between them.
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.anchor = GridBagConstraints.EAST;
    gbc.insets = new Insets(10, 0, 10, 0);
    JComponent comp = new JLabel(LanguageEncoder.getText("Name :") + " ");
    gridbag.setConstraints(comp, gbc);
    buildpanel.add(comp);

    gbc.gridx = 1;
    gbc.gridy = 0;
    gbc.gridwidth = 1;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.insets = new Insets(10, 0, 10, 0);
    nameField = new JTextField("", 15);
    nameField.addActionListener(this);
    gridbag.setConstraints(nameField, gbc);
    buildpanel.add(nameField);

    gbc.gridx = 0;
    gbc.gridy = 1;
    gbc.gridwidth = 1;
    gbc.insets = new Insets(0, 0, 0, 0);
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.fill = GridBagConstraints.BOTH;
    comp = new JLabel(LanguageEncoder.getText("Available Fields"));
    gridbag.setConstraints(comp, gbc);
    buildpanel.add(comp);

    gbc.gridx = 2;
    gbc.gridy = 1;
    comp = new JLabel(LanguageEncoder.getText("Selected Fields"));
    gridbag.setConstraints(comp, gbc);
    buildpanel.add(comp);

    //add the four buttons in the center of the panel
    addButton = new JButton(LanguageEncoder.getText("ADD ->"));
    addAllButton = new JButton(LanguageEncoder.getText("Add All ->"));
    removeButton = new JButton(LanguageEncoder.getText("<- REMOVE"));
    removeAllButton = new JButton(LanguageEncoder.getText("<- Remove All"));
    addButton.addActionListener(this);
    addAllButton.addActionListener(this);
    removeButton.addActionListener(this);
    removeAllButton.addActionListener(this);

    gbc.insets = new Insets(5, 10, 5, 10);
    gbc.gridx = 1;
    gbc.gridy = 2;
    gridbag.setConstraints(addButton, gbc);
    gbc.gridx = 1;
    gbc.gridy = 3;
    gridbag.setConstraints(addAllButton, gbc);
    gbc.gridx = 1;
    gbc.gridy = 4;
    gridbag.setConstraints(removeButton, gbc);
    gbc.gridx = 1;
    gbc.gridy = 5;
    gridbag.setConstraints(removeAllButton, gbc);

    buildpanel.add(addButton);
    buildpanel.add(addAllButton);
    buildpanel.add(removeButton);
    buildpanel.add(removeAllButton);

    //add a JTree and a JTable besides of the button panel to bridge the JTree and JTable.
    gbc.gridx = 0;
    gbc.gridy = 2;
    gbc.gridheight = 9;
    gbc.weightx = 1;
    gbc.weighty = 1;
    gbc.insets = new Insets(0, 0, 0, 0);
    // For a DTD, the tree is built from the root element and fully expanded. A schema tree already
    // exists, so only its selection mode is set, which lets the Add button take several nodes
    // through getSelectedNodes.
    if (dtd != null) { //J2X
      elements = dtd.getElements();  //get Hashtable of elements.
      rootElt = dtd.getRootElement(); //Only one as root.
      DefaultMutableTreeNode root =  new DefaultMutableTreeNode(rootElt);
      dtdTree = new JTree(DTDUtil.buildTree(rootElt, elements, root, true));
      dtdTree.setCellRenderer(new DTDTreeCellRenderer());
      dtdTree.setRootVisible(true);
      expandAll(dtdTree);
    } else { //XML schema: allow selecting several nodes.
      dtdTree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
    }
    dtdTree.setVisibleRowCount(20);
    dtdTree.addMouseListener(this);

    // Focus decides which side the buttons act on. Focusing the tree clears the table selection
    // and sets Add from the selected node. Focusing the table clears the tree selection and
    // enables only the Remove pair.
    FocusListener flistener =
        new FocusAdapter() {
          public void focusGained(FocusEvent event) {
            Component tempComponent = event.getComponent();
            if (tempComponent instanceof JTree) {
              if (tempComponent == dtdTree) {
                fieldTable.clearSelection();
              }
              if (((JTree) tempComponent).getSelectionPath() != null) {
                setButtonState( (DefaultMutableTreeNode) ( (JTree) tempComponent).getSelectionPath().getLastPathComponent(), false);
              }
            } else if (tempComponent instanceof JTable) {
              if (tempComponent == fieldTable) {
                dtdTree.clearSelection();
                setButtonState(null, true);
              }
            }
          }
        };
    TreeSelectionListener slistener = new TreeSelectionListener() {
      public void valueChanged(TreeSelectionEvent ev) {
        //Get the selected tree node.
        DefaultMutableTreeNode tnode = null;
        // The lead path is null when the selection is cleared; tnode then stays null, which
        // setButtonState treats as no tree node.
        if (ev.getNewLeadSelectionPath() != null) {
          tnode = (DefaultMutableTreeNode) ev.getNewLeadSelectionPath().getLastPathComponent();
        }
        // DTD trees grow on selection. When the newly selected node is a leaf element whose
        // isExpand is false, a subtree built from the element table is attached to it. The whole
        // tree is then expanded again so the new children are visible and can pass isAddEnabled's
        // visibility check.
        if (dtd != null && buildSubTree(tnode)) {
          try {
            tnode.add(DTDUtil.buildTree(rootElt, elements, tnode, true));
          } catch (Exception ex) {
          }
          expandAll(dtdTree); //Otherwise, new added node should be expanded in order to be displayed.
        }
        // Runs after any growth, so a node that has just gained children is judged as a non-leaf.
        setButtonState(tnode, false);
      }

    };
    dtdTree.addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        int selRow = dtdTree.getRowForLocation(e.getX(), e.getY());
        if (selRow != -1) {
          if (e.getClickCount() >= 2) { //To make sure doesn't have problem when clicking on others.
            if (dtd != null) {
              doAdd(getSelectedNode());
            }
          }
        }
      }
    });
    dtdTree.addFocusListener(flistener);
    dtdTree.addTreeSelectionListener(slistener);

    JScrollPane scroll = new JScrollPane();
    scroll.getViewport().add(dtdTree);
    Dimension d = scroll.getPreferredSize();
    // Fixes the width at 200 while keeping the computed preferred height.
    scroll.setPreferredSize(new Dimension(200, (int) d.getHeight()));
    gridbag.setConstraints(scroll, gbc);
    buildpanel.add(scroll);

    gbc.gridx = 2;
    gbc.gridy = 2;

    tableModel = new DefaultTableModel(header, 0);
    // tableModel must exist before getFieldTable, which builds the table on it.
    fieldTable = getFieldTable();
    fieldTable.addFocusListener(flistener);
    // When editing an existing query, its field list is adopted and setTable fills the rows;
    // setTable reads dtdTree, which has to be built above.
    if (node != null) {
      nameField.setText(node.getName());
      selectedFields = node.getSelectedFields();
      setTable();
    }

    scroll = new JScrollPane();
    scroll.getViewport().setView(fieldTable); //don't use add.
    scroll.setBackground(fieldTable.getBackground());
    d = scroll.getPreferredSize();
    scroll.setPreferredSize(new Dimension(400, (int) d.getHeight()));
    gridbag.setConstraints(scroll, gbc);
    buildpanel.add(scroll);

    // The condition is empty when there is no node or the node has none, and the same string seeds
    // both the condition builder and the data sheet.
    String condition = "";
    if (node != null && node.getConditionStatement() != null) {
      condition = node.getConditionStatement();
    }

    // The condition builder gets the DTD for a DTD source and the schema display tree otherwise.
    // If construction throws, conditionDialog stays null, and getCondition, getParamSet and
    // getInSet fall back to their defaults.
    try {
      if (dtd != null) { //J2X
        conditionDialog = new XMLConditionBuilderDialog(this, parent, node, condition, dtd);
      } else { //XML
        conditionDialog = new XMLConditionBuilderDialog(this, parent, node, condition, conditionTree);
      }
    } catch (Exception ex) {
    }

    QueryInParamSet inSet = null;
    if (node != null) {
      inSet = node.getInSet();
    }
    // The data sheet starts with the stored condition, fields and input parameters; setPanel calls
    // setQuery on it again each time its tab is chosen.
    dataSheetView = new XMLDataSheetView(manager, parent, condition, selectedFields, inSet);
    //datasheet
    tabbedPane.addTab(LanguageEncoder.getText("Fields"), buildpanel);
    tabbedPane.addTab(LanguageEncoder.getText("Conditions"), conditionDialog.getMainPanel());
    tabbedPane.addTab(LanguageEncoder.getText("DataSheet"), dataSheetView);

    tabbedPane.addChangeListener(this);
    bpanel.add("Center", tabbedPane);
    bpanel.add("South", getokPanel());
    addWindowListener(this);

  }

  /**
   * Create a JTable for the selected fields.
   * @return JTable--The selected fileds.
   */
  private JTable getFieldTable() {
    JTable table = new JTable(tableModel);
    table.setGridColor(Color.lightGray);

    // Multiple-interval selection lets Remove take several rows at once through getSelectedRows.
    table.setCellSelectionEnabled(true);
    table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

    //Set the table configuration to avoid bad design on the table.
    table.getTableHeader().setReorderingAllowed(false);
    table.setShowGrid(true);

    TableColumnModel colModel = table.getColumnModel();
    //Render the columns into the ui.
    MyRenderer myRenderer = new MyRenderer();
    // Both columns share one renderer, and the bound of 2 matches the two header entries.
    for (int i = 0; i < 2; i++) {
      table.getColumnModel().getColumn(i).setCellRenderer(myRenderer);
    }

    JTextField notEditableField = new JTextField();
    notEditableField.setEditable(false);
    notEditableField.setHorizontalAlignment(JTextField.CENTER);
    notEditor = new DefaultCellEditor(notEditableField);
    // A click count of 15 is practically never reached, so the field-name column does not enter
    // editing from mouse clicks; its text field is read-only in any case.
    notEditor.setClickCountToStart(15); //Won't allow edit the not editable cell.
    table.clearSelection();
    colModel.getColumn(0).setCellEditor(notEditor); //Editor of the field name column.

    JTextField editableField = new JTextField();
    editableField.setEditable(true);
    editableField.setHorizontalAlignment(JTextField.CENTER);
    editor = new DefaultCellEditor(editableField);
    // Registers the dialog so that editingStopped checks each committed alias against the other
    // rows.
    editor.addCellEditorListener(this);
    table.clearSelection();
    colModel.getColumn(ALIASCOL).setCellEditor(editor); //Editor of the alias column.

    return table;
  }

  private JPanel getokPanel() {
    JPanel okpanel = new JPanel();
    okpanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
    okButton = new JButton(LanguageEncoder.getText("OK"));
    cancelButton = new JButton(LanguageEncoder.getText("Cancel"));
    okButton.addActionListener(this);
    cancelButton.addActionListener(this);
    okpanel.add(okButton);
    okpanel.add(cancelButton);

    return okpanel;
  }

  private void setPosition() {
    // Expands the DTD tree before pack so that the packed size reflects the fully opened tree,
    // then centres the dialog on its owner.
    if (dtd != null) {
      expandAll(dtdTree);
    }
    pack();
    setLocationRelativeTo(getParent());
  }

  /**
   * These three accessors return "", null and null when the condition builder could not be
   * created, so calls made through them need no check of conditionDialog.
   */
  private String getCondition() {
    if (conditionDialog != null) {
      return conditionDialog.getCondition();
    }
    return "";
  }

  private QueryInParamSet getParamSet() {
    if (conditionDialog != null) {
      return conditionDialog.getParamSet();
    }
    return null;
  }

  private QueryInParamSet getInSet() {
    if (conditionDialog != null) {
      return conditionDialog.getInSet();
    }
    return null;
  }
// ************************Begin Adaptor Methods************************************** //
  //******************* Implement CellEditorListener Interface methods *****************//
  public void editingStopped(ChangeEvent e) {
    modified = true;
    int col = fieldTable.getSelectedColumn();
    int row = fieldTable.getSelectedRow();
    //Get the new value.
    Object value = tableModel.getValueAt(row, col);
    String val = (String) value;
    if (!aliasExists(val, row)) {
      tableModel.setValueAt(value, row, ALIASCOL);
      //Set it in selectedFields list.
      XMLFieldInfo field = (XMLFieldInfo) selectedFields.elementAt(row);
      field.setAlias((String) value);
      selectedFields.setElementAt(field, row); //replace the element.
    } else {
      new JMessageDialog(this, LanguageEncoder.getText("Error"), "This alias exists!");
      XMLFieldInfo info = (XMLFieldInfo) selectedFields.elementAt(row); //previous one
      tableModel.setValueAt(info.getAlias(), row, 1);
    }
  }

  /**
   * A cancelled edit writes nothing to the model, so there is nothing to bring into step with
   * selectedFields.
   */
  public void editingCanceled(ChangeEvent e) {
  }

  /**
   * Handles the stateChanged event.
   * Used when the selected tab is DataSheet
   **/

  public void stateChanged(ChangeEvent e) {
    // setPanel runs before lastTabIndex is updated because updateDataSheet may jump back to the
    // previous tab. That jump re-enters this method with the old index, and the assignment then
    // records whichever tab ends up selected.
    setPanel(tabbedPane.getSelectedIndex());
    lastTabIndex = tabbedPane.getSelectedIndex();
  }

  private void setPanel(int selectedIndex) {
    // The wait cursor is shown on the owning manager window during the refresh and reset to null
    // afterwards.
    manager.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    if (selectedIndex == 2) {
      updateDataSheet(getCondition(), selectedFields, getParamSet());
    }
    manager.setCursor(null);
  }

  private void updateDataSheet(String condition, Vector selectedFields, QueryInParamSet paramSet) {
    // If the condition has parameters and no values were supplied, the condition builder's
    // init-parameter action is fired as if its button had been clicked. If the builder reports a
    // cancel, the tab reverts and the data sheet keeps its old query. Otherwise, values entered in
    // that prompt are picked up afresh through getParamSet.
    if (QueryParser.hasParameters(getCondition()) && paramSet == null) {
      conditionDialog.actionPerformed(new ActionEvent(conditionDialog.initParamButton,
          0,
          ""));
      if (paramSet == null && conditionDialog.isCancel()) {
        tabbedPane.setSelectedIndex(lastTabIndex);
        return;
      }
    }

    if (paramSet != null) {
      dataSheetView.setQuery(condition, selectedFields, paramSet);
    } else {
      dataSheetView.setQuery(condition, selectedFields, getParamSet());
    }

  }

  /**
   * Fill the table with the previously selected fields, refreshing their data types from the tree.
   */
  private void setTable() {
    // Resets modified, since loading an existing query is not a user change.
    modified = false;
    if (selectedFields == null || selectedFields.size() == 0) {
      return;
    }
    // Matches each stored field by display name against every field the current tree offers. On a
    // match, the field takes the tree field's current data type and, for date, time or timestamp
    // types, its date format. For example, a stored element whose tree counterpart is now typed
    // "date" gets "date" and the tree's format. Unmatched fields keep their stored types but still
    // get a row, so the table mirrors selectedFields.
    XMLFieldInfo[] fields = DTDUtil.getXMLAllFields( (DefaultMutableTreeNode) dtdTree.getModel().getRoot());
    for (int i = 0; i < selectedFields.size(); i++) {
      XMLFieldInfo info = (XMLFieldInfo) selectedFields.elementAt(i);
      boolean found = false;
      for (int j = 0; j < fields.length && !found; j++) {
        if (info.getDisplayName().equals(fields[j].getDisplayName())) {
          if (info.getXMLType() == 1) { //element
            info.setElementDataType(fields[j].getElementDataType());
            if (fields[j].getElementDataType().equals("date") || fields[j].getElementDataType().equals("time") ||
                fields[j].getElementDataType().equals("timestamp")) {
              info.setDateFormat(fields[j].getDateFormat());
            }
          } else if (info.getXMLType() == 2) { //attribute
            info.setAttributeDataType(fields[j].getAttributeDataType());
            if (fields[j].getAttributeDataType().equals("date") || fields[j].getAttributeDataType().equals("time") ||
                fields[j].getAttributeDataType().equals("timestamp")) {
              info.setDateFormat(fields[j].getDateFormat());
            }
          }
          selectedFields.setElementAt(info, i);
          found = true;
        }
      }
      Object[] row = new Object[] {info.getDisplayName(), info.getAlias(), info.isExpandable()};
      tableModel.addRow(row);
    }
  }

  /**
   * set the entire tree expanded.
   *
   * @param tree JTree
   */

  private void expandAll(JTree tree) {
    expandEntireTree(tree, (DefaultMutableTreeNode) tree.getModel().getRoot());
  }

  /**
   * expand the entire tree.
   *
   * @param tree JTree
   * @param tNode DefaultMutableTreeNode
   */
  private void expandEntireTree(JTree tree, DefaultMutableTreeNode tNode) {
    // Expands this node, then each child in turn, depth-first; expanding a leaf path has no
    // effect.
    TreePath tp = new TreePath(tNode.getPath());
    tree.expandPath(tp);
    //Get all the children nodes.

    for (int i = 0; i < tNode.getChildCount(); i++) {
      expandEntireTree(tree, (DefaultMutableTreeNode) tNode.getChildAt(i));
    }
  }

  /**
   * Starts with all four buttons enabled, then narrows the set. A tree node enables Add and Add
   * All only if isAddEnabled accepts it, and disables the Remove pair. Table focus enables only
   * the Remove pair. A null node without table focus leaves all four enabled.
   */
  private void setButtonState(DefaultMutableTreeNode tnode, boolean tableSelected) {

    addButton.setEnabled(true);
    addAllButton.setEnabled(true);
    removeButton.setEnabled(true);
    removeAllButton.setEnabled(true);

    //tree selected.
    if (tnode != null) {
      addButton.setEnabled(isAddEnabled(tnode));
      addAllButton.setEnabled(isAddEnabled(tnode));

      removeButton.setEnabled(false);
      removeAllButton.setEnabled(false);
      //table selected.
    } else if (tableSelected) {
      addButton.setEnabled(false);
      addAllButton.setEnabled(false);
      removeButton.setEnabled(true);
      removeAllButton.setEnabled(true);
    }
  }

  /**
   * A node qualifies only while it is visible, meaning every ancestor is expanded. Then a DTD
   * element qualifies if it is a leaf with isExpand true or a mixed leaf, every DTD attribute
   * qualifies, and a schema node qualifies if it is a leaf or selectable. Any other user object is
   * rejected.
   */
  private boolean isAddEnabled(DefaultMutableTreeNode tnode) {
    Object userObj = tnode.getUserObject();

    TreeNode[] nodes = tnode.getPath();
    TreePath path = new TreePath(nodes);

    if (!dtdTree.isVisible(path)) {
      return false;
    }

    if (userObj instanceof DTDElement) {
      DTDElement elt = (DTDElement) userObj;

      if ( (tnode.isLeaf() && elt.isExpand()) || elt.isMixedLeaf()) {
        return true;
      }
    } else if (userObj instanceof DTDAttribute) {
      return true;
    } else if (userObj instanceof XSObjectWrapper) {
      XSObjectWrapper wrapper = (XSObjectWrapper) userObj;
      if (wrapper.isLeaf() || wrapper.isSelectable()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns true only for a leaf DTD element whose isExpand is false; null nodes and schema nodes
   * give false.
   */
  private boolean buildSubTree(DefaultMutableTreeNode tnode) {
    if (tnode == null) {
      return false;
    }

    Object userObj = tnode.getUserObject();

    if (userObj instanceof DTDElement) {
      DTDElement elt = (DTDElement) userObj;

      if (tnode.isLeaf() && !elt.isExpand()) {
        return true;
      }
    }
    return false;
  }

  public boolean isModified() {
    return modified;
  }

  public XMLQueryNode getNode() {
    return node;
  }

  /**
   * Returns the node of the first selected path, or null when nothing is selected. With several
   * nodes selected only one is seen, so the Add button uses getSelectedNodes instead.
   */
  public DefaultMutableTreeNode getSelectedNode() {
    if (dtdTree.isSelectionEmpty()) {
      return null;
    } else {
      return (DefaultMutableTreeNode) dtdTree.getSelectionPath().getLastPathComponent();
    }
  }

  /**
   * Returns null rather than an empty array when nothing is selected; otherwise it returns the
   * last component of each selected path, in the order getSelectionPaths gives.
   */
  public DefaultMutableTreeNode[] getSelectedNodes() {
    if (dtdTree.isSelectionEmpty()) {
      return null;
    } else {
      int ct = dtdTree.getSelectionCount();
      DefaultMutableTreeNode[] nodes = new DefaultMutableTreeNode[ct];

      TreePath[] paths = dtdTree.getSelectionPaths();

      for (int i = 0; i < ct; i++) {
        nodes[i] = (DefaultMutableTreeNode) paths[i].getLastPathComponent();
      }
      return nodes;
    }
  }

  /**
   * Adds a field only if isAddEnabled accepts the node, DTDUtil returns field info for it, and no
   * selected field already has the same full name. The field is appended to selectedFields and a
   * matching row to the table, keeping both in step, so adding the same node again does nothing.
   */
  private void doAdd(DefaultMutableTreeNode node) {
    if (node == null) {
      return;
    }
    if (!isAddEnabled(node)) {
      return;
    }
    XMLFieldInfo field = DTDUtil.getXMLFieldInfo(node);

    //null means a leaf element has no text. Do nothing.
    if (field != null && !containsPath(field.getPath(), field.getAttributeName())) {
      addField(field);
      Object[] data = new Object[3];
      data[0] = field.getDisplayName();
      data[1] = field.getAlias();
      data[2] = Boolean.FALSE;
      tableModel.addRow(data);
      fieldTable.validate();
      fieldTable.repaint();
    }
  }

  /**
   * Walks the subtree depth-first. A non-leaf is added itself only when it is a mixed-leaf DTD
   * element or a selectable schema node, and its children are always visited. Leaves go straight
   * to doAdd, whose visibility check means nodes under a collapsed branch are skipped.
   */
  private void doAddAll(DefaultMutableTreeNode node) {
    if (!node.isLeaf()) {
      Object userObj = node.getUserObject();
      //For ELEMENT mixed leaf;
      if ( (userObj instanceof DTDElement) && ( (DTDElement) userObj).isMixedLeaf()) {
        doAdd(node); //add the parent; like a leaf
      } else if ( (userObj instanceof XSObjectWrapper) && ( (XSObjectWrapper) userObj).isSelectable()) { //for XML
        doAdd(node); //add the parent; like a leaf
      }
      int childCt = node.getChildCount();
      for (int i = 0; i < childCt; i++) {
        DefaultMutableTreeNode tnode = (DefaultMutableTreeNode) node.getChildAt(i);
        doAddAll(tnode);
      }
    } else {
      doAdd(node);
    }
  }

  /**
   * Removes from the highest index down so that earlier removals do not shift rows still to be
   * removed; getSelectedRows returns ascending indices, so {1,3} removes 3 and then 1. Each index
   * is removed from the table and from selectedFields together. Open editors are then cancelled so
   * that none stays on a removed row.
   */
  private void doRemove(int[] indices) {
    if (indices == null || indices.length == 0) {
      return;
    }

    for (int i = indices.length - 1; i >= 0; i--) {
      tableModel.removeRow(indices[i]);
      selectedFields.removeElementAt(indices[i]);
    }

    editor.cancelCellEditing();
    notEditor.cancelCellEditing();
    tableModel.fireTableDataChanged();
  }

  /**
   * Empties both the field list and the table, then cancels any open editor.
   */
  private void doRemoveAll() {
    //Remove them from the table.
    selectedFields = new Vector();
    cleanTable();
    editor.cancelCellEditing();
    notEditor.cancelCellEditing();
    tableModel.fireTableDataChanged();

  }

  /**
   * Removes row 0 repeatedly, since each removal shifts the remaining rows up. The count is read
   * once beforehand because getRowCount shrinks during the loop.
   */
  private void cleanTable() {
    int count = tableModel.getRowCount();
    //Remove them from the table.
    for (int i = 0; i < count; i++) {
      tableModel.removeRow(0);
    }
  }

  //******************** WindowListener **************************************//
  public void windowClosing(WindowEvent e) {
    // A title-bar close gives the same result as Cancel, with modified false, but does not call
    // closeEditOrAddNode.
    modified = false;
    setVisible(false);
    this.dispose();
  }

  public void windowOpened(WindowEvent e) {
  }

  public void windowClosed(WindowEvent e) {
  }

  public void windowIconified(WindowEvent e) {
  }

  public void windowDeiconified(WindowEvent e) {
  }

  public void windowActivated(WindowEvent e) {
  }

  public void windowDeactivated(WindowEvent e) {
  }

  //***************************ActionListener************************************//
  public void actionPerformed(ActionEvent e) {
    // Cancel resets modified, asks the manager pane, when present, to close its edit or add node,
    // and disposes the dialog.
    if (e.getSource() == cancelButton) {
      modified = false;
      setVisible(false);
      if (manager.managerPane != null) {
        manager.managerPane.closeEditOrAddNode();
      }
      this.dispose();
      return;
    } else if (e.getSource() == addButton) {
      DefaultMutableTreeNode[] nodes = getSelectedNodes();
      if (nodes != null) {
        for (DefaultMutableTreeNode selected : nodes) {
          doAdd(selected);
        }
      }
    } else if (e.getSource() == addAllButton) {
      // Add All rebuilds the selection from scratch. The list and the table are emptied together
      // before the walk from the root, so rows and list entries stay aligned. Add is then disabled
      // because the walk has already taken every node doAdd accepts.
      DefaultMutableTreeNode root = (DefaultMutableTreeNode) dtdTree.getModel().getRoot();
      fieldTable.clearSelection();
      selectedFields = new Vector();
      cleanTable(); //don't move
      doAddAll(root);
      addButton.setEnabled(false);
      addAllButton.setEnabled(false);
      return;
    } //Remove button.
    else if (e.getSource() == removeButton) {
      int[] indices = fieldTable.getSelectedRows();
      doRemove(indices);
    } else if (e.getSource() == removeAllButton) {
      doRemoveAll();
      removeButton.setEnabled(false);
      removeAllButton.setEnabled(false);
    } else if (e.getSource() == nameField || e.getSource() == okButton) {
      // Pressing Enter in the name field acts like OK. The condition syntax is checked first, and
      // the name checks, which run only when modifyQuery is false, overwrite that message. A name
      // equal to the edited node's current name is not reported as a duplicate of itself. Any
      // message is shown and the dialog stays open.
      String nodeName = nameField.getText().trim();
      String msg = conditionDialog.testSyntax(conditionDialog.getCondition());
      if (!modifyQuery) {
        if (nodeName == null || nodeName.trim().equals("")) {
          msg = LanguageEncoder.getText("Please enter a query node name.");
        } else if ( (node == null || !nodeName.equals(node.getUserObject().toString())) &&
            manager.managerPane.isChildNode(parent, nodeName)) {
          msg = nodeName + " " + LanguageEncoder.getText("already exists!");
        }
      }
      if (selectedFields == null || selectedFields.size() <= 0 && msg == null) {
        msg = LanguageEncoder.getText("Please select fields from the left.");
      }
      if (msg != null) {
        new JMessageDialog(manager, LanguageEncoder.getText("Error"), msg);

        return;
      }
      //ask for parameter values if the condition has parameters
      if (QueryParser.hasParameters(getCondition()) && getInSet() == null) {
        conditionDialog.actionPerformed(new ActionEvent(conditionDialog.initParamButton,
            0,
            ""));
      }

      // A new query node is created and attached to the parent; an existing node is renamed in
      // place. In both cases fields, condition and input parameters are written, and node is
      // updated so that getNode returns it after the dialog closes.
      XMLQueryNode xqNode = node;
      if (xqNode == null) {
        parent.add(xqNode = new XMLQueryNode(nodeName));

      } else {
        xqNode.setUserObject(nodeName);
      }
      xqNode.setSelectedFields(selectedFields);
      xqNode.setConditionStatement(getCondition());
      xqNode.setInSet(getInSet());
      node = xqNode;

      setVisible(false);
      this.dispose();
      modified = true;
    }
  }

  /**
   * Compares the alias exactly, case included, with the alias column of every row except the
   * excluded one.
   */
  private boolean aliasExists(String alias, int excludeRowNumber) {
    for (int i = 0; i < tableModel.getRowCount(); i++) {
      if (i == excludeRowNumber) {
        continue;
      }
      String str = (String) tableModel.getValueAt(i, 1);
      if (alias.equals(str)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Creates the list if it is null and appends the field only when no field with the same full
   * name is present.
   */
  private void addField(XMLFieldInfo field) {
    if (selectedFields == null) {
      selectedFields = new Vector();
    }
    if (!containsPath(field.getPath(), field.getAttributeName())) {
      selectedFields.addElement(field);
    }
  }

  /**
   * Builds the full name from path and attribute with DTDUtil.getXMLFieldFullName and compares it
   * with each selected field's display name; a null or empty list matches nothing.
   */
  private boolean containsPath(String[] path, String attrName) {
    if (selectedFields == null || selectedFields.size() == 0) {
      return false;
    }
    for (int i = 0; i < selectedFields.size(); i++) {
      XMLFieldInfo field = (XMLFieldInfo) selectedFields.elementAt(i);
      if (DTDUtil.getXMLFieldFullName(path, attrName).equals(field.getDisplayName())) {
        return true;
      }
    } //end for
    return false;
  }

  /**
   * Return an array of the selected fields.
   * @return XMLFieldInfo[]
   */
  XMLFieldInfo[] getSelectedFieldInfo() {
    // Copies the list into an array in table order; selectedFields must not be null here.
    XMLFieldInfo[] fieldInfo = new XMLFieldInfo[selectedFields.size()];
    for (int i = 0; i < selectedFields.size(); i++) {
      fieldInfo[i] = (XMLFieldInfo) selectedFields.elementAt(i);
    }
    return fieldInfo;
  }

  public void mousePressed(MouseEvent e) {
  }

  public void mouseClicked(MouseEvent e) {
  }

  public void mouseEntered(MouseEvent e) {
  }

  public void mouseExited(MouseEvent e) {
  }

  public void mouseReleased(MouseEvent e) {
  }

  /**
   * Draws every cell as a new opaque JLabel holding the value's string form, which is "null" for
   * null. Selected cells borrow their colours from a JTextField kept only for that purpose; other
   * cells use the table's colours.
   */
  private class MyRenderer implements TableCellRenderer {
    private JTextField text;

    public MyRenderer() {
      super();
      text = new JTextField("TEMP");
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                                                   int row, int column) {
      JLabel label = new JLabel(value + "");
      label.setOpaque(true);
      if (isSelected) {
        label.setBackground(text.getSelectionColor());
        label.setForeground(text.getSelectedTextColor());
      } else {
        label.setBackground(table.getBackground());
        label.setForeground(table.getForeground());
      }

      return label;
    }
  }

  /**
   * Returns true only when the manager's interchange object is a ChartWizard.
   */
  public boolean forChart() {
    if (manager.interchange instanceof ChartWizard) {
      return true;
    }
    return false;
  }

  public boolean isModifyQuery() {
    return modifyQuery;
  }

  public void setModifyQuery(boolean b) {
    modifyQuery = b;

  }

}
