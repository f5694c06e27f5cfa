/*
 * Asks for a query name and for how the query's SQL will be written. It then creates or updates a
 * QueryNode under a data source node and hands off to either the query builder or a plain SQL
 * entry dialog. A null node at construction means a new query: the dialog then shows the name
 * field and the two option buttons, while an existing node shows only the name, with the option
 * taken from the node. actionPerformed checks the name, works out a query file name for new nodes,
 * adds or renames the node, and then calls openQueryBuilder or setSQLStatement. Both of those set
 * up a QueryMain from the manager and the parent node, and take login data from the parent or from
 * a LoginDialog.
 */
package sellerio.datasourcemanager.manager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import sellerio.chart.designer.ChartWizard;
import sellerio.common.client.FileInfo;
import sellerio.common.paramquery.QueryFileInfo;
import sellerio.common.paramquery.QueryInParamSet;
import sellerio.common.paramquery.QueryParser;
import sellerio.common.util.internal.DBInfoBasic;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.QbUtil;
import sellerio.querybuilder.designer.QueryMain;

/**
 * The dialog listens to its own OK and Cancel buttons and to Enter in the name field; all three
 * reach actionPerformed.
 */
public class SQLDialog extends JDialog implements ActionListener {
	JTextField baseField;
	JButton cancelButton;
	JButton okButton;
	JRadioButton buildcb;
	JRadioButton statcb;
	/**
	 * Set to true once a valid name has passed the OK or Enter path, whatever the builder or SQL
	 * dialog then does. Cancel and a rejected name leave it false.
	 */
	boolean isModified = false;
	/**
	 * Expected to be a DatabaseNode or a JNDIDataSourceNode, because several branches cast to one
	 * type in the if part and to the other in the else part.
	 */
	DefaultDataSourceNode parent;
	/**
	 * Stays null for a new query until actionPerformed creates the node.
	 */
	QueryNode node;
	Manager manager;
	/**
	 * Fixed at construction, so it still marks the query as new after actionPerformed has assigned
	 * node.
	 */
	boolean newFile;
    
