/*
 * Modal dialog where the user writes the SELECT statement that supplies values for a parameter,
 * with a tree of database tables, their columns and the query's parameters beside the editor. The
 * constructor stores the query file info and the initial SQL, and init() builds the editor and the
 * tree, which connects to the database through DatabaseInfo to list the tables. Pressing Insert,
 * or double-clicking a leaf, puts the quoted table, column or parameter text into the editor. OK
 * and the close prompt check the text with QueryParser.testSqlSelect and keep it only on success;
 * callers then read isModified() and getSqlSelect().
 */
package sellerio.datasourcemanager.manager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;

import sellerio.common.paramquery.QueryFileInfo;
import sellerio.common.paramquery.QueryParser;
import sellerio.common.swing.UndoTextArea;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.QbUtil;
import sellerio.querybuilder.designer.TableTreeNode;
import sellerio.querybuilder.query.DatabaseInfo;
import sellerio.querybuilder.query.QueryBuilder;

/**
 * Queries the sql select clause.
 */
public class EnterSQLSelectDialog extends JDialog implements
        ActionListener, MouseListener {

    private QueryFileInfo queryFileInfo = null;
    /**
     * Set only by a successful saveChanges.
     */
    private boolean modified = false;
    /**
     * When true, the help text asks for one column; otherwise it asks for one or two. The flag is
     * also passed to testSqlSelect.
     */
    private boolean isDefaultSQL;
    /**
     * The last accepted statement; it starts as the constructor argument and is the baseline for
     * the close prompt.
     */
    private String sqlSelect;
    private UndoTextArea ta;
    private JButton okBtn;
    private JButton cancelBtn;
    private JButton insertBtn;
    private JTree tableTree;
    /**
     * Built in getHelperPanel and shared by every table node to load its columns.
     */
    private DatabaseInfo databaseInfo;
    /**
     * Mapped from the database product name and used to quote names in getSelectedText; it stays 0
     * if connecting fails.
     */
    private int databaseType;
    /**
     * Passed to getTableList to shape how table names are listed.
     */
    private int tableNameFormat = 0;

    /**
     * Creates a new instance of EnterSQLSelectDialog.
     */
    public EnterSQLSelectDialog(JDialog parent, QueryFileInfo qfi, String sqlSelect, int format, boolean isDefaultSQL) {
        super(parent, true);
        queryFileInfo = qfi;
        this.sqlSelect = sqlSelect;
        tableNameFormat = format;
        this.isDefaultSQL = isDefaultSQL;
        setTitle(LanguageEncoder.getText("Map Parameter to SQL ResultSet"));
        // init must run before setPosition so that pack() sees the components.
        init(sqlSelect);
        addCloseListener();
        setPosition();
    }

    /**
     * Initializes the dialog.
     */
    private void init(String sqlSelect) {
        JScrollPane editPanel = new JScrollPane();
        // A null or empty statement starts the editor at a SELECT DISTINCT stub. Only the local
        // copy changes and the field keeps the original, so the close prompt counts the stub as an
        // edit.
        if (sqlSelect == null || sqlSelect.equals("")) {
            sqlSelect = "SELECT DISTINCT";
        }

        editPanel.getViewport().add(ta = new UndoTextArea(sqlSelect, 16, 60));
        // The editor goes on the left and the tree on the right; false turns off continuous layout
        // while the divider is dragged.
        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
                false);
        splitPane.setLeftComponent(editPanel);
        splitPane.setRightComponent(getHelperPanel());
        JPanel contentPane = (JPanel) getContentPane();
        contentPane.setLayout(new BorderLayout());
        JLabel helpLabel;
        if(isDefaultSQL) {
            helpLabel = new JLabel("<html>"
                + "Please enter SQL statement that returns one column."
                + "</html>"
                );
        }
        else {
            helpLabel = new JLabel("<html>"
                + "Please enter SQL statement that returns one"
                + " or two columns.<br>The first column of a two-column query"
                + " will be displayed in the parameter prompt and the"
                + " second will be used in the query."
                + "</html>"
                );
        }
        helpLabel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        contentPane.add(helpLabel, BorderLayout.NORTH);
        contentPane.add(splitPane, BorderLayout.CENTER);
        contentPane.add(getButtonPanel(), BorderLayout.SOUTH);
    }

    /**
     * Returns the table-column tree.
     */
    public JScrollPane getHelperPanel() {
        Vector tablelist = null;
        try {
            // Connects with either the JNDI settings or the driver, URL and credentials, as the
            // query file info is set up.
            if (queryFileInfo.isUseJNDIDataSource()) {
                databaseInfo = new DatabaseInfo(queryFileInfo.getJNDIName(), queryFileInfo.getEnvProperties());
            } else {
                databaseInfo = new DatabaseInfo(queryFileInfo.getDriverName(),
                        queryFileInfo.getURLString(), queryFileInfo.getUserID(),
                        queryFileInfo.getPassword());
            }
            // Lists tables, views, materialized query tables, synonyms and aliases.
            tablelist = databaseInfo.getTableList(new String[]{"TABLE", "VIEW", "MATERIALIZED QUERY TABLE", "SYNONYM", "ALIAS"}, tableNameFormat);
            databaseType = QueryBuilder.mapDatabaseType(databaseInfo.getProductName());
        } catch (Exception e1) {
        } // ignore exception.
        // An error while connecting or listing is ignored and, when no list was returned, leaves
        // the Tables branch empty, so the dialog still opens with the parameter list.
        if (tablelist == null) {
            tablelist = new Vector();
        }
        TableTreeNode[] allTables =
                new TableTreeNode[tablelist.size()];
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("Root");
        DefaultMutableTreeNode tables =
                new DefaultMutableTreeNode("Tables");
        root.add(tables);

        for (int i = 0; i < tablelist.size(); i++) {
            // Each table node gets the shared databaseInfo and is marked as master; its columns
            // load later, when it expands.
            TableTreeNode node = new TableTreeNode(databaseInfo, (String) tablelist.elementAt(i));
            node.setMaster(true);
            allTables[i] = node;
        }

        for (TableTreeNode allTable : allTables) {
            tables.add(allTable);
        }

        DefaultMutableTreeNode parameters = getParameterList();
        root.add(parameters);


        // With asksAllowsChildren set to true, the tree decides leaf status by whether a node
        // allows children, not by how many it has.
        tableTree = new JTree(root, true);
        // With the root hidden, Tables and Parameters show as the top-level branches.
        tableTree.setRootVisible(false);
        tableTree.setShowsRootHandles(false);
        tableTree.setVisibleRowCount(14);
        tableTree.addMouseListener(this);
        tableTree.addTreeWillExpandListener(new javax.swing.event.TreeWillExpandListener() {

            @Override
            public void treeWillExpand(TreeExpansionEvent event) {
                // Columns are fetched only as a table node is about to expand. A failure shows the
                // exception text, broken after each "Exception: ", and the expansion still goes
                // ahead.
                if (event.getSource() != tableTree) {
                    return;
                }
                Object node = event.getPath().getLastPathComponent();
                if (node instanceof TableTreeNode) {
                    try {
                        ((TableTreeNode) node).generateColumns();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        String excep = "";
                        try {
                            excep = QbUtil.replace(ex.toString(), "Exception: ", "Exception:\n");
                            excep = "\n" + excep;
                        } catch (Exception e) {
                        }
                        new JMessageDialog(EnterSQLSelectDialog.this, LanguageEncoder.getText("Error"),
                                LanguageEncoder.getText("Failed to retrieve columns for this table.\n") + excep);
                    }
                }
            }

            @Override
            public void treeWillCollapse(TreeExpansionEvent event) {
            }
        });

        JScrollPane scroll = new JScrollPane();
        scroll.getViewport().add(tableTree);
        Dimension d = scroll.getPreferredSize();
        // The width is fixed at 250 pixels, and the height keeps the preferred value from the
        // visible row count of 14.
        scroll.setPreferredSize(new Dimension(250, (int) d.getHeight()));
        return scroll;
    }

    private DefaultMutableTreeNode getParameterList() {
        DefaultMutableTreeNode paramNode = new DefaultMutableTreeNode("Parameters");
        // Names come from the query text in the file info and get a leading colon, which is also
        // the text inserted, so a parameter named id shows as :id. A null result leaves the branch
        // empty.
        String[] paramNames = QueryParser.getAllParameters(queryFileInfo.getQuery());
        for (int i = 0; paramNames != null && i < paramNames.length; i++) {
            paramNode.add(new DefaultMutableTreeNode(":" + paramNames[i]));
        }
        return paramNode;
    }

    /**
     * Returns the button panel (including 'insert', 'OK', and 'Cancel'
     * button) of this Dialog.
     */
    public JPanel getButtonPanel() {
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        // Each button is kept in a field as it is added, so actionPerformed can compare event
        // sources against it.
        buttonPanel.add(insertBtn =
                new JButton(LanguageEncoder.getText("Insert")));
        insertBtn.addActionListener(this);
        buttonPanel.add(okBtn = new JButton(LanguageEncoder.getText("OK")));
        okBtn.addActionListener(this);
        buttonPanel.add(cancelBtn = new JButton(LanguageEncoder.getText("Cancel")));
        cancelBtn.addActionListener(this);
        return buttonPanel;
    }

    private void setPosition() {
        pack();
        //Center the dialog on the parent
        setLocationRelativeTo(getParent());
    }

    /**
     * Performs actions based on user events.
     *
     * @param e the much-needed information about the event and the object
     *          that passed the event.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        // OK falls through to close only after a successful save, and Insert returns early to keep
        // the dialog open. Any other source, which is Cancel, closes without saving.
        if (source == okBtn) {
            if (!saveChanges()) {
                return;
            }
        } else if (source == insertBtn) {
            insertText(getSelectedText());
            return;
        }
        setVisible(false);
        dispose();
    }

    private boolean saveChanges() {
        // testSqlSelect returns the literal success for a valid statement; any other string is its
        // error message and is shown to the user.
        String s = QueryParser.testSqlSelect(queryFileInfo, ta.getText(), isDefaultSQL);
        if (!s.equals("success")) {
            new JMessageDialog(this, "ERROR", LanguageEncoder.getText("The sql statement is not valid!\n") + s);
            return false;
        } else {
            // The accepted text becomes the value of getSqlSelect and the new baseline for the
            // close prompt.
            sqlSelect = ta.getText();
            modified = true;
            return true;
        }
    }

    /**
     * Returns true if the sql statement is modified in this dialog.
     */
    public boolean isModified() {
        return modified;
    }

    /**
     * Returns the sql statement.
     */
    public String getSqlSelect() {
        return sqlSelect;
    }

    /**
     * Callback registered to this object when mouse is pressed.
     */
    @Override
    public void mousePressed(MouseEvent e) {
        // The inserted text comes from the current selection, not from the clicked row; the click
        // only has to land on a real row (not -1), be a double click or more, and the selected
        // node must be a leaf.
        int selRow = tableTree.getRowForLocation(e.getX(), e.getY());
        if (tableTree.isSelectionEmpty()) {
            return;
        }
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) tableTree.getSelectionPath().
                getLastPathComponent();
        if (!node.isLeaf()) {
            return;
        }
        if (selRow != -1 && e.getClickCount() >= 2) {
            insertText(getSelectedText());
        }
    }

    /**
     * Callback used by the Mouse listener and not supported by
     * this Dialog.
     */
    @Override
    public void mouseClicked(MouseEvent e) {
    }

    /**
     * Callback used by the Mouse listener and not supported by
     * this Dialog.
     */
    @Override
    public void mouseEntered(MouseEvent e) {
    }

    /**
     * Callback used by the Mouse listener and not supported by
     * this Dialog.
     */
    @Override
    public void mouseExited(MouseEvent e) {
    }

    /**
     * Callback used by the Mouse listener and not supported by
     * this Dialog.
     */
    @Override
    public void mouseReleased(MouseEvent e) {
    }

    private String getSelectedText() {
        if (tableTree.isSelectionEmpty()) {
            return null;
        }
        DefaultMutableTreeNode node =
                (DefaultMutableTreeNode) tableTree.getSelectionPath().getLastPathComponent();
        // The parent decides the result. Under Parameters the node text is returned as it is, a
        // table node gives its quoted name, and any other node is treated as a column and gives
        // the quoted table and column joined by a dot.
        DefaultMutableTreeNode tableNode = (DefaultMutableTreeNode) node.getParent();
        if (tableNode.getUserObject().toString().equals("Parameters")) {
            return node.getUserObject().toString();
        }
        if (node instanceof TableTreeNode) {
            return QueryBuilder.print(databaseType,
                    node.getUserObject().toString());
        }
        String tableName = tableNode.getUserObject().toString();
        String columnName = node.getUserObject().toString();
        return QueryBuilder.print(databaseType, tableName) + "." +
                QueryBuilder.print(databaseType, columnName);
    }

    private void insertText(String newStr) {
        if (newStr == null) {
            return;
        }
        // The text goes in at the caret and replaces any selected editor text; null, from an empty
        // tree selection, is ignored.
        ta.replaceSelection(newStr);
    }

    private void addCloseListener() {
        // A title-bar close is routed to showCloseWarning instead of closing directly.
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
        // Prompts only when the editor differs from the last accepted statement. A failed save
        // keeps the dialog open, and No discards the edit.
        if (!ta.getText().equals(sqlSelect)) {
            int response = JOptionPane.showConfirmDialog(this, LanguageEncoder.getText("Do you want to save changes?"), LanguageEncoder.getText("Warning"),
                    JOptionPane.YES_NO_OPTION);
            if (response == JOptionPane.YES_OPTION) {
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
