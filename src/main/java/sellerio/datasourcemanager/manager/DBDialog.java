/*
 * Provides a modal dialog for creating or editing a DatabaseNode. It collects a display name, a
 * JDBC driver class and URL, optional login details, auto-join and table-name-format options, and
 * a list of extra database URLs. The three-argument constructor builds the form through init,
 * fills it from an existing node through setValues, then packs and centres it. actionPerformed
 * dispatches on the event source. A preset fills URL and driver from three parallel arrays, Test
 * Connection checks the form's settings either through a server or locally, and OK validates the
 * name and writes the fields into the node, creating it under parent when none was given.
 */
package sellerio.datasourcemanager.manager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.tree.DefaultMutableTreeNode;

import sellerio.chart.IOUtil2;
import sellerio.common.client.ServerMessage;
import sellerio.common.network.IConnection;
import sellerio.common.util.internal.DBInfoBasic;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;

public class DBDialog extends JDialog implements ActionListener, ItemListener {
	JTextField urlText;

	JTextField nameText;

	JTextField driverText;

	JTextField baseText;

	JComboBox driverList;

	JPasswordField pwdText;

	JCheckBox requireLogin;

	JCheckBox savePassword;

	JCheckBox autoJoin;

	JButton okButton, cancelButton, connectButton;

	JButton addDbButton, editDbButton, removeDbButton;

	protected JComboBox tableNameFormat = null;

	protected JList multipleDbList = null;

	protected DefaultListModel multipleDbModel = null;

	protected JPanel multipleDbPanel = null;

	/**
	 * Set to true only by a successful OK; the caller reads it through isModified() after the
	 * modal dialog returns, and Cancel leaves it false.
	 */
	protected boolean isModified = false;

	DefaultMutableTreeNode parent;

	/**
	 * Null means the dialog is adding a new database; OK then creates the node with createNode and
	 * attaches it to parent.
	 */
	DatabaseNode node;

	Manager manager;

	/**
	 * DBNAMELIST, DBDRIVERLIST and DBURLLIST are parallel arrays: index i in each describes the
	 * same preset, so a new entry must go at the same index in all three. The last entry pairs
	 * with an empty driver and URL, so picking it clears both fields.
	 */
	final static String[] DBNAMELIST = { "DB2", "HSQL", "MS-ACCESS (ODBC)",
			"MS SQL SERVER (all versions)", "MS SQL SERVER (2005 and newer)", "MySQL", "Oracle",
			"PointBase", "PostgreSQL", "Sybase", "Sybase-ADS", "Informix", "Pervasive", "Other" };

	final static String[] DBDRIVERLIST = { "com.ibm.db2.jcc.DB2Driver",
			"org.hsqldb.jdbcDriver", "sun.jdbc.odbc.JdbcOdbcDriver",
			"net.sourceforge.jtds.jdbc.Driver", "com.microsoft.sqlserver.jdbc.SQLServerDriver",
			"com.mysql.jdbc.Driver",
			"oracle.jdbc.driver.OracleDriver", "com.pointbase.jdbc.jdbcUniversalDriver",
			"org.postgresql.Driver", "com.sybase.jdbc2.jdbc.SybDriver",
			"com.extendedsystems.jdbc.advantage.ADSDriver",
			"com.informix.jdbc.IfxDriver", "com.pervasive.jdbc.v2.Driver", "" };

	/**
	 * URL templates with angle-bracket placeholders for the user to replace; index 3 is also the
	 * starting text offered when adding an additional database.
	 */
	final static String[] DBURLLIST = {
			"jdbc:db2://<HOST>:<PORT>/<DB>",
			"jdbc:hsqldb://<PATH TO DB>",
			"jdbc:odbc:<DB_NAME>",
			"jdbc:jtds:sqlserver://<HOST>:<PORT>/<DB>",
			"jdbc:sqlserver://<HOST>:<PORT>;DatabaseName=<DB>;SelectMethod=cursor",
			"jdbc:mysql://<HOST>:<PORT>/<DB>",
			"jdbc:oracle:thin:@<HOST>:<PORT>:<SID>",
			"jdbc:pointbase://embedded[:<PORT>]/<DB>",
			"jdbc:postgresql://<HOST>:<PORT>/<DB>",
			"jdbc:sybase:Tds:<HOST>:<PORT>",
			"jdbc:extendedsystems:advantage://<HOST>:<PORT>;catalog=<PATH>",
			"jdbc:informix-sqli://<HOST>:<PORT>/<databaseName>:informixserver=<server_name>", 
			"jdbc:pervasive://<HOST>:<PORT>/<databaseName>?transport=tcp", "" };

