/*
 * Runs a wizard-style dialog that edits a chart's data mapping and chart type by swapping two
 * panels in its content pane: a ChartOption panel built in the constructor and a ChartType panel
 * built on the first Prev click. init lays out the option panel and sizes the window, and
 * initialize refreshes it later, fully rebuilding it only when changeType or reloadData is set.
 * actionPerformed routes every button: Prev and Next switch panels, Fetch reloads data in
 * ChartMain, Done either pushes the edited chart into ChartMain or only records acceptance, and
 * Cancel or closing the window leave isCancelled true. oldCategoryColumn carries the category name
 * between calls so that Done can tell whether the category mapping changed.
 */
package sellerio.chart.designer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.sql.Types;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;

import sellerio.chart.Chart;
import sellerio.chart.PreprocInfo;
import sellerio.common.swing.MessageDialog;
import sellerio.common.swing.QbDialog;
import sellerio.common.util.internal.LanguageEncoder;

public class OptionDialog extends QbDialog {
    private static final Logger LOGGER = Logger.getLogger(OptionDialog.class.getName());
    boolean bcompute = true;
    Chart chart;
    ChartType chartTypePanel;
    ChartOption chartOptionPanel;
    Dimension screensize;
    ChartMain chartMain;
    /**
     * initialize reads this to choose a full rebuild over a value refresh; Next sets it true, and
     * init and initialize clear it.
     */
    boolean changeType = true; //Do not inherit from the current Chart settings when true
    /**
     * True while the ChartType page is shown; Prev sets it and Next and init clear it.
     */
    boolean isChartType = false;

    String oldCategoryColumn = null; // use this to check whether the category
    // column gets changed
    boolean usingChartInChartMain = true;
    /**
     * Starts true so that any exit other than Done reads as cancelled; only the Done branch clears
     * it.
     */
    boolean isCancelled = true;

    public OptionDialog(ChartMain chartMain) {
        // Edits the chart currently shown in ChartMain and commits the result back to it on Done.
        this(chartMain, chartMain.chartPanel.chart, true);
    }

    public OptionDialog(ChartMain chartMain, Chart displayChart,
                        boolean usingChartInChartMain) {
        super(chartMain, LanguageEncoder.getText( "Options..."), true);
        this.chartMain = chartMain;
        this.chart = displayChart;
        this.usingChartInChartMain = usingChartInChartMain;

        // The option panel is created once and reused by init, initialize and the Next branch;
        // this dialog listens to its buttons.
        chartOptionPanel = new ChartOption(chart.parameters, false);
        chartOptionPanel.addActionListener(this);

        // remember the category column name!
        this.oldCategoryColumn = chart.getCategoryName();
    }

    public void init() {
        init(chartMain.chartPanel.chart);
    }

    /**
     * Must run before the dialog is shown: it installs the option panel and is the only place
     * screensize is assigned, which the Next branch reuses for centering. Clearing changeType here
     * means a following initialize(false) only copies values into the existing controls.
     */
    public void init(Chart inputChart) {
        this.chart = inputChart;
        this.isChartType = false;

        setDefaultTitle();
        chartOptionPanel.initialize(chart.chartType, chart.is2DChart,
                chart.colData, chart);
        chartOptionPanel.chartPanel.progressiveDraw = true;
        changeType = false;
        chartOptionPanel.chartPanel.setDialog(this);
        JPanel contentPane = (JPanel) getContentPane();
        contentPane.setLayout(new BorderLayout());
        contentPane.add("Center", chartOptionPanel);

        screensize = getToolkit().getScreenSize();
        // Centers the window on the panel's size, e.g. a 1920x1080 screen and an 800x600 panel
        // give bounds (560, 240, 800, 600).
        setBounds((screensize.width - chartOptionPanel.width) / 2,
                (screensize.height - chartOptionPanel.height) / 2,
                chartOptionPanel.width, chartOptionPanel.height);
    }

    public void initialize(boolean reloadData) {
        initialize(chartMain.chartPanel.chart, reloadData);
    }

    /**
     * Rebuilds the option panel when the type was just changed through Next or fresh data is
     * requested, and otherwise only copies the chart's settings into the existing controls. The
     * category name is cached again so that Done compares against the state at this call.
     */
    private void initialize(Chart inputChart, boolean reloadData) {
        this.chart = inputChart;
        setDefaultTitle();
        if (changeType || reloadData) {
            chartOptionPanel.initialize(chart.chartType, chart.is2DChart,
                    chart.colData, chart, reloadData);
            changeType = false;
        } else {
            chartOptionPanel.setValues(chart);
        }
        chartOptionPanel.chartPanel.progressiveDraw = true;
        this.oldCategoryColumn = chart.getCategoryName(); // cache the category
        // column name
    }

