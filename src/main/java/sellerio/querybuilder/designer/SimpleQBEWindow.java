/*
 * A two-tab panel where tab 0 holds an SQL editor and tab 1 a data sheet that runs the editor's
 * query. The constructor registers the panel with QueryMain and builds both tabs. Each tab switch
 * goes through stateChanged to setPanel, which shows a wait cursor and title while it works.
 * Switching to the data sheet with a parameterized query runs updateDataSheet, which may first ask
 * for parameter definitions through showParameters and then for values through EnterInParamDialog.
 * Cancelling either step selects the previous tab again. Accepted definitions are kept in paramSet
 * and reused by later switches.
 */
package sellerio.querybuilder.designer;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import sellerio.common.paramquery.EnterInParamDialog;
import sellerio.common.paramquery.QueryFileInfo;
import sellerio.common.paramquery.QueryInParam;
import sellerio.common.paramquery.QueryInParamSet;
import sellerio.common.paramquery.QueryParser;
import sellerio.common.swing.SwingUtil;
import sellerio.common.util.internal.DBInfoBasic;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.datasourcemanager.manager.INParametersDialog;
import sellerio.querybuilder.query.DatabaseInfo;

/**
 * SimpleQBEWindow provides the interface for the query by example viewing capability
 * which allows users to view data of a table in the data sheet view.
 *
 * @see sellerio.querybuilder.designer.DataSheetView
 */
public class SimpleQBEWindow extends JPanel implements ChangeListener {
    
    private QueryMain queryMain;
    private JTabbedPane mainPanel;
    private SQLView sqlView;
    private DataSheetView dataSheetView;

    /** represents SQL query */
    private String query = null;
        
    private QueryInParamSet paramSet = null;
    /**
     * Index of the tab that was selected when the last tab change finished. stateChanged updates
     * it only after setPanel returns, so inside setPanel it still names the previous tab, which
     * updateDataSheet returns to on cancel.
     */
    private int lastTabIndex = 0;
    
    /**
     *  constructs SimpleQBEWindow
     */
    public SimpleQBEWindow(QueryMain queryMain, String query) {
        this.queryMain = queryMain;
        this.queryMain.setSQBEWindow(this);
        this.query = query;
        init();
    }
    
