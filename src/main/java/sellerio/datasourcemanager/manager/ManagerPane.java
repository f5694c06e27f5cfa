/*
 * Shows a data-source registry as a Swing tree and runs add, edit, copy, remove, update and
 * next/view actions on its nodes. The tree is read from the XML at dataSourceLoc, or from a
 * default template. Nodes listed as invisible are detached and remembered in the parallel vectors
 * parents and removedChildren, so that saveDataSource can put them back while writing and take
 * them out again afterwards. Every button and menu item goes through actionPerformed, which
 * dispatches to doEdit, doAdd, doCopy, doRemove or doUpdate and then saves the tree. When
 * ServerMessage.useServer is set, each change first takes a node lock through DataRegClient,
 * reloads the tree from the server root, and later releases the lock through closeEditNode or
 * closeAddNode; nodeInEdit and editMode carry the locked node between those calls.
 */
package sellerio.datasourcemanager.manager;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import sellerio.common.client.FileInfo;
import sellerio.common.client.ServerMessage;
import sellerio.common.server.datareg.DataRegClient;
import sellerio.common.server.datareg.DataRegResult;
import sellerio.common.server.datareg.XmlNodePath;
import sellerio.common.swing.listeners.MousePopUpAdapter;
import sellerio.common.util.internal.DeleteFile;
import sellerio.common.util.internal.IDataInterchange;
import sellerio.common.util.internal.IDataInterchangeORG;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LCKey;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.QbUtil;
import sellerio.datasourcemanager.manager.xmlbuilder.XMLQueryBuilderDialog;
import sellerio.querybuilder.designer.ConditionDialog;
import sellerio.querybuilder.designer.DataViewDialog;
import sellerio.querybuilder.designer.QueryMain;
import sellerio.querybuilder.designer.UpdateDataView;
import sellerio.reportorganizer.manager.OrganizerClient;

/**
 * This class acts as the main interface in Data Manager.
 * It shows all user available data in a tree.
 * It also has buttons of add, edit, copy, remove and perform other
 * operations such as create query, view data etc.
 */
public class ManagerPane extends JPanel implements ActionListener
{
    /**
     * Location of the registry XML currently shown; getDataSources assigns it. It is also the key
     * for IOUtil file locks, the write target of saveDataSource, the location passed to
     * DataRegClient, and the source of the file-name prefix for new data views in doAdd.
     */
    public  String                  dataSourceLoc;
    /**
     * If readOnly is true, users are not allowed to make any
     * modification of the data (edit, add, remove, copy, etc).
     */
    private boolean                 readOnly = false;
    /**
     * Replaced in the constructor by whatever each DataSourceManagerListener returns. The mouse
     * and selection listeners added afterwards therefore attach to the final tree.
     */
    JTree                           tree;
    /**
     * Owning dialog; it supplies permissions (canModify), connection state set by login, ID
     * counters and the interchange process.
     */
    public  Manager                 manager;
    /**
     * addBut through createRPTBut are assigned in getButtonPanel. The selection listener and
     * actionPerformed compare event sources against them by identity.
     */
    JButton                         addBut, removeBut, editBut,
    copyBut, backBut, cancelBut, nextBut, changeBut, doneBut, updateBut,
    createRPTBut;
    /**
     * Rebuilt for the selected node each time the right-click popup is shown.
     */
    PopupMenuForTree                popupMenu;
    /**
     * Update menu items. updateDataview is enabled per selection by the selection listener, while
     * the Charts and Reports items are enabled once from the interchange process mode.
     */
    JMenuItem                       updateCharts, updateReports, updateDataview;
    // set which node will be NOT shown in data source manager
    Vector                          parents = new Vector();
    /**
     * Parallel to parents: removedChildren.elementAt(i) was detached from parents.elementAt(i).
     * restoreLostNode, removeRestoredNode, isChildNode and containsHiddenDataViewNode all depend
     * on the two vectors keeping the same length and order.
     */
    Vector                          removedChildren = new Vector();
    /**
     * Entries are turned into strings with toString and resolved as slash-separated name paths
     * through getNode, so they name nodes by path rather than by reference.
     */
    Vector                          invisibleNode = new Vector();
    /**
     * Must be re-read after every tree.setModel call, because all reload calls go through this
     * field and would otherwise refresh a model the tree no longer shows.
     */
    private DefaultTreeModel        treeModel;
    /**
     * Node the current lock was granted for. requestEditNode and requestAddNode set it, and
     * callers switch their local node to it before opening dialogs. closeEditNode, closeAddNode
     * and doUpdate read it later.
     */
    DefaultMutableTreeNode          nodeInEdit;
    /**
     * True while an edit started by doEdit is open and false after doAdd, so closeEditOrAddNode
     * knows which kind of lock to release.
     */
    boolean                         editMode;
    /**
     * Static, so the last selection survives reloads and new panes. It holds the user-object names
     * below the root joined by '/', for example "Databases/MyDB/Queries", as built by
     * getPathToString.
     */
    private static String           lastVisitedPath = null;

