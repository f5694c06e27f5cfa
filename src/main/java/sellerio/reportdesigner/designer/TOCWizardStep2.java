/*
 * Collects the second page of the table-of-contents wizard's settings and writes them into the
 * shared TableOfContents only when Done is pressed. The constructor builds every control from the
 * current toc values in init, then packs and centres the dialog over the main window. While the
 * dialog is open, itemStateChanged and the numbering-style branch of actionPerformed keep
 * dependent controls enabled or disabled to match their parent checkbox or choice. The Select
 * Font, Customize and Back actions open other dialogs that work on the same toc object, and Cancel
 * or Done close this one after setting the toc's modified flag.
 */
package sellerio.reportdesigner.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

import sellerio.common.swing.SpinBox;
import sellerio.common.util.internal.IOUtil;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;
import sellerio.reportdesigner.ReportElements.TableOfContents;

/**
 * Step 2 of table of content (TOC) wizard
 * 
 */
public class TOCWizardStep2 extends JDialog implements ActionListener, ItemListener {
    /**
     * Main window; it is the dialog's owner and is passed on to the font dialog and to step 1 when
     * going back.
     */
    ReportMain reportMain;

    /**
     * Model being edited; it is shared with SelectFontDialog, NumberingFormatDialog and
     * TOCWizardStep1, so their changes and this dialog's changes land on one object.
     */
    TableOfContents toc;

    JButton selectFontBtn;

    JButton customizeBtn;

    JButton backBtn;

    JButton cancelBtn;

    JButton doneBtn;

    JCheckBox showNumbering;

    JCheckBox indent;

    JCheckBox showPageNumber;

    JCheckBox showSpacer;

    JComboBox numberingStyle;

    JComboBox spacerStyle;

    SpinBox indentSpace;

    JRadioButton leftToRight;

    JRadioButton rightToLeft;

    /**
     * Combo labels whose indexes are the numbering style values stored in the toc; index 2 is the
     * style with no customizable format.
     */
    String style[] = { "Decimal", "Outline", "Bulleted" };

    /**
     * Combo labels whose indexes are the spacer style values stored in the toc.
     */
    String spacer[] = { "............", "______" };

    public TOCWizardStep2(ReportMain reportMain, TableOfContents toc) {
        // The dialog is modal unless both IOUtil.isMac() and IOUtil.isJava14() return true.
        super(reportMain, LanguageEncoder.getText("Table of Contents"), !(IOUtil.isMac() && IOUtil.isJava14()));
        this.reportMain = reportMain;
        this.toc = toc;
        // init must run before setPosition, because pack sizes the window from the components that
        // init adds.
        init();
        setPosition();
    }

