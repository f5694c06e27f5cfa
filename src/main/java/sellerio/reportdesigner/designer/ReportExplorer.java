/*
 * Shows the open report's structure as a Swing tree and keeps the design panel's selection in step
 * with it. setTreeNode builds nodes from reportMain.report and records the paths the current
 * script references in expandTreePath. updateReportExplorer only raises a flag; the tree's next
 * paint rebuilds the nodes and swaps the model only when the node IDs differ. Releasing the mouse
 * selects the chosen elements in their design panels after clearing the others, and a popup
 * trigger on one element node opens its context menu. The selectingObject and unselectingObject
 * flags stop the explorer and the design panel from re-triggering each other.
 */
package sellerio.reportdesigner.designer;

import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import sellerio.common.util.internal.LanguageEncoder;
import sellerio.reportdesigner.ReportElements.ColumnWrap;
import sellerio.reportdesigner.ReportElements.GuideLine;
import sellerio.reportdesigner.ReportElements.ReportCell;
import sellerio.reportdesigner.ReportElements.ReportColumn;
import sellerio.reportdesigner.ReportElements.ReportElement;
import sellerio.reportdesigner.ReportElements.ReportGrid;
import sellerio.reportdesigner.ReportElements.ReportLine;
import sellerio.reportdesigner.ReportElements.ReportSection;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.ReportElements.ReportTableElement;
import sellerio.reportdesigner.report.Report;
import sellerio.reportdesigner.report.ReportMultiSectionTable;

public class ReportExplorer implements javax.swing.event.TreeSelectionListener, java.awt.event.ActionListener
{
	private static final Logger LOGGER = Logger.getLogger(ReportExplorer.class.getName());
	JTree mTree;
	private JPanel mainPane;

	javax.swing.tree.DefaultTreeModel treeModel;
	javax.swing.tree.DefaultMutableTreeNode root;
	JButton closeBut;

	/**
	 * Replaced by each accepted updateReportExplorer call, so later rebuilds read that object's
	 * report and script.
	 */
	ReportMain reportMain;

	/**
	 * Set by updateReportExplorer and cleared after the next paint of the tree; while it is true,
	 * that paint rebuilds the node tree first.
	 */
	private boolean updateReportExplorer = false;
	/**
	 * True from a mouse press in the tree until its release; while it is true,
	 * updateReportExplorer returns without doing anything.
	 */
	private boolean selectingObject = false;
	/**
	 * Re-entry guard for unselectObject, because clearing the design panel selection repaints it,
	 * and that repaint can call back into the explorer.
	 */
	private boolean unselectingObject = false;

    /**
     * Filled during setTreeNode with root-to-node paths of the tables and sections the current
     * script references; it is read only in init, to expand those paths.
     */
    private Vector<TreePath> expandTreePath = new Vector<TreePath>();

	public ReportExplorer(ReportMain aReportMain)
	{
		reportMain = aReportMain;
		init();
	}


