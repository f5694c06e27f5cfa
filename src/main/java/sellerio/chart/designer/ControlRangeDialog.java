/*
 * Builds and runs a Swing dialog that lets the user create or edit a ControlRange on the chart
 * held by ChartMain. The constructor creates the widgets, picks one of two field layouts from the
 * chart type, and then displayCode fills the fields from the given range, from the chart's last
 * range, or from fixed defaults. Pressing OK runs updateRecord, which parses every field before it
 * creates or updates the range, and then the chart is refreshed; Cancel or closing the window
 * clears the range, so getControlRange then returns null. The Absolute and Percentage buttons
 * convert the scale fields against the axis maxima. The dialog also acts as the IGradientDialog
 * source for GradientDialog, supplying the range's gradient settings and writing the chosen ones
 * back into it.
 */
package sellerio.chart.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.WindowEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import sellerio.chart.Chart;
import sellerio.common.swing.BorderPanel;
import sellerio.common.swing.MessageDialog;
import sellerio.common.swing.QbDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.util.ControlRange;

/**
 * Shows dialog to configure Control Range features.
 */
public class ControlRangeDialog extends QbDialog implements IGradientDialog {

    private static final Logger LOGGER = Logger.getLogger(ControlRangeDialog.class.getName());

    /**
     * Scale fields, with the first pair for scale 1 or the value axis and the second pair for
     * scale 2 or the category axis; whether their text is absolute or a percentage is tracked by
     * percentageShown.
     */
    JTextField startScale;
    JTextField endScale;
    JTextField startScale2;
    JTextField endScale2;
    JTextField title;
    JTextField thickness;
    JTextField offset;
    JTextField centerX;
    JTextField centerY;
    JTextField depth;
    JCheckBox checkLegend;
    JCheckBox checkBorder;
    JCheckBox checkShowAxis;
    JCheckBox checkScale1;
    JCheckBox checkScale2;
    JCheckBox checkRotate;
    JCheckBox checkHighlight;
    /**
     * The four appearance buttons share one ButtonGroup, so exactly one is selected; getAppearance
     * and setAppearance map them to the codes 0 to 3.
     */
    JRadioButton ck_raise;
    JRadioButton ck_lower;
    JRadioButton ck_none;
    JRadioButton ck_shadow;

    ChartMain chartmain;
    Chart chart;
    /**
     * Range being edited: it stays null for a new range until OK succeeds and is reset to null on
     * Cancel or window close.
     */
    ControlRange controlRange;
    JButton okButton;
    JButton cancelButton;
    /**
     * Set to true during construction and while actionPerformed handles an event.
     */
    boolean inProcess = false;
    /**
     * Created only in the non-17 branch of the constructor, so both stay null for that chart type;
     * itemStateChanged and updateRecord check for null before using them.
     */
    JCheckBox enableGradient;
    JButton gradientOption;
    /**
     * Created lazily on the first Customize click and kept for reuse until resetGradientDialog
     * clears it.
     */
    GradientDialog gradientDialog;

    /**
     * Fallback for unparsable start fields and for end fields when an axis maximum is unavailable.
     */
    private static final double DEFAULT_VALUE = 0;
    private JRadioButton absoluteValuesRadioButton;
    private JRadioButton percentageRadioButton;
    /**
     * True while the scale fields hold percentages rather than absolute values.
     */
    private boolean percentageShown;

