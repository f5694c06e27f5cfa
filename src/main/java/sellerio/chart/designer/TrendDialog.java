/*
 * Builds an editor dialog for one TrendLine. The constructor adds rows of controls, showing the
 * series, value, stack and secondary-value controls only for charts that need them, then loads the
 * given line through displayLine. The line type combo decides which of the order and period
 * spinners is enabled, and getCoeff reads the spinner that matches the selected index. OK makes
 * updateTrendLine write the controls back into that same TrendLine. Cancel or closing the window
 * set the reference to null, so a caller reading getTrendLine after setVisible returns gets null
 * when the edit is discarded.
 */
package sellerio.chart.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import sellerio.chart.CAnnotation;
import sellerio.chart.Chart;
import sellerio.chart.HiLowMap;
import sellerio.chart.TrendLine;
import sellerio.common.swing.BorderPanel;
import sellerio.common.swing.QbDialog;
import sellerio.common.swing.SpinBox;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.util.IAnnotation;

public class TrendDialog extends QbDialog 
{
    Chart chart;
    ChartMain chartmain;

    JComboBox   ch_series;
    JComboBox   ch_value;
    JComboBox   ch_linetype;

    SpinBox     spin_thickness;
    SpinBox     spin_order;
    SpinBox     spin_period;

    JCheckBox   checktitle;
    JCheckBox   checkanno;
    JCheckBox   checksubValue;
    JRadioButton check_pos;
    JRadioButton check_neg;

    JTextField txt_title;

    JButton okButton, cancelButton;

    Color linecolor = Color.black;
    /**
     * The line being edited: displayLine reads it, updateTrendLine changes it in place, and cancel
     * or window closing set it to null to mark a discarded edit.
     */
    TrendLine curDataLine = null;

    /**
     * Line type codes in the order the combo lists them, so combo index i stands for type
     * linetypeMap[i]; index 7, for example, means type 9. The last entry, 17, is left out of the
     * combo when supportNormalCurve returns false.
     */
    int[]   linetypeMap = {0, 1, 2, 3, 4, 5, 6, 9, 17};

    String labelSave;
    String lineValueSave;
    int lineTypeSave;
    int hiLowSave;
    int thickSave;
    int seriesSave;
    int hilowValueSave;
    int coeffSave;
    boolean positiveSave;
    boolean subValueSave;

    /**
     * True while the constructor runs, so item and action events fired as the combos are filled
     * and selected are ignored; the constructor calls setOrderAverageChoice itself instead.
     */
    boolean initializing = false;

