/*
 * A modal Swing dialog that edits the pie or doughnut settings of a Chart and of its PieChart. The
 * constructor builds every control in init, and getValues then loads the current chart state into
 * them while isReady is still false, so item events fired by that loading are ignored. While the
 * dialog is open, itemStateChanged only adjusts controls. Only the OK button writes anything back,
 * through setValues, which converts the spinner integers to the chart's fractions and then asks
 * the ChartMain frame to mark itself modified and repaint. Cancel just disposes the dialog.
 */
package sellerio.chart.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import sellerio.chart.Chart;
import sellerio.chart.IPieChart;
import sellerio.chart.PieChart;
import sellerio.common.swing.BorderPanel;
import sellerio.common.swing.QbDialog;
import sellerio.common.swing.SpinBox;
import sellerio.common.util.internal.LanguageEncoder;

/**
 * Checkboxes and radio buttons report to itemStateChanged, and the spinners and buttons report to
 * actionPerformed, because init registers this dialog as their listener.
 */
public class PieOptionsDlg extends QbDialog {

    private static final Logger LOGGER = Logger.getLogger(
            PieOptionsDlg.class.getName());
    
    SpinBox spinAngle;
    SpinBox spinDistance;
    SpinBox spinSlice;
    SpinBox spinGapRatio;
    SpinBox piePerRow;
    SpinBox spinThickness;

    JCheckBox checkConcentric;
    JCheckBox checkPercent;
    JCheckBox checkPieBorder;
    JCheckBox checkExtendLine;
    JCheckBox checkLabelAtTheSide;
    JCheckBox checkValue;
    JCheckBox checkLabel;
    JCheckBox checkCategory;
    JCheckBox checkSmart;
    JCheckBox checkValInLegend;
    JCheckBox checkBestFit;
    JCheckBox checkDrawLinearly;
    JTextField groupLimit;
    JTextField groupName;

    JRadioButton checkExplode;
    JRadioButton checkSectorGap;
    JList categoryList;
    JButton okButton;
    JButton cancelButton;
    Chart chart;
    PieChart pieChart;
    ChartMain chartMain;
    /**
     * Stays false while init and getValues run, because the setSelected calls made during loading
     * fire item events that would otherwise reset spinSlice and flip the border and category
     * boxes.
     */
    boolean isReady = false;

    // chart type 20 is the doughnut chart
    public PieOptionsDlg(JFrame f, Chart chart) {
        // The title depends on the chart type, and the same type test picks the doughnut or pie
        // wording for several labels in init.
        super(f, chart.getChartType() == 20 ? LanguageEncoder.getText("Doughnut Options") : LanguageEncoder.getText("Pie Options"), true);
        // The owner frame must be a ChartMain and the chart must implement IPieChart; if not,
        // these casts throw ClassCastException before any control is built.
        chartMain = (ChartMain) f;
        this.chart = chart;
        pieChart = ((IPieChart) chart).getPieChart();
        init();
    }

