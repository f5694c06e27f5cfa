/*
 * Shows a modal dialog that edits one HorzVertLine. The constructor builds an OK/Cancel bar and an
 * inner HorzVertLinePanel, then has the panel load the given line into its fields. The panel
 * handles every button and field event. On OK it writes the fields back into the same line object
 * and closes. Cancel or closing the window clears curDataLine, so the caller's getDataLine() call
 * after the modal setVisible returns null. Chart type 18 is treated as a Gantt chart, where a
 * check box can tie the line to the current date by storing a marker value in place of a number.
 */
package sellerio.chart.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import sellerio.chart.CAnnotation;
import sellerio.chart.Chart;
import sellerio.chart.DataLine;
import sellerio.chart.HorzVertLine;
import sellerio.common.swing.QbDialog;
import sellerio.common.swing.SpinBox;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.util.IAnnotation;

/**
 * This component is a dialog to edit a HorzVertLine
 */
public class HorzVertLineDialog extends QbDialog {

    private static final Logger LOGGER =
            Logger.getLogger(HorzVertLineDialog.class.getName());

    static final String NONE = "none";

    Chart chart;
    ChartMain chartmain;
    boolean callNewSurface = false;

    /**
     * The line being edited. It is written back in place on OK, and set to null by Cancel or
     * window closing so getDataLine reports that nothing should be stored.
     */
    HorzVertLine curDataLine = null;

    HorzVertLineDialog.HorzVertLinePanel horzVertLinePanel;

    JButton okButton;
    JButton cancelButton;

    /** Creates a HorzVertLineDialog dialog
     *
     * @param chartmain the ChartMain
     * @param dataLine the horizontal or vertical line to be edited.
     *         If null, a dialog to create a new horizontal or vertical line
     *         is shown
     *
     */
    public HorzVertLineDialog(ChartMain chartmain, HorzVertLine dataLine) {
        super(chartmain, LanguageEncoder.getText("Define Constant Line..."),
                true);
        setBackground(Color.lightGray);
        // A null dataLine still opens the dialog, but the fields then hold defaults and
        // getHorzVertLine has no line to fill.
        curDataLine = dataLine;

        chart = chartmain.chart;
        this.chartmain = chartmain;

        JPanel contentPane = (JPanel) getContentPane();
        contentPane.setLayout(new BorderLayout());

        JPanel bottomPanel = new JPanel();
        bottomPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        bottomPanel.add(okButton = new JButton(LanguageEncoder.getText("OK")));
        bottomPanel.add(cancelButton =
                new JButton(LanguageEncoder.getText("Cancel")));
        horzVertLinePanel = new HorzVertLineDialog.HorzVertLinePanel(chartmain);
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);

        //add the panel to the south
        contentPane.add("South", bottomPanel);

