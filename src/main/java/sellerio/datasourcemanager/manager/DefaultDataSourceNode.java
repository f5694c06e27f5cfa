package sellerio.datasourcemanager.manager;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A default data source node
 */
public class DefaultDataSourceNode extends DefaultMutableTreeNode {

    /**
     * Every operation is enabled by default; subclasses or callers switch off the ones that do not
     * apply.
     */
    private boolean
            editEnabled=true,
            copyEnabled=true,
            updateEnabled=true,
            addEnabled=true,
            removeEnabled=true,
            nextEnabled=true;

    /**
     * These identifiers are plain values with no format enforced here.
     */
    private String ID,lastID,registryID;
	private String description;

    /**
     * Creates a node with a null user object.
     */
    public DefaultDataSourceNode() {};

    public DefaultDataSourceNode(Object o) {
        super(o);
    }

    /**
     * Checks is Edit is enabled
     */
    public boolean isEditEnabled(){return editEnabled;}

    /**
     * Checks is Copy is enabled
     */
    public boolean isCopyEnabled(){return copyEnabled;}

    /**
     * Checks is Update is enabled
     */
    public boolean isUpdateEnabled(){return updateEnabled;}

    /**
     * Checks is Add is enabled
     */
    public boolean isAddEnabled(){return addEnabled;}

    /**
     * Checks is Remove is enabled
     */
    public boolean isRemoveEnabled(){return removeEnabled;}

    /**
     * Checks is Next is enabled
     */
    public boolean isNextEnabled(){return nextEnabled;}

    /**
     * Sets to enable or disable Edit
     */
    public void setEditEnabled(boolean state){this.editEnabled=state;}

    /**
     * Sets to enable or disable Copy
     */
    public void setCopyEnabled(boolean state){this.copyEnabled=state;}

    /**
     * Sets to enable or disable Update
     */
    public void setUpdateEnabled(boolean state){this.updateEnabled=state;}

    /**
     * Sets to enable or disable Add
     */
    public void setAddEnabled(boolean state){this.addEnabled=state;}

    /**
     * Sets to enable or disable Remove
     */
    public void setRemoveEnabled(boolean state){this.removeEnabled=state;}

    /**
     * Sets to enable or disable Next
     */
    public void setNextEnabled(boolean state){this.nextEnabled=state;}

    /**
     * Gets the node ID
     */
    public String getID(){
        return ID;
    };

    /**
     * Sets the node ID
     */
    public void setID(String id){
        ID=id;
    };

    public String getLastID() {
		return lastID;
	}

	public void setLastID(String lastID) {
		this.lastID = lastID;
	}

	public String getRegistryID() {
		return registryID;
	}

	public void setRegistryID(String registryID) {
		this.registryID = registryID;
	}

	/**
	 * Gets the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Sets the description
	 */
	public void setDescription(String description) {
		this.description = description;
	}

}
