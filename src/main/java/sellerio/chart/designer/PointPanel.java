/*
 * A panel that edits per-series point and line settings for either the primary or the secondary
 * data set. A DataAttribute holds parallel arrays per series: dataShape, dataSize and
 * lineThickness. Selecting a series loads its entry into the controls, and any control change
 * writes the controls back to the entry at curSelectedIndex through setlist. restoreValue saves
 * the last edits and pushes the arrays and checkbox states into the Chart. The isListenerEnabled
 * flag stops programmatic control updates from writing half-loaded values back into the arrays.
 */
package sellerio.chart.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import sellerio.chart.Chart;
import sellerio.chart.DataAttribute;
import sellerio.chart.MultiDimData;
import sellerio.chart.Point3D;
import sellerio.common.swing.BorderPanel;
import sellerio.common.swing.PanelAction;
import sellerio.common.swing.SpinBox;
import sellerio.common.util.internal.LanguageEncoder;

public class PointPanel extends PanelAction implements ListSelectionListener {
    JList datalist, pointshapelist;
    JScrollPane scrollPane;

    DataAttribute dattribute;
    MultiDimData mData;
    boolean is2DChart;
    int chartType;

    SpinBox epixel;
    SpinBox fpixel;
    SpinBox psize;
    SpinBox lineThickness;

    JCheckBox checkPoint, checkLine, checkArea, checkPointBorder;

    boolean isSecondary;
    Chart chart;

    // when false, actionPerformed, valueChanged and setlist() do nothing
    boolean isListenerEnabled = true;

    JRadioButton blackColorBut, darkColorBut;
    /**
     * This is the series whose entry the controls currently show and which setlist writes to.
     */
    int curSelectedIndex = 0;

