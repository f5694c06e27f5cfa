/*
 * Shows ReportMain's drill-down tree in a small window and lets the user open, add under, or
 * remove the report attached to a node. The window displays the JTree instance that ReportMain
 * owns, not a copy, so selection, expansion and node edits made here act on that shared tree.
 * Editing loads the node's report from the in-memory sub-file table, from disk, or from bytes kept
 * on the node, then brings menus, toolbar and tree selection in line with the newly current node.
 * Removing deletes the stored files of the node's whole subtree, rewrites the saved tree and
 * reopens the parent if the open report was among them, clears column links that name the node,
 * and saves. A tree selection listener enables or disables the buttons to match the selection, and
 * the root can never be removed.
 */
package sellerio.reportdesigner.designer;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

import sellerio.common.client.FileInfo;
import sellerio.common.util.internal.DeleteFile;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.reportdesigner.ReportElements.ReportColumn;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.report.DrillDownNode;
import sellerio.reportdesigner.report.LoadReport;
import sellerio.reportdesigner.report.Report;
import sellerio.reportdesigner.report.SaveReport;

/**
 * One actionPerformed serves all four buttons and tells them apart by comparing the event source
 * with each button field.
 */
public class DrillDownNavigationFrame extends JFrame implements ActionListener
{
	private static final Logger LOGGER = Logger.getLogger(DrillDownNavigationFrame.class.getName());
	
    /**
     * Gives access to the current report, the drill-down tree and the sub-file table; it is
     * assigned only when the constructor succeeds.
     */
    private ReportMain reportMain;
    private JButton addBut, removeBut, editBut, closeBut;
    private JScrollPane scrollPane;
    /**
     * Starts as ReportMain's drill-down tree and is replaced by updateTree; doEdit fires
     * node-change events through this field's model.
     */
    private JTree tree;

    /**
     * Throws if rm or its drill-down tree is null, so no usable frame exists without both.
     */
    public DrillDownNavigationFrame(ReportMain rm) throws Exception {
        super(LanguageEncoder.getText("Drill-Down Navigation"));
        if (rm != null && rm.getDrillDownTree() != null) {
            reportMain = rm;
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            tree = rm.getDrillDownTree();
            setupTree(tree);

            scrollPane = new JScrollPane();
            scrollPane.getViewport().add(tree);

            JPanel contentPanel = (JPanel) getContentPane();
            contentPanel.setLayout(new BorderLayout());
            contentPanel.add(scrollPane, BorderLayout.CENTER);
            contentPanel.add(getButtonPanel(), BorderLayout.EAST);

            // Selecting the root fires the listener that setupTree installed; this must come after
            // getButtonPanel, because the listener dereferences the button fields, and it leaves
            // Remove disabled since the root cannot be removed.
            reportMain.getDrillDownTree().setSelectionRow(0);
            setPosition();
        }else{
            throw new Exception(LanguageEncoder.getText("Failed to initialize drill-down navigation window."));
        }
    }

    /**
     * pack lays out the components first, then the size is forced to 400 by 300 whatever the
     * preferred size was.
     */
    public void setPosition() {
        pack();
        Dimension dim = getPreferredSize();
        dim.height = 300;
        dim.width = 400;
        setSize(dim);
        setLocationRelativeTo(getParent());
    }

    /**
     * False for no selection and for the root node, which both the Remove button state and
     * doRemove depend on.
     */
    private boolean isRemoveEnable(DrillDownNode node) {
        return (node != null &&
                !node.equals((DrillDownNode) reportMain.getDrillDownTree().getModel().getRoot()));
    }

    private JPanel getButtonPanel() {
        JPanel panel = new JPanel();
        // Four rows in one column with 5-pixel gaps; each button is stored in its field as it is
        // added.
        panel.setLayout(new GridLayout(4, 1, 5, 5));

        panel.add(editBut = new JButton(LanguageEncoder.getText("EDIT")));
        panel.add(addBut = new JButton(LanguageEncoder.getText("ADD")));
        panel.add(removeBut = new JButton(LanguageEncoder.getText("REMOVE")));
        panel.add(closeBut = new JButton(LanguageEncoder.getText("CLOSE")));

        editBut.addActionListener(this);
        addBut.addActionListener(this);
        removeBut.addActionListener(this);
        closeBut.addActionListener(this);

        return panel;
    }

