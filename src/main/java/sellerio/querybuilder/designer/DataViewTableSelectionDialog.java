/*
 * Runs a modal dialog where the user builds a data view's table list by moving tables from an
 * "available" tree into a "selected" tree, and edits joins on a second tab. Both trees and the
 * join diagram are filled from the owning DataViewDialog. Adding a table inserts a wrapper node
 * with a unique alias into the selected tree and registers its window with the diagram. Removing a
 * table takes it out of both. Button enabling follows whichever tree holds focus and selection.
 * The caller reads isModified after the dialog closes to learn whether OK was pressed with at
 * least one table selected.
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
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.QbUtil;
import sellerio.datasourcemanager.manager.DataViewNode;
import sellerio.querybuilder.query.DatabaseInfo;

/**
 * Listens to its own buttons, to mouse presses on the available-tables tree and to the auto-join
 * checkbox; the dialog is modal, so the constructor's caller blocks until it is hidden.
 */
public class DataViewTableSelectionDialog extends JDialog implements ActionListener, MouseListener, ItemListener {
	private JButton addButton;
	private JButton removeButton;
	private JButton okButton;
	private JButton cancelButton;
	private JButton nameFormatButton;
	private JCheckBox autoJoinBox;
	/**
	 * Whether newly added tables ask the diagram to create joins automatically; the constructor
	 * sets it and the checkbox keeps it in sync.
	 */
	private boolean doAutoJoin = true;
	private JButton importButton;
	private JButton aliasButton;
	private JTree tableTree;
	private JTree viewTree;
	private DataViewDialog dataViewDialog;
	/**
	 * True only after OK closes the dialog with at least one selected table; Cancel and the window
	 * close box reset it to false.
	 */
	private boolean modified = false;
	/**
	 * Must exist before the selected tree is filled, since addTableToView hands every table's
	 * window to it.
	 */
	private DataViewDiagram diagram;

	public DataViewTableSelectionDialog(DataViewDialog dialog, boolean autojoin) throws Exception {
		super(dialog, true);
		doAutoJoin = autojoin;
		dataViewDialog = dialog;
		init();
		setPosition();
	}

