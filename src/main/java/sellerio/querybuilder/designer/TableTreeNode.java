package sellerio.querybuilder.designer;

import javax.swing.tree.DefaultMutableTreeNode;

import sellerio.querybuilder.query.DatabaseInfo;
import sellerio.querybuilder.query.TableInfo;

/**
 * This class provides TreeNode that represents a table.<BR>
 * Children nodes of this TreeNode are columns of the table.<BR>
 * Each child is a leaf node with TreeNode value that represents a column name.<BR>
 */
public class TableTreeNode extends DefaultMutableTreeNode {

    /** specifies the table name */
    private String tableName = null;
    
    /** keeps all information of the table */
    private TableInfo tableInfo = null;
    
    /** specifies the ColumnFieldWindow representing the table */
    private ColumnFieldWindow window = null;
    
    /**
     * The table's columns are fetched from this source when generateColumns first runs.
     */
    private DatabaseInfo databaseInfo;
    
    /** If this is set true, this TreeNode can't provide ColumnFieldWindow */
    private boolean master = false;
    
    /**
     * Constructs a TreeNode with the specified information of DatabaseInfo and table name
     * @param dbInfo database information from which the table comes
     * @param tablename the table name
     */    
    public TableTreeNode(DatabaseInfo dbInfo, String tablename) {
        super(tablename);
        this.tableName = tablename;
        this.databaseInfo = dbInfo;
    }
    
    /** Constructs a TreeNode copying the specified object */
    public TableTreeNode(TableTreeNode _node) {
        // The copy shares tableInfo and window with the source. Because equals compares windows,
        // the copy equals the original once the source has a window. The children are copied as
        // new leaf nodes holding the same values.
        super(_node.getUserObject());
    
        tableName = _node.tableName;
        tableInfo = _node.tableInfo;
        window = _node.window;
        databaseInfo = _node.databaseInfo;
        
        for(int i = 0; i < _node.getChildCount(); i++) {
            add(new DefaultMutableTreeNode(((DefaultMutableTreeNode)_node.getChildAt(i)).getUserObject(), false));
        }          
    }
    
    /**
     * If the specified boolean value is true, this object can't provide a ColumnFieldWindow.
     */
    public void setMaster(boolean state) {
        master = state;
    }
    
    /** internally used */
    public void generateColumns() throws Exception {
    
        // Columns are loaded only once. Later calls do nothing, even if the table name has changed
        // since.
        if(tableInfo == null) {
        
            tableInfo = new TableInfo(databaseInfo, tableName);
            for(int i = 0; i < tableInfo.getColumnCount(); i++) {

                // A node that does not allow children still loads tableInfo but gets no column
                // nodes.
                if(getAllowsChildren()) {
                    add(new DefaultMutableTreeNode(tableInfo.getColumn(i).getColumnName(), false));
                }
            }
        }
    }
    
    /** 
     * Gets the ColumnFieldWindow that represents the table. 
     * If this object is used as a master by 'DataViewDialog', this method is not allowed.
     */
    public ColumnFieldWindow getWindow() throws Exception {

        // A node marked as master never creates or returns a window.
        if(master == true) {
            throw new Exception("This object is used as a master by 'DataViewDialog'. Therefore, this method is not allowed.");
        }            

        if(window == null) {

            // The window is created lazily and cached. Its display name follows the alias from
            // then on, through setAlias.
            window = new ColumnFieldWindow(null, getTableInfo());
            window.setDisplayName(getAlias());
            window.setForDataView(true);
        }
        
        return window;
    }
    
    /** 
     * Gets the TableInfo representing the table.
     * @see TableInfo
     */
    public TableInfo getTableInfo() throws Exception {
        generateColumns();
        return tableInfo;
    }
    
    @Override
    public void setUserObject(Object alias) {
        // A null value is ignored, so the alias cannot be cleared this way. Any other object is
        // stored as its string form.
        if(alias != null) setAlias(alias.toString());
    }

    /** Sets the specified alias to this object */
    public void setAlias(String alias) {
    
        super.setUserObject(alias);
        if(window != null)
            window.setDisplayName(alias);
    }

    /** Sets the specified table name to this object */
    public void setTableName(String tablename) {
        
        this.tableName = tablename;
        
        // If columns are already loaded, the new name is also pushed into tableInfo, and
        // getTableName then reads it from there.
        if( (tableInfo != null) && (tablename!=null) )
            tableInfo.setTableName(tablename);
    }
    
    /** Gets the alias name of this object*/
    public String getAlias() {

        if(getUserObject() != null)
            return getUserObject().toString();
        return null;
    }
    public String getTableName() {
        if(tableInfo != null) {
            return tableInfo.getTableName();}
        return tableName;
    }

    /**
     * Equality is identity of the window. A node that has no window yet equals only itself.
     * hashCode follows the same rule.
     */
    public boolean equals(Object node) {
        if(node instanceof TableTreeNode) {
            if(window == null) return node == this;
            return ((TableTreeNode)node).window == window;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return window != null ? System.identityHashCode(window) : System.identityHashCode(this);
    }
}