	/**
	 * Builds and positions the dialog completely. The four-argument constructor only stores
	 * references, so a subclass that calls it must run init(...) and setPosition() itself.
	 */
	public DBDialog(Manager manager, DefaultMutableTreeNode parent, DatabaseNode node) {
		this(manager, parent, node, "Setup Database...");
		init();
		setPosition();
	}

	public DBDialog(Manager manager, DefaultMutableTreeNode parent, DatabaseNode node, String title) {
		super(manager, LanguageEncoder.getText(title), true);
		this.manager = manager;
		this.parent = parent;
		this.node = node;
	}

	/**
	 * Preselects preset index 2 with a matching URL prefix and driver; setValues then replaces
	 * these with the node's values when a node is given.
	 */
	private void init() {
		init("Database Information", "jdbc:odbc:",
				"sun.jdbc.odbc.JdbcOdbcDriver", 2, DBNAMELIST);
		setValues(node);
	}

	/**
	 * driverlist is the index initially selected in dbnamelist. The action listener is added after
	 * setSelectedIndex, so this first selection does not trigger actionPerformed and overwrite the
	 * url and driver arguments with preset values.
	 */
	protected void init(String title, String url, String driver, int driverlist,
			String[] dbnamelist) {
		Component comp;

		JPanel upperPanel = new JPanel();
		upperPanel.setLayout(new BorderLayout());
		upperPanel.setBorder(new TitledBorder(LanguageEncoder.getText(title)));

		JPanel bpanel = new JPanel();
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		bpanel.setLayout(gbl);

		baseText = new JTextField(25);
		urlText = new JTextField(url, 25);
		driverText = new JTextField(driver, 25);
		nameText = new JTextField("", 25);
		pwdText = new JPasswordField("", 25);

		driverList = new JComboBox(dbnamelist);
		driverList.setSelectedIndex(driverlist);
		driverList.addActionListener(this);

		// Labels go in column 0, rows 0 to 5; the matching input fields go in column 1 of the same
		// rows and span two columns.
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(5, 10, 0, 5);
		comp = new JLabel(LanguageEncoder.getText("Name:"));
		gbl.setConstraints(comp, gbc);
		bpanel.add(comp);

		gbc.gridy = 1;
		comp = new JLabel(LanguageEncoder.getText("Driver List:"));
		gbl.setConstraints(comp, gbc);
		bpanel.add(comp);

		gbc.gridy = 2;
		gbc.insets = new Insets(0, 10, 0, 5);
		comp = new JLabel(LanguageEncoder.getText("URL:"));
		gbl.setConstraints(comp, gbc);
		bpanel.add(comp);

		gbc.gridy = 3;
		comp = new JLabel(LanguageEncoder.getText("Driver:"));
		gbl.setConstraints(comp, gbc);
		bpanel.add(comp);

		gbc.gridy = 4;
		comp = new JLabel(LanguageEncoder.getText("User Name:"));
		gbl.setConstraints(comp, gbc);
		bpanel.add(comp);

		gbc.gridy = 5;
		comp = new JLabel(LanguageEncoder.getText("Password:"));
		gbl.setConstraints(comp, gbc);
		bpanel.add(comp);

		// Row 6 holds the two check boxes: requireLogin spans columns 0 to 1 and savePassword sits
		// in column 2.
		gbc.gridy = 6;
		gbc.weightx = 1;
		gbc.insets = new Insets(5, 10, 10, 5);
		gbc.gridwidth = 2;
		requireLogin = new JCheckBox(LanguageEncoder.getText("Require Login"));
		gbl.setConstraints(requireLogin, gbc);
		bpanel.add(requireLogin);

		gbc.gridx = 2;
		gbc.gridwidth = 1;
		savePassword = new JCheckBox(LanguageEncoder.getText("Save Password"));
		gbl.setConstraints(savePassword, gbc);
		bpanel.add(savePassword);

		// The constraints keep weightx 1 from the check box row and now also fill horizontally, so
		// the input fields stretch with the dialog.
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.insets = new Insets(5, 0, 0, 10);
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridwidth = 2;
		gbl.setConstraints(baseText, gbc);
		bpanel.add(baseText);

		gbc.gridy = 1;
		gbl.setConstraints(driverList, gbc);
		bpanel.add(driverList);

		gbc.gridy = 2;
		gbc.insets = new Insets(0, 0, 0, 10);
		gbl.setConstraints(urlText, gbc);
		bpanel.add(urlText);

		gbc.gridy = 3;
		gbl.setConstraints(driverText, gbc);
		bpanel.add(driverText);

		gbc.gridy = 4;
		gbl.setConstraints(nameText, gbc);
		bpanel.add(nameText);

		gbc.gridy = 5;
		gbl.setConstraints(pwdText, gbc);
		bpanel.add(pwdText);
		// The item listeners are added only after both check boxes exist, because enableButtons
		// reads both of them.
		requireLogin.addItemListener(this);
		savePassword.addItemListener(this);

		JPanel cpanel = new JPanel();
		cpanel.setLayout(new FlowLayout(FlowLayout.CENTER));
		cpanel.add(connectButton = new JButton(LanguageEncoder.getText("Test Connection")));
		connectButton.addActionListener(this);

		upperPanel.add("Center", bpanel);
		upperPanel.add("South", cpanel);

		JPanel optionPanel = new JPanel();
		optionPanel.setBorder(new TitledBorder(LanguageEncoder
				.getText("Default Options")));
		gbc = new GridBagConstraints();
		gbl = new GridBagLayout();
		optionPanel.setLayout(gbl);
		gbc.gridx = 0;
		gbc.weightx = 1;

		gbc.insets = new Insets(0, 10, 5, 10);
		gbc.anchor = GridBagConstraints.WEST;
		autoJoin = new JCheckBox(LanguageEncoder.getText("Auto Join"));
		gbl.setConstraints(autoJoin, gbc);
		optionPanel.add(autoJoin);
		// A new database starts with auto join on; setValues overrides this for an existing node.
		autoJoin.setSelected(true);

		gbc.insets = new Insets(0, 10, 10, 10);
		// The selected index of this combo is stored as the node's table name format; index 2 is
		// the one that can enable the multiple-database panel.
		tableNameFormat = new JComboBox(new String[] { 
				"Unqualified Table Name",
				"2-Part Qualified Table Name",
				"3-Part Qualified Table Name" 
		});
		gbl.setConstraints(tableNameFormat, gbc);
		optionPanel.add(tableNameFormat);
		tableNameFormat.addActionListener(this);
		
		multipleDbPanel = new JPanel(new BorderLayout());
		multipleDbPanel.setBorder(new CompoundBorder(new TitledBorder(LanguageEncoder.getText("Multiple Database Options")), 
				new EmptyBorder(0, 10, 10, 10)));
		JLabel multipledb = new JLabel("Specify additional databases");
		multipleDbPanel.add("North", multipledb);
		multipleDbModel = new DefaultListModel();
		multipleDbList = new JList(multipleDbModel);
		multipleDbList.setVisibleRowCount(4);
		JScrollPane scrollpane = new JScrollPane(multipleDbList);
		multipleDbPanel.add("Center", scrollpane);
		
		JPanel multiDbButPanel = new JPanel();
		addDbButton = new JButton("Add");
		addDbButton.addActionListener(this);
		multiDbButPanel.add(addDbButton);
		editDbButton = new JButton("Edit");
		editDbButton.addActionListener(this);
		multiDbButPanel.add(editDbButton);
		removeDbButton = new JButton("Remove");
		removeDbButton.addActionListener(this);
		multiDbButPanel.add(removeDbButton);
		multipleDbPanel.add("South", multiDbButPanel);
		// The panel starts disabled; checkMultipleDb turns it on when the format and driver allow.
		setMultipleDbEnabled(false);
		
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout());
		mainPanel.add(upperPanel, "North");
		mainPanel.add(optionPanel, "Center");
		mainPanel.add(multipleDbPanel, "South");

