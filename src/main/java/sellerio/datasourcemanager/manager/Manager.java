package sellerio.datasourcemanager.manager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;

import sellerio.common.paramquery.QueryInParamSet;
import sellerio.common.paramquery.SOAPQueryFileInfo;
import sellerio.common.paramquery.SalesForceQueryFileInfo;
import sellerio.common.swing.OpenFileDialog;
import sellerio.common.swing.OverWriteDialog;
import sellerio.common.util.BrowseDirectories;
import sellerio.common.util.dtd.elements.DTD;
import sellerio.common.util.dtd.elements.DTDElement;
import sellerio.common.util.internal.DTDUtil;
import sellerio.common.util.internal.DeleteFile;
import sellerio.common.util.internal.ExcelFileInfo;
import sellerio.common.util.internal.IDataInterchange;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.QbUtil;
import sellerio.common.util.internal.XMLFieldInfo;
import sellerio.common.util.internal.XMLFileQueryInfo;
import sellerio.datasourcemanager.manager.xmlschema.XMLSchemaTree;

public class Manager extends javax.swing.JDialog {
	
	/**
	* A string for the label
	*/
	public static String WAIT_TITLE = LanguageEncoder.getText("Please wait...");

	/**
	* A string for the manager frame
	*/
	String title = LanguageEncoder.getText("Data Source Manager");

	/**
	* A JPanel for the tree view manager pane
	*/
	public ManagerPane managerPane;

	/**
	* A IDataInterchange instance
	*/
	public IDataInterchange interchange;
	
	/**
	* The designer home directory
	*/
	String eresDir;

	/**
	* A flag to decide whether to show the <code>Back</code> button
	*/
	boolean showBackButton = false;

	/**
	* A flag to decide whether to show the
	* <code>Create Report</code> button
	*/
	boolean showCreateReportButton = false;

	/**
	* A flag to decide whether to show the
	* <code>Create Chart</code> button
	*/
	boolean showCreateChartButton = false;

	/**
	* A flag to decide whether to show the <code>Back</code> button
	* in StartupDialog The default value is true
	*/
	private boolean showStartupBackButton = true;

	/**
	* The database user name
	*/
	String userName;

	/**
	* The database password
	*/
	String password;

	/**
	* The JDBC url to connect to the database
	*/
	String url;

	/**
	* The JDBC driver
	*/
	String driver;

	/**
	* A vector containing the infomation of the additional databases
	*/
	Vector additionalDb;

	/**
	* The JNDI name to connect to the database
	*/
	String JNDIName;

	/**
	* A flag to indicate whether to use JNDI datasource
	*/
	boolean useJNDIDataSource;

	/**
	* A flag to indicate whether to cancel instead of close the Manager
	* The default value is true
	*/
	boolean cancelWhenClose = true;

	/**
	* A Hashtable the connection to the ejb server environment
	*/
	Hashtable env;

	/**
	* The selected node
	*/
	DefaultMutableTreeNode node;

	/** The WindowAdapter used to close the dialog */
	private WindowAdapter ManagerWindowAdapter = new WindowAdapter() {
		// With cancelWhenClose the interchange decides what closing means; otherwise the dialog
		// just hides and releases its resources.
		public void windowClosing(WindowEvent e) {

			if (cancelWhenClose) {
				interchange.cancel();
			} else
				{
				setVisible(false);
				dispose();
			}

		}

	};

	/**
	* A flag to decide whether to show the <code>Change</code> button
	*/
	boolean showChangeButton = false;

	/**
	* A IChangeDataRegistry instance
	*/
	IChangeDataRegistry changeDataRegistry;

	/**
	*
	* This attribute specifies whether the content of
	* the ManagerPane can be modified. It is used as a means to specify
	* the read only attribute of the ManagerPane
	*
	*/
	boolean canModify = true;

	ICheckPrivilege checkPrivilegeObj;

	boolean fromOrganizer = false;

	/**
	* A flag to decide whether to show the <code>Done</code> button
	*/
	boolean showDoneButton = false;

	/**
	*  A flag to decide whether the <code>Next</code> button is visible
	*/
	boolean showNextButton = true;

	/**
	* The database source type
	*/
	public static int QUERY = 1;

