/*
 * Builds a modal dialog for editing a DateTimeFormat. The constructor lays out the date, time and
 * timestamp option panels, loads them from the given format, then sizes the window and centers it
 * on its parent. The showDate, showTime and showHide flags decide which panels and checkboxes are
 * visible. The timestamp panel shows only when both date and time are shown. OK copies every
 * control into a new DateTimeFormat kept in dtf, and Cancel only closes, so getFormat returns the
 * object passed in unless OK was pressed.
 */
package sellerio.reportdesigner.designer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import sellerio.common.util.internal.LanguageEncoder;
import sellerio.reportdesigner.util.DateTimeFormat;

@SuppressWarnings("serial")
public class StandardDateTimeDialog extends JDialog implements ActionListener {
    private static final Logger LOGGER = Logger.getLogger(StandardDateTimeDialog.class.getName());

    /**
     * The format the caller passed in. saveFormat replaces it with a new object, and getFormat
     * returns whatever this field holds.
     */
    DateTimeFormat dtf;
    boolean showDate, showTime, showHide;

    JComboBox choiceDateOrder;
    JTextField textDateSep1, textDateSep2;
    JComboBox choiceYear, choiceMonth;

    JCheckBox chk24, chkMinutes, chkSeconds;
    JTextField textTimeSep1, textTimeSep2;
    JTextField spinDecimals;

    JCheckBox chkTimeFirst;
    JCheckBox hideyear,hidemonth,hidedate,fixdigit;
    JCheckBox hideTimestampTime;
    JTextField textDateTimeSep;

    /**
     * The format last loaded into the controls by setFormat; saveFormat never reads it.
     */
    DateTimeFormat format;
    JPanel datePanel, timePanel, timeStampPanel;
    JButton btnOk, btnCancel;

    /**
     * The dialog is created modal but not shown; the caller must call setVisible and then read
     * getFormat.
     */
    public StandardDateTimeDialog(JFrame frame, String title, DateTimeFormat dtf, boolean showDate, boolean showTime, boolean showHide) {
        super(frame, title, true);
        init(dtf, showDate, showTime,showHide);

        // Runs after init because pack can only size the window once all components have been
        // added.
        setPosition();
    }

    private void setPosition() {
        // Packing first gives setLocationRelativeTo the final window size, so the centering is
        // correct.
        pack();
        setLocationRelativeTo(getParent());
    }

