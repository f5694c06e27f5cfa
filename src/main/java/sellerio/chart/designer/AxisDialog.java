/*
 * Builds a modal, tabbed dialog that edits the scale settings of a chart's axes and writes them
 * back to the chart when OK is pressed. The constructor copies each axis's settings into parallel
 * arrays through setAxisStepSize and builds one panel of controls per accepted axis; setValues
 * then loads those arrays into the controls. While the dialog is open, itemStateChanged keeps the
 * arrays and the enabled state of controls in line with checkbox and radio changes. On OK,
 * checktextbox parses and corrects the text fields into the arrays, and restoreValues copies the
 * arrays onto the chart's Axis objects. Value arrays are indexed by axis number and controls by
 * panel number; map and rmap convert between the two.
 */
package sellerio.chart.designer;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import sellerio.chart.Chart;
import sellerio.chart.StepSize;
import sellerio.common.swing.MessageDialog;
import sellerio.common.swing.QbDialog;
import sellerio.common.util.internal.DataType;

/** Dialog to display, modify values assigned to each axis. */
public class AxisDialog extends QbDialog {

    /** The Logger. */
    private static final Logger LOGGER = Logger.getLogger(AxisDialog.class.getName());

    /** The owning chart designer frame. */
    ChartMain chartmain;

    /** Tabbed pane holding one tab per axis. */
    JTabbedPane tabPanel;

    /** One panel per axis. */
    JPanel[] axispanel;
    /**
     * Automatic and manual radio buttons, indexed by panel number. Element 0 is Automatic and
     * element 1 is Manual, and each panel's pair shares its own ButtonGroup.
     */
    JRadioButton[][] checkbox;
    /**
     * Auto scale step radios per panel, in the order Auto, Day, Month, Year, Dynamic. The array
     * exists only for chart type 18 when axis 0 holds date-time data, and rows are filled only for
     * panels whose axis is date-time, so callers check for null first.
     */
    JRadioButton[][] scaleOptions;
    /**
     * Best fit checkboxes per panel. Their selection mirrors autoOrigin of the panel's axis, and a
     * ticked box disables the origin field.
     */
    JCheckBox[] bestFitCheckBox;
    /**
     * Add Padding checkboxes per panel. They are enabled only in automatic mode, and while Align
     * axis scale is ticked they are disabled for every panel after panel 0.
     */
    JCheckBox[] checkAxisPadding;

    /** Aligns the secondary axis scale with the primary one. */
    JCheckBox checkCombineScale = null;
    /**
     * Maximum, minimum, unit and origin fields per panel. They always show linear values; for a
     * logarithmic axis the arrays hold exponents, and setValues and checktextbox convert between
     * the two.
     */
    JTextField[] textmin;
    JTextField[] textmax;
    JTextField[] textunit;
    JTextField[] textorigin;

    /** controls to enable and disable logarithmic scaling. */
    JCheckBox[] checkLogScale;
    /**
     * Per-panel buttons that put e, rounded to 8 decimal places, into the log base field.
     */
    JButton[] expButton;

    /** controls to enable and disable showing logarithmic values for ticker or not. */
    JCheckBox[] showLogValueCheckBox;

    /** controls to input log base values. */
    JTextField[] logBaseValueTextField;

    /** Panels for date/time axes. */
    DateAxisPanel[] dateAxisPanel;
    /**
     * Cancel disposes without touching the chart, while OK validates the fields and writes the
     * settings back.
     */
    JButton butcancel;
    JButton butOK;

    /** Chart instance "pointer".
     * (so that we can access chart properties directly)
     */
    Chart chart;

    /** true = auto scale will choose best scale values.
     * for each axis.
     */
    boolean[] automatic;

    /** Whether the origin is adjusted automatically, per axis. */
    boolean[] autoOrigin;
    /**
     * Per-axis copies of Axis settings, indexed by axis number, loaded by setAxisStepSize and
     * written back by restoreValues.
     */
    boolean[] addAxisPadding;
    boolean[] logScale;
    boolean[] showLogValue;
    double[] logBase; // values will be loaded from axis into here.

    /** The step size. */
    double[] stepsize;
    /**
     * Month part of the step, indexed by axis. With a zero millisecond step, 1 selects the Month
     * radio and 12 selects the Year radio.
     */
    int[] monthStepSize;

    /** True if axis is dynamic auto scale. */
    boolean[] isDynamicScale;

    /** The maxscale, per axis. */
    double[] maxscale;

    /** The minscale, per axis. */
    double[] minscale;

    /** The origin. per axis */
    double[] origin;
    /**
     * Next free panel number. setAxisStepSize increments it once for each axis it accepts, so
     * after the constructor's two axis loops it equals the number of panels built.
     */
    int panel_no = 0;
    /**
     * Axis number to panel number, or -1 when the axis got no panel (a null axis or step size, or
     * a standard axis in the multi-axis radar case).
     */
    int[] map;
    /**
     * Panel number to axis number, the inverse of map for the first panel_no entries. Example: if
     * axis 2 has no step size, map is {0, 1, -1, 2} and rmap starts {0, 1, 3}.
     */
    int[] rmap;

    /** Number of standard axes to restore:
     * 4 if the secondary axis is shown, otherwise 3.
     */
    int axislimit;

    /** private flag to indicate when initializing so that validations
     * are not triggered while its not necessary to do so yet.
     */
    boolean initializing = false;
    /**
     * Four standard axes, plus one slot per colDataAxis entry (numbered from 4) for chart type 14
     * or a type 16 chart whose radar axes are not synchronized.
     */
    int axisCount = 4;

