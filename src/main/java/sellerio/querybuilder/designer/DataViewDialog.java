/*
 * A modal Swing dialog for building a data view: the left tree lists the database tables picked in
 * a table-selection dialog, and the right tree holds named headings, each with column or
 * expression nodes. A "Conditions" tab hosts the formula builder's panel. Shared state lives in
 * the two tree models, the allTables master list and the joinProperties vector. Buttons and mouse
 * presses go through actionPerformed and mousePressed to the doXxx methods, which edit the view
 * tree model, and setButtonState recomputes which buttons are enabled on every selection or focus
 * change. save writes a versioned binary layout that load reads back, branching on the stored
 * version, and load must read the table-name format before init builds the UI. Callers check
 * isModified after the dialog closes.
 */
package sellerio.querybuilder.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.QbUtil;
import sellerio.common.util.internal.ReadDataFile;
import sellerio.common.util.internal.WriteDataFile;
import sellerio.datasourcemanager.manager.DataViewNode;
import sellerio.querybuilder.query.DatabaseInfo;
import sellerio.querybuilder.query.QueryBuilder;

/**
 * Acts as the ActionListener for all its own buttons and as the MouseListener for both trees.
 * modified becomes true only when OK passes the name, sibling-name and column-count checks.
 */
public class DataViewDialog extends JDialog implements ActionListener,MouseListener {
	private JTextField nameField =null;  
	private JButton addButton, removeButton, renameButton, buildButton, okButton, cancelButton, addHeadingButton, removeHeadingButton, groupButton, chooseTableButton, descripButton, upButton, downButton;

	private DatabaseInfo databaseInfo;
	private JTree tableTree, viewTree;
	/**
	 * Holds JoinLine entries; addJoin merges a new join into an existing one that links the same
	 * two columns in either direction. save writes each entry by table display name and column
	 * name.
	 */
	private Vector joinProperties; //joins in the dataview window
	/**
	 * Written first by save. load accepts any lower number and branches on it; from this version
	 * on, join columns are stored by name rather than by index.
	 */
	private static final int VERSION = 10;
	private boolean modified = false;
	private DataViewTableSelectionDialog tableSelectionDialog  = null;
	/**
	 * Master list with one node per table name returned by the database. The table tree shows
	 * copies made with new TableTreeNode(allTables[i]); the only place these nodes are added to
	 * the tree directly is loadTables, for version-1 files.
	 */
	TableTreeNode[] allTables;
	private FormulaBuilderDialog formulaDialog;
	/**
	 * Clamped to 0..2 in the new-view constructor and passed to getTableList. getTableTreeNode and
	 * setTableNameFormat compare it with another format number to decide which of two table names
	 * must end with the other.
	 */
	private int tableNameFormat = 0;
	/**
	 * The OK handler rejects a name equal, after trimming, to the user object of any of these
	 * nodes.
	 */
	private DataViewNode[] siblings = null;  //for name checking.
	private boolean doAutoJoin = true;	
	/**
	 * When set, a failure to read the table list in init leaves an empty table list instead of
	 * propagating the exception.
	 */
	private boolean silentMode = false;
	
	/**
	 * New-view constructor without extra databases; it passes null for additionalDb.
	 */
	public DataViewDialog(Dialog owner, boolean isUseJNDIDataSource, String JNDIName, Hashtable env, String driver, String url, String username, String password, boolean autoJoin, int tnFormat, DataViewNode[] siblingNodes) throws Exception{
		this(owner, isUseJNDIDataSource, JNDIName, env, driver, url, username, password, autoJoin, tnFormat, null, siblingNodes);
	}
	
	/**
	 * Builds the connection info, lets init create the trees and allTables, and then shows the
	 * table-selection dialog. Its result is read as soon as setVisible(true) returns.
	 */
	public DataViewDialog(Dialog owner, boolean isUseJNDIDataSource, String JNDIName, Hashtable env, String driver, String url, String username, String password, boolean autoJoin, int tnFormat, Vector additionalDb, DataViewNode[] siblingNodes) throws Exception{
		super(owner, true);
		if (isUseJNDIDataSource){
			databaseInfo = new DatabaseInfo(JNDIName, env);
		} else {
			databaseInfo = new DatabaseInfo(driver, url, username, password, additionalDb);
		}
		siblings = siblingNodes;
		// Out-of-range formats are clamped, e.g. -1 becomes 0 and 5 becomes 2.
		if (tnFormat<0) tnFormat=0;
		if (tnFormat>2) tnFormat=2;
		tableNameFormat = tnFormat;
		doAutoJoin=autoJoin;
		joinProperties = new Vector();
		// init has to run before the selection dialog and addTable, because it creates tableTree
		// and allTables, which both of them use.
		init();
		tableSelectionDialog = new DataViewTableSelectionDialog(this, autoJoin);

		tableSelectionDialog.setVisible(true);

		// On acceptance each chosen table is copied into the table tree. Otherwise the table root
		// is emptied, so the view starts with no tables.
		if (tableSelectionDialog.isModified()){
			TableTreeNode[] selectedTables = tableSelectionDialog.getTables();
			for (int i=0;i<selectedTables.length;i++){
				addTable(selectedTables[i]);
			}		
		}else{  // if user clicks on 'Cancel'
			((DefaultMutableTreeNode)tableTree.getModel().getRoot()).removeAllChildren();
		}
		// Gives the Conditions panel the windows of the tables now in the table tree.
		if (formulaDialog!=null) formulaDialog.updateTables(getColumnFieldWindows());
	
		// setPosition reloads the table model, so that children added directly to the root become
		// visible, and then sizes the dialog.
		setPosition();	
	}
	
	/**
	 * Loads a saved view from a file with silent mode off.
	 */
	public DataViewDialog(Dialog owner, boolean isUseJNDIDataSource, String JNDIName, Hashtable env, String driver, String url, String username, String password, String name, String file, boolean autoJoin) throws Exception{
		this(owner, isUseJNDIDataSource, JNDIName, env, driver, url, username, password, name, file, autoJoin, false);
	}
	
	/**
	 * Loads from a file with no extra databases.
	 */
	public DataViewDialog(Dialog owner, boolean isUseJNDIDataSource, String JNDIName, Hashtable env, String driver, String url, String username, String password, String name, String file, boolean autoJoin, boolean sMode) throws Exception{
		this(owner, isUseJNDIDataSource, JNDIName, env, driver, url, username, password, name, file, autoJoin,null,sMode);
	}
	
	/**
	 * File-loading constructor; all the work is done in constructor_helper.
	 */
	public DataViewDialog(Dialog owner, boolean isUseJNDIDataSource, String JNDIName, Hashtable env, String driver, String url, String username, String password, String name, String file, boolean autoJoin, Vector additionalDb, boolean sMode) throws Exception{
		super(owner, true);
		constructor_helper(isUseJNDIDataSource, JNDIName, env, driver, url, username, password, name, file, autoJoin,additionalDb, sMode);
	}
	
	/**
	 * Same as the file constructor above, but owned by a JDialog and with no extra databases.
	 */
	public DataViewDialog(JDialog owner, boolean isUseJNDIDataSource, String JNDIName, Hashtable env, String driver, String url, String username, String password, String name, String file, boolean autoJoin, boolean sMode) throws Exception{
		super(owner, true);
		constructor_helper(isUseJNDIDataSource, JNDIName, env, driver, url, username, password, name, file, autoJoin, sMode);
	}
	
	/**
	 * Forwards with null for additionalDb.
	 */
	private void constructor_helper(boolean isUseJNDIDataSource, String JNDIName, Hashtable env, String driver, String url, String username, String password, String name, String file, boolean autoJoin, boolean sMode) throws Exception{
		constructor_helper(isUseJNDIDataSource, JNDIName, env, driver, url, username, password, name, file, autoJoin, null, sMode);
	}
	
	/**
	 * Unlike the new-view path, init is not called here: load calls it after reading the stored
	 * table-name format, and no table-selection dialog is shown.
	 */
	private void constructor_helper(boolean isUseJNDIDataSource, String JNDIName, Hashtable env, String driver, String url, String username, String password, String name, String file, boolean autoJoin, Vector additionalDb, boolean sMode) throws Exception{
		silentMode = sMode;
		if (isUseJNDIDataSource){
			databaseInfo = new DatabaseInfo(JNDIName, env);
		} else {
			databaseInfo = new DatabaseInfo(driver, url, username, password, additionalDb);
		}

		joinProperties = new Vector();
		doAutoJoin=autoJoin;
		// load also fills the table and view trees, the joins and the formula from the file.
		load(file);
		if (formulaDialog!=null) formulaDialog.updateTables(getColumnFieldWindows());
		
		// nameField exists only after load has run init, so the name can only be set here.
		nameField.setText(name);

		setPosition();
	}
	
	/**
	 * Loads a view from bytes held in memory; doAutoJoin keeps its default of true and silent mode
	 * stays off.
	 */
	public DataViewDialog(Frame owner, boolean isUseJNDIDataSource, String JNDIName, Hashtable env, String driver, String url, String username, String password, String name, byte[] fileBytes) throws Exception{
		super(owner, true);
		constructor_helper(isUseJNDIDataSource, JNDIName, env, driver, url, username, password, name, fileBytes);
	}
	
	/**
	 * Byte-array variant that also passes extra databases to DatabaseInfo.
	 */
	public DataViewDialog(Frame owner, boolean isUseJNDIDataSource, String JNDIName, Hashtable env, String driver, String url, String username, String password, String name, Vector additionalDb, byte[] fileBytes) throws Exception{
		super(owner, true);
		constructor_helper(isUseJNDIDataSource, JNDIName, env, driver, url, username, password, name, additionalDb, fileBytes);
	}
	
	/**
	 * Byte-array variant owned by a JDialog.
	 */
	public DataViewDialog(JDialog owner, boolean isUseJNDIDataSource, String JNDIName, Hashtable env, String driver, String url, String username, String password, String name, byte[] fileBytes) throws Exception{
		super(owner, true);
		constructor_helper(isUseJNDIDataSource, JNDIName, env, driver, url, username, password, name, fileBytes);
	}
	
	/**
	 * Forwards with null for additionalDb.
	 */
	private void constructor_helper(boolean isUseJNDIDataSource, String JNDIName, Hashtable env, String driver, String url, String username, String password, String name, byte[] fileBytes) throws Exception{
		constructor_helper(isUseJNDIDataSource, JNDIName, env, driver, url, username, password, name, null, fileBytes);
	}
	
	/**
	 * Same steps as the file helper, but it reads the saved layout from the given bytes.
	 */
	private void constructor_helper(boolean isUseJNDIDataSource, String JNDIName, Hashtable env, String driver, String url, String username, String password, String name, Vector additionalDb, byte[] fileBytes) throws Exception{
		if (isUseJNDIDataSource){
			databaseInfo = new DatabaseInfo(JNDIName, env);
		} else {
			databaseInfo = new DatabaseInfo(driver, url, username, password, additionalDb);
		}

		joinProperties = new Vector();
		
		// The bytes must hold the same layout that save(OutputStream) writes.
		load(new DataInputStream(new ByteArrayInputStream(fileBytes)));
		if (formulaDialog!=null) formulaDialog.updateTables(getColumnFieldWindows());
		
		nameField.setText(name);

		setPosition();
	}
	
