/*
 * Swing panel that edits the border thickness for one kind of report element and, when applied,
 * pushes the value onto the matching elements of the open report. The constructor reads the
 * current value from the report setting chosen by elementType, and init builds a text field plus
 * an "Apply Property" checkbox. Editing the field ticks the checkbox through the caret and
 * input-method listeners. Through IGlobalSet, verify checks that the text is an integer; apply,
 * only when the checkbox is ticked, clamps the value at zero and calls the setter matching
 * elementType, which walks the design panels or report sections and then updates the report-level
 * values.
 */
package sellerio.reportdesigner.designer.globalformat;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.InputMethodEvent;
import java.awt.event.InputMethodListener;
import java.lang.reflect.Array;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

import sellerio.common.util.internal.LanguageEncoder;
import sellerio.reportdesigner.ReportElements.ReportCell;
import sellerio.reportdesigner.ReportElements.ReportColumn;
import sellerio.reportdesigner.ReportElements.ReportElement;
import sellerio.reportdesigner.ReportElements.ReportImage;
import sellerio.reportdesigner.ReportElements.ReportSection;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.ReportElements.ReportTreeTable;
import sellerio.reportdesigner.designer.ReportElementPanel;
import sellerio.reportdesigner.designer.ReportMain;

public class GlobalSetBorderThicknessPanel extends JPanel implements IGlobalSet, InputMethodListener, CaretListener {

    private static final Logger LOGGER = Logger.getLogger(GlobalSetBorderThicknessPanel.class.getName());
    private ReportMain reportMain;
    /**
     * Value shown in the field: it starts from the report setting for elementType and is
     * overwritten in apply with the parsed, clamped input.
     */
    private int borderThickness;
    private JTextField borderThicknessField;
    /**
     * Gates apply(); it is ticked automatically whenever the field is edited after construction.
     */
    private JCheckBox apply = null;
    /**
     * True only while init runs, so the field listeners leave the checkbox alone while the panel
     * is being built.
     */
    private boolean initializing = false;
    /**
     * One of the ReportElement type constants; it selects both the setting read in the constructor
     * and the setter called in apply.
     */
    private int elementType;

    /**
     * Reads the starting thickness from the setting matching elementType. A type that matches none
     * of the eight checks leaves borderThickness at 0, and apply then calls no setter.
     */
    public GlobalSetBorderThicknessPanel(ReportMain reportMain, int elementType) {
        this.reportMain = reportMain;
        this.elementType = elementType;

        // element type codes: 6 label, 12 column header, 13 title, 5 formula,
        // 4 column, 3 image, 0 chart, 1 grid
        if (elementType == ReportElement.LABEL) {
            borderThickness = reportMain.report.labelSetting.getBorderThickness();
        }

        if (elementType == ReportElement.COLUMNHEADER) {
            borderThickness = reportMain.report.columnHeaderSetting.getBorderThickness();
        }
        if (elementType == ReportElement.TITLE) {
            borderThickness = reportMain.report.titleSetting.getBorderThickness();
        }
        if (elementType == ReportElement.FORMULA) {
            borderThickness = reportMain.report.stringFormulaSetting.getBorderThickness();
        }
        if (elementType == ReportElement.COLUMN) {
            borderThickness = reportMain.report.stringColumnSetting.getBorderThickness();
        }
        if (elementType == ReportElement.IMAGE) {
            borderThickness = reportMain.report.imageSetting.getBorderThickness();
        }
        if (elementType == ReportElement.CHART) {
            borderThickness = reportMain.report.chartSetting.getBorderThickness();
        }
        if (elementType == ReportElement.GRID) {
            borderThickness = reportMain.report.gridSetting.getBorderThickness();
        }

        // init must run after borderThickness is set, because it copies that value into the text
        // field.
        init();
    }

    private void init() {
        initializing = true;

        JPanel p1 = new JPanel();
        p1.setLayout(new FlowLayout(FlowLayout.LEFT));
        p1.add(new JLabel(LanguageEncoder.getText("Thickness")));
        p1.add(borderThicknessField = new JTextField(3));
        borderThicknessField.setText(borderThickness + "");


        JPanel p2 = new JPanel();
        p2.setLayout(new FlowLayout(FlowLayout.LEFT));
        apply = new JCheckBox(LanguageEncoder.getText("Apply Property"));
        p2.add(apply);

        // The listeners are attached after the initial text is set. From then on, any caret move
        // or input-method change in the field ticks the apply checkbox.
        borderThicknessField.addInputMethodListener(this);
        borderThicknessField.addCaretListener(this);

        setLayout(new BorderLayout());
        setBorder(new TitledBorder(LanguageEncoder.getText("Border")));
        // BorderLayout puts the thickness row in the centre and the checkbox row below it.
        add("Center", p1);
        add("South", p2);

        initializing = false;
    }