    private void setDefaultTitle() {
        setTitle(LanguageEncoder.getText( "Select Data Mapping for") + " "
                + Chart.TypeName(chart.chartType, chart.is2DChart));
    }

    /**
     * Prefers the option panel's working chart, since Next and the panel's editing replace it, and
     * falls back to the chart given at construction or init.
     */
    public Chart getChart() {
        if (chartOptionPanel != null && chartOptionPanel.chartPanel != null
                && chartOptionPanel.chartPanel.chart != null)
            return chartOptionPanel.chartPanel.chart;

        return this.chart;
    }

    public boolean isCancelled() {
        return this.isCancelled;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        try {
            this.isCancelled = true;
            // Closing the window counts as a cancel; the option panel is asked to repaint, and any
            // failure there is only logged so the close still goes ahead.
            chartOptionPanel.chartRepaint(true);
        } catch (Exception ex) {
            LOGGER.log(Level.FINEST, "Error closing window", ex);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object target = e.getSource();
        // Java groups this as (type panel exists and is its cancel) or option-panel cancel, so the
        // option panel's cancel works before any type panel has been built.
        if (chartTypePanel != null && target == chartTypePanel.cancel
                || target == chartOptionPanel.butcancel) {
            this.isCancelled = true;
            setVisible(false);
            return;
        }

        // Captured before Next rebuilds the panel so that a change of chart type can be detected
        // and the defaults reset.
        int oldtype = chartOptionPanel.chartPanel.chart.chartType;
        if (chartTypePanel != null && target == chartTypePanel.buttonNext) {
            setTitle(LanguageEncoder.getText( "Please wait..."));

            try {
                chartOptionPanel.initialize(chartTypePanel.chartType,
                        chartTypePanel.is2DChart, chart.colData, chartOptionPanel.chartPanel.chart);
            } catch (IllegalArgumentException ex) {
                // A message-less IllegalArgumentException is reported as no data to plot, any
                // other as its own message; either way the title is restored and the type page
                // stays up so the user can pick again.
                if (ex.getMessage() == null) {
                    LOGGER.log(Level.FINE, "No data to plot", ex);
                    new MessageDialog(findFrame(this), LanguageEncoder.getText(
                            "Warning")).show(LanguageEncoder.getText( "No data to plot"));
                } else {
                    LOGGER.log(Level.FINE, "Failed to initialize chart option panel", ex);
                    new MessageDialog(findFrame(this), LanguageEncoder.getText(
                            "Warning")).show(ex.getMessage()); // data not valid
                }
                setDefaultTitle();
                return;
            }

            chartOptionPanel.chartPanel.setDialog(this);
            // The rebuilt panel's chart becomes this dialog's chart, so the title and a later Prev
            // use the newly chosen type.
            chart = chartOptionPanel.chart;

            if (chart.chartType != oldtype)
                chart.setDefault(); // reset text color, number options etc.

            // The dialog is hidden while its content is swapped and resized, then shown again,
            // centered with the same arithmetic as init.
            setVisible(false);
            getContentPane().removeAll();

            add("Center", chartOptionPanel);
            validate();
            setDefaultTitle();
            setBounds(0, 0, chartOptionPanel.width, chartOptionPanel.height);
            setLocation((screensize.width - chartOptionPanel.width) / 2,
                    (screensize.height - chartOptionPanel.height) / 2);
            isChartType = false;
            setVisible(true);
            if (target == chartTypePanel.buttonNext) {
                // Marks the type as changed so the next initialize call rebuilds the panel instead
                // of refreshing it.
                changeType = true;
            }
            return;
        }
        if (target == chartOptionPanel.butprev) {
            // The type panel is built once, when first needed, and reused; setType preselects the
            // current chart's type on every visit.
            if (chartTypePanel == null)
            {
                chartTypePanel = new ChartType(this);
                chartTypePanel.addActionListener(this);
                chartTypePanel.init(false);
            }
            chartTypePanel.setType(chart.chartType, chart.is2DChart); // set
            // chart
            // type
            setVisible(false);
            getContentPane().removeAll();
            add("Center", chartTypePanel);
            pack();
            validate();
            setTitle(LanguageEncoder.getText( "Select Chart Type"));
            isChartType = true;
            // A fixed size applied after pack, so the type page always opens at 570x500 whatever
            // its packed size.
            setSize(570, 500);
            setVisible(true);
            return;
        }
        if (target == chartOptionPanel.fetchButton) {
            LOGGER.finest("OptionDialog: fetch button event received");
            // Fetch hands the edited chart to ChartMain, resets several preprocessing options on
            // it and reloads the data; this branch has no return and falls through to the Done
            // test, which does not match this source.
            chartOptionPanel.chartPanel.chart.setTimeChart(true); // set the
            // timechart
            // property

            chartMain.chartPanel.chart = chartMain.chart = chartOptionPanel.chartPanel.chart;
            PreprocInfo tsInfo = chartMain.chart.getPreprocInfo();
            tsInfo.aggrOp[0] = 0;
            tsInfo.isLinear = false;
            tsInfo.bRounded = false;
            tsInfo.selectColType = chartOptionPanel.chart.getCategoryType();
            chartMain.do_Reload();
        }

        if (target == chartOptionPanel.butdone) {
            chartMain.setShowReportDataHasChangedDialog(false);

            if (!usingChartInChartMain) {
                this.isCancelled = false;
                setVisible(false);
                return;
            }

            String newCategoryColumn = null;
            int categoryType;
            int subValueMap = -1;
            boolean secondaryAxis = false;
            boolean showAggregateDialog = false;

            // get the new category column name
            newCategoryColumn = chartOptionPanel.chartPanel.chart
                    .getCategoryName();
            // The comparison below ignores case, so changing only the letter case of the category
            // column does not count as a change and keeps the time-chart setting and preprocessing
            // info.
            categoryType = chartOptionPanel.chartPanel.chart.getCategoryType();
            subValueMap = chartOptionPanel.chartPanel.chart.getSubValueMap();
            // A negative sub-value map means no secondary axis; the flag is passed on to the
            // aggregate dialog.
            if (subValueMap < 0)
                secondaryAxis = false;
            else
                secondaryAxis = true;

            // check to see if category column changes
            if (!oldCategoryColumn.equalsIgnoreCase(newCategoryColumn)) {
                // setTimeChart
                chartOptionPanel.chartPanel.chart.setTimeChart(false);
                // clear preproc info
                chartOptionPanel.chartPanel.chart.clearPreprocInfo();
                // set the flag to true
                showAggregateDialog = true;
                // cache the new category column
                oldCategoryColumn = newCategoryColumn;
                // inspect categoryType
                switch (categoryType) {
                // Here the category type only selects a log message; it is used again below to
                // decide on the aggregate dialog.
                case Types.DATE: {
                    LOGGER.finest("New category type: Types.DATE");
                    break;
                }
                case Types.TIME: {
                    LOGGER.finest("New category type: Types.TIME");
                    break;
                }
                case Types.TIMESTAMP: {
                    LOGGER.finest("New category type: Types.TIMESTAMP");
                    break;
                }
                default: {
                    LOGGER.finest("Unknown category type");
                    break;
                }
                } // switch
            }

            // The edited chart is committed to ChartMain and the document marked modified before
            // hiding; isCancelled is cleared only after the commit.
            chartMain.setChart(chartOptionPanel.chartPanel.chart, true);
            chartMain.chartPanel.chart.newSurface();
            chartMain.setModified(); // chart changed so modified
            this.isCancelled = false;
            setVisible(false);

            // Launch the aggregate dialog if there are too many data
            // points and the user changed the category column.
            // It is not shown in the report version of the designer.
            Chart tempChart = chartOptionPanel.chartPanel.chart;
            // The aggregate dialog opens only when all of these hold: the value column's dataType
            // is nonzero, there is no subvalue column or its dataType is nonzero, the category
            // changed, this is not the report version, the value column has at least 250 entries
            // and the category is DATE, TIME or TIMESTAMP. Example: 300 TIMESTAMP rows after a
            // category change open it; 249 rows do not.
            if (tempChart.colData[tempChart.valueCol].dataType != 0) {
                if ((tempChart.subvalueCol < 0) || (tempChart.colData[tempChart.subvalueCol].dataType != 0)) {
                    if (showAggregateDialog) {
                        if (!chartMain.isReportVersion()) {
                            if (tempChart.colData[tempChart.valueCol].getSize() >= 250) {
                                switch (categoryType) {
                                case Types.TIME:
                                case Types.DATE:
                                case Types.TIMESTAMP:
                                    chartMain.launchAggregateDialog(secondaryAxis,
                                            categoryType, true);
                                    break;
                                }
                            }
                        }
                    }
                }
            }

            // reset the display by week
            if (this.chart.isDisplayByWeek(0)) {
                // When week display is on, the option panel's chart has index 0 switched off and
                // then back on, leaving it on.
                chartOptionPanel.chartPanel.chart.setDisplayByWeek(
                        0, false);
                chartOptionPanel.chartPanel.chart.setDisplayByWeek(
                        0, true);
            }

            return;
        }
    }
}
