/*
 * Shows ChartMain's drill-down tree in a frame with SWITCH TO, ADD, REMOVE and CLOSE buttons for
 * moving between drill-down charts. The constructor and a tree selection listener enable the
 * buttons: REMOVE for any non-root node, SWITCH TO when the root has children and the node is not
 * ChartMain's current node, and ADD only on a leaf that is the current node with an allowed chart
 * type. doEdit opens a node's chart file, falls back to ChartMain's title for the root, and makes
 * the node current. doRemove deletes a subtree's files, saves the tree, and switches to the parent
 * if the current chart was removed.
 */
package sellerio.chart.designer;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeSelectionModel;

import sellerio.chart.Chart;
import sellerio.chart.DrillDownInfo;
import sellerio.chart.DrillDownNode;
import sellerio.common.util.internal.DeleteFile;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;

/**
 * A window to display the drilldown tree and useful options to navigate between the drilldown charts
 */
public class DrillDownNavigationFrame extends JFrame implements ActionListener 
{
	
	private static final Logger LOGGER = Logger.getLogger(DrillDownNavigationFrame.class.getName());
	
    private ChartMain chartMain;
    private JTree tree;
    private JButton addBut,removeBut,editBut,closeBut;

    private JScrollPane scrollPane;
    
    public DrillDownNavigationFrame(ChartMain owner) throws Exception
    {
		super(LanguageEncoder.getText("Drill-Down Navigation"));
		// The tree comes from ChartMain, so the frame cannot be built without both.
		if(owner == null || owner.getDrillDownTree() == null)
		{
			throw new Exception(LanguageEncoder.getText("Failed to initialize drill-down navigation window."));
		}
		
		chartMain=owner;
		tree=owner.getDrillDownTree();
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setupTree( tree );
		//the tree is shown in a scroll pane
		scrollPane = new JScrollPane();
		scrollPane.getViewport().add(tree);
		JPanel contentPanel = (JPanel)this.getContentPane();
		contentPanel.setLayout(new BorderLayout());
		contentPanel.add(scrollPane, "Center");
		contentPanel.add(getButtonPanel(), "East");
		// The selection is set only after getButtonPanel has created the buttons, because the
		// selection listener enables and disables them.
		tree.setSelectionRow(0);
		DrillDownNode root = (DrillDownNode)tree.getModel().getRoot();
		// ADD and REMOVE start from the root's state, and SWITCH TO from the selected row 0.
		addBut.setEnabled( isAddEnabled( root ) );
		removeBut.setEnabled( isRemoveEnable( root ) );
		editBut.setEnabled( isSwithEnable( (DrillDownNode)tree.getSelectionPath().getLastPathComponent()));
		setPosition();
    }
    
	public void setPosition()
	{
		pack();
		Dimension dim = getPreferredSize();
		// After packing, the size is fixed at 300 by 200.
		dim.height = 200;
		dim.width = 300;
		setSize(dim);
		setLocationRelativeTo(getParent());
	}

	private boolean isRemoveEnable(DrillDownNode node)
	{
		// The root can never be removed.
		return ( (node != null) && (!node.equals((DrillDownNode)tree.getModel().getRoot()) ) );
	}

	private boolean isSwithEnable(DrillDownNode node)
	{
		// A root with no children means there is only one chart, so there is nothing to switch to.
		if(((DrillDownNode)tree.getModel().getRoot()).getChildCount()==0){
			return false;
		}else{
				return ( (node != null) && !node.equals( chartMain.chart.currentNode) );
		}
	}

	private boolean isAddEnabled(DrillDownNode node)
	{
		// The variable first holds the null check. Traced: a null node gives false, a node with
		// children gives false, a leaf that is not current gives false, and the current leaf gives
		// checkDrillDownType's answer.
		boolean hasNoChildren = (node!=null);
		if(hasNoChildren)
		{
			hasNoChildren = (node.getChildCount() <= 0);
		}
		else
		{
			return hasNoChildren;
		}
		if(!hasNoChildren)
		{
			return hasNoChildren;
		}

		//is it ok to add a drill down at this point?
		if ((node != null) && node.equals(chartMain.chart.currentNode)) 
		{
			return DrillDownInfo.checkDrillDownType(chartMain.chart.getChartType());
		}
		return false;
	}
	