    /**
     * Returns true at once for a null node or the node already open; otherwise it tries the
     * sub-file table, then the file on disk, and reaches the node's stored bytes only when an
     * exception is thrown. On failure the window is hidden and disposed before false is returned.
     */
    public boolean doEdit(DrillDownNode node) {
        if (node == null || node.equals(reportMain.report.currentNode)) {
           return true;
        }

        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        boolean success = false;

        try {
            // The sub-file table is keyed by the node's file name, so a hit means the report lives
            // in memory.
            String nodeFileName = node.getFileName(reportMain.getSubFilesTable());
            byte[] bytes = reportMain.getSubFilesTable().get(nodeFileName);

            if (bytes != null) {
                success = reportMain.openFileFromMemoryTable(nodeFileName, bytes);
            } else {
                FileInfo file = new FileInfo(nodeFileName);
                if (file.exists()) {
                    success = reportMain.openFile(nodeFileName);
                }
            }

            // currentNode is set to the chosen node only when opening left it unset or with no
            // user object; otherwise the value the open established is kept.
            if (success) {
                if (reportMain.report.currentNode == null ||
                        reportMain.report.currentNode.getUserObject() == null) {
                    reportMain.report.currentNode = node;
                }
            }
        } catch (Exception ex) {
        	LOGGER.log(Level.FINEST, "Failed to edit drill-down node", ex);
            // fall back to the report bytes kept in the node
            if (node.getByteArray() != null) {
                try {
                    // Before the rebuilt report replaces the current one, the old current node is
                    // deselected and repainted so its highlight is dropped.
                    Report newReport = new LoadReport(true).loadReport(new DataInputStream(new ByteArrayInputStream(node.getByteArray())), null);
                    if(reportMain.report.currentNode != null){
                        reportMain.report.currentNode.setSelected(false);
                        ((DefaultTreeModel) tree.getModel()).nodeChanged(reportMain.report.currentNode);
                    }
                    reportMain.setReport(newReport);
                    success = true;
                } catch (Exception e) {
                	LOGGER.log(Level.FINEST, "Failed to recreate report", e);
                    success = false;
                }
            }
        }

        // Reached on every path because both exception handlers catch, so the wait cursor is
        // always restored.
        setCursor(Cursor.getDefaultCursor());

        if (success) {
            // Each path stored on the node overrides the loaded report's own value only when it is
            // non-null.
            if (node.getChartPath() != null) {
                reportMain.report.setChartPath(node.getChartPath());
            }
            if (node.getImagePath() != null) {
                reportMain.report.setImagePath(node.getImagePath());
            }
            if (node.getSubReportPath() != null) {
                reportMain.report.setSubReportPath(node.getSubReportPath());
            }
            if (node.getDrillDownPath() != null) {
                reportMain.report.setDrillDownPath(node.getDrillDownPath());
            }

            JTree drilldownTree = reportMain.getDrillDownTree();
            DrillDownNode rootNode = (DrillDownNode) drilldownTree.getModel().getRoot();

            // Nodes are matched by file name: the root's file makes the root current, and any
            // other file marks a drill-down report.
            if (node.getFileName(reportMain.getSubFilesTable()).equals(rootNode.getFileName(reportMain.getSubFilesTable()))) {
                reportMain.report.currentNode = rootNode;

                // enabling sub report menue whenever root node is currently active
                if (reportMain.report.parentNode != null) {
                    // A set parentNode switches menu and toolbar to the sub-report layout while
                    // the root is active.
                    reportMain.menuBar.setMenuForSubReport();
                    // enabling sub report related button on tool
                    reportMain.designPanel.designToolBar.setToolbarForSubReport();
                }
            } else {
                // The root is deselected and repainted, because only the current node should show
                // as selected.
                rootNode.setSelected(false);
                ((DefaultTreeModel) tree.getModel()).nodeChanged(rootNode);
                // enabling drilldown menue and toolbar as currently active
                // document is drill down report
                reportMain.menuBar.setMenuForDrillDown();
                reportMain.designPanel.designToolBar.setToolbarForDrillDown();
            }

            ((DefaultTreeModel) drilldownTree.getModel()).reload();
            // reload fires a structure change that rebuilds the view, so the current node's
            // selection and repaint are applied after it.
            reportMain.report.currentNode.setSelected(true);
            // Need to set this for root node
            ((DefaultTreeModel) tree.getModel()).nodeChanged(reportMain.report.currentNode);

            // Menu check boxes are synced to the flags of the newly loaded report; shift is always
            // cleared.
            reportMain.menuBar.showCellOutline.setSelected(reportMain.report.showCellOutline);
            reportMain.menuBar.shift.setSelected(false);
            reportMain.menuBar.formulaName.setSelected(reportMain.report.showFormulaNameSelected);
            reportMain.menuBar.prevParamPrompt.setSelected(reportMain.report.isPrevParamPrompt);

            // Expansion is redone because the reload above collapses the tree.
            expandAllTreeNodes(drilldownTree);
            drilldownTree.setSelectionRow(node.getLevel());
        }

        if (!success) {
            setVisible(false);
            dispose();
        }

        return success;
    }

