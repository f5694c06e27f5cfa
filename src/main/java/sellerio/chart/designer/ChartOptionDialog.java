/*
 * Builds a modal options dialog whose content depends on which chart features the caller turns on.
 * The constructors create one editor panel per requested feature right away. Layout waits for
 * init(), which setVisible runs once and which picks a single panel or a tabbed pane from
 * whichever panels exist. OK pushes each existing panel's values into the chart through its
 * setValues method, then has the owning ChartMain refresh the legend, mark the document modified
 * and repaint. Cancel closes without applying, apart from putting back a pending step-line change.
 */
package sellerio.chart.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

import sellerio.chart.Chart;
import sellerio.common.swing.MessageDialog;
import sellerio.common.swing.QbDialog;
import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.LanguageEncoder;

public class ChartOptionDialog extends QbDialog {

  JButton okButton;
  JButton cancelButton;
  Chart chart;
  ChartMain chartMain;

  JCheckBox[] hideArea;
  OverlayPanel overlayPanel;
  StackAreaPanel stackAreaPanel;
  HLCOPanel hlcoPanel;
  ComboLinePanel comboLinePanel;
  /**
   * Indexed by coordinate position 0 to 2. A slot stays null when that axis is not date/time, and
   * the whole array is null when no axis is.
   */
  DateAxisPanel[] axisPanel;
  BoxPanel boxPanel;
  CutOffPointPanel cutOffPointPanel;
  
  /**
   * Set once init() has built the layout, so later setVisible calls do not add the components a
   * second time.
   */
  boolean init = false;
  /**
   * Set only by addDateTimeAxisPanels when no coordinate column is date/time; callers read it
   * through isNothingToShow.
   */
  boolean nothingToShow = false;

  /**
   * Each shorter constructor forwards to the next with the extra flag false, and all of them end
   * in the nine-argument constructor.
   */
  public ChartOptionDialog(JFrame frame, Chart chart, boolean doOverlay, boolean doOverlayCombo, boolean doStackArea, boolean doHLCO) 
  {
	  this(frame, chart, doOverlay, doOverlayCombo, doStackArea, doHLCO, false);
  }
  
  public ChartOptionDialog(JFrame frame, Chart chart, boolean doOverlay, boolean doOverlayCombo, boolean doStackArea, boolean doHLCO, boolean doComboLine) 
  {
	  this(frame, chart, doOverlay, doOverlayCombo, doStackArea, doHLCO, doComboLine, false);
  }
  
  public ChartOptionDialog(	JFrame frame, Chart chart, 
		  					boolean doOverlay, 
		  					boolean doOverlayCombo, 
		  					boolean doStackArea, 
		  					boolean doHLCO, 
		  					boolean doComboLine,
		  					boolean doBox)
  {
	    this(frame, chart, doOverlay, doOverlayCombo, doStackArea, doHLCO, doComboLine, doBox, false);
  }
  
  public ChartOptionDialog(	JFrame frame, Chart chart, 
									boolean doOverlay, 
									boolean doOverlayCombo, 
									boolean doStackArea, 
									boolean doHLCO, 
									boolean doComboLine,
									boolean doBox,
									boolean doScatter)
  {
	  super(frame, LanguageEncoder.getText("Chart Options"), true); //modal
	  
	  // The frame passed in must be a ChartMain; any other JFrame throws ClassCastException here.
	  chartMain = (ChartMain)frame;
	  this.chart = chart;
	  init = false;
	  
	  // doOverlay takes precedence over doOverlayCombo. The combo variant edits the secondary
	  // data's chart (chart.mData2.chart) and hides the axis controls.
	  if(doOverlay)
		  addOverlayPanel(chart, true);
	  else if(doOverlayCombo)
	  	  addOverlayPanel(chart.mData2.chart, false);
	  
	  if(doStackArea)
		  addStackAreaPanel();
	  
	  if(doHLCO)
		  addHLCOPanel();
	  
	  if(doComboLine) 
		  addComboLinePanel();
		  
	  // Scatter charts get per-axis date/time panels plus a cut-off point panel. The axis panels
	  // can still end up absent, as decided in addDateTimeAxisPanels.
	  if(doScatter) {
		  addDateTimeAxisPanels();
		  addCutOffPointPanel();
	  }
	  
	  if(doBox)
		  addBoxPanel();
  }
  