    public PointPanel(Chart chart, boolean bSecondary) {
        // Listeners stay off until the end of the constructor, so the initial setSelectedIndex and
        // setValue calls do not overwrite series 0 with control defaults.
        isListenerEnabled = false;
        this.chart = chart;
        isSecondary = bSecondary;

        // The secondary flag decides which data set, and which group of chart getters and setters,
        // this panel works on.
        if (isSecondary)
            mData = chart.mData2;
        else
            mData = chart.mData;

        is2DChart = chart.is2DChart;
        chartType = mData.chart.chartType;

        pointshapelist = new JList();
        pointshapelist.setListData(Point3D.shapeNames);
        pointshapelist.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        pointshapelist.addListSelectionListener(this);
        datalist = new JList();
        datalist.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        dattribute = new DataAttribute(mData, isSecondary, is2DChart, chartType, true);

        datalist.setListData(dattribute.name);
        datalist.addListSelectionListener(this);
        scrollPane = new JScrollPane(datalist);

        JPanel seriespanel = new JPanel();
        seriespanel.setLayout(new BorderLayout());
        seriespanel.add("North", new JLabel(LanguageEncoder.getText("Data Series")));
        seriespanel.add("Center", scrollPane);

        JPanel shapepanel = new JPanel();
        shapepanel.setLayout(new BorderLayout());
        shapepanel.add("North", new JLabel(LanguageEncoder.getText("Point Shape")));
        shapepanel.add("Center", pointshapelist);

        JPanel lineStylePanel = new BorderPanel(LanguageEncoder.getText("Line Thickness and Style"));
        lineStylePanel.setLayout(new GridLayout(3, 2));
        lineStylePanel.add(new JLabel(LanguageEncoder.getText("Line thickness")));
        lineStylePanel.add(lineThickness = new SpinBox(0, 30));
        lineThickness.addActionListener(this);
        lineStylePanel.add(new JLabel(LanguageEncoder.getText("Fill pixel")));
        lineStylePanel.add(epixel = new SpinBox(0, 255));
        epixel.addActionListener(this);
        lineStylePanel.add(new JLabel(LanguageEncoder.getText("Empty pixel")));
        lineStylePanel.add(fpixel = new SpinBox(0, 255));
        fpixel.addActionListener(this);
        JPanel pointSizePanel = new BorderPanel(LanguageEncoder.getText("Point Size"));
        pointSizePanel.setLayout(new BorderLayout());
        JPanel gridpanel = new JPanel();
        gridpanel.setLayout(new GridLayout(1, 2));
        gridpanel.add(new JLabel(LanguageEncoder.getText("Point Size")));
        gridpanel.add(psize = new SpinBox(-3, 20));
        psize.addActionListener(this);
        pointSizePanel.add("Center", gridpanel);
        JPanel dualPanel = new JPanel();
        dualPanel.setLayout(new BorderLayout());
        dualPanel.add("North", pointSizePanel);
        dualPanel.add("Center", lineStylePanel);

        JPanel pointpanel = new JPanel();
        pointpanel.setLayout(new BorderLayout());
        pointpanel.add("West", seriespanel);
        pointpanel.add("Center", shapepanel);
        pointpanel.add("East", dualPanel);

        JPanel checkPanel = new JPanel();
        checkPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        checkPanel.add(checkPoint = new JCheckBox(LanguageEncoder.getText("Show points")));
        checkPanel.add(checkLine = new JCheckBox(LanguageEncoder.getText("Show lines")));

        // Because && binds tighter than ||, the area box appears when the panel is primary and the
        // chart type is 16 or 19, or when the type is 2 on a two-dimensional chart. When it is
        // absent, checkArea stays null.
        if (!isSecondary &&
                ((chart.getChartType() == 16) || (chart.getChartType() == 19)) ||
                (chart.getChartType() == 2) && chart.is2DimChart()) {
            checkPanel.add(checkArea = new JCheckBox(LanguageEncoder.getText("Show area")));
            checkArea.setSelected(chart.getAreaState());
        }

        checkPanel.add(checkPointBorder = new JCheckBox(LanguageEncoder.getText("Points border")));

        if (isSecondary) {
            checkLine.setSelected(chart.getLineState2());
            checkPoint.setSelected(chart.getPointState2());
            checkPointBorder.setSelected(chart.isDrawPointBorder2());
        } else {
            checkLine.setSelected(chart.getLineState());
            checkPoint.setSelected(chart.getPointState());
            checkPointBorder.setSelected(chart.isDrawPointBorder());
        }

        JPanel mainPanel = new BorderPanel(LanguageEncoder.getText("Line & Point"));
        mainPanel.setLayout(new BorderLayout());

        JPanel borderPanel = new JPanel();
        borderPanel.setLayout(new GridLayout(0, 3, 5, 5));
        blackColorBut = new JRadioButton(LanguageEncoder.getText("Black"), true);
        darkColorBut = new JRadioButton(LanguageEncoder.getText("Dark"), false);

        borderPanel.add(new JLabel(LanguageEncoder.getText("Border Color")));
        borderPanel.add(blackColorBut);
        borderPanel.add(darkColorBut);
        ButtonGroup butGp = new ButtonGroup();
        butGp.add(blackColorBut);
        butGp.add(darkColorBut);

        // Only an exact black RGB value selects Black; any other colour selects Dark.
        if (isSecondary) {
            blackColorBut.setSelected(chart.getDrawPointBorderColor2().getRGB() == Color.black.getRGB());
            darkColorBut.setSelected(chart.getDrawPointBorderColor2().getRGB() != Color.black.getRGB());
        } else {
            blackColorBut.setSelected(chart.getDrawPointBorderColor().getRGB() == Color.black.getRGB());
            darkColorBut.setSelected(chart.getDrawPointBorderColor().getRGB() != Color.black.getRGB());
        }

        mainPanel.add("North", checkPanel);
        mainPanel.add("Center", pointpanel);
        mainPanel.add("South", borderPanel);

        this.setBackground(Color.lightGray);
        this.setLayout(new BorderLayout());
        this.add("Center", mainPanel);

        // The controls are loaded from series 0, which matches the initial curSelectedIndex of 0.
        // Selecting row 0 fires no write-back, because listeners are still off.
        int s = dattribute.dataShape[0];
        setStyle(s);
        pointshapelist.setSelectedIndex(s % 256);
        s = dattribute.dataSize[0];
        psize.setValue(s);
        lineThickness.setValue(dattribute.lineThickness[0]);
        datalist.setSelectedIndex(0);
        this.setSize(getPreferredSize());
        isListenerEnabled = true;
    }

