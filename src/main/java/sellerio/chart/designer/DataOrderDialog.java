/*
 * Shows a modal dialog for choosing the category order of each chart data dimension and writes
 * that choice back to the chart. The order can be original, ascending, descending or hand-arranged
 * with Up/Down buttons, or the chart can be sorted by values on the primary or secondary axis,
 * with an optional top-N limit for one-dimensional charts. The combo box picks which panel is
 * shown, and toPanelIndex maps its entries to dimensions. Edits are held only in the list models,
 * dataOrdering and the radio buttons until OK; OK restores the original data order and then
 * applies them, while Cancel just disposes.
 */
package sellerio.chart.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import sellerio.chart.Chart;
import sellerio.chart.ColData;
import sellerio.common.swing.BorderPanel;
import sellerio.common.swing.QbDialog;
import sellerio.common.swing.SpinBox;
import sellerio.common.util.internal.LanguageEncoder;

/**
 * Listens to its own combo boxes, buttons, radio buttons and check box; actionPerformed and
 * itemStateChanged are the only entry points after construction besides show.
 */
public class DataOrderDialog extends QbDialog {
    ChartMain chartmain;
    JPanel cop;
    JComboBox comboBox;
    
    /**
     * Names of the mapped dimensions' columns in dimension order, then "VALUES" last when the
     * chart type allows value sorting.
     */
    Vector<String> comboList = new Vector<String>();

    JPanel[] orderpanel;

    JList[] datalist;
    JPanel actualPanel;
    DefaultListModel[] listModel;
    JButton[] upbutton;
    JButton[] downbutton;
    /**
     * Per dimension order mode, using the same index as displayMode: 0 original, 1 ascending, 2
     * descending, 3 manual, as set by do_originalSorting, do_sort and do_up/do_down.
     */
    int[] dataOrdering;
    int dim;

    JButton butcancel;
    JButton butOK;

    Chart chart;
    int currpage;
    JRadioButton noneValCheckbox;
    JRadioButton ascValCheckbox;
    JRadioButton descValCheckbox;
    JRadioButton primValCheckbox;
    JRadioButton secValCheckbox;
    JCheckBox enableTopN;
    SpinBox topNField;

    final static short width = 225;
    final static short height = 275;

    JComboBox[] displayMode;
    /**
     * Re-entry guard for itemStateChanged, whose handlers call setSelectedIndex and would
     * otherwise re-enter it.
     */
    boolean processing;
    