	/**
	* The database source type
	*/
	public static int DATAVIEW = 2;


	/**
	* A array of String to store the default parameter names use in Designer
	*/
	private String[] defaultParamNames = null;

	/**
	* A flag to indicate whether the default values are required for parameters
	* The default value is false
	*/
	private boolean defaultValueRequired = false;


	/**
	* A Vector of DataSourceManager listeners
	*/
	private Vector managerListeners = null;

	/**
	 * The last ID
	 */
	private long lastID;
	/**
	 * The registry ID
	 */
	private long registryID;

	private static IImportQRYFile importQRYFile;

	public Manager(
		JDialog parent,
		IDataInterchange interchange,
		boolean showBackButton,
		boolean showDoneButton,
		boolean showStartupBackButton,
		ICheckPrivilege checkPrivilegeObj) {
		// Delegates with no Create Chart or Create Report button, modification allowed and cancel
		// on close.
		this(
			parent,
			interchange,
			showBackButton,
			showDoneButton,
			showStartupBackButton,
			false,
			 false,
			checkPrivilegeObj,
			true, true);
	}

	/**
	 * Creates new form Manager
	 */
	public Manager(
		JDialog parent,
		IDataInterchange interchange,
		boolean showBackButton,
		boolean showDoneButton,
		boolean showStartupBackButton,
		boolean showCreateChartButton,
		boolean showCreateReportButton,
		ICheckPrivilege checkPrivilegeObj,
		boolean canModify,
		boolean cancelWhenClose) {
		// The dialog is modal, so setVisible(true) blocks the caller until it is closed.
		super(parent, true);
		addWindowListener(ManagerWindowAdapter);

		this.interchange = interchange;
		this.showBackButton = showBackButton;
		this.showDoneButton = showDoneButton;
		this.showStartupBackButton = showStartupBackButton;
		this.showCreateChartButton = showCreateChartButton;
		this.showCreateReportButton = showCreateReportButton;
		this.checkPrivilegeObj = checkPrivilegeObj;
		// if done button is shown, next button should not be shown
		if (showDoneButton) {
			// Done and Next are mutually exclusive: showing Done always hides Next.
			showNextButton = false;
		}
		this.canModify = canModify;
		this.cancelWhenClose = cancelWhenClose;
	}
	
	public Manager(
			Frame parent,
			IDataInterchange interchange,
			boolean showBackButton,
			boolean showDoneButton,
			boolean showStartupBackButton,
			boolean showCreateChartButton,
			boolean showCreateReportButton,
			ICheckPrivilege checkPrivilegeObj,
			boolean canModify,
			boolean cancelWhenClose,
			boolean fromOrganizer) {
		super(parent, true);
		addWindowListener(ManagerWindowAdapter);

		this.interchange = interchange;
		this.showBackButton = showBackButton;
		this.showDoneButton = showDoneButton;
		this.showStartupBackButton = showStartupBackButton;
		this.showCreateChartButton = showCreateChartButton;
		this.showCreateReportButton = showCreateReportButton;
		this.checkPrivilegeObj = checkPrivilegeObj;
		// if done button is shown, next button should not be shown
		if (showDoneButton) {
			showNextButton = false;
		}
		this.canModify = canModify;
		this.cancelWhenClose = cancelWhenClose;
	
		this.fromOrganizer = fromOrganizer;
	
	}

	/**
	 * Creates new form Manager
	 */
	public Manager(
		JDialog parent,
		IDataInterchange interchange,
		boolean showChangeButton,
		IChangeDataRegistry changeDataRegistry,
		boolean canModify) {
		// This form always hides Back and Done and shows Next; the privilege object stays null, so
		// newDataReg cannot be used on a Manager built this way.
		super(parent, true);
		addWindowListener(ManagerWindowAdapter);
		this.interchange = interchange;
		this.showBackButton = false;
		this.showDoneButton = false;
		this.showNextButton = true;
		this.showChangeButton = showChangeButton;
		this.changeDataRegistry = changeDataRegistry;
		this.canModify = canModify;
	}

