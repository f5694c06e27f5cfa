/*
 * Shows a modal dialog that wraps an AggregateOptions panel seeded from the chart's current
 * PreprocInfo, and applies the user's choices back to the chart when OK is pressed. The dialog
 * registers itself as the panel's action listener, so button presses arrive in actionPerformed.
 * There it either cancels, or validates the scale intervals and writes aggregate codes, column
 * indices, units and intervals into the chart's PreprocInfo. When the dialog was opened to switch
 * the chart to a time chart, Cancel turns that mode back off and OK continues into a ZoomDialog.
 * Callers read isCancelled after the modal dialog returns.
 */
package sellerio.chart.designer;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import javax.swing.JPanel;

import sellerio.chart.Chart;
import sellerio.chart.PreprocInfo;
import sellerio.common.swing.MessageDialog;
import sellerio.common.swing.QbDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.util.internal.DateTime;

/** 
 * This defines the dialog for aggregate settings.
 */

public class AggregateDialog  extends QbDialog 
{
    AggregateOptions aggregateOpts = null;
    ChartMain chartMain = null;
    /**
     * Whether the chart has a secondary axis; on OK it decides whether slot 1 of the aggregate
     * arrays gets a code and column or is marked -1.
     */
    boolean secondaryAxisExists = false;
    /**
     * When true, Cancel reverts the chart's time-chart flag and clears its preprocessing info, and
     * OK opens a ZoomDialog afterwards.
     */
    boolean changeTSValue = false;
    /**
     * Passed to the options panel to pick the unit list, and forwarded to ZoomDialog.
     */
    int categoryType; 
    /**
     * Set by Cancel and by closing the window; it stays false after OK.
     */
    boolean cancelDialog = false;
    /**
     * When true, OK skips interval validation.
     */
    private boolean isForDrillDown = false;

    public AggregateDialog(ChartMain chartMain, boolean isSecondaryAxis,
            int categoryType, boolean changeTSChart)
    {
        // Defaults to showing Cancel and to non-drill-down mode.
        this(chartMain, isSecondaryAxis, categoryType, changeTSChart, true, 
                false);
    }
    
    public AggregateDialog(ChartMain chartMain, 
            boolean isSecondaryAxis, int categoryType, boolean changeTSChart,
            boolean showCancel, boolean isForDrillDown)
    {
        super(chartMain, LanguageEncoder.getText("Aggregate Options..."), 
            true);
        this.chartMain = chartMain;
        this.secondaryAxisExists = isSecondaryAxis;
        this.categoryType = categoryType;
        this.isForDrillDown = isForDrillDown;
        this.changeTSValue = changeTSChart;
        aggregateOpts = new AggregateOptions(
                LanguageEncoder.getText("Enter aggregation options"), 
                isSecondaryAxis, categoryType, showCancel, isForDrillDown, 
                chartMain.chart.isHiLow());
        // Seeds the panel from the chart's current PreprocInfo, so reopening the dialog shows the
        // last applied choices.
        aggregateOpts.extractPreprocInfo(this.chartMain.chart);
        // Button presses in the panel are delivered to this dialog's actionPerformed, which
        // compares each event source with the panel's OK and Cancel buttons.
        aggregateOpts.addActionListener(this);
        JPanel contentPane = (JPanel)getContentPane();
        contentPane.add("Center", aggregateOpts);        
        setBackground(Color.lightGray);
        pack();
        setSize(getPreferredSize());
    }
    
    public AggregateOptions getAggregateOptions()
    {
        return aggregateOpts;
    }
    
    private String getScaleValue(int option)
    {
        return aggregateOpts.getScaleValue(option);
    }
    
    private int getScaleUnit(int option)
    {
        return aggregateOpts.getScaleUnit(option);
    }
    
    private int getAggregateFunction(int option)
    {
        return aggregateOpts.getAggregateFunction(option);
    }
    
    /**
     * Both fields must parse as integers, otherwise the check fails.
     * Each value is converted to seconds before comparison. For example, a minimum of 1 hours and
     * a maximum of 30 minutes fails the check.
     */
    private boolean checkIntervals()
    {
        int lUnit = getScaleUnit(0), uUnit = getScaleUnit(1);
        int lInterval, uInterval;
        try {
            lInterval = Integer.parseInt(getScaleValue(0));
            uInterval = Integer.parseInt(getScaleValue(1));
        } catch (NumberFormatException nfe) {
            return false;
        }
        long minVal = DateTime.getTotalSeconds(lInterval, lUnit);
        long maxVal = DateTime.getTotalSeconds(uInterval, uUnit);
        if (minVal > maxVal) {
            return false;
        }
        // Also rejects a non-positive minimum, such as 0 seconds; since min <= max was already
        // checked, a range that passes has a positive maximum too.
        if (minVal <= 0) {
            return false;
        }
        return true;        
    }

