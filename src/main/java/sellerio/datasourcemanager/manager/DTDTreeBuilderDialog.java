/*
 * Modal dialog that loads a DTD, either read from a location or passed in, shows its elements and
 * attributes as a tree, and lets the user give selectable nodes a data type and, for "date", a
 * date format. Selecting a node copies its stored type into the two combo boxes. Changing a combo
 * writes the value back onto the node's element or attribute, re-puts that element into the DTD's
 * element table and sets isModified. The loadingSelection flag stops the combo listener from
 * writing back while the selection listener fills the combos. Callers read isModified() and
 * getDTD() after the dialog closes.
 */
package sellerio.datasourcemanager.manager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import sellerio.common.util.dtd.elements.DTD;
import sellerio.common.util.dtd.elements.DTDAttribute;
import sellerio.common.util.dtd.elements.DTDDataType;
import sellerio.common.util.dtd.elements.DTDElement;
import sellerio.common.util.internal.DTDUtil;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.XMLDataTypeUtil;

/**
 * <p>DTD-Tree Dialog</p>
 * <p>Lets the user set the data types of the elements and attributes of a DTD tree.</p>
 *
 */

public class DTDTreeBuilderDialog extends JDialog implements ActionListener {

	JTree tree;
	DTD dtd;
	/**
	 * Element table of the DTD, keyed by element name; the selection listener uses it to find the
	 * stored instance for a tree node.
	 */
	Hashtable elements;

	DefaultMutableTreeNode parent, node;

	JComboBox dataTypeList, dateFormatList;
	JButton okButton, cancelButton;
	/**
	 * Set by any combo change and by OK, never reset, so it is still true after Cancel if a combo
	 * was changed first.
	 */
	boolean isModified = false;
	/**
	 * True only while the selection listener is setting the combos, so that those programmatic
	 * changes are not written back as user edits.
	 */
	private boolean loadingSelection = false;
	JPanel datePanel ;

	/**
	 * The combos are filled from these arrays in order, so a combo index is also an index into the
	 * array and back (see mapDataType, mapDateFormat).
	 */
	private String[] DATATYPE = DTDDataType.DATATYPE;
	private String[] DATEFORMAT = XMLDataTypeUtil.DATETYPE;

	public DTDTreeBuilderDialog(JDialog parentDialog, DefaultMutableTreeNode parent, DefaultMutableTreeNode node,
			String dtdTreeLoc) {
		super(parentDialog, LanguageEncoder.getText("Setup DTD data types..."), true);
		this.parent = parent;
		this.node = node;
		// Only this constructor reads the DTD itself; the other takes an already loaded one.
		dtd = DTDUtil.readDTD(dtdTreeLoc);
		elements = dtd.getElements();
		// init must come first: setPosition expands and packs the tree that init creates.
		init();
		setPosition();
	}


	public DTDTreeBuilderDialog(JDialog parentDialog, DefaultMutableTreeNode parent, DefaultMutableTreeNode node, DTD dtd) {
		super(parentDialog, LanguageEncoder.getText("Setup DTD data types..."), true);
		this.parent = parent;
		this.node = node;
		this.dtd = dtd;
		elements = dtd.getElements();
		init();
		setPosition();
	}