	/**
	 * Lays out the Columns tab in a GridBagLayout with four columns: table tree, action buttons,
	 * view tree and the up and down buttons. It also reads the table list into allTables and wires
	 * the tree listeners.
	 */
	private void init() throws Exception{
		setBackground(Color.lightGray);
		setTitle( LanguageEncoder.getText("Create Data View"));
        JPanel  bpanel = (JPanel)getContentPane();
		bpanel.setLayout(new BorderLayout());
		JPanel p1 = new JPanel();
		p1.setLayout(new BorderLayout());
		p1.setBorder(new TitledBorder(LanguageEncoder.getText("New Data View")));        
		//Panel containing trees.
		JPanel buildpanel = new JPanel();
		// Columns: 0 is the table tree, 1 the action buttons, 2 the view tree, 3 the arrow
		// buttons. Row 1 holds the two labels, and the trees span from row 2 down.
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		buildpanel.setLayout(gridbag);
		// For name
		JPanel namePanel = new JPanel(new FlowLayout());
		 JComponent comp = new JLabel(LanguageEncoder.getText("Name :")+" ");
		
		nameField = new JTextField("",15);
		Dimension d = nameField.getPreferredSize();
		namePanel.add(comp);namePanel.add(nameField);
		//related GUI components.
		gbc.gridwidth = 1;

		 gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.insets = new Insets(0,0,0,0);
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.fill = GridBagConstraints.BOTH;
		
		comp = new JLabel(LanguageEncoder.getText("Available Database Fields"));
		gridbag.setConstraints(comp, gbc);		
		buildpanel.add(comp);

		gbc.gridx = 2;
		gbc.gridy = 1;
		comp = new JLabel(LanguageEncoder.getText("View Fields"));
		gridbag.setConstraints(comp, gbc);	
		buildpanel.add(comp);	
		
		
		gbc.gridx = 1;
		gbc.gridy = 2;
		gbc.insets = new Insets(5,10,5,10);		
		addButton   = new JButton(LanguageEncoder.getText("ADD >>"));
		addButton.addActionListener(this);
		gridbag.setConstraints(addButton, gbc);	
		buildpanel.add(addButton);	

		gbc.gridx = 1;
		gbc.gridy = 3;
		// The larger bottom inset visually separates the add/remove pair from the heading buttons
		// below.
		gbc.insets = new Insets(5,10,25,10);
		removeButton= new JButton(LanguageEncoder.getText("<< REMOVE"));
		removeButton.addActionListener(this);
		gridbag.setConstraints(removeButton, gbc);	
		buildpanel.add(removeButton);

		gbc.gridx = 1;
		gbc.gridy = 4;
		gbc.insets = new Insets(5,10,5,10);		
		addHeadingButton   = new JButton(LanguageEncoder.getText("Add Heading"));
		addHeadingButton.addActionListener(this);
		gridbag.setConstraints(addHeadingButton, gbc);	
		buildpanel.add(addHeadingButton);	

		gbc.gridx = 1;
		gbc.gridy = 5;
		removeHeadingButton= new JButton(LanguageEncoder.getText("Remove Heading"));
		removeHeadingButton.addActionListener(this);
		// Starts disabled because a new view has only one heading, and the first heading can never
		// be removed.
		removeHeadingButton.setEnabled(false);		
		gridbag.setConstraints(removeHeadingButton, gbc);	
		buildpanel.add(removeHeadingButton);
		
		gbc.gridx = 1;
		gbc.gridy = 6;
		groupButton= new JButton(LanguageEncoder.getText("Group Fields"));
		groupButton.addActionListener(this);
		gridbag.setConstraints(groupButton, gbc);	
		buildpanel.add(groupButton);

		gbc.gridx = 1;
		gbc.gridy = 7;
		renameButton= new JButton(LanguageEncoder.getText("Rename"));
		renameButton.addActionListener(this);
		gridbag.setConstraints(renameButton, gbc);	
		buildpanel.add(renameButton);

		gbc.gridx = 1;
		gbc.gridy = 8;
		buildButton = new JButton(LanguageEncoder.getText("Build Formula"));
		buildButton.addActionListener(this);
		gridbag.setConstraints(buildButton, gbc);	
		buildpanel.add(buildButton);

		gbc.gridx = 1;
		gbc.gridy = 9;
		descripButton= new JButton(LanguageEncoder.getText("Description"));
		descripButton.addActionListener(this);
		gridbag.setConstraints(descripButton, gbc);	
		buildpanel.add(descripButton);

		gbc.gridx = 3;
		gbc.gridy = 5;
		gbc.insets = new Insets(5,5,5,5);				
		// The icon is drawn by ArrowIcon, and the narrowed side margins keep the arrow buttons
		// small.
		upButton = new JButton(new ArrowIcon(true));
		Insets is = upButton.getMargin();
		is.left = 2; is.right=2;
		upButton.setMargin(is);
		upButton.setEnabled(false);
		upButton.addActionListener(this);
		gridbag.setConstraints(upButton, gbc);	
		buildpanel.add(upButton);
		
		
		gbc.gridx = 3;
		gbc.gridy = 6;
		downButton = new JButton(new ArrowIcon(false));
		is = downButton.getMargin();
		is.left = 2; is.right=2;
		downButton.setMargin(is);
		downButton.addActionListener(this);
		gridbag.setConstraints(downButton, gbc);	
		buildpanel.add(downButton);
		
		// gridheight 9 and the weights make each tree's scroll pane span the button rows and take
		// up any extra space when the dialog is resized.
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.gridheight = 9;
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.insets = new Insets(0,0,0,0);
		Vector tablelist = null;


		try{
			// Asks for tables, views, materialized query tables, synonyms and aliases, named in
			// the current format. Tables from any extra databases are appended to the same list.
			tablelist  = databaseInfo.getTableList(new String[]{ "TABLE", "VIEW", "MATERIALIZED QUERY TABLE", "SYNONYM", "ALIAS"}, tableNameFormat);			

			if (databaseInfo.getAdditionalDbSize()>0){
							tablelist.addAll(databaseInfo.getAdditionalTableList(new String[]{ "TABLE", "VIEW", "MATERIALIZED QUERY TABLE", "SYNONYM", "ALIAS"}, tableNameFormat));
			}
		}catch (Exception e){
			if (silentMode) tablelist = new Vector();
			else{
					throw e;
			}
		}
		// The nodes are created here, but none are added to root; the table tree stays empty until
		// addTable or loadTables puts copies in it.
		allTables = new TableTreeNode[tablelist.size()];
		
		TableTreeNode node;		
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("Tables");
		for (int i=0;i<tablelist.size();i++){
			node = new TableTreeNode(databaseInfo, (String)tablelist.elementAt(i));
						
			node.setMaster(true);
			allTables[i] = node;
		}
		// With asksAllowsChildren set to true, the tree decides leaf status from getAllowsChildren
		// instead of the child count, so a node that allows children but has none yet still gets
		// an expand handle.
		tableTree = new JTree(root, true);
		tableTree.setRootVisible(false);
		tableTree.setShowsRootHandles(false);
		tableTree.setVisibleRowCount(14);
		tableTree.addMouseListener(this);
		// when the table tree expands, we want to call node.generateColumns().
		tableTree.addTreeWillExpandListener(new TreeWillExpandListener(){
			public void treeWillCollapse(TreeExpansionEvent event){}
			public void treeWillExpand(TreeExpansionEvent event){
				if (event.getSource()==tableTree){
					Object tableNode = event.getPath().getLastPathComponent();
					if (tableNode instanceof TableTreeNode){
						try{
							((TableTreeNode)tableNode).generateColumns();
						}catch (Exception ex){
							new JMessageDialog(DataViewDialog.this, LanguageEncoder.getText("Error"), LanguageEncoder.getText ("Failed to retrieve columns for this table.\n")+ ex.toString());
						}
					}
				}//if (event.getSource()==tableTree)
			}//event
		});//tableTree.addTreeWillExpandListener
		
		// Shared by both trees: when a tree regains focus, the buttons are recomputed from that
		// tree's current selection, because several checks depend on which tree the node belongs
		// to.
		FocusListener flistener = new FocusAdapter(){public void focusGained(FocusEvent event){
			Component temptree = event.getComponent();
			if (temptree instanceof JTree) {
				if ((((JTree)temptree)).getSelectionPath()!=null){
				 setButtonState((DefaultMutableTreeNode)((JTree)temptree).getSelectionPath().getLastPathComponent());
				}
			}//instanceof JTree
		}
		};//end flistener
		// Also shared by both trees; a cleared selection passes null, which disables the remove,
		// group, rename and description buttons.
		TreeSelectionListener slistener = new TreeSelectionListener(){
			public void valueChanged(TreeSelectionEvent ev){
				DefaultMutableTreeNode tn = null;
				if(ev.getNewLeadSelectionPath()!=null)tn =(DefaultMutableTreeNode)ev.getNewLeadSelectionPath().getLastPathComponent();
				setButtonState(tn);
			}
		};
		tableTree.addFocusListener(flistener);
		tableTree.addTreeSelectionListener(slistener);		

		JScrollPane scroll = new JScrollPane();
		scroll.getViewport().add(tableTree);
		d = scroll.getPreferredSize();
		// Fixes the width at 250 pixels and keeps the preferred height.
		scroll.setPreferredSize(new Dimension(250,(int)d.getHeight()));
		gridbag.setConstraints(scroll, gbc);	
		buildpanel.add(scroll);
		gbc.gridx = 2;
		gbc.gridy = 2;
		// The view root's children are headings. init starts it with one heading titled "View",
		// and the root title "View" is how isRenameEnabled and isDescriptionEnabled tell view-tree
		// nodes from table-tree nodes, whose root is titled "Tables".
		root = new DefaultMutableTreeNode("View");
		root.add(new DefaultMutableTreeNode("View"));
		viewTree = new JTree(root, true);		
		viewTree.setCellRenderer(new InternalCellRenderer());
		viewTree.setRootVisible(false);
		viewTree.setShowsRootHandles(false);
		viewTree.setVisibleRowCount(14);
		viewTree.addFocusListener(flistener);
		viewTree.addTreeSelectionListener(slistener);
		viewTree.addMouseListener(this);

		// Tree tooltips appear only for registered components; InternalCellRenderer supplies the
		// text.
		ToolTipManager.sharedInstance().registerComponent(viewTree);
		viewTree.setSelectionRow(0);
		viewTree.clearSelection();

		scroll = new JScrollPane();
		scroll.getViewport().add(viewTree);
		d = scroll.getPreferredSize();
		scroll.setPreferredSize(new Dimension(250,(int)d.getHeight()));
		gridbag.setConstraints(scroll, gbc);		
		buildpanel.add(scroll);
		p1.add( "North", namePanel);// Name pane;
		p1.add( "Center", buildpanel);// Database Tree & View Tree.
		JPanel bottomPanel = new JPanel();
		
		bottomPanel.setLayout(new GridLayout(1,2));
		JPanel okpanel = new JPanel();
		okpanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		okButton = new JButton(LanguageEncoder.getText("OK"));
		cancelButton = new JButton(LanguageEncoder.getText("Cancel"));
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		okpanel.add(okButton);
		okpanel.add(cancelButton);

		JPanel leftpanel = new JPanel();
		leftpanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		chooseTableButton = new JButton(LanguageEncoder.getText( "Choose Tables"));
		chooseTableButton.addActionListener(this);
        leftpanel.add(chooseTableButton);
		bottomPanel.add(leftpanel);
		bottomPanel.add(okpanel);	
		// Starts with no table windows; the constructors and doChooseTable later call
		// updateTables, and its main panel becomes the Conditions tab.
		formulaDialog = new FormulaBuilderDialog(this, databaseInfo, "", new ColumnFieldWindow[0]);
		JTabbedPane tabbedPane = new JTabbedPane();

		tabbedPane.addTab("Columns",p1);
		tabbedPane.addTab("Conditions", formulaDialog.getMainPanel());
		bpanel.add("Center", tabbedPane);
		bpanel.add("South", bottomPanel);		
	}
	/**
	 * Reloads the table model, expands every heading, then sizes the dialog from its packed size
	 * and centres it over the parent.
	 */
	private void setPosition(){
		((DefaultTreeModel)tableTree.getModel()).reload();
        expandAll(viewTree);
		pack();
		Dimension screenSize = getToolkit().getScreenSize();
		Dimension dim = getPreferredSize();
	
		// On a Mac, the width is capped at two thirds of the screen width. If the height then
		// exceeds four fifths of the screen width, the size becomes the full screen width by four
		// fifths of the height. For example, on a screen 1440 wide a preferred 1100x1200 becomes
		// 960x1200 and then 1440x960.
		if (IOUtil.isMac()){
			if (dim.getWidth() > screenSize.getWidth()*2/3) dim = new Dimension((int)(screenSize.getWidth()*2/3), (int)dim.getHeight());
			if (dim.getHeight() > screenSize.getWidth()*4/5) dim = new Dimension((int)screenSize.getWidth(), (int)(dim.getHeight()*4/5));
		}
		
		setSize(dim);		
		setLocationRelativeTo(getParent());
	}
	/**
	 * The group button follows the remove rule and the down button the up rule, so both need a
	 * column selection or one shared parent respectively.
	 */
	private void setButtonState(DefaultMutableTreeNode tn){
		addButton.setEnabled(isAddEnabled(tn));
		removeButton.setEnabled(isRemoveEnabled(tn));
		groupButton.setEnabled(isRemoveEnabled(tn));
		renameButton.setEnabled(isRenameEnabled(tn));
		buildButton.setEnabled(isBuildEnabled(tn));		
		removeHeadingButton.setEnabled(isRemoveHeadingEnabled());
		descripButton.setEnabled(isDescriptionEnabled(tn));
		upButton.setEnabled(isUpEnabled());
		downButton.setEnabled(isUpEnabled());
	}
	public boolean isModified(){
		return modified;
	}
	/**
	 * Returns the name field's text trimmed and cut to 50 characters, e.g. "  Sales  " gives
	 * "Sales". It overrides Component.getName.
	 */
	public String getName(){
		if (nameField.getText()==null) return "";
		String str = nameField.getText().trim();
		if (str.length()>50) str = str.substring(0,50);
		return str;
	}
	DatabaseInfo getDatabaseInfo(){
		return databaseInfo;
	}
	/**
	 * Serializes into memory first and writes the file only if that succeeds. ".dvw" is appended
	 * unless the name already ends with it in any case: "report" becomes "report.dvw", while
	 * "a.DVW" is kept.
	 */
	public void save(String file) throws Exception{
		if (file==null || file.trim().equals("")){
			throw new IOException(LanguageEncoder.getText("Please specific a file name."));
		}else{
			
			ByteArrayOutputStream fstream = new ByteArrayOutputStream(2048);
			save(fstream);
			fstream.close();
			WriteDataFile wdfile = new WriteDataFile();
			if (!file.toUpperCase().endsWith(".dvw".toUpperCase())) file = file+".dvw";
			wdfile.output(fstream.toByteArray(), file);
		}
	}
	/**
	 * Layout: version, name format, table count with name and alias pairs, item count with heading
	 * and column records, join count with join records, the first heading's title, and the
	 * formula. load reads the fields back in exactly this order.
	 */
	public void save(OutputStream stream) throws Exception{
		DataOutputStream out = new DataOutputStream(stream);
		out.writeInt(VERSION);
		out.writeInt(tableNameFormat);
		DefaultMutableTreeNode tableroot = (DefaultMutableTreeNode)tableTree.getModel().getRoot();
		out.writeInt(tableroot.getChildCount());
		for (int i=0;i<tableroot.getChildCount();i++){
			IOUtil.writeString(out, ((TableTreeNode)tableroot.getChildAt(i)).getTableName());		
			IOUtil.writeString(out, ((TableTreeNode)tableroot.getChildAt(i)).getAlias());
		}//for
		DefaultMutableTreeNode viewroot = (DefaultMutableTreeNode)viewTree.getModel().getRoot();
		// Headings and columns share one counted list. For example, two headings holding 3 and 1
		// columns give 2 + 4 = 6 records.
		int count = 0;
		for (int i=0;i<viewroot.getChildCount();i++){
			count += ((DefaultMutableTreeNode)viewroot.getChildAt(i)).getChildCount()+1;
		}
		out.writeInt(count);  // Save heading and columns in one depth field:
		for (int k=0;k<viewroot.getChildCount();k++){
			DefaultMutableTreeNode header = (DefaultMutableTreeNode)viewroot.getChildAt(k);
			// Tag 0 marks a heading record and tag 1 a column record; load switches on this tag.
			out.writeInt(0);
			IOUtil.writeString(out, (String)header.getUserObject());

			for (int i=0;i<header.getChildCount();i++){
				out.writeInt(1);  //write field node type;
				ColumnTreeNode columnnode = (ColumnTreeNode)header.getChildAt(i);
				IOUtil.writeString(out, columnnode.getAlias());
				IOUtil.writeString(out, columnnode.getDescription());
				IOUtil.writeString(out, columnnode.getColumnName());
				out.writeBoolean(columnnode.isExpression());
				out.writeBoolean(columnnode.isDataViewExpression());
				// Parent tables are written by alias; load resolves each alias against the tables
				// it has already restored.
				TableTreeNode[] tablenodes = columnnode.getTableTreeNodes();
				out.writeInt(tablenodes.length);
				for (TableTreeNode tablenode:tablenodes){
					IOUtil.writeString(out, tablenode.getAlias());
				}//for
			}//for
		}//for
		out.writeInt(joinProperties.size());
		for (int i=0;i<joinProperties.size();i++){
			JoinLine join = ((JoinLine)joinProperties.elementAt(i));

			// If getColumn throws, an empty string is written in its place, so the record keeps
			// its shape and the following fields stay aligned.
			IOUtil.writeString(out, join.list1.getDisplayName());

			try{
				IOUtil.writeString(out, join.list1.getColumn(join.index1));
			}catch (Exception ex){
				IOUtil.writeString(out, "");
			}			

			IOUtil.writeString(out, join.list2.getDisplayName());

			try{
				IOUtil.writeString(out, join.list2.getColumn(join.index2));
			}catch (Exception ex){
				IOUtil.writeString(out, "");
			}
			out.writeInt(join.property);
		}//for
		// The first heading's title is repeated at the end because load reuses init's default
		// heading for the first heading record and applies this stored title to it afterwards.
		IOUtil.writeString(out, (String)((DefaultMutableTreeNode)viewroot.getFirstChild()).getUserObject());
		IOUtil.writeString(out, getFormula());
		out.flush();
		
	}
	/**
	 * Adds ".dvw" the same way save does, then reads the stream through ReadDataFile.
	 */
	private void load(String file) throws Exception{
		ReadDataFile readfile = new ReadDataFile();
		if (!file.toUpperCase().endsWith(".dvw".toUpperCase())) file = file+".dvw";
		load(readfile.getInputStream(file));
		readfile.close();
		
	}
	/**
	 * Reads any version up to VERSION, skipping or defaulting the fields that older layouts lack.
	 * It calls init partway through, so it must run on a dialog whose UI has not been built yet.
	 */
	private void load(DataInputStream in) throws Exception{

		int version = in.readInt();
		// Layouts up to version 7 start with four strings that are read and discarded.
		if (version<=7){
			IOUtil.readString(in, true);
			IOUtil.readString(in, true);
			IOUtil.readString(in, true);
			IOUtil.readString(in, true);
		}
		if (version>=5){
			tableNameFormat = in.readInt();
		}
		// init must come after the format is read, because it queries the table list using
		// tableNameFormat.
		init();
		// From version 6 the tables come first. Older files store them after the joins, so
		// loadTables reorders the rest of the stream.
		if (version>=6){
			int count = in.readInt();
			for (int i=0;i<count;i++){
				String t = IOUtil.readString(in, true);
				String alias = IOUtil.readString(in, true);
				addTable(t, alias);
			}
		}else{
			in = loadTables(in, version);
		}
		

		// Column records before the first heading record, and the first heading record itself, go
		// into init's default heading.
		DefaultMutableTreeNode currentHeading = (DefaultMutableTreeNode)((DefaultMutableTreeNode)viewTree.getModel().getRoot()).getFirstChild();
		int count = in.readInt();			
		for (int i=0;i<count;i++){
			int type = 1;
			// Files before version 1 have no type tag, so every record is treated as a column.
			if (version>=1) type = in.readInt(); // 0 means heading; 1 means column.
			if (type==0){	
				String headingTitle = IOUtil.readString(in, true);
				// The first record reuses the default heading rather than adding a new one; its
				// title is applied at the end from the trailing field.
				if (i > 0){
					currentHeading = new DefaultMutableTreeNode(headingTitle);
					((DefaultMutableTreeNode)viewTree.getModel().getRoot()).add(currentHeading);
				}
			}else if (type==1){
				String alias = IOUtil.readString(in, true);
				String description = null;
				if (version>=7){
					description = IOUtil.readString(in, true);
				}
				String colname = IOUtil.readString(in, true);
				boolean isExp = in.readBoolean();
				boolean isDVExp = false;
				if (version>=9){
					isDVExp = in.readBoolean();
				}
				int pcount = in.readInt();
				TableTreeNode[] parents = new TableTreeNode[pcount];
				for (int j=0;j<pcount;j++){
					// Parents are found by alias among the restored tables, and the lookup gives
					// null when no alias matches.
					parents[j] = getTableTreeNode(IOUtil.readString(in, true));
				}					
				ColumnTreeNode colNode = addColumnNode(colname, parents, currentHeading);
				// The data-view-expression flag (version 9 on) takes precedence over the plain
				// expression flag.
				if (isDVExp) colNode.setDataViewExpression(colname);
				else if (isExp) colNode.setExpression(colname);
				colNode.setAlias(alias);
				colNode.setDescription(description);
			}
		}//for
		count = in.readInt();
		joinProperties = new Vector();
		
		for (int i=0;i<count;i++){
			ColumnFieldWindow w1 = null;
			int index1 = 0;
			ColumnFieldWindow w2 = null;
			int index2 = 0;
			int type = 0;
			
			// Join records come in three layouts: up to version 3, table and column names plus a
			// join type stored as text; versions 4 to 9, table names with column indexes and an
			// int type; version 10 and later, table and column names plus an int type.
			if (version<=3){
				String tablename1 = IOUtil.readString(in, true);
				String columnname1 = IOUtil.readString(in, true);
				String tablename2 = IOUtil.readString(in, true);
				String columnname2 = IOUtil.readString(in, true);
				
				try{
					w1 = getTableTreeNode(tablename1).getWindow();
					index1 = w1.getIndex(columnname1);
					w2 = getTableTreeNode(tablename2).getWindow();					
					index2 = w2.getIndex(columnname2);
				}catch(Exception e){}
				
				String t  = IOUtil.readString(in, true);
				// The text is mapped back to a type by comparing it with
				// QueryBuilder.JOINPROPERTY; anything unmatched becomes an inner join.
				if (t.equals(QueryBuilder.JOINPROPERTY[QueryBuilder.LEFTOUTERJOIN])) type = QueryBuilder.LEFTOUTERJOIN;
				else if (t.equals(QueryBuilder.JOINPROPERTY[QueryBuilder.RIGHTOUTERJOIN])) type = QueryBuilder.RIGHTOUTERJOIN;
				else type = QueryBuilder.INNERJOIN;
				
			}else if (version<=9){
				String tablename1 = IOUtil.readString(in, true);
				index1 = in.readInt();
				String tablename2 = IOUtil.readString(in, true);
				index2 = in.readInt();
				
				try{
					w1 = getTableTreeNode(tablename1).getWindow();
					w2 = getTableTreeNode(tablename2).getWindow();
				}catch(Exception e){}
				type = in.readInt();
			}else{  // version>9
				String tablename1 = IOUtil.readString(in, true);
				String columnname1 = IOUtil.readString(in, true);
				String tablename2 = IOUtil.readString(in, true);
				String columnname2 = IOUtil.readString(in, true);

				try{
					w1 = getTableTreeNode(tablename1).getWindow();
					index1 = w1.getIndex(columnname1);
					w2 = getTableTreeNode(tablename2).getWindow();					
					index2 = w2.getIndex(columnname2);
				}catch(Exception e){}

				type = in.readInt();
			}
			// addJoin also rejects any index below 1 or above its window's column count.
			if (index1>=0 && index2>=0){
				addJoin(joinProperties, new JoinLine(w1, index1, w2, index2, type));
			}	
		}//for
		if (version>=3){   // before version 3, there was no group name for the first group, and the default value was "View"
			((DefaultMutableTreeNode)((DefaultMutableTreeNode)viewTree.getModel().getRoot()).getFirstChild()).setUserObject(IOUtil.readString(in, true));
		}
		// The Conditions formula appears in version 4 and later.
		if (version>=4){
			String formula = IOUtil.readString(in, true);
			if (formulaDialog!=null) formulaDialog.setFormula(formula);
		}		
		((DefaultTreeModel)tableTree.getModel()).reload();
		((DefaultTreeModel)viewTree.getModel()).reload();
        expandAll(viewTree);

	}
	// Reads the joins stored in a data view file, matching its tables against the given list.
	Vector loadJoinProperties(String file, TableTreeNode[] tablelist) throws Exception{
		Vector newJoins = new Vector();
			ReadDataFile readfile = new ReadDataFile();
			if (!file.toUpperCase().endsWith(".dvw".toUpperCase())) file = file+".dvw";
			DataInputStream in = readfile.getInputStream(file);

			int version = in.readInt();
			if (version<=7){
				IOUtil.readString(in, true);
				IOUtil.readString(in, true);
				IOUtil.readString(in, true);
				IOUtil.readString(in, true);
			}
	
			// Maps each stored alias to the matched node. It is filled only for version 6 and
			// later, so older files register no alias, every lookup below gives null, and the
			// result is empty.
			Hashtable props = new Hashtable();
			
			int nameformat = 0;
			if (version>=5){
				nameformat = in.readInt();
			}
			if (version>=6){
				int count = in.readInt();
				for (int i=0;i<count;i++){
					String tname = IOUtil.readString(in, true);
					String alias = IOUtil.readString(in, true);
					// The matched entry is nulled inside tablelist, so each list entry can serve
					// only one stored alias.
					props.put(alias, getTableTreeNode(tname, nameformat, tablelist));
				}
			}
			int count = in.readInt();
			for (int i=0;i<count;i++){
				int type = 1;
				if (version>=1) type = in.readInt(); // 0 means heading; 1 means column.
				if (type==0){	
					IOUtil.readString(in, true);
				}else if (type==1){
					IOUtil.readString(in, true);
					if (version>=7){
						IOUtil.readString(in, true);  //ignore the description.
					}
					IOUtil.readString(in, true);
					in.readBoolean();
					if (version>=9){
						in.readBoolean();
					}
					int pcount = in.readInt();
					for (int j=0;j<pcount;j++){
						IOUtil.readString(in, true);
					}
					
				}
			}//for
			count = in.readInt();
			
			for (int i=0;i<count;i++){
				TableTreeNode node1 = null;
				TableTreeNode node2 = null;
				int index1 = 0;
				int index2 = 0;
				int type = 0;
				if (version<=3){

					// When the alias is unknown, the column string is still read so that the
					// stream stays aligned.
					node1 = (TableTreeNode)props.get(IOUtil.readString(in, true));
					if (node1!=null){
						ColumnFieldWindow w1 = node1.getWindow();
						index1 = w1.getIndex(IOUtil.readString(in, true));
					}else{
						IOUtil.readString(in, true);
					}
					
					node2 = (TableTreeNode)props.get(IOUtil.readString(in, true));
					if (node2!=null){
						ColumnFieldWindow w2 = node2.getWindow();					
						index2 = w2.getIndex(IOUtil.readString(in, true));
					}else{
						IOUtil.readString(in, true);
					}
					
					String t  = IOUtil.readString(in, true);
					if (t.equals(QueryBuilder.JOINPROPERTY[QueryBuilder.LEFTOUTERJOIN])) type = QueryBuilder.LEFTOUTERJOIN;
					else if (t.equals(QueryBuilder.JOINPROPERTY[QueryBuilder.RIGHTOUTERJOIN])) type = QueryBuilder.RIGHTOUTERJOIN;
					else type = QueryBuilder.INNERJOIN;					
				}else{
					node1 = (TableTreeNode)props.get(IOUtil.readString(in, true));
					ColumnFieldWindow window1 = null;
					if (node1!=null) window1 = node1.getWindow();

					// Version 10 stores column names, which are turned into indexes by the table
					// window; earlier versions store the index itself.
					if (version>=10){
						String tmp = IOUtil.readString(in, true);
						if (window1 != null) index1 = window1.getIndex(tmp);
					}else{
						index1 = in.readInt();
					}
					
					node2 = (TableTreeNode)props.get(IOUtil.readString(in, true));
					ColumnFieldWindow window2 = null;
					if (node2!=null) window2 = node2.getWindow();
					
					if (version>=10){
						String tmp = IOUtil.readString(in, true);
						if (window2 != null) index2 = window2.getIndex(tmp);
					}else{
						index2 = in.readInt();
					}
					type = in.readInt();
				}
				// A join is returned only when both aliases resolved. An index stays 0 if its
				// window could not be found.
				if (node1!=null && node2!=null){
						Vector v = new Vector();
						v.addElement(node1);
						v.addElement(new Integer(index1));
						v.addElement(node2);
						v.addElement(new Integer(index2));
						v.addElement(new Integer(type));
						newJoins.addElement(v);
				}
			}//for
			readfile.close();		
		return newJoins;
	}	
	/**
	 * For files older than version 6: copies the view records and joins into a buffer, reads the
	 * trailing table list (adding each table under its own name as alias), copies the heading
	 * title and formula, and returns the buffer. load then continues as if the tables had come
	 * first.
	 */
	private DataInputStream loadTables(DataInputStream in, int version) throws Exception{
		if (version>=6) return in;
		ByteArrayOutputStream bstream = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bstream);