    public TrendDialog(ChartMain chartmain, TrendLine cLine)
    {
        super(chartmain, LanguageEncoder.getText("Define Trendlines..."), true);
        initializing = true;

        JPanel  hpanel;

        setBackground(Color.lightGray);
        this.chart = chartmain.chart;
        this.chartmain = chartmain;

        curDataLine = cLine;

        hpanel = new BorderPanel(LanguageEncoder.getText("TrendLine"));
        hpanel.setLayout(new BoxLayout(hpanel, BoxLayout.Y_AXIS));

        // Each addComponent call appends one row to the vertical box, so rows appear top to bottom
        // in call order.
        addComponent(hpanel, (txt_title = new JTextField("New Line", 20)), LanguageEncoder.getText("Label"));

        addComponent(hpanel, spin_order = new SpinBox(0,100), LanguageEncoder.getText("Polynomial curve order :"));
        addComponent(hpanel, spin_period = new SpinBox(1,9999), LanguageEncoder.getText("Moving average period :"));
        spin_period.setValue(2);

        // The series combo is built only with more than one data dimension, or more than two for a
        // stacked chart; saveStates repeats this test and other methods check ch_series for null.
        // Its items are the field names of the first mapped data column.
        if (chart.dataDim>1 && !chart.isStackType() || chart.dataDim>2 && chart.isStackType()) {
            addComponent(hpanel, (ch_series = new JComboBox()), LanguageEncoder.getText("Series :"));
            Object[] name = chart.colData[chart.mDataMap[0]].getFieldName();
            for (Object element: name)
                ch_series.addItem(element.toString());
        }

        // Lists the hi, low, close and open column names in that order, skipping any out-of-range
        // index, so the combo can hold fewer than four items.
        if (chart.isHiLow()) {
            addComponent(hpanel, (ch_value = new JComboBox()), LanguageEncoder.getText("Value :"));
            addHiLowValue(ch_value, chart.hilowCol.hi);
            addHiLowValue(ch_value, chart.hilowCol.low);
            addHiLowValue(ch_value, chart.hilowCol.close);
            addHiLowValue(ch_value, chart.hilowCol.open);
        }

        if (chart.isStackType()) {
            addComponent(hpanel, (check_pos = new JRadioButton(LanguageEncoder.getText("Positive"), true)), 
                        (check_neg = new JRadioButton(LanguageEncoder.getText("Negative"),false)), LanguageEncoder.getText("Stack line :"));
            ButtonGroup bg = new ButtonGroup();
            bg.add(check_pos);
            bg.add(check_neg);
        }

        addComponent(hpanel, spin_thickness = new SpinBox(1,100), LanguageEncoder.getText("Line thickness :"));

        addComponent(hpanel, (ch_linetype = new JComboBox()), LanguageEncoder.getText("Line type :"));
        // The listener is attached before items are added; events from addItem arrive while
        // initializing is true and are dropped.
        ch_linetype.addItemListener(this);

        // With nine map entries, eight line types are offered unless the chart supports the extra
        // last entry.
        int nLineType = linetypeMap.length;
        if (!supportNormalCurve()) 
            --nLineType;

        for (int i=0; i<nLineType; i++)
            ch_linetype.addItem(getDefaultName(linetypeMap[i]));
          

        checktitle = new JCheckBox(LanguageEncoder.getText("Show label in legend"));
        addComponent(hpanel, checktitle, null);

        checkanno = new JCheckBox(LanguageEncoder.getText("Show attached text"));
        checkanno.setHorizontalAlignment(JCheckBox.LEFT);
        addComponent(hpanel, checkanno, null);

        // Built only when chart.mData2 is non-null; every later use is guarded by the same
        // showSubValue test.
        if (showSubValue()) {
            checksubValue = new JCheckBox(LanguageEncoder.getText("Use secondary axis value"));
            checksubValue.setHorizontalAlignment(JCheckBox.LEFT);
            addComponent(hpanel, checksubValue, null);
        }

        JPanel p2 = new JPanel();
        p2.setLayout(new FlowLayout(FlowLayout.RIGHT));
        p2.add(okButton = new JButton(LanguageEncoder.getText("OK")));
        p2.add(cancelButton = new JButton(LanguageEncoder.getText("Cancel")));
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        hpanel.add(p2);

        JPanel cop = (JPanel)getContentPane();
        cop.setLayout(new BorderLayout());
        cop.add("Center", hpanel);

        // displayLine calls setOrderAverageChoice and saveStates again after loading, so these
        // calls only settle the controls first.
        setOrderAverageChoice();
        saveStates();
        displayLine(curDataLine);

        initializing = false;
        txt_title.setSelectionStart(0);
        txt_title.setSelectionEnd(txt_title.getText().length());
        pack();
        setSize(getPreferredSize());
    }

    //  check if a data is suitable to process normal curve trend line.
    private boolean supportNormalCurve()
    {
        // True only for a one-dimensional histogram with a negative subvalueCol whose category
        // type is none of the listed codes; every other chart gets false.
        if (chart.dataDim == 1 && chart.subvalueCol < 0) {
            int categoryType = chart.getCategoryType();
            if (chart.isHistogram() && categoryType != 12 && categoryType != -1 &&
                    categoryType != 91 && categoryType != 92 && categoryType != 93 &&
                    categoryType != 16 && categoryType != -7 && categoryType != 1)
                return true;
            else
                return false;
        } else
            return false;
    }

    private void saveStates()
    {
        labelSave = txt_title.getText();
        lineTypeSave = ch_linetype.getSelectedIndex();  // do not save as the order as "linetypeMap" shows.

        thickSave = spin_thickness.getValue();
        // Depends on the line type selected right now, since getCoeff picks the spinner by that
        // index.
        coeffSave = getCoeff();
        if (chart.dataDim>1 && !chart.isStackType() || chart.dataDim>2 && chart.isStackType())
            seriesSave = ch_series.getSelectedIndex();

        if (chart.isHiLow())
            hilowValueSave = ch_value.getSelectedIndex();

        if (chart.isStackType())
            positiveSave = check_pos.isSelected();

        if (showSubValue())
            subValueSave = checksubValue.isSelected();
    }