    private void init() {
        setBackground(Color.lightGray);

        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(new TitledBorder(LanguageEncoder.getText("Select TOC Options")));

        JPanel gridpanel = new JPanel();
        gridpanel.setLayout(new BoxLayout(gridpanel, BoxLayout.Y_AXIS));

        /* The Font panel */
        JPanel fontPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        fontPanel.setBorder(new TitledBorder(LanguageEncoder.getText("Font")));
        selectFontBtn = new JButton(LanguageEncoder.getText("Select Font"));
        selectFontBtn.addActionListener(this);

        fontPanel.add(selectFontBtn);
        gridpanel.add(fontPanel);

        /* The numbering panel */
        JPanel numberingPanel = new JPanel(new BorderLayout());
        numberingPanel.setBorder(new TitledBorder(LanguageEncoder.getText("Numbering")));

        JPanel numberingPanel1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        showNumbering = new JCheckBox(LanguageEncoder.getText("Show Numbering"), toc.isShowNumbering());

        showNumbering.addItemListener(this);
        numberingPanel1.add(showNumbering);
        numberingPanel.add(numberingPanel1);

        JPanel numberingPanel2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        numberingPanel2.add(new Label("Style"));
        numberingStyle = new JComboBox(style);
        // Dependent controls start enabled only when their parent option is on in the toc, which
        // matches what itemStateChanged enforces later.
        numberingStyle.setEnabled(toc.isShowNumbering());
        numberingStyle.setSelectedIndex(toc.getNumberingStyle());
        numberingStyle.addActionListener(this);

        numberingPanel2.add(numberingStyle);
        customizeBtn = new JButton(LanguageEncoder.getText("Customize"));
        customizeBtn.setEnabled(toc.isShowNumbering());
        // The third style, index 2, never allows Customize, even when numbering is shown.
        if (numberingStyle.getSelectedIndex() == 2) {
            customizeBtn.setEnabled(false);
        }
        customizeBtn.addActionListener(this);
        numberingPanel2.add(customizeBtn);

        numberingPanel.add(numberingPanel1, BorderLayout.NORTH);
        numberingPanel.add(numberingPanel2, BorderLayout.SOUTH);

        gridpanel.add(numberingPanel);

        /* The indentation panel */
        JPanel indentPanel = new JPanel(new BorderLayout());
        indentPanel.setBorder(new TitledBorder(LanguageEncoder.getText("Indentation")));

        JPanel indentPanel1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        // The toc has no separate indent flag: an indent of 0 means off, and any positive value
        // means on with that many spaces.
        indent = new JCheckBox(LanguageEncoder.getText("Indent sub-groups"), toc.getIndent() > 0);
        indent.addItemListener(this);
        indentPanel1.add(indent);

        JPanel indentPanel2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        indentPanel2.add(new Label("       Spaces"));
        indentSpace = new SpinBox(1, 100, 1);
        indentSpace.setEnabled(toc.getIndent() > 0);
        indentSpace.setValue(toc.getIndent());
        indentPanel2.add(indentSpace);

        indentPanel.add(indentPanel1, BorderLayout.NORTH);
        indentPanel.add(indentPanel2, BorderLayout.SOUTH);

        gridpanel.add(indentPanel);

        /* The Page Number panel */
        JPanel pageNumberPanel = new JPanel(new BorderLayout());
        pageNumberPanel.setBorder(new TitledBorder(LanguageEncoder.getText("Page Number")));

        JPanel pageNumberPanel1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        showPageNumber = new JCheckBox(LanguageEncoder.getText("Show Page Number"), toc.isShowPageNumber());
        showPageNumber.addItemListener(this);
        pageNumberPanel1.add(showPageNumber);

        JPanel pageNumberPanel2 = new JPanel(new FlowLayout(FlowLayout.LEFT));

        pageNumberPanel2.add(new Label("  "));

        showSpacer = new JCheckBox(LanguageEncoder.getText("Show Spacer"), toc.isShowSpacer());
        showSpacer.setEnabled(toc.isShowPageNumber());
        showSpacer.addItemListener(this);

        pageNumberPanel2.add(showSpacer);

        pageNumberPanel2.add(new Label(LanguageEncoder.getText("Style")));

        spacerStyle = new JComboBox(spacer);
        // The spacer style needs both page numbers and the spacer turned on, so that it cannot be
        // edited while hidden.
        spacerStyle.setEnabled(toc.isShowPageNumber() && toc.isShowSpacer());
        spacerStyle.setSelectedIndex(toc.getSpacerStyle());

        pageNumberPanel2.add(spacerStyle);

        pageNumberPanel.add(pageNumberPanel1, BorderLayout.NORTH);
        pageNumberPanel.add(pageNumberPanel2, BorderLayout.SOUTH);

        gridpanel.add(pageNumberPanel);

        /* The layout panel: 0 is left to right, 1 is right to left */
        JPanel layoutPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        layoutPanel.setBorder(new TitledBorder(LanguageEncoder.getText("Layout")));

        leftToRight = new JRadioButton(LanguageEncoder.getText("Left to Right"), toc.getLayout() == 0);
        // If the stored layout is neither 0 nor 1, neither button starts selected, and Done then
        // writes 1 because left-to-right is not selected.
        rightToLeft = new JRadioButton(LanguageEncoder.getText("Right to left"), toc.getLayout() == 1);
        layoutPanel.add(leftToRight);
        layoutPanel.add(rightToLeft);
        ButtonGroup group = new ButtonGroup();
        group.add(leftToRight);
        group.add(rightToLeft);

        gridpanel.add(layoutPanel);

        /* The south panel with back, cancel, done button */
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(backBtn = new JButton(LanguageEncoder.getText("<< Back")));
        backBtn.addActionListener(this);
        buttonPanel.add(cancelBtn = new JButton(LanguageEncoder.getText("Cancel")));
        cancelBtn.addActionListener(this);
        buttonPanel.add(doneBtn = new JButton(LanguageEncoder.getText("Done")));
        doneBtn.addActionListener(this);

        panel.add(gridpanel, BorderLayout.CENTER);
        panel.add(buttonPanel, BorderLayout.SOUTH);

        JPanel contentPane = (JPanel) getContentPane();
        contentPane.setLayout(new BorderLayout(0, 0));
        contentPane.add(panel, BorderLayout.CENTER);
    }