	public SQLDialog(Manager manager, DefaultDataSourceNode parent, QueryNode node) {
		super(manager, LanguageEncoder.getText("Setup SQL..."), true);
		this.manager = manager;
		this.parent = parent;
		this.node = node;
		newFile = node == null;
		init();
		setPosition();
	}
	private void setPosition() {
		pack();
		setLocationRelativeTo (getParent());
	}
	private void init() {
		setBackground(Color.lightGray);
		
		JPanel bpanel = (JPanel) getContentPane();
		bpanel.setLayout(new BorderLayout());
		
		JPanel namepanel = new JPanel();
		namepanel.setLayout(new BorderLayout());
		namepanel.setBorder(new TitledBorder(LanguageEncoder.getText("SQL Name")));
		namepanel.add("North", baseField = new JTextField());
		baseField.addActionListener(this);
		JPanel gridpanel = new JPanel();
		gridpanel.setLayout(new GridLayout(2, 1));
		gridpanel.setBorder(new TitledBorder(LanguageEncoder.getText("Please select an option")));

		buildcb = new JRadioButton(LanguageEncoder.getText("Open query builder"));
		buildcb.setSelected(true);
		statcb = new JRadioButton(LanguageEncoder.getText("Enter SQL statement"));
		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(buildcb);
		buttonGroup.add(statcb);
		gridpanel.add(buildcb);
		gridpanel.add(statcb);
		JPanel okpanel = new JPanel();
		okpanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		okButton = new JButton(LanguageEncoder.getText("OK"));
		cancelButton = new JButton(LanguageEncoder.getText("Cancel"));
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		okpanel.add(okButton);
		okpanel.add(cancelButton);
		// A new query gets the name at the top and the option buttons in the centre. An edit shows
		// only the name, and its option comes from setValues.
		if (node == null) {
			bpanel.add("North", namepanel);
			bpanel.add("Center", gridpanel);	
		} else {
			bpanel.add("Center", namepanel);
			setValues(node);	
		}
		bpanel.add("South", okpanel);
	}
	private void setValues(QueryNode node) {
		baseField.setText(node.getName());
		if (node.isQueryBuilderUsed()) {
			buildcb.setSelected(true);
		} else {
			statcb.setSelected(true);
		}
	}
	boolean isModified() {
		return isModified;
	}
	private void setSQLStatement() {
		// Even when the SQL is typed by hand, a QueryMain is set up just as for the builder and
		// passed on to EnterSQLDialog.
		QueryBuilderProcess builderProcess = new QueryBuilderProcess(manager.managerPane, node, newFile);
		boolean autoJoin = true;
		// Parents of any other type keep the default of true.
		if(parent instanceof DatabaseNode){
			autoJoin = ((DatabaseNode)parent).isAutoJoin();
		}
		else if (parent instanceof JNDIDataSourceNode) {
			autoJoin = ((JNDIDataSourceNode)parent).isAutoJoin();
		}
		QueryMain queryMain = new QueryMain(manager, builderProcess, autoJoin);
		queryMain.setBrowseDirectories(manager.interchange.getBrowseDirectories());
		queryMain.setDefaultParamNames(manager.getDefaultParamNames());
		queryMain.setDefaultValueRequiredForParameters(manager.isDefaultValueRequiredForParameters());
		
		int tableNameFormat = 0;
		if (parent instanceof DatabaseNode) {
			tableNameFormat = ((DatabaseNode)parent).getTableNameFormat();
		} 
		else if (parent instanceof JNDIDataSourceNode) {
			tableNameFormat = ((JNDIDataSourceNode)parent).getTableNameFormat();
		}
		queryMain.setTableNameFormat(tableNameFormat);
		queryMain.setQueryFile(node.getQueryFile() != null ? node.getQueryFile() : null);
		
	    queryMain.setInSet(node.getInSet());

		builderProcess.setQueryBuilder(queryMain);

		String userName = "";
		String password = "";
		// Credentials are needed only for a DatabaseNode that requires login. Saved ones are used
		// directly; otherwise a LoginDialog asks for them, and its values are read even if the
		// user cancelled it.
		if (parent instanceof DatabaseNode && ((DatabaseNode) parent).isLoginRequired()) {
			if (((DatabaseNode) parent).isPasswordSaved()) {
				userName = ((DatabaseNode) parent).getUserName();
				password = ((DatabaseNode) parent).getPassword();
			} else {
				LoginDialog login = new LoginDialog(manager);
				login.setVisible(true);
				userName = login.getUserName();
				password = login.getPassword();
			}
		}
		
		DBInfoBasic dbInfo = null;
		if (parent instanceof JNDIDataSourceNode) {
			dbInfo = new DBInfoBasic(((JNDIDataSourceNode)parent).getJNDIName(), 
                node.getSQL(),((JNDIDataSourceNode)parent).getEnvProperties());
		} 
		else {	
			dbInfo = new DBInfoBasic(((DatabaseNode)parent).getURL(), 
                ((DatabaseNode)parent).getDriver(), userName, password, 
                node.getSQL(), ((DatabaseNode)parent).getAdditionalDb());
		}
		EnterSQLDialog sqlDialog = new EnterSQLDialog(manager, queryMain, dbInfo, node.getSQL(), node.getInSet());
		// Each continue below shows the same SQL dialog again, so a cancelled login or parameter
		// dialog, or a parameter error, returns the user to their statement. Cancelling the SQL
		// dialog itself is the only way to break out.
		while (true) {
		    sqlDialog.setVisible(true);
		    if (!sqlDialog.isModified()) {
		        break;
		    }
		
		    String query = sqlDialog.getSQLStatement();
		    // The parameter set is stored on the node before any parameter handling, so it stays
		    // there even if the loop continues.
		    node.setInSet(sqlDialog.getInSet());
		    
		    /*
             * Has Parameters?
             */
		    if (QueryParser.hasParameters(query)) {
			    // Credentials are reset and fetched again for each parameterized attempt, and a
			    // cancelled login here loops back to the SQL dialog.
			    userName = "";
                password = "";			    
				if (parent instanceof DatabaseNode
			            && ((DatabaseNode) parent).isLoginRequired()) {
					// always try to get username and password from database node, 
					// because login dialog will not show up if user has saved them
					if (((DatabaseNode) parent).isPasswordSaved()) {
						userName = ((DatabaseNode) parent).getUserName();
						password = ((DatabaseNode) parent).getPassword();
					} else {
						LoginDialog login = new LoginDialog(manager);
						login.setVisible(true);
						if (!login.isModified()) {
						    continue;
						}
						userName = login.getUserName();
						password = login.getPassword();
					}
				}
			    
			    QueryInParamSet paramSet = node.getInSet();
			    // Only the parameters that the query actually uses are kept before checking
			    // whether any of them need initializing.
			    paramSet = QueryParser.filterParameters(query, paramSet);
			    boolean initializationRequired = QueryParser.initializationRequired(paramSet);
			    
			    /*
			     * Initialization Required?
			     */
			    if (initializationRequired) {
                    try {
                        // dbInfo is rebuilt around the newly entered query, because the earlier
                        // one was built from the node's old SQL. The DatabaseNode form here is
                        // built without the additional databases.
                        if (parent instanceof JNDIDataSourceNode) {
                            dbInfo = new DBInfoBasic(
                                    ((JNDIDataSourceNode) parent).getJNDIName(),
                                    query, ((JNDIDataSourceNode) parent)
                                            .getEnvProperties());
                        } else {
                            dbInfo = new DBInfoBasic(
                                    ((DatabaseNode) parent).getURL(),
                                    ((DatabaseNode) parent).getDriver(),
                                    userName, password, query);
                        }
                    	// The QueryFileInfo gets an empty name and 0 and exists only to pass
                    	// connection data and parameters to the dialog.
                    	QueryFileInfo qInfo = new QueryFileInfo("", 0, dbInfo, paramSet);
                        boolean showPromptSequence = true;
                        // The prompt sequence option is hidden when the manager's interchange is a
                        // ChartWizard.
                        if (manager.interchange instanceof ChartWizard) {
                            showPromptSequence = false;
                        }
                        int format = 0;
                        if (parent instanceof DatabaseNode) {
                            format = ((DatabaseNode)parent).getTableNameFormat();
                        } else if (parent instanceof JNDIDataSourceNode) {
                            format = ((JNDIDataSourceNode)parent).getTableNameFormat();
                        }
                        INParametersDialog pDialog = new INParametersDialog(
                                manager, qInfo, showPromptSequence, format);
                        pDialog.setDefaultValueRequired(manager
                                .isDefaultValueRequiredForParameters());
                        pDialog.setVisible(true);
                        if (!pDialog.isModified()) {
                            continue;
                        }
                        paramSet = pDialog.getQueryInParamSet();
                        // A null parameter set is turned into an exception so the catch below
                        // shows the error and loops back.
                        if (paramSet == null) {
                            throw new Exception(LanguageEncoder.getText(
                                    "This query contains irrecoverable errors."));
                        }
                        node.setInSet(paramSet);
                        node.setSQL(sqlDialog.getSQLStatement());
                    } catch (Exception ex) {
                        new JMessageDialog(manager, LanguageEncoder.getText("Error"),
                                LanguageEncoder.getText(
    	                      "Failed to initialize parameters for parameterized query."));
                        continue;
    	            }
			    }
			    else {
                    node.setInSet(paramSet);
                    node.setSQL(sqlDialog.getSQLStatement());
			    }
			} else {
	    	    // A query with no parameters clears the node's parameter set.
	    	    node.setInSet(null);
	    	    node.setSQL(sqlDialog.getSQLStatement());
	    	}

		    // This is the only exit after a statement has been stored. The cleanup below runs only
		    // when the user cancels the SQL dialog.
		    return;
		}
		// For a new query, cancelling the SQL dialog closes the pending add in the manager pane.
		if (newFile)
			manager.managerPane.closeEditOrAddNode(true);
	}
	 
