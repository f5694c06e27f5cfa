/*
 * A data registry node for a Salesforce connection. Its name is the node's user object, and the
 * user name and password are set separately.
 */
package sellerio.datasourcemanager.manager;

/**
 * A Salesforce connection node: the login. Its Salesforce queries are its children.
 */
public class SalesForceDataSourceNode extends DefaultDataSourceNode {

    String userName;
    /**
     * Set and returned as given, with no conversion.
     */
    String password;

    public SalesForceDataSourceNode(String name) {
        super(name);
    }

    public String getName() {
        return (String) getUserObject();
    }

    public void setName(String name) {
        setUserObject(name);
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