    private void init() {
        isReady = false;
        setBackground(Color.lightGray);

        // One GridLayout instance is shared by the angle, thickness, distance and 'Others' panels,
        // so each of them stacks its label above its control in two rows.
        GridLayout gridLayout = new GridLayout(2, 1);

        //checkboxes
        checkConcentric = new JCheckBox(LanguageEncoder.getText("Concentric Doughnuts"));
        checkConcentric.addItemListener(this);
        checkPercent = new JCheckBox(LanguageEncoder.getText("Percentage"));
        checkPercent.addItemListener(this);
        checkPieBorder = new JCheckBox(LanguageEncoder.getText("Border"));
        checkPieBorder.addItemListener(this);
        checkExtendLine = new JCheckBox(LanguageEncoder.getText("Slice-to-Label Line"));
        checkExtendLine.addItemListener(this);
        checkLabelAtTheSide = new JCheckBox(LanguageEncoder.getText("Label At The Side"));
        checkLabelAtTheSide.addItemListener(this);
        checkValue = new JCheckBox(LanguageEncoder.getText("Value"));
        checkValue.addItemListener(this);
        checkLabel = new JCheckBox(LanguageEncoder.getText("Label"));
        checkLabel.addItemListener(this);
        checkCategory = new JCheckBox(LanguageEncoder.getText("Category"));
        checkCategory.addItemListener(this);
        checkSmart = new JCheckBox(LanguageEncoder.getText("% in legend"));
        checkSmart.addItemListener(this);
        checkValInLegend = new JCheckBox(LanguageEncoder.getText("Value in legend"));
        checkValInLegend.addItemListener(this);
        checkBestFit = new JCheckBox(LanguageEncoder.getText("Best Fit"));
        checkBestFit.addItemListener(this);
        checkDrawLinearly = new JCheckBox(LanguageEncoder.getText("Draw Linearly"));
        checkDrawLinearly.addItemListener(this);

        //spinners
        spinAngle = new SpinBox(-360, 360);
        spinAngle.addActionListener(this);

        // textfields
        groupLimit = new JTextField(chart.getPieGroupOthersLimit() + "");
        groupName = new JTextField(chart.getPieGroupOthersName());

        // Thickness is kept as a whole percentage from 1 to 100 and is stored unscaled in
        // pieThickness[0].
        spinThickness = new SpinBox(1, 100);
        spinThickness.addActionListener(this);
        spinDistance = new SpinBox(0, 100);
        spinDistance.addActionListener(this);
        spinSlice = new SpinBox(0, 100);
        spinSlice.addActionListener(this);
        // The range 0 to 500 becomes a ratio of 0 to 2.5 after setValues divides by 200.
        spinGapRatio = new SpinBox(0, 500);
        spinGapRatio.addActionListener(this);
        piePerRow = new SpinBox(1, 99);
        piePerRow.addActionListener(this);

        //list
        categoryList = new JList();
        categoryList.setToolTipText(LanguageEncoder.getText("<html><b>Ctrl + left click:</b> select/unselect multiple items<br><b>Shift + left click:</b> select range<br><b>Ctrl + A:</b> select all</html>"));
        categoryList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        //Angle Panel
        JPanel anglePanel = new JPanel();
        anglePanel.setLayout(gridLayout);
        JPanel label = new JPanel();
        label.setLayout(new BorderLayout());
        label.add("Center", new JLabel(chart.getChartType() == 20 ? LanguageEncoder.getText("Rotate doughnut") : LanguageEncoder.getText("Rotate pie:")));
        anglePanel.add(label);
        JPanel spinBorder = new JPanel();
        spinBorder.setLayout(new BorderLayout());
        spinBorder.add("Center", spinAngle);
        anglePanel.add(spinBorder);

        //thickness panel
        JPanel thicknessPanel = new JPanel();
        thicknessPanel.setLayout(gridLayout);
        thicknessPanel.add(new JLabel(LanguageEncoder.getText("Arc Length Ratio:(%)")));
        thicknessPanel.add(spinThickness);

        //distance panel
        JPanel distancePanel = new JPanel();
        JPanel distanceSpin = new JPanel();
        distanceSpin.setLayout(new BorderLayout());
        distanceSpin.add("Center", spinDistance);
        distancePanel.setLayout(gridLayout);
        JPanel distanceLabel = new JPanel();
        distanceLabel.setLayout(new BorderLayout());
        distanceLabel.add("Center", new JLabel(LanguageEncoder.getText("Place label:")));
        distancePanel.add(distanceLabel);
        distancePanel.add(distanceSpin);

        //group minor slices panel
        JPanel groupLimitPanel = new JPanel();
        JPanel groupLimitSpin = new JPanel();
        groupLimitSpin.setLayout(new BorderLayout());
        groupLimitSpin.add("Center", groupLimit);
        groupLimitPanel.setLayout(gridLayout);
        JPanel groupLimitLabel = new JPanel();
        groupLimitLabel.setLayout(new BorderLayout());
        groupLimitLabel.add("Center", new JLabel(LanguageEncoder.getText("'Others' % Threshold:")));
        groupLimitPanel.add(groupLimitLabel);
        groupLimitPanel.add(groupLimitSpin);

        //group minor slices name panel
        JPanel groupNamePanel = new JPanel();
        JPanel groupNameSpin = new JPanel();
        groupNameSpin.setLayout(new BorderLayout());
        groupNameSpin.add("Center", groupName);
        groupNamePanel.setLayout(gridLayout);
        JPanel groupNameLabel = new JPanel();
        groupNameLabel.setLayout(new BorderLayout());
        groupNameLabel.add("Center", new JLabel(LanguageEncoder.getText("Display Name For 'Others':")));
        groupNamePanel.add(groupNameLabel);
        groupNamePanel.add(groupNameSpin);

        //slice distance panel
        JPanel distPanel = new JPanel();
        distPanel.setLayout(new FlowLayout());
        distPanel.add(new JLabel(LanguageEncoder.getText("Distance from origin :")));
        distPanel.add(spinSlice);

        //gap ratio between pies panel
        JPanel gapRatioBetweenPies = new JPanel();
        gapRatioBetweenPies.setLayout(new FlowLayout());
        gapRatioBetweenPies.add(new JLabel((chart.getChartType() == 20) ? LanguageEncoder.getText("Gap between doughnuts :") : LanguageEncoder.getText("Gap between pies :")));
        gapRatioBetweenPies.add(spinGapRatio);

        //pie formation panel
        BorderPanel pieFormation = new BorderPanel(LanguageEncoder.getText("Formation"));
        pieFormation.setLayout(new BorderLayout());
        JPanel query = new JPanel();
        query.setLayout(new FlowLayout());
        query.add(new JLabel((chart.getChartType() == 20) ? LanguageEncoder.getText("Number Of Doughnuts Per Row:") : LanguageEncoder.getText("Number Of Pies Per Row:")));
        query.add(piePerRow);
        JPanel panforReplac = new JPanel();
        panforReplac.setLayout(new FlowLayout(FlowLayout.LEFT));
        panforReplac.add(checkBestFit);
        panforReplac.add(checkDrawLinearly);
        pieFormation.add("North", panforReplac);
        pieFormation.add("Center", query);
        pieFormation.add("South", gapRatioBetweenPies);

        //radio button panel
        JPanel explodePanel = new JPanel();
        explodePanel.setLayout(new GridLayout(1, 2));
        // Explode starts selected, and the ButtonGroup keeps exactly one mode chosen. When
        // getValues selects Sector Gap, Explode is cleared automatically.
        checkExplode = new JRadioButton(LanguageEncoder.getText("Explode"), true);
        checkSectorGap = new JRadioButton(LanguageEncoder.getText("Sector Gap"), false);
        ButtonGroup group = new ButtonGroup();
        group.add(checkExplode);
        group.add(checkSectorGap);
        checkExplode.addItemListener(this);
        checkSectorGap.addItemListener(this);
        explodePanel.add(checkExplode);
        explodePanel.add(checkSectorGap);

        //explode  
        JPanel explodeSlicePanel = new JPanel();
        explodeSlicePanel.setLayout(new BorderLayout());
        explodeSlicePanel.add("North", explodePanel);
        JScrollPane jsp = new JScrollPane(categoryList);
        explodeSlicePanel.add("Center", jsp);
        explodeSlicePanel.add("South", distPanel);

        //label panel
        JPanel labelPanel = new JPanel();
        labelPanel.setLayout(new GridLayout(0, 2));
        labelPanel.add(checkLabel);
        // Which label options are shown depends on the data: Category only when dataDim is 2, the
        // two legend options only when dataDim is 1, and Border only for 2D charts. Boxes left out
        // of the layout are still loaded and written back, so they keep the value read from the
        // chart.
        if (chart.dataDim == 2) {
            labelPanel.add(checkCategory);
        }
        labelPanel.add(checkValue);
        labelPanel.add(checkPercent);
        if (chart.dataDim == 1) {
            labelPanel.add(checkSmart);
            labelPanel.add(checkValInLegend);
        }
        if (chart.is2DChart) {
            labelPanel.add(checkPieBorder);
        }
        labelPanel.add(checkExtendLine);
        labelPanel.add(checkLabelAtTheSide);

        JPanel generalPanel = new JPanel();
        generalPanel.setLayout(new GridLayout(0, 2, 5, 5));
        generalPanel.add(anglePanel);
        generalPanel.add(distancePanel);
        // The 'Others' grouping fields are hidden when the main window has drill-down enabled or
        // is a field drill-down chart.
        if (!chartMain.isDrillDownEnabled() && !chartMain.isFieldDrillDownChart()) {
            generalPanel.add(groupLimitPanel);
            generalPanel.add(groupNamePanel);
        }

        //doughnut charts also get the thickness setting
        if (chart.getChartType() == 20) {
            generalPanel.add(thicknessPanel);
            // An empty label fills the second cell so the two-column grid stays aligned after the
            // odd thickness panel.
            generalPanel.add(new JLabel(""));
        }

        // main panel (list + general panel + label panel)
        JPanel main = new BorderPanel((chart.getChartType() == 20) ? LanguageEncoder.getText("Doughnut Options") : LanguageEncoder.getText("Pie Options"));
        main.setLayout(new BoxLayout(main, BoxLayout.Y_AXIS));
        main.add(explodeSlicePanel);
        main.add(generalPanel);
        main.add(labelPanel);

        // The formation settings (best fit, draw linearly, pies per row, gap between pies) only
        // apply when there are several pies, which is the dataDim 2 case.
        if (chart.dataDim == 2) {
            main.add(pieFormation);
        }

        okButton = new JButton(LanguageEncoder.getText("OK"));
        okButton.addActionListener(this);
        cancelButton = new JButton(LanguageEncoder.getText("Cancel"));
        cancelButton.addActionListener(this);

        JPanel ok = new JPanel();
        ok.setLayout(new GridLayout(1, 3, 5, 5));
        ok.add(okButton);
        ok.add(cancelButton);

        // The String constraints passed to add assume the content pane uses BorderLayout, which is
        // the Swing default for a dialog.
        JPanel pane = (JPanel) getContentPane();
        pane.add("North", checkConcentric);
        pane.add("Center", main);
        pane.add("South", ok);

        // The size is fixed from the layout before the values are loaded, so the longer category
        // list filled in by getValues does not change the dialog size.
        setSize(getPreferredSize());
        // Loading happens while isReady is false. The flag is set only after this call, so user
        // changes are handled from then on.
        getValues();

        isReady = true;
    }

