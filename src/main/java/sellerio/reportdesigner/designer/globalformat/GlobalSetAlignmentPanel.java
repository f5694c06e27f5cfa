/*
 * Provides the alignment tab of the global format dialog: horizontal and vertical radio groups
 * preset from the report's stored alignment for one element type, plus an Apply Property box.
 * Changing any radio button ticks that box, and apply() does nothing unless the box is ticked.
 * When it is ticked, apply() reads the two codes and passes them to one type-specific setter. That
 * setter finds the matching elements in the design panels or report sections, sets their alignment
 * through setValues, and then updates the report's stored setting or element array for that type.
 * verify() never objects, so leaving this tab is never vetoed.
 */
package sellerio.reportdesigner.designer.globalformat;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.lang.reflect.Array;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

import sellerio.common.util.internal.LanguageEncoder;
import sellerio.reportdesigner.ReportElements.ReportCell;
import sellerio.reportdesigner.ReportElements.ReportColumn;
import sellerio.reportdesigner.ReportElements.ReportElement;
import sellerio.reportdesigner.ReportElements.ReportSection;
import sellerio.reportdesigner.ReportElements.ReportTable;
import sellerio.reportdesigner.ReportElements.ReportTreeTable;
import sellerio.reportdesigner.designer.ReportElementPanel;
import sellerio.reportdesigner.designer.ReportMain;

public class GlobalSetAlignmentPanel extends JPanel implements IGlobalSet, ItemListener {

    private ReportMain reportMain;
    private JRadioButton left, center, right, top, middle, bottom;
    private boolean isModified = false;
    private JCheckBox apply = null;
    /**
     * Chooses both which stored setting presets the buttons and which setter apply() calls; any
     * type other than label, column header, title and formula takes the string column path.
     */
    private int elementType;

    public GlobalSetAlignmentPanel(ReportMain reportMain, int elementType) {
        this.reportMain = reportMain;
        this.elementType = elementType;
        init();
    }

    private void init() {
        /* Horizontal Properties */
        JPanel p11 = new JPanel();
        p11.setBorder(new TitledBorder(LanguageEncoder.getText("Horizontal Alignment")));
        p11.setLayout(new FlowLayout());

        left = new JRadioButton(LanguageEncoder.getText("Left"), false);
        center = new JRadioButton(LanguageEncoder.getText("Center"), false);
        right = new JRadioButton(LanguageEncoder.getText("Right"), false);

        /* Vertical  Properties */
        JPanel p12 = new JPanel();
        p12.setBorder(new TitledBorder(LanguageEncoder.getText("Vertical Alignment")));
        p12.setLayout(new FlowLayout());

        top = new JRadioButton(LanguageEncoder.getText("Top"), false);
        middle = new JRadioButton(LanguageEncoder.getText("Middle"), false);
        bottom = new JRadioButton(LanguageEncoder.getText("Bottom"), false);
        // t holds the horizontal code and tt the vertical code, both read from the report setting
        // that matches the element type.
        short t, tt;
        if (elementType == ReportElement.LABEL) {
            t = reportMain.report.labelSetting.getAlign();
            tt = reportMain.report.labelSetting.getVAlign();
        } else if (elementType == ReportElement.COLUMNHEADER) {
            t = reportMain.report.columnHeaderSetting.getAlign();
            tt = reportMain.report.columnHeaderSetting.getVAlign();
        } else if (elementType == ReportElement.TITLE) {
            t = reportMain.report.titleSetting.getAlign();
            tt = reportMain.report.titleSetting.getVAlign();
        } else if (elementType == ReportElement.FORMULA) {
            t = reportMain.report.stringFormulaSetting.getAlign();
            tt = reportMain.report.stringFormulaSetting.getVAlign();
        } else {
            t = reportMain.report.stringColumnSetting.getAlign();
            tt = reportMain.report.stringColumnSetting.getVAlign();
        }
        // Alignment codes: 1 = left/top, 0 = center/middle, 2 = right/bottom
        if (t == 1) {
            left.setSelected(true);
        } else if (t == 0) {
            center.setSelected(true);
        } else {
            right.setSelected(true);
        }
        if (tt == 1) {
            top.setSelected(true);
        } else if (tt == 0) {
            middle.setSelected(true);
        } else {
            bottom.setSelected(true);
        }

        // Each group keeps exactly one button selected, so the button preset above stays selected
        // until another button in its group is chosen.
        ButtonGroup group = new ButtonGroup();
        group.add(left);
        group.add(center);
        group.add(right);

        ButtonGroup group2 = new ButtonGroup();
        group2.add(top);
        group2.add(middle);
        group2.add(bottom);

        p11.add(left);
        p11.add(center);
        p11.add(right);
        p12.add(top);
        p12.add(middle);
        p12.add(bottom);

        JPanel p1 = new JPanel();
        p1.setLayout(new BorderLayout());
        p1.add("North", p11);
        p1.add("Center", p12);
        JPanel p2 = new JPanel();
        p2.setLayout(new FlowLayout(FlowLayout.LEFT));
        apply = new JCheckBox(LanguageEncoder.getText("Apply Property"));
        p2.add(apply);

        // Listeners are attached only after the preset selections, so building the panel does not
        // tick the Apply box.
        left.addItemListener(this);
        center.addItemListener(this);
        right.addItemListener(this);
        top.addItemListener(this);
        middle.addItemListener(this);
        bottom.addItemListener(this);

        setLayout(new BorderLayout());
        setBorder(new TitledBorder(LanguageEncoder.getText("Alignment...")));
        add("Center", p1);
        add("South", p2);
    }

