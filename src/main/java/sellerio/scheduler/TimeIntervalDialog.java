/*
 * Builds a modal dialog for choosing how often a schedule repeats: every so many minutes (entered
 * as hours plus minutes), days or months. Selecting a radio button runs setValues(), which enables
 * only the inputs belonging to that choice. preSetValues loads a ScheduleObject's interval into
 * the widgets. Pressing OK validates the active input and, for days or months, stores the parsed
 * number in dayVal or monthVal. setValues(ScheduleObject) later writes those fields, so it holds
 * the entered day or month count only after a successful OK.
 */
package sellerio.scheduler;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import sellerio.common.swing.JSpinField;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;

/**
 * Time interval dialog
 */
public class TimeIntervalDialog extends JDialog implements ActionListener, ItemListener {

    JRadioButton timeBut, dayBut, monthBut;
    JSpinField hourField, minField;
    JTextField dayField;
    JTextField monthField;
    JButton ok, cancel;
    /**
     * Read after the modal dialog returns. It is set by Cancel and by closing the window, and
     * cleared only by an OK that passes validation.
     */
    boolean isCancel = false;
    /**
     * These are filled by OK in actionPerformed. Until then they hold 0, or the value from an
     * earlier OK.
     */
    int dayVal, monthVal;
    Scheduler scheduler;//explicit reference to the Scheduler

    public TimeIntervalDialog(Scheduler scheduler) {
        // The dialog is modal, so showing it blocks the caller until actionPerformed hides and
        // disposes it.
        super(scheduler.getFrame(), LanguageEncoder.getText("Set Time Interval"), true);
        this.scheduler = scheduler;
        init();
        setPosition();
    }

    void setPosition() {
        pack();
        setLocationRelativeTo(this.getParent());
    }

