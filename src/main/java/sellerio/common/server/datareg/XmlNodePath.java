package sellerio.common.server.datareg;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The path of a node of the data registry tree, from the root's name to the node's name, as a
 * chain of names: this element names one node and next() the rest of the path below it. Its text
 * form is the names joined with "/", which the server keys its node locks by.
 */
public class XmlNodePath {

	private final String name;
	/**
	 * Mutable so a path can be built or extended in place, as copyNode does. Two paths that share
	 * a chain both see the change.
	 */
	private XmlNodePath next;

	public XmlNodePath(String name) {
		this.name = name;
	}

	/**
	 * The path from the tree's root to the given node, by the names of the nodes.
	 */
	public static XmlNodePath valueOf(DefaultMutableTreeNode node) {
		// getUserObjectPath runs from the tree's root to this node, so names[0] is the root's name
		// and the array is never empty.
		Object[] names = node.getUserObjectPath();
		XmlNodePath head = new XmlNodePath(String.valueOf(names[0]));
		XmlNodePath tail = head;
		for (int i = 1; i < names.length; i++) {
			tail.setNext(new XmlNodePath(String.valueOf(names[i])));
			tail = tail.next();
		}
		return head;
	}

	/** The name of the node that this element of the path stands for. */
	public String nodeName() {
		return name;
	}

	public XmlNodePath next() {
		return next;
	}

	public void setNext(XmlNodePath next) {
		this.next = next;
	}

	/** Whether this element is the last of the path. */
	public boolean isLeaf() {
		return next == null;
	}

	/** The name of the node at the end of the path. */
	public String getLeafName() {
		XmlNodePath p = this;
		while (p.next != null) {
			p = p.next;
		}
		return p.name;
	}

	/** The number of names in the path from this element on. */
	int length() {
		// For example, root/a/b gives 3 from its head and 1 from b.
		int n = 0;
		for (XmlNodePath p = this; p != null; p = p.next) {
			n++;
		}
		return n;
	}

	@Override
	public String toString() {
		// For example, the names root, a and b give root/a/b.
		StringBuilder sb = new StringBuilder(name);
		for (XmlNodePath p = next; p != null; p = p.next) {
			sb.append('/').append(p.name);
		}
		return sb.toString();
	}
}
