/*
 * Builds a Swing panel for editing a font's family, style, size, underline and color, with a live
 * preview of sample text. Each constructor loads starting values (from a report element, from the
 * ruler panel's group-format settings, or from its arguments) and then calls init, which builds
 * the controls and presets them. Changes in the combo boxes, checkbox and size field repaint the
 * inner preview panel, which reads the controls directly. The font field changes only when
 * checkAndUpdateFont validates the controls, so it must run before saveChanges, which writes font,
 * color and underline back to the element or to the ruler panel.
 */
package sellerio.reportdesigner.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import sellerio.common.swing.ColorButton;
import sellerio.common.util.internal.FontTable;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.common.util.internal.QbUtil;
import sellerio.reportdesigner.ReportElements.ReportElement;

/**
 * This panel is used to set font style and font size
 */
@SuppressWarnings("serial")
public class SetFontPanel extends JPanel implements ActionListener, ItemListener {
    private static final Logger LOGGER = Logger.getLogger(SetFontPanel.class.getName());
    private ReportMain reportMain;

    private ReportElement elt;
    /**
     * Family names in the same order as the items of nameList, so an index into this array is also
     * an index into the combo box; getName relies on that.
     */
    private String fontList[];

    private JComboBox nameList;
    private JComboBox styleList;
    private JCheckBox underlineBox;
    private JTextField sizeField;
    private FontPreviewPanel previewPanel;

    private String text;
    /**
     * When false, the preview's paintComponent returns at once; actionPerformed clears it while
     * Apply validates and saves, and sets it back at the end.
     */
    private boolean drawPreviewPanel = true;

    private boolean showApplyButton;
    private JButton applyButton;

    private ColorButton colorButton;
    /**
     * Holds the font being edited; it is replaced only when checkAndUpdateFont succeeds, so edits
     * in the controls are not seen here until then.
     */
    private Font font;
    private Color fontColor;
    private boolean fontUnderline;
    /**
     * Stays 0 in the first two constructors, so those panels always show the color section and
     * always save.
     */
    private int option = 0;
	private static final String TEXT = "Text";

    /**
     * Constructor used for GroupFormat
     */
    public SetFontPanel (ReportMain reportMain, boolean showApplyButton) {
        this.reportMain = reportMain;
        // A null element makes saveChanges write to the ruler panel's group-format settings
        // instead.
        elt = null;

        font = reportMain.designPanel.rulerPanel.groupFormatInitFont();
		fontColor = reportMain.designPanel.rulerPanel.groupFormatInitFontColor();
		fontUnderline = reportMain.designPanel.rulerPanel.groupFormatInitFontUnderline();
        text = TEXT;
        this.showApplyButton = showApplyButton;
        init();
    }

    /**
     * Constructor
     *
     * @param reportMain Main window instance
     * @param elt The ReportElement to set the font
     * @param showApplyButton
     */
    public SetFontPanel (ReportMain reportMain, ReportElement elt, boolean showApplyButton) {
        this.reportMain = reportMain;
        this.elt = elt;

        // get selected text's font
        font = elt.getFont();
        fontColor = elt.getFontColor();
        fontUnderline = elt.isUnderline();
        // The element's text becomes the preview string; a null or empty text is replaced by "abc
        // ABC" when the preview paints.
        text = elt.getText();
        this.showApplyButton = showApplyButton;
        init();
    }

    /**
     * Constructor with an initial font, underline, color and option.
     * Option 5 hides the font color panel; options 4 and 5 make saveChanges do nothing.
     */
    public SetFontPanel (
        ReportMain reportMain,
        Font font,
        boolean isUnderline,
        boolean showApplyButton,
        Color fontColor,
        int option)
    {
        this.reportMain = reportMain;
        // Fallback order for the font: the argument, then the ruler panel's group-format font,
        // then a plain Dialog font sized by QbUtil.getAdjustedFont(12, true).
        if (font == null) {
            this.font = reportMain.designPanel.rulerPanel.groupFormatInitFont();
            if (this.font == null) {
                this.font = FontTable.newFont(
                        "Dialog",
                        Font.PLAIN,
                        QbUtil.getAdjustedFont(12, true));
            }
        } else {
            this.font = font;
        }
        this.fontUnderline = isUnderline;
        elt = null;

        // The ruler panel value can still be null; setColor then leaves the button unchanged, and
        // the color dialog opens on light gray.
        if (fontColor == null) {
            this.fontColor = reportMain.designPanel.rulerPanel.groupFormatInitFontColor();
        } else {
            this.fontColor = fontColor;
        }

        text = TEXT;
        this.showApplyButton = showApplyButton;
        this.option = option;
        init();
    }