	/**
	* create and return the button panel
	*/
	private JPanel getButtonPanel()
	{
		JPanel panel = new JPanel();
		panel.setLayout( new GridLayout( 4,1,5,5 ) );
		panel.add( editBut = new JButton( LanguageEncoder.getText("SWITCH TO")) );
		panel.add( addBut = new JButton( LanguageEncoder.getText("ADD") ) );
		panel.add( removeBut = new JButton( LanguageEncoder.getText("REMOVE")) );
		panel.add( closeBut = new JButton( LanguageEncoder.getText("CLOSE") ) );
		editBut.addActionListener( this );
		addBut.addActionListener( this );
		removeBut.addActionListener( this );
		closeBut.addActionListener( this );
		return panel;
	}
	
	/**
	 * Returns true at once when the node is already current. Otherwise it saves unsaved changes,
	 * clears the link history and opens the node's file if it exists.
	 */
	private boolean doEdit( DrillDownNode node )
	{
		if(node.equals(chartMain.chart.currentNode)){}//do nothing
		else{
			//if there current chart hasn't been saved
			if(chartMain.modified) {
				chartMain.do_Save();
			}
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			chartMain.linkhistory.removeAllElements();
			boolean success = false;
			try {
				if (Chart.fileExists( chartMain.chart, node.getFileName())) {
					success = chartMain.do_openChart( node.getFileName());
				}
			}
			catch (Exception ex) {
				LOGGER.log(Level.FINE, "Failed to open chart", ex);
			}
			// The fallback applies only to the root: first the PAC file name, then the window
			// title; on success the root's file name becomes the title.
			if(!success) {
				if(node.equals( (DrillDownNode)tree.getModel().getRoot() ) ) {
					if(chartMain.chart.isPACFile()) {
						try {
							success = chartMain.do_openChart(chartMain.chart.getPACFileName(chartMain.getTitle()),(byte[]) null,true);
						}
						catch(Exception ex) {
							LOGGER.log(Level.WARNING, "Failed to open chart", ex);
						}
					}
					if(!success){
						success = chartMain.do_openChart( chartMain.getTitle());
					}
					if(success) {
						node.setFileName( chartMain.getTitle() );
					}
				}
			}
			setCursor(Cursor.getDefaultCursor());
			if(success) {
				chartMain.chart.currentNode = node;
				setSelected( tree, chartMain.chart.currentNode );
				if(node.equals( (DrillDownNode)tree.getModel().getRoot() ) )
				{
					chartMain.chart.currentNode = (DrillDownNode)tree.getModel().getRoot();
					setSelected( tree,chartMain.chart.currentNode );
				}
				tree.validate();
				tree.repaint();
			}
			// On failure the frame closes and false is returned, so ADD does not go on to
			// addDrillDown.
			if(success==false){
				this.setVisible(false);
				this.dispose();
			}
			return success;
		}
		return true;
	}

	private void doRemove( DrillDownNode node )
	{
		// Guards against null and the root.
		if(!isRemoveEnable(node)) return;
		DrillDownNode parentNode = (DrillDownNode)node.getParent();
		// removeFile detaches the node, so its parent is captured beforehand for the switch below.
		boolean deletedCurrent = removeFile(node);
		
		// When the current chart was in the removed subtree, the tree is saved to the root's file
		// if it exists, otherwise under the title, and then the parent becomes current.
		if(deletedCurrent)
		{
			try
			{
				boolean exists = false;
				try
				{
					exists = Chart.fileExists(chartMain.chart, ((DrillDownNode)tree.getModel().getRoot()).getFileName());
				}
				catch(Exception ex)
				{
					LOGGER.log(Level.FINEST, "Invalid chart file", ex);
				}
				
				if(exists)
				{
					chartMain.saveTree( ((DrillDownNode)tree.getModel().getRoot()).getFileName(), (DrillDownNode)tree.getModel().getRoot() );
				}
				else
				{
					chartMain.saveTree( chartMain.getTitle(), (DrillDownNode)tree.getModel().getRoot());
				}

			}
			catch(Exception ex)
			{
				LOGGER.log(Level.SEVERE, "Failed to update drill-down structure", ex);
				new JMessageDialog(chartMain, LanguageEncoder.getText("Error"), LanguageEncoder.getText("Failed to update drill-down structure.\n")
						+ LanguageEncoder.getText("This file may be corrupted. Drill-down reports may not work properly in the future."));
			}
			doEdit( parentNode );
		}
		// Marks modified and saves whether or not the current chart was removed.
		chartMain.setModified();
		chartMain.do_Save();
		chartMain.enableNonDrillDownMenu(true);
		tree.validate();
		tree.repaint();
		
	}

