/*
 * Modal dialog that hosts a SimpleQBEWindow, where the user edits a SQL statement and its
 * parameter set. Its buttons import a query file, export the query or a CSV through QueryMain,
 * edit parameter defaults, and accept or cancel. Each constructor stores the statement, database
 * info and initial parameter set, and init() then builds the query window from queryMain after
 * handing it the database info. OK and the window-close prompt both go through saveChanges(),
 * which accepts the edit only when queryMain approves the sharing and mapping of the parameters
 * the query actually uses. After the modal dialog returns, callers read the outcome through
 * isModified(), getSQLStatement() and getInSet().
 */
package sellerio.datasourcemanager.manager;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.DataInputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import sellerio.common.paramquery.QueryFileInfo;
import sellerio.common.paramquery.QueryInParamSet;
import sellerio.common.paramquery.QueryParser;
import sellerio.common.swing.OpenFileDialog;
import sellerio.common.swing.OverWriteDialog;
import sellerio.common.util.internal.DBInfoBasic;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.ReadDataFile;
import sellerio.querybuilder.designer.QueryMain;
import sellerio.querybuilder.designer.SimpleQBEWindow;

/**
 * A small dialog for entering sql statement.
 */
public class EnterSQLDialog extends JDialog implements ActionListener {

    private static final Logger LOGGER = Logger.getLogger(EnterSQLDialog.class.getName());
    /**
     * The sql statement.
     */
    private String query;
    /**
     * The 'OK' button.
     */
    JButton okButton;
    /**
     * The 'Cancel' button.
     */
    JButton cancelButton;
    /**
     * The 'Import' button.
     */
    JButton importButton;
    /**
     * The 'Export' button.
     */
    JButton exportButton;
    /**
     * The 'CSV' button.
     */
    JButton csvButton;

    /**
     * Opens the parameter editor through showParameters().
     */
    JButton paramButton;
    /**
     * True if the sql statement is modified.
     */
    private boolean isModified = false;
    /**
     * A parameterized query window.
     */
    SimpleQBEWindow qbeWindow = null;

    /**
     * Supplies the query window, export, browse directories and the parameter checks; init gives
     * it dbInfo before the window is built from it.
     */
    QueryMain queryMain = null;

    /**
     * Connection details; showParameters copies them into a temporary DBInfoBasic that carries the
     * current query text instead of this one.
     */
    DBInfoBasic dbInfo = null;

    /**
     * Starts as the constructor's set and is given to the query window. It is replaced by the
     * window's set on save, or by the edited set from the parameter dialog.
     */
    private QueryInParamSet paramSet = null;

    /**
     * Read from queryMain once, at construction, and passed on to each parameter dialog.
     */
    private boolean defaultValueRequired = false;

    /**
     * Constructs an instance of EnterSQLDialog with a specified sql
     * statement.
     *
     * @param parent The parent frame
     * @param queryMain The QueryMain instance
     * @param dbInfo The database infomation
     * @param sqlStatement The sql statement
     * @param inSet The initial values
     */
    public EnterSQLDialog(JFrame parent, QueryMain queryMain,
            DBInfoBasic dbInfo, String sqlStatement, QueryInParamSet inSet) {
        super(parent, LanguageEncoder.getText("Set SQL Statement..."), true);
        query = sqlStatement;
        this.queryMain = queryMain;
        this.dbInfo = dbInfo;
        paramSet = inSet;
        defaultValueRequired = queryMain.isDefaultValueRequiredForParameters();
        // init() reads query, dbInfo, paramSet and queryMain, so they must be set first;
        // setPosition() needs the components in place for pack().
        init();
        setPosition();
    }

    /**
     * Constructs an instance of EnterSQLDialog with a specified sql
     * statement.
     *
     * @param parent The parent dialog
     * @param queryMain The QueryMain instance
     * @param dbInfo The database infomation
     * @param sqlStatement The sql statement
     * @param inSet The initial values
     */
    public EnterSQLDialog(Dialog parent, QueryMain queryMain,
            DBInfoBasic dbInfo, String sqlStatement, QueryInParamSet inSet) {
        // Same setup as the JFrame constructor, differing only in the parent type; keep the two in
        // step.
        super(parent, LanguageEncoder.getText("Set SQL Statement..."), true);
        query = sqlStatement;
        this.queryMain = queryMain;
        this.dbInfo = dbInfo;
        paramSet = inSet;
        defaultValueRequired = queryMain.isDefaultValueRequiredForParameters();
        init();
        setPosition();
    }

