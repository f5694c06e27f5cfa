/*
 * Modal dialog wrapping a ZoomOptions panel that edits the chart's time series preprocessing for
 * zooming or drill-down. The constructor loads the chart's current settings into the panel.
 * Ticking the enable box, pressing the aggregate button or opening in drill-down mode launches
 * ChartMain's aggregate dialog. OK checks the range bounds and, outside drill-down, the scale,
 * then writes the panel back into the chart's PreprocInfo, and only the zoom path reloads the
 * chart. Cancelling, closing the window, or a drill-down aggregation that returns false sets
 * isCancelled for the caller to read.
 */
package sellerio.chart.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.WindowEvent;
import java.sql.Timestamp;
import java.util.logging.Logger;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import sellerio.chart.Chart;
import sellerio.chart.PreprocInfo;
import sellerio.chartviewer.swing.ZoomOptions;
import sellerio.common.swing.BorderPanel;
import sellerio.common.swing.MessageDialog;
import sellerio.common.swing.QbDialog;
import sellerio.common.util.internal.LanguageEncoder;

/**
   this dialog is for preprocessing setup
   However, zoom and drilldown, both using time series preprocessing, also use this
   dialog for part of their setup.
**/
public class ZoomDialog extends QbDialog {

    private static final Logger LOGGER = Logger.getLogger(ZoomDialog.class.getName());

    /**
     * The options panel shown in the dialog; each handler reads and writes the settings through
     * it.
     */
    ZoomOptions zoomOpts = null;
    ChartMain chartMain = null;
    /**
     * When true, the dialog forces zoom on, aggregates at once and skips the scale check on OK.
     */
    boolean isForDrillDown = false;

    // Flag to suppress item events while the dialog updates its own components
    boolean enableItemStateChanged = true;

    // Flag to determine whether zoom has been cancelled
    boolean isCancelled = false;

    public ZoomDialog(ChartMain chartMain, int categoryType) {
        this(chartMain, categoryType, false, LanguageEncoder.getText("Zoom Options..."), false);
    }

    public ZoomDialog(ChartMain chartMain, int categoryType, boolean setEnableZoom)
    {
        this(chartMain, categoryType, false, LanguageEncoder.getText("Zoom Options..."), setEnableZoom);
    }

    public ZoomDialog(
           ChartMain chartMain,
           int categoryType,
	   boolean isForDrillDown,
	   String dialogTitle,
	   boolean setEnableZoom ) {

        super( chartMain, dialogTitle, true );

	// Item events are muted during construction so the setSelected calls below do not launch the
	// aggregate dialog a second time through itemStateChanged.
	enableItemStateChanged = false;

        this.chartMain = chartMain;
	this.isForDrillDown = isForDrillDown;

	boolean isLinearEnabled = true;

	// Linear scale is not available for circular charts
	if (chartMain.chart.isCircularChart()) {
	    isLinearEnabled = false;
	}
        
	zoomOpts = new ZoomOptions( LanguageEncoder.getText("Enter data range"), 
	    				       categoryType, 
					       true, 
					       isForDrillDown, 
					       isLinearEnabled );

        // Preloads the panel from the chart's current preprocessing settings.
        zoomOpts.extractPreprocInfo(chartMain.chart);
        zoomOpts.addActionListener(this); // listens to everything
	zoomOpts.addItemListener(this); 

        JPanel mainPanel;
        mainPanel = new BorderPanel( LanguageEncoder.getText("Enter data range") );
        mainPanel.setLayout(new BorderLayout());
        mainPanel.add( "Center", zoomOpts );
        JPanel cop = (JPanel) getContentPane();
        cop.add("Center", mainPanel);
        cop.setBackground( Color.lightGray );
        // The size comes from getPreferredSize, which is fixed at 600x250.
        setSize(getPreferredSize());

	if (setEnableZoom) {
           zoomOpts.enableZoom.setSelected( true );
	}
	
	if ( isForDrillDown ) {

	    zoomOpts.enableZoom.setSelected(true);

	    // Launch the data aggregate dialog
	    Chart chart = chartMain.chart;
	    boolean secondaryAxis = false;
	    int catType = chart.getCategoryType();
	    int subValueMap = chart.getSubValueMap();

	    // A non-negative sub value map means the chart uses a secondary axis; both event handlers
	    // repeat the same test.
	    if ( subValueMap < 0 ) {
	        secondaryAxis = false;
            }
	    else {
	        secondaryAxis = true;
            }

	    boolean aggregated = 
		chartMain.launchAggregateDialog( secondaryAxis,
	                                         catType, 
	                                         false,
						 false,
						 isForDrillDown );

            if ( !aggregated ) // aggregation not completed
		isCancelled = true;

	}

	enableItemStateChanged = true;
    }

    /** Closing the dialog counts as cancelling it */
    public void windowClosing(WindowEvent e) {
	super.windowClosing(e);
	isCancelled = true;
    }

    public boolean isCancelled() {
	return isCancelled;
    }