		int count = in.readInt();	
		out.writeInt(count);
		for (int i=0;i<count;i++){
			int type = 1;
			if (version>=1){
				type= in.readInt(); // 0 means heading; 1 means column.
				out.writeInt(type);
			}
			if (type==0){	
				IOUtil.writeString(out, IOUtil.readString(in, true));
			}else if (type==1){
				// Column records before version 6 hold only alias, column name, expression flag
				// and parent aliases; description and data-view-expression flags came later.
				IOUtil.writeString(out, IOUtil.readString(in, true));
				IOUtil.writeString(out, IOUtil.readString(in, true));
				out.writeBoolean(in.readBoolean());
				int pcount = in.readInt();
				out.writeInt(pcount);
				for (int j=0;j<pcount;j++){
					IOUtil.writeString(out, IOUtil.readString(in, true));
				}
			}
		}//for
		count = in.readInt();
		out.writeInt(count);
		for (int i=0;i<count;i++){
			// Join records up to version 3 are five strings; later ones are a string, an int, a
			// string and two ints.
			if (version<=3){
				IOUtil.writeString(out, IOUtil.readString(in, true));
				IOUtil.writeString(out, IOUtil.readString(in, true));
				IOUtil.writeString(out, IOUtil.readString(in, true));				
				IOUtil.writeString(out, IOUtil.readString(in, true));
				IOUtil.writeString(out, IOUtil.readString(in, true));
			}else{
				IOUtil.writeString(out, IOUtil.readString(in, true));
				out.writeInt(in.readInt());
				IOUtil.writeString(out, IOUtil.readString(in, true));
				out.writeInt(in.readInt());				
				out.writeInt(in.readInt());				
			}
		}
		if (version>=2){
			count = in.readInt();
			for (int i=0;i<count;i++){
				String t = IOUtil.readString(in, true);
				addTable(t, t);				
			}
		}else{		
			// Version-1 files list no tables, so every master node is put into the table tree.
			for (int i=0;i<allTables.length;i++){ //version 1... default to add all tables.
				((DefaultMutableTreeNode)tableTree.getModel().getRoot()).add(allTables[i]);
			}
		}				

