/*
 * Implements a modal Swing dialog for editing a query formula. The user types text or inserts
 * operator buttons, table columns and database functions picked from a helper tree. Each
 * constructor first builds the tree with buildTree, then init lays out the text area, helper panel
 * and toolbar, then setPosition sizes the window. OK stores the text in formula, optionally
 * reformatted through QueryBuilder.formatCondition, and sets isModified. Callers read isModified
 * and getFormula after the dialog closes. Browse Data Field queries the database in databaseInfo
 * and lists values of the selected column.
 */
package sellerio.querybuilder.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import sellerio.common.client.ReadDatabase;
import sellerio.common.swing.UndoTextArea;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.QbUtil;
import sellerio.querybuilder.query.DatabaseInfo;
import sellerio.querybuilder.query.QueryBuilder;

public class FormulaBuilderDialog extends JDialog implements ActionListener
{    
	JButton okButton ;
	JButton cancelButton;
	JButton insertButton;
	JButton browseDataButton;
	JCheckBox autoCorrect = null;
	UndoTextArea formulaText;
	/**
	 * Holds the text passed in, and after a successful OK the accepted text; typing in formulaText
	 * does not update it.
	 */
	String formula;
	/**
	 * Set to true only by a successful OK, so it stays false after Cancel or a failed
	 * auto-correct.
	 */
	boolean isModified = false;
	private DatabaseInfo databaseInfo = null;
	private Component parent = null;
	private JTree tree = null;
	private JPanel mainPanel;
	JList timeDateList;
	JList numericList;
	JList stringList;
	JSplitPane splitPane;
	/**
	 * True only when built from a tree root; it makes getSelectedText produce the {folder.alias}
	 * form instead of a database expression.
	 */
	private boolean fromDataViewCondition = false;
	/**
	 * When null, the PARAMETER button asks for a free-form name; otherwise it opens
	 * CustomParameterDialog with these names.
	 */
	private String [] defaultParamNames = null;
	
		/**
		 * Owner is designView.queryMain, the tree lists all of the design view's windows, and the
		 * PARAMETER button is shown.
		 */
		public FormulaBuilderDialog(DesignView designView,
				String formula) {
			super(designView.queryMain,LanguageEncoder.getText("Formula Builder..."),true);
			this.databaseInfo = designView.queryMain.databaseInfo;
			this.parent = designView;
			this.formula=formula;
			// buildTree must run before init, because getHelperPanel reuses the existing tree's
			// root and appends the function folders to it.
			buildTree(designView.getAllWindows());
			init(true);
			setPosition();
		}

		/**
		 * Same as the design-view constructor, but with the given windows and without the
		 * PARAMETER button.
		 */
		public FormulaBuilderDialog(JDialog dview, DatabaseInfo dbinfo,
				String formula,ColumnFieldWindow[] wins) {
			super(dview,LanguageEncoder.getText("Formula Builder..."),true);
			this.parent = dview;
			this.databaseInfo=dbinfo;
			this.formula=formula;
			buildTree(wins);
			init(false);
			setPosition();
		}
		
		public FormulaBuilderDialog(JDialog dview, DatabaseInfo dbinfo,
				String formula,DefaultMutableTreeNode root) {
			this(dview,dbinfo,formula,root,true);
		}
		
		/**
		 * Moves the folder children of root into this dialog's tree, so the caller's root loses
		 * those nodes.
		 */
		public FormulaBuilderDialog(JDialog dview, DatabaseInfo dbinfo,
									String formula,DefaultMutableTreeNode root, boolean showParameterButton) {
			super(dview,LanguageEncoder.getText("Formula Builder..."),true);
			this.parent = dview;
			this.databaseInfo=dbinfo;
			this.formula=formula;
			buildTree(root);
			fromDataViewCondition = true;
			init(showParameterButton);
			setPosition();
		}

		/**
		 * Caps the packed size at 7/8 of the screen width and 2/3 of its height; for example, on a
		 * 1920x1080 screen a preferred 500x800 becomes 500x720, and 1800 wide becomes 1680.
		 */
		private void setPosition() {
			pack();
			Dimension screensize = getToolkit().getScreenSize();
			Dimension dim = getPreferredSize();
			if( dim.getWidth() > screensize.getWidth()*7.0/8.0)
				dim = new Dimension((int)(screensize.getWidth()*7.0/8.0),(int)dim.getHeight());
			if( dim.getHeight() > screensize.getHeight()*2.0/3.0)
				dim = new Dimension((int)dim.getWidth(),(int)(screensize.getHeight()*2.0/3.0));
	        setSize(dim);
			setLocationRelativeTo(getParent());
		}