    public ZoomOptions getZoomOptions() {
        return zoomOpts;
    }

    public Timestamp getRangeValue(int index) {
        return zoomOpts.getRangeValue(index);
    }

    public String getScaleValue() {
        return zoomOpts.getScaleValue();
    }

    public int getScaleUnit() {
	return zoomOpts.getScaleUnit();
    }

    public boolean isLinearScale() {
	return zoomOpts.isLinearScale();
    }

    // Need to control the event for all components in this dialog
    public void itemStateChanged(ItemEvent e) {

        if ( !enableItemStateChanged ) // avoid reentrant handling
	    return;

	// The flag stays cleared for the whole handler so the setSelected and enableOptions calls
	// below cannot re-enter it.
	enableItemStateChanged = false;

        Object target = e.getSource();

	Chart chart = chartMain.chart;
	boolean secondaryAxis = false;
	int subValueMap = -1;
	int categoryType = chart.getCategoryType();

        // Only the enable box is handled here; other item events pass through with no effect.
        if ( target == zoomOpts.enableZoom ) {

	    subValueMap = chart.getSubValueMap();

	    if ( subValueMap < 0 ) {
	        secondaryAxis = false;
	    }
	    else {
	        secondaryAxis = true;
	    }

	    if (((JCheckBox)target).isSelected()) {

	        // launch the data aggregate dialog
	        chartMain.launchAggregateDialog( secondaryAxis, 
					         categoryType, 
					         false,
					         false,
					         isForDrillDown );

	        // Re-ticks the box after the aggregate dialog returns, so zoom stays enabled.
	        zoomOpts.enableZoom.setSelected(true);

	    }

	    // The panel's options follow the box: enabled when it is ticked and disabled when it is
	    // cleared.
	    zoomOpts.enableOptions(((JCheckBox)target).isSelected());

        }

	enableItemStateChanged = true;
    }

    // Need to control the event for all components in this dialog
    public void actionPerformed(ActionEvent e) {

        Object target = e.getSource();

	Chart chart = chartMain.chart;
        // Fetched up front but used only to build the invalid scale message.
        PreprocInfo tsInfo = chart.getPreprocInfo();
	boolean secondaryAxis = false;
	int subValueMap = -1;

        if ( target == zoomOpts.cancelButton ) {

	    isCancelled = true;
            // Hiding the modal dialog returns control to the caller, which can then read
            // isCancelled.
            setVisible(false); // cancels zooming

            return;

        }
        else if ( target == zoomOpts.aggregateButton ) {

	    // launch the data aggregate dialog
	    subValueMap = chart.getSubValueMap();
	    int categoryType = chart.getCategoryType();

	    if ( subValueMap < 0 ) {
	        secondaryAxis = false;
	    }
	    else {
	        secondaryAxis = true;
	    }
				
	    chartMain.launchAggregateDialog( secondaryAxis, 
	    				     categoryType, 
	    				     false,
					     false,
					     isForDrillDown );

	    return;

        }
        else if ( target == zoomOpts.okButton ) {

	    // Take care of range
	    if ( !zoomOpts.checkBounds() ) {
			    // OK is refused while the lower bound is not earlier than the upper bound, and the
			    // dialog stays open for correction.
			    MessageDialog.showError( chartMain, 
		                  true, LanguageEncoder.getText("The lower bound value should be chronologically less than the upper bound value" ) );
		        return;
	    }

	    if ( !isForDrillDown ) {

		    // Take care of scale
		    if ( zoomOpts.isValidScale( chart ) ) {
			// A valid scale writes the settings into the chart and reloads it. An invalid one
			// keeps the dialog open and reports the allowed range, built from the PreprocInfo
			// lower and upper interval and unit.
			setVisible(false);
	                zoomOpts.fillPreprocInfo( chart );
			chartMain.do_Reload();
			chartMain.setModifiedOnly();
	            }
		    else {

				LOGGER.finest("Invalid scale");

				String msg = LanguageEncoder.getText("Invalid Scale: \nScale must be between maximum scale and minimum scale\n");

				msg += LanguageEncoder.getText("Minimum allowable scale: \n\t");
				msg += zoomOpts.getStringScale( tsInfo.lInterval, tsInfo.lUnit ) + " \n ";

				msg += LanguageEncoder.getText("Maximum allowable scale: \n\t");
				msg += zoomOpts.getStringScale( tsInfo.uInterval, tsInfo.uUnit )  + " \n ";

				MessageDialog.showError( chartMain, true, msg );
	        }

	    }
	    else {

		// Scale is not validated for drill-down
			setVisible(false);
	                // Drill-down writes the settings and marks the chart modified but does not
	                // reload it.
	                zoomOpts.fillPreprocInfo( chart );

			chartMain.setModifiedOnly();
	    }

        }

    }


    public Dimension getPreferredSize()
    {
        // Fixed size, which the constructor also applies through setSize.
        return new Dimension(600, 250);
    }

}
