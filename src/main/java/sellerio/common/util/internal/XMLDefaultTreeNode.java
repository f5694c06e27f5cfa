package sellerio.common.util.internal;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A node of the condition tree of an XML query: an AND/OR operator node or a condition on a
 * field. Its user object is its name.
 */
public abstract class XMLDefaultTreeNode extends DefaultMutableTreeNode {

	/**
	 * The name becomes the user object, so toString shows it in a tree.
	 */
	public XMLDefaultTreeNode(String name) {
		super(name);
	}

	/**
	 * This cast requires every child to be an XMLDefaultTreeNode; any other child throws
	 * ClassCastException.
	 */
	public XMLDefaultTreeNode getChildAt(int index) {
		return (XMLDefaultTreeNode) super.getChildAt(index);
	}

	/** The field whose condition takes the parameter of this name, in this node or below it. */
	public abstract XMLFieldInfo getField(String parameterName);
}
