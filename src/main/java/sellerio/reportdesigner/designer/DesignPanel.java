/*
 * Assembles the design view: two tool bars on top, and below them the edit panel above either a
 * split pane holding the explorer and the ruler panel, or the ruler panel alone, depending on
 * reportMain.isExplorerVisible. updatePanel rebuilds the ruler panel and the explorer in place
 * when reportMain allows it, keeping the divider position. Each explorer set up here is also
 * written into reportMain.explorer, so both refer to one instance.
 */
package sellerio.reportdesigner.designer;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JSplitPane;

public class DesignPanel extends JPanel 
{
	ReportMain reportMain;
	DesignToolBar designToolBar;
	DesignToolBar2 designToolBar2;

	JSplitPane designPanel;
	JSplitPane labelSectionPane;
	JSplitPane designSectionPane;
	JSplitPane explorerSplitPane;
	
	ReportExplorer explorer;

	JPanel[] labelSection;
	JPanel[] designSection;

	public RulerPanel rulerPanel;
	JPanel mainPanel;	
	
	/**
	 * Divider position for the explorer split; it starts at 150 and is read back from the live
	 * split before each rebuild.
	 */
	int expDevider = 150;

    protected EditPanel editPanel;	

	public DesignPanel(ReportMain reportMain)
	{
		this.reportMain = reportMain;
		initialize();
	}
	
	private void initialize()
	{
		setLayout(new BorderLayout());

		//Add Design Tool Bar
		JPanel toolbarPanel = new JPanel();
		toolbarPanel.setLayout(new BorderLayout());
		toolbarPanel.add(getDesignToolBar(),BorderLayout.CENTER);
		toolbarPanel.add(getDesignToolBar2(),BorderLayout.SOUTH);
		
		
		add(toolbarPanel,BorderLayout.NORTH);
		initMainPanel();

		add(mainPanel,BorderLayout.CENTER);
	}
		
	private void initMainPanel()
	{
		mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout());
		// The edit panel is obtained from reportMain, not created here.
		editPanel=this.reportMain.getEditPanel();
		mainPanel.add(editPanel,BorderLayout.NORTH);
		rulerPanel = new RulerPanel(reportMain);
		
        initExplorer(null);
	}

	private void initExplorer(ReportExplorer exp)
	{
		// A null argument creates a new explorer; otherwise the given one is reused and linked
		// into reportMain again.
		explorer = exp == null ? new ReportExplorer(reportMain):exp;
		reportMain.explorer = explorer;
		
		if(reportMain.isExplorerVisible)
		{
			explorerSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, explorer.getMainPane(), rulerPanel );	  
			explorerSplitPane.setDividerLocation(expDevider);		
			mainPanel.add(explorerSplitPane,BorderLayout.CENTER);			
		}
		else
		{
			mainPanel.add(rulerPanel,BorderLayout.CENTER);
			
		}
	}
			
	public void updatePanel()
	{
		updatePanel(true);
	}

	public void updatePanel(boolean createNewExplorer)
	{
		// Nothing is rebuilt while reportMain.isUpdateReport() is false.
		if(!reportMain.isUpdateReport())
			return;
		//keep the current divider location in expDevider
		if(explorerSplitPane != null)
		{
			expDevider = explorerSplitPane.getDividerLocation();
			mainPanel.remove(explorerSplitPane);
		}
		// The ruler panel is always replaced by a new instance.
		mainPanel.remove(rulerPanel);
   		rulerPanel = new RulerPanel(reportMain);	  
		// Passing false keeps the existing explorer object across the rebuild instead of creating
		// one.
		initExplorer(createNewExplorer ? null : explorer);
	    // validate and repaint are needed after children are swapped so that the new layout
	    // appears.
	    validate();
	    repaint();
	}

	public DesignToolBar getDesignToolBar()
	{
		if(designToolBar != null)
			return designToolBar;
		// Created on first request and cached afterwards; it starts disabled.
		designToolBar = new DesignToolBar(reportMain);
		designToolBar.setEnabled(false);
		return designToolBar;
	}

	public DesignToolBar2 getDesignToolBar2()
	{
		if(designToolBar2 != null)
			return designToolBar2;
		designToolBar2 = new DesignToolBar2(reportMain);
		designToolBar2.setEnabled(false);
		return designToolBar2;
	}

	
}