    /**
     * Order matters here: init must create the widgets before the panel is filled, and displayCode
     * runs only after enableGradient and gradientOption exist, because it ends by calling
     * itemStateChanged, which reads them.
     */
    public ControlRangeDialog(ChartMain chartmain, ControlRange controlRange) {
        super(chartmain, LanguageEncoder.getText("Control Area Options"), true);
        inProcess = true;

        setBackground(Color.lightGray);

        this.chartmain = chartmain;
        chart = chartmain.chart;

        String startLbl1 = LanguageEncoder.getText("Value Axis Starting Scale");
        String endLbl1 = LanguageEncoder.getText("Value Axis Ending Scale");
        String useScaleLbl1 = LanguageEncoder.getText("Use Value Axis Scale");
        String startLbl2 = LanguageEncoder.getText("Category Axis Starting Scale");
        String endLbl2 = LanguageEncoder.getText("Category Axis Ending Scale");
        String useScaleLbl2 = LanguageEncoder.getText("Use Category Axis Scale");

        // Chart type 17 gets unnumbered start and end labels and no second scale, coordinate types
        // get numbered scales 1 and 2, and all other types keep the value-axis and category-axis
        // wording.
        if (chart.getChartType() == 17) {
            startLbl1 = LanguageEncoder.getText("Starting Scale");
            endLbl1 = LanguageEncoder.getText("Ending Scale");
        } else if (Chart.isCoordinateType(chart.getChartType())) {
            startLbl1 = LanguageEncoder.getText("Starting Scale 1");
            endLbl1 = LanguageEncoder.getText("Ending Scale 1");
            useScaleLbl1 = LanguageEncoder.getText("Use Scale 1");
            startLbl2 = LanguageEncoder.getText("Starting Scale 2");
            endLbl2 = LanguageEncoder.getText("Ending Scale 2");
            useScaleLbl2 = LanguageEncoder.getText("Use Scale 2");
        }

        // The "use scale" labels go to init because the two checkboxes take their text at
        // construction.
        init(useScaleLbl1, useScaleLbl2);

        JPanel anglePanel = new BorderPanel(LanguageEncoder.getText("Control Area"));
        // Zero rows and two columns make the grid grow one row for every two components, so every
        // label is paired with its editor.
        anglePanel.setLayout(new GridLayout(0, 2, 5, 5));

        anglePanel.add(new JLabel(LanguageEncoder.getText("Label")));
        anglePanel.add(title);

        // The absolute and percentage buttons report to actionPerformed rather than to
        // itemStateChanged, because switching between them rewrites the scale fields.
        ButtonGroup buttonGroup = new ButtonGroup();
        absoluteValuesRadioButton = new JRadioButton(LanguageEncoder.getText("Absolute Values"));
        absoluteValuesRadioButton.addActionListener(this);
        percentageRadioButton = new JRadioButton(LanguageEncoder.getText("Percentage"));
        percentageRadioButton.addActionListener(this);
        buttonGroup.add(absoluteValuesRadioButton);
        buttonGroup.add(percentageRadioButton);
        anglePanel.add(absoluteValuesRadioButton);
        anglePanel.add(percentageRadioButton);

        // This branch lays out only the first scale pair plus the thickness, offset, center and
        // border fields; the second scale, depth, appearance, gradient and rotate widgets are
        // created but never added.
        if (chart.getChartType() == 17) {
            anglePanel.add(new JLabel(startLbl1));
            anglePanel.add(startScale);
            anglePanel.add(new JLabel(endLbl1));
            anglePanel.add(endScale);
            anglePanel.add(new JLabel(LanguageEncoder.getText("Area Thickness")));
            anglePanel.add(thickness);
            anglePanel.add(new JLabel(LanguageEncoder.getText("Area Offset")));
            anglePanel.add(offset);
            anglePanel.add(new JLabel(LanguageEncoder.getText("Center X")));
            anglePanel.add(centerX);
            anglePanel.add(new JLabel(LanguageEncoder.getText("Center Y")));
            anglePanel.add(centerY);

            anglePanel.add(checkLegend);
            anglePanel.add(checkBorder);
            anglePanel.add(checkShowAxis);
        } else {
            // Add Scale 1
            anglePanel.add(checkScale1);
            // Toggling a scale checkbox re-runs itemStateChanged, which enables or disables that
            // scale's start and end fields.
            checkScale1.addItemListener(this);
            // Blank labels fill the second column so the following label and field pairs stay
            // aligned in the two-column grid.
            anglePanel.add(new JLabel(""));
            anglePanel.add(new JLabel(startLbl1));
            anglePanel.add(startScale);
            anglePanel.add(new JLabel(endLbl1));
            anglePanel.add(endScale);

            // Add Scale 2
            anglePanel.add(checkScale2);
            checkScale2.addItemListener(this);
            anglePanel.add(new JLabel(""));
            anglePanel.add(new JLabel(startLbl2));
            anglePanel.add(startScale2);
            anglePanel.add(new JLabel(endLbl2));
            anglePanel.add(endScale2);

            anglePanel.add(new JLabel(LanguageEncoder.getText("Area Depth")));
            anglePanel.add(depth);

            anglePanel.add(new JLabel(LanguageEncoder.getText("Appearance")));
            anglePanel.add(new JLabel(""));
            anglePanel.add(ck_raise);
            anglePanel.add(ck_lower);
            anglePanel.add(ck_none);
            anglePanel.add(ck_shadow);

            // For a new range the gradient checkbox starts unchecked; otherwise it mirrors the
            // range's stored flag.
            enableGradient = new JCheckBox(LanguageEncoder.getText("Enable Gradient"),
                    controlRange != null ? controlRange.isGradientEnabled() : false);
            gradientOption = new JButton(LanguageEncoder.getText("Customize..."));
            enableGradient.addItemListener(this);
            // The Customize button starts enabled only when the gradient is on; itemStateChanged
            // keeps it in step afterwards.
            gradientOption.setEnabled(enableGradient.isSelected());
            anglePanel.add(enableGradient);
            anglePanel.add(gradientOption);
            gradientOption.addActionListener(this);

            anglePanel.add(checkLegend);
            anglePanel.add(checkHighlight);

            // Rotate appears only for coordinate chart types; the blank label completes its grid
            // row.
            if (Chart.isCoordinateType(chart.getChartType())) {
                anglePanel.add(checkRotate);
                anglePanel.add(new JLabel(""));
            }
        }

        JPanel p2 = new JPanel();
        p2.setLayout(new FlowLayout(FlowLayout.RIGHT));
        p2.add(okButton = new JButton(LanguageEncoder.getText("OK")));
        okButton.addActionListener(this);
        p2.add(cancelButton = new JButton(LanguageEncoder.getText("Cancel")));
        cancelButton.addActionListener(this);

        JPanel cop = (JPanel) getContentPane();
        cop.setLayout(new BorderLayout());
        cop.add("Center", anglePanel);
        cop.add("South", p2);

        // Filling the fields must come after the layout, because displayCode sets the radio
        // buttons and reads the scale checkboxes.
        displayCode(controlRange);
        // Selecting the whole title lets the user type a new label straight over the prefilled
        // text.
        title.setSelectionStart(0);
        title.setSelectionEnd(title.getText().length());

        pack();

        inProcess = false;
    }

