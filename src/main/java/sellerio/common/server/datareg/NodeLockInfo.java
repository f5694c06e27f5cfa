package sellerio.common.server.datareg;

/**
 * Whether a user may lock a node, and if not, who holds the lock that is in the way and on which
 * node.
 */
class NodeLockInfo {

	/**
	 * The holder and node of the lock in the way, for a refusal. They are copied into
	 * DataRegResult.
	 */
	String userHostAddr;
	String nodePath;
	boolean canAccess;

	NodeLockInfo(String userHostAddr, String nodePath, boolean canAccess) {
		this.userHostAddr = userHostAddr;
		this.nodePath = nodePath;
		this.canAccess = canAccess;
	}
}
