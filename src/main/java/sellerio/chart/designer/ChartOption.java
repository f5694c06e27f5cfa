package sellerio.chart.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

import sellerio.chart.Chart;
import sellerio.chart.ColData;
import sellerio.chart.HiLowMap;
import sellerio.chart.LoadChart;
import sellerio.chart.ReadDataFile;
import sellerio.chart.ReloadChart;
import sellerio.common.swing.BorderPanel;
import sellerio.common.swing.CanShowHint;
import sellerio.common.swing.MessageDialog;
import sellerio.common.swing.PanelAction;
import sellerio.common.swing.QbDialog;
import sellerio.common.swing.SmartGridLayout;
import sellerio.common.swing.SteppedComboBox;
import sellerio.common.util.internal.DataType;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.util.internal.TransposeRS;

public class ChartOption extends PanelAction implements ItemListener, ListSelectionListener {
 
    private static final Logger LOGGER = Logger.getLogger(ChartOption.class.getName());
    private static final String OVERLAY_TEXT = LanguageEncoder.getText("Overlay");
    private static final String LINE_TEXT = LanguageEncoder.getText("Line");
    private static final String STACKAREA_TEXT = LanguageEncoder.getText("Stack Area");
    private static final String COLUMN_TEXT = LanguageEncoder.getText("Column");
    /**
     * Display text of the "no column" entry; wherever a combo offers it, the matching index array
     * slot holds -1, so selecting it maps the role to no column.
     */
    public static final String EMPTY = LanguageEncoder.getText("None");
    /**
     * Chart type code the panel is laid out for; getNewChartType and getChartTypeIndex list the
     * codes reachable from the chart type combo.
     */
    private int chartType;
    /**
     * Last chart type applied without error: initialize, a chart type change and a successful
     * reloadChart set it. Done passes it to the parent chart when it inserts a drill-down level.
     */
    private int appliedChartType;
    /**
     * Chooses between the 2D and 3D variants of the chart type list, the combo mode entries and
     * the Z axis row.
     */
    private boolean is2DChart;
    int width = 950;
    int height = 630;
    /**
     * Preview component; after every rebuild chart is reassigned from chartPanel.chart so this
     * class and the panel work on one Chart instance.
     */
    ChartPanel chartPanel;
    Chart chart;
    /**
     * Set only by the drill-down constructor; the drill-down paths read used columns, drill-down
     * maps, value maps and the size from it, so it must be non-null whenever drillDown is true.
     */
    private Chart parentChart;
    JButton butcancel, butprev, butdone, fetchButton;
    private CanShowHint statusBar;
    /**
     * Size handed to ChartPanel whenever a chart is created or replaced for the preview.
     */
    private Dimension defaultDimension = new Dimension(600, 500);
    /**
     * Chart size captured when the preview is built; Done restores it so the preview layout does
     * not change the size the chart keeps.
     */
    private Dimension originalDimension = null;
    /**
     * Fixed preferred width, in pixels, for every mapping combo and for the list scroller, so
     * swapping a combo for the list keeps the column width.
     */
    private int listSize = 130;
    /**
     * One combo per mapping role. Every role combo except choiceCType and choiceCombo has a
     * parallel index array below whose slot k holds the column index of the item at position k.
     */
    private SteppedComboBox
            choiceCType,  // chart type
            choiceSeries, choiceCategory,
            choiceSum,  // for sum
            choiceValue, // for single value
            choiceSubValue, // for sub-value
            choiceSubSeries,
            choiceAxisX, choiceAxisY, choiceAxisZ, choiceHigh,
            choiceLow, choiceClose, choiceOpen, // for Hi-Low value
            choiceCombo;   // for Combo
    private MyComboBoxRenderer myComboBoxRenderer;
    /**
     * Lists the columns whose data type is suitable for transposing; a non-adjusting selection
     * change rebuilds the data through valueChanged(JList).
     */
    private JList numericList;
    JScrollPane listScroller;
    /**
     * Multi Selection boxes; enabledisableCheckBox lets only one of them be checked at a time. A
     * checked box makes refreshDataMappingPanel show listScroller in place of its role's combo.
     */
    private JCheckBox
            multiSeries,
            multiCategory,
            multiSum,
            multiSubSeries;
    /**
     * Grid rebuilt by refreshDataMappingPanel with three cells per row: label, control, and a
     * checkbox or an empty label as filler.
     */
    private JPanel dataMappingPanel;
    /**
     * originalData holds the columns before any transpose and is what the list names come from;
     * transposedData holds the result of the last transpose, or null when the data is not
     * transposed.
     */
    ColData[] originalData, transposedData;
    /**
     * One flag per originalData column, true for columns selected in the list; it is passed to the
     * transpose and to the chart.
     */
    boolean[] transposeCol;
    /**
     * Columns the combos and name currently describe: originalData, or transposedData after a
     * transpose.
     */
    private ColData[] colData;
    /**
     * High, low, open and close column indexes for hi-low charts; setChartType passes the whole
     * object to the preview instead of dataval.
     */
    private HiLowMap hilow;
    private Vector vparam;
    /**
     * Display names for every colData column except the last, so name.length is colData.length -
     * 1; duplicate names carry an index suffix added by setName.
     */
    private String[] name;
    /**
     * datamap holds the dimension columns in order (series, category, sum for stack charts) and
     * only its first datadim entries are meaningful; dataval holds the value column at slot 0, or
     * the X, Y and Z columns for coordinate charts.
     */
    private int[] datamap, dataval;
    /**
     * datadim is the number of datamap entries in use (1 or 2 for non-stack charts, 2 or 3 for
     * stack charts); subSeries is the second-series column or -1; insertLevel is the drill-down
     * level handed to the parent on Done.
     */
    private int datadim, subSeries, insertLevel;
    /**
     * Each array is parallel to the combo of the same role. Slot k is the column index of item k,
     * and a leading -1 stands for EMPTY. Slots at or past the matching counter are left over from
     * earlier fills or still zero.
     */
    private int[] indexSeries, indexCategory, indexSum,
            indexValue, indexSubValue, indexSubSeries,
            indexAxisX, indexAxisY, indexAxisZ, indexHigh, indexLow, indexClose, indexOpen;
    /**
     * Fill counters for the index arrays: each is the next free slot and equals the item count of
     * its combo after setComboBoxesValue.
     */
    private int iSeries = 0, iCategory = 0, iSum = 0, iValue = 0, iSubValue = 0, iSubSeries = 0,
            iAxisX = 0, iAxisY = 0, iAxisZ = 0, iHigh = 0, iLow = 0, iClose = 0, iOpen = 0;
    private int[] listSelection;
    /**
     * Item labels for choiceCombo; updateMappingForChoiceComboStateChange and setValues translate
     * between a position in these arrays and the chart's combo type code (0 line, 1 stack area, 2
     * column, 3 overlay).
     */
    private String[] comboName = {LINE_TEXT, STACKAREA_TEXT, OVERLAY_TEXT},
            comboName2 =
            {LINE_TEXT, COLUMN_TEXT, OVERLAY_TEXT},
            comboName3 =
            {LINE_TEXT, COLUMN_TEXT},
            comboName4 =
            {LINE_TEXT, OVERLAY_TEXT};
    private boolean drawPreviousButton = true;
    private boolean drillDown = false;
    /**
     * Raised by the updateMapping handlers when a selection changed the mapping; itemStateChanged
     * reloads the chart when it is set and reloadChart clears it.
     */
    public boolean reloadNeeded = false;
    /**
     * True while init runs; item and action events are ignored then, because adding combo items
     * fires selection events.
     */
    public boolean initializing = false;
    /**
     * When false, itemStateChanged ignores SELECTED events; DESELECTED events of the checkboxes
     * are still processed.
     */
    boolean processComboBoxEvent = true;
    /**
     * When true, the updateMapping handlers change the mapping without raising reloadNeeded, so
     * many defaults can be applied with a single later reload.
     */
    boolean disableReloadNeeded = false;
    /**
     * Cleared by clearListSelection so that programmatic clearing of the list does not start a new
     * transpose.
     */
    boolean processListEvent = true;
    /**
     * Set when init finds a transposed chart while originalData is already known; init then forces
     * series multi selection and rebinds the chart to the transposed data.
     */
    boolean fromReportChartCreate = false;
    /**
     * Second step-line state saved while a non-line combo mode is active, restored when the combo
     * returns to Line.
     */
    private boolean stepline2 = false;

    /**
     * Non-drill-down variant: the caller must still call an initialize overload before the panel
     * is usable.
     */
    public ChartOption(Vector _param, boolean _drawPreviousButton) {
        vparam = _param;
        drawPreviousButton = _drawPreviousButton;
    }

    /**
     * Drill-down variant: the parent chart supplies the starting mapping and receives the new
     * level at insertLevel when Done is pressed.
     */
    public ChartOption(Chart pChart, Vector _param, boolean _drawPreviousButton, boolean _drillDown, int level) {
        parentChart = pChart;
        vparam = _param;
        drawPreviousButton = _drawPreviousButton;
        drillDown = _drillDown;
        insertLevel = level;
    }

    public void initialize(int _chartType, boolean _is2DChart, ColData[] _colData) {
        // Shorthand that builds the panel without re-applying the combo selections to the chart
        // afterwards.
        initialize(_chartType, _is2DChart, _colData, false);
    }

    public void initialize(int _chartType,
            boolean _is2DChart, ColData[] _colData,
            boolean refreshChart) {
        // Each call resets the working columns and drops any earlier transpose result; init
        // derives the transposed state from the chart instead.
        colData = _colData;
        transposedData = null;
        int len = colData.length;
        chartType = _chartType;
        appliedChartType = chartType;
        is2DChart = _is2DChart; 

        // datamap gets one slot per column, which is more than the at most three dimensions used;
        // dataval always has three slots for value or X, Y and Z.
        datamap = new int[len ];
        dataval = new int[3];


        // Counters restart at zero because init refills every combo and index array from the first
        // slot.
        iSubSeries = iSubValue = iValue = iSum = iCategory = iSeries = iOpen =
                iClose = iLow = iHigh = iAxisZ = iAxisY = iAxisX = 0;

        // Buttons are created anew on each initialize, so listeners attached to earlier buttons
        // are not carried over.
        butcancel = new JButton(LanguageEncoder.getText("Cancel"));
        butprev = new JButton(LanguageEncoder.getText("<< Back"));
        butdone = new JButton(LanguageEncoder.getText("Done"));
        butcancel.addActionListener(this);
        butprev.addActionListener(this);
        butdone.addActionListener(this);

        // Fresh hi-low mapping; setValues fills it from the chart's hi-low columns.
        hilow = new HiLowMap();
        init();

        // Optional second pass that pushes the combo selections, as init left them, back into the
        // chart.
        if (refreshChart) {
            refreshChart();
        }
    }

    /**
     * Runs every mapping handler against the current combo selections so datamap, dataval, hilow
     * and subSeries match the combos. It then applies them with setChartType. Handlers that see no
     * change return early, so only diverging selections alter the mapping.
     */
    private void refreshChart() {

        updateMappingforChoiceSeriesStateChange();

        updateMappingforChoiceCategoryStateChange();

        updateMappingForChoiceValueStateChange();

        updateMappingForChoiceComboStateChange();

        updateMappingForChoiceSumStateChange();

        updateMappingForChoiceSubSeriesStateChange();

        updateMappingForChoiceSubValueStateChange();

        updateMappingForChoiceValueStateChange();

        updateMappingForChoiceAxisXStateChange();

        updateMappingForChoiceHighStateChange();

        updateMappingForChoiceLowStateChange();

        updateMappingForChoiceCloseStateChange();

        updateMappingForChoiceOpenStateChange();

        updateMappingForChoiceAxisYStateChange();

        updateMappingForChoiceAxisZStateChange();

        // The handlers above raise reloadNeeded, but the chart is applied directly below, so the
        // flag is cleared before the apply to keep a later item event from reloading again.
        reloadNeeded = false;

        // No overlay check here (false), so a missing 2nd series or 2nd value does not block the
        // refresh; setChartType only returns false when that check fails.
        if (!setChartType(false)) {
            return;
        }
        // The data table beside the chart is cleared and its layout recomputed because the mapping
        // it shows may have changed.
        if (chart.showTable()) {
            chart.getTable().clear();
            chart.getTable().calculateRelativePos(true);
        }


    }

    /**
     * Names are built for all but the last column. A name already used by an earlier column gets "
     * (IDX i)" appended, so every combo item text is unique. Example: column names Region, Region,
     * Amount, Extra give name = [Region, Region(IDX 1), Amount]. A third Region at index 2 would
     * match the first entry and become Region(IDX 2).
     */
    private void setName() {

        int l = colData.length - 1;

        name = new String[l];


        for (int i = 0; i < l; i++) {


            if (isExisted(name, colData[i].colName)) {
                name[i] = colData[i].colName + "(IDX " + i + ")";
            } else {


                name[i] = colData[i].colName;
            }
        }
    }