    /**
     * Creates every text field and checkbox for both layouts, so later code can read them whatever
     * branch the constructor took; the field width of 8 is a column count, not a limit on length.
     */
    private void init(String useScaleLbl1, String useScaleLbl2) {
        title = new JTextField(8);
        startScale = new JTextField(8);
        endScale = new JTextField(8);
        startScale2 = new JTextField(8);
        endScale2 = new JTextField(8);
        thickness = new JTextField(8);
        offset = new JTextField(8);
        centerX = new JTextField(8);
        centerY = new JTextField(8);
        checkLegend = new JCheckBox(LanguageEncoder.getText("Show Label In Legend"));
        checkHighlight = new JCheckBox(LanguageEncoder.getText("Highlight Overlap Area"));
        checkBorder = new JCheckBox(LanguageEncoder.getText("Draw Border"));
        checkShowAxis = new JCheckBox(LanguageEncoder.getText("Show Axis"));
        checkScale1 = new JCheckBox(useScaleLbl1);
        checkScale2 = new JCheckBox(useScaleLbl2);
        depth = new JTextField(8);
        ck_raise = new JRadioButton(LanguageEncoder.getText("Raise"), true);
        ck_lower = new JRadioButton(LanguageEncoder.getText("Lower"), false);
        ck_none = new JRadioButton(LanguageEncoder.getText("None"), false);
        ck_shadow = new JRadioButton(LanguageEncoder.getText("Shadow"), false);

        ButtonGroup bg1 = new ButtonGroup();
        bg1.add(ck_raise);
        bg1.add(ck_lower);
        bg1.add(ck_none);
        bg1.add(ck_shadow);

        checkRotate = new JCheckBox(LanguageEncoder.getText("Rotate"));

    }

    /**
     * Direction code 1 means rotated; any other value leaves Rotate unchecked, and getDirection
     * returns only 0 or 1.
     */
    private void setDirection(int dir) {
        checkRotate.setSelected(dir == 1);
    }

    private int getDirection() {
        return checkRotate.isSelected() ? 1 : 0;
    }

    /**
     * Codes 1, 2 and 3 select Raise, Lower and Shadow; 0 and any unknown code fall through to
     * None, so the round trip through getAppearance turns an unknown code into 0.
     */
    private void setAppearance(int app) {
        if (app == 1) {
            ck_raise.setSelected(true);
        } else if (app == 2) {
            ck_lower.setSelected(true);
        } else if (app == 3) {
            ck_shadow.setSelected(true);
        } else {
            ck_none.setSelected(true);
        }
    }

