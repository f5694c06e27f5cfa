package sellerio.datasourcemanager.manager;

import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A database node. There are two submenu nodes:
 * Queries and Data Views. They are created when first requested.
 */
public class DatabaseNode extends DefaultDataSourceNode {

    /**
     * The fields are package-private, so same-package code may bypass the setters, including the
     * tableNameFormat clamp.
     */
    String driver, url;
    String userName;
    String password;
    boolean requireLogin = false;

    /**
     * Indicates if a table should be automatically joined to its parent table.
     */
    protected boolean autoJoin=true;
    /**
     * The table name format, from 0 to 2.
     */
    protected int tableNameFormat=0;

    /**
     * A Vector of String representing additional databases
     */
    protected Vector additionalDb=null;

    public DatabaseNode(String s) {
        super(s);
    }

    /**
     * Gets the database name
     */
    public String getName() {
        return  (String) getUserObject();
    }

    /**
     * Sets the database name
     */
    public void setName(String s) {
        setUserObject(s);
    }

    /**
     * Gets the JDBC database driver name
     */
    public String getDriver() {
        return driver;
    }

    /**
     * Sets the JDBC database driver name
     */
    public void setDriver(String driver) {
        this.driver = driver;
    }

    /**
     * Gets the URL to connect to the database
     */
    public String getURL() {
        return url;
    }

    /**
     * Sets the URL to connect to the database
     */
    public void setURL(String url) {
        this.url = url;
    }

    /**
     * Checks if a login is required to connect to the database
     */
    public boolean isLoginRequired() {
        return requireLogin;
    }

    /**
     * Sets if a login is required to connect to the database
     */
    public void setLoginRequired(boolean b) {
        requireLogin = b;
    }

    /**
     * Gets the user name for connecting to the database
     */
    public String getUserName() {
        return userName;
    }

    /**
     * Sets the user name for connecting to the database
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Gets the password for connecting to the database
     */
    public String getPassword() {
        return password;
    }

    /**
     * Sets the password for connecting to the database
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * checks if the password has been saved
     */
    public boolean isPasswordSaved(){
        // A password counts as saved only when a user name is stored as well, and an empty string
        // counts as set.
        if (password!=null && userName!=null) return true;
        return false;
    }

    /**
     * Get the tree node corresponding to Queries
     */
    public DefaultMutableTreeNode getQueryNode(){
        // The lookup uses the exact label, so renaming "Queries" elsewhere would create a
        // duplicate child.
        for (int i = 0; i < getChildCount(); i++) {
            if (((DefaultMutableTreeNode)getChildAt(i)).getUserObject().equals("Queries"))
                return (DefaultMutableTreeNode)getChildAt(i);
        }
        // The node is created on first request and is added after any existing children.
        DefaultMutableTreeNode subnode = new DefaultMutableTreeNode("Queries");
        add(subnode);
        return subnode;
    }

    /**
     * Get the tree node corresponding to Data Views
     */
    public DefaultMutableTreeNode getDataViewNode(){
        for (int i = 0; i < getChildCount(); i++) {
            if (((DefaultMutableTreeNode)getChildAt(i)).getUserObject().equals("Data Views"))
                return (DefaultMutableTreeNode)getChildAt(i);
        }
        // Created lazily, the same way as the "Queries" node.
        DefaultMutableTreeNode subnode = new DefaultMutableTreeNode("Data Views");
        add(subnode);
        return subnode;
    }

    /**
     * Sets the auto join option
     * @param state The new option state
     */
    public void setAutoJoin(boolean state){
        autoJoin=state;
    }

    /**
     * Checks if the auto join option is on or off.
     */
    public boolean isAutoJoin(){
        return autoJoin;
    }

    /**
     * Sets the tableNameFormat.
     * @param format The new tableNameFormat.
     */
    public void setTableNameFormat(int format){
        // Out-of-range values are clamped rather than rejected. For example, -3 becomes 0 and 7
        // becomes 2.
        if (format<0) format=0;
        if (format>2) format=2;
        tableNameFormat=format;
    }

    /**
     * Gets the tableNameFormat.
     */
    public int getTableNameFormat(){
        return tableNameFormat;
    }

    /**
     * Sets the additional database name list.
     * @param dbVect The new additional database name list.
     */
    public void setAdditionalDb(Vector dbVect){
        additionalDb=dbVect;
    }

    /**
     * Sets the additional database name list.
     * @param newList The new additional database name list as a concatenated string.
     */
    public void setAdditionalDb(String newList){
        // An empty or null string gives null, not an empty Vector.
        additionalDb=getAdditionalDb(newList);
    }

    /**
     * Gets an additional database name list
     * @param addDb The additional database name list as a concatenated string.
     */
    public static Vector getAdditionalDb(String addDb){
        // Splits on the "_&_" separator. For example, "a_&_b_&_c" gives [a, b, c] and "" gives
        // null.
        Vector additionalDb=null;
        while (addDb!=null && addDb.length()>0){
            if (additionalDb==null) additionalDb=new Vector();
            // The test is > 0, so a leading separator does not split. "_&_a" stays a single entry,
            // "_&_a", and a trailing "a_&_" gives [a].
            if (addDb.indexOf("_&_")>0){
                additionalDb.add(addDb.substring(0,addDb.indexOf("_&_")));
                addDb=addDb.substring(addDb.indexOf("_&_")+3);
            } else {
                additionalDb.add(addDb);
                addDb="";
            }
        }
        return additionalDb;
    }

    /**
     * Gets the additional database name list
     */
    public Vector getAdditionalDb(){
        return additionalDb;
    }

    /**
     * Gets the number of additional databases
     */
    public int getAdditionalDbSize(){
        // A null list counts as zero, so callers need not check it for null.
        if (additionalDb==null) return 0;
        return additionalDb.size();
    }

}