    /**
     * Initializes the Dialog.
     */
    private void init() {
        // Registered first, so a title-bar close always goes through showCloseWarning and never
        // closes the dialog directly.
        addCloseListener();
        try {
            // The database info is set on queryMain before the QBE window is built from it. If
            // construction fails, the error is rethrown so the dialog is never built without a
            // query window.
            queryMain.setDatabaseInfo(dbInfo);
            qbeWindow = new SimpleQBEWindow(queryMain, query);
            // The window is seeded with the initial parameter set; saveChanges later reads the set
            // back from it with getInSet().
            qbeWindow.setInSet(paramSet);

        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Query window could not be created", ex);
            throw new IllegalStateException(ex);
        }
        importButton = new JButton(LanguageEncoder.getText("Import Query"));
        importButton.addActionListener(this);

        exportButton = new JButton(LanguageEncoder.getText("Export Query"));
        exportButton.addActionListener(this);

        csvButton =
                new JButton(LanguageEncoder.getText("Generate CSV"));
        csvButton.addActionListener(this);
        paramButton = new JButton(LanguageEncoder.getText("Initialize Parameters"));
        paramButton.addActionListener(this);
        okButton = new JButton(LanguageEncoder.getText("OK"));
        okButton.addActionListener(this);
        cancelButton = new JButton(LanguageEncoder.getText("Cancel"));
        cancelButton.addActionListener(this);
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        buttonPanel.add(importButton);
        buttonPanel.add(exportButton);
        buttonPanel.add(csvButton);
        buttonPanel.add(paramButton);
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);

