/*
 * Draws each XML schema tree node with an icon and label chosen from the kind of schema object its
 * XSObjectWrapper holds. Attributes get an attribute icon and an "@" prefix. Element icons depend
 * on whether the node is a leaf, selectable, or expanded. Any other schema object is labelled as
 * an unsupported wildcard. Nodes that do not hold a wrapper keep the default rendering.
 */
package sellerio.datasourcemanager.manager.xmlschema;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import org.apache.xerces.xs.XSAttributeDeclaration;
import org.apache.xerces.xs.XSElementDeclaration;
import org.apache.xerces.xs.XSObject;

import sellerio.common.client.ServerMessage;
import sellerio.common.util.dtd.elements.XSObjectWrapper;
import sellerio.common.util.internal.IOUtil;

/**
 * <p>XMLSchemaTreeCellRenderer is responsible for rendering (with the appropriate icons) each node of the XML schema tree.</p>
 */
public class XMLSchemaTreeCellRenderer extends DefaultTreeCellRenderer {

	private String parentOpen = ServerMessage.reportImagesPath + "parentopen.gif";
	private String parentClosed = ServerMessage.reportImagesPath + "parentclosed.gif";
	private String leaf = ServerMessage.reportImagesPath + "leaf.gif";
	private String mixedLeaf = ServerMessage.reportImagesPath + "mixedleaf.gif"; //element with attributes and child elements
	private String attribute = ServerMessage.reportImagesPath + "attribute.gif";

	/**
	 * Field initializers run before the constructor body, so these icons and attributeIcon are all
	 * loaded by the end of construction.
	 */
	private Icon parentOpenIcon = IOUtil.getImageIcon(parentOpen);
	private Icon parentClosedIcon = IOUtil.getImageIcon(parentClosed);
	private Icon leafIcon = IOUtil.getImageIcon(leaf);
	private Icon attributeIcon;
	private Icon mixedLeafIcon = IOUtil.getImageIcon(mixedLeaf);

	/**
	 * Constructor
	 */
	public XMLSchemaTreeCellRenderer() {
		attributeIcon = IOUtil.getImageIcon(attribute);
	}

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {

		// Sets the default text, icon and selection colours first, so non-wrapper nodes and
		// wildcards still render sensibly.
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

		if (value instanceof DefaultMutableTreeNode && ((DefaultMutableTreeNode) value).getUserObject() instanceof XSObjectWrapper) {
			XSObjectWrapper wrapper = (XSObjectWrapper) ((DefaultMutableTreeNode) value).getUserObject();

			XSObject object = wrapper.getObject();
			String text = null;

			if (object instanceof XSAttributeDeclaration) {
				setIcon(attributeIcon);
				text = "@" + object.getName();
			} else if (object instanceof XSElementDeclaration) {
				// Here leaf is the boolean parameter, which hides the image path field of the same
				// name. A leaf element always gets the leaf icon, even when it is selectable.
				if (leaf) {
					setIcon(leafIcon);
				} else if (wrapper.isSelectable()) {
					setIcon(mixedLeafIcon);
				} else if (expanded) {
					setIcon(parentOpenIcon);
				} else {
					setIcon(parentClosedIcon);
				}
				text = object.getName();
			} else {
				// Keeps the icon from the super call and changes only the text.
				text = "Wildcard - not supported";
			}

			setText(text);
		}

		// The same renderer component is returned for every cell, so each call must set the icon
		// and text again.
		return this;
	}
}