    /**
     * Maps the horizontal radio state back to its code, for example center selected returns 0. The
     * final 0 is reached only if no button in the group is selected.
     */
    public short getSelection() {
        if (left.isSelected()) {
            return 1;
        } else if (center.isSelected()) {
            return 0;
        } else if (right.isSelected()) {
            return 2;
        }
        return 0;
    }

    /**
     * Same mapping for the vertical group: top gives 1, middle gives 0, bottom gives 2.
     */
    public short getSelection2() {
        if (top.isSelected()) {
            return 1;
        } else if (middle.isSelected()) {
            return 0;
        } else if (bottom.isSelected()) {
            return 2;
        }
        return 0;
    }

    boolean isModified() {
        return isModified;
    }

    private void setValues(ReportElement elt, short align, short valign) {
        elt.setAlign(align);
        elt.setVAlign(valign);
        // Set on every element touched, including the stored default setting, so the flag is true
        // after any apply() that gets past the checkbox.
        isModified = true;
    }

    /**
     * A ButtonGroup change fires events for both the deselected and the selected button, and
     * either event just ticks the box.
     */
    public void itemStateChanged(ItemEvent e) {
        apply.setSelected(true);
    }

    /**
     * Walks the design panels and sets every Label element found in section panels, then stores
     * the values in labelSetting as the new default.
     */
    public void setLabelAlignment(short align, short valign) {
        int size = reportMain.designPanel.rulerPanel.panelList.size();
        // Stops one short of panelList.size(), so the last panel is not visited; with an empty
        // list the loop does not run.
        for (int i = 0; i < size - 1; i++) {

            ReportElementPanel elt = (ReportElementPanel) reportMain.designPanel.rulerPanel.panelList.elementAt(i);

            ReportElement relt = elt.getElement();
            if (relt instanceof ReportSection) {
                ReportCell rc[] = ((ReportSection) relt).getData();
                Vector<ReportElement> temp = new Vector<ReportElement>();
                temp = ReportElement.findSpecificElements(rc, "Label");
                for (int j = 0; j < temp.size(); j++) {
                    ReportElement t = temp.elementAt(j);

                    setValues(t, align, valign);
                }
            }
        }
        setValues(reportMain.report.labelSetting, align, valign);
    }

    /**
     * Only the report header is searched, because titles are looked up there alone before
     * titleSetting is updated.
     */
    public void setTitleAlignment(short align, short valign) {
        ReportSection section = reportMain.report.getReportHeader();
        ReportCell rc[] = section.getData();

        Vector<ReportElement> temp = new Vector<ReportElement>();
        temp = ReportElement.findSpecificElements(rc, "Title");
        for (int j = 0; j < temp.size(); j++) {
            ReportElement t = temp.elementAt(j);
            setValues(t, align, valign);
        }
        setValues(reportMain.report.titleSetting, align, valign);
    }