    /**
     * The inverse of setAppearance: for example, with Shadow selected the first two tests fail and
     * the result is 3.
     */
    private int getAppearance() {
        return ck_raise.isSelected() ? 1 : (ck_lower.isSelected() ? 2 : (ck_shadow.isSelected() ? 3 : 0));
    }

    /**
     * Three sources fill the fields: the range being edited, or for a new range the chart's last
     * range, or hard defaults when the chart has no ranges yet.
     */
    private void displayCode(ControlRange controlRange) {
        // Init the user informations
        ControlRange lastControlRange = null;
        if (!chart.getControlRangeList().isEmpty()) {
            lastControlRange = chart.getControlRangeList().lastElement();
        }

        // A new range always gets the default title, even when the other settings are copied from
        // the last range.
        if (controlRange == null) {
            // If there is no selected ControlRange, get from the last ControlRange
            title.setText(LanguageEncoder.getText("New Range"));
            if (lastControlRange == null) {
                // Initialize start scale
                startScale.setText(DEFAULT_VALUE + "");

                // Initialze end scale
                double maxValue = ControlRange.getMaxValueOnValueAxis(chart);
                // An axis maximum equal to Double.MIN_VALUE is treated as unavailable, and the end
                // field then falls back to DEFAULT_VALUE.
                if (maxValue != Double.MIN_VALUE) {
                    endScale.setText(Double.toString(maxValue));
                } else {
                    endScale.setText(DEFAULT_VALUE + "");
                }

                // Initialize start scale2
                startScale2.setText(DEFAULT_VALUE + "");

                double maxCategoryValue = ControlRange.getMaxValueOnCategoryAxis(chart);
                if (maxCategoryValue != Double.MIN_VALUE) {
                    endScale2.setText(Double.toString(maxCategoryValue));
                } else {
                    endScale2.setText(DEFAULT_VALUE + "");
                }

                thickness.setText("5");
                offset.setText("0");
                centerX.setText("0");
                centerY.setText("0");
                checkScale1.setSelected(true);
                checkScale2.setSelected(false);
                checkLegend.setSelected(false);
                checkHighlight.setSelected(false);
                checkBorder.setSelected(false);
                checkShowAxis.setSelected(true);
                checkRotate.setSelected(false);
                depth.setText("0");
                setAppearance(0);
                setDirection(0);
                absoluteValuesRadioButton.setSelected(true);
            } else {
                // Both the start and end of the new range are prefilled with the last range's end
                // values, so with a previous end of 40.0 each field shows "40.0".
                startScale.setText(Double.valueOf(lastControlRange.getEndScale()).toString());
                endScale.setText(Double.valueOf(lastControlRange.getEndScale()).toString());
                startScale2.setText(Double.valueOf(lastControlRange.getEndScale2()).toString());
                endScale2.setText(Double.valueOf(lastControlRange.getEndScale2()).toString());
                thickness.setText(Integer.valueOf(lastControlRange.getThickness()).toString());
                offset.setText(Integer.valueOf(lastControlRange.getOffset()).toString());
                centerX.setText(Integer.valueOf(lastControlRange.getCenter().x).toString());
                centerY.setText(Integer.valueOf(lastControlRange.getCenter().y).toString());
                checkScale1.setSelected(lastControlRange.isScale1Enabled());
                checkScale2.setSelected(lastControlRange.isScale2Enabled());
                checkLegend.setSelected(lastControlRange.isShowInLegend());
                checkHighlight.setSelected(lastControlRange.isOverlapAreaHighlighted());
                checkBorder.setSelected(lastControlRange.isDrawBorder());
                checkShowAxis.setSelected(lastControlRange.isShowAxis());
                depth.setText(Integer.valueOf(lastControlRange.getDepth()).toString());
                setAppearance(lastControlRange.getAppearance());
                setDirection(lastControlRange.getDirection());
                percentageRadioButton.setSelected(lastControlRange.isPercentage());
                absoluteValuesRadioButton.setSelected(!lastControlRange.isPercentage());
            }
        } else {
            // Storing the passed range here makes updateRecord modify this object in place rather
            // than create a new one.
            this.controlRange = controlRange;

            title.setText(controlRange.getTitle());
            startScale.setText(Double.valueOf(controlRange.getStartScale()).toString());
            endScale.setText(Double.valueOf(controlRange.getEndScale()).toString());
            startScale2.setText(Double.valueOf(controlRange.getStartScale2()).toString());
            endScale2.setText(Double.valueOf(controlRange.getEndScale2()).toString());
            thickness.setText(Integer.valueOf(controlRange.getThickness()).toString());
            offset.setText(Integer.valueOf(controlRange.getOffset()).toString());
            centerX.setText(Integer.valueOf(controlRange.getCenter().x).toString());
            centerY.setText(Integer.valueOf(controlRange.getCenter().y).toString());
            checkScale1.setSelected(controlRange.isScale1Enabled());
            checkScale2.setSelected(controlRange.isScale2Enabled());
            checkLegend.setSelected(controlRange.isShowInLegend());
            checkHighlight.setSelected(controlRange.isOverlapAreaHighlighted());
            checkBorder.setSelected(controlRange.isDrawBorder());
            checkShowAxis.setSelected(controlRange.isShowAxis());
            depth.setText(Integer.valueOf(controlRange.getDepth()).toString());
            setAppearance(controlRange.getAppearance());
            setDirection(controlRange.getDirection());
            percentageRadioButton.setSelected(controlRange.isPercentage());
            absoluteValuesRadioButton.setSelected(!controlRange.isPercentage());

        }
        // Records which unit the loaded scale text uses, so the first radio click converts only if
        // the unit actually changes.
        percentageShown = percentageRadioButton.isSelected();
        // Called with a null event to apply the initial enabled states; itemStateChanged never
        // reads its argument.
        itemStateChanged(null);
    }