    /**
     * Linear scan that skips null slots; setName calls it while later slots are still null, so
     * only names already assigned are compared.
     */
    private boolean isExisted(String[] list, String val) {

        for (String element : list) {

            if (element != null
                    && element.equals(val)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Shorthand for initializing around an existing chart without a refresh pass.
     */
    public void initialize(int _chartType, boolean _is2DChart,
            ColData[] _colData, Chart _chart) {
        initialize(_chartType, _is2DChart, _colData, _chart, false);
    }

    public void initialize(int _chartType, boolean _is2DChart,
            ColData[] _colData, Chart _chart,
            boolean refreshChart) {
        // The chart must be set before the delegate runs, because init wraps it into the preview
        // panel when no drill-down applies.
        chart = _chart;

        initialize(_chartType, _is2DChart, _colData, refreshChart);
    }

    /**
     * Builds the whole panel in a fixed order. First the preview chart is created or reused. The
     * role combos are then created and the transposable column list filled, and the index arrays
     * allocated. Combo items are added, the layout is built, and setValues selects the items that
     * match the chart's mapping. Item and action events are ignored until initializing is cleared
     * at the end.
     */
    private void init() {
        initializing = true;
        reloadNeeded = false;
        Chart newChart = null;
        String tplName = null;
        // first, initialize chart
        try {

            // Drill-down: a new chart is created for this level and seeded with the parent's
            // drill-down mapping or with the new chart's own default mapping.
            if (drillDown) {

                int[] map;
                int dim;

                map = parentChart.getDrillDownMap();
                dim = 1;

                // A non-null map means the parent already stores a drill-down level, so its type,
                // map and dimension are reused and a template for this level may be applied.
                if (map != null) {

                    dim = parentChart.getDrillDownDimension();
                    int cType = parentChart.getDrillDownType();
                    chart = Chart.createChart(this, cType, is2DChart, null, colData,
                            null);


                    chart.setSubFilesTable(parentChart.getSubFilesTable());


                    tplName = createDrillTemplateName();

                } else {

                    // Without a stored drill-down, the chart is created for the chosen type with
                    // the parent's used columns, and its own default map and dimension are taken.
                    chart =
                            Chart.createChart(this, chartType, is2DChart, null, colData, parentChart.usedColumns);

                    chart.setSubFilesTable(parentChart.getSubFilesTable());

                    dim = chart.getDataDimension();
                    map = chart.getDataMap();
                }

                int valCol = -1;
                int subvalCol = -1;

                // For a summary parent, the value and second-value positions are translated
                // through originalMap into column indexes; a negative second value means none and
                // is not translated.
                if (parentChart.summaryChart) {

                    valCol = parentChart.originalMap[parentChart.getValueMap()];
                    subvalCol = parentChart.getSubValueMap();

                    if (subvalCol >= 0) {

                        subvalCol = parentChart.originalMap[subvalCol];
                    }

                } else {

                    valCol = parentChart.getValueMap();
                    subvalCol = parentChart.getSubValueMap();
                }

                chart.setChartType(map, dim, valCol, subvalCol);

                // A matching template file replaces the chart only when it loads; applyTemplate
                // returns null on failure and the chart built above is kept.
                if (tplName != null) {
                    if (doesTemplateFileExist(tplName)) {
                        newChart = applyTemplate(tplName);
                        if (newChart != null) {
                            chart = newChart; // use new chart
                        }
                    }

                }



                // The drill-down chart takes the parent's size, and that size is what Done
                // restores.
                chart.setSize(parentChart.getSize());
                originalDimension = chart.getSize();
                chartPanel = new ChartPanel(chartType, is2DChart, colData, chart, defaultDimension);
                chart.component = chartPanel;
            } else if (chartPanel == null) {
                if (chart != null) {
                    originalDimension = chart.getSize();
                }

                chartPanel = new ChartPanel(chartType, is2DChart, colData, chart, defaultDimension);
                if (chart != null) {
                    chart.component = chartPanel;
                }
            } else {
                if (chart != null) {
                    originalDimension = chart.getSize();
                }
                chartPanel.setChart(Chart.createChart(chartPanel, chartType, is2DChart, chart, colData, null),
                        defaultDimension);
            }

            // The panel's chart is the one that receives mapping changes, so all later code works
            // on that instance.
            chart = chartPanel.chart;
            chart.parameters = vparam;
        } catch (IllegalArgumentException e) {

            LOGGER.log(Level.FINEST, "Chart initilization failed", e);

            throw e;
        }

        myComboBoxRenderer = new MyComboBoxRenderer();
        // Every combo is replaced by a new instance on each init (setupJComboBox ignores its
        // argument), so the renderer must already exist.
        choiceCType = setupJComboBox(choiceCType);
        choiceSeries = setupJComboBox(choiceSeries);
        choiceCategory = setupJComboBox(choiceCategory);
        choiceSum = setupJComboBox(choiceSum);
        choiceValue = setupJComboBox(choiceValue);
        choiceSubValue = setupJComboBox(choiceSubValue);
        choiceSubSeries = setupJComboBox(choiceSubSeries);
        choiceAxisX = setupJComboBox(choiceAxisX);
        choiceAxisY = setupJComboBox(choiceAxisY);
        choiceAxisZ = setupJComboBox(choiceAxisZ);
        choiceHigh = setupJComboBox(choiceHigh);
        choiceLow = setupJComboBox(choiceLow);
        choiceClose = setupJComboBox(choiceClose);
        choiceOpen = setupJComboBox(choiceOpen);
        choiceCombo = setupJComboBox(choiceCombo);

        DefaultListModel model = new DefaultListModel();

        numericList = new JList(model);



        // Untransposed data: originalData is the working data. Every column whose type allows
        // transposing is listed by name.
        if (!chart.isTransposed) {
            originalData = colData;
            renameSpecialCols();
            setName();

            for (int i = 0; i < name.length; i++) {

                if (DataType.isSuitableForTranspose(originalData[i].getDataType())) {

                    model.addElement(name[i]);
                }
            }
        } else {
            transposedData = colData;
            // With no original columns at hand they are rebuilt from the chart; otherwise the ones
            // kept from an earlier transpose are reused and the report flag is set.
            if (originalData == null) {
                originalData = ReloadChart.getOriginalColData(chart, false, false);
                renameSpecialCols();
            } else {
                fromReportChartCreate = true;
            }
            colData = originalData;

            setName();

            for (int i = 0; i < name.length; i++) {

                if (DataType.isSuitableForTranspose(originalData[i].getDataType())) {
                    model.addElement(name[i]);

                    // Preselection goes through addSelectionInterval while the list has no
                    // listener yet, so no transpose is started here.
                    if (chart.transposeCol[i]) {

                        int index = getIndex(numericList.getModel(), name[i]);

                        if (index >= 0) {
                            numericList.addSelectionInterval(index, index);
                        }
                    }
                }
            }



            // Names are rebuilt for the transposed columns because the combos describe colData,
            // not the original data.
            colData = transposedData;
            setName();
        }

        // Each index array is one slot longer than the original column count, leaving room for a
        // leading EMPTY entry besides the per-column entries.
        int len = originalData.length;
        indexSeries = new int[len + 1];
        indexCategory = new int[len + 1];
        indexSum = new int[len + 1];
        indexValue = new int[len + 1];
        indexSubValue = new int[len + 1];
        indexSubSeries = new int[len + 1];
        indexAxisX = new int[len + 1];
        indexAxisY = new int[len + 1];
        indexAxisZ = new int[len + 1];
        indexHigh = new int[len + 1];
        indexLow = new int[len + 1];
        indexClose = new int[len + 1];

        indexOpen = new int[len + 1];

        numericList.setVisibleRowCount(-1);

        // The scroller is the component that takes a combo's place in the grid while a Multi
        // Selection box is checked.
        listScroller = new JScrollPane(numericList);
        listScroller.setPreferredSize(new Dimension(listSize, 100));
        listScroller.setAlignmentX(LEFT_ALIGNMENT);
        
        // The listener is attached only after preselection so building the list does not trigger
        // valueChanged.
        numericList.addListSelectionListener(this);

        multiSeries = new JCheckBox(LanguageEncoder.getText("Multi Selection"));
        multiSeries.setVerticalAlignment(AbstractButton.TOP);
        multiSeries.addItemListener(this);
        multiSeries.setToolTipText("Check the checkbox to enable multiple items selection for Series");

        multiCategory =
                new JCheckBox(LanguageEncoder.getText("Multi Selection"));
        multiCategory.setVerticalAlignment(AbstractButton.TOP);
        multiCategory.addItemListener(this);
        multiCategory.setToolTipText("Check the checkbox to enable multiple items selection for Category");

        multiSum =
                new JCheckBox(LanguageEncoder.getText("Multi Selection"));
        multiSum.setVerticalAlignment(AbstractButton.TOP);
        multiSum.addItemListener(this);
        multiSum.setToolTipText("Check the checkbox to enable multiple items selection for Summerization");

        multiSubSeries =
                new JCheckBox(LanguageEncoder.getText("Multi Selection"));

        multiSubSeries.setVerticalAlignment(AbstractButton.TOP);
        multiSubSeries.addItemListener(this);
        multiSubSeries.setToolTipText("Check the checkbox to enable multiple items selection for 2nd Series");

        // For a transposed chart the checkbox whose role points at the label column is checked
        // again, and the others are locked accordingly.
        if (chart.isTransposed) {
            findMapping();
            enabledisableCheckBox();

            // re-populate data for the selected column(s)
            if (fromReportChartCreate) {
                multiSeries.setSelected(true);
                multiCategory.setSelected(false);
                multiSum.setSelected(false);
                multiSubSeries.setSelected(false);

                chart.valueCol = transposedData.length - 2;
                chart.mDataMap[0] = transposedData.length - 3;
                chart.mDataLen[0] = numericList.getSelectedIndices().length;
            }
        }

        // Item order must match getChartTypeIndex, which maps a chart type code to a position
        // here; Overlay, Radar and Dial exist only for 2D charts.
        choiceCType.addItem(LanguageEncoder.getText("Column"));
        choiceCType.addItem(LanguageEncoder.getText("Bar"));
        choiceCType.addItem(LanguageEncoder.getText("Line"));
        choiceCType.addItem(LanguageEncoder.getText("Stack Column"));
        choiceCType.addItem(LanguageEncoder.getText("Stack Bar"));
        choiceCType.addItem(LanguageEncoder.getText("Pie"));
        choiceCType.addItem(LanguageEncoder.getText("Area"));
        choiceCType.addItem(LanguageEncoder.getText("Doughnut"));
        if (is2DChart) {
            choiceCType.addItem(LanguageEncoder.getText("Overlay"));
            choiceCType.addItem(LanguageEncoder.getText("Radar"));
            choiceCType.addItem(LanguageEncoder.getText("Dial"));
        }


        // The combo mode entries depend on the chart: 2D type 4 offers Line/Stack Area/Overlay, 2D
        // hi-low charts other than 18 offer Line/Column/Overlay, 2D charts with a secondary
        // overlay offer Line/Overlay, and 3D hi-low charts offer Line/Column. In every other case
        // choiceCombo stays empty.
        String[] comboNames = null;
        if (is2DChart) {
            if (chart.getChartType() == 4) {
                comboNames = comboName;
            } else if (chart.isHiLow()
                    && chart.chartType != 18) {
                comboNames = comboName2;
            } else if (chart.isSecOverlayAvailable()) {
                comboNames = comboName4;
            }
        } else {
            if (chart.isHiLow()) {
                comboNames = comboName3;
            }
        }

        if (comboNames != null) {
            for (String element : comboNames) {
                choiceCombo.addItem(element);
            }
        }
       
        // Fills the role combos; processComboBoxEvent is true again when it returns.
        setComboBoxesValue();

        // The working mapping starts from the chart's own dimension and second series; setValues
        // later reads the rest of datamap.
        datadim = chart.getDataDimension();


        subSeries = chart.getComboSeries();

        //mDataMap[0] may not always be zero. It's calculated
        //within Chart.java based on chart type and user selection.
        datamap[0] = chart.mDataMap[0];



        // SmartGridLayout with 3 cells per row, matching the label/control/filler triples added by
        // refreshDataMappingPanel.
        dataMappingPanel = new JPanel();
        dataMappingPanel.setLayout(new SmartGridLayout(3, 10));

        BorderPanel dpanel = new BorderPanel(LanguageEncoder.getText("Data Mapping"));
        dpanel.setLayout(new BorderLayout());
        dpanel.add("North", dataMappingPanel);

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

        // The Back button is shown only when the panel is a step that can return to a previous
        // one.
        if (drawPreviousButton) {
            buttonPanel.add(butprev);
        }

        // In drill-down the value columns come from the parent, so they cannot be changed here.
        if (drillDown) {
            choiceValue.setEnabled(false);
            choiceSubValue.setEnabled(false);
        }

        buttonPanel.add(butcancel);
        buttonPanel.add(butdone);
                
        JPanel leftPanel = new JPanel();
        leftPanel.setLayout(new BorderLayout());
        
        // When the java.vendor.url system property contains "microsoft", the preview panel is
        // added in a plain wrapper; otherwise the panel's scroll pane is added.
        if (System.getProperty("java.vendor.url").indexOf("microsoft") >= 0) {
            JPanel tempPanel = new JPanel();
            tempPanel.setLayout(new BorderLayout());
            tempPanel.add("Center", chartPanel);
            
            leftPanel.add("Center", tempPanel);
        } else {
            leftPanel.add("Center", chartPanel.getScrollPane());
        }

        // removeAll first because init can run more than once on the same panel; the layout is
        // then rebuilt from scratch.
        removeAll();
        setLayout(new BorderLayout());
        add("Center", leftPanel);
        add("East", dpanel);
        add("South", buttonPanel);
        setBackground(Color.lightGray);

        // Rows are laid out before setValues so selections apply to combos that are already
        // placed, then validate lays the panel out.
        refreshDataMappingPanel();
        setValues();
        validate();

        // Events are accepted again from here on, so the report rebind below runs with live
        // listeners.
        initializing = false;
        // The report case rebinds the preview to a chart rebuilt on the transposed columns and
        // refreshes the selections and checkbox states.
        if (chart.isTransposed && fromReportChartCreate) {
            chartPanel.setChart(chart);
            setValues(chart.setNewData(colData));

            enabledisableCheckBox();

        }
    }

    /**
     * Outside drill-down, source columns named ColumnLabel or Value are renamed, because later
     * code finds the transposed label and value entries by exactly those names and must not match
     * these columns.
     */
    private void renameSpecialCols() {

        int indexColumnLabel = getOriginalColDataIndex("ColumnLabel");

        int indexValue = getOriginalColDataIndex("Value");

        if (!drillDown) {
            // When a ColumnLabel column is found, the Value column is renamed through its index
            // without a separate check.
            if (indexColumnLabel > -1) {
                originalData[indexColumnLabel].colName = "reportColumnLabel";
                originalData[indexValue].colName = "reportValue";
            } else if (indexValue > -1) {
                originalData[indexValue].colName = "reportValue";
            }
        }
    }

    /**
     * First column of originalData with the exact name, or -1; used only for the two special
     * names.
     */
    private int getOriginalColDataIndex(String colName) {

        int colData_len = originalData.length;

        for (int len = 0; len < colData_len; len++) {
            if (originalData[len].colName.equals(colName)) {
                return len;
            }
        }
        return -1;
    }

    /**
     * The passed-in combo is discarded and a new one built, so callers must store the return
     * value; this panel also becomes the combo's item and focus listener.
     */
    private SteppedComboBox setupJComboBox(SteppedComboBox comboBox) {
        comboBox = new SteppedComboBox();
        comboBox.setRenderer(myComboBoxRenderer);
        comboBox.addItemListener(this);
        comboBox.addFocusListener(this);
        return comboBox;
    }

    /**
     * Enforces one active Multi Selection box. The first checked box in the order series,
     * category, sum, 2nd series stays enabled and the others are disabled. While series, category
     * or sum is checked the value combo is disabled, because the value comes from the transposed
     * value column; with the 2nd series box checked the second value combo is disabled instead.
     */
    private void enabledisableCheckBox() {

        // only one check box can be checked at a time
        if (multiSeries.isSelected()) {
            multiSeries.setEnabled(true);
            multiCategory.setEnabled(false);
            multiSum.setEnabled(false);
            multiSubSeries.setEnabled(false);
            choiceValue.setEnabled(false);
        } else if (multiCategory.isSelected()) {
            multiCategory.setEnabled(true);
            multiSeries.setEnabled(false);
            multiSum.setEnabled(false);
            multiSubSeries.setEnabled(false);
            choiceValue.setEnabled(false);
        } else if (multiSum.isSelected()) {
            multiSum.setEnabled(true);
            multiSeries.setEnabled(false);
            multiCategory.setEnabled(false);
            multiSubSeries.setEnabled(false);
            choiceValue.setEnabled(false);
        } else if (multiSubSeries.isSelected()) {
            multiSubSeries.setEnabled(true);
            multiSeries.setEnabled(false);
            multiCategory.setEnabled(false);
            multiSum.setEnabled(false);
            choiceSubValue.setEnabled(false);
        } else { // Enable all
            multiSeries.setEnabled(true);
            multiCategory.setEnabled(true);
            multiSum.setEnabled(true);
            multiSubSeries.setEnabled(true);
            choiceValue.setEnabled(true);
            choiceSubValue.setEnabled(true);
        }
    }

    /**
     * Position of a value in the list model: -1 for null, DefaultListModel's own indexOf for that
     * model type, otherwise a linear equals scan returning -1 when absent.
     */
    private int getIndex(ListModel model, Object value) {
        if (value == null) {
            return -1;
        }

        //for DefaultListModel:

        if (model instanceof DefaultListModel) {
            return ((DefaultListModel) model).indexOf(value);
        } else {
            for (int i = 0; i < model.getSize(); i++) {
                if (value.equals(model.getElementAt(i))) {
                    return i;
                }
            }

            return -1;
        }
    }

    /**
     * Event processing is turned off around the clear so that removing the selection does not
     * start a transpose of zero columns.
     */
    private void clearListSelection() {
        processListEvent = false;
        numericList.clearSelection();
        processListEvent = true;
    }

    /**
     * Empties every role combo except the chart type and combo mode ones, and resets the fill
     * counters. processComboBoxEvent is left false: setComboBoxesValue must follow to refill and
     * re-enable events.
     */
    private void clearComboBoxesValue() {

        processComboBoxEvent = false;

        choiceSeries.removeAllItems();
        choiceSubSeries.removeAllItems();
        choiceSum.removeAllItems();
        choiceCategory.removeAllItems();
        choiceAxisX.removeAllItems();
        choiceAxisY.removeAllItems();
        choiceAxisZ.removeAllItems();
        choiceSubValue.removeAllItems();
        choiceHigh.removeAllItems();
        choiceLow.removeAllItems();
        choiceOpen.removeAllItems();
        choiceClose.removeAllItems();
        choiceValue.removeAllItems();

        // The index arrays are not cleared; only the counters reset, so stale slots remain past
        // the new counts.
        iSubSeries = iSubValue = iValue = iSum = iCategory = iSeries
                = iOpen = iClose = iLow = iHigh = iAxisZ = iAxisY = iAxisX = 0;
    }

    /**
     * Fills the role combos and their index arrays in lockstep: every addItem is paired with a
     * write at the counter's slot, so position k of a combo maps to indexX[k]. Example: two
     * non-numeric, non-integer columns at indexes 0 and 2 give choiceSeries [None, name[0],
     * name[2]] and indexSeries [-1, 0, 2], so picking item 2 maps the series to column 2.
     */
    private void setComboBoxesValue() {
        
        processComboBoxEvent = false;

        // put data into combo boxes

        choiceSeries.addItem(EMPTY);
        indexSeries[iSeries++] = -1;

        // Chart types 12 and 13 get no EMPTY entry on the Z axis, so a Z column is required for
        // them.
        if (chart.chartType != 12
                && chart.chartType != 13) {
            choiceAxisZ.addItem(EMPTY);

            indexAxisZ[iAxisZ++] = -1;
        }

        choiceClose.addItem(EMPTY);
        indexClose[iClose++] = -1;
        
        choiceOpen.addItem(EMPTY);
        indexOpen[iOpen++] = -1;
        
        choiceSubValue.addItem(EMPTY);
        indexSubValue[iSubValue++] = -1;
        
        for (int i = 0; i < name.length; i++) {
            // The ColumnLabel column is skipped here and added once at the end only when a Multi
            // Selection box needs it.
            if (!name[i].equals("ColumnLabel")) {
                
                // Non-numeric columns can be series, 2nd series or sum; in drill-down, columns
                // already used by the parent chart are excluded.
                if (!DataType.isNumeric(colData[i].getDataType())
                        && (!drillDown || !parentChart.usedColumns[i])) {

                    choiceSeries.addItem(name[i]);
                    choiceSubSeries.addItem(name[i]);
                    choiceSum.addItem(name[i]);

                    indexSeries[iSeries++] = i;
                    indexSubSeries[iSubSeries++] = i;
                    indexSum[iSum++] = i;
                }

                // Category accepts any column type, subject to the same drill-down exclusion.
                if (!drillDown
                        || !parentChart.usedColumns[i]) {
                    choiceCategory.addItem(name[i]);

                    indexCategory[iCategory++] = i;
                }
                

                // Coordinate charts take numeric axes, and type 2 also accepts date-time columns;
                // they have no value or hi-low combos.
                if (Chart.isCoordinateType(chartType)) {

                    if (DataType.isNumeric(colData[i].getDataType())
                            || (
                            DataType.isDateTime(colData[i].getDataType())
                            && chartType == 2)) {
                        choiceAxisX.addItem(name[i]);

                        choiceAxisY.addItem(name[i]);

                        choiceAxisZ.addItem(name[i]);

                        indexAxisX[iAxisX++] = i;
                        indexAxisY[iAxisY++] = i;
                        indexAxisZ[iAxisZ++] = i;
                    }
                } else if (DataType.isNumeric(colData[i].getDataType())
                        || DataType.isTime(colData[i].getDataType())
                        || (DataType.isDateTime(colData[i].getDataType())
                        && chartType == 18)) {
                    choiceSubValue.addItem(name[i]);

                    indexSubValue[iSubValue++] = i;
                    
                    // Hi-low charts fill high and low instead of value. Type 18 has no close or
                    // open. Open is filled only for type 10.
                    if (chart.isHiLow()) {

                        choiceHigh.addItem(name[i]);

                        choiceLow.addItem(name[i]);
                        indexHigh[iHigh++] = i;
                        indexLow[iLow++] = i;


                        if (chartType != 18) {
                            if (chartType == 10) {
                                choiceOpen.addItem(name[i]);
                            
                                indexOpen[iOpen++] = i;
                            }

                            choiceClose.addItem(name[i]);

                            indexClose[iClose++] = i;
                        }
                    } else {
                        choiceValue.addItem(name[i]);

                        indexValue[iValue++] = i;
                    } // end
                }
            } // end if name not columlabel
        } // end for

        // Second pass appends integer and NUMERIC columns to series and sum after the text
        // columns, so text columns come first in those combos.
        for (int i = 0; i < name.length; i++) {
            if ((DataType.isInt(colData[i].getDataType())
                    || colData[i].getDataType() == DataType.NUMERIC)
                    && (!drillDown || !parentChart.usedColumns[i])) {
                choiceSeries.addItem(name[i]);
                choiceSum.addItem(name[i]);

                indexSeries[iSeries++] = i;
                indexSum[iSum++] = i;
            }
        }

        
        // The transposed label column sits at colData.length - 3, which equals name.length - 2.
        // Example: 6 columns give 5 names and index 3.
        int index = name.length - 2;
        
        // The label column is offered only in the combo of the checked Multi Selection box,
        // matching the role that findMapping reads from the label column.
        if (multiSeries.isSelected()) {
            choiceSeries.addItem("ColumnLabel");            
            indexSeries[iSeries++] = index;
        } else if (multiCategory.isSelected()) {
            choiceCategory.addItem("ColumnLabel");               
            indexCategory[iCategory++] = index;
                     
        } else if (multiSum.isSelected()) {
            choiceSum.addItem("ColumnLabel");            
            indexSum[iSum++] = index;
            
        } else if (multiSubSeries.isSelected()) {
            choiceSubSeries.addItem("ColumnLabel");            
            indexSubSeries[iSubSeries++] = index;
        }       

        // Events are re-enabled before sizing; adding items while disabled did not reach the
        // mapping handlers.
        processComboBoxEvent = true;
        setComboBoxSize();
    }

    /**
     * Applies the width rule below to every role combo after its items change.
     */
    private void setComboBoxSize() {
        setComboBoxSize(choiceSeries);
        setComboBoxSize(choiceSubSeries);
        setComboBoxSize(choiceSum);
        setComboBoxSize(choiceCategory);
        setComboBoxSize(choiceAxisX);
        setComboBoxSize(choiceAxisY);
        setComboBoxSize(choiceAxisZ);
        setComboBoxSize(choiceSubValue);
        setComboBoxSize(choiceHigh);
        setComboBoxSize(choiceLow);
        setComboBoxSize(choiceOpen);
        setComboBoxSize(choiceClose);
        setComboBoxSize(choiceValue);
    }

    /**
     * Clearing the preferred size first makes getPreferredSize report the natural size for the
     * current items. The closed box is then fixed at listSize wide while the popup gets the
     * natural width, so long names stay readable in the dropdown.
     */
    private void setComboBoxSize(SteppedComboBox comboBox) {

        comboBox.setPreferredSize(null);
        Dimension d = comboBox.getPreferredSize();
        comboBox.setPreferredSize(new Dimension(listSize, d.height));
        comboBox.setPopupWidth(d.width);
    }

    /**
     * Rebuilds the grid with only the rows the current chart type and mode use, three cells per
     * row. A checked Multi Selection box replaces its role's combo with the list scroller. Since
     * at most one box is checked, the scroller is placed in one row at a time.
     */
    private void refreshDataMappingPanel() {
        dataMappingPanel.removeAll();
        JLabel m_label;

        // In drill-down the chart type can be changed, so its selector comes first.
        if (drillDown) {
            m_label = new JLabel(LanguageEncoder.getText("Chart Type :"), JLabel.LEFT);
            m_label.setVerticalAlignment(AbstractButton.TOP);
            dataMappingPanel.add(m_label);

            dataMappingPanel.add(choiceCType);

            dataMappingPanel.add(new JLabel(""));
        }

        // Outside drill-down, types 12, 15 and 17, and 2D type 8, have no series row.
        if (!drillDown
                && (chartType == 12
                || chartType == 15
                || chartType == 17
                || (chartType == 8 && chart.is2DChart))) {
            //do nothing
        } else {
            m_label = new JLabel(LanguageEncoder.getText("DataSeries :"), JLabel.LEFT);
            m_label.setVerticalAlignment(AbstractButton.TOP);
            dataMappingPanel.add(m_label);

            // Drill-down rows show only the combo, with an empty filler and no Multi Selection
            // box.
            if (drillDown) {
                dataMappingPanel.add(choiceSeries);
                dataMappingPanel.add(new JLabel(""));
            } else {
                if (multiSeries.isSelected()) {                    
                    dataMappingPanel.add(listScroller);
                } else {
                    dataMappingPanel.add(choiceSeries);
                }
                dataMappingPanel.add(multiSeries);
            }
        }

        // Coordinate charts show axis rows instead of category, value and sum rows; type 19
        // relabels X and Y as angle and radius.
        if (Chart.isCoordinateType(chartType)) {
            String xAxisLabel = LanguageEncoder.getText("X axis :");
            String yAxisLabel = LanguageEncoder.getText("Y axis :");

            if (chartType == 19) {
                xAxisLabel = LanguageEncoder.getText("Angle :");
                yAxisLabel = LanguageEncoder.getText("Radius :");
            }

            m_label = new JLabel(xAxisLabel, JLabel.LEFT);
            m_label.setVerticalAlignment(AbstractButton.TOP);
            dataMappingPanel.add(m_label);

            dataMappingPanel.add(choiceAxisX);

            dataMappingPanel.add(new JLabel(""));



            m_label = new JLabel(yAxisLabel, JLabel.LEFT);
            m_label.setVerticalAlignment(AbstractButton.TOP);
            dataMappingPanel.add(new JLabel(yAxisLabel,
                    JLabel.LEFT));


            dataMappingPanel.add(choiceAxisY);

            dataMappingPanel.add(new JLabel(""));



            // Type 13 uses the Z combo as bubble size; 3D charts use it as the Z axis.
            if (chartType == 13) {

                m_label = new JLabel(LanguageEncoder.getText("bubble size:"), JLabel.LEFT);
                m_label.setVerticalAlignment(AbstractButton.TOP);
                dataMappingPanel.add(m_label);

                dataMappingPanel.add(choiceAxisZ);

                dataMappingPanel.add(new JLabel(""));

            }

            if (!is2DChart) {

                m_label = new JLabel(LanguageEncoder.getText("Z axis :"), JLabel.LEFT);
                m_label.setVerticalAlignment(AbstractButton.TOP);
                dataMappingPanel.add(m_label);

                dataMappingPanel.add(choiceAxisZ);

                dataMappingPanel.add(new JLabel(""));

            }

        } else {




            // Types 1 and 5 plot categories on the Y axis and values on X, so their labels are
            // swapped.
            if (chartType == 1
                    || chartType == 5) {

                m_label = new JLabel(LanguageEncoder.getText("Category (Y) :"), JLabel.LEFT);
                m_label.setVerticalAlignment(AbstractButton.TOP);
                dataMappingPanel.add(m_label);

            } else {

                m_label = new JLabel(LanguageEncoder.getText("Category (X) :"), JLabel.LEFT);
                m_label.setVerticalAlignment(AbstractButton.TOP);
                dataMappingPanel.add(m_label);

            }

            if (drillDown) {
                dataMappingPanel.add(choiceCategory);
                dataMappingPanel.add(new JLabel(""));
            } else {
                if (multiCategory.isSelected()) {
                    dataMappingPanel.add(listScroller);
                } else {
                    dataMappingPanel.add(choiceCategory);
                }
                dataMappingPanel.add(multiCategory);
            }

            // The sum row appears for stack types and always in drill-down, where
            // enableDisableChoiceBoxes disables it for types that do not use it.
            if (drillDown
                    || Chart.stackType(chartType)) {

                m_label = new JLabel(LanguageEncoder.getText("Sum by :"), JLabel.LEFT);
                m_label.setVerticalAlignment(AbstractButton.TOP);
                dataMappingPanel.add(m_label);

                if (drillDown) {
                    dataMappingPanel.add(choiceSum);
                    dataMappingPanel.add(new JLabel(""));
                } else {

                    if (multiSum.isSelected()) {

                        dataMappingPanel.add(listScroller);
                    
                    } else {
                        dataMappingPanel.add(choiceSum);
                    }
                    dataMappingPanel.add(multiSum);
                }
            }

            
            if (chart.isHiLow()) {

                // Type 18 reuses the low and high combos as start and end.
                if (chartType == 18) {

                    m_label = new JLabel(LanguageEncoder.getText("Start   :"), JLabel.LEFT);
                    m_label.setVerticalAlignment(AbstractButton.TOP);
                    dataMappingPanel.add(m_label);

                    dataMappingPanel.add(choiceLow);
                    dataMappingPanel.add(new JLabel(""));


                    m_label = new JLabel(LanguageEncoder.getText("End  :"), JLabel.LEFT);
                    m_label.setVerticalAlignment(AbstractButton.TOP);
                    dataMappingPanel.add(m_label);

                    dataMappingPanel.add(choiceHigh);
                    dataMappingPanel.add(new JLabel(""));

                } else {

                    m_label = new JLabel(LanguageEncoder.getText("High  :"), JLabel.LEFT);
                    m_label.setVerticalAlignment(AbstractButton.TOP);
                    dataMappingPanel.add(m_label);

                    dataMappingPanel.add(choiceHigh);
                    dataMappingPanel.add(new JLabel(""));

                    m_label = new JLabel(LanguageEncoder.getText("Low   :"), JLabel.LEFT);
                    dataMappingPanel.add(m_label);

                    dataMappingPanel.add(choiceLow);
                    dataMappingPanel.add(new JLabel(""));

                }

                // Type 10 adds open and close rows and type 9 only a close row.
                if (chartType == 10) {

                    m_label = new JLabel(LanguageEncoder.getText("Open  :"), JLabel.LEFT);
                    m_label.setVerticalAlignment(AbstractButton.TOP);
                    dataMappingPanel.add(m_label);

                    dataMappingPanel.add(choiceOpen);
                    dataMappingPanel.add(new JLabel(""));


                    m_label = new JLabel(LanguageEncoder.getText("Close :"), JLabel.LEFT);
                    m_label.setVerticalAlignment(AbstractButton.TOP);
                    dataMappingPanel.add(m_label);

                    dataMappingPanel.add(choiceClose);
                    dataMappingPanel.add(new JLabel(""));

                } else if (chartType == 9) {

                    m_label = new JLabel(LanguageEncoder.getText("Close :"), JLabel.LEFT);
                    m_label.setVerticalAlignment(AbstractButton.TOP);
                    dataMappingPanel.add(m_label);

                    dataMappingPanel.add(choiceClose);
                    dataMappingPanel.add(new JLabel(""));

                }

                // end
            } else if (chartType == 1
                    || chartType == 5) {
                m_label = new JLabel(LanguageEncoder.getText("Value (X) :"), JLabel.LEFT);
                m_label.setVerticalAlignment(AbstractButton.TOP);
                dataMappingPanel.add(m_label);

                dataMappingPanel.add(choiceValue);
                dataMappingPanel.add(new JLabel(""));

                if (drillDown) {
                    choiceValue.setEnabled(false);
                }
            } else {

                m_label = new JLabel(LanguageEncoder.getText("Value (Y) :"), JLabel.LEFT);
                m_label.setVerticalAlignment(AbstractButton.TOP);
                dataMappingPanel.add(m_label);

                dataMappingPanel.add(choiceValue);
                dataMappingPanel.add(new JLabel(""));

                if (drillDown) {
                    choiceValue.setEnabled(false);
                }
            }
        }

        // Circular types, types 14, 16, 17, 18 and coordinate types have no second value row.
        if (Chart.isCircularChart(chartType)
                || chartType == 16
                || chartType == 17
                || chartType == 14
                || chartType == 18
                || Chart.isCoordinateType(chartType)) {
            //do nothing
        } else {
            m_label = new JLabel(LanguageEncoder.getText("2nd Value :"), JLabel.LEFT);
            m_label.setVerticalAlignment(AbstractButton.TOP);
            dataMappingPanel.add(m_label);

            dataMappingPanel.add(choiceSubValue);
            dataMappingPanel.add(new JLabel(""));

            if (drillDown) {
                choiceValue.setEnabled(false);
            }

        }

        // The combo mode and 2nd series rows exist only outside drill-down; in the 2D condition &&
        // binds tighter, so the hi-low part requires type other than 18 while the other two parts
        // do not.
        if (!drillDown) {
            if (chart.is2DChart) {
                if (chart.chartType == 4
                        || chart.isSecOverlayAvailable()
                        || chart.isHiLow()
                        && chart.chartType != 18) {

                    m_label = new JLabel(LanguageEncoder.getText("Combo:"), JLabel.LEFT);
                    m_label.setVerticalAlignment(AbstractButton.TOP);
                    dataMappingPanel.add(m_label);

                    dataMappingPanel.add(choiceCombo);
                    dataMappingPanel.add(new JLabel(""));
                }
                if (chart.isSecOverlayAvailable()) {

                    m_label = new JLabel(LanguageEncoder.getText("2nd Series :"), JLabel.LEFT);
                    m_label.setVerticalAlignment(AbstractButton.TOP);
                    dataMappingPanel.add(m_label);

                    if (drillDown) {

                        dataMappingPanel.add(choiceSubSeries);
                        dataMappingPanel.add(new JLabel(""));
                    } else {
                        if (multiSubSeries.isSelected()) {                    
                            dataMappingPanel.add(listScroller);
                        } else {
                            dataMappingPanel.add(choiceSubSeries);
                        }

                        dataMappingPanel.add(multiSubSeries);
                    }
                }
            } else {
                if (chart.isHiLow()) {

                    m_label = new JLabel(LanguageEncoder.getText("Combo:"), JLabel.LEFT);
                    m_label.setVerticalAlignment(AbstractButton.TOP);
                    dataMappingPanel.add(m_label);

                    dataMappingPanel.add(choiceCombo);
                    dataMappingPanel.add(new JLabel(""));
                }
            }
        }

        // For type 2 with series multi selection and nothing chosen, every list entry is selected.
        // The non-adjusting selection event then transposes all listed columns.
        if (chart.getChartType() == 2
                && multiSeries.isSelected()
                && numericList.getSelectedIndex() < 0) {

            int ls = numericList.getModel().getSize();
            int[] selected = new int[ls];

            for (int i = 0; i < ls; i++) {
                selected[i] = i;
            }
            numericList.setSelectedIndices(selected);
        }

        // Repaint and revalidate so the replaced rows are laid out and drawn.
        dataMappingPanel.repaint();
        revalidate();
    }

    /**
     * Adopts a chart as the new mapping source. With a preview panel already present, the panel
     * receives a chart built from the given one; in drill-down, the parent's used columns are
     * passed along. Combo selections are then refreshed from the panel's chart.
     */
    public void setValues(Chart _chart) {
        chart = _chart;
        try {
            if (chartPanel == null) {
                chartPanel = new ChartPanel(chartType, is2DChart, colData, chart, defaultDimension);
            } else {
                if (drillDown) {

                    chartPanel.setChart(Chart.createChart(chartPanel, chartType, is2DChart, chart, colData,
                            parentChart.usedColumns));
                } else {

                    chartPanel.setChart(Chart.createChart(chartPanel, chartType, is2DChart,
                            chart, colData, null));
                }
            }

            // The panel's chart replaces the given one, so later mapping changes reach the
            // previewed instance.
            chart = chartPanel.chart;
        } catch (IllegalArgumentException e) {

            LOGGER.log(Level.FINEST, "Failed to set chart panel", e);

            throw e;
        }

        setValues();
    }

    /**
     * Reads the chart's mapping into the working state and selects the matching combo items.
     * getIndexOf returns 0 when a column is not found, so unmatched roles fall back to the first
     * item. Each index is checked against the item count because a match can come from a stale
     * slot past the counter. Example: indexCategory [3, 5, 0, …] with count 2 finds column 0 at
     * slot 2, and the selection is left unchanged.
     */
    private void setValues() {
        // Selecting items below fires item events; clearing the flag first means only changes made
        // after this call trigger a reload.
        reloadNeeded = false;


        datadim = chart.getDataDimension();

        datamap[0] = chart.mDataMap[0];

        subSeries = chart.getComboSeries();

        // Keeps the chart type selector in step with the chart's type in drill-down.
        if (drillDown) {
            choiceCType.setSelectedIndex(getChartTypeIndex(chart.chartType));
        }

        if (!Chart.isCircularChart(chartType)
                && chartType != 17
                && chartType != 16) {

            if (chart.getSubValueMap() >= 0) {
                int index = getIndexOf(indexSubValue, chart.getSubValueMap());

                if (index < choiceSubValue.getItemCount()) {
                    choiceSubValue.setSelectedIndex(index);
                }
            } else {
                choiceSubValue.setSelectedItem(EMPTY);
            }
        }

        if (!drillDown
                && chart.isSecOverlayAvailable()) {

            if (chart.getComboSeries() >= 0) {
                int index = getIndexOf(indexSubSeries, chart.getComboSeries());

                if (index < choiceSubSeries.getItemCount()) {
                    choiceSubSeries.setSelectedIndex(index);
                }
            } else {
                choiceSubSeries.setSelectedItem(EMPTY);
            }
        }


        // Stack charts: with two dimensions the mapping is category then sum and the series is
        // None; with three it is series, category, sum.
        if (Chart.stackType(chartType)) {

            datamap[1] = chart.mDataMap[1];

            if (datadim == 2) //stack by measure
            {
                choiceSeries.setSelectedItem(EMPTY);

                int index = getIndexOf(indexCategory, datamap[0]);

                if (index < choiceCategory.getItemCount()) {
                    choiceCategory.setSelectedIndex(index);
                }
                int idx2 = getIndexOf(indexSum, datamap[1]);

                if (idx2 < choiceSum.getItemCount()) {
                    choiceSum.setSelectedIndex(idx2);
                }

                // comboName positions equal combo type codes 0 and 1, and code 3 (overlay) is at
                // position 2. Example: type 3 selects Overlay, type 1 Stack Area.
                choiceCombo.setSelectedItem(
                        comboName[chart.getComboType() == 3 ? 2 : chart.getComboType()]);

            } else //stack --split into subbars by Series value
            {
                datamap[2] = chart.mDataMap[2];

                int index = getIndexOf(indexSeries, datamap[0]);

                if (index < choiceSeries.getItemCount()) {
                    choiceSeries.setSelectedIndex(index);
                }

                index = getIndexOf(indexCategory, datamap[1]);

                if (index < choiceCategory.getItemCount()) {
                    choiceCategory.setSelectedIndex(index);
                }
                index = getIndexOf(indexSum, datamap[2]);

                if (index < choiceSum.getItemCount()) {
                    choiceSum.setSelectedIndex(index);
                }
            }

            // stack can also has combo
            if (chart.getChartType() == 4) {

                choiceCombo.setSelectedItem(
                        comboName[chart.getComboType() == 3 ? 2 : chart.getComboType()]);
            } else if (chart.isSecOverlayAvailable()) {
                choiceCombo.setSelectedItem(
                        comboName4[chart.getComboType() == 3 ? 1 : 0]);
            }
        } else { // non-stack
            // Non-stack charts: with two dimensions the mapping is series then category; with one,
            // category only and the series is None. Coordinate charts map no category.
            if (datadim == 2) //specify labels
            {
                datamap[1] = chart.mDataMap[1];
                int index = getIndexOf(indexSeries, datamap[0]);

                if (index < choiceSeries.getItemCount()) {
                    choiceSeries.setSelectedIndex(index);
                }

                if (!Chart.isCoordinateType(chartType)) {
                    {

                        index = getIndexOf(indexCategory, datamap[1]);

                        if (index < choiceCategory.getItemCount()) {
                            choiceCategory.setSelectedIndex(index);
                        }
                    }
                }
            } else { // use default labels
                choiceSeries.setSelectedItem(EMPTY);

                if (!Chart.isCoordinateType(chartType)) {

                    int index = (getIndexOf(indexCategory, datamap[0]));

                    if (index < choiceCategory.getItemCount()) {
                        choiceCategory.setSelectedIndex(index);
                    }

                }
            }
        
            if (chart.isSecOverlayAvailable() && !chart.isHiLow()) {
                choiceCombo.setSelectedItem(
                        comboName4[chart.getComboType() == 3 ? 1 : 0]);
            }
        }

        // Coordinate charts select X and Y from coordCol. The Z axis is used by 3D charts and type
        // 13. Without a Z column the stored value is -1 and the Z combo shows the entry matching
        // the X column.
        if (Chart.isCoordinateType(chartType)) {
            dataval[0] = chart.coordCol[0];
            dataval[1] = chart.coordCol[1];

            int index = getIndexOf(indexAxisX, dataval[0]);

            if (index < choiceAxisX.getItemCount()) {
                choiceAxisX.setSelectedIndex(index);
            }

            index = getIndexOf(indexAxisY, dataval[1]);

            if (index < choiceAxisY.getItemCount()) {
                choiceAxisY.setSelectedIndex(index);
            }

            if (!is2DChart || chartType == 13) {
                if (chart.bcoordCol[2]) {
                    dataval[2] = chart.coordCol[2];

                    index = getIndexOf(indexAxisZ, dataval[2]);

                    if (index < choiceAxisZ.getItemCount()) {

                        choiceAxisZ.setSelectedIndex(getIndexOf(indexAxisZ, dataval[2]));
                    }
                } else {
                    dataval[2] = -1;

                    index = getIndexOf(indexAxisZ, dataval[0]);

                    if (index < choiceAxisZ.getItemCount()) {
                        choiceAxisZ.setSelectedIndex(index);
                    }
                }
            }
        } else if (chart.isHiLow()) {
            hilow.copy(chart.hilowCol);

            int index = getIndexOf(indexHigh, hilow.hi);
            if (index < choiceHigh.getItemCount()) {
                choiceHigh.setSelectedIndex(index);
            }

            index = getIndexOf(indexLow, hilow.low);

            if (index < choiceLow.getItemCount()) {
                choiceLow.setSelectedIndex(index);
            }

            if (hilow.close >= 0) {

                index = getIndexOf(indexClose, hilow.close);

                if (index < choiceClose.getItemCount()) {
                    choiceClose.setSelectedIndex(index);
                }
            } else {
                choiceClose.setSelectedItem(EMPTY);
            }

            // Combo type 0 selects Line and 3 selects Overlay; any other code selects Column. 3D
            // charts have no Overlay entry.
            if (is2DChart) {
                choiceCombo.setSelectedItem(
                        comboName2[chart.getComboType() == 0
                        ? 0 : chart.getComboType() == 3 ? 2 : 1]);
            } else {
                choiceCombo.setSelectedItem(
                        comboName3[chart.getComboType() == 0
                        ? 0 : 1]);
            }

            if (chartType == 10) {
                if (hilow.open >= 0) {

                    index = getIndexOf(indexOpen, hilow.open);

                    if (index < choiceOpen.getItemCount()) {
                        choiceOpen.setSelectedIndex(index);
                    }
                } else {
                    choiceOpen.setSelectedItem(EMPTY);
                }
            }

        } else { // single value
            dataval[0] = chart.valueCol;

            int index = getIndexOf(indexValue, dataval[0]);

            if (index < choiceValue.getItemCount()) {
                choiceValue.setSelectedIndex(index);
            }
        }

        if (chart.getSubValueMap() >= 0) {
            int index = getIndexOf(indexSubValue, chart.getSubValueMap());

            if (index < choiceSubValue.getItemCount()) {
                choiceSubValue.setSelectedIndex(index);
            }
        } else {
            choiceSubValue.setSelectedItem(EMPTY);
        }

        // Drill-down locks both value combos and adjusts series and sum for the chart type.
        if (drillDown) {

            choiceValue.setEnabled(false);

            choiceSubValue.setEnabled(false);

            enableDisableChoiceBoxes();
        }


        // disable combo box if sub-value is empty; 2nd series only for Overlay combo
        boolean isSubValueEmpty = choiceSubValue.getSelectedItem().equals(EMPTY);
        // Combo mode needs a second value, and the 2nd series combo is only meaningful for overlay
        // mode (type 3).
        choiceCombo.setEnabled(!isSubValueEmpty);
        choiceSubSeries.setEnabled(chart.getComboType() == 3);

        // 2nd series multi selection only for Overlay combo and when no other multi selection is active
        if (!multiSeries.isSelected() && !multiCategory.isSelected()
                && !multiSum.isSelected()) {
            multiSubSeries.setEnabled(chart.getComboType() == 3);

        } else {
            multiSubSeries.setEnabled(false);
        }

        setComboBoxToolTips();
    }

    /**
     * Tooltip of each non-empty combo is its selected item's text, so names cut off by the fixed
     * width can still be read.
     */
    private void setComboBoxToolTips() {

        if (choiceCType.getItemCount() > 0) {
            choiceCType.setToolTipText(choiceCType.getSelectedItem().toString());
        }
        if (choiceSeries.getItemCount() > 0) {
            choiceSeries.setToolTipText(choiceSeries.getSelectedItem().toString());
        }
        if (choiceCategory.getItemCount() > 0) {
            choiceCategory.setToolTipText(choiceCategory.getSelectedItem().toString());
        }
        if (choiceSum.getItemCount() > 0) {
            choiceSum.setToolTipText(choiceSum.getSelectedItem().toString());
        }
        if (choiceValue.getItemCount() > 0) {
            choiceValue.setToolTipText(choiceValue.getSelectedItem().toString());
        }
        if (choiceSubValue.getItemCount() > 0) {
            choiceSubValue.setToolTipText(choiceSubValue.getSelectedItem().toString());
        }
        if (choiceSubSeries.getItemCount() > 0) {
            choiceSubSeries.setToolTipText(choiceSubSeries.getSelectedItem().toString());
        }
        if (choiceAxisX.getItemCount() > 0) {
            choiceAxisX.setToolTipText(choiceAxisX.getSelectedItem().toString());
        }
        if (choiceAxisY.getItemCount() > 0) {
            choiceAxisY.setToolTipText(choiceAxisY.getSelectedItem().toString());
        }
        if (choiceAxisZ.getItemCount() > 0) {
            choiceAxisZ.setToolTipText(choiceAxisZ.getSelectedItem().toString());
        }
        if (choiceHigh.getItemCount() > 0) {
            choiceHigh.setToolTipText(choiceHigh.getSelectedItem().toString());
        }
        if (choiceLow.getItemCount() > 0) {
            choiceLow.setToolTipText(choiceLow.getSelectedItem().toString());
        }
        if (choiceClose.getItemCount() > 0) {
            choiceClose.setToolTipText(choiceClose.getSelectedItem().toString());
        }
        if (choiceOpen.getItemCount() > 0) {
            choiceOpen.setToolTipText(choiceOpen.getSelectedItem().toString());
        }
        if (choiceCombo.getItemCount() > 0) {
            choiceCombo.setToolTipText(choiceCombo.getSelectedItem().toString());
        }
    }

    /**
     * Selects the first item of every role combo and applies it, with item events off and reload
     * suppressed, so the mapping resets to its defaults without a reload per combo. Series must
     * run before sum and category because it can change datadim and shift datamap, which decides
     * the slot the later handlers write.
     */
    private void setOriginalDefaultValue() {
        processComboBoxEvent = false;
        disableReloadNeeded = true;

        if (choiceSeries.getItemCount() > 0) {
            choiceSeries.setSelectedIndex(0);
            updateMappingforChoiceSeriesStateChange();
        }

        if (choiceSubSeries.getItemCount() > 0) {
            choiceSubSeries.setSelectedIndex(0);
            updateMappingForChoiceSubSeriesStateChange();
        }

        if (choiceSum.getItemCount() > 0) {
            choiceSum.setSelectedIndex(0);
            updateMappingForChoiceSumStateChange();
        }

        if (choiceCategory.getItemCount() > 0) {
            choiceCategory.setSelectedIndex(0);
            updateMappingforChoiceCategoryStateChange();
        }

        if (choiceAxisX.getItemCount() > 0) {
            choiceAxisX.setSelectedIndex(0);
            updateMappingForChoiceAxisXStateChange();
        }

        if (choiceAxisY.getItemCount() > 0) {
            choiceAxisY.setSelectedIndex(0);
            updateMappingForChoiceAxisYStateChange();
        }

        if (choiceAxisZ.getItemCount() > 0) {
            choiceAxisZ.setSelectedIndex(0);
            updateMappingForChoiceAxisZStateChange();
        }

        if (choiceSubValue.getItemCount() > 0) {
            choiceSubValue.setSelectedIndex(0);
            updateMappingForChoiceSubValueStateChange();
        }

        if (choiceHigh.getItemCount() > 0) {
            choiceHigh.setSelectedIndex(0);
            updateMappingForChoiceHighStateChange();
        }

        if (choiceLow.getItemCount() > 0) {
            choiceLow.setSelectedIndex(0);
            updateMappingForChoiceLowStateChange();
        }

        if (choiceOpen.getItemCount() > 0) {
            choiceOpen.setSelectedIndex(0);
            updateMappingForChoiceOpenStateChange();
        }

        if (choiceClose.getItemCount() > 0) {
            choiceClose.setSelectedIndex(0);
            updateMappingForChoiceCloseStateChange();
        }

        if (choiceValue.getItemCount() > 0) {
            choiceValue.setSelectedIndex(0);
            updateMappingForChoiceValueStateChange();
        }

        if (choiceCombo.getItemCount() > 0) {
            choiceCombo.setSelectedIndex(0);
            updateMappingForChoiceComboStateChange();

        }

        // Restored in reverse order so the reload suppression ends before events are processed
        // again.
        disableReloadNeeded = false;

        processComboBoxEvent = true;
    }

    /**
     * Copies the working mapping into the chart: datamap entries up to the dimension in use, the
     * second series, and dataval as coordinates or value. For hi-low charts no value is copied,
     * since hilow reaches the chart through setChartType.
     */
    private void updateDataMapping() {
        chart.mDataMap[0] = datamap[0];
        chart.comboSeries = subSeries;
       

        if (Chart.stackType(chartType)) {
            chart.mDataMap[1] = datamap[1];
            
            if (datadim != 2) {
                chart.mDataMap[2] = datamap[2];
            }

        } else if (datadim == 2) //non stack chart
        {

            chart.mDataMap[1] = datamap[1];
        }

        if (Chart.isCoordinateType(chartType)) {
            chart.coordCol[0] = dataval[0];
            chart.coordCol[1] = dataval[1];
        
            // Without a Z column, the chart and dataval are set to -1 together so they agree.
            if (!is2DChart || chartType == 13) {
                if (chart.bcoordCol[2]) {
                    chart.coordCol[2] = dataval[2];
                } else {
                    chart.coordCol[2] = dataval[2] = -1;
                }
            }

        } else if (chart.isHiLow()) {
            
        } else {
            chart.valueCol = dataval[0];
        }
    }

    /**
     * Reads the chart's mapping and checks the Multi Selection box whose role points at the
     * transposed label column, colData.length - 3. Example: with 7 columns and a two-dimension
     * non-stack chart whose datamap[0] is 4, the series box is checked.
     */
    private void findMapping() {

        datadim = chart.getDataDimension();

        datamap[0] = chart.mDataMap[0];



        subSeries = chart.getComboSeries();

        // The 2nd series box is checked when the chart's second series is the label column,
        // outside drill-down and only for charts with a secondary overlay.
        if (!drillDown
                && chart.isSecOverlayAvailable()
                && chart.getComboSeries() >= 0
                && chart.getComboSeries() == colData.length - 3) {
            multiSubSeries.setSelected(true);
        }


        if (Chart.stackType(chartType)) {

            datamap[1] = chart.mDataMap[1];


            if (datadim == 2) {//stack by measure
                if (datamap[0] == colData.length - 3) {
                    multiCategory.setSelected(true);
                } else if (datamap[1] == colData.length - 3) {
                    multiSum.setSelected(true);
                }
            } else {
                  //stack --split into subbars by Series value

                datamap[2] = chart.mDataMap[2];
               

                if (datamap[0] == colData.length - 3) {
                    multiSeries.setSelected(true);
                } else if (datamap[1] == colData.length - 3) {
                    multiCategory.setSelected(true);
                } else if (datamap[2] == colData.length - 3) {
                    multiSum.setSelected(true);
                }
            }
        } else { // non-stack
            if (datadim == 2) //specify labels
            {

                datamap[1] = chart.mDataMap[1];

                if (datamap[0] == colData.length - 3) {
                    multiSeries.setSelected(true);
                }
                if (!Chart.isCoordinateType(chartType)) {
                    if (datamap[1] == colData.length - 3) {

                        multiCategory.setSelected(true);
                    }
                }
            } else { // use default labels

                if (!Chart.isCoordinateType(chartType)) {
                    if (datamap[0] == colData.length - 3) {
                        multiCategory.setSelected(true);
                    }
                }
            }
        }
    }

    /**
     * Paints the preview synchronously through its current Graphics, with recompute telling the
     * panel whether to recalculate, then schedules a repaint of this panel; the result is always
     * true.
     */
    public boolean chartRepaint(boolean recompute) {

        chartPanel.recompute = recompute;

        chartPanel.paint(chartPanel.getGraphics());

        repaint();

        return true;
    }

    /**
     * Done validates overlay mode first and stays on the panel when the check fails. In drill-down
     * it then records the used columns and inserts the mapping as a level of the parent chart with
     * the last applied chart type. Cancel and Back repaint the preview with recomputation before
     * firing; a repaint failure is only logged, so the event is still fired.
     */
    public void actionPerformed(ActionEvent e) {
        if (initializing) {
            return;
        }
        Object target = e.getSource();
        if (target == butdone) {
            if (!isValidComboChartType()) {
                return;
            }
            if (drillDown && parentChart != null) {
                parentChart.fillUsedColumns(chart.getDataMap(), chart.getDataDimension());
                parentChart.insertDrillDownAt(insertLevel, appliedChartType,
                        chart.getDataMap(), chart.getDataDimension(), is2DChart);
            }
            if (originalDimension != null) {
                chart.setSize(originalDimension);
            }
            fireEvent(butdone, 1);
        }
        if (target == butcancel || target == butprev) {
            try {
                chartRepaint(true);

            } catch (Exception ex) {
                LOGGER.log(Level.FINEST, "Failed to repaint the chart", ex);
            }

            fireEvent((Component) target, 1);
        }
    }

    /**
     * Only the final, non-adjusting selection change is handled, and none while clearListSelection
     * runs.
     */
    public void valueChanged(ListSelectionEvent e) {

        boolean adjust = e.getValueIsAdjusting();

        if (!adjust && processListEvent) {
            JList list = (JList) e.getSource();

            valueChanged(list);
        }
    }

    /**
     * First column of the current colData with the exact name, or -1; used to find mapped columns
     * again after the column order changed.
     */
    private int getColDataIndex(String colName) {

        // loop through colData to find the matching index
        int colData_len = colData.length;

        for (int len = 0; len < colData_len; len++) {
            if (colData[len].colName.equals(colName)) {
                return len;
            }
        }
        return -1;
    }

    /**
     * Transposes the columns selected in the list and keeps the mapping: every mapped column is
     * remembered by name, the data is transposed and the combos rebuilt, and each name is looked
     * up again in the new columns. Roles tied to the checked Multi Selection box are then pointed
     * at the new label and value columns.
     */
    public void valueChanged(JList list) {

        // One flag per original column. A list entry flags the original column whose name equals
        // it exactly, so an entry carrying an index suffix matches no column.
        transposeCol = new boolean[originalData.length];

        listSelection = list.getSelectedIndices();

        for (int element : listSelection) {
            // find the matching index name in originalData

            int len, l;

            len = originalData.length;
            l = len;

            for (int j = 0; j < l; j++) {

                if (originalData[j].colName.equals(
                        list.getModel().getElementAt(element))) {

                    transposeCol[j] = true;

                    break;
                }
            }
        }

        // remember Dimenstion mapping
        ArrayList<String> datamapString = new ArrayList<String>();

        int i, l;

        l = chart.mDataMap.length;

        for (i = 0; i < l; i++) {

            // Entries at or past the last column are clamped to colData.length - 2 before their
            // names are read. Example: with 6 columns, entry 5 becomes 4.
            if (chart.mDataMap[i] >= colData.length - 1) {
                chart.mDataMap[i] = colData.length - 2;
            }

            datamapString.add(colData[chart.mDataMap[i]].colName);
        }


        String subvalcolString,
                valcolString, subseriesString;

        if (chart.subvalueCol >= 0) {
            subvalcolString = colData[chart.subvalueCol].colName;

        } else {
            subvalcolString = null;
        }

        valcolString = colData[chart.valueCol].colName;

        String[] datavalString = new String[3];

        if (chart.getComboSeries() >= 0) {

            subseriesString = colData[chart.getComboSeries()].colName;

        } else {
            subseriesString = null;
        }
        
        for (i = 0; i < 3; i++) {
        
            if (dataval[i] >= 0) {
                datavalString[i] = colData[dataval[i]].colName;
            
            } else {
                datavalString[i] = null;
            }
        }

        // On a transpose failure the flags are dropped and colData keeps its previous columns, so
        // the rest of the method rebuilds the combos on unchanged data.
        try {
                       
            transposedData = ColData.getColData(TransposeRS.doTranspose(originalData, transposeCol));

            colData = transposedData;
        
        } catch (Exception ex) {
            LOGGER.log(Level.FINE, "Failed to transpose data", ex);

            transposeCol = null;
        }

        setName();

        // Combos are emptied and refilled for the new columns; the two calls must run in this
        // order for events to be enabled again.
        clearComboBoxesValue();
        setComboBoxesValue();
        disableReloadNeeded = false;
        try {
            // The working mapping is pushed first and then replaced by the name lookups below,
            // since the indexes it holds refer to the previous column order.
            updateDataMapping();
            chart.setTransposed(true, transposeCol);

            int theIndex = 0;
            int ll;

            ll = chart.mDataMap.length;

            for (i = 0; i < ll; i++) {
                theIndex = getColDataIndex(datamapString.get(i));

                // A dimension whose column is gone maps to column 0.
                if (theIndex >= 0) {
                    chart.mDataMap[i] = theIndex;
                    
                } else {
                    chart.mDataMap[i] = 0;
                }
            }

            if (subvalcolString != null) {
                chart.subvalueCol = getColDataIndex(subvalcolString);
            
            } else {
                chart.subvalueCol = -1;
            }

            // The value column is looked up by name without a fallback, so it is -1 when the name
            // is gone.
            chart.valueCol = getColDataIndex(valcolString);

            if (subseriesString != null) {
                chart.setComboSeries(getColDataIndex(subseriesString));

            } else {
                chart.setComboSeries(-1);
            }

            // Coordinate axes whose column is gone fall back to colData.length - 2, the transposed
            // value column.
            if (Chart.isCoordinateType(chartType)) {

                for (i = 0; i < 3; i++) {
                    theIndex = getColDataIndex(datavalString[i]);

                    if (theIndex >= 0) {

                        dataval[i] = theIndex;
                    } else {
                        dataval[i] = colData.length - 2;
                    }
                }

                chart.coordCol[0] = dataval[0];
                chart.coordCol[1] = dataval[1];
            }


            int d, length;
            length = colData.length;


            // With series, category or sum multi selection the value becomes the transposed value
            // column. The second value is set from indexSubValue[0], which is always the EMPTY
            // slot (-1) because setComboBoxesValue adds EMPTY first, so this clears it.
            if (multiSeries.isSelected() || multiCategory.isSelected()
                    || multiSum.isSelected()) { // change value to sub-value

                if (choiceSubValue.getItemCount() > 0) {
                    chart.valueCol = length - 2;
                    chart.subvalueCol = indexSubValue[0];
                }
            }

            // With 2nd series multi selection the transposed value column becomes the second
            // value, and the first entry of the value combo (no EMPTY there) becomes the value.
            if (multiSubSeries.isSelected()) { // change value to sub-value

                if (choiceValue.getItemCount() > 0) {

                    chart.subvalueCol = length - 2;
                    chart.valueCol = indexValue[0];
                }
            }

            d = chart.mDataMap.length;

            // Dimensions past the last column are moved to the label column, colData.length - 3.
            for (i = 0; i < d; i++) {
                if (chart.mDataMap[i] > colData.length - 1) {
                    chart.mDataMap[i] = colData.length - 3;
                }
            }

            // The chart is rebuilt on the new columns and the combos select its mapping.
            chart = chart.setNewData(colData);
            setValues(chart);               

            d = chart.mDataMap.length;
        } catch (Exception ex) {

            LOGGER.log(Level.FINE, "Error setting chart values", ex);
        }

        // Selecting through the model notifies the combo, so these selections reach
        // itemStateChanged and its mapping handlers; Value goes to the low combo for hi-low charts
        // and to the Y axis for type 2.
        if (multiSeries.isSelected()) {

            choiceSeries.getModel().setSelectedItem(
                    "ColumnLabel");

            if (chart.isHiLow()) {
                choiceLow.getModel().setSelectedItem(
                        "Value");
            
            } else if (chartType == 2) {
                choiceAxisY.getModel().setSelectedItem(
                        "Value");
            
            } else {

                choiceValue.getModel().setSelectedItem("Value");

                choiceValue.setEnabled(false);
            }

        } else if (multiCategory.isSelected()) {

            choiceCategory.getModel().setSelectedItem(
                    "ColumnLabel");

            if (!chart.isHiLow()) {
                choiceValue.getModel().setSelectedItem(
                        "Value");
                choiceValue.setEnabled(false);
            } else {
                choiceLow.getModel().setSelectedItem(
                        "Value");
            }
        } else if (multiSum.isSelected()) {
            choiceSum.getModel().setSelectedItem(
                    "ColumnLabel");

            choiceValue.getModel().setSelectedItem(
                    "Value");
            choiceValue.setEnabled(false);
        } else {
            //put mulitiSubSeries selected

            choiceSubSeries.getModel().setSelectedItem(
                    "ColumnLabel");
            choiceSubValue.getModel().setSelectedItem(
                    "Value");
            choiceSubValue.setEnabled(false);
        }

    }

    /**
     * Dispatches checkbox and combo events. Unchecking a Multi Selection box always restores the
     * untransposed data, even while processComboBoxEvent is false. Checking a box only re-locks
     * the other boxes and swaps the list into the grid; the transpose starts when the list
     * selection changes. A combo selection calls its role's handler, and the chart reloads once if
     * a handler raised reloadNeeded. DESELECTED events of the combos are ignored.
     */
    public void itemStateChanged(ItemEvent e) { 


        if (initializing) { // adding items fires events; ignore them while initializing
            return;
        }
        Object target = e.getSource();
        if (e.getStateChange() == ItemEvent.DESELECTED) // deselected
        {
            if (target == multiSeries) {

                updateAfterCheckBoxDeSel();
            } else if (target == multiCategory) {

                updateAfterCheckBoxDeSel();
            } else if (target == multiSum) {

                updateAfterCheckBoxDeSel();
            } else if (target == multiSubSeries) {
                // Leaving 2nd series multi selection also locks the 2nd series combo and its box;
                // setValues re-enables them from the combo type afterwards.
                choiceSubSeries.setEnabled(false);
                multiSubSeries.setEnabled(false);

                updateAfterCheckBoxDeSel();
            }
        
        } else if (e.getStateChange() == ItemEvent.SELECTED && processComboBoxEvent) {
            setComboBoxToolTips();
            if (target == multiSeries) {

                enabledisableCheckBox();
                refreshDataMappingPanel();
                
            } else if (target == multiCategory) {

                enabledisableCheckBox();
                refreshDataMappingPanel();
                
            } else if (target == multiSum) {

                enabledisableCheckBox();
                refreshDataMappingPanel();
                
            } else if (target == multiSubSeries) {

                enabledisableCheckBox();
                refreshDataMappingPanel();
            
            } else if (target == choiceCType) {
                updateMappingforChoiceCTypeStateChange();

            } else if (target == choiceSeries) {

                updateMappingforChoiceSeriesStateChange();

            } else if (target == choiceCategory) {
                
                updateMappingforChoiceCategoryStateChange();

            } else if (target == choiceCombo) {
                updateMappingForChoiceComboStateChange();

            } else if (target == choiceSum) {
                updateMappingForChoiceSumStateChange();

            } else if (target == choiceSubSeries) {
                updateMappingForChoiceSubSeriesStateChange();
            
            } else if (target == choiceSubValue) {

                updateMappingForChoiceSubValueStateChange();

            } else if (target == choiceValue) {

                updateMappingForChoiceValueStateChange();

            } else if (target == choiceAxisX) {

                updateMappingForChoiceAxisXStateChange();

            } else if (target == choiceHigh) {

                updateMappingForChoiceHighStateChange();

            } else if (target == choiceLow) {

                updateMappingForChoiceLowStateChange();

            } else if (target == choiceClose) {

                updateMappingForChoiceCloseStateChange();

            } else if (target == choiceOpen) {
                updateMappingForChoiceOpenStateChange();

            } else if (target == choiceAxisY) {
                updateMappingForChoiceAxisYStateChange();

            } else if (target == choiceAxisZ) {
                updateMappingForChoiceAxisZStateChange();

            }
            if (reloadNeeded) {
                reloadChart();
            }
        }
    }

    /**
     * Applies the working mapping to the chart without the overlay check and repaints without
     * recomputation. The applied type is updated only after a successful reload. Any failure is
     * logged and shown as a dialog naming the chart type, with the panel's exception printing
     * switched off while the dialog is open.
     */
    private void reloadChart() {
        try {

            reloadNeeded = false;
            if (!setChartType(false)) {
                return;
            }

            if (chart.showTable()) {
                chart.getTable().clear();
                chart.getTable().calculateRelativePos(true);
            }
            chartRepaint(false);

            appliedChartType = chartType;

        } catch (Exception ex) {
			           
            LOGGER.log(Level.FINE, "Failed to reload the chart", ex);

            ChartPanel.printException = false;
            String message = LanguageEncoder.getText("The new data mapping cannot plot a")
                    + " " + Chart.TypeName(chart.chartType, chart.is2DChart);
            new MessageDialog(QbDialog.findFrame(this), LanguageEncoder.getText("Error")).show(message);
            ChartPanel.printException = true;

        }

    }

    /**
     * Handles the drill-down chart type selector; parentChart is read directly, so this runs only
     * in drill-down. Selecting the current type does nothing. A countUnusedCol of -1 skips the
     * column count check, and otherwise a stack type needs at least 2 unused columns or the
     * selector is reset. Resetting fires this handler again, which returns at the equality check.
     */
    private void updateMappingforChoiceCTypeStateChange() {

        String arg = choiceCType.getSelectedItem().toString();

        int newChartType = getNewChartType(arg);

        if (newChartType == chartType) {
            return;
        } // end if

        if (parentChart.countUnusedCol != -1)
        {
            if (parentChart.countUnusedCol < 2
                    && Chart.stackType(newChartType)) {
                new MessageDialog(QbDialog.findFrame(this), LanguageEncoder.getText("Warning")).show(LanguageEncoder.getText("Not enough information to plot!"));

                choiceCType.setSelectedIndex(getChartTypeIndex(chartType));

                return;
            }
        } // end if

        // The new chart is built from the current one with the parent's used columns; on failure
        // the old type and chart stay in place and the error text is shown.
        try {

            chart = Chart.createChart(chartPanel, newChartType, is2DChart, chart, null, parentChart.usedColumns);
        } catch (Exception ex) {
            LOGGER.log(Level.FINE, "Error changing chart type", ex);

            new MessageDialog(QbDialog.findFrame(this),
                    LanguageEncoder.getText("Warning")).show(ex.toString());

            return;
        }

        chartType = newChartType;

        appliedChartType = chartType;

        // The new chart's default mapping is read into the combos, controls are locked for the new
        // type, and the preview is rebuilt and recomputed.
        setValues(); // select corresponding default mapping
        enabledisableCheckBox();
        enableDisableChoiceBoxes();
        chartPanel.setChart(chart);
        chartRepaint(true);
    }

    /**
     * Series selection adds or removes the series dimension at the front of datamap. EMPTY drops
     * it by shifting left: stack [S, C, M] becomes [C, M] and non-stack [S, C] becomes [C]. A
     * column added to a mapping without series shifts right: [C, M] becomes [new, C, M] and [C]
     * becomes [new, C]. Otherwise only slot 0 changes. A selection that changes nothing returns
     * without raising reloadNeeded.
     */
    private void updateMappingforChoiceSeriesStateChange() {

        String arg = choiceSeries.getSelectedItem().toString();

        int selIndex = choiceSeries.getSelectedIndex();

        if (arg.equals(EMPTY)) {

            if (Chart.stackType(chartType)) {
                if (datadim == 2) // already in two dimensions
                {
                    return;
                } // end if
                datadim = 2;
                datamap[0] = datamap[1];
                datamap[1] = datamap[2];
            } else {
                if (datadim == 1) // already in one dimensions
                {
                    return;
                } // end if

                datadim = 1;

                datamap[0] = datamap[1];
            }

            if (statusBar != null) {
                statusBar.showHint("None");
            }

        } else {// input data is not "none"
            int newcol;
            if (Chart.stackType(chartType)) {
                // Adding a series to 2D stack type 4 forces the combo mode to Line, because stack
                // area mode is refused at three dimensions by the combo handler.
                if (is2DChart && chartType == 4) {
                    choiceCombo.setSelectedIndex(0); // reset combo to line
                    chart.setComboType(0);
                }

                if (datadim == 2) { // change from two to three dimensions

                    datadim = 3;
                    datamap[2] = datamap[1];
                    datamap[1] = datamap[0];

                    newcol = indexSeries[selIndex];

                } else if ((newcol = indexSeries[selIndex])
                        == datamap[0]) {
                    return; // no change
                }

                datamap[0] = newcol; // put into position #0

            } else { // non stack chart
                if (datadim == 1) // change from one to two dimensions
                {
                    datadim = 2;
                    datamap[1] = datamap[0];

                    newcol = indexSeries[selIndex];

                } else if ((newcol = indexSeries[selIndex])
                        == datamap[0]) {
                    return; // no change
                }

                datamap[0] = newcol;
            }

            if (statusBar != null && newcol >= 0) {

                statusBar.showHint(name[newcol]);

            }
        }

        if (!disableReloadNeeded) {
            reloadNeeded = true;
        }
    }

    /**
     * The category occupies slot 0 when no series is mapped (stack with 2 dimensions, non-stack
     * with 1) and slot 1 otherwise.
     */
    private void updateMappingforChoiceCategoryStateChange() {
        int newcol = indexCategory[choiceCategory.getSelectedIndex()];

        if (Chart.stackType(chartType)) {
            if (datadim == 2) {
                if (newcol == datamap[0]) {
                    return; // no change
                }
                datamap[0] = newcol;


            } else {
                if (newcol == datamap[1]) {

                    return; // no change
                }

                datamap[1] = newcol;
            }
        } else {

            if (datadim == 1) {
                if (newcol == datamap[0]) {
                    return; // no change
                }

                datamap[0] = newcol;

            } else {
                if (newcol == datamap[1]) {
                    return; // no change
                }
                datamap[1] = newcol;
            }
        }
        if (statusBar != null) {
            statusBar.showHint(name[newcol]);
        }

        if (!disableReloadNeeded) {
            reloadNeeded = true;
        }
    }

    private void updateMappingForChoiceComboStateChange() {

        if (is2DChart) {

            if (chartType == 4) {
                if (datadim == 3 && choiceCombo.getSelectedIndex() == 1) {
                    choiceCombo.setSelectedIndex(0); // can't do stack area
                    chart.setComboType(0);
                } else {
                    chart.setComboType(
                            choiceCombo.getSelectedIndex() == 2
                            ? 3 : choiceCombo.getSelectedIndex());
                }
            } else if (chart.isHiLow()
                    && chart.chartType != 18) {
                chart.setComboType(choiceCombo.getSelectedIndex() == 1
                        ? 2 : choiceCombo.getSelectedIndex() == 2
                        ? 3 : 0);
            } else if (chart.isSecOverlayAvailable()) {
                chart.setComboType(choiceCombo.getSelectedIndex() == 1
                        ? 3 : 0);
            }
        } else {
            if (chart.isHiLow() && !is2DChart) {

                chart.setComboType(choiceCombo.getSelectedIndex() == 1
                        ? 2 : 0);

                chart.newSurface();
            }
        }
        // The 2nd series combo and its box are usable only in overlay mode (code 3).
        boolean enableSubSeries = chart.getComboType() == 3;
        choiceSubSeries.setEnabled(enableSubSeries);
        if (!enableSubSeries) {
            multiSubSeries.setEnabled(enableSubSeries);

        } else {
            enabledisableCheckBox();
        }

        // remember the step line state while a non-line combo is active
        if ((chart.chartType != 3) && (chart.getComboType() != 0)) {

            stepline2 = chart.getStepLineState2();
            chart.setStepLineState(false);
            chart.setStepLineState2(false);

        } else if (chart.getComboType() == 0) {
            chart.setStepLineState(stepline2);
            chart.setStepLineState2(stepline2);
        }

        if (!disableReloadNeeded) {
            reloadNeeded = true;
        }
    }

    /**
     * The sum takes slot 1 with two dimensions and slot 2 with three. No selection (-1) maps to
     * column 0. While enableDisableChoiceBoxes keeps an EMPTY entry at position 0, indexSum has no
     * slot for it, which is why EMPTY returns above before indexSum is read.
     */
    private void updateMappingForChoiceSumStateChange() {
        // Only stack charts map a sum column, and the "None" entry added in drill-down maps none.
        if (!Chart.stackType(chartType) || EMPTY.equals(choiceSum.getSelectedItem())) {
            return;
        }
        int index = choiceSum.getSelectedIndex();
        int newcol = 0;

        if (index >= 0) {
            newcol = indexSum[index];
        }

        if (datadim == 2) {
            if (newcol == datamap[1]) {
                return;
            }
            datamap[1] = newcol;
        } else {
            if (newcol == datamap[2]) {
                return;
            }
            datamap[2] = newcol;
        }

        if (statusBar != null && newcol >= 0) {
            statusBar.showHint(name[newcol]);
        }

        if (!disableReloadNeeded) {
            reloadNeeded = true;
        }
    }

    /**
     * The new second series is compared with the chart's current one, not the working value. With
     * no selection (-1) the working value is kept, but a reload is still requested.
     */
    private void updateMappingForChoiceSubSeriesStateChange() {
        int index = choiceSubSeries.getSelectedIndex();

        int newSubSeries = -1;

        if (index >= 0) {
            newSubSeries = indexSubSeries[index];

            if (newSubSeries == chart.getComboSeries()) {
                return;
            }

            subSeries = newSubSeries;
       
        } 

        if (statusBar != null && newSubSeries > -1) {
            statusBar.showHint(name[newSubSeries]);
        }
        if (!disableReloadNeeded) {
            reloadNeeded = true;
        }
    }

    /**
     * Stores no column itself: setChartType reads the second value through getsubvalue. Here it
     * only gates combo mode, which needs a second value, and the 2nd series controls, which need
     * overlay mode as well.
     */
    private void updateMappingForChoiceSubValueStateChange() {
        //check if subvalue = NONE, then disable combo
        boolean subValueEnabled
                = !choiceSubValue.getSelectedItem().equals(EMPTY);

        choiceCombo.setEnabled(subValueEnabled);
        if (choiceCombo.getSelectedItem() != null) {
            boolean enableSubSeries = subValueEnabled
                    && choiceCombo.getSelectedItem().equals(OVERLAY_TEXT);
            choiceSubSeries.setEnabled(enableSubSeries);
            if (!enableSubSeries) {
                multiSubSeries.setEnabled(enableSubSeries);
            } else {
                enabledisableCheckBox();
            }

        }

        if (statusBar != null && getsubvalue() > -1) {
            statusBar.showHint(name[getsubvalue()]);
        }

        if (!disableReloadNeeded) {
            reloadNeeded = true;

        }
    }

    /**
     * No selection falls back to the first item. Unlike the other handlers there is no unchanged
     * check, so every selection requests a reload.
     */
    private void updateMappingForChoiceValueStateChange() {
        int selIndex = choiceValue.getSelectedIndex();
        if (selIndex < 0) {
            selIndex = 0;
        }

        int newcol = indexValue[selIndex];

        dataval[0] = newcol;

        if (statusBar != null && newcol >= 0) {

            statusBar.showHint(name[newcol]);
        }

        if (!disableReloadNeeded) {
            reloadNeeded = true;
        }
    }

    /**
     * X axis column in dataval slot 0; no selection or an unchanged column returns without
     * requesting a reload.
     */
    private void updateMappingForChoiceAxisXStateChange() {
        int newcol;
        if (choiceAxisX.getSelectedIndex() == -1) {
            return;
        }

        if ((newcol = indexAxisX[choiceAxisX.getSelectedIndex()])
                == dataval[0]) {
            return; // no change
        }

        dataval[0] = newcol;

        if (statusBar != null && newcol >= 0) {

            statusBar.showHint(name[newcol]);

        }

        if (!disableReloadNeeded) {
            reloadNeeded = true;
        }
    }

    /**
     * High column of the hi-low mapping; no selection or an unchanged column returns early.
     */
    private void updateMappingForChoiceHighStateChange() {
        int newcol;

        if (choiceHigh.getSelectedIndex() == -1) {
            return;
        }

        if ((newcol = indexHigh[choiceHigh.getSelectedIndex()])
                == hilow.hi) {
            return; // no change
        }

        hilow.hi = newcol;


        if (statusBar != null && newcol >= 0) {
            statusBar.showHint(name[newcol]);
        }

        if (!disableReloadNeeded) {
            reloadNeeded = true;
        }

    }

    
    /**
     * Low column of the hi-low mapping, also used as start for type 18.
     */
    private void updateMappingForChoiceLowStateChange() {
        int newcol;
        if (choiceLow.getSelectedIndex() == -1) {
            return;
        }

        if ((newcol = indexLow[choiceLow.getSelectedIndex()])
                == hilow.low) {
            return; // no change
        }

        hilow.low = newcol;

        if (statusBar != null && newcol >= 0) {
            statusBar.showHint(name[newcol]);
        }

        if (!disableReloadNeeded) {
            reloadNeeded = true;
        }
    }

    /**
     * Close column of the hi-low mapping; selecting EMPTY stores -1.
     */
    private void updateMappingForChoiceCloseStateChange() {
        int newcol;
        if (choiceClose.getSelectedIndex() == -1) {
            return;
        }

        if ((newcol = indexClose[choiceClose.getSelectedIndex()])
                == hilow.close) {
            return; // no change
        }

        hilow.close = newcol;

        if (statusBar != null && newcol >= 0) {
            statusBar.showHint(name[newcol]);
        }

        if (!disableReloadNeeded) {
            reloadNeeded = true;
        }
    }

    /**
     * Open column of the hi-low mapping; selecting EMPTY stores -1.
     */
    private void updateMappingForChoiceOpenStateChange() {
        int newcol = indexOpen[choiceOpen.getSelectedIndex()];

        if (newcol == hilow.open) {
            return; // no change
        }

        hilow.open = newcol;

        if (statusBar != null && newcol >= 0) {
            statusBar.showHint(name[newcol]);
        }

        if (!disableReloadNeeded) {
            reloadNeeded = true;
        }
    }

    /**
     * Y axis column in dataval slot 1.
     */
    private void updateMappingForChoiceAxisYStateChange() {
        int newcol;
        if (choiceAxisY.getSelectedIndex() == -1) {
            return;
        }

        if ((newcol = indexAxisY[choiceAxisY.getSelectedIndex()])
                == dataval[1]) {
            return; // no change
        }

        dataval[1] = newcol;

        if (statusBar != null && newcol >= 0) {
            statusBar.showHint(name[newcol]);
        }

        if (!disableReloadNeeded) {
            reloadNeeded = true;
        }
    }

    /**
     * Z axis or bubble size column in dataval slot 2; EMPTY stores -1.
     */
    private void updateMappingForChoiceAxisZStateChange() {
        int newcol;

        if (choiceAxisZ.getSelectedIndex() == -1) {
            return;
        }

        if ((newcol = indexAxisZ[choiceAxisZ.getSelectedIndex()])
                == dataval[2]) {
            return; // no change
        }

        dataval[2] = newcol;

        if (statusBar != null && newcol >= 0) {
            statusBar.showHint(name[newcol]);
        }
        if (!disableReloadNeeded) {

            reloadNeeded = true;

        }
    }

    /**
     * Returns to the untransposed data. The combos are refilled, their first items chosen as
     * defaults, the defaults pushed into the chart, and the chart rebuilt on the original columns.
     * The defaults must follow the refill because they select the first item of the new combos.
     * The list selection is cleared last without starting a transpose.
     */
    private void updateAfterCheckBoxDeSel() {

        enabledisableCheckBox();

        colData = originalData;

        setName();

        clearComboBoxesValue();

        setComboBoxesValue();

        chart.isTransposed = false;

        setOriginalDefaultValue();

        updateDataMapping();
        setValues(chart.setNewData(colData));
        refreshDataMappingPanel();
        clearListSelection();

    }

    /**
     * Inverse of getNewChartType: turns a chart type code into its position in choiceCType. Codes
     * not in the list, such as 2, select position 0 (Column).
     */
    private int getChartTypeIndex(int chartType) {
        int index = 0;
        switch (chartType) {
            case 1:
                index = 1;
                break;

            case 3:
                index = 2;
                break;
            case 4:
                index = 3;
                break;
            case 5:
                index = 4;
                break;
            case 6:
                index = 5;
                break;
            case 7:
                index = 6;
                break;
            case 20:
                index = 7;
                break;
            case 14:
                index = 8;
                break;
            case 16:
                index = 9;
                break;
            case 17:
                index = 10;
                break;
            case 0:
            default:
                index = 0;
        }
        return index;
    }

    /**
     * Matches the translated labels case-insensitively and returns the type code; unmatched text
     * gives 0 (Column).
     */
    private int getNewChartType(String s) {
        int chartType = 0;

        if (s.equalsIgnoreCase(LanguageEncoder.getText("Column"))) {
            chartType = 0;

        } else if (s.equalsIgnoreCase(LanguageEncoder.getText("Bar"))) {
            chartType = 1;
        } else if (s.equalsIgnoreCase(LanguageEncoder.getText("Line"))) {
            chartType = 3;
        } else if (s.equalsIgnoreCase(LanguageEncoder.getText("Stack Column"))) {
            chartType = 4;
        } else if (s.equalsIgnoreCase(LanguageEncoder.getText("Stack Bar"))) {
            chartType = 5;
        } else if (s.equalsIgnoreCase(LanguageEncoder.getText("Pie"))) {
            chartType = 6;
        } else if (s.equalsIgnoreCase(LanguageEncoder.getText("Doughnut"))) {
            chartType = 20;
        } else if (s.equalsIgnoreCase(LanguageEncoder.getText("Area"))) {
            chartType = 7;
        } else if (s.equalsIgnoreCase(LanguageEncoder.getText("Overlay"))) {
            chartType = 14;
        } else if (s.equalsIgnoreCase(LanguageEncoder.getText("Radar"))) {
            chartType = 16;
        } else if (s.equalsIgnoreCase(LanguageEncoder.getText("Dial"))) {
            chartType = 17;
        }

        return chartType;
    }

    /**
     * Drill-down only. Dial (17) has no series. Stack types 4, 5 and the type 8 use the sum, so
     * the EMPTY entry is removed. All other types get EMPTY at position 0, selected and locked.
     */
    private void enableDisableChoiceBoxes() {
        if (!drillDown) {
            return;
        }
        if (chartType == 17) {

            choiceSeries.setEnabled(false);

            multiSeries.setEnabled(false);
        } else {
            choiceSeries.setEnabled(true);
        }

        if (chartType == 4
                || chartType == 5
                || chartType == 8) {

            if (choiceSum.getItemAt(0).toString().equals(EMPTY)) {

                choiceSum.removeItem(EMPTY);
            }

            choiceSum.setEnabled(true);

        } else {
            if (!choiceSum.getItemAt(0).toString().equals(EMPTY)) {
                choiceSum.insertItemAt(EMPTY, 0);
            }

            choiceSum.setSelectedItem(EMPTY);

            choiceSum.setEnabled(false);

            multiSum.setEnabled(false);
        }
    }

    /**
     * Create the name of the chart template to use for the drill down.
     *
     * @return <code>String</code> the name of the template
     */
    private String createDrillTemplateName() {

        // Path of the drill-down template: template path, parent template name, drill number and
        // ".tpl". Example: path "tpl/", name "drill" and number 2 give "tpl/drill2.tpl".
        String drillName = null;

        drillName = chart.drillTemplatePath
                + parentChart.drillTemplateName
                + parentChart.getDrillNumber() + ".tpl";

        return drillName;
    }

    /**
     * Check to see if a template exists
     *
     * @param file <code>String</code> containing the templates name to check
     * @return <code>boolean</code> status of true or false.
     */
    private boolean doesTemplateFileExist(String file) {

        // Existence is tested by opening the file through ReadDataFile; any exception while
        // opening counts as absent. The reader is closed on both paths and a close failure is only
        // logged.
        if (file == null) {
            return false;
        }

        // add the .tpl if needed
        if (!file.endsWith(".tpl")) {
            file = file + ".tpl";
        }

        ReadDataFile readfile = new ReadDataFile();

        try {
            readfile.getInputStream(chart, file);

        } catch (Exception ex) {
            LOGGER.log(Level.FINEST, "Failed to close file", ex);

            try {
                readfile.close();
            
            } catch (Exception ex2) {
                LOGGER.log(Level.FINEST, "Error reading chart file", ex2);
            }

            return false;
        }

        try {
            readfile.close();
        
        } catch (Exception e) {
            LOGGER.log(Level.FINEST, "Failed to close file", e);
        }

        return true;
    }

    /**
     * Loads a template onto the current chart and returns the new chart, or null on failure. Both
     * open and parse errors are shown in a dialog and re-enable the preview panel. Throwable is
     * caught, so any error while parsing also ends in the dialog and a null result.
     */
    private Chart applyTemplate(String file) {
        Chart newChart;
        DataInputStream din = null;


        if (file == null) {
            return null;
        }

        // add the .tpl if needed
        if (!file.endsWith(".tpl")) {
            file = file + ".tpl";
        }

        ReadDataFile readfile = new ReadDataFile();

        try {
            din = readfile.getInputStream(chart, file);
        } catch (Exception ex) {
            LOGGER.log(Level.FINEST, "Error reading file", ex);

            new MessageDialog(QbDialog.findFrame(this), LanguageEncoder.getText("Error")).show(ex.toString());
            chartPanel.setEnabled(true);

            return null;

        }
        try {

            newChart = new LoadChart().loadTemplate(chart, din);
        } catch (Throwable th) {
             LOGGER.log(Level.FINE, "Failed to load chart template", th);
           

            String message = LanguageEncoder.getText("Invalid file format !\n") + th.toString();

            new MessageDialog(QbDialog.findFrame(this), LanguageEncoder.getText("Error")).show(message);

            chartPanel.setEnabled(true);

            try {
                readfile.close();
            } catch (Exception ex) {
                LOGGER.log(Level.FINEST, "Failed to close file", ex);
            }

            return null;
        }

        try {
            readfile.close();
        } catch (Exception ex) {
            LOGGER.log(Level.FINEST, "Failed to close file", ex);
        }

        return newChart;
    }

    /**
     * Column of the selected second value; a position past the item count is reset to 0. The EMPTY
     * entry returns -1.
     */
    private int getsubvalue() 
    {

        int index = choiceSubValue.getSelectedIndex();

        if (index >= choiceSubValue.getItemCount()) {
            index = 0;
        }

        return indexSubValue[index];
    }

    /**
     * Column of the selected second series, with the same position rule as getsubvalue.
     */
    private int getsubseries() { //for Series OL

        int index = choiceSubSeries.getSelectedIndex();

        if (index >= choiceSubSeries.getItemCount()) {
            index = 0;
        }

        return indexSubSeries[index];
    }

    /**
     * Applies the working mapping to the preview chart. With the check enabled, overlay mode (code
     * 3) without both a second value and a second series shows an error and returns false. Hi-low
     * charts receive hilow, the others dataval, each with the second value column. Afterwards type
     * 18 shows date-time labels on the first axis, type 2 shows them on each axis whose column is
     * date-time, and circular charts set the pie grouping limit to 0.
     */
    private final boolean setChartType(boolean doComboOverlayCheck) {
		 
        // check specified overlay first 
        String message;

        if (doComboOverlayCheck
                && chart.getComboType() == 3) {
            if (getsubvalue() < 0 ||
                  getsubseries() < 0) {
				
                message = LanguageEncoder.getText("2nd Series and 2nd Value are required for Overlay Combo!");

                new MessageDialog(QbDialog.findFrame(this), LanguageEncoder.getText("Error")).show(message);

                return false;
            }
        }

        chartPanel.chart.setChanging3DChartType(true);

        if (chart.isHiLow()) {

            chartPanel.setChartType(datamap, datadim, hilow, getsubvalue());

        } else {
            chartPanel.setChartType(datamap, datadim, dataval, getsubvalue());

        } // end

        chartPanel.chart.setComboSeries(subSeries);

        if (chart.getChartType() == 18) {
            chart.setLabelDateTimeDisplay(0, true);

        } else if (chart.getChartType() == 2) {
            chart.setLabelDateTimeDisplay(0, DataType.isDateTime(chart.colData[chart.coordCol[0]].axisType));

            chart.setLabelDateTimeDisplay(1, DataType.isDateTime(chart.colData[chart.coordCol[1]].axisType));

            // The Z axis is checked only for charts that are not two-dimensional, whose
            // coordCol[2] holds a column.
            if (!chart.is2DimChart()) {

                chart.setLabelDateTimeDisplay(2, DataType.isDateTime(chart.colData[chart.coordCol[2]].axisType));
            }

        } // end else if
        else if (Chart.isCircularChart(chartType)) {
            chart.setPieGroupOthersLimit(0.0); // set to 0%
        } // end else

        // The panel's chart is adopted so this class keeps working on the instance the mapping was
        // applied to.
        chart = chartPanel.chart;

        return true;
    }

    /**
     * Done-time overlay check: it applies only while combo mode is enabled and set to overlay, and
     * then requires both a second value and a second series.
     */
    private final boolean isValidComboChartType() {
        String message;
        if (chart.getComboType() == 3
                && choiceCombo.isEnabled()) {

            if ((getsubvalue() < 0)
                            || (getsubseries() < 0)) {
                               
                message = LanguageEncoder.getText("2nd Series and 2nd Value are required for Overlay Combo!");

                new MessageDialog(QbDialog.findFrame(this),
                        LanguageEncoder.getText("Error")).show(message);

                return false;
            }
        }

        return true;
    }

    /**
     * Position of the first slot that holds the value, scanning the whole array including stale
     * slots past the fill counter; when no slot matches, 0 is returned so callers select the first
     * item.
     */
    private int getIndexOf(int[] intArr, int tmp) {
        for (int i = 0; i < intArr.length; i++) {
            if (intArr[i] == tmp) {
                return i;
            }
        }
        return 0; //without any match, return first one
    }

    /**
     * Item renderer shared by all combos: it uses the list's colors and font, shows null as empty
     * text, and sets the popup list's tooltip to the selected row. The closed box renders with
     * index -1, so it does not change the tooltip.
     */
    private class MyComboBoxRenderer extends BasicComboBoxRenderer {

        public Component getListCellRendererComponent(
                JList list, Object value, int index,
                boolean isSelected, boolean cellHasFocus) {
            if (isSelected) {
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
                if (-1 < index) {
                    list.setToolTipText(
                             value == null ? "" : value.toString());
                }
            } else {
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            }
            setFont(list.getFont());
            setText((value == null) ? "" : value.toString());
            return this;
        }
    }
} // end of class
