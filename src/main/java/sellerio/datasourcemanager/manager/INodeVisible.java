package sellerio.datasourcemanager.manager;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Indicate which components are visible in the Manager user interface.
 */
public interface INodeVisible {

	/**
	 * Whether to display this node or not.
	 * 
	 * @param node
	 *            The node to be tested
	 * @return true if the node is to be displayed, false if not
	 */
	public boolean isNodeVisible(DefaultMutableTreeNode node);

}