    public void windowClosed(WindowEvent e)
    {
    }
    
    public void windowClosing(WindowEvent e)
    {
        super.windowClosing(e);
        // Marks the dialog as cancelled, so isCancelled reports true when the window is closed
        // rather than confirmed.
        cancelDialog = true;;
    }
    
    public boolean isCancelled()
    {
        return cancelDialog;
    }
    
    public void actionPerformed(ActionEvent e)
    {
        Object target = e.getSource();
        Chart chart = chartMain.chart;
        ZoomDialog zoomDialog = null;
        if (target == aggregateOpts.cancelButton)
        {
            setVisible(false);
            cancelDialog = true;;
            if (changeTSValue) {
                chart.setTimeChart(false);
                chart.clearPreprocInfo();
            }
            return;
        }
        if (target == aggregateOpts.okButton) 
        {
            // Drill-down mode hides the scale rows, so the intervals are not checked there;
            // otherwise an invalid range keeps the dialog open and shows an error.
            if (!isForDrillDown && !checkIntervals()) {
                MessageDialog.showError(chartMain, true, LanguageEncoder.getText("The minimum scale increment value should be less than the maximumn scale increment value and not equals 0."));
                return;
            }
            setVisible(false);
           
            PreprocInfo tsInfo = chart.getPreprocInfo(); 
            
            tsInfo.aggrOp[0] = getAggregateFunction(0);
            
            // Column indices are stored as the chart's index plus one, and every index written
            // below uses the same offset.
            tsInfo.aggrColIndex[0] = chart.getPrimaryIndex() 
                    + 1;
            
            // For chart type 9 the hi and low columns fill slots 0 and 2; type 10 also fills slots
            // 3 and 4 from the open and close columns. On a hi-low panel getAggregateFunction
            // returns fixed codes for these slots.
            if (chart.getChartType() == 9) {
                tsInfo.aggrOp[0] = getAggregateFunction(0);
                tsInfo.aggrColIndex[0] = chart.hilowCol.hi 
                        + 1;
                tsInfo.aggrOp[2] = getAggregateFunction(2);
                tsInfo.aggrColIndex[2] = chart.hilowCol.low 
                        + 1;
            } else if (chart.getChartType() == 10) {
                tsInfo.aggrOp[0] = getAggregateFunction(0);
                tsInfo.aggrColIndex[0] = chart.hilowCol.hi 
                        + 1;
                tsInfo.aggrOp[2] = getAggregateFunction(2);
                tsInfo.aggrColIndex[2] = chart.hilowCol.low 
                        + 1;
                tsInfo.aggrOp[3] = getAggregateFunction(3);
                tsInfo.aggrColIndex[3] = chart.hilowCol.open 
                        + 1;
                tsInfo.aggrOp[4] = getAggregateFunction(4);
                tsInfo.aggrColIndex[4] = chart.hilowCol.close 
                        + 1;
            }
            if (secondaryAxisExists) {
                tsInfo.aggrOp[1] = getAggregateFunction(1);
                tsInfo.aggrColIndex[1] = chart.getSecondaryIndex() + 1;
            } else {
                // -1 marks that there is no secondary aggregate; extractPreprocInfo skips slot 1
                // when it holds -1.
                tsInfo.aggrOp[1] = -1;
            }
            chartMain.chartPanel.chart.fillAggregators(tsInfo.aggrOp[0],
                    tsInfo.aggrOp[1]);
            // Group columns are written only when the chart has a series or sum-by column (index 0
            // or more); otherwise the existing values are left unchanged.
            if (chart.getSeriesIndex() >= 0) {
                tsInfo.groupColIndex[0] = chart.getSeriesIndex() + 1;
            }
            if (chart.getSumByIndex() >= 0) {
                tsInfo.groupColIndex[1] = chart.getSumByIndex() + 1;
            }
            
            tsInfo.selectColIndex = chart.getCategoryIndex() + 1;
            tsInfo.lUnit = getScaleUnit(0);
            tsInfo.uUnit = getScaleUnit(1);
            // The texts are parsed again here; in non-drill-down mode checkIntervals has already
            // confirmed that both parse as integers.
            tsInfo.lInterval = Integer.parseInt(getScaleValue(0));
            tsInfo.uInterval = Integer.parseInt(getScaleValue(1));
            
            // Switching to a time chart continues into the zoom settings dialog after this one is
            // hidden.
            if (changeTSValue) {
                zoomDialog = new ZoomDialog(chartMain, categoryType, 
                    changeTSValue);
                zoomDialog.setVisible(true);
            }
        }
    }
}
