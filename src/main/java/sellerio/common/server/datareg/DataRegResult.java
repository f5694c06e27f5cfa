package sellerio.common.server.datareg;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The answer of the data registry to a request that may be refused because another user holds a
 * lock: whether it succeeded, the tree (on the server the registry's root; on the client the node
 * that the request was made for, in the registry's new tree) and, when refused, the lock that was
 * in the way: the user's address and the locked node's path.
 */
public class DataRegResult {

	private final boolean success;
	/**
	 * On the server, the registry's root. On the client, the node the request named, or null when
	 * refused.
	 */
	private final DefaultMutableTreeNode root;
	/**
	 * On the client, null when the server sent an empty string for no lock.
	 */
	private final String lockedUserHostAddr;
	private final String lockedNodePath;

	public DataRegResult(boolean success, DefaultMutableTreeNode root, String lockedUserHostAddr,
			String lockedNodePath) {
		this.success = success;
		this.root = root;
		this.lockedUserHostAddr = lockedUserHostAddr;
		this.lockedNodePath = lockedNodePath;
	}

	public boolean success() {
		return success;
	}

	public DefaultMutableTreeNode root() {
		return root;
	}

	public String getLockedUserHostAddr() {
		return lockedUserHostAddr;
	}

	public String getLockedNodePath() {
		return lockedNodePath;
	}
}
