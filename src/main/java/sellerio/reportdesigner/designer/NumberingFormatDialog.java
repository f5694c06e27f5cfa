/*
 * Modal dialog that edits the numbering of a TableOfContents and writes the changes back when
 * Apply is pressed. init builds one of two layouts, chosen by getNumberingStyle(). With style 0,
 * only a number format and a start value for entry 0 are shown. Otherwise a level list lets the
 * user pick a level, and that level's format, style and start value are loaded into the controls.
 * valueChanged loads a level, itemStateChanged swaps the start-at spinner's value list to match
 * the chosen style, and actionPerformed stores the controls for entry 0 or for the selected level;
 * Close disposes the dialog without applying.
 */
package sellerio.reportdesigner.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerListModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import sellerio.common.util.internal.LanguageEncoder;
import sellerio.reportdesigner.ReportElements.TableOfContents;

public class NumberingFormatDialog extends JDialog implements ActionListener, ItemListener, ListSelectionListener {

    /**
     * Edited in place: every Apply writes straight into this object, so the caller sees the
     * changes without reading anything back from the dialog.
     */
    private TableOfContents toc;
    private JButton applyButton;
    private JButton closeButton;
    private JComboBox numberFormatBox;
    /**
     * Created only in the multi-level layout; like levelList it stays null when
     * getNumberingStyle() is 0.
     */
    private JComboBox numberStyleBox;
    /**
     * Its SpinnerListModel holds text values, so start numbers are passed in as strings and read
     * back with a String cast.
     */
    private JSpinner startAtBox;
    private JList levelList;

    /**
     * The dialog is modal, so a caller's setVisible(true) blocks until Close disposes it.
     */
    public NumberingFormatDialog(JDialog parent, TableOfContents toc) {
        super(parent, LanguageEncoder.getText("Numbering Format"), true);
        this.toc = toc;
        init();
        setPosition();
    }

    /**
     * pack runs first so that setLocationRelativeTo centres the dialog using its final size.
     */
    private void setPosition() {
        pack();
        setLocationRelativeTo(getParent());
    }