		okButton = new JButton(LanguageEncoder.getText("OK"));
		okButton.addActionListener(this);
		cancelButton = new JButton(LanguageEncoder.getText("Cancel"));
		cancelButton.addActionListener(this);
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);

		JPanel contentPane = (JPanel) getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.add("Center", mainPanel);
		contentPane.add("South", buttonPanel);
	}

	private void setMultipleDbEnabled(boolean enable) {
		multipleDbList.setEnabled(enable);
		addDbButton.setEnabled(enable);
		editDbButton.setEnabled(enable);
		removeDbButton.setEnabled(enable);
	}
	
	/**
	 * Both conditions must hold: format index 2, and driver text containing "sqlserver" regardless
	 * of case. When this is enabled and the node has a stored list, the list model is rebuilt from
	 * that stored list. Any unsaved additions are lost, for example on switching the format away
	 * and back.
	 */
	protected void checkMultipleDb() {
		if (tableNameFormat.getSelectedIndex() == 2 && driverText.getText().toLowerCase().indexOf("sqlserver") > -1) {		
			setMultipleDbEnabled(true);
			if (node != null){
				Vector addDb = node.getAdditionalDb();
				if (addDb != null){
					multipleDbModel.removeAllElements();
					for (int i=0; i < addDb.size();i++){
						multipleDbModel.addElement(addDb.get(i));
					}
				}
			}
		} else {
			setMultipleDbEnabled(false);
		}
	}
	
	/**
	 * setSelectedIndex notifies this dialog's action listener, which overwrites the URL and driver
	 * fields with the preset's values. For that reason the node's own URL and driver are written
	 * after the preset is chosen. The preset chosen is the first one whose driver string contains
	 * the node's driver.
	 */
	protected void setValues(DatabaseNode node) {
		if (node != null) {
			String driverName = node.getDriver();
			for (int i = 0; i < DBDRIVERLIST.length; i++) {
				if (DBDRIVERLIST[i].indexOf(driverName) >= 0) {
					driverList.setSelectedIndex(i);
					break;
				}
			}
			baseText.setText(node.getName());
			urlText.setText(node.getURL());
			driverText.setText(driverName);
			String name = node.getUserName();
			String pwd = node.getPassword();

			requireLogin.setSelected(node.isLoginRequired());
			// Save Password is inferred: it is checked only when login is required and both stored
			// credentials are non-null, and only then are the name and password fields filled.
			savePassword
					.setSelected(node.isLoginRequired() && name != null && pwd != null);
			if (savePassword.isSelected()) {
				nameText.setText(name);
				pwdText.setText(pwd);
			}
			autoJoin.setSelected(node.isAutoJoin());
			// Setting the format also fires the listener, which runs checkMultipleDb; the explicit
			// call below repeats it with all other fields already loaded.
			tableNameFormat.setSelectedIndex(node.getTableNameFormat());
			checkMultipleDb();			
		}
		// Runs even with no node, so the enabled states match the initial unchecked boxes, leaving
		// the name and password fields disabled.
		enableButtons();
	}

	protected void setPosition() {
		pack();
		setLocationRelativeTo(getParent());
	}

	boolean isModified() {
		return isModified;
	}

	public void itemStateChanged(ItemEvent e) {
		enableButtons();
	}

	/**
	 * Save Password can be used only while Require Login is checked. The name and password fields
	 * follow Save Password's checked state alone.
	 */
	private void enableButtons() {
		savePassword.setEnabled(requireLogin.isSelected());
		nameText.setEnabled(savePassword.isSelected());
		pwdText.setEnabled(savePassword.isSelected());
	}

	DatabaseNode getNode() {
		return node;
	}

	/**
	 * Creates the node that OK adds to the registry
	 */
	protected DatabaseNode createNode(String nodeName) {
		// Protected so a subclass can return its own DatabaseNode type; it is called only when the
		// dialog was opened without a node.
		return new DatabaseNode(nodeName);
	}

	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == connectButton) {
			// The test uses the current form values, not the stored node. Credentials are sent
			// only when both check boxes are checked, and empty strings are sent otherwise.
			String driver = driverText.getText().trim();
			String url = urlText.getText().trim();
			String username = "";
			String password = "";
			if (requireLogin.isSelected() && savePassword.isSelected()) {
				username = nameText.getText().trim();
				password = pwdText.getText().trim();
			}
			DBInfoBasic dbInfo = new DBInfoBasic(url, driver, username, password, "");
			
			if (ServerMessage.useServer) {

				// The request is a short message type followed by dbInfo's own serialization. It
				// is buffered in full so the content length can be set before any bytes are
				// written.
				ByteArrayOutputStream bstream = new ByteArrayOutputStream(50);
				DataOutputStream dout = new DataOutputStream(bstream);
				IConnection socket = null;
				try {
					int messageType = 32000;
					dout.writeShort(messageType);
					dbInfo.write(dout);
					socket = ServerMessage.createConnection();
					byte[] array = bstream.toByteArray();
					socket.setContentLength(array.length);
					socket.getOutputStream().write(array);
					socket.getOutputStream().flush();
				} catch (Exception ex) {
					ex.printStackTrace();
					try {
						if (socket != null)
							socket.close();
					} catch (Exception ex2) {
						ex2.printStackTrace();
					}
					
					new JMessageDialog(this, "Info", LanguageEncoder.getText("Failed to contact EspressReport server at") + " "
							+ ServerMessage.getServerInfo() + " " + ex.getMessage());
					return;
				}
				try {
					DataInputStream instream = new DataInputStream(socket.getInputStream());
					// The reply begins with an int status, where 0 means success. Any other code
					// is turned into an error string and joined with a message read from the
					// stream. Both are wrapped in an SQLException so the single catch below
					// reports every failure the same way.
					int code = instream.readInt();
					if (code != 0)
						throw new SQLException(IOUtil2.getErrorString(code) + "\n" +
								IOUtil.readString(instream, true));
					new JMessageDialog(this, "Info", LanguageEncoder.getText("Connected to database successfully!"));
					instream.close();
					socket.close();
				} catch (Throwable t) {
					t.printStackTrace();
					new JMessageDialog(this, "Info", LanguageEncoder.getText("connection failed because the following exception occurred") + "\n"
							+  t.toString());
				} finally {
					// Closes the socket again on every path of the reply handling; errors from
					// this second close are ignored.
					try {
						socket.close();
					} catch (Exception ex2) {					
					}
				}
				
			} else {	
				// Without a server, the connection is opened directly from this process, so the
				// driver class must be reachable here.
				try {
					dbInfo.openConnection();
					new JMessageDialog(this, "Info", LanguageEncoder.getText("Connected to database successfully!"));
				} catch (Exception ex) {
					ex.printStackTrace();
					new JMessageDialog(this, "Info", LanguageEncoder.getText("connection failed because the following exception occurred") + "\n"
							+ ex.getMessage());
				}
			}
		} else if( source == addDbButton) {
			// Cancelling returns null and an empty entry is ignored; an accepted URL is appended
			// with no duplicate check.
			String s = (String)JOptionPane.showInputDialog(
	                    this,
	                    "Please enter database url", "Additional Database Dialog",
	                    JOptionPane.QUESTION_MESSAGE,
	                    null, null,
	                    DBURLLIST[3]);
			if (s != null && s.length() > 0){
				multipleDbModel.addElement(s);
			}
		} else if (source == removeDbButton){
			if (multipleDbList.getSelectedValue() != null){
				// Multiple rows can be selected, and all of them are removed.
				int[] selected = multipleDbList.getSelectedIndices();
				// remove from the end so earlier indices stay valid
				for (int i = selected.length - 1; i >= 0; i--){
					multipleDbModel.remove(selected[i]);
				}
			}
		} else if (source == editDbButton){
			if (multipleDbList.getSelectedValue() != null){
				// getSelectedIndex returns the lowest selected index, so Edit changes only the
				// first selected row.
				int selected = multipleDbList.getSelectedIndex();
				String s = (String)JOptionPane.showInputDialog(
	                    this,
	                    "Please enter database url", "Additional Database Dialog",
	                    JOptionPane.QUESTION_MESSAGE,
	                    null, null,
	                    multipleDbList.getSelectedValue());
				if (s != null && s.length() > 0){
					multipleDbModel.setElementAt(s, selected);
				}
			}
		} else if( source == tableNameFormat){
				checkMultipleDb();
		} else if (source == okButton) {
			String msg = null;
			// Validation stops at the first failure, in this order: empty name, more than 25
			// characters, name already used by a sibling. It shows an error and keeps the dialog
			// open. The duplicate check is skipped when editing a node whose name is unchanged.
			String nodeName = baseText.getText().trim();
			if (nodeName == null || nodeName.trim().equals("")) {
				msg = LanguageEncoder.getText("Please enter database name!");
			} else if (nodeName.length() > 25) {
				msg = LanguageEncoder.getText("Database name can not be longer than 25 characters.");
			} else if (node == null
					|| !nodeName.equals(node.getUserObject().toString())) {
				if (manager.managerPane.isChildNode(parent, nodeName)) {
					msg = nodeName + " " + LanguageEncoder.getText("already exists!");
				}
			}
			if (msg != null) {
				new JMessageDialog(manager, LanguageEncoder.getText("Error"),
						msg);		
				return;
			}

			// A new node is created with two child folders, "Queries" and "Data Views".
			if (node == null) {
				parent.add(node = createNode(nodeName));
				node.add(new DefaultDataSourceNode("Queries"));
				node.add(new DefaultDataSourceNode("Data Views"));
			} else {
				node.setUserObject(nodeName);
			}
			node.setDriver(driverText.getText().trim());
			node.setURL(urlText.getText().trim());
			node.setLoginRequired(requireLogin.isSelected());
			// Credentials are stored only when both boxes are checked. Otherwise they are cleared
			// to null, so a later setValues leaves Save Password unchecked.
			if (requireLogin.isSelected() && savePassword.isSelected()) {
				node.setUserName(nameText.getText().trim());
				node.setPassword(pwdText.getText().trim());
			} else {
				node.setUserName(null);
				node.setPassword(null);
			}
			node.setAutoJoin(autoJoin.isSelected());
			node.setTableNameFormat(tableNameFormat.getSelectedIndex());
			// The additional database list is saved only for format index 2; for other formats the
			// node's previous list is left as it was.
			if (tableNameFormat.getSelectedIndex() == 2) {
				Vector addDb = new Vector();
				for (int i=0; i < multipleDbModel.getSize(); i++) {
					addDb.add(multipleDbModel.getElementAt(i));
				}
				node.setAdditionalDb(addDb);
			}
			isModified = true;
			
			// After this the caller can read getNode() and isModified(), since show() on a modal
			// dialog returns once it is hidden.
			setVisible(false);
			dispose();
		} else if (source == cancelButton) {
			setVisible(false);	
			// Lets the manager pane know the add or edit was abandoned; the node is left
			// unchanged.
			manager.managerPane.closeEditOrAddNode();
			dispose();
		} else if (source == driverList) {
			// Picking a preset overwrites the URL and driver text with the entries at the same
			// index, then rechecks the multiple-database panel because the driver text has
			// changed.
			int selIndex = driverList.getSelectedIndex();
			if (selIndex >= 0 && selIndex <= DBNAMELIST.length) {
				urlText.setText(DBURLLIST[selIndex]);
				driverText.setText(DBDRIVERLIST[selIndex]);
			}
			checkMultipleDb();
		}
		
	}

}
