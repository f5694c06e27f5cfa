package sellerio.datasourcemanager.manager;

import sellerio.common.paramquery.QueryInParamSet;

/**
 * A data view node
 */
public class DataViewNode extends DefaultDataSourceNode {

    /**
     * These fields only hold values set by callers and are never read from disk by this class.
     */
    private String queryFile, query;


    //values for IN predicate; null if there are no IN parameters
    private QueryInParamSet inSet = null;

    /**
     * Whatever the setter supplied is returned by the getter, with no loading or copying.
     */
    private byte[][] data = null;

    public DataViewNode(String s) {
        super(s);
    }

    /**
     * Gets the data view name
     */
    public String getName() {
        // The name is stored as the tree node's user object, so renaming also changes what the
        // tree displays.
        return (String) getUserObject();
    }

    /**
     * Sets the data view name
     */
    public void setName(String s) {
        setUserObject(s);
    }

    /**
     * Gets the query file of this data view
     */
    public String getQueryFile() {
        return queryFile;
    }

    /**
     * Sets the query file of this data view.
     * @param qf The query file
     */
    public void setQueryFile(String qf) {
        queryFile = qf;
    }

    /**
     * Gets the SQL statement
     */
    public String getSQL() {
        return query;
    }

    /**
     * Set the SQL statement.
     */
    public void setSQL(String q) {
        query = q;
    }

    /**
     * Gets the IN parameter set
     */
    public QueryInParamSet getInSet(){
        return inSet;
    }

    /**
     * Sets the IN parameter set
     */
    public void setInSet(QueryInParamSet set){
        inSet = set;
    }

    /**
     * Sets the data byte arrays
     */
    public void setBytes(byte[][] bytes){
        data = bytes;
    }

    /**
     * Gets the data byte arrays
     */
    public byte[][] getBytes(){
        return data;
    }
}