	/**
	 * Asks for a new data registry file and opens it
	 * @return the selected data registry file, or null if none was chosen
	 */
	public String newDataReg() {
		title = LanguageEncoder.getText("New Data Registry");
		setTitle(title);
		JPanel mPanel = null;
		String selectedFile = null;
		// Always true here: this method only creates registries.
		boolean isNewFile = true;

		OpenFileDialog fDialog = new OpenFileDialog(
			this,
			title,
			null,
			new String[] {"XML"},
			getDataRegistryDirectory(),
			false,
			false);
		fDialog.setVisible(true);

		if (fDialog.getSelectedFile() != null) {
			// The chosen name is resolved against the data registry directory of the privilege
			// object, not against the directory browsed in the dialog; backslashes become '/' so
			// the checks below see one separator style.
			String dataRegDir = checkPrivilegeObj.getDataRegistryDir();
			dataRegDir = dataRegDir.replace('\\', '/');
			if (!dataRegDir.endsWith("/")) {
				// File.separator may be '\\' here, which is why the joined path is normalised
				// again on the next line but one.
				dataRegDir = dataRegDir + File.separator;
			}
			selectedFile = dataRegDir + fDialog.getSelectedFile();
			selectedFile = selectedFile.replace('\\', '/');
			setDataRegistryDirectory(fDialog.getCurrentDirectory());
		}

		if (selectedFile != null) {
			String msg = null;
			if (StartupDialog.containInvalidChar(selectedFile)) {
				msg = LanguageEncoder.getText("A filename contains invalid characters");
			} else if (selectedFile.endsWith("/") || selectedFile.endsWith("\\")) {
				msg = LanguageEncoder.getText("Invalid file name!");
			}
			if (msg != null) {
				selectedFile = null;
				new JMessageDialog(this, LanguageEncoder.getText("Error"), msg);
				return null;
			}

			// The check ignores case, so "a.XML" keeps its name while "a" becomes "a.xml".
			if (!selectedFile.toUpperCase().endsWith(".XML")) {
				selectedFile = selectedFile + ".xml";
			}

			// an existing file is only replaced with write privilege and after confirmation
			if (OverWriteDialog.findFile(selectedFile)) {
				if (!checkPrivilegeObj.canModify(selectedFile)) {
					String message = LanguageEncoder.getText("File exists. You have no write privilege. Enter another name.");
					JOptionPane.showMessageDialog(
						this,
						message,
						LanguageEncoder.getText("Warning"),
						JOptionPane.ERROR_MESSAGE);
					return null;
				}
				if (!OverWriteDialog.continueSave(this, selectedFile)) {
					return null;
				}
				// The old file is deleted before the pane is built with isNewFile true, so the
				// pane starts from an empty registry.
				new DeleteFile(selectedFile).delete();
			}
		}

		if (selectedFile != null) {
			setTitle(title + " : " + getRelativeFileName(selectedFile));
		}

		if (selectedFile != null) {
			try {
				mPanel = getManagerPane(selectedFile, isNewFile, null);
			} catch (Exception ex) {
				ex.printStackTrace();
				JOptionPane.showMessageDialog(
					this,
					LanguageEncoder.getText("Cannot open specified data registry!\n")
						+ ex.toString(),
					LanguageEncoder.getText("Error"),
					JOptionPane.ERROR_MESSAGE);
				mPanel = null;
			}
		}

		// On a failed or cancelled selection the current content pane is left unchanged, yet the
		// title may already name the new file.
		if (mPanel != null) {
			JPanel contentPane = new JPanel();
			contentPane.setName("JFrameContentPane");
			contentPane.setLayout(new BorderLayout());
			contentPane.add(mPanel, BorderLayout.CENTER);
			setContentPane(contentPane);
			setPosition();
		}

		return selectedFile;
	}

	/**
	 * Returns the part of the file name after "DataRegistry/", or the whole name
	 */
	private String getRelativeFileName(String name) {
		// The offset 13 is the length of "DataRegistry/", so "a/DataRegistry/x.xml" gives "x.xml";
		// names without that part are returned whole.
		int index = name.indexOf("DataRegistry/");
		if (index > -1) {
			return name.substring(index + 13);
		}
		return name;
	}