    private boolean showSubValue()
    {
        return chart.mData2 != null;
    }

    private void invalidateLegend()
    {
        chartmain.invalidateLegend();
    }

    private void setOrderAverageChoice()
    {
        // Both spinners start disabled; index 0 then enables the order spinner, indices 4 to 6 the
        // period spinner, and any other index, including -1, leaves both disabled.
        spin_order.setEnabled(false);
        spin_period.setEnabled(false);

        int tp = ch_linetype.getSelectedIndex();
        if (ch_series != null)
            ch_series.setEnabled(true);

        if (ch_value != null)
            ch_value.setEnabled(true);

        if (tp==0)
            spin_order.setEnabled(true);
        else if (tp>3 && tp<=6)
            spin_period.setEnabled(true);
    }

    private void displayLine(TrendLine tline)
    {
        // A null line resets the controls to the first line type, the "New Line" label, thickness
        // 1, black and secondary value off; the legend and annotation check boxes keep their
        // state.
        if (tline == null) {
            ch_linetype.setSelectedIndex(0);
            txt_title.setText(LanguageEncoder.getText("New Line"));
            spin_order.setValue(0);
            spin_period.setValue(0);
            spin_thickness.setValue(1);
            linecolor = Color.black;

            if (showSubValue()) 
                checksubValue.setSelected(false);
        } else {
            txt_title.setText(tline.getTitle());
            // getChoiceIndex turns the stored type code back into a combo index, so type 9 selects
            // index 7.
            ch_linetype.setSelectedIndex(getChoiceIndex(tline.getLineType()));
            setOrderAverageChoice();

            if (ch_series != null)
                ch_series.setSelectedItem(tline.getSeries());
            if (ch_value != null) {
                // The stored value column is a code from 0 to 3; findColumnName turns it into a
                // column name, and a null result selects the first item instead.
                String s = findColumnName(tline.getValueColumn());
                if (s != null)
                    ch_value.setSelectedItem(s);
                else
                    ch_value.setSelectedIndex(0);
            }

            // The coefficient goes to the spinner getCoeff will read back: indices 0 to 3 use the
            // order spinner, later ones the period spinner. A line at index 4 with coefficient 5
            // shows 5 in the period spinner.
            if (ch_linetype.getSelectedIndex()<4)
                spin_order.setValue(tline.getCoeff());
            else
                spin_period.setValue(tline.getCoeff());

            linecolor = tline.getColor();
            spin_thickness.setValue(tline.getThickness());

            if (check_pos != null) {
                check_pos.setSelected(tline.getStackChartLine());
                check_neg.setSelected(!tline.getStackChartLine());
            }

            checktitle.setSelected(tline.isTitleVisibleInLegend());
            Vector<IAnnotation> annoVector = tline.getAnnotations();
            // The check box mirrors only the first annotation's visibility; a line with no
            // annotations leaves it unchecked.
            if (annoVector==null || annoVector.size()==0)
                checkanno.setSelected(false);
            else
                checkanno.setSelected(annoVector.elementAt(0).isVisible());

            if (showSubValue())
                checksubValue.setSelected(tline.isSecondaryValueUsed());

            txt_title.requestFocus();
        }

        // Runs on both branches so spinner enablement and the saved snapshot match what was just
        // loaded.
        setOrderAverageChoice();
        saveStates();
    }

    private int getCoeff()
    {
        return (ch_linetype.getSelectedIndex()<4) ? spin_order.getValue() : spin_period.getValue();
    }

    TrendLine getTrendLine()
    {
        return curDataLine;
    }

    private TrendLine updateTrendLine()
    {
        // Index 8, for example, gives type 17 through linetypeMap.
        int     linetype = linetypeMap[ch_linetype.getSelectedIndex()];
        String  label = txt_title.getText(); 
        TrendLine   tline = null;

        // tline is the same object as curDataLine, so each setter below changes the caller's line
        // directly and that object is returned.
        tline = curDataLine;

        tline.setTitle(label);
        tline.setLineType(linetype);
        tline.setCoeff(getCoeff());
        if (ch_value != null)
            tline.setValueColumn(findColumn(ch_value.getSelectedItem().toString()));
        if (ch_series != null) 
            tline.setSeries(ch_series.getSelectedItem().toString());

        tline.setThickness(spin_thickness.getValue());
        if (check_pos != null)
            tline.setStackChartLine(check_pos.isSelected());

        tline.setTitleVisibleInLegend(checktitle.isSelected());
        // The single check box sets the visibility of every attached annotation, each cast to
        // CAnnotation.
        boolean showAnnotation = checkanno.isSelected();
        Vector<IAnnotation> annoVector = tline.getAnnotations();
        if (annoVector != null) {
            int nAnno = annoVector.size();
            for (int i=0; i<nAnno; i++) {
                ((CAnnotation)annoVector.elementAt(i)).setVisible(showAnnotation);
            }
        }
        tline.setColor(linecolor);

        if (showSubValue())
            tline.useSecondaryValue(checksubValue.isSelected());

        return tline;
    }

