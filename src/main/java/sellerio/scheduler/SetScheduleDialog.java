/*
 * Modal wizard step that edits a schedule: run mode (one time, regular interval or fixed days),
 * start date and time, and an optional end date and time. Picking the interval or fixed-days radio
 * opens the matching sub-dialog, which loads from and writes back into the ScheduleObject given to
 * the constructor. Next checks the dates and stores them in startDate and endDate. The caller then
 * checks isCancel and goBack and calls setValues to copy mode and dates into a ScheduleObject.
 * preSetValues loads an existing object into the controls, and initDone stops sub-dialogs from
 * opening while controls are set by code.
 */
package sellerio.scheduler;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Calendar;
import java.util.Date;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import sellerio.common.swing.JCalendar;
import sellerio.common.swing.JSpinField;
import sellerio.common.util.internal.JMessageDialog;
import sellerio.common.util.internal.LanguageEncoder;

public class SetScheduleDialog extends JDialog implements ActionListener,
        ItemListener {
    
    private JRadioButton oneTimeButton;
    private JRadioButton timeIntervalButton;
    private JRadioButton fixedDaysButton;
    private JButton back;
    private JButton ok;
    private JButton cancel;
    private JButton setTimeIntervalButton;
    private JButton setDayIntervalButton;
    private JCalendar startDateBox;
    private JCalendar endDateBox;
    /**
     * Starts as now plus ten minutes and is replaced from the picker and time spinners when Next
     * is pressed.
     */
    private Calendar startDate;
    /**
     * Becomes null on Next for one-time or run-indefinitely schedules; setValues writes a null end
     * as -1.
     */
    private Calendar endDate;
    private TimePanel startTime;
    private TimePanel endTime;
    private JCheckBox runIndefinity;
    private Scheduler scheduler;
    /**
     * Created on first use and reused afterwards, so one instance serves every opening while this
     * dialog lives.
     */
    private TimeIntervalDialog intervalDialog;
    private FixedDaysDialog fixedDaysDialog;
    private boolean isCancel = false;
    /**
     * True only after Back, which hides this dialog without disposing it so it can be shown again.
     */
    private boolean goBack = false;
    private ScheduleObject schObj;
    /**
     * While false, itemStateChanged only updates which controls are enabled and opens no
     * sub-dialog.
     */
    private boolean initDone = false;
    
    public SetScheduleDialog(Scheduler sched, ScheduleObject schObj) {
        super(sched.getFrame(), LanguageEncoder.getText("Set Schedule"), true);
        
        scheduler = sched;
        this.schObj = schObj;
        init();
        setPosition();
    }
    
    void setPosition() {
        pack();
        setLocationRelativeTo(getParent());
    }
    
    //initial layout
    void init() {
        initDone = false;
        
        JPanel runTaskPanel = new JPanel();
        JPanel timeIntervalPanel = new JPanel();
        JPanel dayIntervalPanel = new JPanel();
        
        runTaskPanel.setBorder(new TitledBorder(LanguageEncoder.getText("Schedule a job to run task")));
        runTaskPanel.setLayout(new GridLayout(3, 1, 5, 5));
        timeIntervalPanel.setLayout(new BoxLayout(timeIntervalPanel, BoxLayout.X_AXIS));
        dayIntervalPanel.setLayout(new BoxLayout(dayIntervalPanel, BoxLayout.X_AXIS));
        
        oneTimeButton = new JRadioButton(LanguageEncoder.getText("One time only"));
        oneTimeButton.setSelected(true);
        
        timeIntervalButton = new JRadioButton(LanguageEncoder.getText("At a regular time interval"));
        
        setTimeIntervalButton = new JButton(LanguageEncoder.getText("Time Interval"));
        setTimeIntervalButton.addActionListener(this);
        setTimeIntervalButton.setEnabled(false);
        
        fixedDaysButton = new JRadioButton(LanguageEncoder.getText("On fixed days/dates every week/month"));
        
        setDayIntervalButton = new JButton(LanguageEncoder.getText("Day Interval"));
        setDayIntervalButton.addActionListener(this);
        setDayIntervalButton.setEnabled(false);
        
        ButtonGroup radio_gp = new ButtonGroup();
        radio_gp.add(oneTimeButton);
        radio_gp.add(timeIntervalButton);
        radio_gp.add(fixedDaysButton);
        
        runTaskPanel.add(oneTimeButton);
        timeIntervalPanel.add(timeIntervalButton);
        timeIntervalPanel.add(setTimeIntervalButton);
        runTaskPanel.add(timeIntervalPanel);
        dayIntervalPanel.add(fixedDaysButton);
        dayIntervalPanel.add(setDayIntervalButton);
        runTaskPanel.add(dayIntervalPanel);
        
        // The default start is ten minutes ahead, clear of the five-minute minimum checked on
        // Next, and the default end is five minutes after it.
        startDate = Calendar.getInstance();
        startDate.add(Calendar.MINUTE, 10);
        endDate = Calendar.getInstance();
        endDate.add(Calendar.MINUTE, 15);
        
        JPanel startDatePanel = new JPanel();
        startDatePanel.setBorder(new TitledBorder(LanguageEncoder.getText("Begin On")));
        startDatePanel.setLayout(new BorderLayout());
        startDateBox = new JCalendar();
        startDateBox.setCalendar(startDate);
        startDatePanel.add("Center", startDateBox);
        
        JPanel timePanel1 = new JPanel();
        timePanel1.setLayout(new GridLayout(2, 1, 5, 5));
        // GridLayout places components in the order added, so the time panel takes the first row
        // and the blank label the second, lining up with the checkbox row of the end panel.
        timePanel1.add("South", startTime = new TimePanel());
        startTime.setValues(startDate);
        timePanel1.add(new JLabel(" "));
        
        startDatePanel.add("South", timePanel1);
        
        JPanel endDatePanel = new JPanel();
        endDatePanel.setBorder(new TitledBorder(LanguageEncoder.getText("End On")));
        endDatePanel.setLayout(new BorderLayout());
        endDateBox = new JCalendar();
        endDateBox.setCalendar(endDate);
        endDatePanel.add("Center", endDateBox);
        
        JPanel timePanel2 = new JPanel();
        timePanel2.setLayout(new GridLayout(2, 1, 5, 5));
        timePanel2.add("South", endTime = new TimePanel());
        endTime.setValues(endDate);
        timePanel2.add(runIndefinity = new JCheckBox(LanguageEncoder.getText("Run Indefinitely"), false));
        
        endDatePanel.add("South", timePanel2);
        
        JPanel datePanel = new JPanel();
        datePanel.setLayout(new GridLayout(1, 2, 5, 5));
        datePanel.add(startDatePanel);
        datePanel.add(endDatePanel);
        
        JPanel buttonPanel = new JPanel();
        buttonPanel.setBorder(new EmptyBorder(20, 0, 20, 0));
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        
        back = new JButton(LanguageEncoder.getText("Back"));
        ok = new JButton(LanguageEncoder.getText("Next"));
        cancel = new JButton(LanguageEncoder.getText("Cancel"));
        
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(back);
        back.addActionListener(this);
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(ok);
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(cancel);
        buttonPanel.add(Box.createHorizontalGlue());
        ok.addActionListener(this);        
        cancel.addActionListener(this);
        
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BorderLayout());
        mainPanel.add("Center", runTaskPanel);
        mainPanel.add("South", datePanel);
        
        // Listeners are added after the default selection, so building the panel fires no item
        // events.
        oneTimeButton.addItemListener(this);
        timeIntervalButton.addItemListener(this);
        fixedDaysButton.addItemListener(this);
        
        JPanel contentPane = (JPanel)getContentPane();
        contentPane.setLayout(new BorderLayout());
        contentPane.add("Center", mainPanel);
        contentPane.add("South", buttonPanel);
        
        // Called with null to set the initial enabled state; initDone is still false, so no
        // sub-dialog opens.
        itemStateChanged(null);
        
        initDone = true;
    }
    
    void preSetValues(ScheduleObject obj) {
        // Cleared so that the radio change made by setTaskOption updates the controls without
        // popping up a sub-dialog.
        initDone = false;
        
        setTaskOption(obj.getTaskOption());
        // Must run after setTaskOption, because setEndDate reads the one-time radio to decide the
        // run-indefinitely box.
        setStartDate(obj.getStartDate());
        setEndDate(obj.getEndDate());
        
        itemStateChanged(null);
        
        initDone = true;
    }
    
    //check if user pressed the cancel button
    boolean isCancel() {
        return isCancel;
    }
    
    boolean goBack() {
        return goBack;
    }
    
    //get values from dialog
    void setValues(ScheduleObject schObj) {
        // Dates are written as epoch milliseconds, and a null calendar becomes -1. Sub-dialog
        // values are copied again only for the selected mode, and only if that sub-dialog was ever
        // created.
        schObj.setTaskOption(getTaskOption());
        schObj.setStartDate(startDate == null ? -1 : startDate.getTime().getTime());
        schObj.setEndDate(endDate == null ? -1 : endDate.getTime().getTime());
        
        if (timeIntervalButton.isSelected() && intervalDialog != null) {
            intervalDialog.setValues(schObj);
        } else if (fixedDaysButton.isSelected() && fixedDaysDialog != null) {
            fixedDaysDialog.setValues(schObj);
        }
    }
    
    /**
     * When the radio changes, the old radio's deselect event runs before the new one is selected,
     * so neither sub-dialog opens then; the later select event opens it once. One-time disables
     * the end controls; the other modes enable them unless run indefinitely is checked.
     */
    public void itemStateChanged(ItemEvent e) {
        runIndefinity.setEnabled(!oneTimeButton.isSelected());
        endDateBox.setEnabled(!oneTimeButton.isSelected() && !runIndefinity.isSelected());
        endTime.setEnabled(!oneTimeButton.isSelected() && !runIndefinity.isSelected());
        setTimeIntervalButton.setEnabled(timeIntervalButton.isSelected());
        setDayIntervalButton.setEnabled(fixedDaysButton.isSelected());
        
        if (!initDone) {
            return;
        }
        
        // Selecting fixed days opens its dialog at once; the enabled Day Interval button lets the
        // user reopen it later.
        if (fixedDaysButton.isSelected()) {
            openFixedDaysDialog();
        }
        
        if (timeIntervalButton.isSelected()) {
            openTimeIntervalDialog();
        }
    }

    /**
     * The sub-dialog is filled from schObj, blocks while shown, and writes back into that same
     * schObj only if it was not cancelled.
     */
    void openFixedDaysDialog() {
        if (fixedDaysDialog == null) {
            fixedDaysDialog = new FixedDaysDialog(scheduler);
        }
        
        fixedDaysDialog.preSetValues(schObj);
        fixedDaysDialog.setVisible(true);
        
        if (!fixedDaysDialog.isCancel()) {
            fixedDaysDialog.setValues(schObj);
        }
    }
    
    /**
     * Works like openFixedDaysDialog: load from schObj, show modally, and write back only when not
     * cancelled.
     */
    void openTimeIntervalDialog() {
        if (intervalDialog == null) {
            intervalDialog = new TimeIntervalDialog(scheduler);
        }
        
        intervalDialog.preSetValues(schObj);
        intervalDialog.setVisible(true);
        
        if (!intervalDialog.isCancel()) {
            intervalDialog.setValues(schObj);
        }
    }
    
    public void actionPerformed(ActionEvent e) {
        Object target = e.getSource();
        
        if (target == setTimeIntervalButton) {
            openTimeIntervalDialog();
        } else if (target == setDayIntervalButton) {
            openFixedDaysDialog();
        } else if (target == back) {
            // Hidden but not disposed, so the controls keep their state if the caller shows this
            // dialog again.
            goBack = true;
            isCancel = false;
            setVisible(false);
        } else if (target == cancel) {
            isCancel = true;
            goBack = false;
            setVisible(false);
            dispose();
        } else if (target == ok) {
            isCancel = false;
            goBack = false;
            
            String msg = null;
            
            // The picker gives the date; hour and minute come from the spinners, and seconds are
            // zeroed.
            startDate = startDateBox.getCalendar();
            startDate.set(Calendar.HOUR_OF_DAY, startTime.getHour());
            startDate.set(Calendar.MINUTE, startTime.getMinute());
            startDate.set(Calendar.SECOND, 0);
            
            // The start must be at least five minutes from now: at 10:00, a start of 10:04 is
            // before 10:05 and gets the warning.
            Calendar currentCal = Calendar.getInstance();
            currentCal.add(Calendar.MINUTE, 5);
            
            if (startDate.before(currentCal)) {
                msg = LanguageEncoder.getText("Start time has to be at least 5 mins ahead from the current time!");
            }
            
            // The end is read only for repeating modes that are not run indefinitely; in every
            // other case it becomes null.
            if (!oneTimeButton.isSelected() && !runIndefinity.isSelected()) {
                endDate = endDateBox.getCalendar();
                endDate.set(Calendar.HOUR_OF_DAY, endTime.getHour());
                endDate.set(Calendar.MINUTE, endTime.getMinute());
                endDate.set(Calendar.SECOND, 0);
                
                // The end must be strictly later than the start: start 10:10 with end 10:10 is
                // rejected. If both checks fail, this message replaces the start warning.
                if (!endDate.after(startDate)) {//end time has to be after start time
                    msg = LanguageEncoder.getText("End date must after start date!");
                }
            } else {
                endDate = null;
            }
            
            if (msg != null) {
                new JMessageDialog(this, LanguageEncoder.getText("Warning"), msg);
                // The dialog stays open, but startDate and endDate already hold the values that
                // were just rejected.
                return;
            }
            
            setVisible(false);
            dispose();
        }
    }
    
    /**
     * Any mode other than one time or interval maps to FIXED_DAYS.
     */
    private int getTaskOption() {
        if (oneTimeButton.isSelected()) {
            return ScheduleObject.ONE_TIME;
        } else if (timeIntervalButton.isSelected()) {
            return ScheduleObject.TIME_INTERVAL;
        } else {
            return ScheduleObject.FIXED_DAYS;
        }
    }
    
    /**
     * An unknown option code falls through to fixed days, matching getTaskOption.
     */
    private void setTaskOption(int option) {
        if (option == ScheduleObject.ONE_TIME) {
            oneTimeButton.setSelected(true);
        } else if (option == ScheduleObject.TIME_INTERVAL) {
            timeIntervalButton.setSelected(true);
        } else {
            fixedDaysButton.setSelected(true);
        }
    }
    
    private void setStartDate(long time) {
        startDate = Calendar.getInstance();
        startDate.setTime(new Date(time));
        
        startDateBox.setCalendar(startDate);
        startTime.setValues(startDate);
    }
    
    /**
     * A negative time leaves the previous end date and controls as they were. A time of zero or
     * less in a repeating mode checks run indefinitely, so -1 with interval mode checks the box. A
     * time of exactly 0 also sets the end to the epoch.
     */
    private void setEndDate(long time) {
        if (time >= 0) {
            endDate = Calendar.getInstance();
            endDate.setTime(new Date(time));
            
            endDateBox.setCalendar(endDate);
            endTime.setValues(endDate);
        }
        
        runIndefinity.setSelected(time <= 0 && !oneTimeButton.isSelected());
    }
    
    /**
     * Row of hour (0 to 23) and minute (0 to 59) spinners. Its setEnabled affects only the two
     * spinners, not the labels.
     */
    public class TimePanel extends JPanel {
        JSpinField hour, min;
        
        public TimePanel() {
            setLayout(new GridLayout(1, 5, 5, 5));
            
            add(new JLabel(LanguageEncoder.getText("Time:")));
            
            hour = new JSpinField();
            hour.setMinimum(0);
            hour.setMaximum(23);
            hour.setValue(0);
            add(hour);
            
            add(new JLabel(LanguageEncoder.getText("HRS")));
            
            min = new JSpinField();
            min.setMinimum(0);
            min.setMaximum(59);
            min.setValue(0);
            add(min);
            
            add(new JLabel(LanguageEncoder.getText("MINS")));
        }
        
        public int getHour() {
            return hour.getValue();
        }
        
        public int getMinute() {
            return min.getValue();
        }
        
        /**
         * Reads the 24-hour field, so 3 pm sets the hour spinner to 15.
         */
        public void setValues(Calendar cal) {
            hour.setValue(cal.get(Calendar.HOUR_OF_DAY));
            min.setValue(cal.get(Calendar.MINUTE));
        }
        
        public void setEnabled(boolean b) {
            hour.setEnabled(b);
            min.setEnabled(b);
        }
    }
}