    public DataOrderDialog(ChartMain frame, String title) {
        super(frame, title, true);
        processing = false;

        chartmain = frame;
        chart = chartmain.chart;
        dim = chart.dataDim;

        setBackground(Color.lightGray);

        // Holds one panel per data dimension plus one extra. Index dim is the "Order by values"
        // panel, and the VALUES combo entry selects it.
        orderpanel = new JPanel[dim + 1];
        datalist = new JList[dim];
        listModel = new DefaultListModel[dim];
        upbutton = new JButton[dim];
        downbutton = new JButton[dim];
        dataOrdering = new int[dim];
        displayMode = new JComboBox[dim];

        for (int i = 0; i < dim; i++) {
            orderpanel[i] = new BorderPanel(LanguageEncoder.getText("Data Order"));
            listModel[i] = new DefaultListModel();
            
            // mDataMap turns a dimension into a column index; a dimension mapped to nCol gets an
            // empty list and no combo entry.
            ColData coldata = chart.colData[chart.mDataMap[i]];

            Object[] fname = coldata.getFieldName();
            if (chart.mDataMap[i] != chart.nCol) {
                for (int j = 0; j < fname.length; j++) {
                    listModel[i].addElement(fname[j]);
                }
            }
            datalist[i] = new JList(listModel[i]);
            datalist[i].setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            upbutton[i] = new JButton(LanguageEncoder.getText("Up"));
             displayMode[i] = new JComboBox(ColData.DATA_ORDER_STR);
            downbutton[i] = new JButton(LanguageEncoder.getText("Down"));
            
            dataOrdering[i] = coldata.getDataOrder();
            // The listener is added after the stored mode is selected, so loading it does not
            // trigger a re-sort.
            displayMode[i].setSelectedIndex(dataOrdering[i]);
            displayMode[i].addItemListener(this);

            // Up/Down only make sense in manual mode (3); itemStateChanged keeps this in step on
            // every mode change.
            upbutton[i].setEnabled(displayMode[i].getSelectedIndex() == 3);
            downbutton[i].setEnabled(displayMode[i].getSelectedIndex() == 3);

            upbutton[i].addActionListener(this);
            downbutton[i].addActionListener(this);

            orderpanel[i].setLayout(new BoxLayout(orderpanel[i], BoxLayout.Y_AXIS));
            JScrollPane scrollPane = new JScrollPane(datalist[i]);

            JPanel spanel = new JPanel();
            spanel.setLayout(new GridLayout(2, 1));
            spanel.add(upbutton[i]);
            spanel.add(downbutton[i]);

            JPanel bpanel = new JPanel();
            bpanel.setLayout(new BorderLayout());

            bpanel.add("North", spanel);
            bpanel.add("West", new JLabel("  "));

            orderpanel[i].add(displayMode[i]);
            
            JPanel butPanel = new JPanel();
            butPanel.setLayout(new BorderLayout());
            butPanel.add("Center", scrollPane);
            butPanel.add("East", bpanel);
            
            orderpanel[i].add(butPanel);
            if (chart.mDataMap[i] != chart.nCol) {
                comboList.add(coldata.colName);
            }
        }


        // Without secondary data the three choices stack in three rows; with it a blank label
        // fills the 2x2 grid so Ascending and Descending share the second row.
        JPanel sortGroupPanel = new BorderPanel(1);
        
        noneValCheckbox = new JRadioButton(LanguageEncoder.getText("Disable"), true);
        ascValCheckbox = new JRadioButton(LanguageEncoder.getText("Ascending"), false);
        descValCheckbox = new JRadioButton(LanguageEncoder.getText("Descending"), false);
        ButtonGroup cg1 = new ButtonGroup();
        cg1.add(noneValCheckbox);
        cg1.add(ascValCheckbox);
        cg1.add(descValCheckbox);
        if (chartmain.chart.mData2 == null) {
            sortGroupPanel.setLayout(new GridLayout(3, 1, 5, 5));
            sortGroupPanel.add(noneValCheckbox);
        } else {
            sortGroupPanel.setLayout(new GridLayout(2, 2, 5, 5));
            sortGroupPanel.add(noneValCheckbox);
            sortGroupPanel.add(new JLabel());
        }
        sortGroupPanel.add(ascValCheckbox);
        sortGroupPanel.add(descValCheckbox);
         
        JPanel valGroupPanel = new BorderPanel(1);
        valGroupPanel.setLayout(new GridLayout(1, 2, 0, 0));
        primValCheckbox = new JRadioButton(LanguageEncoder.getText("Value Axis"), false);
        secValCheckbox = new JRadioButton(LanguageEncoder.getText("Sec Axis"), false);
        ButtonGroup cg2 = new ButtonGroup();
        cg2.add(primValCheckbox);
        cg2.add(secValCheckbox);
        valGroupPanel.add(primValCheckbox);
        valGroupPanel.add(secValCheckbox);
        
        // Stored sort values: 1 primary ascending, 2 primary descending, 3 secondary ascending, 4
        // secondary descending, 0 none; the OK handler writes the same codes.
        if (chart.getSortValue() == 1) {
            ascValCheckbox.setSelected(true);
            primValCheckbox.setSelected(true);
        } else if (chart.getSortValue() == 2) {
            descValCheckbox.setSelected(true);
            primValCheckbox.setSelected(true);
        } else if (chart.getSortValue() == 3) {
            ascValCheckbox.setSelected(true);
            secValCheckbox.setSelected(true);
        } else if (chart.getSortValue() == 2) {
            descValCheckbox.setSelected(true);
            secValCheckbox.setSelected(true);
        } else if (chart.getSortValue() == 4) {
            descValCheckbox.setSelected(true);
            secValCheckbox.setSelected(true);
        } else if (chart.getSortValue() == 0) {
            noneValCheckbox.setSelected(true);
        }

        orderpanel[dim] = new BorderPanel(LanguageEncoder.getText("Order by values"));
        // The axis choice appears only when secondary data exists; otherwise primary is forced on,
        // so OK can only produce codes 1 or 2.
        if (chartmain.chart.mData2 != null) {
            orderpanel[dim].setLayout(new BoxLayout(orderpanel[dim], BoxLayout.Y_AXIS));
            orderpanel[dim].add(valGroupPanel);
            orderpanel[dim].add(sortGroupPanel);
        } else {
            orderpanel[dim].setLayout(new GridLayout(1, 1, 5, 5));
            primValCheckbox.setSelected(true);
            orderpanel[dim].add(sortGroupPanel);
        }
        
        // Chart types 18, 9 and 10 get no VALUES entry, so toPanelIndex never reaches the values
        // panel for them.
        if (chart.chartType != 18 && chart.chartType != 9 && chart.chartType != 10) {
            comboList.add(LanguageEncoder.getText("VALUES"));
        }
        
        // Top N panel
        JPanel topNPanel = new BorderPanel(LanguageEncoder.getText("Limit Number of Datapoints"));        
        topNPanel.setLayout(new BorderLayout());
        
        enableTopN = new JCheckBox(LanguageEncoder.getText("Show first"));
        enableTopN.addItemListener(this);
        topNPanel.add("West", enableTopN);
        
        topNField = new SpinBox(1, 999, 1);
        topNField.setValue(25);
        topNPanel.add("Center", topNField);
        
        JLabel datapointsLabel = new JLabel();
        datapointsLabel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
        datapointsLabel.setText("Datapoints");
        topNPanel.add("East", datapointsLabel);
        
        comboBox = new JComboBox(comboList);
        comboBox.addItemListener(this);
        comboBox.addActionListener(this);
        // A nonzero stored value sort opens the dialog on the VALUES entry, which is the last
        // entry when present.
        if (chartmain.chart.sortValue == 0 || chart.chartType == 18 || chart.chartType == 9 || chart.chartType == 10) {
            comboBox.setSelectedIndex(0);
        } else {
            comboBox.setSelectedIndex(comboList.size() - 1);
        }
        
        // A positive stored maxDataLen means a limit is active and restores its value; otherwise
        // the field keeps the default of 25.
        enableTopN.setSelected(chart.maxDataLen > 0);
        topNField.setEnabled(chart.maxDataLen > 0);
        if (chart.maxDataLen > 0) {
            topNField.setEnabled(true);
            topNField.setValue(chart.maxDataLen);
        }
        
        // Runs after the combo selection is set, because isTopNFeatureAvail reads it.
        topNPanelSetEnabled(isTopNFeatureAvail());
        
        // Added only after the stored sort value has been loaded into these buttons, so loading
        // fires no events.
        noneValCheckbox.addItemListener(this);
        ascValCheckbox.addItemListener(this);
        descValCheckbox.addItemListener(this);
        
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        butcancel = new JButton(LanguageEncoder.getText("Cancel"));
        butOK = new JButton(LanguageEncoder.getText("OK"));
        butcancel.addActionListener(this);
        butOK.addActionListener(this);
        buttonPanel.add(butOK);
        buttonPanel.add(butcancel);

        JPanel orderByPanel = new BorderPanel(LanguageEncoder.getText("Order by ..."));
        orderByPanel.setLayout(new BorderLayout());
        orderByPanel.add(comboBox, "Center");

        cop = (JPanel) getContentPane();
        cop.setLayout(new BorderLayout());
        cop.add(orderByPanel, BorderLayout.PAGE_START);

        // The combo selection above already fired actionPerformed, but actualPanel was still null
        // there, so the first panel is installed here.
        actualPanel = orderpanel[toPanelIndex(comboBox.getSelectedIndex())];
        cop.add(actualPanel, BorderLayout.CENTER);
        // The top-N panel is only laid out for one-dimensional charts, matching the dataDim check
        // in isTopNFeatureAvail.
        if (chart.dataDim == 1) {
            JPanel bottomPanel = new JPanel();
            bottomPanel.setLayout(new BoxLayout(bottomPanel, BoxLayout.Y_AXIS));
            bottomPanel.add(topNPanel);
            bottomPanel.add(buttonPanel);
            cop.add(bottomPanel, BorderLayout.PAGE_END);
        } else {
            cop.add(buttonPanel, BorderLayout.PAGE_END);
        }
        Dimension screensize = getToolkit().getScreenSize();
        // Centres a fixed width-by-height dialog on the screen.
        setBounds((screensize.width - width) / 2, (screensize.height - height) / 2, width, height);
    }