    /**
     * Only panels whose element is a ReportSection are visited, and every cell that
     * findSpecificElements returns for "Label" gets the new thickness. Table panels are ignored.
     * Afterwards the report's label setting is given the same value.
     */
    public void setLabelThickness(int thickness) {
        /*
         * Sections Only
         */
        int size = reportMain.designPanel.rulerPanel.panelList.size();
        // The loop stops at size - 1, so the last entry of panelList is never visited. With an
        // empty list or a one-entry list, no cells change. The same bound is used in every panel
        // walk below.
        for (int i = 0; i < size - 1; i++) {
            ReportElementPanel elt = (ReportElementPanel) reportMain.designPanel.rulerPanel.panelList.elementAt(i);
            ReportElement relt = elt.getElement();
            if (relt instanceof ReportSection) {
                ReportCell[] rc = ((ReportSection) relt).getData();
                Vector<ReportElement> temp = new Vector<ReportElement>();
                temp = ReportElement.findSpecificElements(rc, "Label");
                for (int j = 0; j < temp.size(); j++) {
                    ReportElement t = temp.elementAt(j);
                    t.setBorderThickness(thickness);
                }
            }

        }
        reportMain.report.labelSetting.setBorderThickness(thickness);
    }

    public void setColumnHeaderThickness(int thickness) {
        /*
         * Changes the column headers of the first table
         */
        ReportTable table = reportMain.report.getReportTables().elementAt(0);
        ReportSection section = null;
        section = table.getHeader();
        ReportCell[] rc = section.getData();
        Vector<ReportElement> temp = new Vector<ReportElement>();
        temp = ReportElement.findSpecificElements(rc, "ColumnHeader");
        for (int j = 0; j < temp.size(); j++) {
            ReportElement t = temp.elementAt(j);
            t.setBorderThickness(thickness);
        }

        // For report types 3 and 1 the first table is cast to ReportTreeTable, so for those types
        // it must be one or the cast throws ClassCastException.
        if (reportMain.report.getReportType() == 3
                || reportMain.report.getReportType() == 1) {
            // When there are no subtables, section still points at the header. The header's cells
            // are then set a second time to the same value.
            if (((ReportTreeTable) table).getSubTable().size() > 0) {
                section = ((ReportTreeTable) table).getSubTable(0).getHeader();
            }
            rc = section.getData();
            temp = new Vector<ReportElement>();
            temp = ReportElement.findSpecificElements(rc, "ColumnHeader");
            for (int j = 0; j < temp.size(); j++) {
                ReportElement t = temp.elementAt(j);
                t.setBorderThickness(thickness);
            }
            // A table may have no master section, so its cells are searched only when it is
            // non-null.
            section = table.getMasterSection();
            if (section != null) {
                rc = section.getData();
                temp = new Vector<ReportElement>();
                temp = ReportElement.findSpecificElements(rc, "ColumnHeader");
                for (int j = 0; j < temp.size(); j++) {
                    ReportElement t = temp.elementAt(j);
                    t.setBorderThickness(thickness);
                }

            }

        }


        // The report-level column-header setting is updated last, after all the existing header
        // cells.
        reportMain.report.columnHeaderSetting.setBorderThickness(thickness);
    }

    /**
     * Unlike labels, formulas are searched in section panels and also in the master section of
     * table panels.
     */
    public void setFormulaThickness(int thickness) {
        /*
         * Changes all formula elements in report
         */
        int size = reportMain.designPanel.rulerPanel.panelList.size();
        for (int i = 0; i < size - 1; i++) {
            ReportElementPanel elt = (ReportElementPanel) reportMain.designPanel.rulerPanel.panelList.elementAt(i);
            ReportElement relt = elt.getElement();
            if (relt instanceof ReportSection) {
                ReportCell[] rc = ((ReportSection) relt).getData();
                Vector<ReportElement> temp = new Vector<ReportElement>();
                temp = ReportElement.findSpecificElements(rc, "Formula");
                for (int j = 0; j < temp.size(); j++) {
                    ReportElement t = temp.elementAt(j);
                    t.setBorderThickness(thickness);
                }
                //now do it for the table
            } else if (relt instanceof ReportTable) {
                // A table panel without a master section contributes no cells.
                ReportSection rs = ((ReportTable) relt).getMasterSection();
                if (rs != null) {
                    ReportCell[] rc = rs.getData();
                    Vector<ReportElement> temp = new Vector<ReportElement>();
                    temp = ReportElement.findSpecificElements(rc, "Formula");
                    for (int j = 0; j < temp.size(); j++) {
                        ReportElement t = temp.elementAt(j);
                        t.setBorderThickness(thickness);
                    }
                }
            }
        }
        // The report-level formula array is updated directly; its entries are the formula
        // default settings, stringFormulaSetting among them.
        ReportCell[] formula = reportMain.report.formula;
        // Array.getLength returns the same count as formula.length, and a zero-length array
        // updates nothing. Every entry must be non-null, or the call in the loop throws
        // NullPointerException.
        int l = Array.getLength(reportMain.report.formula);

        for (int j = 0; j < l; j++) {
            formula[j].setBorderThickness(thickness);
        }





    }