    /**
     * Constructor of the main data source manager pane.
     */
    public ManagerPane(Manager manager, String dataSourceLoc, boolean newFile,
        Vector invisibleNode) throws Exception
    {
        // Must be set before getDataSources, which pushes the last ID and registry ID into the
        // manager.
        this.manager = manager;
        this.invisibleNode = invisibleNode;

        // Besides building the root, this resets readOnly, records dataSourceLoc and detaches
        // invisible nodes, so the tree is created from an already filtered root.
        DefaultMutableTreeNode root = getDataSources(dataSourceLoc, newFile,
            invisibleNode);
        tree = new JTree(root);
        tree.setCellRenderer(new DataTreeCellRenderer());
        // Captured before the listeners below may swap the tree.
        treeModel = (DefaultTreeModel)tree.getModel();
        tree.setShowsRootHandles(true);
        // A new file always gets a fresh registry ID, replacing any ID that getDataSources took
        // from the file or generated.
        if (newFile) {
            manager.newRegistryID();
        }
        // Each listener may return a different JTree. A listener that throws is only logged, and
        // the tree it was given stays in use for the remaining listeners.
        Vector listeners = manager.getDataSourceManagerListeners();
        if (listeners != null) {
            for (int i = 0; i < listeners.size(); i++) {
                if (listeners.elementAt(i) instanceof DataSourceManagerListener) {
                    try {
                        tree = ((DataSourceManagerListener)
                            listeners.elementAt(i)).modifyDataSourceTree(tree);
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        // The root is hidden and its children are shown with handles, so the top level looks like
        // separate categories.
        tree.setRootVisible(false);
        expandAll(tree);
        // Restores the previous selection before any selection listener exists, so no button state
        // is touched here.
        selectLastVisitedPath();
        popupMenu = new PopupMenuForTree(this);
        // support mouse right click
        tree.addMouseListener(new MousePopUpAdapter() {
                // The popup is built for the currently selected node, not for the row under the
                // cursor, and nothing is shown when nothing is selected.
                public void showPopup(MouseEvent e)
                {
                    if (!tree.isSelectionEmpty()) {
                        popupMenu.addMenu((DefaultMutableTreeNode)
                            tree.getSelectionPath().
                            getLastPathComponent());
                        popupMenu.show( (JComponent)e.getSource(),
                            e.getX(), e.getY());
                    }
                }
            });
        // support mouse's two clicks
        tree.addMouseListener(new MouseAdapter() {
                // Zero means "no modifier besides the left button". The pressed event's modifiers
                // with BUTTON1_MASK cleared must equal it.
                private int leftClickMask = 0;
                public void mousePressed(MouseEvent e)
                {
                    // only for left click
                    int mouseMask = e.getModifiers() & ~InputEvent.BUTTON1_MASK;
                    if ( !tree.isSelectionEmpty() && mouseMask == leftClickMask) {
                        int selRow = tree.getRowForLocation(e.getX(), e.getY());
                        TreePath selPath = tree.getPathForLocation(e.getX(),
                            e.getY());
                        // Recorded even when the press misses every row. getPathForLocation then
                        // returns null, getPathToString returns null, and the remembered path is
                        // cleared.
                        lastVisitedPath = getPathToString(selPath);
                        if (selRow != -1) {
                            DefaultMutableTreeNode node = (DefaultMutableTreeNode)
                                selPath.getLastPathComponent();
                            // A double click opens the editor; doEdit itself refuses nodes whose
                            // edit is not enabled.
                            if (e.getClickCount() >= 2) {
                                doEdit(node);
                            }
                        }
                    }
                }
            });
        // refresh the buttons due to different selections
        tree.addTreeSelectionListener(new TreeSelectionListener() {
                // Recomputes every action's availability from the new lead node. When the
                // selection is cleared the node is null and every predicate returns false, because
                // each one starts with a null check or instanceof tests.
                public void valueChanged(TreeSelectionEvent ev)
                {
                    DefaultMutableTreeNode tn = null;
                    if (ev.getNewLeadSelectionPath() != null) {
                        tn = (DefaultMutableTreeNode)
                            ev.getNewLeadSelectionPath().getLastPathComponent();
                    }
                    editBut.setEnabled(isEditEnabled(tn));
                    copyBut.setEnabled(isCopyEnabled(tn));
                    updateDataview.setEnabled(isUpdateEnabled(tn));
                    addBut.setEnabled(isAddEnabled(tn));
                    removeBut.setEnabled(isRemoveEnabled(tn));
                    nextBut.setEnabled(isNextEnabled(tn));
                    // The View button follows the same rule as Next, because both lead to a report
                    // from the selected source.
                    createRPTBut.setEnabled(isNextEnabled(tn));
                }
            });

        JMenuBar menubar = new JMenuBar();
        JMenu updateMenu = new JMenu("Update");
        menubar.add(updateMenu);
        updateMenu.add(updateCharts = new JMenuItem("Charts"));
        // Charts can be updated unless the process is in report mode; the registry manager mode
        // enables it either way.
        updateCharts.setEnabled(!manager.getInterchangeProcess().isReport() ||
            manager.getInterchangeProcess().isDataRegistryManager());
        updateCharts.addActionListener(this);
        updateMenu.add(updateReports = new JMenuItem("Reports"));
        // Reports mirror the Charts rule: enabled in report mode, or always in registry manager
        // mode.
        updateReports.setEnabled(manager.getInterchangeProcess().isReport() ||
            manager.getInterchangeProcess().isDataRegistryManager());
        updateReports.addActionListener(this);
        updateMenu.addSeparator();
        updateDataview = new JMenuItem("Data View Queries");
        updateDataview.addActionListener(this);
        updateMenu.add(updateDataview);

        JScrollPane scrollPane = new JScrollPane(); // Scroll panel
        tree.setBorder(new EmptyBorder(3,3,3,3));
        // The tree is placed in the viewport so large registries scroll.
        scrollPane.getViewport().add(tree); // add the tree to the scroll panel

        setLayout(new BorderLayout()); // Use BorderLayout
        add("North", menubar);
        add("Center", scrollPane); // add the tree here
        // getButtonPanel must run before the setSelectionRow call below. That call fires the
        // selection listener, which dereferences every button field and updateDataview.
        add("East", getButtonPanel()); // add buttons here
        // Selecting the first row runs the selection listener once, so the buttons start with a
        // consistent enabled state.
        tree.setSelectionRow(0);
        // Writes the tree back at once (local mode only), so IDs assigned while loading and a new
        // registry ID reach the file.
        saveDataSource();
        manager.setPresetDataRegistry(dataSourceLoc);
        // Selecting row 0 overrode the remembered selection, so it is restored again.
        selectLastVisitedPath();
    }

    /**
     * Depth-first removal of the children that appear in invisibleNode, compared by object
     * identity. Each removal is logged as a parent/child pair, and a removed child's subtree is
     * not searched further.
     */
    private void removeInvisibleNode(DefaultMutableTreeNode parent,
                                     Vector invisibleNode)
    {
        for (int i = 0; i < parent.getChildCount(); i++) {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode)
                parent.getChildAt(i);
            if (invisibleNode.contains(child)) {
                parents.add(parent);
                removedChildren.add(child);
                parent.remove(i);
                // Removing child i shifts the later children left, so the index is stepped back to
                // look at the new child i.
                i--;
            } else {
                removeInvisibleNode(child, invisibleNode);
            }
        }
    }

    /**
     * Re-attaches every hidden child to its recorded parent, appended as the last child. Hidden
     * nodes are therefore written at the end of their parent's children.
     */
    private void restoreLostNode()
    {
        for (int i = 0; i < parents.size(); i++) {
            DefaultMutableTreeNode p = (DefaultMutableTreeNode) parents.
                elementAt(i);
            DefaultMutableTreeNode c = (DefaultMutableTreeNode)
                removedChildren.elementAt(i);
            p.add(c);
        }
    }

    /**
     * Undoes restoreLostNode after a save, detaching the same pairs so the view hides them again.
     * The two calls must always be used as a pair.
     */
    private void removeRestoredNode()
    {
        for (int i = 0; i < parents.size(); i++) {
            DefaultMutableTreeNode p = (DefaultMutableTreeNode) parents.
                elementAt(i);
            DefaultMutableTreeNode c = (DefaultMutableTreeNode)
                removedChildren.elementAt(i);
            p.remove(c);
        }
    }

    /**
     * Tells whether a name is already used under parent, comparing user-object strings. Hidden
     * children recorded for that same parent also count, so a name taken by an invisible node is
     * reported as in use.
     */
    public boolean isChildNode(DefaultMutableTreeNode parent, String name)
    {
        int ct = parent.getChildCount();
        for (int i = 0; i < ct; i++) {
            if (name.equals( ( (DefaultMutableTreeNode)parent.getChildAt(i)).
                getUserObject().toString())) {
                return true;
            }
        }

        for (int i = 0; i < parents.size(); i++) {
            DefaultMutableTreeNode p = (DefaultMutableTreeNode) parents.
                elementAt(i);
            if (p == parent) {
                DefaultMutableTreeNode c = (DefaultMutableTreeNode)
                    removedChildren.elementAt(i);
                if (name.equals(c.getUserObject().toString())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Paths are collected before any expansion, because expanding a row inserts new rows and would
     * shift the indices. Only the rows visible at entry are expanded, so each call opens one more
     * level and deeper nodes stay collapsed.
     */
    private void expandAll(JTree tree)
    {
        int rowCt = tree.getRowCount();
        TreePath[] path = new TreePath[rowCt];
        for (int i = 0; i < rowCt; i++) {
            path[i] = tree.getPathForRow(i);
        }
        for (int i = 0; i < rowCt; i++) {
            tree.expandPath(path[i]);
        }
    }

    /**
     * Loads all available data sources for the specified file, which may be
     * imported from an existing data source or a new template.
     */
    private DefaultMutableTreeNode getDataSources(String dataSourceLoc,
            boolean newFile, Vector invisibleNode) throws Exception
    {
        // Reset on every load; the file just read decides afresh.
        readOnly = false;
        DefaultMutableTreeNode root = null;
        ReadXMLTable readXML = new ReadXMLTable();
        // Local mode behind a load balancer with a new file starts from the default template. The
        // file is not read and no IDs are taken from it.
        if (!ServerMessage.useServer && ServerMessage.isLoadBalancer && newFile) {
            root = ReadXMLTable.getDefaultDataSources();
        } else {
            // Falls back to the default template when the file yields no root.
            root = readXML.getDataSources(dataSourceLoc); // read the existing data source xml
            if (root == null) {
                root = ReadXMLTable.getDefaultDataSources();
            }
            if (root instanceof DefaultDataSourceNode) {
                DefaultDataSourceNode node = (DefaultDataSourceNode) root;
                // The last ID must reach the manager before updateRegistry, which draws getNextID
                // for nodes that lack an ID. New IDs then continue after the stored counter.
                if (node.getLastID() != null) {
                    manager.setLastID(node.getLastID());
                }
                // Uses the file's registry ID when present and generates a new one otherwise.
                if (node.getRegistryID() != null) {
                    manager.setRegistryID(node.getRegistryID());
                } else {
                    manager.newRegistryID();
                }
                updateRegistry(node);
            }
        }
        // Assigned only after reading, so a read that throws leaves the previous location in
        // place.
        this.dataSourceLoc = dataSourceLoc;
        // Invisible nodes are removed last, after IDs have been assigned to every node, hidden
        // ones included.
        removeAllInvisibleNode(root, invisibleNode);
        return root;
    }

    private void removeAllInvisibleNode(DefaultMutableTreeNode root,
                                        Vector invisibleNode)
    {
        // Both records are rebuilt only when there is something to hide.
        if (invisibleNode != null && invisibleNode.size() > 0) {
            Vector invisiblePath = new Vector();
            parents = new Vector();
            removedChildren = new Vector();
            for (int i = 0; i < invisibleNode.size(); i++) {
                // Each invisible entry is resolved as a name path from this root; entries that
                // match no node are skipped.
                Object obj = getNode(root, (invisibleNode.elementAt(i)).toString());
                if (obj != null) {
                    invisiblePath.add(obj);
                }
            }
            // Passes the resolved node objects, because removeInvisibleNode compares by identity
            // rather than by name.
            removeInvisibleNode(root, invisiblePath);
        }
    }

    /**
     * Gets a button panel with all available operations to this data source manager.
     */
    private JPanel getButtonPanel()
    {
        // Create a new panel to hold buttons
        JPanel panel = new JPanel();
        // One column with any number of rows and 5-pixel gaps, so the buttons stack vertically.
        panel.setLayout(new GridLayout(0,1,5,5));
        panel.add(editBut = new JButton(LanguageEncoder.getText("EDIT")));
        panel.add(copyBut = new JButton(LanguageEncoder.getText("COPY")));
        panel.add(addBut = new JButton(LanguageEncoder.getText("ADD")));
        panel.add(removeBut = new JButton(LanguageEncoder.getText("REMOVE")));
        // Created even when it is not shown, because the selection listener and actionPerformed
        // use it unconditionally.
        createRPTBut = new JButton(LanguageEncoder.getText("VIEW"));
        if (manager.showCreateReportButton()) {
            panel.add(createRPTBut);
        }
        backBut = new JButton(LanguageEncoder.getText("BACK"));
        // Back is shown only when the Change Data button is not, so the two never appear together.
        if (manager.showBackButton() && !manager.showChangeButton()) {
            panel.add(backBut);
        }
        panel.add(cancelBut = new JButton(LanguageEncoder.getText("CANCEL")));
        // Next, Done and Change Data are always created and added only when the manager's flags
        // ask for them.
        nextBut = new JButton(LanguageEncoder.getText("NEXT"));
        doneBut = new JButton(LanguageEncoder.getText("DONE"));
        changeBut = new JButton(LanguageEncoder.getText("CHANGE DATA"));
        if (manager.showNextButton) {
            panel.add(nextBut);
        }
        if (manager.showDoneButton) {
            panel.add(doneBut);
        }
        if (manager.showChangeButton) {
            panel.add(changeBut);
        }
        // Set up the event listeners for the buttons
        editBut.addActionListener(this);
        // Listeners are attached to every button, shown or not; actionPerformed tells them apart
        // by source identity.
        copyBut.addActionListener(this);
        addBut.addActionListener(this);
        removeBut.addActionListener(this);
        backBut.addActionListener(this);
        changeBut.addActionListener(this);
        cancelBut.addActionListener(this);
        nextBut.addActionListener(this);
        createRPTBut.addActionListener(this);
        doneBut.addActionListener(this);
        return panel;
    }

    /**
     * Updates the tree view of data source with the specified root node.
     */
    private void updateDataSource(DefaultMutableTreeNode root)
    {
        try {
            removeAllInvisibleNode(root, invisibleNode);
            tree.setModel(new DefaultTreeModel(root));
            treeModel = (DefaultTreeModel)tree.getModel();
            // Selecting row 0 first guarantees a selection when the remembered path no longer
            // resolves.
            tree.setSelectionRow(0);
            expandAll(tree);
            selectLastVisitedPath();
        }
        catch (Exception ex) {
            ex.printStackTrace();
            new JMessageDialog(manager, LanguageEncoder.getText("Error"),
                               LanguageEncoder.getText("Cannot update specified data source!"));
        }
    }

    /**
     * Loads all available data sources.
     * @return Whether this action is successful.
     */
    public boolean updateDataSource(String dataSource, boolean newFile)
    {
        // getDataSources runs before setModel, so a failed load throws before the model changes
        // and the old tree stays on screen. The method then shows a dialog and returns false.
        try {
            tree.setModel(new DefaultTreeModel(getDataSources(dataSource,
                    newFile, invisibleNode)));
            treeModel = (DefaultTreeModel)tree.getModel();
            // Saving right after loading writes back the IDs assigned during the load.
            saveDataSource();
            manager.setPresetDataRegistry(dataSource);
            tree.setSelectionRow(0);
            expandAll(tree);
            selectLastVisitedPath();
            return true;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            new JMessageDialog(manager, LanguageEncoder.getText("Error"),
                               LanguageEncoder.getText("Cannot open specified data source!"));
            return false;
        }
    }

    /**
     * Gets current selected node in this data source manager.
     */
    public DefaultMutableTreeNode getSelectedNode()
    {
        // Returns the node of the first selected path, or null when nothing is selected.
        if (tree.isSelectionEmpty()) {
            return null;
        }
        return (DefaultMutableTreeNode) tree.getSelectionPath().getLastPathComponent();
    }

    /**
     * Gets current selected nodes in this data source manager.
     */
    public DefaultMutableTreeNode[] getSelectedNodes()
    {
        // Returns null, not an empty array, when nothing is selected; callers check for both.
        if (tree.isSelectionEmpty()) {
            return null;
        }
        TreePath[] paths = tree.getSelectionPaths();
        DefaultMutableTreeNode[] nodes = new DefaultMutableTreeNode[paths.length];
        for (int i = 0; i < paths.length; i++) {
            nodes[i] = (DefaultMutableTreeNode) paths[i].getLastPathComponent();
        }
        return nodes;
    }

    /**
     * Checks whether add operation is available for the specified node.
     */
    boolean isAddEnabled(DefaultMutableTreeNode node)
    {
        // Add is offered only on container nodes. Every leaf-like type is excluded, and an XML
        // file node qualifies only when it is not in QB format, so rows can then be queried under
        // it. The node must also be a DefaultDataSourceNode whose own add flag is set, the pane
        // must not be read-only, and the manager must allow changes.
        return (node != null && !readOnly &&
                (!(node instanceof XMLFileNode) ||
                 (node instanceof XMLFileNode &&
                  !((XMLFileNode)node).isQBFormat())) &&
                !(node instanceof XMLQueryNode) &&
                !(node instanceof JNDIDataSourceNode) &&
                !(node instanceof TextFileNode) &&
                !(node instanceof ClassFileNode) &&
                !(node instanceof QueryNode) &&
                !(node instanceof BigDataNode) &&
                !(node instanceof DatabaseNode) &&
                !(node instanceof DataViewNode) &&
                !(node instanceof DataViewQueryNode) &&
                !(node instanceof EJBNode) &&
                manager.canModify() &&
                node instanceof DefaultDataSourceNode &&
                ( (DefaultDataSourceNode)node).isAddEnabled());
    }

    /**
     * Checks whether edit operation is available for the specified node.
     */
    boolean isEditEnabled(DefaultMutableTreeNode node)
    {
        // Edit requires one of the listed editable types, permission from the manager, and the
        // node's own edit flag. A null node yields false, since every instanceof test fails.
        return ( (node != null && !readOnly &&
                  (node instanceof XMLFileNode ||
                   node instanceof TextFileNode ||
                   node instanceof ClassFileNode ||
                   node instanceof XMLQueryNode ||
                   node instanceof SOAPDataSourceNode ||
                   node instanceof SOAPViewNode ||
                   node instanceof JNDIDataSourceNode ||
                   node instanceof QueryNode ||
                   node instanceof BigDataNode ||
                   node instanceof DatabaseNode ||
                   node instanceof DataViewNode ||
                   node instanceof DataViewQueryNode ||
                   node instanceof EJBNode ||
                   node instanceof SalesForceDataSourceNode) ||
                  node instanceof SalesForceQueryNode ||
                  node instanceof ExcelFileNode) &&
                 manager.canModify() &&
                 node instanceof DefaultDataSourceNode &&
                 ( (DefaultDataSourceNode)node).isEditEnabled());
    }

    /**
     * Checks whether copy operation is available for the specified node.
     */
    private boolean isCopyEnabled(DefaultMutableTreeNode node)
    {
        // Copy is limited to queries, data views, data view queries and databases; these are the
        // only four types doCopy builds a dialog for.
        return (node != null && !readOnly &&
                (node instanceof QueryNode ||
                 node instanceof DataViewNode ||
                 node instanceof DataViewQueryNode ||
                 node instanceof DatabaseNode) &&
                manager.canModify() &&
                node instanceof DefaultDataSourceNode &&
                ( (DefaultDataSourceNode)node).isCopyEnabled());
    }

    /**
     * Checks whether update operation is available for the specified node.
     */
    private boolean isUpdateEnabled(DefaultMutableTreeNode node)
    {
        // Only data views and their queries can be refreshed through doUpdate.
        return (node != null && !readOnly &&
                (node instanceof DataViewNode ||
                 node instanceof DataViewQueryNode) &&
                manager.canModify() &&
                node instanceof DefaultDataSourceNode &&
                ( (DefaultDataSourceNode)node).isUpdateEnabled());
    }

    /**
     * Checks whether next operation is available for the specified node.
     */
    private boolean isNextEnabled(DefaultMutableTreeNode node)
    {
        // Unlike add and edit, Next does not check readOnly or canModify, so read-only users can
        // still move on to a report. A data view additionally needs edit rights, because Next on a
        // data view adds a child query under it.
        return ( (((node instanceof XMLFileNode && ((XMLFileNode)node).isQBFormat()) ||
                   node instanceof XMLQueryNode ||
                   node instanceof SOAPViewNode ||
                   node instanceof TextFileNode ||
                   node instanceof ClassFileNode ||
                   node instanceof QueryNode ||
                   node instanceof DataViewNode ||
                   node instanceof DataViewQueryNode ||
                   node instanceof EJBNode ||
                   node instanceof SalesForceQueryNode ||
                   node instanceof ExcelFileNode) &&
                  (node instanceof DefaultDataSourceNode &&
                   ( (DefaultDataSourceNode)node).isNextEnabled()) &&
                  (!(node instanceof DataViewNode) || isEditEnabled(node))));
    }

    /**
     * Checks whether remove operation is available for the specified node.
     */
    boolean isRemoveEnabled(DefaultMutableTreeNode node)
    {
        // remove is allowed wherever edit is
        return isEditEnabled(node);
    }

    /**
     * Selects specified node.
     */
    private void selectButton(DefaultMutableTreeNode node)
    {
        // Selects the node, remembers its path by name, then selects again by name. When two
        // siblings share a name, the first one with that name is the one left selected.
        TreePath treePath = new TreePath(node.getPath());
        tree.setSelectionPath(treePath);
        lastVisitedPath = getPathToString(treePath);
        selectLastVisitedPath();
    }

    /**
     * Opens edit window for the specified node.
     *
     */
    void doEdit(DefaultMutableTreeNode node)
    {
        // Set before the checks so that any later closeEditOrAddNode treats the open lock as an
        // edit lock.
        editMode = true;

        if (!isEditEnabled(node)) {
            return;
        }
        // Refusals in server mode have already been explained to the user by requestEditNode, so
        // only a console line is written here.
        if (!requestEditNode(node)) {
            System.out.println("ManagerPane.doEdit()-->fail to obtain the lock");
            return;
        }
        node = nodeInEdit; // requestEditNode might assign a different node

        // Each branch opens a modal dialog on the node, passing the parent it needs, and reloads
        // only that node when the dialog reports a change.
        if (node instanceof SOAPDataSourceNode) {
            SOAPDialog soapDialog = new SOAPDialog(manager,
                (DefaultMutableTreeNode)node.getParent(),
                (SOAPDataSourceNode)node);
            soapDialog.setVisible(true);
            if (soapDialog.isModified()) {
                treeModel.reload(node);
            }
        }
        else if (node instanceof SOAPViewNode) {
            // A SOAP view always sits directly under its SOAP data source, which the cast assumes.
            SOAPViewDialog soapViewDialog = new SOAPViewDialog(manager,
                (SOAPDataSourceNode)node.getParent(),
                (SOAPViewNode)node);
            soapViewDialog.setVisible(true);
            if (soapViewDialog.isModified()) {
                treeModel.reload(node);
            }
        } else if (node instanceof SalesForceDataSourceNode) {
            SalesForceDataSourceDialog sfDialog = new SalesForceDataSourceDialog(manager,
                                                        (DefaultMutableTreeNode)node.getParent(),
                                                        (SalesForceDataSourceNode)node);
            sfDialog.setVisible(true);
            if (sfDialog.isModified()) {
                treeModel.reload(node);
            }
        } else if (node instanceof ExcelFileNode) {
            ExcelDataSourceDialog eDialog = new ExcelDataSourceDialog(manager,
                                             (DefaultMutableTreeNode)node.getParent(),
                                             (ExcelFileNode) node);
            eDialog.setVisible(true);
            if (eDialog.isModified()) {
                treeModel.reload(node);
            }
        } else if (node instanceof SalesForceQueryNode) {
            SalesForceQueryDialog sfDialog = new SalesForceQueryDialog(manager,
                                                        (SalesForceDataSourceNode)node.getParent(),
                                                        (SalesForceQueryNode)node);
            sfDialog.setVisible(true);
            if (sfDialog.isModified()) {
                treeModel.reload(node);
            }
        } else if (node instanceof JNDIDataSourceNode) {
            JNDIDialog jndiDialog = new JNDIDialog(manager,
                (DefaultMutableTreeNode)node.getParent(),
                (JNDIDataSourceNode)node);
            jndiDialog.setVisible(true);
            if (jndiDialog.isModified()) {
                treeModel.reload(node);
            }
        }
        else if (node instanceof BigDataNode) {
            BigDataDialog bdDialog = new BigDataDialog(manager,
                (DefaultMutableTreeNode)node.getParent(),
                (BigDataNode)node);
            bdDialog.setVisible(true);
            if (bdDialog.isModified()) {
                treeModel.reload(node);
            }
        }
        else if (node instanceof DatabaseNode) {
            DBDialog dbDialog = new DBDialog(manager,
                (DefaultMutableTreeNode)node.getParent(),
                (DatabaseNode)node);
            dbDialog.setVisible(true);
            if (dbDialog.isModified()) {
                treeModel.reload(node);
            }
        }
        else if (node instanceof EJBNode) {
            EJBNodeDialog ejbDialog = new EJBNodeDialog(manager,
                (DefaultMutableTreeNode)node.getParent(),
                (EJBNode)node);
            ejbDialog.setVisible(true);
            if (ejbDialog.isModified()) {
                treeModel.reload(node);
            }
        }
        else if (node instanceof TextFileNode ||
                 node instanceof ClassFileNode) {
            FileNodeDialog fDialog = new FileNodeDialog(manager,
                (DefaultMutableTreeNode)node.getParent(),
                node, node instanceof ClassFileNode);
            fDialog.setVisible(true);
            if (fDialog.isModified()) {
                treeModel.reload(node);
            }
        }
        else if (node instanceof XMLFileNode) {
            XMLNodeDialog xDialog = new XMLNodeDialog(manager,
                (DefaultMutableTreeNode)node.getParent(),
                (XMLFileNode)node);
            xDialog.setVisible(true);
            if (xDialog.isModified()) {
                treeModel.reload(node);
                // Editing may change whether the XML file is in QB format, so the View button is
                // re-evaluated for the node the dialog returns.
                if (createRPTBut != null) {
                    createRPTBut.setEnabled(isNextEnabled(xDialog.getNode()));
                }
            }
        }
        else if (node instanceof XMLQueryNode) {
            XMLQueryBuilderDialog xqDialog = new XMLQueryBuilderDialog(manager,
                (DefaultDataSourceNode)node.getParent(),
                (XMLQueryNode)node);
            xqDialog.setVisible(true);
            if (xqDialog.isModified()) {
                treeModel.reload(node);
            }
        }
        else if (node instanceof QueryNode) {
            // A query sits in a folder under its database node, so the dialog receives the
            // grandparent as its connection.
            SQLDialog sDialog = new SQLDialog(manager,
                (DefaultDataSourceNode)node.getParent().getParent(),
                (QueryNode)node);
            sDialog.setVisible(true);
            if (sDialog.isModified()) {
                treeModel.reload(node);
            }
        }
        else if (node instanceof DataViewNode) {
            DataViewNode dNode = (DataViewNode)node;
            // Collects the other data views under the same folder, skipping any whose name equals
            // this one. The dialog receives them as siblings, and the edited view itself is left
            // out by the name comparison.
            Vector siblings = new Vector();
            if (dNode.getParent() != null) {
                for (int i = 0; i < dNode.getParent().getChildCount(); i++) {
                    TreeNode child = dNode.getParent().getChildAt(i);
                    if (child instanceof DataViewNode &&
                        !dNode.getUserObject().toString().equals(
                        ( (DataViewNode)child).getUserObject().toString())) {
                        siblings.addElement(child);
                    }
                }
            }
            DataViewDialog dDialog = null;
            try {
                // The data view's grandparent is its connection node. It is either a JNDI source
                // or a DatabaseNode, and any other type fails the cast and lands in the catch
                // below.
                DefaultDataSourceNode ddsNode = (DefaultDataSourceNode)
                    node.getParent().getParent();
                DatabaseNode dbNode = null;
                JNDIDataSourceNode jndiNode = null;
                boolean isUseJNDIDataSource = false;
                String JNDIName = "";
                String driver = "";
                String url = "";
                String userName = "";
                String password = "";
                Hashtable env = new Hashtable();
                Vector addDb = null;
                boolean autoJoin;
                if (ddsNode instanceof JNDIDataSourceNode) {
                    isUseJNDIDataSource = true;
                    jndiNode = (JNDIDataSourceNode)ddsNode;
                    JNDIName = jndiNode.getJNDIName();
                    env = jndiNode.getEnvProperties();
                    autoJoin = jndiNode.isAutoJoin();
                    addDb = null;
                }
                else {
                    dbNode = (DatabaseNode)ddsNode;
                    driver = dbNode.getDriver();
                    url = dbNode.getURL();
                    // May prompt for credentials. A null result means the prompt was cancelled:
                    // the edit lock is released and the method returns, skipping the shared
                    // cleanup at the end.
                    String[] login = login(node);
                    if (login == null) {
                        if (manager.isVisible()) {
                            closeEditNode();
                        }
                        return;
                    }
                    userName = login[0];
                    password = login[1];
                    autoJoin = dbNode.isAutoJoin();
                    addDb = dbNode.getAdditionalDb();
                }
                // The view definition lives in QueryMain.QUERYDIR as the node's query file name
                // plus ".dvw".
                dDialog = new DataViewDialog(manager,
                    isUseJNDIDataSource,
                    JNDIName, env,
                    driver,
                    url,
                    userName,
                    password,
                    dNode.getUserObject().toString(),
                    QueryMain.QUERYDIR + dNode.getQueryFile() + ".dvw", autoJoin,
                    addDb,
                    false);
                dDialog.setSiblingNodes( (DataViewNode[])siblings.toArray(new
                    DataViewNode[0]));
                dDialog.setVisible(true);
                if (dDialog.isModified()) {
                    // The node is renamed to the dialog's name, the definition is saved under the
                    // same file name, and then the tree is refreshed.
                    dNode.setName(dDialog.getName());
                    dDialog.save(QueryMain.QUERYDIR + dNode.getQueryFile() + ".dvw");
                    treeModel.reload(node);
                }
                // The edit lock is released here rather than at the end of the method, because the
                // final close skips data views.
                if (manager.isVisible()) {
                    closeEditOrAddNode();
                }
                // Child queries are refreshed only after the lock is released, because doUpdate
                // asks for its own edit lock.
                if (dDialog.isModified() && dNode.getChildCount() > 0) {
                    doUpdate(dNode);
                }
            }
            catch (Exception ex) {
                // A null dialog means the failure happened while opening; otherwise it happened
                // while saving.
                if (dDialog == null) {
                    new JMessageDialog(manager, LanguageEncoder.getText("Error"),
                                       LanguageEncoder.getText("Failed to open data view.\n") +
                                       QbUtil.replace(ex.toString(),
                            "Exception: ", "Exception:\n"));
                }
                else {
                    new JMessageDialog(manager, LanguageEncoder.getText("Error"),
                                       LanguageEncoder.getText("Failed to save data view.\n") +
                                       ex.toString());
                }
                // On failure the pending edit or add lock is closed through the manager's pane.
                manager.managerPane.closeEditOrAddNode();
            }
        }
        else if (node instanceof DataViewQueryNode) {
            DataViewQueryNode dNode = (DataViewQueryNode)node;
            try {
                // A data view query sits under a data view, which sits under a folder under the
                // connection, so the connection is three levels up.
                DefaultDataSourceNode ddsNode = (DefaultDataSourceNode)
                    node.getParent().getParent().getParent();
                DatabaseNode dbNode = null;
                JNDIDataSourceNode jndiNode = null;
                boolean isUseJNDIDataSource = false;
                String JNDIName = "";
                String driver = "";
                String url = "";
                String userName = "";
                String password = "";
                Hashtable env = new Hashtable();
                Vector additionalDb = null;
                if (ddsNode instanceof JNDIDataSourceNode) {
                    isUseJNDIDataSource = true;
                    jndiNode = (JNDIDataSourceNode)ddsNode;
                    JNDIName = jndiNode.getJNDIName();
                    env = jndiNode.getEnvProperties();
                    additionalDb = null;
                }
                else {
                    dbNode = (DatabaseNode)ddsNode;
                    driver = dbNode.getDriver();
                    url = dbNode.getURL();
                    String[] login = login(node);
                    if (login == null) {
                        if (manager.isVisible()) {
                            closeEditNode();
                        }
                        return;
                    }
                    userName = login[0];
                    password = login[1];
                    additionalDb = ( (DatabaseNode)ddsNode).getAdditionalDb();
                }
                ConditionDialog cDialog = new ConditionDialog(manager,
                    isUseJNDIDataSource,
                    JNDIName, env,
                    driver,
                    url, userName, password, dNode, false, additionalDb);
                cDialog.setVisible(true);
                if (cDialog.isModified()) {
                    // Locally only this node is reloaded. With a server, the whole tree is rebuilt
                    // from the server root and the node is selected again by name path, since the
                    // node objects belong to the old tree.
                    if (!ServerMessage.useServer) {
                        treeModel.reload(node);
                    }
                    else {
                        updateDataSource(DataRegClient.getRoot());
                    }
                    selectButton(dNode);
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
                new JMessageDialog(manager, LanguageEncoder.getText("Error"),
                                   LanguageEncoder.getText("Failed to open data view query.\n") +
                                   QbUtil.replace(ex.toString(),
                                       "Exception: ", "Exception:\n"));
            }
        }
        // Runs after every branch that did not return early. It relayouts, re-evaluates Add and
        // Next for the edited node, and releases the edit lock unless the node is a data view,
        // whose lock was released inside its branch.
        validate();
        repaint();
        addBut.setEnabled(isAddEnabled(node));
        nextBut.setEnabled(isNextEnabled(node));
        if (manager.isVisible() && !(node instanceof DataViewNode)) {
            closeEditNode();
        }
    }

    /**
     * Lists the children of db that may receive a copied data view, skipping any child that has
     * hidden nodes recorded under it. Example: db with MyDB and Other, where a hidden data view
     * sits under MyDB's folder, gives only Other.
     */
    private DefaultMutableTreeNode[] getAvailDatabases(DefaultMutableTreeNode db)
    {
        int count = db.getChildCount();
        Vector databasesVEC = new Vector();
        for (int i = 0; i < count; i++) {
            DefaultMutableTreeNode tmpNode = (DefaultMutableTreeNode)
                db.getChildAt(i);
            if (!containsHiddenDataViewNode(tmpNode)) {
                databasesVEC.addElement(tmpNode);
            }
        }
        DefaultMutableTreeNode[] databases = new DefaultMutableTreeNode[
            databasesVEC.size()];
        for (int i = 0; i < databases.length; i++) {
            databases[i] = (DefaultMutableTreeNode) databasesVEC.elementAt(i);
        }
        return databases;
    }

    /**
     * A hidden data view's recorded parent is its folder, so the folder's parent is compared with
     * dbnode. For other hidden data-source nodes the recorded parent itself is compared.
     */
    private boolean containsHiddenDataViewNode(DefaultMutableTreeNode dbnode)
    {
        for (int i = 0; i < removedChildren.size(); i++) {
            DefaultMutableTreeNode dvnode = (DefaultMutableTreeNode)removedChildren.elementAt(i);
            if (dvnode instanceof DataViewNode) {
                DefaultMutableTreeNode parent = (DefaultMutableTreeNode)parents.elementAt(i);
                if (parent.getParent() == dbnode) {
                    return true;
                }
            }
            else if (dvnode instanceof DefaultDataSourceNode) {
                DefaultMutableTreeNode parent = (DefaultMutableTreeNode)parents.elementAt(i);
                if (parent == dbnode) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Opens copy node window of specified node.
     *
     */
    private void doCopy(DefaultMutableTreeNode node)
    {
        // A null node also returns early here; isCopyEnabled would reject it as well.
        if (node == null || !isCopyEnabled(node)) {
            return;
        }
        CopyNodeDialog cDialog = null;
        if (node instanceof QueryNode) {
            cDialog = new CopyNodeDialog(manager,
                (DefaultDataSourceNode)node.getParent().getParent(),
                (QueryNode)node);
        }
        else if (node instanceof DataViewNode) {
            // Walks up from the data view through its folder and database to the node holding the
            // databases, whose children are the possible copy targets.
            DefaultMutableTreeNode db = (DefaultMutableTreeNode)
                node.getParent().getParent().getParent();
            DefaultMutableTreeNode[] databases = getAvailDatabases(db);
            cDialog = new CopyNodeDialog(manager,
                (DefaultDataSourceNode)node.getParent().getParent(),
                (DataViewNode)node, databases);
        }
        else if (node instanceof DataViewQueryNode) {
            cDialog = new CopyNodeDialog(manager,
                (DataViewNode)node.getParent(),
                (DataViewQueryNode)node);
        }
        else if (node instanceof DatabaseNode) {
            cDialog = new CopyNodeDialog(manager,
                (DefaultDataSourceNode)node.getParent(),
                (DatabaseNode)node);
        }
        // cDialog is set here, because isCopyEnabled admits only the four types handled above.
        cDialog.setVisible(true);
        if (cDialog.isModified()) {
            // Locally the source node is reloaded; with a server, the whole tree is rebuilt from
            // the server root.
            if (!ServerMessage.useServer) {
                treeModel.reload(node);
            }
            else {
                updateDataSource(DataRegClient.getRoot());
            }
            // Selects and remembers the copy the dialog produced.
            selectButton(cDialog.getNode());
        }
    }

    /**
     * Opens add node window for the specified node.
     *
     */
    void doAdd(DefaultMutableTreeNode node)
    {
        // Cleared so that a later closeEditOrAddNode releases an add lock rather than an edit
        // lock.
        editMode = false;

        if (!isAddEnabled(node)) {
            return;
        }
        if (!requestAddNode(node)) {
            return;
        }

        node = nodeInEdit; // requestAddNode() may replace the node with one from a newly loaded tree

        // Container folders are told apart by their user-object name. SOAP and XML nodes are
        // matched by type instead, and the name checks run first: a node named "XMLFiles" takes
        // the file branch, not the XML query branch.
        if (node.getUserObject().equals("BigDatas")) {
            BigDataDialog bdDialog = new BigDataDialog(
                manager, node, null);
            bdDialog.setVisible(true);
            if (bdDialog.isModified()) {
                treeModel.reload(node);
                selectButton(bdDialog.getNode());
            }
        }
        else if (node.getUserObject().equals("Databases")) {
            DBDialog dbDialog = new DBDialog(
                manager, node, null);
            dbDialog.setVisible(true);
            if (dbDialog.isModified()) {
                treeModel.reload(node);
                selectButton(dbDialog.getNode());
            }
        }
        else if (node.getUserObject().equals("JNDIDataSources")) {
            JNDIDialog dialog = new JNDIDialog(
                manager, node, null);
            dialog.setVisible(true);
            if (dialog.isModified()) {
                treeModel.reload(node);
                selectButton(dialog.getNode());
            }
        }
        else if (node.getUserObject().equals("EJBs")) {
            EJBNodeDialog ejbDialog = new EJBNodeDialog(
                manager, node, null);
            ejbDialog.setVisible(true);
            if (ejbDialog.isModified()) {
                treeModel.reload(node);
                selectButton(ejbDialog.getNode());
                // The ID is assigned after the dialog has created the node, and is drawn from the
                // manager's counter that saveDataSource later stores.
                ejbDialog.getNode().setID(manager.getNextID());
            }
        }
        else if (node.getUserObject().equals("SOAPServices")) {
            SOAPDialog dialog = new SOAPDialog(
                manager, node, null);
            dialog.setVisible(true);
            if (dialog.isModified()) {
                treeModel.reload(node);
                selectButton(dialog.getNode());
                dialog.getNode().setID(manager.getNextID());
            }
        }
        else if (node.getUserObject().equals("Queries")) {
            SQLDialog sDialog = new SQLDialog(
                manager, (DefaultDataSourceNode)node.getParent(), null);
            sDialog.setVisible(true);
            if (sDialog.isModified()) {
                treeModel.reload(node);
                selectButton(sDialog.getNode());
                sDialog.getNode().setID(manager.getNextID());
            }
        }
        else if (node.getUserObject().equals("Data Views")) {
            // The data views folder hangs directly under its connection node.
            DefaultDataSourceNode ddsNode = (DefaultDataSourceNode) node.
                getParent();
            boolean isUseJNDIDataSource = false;
            String JNDIName = "";
            String driver = "";
            String url = "";
            String userName = "";
            String password = "";
            Hashtable env = new Hashtable();
            Vector additionalDb = null;
            boolean autoJoin;
            int tableNameFormat;
            if (ddsNode instanceof JNDIDataSourceNode) {
                isUseJNDIDataSource = true;
                JNDIName = ( (JNDIDataSourceNode)ddsNode).getJNDIName();
                env = ( (JNDIDataSourceNode)ddsNode).getEnvProperties();
                autoJoin = ( (JNDIDataSourceNode)ddsNode).isAutoJoin();
                tableNameFormat = ( (JNDIDataSourceNode)ddsNode).
                    getTableNameFormat();
            }
            else {
                driver = ( (DatabaseNode)ddsNode).getDriver();
                url = ( (DatabaseNode)ddsNode).getURL();
                autoJoin = ( (DatabaseNode)ddsNode).isAutoJoin();
                tableNameFormat = ( (DatabaseNode)ddsNode).getTableNameFormat();
                // The folder's parent is the DatabaseNode, so login finds the connection one level
                // up and may prompt. A cancelled prompt closes the add lock and returns.
                String[] login = login(node);
                if (login == null) {
                    if (manager.isVisible()) {
                        closeAddNode();
                    }
                    return;
                }
                userName = login[0];
                password = login[1];
                additionalDb = ( (DatabaseNode)ddsNode).getAdditionalDb();
            }
            // Builds a prefix from the registry file's base name and the connection name. Example:
            // "C:\reg\data.xml" with connection MyDB becomes "data", then "data_MyDB_". The
            // location must contain ".xml" in any case; otherwise indexOf returns -1 and substring
            // throws.
            String newFileName = "";
            String fileprefix = dataSourceLoc;
            fileprefix = fileprefix.substring(fileprefix.lastIndexOf('/') + 1);
            fileprefix = fileprefix.substring(fileprefix.lastIndexOf('\\') + 1);
            fileprefix = fileprefix.substring(0,
                fileprefix.toUpperCase().indexOf(".XML"));
            fileprefix = fileprefix + "_" + ddsNode.getUserObject() + "_";
            // Existing data views under this folder are handed to the dialog as siblings.
            Vector siblings = new Vector();
            for (int i = 0; i < node.getChildCount(); i++) {
                TreeNode child = node.getChildAt(i);
                if (child instanceof DataViewNode) {
                    siblings.addElement(child);
                }
            }
            DataViewDialog dDialog = null;
            try {
                dDialog = new DataViewDialog(manager, isUseJNDIDataSource,
                                             JNDIName, env, driver,
                                             url, userName, password, autoJoin,
                                             tableNameFormat, additionalDb,
                                             (DataViewNode[]) siblings.toArray(new
                    DataViewNode[0]));
                // A connection with no tables ends the add quietly, releasing the lock without
                // showing the dialog.
                if (dDialog.getTables().length == 0) {
                    if (manager.isVisible()) {
                        closeAddNode();
                    }
                    return;
                }
                dDialog.setVisible(true);
                if (dDialog.isModified()) {
                    String name = dDialog.getName();

                    // The file name is the prefix plus the view name, made valid by QbUtil. A
                    // leading underscore, which appears when the base name is empty, gets an "a"
                    // in front.
                    newFileName = fileprefix + name;
                    newFileName = QbUtil.getValidFilename(newFileName);
                    if (newFileName.startsWith("_")) {
                        newFileName = "a" + newFileName;
                    }
                    String tmp = newFileName;
                    int ct = 0;
                    // Appends _0, _1 and so on until no .dvw file of that name exists; for example
                    // name, name_0, name_1. An error while checking stops the search and keeps the
                    // current candidate.
                    try {
                        while (new FileInfo(QueryMain.QUERYDIR + newFileName +
                                            ".dvw").exists()) {
                            newFileName = tmp + "_" + (ct++);
                        }
                    }
                    catch (Exception e) {
                    }
                    // The node is created and linked to its file only after the dialog was
                    // confirmed, then saved and appended to the folder. No ID is assigned in this
                    // branch.
                    DataViewNode dataNode = new DataViewNode(name);
                    dataNode.setQueryFile(newFileName);
                    dDialog.save(QueryMain.QUERYDIR + newFileName + ".dvw");
                    node.add(dataNode);
                    treeModel.reload(node);
                }
            }
            catch (Exception ex) {
                // As in doEdit, a null dialog separates open failures from save failures.
                if (dDialog == null) {
                    new JMessageDialog(manager, LanguageEncoder.getText("Error"),
                                       LanguageEncoder.getText("Failed to open data view.\n") +
                                       QbUtil.replace(ex.toString(),
                            "Exception: ", "Exception:\n"));
                }
                else {
                    new JMessageDialog(manager, LanguageEncoder.getText("Error"),
                                       LanguageEncoder.getText("Failed to save data view.\n") +
                                       ex.toString());
                }
            }
        }
        else if (node.getUserObject().equals("XMLFiles")) {
            try {
                XMLNodeDialog xDialog = new XMLNodeDialog(manager, node, null);
                xDialog.setVisible(true);
                if (xDialog.isModified()) {
                    treeModel.reload(node);
                    selectButton(xDialog.getNode());
                    if (createRPTBut != null) {
                        createRPTBut.setEnabled(isNextEnabled(xDialog.getNode()));
                    }
                    xDialog.getNode().setID(manager.getNextID());
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
                new JMessageDialog(manager, LanguageEncoder.getText("Error"),
                                   LanguageEncoder.getText("Failed to parse XML file.\n") +
                                   ex.toString());
            }
        }
        else if (node instanceof SOAPDataSourceNode) {
            // Adding under a SOAP data source creates a SOAP view beneath it.
            try {
                SOAPViewDialog soapViewDialog = new SOAPViewDialog(manager,
                    (SOAPDataSourceNode) node,
                    null);
                soapViewDialog.setVisible(true);
                if (soapViewDialog.isModified()) {
                    treeModel.reload(node);
                    selectButton(soapViewDialog.getNode());
                    soapViewDialog.getNode().setID(manager.getNextID());
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                new JMessageDialog(manager, LanguageEncoder.getText("Error"),
                                   LanguageEncoder.getText("Failed to parse XML file.\n") +
                                   e.toString());
            }
        }
        else if (node instanceof SOAPViewNode) {
            // Adding under a SOAP view opens the XML query builder for a query on it.
            try {
                XMLQueryBuilderDialog xqDialog = new XMLQueryBuilderDialog(
                    manager,
                    (SOAPViewNode) node,
                    null);
                xqDialog.setVisible(true);
                if (xqDialog.isModified()) {
                    treeModel.reload(node);
                    selectButton(xqDialog.getNode());
                    xqDialog.getNode().setID(manager.getNextID());
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
                new JMessageDialog(manager, LanguageEncoder.getText("Error"),
                                   LanguageEncoder.getText("Failed to parse XML file.\n") +
                                   ex.toString());
            }
        } else if (node.getUserObject().equals("SalesForceConnections")) {
            SalesForceDataSourceDialog salesForceDialog = new SalesForceDataSourceDialog(
                    manager, node, null);
            salesForceDialog.setVisible(true);
            if (salesForceDialog.isModified()) {
                treeModel.reload(node);
                selectButton(salesForceDialog.getNode());
                salesForceDialog.getNode().setID(manager.getNextID());
            }
        }else if (node instanceof SalesForceDataSourceNode) {
            SalesForceQueryDialog sfDialog = new SalesForceQueryDialog(manager,
                (SalesForceDataSourceNode)node, null);
            sfDialog.setVisible(true);
            if (sfDialog.isModified()) {
                treeModel.reload(node);
                selectButton(sfDialog.getNode());
                sfDialog.getNode().setID(manager.getNextID());
            }
        } else if (node.getUserObject().equals("ExcelFiles")) {
            ExcelDataSourceDialog excelDialog = new ExcelDataSourceDialog(manager, node, null);
            excelDialog.setVisible(true);
            if (excelDialog.isModified()) {
                treeModel.reload(node);
                selectButton(excelDialog.getNode());
                excelDialog.getNode().setID(manager.getNextID());
            }
        } else if (node instanceof XMLFileNode) {
            try {
                XMLQueryBuilderDialog xqDialog = new XMLQueryBuilderDialog(
                    manager,
                    (XMLFileNode) node,
                    null);
                xqDialog.setVisible(true);
                if (xqDialog.isModified()) {
                    treeModel.reload(node);
                    selectButton(xqDialog.getNode());
                    xqDialog.getNode().setID(manager.getNextID());
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
                new JMessageDialog(manager, LanguageEncoder.getText("Error"),
                                   LanguageEncoder.getText("Failed to parse XML file.\n") +
                                   ex.toString());
            }
        }
        else {
            // Every remaining folder gets a file dialog, which runs in class-file mode when the
            // folder is named "ClassFiles".
            FileNodeDialog fDialog = new FileNodeDialog(manager,
                node, null,
                node.getUserObject().equals("ClassFiles"));
            fDialog.setVisible(true);
            if (fDialog.isModified()) {
                treeModel.reload(node);
                selectButton(fDialog.getNode());
                ( (DefaultDataSourceNode)fDialog.getNode()).setID(manager.getNextID());
            }
        }
        // The add lock is released after every branch, whether or not anything was added.
        if (manager.isVisible()) {
            closeAddNode();
        }
    }

    /**
     * Opens remove window for the specified set of nodes.
     *
     */
    private void doRemove()
    {
        // Multiple selection is supported; one confirmation covers every node.
        DefaultMutableTreeNode[] nodes = getSelectedNodes();
        if (nodes == null || nodes.length <= 0) {
            return;
        }
        String msg = null;
        if (nodes.length > 1) {
            msg = "Are you sure you would like to delete these nodes?";
        }
        else {
            msg = "Are you sure you would like to delete this node?";
        }
        int n = JOptionPane.showConfirmDialog( manager,
                                              msg,
                                              "Confirmation",
                                              JOptionPane.YES_NO_OPTION);
        if (n != JOptionPane.YES_OPTION) {
            return;
        }
        // remove all selected nodes except the first 1 without refreshing the tree structure
        for (int i = 1; i < nodes.length; i++) {
            doRemove(nodes[i], false);
        }
        // remove the first node and refresh the tree structure
        doRemove(nodes[0], true);
    }

    /**
     * Remove the binding between the specified node and its parent in the data source manager.
     * @param node The node of interest.
     *
     */
    void doRemove(DefaultMutableTreeNode node)
    {
        doRemove(node, true);
    }

    /**
     * Remove the binding between the specified node and its parent in the data source manager.
     * @param node The node of interest.
     * @param refreshTree Whether refresh tree structure after node is removed
     *
     */

    private void doRemove(DefaultMutableTreeNode node, boolean refreshTree)
    {
        // Errors are not ignored through this path, so a refused lock stops the removal with a
        // message.
        doRemove(node, refreshTree, false);
    }

    /**
     * Remove the binding between the specified node and its parent in the data source manager.
     * @param node The node of interest.
     * @param refreshTree Whether refresh tree structure after node is removed
     * @param ignoreError Indicate if ignore errors like the node is currently unavailable
     *
     */
    protected void doRemove(DefaultMutableTreeNode node, boolean refreshTree, boolean ignoreError)
    {
        if (!isRemoveEnabled(node)) {
            return;
        }
        // With ignoreError true the node is removed locally even when the server refused the
        // removal.
        if (!requestRemoveNode(node) && !ignoreError) {
            new JMessageDialog(manager, LanguageEncoder.getText("Error"),
                               LanguageEncoder.getText("The node is currently unavailable (another user is currently modifying it or its sub node, or has removed it)"));
            return;
        }
        // Each removed node's backing files are deleted before it is detached: .qry for queries,
        // and .dvw for data views under QueryMain.QUERYDIR.
        if (node instanceof QueryNode) {
            String qsFileName = QueryMain.QUERYDIR + ((QueryNode)node).getQueryFile() + ".qry";
            new DeleteFile(qsFileName).delete();
        }
        else if (node instanceof DataViewNode) {
            new DeleteFile(QueryMain.QUERYDIR + ( (DataViewNode)node).
                           getQueryFile() + ".dvw").delete();
        }
        else if (node instanceof DataViewQueryNode) {
            new DeleteFile(QueryMain.QUERYDIR + ( (DataViewQueryNode)node).
                           getDataViewFile() + ".dvw").delete();
            // A data view query deletes two files, one named from its data view file under
            // QUERYDIR and one from its own query file name with ".dvw" appended.
            new DeleteFile( ( (DataViewQueryNode)node).getQueryFile() + ".dvw").
                delete();
        }
        else if (node instanceof XMLFileNode) {
            String dtdTreeFileName = ( (XMLFileNode)node).getDTDTreeFileName();
            if (dtdTreeFileName != null &&
                !dtdTreeFileName.equals("")) {
                new DeleteFile( ( (XMLFileNode)node).getDTDTreeFileName()).
                    delete();
            }
        }
        else if (node instanceof SOAPViewNode) {
            String schemaTreeFileName = ( (SOAPViewNode)node).
                getSchemaTreeFileName();
            if (schemaTreeFileName != null &&
                !schemaTreeFileName.equals("")) {
                new DeleteFile(schemaTreeFileName).delete();
            }
        }
        // The node is assumed to have a parent; removing the hidden root is not expected.
        DefaultMutableTreeNode parent = (DefaultMutableTreeNode)
            node.getParent();
        parent.remove(node);
        // Without a refresh the model is not told about the removal; the caller must reload later,
        // as the multi-node doRemove does.
        if (refreshTree) {
            treeModel.reload(parent);
            selectButton(parent);
        }
    }

    /**
     * Finds the nearest DatabaseNode up to three levels above node, and only if none is found, the
     * nearest JNDI source. The connection settings go into the manager, where buildConditions and
     * openDataViewQuery read them. It returns {user, password}, {"", ""} when no login is needed
     * or the source is JNDI, and null only when the login dialog is cancelled.
     */
    private String[] login(DefaultMutableTreeNode node)
    {
        String[] defaultLogin = {"", ""};
        // A node without a parent has no connection above it; the empty login is returned.
        if (!(node.getParent() instanceof DefaultMutableTreeNode)) {
            return defaultLogin;
        }
        DatabaseNode parent = null;
        JNDIDataSourceNode jndiParent = null;
        DefaultMutableTreeNode directParent = (DefaultMutableTreeNode)
            node.getParent();
        if (directParent instanceof DatabaseNode) {
            parent = (DatabaseNode)directParent;
        }
        else if (directParent.getParent() instanceof DatabaseNode) {
            parent = (DatabaseNode)directParent.getParent();
        }
        else if (directParent.getParent() instanceof DefaultMutableTreeNode &&
                 ( (DefaultMutableTreeNode)directParent.getParent()).getParent() instanceof
                 DatabaseNode) {
            parent = (DatabaseNode) ( (DefaultMutableTreeNode)directParent.
                                      getParent()).getParent();
        }
        else if (directParent instanceof JNDIDataSourceNode) {
            jndiParent = (JNDIDataSourceNode)directParent;
        }
        else if (directParent.getParent() instanceof JNDIDataSourceNode) {
            jndiParent = (JNDIDataSourceNode)directParent.getParent();
        }
        else if (directParent.getParent() instanceof DefaultMutableTreeNode &&
                 ( (DefaultMutableTreeNode)directParent.getParent()).getParent() instanceof
                 JNDIDataSourceNode) {
            jndiParent = (JNDIDataSourceNode) ( (DefaultMutableTreeNode)
                                               directParent.getParent()).
                getParent();
        }
        else {
            // no database or JNDI data source above this node
            return defaultLogin;
        }
        if (parent != null) {
            manager.setURL(parent.getURL());
            manager.setDriver(parent.getDriver());
            if (parent.isLoginRequired()) {
                // A saved password is used silently; otherwise the user is asked.
                if (parent.isPasswordSaved()) {
                    manager.setUserName(parent.getUserName());
                    manager.setPassword(parent.getPassword());
                    defaultLogin[0] = parent.getUserName();
                    defaultLogin[1] = parent.getPassword();
                }
                else {
                    LoginDialog loginDialog = new LoginDialog(manager);
                    loginDialog.setVisible(true);
                    // Cancelling the dialog is the only way this method returns null, and callers
                    // treat null as "abort".
                    if (!loginDialog.isModified()) {
                        return null;
                    }
                    manager.setUserName(loginDialog.getUserName());
                    manager.setPassword(loginDialog.getPassword());
                    defaultLogin[0] = loginDialog.getUserName();
                    defaultLogin[1] = loginDialog.getPassword();
                }
            }
            else {
                // Connections without login clear any credentials left in the manager, and the
                // empty pair is returned.
                manager.setUserName("");
                manager.setPassword("");
            }
            manager.setUseJNDIDataSource(false);
            manager.setAdditionalDb(parent.getAdditionalDb());
        }
        else if (jndiParent != null) {
            manager.setUseJNDIDataSource(true);
            manager.setJNDIName(jndiParent.getJNDIName());
            manager.setEnvProperties(jndiParent.getEnvProperties());
        }
        return defaultLogin;
    }

    /**
     * Opens conditions window for the specified node.
     *
     */
    private DataViewQueryNode buildConditions(DataViewNode node)
    {
        // Reads the connection from the manager, so login must have run for this node first. The
        // wait title is shown only while the data view loads and is restored before the condition
        // dialog appears.
        String oldTitle = manager.getTitle();
        try {
            manager.setTitle(LanguageEncoder.getText("Please wait..."));
            DataViewDialog dvDialog = new DataViewDialog(manager,
                manager.isUseJNDIDataSource(),
                manager.getLookupName(), manager.getEnvProperties(),
                manager.getDriver(),
                manager.getURL(),
                manager.getUserName(),
                manager.getPassword(),
                node.getUserObject().toString(),
                QueryMain.QUERYDIR + node.getQueryFile() +
                ".dvw", true, manager.getAdditionalDb(), false);
            manager.setTitle(oldTitle);
            ConditionDialog cDialog = new ConditionDialog(manager, dvDialog, node);
            cDialog.setVisible(true);
            // A cancelled condition dialog returns null, which callers treat as "nothing added".
            if (!cDialog.isModified()) {
                return null;
            }
            DataViewQueryNode qnode = cDialog.getDataViewQueryNode();
            if (qnode != null) {
                // Marks the new query as just created. openDataViewQuery acts only on nodes with
                // this flag.
                qnode.setJustCreated(true);
                qnode.setInSet(cDialog.getInSet());
                qnode.setSQL(cDialog.getQuery());
            }
            return qnode;
        }
        catch (Exception ex) {
            // An exception whose message is "CANCELED" is treated as a user cancel and not
            // reported.
            if (!"CANCELED".equals(ex.getMessage())) {
                new JMessageDialog(manager, LanguageEncoder.getText("Error"),
                                   LanguageEncoder.getText("Failed to build conditions.\n") +
                                   QbUtil.replace(ex.toString(),
                                       "Exception: ", "Exception:\n"));
            }
            manager.setTitle(oldTitle);
        }
        return null;
    }

    /**
     * Performs operations according to its source in the data source manager.
     *
     */
    public void actionPerformed(ActionEvent e)
    {
        // The report and chart updates run over the whole root, with the process mode set first;
        // execution then continues to the common save below.
        if (e.getSource() == updateReports) {
            manager.getInterchangeProcess().setIsReport(true);
            manager.getInterchangeProcess().updateReports(
                (DefaultDataSourceNode)tree.getModel().getRoot());
        }
        else if (e.getSource() == updateCharts) {
            manager.getInterchangeProcess().setIsReport(false);
            manager.getInterchangeProcess().updateReports(
                (DefaultDataSourceNode)tree.getModel().getRoot());
        }
        // The selected node may be null. Only the four tree actions need it; the later branches
        // check it themselves or tolerate null.
        DefaultMutableTreeNode node = getSelectedNode();
        if (node != null) {
            if (e.getSource() == editBut) {
                doEdit(node);
            }
            else if (e.getSource() == copyBut) {
                doCopy(node);
            }
            else if (e.getSource() == addBut) {
                doAdd(node);
            }
            else if (e.getSource() == removeBut) {
                doRemove();
            }
        }
        // The registry is saved after every action, cancel and done included. A save error is
        // reported, but the action still proceeds.
        try {
            saveDataSource();
        }
        catch (Exception ex) {
            ex.printStackTrace();
            new JMessageDialog(manager, LanguageEncoder.getText("Error"),
                               LanguageEncoder.getText("Failed to save data source!"));
        }
        manager.setPresetDataRegistry(dataSourceLoc);
        IDataInterchange ic = manager.getInterchangeProcess();
        // The manager may load a different registry. When that succeeds and the location changed,
        // the lock on the old file is released.
        if (e.getSource() == backBut) {
            String oldDataSourceLoc = dataSourceLoc;
            boolean updateSuccessful = manager.updateDataSource();
            if (updateSuccessful && !oldDataSourceLoc.equals(dataSourceLoc)) {
                try {
                    IOUtil.releaseFileLock(oldDataSourceLoc);
                }
                catch (Exception ex) {
                }
            }
        }
        else if (e.getSource() == createRPTBut) {
            // View runs the same checks as Next: the node must allow Next, and any needed login
            // must not be cancelled.
            if (!isNextEnabled(node)) {
                new JMessageDialog(manager, LanguageEncoder.getText("Error"),
                                   LanguageEncoder.getText("Please select a data source!"));
                return;
            }

            if (login(node) == null) {
                return;
            }
            // For a data view a new condition query is built under it while an add lock is held,
            // and that query becomes the node passed on. A cancel rolls the add back.
            if (node instanceof DataViewNode) {
                if (!requestAddNode(node)) {
                    return;
                }
                node = nodeInEdit;
                DataViewQueryNode qnode = buildConditions( (DataViewNode)node);
                if (qnode == null) {
                    closeAddNode(true, null); // should not add because canceled
                    manager.toFront();
                    return;
                }
                // Commits the new query as the added child before handing it to the manager.
                closeAddNode(qnode);
                node = qnode;
            }
            manager.setSelectedNode(node);
            try {
                // The registry file lock is released before leaving the manager for report or
                // chart creation.
                IOUtil.releaseFileLock(dataSourceLoc);
            }
            catch (Exception ex) {
            }

            // Only an organizer-style interchange process can create reports here. A
            // dashboard-only licence makes a chart instead of a report.
            if (ic instanceof IDataInterchangeORG) {
                IDataInterchangeORG icORG = (IDataInterchangeORG)ic;
                if (LCKey.isDashboardOnly()) {
                    icORG.createChart();
                }
                else {
                    icORG.createReport();
                }
            }
        }
        else if (e.getSource() == cancelBut) {
            // Cancel and Done act alike: both release the file lock and cancel the process.
            try {
                IOUtil.releaseFileLock(dataSourceLoc);
            }
            catch (Exception ex) {
            }
            if (ic != null) {
                ic.cancel();
            }
            else {
                System.out.println("ManagerPane : CANCEL");
            }
        }
        else if (e.getSource() == doneBut) {
            try {
                IOUtil.releaseFileLock(dataSourceLoc);
            }
            catch (Exception ex) {
            }
            if (ic != null) {
                ic.cancel();
            }
            else {
                System.out.println("ManagerPane : DONE");
            }
        }
        else if (e.getSource() == nextBut) {
            if (!isNextEnabled(node)) {
                new JMessageDialog(manager, LanguageEncoder.getText("Error"),
                                   LanguageEncoder.getText("Please select a data source!"));
                return;
            }

            if (login(node) == null) {
                return;
            }
            if (node instanceof DataViewNode) {
                // Same as the view button, but a refused lock is reported.
                if (!requestAddNode(node)) {
                    new JMessageDialog(manager, LanguageEncoder.getText("Error"),
                                       LanguageEncoder.getText("The parent node is currently unavailable (another user is currently modifying it or has removed it)"));
                    return;
                }
                node = nodeInEdit;
                DataViewQueryNode qnode = buildConditions( (DataViewNode)node);
                if (qnode == null) {
                    closeAddNode(true, null); // should not add because canceled
                    manager.toFront();
                    return;
                }

                closeAddNode(qnode);
                node = qnode;
            }
            manager.setSelectedNode(node);
            try {
                IOUtil.releaseFileLock(dataSourceLoc);
            }
            catch (Exception ex) {
            }
            if (ic != null) {
                // Passes the selected node on to the next step of the interchange process.
                ic.next(false, false, null, null);
            }
            else {
                System.out.println("ManagerPane : NEXT");
            }

        }
        else if (e.getSource() == changeBut) {
            // The lock is released, this dialog is closed, and the user is asked to pick another
            // registry.
            try {
                IOUtil.releaseFileLock(dataSourceLoc);
            }
            catch (Exception ex) {
            }
            if (ic != null) {
                manager.setVisible(false);
                manager.dispose();
                manager.changeDataRegistry.getSelectedFile(manager, true);
            }
            else {
                System.out.println("ManagerPane : CHANGE DATA");
            }
        }
        else if (e.getSource() == updateBut || e.getSource() == updateDataview) {
            // doUpdate returns at once for a null node or any other node type, and its failures
            // are reported here.
            try {
                doUpdate(node);
            }
            catch (Exception ex) {
                new JMessageDialog(manager, LanguageEncoder.getText("Error"),
                                   LanguageEncoder.getText(
                    "Failed to update dataview.\n") + ex.toString());
            }
        }
    }

    /**
     * Refreshes a data view or one of its queries against the database on a background thread. It
     * takes an edit lock, finds the connection node (two levels up for a view, three for a query),
     * gets credentials through login, and starts UpdateDataView so the Swing thread is not
     * blocked.
     */
    private void doUpdate(DefaultMutableTreeNode node) throws Exception
    {
        if (!(node instanceof DataViewNode) && !(node instanceof DataViewQueryNode)) {
            return;
        }
        // Refusals are reported to the user here, unlike in doEdit.
        if (!requestEditNode(node)) {
            new JMessageDialog(manager, LanguageEncoder.getText("Error"),
                    LanguageEncoder.getText("The node is currently unavailable (another user is currently modifying it or its sub node, or has removed it)"));
            return;
        }
        node = nodeInEdit;
        DefaultDataSourceNode ddsNode = null;
        if (node instanceof DataViewNode) {
            if (node.getParent().getParent() instanceof JNDIDataSourceNode) {
                ddsNode = (JNDIDataSourceNode)node.getParent().getParent();
            }
            else {
                ddsNode = (DatabaseNode)node.getParent().getParent();
            }
        }
        else {
            if (node.getParent().getParent().getParent() instanceof
                JNDIDataSourceNode) {
                ddsNode = (JNDIDataSourceNode)node.getParent().getParent().
                    getParent();
            }
            else {
                ddsNode = (DatabaseNode)node.getParent().getParent().getParent();
            }
        }

        boolean isUseJNDIDataSource = false;
        String JNDIName = "";
        String driver = "";
        String url = "";
        Hashtable env = new Hashtable();
        String userName = "";
        String password = "";
        if (ddsNode instanceof DatabaseNode) {
            driver = ( (DatabaseNode)ddsNode).getDriver();
            url = ( (DatabaseNode)ddsNode).getURL();
        }
        else if (ddsNode instanceof JNDIDataSourceNode) {
            isUseJNDIDataSource = true;
            JNDIName = ( (JNDIDataSourceNode)ddsNode).getJNDIName();
            env = ( (JNDIDataSourceNode)ddsNode).getEnvProperties();
        }
        // login is called on the view or query itself; it searches up to three levels above for
        // the connection, which covers both node depths.
        String[] login = login(node);
        if (login == null) {
            if (manager.isVisible()) {
                closeEditNode();
            }
            return;
        }
        userName = login[0];
        password = login[1];

        UpdateDataView update = new UpdateDataView(manager);
        if (node instanceof DataViewNode) {
            update.update(isUseJNDIDataSource, JNDIName, env,
                          driver, url, userName, password, (DataViewNode)node);
        }
        else {
            update.update(isUseJNDIDataSource, JNDIName, env,
                          driver, url, userName, password,
                          (DataViewQueryNode)node);
        }

        // The update runs on its own thread, so this method returns before the refresh is
        // finished.
        Thread uThread = new Thread(update);
        uThread.start();
    }

    /**
     * Update tree to show in the GUI of data manager.
     */
    public void updateTree()
    {
        // Reloads the whole model after outside code has changed nodes in place.
        treeModel.reload();
    }

    /**
     * Saves the data source setting into current data.xml file.
     */
    public void saveDataSource() throws Exception
    {
        // With a server the registry is kept remotely, so nothing is written to a file.
        if (ServerMessage.useServer) {
            return;
        }
        if (!manager.canModify() || readOnly) {
            return;
        }
        // Hidden nodes are re-attached for the write, so the file keeps them, and are detached
        // again afterwards. The root also carries the manager's ID counter and registry ID into
        // the file.
        restoreLostNode();
        ( (DefaultDataSourceNode)tree.getModel().getRoot()).setLastID(manager.
            getLastID());
        ( (DefaultDataSourceNode)tree.getModel().getRoot()).setRegistryID(
            manager.getRegistryID());
        WriteXMLDataSources.writeDataSources(dataSourceLoc, tree.getModel().
                                             getRoot());
        removeRestoredNode();
    }

    /**
     * Opens the specified file.
     *
     */
    void openDataViewQuery(DefaultMutableTreeNode node)
    {
        // Only a query just created by buildConditions is reopened. Any other node, or a query
        // whose flag was cleared, returns at once.
        if (node == null) {
            return;
        }
        if ( (node instanceof DataViewQueryNode)) {
            DataViewQueryNode qnode = (DataViewQueryNode)node;
            if (!qnode.isJustCreated()) {
                return;
            }
            try {
                // The connection comes from the manager, as set by the most recent login call.
                ConditionDialog cDialog = new ConditionDialog(manager,
                    manager.isUseJNDIDataSource(),
                    manager.getLookupName(),
                    manager.getEnvProperties(),
                    manager.getDriver(),
                    manager.getURL(),
                    manager.getUserName(),
                    manager.getPassword(),
                    qnode, false,
                    manager.getAdditionalDb());
                cDialog.setVisible(true);
                if (cDialog.isModified()) {
                    manager.setSelectedNode(node);
                    try {
                        // The file lock is released before the process moves on, as in the Next
                        // branch of actionPerformed.
                        IOUtil.releaseFileLock(dataSourceLoc);
                    }
                    catch (Exception ex) {
                    }
                    IDataInterchange ic = manager.getInterchangeProcess();
                    if (ic != null) {
                        ic.next(false, false, null, null);
                    }
                    else {
                        System.out.println("ManagerPane : NEXT");
                    }
                }
                else {
                    // Clearing the flag after a cancel makes later calls on this node do nothing.
                    qnode.setJustCreated(false);
                }
            }
            catch (Exception ex) {
                new JMessageDialog(manager, LanguageEncoder.getText("Error"),
                                   LanguageEncoder.getText("Failed to build conditions.\n") +
                                   QbUtil.replace(ex.toString(),
                                       "Exception: ", "Exception:\n"));
            }
        }
    }

    /**
     * Opens the specified file.
     *
     */
    void openDataViewQuery(byte[][] dbFileBytes)
    {
        // Works on serialized view bytes rather than a tree node. A confirmed dialog produces a
        // detached DataViewNode named "DataView" carrying the SQL, the in-set and the bytes; it is
        // never added to the tree.
        try {
            ConditionDialog cDialog = new ConditionDialog(manager,
                manager.isUseJNDIDataSource(),
                manager.getJNDIName(), manager.getEnvProperties(),
                manager.getDriver(),
                manager.getURL(),
                manager.getUserName(),
                manager.getPassword(),
                dbFileBytes, false);
            cDialog.setVisible(true);
            if (cDialog.isModified()) {
                DataViewNode node = new DataViewNode("DataView");
                node.setSQL(cDialog.getQuery());
                node.setInSet(cDialog.getInSet());
                node.setBytes(cDialog.getFileBytes());
                manager.setSelectedNode(node);
                try {
                    IOUtil.releaseFileLock(dataSourceLoc);
                }
                catch (Exception ex) {
                }
                IDataInterchange ic = manager.getInterchangeProcess();
                if (ic != null) {
                    ic.next(false, false, null, null);
                }
                else {
                    System.out.println("ManagerPane : NEXT");
                }
            }
        }
        catch (Exception ex) {
            new JMessageDialog(manager, LanguageEncoder.getText("Error"),
                               LanguageEncoder.getText("Failed to build conditions.\n") +
                               QbUtil.replace(ex.toString(), "Exception: ",
                                              "Exception:\n"));
        }
    }

    /**
     * Updates the registry record for a specified node in current data source
     * manager.
     * @param node The specified node.
     */
    private void updateRegistry(DefaultDataSourceNode node)
    {
        // Leaf types get an ID when they have none, while any other node recurses into its
        // children, each cast to DefaultDataSourceNode. Example: root, then a Queries folder, then
        // a query without an ID; the query receives manager.getNextID().
        if (node instanceof QueryNode || node instanceof DataViewQueryNode ||
            node instanceof TextFileNode || node instanceof ClassFileNode ||
            node instanceof XMLFileNode || node instanceof XMLQueryNode ||
            node instanceof EJBNode ||
            node instanceof SOAPViewNode ||
            node instanceof SalesForceQueryNode ||
            node instanceof ExcelFileNode) {
            if (node.getID() == null) {
                node.setID(manager.getNextID());
            }
        }
        else {
            int ct = node.getChildCount();
            for (int i = 0; i < ct; i++) {
                DefaultDataSourceNode tmp = (DefaultDataSourceNode)node.
                    getChildAt(i);
                updateRegistry(tmp);
            }
        }
    }

    /**
     * Joins the user-object strings of every path component except the root with '/'. Example:
     * [root, Databases, MyDB] gives "Databases/MyDB". A null path, or one holding only the root,
     * gives null.
     */
    private static String getPathToString(TreePath lastPath)
    {
        if (lastPath == null) {
            return null;
        }
        String path = null;
        int ct = lastPath.getPathCount();
        for (int i = 1; i < ct; i++) {
            if (path == null) {
                path = lastPath.getPathComponent(i).toString();
            }
            else {
                path = path + "/" + lastPath.getPathComponent(i).toString();
            }
        }
        return path;
    }

    private void selectLastVisitedPath()
    {
        // The remembered path is resolved by name in the current model, so it still works after
        // the model has been replaced.
        if (lastVisitedPath != null) {
            TreePath treePath = getTreePath(lastVisitedPath);
            tree.expandPath(treePath);
            tree.setSelectionPath(treePath);
        }
    }

    /**
     * Converts a name path into a TreePath of the current model, returning null when the root or
     * any segment is missing.
     */
    private TreePath getTreePath(String indexStr)
    {
        DefaultMutableTreeNode rnode = (DefaultMutableTreeNode)
            tree.getModel().getRoot();
        if (rnode == null) {
            return null;
        }
        DefaultMutableTreeNode tnode = getNode( ( (DefaultMutableTreeNode)
            tree.getModel().getRoot()), indexStr);
        if (tnode == null) {
            return null;
        }
        return new TreePath(tnode.getPath());
    }

    /**
     * Gets the node in a tree from specified root with the specified index.
     * @param rootNode The specified root of the tree to be searched.
     * @param indexStr The index String (such as aaa/bbb/ccc)
     * @return The node with specified index, or null if no node can be found.
     *
     */
    public static DefaultMutableTreeNode getNode(DefaultMutableTreeNode
                                                 rootNode, String indexStr)
    {
        // Blank input and a lone slash or backslash match nothing.
        if (indexStr == null || indexStr.trim().equals("") ||
            indexStr.trim().equals("\\") || indexStr.trim().equals("/")) {
            return null;
        }
        // Backslashes count as separators, and a trailing '/' is added so that each segment ends
        // with one. The slash count is then the depth. Example: "Databases\MyDB" becomes
        // "Databases/MyDB/", depth 2.
        indexStr = indexStr.replace('\\', '/');
        if (!indexStr.endsWith("/")) {
            indexStr += "/";
        }
        int level = 0;
        for (int i = 0; i < indexStr.length(); i++) {
            if (indexStr.charAt(i) == '/') {
                level++;
            }
        }
        return getNode(rootNode, level, indexStr);
    }

    /**
     * Gets the node in a tree from specified root with the specified index.
     * @param rootNode The specified root of the tree to be searched.
     * @param level The number of path levels in indexStr.
     * @param indexStr The index String (such as aaa/bbb/ccc/)
     * @return The node with specified index, or null if no node can be found.
     *
     */
    private static DefaultMutableTreeNode getNode(DefaultMutableTreeNode
                                                  rootNode, int level,
                                                  String indexStr)
    {
        // Walks one segment per level, taking the first child whose user-object string equals the
        // segment and returning null as soon as a segment has no match. A leading '/' produces an
        // empty first segment, which matches only a child with an empty name.
        String[] index = new String[level];
        int b = 0, e;
        boolean isFound = false;
        for (int i = 0; i < level; i++) {
            e = indexStr.indexOf("/", b);
            index[i] = indexStr.substring(b, e);
            b = e + 1;
            isFound = false;
            for (int j = 0; j < rootNode.getChildCount(); j++) {
                if (((DefaultMutableTreeNode)rootNode.getChildAt(j)).getUserObject().toString().equals(
                    index[i])) {
                    rootNode = (DefaultMutableTreeNode)rootNode.getChildAt(j);
                    isFound = true;
                    break;
                }
            }
            if (!isFound) {
                return null;
            }
        }
        return rootNode;
    }

    /**
     * Local mode always grants the lock for the given node. With a server, the registry location
     * is sent and an edit lock is requested; success stores the returned node and reloads the tree
     * from the server. Failure explains who holds the lock and may offer an override, after which
     * the request is retried.
     */
    private boolean requestEditNode(DefaultMutableTreeNode node)
    {
        if (!ServerMessage.useServer) {
            nodeInEdit = node;
            return true;
        }

        try {
            DataRegClient.setDataRegLoc(dataSourceLoc);
            DataRegResult result = DataRegClient.editNode(node);
            if (result.success()) {
                nodeInEdit = result.root();
            }
            else {
                String nodePath = XmlNodePath.valueOf(node).toString();
                String lockedNodePath = result.getLockedNodePath();
                // Locks are related by string prefix of their paths. Example: for node "A/B", a
                // lock on "A/B/C" is a child lock and a lock on "A" is a parent lock.
                boolean isChildLocked = lockedNodePath != null &&
                                        !lockedNodePath.equals(nodePath) &&
                                        lockedNodePath.indexOf(nodePath) == 0;
                boolean isParentLocked = lockedNodePath != null &&
                                         !lockedNodePath.equals(nodePath) &&
                                         nodePath.indexOf(lockedNodePath) == 0;
                Hashtable userHostInfo = parseUserHostAddr(result.
                    getLockedUserHostAddr());
                String lockedUserName = (String)userHostInfo.get("OrgUserName");
                String lockedFromIP = (String)userHostInfo.get("IPAddress");

                // A lock held by another user blocks anyone who is not an admin, before the child
                // and parent checks are made.
                if (!isSameUserName(result.getLockedUserHostAddr()) &&
                    !isAdmin()) {
                    new JMessageDialog(manager, "Info",
                                       "The node is locked by " +
                                       lockedUserName + " from " +
                                       lockedFromIP);
                    return false;
                }

                if (isChildLocked) {
                    new JMessageDialog(manager, "Info",
                                       "Can not edit the node, because the child node " +
                                       result.getLockedNodePath() +
                                       "\nis locked by " + lockedUserName +
                                       " from " + lockedFromIP +
                                       ". \nPlease override the child node first");
                    return false;
                }
                if (isParentLocked) {
                    new JMessageDialog(manager, "Info",
                                       "Can not edit the node, because the parent node " +
                                       result.getLockedNodePath() +
                                       "\nis locked by " + lockedUserName +
                                       " from " + lockedFromIP +
                                       ". \nPlease override the parent node first");
                    return false;
                }

                try {
                    // Reached only for the user's own lock or for an admin. A declined override
                    // leaves nodeInEdit on the requested node and returns false.
                    boolean overrided = overrideNodeLock(node);

                    if (!overrided) {
                        nodeInEdit = node;
                        return false;
                    }

                    nodeInEdit = node;
                    // After an override the tree is rebuilt from the server and the same node is
                    // requested again, recursively.
                    updateDataSource(DataRegClient.getRoot());

                    expandToNode(nodeInEdit);
                    return requestEditNode(node);
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                    return false;
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }

        // The server tree replaces the local one after a successful lock. The result is whether
        // the server returned a node.
        updateDataSource(DataRegClient.getRoot());
        expandToNode(nodeInEdit);
        return nodeInEdit != null;
    }


    /**
     * Releases an edit lock on the server; it does nothing locally or when the manager is hidden.
     * If someone overrode the lock meanwhile, the user is told and the override marker is cleared
     * instead of closing normally.
     */
    private void closeEditNode()
    {

        if (!ServerMessage.useServer) {
            return;
        }
        try {
            if (manager.isVisible()) {
                String lockOverrideHostAddr = DataRegClient.isNodeLockOverrided(
                    nodeInEdit);
                if (!lockOverrideHostAddr.equals("")) {
                    new JMessageDialog(manager, "Info",
                                       "The node lock has been overrided, you have to re-open the node");
                    DataRegClient.clearOverrideLock();
                }
                else {
                    DataRegClient.closeEditNode();
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            new JMessageDialog(manager, LanguageEncoder.getText("Error"),
                               "Error occurs when closing Edit node: " +
                               e.getMessage());
        }
    }

    /**
     * Mirrors requestEditNode for add locks. After an override, the retry uses whatever node is
     * selected once the reloaded tree has been expanded to the requested node.
     */
    private boolean requestAddNode(DefaultMutableTreeNode node)
    {
        if (!ServerMessage.useServer) {
            nodeInEdit = node;
            return true;
        }

        try {
            DataRegClient.setDataRegLoc(dataSourceLoc);
            DataRegResult result = DataRegClient.addNode(node);
            if (result.success()) {
                nodeInEdit = result.root();
            }
            else {
                String nodePath = XmlNodePath.valueOf(node).toString();
                String lockedNodePath = result.getLockedNodePath();
                boolean isChildLocked = lockedNodePath != null &&
                                        !lockedNodePath.equals(nodePath) &&
                                        lockedNodePath.indexOf(nodePath) == 0;
                boolean isParentLocked = lockedNodePath != null &&
                                         !lockedNodePath.equals(nodePath) &&
                                         nodePath.indexOf(lockedNodePath) == 0;
                Hashtable userHostInfo = parseUserHostAddr(result.
                    getLockedUserHostAddr());
                String lockedUserName = (String)userHostInfo.get("OrgUserName");
                String lockedFromIP = (String)userHostInfo.get("IPAddress");
                if (!isSameUserName(result.getLockedUserHostAddr()) &&
                    !isAdmin()) {
                    new JMessageDialog(manager, "Info",
                                       "The node is locked by " +
                                       lockedUserName + " from " +
                                       lockedFromIP);
                    return false;
                }

                if (isChildLocked) {
                    new JMessageDialog(manager, "Info",
                                       "Can not add the node, because the child node " +
                                       result.getLockedNodePath() +
                                       "\nis locked by " + lockedUserName +
                                       " from " + lockedFromIP +
                                       ". \nPlease override the child node first");
                    return false;
                }
                if (isParentLocked) {
                    new JMessageDialog(manager, "Info",
                                       "Can not add the node, because the parent node " +
                                       result.getLockedNodePath() +
                                       "\nis locked by " + lockedUserName +
                                       " from " + lockedFromIP +
                                       ". \nPlease override the parent node first");
                    return false;
                }

                try {
                    boolean overrided = overrideNodeLock(node);

                    if (!overrided) {
                        nodeInEdit = node;
                        return false;
                    }

                    nodeInEdit = node;
                    updateDataSource(DataRegClient.getRoot());
                    expandToNode(nodeInEdit);
                    // expandToNode has just selected the requested path, so the selected node is
                    // what the retry asks to add under.
                    return requestAddNode(getSelectedNode());
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        updateDataSource(DataRegClient.getRoot());
        expandToNode(nodeInEdit);
        return nodeInEdit != null;
    }

    private void closeAddNode()
    {
        closeAddNode(false, null);
    }

    private void closeAddNode(DefaultMutableTreeNode child)
    {
        closeAddNode(false, child);
    }

    /**
     * Closes an add lock on the server. cancel rolls back, while otherwise the server is told
     * which new child to keep. It does nothing locally, when read-only, or when the manager
     * forbids changes.
     */
    private void closeAddNode(boolean cancel, DefaultMutableTreeNode child)
    {
        if (!ServerMessage.useServer) {
            return;
        }
        if (!manager.canModify() || readOnly) {
            return;
        }
        try {
            if (cancel) {
                // On cancel the server drops the add. The last child of the locked node is removed
                // locally unless that node is a data view, and the tree is rebuilt from the
                // server.
                DataRegClient.closeAddNode(null);

                // Remove the last added child because Add was canceled.
                if (nodeInEdit != null && nodeInEdit.getChildCount() != 0 &&
                    !( (nodeInEdit instanceof DataViewNode))) {
                    nodeInEdit.remove(nodeInEdit.getChildCount() - 1);
                }

                updateDataSource(DataRegClient.getRoot());
                treeModel.reload();
                selectButton(nodeInEdit);
                return;
            }

            // Chooses the child to commit. An explicit child, or a selected node directly under
            // the locked node, is used as given; if the locked node itself is selected, its last
            // child (the newest, since adds append) is used; in every other case, or when there
            // are no children, nothing is committed.
            boolean givenChild = false;
            if (child == null) {
                child = getSelectedNode();
            }
            else {
                givenChild = true;
            }

            if (nodeInEdit.getChildCount() == 0) {
                DataRegClient.closeAddNode(null);
            }
            else if (givenChild ||
                     (child != null && nodeInEdit == child.getParent())) {
                DataRegClient.closeAddNode(child);
            }
            else if (nodeInEdit == child) {
                DataRegClient.closeAddNode( (DefaultMutableTreeNode)nodeInEdit.
                                           getLastChild());
            }
            else {
                DataRegClient.closeAddNode(null);
            }
        }
        catch (Exception e) {
            new JMessageDialog(manager, LanguageEncoder.getText("Error"),
                               e.getMessage());
            e.printStackTrace();
        }
    }

    /** Adds the child node on the server without closing the add operation. */
    public void addNodeNoClose(DefaultMutableTreeNode child)
    {
        // Sends a new child to the server while the add lock stays open, then rebuilds the tree
        // from the server root; it does nothing locally or without write permission.
        if (!ServerMessage.useServer) {
            return;
        }

        if (child == null) {
            return;
        }

        if (!manager.canModify() || readOnly) {
            return;
        }

        try {
            DataRegClient.addNodeNoClose(child);
            updateDataSource(DataRegClient.getRoot());
        }
        catch (Exception e) {
            new JMessageDialog(manager, LanguageEncoder.getText("Error"),
                               e.getMessage());
            e.printStackTrace();
        }
    }

    public void closeEditOrAddNode()
    {
        closeEditOrAddNode(false);
    }

    /**
     * editMode, set by doEdit and cleared by doAdd, decides which lock kind is closed; cancel
     * applies only to add locks.
     */
    public void closeEditOrAddNode(boolean cancel)
    {
        if (editMode) {
            closeEditNode();
        }
        else {
            closeAddNode(cancel, null);
        }
    }

    /**
     * Locally removal is always allowed. With a server, the tree is rebuilt from the server root
     * whether or not the removal succeeded, and the server's answer is returned.
     */
    private boolean requestRemoveNode(DefaultMutableTreeNode node)
    {
        if (!ServerMessage.useServer) {
            return true;
        }
        try {
            DataRegClient.setDataRegLoc(dataSourceLoc);
            boolean success = DataRegClient.removeNode(node);
            updateDataSource(DataRegClient.getRoot());
            return success;
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Selects and expands the node's path, which makes it the selection seen by requestAddNode's
     * retry.
     */
    private void expandToNode(DefaultMutableTreeNode node)
    {
        if (node == null) {
            return;
        }
        TreePath treepath = new TreePath(node.getPath());
        tree.setSelectionPath(treepath);
        tree.expandPath(treepath);
    }

    /**
     * Decides whether an existing lock can be overridden. An empty lock string returns true
     * without a server call. The user's own lock from another session (same user, different token)
     * asks first, and only a response of 4 overrides it on the server. Otherwise an admin is asked
     * the same way, and a non-admin (possible here only for the same user and token) gets true
     * without any server call.
     */
    private boolean overrideNodeLock(DefaultMutableTreeNode node) throws
        Exception
    {
        if (!ServerMessage.useServer) {
            return true;
        }
        String nodeLockString = DataRegClient.getNodeLockString(node);
        XmlNodePath xmlNodePath = XmlNodePath.valueOf(node);
        if (nodeLockString != null && !nodeLockString.equals("")) {
            boolean isMyNodeLock = isSameUserName(nodeLockString) &&
                                   !isSameToken(nodeLockString);
            Hashtable lockUserInfo = parseUserHostAddr(nodeLockString);

            if (isMyNodeLock) {
                // The part before '?' is the holder's machine, and the whole string is used when
                // there is no '?'.
                int loc = nodeLockString.indexOf('?');
                String fromMachineName = nodeLockString;
                if (loc > 0) {
                    fromMachineName = nodeLockString.substring(0, loc);
                }
                JMessageDialog msgDialog = new JMessageDialog(manager,
                    "Question",
                    "The Node is Locked by you on '" + fromMachineName +
                    "',do you want to override the lock?",
                    2);
                int response = msgDialog.getResponse();

                if (response != 4) {
                    return false;
                }
                else {
                    DataRegClient.overrideNodeLockOnServer(xmlNodePath);
                    return true;
                }
            }
            else {
                if (isAdmin()) {
                    String lockByIP = (String)lockUserInfo.get("IPAddress");
                    String lockUserName = (String)lockUserInfo.get(
                        "OrgUserName");
                    JMessageDialog msgDialog = new JMessageDialog(manager,
                        "Question",
                        "The Node is Locked by '" + lockUserName + "' at " +
                        lockByIP + ",do you want to override the lock?",
                        2);
                    int response = msgDialog.getResponse();

                    if (response != 4) {
                        return false;
                    }
                    else {
                        DataRegClient.overrideNodeLockOnServer(xmlNodePath);
                        return true;
                    }
                }
                else {
                    return true;
                }
            }
        }
        else {
            return true;
        }
    }

    /**
     * A lock string without '?' is a bare address and is compared with this client's address;
     * otherwise the OrgUserName parameter is compared with the current organizer user name.
     */
    private boolean isSameUserName(String lockHostAddr)
    {
        int loc = lockHostAddr.indexOf('?');
        if (loc < 0) {
            return lockHostAddr.equals(ServerMessage.getAddress());
        }
        else {
            String lockUserName = (String)parseUserHostAddr(lockHostAddr).
                get("OrgUserName");
            return (lockUserName != null &&
                    lockUserName.equals(ServerMessage.getOrgUserName()));
        }
    }

    /**
     * Returns true when there is no organizer user or the interchange process is not the organizer
     * type, so every lock check passes in that setup.
     */
    private boolean isAdmin()
    {
        if (ServerMessage.getOrgUserName() == null ||
            !(manager.getInterchangeProcess() instanceof IDataInterchangeORG)) {
            return true;
        }
        IDataInterchangeORG ic = (IDataInterchangeORG)manager.
            getInterchangeProcess();
        return ic.isAdmin(ServerMessage.getOrgUserName());

    }

    /**
     * Looks for "&OrgUserToken=" plus the current token after the first character. Because the
     * token must follow '&', it is found only when it is not the first parameter. Example:
     * "host1?OrgUserName=u1&OrgUserToken=t1" matches token t1.
     */
    private boolean isSameToken(String lockHostAddr)
    {
        int loc = lockHostAddr.indexOf('?');
        if (loc < 0) {
            return lockHostAddr.equals(ServerMessage.getAddress());
        }
        else {
            return (lockHostAddr.indexOf("&OrgUserToken=" +
                                         ServerMessage.getOrgUserToken()) > 0);
        }
    }

    /**
     * Parses a lock string of the form host?key=value&key=value into a table;
     * the host part is stored under "IPAddress".
     */
    private Hashtable parseUserHostAddr(String userHostAddr)
    {
        // Example: "host1?OrgUserName=u1&OrgUserToken=t1" gives IPAddress=host1, OrgUserName=u1,
        // OrgUserToken=t1. A later duplicate key overwrites an earlier one, and a pair without '='
        // makes substring throw.
        Hashtable kvPair = new Hashtable();
        int loc = userHostAddr.indexOf('?');
        if (loc < 0) {
            kvPair.put("IPAddress", userHostAddr);
            return kvPair;
        }
        kvPair.put("IPAddress", userHostAddr.substring(0, loc));
        String kvStr = userHostAddr.substring(loc + 1);
        StringTokenizer st = new StringTokenizer(kvStr, "&");
        while (st.hasMoreTokens()) {
            String pairStr = st.nextToken();
            loc = pairStr.indexOf('=');
            String key = pairStr.substring(0, loc);
            String val = pairStr.substring(loc + 1);
            kvPair.put(key, val);
        }
        return kvPair;
    }

    /**
     * False when the pane has no manager.
     */
    public boolean isFromOrganizer()
    {
        return (manager != null && manager.isFromOrganizer());
    }

    /**
     * Only panes opened from the organizer keep the browser-side session alive.
     */
    public void resetSessionTimeoutInterval()
    {
        if (isFromOrganizer()) {
            OrganizerClient.resetJavaScriptSessionTimeout();
        }
    }

}