    /**
     * getRowCount is read on every pass, so rows uncovered by expandRow are visited too and the
     * whole tree ends up open; a collapsed root with two children has 1 row, expanding row 0 gives
     * 3, and the loop goes on into each child.
     */
    private static void expandAllTreeNodes(JTree tree){
        if(tree != null){
            for (int i = 0; i < tree.getRowCount(); i++){
                tree.expandRow(i);
            }
        }
    }

    /**************************************
     *
     * Function    : doRemove
     * Purpose     : This function is used to remove drill down report
     * Params      : node : Node to be removed
     * Return value: -
     *
     **************************************/
    private void doRemove(DrillDownNode node) {
        // Ignores null and the root, matching the Remove button's enabled state.
        if (!isRemoveEnable(node)) {
            return;
        }

        // The parent is captured first because removeDrillDownNode detaches the node from it.
        DrillDownNode parentNode = (DrillDownNode) node.getParent();

        /*
         * remove cached byte arrays or files of the node and its children
         */
        boolean deletedCurrent = removeDrillDownNode(node);

        // Only when the open report was inside the removed subtree is the tree structure saved and
        // the parent reopened in its place.
        if(deletedCurrent) {
            try {
                boolean exists = false;
                String fileName = "";
                try {
                    fileName = ((DrillDownNode) reportMain.getDrillDownTree().getModel().getRoot()).getFileName(reportMain.getSubFilesTable());
                    // For a pak file, existence means the root's name is a key in the sub-file
                    // table, otherwise a file on disk; if the check fails or throws, the tree is
                    // saved under the window title instead.
                    if (SaveReport.isPAKFile(fileName)) {
                        exists = reportMain.getSubFilesTable().containsKey(fileName);
                    } else {
                        exists = new FileInfo(fileName).exists();
                    }
                } catch (Exception ex) {
                	LOGGER.log(Level.FINEST, "Failed to check if file exists", ex);
                }

                if (exists) {
                    reportMain.saveTree(fileName, (DrillDownNode) reportMain.getDrillDownTree().getModel().getRoot());
                } else {
                    reportMain.saveTree(reportMain.getTitle(), (DrillDownNode) reportMain.getDrillDownTree().getModel().getRoot());
                }
            } catch (Exception ex) {
            	LOGGER.log(Level.FINE, "Failed to update drill-down structure", ex);
                // The user is told the structure may be broken, but removal carries on.
                new JMessageDialog(reportMain, LanguageEncoder.getText("Error"), LanguageEncoder.getText("Failed to update drill-down structure.\n") + LanguageEncoder.getText("This file may be corrupted. Drill-down reports may not work properly in the future."));
            }

            doEdit(parentNode);
        }

        DrillDownNode rowNode;

        // Selects rows one by one until the current node is reached, so the listener updates the
        // buttons for it; if it is never found, the last row stays selected.
        for (int i = 0; i < reportMain.getDrillDownTree().getRowCount(); i++){//refresh current node
            reportMain.getDrillDownTree().setSelectionRow(i);
            rowNode = (DrillDownNode)reportMain.getDrillDownTree().getSelectionPath().getLastPathComponent();

            if (rowNode.equals(reportMain.report.currentNode)){
                break;
            }

        }

        /**
         *        Remove drill down related from column whose name/link set to removed drill down name
         *
        */
        ReportTable table = reportMain.report.getReportTables().elementAt(0);
        ReportColumn column;

        for (int i = 0; i < table.getColumnCount(); i++) {
            column = table.getColumn(i);
            if (column.getDrillDownName() != null && column.getDrillDownName().equals(node.getName())) {
                column.setDrillDownName(null);
                column.setLink("");
            }
        }

        // A removal cannot be undone, so the undo history is cleared and undo disabled.
        reportMain.setModified();
        reportMain.setIsUndoEnabled(false);
        reportMain.clearUndoRedoList();


        /*
         * Save the report in ".pak" file if opened using a pak
         * file. Otherwise, save in the previous file.
         */
        if(reportMain.isReportOpenedInPakFormat()) {
            // For pak reports the report is written with the current sub-file table, so the
            // deletions made above are part of what is saved.
            SaveReport saveReport = new SaveReport(reportMain.report);
            saveReport.setSubFilesTable(reportMain.getSubFilesTable());
            try {
                reportMain.saveToFile(saveReport, reportMain.report.getFileName(), true);
            } catch (Exception e) {
            	LOGGER.log(Level.FINE, "Failed to save report into memory after removing drilldown.", e);
            }
        } else {
            reportMain.save(reportMain.getRPTFileName());
        }
        reportMain.getDrillDownTree().validate();
        reportMain.getDrillDownTree().repaint();
    }

