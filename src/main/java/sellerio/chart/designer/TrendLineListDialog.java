/*
 * Lists the chart's trend lines by title and lets the user insert, edit and remove them in the
 * Vector list, which changes in step with listModel so index i in each refers to the same line.
 * Insert and edit each open a TrendDialog and apply its result only when getTrendLine returns
 * non-null. OK passes the list to the chart through setValues, marks the chart modified and
 * redraws; Cancel and window closing only refresh the legend and repaint.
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
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import sellerio.chart.Chart;
import sellerio.chart.DataLineSet;
import sellerio.chart.TrendLine;
import sellerio.common.swing.BorderPanel;
import sellerio.common.swing.MessageDialog;
import sellerio.common.swing.QbDialog;
import sellerio.common.util.internal.LanguageEncoder;

public class TrendLineListDialog extends QbDialog implements ListSelectionListener {

    ChartMain chartmain;

    JList   datalist;
    /**
     * Holds titles only, at the same indices as list; every insert, edit and remove updates both.
     */
    DefaultListModel listModel;
    JButton editButton;
    JButton addButton;
    JButton removeButton;

    JButton butcancel;
    JButton butOK;
    Chart   chart;
    /**
     * A working copy of the chart's trend line list (getTrendLineList builds a new Vector);
     * inserts and removals reach the chart only when OK sets this list on it.
     */
    Vector<TrendLine>  list;

    /**
     * Fixed dialog size in pixels, used by setBounds to center the dialog on the screen.
     */
    final static short width = 225;
    final static short height = 275;

    /**
     * Set to true while an action or window-closing handler runs and back to false when it ends.
     */
    boolean inProcess = false;

    public TrendLineListDialog(ChartMain frame)
    {
        super(frame, LanguageEncoder.getText("Trendline Options"), true);

        JPanel          orderpanel;
        JScrollPane     scrollPane;
        JPanel          buttonPanel;
        JPanel          spanel;
        JPanel          bpanel;

        chartmain = frame;
        chart = chartmain.chart;
        setBackground(Color.lightGray);

        orderpanel = new BorderPanel(LanguageEncoder.getText("Trendline List"));

        listModel = new DefaultListModel<Object>();
        list = chart.dataLineSet.getTrendLineList();
        for (int j=0; j<list.size(); j++)
            listModel.addElement(list.get(j).getTitle());


        datalist = new JList<Object>(listModel);
        datalist.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        editButton = new JButton(LanguageEncoder.getText("Edit"));
        addButton = new JButton(LanguageEncoder.getText("Insert"));
        removeButton = new JButton(LanguageEncoder.getText("Remove"));
        editButton.setEnabled(list.size() > 0);
        removeButton.setEnabled(list.size() > 0);
        editButton.addActionListener(this);
        removeButton.addActionListener(this);
        addButton.addActionListener(this);

        orderpanel.setLayout(new BorderLayout());
        scrollPane = new JScrollPane(datalist);
        orderpanel.add("Center", scrollPane);

        spanel = new JPanel();
        spanel.setLayout(new GridLayout(3, 1));
        spanel.add(addButton);
        spanel.add(editButton);
        spanel.add(removeButton);
        bpanel = new JPanel();
        bpanel.setLayout(new BorderLayout());
        bpanel.add("North", spanel);
        bpanel.add("West", new JLabel("  "));
        orderpanel.add("East", bpanel);

        buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        butcancel = new JButton(LanguageEncoder.getText("Cancel"));
        butOK = new JButton(LanguageEncoder.getText("OK"));
        butcancel.addActionListener(this);
        butOK.addActionListener(this);
        buttonPanel.add(butOK);
        buttonPanel.add(butcancel);

        // add to  main panel.
        JPanel cop = (JPanel)getContentPane();
        cop.setLayout(new BorderLayout());
        cop.add("South", buttonPanel);
        cop.add("Center", orderpanel);
        Dimension screensize = getToolkit().getScreenSize();       

        datalist.addListSelectionListener(this);

        enableButtons();

        // Centers with integer division: on a 1920×1080 screen the dialog is placed at (847, 402).
        setBounds((screensize.width - width) / 2, (screensize.height - height) / 2, width, height);
    }

    void show(TrendLine tline)
    {
        int currentRecord = -1;
        // Looks up tline in the chart's current trend line list and selects that row when it is
        // found; a null or absent line clears the selection, and both happen before the dialog is
        // shown.
        if (tline!=null && (currentRecord = DataLineSet.findDataLine(chart.dataLineSet.getTrendLineList(), tline)) >= 0)
            datalist.setSelectedIndex(currentRecord);
        else
            datalist.clearSelection();

        setVisible(true);
    }

    public void valueChanged(ListSelectionEvent e)
    {
        enableButtons();
    }

    private void enableButtons()
    {
        // With an empty list both buttons are off; otherwise Edit and Remove need a selected row.
        if (list.size()==0) {
            editButton.setEnabled(false);
            removeButton.setEnabled(false);
            return;
        }

        editButton.setEnabled(datalist.getSelectedIndex()>=0);
        removeButton.setEnabled(datalist.getSelectedIndex()>=0);
    }

    private void insertItem()
    {
        // The new line goes to TrendDialog; if that dialog is cancelled, getTrendLine gives null
        // and nothing is added.
        TrendLine c = chart.dataLineSet.newTrendLine(0, 0, "New Line");
        TrendDialog cDialog = new TrendDialog(chartmain, c);

        cDialog.setVisible(true);
        c = cDialog.getTrendLine();

        if (c!=null) {
            listModel.addElement(c.getTitle());
            list.add(c);
            datalist.validate();
            datalist.repaint();
        }
        enableButtons();
    }

    private void editItem()
    {
        // Reached only through Edit, which enableButtons enables only when a row is selected, so
        // idx is a valid index.
        int idx = datalist.getSelectedIndex();
        TrendLine c = list.get(idx);
        // The dialog edits a clone, and only an accepted clone replaces the entry at idx in both
        // list and listModel.
        TrendDialog cDialog = new TrendDialog(chartmain, (c=(TrendLine)c.clone()));

        cDialog.setVisible(true);
        c = cDialog.getTrendLine();

        if (c != null) {
            listModel.setElementAt(c.getTitle(), idx);
            list.setElementAt(c, idx);
            datalist.validate();
            datalist.repaint();
        }
    }

    private void removeItem()
    {
        int i = datalist.getSelectedIndex();
        if (i >= 0) {
            // Removing at the same index from listModel and list keeps them aligned; the chart is
            // redrawn right away.
            listModel.remove(i);
            list.remove(i);
            chartmain.invalidateLegend();
            chartmain.chartPanel.repaint();

            datalist.validate();
            datalist.repaint();
        }
        enableButtons();
    }

    public void actionPerformed(ActionEvent e)
    {
        inProcess = true;
        Object target = e.getSource();
        String msg = null;

        // OK button
        if (target == butOK) {
            // A non-null message from setValues is shown in an error dialog and this dialog stays
            // open.
            msg = setValues(list);
            if (msg != null) {
                new MessageDialog(chartmain, LanguageEncoder.getText("Error")).show(msg);
                inProcess = false;
                return;
            }

            chartmain.setModified();
            chartmain.invalidateLegend();
            chartmain.chartPanel.repaint();
            setVisible(false);
            dispose(); 
        }
        // Cancel button
        else if (target == butcancel) {
            // Cancel only redraws: earlier inserts and removals were made on the working copy
            // and are dropped.
            chartmain.invalidateLegend();
            chartmain.chartPanel.repaint();
            setVisible(false);
            dispose();
            inProcess = false;
        } 
        else if (target == addButton) 
            insertItem();
        else if (target == removeButton)
            removeItem();
        else if (target == editButton)
            editItem();

        inProcess = false;
    }

    public void windowClosing(WindowEvent e)
    {
        // Closing the window does the same as Cancel: refresh the legend, repaint and dispose.
        inProcess = true;
        chartmain.invalidateLegend();
        chartmain.chartPanel.repaint();
        setVisible(false);
        dispose(); 
        inProcess = false;
    }

    private String setValues(Vector<TrendLine> v)
    {
        // Sets the chart's list to the edited Vector, the copy getTrendLineList returned when the
        // dialog opened.
        chart.dataLineSet.setTrendLineList(v);
        return null;
    }
}
