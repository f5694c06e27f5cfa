/*
 * Modal dialog in which the user copies column nodes from a caller-supplied tree of tables into a
 * second tree of chosen columns, grouped under heading nodes named after their tables. In that
 * second tree each column sits inside a plain wrapper node, while the caller's tree holds the
 * column nodes directly. The constructor runs init and then setPosition. One focus listener and
 * one selection listener are shared by both trees, and they drive setButtonState so that each
 * button is enabled only when its action can run. OK (with at least one heading or column) and
 * closing both detach the listeners from the caller's tree and dispose the dialog, but only OK
 * sets modified. The caller then reads the result through getSelectedColumns.
 */
package sellerio.querybuilder.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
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
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.border.TitledBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.querybuilder.query.DatabaseInfo;

public class ConditionColumnSelectionDialog extends JDialog  implements ActionListener, MouseListener {

    /**
     * tableTree is the caller's tree and is changed in place: its display settings are altered,
     * listeners are attached to it, and doBuild inserts new formula columns into it. viewTree is
     * created in init.
     */
    private JTree tableTree, viewTree;
    private JButton addButton, removeButton, okButton, cancelButton;
    private JButton descripButton, buildButton, renameButton;
    /**
     * Set to true only on a successful OK, so a cancelled or closed dialog reports false.
     */
    private boolean modified = false;
    private DatabaseInfo databaseInfo;
    /**
     * Both listeners are kept in fields so that closeDialog and OK can remove them from tableTree,
     * which outlives this dialog.
     */
    private FocusListener flistener;
    private TreeSelectionListener slistener;

    /**
     * The dialog is modal to the owner. init must run before setPosition because setPosition
     * reloads the model of viewTree, which init creates.
     */
    public ConditionColumnSelectionDialog(Dialog owner, JTree vtree, ColumnTreeNode[] columns, DatabaseInfo dbInfo) throws Exception {
        super (owner, true);
        this.tableTree = vtree;
        this.databaseInfo = dbInfo;
        init(columns);
        setPosition();
    }

