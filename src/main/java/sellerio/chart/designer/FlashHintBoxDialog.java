/*
 * Edits the font and the text, background and border colours of a Flash hint box, and whether the
 * box is enabled. The constructor stores the incoming values, and init builds the controls and
 * presets them from those values. applyStyle rebuilds currentFont from the name, style and size
 * controls and repaints a sample text field. Colour buttons replace the colour fields as soon as a
 * colour is picked, so the getters return the edited values even after Cancel. Callers must check
 * isCancel before using them. The enable state is read live from the checkbox.
 */
package sellerio.chart.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import sellerio.common.swing.ColorButton;
import sellerio.common.swing.QbDialog;
import sellerio.common.swing.SpinBox;
import sellerio.common.swing.color.ColorDialog;
import sellerio.common.util.flash.FontMapping;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;

/**
 * create the Flash hint box font and color dialog
 *
 */
public class FlashHintBoxDialog extends QbDialog implements ActionListener, ItemListener {

    JButton cancelButton;
    JButton okButton;
    ChartMain chartMain;
    Font currentFont;
    String fontList[];
    JComboBox nameList;
    JComboBox styleList;
    Color fontColor;
    Color bgColor;
    Color borderColor;
    SpinBox sizeField;
    ColorButton fontButton;
    ColorButton bgButton;
    ColorButton borderButton;
    FontPreviewPanel previewPanel;
    boolean isCancel = false;
    boolean drawPreviewPanel = true;
    JCheckBox enableHintBoxBut;
    boolean enableHintBox = false;

    public FlashHintBoxDialog(ChartMain chartMain, Font orgFont, java.awt.Color fontColor, Color bgColor, Color borderColor, boolean enableHintBox) {
        super(chartMain, LanguageEncoder.getText("Flash Hint Box Customization"), true);
        this.chartMain = chartMain;
        currentFont = orgFont;
        this.fontColor = fontColor;
        this.bgColor = bgColor;
        this.borderColor = borderColor;
        this.enableHintBox = enableHintBox;
        init();
    }

