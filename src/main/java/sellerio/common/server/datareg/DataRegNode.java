package sellerio.common.server.datareg;

/**
 * The shared state that the registry keeps for one node, found by its path.
 */
class DataRegNode {

	/**
	 * Kept as text, the same key that NodeStateTable files it under.
	 */
	private final String path;

	DataRegNode(XmlNodePath path) {
		this.path = path.toString();
	}
}