    /**
     * Falls back to DEFAULT_VALUE when the field cannot be parsed, for example when it is empty.
     */
    private double getStartScale() {
        try {
            return Double.valueOf(startScale.getText());
        } catch (NumberFormatException nfe) {
            return DEFAULT_VALUE;
        }
    }

    /**
     * An unparsable end field falls back to the value-axis maximum, which can itself be
     * Double.MIN_VALUE; computeScales calls this only after ruling that out.
     */
    private double getEndScale() {
        try {
            return Double.valueOf(endScale.getText());
        } catch (NumberFormatException nfe) {
            return ControlRange.getMaxValueOnValueAxis(chart);
        }
    }

    private double getStartScale2() {
        try {
            return Double.valueOf(startScale2.getText());
        } catch (NumberFormatException nfe) {
            return DEFAULT_VALUE;
        }
    }

    private double getEndScale2() {
        try {
            return Double.valueOf(endScale2.getText());
        } catch (NumberFormatException nfe) {
            return ControlRange.getMaxValueOnCategoryAxis(chart);
        }
    }

    /**
     * Returns null on success or a localized error message; all nine numeric fields are parsed
     * before any change, so one bad field, such as "abc" in depth, leaves controlRange exactly as
     * it was.
     */
    private String updateRecord() {
        try {
            double start = Double.valueOf(startScale.getText());
            double end = Double.valueOf(endScale.getText());
            double start2 = Double.valueOf(startScale2.getText());
            double end2 = Double.valueOf(endScale2.getText());
            int thick = Integer.valueOf(thickness.getText());
            int off = Integer.valueOf(offset.getText());
            int x = Integer.valueOf(centerX.getText());
            int y = Integer.valueOf(centerY.getText());
            int d = Integer.valueOf(depth.getText());
            // A new range gets its title, thickness, offset, center, border, legend and axis flags
            // through the constructor, and every other setting through setters.
            if (controlRange == null) {
                controlRange = new ControlRange(start, end, title.getText(), thick, off, new Point(x, y),
                        checkBorder.isSelected(), checkLegend.isSelected(), checkShowAxis.isSelected());
                controlRange.setStartScale2(start2);
                controlRange.setEndScale2(end2);
                controlRange.setScale1Enabled(checkScale1.isSelected());
                controlRange.setScale2Enabled(checkScale2.isSelected());
                controlRange.setDepth(d);
                controlRange.setAppearance(getAppearance());
                controlRange.setDirection(getDirection());
                controlRange.setOverlapAreaHighlighted(checkHighlight.isSelected());
            } else {
                controlRange.setStartScale(start);
                controlRange.setEndScale(end);
                controlRange.setStartScale2(start2);
                controlRange.setEndScale2(end2);
                controlRange.setScale1Enabled(checkScale1.isSelected());
                controlRange.setScale2Enabled(checkScale2.isSelected());
                controlRange.setThickness(thick);
                controlRange.setOffset(off);
                controlRange.setCenter(new Point(x, y));
                controlRange.setTitle(title.getText());
                controlRange.setShowInLegend(checkLegend.isSelected());
                controlRange.setDrawBorder(checkBorder.isSelected());
                controlRange.setShowAxis(checkShowAxis.isSelected());
                controlRange.setDepth(d);
                controlRange.setAppearance(getAppearance());
                controlRange.setDirection(getDirection());
                controlRange.setOverlapAreaHighlighted(checkHighlight.isSelected());
            }
            // The range stores the unit the fields are shown in, and the values are saved as
            // typed, with no conversion.
            controlRange.setPercentage(percentageRadioButton.isSelected());

            // Without the gradient checkbox (chart type 17), the gradient is always saved as
            // disabled.
            if (enableGradient != null && enableGradient.isEnabled()) {
                controlRange.setGradientEnabled(enableGradient.isSelected());
            } else {
                controlRange.setGradientEnabled(false);
            }

            // Set values from the gradient dialog
            if (gradientDialog != null) {
                gradientDialog.setValues();
            }

        } catch (NumberFormatException ex) {
            LOGGER.log(Level.FINEST, "Failed to update control range values. Invalid number.", ex);
            return LanguageEncoder.getText("Invalid number");
        }

        return null;
    }