    private int findColumn(String s)
    {
        HiLowMap col = chart.hilowCol;
        // Checks close, low and open in that order and returns 2, 1 or 3; any other name, the hi
        // column included, gives 0. Close and open are tested only when their index is not
        // negative.
        if (col.close>=0 && chart.colData[col.close].getName().equals(s))
            return 2;
        else if (chart.colData[col.low].getName().equals(s))
            return 1;
        else if (col.open>=0 && chart.colData[col.open].getName().equals(s))
            return 3;
        else
            return 0;
    }

    public void actionPerformed(ActionEvent e)
    {
        if (initializing)
            return;

        Object target = e.getSource();

        // curDataLine keeps the edited line here, so getTrendLine returns it once the dialog
        // closes.
        if (target == okButton) {
            updateTrendLine();
            invalidateLegend();
            chartmain.setModified();
            chartmain.qbrepaint();
            setVisible(false);
            dispose();
        } 
        else if (target == cancelButton) {
            // Only the reference is cleared; the line object itself stays as it was.
            curDataLine = null;
            setVisible(false);
            dispose();
        }
    }

    public void windowClosing(WindowEvent e)
    {
        curDataLine = null;
        super.windowClosing(e);
    }

    public void itemStateChanged(ItemEvent e)
    {
        if (initializing)
            return;

        Object source = e.getSource();
        if (source == ch_linetype) 
            setOrderAverageChoice();
    }

    /**
        add a hilow value to choice.
     */
    private void addHiLowValue(JComboBox choice, int v)
    {
        // Indices below zero or past the end of colData add no item.
        if (v>=0 && v<chart.colData.length)
            choice.addItem(chart.colData[v].getName());
    }

    private void addComponent(JPanel p, Component c, String label)
    {
        addComponent(p, c, null, label);
    }

    private void addComponent(JPanel p, Component c, Component c2, String label)
    {
        // Each row is its own left-aligned FlowLayout panel holding the optional label, the
        // component and an optional second component, in that order.
        JPanel p1 = new JPanel();
        p1.setLayout(new FlowLayout(FlowLayout.LEFT));
        if (label != null)
            p1.add(new JLabel(label));
        p1.add(c);
        if (c2 != null)
            p1.add(c2);
        p.add(p1);
    }

    private String findColumnName(int v)
    {
        int no;
        // The reverse of findColumn: 1 gives the low column, 2 close, 3 open and any other value
        // hi; an index at or past the end of colData gives null.
        switch (v) {
        case 1:
            no = chart.hilowCol.low;
            break;
        case 2:
            no = chart.hilowCol.close;
            break;
        case 3:
            no = chart.hilowCol.open;
            break;
        default:
            no = chart.hilowCol.hi;
            break;
        }
        if (no >= chart.colData.length)
            return null;
        else
            return chart.colData[no].getName();
    }

    private int getChoiceIndex(int linetype)
    {
        int nLineType = linetypeMap.length;
        if (!supportNormalCurve()) 
            --nLineType;

        // Only the offered entries are searched, so when supportNormalCurve is false type 17 is
        // not found and -1 is returned.
        for (int i=0; i<nLineType; i++) {
            if (linetype == linetypeMap[i])
                return i;
        }

        return -1;
    }

    private String getDefaultName(int lineType)
    {
        // TrendLine.lineTypeMap and defaultNames are read as parallel arrays; the name at the
        // matching position is returned, or an empty string when no code matches.
        for (int i=0; i<TrendLine.lineTypeMap.length; i++) {
            if (TrendLine.lineTypeMap[i] == lineType)
                return TrendLine.defaultNames[i];
        }

        return "";
    }
}