    /**
     * Counts only mapped dimensions to find the one at a combo position; anything past them, the
     * VALUES entry, falls through to dim. Example: dim 3 with dimension 1 mapped to nCol gives
     * combo 0 to 0, 1 to 2, and 2 to 3 (values panel).
     */
    private int toPanelIndex(int comboIndex) {
        int n = 0;
        for (int i = 0; i < dim; i++) {
            if (chart.mDataMap[i] != chart.nCol) {
                if (n == comboIndex) {
                    return i;
                }
                n++;
            }
        }
        return dim;
    }

    /**
     * The checkbox's selected state is kept while disabled, so the field comes back as it was once
     * the feature is available again.
     */
    private void topNPanelSetEnabled(boolean b) {
        enableTopN.setEnabled(b);
        if (b) {
            topNField.setEnabled(enableTopN.isSelected());
        } else {
            topNField.setEnabled(false);
        }
    }

    /**
     * Inverse of toPanelIndex: with dimension 1 unmapped, show(2) selects combo entry 1. If
     * dimension i is itself unmapped, the index lands on the next mapped entry or on VALUES.
     */
    public void show(int i) {
        // i is a data dimension; the combo lists only the mapped dimensions before it.
        int index = 0;
        for (int d = 0; d < i; d++) {
            if (chart.mDataMap[d] != chart.nCol) {
                index++;
            }
        }
        comboBox.setSelectedIndex(index);
        setVisible(true);
    }


