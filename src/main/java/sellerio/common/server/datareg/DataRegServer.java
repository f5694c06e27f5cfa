package sellerio.common.server.datareg;

import java.util.Hashtable;

import javax.swing.tree.DefaultMutableTreeNode;

import sellerio.common.client.ServerMessage;
import sellerio.common.server.UserInfo;

/**
 * The server's side of the shared data registry (DataRegistrySlave calls it): one DataRegState a
 * registry file, which reads and writes the file and keeps the node locks. A user works on the
 * registry that he opened last. Editing a node locks it with its children; adding under a node
 * locks the node alone; the lock is released when the edit or the add is closed.
 */
public class DataRegServer {

	/**
	 * One state per registry file, shared by all users. The key is the file name exactly as
	 * passed.
	 */
	private static final Hashtable<String, DataRegState> states = new Hashtable<String, DataRegState>();

	/**
	 * Synchronized so that two users opening the same file at once share one state instead of each
	 * making their own.
	 */
	private static synchronized DataRegState getState(String filename) {
		DataRegState state = states.get(filename);
		if (state == null) {
			state = new DataRegState(filename);
			states.put(filename, state);
		}
		return state;
	}

	public static DataRegUser createUser(UserInfo userInfo) {
		return new DataRegUser();
	}

	public static DefaultMutableTreeNode openDataReg(DataRegUser user, String filename, String encoding,
			boolean fromLoadBalancer) throws Exception {
		DataRegState state = getState(filename);
		state.setEncoding(encoding);
		// From here on, this user's requests work on this file.
		user.state = state;
		return state.read(fromLoadBalancer);
	}

	public static DataRegResult editNode(DataRegUser user, XmlNodePath nodePath, boolean fromLoadBalancer)
			throws Exception {
		return lockNode(user, nodePath, true, fromLoadBalancer);
	}

	public static void closeEditNode(DataRegUser user, XmlNodePath nodePath, DefaultMutableTreeNode changedNode,
			boolean fromLoadBalancer) throws Exception {
		try {
			// A null changedNode only releases the lock.
			if (changedNode != null) {
				user.state.write(nodePath, changedNode, false, fromLoadBalancer);
			}
		} finally {
			// Released in finally, so the lock goes even when the write fails. true releases the
			// children too, since editing locked them.
			user.state.releaseNodeLock(0, nodePath, true);
		}
	}

	public static DataRegResult addNode(DataRegUser user, XmlNodePath nodePath, boolean fromLoadBalancer)
			throws Exception {
		return lockNode(user, nodePath, false, fromLoadBalancer);
	}

	/**
	 * Ends an add under the node at nodePath: the added node, if any, is written as its child.
	 */
	public static void endAddNode(DataRegUser user, XmlNodePath nodePath, DefaultMutableTreeNode addedNode,
			boolean fromLoadBalancer) throws Exception {
		try {
			if (addedNode != null) {
				user.state.write(nodePath, addedNode, true, fromLoadBalancer);
			}
		} finally {
			// false: the add locked the node alone.
			user.state.releaseNodeLock(0, nodePath, false);
		}
	}

	/**
	 * Writes a child under the node at nodePath while its add stays open.
	 */
	public static DataRegResult addNodeNoClose(DataRegUser user, XmlNodePath nodePath,
			DefaultMutableTreeNode addedNode, boolean fromLoadBalancer) throws Exception {
		user.state.write(nodePath, addedNode, true, fromLoadBalancer);
		// Answers with the whole tree after the write, which the client takes as its new root.
		return new DataRegResult(true, user.state.read(fromLoadBalancer), null, null);
	}

	/**
	 * Removes the node at nodePath unless another user holds a lock on it, above it or below it.
	 */
	public static DataRegResult removeNode(DataRegUser user, XmlNodePath nodePath, boolean fromLoadBalancer)
			throws Exception {
		// Locked with its children, as for an edit, and released after the write whether or not
		// the write succeeds.
		NodeLockInfo info = user.state.getNodeLock(user, nodePath, true, fromLoadBalancer);
		if (info.canAccess) {
			try {
				user.state.write(nodePath, fromLoadBalancer);
			} finally {
				user.state.releaseNodeLock(0, nodePath, true);
			}
		}
		// The tree is read after the remove and sent back even when the remove is refused.
		return new DataRegResult(info.canAccess, user.state.read(fromLoadBalancer), info.userHostAddr,
				info.nodePath);
	}

	/**
	 * Copies the node at src of the registry srcFile to dest (the new node's path, its last name
	 * being the copy's name) of the registry destFile. Refused when the destination exists or
	 * another user holds a lock on the source.
	 */
	public static DataRegResult copyNode(DataRegUser user, XmlNodePath src, XmlNodePath dest, String destFile,
			String srcFile, boolean fromLoadBalancer) throws Exception {
		// Both file names are turned into server paths before they serve as state keys.
		destFile = ServerMessage.getPath(destFile);
		srcFile = ServerMessage.getPath(srcFile);
		DataRegState srcState = getState(srcFile);
		DataRegState destState = getState(destFile);

		// A destination that already exists refuses the copy before any lock is taken.
		boolean success = DataRegState.findNode(destState.read(fromLoadBalancer), dest) == null;
		if (success) {
			// Only the source is locked, not the destination.
			NodeLockInfo info = srcState.getNodeLock(user, src, true, fromLoadBalancer);
			success = info.canAccess;
			if (success) {
				try {
					destState.writeCopy(src, dest, destFile, srcFile, fromLoadBalancer);
				} finally {
					srcState.releaseNodeLock(0, src, true);
				}
			}
		}
		// No lock holder is given back on refusal. The answer holds destFile's tree either way.
		return new DataRegResult(success, destState.read(fromLoadBalancer), null, null);
	}

	/**
	 * The address of the user who holds a lock on the node or on a node above it that covers it,
	 * or "" when none does.
	 */
	public static String getUserForLock(DataRegUser user, XmlNodePath nodePath) {
		return user.state.getLockedUser(nodePath.toString());
	}

	/**
	 * Takes over another session's lock on the node, for the same user or an administrator.
	 */
	public static String overrideNodeLock(DataRegUser user, XmlNodePath nodePath) {
		return user.state.overrideNodeLock(nodePath, user.getHostAddr());
	}

	/**
	 * The user's address when his lock on the node was taken over by another session, else "".
	 */
	public static String getOverrideNodeInfo(DataRegUser user, String nodePath) {
		return user.state.getOverrideNodeInfo(nodePath, user.getHostAddr());
	}

	public static String clearOverrideNode(DataRegUser user) {
		return user.state.clearOverrideNode(user.getHostAddr());
	}

	/**
	 * lockChildren is true for an edit and false for an add.
	 */
	private static DataRegResult lockNode(DataRegUser user, XmlNodePath nodePath, boolean lockChildren,
			boolean fromLoadBalancer) throws Exception {
		NodeLockInfo info = user.state.getNodeLock(user, nodePath, lockChildren, fromLoadBalancer);
		// The tree is sent back whether or not the lock was given.
		return new DataRegResult(info.canAccess, user.state.read(fromLoadBalancer), info.userHostAddr,
				info.nodePath);
	}
}