        //add the horzVertLinePanel to the center
        contentPane.add("Center", horzVertLinePanel);
        // Fields are filled from the line only after the panel exists; the title text is then
        // fully selected so typing replaces it.
        horzVertLinePanel.displayLine(curDataLine);
        horzVertLinePanel.txt_title.setSelectionStart(0);
        horzVertLinePanel.txt_title.setSelectionEnd(
                horzVertLinePanel.txt_title.getText().length());
        // pack lays out the rows and buttons, and setSize then fixes the window to that computed
        // preferred size.
        pack();
        setSize(getPreferredSize());
    }

    DataLine getDataLine() {
        return curDataLine;
    }

    /**
     * The dialog is the listener of its own OK and Cancel buttons. Forwarding lets the panel
     * handle all events in one place, since it holds the field values and the validation.
     */
    public void actionPerformed(ActionEvent e) {
        horzVertLinePanel.actionPerformed(e);
    }

    private void addComponent(JPanel p, Component c, String label) {
        addComponent(p, c, null, label);
    }

    /**
     * Wraps the label, c and the optional c2 in a left-aligned flow row and appends it to p. Under
     * the panel's vertical BoxLayout each call adds one row; a null label leaves only the
     * components.
     */
    private void addComponent(JPanel p, Component c, Component c2,
            String label) {
        JPanel panel = new JPanel();
        panel.setLayout(new FlowLayout(FlowLayout.LEFT));
        if (label != null) {
            panel.add(new JLabel(label));
        }
        panel.add(c);
        if (c2 != null) {
            panel.add(c2);
        }
        p.add(panel);
    }

    /**
     * Linear search that returns the first position of linetype in map, or -1 when it is absent;
     * for a map {a, b}, the value b gives 1. Passing -1 to JComboBox.setSelectedIndex clears the
     * selection.
     */
    private static int getMapIndex(int[] map, int linetype) {
        for (int i = 0; i < map.length; i++) {
            if (map[i] == linetype) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The secondary-value check box is created only while the chart has mData2, so every use of
     * checksubValue is guarded by this same test.
     */
    private boolean showSubValue() {
        return (chart.mData2 != null);
    }

    private class HorzVertLinePanel extends JPanel
            implements ActionListener {

        /**
         * Combo index i shows defaultNames[i] and stands for the line-type code linetypeMap[i], so
         * both arrays are read with the same index.
         */
        int[] linetypeMap = HorzVertLine.linetypeMap;
        JComboBox ch_linetype;
        SpinBox spin_thickness;
        JCheckBox checktitle;
        JCheckBox checkanno;
        JCheckBox checksubValue;
        JCheckBox checkcircular;
        JCheckBox checkTodayLine; // used in GANTT Chart only

        JTextField txt_title;
        /**
         * The colour is held here rather than in a widget; it is reset to black for a new line and
         * copied back unchanged on OK.
         */
        Color linecolor = Color.black;

        JTextField line_value;
        JButton butt_style;

        // for GANTT Charts
        private final String currentDateStr = "CURRENTDATE";

        public HorzVertLinePanel(ChartMain chartmain) {
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

            addComponent(this, txt_title = new JTextField("New Line", 20),
                    LanguageEncoder.getText("Label"));

            // Pressing Enter in this field fires an action that normalizes its text; see
            // actionPerformed.
            addComponent(this, line_value = new JTextField(" Value", 10),
                    LanguageEncoder.getText("Constant line value :"));
            line_value.addActionListener(this);

            //if user chose GANTT Chart
            if (chartmain.chart.getChartType() == 18) {
                // Only chart type 18 (Gantt) gets the current-date check box. For other types
                // checkTodayLine stays null, so later uses first test it for null or check for
                // type 18.
                addComponent(this, checkTodayLine = new JCheckBox(),
                        LanguageEncoder.getText("Current Date for Gantt Chart"));
                checkTodayLine.addActionListener(this);
            }

            addComponent(this, spin_thickness = new SpinBox(1, 100),
                    LanguageEncoder.getText("Line thickness :"));

            ch_linetype = new JComboBox();
            for (int i = 0; i < linetypeMap.length; i++) {
                ch_linetype.addItem(HorzVertLine.defaultNames[i]);
            }
            // preselect the default line type for the chart type
            selectDefaultType();
            // For chart type 16 the combo is still filled but not shown, and a Circular Style
            // check box is added instead; its state adds 100 to the stored type code.
            if (chartmain.chart.getChartType() != 16) {
                addComponent(this, ch_linetype,
                        LanguageEncoder.getText("Line type :"));
            } else {
                addComponent(this, checkcircular = new JCheckBox(),
                        LanguageEncoder.getText("Circular Style"));
            }

            if (chartmain.chart.getChartType() != 16) {
                // For type 16 no Line Style button is created, so butt_style stays null there.
                addComponent(this, butt_style =
                        new JButton(LanguageEncoder.getText("Line Style")),
                        null);
                butt_style.addActionListener(this);
            }

            checktitle = new JCheckBox(LanguageEncoder.getText(
                    "Show Label In Legend"));
            addComponent(this, checktitle, null);

            checkanno = new JCheckBox(LanguageEncoder.getText(
                    "Show attached text"));
            addComponent(this, checkanno, null);

            if (showSubValue()) {
                add(checksubValue =
                        new JCheckBox(LanguageEncoder.getText(
                                "Use secondary axis value")));
            }
        }

        /**
         * Selects index 0 for chart types 0, 2, 3, 4 and 7 through 10, and index 1 otherwise. For
         * a circular chart the current selection is left unchanged.
         */
        void selectDefaultType() {
            int chartType = chart.chartType;
            if (!chart.isCircularChart()) {
                if (chartType == 0 ||
                        chartType == 2 ||
                        chartType == 3 ||
                        chartType == 4 ||
                        chartType == 7 ||
                        chartType == 8 ||
                        chartType == 9 ||
                        chartType == 10) {
                    ch_linetype.setSelectedIndex(0);
                } else {
                    ch_linetype.setSelectedIndex(1);
                }
            }
        }

        /**
         * Loads the fields from hvLine, or resets them to defaults when hvLine is null; a non-null
         * hvLine also becomes the current line that OK writes into.
         */
        void displayLine(HorzVertLine hvLine) {
            if (hvLine == null) {
                txt_title.setText(LanguageEncoder.getText("New Line"));
                selectDefaultType();
                line_value.setText("0");
                spin_thickness.setValue(1);
                linecolor = Color.black;
                if (showSubValue()) {
                    checksubValue.setSelected(false);
                }
            } else {
                curDataLine = hvLine;
                txt_title.setText(hvLine.getTitle());
                ch_linetype.setSelectedIndex(
                        getMapIndex(linetypeMap, hvLine.getLineType() % 100));
                linecolor = hvLine.getColor();
                spin_thickness.setValue(hvLine.getThickness());
                checktitle.setSelected(hvLine.isTitleVisibleInLegend());
                if (checkcircular != null) {
                    checkcircular.setSelected(hvLine.getLineType() >= 100);
                }
                // without annotations the attached text is shown as hidden
                Vector<IAnnotation> annoVector = hvLine.getAnnotations();
                if (annoVector == null || annoVector.size() == 0) {
                    LOGGER.finest(
                            "DISPLAY LINE - ANNO SIZE IS NULL!");
                    checkanno.setSelected(false);
                } else {
                    // Only the first annotation's visibility drives the box, while OK applies the
                    // box state to every annotation.
                    checkanno.setSelected(
                            annoVector.elementAt(0).isVisible());
                }

                if (showSubValue()) {
                    checksubValue.setSelected(hvLine.isSecondaryValueUsed());
                }

                /* In a GANTT Chart a line at the current date disables
                 * "Line Type" and "Line Value".
                 */
                if (hvLine.getActualLineValue() == 
                        -1.7976931348623157E308 &&
                        chartmain.chart.getChartType() == 18) {
                    //if current date
                    enableTodayLine(true);
                    // -Double.MAX_VALUE is the marker getHorzVertLine stores for a current-date
                    // line; it is honoured only for chart type 18, so for other types the number
                    // itself is shown.
                    line_value.setText(currentDateStr);
                    checkTodayLine.setSelected(true);
                } else {
                    // enableTodayLine(false) writes 0 into the value field, so the real value has
                    // to be set after this call.
                    enableTodayLine(false);

                    // String concatenation gives the double's Java form, e.g. 2.5 becomes "2.5"
                    // and 3 becomes "3.0".
                    line_value.setText(hvLine.getLineValue() + "");

                    if (checkTodayLine != null) {
                        checkTodayLine.setSelected(false);
                    }
                }
                txt_title.requestFocus();
            }
        }

        /**
         * Writes every field into curDataLine in place and returns it. It returns null when there
         * is no current line or when the value text does not parse. On a parse failure, the title,
         * type, thickness, legend, annotation and colour settings have already been written.
         */
        HorzVertLine getHorzVertLine() {

            // get values from all the fields and populate horzVertLine
            String label = txt_title.getText();
            int linetype = HorzVertLine.linetypeMap[
                    ch_linetype.getSelectedIndex()];
            if (checkcircular != null && checkcircular.isSelected()) {
                // The circular style is encoded by adding 100, which displayLine undoes with %
                // 100.
                linetype += 100;
            }

            HorzVertLine hvLine = null;
            if (curDataLine == null) {
                return null;
            } else {
                hvLine = curDataLine;

                hvLine.setTitle(label);

                hvLine.setLineType(linetype);
                hvLine.setThickness(spin_thickness.getValue());
                hvLine.setTitleVisibleInLegend(checktitle.isSelected());

                boolean showAnnotation = checkanno.isSelected();
                Vector<IAnnotation> annoVector = hvLine.getAnnotations();
                // All existing annotations take the check box state. A new "New Text" annotation
                // is created only when the line has no annotation vector at all and the box is
                // checked.
                if (annoVector != null) {
                    int nAnno = annoVector.size();
                    for (int i = 0; i < nAnno; i++) {
                        ((CAnnotation) annoVector.elementAt(i)).
                                setVisible(showAnnotation);
                    }
                } else if (showAnnotation) {
                    CAnnotation anno = new CAnnotation(chart,
                            hvLine, "New Text");
                    hvLine.addAnnotation(anno);
                }

                hvLine.setColor(linecolor);

                if (showSubValue()) {
                    hvLine.useSecondaryValue(checksubValue.isSelected());
                }

                try {
                    /* The first condition is for GANTT Charts only, if the user
                     * wants to display a line at the current date. In that case
                     * a marker value is stored instead of a number.
                     */

                    if (chartmain.chart.getChartType() == 18 &&
                            line_value.getText().equals(currentDateStr)) {

                        // Stores the current-date marker that displayLine recognises to restore
                        // the check box.
                        hvLine.setLineValue(-1.7976931348623157E308);

                    } else {

                        // Double.valueOf throws NumberFormatException for text such as "abc"; the
                        // catch below returns null, and OK then keeps the dialog open.
                        hvLine.setLineValue(Double.valueOf(
                                line_value.getText()));
                    }

                    return hvLine;

                } catch (Exception ex) {
                    LOGGER.log(Level.FINE, "Failed to set line options",
                            ex);
                    return null;
                }
            }
        }

        /**
         * This method defines the actions to be taken when the user clicks OK, Cancel, Check
         * in the HorzVertLine Panel
         */
        public void actionPerformed(ActionEvent e) {
            Object target = e.getSource();
            if (target == okButton) {
                // A value that does not parse keeps the dialog open with the value field selected.
                if (curDataLine != null && getHorzVertLine() == null) {
                    Toolkit.getDefaultToolkit().beep();
                    line_value.requestFocus();
                    line_value.selectAll();
                    return;
                }
                setVisible(false);
                dispose();
            } else if (target == cancelButton) {
                // Clearing the line makes getDataLine return null, which the list dialog treats as
                // a cancel.
                curDataLine = null;
                callNewSurface = false;


                setVisible(false);
                dispose();

            } else if (target == line_value) {

                try {
                    // Enter rewrites the text in canonical double form, e.g. "5" becomes "5.0";
                    // text that does not parse becomes "0".
                    line_value.setText(
                            Double.valueOf(line_value.getText()).doubleValue() +
                            "");
                } catch (NumberFormatException ex) {
                    LOGGER.log(Level.FINEST,
                            "Failed to parse line_value value", ex);
                    line_value.setText("0");
                }
            } else if (target == checkTodayLine) {

                //disable other field's input when user checks "Current Date" check box
                if (checkTodayLine.isSelected()) {
                    enableTodayLine(true);
                } else {
                    //uses default value
                    enableTodayLine(false);
                }
            } else if (target == butt_style) {
                // Line Style edits curDataLine directly rather than through the panel's fields.
                new LineStyleDialog(chartmain, curDataLine, false).
                        setVisible(true);
            }
        }

        /**
         * This method enables or disables the line type and line value fields
         * depending on whether the current date line is used
         **/
        private void enableTodayLine(boolean enable) {
            if (enable) {
                // Selects the entry whose text is "Vertical line". The value field gets the marker
                // text that getHorzVertLine turns into the current-date value.
                ch_linetype.setSelectedItem("Vertical line");
                ch_linetype.setEnabled(false);
                line_value.setText(currentDateStr);
                line_value.setEnabled(false);
            } else {
                ch_linetype.setEnabled(true);
                // Leaving current-date mode resets the value to 0 and discards the marker text.
                line_value.setText("0");
                line_value.setEnabled(true);
            }
        }
    }

    /**
     * Closing the window counts as Cancel: clearing the line makes getDataLine return null.
     */
    public void windowClosing(WindowEvent e) {
        curDataLine = null;
        super.windowClosing(e);
    }
}
