package sellerio.common.server.datareg;

import java.util.Hashtable;

/**
 * The node states of a registry, by the text of the node's path.
 */
class NodeStateTable {

	/**
	 * Keyed by path text (names joined with "/"), so equal paths held in different XmlNodePath
	 * objects find the same state.
	 */
	private final Hashtable<String, DataRegNode> nodes = new Hashtable<String, DataRegNode>();

	DataRegNode get(XmlNodePath path) {
		return nodes.get(path.toString());
	}

	/** Makes and keeps the state of a node that has none yet. */
	DataRegNode put(XmlNodePath path) {
		// Replaces any state already kept under the same path.
		DataRegNode node = new DataRegNode(path);
		nodes.put(path.toString(), node);
		return node;
	}
}