    private void init() {
        setLayout(new BorderLayout());
        setBorder(new TitledBorder(LanguageEncoder.getText("Font Style and Size ...")));

        nameList = new JComboBox<String>();

        // get all font
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        fontList = ge.getAvailableFontFamilyNames();

        for (String element : fontList) {
            nameList.addItem(element);
        }

        nameList.addItemListener(this);

        styleList = new JComboBox<String>();

        // Items are added in the order of the AWT style values (PLAIN 0, BOLD 1, ITALIC 2,
        // BOLD|ITALIC 3), so the selected index is passed straight to Font as the style and set
        // back from Font.getStyle.
        styleList.addItem(LanguageEncoder.getText("Plain"));
        styleList.addItem(LanguageEncoder.getText("Bold"));
        styleList.addItem(LanguageEncoder.getText("Italic"));
        styleList.addItem(LanguageEncoder.getText("Bold Italic"));

        styleList.addItemListener(this);
        sizeField = new JTextField();

        sizeField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent e) {
                previewPanel.repaint();
            }
        });

        // set font panel
        JPanel outerFontPanel = new JPanel();

        outerFontPanel.setLayout(new BorderLayout());
        JPanel outFontPanel = new JPanel(new BorderLayout());
        outFontPanel.setBorder(new TitledBorder(LanguageEncoder.getText("Font")));
        JPanel fontPanel = new JPanel();

        // The 3 by 3 grid fills row by row: name with a blank third cell, style with the underline
        // box, and size with the range hint.
        fontPanel.setLayout(new GridLayout(3, 3, 5, 5));
        fontPanel.add(new JLabel(LanguageEncoder.getText("Name")));
        fontPanel.add(nameList);
        fontPanel.add(new JLabel(""));
        fontPanel.add(new JLabel(LanguageEncoder.getText("Style")));
        fontPanel.add(styleList);

        underlineBox = new JCheckBox("Underline Text");
        underlineBox.addItemListener(this);

        fontPanel.add(underlineBox);
        fontPanel.add(new JLabel(LanguageEncoder.getText("Size")));
        fontPanel.add(sizeField);
        fontPanel.add(new JLabel("(between 3 and 99)"));
        outFontPanel.add("Center", fontPanel);

        // set font color panel
        if (option != 5) {
            JPanel outFontColorPanel = new JPanel(new BorderLayout());
            outFontColorPanel.setBorder(new TitledBorder(LanguageEncoder.getText("Font Color")));
            JPanel fontColorPanel = new JPanel();
            fontColorPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
            fontColorPanel.add(new JLabel(LanguageEncoder.getText("Current Color :")));

            fontColorPanel.add(colorButton = new ColorButton(LanguageEncoder.getText("Click")));

            colorButton.addActionListener(this);
            setColor (this.fontColor);

            outFontColorPanel.add("Center", fontColorPanel);

            outerFontPanel.add("Center", outFontColorPanel);
        }

        outerFontPanel.add("North", outFontPanel);

        // set preview panel
        previewPanel = new FontPreviewPanel();
        previewPanel.setBorder(new TitledBorder(LanguageEncoder.getText("Preview")));

        if (showApplyButton) {
            JPanel applyButtonPanel = new JPanel();
            applyButtonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
            applyButton = new JButton(LanguageEncoder.getText("Apply"));
            applyButton.addActionListener(this);
            applyButtonPanel.add(applyButton);

            add("South", applyButtonPanel);
        }

        add("North", outerFontPanel);
        add("Center", previewPanel);

        // Runs last because setting the selections fires the item listeners, which repaint
        // previewPanel; the preview and all controls must already exist.
        presetFont(font, fontUnderline);
    }

    public void itemStateChanged(ItemEvent e) {
        previewPanel.repaint();
    }

    //--------------
    // For FontPanel
    //--------------
    private void presetFont(Font font, boolean isUnderline) {
        if (font == null) {
            return;
        }

        // A family that is not installed maps to index 0, the first listed family.
        nameList.setSelectedIndex(getName(font.getName()));
        styleList.setSelectedIndex(font.getStyle());
        sizeField.setText(font.getSize() + "");
        underlineBox.setSelected(isUnderline);
    }

    public void setColor (Color color) {
        if (color == null) {
            return;
        }
        colorButton.setColor(color);
    }

    public Font getFont() {
        return font;
    }

    /**
     * Reads the checkbox live and caches the result, so saveChanges stores the current box state
     * even though font may be older.
     */
    public boolean isUnderline() {
        this.fontUnderline = underlineBox.isSelected();
        return this.fontUnderline;
    }

    /**
     * Exact, case-sensitive linear search; returns 0 when no family matches.
     */
    private int getName(String fontName) {
        // look for font
        for(int i = 0; i < fontList.length; i++) {
            if(fontList[i].equals(fontName)) {
                return i;
            }
        }
        return 0;
    }

    public Color getFontColor() {
        return fontColor;
    }

    private void refreshPreviewPanel () {
        // Repaints the whole panel, which also repaints the preview child and the color button.
        repaint();
    }

    //-----------------
    // For actionPerformed
    //-----------------
    public void actionPerformed(ActionEvent e) {
        Object eventSrc = e.getSource();

        // Apply turns off preview drawing while it validates and saves; nothing is saved,
        // repainted or marked modified if the size is rejected.
        if (showApplyButton && eventSrc == applyButton) {
            drawPreviewPanel = false;

            if (checkAndUpdateFont()) {
                saveChanges();
                reportMain.designPanel.rulerPanel.repaintPanel();

                // set modified
                reportMain.setModified();
            }
        } else if (eventSrc == colorButton) {
            // The dialog starts from the current color, or light gray when none is set.
            Color initColor = fontColor == null ? Color.lightGray : fontColor;
            Color chosenColor = ColorDialog.showDialog(
                    reportMain,
                    LanguageEncoder.getText("Set Font Color..."),
                    initColor);
            // A null result means the dialog was cancelled, so the old color is kept; the button
            // and panel are still refreshed.
            if (chosenColor != null) {
                this.fontColor = chosenColor;
                reportMain.addRecentColor(fontColor);
            }

            setColor(this.fontColor);
            refreshPreviewPanel();
        }

        // Reset for every event, including the failure paths that already set it.
        drawPreviewPanel = true;
    }

    /**
     * Rejects non-numeric text, including an empty field, and sizes outside 3 to 99 with an error
     * dialog, leaving font unchanged; for example "2" is refused, while "12" builds a font of the
     * selected family and style at size 12.
     */
    boolean checkAndUpdateFont() {
        String name = (String) nameList.getSelectedItem();
        int style = styleList.getSelectedIndex();
        int size = 0;

        try {
            size = Integer.parseInt(sizeField.getText());
        } catch (NumberFormatException ex) {
            LOGGER.log(Level.FINEST, "Font size: Invalid number", ex);
            new JMessageDialog(
                    reportMain,
                    LanguageEncoder.getText("Error"),
                    LanguageEncoder.getText("Font Size : Integer Only!"),
                    6);
            drawPreviewPanel = true;
            return false;
        }

        if (size < 3 || size > 99) {
            new JMessageDialog(
                    reportMain,
                    LanguageEncoder.getText("Error"),
                    LanguageEncoder.getText("Font Size : can't be smaller than 3 or bigger than 99!"),
                    6);
            drawPreviewPanel = true;
            return false;
        }
        else {
            // Uses the Font constructor directly, while the preview builds its font through
            // FontTable.newFont.
            this.font = new Font(name, style, size);
            return true;
        }
    }

	/**
	 * Saves font changes to text element
	 */
	public void saveChanges() {
        // Options 4 and 5 leave both targets untouched; callers read the values through the
        // getters instead.
        if (option == 4 || option == 5) {
            return;
        } else {
            if (elt != null) {
                // Stores the font field, not the controls, so without a successful
                // checkAndUpdateFont the initial font is written back.
                elt.setFont(font);
                elt.setFontColor(this.fontColor);
                elt.setUnderline(isUnderline());
            } else {
                reportMain.designPanel.rulerPanel.groupFormatSetFont(this.font);
                reportMain.designPanel.rulerPanel.groupFormatSetFontColor(this.fontColor);
                reportMain.designPanel.rulerPanel.groupFormatSetFontUnderline(isUnderline());
            }
        }
    }

    //----------------------
    // For FontPreviewPanel
    //----------------------
    /**
     * Panel for the font preview
     */
    class FontPreviewPanel extends JPanel {
        /**
         * Paints from the controls, not from the font field, so it shows unsaved edits.
         */
        public void paintComponent (Graphics g) {
            if (g == null) {
                return;
            }

            if (!drawPreviewPanel) {
                return;
            }
            super.paintComponent(g);

            // The placeholder is written into the shared text field, so it stays for later paints.
            if (text == null || text.equals("")) {
                text = "abc ABC";
            }

            try {
                // get params
                int size = Integer.parseInt(sizeField.getText());

                // Out-of-range sizes are clamped instead of rejected: "150" previews at 99 and "1"
                // at 3; non-numeric text throws and is only logged, leaving the area painted by
                // super.paintComponent.
                if (size < 3) {
                    size = 3;
                }

                if (size > 99) {
                    size = 99;
                }

                Font font = FontTable.newFont(
                        (String) nameList.getSelectedItem(),
                        styleList.getSelectedIndex(),
                        size);
                boolean underline = underlineBox.isSelected();

                if (font != null) {
                    // clear background
                    g.setColor (new Color(255, 255, 255));
                    g.fillRect (20, 20, 370, 100);

                    g.setColor(fontColor);
                    g.setFont(font);
                    g.drawString(text, 50, 95);
                }

                // set underline
                if (underline) {
                    // The underline sits one descent below the baseline, spans the string's width
                    // in the preview font, and is drawn in the current color.
                    FontMetrics fm = g.getFontMetrics(font);
                    int strWidth = fm.stringWidth(text);
                    int underLineY = 95 + fm.getDescent();
                    g.drawLine(50, underLineY, 50 + strWidth, underLineY);
                }
            } catch (Exception ex) {
                LOGGER.log(Level.FINEST, "Failed to preview font", ex);
            }
        }
    }
}