    private void init() {

        mainPanel = new JTabbedPane();
        mainPanel.insertTab(LanguageEncoder.getText("SQL View"), null, getSQLPanel(), null, 0);
        mainPanel.insertTab(LanguageEncoder.getText("Datasheet View"), null, getDatasheetPanel(), null, 1);
        // The listener is added only after both tabs exist, so selecting the first inserted tab
        // cannot run setPanel while sqlView or dataSheetView is still unset.
        mainPanel.addChangeListener(this);
        
        this.setLayout(new BorderLayout());
        add(mainPanel, BorderLayout.CENTER);
        // Deferred with invokeLater so the focus request runs after the current construction work
        // rather than before the editor is placed in the panel.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                sqlView.editor.requestFocus();
            }
        });
    }

    /** Gets the panel for the SQL view */
    private JPanel getSQLPanel() {

        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());

        // A null query is handed to the editor as an empty string.
        sqlView = new SQLView(query==null?"":query);
        panel.add(sqlView, BorderLayout.CENTER);
        return panel;
    }
    
    /** Gets the panel for the data sheet view */  
    private JPanel getDatasheetPanel() {

        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        try {
            // If construction throws, the trace is printed and dataSheetView stays null, leaving
            // tab 1 empty; setPanel checks for that null before using it.
            dataSheetView = new DataSheetView(queryMain, "*", new Vector<String>());                
            panel.add(dataSheetView, BorderLayout.CENTER);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return panel;
    }
    /**
     * setPanel runs here directly. If the index differs from the current tab, setSelectedIndex
     * also fires stateChanged, which runs setPanel a second time and updates lastTabIndex.
     */
    private void goToPanel(int selectedIndex) {
        setPanel(selectedIndex);
        mainPanel.setSelectedIndex(selectedIndex);    
    }
    /** Handles the exchange between panels */
    public void stateChanged(ChangeEvent e) {
        setPanel(mainPanel.getSelectedIndex());
        lastTabIndex = mainPanel.getSelectedIndex();
    }
    
    /**
     * Exchanges between the panels
     * @param selectedIndex the selectedIndex of the panel. 0 is for the SQL view and 1 is for the data sheet view.
     */
    private void setPanel(int selectedIndex) {

        queryMain.setTitle("Please Wait ...");
        queryMain.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));        
        if(selectedIndex == 0) {

            // Unmodified editor text is written back through setQuery; text the user has changed
            // is left as it is.
            if(sqlView.isModified() != true) {
                sqlView.setQuery(sqlView.getQuery());
            }
            sqlView.editor.requestFocus();
        }

        else if(selectedIndex == 1 && dataSheetView != null) {

            queryMain.getQueryMenuBar().setPreviewMenuEnabled();
            // Blank or whitespace-only text gives the data sheet a bare SELECT with no columns
            // instead of running the editor text.
            if(sqlView.getQuery().trim().length() == 0) {
                dataSheetView.setQuery("SELECT", new Vector<String>(), null);
            }
            else {
                updateDataSheet();
            }
        }
        queryMain.setCursor(null);
        queryMain.setTitle(queryMain.getQueryTitle());
    }    
    private void updateDataSheet() {
        
        String query = sqlView.getQuery();
        QueryInParamSet pSet = null;
        try {
        
            // A query without parameters skips every prompt and reaches
            // dataSheetView.updateDataSheet with pSet still null.
            if(QueryParser.hasParameters(query)) {
                // Starts true, so a null pSet or an empty parameter array still forces the
                // definitions dialog. Example: for params [a, null, b] the flag is true at i = 1
                // and i becomes 3, ending the loop; for [a, b] it ends false.
                boolean initializationRequired = true;
                pSet = QueryParser.filterParameters(query, paramSet);
                /**
                 * check if user has initialized each parameter
                 */
                if(pSet != null) {
                    QueryInParam[] params = pSet.getParameter();
                    for(int i=0;i<params.length;i++) {
                        initializationRequired = false;
                        if(params[i] == null) {
                            initializationRequired = true;
                            i = params.length;
                        }
                    }
                }                    

                if(initializationRequired) {                    
                    // Cleared so that a non-null paramSet after showParameters means the user
                    // accepted the definitions; null means the dialog was closed unchanged or
                    // failed. It also makes filterParameters in showParameters start with no
                    // earlier definitions.
                    paramSet = null; 
                    showParameters(query);
                    
                    if(paramSet == null) {
                            goToPanel(lastTabIndex);
                            return;
                    }
                    
                    pSet = paramSet;
                }                    

                // Connection details come either from a JNDI name with its environment properties
                // or from URL, driver and credentials, matching the data source setting.
                DatabaseInfo temp = queryMain.databaseInfo;
                DBInfoBasic dbInfo;
                if(temp.isUseJNDIDataSource()) {
                    dbInfo = new DBInfoBasic(temp.getJNDIName(), query, temp.getEnvProperties());
                }
                else {
                    dbInfo = new DBInfoBasic(temp.getURL(), temp.getDriver(), temp.getUserName(), temp.getPassword(), query, temp.getAdditionalDb());
                }

                QueryFileInfo qfi = new QueryFileInfo("", 0, dbInfo, pSet);          
                EnterInParamDialog eDialog = new EnterInParamDialog(SwingUtil.findJDialogParent(this), qfi, true);
                eDialog.setVisible(true);
                // Cancelling the value prompt skips the data sheet update and switches back to the
                // tab that was selected before.
                if(eDialog.isCancelled()) {
                    goToPanel(lastTabIndex);
                    return;
                }
            }    
        }
        catch(Exception ex) {
            // Any exception is only printed, and control still falls through to the data sheet
            // update with whatever pSet holds at that point.
            ex.printStackTrace();
        }                        
        dataSheetView.updateDataSheet(query, pSet);
    }
    /**
     * Opens the parameter definitions dialog. paramSet is replaced and QueryMain marked modified
     * only when the dialog reports a change and returns a non-null set. A null set is thrown into
     * the catch, which shows an error message and leaves paramSet unchanged.
     */
    private void showParameters(String query) {

        if(QueryParser.hasParameters(query)) {          

            QueryInParamSet tempParamSet = QueryParser.filterParameters(query, paramSet);
            DBInfoBasic newDBInfo;
            if(queryMain.databaseInfo.isUseJNDIDataSource()) {
                newDBInfo = new DBInfoBasic(queryMain.databaseInfo.getJNDIName(), query, queryMain.databaseInfo.getEnvProperties());
            }
            else {
                newDBInfo = new DBInfoBasic(queryMain.databaseInfo.getURL(), queryMain.databaseInfo.getDriver(), queryMain.databaseInfo.getUserName(), queryMain.databaseInfo.getPassword(), query, queryMain.databaseInfo.getAdditionalDb());
            }                                                                            
            QueryFileInfo qfi = new QueryFileInfo("", 0, newDBInfo, tempParamSet);

            try {                                    

            	// The prompt sequence option is shown unless QueryMain is working for a chart.
            	boolean showPromptSequence = queryMain.forChart()==true?false:true;
                INParametersDialog pDialog = new INParametersDialog(queryMain, qfi, showPromptSequence, queryMain.getTableNameFormat());
                pDialog.setDefaultValueRequired(queryMain.isDefaultValueRequiredForParameters());
                pDialog.setVisible(true);

                if(pDialog.isModified() == true ) {
                    tempParamSet = pDialog.getQueryInParamSet();
                    if (tempParamSet == null) throw new Exception(LanguageEncoder.getText("This query contains irrecoverable errors."));
                    paramSet = tempParamSet;
                    setInSet(paramSet);
                    queryMain.setModified();
                }
            }
            
            catch(Exception ex) {
                ex.printStackTrace();
                new JMessageDialog(queryMain, LanguageEncoder.getText("Error"), LanguageEncoder.getText("Failed to initialize parameters for parameterized query."));
            }
            
        }
        // This query does not contain parameters.
        else {
            new JMessageDialog(queryMain, "Information", LanguageEncoder.getText("This query does not contain parameters."));
        }
    }    
    /** Sets the given query to the SQL view */
    public void setQuery(String query) {
        sqlView.setQuery(query);
    }

    /** Gets the query */
    public String getQuery() {return sqlView.getQuery();}
    
    /**
     * Replaces the stored definitions. The next updateDataSheet passes them to filterParameters as
     * the base for the current query.
     */
    public void setInSet(QueryInParamSet s) {
        paramSet = s;        
    }
    
    /** Gets parameters which are set by Parameters... */
    public QueryInParamSet getInSet() {
        return paramSet;
    }
}