    /**
     * Builds the layout: labels in row 0, the action buttons stacked in column 1 (rows 1 to 5),
     * and the two trees on either side. The chosen columns passed in are placed under the headings
     * they have in tableTree.
     */
    private void init(ColumnTreeNode[] selectedColumns) {
		setBackground(Color.lightGray);
	   	// Closing through the window frame goes through closeDialog so the listeners on the
	   	// caller's tree are removed as well.
	   	addWindowListener(new WindowAdapter() {
	   		public void windowClosing(WindowEvent e){
	   			closeDialog();
	   		}
	   	});

	   	setTitle(LanguageEncoder.getText("Choose Columns"));

	   	JPanel bpanel = (JPanel) getContentPane();
	   	bpanel.setLayout(new BorderLayout());

	   	JPanel buildpanel = new JPanel();
	   	GridBagLayout gridbag = new GridBagLayout();
	   	GridBagConstraints gbc = new GridBagConstraints();
	   	buildpanel.setLayout(gridbag);
	   	buildpanel.setBorder(new TitledBorder(LanguageEncoder.getText("Column Selection")));
	   	gbc.gridx = 0; gbc.gridy =0;
	   	gbc.insets = new Insets(0, 0, 0, 0);
	   	gbc.anchor = GridBagConstraints.CENTER;
	   	gbc.fill = gbc.BOTH;
	   	JComponent comp = new JLabel(LanguageEncoder.getText("Available Columns"));
        gridbag.setConstraints(comp, gbc);
	   	buildpanel.add(comp);

		gbc.gridx = 2; gbc.gridy =0;
	   	comp = new JLabel(LanguageEncoder.getText("Selected Columns"));
        gridbag.setConstraints(comp, gbc);
	   	buildpanel.add(comp);

	   	gbc.gridx = 1; gbc.gridy =1;
	   	gbc.insets = new Insets(5, 10, 5, 10);
	   	addButton = new JButton(LanguageEncoder.getText("ADD >>"));
	   	addButton.addActionListener(this);
        gridbag.setConstraints(addButton, gbc);
	   	buildpanel.add(addButton);

	   	gbc.gridx = 1; gbc.gridy =2;
	   	removeButton = new JButton(LanguageEncoder.getText("<< REMOVE"));
	   	removeButton.addActionListener(this);
        gridbag.setConstraints(removeButton, gbc);
	   	buildpanel.add(removeButton);

	   	gbc.gridx = 1; gbc.gridy =3;
	   	descripButton = new JButton(LanguageEncoder.getText("Description"));
	   	descripButton.addActionListener(this);
        gridbag.setConstraints(descripButton, gbc);
	   	buildpanel.add(descripButton);

	   	gbc.gridx = 1; gbc.gridy =4;
	   	buildButton = new JButton(LanguageEncoder.getText("Build Formula"));
	   	buildButton.addActionListener(this);
        gridbag.setConstraints(buildButton, gbc);
	   	buildpanel.add(buildButton);

	   	gbc.gridx = 1; gbc.gridy =5;
	   	renameButton = new JButton(LanguageEncoder.getText("Rename"));
	   	renameButton.addActionListener(this);
        gridbag.setConstraints(renameButton, gbc);
	   	buildpanel.add(renameButton);

	   	gbc.gridx = 0; gbc.gridy =1;
	   	// A gridheight of 6 lets each tree span all the button rows, and weights of 1 give the
	   	// trees all extra space when the dialog is resized.
	   	gbc.gridheight = 6;
	   	gbc.weightx = 1;
	   	gbc.weighty = 1;
	   	gbc.insets = new Insets(0, 0, 0, 0);
	   	// These settings are applied to the caller's tree itself and are not restored when the
	   	// dialog closes.
	   	tableTree.setRootVisible(false);
	   	tableTree.setShowsRootHandles(false);
	   	tableTree.setVisibleRowCount(14);
	   	tableTree.addMouseListener(this);
	   	// When one tree gains focus, the other tree's selection is cleared, so at most one tree
	   	// holds the selection the buttons act on. The buttons are then recomputed from the focused
	   	// tree's first selected node.
	   	flistener = new FocusAdapter() {
	   	    public void focusGained(FocusEvent event) {
	   			Component temptree = event.getComponent();
	   			if (temptree instanceof JTree) {
	   				if (temptree == tableTree) {
	   					viewTree.clearSelection();
	   				}
					else if (temptree == viewTree) {
					    tableTree.clearSelection();
					}
                    if (((JTree)temptree).getSelectionPath() != null)
					    setButtonState((DefaultMutableTreeNode)((JTree)temptree).getSelectionPath().getLastPathComponent());
				}
	    	}
    	};
    	// Uses the new lead path. When a selection is cleared the path is null, and
    	// setButtonState(null) disables every button.
    	slistener = new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent ev) {
				DefaultMutableTreeNode tn = null;
        		if (ev.getNewLeadSelectionPath() != null)
        		    tn= (DefaultMutableTreeNode)ev.getNewLeadSelectionPath().getLastPathComponent();
				setButtonState(tn);
			}
    	};
    	tableTree.addFocusListener(flistener);
    	tableTree.addTreeSelectionListener(slistener);
    	JScrollPane scroll = new JScrollPane();
	   	scroll.getViewport().add(tableTree);
	   	Dimension d = scroll.getPreferredSize();
        // Fixes each scroll pane at 250 pixels wide while keeping the height computed from the
        // visible row count of 14.
        scroll.setPreferredSize(new Dimension(250, (int)d.getHeight()));
        gridbag.setConstraints(scroll, gbc);
	   	buildpanel.add(scroll);

	   	gbc.gridx = 2; gbc.gridy =1;

	   	DefaultMutableTreeNode root = new DefaultMutableTreeNode(LanguageEncoder.getText("Columns"));
		// The second constructor argument makes leaf status depend on getAllowsChildren. Headings
		// therefore show as folders even when empty, and the column wrappers, created with
		// allowsChildren false, show as leaves.
		viewTree = new JTree(root, true);
		viewTree.setRootVisible(false);
		viewTree.setShowsRootHandles(false);
		viewTree.setVisibleRowCount(14);
	   	viewTree.addFocusListener(flistener);
	   	viewTree.addTreeSelectionListener(slistener);
	   	viewTree.addMouseListener(this);
	   	// A chosen column that is not found under any heading of tableTree gets a null heading and
	   	// is inserted directly under the root of viewTree.
	   	if (selectedColumns != null) {
	   		for (int i = 0; i < selectedColumns.length ; i++) {
	   		    String heading = getHeadingName(selectedColumns[i]);
	   			addColumnToViewTree(selectedColumns[i], heading);
	   		}
		}
        // Only the headings are expanded. Selecting row 0 of tableTree fires slistener, which sets
        // the initial button states from that node.
        expandAll(viewTree);
		tableTree.setSelectionRow(0);
		viewTree.clearSelection();

        scroll = new JScrollPane();
	   	scroll.getViewport().add(viewTree);
	   	d = scroll.getPreferredSize();
        scroll.setPreferredSize(new Dimension(250, (int)d.getHeight()));
        gridbag.setConstraints(scroll, gbc);
	   	buildpanel.add(scroll);

		JPanel okpanel = new JPanel();
	   	okpanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
	   	okButton = new JButton(LanguageEncoder.getText("OK"));
	   	cancelButton = new JButton(LanguageEncoder.getText("Cancel"));
	   	okButton.addActionListener(this);
	   	cancelButton.addActionListener(this);
	   	okpanel.add(okButton);
        okpanel.add(cancelButton);

        // String constraints map to BorderLayout.CENTER and BorderLayout.SOUTH.
        bpanel.add("Center",buildpanel);
        bpanel.add("South",okpanel);
    }


    private void setPosition() {
		((DefaultTreeModel) viewTree.getModel()).reload();
		pack();
	   	setLocationRelativeTo(getParent());
    }

    /**
     * Each button's enabled state comes from its own predicate. A null node disables all of them.
     */
    private void setButtonState(DefaultMutableTreeNode tn) {
    	addButton.setEnabled(isAddEnabled(tn));
		removeButton.setEnabled(isRemoveEnabled(tn));
		descripButton.setEnabled(isDescriptionEnabled(tn));
		buildButton.setEnabled(isBuildEnabled(tn));
		renameButton.setEnabled(isRenameEnabled(tn));
	}

    public boolean isModified() {
	    return modified;
    }

    /**
     * Enabled for a column node, or for any node whose tree root has the user object "View". The
     * root's user object must be a String, or the cast fails.
     */
    private boolean isAddEnabled(DefaultMutableTreeNode node) {
		if (node == null) return false;
		String rootname = (String)((DefaultMutableTreeNode)node.getRoot()).getUserObject();
		return ((node instanceof ColumnTreeNode) || rootname.equals("View"));
	}

	/**
	 * The node argument is used only for the null check. The result depends on viewTree alone:
	 * true if any of its selected paths ends at a node other than its root.
	 */
	private boolean isRemoveEnabled(DefaultMutableTreeNode node) {
		if (node == null) return false;
		TreePath [] paths = viewTree.getSelectionPaths();
		if (paths != null) {
		    for (TreePath path: paths) {
			if (path.getLastPathComponent() != viewTree.getModel().getRoot()) {
			    return true;
			}
		    }
		}
		return false;
	}

	/**
	 * Requires exactly one selection in the tree holding the node: a direct column node in
	 * tableTree, or a wrapper around a column in viewTree.
	 */
	private boolean isDescriptionEnabled(DefaultMutableTreeNode node) {
		if (node == null) return false;
		return ((node instanceof ColumnTreeNode) && (tableTree.getSelectionCount() == 1)) ||
			(node.getUserObject() instanceof ColumnTreeNode && (viewTree.getSelectionCount() == 1));
	}

	/**
	 * Any single selection in either tree enables the button, because actionPerformed decides
	 * between building a new formula and rebuilding the selected one.
	 */
	private boolean isBuildEnabled(DefaultMutableTreeNode node) {
		if (node == null) return false;
		return (tableTree.getSelectionCount() == 1) || (viewTree.getSelectionCount() == 1);
	}

	/**
	 * Only formula columns can be renamed. The first test covers a wrapper in viewTree and the
	 * second a column node in tableTree.
	 */
	private boolean isRenameEnabled(DefaultMutableTreeNode node) {
		if (node==null) return false;
		if ((node.getUserObject() instanceof ColumnTreeNode) && (((ColumnTreeNode)node.getUserObject()).isDataViewExpression())) {
		    return true;
		}
		if (node instanceof ColumnTreeNode) {
		    if (((ColumnTreeNode)node).isDataViewExpression()) {
			return true;
		    }
		}
		return false;
	}

	/**
	 * A selected column is added under the heading named by its parent's user object. Any other
	 * selected node, such as a table heading, adds all of its children under its own name. The
	 * added vector stops repeats when a table and one of its columns are both selected. Children
	 * that are not columns are skipped inside addColumnToViewTree.
	 */
	private void doAdd() {
		try{
			TreePath[] selected = tableTree.getSelectionPaths();
			if (selected == null || selected.length == 0)
				return;
			Vector added = new Vector();
			for (TreePath element : selected) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) element.getLastPathComponent();
				if (node instanceof ColumnTreeNode) {
					if (! added.contains(node)) {
                        DefaultMutableTreeNode parent =(DefaultMutableTreeNode)node.getParent();
                        String parentString = null;
                        if (parent != null) parentString = (String)parent.getUserObject();
						addColumnToViewTree(node, parentString);
						added.addElement(node);
					}
				}
				else {
					for (int j = 0; j < node.getChildCount(); j++) {
						if (! added.contains(node.getChildAt(j))) {
					    	addColumnToViewTree((DefaultMutableTreeNode)node.getChildAt(j), (String)node.getUserObject());
							added.addElement(node.getChildAt(j));
					   	}
					}
				}
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Removes every selected node from viewTree through the model so the display updates. Removing
	 * a heading removes its columns with it, while the column nodes in tableTree are untouched. A
	 * heading left empty by removing its columns stays in the tree.
	 */
	private void doRemove() {
		try{
			TreePath[] selected = viewTree.getSelectionPaths();
			if (selected == null || selected.length == 0)
				return;
			DefaultTreeModel treeModel = (DefaultTreeModel) viewTree.getModel();
			for (TreePath element : selected) {
				Object node = element.getLastPathComponent();
				if (node instanceof DefaultMutableTreeNode) {
					DefaultMutableTreeNode dnode = (DefaultMutableTreeNode) node;
					treeModel.removeNodeFromParent(dnode);
				}
			}
			// Clearing the selection fires slistener with a null path, disabling all buttons until
			// something is selected again.
			viewTree.clearSelection();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * With a null argument the target comes from the last selected path in viewTree, or in
	 * tableTree if viewTree has no selection. The description is edited on the shared column
	 * object, so the change shows through both trees.
	 */
	private void doDescription(ColumnTreeNode cNode) {
		if (cNode == null) {
		    TreePath[] selected = viewTree.getSelectionPaths();
    		if (selected == null || selected.length == 0) {
				selected = tableTree.getSelectionPaths();
		        if (selected == null || selected.length == 0)
				    return;
			}
			Object node = selected[selected.length-1].getLastPathComponent();
			if (node instanceof ColumnTreeNode) {
				cNode = (ColumnTreeNode) node;
			}
			else if (node instanceof DefaultMutableTreeNode && ((DefaultMutableTreeNode) node).getUserObject() instanceof ColumnTreeNode) {
				cNode = (ColumnTreeNode) ((DefaultMutableTreeNode) node).getUserObject();
			}
			else return;
		}
		ColumnDescriptionDialog dDialog = new ColumnDescriptionDialog(this, cNode.getAlias(), cNode.getDescription(), true);
		dDialog.setVisible(true);
		// The description is written back only when the description dialog reports a change.
		if (dDialog.isModified())
			cNode.setDescription(dDialog.getDescription());
	}


	/**
	 * Tries the first selection in viewTree. Only if that did not rename anything does it try the
	 * first selection in tableTree. Each renamed node is then reloaded so its new alias is shown.
	 */
	private void doRename(){
		try {
			boolean updateTree = false;
			TreePath [] selected = viewTree.getSelectionPaths();
			DefaultMutableTreeNode node=null;
			if (selected != null && selected.length !=0) {
			    node = (DefaultMutableTreeNode) selected[0].getLastPathComponent();
				if ((node.getUserObject() instanceof ColumnTreeNode) && doRename((ColumnTreeNode)node.getUserObject())) {
				    updateTree =true;
				}
			}
			Object node1=null;
			if (!updateTree) {
			    selected = tableTree.getSelectionPaths();
				if (selected != null && selected.length !=0) {
					node1 = selected[0].getLastPathComponent();
					if (node1 instanceof ColumnTreeNode && doRename((ColumnTreeNode)node1)) {
						updateTree = true;
					}
				}
			}

			if (updateTree) {
				if (node != null)
					((DefaultTreeModel)viewTree.getModel()).reload(node);
				if (node1 != null)
					((DefaultTreeModel)tableTree.getModel()).reload((ColumnTreeNode)node1);

			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	/**
	 * Shows an input prompt seeded with the current alias and repeats it until a valid name is
	 * stored, the prompt is cancelled (return false), or blank input is given. Blank input leaves
	 * the alias unchanged but returns true.
	 */
	private boolean doRename(ColumnTreeNode node) {
	    if (!node.isDataViewExpression()) return false;

		try {
		    boolean OK = false;
			JOptionPane optionPane = new JOptionPane(LanguageEncoder.getText("Enter New Name:") + " ", JOptionPane.QUESTION_MESSAGE,JOptionPane.OK_CANCEL_OPTION);

			String tmp = node.getAlias();
			optionPane.setInitialSelectionValue(tmp);
		    while (OK !=true) {
				optionPane.setWantsInput(true);
		    	JDialog dialog = optionPane.createDialog(this, LanguageEncoder.getText("New Column Name"));
				dialog.setVisible(true);
				dialog.dispose();
				// An OK press leaves the Integer JOptionPane.OK_OPTION (0) as the value. Cancel,
				// or closing the prompt, leaves another value or null, which counts as cancel.
				if (!Integer.valueOf(0).equals(optionPane.getValue()))
				    return false;

				tmp = (String)optionPane.getInputValue();

		        if (tmp != null && !tmp.trim().equals("")) {
		            boolean error = false;
		            // Characters are checked before trimming and duplicates after, so one bad
		            // entry can produce both error dialogs. Either error makes the prompt appear
		            // again.
		            if (containsIllegalCharacters(tmp)) {
    		            new JMessageDialog(this, LanguageEncoder.getText("Error"), LanguageEncoder.getText("Column name can only contain letters and numbers:") + " " + tmp);
    	    	        error = true;
		            }
    		        tmp = tmp.trim();
    				if (aliasExists(tmp)) {
        				new JMessageDialog(this, LanguageEncoder.getText("Error"), LanguageEncoder.getText("Column name already exists:") + " " + tmp);
        				error = true;
    				}
    		        if (!error) {
                        node.setAlias(tmp);
                        OK = true;
                    }
    	        }
    	        else OK =true;
			}
			return true;
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	/**
	 * Opens the formula builder on a copy of tableTree that omits existing formula columns, and
	 * does nothing if the result is empty. The new column is created in the folder selected in
	 * tableTree, given the first free alias among "Expression", "Expression_0", "Expression_1" and
	 * so on, added to viewTree, and inserted into tableTree under the heading of the same name.
	 */
	private void doBuild() {
	    FormulaBuilderDialog builder = new FormulaBuilderDialog(this, this.databaseInfo, "", createCopy((DefaultMutableTreeNode)tableTree.getModel().getRoot()), false) ;
	  	builder.setVisible(true);
	  	String formula = null;
	  	if (builder.isModified())
        	formula = builder.getFormula();
        if (formula == null || formula.trim().equals(""))
            return;

	  	Vector<TableTreeNode> selectedTablesVec = getRequiredTableTreeNodes(formula, tableTree);
        TableTreeNode [] selectedTables = selectedTablesVec.toArray(new TableTreeNode[selectedTablesVec.size()]);
        String alias = "Expression";
        ColumnTreeNode columnNode = addColumnNode(formula, selectedTables, tableTree);
        columnNode.setDataViewExpression(formula);
        int ct = 0;
        while (aliasExists(alias)) alias = "Expression_" + (ct++);
        columnNode.setUserObject(alias);
        DefaultMutableTreeNode parent =(DefaultMutableTreeNode)columnNode.getParent();
        String parentString = null;
        if (parent != null && !parent.isRoot()) parentString = parent.getUserObject().toString();
        addColumnToViewTree(columnNode, parentString);
        DefaultTreeModel treeModel= (DefaultTreeModel)tableTree.getModel();
        DefaultMutableTreeNode parentNode;
        if (parentString == null) {
            parentNode = (DefaultMutableTreeNode)treeModel.getRoot();
        }
        else {
            parentNode = getHeading(parentString, tableTree);
        }
        // addColumnNode only set the parent reference without adding the node as a child. Clearing
        // it first avoids insertNodeInto trying to remove the node from a parent that does not
        // contain it.
        columnNode.setParent(null);
        treeModel.insertNodeInto(columnNode, parentNode, parentNode.getChildCount());
	}

	/**
	 * Seeds the builder with the column's current name. If the builder reports a change, the new
	 * formula and the tables it needs are stored on the same node, and the alias is kept.
	 */
	private void doRebuild(ColumnTreeNode node) {
	    FormulaBuilderDialog builder = new FormulaBuilderDialog(this, this.databaseInfo, node.getColumnName(), createCopy((DefaultMutableTreeNode)tableTree.getModel().getRoot()));
	  	builder.setVisible(true);
	  	String formula = null;
	  	if (builder.isModified()) {
        	formula = builder.getFormula();
	  	    node.setDataViewExpression(formula);
	  	    Vector selectedTablesVec = getRequiredTableTreeNodes(formula, tableTree);
            TableTreeNode [] selectedTables = (TableTreeNode[])selectedTablesVec.toArray(new TableTreeNode[selectedTablesVec.size()]);
            node.setTableTreeNodes(selectedTables);
        }
	}

	/**
	 * Scans only the columns two levels below the root. A column counts as used when the formula
	 * contains the literal token "{heading.alias}", for example "{Orders.Total}" for alias Total
	 * under heading Orders. The result is the union of the table nodes of all matching columns,
	 * without duplicates, in tree order. The formula must not be null.
	 */
	public static Vector<TableTreeNode> getRequiredTableTreeNodes(String formula, JTree tableTree) {
	    DefaultMutableTreeNode viewroot = (DefaultMutableTreeNode)tableTree.getModel().getRoot();
        Vector nodeList = new Vector();
        for (int i = 0; i < viewroot.getChildCount(); i++) {
            DefaultMutableTreeNode tableNode = (DefaultMutableTreeNode) viewroot.getChildAt(i);
            for (int j = 0; j < tableNode.getChildCount(); j++) {
                DefaultMutableTreeNode tempnode = (DefaultMutableTreeNode)tableNode.getChildAt(j);
                if (tempnode instanceof ColumnTreeNode) {
                    ColumnTreeNode columnNode = (ColumnTreeNode)tempnode;
                    String oldString = "{" + (String)tableNode.getUserObject() + "." + columnNode.getAlias() + "}";
                    if (formula.indexOf(oldString) >= 0) {
                        TableTreeNode[] tableNodes = columnNode.getTableTreeNodes();
                        if (tableNodes != null)
                            for (int k = 0; k < tableNodes.length; k++) {
                                if (!nodeList.contains(tableNodes[k]))
                                    nodeList.addElement(tableNodes[k]);
                            }
                    }
                }
            }
        }
        return nodeList;
	}

	 /**
	  * Recursively copies the tree into new node objects for the formula builder. Formula columns,
	  * and anything under them, are left out so a new formula cannot reference another expression.
	  */
	 private DefaultMutableTreeNode createCopy(DefaultMutableTreeNode node) {
	    DefaultMutableTreeNode cNode=null;
	    if (node instanceof ColumnTreeNode) {
	        cNode = new ColumnTreeNode("", null);
	        ((ColumnTreeNode)cNode).copy((ColumnTreeNode)node);
	    }
	    else {
	        cNode = new DefaultMutableTreeNode(node.getUserObject());
	    }
	    for (int i = 0; i < node.getChildCount(); i++) {
	        if (!(node.getChildAt(i) instanceof ColumnTreeNode) || !((ColumnTreeNode)node.getChildAt(i)).isDataViewExpression())
	                cNode.add(createCopy((DefaultMutableTreeNode)node.getChildAt(i)));
	    }
        return cNode;
	}
	/**
	 * Returns the formula column for the first selected path in viewTree (unwrapping the wrapper),
	 * or in tableTree if viewTree has no selection. It returns null when that node is not a
	 * formula column, which makes the build button create a new formula instead of editing one.
	 */
	private ColumnTreeNode getExpressionNode() {
	    TreePath[] selected = viewTree.getSelectionPaths();
   		if (selected == null || selected.length == 0) {
			selected = tableTree.getSelectionPaths();
	        if (selected == null || selected.length == 0)
			    return null;
	    	DefaultMutableTreeNode n = (DefaultMutableTreeNode) selected[0].getLastPathComponent();
			if (!(n instanceof ColumnTreeNode))
			    return null;
	    	ColumnTreeNode node = (ColumnTreeNode) n;
	    	if (node.isDataViewExpression())
	    	    return node;
	    	else return null;
		}
		DefaultMutableTreeNode n = (DefaultMutableTreeNode) selected[0].getLastPathComponent();
		if (!(n.getUserObject() instanceof ColumnTreeNode))
		    return null;
    	ColumnTreeNode node = (ColumnTreeNode) n.getUserObject();
    	if (node.isDataViewExpression())
    	    return node;
    	else return null;
	}

	/**
	 * Returns the first selected node if it is a folder. For a column or any other leaf it returns
	 * that node's parent. It returns null when the tree is null or has no selection.
	 */
	private DefaultMutableTreeNode getSelectedFolder(JTree tree) {
        if (tree==null) return null;
		TreePath selected = tree.getSelectionPath();
		if (selected == null) return null;
		DefaultMutableTreeNode n = (DefaultMutableTreeNode) selected.getLastPathComponent();
		if ((n instanceof ColumnTreeNode) || n.isLeaf()) {
	    	return (DefaultMutableTreeNode) n.getParent();
		}
		else return n;
	}

    /**
     * Compares against the toString of each user object exactly two levels below the root of
     * viewTree, that is, columns under a heading. Nodes sitting directly under the root are
     * treated as headers, so their own names are not compared.
     */
    private boolean aliasExists(String alias) {
	    DefaultMutableTreeNode root = (DefaultMutableTreeNode) viewTree.getModel().getRoot();
	    DefaultMutableTreeNode header;
	    DefaultMutableTreeNode column;
	    for (int j = 0; j < root.getChildCount(); j++) {
            header = (DefaultMutableTreeNode) root.getChildAt(j);
    	    for (int i = 0; i < header.getChildCount(); i++) {
		        column = (DefaultMutableTreeNode) header.getChildAt(i);
		        if ((column.getUserObject() != null) && (column.getUserObject().toString().equals(alias)))
		            return true;
	        }
	    }
	    return false;
	}

	private ColumnTreeNode addColumnNode(Object name, TableTreeNode[] parentTable, JTree tree) {
		//lookup folder in which to insert this node
		return addColumnNode(name, parentTable, getSelectedFolder(tree));
	}

	/**
	 * The name must be a String. Its alias is made unique against viewTree: if "Price" exists the
	 * alias becomes "Price_0", then "Price_1". The parent is set one way only, so the caller must
	 * still insert the node into a model.
	 */
	private ColumnTreeNode addColumnNode(Object name, TableTreeNode[] parentTable, DefaultMutableTreeNode viewroot) {
	    ColumnTreeNode columnnode = new ColumnTreeNode(name, parentTable);
	    String alias = (String) name;
		if (alias == null)
			alias = "";
		int ct = 0;
		while (aliasExists(alias)) alias = name + "_" + (ct++);
		columnnode.setUserObject(alias);

        // With no folder in the given tree, the node is placed under the folder selected in
        // viewTree, or under the root of viewTree if nothing is selected there.
        if (viewroot == null) {
    		DefaultMutableTreeNode selectedNode = getSelectedFolder(viewTree);
            if (selectedNode != null) {
    				//add to this heading
    				viewroot = selectedNode;
    		}
    		else {
    		    DefaultTreeModel treeModel= (DefaultTreeModel)viewTree.getModel();
                viewroot = (DefaultMutableTreeNode)treeModel.getRoot();
    		}
        }
		columnnode.setParent(viewroot);
		return columnnode;
	}

	/**
	 * Only ASCII letters, digits, space and underscore are allowed, so "Net-Total" and any
	 * accented letter count as illegal. Null and empty names return false.
	 */
	public static boolean containsIllegalCharacters(String name) {
	    if (name == null) return false;
        for (int i =0 ; i < name.length() ; i++) {
            char c = name.charAt(i);
            if (!( (c>='a' && c<='z') || (c>='A' && c<='Z') || (c>='0' && c<='9') || c==' ' || c=='_')) {
                return true;
            }
        }
        return false;
	}
	/////////////////////
	// Event Handling
	/////////////////////
	public void actionPerformed(ActionEvent e) {
		// Dispatches by the button that fired. The same listener serves all seven buttons.
		if (e.getSource() == cancelButton) {
			closeDialog();
		}
	 	else if (e.getSource() == addButton) {
			doAdd();
		}
	 	else if (e.getSource() == removeButton) {
			doRemove();
	    }
	    else if (e.getSource() == descripButton) {
		    doDescription(null);
	    }
	    else if(e.getSource() == buildButton) {
	        // A selected formula column is edited in place. Any other selection starts a new
	        // formula.
	        ColumnTreeNode expNode = getExpressionNode();
	        if (expNode == null) doBuild();
    	    else doRebuild(expNode);
		}
	    else if(e.getSource() == renameButton) {
			doRename();
 		}
		else if (e.getSource() == okButton ) {
			DefaultMutableTreeNode viewroot = (DefaultMutableTreeNode) viewTree.getModel().getRoot();
	    	// Any child of the root counts, so a heading left empty after removals still satisfies
	    	// this check.
	    	if (viewroot.getChildCount() <= 0) {
	        	new JMessageDialog(this, LanguageEncoder.getText("Error"), LanguageEncoder.getText("Please add one or more columns to this result set."));
	        	return;
	    	}
	    	// The caller's tree outlives the dialog. Without removing these, later clicks and
	    	// selections on it would still call into this disposed dialog.
	    	tableTree.removeMouseListener(this);
	    	tableTree.removeFocusListener(flistener);
	    	tableTree.removeTreeSelectionListener(slistener);
	    	setVisible(false);
	    	dispose();
	    	// Set after dispose so that isModified returns true only for an accepted OK.
	    	modified = true;
    	}
	}

	/**
	 * Same cleanup as OK, but modified stays false.
	 */
	private void closeDialog() {
	    tableTree.removeMouseListener(this);
	    tableTree.removeFocusListener(flistener);
	    tableTree.removeTreeSelectionListener(slistener);
		setVisible(false);
    	dispose();
	}

	/**
	 * Walks one level of headings. A heading contributes its children's wrapped columns, and a
	 * wrapper directly under the root contributes its own column. Order follows the tree from top
	 * to bottom.
	 */
	public ColumnTreeNode [] getSelectedColumns() {
		DefaultMutableTreeNode tableroot = (DefaultMutableTreeNode) viewTree.getModel().getRoot();
		Vector selected = new Vector();
		for (int i = 0; i < tableroot.getChildCount(); i++) {
			DefaultMutableTreeNode child = (DefaultMutableTreeNode) tableroot.getChildAt(i);
			if (child.getAllowsChildren()) {
			    for (int j =0; j < child.getChildCount(); j++) {
				    selected.add(((DefaultMutableTreeNode)child.getChildAt(j)).getUserObject());
                }
			}
			else selected.add(child.getUserObject());
		}
		ColumnTreeNode [] ret = new ColumnTreeNode[selected.size()];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = (ColumnTreeNode) selected.elementAt(i);
		}
		return ret;
	}
	/**
	 * Nodes that are not columns are ignored, and a column already present under any heading,
	 * found by equals, is not added again. A null heading puts the wrapper under the root.
	 * Otherwise the named heading is found or created.
	 */
	private void addColumnToViewTree(DefaultMutableTreeNode tname, String heading) {
	    if (!(tname instanceof ColumnTreeNode)) return;
	    ColumnTreeNode [] existing = getSelectedColumns();
	    for (ColumnTreeNode element : existing) {
			if (element.equals(tname)) return;
	  	}
        DefaultTreeModel treeModel= (DefaultTreeModel)viewTree.getModel();
        DefaultMutableTreeNode parentNode;
        if (heading == null) {
            parentNode = (DefaultMutableTreeNode)treeModel.getRoot();
        }
        else  {
            parentNode = getHeading(heading, viewTree);
        }
      	// The wrapper disallows children, so with the tree's allows-children mode it always shows
      	// as a leaf.
      	DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(tname, false);
      	treeModel.insertNodeInto(newNode, parentNode, parentNode.getChildCount());
		viewTree.scrollPathToVisible(new TreePath(newNode.getPath()));
	}

	/**
	 * Returns the first root child that allows children and whose user object equals the name. If
	 * there is none, a new heading is appended through the model so the display updates. Used on
	 * both trees.
	 */
	private DefaultMutableTreeNode getHeading(String name, JTree tree) {
		DefaultMutableTreeNode tableroot = (DefaultMutableTreeNode) tree.getModel().getRoot();
		for (int i = 0; i < tableroot.getChildCount(); i++) {
			DefaultMutableTreeNode child = (DefaultMutableTreeNode) tableroot.getChildAt(i);
			if (child.getAllowsChildren()) {
			    if (child.getUserObject() != null && child.getUserObject().equals(name))
			        return child;
		   	}
		}
        DefaultTreeModel treeModel= (DefaultTreeModel)tree.getModel();
        DefaultMutableTreeNode newHeading = new DefaultMutableTreeNode(name);
        treeModel.insertNodeInto(newHeading, tableroot, tableroot.getChildCount());
		return newHeading;
	}

	/**
	 * Returns the name of the tableTree heading that directly holds the column, or null if no
	 * heading does.
	 */
	private String getHeadingName(ColumnTreeNode column) {
		DefaultMutableTreeNode tableroot = (DefaultMutableTreeNode) tableTree.getModel().getRoot();
		for (int i = 0; i < tableroot.getChildCount(); i++) {
			DefaultMutableTreeNode child = (DefaultMutableTreeNode) tableroot.getChildAt(i);
			if (child.getAllowsChildren()) {
			    for (int j = 0; j < child.getChildCount(); j++) {
			        if (child.getChildAt(j).equals(column)) {
			            return (String)child.getUserObject();
			        }
			    }
		   	}
		}
		return null;
	}

    /**
     * Expands only the root's direct children. Paths are collected before any expansion, and an
     * empty root expands nothing.
     */
    private void expandAll(JTree tree) {
    	DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
  		int rowCt = root.getChildCount();
  		TreePath [] path = new TreePath[rowCt];
  		for (int i = 0; i < rowCt; i++) {
  			path[i] = new TreePath(((DefaultMutableTreeNode)root.getChildAt(i)).getPath());
  		}
  		for (int i = 0; i < rowCt; i++) {
   			tree.expandPath(path[i]);
   		}
	}

	/////////////////////////////////////////////////////
	// handle mouse events
	/////////////////////////////////////////////////////
    public void mousePressed(MouseEvent e) {
	   	// A double-click on a column in tableTree runs doAdd on the whole current selection. A
	   	// double-click in viewTree opens the description of the clicked column directly,
	   	// regardless of what else is selected.
	   	if (e.getSource() == tableTree) {
	   		TreePath selPath = tableTree.getPathForLocation(e.getX(), e.getY());
	   		if (selPath != null) {
	   			DefaultMutableTreeNode node = (DefaultMutableTreeNode)selPath.getLastPathComponent();
   				if ( (node instanceof ColumnTreeNode) && (e.getClickCount() == 2) ) {
					doAdd();
				}
			}
		}
	   	else if (e.getSource() == viewTree) {
	   		TreePath selPath = viewTree.getPathForLocation(e.getX(), e.getY());
	   		if (selPath != null) {
	   			DefaultMutableTreeNode node = (DefaultMutableTreeNode)selPath.getLastPathComponent();
				if ((e.getClickCount() == 2) && (node.getUserObject() instanceof ColumnTreeNode)) {
					doDescription((ColumnTreeNode)node.getUserObject());
				}
			}
		}
    }

	/**
	 * Left empty. Only presses are handled, but MouseListener requires these methods.
	 */
	public void mouseClicked(MouseEvent e){
	}
   	public void mouseEntered(MouseEvent e) {
   	}
  	public void mouseExited(MouseEvent e) {
  	}
  	public void mouseReleased(MouseEvent e) {
	}

	/**
	 * Package-level accessors that return the live trees, not copies.
	 */
	JTree getViewTree(){
	    return viewTree;
	}

	JTree getTableTree() {
	     return tableTree;
	}
}
