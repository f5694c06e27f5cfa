/*
 * A data registry node for one Salesforce query. Its name is the node's user object, and the query
 * text and its parameter set are held beside it.
 */
package sellerio.datasourcemanager.manager;

import sellerio.common.paramquery.QueryInParamSet;

/**
 * A Salesforce query node: the SOQL query and its parameters.
 */
public class SalesForceQueryNode extends DefaultDataSourceNode {

    String query;
    /**
     * Null until setInSet is called, so callers must allow for a node without a parameter set.
     */
    private QueryInParamSet inSet = null;

    public SalesForceQueryNode(String name) {
        super(name);
    }

    public String getName() {
        return (String) getUserObject();
    }

    /**
     * This replaces the user object, which is what getName returns.
     */
    public void setName(String name) {
        setUserObject(name);
    }

    /**
     * Gets the SOQL query
     */
    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public QueryInParamSet getInSet() {
        return inSet;
    }

    public void setInSet(QueryInParamSet s) {
        inSet = s;
    }
}
