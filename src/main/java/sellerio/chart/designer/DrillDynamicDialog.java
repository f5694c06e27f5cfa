/*
 * Lets the user switch dynamic drill-down on or off for the chart shown in the owning ChartMain.
 * Ticking the check box runs the setup dialogs right away (zoom options, aggregate choice,
 * template name). The outcome is kept in the chart's primaryAggregate, which is reset to -1 when
 * setup is cancelled. OK then acts on that state: it reloads the chart as a dynamic summary, or
 * resets an existing drill-down when the box was cleared. Advanced reopens the setup dialogs
 * without touching the check box.
 */
package sellerio.chart.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import sellerio.chart.Chart;
import sellerio.chart.ReloadChart;
import sellerio.common.swing.BorderPanel;
import sellerio.common.swing.QbDialog;
import sellerio.common.util.internal.LanguageEncoder;

/**
* DrillDynamicDialog
**/
public class DrillDynamicDialog extends QbDialog implements ItemListener{

  ChartMain 	chartMain = null;
  JPanel	mainPanel = null;
  JPanel	buttonPanel = null;
  JCheckBox	checkDynamic = null;
  JButton	okButton = null;
  JButton	cancelButton = null;
  JButton	advancedButton = null;
  /**
   * Cleared in the constructor when the chart has no sub-value map (getSubValueMap() below 0), and
   * passed to every aggregate dialog this class opens.
   */
  boolean	secondaryAxis = true;
  /**
   * Re-entrancy guard for itemStateChanged: setSelected calls made inside the handler fire the
   * listener again, and those nested calls must return at once.
   */
  boolean	processing = false;

  /**
  * DrillDynamicDialog
  * @param chartMain the owning ChartMain
  */
  public DrillDynamicDialog(ChartMain chartMain){
    super( chartMain, LanguageEncoder.getText("Dynamic Drill-Down"), true);
    this.chartMain = chartMain;

    if ( chartMain.chartPanel.chart.getSubValueMap() < 0 )
	secondaryAxis = false;

    init();

    JPanel cop = (JPanel)this.getContentPane();
    cop.add("Center", mainPanel);
    cop.add("South", buttonPanel);
    pack();
    this.setSize(getPreferredSize());

  }

  /**
  * init
  */
  private void init(){
    setBackground(Color.lightGray);
    mainPanel = new BorderPanel(LanguageEncoder.getText("For Chart Viewer"));
    mainPanel.setLayout( new BorderLayout());
    checkDynamic = new JCheckBox(LanguageEncoder.getText("Enable Dynamic Drill-Down"));
    // The initial state is set before the listener is attached, so building the dialog fires no
    // item event.
    checkDynamic.setSelected( chartMain.chartPanel.chart.isDynamicDrillDown);
    checkDynamic.addItemListener(this);

    mainPanel.add("Center", checkDynamic);

    buttonPanel = new JPanel();
    buttonPanel.setLayout( new FlowLayout(FlowLayout.RIGHT));

    advancedButton 	= new JButton(LanguageEncoder.getText("Advanced"));
    // Advanced starts enabled only when dynamic drill-down is already ticked; itemStateChanged
    // updates it on later toggles.
    advancedButton.setEnabled( checkDynamic.isSelected());
    advancedButton.addActionListener(this);

    okButton 		= new JButton(LanguageEncoder.getText("OK"));
    okButton.addActionListener(this);

    cancelButton 	= new JButton(LanguageEncoder.getText("Cancel"));
    cancelButton.addActionListener(this);

    buttonPanel.add(advancedButton);
    buttonPanel.add(okButton);
    buttonPanel.add(cancelButton);

  }

  /**
  * do_DynamicDrillDown
  */
  private void do_DynamicDrillDown(){
    Chart	tempChart = chartMain.chartPanel.chart;

    chartMain.setModifiedOnly();
    chartMain.chartPanel.chart.resetDrillNumber();

    //Clean up data
    tempChart.usedColumns = null;
    tempChart.summaryChart = true;
    tempChart.isDynamicDrillDown = true;
    chartMain.enableZoomHistOptions( false);
    // reloadData is called only after the flags above are set on the current chart. The chart it
    // returns becomes both the drill-down parent and the chart on screen.
    tempChart = ReloadChart.reloadData( tempChart, true);
    
    chartMain.parentChart = tempChart;
    chartMain.setNewChart(tempChart);
    chartMain.enableNonDrillDownMenu(true);

  }