    /**
     * This decodes the upper part of a shape code. For example, for s = 132355, s/256 = 517, so
     * epixel gets 517/256 = 2 and fpixel gets 517%256 = 5. The listener flag is saved and restored
     * so the method works whether or not the caller has already disabled listeners.
     */
    private void setStyle(int s) {
        boolean curListenerEnabled = isListenerEnabled;
        s = s / 256;
        isListenerEnabled = false;
        epixel.setValue(s / 256);
        fpixel.setValue(s % 256);
        isListenerEnabled = curListenerEnabled;
    }

    /**
     * Pending control edits are flushed into the current series before the attributes are loaded
     * and pushed to the chart. Otherwise the last change would be lost.
     */
    void restoreValue() {
        chart.legend.invalidate();
        if (chart.legend2 != null)
            chart.legend2.invalidate();
        setlist(curSelectedIndex);
        dattribute.loadAttribute(mData, mData.chart.is2DimChart(), mData.chart.getChartType());
        chart.setDataPtShapes(chart.getDataShape());
        chart.setDataPtSizes(chart.getDataSize());

        if (isSecondary) {
            chart.setPointState2(checkPoint.isSelected());
            chart.setLineState2(checkLine.isSelected());
            chart.setDrawPointBorder2(checkPointBorder.isSelected());
            chart.setDrawPointBorderColor2(getButtonColor());
        } else {
            chart.setPointState(checkPoint.isSelected());
            chart.setLineState(checkLine.isSelected());
            chart.setDrawPointBorder(checkPointBorder.isSelected());
            chart.setDrawPointBorderColor(getButtonColor());
        }

        if (checkArea != null)
            chart.setAreaState(checkArea.isSelected());
    }

    /**
     * The Dark option maps to yellow.
     */
    private Color getButtonColor() {
        if (blackColorBut.isSelected())
            return Color.black;
        else
            return Color.yellow;
    }

    /**
     * Each spin box's focusLost handler runs before its value is read. The shape code packs the
     * shape list index into the low byte and the two pixel values into the higher bytes. For
     * example, shape 3 with epixel 2 and fpixel 5 gives 3 + (512 + 5) * 256 = 132355.
     */
    private void setlist(int id) {
        if (!isListenerEnabled) return;
        if (id >= 0) {
            epixel.focusLost(null);
            fpixel.focusLost(null);
            psize.focusLost(null);
            lineThickness.focusLost(null);
            dattribute.dataShape[id] = pointshapelist.getSelectedIndex() + (256 * (epixel.getValue()) + fpixel.getValue()) * 256;
            dattribute.dataSize[id] = psize.getValue();
            dattribute.lineThickness[id] = lineThickness.getValue();
        }
    }

    public void actionPerformed(ActionEvent e) {
        if (!isListenerEnabled) return;
        setlist(curSelectedIndex);
    }

    /**
     * The controls are first saved to the previously selected series. For a shape-list change,
     * that save is the whole effect. For a series change, the new series is then loaded.
     */
    public void valueChanged(ListSelectionEvent e) {
        if (!isListenerEnabled) return;
        setlist(curSelectedIndex);
        if (e.getSource() == datalist) {
            isListenerEnabled = false;
            int idx = datalist.getSelectedIndex();
            // An empty or out-of-range selection, such as -1 when the list is cleared, keeps the
            // previous series current.
            if (idx < 0 || idx >= dattribute.dataShape.length) {
                isListenerEnabled = true;
                return;
            }
            curSelectedIndex = idx;
            // Loading runs with listeners off, so the events fired by these setters do not write
            // the new series' half-loaded values back into the arrays.
            int s = dattribute.dataShape[datalist.getSelectedIndex()];
            pointshapelist.setSelectedIndex(s % 256);
            setStyle(s);
            s = dattribute.dataSize[datalist.getSelectedIndex()];
            psize.setValue(s);
            lineThickness.setValue(dattribute.lineThickness[datalist.getSelectedIndex()]);
            isListenerEnabled = true;
        }
    }
}