    /**
     * Top-N applies only to one-dimensional charts that are sorted: the dimension panel needs
     * ascending or descending mode (1 or 2), and the values panel needs a direction other than
     * Disable.
     */
    private boolean isTopNFeatureAvail() {
        if (chart.dataDim != 1) {
            return false;
        }
        if (comboBox.getSelectedIndex() == 0) {
            return displayMode[0].getSelectedIndex() == 1 || displayMode[0].getSelectedIndex() == 2;
        } else {  // if Order by Value was selected
            return ascValCheckbox.isSelected() || descValCheckbox.isSelected();
        }        
    }


    public void actionPerformed(ActionEvent e) {
        Object target = e.getSource();
        if (target == comboBox) {
            // Null check needed because the constructor selects a combo entry, firing this action,
            // before actualPanel and cop exist.
            if (actualPanel != null && cop != null) {
                cop.remove(actualPanel);
                actualPanel = orderpanel[toPanelIndex(comboBox.getSelectedIndex())];
                cop.add(actualPanel, BorderLayout.CENTER);
                // Swapping a child in BorderLayout needs validate and repaint, or the old panel's
                // layout stays on screen.
                validate();
                repaint();
            }
        } else if (target == butOK) {
            // -1 is passed to setMaxNumberOfCategories when the limit is unavailable or unchecked.
            int maxDataLen = -1;
            if (isTopNFeatureAvail() && enableTopN.isSelected()) {
                maxDataLen = topNField.getValue();
            }
            dispose();
            
            // Clears any earlier value sort and restores the original row order of both data sets,
            // so the new orders apply to the original data and not on top of a previous sort.
            chart.setSortValue(0);
            chart.mData = chart.mData.resortOriginalMultiDimData();
            if (chart.mData2 != null) {
                chart.mData2 = chart.mData2.resortOriginalMultiDimData();
            }
            // Each mapped dimension's list content, as currently arranged, becomes its field order
            // along with its mode.
            for (int i = 0; i < dim; i++) {
                if (chart.mDataMap[i] != chart.nCol) {
                    chartmain.setModifiedOnly();

                    chart.setFieldOrder(i, getName(i));
                    chart.setDataOrdering(i, dataOrdering[i]);
                    displayMode[i].setSelectedIndex(dataOrdering[i]);
                }
            }
            // Value sorting is applied only if the values panel is the one showing at OK; choosing
            // Disable there instead resets every dimension to its original field order and mode 0.
            if (toPanelIndex(comboBox.getSelectedIndex()) == dim) {
                chartmain.setModifiedOnly();
                boolean isPrimary = primValCheckbox.isSelected();
                boolean isAsc = ascValCheckbox.isSelected();
                boolean isDesc = descValCheckbox.isSelected();
                
                // Same codes the constructor reads: with primary and descending selected the chart
                // gets 2, with secondary and ascending it gets 3.
                if (isPrimary && isAsc) {
                    chart.setSortValue(1);
                } else if (!isPrimary && isAsc) {
                    chart.setSortValue(3);
                } else if (isPrimary && isDesc) {
                    chart.setSortValue(2);
                } else if (!isPrimary && isDesc){
                    chart.setSortValue(4);
                } else {
                    // restore sort order
                    for (int i = 0; i < dim; i++) {
                        chart.setFieldOrder(i, chart.colData[chart.mDataMap[i]].getOriginalFieldName());
                        chart.setDataOrdering(i, 0);
                    }
                    chart.setSortValue(0);
                }
                if (isAsc || isDesc) {
                    chart.setValueOrder(isPrimary, isAsc);
                }
            }
            chart.setMaxNumberOfCategories(maxDataLen);
            // Colours are recomputed for the new order unless the chart keeps colours bound to
            // categories.
            if (!chart.isSaveColorsForCategories()) {
                chart.reassignDataColors();
            }              
            chartmain.chartPanel.repaint();
        } else if (target == butcancel){
            dispose();
        } else {
            // Any other source is an Up or Down button, matched against each dimension's pair to
            // find its index.
            for (int i = 0; i < dim; i++) {
                if (target == upbutton[i]) {
                    do_up(i);
                } else if (target == downbutton[i]) {
                    do_down(i);
                }
            }
        }
    }


