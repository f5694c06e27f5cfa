/*
 * Draws the cells of the DTD tree. It first picks an icon from the node's place in the tree (root,
 * leaf, open or closed parent), then overrides that icon by the kind of user object. The label
 * text carries a cardinality suffix for elements or a leading "@" for attributes, and the colours
 * follow the selection. One instance, itself the JLabel, is returned for every cell, so each call
 * sets icon, text and colours again.
 */
package sellerio.datasourcemanager.manager;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

import sellerio.common.client.ServerMessage;
import sellerio.common.util.dtd.elements.DTDAttribute;
import sellerio.common.util.dtd.elements.DTDElement;
import sellerio.common.util.internal.IOUtil;

/**
 * <p>CellRenderer for DTD Tree</p>
 */

public class DTDTreeCellRenderer extends JLabel implements TreeCellRenderer {

	/**
	 * Image paths under the shared report images path; the constructor loads each icon once.
	 */
	private String root = ServerMessage.reportImagesPath + "XML.gif";
	private String parentOpen = ServerMessage.reportImagesPath + "parentopen.gif";
	private String parentClosed = ServerMessage.reportImagesPath + "parentclosed.gif";
	private String leaf = ServerMessage.reportImagesPath + "leaf.gif";
	private String mixedLeaf = ServerMessage.reportImagesPath + "mixedleaf.gif";
	private String attribute = ServerMessage.reportImagesPath + "attribute.gif";
	private Icon rootIcon, parentOpenIcon, parentClosedIcon, leafIcon, attributeIcon, mixedLeafIcon;

	public DTDTreeCellRenderer() {

		rootIcon = IOUtil.getImageIcon(root);
		parentOpenIcon = IOUtil.getImageIcon(parentOpen);
		parentClosedIcon = IOUtil.getImageIcon(parentClosed);
		leafIcon = IOUtil.getImageIcon(leaf);
		mixedLeafIcon = IOUtil.getImageIcon(mixedLeaf);
		attributeIcon = IOUtil.getImageIcon(attribute);

	}

	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
		if (node.isRoot()) {
			setIcon(rootIcon);
		}
		else if (node.isLeaf()) {
			setIcon(leafIcon);
		}
		else if (expanded) {
			setIcon(parentOpenIcon);
		}
		else {
			setIcon(parentClosedIcon);
		}

		String name = null;
		Object userObj = node.getUserObject();

		if (userObj instanceof DTDElement) {
			DTDElement elt = (DTDElement) userObj;
			name = getDisplayName(elt);

			// A non-leaf element with mixed content gets the mixed-leaf icon instead of the parent
			// icon.
			if (!node.isLeaf() && elt.isMixedLeaf()) {
				this.setIcon(mixedLeafIcon);
			}
			// A leaf element whose isExpand is false is drawn with the closed-parent icon, not the
			// leaf icon.
			if (node.isLeaf() && !elt.isExpand())
				this.setIcon(parentClosedIcon);
		}
		else if (userObj instanceof DTDAttribute) {
			name = getDisplayName((DTDAttribute) userObj);
			this.setIcon(attributeIcon);
		}
		else
			name = (String) node.getUserObject();

		setText(name);
		if (selected) {
			// A temporary JTextField supplies the look-and-feel's selection colours.
			JTextField label = new JTextField("TEMP");
			setForeground(label.getSelectedTextColor());
			setBackground(label.getSelectionColor());
		}
		else {
			setForeground(tree.getForeground());
			setBackground(tree.getBackground());
		}

		return this;
	}

	private String getDisplayName(DTDElement elt) {
		String name = elt.getName();
		// Example: an element "item" with cardinal 2 shows as "item*"; any value other than 1, 2
		// or 3 adds no suffix.
		int cardinal = elt.getCardinal();
		// 1: zero or one, 2: zero or many, 3: one or many
		if (cardinal == 1)
			name += "?";
		else if (cardinal == 2)
			name += "*";
		else if (cardinal == 3)
			name += "+";
		return name;
	}

	private String getDisplayName(DTDAttribute attr) {
		String name = attr.getName();
		// Example: attribute "id" shows as "@id".
		name = "@" + name;
		return name;
	}

	public void paint(Graphics g) {
		// Assumes every cell has an icon; each branch of getTreeCellRendererComponent sets one.
		int textstart = getIcon().getIconWidth() + getIconTextGap();
		int textwidth = getSize().width - textstart;
		getIcon().paintIcon(this, g, 0, 0);
		g.setColor(getBackground());
		g.fillRect(textstart, 0, textwidth, getSize().height);
		g.setColor(getForeground());
		// The baseline is centred vertically: height 18 and ascent 12 give (18 + 12) / 2 = 15.
		g.drawString(getText(), textstart, (getSize().height + g.getFontMetrics().getAscent()) / 2);
	}
}