    /**
     * Set the position of this window
     */
    private void setPosition() {
        pack();
        setLocationRelativeTo(getParent());
    }

    /**
     * Handles item state changed event
     */
    public void itemStateChanged(ItemEvent e) {
        // Runs on both selection and deselection, so each branch recomputes enabled state from
        // isSelected. The null checks cover events that arrive before init has assigned the
        // dependent field.
        Object item = e.getItem();
        if (item == showNumbering) {
            if (numberingStyle != null)
                numberingStyle.setEnabled(showNumbering.isSelected());
            if (customizeBtn != null) {
                customizeBtn.setEnabled(showNumbering.isSelected());
                // Repeats the index-2 rule from init, so that turning numbering back on does not
                // enable Customize for that style.
                if (numberingStyle.getSelectedIndex() == 2) {
                    customizeBtn.setEnabled(false);
                }
            }
        } else if (item == indent) {
            if (indentSpace != null)
                indentSpace.setEnabled(indent.isSelected());
        } else if (item == showPageNumber) {
            if (showSpacer != null)
                showSpacer.setEnabled(showPageNumber.isSelected());
            if (spacerStyle != null)
                spacerStyle.setEnabled(showPageNumber.isSelected() && showSpacer.isSelected());
        } else if (item == showSpacer) {
            if (spacerStyle != null)
                spacerStyle.setEnabled(showSpacer.isSelected());
        }
    }

    /**
     * Handles action event
     */
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == numberingStyle) {
            // Customize is enabled for indexes 0 and 1 and disabled for index 2.
            if (numberingStyle.getSelectedIndex() < 2) {
                if (customizeBtn != null)
                    customizeBtn.setEnabled(true);
            } else {
                if (customizeBtn != null)
                    customizeBtn.setEnabled(false);
            }
        } else if (source == selectFontBtn) {
            // Fonts are set per level, so at least one group level must exist before the font
            // dialog is opened.
            if (toc.getLevels() > 0) {
                SelectFontDialog fontDialog = new SelectFontDialog(reportMain, toc);
                fontDialog.setVisible(true);
            } else {
                new JMessageDialog(this, LanguageEncoder.getText("Warning"), 
                		LanguageEncoder.getText("There is no groups in this report! You need at least one group to set Font!"));
            }
        } else if (source == customizeBtn) {
            if (numberingStyle.getSelectedIndex() == 2) {
                return;
            }
            // Writes the chosen style to the toc before Done is pressed, so that
            // NumberingFormatDialog works with the style currently selected rather than the saved
            // one.
            toc.setNumberingStyle((short) numberingStyle.getSelectedIndex());
            NumberingFormatDialog numberingFormatDialog = new NumberingFormatDialog(this, toc);
            numberingFormatDialog.setVisible(true);
        } else if (source == backBtn) {
            setVisible(false);
            dispose();
            // Step 1 is rebuilt from the same toc, so any edits already made there or by the
            // subdialogs are kept.
            new TOCWizardStep1(reportMain, toc).setVisible(true);
        } else if (source == cancelBtn) {
            // Clearing the flag tells the caller to ignore this run, although the subdialogs may
            // already have changed the toc.
            toc.setModified(false);
            setVisible(false);
            dispose();
        } else if (source == doneBtn) {
            toc.setShowNumbering(showNumbering.isSelected());
            // Settings under an unchecked option are not written, so the stored style values stay
            // as they were; for example, with numbering off, the previous numbering style is kept.
            if (showNumbering.isSelected()) {
                toc.setNumberingStyle((short) numberingStyle.getSelectedIndex());
            }
            if (indent.isSelected()) {
                // For example, indent checked with 4 spaces stores 4, and unchecked stores 0,
                // which init later reads back as unchecked.
                toc.setIndent((short) indentSpace.getValue());
            } else {
                toc.setIndent(0);
            }
            toc.setShowPageNumber(showPageNumber.isSelected());
            if (showPageNumber.isSelected()) {
                toc.setShowSpacer(showSpacer.isSelected());
                if (showSpacer.isSelected()) {
                    toc.setSpacerStyle((short) spacerStyle.getSelectedIndex());
                }
            }
            if (leftToRight.isSelected()) {
                toc.setLayout((short) 0);
            } else {
                toc.setLayout((short) 1);
            }
            toc.setModified(true);
            setVisible(false);
            dispose();
        }
    }
}
