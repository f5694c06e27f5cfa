/*
 * Edits one data source in a modal dialog, either as a plain database connection (URL, driver,
 * user name, password) or as a JNDI lookup (lookup name, initial context factory, provider URL).
 * Both modes share the same four label and field pairs, and switchDbToJndi relabels and refills
 * them from the DBInfoBasic passed in. The Select button lets the user pick a registry file and
 * then one entry from it, which fills the fields. OK only sets the modified flag and closes the
 * dialog. The caller then checks isModified and calls getDBInfo, which builds a new record from
 * the trimmed field text.
 */
package sellerio.datasourcemanager.manager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.tree.DefaultMutableTreeNode;

import sellerio.common.client.ServerMessage;
import sellerio.common.swing.BrowseDialog;
import sellerio.common.swing.ExtensionFilter;
import sellerio.common.util.BrowseDirectories;
import sellerio.common.util.IDatabaseInfo;
import sellerio.common.util.IJNDIDatabaseInfo;
import sellerio.common.util.internal.DBInfoBasic;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;

/**
 *  This class is used to edit a database or JNDI data source
 *
 */

public class SimpleDbJndiDialog extends JDialog implements ActionListener,
        ItemListener {
	
	/**
	 * Records failures to open the registry file chosen through Select.
	 */
	private static final Logger LOGGER = Logger.getLogger(SimpleDbJndiDialog.class.getName());
	
    private JButton okButton, cancelButton, selectButton;
    private JRadioButton databaseRadioButton;
    private JRadioButton jndiRadioButton;
    /**
     * Extensions offered by both the browse dialog and the file chooser in loadFile; the
     * constructor sets only XML.
     */
    private String[] ext;
    /**
     * Set to true only by the OK button, so closing by Cancel or the window leaves it false.
     */
    private boolean isModified = false;
    private JFrame parent;
    /**
     * The source record. The dialog never writes to it; every mode switch refills the fields from
     * it, so text typed before switching modes is replaced.
     */
    private DBInfoBasic dbInfo;
    /**
     * The chooser and the browse dialog are created lazily and then reused, so later Selects start
     * where the last one ended.
     */
    private JFileChooser fileChooser;
    private BrowseDialog browseDialog;
    /**
     * When non-null, it supplies the file for Select in place of loadFile.
     */
    private IChangeDataRegistry changeDataRegistry;
    /**
     * Passed on unchanged to the node chooser dialogs opened from Select.
     */
    private IChangeDataRegistryPlus changeDataRegistryPlus;
    private BrowseDirectories browseDir;
    /**
     * The label text depends on the mode. For example, url_jndiLookupName reads "URL:" in database
     * mode and "JNDI Lookup Name:" in JNDI mode.
     */
    private JLabel url_jndiLookupName, driver_initialContextFactory,
            username_providerUrl, password;
    /**
     * Each field holds the value for whichever mode is selected. getDBInfo reads them according to
     * the database radio button.
     */
    private JTextField url_jndiLookupNameTextField,
            driver_initialContextFactoryTextField,
            username_providerUrlTextField, passwordTextField;

    /**
     * Preferred column count of each text field.
     */
    private static final int TEXTFIELD_LENGTH = 40;


    public SimpleDbJndiDialog(JFrame parent, DBInfoBasic dbInfo,
                              IChangeDataRegistry changeDataRegistry, IChangeDataRegistryPlus plus) {
        // Modal, so the caller's code after setVisible runs only after OK, Cancel or close.
        super(parent, LanguageEncoder.getText("Setup Database / JNDI"), true);
        this.parent = parent;
        this.dbInfo = dbInfo;
        this.changeDataRegistry = changeDataRegistry;
        this.changeDataRegistryPlus = plus;

        ext = new String[]{"XML"};

        // init must run first, because setPosition packs the components that init adds.
        init();
        setPosition();
    }


    /**
     *  This method will init the GUI.
     */
    private void init() {
        this.setMinimumSize(new Dimension(450, 210));
        // border
        JPanel bpanel = new JPanel(new BorderLayout());
        bpanel.setBorder(new TitledBorder(LanguageEncoder.getText("Database Information")));

        // option buttons
        databaseRadioButton = new JRadioButton(LanguageEncoder.getText("Database"), !dbInfo.isUseJNDIDataSource());
        // The initial selection comes from dbInfo. The listener then reacts to later user changes
        // of the selection.
        databaseRadioButton.addItemListener(this);
        jndiRadioButton = new JRadioButton(LanguageEncoder.getText("JNDI"), dbInfo.isUseJNDIDataSource());
        jndiRadioButton.addItemListener(this);
        // The group keeps exactly one of the two buttons selected.
        ButtonGroup modeGroup = new ButtonGroup();
        modeGroup.add(databaseRadioButton);
        modeGroup.add(jndiRadioButton);


        // textfields
        url_jndiLookupNameTextField = new JTextField(TEXTFIELD_LENGTH);
        driver_initialContextFactoryTextField = new JTextField(TEXTFIELD_LENGTH);
        username_providerUrlTextField = new JTextField(TEXTFIELD_LENGTH);
        // Held as a JTextField, so getDBInfo reads the password with getText like the other
        // fields.
        passwordTextField = new JPasswordField(TEXTFIELD_LENGTH);

        // radio buttons
        JPanel dbJndiPanel = new JPanel(new BorderLayout());
        dbJndiPanel.add(databaseRadioButton, BorderLayout.WEST);
        dbJndiPanel.add(jndiRadioButton, BorderLayout.CENTER);
        bpanel.add(dbJndiPanel, BorderLayout.NORTH);


        // grid bag panel
        JPanel gridBagPanel = new JPanel();
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        gridBagPanel.setLayout(gbl);
        // Column 0 holds the labels. weightx 0 gives all extra width to the fields.
        gbc.fill = GridBagConstraints.BOTH;
        gbc.anchor = GridBagConstraints.NORTH;
        // Only the first row gets a top inset of 5; the later rows use 0.
        gbc.insets = new Insets(5, 10, 0, 5);
        gbc.weightx = 0;

        gbc.gridx = 0;
        gbc.gridy = 0;
        url_jndiLookupName = new JLabel(LanguageEncoder.getText("URL:"));
        gbl.setConstraints(url_jndiLookupName, gbc);
        gridBagPanel.add(url_jndiLookupName);

        gbc.gridy = 1;
        gbc.insets = new Insets(0, 10, 0, 5);
        driver_initialContextFactory = new JLabel(LanguageEncoder.getText("Driver:"));
        gbl.setConstraints(driver_initialContextFactory, gbc);
        gridBagPanel.add(driver_initialContextFactory);

        gbc.gridy = 2;
        username_providerUrl = new JLabel(LanguageEncoder.getText("User Name:"));
        gbl.setConstraints(username_providerUrl, gbc);
        gridBagPanel.add(username_providerUrl);

        gbc.gridy = 3;
        password = new JLabel(LanguageEncoder.getText("Password:"));
        gbl.setConstraints(password, gbc);
        gridBagPanel.add(password);

        // Column 1 holds the fields, which stretch horizontally (weightx 1) and span two cells.
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.weightx = 1;
        gbc.insets = new Insets(5, 0, 0, 10);
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = 2;
        gbl.setConstraints(url_jndiLookupNameTextField, gbc);
        gridBagPanel.add(url_jndiLookupNameTextField);

        gbc.gridy = 1;
        gbc.insets = new Insets(0, 0, 0, 10);
        gbl.setConstraints(driver_initialContextFactoryTextField, gbc);
        gridBagPanel.add(driver_initialContextFactoryTextField);

        gbc.gridy = 2;
        gbl.setConstraints(username_providerUrlTextField, gbc);
        gridBagPanel.add(username_providerUrlTextField);

        gbc.gridy = 3;
        gbl.setConstraints(passwordTextField, gbc);
        gridBagPanel.add(passwordTextField);

        bpanel.add(gridBagPanel, BorderLayout.CENTER);

        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BorderLayout());
        mainPanel.add(bpanel, BorderLayout.CENTER);

        // buttons
        okButton = new JButton(LanguageEncoder.getText("OK"));
        okButton.addActionListener(this);
        cancelButton = new JButton(LanguageEncoder.getText("Cancel"));
        cancelButton.addActionListener(this);
        selectButton = new JButton(LanguageEncoder.getText("Select"));
        selectButton.addActionListener(this);

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        buttonPanel.add(selectButton);

        // the main panel
        JPanel contentPane = (JPanel) this.getContentPane();
        contentPane.setLayout(new BorderLayout());
        // The string constraints "Center" and "South" select the same BorderLayout regions as the
        // named constants.
        contentPane.add("Center", mainPanel);
        contentPane.add("South", buttonPanel);


        // The labels were created with database text and the fields are still empty, so this sets
        // both to match the starting mode.
        switchDbToJndi(dbInfo.isUseJNDIDataSource());
    }

    /**
     * Relabels the shared fields and reloads them from dbInfo, with null values shown as empty. In
     * JNDI mode the password row is hidden and its field emptied, so getDBInfo never sees a stale
     * password there.
     */
    private void switchDbToJndi(boolean toJndi) {
        url_jndiLookupName.setText(LanguageEncoder.getText(toJndi ? "JNDI Lookup Name" : "URL") + ":");
        url_jndiLookupNameTextField.setText(nullToEmptyString(toJndi ? dbInfo.getJNDIName() : dbInfo.getURLString()));

        driver_initialContextFactory.setText(LanguageEncoder.getText(toJndi ? "Initial Context Factory" : "Driver") + ":");
        driver_initialContextFactoryTextField.setText(nullToEmptyString(toJndi ? dbInfo.getContextFactory() : dbInfo.getDriverName()));

        username_providerUrl.setText(LanguageEncoder.getText(toJndi ? "Provider URL" : "Username") + ":");
        username_providerUrlTextField.setText(nullToEmptyString(toJndi ? dbInfo.getProviderURL() : dbInfo.getUserID()));

        password.setVisible(!toJndi);
        passwordTextField.setText(nullToEmptyString(toJndi ? "" : dbInfo.getPassword()));
        passwordTextField.setVisible(!toJndi);
    }

    private static String nullToEmptyString(String str) {
        if (str == null) {
            return "";
        }
        return str;
    }


    private void setPosition() {
        // pack must run before centering, because centering uses the packed size.
        pack();
        this.setLocationRelativeTo(this.getParent());
    }


    public boolean isModified() {
        return isModified;
    }


    /**
     * Returns a new record on each call. The database branch copies dbInfo as an IDatabaseInfo and
     * clears the JNDI name. The JNDI branch copies it as an IJNDIDatabaseInfo and builds a fresh
     * environment that contains only non-blank values. For example, a blank factory and a provider
     * URL of "x" give a one-entry table with java.naming.provider.url = x.
     */
    public DBInfoBasic getDBInfo() {
        DBInfoBasic tempDbInfo = null;

        if (databaseRadioButton.isSelected()) {
            // The cast picks which copy constructor is used.
            tempDbInfo = new DBInfoBasic((IDatabaseInfo) dbInfo);
            tempDbInfo.setDriverName(driver_initialContextFactoryTextField.getText().trim());
            tempDbInfo.setURLString(url_jndiLookupNameTextField.getText().trim());
            tempDbInfo.setUserID(username_providerUrlTextField.getText().trim());
            tempDbInfo.setPassword(passwordTextField.getText().trim());
            tempDbInfo.setJNDIName(null);
        } else {
            tempDbInfo = new DBInfoBasic((IJNDIDatabaseInfo) dbInfo);
            tempDbInfo.setJNDIName(url_jndiLookupNameTextField.getText().trim());
            // A new table replaces any environment properties carried over from the copy.
            Hashtable<String, String> env = new Hashtable<String, String>();
            String ctxFactory = driver_initialContextFactoryTextField.getText().trim();
            String providerUrl = username_providerUrlTextField.getText().trim();
            if (!ctxFactory.equals(""))
                env.put("java.naming.factory.initial", ctxFactory);
            if (!providerUrl.equals(""))
                env.put("java.naming.provider.url", providerUrl);
            tempDbInfo.setEnvProperties(env);
        }
        // The mode flag always follows the radio button, whichever branch ran.
        tempDbInfo.setUseJNDIDataSource(!databaseRadioButton.isSelected());
        return tempDbInfo;
    }


    /**
     *  This method loads the file.
     */
    private String loadFile() {
        // setBrowseDirectories must have been called before this point, because browseDir is read
        // here.
        String currentDir = browseDir.getDataRegistryDirectory();
        // The BrowseDialog is used when ServerMessage.useServer is true or isLoadBalancer is
        // false. Only a non-server load-balancer setup uses the local JFileChooser.
        if (ServerMessage.useServer | !ServerMessage.isLoadBalancer) {
            if (browseDialog == null) {
                browseDialog = BrowseDialog.create(parent, currentDir, ext);
            }
            browseDialog.setVisible(true);
            // The directory is remembered only when a file was actually chosen.
            if (browseDialog.getSelectedFile() != null) {
                browseDir.setDataRegistryDirectory(
                        browseDialog.getCurrentDirectory());
            }
            return browseDialog.getSelectedFile();
        } else {
            if (fileChooser == null) {
                fileChooser = new JFileChooser(LanguageEncoder.getText("Select file"));
                ExtensionFilter fileFilter = new ExtensionFilter(ext);
                fileChooser.addChoosableFileFilter(fileFilter);
                fileChooser.setCurrentDirectory(new File(currentDir));
            }
            int result = fileChooser.showDialog(parent, null);
            // Returns null when the chooser is cancelled or closed without a selection.
            if (result != JFileChooser.APPROVE_OPTION || fileChooser.getSelectedFile() == null) {
                return null;
            }
            // Stores the chooser's directory so the next browse starts there.
            browseDir.setDataRegistryDirectory(fileChooser.getCurrentDirectory().getAbsolutePath());
            return fileChooser.getSelectedFile().getAbsolutePath();
        }
    }


    /**
     *  This is the actionlistener's method.
     *
     * @param  e  the ActionEvent object
     */
    public void actionPerformed(ActionEvent e) {
        // OK falls through to close the dialog, and Cancel just closes it. Select always returns
        // early, so the dialog stays open for further edits.
        Object source = e.getSource();

        if (source == okButton) {
            isModified = true;
        } else if (source == selectButton) {
            String fileName = null;
            if (changeDataRegistry != null) {
                fileName = changeDataRegistry.getSelectedFile(this, false);
            } else {
                fileName = loadFile();
            }

            // A null or blank file name, such as after a cancelled browse, leaves the fields
            // unchanged.
            if (fileName == null || fileName.trim().equals(""))
                return;

            String m = LanguageEncoder.getText("Cannot open specified data registry!\n");

            // The current mode decides whether JNDI entries or database entries are offered from
            // the file.
            if (jndiRadioButton.isSelected()) {
                // show select jndi datasource node dialog
                ChooseJNDIDataSourceNodeDialog chooseJndiDialog = null;
                try {
                    chooseJndiDialog = new ChooseJNDIDataSourceNodeDialog(parent, fileName,
                            changeDataRegistryPlus);
                } catch (Exception e1) {
                    LOGGER.log(Level.WARNING, "Cannot open specified data registry!\n", e1);
                    JOptionPane.showMessageDialog(this,
                            m + e1.getMessage(),
                            LanguageEncoder.getText("Error"),
                            JOptionPane.ERROR_MESSAGE);
                    return;
                }

                // check to see if the datasource nodes exist
                if (chooseJndiDialog.getRoot().getChildCount() <= 0) {
                    new JMessageDialog(this, LanguageEncoder.getText("Error"), LanguageEncoder.getText("No JNDI data source entries. Please select another data registry file.\n"));
                    return;
                }

                chooseJndiDialog.setVisible(true);
                // Returns without changes when the user closes the chooser without confirming a
                // node.
                if (!chooseJndiDialog.isModified())
                    return;

                DefaultMutableTreeNode selectedNode = chooseJndiDialog.getSelectedNode();
                // The confirmed node is treated as a JNDIDataSourceNode to read its three values.
                JNDIDataSourceNode node = (JNDIDataSourceNode) selectedNode;
                url_jndiLookupNameTextField.setText(node.getJNDIName());
                driver_initialContextFactoryTextField.setText(node.getContextFactory());
                username_providerUrlTextField.setText(node.getProviderURL());
                // JNDI mode has no password, so the hidden field is emptied.
                passwordTextField.setText("");
            } else {
                // show select database node dialog
                ChooseDatabaseNodeDialog chooseDBDialog = null;
                // Here the empty-tree check sits inside the try, so an exception from getRoot is
                // reported with the same error message.
                try {
                    chooseDBDialog = new ChooseDatabaseNodeDialog(parent, fileName,
                            changeDataRegistryPlus);
                	
                    // check to see if the datasource nodes exist
                    if (chooseDBDialog.getRoot().getChildCount() <= 0) {
                        new JMessageDialog(this, LanguageEncoder.getText("Error"), LanguageEncoder.getText("No database entries. Please select another data registry file.\n"));
                        return;
                    }
                	
                } catch (Exception ex) {
                    LOGGER.log(Level.WARNING, m, ex);
                    JOptionPane.showMessageDialog(this,
                            m + ex.getMessage(),
                            LanguageEncoder.getText("Error"),
                            JOptionPane.ERROR_MESSAGE);
                    return;
                }

                chooseDBDialog.setVisible(true);
                if (!chooseDBDialog.isModified())
                    return;


                DefaultMutableTreeNode selectedNode = chooseDBDialog.getSelectedNode();

                DatabaseNode node = (DatabaseNode) selectedNode;

                // Unlike the JNDI branch, this also fills the password from the chosen entry.
                driver_initialContextFactoryTextField.setText(node.getDriver());
                url_jndiLookupNameTextField.setText(node.getURL());
                username_providerUrlTextField.setText(node.getUserName());
                passwordTextField.setText(node.getPassword());
            }
            return;
        }

        // Reached only by OK and Cancel.
        setVisible(false);
        dispose();
    }


    /**
     * Supplies the directory store that loadFile reads and updates.
     */
    public void setBrowseDirectories(BrowseDirectories browseDir) {
        this.browseDir = browseDir;
    }


    /**
     * Radio buttons are grouped so one always stays selected; this handler also clears the other
     * one. Only the SELECTED
     * event refills the fields. Deselecting a button fires DESELECTED, which does nothing, so the
     * fields are not refilled twice.
     */
    public void itemStateChanged(ItemEvent e) {
        Object srcObj = e.getSource();
        if (e.getStateChange() == ItemEvent.SELECTED && srcObj instanceof JRadioButton) {
            if (srcObj.equals(databaseRadioButton)) {
                jndiRadioButton.setSelected(false);
                switchDbToJndi(false);
            } else if (srcObj.equals(jndiRadioButton)) {
                databaseRadioButton.setSelected(false);
                switchDbToJndi(true);
            }
        }
    }

}
