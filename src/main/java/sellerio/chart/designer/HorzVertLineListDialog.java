/*
 * Shows a modal dialog that lists the chart's constant lines and control lines on two tabs, with
 * Insert, Edit and Remove acting on the visible tab. Each insert or edit opens a
 * HorzVertLineDialog or ControlLineDialog and stores its result in hvData or contData. The
 * matching list model is kept in step by index. The constructor keeps shallow copies of both
 * vectors. OK hands the working vectors to the chart's dataLineSet and rebuilds the surface, while
 * Cancel or closing the window hands back the copies.
 */
package sellerio.chart.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import sellerio.chart.Chart;
import sellerio.chart.ControlLine;
import sellerio.chart.DataLine;
import sellerio.chart.HorzVertLine;
import sellerio.common.swing.BorderPanel;
import sellerio.common.swing.MessageDialog;
import sellerio.common.swing.QbDialog;
import sellerio.common.util.internal.LanguageEncoder;

/**
 * Dialog to edit the list of horizontal or vertical lines.
 *
 */
public class HorzVertLineListDialog extends QbDialog
        implements
        ListSelectionListener,
        ChangeListener {

    ChartMain chartmain;
    JList hvdatalist;
    JList contdatalist;

    DefaultListModel hvModel;
    DefaultListModel contModel;
    JButton editButton;
    JButton addButton;
    JButton removeButton;
    JButton butcancel;
    JButton butOK;
    Chart chart;

    /**
     * Working vectors taken from dataLineSet. Index i in each matches row i of hvModel or
     * contModel, so every add, replace and remove touches both.
     */
    Vector<DataLine> hvData;
    Vector<DataLine> hvSaveData; //backup copy for Cancel
    Vector<DataLine> contData;
    Vector<DataLine> contSaveData;

    JTabbedPane tabPanel;

    final static short width = 225;
    final static short height = 275;
    boolean inProcess = false;

    public HorzVertLineListDialog(ChartMain frame) {
        super(frame, LanguageEncoder.getText(
                "Define Horizontal/Vertical Lines..."), true);
        chartmain = frame;

        chart = chartmain.chart;
        setBackground(Color.lightGray);
        JPanel hvpanel = new BorderPanel(LanguageEncoder.getText(
                "Constant Lines"));

        // get the existing list of HorzVertLine,
        hvModel = new DefaultListModel();
        hvData = chart.dataLineSet.getHorzVertLineList();
        // Vector.clone copies only the vector, so the backup keeps the original line objects in
        // their original order even after rows are added, replaced or removed here.
        hvSaveData = (Vector) hvData.clone();
        int j;
        for (j = 0; j < hvData.size(); j++) {
            // Each row shows only the line's title; the row index is what links it back to the
            // vector.
            hvModel.addElement(((HorzVertLine) hvData.get(j)).getTitle());
        }
        hvdatalist = new JList(hvModel);
        hvdatalist.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        //control Line list
        JPanel contpanel = new BorderPanel(LanguageEncoder.getText(
                "Control Lines"));
        contModel = new DefaultListModel();
        contData = chart.dataLineSet.getControlLineList();
        contSaveData = (Vector) contData.clone();
        for (j = 0; j < contData.size(); j++) {
            contModel.addElement(((ControlLine) contData.get(j)).getTitle());
        }
        contdatalist = new JList(contModel);
        contdatalist.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);


        editButton = new JButton(LanguageEncoder.getText("Edit"));
        addButton = new JButton(LanguageEncoder.getText("Insert"));
        removeButton = new JButton(LanguageEncoder.getText("Remove"));

        editButton.addActionListener(this);
        removeButton.addActionListener(this);
        addButton.addActionListener(this);

        // add the hv list to the center
        hvpanel.setLayout(new BorderLayout());
        JScrollPane hvscrollPane = new JScrollPane(hvdatalist);
        hvpanel.add("Center", hvscrollPane);

        // add the cont list to the center
        contpanel.setLayout(new BorderLayout());
        JScrollPane contscrollPane = new JScrollPane(contdatalist);
        contpanel.add("Center", contscrollPane);

        tabPanel = new JTabbedPane();
        tabPanel.add(LanguageEncoder.getText("Constant"), hvpanel);
        // these chart types do not support control lines
        if ((chart.getChartType() != 15) &&
                (chart.getChartType() != 18)) {
            // The Control tab is added only for other chart types, so for types 15 and 18 the tab
            // pane has a single tab.
            tabPanel.add(LanguageEncoder.getText("Control"), contpanel);
        }
        tabPanel.addChangeListener(this);

        // Compose the right hand panel containing the buttons.
        JPanel spanel = new JPanel();
        // Four grid rows: a blank label as a top spacer, then Insert, Edit and Remove.
        spanel.setLayout(new GridLayout(4, 1));
        spanel.add(new JLabel("  "));
        spanel.add(addButton);
        spanel.add(editButton);
        spanel.add(removeButton);
        JPanel bpanel = new JPanel();
        bpanel.setLayout(new BorderLayout());
        bpanel.add("North", spanel);
        bpanel.add("West", new JLabel("  "));

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        butcancel = new JButton(LanguageEncoder.getText("Cancel"));
        butOK = new JButton(LanguageEncoder.getText("OK"));
        butcancel.addActionListener(this);
        butOK.addActionListener(this);
        buttonPanel.add(butOK);
        buttonPanel.add(butcancel);

        // Add the tab panel and the button panels to the content pane.
        JPanel cop = (JPanel) getContentPane();
        cop.setLayout(new BorderLayout());
        cop.add("Center", tabPanel);
        cop.add("East", bpanel);
        cop.add("South", buttonPanel);

        Dimension screensize = getToolkit().getScreenSize();
        hvdatalist.addListSelectionListener(this);
        contdatalist.addListSelectionListener(this);
        addWindowListener(this);
        enableButtons();
        // Centres the fixed 225 by 275 window; on a 1920 by 1080 screen it is placed at x 847, y
        // 402.
        setBounds((screensize.width - width) / 2, (screensize.height - height) /
                2, width, height);
    }

    /**
     * Selects the tab and row for dline before the modal setVisible, which blocks until the dialog
     * closes. A control line opens tab 1; anything else, null included, opens tab 0. When the line
     * is not found, no row is selected.
     */
    public void show(DataLine dline) {
        int currentRecord = -1;
        // check if passed line is a control line,if yes then
        // show control line tab and highlight the element
        // else show horzvertline tab and highlight the element.
        if (dline instanceof ControlLine) {
            hvdatalist.clearSelection();
            tabPanel.setSelectedIndex(1);
            if ((currentRecord = contData.indexOf(dline)) >= 0) {
                contdatalist.setSelectedIndex(currentRecord);
            } else {
                contdatalist.clearSelection();
            }
        } else {
            contdatalist.clearSelection();
            tabPanel.setSelectedIndex(0);
            if (dline != null && (currentRecord = hvData.indexOf(dline)) >= 0) {
                hvdatalist.setSelectedIndex(currentRecord);
            } else {
                hvdatalist.clearSelection();
            }
        }
        setVisible(true);
    }

    public void valueChanged(ListSelectionEvent e) {
        enableButtons();
    }

    /**
     * Edit and Remove are enabled only when the visible tab's list is non-empty and has a selected
     * row. Tab 0 means constant lines, and any other index means control lines.
     */
    private void enableButtons() {
        Vector<DataLine> list = null;
        JList datalist = null;

        if (tabPanel.getSelectedIndex() == 0) {
            list = hvData;
            datalist = hvdatalist;
        } else {
            list = contData;
            datalist = contdatalist;
        }

        if (list.size() == 0) {
            editButton.setEnabled(false);
            removeButton.setEnabled(false);
        } else {
            editButton.setEnabled(datalist.getSelectedIndex() >= 0);
            removeButton.setEnabled(datalist.getSelectedIndex() >= 0);
        }
    }

    /**
     * Returns type code 14 for chart types 0, 2, 3, 4 and 7 through 10, and 15 otherwise. This is
     * the same grouping that makes HorzVertLineDialog preselect combo index 0 or 1.
     */
    private int getDefaultType() {
        int chartType = chart.chartType;
        if (chartType == 0 ||
                chartType == 2 ||
                chartType == 3 ||
                chartType == 4 ||
                chartType == 7 ||
                chartType == 8 ||
                chartType == 9 ||
                chartType == 10) {
            return 14;
        } else {
            return 15;
        }
    }

    /**
     * Creates a line through dataLineSet and opens the editor on it. The line is appended to the
     * working vector and model only when the editor returns it after OK.
     */
    private void insertItem() {

        if (tabPanel.getSelectedIndex() == 0) {

            HorzVertLine hvLine = chart.dataLineSet.newHorzVertLine(
                    getDefaultType(), LanguageEncoder.getText("New Label"));
            HorzVertLineDialog cDialog =
                    new HorzVertLineDialog(chartmain, hvLine);
            cDialog.setVisible(true);

            DataLine c = cDialog.getDataLine();
            // null if the dialog was canceled
            if (c != null) {
                hvModel.addElement(c.getTitle());
                hvData.add(c);
                hvdatalist.validate();
                hvdatalist.repaint();
            }
        } else {
            ControlLine contLine = chart.dataLineSet.newControlLine(
                    getDefaultType(), LanguageEncoder.getText("New Label"));
            ControlLineDialog cDialog =
                    new ControlLineDialog(chartmain, contLine);
            cDialog.setVisible(true);
            DataLine c = cDialog.getDataLine();
            if (c != null) {
                contModel.addElement(c.getTitle());
                contData.add(c);
                contdatalist.validate();
                contdatalist.repaint();
            }
        }
        enableButtons();
    }

    /**
     * Edits a clone, so Cancel in the editor leaves the listed line untouched; on OK the returned
     * clone replaces the entry at the same index. The selected index is used directly, as Edit is
     * enabled only while a row is selected.
     */
    private void editItem() {
        if (tabPanel.getSelectedIndex() == 0) {
            int idx = hvdatalist.getSelectedIndex();
            HorzVertLine c = (HorzVertLine) hvData.get(idx);

            // Create a dialog to edit a copy of the horizontal or vertical line.
            HorzVertLineDialog cDialog =
                    new HorzVertLineDialog(chartmain,
                    (HorzVertLine) c.clone());
            cDialog.setVisible(true);

            c = (HorzVertLine) cDialog.getDataLine();
            if (c != null) {
                hvModel.setElementAt(c.getTitle(), idx);
                hvData.setElementAt(c, idx);

                hvdatalist.validate();
                hvdatalist.repaint();
            }
        } else {
            int idx = contdatalist.getSelectedIndex();
            ControlLine c = (ControlLine) contData.get(idx);
            ControlLineDialog cDialog =
                    new ControlLineDialog(
                    chartmain, (ControlLine) c.clone());
            cDialog.setVisible(true);
            c = (ControlLine) cDialog.getDataLine();
            if (c != null) {
                contModel.setElementAt(c.getTitle(), idx);
                contData.setElementAt(c, idx);
                contdatalist.validate();
                contdatalist.repaint();
            }
        }
        enableButtons();
    }

    /**
     * Removes the same index from the model and the vector, and redraws the chart legend and panel
     * at once.
     */
    private void removeItem() {
        if (tabPanel.getSelectedIndex() == 0) {
            int i = hvdatalist.getSelectedIndex();
            if (i >= 0) {
                hvModel.remove(i);
                hvData.remove(i);
                chartmain.invalidateLegend();
                chartmain.chartPanel.repaint();
                hvdatalist.validate();
                hvdatalist.repaint();
            }
        } else {
            int i = contdatalist.getSelectedIndex();
            if (i >= 0) {
                contModel.remove(i);
                contData.remove(i);
                chartmain.invalidateLegend();
                chartmain.chartPanel.repaint();
                contdatalist.validate();
                contdatalist.repaint();
            }
        }
        enableButtons();
    }

    public void actionPerformed(ActionEvent e) {
        inProcess = true;

        Object target = e.getSource();
        String msg = null;

        if (target == butOK) {
            // A non-null message from setValues is shown as an error and keeps the dialog open.
            // Otherwise the chart is marked modified, its surface is rebuilt and the dialog
            // closes.
            msg = setValues(hvData, contData);
            if (msg != null) {
                new MessageDialog(chartmain,
                        LanguageEncoder.getText("Error")).
                        show(msg);
                inProcess = false;
                return;
            }
            chartmain.setModified();
            chart.newSurface(); // new surface always
            chartmain.invalidateLegend();
            chartmain.chartPanel.repaint();
            setVisible(false);
            dispose();
        } else if (target == butcancel) {
            // Hands the backup vectors back to dataLineSet, undoing inserts, replacements and
            // removals made in this dialog.
            setValues(hvSaveData, contSaveData);
            chartmain.invalidateLegend();
            chartmain.chartPanel.repaint();
            setVisible(false);
            dispose();
            inProcess = false;
        } else if (target == addButton) {
            insertItem();
        } else if (target == removeButton) {
            removeItem();
        } else if (target == editButton) {
            editItem();
        }
        inProcess = false;
    }

    /** Restores the saved lines when the window is closed.
     */
    public void windowClosing(WindowEvent e) {

        inProcess = true;
        // Like Cancel, the close box restores the backup vectors before the dialog is disposed.
        setValues(hvSaveData, contSaveData);
        chartmain.invalidateLegend();
        chartmain.chartPanel.repaint();
        setVisible(false);
        dispose();
        inProcess = false;
        super.windowClosing(e);
    }

    /**
     * Switching tabs re-evaluates Edit and Remove for the newly visible list.
     */
    public void stateChanged(ChangeEvent e) {
        enableButtons();
    }

    /**
     * Passes both vectors to dataLineSet and always returns null, which actionPerformed reads as
     * no error.
     */
    private String setValues(Vector<DataLine> hvData, Vector<DataLine> contData) {
        chart.dataLineSet.setHorzVertLineList(hvData);
        chart.dataLineSet.setControlLineList(contData);
        return null;
    }
}
