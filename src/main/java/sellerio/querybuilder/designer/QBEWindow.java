/*
 * Hosts a three-tab editor for one query: a visual design grid, an SQL text view and a result
 * datasheet, all built once in init and kept for the panel's life. Every tab change goes through
 * setPanel, whether the user makes it or goToPanel does. setPanel enables the matching menu set,
 * regenerates the SQL from the design unless the text was hand-edited, and runs the query for the
 * datasheet. The SQL comes from buildQuery, which wraps the builder output with the owner's before
 * and after statements. Before a run, getParamSet checks the query for parameters and may show
 * dialogs to collect their values, returning a marker string when the user cancels.
 */
package sellerio.querybuilder.designer;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import sellerio.common.paramquery.EnterInParamDialog;
import sellerio.common.paramquery.QueryFileInfo;
import sellerio.common.paramquery.QueryInParam;
import sellerio.common.paramquery.QueryInParamSet;
import sellerio.common.paramquery.QueryParser;
import sellerio.common.util.internal.DBInfoBasic;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.querybuilder.query.QueryBuilder;

public class QBEWindow extends JPanel implements ChangeListener
{
    private QueryMain queryMain;

    private JTabbedPane mainPanel;
    /**
     * Package-visible; other classes in this package reach designView through the owner's
     * qbeWindow field, for example to set its divider.
     */
    DesignView designView;
    SQLView sqlView;
    DataSheetView dataSheetView;
    
    /**
     * Parameter values kept between runs; passed to QueryParser.filterParameters as the previous
     * set and replaced through setInSet.
     */
    private QueryInParamSet paramSet = null;
    
    /**
     * Tab that was shown before the current change; updateDataSheet returns to it when parameter
     * entry is cancelled.
     */
    private int lastTabIndex = 0;
    
    /**
     * Constructor for the QBEWindow object
     *
     * @param queryMain the owning query builder
     */
    public QBEWindow(QueryMain queryMain)
    {
        this.queryMain = queryMain;
        init();
    }


    private void init()
    {
        mainPanel = new JTabbedPane();
            
        // The design tab must be created first because getSQLPanel calls buildQuery, which reads
        // designView.
        mainPanel.insertTab(LanguageEncoder.getText("Design View"),
                            null,getDesignPanel(),null,0);
        mainPanel.insertTab(LanguageEncoder.getText("SQL View"),
                            null,getSQLPanel(),null,1);
        mainPanel.insertTab(LanguageEncoder.getText("Datasheet View"),
                            null,getDatasheetPanel(),null,2);
        // Registered only after all three views exist, since setPanel dereferences sqlView and
        // dataSheetView.
        mainPanel.addChangeListener(this);
        
        setLayout(new BorderLayout());
        add(mainPanel,BorderLayout.CENTER);

        // The design tab is the one shown initially, so its menu set is enabled to match.
        queryMain.getQueryMenuBar().setDesignMenuEnabled();
    }

    private JPanel getDesignPanel()
    {
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());

        panel.add(designView = new DesignView(queryMain),BorderLayout.CENTER);
        