	/**
	 * The initiate function
	 * @param dataSource The datasource file
	 * @param fromDesigner A flag indicates whether starts from designer
	 * @param invisibleNode A Vector of hidden nodes
	 * @return Return false to stop the startup process
	 */
	public boolean initialize(
		String dataSource,
		boolean fromDesigner,
		Vector invisibleNode) {
		setTitle(title);
		JPanel mPanel = null;
		boolean isNewFile = false;

		String registryFile = null;
		// Loops until a pane opens: with no data source the startup dialog is shown again after
		// each failure; a given data source that fails to open ends the method with false instead.
		while (mPanel == null) {
			if (dataSource == null) {
				StartupDialog startupDialog = new StartupDialog(this);
				startupDialog.setVisible(true);

				// Closing the startup dialog without a choice ends the startup process.
				if (!startupDialog.isModified()) {
					return false;
				}

				registryFile = startupDialog.getSelectedFile();
				isNewFile = startupDialog.isNewFile();
			} else {
				registryFile = dataSource;

				// the back button is shown only when opened from the designer
				if (fromDesigner) {
					showBackButton = true;
				} else {
					showBackButton = false;
				}
			}

			try {
				mPanel = getManagerPane(registryFile, isNewFile, invisibleNode);

				// Once a pane opens, dataSource holds the file that was opened, so the title below
				// shows it even when it came from the startup dialog.
				dataSource = registryFile;
			} catch (Exception ex) {
				ex.printStackTrace();
				JOptionPane.showMessageDialog(
					this,
					LanguageEncoder.getText("Cannot open specified data registry!\n")
						+ QbUtil.replace(
							ex.toString(),
							"Exception: ",
							"Exception:\n"),
					LanguageEncoder.getText("Error"),
					JOptionPane.ERROR_MESSAGE);
				mPanel = null;
				// Reached only when the given data source could not be opened; a file picked in
				// the startup dialog leaves dataSource null here, so the loop offers the dialog
				// again.
				if (dataSource != null) {
					return false;
				}
			}
		}
		if (dataSource != null) {
			setTitle(title + " : " + dataSource);
		}

		JPanel contentPane = new JPanel();
		contentPane.setName("JFrameContentPane");
		contentPane.setLayout(new BorderLayout());
		contentPane.add(mPanel, BorderLayout.CENTER);
		setContentPane(contentPane);
		setPosition();

		return true;
	}

	/**
	 *  Set the pre-selected Data Registry
	 *  @param dataSource - pre-select Data registry
	 *
	 **/
	protected void setPresetDataRegistry(String dataSource) {
		interchange.setPresetDataRegistry(dataSource);
	}

	private JPanel getManagerPane(
		String dataSource,
		boolean newFile,
		Vector invisibleNode)
		throws Exception {
		managerPane = new ManagerPane(this, dataSource, newFile, invisibleNode);
		return managerPane;
	}

	/**
	 * @return boolean return true if the <code>Back</code> button is shown
	 */

	boolean showBackButton() {
		return showBackButton;
	}

	/**
	 * @return boolean return true if the <code>Change</code> button is shown
	 */

	boolean showChangeButton() {
		return showChangeButton;
	}

	boolean showStartupBackButton() {
		return showStartupBackButton;
	}

	IChangeDataRegistry getChangeDataRegistry() {
		return changeDataRegistry;
	}

	/**
	 * @return boolean return true if write is allowed.
	 */

	public boolean canModify() {
		// when QD checks whether a node can be modified, the time is
		// reset to that moment
		if (managerPane != null) {
			managerPane.resetSessionTimeoutInterval();
		}
		return canModify;
	}

	public void setCanModify(boolean b) {
		canModify = b;
	}

	/**
	 * @return boolean return true if the <code>Create Report</code> button is shown
	 */

	boolean showCreateReportButton() {
		return showCreateReportButton;
	}


	/**
	 * Sizes the dialog to 35% of the screen width and 45% of its height
	 * and centers it on the parent
	 */
	private void setPosition() {
		pack();
		Dimension screenSize = this.getToolkit().getScreenSize();
		Dimension dim = getPreferredSize();
		// The preferred size from pack is overwritten entirely: on a 1920x1080 screen the dialog
		// becomes 672x486.
		dim.height = (int) (screenSize.height * 0.45);
		dim.width = (int) (screenSize.width * 0.35);
		this.setSize(dim);
		
		setLocationRelativeTo(getParent());
	}

	
	IDataInterchange getInterchangeProcess() {
		return interchange;
	
	}

