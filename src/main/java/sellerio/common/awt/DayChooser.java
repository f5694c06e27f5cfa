package sellerio.common.awt;

import java.awt.Button;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * The days of one month as buttons under the names of the week days; the picked day is shown in
 * red, and pressing a day passes it to the calendar.
 */
public class DayChooser extends Panel implements ActionListener
{
    private QbCalendar qbCalendar;
    /**
     * Six rows of seven cover any month: at most 6 cells before the 1st, plus 31 days, is 37.
     */
    private Button[] dayButtons = new Button[42];
    private int year, month, day;

    public DayChooser(QbCalendar qbCalendar)
    {
        this.qbCalendar = qbCalendar;
        setLayout(new GridLayout(7, 7));

        Calendar cal = Calendar.getInstance();
        String[] names = new DateFormatSymbols().getShortWeekdays();
        int first = cal.getFirstDayOfWeek();
        // The symbols array is 1-based and starts at Sunday; with Monday first (2), i = 6 gives (2
        // - 1 + 6) % 7 + 1 = 1, Sunday.
        for (int i = 0; i < 7; i++)
            add(new Label(names[(first - 1 + i) % 7 + 1], Label.CENTER));
        for (int i = 0; i < dayButtons.length; i++)
        {
            add(dayButtons[i] = new Button());
            dayButtons[i].addActionListener(this);
        }
        setDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Called by the year chooser; the day is kept where the month has it.
     */
    public void setYear(int year)
    {
        setDate(year, month, day);
    }

    public void setDate(int year, int month, int day)
    {
        this.year = year;
        this.month = month;

        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, 1);
        int last = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        // A day past the month's end moves to its last day, e.g. 31 in a February of 28 days
        // becomes 28.
        this.day = Math.min(day, last);
        // Empty cells before the 1st: with Monday first (2) and the 1st on a Wednesday (4), (4 - 2
        // + 7) % 7 = 2.
        int offset = (c.get(Calendar.DAY_OF_WEEK) - c.getFirstDayOfWeek() + 7) % 7;
        for (int i = 0; i < dayButtons.length; i++)
        {
            int d = i - offset + 1;
            boolean inMonth = d >= 1 && d <= last;
            // Only the month's buttons are visible, so actionPerformed only ever parses a day
            // number.
            dayButtons[i].setVisible(inMonth);
            dayButtons[i].setLabel(inMonth ? String.valueOf(d) : "");
            dayButtons[i].setForeground(d == this.day ? Color.red : Color.black);
        }
        // Lays the grid out again after buttons were shown or hidden.
        validate();
    }

    public void actionPerformed(ActionEvent e)
    {
        qbCalendar.setDay(Integer.parseInt(((Button) e.getSource()).getLabel()));
    }
}