    public void itemStateChanged(ItemEvent e) {
        // Events fired by the setSelectedIndex calls made below are ignored while a change is
        // being handled.
        if (processing) return;
        
        processing = true;
        Object target = e.getSource();
        if(target == enableTopN) {
            topNField.setEnabled(enableTopN.isSelected());
        }
        for (int i = 0; i < dim; i++) {
            if (target == displayMode[i]) {
                if (displayMode[i].getSelectedIndex() == 1) {
                    do_sort(true, i);
                } else if (displayMode[i].getSelectedIndex() == 2) {
                    do_sort(false, i);
                } else if (displayMode[i].getSelectedIndex() == 0) {
                    do_originalSorting(i);
                } else if (displayMode[i].getSelectedIndex() == 3) {
                    // Manual mode keeps the list as it stands and only switches the value sort
                    // back to Disable, as every per-dimension change does.
                    noneValCheckbox.setSelected(true); 
                    dataOrdering[i] = 3;
                    displayMode[i].setSelectedIndex(dataOrdering[i]);
                }
                // Re-evaluated after the handler, since do_sort and the others may reselect the
                // mode.
                upbutton[i].setEnabled(displayMode[i].getSelectedIndex() == 3);
                downbutton[i].setEnabled(displayMode[i].getSelectedIndex() == 3);
            }
        }
        // Runs for every item event, including the radio buttons and the checkbox, so the top-N
        // panel follows the current sort state.
        topNPanelSetEnabled(isTopNFeatureAvail());
        processing = false;
    }