	private void init() {
		JPanel bpanel, buildpanel, okpanel;
		GridBagLayout gridbag;
		GridBagConstraints gbc;
		JTabbedPane tabbedPane;
		setBackground(Color.lightGray);
		setTitle(LanguageEncoder.getText("Choose Tables"));

		bpanel = (JPanel)getContentPane();
		bpanel.setLayout(new BorderLayout());
		tabbedPane = new JTabbedPane();
		buildpanel = new JPanel();
		gridbag = new GridBagLayout();
		gbc = new GridBagConstraints();
		buildpanel.setLayout(gridbag);
		buildpanel.setBorder(new TitledBorder(LanguageEncoder.getText("Table Selection")));

		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.insets = new Insets(0, 0, 0, 0);
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.fill = GridBagConstraints.BOTH;

		JComponent comp = new JLabel(LanguageEncoder.getText("Available Tables and Views"));
		gridbag.setConstraints(comp, gbc);
		buildpanel.add(comp);

		gbc.gridx = 2;
		gbc.gridy = 0;
		comp = new JLabel(LanguageEncoder.getText("Selected Tables"));
		gridbag.setConstraints(comp, gbc);
		buildpanel.add(comp);

		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.insets = new Insets(5, 10, 5, 10);
		addButton = new JButton(LanguageEncoder.getText("ADD >>"));
		addButton.addActionListener(this);
		gridbag.setConstraints(addButton, gbc);
		buildpanel.add(addButton);

		gbc.gridx = 1;
		gbc.gridy = 2;
		removeButton = new JButton(LanguageEncoder.getText("<< REMOVE"));
		removeButton.addActionListener(this);
		gridbag.setConstraints(removeButton, gbc);
		buildpanel.add(removeButton);

		gbc.gridx = 1;
		gbc.gridy = 3;
		nameFormatButton = new JButton(LanguageEncoder.getText("Table Name Format"));
		nameFormatButton.addActionListener(this);
		gridbag.setConstraints(nameFormatButton, gbc);
		buildpanel.add(nameFormatButton);

		// import and alias buttons
		gbc.gridx = 1;
		gbc.gridy = 4;
		importButton = new JButton(LanguageEncoder.getText("Import Joins..."));
		importButton.addActionListener(this);
		gridbag.setConstraints(importButton, gbc);
		buildpanel.add(importButton);

		gbc.gridx = 1;
		gbc.gridy = 5;
		aliasButton = new JButton(LanguageEncoder.getText("Rename"));
		aliasButton.addActionListener(this);
		gridbag.setConstraints(aliasButton, gbc);
		buildpanel.add(aliasButton);

		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridheight = 6;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.insets = new Insets(0, 0, 0, 0);

		//table tree
		TableTreeNode[] tablelist = dataViewDialog.getAllTables();

		// A null table list is treated as empty, so the tree shows no rows instead of failing.
		if (tablelist == null) {
			tablelist = new TableTreeNode[0];
		}
		// The root's user object "Tables" is how isAddEnabled and mousePressed tell this tree
		// apart from the selected tree, whose root is "Views".
		DefaultMutableTreeNode root = new DefaultMutableTreeNode("Tables");

		for(TableTreeNode element:tablelist) {
			root.add(element);
		}

		// With asksAllowsChildren set to true, table nodes show as expandable before any columns
		// are loaded, so the expand listener below can fill them lazily.
		tableTree = new JTree(root,true);
		tableTree.setRootVisible(false);
		tableTree.setShowsRootHandles(false);
		tableTree.setVisibleRowCount(14);
		tableTree.addMouseListener(this);
		tableTree.addTreeWillExpandListener(new TreeWillExpandListener() {
			// Loads a table's columns only when the user expands it; on failure the error goes to
			// the console and to a message dialog, and the node stays without columns.
			public void treeWillExpand(TreeExpansionEvent event) {
				if (event.getSource() == tableTree) {
					Object tableNode = event.getPath().getLastPathComponent();

					if (tableNode instanceof TableTreeNode) {
						try {
							((TableTreeNode) tableNode).generateColumns();
						}
						catch (Exception ex) {
							ex.printStackTrace();
							String excep = "";
							try {
								excep = QbUtil.replace(ex.toString(), "Exception: ", "Excepion:\n");
								excep = "\n" + excep;
							}
							catch (Exception e)
							{
							}
							new JMessageDialog(DataViewTableSelectionDialog.this, LanguageEncoder.getText("Error"), LanguageEncoder.getText("Failed to retrieve columns for this table.\n") + excep);
						}
					}
				}
			}
			public void treeWillCollapse(TreeExpansionEvent event) {}
		});

		FocusListener flistener = new FocusAdapter() {
			// Clears the other tree's selection so the buttons reflect one tree at a time; without
			// this, Add and Remove could both be enabled by stale selections.
			public void focusGained(FocusEvent event) {
				Component temptree = event.getComponent();

				if (temptree instanceof JTree) {
					if (temptree == tableTree) {
						viewTree.clearSelection();
					} else if (temptree == viewTree) {
						tableTree.clearSelection();
					}

					if(((JTree)temptree).getSelectionPath() != null) {
						setButtonState((DefaultMutableTreeNode)((JTree)temptree).getSelectionPath().getLastPathComponent());
					}
				}
			}
		};
		TreeSelectionListener slistener = new TreeSelectionListener() {
			// The node is null when the selection was cleared, which disables Add, Remove and
			// Rename.
			public void valueChanged(TreeSelectionEvent ev) {
				DefaultMutableTreeNode tn = null;
				if(ev.getNewLeadSelectionPath()!=null)
				{
					tn = (DefaultMutableTreeNode)ev.getNewLeadSelectionPath().getLastPathComponent();
				}
				setButtonState(tn);
			}
		};
		tableTree.addFocusListener(flistener);
		tableTree.addTreeSelectionListener(slistener);
		JScrollPane scroll = new JScrollPane();
		scroll.getViewport().add(tableTree);
		Dimension d = scroll.getPreferredSize();
		scroll.setPreferredSize(new Dimension(250, (int)d.getHeight()));
		gridbag.setConstraints(scroll, gbc);
		buildpanel.add(scroll);

		// Created before the selected tree is filled, because addTableToView passes each table's
		// window to the diagram.
		diagram = new DataViewDiagram(this);
		gbc.gridx = 2;
		gbc.gridy = 1;
		//view tree
		root = new DefaultMutableTreeNode("Views");
		viewTree = new JTree(root,true);

		// Tables already in the data view are restored without auto join, so existing joins are
		// not derived again.
		TableTreeNode[] tables = dataViewDialog.getTables();
		for(TableTreeNode table:tables) {
			addTableToView(table, false);
		}

		viewTree.setCellRenderer(new InternalCellRenderer());
		viewTree.setRootVisible(false);
		viewTree.setShowsRootHandles(false);
		viewTree.setVisibleRowCount(14);
		viewTree.addFocusListener(flistener);
		viewTree.addTreeSelectionListener(slistener);
		// Tooltips on a JTree only appear once it is registered; InternalCellRenderer supplies the
		// text.
		ToolTipManager.sharedInstance().registerComponent(viewTree);
		viewTree.setSelectionRow(0);
		viewTree.clearSelection();
		scroll = new JScrollPane();
		scroll.getViewport().add(viewTree);
		d = scroll.getPreferredSize();
		scroll.setPreferredSize(new Dimension(250, (int)d.getHeight()));
		gridbag.setConstraints(scroll, gbc);
		buildpanel.add(scroll);

		okpanel = new JPanel();
		okpanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		okButton = new JButton(LanguageEncoder.getText("OK"));
		cancelButton = new JButton(LanguageEncoder.getText("Cancel"));
		autoJoinBox = new JCheckBox(LanguageEncoder.getText("Auto Join"),doAutoJoin);
		autoJoinBox.addItemListener(this);

		okButton.addActionListener(this);
		cancelButton.addActionListener(this);

		okpanel.add(autoJoinBox);
		okpanel.add(okButton);
		okpanel.add(cancelButton);

		tabbedPane.addTab("Tables", buildpanel);
		tabbedPane.addTab("Joins", diagram);
		bpanel.add("Center", tabbedPane);
		bpanel.add("South", okpanel);

		// Closing the window counts as Cancel: modified is cleared before disposing.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				modified = false;
				setVisible(false);
				dispose();
			}
		});

		// Nothing is selected at start, so Add, Remove and Rename start disabled.
		setButtonState(null);
	}
	private void setPosition() {
		((DefaultTreeModel)viewTree.getModel()).reload();
		pack();

		setLocationRelativeTo(getParent());
	}

	private void setButtonState(DefaultMutableTreeNode tn)
	{
		addButton.setEnabled(isAddEnabled(tn));
		removeButton.setEnabled(isRemoveEnabled(tn));
		aliasButton.setEnabled(isAliasEnabled(tn));
	}

	public boolean isModified()
	{
		return modified;
	}

	private boolean isAddEnabled(DefaultMutableTreeNode node) {
		if(node==null)
		{
			return false;
		}

		// Enabled only for nodes whose root is "Tables", that is, any table or column in the
		// available tree.
		String rootname = (String)((DefaultMutableTreeNode)node.getRoot()).getUserObject();

		if(rootname.equals("Tables"))
		{
			return true;
		}
		else return false;
	}

	private boolean isRemoveEnabled(DefaultMutableTreeNode node)
	{
		if(node==null)
		{
			return false;
		}


		// The node only matters for the null check; the decision reads the selected tree directly.
		// Remove is enabled if any selected path has exactly two components (hidden root plus
		// table), so selecting only column rows leaves it disabled.
		TreePath[] paths = viewTree.getSelectionPaths();
		if(paths!=null)
		{
			for(TreePath path:paths)
			{
				if(path.getLastPathComponent()==viewTree.getModel().getRoot())
				{
					continue;
				}
				if(path.getPathCount()==2)
				{
					return true;
				}
			}
		}

		return false;
	}

	private boolean isAliasEnabled(DefaultMutableTreeNode node) {
		TreePath[] paths = viewTree.getSelectionPaths();
		// Rename needs exactly one selected path, and it must be a table row, because doAlias only
		// edits the first selection.
		return isRemoveEnabled(node) && paths != null && paths.length == 1 && paths[0].getPathCount()==2;
	}

	private void doAdd() {
		try {
			TreePath[] selected =
					tableTree.getSelectionPaths();
			if (selected == null || selected.length == 0) {
				return;
			}
			// Tracks tables handled in this call so that selecting a table and one of its columns,
			// or two columns of one table, adds the table only once.
			Vector<TreeNode> added = new Vector<TreeNode>();
			for(TreePath element:selected)
			{
				DefaultMutableTreeNode node = (DefaultMutableTreeNode)element.getLastPathComponent();
				if(node instanceof TableTreeNode)
				{
					boolean contains = false;
					for(int j=0; j<added.size() && !contains; j++)
					{
						if(added.elementAt(j) == node)
						{
							contains = true;
						}
					}
					if(!contains)
					{
						// Columns are generated before adding; if that fails the user is told, and
						// the method returns, so later selections are skipped while tables already
						// added in this loop stay.
						try {
							((TableTreeNode)node).generateColumns();
						}
						catch (Exception ex) {
							ex.printStackTrace();
							String excep = "";
							try {
								excep = QbUtil.replace(ex.toString(), "Exception: ", "Excepion:\n");
								excep = "\n" + excep;
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
							new JMessageDialog(this, LanguageEncoder.getText("Error"), LanguageEncoder.getText("This table cannot be added because you do not have permission to select from it.\n") + excep);
							return;
						}
						addTableToView((TableTreeNode)node, doAutoJoin);
						added.addElement(node);
					}
				}
				else if(node.getParent() instanceof TableTreeNode && !added.contains(node.getParent()))
				{
					addTableToView((TableTreeNode)node.getParent(), doAutoJoin);
					added.addElement(node.getParent());
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void doRemove()
	{
		try
		{
			TreePath[] selected =viewTree.getSelectionPaths();
			if(selected == null || selected.length == 0)
			{
				return;
			}


			for(TreePath element:selected)
			{
				Object node = element.getLastPathComponent();
				// Only table rows are removed; selected column rows are ignored, because removing
				// the table removes them too. The table's window leaves the diagram along with it.
				if(node instanceof TableTreeNode)
				{
					TableTreeNode viewnode = (TableTreeNode)node;
					((DefaultTreeModel)viewTree.getModel()).removeNodeFromParent(viewnode);
					if(diagram != null)
					{
						diagram.removeTable(viewnode.getWindow());
					}
				}
			}
			// After removal the selection is gone, so the buttons are reset to their disabled
			// state.
			setButtonState(null);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	private void doNameFormat()
	{
		QualifiedNameDialog qnDialog = new QualifiedNameDialog(this, dataViewDialog.getTableNameFormat());
		qnDialog.setVisible(true);
		if(qnDialog.isModified())
		{
			// Changing the format clears the selected tables, so the user is asked first; a
			// response of 5 returns with nothing changed.
			JMessageDialog msgDialog = new JMessageDialog(this, LanguageEncoder.getText("Warning"), LanguageEncoder.getText("You may lose the selected tables?"), 2);
			int response = msgDialog.getResponse();
			if(response == 5)
			{
				return;
			}
			try{
				// Both models are reloaded because setTableNameFormat edits the tree nodes
				// directly, which fires no model events.
				setTableNameFormat(qnDialog.getSelectedFormat());

				if(this.tableTree!=null) {
					((DefaultTreeModel)this.tableTree.getModel()).reload();
				}

				if(this.viewTree!=null) {
					((DefaultTreeModel)this.viewTree.getModel()).reload();
				}
			}
			catch(Exception ex)
			{
				String excep = "";

				try {
					excep = QbUtil.replace(ex.toString(), "Exception: ", "Excepion:\n");
					excep = "\n" + excep;
				}
				catch (Exception e)
				{
				}

				new JMessageDialog(this, LanguageEncoder.getText("Error"), LanguageEncoder.getText("Failed to change the table name format.\n") + excep);
			}
		}
	}

	/**
	*@param format 1 or 2; any other value is treated as 0.
	*/
	private void setTableNameFormat(int format) throws Exception
	{
		// Example: a format of 3 or -1 becomes 0, and the rebuild below runs only when this
		// differs from the current format.
		int newformat = 0;
		if(format == 1 || format == 2)
		{
			newformat = format;
		}
		if(newformat != dataViewDialog.getTableNameFormat())
		{
			// Fetches the table names again in the new format for these object types and rebuilds
			// the available list both in the owning dialog and in this tree, so the two stay the
			// same nodes.
			Vector tablelist = dataViewDialog.getDatabaseInfo().getTableList(new String[] { "TABLE", "VIEW", "MATERIALIZED QUERY TABLE" ,"SYNONYM" ,"ALIAS"}, newformat);
			DefaultMutableTreeNode tableroot = (DefaultMutableTreeNode)tableTree.getModel().getRoot();
			dataViewDialog.allTables = new TableTreeNode[tablelist.size()];

			if(tableroot!=null)
			{
				tableroot.removeAllChildren();
			}
			for(int i=0; i<tablelist.size(); i++)
			{
				TableTreeNode node = new TableTreeNode(dataViewDialog.getDatabaseInfo(), (String)tablelist.elementAt(i));
				dataViewDialog.allTables[i] = node;

				if(tableroot!=null)
				{
					tableroot.add(dataViewDialog.allTables[i]);
				}
			}
			if(viewTree!=null)
			{
				DefaultMutableTreeNode viewroot = (DefaultMutableTreeNode)viewTree.getModel().getRoot();
				// Each selected table's window is removed from the diagram before the nodes are
				// dropped; the selected tree ends up empty, because the old nodes carry names in
				// the old format.
				for(int i=0; diagram!=null && i<viewroot.getChildCount(); i++)
				{
					diagram.removeTable(((TableTreeNode)viewroot.getChildAt(i)).getWindow());
				}
				viewroot.removeAllChildren();
			}
			dataViewDialog.setTableNameFormat(newformat);
		}
	}

	private void doImport()
	{
		DataViewNode[] siblings = dataViewDialog.getSiblingNodes();
		if(siblings==null || siblings.length==0)
		{
			new JMessageDialog(this, LanguageEncoder.getText("Error"), LanguageEncoder.getText("Failed to find compatible data views."));
			return;
		}

		// Shows a combo of sibling data views, with the first preselected; a null result means the
		// user cancelled.
		DataViewNode dv = (DataViewNode)JOptionPane.showInputDialog(this, LanguageEncoder.getText("Please select a data view:"),
				LanguageEncoder.getText("Import Joins..."),
				JOptionPane.QUESTION_MESSAGE,
				null, siblings, siblings[0]);

		if(dv==null)
		{
			return;
		}

		try
		{
			// Each row of the loaded joins is read as: left table node, an int, right table node,
			// an int, and a third int; the three ints are passed unchanged to the JoinLine
			// constructor.
			Vector joins = dataViewDialog.loadJoinProperties(QueryMain.QUERYDIR + dv.getQueryFile() + ".dvw", getTables());

			for(int i=0; i<joins.size(); i++)
			{
				Vector v = (Vector)joins.elementAt(i);
				TableTreeNode treenode = (TableTreeNode)v.elementAt(0);
				// Tables named by a join but not yet selected are added without auto join, so only
				// the imported joins are created for them.
				if(!isSelected(treenode))
				{
					addTableToView(treenode, false);
				}
				ColumnFieldWindow w1 = treenode.getWindow();
				treenode = (TableTreeNode)v.elementAt(2);
				if(!isSelected(treenode))
				{
					addTableToView(treenode, false);
				}
				ColumnFieldWindow w2 = treenode.getWindow();
				DataViewDialog.addJoin(getJoinsVector(), new JoinLine(w1, ((Integer)v.elementAt(1)).intValue(),
						w2, ((Integer)v.elementAt(3)).intValue(), ((Integer)v.elementAt(4)).intValue()));
			}
			// Joins are added straight to the shared joins vector, so the diagram is repainted
			// once at the end to show them.
			if (diagram != null)
            {
                diagram.repaintDesktop();
            }
		}
		catch(Exception ex)
		{
			new JMessageDialog(this, LanguageEncoder.getText("Error"), ex.toString());
		}
	}

	private boolean isSelected(TableTreeNode node)
	{
		TableTreeNode[] existing = getTables();
		// Compares by equals, not identity, so a table from the joins file counts as selected when
		// an equal wrapper is already in the selected tree.
		for(TableTreeNode element:existing)
		{
			if(element.equals(node))
			{
				return true;
			}
		}
		return false;
	}

	private void doAlias()
	{
		try
		{
			TreePath[] selected = viewTree.getSelectionPaths();
			if(selected == null || selected.length == 0)
			{
				return;
			}

			// Only the first selection is used; isAliasEnabled makes sure there is just one table
			// row selected.
			Object node = selected[0].getLastPathComponent();
			if(node instanceof TableTreeNode)
			{
				boolean OK = false;
				JOptionPane optionPane = new JOptionPane(LanguageEncoder.getText("Enter New Alias:"),
					JOptionPane.QUESTION_MESSAGE,
					JOptionPane.OK_CANCEL_OPTION);

				String tmp = ((TableTreeNode)node).getAlias();
				optionPane.setInitialSelectionValue(tmp);

			 	// Prompts again until a valid alias is saved, the input is empty, or the user
			 	// cancels. The previous entry is kept as the initial value through the reused
			 	// option pane.
			 	while (!OK) {
				  	optionPane.setWantsInput(true);
				  	Dialog dialog = optionPane.createDialog(this, LanguageEncoder.getText("New Table Alias"));
				  	dialog.setVisible(true);
				  	dialog.dispose();
					//cancelled
					if(!Integer.valueOf(JOptionPane.OK_OPTION).equals(optionPane.getValue()))
					{
						return;
					}

					tmp = (String)optionPane.getInputValue();

				  	if(tmp!=null && !tmp.trim().equals(""))
				  	{
						boolean error = false;
						// Both checks run, so an input can produce two error messages before the
						// prompt repeats; the illegal-character check sees the untrimmed text.
						if(ConditionColumnSelectionDialog.containsIllegalCharacters(tmp))
						{
							new JMessageDialog(this, LanguageEncoder.getText("Error"), LanguageEncoder.getText("Table alias can only contain letters and numbers:") + " " + tmp);
							error = true;
						}

						tmp = tmp.trim();

						if(aliasExists(tmp))
						{
							new JMessageDialog(this, LanguageEncoder.getText("Error"), LanguageEncoder.getText("Table alias already exists:") + " " + tmp);
							error = true;
						}

						if(!error)
						{
							((TableTreeNode)node).setAlias(tmp);
							((DefaultTreeModel)viewTree.getModel()).reload((TreeNode)node);
							OK = true;
						}
					}
					else
					{
						//empty string selected
						OK = true;
					}
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public void itemStateChanged(ItemEvent e)
	{
		// Takes effect for later Add actions only; tables already added keep their joins.
		doAutoJoin = autoJoinBox.isSelected();
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == cancelButton) {
			modified = false;
			setVisible(false);
			dispose();
		} else if (e.getSource() == addButton) {
			doAdd();
		} else if (e.getSource() == removeButton) {
			doRemove();
		} else if(e.getSource() == nameFormatButton) {
			doNameFormat();
		} else if(e.getSource() == importButton) {
			doImport();
		} else if(e.getSource() == aliasButton) {
			doAlias();
		} else if (e.getSource() == okButton) {
			// OK is refused while the selected tree is empty; the dialog then stays open.
			DefaultMutableTreeNode viewroot = (DefaultMutableTreeNode)viewTree.getModel().getRoot();

			if(viewroot.getChildCount() <= 0) {
				new JMessageDialog(this, LanguageEncoder.getText("Error"), LanguageEncoder.getText("Please add one or more tables to this data view."));
				return;
			}
			setVisible(false);
			dispose();
			// Set after dispose, which is fine because the modal caller reads it only once the
			// dialog is hidden.
			modified = true;
		}
	}

	/**
	 * Returns the selected tables in display order; every direct child of the view root is a
	 * TableTreeNode wrapper made by addTableToView.
	 */
	public TableTreeNode[] getTables()
	{
		DefaultMutableTreeNode tableroot = (DefaultMutableTreeNode)viewTree.getModel().getRoot();
		TableTreeNode[] ret = new TableTreeNode[tableroot.getChildCount()];
		for(int i=0; i<ret.length; i++)
		{
			ret[i] = (TableTreeNode)tableroot.getChildAt(i);
		}
		return ret;
	}

	private void addTableToView(TableTreeNode node, boolean addJoins)
	{
		// The alias is built from a custom alias if the node has one, otherwise from the table
		// name.
		String alias_base = node.getTableName();
		String alias;
		int count = 0;

		if(!node.getAlias().equals(node.getTableName()))
		{
			alias_base = node.getAlias();
		}

		if(alias_base != null)
		{
			// Example: a name of sales.orders becomes the base sales_orders, and backticks are
			// removed.
			alias_base = alias_base.replace('.', '_').replaceAll("`", "");
		}

		alias = alias_base;

		// database types 2 and 7 limit aliases to 30 characters
		int databaseType = QueryMain.getDatabaseType(dataViewDialog.getDatabaseInfo());
		if ((databaseType == 2 || databaseType == 7) && alias.length() > 30)
		{
			// A base longer than 30 characters is cut to 28 characters plus "_0", giving exactly
			// 30 characters.
			alias = alias_base.substring(0, 28) + "_" + 0;
		}

        // Each try is rebuilt from alias_base, not appended. With a short base "orders" that is
        // taken, the tries are orders_0, orders_1, and so on. For a long base on the limited
        // types, the first pass rebuilds the same _0 name, then tries _1 to _9 on 28 characters,
        // and from _10 uses 27 characters, so the result stays at 30 characters.
        while(aliasExists(alias))
        {
			if(databaseType == 2 || databaseType == 7)
			{
				if (alias_base.length() > 28 && count < 10)
				{
					alias = alias_base.substring(0, 28) + "_" + count;
				}
				else if (alias_base.length() > 27 && count < 100)
				{
					alias = alias_base.substring(0, 27) + "_" + count;
				}
				else
				{
					alias = alias_base + "_" + count;
				}
			}
			else
			{
				alias = alias_base + "_" + count;
			}
			count++;
		}
        
        
        try {
        	// Failures are ignored here; the wrapper is created either way.
        	node.generateColumns();
        }
        catch(Exception e) {
        }

		// A new wrapper node is inserted instead of the available node, so the available tree
		// keeps its children and one table can be selected twice under different aliases.
		TableTreeNode nodewrapper = new TableTreeNode(node);
		nodewrapper.setAlias(alias);

		DefaultMutableTreeNode root =
			(DefaultMutableTreeNode)viewTree.getModel().getRoot();
		int index = root.getChildCount();
		((DefaultTreeModel)viewTree.getModel()).insertNodeInto(nodewrapper, root, index);

		try {
			if (diagram != null)
			{
				// The diagram creates joins for the new window only when addJoins is true.
				diagram.addTable(nodewrapper.getWindow(), addJoins);
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	private boolean aliasExists(String alias)
	{
		DefaultMutableTreeNode tableroot = (DefaultMutableTreeNode)viewTree.getModel().getRoot();

		for(int i=0; i<tableroot.getChildCount(); i++)
		{
			// The alias match is exact and case-sensitive across all selected tables.
			if(((TableTreeNode)tableroot.getChildAt(i)).getAlias().equals(alias))
			{
				return true;
			}
		}
		return false;
	}

	void setModified(boolean state)
	{
		modified = state;
	}

	public void mousePressed(MouseEvent e) {
		// Only events on the available tree are looked at. A double-click on a column row adds its
		// table; a double-click on a table row is left to the tree, which expands or collapses it.
		TreePath selPath = tableTree.getPathForLocation(e.getX(), e.getY());

		if (selPath != null) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)selPath.getLastPathComponent();
			String rootname = (String)((DefaultMutableTreeNode)node.getRoot()).getUserObject();

			if(!(node instanceof TableTreeNode) && rootname.equals("Tables") && e.getClickCount() == 2) {
				doAdd();
			}
		}
	}
	public void mouseClicked(MouseEvent e) {}
	public void mouseEntered(MouseEvent e) {}
	public void mouseExited(MouseEvent e) {}
	public void mouseReleased(MouseEvent e) {}

	DatabaseInfo getDatabaseInfo()
	{
		return dataViewDialog.getDatabaseInfo();
	}

	Vector getJoinsVector()
	{
		return dataViewDialog.getJoinsVector();
	}

	private class InternalCellRenderer extends DefaultTreeCellRenderer
	{
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus)
		{
			// The superclass returns this same reused component for every row, so the tooltip must
			// be set or cleared each time. Table rows show their table name as the tooltip, and a
			// failure leaves the earlier tooltip in place.
			super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

			if(value instanceof TableTreeNode)
			{
				try
				{
					setToolTipText(((TableTreeNode)value).getTableName());
				}
				catch(Exception e)
				{
				}
			}
			else
			{
				setToolTipText(null);
			}
			return this;
		}
	}

}