        return panel;
    }

    private JPanel getSQLPanel()
    {
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());

        panel.add(sqlView = new SQLView(buildQuery()),BorderLayout.CENTER);
        
        return panel;
    }

    private JPanel getDatasheetPanel()
    {
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());

        panel.add(dataSheetView = new DataSheetView(queryMain, "*", new Vector<String>()),
                  BorderLayout.CENTER);
        
        return panel;
    }    

    void showTable(String tableName) throws Exception
    {
        designView.showTable(tableName);        
    }


    /**
     * Switches to the given tab
     *
     * @param selectedIndex The tab index
     */
    public void goToPanel(int selectedIndex)
    {
        // setPanel runs here directly and again from stateChanged when setSelectedIndex actually
        // changes the tab, so the target tab's refresh can happen twice.
        setPanel(selectedIndex);
        mainPanel.setSelectedIndex(selectedIndex);
    }


    public void stateChanged(ChangeEvent e) {
        setPanel(mainPanel.getSelectedIndex());
        // Updated only after setPanel, so during setPanel this field still holds the tab being
        // left.
        lastTabIndex = mainPanel.getSelectedIndex();
    }


    private void setPanel(int selectedIndex)
    {
        queryMain.resetSessionTimeoutInterval();
        if(selectedIndex == 1){
            // Leaving the datasheet stops any query it is still running.
            dataSheetView.cancelQuery();

            queryMain.getQueryMenuBar().setViewMenuEnabled();
            // Hand edits in the SQL view are kept; the text is regenerated from the design only
            // while it is unmodified.
            if(!sqlView.isModified())
                sqlView.setQuery(buildQuery());
            sqlView.editor.requestFocus();
        }else if(selectedIndex == 2){
            queryMain.getQueryMenuBar().setPreviewMenuEnabled();
            updateDataSheet();
        }
        else if(selectedIndex == 0){
            dataSheetView.cancelQuery();

            queryMain.getQueryMenuBar().setDesignMenuEnabled();
            // Returning to the design with edited SQL asks first: a response of 4 discards the
            // edits through resetQuery, and any other answer sends the user back to the SQL tab.
            if(sqlView.isModified()){
                JMessageDialog msgDialog = new 
                   JMessageDialog(queryMain,
                                  LanguageEncoder.getText("Warning"),
                                  LanguageEncoder.getText("You may lose the query that you modified, continue?"),
                                  2);
                int response = msgDialog.getResponse();

                if (response == 4)
                    sqlView.resetQuery();    
                else
                    goToPanel(1);
            }
        }
        // After every switch the owner's cursor is cleared and its window title refreshed.
        queryMain.setCursor(null);
        queryMain.setTitle(queryMain.getQueryTitle());
    }
    
    /**
     * Builds the SQL from the design grid, the table windows and the join properties, then frames
     * it with the owner's before and after SQL. Each added block is trimmed and ends with a
     * semicolon, and blocks are separated by a blank line; for example, before text "USE db"
     * yields "USE db;" followed by two newlines and the built query.
     */
    String buildQuery()
    {
        try{
            // Targets a cell outside the grid so that an edit in progress is closed before the
            // builder reads the table; any exception here is ignored.
            designView.getTable().editCellAt(-1, -1);
            designView.getTable().clearSelection();
        }
        catch(Exception e){}

        QueryBuilder builder = QueryBuilder.create(queryMain.getDatabaseType(),designView.getTable(),
                                  designView.getAllWindows(), designView.getJoinProperties());

        builder.setSelectDistinct(queryMain.isSelectDistinct());

        String query =  builder.buildQuery();

        if (queryMain.getBeforeSQL() != null &&
           ! queryMain.getBeforeSQL().trim().equals("")){
           query = queryMain.getBeforeSQL().trim() + (
                   queryMain.getBeforeSQL().trim().endsWith(";") ?
                    "" : ";") + "\n\n" + query;
        }

        if (queryMain.getAfterSQL() != null &&
           ! queryMain.getAfterSQL().trim().equals("")){
           // A semicolon is added after the built query only if it lacks one, then the trimmed
           // after text follows, terminated the same way.
           query = query + (query.trim().endsWith(";") ?
                            "" : ";")+ "\n\n" +
                    queryMain.getAfterSQL().trim()
                    + (queryMain.getAfterSQL().trim().endsWith(";") ?
                        "" : ";");
        }
        return query;
    }

    private void updateDataSheet()
    {
        String query;
        
        // Unmodified SQL is rebuilt from the design; hand-edited SQL is run as typed.
        if(!sqlView.isModified()){
        
            QueryBuilder qryBuilder = QueryBuilder.create(queryMain.getDatabaseType(),designView.getTable(),
                                      designView.getAllWindows(), designView.getJoinProperties());
 
            qryBuilder.buildQuery();        
            query = buildQuery();
        }
        else query = sqlView.getQuery();

        try{
            designView.getTable().editCellAt(-1, -1);
            designView.getTable().clearSelection();
        }
        catch(Exception e){}

        // Comments are stripped before looking for parameters. A String result means the user
        // cancelled, so the tab switch is undone by returning to lastTabIndex.
        Object pSet = getParamSet(QueryParser.removeComments(query));
        if(pSet != null && pSet instanceof String){
            goToPanel(lastTabIndex);
            return;
        }
        dataSheetView.updateDataSheet(query,(QueryInParamSet)pSet);
    }
        
    /**
     * Reuses the parameter values kept from the previous run.
     */
    Object getParamSet(String query)
    {
        return getParamSet(query,paramSet);
    }

    /**
     * Returns null when the query has no parameters, the string "CANCEL" when either dialog is
     * cancelled, and otherwise the filled parameter set. If an exception occurs it is printed and
     * the set built so far is returned.
     */
    Object getParamSet(String query, QueryInParamSet paramSet) {
        QueryInParamSet pset = null;

        try {
            if (!QueryParser.hasParameters(query))
                return pset;
            boolean initializationRequired = true;
            pset = QueryParser.filterParameters(query, paramSet);

            if (pset != null) {
                QueryInParam[] params = pset.getParameter();
                // The parameter screen is needed when filtering gives no set, an empty array or
                // any null entry; for example, [a, null] sets the flag back to true and jumps i to
                // the end, which stops the loop.
                for (int i = 0; i < params.length; i++){
                    initializationRequired = false;
                    if (params[i] == null){
                        initializationRequired = true;
                        i = params.length;
                    }
                }
            }

            if (initializationRequired) {
                // This clears the field; the parameter screen sets it through setInSet, and it stays
                // null when the user cancels, so the check below returns "CANCEL".
                this.paramSet = null;
                queryMain.showParameters();
                if (this.paramSet == null) return "CANCEL";
                pset = this.paramSet;
            }

            DBInfoBasic newDBInfo;
            
            // Connection details for the value dialog follow the owner's settings, either a JNDI
            // name with environment properties or driver, URL and credentials; the query text
            // travels with both.
            if (queryMain.databaseInfo.isUseJNDIDataSource())
                newDBInfo = new DBInfoBasic(queryMain.databaseInfo.getJNDIName(),query,queryMain.databaseInfo.getEnvProperties());
            else
                newDBInfo = new DBInfoBasic(queryMain.databaseInfo.getURL(),queryMain.databaseInfo.getDriver(),
                     queryMain.databaseInfo.getUserName(),
                     queryMain.databaseInfo.getPassword(),query,queryMain.databaseInfo.getAdditionalDb());
                     
            QueryFileInfo qfi = 
                new QueryFileInfo("",0,newDBInfo,pset);
            EnterInParamDialog eDialog = 
                new EnterInParamDialog((JFrame)null,qfi,true);
            eDialog.setVisible(true);
            // The cancelled state is read once setVisible returns.
            if(!eDialog.isCancelled())
                return pset;
            else
                return "CANCEL";
        }
        catch(Exception e){
            e.printStackTrace();
        }
         return pset;
    }
        /**
         * Called by the parameter screen; getParamSet relies on it to tell whether values were
         * supplied.
         */
        public void setInSet(QueryInParamSet inSet){this.paramSet = inSet;}
}