    public void setColumnHeaderAlignment(short align, short valign) {
        // Only the first report table is used, so this requires the report to have at least one
        // table.
        ReportTable table = reportMain.report.getReportTables().elementAt(0);
        ReportSection section = table.getHeader();
        ReportCell rc[] = section.getData();
        Vector<ReportElement> temp = new Vector<ReportElement>();
        temp = ReportElement.findSpecificElements(rc, "ColumnHeader");
        for (int j = 0; j < temp.size(); j++) {
            ReportElement t = temp.elementAt(j);
            setValues(t, align, valign);
        }
        // Tree report types also carry headers in the sub table and the master section
        if (reportMain.report.getReportType() == 3
                || reportMain.report.getReportType() == 1) {
            // The cast requires the table to be a ReportTreeTable for these report types. With no
            // sub tables, section still refers to the main table header, and its headers are
            // simply set again with the same values.
            if (((ReportTreeTable) table).getSubTable().size() > 0) {
                section = ((ReportTreeTable) table).getSubTable(0).getHeader();
            }

            rc = section.getData();
            temp = new Vector<ReportElement>();
            temp = ReportElement.findSpecificElements(rc, "ColumnHeader");
            for (int j = 0; j < temp.size(); j++) {
                ReportElement t = temp.elementAt(j);
                setValues(t, align, valign);
            }

            // The master section may be null, in which case only the headers already handled are
            // changed.
            section = table.getMasterSection();
            if (section != null) {
                rc = section.getData();
                temp = new Vector<ReportElement>();
                temp = ReportElement.findSpecificElements(rc, "ColumnHeader");
                for (int j = 0; j < temp.size(); j++) {
                    ReportElement t = temp.elementAt(j);
                    setValues(t, align, valign);
                }

            }
        }
        setValues(reportMain.report.columnHeaderSetting, align, valign);
    }

    /**
     * Covers Formula elements both inside section panels and inside the master sections of table
     * panels, then every cell in report.formula.
     */
    public void setFormulaAlignment(short align, short valign) {
        int size = reportMain.designPanel.rulerPanel.panelList.size();
        for (int i = 0; i < size - 1; i++) {
            ReportElementPanel elt = (ReportElementPanel) reportMain.designPanel.rulerPanel.panelList.elementAt(i);
            ReportElement relt = elt.getElement();
            if (relt instanceof ReportSection) {

                ReportCell rc[] = ((ReportSection) relt).getData();
                Vector<ReportElement> temp = new Vector<ReportElement>();
                temp = ReportElement.findSpecificElements(rc, "Formula");
                for (int j = 0; j < temp.size(); j++) {
                    ReportElement t = temp.elementAt(j);

                    setValues(t, align, valign);
                }
            } else if (relt instanceof ReportTable) {
                // Table panels carry formulas only in their master section, which can be null.
                ReportSection rs = ((ReportTable) relt).getMasterSection();
                if (rs != null) {
                    ReportCell rc[] = rs.getData();
                    Vector<ReportElement> temp = new Vector<ReportElement>();
                    temp = ReportElement.findSpecificElements(rc, "Formula");
                    for (int j = 0; j < temp.size(); j++) {
                        ReportElement t = temp.elementAt(j);

                        setValues(t, align, valign);
                    }
                }
            }
        }
        ReportCell formula[] = reportMain.report.formula;
        for (int j = 0; j < Array.getLength(reportMain.report.formula); j++) {
            setValues(formula[j], align, valign);
        }
    }

    /**
     * Looks only at panels that are not report sections, taking columns from the original report
     * table of each one. It then updates every entry of report.column.
     */
    public void setColumnAlignment(short align, short valign) {
        int size = reportMain.designPanel.rulerPanel.panelList.size();
        for (int i = 0; i < size - 1; i++) {
            ReportElementPanel elt = (ReportElementPanel) reportMain.designPanel.rulerPanel.panelList.elementAt(i);
            if (!elt.isReportSection()) {
                ReportTable relt = elt.getOriginalReportTable();
                ReportColumn rc[] = relt.getColumn();
                Vector<ReportElement> temp = new Vector<ReportElement>();
                temp = ReportElement.findSpecificElements(rc, "Column");
                for (int j = 0; j < temp.size(); j++) {
                    ReportElement t = temp.elementAt(j);
                    setValues(t, align, valign);
                }

            }
        }
        ReportColumn column[] = reportMain.report.column;
        for (int j = 0; j < Array.getLength(reportMain.report.column); j++) {
            setValues(column[j], align, valign);
        }
    }

    public void verify() {
    }

    /**
     * Nothing is written unless the Apply Property box is ticked, either by the user or by a radio
     * change. The dispatch here mirrors the branches in init() that preset the buttons.
     */
    public void apply() {
        if (!apply.isSelected()) {
            return;
        }

        short align = getSelection();
        short valign = getSelection2();

        if (elementType == ReportElement.LABEL) {
            setLabelAlignment(align, valign);
        } else if (elementType == ReportElement.COLUMNHEADER) {
            setColumnHeaderAlignment(align, valign);
        } else if (elementType == ReportElement.TITLE) {
            setTitleAlignment(align, valign);
        } else if (elementType == ReportElement.FORMULA) {
            setFormulaAlignment(align, valign);
        } else {
            setColumnAlignment(align, valign);
        }

    }
}