    private void init() {
        this.setBackground(Color.lightGray);
        JPanel setFormatPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

        // Style 0 selects the single-format layout, and actionPerformed tests the same condition,
        // so it never touches the level controls that this branch leaves null.
        if (toc.getNumberingStyle() == 0) {
            //1) when toc uses none levl style
            JPanel formatPanel = new JPanel(new GridLayout(2, 2));
            formatPanel.setBorder(new TitledBorder(LanguageEncoder.getText("Format")));
            formatPanel.add(new JLabel(LanguageEncoder.getText("Number Format")));
            formatPanel.add(new JLabel(LanguageEncoder.getText("Start at")));

            formatPanel.add(numberFormatBox = new JComboBox(TableOfContents.NUMBERFORMAT));
            numberFormatBox.setSelectedIndex(toc.getSelectedNumberFormat(0));

            SpinnerListModel listModel = new SpinnerListModel(TableOfContents.numericArray);
            startAtBox = new JSpinner(listModel);
            // SpinnerListModel.setValue throws IllegalArgumentException for a value not in its
            // list, so the stored start value must appear as text in numericArray.
            startAtBox.setValue(toc.getStartAt(0) + "");
            formatPanel.add(startAtBox);

            setFormatPanel.add(formatPanel);
        } else {
            //2) when toc uses lvl style
            //2.1 left part, level
            JPanel levelPanel = new JPanel();
            levelPanel.setBorder(new TitledBorder(LanguageEncoder.getText("Level")));
            // There is one entry per level, labelled from 1: with getLevels() of 3 the list shows
            // 1, 2 and 3, and list index i stands for toc level index i.
            String[] list = new String[toc.getLevels() ];
            for (int i = 0; i < toc.getLevels(); i++) {
                list[i] = (i + 1) + "";
            }
            levelList = new JList(list);
            levelList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            // The initial selection is made before the listener is added, so it does not trigger
            // valueChanged; the controls are filled for level 0 directly below.
            levelList.setSelectedIndex(0);
            levelList.addListSelectionListener(this);
            JScrollPane scrollPane = new JScrollPane(levelList);
            levelPanel.add(scrollPane);

            //2.2 right part, format
            JPanel formatPanel = new JPanel(new BorderLayout());
            //2.2.1 north part
            JPanel panel1 = new JPanel(new GridLayout(2, 1));
            panel1.add(new JLabel(LanguageEncoder.getText("Number Format")));
            panel1.add(numberFormatBox = new JComboBox(TableOfContents.NUMBERFORMAT));
            numberFormatBox.setSelectedIndex(toc.getSelectedNumberFormat(0));
            //2.2.2 south part
            JPanel panel2 = new JPanel(new GridLayout(2, 2));
            panel2.add(new JLabel(LanguageEncoder.getText("Number Style")));
            panel2.add(new JLabel(LanguageEncoder.getText("Start at")));

            panel2.add(numberStyleBox = new JComboBox(TableOfContents.STYLEFORMAT));
            SpinnerListModel listModel = new SpinnerListModel(TableOfContents.numericArray);
            startAtBox = new JSpinner(listModel);
            panel2.add(startAtBox);
            // The listener is attached before the stored style is selected, so a style that
            // differs from the box's initial selection rebuilds the spinner list for that style
            // through itemStateChanged.
            numberStyleBox.addItemListener(this);
            numberStyleBox.setSelectedIndex(toc.getSelectedNumberStyle(0));
            // If the stored style already matches the box's initial selection, no item event
            // fires; in that case the numeric start value is set here against the numericArray
            // model built above.
            if (numberStyleBox.getSelectedIndex() == TableOfContents.numeric) {
                startAtBox.setValue(toc.getStartAt(0) + "");
            }

            formatPanel.add(panel1, BorderLayout.CENTER);
            formatPanel.add(panel2, BorderLayout.SOUTH);
            formatPanel.setBorder(new TitledBorder(LanguageEncoder.getText("Format")));

            //add two parts to setFormatPanel
            setFormatPanel.add(levelPanel);
            setFormatPanel.add(formatPanel);
        }

        JPanel applyPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        applyPanel.add(applyButton = new JButton(LanguageEncoder.getText("Apply")));
        applyButton.addActionListener(this);

        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.setBorder(new TitledBorder(LanguageEncoder.getText("Set Format")));
        mainPanel.add(setFormatPanel, BorderLayout.CENTER);
        mainPanel.add(applyPanel, BorderLayout.SOUTH);

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        closeButton = new JButton(LanguageEncoder.getText("Close"));
        closeButton.addActionListener(this);
        buttonPanel.add(closeButton);

        JPanel contentPane = (JPanel) getContentPane();
        contentPane.setLayout(new BorderLayout());
        contentPane.add(BorderLayout.CENTER, mainPanel);
        contentPane.add(BorderLayout.SOUTH, buttonPanel);
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        Object source = e.getSource();
        // Each style gets its own value list, and the start value is converted to that style's
        // text before setValue, which rejects values missing from the new list. For example, start
        // 3 under upper roman becomes the uppercase result of getRomanNumber(3). The start value
        // here is read from entry 0 whatever level is selected.
        if (source == numberStyleBox) {
            if (numberStyleBox.getSelectedIndex() == TableOfContents.numeric) {
                startAtBox.setModel(new SpinnerListModel(TableOfContents.numericArray));
                startAtBox.setValue(toc.getStartAt(0) + "");
            }
            if (numberStyleBox.getSelectedIndex() == TableOfContents.upper_alphabet) {
                startAtBox.setModel(new SpinnerListModel(TableOfContents.upperAlphabet));
                startAtBox.setValue(toc.getUpperCaseAlphabet(toc.getStartAt(0)));
            }
            if (numberStyleBox.getSelectedIndex() == TableOfContents.lower_alphabet) {
                startAtBox.setModel(new SpinnerListModel(TableOfContents.lowerAlphabet));
                startAtBox.setValue(toc.getLowerCaseAlphabet(toc.getStartAt(0)));
            }
            if (numberStyleBox.getSelectedIndex() == TableOfContents.upper_roman) {
                startAtBox.setModel(new SpinnerListModel(TableOfContents.upperRoman));
                startAtBox.setValue(toc.getRomanNumber(toc.getStartAt(0)).toUpperCase());
            }
            if (numberStyleBox.getSelectedIndex() == TableOfContents.lower_roman) {
                startAtBox.setModel(new SpinnerListModel(TableOfContents.lowerRoman));
                startAtBox.setValue(toc.getRomanNumber(toc.getStartAt(0)).toLowerCase());
            }
        }
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        // Selecting the stored style can fire itemStateChanged first, which swaps the spinner
        // model; the checks below then overwrite the spinner value with this level's start.
        int index = levelList.getSelectedIndex();
        numberFormatBox.setSelectedIndex(toc.getSelectedNumberFormat(index));
        numberStyleBox.setSelectedIndex(toc.getSelectedNumberStyle(index));
        if (numberStyleBox.getSelectedIndex() == TableOfContents.numeric) {
            startAtBox.setValue(toc.getStartAt(index) + "");
        }
        if (numberStyleBox.getSelectedIndex() == TableOfContents.upper_alphabet) {
            startAtBox.setValue(toc.getUpperCaseAlphabet(toc.getStartAt(index)));
        }
        if (numberStyleBox.getSelectedIndex() == TableOfContents.lower_alphabet) {
            startAtBox.setValue(toc.getLowerCaseAlphabet(toc.getStartAt(index)));
        }
        if (numberStyleBox.getSelectedIndex() == TableOfContents.upper_roman) {
            startAtBox.setValue(toc.getRomanNumber(toc.getStartAt(index)).toUpperCase());
        }
        if (numberStyleBox.getSelectedIndex() == TableOfContents.lower_roman) {
            startAtBox.setValue(toc.getRomanNumber(toc.getStartAt(index)).toLowerCase());
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == applyButton) {
            // Apply writes the controls back but leaves the dialog open, so several levels can be
            // edited one after another.
            if (toc.getNumberingStyle() == 0) {
                //1) when toc uses none levl style
                toc.setSelectedNumberFormat(0, (short) numberFormatBox.getSelectedIndex());
                // The single-format path parses the spinner text to an int, while the level path
                // below passes the text itself to setStartAt, because under alphabet or roman
                // styles it is a letter or roman form.
                toc.setStartAt(0, Integer.valueOf((String) startAtBox.getValue()).intValue());
            } else {
                //2) when toc uses lvl style
                int index = levelList.getSelectedIndex();
                toc.setSelectedNumberFormat(index, (short) numberFormatBox.getSelectedIndex());
                toc.setSelectedNumberStyle(index, (short) numberStyleBox.getSelectedIndex());
                toc.setStartAt(index, (String) startAtBox.getValue());
            }
        } else {
            if (source == closeButton) {
                // Hiding comes before dispose so that a caller blocked in the modal
                // setVisible(true) resumes.
                this.setVisible(false);
                this.dispose();
            }
        }
    }
}