	private void init() {

		this.setBackground(Color.lightGray);
		DTDElement rootElt = dtd.getRootElement();
		DefaultMutableTreeNode root = new DefaultDataSourceNode(rootElt);
		// The root tree node wraps the root element; DTDUtil builds the children beneath it from
		// the element table.
		tree = new JTree(DTDUtil.buildTree(rootElt, elements, root, true));

		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.setCellRenderer(new DTDTreeCellRenderer());
		tree.setRootVisible(true);
		expandAll(tree);

		TreeSelectionListener selector = new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent ev) {
				loadingSelection = true;
				try {
				DefaultMutableTreeNode tnode = null;
				// A deselection gives a null new lead path, and the combos are then left as they
				// were.
				if (ev.getNewLeadSelectionPath() != null)
					tnode = getSelectedNode();
				if (tnode != null) {
					Object userObj = tnode.getUserObject();
					// Non-selectable nodes disable the type combo but keep its last shown value.
					boolean enableDataTypeOption = isDataTypeSelectable(tnode);
					dataTypeList.setEnabled(enableDataTypeOption);
					if (enableDataTypeOption && userObj instanceof DTDElement) {
						DTDElement elt = (DTDElement) userObj;
						// Reads the element stored in the table under this name, which is where
						// actionPerformed puts edited elements.
						if (elements.containsKey(elt.getName()))
							elt = dtd.getElement(elt.getName());
						// A node with no type yet leaves both combos showing the previous node's
						// values.
						if (elt.getDataType() != null) {
							dataTypeList.setSelectedIndex(mapDataType(elt.getDataType()));
							if (elt.getDataType().equals("date")) {
								datePanel.setVisible(true);
								dateFormatList.setEnabled(true);
								if (elt.getDateFormat() != null)
									dateFormatList.setSelectedIndex(mapDateFormat(elt.getDateFormat()));
								else
									dateFormatList.setSelectedIndex(0);
							}
							else
								datePanel.setVisible(false);
						}
					}
					else if (enableDataTypeOption && userObj instanceof DTDAttribute) {
						// An attribute node's parent is assumed to hold its DTDElement; the
						// attribute is then looked up on the stored element by name.
						DTDElement elt = (DTDElement) ((DefaultMutableTreeNode) tnode.getParent()).getUserObject();
						DTDAttribute attr = (DTDAttribute) userObj;
						if (elements.containsKey(elt.getName())) {
							elt = dtd.getElement(elt.getName());
							attr = elt.getAttribute(attr.getName());
						}
						// Unlike the element branch, a blank type is also treated as unset.
						if (attr.getDataType() != null && !attr.getDataType().trim().equals("")) {
							dataTypeList.setSelectedIndex(mapDataType(attr.getDataType()));
							if (attr.getDataType().equals("date")) {
								datePanel.setVisible(true);
								dateFormatList.setEnabled(true);
								if (attr.getDateFormat() != null)
									dateFormatList.setSelectedIndex(mapDateFormat(attr.getDateFormat()));
								else
									dateFormatList.setSelectedIndex(0);
							}
							else
								datePanel.setVisible(false);

						}
					}
				}
				} finally {
					// Cleared in finally so an exception cannot leave combo edits ignored for
					// good.
					loadingSelection = false;
				}
			}
		};
		tree.addTreeSelectionListener(selector);

		JPanel contentPane = (JPanel) this.getContentPane();
		contentPane.add("Center", getDTDTreePanel());
		contentPane.add("South", getTypePanel());

		// Selecting the root fires the listener, which sets the first combo state; it must follow
		// getTypePanel, because the listener uses dataTypeList and datePanel, which are null until
		// then.
		tree.setSelectionRow(0);
	}

	/**
	 * An element is selectable when it is a leaf whose isExpand is true, or a mixed leaf; an
	 * attribute only when it is CDATA. Any other node, or null, gives false.
	 */
	private boolean isDataTypeSelectable(DefaultMutableTreeNode node) {
		if (node != null) {
			Object userObj = node.getUserObject();
			if (userObj instanceof DTDElement) {
				DTDElement elt = (DTDElement) userObj;
				if ((node.isLeaf() && elt.isExpand()) || elt.isMixedLeaf())
					return true;
			}
			else if (userObj instanceof DTDAttribute) {
				DTDAttribute attr = (DTDAttribute) userObj;
				if (attr.isCDATAType()) {
					return true;
				}
			}
		}
		return false;
	}

	private void setPosition() {
		// A second expansion pass before pack, so the packed size takes in one more level of the
		// tree.
		expandAll(tree);
		tree.validate();
		tree.repaint();
		this.pack();

		this.setLocationRelativeTo(this.getParent());
	}

	/**
	 * Takes every row's path first, then expands, because expanding inserts rows and shifts later
	 * row indices. Rows that appear during the pass are not expanded, so each call opens one more
	 * level.
	 */
	private void expandAll(JTree tree) {

		int rowCt = tree.getRowCount();
		TreePath path[] = new TreePath[rowCt];
		for (int i = 0; i < rowCt; ++i)
			path[i] = tree.getPathForRow(i);
		for (int i = 0; i < rowCt; ++i)
			tree.expandPath(path[i]);
	}

	public boolean isModified() {
		return this.isModified;
	}

	public DTD getDTD() {
		return dtd;
	}


	private JPanel getDTDTreePanel() {

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.getViewport().add(tree);

		JPanel p1 = new JPanel();
		p1.setLayout(new BorderLayout());

		p1.add("Center", scrollPane);

		return p1;
	}

	private JPanel getTypePanel() {

		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridLayout(1, 2, 5, 5));

		buttonPanel.add(okButton = new JButton(LanguageEncoder.getText("OK")));
		buttonPanel.add(cancelButton = new JButton(LanguageEncoder.getText("CANCEL")));

		okButton.addActionListener(this);
		cancelButton.addActionListener(this);

		JPanel typePanel = new JPanel();
		typePanel.setLayout(new BorderLayout());

		dataTypeList = new JComboBox();
		for (String element : DATATYPE)
			dataTypeList.addItem(element);
		// Listeners are added after the initial selection, so filling the combos fires no
		// actionPerformed.
		dataTypeList.setSelectedIndex(0);
		dataTypeList.addActionListener(this);

		typePanel.add("West", new JLabel(LanguageEncoder.getText("Data Type")));
		typePanel.add("Center", dataTypeList);

		this.datePanel = new JPanel();
		datePanel.setLayout(new BorderLayout());
		dateFormatList = new JComboBox();
		for (String element : DATEFORMAT)
			dateFormatList.addItem(element);
		dateFormatList.setSelectedIndex(0);
		dateFormatList.addActionListener(this);
		datePanel.add("West", new JLabel(LanguageEncoder.getText("Date Format")));
		datePanel.add("Center", dateFormatList);
		// Hidden until a node with type "date" is shown or chosen.
		datePanel.setVisible(false);


		panel.add("Center", typePanel);
		panel.add("East", buttonPanel);
		panel.add("South", datePanel);

		return panel;
	}

	/**
	 * Returns null when nothing is selected; with single selection the last path component is the
	 * chosen node.
	 */
	public DefaultMutableTreeNode getSelectedNode() {
		if (tree.isSelectionEmpty())
			return null;
		return (DefaultMutableTreeNode) tree.getSelectionPath().getLastPathComponent();
	}


	public void actionPerformed(ActionEvent e) {

		// Skips the events fired by the selection listener's setSelectedIndex calls; button events
		// always pass.
		if (loadingSelection && (e.getSource() == dataTypeList || e.getSource() == dateFormatList))
			return;

		DefaultMutableTreeNode node = getSelectedNode();
		Object userObj = null;
		if (node != null)
			userObj = node.getUserObject();

		if (e.getSource() == dataTypeList) {
			String type = DATATYPE[dataTypeList.getSelectedIndex()];

			if (userObj instanceof DTDElement) {
				DTDElement elt =  (DTDElement) userObj;
				elt.setDataType(type);
				// Re-puts the edited element under its name, so later selections of this element
				// read the new type.
				dtd.getElements().put(elt.getName(), elt);
				datePanel.setVisible(type.equals("date"));
			}
			else if (userObj instanceof DTDAttribute) {
				DTDAttribute attr = (DTDAttribute) userObj;
				attr.setDataType(type);
				// The attribute is stored back on the parent element taken from the tree, and that
				// element then replaces the table entry.
				DTDElement elt = (DTDElement) ((DefaultMutableTreeNode) node.getParent()).getUserObject();
				elt.setAttribute(attr.getName(), attr);
				dtd.getElements().put(elt.getName(), elt);
				datePanel.setVisible(type.equals("date"));
			}

			// Set even when no element or attribute is selected and nothing was written.
			isModified = true;
		}
		else if (e.getSource() == dateFormatList) {

			String format = DATEFORMAT[dateFormatList.getSelectedIndex()];
			if (userObj instanceof DTDElement) {
				DTDElement elt =  (DTDElement) node.getUserObject();
				elt.setDateFormat(format);
				dtd.getElements().put(elt.getName(), elt);
			}
			else if (userObj instanceof DTDAttribute) {
				DTDAttribute attr = (DTDAttribute) userObj;
				attr.setDateFormat(format);
				DTDElement elt = (DTDElement) ((DefaultMutableTreeNode) node.getParent()).getUserObject();
				elt.setAttribute(attr.getName(), attr);
				dtd.getElements().put(elt.getName(), elt);
			}
			isModified = true;
		}
		else if (e.getSource() == okButton) {
			// OK marks the DTD as modified even when nothing was changed.
			isModified = true;
			this.setVisible(false);
			this.dispose();
		}
		else if (e.getSource() == cancelButton) {
			// Cancel only closes; edits already written into the DTD objects stay.
			this.setVisible(false);
			this.dispose();
		}

	}


	/**
	 * Linear search over DATATYPE; an unknown or null type gives 0, so it shows as the first
	 * entry.
	 */
	private int mapDataType(String type) {
		for (int i = 0; i < DATATYPE.length; i++) {
			if (DATATYPE[i].equals(type))
				return i;
		}
		return 0;
	}

	/**
	 * Same lookup over DATEFORMAT; an unknown format falls back to index 0.
	 */
	private int mapDateFormat(String type) {
		for (int i = 0; i < DATEFORMAT.length; i++) {
			if (DATEFORMAT[i].equals(type))
				return i;
		}
		return 0;
	}
}
