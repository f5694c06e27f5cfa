/*
 * Modal dialog that copies a query, data view, data view query or database node from the data
 * source tree under a new name. The constructor builds the form for the node's kind, pre-fills the
 * names and centers the dialog. actionPerformed then either loads a destination data registry
 * (browse), or validates the name, builds a deep copy through the getNew* helpers, attaches it,
 * and in server mode asks DataRegClient to copy it in the registry file. The helpers share the
 * mutable field parent: they point it at the new container while copying children so generated
 * file names carry the right owner, then restore it. Callers read isModified and getNode once the
 * modal dialog has closed.
 */
package sellerio.datasourcemanager.manager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.tree.DefaultMutableTreeNode;

import sellerio.common.client.FileInfo;
import sellerio.common.client.ServerMessage;
import sellerio.common.server.datareg.DataRegClient;
import sellerio.common.swing.BrowseDialog;
import sellerio.common.swing.ExtensionFilter;
import sellerio.common.util.internal.CopyFile;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.querybuilder.designer.QueryMain;

public class CopyNodeDialog extends JDialog implements ActionListener {

	private JTextField oldNameField;
	private JTextField inputNameField;
	private JTextField dataRegistryFileField;
	private JButton okButton;
	private JButton cancelButton;
	private JButton browseDataRegistryFileButton;
	private DefaultMutableTreeNode parent;
	private DefaultMutableTreeNode node;
	/**
	 * Destination choices for the combo box, which is only built for DataViewNode; the
	 * three-argument constructor leaves this null.
	 */
	private DefaultMutableTreeNode[] databases;
	/**
	 * The copy created by a successful OK, exposed through getNode; stays null when the dialog is
	 * cancelled or validation fails.
	 */
	private DefaultMutableTreeNode newNode;
	private Manager manager;
	private boolean isModified = false;
	/**
	 * Created in init only for DataViewNode, so it is null for every other node kind;
	 * getNewQueryFile tests for that.
	 */
	private JComboBox cb_databases = null;
	private BrowseDialog browseDialog;
	private JFileChooser fileChooser;
	/**
	 * Root of the destination registry chosen with Browse; a DatabaseNode cannot be copied until
	 * it is set, and its child 0 receives ordinary databases while child 1 receives BigDataNode
	 * copies.
	 */
	private DefaultMutableTreeNode copy2Root = null;
	/**
	 * When set, getNewQueryFile derives the file name prefix from this destination registry
	 * instead of the current one.
	 */
	private String dataRegistryFileName = null;
	private final String DATAVIEWFILEEXT = ".dvw";
	private final String QUERYFILEEXT = ".qry";

	public CopyNodeDialog(Manager manager, DefaultMutableTreeNode parent, DefaultMutableTreeNode node) {
		// Passes no destination list, so this form is meant for node kinds that do not show the
		// database combo box.
		this(manager, parent, node, null);
	}

	public CopyNodeDialog(Manager manager, DefaultMutableTreeNode parent, DefaultMutableTreeNode node,
		DefaultMutableTreeNode[] dbs) {

		// Modal, so showing the dialog blocks the caller until dispose is reached in
		// actionPerformed.
		super(manager, LanguageEncoder.getText("Copy Node..."), true);
		this.manager = manager;
		this.parent = parent;
		this.node = node;
		this.databases = dbs;
		// init must run first because setValues writes into text fields that init creates.
		init();
		setValues();
		setPosition();
	}

	/**
	 * Suggests the old name plus "_copy", e.g. "Sales" becomes "Sales_copy"; for any other node
	 * kind both fields stay empty, and the original name is always read-only.
	 */
	private void setValues() {
		if (node != null && node instanceof QueryNode) {
			QueryNode qNode = (QueryNode) node;

			oldNameField.setText(qNode.getName());
			inputNameField.setText(qNode.getName() + "_copy");
		} else if (node != null && node instanceof DataViewNode) {
			DataViewNode dvNode = (DataViewNode) node;

			oldNameField.setText(dvNode.getName());
			inputNameField.setText(dvNode.getName() + "_copy");
		} else if (node != null && node instanceof DataViewQueryNode) {
			DataViewQueryNode dvqNode = (DataViewQueryNode) node;

			oldNameField.setText(dvqNode.getName());
			inputNameField.setText(dvqNode.getName() + "_copy");
		} else if (node != null && node instanceof DatabaseNode) {
			DatabaseNode dbNode = (DatabaseNode) node;

			oldNameField.setText(dbNode.getName());
			inputNameField.setText(dbNode.getName() + "_copy");
		}

		oldNameField.setEditable(false);
	}