    public void setTitleThickness(int thickness) {
        /*
         * Changes all Title elements
         */
        ReportSection section = null;
        // Titles are looked up only in the report header section, not in the design panels, so the
        // header must be non-null.
        section = reportMain.report.getReportHeader();
        ReportCell[] rc = section.getData();
        Vector<ReportElement> temp = new Vector<ReportElement>();
        temp = ReportElement.findSpecificElements(rc, "Title");
        for (int j = 0; j < temp.size(); j++) {
            ReportElement t = temp.elementAt(j);
            t.setBorderThickness(thickness);
        }
        reportMain.report.titleSetting.setBorderThickness(thickness);
    }

    /**
     * Columns belong to tables, so only panels that are not report sections are visited. The
     * columns are read from the panel's original table rather than from getElement.
     */
    public void setColumnThickness(int thickness) {
        /*
         * Changes all column elements
         */

        /*
         * Tables Only
         */
        int size = reportMain.designPanel.rulerPanel.panelList.size();
        for (int i = 0; i < size - 1; i++) {
            ReportElementPanel elt = (ReportElementPanel) reportMain.designPanel.rulerPanel.panelList.elementAt(i);
            if (!elt.isReportSection()) {
                ReportTable relt = elt.getOriginalReportTable();
                ReportColumn[] rc = relt.getColumn();
                Vector<ReportElement> temp = new Vector<ReportElement>();
                temp = ReportElement.findSpecificElements(rc, "Column");
                for (int j = 0; j < temp.size(); j++) {
                    ReportElement t = temp.elementAt(j);
                    t.setBorderThickness(thickness);
                }
            }

        }

        // Every entry of report.column, stringColumnSetting among them, is updated as well.
        ReportColumn[] column = reportMain.report.column;
        // Each entry of report.column then gets the same thickness; a null entry would throw
        // NullPointerException in the loop.
        int l = Array.getLength(reportMain.report.column);

        for (int j = 0; j < l; j++) {
            column[j].setBorderThickness(thickness);
        }



    }

    public void setImageThickness(int thickness) {
        /*
         * Changes all image elements
         */

        int size = reportMain.designPanel.rulerPanel.panelList.size();
        // temp is replaced on every pass, so each iteration changes only the images found in that
        // panel.
        Vector<ReportElement> temp = new Vector<ReportElement>();
        for (int i = 0; i < size - 1; i++) {
            ReportElementPanel elt = (ReportElementPanel) reportMain.designPanel.rulerPanel.panelList.elementAt(i);
            // Section panels are searched through their cells, while table panels are searched
            // through the table's image array.
            if (elt.isReportSection()) {
                ReportElement relt = elt.getElement();
                ReportCell[] rc = ((ReportSection) relt).getData();
                temp = ReportElement.findSpecificElements(rc, "Image");
            } else {
                ReportTable rt = elt.getOriginalReportTable();
                ReportImage[] ri = rt.getImage();
                temp = ReportElement.findSpecificElements(ri, "Image");
            }
            for (int j = 0; j < temp.size(); j++) {
                ReportElement t = temp.elementAt(j);
                t.setBorderThickness(thickness);
            }


        }
        // After all existing images, the report's image setting takes the value.
        reportMain.report.imageSetting.setBorderThickness(thickness);

    }