    void init() {
        //the panel that contains the three radio buttons
        JPanel radioPanel = new JPanel();
        radioPanel.setLayout(new GridLayout(3, 1, 5, 5));
        timeBut = new JRadioButton(LanguageEncoder.getText("Time"));
        timeBut.setSelected(true);
        dayBut = new JRadioButton(LanguageEncoder.getText("Day"));
        monthBut = new JRadioButton(LanguageEncoder.getText("Month"));
        radioPanel.add(timeBut);
        radioPanel.add(dayBut);
        radioPanel.add(monthBut);
        //the panel that allow uesr to enter hour and minute interval
        JPanel timePanel = new JPanel();
        timePanel.setLayout(new GridLayout(1, 4, 5, 5));
        hourField = new JSpinField();
        hourField.setMinimum(0);
        // The ranges 0..23 hours and 0..59 minutes cap the time interval at 23*60+59 = 1439
        // minutes.
        hourField.setMaximum(23);
        minField = new JSpinField();
        minField.setMinimum(0);
        minField.setMaximum(59);
        // The interval defaults to 1 minute, the smallest one OK accepts.
        minField.setValue(1);
        timePanel.add(hourField);
        timePanel.add(new JLabel(LanguageEncoder.getText("HRS")));
        timePanel.add(minField);
        timePanel.add(new JLabel(LanguageEncoder.getText("MINS")));

        timeBut.addItemListener(this);
        dayBut.addItemListener(this);
        monthBut.addItemListener(this);

        //the panel that contains the related time panel regid to obove three radio buttons
        JPanel radioPanel2 = new JPanel();
        radioPanel2.setLayout(new GridLayout(3, 1, 5, 5));
        radioPanel2.add(timePanel);
        // The day and month fields default to "1". They are free text and are parsed only when OK
        // is pressed.
        radioPanel2.add(dayField = new JTextField("1", 15));
        radioPanel2.add(monthField = new JTextField("1", 15));
        //the mainPanel which contains radioPanel and radioPanel2

        JPanel mainPanel = new JPanel();
        mainPanel.setBorder(new TitledBorder(LanguageEncoder.getText("Set Time Interval")));
        mainPanel.setLayout(new BorderLayout());
        mainPanel.add("West", radioPanel);
        mainPanel.add("Center", radioPanel2);

        //populate radio button into radio_gp
        ButtonGroup radio_gp = new ButtonGroup();
        radio_gp.add(timeBut);
        radio_gp.add(dayBut);
        radio_gp.add(monthBut);

        //the panel that contains the button "OK" and "Cancel"
        JPanel buttonPanel = new JPanel();
        buttonPanel.setBorder(new EmptyBorder(20, 0, 20, 0));
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        ok = new JButton(LanguageEncoder.getText("OK"));
        cancel = new JButton(LanguageEncoder.getText("Cancel"));
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(ok);
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(cancel);
        buttonPanel.add(Box.createHorizontalGlue());
        ok.addActionListener(this);
        cancel.addActionListener(this);
        // Closing the window counts as Cancel, so the caller keeps the interval it had.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                isCancel = true;
            }
        });

        JPanel contentPane = (JPanel) getContentPane();
        contentPane.setLayout(new BorderLayout());
        contentPane.add("Center", mainPanel);
        contentPane.add("South", buttonPanel);
        // Runs once so that only the default Time inputs start enabled.
        setValues();
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        // Enabled states depend only on which button is selected, so the event itself is ignored.
        setValues();
    }

    void preSetValues(ScheduleObject schObj) {
        // A type matching none of the three constants leaves the widgets at their defaults.
        int intervalType = schObj.getIntervalType();
        if (intervalType == ScheduleObject.TIME) {
            timeBut.setSelected(true);
            int time = schObj.getTimeInterval();
            // A stored time of zero or less is shown as 1 minute. Stored minutes are split into
            // hours and minutes, so 150 gives 30 minutes and 2 hours.
            if (time <= 0) {
                time = 1;
            }
            minField.setValue(time % 60);
            hourField.setValue(time / 60);
        } else if (intervalType == ScheduleObject.DAYS) {
            dayBut.setSelected(true);
            dayField.setText(schObj.getDayInterval() + "");
        } else if (intervalType == ScheduleObject.MONTHS) {
            monthBut.setSelected(true);
            monthField.setText(schObj.getMonthInterval() + "");
        }
    }

    private void setValues() {
        hourField.setEnabled(timeBut.isSelected());
        minField.setEnabled(timeBut.isSelected());
        dayField.setEnabled(dayBut.isSelected());
        monthField.setEnabled(monthBut.isSelected());
    }

    void setValues(ScheduleObject schObj) {
        if (timeBut.isSelected()) {
            int hr = hourField.getValue();
            int min = minField.getValue();
            schObj.setIntervalType(ScheduleObject.TIME);
            // Hours and minutes are combined back into minutes, so 2 hours 30 minutes gives 150.
            schObj.setTimeInterval(hr * 60 + min);
        } else if (dayBut.isSelected()) {
            schObj.setIntervalType(ScheduleObject.DAYS);
            // This writes the value parsed when OK was pressed, not the current text of the field.
            schObj.setDayInterval(dayVal);
        } else if (monthBut.isSelected()) {
            schObj.setIntervalType(ScheduleObject.MONTHS);
            schObj.setMonthInterval(monthVal);
        }
    }

    /**
     * Selecting a button that was not already selected fires an item event, so the enabled inputs
     * follow the new choice. An unknown type changes nothing.
     */
    void setIntervalType(int intervalType) {
        if (intervalType == ScheduleObject.TIME) {
            timeBut.setSelected(true);
        }
        if (intervalType == ScheduleObject.DAYS) {
            dayBut.setSelected(true);
        }
        if (intervalType == ScheduleObject.MONTHS) {
            monthBut.setSelected(true);
        }
    }

    boolean isCancel() {
        return isCancel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object target = e.getSource();
        // Every press counts as a cancel until OK passes validation, so Cancel falls straight
        // through to closing the dialog.
        isCancel = true;
        if (target == ok) {
            isCancel = false;
            String msg = null;
            if (dayBut.isSelected()) {
                // Non-numeric text such as "abc" fails to parse. "-5" parses but is rejected by
                // the check below.
                try {
                    dayVal = Integer.parseInt(dayField.getText());
                } catch (Exception ex) {
                    msg = LanguageEncoder.getText("Day interval must be integer!");
                }
                if (dayVal < 1) {
                    msg = LanguageEncoder.getText("Day interval must greater than 0!");
                }
            } else if (monthBut.isSelected()) {
                try {
                    monthVal = Integer.parseInt(monthField.getText());
                } catch (Exception ex) {
                    msg = LanguageEncoder.getText("Month interval must be integer!");
                }
                if (monthVal < 1) {
                    msg = LanguageEncoder.getText("Month interval must greater than 0!");
                }

            } else if (timeBut.isSelected()) {
                int hr = hourField.getValue();
                int min = minField.getValue();
                // Only the time branch checks the total, so 0 hours 0 minutes gives 0 and is
                // rejected.
                int tmp = hr * 60 + min;
                if (tmp < 1) {
                    msg = LanguageEncoder.getText("time interval must greater than or equal 1 minute!");
                }
            }
            // A failed check shows a warning and returns, keeping the dialog open with isCancel
            // already false.
            if (msg != null) {
                new JMessageDialog(this, LanguageEncoder.getText("Warning"), msg);
                return;
            }
        }
        this.setVisible(false);
        dispose();
    }
}