		void init(boolean includeParameter) 
		{
			setBackground(Color.lightGray);

			JPanel p2 = new JPanel();
			p2.setLayout( new BorderLayout());
			JScrollPane scrollPane = new JScrollPane();
			formulaText = new UndoTextArea();
			if (formula != null)
				formulaText.setText(formula);
			scrollPane.getViewport().add(formulaText);
			JScrollPane helper = null;
			// Any failure building the helper, such as a missing databaseInfo, is swallowed and
			// leaves helper null, so the dialog falls back to the text area alone.
			try
			{
				helper = getHelperPanel();
			}
			catch( Exception e) {}
			if (helper ==null )
			{
				p2.add(scrollPane,BorderLayout.CENTER);
				p2.add(getToolBar(includeParameter),BorderLayout.SOUTH);
			}
			else
			{
				splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,false);
				Dimension d = scrollPane.getPreferredSize();
				// Fixes the editor's preferred width at 400 while keeping its natural height, so
				// the split gives the text the larger share.
				scrollPane.setPreferredSize(new Dimension(400,(int)d.getHeight()));
				splitPane.setLeftComponent(scrollPane);
				splitPane.setRightComponent(helper);
				p2.setBorder( new BevelBorder(BevelBorder.LOWERED) );
				p2.add( splitPane,BorderLayout.CENTER);
				p2.add(getToolBar(includeParameter),BorderLayout.SOUTH);
			}

			okButton = new JButton(LanguageEncoder.getText("OK"));
			okButton.addActionListener(this);
			cancelButton = new JButton(LanguageEncoder.getText("Cancel"));
			cancelButton.addActionListener(this);
			JPanel pb = new JPanel();
			pb.setLayout( new FlowLayout( FlowLayout.CENTER ));
			// Unchecked by default, so OK keeps the text exactly as typed unless the user opts in.
			autoCorrect = new JCheckBox("Auto-Correct Formula");
			autoCorrect.setHorizontalTextPosition(SwingConstants.LEFT);