    /**
     * Sets initializing first, so the listeners registered along the way ignore events, including
     * those fired by setValues near the end. The flag is cleared only after the dialog has been
     * sized.
     */
    public AxisDialog(ChartMain frame, String title) {
        super(frame, title, true);
        initializing = true;
        this.chartmain = frame;
        this.chart = this.chartmain.chart;
        // With radar axis synchronization turned off, each data column gets its own axis. The four
        // standard axes are then not loaded, so they get no panel.
        boolean isMultiAxisRadar = this.chart.getChartType() == 16 && ( !this.chart.isSynchronizeRadarAxis());
        if ((this.chart.getChartType() == 14) || (isMultiAxisRadar)) {
            if (this.chart.colDataAxis != null) {

                this.axisCount += this.chart.colDataAxis.length;
            }
        }
        this.setBackground(java.awt.Color.lightGray);
        this.tabPanel = new JTabbedPane();
        this.axispanel = new JPanel[this.axisCount];

        this.automatic = new boolean[this.axisCount];
        this.autoOrigin = new boolean[this.axisCount];
        this.addAxisPadding = new boolean[this.axisCount];
        this.logScale = new boolean[this.axisCount];
        this.showLogValue = new boolean[this.axisCount];
        this.logBase = new double[this.axisCount];

        this.stepsize = new double[this.axisCount];
        this.monthStepSize = new int[this.axisCount];
        this.isDynamicScale = new boolean[this.axisCount];
        this.maxscale = new double[this.axisCount];
        this.minscale = new double[this.axisCount];
        this.origin = new double[this.axisCount];
        this.map = new int[this.axisCount];
        this.rmap = new int[this.axisCount];


        // restoreValues writes back only standard axes below this limit, so axis 3 is left
        // untouched while the secondary axis is hidden.
        this.axislimit = 3;
        if (frame.chart.showSecAxis() == true) {
            this.axislimit++;
        }
        int i;
        // Every standard axis gets a map entry of -1 and a JPanel. Only setAxisStepSize can give
        // it a real panel number, so panel numbers follow axis order.
        for (i = 0; i < 4; i++) {
            this.map[i] = -1;
            this.axispanel[i] = new JPanel();
            if (isMultiAxisRadar == false) {
                this.setAxisStepSize(this.chart.axis[i], i);
            }
        }
        // Extra axes sit at index 4 onward in the arrays but at index i - 4 in colDataAxis. That
        // offset recurs wherever an axis object is looked up.
        for (i = 4; i < this.axisCount; i++) {
            this.map[i] = -1;
            this.axispanel[i] = new JPanel();
            this.setAxisStepSize(this.chart.colDataAxis[i - 4], i);
        }

        // The control arrays are sized by axisCount, but only the first panel_no entries are
        // filled, by the loop below.
        this.checkbox = new JRadioButton[this.axisCount][2];

        this.checkLogScale = new JCheckBox[this.axisCount];
        this.showLogValueCheckBox = new JCheckBox[this.axisCount];
        this.expButton = new JButton[this.axisCount];
        this.logBaseValueTextField = new JTextField[this.axisCount];
        this.bestFitCheckBox = new JCheckBox[this.axisCount];
        this.checkAxisPadding = new JCheckBox[this.axisCount];
        this.textmax = new JTextField[this.axisCount];
        this.textmin = new JTextField[this.axisCount];
        this.textunit = new JTextField[this.axisCount];
        this.textorigin = new JTextField[this.axisCount];

        // Date panels exist only for chart type 18. The scale option radios additionally need axis
        // 0 to be date-time, and the same test is repeated per panel before they are used.
        if (this.chart.getChartType() == 18) {
            this.dateAxisPanel = new DateAxisPanel[this.axisCount];
            if ((this.chart.axis.length >= 1)
                && (DataType.isDateTime(this.chart.axis[0].columnField.axisType))) {
                this.scaleOptions = new JRadioButton[this.axisCount][5];
            }
        }


        // The button group arrays are indexed by panel number, like the control arrays.
        ButtonGroup[] checkgroup = new ButtonGroup[this.axisCount];
        ButtonGroup[] scaleOptionGroup = new ButtonGroup[this.axisCount];
        // Here i is a panel number. rmap[i] gives the axis number the panel shows.
        for (i = 0; i < this.panel_no; i++) {

            // The three-row grid holds the Automatic radio, the optional auto scale step panel,
            // and the Manual radio, in that order.
            javax.swing.JPanel checkpanel = new javax.swing.JPanel();
            checkgroup[i] = new ButtonGroup();
            this.checkbox[i][0] = new JRadioButton(sellerio.common.util.internal.LanguageEncoder.getText("Automatic"),
                    true);
            this.checkbox[i][1] = new JRadioButton(sellerio.common.util.internal.LanguageEncoder.getText("Manual"),
                    false);
            checkgroup[i].add(this.checkbox[i][0]);
            checkgroup[i].add(this.checkbox[i][1]);
            this.checkbox[i][0].addItemListener(this);
            this.checkbox[i][1].addItemListener(this);
            checkpanel.setLayout(new java.awt.GridLayout(3, 1));
            checkpanel.add(this.checkbox[i][0]);
            // Adding SCALE OPTIONS FOR AUTO
            if ((this.chart.getChartType() == 18)
                && (DataType.isDateTime(this.chart.axis[this.rmap[i]].columnField.axisType))) {
                // The five radios share one group, so exactly one of them is selected. setValues
                // later selects the one that matches the axis's current step.
                this.scaleOptions[i][0] = new JRadioButton(sellerio.common.util.internal.LanguageEncoder.getText("Auto"), true);
                this.scaleOptions[i][1] = new JRadioButton(sellerio.common.util.internal.LanguageEncoder.getText("Day"));
                this.scaleOptions[i][2] = new JRadioButton(sellerio.common.util.internal.LanguageEncoder.getText("Month"));
                this.scaleOptions[i][3] = new JRadioButton(sellerio.common.util.internal.LanguageEncoder.getText("Year"));
                this.scaleOptions[i][4] = new JRadioButton(sellerio.common.util.internal.LanguageEncoder.getText("Dynamic"));

                scaleOptionGroup[i] = new ButtonGroup();
                scaleOptionGroup[i].add(this.scaleOptions[i][0]);
                scaleOptionGroup[i].add(this.scaleOptions[i][1]);
                scaleOptionGroup[i].add(this.scaleOptions[i][2]);
                scaleOptionGroup[i].add(this.scaleOptions[i][3]);
                scaleOptionGroup[i].add(this.scaleOptions[i][4]);

                javax.swing.JPanel autoScalePanel
                        = new sellerio.common.swing.BorderPanel(sellerio.common.util.internal.LanguageEncoder.getText("Auto Scale Step Options:"));
                autoScalePanel.add(this.scaleOptions[i][0]);
                autoScalePanel.add(this.scaleOptions[i][1]);
                autoScalePanel.add(this.scaleOptions[i][2]);
                autoScalePanel.add(this.scaleOptions[i][3]);
                autoScalePanel.add(this.scaleOptions[i][4]);

                checkpanel.add(autoScalePanel);
            }
            // END OF SCALE OPTIONS
            checkpanel.add(this.checkbox[i][1]);
            // These initial states are only defaults; setValues overwrites the selection from the
            // axis arrays before the dialog is shown.
            this.bestFitCheckBox[i] = new JCheckBox(sellerio.common.util.internal.LanguageEncoder.getText("Best fit"), true);
            this.bestFitCheckBox[i].addItemListener(this);
            this.checkAxisPadding[i] = new JCheckBox(sellerio.common.util.internal.LanguageEncoder.getText("Add Padding"), true);
            this.checkAxisPadding[i].addItemListener(this);
            this.checkLogScale[i] = new JCheckBox(sellerio.common.util.internal.LanguageEncoder.getText("Logarithmic scale"));
            this.checkLogScale[i].addItemListener(this);
            this.expButton[i] = new JButton(sellerio.common.util.internal.LanguageEncoder.getText("e"));
            this.expButton[i].addActionListener(this);
            this.showLogValueCheckBox[i] = new JCheckBox(sellerio.common.util.internal.LanguageEncoder.getText("Show Log Value"));
            this.showLogValueCheckBox[i].addItemListener(this);
            this.showLogValueCheckBox[i].setSelected(false);
            this.logBaseValueTextField[i] = new JTextField(8);


            // Pressing Enter in these fields reaches actionPerformed, but no branch there handles
            // a text field, so values are read only when OK is pressed.
            this.textmax[i] = new JTextField(8);
            this.textmax[i].addActionListener(this);
            this.textmin[i] = new JTextField(8);
            this.textmin[i].addActionListener(this);
            this.textunit[i] = new JTextField(8);
            this.textunit[i].addActionListener(this);
            this.textorigin[i] = new JTextField(8);
            this.textorigin[i].addActionListener(this);
            this.textmin[i].setEditable(true);
            this.textmax[i].setEditable(true);
            this.textunit[i].setEditable(true);
            this.textorigin[i].setEditable(true);

            // Date-time axes get a DateAxisPanel, which replaces the min/max/unit/origin grid for
            // manual entry.
            if ((this.chart.getChartType() == 18)
                && (DataType.isDateTime(this.chart.axis[this.rmap[i]].columnField.axisType))) {
                this.dateAxisPanel[i] = new DateAxisPanel(chartmain, this.chart, this.rmap[i], true);
            }

            // Two-column grid of label/control pairs. The blank labels added below keep the pairs
            // in their columns.
            javax.swing.JPanel unitpanel = new javax.swing.JPanel();
            unitpanel.setLayout(new java.awt.GridLayout(0, 2));
            unitpanel.add(new javax.swing.JLabel(sellerio.common.util.internal.LanguageEncoder.getText("Maximum")));
            unitpanel.add(this.textmax[i]);
            unitpanel.add(new javax.swing.JLabel(sellerio.common.util.internal.LanguageEncoder.getText("Minimum")));
            unitpanel.add(this.textmin[i]);
            unitpanel.add(new javax.swing.JLabel(sellerio.common.util.internal.LanguageEncoder.getText("Unit")));
            unitpanel.add(this.textunit[i]);
            // Padding is offered for axis 0 or 1 outside chart types 8, 11 and 18, for any
            // coordinate-type chart, and for axis 3 outside type 11.
            if (((this.rmap[i] < 2)
                && (this.chart.chartType != 8)
                && (this.chart.chartType != 11)
                && (this.chart.chartType != 18))
                || ((sellerio.chart.Chart.isCoordinateType(this.chart.chartType)))
                || ((this.rmap[i] == 3) && (this.chart.getChartType()
                != 11))) // add padding.

            {

                unitpanel.add(this.checkAxisPadding[i]);
                unitpanel.add(new javax.swing.JLabel(""));
            }
            // Best fit is offered for axes 0, 1 and 3 outside chart types 8 and 11, and for any
            // coordinate-type chart.
            if (((this.rmap[i] < 2) || (this.rmap[i] == 3)) && (this.chart.chartType != 8) && (this.chart.chartType != 11) || ((sellerio.chart.Chart.isCoordinateType(this.chart.chartType)))) // add bestfit.

            {
                unitpanel.add(this.bestFitCheckBox[i]);
            }
            // The origin field is shown only for axes 0 and 1 outside chart types 8 and 11, and
            // for coordinate-type charts. Elsewhere the field exists but is not added to the
            // panel.
            if (((this.rmap[i] < 2) && (this.chart.chartType != 8) && (this.chart.chartType != 11))
                || ((sellerio.chart.Chart.isCoordinateType(this.chart.chartType)))) {

                unitpanel.add(new javax.swing.JLabel(""));
                unitpanel.add(new javax.swing.JLabel(sellerio.common.util.internal.LanguageEncoder.getText("Origin")));
                unitpanel.add(this.textorigin[i]);
            }

            JPanel mainpanel = new sellerio.common.swing.BorderPanel(sellerio.common.util.internal.LanguageEncoder.getText(
                    "Scale"));

            mainpanel.setLayout(new java.awt.BorderLayout());
            //          Added the following two panels so that we can add scaling lable and textbox controls in center which always shows up at top.
            JPanel npanel = new JPanel();
            // A BorderLayout wrapper placed at North keeps the checkbox group and the value grid
            // at the top of the tab, whatever the tab's height.
            npanel.setLayout(new java.awt.BorderLayout());
            npanel.add("North", checkpanel);
            // For a date-time axis the date panel takes the place of the value grid, so the text
            // fields are built but not shown. The chart type is 18 here, so the padding test below
            // holds only for coordinate types or axis 3.
            if ((this.chart.getChartType() == 18)
                && (DataType.isDateTime(this.chart.axis[this.rmap[i]].columnField.axisType))) {
                npanel.add("Center", this.dateAxisPanel[i]);
                if (((this.rmap[i] < 2)
                    && (this.chart.chartType != 8)
                    && (this.chart.chartType != 11)
                    && (this.chart.chartType != 18))
                    || ((sellerio.chart.Chart.isCoordinateType(this.chart.chartType)))
                    || ((this.rmap[i] == 3)
                    && (this.chart.getChartType()
                    != 11))) // add padding.

                {

                    JPanel paddingPanel = new JPanel();
                    paddingPanel.setLayout(new java.awt.FlowLayout(FlowLayout.LEFT));
                    paddingPanel.add(this.checkAxisPadding[i]);
                    npanel.add("South", paddingPanel);
                }
            } else {

                npanel.add("Center", unitpanel);
            }

            mainpanel.add("North", npanel);
            // Only the axis 3 panel gets Align axis scale, initialised from the chart's join-axis
            // flag. There is at most one such panel, so a single field holds it.
            if ((this.rmap[i] == 3) && (this.chart.getChartType() != 11)) {
                this.checkCombineScale = new JCheckBox(sellerio.common.util.internal.LanguageEncoder.getText("Align axis scale"),
                        this.chart.isJoinAxis());
                mainpanel.add("Center", this.checkCombineScale);
                this.checkCombineScale.addItemListener(this);
            }
            // The log settings are offered unless the chart type is 17 or 19, or the chart type is
            // 18 and the axis is date-time.
            if ((this.chart.getChartType() != 17)
                && (this.chart.getChartType() != 19)
                && (( !(this.chart.getChartType() == 18))
                || ( !(DataType.isDateTime(this.chart.axis[this.rmap[i]].columnField.axisType))))) {
                //                DYNAMICALLY SHOWING LOGARITHMIC SCALE ENABLE DISABLE ONLY WHEN APPLICABLE.
                JPanel logarithmicScalePanel = new JPanel(new BorderLayout());

                logarithmicScalePanel.add(BorderLayout.NORTH, this.checkLogScale[i]);
                JPanel logPanel = new JPanel(new BorderLayout());
                logPanel.setBorder(new EmptyBorder(0, 10, 0, 0));

                JPanel logbasePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                logbasePanel.add(new JLabel(sellerio.common.util.internal.LanguageEncoder
                        .getText("Log Base")));
                logbasePanel.add(this.logBaseValueTextField[i]);

                // e
                logbasePanel.add(this.expButton[i]);
                logPanel.add(BorderLayout.CENTER, logbasePanel);
                logPanel.add(BorderLayout.SOUTH, this.showLogValueCheckBox[i]);
                logarithmicScalePanel.add(BorderLayout.CENTER, logPanel);
                mainpanel.add("South", logarithmicScalePanel);
                // This first enable state follows the Automatic radio; setValues later replaces it
                // with the axis's logScale state.
                this.enableLogarithmSettings(this.checkbox[i][0].isSelected(), i);
            }

            String tabTitle = "";
            // Field names are taken from the first data map entry, or from the last one for chart
            // type 16.
            int dataMap = this.chart.mDataMap[0];
            if (this.chart.getChartType() == 16) {
                dataMap = this.chart.mDataMap[this.chart.dataDim - 1];
            }
            // Standard axes take their title letter from FormatValueDialog.axischar; extra axes
            // use the field name at position axis number minus 4.
            if (this.rmap[i] < 4) {
                tabTitle = FormatValueDialog.axischar[this.rmap[i]];
            } else {
                tabTitle = this.chart.colData[dataMap].getFieldName()[this.rmap[i] - 4].toString();
            }


            // No tab is added for panel 0 of chart type 19 or for axis 3 while the secondary axis
            // is hidden. The panel still exists, and show() subtracts these skipped panels to find
            // a tab index.
            if ( !(i == 0 && this.chart.getChartType() == 19)) {
                if ( !(this.rmap[i] == 3 && !this.chart.showSecAxis())) {
                    this.tabPanel.addTab(tabTitle + sellerio.common.util.internal.LanguageEncoder.getText("Axis"),
                            mainpanel);
                }
            }
        }

        if (this.chart.getChartType() == 19) {
            this.tabPanel.setSelectedIndex(0);
        }
        // Preselects the tab at index panel_no - 1 when it exists. Example: with 5 panels but only
        // 4 tabs, index 4 is out of range, so tab 0 is selected.
        if (this.panel_no - 1 < this.tabPanel.getTabCount()) {
            this.tabPanel.setSelectedIndex(this.panel_no - 1);
        } else {
            this.tabPanel.setSelectedIndex(0);
        }

        javax.swing.JPanel spanel = new javax.swing.JPanel();
        spanel.setLayout(new java.awt.BorderLayout());
        spanel.add("Center", this.tabPanel);

        javax.swing.JPanel buttonPanel = new javax.swing.JPanel();

        buttonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));
        this.butcancel = new javax.swing.JButton(sellerio.common.util.internal.LanguageEncoder.getText("Cancel"));
        this.butOK = new javax.swing.JButton(sellerio.common.util.internal.LanguageEncoder.getText("OK"));
        buttonPanel.add(this.butOK);
        buttonPanel.add(this.butcancel);


        this.butOK.addActionListener(this);
        this.butcancel.addActionListener(this);

        JPanel contentPane = (JPanel) this.getContentPane();
        contentPane.setLayout(new java.awt.BorderLayout());
        contentPane.add("Center", spanel);
        contentPane.add("South", buttonPanel);

        // The fields are filled before pack so the preferred size accounts for their text.
        this.setValues();
        this.pack();
        // Adds 15 pixels to the packed height, then centres the dialog on the screen.
        java.awt.Dimension dim = this.getPreferredSize();
        dim.height += 15;

        java.awt.Dimension screensize = getToolkit().getScreenSize();
        this.setBounds((screensize.width - dim.width) / 2, (screensize.height - dim.height) / 2,
                dim.width, dim.height);
        this.initializing = false;
    }

    /** Enables/disables the auto scale step options
     * (used for switching between manual and auto modes).
     *
     * @param enable <code>true</code> enable, <code>false</code> disable
     */
    private void enableScale(int index, boolean enable) {
        // The index is a panel number whose scaleOptions row must be filled; both callers check
        // that first.
        this.scaleOptions[index][0].setEnabled(enable);
        this.scaleOptions[index][1].setEnabled(enable);
        this.scaleOptions[index][2].setEnabled(enable);
        this.scaleOptions[index][3].setEnabled(enable);
        this.scaleOptions[index][4].setEnabled(enable);
    }

    /**
     * Accepts an axis only if both it and its step size are non-null. It assigns the axis the next
     * panel number in both directions and copies its settings into the value arrays at index i.
     */
    private void setAxisStepSize(sellerio.chart.Axis axis, int i) {
        if ((axis == null) || (axis.stepsize == null)) {
            return;
        }
        this.map[i] = this.panel_no;
        this.rmap[this.panel_no++] = i;
        this.automatic[i] = axis.autoscale;
        this.autoOrigin[i] = axis.autoOrigin;
        this.addAxisPadding[i] = axis.addAxisPadding;
        this.logScale[i] = axis.logScale;
        this.showLogValue[i] = axis.isShowLogValue();
        this.logBase[i] = axis.getBaseForLog();
        this.origin[i] = axis.getAxisShift();

        // In automatic mode the range and step come from the axis's computed StepSize rather than
        // its stored manual values, so switching to Manual starts from the range currently drawn.
        // A manual axis never reports dynamic scaling.
        if (axis.autoscale == true) {
            this.maxscale[i] = axis.stepsize.maxvalue;
            this.minscale[i] = axis.stepsize.minvalue;
            this.stepsize[i] = axis.stepsize.stepsize;
            this.monthStepSize[i] = axis.stepsize.stepmonth;
            this.isDynamicScale[i] = axis.isDynamicAutoScale();
        } else {
            this.maxscale[i] = axis.maxScale;
            this.minscale[i] = axis.minScale;
            this.stepsize[i] = axis.stepScale;

            this.monthStepSize[i] = axis.stepScaleMonth;
            this.isDynamicScale[i] = false;
        }
    }

    /**
     * Converts the axis number i to a tab index before showing the dialog. Example: for chart type
     * 19 with map[i] = 2, panel 0 has no tab, so the tab index is 1. An axis without a panel opens
     * on tab 0.
     */
    public void show(int i) {
        int tab = this.map[i];
        for (int p = 0; p < this.map[i]; p++) {
            if (((p == 0) && (this.chart.getChartType() == 19))
                || ((this.rmap[p] == 3) && !this.chart.showSecAxis())) {
                tab--;
            }
        }
        if ((this.map[i] >= 0) && (tab < this.tabPanel.getTabCount())) {

            // The tab index is the panel number less the earlier panels that were left without
            // a tab.
            this.tabPanel.setSelectedIndex(tab);
        } else {
            this.tabPanel.setSelectedIndex(0);
        }
        this.setVisible(true);
    }

    /**
     * Pushes the per-axis arrays into the controls of each axis's panel. Listener events fired by
     * the setSelected calls are ignored because initializing is still set.
     */
    private void setValues() {
        for (int i = 0; i < this.axisCount; i++) {
            int m = this.map[i];
            if (m >= 0) {
                this.checkAxisPadding[m].setSelected(this.addAxisPadding[i]);
                if (this.automatic[i] == true) {
                    this.checkbox[m][0].setSelected(true);
                    this.textmin[m].setEnabled(false);
                    this.textmax[m].setEnabled(false);
                    this.textunit[m].setEnabled(false);
                    if ((this.dateAxisPanel != null) && (this.dateAxisPanel[m] != null)) {
                        this.dateAxisPanel[m].setEnabled(false);
                    }
                    if ((this.scaleOptions != null) && (this.scaleOptions[m][0] != null)) {
                        this.enableScale(m, true);
                        // Dynamic takes priority. Otherwise a step of 86,400,000 ms (one day) with
                        // no months selects Day, a zero step with 1 month selects Month, a zero
                        // step with 12 months selects Year, and anything else selects Auto.
                        // restoreValues writes these same pairs back.
                        if (this.isDynamicScale[i] == true) {
                            this.scaleOptions[m][4].setSelected(true);
                        } else if ((this.stepsize[i] == 24 * 60 * 60 * 1000)
                            && (this.monthStepSize[i] == 0)) { // autoselect day radio

                            this.scaleOptions[m][1].setSelected(true);
                        } else if ((this.stepsize[i] == 0) && (this.monthStepSize[i] == 1)) { // autoselect month radio
                            this.scaleOptions[m][2].setSelected(true);
                        } else if ((this.stepsize[i] == 0) && (this.monthStepSize[i] == 12)) { // autoselect year radio
                            this.scaleOptions[m][3].setSelected(true);
                        } else {
                            this.scaleOptions[m][0].setSelected(true);
                        }
                    }
                    this.checkAxisPadding[m].setEnabled(true);
                } else {
                    this.checkbox[m][1].setSelected(true);
                    this.textmin[m].setEnabled(true);
                    this.textmax[m].setEnabled(true);
                    this.textunit[m].setEnabled(true);
                    if ((this.dateAxisPanel != null) && (this.dateAxisPanel[m] != null)) {
                        this.dateAxisPanel[m].setEnabled(true);
                    }
                    if ((this.scaleOptions != null) && (this.scaleOptions[m][0] != null)) {
                        this.enableScale(m, false);
                    }
                    this.checkAxisPadding[m].setEnabled(false);
                }

                if (this.autoOrigin[i]) {
                    this.bestFitCheckBox[m].setSelected(true);
                    this.textorigin[m].setEnabled(false);
                } else {
                    this.bestFitCheckBox[m].setSelected(false);
                    this.textorigin[m].setEnabled(true);
                }

                // The enable state of the log controls follows the stored log flag, not the
                // automatic mode.
                this.checkLogScale[m].setSelected(this.logScale[i]);
                this.enableLogarithmSettings(this.logScale[i], m);
                this.showLogValueCheckBox[m].setSelected(this.showLogValue[i]);
                this.logBaseValueTextField[m].setText(Double.valueOf(this.logBase[i]).toString());

                // Log axes store exponents, so each value is raised to the base for display.
                // Example: base 10 with minscale 2 shows 100.00000. Every value is rounded half up
                // to 5 decimals, so 3.14159265 shows as 3.14159.
                boolean isLog = this.checkLogScale[m].isSelected();
                int scale = 5;
                double value = Double.valueOf(isLog ? Math.pow(this.logBase[i], this.minscale[i])
                                                      : this.minscale[i]);

                this.textmin[m].setText(java.math.BigDecimal.valueOf(value).setScale(scale,
                        java.math.BigDecimal.ROUND_HALF_UP).toString());

                value = Double.valueOf(isLog ? Math.pow(this.logBase[i], this.maxscale[i])
                                             : this.maxscale[i]);
                this.textmax[m].setText(java.math.BigDecimal.valueOf(value).setScale(scale,
                        java.math.BigDecimal.ROUND_HALF_UP).toString());

                value = Double.valueOf(isLog ? Math.pow(this.logBase[i], this.stepsize[i])
                                             : this.stepsize[i]);
                this.textunit[m].setText(java.math.BigDecimal.valueOf(value).setScale(scale,
                        java.math.BigDecimal.ROUND_HALF_UP).toString());

                value = Double.valueOf(isLog ? Math.pow(this.logBase[i], this.origin[i])
                                             : this.origin[i]);
                this.textorigin[m].setText(java.math.BigDecimal.valueOf(value).setScale(scale,
                        java.math.BigDecimal.ROUND_HALF_UP).toString());


            }
        }
        // Align axis scale disables the padding boxes of panel 1 onward; panel 0 keeps its own
        // state.
        if ((this.checkCombineScale != null) && (this.checkAxisPadding != null)) {
            for (int i = 1; i < this.checkAxisPadding.length; i++) {
                if (this.checkAxisPadding[i] != null) {
                    this.checkAxisPadding[i].setEnabled( !this.checkCombineScale.isSelected());
                }
            }
        }
    }

    /**
     * Writes the standard axes below axislimit, then the join-axis flag, then the extra axes from
     * index 4. An exception from one axis stops the loop, and axes already written keep their new
     * values.
     */
    private void restoreValues() throws Exception {
        for (int i = 0; i < this.axislimit; i++) {
            int m = this.map[i];

            if (m >= 0) {
                this.restoreValues(this.chart.axis[i], i);
            }
        }
        if (this.checkCombineScale != null) {
            this.chart.setJoinAxis(this.checkCombineScale.isSelected());
        }
        if (this.chart.colDataAxis == null) {
            return;
        }
        for (int i = 4; i < this.map.length; i++) {
            int m = this.map[i];
            if (m >= 0) {
                this.restoreValues(this.chart.colDataAxis[i - 4], i);
            }
        }
    }

    /**
     * The index i is used for the value arrays and chart.axis[i]. map[i] gives the panel used for
     * dateAxisPanel and scaleOptions.
     */
    private void restoreValues(sellerio.chart.Axis axis, int i) throws Exception {
        // Index i addresses both the value arrays and chart.axis, and m = map[i] addresses the
        // per-panel controls. Date-time axes of chart type 18 take a separate path that sets only
        // padding, autoscale and the step.
        if ((axis == null) || (axis.stepsize == null)) {
            return;
        }

        axis.addAxisPadding = this.addAxisPadding[i];
        boolean useDateVal = false;
        int m = this.map[i];

        if ((this.chart.getChartType() == 18)
            && (DataType.isDateTime(this.chart.axis[i].columnField.axisType))
            && (this.dateAxisPanel != null) && (this.dateAxisPanel[m] != null)) {
            useDateVal = true;
            axis.autoscale = this.automatic[i];
            if (axis.autoscale == false) {
                // The date panel returns an error string or null. On error the message is shown
                // and the exception makes actionPerformed keep the dialog open.
                String err = this.dateAxisPanel[m].setValues();
                if (err != null) {
                    new sellerio.common.swing.MessageDialog(this.chartmain,
                            sellerio.common.util.internal.LanguageEncoder.getText("Error")).show(err);
                    throw new Exception(err);
                }
            } else {
                // Each radio maps to a millisecond step, a month step and the dynamic flag; these
                // are the same pairs setValues uses to pick the radio, so the choice survives
                // reopening the dialog.
                if (this.scaleOptions != null) {
                    if (this.scaleOptions[m][0].isSelected()) {
                        axis.setDynamicAutoScale(false);
                        axis.setScaleStep(0);
                        axis.setScaleStepMonth(0);
                    } else if (this.scaleOptions[m][1].isSelected()) {
                        axis.setDynamicAutoScale(false);
                        axis.setScaleStep(24 * 60 * 60 * 1000);
                        axis.setScaleStepMonth(0);
                    } else if (this.scaleOptions[m][2].isSelected()) {
                        axis.setDynamicAutoScale(false);
                        axis.setScaleStep(0);
                        axis.setScaleStepMonth(1);
                    } else if (this.scaleOptions[m][3].isSelected()) {
                        axis.setDynamicAutoScale(false);
                        axis.setScaleStep(0);
                        axis.setScaleStepMonth(12);
                    } else if (this.scaleOptions[m][4].isSelected()) {
                        axis.setDynamicAutoScale(true);
                        axis.setScaleStep(0);
                        axis.setScaleStepMonth(0);
                    }
                } else {
                    // Without scale options both steps are zeroed, the same settings the Auto
                    // radio writes.
                    axis.setScaleStep(0);
                    axis.setScaleStepMonth(0);
                }
            }
        } else {
            axis.autoOrigin = this.autoOrigin[i];
            axis.logScale = this.logScale[i];
            axis.setShowLogValue(this.showLogValue[i]);
            axis.setBaseForLog(this.logBase[i]);

            axis.autoscale = this.automatic[i];

            // Equal min and max leave the axis range unchanged. Otherwise the pair is ordered, so
            // min 50 and max 10 become minScale 10 and maxScale 50.
            if (this.minscale[i] != this.maxscale[i]) {
                axis.maxScale = Math.max(this.maxscale[i], this.minscale[i]);
                axis.minScale = Math.min(this.maxscale[i], this.minscale[i]);
            }
            // An automatic origin is clamped into the axis range. Example: range 0 to 100 with
            // origin 150 gives 100. A manual origin is written as entered.
            if (this.autoOrigin[i] == true) {
                if (this.origin[i] > axis.maxScale) {
                    this.origin[i] = axis.maxScale;
                } else if (this.origin[i] < axis.minScale) {
                    this.origin[i] = axis.minScale;
                }

            }
            axis.setAxisShift(this.origin[i]);

            axis.stepScale = this.stepsize[i];
        }

        // Sub-tickers are switched off on a log axis whose base is anything other than 10.
        if (axis.logScale && axis.getBaseForLog() != 10.0d) {
            axis.setShowSubTickers(false);
        }

        // A manual scale is re-validated by StepSize; tell the user if it adjusted the values.
        if ((axis.autoscale == false) && (axis.logScale == false)) {
            // The manual values are saved before the StepSize constructor re-validates the axis,
            // so any change it makes can be detected and reported.
            double maxS = axis.maxScale;
            double minS = axis.minScale;
            double stepS = axis.stepScale;
            new StepSize(axis);
            if ((maxS != axis.maxScale) || (minS != axis.minScale) || (stepS != axis.stepScale)) {
                String maxStr = axis.maxScale + "";
                String minStr = axis.minScale + "";
                String scaleStr = "\n\tUnit = " + axis.stepScale + "";
                // On a date axis the scale values are treated as milliseconds and shown as dates,
                // and the unit line is left out.
                if (useDateVal) {
                    maxStr = java.text.DateFormat.getDateInstance().format(new java.sql.Date(
                                (long) axis.maxScale));
                    minStr = java.text.DateFormat.getDateInstance().format(new java.sql.Date(
                                (long) axis.minScale));
                    scaleStr = "";
                }
                String errorMsg = sellerio.common.util.internal.LanguageEncoder.getText("Invalid max/min/unit scale combination!\n"
                            + "Values auto changed to:") + "\n\tMax = " + maxStr + "\n\tMin = " + minStr
                            + scaleStr;

                new sellerio.common.swing.MessageDialog(this.chartmain,
                        sellerio.common.util.internal.LanguageEncoder.getText("Error")).show(errorMsg);
            }
        }
    }

    /**
     * Events are ignored while initializing is set. OK validates the fields and then writes them
     * back; the dialog is disposed only when both steps succeed.
     */
    public void actionPerformed(java.awt.event.ActionEvent e) {


        Object srcObj = e.getSource();
        if (this.initializing) {
            return;
        }

        if (e.getSource() == this.butOK) {
            try {
                // checktextbox has already shown the matching message, so the dialog simply stays
                // open for correction.
                this.checktextbox();
            } catch (NumberFormatException ex) {
                LOGGER.log(Level.FINEST,
                        "Failed to parse double. Invalid number.", ex);
                return;
            }
            try {
                this.restoreValues();
                // After the axes change, the legend is invalidated, a new surface is built, the
                // designer is marked modified and the chart panel is redrawn.
                this.chart.legend.invalidate();
                this.chart.newSurface();
                this.chartmain.setModified();
                this.chartmain.chartPanel.update(); // properties->axis->ok.
                this.dispose();
            } catch (Exception ex) {
                LOGGER.log(Level.FINE, "Failed to save changes", ex);
            }
           
        } else if (srcObj == this.butcancel) {
            this.dispose(); // properties->axis->cancel
        } else if (srcObj instanceof JButton) {
            for (int i = 0; i < this.expButton.length; i++) {
                if (srcObj == this.expButton[i]) {
                    // Math.E rounded half-even to 8 places gives 2.71828183, which checktextbox
                    // parses as the log base on OK.
                    java.math.BigDecimal ee = new java.math.BigDecimal(
                            java.lang.Math.E);
                    this.logBaseValueTextField[i].setText(ee.setScale(8, java.math.BigDecimal.ROUND_HALF_EVEN)
                            + "");
                }
            }
        }

    }


    /**
     * Index is a panel number. The Logarithmic scale checkbox itself stays enabled; only its
     * dependent controls follow enable.
     */
    private void enableLogarithmSettings(boolean enable, int index) {
        this.showLogValueCheckBox[index].setEnabled(enable);
        this.logBaseValueTextField[index].setEnabled(enable);
        this.expButton[index].setEnabled(enable);
    }

    /**
     * Sets initializing while it runs, so the setSelected calls below do not re-enter this method.
     * The loop walks axis numbers and compares the event source with each panel's controls,
     * updating the value arrays at the axis number.
     */
    public void itemStateChanged(java.awt.event.ItemEvent e) {
        if (this.initializing) {
            return;
        }
        this.initializing = true;
        Object target = e.getSource();
        for (int currpage = 0; currpage < this.axisCount; currpage++) {
            int m = this.map[currpage];
            if (m >= 0) {

                if ((target == this.checkbox[m][0]) || (target == this.checkbox[m][1])) {
                    // Switching mode enables the text fields only in manual mode, the scale radios
                    // and padding only in automatic mode, and sets best fit and autoOrigin to
                    // follow the mode.
                    boolean isAutomatic = (target == this.checkbox[m][0]);
                    this.textmin[m].setEnabled( !isAutomatic);
                    this.textmax[m].setEnabled( !isAutomatic);
                    this.textunit[m].setEnabled( !isAutomatic);

                    this.enableLogarithmSettings(this.checkLogScale[m].isSelected(), m);
                    if ((this.dateAxisPanel != null) && (this.dateAxisPanel[m] != null)) {
                        this.dateAxisPanel[m].setEnabled( !isAutomatic);
                    }
                    if ((this.scaleOptions != null) && (this.scaleOptions[m][0] != null)) {
                        this.enableScale(m, isAutomatic);
                    }
                    this.automatic[currpage] = isAutomatic;
                    this.bestFitCheckBox[m].setSelected(isAutomatic);
                    this.autoOrigin[currpage] = isAutomatic;

                    this.textorigin[m].setEnabled( !isAutomatic);
                    this.checkAxisPadding[m].setEnabled(isAutomatic);
                } else if (target == this.checkAxisPadding[m]) {
                    this.addAxisPadding[currpage] = this.checkAxisPadding[m].isSelected();
                } else if (target == this.bestFitCheckBox[m]) {
                    if (this.bestFitCheckBox[m].isSelected()) {
                        this.autoOrigin[currpage] = true;
                        this.textorigin[m].setEnabled(false);
                    } else {
                        this.autoOrigin[currpage] = false;
                        this.textorigin[m].setEnabled(true);
                    }
                } else if (target == this.checkLogScale[m]) {

                    // The check reads the chart's own Axis, not the dialog arrays, so its logScale
                    // is the value saved on the chart, not the box just toggled.
                    sellerio.chart.Axis tmpAxis = null;
                    if (currpage < 4) {

                        tmpAxis = this.chart.axis[currpage];
                    } else {


                        tmpAxis = this.chart.colDataAxis[currpage - 4];
                    }
                    // When the axis's step size minimum limit is below zero and the chart axis is
                    // not already logarithmic, the box is unchecked and a message is shown. The
                    // state read below then records false.
                    if (tmpAxis.stepsize.minlimit < 0) {
                        if (tmpAxis.logScale == false) {
                            new sellerio.common.swing.MessageDialog(frame,
                                    sellerio.common.util.internal.LanguageEncoder.getText("Error")).show(
                                    sellerio.common.util.internal.LanguageEncoder.getText(
                                        "Data must be >0 for log scale"));
                            this.checkLogScale[m].setSelected(false);
                        }
                    }
                    this.logScale[currpage] = this.checkLogScale[m].isSelected();
                    this.showLogValue[currpage] = this.showLogValueCheckBox[m].isSelected();
                    this.enableLogarithmSettings(this.checkLogScale[m].isSelected(), m);
                } else if (target == this.showLogValueCheckBox[m]) {

                    this.showLogValue[currpage] = this.showLogValueCheckBox[m].isSelected();
                }

            }
        }
        // Same rule as in setValues: Align axis scale disables the padding boxes from panel 1
        // onward.
        if ((this.checkCombineScale != null) && (this.checkAxisPadding != null)) {
            for (int i = 1; i < this.checkAxisPadding.length; i++) {
                if (this.checkAxisPadding[i] != null) {
                    this.checkAxisPadding[i].setEnabled( !this.checkCombineScale.isSelected());
                }
            }
        }

        this.initializing = false;
    }

    /** Checks if text box values are "correct" and assigns them to arrays. */
    private void checktextbox()throws NumberFormatException {
        // Parses each panel's log base, origin, minimum, maximum and unit, in that order. The log
        // base comes first so the range checks use the new base, and min and max come before the
        // unit so its ratio check uses the new range. A parse failure shows its own message and
        // rethrows; corrections are gathered into one message that does not stop processing.
        for (int i = 0; i < this.axisCount; i++) {
            StringBuilder strBuild = new StringBuilder();
            String msg = null;
            int m = this.map[i];
            if (m >= 0) {
                try {
                    msg = this.getTextValue(this.logBase,
                            this.logBaseValueTextField[m], i);
                    if ( !msg.equals("")) {
                        strBuild.append(msg).append("\n");
                    }
                } catch (java.lang.NumberFormatException ex) {
                    new MessageDialog(frame, sellerio.common.util.internal.LanguageEncoder.getText("Error")).show(sellerio.common.util.internal.LanguageEncoder
                            .getText("Please enter valid number for logarithm base."));
                    throw new NumberFormatException(ex.getMessage());
                }
                try {
                    msg = this.getTextValue(this.origin, this.textorigin[m], i);
                    if ( !msg.equals("")) {
                        strBuild.append(msg).append("\n");
                    }
                } catch (java.lang.NumberFormatException ex) {
                    new MessageDialog(frame, sellerio.common.util.internal.LanguageEncoder.getText("Error"))
                            .show(sellerio.common.util.internal.LanguageEncoder.getText("Please enter valid number for origin."));
                    throw new NumberFormatException(ex.getMessage());
                }
                try {
                    msg = this.getTextValue(this.minscale, this.textmin[m], i);
                    if ( !msg.equals("")) {
                        strBuild.append(msg).append("\n");
                    }
                } catch (java.lang.NumberFormatException ex) {
                    new MessageDialog(frame, sellerio.common.util.internal.LanguageEncoder.getText("Error"))
                            .show(sellerio.common.util.internal.LanguageEncoder.getText("Please enter valid number for min scale."));
                    throw new NumberFormatException(ex.getMessage());
                }
                try {
                    msg = this.getTextValue(this.maxscale, this.textmax[m], i);
                    if ( !msg.equals("")) {
                        strBuild.append(msg).append("\n");
                    }
                } catch (java.lang.NumberFormatException ex) {
                    new MessageDialog(frame, sellerio.common.util.internal.LanguageEncoder.getText("Error"))
                            .show(sellerio.common.util.internal.LanguageEncoder.getText("Please enter valid number for max scale."));
                    throw new NumberFormatException(ex.getMessage());
                }
                try {
                    msg = this.getTextValue(this.stepsize, this.textunit[m], i);
                    if ( !msg.equals("")) {
                        strBuild.append(msg).append("\n");
                    }
                } catch (java.lang.NumberFormatException ex) {
                    new MessageDialog(frame, sellerio.common.util.internal.LanguageEncoder.getText("Error"))
                            .show(sellerio.common.util.internal.LanguageEncoder.getText("Please enter valid number for the Unit field."));
                    throw new NumberFormatException(ex.getMessage());
                }
                if ( !strBuild.toString().equals("")) {
                    new MessageDialog(frame, sellerio.common.util.internal.LanguageEncoder.getText("Error"))
                    .show(sellerio.common.util.internal.LanguageEncoder.getText(strBuild.toString()));

                }


                // The fields hold linear values, while log axes store exponents. Example: base 10
                // with min text 100 gives minscale 2.
                if ((this.checkLogScale[m] != null) && (this.checkLogScale[m].isSelected())) {
                    this.minscale[i] = this.getLogValue(this.minscale[i], this.logBase[i]);
                    this.maxscale[i] = this.getLogValue(this.maxscale[i], this.logBase[i]);
                    this.origin[i] = this.getLogValue(this.origin[i], this.logBase[i]);
                    this.stepsize[i] = this.getLogValue(this.stepsize[i], this.logBase[i]);
                }
                // The origin must lie within the range. If min exceeds origin, a manual origin
                // lowers min to the origin, while best fit raises the origin to min. Example: min
                // 5, origin 0 and best fit give origin 5. The same rule applies against max, using
                // the converted values.
                if (this.minscale[i] > this.origin[i]) {

                    if (this.autoOrigin[i] != true) {

                        this.textmin[m].setText(Double.valueOf(this.origin[i]).toString());
                        this.minscale[i] = this.origin[i];
                    } else {

                        this.textorigin[m].setText(Double.valueOf(this.minscale[i]).toString());
                        this.origin[i] = this.minscale[i];
                    }
                }
                if (this.maxscale[i] < this.origin[i]) {

                    if (this.autoOrigin[i] != true) {

                        this.textmax[m].setText(Double.valueOf(this.origin[i]).toString());
                        this.maxscale[i] = this.origin[i];
                    } else {

                        this.textorigin[m].setText(Double.valueOf(this.maxscale[i]).toString());
                        this.origin[i] = this.maxscale[i];
                    }
                }
            }
        }
    }

    /**
     * Change-of-base logarithm: log(1000) / log(10) gives 3. A base of 1 would divide by log(1) =
     * 0, which is why the base field rejects it.
     */
    private double getLogValue(double value, double logBase) {
        return Math.log(value) / Math.log(logBase);
    }


    /** Gets user input for the given JTextField and stores it to the given array.
     * @param arr the array to save the value. the value will also be assigned to the
     * JTextField's text property.
     * @param tf the control to take the value from.
     * @param currpage the axis to use.
     * @return error messages,if any.
     * @throws java.lang.NumberFormatException if the value is not a valid double.
     */
    private String getTextValue(double[] arr, javax.swing.JTextField tf,
                                int currpage) throws java.lang.NumberFormatException {
        // Parses the field, corrects the value against the axis limits, then writes the corrected
        // value back to both the field and arr[currpage]. It returns the correction message, or an
        // empty string when nothing changed.
        String errorMessage = "";
        int m = this.map[currpage];
        if (m < 0) {
            return errorMessage;
        }
        sellerio.chart.Axis tmpAxis;

        if (currpage < 4) {

            tmpAxis = this.chart.axis[currpage];
        } else {

            tmpAxis = this.chart.colDataAxis[currpage - 4];
        }

        // Double.valueOf throws NumberFormatException for empty or non-numeric text; checktextbox
        // catches it and shows the field-specific message.
        double newvalue = Double.valueOf(tf.getText());
        boolean isLog = this.checkLogScale[m].isSelected();

        // Max cannot fall below the axis step size's maxlimit; in log mode, when the chart axis is
        // already logarithmic, the limit is raised to the base. Example: base 10 with maxlimit 2
        // gives 100, so typing 50 becomes 100.
        if (tf == this.textmax[m]) {
            double maximValue = ((isLog && tmpAxis.logScale)
                                     ? Math.pow(this.logBase[currpage], tmpAxis.stepsize.maxlimit)
                                     : tmpAxis.stepsize.maxlimit);

            if (newvalue < maximValue) {
                newvalue = maximValue;
                errorMessage = "Max must be >= " + newvalue;
            } else if (isLog && (newvalue <= 0)) {

                newvalue = maximValue;
                errorMessage =
                        "If logarithmic scale is enabled, max must be greater than 0! Using "
                        + newvalue + " instead.";
            }
        } else if (tf == this.textmin[m]) {
            // Min cannot exceed the step size's minlimit, except for chart type 18. The limit is
            // raised to the base in the same way as for max.
            double minimValue = ((isLog && tmpAxis.logScale)
                                     ? Math.pow(this.logBase[currpage], tmpAxis.stepsize.minlimit)
                                     : tmpAxis.stepsize.minlimit);

            if ((newvalue > minimValue) && (this.chart.chartType != 18)) {

                newvalue = minimValue;
                errorMessage = "Min scale must be  <= " + newvalue;
            }
            // In log mode a non-positive min falls back to the limit. If the limit is also
            // non-positive, logarithmic scale is unticked instead, so checktextbox skips the log
            // conversion for this axis.
            if (isLog
                && (newvalue <= 0)) // the logarithm is undefined for values <= 0

            {

                newvalue = minimValue;
                if (newvalue <= 0) {
                    errorMessage = "If logarithmic scale is enabled, min must be greater than 0. However, the minimum value in the axis data doesn't allow this. Logarithmic scale will be disabled.";
                    isLog = false;
                    this.checkLogScale[m].setSelected(false);
                } else {
                    errorMessage =
                            "If logarithmic scale is enabled, min must be greater than 0! Using "
                            + newvalue + " instead.";
                }
            }
        } else if (tf == this.logBaseValueTextField[m]) {
            // A base of zero or less, or exactly 1, would make getLogValue fail, so it is replaced
            // by 10.
            if ((newvalue <= 0) || (newvalue == 1.0d)) {
                newvalue = 10.0d; // logarithm base should not be zero or less or equal to 1, otherwise arithmetic exception comes as Divide by zero. so taking 10 as default.
                errorMessage =
                        "Logarithm base must be greater than 0 and not equal to 1. Using default value "
                        + newvalue + ".";
            }
        } else if (tf != this.textorigin[m] && this.automatic[currpage] != true) {

            // Of the fields checktextbox passes, only the unit reaches this branch, and only in
            // manual mode. A non-positive unit keeps the previous array value.
            if (newvalue <= 0) {
                newvalue = arr[currpage];
                errorMessage = "Scale must be > 0";
            } else if ( !isLog
                       && ((Math.abs(this.maxscale[currpage] - this.minscale[currpage])) / newvalue
                           > 1000)) {

                // The unit may divide the range into at most 1000 steps. Example: max 100, min 0
                // and unit 0.05 give 2000 steps, so the unit becomes 0.1.
                newvalue = (Math.abs(this.maxscale[currpage] - this.minscale[currpage])) / 1000;
                errorMessage = "Scale is too small";
            } else if (isLog && (newvalue <= 0)) {
                newvalue = this.logBase[currpage]; // fall back to the current logarithm base.
                errorMessage = "Logarithm scale must be greater than 0 and not equal to 1. Using logarithm base " + newvalue +" as default value.";
            }
        } else if (tf == this.textorigin[m] && isLog && (newvalue <= 0)) {

            // In log mode a non-positive origin falls back to the current log base.
            newvalue = this.logBase[currpage]; // fall back to the current logarithm base.
            errorMessage =
                    "If logarithmic scale is enabled, origin must be greater than 0! Using default value "
                    + newvalue + ".";
        }
        // The field is rewritten in Double form, so typing 5 leaves 5.0 in the field.
        tf.setText(Double.valueOf(newvalue).toString());
        arr[currpage] = newvalue;

        return errorMessage;
    }
}