    private void init(DateTimeFormat dtf, boolean showDate, boolean showTime, boolean showHide) {
        this.dtf = dtf;
        this.showDate = showDate;
        this.showTime = showTime;
        this.showHide = showHide;

        this.setBackground(Color.lightGray);
        JPanel plMain = new JPanel();
        plMain.setBorder(new javax.swing.border.TitledBorder(LanguageEncoder.getText("Format")));

        datePanel = new JPanel();
        datePanel.setBorder(new javax.swing.border.TitledBorder(LanguageEncoder.getText("Date Options")));
        datePanel.setLayout(new FlowLayout(FlowLayout.CENTER));

        timePanel = new JPanel();
        timePanel.setBorder(new javax.swing.border.TitledBorder(LanguageEncoder.getText("Time Options")));
        timePanel.setLayout(new FlowLayout(FlowLayout.CENTER));

        timeStampPanel = new JPanel();
        timeStampPanel.setBorder(new javax.swing.border.TitledBorder(LanguageEncoder.getText("Timestamp Options")));
        timeStampPanel.setLayout(new FlowLayout(FlowLayout.CENTER));

        plMain.setLayout(new BorderLayout());
        plMain.add("North", datePanel);
        plMain.add("Center", timePanel);
        plMain.add("South", timeStampPanel);

        JPanel panel = new JPanel();
        panel.setLayout(new GridLayout(3, 1, 5, 5));
        // The combo boxes are created empty here and filled further down; setFormat must run after
        // that, because setSelectedIndex on an empty box throws IllegalArgumentException.
        panel.add(labelComponent(LanguageEncoder.getText("Year:"), choiceYear = new JComboBox()));
        panel.add(labelComponent(LanguageEncoder.getText("Month:"), choiceMonth = new JComboBox()));
        panel.add(labelComponent(LanguageEncoder.getText("Order:"), choiceDateOrder = new JComboBox()));
        datePanel.add(panel);

        panel = new JPanel();
        panel.setLayout(new GridLayout(0, 1, 5, 5));
        panel.add(labelComponent(LanguageEncoder.getText("Separator 1:"), textDateSep1 = new JTextField(10)));
        panel.add(labelComponent(LanguageEncoder.getText("Separator 2:"), textDateSep2 = new JTextField(10)));

        // The hide checkboxes are always created, so setFormat and saveFormat can use them even
        // when they are not added to the panel.
        JPanel hidepanel = new JPanel();
        hidepanel.setLayout(new GridLayout(2, 2));
        hidepanel.add(hideyear = new JCheckBox(LanguageEncoder.getText("Hide year")));
        hidepanel.add(hidemonth = new JCheckBox(LanguageEncoder.getText("Hide month")));
        hidepanel.add(hidedate = new JCheckBox(LanguageEncoder.getText("Hide day")));
        hidepanel.add(fixdigit = new JCheckBox(LanguageEncoder.getText("Fix digit length")));
        // With showHide off, an empty Label takes the third row of the one-column grid in place of
        // the checkbox block.
        if(showHide) {
           panel.add(hidepanel);
        }
        else {
           panel.add(new Label(""));
        }
        datePanel.add(panel);


        panel = new JPanel();
        panel.setLayout(new GridLayout(3, 1, 5, 5));
        panel.add(chk24 = new JCheckBox(LanguageEncoder.getText("24-hour clock")));
        panel.add(chkMinutes = new JCheckBox(LanguageEncoder.getText("Minutes")));
        panel.add(chkSeconds = new JCheckBox(LanguageEncoder.getText("Seconds")));
        timePanel.add(panel);

        panel = new JPanel();
        panel.setLayout(new GridLayout(3, 1, 5, 5));
        panel.add(labelComponent(LanguageEncoder.getText("Separator:"), textTimeSep1 = new JTextField(10)));
        panel.add(labelComponent(LanguageEncoder.getText("Separator:"), textTimeSep2 = new JTextField(10)));
        panel.add(labelComponent(LanguageEncoder.getText("Decimals:"), spinDecimals = new JTextField(3)));
        timePanel.add(panel);

        timeStampPanel.add(chkTimeFirst = new JCheckBox(LanguageEncoder.getText("Time before date")));
        timeStampPanel.add(new JLabel(LanguageEncoder.getText("Separator:")));
        timeStampPanel.add(textDateTimeSep = new JTextField(10));
        timeStampPanel.add(hideTimestampTime = new JCheckBox(LanguageEncoder.getText("Hide Time display")));

        // The position of each item is the index stored as orderSymbol: MDY is 0, DMY is 1 and YMD
        // is 2, so this order must match how DateTimeFormat reads the value.
        choiceDateOrder.addItem(LanguageEncoder.getText("MDY"));
        choiceDateOrder.addItem(LanguageEncoder.getText("DMY"));
        choiceDateOrder.addItem(LanguageEncoder.getText("YMD"));

        // The items are samples and only their indices are saved: year 0 is four digits and 1 is
        // two; month 0 is numeric, 1 abbreviated and 2 the full name.
        choiceYear.addItem("1997");
        choiceYear.addItem("97");
        choiceMonth.addItem("10");
        choiceMonth.addItem(LanguageEncoder.getText("Oct"));
        choiceMonth.addItem(LanguageEncoder.getText("October"));

        // Hidden panels are still built and loaded, so saveFormat copies their unchanged values
        // into the new format.
        if (!showDate) {
            datePanel.setVisible(false);
        }
        if (!showTime) {
            timePanel.setVisible(false);
        }
        // The timestamp options only apply when a value has both parts, so the panel hides if
        // either one is off.
        if (!showDate || !showTime) {
            timeStampPanel.setVisible(false);
        }

        JPanel plButton = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        btnOk = new JButton(LanguageEncoder.getText("OK"));
        btnOk.addActionListener(this);
        btnCancel = new JButton(LanguageEncoder.getText("Cancel"));
        btnCancel.addActionListener(this);
        plButton.add(btnOk);
        plButton.add(btnCancel);

        JPanel contentPane = (JPanel) this.getContentPane();
        contentPane.setLayout(new BorderLayout());
        contentPane.add("North", plMain);
        contentPane.add("Center", plButton);

        // Runs last, once every control and combo item exists.
        setFormat(dtf);
    }