	/**
	 * Returns false when the login is cancelled or the builder cannot create or open the query. In
	 * both cases a newly added node is removed again.
	 */
	private boolean openQueryBuilder(String nodeName, String queryFile) {
		String userName = "";
		String password = "";
		if (parent instanceof DatabaseNode && ((DatabaseNode) parent).isLoginRequired()) {
			if (((DatabaseNode) parent).isPasswordSaved()) {
				userName = ((DatabaseNode) parent).getUserName();
				password = ((DatabaseNode) parent).getPassword();
			} else {
				LoginDialog login = new LoginDialog(manager);
				login.setVisible(true);
				if (!login.isModified()) {
					if (newFile)
						manager.managerPane.doRemove(node, true, true);
					return false;
				}
				userName = login.getUserName();
				password = login.getPassword();
			}
		}
		// Looks two levels below the data source node for dictionary-compatible query nodes. Each
		// match adds a two-element array holding its name and its query file.
		Vector dictionaries = new Vector();
		int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++) {
			TreeNode subNode = parent.getChildAt(i);
			for (int j = 0; j < subNode.getChildCount(); j++) {
				TreeNode qNode = subNode.getChildAt(j);
				if (qNode instanceof QueryNode && ((QueryNode)qNode).isDictionaryCompatible()) {
					String nameFilePair[] = new String[2];
					nameFilePair[0] = (String) ((QueryNode)qNode).getUserObject();
					nameFilePair[1] = ((QueryNode)qNode).getQueryFile();
					dictionaries.addElement(nameFilePair);
				}
			}
		}
		QueryBuilderProcess builderProcess = new QueryBuilderProcess(manager.managerPane, node, newFile);
		boolean autoJoin = true;
		if(parent instanceof DatabaseNode){
			autoJoin = ((DatabaseNode)parent).isAutoJoin();
		}
		else if (parent instanceof JNDIDataSourceNode) {
			autoJoin = ((JNDIDataSourceNode)parent).isAutoJoin();
		}
		QueryMain queryMain = new QueryMain(manager, builderProcess, autoJoin);
		