	/**
	* Return whether forms have been modified.
	*/
	boolean isModified() {
		return isModified;
	}

	DefaultMutableTreeNode getNode() {
		return newNode;
	}

	public void actionPerformed(ActionEvent e) {
		// Both names are read on every event, including Browse, even though only the OK path uses
		// them.
		String newNodeName = inputNameField.getText().trim();
		String oldName = oldNameField.getText().trim();
		String msg = null;

		// The Browse path returns early, so the dialog stays open for the name to be entered.
		if (e.getSource() == browseDataRegistryFileButton) {
			dataRegistryFileName = loadFile(new String[] { "XML" });
			if (dataRegistryFileName != null) {
				dataRegistryFileField.setText(dataRegistryFileName);
				ReadXMLTable readXML = new ReadXMLTable();

				// A failed read only prints the trace and leaves copy2Root as it was; when it ends
				// up null the default data source tree is used, so a database copy is never
				// blocked by a bad registry file.
				try {
					copy2Root = readXML.getDataSources(dataRegistryFileName);
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				if (copy2Root == null) {
					copy2Root = ReadXMLTable.getDefaultDataSources();
				}
			}

			return;
		}

		// Pressing Enter in the new name field takes the same path as OK.
		if (e.getSource() == okButton || e.getSource() == inputNameField) {
			// input validation
			if (newNodeName == null || newNodeName.equals("")) {
				msg = LanguageEncoder.getText("Please enter the name of the node.");
			} else if (newNodeName.length() > 25) {
				// The limit matches the 25-column text fields; a 26-character name is rejected.
				msg = LanguageEncoder.getText("Node name can not be longer than 25 characters.");
			} else if (node instanceof DatabaseNode && copy2Root == null) {
				msg = LanguageEncoder.getText("Please select the destination data registry.");
			} else if (node instanceof DataViewNode) {
				// With nothing chosen in the combo box, the source parent's data view folder is
				// checked; a parent that is not a JNDI source is assumed to be a DatabaseNode.
				if (cb_databases.getSelectedItem() == null) {
					DefaultMutableTreeNode dvNode;

					if (parent instanceof JNDIDataSourceNode) {
						dvNode = ((JNDIDataSourceNode) parent).getDataViewNode();
					} else {
						dvNode = ((DatabaseNode) parent).getDataViewNode();
					}

					if (manager.managerPane.isChildNode(dvNode, newNodeName)) {
						msg = newNodeName + " " + LanguageEncoder.getText("already exists!");
					}
				} else {
					DefaultMutableTreeNode dvNode;

					if (cb_databases.getSelectedItem() instanceof JNDIDataSourceNode) {
						dvNode = ((JNDIDataSourceNode) cb_databases.getSelectedItem()).getDataViewNode();
					} else {
						dvNode = ((DatabaseNode) cb_databases.getSelectedItem()).getDataViewNode();
					}

					if (manager.managerPane.isChildNode(dvNode, newNodeName)) {
						msg = newNodeName + " " + LanguageEncoder.getText("already exists!");
					}
				}
			} else {
				// Queries, data view queries and databases must get a name different from the
				// original; databases get no further duplicate check here, so a clash is left to
				// the server copy.
				if (newNodeName.equals(oldName)) {
					msg = LanguageEncoder.getText("Please enter a different name of the node.");
				} else if (!newNodeName.equals(node.getUserObject().toString())) {
					if (node instanceof QueryNode) {
						DefaultMutableTreeNode dvNode;

						if (parent instanceof JNDIDataSourceNode) {
							dvNode = ((JNDIDataSourceNode) parent).getQueryNode();
						} else {
							dvNode = ((DatabaseNode) parent).getQueryNode();
						}

						if (manager.managerPane.isChildNode(dvNode, newNodeName)) {
							msg = newNodeName + " " + LanguageEncoder.getText("already exists!");
						}
					} else if (node instanceof DataViewQueryNode) {
						// Data view queries live directly under their DataViewNode, so siblings of
						// the source are checked.
						if (manager.managerPane.isChildNode(parent, newNodeName)) {
							msg = newNodeName + " " + LanguageEncoder.getText("already exists!");
						}
					}
				}
			}

			// An error keeps the dialog open so the user can correct the name.
			if (msg != null) {
				new JMessageDialog(manager, LanguageEncoder.getText("Error"), msg);
				return;
			}

			// create new node
			if (node != null && node instanceof QueryNode) {
				// Builds the copy, including a new query-builder file name, before it is hung
				// under the parent's query folder.
				QueryNode qNode = getNewQueryNode(((QueryNode) node), newNodeName);
				DefaultMutableTreeNode dmtNode;

				if (parent instanceof JNDIDataSourceNode) {
					dmtNode = ((JNDIDataSourceNode) parent).getQueryNode();
				} else {
					dmtNode = ((DatabaseNode) parent).getQueryNode();
				}

				dmtNode.add(qNode);

				// In server mode the same registry file is both source and destination; a relative
				// location is resolved against the eres directory, e.g. "reg/ds.xml" with eresDir
				// "/srv/e" gives "/srv/e/reg/ds.xml".
				if (ServerMessage.useServer) {
					String eresDir = manager.getEresDir();

					if (eresDir == null) {
						eresDir = ServerMessage.eresDir;
					}

					String dataSourceLoc = manager.managerPane.dataSourceLoc;

					if (!(new File(dataSourceLoc)).isAbsolute()) {
						dataSourceLoc = eresDir + "/" + dataSourceLoc;
					}

					copyNode(node, dmtNode, newNodeName, dataSourceLoc, dataSourceLoc);
				}

				newNode = qNode;
			} else if (node != null && node instanceof DataViewNode) {
				DataViewNode dvNode = getNewDataViewNode(((DataViewNode) node), newNodeName);
				DefaultMutableTreeNode dmtNode;

				// A chosen destination database takes the copy; otherwise it stays beside the
				// original.
				if (cb_databases.getSelectedItem() != null) {
					if (cb_databases.getSelectedItem() instanceof JNDIDataSourceNode) {
						dmtNode = ((JNDIDataSourceNode) cb_databases.getSelectedItem()).getDataViewNode();
					} else {
						dmtNode = ((DatabaseNode) cb_databases.getSelectedItem()).getDataViewNode();
					}

					dmtNode.add(dvNode);

					if (ServerMessage.useServer) {
						String eresDir = manager.getEresDir();

						if (eresDir == null) {
							eresDir = ServerMessage.eresDir;
						}

						String dataSourceLoc = manager.managerPane.dataSourceLoc;

						if (!(new File(dataSourceLoc)).isAbsolute()) {
							dataSourceLoc = eresDir + "/" + dataSourceLoc;
						}

						copyNode(node, dmtNode, newNodeName, dataSourceLoc, dataSourceLoc);
					}
				} else {
					if (parent instanceof JNDIDataSourceNode) {
						dmtNode = ((JNDIDataSourceNode) parent).getDataViewNode();
					} else {
						dmtNode = ((DatabaseNode) parent).getDataViewNode();
					}

					dmtNode.add(dvNode);

					if (ServerMessage.useServer) {
						String eresDir = manager.getEresDir();

						if (eresDir == null) {
							eresDir = ServerMessage.eresDir;
						}

						String dataSourceLoc = manager.managerPane.dataSourceLoc;

						if (!(new File(dataSourceLoc)).isAbsolute()) {
							dataSourceLoc = eresDir + "/" + dataSourceLoc;
						}

						copyNode(node, dmtNode, newNodeName, dataSourceLoc, dataSourceLoc);
					}
				}

				newNode = dvNode;
			} else if (node != null && node instanceof DataViewQueryNode) {
				// The copy goes under the same DataViewNode as the original, so parent is cast to
				// that type.
				DataViewQueryNode dvQueryNode = getNewDataViewQueryNode(((DataViewQueryNode) node),
						newNodeName);

				((DataViewNode) parent).add(dvQueryNode);

				if (ServerMessage.useServer) {
					String eresDir = manager.getEresDir();

					if (eresDir == null) {
						eresDir = ServerMessage.eresDir;
					}

					String dataSourceLoc = manager.managerPane.dataSourceLoc;

					if (!(new File(dataSourceLoc)).isAbsolute()) {
						dataSourceLoc = eresDir + "/" + dataSourceLoc;
					}

					copyNode(node, parent, newNodeName, dataSourceLoc, dataSourceLoc);
				}

				newNode = dvQueryNode;
			} else if (node != null && node instanceof DatabaseNode) {
				// parent is repointed at the destination folder so getDatabaseNode and copyNode
				// see it, and is restored afterwards.
				DefaultMutableTreeNode bk_parent = parent;

				// we need to set the 'copy to' node first
				if (node instanceof BigDataNode) {
					// Index 1 is the big data folder and index 0 the ordinary database folder of
					// the destination registry.
					parent = (DefaultMutableTreeNode) copy2Root.getChildAt(1);
				} else {
					parent = (DefaultMutableTreeNode) copy2Root.getChildAt(0);
				}

				// The database copy is not attached to any local tree node here; in server mode
				// only the registry copy below places it.
				DatabaseNode dbNode = getDatabaseNode((DatabaseNode) node, newNodeName);

				if (ServerMessage.useServer) {
					String eresDir = manager.getEresDir();

					if (eresDir == null) {
						eresDir = ServerMessage.eresDir;
					}

					// Source and destination registries differ here: the destination is the file
					// picked with Browse, the source is the manager's current registry.
					String destReg = dataRegistryFileName;
					String srcReg = manager.managerPane.dataSourceLoc;

					if (!(new File(destReg)).isAbsolute()) {
						destReg = eresDir + "/" + destReg;
					}

					if (!(new File(srcReg)).isAbsolute()) {
						srcReg = eresDir + "/" + srcReg;
					}

					copyNode(node, parent, newNodeName, destReg, srcReg);
				}

				newNode = dbNode;
				parent = bk_parent;
			} else {
				// For other node kinds nothing is created, yet the flow still falls through to set
				// isModified and close.
				System.out.println("You can only copy the QueryNode, DataViewNode and DataViewQueryNode!");
			}

			isModified = true;
		}

		// Reached by a completed OK, by Cancel and by any other event source not handled above.
		setVisible(false);
		dispose();
	}

	private String loadFile(final String[] ext) {
		String regFileName = dataRegistryFileField.getText().trim();
		String regDir = null;

		if (regFileName != null && !regFileName.equals("") && regFileName.toUpperCase().endsWith(".XML")) {
			regFileName = regFileName.replace('\\', '/');

			int index = regFileName.lastIndexOf('/');

			if (index != -1) {
				regDir = regFileName.substring(0, index);

				try {
					if (regDir != null && !(new FileInfo(regDir)).isDirectory()) {
						regDir = null;
					}
				} catch (Exception e) {
					regDir = null;
				}
			}
		}

		// Whatever was derived from the text field is replaced; the chooser always starts in the
		// manager's data registry directory.
		regDir = manager.getDataRegistryDirectory();

		// The plain file chooser is used only outside server mode on a load balancer; every other
		// setup goes through BrowseDialog.
		if (!ServerMessage.useServer && ServerMessage.isLoadBalancer) {
			fileChooser = new JFileChooser(LanguageEncoder.getText("Select file"));

			final ExtensionFilter fileFilter = new ExtensionFilter(ext);

			fileChooser.addChoosableFileFilter(fileFilter);
			fileChooser.setCurrentDirectory(new File(regDir));
			int result = fileChooser.showDialog(manager, null);

			// On Cancel null is returned, and the caller then leaves the field and copy2Root as
			// they were.
			if (result != JFileChooser.APPROVE_OPTION || fileChooser.getSelectedFile() == null) {
				return null;
			}

			// Returns an absolute path, so later isAbsolute checks leave it unchanged.
			return fileChooser.getSelectedFile().getAbsolutePath();
		}

		browseDialog = BrowseDialog.create(manager, regDir, ext);
		browseDialog.setVisible(true);

		// Returns whatever the browse dialog reports as selected, which the caller treats as
		// cancelled when null.
		return browseDialog.getSelectedFile();
	}

	/**
	 * Builds a unique base file name as registry stem, owner, new name, e.g. registry
	 * "conf/DS.xml", owner "Sales DB", name "q 1" gives "DS_Sales_DB_q_1"; if that file exists,
	 * "_0", "_1" and so on are appended.
	 */
	private String getNewQueryFile(String newNodeName, boolean forDataViewNode, boolean forDataViewQueryNode) {
		// Only plain query nodes use the query extension; data views and data view queries share
		// the data view extension.
		String ext = ((!forDataViewNode) && (!forDataViewQueryNode)) ? QUERYFILEEXT : DATAVIEWFILEEXT;
		String fileprefix = null;

		if (dataRegistryFileName != null) {
			fileprefix = dataRegistryFileName;
		} else {
			fileprefix = manager.managerPane.dataSourceLoc;
		}

		// Both separator kinds are stripped before cutting at ".XML", matched in any case, so the
		// registry name must contain that extension.
		fileprefix = fileprefix.substring(fileprefix.lastIndexOf('/') + 1);
		fileprefix = fileprefix.substring(fileprefix.lastIndexOf('\\') + 1);
		fileprefix = fileprefix.substring(0, fileprefix.toUpperCase().indexOf(".XML"));

		// The owner segment depends on what is being named: the parent, the chosen destination
		// database, or the enclosing data view's name.
		if (forDataViewNode && (cb_databases == null)) {
			fileprefix += ("_" + parent.getUserObject() + "_");
		} else if (forDataViewNode && (cb_databases.getSelectedItem() != null)) {
			fileprefix += ("_" + ((DefaultDataSourceNode) cb_databases.getSelectedItem()).getUserObject() + "_");
		} else if (forDataViewQueryNode) {
			// While data view children are copied, parent is the new DataViewNode, so child files
			// are named after the new view.
			fileprefix += ("_" + ((DataViewNode) parent).getName() + "_");
		} else {
			fileprefix += ("_" + parent.getUserObject() + "_");
		}

		String newQueryFile = fileprefix + newNodeName;

		newQueryFile = newQueryFile.replace(' ', '_');

		String tmp = newQueryFile;
		int ct = 0;

		// check existence of new query file of the same type
		try {
			// Probing stops at the first free name; an error while probing just returns the
			// current candidate.
			while ((new FileInfo(QueryMain.QUERYDIR + newQueryFile + ext)).exists()) {
				newQueryFile = tmp + "_" + ct++;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return newQueryFile;
	}

	/**
	 * Copies SQL and flags into a node with a fresh ID; a query-builder file is renamed only when
	 * one exists, and is copied on disk only outside server mode.
	 */
	private QueryNode getNewQueryNode(QueryNode oldNode, String newNodeName) {
		QueryNode newQueryNode = new QueryNode(newNodeName);

		newQueryNode.setID(manager.getNextID());
		newQueryNode.setSQL(oldNode.getSQL());
		newQueryNode.setQueryBuilderUsed(oldNode.isQueryBuilderUsed());

		String oldQueryFile = oldNode.getQueryFile();

		if (oldNode.isQueryBuilderUsed() && (oldQueryFile != null)) {
			String newQueryFile = getNewQueryFile(newNodeName, false, false);

			newQueryNode.setQueryFile(newQueryFile);

			if (!ServerMessage.useServer) {
				CopyFile.copy(QueryMain.QUERYDIR + oldQueryFile + QUERYFILEEXT,
					QueryMain.QUERYDIR + newQueryFile + QUERYFILEEXT);
			}
		}

		newQueryNode.setDictionaryCompatible(oldNode.isDictionaryCompatible());
		newQueryNode.setInSet(oldNode.getInSet());

		return newQueryNode;
	}

	/**
	 * The data view file is copied on disk whether or not server mode is on, then every
	 * DataViewQueryNode child is copied under its own name.
	 */
	private DataViewNode getNewDataViewNode(DataViewNode oldNode, String newNodeName) {
		DataViewNode dvNode = new DataViewNode(newNodeName);

		dvNode.setID(manager.getNextID());
		dvNode.setSQL(oldNode.getSQL());

		String newQueryFile = getNewQueryFile(newNodeName, true, false);

		dvNode.setQueryFile(newQueryFile);

		String oldQueryFile = oldNode.getQueryFile();

		if (oldQueryFile != null) {
			CopyFile.copy(QueryMain.QUERYDIR + oldQueryFile + DATAVIEWFILEEXT,
				QueryMain.QUERYDIR + newQueryFile + DATAVIEWFILEEXT);
		}

		DefaultMutableTreeNode old_parent = parent;

		// Repointing parent makes getNewQueryFile name each child's files after this new data
		// view; it is restored before returning.
		parent = dvNode;

		// add dataviewquery child nodes
		for (int i = 0; i < oldNode.getChildCount(); i++) {
			if (oldNode.getChildAt(i) instanceof DataViewQueryNode) {
				DataViewQueryNode newQuery = getNewDataViewQueryNode(((DataViewQueryNode) oldNode.getChildAt(i)),
						((DataViewQueryNode) oldNode.getChildAt(i)).getName());

				dvNode.add(newQuery);
			}
		}

		parent = old_parent;

		return dvNode;
	}

	/**
	 * The data view file name comes from getNewQueryFile, and the query file takes that name plus
	 * "_query", e.g. "DS_View_q_query", then "_query_0" if taken.
	 */
	private DataViewQueryNode getNewDataViewQueryNode(DataViewQueryNode oldNode, String newNodeName) {
		DataViewQueryNode dvQueryNode = new DataViewQueryNode(newNodeName);

		dvQueryNode.setID(manager.getNextID());
		dvQueryNode.setSQL(oldNode.getSQL());

		String newDataViewFile = getNewQueryFile(newNodeName, false, true);

		dvQueryNode.setDataViewFile(newDataViewFile);

		String oldQueryFile = oldNode.getQueryFile();
		String oldDataViewFile = oldNode.getDataViewFile();
		String newQueryFile = newDataViewFile + "_query";
		String tmp = newQueryFile;
		int ct = 0;

		// check the existence of new query file
		try {
			while ((new FileInfo(QueryMain.QUERYDIR + newQueryFile + DATAVIEWFILEEXT)).exists()) {
				newQueryFile = tmp + "_" + ct++;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Unlike the data view file, the stored query file keeps the query directory prefix, which
		// is why the old query file below is copied by its stored path alone.
		newQueryFile = QueryMain.QUERYDIR + newQueryFile;
		dvQueryNode.setQueryFile(newQueryFile);
		CopyFile.copy(QueryMain.QUERYDIR + oldDataViewFile + DATAVIEWFILEEXT,
			QueryMain.QUERYDIR + newDataViewFile + DATAVIEWFILEEXT);
		CopyFile.copy(oldQueryFile + DATAVIEWFILEEXT, newQueryFile + DATAVIEWFILEEXT);

		return dvQueryNode;
	}

	/**
	 * Copies the connection settings, password included, into a node of the same class with a
	 * fresh ID, then rebuilds the "Queries" and "Data Views" folders; children under any other
	 * label are not copied.
	 */
	private DatabaseNode getDatabaseNode(DatabaseNode oldNode, String newNodeName) {
		DatabaseNode dbNode;

		if (oldNode instanceof BigDataNode) {
			dbNode = new BigDataNode(newNodeName);
		} else {
			dbNode = new DatabaseNode(newNodeName);
		}

		dbNode.setID(manager.getNextID());
		dbNode.setDriver(oldNode.getDriver());
		dbNode.setURL(oldNode.getURL());
		dbNode.setUserName(oldNode.getUserName());
		dbNode.setPassword(oldNode.getPassword());
		dbNode.setLoginRequired(oldNode.isLoginRequired());
		dbNode.setAutoJoin(oldNode.isAutoJoin());
		dbNode.setTableNameFormat(oldNode.getTableNameFormat());

		int numChild = oldNode.getChildCount();

		DefaultMutableTreeNode old_parent = parent;

		// With parent set to the new database, query and data view file names use the new
		// database's name, since cb_databases is null for this dialog.
		parent = dbNode;

		for (int i = 0; i < numChild; i++) {
			DefaultDataSourceNode oldNextLevelNode = ((DefaultDataSourceNode) oldNode.getChildAt(i));
			DefaultDataSourceNode newNextLevelNode;

			// Folders are recognised only by their exact label text.
			if (oldNextLevelNode.getUserObject().equals("Queries")) {
				dbNode.add(newNextLevelNode = new DefaultDataSourceNode("Queries"));

				for (int j = 0; j < oldNextLevelNode.getChildCount(); j++) {
					if (oldNextLevelNode.getChildAt(j) instanceof QueryNode) {
						QueryNode oldQueryNode = (QueryNode) oldNextLevelNode.getChildAt(j);
						QueryNode newQueryNode = getNewQueryNode(oldQueryNode, oldQueryNode.getName());

						newNextLevelNode.add(newQueryNode);
					}
				}
			} else if (oldNextLevelNode.getUserObject().equals("Data Views")) {
				dbNode.add(newNextLevelNode = new DefaultDataSourceNode("Data Views"));

				for (int k = 0; k < oldNextLevelNode.getChildCount(); k++) {
					if (oldNextLevelNode.getChildAt(k) instanceof DataViewNode) {
						DataViewNode oldDataViewNode = (DataViewNode) oldNextLevelNode.getChildAt(k);
						DataViewNode newDataViewNode = getNewDataViewNode(oldDataViewNode,
								oldDataViewNode.getName());

						newNextLevelNode.add(newDataViewNode);
					}
				}
			}
		}

		parent = old_parent;

		return dbNode;
	}

	private void init() {
		this.setBackground(Color.lightGray);

		// setup entry fields
		int row = 2;
		// A third row holds the destination combo box or the registry field, depending on node
		// kind.
		if (node instanceof DataViewNode || node instanceof DatabaseNode) {
			row = 3;
		}

		JPanel labelPanel = new JPanel(new GridLayout(row, 1, 5, 5));
		JPanel textPanel = new JPanel(new GridLayout(row, 1, 5, 5));
		JPanel browsePanel = null;
		EmptyBorder inset = new EmptyBorder(10, 10, 10, 5);

		labelPanel.setBorder(inset);

		inset = new EmptyBorder(10, 5, 10, 10);
		textPanel.setBorder(inset);

		labelPanel.add(new JLabel(LanguageEncoder.getText("Original Name :")));
		labelPanel.add(new JLabel(LanguageEncoder.getText("New Name :")));
		textPanel.add(oldNameField = new JTextField(25));
		textPanel.add(inputNameField = new JTextField(25));

		if (node instanceof DataViewNode) {
			labelPanel.add(new JLabel(LanguageEncoder.getText("Destination Database :")));
			cb_databases = new JComboBox(databases);
			// The combo box starts on the source's own database, so OK without changing it copies
			// in place.
			cb_databases.setSelectedItem(parent);
			textPanel.add(cb_databases);
		}

		if (node instanceof DatabaseNode) {
			browsePanel = new JPanel(new GridLayout(row, 1, 5, 5));
			labelPanel.add(new JLabel(LanguageEncoder.getText("Destination Data Registry :")));
			textPanel.add(dataRegistryFileField = new JTextField(25));
			// Two blank labels push the Browse button down to line up with the third row.
			browsePanel.add(new JLabel(""));
			browsePanel.add(new JLabel(""));
			browsePanel.add(browseDataRegistryFileButton = new JButton(LanguageEncoder.getText("Browse Data Registry...")));
			browseDataRegistryFileButton.addActionListener(this);
		}

		inputNameField.addActionListener(this);

		JPanel p1 = new JPanel();

		p1.setLayout(new BorderLayout());
		p1.add("West", labelPanel);
		p1.add("Center", textPanel);

		if (browsePanel != null) {
			p1.add("East", browsePanel);
		}

		okButton = new JButton(LanguageEncoder.getText("OK"));
		cancelButton = new JButton(LanguageEncoder.getText("Cancel"));

		okButton.addActionListener(this);
		cancelButton.addActionListener(this);

		// add buttons
		JPanel p2 = new JPanel();

		p2.setLayout(new FlowLayout(FlowLayout.RIGHT));
		p2.add(okButton);
		p2.add(cancelButton);

		JPanel contentPane = (JPanel) getContentPane();

		contentPane.add("Center", p1);
		contentPane.add("South", p2);
		pack();
	}

	/**
	 * Packs again and centers the dialog over the manager window.
	 */
	private void setPosition() {
		pack();
		setLocationRelativeTo(getParent());
	}

	/**
	 * Any refusal or exception is only reported in a dialog; the local tree change made before
	 * this call stays as it is either way.
	 */
	private void copyNode(DefaultMutableTreeNode src, DefaultMutableTreeNode destParent, String destName,
		String destFile, String srcFile) {
		try {
			if (!DataRegClient.copyNode(src, destParent, destName, destFile, srcFile)) {
				new JMessageDialog(manager, LanguageEncoder.getText("Error"),
					LanguageEncoder.getText("failed to copy node, " +
						"the destination node already exists, or the node or its subnodes is currently being used by another user."));
			}
		} catch (Exception e) {
			e.printStackTrace();
			new JMessageDialog(manager, LanguageEncoder.getText("Error"),
				e.getMessage());
		}
	}
}