    /**
     * Removes the subtree depth-first, children before the node, deleting each node's stored
     * report and detaching it; returns true if this node or any descendant was the open report.
     */
    private boolean removeDrillDownNode(DrillDownNode node){
        boolean deleted=false;
        // iterate backwards since each child is removed from this node
        for (int i = node.getChildCount() - 1; i >= 0; i--) {
            if(removeDrillDownNode(node.getChildAt(i))){
                deleted=true;
            }
        }
        /*
         * if deleting the current node
         */
        if(node == reportMain.report.currentNode){
            deleted=true;
        }

        // delete objects from file table or file system.
        if(reportMain.isReportOpenedInPakFormat()) {
            // Pak reports keep sub-reports in the sub-file table, while other reports keep them as
            // separate files on disk.
            reportMain.getSubFilesTable().remove(node.getFileName());
        } else {
            DeleteFile df = new DeleteFile(node.getFileName());
            df.delete();
        }

        ((DefaultTreeModel) reportMain.getDrillDownTree().getModel()).removeNodeFromParent(node);

        return deleted;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Edit, Add and Remove need a selected node, while Close works with none.
        if (!reportMain.getDrillDownTree().isSelectionEmpty()){
            DrillDownNode node = (DrillDownNode) reportMain.getDrillDownTree().getSelectionPath().getLastPathComponent();
            if (e.getSource() == editBut) {
                doEdit(node);
            } else if (e.getSource() == addBut) {
                // Add proceeds only once the selected node is the open report; if doEdit fails it
                // has already disposed the window, so this just returns.
                if (node == reportMain.report.currentNode || doEdit(node)) {
                    setVisible(false);
                    dispose();
                    reportMain.addDrillDown();
                } else {
                    return;
                }
            } else if (e.getSource() == removeBut) {
                doRemove(node);
            }
        }

        if (e.getSource() == closeBut) {
            setVisible(false);
            dispose();
        }
    }

    /**
     * When shown, every row present at that moment is expanded and the root selected; the row
     * count is read once, so rows uncovered during the loop are not expanded by it.
     */
    @Override
    public void setVisible(boolean state) {
        if (state && reportMain.getDrillDownTree() != null) {
            int rowCount = reportMain.getDrillDownTree().getRowCount();
            for (int i = 0; i < rowCount; i++) {
                reportMain.getDrillDownTree().expandPath(reportMain.getDrillDownTree().getPathForRow(i));
            }
            reportMain.getDrillDownTree().setSelectionRow(0);
        }
        super.setVisible(state);
    }

    /**
     * Swaps the displayed tree and attaches listeners to the new one; the tree field changes only
     * if the viewport swap and setup succeed.
     */
    public void updateTree(JTree newTree) {
        if (scrollPane != null) {
            try{
                scrollPane.getViewport().remove(tree);
                scrollPane.getViewport().add(newTree);
                setupTree(newTree);
                tree = newTree;
            } catch (Exception ex) {
            	LOGGER.log(Level.FINE, "Failed to update drill-down tree", ex);
            }
        }
    }

    private void setupTree(JTree t) {
        // Single selection guarantees that getSelectionPath names exactly the one node each action
        // works on.
        t.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        t.setShowsRootHandles(true);
        expandAllTreeNodes(t);
        t.addTreeSelectionListener(new TreeSelectionListener() {
            @Override
            public void valueChanged(TreeSelectionEvent e) {
                DrillDownNode selectedNode = null;
                // A cleared selection has no new lead path, which disables Edit and Add, and
                // isRemoveEnable also returns false for it.
                if(e.getNewLeadSelectionPath() != null){
                    selectedNode = (DrillDownNode) e.getNewLeadSelectionPath().getLastPathComponent();
                }

                if (selectedNode == null) {
                    editBut.setEnabled(false);
                    addBut.setEnabled(false);
                } else {
                    editBut.setEnabled(true);
                    addBut.setEnabled(true);
                }
                removeBut.setEnabled(isRemoveEnable(selectedNode));
            }
        });
    }
}