		// Copied so that load still finds the trailing heading title and formula at the end of the
		// buffer.
		if (version>=3)  IOUtil.writeString(out, IOUtil.readString(in, true));
		if (version>=4)  IOUtil.writeString(out, IOUtil.readString(in, true)); //formula;
		out.flush();
		out.close();
		return new DataInputStream(new ByteArrayInputStream(bstream.toByteArray()));
	}
	
	/**
	 * Returns the first table in the table tree whose alias equals the given one exactly, or null.
	 */
	private TableTreeNode getTableTreeNode(String alias){
			TableTreeNode[] tables = getTables();
			for (int i=0;i<tables.length;i++){
				if (tables[i].getAlias().equals(alias)){
					return tables[i];
				}
			}//for
			return null;
	}
	
	/**
	 * Matches a stored name to a table when one name ends with the other. The name with the higher
	 * format number must contain the other as a suffix: stored "S.ORDERS" with a higher format
	 * than the current one matches a loaded "ORDERS". The matched node is taken from tables;
	 * otherwise a copy of the matching master node from allTables is returned; otherwise null.
	 */
	private TableTreeNode getTableTreeNode(String tableName, int newformat, TableTreeNode[] tables){
		if (tableName == null) return null;
		for (int i=0;i<tables.length;i++){
			if (tables[i]!=null){
				String parent = "";
				String child = "c";
				if (newformat>tableNameFormat){
					parent = tableName;
					child = tables[i].getTableName();
				}else{
					parent = tables[i].getTableName();
					child = tableName;					
				}
				if (parent.endsWith(child)){
					TableTreeNode node = tables[i];
					// Nulling the slot makes a later alias for the same name fall through to a
					// fresh copy from allTables.
					tables[i] = null;
					return node;
				}
			}
		}//for
		for (int i=0;i<allTables.length;i++){
				String parent = "";
				String child = "c";				
				if (newformat>tableNameFormat){
					parent = tableName;
					child = allTables[i].getTableName();
				}else{
					parent = allTables[i].getTableName();
					child = tableName;					
				}
				if (parent.endsWith(child)){
					return new TableTreeNode(allTables[i]);
				}//if
		}//for
		return null;	
	}
	
	/**
	 * The node may come from either tree: any table-tree node enables Add, and so does any current
	 * selection in the table tree.
	 */
	private boolean isAddEnabled(DefaultMutableTreeNode node){
		if (node!=null){
			String rootname = (String)((DefaultMutableTreeNode)node.getRoot()).getUserObject();
			if (node instanceof TableTreeNode || rootname.equals("Tables")) return true;			
		}

		if (tableTree.getSelectionPath()!=null) return true;
		return false;
	}
	/**
	 * True only when the node is non-null and at least one selected view path ends in a column
	 * node.
	 */
	private boolean isRemoveEnabled(DefaultMutableTreeNode node){
		
		if (node==null) return false;
		TreePath[] paths = viewTree.getSelectionPaths();
		if (paths!=null){
			for (int i=0; i<paths.length;i++){
				if (paths[i].getLastPathComponent() instanceof ColumnTreeNode) return true;
			}
		}
		return false;
	}
	
	/**
	 * Rename is allowed for exactly one selected node, either a column or any node of the view
	 * tree (a heading).
	 */
	private boolean isRenameEnabled(DefaultMutableTreeNode node){
		if (node==null) return false;

		String rootname = (String)((DefaultMutableTreeNode)node.getRoot()).getUserObject();		
		return (node instanceof ColumnTreeNode || rootname.equals("View")) && viewTree.getSelectionCount()==1;
	}
	private boolean isBuildEnabled(DefaultMutableTreeNode node){
		 return true;
	}
	/**
	 * Needs exactly one selected level-1 heading with a previous sibling. The first heading can't
	 * be removed because a removed heading's columns move to the heading before it.
	 */
	private boolean isRemoveHeadingEnabled(){
		if (viewTree.getSelectionCount()==1){
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)viewTree.getSelectionPath().getLastPathComponent();
			if (node.getLevel()==1 && !(node instanceof ColumnTreeNode) && node.getPreviousSibling()!=null ) return true;
		}
		return false;
	}
	private boolean isDescriptionEnabled(DefaultMutableTreeNode node){
		if (node==null) return false;
		String rootname = (String)((DefaultMutableTreeNode)node.getRoot()).getUserObject();		
		return (node instanceof ColumnTreeNode && rootname.equals("View") && viewTree.getSelectionCount()==1);
	}
	/**
	 * True when the view selection is non-empty and every selected node has the same parent;
	 * moving is only done within one parent.
	 */
	private boolean isUpEnabled(){
		TreePath[] paths = viewTree.getSelectionPaths();
		if (paths!=null && paths.length>0){
			TreeNode parent = null;
			for (int i=0;i<paths.length;i++){
				DefaultMutableTreeNode leaf = (DefaultMutableTreeNode)paths[i].getLastPathComponent();
				if (i==0){
					parent = leaf.getParent();
				}else{
					if (leaf.getParent()!=parent) return false;
				}
			}//for
			return true;
		}//if (paths!=null && paths.length>0)
			return false;
	}
	/**
	 * Handles each selected table-tree node. A table adds a new heading holding all of its
	 * columns; a column is added on its own. Exceptions are printed and stop the remaining
	 * additions.
	 */
	private void doAdd(){
		try{
			DefaultTreeModel viewModel = (DefaultTreeModel)viewTree.getModel();
			TreePath[] selected = tableTree.getSelectionPaths();
			if (selected==null || selected.length==0) return;
			Vector added = new Vector();
			DefaultMutableTreeNode viewroot = (DefaultMutableTreeNode)viewTree.getModel().getRoot();
			for (int n=0;n<selected.length;n++){
				DefaultMutableTreeNode node = (DefaultMutableTreeNode)selected[n].getLastPathComponent();				
				if (node instanceof TableTreeNode){
					// The untouched default heading is dropped when a whole table is added to an
					// otherwise empty view.
					if (viewroot.getChildCount() == 1 && viewroot.getChildAt(0).getChildCount()==0){	//the root has only one dummy child
						viewModel.removeNodeFromParent((MutableTreeNode)viewroot.getChildAt(0));
					}
					String headingName_base = (String)((TableTreeNode)node).getUserObject();
					String headingName = headingName_base;
					int count = 0;
					// Makes the heading title unique, e.g. with "ORDERS" taken it becomes
					// "ORDERS_0", then "ORDERS_1".
					while (headingExists(headingName)){
						headingName = headingName_base+"_"+count++;
					}

					DefaultMutableTreeNode heading = new DefaultMutableTreeNode(headingName);					
					int index = viewroot.getChildCount();
					viewModel.insertNodeInto(heading, viewroot, index);					
					ColumnFieldWindow table = ((TableTreeNode)node).getWindow();					
					String[] columns = table.getColumns();
					for (int i=0;i<columns.length;i++){
						addColumnNode(columns[i], new TableTreeNode[]{(TableTreeNode)node}, heading);
					}//for		
					TreePath groupPath = new TreePath(new Object[]{heading.getParent(), heading});
					viewTree.expandPath(groupPath);		
					added.addElement(node);
				}else if (node.getParent() instanceof TableTreeNode){	
					// Skips a column whose table was already added in this pass, which only works
					// if the table came earlier in the selection order.
					if (!added.contains(node.getParent())){
						TreePath[] viewTreePath= viewTree.getSelectionPaths();
						if (viewTreePath!=null && viewTreePath.length==1){
							DefaultMutableTreeNode viewTreeNode = (DefaultMutableTreeNode)viewTreePath[0].getLastPathComponent();
							// A column goes into the selected heading when exactly one view node
							// is selected and it is a heading; otherwise it goes into the first
							// heading.
							if (viewTreeNode.getParent()==viewTree.getModel().getRoot()){
								addColumnNode(node.getUserObject(), new TableTreeNode[]{(TableTreeNode)node.getParent()}, viewTreeNode);
							}else{
								addColumnNode(node.getUserObject(), new TableTreeNode[]{(TableTreeNode)node.getParent()});
							}
						}else{
							addColumnNode(node.getUserObject(), new TableTreeNode[]{(TableTreeNode)node.getParent()});							
						}
					}
				}					
			}//for n
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}
	/**
	 * Appends to the first heading.
	 */
	private ColumnTreeNode addColumnNode(Object name, TableTreeNode[] parentTable){
		DefaultMutableTreeNode viewroot = (DefaultMutableTreeNode)((DefaultMutableTreeNode)viewTree.getModel().getRoot()).getFirstChild();
		return addColumnNode(name, parentTable, viewroot);
	}	

	/**
	 * Creates the node and makes its displayed alias unique across all headings: with "ID" taken
	 * it tries "ID_0", "ID_1" and so on. The node is inserted through the model, so the tree is
	 * told about it.
	 */
	private ColumnTreeNode addColumnNode(Object name, TableTreeNode[] parentTable, DefaultMutableTreeNode viewroot){	
		ColumnTreeNode columnnode = new ColumnTreeNode(name, parentTable);
		String alias = (String)name;
		if (alias==null) alias = "";
		int ct=0;
		while (aliasExists(alias)){
			alias = name+"_"+ct++;
		}
		columnnode.setUserObject(alias);
	
		int index = viewroot.getChildCount();
		((DefaultTreeModel)viewTree.getModel()).insertNodeInto(columnnode, viewroot, index);		
		return columnnode;
	}
	/**
	 * Only column nodes are removed; any selected headings are ignored. The buttons are then reset
	 * for an empty selection.
	 */
	private void doRemove(){
		try{
			TreePath[] selected = viewTree.getSelectionPaths();
			if (selected==null || selected.length==0) return;
			for (int i=0;i<selected.length;i++){
				Object node = selected[i].getLastPathComponent();
				if (node instanceof ColumnTreeNode){
					((DefaultTreeModel)viewTree.getModel()).removeNodeFromParent((ColumnTreeNode)node);
				}//remove

			 }
			viewTree.clearSelection();
			setButtonState(null);
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}
	/**
	 * Keeps asking until the user cancels, enters a blank name (which changes nothing) or gives a
	 * name that is not yet used. Columns are checked against all column aliases and headings
	 * against all heading titles.
	 */
	private void doRename(){
		try{
			TreePath[] selected = viewTree.getSelectionPaths();
			if (selected==null || selected.length==0) return;			
			Object node = selected[0].getLastPathComponent();

			String rootname = (String)((DefaultMutableTreeNode)((DefaultMutableTreeNode)node).getRoot()).getUserObject();			
			if ((node instanceof ColumnTreeNode || rootname.equals("View") )) {
				boolean OK = false;
				String tmp;
				boolean column = (node instanceof ColumnTreeNode);				
				JOptionPane optionPane = new JOptionPane (LanguageEncoder.getText("Enter New Name:")+" ", JOptionPane.QUESTION_MESSAGE,JOptionPane.OK_CANCEL_OPTION);				
				tmp = (String)((DefaultMutableTreeNode)node).getUserObject();
				optionPane.setInitialSelectionValue(tmp);
				while (!OK){				
					optionPane.setWantsInput(true);
					Dialog dialog = optionPane.createDialog(this, column?LanguageEncoder.getText("New Column Name"):LanguageEncoder.getText("New Heading Name"));
					dialog.setVisible(true);
					dialog.dispose();
					// Any outcome other than the OK option, including closing the window, ends the
					// rename.
					if (!(new Integer(JOptionPane.OK_OPTION)).equals(optionPane.getValue())) return;					
					tmp = (String)optionPane.getInputValue();
					if (tmp==null || tmp.trim().equals("")){
						OK = true;
					}else{
						boolean error = false;
						tmp = tmp.trim();
						if (column){ 
								if (aliasExists(tmp)){
									new JMessageDialog(this, LanguageEncoder.getText("Error"), LanguageEncoder.getText("Column name already exists:")+" "+tmp);
									error = true;
								}
						}else{
								if (headingExists(tmp)){
									new JMessageDialog(this, LanguageEncoder.getText("Error"), LanguageEncoder.getText("Heading name already exists:")+" "+tmp);
									error = true;
								}							
						}
		
						// reload on the node repaints it with its new label.
						if (!error){
							((DefaultMutableTreeNode)node).setUserObject(tmp);
							((DefaultTreeModel)viewTree.getModel()).reload((TreeNode)node);

							OK = true;
						}
					}
				}
			}//if (node instanceof ColumnTreeNode)
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}
	/**
	 * Gives a fresh formula builder the windows of every table in the table tree. A non-blank
	 * result becomes an expression column in the first heading, aliased "Expression", or
	 * "Expression_0", "Expression_1" when that is taken.
	 */
	private void doBuild(){

		Object root = tableTree.getModel().getRoot();

		int cnt = tableTree.getModel().getChildCount(root);

		Object[] tp = new Object[cnt];

		for (int i = 0; i < cnt; i++){

			tp[i] = tableTree.getModel().getChild(root, i);

		}//for
	

		Vector added = new Vector();
		Vector added1 = new Vector();
		if (tp!=null && tp.length!=0){
			for (int n=0;n<tp.length;n++){
				DefaultMutableTreeNode node = (DefaultMutableTreeNode)tp[n];		
				try{
					// Children of the table root are table nodes, so the column branch only covers
					// other kinds of child. A window that fails to load is printed and skipped.
					if (node instanceof TableTreeNode) {
						added.addElement(node);
						added1.addElement(((TableTreeNode)node).getWindow());
					}
					else if (node.getParent() instanceof TableTreeNode) {
						if(!added.contains((node.getParent()))){
							added.addElement(node.getParent());
							added1.addElement(((TableTreeNode)node.getParent()).getWindow());
						}
					}
				}catch (Exception ex){
					ex.printStackTrace();
				}
			}
		}

		TableTreeNode[] selectedTables = (TableTreeNode[])added.toArray(new TableTreeNode[0]);
		ColumnFieldWindow[] selectedWindows = (ColumnFieldWindow[])added1.toArray(new ColumnFieldWindow[0]);
		
		FormulaBuilderDialog builder = new FormulaBuilderDialog(this, databaseInfo, "", selectedWindows);
		builder.setVisible(true);
		String formula = null;
		if (builder.isModified()){
			formula  = builder.getFormula();
		}
		
		if (formula!=null && !formula.trim().equals("")){	
			String alias = "Expression";
			ColumnTreeNode columnNode = addColumnNode(formula, selectedTables);
			columnNode.setExpression(formula);
			int ct=0;
			while (aliasExists(alias)){
				alias = "Expression"+"_"+ct++;
			}
			// The alias first derived from the formula text in addColumnNode is replaced here by
			// the Expression name.
			columnNode.setUserObject(alias);
		}
	}
	private void doRebuild(){
		TreePath[] selected = viewTree.getSelectionPaths();
		if (selected==null || selected.length==0) return;		
		Object n = selected[0].getLastPathComponent();
		ColumnTreeNode node = null;
	
		if (n instanceof ColumnTreeNode) node = (ColumnTreeNode)n;	
		else return;

		Vector added1 = new Vector();
		TableTreeNode[] parents = node.getTableTreeNodes();
		for (int c=0;c<parents.length;c++){
			try{
				added1.addElement(parents[c].getWindow());
			}catch (Exception e){}
		}
		ColumnFieldWindow[] selectedWindows = (ColumnFieldWindow[])added1.toArray(new ColumnFieldWindow[0]);
			
		FormulaBuilderDialog builder = new FormulaBuilderDialog(this, databaseInfo, node.getColumnName(), selectedWindows);
		builder.setVisible(true);
		String formula = null;
		if (builder.isModified()){
			formula  = builder.getFormula();
			node.setExpression(formula);
		}
	}	
	/**
	 * Where the new heading goes depends on the selection. With a column selected, it goes right
	 * after that column's heading and takes the selected column and every column after it. With a
	 * heading other than the first selected, it goes just before it. Otherwise it is appended.
	 */
	private void doAddHeading(){
		try{
			// With no selection, the first row, the first heading, is selected, which leads to the
			// append case.
			if (viewTree.getSelectionCount()<=0) viewTree.setSelectionRow(0);
			String tmp = JOptionPane.showInputDialog(this, LanguageEncoder.getText("Enter Group Name:"),LanguageEncoder.getText("New Group Name"), JOptionPane.QUESTION_MESSAGE);
			if (tmp==null || tmp.trim().equals("")) return;
			tmp = tmp.trim();
			DefaultMutableTreeNode[] headings = getHeadings();
			for (int i=0;i<headings.length;i++){
				if (tmp.equals(headings[i].getUserObject())){
					new JMessageDialog(this, LanguageEncoder.getText("Error"), LanguageEncoder.getText("Group name already exists:")+" "+tmp);
					return;
				}
			}
			DefaultMutableTreeNode heading = new DefaultMutableTreeNode(tmp);
			int parentIndex = getHeadings().length;
			if (viewTree.getSelectionCount()>0){
				DefaultMutableTreeNode parent;
				Object firstNode = viewTree.getSelectionPath().getLastPathComponent();
				if (firstNode instanceof ColumnTreeNode){
					parent = (DefaultMutableTreeNode)((DefaultMutableTreeNode)firstNode).getParent();
					parentIndex = ((DefaultMutableTreeNode)parent.getParent()).getIndex(parent) + 1;
					//move the column nodes to the new parent node
					int childIndex = parent.getIndex((ColumnTreeNode)firstNode);
					// Walks from the last child and inserts each at position 0, so the moved
					// columns keep their order. For example, a heading with a,b,c,d and c selected
					// gives a new heading with c,d. DefaultMutableTreeNode.insert detaches each
					// child from its old parent.
					for (int i=parent.getChildCount()-1;i>=childIndex; i--){
						heading.insert((DefaultMutableTreeNode)parent.getChildAt(i),0);
					}//for
				} else if (firstNode instanceof DefaultMutableTreeNode && ((DefaultMutableTreeNode)firstNode).getLevel()!=0 && !firstNode.equals(((DefaultMutableTreeNode)viewTree.getModel().getRoot()).getFirstChild())){
					parent = (DefaultMutableTreeNode)firstNode;
					parentIndex = ((DefaultMutableTreeNode)parent.getParent()).getIndex(parent);
				}
			}
			DefaultMutableTreeNode viewroot = (DefaultMutableTreeNode)viewTree.getModel().getRoot();
			((DefaultTreeModel)viewTree.getModel()).insertNodeInto(heading, viewroot, parentIndex);		
			//expand the new heading
			TreePath groupPath = new TreePath(new Object[]{heading.getParent(), heading});
			viewTree.expandPath(groupPath);
			// After an addition there are at least two headings, so one is removable.
			removeHeadingButton.setEnabled(true);
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}
	/**
	 * Moves the selected columns under a heading chosen from a list of heading nodes (shown by
	 * title), appending them after its current children.
	 */
	private void doGroupFields(){
		DefaultMutableTreeNode[] headings = getHeadings();
		DefaultMutableTreeNode tmp = (DefaultMutableTreeNode)JOptionPane.showInputDialog(this, LanguageEncoder.getText("Group selected fields under:")+" "
,LanguageEncoder.getText("Group Fields"), JOptionPane.QUESTION_MESSAGE, null,headings, headings[0]);
				if (tmp!=null){
						TreePath[] paths = viewTree.getSelectionPaths();
						if (paths!=null){
								for (int i=0;i<paths.length;i++){
										DefaultMutableTreeNode leaf = (DefaultMutableTreeNode)paths[i].getLastPathComponent();
										if (leaf instanceof ColumnTreeNode){
												// Columns already under the chosen heading stay in
												// place.
												if (leaf.getParent()!=tmp){
														((DefaultTreeModel)viewTree.getModel()).removeNodeFromParent(leaf);
														tmp.add(leaf);											
												}
										}
								}
								TreePath groupPath = new TreePath(new Object[]{tmp.getParent(), tmp});
								DefaultMutableTreeNode node = (DefaultMutableTreeNode)groupPath.getLastPathComponent();											
								((DefaultTreeModel)viewTree.getModel()).reload(node);
								viewTree.expandPath(groupPath);
						}
				}
	}
	/**
	 * Moves the selected heading's columns to the end of the previous heading, then deletes the
	 * heading.
	 */
	private void doRemoveHeading(){
		DefaultMutableTreeNode[] headings = getHeadings();
		if (headings.length<2) return;
		if (viewTree.getSelectionCount()==1){
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)viewTree.getSelectionPath().getLastPathComponent();
			DefaultMutableTreeNode sibling = node.getPreviousSibling();
			if (node.getLevel()==1 && !(node instanceof ColumnTreeNode) && sibling!=null ){
				int viewSize = sibling.getChildCount();
				// Going backwards and always inserting at the sibling's original child count keeps
				// the order. For example, a sibling with 2 children and a node with x,y: y goes in
				// at 2, then x at 2, giving ..., x, y.
				for (int i=node.getChildCount()-1;i>=0;i--){
					DefaultMutableTreeNode child = (DefaultMutableTreeNode)node.getChildAt(i);
					if (child instanceof ColumnTreeNode){
						child.removeFromParent();
						sibling.insert(child, viewSize);
					}
				}//for
				node.removeFromParent();
				((DefaultTreeModel)viewTree.getModel()).reload();
    	        expandAll(viewTree);
				// headings holds the count from before removal, so two means only one heading is
				// left.
				if (headings.length<=2) removeHeadingButton.setEnabled(false);
			}//if
		}
	}
	/**
	 * Move selected column per moveWhere.  -1=up, 0=no move, +1=down
	 */
	private void doMove(int moveWhere) {
		// Moves stop unless every selected node shares one parent and the step is -1, 0 or 1.
		if (!isUpEnabled() || Math.abs(moveWhere) > 1) return;
        try {
            DefaultTreeModel viewModel = (DefaultTreeModel) viewTree.getModel();
            TreePath[] paths = viewTree.getSelectionPaths();
            if (paths.length == 0) return;
            // Sorted by position, so the moves can run from the end (down) or from the start (up).
            Vector<DefaultMutableTreeNode> tempNodes = getSortedNodesFromPaths(paths);
            DefaultMutableTreeNode parent = (DefaultMutableTreeNode) tempNodes.get(0).getParent();
			int count = 0;
            DefaultMutableTreeNode movedNode;
            int i;
			// count tracks nodes already stuck at the bottom so that they are not passed. With
			// children a,b,c,d and b,d selected, d stays (count 1) and b moves to index 2, giving
			// a,c,b,d. With c,d selected, neither moves.
			if (moveWhere > 0) {
	            for (int j = tempNodes.size() - 1; j >= 0; j--) {
	                movedNode = tempNodes.get(j);
	                i = parent.getIndex(movedNode);
					if (i != -1 && i < parent.getChildCount() - 1 - count) {
		                viewModel.removeNodeFromParent(movedNode);
		                viewModel.insertNodeInto(movedNode, parent, i + moveWhere);
					} else count++;
	            }//for
			} else { // moveWhere < 0
	            // Mirror image of the down case: nodes already packed at the top (index not above
	            // count) stay put.
	            for (int j = 0; j < tempNodes.size(); j++) {
	                movedNode = tempNodes.get(j);
	                i = parent.getIndex(movedNode);
					if (i != -1 && i > count) {
		                viewModel.removeNodeFromParent(movedNode);
		                viewModel.insertNodeInto(movedNode, parent, i + moveWhere);
					} else count++;
	            }//for j
			}
            // Removing nodes through the model clears their selection. The same node objects are
            // still in the tree, so the old paths restore it.
            viewTree.setSelectionPaths(paths);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
	}
	
	/**
	 * Takes the parent from the second-to-last component of the first path and assumes every path
	 * shares it, as isUpEnabled checks.
	 */
	private Vector<DefaultMutableTreeNode> getSortedNodesFromPaths(TreePath[] paths) {
		int[] indexes = new int[paths.length];
		DefaultMutableTreeNode parent = (DefaultMutableTreeNode) paths[0].getPathComponent(paths[0].getPathCount() - 2);
		for (int i = 0; i < paths.length; i++) {
			indexes[i] = parent.getIndex((DefaultMutableTreeNode) paths[i].getLastPathComponent());
		}//for i
		Arrays.sort(indexes);
		Vector<DefaultMutableTreeNode> tempNodes = new Vector<DefaultMutableTreeNode>();
		for (int i : indexes) {
			tempNodes.add((DefaultMutableTreeNode) parent.getChildAt(i));
		}
		return tempNodes;
	}	
	/**
	 * Reopens table selection. On acceptance it rebuilds the table tree and drops view columns
	 * whose tables are no longer chosen. On cancel it restores the join list snapshot taken at the
	 * start.
	 */
	private void doChooseTable(){
		try{
			Vector old_joinProperties = new Vector();
			for (int i=0;i<joinProperties.size();i++){
				old_joinProperties.addElement(joinProperties.elementAt(i));
			}
			if (tableSelectionDialog == null) tableSelectionDialog = new DataViewTableSelectionDialog(this, doAutoJoin);
			tableSelectionDialog.setModified(false);
			tableSelectionDialog.setVisible(true);
			if (tableSelectionDialog.isModified()){
				Vector windows = new Vector();
				((DefaultMutableTreeNode)tableTree.getModel().getRoot()).removeAllChildren();
				TableTreeNode[] tables = tableSelectionDialog.getTables();
				for (int i=0;i<tables.length;i++){
					addTable(tables[i]);
					windows.addElement(tables[i]);
				}
				((DefaultTreeModel)tableTree.getModel()).reload();
				// Drops each column that has a table not found, via Vector.contains, among the
				// chosen nodes, and points its remaining table references at the matching chosen
				// node.
				ColumnTreeNode[] old_columns = getColumnNodes();
				for (int i=0;i<old_columns.length;i++){
					TableTreeNode[] dependents = old_columns[i].getTableTreeNodes();
					for (int j=0;j<dependents.length;j++){
						if (!windows.contains(dependents[j])){
							old_columns[i].removeFromParent();
							// Setting j past the end leaves the inner loop after the column is
							// removed.
							j = dependents.length;
						}else{
							dependents[j] = (TableTreeNode)windows.elementAt(windows.indexOf(dependents[j]));
						}
					}//for
				}//column for
				((DefaultTreeModel)viewTree.getModel()).reload();
				if (formulaDialog!=null) formulaDialog.updateTables(getColumnFieldWindows());
			}else{		
				// On cancel the selection dialog is dropped, so the next call builds a fresh one.
				tableSelectionDialog = null;
				joinProperties.removeAllElements();
				for (int i=0;i<old_joinProperties.size();i++){
					joinProperties.addElement(old_joinProperties.elementAt(i));
				}
			}
		}catch (Exception ex){
			ex.printStackTrace();
			new JMessageDialog(this, LanguageEncoder.getText("Error"), LanguageEncoder.getText("Failed to open table selection window.\n")+ ex.toString());
		}
	}			
	/**
	 * Compares toString of each column's user object (its displayed alias) across every heading.
	 */
	private boolean aliasExists(String alias){
		DefaultMutableTreeNode root = (DefaultMutableTreeNode)viewTree.getModel().getRoot();

		for (int j=0;j<root.getChildCount();j++){
			DefaultMutableTreeNode header = (DefaultMutableTreeNode)root.getChildAt(j);
			for (int i=0;i<header.getChildCount();i++){
				DefaultMutableTreeNode column = (DefaultMutableTreeNode)header.getChildAt(i);			
				if (column.getUserObject()!=null && column.getUserObject().toString().equals(alias)) return true;
			}//for i
		}//for j
		return false;	
	}
	private boolean headingExists(String heading){
		DefaultMutableTreeNode[] existing = getHeadings();
		for (int i=0;i<existing.length;i++){
			if (existing[i].getUserObject().equals(heading)){
				return true;
			}
		}//for
		return false;
	}
	/**
	 * Each row holds the displayed alias, the column name, and either the first table's alias or
	 * null for an expression. If the first parent is null, the heading text is used in its place.
	 */
	private String[][] getColumns(){
		ColumnTreeNode[] nodes =  getColumnNodes();
		String[][] columns = new String[nodes.length][3];
		for (int j=0;j<nodes.length;j++){
		
			columns[j][0] = (String)(((DefaultMutableTreeNode)(nodes[j])).getUserObject());
			columns[j][1] = nodes[j].getColumnName();
			if (nodes[j].isExpression()){
					columns[j][2] = null;
			}else{
				TableTreeNode[] parents = nodes[j].getTableTreeNodes();
				if (parents[0] == null) columns[j][2] = nodes[j].getParent().toString();
				else columns[j][2] = parents[0].getAlias();
			}
		}//column for
		return columns;
	}	
	/**
	 * Counts the columns under all headings first so that the array can be sized, then fills it in
	 * tree order.
	 */
	private ColumnTreeNode[] getColumnNodes(){
		int count = 0;
		DefaultMutableTreeNode root = (DefaultMutableTreeNode)viewTree.getModel().getRoot();
		for (int i=0;i<root.getChildCount();i++){
			count +=((DefaultMutableTreeNode)(root.getChildAt(i))).getChildCount();
		}	
		ColumnTreeNode[] columns = new ColumnTreeNode[count];
		count = 0;
		for (int j=0;j<root.getChildCount();j++){
			DefaultMutableTreeNode header = (DefaultMutableTreeNode)root.getChildAt(j);
			for (int i=0;i<header.getChildCount();i++){
				columns[count] = (ColumnTreeNode)header.getChildAt(i);			
				count++;
			}//for i
		}
		return columns;
	}
	/**
	 * Tables whose getWindow throws are left out, so the result can be shorter than getTables.
	 */
	public ColumnFieldWindow[] getColumnFieldWindows(){
		TableTreeNode[] tables  = getTables();
		Vector windows = new Vector();
		for (int i=0;i<tables.length;i++){
			try{
				ColumnFieldWindow w = tables[i].getWindow();
				windows.addElement(w);
			}catch (Exception e){}
		}
		return (ColumnFieldWindow[])windows.toArray(new ColumnFieldWindow[0]);
	}
	/**
	 * One row per join, taken from JoinLine.getValues in list order.
	 */
	public String[][] getJoinProperties(){
		String[][] jp = new String[joinProperties.size()][5];
		for (int i=0;i<joinProperties.size();i++){
			JoinLine join = (JoinLine)joinProperties.elementAt(i);
			jp[i] = join.getValues();
		}//for
		return jp;	
	}
	/**
	 * Builds a 10-row grid with one column per view column and the alias as header. Row 0 holds
	 * the table alias or "Expression", row 1 the column name and row 4 TRUE; every other row
	 * starts null.
	 */
	public JTable getQBETable(){
		String[][] cols = getColumns(); 
		JTable t = new JTable(10, cols.length);
		Object[][] data = new Object[10][cols.length];
		String[] header = new String[cols.length];
		for (int j=0;j<cols.length;j++){
			header[j] = cols[j][0];
			data[1][j] = cols[j][1];  // Column Name;
			if (cols[j][2] == null){  // Expression formula
				data[0][j] = "Expression";
			}else{
				data[0][j] = cols[j][2];
			} // TableName;
			data[4][j] = Boolean.TRUE; //Show
			data[2][j] = null;  // or;
			data[3][j] = null; // and;
			data[5][j] = null;  //sort;
			data[6][j] = null;	// [row7];
			data[7][j] = null;	// [row8];
			data[8][j] = null;	// [row9];
			data[9][j] = null;	// [row10];
		}	//for cols
		((DefaultTableModel)t.getModel()).setDataVector(data, header);
		return t;
	}

	/**
	 * With no node given, it uses the last selected view node, and only if that is a column.
	 */
	private void doDescription(ColumnTreeNode cNode){
		if (cNode == null){
			TreePath[] selected = viewTree.getSelectionPaths();
			if (selected==null || selected.length==0) return;			
			Object node = selected[selected.length-1].getLastPathComponent();
			if (node instanceof ColumnTreeNode){
				cNode = (ColumnTreeNode)node;
			}else{
				return;
			}
		}//if (cNode == null)
		ColumnDescriptionDialog dDialog = new ColumnDescriptionDialog(this, cNode.getAlias(), cNode.getDescription(), true);
		dDialog.setVisible(true);
		if (dDialog.isModified()){
			cNode.setDescription(dDialog.getDescription());
		}//if (dDialog.isModified())
	}
	/**
	 * OK writes the trimmed, 50-character name back into the field, then rejects a blank name, a
	 * name already used by a sibling, or a view without columns. If getColumns throws, the dialog
	 * closes without setting modified.
	 */
	public void actionPerformed(ActionEvent e){
		if (e.getSource()==cancelButton){			
			// Dropping the selection dialog on cancel means it is never reused after the dialog
			// closes.
			tableSelectionDialog = null;
			setVisible(false);
			dispose();
		}else if (e.getSource()==addButton){
			doAdd();
		}else if (e.getSource()==removeButton){
			doRemove();
		}else if (e.getSource()==renameButton){
			doRename();
		}else if (e.getSource()==chooseTableButton){
			doChooseTable();
		}else if (e.getSource()==buildButton){
			doBuild();
		}else if (e.getSource()==addHeadingButton){
			doAddHeading();
		}else if (e.getSource()==removeHeadingButton){
			doRemoveHeading();
		}else if (e.getSource()==groupButton){
			doGroupFields();
		}else if (e.getSource()==descripButton){
			doDescription(null);
		}else if (e.getSource()==upButton){
			doMove(-1);
		}else if (e.getSource()==downButton){
			doMove(1);
		}else if (e.getSource()==okButton){
			nameField.setText(getName());
			String name  = nameField.getText();
			if (name==null || name.trim().equals("")){
				new JMessageDialog(this, LanguageEncoder.getText("Error"), LanguageEncoder.getText("Please enter a name for this data view."));
				return;
			}
			if (siblings != null && siblings.length != 0){
				for (int i=0;i<siblings.length;i++){
					if (name.trim().equals(siblings[i].getUserObject().toString().trim())){
					
						new JMessageDialog(this, LanguageEncoder.getText("Error"), LanguageEncoder.getText("A data view named '")+name.trim()+LanguageEncoder.getText("' already exists. Please choose another name."));
						return;
					}
				}
			}
			try{
				String[][] columns = getColumns();
				if (columns.length <= 0){
					new JMessageDialog(this, LanguageEncoder.getText("Error"), LanguageEncoder.getText("Please add one or more columns to this data view."));
					return;
				}
			}catch (Exception ex){
				ex.printStackTrace();
				String excep = "";
				try{
					excep = QbUtil.replace(ex.toString(), "Exception: ", "Excepion:\n");
					excep = "\n"+excep;
				}catch (Exception e1){}
				new JMessageDialog(this, LanguageEncoder.getText("Error"), LanguageEncoder.getText("An unexpected error has occured.\nThis data view cannot be saved, and it will be closed immediately.")+excep);
				setVisible(false);
				dispose();
				return;
			}
			
			setVisible(false);	
			dispose();
			modified = true;
		}
	}
	/**
	 * Row paths are captured before any expansion because expanding shifts the row numbers. Only
	 * the rows present at the start are expanded, which covers every heading, since headings are
	 * the visible top level.
	 */
	private void expandAll(JTree tree){
        int rowCt = tree.getRowCount();
        TreePath[] path = new TreePath[rowCt];
        for (int i = 0;i < rowCt;i++){
            path[i] = tree.getPathForRow(i);
        }
        for (int i = 0;i < rowCt;i++){
            tree.expandPath(path[i]);
        }
    }	
	/**
	 * Returns the root's children, which are the headings, in display order.
	 */
	private DefaultMutableTreeNode[] getHeadings(){
		DefaultMutableTreeNode root = (DefaultMutableTreeNode)viewTree.getModel().getRoot();
		DefaultMutableTreeNode[] ret = new DefaultMutableTreeNode[root.getChildCount()];
		for (int i=0;i<root.getChildCount();i++){
			ret[i] = (DefaultMutableTreeNode)root.getChildAt(i);
		}
		return ret;
	}
	/**
	 * Every child of the table root must be a TableTreeNode, or the cast fails.
	 */
	public TableTreeNode[] getTables(){
		DefaultMutableTreeNode tableroot = (DefaultMutableTreeNode)tableTree.getModel().getRoot();
		TableTreeNode[] ret = new TableTreeNode[tableroot.getChildCount()];			
		for (int i=0;i<ret.length;i++){
			ret[i] = (TableTreeNode)(tableroot.getChildAt(i));				 			
		}
		return ret;
	}
	//used for load from file, to add tables to the tableTree.
	private void addTable(String tablename, String alias){
		for (int i=0;i<allTables.length;i++){
			if (allTables[i].getTableName().equalsIgnoreCase(tablename)){
			    try{
					allTables[i].generateColumns(); // load the columns before the table is copied into the tree
				}catch(Exception e){}				
				TableTreeNode tnode = new TableTreeNode(allTables[i]);
				tnode.setAlias(alias);
				((DefaultMutableTreeNode)tableTree.getModel().getRoot()).add(tnode);					
			}
		}//for
	}
	/**
	 * Adds a copy, so the given node itself is never placed in the tree.
	 */
	private void addTable(TableTreeNode node){
		((DefaultMutableTreeNode)tableTree.getModel().getRoot()).add( new TableTreeNode(node));
	}
	/**
	 * The returned tree shares this dialog's model, so changes made through either tree show in
	 * both.
	 */
	public JTree getViewTree(){
		return new JTree(viewTree.getModel());
	}
	/**
	 * Returns the array itself, not a copy.
	 */
	TableTreeNode[] getAllTables(){
		return allTables;
	}
	/**
	 * A double press on a column in the table tree adds it, and a double press on a view column
	 * opens its description.
	 */
	public void mousePressed(MouseEvent e){
		if (e.getSource()==tableTree){
			TreePath selPath = tableTree.getPathForLocation(e.getX(), e.getY()); 
			if (selPath!=null){
				DefaultMutableTreeNode node = (DefaultMutableTreeNode)selPath.getLastPathComponent();
				String rootname = (String)((DefaultMutableTreeNode)node.getRoot()).getUserObject();			
				if (!(node instanceof TableTreeNode) && rootname.equals("Tables") && e.getClickCount()==2){
					doAdd();
				}
			}
		}else if (e.getSource()==viewTree){
			TreePath selPath = viewTree.getPathForLocation(e.getX(), e.getY()); 
			if (selPath!=null){
				DefaultMutableTreeNode node = (DefaultMutableTreeNode)selPath.getLastPathComponent();
				if (node instanceof ColumnTreeNode && e.getClickCount()==2){
					doDescription((ColumnTreeNode)node);
				}
			}
		}
	}
	public void mouseClicked(MouseEvent e){
	}
	public void mouseEntered(MouseEvent e){}
	public void mouseExited(MouseEvent e){}
	public void mouseReleased(MouseEvent e){}		
	// Shows the source column or the expression of a view column as its tooltip.
	private class InternalCellRenderer extends DefaultTreeCellRenderer
	{

		public InternalCellRenderer()
		{   

		}
		/**
		 * For an expression the tooltip shows the node's displayed label; for a plain column it
		 * shows the first table's alias, a dot and the column name. Any other node gets no
		 * tooltip.
		 */
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus)
			{
				super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
				if (value instanceof ColumnTreeNode) {
					try{
						ColumnTreeNode columnNode = ((ColumnTreeNode)value);
						if (columnNode.isExpression()){
							setToolTipText(columnNode.getUserObject().toString());
						}else{
							TableTreeNode[] tables = columnNode.getTableTreeNodes();
							setToolTipText(tables[0].getAlias()+"."+columnNode.getColumnName());
						}
					}catch (Exception e){} 
				}else{
					setToolTipText(null);
				}
				return this;
	        }//getTreeCellRendererComponent
	}//class
	Vector getJoinsVector(){
		return joinProperties;
	}
	
	/**
	 * Returns an empty string when no formula dialog exists.
	 */
	String getFormula(){
		String formula = "";
		if (formulaDialog!=null)  formula = formulaDialog.getUnformattedFormula();
		return formula;
	}
	int getTableNameFormat(){
		return tableNameFormat;
	}
	
	/**
	 * Only 1 and 2 are kept; any other value means 0. When the format changes, the table names are
	 * fetched again in the new format, existing master nodes are renamed in place when one name
	 * ends with the other, and names left unmatched get new nodes.
	 */
	void setTableNameFormat(int format) throws Exception{
		int newformat = 0;
		if (format == 1 || format == 2){
			newformat = format;
		}
		if (newformat != tableNameFormat ){
			Vector tablelist = databaseInfo.getTableList(new String[]{ "TABLE", "VIEW", "MATERIALIZED QUERY TABLE", "SYNONYM", "ALIAS"}, newformat);			

			if (allTables!=null ){
					Vector  existing = new Vector();
					for (int i=0;i<allTables.length;i++){
						existing.addElement(allTables[i]);
					}
					Vector newTables = new Vector();
					for (int i=0;i<tablelist.size();i++){
						if (tablelist.elementAt(i) != null){
							int j=0;
							for (j=0;j<existing.size();j++){
								TableTreeNode treenode = (TableTreeNode)existing.elementAt(j);
								if (treenode != null && treenode.getTableName()!=null){
									String parent = "";
									String child = "c";
									if (newformat>tableNameFormat){
										parent = tablelist.elementAt(i).toString();
										child = treenode.getTableName();
									}else{
										parent = treenode.getTableName();
										child = tablelist.elementAt(i).toString();					
									}
									// A match sets both the name and the alias to the new name.
									// For example, "ORDERS" becomes "S.ORDERS" when the new format
									// is the higher one.
									if (parent.endsWith(child)){
										treenode.setTableName(tablelist.elementAt(i).toString());
										treenode.setAlias(tablelist.elementAt(i).toString());
										newTables.addElement(treenode);
										existing.removeElementAt(j);
										// Setting j to the reduced size plus one exits the loop
										// and makes the j==existing.size() test below false, so no
										// extra node is created.
										j=existing.size()+1;
									}
								}//if (treenode != null && treenode.getTableName()!=null)
							}//for
							if (j==existing.size()) newTables.addElement(new TableTreeNode(databaseInfo, (String)tablelist.elementAt(i)));
						}//if not null
					}//for
					// The array is reallocated only when the count changes; otherwise it is
					// refilled in place.
					if (newTables.size()!=allTables.length) allTables = new TableTreeNode[newTables.size()];
					for (int i=0;i<allTables.length;i++){
							allTables[i] = (TableTreeNode)newTables.elementAt(i);
					}					
					if (tableTree!=null) ((DefaultTreeModel)tableTree.getModel()).reload();
			}else{
				allTables = new TableTreeNode[tablelist.size()];
				TableTreeNode node;		
				for ( int i = 0; i < tablelist.size(); i++ ){
					node = new TableTreeNode(databaseInfo, (String)tablelist.elementAt(i));
					allTables[i] = node;
				}
			}
			tableNameFormat = newformat;
		}		
	}
	/**
	 * Ignores a join whose indexes fall outside 1..column count of their windows. If another join
	 * links the same two columns in either direction, that entry is overwritten with the new sides
	 * and join type; otherwise the new join is appended. For example, existing A.2–B.3 with a new
	 * B.3–A.2 rewrites the existing one as B.3–A.2.
	 */
	public static void addJoin(Vector existing, JoinLine newJoin){
		if (existing==null) return;
		if (newJoin.index1 < 1 || newJoin.index1 > newJoin.list1.getColumns().length ) return;
		if (newJoin.index2 < 1 || newJoin.index2 > newJoin.list2.getColumns().length ) return;
		
		for (int i=0;i<existing.size();i++){
			// Skips entries that are not JoinLine objects.
			if (!(existing.elementAt(i) instanceof JoinLine)) continue;
			JoinLine old = (JoinLine)existing.elementAt(i);
			if (!((old.list1==newJoin.list1) && (old.list2==newJoin.list2) && (old.index1==newJoin.index1) && (old.index2==newJoin.index2))){
				if (!((old.list1==newJoin.list2) && (old.list2==newJoin.list1) && (old.index1==newJoin.index2) && (old.index2==newJoin.index1))){
					continue;
				}
			}
				old.list1 = newJoin.list1;
				old.list2 = newJoin.list2;
				old.index1 = newJoin.index1;
				old.index2 = newJoin.index2;
				old.property = newJoin.property;			
			return;
		}		
		existing.addElement(newJoin);		
	}
	
	public void setSiblingNodes(DataViewNode[] siblingNodes){
		siblings = siblingNodes;
	}		
	public DataViewNode[] getSiblingNodes(){
		return siblings;
	}
	/**
	 * A 16x15 filled triangle pointing up or down, black when its button is enabled and gray
	 * otherwise.
	 */
	private class ArrowIcon implements Icon{
		private boolean up;
		public ArrowIcon(boolean isUp){
			up = isUp;
		}
		public int getIconHeight(){return 15;}
		public int getIconWidth(){return 16;}
		public void paintIcon(Component c, Graphics g, int x, int y){
		if (c.isEnabled())  g.setColor(Color.black); else g.setColor(Color.gray);
			if (up){
				g.fillPolygon(new int[]{x+2, x+14, x+8}, new int[]{y+14, y+14, y+2}, 3);
			}else{
				g.fillPolygon(new int[]{x+2, x+14, x+8}, new int[]{y+2, y+2, y+13}, 3);
			}
		}
	}
/**
	 *	Replace column name references in columns and expressions
	 */
	public void replaceColumnNames(String[] oldColNames, String[] newColNames){
		try{
			DefaultMutableTreeNode viewroot = (DefaultMutableTreeNode)viewTree.getModel().getRoot();
			for (int i=0; i<viewroot.getChildCount(); i++){
				TreeNode tableTreeNode = viewroot.getChildAt(i);
				for (int j=0; j<tableTreeNode.getChildCount(); j++){
					ColumnTreeNode columnTreeNode = (ColumnTreeNode)tableTreeNode.getChildAt(j);
					String columnName = columnTreeNode.getColumnName();
					for (int k=0; k<oldColNames.length; k++){
						if (oldColNames[k].indexOf('.') < 0){
							// Not qualified by table name
							if (columnName.equals(oldColNames[k])){
								columnTreeNode.setColumnName(newColNames[k]);
							}else if (columnTreeNode.isExpression() && columnName.indexOf(oldColNames[k]) >= 0){
								// May be expression containing column name
								columnTreeNode.setColumnName(QbUtil.replace(columnName, oldColNames[k], newColNames[k]));
							}
						}else{  //old column name qualified by table name
							if (oldColNames[k].equals(columnTreeNode.getTableTreeNodes()[0].getTableName()+"."+columnTreeNode.getColumnName())){
								columnTreeNode.setColumnName(newColNames[k].substring(newColNames[k].indexOf('.')+1));
							}else if (columnTreeNode.isExpression() && columnName.indexOf(oldColNames[k]) >= 0){
								columnTreeNode.setColumnName(QbUtil.replace(columnName, oldColNames[k], newColNames[k]));
							}
						}
					}//k
				}//j
			}//i
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Rename the aliases of the view columns
	 */
	public void replaceViewColumnNames(String[] oldAlias, String[] newAlias){
		try{
			DefaultMutableTreeNode viewroot = (DefaultMutableTreeNode)viewTree.getModel().getRoot();
			for (int i=0; i<viewroot.getChildCount(); i++){
				DefaultMutableTreeNode tableTreeNode = (DefaultMutableTreeNode)viewroot.getChildAt(i);
				for (int j=0; j<tableTreeNode.getChildCount(); j++){
					ColumnTreeNode columnTreeNode = (ColumnTreeNode)tableTreeNode.getChildAt(j);
					String columnAlias = columnTreeNode.getAlias();
					for (int k=0; k<oldAlias.length; k++){
						if (oldAlias[k].indexOf('.') < 0){
							if (columnAlias.equals(oldAlias[k])) columnTreeNode.setAlias(newAlias[k]);						
						} else {
							if (oldAlias[k].equals(tableTreeNode.getUserObject()+"."+columnTreeNode.getAlias())) columnTreeNode.setAlias(newAlias[k].substring(newAlias[k].indexOf('.')+1));		
						}
					}//k
				}//j
			}//i
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
}