	private void init()
	{
		// The nodes are built before the JTree exists, so expandTreePath is already filled when
		// the expansion loop below runs.
		root = setTreeNode();

		treeModel = new javax.swing.tree.DefaultTreeModel(root);

		// The rebuild happens during painting, so several updateReportExplorer calls before one
		// paint cost a single rebuild.
		mTree = new JTree(treeModel)
		{
			@Override
            public void paintComponent(java.awt.Graphics g)
			{
				// A failed rebuild or paint is logged rather than thrown, and the flag below is
				// cleared either way, so one failure does not make every later paint retry.
				try
				{
					if (updateReportExplorer)
						updateExplorer();
					super.paintComponent(g);
				}
				catch (Exception ex)
				{
					
					LOGGER.log(Level.WARNING, "Failed to update report explorer", ex);
				}
				updateReportExplorer = false;
			}

			public void updateExplorer()
			{
				// A new tree is always built, but setRoot keeps the current model when the IDs
				// match level by level, which preserves expansion and selection when the structure
				// has not changed.
				javax.swing.tree.DefaultMutableTreeNode newNode = setTreeNode();

				if (!setRoot(newNode))
					return;

				// The field is reassigned so that moveNode, deleteNode and insertIntoNode edit the
				// model that is on screen.
				treeModel = new javax.swing.tree.DefaultTreeModel(newNode);
				mTree.setModel(treeModel);

				validate();
				repaint();
			}
		};


		mTree.setBorder(BorderFactory.createEmptyBorder(2, 0, 0, 0));
		mTree.setRootVisible(true);
		mTree.setExpandsSelectedPaths(true);
		mTree.setEditable(false);
		mTree.getSelectionModel().setSelectionMode(javax.swing.tree.TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
		
		

		// Row 0 is the root "report" node; the listener is added afterwards, so this first
		// selection does not reach valueChanged.
		mTree.setSelectionRow(0);
		mTree.setCellRenderer(new ExplorerTreeCellRenderer(reportMain.currentScript));
		mTree.addTreeSelectionListener(this);

        if (reportMain.currentScript != null)
		{
			// When a script is active, expand all the nodes
			// which are relevant.
            for (int i = 0; i < expandTreePath.size(); i++)
			{
				TreePath treePath = expandTreePath.elementAt(i);
				mTree.expandPath(treePath);
			}
		}

		mTree.addMouseListener(new java.awt.event.MouseAdapter()
		{
			// After the left-button bit is removed, a plain left press leaves a mask of 0, while
			// Shift, Ctrl or another button leaves extra bits.
			private int leftClickMask = 0;
			private boolean isPopup = true;

			public void mouseClicked(java.awt.event.MouseEvent e)
			{
				popupMenu(e);
			}

			public void mousePressed(java.awt.event.MouseEvent e)
			{
				// Set first, so that an explorer update requested while this click is handled is
				// dropped.
				selectingObject = true;

				isPopup = true;

				int mouseMask = e.getModifiers();

				mouseMask &= ~java.awt.event.InputEvent.BUTTON1_MASK;

				// A plain left press with nothing selected in the tree clears the designer's group
				// option, and no popup follows on release.
				if (mTree.isSelectionEmpty() && (mouseMask == leftClickMask))
				{
					reportMain.deselectGroupOption();
				
					isPopup = false;
					return;
				}

				// when in tree editing state, the treeSelection value is not correct
				// in this situation, try to stop editing first
				if (mouseMask != leftClickMask && mTree.isEditing())
				{
					mTree.stopEditing();
					isPopup = false;
					return;
				}

				popupMenu(e);
			}

			public void mouseReleased(java.awt.event.MouseEvent e)
			{
				// Select the element in designpanel
				selectObject();

				// when in tree editing state, the treeSelection value is not correct
				// in this situation, try to stop editing first
				if (isPopup && !mTree.isEditing())
				{
					popupMenu(e);
					selectingObject = false;
				}
				else
				{
					selectingObject = false;
				}
			}

			// isPopupTrigger fires on press on some platforms and on release on others, so this is
			// called from clicked, pressed and released. Invisible elements get the separate
			// invisible-element menu.
			void popupMenu(java.awt.event.MouseEvent e)
			{
				if (e.isPopupTrigger())
				{
					DefaultMutableTreeNode[] node = getSelectedNodes();
					if (node == null)
						return;

					// Do not show multiple selection menu
					if (node.length > 1)
						return;

					// Null for the root and for elements hidden in secure mode, so these nodes get
					// no menu.
					ReportElement elt = getReportElement(node[0]);
					if (elt == null)
						return;

					JPanel panel = getPanel(node[0]);
					PopupMenuForReportElement popupMenu = new PopupMenuForReportElement(reportMain);
					
					// Show the menu for invisible elements if it is already invisible
					if (!isVisible(node[0]))
						popupMenu.addInvisibledMenu(elt, panel);
					else
						popupMenu.addMenu(elt, panel);
					
					popupMenu.show((JComponent) e.getSource(), e.getX(), e.getY());
				}
			}

			// A null result from unselectObject, meaning nothing is selected or a call is already
			// running, selects nothing. Otherwise each selected element is selected in the panel
			// that holds it, and the ruler view is scrolled to it.
			void selectObject()
			{
				DefaultMutableTreeNode[] node = unselectObject();
				if (node == null)
					return;

				for (int i = 0; i < node.length; i++)
				{
					if (node[i] == null)
						continue;

					ReportElement elt = getReportElement(node[i]);
					if (elt != null)
					{
						ReportElementPanel panel = getPanel(node[i]);
						// Master section elements are not selected from the explorer
						if (!masterSectionElement(elt))
						{
							panel.select(elt, false);
							reportMain.designPanel.rulerPanel.setViewPosition(panel, elt);
						}
					}
				}
			}

		});

		mainPane = new JPanel();

		mainPane.setLayout(new java.awt.BorderLayout());
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.getViewport().add(mTree);
		closeBut = new JButton("x");
		closeBut.addActionListener(this);
		JPanel butPanel = new JPanel();
		butPanel.setLayout(new java.awt.BorderLayout());
		butPanel.add(new JLabel(" " + LanguageEncoder.getText("Report Explorer") + " "), java.awt.BorderLayout.CENTER);
		butPanel.add(closeBut, java.awt.BorderLayout.EAST);
		mainPane.add(butPanel, java.awt.BorderLayout.NORTH);
		mainPane.add(scrollPane, java.awt.BorderLayout.CENTER);
	}
	
	// Whether the element belongs to a master section
	private boolean masterSectionElement(ReportElement e)
	{
		// Example: "MTR_A" has a single underscore (indexOf and lastIndexOf are both 3), so the
		// result is false; "MTR_A_B" gives 3 and 5, so the result is true.
		return e.getID().startsWith("MTR_") && e.getID().indexOf('_') != e.getID().lastIndexOf('_');
	}

	/**
	 * Returns the selected tree nodes, or null when nothing is selected or a call is already in
	 * progress.
	 */
	private DefaultMutableTreeNode[] unselectObject()
	{
		// When selecting a certain element through "Report Explorer"
		// The paint of design panel is called to update the selection status,
		// when the design panel is redrew, the selection here should be disabled
		// to avoid endless circulating.
		if (unselectingObject)
			return null;

		unselectingObject = true;

		DefaultMutableTreeNode[] node = getSelectedNodes();
		if (node == null)
		{
			unselectingObject = false;
			return node;
		}

		unselectAll(node);

		unselectingObject = false;

		return node;
	}

	/**
	 * The nodes in skip are the ones to keep selected. Their elements, including null for nodes
	 * without one, go to the first ReportElementPanel among the ruler's visible panels, and the
	 * method stops after that one panel.
	 */
	private void unselectAll(DefaultMutableTreeNode[] skip)
	{
		// Get all the elements for the tree
		Vector<ReportElement> elements = new Vector<ReportElement>();
		for (int i = 0; i < skip.length; i++)
		{
			ReportElement elt = getReportElement(skip[i]);
			elements.add(elt);
		}

		//we can get the top component exactly according ruler
		Vector panels = reportMain.designPanel.rulerPanel.getVisiblePanel();
		for (int i = 0; i < panels.size(); i++)
		{
			Object p = panels.get(i);
			if (p instanceof ReportElementPanel)
			{
				ReportElementPanel panel = (ReportElementPanel) p;
				panel.unselectAll(false, elements);
				
				return;
			}
		}
	}


	void clearSelection()
	{
		// Row -1 matches no row; clearSelection then removes any paths that are left.
		mTree.setSelectionRow(-1);
		mTree.clearSelection();
	}

	/**
	 * Adds the tree path of selElt to the current multi-selection (selecting) or removes it,
	 * matching nodes by element ID.
	 */
	void setSelection(ReportElement selElt, boolean selecting)
	{
		//get selected node
		TreePath[] curTreePath = mTree.getSelectionPaths();
		//no element given
		if (selElt == null)
			return;

		if (curTreePath == null)
		{
			if (!selecting)
				return;

			curTreePath = new TreePath[0];
		}

		DefaultMutableTreeNode node = null;
		String id = selElt.getID();

		TreePath[] newTreePath = null;

		// Example: with [A, B] selected, deselecting B gives [A]. Deselecting C, which is not
		// selected, stores A in the one-slot array, then meets B with k at 1 and returns, so the
		// selection is unchanged.
		if (!selecting)
		{
			newTreePath = new TreePath[curTreePath.length - 1];
			int k = 0;
			for (TreePath element : curTreePath)
			{
				node = (DefaultMutableTreeNode) element.getLastPathComponent();
				if (id.equals(getNodeID(node)))
					continue;

				if (k >= newTreePath.length)
					return;

				newTreePath[k++] = element;
			}
		}
		else
		{
			// The found path goes first and the existing paths follow it. An existing path that is
			// the same TreePath object (identity, not equals) cancels the change.
			newTreePath = new TreePath[curTreePath.length + 1];
			newTreePath[0] = findPath(id);

			if (newTreePath[0] == null)
				return;

			for (int i = 0; i < curTreePath.length; i++)
			{
				if (curTreePath[i] == newTreePath[0])
					return;

				newTreePath[i + 1] = curTreePath[i];
			}
		}

		mTree.setSelectionPaths(newTreePath);
	}

	private javax.swing.tree.TreePath findPath(String id)
	{
		DefaultMutableTreeNode findNode = findNode(id);
		if (findNode == null)
			return null;

		return new javax.swing.tree.TreePath(findNode.getPath());
	}

	/**
	 * Searches depth-first in pre-order, and the first node whose ID matches wins, so with
	 * duplicate IDs the node earliest in tree order is returned.
	 */
	private DefaultMutableTreeNode recFindNode(DefaultMutableTreeNode inNode, String id)
	{
		String tmpId = getNodeID(inNode);

		if ((tmpId != null) && tmpId.equals(id))
			return inNode;

		for (int i = 0; i < inNode.getChildCount(); i++)
		{
			DefaultMutableTreeNode child = (DefaultMutableTreeNode) inNode.getChildAt(i);
			DefaultMutableTreeNode tempNode = recFindNode(child, id);
			if (tempNode != null)
				return tempNode;
		}
		return null;
	}


	private DefaultMutableTreeNode findNode(String id)
	{
		if (root == null)
			return null;
		//loop of all node, find row
		return recFindNode(root, id);
	}

	public void updateReportExplorer(ReportMain aReportMain)
	{
		// Ignored while a tree click is being handled or a rebuild is already pending. The rebuild
		// itself runs in the tree's next paintComponent, which the repaint below triggers.
		if (selectingObject)
			return;

		if (updateReportExplorer)
			return;

		reportMain = aReportMain;
		updateReportExplorer = true;

		// Make sure it does not contain selection information
		unselectObject();

		mTree.validate();
		mTree.repaint();
	}

	// If not found, do not move
	public void moveNode(String whatID, String whereID)
	{
		DefaultMutableTreeNode srcNode, destNode;

		srcNode = findNode(whatID);
		destNode = findNode(whereID);

		if ((srcNode == null) || (destNode == null))
			return;

		// Going through treeModel fires the events that keep the JTree display current; the source
		// becomes the destination's last child.
		treeModel.removeNodeFromParent(srcNode);
		treeModel.insertNodeInto(srcNode, destNode, destNode.getChildCount());
		mTree.expandPath(findPath(whereID));
	}


	public void deleteNode(String id)
	{
		DefaultMutableTreeNode deleteNode = findNode(id);

		if (deleteNode == null)
			return;

		treeModel.removeNodeFromParent(deleteNode);
	}

	//this method returns panel where explorer tree is.
	public JPanel getMainPane()
	{
		return mainPane;
	}

	/**
	 * Returns false and keeps the current root when the new tree has the same shape and IDs, so
	 * updateExplorer installs no new model.
	 */
	private boolean setRoot(javax.swing.tree.DefaultMutableTreeNode newNode)
	{
		if (equals(root, newNode))
			return false;

		root = newNode;
		return true;
	}

	/**
	 * Compares IDs only. The root's ID is its String, element nodes use getID, and elements hidden
	 * in secure mode count as null. Two null IDs are equal without their children being compared.
	 */
	private boolean equals(javax.swing.tree.DefaultMutableTreeNode node1, javax.swing.tree.DefaultMutableTreeNode node2)
	{
		String nodeID1 = getNodeID(node1);
		String nodeID2 = getNodeID(node2);

		if (nodeID1 == null)
		{
			if (nodeID2 == null)
				return true;

			return false;
		}

		if (!nodeID1.equals(nodeID2))
			return false;

		// Check the children nodes
		int count = node1.getChildCount();
		if (node2.getChildCount() != count)
			return false;

		for (int i = 0; i < count; i++)
		{
			if (!equals((javax.swing.tree.DefaultMutableTreeNode) node1.getChildAt(i),
				(javax.swing.tree.DefaultMutableTreeNode) node2.getChildAt(i)))
				return false;
		}

		return true;
	}

	/**
	 * Returns null when no report is loaded. An exception while reading the report is logged at
	 * FINE and the partly built tree is returned, showing the sections added before the failure.
	 */
	private DefaultMutableTreeNode setTreeNode()
	{
		Report report = reportMain.report;
		if (report == null)
			return null;

		DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode("report");
		TreeNode[] path = new DefaultMutableTreeNode[] { rootNode }; 
			
		try
		{
			rootNode.add(getSectionNode(report.getReportHeader(), path));
			rootNode.add(getSectionNode(report.getPageHeader(), path));

			// Only the first report table is shown.
			ReportTable table = report.getReportTables().elementAt(0);
			rootNode.add(getSectionNode(table.getHeader(), path));
			// multiple section table
			if (table instanceof ReportMultiSectionTable)
			{
				ReportMultiSectionTable mTbl = (ReportMultiSectionTable) table;
				for (int i = 0; i < mTbl.countRowBreakHeader(); i++)
					rootNode.add(getSectionNode(mTbl.getRowBreakHeader(i), path));
				rootNode.add(getTableNode(mTbl, path));
				// Footers are added in reverse, so they nest like the headers: with two row breaks
				// the order is header 0, header 1, table, footer 1, footer 0.
				for (int i = mTbl.countRowBreakFooter() - 1; i >= 0; i--)
					rootNode.add(getSectionNode(mTbl.getRowBreakFooter(i), path));
			}
			else
				rootNode.add(getTableNode(table, path));

			rootNode.add(getSectionNode(table.getFooter(), path));

			rootNode.add(getSectionNode(report.getPageFooter(), path));
			rootNode.add(getSectionNode(report.getReportFooter(), path));
		}
		catch (Exception ex)
		{
			
			LOGGER.log(Level.FINE, "Failed to set tree node", ex);
		}

		return rootNode;
	}

	/**
	 * Children follow the order of getXSortedVisibleElements, with nested sections expanded
	 * recursively; the invisible columns are appended after them.
	 */
	private javax.swing.tree.DefaultMutableTreeNode getTableNode(ReportTable table, TreeNode[] path) throws Exception
	{
		DefaultMutableTreeNode tblNode = new DefaultMutableTreeNode(table);

		// If the table is currently reference by a site script
		// add its table node to the expand list
		TreeNode[] newPath = path;
		// The path is extended only for a referenced table, so the paths recorded for its
		// descendants pass through this node.
		if (reportMain.currentScript != null && table.scriptReferenced(reportMain.currentScript, true))
		{
			newPath = new DefaultMutableTreeNode[path.length + 1];

			for (int i = 0; i < path.length; i++)
				newPath[i] = path[i];
			newPath[path.length] = tblNode;

			expandTreePath.addElement(new TreePath(newPath));
		}

		ReportElement[] elts = table.getXSortedVisibleElements();
		for (ReportElement elt : elts)
		{
			if (skip(elt))
				continue;

			if (elt instanceof ReportSection)
			{
				tblNode.add(getSectionNode((ReportSection) elt, newPath));
			}
			else
				tblNode.add(new DefaultMutableTreeNode(elt));
		}

		ReportColumn[] inelts = table.getInvisibleColumnList();
		for (ReportColumn inelt : inelts)
		{
			tblNode.add(new DefaultMutableTreeNode(inelt));
		}

		return tblNode;
	}

	/**
	 * Nested sections are added before the section's own cells, each through the same recursion.
	 */
	private DefaultMutableTreeNode getSectionNode(ReportSection section, TreeNode[] path) throws Exception
	{
		DefaultMutableTreeNode secNode = new DefaultMutableTreeNode(section);

		TreeNode[] newPath = path;
		if (section.scriptReferenced(reportMain.currentScript))
		{
			newPath = new DefaultMutableTreeNode[path.length + 1];

			for (int i = 0; i < path.length; i++)
				newPath[i] = path[i];
			newPath[path.length] = secNode;

			expandTreePath.addElement(new TreePath(newPath));
		}

		for (int i = 0; i < section.getSectionCount(); i++)
		{
			secNode.add(getSectionNode(section.getSection(i), newPath));
		}
		ReportCell[] cells = section.getCells();
		for (ReportCell cell : cells)
		{
			if (skip(cell))
				continue;

			secNode.add(new DefaultMutableTreeNode(cell));
		}

		return secNode;
	}

	//where must exist in the tree; if it is not found, an exception is thrown
	public void insertIntoNode(ReportElement where, ReportElement what)
	{
		DefaultMutableTreeNode secNode = findNode(where.getID());

		// The new node becomes the last child of where's node, and that node's path is then
		// expanded so the insertion shows.
		treeModel.insertNodeInto(new DefaultMutableTreeNode(what), secNode, secNode.getChildCount());
		mTree.expandPath(findPath(where.getID()));
	}

	/**
	 * Column wraps and guide lines get no node, and neither does a line or grid with a previous()
	 * link, so only the first of such a chain appears.
	 */
	private boolean skip(ReportElement elt)
	{
		if (elt instanceof ColumnWrap)
			return true;

		if (elt instanceof GuideLine)
			return true;
		if (elt instanceof ReportLine)
		{
			ReportLine line = (ReportLine) elt;
			if (line.previous() != null)
				return true;
		}
		if (elt instanceof ReportGrid)
		{
			ReportGrid grid = (ReportGrid) elt;
			if (grid.previous() != null)
				return true;
		}

		return false;
	}

	/**
	 * The root's String user object serves as its own ID; a node with no element, or with a hidden
	 * one, gives null.
	 */
	private String getNodeID(javax.swing.tree.DefaultMutableTreeNode node)
	{
		if (node == null)
			return null;

		if (node.getUserObject() instanceof String)
			return (String) node.getUserObject();

		if (getReportElement(node) == null)
			return null;

		return getReportElement(node).getID();
	}

	/**
	 * Returning null makes secured elements act like non-element nodes everywhere: they get no
	 * popup and no design-panel selection, and they carry a null ID in searches and comparisons.
	 */
	private ReportElement getReportElement(javax.swing.tree.DefaultMutableTreeNode node)
	{
		if (node.getUserObject() instanceof ReportElement)
		{
			ReportElement elt = (ReportElement) node.getUserObject();
			// Should not return hidden element in the explorer
			if (reportMain.isSecureMode() && elt.isSecurityLevelDefined())
				return null;
			return elt;
		}

		return null;
	}


	/**
	 * Walks up from the node until it reaches a ReportTableElement outside the master section,
	 * then returns that element's panel from the ruler.
	 */
	private ReportElementPanel getPanel(javax.swing.tree.DefaultMutableTreeNode node)
	{
		if ((node.getUserObject() instanceof ReportTableElement) && !ReportElementPanel.masterSection(
			(ReportElement) node.getUserObject()))
			return reportMain.designPanel.rulerPanel.getPanel((ReportTableElement)node.getUserObject());

		return getPanel((javax.swing.tree.DefaultMutableTreeNode) node.getParent());
	}

	/**
	 * An invisible element makes the node invisible at once, and a visible table element ends the
	 * walk with true. Other nodes take their parent's visibility, up to the String root, which
	 * counts as visible.
	 */
	static boolean isVisible(javax.swing.tree.DefaultMutableTreeNode node)
	{
		if (node.getUserObject() instanceof String)
			return true;

		if (node.getUserObject() instanceof ReportElement && 
			!((ReportElement) node.getUserObject()).isVisible())
			return false;
		
		// Table elements decide their visibility themselves
		if (node.getUserObject() instanceof ReportTableElement)
			return ((ReportElement) node.getUserObject()).isVisible();
		
		return isVisible((javax.swing.tree.DefaultMutableTreeNode) node.getParent());
	}

	/**
	 * Returns null, not an empty array, when nothing is selected, and callers test for that.
	 */
	public DefaultMutableTreeNode[] getSelectedNodes()
	{
		DefaultMutableTreeNode[] currentNode = null;
		if (!mTree.isSelectionEmpty())
		{
			javax.swing.tree.TreePath[] currentPath = mTree.getSelectionPaths();
			currentNode = new DefaultMutableTreeNode[currentPath.length];
			for (int i = 0; i < currentPath.length; i++)
			{
				currentNode[i] = (javax.swing.tree.DefaultMutableTreeNode) currentPath[i].getLastPathComponent();
			}
		}
		return currentNode;
	}

	public void valueChanged(javax.swing.event.TreeSelectionEvent e)
	{
		// Expands the node that became the lead of the selection, so its children show.
		mTree.expandPath(e.getNewLeadSelectionPath());
	}

	/**
	 * Only closeBut registers this listener, so any action here hides the explorer through
	 * reportMain.
	 */
	public void actionPerformed(java.awt.event.ActionEvent e)
	{
		reportMain.setExplorerVisible(false);
	}
}