			pb.add(autoCorrect);
			pb.add(okButton);
			pb.add(cancelButton);
			mainPanel = p2;
            JPanel contentPane = (JPanel) getContentPane();
			contentPane.add("Center", p2);
			contentPane.add("South", pb);
			// setPosition packs again later; this pack gives the components their initial sizes.
			pack();
		}

		/**
		 * Returns the operator and action rows: three rows normally, or four on Mac, where the
		 * comparison and parenthesis buttons move to a second row.
		 */
		private JPanel getToolBar(boolean includeParameter) {
			JPanel panel = new JPanel();
			if (IOUtil.isMac())
				panel.setLayout( new GridLayout( 4,1) );
			else
				panel.setLayout( new GridLayout( 3,1) );
			JPanel panel1 = new JPanel();
			panel1.setLayout( new FlowLayout( FlowLayout.CENTER ));
			// The labels include surrounding spaces because insertText inserts the label verbatim,
			// so " + " keeps operands separated.
			panel1.add( newJButton(" + "));
			panel1.add( newJButton(" - "));
			panel1.add( newJButton(" / "));
			panel1.add( newJButton(" * "));
			panel1.add( newJButton(" & "));
			panel1.add( newJButton(" = "));
			panel1.add( newJButton(" <> "));
			// on Mac the comparison operators get a row of their own
			JPanel panel1a = null;
			if (IOUtil.isMac())
			{
				panel1a = new JPanel();
				panel1a.setLayout( new FlowLayout( FlowLayout.CENTER ));
			}
			else
				panel1a = panel1;
			panel1a.add( newJButton(" > "));
			panel1a.add( newJButton(" < "));
			panel1a.add( newJButton(" <= "));
			panel1a.add( newJButton(" >= "));
			panel1a.add( newJButton(" ( "));
			panel1a.add( newJButton(" ) "));

			JPanel panel2 = new JPanel();
			panel2.setLayout( new FlowLayout( FlowLayout.CENTER ));
			panel2.add( newJButton(" AND "));
			panel2.add( newJButton(" OR "));
			panel2.add( newJButton(" NOT "));
			panel2.add( newJButton(" LIKE "));
			panel2.add( newJButton(" BETWEEN ") );
			panel2.add( newJButton(" IN "));
			panel2.add( newJButton(" IS NULL "));
			panel2.add( newJButton(" IS NOT NULL "));

			JPanel panel3 = new JPanel();
			panel3.setLayout( new FlowLayout( FlowLayout.CENTER ));
            // Browse and INSERT are kept in fields because actionPerformed identifies them by
            // reference; the other buttons are dispatched by their text.
            browseDataButton = newJButton("Browse Data Field");
			panel3.add( browseDataButton);
			if( includeParameter == true)
				panel3.add(newJButton("PARAMETER"));
			insertButton = newJButton(" INSERT ");
			panel3.add( insertButton);
			panel.add( panel1 );
			if (IOUtil.isMac())
				panel.add( panel1a );
			panel.add( panel2 );
			panel.add( panel3 );

			return panel;
		}

		/**
		 * Registers the dialog as listener, so every toolbar button is handled by actionPerformed.
		 */
		private JButton newJButton( String text )
		{
			JButton tmp = new JButton(text);
			tmp.addActionListener(this);
			return tmp;
		}

		/**
		 * Replaces the current selection, or inserts at the caret when nothing is selected; null,
		 * which getSelectedText returns for invalid picks, is ignored.
		 */
		private void insertText( String newStr )
		{
			if( newStr == null )	return;

			formulaText.replaceSelection( newStr);
		}

		/**
		 * Adds the function folders after the Tables or Fields folder, which stays the root's
		 * first child as updateTables expects. Each function vector holds a folder name followed
		 * by function names; vectors with only a name are skipped.
		 */
		private JScrollPane getHelperPanel() throws Exception
		{
			DefaultMutableTreeNode root = null;
			if( tree != null)
				root = (DefaultMutableTreeNode)tree.getModel().getRoot();
			else
			{
				root = new DefaultMutableTreeNode("ROOT");
				tree = new JTree(root);
			}
			Vector functionFolders = databaseInfo.getFunctions();
			if( functionFolders != null)
			{
				for( int i=0; i<functionFolders.size(); i++)
				{
					Vector vec = (Vector)functionFolders.elementAt(i);
					if( vec.size() > 1)
						root.add( getFunctions(vec));
				}
			}
			((DefaultTreeModel)tree.getModel()).reload();
			tree.addMouseListener(new MouseAdapter()
			{
				@Override
				public void mousePressed( MouseEvent e )
				{
					// -1 means the press was not on any row, so double-clicks on empty space
					// insert nothing.
					int selRow = tree.getRowForLocation( e.getX(), e.getY());
					if( selRow != -1 && e.getClickCount() >= 2 )
					{
						insertText(getSelectedText());
					}
				}
			} );
			// Hiding the root shows the Tables or Fields folder and the function folders as
			// top-level entries.
			tree.setRootVisible( false );
			JScrollPane scrollPane = new JScrollPane();
			scrollPane.getViewport().add(tree);
			Dimension d = scrollPane.getPreferredSize();
	
			scrollPane.setPreferredSize(new Dimension(200,(int)d.getHeight()));
			return scrollPane;
		}

		
		/**
		 * Builds the helper tree with a "Tables" folder listing the columns of each window.
		 * @param windows
		 */
		private void buildTree( ColumnFieldWindow[] windows)
		{
			DefaultMutableTreeNode root = new DefaultMutableTreeNode("ROOT");
			try {
				DefaultMutableTreeNode tableNode = new DefaultMutableTreeNode("Tables");
				for( ColumnFieldWindow window : windows)
				{
					// The display name is the node's label, while the real table name is kept
					// separately for the Browse Data query.
					MyMutableTreeNode node = new MyMutableTreeNode(window.getDisplayName());
					node.setTableName(window.getTableName());					
					String [] colnames = window.getColumns();
					for( String colname : colnames)
						node.add( new DefaultMutableTreeNode(colname));
					tableNode.add(node);
				}
				root.add(tableNode);
			}
			catch( Exception e) {}
			tree = new JTree(root);
		}
		
		/**
		 * Builds the helper tree with a "Fields" folder, moving the folder children of the given root into it.
		 * @param viewroot
		 */
		private void buildTree( DefaultMutableTreeNode viewroot)
		{
			DefaultMutableTreeNode root = new DefaultMutableTreeNode("ROOT");
			try {
				DefaultMutableTreeNode tableNode = new DefaultMutableTreeNode("Fields");
				// Matching children are collected first, because removing them while looping by
				// index would shift later indices and skip nodes.
				Vector children = new Vector();
				for(int i=0; i< viewroot.getChildCount(); i++)
				{
					// Only nodes that allow children, such as folders, are moved; plain leaves of
					// viewroot are left behind.
					if( viewroot.getChildAt(i).getAllowsChildren())
						children.add( viewroot.getChildAt(i));
				}
				for(int i=0; i<children.size(); i++)
				{
					DefaultMutableTreeNode child = (DefaultMutableTreeNode)children.elementAt(i);
					child.removeFromParent(); 
					tableNode.add( child);
				}
				root.add(tableNode);
			}
			catch( Exception e) {}
			tree = new JTree(root);
		}
	
		/**
		 * convert a Vector which contains following objects:
		 * 1. foldername
		 * 2. functions (the remaining elements)
		 */
		private DefaultMutableTreeNode getFunctions( Vector vec) throws Exception
		{
			DefaultMutableTreeNode node = new DefaultMutableTreeNode( vec.elementAt(0));
			for( int i=1; i<vec.size(); i++)
				node.add( new DefaultMutableTreeNode( vec.elementAt(i)));
			return node;
		}
	
		/**
		 * True only after OK accepted the formula.
		 */
		boolean isModified()
		{
			return isModified;
		}
	
		/**
		 * After Cancel this still returns the formula passed to the constructor.
		 */
		String getFormula()
		{
			return formula;
		}
	
		/**
		 * Reference checks for INSERT, Browse, OK and Cancel must come before the generic JButton
		 * branch, since those are JButtons too and would otherwise be inserted as text.
		 */
		@Override
		public void actionPerformed( ActionEvent e)
		{
			if( e.getSource() == insertButton)
			{
				insertText(getSelectedText());
			}
			else if(e.getSource() == browseDataButton)
			{
				// Browsing needs a leaf: a column under a table, or a column under a Fields
				// folder.
				if(tree.isSelectionEmpty())
				{
					new JMessageDialog( this, "Information", LanguageEncoder.getText("Select a leaf node from the Database Fields folder in the upper right panel"));
					return;
				}
	
				DefaultMutableTreeNode node = 
						(DefaultMutableTreeNode)tree.getSelectionPath().getLastPathComponent();
	
				// check for invalid selections
				if( !node.isLeaf() )
				{
					new JMessageDialog(this, "Information", LanguageEncoder.getText("Select a leaf node from the Database Fields folder in the upper right panel"));
					return ;
				}
	
				DefaultMutableTreeNode tableNode =
						(DefaultMutableTreeNode)node.getParent();
				// The grandparent folder decides the source. Under "Tables" the query comes from
				// QbUtil. Under "Fields" the ColumnTreeNode supplies SQL for the product. A
				// function leaf, whose grandparent is the hidden root, gets the warning.
				DefaultMutableTreeNode parent = (DefaultMutableTreeNode)tableNode.getParent();
				if( parent != null && parent.getUserObject().toString().equals("Tables"))
				{
					String tableName = tableNode.getUserObject().toString();
					if( tableNode instanceof MyMutableTreeNode)
						tableName = ((MyMutableTreeNode)tableNode).getTableName();
					String columnName = node.getUserObject().toString();
					try
					{
						ReadDatabase readDB = new 	ReadDatabase( databaseInfo.getURL(),databaseInfo.getDriver(),databaseInfo.getUserName(),databaseInfo.getPassword());
						String query = QbUtil.buildSelectQuery(readDB, columnName, tableName);
						Vector vec = readDB.excuteQuery(query,0,20);
						String[] listData = new String[vec.size()];
						for(int i = 0; i < vec.size();i++)
						{
							// A null first-column value leaves its slot null instead of being
							// dropped, so the list has one entry per returned row.
							if(((Vector)vec.elementAt(i)).elementAt(0) != null)
								listData[i] = ((Vector)vec.elementAt(i)).elementAt(0).toString();
						}
						JScrollPane list = new JScrollPane(new JList(listData));
						new JMessageDialog(this, tableName+"."+columnName, list);
					}
					catch(Exception ex) {
						ex.printStackTrace();
						new JMessageDialog(this, LanguageEncoder.getText("Error"),ex.toString());

					}

				}
				else if( parent != null && parent.getUserObject().toString().equals("Fields") &&
						node instanceof ColumnTreeNode)
				{
					try
					{
						ColumnTreeNode cnode = (ColumnTreeNode)node;
						ReadDatabase readDB = new 	ReadDatabase( databaseInfo.getURL(),databaseInfo.getDriver(),databaseInfo.getUserName(),databaseInfo.getPassword());
						String query = cnode.getColumnListSQL(readDB.getProductName());
						Vector vec = readDB.excuteQuery(query,0,20);
						String[] listData = new String[vec.size()];
						for(int i = 0; i < vec.size();i++)
						{
							if(((Vector)vec.elementAt(i)).elementAt(0) != null)
								listData[i] = ((Vector)vec.elementAt(i)).elementAt(0).toString();
						}
						JScrollPane list = new JScrollPane(new JList(listData));
						new JMessageDialog(this, cnode.getColumnName(),list);
					}
					catch(Exception ex) {
						ex.printStackTrace();
						new JMessageDialog(this, LanguageEncoder.getText("Error"),ex.toString());
					}
				}
				else if( parent != null && parent.getUserObject().toString().equals("Fields") &&
						node.getUserObject() instanceof ColumnTreeNode)
				{
					try
					{
						ColumnTreeNode cnode = (ColumnTreeNode)node.getUserObject();
						ReadDatabase readDB = new 	ReadDatabase( databaseInfo.getURL(),databaseInfo.getDriver(),databaseInfo.getUserName(),databaseInfo.getPassword());
						String query = cnode.getColumnListSQL(readDB.getProductName());
						Vector vec = readDB.excuteQuery(query,0,20);
						String[] listData = new String[vec.size()];
						for(int i = 0; i < vec.size();i++)
						{
							if(((Vector)vec.elementAt(i)).elementAt(0) != null)
								listData[i] = ((Vector)vec.elementAt(i)).elementAt(0).toString();
						}
						JScrollPane list = new JScrollPane(new JList(listData));
						new JMessageDialog(this, cnode.getColumnName(),list);
					}
					catch(Exception ex) {
						ex.printStackTrace();
						new JMessageDialog(this, LanguageEncoder.getText("Error"),ex.toString());
					}
				}
				else
				{
					new JMessageDialog(this, LanguageEncoder.getText("Warning"),
							"Highlighted item is not a database field, please select a database field");
					return;
				}
			}
			else if( e.getSource() == okButton)
			{
				// If formatCondition throws, formula is not assigned, an error is shown and the
				// dialog stays open for correction.
				String msg = null;
				try
				{
					if( autoCorrect != null && autoCorrect.isSelected() )
						formula = QueryBuilder.formatCondition(QueryMain.getDatabaseType(databaseInfo),formulaText.getText());
					else
						formula = formulaText.getText();
				}
				catch( Exception ex)
				{
					msg = "There is an error in the formula. Please verify the syntax is correct";
				}
				if( msg != null )
					new JMessageDialog( this, LanguageEncoder.getText("Error"),msg );
				else
				{
					this.isModified = true;
					this.setVisible(false);
					this.dispose();
					// The parent is repainted after the dialog closes.
					this.parent.repaint();
				}
			}else if( e.getSource() == cancelButton)
			{
				// Cancel leaves formula and isModified untouched.
				setVisible(false);
				dispose();
				this.parent.repaint();
			}
			else if( e.getSource() instanceof JButton)
			{
				JButton source = (JButton)e.getSource();
				if( source.getText().equals("PARAMETER") )
				{
					if (defaultParamNames == null)			// no defaults: ask for a free-form parameter name
					{
						String inputValue = JOptionPane.showInputDialog(this, LanguageEncoder.getText("Parameter Name:"));
						// An empty or cancelled input inserts nothing. Otherwise the name is
						// sanitized and prefixed with a colon; for example, "order date" becomes "
						// :order_date ".
						if( inputValue != null && inputValue.equals("") == false )
							insertText( " :"+replaceCharacters(inputValue)+ " ");
					}

					else
					{
						CustomParameterDialog cDialog = new CustomParameterDialog(this, defaultParamNames);
						cDialog.setVisible(true);
						// Inserts only when the custom dialog reports a change after setVisible
						// returns.
						if (cDialog.isModified())
							insertText(" :" + cDialog.getText() + " ");
					}
				}
				else
					insertText(((JButton)e.getSource()).getText());
			}
		}
	
		/**
		 * Returns null when nothing is selected, the selection is not a leaf, or any step throws.
		 * A leaf directly under a top-level folder, such as a function name, is returned as its
		 * own label. A column under a table becomes a database expression built from the table
		 * label, or a {folder.alias} reference in data-view mode.
		 */
		private String getSelectedText()
		{
			try {
				if(tree.isSelectionEmpty())
				{
					return null;
				}
				Object tableName = null;
				Object columnName = null;
	
				DefaultMutableTreeNode node = 
						(DefaultMutableTreeNode)tree.getSelectionPath().getLastPathComponent();
	
				// check for invalid selections
				if( !node.isLeaf() )
				{
					return null;
				}
	
				DefaultMutableTreeNode tableNode =
						(DefaultMutableTreeNode)node.getParent();
	
				if( ((DefaultMutableTreeNode)tableNode.getParent()).isRoot() )
				{
					return (String)node.getUserObject();
				}
	
				if( !fromDataViewCondition )
				{
					tableName = tableNode.getUserObject();
					columnName = node.getUserObject();
				}
				else
				{
					if (node instanceof ColumnTreeNode)
						return "{"+tableNode.getUserObject()+"."+((ColumnTreeNode)node).getAlias()+"}";
					else if( node.getUserObject() instanceof ColumnTreeNode)
						return "{"+tableNode.getUserObject()+"."+((ColumnTreeNode)node.getUserObject()).getAlias()+"}";
				}
	
				// In data-view mode, a leaf that is not a ColumnTreeNode in either form reaches
				// here with both names null and yields null.
				if( tableName == null || columnName == null )
				{
					return null;
				}
				// Falls back to 0 when the product name cannot be mapped.
				int databaseType=0;
				try
				{
					databaseType = QueryBuilder.mapDatabaseType(databaseInfo.getProductName());
				}
				catch( Exception e ) { }
	
				return QueryBuilder.printExpression(databaseType,tableName,columnName);
			}
			catch(Exception ex)
			{
				return null;
			}
		}
	
		/**
		 * Replaces every character that is not a letter or digit with an underscore, so "a-b c"
		 * becomes "a_b_c"; null becomes "PARAMETER".
		 */
		private String replaceCharacters( String text )
		{
			if( text == null)
				return "PARAMETER";
			String ret = "";
	
			for( int i=0; i<text.length(); i++)
			{
				if( Character.isLetterOrDigit( text.charAt(i)))
					ret += text.charAt(i);
				else
					ret += "_";
			}
			return ret;
		}
	
		/**
		 * Returns the editor, helper and toolbar panel, without the OK and Cancel row.
		 */
		JPanel getMainPanel()
		{
			return mainPanel;
		}
	
		/**
		 * Rebuilds the root's first child in place, which is the Tables folder from
		 * buildTree(windows), then reloads the model. Errors are swallowed and the tree is left as
		 * it was at the point of failure.
		 */
		void updateTables( ColumnFieldWindow[] windows )
		{
			if( tree == null)
				return;
			try {
				DefaultMutableTreeNode root = (DefaultMutableTreeNode)tree.getModel().getRoot();
				DefaultMutableTreeNode tableNode = (DefaultMutableTreeNode)root.getFirstChild();
				tableNode.removeAllChildren();
				for( ColumnFieldWindow window : windows)
				{
					MyMutableTreeNode node = new MyMutableTreeNode(window.getDisplayName());
					node.setTableName(window.getTableName());					
					String [] colnames = window.getColumns();
					for( String colname : colnames)
						node.add( new DefaultMutableTreeNode(colname));
					tableNode.add(node);
				}
				((DefaultTreeModel)tree.getModel()).reload();
			}
			catch( Exception e) {}
		}
		/**
		 * Changes only the text area, not formula, so getFormula is unaffected until OK; null is
		 * ignored.
		 */
		void setFormula(String text)
		{
			if( text != null)
				formulaText.setText(text);
		}
		/**
		 * Returns the current text as typed, without auto-correct, whether or not OK was pressed.
		 */
		String getUnformattedFormula()
		{
			return formulaText.getText();
		}
		
		
		/**
		 * Sets a list of default parameter names offered when inserting a parameter.
		 * @param names An array of strings, each one representing a parameter name.
		 */
		public void setDefaultParamNames(String[] names)
		{
			defaultParamNames = names;
		}
		
		/**
		 * Gets the list of default parameter names.
		 * @return names An array of strings, each one representing a parameter name.
		 */
		public String[] getDefaultParamNames()
		{
			return defaultParamNames;
		}
	
		/**
		 * A tree node that carries the real table name alongside its display label.
		 */
		private class MyMutableTreeNode extends DefaultMutableTreeNode
		{
			String tableName;
			MyMutableTreeNode(Object userObject)
			{
				super(userObject);
			}
			
			public String getTableName() {
				return tableName;
			}
			public void setTableName(String tableName) {
				this.tableName = tableName;
			}
		}
}