    private void getValues() {
        spinAngle.setValue(pieChart.initangle);
        // Only the first thickness entry is edited, and setValues writes back to the same index.
        spinThickness.setValue(pieChart.pieThickness[0]);
        piePerRow.setValue(pieChart.piePerRow);
        // The stored fractions are scaled to integers for the spinners and truncated by the cast:
        // a fontdistance of 0.8 shows 40, a sliceDistance of 0.4 shows 40, and a gap ratio of 0.1
        // shows 20. setValues divides by the same factors.
        spinDistance.setValue((int) (pieChart.fontdistance * 50));
        spinSlice.setValue((int) (pieChart.sliceDistance * 100));
        spinGapRatio.setValue((int) (pieChart.gapRatioBetweenPies * 200));
        checkConcentric.setSelected(chart.getConcentricDoughnut());
        checkPercent.setSelected(chart.getPercentState());
        checkPieBorder.setSelected(chart.getDataBorder());
        checkExtendLine.setSelected(chart.isPieExtendLineDrawn());
        checkLabelAtTheSide.setSelected(chart.isPieLabelAtTheSide());
        checkSmart.setSelected(chart.getSmartState());
        checkValInLegend.setSelected(chart.isValueInLegend());
        checkValue.setSelected(chart.getValueState());
        checkLabel.setSelected(chart.getLabelState());
        checkCategory.setSelected(chart.getCatLabelState());
        checkBestFit.setSelected(pieChart.isBestFit());
        checkDrawLinearly.setSelected(pieChart.isDrawLinearly());
        checkSectorGap.setSelected(pieChart.isSectorGapEnabled());

        // Category names come from the column chosen by mDataMap[0], and the list holds
        // mDataLen[0] of them, so cat must have at least that many entries.
        Object[] cat = chart.colData[chart.mDataMap[0]].getFieldName();
        String listData[] = new String[chart.mDataLen[0]];
        Vector<Integer> selectedList = new Vector<Integer>();
        for (int i = 0; i < chart.mDataLen[0]; i++) {
            listData[i] = cat[i].toString();
            // A category counts as exploded when its bSlice flag is set. With one data dimension
            // the flag sits on the category itself; otherwise it is read from the first series of
            // that category.
            if (chart.dataDim == 1) {
                if (chart.mData.multiData[i].plotData.bSlice) {
                    selectedList.addElement(i);
                }
            } else {
                if (chart.mData.multiData[i].multiData[0].plotData.bSlice) {
                    selectedList.addElement(i);
                }
            }
        }
        categoryList.setListData(listData);
        // setSelectedIndices needs an int array, so the collected Integer indices are copied into
        // one.
        int selectedItemIds[] = new int[selectedList.size()];

        for (int i = 0; i < selectedItemIds.length; i++) {
            selectedItemIds[i] = selectedList.elementAt(i).intValue();
        }

        categoryList.setSelectedIndices(selectedItemIds);
        // The enabled state of the formation controls depends on the best-fit and draw-linearly
        // boxes just loaded, so it is recomputed here.
        setupCheckBox();
    }

