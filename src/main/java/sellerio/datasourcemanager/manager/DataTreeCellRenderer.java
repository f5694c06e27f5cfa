/*
 * Draws the cells of the data source tree. The icon is chosen by the node's class or, for group
 * nodes, by their String label, and the first matching branch wins. The text is the node's user
 * object. Colours come from the selection or the tree, and nodes that the optional INodeVisible
 * checker reports as not visible are greyed. The one JLabel instance is reused for every cell, so
 * a node that matches no branch keeps the icon set for the cell drawn before it.
 */
package sellerio.datasourcemanager.manager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

import sellerio.common.client.ServerMessage;
import sellerio.common.util.internal.IOUtil;

/**
 * CellRenderer for the data source tree
 */

public class DataTreeCellRenderer extends JLabel implements TreeCellRenderer {

	private String database = ServerMessage.reportImagesPath + "Database.gif";
	private String bigdata = ServerMessage.reportImagesPath + "BigData.gif";
	private String sql = ServerMessage.reportImagesPath + "SQL.gif";
	private String text = ServerMessage.reportImagesPath + "Text.gif";
	private String xml = ServerMessage.reportImagesPath + "XML.gif";

	private String xmlquery = ServerMessage.reportImagesPath + "xmlquery.gif";

	private String jclass = ServerMessage.reportImagesPath + "Class.gif";
	private String dataview = ServerMessage.reportImagesPath + "DataView.gif";
	private String dataviewquery = ServerMessage.reportImagesPath + "DSQL.gif";
	private String ejb = ServerMessage.reportImagesPath + "ejb.gif";
	private String soap = ServerMessage.reportImagesPath + "soap.gif";
	private String salesforce = ServerMessage.reportImagesPath + "salesforce.gif";
	private String excel = ServerMessage.reportImagesPath + "excel.gif";

	private Icon sqlIcon, textIcon, xmlIcon, xmlqueryIcon, classIcon, databaseIcon, bigdataIcon, dataviewIcon, dataviewqueryIcon, ejbIcon, soapIcon, salesforceIcon, excelIcon;

	/**
	 * Optional; when null, no node is greyed.
	 */
	private INodeVisible checkNode = null;

	public DataTreeCellRenderer() {
		this(null);
	}

	public DataTreeCellRenderer(INodeVisible checker) {
		checkNode = checker;

		databaseIcon = IOUtil.getImageIcon(database);
		bigdataIcon = IOUtil.getImageIcon(bigdata);
		sqlIcon = IOUtil.getImageIcon(sql);
		xmlIcon = IOUtil.getImageIcon(xml);
		xmlqueryIcon = IOUtil.getImageIcon(xmlquery);

		textIcon = IOUtil.getImageIcon(text);
		classIcon = IOUtil.getImageIcon(jclass);
		dataviewIcon = IOUtil.getImageIcon(dataview);
		dataviewqueryIcon = IOUtil.getImageIcon(dataviewquery);
		ejbIcon = IOUtil.getImageIcon(ejb);
		soapIcon = IOUtil.getImageIcon(soap);
		salesforceIcon = IOUtil.getImageIcon(salesforce);
		excelIcon = IOUtil.getImageIcon(excel);
	}

	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
		// Every node's user object must be a String, or this cast throws ClassCastException.
		String file = (String) node.getUserObject();

		if (node instanceof QueryNode || file.equals("Queries")) {
			setIcon(sqlIcon);
		}
		else if (node instanceof DataViewNode || file.equals("Data Views")) {
			setIcon(dataviewIcon);
		}
		else if (node instanceof BigDataNode || file.equals("BigDatas") || file.equals("BigData")) {
			setIcon(bigdataIcon);
		}
		else if (node instanceof DatabaseNode || file.equals("Databases")) {
			setIcon(databaseIcon);
		}
		else if (node instanceof JNDIDataSourceNode || file.equals("JNDIDataSources")) {
			// JNDI data sources share the database icon.
			setIcon(databaseIcon);
		}
		else if (node instanceof TextFileNode || file.equals("TXTFiles")) {
			setIcon(textIcon);
		}
		else if (node instanceof XMLFileNode || file.equals("XMLFiles")) {
			setIcon(xmlIcon);
		}
		else if (node instanceof XMLQueryNode) {
			setIcon(xmlqueryIcon);
		}
		else if (node instanceof ClassFileNode || file.equals("ClassFiles")) {
			setIcon(classIcon);
		}
		else if (node instanceof EJBNode || file.equals("EJBs")) {
			setIcon(ejbIcon);
		}
		else if (node instanceof SOAPDataSourceNode || file.equals("SOAPServices")) {
			setIcon(soapIcon);
		}
		else if (node instanceof SOAPViewNode) {
			// SOAP views reuse the XML icon.
			setIcon(xmlIcon);
		}
		else if (node instanceof SalesForceDataSourceNode  || file.equals("SalesForceConnections") || node instanceof SalesForceQueryNode) {
			setIcon(salesforceIcon);
		}		
		else if (node instanceof ExcelFileNode  || file.equals("ExcelFiles") ) {
			setIcon(excelIcon);
		}		
		else if (node instanceof DataViewQueryNode) {
			// There is no final else, so an unmatched node keeps the previous cell's icon.
			setIcon(dataviewqueryIcon);
		}
		setText(file);
		if (selected) {
			JTextField label = new JTextField("TEMP");
			setForeground(label.getSelectedTextColor());
			setBackground(label.getSelectionColor());
		}
		else if (checkNode != null && !checkNode.isNodeVisible(node)) {
			setForeground(Color.lightGray);
			setBackground(tree.getBackground());
		}
		else {
			setForeground(tree.getForeground());
			setBackground(tree.getBackground());
		}

		return this;
	}

	/**
	 * Same painting as the DTD renderer; for an unmatched first cell getIcon() returns null, and the
	 * text then starts at the left edge.
	 */
	public void paint(Graphics g) {
		Icon icon = getIcon();
		int textstart = icon == null ? 0 : icon.getIconWidth() + getIconTextGap();
		int textwidth = getSize().width - textstart;
		if (icon != null) {
			icon.paintIcon(this, g, 0, 0);
		}
		g.setColor(getBackground());
		g.fillRect(textstart, 0, textwidth, getSize().height);
		g.setColor(getForeground());
		g.drawString(getText(), textstart, (getSize().height + g.getFontMetrics().getAscent()) / 2);
	}
}