    /**
     * Follows the same walk as setImageThickness but filters by "Chart". For table panels the
     * search also runs over the table's image array.
     */
    public void setChartThickness(int thickness) {
        /*
         * Changes all chart elements
         */
        int size = reportMain.designPanel.rulerPanel.panelList.size();
        Vector<ReportElement> temp = new Vector<ReportElement>();
        for (int i = 0; i < size - 1; i++) {
            ReportElementPanel elt = (ReportElementPanel) reportMain.designPanel.rulerPanel.panelList.elementAt(i);
            if (elt.isReportSection()) {
                ReportElement relt = elt.getElement();
                ReportCell[] rc = ((ReportSection) relt).getData();
                temp = ReportElement.findSpecificElements(rc, "Chart");
            } else {
                ReportTable rt = elt.getOriginalReportTable();
                ReportImage[] ri = rt.getImage();
                temp = ReportElement.findSpecificElements(ri, "Chart");
            }
            for (int j = 0; j < temp.size(); j++) {
                ReportElement t = temp.elementAt(j);
                t.setBorderThickness(thickness);
            }

        }
        // After all existing charts, the report's chart setting takes the value.
        reportMain.report.chartSetting.setBorderThickness(thickness);

    }

    /**
     * Follows the same walk as setImageThickness but filters by "ReportGrid", searching the
     * table's image array for table panels.
     */
    public void setGridThickness(int thickness) {
        /*
         * Changes all Grid elements
         */

        int size = reportMain.designPanel.rulerPanel.panelList.size();
        Vector<ReportElement> temp = new Vector<ReportElement>();
        for (int i = 0; i < size - 1; i++) {
            ReportElementPanel elt = (ReportElementPanel) reportMain.designPanel.rulerPanel.panelList.elementAt(i);
            if (elt.isReportSection()) {
                ReportElement relt = elt.getElement();
                ReportCell[] rc = ((ReportSection) relt).getData();
                temp = ReportElement.findSpecificElements(rc, "ReportGrid");
            } else {
                ReportTable rt = elt.getOriginalReportTable();
                ReportImage[] ri = rt.getImage();
                temp = ReportElement.findSpecificElements(ri, "ReportGrid");
            }
            for (int j = 0; j < temp.size(); j++) {
                ReportElement t = temp.elementAt(j);
                t.setBorderThickness(thickness);
            }


        }



        // After all existing grids, the report's grid setting takes the value.
        reportMain.report.gridSetting.setBorderThickness(thickness);


    }

    /**
     * Any input-method text change ticks the checkbox, except while init is running.
     */
    @Override
    public void inputMethodTextChanged(InputMethodEvent e) {
        if (initializing) {
            return;
        }
        apply.setSelected(true);
    }

    /**
     * Caret movement, including the movement caused by typing, also ticks the checkbox. Clicking
     * into the field at a new position is enough to mark the property for applying.
     */
    @Override
    public void caretUpdate(CaretEvent e) {
        if (initializing) {
            return;
        }
        apply.setSelected(true);
    }

    @Override
    public void caretPositionChanged(InputMethodEvent e) {
        //do nothing
    }

    /**
     * Only checks that the text parses as an int: "12" and "-4" pass, while "1.5" or an empty
     * field fail. The lower bound is enforced later in apply. A failure is logged at FINEST and
     * rethrown as a plain Exception with a localized message.
     */
    @Override
    public void verify() throws Exception {
        try {
            Integer.parseInt(borderThicknessField.getText());
        } catch (NumberFormatException ex) {
            LOGGER.log(Level.FINEST, "Invalid number", ex);
            throw new Exception(LanguageEncoder.getText("Value must be an integer."));
        }
    }

    @Override
    public void apply() throws Exception {
        // With the checkbox unticked nothing changes, not even the stored borderThickness.
        if (!apply.isSelected()) {
            return;
        }
        // The text is parsed again here, so non-integer text reaching apply without a successful
        // verify makes parseInt throw NumberFormatException out of apply.
        borderThickness = Integer.parseInt(borderThicknessField.getText());
        // Negative input is clamped. For example, "-3" becomes 0 and the field is rewritten to
        // show "0", so the panel matches what was applied.
        if (borderThickness < 0) {
            borderThicknessField.setText("0");
            borderThickness = 0;
        }
        // The setter matching elementType runs. Each setter changes the existing elements first
        // and then the report-level value.
        if (elementType == ReportElement.LABEL) {
            setLabelThickness(borderThickness);
        }
        if (elementType == ReportElement.COLUMNHEADER) {
            setColumnHeaderThickness(borderThickness);
        }
        if (elementType == ReportElement.TITLE) {
            setTitleThickness(borderThickness);
        }
        if (elementType == ReportElement.FORMULA) {
            setFormulaThickness(borderThickness);
        }
        if (elementType == ReportElement.COLUMN) {
            setColumnThickness(borderThickness);
        }
        if (elementType == ReportElement.IMAGE) {
            setImageThickness(borderThickness);
        }
        if (elementType == ReportElement.CHART) {
            setChartThickness(borderThickness);
        }
        if (elementType == ReportElement.GRID) {
            setGridThickness(borderThickness);
        }

    }
}
