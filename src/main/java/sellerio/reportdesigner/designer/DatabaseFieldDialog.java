/*
 * Lets the user pick one column from the tables in the report's SQL query, plus a column
 * aggregation, and hands the choice to ReportMain. When the query has GROUP BY, a database
 * aggregation is also required. The constructor checks the query for GROUP BY, then init creates a
 * ReadDatabase from dbInfo, reads each table's columns into displayName, and builds two or three
 * selection trees inside split panes. setPosition then sizes the window and places the dividers.
 * Insert checks the selections, passes them through ReportMain's setters, hides the window and
 * raises isModified and reportMain.insertDatabaseField; Close clears reportMain.dbFieldDialog and
 * disposes the window.
 */
package sellerio.reportdesigner.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.border.TitledBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeSelectionModel;

import sellerio.common.client.ReadDatabase;
import sellerio.common.paramquery.QueryParser;
import sellerio.common.util.internal.DBInfoBasic;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.util.IAggregateConstants;

/**
 * DatabaseFieldDialog presents the table names and fields of the report's
 * database query, with the available aggregations.
 *
 */
public class DatabaseFieldDialog extends JFrame implements ActionListener {

	/**
	 * Used only to record, at FINEST level, tables whose columns could not be read.
	 */
	private static final Logger LOGGER = Logger.getLogger(DatabaseFieldDialog.class.getName());
	
    /* UI */
    JButton okButton;
    JButton cancelButton;
    ReportMain reportMain;

    JTree tableTree;
    JTree dbAggrTree;
    JTree colAggrTree;

    ReportTable tbl;

    /**
     * Set to true only after a successful Insert, and never reset afterwards.
     */
    boolean isModified = false;

    /* The table name and all the fields */
    DBInfoBasic dbInfo;
    /**
     * Table names from the query, kept index-aligned with aliasName and displayName, so entry i of
     * each array describes the same table.
     */
    String[] tableName;
    /**
     * Labels for the table nodes in the tree; getColumnName returns this label as the table part
     * of a selection.
     */
    String[] aliasName;
    /**
     * This flag decides whether the database aggregation tree is built, and whether Insert
     * requires a database aggregation.
     */
    boolean isGroupByPresent = false;
    /**
     * Per-table column lists with entries formatted as name (type). A table whose read failed gets
     * an empty list, so the indexes stay aligned.
     */
    Vector[] displayName;
    ReadDatabase readDB;

    /* Database Aggregation types */
    public static String[] DBAGGR = {"Group By", "Sum", "Avg", "Min", "Max", "Count", "stDev", "Var", "First", "Last"};
    /**
     * Position of Group By in DBAGGR.
     */
    public static int GROUPBY = 0;

    int databaseType = -1;

    /**
     * Filled in init with the columns already in the first report table, each as table.text, or as
     * text alone when the column has no table name.
     */
    Vector<String> existingColumnNames = null;

    JSplitPane splitPane = null;
    /**
     * Holds either a split pane with both aggregation trees or just the column aggregation scroll
     * pane; setPosition checks which one to place its dividers.
     */
    JComponent aggrPane = null;

    /* -------------------------- FUNCTIONALITY ----------------------- */
    public DatabaseFieldDialog(ReportMain reportMain) throws Exception {
        super(LanguageEncoder.getText("Insert Database Field"));
        this.reportMain = reportMain;

        dbInfo = reportMain.report.dbInfo;
        // Computed once here; both init and actionPerformed rely on this flag.
        isGroupByPresent = QueryParser.isGroupByPresent(dbInfo.getQuery());

        init();
        setPosition();
    }

    private void setPosition() {
        pack();
        getToolkit().getScreenSize();
        Dimension dim = getPreferredSize();

        // Enforces a minimum size of 600 by 400; a larger preferred size is kept as it is.
        if (dim.width < 600) {
            dim.width = 600;
        }
        if (dim.height < 400) {
            dim.height = 400;
        }
        setSize(dim);

        // The proportional divider positions are set after setSize because they depend on the
        // current pane width. With GROUP BY, the outer divider sits at a third and the inner one
        // at half, so the three trees get roughly equal width; otherwise two panes split evenly.
        if (aggrPane instanceof JSplitPane) {
            ((JSplitPane) aggrPane).resetToPreferredSizes();
            ((JSplitPane) aggrPane).setDividerLocation(.50D);
            splitPane.setDividerLocation(.33D);
        } else {
            splitPane.setDividerLocation(.50D);
        }

        setLocationRelativeTo(getParent());
    }