  /**
   * Sizes the window to its preferred size but caps the height at 60 percent of the screen, then
   * centers it on the owner. For example, on a 1080-pixel-high screen a 900-pixel dialog is cut to
   * 648.
   */
  private void setPosition() {
	pack();
	Dimension screenSize = getToolkit().getScreenSize(); 
	Dimension dim = getPreferredSize();
	if (dim.height > screenSize.height*0.6) {
	    dim.height = (int)(screenSize.height*0.6);
	}
	setSize(dim);
	setLocationRelativeTo(getParent());
  }
  private void addOverlayPanel(Chart chart, boolean displayAxis) {
	  
	  overlayPanel = new OverlayPanel(chartMain, chart, displayAxis);
  }
  private void addStackAreaPanel() {
	  
	  stackAreaPanel = new StackAreaPanel(chartMain, chart);
  }
  
  private void addHLCOPanel() {
	  hlcoPanel = new HLCOPanel(chart);
  }
  private void addComboLinePanel() 
  {
	  comboLinePanel = new ComboLinePanel(chartMain, chart);
  }
  private void addBoxPanel()
  {
	  boxPanel = new BoxPanel(chartMain, chart);
  }
  private void addCutOffPointPanel() {
	  cutOffPointPanel= new CutOffPointPanel(chartMain, chart);
  }
  /**
   * Creates a DateAxisPanel only for coordinate columns whose axis type is date/time, and stores
   * it at that column's index in coordCol. For example, a numeric X and a date Y give {null,
   * panel, null}.
   */
  private void addDateTimeAxisPanels() {
	  this.axisPanel = new DateAxisPanel[3];
	  boolean reset = true;
	  for(int i=0; i<this.chart.coordCol.length; i++) {
		  if( DataType.isDateTime(this.chart.colData[this.chart.coordCol[i]].axisType)) {
			  reset = false;
			  this.axisPanel[i] = new DateAxisPanel(this.chartMain, chart, i);
		  }
	  }
	  
	  // With no date/time axis the array is dropped, so init() and actionPerformed skip it, and
	  // nothingToShow is raised for the caller to check.
	  if(reset) {
		  this.axisPanel = null;
		  this.nothingToShow = true;
	  }
  }
  