    private void setValues() {
        // Every list index is written back, so deselecting a category clears its slice state as
        // well as setting the state of selected ones.
        for (int i = 0; i < categoryList.getModel().getSize(); i++) {
            pieChart.setSliceState(i, categoryList.isSelectedIndex(i));
        }
        pieChart.setInitAngle(spinAngle.getValue());
        // These divisions invert the scaling in getValues; for example, a spinner value of 40
        // gives 0.8 here and 0.4 for the slice distance.
        pieChart.fontdistance = (double) spinDistance.getValue() / 50;
        pieChart.pieThickness[0] = spinThickness.getValue();
        pieChart.setSliceDistance((double) spinSlice.getValue() / 100);
        pieChart.setGapRatioBetweenPies((double) spinGapRatio.getValue() / 200);

        // others
        chart.setPieGroupOthersName(groupName.getText());
        try {
            // The threshold is clamped to 0 through 100: "150" is stored as 100 and "-5" as 0.
            // Text that does not parse, including an empty field, throws NumberFormatException and
            // is stored as 0.
            double limit = Double.valueOf(groupLimit.getText());
            if (limit < 0) {
                limit = 0;
            } else if (limit > 100) {
                limit = 100;
            }
            chart.setPieGroupOthersLimit(limit);
        } catch (NumberFormatException e) {
            LOGGER.log(Level.FINEST, "Pie group others limit: Invalid number, using 0.", e);            
            chart.setPieGroupOthersLimit(0.0);
        }

        // checkboxes
        chart.setConcentricDoughnut(checkConcentric.isSelected());
        chart.setPercentState(checkPercent.isSelected());
        chart.setDataBorder(checkPieBorder.isSelected());
        chart.setPieExtendLineDrawn(checkExtendLine.isSelected());
        chart.setPieLabelAtTheSide(checkLabelAtTheSide.isSelected());
        chart.setSmartState(checkSmart.isSelected());
        chart.setValueInLegend(checkValInLegend.isSelected());
        chart.setValueState(checkValue.isSelected());
        chart.setLabelState(checkLabel.isSelected());
        chart.setCatLabelState(checkCategory.isSelected());
        
        pieChart.setSectorGapEnabled(checkSectorGap.isSelected());
        pieChart.piePerRow = piePerRow.getValue();
        pieChart.setBestFit(checkBestFit.isSelected());
        pieChart.setDrawLinearly(checkDrawLinearly.isSelected());
        // After the chart is updated, the main window is marked modified and its legend is
        // invalidated, because the percent and value-in-legend options change the legend content.
        // Then it repaints.
        chartMain.setModified();
        chartMain.invalidateLegend();
        chartMain.qbrepaint();
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        // Events fired while init loads values are ignored; see isReady.
        if (!isReady) {
            return;
        }
        Object o = e.getSource();
        // Any item change may touch best fit or draw linearly, so the dependent enabled states are
        // refreshed on every event.
        setupCheckBox();
        // Switching mode resets the slice distance to a default suited to it: 3 (0.03 after
        // scaling) for sector gaps and 40 (0.4) for explode. Both radio buttons fire on a switch,
        // but each event sets the same value.
        if (o == checkExplode || o == checkSectorGap) {
            if (checkSectorGap.isSelected()) {
                spinSlice.setValue(3);
            } else {
                spinSlice.setValue(40);
            }
        }
        // Turning concentric doughnuts on clears Border and Category, and turning it off selects
        // both again. These setSelected calls fire their own item events, which only rerun
        // setupCheckBox.
        if (o == checkConcentric) {
            if (checkConcentric.isSelected()) {
                checkPieBorder.setSelected(false);
                checkCategory.setSelected(false);
            } else {
                checkPieBorder.setSelected(true);
                checkCategory.setSelected(true);
            }
        }
    }

    private void setupCheckBox() {
        // Best fit disables Draw Linearly, and either one disables the pies-per-row spinner. For
        // example, best fit on gives both disabled, while only draw linearly on leaves Draw
        // Linearly enabled but pies per row disabled.
        checkDrawLinearly.setEnabled(!checkBestFit.isSelected());
        piePerRow.setEnabled(!(checkBestFit.isSelected() || checkDrawLinearly.isSelected()));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object s = e.getSource();
        // OK writes the settings before closing and Cancel closes without writing. Events from the
        // spinners reach this method too, but match neither button and are ignored.
        if (s == okButton) {
            setValues();
            dispose();
        } else if (s == cancelButton) {
            dispose();
        }
    }
}