	/**
	 *
	 * This function updates the data source registry.
	 *
	 */
	boolean updateDataSource()
	{
		StartupDialog startupDialog = new StartupDialog(this);
		startupDialog.setVisible(true);

		if(!startupDialog.isModified())
			return false;

		String dataSource = startupDialog.getSelectedFile();

		// The title changes only when a file was chosen and the pane accepted it.
		boolean success = managerPane.updateDataSource(dataSource, startupDialog.isNewFile());

		if(dataSource != null && success){
			setTitle(title + " : " + dataSource );
		}

		return (dataSource != null) && success;
	}





	/*********************

		Data exchange

	***********************/

	void setURL(String url) {
		this.url = url;
	}

	void setDriver(String driver) {
		this.driver = driver;
	}

	void setUserName(String userName) {
		this.userName = userName;
	}

	void setPassword(String password) {
		this.password = password;
	}

	void setAdditionalDb(Vector addDb) {
		this.additionalDb = addDb;
	}

	void setJNDIName(String JNDIName) {
		this.JNDIName = JNDIName;
	}

	public void setEresDir(String eresDir) {
		this.eresDir = eresDir;
	}

	void setEnvProperties(Hashtable env) {
		this.env = env;
	}

	void setUseJNDIDataSource(boolean b) {
		this.useJNDIDataSource = b;
	}

	public void setSelectedNode(DefaultMutableTreeNode node) {
		this.node = node;
	}

	/**
	 * Returns the source type code of the selected node
	 */
	public int getSourceData() {
		// Query, data view and data view query nodes share code 1; getDBSourceType tells them
		// apart.
		if (node instanceof QueryNode || node instanceof DataViewNode || node instanceof DataViewQueryNode) {
			return 1; // database
		} else if (node instanceof XMLFileNode) {
			return 4; // XML file
		} else if (node instanceof XMLQueryNode) {
			return 7; // XML query
		} else if (node instanceof EJBNode) {
			return 5; // EJB
		} else if (node instanceof ClassFileNode) {
			return 6; // class file
		} else if (node instanceof SOAPViewNode) { 
			return 12; // SOAP query
		} else if (node instanceof SalesForceQueryNode) {
			return 11; // SalesForce query
		} else if (node instanceof ExcelFileNode) {
			return 13; // Excel file
		} else {
			return 2; // text file
		}
	}

	public boolean isXML() {
		return (node instanceof XMLFileNode);
	}

	public boolean isClass() {
		return (node instanceof ClassFileNode);
	}

	/**
	 * An XML query returns its parent file name, or "" when the parent is not an XML file node;
	 * unknown node types return null.
	 */
	public String getFileName() {
		if (node instanceof TextFileNode) {
			return ((TextFileNode) node).getFile();
		} else if (node instanceof XMLFileNode) {
			return ((XMLFileNode) node).getFile();
		} else if (node instanceof XMLQueryNode) {
			XMLQueryNode qnode = (XMLQueryNode) node;
			if (qnode.getParent() instanceof XMLFileNode) {
				XMLFileNode fnode = (XMLFileNode) qnode.getParent();
				return fnode.getFile();
			} else {
				return "";
			}
		} else if (node instanceof ClassFileNode) {
			return ((ClassFileNode) node).getFile();
		} else {
			return null;
		}
	}

	public XMLFileQueryInfo getXMLFileQueryInfo() {
		if (node instanceof XMLQueryNode) {
			XMLQueryNode qnode = (XMLQueryNode) node;
			XMLFileQueryInfo info = null;
			if (qnode.getParent() instanceof XMLFileNode) {
				// Info is built only when the parent is an XML file node; otherwise null is
				// returned.
				info = new XMLFileQueryInfo(getFileName(), getXMLSelectedFields(qnode), getXMLConditionStatement(qnode), getXMLAllFields(qnode), getDTDFileName(qnode), isVerify(qnode), qnode.getInSet(), ((XMLFileNode) qnode.getParent()).getDTDTreeFileName());
			}
			return info;
		} else {
			return null;
		}
	}