  boolean isNothingToShow() {
	  return this.nothingToShow;
  }
  /**
   * Tests panel combinations in a fixed order and uses the first match, so the order of these
   * branches decides which panels appear together. Each branch puts the content at Center and the
   * OK/Cancel row at South.
   */
  private void init() {
	  
	  if(init) return;

	  this.setBackground(Color.lightGray);
	  
      JPanel contentPane = (JPanel)this.getContentPane();

    contentPane.setLayout(new BorderLayout());

    JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    okButton = new JButton(LanguageEncoder.getText("OK"));
    okButton.addActionListener(this);
    cancelButton = new JButton(LanguageEncoder.getText("Cancel"));
    cancelButton.addActionListener(this);
    buttonPanel.add(okButton);
    buttonPanel.add(cancelButton);

    // Overlay combined with stack area, HLCO or combo line gets a tabbed pane with Overlay first.
    // The overlay and stack area editors are wrapped in scroll panes; the others are added as they
    // are.
    if(this.overlayPanel != null && (this.stackAreaPanel != null || this.hlcoPanel != null || this.comboLinePanel != null)) {

      JTabbedPane tabPanel = new JTabbedPane();
	  JScrollPane scrollPane = new JScrollPane(overlayPanel);
	  tabPanel.add(LanguageEncoder.getText("Overlay"), scrollPane);

	  if(this.stackAreaPanel != null) {
		  JScrollPane scrollPane2 = new JScrollPane(stackAreaPanel);
		  tabPanel.add(LanguageEncoder.getText("Stack Area"), scrollPane2);
	  }
	  
	  if(this.hlcoPanel != null) 
		  tabPanel.add(LanguageEncoder.getText("HLCO"), hlcoPanel);

	  if(this.comboLinePanel != null) 
		  tabPanel.add(LanguageEncoder.getText("Combo Line"), comboLinePanel);

	  contentPane.add("Center",tabPanel);
	  contentPane.add("South", buttonPanel);
	  

    } else if(this.hlcoPanel != null && this.comboLinePanel != null) {

        JTabbedPane tabPanel = new JTabbedPane();
  	    tabPanel.add(LanguageEncoder.getText("HLCO"), this.hlcoPanel);
        tabPanel.add(LanguageEncoder.getText("Combo Line"), this.comboLinePanel);

  	    contentPane.add("Center",tabPanel);
        contentPane.add("South", buttonPanel);

    } else if(this.hlcoPanel != null) {

	  contentPane.add("Center",hlcoPanel);
	  contentPane.add("South", buttonPanel);
    } else if(this.overlayPanel != null) {

	  contentPane.add("Center",overlayPanel);
	  contentPane.add("South", buttonPanel);
    } else if(this.stackAreaPanel != null && this.comboLinePanel == null) {

	  JScrollPane scrollPane2 = new JScrollPane(stackAreaPanel);
    	  
      contentPane.add("Center", scrollPane2);
      contentPane.add("South", buttonPanel);
    } else if(this.stackAreaPanel != null && this.comboLinePanel != null) {
        JTabbedPane tabPanel = new JTabbedPane();
        JScrollPane scrollPane2 = new JScrollPane(stackAreaPanel);
	    tabPanel.add(LanguageEncoder.getText("Stack Area"), scrollPane2);
        tabPanel.add(LanguageEncoder.getText("Combo Line"), this.comboLinePanel);
  	    
        contentPane.add("Center", tabPanel);
        contentPane.add("South", buttonPanel);

    } else if(this.boxPanel != null && this.comboLinePanel != null) {
        JTabbedPane tabPanel = new JTabbedPane();
	    tabPanel.add(LanguageEncoder.getText("BOX"), this.boxPanel);
	    tabPanel.add(LanguageEncoder.getText("Combo Line"), this.comboLinePanel);
  	    
        contentPane.add("Center", tabPanel);
        contentPane.add("South", buttonPanel);
    } else if(this.cutOffPointPanel != null && this.comboLinePanel != null) {
        JTabbedPane tabPanel = new JTabbedPane();
	    tabPanel.add(LanguageEncoder.getText("Combo Line"), this.comboLinePanel);
	    tabPanel.add(LanguageEncoder.getText("Cut Off Point"), this.cutOffPointPanel);
  	    
        contentPane.add("Center", tabPanel);
        contentPane.add("South", buttonPanel);
    } else if(this.axisPanel != null && this.comboLinePanel != null) {
        JTabbedPane tabPanel = new JTabbedPane();
        
        // Tab labels follow the array index: 0 is X, 1 is Y and 2 is Z. Only non-null slots get a
        // tab.
        for(int i=0; i<this.axisPanel.length; i++) {
        	String axisType = " ";
        	if(i==0)
        		axisType ="X ";
        	else if(i ==1)
        		axisType ="Y ";
        	else if(i ==2)
        		axisType ="Z ";
 
        	if(this.axisPanel[i] != null)
        		tabPanel.add(axisType+LanguageEncoder.getText("Date/Time Axis"), axisPanel[i]);
        }
	    tabPanel.add(LanguageEncoder.getText("Combo Line"), this.comboLinePanel);

        contentPane.add("Center", tabPanel);
        contentPane.add("South", buttonPanel);
    } else if(this.axisPanel != null) {
        // Counts the date/time axis panels actually created. There is at least one, because the
        // array is kept only when some axis qualified.
        int panelCt = 0;
        for(DateAxisPanel element : axisPanel) {
        	if(element != null)
        		panelCt++;
        }
        // several date/time axes share a tabbed pane, a single one is shown directly
        if(panelCt > 1) {
        	JTabbedPane tabPanel = new JTabbedPane();
        	for(int i=0; i<this.axisPanel.length; i++) {
            	String axisType = " ";
            	if(i==0)
            		axisType ="X ";
            	else if(i ==1)
            		axisType ="Y ";
            	else if(i ==2)
            		axisType ="Z ";
     
            	if(this.axisPanel[i] != null)
            		tabPanel.add(axisType+LanguageEncoder.getText("Date/Time Axis"), axisPanel[i]);
            }
            contentPane.add("Center", tabPanel);
            contentPane.add("South", buttonPanel);   	
        } else {

	        // Exactly one slot is non-null here, so only that panel lands at Center.
	        for(DateAxisPanel element : this.axisPanel) 
	        { 
	        	if(element != null)
	        		contentPane.add("Center", element);
	        }
	        contentPane.add("South", buttonPanel);
        }
        	
    } else if(this.boxPanel != null) 
    {
            contentPane.add("Center", this.boxPanel);
            contentPane.add("South", buttonPanel);

    } else if(this.cutOffPointPanel != null) {
    	
    	contentPane.add("Center", this.cutOffPointPanel);
    	contentPane.add("South", buttonPanel);

    } else if(this.comboLinePanel != null) 
    {
        contentPane.add("Center", this.comboLinePanel);
        contentPane.add("South", buttonPanel);
    }    
    // Sizing must run after every component is added, because pack() measures them.
    setPosition();
    init = true;
  }