    public void actionPerformed(ActionEvent e) {
        // Both buttons close the dialog; only OK saves, so after Cancel dtf still holds the
        // caller's object.
        if (e.getSource() == btnOk) {
            saveFormat();
        }
        dispose();
    }

    public DateTimeFormat getFormat() {
        return dtf;
    }

    private void setFormat(DateTimeFormat format) {
        this.format = format;

        // The stored symbols are used directly as indices, so a value outside 0 to 1 for year, 0
        // to 2 for month or 0 to 2 for order throws when the dialog is built.
        choiceYear.setSelectedIndex(format.yearSymbol);
        choiceMonth.setSelectedIndex(format.monthSymbol);
        choiceDateOrder.setSelectedIndex(format.orderSymbol);
        textDateSep1.setText(format.separator1);
        textDateSep2.setText(format.separator2);

        chk24.setSelected(format.hour24);
        chkMinutes.setSelected(format.showMinute);
        chkSeconds.setSelected(format.showSecond);
        textTimeSep1.setText(format.hourMinuteSep);
        textTimeSep2.setText(format.minuteSecondSep);
        spinDecimals.setText("" + format.nanoDecimal);

        chkTimeFirst.setSelected(format.timeBeforeDate);
        textDateTimeSep.setText(format.timeDateSep);

        hidedate.setSelected(format.hidedate);
        hideyear.setSelected(format.hideyear);
        hidemonth.setSelected(format.hidemonth);
        fixdigit.setSelected(format.fixDigitLen);
        hideTimestampTime.setSelected(format.hideTimestampTime);
    }

    private void saveFormat() {
        // A new object is filled in, so the caller's original format is never changed.
        dtf = new DateTimeFormat();
        dtf.yearSymbol = (short) choiceYear.getSelectedIndex();
        dtf.monthSymbol = (short) choiceMonth.getSelectedIndex();
        dtf.orderSymbol = (short) choiceDateOrder.getSelectedIndex();
        dtf.separator1 = textDateSep1.getText();
        dtf.separator2 = textDateSep2.getText();

        dtf.hour24 = chk24.isSelected();
        dtf.showMinute = chkMinutes.isSelected();
        dtf.showSecond = chkSeconds.isSelected();
        dtf.hourMinuteSep = textTimeSep1.getText();
        dtf.minuteSecondSep = textTimeSep2.getText();

        // Preset to 0 so that blank or non-numeric input leaves 0; the parse error is logged at
        // FINEST only.
        dtf.nanoDecimal = 0;
        try {
            // The short cast truncates large numbers before the clamp below; for example, 70000
            // becomes 4464 and is then clamped to 9.
            dtf.nanoDecimal = (short) Integer.valueOf(spinDecimals.getText()).intValue();
        } catch (NumberFormatException ex) {
            LOGGER.log(Level.FINEST, "Invalid number", ex);
        }
        // Limits the digits to the range 0 to 9; for example, "12" is saved as 9 and "-3" as 0.
        dtf.nanoDecimal = dtf.nanoDecimal > 9 ? (short) 9 : dtf.nanoDecimal < 0 ? (short) 0 : dtf.nanoDecimal;

        dtf.timeBeforeDate = chkTimeFirst.isSelected();
        dtf.timeDateSep = textDateTimeSep.getText();
        dtf.hidemonth = hidemonth.isSelected();
        dtf.hideyear = hideyear.isSelected();
        dtf.hidedate = hidedate.isSelected();
        dtf.fixDigitLen = fixdigit.isSelected();
        dtf.hideTimestampTime = hideTimestampTime.isSelected();
    }

    /**
     * Puts a label to the left of the component in a left-aligned flow row, so the rows in a grid
     * line up on the left.
     */
    private JPanel labelComponent(String label, Component component) {
        JPanel panel = new JPanel();
        panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 2));
        panel.add(new JLabel(label));
        panel.add(component);
        return panel;
    }
}