  /**
  * actionPerformed
  */
  public void actionPerformed(ActionEvent e){
	Object target = e.getSource();
	if ( target == cancelButton ){
	    // Cancel leaves no time-chart flag set on the chart.
	    if ( chartMain.chartPanel.chart.isTimeChart() ){
	    	    chartMain.chartPanel.chart.setTimeChart( false );
	    }

  	    this.setVisible( false );
	    return;
	}

	if ( target == advancedButton ){
		DrillDynamicName dnameDialog = null;
		DrillDownAggregate aggDialog = null;
    		int categoryType = chartMain.chartPanel.chart.getCategoryType();

		// Category types 91, 92 and 93 go through ChartMain's aggregate dialog and then the
		// template-name dialog; every other type gets only the DrillDownAggregate dialog.
		if ( categoryType == 92 ||
		     categoryType == 91 || 
		     categoryType == 93 ){

		   chartMain.launchAggregateDialog( secondaryAxis,
						    categoryType,
						    false,
						    false,
						    true);

		   dnameDialog = new DrillDynamicName( this.chartMain,
				LanguageEncoder.getText("Enter a drill-down template name"),
                                chartMain.getDrillDownName());
                   dnameDialog.pack();
                   dnameDialog.setVisible(true);
		}
		else{
		   aggDialog = new DrillDownAggregate( chartMain, secondaryAxis, false, true);
		   aggDialog.pack();
		   aggDialog.setVisible(true);
		}
		return;
	}

        if ( target == okButton ){
        	this.setVisible(false);
        	String oldTitle = chartMain.getTitle();
        
        	// There are three outcomes. Dynamic drill-down is enabled when an aggregate is chosen,
        	// the box is ticked and a drill-down name exists. The drill-down is reset when the
        	// chart is dynamic but the box was cleared. Otherwise only the time-chart flag is
        	// cleared. The window title shows a wait message while either of the first two runs.
        	if ( chartMain.chartPanel.chart.primaryAggregate != -1  && 
             	     checkDynamic.isSelected() &&
	    	     chartMain.getDrillDownName() != null ){
              		chartMain.setTitle( LanguageEncoder.getText("Please wait...") );
              		do_DynamicDrillDown();
              		chartMain.setTitle( oldTitle );
                }
            	else if ( chartMain.chartPanel.chart.isDynamicDrillDown &&
                          !checkDynamic.isSelected() )	{

	    	     chartMain.setTitle( LanguageEncoder.getText("Please wait...") );
              	     chartMain.resetDrillDownChart();
	    	     chartMain.setTitle( oldTitle );

		}
		else if ( chartMain.chartPanel.chart.isTimeChart() ){
    		    	chartMain.chartPanel.chart.setTimeChart( false );
		}
        }
  }

  /**
  * itemStateChanged
  */
  public void itemStateChanged(ItemEvent e) {

	if ( processing )
		return;

	processing = true;

	DrillDynamicName dnameDialog = null;
	DrillDownAggregate aggDialog = null;
	
	Object target = e.getSource();

	if ( checkDynamic.isSelected() )
		advancedButton.setEnabled(true);
	else
		advancedButton.setEnabled(false);
		
	// Ticking runs the setup. If no aggregate is chosen yet and drill-down is not already enabled,
	// category types 91, 92 and 93 go through zoom options and other types through the aggregate
	// dialog. Otherwise the code skips straight to the name dialog.
	if ( target == checkDynamic && checkDynamic.isSelected() ){
		if ( chartMain.chartPanel.chart.primaryAggregate < 0 &&
		     !chartMain.isDrillDownEnabled() ){

		    int categoryType = chartMain.chartPanel.chart.getCategoryType();
		    if (  categoryType == 92 ||
			  categoryType == 91 || 
			  categoryType == 93 ){
		    
		        boolean isZoomSuccessed = 
		          chartMain.do_ZoomOptions( true );
			   
			// The box follows the zoom result, and a failed zoom resets the aggregate and ends
			// setup. A successful zoom goes on to the name dialog only for time charts.
			checkDynamic.setSelected( isZoomSuccessed );
			if( !isZoomSuccessed ){
			    chartMain.chartPanel.chart.primaryAggregate = -1;
			    processing = false;
			    return;
			}

			if( !chartMain.chart.isTimeChart() ){
			    processing = false;
			    return;
			}
   		   }
		   else{
			aggDialog = new DrillDownAggregate( chartMain, secondaryAxis, false, true);
			aggDialog.pack();
			aggDialog.setVisible(true);

			// For other category types the aggregate dialog is the whole setup; cancelling it
			// unticks the box and resets the aggregate to -1.
			checkDynamic.setSelected( !aggDialog.isCancelled() );

			if ( aggDialog.isCancelled() )
			    chartMain.chartPanel.chart.primaryAggregate = -1;

			processing = false;
			return;
		   }
		}
		     
		dnameDialog = new DrillDynamicName( this.chartMain,
				LanguageEncoder.getText("Enter a base drill-down name to use"),
                                chartMain.getDrillDownName());

                dnameDialog.pack();
                dnameDialog.setVisible(true);

   		// Cancelling the name dialog unticks the box, but the guard drops the nested event, so the
   		// aggregate is reset here explicitly.
   		checkDynamic.setSelected( !dnameDialog.isCancelled() );
		 		
		if ( dnameDialog.isCancelled() )
			chartMain.chartPanel.chart.primaryAggregate = -1;
		  
                processing = false;
		return;
	}

	// A user untick clears the chosen aggregate. Every path out of this method resets processing
	// so the next toggle is handled.
	if ( target == checkDynamic && !checkDynamic.isSelected() )
		chartMain.chartPanel.chart.primaryAggregate = -1;

	processing = false;

   }

}