	/**
	 * Copies data type and, for "date" types, the date format from the matching field of the full
	 * field list onto each selected field, matched by display name; only the first match is used.
	 */
	private XMLFieldInfo[] getXMLSelectedFields(XMLQueryNode node) {
		Object[] temp = node.getSelectedFields().toArray();
		XMLFieldInfo[] info = new XMLFieldInfo[temp.length];
		XMLFieldInfo[] fields = getXMLAllFields(node);
		for (int i = 0; i < temp.length; i++) {
			info[i] = (XMLFieldInfo) temp[i];
			boolean found = false;
			for (int j = 0; fields != null && j < fields.length && !found; j++) {
				if (info[i].getDisplayName().equals(fields[j].getDisplayName())) {
					// XML type 1 marks an element and 2 an attribute; other types get no data type
					// copied.
					if (info[i].getXMLType() == 1) { // element
						info[i].setElementDataType(fields[j].getElementDataType());
						if (fields[j].getElementDataType().equals("date")) {
							info[i].setDateFormat(fields[j].getDateFormat());
						}
					} else if (info[i].getXMLType() == 2) { // attribute
						info[i].setAttributeDataType(fields[j].getAttributeDataType());
						if (fields[j].getAttributeDataType().equals("date")) {
							info[i].setDateFormat(fields[j].getDateFormat());
						}
					}
					found = true;
				}
			}
		}
		return info;
	}

	private String getXMLConditionStatement(XMLQueryNode node) {
		return node.getConditionStatement();
	}

	/**
	 * Reads the field list from the data type file of the parent XML file node: files ending
	 * ".ddt" are read as a DTD, anything else as a saved schema tree.
	 */
	private XMLFieldInfo[] getXMLAllFields(XMLQueryNode node) {
		String dtdTreeFileName = null;
		if (node.getParent() instanceof XMLFileNode) {
			dtdTreeFileName = ((XMLFileNode)node.getParent()).getDTDTreeFileName();	
		}
		
		// With no data type file an error is shown and null is returned.
		if (dtdTreeFileName == null) {
			new JMessageDialog(this, LanguageEncoder.getText("Error"), LanguageEncoder.getText("Failed to open the data type file.\n"));
			// Cannot read dtd file
			return null;
		}
		
		DefaultMutableTreeNode root = null;
		if (dtdTreeFileName.toLowerCase().endsWith(".ddt")) { 
			DTD dtd = DTDUtil.readDTD(dtdTreeFileName);
			DTDElement rootElt = dtd.getRootElement();
			Hashtable elements = dtd.getElements();
			root = DTDUtil.buildTree(rootElt, elements, new DefaultMutableTreeNode(rootElt), true);
		} else {
			try {
				XMLSchemaTree schemaTree = XMLSchemaTree.load(dtdTreeFileName); 
				root = (DefaultMutableTreeNode) schemaTree.getModel().getRoot();
			} catch (Exception e) {
				e.printStackTrace();
				new JMessageDialog(this, LanguageEncoder.getText("Error"), LanguageEncoder.getText("Failed to open the data type file.\n"));
				return null;
			}
		}
		
		return DTDUtil.getXMLAllFields(root);
	}

	/**
	 * Assumes the parent is an XML file node; any other parent throws ClassCastException.
	 */
	private String getDTDFileName(XMLQueryNode node) {
		return ((XMLFileNode) node.getParent()).getDTD();
	}

	private boolean isVerify(XMLQueryNode node) {
		return ((XMLFileNode) node.getParent()).isVerify();
	}

	public String getLookupName() {
		return JNDIName;
	}

	public String getEresDir() {
		return eresDir;
	}

	public String getJNDIName() {
		if (node instanceof EJBNode) {
			return ((EJBNode) node).getJNDIName();
		} else {
			return null;
		}
	}

	public String getHomeName() {
		if (node instanceof EJBNode) {
			return ((EJBNode) node).getHomeName();
		} else {
			return null;
		}
	}

	public String getRemoteName() {
		if (node instanceof EJBNode) {
			return ((EJBNode) node).getRemoteName();
		} else {
			return null;
		}
	}

	public String getMethodName() {
		if (node instanceof EJBNode) {
			return ((EJBNode) node).getSelectedMethod();
		} else {
			return null;
		}
	}

