/*
 * Lets the user pick a font name, style, size and underline flag for one kind of report element:
 * label, column header, title, formula or column, chosen by the type passed to the constructor.
 * init fills the controls from the report's stored setting for that type. After that, any change
 * to a control ticks the Apply box and repaints the live preview. apply() checks the size, builds
 * currentFont and currentUnderline, and passes them to the set*Font method for the type. That
 * method writes them into every matching element of the design and into report-level settings.
 * getFont and isUnderline return the values from the last apply that reached that point.
 */
package sellerio.reportdesigner.designer.globalformat;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.lang.reflect.Array;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import sellerio.common.util.internal.FontTable;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.reportdesigner.ReportElements.ReportCell;
import sellerio.reportdesigner.ReportElements.ReportColumn;
import sellerio.reportdesigner.ReportElements.ReportElement;
import sellerio.reportdesigner.ReportElements.ReportSection;
import sellerio.reportdesigner.designer.ReportMain;

public class GlobalSetFontPanel extends JPanel implements IGlobalSet, ItemListener {
    private static final Logger LOGGER = Logger.getLogger(GlobalSetFontPanel.class.getName());
    private ReportMain reportMain;
    /**
     * Assigned only in apply() after the size check passes; null and false until then.
     */
    private Font currentFont;
    private boolean currentUnderline;
    private String[] fontList;
    private JCheckBox underlineBox;
    private JComboBox nameList;
    private JComboBox styleList;
    private JTextField sizeField;
    private JCheckBox apply = null;
    /**
     * True while init builds and seeds the controls, so the item and key listeners ignore events
     * raised during that time instead of ticking Apply.
     */
    private boolean initializing = false;
    /**
     * The preview panel skips painting whenever drawPreviewPanel is false; apply() toggles the
     * flag.
     */
    private FontPreviewPanel previewPanel;
    /**
     * Sample string for the preview; paintComponent replaces null or empty with "abc ABC".
     */
    private String text;
    private boolean drawPreviewPanel = true;
    /**
     * Compared against ReportElement.LABEL, COLUMNHEADER, TITLE, FORMULA and COLUMN to choose both
     * the stored setting read by init and the updater called by apply. An unmatched value leaves
     * the controls unseeded, and apply then only builds currentFont.
     */
    private int elementType;

    public void setDrawPreviewPanel(boolean f) {
        drawPreviewPanel = f;
    }

    public GlobalSetFontPanel(ReportMain rpm, int eType) {
        super();
        reportMain = rpm;
        elementType = eType;
        init();
    }