    /**
     * create the font detail setting dialog
     */
    private void init() {
        nameList = new JComboBox();
        // Only fonts supported by FontMapping are offered in the combo box.
        fontList = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
        for (String element : fontList) {
            if (FontMapping.isSupportedFont(element)) {
                nameList.addItem(element);
            }
        }
        styleList = new JComboBox();
        styleList.addItem(LanguageEncoder.getText("Plain"));
        styleList.addItem(LanguageEncoder.getText("Bold"));
        styleList.addItem(LanguageEncoder.getText("Italic"));
        styleList.addItem(LanguageEncoder.getText("Bold Italic"));

        // The size spin box allows 3 through 50.
        sizeField = new SpinBox(3,50);

        JPanel settingsPanel = new JPanel();
        // The grid is four rows by four columns and is filled row by row. Each row pairs a font
        // property with a colour button: name with font colour, style with background colour, and
        // size with border colour. The last row holds the checkbox and an empty label.
        settingsPanel.setLayout(new GridLayout(4, 4, 5, 5));

        settingsPanel.add(new JLabel(LanguageEncoder.getText("Name")));
        settingsPanel.add(nameList);
        
        settingsPanel.add(new JLabel(LanguageEncoder.getText("Font Color :")));
        fontButton = new ColorButton(LanguageEncoder.getText("Click"));
        settingsPanel.add(fontButton);
        fontButton.addActionListener(this);
        
        settingsPanel.add(new JLabel(LanguageEncoder.getText("Style")));
        settingsPanel.add(styleList);
        
        settingsPanel.add(new JLabel(LanguageEncoder.getText("Blackground Color :")));
        bgButton = new ColorButton(LanguageEncoder.getText("Click"));
        settingsPanel.add(bgButton);
        bgButton.addActionListener(this);
        
        settingsPanel.add(new JLabel(LanguageEncoder.getText("Size")));
        settingsPanel.add(sizeField);
       
        settingsPanel.add(new JLabel(LanguageEncoder.getText("Border Color :")));
        borderButton = new ColorButton(LanguageEncoder.getText("Click"));
        settingsPanel.add(borderButton);
        borderButton.addActionListener(this);
        
        settingsPanel.add(enableHintBoxBut = new JCheckBox(LanguageEncoder.getText("Enable Hint Box")));
        enableHintBoxBut.setSelected(enableHintBox);
        // The empty label fills the sixteenth grid cell, so the checkbox row lines up with the
        // rows above it.
        settingsPanel.add(new JLabel());
        enableHintBoxBut.addItemListener(this);

        previewPanel = new FontPreviewPanel();
        previewPanel.setBorder(new TitledBorder(LanguageEncoder.getText("Preview")));

        // attach the event handler for preview
        nameList.addItemListener(this);
        styleList.addItemListener(this);
        sizeField.addActionListener(this);

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));

        okButton = new JButton(LanguageEncoder.getText("Ok"));
        okButton.addActionListener(this);
        cancelButton = new JButton(LanguageEncoder.getText("Cancel"));
        cancelButton.addActionListener(this);
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);

        // A null font or null colour is skipped, so those controls keep their defaults.
        presetFont(currentFont);
        setColor(fontColor, fontButton);
        setColor(bgColor, bgButton);
        setColor(borderColor, borderButton);
        
        previewPanel.text.setBackground(bgColor);
        previewPanel.text.setForeground(fontColor);
        previewPanel.text.setBorder(BorderFactory.createLineBorder(borderColor));

        JPanel contentPane = (JPanel) getContentPane();
        JPanel gridPanel = new JPanel();
        gridPanel.setLayout(new GridLayout(2, 1, 0, 0));
        gridPanel.setBorder(new TitledBorder(LanguageEncoder.getText("Set Font ...")));
        gridPanel.add(settingsPanel);
        gridPanel.add(previewPanel);
        contentPane.add(BorderLayout.CENTER, gridPanel);
        contentPane.add(BorderLayout.SOUTH, buttonPanel);
        pack();

        // Runs once after layout to set the enabled state of each control from the checkbox. It
        // also replaces currentFont with a font built from the controls, even when the original
        // font's name was not in the list.
        applyStyle();
    }

    /**
     * handle event on nameList/styleList/enableHintBoxBut's item selection
     */
    @Override
    public void itemStateChanged(ItemEvent e) {
        applyStyle();
        previewPanel.repaint();
    }

    /**
     * preset the font family, size and style of the given font
     */
    private void presetFont(Font font) {
        if (font == null) {
            return;
        }
        // Selects the matching entry among the supported fonts in the combo box. An unknown name
        // leaves the current selection, the first entry, in place.
        nameList.setSelectedItem(font.getName());
        // The style list order, Plain, Bold, Italic, Bold Italic, matches the Font style values 0,
        // 1, 2 and 3. So a font with BOLD|ITALIC selects index 3.
        styleList.setSelectedIndex(font.getStyle());
        sizeField.setValue(font.getSize());
    }

    /**
     * return the font selected.
     */
    @Override
    public Font getFont() {
        // Returns the font last built by applyStyle, not the font passed to the constructor.
        return currentFont;
    }

    private void setColor(Color color, ColorButton colorBut) {
        // A null colour leaves the button showing its previous colour.
        if (color == null) {
            return;
        }
        colorBut.setColor(color);
    }

    /**
     * return the seted hint box font color
     */
    public Color getFlashFontColor() {
        return fontColor;
    }

    /**
     * return the seted hint box background color
     */
    public Color getFlashBgColor() {
        return bgColor;
    }

    /**
     * return the seted hint box border color
     */
    public Color getFlashBorderColor() {
        return borderColor;
    }

    /**
     * return true if user choose to enable the hint box,false if not choose it
     */
    public boolean isFlashEnableHintBox() {
        // Reads the checkbox directly. The enableHintBox field only sets its starting state.
        return enableHintBoxBut.isSelected();
    }

    public boolean isCancel() {
        return isCancel;
    }

    /**
     * apply all font style of current selection for display
     */
    private void applyStyle() {
        drawPreviewPanel = false;
        // Every editing control follows the checkbox, so a disabled hint box cannot be edited.
        nameList.setEnabled(enableHintBoxBut.isSelected());
        styleList.setEnabled(enableHintBoxBut.isSelected());
        sizeField.setEnabled(enableHintBoxBut.isSelected());
        fontButton.setEnabled(enableHintBoxBut.isSelected());
        bgButton.setEnabled(enableHintBoxBut.isSelected());
        borderButton.setEnabled(enableHintBoxBut.isSelected());
        String name = (String) nameList.getSelectedItem();
        int style = styleList.getSelectedIndex();
        int size = sizeField.getValue();
        // A size from 3 through 99 is accepted. For example, size 12 with index 1 gives a 12-point
        // bold font in the selected family. Outside that range an error is shown, and currentFont
        // and the preview stay as they were.
        if (!(size < 3 || size > 99)) {
            currentFont = new Font(name, style, size);
            previewPanel.text.setFont(currentFont);
            previewPanel.text.setBackground(bgColor);
            previewPanel.text.setForeground(fontColor);
            previewPanel.text.setBorder(BorderFactory.createLineBorder(borderColor));
            drawPreviewPanel = true;
        } else {
            new JMessageDialog(chartMain, LanguageEncoder.getText("Error"), LanguageEncoder.getText("Font Size : can't be smaller than 3 or bigger than 50!"), 6);
            drawPreviewPanel = true;
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Color newfontColor;
        Color newbgColor;
        Color newborderColor;
        Color initColor;
        if (e.getSource() == fontButton) {
            // A null colour opens the chooser at light gray. A null result from ColorDialog means
            // it was dismissed, and the stored colour is kept.
            initColor = (fontColor == null) ? Color.lightGray : fontColor;
            if ((newfontColor = ColorDialog.showDialog(chartMain, LanguageEncoder.getText("Set Font Color ..."), initColor)) != null) {
                fontColor = newfontColor;
                setColor(fontColor, fontButton);
                applyStyle();
            }
        }
        if (e.getSource() == bgButton) {
            initColor = (bgColor == null) ? Color.lightGray : bgColor;
            if ((newbgColor = ColorDialog.showDialog(chartMain, LanguageEncoder.getText("Set Background Color ..."), initColor)) != null) {
                bgColor = newbgColor;
                setColor(bgColor, bgButton);
                applyStyle();
            }
            return;
        }
        if (e.getSource() == borderButton) {
            initColor = (borderColor == null) ? Color.lightGray : borderColor;
            if ((newborderColor = ColorDialog.showDialog(chartMain, LanguageEncoder.getText("Set Border Color ..."), initColor)) != null) {
                borderColor = newborderColor;
                setColor(borderColor, borderButton);
                applyStyle();
            }
            return;
        }
        // The size box reports changes as action events, so the preview is rebuilt here as well as
        // on combo selections.
        if (e.getSource() == sizeField) {
            applyStyle();
            return;
        }
        // Cancel only sets the flag. Colours and font picked before it stay in the fields.
        if (e.getSource() == cancelButton) {
            isCancel = true;
            this.dispose();
            this.setVisible(false);
        }
        if (e.getSource() == okButton) {
            // OK marks the chart modified. The chosen values are already in the fields, ready for
            // the caller's getters.
            chartMain.setModified();
            this.dispose();
            this.setVisible(false);
        }
    }

    /**
     * display only the font style set so far
     */
    class FontPreviewPanel extends JPanel {

        public JTextField text = new JTextField("abc ABC");

        public FontPreviewPanel() {
            // The sample text cannot be edited. It only shows the current font and colours.
            text.setEditable(false);
            text.setFont(currentFont);
            text.setBorder(BorderFactory.createLineBorder(Color.black));
            setLayout(new BorderLayout());
            add("Center", text);
        }
    }
}