	private boolean removeFile(DrillDownNode node)
	{
		boolean deleted = false;
		// iterate backwards since each child is removed from this node
		for( int i = node.getChildCount() - 1; i >= 0; i-- )
		{
			if (removeFile( node.getChildAt( i ) ) )
			{
				deleted = true;
			}
		}
		// Returns true if this node or any descendant is ChartMain's current node, compared by
		// identity.
		if(node ==  chartMain.chart.currentNode )
		{
			deleted = true;
		}
		// Deletes each node's chart file and then detaches the node from its parent.
		new DeleteFile( node.getFileName() ).delete();
		node.removeFromParent();
		return deleted;
	}
	
	public void actionPerformed(ActionEvent e)
	{
		// Every button except CLOSE needs a selected node.
		if(!tree.isSelectionEmpty())
		{
			DrillDownNode node = (DrillDownNode)tree.getSelectionPath().getLastPathComponent();
			if (e.getSource() == editBut)
			{
				doEdit(node);
			}
			else if(e.getSource() == addBut)
			{
				// ADD goes ahead if the node is already current or switching to it succeeds; the
				// frame then closes and ChartMain.addDrillDown takes over.
				if(node == chartMain.chart.currentNode || doEdit(node))
				{
					this.setVisible(false);
					this.dispose();
					chartMain.addDrillDown();
				}
			}
			else if(e.getSource()==removeBut)
			{
				doRemove(node);
			} 
		}
		if(e.getSource()==closeBut)
		{
			this.setVisible(false);
			this.dispose();
		}
	}
	
	public void setVisible(boolean state)
	{
		if(state && (tree != null))
		{
			// Rows are expanded by index up to the row count read before the loop.
			int rowCount = tree.getRowCount();
			for(int i = 0; i<rowCount; ++i)
			{
				tree.expandPath( tree.getPathForRow( i ) );
			}
			tree.setSelectionRow(0);
			// Marks the current node through its own selected flag, which is separate from the
			// JTree selection.
			setSelected( tree, chartMain.chart.currentNode );
		}
		super.setVisible(state);
	}
	
	public void updateTree(JTree newTree)
	{
		if(scrollPane != null)
		{
			try
			{
				// The new tree replaces the old one in the viewport, and setupTree gives it the
				// same selection mode and listener.
				scrollPane.getViewport().remove(tree);
				scrollPane.getViewport().add(newTree);
				setupTree(newTree);
				tree = newTree;
			}
			catch(Exception ex)
			{
				LOGGER.log(Level.SEVERE, "Failed to update drilldown tree", ex);
			}
		}
	}
	
	private void setupTree(JTree treeToSetup)
	{
		// Single selection keeps the buttons tied to exactly one node.
		treeToSetup.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		treeToSetup.setShowsRootHandles(true);
		//update the buttons when the selection changes
		treeToSetup.addTreeSelectionListener( new TreeSelectionListener()
		{
			public void valueChanged(TreeSelectionEvent ev)
			{
				DrillDownNode tn = null;
				if ( ev.getNewLeadSelectionPath() != null )
				{
					tn = (DrillDownNode)ev.getNewLeadSelectionPath().getLastPathComponent();
				}
				// A null node comes from a cleared selection; SWITCH TO ends up with
				// isSwithEnable's result in every case, because the line below overrides it.
				if(tn == null) {
					editBut.setEnabled( false );
					addBut.setEnabled( false );
				} else {
					editBut.setEnabled( true );
					addBut.setEnabled( isAddEnabled( tn ) );
				}
				removeBut.setEnabled( isRemoveEnable( tn ) );
				editBut.setEnabled( isSwithEnable( tn ));

			}
		});
	}
	
	//set the selection
	private void setSelected( JTree tree, DrillDownNode node )
	{
		//clear all seletions
		emptySelection(  (DrillDownNode)tree.getModel().getRoot() );
		node.setSelected( true );
	}
	
	//clear seletion
	private void emptySelection( DrillDownNode root )
	{
		// Recursive, depth-first clearing from the given node down.
		root.setSelected( false );
		int count = root.getChildCount();
		for( int i = 0; i < count; i++)
		{
			emptySelection( root.getChildAt( i ) );
		}
	}

}