    private void init() {
        initializing = true;
        boolean initUnderline = false;
        Font initFont = null;
        // initFont stays null when no check matches, and setDefaultFont then returns without
        // touching the controls.
        if (elementType == ReportElement.LABEL) {
            initFont = reportMain.report.labelSetting.getFont();
            initUnderline = reportMain.report.labelSetting.isUnderline();
        }
        if (elementType == ReportElement.COLUMNHEADER) {
            initFont = reportMain.report.columnHeaderSetting.getFont();
            initUnderline = reportMain.report.columnHeaderSetting.isUnderline();
        }
        if (elementType == ReportElement.TITLE) {
            initFont = reportMain.report.titleSetting.getFont();
            initUnderline = reportMain.report.titleSetting.isUnderline();
        }
        if (elementType == ReportElement.FORMULA) {
            initFont = reportMain.report.stringFormulaSetting.getFont();
            initUnderline = reportMain.report.stringFormulaSetting.isUnderline();
        }
        if (elementType == ReportElement.COLUMN) {
            initFont = reportMain.report.stringColumnSetting.getFont();
            initUnderline = reportMain.report.stringColumnSetting.isUnderline();
        }
        nameList = new JComboBox();
        // The name combo is filled in fontList order, so a fontList index is also a combo index;
        // getName relies on this.
        fontList = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
        for (String element : fontList) {
            nameList.addItem(element);
        }

        styleList = new JComboBox();
        styleList.addItem(LanguageEncoder.getText("Plain"));
        styleList.addItem(LanguageEncoder.getText("Bold"));
        styleList.addItem(LanguageEncoder.getText("Italic"));
        // Item order matters because the selected index is used directly as the AWT style: Plain
        // 0, Bold 1, Italic 2 and Bold Italic 3 match Font.PLAIN, BOLD, ITALIC and BOLD|ITALIC.
        styleList.addItem(LanguageEncoder.getText("Bold Italic"));

        sizeField = new JTextField();

        JPanel fieldPanel = new JPanel();
        // Three rows of label, control, extra: name with a blank filler, style with the underline
        // box, size with its range hint.
        fieldPanel.setLayout(new GridLayout(3, 3, 5, 5));
        fieldPanel.add(new JLabel(LanguageEncoder.getText("Name")));
        fieldPanel.add(nameList);
        fieldPanel.add(new JLabel(""));
        fieldPanel.add(new JLabel(LanguageEncoder.getText("Style")));
        fieldPanel.add(styleList);
        underlineBox = new JCheckBox("Underline Text");
        fieldPanel.add(underlineBox);
        fieldPanel.add(new JLabel(LanguageEncoder.getText("Size")));
        fieldPanel.add(sizeField);
        fieldPanel.add(new JLabel("(between 3 and 99)"));

        previewPanel = new FontPreviewPanel();
        previewPanel.setBorder(new TitledBorder(LanguageEncoder.getText("Preview")));

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        apply = new JCheckBox(LanguageEncoder.getText("Apply Property"));
        buttonPanel.add(apply);

        // The stored values are loaded before any listener is attached, and initializing is still
        // true, so seeding never marks the panel as changed.
        setDefaultFont(initFont, initUnderline);
        underlineBox.addItemListener(this);
        nameList.addItemListener(this);
        styleList.addItemListener(this);
        // Each typed key ticks Apply and repaints the preview, which parses the size field again.
        sizeField.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent e) {
                if (initializing) {
                    return;
                }
                apply.setSelected(true);
                previewPanel.repaint();
            }
        });
        setLayout(new BorderLayout());
        setBorder(new TitledBorder(LanguageEncoder.getText("Set Font ...")));
        add("North", fieldPanel);
        add("Center", previewPanel);
        add("South", buttonPanel);

        initializing = false;
    }

    /**
     * Shared by the name, style and underline controls: any item change outside init ticks Apply
     * so apply() will act, and redraws the preview.
     */
    public void itemStateChanged(ItemEvent e) {
        if (initializing) {
            return;
        }
        apply.setSelected(true);
        previewPanel.repaint();
    }

    /**
     * The style index comes straight from font.getStyle(), 0 to 3, which lines up with the order
     * of the style combo.
     */
    private void setDefaultFont(Font font, boolean isUnderline) {
        if (font == null) {
            return;
        }
        // getName falls back to index 0, the first family in the list, when the font's name is not
        // among the available families.
        nameList.setSelectedIndex(getName(font.getName()));
        styleList.setSelectedIndex(font.getStyle());
        sizeField.setText(font.getSize() + "");
        underlineBox.setSelected(isUnderline);

    }

    /**
     * Paints a sample from the current control values rather than from currentFont, so it shows
     * edits that have not been applied yet.
     */
    class FontPreviewPanel extends JPanel {
        public void paintComponent(Graphics g) {
            if (g == null) {
                return;
            }
            if (drawPreviewPanel == false) {
                return;
            }
            super.paintComponent(g);

            if (text == null || text.equals("")) {
                text = "abc ABC";
            }

            try {
                // Out-of-range sizes are clamped here rather than rejected, so 120 previews at 99
                // and 1 at 3. Non-numeric text throws NumberFormatException, which the catch logs,
                // leaving only the panel background painted.
                int size = Integer.parseInt(sizeField.getText());
                if (size < 3) {
                    size = 3;
                }
                if (size > 99) {
                    size = 99;
                }
                Font font = FontTable.newFont((String) nameList.getSelectedItem(), styleList.getSelectedIndex(), size);
                boolean underline = underlineBox.isSelected();

                if (font != null) {
                    // A white box from (20,20), 370 by 50 pixels, holds the sample, whose baseline
                    // is at y 50 inside it.
                    g.setColor(new Color(255, 255, 255));
                    g.fillRect(20, 20, 370, 50);

                    g.setColor(new Color(0, 0, 0));
                    g.setFont(font);
                    g.drawString(text, 50, 50);
                }
                if (underline == true) {
                    FontMetrics fm = g.getFontMetrics(font);
                    int strWidth = fm.stringWidth(text);
                    // The underline sits one descent below the baseline and spans the string's
                    // pixel width; for example, a descent of 4 puts it at y 54.
                    int underLineY = 50 + fm.getDescent();
                    g.drawLine(50, underLineY, 50 + strWidth, underLineY);
                }

            } catch (Exception ex) {
                LOGGER.log(Level.FINE, "Failed to apply font settings", ex);
            }
        }
    }


    public Font getFont() {
        return currentFont;
    }

    public boolean isUnderline() {
        return currentUnderline;
    }

    /**
     * Linear search using exact, case-sensitive equals; an unknown name gives 0.
     */
    private int getName(String fontName) {
        for (int i = 0; i < fontList.length; i++) {
            if (fontList[i].equals(fontName)) {
                return i;
            }
        }
        return 0;
    }


    /**
     * Walks every entry of the design panel list except the last, sets every Label element found
     * in section panels, then stores the pair in labelSetting, which init reads the next time.
     */
    public void setLabelFont(Font font, boolean isUnderline) {
        int size = reportMain.designPanel.rulerPanel.panelList.size();
        for (int i = 0; i < (size - 1); i++) {
            sellerio.reportdesigner.designer.ReportElementPanel elementPanel = (sellerio.reportdesigner.designer.ReportElementPanel) reportMain.designPanel.rulerPanel.panelList.elementAt(i);
            sellerio.reportdesigner.ReportElements.ReportElement element = elementPanel.getElement();
            if (element instanceof ReportSection) {
                sellerio.reportdesigner.ReportElements.ReportCell[] cells = ((ReportSection) element).getData();
                Vector temp = new Vector();
                temp = ReportElement.findSpecificElements(cells, "Label");
                for (int j = 0; j < temp.size(); j++) {
                    sellerio.reportdesigner.ReportElements.ReportElement item = (sellerio.reportdesigner.ReportElements.ReportElement) temp.elementAt(j);
                    item.setFont(font);
                    item.setUnderline(isUnderline);
                }
            }
        }
        reportMain.report.labelSetting.setFont(font);
        reportMain.report.labelSetting.setUnderline(isUnderline);
    }

    /**
     * Only the report header section is searched for Title elements before titleSetting is
     * updated.
     */
    public void setTitleFont(Font font, boolean isUnderline) {
        sellerio.reportdesigner.ReportElements.ReportSection section = reportMain.report.getReportHeader();
        sellerio.reportdesigner.ReportElements.ReportCell[] cells = section.getData();
        Vector temp = new Vector();
        temp = ReportElement.findSpecificElements(cells, "Title");
        for (int j = 0; j < temp.size(); j++) {
            sellerio.reportdesigner.ReportElements.ReportElement item = (sellerio.reportdesigner.ReportElements.ReportElement) temp.elementAt(j);
            item.setFont(font);
            item.setUnderline(isUnderline);
        }
        reportMain.report.titleSetting.setFont(font);
        reportMain.report.titleSetting.setUnderline(isUnderline);
    }

    /**
     * Only the first entry of getReportTables is updated, starting with its header section.
     */
    public void setColumnHeaderFont(Font font, boolean isUnderline) {
        sellerio.reportdesigner.ReportElements.ReportTable table = reportMain.report.getReportTables().elementAt(0);
        sellerio.reportdesigner.ReportElements.ReportSection section = table.getHeader();
        sellerio.reportdesigner.ReportElements.ReportCell[] cells = section.getData();
        Vector temp = new Vector();
        temp = ReportElement.findSpecificElements(cells, "ColumnHeader");
        for (int j = 0; j < temp.size(); j++) {
            sellerio.reportdesigner.ReportElements.ReportElement item = (sellerio.reportdesigner.ReportElements.ReportElement) temp.elementAt(j);
            item.setFont(font);
            item.setUnderline(isUnderline);
        }
        // Report types 3 and 1 are expected to hold a ReportTreeTable. The first sub-table's
        // header is updated when one exists; otherwise section still refers to the main header,
        // which receives the same values again.
        if (reportMain.report.getReportType() == 3
                || reportMain.report.getReportType() == 1) {
            if (((sellerio.reportdesigner.ReportElements.ReportTreeTable) table).getSubTable().size() > 0) {
                section = ((sellerio.reportdesigner.ReportElements.ReportTreeTable) table).getSubTable(0).getHeader();
            }
            cells = section.getData();
            temp = new Vector();
            temp = ReportElement.findSpecificElements(cells, "ColumnHeader");
            for (int j = 0; j < temp.size(); j++) {
                sellerio.reportdesigner.ReportElements.ReportElement item = (sellerio.reportdesigner.ReportElements.ReportElement) temp.elementAt(j);
                item.setFont(font);
                item.setUnderline(isUnderline);
            }

            // The master section, when present, is also searched for column headers.
            section = table.getMasterSection();
            if (section != null) {
                cells = section.getData();
                temp = new Vector();
                temp = ReportElement.findSpecificElements(cells, "ColumnHeader");
                for (int j = 0; j < temp.size(); j++) {
                    sellerio.reportdesigner.ReportElements.ReportElement item = (sellerio.reportdesigner.ReportElements.ReportElement) temp.elementAt(j);
                    item.setFont(font);
                    item.setUnderline(isUnderline);
                }
            }
        }
        reportMain.report.columnHeaderSetting.setFont(font);
        reportMain.report.columnHeaderSetting.setUnderline(isUnderline);
    }

    /**
     * Updates Formula cells in sections and table master sections, plus every entry of
     * report.formula, whose entries are the global formula settings.
     */
    public void setFormulaFont(Font font, boolean isUnderline) {
        int size = reportMain.designPanel.rulerPanel.panelList.size();
        for (int i = 0; i < (size - 1); i++) {
            sellerio.reportdesigner.designer.ReportElementPanel elementPanel = (sellerio.reportdesigner.designer.ReportElementPanel) reportMain.designPanel.rulerPanel.panelList.elementAt(i);
            sellerio.reportdesigner.ReportElements.ReportElement element = elementPanel.getElement();
            if (element instanceof ReportSection) {
                sellerio.reportdesigner.ReportElements.ReportCell[] cells = ((ReportSection) element).getData();
                Vector temp = new Vector();
                temp = ReportElement.findSpecificElements(cells, "Formula");
                for (int j = 0; j < temp.size(); j++) {
                    sellerio.reportdesigner.ReportElements.ReportElement item = (sellerio.reportdesigner.ReportElements.ReportElement) temp.elementAt(j);
                    item.setFont(font);
                    item.setUnderline(isUnderline);
                }
            } else if (element instanceof sellerio.reportdesigner.ReportElements.ReportTable) {
                sellerio.reportdesigner.ReportElements.ReportSection masterSection = ((sellerio.reportdesigner.ReportElements.ReportTable) element).getMasterSection();
                if (masterSection != null) {
                    sellerio.reportdesigner.ReportElements.ReportCell[] cells = masterSection.getData();
                    Vector temp = new Vector();
                    temp = ReportElement.findSpecificElements(cells, "Formula");
                    for (int j = 0; j < temp.size(); j++) {
                        sellerio.reportdesigner.ReportElements.ReportElement item = (sellerio.reportdesigner.ReportElements.ReportElement) temp.elementAt(j);
                        item.setFont(font);
                        item.setUnderline(isUnderline);
                    }
                }
            }
        }
        ReportCell[] formula = reportMain.report.formula;
        // Every formula entry receives the same Font instance.
        for (int j = 0; j < Array.getLength(reportMain.report.formula); j++) {
            formula[j].setFont(font);
            formula[j].setUnderline(isUnderline);
        }

    }

    /**
     * Updates Column elements of every table panel except the last, then every entry of
     * report.column, whose entries are the global column settings.
     */
    public void setColumnFont(Font font, boolean isUnderline) {
        int size = reportMain.designPanel.rulerPanel.panelList.size();
        for (int i = 0; i < (size - 1); i++) {
            sellerio.reportdesigner.designer.ReportElementPanel elementPanel = (sellerio.reportdesigner.designer.ReportElementPanel) reportMain.designPanel.rulerPanel.panelList.elementAt(i);
            // Panels that are not sections are treated as tables, and their columns come from
            // getOriginalReportTable.
            if (!elementPanel.isReportSection()) {
                sellerio.reportdesigner.ReportElements.ReportTable table = elementPanel.getOriginalReportTable();
                sellerio.reportdesigner.ReportElements.ReportColumn[] columns = table.getColumn();
                Vector temp = new Vector();
                temp = ReportElement.findSpecificElements(columns, "Column");
                for (int j = 0; j < temp.size(); j++) {
                    sellerio.reportdesigner.ReportElements.ReportElement item = (sellerio.reportdesigner.ReportElements.ReportElement) temp.elementAt(j);
                    item.setFont(font);
                    item.setUnderline(isUnderline);
                }
            }
        }

        ReportColumn[] column = reportMain.report.column;
        for (int j = 0; j < Array.getLength(reportMain.report.column); j++) {
            column[j].setFont(font);
            column[j].setUnderline(isUnderline);
        }

    }

    /**
     * Accepts any integer text, including sizes outside 3 to 99; non-numeric text throws
     * NumberFormatException to the caller.
     */
    public void verify() throws Exception {
        int size = Integer.parseInt(sizeField.getText());
    }

    public void apply() throws Exception {
        // Preview painting is switched off first and back on only after a valid size has been
        // built into currentFont; the early return or a thrown size error leaves it off.
        drawPreviewPanel = false;
        // With Apply unticked, the report and currentFont are left as they are.
        if (!apply.isSelected()) {
            return;
        }

        String name = (String) nameList.getSelectedItem();
        int style = styleList.getSelectedIndex();
        int size = 0;
        try {
            size = Integer.parseInt(sizeField.getText());
        } catch (Exception ex) {
            LOGGER.log(Level.FINEST, "Font size must be a non-negative integer", ex);
            throw new Exception(LanguageEncoder.getText("Font size must be a non-negative integer."));
        }
        // The range is inclusive: 3 and 99 pass while 2 and 100 throw, unlike the preview, which
        // clamps.
        if (size < 3 || size > 99) {
            throw new Exception(LanguageEncoder.getText("Font Size : can't be smaller than 3 or bigger than 99!"));
        }
        // The style combo index is used as the AWT style constant.
        currentFont = new Font(name, style, size);
        currentUnderline = underlineBox.isSelected();
        drawPreviewPanel = true;

        // Dispatches to the updater for this panel's element type, which writes the new pair into
        // matching elements and report-level settings.
        if (elementType == ReportElement.LABEL) {
            setLabelFont(currentFont, currentUnderline);
        }
        if (elementType == ReportElement.COLUMNHEADER) {
            setColumnHeaderFont(currentFont, currentUnderline);
        }
        if (elementType == ReportElement.TITLE) {
            setTitleFont(currentFont, currentUnderline);
        }
        if (elementType == ReportElement.FORMULA) {
            setFormulaFont(currentFont, currentUnderline);
        }
        if (elementType == ReportElement.COLUMN) {
            setColumnFont(currentFont, currentUnderline);
        }
    }

}
