/*
 * One Calendar holds the picked date, and showMonth redraws the list, the year field and the day
 * buttons from it. The list and the year field change the calendar through setMonth, a day button
 * sets the day directly, and each path ends in showMonth. While showMonth sets the controls,
 * updating is raised so that the events those settings fire return at once instead of feeding the
 * values back.
 */
package sellerio.common.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormatSymbols;
import java.util.Calendar;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Date picker: a month list and a year field above a grid of the month's days. getCalendar gives
 * the picked day, at the time of day of the calendar last set.
 */
public class JCalendar extends JPanel implements ActionListener, ChangeListener
{
    private Calendar calendar;
    private JComboBox monthBox;
    private JSpinField yearField;
    /**
     * Six weeks of seven days, enough for any month: a 31-day month whose first day falls on the
     * last weekday column spans six rows.
     */
    private JButton[] dayButtons = new JButton[42];
    private JLabel[] dayNames = new JLabel[7];
    private boolean updating = false;

    public JCalendar()
    {
        super(new BorderLayout(5, 5));
        calendar = Calendar.getInstance();

        DateFormatSymbols symbols = new DateFormatSymbols();
        String[] months = symbols.getMonths();
        monthBox = new JComboBox();
        for (int i = Calendar.JANUARY; i <= Calendar.DECEMBER; i++)
            monthBox.addItem(months[i]);
        monthBox.addActionListener(this);

        yearField = new JSpinField();
        yearField.setMinimum(calendar.getMinimum(Calendar.YEAR));
        yearField.setMaximum(calendar.getMaximum(Calendar.YEAR));
        yearField.addChangeListener(this);

        JPanel top = new JPanel(new BorderLayout(5, 5));
        top.add(monthBox, BorderLayout.CENTER);
        top.add(yearField, BorderLayout.EAST);

        // Seven rows: one of weekday names, then the six rows of day buttons.
        JPanel days = new JPanel(new GridLayout(7, 7));
        for (int i = 0; i < 7; i++)
            days.add(dayNames[i] = new JLabel("", SwingConstants.CENTER));
        for (int i = 0; i < dayButtons.length; i++)
        {
            dayButtons[i] = new JButton();
            dayButtons[i].setMargin(new Insets(1, 1, 1, 1));
            dayButtons[i].addActionListener(this);
            days.add(dayButtons[i]);
        }

        add(top, BorderLayout.NORTH);
        add(days, BorderLayout.CENTER);
        showMonth();
    }

    public Calendar getCalendar()
    {
        // A copy, so a caller cannot change the date without the controls being redrawn.
        return (Calendar) calendar.clone();
    }

    public void setCalendar(Calendar cal)
    {
        calendar = (Calendar) cal.clone();
        showMonth();
    }

    /**
     * Sets the list, the year and the day buttons from the calendar; the picked day is shown in
     * another colour and the days of other months are hidden.
     */
    private void showMonth()
    {
        updating = true;
        // The list holds the months in order from January, so the month less JANUARY is the list
        // index.
        monthBox.setSelectedIndex(calendar.get(Calendar.MONTH) - Calendar.JANUARY);
        yearField.setValue(calendar.get(Calendar.YEAR));

        String[] names = new DateFormatSymbols().getShortWeekdays();
        int first = calendar.getFirstDayOfWeek();
        for (int i = 0; i < 7; i++)
            dayNames[i].setText(names[(first - 1 + i) % 7 + 1]);

        Calendar c = (Calendar) calendar.clone();
        c.set(Calendar.DAY_OF_MONTH, 1);
        // Blank cells before day 1: if the 1st is a Wednesday (4) and weeks start on Monday (2),
        // offset is (4 - 2 + 7) % 7 = 2, so button 2 shows 1.
        int offset = (c.get(Calendar.DAY_OF_WEEK) - first + 7) % 7;
        int last = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        int today = calendar.get(Calendar.DAY_OF_MONTH);
        for (int i = 0; i < dayButtons.length; i++)
        {
            int day = i - offset + 1;
            boolean inMonth = day >= 1 && day <= last;
            dayButtons[i].setVisible(inMonth);
            dayButtons[i].setText(inMonth ? String.valueOf(day) : "");
            // The picked day, not the current date, is the one marked.
            dayButtons[i].setForeground(day == today ? Color.red : Color.black);
        }
        updating = false;
    }

    /**
     * Moves to another month or year, keeping the day where the new month has it.
     */
    private void setMonth(int year, int month)
    {
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // Day 1 first, so moving from January 31 to February does not roll into March; the clamp
        // then gives 28, or 29 in a leap year.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, Math.min(day, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
        showMonth();
    }

    public void actionPerformed(ActionEvent e)
    {
        // Events caused by showMonth setting the controls are ignored.
        if (updating)
            return;
        if (e.getSource() == monthBox)
        {
            setMonth(calendar.get(Calendar.YEAR), monthBox.getSelectedIndex() + Calendar.JANUARY);
            return;
        }
        for (JButton b : dayButtons)
        {
            if (e.getSource() == b)
            {
                // Only visible buttons can be clicked, and they always hold a day number.
                calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(b.getText()));
                showMonth();
                return;
            }
        }
    }

    public void stateChanged(ChangeEvent e)
    {
        if (!updating)
            setMonth(yearField.getValue(), calendar.get(Calendar.MONTH));
    }

    @Override
    public void setEnabled(boolean b)
    {
        // A panel does not pass enabling on to its children, so each control is set here.
        super.setEnabled(b);
        monthBox.setEnabled(b);
        yearField.setEnabled(b);
        for (JButton button : dayButtons)
            button.setEnabled(b);
    }
}