    /**
     * Keeps each scale's start and end fields editable only while that scale's checkbox is
     * checked, and the Customize button enabled only while the gradient is on.
     */
    @Override
    public void itemStateChanged(ItemEvent e) {
        // update items states
        if (gradientOption != null) {
            gradientOption.setEnabled(enableGradient.isSelected());
        }
        startScale.setEnabled(checkScale1.isSelected());
        endScale.setEnabled(checkScale1.isSelected());
        startScale2.setEnabled(checkScale2.isSelected());
        endScale2.setEnabled(checkScale2.isSelected());
    }

    /**
     * Rewrites all four scale fields in place using the axis maxima: with a value-axis maximum of
     * 200, a start of 50 becomes 25.0 percent, and 25 percent becomes 50.0 again; an axis whose
     * maximum is Double.MIN_VALUE is left untouched.
     */
    private void computeScales(boolean toPercentage) {
        double maxValue = ControlRange.getMaxValueOnValueAxis(chart);
        double maxCatValue = ControlRange.getMaxValueOnCategoryAxis(chart);
        if (maxValue != Double.MIN_VALUE) {
            if (toPercentage) {
                startScale.setText(getStartScale() / maxValue * 100 + "");
                endScale.setText(getEndScale() / maxValue * 100 + "");
            } else {
                startScale.setText(getStartScale() / 100 * maxValue + "");
                endScale.setText(getEndScale() / 100 * maxValue + "");
            }
        }
        if (maxCatValue != Double.MIN_VALUE) {
            if (toPercentage) {
                startScale2.setText(getStartScale2() / maxCatValue * 100 + "");
                endScale2.setText(getEndScale2() / maxCatValue * 100 + "");
            } else {
                startScale2.setText(getStartScale2() / 100 * maxCatValue + "");
                endScale2.setText(getEndScale2() / 100 * maxCatValue + "");
            }
        }
    }

    /**
     * Returns null after Cancel or window close, or for a new range whose OK never succeeded.
     */
    ControlRange getControlRange() {
        return controlRange;
    }