    /**
     * Fills the list with the column's names in the requested order and records mode 1 or 2 to
     * match.
     */
    private void do_sort(boolean isAsc, int i) {
        noneValCheckbox.setSelected(true);
        ColData colData = chart.colData[chart.mDataMap[i]];
        dataOrdering[i] = isAsc ? 1 : 2;
        displayMode[i].setSelectedIndex(dataOrdering[i]);        
        setName(colData.getSortOrder(isAsc), i);
    }

    private void do_up(int i) {
        noneValCheckbox.setSelected(true);
        int k;
        // k is -1 with no selection and 0 for the top entry; both have nothing to swap with.
        if ((k = datalist[i].getSelectedIndex()) <= 0) {
            return;
        }
        // Swaps in a copy and writes it back with setName; with k 2, entries 2 and 1 trade places
        // and the selection follows to 1.
        Object[] name = getName(i);
        Object s = name[k];
        name[k] = name[k - 1];
        name[k - 1] = s;

        setName(name, i);
        // Any hand move turns the dimension into manual mode 3, which also keeps Up/Down enabled.
        dataOrdering[i] = 3;
        displayMode[i].setSelectedIndex(dataOrdering[i]);        
        datalist[i].setSelectedIndex(k - 1);
    }

    private void do_down(int i) {
        noneValCheckbox.setSelected(true);
        int k;
        // Stops with no selection or when the last entry (size minus 1) is selected.
        if ((k = datalist[i].getSelectedIndex()) < 0 || k >= datalist[i].getModel().getSize() - 1) {
            return;
        }

        Object[] name = getName(i);
        Object s = name[k];
        name[k] = name[k + 1];
        name[k + 1] = s;

        setName(name, i);
        dataOrdering[i] = 3;
        displayMode[i].setSelectedIndex(dataOrdering[i]);        
        datalist[i].setSelectedIndex(k + 1);
    }

    /**
     * Puts back the column's original field names and records mode 0.
     */
    private void do_originalSorting(int i) {
        ColData colData = chart.colData[chart.mDataMap[i]];
        setName(colData.getOriginalFieldName(), i);
        dataOrdering[i] = 0;
        displayMode[i].setSelectedIndex(dataOrdering[i]);        
    }

    /**
     * Returns a fresh array holding the list items, so callers can rearrange it without touching
     * the model until setName.
     */
    private Object[] getName(int i) {
        Object[] name = new Object[datalist[i].getModel().getSize()];
        for (int j = 0; j < name.length; j++) {
            name[j] = datalist[i].getModel().getElementAt(j);
        }
        return name;
    }

    /**
     * Clears and refills the same DefaultListModel, so the list keeps its model object and the OK
     * handler reads the new order through getName.
     */
    private void setName(Object[] name, int i) {
        DefaultListModel model;
        model = (DefaultListModel) datalist[i].getModel();
        if (model.getSize() > 0) {
            model.removeAllElements();
        }
        for (int j = 0; j < name.length; j++) {
            model.addElement(name[j]);
        }
        datalist[i].setModel(model);
    }
}