	/**
	 * The method name is taken before the type check; for a non-EJB node it is null and unused.
	 */
	public Object[] getParam() {
		String methodName = getMethodName();
		if (node instanceof EJBNode) {
			return ((EJBNode) node).getInputValue(methodName);
		} else {
			return null;
		}
	}

	public Hashtable getEnvironment() {
		if (node instanceof EJBNode) {
			return ((EJBNode) node).getEnvironment();
		} else {
			return null;
		}
	}

	/**
	 * Returns -1 when no node is selected or the node is not a database query or data view.
	 */
	public int getDBSourceType() {
		if (node != null && node instanceof QueryNode) {
			return QUERY;
		} else if (node != null && (node instanceof DataViewNode || node instanceof DataViewQueryNode)) {
			return DATAVIEW;
		} else {
			return -1;
		}

	}

	public byte[][] getFileBytes() {
		if (node != null) {
			if (node instanceof QueryNode) {
				return ((QueryNode) node).getBytes();
			} else if (node instanceof DataViewNode) {
				return ((DataViewNode) node).getBytes();
			} else if (node instanceof DataViewQueryNode) {
				return ((DataViewQueryNode) node).getBytes();
			}
		}
		return (byte[][]) null;
	}

	public String getURL() {
		return url;
	}

	public String getDriver() {
		return driver;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}

	public Vector getAdditionalDb() {
		return additionalDb;
	}

	public String getJNDIDBName() {

		return JNDIName;
	}

	public Hashtable getEnvProperties() {
		return env;
	}

	public boolean isUseJNDIDataSource() {
		return useJNDIDataSource;
	}

	public String getSQL() {
		if (node instanceof QueryNode) {
			return ((QueryNode) node).getSQL();
		} else if (node instanceof DataViewNode) {
			return ((DataViewNode) node).getSQL();
		} else if (node instanceof DataViewQueryNode) {
			return ((DataViewQueryNode) node).getSQL();
		} else {
			return null;
		}
	}

	public DefaultMutableTreeNode getSelectedNode() {
		return this.node;
	}

	/** Getter for property inSet.
	 * @return Value of property inSet.
	 */
	public QueryInParamSet getInSet() {
		if (node instanceof QueryNode) {
			return ((QueryNode) node).getInSet();
		} else if (node instanceof DataViewNode) {
			return ((DataViewNode) node).getInSet();
		} else if (node instanceof DataViewQueryNode) {
			return ((DataViewQueryNode) node).getInSet();
		} else if (node instanceof SalesForceQueryNode) {
			return ((SalesForceQueryNode) node).getInSet();
		}               	
		return null;
	}
	


	/** Setter for the importer
	 * This importer will be used to import a query file
	 * onto a query based Data Registry.
	 */
	public static void setImportQRYFile (IImportQRYFile f) {
		importQRYFile = f;		
	}

	public static IImportQRYFile getImportQRYFile() {
		return importQRYFile;	
	}

	public void setDefaultParamNames(String[] names) {
		defaultParamNames = names;
	}

	public String[] getDefaultParamNames() {
		return defaultParamNames;
	}

	public void setDefaultValueRequiredForParameters(boolean state) {
		defaultValueRequired = state;
	}

	public boolean isDefaultValueRequiredForParameters() {
		return defaultValueRequired;
	}

	/**
	* Sets a Vector of IDataSourceManagerListeners
	*
	*/
	public void setDataSourceManagerListeners(Vector vect) {
		managerListeners = vect;
	}	

	/**
	* Returns the Vector of IDataSourceManagerListeners
	*/
	Vector getDataSourceManagerListeners() {
		return managerListeners;
	}

	public void openDataViewQuery() {
		managerPane.openDataViewQuery(node);
	}

	/**
	 * A string that does not parse as a long is ignored and lastID keeps its previous value, which
	 * starts at 0.
	 */
	public void setLastID(String id) {	
		try {
			lastID = java.lang.Long.parseLong(id);
		} catch (NumberFormatException e) {
		}
	}

	public String getLastID() {	 		
		return java.lang.Long.toString(lastID);
	 }