  /**
   * Builds the layout on the first call, so the panels created in the constructor are in place
   * before the dialog appears.
   */
  public void setVisible(boolean b) {
	  init();
	  super.setVisible(b);
  }
  
  public void actionPerformed(ActionEvent e) {
    
	Object source = e.getSource();
    if(source == okButton)  {

    	// A failed overlay update only shows a message. The remaining panels are still applied and
    	// the dialog still closes.
    	if(overlayPanel!=null && !overlayPanel.setValues()) {
    		new MessageDialog(chartMain, LanguageEncoder.getText("Error")).show(LanguageEncoder.getText("Overlay Options: Cannot set all invisible!"));
    	}
    	
    	if(stackAreaPanel != null)
    		stackAreaPanel.setValues();

    	if(hlcoPanel != null)
    		hlcoPanel.setValues();

    	// A combo line error stops here and leaves the dialog open. Overlay, stack area and HLCO
    	// values set above have already been applied by then.
    	if(comboLinePanel != null) {
    		String errorMsg = comboLinePanel.setValues();
    		if(errorMsg != null) {
        		new MessageDialog(chartMain, LanguageEncoder.getText("Error")).show(errorMsg);
      	    	return;
    		}
    	}
    	
    	if(this.boxPanel != null)
    		this.boxPanel.setValues();
    	
    	if(this.cutOffPointPanel != null)
    		this.cutOffPointPanel.setValues();

    	if(this.axisPanel != null) {
    		for(DateAxisPanel element : this.axisPanel) { 
    			if(element != null) {
    				element.setValues();
    		    }
    		}	
    	}

  	    // Runs only after every panel has been applied, so the legend, the modified flag and the
  	    // repaint all reflect the new settings.
  	    chartMain.invalidateLegend();
      chartMain.setModified();
	  chartMain.chartPanel.repaint();
	  dispose();
    } else if(source == cancelButton) {
    	// If the step-line checkbox was toggled, this applies the opposite of its current
    	// selection and clears the flag. That restores the chart's step-line setting before the
    	// dialog closes.
    	if(this.comboLinePanel != null && this.comboLinePanel.stateChanged) {
    		this.comboLinePanel.setStepLineEnabled(!this.comboLinePanel.checkStep.isSelected());
    	    this.comboLinePanel.stateChanged = false;
    	}
    	dispose();
     }
   }
}