        JPanel contentPane = (JPanel) getContentPane();
        contentPane.setLayout(new BorderLayout());
        contentPane.add("Center", qbeWindow);
        contentPane.add("South", buttonPanel);
    }

    private void setPosition() {
        // pack() lays the components out first, and the packed size is then replaced by a fixed
        // fraction of the screen.
        pack();
        Dimension screenSize = getToolkit().getScreenSize();
        Dimension dim = getPreferredSize();

        // For example, a 1920x1080 screen gives a dialog 1056 wide (0.55 x 1920) and 648 high
        // (0.60 x 1080), whatever the preferred size was.
        dim.height = (int) (screenSize.height * 0.60);
        dim.width = (int) (screenSize.width * 0.55);
        setSize(dim);

        //Center the dialog on the parent
        setLocationRelativeTo(getParent());

    }

    @Override
    public void setVisible(boolean state) {
        // Showing the dialog clears the flag, so isModified() reports only a save made during this
        // showing.
        if (state) {
            isModified = false;
        }
        super.setVisible(state);
    }

    /**
     * Replaces only the stored field and leaves the query window's set untouched; saveChanges
     * overwrites this field from the window.
     */
    public void setInSet(QueryInParamSet ps) {
        paramSet = ps;
    }

    public QueryInParamSet getInSet() {
        return paramSet;
    }

    /**
     * Returns true if the sql statement in the dialog is modified.
     *
     * @return True if the sql statement in the dialog is modified;
     * false otherwise
     */
    public boolean isModified() {
        // Set to true only by a successful saveChanges, even when the text itself did not change.
        return isModified;
    }

    /**
     * Returns the sql statement.
     *
     * @return The sql statement
     */
    public String getSQLStatement() {
        // Reads straight from the query window, so the result includes unsaved edits as well as
        // saved ones.
        return qbeWindow.getQuery();
    }

    /**
     * Performs actions based on user events.
     *
     * @param e the much-needed information about the event and the object
     * that passed the event
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();

        // OK closes only when saveChanges accepts the parameters; otherwise its error dialog is
        // shown and this dialog stays open.
        if (source == okButton) {
            if (!saveChanges()) {
                return;
            }
            setVisible(false);
            dispose();

        } else if (source == importButton) {
            // delegate to the manager's importer when one is registered
            if(Manager.getImportQRYFile() != null) {
                Manager.getImportQRYFile().importQRYFile();
                // The registered importer handles the whole import, so the file chooser below is
                // skipped.
                return;
            }
            // The chooser starts in the query export directory, and the directory the user ends in
            // is stored back there, so later imports and exports share it.
            String currentDir = queryMain.getBrowseDirectories().getQueryExportDir();
            OpenFileDialog fDialog =
                    new OpenFileDialog(queryMain, LanguageEncoder.getText("Import Query File {SQL File}"),
                    currentDir, new String[]{"SQL"}, currentDir, true);
            fDialog.setVisible(true);
            String sFile = fDialog.getSelectedFile();

            if (sFile != null) {
                queryMain.getBrowseDirectories().setQueryExportDir(fDialog.getCurrentDirectory());
                // Stops without a message when OverWriteDialog.isFileExisted returns false for the
                // chosen path.
                if (!OverWriteDialog.isFileExisted(queryMain, sFile)) {
                    return;
                }
                try {
                    ReadDataFile readfile = new ReadDataFile();
                    DataInputStream din = readfile.getInputStream(sFile);

                    if (din.available() >= 0) {
                        // The whole file is read into one buffer sized by available(). The bytes
                        // are decoded with the platform default charset and replace the window
                        // text.
                        byte b[] = new byte[din.available()];
                        din.readFully(b);
                        readfile.close();
                        qbeWindow.setQuery(new String(b));
                    } else {
                        readfile.close();
                        new JMessageDialog(this, LanguageEncoder.getText("Error"), LanguageEncoder.getText("Can't read") +
                                " " + sFile + "!");
                    }
                } catch (Exception ex) {
                    // Any read failure is reported with the exception text, and the query window
                    // keeps its previous text.
                    new JMessageDialog(this, LanguageEncoder.getText("Error"), LanguageEncoder.getText("Can't read") +
                            " " + sFile + "!\n" + ex.toString());
                }
            }

        } else if (source == exportButton) {
            try {
                // Mode 0 is used for query export here and mode 1 for CSV below; both pass the
                // current, possibly unsaved, window text.
                queryMain.export(0, qbeWindow.getQuery());
            } catch (Exception e1) {
                
                // Failures are only logged and printed, and no dialog tells the user.
                LOGGER.log(Level.WARNING, "Export Query Failed", e1);
                e1.printStackTrace();
            }

        } else if (source == csvButton) {
            try {
                queryMain.export(1, qbeWindow.getQuery());
            } catch (Exception e1) {
                
                LOGGER.log(Level.WARNING, "Export CSV Failed", e1);
                e1.printStackTrace();
            }

        } else if(source == paramButton) {
            showParameters();
            
        }
        else if (source == cancelButton) {
            // Cancel skips saveChanges, so query and isModified keep the values from before this
            // showing.
            setVisible(false);
            dispose();
        }
    }

    private boolean saveChanges() {
        // The window's set is taken first and then narrowed to the parameters named in the current
        // text before the two queryMain checks run.
        paramSet = qbeWindow.getInSet();
        QueryInParamSet tempParamSet = QueryParser.filterParameters(qbeWindow.getQuery(), paramSet);
            // If either check rejects the narrowed set, nothing is saved and false keeps the
            // dialog open; paramSet has by then already been taken from the window.
            if(!queryMain.parameterSharingOK(tempParamSet) || !queryMain.parameterMappingOK(tempParamSet)) {
                new JMessageDialog(this, LanguageEncoder.getText("Error"), LanguageEncoder.getText("Cannot save query, it violates parameter sharing conditions"));
                return false;
            }
            // On success this text becomes the baseline that showCloseWarning compares against.
            query = qbeWindow.getQuery();
            isModified = true;
            return true;
    }

    private void showParameters() {

        // Uses the current window text, which may not be saved yet.
        String query = getSQLStatement();
        if(QueryParser.hasParameters(query))
        {
            // Only parameters that appear in the query are offered to the parameter dialog.
            QueryInParamSet tempParamSet = QueryParser.filterParameters(query, paramSet);
            DBInfoBasic tempDbInfo = null;
            // A temporary DBInfoBasic holds the current query plus either the JNDI settings or the
            // URL, driver and credentials, so the stored dbInfo is never altered.
            if(dbInfo.isUseJNDIDataSource())
                tempDbInfo = new DBInfoBasic(dbInfo.getJNDIName(), query, dbInfo.getEnvProperties());
            else tempDbInfo = new DBInfoBasic(dbInfo.getURLString(), dbInfo.getDriverName(), dbInfo.getUserID(), dbInfo.getPassword(), query, dbInfo.getAdditionalDb());
        
            QueryFileInfo qfi = new QueryFileInfo("", 0, tempDbInfo, tempParamSet);
            try {
                // The prompt sequence is shown unless queryMain is working for a chart.
                boolean showPromptSequence = !queryMain.forChart();
                INParametersDialog pDialog = new INParametersDialog(this, qfi, false, showPromptSequence, queryMain.getTableNameFormat());
                pDialog.setDefaultValueRequired(defaultValueRequired);
                pDialog.setVisible(true);
                // When the user changed nothing in the parameter dialog, the stored set is kept as
                // it was.
                if (!pDialog.isModified()) {
                    return;
                }
                tempParamSet = pDialog.getQueryInParamSet();
                if (tempParamSet == null) {
                    // A null set is turned into an exception so the shared catch shows the generic
                    // failure message.
                    throw new Exception(LanguageEncoder.getText("This query contains irrecoverable errors."));
                }
                // Stored both here and on the query window, so a later saveChanges reads the new
                // set back.
                paramSet = tempParamSet;
                qbeWindow.setInSet(paramSet);
            } catch (Exception ex) {
                new JMessageDialog(this, LanguageEncoder.getText("Error"),
                        LanguageEncoder.getText("Failed to initialize parameters for parameterized query."));
            }
        }
        else new JMessageDialog(this, "Information", LanguageEncoder.getText("This query does not contain parameters."));
                        
            }
    
    
    private void addCloseListener() {
        // The title-bar close does nothing by itself; the listener below decides what happens.
        this.setDefaultCloseOperation(this.DO_NOTHING_ON_CLOSE);
        // allow user to use upper-right corner of window to close the Dialog
        addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent e) {
                showCloseWarning();
            }
        });
    }

    private void showCloseWarning() {
        // Prompts only when the text differs from the last saved query; edits to parameters alone
        // close without asking.
        if (!qbeWindow.getQuery().equals(query)) {
            int response = JOptionPane.showConfirmDialog(this, LanguageEncoder.getText("Do you want to save changes?"), LanguageEncoder.getText("Warning"),
                    JOptionPane.YES_NO_OPTION);
            if (response == JOptionPane.YES_OPTION) {
                // A failed save keeps the dialog open; answering No discards the edit and disposes
                // the dialog.
                if (!saveChanges()) {
                    return;
                }
            }
            dispose();
        } else {
            dispose();
        }
    }
}