		queryMain.setBrowseDirectories(manager.interchange.getBrowseDirectories());
		queryMain.setDefaultParamNames(manager.getDefaultParamNames());
		queryMain.setDefaultValueRequiredForParameters(manager.isDefaultValueRequiredForParameters());
			
		int tableNameFormat = 0;
		if (parent instanceof DatabaseNode) {
			tableNameFormat = ((DatabaseNode)parent).getTableNameFormat();
		} 
		else if (parent instanceof JNDIDataSourceNode) {
			tableNameFormat = ((JNDIDataSourceNode)parent).getTableNameFormat();
		}
		queryMain.setTableNameFormat(tableNameFormat);
		queryMain.setDictionaries(dictionaries);
		queryMain.setQueryFile(queryFile);
		queryMain.setInSet(node.getInSet());
		builderProcess.setQueryBuilder(queryMain);	
		boolean userJNDIDataSource = false;
		String JNDIName = "";
		String driver = "";
		String url = "";
		Hashtable env = new Hashtable();
		// Any parent that is not a DatabaseNode is treated as a JNDIDataSourceNode, which switches
		// QueryMain to JNDI mode.
		if (parent instanceof DatabaseNode) {
			driver = ((DatabaseNode)parent).getDriver();
			url = ((DatabaseNode)parent).getURL();
		} else {
			userJNDIDataSource = true;
			JNDIName = ((JNDIDataSourceNode)parent).getJNDIName();
			env = ((JNDIDataSourceNode)parent).getEnvProperties();
		}
		Vector addDb = null;
		if (parent instanceof DatabaseNode) {
			tableNameFormat = ((DatabaseNode)parent).getTableNameFormat();
			addDb = ((DatabaseNode)parent).getAdditionalDb();
		}
		boolean state;
		// A new node starts an empty query, while an existing one opens its stored SQL.
		if (newFile) {
			state = queryMain.newQuery(nodeName, userJNDIDataSource, JNDIName, env, driver, url, userName, password, addDb);
		} else 
		{
			state = queryMain.openQuery(nodeName, userJNDIDataSource, JNDIName, env, driver, url, userName, password, node.getSQL(), addDb);		
		}
		// On failure the QueryMain is disposed without being shown. On success it is shown, and
		// QueryBuilderProcess receives the builder's results.
		if (!state) {
			if (newFile)
				manager.managerPane.doRemove(node, true, true);
			queryMain.dispose();
			queryMain = null;
		} else {
			queryMain.setVisible(true);
		}	
		return state; 
	}	
	QueryNode getNode() {
		return node;
	}
	/**
	 * Every path ends by hiding and disposing this dialog, except a rejected name. Cancel first
	 * closes the edit or add state in the manager pane and then reaches the same disposal.
	 */
	public void actionPerformed(ActionEvent e) {
		boolean queryBuilderOpened = false;
		if (e.getSource() == cancelButton) {
			manager.managerPane.closeEditOrAddNode();
		}

		if (e.getSource() == okButton || e.getSource() == baseField) {
			String msg = null;
			String nodeName = baseField.getText().trim();
			// Names are trimmed. Empty names and names longer than 25 characters are rejected, and
			// a new or renamed query must not share its name with another child of the parent's
			// query node.
			if (nodeName == null || nodeName.trim().equals("")){
				msg = LanguageEncoder.getText("Please enter query name!");
			}else if (nodeName.length() > 25){
				msg = LanguageEncoder.getText("Query name can not be longer than 25 characters.");
			}
			else {
				// The duplicate check is skipped when an edited query keeps its name, so saving it
				// unchanged passes.
				if (node == null || !nodeName.equals(node.getUserObject().toString())) {
					DefaultMutableTreeNode queryNode;
					if (parent instanceof DatabaseNode) {
						queryNode = ((DatabaseNode)parent).getQueryNode();
					} else {
						queryNode = ((JNDIDataSourceNode)parent).getQueryNode();
					}
					if (manager.managerPane.isChildNode(queryNode, nodeName)) {
						msg = nodeName + " " + LanguageEncoder.getText("already exists!");
					}
				}

			}
			// The file name is worked out before the message check but is thrown away if the name
			// was rejected.
			String newFileName = "";
			if (node == null) {
				// For example, a dataSourceLoc of "dir/Sales.xml" with parent "DB1" and name
				// "Orders" gives "Sales_DB1_Orders", if getValidFilename leaves it unchanged. If
				// "Sales_DB1_Orders.qry" already exists in QUERYDIR, the loop tries
				// "Sales_DB1_Orders_0", then "_1", and so on.
				String fileprefix = manager.managerPane.dataSourceLoc;
				fileprefix = fileprefix.substring(fileprefix.lastIndexOf('/') + 1);
				fileprefix = fileprefix.substring(fileprefix.lastIndexOf('\\') + 1);
				// The cut at ".XML" ignores case, so ".xml" and ".Xml" are removed as well.
				fileprefix = fileprefix.substring(0, fileprefix.toUpperCase().indexOf(".XML"));
				fileprefix += "_" + parent.getUserObject() + "_";
				newFileName = fileprefix + nodeName;
				newFileName = QbUtil.getValidFilename(newFileName);
				String tmp = newFileName;
				int suffix = 0;
				try {
					// An exception while checking for the file ends the search and keeps the last
					// name tried.
					while ((new FileInfo(QueryMain.QUERYDIR + newFileName + ".qry")).exists()) {
						newFileName = tmp + "_" + suffix++;
					}
				}catch(Exception ex){}
			} else if (node.isQueryBuilderUsed()) {
				// An edited builder query keeps its existing file. An edited SQL query keeps "",
				// which is replaced by null below because its option stays on SQL entry.
				newFileName = node.getQueryFile();
			}
			// With an error message the dialog stays open and nothing is changed.
			if (msg != null) {
				new JMessageDialog(manager, LanguageEncoder.getText("Error"), msg);
				return;	
			}
			
			DefaultMutableTreeNode queryNode;
			if (parent instanceof DatabaseNode) {
				queryNode = ((DatabaseNode)parent).getQueryNode();
			} else {
				queryNode = ((JNDIDataSourceNode)parent).getQueryNode();
			}
			if (node == null) {
			    // A new node is only added to the tree here, after its name has passed the checks.
			    queryNode.add(node = new QueryNode(nodeName));
			} else {
			    node.setUserObject(nodeName);
			}
			if (buildcb.isSelected()) {
				node.setQueryFile(newFileName);
			} else {
				node.setQueryFile(null);
			}
		    node.setQueryBuilderUsed(buildcb.isSelected());
			if (buildcb.isSelected()) {
			    // This dialog is hidden before the builder opens.
			    setVisible(false);
			    queryBuilderOpened = openQueryBuilder(nodeName, newFileName);
			} else {
			    setSQLStatement();
			}
		    // Set on every accepted name, even if the builder then fails or the SQL dialog is
		    // cancelled.
		    isModified = true;
		}
		setVisible(false);
		dispose();
	}
}