	/**
	 * Pre-increments before formatting, so the first call after setLastID("5") returns "6" and
	 * leaves lastID at 6; the value last handed out is what getLastID returns afterwards.
	 */
	public String getNextID() {	
		lastID++;
		return java.lang.Long.toString(lastID);
	 }

	public String getRegistryID() {
		return java.lang.Long.toString(registryID);
	 }

	/**
	 * The new ID is the current time in milliseconds, so two calls within the same millisecond
	 * return the same value.
	 */
	public String newRegistryID() {	
		registryID=System.currentTimeMillis();
		return java.lang.Long.toString(registryID);
	}

	/**
	 * A string that does not parse as a long is ignored and the current registry ID is kept.
	 */
	public void setRegistryID(String registryID) {
		try {
			this.registryID = java.lang.Long.parseLong(registryID);
		} catch (NumberFormatException e) {

		}
	}

	/**
	 * Browse directories are kept by the interchange; without them getters return null and setters
	 * do nothing.
	 */
	public String getDataRegistryDirectory() {
		BrowseDirectories bd = interchange.getBrowseDirectories();
		if(bd!=null)	
			return bd.getDataRegistryDirectory();
		else 
			return null; 
	}

	public void setDataRegistryDirectory(String dir) {
		BrowseDirectories bd = interchange.getBrowseDirectories();
		if(bd!=null)
			bd.setDataRegistryDirectory(dir);
	}

	public String getDataSourceXMLDir() {
		BrowseDirectories bd = interchange.getBrowseDirectories();
		if(bd!=null)
			return bd.getDataSourceXMLDir();
		else 
			return null;
	}

	public void setDataSourceXMLDir(String dir) {
		BrowseDirectories bd = interchange.getBrowseDirectories();
		if(bd!=null)
			bd.setDataSourceXMLDir(dir);		
	}

	public String getDataSourceTextDir() {
		BrowseDirectories bd = interchange.getBrowseDirectories();
		if(bd!=null)
			return bd.getDataSourceTextDir();
		else 
			return null;
	}

	public void setDataSourceTextDir(String dir) {
		BrowseDirectories bd = interchange.getBrowseDirectories();
		if(bd!=null)
			bd.setDataSourceTextDir(dir);
	}
	
	public SalesForceQueryFileInfo getSalesForceQueryInfo() {
		// Casts without checking: a different selected node throws ClassCastException, and a null
		// node throws NullPointerException.
		SalesForceQueryNode sfQueryNode = (SalesForceQueryNode)node;
		SalesForceDataSourceNode sfDataSourceNode = (SalesForceDataSourceNode)node.getParent();
		
		return new SalesForceQueryFileInfo(sfDataSourceNode.getUserName(),
				sfDataSourceNode.getPassword(),
				sfQueryNode.getQuery(),
				sfQueryNode.getInSet());
	}
	
	public SOAPQueryFileInfo getSOAPQueryFileInfo() {
		// Same unchecked casts as for SalesForce: the node must be a SOAP view under a SOAP data
		// source.
		SOAPViewNode soapViewNode = (SOAPViewNode)node;
		SOAPDataSourceNode soapDataSourceNode = (SOAPDataSourceNode)node.getParent();
		
		return new SOAPQueryFileInfo(soapDataSourceNode.getWsdlURI(),
				soapViewNode.getServiceName(), soapViewNode.getPortName(), 
				soapViewNode.getOperationName(), soapViewNode.getXmlFieldInfo(), 
				soapViewNode.getParameters());
	}
	
	public ExcelFileInfo getExcelFileInfo() {
		// Unlike the SalesForce and SOAP getters, any other node type yields null.
		if (!(node instanceof ExcelFileNode))
			return null;
		
		ExcelFileNode excelNode = (ExcelFileNode)node;
		
		ExcelFileInfo ifo = new ExcelFileInfo(excelNode.getFilename(), 
				excelNode.getSheetName(), 
				excelNode.getMinRow(),
				excelNode.getMinColumn(),
				excelNode.getMaxRow(),
				excelNode.getMaxColumn(),
				excelNode.isIncludeNewData(),
				excelNode.isHasHeader(),
				excelNode.isDataAreRows());
		ifo.setDataTypes(excelNode.getDataTypes());
		return ifo;
	}
	
	public boolean isFromOrganizer() {
		return fromOrganizer;
	}

}