    private void init() throws Exception {
        if (dbInfo.isUseJNDIDataSource()) {
            // JNDI sources are read through the lookup name and environment properties; other
            // sources connect with URL, driver, user ID and password.
            readDB = new ReadDatabase(dbInfo.getJNDIName(), dbInfo.getEnvProperties());
        } else {
            readDB = new ReadDatabase(dbInfo.getURLString(), dbInfo.getDriverName(), dbInfo.getUserID(), dbInfo.getPassword());
        }

        // The two calls differ only in their third argument. The first list is queried for column
        // info and the second labels the tree nodes; getTablePanel indexes both by the same i, so
        // the lists need the same length and order.
        tableName = QueryParser.getAllTableNames(dbInfo.getQuery(), true, true, false);
        aliasName = QueryParser.getAllTableNames(dbInfo.getQuery(), true, false, false);

        Vector tempDisplayName = new Vector();
        Object colInfo[][];
        Vector temp;
        int readCount = 0;
        for (int i = 0; i < tableName.length; i++) {
            try {
                String cloneTBLName = reportMain.report.cloneSQLWithFixParameters(tableName[i]);
                colInfo = readDB.getTableInfo(cloneTBLName, false);
                temp = new Vector();
                for (int j = 0; j < colInfo.length; j++) {
                    // Column 0 of each metadata row is taken as the name and column 2 as the type,
                    // giving entries such as ID (INTEGER).
                    temp.add(colInfo[j][0].toString() + " (" + colInfo[j][2].toString() + ")");
                }
                tempDisplayName.add(temp);
                readCount++;
            } catch (Exception ex) {
            	LOGGER.log(Level.FINEST, "Failed to read list of display names", ex);
            	tempDisplayName.add(new Vector());
            }
        }
        // The constructor fails only when every table read failed. For example, with three tables
        // and one failure, readCount is 2 and the dialog still opens.
        if(readCount == 0){
        	throw new Exception("No tables found.");
        }
        
        displayName = new Vector[tempDisplayName.size()];
        for (int i = 0; i < displayName.length; i++) {
            displayName[i] = (Vector) tempDisplayName.elementAt(i);
        }

        // Only the first report table supplies the existing column names, and the code expects at
        // least one table to be present.
        ReportTable tbl = reportMain.report.getReportTables().elementAt(0);
        int count = tbl.getColumnCount();
        existingColumnNames = new Vector();
        for (int i = 0; i < count; i++) {
            String tablename = tbl.getColumn(i).getDBTableName();
            String referencename = tbl.getColumn(i).getText();
            if (tablename != null) {
                referencename = tablename + "." + referencename;
            }
            existingColumnNames.add(referencename);
        }

        setBackground(Color.lightGray);
        // the field selection panel
        JPanel p1 = new JPanel();
        p1.setBorder(new TitledBorder(LanguageEncoder.getText("Insert Database Field")));
        p1.setLayout(new BorderLayout());

        if (isGroupByPresent) {
            aggrPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, false);
            ((JSplitPane) aggrPane).setLeftComponent(getDBAggrPanel());
            ((JSplitPane) aggrPane).setRightComponent(getColAggrPanel());
        } else {
            aggrPane = getColAggrPanel();
        }

        splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, false);
        splitPane.setLeftComponent(getTablePanel());
        splitPane.setRightComponent(aggrPane);

        p1.add("Center", splitPane);

        JPanel p2 = new JPanel();
        p2.setLayout(new FlowLayout(FlowLayout.CENTER));
        okButton = new JButton(LanguageEncoder.getText("Insert"));
        okButton.addActionListener(this);
        cancelButton = new JButton(LanguageEncoder.getText("Close"));
        cancelButton.addActionListener(this);
        p2.add(okButton);
        p2.add(cancelButton);

        JPanel contentPane = (JPanel) getContentPane();
        contentPane.setLayout(new java.awt.BorderLayout());
        contentPane.add("Center", p1);
        contentPane.add("South", p2);
        pack();
    }

    private JScrollPane getTablePanel() {
        DefaultMutableTreeNode root =
                new DefaultMutableTreeNode("Columns");
        DefaultMutableTreeNode tableNode;

        for (int i = 0; i < tableName.length; i++) {
            // Each node shows the alias, while its children come from displayName at the same
            // index.
            tableNode = new DefaultMutableTreeNode(aliasName[ i ]);
            for (int j = 0; j < displayName[i].size(); j++) {
                tableNode.add(new DefaultMutableTreeNode(displayName[i].elementAt(j)));
            }
            root.add(tableNode);
        }
        tableTree = new JTree(root);
        // Single selection lets getColumnName read exactly one path.
        tableTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

        JScrollPane scrollPane = new JScrollPane();
        scrollPane.getViewport().add(tableTree);

        return scrollPane;
    }


    private JScrollPane getDBAggrPanel() {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("Database Aggregation");
        for (String element : DBAGGR) {
            root.add(new DefaultMutableTreeNode(element));
        }
        dbAggrTree = new JTree(root);
        dbAggrTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

        JScrollPane scrollPane = new JScrollPane();
        scrollPane.getViewport().add(dbAggrTree);

        return scrollPane;
    }

    private JScrollPane getColAggrPanel() {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("Column Aggregation");
        for (String element : IAggregateConstants.AGGR) {
            root.add(new DefaultMutableTreeNode(element));
        }
        colAggrTree = new JTree(root);
        colAggrTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

        JScrollPane scrollPane = new JScrollPane();
        scrollPane.getViewport().add(colAggrTree);

        return scrollPane;
    }

    public boolean isModified() {
        return isModified;
    }

    /**
     * Returns the selected node's position under the root, which matches its index in
     * IAggregateConstants.AGGR because the nodes were added in that order. With no selection, or
     * with the root selected, it returns 0, the first aggregation.
     */
    private short getColAggrIndex() {
        if (colAggrTree.isSelectionEmpty()) {
            return 0;
        }

        DefaultMutableTreeNode node = (DefaultMutableTreeNode) colAggrTree.getSelectionPath().getLastPathComponent();
        if (!node.isLeaf()) {
            return 0;
        }
        DefaultMutableTreeNode parent = (DefaultMutableTreeNode) node.getParent();

        return (short) parent.getIndex(node);
    }

    /**
     * Returns the label, such as Sum, rather than an index. Returns null when the tree was never
     * built, nothing is selected, or the root is selected.
     */
    private String getDBAggrIndex() {
        if (dbAggrTree == null || dbAggrTree.isSelectionEmpty()) {
            return null;
        }
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) dbAggrTree.getSelectionPath().getLastPathComponent();
        if (!node.isLeaf()) {
            return null;
        }
        return node.getUserObject().toString();
    }

    /**
     * Returns the table alias and the column name as a two-element array; returns null unless a
     * leaf is selected.
     */
    private String[] getColumnName() {
        if (tableTree.isSelectionEmpty()) {
            return null;
        }
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) tableTree.getSelectionPath().getLastPathComponent();
        if (!node.isLeaf()) {
            return null;
        }
        DefaultMutableTreeNode parent = (DefaultMutableTreeNode) node.getParent();

        String tmp[] = new String[2];
        tmp[0] = parent.getUserObject().toString();
        tmp[1] = node.getUserObject().toString();

        // Cuts at the last " (" so only the type suffix is dropped; for example, ID (INTEGER)
        // becomes ID, even if the name itself contains " (".
        int idx = tmp[1].lastIndexOf(" (");
        tmp[1] = tmp[1].substring(0, idx);

        return tmp;
    }

    /* -----------------  EVENT IMPLEMENTATION ---------------- */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == okButton) {
            // Insert path: a column is mandatory, while the column aggregation falls back to index
            // 0 when none is chosen.
            short colAggr = getColAggrIndex();
            String tmp[] = getColumnName();
            if (tmp == null) {
                new JMessageDialog(this, LanguageEncoder.getText("Warning"), LanguageEncoder.getText("Please select a column first!"));
                return;
            }
            String dbAggr = null;
            // A database aggregation is demanded only when the query has GROUP BY; otherwise
            // dbAggr stays null when it is passed on.
            if (isGroupByPresent) {
                dbAggr = getDBAggrIndex();
                if (dbAggr == null) {
                    new JMessageDialog(this, LanguageEncoder.getText("Warning"), LanguageEncoder.getText("Database aggregation is required!"));
                    return;
                }
            }
            // All three setters run before insertDatabaseField is set, so ReportMain already holds
            // the full selection when the flag goes up.
            reportMain.setSelectedDatabaseField(tmp);
            reportMain.setSelectedDatabaseFieldAggr(dbAggr);
            reportMain.setSelectedColumnAggrIndex(colAggr);
            // Insert only hides the dialog; unlike Close, it neither disposes the window nor
            // clears reportMain.dbFieldDialog.
            setVisible(false);
            isModified = true;
            reportMain.toFront();
            reportMain.insertDatabaseField = true;
        } else {
            // Any other source, which here is the Close button, clears the owner's reference and
            // disposes the window.
            reportMain.dbFieldDialog = null;
            setVisible(false);
            dispose();
        }
    }
}