    /**
     * Handles the unit buttons, OK, Cancel and Customize; the gradient check boxes are handled
     * separately in itemStateChanged.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        inProcess = true;
        Object target = e.getSource();

        // The percentageShown test stops a click on an already-selected unit from converting the
        // values a second time.
        if (target == absoluteValuesRadioButton) {
            if (percentageShown) {
                computeScales(false);
            }
            percentageShown = false;
        } else if (target == percentageRadioButton) {
            if (!percentageShown) {
                computeScales(true);
            }
            percentageShown = true;
        } else if (target == cancelButton) {
            controlRange = null;
            setVisible(false);
            dispose();
        } else if (target == okButton) {
            String msg = updateRecord();
            // On a parse error the dialog stays open with the user's input intact, so it can be
            // corrected.
            if (msg != null) {
                new MessageDialog(chartmain, LanguageEncoder.getText("Error")).show(msg);
                inProcess = false;
                return;
            }

            // refresh legend and chart
            chartmain.invalidateLegend();
            chartmain.chartPanel.repaint();

            setVisible(false);
            dispose();

        } else if (e.getSource() == gradientOption) {
            // Reusing one GradientDialog keeps its settings between Customize clicks.
            if (gradientDialog == null) {
                gradientDialog = new GradientDialog(chartmain, this, "Gradient Options");
            }
            gradientDialog.setVisible(true);
            return;

        }

        inProcess = false;
    }

    // Window events
    @Override
    public void windowClosing(WindowEvent e) {
        // Closing the window counts as Cancel, so the caller sees a null range.
        controlRange = null;
        super.windowClosing(e);
    }

    // Gradient dialog methods
    @Override
    public void resetGradientDialog() {
        // Drops the cached gradient dialog so the next Customize click builds a fresh one.
        gradientDialog = null;
    }

    /**
     * When no range exists yet, the four gradient coordinate getters return 0 for the starts and
     * 100 for the ends.
     */
    @Override
    public double getGradientStartX() {
        return (controlRange == null) ? 0 : controlRange.getGradientStartX();
    }

    @Override
    public double getGradientStartY() {
        return (controlRange == null) ? 0 : controlRange.getGradientStartY();
    }

    @Override
    public double getGradientEndX() {
        return (controlRange == null) ? 100 : controlRange.getGradientEndX();
    }

    @Override
    public double getGradientEndY() {
        return (controlRange == null) ? 100 : controlRange.getGradientEndY();
    }

    @Override
    public Color getGradientDesColor() {
        // Returns null when there is no range.
        return (controlRange == null) ? null : controlRange.getGradientDesColor();
    }

    @Override
    public int getGradientShade() {
        // Returns -2 when there is no range.
        return (controlRange == null) ? -2 : controlRange.getGradientShade();
    }

    @Override
    public boolean isGradientCyclic() {
        return (controlRange == null) ? false : controlRange.isGradientCyclic();
    }

    /**
     * Requires controlRange to be non-null. Slider positions are divided by 100.0, so 50 is stored
     * as 0.5; with shading on, the shade is the slider value negated when the first direction
     * entry is selected (30 becomes -30) and the target color is cleared; otherwise the button
     * color is stored instead.
     */
    @Override
    public void setValues(GradientDialog gDialog) {
        controlRange.setGradientStartX(gDialog.startX.getValue() / 100.0);
        controlRange.setGradientStartY(gDialog.startY.getValue() / 100.0);
        controlRange.setGradientEndX(gDialog.endX.getValue() / 100.0);
        controlRange.setGradientEndY(gDialog.endY.getValue() / 100.0);

        if (gDialog.shading.isSelected()) {
            controlRange.setGradientShade(gDialog.shadeValue.getValue()
                    * (gDialog.shadeDirection.getSelectedIndex() == 0 ? -1 : 1));
            controlRange.setGradientDesColor(null);
        } else {
            controlRange.setGradientDesColor(gDialog.getButtonColor());
        }

        controlRange.setGradientCyclic(gDialog.checkCyclic.isSelected());

        controlRange.setGradientStartX(gDialog.startX.getValue() / 100.0);
        controlRange.setGradientStartY(gDialog.startY.getValue() / 100.0);
        controlRange.setGradientEndX(gDialog.endX.getValue() / 100.0);
        controlRange.setGradientEndY(gDialog.endY.getValue() / 100.0);

        if (gDialog.shading.isSelected()) {
            controlRange.setGradientShade(gDialog.shadeValue.getValue()
                    * (gDialog.shadeDirection.getSelectedIndex() == 0 ? -1 : 1));
            controlRange.setGradientDesColor(null);
        } else {
            controlRange.setGradientDesColor(gDialog.getButtonColor());
        }

        controlRange.setGradientCyclic(gDialog.checkCyclic.isSelected());
    }

    /**
     * Both flags report false to the gradient dialog whatever the range holds; the range's own
     * gradient flag is read only in the constructor.
     */
    @Override
    public boolean is3DShadingEnabled() {
        return false;
    }

    @Override
    public boolean isGradientEnabled() {
        return false;
    }
}
